package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs J23-J28: the in-game menu from the left soft key in the world, cultivation and the shop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest extends GameHost {

    static Player hero(int i) {
        return (Player) GameCanvas.partyMembers.elementAt(i);
    }

    /** Presses a key, then waits out the popup slide (tab 6) it may have started. */
    static void key(int keyCode) {
        press(keyCode);
        waitFor(() -> GameCanvas.gameData.currentTab != 6);
        sleep(100);
    }

    static void dbg() {
        SceneManager m = GameCanvas.gameData;
        System.out.println("DBG state=" + GameCanvas.screenState + " tab=" + m.currentTab + " focused=" + m.focused + " mode=" + m.mode + " mode2=" + m.mode2 + " step=" + m.dialogStep + " fin=" + m.finished + " dm=" + m.damageMode + " sel=" + m.selectedIndex + " closing=" + m.closing);
    }

    /** A private field of the menu that holds what it shows. */
    static Object seen(String name) {
        try {
            java.lang.reflect.Field field = SceneManager.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameCanvas.gameData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Back out of the menu to the world. */
    static void closeMenu() {
        while (GameCanvas.screenState == 8) {
            key(SOFT_RIGHT);
        }
        waitForState(5);
    }

    @Test
    public void j23_equipAWeaponAndRefuseOneAboveTheHerosLevel() {
        newGame();
        GameCanvas.inventory.add(GameCanvas.tasks[0], 1);
        GameCanvas.inventory.add(GameCanvas.tasks[1], 1);
        openMenu(0, -1);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        // canAfford picks the result text: 装备成功 or 等级不足.
        assertTrue(GameCanvas.gameData.canAfford);
        assertEquals(GameCanvas.tasks[0], hero(0).equipment[0]);
        assertEquals(0, GameCanvas.inventory.countOf(GameCanvas.tasks[0]));
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertFalse(GameCanvas.gameData.canAfford);
        assertEquals(GameCanvas.tasks[0], hero(0).equipment[0]);
        assertEquals(1, GameCanvas.inventory.countOf(GameCanvas.tasks[1]));
        closeMenu();
    }

    @Test
    public void j24_upgradeASkillWithMoneyThenHealWithTheHealingSkill() {
        GameCanvas.inventory.money = 200;
        openMenu(1, -1);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        dbg();
        // confirmed picks the result text: 升级成功 or 金钱不足.
        assertTrue(GameCanvas.gameData.confirmed);
        assertEquals(GameCanvas.objects[1], hero(0).skillList.elementAt(0));
        assertEquals(0, GameCanvas.inventory.money);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        dbg();
        assertFalse(GameCanvas.gameData.confirmed);
        assertEquals(GameCanvas.objects[1], hero(0).skillList.elementAt(0));
        key(SOFT_RIGHT);
        // The 使用 action needs both the flat and the percent heal of the skill to be nonzero.
        GameCanvas.objects[6].maxMp = 10;
        GameObject heal = GameCanvas.objects[6];
        hero(0).hp = 10;
        int mp = hero(0).mp;
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        assertEquals(10 + heal.maxHp + hero(0).maxHp * heal.maxMp / 100, hero(0).hp);
        assertEquals(mp - heal.experience, hero(0).mp);
        hero(0).mp = heal.experience;
        key(FIRE);
        assertEquals("真气不足", seen("detailTitle"));
        hero(0).mp = mp;
        hero(0).hp = hero(0).maxHp;
        key(FIRE);
        dbg();
        key(FIRE);
        dbg();
        key(DOWN);
        key(FIRE);
        dbg();
        key(FIRE);
        dbg();
        assertEquals("血量已满", seen("detailTitle"));
        closeMenu();
    }

    @Test
    public void j25_usePotionAndElixirWhichCostsOneSoulUntilTheCap() {
        Prop herb = GameCanvas.props[0];
        Prop strength = GameCanvas.props[4];
        GameCanvas.inventory.add(herb, 1);
        GameCanvas.inventory.add(strength, 2);
        game.addPartyMember(1);
        hero(0).hp = 10;
        GameCanvas.inventory.souls = 1;
        openMenu(2, -1);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        dbg();
        assertEquals(10 + herb.attackBonus, hero(0).hp);
        assertEquals(0, GameCanvas.inventory.countOf(herb));
        Player liu = hero(1);
        int attack = liu.attackMin;
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        dbg();
        assertEquals(9, GameCanvas.screenState);
        assertEquals(liu.info.name + "攻击上限增加了" + strength.luckBonus, dialogText());
        press(FIRE);
        assertEquals("摄魂-1", dialogText());
        press(FIRE);
        waitForState(8);
        assertEquals(attack + strength.luckBonus, liu.attackMin);
        assertEquals(0, GameCanvas.inventory.souls);
        assertEquals(1, GameCanvas.inventory.countOf(strength));
        GameCanvas.inventory.souls = 1;
        liu.attackBonus = liu.info.attack;
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        dbg();
        assertEquals("属性已满，无法使用!", GameCanvas.gameData.message);
        assertEquals(1, GameCanvas.inventory.countOf(strength));
        closeMenu();
    }
}
