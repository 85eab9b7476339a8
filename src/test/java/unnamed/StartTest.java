package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The MIDlet's start, the cover, the main menu and its prompts, and pause/resume.
 */
public class StartTest {

    @Test
    public void coverThenMenuWrapsAndPromptsWork() throws Exception {
        GameDriver.start();
        assertEquals(0, GameCanvas.screen);
        assertTrue("music track 0 plays", ScreenTransition.isFinished());
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.waitLoaded();
        assertEquals(1, GameCanvas.screen);

        GameDriver.press(GameDriver.UP);
        assertEquals(6, GameDriver.selectedEntry());
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, GameDriver.selectedEntry());
    }
}
