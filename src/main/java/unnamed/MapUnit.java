package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A character on the map, built from an Equip (NPC) row. Its sprite draws sequence
 * pose * 4 + direction (direction 0 up, 1 down, 2 left, 3 right; pose 0 stands, 1 walks). A unit
 * with a target walks towards it; a linked unit follows its leader; walk() moves it on its own.
 * script is the script run when the hero talks to it (set from the spawn label).
 */
public class MapUnit extends Entity {
    static final int[] DX = { 0, 0, -1, 1 };
    static final int[] DY = { -1, 1, 0, 0 };

    public int id;
    public byte direction;
    public int pose;
    public int state;
    public int mode;
    public boolean enabled = true;
    public boolean valid;
    public boolean passable;
    public boolean solid = true;
    public boolean fighting;
    public String script;
    public int speedX = 4, speedY = 4;
    public int moveX, moveY;
    public Animation sprite;
    public MapUnit target;
    public MapUnit leader;
    boolean walking;
    int tick;
    int moveTicks, moveToX, moveToY;

    public MapUnit() {
    }

    public MapUnit(int id, Equip template, int x, int y, byte direction) {
        this.id = id;
        type = template.kind;
        // Characters block the way; a trigger zone (kind 4) is walked into.
        blocking = type != 4;
        loadAnimation(template.description, template.descriptionLines);
        valid = sprite != null || template.description.length() == 0;
        setPosition(x, y);
        setMode(direction);
    }

    /** Loads /action/name.a2 with the images /action/part.png; an empty name leaves no sprite. */
    public void loadAnimation(String name, String[] parts) {
        if (name == null || name.length() == 0) {
            sprite = null;
            width = height = 16;
            return;
        }
        String[] paths = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            paths[i] = "/action/" + parts[i] + ".png";
        }
        sprite = Animation.load("/action/" + name + ".a2", paths);
        if (sprite != null) {
            width = sprite.width;
            height = sprite.height;
        }
    }

    /** Faces direction d (0..3). */
    public void setMode(byte d) {
        direction = d;
        moveX = DX[d] * speedX;
        moveY = DY[d] * speedY;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /** Moves to (tx, ty) over n ticks. */
    public void moveTo(int tx, int ty, int n) {
        moveToX = tx;
        moveToY = ty;
        moveTicks = n > 0 ? n : 1;
    }

    /** Takes pose; walking keeps it moving speed pixels per tick the way it faces. */
    public void walk(byte pose, boolean walking, int speed) {
        this.pose = pose;
        this.walking = walking && speed > 0;
        speedX = speedY = speed;
        setMode(direction);
    }

    /** type 0 sets the horizontal, any other the vertical speed. */
    public void setMoveSpeed(byte type, int value) {
        if (type == 0) {
            speedX = value;
        } else {
            speedY = value;
        }
        setMode(direction);
    }

    /** Shows pose facing direction, moving speed pixels per tick. */
    public void playAnim(int pose, int direction, int speed) {
        this.direction = (byte) direction;
        walk((byte) pose, true, speed);
    }

    /** Sets the box size and the depth-sort offset. */
    public void setAnim(int width, int height, int sortOffset) {
        this.width = width;
        this.height = height;
        this.sortOffset = sortOffset;
    }

    public void setTarget(MapUnit target) {
        this.target = target;
    }

    public void linkTo(MapUnit leader) {
        this.leader = leader;
        state = 2;
    }

    public void unlink() {
        leader = null;
        state = 0;
    }

    public boolean isLinked(MapUnit unit) {
        return unit.leader == this;
    }

    public void turnTo(MapUnit other) {
        int dx = other.x + other.width / 2 - (x + width / 2);
        int dy = other.y + other.height / 2 - (y + height / 2);
        if (Math.abs(dx) > Math.abs(dy)) {
            setMode((byte) (dx < 0 ? 2 : 3));
        } else {
            setMode((byte) (dy < 0 ? 0 : 1));
        }
    }

    public boolean overlaps(MapUnit other) {
        return enabled && Collision.intersects(x, y, width, height, other.x, other.y, other.width, other.height);
    }

    /** Boxes overlap or meet. */
    public boolean touches(MapUnit other) {
        return Collision.intersects(x - 1, y - 1, width + 2, height + 2, other.x, other.y, other.width, other.height);
    }

    /** Within four unit widths (centre to centre, on both axes). */
    public boolean isNear(MapUnit other) {
        return Math.abs(other.x + other.width / 2 - x - width / 2) < width * 4
                && Math.abs(other.y + other.height / 2 - y - height / 2) < height * 4;
    }

    /** Settles a move in progress. */
    public void update() {
        if (moveTicks > 0) {
            setPosition(moveToX, moveToY);
            moveTicks = 0;
        }
    }

    public void refresh() {
        tick++;
        if (moveTicks > 0) {
            moveBy((moveToX - x) / moveTicks, (moveToY - y) / moveTicks);
            moveTicks--;
            return;
        }
        MapUnit goal = leader != null ? leader : target;
        if (goal != null) {
            int dx = goal.x - x;
            int dy = goal.y - y;
            if (Math.abs(dx) + Math.abs(dy) > (leader != null ? width : 0)) {
                turnTo(goal);
                pose = 1;
                if (GameCanvas.canMoveTo(this, moveX, moveY)) {
                    moveBy(moveX, moveY);
                }
            } else {
                pose = 0;
            }
        } else if (walking && GameCanvas.canMoveTo(this, moveX, moveY)) {
            moveBy(moveX, moveY);
        }
    }

    public void draw(Graphics g, int cameraX, int cameraY, int dx, int dy) {
        if (!enabled || sprite == null) {
            return;
        }
        sprite.drawLoop(g, pose * 4 + direction, tick, x - cameraX + dx + width / 2, y - cameraY + dy + height, false);
    }
}
