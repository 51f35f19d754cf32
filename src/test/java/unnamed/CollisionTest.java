/*
 * Checks the Collision drawing helpers pixel by pixel on a 20 x 6 image cleared to opaque black.
 * drawNumber picks digit cells from a strip, drawFrame counts frames row by row across a sheet,
 * and fillAlphaRect blends over what lies under it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class CollisionTest {
    private static final int BACK = 0xff000000;
    private Image screen;
    private Graphics g;
    /** Ten cells 2 x 3, cell d in colour 0xff0000 + d. */
    private Image digits;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        Collision.init();
        screen = Image.createImage(20, 6);
        g = screen.getGraphics();
        g.setColor(BACK);
        g.fillRect(0, 0, 20, 6);
        digits = Image.createImage(20, 3);
        Graphics d = digits.getGraphics();
        for (int i = 0; i < 10; i++) {
            d.setColor(0xff0000 + i);
            d.fillRect(i * 2, 0, 2, 3);
        }
    }

    private int pixel(int x, int y) {
        int[] p = new int[1];
        screen.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    @Test
    public void eachDigitIsItsCellAtItsPlace() {
        // Drawn from (1, 2), each digit is its 2 x 3 cell from the strip, placed 2 pixels after
        // the one before. Digit i covers x 1 + 2i and 2 + 2i on rows 2 to 4, and nothing reaches x
        // 0, x 9 or row 5. Expected pixels are the cell colour with full alpha added.
        Collision.drawNumber(g, digits, "3071", 1, 2, 2, 0);
        int[] expected = {3, 0, 7, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(0xffff0000 + expected[i], pixel(1 + 2 * i, 2));
            assertEquals(0xffff0000 + expected[i], pixel(2 + 2 * i, 4));
        }
        assertEquals(BACK, pixel(0, 2));
        assertEquals(BACK, pixel(9, 2));
        assertEquals(BACK, pixel(1, 5));
    }

    @Test
    public void alphaZeroDrawsNothingAndFullAlphaDrawsAll() {
        // With alpha 0 the pixel stays black; with 255 the cell for 5 shows fully, 0xff0005 with
        // opaque alpha.
        Collision.drawNumber(g, digits, "5", 0, 0, 2, 0, 0);
        assertEquals(BACK, pixel(0, 0));
        Collision.drawNumber(g, digits, "5", 0, 0, 2, 0, 255);
        assertEquals(0xffff0005, pixel(1, 2));
    }

    @Test
    public void framesCountRowByRow() {
        Image sheet = Image.createImage(4, 4);
        Graphics s = sheet.getGraphics();
        for (int i = 0; i < 4; i++) {
            s.setColor(0xff0000 + i);
            s.fillRect(i % 2 * 2, i / 2 * 2, 2, 2);
        }
        // On a 4-wide sheet of 2 x 2 frames, frame 2 is the first of the second row and is drawn
        // at (0, 0), and frame 3 is drawn at (2, 0). Nothing lands past x 3 or below row 1.
        Collision.drawFrame(g, sheet, 2, 2, 2, 0, 0, 0);
        Collision.drawFrame(g, sheet, 3, 2, 2, 0, 2, 0);
        assertEquals(0xffff0002, pixel(1, 1));
        assertEquals(0xffff0003, pixel(2, 0));
        assertEquals(BACK, pixel(4, 0));
        assertEquals(BACK, pixel(0, 2));
    }

    @Test
    public void translucentRectMixesWithWhatIsUnder() {
        // Alpha 0x80 is about half, so the red channel over black should come out near 0x80. The
        // range allows for rounding in the blend, and x 4 lies outside the 4-wide rect.
        Collision.fillAlphaRect(g, 0x80ffffff, 0, 0, 4, 4);
        int red = pixel(1, 1) >> 16 & 0xff;
        assertTrue("half white over black, got " + Integer.toHexString(pixel(1, 1)), red > 0x60 && red < 0xa0);
        assertEquals(BACK, pixel(4, 1));
    }
}
