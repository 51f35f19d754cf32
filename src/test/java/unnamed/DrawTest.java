/*
 * Checks Draw's key latching. pressKey maps a key code to one index from 0 to 22, and a press
 * stays readable after its release until keyPressed with true consumes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class DrawTest {
    @Before
    public void clear() {
        Draw.resetKeys();
    }

    /** The key index that keyCode latches, or -1 when it latches none. */
    private static int indexOf(int keyCode) {
        Draw.resetKeys();
        Draw.pressKey(keyCode);
        int found = -1;
        // Each index is read with true, which consumes it, and the assertion fails if a second
        // index also latches.
        for (int i = 0; i <= 22; i++) {
            if (Draw.keyPressed(i, true)) {
                assertEquals("one index per key", -1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    public void keyCodesMapToTheKeyIndexes() {
        // Codes -1 to -5 map to indexes 0 to 4 and the soft keys -6 and -7 to 9 and 10. The digits
        // '0' to '9' map to 11 to 20, and 'a' maps to none.
        int[] arrows = {-1, -2, -3, -4, -5};
        for (int i = 0; i < arrows.length; i++) {
            assertEquals(i, indexOf(arrows[i]));
        }
        assertEquals(9, indexOf(-6));
        assertEquals(10, indexOf(-7));
        for (int k = 0; k <= 9; k++) {
            assertEquals(11 + k, indexOf('0' + k));
        }
        assertEquals(21, indexOf('#'));
        assertEquals(22, indexOf('*'));
        assertEquals(-1, indexOf('a'));
    }

    @Test
    public void aPressActsOnceEvenAfterItsRelease() {
        Draw.pressKey(-5);
        Draw.updateKeyState();
        Draw.releaseKey(-5);
        assertTrue(Draw.isKeyPressed());
        assertTrue(Draw.keyPressed(4, false));
        assertTrue(Draw.keyPressed(4, true));
        // The read with true consumed the press, so this read and isKeyPressed both come back
        // false.
        assertFalse(Draw.keyPressed(4, true));
        assertFalse(Draw.isKeyPressed());
    }
}
