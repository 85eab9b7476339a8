/*
 * Walks the MIDlet's opening: the cover, menu navigation, the more-games, exit and portal prompts,
 * and pause and resume. Tests run in name order, and each one begins with GameDriver.start or
 * play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.GameMIDlet;

/**
 * The MIDlet's start: the cover, the main menu and its prompts, and pause and resume.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void aCoverOpensMenuWhichWrapsAndMoreGamesGoesBack() throws Exception {
        GameDriver.start();
        assertEquals(0, GameCanvas.screen);
        assertTrue("music track 0 plays", ScreenTransition.isFinished());
        // Key code 35 leaves the cover for the menu, screen 1, once loading ends.
        GameDriver.press(35);
        GameDriver.waitLoaded();
        assertEquals(1, GameCanvas.screen);
        // Digit 2 is up and digit 8 is down, like the arrows.
        GameDriver.press(50);
        // Up from entry 0 wraps to the last entry, 6, and down wraps back to 0.
        assertEquals(6, GameDriver.selectedEntry());
        GameDriver.press(56);
        assertEquals(0, GameDriver.selectedEntry());
        GameDriver.chooseMenuEntry(3);
        GameDriver.waitState(2, false);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(1, false);
    }

    @Test
    public void bPauseStopsTheMusicAndAKeyAfterResumingRestartsIt() throws Exception {
        GameDriver.start();
        GameMIDlet midlet = (GameMIDlet) Utils.midlet;
        // Pausing stops the music. Resuming raises the any-key prompt instead of restarting the
        // music at once.
        midlet.pauseApp();
        assertFalse(ScreenTransition.isFinished());
        midlet.startApp();
        assertTrue(GameCanvas.anyKeyPrompt);
        int screen = GameCanvas.screen;
        GameDriver.press(GameDriver.FIRE);
        assertFalse(GameCanvas.anyKeyPrompt);
        assertEquals("the key only closes the prompt", screen, GameCanvas.screen);
        assertTrue(ScreenTransition.isFinished());
    }

    @Test
    public void cExitPromptGoesBackToTheMenuAndThePortalPromptStartsAGame() throws Exception {
        GameDriver.play(99);
        // In a game, left soft, UP and FIRE lead to the state 3 prompt, and its right soft goes
        // back to the menu.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(3, false);
        GameDriver.waitLoaded();
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(1, false);
        // Screen 3 is set directly. Its left soft leads to state 4, whose right soft starts a
        // game.
        GameCanvas.setScreen(3);
        GameDriver.waitLoaded();
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(4, false);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(1, true);
    }
}
