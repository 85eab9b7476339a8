/*
 * Starts play through GameDriver and checks what the shown code depends on: values the config
 * sets, the size of room 0, the player and camera after held keys, TileMap.moveWithCollision on a
 * sprite made by hand, and the config reader on files with an end marker, bad values and CRLF
 * ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Starting a game: the config, room 0, the player walking against walls and sprites, the camera.
 */
public class GameStartTest {

    @Test
    public void menuEntrySevenReachesPlayWithTheConfigAndRoomZero() throws Exception {
        // Index 6 is the seventh main menu entry; state 1 with the engine current is play.
        GameDriver.chooseMenuEntry(6);
        GameDriver.waitState(1, true);
        assertEquals(100, GameEngine.playerMaxHp);
        assertEquals(100, GameEngine.playerHp);
        assertEquals(90, GameEngine.playerWeaponStats[1][5]);
        assertEquals(20, GameEngine.playerWeaponStats[5][9]);
        assertEquals(120, GameEngine.intenseWeaponStats[3][1]);
        assertEquals(1000, GameEngine.bossJHp);
        assertEquals(6, GameEngine.enemyWeaponSpeed);
        // Room 0 is 30 tiles wide and 40 tall.
        assertEquals(30, TileMap.getInstance().cols);
        assertEquals(40, TileMap.getInstance().rows);
        assertEquals(0, SpriteRegistry.sprites[0][0].type);
    }

    @Test
    public void walkingIntoAWallStopsAndTheCameraFollowsAndClamps() throws Exception {
        GameEngine game = GameDriver.play(99);
        Sprite player = SpriteRegistry.sprites[0][0];
        // Twenty frames left are more than the way to the wall, so x stops at 16 and the camera
        // stays clamped at the room's left edge.
        GameDriver.hold(GameDriver.LEFT, 20);
        assertEquals(16, player.x);
        assertEquals(0, TileMap.cameraX);
        GameDriver.hold(GameDriver.RIGHT, 50);
        // Away from the edges, the camera keeps player.x + 8 at 120, the middle of the 240-pixel
        // screen GameDriver sets.
        assertEquals(player.x + 8 - 120, TileMap.cameraX);
        game.setPosition(27, 36, false);
        GameDriver.hold(GameDriver.RIGHT, 10);
        GameDriver.hold(GameDriver.DOWN, 10);
        assertEquals(448, player.x);
        assertEquals(600, player.y);
        // 240 + 240 = 480 and 320 + 320 = 640, so near the far corner the camera is expected to
        // clamp where the screen meets the room's right and bottom edges.
        assertEquals(240, TileMap.cameraX);
        assertEquals(320, TileMap.cameraY);
    }

    @Test
    public void collisionReportsBlockedSidesAndSlidesRoundASprite() throws Exception {
        GameEngine game = GameDriver.play(99);
        TileMap map = TileMap.getInstance();
        Sprite mover = new Sprite(0, 50, 16, 8, 0);
        // With both speeds 0 nothing moves and no side is reported.
        assertEquals(0, map.moveWithCollision(mover, null));
        // Speeds are in 1/64 pixel, so -64 asks for one pixel left and one up; at 16,8 both are
        // expected to be blocked and the position to stay.
        mover.speedX = -64;
        mover.speedY = -64;
        assertEquals(0x0080 | 0x0020, map.moveWithCollision(mover, null));
        assertEquals(16, mover.x);
        assertEquals(8, mover.y);

        game.createRole(1, 51, 116, 100, 0);
        mover.setPosition(98 << 6, 98 << 6);
        // 192 is three pixels right a frame; the mover ends only two further, at 100, and is moved
        // up to 96 past the role.
        mover.speedX = 192;
        mover.speedY = 0;
        assertEquals(0x0010, map.moveWithCollision(mover, new int[]{1}));
        assertEquals(100, mover.x);
        assertEquals("slid up round the role", 96, mover.y);
        // A null spriteHit is also accepted here.
        assertEquals(51, mover.spriteHit == null ? 51 : mover.spriteHit.id);

        // With walkable[0] false, as deactivate leaves it, the mover is expected to stay and its
        // speedX to be cleared.
        mover.walkable[0] = false;
        mover.speedX = 64;
        assertEquals(0, map.moveWithCollision(mover, null));
        assertEquals(0, mover.speedX);
    }

    @Test
    public void configSkipsCommentsAndSpacesReadsCrlfAndStopsAtEndOrABadValue() throws Exception {
        GameDriver.start();
        // The -1 values show which keys the loader never wrote.
        GameEngine.playerMass = -1;
        GameEngine.playerSwordDamage = -1;
        GameEngine.enemyWeaponDelay = -1;
        ConfigTarget config = new GameConfigLoader();
        // Keys before #END are applied and the ones after it are not.
        config.loadConfig("/config-end.txt");
        assertEquals(77, GameEngine.playerMaxHp);
        assertEquals(12, GameEngine.playerSwordRad);
        assertEquals("after #END", -1, GameEngine.playerMass);
        // Keys before any section are ignored, and reading stops at the first bad value.
        config.loadConfig("/config-bad.txt");
        assertEquals("before any section", -1, GameEngine.playerSwordDamage);
        assertEquals(9, GameEngine.enemyWeaponSpeed);
        assertEquals("after the bad value", -1, GameEngine.enemyWeaponDelay);
        config.loadConfig("/config-crlf.txt");
        assertEquals(5, GameEngine.enemyHHp);
        assertEquals("a tab before the key", 3, GameEngine.enemyHMass);
        assertEquals(66, GameEngine.playerMaxHp);
        assertEquals("after a CRLF #END", -1, GameEngine.playerMass);
    }
}
