/*
 * Runs a multi-mode character menu for the game: equipment, skills, treasure use, a travel entry,
 * relics, a system menu, a shop and realm training, with `mode` picking which one runs. Each
 * frame, `update()` advances animations, lists and derived values for the current mode.
 * `processFrame()` then routes input either to `handleIdleInput` (when `active` is false and
 * up/down picks a mode) or to that mode's handler, and clears input at the end. The equipment and
 * skill handlers are small state machines keyed on `equipState` and `skillState`. They open and
 * close a popup through `startPanelAnimation` and `closePanel`, while `updateSlide` steps the
 * popup bounds. The handlers share `heroes`, the selected indexes and the tip animations with
 * `update()`, so both methods must agree on which state owns which index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Holds the whole menu's state in instance fields, plus static label arrays and styles. The same
 * instance serves every mode, so an index or tip left set by one state is still there when another
 * state or mode reads it.
 */
public class GameScreen {
    // Fields
    public static final String[] levelLabels = {
        "等级", "经验"
    };
    /**
     * Eight attribute labels, which are on-screen text rather than keys.
     */
    public static final String[] attributeNames = {
        "生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"
    };
    /**
     * In MIDP terms these arguments mean system face, plain style and small size.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Five slot labels, matching the tab range 0..4 that `handleEquipMenu` wraps `selectedTab`
     * over.
     */
    public static final String[] equipSlotNames = {
        "武器", "防具", "饰品", "帽子", "鞋子"
    };
    public static final String[] menuItems = {
        "保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单"
    };
    public static final String[] realmLabels = {
        "你正处于：", "下一级别：", "升级需摄魂："
    };
    public static final String[] stageNames = {
        "", "一段", "二段", "三段"
    };
    public static final String[] equipActionNames = {
        "装备", "取消"
    };
    public static final String[] itemActions = {
        "升级", "使用"
    };
    public static final String[] upgradeLabels = {
        "升级"
    };
    public static final String[] useAction = {
        "使用"
    };
    public static final String[] useBackOptions = {
        "使用", "返回"
    };
    public static final String[] confirmBackOptions = {
        "确定", "返回"
    };
    public static final String[] upgradeBackLabels = {
        "升级", "返回"
    };
    public static final String[] upgradeOptions = {
        "升级", "升满级", "离开"
    };
    public static final String[] tradeOptions = {
        "购买", "出售", "离开"
    };
    public static final String[] priceLabels = {
        "单价：", "持有数："
    };
    public static final TextStyle whiteStyle = new TextStyle(0xffffff, 0, (byte)0);
    public static final TextStyle darkStyle = new TextStyle(0x4a1c00, 0, (byte)0);
    public static final TextStyle highlightStyle = new TextStyle(0xffda8e, 0x3c1500, (byte)1);
    /**
     * The six offsets sum to zero, so stepping through them in a loop ends each cycle back at the
     * starting position.
     */
    public static final byte[] bobOffsets = {1, 1, 1, -1, -1, -1};
    /**
     * Nine entries, with each of the frame values 0, 1 and 2 held for three consecutive entries.
     */
    public static final byte[] cursorFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2};
    /**
     * Eighteen entries that rise from 0 to 3 and fall back to 1, each value held for three
     * entries, so wrapping from the end to index 0 continues the motion without a jump.
     */
    public static final byte[] markerOffsets = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1};
    /**
     * `equipGrid` lists inventory items for the selected slot tab. `equipIndex` mirrors its cursor
     * in `equipState` 1, and `equipSucceeded` records the last equip attempt for the result popup.
     */
    SelectionPanel menuList;
    ListMenu equipGrid;
    int equipIndex;
    boolean equipSucceeded;
    public static final int[] fillColors = {
        -19454, -19454, -19454, -12792, -12792, -12792, -329711, -329711, -329711,
        -4589294, -11337959, -11337959, -11337959, -11337959, -11337959
    };
    public static GameData effect = null;
    /**
     * `update()` mode 3 cycles `effectFrame` from 0 through `frameCount` inclusive, then wraps
     * back to 0.
     */
    public int effectFrame;
    public int frameCount;
    /**
     * The treasure grid's count is refreshed from `itemLists[0]` every frame in mode 2, and
     * `treasureIndex` copies its cursor.
     */
    ListMenu treasureGrid;
    int treasureIndex;
    public boolean itemUsedUp;
    public boolean actionSucceeded;
    public boolean actionFailed;
    public boolean actionSkipped;
    public String actionMessage;
    /**
     * Popup bounds. `panelX`/`panelY`/`panelWidth`/`panelHeight` are the current animated
     * rectangle, `contentX`/`contentY`/`contentWidth`/`contentHeight` the fully open target, and
     * `maxX`/`maxY` the limits the closing slide runs toward.
     */
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int contentX;
    int contentY;
    int contentWidth;
    int contentHeight;
    int maxX;
    int maxY;
    /**
     * `slideStep` is the per-frame pixel step. `slideDone` starts true, so mode 6 hands control
     * straight back to `returnMode` until a slide is started. `slideClosing` picks the shrinking
     * direction, and `layoutType` picks the growth pattern in `updateSlide`.
     */
    int slideStep;
    boolean slideDone = true;
    boolean slideClosing;
    int layoutType;
    /**
     * The mode that mode 6 switches to once the slide finishes.
     */
    public int returnMode;
    GameCore core;
    CharacterData[] heroes;
    ItemData selectedItem;
    ItemData currentEntry;
    /**
     * `closing` is set when back is pressed in the idle menu. `active` separates mode selection
     * (false) from working inside a mode (true).
     */
    public boolean closing;
    public boolean active;
    /**
     * `update()` handles values 0 to 8. Idle up/down only wraps between 0 and 5, so modes 6, 7 and
     * 8 are reached by setting `mode` directly.
     */
    public int mode;
    public int systemState;
    /**
     * `equipState` runs 0 (browse heroes and tabs), 1 (pick an item), 2 (equip/cancel popup) and 3
     * (result popup). `skillState` runs 0 to 6 through hero, skill, action, upgrade confirm,
     * upgrade result, heal target and alert.
     */
    public int equipState;
    public int skillState;
    ListMenu shopGrid;
    public int shopCategory;
    public boolean fromBattle;
    /**
     * Shop working values. `shopMode` 3 sets `totalPrice` to price times quantity, and `shopMode`
     * 4 to a tenth of that.
     */
    private int tradeSelection;
    private int entryIndex;
    private int quantity;
    private int totalPrice;
    private boolean buySuccess;
    private boolean sellSuccess;
    private Vector entries = new Vector();
    public int shopMode;
    Animation entryTip;
    /**
     * Twenty-four x,y pairs, one per position, and `indexMap` maps each of those 24 positions to
     * itself.
     */
    int[][] buttonBounds = {{80, 45}, {56, 45}, {104, 45}, {40, 71}, {72, 71}, {104, 71}, {136, 45}, {40, 97}, {72, 97},
        {104, 97}, {136, 71}, {56, 123}, {104, 123}, {136, 97}, {80, 123}, {136, 123}, {177, 45}, {203, 45},
        {229, 45}, {255, 45}, {177, 77}, {203, 77}, {229, 77}, {255, 77}};
    int[] indexMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    Animation effectAnimation;
    public int anchorX;
    public int anchorY;
    public int popupMode;
    private SelectionPanel realmList;
    /**
     * Three lines filled by `updateInfoLines`: the current realm name, the next realm name and the
     * cost to reach the next realm.
     */
    private String[] infoLines = new String[3];
    private String alertText;
    Animation banner;
    public int useState;
    Animation treasureTip;
    private SelectionPanel skillList;
    Animation skillTip;
    Animation upgradeTip;
    private SelectionPanel relicList;
    /**
     * `relicIndex`, `skillIndex`, `rowIndex`, `heroIndex` and `healHeroIndex` are cursors for
     * their menus. Each is reset to 0 when its state is left by back, so reopening starts at the
     * first entry.
     */
    public int relicIndex;
    Animation relicTip;
    private Image skillIconImage;
    public int skillIndex;
    boolean upgradeSucceeded;
    public int rowIndex;
    public int equipSelection;
    public int useSelection;
    public int currentIndex;
    public int heroIndex;
    public int healHeroIndex;
    public int activeHero;
    /**
     * `animTick` cycles from 0 through `animLimit` inclusive while mode 0 is shown.
     */
    public int animTick;
    public int animLimit;
    /**
     * The screen and view sizes are fixed at 320 by 240 in the constructor, and the popup sizes
     * below are derived from `viewWidth` and `viewHeight`.
     */
    public int screenWidth;
    public int screenHeight;
    public int viewWidth;
    public int viewHeight;
    private Image headerImage;
    private Image sideBorderImage;
    private Image tabImage;
    private Image activeTabImage;
    private Image tabIconImage;
    private Image cornerImage;
    private Image labelCapImage;
    private Image rowCapImage;
    private Image highlightCapImage;
    private Image increaseFont;
    private Image selectArrowImage;
    private Image upArrowImage;
    private Image downArrowImage;
    private Image decreaseFont;
    private Image numberFont;
    private Image slashImage;
    private Image dividerImage;
    private Image increaseDividerImage;
    private Image decreaseDividerImage;
    private Image scrollThumbImage;
    private Image backgroundImage;
    private Image slotImage;
    private Image selectFrameImage;
    private Image hammerImage;
    private Image arrowImage;
    private Image barBackgroundImage;
    private Image equipIconImage;
    private Image attributeIconImage;
    private Image highlightImage;
    private Image itemIconSprite;
    private Image[] headImages;
    private Image selectMarkImage;
    private Image targetMarkImage;
    private Image[] pipImages;
    private Image titleImage;
    private Image levelUpImage;
    private Image arrowSideImage;
    private Image goldIconImage;
    private Image confirmButton;
    private Image backButton;
    private Image ornamentBottomImage;
    int offsetY;

    // Constructor
    public GameScreen() {
        closing = false;
        // `core` is taken from the static `GameCore.dialog` at construction time, so it only sees
        // an instance that already exists by then.
        core = GameCore.dialog;
        screenWidth = 320;
        viewWidth = 320;
        screenHeight = 240;
        viewHeight = 240;
    }
    /**
     * Does per-frame work that doesn't depend on key presses, such as animations, list counts and
     * derived values, for whichever mode is current, whether or not `active` is set (apart from
     * mode 0's list updates).
     */
    public void update() {
        switch (this.mode) {
            case 0:
                // `animTick` counts up to `animLimit` and then resets, so with an `animLimit` of 5
                // it cycles through six values, 0 through 5.
                if (this.animTick < this.animLimit) {
                    this.animTick++;
                } else {
                    this.animTick = 0;
                }
                if (active) {
                    if (equipState == 0) {
                        // While browsing slots, `selectedItem` shows what the current hero already
                        // wears. In `equipState` 1 it switches to the highlighted inventory entry.
                        this.selectedItem = this.equippedItem();
                        equipGrid.update();
                    } else if (equipState == 1) {
                        equipGrid.update();
                        // equipIndex follows the list cursor so selectedEquipment reads the
                        // highlighted entry.
                        equipIndex = equipGrid.getCursor();
                        selectedItem = selectedEquipment();
                    }
                    if (effectAnimation != null) {
                        effectAnimation.update();
                    }
                }
                break;
            case 1:
                if (this.skillState == 0) {
                    // In `skillState` 0 the skill list is rebuilt from the target hero's treasure
                    // every frame and the tip is dropped. Moving between heroes therefore always
                    // shows the right hero's skills without any extra call.
                    this.buildSkillList(this.targetHero().treasure);
                    this.skillTip = null;
                } else if (this.skillState == 1) {
                    if (this.skillList != null) {
                        // Once a skill is being browsed, `skillIndex` follows the list's current
                        // value every frame.
                        this.skillIndex = this.skillList.getValue();
                    }
                }
                if (this.skillList != null) {
                    this.skillList.handleInput();
                }
                if (this.skillTip != null) {
                    this.skillTip.update();
                }
                if (this.upgradeTip != null) {
                    this.upgradeTip.update();
                }
                break;
            case 2:
                if (this.useState == 0) {
                    treasureGrid.update();
                    // The count is reset from the live inventory size each frame, so consuming the
                    // last of an item shrinks the grid on the next frame.
                    treasureGrid.setCount(GameCore.inventory.itemLists[0].size());
                    treasureIndex = treasureGrid.getCursor();
                }
                if (this.treasureTip != null) {
                    this.treasureTip.update();
                }
                break;
            case 3:
                // effectFrame cycles 0..frameCount inclusive.
                if (effectFrame < frameCount) {
                    effectFrame++;
                } else {
                    effectFrame = 0;
                }
                break;
            case 4:
                if (this.relicList != null) {
                    this.relicList.handleInput();
                    this.relicIndex = this.relicList.getValue();
                }
                if (this.relicTip != null) {
                    this.relicTip.update();
                }
                break;
            case 5:
                // The system menu's frame work is delegated entirely to the shared dialog widget
                // when one exists.
                if (GameCore.dialog.dialogWidget != null) {
                    GameCore.dialog.dialogWidget.update();
                }
                break;
            case 6:
                if (!this.slideDone) {
                    this.updateSlide();
                } else {
                    // Once the slide has finished, control returns to the mode stored in returnMode, so
                    // returnMode must hold a valid mode number whenever mode 6 runs.
                    this.mode = this.returnMode;
                }
                break;
            case 7:
                if (this.shopMode == 3) {
                    // Multiplying before dividing keeps precision: with selectedEntryPrice 3 and
                    // quantity 25, shopMode 3 gives 75, and shopMode 4 gives 75 / 10 = 7 after integer
                    // truncation.
                    this.totalPrice = this.selectedEntryPrice() * this.quantity;
                } else if (this.shopMode == 4) {
                    this.totalPrice = this.selectedEntryPrice() * this.quantity / 10;
                }
                if (this.shopGrid != null) {
                    this.shopGrid.update();
                }
                if (this.entryTip != null) {
                    this.entryTip.update();
                }
                break;
            case 8:
                // The realm lines are recomputed every frame, so they reflect a realm change
                // immediately.
                this.updateInfoLines();
                if (this.realmList != null) {
                    this.realmList.handleInput();
                }
                if (this.banner != null) {
                    this.banner.update();
                }
                break;
        }
    }
    /**
     * Fills `infoLines` from `heroes[0]` only. A `levelIndex` of -1 means no realm is reached yet,
     * and any index from 9 upward shows `levels[9]`, so `levels` must hold at least ten entries.
     * For example, with `levelIndex` 4 the lines become `levels[4].name`, `levels[5].name` and
     * `levels[5].cost`.
     */
    private void updateInfoLines() {
        if (this.heroes[0].levelIndex == -1) {
            this.infoLines[0] = "无";
            this.infoLines[1] = this.heroes[0].levels[this.heroes[0].levelIndex + 1].name;
            this.infoLines[2] = "" + this.heroes[0].levels[this.heroes[0].levelIndex + 1].cost;
        } else if (this.heroes[0].levelIndex < 9) {
            this.infoLines[0] = this.heroes[0].levels[this.heroes[0].levelIndex].name;
            this.infoLines[1] = this.heroes[0].levels[this.heroes[0].levelIndex + 1].name;
            this.infoLines[2] = "" + this.heroes[0].levels[this.heroes[0].levelIndex + 1].cost;
        } else {
            this.infoLines[0] = this.heroes[0].levels[9].name;
            // At the last realm there is no next entry, so the next-name line shows the
            // placeholder and the cost line is empty.
            this.infoLines[1] = "无";
            this.infoLines[2] = "";
        }
    }
    // Steps the panel open or closed by slideStep until it reaches its target bounds.
    private void updateSlide() {
        // Layout 0 grows the panel symmetrically on both axes, and `slideDone` is set once
        // `panelY` reaches `contentY`. Layout 2 grows the height by one step upward, keeping the
        // bottom edge fixed, and the width by two steps. It snaps to the exact content bounds and
        // finishes when X arrives. Any other layout type leaves the panel and `slideDone`
        // unchanged.
        switch (this.layoutType) {
            case 0:
                if (!this.slideClosing) {
                    // Moving the left edge by one step and widening by two steps keeps the centre
                    // fixed. With `slideStep` 10, `panelX` 160 and `contentX` 0, this takes 16
                    // frames.
                    if (this.panelX > this.contentX) {
                        this.panelX -= this.slideStep;
                        this.panelWidth += 2 * this.slideStep;
                    }
                    if (this.panelY > this.contentY) {
                        this.panelY -= this.slideStep;
                        this.panelHeight += 2 * this.slideStep;
                    } else {
                        this.slideDone = true;
                    }
                } else {
                    // Closing stops once `panelY` is within one step of `maxY`, so the last move
                    // never carries the panel past that limit.
                    if (this.panelY < this.maxY - this.slideStep) {
                        this.panelY += this.slideStep;
                        this.panelHeight -= 2 * this.slideStep;
                    } else {
                        this.slideDone = true;
                        this.slideClosing = false;
                    }
                }
                break;
            case 2:
                if (!this.slideClosing) {
                    if (this.panelY > this.contentY) {
                        this.panelY -= this.slideStep;
                        this.panelHeight += 1 * this.slideStep;
                    } else {
                        // Snapping to the content bounds removes any overshoot when the distance
                        // isn't a multiple of `slideStep`.
                        this.panelY = this.contentY;
                        this.panelHeight = this.contentHeight;
                    }
                    if (this.panelX > this.contentX) {
                        this.panelX -= this.slideStep;
                        this.panelWidth += 2 * this.slideStep;
                    } else {
                        this.panelX = this.contentX;
                        this.panelWidth = this.contentWidth;
                        this.slideDone = true;
                    }
                } else {
                    if (this.panelY < this.maxY - this.slideStep) {
                        this.panelY += this.slideStep;
                        this.panelHeight -= 1 * this.slideStep;
                    }
                    if (this.panelX < this.maxX - this.slideStep) {
                        this.panelX += this.slideStep;
                        this.panelWidth -= 2 * this.slideStep;
                    } else {
                        this.slideDone = true;
                        this.slideClosing = false;
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Routes input for one frame. Modes 3 and 6 have no input handler while active.
     * `GameResources.clearInput()` always runs last, so a press is consumed in the frame it is
     * read and can't trigger a second state on the next frame. Across the handlers, key code 10 is
     * treated as back and code 9 as an alternative to fire.
     */
    public void processFrame(){
        if (!active) {
            handleIdleInput();
        } else {
            switch (mode) {
                case 0:
                    handleEquipMenu();
                    break;
                case 1:
                    handleSkillMenu();
                    break;
                case 2:
                    handleUseMenu();
                    break;
                case 4:
                    // The relic tip is rebuilt every frame from the list's current value, so it
                    // always matches the highlighted relic.
                    if (relicList != null) {
                        relicList.update();
                        relicIndex = relicList.getValue();
                        showRelicTip(currentRelic());
                    }
                    // Back from the relic view resets the cursor and tip and returns to mode
                    // selection.
                    if (GameResources.isPressed(10, true)) {
                        relicIndex = 0;
                        relicTip = null;
                        active = false;
                    }
                    break;
                case 5:
                    handleSystemMenu();
                    break;
                case 7:
                    handleShopState();
                    break;
                case 8:
                    handleTrainState();
                    break;
            }
        }
        GameResources.clearInput();
    }

    public void handleIdleInput() {
        if (GameCore.isUpPressed()) {
            // The second argument to `wrapIndex` is passed as the highest allowed index, as with
            // `heroes.length - 1` elsewhere, so up and down cycle the selection over modes 0 to 5.
            mode = wrapIndex(mode, 5, -1);
        } else if (GameCore.isDownPressed()) {
            mode = wrapIndex(mode, 5, 1);
        } else if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
            // Fire enters the highlighted mode. Each case below prepares that mode's starting
            // state, or turns `active` back off when entry is refused.
            active = true;
            switch (mode) {
                case 0:
                    equipState = 0;
                    break;
                case 1:
                    heroIndex = 0;
                    break;
                case 2:
                    // The treasure tip is created on entry, because mode 2 input only updates tips
                    // that already exist.
                    showTreasureTip(currentTreasure());
                    break;
                case 3:
                    // Entry is refused during the tutorial, when the mystery realm is already
                    // current, or when it isn't unlocked yet. Each refusal clears `active` and
                    // shows a message.
                    if (GameCore.dialog.tutorialActive) {
                        active = false;
                        GameCore.dialog.show("请按照提示操作！", (byte)0, (byte)0, false);
                    } else if (GameCore.mysteryUnlocked) {
                        if (GameCore.dialog.mysteryInside) {
                            active = false;
                            GameCore.dialog.show("您已经在混沌秘境", (byte)0, (byte)0, false);
                        } else {
                            try {
                                // The config value sets the dialog flag. If reading it throws, the
                                // trace is printed, the flag is left as it was, and `showCode`
                                // still runs.
                                if (Config.getInt("fly") == 0) {
                                    GameCore.dialog.setFlag(false);
                                } else {
                                    GameCore.dialog.setFlag(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GameCore.dialog.showCode("142");
                        }
                    } else {
                        active = false;
                        GameCore.dialog.show("剧情未开启", (byte)0, (byte)0, false);
                    }
                    break;
                case 4:
                    showRelicTip(currentRelic());
                    break;
            }
        } else if (GameResources.isPressed(10, true)) {
            // Leaving the menu also sets closing, which marks this screen as closing.
            exitMenu();
            closing = true;
        }
    }
	/**
	 * Handles equipment input as a four-step state machine. Every state reached by back or cancel
	 * resets the cursor it owned, so the next entry starts clean.
	 */
	private void handleEquipMenu() {
        switch (equipState) {
            case 0: {
                // Back clears the preview item and effect so they don't linger in the idle view.
                if (GameResources.isPressed(10, true)) {
                    selectedItem = null;
                    effectAnimation = null;
                    active = false;
                    return;
                }
                if (GameCore.isUpPressed()) {
                    // Changing hero resets the shared counters, so animations start fresh for the
                    // new hero.
                    currentIndex = wrapIndex(currentIndex, heroes.length - 1, -1);
                    resetCounters();
                } else if (GameCore.isDownPressed()) {
                    currentIndex = wrapIndex(currentIndex, heroes.length - 1, 1);
                    resetCounters();
                } else if (GameCore.isLeftPressed()){
                    // The tab wraps over 0 to 4, one per equipment slot. It is stored on the hero,
                    // so each hero remembers its own tab.
                    heroes[currentIndex].selectedTab = wrapIndex(heroes[currentIndex].selectedTab, 4, -1);
                } else if (GameCore.isRightPressed()){
                    heroes[currentIndex].selectedTab = wrapIndex(heroes[currentIndex].selectedTab, 4, 1);
                }
                if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                    // The grid is built for the current hero and tab before entering state 1,
                    // because state 1 and `update()` call into `equipGrid` at once.
                    createEquipList();
                    equipState = 1;
                }
                break;
            }
            case 1: {
                CharacterData hero = currentHero();
                // The list is fetched by the key for the selected tab. Back is checked before the
                // empty test, so an empty list can still be left, but all other input is ignored.
                Vector items = GameCore.inventory.getItems(hero.itemKeys[hero.selectedTab]);
                if (GameResources.isPressed(10, true)) {
                    equipIndex = 0;
                    equipGrid.cursorIndex = 0;
                    equipState = 0;
                    return;
				} else if (items.isEmpty()) {
                    return;
                }
                equipGrid.handleInput();
                if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                    // With the fixed 320 by 240 view, this opens the confirm popup centred at 160,
                    // 120, with size 80 by 48 and layout 0.
                    startPanelAnimation(viewWidth >> 1, viewHeight >> 1, viewWidth/4, viewHeight /5, 0);
                    equipState = 2;
                }
                break;
            }
            case 2: {
                CharacterData hero = currentHero();
                InventorySlot slot = selectedSlot();
                if (GameCore.isLeftPressed()) {
                    equipSelection = wrapIndex(equipSelection, equipActionNames.length - 1, -1);
                    return;
                } else if (GameCore.isRightPressed()) {
                    equipSelection = wrapIndex(equipSelection, equipActionNames.length - 1, 1);
                    return;
                } else if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                    switch(equipSelection){
						case 0:
                            // to装备
                            if (slot.item.cost <= hero.level) {
                                equipSucceeded = true;
                                hero.setEntry(hero.selectedTab, slot.item);
                            } else {
                                equipSucceeded = false;
                            }
                            // The result popup is always shown, on success or failure. The list is
                            // rebuilt because a successful equip changes what the inventory holds
                            // for this slot.
                            startPanelAnimation(viewWidth >> 1, viewHeight >> 1, viewWidth, GameResources.font.getHeight() + 8, 2);
                            createEquipList();
                            equipState = 3;
                            return;
						case 1:
                            // to取消
                            closePanel();
                            equipSelection = 0;
                            equipState = 1;
                            return;
					}
                } else if (GameResources.isPressed(10, true)) {
                    // Back behaves exactly like choosing cancel.
                    closePanel();
                    equipSelection = 0;
                    equipState = 1;
                }
                break;
            }
            case 3: {
                // The result popup closes on fire or back. Key code 9 doesn't dismiss it here.
                if (GameCore.isFirePressed() || GameResources.isPressed(10, true)) {
                    closePanel();
                    equipSelection = 0;
                    equipState = 1;
                    return;
                }
                break;
            }
            default: {
                return;
            }
        }
    }
    /**
     * Handles skill input. State 0 picks a hero, 1 a skill and 2 an action. 3 confirms an upgrade
     * and 4 shows its result, while 5 picks a heal target and 6 shows an alert. Each state reads
     * the current skill through `targetSkill()`, so `heroIndex` and `skillIndex` must stay valid
     * for it.
     */
    private void handleSkillMenu() {
        CharacterData hero;
        Skill skill;
        switch (skillState) {
            case 0: {
                if (GameCore.isUpPressed()) {
                    heroIndex = wrapIndex(heroIndex, heroes.length - 1, -1);
                    return;
                } else if (GameCore.isDownPressed()) {
                    heroIndex = wrapIndex(heroIndex, heroes.length - 1, 1);
                    return;
                } else if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                    skillIndex = 0;
                    // With no skill to show, a message appears and the state stays at 0.
                    if (targetSkill() != null) {
                        showSkillTip(targetSkill());
                        skillState = 1;
                        return;
                    } else {
                        GameCore.dialog.show("无可使用技能", (byte)0, (byte)0, false);
                        return;
                    }
                } else if (GameResources.isPressed(10, true)) {
                    this.heroIndex = 0;
                    active = false;
                    return;
                }
                return;
            }
            case 1: {
                // Back doesn't return here, so the list update below still runs in this same frame
                // and sets `skillIndex` and the tip again from the list.
                if (GameResources.isPressed(10, true)) {
                    skillIndex = 0;
                    skillTip = null;
                    skillState = 0;
                }
                if (skillList != null) {
                    skillList.update();
                    skillIndex = skillList.getValue();
                    showSkillTip(targetSkill());
                } else {
                    return;
                }
                if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                    Skill target = targetSkill();
                    // A skill with a `count` of zero can only be opened at level 3 or above, and
                    // only if it has a `bonus` or `bonusAmount`. For example, `count` 0 at level 2
                    // is refused, while `count` 0 at level 3 with `bonus` 5 opens.
                    if (targetSkill().count <= 0 && target.level < 3) {
                        GameCore.dialog.show("无法使用", (byte)0, (byte)0, false);
                    } else if (targetSkill().count <= 0 && target.bonus == 0 && target.bonusAmount == 0) {
                        GameCore.dialog.show("无法使用", (byte)0, (byte)0, false);
                    } else {
                        startPanelAnimation(viewWidth >> 1, viewHeight >> 1, 80, 40, 0);
                        rowIndex = 0;
                        skillState = 2;
                    }
                }
                return;
            }
            case 2: {
                skill = targetSkill();
                // Below level 3 the only action is upgrade, and even that needs a `count` above
                // zero. At level 3 and above, healing skills offer upgrade or use, and other
                // skills offer only the single action.
                if (skill.level < 3) {
                    if (skill.count > 0) {
                        if (GameCore.isLeftPressed()) {
                            rowIndex = wrapIndex(rowIndex, upgradeLabels.length - 1, -1);
                        } else if (GameCore.isRightPressed()) {
                            rowIndex = wrapIndex(rowIndex, upgradeLabels.length - 1, 1);
                        } else if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                            switch (rowIndex) {
                                case 0: {
                                    startPanelAnimation(viewWidth >> 1, viewHeight >> 1, viewWidth, 106, 2);
                                    showUpgradeTip(nextLevelSkill(skill));
                                    skillState = 3;
                                    break;
                                }
                            }
                        }
                    }
                } else if (this.isHealingSkill(skill)) {
                    if (GameCore.isLeftPressed()) {
                        rowIndex = wrapIndex(rowIndex, itemActions.length - 1, -1);
                    } else if (GameCore.isRightPressed()) {
                        rowIndex = wrapIndex(rowIndex, itemActions.length - 1, 1);
                    } else if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                        if (targetSkill().count <= 0) {
                            // With no `count` left, any confirm is forced to use, so upgrade can't
                            // be chosen.
                            rowIndex = 1;
                        }
                        switch (rowIndex) {
                            case 0: {
                                startPanelAnimation(viewWidth >> 1, viewHeight >> 1, viewWidth, 106, 2);
                                showUpgradeTip(nextLevelSkill(skill));
                                skillState = 3;
                                break;
                            }
                            case 1: {
                                // Using requires bonus or bonusAmount to be nonzero.
                                // Otherwise confirming does nothing and stays in skillState 2.
                                if (skill.bonus != 0 || skill.bonusAmount != 0) {
                                    skillState = 5;
                                }
                                break;
                            }
                        }
                    }
                } else {
                    if (GameCore.isLeftPressed()) {
                        rowIndex = wrapIndex(rowIndex, useAction.length - 1, -1);
                    } else if (GameCore.isRightPressed()) {
                        rowIndex = wrapIndex(rowIndex, useAction.length - 1, 1);
                    } else {
                        // Any frame without left or right pins the row at 0. Only one action
                        // exists, so left and right have no lasting effect.
                        rowIndex = 0;
                    }
                    if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                        switch (rowIndex) {
                            case 0: {
                                startPanelAnimation(viewWidth >> 1, viewHeight >> 1, viewWidth, 106, 2);
                                showUpgradeTip(nextLevelSkill(skill));
                                skillState = 3;
                                break;
                            }
                        }
                    }
                }
                // Back closes the popup from any branch above and returns to skill browsing.
                if (GameResources.isPressed(10, true)) {
                    closePanel();
                    rowIndex = 0;
                    skillState = 1;
                    return;
                }
                return;
            }
            case 3: {
                skill = targetSkill();
                hero = targetHero();
                if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                    if (GameCore.inventory.gold >= skill.goldCost) {
                        // `findSlot` runs before `clearSlot`, so the upgraded skill can go back
                        // into the index the old one held.
                        int slotIndex = hero.findSlot(skill);
                        hero.clearSlot(skill);
                        hero.setSkill(nextLevelSkill(skill), slotIndex);
                        // The cost charged is the goldCost of the skill being replaced, captured
                        // before setSkill, not the cost of the skill returned by nextLevelSkill.
                        GameCore.inventory.gold -= skill.goldCost;
                        // upgradeSucceeded records whether the upgrade went through, so skillState 4 can
                        // pick which result panel and input handling to use.
                        upgradeSucceeded = true;
                    } else {
                        upgradeSucceeded = false;
                    }
                    // The result popup opens whether or not the gold check passed, and state 4
                    // reads `upgradeSucceeded` to decide how it reacts.
                    startPanelAnimation(viewWidth >> 1, viewHeight >> 1, viewWidth, GameResources.font.getHeight() + 8, 2);
                    skillState = 4;
                    return;
                } else if (GameResources.isPressed(10, true)) {
                    upgradeSucceeded = false;
                    upgradeTip = null;
                    rowIndex = 0;
                    skillState = 1;
                    return;
                }
                return;
            }
            case 4: {
                // Every exit from the result rebuilds the list from the hero's treasure and
                // selects the first skill, because an upgrade replaces the entry in the list.
                if (upgradeSucceeded) {
                    if (GameCore.isFirePressed() || GameResources.isPressed(9, true) || GameResources.isPressed(10, true)) {
                        upgradeSucceeded = false;
                        upgradeTip = null;
                        rowIndex = 0;
                        buildSkillList(targetHero().treasure);
                        skillIndex = 0;
                        showSkillTip(targetSkill());
                        skillState = 1;
                    }
                } else {
                    if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                        upgradeSucceeded = false;
                        upgradeTip = null;
                        rowIndex = 0;
                        buildSkillList(targetHero().treasure);
                        skillIndex = 0;
                        showSkillTip(targetSkill());
                        skillState = 1;
                        // Only a failed upgrade closed by fire or code 9 also sets the dialog
                        // state to 1. Back from the same panel doesn't.
                        GameCore.dialog.setState((byte)1);
                    } else if (GameResources.isPressed(10, true)) {
                        upgradeSucceeded = false;
                        upgradeTip = null;
                        rowIndex = 0;
                        buildSkillList(targetHero().treasure);
                        skillIndex = 0;
                        showSkillTip(targetSkill());
                        skillState = 1;
                    }
                }
                return;
            }
            case 5: {
                if (GameCore.isUpPressed()) {
                    // Up and down choose which hero receives the healing skill, wrapping over all
                    // heroes.
                    healHeroIndex = wrapIndex(healHeroIndex, heroes.length - 1, -1);
                    return;
                } else if (GameCore.isDownPressed()) {
                    healHeroIndex = wrapIndex(healHeroIndex, heroes.length - 1, 1);
                    return;
                } else if (GameCore.isFirePressed() || GameResources.isPressed(9, true)) {
                    skill = targetSkill();
                    // mp must strictly exceed mpCost, so mp equal to the cost counts as
                    // insufficient. mp is deducted only when applyHealingSkill reports success.
                    if (targetHero().mp > skill.mpCost) {
                        if (applyHealingSkill(skill)) {
                            targetHero().mp -= skill.mpCost;
                        } else {
                            // This branch doesn't assign `alertText`, so the alert shows whatever
                            // text it currently holds. On success the state stays at 5, so another
                            // target can be chosen right away.
                            startPanelAnimation(viewWidth >> 1, viewHeight >> 1, viewWidth, GameResources.font.getHeight() + 8, 2);
                            skillState = 6;
                        }
                    } else {
                        startPanelAnimation(viewWidth >> 1, viewHeight >> 1, viewWidth, GameResources.font.getHeight() + 8, 2);
                        alertText = "真气不足";
                        skillState = 6;
                    }
                } else if (GameResources.isPressed(10, true)) {
                    // Back resets the heal target to the first hero and returns to skill browsing.
                    healHeroIndex = 0;
                    skillState = 1;
                }
                break;
            }
            case 6: {
                // The alert closes on fire, code 9 or back, always returning to skill browsing.
                if (GameCore.isFirePressed() || GameResources.isPressed(9, true) || GameResources.isPressed(10, true)) {
                    skillState = 1;
                    return;
                }
                break;
            }
        }
    }
}
