package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J31's loss: the revive offer is refused by the billing stand-in, the game goes back to the title. */
public class BattleLossTest extends GameHost {

    @Test
    public void aLostBattleOffersTheReviveThenEndsAtTheTitle() {
        newGame();
        game.player.hp = 1;
        game.setScriptPath("lose.s");
        waitForState(20);
        for (int i = 0; i < 300 && !(com.game5a.client.DoMidlet.display.getCurrent() instanceof PurchaseForm); i++) {
            press(FIRE);
        }
        assertEquals(BattleController.RESULT_LOST, game.battle.result);
        refusePurchase();
        waitForState(2);
        assertEquals(3, game.getRunMode());
    }
}
