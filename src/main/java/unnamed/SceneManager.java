package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class SceneManager {
    public static final String[] levelExpLabels;

    static {
        levelExpLabels = new String[]{
                "\u7b49\u7ea7", //等级
                "\u7ecf\u9a8c"};//经验
    }

    public static final String[] attributeNames;

    static {
        attributeNames = new String[]{
                "\u751f\u547d", //生命
                "\u771f\u6c14", //真气
                "\u653b\u51fb", //攻击
                "\u9632\u5fa1", //防御
                "\u9b54\u653b", //魔攻
                "\u9b54\u9632", //魔防
                "\u66b4\u51fb", //暴击
                "\u8eb2\u907f"};//躲避
    }

    public static final Font smallFont = Font.getFont(0, 0, 8);

    public static final String[] equipCategories;

    static {
        equipCategories = new String[]{
                "\u6b66\u5668", //武器
                "\u9632\u5177", //防具
                "\u9970\u54c1", //饰品
                "\u5e3d\u5b50", //帽子
                "\u978b\u5b50"};//鞋子
    }

    public static final String[] menuItems;

    static {
        menuItems = new String[]{
                "\u4fdd\u5b58\u6e38\u620f",//保存游戏
                "\u8bfb\u53d6\u6e38\u620f",//读取游戏
                "\u6e38\u620f\u8bbe\u7f6e",//游戏设置
                "\u6e38\u620f\u5173\u4e8e",//游戏关于
                "\u6e38\u620f\u5e2e\u52a9",//游戏帮助
                "\u56de\u4e3b\u83dc\u5355"};//回主菜单
    }

    public static final String[] rankLabels;

    static {
        rankLabels = new String[]{
                "\u4f60\u6b63\u5904\u4e8e\uff1a",//你正处于：
                "\u4e0b\u4e00\u7ea7\u522b\uff1a",//下一级别：
                "\u5347\u7ea7\u9700\u6444\u9b42\uff1a"};//升级需摄魂：
    }

    /**
     * Entry 0 is empty, so a stage number from 1 to 3 indexes its name directly.
     */
    public static final String[] stageNames = new String[]{"", "\u4e00\u6bb5",//一段
            "\u4e8c\u6bb5",//二段
            "\u4e09\u6bb5"};//三段
    public static final String[] equipActions;

    static {
        equipActions = new String[]{"\u88c5\u5907", //装备
                "\u53d6\u6d88"};//取消
    }

    public static final String[] actionNames;

    static {
        actionNames = new String[]{"\u5347\u7ea7", //升级
                "\u4f7f\u7528"};//使用
    }

    public static final String[] upgradeLabels;

    static {
        upgradeLabels = new String[]{"\u5347\u7ea7"}; //升级
    }

    public static final String[] useOnly;

    static {
        useOnly = new String[]{"\u4f7f\u7528"}; //使用
    }

    public static final String[] useBackLabels;

    static {
        useBackLabels = new String[]{
                "\u4f7f\u7528", //使用
                "\u8fd4\u56de"};//返回
    }
    public static final String[] confirmLabels;

    static {
        confirmLabels = new String[]{"\u786e\u5b9a", //确定
                "\u8fd4\u56de"};//返回
    }

    public static final String[] upgradeBackLabels;

    static {
        upgradeBackLabels = new String[]{"\u5347\u7ea7", //升级
                "\u8fd4\u56de"};//返回
    }

    public static final String[] drawStatusScreen;

    static {
        drawStatusScreen = new String[]{"\u5347\u7ea7", //升级
                "\u5347\u6ee1\u7ea7", //升满级
                "\u79bb\u5f00"};//离开
    }

    public static final String[] shopLabels = new String[]{
            "\u8d2d\u4e70", //购买
            "\u51fa\u552e", //出售
            "\u79bb\u5f00"};//离开
    public static final String[] priceLabels;

    static {
        priceLabels = new String[]{
                "\u5355\u4ef7\uff1a",//单价：
                "\u6301\u6709\u6570\uff1a"};//持有数：
    }

    public static final TextStyle whiteStyle;

    static {//#FFFFFF #000000
        whiteStyle = new TextStyle(0xffffff, 0, (byte) 0);
    }

    public static final TextStyle darkRedStyle;

    static {//#4A1C00 #000000
        darkRedStyle = new TextStyle(0x4A1C00, 0, (byte) 0);
    }

    public static final TextStyle colorScheme;

    static {//#FFDA8E #3C1500
        colorScheme = new TextStyle(0xffda8e, 0x3c1500, (byte) 1);
    }
    /**
     * A six-tick cycle: three ticks at +1, then three at -1.
     */
    public static final byte[] bounceOffsets = new byte[]{1, 1, 1, -1, -1, -1};
    /**
     * Each column value is held for three consecutive entries.
     */
    public static final byte[] columnIndexes = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
    /**
     * Rises from 0 to 3 and falls back, each value held for three ticks, giving an 18-tick cycle.
     */
    public static final byte[] bobOffsets =
            new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1};
    Menu itemMenu;
    Animator itemSource;
    int animFrame;
    boolean canAfford;//是否能够负担得起
    public final static int[] cursorColors =
            new int[]{-19454, -19454, -19454, -12792, -12792, -12792, -329711, -329711, -329711,
                    -4589294, -11337959, -11337959, -11337959, -11337959, -11337959};
    public static Animation animation;
    public int frameIndex;
    public int animationFrame;
    Animator gridCursor;
    int counter;
    public boolean bannerVisible;
    public boolean actionDone;
    public boolean inputBlocked;
    public boolean attributeFull;
    public String message;
    int panelX, panelY;
    int boxWidth, panelHeight;
    int innerX, innerY;
    int innerWidth, innerHeight;
    int anchorX, anchorY;
    int depth;
    boolean active = true;
    boolean fading;
    int layoutMode;
    public int drawMenuButtons;
    GameCanvas gameMain;
    Player[] heroes;
    EquipKind activePanel;
    EquipKind secondaryPanel;
    public boolean focused;//聚焦到子项
    public boolean closing;//系统菜单处于关闭
    public int currentTab;
    public int columns;
    public int mode;
    public int mode2;
    Animator effectAnimation;
    public int itemType;
    public boolean confirmPending;
    private int pressCount;
    private int listIndex;
    private int amountTemp;
    private int confirmCount;
    private boolean buyResult;
    private boolean hasItemsLeft;
    private Vector entries = new Vector<>();
    public int damageMode;
    Dialog listWidget;
    /**
     * 24 x/y screen positions, one per entry of indexMap.
     */
    int[][] slotPositions = {{80, 45}, {56, 71}, {104, 71}, {40, 97}, {72, 97}, {104, 97}, {136, 85}, {40, 123},
            {72, 123}, {104, 123}, {136, 111}, {56, 149}, {104, 149}, {136, 137}, {80, 175}, {128, 166}, {163, 61},
            {189, 61}, {163, 93}, {189, 93}, {163, 125}, {189, 125}, {163, 157}, {189, 157}};
    /**
     * Identity mapping: slot n maps to position n of slotPositions.
     */
    int[] indexMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    Dialog popupAnimation;
    public int mapX;
    public int mapY;
    public int finished;
    private Menu menuPanel;
    private String[] detailLines = new String[3];
    private String detailTitle;
    Dialog dialogAnimation;
    public int dialogStep;
    Dialog hintWidget;
    private Menu itemPanel;
    Dialog footerWidget;
    Dialog buttonAnimation;
    private Menu barMenu;
    public int selectedTab;
    Dialog descLabel;
    private Image backgroundImage;
    public int listOffset;
    boolean confirmed;
    public int actionIndex;
    public int selectedIndex;
    public int listCount;
    public int activeHeroIdx;
    public int secondaryHeroIdx;
    public int cursorIndex;
    public int equipSlot;
    public int blinkTick;
    public int blinkLimit;
    public int canvasWidth;
    public int canvasHeight;
    public int clipWidth;
    public int clipHeight;
    private Image backgroundImage1;
    private Image frameImage;
    private Image borderImage;
    private Image buttonImage;
    private Image cursorImage;
    private Image cornerImage;
    private Image barImage2;
    private Image barImage3;
    private Image barImage4;
    private Image greenSeed;
    private Image arrowImage2;
    private Image coinImage;
    private Image decreaseArrow;
    private Image decreaseFont;
    private Image digitFont;
    private Image slashImage;
    private Image barHorizontal;
    private Image barHorizontalGreen;
    private Image barHorizontalRed;
    private Image scrollImage;
    private Image mapImage;
    private Image slotImage;
    private Image cursorImage2;
    private Image fontImage;
    private Image arrowImage3;
    private Image barBackground;
    private Image itemImage;
    private Image arrowSheet;
    private Image downArrowImage;
    private Image iconSheetImage;
    private Image[] effectImages;
    private Image lightImage;
    private Image glowImage;
    private Image[] arrowImages;
    private Image circleBar;
    private Image arrowImage;
    private Image arrowDownImage;
    private Image goldIcon;
    private Image bodyImage;
    private Image backImage;
    private Image footIconImage;

    int offsetY;


    /**
     * Sizes are fixed at 240 x 320; GameCanvas.instance must already exist, since it is captured
     * here.
     */
    public SceneManager() {
        closing = false;
        gameMain = GameCanvas.instance;
        canvasWidth = 240;
        clipWidth = 240;
        canvasHeight = 320;
        clipHeight = 320;
    }

    public void updateState() {
        // Per-tick animation for each tab; key handling lives in updateFrame.
        switch (currentTab) {
            case 0:
                // blinkTick runs from 0 to blinkLimit inclusive and then wraps, a cycle of
                // blinkLimit + 1 ticks.
                if (blinkTick < blinkLimit) {
                    ++blinkTick;
                } else {
                    blinkTick = 0;
                }
                if (focused) {
                    if (mode == 0) {
                        activePanel = currentItem();
                        itemSource.update();
                    } else if (mode == 1) {
                        // The animator is advanced before its frame is read, so animFrame reflects
                        // this tick.
                        itemSource.update();
                        animFrame = itemSource.currentFrame();
                        activePanel = currentEquipItem();
                    }
                    if (popupAnimation != null) {
                        popupAnimation.update();
                    }
                }
                break;
            case 1:
                if (mode2 == 0) {
                    // While the hero list has focus, the label follows the selected hero's item
                    // slot and any footer from the item list is dropped.
                    setItemLabel(secondaryHero().itemSlot);
                    footerWidget = null;
                } else if (mode2 == 1) {
                    if (itemPanel != null) {
                        listOffset = itemPanel.getSelection();
                    }
                }
                if (itemPanel != null) {
                    itemPanel.tick();
                }
                if (footerWidget != null) {
                    footerWidget.update();
                }
                if (buttonAnimation != null) {
                    buttonAnimation.update();
                }
                break;
            case 2:
                if (dialogStep == 0) {
                    gridCursor.update();
                    // The cursor length is reset to the size of the first inventory list on every
                    // tick, so its range follows items being added or removed.
                    gridCursor.setLength(GameCanvas.inventory.itemLists[0].size());
                    counter = gridCursor.currentFrame();
                }
                if (hintWidget != null) {
                    hintWidget.update();
                }
                break;
            case 3:
                if (frameIndex < animationFrame) {
                    ++frameIndex;
                } else {
                    frameIndex = 0;
                }
                break;
            case 4:
                if (barMenu != null) {
                    barMenu.tick();
                    selectedTab = barMenu.getSelection();
                }
                if (descLabel != null) {
                    descLabel.update();
                }
                break;
            case 5:
                if (GameCanvas.instance.infoDialog != null) {
                    GameCanvas.instance.infoDialog.update();
                }
                break;
            case 6:
                if (!active) {
                    updateSlide();
                    break;
                }
                // Once the slide is done, the tab switches to the one stored in drawMenuButtons.
                currentTab = drawMenuButtons;
                break;
            case 7:
                if (damageMode == 3) {
                    // confirmCount is recomputed every tick from the current selection, so it
                    // always follows the chosen amount.
                    confirmCount = selectedCount() * amountTemp;
                } else if (damageMode == 4) {
                    // Multiplying before dividing keeps the fraction until the end: 3 items at 25
                    // give 75 / 10 = 7, whereas dividing 25 / 10 first would give 6.
                    confirmCount = selectedCount() * amountTemp / 10;
                }
                if (effectAnimation != null) {
                    effectAnimation.update();
                }
                if (listWidget != null) {
                    listWidget.update();
                }
                break;
            case 8:
                refreshDetailLines();
                if (menuPanel != null) {
                    menuPanel.tick();
                }
                if (dialogAnimation != null) {
                    dialogAnimation.update();
                }
                break;

        }
    }

    private void refreshDetailLines() {
        // A skillIndex of -1 means no skill yet: the current line reads 无 (none) and the next
        // skill is entry 0.
        if (heroes[0].skillIndex == -1) {
            detailLines[0] = "\u65e0";// 无
            detailLines[1] = heroes[0].skills[heroes[0].skillIndex + 1].name;
            detailLines[2] = new StringBuffer().append("").append(
                    heroes[0].skills[heroes[0].skillIndex + 1].cost)
                    .toString();
        } else if (heroes[0].skillIndex < 9) {
            detailLines[0] = heroes[0].skills[heroes[0].skillIndex].name;
            detailLines[1] = heroes[0].skills[heroes[0].skillIndex + 1].name;
            detailLines[2] = new StringBuffer().append("").append(
                    heroes[0].skills[heroes[0].skillIndex + 1].cost)
                    .toString();
        } else {
            detailLines[0] = heroes[0].skills[9].name;
            detailLines[1] = "\u65e0";// 无
            detailLines[2] = "";
        }
    }

    /**
     * Called from tab 6 while active is false. Each tick moves the panel by depth toward the inner
     * rectangle when opening, or back toward the anchor when fading.
     */
    private void updateSlide() {
        switch (this.layoutMode) {
            case 0:
                if (!fading) {
                    if (panelX > innerX) {
                        panelX -= depth;
                        // Growing the width by twice the step while moving the left edge by one
                        // step keeps the box centred: with depth 4, a box at x 100 and width 40
                        // becomes x 96 and width 48, still centred on 120.
                        boxWidth += 2 * depth;
                    }
                    if (panelY > innerY) {
                        panelY -= depth;
                        panelHeight += 2 * depth;
                    } else {
                        // In layout 0 the opening ends when the top edge reaches innerY, even if
                        // the horizontal growth is still short, and no final snap to the inner
                        // size is made.
                        active = true;
                    }
                } else if (panelY < anchorY - depth) {
                    panelY += depth;
                    panelHeight -= 2 * depth;
                } else {
                    active = true;
                    fading = false;
                }
                break;
            case 2:
                if (!fading) {
                    if (panelY > innerY) {
                        panelY -= depth;
                        // Height grows by one step while the top moves up by one step, so the
                        // bottom edge stays put; only the width grows about the centre here.
                        panelHeight += depth;
                    } else {
                        // Overshoot is snapped back to the inner rectangle, so steps that don't
                        // divide the distance evenly still end on the exact target.
                        panelY = innerY;
                        panelHeight = innerHeight;
                    }
                    if (panelX > innerX) {
                        panelX -= depth;
                        boxWidth += 2 * depth;
                    } else {
                        panelX = innerX;
                        boxWidth = innerWidth;
                        // Layout 2 ends the opening once the horizontal edge arrives; vertical
                        // growth may still be one step short at that point.
                        active = true;
                    }
                } else {
                    if (panelY < anchorY - depth) {
                        panelY += depth;
                        panelHeight -= depth;
                    }
                    if (panelX < anchorX - depth) {
                        panelX += depth;
                        boxWidth -= 2 * depth;
                    } else {
                        active = true;
                        fading = false;
                    }
                }
                break;
        }
    }

    public void updateFrame() {
        if (!this.focused) {
            handleMenuInput();
        } else {
            switch (currentTab) {
                case 1:
                    updateSoulUpgrade();
                    break;
                case 2:
                    updateCultivation();
                    break;
                case 4:
                    if (this.barMenu != null) {
                        barMenu.update();
                        selectedTab = barMenu.getSelection();
                        this.setMessageLabel(this.selectedMessage());
                    }
                    // Back on this tab resets the selection to the first entry and drops the
                    // description.
                    if (Draw.isPressed(10, true)) {
                        this.selectedTab = 0;
                        this.descLabel = null;
                        focused = false;
                    }
                    break;
                case 5:
                    runState();
                    break;
                case 7:
                    updateShop();
                    break;
                case 8:
                    updateUseSkill();
                    break;
                case 0:
                    handleSubInput();
                    break;
            }
        }
        // Runs on every frame, whichever branch handled input.
        Draw.endFrame();
    }

    public void handleMenuInput() {
        // Only one action is taken per frame: left/right first, then confirm, then back.
        if (GameCanvas.isLeftHeld()) {
            currentTab = wrapIndex(currentTab, 5, -1);
        } else if (GameCanvas.isRightHeld()) {
            currentTab = wrapIndex(currentTab, 5, 1);
        } else if (GameCanvas.isFireHeld() || Draw.isPressed(9, true)) {
            focused = true;
            switch (currentTab) {
                case 0:
                    mode = 0;
                    break;
                case 1:
                    secondaryHeroIdx = 0;
                    break;
                case 2:
                    setItemLabel(currentItemAt());
                    break;
                case 3:
                    // While dirty is set, this tab refuses to open and shows a prompt to follow
                    // the instructions.
                    if (GameCanvas.instance.dirty) {
                        focused = false;
                        GameCanvas.instance.showDialog("请按照提示操作！", (byte) 0,
                                (byte) 0, false);
                        break;
                    }
                    if (GameCanvas.paused2) {
                        if (!GameCanvas.instance.keepState) {
                            // Flying is set from the script flag fly before the script starts; if
                            // reading the flag throws, the trace is printed and the script still
                            // starts.
                            try {
                                if (ScriptRunner.getFlag("fly") == 0) {
                                    GameCanvas.instance.setFlying(false);
                                } else {
                                    GameCanvas.instance.setFlying(true);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            GameCanvas.instance.startScript("142");
                            break;
                        }
                        // With keepState set the player is already in the realm, so focus is
                        // dropped and a notice is shown.
                        focused = false;
                        GameCanvas.instance.showDialog("您已经在混沌秘境",
                                (byte) 0, (byte) 0, false);
                        break;
                    }
                    focused = false;
                    GameCanvas.instance.showDialog("剧情未开启", (byte) 0,
                            (byte) 0, false);
                    break;
                case 4:
                    setMessageLabel(selectedMessage());
                    break;
            }
        } else if (Draw.isPressed(10, true)) {
            // Images are released before closing is raised.
            this.releaseImages();
            closing = true;
        }
    }

    private void handleSubInput() {
        switch (mode) {
            case 0:
                if (Draw.isPressed(10, true)) {
                    activePanel = null;
                    popupAnimation = null;
                    focused = false;
                } else {
                    if (GameCanvas.isLeftHeld()) {
                        // The bound passed is the last hero index; battle stats are rebuilt for
                        // the newly shown hero.
                        activeHeroIdx = wrapIndex(activeHeroIdx, heroes.length - 1,
                                -1);
                        initBattleStats();
                    } else if (GameCanvas.isRightHeld()) {
                        activeHeroIdx = wrapIndex(activeHeroIdx, heroes.length - 1, 1);
                        initBattleStats();
                    } else if (GameCanvas.isUpHeld()) {
                        heroes[activeHeroIdx].slotIndex = wrapIndex(
                                heroes[activeHeroIdx].slotIndex, 4, -1);
                    } else if (GameCanvas.isDownHeld()) {
                        heroes[activeHeroIdx].slotIndex = wrapIndex(
                                heroes[activeHeroIdx].slotIndex, 4, 1);
                    }
                    if (GameCanvas.isFireHeld() || Draw.isPressed(9, true)) {
                        initItemBar();
                        mode = 1;
                    }
                }
                break;
            case 1:
                Player hero = activeHero();
                Vector availableItems = GameCanvas.inventory.findItems(hero
                        .equipTypes[hero.slotIndex]);
                if (Draw.isPressed(10, true)) {
                    animFrame = 0;
                    itemSource.playIndex = 0;
                    mode = 0;
                } else {
                    // With nothing to equip for this slot, confirm is ignored; back still works
                    // because it is checked first.
                    if (availableItems.isEmpty()) {
                        return;
                    }
                    itemSource.rewind();
                    if (GameCanvas.isFireHeld() || Draw.isPressed(9, true)) {
                        // With the default 240 x 320 canvas these are 120, 160, 60 and 64.
                        setFrameLayout(clipWidth >> 1, clipHeight >> 1,
                                clipWidth / 4, clipHeight / 5, 0);
                        mode = 2;
                    }
                }
                break;
            case 2:
                hero = activeHero();
                // Fetched before any key is handled; mode 1 only moves here when the slot's item
                // list is not empty.
                CardEntry selectedEntry = currentInventoryEntry();
                if (GameCanvas.isUpHeld()) {
                    selectedIndex = wrapIndex(selectedIndex, equipActions.length - 1,
                            -1);
                } else if (GameCanvas.isDownHeld()) {
                    selectedIndex = wrapIndex(selectedIndex, equipActions.length - 1,
                            1);
                } else if (GameCanvas.isFireHeld()
                        || Draw.isPressed(9, true)) {
                    switch (selectedIndex) {
                        case 0:
                            // The item is assigned only when its price is within the hero's money;
                            // canAfford records the outcome for the result box shown in mode 3.
                            if (selectedEntry.item.price <= hero.money) {
                                canAfford = true;
                                hero.assignItem(hero.slotIndex,
                                        selectedEntry.item);
                            } else {
                                canAfford = false;
                            }
                            setFrameLayout(clipWidth >> 1, clipHeight >> 1, clipWidth,
                                    Draw.lineFont.getHeight() + 8, 2);
                            initItemBar();
                            mode = 3;
                            break;
                        case 1:
                            beginTransition();
                            selectedIndex = 0;
                            mode = 1;
                            break;
                    }
                } else if (Draw.isPressed(10, true)) {
                    beginTransition();
                    selectedIndex = 0;
                    mode = 1;
                }
                break;
            case 3:
                // Either key closes the result box and returns to the item list.
                if (GameCanvas.isFireHeld() || Draw.isPressed(10, true)) {
                    beginTransition();
                    selectedIndex = 0;
                    mode = 1;
                }
                break;
        }

    }


}
