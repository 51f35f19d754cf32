package unnamed;

import com.game5a.client.DoMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Main game canvas: per-state input handling, the main and sub menus,
// unit movement on the tile map and camera centering.
public class GameCanvas extends Canvas implements GameListener, Runnable, ChangeListener {
    boolean started = false;
    public static String gainedLabel = "获得：\n";
    public static String lostLabel = "失去：\n";
    public static String silverLabel = "银两";
    public static String learnedSkillLabel = "习得技能：\n";
    public static String leaveTeamLabel = "离开队伍";
    public static String musicLabel = "音乐";
    public static String yesLabel = "是";
    public static String emptyLabel = "空";
    public static String[] equipOptions = {"装备", "取消"};
    public static String[] questOptions = {"接受任务", "拒绝任务"};
    public static String[] useItemOptions = {"使用物品", "取消"};
    public static String landscapeWarning = "本游戏不支持横屏操作";
    public static byte screenState;
    public static byte pendingState;
    int stateTimer;
    public static Animation selectedUnit;
    public int dragX;
    public int dragY;
    public int dragStep;
    Dialog selectedDialog;
    public String messageText;
    public boolean scriptPaused;
    public static String statusText;
    Image backgroundImage;
    private String menuTitle;
    private String menuSubtitle;
    private byte savedState;
    public static TileMap characterPool;
    static int cameraX;
    static int cameraY;
    public Player player;
    public static Inventory inventory;
    public boolean autoMove = true;
    public static Vector partyMembers = new Vector<>();
    public static Vector entities = new Vector<>();
    public int offsetY;
    public static byte difficulty;
    int originX;
    int originY;
    int markX;
    int markY;
    MapUnit selectedNpc;
    int frame;
    boolean menuChanged;
    int menuTick;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int panelOffset;
    byte returnScreen;
    Menu panel;
    boolean canFly;
    boolean hasSpell;
    private int cursorX;
    private int cursorY;
    public static boolean canUseSkill;
    public static boolean hasSpecialAttack;
    public static boolean bossDefeated;
    public static boolean autoSave = true;
    public static Vector activeQuests = new Vector<>();
    Item pendingItem;
    Dialog helpDialog;
    Menu itemMenu;
    Dialog confirmDialog;
    Menu confirmMenu;
    boolean lastChoiceSaved;
    int blinkTimer;
    public boolean[] savedSlotUsed = new boolean[3];
    public String[] slotNames = new String[3];
    public String[] slotDescriptions = new String[3];
    public static int volume = 100;
    int listStart;
    int listEnd;
    int listCursor;
    Dialog infoDialog;
    boolean isLocked;
    /**
     * Column i of the offset tables weighs bitWeights[i % 4], so the tile next to the unit counts
     * most.
     */
    private static final int[] bitWeights = {8, 4, 2, 1};
    /**
     * The row is the facing direction, as set from the held keys: 0 up, 1 down, 2 left, 3 right.
     * Columns 0-3 lie on one side of the unit and columns 4-7 on the other. Both tables must stay
     * index-aligned with each other.
     */
    public static final int[][] dirOffsetX = {{-1, -1, -2, -2, 1, 1, 2, 2},
            {-1, -1, -2, -2, 1, 1, 2, 2},
            {0, -1, 0, -1, 0, -1, 0, -1},
            {0, 1, 0, 1, 0, 1, 0, 1}};
    public static final int[][] dirOffsetY = {{0, -1, 0, -1, 0, -1, 0, -1},
            {0, 1, 0, 1, 0, 1, 0, 1},
            {-1, -1, -2, -2, 1, 1, 2, 2},
            {-1, -1, -2, -2, 1, 1, 2, 2}};
    Battle battle;
    public static GameData gameData;
    public boolean autoBattle;
    int animFrame;
    public static int defaultSpeed = 10;
    int waitTicks;
    Menu skillMenu;
    public static String lockedMsg = "该功能尚未开启。";
    public static String boughtMsg = "该功能已购买，请返回。";

    public void updateState() {
        // While locked, keys are consumed every tick so presses do not queue up for after the
        // unlock.
        if (this.isLocked) {
            Engine.resetKeys();
            return;
        }
        if (!Engine.isReady()) {
            return;
        }
        // This runs every tick before any state handling, including states that do nothing.
        recalcCharSum();
        switch (screenState) {
            case 0:
                return;
            case 1:
                boolean b = false;
                if (Engine.keyPressed(9, true)) {
                    b = true;
                    // Key 9 starts the 60-tick blink only if no blink is running. Key 10 clears
                    // it. Both save and go to the intro.
                    if (this.blinkTimer == 0) {
                        this.blinkTimer = 60;
                    }
                } else if (Engine.keyPressed(10, true)) {
                    b = true;
                    this.blinkTimer = 0;
                }
                if (b) {
                    saveGame();
                    loadIntroScreen();
                    return;
                }
                return;
            case 3:
            case 4:
            case 6:
            case 11:
            case 18:
            case 21:
            case 27:
            case 28:
            case 29:
            case 31:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 50:
            default:
                return;
            case 2:
                if (isUpHeld() || isLeftHeld()) {
                    // Selection wraps at both ends. menuTick restarts on every move.
                    this.frame--;
                    if (this.frame < 0) {
                        this.frame = mainMenuOptions.length - 1;
                    }
                    this.menuChanged = true;
                    this.menuTick = 0;
                } else if (isDownHeld() || isRightHeld()) {
                    this.frame++;
                    if (this.frame >= mainMenuOptions.length) {
                        this.frame = 0;
                    }
                    this.menuChanged = true;
                    this.menuTick = 0;
                }
                // In this and the other menus, key 9 confirms just like fire.
                if (isFireHeld() || Engine.keyPressed(9, true)) {
                    switch (this.frame) {
                        case 0:
                            startOrResume(-1);
                            return;
                        case 1:
                            // All 3 slot labels are built. Empty slots show emptyLabel, and the
                            // load menu refuses to start them.
                            String[] items = new String[3];
                            for (int i = 0; i < 3; i++) {
                                if (this.savedSlotUsed[i]) {
                                    items[i] = new StringBuffer().append(this.slotNames[i]).append(" (").append(this.slotDescriptions[i]).append(")").toString();
                                } else {
                                    items[i] = emptyLabel;
                                }
                            }
                            this.panel = new Menu(items, 190, Engine.font.lineHeight() + 5, 3, Engine.font);
                            screenState = (byte) 14;
                            return;
                        case 2:
                            screenState = (byte) 15;
                            return;
                        case 3:
                            this.infoDialog = new Dialog("《游戏帮助》\n\n移动：方向键及2,4,6,8键\nNPC对话：确认键及5键\n菜单，确定：左软键\n返回,锦囊：右软键\n飞行：1键\n清魄咒：*键\n查看任务：7键\n混沌秘境：9键", 220, Engine.font, null, (byte) 1);
                            this.infoDialog.layout(300, Engine.font.lineHeight(), 2);
                            screenState = (byte) 16;
                            return;
                        case 4:
                            this.infoDialog = new Dialog("《游戏关于》\n\n游戏名称：画壁-倩影幽魂\n游戏版本：V1.0.0\n\n内容提供商：\nSample Works\n示例游戏组\n\n客服电话：000-00000000\n客服邮箱：support@vendor.example", 220, Engine.font, null, (byte) 1);
                            this.infoDialog.layout(300, Engine.font.lineHeight(), 2);
                            screenState = (byte) 17;
                            return;
                        case 5:
                            if (DoMidlet.openUrl(DoMidlet.getProperty("GameCenterUrl"))) {
                                openGameCenterUrl();
                                return;
                            }
                            return;
                        case 6:
                            screenState = (byte) 19;
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 5:
                if (Engine.keyPressed(9, true)) {
                    Player[] ps = new Player[partyMembers.size()];
                    partyMembers.copyInto(ps);
                    gameData.openMenu();
                    // pendingState records where to return after state 8.
                    pendingState = screenState;
                    screenState = (byte) 8;
                } else if (Engine.keyPressed(10, true)) {
                    openSkillMenu();
                }
                updateUnitActions();
                return;
            case 7:
                advanceTextScroll();
                return;
            case 8:
                gameData.update();
                return;
            case 9:
                advanceDialogQueue();
                return;
            case 10:
                updateBlink();
                return;
            case 12:
                updateInfoDialog();
                return;
            case 13:
                updateChoiceDialog();
                return;
            case 14:
                // Key 10 drops the panel, so the null check below skips selection on that same
                // tick.
                if (Engine.keyPressed(10, true)) {
                    this.panel = null;
                    screenState = (byte) 2;
                }
                if (this.panel != null) {
                    this.panel.update();
                    // Confirming is ignored on an empty slot.
                    if ((isFireHeld() || Engine.keyPressed(9, true)) && this.savedSlotUsed[this.panel.getSelected()]) {
                        startOrResume(this.panel.getSelected());
                        return;
                    }
                    return;
                }
                return;
            case 15:
                if (Engine.keyPressed(10, true) || isFireHeld()) {
                    saveGame();
                    screenState = (byte) 2;
                    return;
                } else {
                    adjustSlider();
                    return;
                }
            case 16:
            case 17:
                if (Engine.keyPressed(10, true)) {
                    this.infoDialog = null;
                    screenState = (byte) 2;
                    return;
                }
                return;
            case 19:
                if (Engine.keyPressed(10, true)) {
                    openGameCenterUrl();
                    return;
                } else {
                    if (Engine.keyPressed(9, true)) {
                        screenState = (byte) 2;
                        return;
                    }
                    return;
                }
            case 20:
                this.battle.update();
                return;
            case 22:
                advancePhase();
                return;
            case 23:
                screenState = (byte) 2;
                return;
            case 24:
                releaseBattleData();
                loadGameResources();
                return;
            case 25:
                updateShop();
                return;
            case 26:
                checkConfirmInput();
                return;
            case 30:
                if (Engine.keyPressed(10, true)) {
                    screenState = (byte) 5;
                }
                if (this.skillMenu != null) {
                    this.skillMenu.update();
                }
                if (isFireHeld() || Engine.keyPressed(9, true)) {
                    switch (this.skillMenu.getSelected()) {
                        case 0:
                            setProduct((byte) 1);
                            return;
                        case 1:
                            // Soul points are capped at 999. At the cap, option 1 only shows a
                            // message.
                            if (inventory.soulPoints >= 999) {
                                showSpeech("摄魂点数已达上限", (byte) 0);
                                return;
                            } else {
                                setProduct((byte) 5);
                                return;
                            }
                        case 2:
                            gameData.openPage(15, true);
                            pendingState = screenState;
                            screenState = (byte) 8;
                            return;
                        case 3:
                            // Option 3 needs autoBattle. When bossDefeated is already set, it
                            // shows boughtMsg instead of calling setProduct.
                            if (this.autoBattle) {
                                if (bossDefeated) {
                                    showSpeech(boughtMsg, (byte) 0);
                                    return;
                                } else {
                                    setProduct((byte) 2);
                                    return;
                                }
                            } else {
                                showSpeech(lockedMsg, (byte) 0);
                                return;
                            }
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 32:
                if (this.confirmMenu != null) {
                    this.confirmMenu.update();
                }
                int choice = -1;
                if (isFireHeld() || Engine.keyPressed(9, true)) {
                    choice = this.confirmMenu.getSelected();
                    // The dialog and menu are cleared before acting. Choice 0 calls setProduct(0),
                    // and any other choice starts the game.
                    this.confirmDialog = null;
                    this.confirmMenu = null;
                    if (choice == 0) {
                        setProduct((byte) 0);
                        return;
                    } else {
                        startGame(false);
                        return;
                    }
                }
                return;
            case 33:
                handleInput();
                return;
            case 37:
                if (isFireHeld() || Engine.keyPressed(9, true)) {
                    selectedUnit = null;
                    this.dragX = 0;
                    this.dragY = 0;
                    this.dragStep = 0;
                    this.selectedDialog = null;
                    // The state is restored before resumeScript runs, so the script continues in
                    // returnScreen.
                    this.savedState = screenState;
                    screenState = this.returnScreen;
                    resumeScript();
                    return;
                }
                return;
            case 47:
                if (canUseSkill && Engine.keyPressed(10, true)) {
                    releaseIntroScreen();
                    screenState = (byte) 48;
                    return;
                }
                return;
            case 49:
                if (this.confirmMenu != null) {
                    this.confirmMenu.update();
                }
                int choice2 = -1;
                if (isFireHeld() || Engine.keyPressed(9, true)) {
                    choice2 = this.confirmMenu.getSelected();
                    this.confirmDialog = null;
                    this.confirmMenu = null;
                    // The state returns to 5 whichever option was picked. Only option 0 calls
                    // setProduct(2).
                    screenState = (byte) 5;
                    if (choice2 == 0) {
                        setProduct((byte) 2);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public void updateChoiceDialog() {
        int selected = -1;
        if (this.confirmMenu != null) {
            this.confirmMenu.update();
        }
        boolean b = false;
        if (isFireHeld() || Engine.keyPressed(9, true)) {
            selected = this.confirmMenu.getSelected();
            // The picked index is stored under "lastchoice".
            Settings.setInt("lastchoice", selected);
            b = true;
        } else if (this.lastChoiceSaved && Engine.keyPressed(10, true)) {
            Settings.setInt("lastchoice", -1);
            b = true;
        }
        if (b) {
            this.confirmDialog = null;
            this.confirmMenu = null;
            // The state is switched back to 5 before resumeScript runs.
            this.savedState = screenState;
            screenState = (byte) 5;
            resumeScript();
        }
    }

    public void updateInfoDialog() {
        if (this.itemMenu != null) {
            this.itemMenu.update();
        }
        if (isFireHeld() || Engine.keyPressed(9, true)) {
            // Only option 0 calls findOrCreateMember with the pending item. Any confirm closes the
            // dialog and resumes the script.
            if (this.itemMenu.getSelected() == 0) {
                findOrCreateMember(this.pendingItem);
            }
            this.helpDialog = null;
            this.itemMenu = null;
            this.pendingItem = null;
            this.savedState = screenState;
            screenState = (byte) 5;
            resumeScript();
        }
    }

    public MapUnit findReadyUnit() {
        // The first match in entities order wins, and removed units are skipped.
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.elementAt(i);
            if (entity.kind == 1) {
                MapUnit m = (MapUnit) entity;
                if (!m.removed && this.player.canTalkTo(m)) {
                    return m;
                }
            }
        }
        return null;
    }

    public void updateUnitActions() {
        MapUnit m;
        // Player input is read only when the player's state is 0.
        if (this.player.state == 0) {
            boolean b = false;
            // Up, down, left and right are checked in that order, so only one direction applies
            // per tick.
            if (isUpHeld()) {
                this.player.setDirection((byte) 0);
                b = true;
            } else if (isDownHeld()) {
                this.player.setDirection((byte) 1);
                b = true;
            } else if (isLeftHeld()) {
                this.player.setDirection((byte) 2);
                b = true;
            } else if (isRightHeld()) {
                b = true;
                this.player.setDirection((byte) 3);
            }
            if (b) {
                this.player.setAction((byte) 1);
                // Flying or busy players turn and take the action but do not walk.
                if (!this.player.flying && !this.player.busy) {
                    this.player.setWalking(true);
                }
            }
            if (isFireHeld()) {
                // Talking needs player mode 0 and the unit in state 0 or 2. The unit turns to face
                // the player only when it has a script.
                if (this.player.mode == 0 && (m = findReadyUnit()) != null && (m.state == 0 || m.state == 2)) {
                    this.player.talkTo(m);
                    if (m.script != null) {
                        m.turnTo(this.player);
                        setScriptPath(m.script);
                    }
                }
            } else if (Engine.keyPressed(12, true)) {
                if (this.player.flying) {
                    // Landing is only allowed when every tile under the unit is passable
                    boolean b2 = true;
                    int unitX = this.player.x;
                    int unitY = this.player.y;
                    int minX = unitX / characterPool.tileWidth;
                    int minY = unitY / characterPool.tileHeight;
                    int maxX = (unitX + this.player.width) / characterPool.tileWidth;
                    int maxY = (unitY + this.player.height) / characterPool.tileHeight;
                    for (int i = minX; i <= maxX; i++) {
                        for (int j = minY; j <= maxY; j++) {
                            if (!characterPool.isPassable(i, j)) {
                                b2 = false;
                                break;
                            }
                        }
                    }
                    if (b2) {
                        setFlying(false);
                    } else {
                        addMessage("此处不能降落");
                    }
                } else if (difficulty == 0) {
                    addMessage(lockedMsg);
                } else if (difficulty == 1) {
                    if (this.canFly) {
                        setFlying(true);
                    } else {
                        addMessage("当前场景不可以飞行");
                    }
                } else if (difficulty == 2) {
                    if (this.canFly) {
                        if (autoSave) {
                            setFlying(true);
                        }
                    } else {
                        addMessage("当前场景不可以飞行");
                    }
                }
            } else if (Engine.keyPressed(22, true)) {
                // bossDefeated starts the fight animation directly. Otherwise it needs autoBattle.
                // With hasSpecialAttack, skill info is shown instead.
                if (!this.hasSpell) {
                    addMessage("当前场景不可以使用清魄咒");
                } else if (bossDefeated) {
                    beginFightAnim();
                } else if (this.autoBattle) {
                    if (hasSpecialAttack) {
                        if (!bossDefeated) {
                            try {
                                showSkillInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        beginFightAnim();
                    }
                }
            } else if (Engine.keyPressed(18, true)) {
                // activeQuests must hold at least one TeamMember, or elementAt throws.
                showSpeech(((TeamMember) activeQuests.elementAt(0)).info.text, (byte) 0);
            } else if (Engine.keyPressed(20, true)) {
                openMainMenu();
            }
        }
    }

    // Samples the tiles around the unit's centre and picks a direction to slide
    // along a blocking edge; -1 when there is none.
    public static byte calcDirection(MapUnit m) {
        int x = ((m.width / 2) + m.x) / characterPool.tileWidth;
        int y = ((m.height / 2) + m.y) / characterPool.tileHeight;
        int top = 0;
        int bottom = 0;
        for (int i = 0; i < 8; i++) {
            int mX = x + dirOffsetX[m.direction][i];
            int mY = y + dirOffsetY[m.direction][i];
            if (mX >= 0 && mY >= 0 && mX < characterPool.columns && mY < characterPool.rows && characterPool.isPassable(mX, mY)) {
                if (i < 4) {
                    top += bitWeights[i];
                } else {
                    bottom += bitWeights[i - 4];
                }
            }
        }
        // A side scores 11 or more only if its nearest tile (8) is open, plus either the diagonal
        // (4) or both far tiles (2+1). For example, 8+4 gives 12, which passes. 8+2+1 gives 11,
        // which passes. 4+2+1 gives 7, which fails.
        if (top < 11 && bottom < 11) {
            return -1;
        }
        if (m.direction == 0 || m.direction == 1) {
            // A tie goes to the first side. For example, facing up with the left scoring 12 and
            // the right scoring 12 returns 2, so the unit slides left.
            if (top >= bottom) {
                return 2;
            }
            return 3;
        } else if (m.direction != 2 && m.direction != 3) {
            return -1;
        } else {
            if (top >= bottom) {
                return 0;
            }
            return 1;
        }
    }

    public static void moveUnitBy(MapUnit m, int step) {
        byte direction = calcDirection(m);
        // -1 from calcDirection means no slide. A slide is applied only if canMoveTo accepts the
        // whole step.
        if (direction >= 0) {
            int dX = 0;
            int dY = 0;
            switch (direction) {
                case 0:
                    dY = -step;
                    break;
                case 1:
                    dY = step;
                    break;
                case 2:
                    dX = -step;
                    break;
                case 3:
                    dX = step;
                    break;
            }
            if (canMoveTo(m, dX, dY)) {
                m.moveBy(dX, dY);
            }
        }
    }

    public void updateMovement() {
        if (this.player.state == 0) {
            if (this.player.mode == 1 && this.autoMove) {
                if (canMoveUnit(this.player)) {
                    this.player.step();
                } else {
                    // When the regular step is blocked, the player slides 4 pixels along the edge
                    // chosen by calcDirection. If no edge is chosen, it stays put.
                    moveUnitBy(this.player, 4);
                }
            }
            // Tile scripts trigger only in state 5, even though auto-walk also runs in other
            // states.
            if (screenState != 5) {
                return;
            }
            int curX = (this.player.x + (this.player.width >> 1)) / characterPool.tileWidth;
            int curY = (this.player.y + (this.player.height >> 1)) / characterPool.tileHeight;
            // cursorX/cursorY remember the last centre tile, so a tile's script fires once on
            // entry, not on every tick spent on it.
            if (curX != this.cursorX || curY != this.cursorY) {
                this.cursorX = curX;
                this.cursorY = curY;
                String path = getTileText(curX, curY);
                if (path != null) {
                    // The player's action is reset before the script starts, so the walk does not
                    // continue under it.
                    this.player.resetAction((byte) 0, true);
                    setScriptPath(path);
                }
            }
        }
    }

    public void selectUnit(int id, boolean single, boolean overParty) {
        MapUnit m = findNpcById(id);
        // The camera moves only when single is set. selectedNpc is updated either way.
        if (single) {
            centerOnNpc(m, overParty);
        }
        this.selectedNpc = m;
    }

    private void centerCamera(MapUnit m, boolean snap) {
        if (characterPool == null) {
            return;
        }
        int targetX = m.x + (m.width >> 1);
        int targetY = m.y + (m.height >> 1);
        int targetCameraX = 0;
        // The view is 240x320. A map no larger than the view keeps the camera at 0 on that axis.
        // Otherwise the target is centred and clamped to [0, size - view]. For example, map width
        // 480 and target x 400 give 280, which is clamped to 240.
        if (characterPool.width > 240) {
            int i = targetX - 120;
            targetCameraX = i;
            if (i < 0) {
                targetCameraX = 0;
            } else if (targetCameraX > characterPool.width - 240) {
                targetCameraX = characterPool.width - 240;
            }
        }
        int targetCameraY = 0;
        if (characterPool.height > 320) {
            int i2 = targetY - 160;
            targetCameraY = i2;
            if (i2 < 0) {
                targetCameraY = 0;
            } else if (targetCameraY > characterPool.height - 320) {
                targetCameraY = characterPool.height - 320;
            }
        }
        if (snap) {
            cameraX = targetCameraX;
            cameraY = targetCameraY;
        } else {
            // Without snap, each axis moves by the unit's absolute speed, or 2 when the speed is
            // 0. It stops exactly on the target, never overshooting.
            int offset = 2;
            if (m.speedX != 0) {
                offset = Math.abs(m.speedX);
            }
            if (cameraX < targetCameraX) {
                cameraX += offset;
                if (cameraX > targetCameraX) {
                    cameraX = targetCameraX;
                }
            } else if (cameraX > targetCameraX) {
                cameraX -= offset;
                if (cameraX < targetCameraX) {
                    cameraX = targetCameraX;
                }
            }
            int offset2 = 2;
            if (m.speedY != 0) {
                offset2 = Math.abs(m.speedY);
            }
            if (cameraY < targetCameraY) {
                cameraY += offset2;
                if (cameraY > targetCameraY) {
                    cameraY = targetCameraY;
                }
            } else if (cameraY > targetCameraY) {
                cameraY -= offset2;
                if (cameraY < targetCameraY) {
                    cameraY = targetCameraY;
                }
            }
        }
        // The origin is the centre of the view in map pixels.
        this.originX = cameraX + 120;
        this.originY = cameraY + 160;
        characterPool.setView(cameraX, cameraY);
    }

    public void setCamera(int x, int y) {
        // This uses the same centring and clamping as centerCamera, but it only sets
        // cameraX/cameraY. It does not call setView or update originX/originY.
        if (characterPool.width <= 240) {
            cameraX = 0;
        } else {
            cameraX = x - 120;
            if (cameraX < 0) {
                cameraX = 0;
            } else if (cameraX > characterPool.width - 240) {
                cameraX = characterPool.width - 240;
            }
        }
        if (characterPool.height <= 320) {
            cameraY = 0;
        } else {
            cameraY = y - 160;
            if (cameraY < 0) {
                cameraY = 0;
            } else if (cameraY > characterPool.height - 320) {
                cameraY = characterPool.height - 320;
            }
        }
    }

    public static boolean canMoveUnit(MapUnit m) {
        return canMoveTo(m, m.moveX, m.moveY);
    }

    public static boolean canMoveTo(MapUnit m, int dX, int dY) {
        // A zero displacement counts as blocked. So canMoveUnit is false for a unit with no
        // pending move, and updateMovement then tries a slide instead.
        if (dX == 0 && dY == 0) {
            return false;
        }
        if (characterPool == null) {
            return false;
        }
        int nX = m.x + dX;
        int nY = m.y + dY;
        // The unit must stay strictly inside the map. X or y equal to 0 is rejected, and so is
        // touching the far edge exactly.
        if (nX <= 0 || nY <= 0 || nX + m.width >= characterPool.width || nY + m.height >= characterPool.height) {
            return false;
        }
        // Non-solid units skip both the tile and the entity checks and are only bounded by the map
        // edges.
        if (!m.solid) {
            return true;
        }
        int left = nX / characterPool.tileWidth;
        int top = nY / characterPool.tileHeight;
        // The tile ranges are inclusive, so a unit flush with a tile boundary also checks the next
        // tile. For example, nX=32, width=32 and tileWidth=32 give left=1 and right=2.
        int right = (nX + m.width) / characterPool.tileWidth;
        int bottom = (nY + m.height) / characterPool.tileHeight;
        for (int i = left; i <= right; i++) {
            for (int j = top; j <= bottom; j++) {
                if (!characterPool.isPassable(i, j)) {
                    return false;
                }
            }
        }
        // Only kind 0 units collide with other entities. Entities of kind 0 never block them, nor
        // do removed or non-blocking ones.
        if (m.kind == 0) {
            for (int i2 = 0; i2 < entities.size(); i2++) {
                Entity entity = (Entity) entities.elementAt(i2);
                if (!entity.removed && entity.blocking && entity.kind != 0 && Collision.intersects(nX, nY, m.width, m.height, entity.x, entity.y, entity.width, entity.height)) {
                    return false;
                }
            }
        }
        return true;
    }
}
