/*
 * Builds a CharacterData and an EquipKind by hand, so Player, Inventory and CharacterPool can be
 * checked with small known numbers instead of game tables. assignItemSwapsWithBag replaces the
 * static GameCanvas.inventory, which the equipping code works on.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import org.junit.Test;

/**
 * Rules of the data model: level-up, prop-bonus caps, equipping from the bag, bag counts and map
 * passability.
 */
public class ModelTest {
    /**
     * Growth 10 and experience 10 give the level and hp numbers checked below.
     */
    static CharacterData role() {
        CharacterData r = new CharacterData();
        r.name = "hero";
        r.title = r.intro = "";
        r.titleLines = r.introLines = new String[0];
        r.skillSets = new short[0][];
        r.level = 1;
        r.hp = 100;
        r.attack = 10;
        r.growth = 10;
        r.experience = 10;
        return r;
    }

    static EquipKind sword() {
        EquipKind e = new EquipKind();
        e.slot = 0;
        e.attackBonus = 5;
        e.defenseBonus = 8;
        return e;
    }

    @Test
    public void levelFollowsExperience() {
        Player p = new Player(role());
        assertEquals(10, p.nextExp);
        p.addExp(10);
        assertEquals(1, p.level);
        p.addExp(21);
        // After 10 exp the level is still 1, and 21 more reach level 3. maxHp 120 is 100 plus
        // growth 10 for each of the two levels gained.
        assertEquals(3, p.level);
        assertEquals(120, p.maxHp);
    }

    @Test
    public void propBonusIsCappedAtRoleValue() {
        Player p = new Player(role());
        // hpFull compares the bonus with the role's hp: 99 is below it and 100 reaches it.
        // refreshStats then gives 100 + 100 = 200.
        p.maxHpBonus = 99;
        assertFalse(p.hpFull());
        p.maxHpBonus = 100;
        assertTrue(p.hpFull());
        p.refreshStats();
        assertEquals(200, p.maxHp);
    }

    @Test
    public void assignItemSwapsWithBag() {
        GameCanvas.inventory = new Inventory();
        Player p = new Player(role());
        EquipKind a = sword(), b = sword();
        GameCanvas.inventory.add(a, 1);
        GameCanvas.inventory.add(b, 1);
        p.assignItem(0, a);
        // attackMin 15 is the role's attack 10 plus attackBonus 5. attackMax 18 is 10 plus the
        // field defenseBonus 8.
        assertEquals(15, p.attackMin);
        assertEquals(18, p.attackMax);
        assertEquals(0, GameCanvas.inventory.countOf(a));
        p.assignItem(0, b);
        // Equipping b in the same slot puts a back in the bag. b has left it, so the card list
        // holds one stack.
        assertEquals(1, GameCanvas.inventory.countOf(a));
        assertEquals(1, GameCanvas.inventory.cardLists[0].size());
    }

    @Test
    public void emptyStackLeavesBag() {
        Inventory bag = new Inventory();
        Prop potion = new Prop();
        // add returns the new count. Reaching 0 removes the stack from itemLists[0].
        assertEquals(3, bag.add(potion, 3));
        assertEquals(1, bag.add(potion, -2));
        assertEquals(0, bag.add(potion, -1));
        assertEquals(0, bag.itemLists[0].size());
        assertEquals(0, bag.countOf(potion));
    }

    @Test
    public void mapPassability() {
        CharacterPool map = new CharacterPool(240, 320);
        // The passability checks below follow the cells of the map named test; setCell makes a
        // blocked cell passable.
        map.loadMap("test", true);
        assertEquals(64, map.width);
        assertTrue(map.isPassable(0, 0));
        assertFalse(map.isPassable(1, 0));
        assertFalse(map.isPassable(2, 1));
        assertFalse(map.isPassable(4, 0));
        map.setCell(1, 0, true);
        assertTrue(map.isPassable(1, 0));
    }
}
