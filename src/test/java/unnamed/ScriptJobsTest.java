package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs J29-J36 on the sample scripts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptJobsTest extends GameHost {

    /** Presses fire until the game is in state, at most n times. */
    static void fireUntil(int state, int n) {
        for (int i = 0; i < n && GameCanvas.screenState != state; i++) {
            press(FIRE);
        }
        assertEquals(state, GameCanvas.screenState);
    }

    /** Walks to (x, y) in the world, the x axis first when xFirst, one step a press; stops on leaving the scene. */
    static void walkTo(int x, int y, boolean xFirst) {
        for (int axis = 0; axis < 2; axis++) {
            boolean horizontal = (axis == 0) == xFirst;
            for (int i = 0; i < 150; i++) {
                int d = horizontal ? x - game.player.x : y - game.player.y;
                if (d == 0 || GameCanvas.screenState != 5) {
                    break;
                }
                int key = horizontal ? (d > 0 ? RIGHT : LEFT) : (d > 0 ? DOWN : UP);
                int from = game.player.x + game.player.y;
                game.keyPressed(key);
                game.keyReleased(key);
                sleep(80);
                if (Math.abs(game.player.x + game.player.y - from) > 8) {
                    // a new scene
                    return;
                }
            }
        }
    }

    /** Waits for the hero's command menu; a target choice left open by a stray fire is backed out of. */
    static void awaitCommandMenu(BattleController battle) {
        for (int i = 0; i < 100 && battle.phase != 0; i++) {
            if (battle.phase == 1 || battle.phase == 2) {
                press(SOFT_RIGHT);
            }
            sleep(100);
        }
        assertEquals(0, battle.phase);
    }

    /** The screen as painted: state 10 shows text below its picture, left of the back button. */
    static boolean textBelowPicture() {
        Image screen = Image.createImage(240, 320);
        game.drawState(screen.getGraphics());
        int[] row = new int[120];
        for (int y = 320 - game.hudHeight - GameCanvas.hudMargin; y < 320; y++) {
            screen.getRGB(row, 0, 120, 0, y, 120, 1);
            for (int i = 0; i < row.length; i++) {
                if ((row[i] & 0xffffff) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen as painted shows the back button at the bottom right. */
    static boolean backButtonDrawn() {
        Image screen = Image.createImage(240, 320);
        game.drawState(screen.getGraphics());
        int[] drawn = new int[1];
        int[] hint = new int[1];
        Image back = game.backButton;
        screen.getRGB(drawn, 0, 1, 235 - back.getWidth() / 2, 315 - back.getHeight() / 2, 1, 1);
        back.getRGB(hint, 0, 1, back.getWidth() / 2, back.getHeight() / 2, 1, 1);
        return hint[0] == drawn[0];
    }

    /** 老方丈's portrait dialog and choice menu: 改日再说 parts, 愿闻其详 leads to his quest offer. */
    @Test
    public void j29_elderSpeaksChoosesAndOffers() {
        newGame();
        walkTo(168, 80, true);
        press(FIRE);
        assertEquals(7, GameCanvas.screenState);
        fireUntil(13, 5);
        press(DOWN);
        press(FIRE);
        assertEquals("阿弥陀佛。", game.speechText.text.lines.elementAt(0));
        fireUntil(5, 3);
        press(FIRE);
        fireUntil(13, 5);
        press(FIRE);
        fireUntil(12, 5);
    }

    /** Quest 1 refused, then offered again and accepted; quest 2 offered by 王大叔 and taken. */
    @Test
    public void j30_questRefusedThenAcceptedAndQueried() {
        press(DOWN);
        press(FIRE);
        fireUntil(5, 5);
        assertEquals(-1, game.getTaskState(1));
        press(FIRE);
        fireUntil(13, 5);
        press(FIRE);
        fireUntil(12, 5);
        press(FIRE);
        fireUntil(5, 5);
        assertEquals(1, game.getTaskState(1));
        assertEquals(0, ScriptRunner.getInt("lastvalue"));
        walkTo(240, 144, false);
        press(FIRE);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        fireUntil(12, 5);
        press(FIRE);
        fireUntil(5, 5);
        assertEquals(0, game.getTaskState(2));
    }

    /**
     * The first visit to the field (the 清魄咒 tutorial, state 26); the 狼妖王 fought with a skill and
     * attacks to the end; the 山贼 fled.
     */
    @Test
    public void j31_scriptedBattlesWonAndFled() {
        walkTo(168, 460, true);
        waitForState(9);
        fireUntil(26, 3);
        press(Canvas.KEY_STAR);
        waitForState(5);
        walkTo(144, 264, false);
        walk(DOWN, 1);
        press(FIRE);
        fireUntil(20, 3);
        int money = GameCanvas.inventory.money;
        int exp = game.player.exp;
        BattleController battle = game.battle;
        awaitCommandMenu(battle);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        awaitCommandMenu(battle);
        assertTrue(battle.heroes[0].mp < battle.heroes[0].maxMp);
        // More popups at once than a unit keeps: the last one is written over.
        for (int i = 0; i < 60; i++) {
            battle.heroes[0].addPopup(1, 1);
        }
        for (int i = 0; i < 400 && GameCanvas.screenState == 20; i++) {
            game.keyPressed(FIRE);
            sleep(100);
        }
        assertTrue(game.battle.won);
        assertTrue(GameCanvas.inventory.money > money && game.player.exp > exp);
        fireUntil(5, 6);
        assertEquals(2, game.getTaskState(2));
        walkTo(240, 216, false);
        press(FIRE);
        fireUntil(20, 3);
        awaitCommandMenu(game.battle);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(9);
        assertEquals(BattleController.RESULT_ESCAPED, game.battle.result);
        assertEquals("山贼：算你厉害，后会有期！", dialogText());
    }

    /** The 灵芝 picked with its notice; 王大叔 gives money and things, and renames the hero. */
    @Test
    public void j32_gainsWithNoticesAndRename() {
        fireUntil(5, 5);
        walkTo(288, 288, false);
        press(FIRE);
        assertEquals("获得：灵芝 × 1", dialogText());
        fireUntil(5, 3);
        walkTo(288, 40, false);
        walkTo(168, 0, true);
        waitForState(5);
        walkTo(240, 144, false);
        int money = GameCanvas.inventory.money;
        press(FIRE);
        press(FIRE);
        assertEquals("获得：500银两", dialogText());
        assertEquals(money + 500, GameCanvas.inventory.money);
        fireUntil(5, 6);
        press(FIRE);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(13, GameCanvas.screenState);
        press(DOWN);
        press(FIRE);
        assertEquals("明心", game.player.info.name);
        fireUntil(5, 3);
    }

    /**
     * 算命先生's spin: lastBet is 2 for three balls alike, 1 for a pair, 0 for three different ones;
     * 上上签 gives 300 silver and 中签 a 止血草, each shown with its text below the picture.
     */
    @Test
    public void j33_lotterySpin() {
        walkTo(168, 240, true);
        walkTo(240, 240, true);
        press(FIRE);
        press(FIRE);
        assertEquals(22, GameCanvas.screenState);
        press(FIRE);
        sleep(3000);
        Image[] balls = GameCanvas.spinAnim.images;
        int pairs = (balls[1] == balls[2] ? 1 : 0) + (balls[2] == balls[3] ? 1 : 0) + (balls[1] == balls[3] ? 1 : 0);
        int money = GameCanvas.inventory.money;
        int herbs = GameCanvas.inventory.countOf(GameCanvas.props[0]);
        press(FIRE);
        int bet = ScriptRunner.getInt("lastBet");
        assertEquals(pairs == 3 ? 2 : pairs, bet);
        assertEquals(bet > 0 ? 10 : 9, GameCanvas.screenState);
        assertTrue(bet == 0 || textBelowPicture());
        press(SOFT_RIGHT);
        fireUntil(5, 4);
        assertEquals(money + (bet == 2 ? 300 : 0), GameCanvas.inventory.money);
        assertEquals(herbs + (bet == 1 ? 1 : 0), GameCanvas.inventory.countOf(GameCanvas.props[0]));
    }

    /**
     * 画师's mural (state 25), the stele's narration and CG picture (state 10), each closed by the
     * right soft key; then 老方丈 takes the 灵芝, finishes quest 1 and shows the skill-learned panel.
     */
    @Test
    public void j34_muralPictureAndSkillPanel() {
        walkTo(168, 336, true);
        walkTo(240, 336, true);
        press(FIRE);
        press(FIRE);
        assertEquals(25, GameCanvas.screenState);
        press(SOFT_RIGHT);
        fireUntil(5, 3);
        walkTo(288, 288, false);
        waitForState(10);
        assertTrue(((String) game.hud.lines.elementAt(0)).startsWith("古碑上刻着一幅壁画"));
        assertTrue(textBelowPicture() && backButtonDrawn());
        press(SOFT_RIGHT);
        waitForState(5);
        walkTo(168, 80, true);
        press(FIRE);
        fireUntil(37, 10);
        assertEquals(2, game.getTaskState(1));
        press(FIRE);
        fireUntil(5, 6);
    }

    /** 说书人's show pans the camera; the right soft key skips to tellerend.s, which resets the village. */
    @Test
    public void j35_stagingSkippedByBackKey() {
        walkTo(168, 312, true);
        walkTo(96, 336, false);
        press(FIRE);
        assertEquals("说书人：且听我讲一段画壁的故事……", dialogText());
        press(FIRE);
        waitFor(() -> GameCanvas.cameraX > 24);
        // The back hint is drawn over the scene that the right soft key skips.
        assertTrue(backButtonDrawn());
        press(SOFT_RIGHT);
        assertEquals("说书人：今日就讲到这里。", dialogText());
        press(FIRE);
        waitForState(5);
        assertEquals(100, game.player.x);
        assertEquals(0, GameCanvas.cameraX);
    }

    /** The road south asks for the story unlock; refused, the game goes on locked. */
    @Test
    public void j36_storyUnlockRefused() {
        walkTo(168, 460, true);
        waitForState(5);
        walkTo(168, 460, true);
        waitForState(9);
        assertEquals("前方是后山深处，需开启后续剧情。", dialogText());
        press(FIRE);
        refusePurchase();
        assertEquals(0, ScriptRunner.getInt("lastvalue"));
        assertEquals("剧情未开启，前路不通。", dialogText());
        press(FIRE);
        waitForState(5);
        assertEquals(360, game.player.y);
    }
}
