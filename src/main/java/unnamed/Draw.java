package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keys, fonts, the drawing bounds and the resource cache, shared by every screen.
 * <p>
 * Key codes from the canvas become key indexes: 0 up, 1 down, 2 left, 3 right, 4 fire; 9 left soft
 * key, 10 right soft key; 11 + k number key k; 21 {@code #}, 22 {@code *}. The arrows and fire come
 * as codes -1..-5 or, on other devices, through the canvas's game actions; the soft keys are -6
 * (left) and -7 (right). A press stays latched until keyPressed reads it with consume set,
 * resetKeys drops all of them or the frame after it ends unread (startFrame), so each press acts
 * at most once, even when the key was already released, and only on the screen it was made on.
 */
public class Draw {
    /** Main text font: every dialog and menu. */
    public static TextRenderer font;
    /** Second font: soft-key labels, the pause screen, the slot-machine hint. */
    public static TextRenderer menuFont;
    public static int screenWidth;
    /** Loaded resources, dropped on scene and state changes. */
    public static Hashtable cache = new Hashtable();

    private static Canvas canvas;
    private static int boundsX;
    private static int boundsY;
    private static int boundsHeight;
    private static boolean[] pressed = new boolean[23];
    /** The presses that a frame has started on since they came. */
    private static boolean[] seen = new boolean[23];

    /** The canvas gives the game actions of key codes; the display is not needed. */
    public static void init(Display display, Canvas c) {
        canvas = c;
    }

    public static void setBounds(int x, int y, int w, int h) {
        boundsX = x;
        boundsY = y;
        screenWidth = w;
        boundsHeight = h;
    }

    /** Makes the fonts and starts with no key pressed. */
    public static void prepare() {
        font = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        menuFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        resetKeys();
    }

    public static void pressKey(int keyCode) {
        int index = keyIndex(keyCode);
        if (index >= 0) {
            pressed[index] = true;
            seen[index] = false;
        }
    }

    /** Called as each frame starts: drops the presses that the frame before did not read. */
    public static void startFrame() {
        for (int i = 0; i < pressed.length; i++) {
            if (seen[i]) {
                pressed[i] = false;
            }
            seen[i] = pressed[i];
        }
    }

    /** pressKey has already latched the press; nothing is left to commit. */
    public static void updateKeyState() {
    }

    /** A release changes nothing: the press stays latched until it is read, reset or dropped. */
    public static void releaseKey(int keyCode) {
    }

    /** True when key index key was pressed since it was last consumed or reset. */
    public static boolean keyPressed(int key, boolean consume) {
        boolean result = pressed[key];
        if (consume) {
            pressed[key] = false;
        }
        return result;
    }

    /** True when any key press is waiting. */
    public static boolean isKeyPressed() {
        for (int i = 0; i < pressed.length; i++) {
            if (pressed[i]) {
                return true;
            }
        }
        return false;
    }

    public static void resetKeys() {
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] = false;
        }
    }

    /** Drops all waiting input (while the game is locked). */
    public static void flushInput() {
        resetKeys();
    }

    public static boolean isReady() {
        return true;
    }

    /**
     * True: the pause screen and the exit prompt then put "返回" and 是 over the right soft key,
     * which is key 10, and 否 over the left one, key 9, as the key handlers read them.
     */
    public static boolean isSoftKeySwapped() {
        return true;
    }

    /** False: the in-game menu is drawn once a frame. */
    public static boolean isExtraPass() {
        return false;
    }

    public static void resetClip(Graphics g) {
        g.setClip(boundsX, boundsY, screenWidth, boundsHeight);
    }

    public static void clearScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(boundsX, boundsY, screenWidth, boundsHeight);
    }

    private static int keyIndex(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 11 + keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            case -1:
                return 0;
            case -2:
                return 1;
            case -3:
                return 2;
            case -4:
                return 3;
            case -5:
                return 4;
            case -6:
                return 9;
            case -7:
                return 10;
            case Canvas.KEY_POUND:
                return 21;
            case Canvas.KEY_STAR:
                return 22;
        }
        if (canvas != null) {
            switch (canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    return 0;
                case Canvas.DOWN:
                    return 1;
                case Canvas.LEFT:
                    return 2;
                case Canvas.RIGHT:
                    return 3;
                case Canvas.FIRE:
                    return 4;
            }
        }
        return -1;
    }
}
