/*
 * Checks Menu scrolling and Animator grid movement without a running game. Draw.pressKey sets a
 * key, the object's update() reacts to it, and the keys are reset before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    /**
     * Arrow directions as the negative key codes given to Draw.pressKey.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    @Before
    public void noKeys() {
        Draw.resetKeys();
    }

    static void press(Menu m, int key) {
        Draw.pressKey(key);
        m.update();
    }

    static void press(Animator a, int key) {
        Draw.pressKey(key);
        a.update();
    }

    @Test
    public void menuSelectionWrapsAndTheWindowFollowsIt() {
        Menu m = new Menu(new String[] {"a", "b", "c", "d"}, 50, 20, 2, null);
        // The height 40 is 20 times 2.
        assertEquals(40, m.getHeight());
        press(m, DOWN);
        press(m, DOWN);
        assertEquals(2, m.selectedIndex());
        // With two rows shown, selecting index 2 scrolls the window to start at 1, leaving the
        // cursor on its second row.
        assertEquals(1, m.firstVisible());
        assertEquals(1, m.getCursorRow());
        press(m, DOWN);
        press(m, DOWN);
        assertEquals(0, m.selectedIndex());
        assertEquals(0, m.firstVisible());
        press(m, UP);
        // UP from 0 wraps to the last item, 3, and the window moves to start at 2 so that item is
        // on its second row.
        assertEquals(3, m.selectedIndex());
        assertEquals(2, m.firstVisible());
        assertEquals(1, m.getCursorRow());
    }

    @Test
    public void gridCursorWrapsSidewaysAndStopsAtTheTopAndBottomRows() {
        Animator a = new Animator(10, 2, 4);
        press(a, LEFT);
        // Ten cells in rows of four: LEFT from 0 wraps to 9, which is row 2, column 1 (2 * 4 + 1).
        assertEquals(9, a.selectedIndex());
        assertEquals(2, a.row);
        assertEquals(1, a.column);
        press(a, RIGHT);
        assertEquals(0, a.selectedIndex());
        press(a, UP);
        assertEquals(0, a.selectedIndex());
        press(a, RIGHT);
        press(a, RIGHT);
        press(a, DOWN);
        // From cell 2, DOWN moves a row of four to 6. Cell 10 does not exist, so the next DOWN
        // lands on 9, and a further DOWN stays there.
        assertEquals(6, a.selectedIndex());
        press(a, DOWN);
        assertEquals(9, a.selectedIndex());
        press(a, DOWN);
        assertEquals(9, a.selectedIndex());
        assertEquals(2, a.selectedRow());
        a.setCount(3);
        // Shrinking to three cells clamps the selection to the last one, 2.
        assertEquals(2, a.selectedIndex());
        a.cursorIndex = 0;
        // Setting cursorIndex directly changes row and column only on the next update.
        a.update();
        assertEquals(0, a.row);
        assertEquals(0, a.column);
    }
}
