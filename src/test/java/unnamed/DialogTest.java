/*
 * Checks how Dialog and Menu2 lay out text, using a FakeFont with fixed widths that records each
 * styled drawString as text@x,y:colour/outline/mode. The Graphics object ignores clipping. The
 * tests cover line breaks, centring, colour tags, automatic scrolling and scrolling by keys. Keys
 * go through Draw.pressKey after resetKeys clears them before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import org.junit.Before;
import org.junit.Test;

public class DialogTest {

    /** Latin characters 6 pixels wide, others 10, lines 10 high; records what is drawn. */
    static class FakeFont extends TextRenderer {
        Vector drawn = new Vector();

        FakeFont() {
            // No device font is used; the overrides below answer sizes from fixed numbers.
            super(null);
        }

        public int lineHeight() {
            return 10;
        }

        public int charWidth() {
            return 10;
        }

        public int stringWidth(String s) {
            int w = 0;
            for (int i = 0; i < s.length(); i++) {
                w += s.charAt(i) < 128 ? 6 : 10;
            }
            return w;
        }

        public void drawString(Graphics g, String s, int x, int y, int color, int outline, byte mode) {
            // The outline is written in decimal, so a tag's 0000ff shows as 255.
            drawn.addElement(s + "@" + x + "," + y + ":" + Integer.toHexString(color) + "/" + outline + "/" + mode);
        }

        String drawn() {
            // Vector.toString gives "[a, b]"; clearing afterwards means each assertion sees only
            // what was drawn since the last call.
            String s = drawn.toString();
            drawn.removeAllElements();
            return s;
        }
    }

    FakeFont font = new FakeFont();
    /** Keeps no clip: the base class only complains. */
    Graphics g = new Graphics() {
        public int getClipX() {
            return 0;
        }

        public int getClipY() {
            return 0;
        }

        public int getClipWidth() {
            return 240;
        }

        public int getClipHeight() {
            return 320;
        }

        public void clipRect(int x, int y, int w, int h) {
        }

        public void setClip(int x, int y, int w, int h) {
        }
    };

    @Before
    public void noKeys() {
        // Clearing the keys stops a press latched in another test from scrolling a dialog here.
        Draw.resetKeys();
    }

    @Test
    public void wrapsAtTheWidthAndAtNewlines() {
        // Five 10-wide characters fill the 50 width, so the sixth starts a new line, and the
        // newline then puts "ab" on a third line. With a null style the text draws white with
        // outline 0 and mode 0, at x 0 because the last argument is 1.
        Dialog d = new Dialog("\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\nab", 50, font, null, (byte) 1);
        assertEquals(3, d.lineCount());
        d.draw(g, 0, 0);
        assertEquals("[\u4e00\u4e8c\u4e09\u56db\u4e94@0,0:ffffff/0/0, \u516d@0,10:ffffff/0/0, ab@0,20:ffffff/0/0]",
                font.drawn());
    }

    @Test
    public void movesALatinWordThatDoesNotFitWholeAndCentresInMode0() {
        // "hello world" would be 11 x 6 = 66 wide, over 60, so "world" starts the next line whole;
        // "again" moves down the same way.
        Dialog d = new Dialog("hello world again", 60, font, new TextStyle(0xff, 1, (byte) 2), (byte) 0);
        assertEquals(3, d.lineCount());
        d.draw(g, 0, 0);
        // "hello " is 36 wide, centred in 60 at 12; "again" is 30 wide, at 15.
        assertEquals("[hello @12,0:ff/1/2, world @12,10:ff/1/2, again@15,20:ff/1/2]", font.drawn());
    }

    @Test
    public void colourTagsChangeTheStyleOfTheirTextOnly() {
        // Each tag gives a colour and an outline colour in hex, then a mode, and the style applies
        // only until the closing tag. A segment starts where the one before ends: the tagged
        // segment is 6 + 6 + 10 = 22 wide from x 5, so the next starts at 27 and "x" at 37.
        Dialog d = new Dialog("<c=ff0000,000000,1>* \u952e</c>\u4f7f<c=00ff00,0000ff,2>x</c>", 200, font,
                new TextStyle(0xffffff, 0, (byte) 0), (byte) 1);
        assertEquals(1, d.lineCount());
        d.draw(g, 5, 7);
        assertEquals("[* \u952e@5,7:ff0000/0/1, \u4f7f@27,7:ffffff/0/0, x@37,7:ff00/255/2]", font.drawn());
    }

    @Test
    public void autoScrollStopsWithTheLastLineInView() {
        Dialog d = new Dialog("1\n2\n3\n4\n5", 100, font, null, (byte) 1);
        // The first layout number is the view height: 20 shows two of the five 10-high lines,
        // leaving 30 pixels to scroll.
        d.layout(20, 10, 1);
        d.setScrollStep(2);
        assertTrue(d.scrolling);
        for (int i = 0; i < 14; i++) {
            d.update();
        }
        assertTrue(d.scrolling);
        d.update();
        assertFalse(d.scrolling);
        d.update();
        d.draw(g, 0, 0);
        assertEquals("[4@0,0:ffffff/0/0, 5@0,10:ffffff/0/0]", font.drawn());
        // start() sets scrolling again, but a 50-high view holds all five lines, so layout finds
        // nothing to scroll.
        d.start();
        assertTrue(d.scrolling);
        d.layout(50, 10, 1);
        assertFalse(d.scrolling);
    }

    @Test
    public void upAndDownScrollALineInMode2WithinTheText() {
        Dialog d = new Dialog("1\n2\n3\n4", 100, font, null, (byte) 1);
        d.layout(20, 10, 2);
        Draw.pressKey(-2);
        d.update();
        d.draw(g, 0, 0);
        assertEquals("[2@0,0:ffffff/0/0, 3@0,10:ffffff/0/0]", font.drawn());
        for (int i = 0; i < 3; i++) {
            Draw.pressKey(-2);
            d.update();
        }
        d.draw(g, 0, 0);
        assertEquals("[3@0,0:ffffff/0/0, 4@0,10:ffffff/0/0]", font.drawn());
        Draw.pressKey(-1);
        d.update();
        d.draw(g, 0, 0);
        assertEquals("[2@0,0:ffffff/0/0, 3@0,10:ffffff/0/0]", font.drawn());
    }

    @Test
    public void menu2GivesLinesOneByOne() {
        Menu2 m = new Menu2("\u4e00\u4e8c\u4e09ab", 30, font, new TextStyle(0xffffff, 0, (byte) 2), null);
        assertEquals(2, m.getLineCount());
        assertEquals(12, m.lineWidth(1));
        m.paintLine(g, 1, 3, 4);
        assertEquals("[ab@3,4:ffffff/0/2]", font.drawn());
        m.setText("\u4e00<e=3>\u4e8c");
        assertEquals(1, m.getLineCount());
        assertEquals(30, m.lineWidth(0));
    }
}
