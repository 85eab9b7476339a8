/*
 * Plays chapter scripts through the live game and steps a ScriptRunner by hand. Tests run in name
 * order, so the letter prefixes set the sequence. Tests a and b drive the main menu and watch
 * sprites, dialogs and the map. Tests c to g build a runner whose scriptLines are filled directly,
 * then tick it one runScriptStep at a time. Lines not yet started stay in scriptLines and commands
 * under way sit in pendingLines, and most assertions count those two lists.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chapter scripts: a scene from the main menu, chapter 0 from a game start to its end, and the
 * rules of the script queue, fades and dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {

    @Test
    public void aSceneFromTheMainMenuPlaysAndReturnsToIt() throws Exception {
        // Entry 0 plays a scene with exactly one role. Once state 1 is back, the role list is
        // empty again.
        GameDriver.chooseMenuEntry(0);
        GameDriver.waitState(6, true);
        assertEquals(1, SpriteRegistry.sprites[1].length);
        GameDriver.waitState(1, false);
        assertEquals(0, SpriteRegistry.sprites[1].length);
    }

    @Test
    public void bChapterZeroRunsFromAGameStartToItsEnd() throws Exception {
        GameDriver.chooseMenuEntry(6);
        GameDriver.waitState(1, true);
        Sprite player = SpriteRegistry.sprites[0][0];
        int roles = 0;
        int dialogs = 0;
        boolean tip = false;
        // The 90 second deadline fails the test instead of hanging. The chapter counts as over
        // when the map is 20 columns wide and the player stands at (128, 96).
        long end = System.currentTimeMillis() + 90000;
        while (!(TileMap.getInstance().cols == 20 && player.x == 128 && player.y == 96)) {
            assertTrue("chapter 0 ends", System.currentTimeMillis() < end);
            roles = Math.max(roles, SpriteRegistry.sprites[1].length);
            tip |= GameEngine.getInstance().tipCount > 0;
            // Each frame that shows a dialog costs one FIRE press, so the count of 3 is the number
            // of presses chapter 0's dialogs need.
            if (DialogManager.showing) {
                dialogs++;
                GameDriver.press(GameDriver.FIRE);
            } else {
                GameDriver.waitFrames(1);
            }
        }
        assertEquals(2, roles);
        assertEquals(3, dialogs);
        assertTrue(tip);
        assertEquals(0, SpriteRegistry.sprites[1].length);
        assertNotNull(SpriteRegistry.tasks[0]);
        assertNotNull(SpriteRegistry.tasks[1]);
        assertEquals(1, GameCanvas.screen);
    }

    /**
     * Starts a game, adds one role as sprites[1][0] at x 100, and queues the given commands
     * without running them, so each runScriptStep call is one script tick.
     */
    private static ScriptRunner runner(String[][] commands) throws Exception {
        GameEngine game = GameDriver.play(99);
        // The more-games prompt takes over the frames, so only the test ticks the script.
        GameCanvas.showSplash(2);
        // Two frames let the prompt take over before any step is run by hand.
        GameDriver.waitFrames(2);
        game.createRole(1, 7, 100, 100, 0);
        ScriptRunner runner = new ScriptRunner();
        for (int i = 0; i < commands.length; i++) {
            runner.scriptLines.addElement(commands[i]);
        }
        return runner;
    }

    @Test
    public void cMovesAndActionsWithALastFieldOfZeroWaitForAnEmptyQueue() throws Exception {
        // The commands are: delay 3; move role 7 to x 140 and action with dir 2, both with last
        // field 1; then a move back to x 100 and action with dir 3, both with last field 0.
        ScriptRunner runner = runner(new String[][]{{"9", "3"}, {"8", "7", "140", "100", "1"}, {"10", "7", "2", "1"},
                {"8", "7", "100", "100", "0"}, {"10", "7", "3", "0"}});
        Sprite role = SpriteRegistry.sprites[1][0];
        runner.runScriptStep();
        runner.runScriptStep();
        // Step 1 starts the delay, step 2 starts the first move beside it, and step 3 takes the
        // first action at once, which leaves two pending lines.
        runner.runScriptStep();
        assertEquals("the first move runs beside the delay", 2, runner.pendingLines.size());
        assertEquals("the first action was taken at once", 2, role.dir);
        // While lines are pending, the fourth step does not start the move with last field 0, so
        // it and the last action stay queued.
        runner.runScriptStep();
        assertEquals("the last move and action wait", 2, runner.scriptLines.size());
        // Up to 80 steps let the delay and both moves finish. The loop stops once both lists are
        // empty.
        for (int i = 0; i < 80 && !(runner.scriptLines.isEmpty() && runner.pendingLines.isEmpty()); i++) {
            runner.runScriptStep();
        }
        assertEquals(100, role.x);
        assertEquals(3, role.dir);
    }

    @Test
    public void dDelayOfFiveEndsOnTheSixthStep() throws Exception {
        // The first step starts the delay. It is still pending after steps 1 to 5 and gone after
        // step 6.
        ScriptRunner runner = runner(new String[][]{{"9", "5"}});
        for (int i = 0; i < 5; i++) {
            runner.runScriptStep();
            assertEquals(1, runner.pendingLines.size());
        }
        runner.runScriptStep();
        assertEquals(0, runner.pendingLines.size());
    }

    @Test
    public void eFadesEndWhenTheColoursMeet() throws Exception {
        // Command 16 sets TileMap.fading, and only render moves the fade on, so steps alone never
        // finish it.
        ScriptRunner runner = runner(new String[][]{{"16"}, {"17"}});
        Graphics g = Image.createImage(240, 320).getGraphics();
        runner.runScriptStep();
        assertTrue(TileMap.fading);
        // Steps 2 to 16 each see the fade still running. The fifteenth render comes after step 16
        // and makes the colours meet, so step 17 ends command 16.
        for (int i = 0; i < 15; i++) {
            runner.runScriptStep();
            assertEquals(1, runner.pendingLines.size());
            TileMap.getInstance().render(g);
        }
        runner.runScriptStep();
        assertEquals("16 ended", 0, runner.pendingLines.size());
        runner.runScriptStep();
        assertEquals("17 began", 1, runner.pendingLines.size());
        for (int i = 0; i < 15; i++) {
            TileMap.getInstance().render(g);
        }
        // After 17 starts, 15 renders with no steps between are enough for one step to end it and
        // clear fading.
        runner.runScriptStep();
        assertEquals(0, runner.pendingLines.size());
        assertFalse(TileMap.fading);
    }

    @Test
    public void fDialogStepsThroughItsRowsThenHandsBack() throws Exception {
        // The runner is built empty only to get a game with the prompt up; the dialog is driven
        // directly.
        runner(new String[0][]);
        DialogManager dialog = DialogManager.getInstance();
        // Each row's third field sets photoSide: 1 for the first row and 2 for the second.
        dialog.start(new String[][]{{"one", "1", "1"}, {"two", "0", "2"}});
        Field side = DialogManager.class.getDeclaredField("photoSide");
        side.setAccessible(true);
        assertTrue(DialogManager.showing);
        assertEquals(1, side.getInt(dialog));
        pressDuring(dialog);
        assertTrue(DialogManager.showing);
        assertEquals(2, side.getInt(dialog));
        // Clearing inputLock first shows that the 2 asserted below is set when the dialog ends.
        GameEngine.inputLock = 0;
        pressDuring(dialog);
        assertFalse(DialogManager.showing);
        assertEquals("dialogFinished", 2, GameEngine.inputLock);
    }

    /** Updates the dialog in the frame that sees fire go down. */
    private static void pressDuring(DialogManager dialog) throws Exception {
        GameCanvas canvas = GameDriver.start();
        canvas.keyPressed(GameDriver.FIRE);
        // Waits until the canvas reports the key held, so the update below runs in a frame that
        // sees it. The release and two frames leave the key up for the next press.
        GameDriver.waitFor("fire", new GameDriver.Check() {
            public boolean done() {
                return GameCanvas.isKeyPressed(262176);
            }
        });
        dialog.update();
        canvas.keyReleased(GameDriver.FIRE);
        GameDriver.waitFrames(2);
    }

    @Test
    public void gSetCameraPosLoadsAsItsOwnOpcode() throws Exception {
        ScriptRunner runner = runner(new String[0][]);
        // Chapter 0's seventh line must load as opcode 6 with its two arguments, 120 and 100, as a
        // line of its own.
        runner.loadChapter(0);
        assertArrayEquals(new String[]{"6", "120", "100"}, (String[]) runner.scriptLines.elementAt(6));
    }
}
