/*
 * Runs in name order as one session. j10 starts a game and j11 saves it to the first slot,
 * recording where the hero stood. j12 moves away and changes money, quests and the script variable
 * st, then loads the slot and checks each comes back. j13 leaves to the title and j14 continues
 * from there. The saved position is kept in static fields so later tests can compare against it.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs J10-J13: a new game, saving, loading and continuing, and the in-game system menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameHost {
    /**
     * Static because JUnit makes a new instance for each test method.
     */
    static int savedX, savedY;

    @Test
    public void j10_newGameLoadsTheTablesAndPlacesTheHero() {
        newGame();
        assertNotNull(GameCanvas.characterPool);
        assertEquals(1, GameCanvas.partyMembers.size());
        assertEquals(GameCanvas.roles[0].name, ((Player) GameCanvas.partyMembers.elementAt(0)).info.name);
        // The hero's pixel position divided by the tile size gives its cell, which must be
        // passable.
        assertTrue(GameCanvas.characterPool.isPassable(game.player.x / GameCanvas.characterPool.tileWidth,
                game.player.y / GameCanvas.characterPool.tileHeight));
    }

    @Test
    public void j11_saveToASlotFromTheSystemMenu() throws Exception {
        savedX = game.player.x;
        savedY = game.player.y;
        openMenu(5, 0);
        press(FIRE);
        // The slot list is the sub-screen drawn.
        assertEquals(1, GameCanvas.gameData.systemStep);
        press(FIRE);
        assertEquals(9, GameCanvas.screenState);
        assertEquals("保存成功！", dialogText());
        press(FIRE);
        assertTrue(game.savedSlotUsed[0]);
        // One save leaves exactly one record in that slot's record store.
        RecordStore store = RecordStore.openRecordStore("HuaBiDB0", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void j12_loadBringsBackTheSavedPlaceAndAnEmptySlotSaysSo() {
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        waitForState(5);
        press(DOWN);
        press(RIGHT);
        // The hero must have moved, otherwise the restored position would prove nothing.
        assertTrue(game.player.x != savedX || game.player.y != savedY);
        int money = GameCanvas.inventory.money;
        int quests = GameCanvas.activeQuests.size();
        int st = ScriptRunner.getInt("st");
        // Money, the quest list and st are all changed, so the load can be seen to restore each
        // one.
        GameCanvas.inventory.money += 5;
        GameCanvas.activeQuests.removeAllElements();
        ScriptRunner.setInt("st", st + 7);
        openMenu(5, 1);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // The slot below the saved one is empty.
        assertEquals("无记录！", dialogText());
        press(FIRE);
        press(FIRE);
        press(FIRE);
        waitForState(5);
        assertEquals(savedX, game.player.x);
        assertEquals(savedY, game.player.y);
        assertEquals(money, GameCanvas.inventory.money);
        assertEquals(quests, GameCanvas.activeQuests.size());
        assertEquals(st, ScriptRunner.getInt("st"));
        assertEquals(1, GameCanvas.partyMembers.size());
    }

    @Test
    public void j13_systemMenuVolumeHelpAboutAndBackToTitle() {
        openMenu(5, 2);
        press(FIRE);
        int volume = game.musicVolume;
        press(RIGHT);
        // Volume steps by 20 and wraps from 100 to 0.
        assertEquals(volume == 100 ? 0 : volume + 20, game.musicVolume);
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        assertTrue(GameCanvas.instance.infoDialog != null);
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        // j14 starts from the title screen this test ends on.
        waitForState(2);
    }

    @Test
    public void j14_continueFromTheTitle() {
        press(DOWN);
        press(FIRE);
        assertEquals(14, GameCanvas.screenState);
        press(FIRE);
        waitForState(5);
        // Continue restores the position saved in j11.
        assertEquals(savedX, game.player.x);
        assertEquals(savedY, game.player.y);
    }
}
