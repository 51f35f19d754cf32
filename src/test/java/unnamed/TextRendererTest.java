/*
 * Checks TextRenderer's line wrapping and widths over the emulator's medium system font, built
 * once for the class after TestDevice has set up the device.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {
    private static TextRenderer font;

    @BeforeClass
    public static void setUp() throws Exception {
        // Font.getFont needs the emulated device to be set up first.
        TestDevice.setUp();
        font = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }

    @Test
    public void wrapBreaksAtNewlines() {
        // Two newlines in a row give an empty line between them.
        assertArrayEquals(new String[] {"ab", "", "c"}, font.wrap("ab\n\nc", 1000));
    }

    @Test
    public void wrapFillsEachLineUpToTheWidth() {
        int w = font.charWidth();
        // At 3 × w each line holds three of these characters, so seven split as 3, 3, 1.
        assertArrayEquals(new String[] {"一二三", "四五六", "七"}, font.wrap("一二三四五六七", 3 * w));
        // One pixel short of 3 × w leaves room for only two.
        assertArrayEquals(new String[] {"一二", "三"}, font.wrap("一二三", 3 * w - 1));
    }

    @Test
    public void aCharacterWiderThanTheLineStillGetsALine() {
        // A width of 1 is narrower than any character, yet each character still gets a line of its
        // own.
        String[] lines = font.wrap("一二", 1);
        assertArrayEquals(new String[] {"一", "二"}, lines);
        assertTrue(font.stringWidth("一") > 1);
    }
}
