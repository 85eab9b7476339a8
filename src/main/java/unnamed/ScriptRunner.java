/*
 * Runs scripted cutscenes. A chapter's binary script is parsed into a queue of string-array lines,
 * and a per-frame step moves those lines into a pending list and advances them until each one
 * finishes. loadChapter fills scriptLines in file order, and runScriptStep is meant to be called
 * repeatedly. Each call moves at most one line from the head of scriptLines. Usually this happens
 * only when pendingLines is empty, so most commands run one after another, while a few opcodes can
 * start next to lines already pending. A pending line either acts and leaves at once, or stays and
 * polls GameEngine, TileMap or GameCanvas on every call until they report it finished. Opcode 28
 * sets the static darkScreenActive, which updateDarkFade turns into a letterbox height that
 * drawLetterbox paints.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScriptRunner {
    /**
     * Counts calls spent on an opcode 3 camera move. It is a single instance field shared by every
     * opcode 3 line, and it goes back to 0 each time one of them finishes.
     */
    private int loopCounter;
    /**
     * Counts calls spent on an opcode 9 delay. Because it is static, it is shared by every runner
     * and by every opcode 9 line pending at the same time.
     */
    private static int delayCounter;

    /**
     * Parsed lines not yet started, in file order. Each element is a String[] whose entry 0 is the
     * opcode as decimal text, followed by its operands as decimal text or raw UTF strings.
     * runScriptStep only ever looks at element 0.
     */
    public Vector scriptLines = new Vector();
    /**
     * Lines that have started and are being advanced. Most opcodes are admitted here only while
     * this list is empty, which is what makes them wait for everything queued before them.
     */
    public Vector pendingLines = new Vector();

    /**
     * Set true whenever an opcode 8 move is admitted, and set false when any moveRoleTo call
     * reports its move finished.
     */
    public static boolean waitingMove;
    /**
     * Set by opcode 28. True makes updateDarkFade grow the letterbox bars; false makes them
     * shrink.
     */
    private static boolean darkScreenActive;

    /**
     * Current height in pixels of each letterbox bar, kept within 0 to 30 by updateDarkFade.
     */
    private static int darkFade;

    static {
        waitingMove = false;
        darkScreenActive = false;
        darkFade = 0;
        delayCounter = 0;
        // Command names, indexed by script opcode
        String[] scriptCommands = {
                "SCRIPT_NONE ", "CREATE_ROLE ", "DEL_ROLE ", "MOVE_CAMERA ", "SET_CAMERA_POS_TOROLE ", "SET_CAMERA_FOLLOW ",
                "SET_CAMERA_POS ", "SAY ", "MOVE_TO ", "SCRIPT_DELAY ", "SET_SPRITE_ACTION ", "CREATE_MISSION ", "SHOW_PIC ",
                "SHOW_TIP ", "CHANGE_ROOM ", "CHANGE_EMOTION ", "DARK_SCREEN ", "UN_DARK_SCREEN ", "LIGHT_SCREEN ",
                "UN_LIGHT_SCREEN ", "LOCK_ROLE ", "UNLOCK_ROLE ", "SET_ROLE_POS ", "RUN_TO ", "DARK_SCREEN_STR ", "END_DARK_SREEN_STR ",
                "SHOW_BIG_TIP ", "END_SHOWPIC ", "MOVIE_EFFECT ", "SHOCK_CAMERA ", "CORUSCATE ", "SET_SPR_TRANSH ", "SET_SPR_TRANSV ",
                "SET_PLAYER_ATTACK ", "INPUT_DOWN", "GIFT", "SCRIPT_MAX "
        };
    }

    /**
     * Resets the static scriptReady and holdScript flags, so constructing a runner also changes
     * what any other reader of those flags sees.
     */
    public ScriptRunner() {
        scriptReady = true;
        holdScript = false;
    }

    /**
     * Moves darkFade 3 pixels per call toward 30 while darkScreenActive is set, and toward 0
     * otherwise, clamping at both ends. Starting from 0, ten calls reach the full 30. It only
     * changes the height; drawLetterbox paints it.
     */
    public static void updateDarkFade() {
        if (darkScreenActive) {
            darkFade += 3;
            if (darkFade >= 30) {
                darkFade = 30;
            }
        } else if (darkFade > 0) {
            darkFade -= 3;
            if (darkFade < 0) {
                darkFade = 0;
            }
        }
    }

    /**
     * Paints two black bars, each darkFade pixels high, along the top and bottom edges. With
     * darkFade 30 on a 320-pixel-high screen, the bars cover rows 0 to 29 and 290 to 319. At 0
     * both rectangles have zero height.
     */
    public static void drawLetterbox(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, darkFade);
        g.fillRect(0, GameCanvas.screenHeight - darkFade, GameCanvas.screenWidth, darkFade);
    }

    /**
     * Set true by the constructor, and when a nonzero-phase opcode 33 line sees GameCanvas.isDone.
     * Nothing in this class clears it.
     */
    public static boolean scriptReady;
    /**
     * Set true when an opcode 33 line is admitted and false only by the constructor. While it is
     * true, a phase 0 opcode 33 line stays pending.
     */
    public static boolean holdScript;

    /**
     * Builds the resource name from the chapter number, so chapter 3 opens /chapter3.dat. It reads
     * a big-endian short line count, then for each line one signed opcode byte followed by that
     * opcode's operands. Lines are appended without clearing scriptLines, so anything still queued
     * runs before them. Any exception stops parsing and prints its stack trace, and the lines
     * already added stay queued.
     */
    public final void loadChapter(int chapter) {
        // The stream is kept in the static Utils.inputStream field, which every read below goes
        // through.
        Utils.inputStream = Utils.openStream("/chapter" + chapter + ".dat");

        try {
            // The count is a signed short, so a negative value makes the loop run zero times.
            short lineCount = Utils.inputStream.readShort();
            for (int i = 0; i < lineCount; i++) {
                // Lines carry no length field, so each case has to read exactly the operand bytes
                // stored for its opcode. An opcode with no case here reads nothing further and
                // adds no line.
                int cmdId = Utils.inputStream.readByte();

                switch (cmdId) {
                    case 1: {
                        // Five shorts, which runScriptStep later passes in this order to
                        // createRole.
                        short f1 = Utils.inputStream.readShort();
                        short f2 = Utils.inputStream.readShort();
                        short f3 = Utils.inputStream.readShort();
                        short f4 = Utils.inputStream.readShort();
                        short f5 = Utils.inputStream.readShort();
                        // Numbers are stored as decimal text and parsed back in runScriptStep; for
                        // example, a short of -12 becomes "-12".
                        scriptLines.addElement(new String[]{
                                "1",
                                f1 + "",
                                f2 + "",
                                f3 + "",
                                f4 + "",
                                f5 + ""
                        });
                        break;
                    }
                    case 2: {
                        short f1 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "2",
                                f1 + ""
                        });
                        break;
                    }
                    case 3: {
                        short f1 = Utils.inputStream.readShort();
                        short f2 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "3",
                                f1 + "",
                                f2 + ""
                        });
                        break;
                    }
                    case 4: {
                        short f1 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "4",
                                f1 + ""
                        });
                        break;
                    }
                    case 5: {
                        short f1 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "5",
                                f1 + ""
                        });
                        break;
                    }
                    // Opcode 6 is the one-shot camera scroll that lands on its position at once.
                    case 6: {
                        short f1 = Utils.inputStream.readShort();
                        short f2 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "6",
                                f1 + "",
                                f2 + ""
                        });
                        break;
                    }
                    case 7: {
                        // readUTF reads a two-byte length and then modified UTF-8 text. The two
                        // bytes after it are read as signed, so file values above 127 come back
                        // negative.
                        String text = Utils.inputStream.readUTF();
                        byte b1 = Utils.inputStream.readByte();
                        byte b2 = Utils.inputStream.readByte();
                        scriptLines.addElement(new String[]{
                                "7",
                                text,
                                b1 + "",
                                b2 + ""
                        });
                        break;
                    }
                    case 8: {
                        short f1 = Utils.inputStream.readShort();
                        short f2 = Utils.inputStream.readShort();
                        short f3 = Utils.inputStream.readShort();
                        // This trailing byte is tested in runScriptStep. A value of 0 makes the
                        // move wait for pendingLines to empty; any other value lets it start
                        // beside pending lines.
                        byte b = Utils.inputStream.readByte();
                        scriptLines.addElement(new String[]{
                                "8",
                                f1 + "",
                                f2 + "",
                                f3 + "",
                                b + ""
                        });
                        break;
                    }
                    case 9: {
                        short f1 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "9",
                                f1 + ""
                        });
                        break;
                    }
                    case 10: {
                        short f1 = Utils.inputStream.readShort();
                        short f2 = Utils.inputStream.readShort();
                        // The trailing byte plays the same role as the one for opcode 8: 0 waits
                        // for pendingLines to empty, and any other value starts at once.
                        byte b = Utils.inputStream.readByte();
                        scriptLines.addElement(new String[]{
                                "10",
                                f1 + "",
                                f2 + "",
                                b + ""
                        });
                        break;
                    }
                    case 11: {
                        String text = Utils.inputStream.readUTF();
                        scriptLines.addElement(new String[]{
                                "11",
                                text
                        });
                        break;
                    }
                    case 13: {
                        String text = Utils.inputStream.readUTF();
                        scriptLines.addElement(new String[]{
                                "13",
                                text
                        });
                        break;
                    }
                    case 14: {
                        byte b = Utils.inputStream.readByte();
                        scriptLines.addElement(new String[]{
                                "14",
                                b + ""
                        });
                        break;
                    }
                    // Opcodes 16 to 19 carry no operands. Their fade settings are applied in
                    // runScriptStep when the line is admitted.
                    case 16: {
                        scriptLines.addElement(new String[]{
                                "16"
                        });
                        break;
                    }
                    case 17: {
                        scriptLines.addElement(new String[]{
                                "17"
                        });
                        break;
                    }
                    case 18: {
                        scriptLines.addElement(new String[]{
                                "18"
                        });
                        break;
                    }
                    case 19: {
                        scriptLines.addElement(new String[]{
                                "19"
                        });
                        break;
                    }
                    case 24: {
                        String text = Utils.inputStream.readUTF();
                        scriptLines.addElement(new String[]{
                                "24",
                                text
                        });
                        break;
                    }
                    case 28: {
                        byte b = Utils.inputStream.readByte();
                        scriptLines.addElement(new String[]{
                                "28",
                                b + ""
                        });
                        break;
                    }
                    case 29: {
                        // Two signed bytes and a short, passed later to GameCanvas.shake in that
                        // order.
                        byte b1 = Utils.inputStream.readByte();
                        byte b2 = Utils.inputStream.readByte();
                        short f3 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "29",
                                b1 + "",
                                b2 + "",
                                f3 + ""
                        });
                        break;
                    }
                    case 30: {
                        short f1 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "30",
                                f1 + ""
                        });
                        break;
                    }
                    case 31: {
                        byte b1 = Utils.inputStream.readByte();
                        byte b2 = Utils.inputStream.readByte();
                        scriptLines.addElement(new String[]{
                                "31",
                                b1 + "",
                                b2 + ""
                        });
                        break;
                    }
                    case 32: {
                        byte b1 = Utils.inputStream.readByte();
                        byte b2 = Utils.inputStream.readByte();
                        scriptLines.addElement(new String[]{
                                "32",
                                b1 + "",
                                b2 + ""
                        });
                        break;
                    }
                    case 33: {
                        byte b1 = Utils.inputStream.readByte();
                        byte b2 = Utils.inputStream.readByte();
                        scriptLines.addElement(new String[]{
                                "33",
                                b1 + "",
                                b2 + ""
                        });
                        break;
                    }
                    case 34: {
                        // A signed byte and then a short, passed later to setPosition as its first
                        // two arguments.
                        byte b1 = Utils.inputStream.readByte();
                        short f2 = Utils.inputStream.readShort();
                        scriptLines.addElement(new String[]{
                                "34",
                                b1 + "",
                                f2 + ""
                        });
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two passes on every call. The first pass admits at most one line from the head of
     * scriptLines into pendingLines, running the start-up effects of opcodes 13, 16 to 19 and 24
     * at that moment. The second pass walks pendingLines from index 0 and runs each handler it
     * reaches. So a line admitted in this call is also acted on in this same call.
     */
    public final void runScriptStep() {
        if (!scriptLines.isEmpty()) {
            String[] cmd = (String[]) scriptLines.elementAt(0);
            switch (Integer.parseInt(cmd[0])) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                case 14:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 34:
                    // Blocking admission: the head line stays in scriptLines until every pending
                    // line has been removed. For example, an opcode 7 line queued behind an opcode
                    // 9 delay is not shown until the delay leaves pendingLines.
                    if (pendingLines.isEmpty()) {
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 8:
                    short s = Short.parseShort(cmd[4]);
                    // A flag of 0 blocks like the group above. A nonzero flag admits the move at
                    // once beside whatever is pending, so several moves can be in progress
                    // together. Both paths set waitingMove.
                    if (s == 0) {
                        if (pendingLines.isEmpty()) {
                            waitingMove = true;
                            pendingLines.addElement(scriptLines.elementAt(0));
                            scriptLines.removeElementAt(0);
                        }
                    } else {
                        waitingMove = true;
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 10:
                    short t = Short.parseShort(cmd[3]);
                    // Same admission rule as opcode 8, but without touching waitingMove.
                    if (t == 0) {
                        if (pendingLines.isEmpty()) {
                            pendingLines.addElement(scriptLines.elementAt(0));
                            scriptLines.removeElementAt(0);
                        }
                    } else {
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 13:
                    // The tip is shown at admission time. The pending handler then only waits for
                    // tipCount to fall to 0 or below.
                    if (pendingLines.isEmpty()) {
                        GameEngine.getInstance().showTip(cmd[1]);
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 16:
                    if (pendingLines.isEmpty()) {
                        // Sets fading along with the start and target colours. The pending handler
                        // waits until fadeColorCurrent equals fadeColorTarget; this class never
                        // changes fadeColorCurrent itself.
                        TileMap.fading = true;
                        TileMap.fadeDirection = 1;
                        TileMap.fadeColorCurrent = 0;
                        TileMap.fadeColorTarget = -16777216;
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 17:
                    // Unlike 16 and 18, this does not set fading. Its pending handler clears
                    // fading once the colours meet.
                    if (pendingLines.isEmpty()) {
                        TileMap.fadeDirection = 2;
                        TileMap.fadeColorCurrent = -16777216;
                        TileMap.fadeColorTarget = 0;
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 18:
                    if (pendingLines.isEmpty()) {
                        TileMap.fadeDirection = 3;
                        TileMap.fading = true;
                        TileMap.fadeColorCurrent = 16777215;
                        TileMap.fadeColorTarget = -1;
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 19:
                    if (pendingLines.isEmpty()) {
                        TileMap.fadeDirection = 4;
                        TileMap.fadeColorCurrent = -1;
                        TileMap.fadeColorTarget = 16777215;
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 24:
                    if (pendingLines.isEmpty()) {
                        // Replaces any existing message box, passing screenWidth - 40 and half of
                        // screenHeight; on a 240 by 320 screen that is 200 and 160. It then loads
                        // the text and turns the message on.
                        TileMap.messageBox = new ScrollText(2, GameCanvas.screenWidth - 40, GameCanvas.screenHeight >> 1, -1, -65536, 0, 0);
                        TileMap.messageBox.fontId = 8;
                        TileMap.messageBox.setText(cmd[1]);
                        TileMap.showMessage = true;
                        pendingLines.addElement(scriptLines.elementAt(0));
                        scriptLines.removeElementAt(0);
                    }
                    break;
                case 33:
                    // Admitted without checking pendingLines, and it raises holdScript, which
                    // keeps a phase 0 line of this opcode pending afterwards.
                    pendingLines.addElement(scriptLines.elementAt(0));
                    holdScript = true;
                    scriptLines.removeElementAt(0);
                    break;
            }
        }

        // A handler removes its line when that line has finished; otherwise the line stays to be
        // polled on the next call. The index is advanced after every handler, including one that
        // removed its line.
        if (!pendingLines.isEmpty()) {
            int i = 0;
            while (i < pendingLines.size()) {
                String[] cmd = (String[]) pendingLines.elementAt(i);
                switch (Integer.parseInt(cmd[0])) {
                    case 1:
                        short roleType = Short.parseShort(cmd[1]);
                        short roleId = Short.parseShort(cmd[2]);
                        short x = Short.parseShort(cmd[3]);
                        short y = Short.parseShort(cmd[4]);
                        short dir = Short.parseShort(cmd[5]);
                        // Creation happens once and the line leaves at once, with no completion
                        // check.
                        GameEngine.getInstance().createRole(roleType, roleId, x, y, dir);
                        pendingLines.removeElementAt(i);
                        break;
                    case 2:
                        int id = Integer.parseInt(cmd[1]);
                        // removeRole is called again on every step until it returns true.
                        if (GameEngine.removeRole(id)) {
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 3:
                        // Any camera target is cleared before scrolling, as opcodes 4 and 6 also
                        // do.
                        if (GameEngine.getInstance().target != null) {
                            GameEngine.getInstance().target = null;
                        }
                        int cx = Integer.parseInt(cmd[1]);
                        int cy = Integer.parseInt(cmd[2]);
                        // Calls 1 to 10 each call scrollTo with cx, cy, 25 and 25. On the 11th
                        // call loopCounter becomes 11, so it is reset and the line is removed
                        // without scrolling again.
                        loopCounter++;
                        if (loopCounter > 10) {
                            loopCounter = 0;
                            pendingLines.removeElementAt(i);
                            break;
                        }
                        TileMap.getInstance().scrollTo(cx, cy, 25, 25);
                        break;
                    case 4:
                        if (GameEngine.getInstance().target != null) {
                            GameEngine.getInstance().target = null;
                        }
                        int followId = Integer.parseInt(cmd[1]);
                        // followRole is retried on every step until it returns true.
                        if (GameEngine.followRole(followId)) {
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 5:
                        int roleId2 = Integer.parseInt(cmd[1]);
                        // lockRole is retried on every step until it returns true.
                        if (GameEngine.getInstance().lockRole(roleId2)) {
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 6:
                        if (GameEngine.getInstance().target != null) {
                            GameEngine.getInstance().target = null;
                        }
                        int cx2 = Integer.parseInt(cmd[1]);
                        int cy2 = Integer.parseInt(cmd[2]);
                        TileMap.getInstance().scrollTo(cx2, cy2, 100, 100);
                        pendingLines.removeElementAt(i);
                        break;
                    case 7:
                        // Wraps the text and both byte operands as a single dialog row. The line
                        // leaves at once, so the script does not wait here for the dialog to end.
                        String[][] dialog = new String[1][3];
                        dialog[0][0] = cmd[1];
                        dialog[0][1] = cmd[2];
                        dialog[0][2] = cmd[3];
                        DialogManager.getInstance().start(dialog);
                        pendingLines.removeElementAt(i);
                        break;
                    case 8:
                        int targetId = Integer.parseInt(cmd[1]);
                        int toX = Integer.parseInt(cmd[2]);
                        int toY = Integer.parseInt(cmd[3]);
                        // moveRoleTo is polled on every step. Its first true result clears
                        // waitingMove, even if other opcode 8 lines are still pending.
                        if (GameEngine.moveRoleTo(targetId, toX, toY)) {
                            waitingMove = false;
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 9:
                        // With a delay of 5, five calls bring the counter to 5, and the sixth
                        // makes it 6, which is above 5, so it resets and removes the line. A delay
                        // of 0 or less finishes on the first call.
                        int delay = Integer.parseInt(cmd[1]);
                        delayCounter++;
                        if (delayCounter > delay) {
                            delayCounter = 0;
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 10:
                        int spriteId = Integer.parseInt(cmd[1]);
                        int actionId = Integer.parseInt(cmd[2]);
                        // setSpriteAction is retried on every step until it returns true.
                        if (GameEngine.getInstance().setSpriteAction(spriteId, actionId)) {
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 11:
                        GameEngine.getInstance().createMission(cmd[1]);
                        pendingLines.removeElementAt(i);
                        break;
                    case 13:
                        // Waits for tipCount to fall to 0 or below.
                        if (GameEngine.getInstance().tipCount <= 0) {
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 14:
                        int roomId = Integer.parseInt(cmd[1]);
                        // The room change is issued once, and the line leaves at once.
                        GameEngine.getInstance().changeRoom(roomId);
                        pendingLines.removeElementAt(i);
                        break;
                    case 16:
                        // Waits on the colours set when opcode 16 was admitted. fading is left on
                        // afterwards.
                        if (TileMap.fadeColorCurrent == TileMap.fadeColorTarget) {
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 17:
                        if (TileMap.fadeColorCurrent == TileMap.fadeColorTarget) {
                            TileMap.fading = false;
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 18:
                        if (TileMap.fadeColorCurrent == TileMap.fadeColorTarget) {
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 19:
                        if (TileMap.fadeColorCurrent == TileMap.fadeColorTarget) {
                            TileMap.fading = false;
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 24:
                        // updateScroll is called once per step. A true result hides the message
                        // and ends the line.
                        if (TileMap.messageBox.updateScroll()) {
                            TileMap.showMessage = false;
                            pendingLines.removeElementAt(i);
                        }
                        break;
                    case 28:
                        // Any nonzero operand turns the letterbox on and 0 turns it off. The
                        // change only becomes visible as updateDarkFade moves darkFade.
                        int darkMode = Integer.parseInt(cmd[1]);
                        darkScreenActive = (darkMode != 0);
                        pendingLines.removeElementAt(i);
                        break;
                    case 29:
                        int dirX = Integer.parseInt(cmd[1]);
                        int dirY = Integer.parseInt(cmd[2]);
                        int duration = Integer.parseInt(cmd[3]);
                        // The shake is started once, and the line leaves without waiting for it to
                        // end.
                        GameCanvas.shake(dirX, dirY, duration);
                        pendingLines.removeElementAt(i);
                        break;
                    case 30:
                        int ticks = Integer.parseInt(cmd[1]);
                        // startFade is called once with the tick count, and the line leaves at
                        // once.
                        TileMap.getInstance().startFade(ticks);
                        pendingLines.removeElementAt(i);
                        break;
                    case 31:
                        int sx = Integer.parseInt(cmd[1]);
                        int sy = Integer.parseInt(cmd[2]);
                        // setRolePos receives only the two coordinates, with no role id.
                        GameEngine.setRolePos(sx, sy);
                        pendingLines.removeElementAt(i);
                        break;
                    case 32:
                        int rx = Integer.parseInt(cmd[1]);
                        int ry = Integer.parseInt(cmd[2]);
                        // runRoleTo receives only the two coordinates and is not polled for
                        // completion.
                        GameEngine.runRoleTo(rx, ry);
                        pendingLines.removeElementAt(i);
                        break;
                    case 33:
                        int step = Integer.parseInt(cmd[1]);
                        int phase = Integer.parseInt(cmd[2]);
                        // Phase 0 calls startDark on every step while holdScript is true, and
                        // leaves once holdScript is false. Any other phase waits for
                        // GameCanvas.isDone(step) and then sets scriptReady.
                        if (phase == 0) {
                            GameCanvas.startDark(step);
                            if (!holdScript) {
                                pendingLines.removeElementAt(i);
                            }
                        } else {
                            if (GameCanvas.isDone(step)) {
                                scriptReady = true;
                                pendingLines.removeElementAt(i);
                            }
                        }
                        break;
                    case 34:
                        int px = Integer.parseInt(cmd[1]);
                        int py = Integer.parseInt(cmd[2]);
                        // Applied once with the stored byte and short and true as the third
                        // argument, and the line leaves at once.
                        GameEngine.getInstance().setPosition(px, py, true);
                        pendingLines.removeElementAt(i);
                        break;
                }
                i++;
            }
        }
    }
}
