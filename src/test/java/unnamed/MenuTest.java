/*
 * Drives the in-game menu with key presses and checks the GameCanvas.screen numbers they lead to:
 * each entry's screen and the screen the right soft key goes back to, then the backpack using,
 * keeping or refusing items, a quick slot filled from it, and the task list refusing a task that
 * has not started. Inventory slots and tasks are set up directly in SpriteRegistry or through the
 * engine before the keys are played.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The in-game menu and the screens it opens: backpack, item popup, quick slots, tasks and map.
 */
public class MenuTest {

    @Test
    public void everyEntryOpensItsScreenAndTheRightSoftKeyGoesBack() throws Exception {
        GameDriver.play(99);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(14, true);
        // Closes the menu again, since openMenuEntry waits for play before opening it.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        int[] opens = {16, 13, 24, 21, 17, 2};
        // Entries 3 and 4 go back to play; the others go back to the menu 14, which then needs a
        // second right soft key to reach play again.
        int[] backTo = {14, 14, 14, 1, 1, 14};
        for (int i = 0; i < opens.length; i++) {
            GameDriver.openMenuEntry(i);
            assertEquals(opens[i], GameCanvas.screen);
            GameDriver.press(GameDriver.RIGHT_SOFT);
            assertEquals(backTo[i], GameCanvas.screen);
            if (GameCanvas.screen == 14) {
                GameDriver.press(GameDriver.RIGHT_SOFT);
            }
        }
        GameDriver.openMenuEntry(6);
        // The seventh entry leaves play for state 3 outside the game.
        GameDriver.waitState(3, false);
    }

    @Test
    public void medicalKitHealsAndIsUsedUpWhileTheGpsStays() throws Exception {
        GameDriver.play(99);
        // Three medical kits in item slot 1, the slot's array length being the count.
        SpriteRegistry.inventory[1] = new ItemScreen[]{ItemScreen.getItem(1), ItemScreen.getItem(1), ItemScreen.getItem(1)};
        GameEngine.playerHp = 50;
        GameDriver.openMenuEntry(0);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(25, GameCanvas.screen);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameCanvas.screen);
        // 50 becomes 80, so one kit heals 30 and is used up, leaving two.
        assertEquals(80, GameEngine.playerHp);
        assertEquals(2, SpriteRegistry.inventory[1].length);

        GameDriver.openMenuEntry(0);
        // UP from the kits selects the GPS in slot 0, which opens the map and stays in the
        // backpack.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("the GPS opens the map", 24, GameCanvas.screen);
        assertEquals(1, SpriteRegistry.inventory[0].length);
        GameDriver.press(GameDriver.RIGHT_SOFT);

        GameDriver.openMenuEntry(0);
        GameDriver.press(GameDriver.DOWN);
        // The second popup entry opens the quick slot screen 26; confirming it puts the kits in
        // quick slot 1.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(26, GameCanvas.screen);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameEngine.getInstance().quickSlot1);
        GameDriver.waitState(1, true);
        GameEngine.playerHp = 10;
        // 49 is the key code of the '1' key; the kit heals 10 to 40 and the count drops to one.
        GameDriver.press(49);
        assertEquals("key 1 uses quick slot 1", 40, GameEngine.playerHp);
        assertEquals(1, SpriteRegistry.inventory[1].length);

        SpriteRegistry.inventory[6] = new ItemScreen[]{ItemScreen.getItem(6)};
        GameDriver.openMenuEntry(0);
        int backpack = GameCanvas.screen;
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // The ammunition in slot 6 is two places down; confirming it leaves the backpack screen
        // unchanged.
        assertEquals("ammunition is not used from the backpack", backpack, GameCanvas.screen);
    }

    @Test
    public void aTaskNotStartedRefusesItsDetailAndAStartedOneShowsItsTexts() throws Exception {
        GameEngine game = GameDriver.play(99);
        // task1 is made before task0; the first row is expected to refuse its detail with a
        // message, the second to open it on screen 15.
        game.createMission("task1.dat");
        game.createMission("task0.dat");
        GameDriver.openMenuEntry(1);
        assertEquals(13, GameCanvas.screen);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(13, GameCanvas.screen);
        assertTrue("the refusal is shown", game.messageTimer > 0);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(15, GameCanvas.screen);
        // The detail's text is wrapped into lines, so they are joined before the strings are
        // searched.
        String[] lines = (String[]) GameDriver.get(TaskData.messageBox, "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        assertTrue(text.toString(), text.toString().startsWith("找到博士"));
        assertTrue(text.toString(), text.toString().indexOf("研究所在地图的东边") > 0);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(13, GameCanvas.screen);
    }
}
