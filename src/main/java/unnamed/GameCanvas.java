package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: runs the frame loop, keeps the key bits and hands update and paint to
 * the current GameScreen.
 */
public final class GameCanvas extends Canvas {

    public static int width, height;
    public static int screenWidth, screenHeight;
    public static int viewWidth, viewHeight;
    public static int originX, originY;

    /** The current screen object's own state (see SplashScreen and GameEngine). */
    public static int screen;
    public static boolean paused;
    public static boolean anyKeyPrompt;

    private static GameCanvas instance;
    private static GameScreen current;
    private static SplashScreen splash;

    // Key codes for bits 10 to 18; bits 0 to 9 are the digit keys.
    private static final int[] KEY_CODES = {42, 35, -1, -2, -3, -4, -6, -7, -5};
    /**
     * keysDown follows the held keys, keysHit gathers the presses since the last frame, and
     * keysPressed is the last frame's copy of keysHit.
     */
    private static int keysDown, keysHit, keysPressed;

    private static int shakeX, shakeY, shakeTime;
    private static int darkLevel;

    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        width = screenWidth = viewWidth = getWidth();
        height = screenHeight = viewHeight = getHeight();
        splash = new SplashScreen();
        current = splash;
        setScreen(0);
    }

    /** Shows the canvas; after a pause the any-key prompt waits for a key. */
    public static void start() {
        if (paused) {
            paused = false;
            anyKeyPrompt = true;
        }
        Display.getDisplay(Utils.midlet).setCurrent(instance);
    }

    /** Runs about 15 frames a second until the thread is interrupted. */
    public final void loop() {
        while (true) {
            long frameStart = System.currentTimeMillis();
            // Copy, then clear. A press seen by update counts for exactly one frame, even if the
            // key was released before the frame ran.
            keysPressed = keysHit;
            keysHit = 0;
            if (!paused) {
                current.update();
                Utils.frameCount++;
                if (shakeTime > 0) {
                    shakeTime--;
                }
            }
            repaint();
            serviceRepaints();
            try {
                // 66 ms per frame is about 15 frames a second. The sleep is at least 5 ms even
                // when a frame ran late.
                Thread.sleep(Math.max(5, 66 - (System.currentTimeMillis() - frameStart)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected final void paint(Graphics g) {
        // The offset flips sign every frame with the parity of shakeTime, so the picture jitters
        // around its place.
        int dx = shakeTime > 0 ? (shakeTime % 2 == 0 ? shakeX : -shakeX) : 0;
        int dy = shakeTime > 0 ? (shakeTime % 2 == 0 ? shakeY : -shakeY) : 0;
        g.translate(dx, dy);
        current.paint(g);
        // Undo the shake before the dark overlay, so the overlay covers the whole screen.
        g.translate(-dx, -dy);
        // darkLevel becomes the alpha of a black fill: 0 leaves the picture as it is, and 255 is
        // fully black.
        Utils.fillRect(g, 0, 0, width, height, darkLevel << 24);
    }

    private static int keyBit(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            // Codes 48 to 57 are '0' to '9', so '5' gives bit 5. Codes not listed give 0 and
            // change no bit.
            return 1 << keyCode - 48;
        }
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                // For example, code 35 is at index 1 and gives bit 11.
                return 1 << i + 10;
            }
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        keysDown |= keyBit(keyCode);
        keysHit |= keyBit(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        keysDown &= ~keyBit(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        // This sets only a press bit, so a touch counts for isKeyPressed(-1) but never as held.
        keysHit |= 1 << 27;
    }

    /** True when a key of the mask went down this frame; -1 is any key. */
    public static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (keysDown & mask) != 0;
    }

    /** Sets the current screen object's state; the splash screen loads what that state shows. */
    public static void setScreen(int state) {
        screen = state;
        // Keys are ignored for two frames, so the key that changed the screen does not act again
        // in the new one.
        GameEngine.inputLock = 2;
        if (current == splash) {
            Utils.loadProgress = 0;
            splash.startLoading();
        }
    }

    public static void setState(int state) {
        setScreen(state);
    }

    /** Makes the splash screen current again in the given state. */
    public static void showSplash(int state) {
        // Set current first, so that setScreen starts the splash load.
        current = splash;
        setScreen(state);
    }

    public static void enterGame(int chapter) {
        goTo(1, chapter);
    }

    /** Makes GameEngine current and starts chapter c in the given state. */
    public static void goTo(int state, int chapter) {
        SplashScreen.releaseStage(1);
        GameEngine.getInstance().startChapter(chapter);
        // current must be the engine before setScreen, or setScreen would start a splash load.
        current = GameEngine.getInstance();
        setScreen(state);
    }

    public static void clear(Graphics g, int argb) {
        g.setColor(argb & 0xffffff);
        g.fillRect(0, 0, width, height);
    }

    /** Shakes the picture by (x, y) pixels, flipping every frame, for the given frames. */
    public static void shake(int x, int y, int frames) {
        shakeX = x;
        shakeY = y;
        shakeTime = frames;
    }

    /** Darkens the screen by step; once it is black the held script goes on. */
    public static void startDark(int step) {
        // Clamped at 255; the held script goes on only once the screen is fully black.
        darkLevel = Math.min(255, darkLevel + step);
        if (darkLevel == 255) {
            ScriptRunner.holdScript = false;
        }
    }

    /** Lightens the screen by step; true once it is clear. */
    public static boolean isDone(int step) {
        darkLevel = Math.max(0, darkLevel - step);
        return darkLevel == 0;
    }
}
