package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.game5a.client.DoMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs J14-J22 on the sample village and field. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends GameHost {

    @Test
    public void j14_walkTilesAndUnitsBlockTheCameraFollows() {
        newGame();
        int x = game.player.x;
        int cameraY = GameCanvas.cameraY;
        walk(DOWN, 40);
        assertTrue(GameCanvas.cameraY > cameraY);
        walk(UP, 60);
        MapUnit elder = game.findNpcById(11);
        // The elder stands in the way: the hero stops at him or slides aside, never through him.
        assertTrue(game.player.x != x || game.player.y >= elder.y + elder.height);
        assertTrue(game.player.y + game.player.height <= elder.y || game.player.y >= elder.y + elder.height
                || game.player.x + game.player.width <= elder.x || game.player.x >= elder.x + elder.width);
        walk(LEFT, 40);
        assertTrue(game.player.x > 0 && game.player.x < 28);
        walk(DOWN, 20);
        assertTrue(game.player.y + game.player.height <= 8 * 24);
    }

    /**
     * The billing stand-in is on screen: its one command answers unpaid. The game, hidden
     * meanwhile, shows its pause screen until the right soft key.
     */
    static void refusePurchase() {
        waitFor(() -> DoMidlet.display.getCurrent() instanceof PurchaseForm);
        ((PurchaseForm) DoMidlet.display.getCurrent()).commandAction(null, null);
        waitFor(() -> game.isShown() && game.paused);
        press(SOFT_RIGHT);
    }

    @Test
    public void j22_jinnangPurchasesAreRefusedAndGrantNothing() {
        int money = GameCanvas.inventory.money;
        int souls = GameCanvas.inventory.souls;
        press(SOFT_RIGHT);
        assertEquals(30, GameCanvas.screenState);
        press(FIRE);
        refusePurchase();
        press(DOWN);
        press(FIRE);
        refusePurchase();
        assertEquals(30, GameCanvas.screenState);
        assertEquals(money, GameCanvas.inventory.money);
        assertEquals(souls, GameCanvas.inventory.souls);
        assertEquals(0, game.purchaseCount);
        press(DOWN);
        press(FIRE);
        assertEquals(8, GameCanvas.screenState);
        assertEquals(7, GameCanvas.gameData.currentTab);
    }
}
