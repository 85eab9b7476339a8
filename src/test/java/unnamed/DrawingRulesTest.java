/*
 * Runs drawing and loading rules against the started game and checks them through assertions: how
 * ScrollText splits text into lines and keeps its markup, how the style bits of Utils.drawString
 * add coloured copies, how Utils.fillRect blends by alpha, and what Utils.loadPak returns.
 * ScrollText's private fields are read through GameDriver.get, so renaming them breaks these
 * tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the start screens rest on: ScrollText wrapping and markup, text styles, ARGB fills and
 * pak reading.
 */
public class DrawingRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // GameDriver.start starts the game only once per JVM and then waits for loading to reach
        // 100, so every test class can call it.
        GameDriver.start();
    }

    @Test
    public void scrollTextBreaksAtBarsAndWidthAndRecordsMarkup() throws Exception {
        ScrollText text = new ScrollText(1, 60, 200, -1, -65536, 0, 0);
        // The test expects the backquoted markup to leave the text, so "`cff0000red`sS shadow"
        // becomes "red shadow", with its colour and the style 256 kept in lineMarks[1].
        text.setText("ab|`cff0000red`sS shadow|WWWWWWWWWWWWWWWWWWWW");
        String[] lines = (String[]) GameDriver.get(text, "lines");
        assertEquals("ab", lines[0]);
        assertEquals("red shadow", lines[1]);
        assertTrue("the long word wraps", lines.length > 3);
        // 8 is Font.SIZE_SMALL, the size Utils starts with, so the widths below are measured in
        // that font.
        Utils.setFontSize(8);
        for (int i = 0; i < lines.length; i++) {
            // No line may be wider than the 60 passed to the constructor; the run of W's has to
            // break inside the word.
            assertTrue(lines[i], Utils.stringWidth(lines[i]) <= 60);
        }
        int[][] marks = (int[][]) GameDriver.get(text, "lineMarks");
        assertArrayEquals(new int[]{1, 0, 0, 0xffff0000, -65536}, marks[0]);
        assertArrayEquals(new int[]{1, 3, 256, 0xffff0000, -65536}, marks[1]);
    }

    @Test
    public void modeZeroTextTooTallForItsBoxWrapsAgainBesideAScrollBar() throws Exception {
        ScrollText text = new ScrollText(0, 60, 20, -1, -65536, 0, 0);
        text.setText("one|two|three");
        // Three lines don't fit a box 20 high, so the text is expected to be flagged and wrapped
        // again 5 pixels narrower, 60 down to 55.
        assertEquals(Boolean.TRUE, GameDriver.get(text, "truncated"));
        assertEquals(Integer.valueOf(55), GameDriver.get(text, "textWidth"));
    }

    private static int countColour(Image image, int rgb) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == rgb) {
                count++;
            }
        }
        return count;
    }

    /**
     * On black, red can only come from the altColor copies, because the text itself is white; the
     * count therefore grows with the number of style cells set.
     */
    private static int outlinePixels(int style) {
        Image image = Image.createImage(40, 30);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 30);
        Utils.drawString(g, "II", 10, 5, 0xffffff, 0xff0000, style);
        return countColour(image, 0xff0000);
    }

    @Test
    public void styleBitsDrawTheOutlineOrShadow() {
        // Traced through the bits: 0 sets none, 256 only bit 8 (offset +1,+1), 170 bits 1, 3, 5
        // and 7 (the four sides), 495 every bit but 4 (all eight neighbours).
        assertEquals(0, outlinePixels(0));
        int shadow = outlinePixels(256);
        int sides = outlinePixels(170);
        int outline = outlinePixels(495);
        assertTrue(shadow > 0);
        assertTrue(sides > shadow);
        assertTrue(outline > sides);
    }

    @Test
    public void argbFillBlendsByAlpha() {
        Image image = Image.createImage(4, 4);
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 4, 4);
        // Alpha 0x80 takes the strip path and darkens white to about 127; alpha 0 returns early,
        // leaving the right half white.
        Utils.fillRect(g, 0, 0, 2, 4, 0x80000000);
        Utils.fillRect(g, 2, 0, 2, 4, 0x00000000);
        int[] pixels = new int[16];
        image.getRGB(pixels, 0, 4, 0, 0, 4, 4);
        int grey = pixels[0] & 0xff;
        assertTrue("half black over white: " + grey, grey > 100 && grey < 160);
        assertEquals(0xffffff, pixels[3] & 0xffffff);
    }

    @Test
    public void pakGivesItsCountAndEachImage() {
        // Entry 24 is an image 380 pixels high.
        assertEquals(28, Utils.loadPak("/ui.pak"));
        assertEquals(380, Utils.loadImage(24).getHeight());
        Utils.unloadPak();
        // With no such resource, openStream returns null, readInt throws, and the catch turns it
        // into 0.
        assertEquals(0, Utils.loadPak("/missing.pak"));
    }
}
