package unnamed;

/**
 * A cursor over a grid of count cells laid out columns to a row; it draws nothing. Left and
 * right step through the cells in order, wrapping from the last cell to the first and back; up
 * and down move a row, stopping at the first and last row (down onto a shorter last row lands on
 * its last cell). {@link #cursorIndex} is the cell under the cursor; {@link #row} and
 * {@link #column} follow it at each update, so a caller may set cursorIndex directly. The screens
 * scroll their own window of rows.
 */
public class Animator {

    public int row;
    public int column;
    public int cursorIndex;
    int count;
    int columns;

    public Animator(int count, int visibleRows, int columns) {
        this.count = count;
        this.columns = columns;
    }

    /** Moves the cursor by the arrow keys. */
    public void update() {
        if (count > 0) {
            if (Draw.keyPressed(2, true)) {
                cursorIndex = cursorIndex > 0 ? cursorIndex - 1 : count - 1;
            }
            if (Draw.keyPressed(3, true)) {
                cursorIndex = cursorIndex < count - 1 ? cursorIndex + 1 : 0;
            }
            if (Draw.keyPressed(0, true) && cursorIndex >= columns) {
                cursorIndex -= columns;
            }
            if (Draw.keyPressed(1, true)) {
                if (cursorIndex + columns < count) {
                    cursorIndex += columns;
                } else if (cursorIndex / columns < (count - 1) / columns) {
                    cursorIndex = count - 1;
                }
            }
        }
        row = cursorIndex / columns;
        column = cursorIndex % columns;
    }

    /** The input handlers' call before they test fire: the same key handling as update. */
    public void handleInput() {
        update();
    }

    public int selectedIndex() {
        return cursorIndex;
    }

    public int selectedRow() {
        return row;
    }

    /** Sets the cell count, keeping the cursor on a cell (on 0 when there is none). */
    public void setCount(int count) {
        this.count = count;
        if (cursorIndex >= count) {
            cursorIndex = Math.max(0, count - 1);
        }
        row = cursorIndex / columns;
        column = cursorIndex % columns;
    }
}
