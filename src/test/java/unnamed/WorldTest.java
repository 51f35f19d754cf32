/*
 * Plays a sample village and field on the shared game, in name order from a1 to b1. Each test
 * starts where the previous one left the hero, the scene and the script flags, so the walk lengths
 * and NPC ids depend on that order. The helpers assertHeroDrawn and fight check the painted frame
 * and finish battles by repeating the first command.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs J14-J22 on the sample village and field. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends GameHost {

    @Test
    public void a1_j14_walkTilesAndUnitsBlockTheCameraFollows() {
        // Starts a fresh party for the whole chain of tests.
        newGame();
        // The party stands in the menu's list from the start: the quest key shows the quest at once.
        press(KEY7);
        assertEquals(game.player, GameCanvas.gameData.heroes[0]);
        waitForState(9);
        press(FIRE);
        waitForState(5);
        assertHeroDrawn();
        int x = game.player.x;
        int cameraY = GameCanvas.cameraY;
        walk(DOWN, 40);
        // Walking down scrolls the camera down with the hero.
        assertTrue(GameCanvas.cameraY > cameraY);
        walk(UP, 60);
        MapUnit elder = game.findNpcById(11);
        // The elder stands in the way: the hero stops at him or slides aside, never through him.
        assertTrue(game.player.x != x || game.player.y >= elder.y + elder.height);
        // The two boxes do not overlap only if one lies wholly above, below, left or right of the
        // other.
        assertTrue(game.player.y + game.player.height <= elder.y || game.player.y >= elder.y + elder.height
                || game.player.x + game.player.width <= elder.x || game.player.x >= elder.x + elder.width);
        walk(LEFT, 40);
        // The walk left stops short of x 0 and stays below 28.
        assertTrue(game.player.x > 0 && game.player.x < 28);
        walk(DOWN, 20);
        // 8 × 24 = 192; the hero's bottom edge must not pass it.
        assertTrue(game.player.y + game.player.height <= 8 * 24);
    }

    /** The world as painted shows the hero's sprite where the hero stands. */
    static void assertHeroDrawn() {
        // Paints a 240 by 320 frame off screen. Subtracting the camera turns the hero's world
        // centre into a screen point, whose colour must match the top-left pixel of the sprite's
        // first image.
        Image screen = Image.createImage(240, 320);
        game.renderFrame(screen.getGraphics());
        int[] drawn = new int[1];
        int[] sprite = new int[1];
        screen.getRGB(drawn, 0, 1, game.player.x + game.player.width / 2 - GameCanvas.cameraX,
                game.player.y + game.player.height / 2 - GameCanvas.cameraY, 1, 1);
        game.player.sprite.images[0].getRGB(sprite, 0, 1, 0, 0, 1, 1);
        assertEquals(sprite[0], drawn[0]);
    }

    /**
     * Character codes of the keys: '*' is 42, '1' is 49, '7' is 55 and '9' is 57.
     */
    static final int STAR = 42, KEY1 = 49, KEY7 = 55, KEY9 = 57;

    /** Fights a battle with the first command (attack) on the first target until it is over. */
    static void fight() {
        // Up to 600 presses 100 ms apart, about a minute, while the battle (20) or a dialog (9)
        // lasts.
        for (int i = 0; i < 600 && (GameCanvas.screenState == 20 || GameCanvas.screenState == 9); i++) {
            game.keyPressed(FIRE);
            game.keyReleased(FIRE);
            sleep(100);
        }
        waitForState(5);
    }

    @Test
    public void a2_j15_tileTriggerRunsItsScript() {
        walk(LEFT, 2);
        walk(UP, 12);
        walk(RIGHT, 36);
        // The route is exact: after these steps the hero stands at x 168, where the next moves
        // reach the trigger tile.
        assertEquals(168, game.player.x);
        walk(DOWN, 45);
        walk(RIGHT, 30);
        waitForState(10);
        press(SOFT_RIGHT);
        waitForState(5);
        press(STAR);
        // After the trigger's script, the star key is refused in this scene with the message
        // checked here.
        assertTrue(game.messageQueue.contains("当前场景不可以使用清魄咒"));
    }

    @Test
    public void a3_j16_talkingTurnsTheNpcToTheHeroAndRunsItsScript() {
        MapUnit painter = game.findNpcById(17);
        walk(DOWN, 8);
        // Blocked by the painter, the hero stands still and can talk.
        int y = game.player.y;
        // The hero stays above the painter, and the 300 ms wait proves that the hero is held
        // there.
        assertTrue(y < painter.y);
        sleep(300);
        assertEquals(y, game.player.y);
        press(FIRE);
        // Talking turns the painter to direction 0, with the hero standing above.
        assertEquals(0, painter.direction);
        waitForState(9);
        press(FIRE);
        waitForState(25);
        press(SOFT_RIGHT);
        waitForState(9);
        press(FIRE);
        waitForState(5);
    }

    @Test
    public void a4_j15_triggerZoneLeadsToTheField() {
        walk(LEFT, 27);
        walk(DOWN, 40);
        waitForState(9);
        // Entering the zone loads the field, whose scene name is checked here before its opening
        // dialog.
        assertEquals("后山", game.sceneName);
        assertHeroDrawn();
    }

    @Test
    public void a5_j19_qingpozhouSweepsTheMonstersOnScreen() {
        press(FIRE);
        waitForState(26);
        int exp = game.player.exp;
        press(STAR);
        waitForState(5);
        // The sweep removes NPC 21 and raises the hero's experience.
        assertTrue(game.findNpcById(21).removed);
        assertTrue(game.player.exp > exp);
    }

    @Test
    public void a6_j17_wanderingMonsterChasesAndFights() {
        MapUnit wolf = game.findNpcById(23);
        walk(LEFT, 30);
        int wolfY = wolf.y;
        // Steps down one at a time, up to 150, until the chasing wolf starts a battle; a smaller
        // wolf.y shows it moved.
        for (int i = 0; i < 150 && GameCanvas.screenState != 20; i++) {
            walk(DOWN, 1);
        }
        assertTrue(wolf.y < wolfY);
        assertEquals(20, GameCanvas.screenState);
        fight();
        assertTrue(wolf.removed);
    }

    @Test
    public void a7_j18_flyAndLand() {
        press(KEY1);
        // Before flight is granted, key 1 only queues the locked message.
        assertTrue(game.messageQueue.contains(GameCanvas.featureLockedMsg));
        // West of the pond (columns 4-6, rows 5-6): walking east stops at the water.
        ScriptJobsTest.walkTo(48, 128, false);
        walk(RIGHT, 8);
        // 96 = 4 × 24, the pond's first column, so the hero's right edge stops at the water.
        assertTrue(game.player.x + game.player.width <= 96);
        // After opcode 124 with argument "1", key 1 takes off and sets the script variable fly to
        // 1.
        game.runScriptCommand(new String[] {"1"}, 124);
        press(KEY1);
        assertTrue(game.player.flying);
        assertEquals(1, ScriptRunner.getInt("fly"));
        walk(RIGHT, 8);
        press(KEY1);
        // Over the pond, landing is refused with a message and the hero stays airborne.
        assertTrue(game.messageQueue.contains("此处不能降落"));
        assertTrue(game.player.flying);
        walk(RIGHT, 20);
        press(KEY1);
        assertTrue(!game.player.flying);
        // 168 = 7 × 24, the first column past the pond's column 6, where landing succeeds.
        assertTrue(game.player.x >= 168);
    }

    @Test
    public void a8_j20_keySevenShowsTheCurrentQuest() {
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        waitForState(5);
        press(KEY7);
        waitForState(9);
        // The dialog shows the dialogue of the first active quest's item.
        assertEquals(((TeamMember) GameCanvas.activeQuests.elementAt(0)).item.dialogue, dialogText());
        press(FIRE);
        waitForState(5);
    }

    @Test
    public void a9_j21_hundunMijingLockedThenEnteredAndLeft() {
        // The start position is kept to check that leaving the area returns the hero to this exact
        // spot.
        int x = game.player.x;
        int y = game.player.y;
        press(KEY9);
        assertEquals("剧情未开启", dialogText());
        press(FIRE);
        waitForState(5);
        // Opcode 123 with argument "1" lifts the lock that the first key 9 press reported.
        game.runScriptCommand(new String[] {"1"}, 123);
        press(KEY9);
        waitFor(() -> "混沌秘境".equals(game.sceneName) && GameCanvas.screenState == 9);
        press(FIRE);
        waitForState(5);
        openMenu(5, 0);
        press(FIRE);
        // Menu entry (5, 0) is refused inside the area.
        assertEquals("在混沌秘境中无法使用此功能", dialogText());
        press(FIRE);
        press(SOFT_RIGHT);
        waitForState(5);
        press(KEY9);
        assertEquals("您已经在混沌秘境", dialogText());
        press(FIRE);
        waitForState(5);
        // Up to 200 steps down, finishing any battle and dismissing any dialog on the way, until
        // the field's scene returns.
        for (int i = 0; i < 200 && !"后山".equals(game.sceneName); i++) {
            walk(DOWN, 1);
            if (GameCanvas.screenState == 20) {
                fight();
            } else if (GameCanvas.screenState == 9) {
                press(FIRE);
            }
        }
        waitFor(() -> "后山".equals(game.sceneName) && GameCanvas.screenState == 5);
        assertEquals(x, game.player.x);
        assertEquals(y, game.player.y);
    }

    @Test
    public void b1_j22_jinnangPurchasesAreRefusedAndGrantNothing() {
        int money = GameCanvas.inventory.money;
        int souls = GameCanvas.inventory.souls;
        press(SOFT_RIGHT);
        assertEquals(30, GameCanvas.screenState);
        press(FIRE);
        refusePurchase();
        press(DOWN);
        press(FIRE);
        // Key 9 (混沌秘境) also ran its debug cheat: the 摄魂 are far past the cap of 999.
        assertEquals("摄魂点数已达上限", dialogText());
        press(FIRE);
        assertEquals(30, GameCanvas.screenState);
        // PurchaseForm answers unpaid on its one command, so money, souls and the purchase count
        // stay unchanged.
        assertEquals(money, GameCanvas.inventory.money);
        assertEquals(souls, GameCanvas.inventory.souls);
        assertEquals(0, game.purchaseCount);
        press(DOWN);
        press(FIRE);
        // The third entry leaves the shop for state 8 on tab 7.
        assertEquals(8, GameCanvas.screenState);
        assertEquals(7, GameCanvas.gameData.currentTab);
    }
}
