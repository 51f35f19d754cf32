package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A word-wrapped text box. The text is wrapped to the width given to the constructor with the
 * given font: {@code \n} starts a new line, a line that would grow past the width breaks before
 * the character that does not fit, and a Latin word that does not fit moves to the next line
 * whole. {@code <c=rrggbb,rrggbb,n>...</c>} draws its text in another colour, outline colour and
 * outline mode (hex colours, decimal mode, as in {@link TextStyle}); {@code <e=n>} is an inline
 * emote, one character cell wide, drawn with action n of the icons that {@link Menu2} gives it.
 * The constructor's mode is the alignment of the lines: 0 centres each line in the width, 1 puts
 * it at the left. {@link #layout} sets the visible height, the line pitch and the scroll mode:
 * 0 static; 1 scrolls the text up by the scroll step each {@link #update} until its last line is
 * in view, {@link #scrolling} being true until then; 2 scrolls a line per press of up or down.
 * Until layout is called the box is as high as its text and does not scroll.
 */
public class Dialog {

    static final char EMOTE = 0xffff;

    public boolean scrolling;

    Animation icons;

    TextRenderer font;
    int width;
    byte align;
    byte verticalAlign;
    Vector styles = new Vector();
    Vector lines = new Vector();
    Vector attrs = new Vector();
    int viewHeight;
    int pitch;
    int scrollMode;
    int scrollStep = 1;
    int offset;

    /** style may be null: the text is then white without outline. */
    public Dialog(String text, int width, TextRenderer font, TextStyle style, byte mode) {
        this.width = width;
        this.font = font;
        this.align = mode;
        styles.addElement(style == null ? new int[] {0xffffff, 0, 0}
                : new int[] {style.color, style.outlineColor, style.mode});
        StringBuffer line = new StringBuffer();
        StringBuffer attr = new StringBuffer();
        int lineWidth = 0;
        char current = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            char a = current;
            if (text.startsWith("<c=", i)) {
                int end = text.indexOf('>', i);
                String tag = text.substring(i + 3, end);
                int p = tag.indexOf(',');
                int q = tag.indexOf(',', p + 1);
                styles.addElement(new int[] {Integer.parseInt(tag.substring(0, p), 16),
                        Integer.parseInt(tag.substring(p + 1, q), 16), Integer.parseInt(tag.substring(q + 1))});
                current = (char) (styles.size() - 1);
                i = end + 1;
                continue;
            }
            if (text.startsWith("</c>", i)) {
                current = 0;
                i += 4;
                continue;
            }
            if (text.startsWith("<e=", i)) {
                int end = text.indexOf('>', i);
                c = (char) Integer.parseInt(text.substring(i + 3, end));
                a = EMOTE;
                i = end + 1;
            } else {
                i++;
            }
            if (a != EMOTE && c == '\n') {
                addLine(line, attr);
                lineWidth = 0;
                continue;
            }
            int w = a == EMOTE ? font.charWidth() : font.stringWidth(String.valueOf(c));
            if (lineWidth + w > width && line.length() > 0) {
                int cut = line.length();
                if (a != EMOTE && isWordChar(c)) {
                    while (cut > 0 && attr.charAt(cut - 1) != EMOTE && isWordChar(line.charAt(cut - 1))) {
                        cut--;
                    }
                    if (cut == 0) {
                        cut = line.length();
                    }
                }
                String tail = line.toString().substring(cut);
                String tailAttr = attr.toString().substring(cut);
                line.setLength(cut);
                attr.setLength(cut);
                addLine(line, attr);
                line.append(tail);
                attr.append(tailAttr);
                lineWidth = font.stringWidth(tail);
                if (a != EMOTE && c == ' ') {
                    continue;
                }
            }
            line.append(c);
            attr.append(a);
            lineWidth += w;
        }
        addLine(line, attr);
        pitch = font.lineHeight();
        viewHeight = lines.size() * pitch;
    }

    private static boolean isWordChar(char c) {
        return c > ' ' && c < 128;
    }

    private void addLine(StringBuffer line, StringBuffer attr) {
        lines.addElement(line.toString());
        attrs.addElement(attr.toString());
        line.setLength(0);
        attr.setLength(0);
    }

    public void layout(int viewHeight, int lineHeight, int scrollMode) {
        this.viewHeight = viewHeight;
        this.pitch = lineHeight;
        this.scrollMode = scrollMode;
        start();
    }

    /** Pixels the auto-scroll of mode 1 moves per update. */
    public void setScrollStep(int step) {
        scrollStep = step;
    }

    /** Where a text lower than the box stands in it: 0 top, 1 middle, 2 bottom. */
    public void setAlignment(byte alignment) {
        verticalAlign = alignment;
    }

    /** Shows the text from its first line again and, in mode 1, scrolls it anew. */
    public void start() {
        offset = 0;
        scrolling = scrollMode == 1 && maxOffset() > 0;
    }

    private int maxOffset() {
        return Math.max(0, lines.size() * pitch - viewHeight);
    }

    public int lineCount() {
        return lines.size();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return viewHeight;
    }

    public void update() {
        if (scrollMode == 1 && scrolling) {
            offset += scrollStep;
            if (offset >= maxOffset()) {
                offset = maxOffset();
                scrolling = false;
            }
        } else if (scrollMode == 2) {
            if (Draw.keyPressed(0, true)) {
                offset = Math.max(0, offset - pitch);
            }
            if (Draw.keyPressed(1, true)) {
                offset = Math.min(maxOffset(), offset + pitch);
            }
        }
    }

    /** Draws the lines in view with the box's top-left at (x, y), clipped to the box. */
    public void draw(Graphics g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, viewHeight);
        int top = y - offset;
        int textHeight = lines.size() * pitch;
        if (textHeight < viewHeight) {
            top += verticalAlign * (viewHeight - textHeight) / 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            int lineY = top + i * pitch;
            if (lineY + pitch > y && lineY < y + viewHeight) {
                drawLine(g, i, align == 0 ? x + (width - lineWidth(i)) / 2 : x, lineY);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    int lineWidth(int line) {
        String s = (String) lines.elementAt(line);
        String a = (String) attrs.elementAt(line);
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += a.charAt(i) == EMOTE ? font.charWidth() : font.stringWidth(s.substring(i, i + 1));
        }
        return w;
    }

    /** Draws one line, its top-left at (x, y), run by run of one style. */
    void drawLine(Graphics g, int line, int x, int y) {
        String s = (String) lines.elementAt(line);
        String a = (String) attrs.elementAt(line);
        int i = 0;
        while (i < s.length()) {
            char k = a.charAt(i);
            if (k == EMOTE) {
                if (icons != null) {
                    icons.drawLoop(g, s.charAt(i), Collision.tick, x, y, false);
                }
                x += font.charWidth();
                i++;
                continue;
            }
            int j = i + 1;
            while (j < s.length() && a.charAt(j) == k) {
                j++;
            }
            String run = s.substring(i, j);
            int[] style = (int[]) styles.elementAt(k);
            font.drawString(g, run, x, y, style[0], style[1], (byte) style[2]);
            x += font.stringWidth(run);
            i = j;
        }
    }
}
