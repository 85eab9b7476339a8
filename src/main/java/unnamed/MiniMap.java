package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map screen: the room's blocking tiles, the player as a purple cross and roles as dots.
 */
public final class MiniMap {

    public void draw(Graphics g, boolean framed) {
        TileMap map = TileMap.getInstance();
        // Each tile becomes a cell of the size that fits the room into the screen's margins.
        int cell = Math.max(1, Math.min((GameCanvas.screenWidth - 20) / map.cols, (GameCanvas.screenHeight - 140) / map.rows));
        // For a 240x320 screen and a 30x40 room: cell = min(220 / 30, 180 / 40) = min(7, 4) = 4,
        // so left = (240 - 120) >> 1 = 60. The shift binds after the subtraction.
        int left = GameCanvas.screenWidth - cell * map.cols >> 1;
        int top = 20;
        if (framed) {
            g.setColor(14342874);
            g.drawRect(left - 2, top - 2, cell * map.cols + 3, cell * map.rows + 3);
        }
        g.setColor(0x808080);
        for (int row = 0; row < map.rows; row++) {
            for (int col = 0; col < map.cols; col++) {
                if (TileMap.bData[row][col] == 1) {
                    g.fillRect(left + col * cell, top + row * cell, cell, cell);
                }
            }
        }
        g.setColor(0xffff00);
        for (int i = 0; i < SpriteRegistry.sprites[1].length; i++) {
            Sprite role = SpriteRegistry.sprites[1][i];
            // Shifting a pixel position by tileShift gives its tile, so each role fills exactly
            // the cell of the tile it stands on.
            g.fillRect(left + (role.x >> map.tileShift) * cell, top + (role.y >> map.tileShift) * cell, cell, cell);
        }
        Sprite player = SpriteRegistry.sprites[0][0];
        // Half a cell is added so the cross sits at the middle of the player's cell rather than at
        // its corner.
        int px = left + (player.x >> map.tileShift) * cell + (cell >> 1);
        int py = top + (player.y >> map.tileShift) * cell + (cell >> 1);
        g.setColor(0xa020f0);
        g.drawLine(px - 3, py, px + 3, py);
        g.drawLine(px, py - 3, px, py + 3);
    }
}
