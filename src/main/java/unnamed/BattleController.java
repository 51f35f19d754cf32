package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle scene of screen state 20; the canvas keeps one instance. start() lines up the party
 * on the right and the enemies on the left as BattleUnits, then the units act in turn: the heroes
 * in party order, each through a command menu (攻击, 技能, 物品, 逃跑 where fleeing is allowed,
 * 敌方全灭), then every enemy against a random living hero. A hit is rolled by
 * BattleUnit.attackTarget and then taken from the target's health.
 * <p>
 * A win pays money and experience from the enemies' drop entries (Pet), with double money after the
 * 清魄咒 purchase (gameSpeed 2), and drops: a drop entry's first grid lists equipment ids and the
 * second item ids, each with its drop chance in percent below. The result is shown in a dialog over
 * the battle, then finished is set. When the whole party has fallen the revive purchase (kind 6) is
 * offered; bought, reviveAll() goes on with the battle, refused, the canvas ends the game. Fleeing
 * ends with RESULT_ESCAPED. start's String argument (script op 79's) is the script the canvas
 * queues after a win or an escape (nextScript); an enemy's level is rolled in its Cell's range, or
 * is its template's level when the range starts below 0.
 */
public class BattleController {
    public static final int RESULT_ESCAPED = 1;
    public static final int RESULT_LOST = 2;

    /** Battle images and animation sheets by resource path, shared by all units. */
    public static Hashtable imageCache = new Hashtable();
    public static int drawOffsetX;
    public static int drawOffsetY;
    public static Animation effectSheet;
    public static Image damageDigits;
    public static Image healDigits;
    public static Image bonusDigits;
    public static Image goldDigits;
    public static Image coinIcon;
    public static Image backgroundImage;
    private static MusicPlayer[] sounds = new MusicPlayer[2];

    public boolean finished;
    public boolean won;
    public int result;
    public String nextScript;
    public boolean visible;
    /** The canvas draws the back-button hint of a skippable scene unless a battle is being fought. */
    public boolean showOverlay = true;

    static final int CHOOSE = 0;
    static final int TARGET = 1;
    static final int LIST = 2;
    static final int ACT = 3;
    static final int WON = 4;
    static final int OFFER = 5;

    BattleUnit[] heroes;
    BattleUnit[] enemies;
    Cell[] cells;
    boolean canFlee;
    int phase;
    /** Index of the acting unit: heroes first, then enemies. */
    int turn;
    Menu menu;
    Menu list;
    /** Skills or item stacks behind the entries of list. */
    Vector listEntries = new Vector();
    /** 0 attack, 1 skill, 2 item. */
    int action;
    GameObject skill;
    ItemSlot item;
    BattleUnit actor;
    BattleUnit target;
    BattleUnit[] targetSide;
    boolean struck;
    int lastTick = -1;

    public void start(Player[] party, Cell[] enemies, String bossName, boolean canFlee, int bgIndex) {
        reset();
        this.cells = enemies;
        this.canFlee = canFlee;
        // An empty name means no script, as elsewhere in the script arguments.
        if (bossName != null && bossName.length() > 0) {
            nextScript = bossName;
        }
        visible = true;
        effectSheet = GameCanvas.effectAnim;
        ImageLoader loader = GameCanvas.instance.imageLoader;
        damageDigits = loader.loadImage("/hongzi" + GameCanvas.imageExt);
        healDigits = loader.loadImage("/lvzi" + GameCanvas.imageExt);
        bonusDigits = loader.loadImage("/huangzi" + GameCanvas.imageExt);
        goldDigits = bonusDigits;
        coinIcon = loader.loadImage("/qiandai" + GameCanvas.imageExt);
        heroes = new BattleUnit[party.length];
        for (int i = 0; i < party.length; i++) {
            heroes[i] = new BattleUnit(party[i], 180, 80 + i * 36);
        }
        this.enemies = new BattleUnit[enemies.length];
        for (int i = 0; i < enemies.length; i++) {
            Cell cell = enemies[i];
            // A negative level keeps the enemy's own level from its template.
            int level = cell.levelMin < 0 ? cell.template.level : Collision.random(cell.levelMin, cell.levelMax + 1);
            this.enemies[i] = new BattleUnit(cell, 60, 90 + i * 55, level);
            // The enemy constructor leaves the frame unset; start the idle animation as the hero
            // constructor does, since the battle may be drawn before its first update.
            this.enemies[i].setState(0);
        }
        turn = -1;
        nextTurn();
    }

    /** One step per frame; the canvas calls it from both its input and its logic pass. */
    public void update() {
        if (lastTick == Collision.tick) {
            return;
        }
        lastTick = Collision.tick;
        if (heroes == null || phase == OFFER) {
            return;
        }
        for (int i = 0; i < heroes.length + enemies.length; i++) {
            BattleUnit unit = unit(i);
            unit.advanceFrame();
            unit.updateEffects();
            unit.tickEffects();
            unit.updatePopups();
        }
        switch (phase) {
            case CHOOSE:
                if (allDead(enemies)) {
                    win();
                } else {
                    chooseCommand();
                }
                break;
            case LIST:
                chooseFromList();
                break;
            case TARGET:
                chooseTarget();
                break;
            case ACT:
                act();
                break;
            case WON:
                // The result dialog has been closed.
                finished = true;
                break;
        }
        showOverlay = finished;
    }

    void chooseCommand() {
        menu.update();
        if (!Draw.keyPressed(4, true) && !Draw.keyPressed(9, true)) {
            return;
        }
        String command = commands()[menu.selectedIndex()];
        if (command.equals("攻击")) {
            action = 0;
            beginTarget(enemies);
        } else if (command.equals("技能") || command.equals("物品")) {
            action = command.equals("技能") ? 1 : 2;
            listEntries.removeAllElements();
            Vector names = new Vector();
            if (action == 1) {
                Vector skills = actor.player.skillList;
                for (int i = 0; i < skills.size(); i++) {
                    listEntries.addElement(skills.elementAt(i));
                    names.addElement(skills.elementAt(i).toString());
                }
            } else {
                Vector slots = GameCanvas.inventory.itemLists[0];
                for (int i = 0; i < slots.size(); i++) {
                    ItemSlot slot = (ItemSlot) slots.elementAt(i);
                    Prop prop = slot.prop;
                    // The items that restore health or mp, as strike() applies them.
                    if (slot.count > 0 && (prop.attackBonus > 0 || prop.defenseBonus > 0 || prop.duration > 0
                            || prop.agilityBonus > 0)) {
                        listEntries.addElement(slot);
                        names.addElement(slot.prop.name + "×" + slot.count);
                    }
                }
            }
            if (names.size() > 0) {
                String[] labels = new String[names.size()];
                names.copyInto(labels);
                list = newMenu(labels);
                phase = LIST;
            }
        } else if (command.equals("逃跑")) {
            syncHeroes();
            result = RESULT_ESCAPED;
            finished = true;
        } else {
            GameCanvas.instance.setProduct((byte) 7);
        }
    }

    void chooseFromList() {
        list.update();
        if (Draw.keyPressed(10, true)) {
            phase = CHOOSE;
            return;
        }
        if (!Draw.keyPressed(4, true) && !Draw.keyPressed(9, true)) {
            return;
        }
        Object entry = listEntries.elementAt(list.selectedIndex());
        if (action == 2) {
            item = (ItemSlot) entry;
            beginTarget(heroes);
            return;
        }
        skill = (GameObject) entry;
        // As in the menu, the mp must be above the cost.
        if (actor.mp <= skill.experience) {
            GameCanvas.instance.showDialog("真气不足", (byte) 0, (byte) 0, false);
            return;
        }
        if (skill.type == 4) {
            target = null;
            beginAction();
        } else if (skill.type == 3) {
            beginTarget(heroes);
        } else {
            beginTarget(enemies);
        }
    }

    void beginTarget(BattleUnit[] side) {
        targetSide = side;
        target = null;
        selectTarget(1);
        phase = TARGET;
    }

    /** Moves the target to the next living unit of the side in the given direction. */
    void selectTarget(int step) {
        int index = -1;
        for (int i = 0; i < targetSide.length; i++) {
            if (targetSide[i] == target) {
                index = i;
            }
        }
        for (int i = 0; i < targetSide.length; i++) {
            index = (index + step + targetSide.length) % targetSide.length;
            if (!targetSide[index].dead) {
                target = targetSide[index];
                return;
            }
        }
    }

    void chooseTarget() {
        if (Draw.keyPressed(0, true) || Draw.keyPressed(2, true)) {
            selectTarget(-1);
        } else if (Draw.keyPressed(1, true) || Draw.keyPressed(3, true)) {
            selectTarget(1);
        } else if (Draw.keyPressed(10, true)) {
            phase = CHOOSE;
        } else if (Draw.keyPressed(4, true) || Draw.keyPressed(9, true)) {
            beginAction();
        }
    }

    /** The actor plays its attack (state 4); the chosen action lands on its hit frame. */
    void beginAction() {
        if (action == 1) {
            actor.mp -= skill.experience;
            if (skill.type < 3) {
                // Attack skills raise the attack until the actor's next turn.
                actor.attackBoost = skill.attack;
                actor.triggerEffect(6, 0);
            }
        }
        actor.setState(4);
        struck = false;
        phase = ACT;
    }

    void act() {
        if (!struck) {
            if (actor.state != 4 || actor.isHitFrame()) {
                struck = true;
                strike();
            }
            return;
        }
        if (actor.state == 4) {
            return;
        }
        for (int i = 0; i < heroes.length + enemies.length; i++) {
            if (unit(i).popupCount > 0) {
                return;
            }
        }
        nextTurn();
    }

    void strike() {
        if (action == 2) {
            Prop prop = item.prop;
            heal(target, prop.attackBonus + target.maxHealth * prop.defenseBonus / 100,
                    prop.duration + target.maxMp * prop.agilityBonus / 100);
            GameCanvas.inventory.add(prop, -1);
        } else if (action == 1 && skill.type >= 3) {
            for (int i = 0; i < heroes.length; i++) {
                if ((skill.type == 4 || heroes[i] == target) && !heroes[i].dead) {
                    heal(heroes[i], skill.maxHp + heroes[i].maxHealth * skill.maxMp / 100, 0);
                }
            }
        } else {
            actor.attackTarget(target);
            target.takeDamage(target.damageTaken);
            target.clearDamage();
        }
    }

    void heal(BattleUnit unit, int hp, int mp) {
        unit.health = Math.min(unit.health + hp, unit.maxHealth);
        unit.mp = Math.min(unit.mp + mp, unit.maxMp);
        if (hp > 0) {
            unit.addPopup(hp, 2);
        }
        if (mp > 0) {
            unit.addPopup(mp, 3);
        }
    }

    /**
     * Ends the battle when one side has fallen; otherwise hands the turn to the next unit that can
     * act. A turn starts with the unit's timed effects; a stunned unit (finishedAttack) loses it.
     */
    void nextTurn() {
        while (true) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].dead) {
                    enemies[i].visible = false;
                }
            }
            if (allDead(enemies)) {
                win();
                return;
            }
            if (allDead(heroes)) {
                result = RESULT_LOST;
                phase = OFFER;
                GameCanvas.instance.setProduct((byte) 6);
                return;
            }
            turn = (turn + 1) % (heroes.length + enemies.length);
            actor = unit(turn);
            if (actor.dead) {
                continue;
            }
            actor.tickEffect1();
            actor.tickEffect2();
            actor.tickAttackBoost();
            actor.tickSpeedBoost();
            actor.tickChargeBoost();
            actor.tickStunBoost();
            if (actor.dead) {
                continue;
            }
            if (actor.finishedAttack) {
                actor.finishedAttack = false;
                continue;
            }
            if (turn < heroes.length) {
                menu = newMenu(commands());
                phase = CHOOSE;
                return;
            }
            action = 0;
            targetSide = heroes;
            target = null;
            for (int i = Collision.random(0, heroes.length); target == null; i++) {
                if (!heroes[i % heroes.length].dead) {
                    target = heroes[i % heroes.length];
                }
            }
            beginAction();
            return;
        }
    }

    void win() {
        won = true;
        result = 0;
        syncHeroes();
        int money = 0;
        int exp = 0;
        String text = "";
        for (int i = 0; i < cells.length; i++) {
            Pet pet = cells[i].pet;
            if (pet.type > 0) {
                money += Collision.random(pet.price, pet.price + pet.type);
            }
            exp += Collision.random(pet.level, pet.level + pet.growth);
            for (int j = 0; j < pet.skillIds.length; j++) {
                if (Collision.random(0, 100) < pet.skillLevels[j]) {
                    EquipKind equip = GameCanvas.findEquipKindById(pet.skillIds[j]);
                    GameCanvas.inventory.add(equip, 1);
                    text += "\n" + GameCanvas.gainPrefix + equip.name;
                }
            }
            for (int j = 0; j < pet.itemIds.length; j++) {
                if (Collision.random(0, 100) < pet.itemCounts[j]) {
                    Prop prop = GameCanvas.findPropById(pet.itemIds[j]);
                    GameCanvas.inventory.add(prop, 1);
                    text += "\n" + GameCanvas.gainPrefix + prop.name;
                }
            }
        }
        money *= GameCanvas.gameSpeed;
        GameCanvas.inventory.money += money;
        boolean levelled = false;
        for (int i = 0; i < heroes.length; i++) {
            Player player = heroes[i].player;
            player.exp += exp;
            if (player.exp > player.nextExp) {
                levelled = true;
                player.setLevel(player.levelForExperience(), false);
            }
        }
        if (levelled) {
            GameCanvas.instance.player.onLevelUp();
        }
        phase = WON;
        GameCanvas.instance.showDialog("战斗胜利！\n" + GameCanvas.goldRewardLabel + money + "\n"
                + GameCanvas.expGainPrefix + exp + text, (byte) 0, (byte) 0, false);
    }

    /** Revive purchase: the party stands up at full health and the battle goes on with hero 0. */
    public void reviveAll() {
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].reset();
            heroes[i].finishedAttack = false;
        }
        result = 0;
        turn = -1;
        nextTurn();
    }

    /** Defeat-all purchase: every enemy falls; the next update ends the battle as a win. */
    public void defeatAllEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].takeDamage(enemies[i].health);
        }
    }

    /** Drops the battle, after a game over or before a new one. */
    public void reset() {
        heroes = null;
        enemies = null;
        cells = null;
        menu = null;
        list = null;
        actor = null;
        target = null;
        finished = false;
        won = false;
        result = 0;
        nextScript = null;
        visible = false;
        showOverlay = true;
        phase = CHOOSE;
        imageCache.clear();
    }

    void syncHeroes() {
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].syncPlayer();
        }
    }

    BattleUnit unit(int index) {
        return index < heroes.length ? heroes[index] : enemies[index - heroes.length];
    }

    static boolean allDead(BattleUnit[] units) {
        for (int i = 0; i < units.length; i++) {
            if (!units[i].dead) {
                return false;
            }
        }
        return true;
    }

    String[] commands() {
        return canFlee ? new String[] { "攻击", "技能", "物品", "逃跑", "敌方全灭" }
                : new String[] { "攻击", "技能", "物品", "敌方全灭" };
    }

    static Menu newMenu(String[] labels) {
        int width = 0;
        for (int i = 0; i < labels.length; i++) {
            width = Math.max(width, Draw.font.stringWidth(labels[i]));
        }
        return new Menu(labels, width, Draw.font.lineHeight() + 5, Math.min(labels.length, 5), Draw.font);
    }

    public void draw(Graphics g) {
        Draw.resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (heroes == null) {
            return;
        }
        for (int i = 0; i < heroes.length + enemies.length; i++) {
            unit(i).render(g);
        }
        for (int i = 0; i < heroes.length + enemies.length; i++) {
            unit(i).renderPopups(g);
        }
        Draw.resetClip(g);
        if (phase == TARGET) {
            int x = target.posX + drawOffsetX;
            int y = target.posY - target.frameHeight + drawOffsetY;
            g.setColor(0xffff00);
            g.fillTriangle(x - 6, y - 10, x + 6, y - 10, x, y - 2);
        }
        // Party status: name, health and mp of each hero; the acting hero in yellow.
        int lineHeight = Draw.font.lineHeight();
        int panelHeight = heroes.length * lineHeight + 12;
        GameCanvas.drawPanel(g, 0, 320 - panelHeight, 240, panelHeight, true);
        Draw.resetClip(g);
        for (int i = 0; i < heroes.length; i++) {
            BattleUnit hero = heroes[i];
            int color = hero == actor && phase <= LIST ? 0xffff00 : 0xffffff;
            int y = 320 - panelHeight + 6 + i * lineHeight;
            Draw.font.drawString(g, hero.info.name, 8, y, color, 0, (byte) 0);
            Draw.font.drawString(g, hero.health + "/" + hero.maxHealth, 90, y, color, 0, (byte) 0);
            Draw.font.drawString(g, hero.mp + "/" + hero.maxMp, 170, y, color, 0, (byte) 0);
        }
        Menu shown = phase == CHOOSE ? menu : phase == LIST ? list : null;
        if (shown != null) {
            int x = 240 - shown.getWidth() - 24;
            int y = 320 - panelHeight - shown.getHeight() - 16;
            GameCanvas.drawPanel(g, x - 10, y - 8, shown.getWidth() + 30, shown.getHeight() + 16, true);
            GameCanvas.instance.paintBar(g, shown, x, y, (byte) 0);
        }
    }

    /** A charged hit's sound, /mid/baoji.mid. */
    public static void playChargeSound(int sound) {
        playSound(0, "baoji");
    }

    /** A normal hit's sound, /mid/jizhong.mid. */
    public static void playHitSound(int sound) {
        playSound(1, "jizhong");
    }

    /** Plays /mid/<name>.mid at the music volume while music is on; each sound is opened once. */
    private static void playSound(int index, String name) {
        int volume = GameCanvas.instance.musicVolume;
        if (volume > 0) {
            if (sounds[index] == null) {
                sounds[index] = new MusicPlayer("/mid/" + name + ".mid", "audio/midi", false);
            }
            sounds[index].setVolume(volume);
            sounds[index].play();
        }
    }
}
