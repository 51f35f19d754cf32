package unnamed;

/**
 * One row of /skill.tbd: a skill level. The levels of one skill have consecutive ids. type is the
 * target kind, maxHp/maxMp the flat and percent heal, attack/defense/agility/luck the attack,
 * defense, magic-attack and magic-defense boosts, movable/attackable/visible/blocking the enemy
 * target, revive, cure and summon flags, money the upgrade cost, experience the MP cost,
 * frameCount the icon, dropRate the pip count and hitRate the upgrades left.
 */
public class GameObject {
    public short id;
    public String name;
    public String description;
    public String[] resourceNames;
    public byte type, level;
    public short maxHp, maxMp;
    public byte attack, defense, agility, luck;
    public boolean movable, attackable, visible, blocking;
    public short posX, posY, width, height;
    public byte direction, frameCount;
    public int money;
    public byte dropRate, hitRate, dodgeRate, critRate;
    public short experience;
    public byte element, aiType;

    /** Info-box text: the description, with the name first when full is set. */
    public String label(boolean full) {
        return full ? name + "\n" + description : description;
    }

    public String toString() {
        return name;
    }
}
