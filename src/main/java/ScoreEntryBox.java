/*
 * Text box where the player types a name for a new high score; on OK it passes the name and score
 * to the owner's insertScore, stores the return value in GameController.lastEntry, switches the
 * controller to state 11 and clears the text for the next entry.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class ScoreEntryBox extends TextBox implements CommandListener {
    private final HighScores owner;
    private final Command okCommand;
    private int score;

    ScoreEntryBox(HighScores owner, int score) {
        // Input is capped at 10 characters, and constraints value 0 allows any text.
        super("\u00dd\u201d\u00c8\u00eb\u00c4\u00fa\u00b5\u00c4\u00c3\u00fb\u00d7\u00d6:", "", 10, 0);
        this.okCommand = new Command("OK", 4, 1);
        this.owner = owner;
        this.score = score;
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == this.okCommand) {
            int nScore = this.owner.insertScore(this.getString(), this.score);
            GameController.lastEntry = nScore;
            this.owner.manager.changeState(11);
            this.setString("");
        }
    }
}
