package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawn with a device font (the type of Draw.font and Draw.menuFont).
 * <p>
 * Outline modes, as in TextStyle: 0 plain; 1 shadow, the outline colour one step right and down;
 * 2 outline, the outline colour one step around in all eight directions. The text colour is drawn
 * last, on top. A gradient string is cut into as many horizontal bands as the palette has
 * colours, top to bottom, each band drawn in its colour.
 */
public class TextRenderer {
    private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;
    private Font font;

    public TextRenderer(Font font) {
        this.font = font;
    }

    public int lineHeight() {
        return font.getHeight();
    }

    /** Width of one Chinese character: callers size text as length * charWidth(). */
    public int charWidth() {
        return font.charWidth('中');
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * Breaks text into lines at '\n' and before any character that would make the line wider than
     * maxWidth.
     */
    public String[] wrap(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i + 1 - start) > maxWidth) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void drawString(Graphics g, String s, int x, int y, int color) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, ANCHOR);
    }

    public void drawString(Graphics g, String s, int x, int y, int color, int outlineColor, byte mode) {
        drawStyled(g, s, x, y, color, outlineColor, 1, mode);
    }

    /** drawString with the shadow or outline offset by width pixels instead of one. */
    public void drawStyled(Graphics g, String s, int x, int y, int color, int outlineColor, int width, byte mode) {
        drawOutline(g, s, x, y, outlineColor, width, mode);
        drawString(g, s, x, y, color);
    }

    /** The last argument is unused: callers pass 0 only. */
    public void drawGradientString(Graphics g, String s, int x, int y, int[] palette, byte unused) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int h = font.getHeight();
        int w = font.stringWidth(s);
        for (int i = 0; i < palette.length; i++) {
            int top = y + i * h / palette.length;
            int bottom = y + (i + 1) * h / palette.length;
            if (bottom > top) {
                g.clipRect(x, top, w, bottom - top);
                drawString(g, s, x, y, palette[i]);
                g.setClip(clipX, clipY, clipW, clipH);
            }
        }
    }

    /**
     * A gradient string over a shadow or outline (outlineColor, mode); the byte after the palette
     * is unused, as in drawGradientString.
     */
    public void drawText(Graphics g, String s, int x, int y, int[] palette, byte unused, int outlineColor, byte mode) {
        drawOutline(g, s, x, y, outlineColor, 1, mode);
        drawGradientString(g, s, x, y, palette, unused);
    }

    private void drawOutline(Graphics g, String s, int x, int y, int outlineColor, int width, byte mode) {
        if (mode == 1) {
            drawString(g, s, x + width, y + width, outlineColor);
        } else if (mode == 2) {
            for (int dx = -width; dx <= width; dx += width) {
                for (int dy = -width; dy <= width; dy += width) {
                    if (dx != 0 || dy != 0) {
                        drawString(g, s, x + dx, y + dy, outlineColor);
                    }
                }
            }
        }
    }
}
