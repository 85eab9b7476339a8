package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a display, in this class loader, and plays keys
 * into its canvas one frame at a time.
 */
public final class GameDriver {

    /**
     * Canvas key codes: the arrows, fire and soft keys are negative. Digit keys are passed as
     * their characters, such as 49 for key 1.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static GameCanvas canvas;

    private GameDriver() {
    }

    /** Starts the game once per test JVM and waits for the cover. */
    public static GameCanvas start() throws Exception {
        // The emulator starts once per JVM, and later calls only wait for loading. The static
        // canvas marks that it has started.
        if (canvas == null) {
            // The system class loader makes the game's classes the same as the test's, so the
            // statics read here are the game's own. The tests rely on the 240x320 size.
            Headless.main(new String[]{"--usesystemclassloader", "--device", "org/microemu/device/resizable/device.xml",
                    "--resizableDevice", "240", "320", "main.GameMIDlet"});
            waitFor("the canvas", new Check() {
                public boolean done() {
                    return Utils.midlet != null && Display.getDisplay(Utils.midlet).getCurrent() instanceof GameCanvas;
                }
            });
            canvas = (GameCanvas) Display.getDisplay(Utils.midlet).getCurrent();
        }
        waitLoaded();
        return canvas;
    }

    public interface Check {
        boolean done();
    }

    public static void waitFor(String what, Check check) throws InterruptedException {
        // Polls every 10 ms for at most 20 seconds, then fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    public static void waitFrames(int frames) throws InterruptedException {
        // Frames are counted by the game's own loop. The target is taken before waiting, so
        // exactly frames more must pass.
        final int target = Utils.frameCount + frames;
        waitFor(frames + " frames", new Check() {
            public boolean done() {
                return Utils.frameCount >= target;
            }
        });
    }

    /** Waits until the splash screen's loader has run. */
    public static void waitLoaded() throws InterruptedException {
        waitFor("loading", new Check() {
            public boolean done() {
                return Utils.loadProgress == 100;
            }
        });
        // One more frame lets the screen that follows the loader run before the test goes on.
        waitFrames(1);
    }

    /** Presses and releases a key, then lets the screen handle it. */
    public static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // The release comes a frame after the press, so the screen sees the key down in at least
        // one frame. Three frames then let it act.
        waitFrames(1);
        canvas.keyReleased(keyCode);
        waitFrames(3);
    }

    public static void hold(int keyCode, int frames) throws InterruptedException {
        canvas.keyPressed(keyCode);
        waitFrames(frames);
        canvas.keyReleased(keyCode);
        waitFrames(1);
    }

    /** From the cover, opens the main menu and chooses the entry at index (0 to 6). */
    public static void chooseMenuEntry(int index) throws Exception {
        start();
        // Screen 0 is the cover. FIRE leaves it for the menu, which loads again.
        if (GameCanvas.screen == 0) {
            press(FIRE);
            waitLoaded();
        }
        // The index must be one that DOWN reaches; otherwise this loop never ends.
        while (selectedEntry() != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** A private static field of the game's own classes, as the test needs to see it. */
    public static Object field(Class owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** A private field of one of the game's objects. */
    public static Object get(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static int selectedEntry() throws Exception {
        // selected is read as a Byte, and the cast fails if its type changes.
        return ((Byte) field(SplashScreen.class, "selected")).intValue();
    }

    public static boolean inGame() throws Exception {
        return field(GameCanvas.class, "current") == GameEngine.getInstance();
    }

    /** Waits until the game is in the given state. */
    public static void waitState(final int state, final boolean game) throws InterruptedException {
        waitFor("state " + state, new Check() {
            public boolean done() {
                try {
                    return GameCanvas.screen == state && inGame() == game;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /** From play, opens the in-game menu and chooses the entry at index. */
    public static void openMenuEntry(int index) throws Exception {
        // In game, state 1 is play and 14 is the in-game menu.
        waitState(1, true);
        press(LEFT_SOFT);
        waitState(14, true);
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits until the game's message has gone, as the shops do before taking keys again. */
    public static void waitMessage() throws InterruptedException {
        waitFor("the message to go", new Check() {
            public boolean done() {
                return GameEngine.getInstance().messageTimer == 0;
            }
        });
    }

    /** Starts a game through the program's own entry, on the given chapter, and waits for play. */
    public static GameEngine play(int chapter) throws Exception {
        start();
        // The loop must not run the world while this thread starts it again.
        GameCanvas.showSplash(2);
        waitFrames(2);
        GameCanvas.enterGame(chapter);
        // play does not wait for a state. These four frames are all the time the room gets to
        // start.
        waitFrames(4);
        return GameEngine.getInstance();
    }
}
