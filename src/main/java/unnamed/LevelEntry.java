/*
 * Holds one room file entry as final fields, along with the TileMap that read it. The constructor
 * copies its thirteen arguments one to one, in declaration order, and nothing here checks or
 * changes them.
 */
package unnamed;

/**
 * One entry of a room file, read by TileMap.loadLevel in this field order.
 */
public final class LevelEntry {

    public final TileMap map;
    public final String name;
    public final byte type, dir;
    public final short x, y, width, height, targetX, targetY;
    public final byte room, flag, extra;

    public LevelEntry(TileMap map, String name, byte type, byte dir, short x, short y, short width, short height,
            short targetX, short targetY, byte room, byte flag, byte extra) {
        this.map = map;
        this.name = name;
        this.type = type;
        this.dir = dir;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.targetX = targetX;
        this.targetY = targetY;
        this.room = room;
        this.flag = flag;
        this.extra = extra;
    }
}
