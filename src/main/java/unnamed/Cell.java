package unnamed;

/**
 * An enemy entry of a battle: the enemy and drop rows of the same id and its level range.
 * weight is the encounter weight used by pickRandomEnemy; nothing sets it, so the pool is picked
 * evenly.
 */
public class Cell {
    public EquipTemplate template;
    public Pet pet;
    public int levelMin, levelMax;
    public int weight;

    public Cell(int id, int levelMin, int levelMax) {
        template = GameCanvas.findEnemyById(id);
        pet = GameCanvas.findDropById(id);
        this.levelMin = levelMin;
        this.levelMax = levelMax;
    }

    /** Fixes the level. */
    public void setLevel(int level) {
        levelMin = levelMax = level;
    }
}
