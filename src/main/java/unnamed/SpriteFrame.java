package unnamed;

/**
 * One composed frame of an {@link Animation}: its cells, eight numbers each (image slot, source
 * x, y, width, height, offset x, y of the drawn cell's top-left from the drawing point, Sprite
 * transform), and the box they cover.
 */
public class SpriteFrame {

    int[] cells;
    FrameBounds bounds;

    SpriteFrame(int[] cells) {
        this.cells = cells;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < cells.length; i += 8) {
            // Transforms 4 to 7 turn the cell a quarter, swapping its width and height.
            boolean turned = (cells[i + 7] & 4) != 0;
            int x = cells[i + 5];
            int y = cells[i + 6];
            int w = turned ? cells[i + 4] : cells[i + 3];
            int h = turned ? cells[i + 3] : cells[i + 4];
            if (i == 0 || x < left) {
                left = x;
            }
            if (i == 0 || y < top) {
                top = y;
            }
            if (i == 0 || x + w > right) {
                right = x + w;
            }
            if (i == 0 || y + h > bottom) {
                bottom = y + h;
            }
        }
        bounds = new FrameBounds(left, top, right - left, bottom - top);
    }
}
