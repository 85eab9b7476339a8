package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    // Camera
    public static  int cameraX = GameCanvas.originX;
    public static  int cameraY = GameCanvas.originY;
    public static  final int VIEW_WIDTH  = GameCanvas.viewWidth;
    public static  final int VIEW_HEIGHT = GameCanvas.viewHeight;

    // Map  (filled by this.loadLevel())
    private int pixelWidth, pixelHeight;  // Map size (pixels)
    public int tileWidth, tileHeight;    // Tile size (must be powers of 2)
    public int tileShift;                       // Bitshift value of tile (bitshift of 32 = 5)
    public int cols, rows;               // Map size (tiles)
    
    
    private static short tileData[][];
    private static short tilePlace[][];
    public static byte bData[][];
    
    public static Image tilesImages[];
    
    public static LevelEntry[] entryList;  // level entries read by this.loadLevel()
    public static String [] NAME;
    private static TileMap instance;

    private Sprite[][] visibleSprites; // buckets of visible sprites, indexed by layer, rebuilt by this.render()

    // Flash overlay state (set by this.startFade(), ticked by this.updateFade(),
    // drawn by this.render()).

    private int fadeColor;   // Current flash color (ARGB)
    private int fadeTicks;   // Frames remaining for which the flash overlay is drawn

    // Dialogue box drawn at the end of this.render() while showMessage is set.

    public static ScrollText messageBox;
    public static boolean showMessage;

    // Screen fade: started by initFade(); render() steps the alpha of fadeColorCurrent
    // until it reaches fadeColorTarget.

    public static  boolean fading;
    public static byte fadeDirection;
    public static int fadeColorCurrent,fadeColorTarget; 
    
    // When false, this.render() and this.drawLayer() skip the tile layers.
    // Cleared by startFade() and set again by updateFade() once the flash ends.
    private boolean tilesVisible = true;

    // Offscreen buffer that holds all currently visible tiles.
    private Image buffer;
    private Graphics bg;   // Graphics for drawing off-screen

    // Buffer size dimensions
    private short bufferWidth;
    private short bufferHeight;
    private byte bufferCols;
    private byte bufferRows;

    // View size
    private short viewWidth;
    private short viewHeight;
    private short screenWidth;
    private short screenHeight;
    private short offsetX;   // Horizontal screen margin (when view is wider than map)
    private short offsetY;   // Vertical   screen margin (when view is taller than map)
    private short screenX;   // Left edge of the map area on screen
    private short screenY;   // Top edge of the map area on screen

    // Tile scroll offsets
    private short firstTileX;
    private short firstTileY;

    private short cameraMaxX;       // Max camera X (large: level width - screen width)
    private short cameraMaxY;       // Max camera Y (large: level height - screen height)

    private short bufferOffsetX;    // Horizontal offset of buffer (0 - buffer width)
    private short bufferOffsetY;    // Vertical offset of buffer (0 - buffer height)
    private byte  tileIndexX;       // Current horizontal index of tile buffer
    private byte  tileIndexY;       // Current vertical index of tile buffer

    private TileMap() {
    }

	  public static TileMap getInstance(){
		    if (instance == null) instance = new TileMap();
		    return instance;
		  }

	public final void makeNameArray(){
		// NAME starts with one null slot, which is filled by the first entry. Later names are
		// appended only if they are not already present.
		NAME = new String[1];
		for(int i=0;i<entryList.length;i++){
			
			// This check relies on NAME[0] being null only before the first entry. An entry whose
			// name is null would leave it null and then break equals() below.
			if(NAME.length==1 && NAME[0]==null)
			{
				NAME[0]=entryList[i].name;
			}
			else
			{
			boolean found=false;
			for(int j=0;j<NAME.length;j++)
			{
				if(NAME[j].equals(entryList[i].name))
				{
					found=true;
					break;
				}
			}
			if(!found)
			{
				NAME = Utils.resizeArray(NAME, NAME.length,1); 
				NAME[NAME.length-1] = entryList[i].name;
			}
			} 
		}
		
		for(int i=0;i<NAME.length;i++)
		{
			// Each distinct name is read and written once, to "/<name>.bin".
			Sprite.writeFile("/"+NAME[i]+".bin",Sprite.readFile(NAME[i]));
		}

	}

    /** Returns the number of right shifts that reduce n to 1. */
    private static int log2(int n) {
        int shift = 0;
        int v = n;
        // Loops forever for n <= 0. n must be a power of two so the count is exact; for example 32
        // gives 5.
        while (v != 1) {
            v >>= 1;
            shift++;
        }
        return shift;
    }

    // Level loader: reads the map header, the tileData, bData and tilePlace
    // layers and the level entries from "/<name>.bin".
    public final void loadLevel(String name) {
        try {
            Utils.inStream = Utils.openResource("/" + name + ".bin");
            Utils.dataIn = new DataInputStream(Utils.inStream);
            // The header is read height first, then width, and the field order must match the
            // file: pixel size as shorts, tile size as bytes, tile counts as shorts.
            pixelHeight = Utils.dataIn.readShort();
            pixelWidth = Utils.dataIn.readShort();
            tileHeight = Utils.dataIn.readByte();
            tileWidth = Utils.dataIn.readByte();
            rows = Utils.dataIn.readShort();
            cols = Utils.dataIn.readShort();
            // Only the tile height sets the shift, so tiles are assumed square. The shift is used
            // for both x and y everywhere in this class.
            tileShift = log2(tileHeight);
            // tileData and tilePlace are indexed [col][row], while bData is [row][col]. All three
            // are stored in the file row by row.
            tileData = new short[cols][rows];
            bData = new byte[rows][cols];
            tilePlace = new short[cols][rows];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    tileData[x][y] = Utils.dataIn.readShort();
                }
            }
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    bData[y][x] = Utils.dataIn.readByte();
                }
            }
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    tilePlace[x][y] = Utils.dataIn.readShort();
                }
            }
            short count = Utils.dataIn.readShort();
            entryList = new LevelEntry[count];
            for (int i = 0; i < count; i++) {
                // Arguments are read in field order: name, 2 bytes, 6 shorts, 3 bytes.
                entryList[i] = new LevelEntry(this, Utils.dataIn.readUTF(),
                        Utils.dataIn.readByte(), Utils.dataIn.readByte(),
                        Utils.dataIn.readShort(), Utils.dataIn.readShort(), Utils.dataIn.readShort(),
                        Utils.dataIn.readShort(), Utils.dataIn.readShort(), Utils.dataIn.readShort(),
                        Utils.dataIn.readByte(), Utils.dataIn.readByte(), Utils.dataIn.readByte());
            }
        } catch (Exception e) {
            // A failed read leaves the fields read so far and any layers already allocated, which
            // may be partly filled.
            e.printStackTrace();
        }
    }

    // Tile-layer primitives

    /** Returns the bData type of the tile under pixel (px, py), or 255 if out of range. */
    public final int getTileTypeAtPixel(int px, int py) {
        // Pixel to tile: 70 >> 5 gives tile 2 for 32-pixel tiles. An arithmetic shift keeps
        // negative pixels negative, so they fail the range check.
        int tx = px >> tileShift;
        int ty = py >> tileShift;
        if (tx < 0 || ty < 0 || tx > cols-1 || ty > rows-1) return 255;
        return bData[ty][tx];
    }
    /** Returns the tilePlace value at tile column/row (px, py) as a byte, or -1 if out of range. */
    public final byte getTileTypeAtLocation(int px, int py) {
        if (px < 0 || py < 0 || px > cols-1 || py > rows-1) return -1;
        // Only the low byte is returned, so the flip bits in the upper byte are dropped.
        return (byte)tilePlace[px][py]; 
    }

    /**
     * Moves a sprite by its speed in steps no longer than its hit box and
     * resolves collisions with blocking tiles and with the sprites of the
     * given pools. Each axis is probed on its own first; after the move the
     * sprite is pushed back out of whatever it overlaps, and a sprite
     * obstacle lets it slide around the obstacle's nearer corner.
     *
     * <p>The sprite's position and speedX/speedY are updated.
     *
     * @param sprite    the moving sprite; if !walkable it is deactivated instead
     * @param groups    sprite-pool indices to test for blocking overlap; null for tiles only
     * @return bitmask of blocked sides:
     *         sprite up(0x0002) down(0x0004) left(0x0008) right(0x0010),
     *         tile up(0x0020) down(0x0040) left(0x0080) right(0x0100)
     */
    public final int moveWithCollision(final Sprite sprite, final int[] groups) {
        int blocked = 0;
        if (sprite.speedX == 0 && sprite.speedY == 0) return 0;
        int vx0 = sprite.speedX;
        int vy0 = sprite.speedY;

        // Sprites that cannot collide are deactivated instead of moved.
        if (!sprite.walkable[0]) {
            sprite.deactivate();
            return blocked;
        }

        // Sub-steps are capped so each one moves at most 64 sub-units per hit-box size: the larger
        // of |speed|/width and |speed|/height is rounded up in units of 64. Speed 300 on a
        // 2-pixel-wide box gives 150/64 rounded up, 3 steps of 100 each; slow sprites always get 1
        // step.
        int steps = Math.max(
                (Math.max(Math.abs(vx0) / sprite.getWidth(),
                          Math.abs(vy0) / sprite.getHeight()) + 64 - 1) >> 6,
                1);
        // Integer division drops the remainder, so up to steps-1 sub-units of speed are lost per
        // call.
        int sx = vx0 / steps;
        int sy = vy0 / steps;
        while (--steps >= 0) {
            int xp = sprite.subX;
            int yp = sprite.subY;
            // The direction on each axis is -1, 0 or 1. The probes below move one pixel (1 << 6
            // sub-units) that way to test for a blocking tile or sprite before the real move.
            int X  = (sx != 0 && xp + sx != xp) ? (sx > 0 ? 1 : -1) : 0;
            int Y  = (sy != 0 && yp + sy != yp) ? (sy > 0 ? 1 : -1) : 0;
            // The vertical probe runs first. A blocked Y is zeroed before the horizontal probe, so
            // the X probe moves diagonally only when Y is still free.
            if (Y != 0) {
                sprite.move(0, Y << 6);
                if (getTileHit(sprite) != null) {
                    if (Y > 0) blocked |= 0x0040; else blocked |= 0x0020;
                    Y = 0; sy = 0;
                }
                if (getSpriteHit(sprite, groups) != null) {
                    if (vy0 > 0) blocked |= 0x0004; else blocked |= 0x0002;
                    Y = 0; sy = 0;
                }
                // Each probe restores the saved position, so only the real move below changes
                // where the sprite is.
                sprite.setPosition(xp, yp);
            }
            if (X != 0) {
                sprite.move(X << 6, Y << 6);
                if (getTileHit(sprite) != null) {
                    if (X > 0) blocked |= 0x0100; else blocked |= 0x0080;
                    X = 0; sx = 0;
                }
                if (getSpriteHit(sprite, groups) != null) {
                    if (vx0 > 0) blocked |= 0x0010; else blocked |= 0x0008;
                    X = 0; sx = 0;
                }
                sprite.setPosition(xp, yp);
            }
            // Both axes blocked: the move stops here and speedX/speedY keep their values from
            // before this step.
            if (X == 0 && Y == 0) return blocked;

            sprite.move(sx, sy);
            int[] tile;
            outer:
            while (true) {
                int spriteLocX = 0, spriteLocY = 0, spriteWidth = 0, spriteHeight = 0;
                tile = getTileHit(sprite);
                if (tile != null) {
                    spriteLocX = tile[1] << tileShift; spriteLocY = tile[2] << tileShift;
                    spriteWidth = tileWidth; spriteHeight = tileHeight;
                } else {
                    tile = getSpriteHit(sprite, groups);
                    if (tile != null) {
                        spriteLocX = tile[1]; spriteLocY = tile[2];
                        spriteWidth = tile[3]; spriteHeight = tile[4];
                    }
                }
                if (tile == null) {
                    break;

                } else {
                    // sX and sY are the pixel depths of the overlap along the direction of travel.
                    // Example: moving right, hit box right edge at 37 and obstacle left edge at 32
                    // gives sX = 5.
                    int sX = 0, sY = 0;

                    if (X == 0) {
                        sX = 0;
                    } else
                    if (X > 0) {
                        sX = sprite.x + (sprite.hitOffsetX + sprite.getWidth()) - spriteLocX;
                    } else
                    if (X < 0) {
                        sX = spriteLocX + spriteWidth - (sprite.x + sprite.hitOffsetX);
                    }

                    if (Y == 0) {
                        sY = 0;
                    } else
                    if (Y > 0) {
                        sY = sprite.y + (sprite.hitOffsetY + sprite.getHeight()) - spriteLocY;
                    } else
                    if (Y < 0) {
                        sY = spriteLocY + spriteHeight - (sprite.y + sprite.hitOffsetY);
                    }

                    // Pure vertical move. A sprite obstacle (tag 1) lets the mover slide two
                    // pixels toward the obstacle's nearer side. If that spot is blocked it backs
                    // off one pixel at a time, at most twice.
                    if (X == 0) {
                        if (tile[0] == 1) {
                            if (Y > 0) blocked |= 0x0004; else blocked |= 0x0002;
                            // Shift binds looser than minus, so this is (y - Y*sY) << 6: the pixel
                            // position after the push back, converted to sub-units.
                            sprite.setPosition(sprite.subX, sprite.y - (Y * sY) << 6);
                            if (sprite.x <= spriteLocX + (spriteWidth >> 1)) {
                                sprite.setPosition(sprite.subX - 128, sprite.subY);
                                if ((getTileHit(sprite) != null) || (getSpriteHit(sprite, groups) != null)) {
                                    sprite.setPosition(sprite.subX + 64, sprite.subY);
                                    if ((getTileHit(sprite) != null) || (getSpriteHit(sprite, groups) != null)) {
                                        sprite.setPosition(sprite.subX + 64, sprite.subY);
                                    }
                                }
                            } else {
                                sprite.setPosition(sprite.subX + 128, sprite.subY);
                                if ((getTileHit(sprite) != null) || (getSpriteHit(sprite, groups) != null)) {
                                    sprite.setPosition(sprite.subX - 64, sprite.subY);
                                    if ((getTileHit(sprite) != null) || (getSpriteHit(sprite, groups) != null)) {
                                        sprite.setPosition(sprite.subX - 64, sprite.subY);
                                    }

                                }
                            }
                        } else {
                            if (Y > 0) blocked |= 0x0040; else blocked |= 0x0020;
                            sprite.setPosition(sprite.subX, sprite.y - (Y * sY) << 6);
                        }
                    } else
                    if (Y == 0) {
                        if (tile[0] == 1) {
                            if (X > 0) blocked |= 0x0010; else blocked |= 0x0008;
                            sprite.setPosition(sprite.x - (X * sX) << 6, sprite.subY);
                            if (sprite.y <= spriteLocY + (spriteHeight >> 1)) {
                                sprite.setPosition(sprite.subX, sprite.subY - 128);
                                if ((getTileHit(sprite) != null) || (getSpriteHit(sprite, groups) != null)) {
                                    sprite.setPosition(sprite.subX, sprite.subY + 64);
                                    if ((getTileHit(sprite) != null) || (getSpriteHit(sprite, groups) != null)) {
                                        sprite.setPosition(sprite.subX, sprite.subY + 64);
                                    }
                                }
                            } else {
                                sprite.setPosition(sprite.subX, sprite.subY + 128);
                                if ((getTileHit(sprite) != null) || (getSpriteHit(sprite, groups) != null)) {
                                    sprite.setPosition(sprite.subX, sprite.subY - 64);
                                    if ((getTileHit(sprite) != null) || (getSpriteHit(sprite, groups) != null)) {
                                        sprite.setPosition(sprite.subX, sprite.subY - 64);
                                    }
                                }
                            }

                        } else {
                            if (X > 0) blocked |= 0x0100; else blocked |= 0x0080;
                            sprite.setPosition(sprite.x - (X * sX) << 6, sprite.subY);
                        }
                    } else {

                        // Diagonal move. Comparing |sy|*sX with |sx|*sY shows which axis went in
                        // less deeply relative to its speed. That axis is pushed out, and the
                        // other is recomputed along the motion line.
                        int weightedDepthX = Math.abs(sy) * sX;
                        int weightedDepthY = Math.abs(sx) * sY;
                        if (weightedDepthX == weightedDepthY) {

                            sprite.setPosition(sprite.x - (X * sX) << 6, sprite.y - (Y * sY) << 6);
                        } else if (weightedDepthX < weightedDepthY) {
                            int ox = sprite.x - (X * sX) << 6;
                            int oy = sprite.subY + sy * (ox - sprite.subX) / sx;
                            // Keeps the recomputed coordinate within one overlap depth of the
                            // current pixel position, so a large slope cannot throw the sprite
                            // far.
                            oy = Utils.clamp(oy, sprite.y - sY << 6, sprite.y + sY << 6);
                            // The recomputed point is kept only if it has not moved back past the
                            // start of this step; otherwise the sprite stays at the old coordinate
                            // on that axis and resolving stops.
                            if (Y == 0 || (Y > 0 ? oy >= yp : oy <= yp)) {
                                sprite.setPosition(ox, oy);
                                continue;
                            }
                            sprite.setPosition(ox, yp);
                            break outer;
                        } else {
                            int oy = sprite.y - (Y * sY) << 6;
                            int ox = sprite.subX + sx * (oy - sprite.subY) / sy;
                            ox = Utils.clamp(ox, sprite.x - sX << 6, sprite.x + sX << 6);
                            if (X == 0 || (X > 0 ? ox >= xp : ox <= xp)) {
                                sprite.setPosition(ox, oy);
                                continue;
                            }
                            sprite.setPosition(xp, oy);
                            break outer;
                        }
                    }
                }
            }

            // The remaining speed is what this step did not use; an axis stopped by an obstacle is
            // zeroed for the next step.
            sprite.speedX = (X == 0 ? 0 : sx - (sprite.subX - xp));
            sprite.speedY = (Y == 0 ? 0 : sy - (sprite.subY - yp));
        }
        return blocked;
    }

    /**
     * Finds the first active sprite in the given pools overlapping this sprite's hit box.
     *
     * <p>Used by {@link #moveWithCollision} to detect sprite-vs-sprite obstacles.
     * The sprite's spriteHit is cleared and then set to the sprite found.
     *
     * @param sprite     the moving sprite (must have walkable[0] true to be tested)
     * @param groups     sprite-pool indices to scan (null = skip all, return null)
     * @return null if no overlap; otherwise {@code {1, hitX, hitY, hitW, hitH}}
     */
    private int[] getSpriteHit(final Sprite sprite, final int[] groups) {
        // Cleared first so spriteHit always reflects the latest probe, including a null result.
        sprite.spriteHit = null;
        
        if (groups == null) return null;
        if (!sprite.walkable[0]) return null;
        for (int group = 0; group < groups.length; group++) {
            for (int i = 0; i < SpriteRegistry.sprites[groups[group]].length; i++) {
                if(SpriteRegistry.sprites[groups[group]][i].walkable[0])
                {
                	Sprite other=SpriteRegistry.sprites[groups[group]][i];
                	boolean hit;
                // The mover is skipped so it never collides with itself when it is in one of the
                // scanned pools.
                if (sprite == other) hit = false;
                else hit = Utils.rectsOverlap(sprite.x + (sprite.hitOffsetX),
                                                   sprite.y + (sprite.hitOffsetY),
                                                   sprite.getWidth(),
                                                   sprite.getHeight(),
                                                   other.x + (other.hitOffsetX),
                                                   other.y + (other.hitOffsetY),
                                                   other.getWidth(),
                                                   other.getHeight());
                if (hit) {
                    sprite.spriteHit = SpriteRegistry.sprites[groups[group]][i];
                    // Tag 1 marks a sprite obstacle, and the rectangle is the obstacle's hit box
                    // in pixels. moveWithCollision uses the tag to allow sliding.
                    return new int[] {1,
                                      other.x + other.hitOffsetX,
                                      other.y + other.hitOffsetY,
                                      other.getWidth(),
                                      other.getHeight()};
                }
                }
            }
        }
        return null;
    }

    /**
     * Tile-collision probe: returns the first tile under the sprite's hit box
     * whose bData type is one of the sprite's collide types, or null if none.
     *
     * @param sprite   the sprite to probe (must have walkable[0] true)
     * @return null if no overlap; otherwise {@code {0, tileX, tileY}} (tile coords)
     */
    private int[] getTileHit(final Sprite sprite) {
        // Sprites that cannot collide pass through every tile.
        if (!sprite.walkable[0]) return null;

        // Sprite hit box in pixel coords. Tile coords are obtained by
        // shifting by tileShift.
        int x = sprite.x + sprite.hitOffsetX;
        int y = sprite.y + sprite.hitOffsetY;

        int minCol = x >> tileShift;
        int minRow = y >> tileShift;
        // The right and bottom edges use -1, so a box ending exactly on a tile border does not
        // reach into the next tile.
        int maxCol = (x + sprite.getWidth()  - 1) >> tileShift;
        int maxRow = (y + sprite.getHeight() - 1) >> tileShift;

        // Clamp to the map's tile range so off-map sprites don't index OOB.
        if (minCol < 0)     minCol = 0;
        if (maxCol >= cols) maxCol = cols - 1;
        if (minRow < 0)     minRow = 0;
        if (maxRow >= rows) maxRow = rows - 1;

        // First-match short-circuit: return the first tile whose type is in
        // the sprite's collideTypes list.
        for (int row = minRow; row <= maxRow; row++) {
            for (int col = minCol; col <= maxCol; col++) {
                boolean match = false;
                for (int t = 0; t < sprite.collideTypes.length; t++) {
                    if (sprite.collideTypes[t] == bData[row][col]) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    // Tag 0 marks a tile obstacle, and the coordinates are tile indices, not
                    // pixels.
                    return new int[] { 0, col, row };
                }
            }
        }
        return null;
    }

    /** Inserts a sprite into its layer bucket, positioned by layer (higher first). */
    private void addSpriteToBuckets(Sprite spr) {
        // The default position is the end of the bucket. Every sprite in a bucket shares its
        // layer, so the comparison never matches and the sprite is always appended.
        int pos = visibleSprites[spr.layer].length;

        for (int i = 0; i < visibleSprites[spr.layer].length; i++) {
            if (spr.layer > visibleSprites[spr.layer][i].layer) {
                pos = i;
                break;
            }
        }
        // resizeArray is called with a position and a count of 1, leaving room for a single new
        // slot at pos.
        visibleSprites[spr.layer] = Sprite.resizeArray(visibleSprites[spr.layer], pos, 1);
        visibleSprites[spr.layer][pos] = spr;
    }

    /** Starts a flash of the given length and hides the tile layers until it ends. */
    public final void startFade(int ticks) {
        fadeTicks = ticks;
        tilesVisible = false;
    }

    /** Advances the flash: alternates black and white while ticks remain, then shows the tiles again. */
    public final void updateFade() {
        if (fadeTicks > 0) {
            // The flash colour switches between black and white on every frame while ticks remain.
            if (Utils.frameCount % 2 == 0) {
                fadeColor = 0xFF000000;
            } else {
                fadeColor = 0xFFFFFFFF;
            }
            fadeTicks--;
            return;
        }
        if (!tilesVisible) {
            tilesVisible = true;
        }
    }

    /** Starts the screen fade: sets {@code fadeDirection}=1 and {@code fadeColorCurrent}=fadeColorTarget=opaque black. */
    public static void initFade() {
        fading   =  true;
        fadeDirection =  1;
        fadeColorCurrent  = 0xFF000000;
        fadeColorTarget  = 0xFF000000;
    }

    /** Renders the tile buffer (when {@code tilesVisible}), fills any unused screen area with black, paints the visible sprites, then draws the flash overlay, the screen fade and finally the dialog if {@code showMessage}. */
    public final void render(Graphics g) {
        final int prevCX = g.getClipX();
        final int prevCY = g.getClipY();
        final int prevCW = g.getClipWidth();
        final int prevCH = g.getClipHeight();
        // Clipping to the map area keeps the wrapped buffer pieces from drawing into the margins.
        g.clipRect(screenX, screenY, screenWidth, screenHeight);
        int sx = screenX;
        int sy = screenY;
        if (tilesVisible) {
            // The buffer is a ring: bufferOffsetX/Y mark where the camera's top-left sits in it.
            // The four parts (bottom-right, top-right, top-left, bottom-left of the buffer) join
            // up to form one view that has no seam.
            Utils.drawRegion(g, buffer, bufferOffsetX, bufferOffsetY, bufferWidth - bufferOffsetX, bufferHeight - bufferOffsetY, sx, sy);
            Utils.drawRegion(g, buffer, bufferOffsetX, 0, bufferWidth - bufferOffsetX, bufferOffsetY, sx, sy + bufferHeight - bufferOffsetY);
            Utils.drawRegion(g, buffer, 0, 0, bufferOffsetX, bufferOffsetY, sx + bufferWidth - bufferOffsetX, sy + bufferHeight - bufferOffsetY);
            Utils.drawRegion(g, buffer, 0, bufferOffsetY, bufferOffsetX, bufferHeight - bufferOffsetY, sx + bufferWidth - bufferOffsetX, sy);
            }

        g.setClip(prevCX, prevCY, prevCW, prevCH);

        // When the map viewport is smaller than the screen, paint black margins
        // around the visible portion so old frame content doesn't bleed through.
        if (screenWidth < viewWidth) {
            g.setColor(0);
            g.fillRect(0, screenY, offsetX, viewHeight - offsetY);
            g.fillRect(screenX + screenWidth, 0, viewWidth - offsetX - screenWidth, offsetY + screenHeight);
        }
        if (screenHeight < viewHeight) {
            g.setColor(0);
            g.fillRect(0, 0, offsetX + screenWidth, offsetY);
            g.fillRect(screenX, screenY + screenHeight, viewWidth - offsetX, viewHeight - offsetY - screenHeight);
        }

        // Five layer buckets are rebuilt every frame, so a sprite with a layer outside 0..4 would
        // overflow the bucket array.
        visibleSprites = new Sprite[5][0];
        for(int i =0;i<SpriteRegistry.sprites.length;i++){
        	for(int j=0;j<SpriteRegistry.sprites[i].length;j++){
        		 final Sprite s = SpriteRegistry.sprites[i][j];
             // In MODE 8 every registered sprite is painted, without the visibility test.
             if (GameEngine.MODE == 8){
             addSpriteToBuckets(s);
             }else {
                 if (GameEngine.isVisible(SpriteRegistry.sprites[i][j])){
                	 addSpriteToBuckets(s);
                 }
             }
        	}
        }
        // Bubble sort each layer by ascending y so sprites lower on screen
        // are painted later.
        for (int l = 0; l < visibleSprites.length; l++) {
            // Bubble sort keeps sprites with equal y in the order they were inserted.
            for (int j = visibleSprites[l].length - 1; j >= 0; j--) {
                for (int k = 0; k < j; k++) {
                  if (visibleSprites[l][k].y > visibleSprites[l][k + 1].y) {
                        Sprite t = visibleSprites[l][k];
                        visibleSprites[l][k] = visibleSprites[l][k + 1];
                        visibleSprites[l][k + 1] = t;
                    }
                    }
            }
        }
        for (int l = 0; l < visibleSprites.length; l++) {
        		final Sprite lSprite[]=visibleSprites[l];
                for (int j = 0; j < lSprite.length; j++) {
                	lSprite[j].paint(g, false);
                }
   
        }
        if (fadeTicks > 0) {
            Utils.fillRect(g, GameCanvas.originX, GameCanvas.originY, GameCanvas.viewWidth, GameCanvas.viewHeight, fadeColor);
        }

        // Screen fade: step the alpha of fadeColorCurrent until it equals fadeColorTarget, then fill with fadeColorTarget.
        if(TileMap.fading){
        	// fadeDirection 1 and 3 add 0x11 to the alpha byte on each frame; 2 and 4 subtract it.
        	// fadeColorCurrent must reach fadeColorTarget on this 0x11 grid, or it never becomes equal and simply wraps around.
        	if (TileMap.fadeColorCurrent != TileMap.fadeColorTarget) {
            switch (fadeDirection) {
                case 1:
                case 3:
                    TileMap.fadeColorCurrent+= 0x11000000;
                    break;
                case 2:
                case 4:
                    TileMap.fadeColorCurrent-= 0x11000000;
                    break;
                default:
                    break;
            }
               Utils.fillRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, TileMap.fadeColorCurrent);
        	} 
        	else {
        	    g.setColor(TileMap.fadeColorTarget);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
        	}
        
        if (showMessage) {
        	// The dialog covers the lower half of the screen with a 20-pixel margin on each side.
        	messageBox.paintAt(g, 20, GameCanvas.screenHeight >> 1, GameCanvas.screenWidth - 40, GameCanvas.screenHeight >> 1, 17);
        }
    }

    private void bufferFree() {
        bg = null;
        buffer = null;
    }

    public final void reset() {
        bufferFree();
        bufferCols = 0;
        bufferRows = 0;
        viewWidth = 0;
        viewHeight = 0;
        screenWidth = 0;
        screenHeight = 0;
        cameraX =0;
        cameraY = 0;
        firstTileX = 0;
        firstTileY = 0;
        cameraMaxX = 0;
        offsetX = 0;
        cameraMaxY = 0;
        offsetY = 0;
        bufferOffsetX = 0;
        bufferOffsetY = 0;
        tileIndexX = 0;
        tileIndexY = 0;
    }
    
	

	
    /* Set the size of the viewport. */

    public final void setViewport(int w, int h) {
        bufferFree();
        viewWidth = (short) w;
        viewHeight = (short) h;
        

        // If the view almost covers the map, the buffer holds the whole map. Otherwise it holds
        // the visible tiles plus one spare column or row for partial tiles. Example: view 176 and
        // tiles 16 give 11+1 = 12 columns.
        bufferCols = (byte) ((w >= pixelWidth - tileWidth) ? cols : ((w + tileWidth - 1) / tileWidth + 1));
        bufferRows = (byte) ((h >= pixelHeight - tileHeight) ? rows : ((h + tileHeight - 1) / tileHeight + 1));
        // bufferCols and bufferRows are bytes, so more than 127 tiles per axis would wrap.
        int bw = bufferCols * tileWidth;
        int bh = bufferRows * tileHeight;
        buffer = Utils.createImage(bw, bh);
        bg = buffer.getGraphics();
        bufferWidth = (short) bw;
        bufferHeight = (short) bh;
        screenWidth = (short) Math.min(viewWidth, pixelWidth);
        screenHeight = (short) Math.min(viewHeight, pixelHeight);

        // A map smaller than the view is centred: half the missing width becomes the margin and
        // the camera is fixed at 0.
        cameraMaxX = (short) (pixelWidth - w);
        if (cameraMaxX < 0) {
            offsetX = (short) (-cameraMaxX >> 1);
            cameraMaxX = 0;
        } else {
            offsetX = 0;
        }

        cameraMaxY = (short) (pixelHeight - h);
        if (cameraMaxY < 0) {
            offsetY = (short) (-cameraMaxY >> 1);
            cameraMaxY = 0;
        } else {
            offsetY = 0;
        }
        screenX = offsetX;
        screenY = offsetY;
        updateBufferOffsets();
    }
    
    public final void scrollTo(int px, int py, int percentageX, int percentageY) {
        int deltaX  = 0;
        int deltaY = 0;
        // The target camera position puts (px, py) at the centre of the map area.
        int newX = px - (screenWidth>>1);
        int newY = py - (screenHeight>>1);

        if (newX != cameraX) {
            // The camera moves by a percentage of the distance left, and always by at least 1
            // pixel, so it reaches the target instead of stalling.
            deltaX = (newX - cameraX) * percentageX / 100;
            if (Math.abs(deltaX) <= 0) deltaX = newX < cameraX ? -1 : 1;
        }

        if (newY != cameraY) {
            deltaY = (newY - cameraY) * percentageY / 100;
            if (Math.abs(deltaY) <= 0) deltaY = newY < cameraY ? -1 : 1;
        }
        // Clamp the new X position to [0 - cameraMaxX]
        newX = (cameraX+deltaX);
        if (newX < 0) {
            newX = 0;
        } else if (newX > cameraMaxX) {
            newX = cameraMaxX;
        }
        
        newY = (cameraY+deltaY);
        if (newY < 0) {
            newY = 0;
        } else if (newY > cameraMaxY) {
            newY = cameraMaxY;
        }

        if(newX != cameraX || newY != cameraY){
        deltaX = newX - cameraX;
        deltaY = newY - cameraY;

        // Set the new camera X,Y position.
        cameraX = (short) newX;
        cameraY = (short) newY;

        // Set the first cell.
        firstTileX =(short) (cameraX >> tileShift);
        firstTileY = (short)(cameraY >> tileShift);

        int  oldBufferTileIndexX = tileIndexX;
        int  oldBufferTileIndexY = tileIndexY;
        // bufferOffsetX follows the camera inside the ring buffer. It can go negative or past the
        // buffer width for a moment, and the wrap below brings it back.
        bufferOffsetX += deltaX;
        if (bufferOffsetX >= 0) {
            tileIndexX = (byte)(bufferOffsetX >> tileShift);
        } else {
            // Floor division for negative offsets: -1 gives (0)/16-1 = -1, and -16 gives -15/16-1
            // = -1.
            tileIndexX = (byte)((bufferOffsetX + 1) / tileWidth - 1);
        }

        bufferOffsetY += deltaY;
        if (bufferOffsetY >= 0) {
            tileIndexY = (byte)(bufferOffsetY >> tileShift);
        } else {
            tileIndexY = (byte)((bufferOffsetY + 1) / tileHeight - 1);
        }

        deltaX = tileIndexX - oldBufferTileIndexX;
        deltaY = tileIndexY - oldBufferTileIndexY;

        if (deltaX != 0 || deltaY != 0) {
            int absDeltaX = deltaX >= 0 ? deltaX : -deltaX;
            int absDeltaY = deltaY >= 0 ? deltaY : -deltaY;
            // A jump of a full buffer width or more makes every cell stale, so the whole buffer is
            // redrawn.
            if (absDeltaX >= bufferCols || absDeltaY >= bufferRows) {
                updateBufferOffsets();
            } else {
                // Column ranges redrawn over the full buffer height.
                int segX1 = -1, segX2 = -1, segX3 = -1, segX4 = -1;
                // Column ranges redrawn only in the new rows.
                int stripX1, stripX2;
                // The strips cover the new rows outside the columns that are already redrawn in
                // full height, so no cell is drawn twice.
                int stripX3 = -1, stripX4 = -1;

                if (deltaX > 0) {
                    segX1 = oldBufferTileIndexX;
                    // The index ran past the ring's end: the offset wraps back and the new columns
                    // split into the tail [old..end] and the head [0..new-1].
                    if (tileIndexX >= bufferCols) {
                        bufferOffsetX -= bufferWidth;
                        tileIndexX -= bufferCols;
                        segX2 = bufferCols - 1;
                        segX3 = 0;
                        segX4 = tileIndexX - 1;
                        stripX1 = tileIndexX;
                        stripX2 = oldBufferTileIndexX - 1;
                    } else {
                        segX2 = tileIndexX - 1;
                        stripX1 = 0;
                        stripX2 = oldBufferTileIndexX - 1;
                        stripX3 = tileIndexX;
                        stripX4 = bufferCols - 1;
                    }
                } else if (deltaX < 0) {
                    segX4 = oldBufferTileIndexX - 1;
                    if (tileIndexX < 0) {
                        bufferOffsetX += bufferWidth;
                        tileIndexX += bufferCols;
                        segX3 = 0;
                        segX2 = bufferCols - 1;
                        segX1 = tileIndexX;
                        stripX1 = oldBufferTileIndexX;
                        stripX2 = tileIndexX - 1;
                    } else {
                        segX3 = tileIndexX;
                        stripX1 = 0;
                        stripX2 = tileIndexX - 1;
                        stripX3 = oldBufferTileIndexX;
                        stripX4 = bufferCols - 1;
                    }
                } else {
                    // With no horizontal change, the new rows are redrawn across all columns,
                    // split at tileIndexX.
                    stripX1 = 0;
                    stripX2 = tileIndexX - 1;
                    stripX3 = tileIndexX;
                    stripX4 = bufferCols - 1;
                }

                int segY1 = -1, segY2 = -1, segY3 = -1, segY4 = -1;
                if (deltaY > 0) {
                    segY1 = oldBufferTileIndexY;
                    if (tileIndexY >= bufferRows) {
                        bufferOffsetY -= bufferHeight;
                        tileIndexY -= bufferRows;
                        segY2 = bufferRows - 1;
                        segY3 = 0;
                        segY4 = tileIndexY - 1;
                    } else {
                        segY2 = tileIndexY - 1;
                    }
                } else if (deltaY < 0) {
                    segY4 = oldBufferTileIndexY - 1;
                    if (tileIndexY < 0) {
                        bufferOffsetY += bufferHeight;
                        tileIndexY += bufferRows;
                        segY3 = 0;
                        segY2 = bufferRows - 1;
                        segY1 = tileIndexY;
                    } else {
                        segY3 = tileIndexY;
                    }
                }

                if (segX1 >= 0) {
                    // Each column range is drawn in two row bands, split at tileIndexY, because
                    // drawRegion maps buffer rows to map rows differently on each side of the ring
                    // start.
                    drawRegion(segX1, 0, segX2, tileIndexY - 1);
                    drawRegion(segX1, tileIndexY, segX2, bufferRows - 1);
                }
                if (segX3 >= 0) {
                    drawRegion(segX3, 0, segX4, tileIndexY - 1);
                    drawRegion(segX3, tileIndexY, segX4, bufferRows - 1);
                }
                if (segY1 >= 0) {
                    if (stripX1 >= 0) {
                        drawRegion(stripX1, segY1, stripX2, segY2);
                    }
                    if (stripX3 >= 0) {
                        drawRegion(stripX3, segY1, stripX4, segY2);
                    }
                }
                if (segY3 >= 0) {
                    if (stripX1 >= 0) {
                        drawRegion(stripX1, segY3, stripX2, segY4);
                    }
                    if (stripX3 >= 0) {
                        drawRegion(stripX3, segY3, stripX4, segY4);
                    }
                }

            }
        }
        }
    }
    

    
    private final void updateBufferOffsets() {
        // Places the camera in the ring by taking its position modulo the buffer size. The four
        // regions split at the ring start then fill the whole buffer.
        bufferOffsetX = (short) (cameraX % bufferWidth);
        bufferOffsetY = (short) (cameraY % bufferHeight);
         tileIndexX = (byte)(bufferOffsetX >> tileShift);
         tileIndexY = (byte)(bufferOffsetY >> tileShift);
        drawRegion(0, 0, tileIndexX - 1, tileIndexY - 1);
        drawRegion(tileIndexX, 0, bufferCols - 1, tileIndexY - 1);
        drawRegion(0, tileIndexY, tileIndexX - 1, bufferRows - 1);
        drawRegion(tileIndexX, tileIndexY, bufferCols - 1, bufferRows - 1);
    }

    private final void drawRegion(int segX1, int segY1, int segX2, int segY2) {
        // Empty or reversed ranges, such as tileIndex-1 = -1, draw nothing.
        if (segX1 > segX2 || segY1 > segY2) return;

        int firstRow, lastRow;
        // Buffer cells at or after the ring start map to firstTile onward; cells before it wrap to
        // the tiles one buffer further on.
        if (segY1 >= tileIndexY) {
            firstRow = segY1 + firstTileY - tileIndexY;
            lastRow = segY2 + firstTileY - tileIndexY;
        } else {
            firstRow = segY1 + firstTileY - tileIndexY + bufferRows;
            lastRow = segY2 + firstTileY - tileIndexY + bufferRows;
        }
        // Clipped at the map's last row and column, so a buffer larger than the remaining map
        // leaves those cells unchanged.
        if (lastRow >= rows) lastRow = rows - 1;

        int sx1 = segX1 << tileShift;
        int firstCol, lastCol;
        if (segX1 >= tileIndexX) {
            firstCol = segX1 + firstTileX - tileIndexX;
            lastCol = segX2 + firstTileX - tileIndexX;
        } else {
            firstCol = segX1 + firstTileX - tileIndexX + bufferCols;
            lastCol = segX2 + firstTileX - tileIndexX + bufferCols;
        }
        if (lastCol >= cols) lastCol = cols - 1;

        int sy = segY1 << tileShift;
        for (int row = firstRow; row <= lastRow; row++) {
            int sx = sx1;
            for (int col = firstCol; col <= lastCol; col++) {
                // The low byte is the tile image index, where 255 means empty; bits 8-9 give the
                // draw transform passed to drawImage.
                int ti = tileData[col][row] & 0xFF;
                if (ti != 255)
                    Utils.drawImage(bg, tilesImages[ti], sx, sy, tileData[col][row]>>8&3);
                sx += tileWidth;
            }
            sy += tileHeight;
        }

    }

    /** Draws the visible part of the tilePlace layer straight to g (when {@code tilesVisible}), then fills any unused screen area with black. */
    public final  void drawLayer(Graphics g, int x, int y) {
        final int prevCX = g.getClipX();
        final int prevCY = g.getClipY();
        final int prevCW = g.getClipWidth();
        final int prevCH = g.getClipHeight();
         g.clipRect(screenX, screenY, screenWidth, screenHeight);
        final int sx = screenX;
        final int sy = screenY;
         int px    = tileWidth;
         int py   = tileHeight;
        // Tiles start this many pixels left of and above the map area, so the camera's partial
        // tile scrolls smoothly. The clip hides the overhang.
        int ox = sx - cameraX % px;
         int oy = sy - cameraY % py;
          short x1  = firstTileX;
         short y1  = firstTileY;
         // x2 and y2 are not clamped to cols/rows, so the view must lie within the map for this
         // indexing.
         int  x2  = (cameraX + screenWidth - 1) / px;
         int  y2  = (cameraY + screenHeight - 1) / py;
        if(tilesVisible){
        
       for (int y3 = oy, cy=y1; cy<=y2; y3+=py, cy++) {
            for (int x3 = ox, cx=x1; cx <=x2; x3+= px, cx++) {
            	int ti = tilePlace[cx][cy]&0xFF;
            	if(ti==255)continue;
                Utils.drawImage(g, tilesImages[ti],  x3,  y3,(tilePlace[cx][cy]>>8)&3);

            }
        }
        }
        g.setClip(prevCX, prevCY, prevCW, prevCH);
        if (screenWidth < viewWidth) {
            g.setColor(0);
            g.fillRect(0, screenY, offsetX, viewHeight - offsetY);
            g.fillRect(screenX + screenWidth, 0, viewWidth - offsetX - screenWidth, offsetY + screenHeight);
        }

        if (screenHeight < viewHeight) {
            g.setColor(0);
            g.fillRect(0, 0, offsetX + screenWidth, offsetY);
            g.fillRect(screenX, screenY + screenHeight, viewWidth - offsetX, viewHeight - offsetY - screenHeight);
        }
    }

 
    // Tile overlay palettes — ARGB colours of rising alpha, stepped through
    // by drawTileAnimations().

    public static  final int TILE_PALETTES[][] = {
            {0x00000000, 0x11000000, 0x22000000, 0x33000000, 0x44000000, 0x55000000, 0x66000000, 0x77000000,
            0x88000000, 0x99000000, 0xAA000000, 0xBB000000, 0xCC000000, 0xDD000000, 0xEE000000, 0xFF000000},
            {0x001C1A25, 0x111C1A25, 0x221C1A25, 0x331C1A25, 0x441C1A25, 0x551C1A25, 0x661C1A25, 0x771C1A25,
            0x881C1A25, 0x991C1A25, 0xAA1C1A25, 0xBB1C1A25, 0xCC1C1A25, 0xDD1C1A25, 0xEE1C1A25, 0xFF1C1A25}};
    private static int animColor_;
    private static int animIndex_;
    private static int prevPalette_;
    private static int animTimer_;
    /** Tile type that this.drawTileAnimations() leaves uncovered; tiles of any other type get an overlay. */
    public static byte prevTileType_;
    /** Covers each visible tile whose type differs from {@link #prevTileType_} with a colour from {@link #TILE_PALETTES}; the palette index advances every 70 calls and stops at the last entry. */
    public final void drawTileAnimations(Graphics g) {

        	int currentTileY;
        	 int currentTileX;
        	 int w,h;
        	
        		if(TileMap.cameraY<0){
        			currentTileY=0;
        		}else{
        			currentTileY = TileMap.cameraY >> tileShift;
        		}
        		if(TileMap.cameraX<0){
        			currentTileX = 0;
        		}else{
        			currentTileX = TileMap.cameraX>> tileShift;
        		}
        		  // One extra tile on each axis covers partial tiles at the edges. The loops below
        		  // are inclusive, so one more is added.
        		  h = (GameCanvas.screenHeight >> tileShift) + 1;
        	    	w  = (GameCanvas.screenWidth >> tileShift) + 1;
        	    	if ((currentTileY + h) >= TileMap.bData.length) {
        	    		// Trimmed to the map's bounds; tiles still out of range give -1 from
        	    		// getTileTypeAtLocation, which is still drawn unless it equals
        	    		// prevTileType_.
        	    		h = TileMap.bData.length - 1 - currentTileY;
        	    	}

        	    	if ((currentTileX + w) >= TileMap.bData[0].length) {
        	    		w = TileMap.bData[0].length - 1 - currentTileX;
        	    	}

        	    		for (int y=currentTileY; y <= (currentTileY + h); y++) {
        	        	    	for (int x=currentTileX; x <= (currentTileX + w); x++) {
        	        	    		try{
        	                        int ox = (x <<tileShift)-TileMap.cameraX;
        	                        int oy = (y <<tileShift) - TileMap.cameraY;
        	                        byte  tileType = this.getTileTypeAtLocation(x, y);
        	                        if (prevTileType_ != tileType) {
        	                            // The palette is chosen by which of the tile type and
        	                            // prevTileType_ is 0xb. Switching palettes resets the
        	                            // index to 0, so the fade restarts.
        	                            if (tileType == 0xb) {
        	                                if (prevPalette_ != 0) {
        	                                    animIndex_ = 0;
        	                                } else {
        	                                    animTimer_++;
        	                                    // All tiles share one timer and it advances per tile
        	                                    // drawn, so the fade speed depends on how many tiles
        	                                    // are covered each frame.
        	                                    if(animTimer_>70){
        	                                    	animIndex_++;animTimer_=0;} 
        	                                    if (animIndex_ > (TILE_PALETTES[0].length-1)) {
        	                                        animIndex_ = (TILE_PALETTES[0].length-1);
        	                                    }
        	                                }
        	                                animColor_ = TILE_PALETTES[0][animIndex_];
        	                                prevPalette_ = 0;
        	                            } else {
        	                                if (prevTileType_ == 0xb) {
        	                                    if (prevPalette_ != 1) {
        	                                        animIndex_ = 0;
        	                                    } else {
        	                                        animTimer_++;
        	                                        if(animTimer_>70){
    	                                    	animIndex_++;animTimer_=0;} 
        	                                        if (animIndex_ > (TILE_PALETTES[1].length-1)) {
        	                                            animIndex_ = (TILE_PALETTES[1].length-1);
        	                                        }
        	                                    }
        	                                    animColor_ = TILE_PALETTES[1][animIndex_];
        	                                    prevPalette_ = 1;
        	                                } else {
        	                                    if (prevPalette_ != 0) {
        	                                        animIndex_ = 0;
        	                                    } else {
        	                                        animTimer_++;
        	                                        if(animTimer_>70){
    	                                    	animIndex_++;animTimer_=0;} 
        	                                        if (animIndex_ > (TILE_PALETTES[0].length-1)) {
        	                                            animIndex_ = (TILE_PALETTES[0].length-1);
        	                                        }
        	                                    }
        	                                    animColor_ = TILE_PALETTES[0][animIndex_];
        	                                    prevPalette_ = 0;
        	                                }
        	                            }
        	                            
        	                            Utils.fillRect(g,ox,oy,tileWidth,tileHeight,animColor_);
        	                        }
        	                    }catch(Exception e){e.printStackTrace();}        	                        }
        	                    }
        	        	    
        }
}
