package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.game5a.client.DoMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs J1-J9 and J37: from the launch through the title menu to leaving the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest extends GameHost {

    /**
     * Reads the first byte of record 1 in the "HuaBiSet" store. Opening with false requires the
     * store to exist already; the signed byte holds the volumes used here, from 0 to 100.
     */
    static int savedVolume() throws Exception {
        RecordStore store = RecordStore.openRecordStore("HuaBiSet", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record[0];
    }

    /** Moves the title cursor to entry and picks it. */
    static void pick(int entry) {
        // entry must be a cursor index that DOWN reaches.
        while (game.titleIndex != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void j01_launchShowsTheSplashThenTheMusicPrompt() {
        // By the time this test runs, the launch may still be in state 0 or already in state 1.
        assertTrue(GameCanvas.screenState == 0 || GameCanvas.screenState == 1);
        waitForState(1);
    }

    @Test
    public void j02_musicPromptTurnsMusicOnAndSavesIt() throws Exception {
        press(SOFT_LEFT);
        waitForState(47);
        assertEquals(60, game.musicVolume);
        assertEquals(60, savedVolume());
    }

    @Test
    public void j03_j04_introEndsInTheTitleMenuWhichWrapsAndPicks() {
        waitForState(48);
        waitForState(2);
        // No party yet: the keys that change its first member leave the game running.
        press('#');
        // With no party, '#' leaves the cursor at 0. UP from 0 wraps to 6 and DOWN from 6 wraps
        // back to 0, so 6 is the last entry.
        assertEquals(0, game.titleIndex);
        press(UP);
        assertEquals(6, game.titleIndex);
        press(DOWN);
        assertEquals(0, game.titleIndex);
        pick(1);
        assertEquals(14, GameCanvas.screenState);
        press(SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void j05_settingsVolumeStepsAndIsKeptAfterARestart() throws Exception {
        pick(2);
        assertEquals(15, GameCanvas.screenState);
        // From 60, two RIGHT presses reach 100 in steps of 20, a third wraps to 0, and two LEFT
        // presses go 0 to 100 to 80.
        press(RIGHT);
        press(RIGHT);
        assertEquals(100, game.musicVolume);
        press(RIGHT);
        assertEquals(0, game.musicVolume);
        press(LEFT);
        press(LEFT);
        assertEquals(80, game.musicVolume);
        press(FIRE);
        assertEquals(2, GameCanvas.screenState);
        assertEquals(80, savedVolume());
        // Clearing the value in memory proves that loadSave reads 80 back from the record store.
        game.musicVolume = 0;
        game.loadSave();
        assertEquals(80, game.musicVolume);
    }

    @Test
    public void j06_helpAndAboutTexts() {
        pick(3);
        assertEquals(16, GameCanvas.screenState);
        press(SOFT_RIGHT);
        pick(4);
        assertEquals(17, GameCanvas.screenState);
        press(SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void j09_hiddenCanvasPausesUntilTheRightSoftKey() {
        // Showing another Displayable hides the canvas, which sets paused; the canvas is then
        // shown again.
        DoMidlet.display.setCurrent(new Form("call"));
        waitFor(() -> game.paused);
        DoMidlet.display.setCurrent(game);
        waitFor(() -> game.isShown());
        // A press that the pause screen does not read does not act after it.
        press(FIRE);
        press(SOFT_RIGHT);
        assertFalse(game.paused);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void j37_landscapeNoticeUntilTheScreenTurnsBack() {
        // Width greater than height gives state 45; swapping back returns to the title state 2.
        game.sizeChanged(320, 240);
        assertEquals(45, GameCanvas.screenState);
        game.sizeChanged(240, 320);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void k08_exitPromptNoStaysYesShowsMoreGames() {
        pick(6);
        assertEquals(19, GameCanvas.screenState);
        // On the exit prompt the left soft key goes back to the title, and the right soft key
        // opens state 33.
        press(SOFT_LEFT);
        assertEquals(2, GameCanvas.screenState);
        pick(6);
        press(SOFT_RIGHT);
        assertEquals(33, GameCanvas.screenState);
    }

    @Test
    public void k09_moreGamesCarouselCyclesThenLeavesTheGame() {
        // mapIndex serves as the carousel position: three RIGHT presses come back to 0, and UP
        // from 0 gives 2.
        assertEquals(0, game.mapIndex);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(0, game.mapIndex);
        press(UP);
        assertEquals(2, game.mapIndex);
        press(SOFT_RIGHT);
        // The right soft key ends the game thread and clears the MIDlet's running flag, so no test
        // can follow this one.
        waitFor(() -> !game.gameThread.isAlive());
        assertFalse(DoMidlet.instance.running);
    }
}
