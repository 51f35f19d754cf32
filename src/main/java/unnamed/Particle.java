package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sparkle on the title screen. GameCanvas.dotImage (/pic/dian_f.png) is a strip of three equal
 * cells; a sparkle of type 0..2 shows cell type, rises one pixel a frame and is finished after
 * LIFE frames.
 */
public class Particle {
    private static final int LIFE = 15;
    public boolean finished;
    private int type;
    private int x;
    private int y;
    private int age;

    public Particle(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public void update() {
        y--;
        age++;
        if (age >= LIFE) {
            finished = true;
        }
    }

    /** Draws the cell centred on (x, y). */
    public void draw(Graphics g) {
        Image sheet = GameCanvas.dotImage;
        int w = sheet.getWidth() / 3;
        int h = sheet.getHeight();
        Collision.drawFrame(g, sheet, type, w, h, 0, x - w / 2, y - h / 2);
    }
}
