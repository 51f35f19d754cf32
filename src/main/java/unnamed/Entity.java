package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything in the scene lists: type (0 the hero, 1 NPC, 3 roaming enemy, 4 script trigger), a
 * removed flag and a box in map pixels. Entities are sorted by y + sortOffset and drawn by layer.
 */
public class Entity {
    public int type;
    public boolean removed;
    public int x, y, width, height;
    public boolean blocking;
    public int sortOffset;
    public byte layer;
    public int visibility = 1;
    public int row;

    /** Per-tick update, called while the visible list is rebuilt. */
    public void refresh() {
    }

    public boolean isInView(int viewX, int viewY, int viewW, int viewH) {
        return x < viewX + viewW && x + width > viewX && y < viewY + viewH && y + height > viewY;
    }

    /** Draws at the map position less the camera, moved by (dx, dy). */
    public void draw(Graphics g, int cameraX, int cameraY, int dx, int dy) {
    }
}
