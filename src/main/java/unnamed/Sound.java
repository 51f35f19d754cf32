package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The weather over the world, drawn full screen after the map and before the HUD; a script picks
 * it (opcode 101) and a scene change turns it off. Despite the name it makes no sound.
 * Effects: 0 none, 1 rain, 2 storm (rain with a lightning flash every 50 to 150 frames).
 */
public class Sound {
    private static final int DROPS = 40;
    private static byte effect;
    private static int[] dropX = new int[DROPS];
    private static int[] dropY = new int[DROPS];
    /** Frames to the next lightning; the flash shows while it is below 2. */
    private static int lightning;

    public static void play(byte type) {
        effect = type;
        for (int i = 0; i < DROPS; i++) {
            dropX[i] = Collision.random(0, 240);
            dropY[i] = Collision.random(0, 320);
        }
        lightning = Collision.random(50, 150);
    }

    public static void update() {
        if (effect == 0) {
            return;
        }
        // Drops fall 16 pixels a frame, slanting left, and start again at the top.
        for (int i = 0; i < DROPS; i++) {
            dropX[i] -= 3;
            dropY[i] += 16;
            if (dropY[i] >= 320) {
                dropY[i] -= 320;
                dropX[i] = Collision.random(0, 260);
            }
        }
        if (effect == 2 && --lightning < 0) {
            lightning = Collision.random(50, 150);
        }
    }

    public static void draw(Graphics g) {
        if (effect == 0) {
            return;
        }
        Draw.resetClip(g);
        g.setColor(0x9999cc);
        for (int i = 0; i < DROPS; i++) {
            g.drawLine(dropX[i], dropY[i], dropX[i] - 2, dropY[i] + 10);
        }
        if (effect == 2 && lightning < 2) {
            Collision.fillAlphaRect(g, 0xaaffffff, 0, 0, 240, 320);
        }
    }
}
