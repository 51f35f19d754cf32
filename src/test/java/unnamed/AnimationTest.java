/*
 * Checks that Animation.load parses a text sheet and that the drawing methods place cells
 * correctly. A Graphics subclass records each drawRegion call instead of drawing, and every test
 * loads the sheet anew through sheet().
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class AnimationTest {

    /**
     * The parser must skip the '#' line, the blank line and the trailing comments, and it must
     * accept the CRLF ending. An action entry frame:ticks expands into that many ticks of the
     * frame, and a third number 1 marks those ticks as hits.
     */
    static final String SHEET = "# test sheet\n"
            + "size 48 64\r\n"
            + "frame 0,0,0,48,64,0,-64   # first\n"
            + "\n"
            + "frame 0,48,0,48,64,0,-64 1,0,0,8,4,40,-70,5\n"
            + "action 0:3 1:3\n"
            + "action 0:2 1:2:1 0:2\n";

    /** Records the drawRegion calls: source x, transform, x, y. */
    static class Recorder extends Graphics {
        Vector calls = new Vector();

        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
            calls.addElement(new int[] {sx, t, x, y});
        }

        int[] first() {
            return (int[]) calls.elementAt(0);
        }
    }

    static Animation sheet() {
        // Two null slots cover cell image slots 0 and 1; the Recorder never reads the image.
        return Animation.load(SHEET.getBytes(), new Image[2]);
    }

    @Test
    public void parsesSizeFramesAndActionsExpandedToTicks() {
        Animation a = sheet();
        assertEquals(48, a.width);
        assertEquals(64, a.height);
        assertEquals(2, a.frames.length);
        assertEquals(2, a.sequences.length);
        assertEquals(6, a.sequences[1].frameCount);
        assertArrayEquals(new int[] {0, 0, 1, 1, 0, 0}, a.sequences[1].frameIndices);
        boolean[] hits = a.sequences[1].hitFrames;
        for (int i = 0; i < hits.length; i++) {
            assertEquals(i == 2 || i == 3, hits[i]);
        }
    }

    @Test
    public void boundsCoverAllCellsAndMirror() {
        Animation a = sheet();
        // The second cell is turned (transform 5), so it covers 4 x 8 from (40, -70).
        FrameBounds b = a.boundsOf(a.frames[1], false);
        assertArrayEquals(new int[] {0, -70, 48, 70}, new int[] {b.x, b.y, b.width, b.height});
        // Mirrored, the box flips about x = 0: its left edge becomes minus the old right edge,
        // -48, and the width stays 48.
        b = a.boundsOf(a.frames[1], true);
        assertEquals(-48, b.x);
        assertEquals(48, b.width);
    }

    @Test
    public void drawHoldsTheEndsAndDrawLoopWraps() {
        Animation a = sheet();
        // Each case is a tick, the expected source x and 0 for draw or 1 for drawLoop. Action 0
        // shows frame 0 (source x 0) on ticks 0 to 2 and frame 1 (x 48) on ticks 3 to 5. So draw
        // clamps 100 to 5 and -1 to 0, while drawLoop wraps modulo 6, turning 9 into 3 and -1 into
        // 5.
        int[][] cases = {{100, 48, 0}, {6, 48, 0}, {5, 48, 0}, {-1, 0, 0}, {2, 0, 0}, {3, 48, 0},
                {6, 0, 1}, {9, 48, 1}, {-1, 48, 1}, {13, 0, 1}};
        for (int i = 0; i < cases.length; i++) {
            Recorder g = new Recorder();
            if (cases[i][2] == 0) {
                a.draw(g, 0, cases[i][0], 10, 100, false);
            } else {
                a.drawLoop(g, 0, cases[i][0], 10, 100, false);
            }
            // The first recorded call is the frame's first cell, whose source x tells which frame
            // was drawn.
            assertEquals("tick " + cases[i][0], cases[i][1], g.first()[0]);
        }
    }

    @Test
    public void flipMirrorsAroundTheDrawingPoint() {
        Animation a = sheet();
        Recorder g = new Recorder();
        a.drawFrame(g, a.frames[1], 100, 200, true);
        // A mirrored cell at offset x with drawn width w lands at 100 - (x + w). The first cell
        // lands at 52 with transform 2 (MIRROR) in place of 0, and the turned 4-wide cell at
        // offset 40 lands at 56. The y values stay 200 plus the offset: 136 and 130.
        assertArrayEquals(new int[] {48, 2, 52, 136}, (int[]) g.calls.elementAt(0));
        // A turned cell is mirrored upside down in its source: 5 (ROT90) becomes 4.
        assertArrayEquals(new int[] {0, 4, 56, 130}, (int[]) g.calls.elementAt(1));
    }
}
