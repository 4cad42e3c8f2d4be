/*
 * Runs the game's front-end canvas: a main menu that slides one numbered image at a time, a help
 * screen, an options screen, a scrolling text page, and two grid pickers for track and kart. paint
 * draws whichever screen the shared screenState names. keyPressed changes screenState, the
 * selections and the options, and hands control to the host with changeState. update advances a
 * 110-pixel slide of the menu number over repeated calls and settles menuPos when it ends. Images,
 * menu positions and several grid values are static, so they are shared by every instance; the
 * constructor loads only images that are still null and resets the positions. The three option
 * values live in an "Options" store, and the third one decides whether the looping MIDI tune
 * plays.
 */
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// ---------------------------------------------------------------
// MenuCanvas.java - Main menu display.
//
//   This class handles the display and state logic of the main
//   game menu and its sub screens.
// ---------------------------------------------------------------
final class MenuCanvas extends AnimationCanvas
{
    /**
     * Backdrop for the main menu. The constructor picks the wide or narrow file by screen width.
     */
    private static Image menuImage = null;

    /**
     * Arrow strip. paint shows a 6-pixel-wide slice of it at offset 0 on the left of the menu
     * window and at offset 6 on the right.
     */
    private static Image arrowImage;

    /**
     * Seven number images, indexed 0 to 6 by menuPos and targetPos.
     */
    private static Image[] numberImages;

    /**
     * Backdrop centred behind the help, options and text screens.
     */
    private static Image logoImage = null;

    private static Image aboutImage;

    private static Image helpImage;

    private static Image optionImage;

    /**
     * Four pickup icons shown on the help item legend.
     */
    private static Image[] itemImages;

    private static Image handImage;

    /**
     * Soft-key label strip. paint shows windows of it at offsets 0, 28 and 52.
     */
    private static Image buttonImage;

    /**
     * Track-select backdrop. Its size fixes where the track grid starts.
     */
    private static Image dtImage = null;

    /**
     * Kart-select backdrop. Its size fixes where the kart grid starts.
     */
    private static Image scImage = null;

    /**
     * x of the number image at rest or leaving the menu window. It moves 5 pixels per update while
     * a slide runs.
     */
    private static int cursorX;

    private static int cursorY;

    /**
     * x of the number image entering the menu window. At rest it sits one window width away and is
     * clipped out.
     */
    private static int nextCursorX;

    /**
     * Logical item that select acts on. It matches menuPos only in the seven-entry layout.
     */
    private static int menuIndex;

    /**
     * Index of the number image shown at rest.
     */
    private static int menuPos;

    /**
     * Index of the number image parked at nextCursorX. It becomes menuPos when a slide finishes.
     */
    private static int targetPos;

    /**
     * Set by activate and cleared by deactivate. It chooses the seven-entry menu layout in
     * keyPressed.
     */
    private static boolean raceInProgress;

    /**
     * Cleared whenever the menu hands control to the host for the game, another state or quitting.
     */
    static boolean running;

    /**
     * Direction of the current slide. It is -3 when started by the left key and -4 when started by
     * the right key.
     */
    private static int slideDirection;

    /**
     * True from a left or right key press until update finishes the slide. While set, new moves
     * and selections are refused.
     */
    private boolean sliding;

    /**
     * Pixels left in the current slide. It is 110 at rest and drops by 5 per update.
     */
    private int slideProgress;

    private GameController host;

    /**
     * Shared MIDI player for the menu tune, built in the constructor.
     */
    public static Player musicPlayer;

    private InputStream midiStream;

    /**
     * Mirrors whether the tune is meant to be silent. It is set from option 2 when the canvas is
     * built and changed when options are saved.
     */
    private static boolean soundMuted = true;

    /**
     * Kart picked on the kart grid, 0 to 3, packed as 2 * kartRow + kartColumn.
     */
    private static int kartChoice;

    /**
     * Kart handed to the game when the kart screen is confirmed.
     */
    static int selectedKart;

    /**
     * x of the hand icon on the options screen. It steps between the label positions of its row.
     */
    private int sliderX;

    /**
     * Options row marker, either 90 for difficulty or 160 for sound. It is also the hand's y.
     */
    private int optionRow;

    /**
     * Working option values changed by the arrow keys: [0] packed track choice, [1] difficulty,
     * [2] sound where positive means off.
     */
    private int[] storedOptions = new int[3];

    /**
     * Committed option values. They are highlighted on the options screen and written to the
     * store.
     */
    private int[] pendingOptions = new int[3];

    /**
     * Kart selection frame position and the per-cell step distances, set for the screen width in
     * the constructor.
     */
    private int kartFrameX;

    private int kartFrameY;

    private int kartStepX;

    private int kartStepY;

    /**
     * Kart grid cell, column 0..1 and row 0..1.
     */
    private static int kartColumn;

    private static int kartRow;

    /**
     * Track selection frame position and cell steps. They are static and reset both in the
     * constructor and when leaving the track screen.
     */
    static int trackFrameX;

    static int trackFrameY;

    static int trackStepX;

    static int trackStepY;

    /**
     * Track grid cell, column 0..1 and row 0..2.
     */
    public static int trackColumn = 0;
    public static int trackRow = 0;

    /**
     * Source of the ten names put into menuItems.
     */
    private HighScores labelSource;

    /**
     * Scrolling text shown on screen 8. Up and down keys move its firstLine.
     */
    private PagedText textPanel;

    /**
     * Ten rank-prefixed name lines, filled in the constructor.
     */
    private String[] menuItems;

    /**
     * Help page number. It cycles 0, 1, 2.
     */
    private int subState;

    /**
     * Current screen: 0 main menu, 5 help, 6 options, 8 text, 98 kart grid, 99 track grid.
     */
    public static int screenState;

    private static int menuLeftX;

    /**
     * The nested assignment sets menuLeftX to (screenWidth - 110) >> 1 first, then menuRightX lies
     * 110 further right. For a 176-wide screen that gives 33 and 143.
     */
    private static int menuRightX = ( menuLeftX = ( DisplayConstants.screenWidth - 110 ) >> 1 ) + 110;

    /**
     * Top of the menu window, 60 pixels above the screen bottom.
     */
    private static int menuY = DisplayConstants.screenHeight - 60;

    /**
     * The timer and its 10000 ms delay drive the intro task scheduled at the end of the
     * constructor. showBanner stays true until the first key press.
     */
    private Timer introTimer = new Timer();
    private boolean showBanner = true;
    private int introDelay = 10000;

    /**
     * y of the banner's top edge. slideBannerIn changes it.
     */
    private int bannerY = 0;

    /**
     * Height of each scrolling text line and of its clip band.
     */
    private static int lineHeight = 18;

    /**
     * Divisor turning the scroll counter into pixels. The text moves one pixel per 6 counter
     * units.
     */
    private static int scrollSpeed = 6;

    /**
     * Counter units added per drawScrollingText call. With scrollSpeed 6, the text moves one pixel
     * every three paints.
     */
    private static int scrollStep = 2;

    /**
     * Side margin kept clear of scrolling text.
     */
    private int marginX = 2;

    /**
     * One-element arrays so drawScrollingText can keep each line's scroll counter between calls.
     */
    private int[] scrollOffsetA = { 0 };

    private int[] scrollOffsetB = { 0 };

    /**
     * Outline colours for drawFrame, from the innermost rectangle to the outermost.
     */
    private static int[] gradientColors = { 16746496, 16755200, 16763904, 16776960 };

    /**
     * Loads any missing images, resets menu and grid positions, reads or creates the saved
     * options, builds the music player, loads a banner and schedules the intro timer.
     */
    public MenuCanvas( GameController host )
    {
        super();
        this.host = host;
        // Recomputed so the menu window follows the DisplayConstants values current when this
        // canvas is built.
        menuRightX = ( menuLeftX = ( DisplayConstants.screenWidth - 110 ) >> 1 ) + 110;
        menuY = DisplayConstants.screenHeight - 60;

		//Load our images
        try
        {
            // Images are static and loaded only when null, so later canvases reuse them.
            if ( numberImages == null )
            {
                // Seven number images fill indices 0 to 6.
                numberImages = new Image[7];
				numberImages[0] = Image.createImage("/1a.png");
				numberImages[1] = Image.createImage("/2a.png");
				numberImages[2] = Image.createImage("/3a.png");
				numberImages[3] = Image.createImage("/4a.png");
				numberImages[4] = Image.createImage("/5a.png");
				numberImages[5] = Image.createImage("/6a.png");
				numberImages[6] = Image.createImage("/7a.png");
            }


            if ( arrowImage == null )
                arrowImage = Image.createImage( "/arrow.png" );

            if ( itemImages == null )
            {
                itemImages = new Image[4];
				itemImages[0] = Image.createImage("/lifes3.png");
				itemImages[1] = Image.createImage("/energy3.png");
				itemImages[2] = Image.createImage("/auto3.png");
				itemImages[3] = Image.createImage("/clock3.png");
            }

            if ( handImage == null )
                handImage = Image.createImage( "/handup.png" );



            // Screens at least 240 wide get the larger backdrops. The grid offsets and steps below
            // switch on the same test, so they must stay matched to these images.
            if ( DisplayConstants.screenWidth >= 240 )
            {
                if ( menuImage == null )
                    menuImage = Image.createImage( "/menu_240.png" );


                if ( dtImage == null )
                    dtImage = Image.createImage( "/dt_240.png" );

                if ( scImage == null )
                    scImage = Image.createImage( "/sc_240.png" );

                if ( logoImage == null )
                    logoImage = Image.createImage( "/logo_240.png" );
            }
            else
            {
                if ( menuImage == null )
                    menuImage = Image.createImage( "/menu.png" );

                if ( dtImage == null )
                    dtImage = Image.createImage( "/dt.png" );

                if ( scImage == null )
                    scImage = Image.createImage( "/sc.png" );

                if ( logoImage == null )
                    logoImage = Image.createImage( "/logo.png" );
            }


            if ( aboutImage == null )
                aboutImage = Image.createImage( "/about.png" );

            if ( helpImage == null )
                helpImage = Image.createImage( "/help.png" );

            if ( optionImage == null )
                optionImage = Image.createImage( "/option.png" );

            if ( buttonImage == null )
                buttonImage = Image.createImage( "/button.png" );
        }
        catch ( Exception exception )
        {
            // A failed load only prints the trace, and the images after it in this block stay
            // null. dtImage and scImage must be loaded by now, because their sizes are read below.
            exception.printStackTrace();
        }

        // Starts at rest on the first item: image 0 in view at menuLeftX, image 2 parked just
        // outside the window at menuRightX, and a full 110-pixel slide ready.
        slideDirection = 0;
        subState = 0;
        cursorX = menuLeftX;
        nextCursorX = menuRightX;
        cursorY = menuY;
        menuIndex = 0;
        slideProgress = 110;
        raceInProgress = false;
        sliding = false;
        running = true;
        menuPos = 0;
        targetPos = 2;

        // The kart-grid origin is the centred image's top-left corner plus a fixed inset to its
        // first cell. The step values are the distances between cells.
        kartFrameX = 10 + ( DisplayConstants.screenWidth - scImage.getWidth() ) / 2;
        kartFrameY = 42 + ( DisplayConstants.screenHeight - scImage.getHeight() ) / 2;
        kartStepX = 85;
        kartStepY = 73;
        // The static grid counters start on the first cells too, where the frames are placed.
        kartColumn = 0;
        kartRow = 0;
        kartChoice = 0;
        trackColumn = 0;
        trackRow = 0;


        // Same scheme for the track grid, which has two columns and three rows.
        trackFrameX = 14 + ( DisplayConstants.screenWidth - dtImage.getWidth() ) / 2;
        trackFrameY = 56 + ( DisplayConstants.screenHeight - dtImage.getHeight() ) / 2;
        trackStepX = 81;
        trackStepY = 51;
        if ( DisplayConstants.screenWidth >= 240 )
        {
            trackFrameX = 19 + ( DisplayConstants.screenWidth - dtImage.getWidth() ) / 2;
            trackFrameY = 89 + ( DisplayConstants.screenHeight - dtImage.getHeight() ) / 2;
            trackStepX = 110;
            trackStepY = 78;
            // On a 240-wide screen with a 240-wide sc image, the frame starts at x 30 + 0 = 30,
            // and the second column is kartStepX further, at 140.
            kartFrameX = 30 + ( DisplayConstants.screenWidth - scImage.getWidth() ) / 2;
            kartFrameY = 83 + ( DisplayConstants.screenHeight - scImage.getHeight() ) / 2;
            kartStepX = 110;
            kartStepY = 103;
        }


        screenState = 0;

        // The options hand starts on the bottom row under "Turn Off", which paint draws at 3 *
        // screenWidth / 4. optionRow 160 is both that row's marker and the hand's y.
        sliderX = 3 * DisplayConstants.screenWidth / 4;
        optionRow = 160;
        labelSource = new HighScores( host );

        menuItems = new String[10];

        textPanel = new PagedText();

        // Lays out the greeting from (2, 2) over the full width. Its height leaves one small-font
        // line plus margins free at the bottom.
        textPanel.layout( 2, 2, DisplayConstants.screenWidth,
            DisplayConstants.screenHeight - 2 - DisplayConstants.smallFont.getHeight() - 2,
            "WelCome To KaTing Game!", DisplayConstants.smallFont, false );

		//Pad single-digit ranks with a leading space
        for ( int i = 0; i < 10; i++ )
        {

            // Ranks 1 to 9 get a leading space so they line up with 10. For i = 0 the entry is "
            // 1. " followed by name 0.
            menuItems[i] = ( i + 1 < 10 ? " " + String.valueOf( i + 1 ) + ". " + labelSource.getName( i )
                : String.valueOf( i + 1 ) + ". " + labelSource.getName( i ) );
        }

        SaveStore saveStore = new SaveStore( "Options" );
        // A negative count skips both branches below and keeps the zero values from field
        // initialisation, so sound then ends up on.
        int recordCount = saveStore.getRecordCount();

        // An empty store gets a new five-byte zero record and the defaults: option 0 = 0,
        // option 1 = 0, and option 2 = 1, which means sound off. Any other count reads back the
        // first three bytes of record 1.
        if ( recordCount >= 0 )
            if ( recordCount < 1 )
            {
                byte[] byteRecord = { 0, 0, 0, 0, 0 };
                saveStore.addRecord( byteRecord, 0, byteRecord.length );
                storedOptions[0] = 0;
                storedOptions[1] = 0;
                storedOptions[2] = 1;
            }
            else
            {
                // Only the first three bytes of record 1 are read back.
                byte[] readOptions = saveStore.readRecord( 1 );
                storedOptions[0] = readOptions[0];
                storedOptions[1] = readOptions[1];
                storedOptions[2] = readOptions[2];
            }

        // Option 2 drives sound: any positive value mutes, and 0 turns it on.
        if ( storedOptions[2] > 0 )
            soundMuted = true;
        else
            soundMuted = false;

        // Both arrays start equal, so the options screen first highlights the saved choices.
        for ( int i = 0; i < 3; i++ )
            pendingOptions[i] = storedOptions[i];

        try
        {
			//load the menu song

            midiStream = getClass().getResourceAsStream( "/_80.mid" );
            // The stream reference is dropped once the player exists. Any exception in this block
            // only prints a message and leaves musicPlayer as it was.
            musicPlayer = Manager.createPlayer( midiStream, "audio/midi" );
            midiStream = null;

            if ( musicPlayer != null )
            {
                // A loop count of -1 makes the tune repeat without end. It starts only when the
                // saved option asks for sound.
                musicPlayer.setLoopCount( -1 );

                if ( !soundMuted )
                    musicPlayer.start();
            }
        }
        catch ( Exception exception )
        {
            System.out.println( "soundPlay" );
        }

        // Falls back to slot 1 when slot 0 yields nothing. paint and the default key branch both
        // check KarTing.banner for null.
        if ((  KarTing.banner = Banner.load( 0 ) ) == null )
        {
            KarTing.banner = Banner.load( 1 );
        }

        // The task runs after introDelay milliseconds, 10000 unless changed first.
        introTimer.schedule( new RepeatingTimerTask( this, null ), introDelay );
    }

    /**
     * Switches the main menu to the seven-entry layout and puts both the logical index and the
     * shown number on entry 1. sliding and the cursor positions are left as they are.
     */
    public static void activate()
    {
        raceInProgress = true;
        menuIndex = 1;
        menuPos = 1;
    }

    /**
     * Scrolls the title along the top at rate 1 and the key hints along the bottom line at rate 2.
     * Each line has its own counter holder.
     */
    private void paintHeader( Graphics g )
    {
        drawScrollingText( g, "WelCome To KaTing Game!", 16711680, 2, 1, scrollOffsetB );
        drawScrollingText( g, "2/JumpUp, 4/MoveLeft, 6/MoveRight", 5592405,
            DisplayConstants.screenHeight - lineHeight, 2, scrollOffsetA );
    }

    /**
     * Advances the line's counter by scrollStep and draws the text scrolling right to left inside
     * a clip band. The counter is reset once the counter divided by rate passes scrollSpeed times
     * the visible width plus the text width.
     */
    private void drawScrollingText( Graphics g, String text, int color, int y, int rate, int[] stepPtr )
    {
        g.setFont( DisplayConstants.smallFont );
		
        // With rate 1 the reset comes just as the text leaves the left margin. With rate 2 it
        // comes twice as late, so that line stays blank for a whole pass. For example, a visible
        // width of 172 and a text 100 wide reset at counter 1632 with rate 1 and at 3264 with rate
        // 2.
        if ( ( stepPtr[0] += scrollStep ) / rate > scrollSpeed * ( DisplayConstants.screenWidth - 2 * marginX + DisplayConstants.smallFont.stringWidth( text ) ) )
            stepPtr[0] = 0;

        // The clip keeps the text between the side margins and within one line height.
        g.setClip( marginX, y, DisplayConstants.screenWidth - 2 * marginX, lineHeight );
        g.setColor( color );
        // The text starts at the right margin and moves left one pixel per scrollSpeed counter
        // units. Anchor 20 is the top-left corner.
        g.drawString( text, DisplayConstants.screenWidth - marginX - stepPtr[0] / scrollSpeed, y, 20 );
        g.setClip( 0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight );
    }

    /**
     * Draws four nested outlines, the first on the given rectangle and each next one a pixel
     * further out on every side, coloured from gradientColors in order. For x 30, y 83 and width
     * 69, the outermost is at (27, 80) with width 75.
     */
    private static void drawFrame( int x, int y, int width, int height, Graphics g )
    {
        for ( int i = 0; i < 4; i++ )
        {
            g.setColor( gradientColors[i] );
            g.drawRect( x - i, y - i, width + i * 2, height + i * 2 );
        }

    }

    /**
     * Returns to the six-entry layout on entry 0. A slide in progress is not stopped.
     */
    public static void deactivate()
    {
        raceInProgress = false;
        menuIndex = 0;
        menuPos = 0;
    }

    /**
     * Restarts the shared player, looping. A MediaException is swallowed.
     */
    private static void playMusic()
    {
        try
        {
            musicPlayer.setLoopCount( -1 );
            musicPlayer.start();
        }
        catch ( MediaException mediaException )
        {
        }
    }

    /**
     * Stops the shared player. A MediaException is swallowed.
     */
    private static void stopMusic()
    {
        try
        {
            musicPlayer.stop();
        }
        catch ( MediaException mediaException )
        {
        }
    }

    /**
     * Shows a width-by-height window of image at (x, y), starting offsetX pixels into the image,
     * by shifting the image left and clipping. It draws nothing when image or g is null and
     * restores the full-screen clip afterwards. For example, offsetX 6 with width 6 shows image
     * columns 6 to 11.
     */
    private static void drawImageClipped( int x, int y, int width, int height, int offsetX, int spare, Image image, Graphics g )
    {
        if ( image != null && g != null )
        {
            g.setClip( x, y, width, height );
            g.drawImage( image, x - offsetX, y, 20 );
            g.setClip( 0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight );
        }
    }

    /**
     * Clears to white and draws the screen named by screenState. A state with no case gets only
     * the background and the banner.
     */
    protected final void paint( Graphics g )
    {
        g.setFont( DisplayConstants.smallFont );
        g.setColor( 255, 255, 255 );
        g.fillRect( 0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight );
        // Font.getFont(64, 1, 0) asks for the proportional face, bold style, medium size.
        g.setFont( Font.getFont( 64, 1, 0 ) );

        switch ( screenState )
        {
            case 0:
				
				//Main menu
                if ( !raceInProgress )
                {

                    //bg Main Menu Image
                    g.drawImage( menuImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3 );
					//Arrow left of the menu items
                    drawImageClipped( menuLeftX - 16, menuY + 8, 6, 9, 0, 0, arrowImage, g );
					//Arrow right of the menu items
                    drawImageClipped( menuRightX + 10, menuY + 8, 6, 9, 6, 0, arrowImage, g );
					//Menu Item Num 
                    g.setClip( menuLeftX, menuY, 110, 30 );
                    // The clip limits drawing to the 110-by-30 window. At rest only the number at
                    // cursorX shows, because nextCursorX is a full window width away; during a
                    // slide both numbers pass through.
                    g.drawImage( numberImages[menuPos], cursorX, cursorY, 20 );
                    g.drawImage( numberImages[targetPos], nextCursorX, cursorY, 20 );
                }
                else
                {

                    //bg Main Menu Image
                    g.drawImage( menuImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3 );
					//Arrow left of the menu items
                    drawImageClipped( menuLeftX - 16, menuY + 8, 6, 9, 0, 0, arrowImage, g );
					//Arrow right of the menu items
                    drawImageClipped( menuRightX + 10, menuY + 8, 6, 9, 6, 0, arrowImage, g );
					//Menu Item Num 
                    g.setClip( menuLeftX, menuY, 110, 30 );
                    g.drawImage( numberImages[menuPos], cursorX, cursorY, 20 );
                    g.drawImage( numberImages[targetPos], nextCursorX, cursorY, 20 );
                }
                // Restores the full-screen clip so the banner drawn below is not cut off.
                g.setClip( 0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight );
                break;

			//Help screen
            case 5:
				//Game Logo
                g.drawImage( logoImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3 );
				//Help Title Image
                g.drawImage( helpImage, DisplayConstants.screenWidth >> 1, 5, 17 );
                g.setColor( 0 );
                g.setFont( Font.getFont( 64, 1, 0 ) );

                // Only page 1 lists the keys. Pages 0 and 2 both show the item legend.
                if ( subState == 1 )
                {
                    g.drawString( "-Key Instruction-", width / 2, 40, 17 );
                    g.drawString( "Up(or Key2):Jump", width / 2, 60, 17 );
                    g.drawString( "Left(or Key4):Left", width / 2, 80, 17 );
                    g.drawString( "Right(or Key6):Right", width / 2, 100, 17 );
                    g.drawString( "Left Soft Key:Back", width / 2, 120, 17 );
                    g.drawString( "Right Soft Key:Confirm", width / 2, 140, 17 );
                    g.drawString( "Lost Life When Hit Object", width / 2, 160, 17 );
                    //Left soft key button
					drawImageClipped( 2, DisplayConstants.screenHeight - 16, 28, 14, 0, 0, buttonImage, g );
					//Right soft key button
                    drawImageClipped( DisplayConstants.screenWidth - 27, DisplayConstants.screenHeight - 16, 28, 14, 52, 0, buttonImage, g );
                }
                else
                {
                    // Icons sit at x 15 with their captions at x 35, one row every 20 pixels from
                    // y 40.
                    g.drawImage( itemImages[0], 15, 40, 20 );
                    g.drawString( ": Increase Life", 35, 40, 20 );
                    g.drawImage( itemImages[1], 15, 60, 20 );
                    g.drawString( ": Increase Power", 35, 60, 20 );
                    g.drawImage( itemImages[2], 15, 80, 20 );
                    g.drawString( ": Auto Pilot", 35, 80, 20 );
                    g.drawImage( itemImages[3], 15, 100, 20 );
                    g.drawString( ": Increase Time", 35, 100, 20 );
                    //Left soft key button
					drawImageClipped( 2, DisplayConstants.screenHeight - 16, 28, 14, 0, 0, buttonImage, g );
					//Right soft key button
                    drawImageClipped( DisplayConstants.screenWidth - 27, DisplayConstants.screenHeight - 16, 25, 14, 52, 0, buttonImage, g );
                }

                break;

			//If we are in the game options screen
            case 6:
                g.drawImage( logoImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3 );
                g.drawImage( optionImage, DisplayConstants.screenWidth >> 1, 5, 17 );
                g.setColor( 0 );
				//"Difficluty" Title Text
                g.drawString( "Difficulty", DisplayConstants.screenWidth >> 1, 40, 17 );
				
				//variable used to create padding between the 3 text: "Easy", "Normal", "Advanced"
                int difficultyStep = DisplayConstants.screenWidth / 6;

				//If we choose easy
                if ( pendingOptions[1] == 0 )
                {
                    // pendingOptions[1] picks the highlighted label, so the highlight moves only
                    // when the right soft key commits the row.
                    g.setColor( 16711680 );
                    g.drawString( "Easy", difficultyStep, 70, 17 );
                }
                else
                {
                    g.setColor( 0 );
                    g.drawString( "Easy", difficultyStep, 70, 17 );
                }

				//If we choose Normal
                if ( pendingOptions[1] == 1 )
                {
                    g.setColor( 16711680 );
                    g.drawString( "Normal", difficultyStep * 3, 70, 17 );
                }
                else
                {
                    g.setColor( 0 );
                    g.drawString( "Normal", difficultyStep * 3, 70, 17 );
                }

				//If we choose Advanced
                if ( pendingOptions[1] == 2 )
                {
                    g.setColor( 16711680 );
                    g.drawString( "Advanced", difficultyStep * 5, 70, 17 );
                }
                else
                {
                    g.setColor( 0 );
                    g.drawString( "Advanced", difficultyStep * 5, 70, 17 );
                }

				//"Sound" Title Text
                g.setColor( 0 );
                g.drawString( "Sound", DisplayConstants.screenWidth >> 1, 120, 17 );

				//variable used to create padding between the 2 text: "Turn On", "Turn Off"
                int soundStep = DisplayConstants.screenWidth / 4;

				//If the "Turn On" is choosen
                if ( pendingOptions[2] == 0 )
                {
                    g.setColor( 16711680 );
                    g.drawString( "Turn On", soundStep, 140, 17 );
                }
                else
                {
                    g.setColor( 0 );
                    g.drawString( "Turn On", soundStep, 140, 17 );
                }

				//If the "Turn Off" is choosen
                if ( pendingOptions[2] == 1 )
                {
                    g.setColor( 16711680 );
                    g.drawString( "Turn Off", soundStep * 3, 140, 17 );
                }
                else
                {
                    g.setColor( 0 );
                    g.drawString( "Turn Off", soundStep * 3, 140, 17 );
                }

				//Hand Icon
                g.drawImage( handImage, sliderX, optionRow, 17 );
                //Left soft key button
                drawImageClipped( 2, DisplayConstants.screenHeight - 16, 24, 14, 28, 0, buttonImage, g );
				//Right soft key button
                drawImageClipped( DisplayConstants.screenWidth - 27, DisplayConstants.screenHeight - 16, 28, 14, 0, 0, buttonImage, g );
                break;

			//Text panel screen
            case 8:
                g.drawImage( logoImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3 );
                g.setColor( 0 );
                // The panel draws its lines from firstLine, which the up and down keys move.
                textPanel.paint( g );
				//Right soft key button
                drawImageClipped( DisplayConstants.screenWidth - 27, DisplayConstants.screenHeight - 16, 28, 14, 0, 0, buttonImage, g );
                break;

			//Track grid on the dt screen
            case 99: // 'c'
                // The track frame is drawn larger on wide screens to match the bigger grid cells
                // there.
                g.drawImage( dtImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3 );

                if ( DisplayConstants.screenWidth >= 240 )
                    drawFrame( trackFrameX, trackFrameY, 90, 47, g );
                else
                    drawFrame( trackFrameX, trackFrameY, 65, 32, g );

                paintHeader( g );
                break;

			//Kart grid on the sc screen
            case 98: // 'b'
                g.drawImage( scImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, 3 );
                // The kart frame is drawn at the same size on every width. Only its origin and
                // steps change.
                drawFrame( kartFrameX, kartFrameY, 69, 67, g );
                paintHeader( g );
                break;
        }
		
        // The banner icon is drawn last, over every screen, until the first key press clears
        // showBanner.
        if ( KarTing.banner != null && showBanner )
            g.drawImage( KarTing.banner.image, getWidth() / 2, bannerY, 17 );
    }

    /**
     * Dispatches each key by screenState. raceInProgress picks between two menu layouts in which
     * the same menuIndex means different items. Any key first hides the banner.
     */
    protected final void keyPressed( int keyCode )
    {
        showBanner = false;
        switch ( keyCode )
        {
			//Right soft key
            case -7:
                // Selection waits until a slide ends, so an item is not chosen while its number is
                // still moving in.
                if ( sliding )
                    return;
				//Menu without the extra entry
                if ( !raceInProgress )
                {
                    switch ( screenState )
                    {
                        case 0:
                            // Six items in this layout: track select, help, options, host state 7,
                            // text page and quit. menuIndex 0 to 5 is shown by number images 0 and
                            // 2 to 6.
                            switch ( menuIndex )
                            {
                                case 0:
                                    screenState = 99;
                                    break;

                                case 1:
                                    screenState = 5;
                                    break;

                                case 2:
                                    screenState = 6;
                                    break;

                                case 3:
                                    host.changeState( 7 );
                                    break;

                                case 4:
                                    screenState = 8;
                                    break;

								//quit
                                case 5:
                                    running = false;
                                    // Stop is only called while music is actually playing.
                                    if ( musicPlayer.getState() == Player.STARTED )
                                        stopMusic();
                                    host.changeState( 9 );
                                    break;

                                default:
                                    break;
                            }
                            break;

						//Help screen: cycle through its pages
                        case 5:

                            // Cycles the help pages 0 to 1 to 2 and back to 0.
                            if ( subState == 0 )
                                subState = 1;
                            else if ( subState == 1 )
                                subState = 2;
                            else
                                subState = 0;
                            break;

						//Game option screen: save the options
                        case 6:
                        {
                            SaveStore saveStore = new SaveStore( "Options" );
                            // The packed track choice in storedOptions[0] is committed here as
                            // well.
                            pendingOptions[0] = storedOptions[0];

                            // Only the row the hand is on copies its working value into
                            // pendingOptions. The other row keeps its last committed value.
                            if ( optionRow == 90 )
                                pendingOptions[1] = storedOptions[1];
                            else
                                pendingOptions[2] = storedOptions[2];

                            // Five bytes are built, but only the first three are passed to
                            // writeRecord.
                            byte[] aOption = { 0, 0, 0, 0, 0 };
                            aOption[0] = (byte)pendingOptions[0];
                            aOption[1] = (byte)pendingOptions[1];
                            aOption[2] = (byte)pendingOptions[2];

                            // Music changes only when the new sound value disagrees with
                            // soundMuted, so confirming the same setting again does not restart
                            // the tune.
                            if ( aOption[2] > 0 )
                            {
                                if ( !soundMuted )
                                {
                                    stopMusic();
                                    soundMuted = true;
                                }
                            }
                            else
                            {
                                if ( soundMuted )
                                {
                                    playMusic();
                                    soundMuted = false;
                                }
                            }

                            // Record 1 is written from offset 0 with length 3.
                            saveStore.writeRecord( 1, aOption, 0, 3 );
                            break;
                        }

                        case 7:
							//Back to the main menu
                            screenState = 0;
                            break;

                        case 8:
							//Back to the main menu
                            screenState = 0;
                            break;

                        default:
                            break;
                    }
                    break;
                }

				//Menu with the extra entry at index 1
                switch ( screenState )
                {
                    case 0: 
                        // Seven items here. Index 1 hands control to host state 4, and every later
                        // item sits one index higher than in the layout above.
                        switch ( menuIndex )
                        {
                            case 0: 
                                screenState = 99;
                                break;

                            case 1: 
                                running = false;
                                host.changeState( 4 );
                                break;

                            case 2: 
                                screenState = 5;
                                break;

                            case 3: 
                                screenState = 6;
                                break;

                            case 4: 
                                host.changeState( 7 );
                                break;

                            case 5: 
                                screenState = 8;
                                break;

							//quit
                            case 6: 
                                running = false;
                                if ( musicPlayer.getState() == Player.STARTED )
                                    stopMusic();
                                host.changeState( 9 );
                                break;

                            default: 
                                break;
                        }
                        break;

                    case 5:

                        if ( subState == 0 )
                            subState = 1;
                        else if ( subState == 1 )
                            subState = 2;
                        else
                            subState = 0;
                        break;

                    case 6:
                    {
                        SaveStore saveStore = new SaveStore( "Options" );

                        // Commits the current row as above, but leaves pendingOptions[0]
                        // untouched. It then stops or starts the music to match the new sound
                        // value whatever soundMuted was.
                        if ( optionRow == 90 )
                            pendingOptions[1] = storedOptions[1];
                        else
                            pendingOptions[2] = storedOptions[2];

                        byte[] aOption = { 0, 0, 0, 0, 0 };
                        aOption[0] = (byte)pendingOptions[0];
                        aOption[1] = (byte)pendingOptions[1];
                        aOption[2] = (byte)pendingOptions[2];

                        if ( aOption[2] > 0 )
                        {
                            stopMusic();
                            soundMuted = true;
                        }
                        else
                        {
                            playMusic();
                            soundMuted = false;
                        }

                        saveStore.writeRecord( 1, aOption, 0, 3 );
                        break;
                    }

                    case 7:
                        screenState = 0;
                        break;

                    case 8:
                        screenState = 0;
                        break;

                    case 99:
                    {
                        // The game's images are dropped before the game state starts, which frees
                        // memory for it; the menu keeps its own, since it is shown again after.
                        GameScreen.releaseImages();
                        // In this layout the right soft key on the track screen saves the choice
                        // and starts the game at once. The kart screen is skipped and selectedKart
                        // keeps its last value.
                        SaveStore saveStore = new SaveStore( "Options" );
                        byte[] aOption = { 0, 0, 0, 0, 0 };
                        // Byte 0 takes the packed track choice, 0 to 5. The difficulty and sound
                        // bytes come from the committed pendingOptions.
                        aOption[0] = (byte)storedOptions[0];
                        aOption[1] = (byte)pendingOptions[1];
                        aOption[2] = (byte)pendingOptions[2];
                        saveStore.writeRecord( 1, aOption, 0, 3 );
                        running = false;
                        host.changeState( 3 );
                        break;
                    }

                    default:
                        break;
                }
                break;

			//Select key
            case -5: // '\uFFFB'
            // Select mirrors the right soft key on the main menu and also moves on from the track
            // and kart screens. In the six-entry layout it is the only key that does so; on
            // screens 5, 6 and 8 it does nothing.
            case 53: // '5'
                if ( sliding )
                    return;
				//Menu without the extra entry
                if ( !raceInProgress )
                {
                    switch ( screenState )
                    {
                        case 0:
                            switch ( menuIndex )
                            {
                                case 0:
                                    screenState = 99;
                                    break;

                                case 1:
                                    screenState = 5;
                                    break;

                                case 2:
                                    screenState = 6;
                                    break;

                                case 3:
                                    host.changeState( 7 );
                                    break;

                                case 4:
                                    screenState = 8;
                                    break;

								//quit
                                case 5:
                                    running = false;
                                    if ( musicPlayer.getState() == Player.STARTED )
                                        stopMusic();
                                    host.changeState( 9 );
                                    break;

                                default:
                                    break;
                            }
                            break;

						//Start the game with the chosen kart
                        case 98:
                            GameScreen.releaseImages();
                            // The grid value 0..3 chosen on the kart screen becomes the kart
                            // passed on to the game.
                            selectedKart = kartChoice;
                            host.changeState( 3 );
                            break;

                        case 99:
                        {
                            SaveStore saveStore = new SaveStore( "Options" );
                            byte[] aOption = { 0, 0, 0, 0, 0 };
                            aOption[0] = (byte)storedOptions[0];
                            aOption[1] = (byte)pendingOptions[1];
                            aOption[2] = (byte)pendingOptions[2];
                            saveStore.writeRecord( 1, aOption, 0, 3 );
                            running = false;
                            // Moves on to the kart screen with running already cleared.
                            screenState = 98;
                            // Returns the selection frame and its counters to the grid's first
                            // cell.
                            trackColumn = 0;
                            trackRow = 0;
                            trackFrameX = 14 + ( DisplayConstants.screenWidth - dtImage.getWidth() ) / 2;
                            trackFrameY = 56 + ( DisplayConstants.screenHeight - dtImage.getHeight() ) / 2;
                            // The same width test as in the constructor picks the wide-screen
                            // origin.
                            if ( DisplayConstants.screenWidth >= 240 )
                            {
                                trackFrameX = 19 + ( DisplayConstants.screenWidth - dtImage.getWidth() ) / 2;
                                trackFrameY = 89 + ( DisplayConstants.screenHeight - dtImage.getHeight() ) / 2;
                            }
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

				//Menu with the extra entry at index 1
                switch ( screenState )
                {
                    case 0: 
                        switch ( menuIndex )
                        {
                            case 0: 
                                screenState = 99;
                                break;

                            case 1: 
                                running = false;
                                host.changeState( 4 );
                                break;

                            case 2: 
                                screenState = 5;
                                break;

                            case 3: 
                                screenState = 6;
                                break;

                            case 4: 
                                host.changeState( 7 );
                                break;

                            case 5: 
                                screenState = 8;
                                break;

							//quit
                            case 6: 
                                running = false;
                                if ( musicPlayer.getState() == Player.STARTED )
                                    stopMusic();
                                host.changeState( 9 );
                                break;

                            default: 
                                break;
                        }
                        break;

					//Start the game with the chosen kart
                    case 98:
                        GameScreen.releaseImages();
                        selectedKart = kartChoice;
                        host.changeState( 3 );
                        break;

                    case 99: 
                    {
                        SaveStore saveStore = new SaveStore( "Options" );
                        byte[] aOption = { 0, 0, 0, 0, 0 };
                        aOption[0] = (byte)storedOptions[0];
                        aOption[1] = (byte)pendingOptions[1];
                        aOption[2] = (byte)pendingOptions[2];
                        saveStore.writeRecord( 1, aOption, 0, 3 );
                        running = false;
                        screenState = 98;
                        trackColumn = 0;
                        trackRow = 0;
                        trackFrameX = 14 + ( DisplayConstants.screenWidth - dtImage.getWidth() ) / 2;
                        trackFrameY = 56 + ( DisplayConstants.screenHeight - dtImage.getHeight() ) / 2;
                        if ( DisplayConstants.screenWidth >= 240 )
                        {
                            trackFrameX = 19 + ( DisplayConstants.screenWidth - dtImage.getWidth() ) / 2;
                            trackFrameY = 89 + ( DisplayConstants.screenHeight - dtImage.getHeight() ) / 2;
                        }
                        break;
                    }

                    default:
                        break;
                }

                break;

			//Left soft key: back to the main menu
            case -6: // '\uFFFA'
                // Goes back from help, options and the track screen. The kart and text screens
                // ignore this key.
                switch ( screenState )
                {
                    case 5: 
                        screenState = 0;
                        break;

                    case 6: 
                        screenState = 0;
                        break;

                    case 99: 
                        screenState = 0;
                        break;

                    default:
                        break;
                }
                break;

			//Right key
            case -4: // '\uFFFC'
            case 54: // '6'
                switch ( screenState )
                {
					//we are on the main menu
                    case 0: 
					//we are not in the middle of sliding
                        if ( !raceInProgress && !sliding )
                        {
                            // Right brings in the previous number from the left. Image 1 is
                            // skipped in this layout: image 2 goes to image 0, and image 0 wraps
                            // to image 6, which is menuIndex 5.
                            if ( menuPos == 2 )
                            {
                                targetPos = 0;
                                menuIndex = 0;
                                slideDirection = -4;
                                cursorX = menuLeftX;
                                // The incoming number starts one window width left of the window.
                                // Both numbers then move right 5 pixels per update.
                                nextCursorX = menuLeftX - 110;
                                sliding = true;
                            }
							//wrap around to the last item
                            else if ( menuPos == 0 )
                            {
                                targetPos = 6;
                                menuIndex = 5;
                                slideDirection = -4;
                                cursorX = menuLeftX;
                                nextCursorX = menuLeftX - 110;
                                sliding = true;
                            }
                            else
                            {
                                targetPos = menuPos - 1;
                                menuIndex--;
                                slideDirection = -4;
                                cursorX = menuLeftX;
                                nextCursorX = menuLeftX - 110;
                                sliding = true;
                            }
                            break;
                        }
                        // In the seven-entry layout menuPos and menuIndex match, so both step down
                        // by one and 0 wraps to 6.
                        if ( !sliding )
                        {
							//wrap around to the last item
                            if ( menuPos == 0 )
                            {
                                targetPos = 6;
                                menuIndex = 6;
                                slideDirection = -4;
                                cursorX = menuLeftX;
                                nextCursorX = menuLeftX - 110;
                                sliding = true;
                            }
                            else
                            {
                                targetPos = menuPos - 1;
                                menuIndex--;
                                slideDirection = -4;
                                cursorX = menuLeftX;
                                nextCursorX = menuLeftX - 110;
                                sliding = true;
                            }
                            break;
                        }
                        break;

					//if we are on Game Option Screen
                    case 6: 
					//if we are at the top
                        if ( optionRow == 90 )
                        {
							//and we are not reach the right most edge of choice
                            if ( sliderX < 5 * DisplayConstants.screenWidth / 6 )
                            {
								//then move it right
                                sliderX += DisplayConstants.screenWidth / 3;
                                storedOptions[1]++;
                            }
                            break;
                        }
						//if we are at the bottom
                        if ( optionRow == 160 )
							//if we are not at the right edge
                            if ( sliderX < 3 * DisplayConstants.screenWidth / 4 )
                            {
								//then move right
                                sliderX += DisplayConstants.screenWidth / 2;
                                storedOptions[2]++;
                            }
                        break;

                    case 99: 
                        // Only two columns exist, so the column index stays at most 1 and the
                        // frame moves only when it changes.
                        if ( trackColumn < 1 )
                        {
                            trackColumn++;
                            // Moves the frame one cell right. trackStepX is the cell pitch set in the
                            // constructor for the current screen width.
                            trackFrameX += trackStepX;
                        }
                        // Packs the two grid choices into one value. trackColumn is 0..1 and
                        // trackRow is 0..2, so the result is 0..5. For example, trackRow 2
                        // and trackColumn 1 give 5.
                        storedOptions[0] = 2 * trackRow + trackColumn;
                        break;

                    case 98: 
                        // The kart grid also has two columns, so kartColumn stays at most 1.
                        if ( kartColumn < 1 )
                        {
                            kartColumn++;
                            // Moves the frame one cell right on the kart grid. kartStepX is the
                            // cell pitch for this screen width.
                            kartFrameX += kartStepX;
                        }

                        // Packs the 2x2 grid position into a kart number from 0 to 3. For example,
                        // row 1 and column 1 give 2 * 1 + 1 = 3.
                        kartChoice = 2 * kartRow + kartColumn;
                        break;

                    default:
                        break;
                }
                break;

			//Left key
            case -3: // '\uFFFD'
            case 52: // '4'
                switch ( screenState )
                {
					//if we are on main menu
                    case 0: 
                        if ( !raceInProgress && !sliding )
                        {
                            // Left brings in the next number from the right. From image 0 it jumps
                            // to image 2 while menuIndex goes 0 to 1, skipping image 1, and image
                            // 6 wraps to image 0.
                            if ( menuPos == 0 )
                            {
                                targetPos = 2;
                                slideDirection = -3;
                                cursorX = menuLeftX;
                                nextCursorX = menuRightX;
                                menuIndex++;
                                sliding = true;
                            }
							//wrap around to the first item
                            else if ( menuPos == 6 )
                            {
                                targetPos = 0;
                                menuIndex = 0;
                                slideDirection = -3;
                                cursorX = menuLeftX;
                                nextCursorX = menuRightX;
                                sliding = true;
                            }
                            else
                            {
                                targetPos = menuPos + 1;
                                menuIndex++;
                                slideDirection = -3;
                                cursorX = menuLeftX;
                                nextCursorX = menuRightX;
                                sliding = true;
                            }
                            break;
                        }
                        if ( !sliding )
                        {
							//wrap around to the first item
                            if ( menuPos == 6 )
                            {
                                targetPos = 0;
                                menuIndex = 0;
                                slideDirection = -3;
                                cursorX = menuLeftX;
                                nextCursorX = menuRightX;
                                sliding = true;
                            }
                            else
                            {
                                targetPos = menuPos + 1;
                                menuIndex++;
                                slideDirection = -3;
                                cursorX = menuLeftX;
                                nextCursorX = menuRightX;
                                sliding = true;
                            }
                            break;
                        }
                        break;

					//if we are on Game Option menu
                    case 6: 
						//and we are on the top
                        if ( optionRow == 90 )
                        {
							//if we are not on the left edge of the choice
                            if ( sliderX > DisplayConstants.screenWidth / 3 )
                            {
								//then move to the left one unit
                                sliderX -= DisplayConstants.screenWidth / 3;
                                storedOptions[1]--;
                            }
                            break;
                        }
						//if we are on the bottom
                        if ( optionRow == 160 )
						//and we are not on the left hand edge
                            if ( sliderX > DisplayConstants.screenWidth / 2 )
                            {
								//then move to the left on unit
                                sliderX -= DisplayConstants.screenWidth / 2;
                                storedOptions[2]--;
                            }
                        break;

                    case 99: 
                        // The column stays at least 0. The packed value is recomputed even when
                        // nothing moved.
                        if ( trackColumn > 0 )
                        {
                            trackColumn--;
                            trackFrameX -= trackStepX;
                        }
                        storedOptions[0] = 2 * trackRow + trackColumn;
                        break;

                    case 98: 
                        if ( kartColumn > 0 )
                        {
                            kartColumn--;
                            kartFrameX -= kartStepX;
                        }

                        kartChoice = 2 * kartRow + kartColumn;
                        break;

                    default:
                        break;
                }
                break;

			//Down key
            case -2:
            case 56:
                switch ( screenState )
                {
					//Game Option menu: switch between the two rows
                    case 6: 
                        // Switching rows moves the hand to the leftmost label of the new row and
                        // sets that row's working value to 0 to match. pendingOptions keeps the
                        // committed value until confirm.
                        if ( optionRow == 90 )
                        {
                            sliderX = DisplayConstants.screenWidth / 4;
                            optionRow = 160;
                            storedOptions[2] = 0;
                        }
                        else if ( optionRow == 160 )
                        {
                            sliderX = DisplayConstants.screenWidth / 6;
                            optionRow = 90;
                            storedOptions[1] = 0;
                        }
                        break;

					//scroll the text panel down
                    case 8:
                        // Scrolling stops with the last line at the top. firstLine stays within 0
                        // to lines.size() - 1.
                        if ( textPanel.firstLine < textPanel.lines.size() - 1 )
                            textPanel.firstLine++;
                        break;

                    case 98: 
                        if ( kartRow < 1 )
                        {
                            kartRow++;
                            // Moves the frame one cell down on the kart grid. Only rows 0 and 1
                            // exist.
                            kartFrameY += kartStepY;
                        }

                        kartChoice = 2 * kartRow + kartColumn;
                        break;

                    case 99: 
                        if ( trackRow < 2 )
                        {
                            trackRow++;
                            // Moves the frame one cell down on the track grid. trackRow has
                            // three rows, 0 to 2.
                            trackFrameY += trackStepY;
                        }
                        storedOptions[0] = 2 * trackRow + trackColumn;
                        break;

                    default:
                        break;
                }
                break;

			//Up key
            case -1: // '\uFFFF'
            case 50: // '2'
                switch ( screenState )
                {
					//Game Option menu: switch between the two rows
                    case 6: 
						//if we are on the top row
                        if ( optionRow == 90 )
                        {
							//then it will go to the bottom row
                            sliderX = DisplayConstants.screenWidth / 4;
                            optionRow = 160;
                            storedOptions[2] = 0;
                        }
						//if we are on the bottom row
                        else if ( optionRow == 160 )
                        {
							//then jump to the top row
                            sliderX = DisplayConstants.screenWidth / 6;
                            optionRow = 90;
                            storedOptions[1] = 0;
                        }
                        break;

					//scroll the text panel up
                    case 8: 
                        // Scrolling up stops at the first line.
                        if ( textPanel.firstLine > 0 )
                            textPanel.firstLine--;
                        break;

                    case 98: 
                        // kartRow stays at least 0. The frame and the packed choice move back
                        // together.
                        if ( kartRow > 0 )
                        {
                            kartRow--;
                            kartFrameY -= kartStepY;
                        }

                        kartChoice = 2 * kartRow + kartColumn;
                        break;

                    case 99: 
                        // trackRow stays at least 0, and storedOptions[0] is repacked after each
                        // press.
                        if ( trackRow > 0 )
                        {
                            trackRow--;
                            trackFrameY -= trackStepY;
                        }
                        storedOptions[0] = 2 * trackRow + trackColumn;
                        break;

                    default:
                        break;
                }
                break;

			//the default part
            default:
                // Any other key opens the banner's URL through the platform and then exits, but
                // only while a banner is loaded.
                if ( KarTing.banner != null )
                {
                    try
                    {
                        // Any exception from the request is ignored, and the MIDlet is destroyed
                        // either way.
                        KarTing.midlet.platformRequest( KarTing.banner.url );
                    }
                    catch ( Exception exception )
                    {
                    }

                    KarTing.midlet.notifyDestroyed();
                }
                break;

        }

    }

    /**
     * Advances a running slide by 5 pixels per call, so a full 110-pixel slide takes 22 calls.
     * When it ends, menuPos takes the incoming number and both positions return to rest.
     */
    protected final void update( long delta )
    {
        if ( !sliding )
            return;
        // -3, set by the left key, moves both numbers left. -4, set by the right key, moves them
        // right.
        if ( slideDirection == -3 )
        {
            if ( slideProgress > 0 )
            {
                cursorX -= 5;
                nextCursorX -= 5;
                slideProgress -= 5;
                // 110 is a multiple of 5, so slideProgress reaches exactly 0 on the last step.
                if ( slideProgress == 0 )
                {
                    menuPos = targetPos;
                    // targetPos names the image parked at nextCursorX outside the window. After
                    // arriving on image 6 it becomes 0, the image that wraps in next from the
                    // right.
                    if ( targetPos == 6 )
                        targetPos = 0;
                    cursorX = menuLeftX;
                    nextCursorX = menuRightX;
                    slideProgress = 110;
                    sliding = false;
                    return;
                }
            }
            else
                return;
        }
        else if ( slideDirection == -4 && slideProgress > 0 )
        {
            cursorX += 5;
            nextCursorX += 5;
            slideProgress -= 5;
            if ( slideProgress == 0 )
            {
                menuPos = targetPos;
                // Mirror case for the right key: after arriving on image 0, targetPos becomes 6.
                if ( targetPos == 0 )
                    targetPos = 6;
                cursorX = menuLeftX;
                nextCursorX = menuRightX;
                slideProgress = 110;
                sliding = false;
            }
        }
    }

    static boolean setBannerVisible( MenuCanvas menuCanvas, boolean v )
    {
        // Always sets showBanner to true and returns true.
        return menuCanvas.showBanner = true;
    }

    /**
     * Moves the banner down one pixel per step, from an offset of minus its height up to -1,
     * repainting each time. The first step waits 5 seconds and each later one 100 ms, so a
     * 20-pixel banner takes 5 + 19 × 0.1 = 6.9 seconds. It blocks the calling thread throughout,
     * and showBanner is tested only before the loop.
     */
    static void slideBannerIn( MenuCanvas menuCanvas )
    {
        if ( KarTing.banner != null && menuCanvas.showBanner )
        {
            int bannerOffset;
            boolean first = true;
            for ( bannerOffset = -KarTing.banner.image.getHeight(); bannerOffset < 0; bannerOffset++ )
            {

                menuCanvas.bannerY = bannerOffset;
                menuCanvas.repaint();
                try
                {
                    if ( first )
                        Thread.sleep( 5000L );
                    else
                        Thread.sleep( 100L );
                }
                catch ( Exception e )
                {
                }
                first = false;
            }

        }
    }

    /**
     * Static accessor returning the instance's intro delay, 10000 ms unless changed.
     */
    static int getIntroDelay( MenuCanvas menuCanvas )
    {
        return menuCanvas.introDelay;
    }

    /**
     * Static accessor returning the timer the constructor used for the intro task.
     */
    static Timer getIntroTimer( MenuCanvas menuCanvas )
    {
        return menuCanvas.introTimer;
    }
}
