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
        walk(UP, 40);
        int top = game.player.y;
        assertEquals(x, game.player.x);
        assertTrue(top > 0 && top < 48);
        walk(UP, 3);
        assertEquals(top, game.player.y);
        walk(LEFT, 40);
        assertTrue(game.player.x > 0 && game.player.x < 48);
        walk(RIGHT, 20);
        walk(DOWN, 80);
        assertTrue(GameCanvas.cameraY > 0);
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
