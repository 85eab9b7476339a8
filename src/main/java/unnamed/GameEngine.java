/*
 * Runs the game world as a state machine keyed on GameCanvas.screen: update sends each frame to
 * world play, the main and purchase menus, the SMS order, the task list or an ItemScreen shop, and
 * paint draws the matching picture. startChapter has to run before the first update or paint,
 * because it builds the images, the player, the roles, the inventory and the script that those
 * paths use. A world frame steps the script or dialog, counts down the item timers, moves the
 * player with collision and centres the camera on target. Buying, selling and using items change
 * the SpriteRegistry.inventory arrays and money, and save writes them to record 1, which load
 * reads back at each chapter start.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game world: a chapter's room, player, roles and script, the in-game menus and shops, money,
 * items and the save. GameCanvas.screen is its state (see setState calls in the screens).
 */
public final class GameEngine implements GameScreen {

    // Tables set by GameConfigLoader from "/config.txt".
    public static short enemyHHp, enemyHMass, enemyHFindRad, enemyHVanishTime, enemyHMinAtt, enemyHMaxAtt, enemyHAttDelay, enemyHAttCount;
    public static short enemyDHp, enemyDMass, enemyDFindRad, enemyDVanishTime, enemyDMinAtt, enemyDMaxAtt, enemyDAttDelay;
    public static short enemyRHp, enemyRMass, enemyRFindRad, enemyRVanishTime, enemyRMinAtt, enemyRMaxAtt, enemyRAttDelay, enemyRDamage;
    public static short enemyTHp, enemyTMass, enemyTFindRad, enemyTMinAtt, enemyTMaxAtt, enemyTAttDelay;
    public static short enemyBHp, enemyBFindRad, enemyBVanishTime, enemyBMinAtt, enemyBMaxAtt, enemyBAttDelay;
    public static short playerHp, playerMaxHp, playerMass, playerSwordRad, playerSwordDamage, playerBackForce, playerPassDelay, playerInvinTime;
    public static byte enemyWeaponSpeed, enemyWeaponDamage, enemyWeaponDelay, missileSpeed;
    public static short bossTankPaoHp, bossTankQiangHp, bossTankDaodanHp, bossTankWalkSpeed, bossTankVanishTime, bossTankDaodanDamage,
            bossTankDaodanRange, bossTankAttCd, bossTankFindRad, bossTankCrashSpeed, bossTankRayDamage;
    public static short bossSHp, bossSCd, bossJHp, bossJCd;
    public static short blastDDamage, blastDRange, blastLDamage, blastLRange, blastLDelay;
    /** Weapon rows 0 to 5 are items 12 to 17; column 11 marks an upgraded weapon. */
    public static short[][] playerWeaponStats = new short[6][12];
    public static short[][] intenseWeaponStats = new short[6][12];

    public static int MODE = 0;
    public static int soundSetting = 1;
    /**
     * Set on every world frame to whether the player has control: true in state 1 and false in
     * state 6.
     */
    public static boolean softKeysShown;
    /** Frames in which play and the task list ignore keys after a screen change. */
    public static int inputLock;
    /** Role names by role id. */
    public static String[] names = {"杰克", "队长", "博士", "商人", "军火商"};

    /**
     * Matches the GameCanvas frame period of about 66 ms, so a time given as seconds times FPS
     * counts frames; 2 * FPS is 30 frames, about two seconds.
     */
    private static final int FPS = 15;
    // The weapon row that each ammunition item (6 to 11) fills.
    private static final int[] AMMO_ROWS = {0, 1, 3, 2, 4, 5};
    private static final String[] MENU = {"背包", "任务", "地图", "道具店", "武器店", "短信购买", "退出"};
    /**
     * Runs parallel to MENU but has one entry fewer, because entry 6 is handled in update before
     * any lookup here.
     */
    private static final int[] MENU_STATES = {16, 13, 24, 21, 17, 2};
    /**
     * The chosen index is passed unchanged to smsOrder.selectItem.
     */
    private static final String[] PURCHASES = {"正版激活", "原地复活", "购买游戏币", "弹药无限"};

    private static GameEngine instance;

    /** The UI images from "/ui.pak". */
    public Image[] images;
    public MiniMap miniMap = new MiniMap();
    /**
     * The sprite the camera re-centres on in every world frame; it goes back to the player
     * whenever both script queues are empty.
     */
    public Sprite target;
    public int money;
    /**
     * Each slot holds an item type plus one, so 0 means empty (see useSlot).
     */
    public int quickSlot1, quickSlot2, quickSlot3;
    public int messageTimer;
    public int tipCount;
    /**
     * The item type in hand, which is also its icon row in images[24].
     */
    public int weapon = 12;
    /**
     * Counted in frames and decremented only in updateWorld, so they pause while a menu or shop is
     * open.
     */
    public int invincibleTimer, fastTimer, intenseTimer, turretTimer;

    private Sprite player;
    private ScriptRunner script;
    private SmsOrder smsOrder = new SmsOrder();
    private String message, tip;
    /**
     * menuIndex is shared by the main menu and the purchase menu; mapReturn is the state to
     * restore when the map closes.
     */
    private int menuIndex, mapReturn;
    private boolean running;
    /**
     * Pixel target of the player's run, set by runRoleTo.
     */
    private int runX, runY;

    /**
     * Created lazily; GameCanvas.goTo uses this one object both to start the chapter and as the
     * current screen.
     */
    public static GameEngine getInstance() {
        if (instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    /** Loads the config, the images, room 0, the player, the save and the chapter's script. */
    public final void startChapter(int chapter) {
        // The config is read again at every chapter start, before anything below uses the tables.
        ConfigTarget config = new GameConfigLoader();
        config.loadConfig("/config.txt");
        // The packs load only once; the task list layout uses the height of images[2], so it must
        // follow the image load.
        if (images == null) {
            images = loadImages("/ui.pak");
            Sprite.images = loadImages("/role.pak");
            TileMap.tilesImages = loadImages("/tile.pak");
            Utils.setFontSize(8);
            TaskData.rowPitch = Utils.fontHeight + 12;
            TaskData.rowHeight = TaskData.rowPitch - 4;
            TaskData.rowWidth = GameCanvas.width - 45;
            // Example: height 320, images[2] 30 high and font height 16 give rowPitch 28 and (320
            // - 80 - 30) / 28 = 7 rows.
            TaskData.visibleRows = (GameCanvas.height - 80 - images[2].getHeight()) / TaskData.rowPitch;
            TaskData.messageBox = new ScrollText(0, GameCanvas.width - 30, GameCanvas.height - 115 - images[2].getHeight(), -1, -65536, 0, 0);
        }
        // sprites[0] is the player layer and sprites[1] the roles; both are emptied so no role
        // from the last chapter remains.
        SpriteRegistry.sprites = new Sprite[2][0];
        SpriteRegistry.tasks = new TaskData[21];
        DialogManager.showing = false;
        TileMap.fading = false;
        TileMap.showMessage = false;
        // Room 0 must load before the player is built, because the start position uses the room's
        // tileShift; with tileShift 4 the player starts at 48.
        changeRoom(0);
        player = new Sprite(0, 0, 3 << TileMap.getInstance().tileShift, 3 << TileMap.getInstance().tileShift, 3);
        SpriteRegistry.sprites[0] = new Sprite[]{player};
        target = player;
        running = false;
        messageTimer = tipCount = invincibleTimer = fastTimer = intenseTimer = turretTimer = 0;
        // load rebuilds the inventory and money from the save before the chapter script is
        // created.
        load();
        script = new ScriptRunner();
        script.loadChapter(chapter);
    }

    private static Image[] loadImages(String pak) {
        // loadPak returns the entry count and loadImage(i) reads entry i of the open pack, so
        // every read must happen before unloadPak.
        Image[] loaded = new Image[Utils.loadPak(pak)];
        for (int i = 0; i < loaded.length; i++) {
            loaded[i] = Utils.loadImage(i);
        }
        Utils.unloadPak();
        return loaded;
    }

    public final void update() {
        // While the prompt shows nothing else runs, not even the inputLock countdown; mask -1 has
        // every bit set, so any key or a pointer press (bit 27) clears it.
        if (GameCanvas.anyKeyPrompt) {
            if (GameCanvas.isKeyPressed(-1)) {
                GameCanvas.anyKeyPrompt = false;
                ScreenTransition.reset();
                ScreenTransition.start(0);
            }
            return;
        }
        // inputLock and messageTimer count down in every state, unlike the timers in updateWorld.
        if (inputLock > 0) {
            inputLock--;
        }
        if (messageTimer > 0) {
            messageTimer--;
        }
        ItemScreen items = ItemScreen.getInstance();
        switch (GameCanvas.screen) {
            case 1:
                updateWorld(true);
                break;
            case 6:
                updateWorld(false);
                // State 6 is a scene without control: once the dialog has closed and both script
                // queues are empty, the splash screen takes over in state 1.
                if (!DialogManager.showing && script.scriptLines.isEmpty() && script.pendingLines.isEmpty()) {
                    GameCanvas.showSplash(1);
                }
                break;
            case 2: {
                int chosen = updateMenu(PURCHASES.length);
                if (chosen >= 0) {
                    smsOrder.selectItem(chosen);
                    GameCanvas.setState(3);
                } else if (GameCanvas.isKeyPressed(131072)) {
                    GameCanvas.setState(14);
                }
                break;
            }
            case 3:
                smsOrder.update();
                break;
            case 13:
                TaskData.handleInput();
                break;
            case 14: {
                int chosen = updateMenu(MENU.length);
                // Entry 6 must be tested before openFromMenu, since MENU_STATES has no index 6.
                if (chosen == 6) {
                    GameCanvas.showSplash(3);
                } else if (chosen >= 0) {
                    openFromMenu(chosen);
                } else if (GameCanvas.isKeyPressed(131072)) {
                    GameCanvas.setState(1);
                }
                break;
            }
            case 15:
                TaskData.messageBox.updateScroll();
                // Key -7 goes from the task detail back to the task list, state 13.
                if (GameCanvas.isKeyPressed(131072)) {
                    GameCanvas.setState(13);
                }
                break;
            case 16:
                items.updateList();
                break;
            case 17:
                items.updateWeaponShop();
                break;
            case 18:
                items.updateBuy();
                break;
            case 19:
                items.updateUpgrade();
                break;
            case 20:
                items.updateSell();
                break;
            case 21:
                items.updateItemShop();
                break;
            case 22:
                items.updateBuyList();
                break;
            case 23:
                items.updateSellList();
                break;
            case 24:
                // Key -7 closes the map into the state that opened it.
                if (GameCanvas.isKeyPressed(131072)) {
                    GameCanvas.setState(mapReturn);
                }
                break;
            case 25:
                items.updatePopup();
                break;
            case 26:
                items.updateTabs();
                break;
            case 31:
                items.updateQuantity();
                break;
        }
    }

    private void openFromMenu(int chosen) {
        // Reset so whichever menu opens next starts on its first entry.
        menuIndex = 0;
        if (MENU_STATES[chosen] == 24) {
            openMap();
            return;
        }
        if (MENU_STATES[chosen] == 16) {
            // The backpack list is rebuilt from the inventory before it shows.
            ItemScreen.getInstance().refreshItems();
        }
        GameCanvas.setState(MENU_STATES[chosen]);
    }

    private void openMap() {
        // From play (item 0 via useSlot) the map returns to state 1; from the main menu it returns
        // to 14.
        mapReturn = GameCanvas.screen;
        GameCanvas.setState(24);
    }

    /** Moves the highlight with up/down, wrapping; returns the entry chosen this frame or -1. */
    private int updateMenu(int count) {
        // By GameCanvas.keyBit, 4100 is digit 2 or key -1, 8448 digit 8 or key -2, and selection
        // is 65536 (key -6) or 262176 (key -5 or digit 5). Adding count keeps the dividend
        // positive: with 7 entries at index 0, moving up gives (0 + 7 - 1) % 7 = 6. Only one of
        // the three checks acts per frame.
        if (GameCanvas.isKeyPressed(4100)) {
            menuIndex = (menuIndex + count - 1) % count;
        } else if (GameCanvas.isKeyPressed(8448)) {
            menuIndex = (menuIndex + 1) % count;
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            return menuIndex;
        }
        return -1;
    }

    /** One frame of play or scene: the script or dialog, the fades, the player and the camera. */
    private void updateWorld(boolean control) {
        // The script does not step while a dialog shows, so it waits for the dialog to end.
        if (DialogManager.showing) {
            DialogManager.getInstance().update();
        } else {
            script.runScriptStep();
        }
        ScriptRunner.updateDarkFade();
        TileMap map = TileMap.getInstance();
        map.updateFade();
        if (tipCount > 0) {
            tipCount--;
        }
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        if (fastTimer > 0) {
            fastTimer--;
        }
        if (intenseTimer > 0) {
            intenseTimer--;
        }
        if (turretTimer > 0) {
            turretTimer--;
        }
        softKeysShown = control;
        // A target set by lockRole holds only until the script has no lines left.
        if (script.scriptLines.isEmpty() && script.pendingLines.isEmpty()) {
            target = player;
        }
        // Speeds are in 1/64 pixel like subX (see walk): 192 is 3 pixels a frame, 384 while
        // fastTimer runs.
        int speed = fastTimer > 0 ? 384 : 192;
        // While running, walk drives the player each frame and keys are ignored until arrival.
        if (running) {
            running = !walk(player, runX, runY, speed);
        } else if (control && !DialogManager.showing && inputLock == 0) {
            // Key -6 (bit 16) opens the main menu on its first entry; the return skips the camera
            // and tile update for this frame.
            if (GameCanvas.isKeyPressed(65536)) {
                menuIndex = 0;
                GameCanvas.setState(14);
                return;
            }
            // Digits 1, 3 and 7 use the three quick slots; with none pressed useSlot(0) does
            // nothing.
            useSlot(GameCanvas.isKeyPressed(1 << 1) ? quickSlot1 : GameCanvas.isKeyPressed(1 << 3) ? quickSlot2
                    : GameCanvas.isKeyPressed(1 << 7) ? quickSlot3 : 0);
            // 32832 is digit 6 or key -4 (positive X), 16400 digit 4 or key -3 (negative X), and
            // likewise for Y; holding both of a pair gives 0. Both axes can move at full speed
            // together.
            player.speedX = (GameCanvas.isHeld(32832) ? speed : 0) - (GameCanvas.isHeld(16400) ? speed : 0);
            player.speedY = (GameCanvas.isHeld(8448) ? speed : 0) - (GameCanvas.isHeld(4100) ? speed : 0);
            // The facing stays as it was when the player moves only vertically.
            if (player.speedX != 0) {
                player.dir = player.speedX < 0 ? 2 : 3;
            }
            map.moveWithCollision(player, new int[]{1});
        }
        if (target != null) {
            centreCamera(target);
        }
        // Tile under the centre of the player's hit box; + binds before >>, so x 100, width 16 and
        // tileShift 4 give (100 + 8) >> 4 = 6.
        TileMap.prevTileType_ = map.getTileTypeAtLocation(player.x + (player.getWidth() >> 1) >> map.tileShift,
                player.y + player.hitOffsetY + (player.getHeight() >> 1) >> map.tileShift);
    }

    private void useSlot(int slot) {
        if (slot > 0) {
            useItem(slot - 1);
        }
    }

    public final void paint(Graphics g) {
        ItemScreen items = ItemScreen.getInstance();
        switch (GameCanvas.screen) {
            case 1:
            case 6:
                paintWorld(g);
                break;
            case 2:
                paintWorld(g);
                drawMenu(g, PURCHASES);
                break;
            case 3:
                SmsOrder.paint(g);
                break;
            case 13:
                TaskData.draw(g);
                break;
            case 14:
                paintWorld(g);
                drawMenu(g, MENU);
                break;
            case 15:
                TaskData.drawDetail(g);
                break;
            case 16:
                items.drawBackpack(g);
                break;
            case 17:
                items.drawWeaponShop(g);
                break;
            case 18:
                items.drawBuy(g);
                break;
            case 19:
                items.drawUpgrade(g);
                break;
            case 20:
                items.drawArmorySell(g);
                break;
            case 21:
                items.drawItemShop(g);
                break;
            case 22:
                items.drawBuyList(g);
                break;
            case 23:
                items.drawSell(g);
                break;
            case 24:
                ItemScreen.drawStatus(g);
                break;
            case 25:
                items.drawBackpack(g);
                items.drawPopup(g);
                break;
            case 26:
                items.drawSelector(g);
                break;
            case 31:
                items.drawSell(g);
                items.drawQuantity(g);
                break;
        }
        // The message box and the any-key prompt are drawn last, over every state.
        if (messageTimer > 0) {
            drawBox(g, message, GameCanvas.screenHeight >> 1);
        }
        if (GameCanvas.anyKeyPrompt) {
            drawBox(g, "按任意键继续", GameCanvas.screenHeight >> 1);
        }
    }

    private void paintWorld(Graphics g) {
        TileMap map = TileMap.getInstance();
        map.render(g);
        map.drawLayer(g, 0, 0);
        map.drawTileAnimations(g);
        ScriptRunner.drawLetterbox(g);
        if (tipCount > 0) {
            drawBox(g, tip, 40);
        }
        if (GameCanvas.screen == 1) {
            // HP bar, the weapon in hand and the soft key bar.
            g.setColor(0x400000);
            g.fillRect(5, 5, 60, 6);
            g.setColor(invincibleTimer > 0 ? 0xffff00 : 0xff0000);
            // The fill is scaled to 60 pixels: hp 50 of 200 gives 15; a max of 0 draws no fill
            // instead of dividing by zero.
            g.fillRect(5, 5, playerMaxHp > 0 ? 60 * playerHp / playerMaxHp : 0, 6);
            // images[24] is a vertical strip of 19 equal icons indexed by item type; a 380-pixel
            // strip gives 20 per icon, and weapon 12 starts at y 240.
            int iconHeight = images[24].getHeight() / 19;
            Utils.drawRegion(g, images[24], 0, iconHeight * weapon, images[24].getWidth(), iconHeight, GameCanvas.screenWidth - images[24].getWidth() - 5, 5);
            Utils.drawImage(g, images[2], 0, GameCanvas.screenHeight - images[2].getHeight(), 0);
            Utils.setFontSize(8);
            Utils.drawString(g, "菜单", 5, GameCanvas.screenHeight - Utils.fontHeight - 2, 16777215, 0, 495);
        }
        if (DialogManager.showing) {
            DialogManager.getInstance().draw(g);
        }
    }

    /** Text entries in a box with the images[25] cursor, as ItemScreen.drawPopup draws them. */
    private void drawMenu(Graphics g, String[] entries) {
        Utils.setFontSize(8);
        int rowHeight = Utils.fontHeight + 4;
        // Centres the 100-pixel box; minus binds before >>, so a 240-wide screen gives x 70.
        int x = GameCanvas.screenWidth - 100 >> 1;
        int y = GameCanvas.screenHeight - rowHeight * entries.length >> 1;
        g.setColor(658970);
        g.fillRect(x, y, 100, rowHeight * entries.length);
        g.setColor(14342874);
        g.drawRect(x, y, 100, rowHeight * entries.length);
        // Anchor 20 is Graphics.TOP | LEFT; the cursor sits on row menuIndex, and the two text
        // colours swap on that row.
        g.drawImage(images[25], x + 8, y + menuIndex * rowHeight + 4, 20);
        for (int i = 0; i < entries.length; i++) {
            Utils.drawString(g, entries[i], x + (100 - Utils.stringWidth(entries[i]) >> 1), y + i * rowHeight + 2,
                    menuIndex == i ? 16777215 : 0, menuIndex == i ? 0 : 16777215, 495);
        }
    }

    private void drawBox(Graphics g, String text, int centerY) {
        Utils.setFontSize(8);
        int w = Utils.stringWidth(text) + 16;
        int h = Utils.fontHeight + 8;
        // The box is the text width plus 16 by the font height plus 8, centred across the screen
        // and on centerY.
        Utils.fillRect(g, GameCanvas.screenWidth - w >> 1, centerY - (h >> 1), w, h, -1442840576);
        Utils.drawText(g, text, 16777215, 0, 0, centerY - (h >> 1), GameCanvas.screenWidth, h, 495, 3);
    }

    // Roles, camera and player, as the chapter scripts ask for them.

    private static Sprite findRole(int id) {
        // The first role with the id wins; null when none matches, and each caller then does
        // nothing for that role.
        for (int i = 0; i < SpriteRegistry.sprites[1].length; i++) {
            if (SpriteRegistry.sprites[1][i].id == id) {
                return SpriteRegistry.sprites[1][i];
            }
        }
        return null;
    }

    public final void createRole(int type, int id, int x, int y, int dir) {
        Sprite[] roles = SpriteRegistry.sprites[1];
        // The new role goes at the old length, so roles keep creation order and findRole returns
        // the earliest of duplicate ids.
        SpriteRegistry.sprites[1] = Sprite.resizeArray(roles, roles.length, 1);
        SpriteRegistry.sprites[1][roles.length] = new Sprite(type, id, x, y, dir);
    }

    public static boolean removeRole(int id) {
        Sprite[] roles = SpriteRegistry.sprites[1];
        // Only the first matching role is removed; the result is true whether or not one matched.
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].id == id) {
                Sprite[] kept = new Sprite[roles.length - 1];
                System.arraycopy(roles, 0, kept, 0, i);
                System.arraycopy(roles, i + 1, kept, i, kept.length - i);
                SpriteRegistry.sprites[1] = kept;
                break;
            }
        }
        return true;
    }

    /** Puts the camera on the centre of the sprite's hit box at once, within the room. */
    private static void centreCamera(Sprite sprite) {
        TileMap.getInstance().scrollTo(sprite.x + (sprite.getWidth() >> 1), sprite.y + sprite.hitOffsetY + (sprite.getHeight() >> 1), 100, 100);
    }

    /** Puts the camera on the role at once. */
    public static boolean followRole(int id) {
        // Centres once; lockRole instead keeps the camera on the role every frame.
        Sprite role = findRole(id);
        if (role != null) {
            centreCamera(role);
        }
        return true;
    }

    /** Makes the camera follow the role until the script has run. */
    public final boolean lockRole(int id) {
        Sprite role = findRole(id);
        if (role != null) {
            target = role;
        }
        return true;
    }

    /** Walks the role towards pixel (x, y) with collision; true on arrival. */
    public static boolean moveRoleTo(int id, int x, int y) {
        Sprite role = findRole(id);
        // A missing role counts as arrived, so the caller is not left waiting; 128 is 2 pixels a
        // frame.
        return role == null || walk(role, x, y, 128);
    }

    private static boolean walk(Sprite sprite, int x, int y, int speed) {
        // The pixel target becomes 1/64 units: x 100 is 6400, and with subX 6000 dx is 400, so
        // this frame's speed clamps to the limit. Arrival needs both axes within speed and then
        // snaps exactly onto the target.
        int dx = (x << 6) - sprite.subX;
        int dy = (y << 6) - sprite.subY;
        if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
            sprite.setPosition(x << 6, y << 6);
            return true;
        }
        // Each axis is clamped on its own, so the path runs diagonal until one axis is reached,
        // then straight.
        sprite.speedX = Utils.clamp(dx, -speed, speed);
        sprite.speedY = Utils.clamp(dy, -speed, speed);
        if (sprite.speedX != 0) {
            sprite.dir = sprite.speedX < 0 ? 2 : 3;
        }
        TileMap.getInstance().moveWithCollision(sprite, null);
        return false;
    }

    /** The role faces the way the action gives (2 is left). */
    public final boolean setSpriteAction(int id, int action) {
        Sprite role = findRole(id);
        if (role != null) {
            role.dir = action;
        }
        return true;
    }

    /** Puts the player on tile (x, y). */
    public static void setRolePos(int x, int y) {
        getInstance().setPosition(x, y, false);
    }

    /** The player runs to tile (x, y) over the next frames. */
    public static void runRoleTo(int x, int y) {
        GameEngine game = getInstance();
        game.runX = x << TileMap.getInstance().tileShift;
        game.runY = y << TileMap.getInstance().tileShift;
        game.running = true;
    }

    /** Puts the player on tile (x, y), and the camera on the player when asked. */
    public final void setPosition(int x, int y, boolean moveCamera) {
        TileMap map = TileMap.getInstance();
        // Tile to 1/64-pixel units: tileShift 4 and tile 3 give 48 pixels, stored as 3072.
        player.setPosition(x << map.tileShift << 6, y << map.tileShift << 6);
        if (moveCamera) {
            centreCamera(player);
        }
    }

    public final void changeRoom(int room) {
        TileMap map = TileMap.getInstance();
        // The old room is reset before the new one loads, and the viewport is set again for it.
        map.reset();
        map.loadLevel("room" + room);
        map.setViewport(GameCanvas.viewWidth, GameCanvas.viewHeight);
    }

    /** CREATE_MISSION: loads the task file into the first free task slot. */
    public final void createMission(String name) {
        // Takes the first free of the 21 slots; when all are full the task is not loaded and
        // nothing reports it.
        for (int i = 0; i < SpriteRegistry.tasks.length; i++) {
            if (SpriteRegistry.tasks[i] == null) {
                SpriteRegistry.tasks[i] = TaskData.load(name);
                return;
            }
        }
    }

    public final void showTip(String text) {
        tip = text;
        // The tip counts down only in updateWorld, while the message counts down in every update.
        tipCount = 2 * FPS;
    }

    public final void showMessage(String text) {
        message = text;
        messageTimer = 2 * FPS;
    }

    /** The dialog has ended: the key that closed it does not also act in play. */
    public final void dialogFinished() {
        // Two frames, the same lock GameCanvas.setScreen sets.
        inputLock = 2;
    }

    public static boolean isVisible(Sprite sprite) {
        // Hidden unless walkable[0]; otherwise visible when the sprite's image rectangle at x, y
        // overlaps the camera view.
        return sprite.walkable[0] && Utils.rectsOverlap(sprite.x, sprite.y, Sprite.images[sprite.type].getWidth(), Sprite.images[sprite.type].getHeight(),
                TileMap.cameraX, TileMap.cameraY, GameCanvas.viewWidth, GameCanvas.viewHeight);
    }

    // Items, money and the save.

    private static void addItems(int type, int count) {
        // The count held of a type is the length of its array; one entry is appended per unit, and
        // a count of 0 or less adds none.
        for (int i = 0; i < count; i++) {
            SpriteRegistry.inventory[type] = SpriteRegistry.append(SpriteRegistry.inventory[type], ItemScreen.getItem(type));
        }
    }

    private static void removeItems(int type, int count) {
        // Drops entries from the end; a count above the number held empties the array.
        ItemScreen[] kept = new ItemScreen[Math.max(0, SpriteRegistry.inventory[type].length - count)];
        System.arraycopy(SpriteRegistry.inventory[type], 0, kept, 0, kept.length);
        SpriteRegistry.inventory[type] = kept;
    }

    public final void useItem(int type) {
        // Nothing happens with none held; item 0 returns before removeItems, so opening the map
        // uses nothing up.
        if (SpriteRegistry.inventory[type].length == 0) {
            return;
        }
        switch (type) {
            case 0:
                openMap();
                return;
            case 1:
                // Heals 30 percent of max, capped: max 200 and hp 150 give 150 + 60 = 210, cut to
                // 200.
                playerHp = (short) Math.min(playerMaxHp, playerHp + playerMaxHp * 30 / 100);
                break;
            case 2:
                // In frames: 75, 120, 150 and 450.
                invincibleTimer = 5 * FPS;
                break;
            case 3:
                fastTimer = 8 * FPS;
                break;
            case 4:
                intenseTimer = 10 * FPS;
                break;
            case 5:
                turretTimer = 30 * FPS;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Adds column 5 of the weapon row to its column 9.
                playerWeaponStats[AMMO_ROWS[type - 6]][9] += playerWeaponStats[AMMO_ROWS[type - 6]][5];
                break;
            default:
                // Types 12 and up are equipped, neither used up nor saved.
                weapon = type;
                return;
        }
        // Consumables lose one unit and the save is written.
        removeItems(type, 1);
        save();
    }

    /** Buys one of shop entry index (catalog entries 1 to 11). */
    public final void buyItem(int index) {
        // Shop index 0 buys catalog entry 1.
        buy(ItemScreen.getItem(index + 1));
    }

    /** Buys weapon index (catalog entries 13 to 17). */
    public final void buyWeapon(int index) {
        // Index 0 buys catalog entry 13.
        buy(ItemScreen.getItem(index + 13));
    }

    private void buy(ItemScreen item) {
        if (money < item.price) {
            showMessage("金钱不足!");
            return;
        }
        // The item is added before spendMoney because spendMoney saves, so the record already
        // holds the new item.
        addItems(item.typeId, 1);
        spendMoney(item.price);
        showMessage("购买成功!");
    }

    public final void sellItem(int type, int count) {
        // The count is capped at what is held, and each unit pays its catalog price; addMoney does
        // not save, so this method saves itself.
        count = Math.min(count, SpriteRegistry.inventory[type].length);
        removeItems(type, count);
        addMoney(ItemScreen.getItem(type).price * count);
        save();
    }

    public final void addMoney(int amount) {
        money += amount;
    }

    public final void spendMoney(int amount) {
        money -= amount;
        save();
    }

    /** SmsOrder: the full version is bought; go on in the given state. */
    public final void activate(int state) {
        GameCanvas.setState(state);
    }

    public final void revive() {
        playerHp = playerMaxHp;
        // Invincibility lasts playerInvinTime frames from the config.
        invincibleTimer = playerInvinTime;
    }

    /** Record 1: money, the count of each item type and which weapons are upgraded. */
    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: an int, one byte per inventory type (19), then one boolean per weapon row
            // (6); load reads in this order. writeByte keeps only the low 8 bits of a count.
            out.writeInt(money);
            for (int i = 0; i < SpriteRegistry.inventory.length; i++) {
                out.writeByte(SpriteRegistry.inventory[i].length);
            }
            for (int i = 0; i < playerWeaponStats.length; i++) {
                out.writeBoolean(playerWeaponStats[i][11] == 1);
            }
            out.close();
            Utils.saveRecord(1, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads record 1; without one a new game holds the GPS, the basic gun and 1000 money. */
    private void load() {
        // A fresh inventory, so loaded counts are not added to the previous chapter's.
        SpriteRegistry.inventory = new ItemScreen[19][0];
        byte[] data = Utils.loadRecord(1);
        if (data == null) {
            money = 1000;
            addItems(0, 1);
            addItems(12, 1);
            // A new game starts with column 11 cleared, so no weapon counts as upgraded.
            for (int i = 0; i < playerWeaponStats.length; i++) {
                playerWeaponStats[i][11] = 0;
            }
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            money = in.readInt();
            for (int i = 0; i < SpriteRegistry.inventory.length; i++) {
                addItems(i, in.readByte());
            }
            for (int i = 0; i < playerWeaponStats.length; i++) {
                playerWeaponStats[i][11] = (short) (in.readBoolean() ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
