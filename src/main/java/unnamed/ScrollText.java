/*
 * Wraps a string to a maximum width, recording inline markup changes of style and two colours by
 * line and column, then paints a window of the wrapped lines, with a scroll bar when the text
 * overflows. setText fills lines, lineMarks and the measured sizes that paint and updateScroll
 * rely on, so it must run before paint. updateScroll moves scrollOffset each frame according to
 * mode, and paint turns that offset into a first line and a pixel shift. The font is switched to
 * fontId while measuring or drawing and restored afterwards.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {    
    /**
     * Key masks in the order updateScroll uses them: up a line, down a line, back a page, forward
     * a page.
     */
    private static int[] keyCodes = {4100, 8448, 16400, 327712};
    private int[] keys = keyCodes;
    /**
     * 0 scrolls by keys with a scroll bar when needed, 1 pages forward on a key, 2 scrolls upward
     * on its own in a loop.
     */
    private int mode;
    /**
     * Set in mode 0 when the wrapped text is taller than maxHeight; it narrows wrapping by 5
     * pixels and makes paint draw the bar in that strip.
     */
    private boolean truncated;
    private int width;
    private int visibleHeight;
    private int maxWidth;
    private int maxHeight;
    private String[] lines;
    /**
     * maxHeight rounded down to whole lines, e.g. 100 with lineHeight 22 gives 88; used as the
     * page size.
     */
    private int snapHeight;
    private int lineHeight;
    private int contentHeight;
    private int textWidth;
    private int background;
    private int color;
    private int altColor;
    private int borderColor = -10066330;
    private int scrollColor = -5592406;
    /**
     * Bit 1 shrinks width to the widest line, bit 2 shrinks height to the content when it fits,
     * bit 4 sizes height to all of the content and never truncates.
     */
    private int flags;
    private int extraSpace = 0;
    public int fontSize = 20;
    private int scrollStep = 2;
    private int holdCount = 0;
    /**
     * Pixel distance from the top of the content to the top of the view; in mode 2 it starts
     * negative so the text enters from below.
     */
    private int scrollOffset;
    /**
     * One entry per markup, in text order: wrapped line index, column within that line, then the
     * style and both colours in force after it.
     */
    private int[][] lineMarks;
    public int fontId = 8;

    public ScrollText(int mode, int maxWidth, int maxHeight, int reserved1, int altColor, int reserved2, int reserved3) {
        this.mode = mode;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        color = -1;
        this.altColor = altColor;
        background = 0;
        flags = 0;
        lineMarks = new int[0][];
    }

    public final void setText(String text) {
        int savedFont = Utils.font.getSize();
        Utils.setFontSize(fontId);
        // Clears marks left by a previous text so they are not applied to the new one.
        reset();
        lineHeight = Utils.fontHeight + 2;
        Vector wrapped = new Vector();
        textWidth = maxWidth;
        truncated = false;
        StringBuffer line = new StringBuffer();
        int style = 0;
        int markColor = color;
        int markAltColor = altColor;
        int length = text.length();
        for (int pos = 0; pos < length; pos++) {
            if (text.charAt(pos) != '\n' && text.charAt(pos) != '|') {
                // a backquote starts a markup: `cRRGGBB, `bRRGGBB or `s followed by a style letter
                if (text.charAt(pos) == '`') {
                    int markCount = lineMarks.length;
                    int[][] oldMarks = lineMarks;
                    lineMarks = new int[markCount + 1][];
                    System.arraycopy(oldMarks, 0, lineMarks, 0, markCount);
                    lineMarks[markCount] = new int[5];
                    lineMarks[markCount][0] = wrapped.size();
                    // The mark points at the next character to be appended, so paint splits the
                    // line exactly there.
                    lineMarks[markCount][1] = line.length();
                    switch (text.charAt(pos + 1)) {
                        case 'c': {
                            // Six hex digits after `c become an opaque colour, e.g. `cFF0000 gives
                            // 0xFFFF0000; pos moves past the digits so the loop's increment lands
                            // just after the markup.
                            markColor = Integer.valueOf(text.substring(pos + 2, pos + 8), 16).intValue() | 0xff000000;
                            pos += 7;
                            break;
                        }
                        case 'b': {
                            markAltColor = Integer.valueOf(text.substring(pos + 2, pos + 8), 16).intValue() | 0xff000000;
                            pos += 7;
                            break;
                        }
                        case 's': {
                            // An unknown letter keeps the previous style; the mark still stores
                            // the full current state, so each mark can be applied on its own.
                            switch (text.charAt(pos + 2)) {
                                case 'S': {
                                    style = 256;
                                    break;
                                }
                                case 'C': {
                                    style = 170;
                                    break;
                                }
                                case 'N': {
                                    style = 0;
                                    break;
                                }
                                case 'A': {
                                    style = 495;
                                }
                            }
                            pos += 2;
                        }
                    }
                    lineMarks[markCount][2] = style;
                    lineMarks[markCount][3] = markColor;
                    lineMarks[markCount][4] = markAltColor;
                } else {
                    line.append(text.charAt(pos));
                    if (Utils.stringWidth(line.toString()) > textWidth) {
                        // The character that overflowed is removed and pos stepped back so it
                        // starts the next line; wrapping is per character, not per word.
                        line.setLength(line.length() - 1);
                        pos--;
                        wrapped.addElement(line.toString());
                        line.setLength(0);
                    }
                }
            } else {
                wrapped.addElement(line.toString());
                line.setLength(0);
            }
            // The final character flushes the buffer, so a text ending in a break gets a trailing
            // empty line; empty text yields no lines at all.
            if (pos == length - 1) {
                wrapped.addElement(line.toString());
            }
            int totalHeight;
            // text does not fit: restart the wrapping with room for the scroll bar
            if (mode == 0 && !truncated && (flags & 4) == 0 && ((totalHeight = wrapped.size() * lineHeight) > maxHeight || totalHeight == maxHeight && pos < length - 1)) {
                truncated = true;
                pos = -1;
                textWidth = maxWidth - 5;
                wrapped.removeAllElements();
                line.setLength(0);
            }
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        contentHeight = lines.length * lineHeight;
        // Width follows the widest line, plus 5 for the bar when truncated; otherwise the box is
        // maxWidth wide.
        if ((flags & 1) != 0) {
            textWidth = 0;
            for (int i = 0; i < lines.length; i++) {
                int lineWidth;
                if ((lineWidth = Utils.stringWidth(lines[i])) > textWidth) {
                    textWidth = lineWidth;
                }
            }
            width = textWidth;
            if (truncated) {
                width += 5;
            }
        } else {
            width = maxWidth;
        }
        if ((flags & 4) != 0) {
            visibleHeight = contentHeight;
            snapHeight = contentHeight;
        } else {
            snapHeight = maxHeight / lineHeight * lineHeight;
            // E.g. maxHeight 100 and lineHeight 22: 66 pixels of content shows at 66, while 132
            // pixels shows at 88 and scrolls.
            if ((flags & 2) != 0) {
                visibleHeight = contentHeight <= maxHeight ? contentHeight : snapHeight;
            } else {
                visibleHeight = maxHeight;
            }
        }
        scrollOffset = mode == 2 ? -visibleHeight : 0;
        Utils.setFontSize(savedFont);
    }

    public final void reset() {
        if (lines != null) {
            lineMarks = new int[0][];
            lines = null;
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        Utils.fillRect(graphics, x, y, width, visibleHeight, background);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clips to the text column only, so text never draws over the scroll bar strip.
        graphics.clipRect(x, y, textWidth, visibleHeight);
        int firstLine;
        int lineY;
        if (mode == 2 && scrollOffset < 0) {
            lineY = -scrollOffset;
            firstLine = 0;
        } else {
            firstLine = scrollOffset / lineHeight;
            lineY = -scrollOffset % lineHeight;
        }
        int limit;
        if (mode == 1) {
            // Mode 1 offsets are whole pages, so stopping at snapHeight leaves only whole lines on
            // each page.
            limit = snapHeight;
        } else {
            limit = visibleHeight;
        }
        int savedFont = Utils.font.getSize();
        Utils.setFontSize(fontId);
        int style = 0;
        int markColor = color;
        int markAltColor = altColor;
        int markIndex;
        // take the style of the last markup before the first visible line
        for (markIndex = lineMarks.length - 1; markIndex >= 0; markIndex--) {
            if (lineMarks[markIndex][0] < firstLine) {
                style = lineMarks[markIndex][2];
                markColor = lineMarks[markIndex][3];
                markAltColor = lineMarks[markIndex][4];
                break;
            }
        }
        // Marks at or after the first visible line are handled inside the line loop starting here;
        // with no earlier mark this becomes 0.
        markIndex++;
        for (int lineIndex = firstLine; lineIndex < lines.length && lineY < limit; lineIndex++, lineY += lineHeight) {
            int start = 0;
            int drawX = x;
            for (int mark = markIndex; mark < lineMarks.length; mark++) {
                if (lineMarks[mark][0] == lineIndex) {
                    // Each mark on this line ends a segment drawn in the state before it; the
                    // mark's state then applies to the rest of the line.
                    String part = lines[lineIndex].substring(start, lineMarks[mark][1]);
                    start = lineMarks[mark][1];
                    markIndex = mark;
                    Utils.drawText(graphics, part, markColor, markAltColor, drawX, y + lineY, textWidth, Utils.fontHeight, style, fontSize);
                    drawX += Utils.stringWidth(part);
                    style = lineMarks[mark][2];
                    markColor = lineMarks[mark][3];
                    markAltColor = lineMarks[mark][4];
                }
            }
            Utils.drawText(graphics, lines[lineIndex].substring(start, lines[lineIndex].length()), markColor, markAltColor, drawX, y + lineY, textWidth, Utils.fontHeight, style, fontSize);
        }
        Utils.setFontSize(savedFont);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (truncated) {
            int barX = x + width - 5;
            int trackY = y + 5 - 1;
            int trackHeight = visibleHeight - 8;
            Utils.fillRect(graphics, barX, y, 5, 5, 1, borderColor);
            Utils.fillRect(graphics, barX, y + visibleHeight - 5, 5, 5, 1, borderColor);
            Utils.fillRect(graphics, barX, trackY, 5, trackHeight, 1, borderColor);
            int thumbHeight;
            // Thumb size is the visible share of the content, at least 1; e.g. visible 88 of 176
            // gives a track of 80 and a thumb of 39.
            if ((thumbHeight = (trackHeight - 2) * visibleHeight / contentHeight) <= 0) {
                thumbHeight = 1;
            }
            // Position scales scrollOffset over the scrollable range; at offset 88 in that example
            // the thumb sits at 40, the far end of the track.
            int thumbY = (trackHeight - 2 - thumbHeight) * scrollOffset / (contentHeight - visibleHeight) + 1;
            Utils.fillRect(graphics, barX + 2, y + 1, 1, 1, scrollColor);
            Utils.fillRect(graphics, barX + 1, y + 2, 1, 1, scrollColor);
            Utils.fillRect(graphics, barX + 3, y + 2, 1, 1, scrollColor);
            Utils.fillRect(graphics, barX + 2, y + visibleHeight - 2, 1, 1, scrollColor);
            Utils.fillRect(graphics, barX + 1, y + visibleHeight - 3, 1, 1, scrollColor);
            Utils.fillRect(graphics, barX + 3, y + visibleHeight - 3, 1, 1, scrollColor);
            Utils.fillRect(graphics, barX + 1, trackY + thumbY, 3, thumbHeight, scrollColor);
        }
    }

    public final void paintAt(Graphics graphics, int x, int y, int areaWidth, int areaHeight, int anchor) {
        paint(
                graphics,
                Utils.alignX(width, x, areaWidth, anchor),
                Utils.alignY(visibleHeight, y, areaHeight, anchor)
        );
    }

    /**
     * Returns true when the text is finished: none set, mode 0 asked to page past the end, mode 1
     * on its last page, or mode 2 after a full pass.
     */
    public final boolean updateScroll() {
        if (lines == null || lines.length == 0) {
            return true;
        }
        switch (mode) {
            case 0: {
                // A held key repeats only after holdCount passes 5 calls; a fresh press acts at
                // once.
                if (holdCount > 5 && GameCanvas.isHeld(keys[0]) || GameCanvas.isKeyPressed(keys[0])) {
                    scrollOffset -= lineHeight;
                } else if (holdCount > 5 && GameCanvas.isHeld(keys[1]) || GameCanvas.isKeyPressed(keys[1])) {
                    scrollOffset += lineHeight;
                } else if (holdCount > 5 && GameCanvas.isHeld(keys[2]) || GameCanvas.isKeyPressed(keys[2])) {
                    scrollOffset -= snapHeight;
                } else if (holdCount > 5 && GameCanvas.isHeld(keys[3]) || GameCanvas.isKeyPressed(keys[3])) {
                    if (scrollOffset >= contentHeight - visibleHeight) {
                        return true;
                    }
                    scrollOffset += snapHeight;
                }
                if (GameCanvas.isHeld(keys[0] | keys[1] | keys[2] | keys[3])) {
                    ++holdCount;
                } else {
                    holdCount = 0;
                }
                // The end clamp runs before the zero clamp, so content shorter than the view, e.g.
                // 66 in 88, ends at offset 0 rather than -22.
                if (scrollOffset + visibleHeight > contentHeight) {
                    scrollOffset = contentHeight - visibleHeight;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                return false;
            }
            case 1: {
                if (GameCanvas.isKeyPressed(keys[3] | Integer.MIN_VALUE >>> 4)) {
                    // Pages only while another page starts inside the content; e.g. content 176
                    // with pages of 88 advances once and then reports done.
                    if (scrollOffset + snapHeight < contentHeight) {
                        scrollOffset += snapHeight;
                        return false;
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                GameCanvas.isHeld(keys[1]);
                // Moves scrollStep pixels per call; once the last line has passed the top it
                // restarts from below the view.
                scrollOffset += scrollStep;
                if (scrollOffset >= contentHeight) {
                    scrollOffset = -visibleHeight;
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
