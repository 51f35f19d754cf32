package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image and digit drawing, the global frame counter, random numbers, rectangle overlap and the
 * error log.
 * <p>
 * Transforms are the Sprite.TRANS_* codes, the image's top-left corner at (x, y). Alpha runs from 0
 * (invisible) to 255 (as drawn). A digit strip is one image of ten equal cells, '0' to '9' from
 * left to right.
 */
public class Collision {
    public static final int DEFAULT_ANCHOR = Graphics.TOP | Graphics.LEFT;
    /** Frames since start, one per pass of the game loop. */
    public static int tick;
    private static Random random;

    public static void init() {
        random = new Random();
    }

    public static void advanceFrame() {
        tick++;
    }

    /** The image at path, or null (with the error logged) when it cannot be read. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.err.println("no image " + path);
            report(e);
            return null;
        }
    }

    /** Draws text, made of digits only, left to right from (x, y), cellW pixels a digit. */
    public static void drawNumber(Graphics g, Image digits, String text, int x, int y, int cellW, int anchor) {
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            g.drawRegion(digits, digit * cellW, 0, cellW, digits.getHeight(), 0, x + i * cellW, y, anchor);
        }
    }

    public static void drawNumber(Graphics g, Image digits, String text, int x, int y, int cellW, int anchor, int alpha) {
        drawNumber(g, withAlpha(digits, alpha), text, x, y, cellW, anchor);
    }

    /** Draws cell frame of a sheet of frameW x frameH cells, counted row by row. */
    public static void drawFrame(Graphics g, Image sheet, int frame, int frameW, int frameH, int transform, int x, int y) {
        int columns = sheet.getWidth() / frameW;
        g.drawRegion(sheet, frame % columns * frameW, frame / columns * frameH, frameW, frameH, transform, x, y, DEFAULT_ANCHOR);
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, DEFAULT_ANCHOR);
    }

    public static void drawTransformed(Graphics g, Image img, int x, int y, int transform) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, DEFAULT_ANCHOR);
    }

    public static void drawTransformedAlpha(Graphics g, Image img, int x, int y, int transform, int alpha) {
        drawTransformed(g, withAlpha(img, alpha), x, y, transform);
    }

    /** Fills the rectangle with argb, whose top byte is the alpha. */
    public static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        // Drawn as an image: MicroEmulator's drawRGB writes the pixels without blending them.
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, DEFAULT_ANCHOR);
    }

    /** A w x h box: filled with color when filled, else its outline; a border unless borderColor is -1. */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int color, int borderColor, boolean filled) {
        g.setColor(color);
        if (filled) {
            g.fillRect(x, y, w, h);
        } else {
            g.drawRect(x, y, w - 1, h - 1);
        }
        if (borderColor != -1) {
            g.setColor(borderColor);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    /** A random int from min up to, not including, max; min when the range is empty. */
    public static int random(int min, int max) {
        return max > min ? min + random.nextInt(max - min) : min;
    }

    /** A roll of 0..99 against percent weights. */
    public static int randomWeight() {
        return random(0, 100);
    }

    /**
     * Index i with the chance weights[i] / (sum of the weights). The flag is unused: callers
     * pass true only.
     */
    public static int weightedRandom(byte[] weights, boolean unused) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i];
        }
        int roll = random(0, sum);
        for (int i = 0; i < weights.length; i++) {
            if (roll < weights[i]) {
                return i;
            }
            roll -= weights[i];
        }
        return weights.length - 1;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Logs the error; the caller goes on. */
    public static void report(Exception e) {
        e.printStackTrace();
    }

    /** A copy of img with every pixel's alpha scaled by alpha / 255. */
    private static Image withAlpha(Image img, int alpha) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argb = new int[w * h];
        img.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            argb[i] = ((argb[i] >>> 24) * alpha / 255) << 24 | (argb[i] & 0xffffff);
        }
        return Image.createRGBImage(argb, w, h, true);
    }
}
