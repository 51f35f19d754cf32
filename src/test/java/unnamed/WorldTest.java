package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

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
}
