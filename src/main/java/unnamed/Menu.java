package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of text options with one selected. Up and down move the selection, wrapping
 * from the last option to the first and back; the visible window of rows follows it. The
 * highlight bar and the scroll bar are drawn by the caller (GameCanvas.paintBar) from
 * {@link #getCursorRow}, {@link #getItemHeight} and the sizes.
 */
public class Menu {

    String[] items;
    int width;
    int rowHeight;
    int visibleRows;
    TextRenderer font;
    int selected;
    int first;

    /** visibleRows larger than the option count shows all options. */
    public Menu(String[] items, int width, int rowHeight, int visibleRows, TextRenderer font) {
        this.items = items;
        this.width = width;
        this.rowHeight = rowHeight;
        this.visibleRows = Math.min(visibleRows, items.length);
        this.font = font;
    }

    /** Used only by the script choice menu; what the flag meant is not known, and it is not used. */
    public Menu(String[] items, int width, int rowHeight, int visibleRows, TextRenderer font, boolean flag) {
        this(items, width, rowHeight, visibleRows, font);
    }

    /** Moves the selection by the up and down keys. */
    public void update() {
        if (items.length == 0) {
            return;
        }
        if (Draw.keyPressed(0, true)) {
            selected = selected > 0 ? selected - 1 : items.length - 1;
        }
        if (Draw.keyPressed(1, true)) {
            selected = selected < items.length - 1 ? selected + 1 : 0;
        }
        if (selected < first) {
            first = selected;
        } else if (selected >= first + visibleRows) {
            first = selected - visibleRows + 1;
        }
    }

    /**
     * The per-frame call of the in-game menu screens, beside {@link #update} in their input
     * handlers. What it did is not known; the selection moves only in update, so it does nothing.
     */
    public void tick() {
    }

    public int selectedIndex() {
        return selected;
    }

    public int getItemCount() {
        return items.length;
    }

    public int visibleCount() {
        return visibleRows;
    }

    public int firstVisible() {
        return first;
    }

    /** Row of the selection inside the visible window. */
    public int getCursorRow() {
        return selected - first;
    }

    public int getItemHeight() {
        return rowHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return visibleRows * rowHeight;
    }

    /**
     * Draws the visible options from (x, y), each centred in its row height. normal and selected
     * are {colour, outline colour, outline mode}; align 0 centres each option in the width, 1
     * puts it at the left.
     */
    public void paint(Graphics g, int x, int y, int[] normal, int[] selected, byte align) {
        for (int row = 0; row < visibleRows; row++) {
            String s = items[first + row];
            int[] c = first + row == this.selected ? selected : normal;
            int sx = align == 0 ? x + (width - font.stringWidth(s)) / 2 : x;
            font.drawString(g, s, sx, y + row * rowHeight + (rowHeight - font.lineHeight()) / 2,
                    c[0], c[1], (byte) c[2]);
        }
    }
}
