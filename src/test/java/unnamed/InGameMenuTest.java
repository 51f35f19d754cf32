/*
 * Drives the in-game menu through key presses on a running game and checks the model it changes:
 * equipment, skills, items, quests, cultivation and both shops. The tests run in name order on one
 * shared game. Only j23 starts it, and later tests rely on what earlier ones left, such as the
 * swords j28b sells. Private menu fields are read by reflection, and key waits out the popup slide
 * after each press, so the next press lands on a settled screen.
 */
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

    /**
     * Party members are kept as plain objects in a Vector, so each is cast. Index 0 is the hero of
     * newGame.
     */
    static Player hero(int i) {
        return (Player) GameCanvas.partyMembers.elementAt(i);
    }

    /** Presses a key, then waits out the popup slide (tab 6) it may have started. */
    static void key(int keyCode) {
        press(keyCode);
        // Without this wait, a following press could arrive while the slide still runs.
        waitFor(() -> GameCanvas.gameData.currentTab != 6);
        sleep(100);
    }

    /** A private field of the menu that holds what it shows. */
    static Object seen(String name) {
        try {
            // The field is read from the SceneManager held in GameCanvas.gameData. A renamed field
            // fails the test with a RuntimeException that wraps the reflection error.
            java.lang.reflect.Field field = SceneManager.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameCanvas.gameData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Back out of the menu to the world. */
    static void closeMenu() {
        // Each right soft key backs out one level, and the loop stops once the screen leaves state
        // 8. The wait for state 5 then makes sure the world is showing.
        while (GameCanvas.screenState == 8) {
            key(SOFT_RIGHT);
        }
        waitForState(5);
    }

    @Test
    public void j23_equipAWeaponAndRefuseOneAboveTheHerosLevel() {
        // The only new game in this class: every later test continues from the state this one
        // leaves.
        newGame();
        GameCanvas.inventory.add(GameCanvas.equipKinds[0], 1);
        GameCanvas.inventory.add(GameCanvas.equipKinds[1], 1);
        openMenu(0, -1);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        // equipSucceeded picks the result text: 装备成功 or 等级不足.
        assertTrue(GameCanvas.gameData.equipSucceeded);
        // The equipped weapon leaves the bag, so its count drops from 1 to 0.
        assertEquals(GameCanvas.equipKinds[0], hero(0).equipment[0]);
        assertEquals(0, GameCanvas.inventory.countOf(GameCanvas.equipKinds[0]));
        key(FIRE);
        key(FIRE);
        key(FIRE);
        // The second kind is refused: the slot keeps equipKinds[0], and equipKinds[1] stays in the
        // bag with count 1.
        assertFalse(GameCanvas.gameData.equipSucceeded);
        assertEquals(GameCanvas.equipKinds[0], hero(0).equipment[0]);
        assertEquals(1, GameCanvas.inventory.countOf(GameCanvas.equipKinds[1]));
        closeMenu();
    }

    @Test
    public void j24_upgradeASkillWithMoneyThenHealWithTheHealingSkill() {
        // 200 is exactly what the first upgrade takes, since money ends at 0, so the repeated
        // attempt fails.
        GameCanvas.inventory.money = 200;
        openMenu(1, -1);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        // confirmed picks the result text: 升级成功 or 金钱不足.
        assertTrue(GameCanvas.gameData.confirmed);
        assertEquals(GameCanvas.skills[1], hero(0).skillList.elementAt(0));
        assertEquals(0, GameCanvas.inventory.money);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertFalse(GameCanvas.gameData.confirmed);
        assertEquals(GameCanvas.skills[1], hero(0).skillList.elementAt(0));
        key(SOFT_RIGHT);
        // The healing skill's fields carry its numbers: maxHp is the flat amount, maxMp the
        // percent of the hero's maxHp, and experience the mp cost.
        GameObject heal = GameCanvas.skills[6];
        hero(0).hp = 10;
        int mp = hero(0).mp;
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        // Integer arithmetic: with flat 30, percent 20 and maxHp 100, hp 10 becomes 10 + 30 + 100
        // * 20 / 100 = 60.
        assertEquals(10 + heal.maxHp + hero(0).maxHp * heal.maxMp / 100, hero(0).hp);
        assertEquals(mp - heal.experience, hero(0).mp);
        // Mp equal to the cost is refused with 真气不足.
        hero(0).mp = heal.experience;
        key(FIRE);
        assertEquals("真气不足", seen("detailTitle"));
        hero(0).mp = mp;
        // Full hp is refused with 血量已满, so hp is reset here and mp put back first.
        hero(0).hp = hero(0).maxHp;
        key(FIRE);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        assertEquals("血量已满", seen("detailTitle"));
        // A flat heal with no percent is used all the same.
        short percent = heal.maxMp;
        // The percent is restored before the assertion, so a failure here still leaves the skill
        // as later tests expect.
        heal.maxMp = 0;
        hero(0).hp = 10;
        key(FIRE);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        heal.maxMp = percent;
        assertEquals(10 + heal.maxHp, hero(0).hp);
        closeMenu();
    }

    @Test
    public void j25_usePotionAndElixirWhichCostsOneSoulUntilTheCap() {
        Prop herb = GameCanvas.props[0];
        Prop strength = GameCanvas.props[4];
        GameCanvas.inventory.add(herb, 1);
        GameCanvas.inventory.add(strength, 2);
        // A second member lets the RIGHT press move the target from the hero to hero(1).
        game.addPartyMember(1);
        hero(0).hp = 10;
        // One soul pays for one elixir. It is set to 1 again below, so the capped attempt fails on
        // the cap, not on souls.
        GameCanvas.inventory.souls = 1;
        openMenu(2, -1);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        // The herb restores hp by its attackBonus field, and its only stack is used up.
        assertEquals(10 + herb.attackBonus, hero(0).hp);
        assertEquals(0, GameCanvas.inventory.countOf(herb));
        Player liu = hero(1);
        int attack = liu.attackMin;
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        assertEquals(9, GameCanvas.screenState);
        assertEquals(liu.info.name + "攻击上限增加了" + strength.luckBonus, dialogText());
        press(FIRE);
        assertEquals("摄魂-1", dialogText());
        press(FIRE);
        waitForState(8);
        // attackMin grows by the elixir's luckBonus field, and one of the two elixirs is spent.
        assertEquals(attack + strength.luckBonus, liu.attackMin);
        assertEquals(0, GameCanvas.inventory.souls);
        assertEquals(1, GameCanvas.inventory.countOf(strength));
        GameCanvas.inventory.souls = 1;
        // Setting attackBonus to the role's attack value puts it at its cap, so the next use shows
        // 属性已满，无法使用! and keeps the elixir.
        liu.attackBonus = liu.info.attack;
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals("属性已满，无法使用!", GameCanvas.gameData.message);
        assertEquals(1, GameCanvas.inventory.countOf(strength));
        closeMenu();
    }

    @Test
    public void j26_theQuestLogListsTheActiveQuests() {
        // Cleared so only quests 1 and 2 are listed. The later quest is first: quest 2 at index 0,
        // quest 1 at index 1.
        GameCanvas.activeQuests.removeAllElements();
        game.getQuest(1);
        game.getQuest(2);
        openMenu(4, -1);
        String[] listed = ((Menu) seen("questMenu")).items;
        assertEquals(2, listed.length);
        assertEquals(GameCanvas.findQuestById(2).name, listed[0]);
        assertEquals(GameCanvas.findQuestById(1).name, listed[1]);
        key(DOWN);
        assertEquals(1, GameCanvas.gameData.questIndex);
        Dialog box = (Dialog) seen("questLabel");
        StringBuffer text = new StringBuffer();
        // The label wraps the quest text into lines, so they are joined before comparing with the
        // name of quest 1 at index 1.
        for (int i = 0; i < box.lines.size(); i++) {
            text.append(box.lines.elementAt(i));
        }
        assertEquals(GameCanvas.findQuestById(1).name, text.toString());
        closeMenu();
    }

    @Test
    public void j27_cultivationAdvancesOneStageForSouls() {
        Player hero = hero(0);
        int maxHp = hero.maxHp;
        // Exactly stage 0's price, so one advance leaves 0 souls and the next attempt gets 摄魂不足!.
        GameCanvas.inventory.souls = GameCanvas.stages[0].price;
        // What script op 120 with 8 does (elder.s, once the herb quest is done).
        game.beginGameMenuDirect((byte) 8);
        waitForState(8);
        assertEquals(8, GameCanvas.gameData.currentTab);
        // Picking the entry below the first is refused with 请循序渐进修行!.
        key(DOWN);
        key(FIRE);
        assertEquals(9, GameCanvas.screenState);
        assertEquals("请循序渐进修行!", dialogText());
        press(FIRE);
        waitForState(8);
        key(UP);
        key(FIRE);
        key(FIRE);
        assertEquals("修炼成功!", dialogText());
        press(FIRE);
        waitForState(8);
        assertEquals(0, hero.stage);
        assertEquals(0, GameCanvas.inventory.souls);
        // maxHp grows by the stage's hp value.
        assertEquals(maxHp + GameCanvas.stages[0].hp, hero.maxHp);
        key(FIRE);
        key(FIRE);
        assertEquals("摄魂不足!", dialogText());
        press(FIRE);
        waitForState(8);
        assertEquals(0, hero.stage);
        closeMenu();
    }

    @Test
    public void j28a_buyWithAQuantityFromThePocketShop() {
        GameCanvas.inventory.money = 1000;
        EquipKind sword = GameCanvas.equipKinds[0];
        int owned = GameCanvas.inventory.countOf(sword);
        press(SOFT_RIGHT);
        // The right soft key in the world opens state 30. Its third entry leads to the menu at tab
        // 7.
        waitForState(30);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForState(8);
        assertEquals(7, GameCanvas.gameData.currentTab);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        // The DOWN presses between the fires raise the quantity to 3, as the money and count
        // checks show.
        key(FIRE);
        // buyResult picks the result text: 购买成功 or 金钱不足.
        assertTrue((Boolean) seen("buyResult"));
        assertEquals(1000 - 3 * sword.price, GameCanvas.inventory.money);
        assertEquals(owned + 3, GameCanvas.inventory.countOf(sword));
        // One below a single sword's price, so the purchase fails and neither money nor count
        // changes.
        GameCanvas.inventory.money = sword.price - 1;
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertFalse((Boolean) seen("buyResult"));
        assertEquals(sword.price - 1, GameCanvas.inventory.money);
        assertEquals(owned + 3, GameCanvas.inventory.countOf(sword));
        // Once the story is bought (as only a test may have it), the shortage asks 是否购买 and
        // waits for an answer.
        GameCanvas.hasSpecialAttack = true;
        key(FIRE);
        key(FIRE);
        key(FIRE);
        sleep(300);
        // Reset at once so the flag cannot leak into later tests.
        GameCanvas.hasSpecialAttack = false;
        // damageMode is 7 while the question waits and 1 after the right soft key declines it.
        assertEquals(7, GameCanvas.gameData.damageMode);
        key(SOFT_RIGHT);
        assertEquals(1, GameCanvas.gameData.damageMode);
        key(SOFT_RIGHT);
        waitForState(30);
        press(SOFT_RIGHT);
        waitForState(5);
    }

    @Test
    public void j28b_sellOwnedGoodsAtTheMerchantsShop() {
        // Relies on the swords left by j23 and j28a.
        EquipKind sword = GameCanvas.equipKinds[0];
        int owned = GameCanvas.inventory.countOf(sword);
        int money = GameCanvas.inventory.money;
        // What script op 109 with 2 does (merchant.s, 兵器).
        game.beginGameMenu((byte) 2);
        waitForState(8);
        waitFor(() -> GameCanvas.gameData.currentTab == 7);
        key(DOWN);
        key(FIRE);
        // The bag's weapons: 青锋剑 from J23, then the swords bought in J28a.
        key(RIGHT);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        // sellResult picks the result text: 出售成功 or 出售失败.
        assertTrue((Boolean) seen("sellResult"));
        // The price times the quantity is divided by 10 afterwards in integers: two swords at
        // price 95 give 95 * 2 / 10 = 19.
        assertEquals(money + sword.price * 2 / 10, GameCanvas.inventory.money);
        assertEquals(owned - 2, GameCanvas.inventory.countOf(sword));
        closeMenu();
    }
}
