package unnamed;

import java.util.Vector;

/**
 * A party hero built from a role, and (the first one) the walking avatar. The totals are rebuilt
 * by refreshStats: each role stat grows by growth percent per level past the first, then the
 * worn equipment, the permanent bonuses from props and the cultivation stages 0..stage are added.
 * Props may add to a stat at most the role's base value of it (hpFull() and the others).
 * Reaching level L needs experience * (L - 1) * L / 2 exp in all.
 */
public class Player extends MapUnit {
    public static final int MAX_LEVEL = 99;

    public CharacterData info;
    public int level, exp, nextExp;
    public int hp, maxHp, mp, maxMp;
    public int attackMin, attackMax, defense, magicAttackMin, magicAttackMax, magicDefense;
    public int critical, dodge, speed;
    public int maxHpBonus, maxMpBonus, attackBonus, defenseBonus, magicAttackBonus, magicDefenseBonus;
    public int chargeChance, stunChance, counterChance, blockChance, pushChance;
    public int primaryProjectileIndex, secondaryProjectileIndex = 1;
    public int luck, bonusCritical;
    public int stage = -1;
    public Equipment[] stages;
    public EquipKind[] equipment = new EquipKind[5];
    public byte[] slotKeys = { 0, 1, 2, 3, 4 };
    public int slotIndex;
    public Vector skillList = new Vector();
    public int headId;
    public boolean wideSprite;
    public int yOffset;
    public boolean flying;
    public boolean grounded = true;
    public boolean busy;
    public boolean highlighted;
    public boolean locked;
    public int moveMode;
    boolean stepped;

    public Player(CharacterData info) {
        this.info = info;
        id = info.id;
        type = 0;
        headId = info.id;
        stages = GameCanvas.stages;
        loadAnimation(info.title, info.titleLines);
        setLevel(info.level);
        hp = maxHp;
        mp = maxMp;
    }

    /** New game: full health, no exp, the first skill set learned. */
    public void initialize() {
        exp = expForLevel(level);
        if (info.skillSets.length > 0) {
            for (int i = 0; i < info.skillSets[0].length; i++) {
                addObject(GameCanvas.findSkillById(info.skillSets[0][i]));
            }
        }
        hp = maxHp;
        mp = maxMp;
    }

    /** Resets the menu cursor of this hero. */
    public void init(int level, int experience) {
        slotIndex = 0;
    }

    static int grow(int value, int growth, int level) {
        return value + value * growth * (level - 1) / 100;
    }

    public int expForLevel(int level) {
        return info.experience * (level - 1) * level / 2;
    }

    public int levelForExperience() {
        int l = level;
        while (l < MAX_LEVEL && exp > expForLevel(l + 1)) {
            l++;
        }
        return l;
    }

    public void setLevel(int level) {
        setLevel(level, true);
    }

    /** Sets the level (1..MAX_LEVEL) and rebuilds the totals; heal refills HP and MP. */
    public void setLevel(int level, boolean heal) {
        this.level = level < 1 ? 1 : level > MAX_LEVEL ? MAX_LEVEL : level;
        nextExp = expForLevel(this.level + 1);
        refreshStats();
        if (heal) {
            hp = maxHp;
            mp = maxMp;
        }
    }

    public void levelUp(int n, boolean heal) {
        setLevel(level + n, heal);
        if (exp < expForLevel(level)) {
            exp = expForLevel(level);
        }
    }

    public void addExp(int n) {
        exp += n;
        if (exp > nextExp) {
            setLevel(levelForExperience(), false);
        }
    }

    public void onLevelUp() {
        GameCanvas.instance.addLine(info.name + GameCanvas.levelUpPrefix + level);
    }

    /** Back to the role's level with no exp and no prop bonuses. */
    public void resetStats() {
        exp = 0;
        maxHpBonus = maxMpBonus = attackBonus = defenseBonus = magicAttackBonus = magicDefenseBonus = 0;
        setLevel(info.level);
    }

    /** Enters cultivation stage i (its bonuses and those before it count). */
    public void enterStage(int i) {
        stage = i;
    }

    public void refreshStats() {
        int g = info.growth;
        maxHp = grow(info.hp, g, level) + maxHpBonus;
        maxMp = grow(info.mp, g, level) + maxMpBonus;
        attackMin = attackMax = grow(info.attack, g, level) + attackBonus;
        defense = grow(info.defense, g, level) + defenseBonus;
        magicAttackMin = magicAttackMax = grow(info.magicAttack, g, level) + magicAttackBonus;
        magicDefense = grow(info.magicDefense, g, level) + magicDefenseBonus;
        critical = info.critRate;
        dodge = grow(info.dodge, g, level);
        speed = info.speed;
        for (int i = 0; i < equipment.length; i++) {
            EquipKind e = equipment[i];
            if (e != null) {
                maxHp += e.hpBonus;
                maxMp += e.mpBonus;
                attackMin += e.attackBonus;
                attackMax += e.defenseBonus;
                defense += e.agilityBonus;
                magicAttackMin += e.luckBonus;
                magicAttackMax += e.hitBonus;
                magicDefense += e.dodgeBonus;
                critical += e.critBonus;
                dodge += e.element;
            }
        }
        for (int i = 0; stages != null && i <= stage && i < stages.length; i++) {
            Equipment s = stages[i];
            maxHp += s.hp;
            maxMp += s.mp;
            attackMin += s.attack;
            attackMax += s.attack;
            defense += s.defense;
            magicAttackMin += s.agility;
            magicAttackMax += s.agility;
            magicDefense += s.luck;
            critical += s.type;
            dodge += s.level;
        }
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    public boolean hpFull() {
        return maxHpBonus >= info.hp;
    }

    public boolean mpFull() {
        return maxMpBonus >= info.mp;
    }

    public boolean atkFull() {
        return attackBonus >= info.attack;
    }

    public boolean defFull() {
        return defenseBonus >= info.defense;
    }

    public boolean matkFull() {
        return magicAttackBonus >= info.magicAttack;
    }

    public boolean mdefFull() {
        return magicDefenseBonus >= info.magicDefense;
    }

    /** Wears kind in slot (null empties it); the bag is not touched. */
    public void equip(int slot, EquipKind kind) {
        equipment[slot] = kind;
        refreshStats();
    }

    /** Wears kind in its own slot. */
    public void use(EquipKind kind) {
        if (kind != null) {
            equip(kind.slot, kind);
        }
    }

    /** Wears kind from the bag in slot; what the slot held goes back to the bag. */
    public void assignItem(int slot, EquipKind kind) {
        if (equipment[slot] != null) {
            GameCanvas.inventory.add(equipment[slot], 1);
        }
        GameCanvas.inventory.add(kind, -1);
        equip(slot, kind);
    }

    /** How many of the worn slots hold kind. */
    public int countOf(EquipKind kind) {
        int n = 0;
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] == kind) {
                n++;
            }
        }
        return n;
    }

    public void addObject(GameObject skill) {
        if (skill != null && !skillList.contains(skill)) {
            skillList.addElement(skill);
        }
    }

    public void removeSkill(GameObject skill) {
        skillList.removeElement(skill);
    }

    public int findSkill(GameObject skill) {
        return skillList.indexOf(skill);
    }

    public void insertSkill(GameObject skill, int index) {
        skillList.insertElementAt(skill, index);
    }

    /** Nothing to gather: the battle reads the totals as they are. */
    public void prepare() {
    }

    public void prepareForBattle() {
        resetAction((byte) 0, true);
    }

    public void unloadAnimation() {
        sprite = null;
    }

    public void refreshAnimation() {
        tick = 0;
    }

    /** While flying the avatar ignores tiles and units. */
    public void setBlocking(boolean solid) {
        this.solid = solid;
    }

    /** A flying hero (not grounded) that takes the action 1 moves one step the way it faces. */
    public void setAction(byte pose) {
        this.pose = pose;
        if (!grounded && pose == 1 && GameCanvas.canMoveTo(this, moveX, moveY)) {
            step();
        }
    }

    public void setWalking(boolean walking) {
        mode = walking ? 1 : 0;
    }

    /** One step the way the avatar faces. */
    public void step() {
        moveBy(moveX, moveY);
        mode = 0;
        stepped = true;
    }

    public void resetAction(byte pose, boolean stop) {
        this.pose = pose;
        if (stop) {
            mode = 0;
        }
    }

    public void setMoveMode(byte mode) {
        moveMode = mode;
    }

    /** Set on arriving in a scene: monsters and trigger zones wait until the hero moves. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The hero moves: the arrival lock is released. */
    public void moveBy(int dx, int dy) {
        super.moveBy(dx, dy);
        locked = false;
    }

    /**
     * Shows the hero (hidden while a new scene is set up); highlighted draws it over the front
     * layer.
     */
    public void setVisible(boolean highlighted) {
        enabled = true;
        this.highlighted = highlighted;
    }

    /** Stands still, unlocked, with nothing pending (scene change, menu). */
    public void reset() {
        resetAction((byte) 0, true);
        moveTicks = 0;
        target = null;
        locked = false;
    }

    /** A released key leaves the walking pose one tick after the last step. */
    public void refresh() {
        tick++;
        if (mode == 0 && !stepped) {
            pose = 0;
        }
        stepped = false;
    }

    public boolean canTalkTo(MapUnit unit) {
        return unit.enabled && Collision.intersects(x + moveX, y + moveY, width, height, unit.x, unit.y, unit.width, unit.height);
    }

    /** The NPC stops walking while they talk. */
    public void talkTo(MapUnit unit) {
        resetAction((byte) 0, true);
    }

    public void releaseImages() {
    }
}
