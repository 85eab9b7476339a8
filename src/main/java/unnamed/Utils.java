package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers shared by every screen: drawing, fonts, resources, paks and records.
 */
public final class Utils {

    public static MIDlet midlet;
    public static int frameCount;
    public static int loadProgress;

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * fontHeight must follow font, which is why setFontSize resets both.
     */
    public static int fontHeight = font.getHeight();

    // The streams the loaders keep while they read a resource.
    public static InputStream inStream;
    public static DataInputStream dataIn;
    public static DataInputStream dataStream;
    public static DataInputStream inputStream;
    public static DataInputStream stream;

    private static byte[][] pak;

    private Utils() {
    }

    public static void setFontSize(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        fontHeight = font.getHeight();
    }

    public static int stringWidth(String text) {
        return font.stringWidth(text);
    }

    // Resources

    public static InputStream openResource(String name) {
        return Utils.class.getResourceAsStream(name);
    }

    public static DataInputStream openStream(String name) {
        InputStream in = openResource(name);
        return in == null ? null : new DataInputStream(in);
    }

    /**
     * Reads a pak: an int count, then per entry an int length and that many bytes. Returns the
     * count, or 0 when the pak can't be read.
     */
    public static int loadPak(String name) {
        // The old pak is dropped first, so a failed load leaves no pak rather than the previous
        // one.
        pak = null;
        try {
            // A missing resource yields a null stream and a caught exception. So 0 means either an
            // empty pak or one that could not be read.
            DataInputStream in = openStream(name);
            byte[][] entries = new byte[in.readInt()][];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new byte[in.readInt()];
                in.readFully(entries[i]);
            }
            in.close();
            // pak is set only after every entry is read, so a short or broken file never leaves
            // half a pak.
            pak = entries;
            return entries.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * This needs an open pak; after unloadPak or a failed load it throws.
     */
    public static byte[] pakEntry(int index) {
        return pak[index];
    }

    public static Image loadImage(int index) {
        return Image.createImage(pak[index], 0, pak[index].length);
    }

    public static void unloadPak() {
        pak = null;
    }

    public static Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    // Records: one store, record ids as the callers name them.

    public static byte[] loadRecord(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore("game", true);
            // Record ids start at 1. An id past the count gives null without reading.
            byte[] data = rs.getNumRecords() >= id ? rs.getRecord(id) : null;
            rs.closeRecordStore();
            // The empty records that saveRecord adds as padding read back as null, the same as
            // absent ones.
            return data == null || data.length == 0 ? null : data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveRecord(int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore("game", true);
            // Records are numbered in the order they are added, so missing ones are added empty.
            while (rs.getNumRecords() < id) {
                rs.addRecord(new byte[0], 0, 0);
            }
            // Example: saving id 3 into an empty store adds empty records 1, 2 and 3, then writes
            // record 3.
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Arrays

    /** Copies from into to, leaving count empty slots at pos. */
    public static void copyWithGap(Object[] from, Object[] to, int pos, int count) {
        // pos must be within 0..from.length, and to must hold from.length + count. {a, b, c} with
        // pos 1 and count 2 gives {a, null, null, b, c}.
        System.arraycopy(from, 0, to, 0, pos);
        System.arraycopy(from, pos, to, pos + count, from.length - pos);
    }

    public static String[] resizeArray(String[] array, int pos, int count) {
        String[] result = new String[array.length + count];
        copyWithGap(array, result, pos, count);
        return result;
    }

    public static int clamp(int value, int min, int max) {
        // This assumes min <= max; otherwise a value below min still returns min.
        return value < min ? min : value > max ? max : value;
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so rectangles that only share an edge do not overlap: x1 0,
        // w1 10 against x2 10 is false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // Drawing

    public static int alignX(int width, int x, int areaWidth, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // The shift binds after the subtraction. Width 30 centred in 100 from x 0 gives 35; an
            // odd remainder puts the extra pixel on the right.
            return x + (areaWidth - width >> 1);
        }
        return (anchor & Graphics.RIGHT) != 0 ? x + areaWidth - width : x;
    }

    public static int alignY(int height, int y, int areaHeight, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y + (areaHeight - height >> 1);
        }
        return (anchor & Graphics.BOTTOM) != 0 ? y + areaHeight - height : y;
    }

    /** Fills with an ARGB colour; an alpha below 255 blends over what is drawn. */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        // An alpha of 0, or an empty size, draws nothing.
        if (w <= 0 || h <= 0 || (argb >>> 24) == 0) {
            return;
        }
        if ((argb >>> 24) == 0xff) {
            g.setColor(argb & 0xffffff);
            g.fillRect(x, y, w, h);
            return;
        }
        // Partial alpha uses one w-pixel ARGB row, drawn once per line, so the cost grows with h.
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        Image strip = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(strip, x, y + j, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws a frame of the given thickness inside the rectangle. */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int thickness, int argb) {
        // The top and bottom strips span the full width and the sides only the middle. This stops
        // translucent corners being blended twice. A thickness above h / 2 gives negative side
        // heights, which draw nothing.
        fillRect(g, x, y, w, thickness, argb);
        fillRect(g, x, y + h - thickness, w, thickness, argb);
        fillRect(g, x, y + thickness, thickness, h - 2 * thickness, argb);
        fillRect(g, x + w - thickness, y + thickness, thickness, h - 2 * thickness, argb);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        g.setColor(color & 0xffffff);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Style bits 0..8 stand for the cells of a 3x3 grid round the text (bit 4 the text itself):
     * the text is drawn in altColor at each set cell, then in color on top. 495 is a full outline,
     * 170 the four sides, 256 a shadow to the lower right, 0 plain text.
     */
    public static void drawString(Graphics g, String text, int x, int y, int color, int altColor, int style) {
        g.setFont(font);
        g.setColor(altColor & 0xffffff);
        for (int bit = 0; bit < 9; bit++) {
            if (bit != 4 && (style >> bit & 1) != 0) {
                // Bit b draws at offset (b % 3 - 1, b / 3 - 1): bit 0 at (-1, -1), bit 8 at (+1,
                // +1). 495 is 511 without bit 4.
                g.drawString(text, x + bit % 3 - 1, y + bit / 3 - 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(color & 0xffffff);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws text placed inside the box (x, y, w, h) by the anchor. */
    public static void drawText(Graphics g, String text, int color, int altColor, int x, int y, int w, int h, int style, int anchor) {
        drawString(g, text, alignX(stringWidth(text), x, w, anchor), alignY(fontHeight, y, h, anchor), color, altColor, style);
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int transform) {
        drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), x, y, transform);
    }

    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int x, int y) {
        drawRegion(g, image, srcX, srcY, w, h, x, y, 0);
    }

    private static void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int x, int y, int transform) {
        // A null image or an empty region draws nothing.
        if (image == null || w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(image, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws number with a strip of ten digit images, 0 to 9 from the left. */
    public static void drawNumber(Graphics g, Image digits, int x, int y, int number) {
        String text = String.valueOf(number);
        int w = digits.getWidth() / 10;
        for (int i = 0; i < text.length(); i++) {
            // Digit c is taken from source x (c - '0') * w; in a 100-pixel strip, '7' starts at
            // 70. Only digits have a cell, so the number must not be negative.
            drawRegion(g, digits, (text.charAt(i) - '0') * w, 0, w, digits.getHeight(), x + i * w, y);
        }
    }

    /** A track of height h with a thumb sized visible/total, placed at pos of total - 1. */
    public static void drawScrollBar(Graphics g, int x, int y, int w, int h, int visible, int total, int pos, int color) {
        g.setColor(color & 0xffffff);
        g.drawRect(x, y, w, h);
        // A total of zero or less draws only the track, and this avoids dividing by zero.
        if (total <= 0) {
            return;
        }
        // Example: h 100, visible 5 and total 20 give a thumb of 25. pos 19 puts its top at 75 *
        // 19 / 19 = 75, the bottom of the track.
        int thumb = Math.max(2, h * Math.min(visible, total) / total);
        int top = total > 1 ? (h - thumb) * pos / (total - 1) : 0;
        g.fillRect(x, y + top, w, thumb);
    }
}
