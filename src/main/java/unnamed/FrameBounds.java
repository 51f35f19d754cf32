package unnamed;

/** The box that a {@link SpriteFrame}'s cells cover, relative to the point it is drawn at. */
public class FrameBounds {

    public int x;
    public int y;
    public int width;
    public int height;

    public FrameBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
