package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * A role in the room: the player or one made by a script. x/y are pixels, subX/subY the same in
 * 1/64 pixel; speeds are in 1/64 pixel a frame. The hit box is the lower part of the image.
 */
public final class Sprite {

    /** One image per role type, from "/role.pak"; 0 is the player. */
    public static Image[] images = new Image[0];

    public int id;
    public int type;
    public int dir;
    public int x, y;
    public int subX, subY;
    public int speedX, speedY;
    public int hitOffsetX, hitOffsetY;
    private int hitWidth, hitHeight;
    public boolean[] walkable = {true};
    public byte[] collideTypes = {1};
    public int layer = 1;
    public Sprite spriteHit;

    public Sprite(int type, int id, int x, int y, int dir) {
        this.type = type;
        this.id = id;
        this.dir = dir;
        Image image = images[type];
        hitWidth = image.getWidth();
        // The hit box is at most 16 pixels tall and sits at the image's bottom. A 40-pixel image
        // gives hitHeight 16 and hitOffsetY 24; a 10-pixel one gives 10 and 0.
        hitHeight = Math.min(16, image.getHeight());
        hitOffsetY = image.getHeight() - hitHeight;
        // The constructor takes pixels, and position is kept in 1/64 pixel: x 5 is stored as subX
        // 320.
        setPosition(x << 6, y << 6);
    }

    public int getWidth() {
        return hitWidth;
    }

    public int getHeight() {
        return hitHeight;
    }

    public void setPosition(int subX, int subY) {
        this.subX = subX;
        this.subY = subY;
        // x and y are always derived from subX and subY, so positions must change through
        // setPosition or move. The shift floors, so subX -1 gives x -1.
        x = subX >> 6;
        y = subY >> 6;
    }

    public void move(int dx, int dy) {
        setPosition(subX + dx, subY + dy);
    }

    /** Stops the sprite and takes it out of collisions and drawing. */
    public void deactivate() {
        speedX = 0;
        speedY = 0;
        walkable[0] = false;
    }

    /** Draws the role's image relative to the camera; a role facing left (dir 2) is mirrored. */
    public void paint(Graphics g, boolean mirrored) {
        // Transform 2 is the MIDP mirror. A left-facing role that is asked to mirror is drawn
        // unmirrored.
        Utils.drawImage(g, images[type], x - TileMap.cameraX, y - TileMap.cameraY, mirrored != (dir == 2) ? 2 : 0);
    }

    /**
     * The count new slots at pos stay null for the caller to fill.
     */
    public static Sprite[] resizeArray(Sprite[] array, int pos, int count) {
        Sprite[] result = new Sprite[array.length + count];
        Utils.copyWithGap(array, result, pos, count);
        return result;
    }

    /** The bytes of resource "/name.bin", or null when there is none. */
    public static byte[] readFile(String name) {
        try {
            // A missing resource gives a null stream. The read then throws, and the catch returns
            // null.
            InputStream in = Utils.openResource("/" + name + ".bin");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Keeps the bytes as the one record of the record store named by path. */
    public static void writeFile(String path, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(path, true);
            // The store keeps a single record, id 1: the first write adds it and later writes
            // replace it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
