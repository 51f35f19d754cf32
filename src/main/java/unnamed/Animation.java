package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite animation read from a {@code .a2} file: frames composed of cells cut from images, and
 * actions that show frames tick by tick. The images are not in the file: the caller hands them
 * over in slots (the Image[] given to load, slot i being images[i]), and setImage can swap one.
 *
 * <p>The {@code .a2} file is UTF-8 text, one statement a line. Blank lines and everything from
 * {@code #} to the end of a line are skipped; words are separated by spaces or tabs. Frames and
 * actions are numbered from 0 in the order they appear.
 * <pre>
 * size W H                      the sprite box (width, height)
 * frame CELL CELL ...           a frame; no cell gives an empty frame
 *   CELL = slot,sx,sy,w,h,dx,dy[,t]
 *                               the w x h region at (sx, sy) of image slot, drawn with its
 *                               top-left at (dx, dy) from the drawing point, with Sprite
 *                               transform t (0 when left out; with 4..7 the drawn cell is h wide)
 * action STEP STEP ...          an action; at least one step
 *   STEP = frame:ticks[:hit]    shows the frame for that many ticks; hit 1 marks them hit frames
 * </pre>
 * For example, a 48x64 sprite drawn from its bottom-left corner, whose second action is an
 * attack that hits on its middle frame:
 * <pre>
 * size 48 64
 * frame 0,0,0,48,64,0,-64
 * frame 0,48,0,48,64,0,-64
 * action 0:3 1:3
 * action 0:2 1:2:1 0:2
 * </pre>
 * An action lasts the sum of its steps' ticks ({@link AnimationSequence#frameCount}). draw holds
 * the first frame before tick 0 and the last one after the end; drawLoop repeats the action.
 * Drawing flipped mirrors the frame around the drawing point's x.
 */
public class Animation {

    public AnimationSequence[] sequences;
    public SpriteFrame[] frames;
    public int width;
    public int height;
    Image[] images;

    public static Animation load(String path, Image[] images) {
        try {
            InputStream in = Animation.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return load(out.toByteArray(), images);
        } catch (IOException e) {
            Collision.report(e);
            return null;
        }
    }

    public static Animation load(String path, String[] imagePaths) {
        Image[] images = new Image[imagePaths.length];
        for (int i = 0; i < images.length; i++) {
            images[i] = Collision.loadImage(imagePaths[i]);
        }
        return load(path, images);
    }

    public static Animation load(byte[] data, Image[] images) {
        Animation anim = new Animation();
        anim.images = images;
        Vector frames = new Vector();
        Vector actions = new Vector();
        int start = 0;
        for (int end = 0; end <= data.length; end++) {
            if (end < data.length && data[end] != '\n') {
                continue;
            }
            String line = new String(data, start, end - start);
            start = end + 1;
            if (line.indexOf('#') >= 0) {
                line = line.substring(0, line.indexOf('#'));
            }
            Vector words = split(line, " \t\r");
            if (words.isEmpty()) {
                continue;
            }
            String key = (String) words.elementAt(0);
            if (key.equals("size")) {
                anim.width = Integer.parseInt((String) words.elementAt(1));
                anim.height = Integer.parseInt((String) words.elementAt(2));
            } else if (key.equals("frame")) {
                int[] cells = new int[(words.size() - 1) * 8];
                for (int i = 1; i < words.size(); i++) {
                    int[] cell = numbers((String) words.elementAt(i));
                    System.arraycopy(cell, 0, cells, (i - 1) * 8, cell.length);
                }
                frames.addElement(new SpriteFrame(cells));
            } else if (key.equals("action")) {
                int[][] steps = new int[words.size() - 1][];
                AnimationSequence seq = new AnimationSequence();
                for (int i = 0; i < steps.length; i++) {
                    steps[i] = numbers((String) words.elementAt(i + 1));
                    seq.frameCount += steps[i][1];
                }
                seq.frameIndices = new int[seq.frameCount];
                seq.hitFrames = new boolean[seq.frameCount];
                int tick = 0;
                for (int i = 0; i < steps.length; i++) {
                    for (int k = 0; k < steps[i][1]; k++) {
                        seq.frameIndices[tick] = steps[i][0];
                        seq.hitFrames[tick] = steps[i].length > 2 && steps[i][2] != 0;
                        tick++;
                    }
                }
                actions.addElement(seq);
            }
        }
        anim.frames = new SpriteFrame[frames.size()];
        frames.copyInto(anim.frames);
        anim.sequences = new AnimationSequence[actions.size()];
        actions.copyInto(anim.sequences);
        return anim;
    }

    private static Vector split(String s, String separators) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || separators.indexOf(s.charAt(i)) >= 0) {
                if (i > start) {
                    parts.addElement(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts;
    }

    private static int[] numbers(String word) {
        Vector parts = split(word, ",:");
        int[] n = new int[parts.size()];
        for (int i = 0; i < n.length; i++) {
            n[i] = Integer.parseInt((String) parts.elementAt(i));
        }
        return n;
    }

    /** Draws the action's frame at tick, holding the first frame before 0 and the last after the end. */
    public void draw(Graphics g, int action, int tick, int x, int y, boolean flip) {
        AnimationSequence seq = sequences[action];
        int t = Math.max(0, Math.min(tick, seq.frameCount - 1));
        drawFrame(g, frames[seq.frameIndices[t]], x, y, flip);
    }

    /** Draws the action's frame at tick, repeating the action for ever. */
    public void drawLoop(Graphics g, int action, int tick, int x, int y, boolean flip) {
        AnimationSequence seq = sequences[action];
        int t = tick % seq.frameCount;
        if (t < 0) {
            t += seq.frameCount;
        }
        drawFrame(g, frames[seq.frameIndices[t]], x, y, flip);
    }

    public void drawFrame(Graphics g, SpriteFrame frame, int x, int y, boolean flip) {
        int[] c = frame.cells;
        for (int i = 0; i < c.length; i += 8) {
            int t = c[i + 7];
            int dx = c[i + 5];
            if (flip) {
                dx = -dx - ((t & 4) != 0 ? c[i + 4] : c[i + 3]);
                // Mirroring after the transform mirrors the region across, or, when the transform
                // turns it a quarter, upside down.
                t ^= (t & 4) != 0 ? 1 : 2;
            }
            g.drawRegion(images[c[i]], c[i + 1], c[i + 2], c[i + 3], c[i + 4], t, x + dx, y + c[i + 6],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public FrameBounds boundsOf(SpriteFrame frame, boolean flip) {
        FrameBounds b = frame.bounds;
        return flip ? new FrameBounds(-(b.x + b.width), b.y, b.width, b.height) : b;
    }

    public void setImage(int slot, Image image) {
        images[slot] = image;
    }
}
