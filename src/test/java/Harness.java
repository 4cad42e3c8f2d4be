import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs KarTing in MicroEmulator in-process and drives it as a player does: keys go to the current
 * screen, and state changes are awaited with bounded polling.
 */
final class Harness {
    /**
     * Navigation and soft keys use negative codes, so a character such as '0' can be pressed as
     * its own code.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /**
     * Record stores are kept in memory, and the system class loader lets the tests reach the same
     * classes and static fields as the MIDlet.
     */
    private static final String[] EMULATOR = {"--usesystemclassloader", "--rms", "memory"};

    /** Starts the emulated device alone, for parts that need MIDP but no running game. */
    static void device() {
        Headless.main(EMULATOR);
    }

    /** Starts the MIDlet; the splash plays first. */
    static void start() {
        // The MIDlet class name comes last, after the emulator options.
        Headless.main(new String[] {EMULATOR[0], EMULATOR[1], EMULATOR[2], "KarTing"});
    }

    /**
     * Starts the MIDlet and waits for its main menu once the splash screen's thread has ended: that
     * thread shows the menu twice on the first trip to it, and the second call must not land over a
     * race that the test's keys have already started.
     */
    static MenuCanvas launch() {
        start();
        Thread splash = (Thread) get(controller(), "splashThread");
        await(() -> !splash.isAlive());
        await(() -> current() instanceof MenuCanvas);
        return (MenuCanvas) current();
    }

    static Displayable current() {
        // Before the MIDlet starts there is no display, so this gives null.
        return KarTing.midlet == null ? null : Display.getDisplay(KarTing.midlet).getCurrent();
    }

    static GameController controller() {
        return (GameController) get(KarTing.midlet, "screen");
    }

    static void await(BooleanSupplier condition) {
        // Every wait fails after 30 seconds instead of hanging the build, checking every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of returning with the condition
                // unmet.
                throw new AssertionError(e);
            }
        }
    }

    static void press(int key) {
        // Keys are delivered by calling the screen directly on the test thread, so their effects
        // are in place when press returns.
        call(current(), "keyPressed", key);
    }

    static void release(int key) {
        call(current(), "keyReleased", key);
    }

    /** Presses a key on the menu, first letting a running slide end as a player would. */
    static void menuKey(int key) {
        Object menu = current();
        // Waiting on both sides keeps a key from landing mid slide and leaves the next assertion a
        // settled menu.
        await(() -> !(Boolean) get(menu, "sliding"));
        press(key);
        await(() -> !(Boolean) get(menu, "sliding"));
    }

    /** From the main menu on Start: track grid, kart grid, then the race until the countdown ends. */
    static GameScreen race() {
        menuKey(FIRE);
        // The two presses pick a track and a kart.
        press(FIRE);
        press(FIRE);
        await(() -> current() instanceof GameScreen && (Boolean) get(current(), "raceStarted"));
        return (GameScreen) current();
    }

    /** Paints a screen into an offscreen image, so a drawing failure fails the test. */
    static void paint(Displayable screen) {
        // The paint method is called directly on a full-screen offscreen image.
        call(screen, "paint", Image.createImage(DisplayConstants.screenWidth,
                DisplayConstants.screenHeight).getGraphics());
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method by name on the object (or, given a Class, a static one). */
    static Object call(Object target, String name, Object... args) {
        // Superclasses are searched too; the first method matching name and argument count is
        // called, so same-count overloads are not told apart.
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (InvocationTargetException e) {
                        // The game's own exception is unwrapped so it shows as the failure's
                        // cause.
                        throw new AssertionError(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            try {
                // The nearest declaration wins where a subclass shadows a field.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static Class<?> type(Object target) {
        // A Class target means a static member.
        return target instanceof Class ? (Class<?>) target : target.getClass();
    }
}
