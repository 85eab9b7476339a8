/*
 * Runs the front-end screens chosen by GameCanvas.screen: a cover (0), the main menu (1), a text
 * yes/no prompt (2) and two image yes/no prompts (3, 4). startLoading runs run on a new thread,
 * which loads that screen's images and sets Utils.loadProgress to 100; paint draws only a black
 * screen until then. update handles keys each frame, moving between screens, launching game modes,
 * or opening a web page and exiting. Images and the menu selection are static, so they are shared
 * by every instance and survive screen changes until releaseStage drops them.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class SplashScreen implements GameScreen, Runnable {

    private static Image coverImage;
    private static Image footerImage;
    /**
     * Guards the one-time setup at the start of run; being static, it stays set for every later
     * instance.
     */
    private static boolean loaded = false;
    /**
     * Number of menu entries; paint cuts menuImages[3] into seven equal label rows to match.
     */
    private byte itemCount = 7;
    private static byte selected;
    private static Image[] menuImages;
    private static Image blinkImage;
    private static Image[] exitImages;

    @Override
    public final void run() {
        // Reset first so paint shows only black while this thread loads.
        Utils.loadProgress = 0;
        if (!loaded) {
            GameMIDlet.mQQSms = new Edition(Utils.midlet);
            GameMIDlet.getInfo();
            Utils.loadPak("/music.pak");
            // Called between loading and unloading /music.pak; index 6 gets 1 and the others -1.
            for (int i = 0; i < 7; i++) {
                ScreenTransition.configure(i, i == 6 ? 1 : -1);
            }
            if (GameEngine.soundSetting > 0) {
                ScreenTransition.setDuration(50);
            }
            Utils.unloadPak();
            ScreenTransition.reset();
            // Drops every cached image and then the array itself, leaving ImageCache.images null
            // afterwards.
            for (int i = 0; i < ImageCache.images.length; i++) {
                ImageCache.images[i] = null;
            }
            ImageCache.images = null;
            loaded = true;
        }
        if (!ScreenTransition.isFinished()) {
            ScreenTransition.reset();
            ScreenTransition.start(0);
        }
        switch (GameCanvas.screen) {
            // cover
            case 0: {
                try {
                    // Cover images load once; a failure is printed but loadProgress still reaches
                    // 100, and paint skips the cover while coverImage is null.
                    if (coverImage == null) {
                        Utils.loadPak("/cover.pak");
                        coverImage = Utils.loadImage(0);
                        blinkImage = Utils.loadImage(1);
                        footerImage = Utils.loadImage(2);
                        Utils.unloadPak();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.loadProgress = 100;
                return;
            }
            // main menu
            case 1: {
                // The cover images are dropped before the menu images load.
                releaseStage(0);
                if (menuImages == null) {
                    // loadPak's return value sizes the array, and each image is then read by its
                    // index.
                    menuImages = new Image[Utils.loadPak("/menu.pak")];
                    for (int i = 0; i < menuImages.length; i++) {
                        menuImages[i] = Utils.loadImage(i);
                    }
                    Utils.unloadPak();
                }
                Utils.loadProgress = 100;
                return;
            }
            // exit confirmation, falls through
            case 3:
                // Exit images are reloaded each time screen 3 is entered; screen 4 loads nothing
                // itself and paints with the images left from screen 3, so it depends on screen 3
                // having run first.
                Utils.loadPak("/exit.pak");
                exitImages = new Image[3];
                for (int i = 0; i < exitImages.length; i++) {
                    exitImages[i] = Utils.loadImage(i);
                }
                Utils.unloadPak();
                releaseStage(0);
            case 2:
                Utils.loadProgress = 100;
                break;
            case 4:
                Utils.loadProgress = 100;
                return;
            default:
                return;
        }
    }

    public final void startLoading() {
        // run then works alongside the frame loop, with loadProgress as the signal that loading is
        // done.
        new Thread(this).start();
    }

    /**
     * Stage 0 drops the cover images, stage 1 the menu images; any other value does nothing.
     */
    public static void releaseStage(int stage) {
        switch (stage) {
            case 0:
                coverImage = null;
                blinkImage = null;
                footerImage = null;
                return;
            case 1:
                if (menuImages != null) {
                    for (int i = 0; i < menuImages.length; i++) {
                        menuImages[i] = null;
                    }
                    menuImages = null;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void update() {
        // While the any-key prompt is up, a key press only dismisses it, and that frame does
        // nothing else.
        if (GameCanvas.anyKeyPrompt) {
            if (GameCanvas.isKeyPressed(-1)) {
                GameCanvas.anyKeyPrompt = false;
                if (!ScreenTransition.isFinished()) {
                    ScreenTransition.reset();
                    ScreenTransition.start(0);
                    return;
                }
                return;
            }
            return;
        }
        switch (GameCanvas.screen) {
            case 0: {
                if (GameCanvas.isKeyPressed(-1)) {
                    GameCanvas.setScreen(1);
                    return;
                }
                return;
            }
            case 1: {
                // Up and down (the same masks as ScrollText's line keys) move the highlight with
                // wraparound: up from 0 gives 6 and down from 6 gives 0.
                if (GameCanvas.isKeyPressed(4100)) {
                    if (--selected < 0) {
                        selected = (byte) (itemCount - 1);
                        return;
                    }
                    return;
                } else if (GameCanvas.isKeyPressed(8448)) {
                    if (++selected > itemCount - 1) {
                        selected = 0;
                        return;
                    }
                    return;
                } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
                    switch (selected) {
                        case 0: {
                            GameCanvas.goTo(6, 30);
                            return;
                        }
                        case 1: {
                            GameCanvas.goTo(6, 29);
                            return;
                        }
                        case 2: {
                            GameCanvas.goTo(6, 7);
                            return;
                        }
                        case 3: {
                            GameCanvas.setScreen(2);
                            return;
                        }
                        case 4: {
                            GameCanvas.goTo(6, 10);
                            return;
                        }
                        case 5: {
                            GameCanvas.goTo(6, 9);
                            return;
                        }
                        case 6: {
                            GameCanvas.enterGame(0);
                            return;
                        }
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
            case 2: {
                // The 65536 key opens a web page through the MIDlet and then ends it; the 131072
                // key returns to the menu.
                if (GameCanvas.isKeyPressed(65536)) {
                    try {
                        Utils.midlet.platformRequest("http://games.example/g/s?aid=g_cp_adver&series=" + "N73");
                    } catch (ConnectionNotFoundException e) {
                        Utils.midlet.notifyDestroyed();
                    }
                    Utils.midlet.notifyDestroyed();
                    return;
                } else if (GameCanvas.isKeyPressed(131072)) {
                    GameCanvas.setScreen(1);
                    return;
                } else {
                    return;
                }
            }
            case 3: {
                // The 65536 key moves on to the second image prompt; the 131072 key returns to the
                // menu.
                if (GameCanvas.isKeyPressed(65536)) {
                    GameCanvas.setScreen(4);
                    return;
                } else if (GameCanvas.isKeyPressed(131072)) {
                    GameCanvas.setScreen(1);
                    return;
                } else {
                    return;
                }
            }
            case 4: {
                // The 65536 key opens a web page and ends the MIDlet; the 131072 key starts the
                // game with enterGame(0) instead.
                if (GameCanvas.isKeyPressed(65536)) {
                    try {
                        Utils.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                    } catch (ConnectionNotFoundException e2) {
                        Utils.midlet.notifyDestroyed();
                    }
                    Utils.midlet.notifyDestroyed();
                    return;
                } else if (GameCanvas.isKeyPressed(131072)) {
                    GameCanvas.enterGame(0);
                    return;
                } else {
                    return;
                }
            }
            default:
                return;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        // The black clear always runs, so the screen stays blank until loading finishes.
        GameCanvas.clear(graphics, 0xff000000);
        if (Utils.loadProgress != 100) {
            return;
        }
        switch (GameCanvas.screen) {
            case 0: {
                if (coverImage != null) {
                    // Anchors are MIDP Graphics flags: 3 centres the cover on screen, 17 hangs the
                    // footer from the top centre and 33 sets the blinking image on the bottom
                    // centre.
                    graphics.drawImage(coverImage, GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
                    graphics.drawImage(footerImage, GameCanvas.width >> 1, 20, 17);
                    // Shows the blinking image for 5 frames out of every 10.
                    if (blinkImage != null && Utils.frameCount % 10 < 5) {
                        graphics.drawImage(blinkImage, GameCanvas.width >> 1, GameCanvas.height - 5, 33);
                    }
                }
                break;
            }
            case 1:
                Utils.drawImage(graphics, menuImages[0], 0, 0, 0);
                // Spreads the seven buttons over the height less 100 pixels; e.g. height 320 and
                // buttons 20 high give (320 - 100 - 140) / 7 + 20 = 31, so rows start at 50, 81,
                // 112 and so on.
                int spacing = (GameCanvas.height - 100 - menuImages[1].getHeight() * itemCount) / itemCount + menuImages[1].getHeight();
                for (int i = 0; i < itemCount; i++) {
                    // The selected row uses menuImages[2] and the others menuImages[1], both
                    // centred across the screen.
                    Utils.drawImage(graphics, selected == i ? menuImages[2] : menuImages[1], GameCanvas.width - menuImages[1].getWidth() >> 1, 50 + i * spacing, 0);
                    // Row i takes the i-th seventh of menuImages[3] as its label and centres it
                    // vertically within the button.
                    Utils.drawRegion(graphics, menuImages[3], 0, i * menuImages[3].getHeight() / 7, menuImages[3].getWidth(), menuImages[3].getHeight() / 7, GameCanvas.width - menuImages[3].getWidth() >> 1, 50 + i * spacing + (menuImages[1].getHeight() - menuImages[3].getHeight() / 7 >> 1));
                }
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                graphics.setColor(0xffffff);
                graphics.drawString("是否退出", GameCanvas.width >> 1, 20, 17);
                graphics.drawString("并且联网", GameCanvas.width >> 1, 50, 17);
                // Anchors 36 and 40 place the yes and no labels in the bottom-left and
                // bottom-right corners.
                graphics.drawString("是", 5, GameCanvas.height - 5, 36);
                graphics.drawString("否", GameCanvas.width - 5, GameCanvas.height - 5, 40);
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                // exitImages[2] is the shared backdrop, overlaid with exitImages[0] here and
                // exitImages[1] on screen 4.
                graphics.drawImage(exitImages[2], GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
                graphics.drawImage(exitImages[0], GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
                graphics.setColor(0xffffff);
                graphics.drawString("是", 5, GameCanvas.height - 5, 36);
                graphics.drawString("否", GameCanvas.width - 5, GameCanvas.height - 5, 40);
                break;
            case 4:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                graphics.drawImage(exitImages[2], GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
                graphics.drawImage(exitImages[1], GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
                graphics.setColor(0xffffff);
                graphics.drawString("是", 5, GameCanvas.height - 5, 36);
                graphics.drawString("否", GameCanvas.width - 5, GameCanvas.height - 5, 40);
                break;
        }
        // The prompt band is drawn over whichever screen was painted.
        if (GameCanvas.anyKeyPrompt) {
            Utils.fillRect(graphics, 0, (GameCanvas.height >> 1) - 10, GameCanvas.width, 20, 0xff000000);
            Utils.drawText(graphics, "按任意键继续", -1, 0xff000000, 0, 0, GameCanvas.width, GameCanvas.height, 0, 3);
        }
    }
}
