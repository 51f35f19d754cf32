package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

/**
 * The tile map of the current scene, read from the text resource /map/<name>.txt (UTF-8): the first
 * line is "columns rows tileWidth tileHeight", then one line per row with one character per tile.
 * '#' wall and '~' water block; '.' ground, ',' path, '=' bridge and '^' treetop pass, and '^' is
 * drawn over the units. Tiles are flat colours. setCell changes passability per tile.
 */
public class CharacterPool {
    static final String CODES = ".,=#~^";
    static final int[] COLORS = { 0x4c9a2a, 0xc8a060, 0x8b5a2b, 0x606060, 0x2050c0, 0x1e5e1e };

    public int width, height;
    public int tileWidth, tileHeight;
    public int columns, rows;
    int viewWidth, viewHeight;
    int viewX, viewY;
    byte[][] tiles;
    boolean[][] passable;

    public CharacterPool(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /** Reads the map; reset also puts the view back at the top-left corner. */
    public void loadMap(String name, boolean reset) {
        try {
            InputStream in = getClass().getResourceAsStream("/map/" + name + ".txt");
            byte[] data = new byte[in.available()];
            new DataInputStream(in).readFully(data);
            in.close();
            String[] lines = StringUtil.split(new String(data, "UTF-8"), '\n');
            String[] head = StringUtil.split(lines[0].trim(), ' ');
            columns = Integer.parseInt(head[0]);
            rows = Integer.parseInt(head[1]);
            tileWidth = Integer.parseInt(head[2]);
            tileHeight = Integer.parseInt(head[3]);
            width = columns * tileWidth;
            height = rows * tileHeight;
            tiles = new byte[rows][columns];
            passable = new boolean[rows][columns];
            for (int r = 0; r < rows; r++) {
                String line = lines[r + 1];
                for (int c = 0; c < columns; c++) {
                    tiles[r][c] = (byte) CODES.indexOf(line.charAt(c));
                    passable[r][c] = tiles[r][c] != 3 && tiles[r][c] != 4;
                }
            }
            if (reset) {
                setView(0, 0);
            }
        } catch (Exception e) {
            Collision.report(e);
        }
    }

    public boolean isPassable(int col, int row) {
        return col >= 0 && row >= 0 && col < columns && row < rows && passable[row][col];
    }

    public void setCell(int col, int row, boolean pass) {
        if (col >= 0 && row >= 0 && col < columns && row < rows) {
            passable[row][col] = pass;
        }
    }

    public void setView(int x, int y) {
        viewX = x;
        viewY = y;
    }

    /** The tiles under the units, at (dx, dy) on the screen. */
    public void drawBack(Graphics g, int dx, int dy) {
        draw(g, dx, dy, false);
    }

    /** The treetops over the units. */
    public void drawFront(Graphics g, int dx, int dy) {
        draw(g, dx, dy, true);
    }

    void draw(Graphics g, int dx, int dy, boolean front) {
        if (tiles == null) {
            return;
        }
        int c0 = viewX / tileWidth, r0 = viewY / tileHeight;
        for (int r = r0; r < rows && r <= r0 + viewHeight / tileHeight + 1; r++) {
            for (int c = c0; c < columns && c <= c0 + viewWidth / tileWidth + 1; c++) {
                int t = tiles[r][c];
                if (t >= 0 && (t == 5) == front) {
                    g.setColor(COLORS[t]);
                    g.fillRect(dx + c * tileWidth - viewX, dy + r * tileHeight - viewY, tileWidth, tileHeight);
                }
            }
        }
    }
}
