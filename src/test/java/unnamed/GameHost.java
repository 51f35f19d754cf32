package unnamed;

import org.junit.BeforeClass;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in this JVM under MicroEmulator's headless host, as the README's run command
 * starts it, and plays it by keys. Each test class gets a JVM of its own (see the pom).
 */
public abstract class GameHost {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas game;

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void startMidlet() {
        if (game == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320",
                    "--appclassloader", "system", "com.game5a.client.DoMidlet", "--propertiesjad", "game.jad"});
            waitFor(() -> GameCanvas.instance != null);
            game = GameCanvas.instance;
        }
    }

    /** Presses and releases a key, then gives the game a few frames to read it. */
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        sleep(200);
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out in state " + GameCanvas.screenState);
            }
            sleep(20);
        }
    }

    static void waitForState(int state) {
        waitFor(() -> GameCanvas.screenState == state);
    }

    /** From the splash screens to the title menu: music on, the intro played through. */
    static void toTitle() {
        waitForState(1);
        press(SOFT_LEFT);
        waitForState(2);
    }

    /** Presses a direction key n times, a frame apart: each press is one step. */
    static void walk(int keyCode, int n) {
        for (int i = 0; i < n; i++) {
            game.keyPressed(keyCode);
            game.keyReleased(keyCode);
            sleep(80);
        }
        sleep(100);
    }

    /** Title menu entry 0, through start.s to the first scene. */
    static void newGame() {
        toTitle();
        press(FIRE);
        waitForState(5);
    }

    /** The text of the dialog box on screen (state 9), its lines run together. */
    static String dialogText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < game.dialogBox.lines.size(); i++) {
            text.append(game.dialogBox.lines.elementAt(i));
        }
        return text.toString();
    }

    /** From the world, the in-game menu focused on tab; then entry of its list, if not negative. */
    static void openMenu(int tab, int entry) {
        press(SOFT_LEFT);
        waitForState(8);
        for (int i = 0; i < tab; i++) {
            press(RIGHT);
        }
        press(FIRE);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
    }

    /**
     * The billing stand-in is on screen: its one command answers unpaid. The game, hidden
     * meanwhile, shows its pause screen until the right soft key.
     */
    static void refusePurchase() {
        waitFor(() -> com.game5a.client.DoMidlet.display.getCurrent() instanceof PurchaseForm);
        ((PurchaseForm) com.game5a.client.DoMidlet.display.getCurrent()).commandAction(null, null);
        waitFor(() -> game.isShown() && game.paused);
        press(SOFT_RIGHT);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
