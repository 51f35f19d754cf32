package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The text of the portrait speech box, wrapped like a {@link Dialog} (with its {@code \n} and
 * colour tags) and handed out line by line: the canvas shows two lines a page and reveals them a
 * character at a time by clipping. {@code <e=n>} in the text shows action n of the icons
 * animation (the emotes) as one character cell, its top-left at the cell's top-left.
 */
public class Menu2 {

    int width;
    TextRenderer font;
    TextStyle style;
    Animation icons;
    Dialog text;

    public Menu2(String text, int width, TextRenderer font, TextStyle style, Animation icons) {
        this.width = width;
        this.font = font;
        this.style = style;
        this.icons = icons;
        setText(text);
    }

    public void setText(String s) {
        text = new Dialog(s, width, font, style, (byte) 1);
        text.icons = icons;
    }

    public int getLineCount() {
        return text.lineCount();
    }

    /** Width in pixels of the line. */
    public int lineWidth(int line) {
        return text.lineWidth(line);
    }

    /** Draws the line with its top-left at (x, y). */
    public void paintLine(Graphics g, int line, int x, int y) {
        text.drawLine(g, line, x, y);
    }

    /** Drops the text once the last page is passed; setText gives it new text. */
    public void close() {
        text = null;
    }
}
