/*
 * Picks menu entry 3, waits for the more-games prompt at state 2, presses the left soft key, then
 * polls until MIDlet's destroyed flag turns true.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * The more-games prompt's left soft key opens the page and ends the MIDlet.
 */
public class MoreGamesTest {

    @Test
    public void leftSoftKeyEndsTheMidlet() throws Exception {
        GameDriver.chooseMenuEntry(3);
        GameDriver.waitState(2, false);
        // The flag is read by reflection on Utils.midlet. An access failure counts as not yet
        // ended, so the wait keeps polling.
        final Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        GameDriver.start().keyPressed(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the MIDlet to end", new GameDriver.Check() {
            public boolean done() {
                try {
                    return destroyed.getBoolean(Utils.midlet);
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        });
    }
}
