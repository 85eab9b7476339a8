/*
 * Buys and sells in the item shop, then buys and upgrades a weapon in the weapon shop. It then
 * leaves and replays the game to show that money, items and the upgrade survive. Each purchase is
 * a FIRE press followed by a wait for the shop's message. A refusal shows as money and inventory
 * staying the same.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Both shops and the save: buy, refuse, sell a quantity, buy a weapon, upgrade it, restart.
 */
public class ShopTest {

    /**
     * Fills an inventory slot with count items from getItem, so a test can set a slot's size
     * directly, such as 99 for a full stack.
     */
    private static ItemScreen[] stack(int type, int count) {
        ItemScreen[] items = new ItemScreen[count];
        for (int i = 0; i < count; i++) {
            items[i] = ItemScreen.getItem(type);
        }
        return items;
    }

    private static void fireThenWait() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitMessage();
    }

    @Test
    public void whatIsBoughtSoldAndUpgradedIsThereAfterARestart() throws Exception {
        GameEngine game = GameDriver.play(99);
        assertEquals("a new game's money", 1000, game.money);
        GameDriver.openMenuEntry(3);
        assertEquals(21, GameCanvas.screen);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(22, GameCanvas.screen);
        // The first item costs 100: money drops from 1000 to 900 and slot 1 holds one.
        fireThenWait();
        assertEquals(900, game.money);
        assertEquals(1, SpriteRegistry.inventory[1].length);
        game.money = 50;
        fireThenWait();
        assertEquals("not enough money", 1, SpriteRegistry.inventory[1].length);
        game.money = 1000;
        // With 99 already held, a buy is refused even when there is money to pay.
        SpriteRegistry.inventory[1] = stack(1, 99);
        fireThenWait();
        assertEquals("a full stack", 99, SpriteRegistry.inventory[1].length);
        assertEquals(1000, game.money);

        // Selling goes through the sell list, screen 23, then the quantity screen 31. There, two
        // RIGHT presses make FIRE sell 2 of the 3 at 100 each, so money goes from 1000 to 1200.
        SpriteRegistry.inventory[1] = stack(1, 3);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(23, GameCanvas.screen);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(31, GameCanvas.screen);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(23, GameCanvas.screen);
        assertEquals(1200, game.money);
        assertEquals(1, SpriteRegistry.inventory[1].length);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.RIGHT_SOFT);

        GameDriver.openMenuEntry(4);
        assertEquals(17, GameCanvas.screen);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(18, GameCanvas.screen);
        // The weapon costs 700, from 1200 to 500, and goes in slot 13. A second buy is refused as
        // already owned.
        fireThenWait();
        assertEquals(500, game.money);
        assertEquals(1, SpriteRegistry.inventory[13].length);
        game.money = 1200;
        fireThenWait();
        assertEquals("already owned", 1, SpriteRegistry.inventory[13].length);
        assertEquals(1200, game.money);

        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(19, GameCanvas.screen);
        game.money = 1000;
        // The upgrade costs 700, from 1000 to 300, and sets playerWeaponStats[1][11] to 1. A
        // second upgrade is refused.
        fireThenWait();
        assertEquals(1, GameEngine.playerWeaponStats[1][11]);
        assertEquals(300, game.money);
        fireThenWait();
        assertEquals("already upgraded", 300, game.money);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.RIGHT_SOFT);

        // Entry 6 opens the state 3 prompt. The two soft keys end back at state 1 before the game
        // is played again.
        GameDriver.openMenuEntry(6);
        GameDriver.waitState(3, false);
        GameDriver.waitLoaded();
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(1, true);
        // Zeroing the stat first means the 1 asserted after play(99) must come from the reload,
        // not from memory.
        GameEngine.playerWeaponStats[1][11] = 0;
        GameDriver.play(99);
        assertEquals(300, game.money);
        assertEquals(1, SpriteRegistry.inventory[1].length);
        assertEquals(1, SpriteRegistry.inventory[13].length);
        assertEquals(1, SpriteRegistry.inventory[0].length);
        assertEquals(1, GameEngine.playerWeaponStats[1][11]);
    }
}
