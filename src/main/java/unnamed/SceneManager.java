/*
 * Runs the in-game menu and its side screens as one per-frame loop. updateState advances cursors,
 * animations and derived values for the screen in currentTab, updateFrame turns key presses into
 * state changes, and render draws that screen. Tabs 0 to 5 are the paged views, 7 is the shop and
 * 8 is cultivation; 6 slides a pop-up box open or shut and then returns to returnTab. Inside a
 * page one int field picks the step, and the update and draw code switch on that same value.
 * reset, initScreen or open must run first to copy the party, load the images and build the menus
 * and cursors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game menu (GameCanvas.gameData, screen state 8): equipment, skills, items, 混沌秘境,
 * quests, the system menu with save and load, the shop and cultivation.
 *
 * Drives the in-game panels: skills, item use, cultivation and the shop. Each screen is a small
 * state machine on its own int field, advanced once per frame from key input.
 *
 * Draws the hero stat panel, including the stat preview shown while equipment is being chosen,
 * plus the bar and option-box pieces around it.
 *
 * Draws the party status strip, the skill list and the item grid, each with its own overlay.
 * Overlays come last so they sit on top: mode2 picks the one for the skill view and dialogStep
 * picks the one for the item view.
 *
 * Draws the in-game overlay screens: the function menu, rank and upgrade panels, the help page and
 * the shop grid. Which screen is drawn is picked by mode, finished and damageMode, and reset()
 * rebuilds the state they read.
 */
public class SceneManager {
    // 等级/经验标签
    public static final String[] levelExpLabels;

    static {
        // drawDetailPanel draws these two words in rows 16 px apart under the equipment column.
        // The level number and the exp/nextExp pair are placed on the same two rows, so the array
        // needs exactly these two entries in this order.
        levelExpLabels = new String[]{
                "\u7b49\u7ea7", //等级
                "\u7ecf\u9a8c"};//经验
    }

    // 属性行名称（生命/真气/攻击/防御/魔攻/魔防/暴击/躲避）
    public static final String[] attributeNames;

    static {
        // drawDetailPanel writes these eight names one font line plus 1 px apart. drawUnitStats
        // writes the values in the same order: hp/maxHp, mp/maxMp, the attack range, defense, the
        // magic attack range, magic defense, critical and dodge. Reordering this array without
        // drawUnitStats would put labels beside the wrong numbers.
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

    /**
     * The arguments are the MIDP constants for the system face, the plain style and the small
     * size.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);

    /**
     * Indexed by the active hero's slotIndex in drawDetailPanel, so it must keep five entries for
     * slot indices 0 to 4, which is the range updateEquipment wraps within.
     */
    public static final String[] equipCategories;

    static {
        equipCategories = new String[]{
                "\u6b66\u5668", //武器
                "\u9632\u5177", //防具
                "\u9970\u54c1", //饰品
                "\u5e3d\u5b50", //帽子
                "\u978b\u5b50"};//鞋子
    }

    // 功能菜单列表
    public static final String[] menuItems;

    static {
        // The order is tied to updateSystem, whose choices 0 to 5 run save, load, the volume
        // setting, the about text, the help text and the return prompt in this order. reset and
        // initScreen size systemMenu from the width of entry 0.
        menuItems = new String[]{
                "\u4fdd\u5b58\u6e38\u620f",//保存游戏
                "\u8bfb\u53d6\u6e38\u620f",//读取游戏
                "\u6e38\u620f\u8bbe\u7f6e",//游戏设置
                "\u6e38\u620f\u5173\u4e8e",//游戏关于
                "\u6e38\u620f\u5e2e\u52a9",//游戏帮助
                "\u56de\u4e3b\u83dc\u5355"};//回主菜单
    }

    // 段位等级界面标签
    public static final String[] rankLabels;

    static {
        // drawCultivationScreen writes each label and then the detailLines entry of the same index
        // right after it, so this array and detailLines both need three entries.
        rankLabels = new String[]{
                "\u4f60\u6b63\u5904\u4e8e\uff1a",//你正处于：
                "\u4e0b\u4e00\u7ea7\u522b\uff1a",//下一级别：
                "\u5347\u7ea7\u9700\u6444\u9b42\uff1a"};//升级需摄魂：
    }

    /**
     * Indexed by an equipment grade in drawItemStats. Entry 0 is empty, so grade 0 and the
     * null-item case draw no stage text; grades above 3 would index past the end.
     */
    public static final String[] stageNames = new String[]{"", "\u4e00\u6bb5",//一段
            "\u4e8c\u6bb5",//二段
            "\u4e09\u6bb5"};//三段
    /**
     * Shown in the equipment option box in mode 2. selectedIndex 0 tries to equip the chosen item
     * and 1 closes the box with the closing slide and returns to the item grid.
     */
    public static final String[] equipActions;

    static {
        equipActions = new String[]{"\u88c5\u5907", //装备
                "\u53d6\u6d88"};//取消
    }

    /**
     * For direct skills the action box offers both entries: actionIndex 0 opens the upgrade prompt
     * and 1 moves on to picking a target hero when the skill has an hp or mp value.
     */
    public static final String[] actionNames;

    static {
        actionNames = new String[]{"\u5347\u7ea7", //升级
                "\u4f7f\u7528"};//使用
    }

    /**
     * A one-entry list. wrapIndex with a max of 0 sends any step back to 0, so up and down leave
     * actionIndex at 0 and fire always upgrades.
     */
    public static final String[] upgradeLabels;

    static {
        upgradeLabels = new String[]{"\u5347\u7ea7"}; //升级
    }

    /**
     * Drawn by paintUseView for a direct skill whose hitRate is 0 or less. updateUseSkill forces
     * actionIndex to 1 in that case, so fire takes the use branch rather than upgrade.
     */
    public static final String[] useOnly;

    static {
        useOnly = new String[]{"\u4f7f\u7528"}; //使用
    }

    /**
     * Index 0 uses the item and index 1 returns to the bag in updateItems.
     */
    public static final String[] useBackLabels;

    static {
        // drawUseMenu spaces the two entries evenly over innerHeight and draws the one at
        // listCount a second time in the highlight colour.
        useBackLabels = new String[]{
                "\u4f7f\u7528", //使用
                "\u8fd4\u56de"};//返回
    }
    /**
     * drawOkBack places entry 0 at the left and entry 1 right-aligned, one font line above the
     * bottom of the quantity box.
     */
    public static final String[] confirmLabels;

    static {
        confirmLabels = new String[]{"\u786e\u5b9a", //确定
                "\u8fd4\u56de"};//返回
    }

    /**
     * drawUpgradeBack writes these two in the same left and right places at the bottom of the
     * skill upgrade prompt.
     */
    public static final String[] upgradeBackLabels;

    static {
        upgradeBackLabels = new String[]{"\u5347\u7ea7", //升级
                "\u8fd4\u56de"};//返回
    }

    public static final String[] upgradeOptions;

    static {
        upgradeOptions = new String[]{"\u5347\u7ea7", //升级
                "\u5347\u6ee1\u7ea7", //升满级
                "\u79bb\u5f00"};//离开
    }

    /**
     * updateShop case 0 maps shopIndex 0 to the buy list, 1 to the sell list and 2 to leaving;
     * drawShopMenu draws them centred in the sliding box.
     */
    public static final String[] shopLabels = new String[]{
            "\u8d2d\u4e70", //购买
            "\u51fa\u552e", //出售
            "\u79bb\u5f00"};//离开
    // 单价/持有数标签
    public static final String[] priceLabels;

    static {
        // drawSlotGrid draws entry 0 under the grid and writes the selected entry's price right
        // after the width of that label.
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
        // Passed to every description Dialog built here (skills, quests, bag items, shop entries,
        // the upgrade text) and to the about and help text.
        darkRedStyle = new TextStyle(0x4A1C00, 0, (byte) 0);
    }

    public static final TextStyle colorScheme;

    static {//#FFDA8E #3C1500
        // Used by showMessage for the cultivation texts shown on step 1.
        colorScheme = new TextStyle(0xffda8e, 0x3c1500, (byte) 1);
    }
    /**
     * The left arrow reads indices 0 to 4 with tick % 5, and the right arrow reads length - 1 -
     * tick % 5, which runs 5 down to 1. At tick % 5 = 0 the left arrow gets +1 and the right one
     * -1, so the two mirrored arrows shift in opposite directions at the same time.
     */
    public static final byte[] bounceOffsets = new byte[]{1, 1, 1, -1, -1, -1};
    /**
     * Read with tick % 8, so indices 0 to 7 give frames 0,0,0,1,1,1,2,2: a three-frame cursor
     * strip advances one frame every three ticks and then restarts.
     */
    public static final byte[] columnIndexes = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
    /**
     * Read with tick % 15, so the first fifteen entries form the cycle. The offset climbs from 0
     * to 3, each value held for three ticks, comes back to 2 and then restarts at 0.
     */
    public static final byte[] bobOffsets =
            new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1};
    /**
     * Built by reset and initScreen from menuItems; updateSystem reads its selection at step 0 and
     * drawSystemScreen paints it centred.
     */
    Menu systemMenu;
    /**
     * Cursor over the current slot's equipment list. initEquipCursor replaces it when the
     * equipment page enters mode 1 and again after each equip attempt.
     */
    Animator equipCursor;
    /**
     * Index into the slot's equipment list. updateState copies it from equipCursor while mode is
     * 1, and currentInventoryEntry and currentEquipItem read it.
     */
    int equipIndex;
    /**
     * Result of the last equip attempt, read by drawDetailPanel to pick the text of the mode 3
     * message.
     */
    boolean equipSucceeded;
    /** Cursor color palette. */
    public final static int[] cursorColors =
            new int[]{-19454, -19454, -19454, -12792, -12792, -12792, -329711, -329711, -329711,
                    -4589294, -11337959, -11337959, -11337959, -11337959, -11337959};
    /**
     * Static, so loadImages on any instance replaces it and releaseImages sets it to null; tab 3
     * draws it next to the map image.
     */
    public static Animation animation;
    /**
     * Frame of the animation's sequence 0 shown on tab 3. updateState counts it from 0 up to
     * animationFrame and then wraps to 0.
     */
    public int frameIndex;
    /**
     * Frame count of sequence 0, read from the animation in loadImages.
     */
    public int animationFrame;
    /**
     * Cursor over the item grid. updateState and updateItems reset its count from itemLists[0], so
     * it follows the bag size as items are used up.
     */
    Animator gridCursor;
    /**
     * Index of the selected item in itemLists[0], copied from gridCursor; currentItemAt and
     * currentItemAsset read it.
     */
    int counter;
    /**
     * Set by applyItemEffect when the used stack runs out and no cap boost applied; updateItems
     * then clears it and returns to the grid.
     */
    public boolean bannerVisible;
    /**
     * True after applyItemEffect applied a stat-cap boost. It selects the success text on the
     * result box and makes updateItems take one soul.
     */
    public boolean actionDone;
    /**
     * Set by applyItemEffect when a boost needs a soul and none are left; updateItems step 3 then
     * treats the result box as a purchase question.
     */
    public boolean inputBlocked;
    /**
     * Set by applyItemEffect when the stat the item raises is already at its limit; it picks the
     * limit text on the item result box.
     */
    public boolean attributeFull;
    /**
     * Text shown in the item result box. applyItemEffect builds it on a boost, updateItems sets it
     * on some failures, and every close of the box empties it.
     */
    public String message;
    /**
     * Current top-left corner of the sliding pop-up box, moved by updateSlide on each tick of tab
     * 6.
     */
    int panelX, panelY;
    /**
     * Current width and height of the sliding box; drawBorder uses them directly, so the frame
     * grows and shrinks with them.
     */
    int boxWidth, panelHeight;
    /**
     * Target top-left the box grows toward. The option, message and quantity drawers place their
     * text from it, so text sits where the box will end up.
     */
    int innerX, innerY;
    int innerWidth, innerHeight;
    /**
     * Start corner saved by setFrameLayout; a closing slide started by beginTransition shrinks
     * back toward it.
     */
    int anchorX, anchorY;
    /**
     * Pixels moved per tick: 8 for layout 0, and a tenth of the target width for layout 2.
     */
    int slideStep;
    /**
     * True when no slide is running. setFrameLayout and beginTransition clear it and updateSlide
     * sets it when done. The quantity box and the upgrade prompt draw their contents only while it
     * is true.
     */
    boolean active = true;
    /**
     * Direction flag for updateSlide: false grows the box toward the inner rectangle, true shrinks
     * it back toward the anchor.
     */
    boolean fading;
    // 布局模式：0=从中心横向展开，2=从中心小框放大
    int layoutMode;
    /**
     * Screen to resume after tab 6, stored by pushState. drawContent also reads it to pick which
     * page is drawn under the sliding box.
     */
    public int returnTab;
    //游戏本体
    GameCanvas gameMain;
    /**
     * Array copy of GameCanvas.partyMembers taken by reset and initScreen. Index 0 is the hero
     * whose cultivation stage this class reads and raises.
     */
    Player[] heroes;
    /**
     * Equipment whose stats drawItemStats shows and whose bonuses drawUnitStats previews; null
     * shows zeros and the plain current stats.
     */
    EquipKind shownEquip;
    /**
     * Equipment kind of the selected shop entry; selectedEquipKind makes it null when the entry is
     * a bag item or the list is empty.
     */
    EquipKind shopEquip;
    /**
     * When false, updateFrame sends keys to handleMenuInput for tab switching; when true, to the
     * current page's own handler.
     */
    public boolean focused;//聚焦到子项
    /**
     * Set when the menu should close: leaving the shop, finishing cultivation or backing out of
     * the tab strip. reset, initScreen and open clear it.
     */
    public boolean closing;//系统菜单处于关闭
    /**
     * Values 0 to 5 are the tabbed pages, 6 the pop-up transition, 7 the shop and 8 cultivation.
     */
    public int currentTab;
    /**
     * System page step: 0 menu, 1 save slots, 2 load slots, 3 volume, 4 about, 5 help, 6 return
     * prompt.
     */
    public int systemStep;
    /**
     * Equipment page step: 0 choose hero and slot, 1 choose item, 2 equip or cancel box, 3 result
     * box.
     */
    public int mode;
    /**
     * Skill page step: 0 choose hero, 1 choose skill, 2 action box, 3 upgrade prompt, 4 upgrade
     * result, 5 choose target, 6 failure message.
     */
    public int mode2;
    /**
     * Cursor over entries, rebuilt by addMatchingEntries and addAllEntries when they find at least
     * one entry.
     */
    Animator shopCursor;
    /**
     * Id given to open. The buy choice lists every equipment kind and prop whose wearers or
     * targets contain it.
     */
    public int itemType;
    /**
     * Set by open. When true the shop starts on the buy list, and backing out of that list closes
     * the shop.
     */
    public boolean buyListOnly;
    /**
     * Selected row of the buy, sell and leave box.
     */
    private int shopIndex;
    /**
     * Selected index in entries, copied from shopCursor; selectedEntry pulls it back inside the
     * list when the list shrinks.
     */
    private int listIndex;
    /**
     * Quantity being bought or sold: 1 to 99 when buying, 0 to the owned count when selling.
     */
    private int amountTemp;
    /**
     * Total price of the quantity, recomputed every tick by updateState while damageMode is 3 or
     * 4.
     */
    private int confirmCount;
    /**
     * Outcome of the last purchase, read by the damageMode 5 message.
     */
    private boolean buyResult;
    /**
     * Outcome of the last sale, read by the damageMode 6 message.
     */
    private boolean sellResult;
    /**
     * Shop list holding CardEntry and ItemSlot objects side by side; every accessor tests the type
     * with instanceof before casting.
     */
    private Vector entries = new Vector<>();
    /**
     * Shop step: 0 menu, 1 buy list, 2 sell list, 3 buy quantity, 4 sell quantity, 5 buy result, 6
     * sell result, 7 money shortfall prompt.
     */
    public int damageMode;
    /**
     * Description of the selected shop entry, rebuilt by setDetailLabel.
     */
    Dialog detailLabel;
    /**
     * reset and initScreen place mapX and mapY 8 px past entry 0, offset by the centring margin.
     */
    int[][] slotPositions = {{80, 45}, {56, 71}, {104, 71}, {40, 97}, {72, 97}, {104, 97}, {136, 85}, {40, 123},
            {72, 123}, {104, 123}, {136, 111}, {56, 149}, {104, 149}, {136, 137}, {80, 175}, {128, 166}, {163, 61},
            {189, 61}, {163, 93}, {189, 93}, {163, 125}, {189, 125}, {163, 157}, {189, 157}};
    int[] indexMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    /**
     * Advanced on each tick of tab 0 while focused, and cleared when the equipment page loses
     * focus.
     */
    Dialog popupAnimation;
    public int mapX;
    public int mapY;
    //完成度
    public int finished;
    /**
     * Stages the first hero has not reached, built by buildSkillMenu; null when none remain.
     */
    private Menu stageMenu;
    /**
     * Three texts for the rank labels: current stage name, next stage name and the next stage's
     * price, filled by refreshDetailLines.
     */
    private String[] detailLines = new String[3];
    /**
     * Text of the skill failure message in mode2 6, set by updateUseSkill or applySkillHeal.
     */
    private String detailTitle;
    /**
     * Body text on cultivation step 1, rebuilt by showMessage.
     */
    Dialog messageDialog;
    /**
     * Item page step: 0 grid, 1 use or back box, 2 choose target hero, 3 result message.
     */
    public int dialogStep;
    /**
     * Description of the selected bag item, rebuilt by setItemLabel.
     */
    Dialog itemLabel;
    /**
     * List of the secondary hero's skills, rebuilt by buildItemMenu.
     */
    private Menu skillMenu;
    Dialog skillLabel;
    /**
     * Description of the skill an upgrade would give, set by setUpgradeLabel and drawn inside the
     * upgrade prompt by paintMoneyView.
     */
    Dialog buttonAnimation;
    /**
     * Quest list built from GameCanvas.activeQuests by buildQuestMenu.
     */
    private Menu questMenu;
    /**
     * Selected quest; selectedQuest reads the active quest at this index.
     */
    public int questIndex;
    Dialog questLabel;
    private Image skillIconImage;
    /**
     * Index of the selected skill in the secondary hero's skillList; secondarySkill reads it.
     */
    public int listOffset;
    /**
     * Outcome of the last skill upgrade, picking the text in mode2 4.
     */
    boolean confirmed;
    /**
     * Selected row of the skill action box.
     */
    public int actionIndex;
    /**
     * Selected row of the equipment option box.
     */
    public int selectedIndex;
    /**
     * Selected row of the item use or back box.
     */
    public int listCount;
    /**
     * Hero shown on the equipment page.
     */
    public int activeHeroIdx;
    /**
     * Hero whose skills the skill page lists.
     */
    public int secondaryHeroIdx;
    /**
     * Hero picked as the target of a kind 3 skill.
     */
    public int skillTargetIdx;
    /**
     * Hero who receives a used item; applyItemEffect reads it.
     */
    public int itemTargetIdx;
    /**
     * Frame of sequence 2 of the active hero's sprite on the equipment page.
     */
    public int heroFrame;
    /**
     * Frame count of that sequence, set by resetHeroAnimation.
     */
    public int heroFrameLimit;
    /**
     * The constructor sets canvas and clip to the same size, so every (canvas - clip) >> 1 margin
     * in this class is 0.
     */
    public int canvasWidth;
    public int canvasHeight;
    public int clipWidth;
    public int clipHeight;
    /**
     * Images from here down are filled by loadImages, some also by open, and set to null by
     * releaseImages. A draw method that runs after releaseImages and before the next load would
     * dereference null.
     */
    private Image headerImage;
    private Image frameImage;
    private Image tabImage;
    private Image activeTabImage;
    private Image tabIconImage;
    private Image cornerImage;
    private Image barImage2;
    private Image barImage3;
    private Image barImage4;
    /**
     * Digit strip for raised preview values. It is drawn with digitFont's glyph width, so it needs
     * the same glyph size; decreaseFont works the same way for lowered values.
     */
    private Image increaseFont;
    private Image sideArrowImage;
    private Image increaseArrow;
    private Image decreaseArrow;
    private Image decreaseFont;
    /**
     * A strip of ten digit glyphs; every digit width in this class is its width divided by 10.
     */
    private Image digitFont;
    private Image slashImage;
    private Image barHorizontal;
    private Image barHorizontalGreen;
    private Image barHorizontalRed;
    private Image scrollImage;
    private Image mapImage;
    private Image slotImage;
    private Image slotCursorImage;
    private Image categoryImage;
    private Image arrowImage3;
    private Image barBackground;
    private Image equipIconImage;
    private Image statIconSheet;
    private Image downArrowImage;
    private Image iconSheetImage;
    private Image[] headImages;
    private Image lightImage;
    private Image glowImage;
    private Image[] arrowImages;
    private Image circleBar;
    private Image arrowImage;
    private Image arrowDownImage;
    private Image goldIcon;
    private Image confirmImage;
    private Image backImage;
    private Image footIconImage;

    /**
     * Header height set by drawPanelFrame. Every content position below the header adds it, so
     * drawPanelFrame must run before those draws each frame.
     */
    int offsetY;


    /**
     * Only sets sizes and the GameCanvas link, and GameCanvas.instance must already exist. reset,
     * initScreen or open must run before updateState, updateFrame or render, since those read
     * heroes, images and cursors.
     */
    public SceneManager() {
        closing = false;
        gameMain = GameCanvas.instance;
        canvasWidth = 240;
        clipWidth = 240;
        canvasHeight = 320;
        clipHeight = 320;
    }

    /**
     * Advances the per-tick state of the current page without reading keys; updateFrame does the
     * input side. Each case ticks only its own page's menus, cursors and dialogs, so the other
     * pages stay frozen.
     */
    public void updateState() {
        switch (currentTab) {
            case 0:
                // heroFrame runs from 0 to heroFrameLimit inclusive and then wraps, a cycle of
                // heroFrameLimit + 1 ticks.
                if (heroFrame < heroFrameLimit) {
                    ++heroFrame;
                } else {
                    heroFrame = 0;
                }
                // Preview and cursor animation run only while the page has focus.
                if (focused) {
                    if (mode == 0) {
                        // In mode 0 the preview is the item already worn in the selected slot.
                        shownEquip = equippedItem();
                        equipCursor.update();
                    } else if (mode == 1) {
                        // The animator is advanced before its frame is read, so equipIndex reflects
                        // this tick.
                        equipCursor.update();
                        equipIndex = equipCursor.selectedIndex();
                        // In mode 1 the preview follows the cursor; currentEquipItem returns null
                        // for an empty list, which shows zeros.
                        shownEquip = currentEquipItem();
                    }
                    if (popupAnimation != null) {
                        popupAnimation.update();
                    }
                }
                break;
            case 1:
                // mode2 0 rebuilds the skill list each tick, so it follows the hero chosen with
                // left and right, and clears the description while no skill is chosen.
                if (mode2 == 0) {
                    buildItemMenu(secondaryHero().skillList);
                    skillLabel = null;
                } else if (mode2 == 1) {
                    if (skillMenu != null) {
                        // mode2 1 mirrors the menu selection into listOffset before the menu ticks
                        // below.
                        listOffset = skillMenu.selectedIndex();
                    }
                }
                if (skillMenu != null) {
                    skillMenu.tick();
                }
                if (skillLabel != null) {
                    skillLabel.update();
                }
                if (buttonAnimation != null) {
                    buttonAnimation.update();
                }
                break;
            case 2:
                if (dialogStep == 0) {
                    // The grid count is reset from the bag after the update, so a stack used up
                    // shrinks the grid before counter is read.
                    gridCursor.update();
                    gridCursor.setCount(GameCanvas.inventory.itemLists[0].size());
                    counter = gridCursor.selectedIndex();
                }
                if (itemLabel != null) {
                    itemLabel.update();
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
                if (questMenu != null) {
                    questMenu.tick();
                    questIndex = questMenu.selectedIndex();
                }
                if (questLabel != null) {
                    questLabel.update();
                }
                break;
            case 5:
                // The about and help text lives in GameCanvas.instance.infoDialog and is advanced
                // here.
                if (GameCanvas.instance.infoDialog != null) {
                    GameCanvas.instance.infoDialog.update();
                }
                break;
            case 6:
                if (!active) {
                    updateSlide();
                    break;
                }
                // Once the slide is done, the tab switches to the one stored in returnTab.
                currentTab = returnTab;
                break;
            case 7:
                // Buying totals unit price times quantity, so 50 each for 3 gives 150.
                if (damageMode == 3) {
                    confirmCount = selectedCount() * amountTemp;
                } else if (damageMode == 4) {
                    // Selling pays a tenth with integer division: 50 each for 3 gives 15, and 5
                    // each for 1 gives 0, which sellSelected refuses.
                    confirmCount = selectedCount() * amountTemp / 10;
                }
                if (shopCursor != null) {
                    shopCursor.update();
                }
                if (detailLabel != null) {
                    detailLabel.update();
                }
                break;
            case 8:
                // The rank texts are refreshed every tick, so a stage taken on this page shows at
                // once.
                refreshDetailLines();
                if (stageMenu != null) {
                    stageMenu.tick();
                }
                if (messageDialog != null) {
                    messageDialog.update();
                }
                break;

        }
    }

    /**
     * Fills detailLines from the first hero's stage. The hard-coded 9 means stages must hold at
     * least ten entries for these reads to stay inside the array.
     */
    private void refreshDetailLines() {
        // A stage of -1 means no stage yet: the current line reads 无 (none) and the next
        // skill is entry 0.
        if (heroes[0].stage == -1) {
            detailLines[0] = "\u65e0";// 无
            detailLines[1] = heroes[0].stages[heroes[0].stage + 1].name;
            detailLines[2] = new StringBuffer().append("").append(
                    heroes[0].stages[heroes[0].stage + 1].price)
                    .toString();
        } else if (heroes[0].stage < 9) {
            // Stages 0 to 8 show the current name, the next name and the next stage's price as
            // text.
            detailLines[0] = heroes[0].stages[heroes[0].stage].name;
            detailLines[1] = heroes[0].stages[heroes[0].stage + 1].name;
            detailLines[2] = new StringBuffer().append("").append(
                    heroes[0].stages[heroes[0].stage + 1].price)
                    .toString();
        } else {
            // From stage 9 on, the current line shows entry 9, the next line shows 无 and the price
            // is blank.
            detailLines[0] = heroes[0].stages[9].name;
            detailLines[1] = "\u65e0";// 无
            detailLines[2] = "";
        }
    }

    /**
     * Called from tab 6 while active is false. Each tick moves the panel by slideStep toward the inner
     * rectangle when opening, or back toward the anchor when fading.
     */
    private void updateSlide() {
        switch (this.layoutMode) {
            case 0:
                // Layout 0 starts with panelX already at innerX, so opening grows only the height.
                // With height 64 and step 8 the top moves up four times to innerY, growing 16 px
                // each time, and the fifth tick sets active.
                if (!fading) {
                    if (panelX > innerX) {
                        panelX -= slideStep;
                        // Growing the width by twice the step while moving the left edge by one
                        // step keeps the box centred: with slideStep 4, a box at x 100 and width 40
                        // becomes x 96 and width 48, still centred on 120.
                        boxWidth += 2 * slideStep;
                    }
                    if (panelY > innerY) {
                        panelY -= slideStep;
                        panelHeight += 2 * slideStep;
                    } else {
                        active = true;
                    }
                } else if (panelY < anchorY - slideStep) {
                    // Closing stops once the top is within one step of the anchor. A 64 px box at
                    // innerY shrinks to 48, 32 and 16 over three ticks, and the next tick sets
                    // active and clears fading.
                    panelY += slideStep;
                    panelHeight -= 2 * slideStep;
                } else {
                    active = true;
                    fading = false;
                }
                break;
            case 2:
                // Layout 2 grows the height by one step and the width by two per tick, snapping
                // each axis to its target once reached; active waits for the width. For a 240-wide
                // target around x 120 the step is 24: panelX goes from 115 to 91, 67, 43, 19 and
                // -5, and the next tick snaps it to 0 and the width to 240.
                if (!fading) {
                    if (panelY > innerY) {
                        panelY -= slideStep;
                        panelHeight += slideStep;
                    } else {
                        panelY = innerY;
                        panelHeight = innerHeight;
                    }
                    if (panelX > innerX) {
                        panelX -= slideStep;
                        boxWidth += 2 * slideStep;
                    } else {
                        panelX = innerX;
                        boxWidth = innerWidth;
                        active = true;
                    }
                } else {
                    // Closing moves each axis back toward the anchor until within one step; only
                    // the width test ends the slide.
                    if (panelY < anchorY - slideStep) {
                        panelY += slideStep;
                        panelHeight -= slideStep;
                    }
                    if (panelX < anchorX - slideStep) {
                        panelX += slideStep;
                        boxWidth -= 2 * slideStep;
                    } else {
                        active = true;
                        fading = false;
                    }
                }
                break;
        }
    }

    /**
     * Reads keys once per frame: without focus the tab strip handles them, with focus the page's
     * own handler does. Tabs 3 and 6 have no focused handler, so keys do nothing there while
     * focused.
     */
    public void updateFrame() {
        if (!this.focused) {
            handleMenuInput();
        } else {
            switch (currentTab) {
                case 1:
                    updateUseSkill();
                    break;
                case 2:
                    updateItems();
                    break;
                case 4:
                    if (this.questMenu != null) {
                        questMenu.update();
                        questIndex = questMenu.selectedIndex();
                        this.setQuestLabel(this.selectedQuest());
                    }
                    // Key 10 leaves the quest list, resetting the selection and hiding the
                    // description.
                    if (Draw.keyPressed(10, true)) {
                        this.questIndex = 0;
                        this.questLabel = null;
                        focused = false;
                    }
                    break;
                case 5:
                    updateSystem();
                    break;
                case 7:
                    updateShop();
                    break;
                case 8:
                    updateCultivation();
                    break;
                case 0:
                    updateEquipment();
                    break;
            }
        }
        // Runs after every branch, so whichever handler ran has seen this frame's keys before they
        // are reset.
        Draw.resetKeys();
    }

    /**
     * Left and right step through tabs 0 to 5 with wrap-around. Fire or key 9 gives the current
     * page focus and prepares it, and key 10 releases the images and asks to close.
     */
    public void handleMenuInput() {
        if (GameCanvas.isLeftHeld()) {
            currentTab = wrapIndex(currentTab, 5, -1);
        } else if (GameCanvas.isRightHeld()) {
            currentTab = wrapIndex(currentTab, 5, 1);
        } else if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
            focused = true;
            switch (currentTab) {
                case 0:
                    // The equipment page starts at slot choice.
                    mode = 0;
                    break;
                case 1:
                    // The skill page starts on the first hero; mode2 keeps its previous value.
                    secondaryHeroIdx = 0;
                    break;
                case 2:
                    // Builds the description of the item under the grid cursor, or none on an
                    // empty bag.
                    setItemLabel(currentItemAt());
                    break;
                case 3:
                    // While GameCanvas.instance.dirty is set, entering is refused with a prompt
                    // and focus is dropped again.
                    if (GameCanvas.instance.dirty) {
                        focused = false;
                        GameCanvas.instance.showDialog("请按照提示操作！", (byte) 0,
                                (byte) 0, false);
                        break;
                    }
                    if (GameCanvas.realmOpen) {
                        if (!GameCanvas.instance.inScriptScene) {
                            try {
                                // The script variable fly picks the flying state before the scene
                                // is entered. If reading it throws, the trace is printed and the
                                // scene is still entered.
                                if (ScriptRunner.getInt("fly") == 0) {
                                    GameCanvas.instance.setFlying(false);
                                } else {
                                    GameCanvas.instance.setFlying(true);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            GameCanvas.instance.enterScriptScene("142");
                            break;
                        }
                        // With inScriptScene set the player is already in the realm, so focus is
                        // dropped and a notice is shown.
                        focused = false;
                        GameCanvas.instance.showDialog("您已经在混沌秘境",
                                (byte) 0, (byte) 0, false);
                        break;
                    }
                    // Without realmOpen, focus is dropped and a notice is shown.
                    focused = false;
                    GameCanvas.instance.showDialog("剧情未开启", (byte) 0,
                            (byte) 0, false);
                    break;
                case 4:
                    setQuestLabel(selectedQuest());
                    break;
            }
        } else if (Draw.keyPressed(10, true)) {
            // Key 10 on the tab strip drops the images before closing, so the menu must be set up
            // again before it draws.
            this.releaseImages();
            closing = true;
        }
    }

    /**
     * Equipment page: mode 0 picks hero and slot, mode 1 picks an item from that slot's list, mode
     * 2 is the equip or cancel box, and mode 3 shows the result.
     */
    private void updateEquipment() {
        switch (mode) {
            case 0:
                if (Draw.keyPressed(10, true)) {
                    shownEquip = null;
                    popupAnimation = null;
                    focused = false;
                } else {
                    if (GameCanvas.isLeftHeld()) {
                        // With one hero the max is 0, so left and right stay on hero 0.
                        // resetHeroAnimation restarts the sprite with the new hero's frame count.
                        activeHeroIdx = wrapIndex(activeHeroIdx, heroes.length - 1,
                                -1);
                        resetHeroAnimation();
                    } else if (GameCanvas.isRightHeld()) {
                        activeHeroIdx = wrapIndex(activeHeroIdx, heroes.length - 1, 1);
                        resetHeroAnimation();
                    } else if (GameCanvas.isUpHeld()) {
                        // Slots wrap between 0 and 4 to match the five slots drawn and
                        // equipCategories.
                        heroes[activeHeroIdx].slotIndex = wrapIndex(
                                heroes[activeHeroIdx].slotIndex, 4, -1);
                    } else if (GameCanvas.isDownHeld()) {
                        heroes[activeHeroIdx].slotIndex = wrapIndex(
                                heroes[activeHeroIdx].slotIndex, 4, 1);
                    }
                    if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                        // The cursor is rebuilt for the chosen slot's list before mode 1 reads it.
                        initEquipCursor();
                        mode = 1;
                    }
                }
                break;
            case 1:
                Player hero = activeHero();
                Vector availableItems = GameCanvas.inventory.listFor(hero
                        .slotKeys[hero.slotIndex]);
                // Key 10 returns to slot choice with the cursor back on the first item.
                if (Draw.keyPressed(10, true)) {
                    equipIndex = 0;
                    equipCursor.cursorIndex = 0;
                    mode = 0;
                } else {
                    // An empty list ignores everything but key 10, so the option box cannot open
                    // on nothing.
                    if (availableItems.isEmpty()) {
                        return;
                    }
                    equipCursor.handleInput();
                    if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                        // Opens a 60 x 64 box centred on the clip area. setFrameLayout switches to
                        // tab 6 until the slide finishes, and then this page resumes in mode 2.
                        setFrameLayout(clipWidth >> 1, clipHeight >> 1,
                                clipWidth / 4, clipHeight / 5, 0);
                        mode = 2;
                    }
                }
                break;
            case 2:
                hero = activeHero();
                // Read on every tick of mode 2, so the list must still hold an entry at
                // equipIndex.
                CardEntry selectedEntry = currentInventoryEntry();
                if (GameCanvas.isUpHeld()) {
                    selectedIndex = wrapIndex(selectedIndex, equipActions.length - 1,
                            -1);
                } else if (GameCanvas.isDownHeld()) {
                    selectedIndex = wrapIndex(selectedIndex, equipActions.length - 1,
                            1);
                } else if (GameCanvas.isFireHeld()
                        || Draw.keyPressed(9, true)) {
                    switch (selectedIndex) {
                        case 0:
                            // The item is assigned only when its required level is within the hero's level;
                            // equipSucceeded records the outcome for the result box shown in mode 3.
                            if (selectedEntry.kind.level <= hero.level) {
                                equipSucceeded = true;
                                hero.assignItem(hero.slotIndex,
                                        selectedEntry.kind);
                            } else {
                                equipSucceeded = false;
                            }
                            // The result box is full width and one text line plus 8 px high,
                            // opened with layout 2.
                            setFrameLayout(clipWidth >> 1, clipHeight >> 1, clipWidth,
                                    Draw.font.lineHeight() + 8, 2);
                            // The cursor is rebuilt from the slot list as it stands after the
                            // attempt.
                            initEquipCursor();
                            mode = 3;
                            break;
                        case 1:
                            // Cancel plays the closing slide and returns to the item grid.
                            beginTransition();
                            selectedIndex = 0;
                            mode = 1;
                            break;
                    }
                } else if (Draw.keyPressed(10, true)) {
                    beginTransition();
                    selectedIndex = 0;
                    mode = 1;
                }
                break;
            case 3:
                // Fire or key 10 dismisses the result with the closing slide.
                if (GameCanvas.isFireHeld() || Draw.keyPressed(10, true)) {
                    beginTransition();
                    selectedIndex = 0;
                    mode = 1;
                }
                break;
        }

    }

    /**
     * Skill screen: pick a hero, pick one of his skills, then upgrade it
     * or use it on a party member.
     */
    private void updateUseSkill() {
    Player hero;
    GameObject skill;
    switch (this.mode2) {
            case 0: {
                // mode2 0: left and right pick the hero, fire or key 9 opens his skill list, and
                // key 10 leaves the page.
                if (GameCanvas.isLeftHeld()) {
                    this.secondaryHeroIdx = this.wrapIndex(this.secondaryHeroIdx, this.heroes.length - 1, -1);
                    break;
                }
                if (GameCanvas.isRightHeld()) {
                    this.secondaryHeroIdx = this.wrapIndex(this.secondaryHeroIdx, this.heroes.length - 1, 1);
                    break;
                }
                if (!GameCanvas.isFireHeld() && !Draw.keyPressed(9, true)) {
                    if (!Draw.keyPressed(10, true)) break;
                    this.secondaryHeroIdx = 0;
                    this.focused = false;
                    break;
                }
                // listOffset is reset first so secondarySkill reads the first skill; a hero with
                // no skills gets a dialog and stays in mode2 0.
                this.listOffset = 0;
                if (this.secondarySkill() != null) {
                    this.setSkillLabel(this.secondarySkill());
                    this.mode2 = 1;
                    break;
                }
                GameCanvas.instance.showDialog("\u65e0\u53ef\u4f7f\u7528\u6280\u80fd", (byte)0, (byte)0, false);
                break;
            }
            case 1: {
                // The back press does not end the frame: the menu update and fire test below still
                // run, and updateState clears the label on its next tick since mode2 is now 0.
                if (Draw.keyPressed(10, true)) {
                    this.listOffset = 0;
                    this.skillLabel = null;
                    this.mode2 = 0;
                }
                if (this.skillMenu != null) {
                    this.skillMenu.update();
                    this.listOffset = this.skillMenu.selectedIndex();
                    this.setSkillLabel(this.secondarySkill());
                    if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                        skill = this.secondarySkill();
                        // Together these refuse a skill with hitRate 0 or less unless its kind is
                        // at least 3 and it carries an hp or mp value; anything else opens the
                        // action box.
                        if (this.secondarySkill().hitRate <= 0 && skill.type < 3) {
                            GameCanvas.instance.showDialog("\u65e0\u6cd5\u4f7f\u7528", (byte)0, (byte)0, false);
                            break;
                        }
                        if (this.secondarySkill().hitRate <= 0 && skill.maxHp == 0 && skill.maxMp == 0) {
                            GameCanvas.instance.showDialog("\u65e0\u6cd5\u4f7f\u7528", (byte)0, (byte)0, false);
                            break;
                        }
                        // The action box is 80 x 40, centred, with the first row selected.
                        this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 80, 40, 0);
                        this.actionIndex = 0;
                        this.mode2 = 2;
                        break;
                    }
                    break;
                }
                // Without a skill menu there is nothing to select, so the frame ends here.
                return;
            }
            case 2: {
                GameObject targetSkill;
                skill = this.secondarySkill();
                // Kind 3 and up: direct skills offer upgrade and use, the others offer upgrade
                // alone.
                if (skill.type >= 3) {
                    if (this.isDirectSkill(skill)) {
                        if (GameCanvas.isUpHeld()) {
                            this.actionIndex = this.wrapIndex(this.actionIndex, actionNames.length - 1, -1);
                        } else if (GameCanvas.isDownHeld()) {
                            this.actionIndex = this.wrapIndex(this.actionIndex, actionNames.length - 1, 1);
                        } else if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                            // A direct skill with hitRate 0 or less is drawn with the use entry
                            // alone, so fire always takes the use branch for it.
                            if (this.secondarySkill().hitRate <= 0) {
                                this.actionIndex = 1;
                            }
                            switch (this.actionIndex) {
                                // Upgrade opens a full-width box 106 px high describing the next
                                // skill.
                                case 0: {
                                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, 106, 2);
                                    targetSkill = this.nextSkill(skill);
                                    this.setUpgradeLabel(targetSkill);
                                    this.mode2 = 3;
                                    break;
                                }
                                case 1: {
                                    // The use action moves on to hero selection when either
                                    // effect is nonzero.
                                    if (skill.maxHp != 0 || skill.maxMp != 0) {
                                        this.mode2 = 5;
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        if (GameCanvas.isUpHeld()) {
                            this.actionIndex = this.wrapIndex(this.actionIndex, useOnly.length - 1, -1);
                        } else if (GameCanvas.isDownHeld()) {
                            this.actionIndex = this.wrapIndex(this.actionIndex, useOnly.length - 1, 1);
                        } else {
                            // With no up or down this frame, actionIndex resets to 0, so fire here
                            // always upgrades.
                            this.actionIndex = 0;
                        }
                        if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                            switch (this.actionIndex) {
                                case 0: {
                                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, 106, 2);
                                    targetSkill = this.nextSkill(skill);
                                    this.setUpgradeLabel(targetSkill);
                                    this.mode2 = 3;
                                    break;
                                }
                            }
                        }
                    }
                } else if (skill.hitRate > 0) {
                    // Kinds below 3 reach this box only with hitRate above 0 and offer upgrade
                    // alone.
                    if (GameCanvas.isUpHeld()) {
                        this.actionIndex = this.wrapIndex(this.actionIndex, upgradeLabels.length - 1, -1);
                    } else if (GameCanvas.isDownHeld()) {
                        this.actionIndex = this.wrapIndex(this.actionIndex, upgradeLabels.length - 1, 1);
                    } else if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                        switch (this.actionIndex) {
                            case 0: {
                                this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, 106, 2);
                                targetSkill = this.nextSkill(skill);
                                this.setUpgradeLabel(targetSkill);
                                this.mode2 = 3;
                            }
                        }
                    }
                }
                // Key 10 closes the box with the closing slide and returns to the skill list.
                if (Draw.keyPressed(10, true)) {
                    this.beginTransition();
                    this.actionIndex = 0;
                    this.mode2 = 1;
                }
                break;
            }
            case 3: {
                skill = this.secondarySkill();
                hero = this.secondaryHero();
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    // Upgrading needs money of at least skill.money. The next skill replaces this
                    // one at the same list index and the price is taken, so 500 with a 300 price
                    // leaves 200.
                    if (GameCanvas.inventory.money >= skill.money) {
                        int skillIdx = hero.findSkill(skill);
                        hero.removeSkill(skill);
                        hero.insertSkill(this.nextSkill(skill), skillIdx);
                        GameCanvas.inventory.money -= skill.money;
                        this.confirmed = true;
                    } else {
                        this.confirmed = false;
                    }
                    // The result box then slides open at one text line plus 8 px high.
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                    this.mode2 = 4;
                    break;
                }
                // Key 10 backs out of the prompt with no slide and no charge.
                if (Draw.keyPressed(10, true)) {
                    this.confirmed = false;
                    this.buttonAnimation = null;
                    this.actionIndex = 0;
                    this.mode2 = 1;
                }
                break;
            }
            case 4: {
                // On success any confirm or back key returns to the list, rebuilt because the
                // skill was replaced, with the first skill selected.
                if (this.confirmed) {
                    if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true) || Draw.keyPressed(10, true)) {
                        this.confirmed = false;
                        this.buttonAnimation = null;
                        this.actionIndex = 0;
                        this.buildItemMenu(this.secondaryHero().skillList);
                        this.listOffset = 0;
                        this.setSkillLabel(this.secondarySkill());
                        this.mode2 = 1;
                    }
                    break;
                }
                // On failure, fire or key 9 also calls GameCanvas.instance.setProduct((byte) 1)
                // before returning to the list; key 10 returns without it.
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    this.confirmed = false;
                    this.buttonAnimation = null;
                    this.actionIndex = 0;
                    this.buildItemMenu(this.secondaryHero().skillList);
                    this.listOffset = 0;
                    this.setSkillLabel(this.secondarySkill());
                    this.mode2 = 1;
                    GameCanvas.instance.setProduct((byte)1);
                    break;
                }
                if (Draw.keyPressed(10, true)) {
                    this.confirmed = false;
                    this.buttonAnimation = null;
                    this.actionIndex = 0;
                    this.buildItemMenu(this.secondaryHero().skillList);
                    this.listOffset = 0;
                    this.setSkillLabel(this.secondarySkill());
                    this.mode2 = 1;
                }
                break;
            }
            case 5: {
                // mode2 5: left and right pick the target hero.
                if (GameCanvas.isLeftHeld()) {
                    this.skillTargetIdx = this.wrapIndex(this.skillTargetIdx, this.heroes.length - 1, -1);
                    break;
                }
                if (GameCanvas.isRightHeld()) {
                    this.skillTargetIdx = this.wrapIndex(this.skillTargetIdx, this.heroes.length - 1, 1);
                    break;
                }
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    skill = this.secondarySkill();
                    // Casting needs mp strictly above the skill's experience value, which is what
                    // it costs, so 20 mp against a cost of 20 is refused. On success the cost is
                    // taken and mode2 stays 5 for another cast.
                    if (this.secondaryHero().mp > skill.experience) {
                        if (this.applySkillHeal(skill)) {
                            this.secondaryHero().mp -= skill.experience;
                        } else {
                            // A failed heal shows the detailTitle that applySkillHeal set.
                            this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                            this.mode2 = 6;
                        }
                    } else {
                        this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                        this.detailTitle = "\u771f\u6c14\u4e0d\u8db3";
                        this.mode2 = 6;
                    }
                    break;
                }
                // Key 10 returns to the skill list with the target reset.
                if (Draw.keyPressed(10, true)) {
                    this.skillTargetIdx = 0;
                    this.mode2 = 1;
                }
                break;
            }
            case 6: {
                // Any confirm or back key dismisses the message.
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true) || Draw.keyPressed(10, true)) {
                    this.mode2 = 1;
                }
                break;
            }
        }
    }

    /**
     * Item screen: pick an item from the bag, choose use or back, then
     * pick the hero to use it on and show the result.
     */
    private void updateItems() {
    switch (this.dialogStep) {
            // Step 0: key 10 drops focus, but on a non-empty bag the grid still moves and fire can
            // still open the box this frame.
            case 0: {
                if (Draw.keyPressed(10, true)) {
                    this.focused = false;
                }
                // With an empty bag nothing past the back key runs.
                if (this.currentList().isEmpty()) break;
                this.gridCursor.update();
                this.counter = this.gridCursor.selectedIndex();
                this.setItemLabel(this.currentItemAt());
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    // The use or back box is 80 x 40, centred.
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 80, 40, 0);
                    this.dialogStep = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas.isUpHeld()) {
                    this.listCount = this.wrapIndex(this.listCount, useBackLabels.length - 1, -1);
                    break;
                }
                if (GameCanvas.isDownHeld()) {
                    this.listCount = this.wrapIndex(this.listCount, useBackLabels.length - 1, 1);
                    break;
                }
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    switch (this.listCount) {
                        case 0: {
                            Prop item = this.currentItemAsset();
                            // Props that hasEffect accepts go to target choice; the others jump
                            // straight to the result box with its failure text.
                            if (this.hasEffect(item)) {
                                this.dialogStep = 2;
                                break;
                            }
                            this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                            this.dialogStep = 3;
                            break;
                        }
                        case 1: {
                            this.listCount = 0;
                            this.dialogStep = 0;
                            break;
                        }
                    }
                    break;
                }
                if (Draw.keyPressed(10, true)) {
                    this.listCount = 0;
                    this.dialogStep = 0;
                }
                break;
            }
            case 2: {
                // Step 2: left and right pick the hero who gets the item.
                if (GameCanvas.isLeftHeld()) {
                    this.itemTargetIdx = this.wrapIndex(this.itemTargetIdx, this.heroes.length - 1, -1);
                    break;
                }
                if (GameCanvas.isRightHeld()) {
                    this.itemTargetIdx = this.wrapIndex(this.itemTargetIdx, this.heroes.length - 1, 1);
                    break;
                }
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    // After a successful use, a spent stack with no boost returns to the grid; a
                    // boost takes one soul and shows the boost text plus a second dialog;
                    // otherwise the step stays 2 so the item can be used again. The grid is then
                    // resized to the bag.
                    if (this.applyItemEffect(this.currentItemAt())) {
                        if (this.bannerVisible) {
                            this.bannerVisible = false;
                            this.dialogStep = 0;
                        } else if (this.actionDone) {
                            --GameCanvas.inventory.souls;
                            GameCanvas.instance.showDialog(this.message, (byte)0, (byte)0, false);
                            GameCanvas.instance.showDialog("\u6444\u9b42-1", (byte)0, (byte)0, false);
                            this.actionDone = false;
                            this.dialogStep = 0;
                        }
                        this.gridCursor.setCount(GameCanvas.inventory.itemLists[0].size());
                        this.counter = this.gridCursor.selectedIndex();
                        this.setItemLabel(this.currentItemAt());
                        break;
                    }
                    // On failure the message comes from whichever flag applyItemEffect set; other
                    // failures keep the previous message.
                    if (this.attributeFull) {
                        this.message = "\u5c5e\u6027\u5df2\u6ee1\uff0c\u65e0\u6cd5\u4f7f\u7528!";
                    } else if (this.inputBlocked) {
                        this.message = GameCanvas.hasSpecialAttack ? "\u6444\u9b42\u4e0d\u8db3!\u662f\u5426\u8d2d\u4e70" : "\u6444\u9b42\u4e0d\u8db3!";
                    }
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                    this.dialogStep = 3;
                    break;
                }
                // Key 10 goes back to the grid without using anything.
                if (Draw.keyPressed(10, true)) {
                    this.listCount = 0;
                    this.dialogStep = 0;
                }
                break;
            }
            case 3: {
                // Step 3 with inputBlocked: fire or key 9 clears the box and, when
                // hasSpecialAttack is set, calls setProduct((byte) 5); key 10 clears it without
                // that call.
                if (this.inputBlocked) {
                    if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true) || Draw.keyPressed(9, true)) {
                        this.inputBlocked = false;
                        this.listCount = 0;
                        this.message = "";
                        this.actionDone = false;
                        this.gridCursor.setCount(GameCanvas.inventory.itemLists[0].size());
                        this.counter = this.gridCursor.selectedIndex();
                        this.setItemLabel(this.currentItemAt());
                        if (GameCanvas.hasSpecialAttack) {
                            GameCanvas.instance.setProduct((byte)5);
                        }
                        this.dialogStep = 0;
                        break;
                    }
                    if (Draw.keyPressed(10, true)) {
                        this.inputBlocked = false;
                        this.listCount = 0;
                        this.message = "";
                        this.actionDone = false;
                        this.gridCursor.setCount(GameCanvas.inventory.itemLists[0].size());
                        this.counter = this.gridCursor.selectedIndex();
                        this.setItemLabel(this.currentItemAt());
                        this.dialogStep = 0;
                    }
                    break;
                }
                // Other result boxes close on fire, key 9 or key 10, with the flags cleared and
                // the grid refreshed.
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true) || Draw.keyPressed(9, true) || Draw.keyPressed(10, true)) {
                    this.inputBlocked = false;
                    this.listCount = 0;
                    this.message = "";
                    this.actionDone = false;
                    this.gridCursor.setCount(GameCanvas.inventory.itemLists[0].size());
                    this.counter = this.gridCursor.selectedIndex();
                    this.setItemLabel(this.currentItemAt());
                    this.dialogStep = 0;
                }
                break;
            }
        }
    }

    /** Cultivation screen: advance the first hero to his next stage by paying souls. */
    private void updateCultivation() {
    switch (this.finished) {
            case 0: {
                // Step 0: fire on row 0, the next stage, shows its bonus text and moves to
                // confirmation. Other rows only show a dialog, so stages are taken one at a time
                // in order.
                if (this.stageMenu != null) {
                    this.stageMenu.update();
                }
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    if (this.heroes[0].stage < this.heroes[0].stages.length) {
                        if (this.stageMenu.selectedIndex() == 0) {
                            this.showMessage(GameCanvas.instance.describeBonuses(this.heroes[0].stage + 1));
                            this.finished = 1;
                        } else {
                            GameCanvas.instance.showDialog("\u8bf7\u5faa\u5e8f\u6e10\u8fdb\u4fee\u884c!", (byte)0, (byte)0, false);
                        }
                    } else {
                        GameCanvas.instance.showDialog("\u4fee\u4e3a\u5df2\u6ee1!", (byte)0, (byte)0, false);
                    }
                    break;
                }
                // Key 10 closes cultivation.
                if (Draw.keyPressed(10, true)) {
                    this.closing = true;
                }
                break;
            }
            case 1: {
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    if (this.heroes[0].stage < this.heroes[0].stages.length - 1) {
                        // The stage index is raised before the price is taken, so the price read
                        // is the same next-stage price that was tested: 300 souls against a price
                        // of 200 leaves 100. The stage list is then rebuilt without that stage.
                        if (GameCanvas.inventory.souls >= this.heroes[0].stages[this.heroes[0].stage + 1].price) {
                            ++this.heroes[0].stage;
                            GameCanvas.inventory.souls -= this.heroes[0].stages[this.heroes[0].stage].price;
                            this.heroes[0].enterStage(this.heroes[0].stage);
                            this.heroes[0].refreshStats();
                            this.buildSkillMenu();
                            // Below the last stage the list returns; at the last stage the closing
                            // message is shown and step 1 stays, so the next fire closes.
                            if (this.heroes[0].stage < this.heroes[0].stages.length - 1) {
                                this.finished = 0;
                            } else {
                                this.showMessage("\u606d\u559c\u60a8\uff0c\u4fee\u4e3a\u5df2\u7ecf\u4fee\u70bc\u5230\u6e21\u52ab\u671f\uff0c\u60a8\u5df2\u7ecf\u6210\u4e3a\u4e00\u4ee3\u9ad8\u624b!");
                            }
                            GameCanvas.instance.showDialog("\u4fee\u70bc\u6210\u529f!", (byte)0, (byte)0, false);
                        } else if (GameCanvas.hasSpecialAttack) {
                            this.finished = 2;
                        } else {
                            GameCanvas.instance.showDialog("\u6444\u9b42\u4e0d\u8db3!", (byte)0, (byte)0, false);
                        }
                        break;
                    }
                    this.finished = 0;
                    this.closing = true;
                    break;
                }
                if (!Draw.keyPressed(10, true)) break;
                // Key 10 returns to the list, or closes when the last stage is reached.
                if (this.heroes[0].stage < this.heroes[0].stages.length - 1) {
                    this.finished = 0;
                    break;
                }
                this.finished = 0;
                this.closing = true;
                break;
            }
            case 2: {
                // Step 2: fire calls setProduct((byte) 5) and returns to the list; key 10 closes.
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    GameCanvas.instance.setProduct((byte)5);
                    this.finished = 0;
                    break;
                }
                if (Draw.keyPressed(10, true)) {
                    this.finished = 0;
                    this.closing = true;
                }
                break;
            }
        }
    }

    /**
     * Shop screen: buy, sell or leave. Buying and selling each go through
     * an item list, a quantity prompt and a result message.
     */
    private void updateShop() {
    switch (this.damageMode) {
            case 0: {
                // Step 0: up and down move through buy, sell and leave.
                if (GameCanvas.isUpHeld()) {
                    this.shopIndex = this.wrapIndex(this.shopIndex, shopLabels.length - 1, -1);
                    break;
                }
                if (GameCanvas.isDownHeld()) {
                    this.shopIndex = this.wrapIndex(this.shopIndex, shopLabels.length - 1, 1);
                    break;
                }
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    switch (this.shopIndex) {
                        case 0: {
                            // Buy fills entries from every equipment kind and prop whose wearers
                            // or targets hold itemType; the list opens even when nothing matched.
                            this.addMatchingEntries((byte)this.itemType);
                            this.damageMode = 1;
                            break;
                        }
                        case 1: {
                            // Sell lists every card and bag item; with none a dialog shows and the
                            // menu stays.
                            if (this.addAllEntries()) {
                                this.damageMode = 2;
                                break;
                            }
                            GameCanvas.instance.showDialog("\u65e0\u53ef\u51fa\u552e\u7269\u54c1", (byte)0, (byte)0, false);
                            break;
                        }
                        case 2: {
                            // Leaving releases the images before closing.
                            this.releaseImages();
                            this.closing = true;
                        }
                    }
                    // Refreshed after every choice, so the description and stats follow the entry
                    // at listIndex in the new list, or nothing when it is empty.
                    this.setDetailLabel(this.selectedEntry());
                    this.shopEquip = this.selectedEquipKind();
                    break;
                }
                // Key 10 on the menu releases the images and closes the shop.
                if (Draw.keyPressed(10, true)) {
                    this.releaseImages();
                    this.closing = true;
                }
                break;
            }
            case 1: {
                // Step 1: the cursor picks a buy entry, and its description and stats follow it.
                this.shopCursor.update();
                this.listIndex = this.shopCursor.selectedIndex();
                this.shopEquip = this.selectedEquipKind();
                this.setDetailLabel(this.selectedEntry());
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    // Fire opens the 120 x 64 quantity box starting at 1.
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 120, 64, 0);
                    this.amountTemp = 1;
                    this.damageMode = 3;
                    break;
                }
                if (Draw.keyPressed(10, true)) {
                    // Key 10 empties entries so the next choice rebuilds them, and clears the
                    // selection.
                    this.entries.removeAllElements();
                    this.listIndex = 0;
                    this.detailLabel = null;
                    this.shopEquip = null;
                    // When buyListOnly is set, backing out of the buy list closes the whole
                    // shop instead of returning to the menu.
                    if (this.buyListOnly) {
                        this.closing = true;
                        break;
                    }
                    // Otherwise the menu box slides open again.
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 120, 64, 0);
                    this.damageMode = 0;
                }
                break;
            }
            case 2: {
                // Step 2: key 10 is handled before the empty check, so a list emptied by selling
                // can still be left.
                if (Draw.keyPressed(10, true)) {
                    this.entries.removeAllElements();
                    this.listIndex = 0;
                    this.detailLabel = null;
                    this.shopEquip = null;
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 120, 64, 0);
                    this.damageMode = 0;
                }
                if (this.entries.isEmpty()) break;
                this.shopCursor.update();
                this.listIndex = this.shopCursor.selectedIndex();
                this.shopEquip = this.selectedEquipKind();
                this.setDetailLabel(this.selectedEntry());
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    // Every path into the sell list leaves amountTemp at 0, so the sell quantity
                    // starts at 0 and must be raised before a sale counts.
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 120, 64, 0);
                    this.damageMode = 4;
                    break;
                }
                break;
            }
            case 3: {
                // Step 3: up and down set the buy quantity between 1 and 99; updateState
                // recomputes the total each tick.
                if (GameCanvas.isUpHeld()) {
                    if (this.amountTemp > 1) {
                        --this.amountTemp;
                    }
                    break;
                }
                if (GameCanvas.isDownHeld()) {
                    if (this.amountTemp < 99) {
                        ++this.amountTemp;
                    }
                    break;
                }
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    // A successful purchase shows the success box. Short of money,
                    // hasSpecialAttack leads to the purchase prompt instead of the failure box.
                    if (this.tryConsumeStock()) {
                        this.buyResult = true;
                        this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                        this.damageMode = 5;
                        break;
                    }
                    if (GameCanvas.hasSpecialAttack) {
                        this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                        this.damageMode = 7;
                        break;
                    }
                    this.buyResult = false;
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                    this.damageMode = 5;
                    break;
                }
                // Key 10 returns to the buy list with quantity and total cleared.
                if (Draw.keyPressed(10, true)) {
                    this.confirmCount = 0;
                    this.amountTemp = 0;
                    this.damageMode = 1;
                }
                break;
            }
            case 4: {
                // Step 4: the sell quantity runs from 0 to the number owned.
                if (GameCanvas.isUpHeld()) {
                    if (this.amountTemp > 0) {
                        --this.amountTemp;
                    }
                    break;
                }
                if (GameCanvas.isDownHeld()) {
                    if (this.amountTemp < this.selectedInvCount()) {
                        ++this.amountTemp;
                    }
                    break;
                }
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    // After a sale the cursor count is reset, since sellSelected may remove the
                    // entry.
                    if (this.sellSelected()) {
                        this.shopCursor.setCount(this.entries.size());
                        this.sellResult = true;
                    } else {
                        this.sellResult = false;
                    }
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, Draw.font.lineHeight() + 8, 2);
                    this.damageMode = 6;
                    break;
                }
                if (Draw.keyPressed(10, true)) {
                    this.confirmCount = 0;
                    this.amountTemp = 0;
                    this.damageMode = 2;
                }
                break;
            }
            case 5: {
                // Result boxes return to their list with the quantity cleared.
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true) || Draw.keyPressed(10, true)) {
                    this.amountTemp = 0;
                    this.damageMode = 1;
                }
                break;
            }
            case 6: {
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true) || Draw.keyPressed(10, true)) {
                    this.amountTemp = 0;
                    this.damageMode = 2;
                }
                break;
            }
            case 7: {
                // Step 7: fire also calls setProduct((byte) 1); both keys return to the buy list.
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    this.amountTemp = 0;
                    this.damageMode = 1;
                    GameCanvas.instance.setProduct((byte)1);
                    break;
                }
                if (Draw.keyPressed(10, true)) {
                    this.amountTemp = 0;
                    this.damageMode = 1;
                }
            }
        }
    }

    private void updateSystem() {
        // Step 0: fire acts on the menu choice, and key 10 drops focus.
        switch (systemStep) {
            case 0:
                systemMenu.update();
                int choice = systemMenu.selectedIndex();
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    switch (choice) {
                        case 0:
                        case 1:
                            // Three fixed slots. A used slot shows "name (description)", an empty
                            // one shows GameCanvas.emptyLabel. The list is shared by save (step 1) and
                            // load (step 2).
                            String[] slots = new String[3];
                            for (int slot = 0; slot < 3; ++slot) {
                                if (GameCanvas.instance.savedSlotUsed[slot]) {
                                    slots[slot] = new StringBuffer().append(GameCanvas.instance.slotNames[slot]).append(" (").append(GameCanvas.instance.slotDescriptions[slot]).append(")").toString();
                                } else {
                                    slots[slot] = GameCanvas.emptyLabel;
                                }
                            }

                            // The slot list is placed one text line plus 5 px down,
                            // Draw.screenWidth - 50 wide, showing three rows.
                            int y = Draw.font.lineHeight() + 5;
                            GameCanvas.instance.panel = new Menu(slots, Draw.screenWidth - 50, y, 3, Draw.font);
                            // While inScriptScene is set, save and load are refused with a dialog and
                            // the menu loses focus. The slot list is still built beforehand.
                            if (!GameCanvas.instance.inScriptScene) {
                                if (choice == 0) {
                                    systemStep = 1;
                                } else if (choice == 1) {
                                    systemStep = 2;
                                }
                            } else {
                                GameCanvas.instance.showDialog("在混沌秘境中无法使用此功能", (byte) 0, (byte) 0, false);
                                focused = false;
                            }
                            break;
                        case 2:
                            // Choice 2 opens the volume step.
                            systemStep = 3;
                            break;
                        case 3:
                            // The about text is wrapped 181 px wide and laid out 226 px tall in
                            // GameCanvas.instance.infoDialog, which tab 5 ticks and drawHelpScreen
                            // draws.
                            int dialogX = 201;
                            int dialogY = 246;
                            GameCanvas.instance.infoDialog = new Dialog("《游戏关于》\n\n游戏名称：画壁-倩影幽魂\n游戏版本：V1.0.0\n\n内容提供商：\nExample Games\n示例开发组\n\n客服电话：000-00000000\n客服邮箱：support@vendor.example",
                                    dialogX - 20, Draw.font, darkRedStyle, (byte) 1);
                            GameCanvas.instance.infoDialog.layout(dialogY - 20, Draw.font.lineHeight(), 1);
                            systemStep = 4;
                            break;
                        case 4:
                            dialogX = 201;
                            dialogY = 246;
                            GameCanvas.instance.infoDialog = new Dialog("《游戏帮助》\n\n移动：方向键及2,4,6,8键\nNPC对话：确认键及5键\n菜单，确定：左软键\n返回,锦囊：右软键\n飞行：1键\n清魄咒：*键\n查看任务：7键\n混沌秘境：9键",
                                    dialogX - 20, Draw.font, darkRedStyle, (byte) 1);
                            GameCanvas.instance.infoDialog.layout(dialogY - 20, Draw.font.lineHeight(), 1);
                            systemStep = 5;
                            break;
                        case 5:
                            // Choice 5 opens the return prompt.
                            systemStep = 6;
                            break;
                    }
                } else if (Draw.keyPressed(10, true)) {
                    focused = false;
                }
                break;
            case 1:
                // Step 1: fire saves to the highlighted slot and always reports success; both keys
                // go back to the menu.
                GameCanvas.instance.panel.update();
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    GameCanvas.instance.saveGame(GameCanvas.instance.panel.selectedIndex());
                    GameCanvas.instance.showDialog("保存成功！", (byte) 0, (byte) 0, false);
                    systemStep = 0;
                } else if (Draw.keyPressed(10, true)) {
                    systemStep = 0;
                }
                break;
            case 2:
                GameCanvas.instance.panel.update();
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    // Loading an empty slot only shows a message. In both cases control returns to
                    // step 0.
                    if (GameCanvas.instance.savedSlotUsed[GameCanvas.instance.panel.selectedIndex()]) {
                        GameCanvas.instance.startOrResume(GameCanvas.instance.panel.selectedIndex());
                    } else {
                        GameCanvas.instance.showDialog("无记录！", (byte) 0, (byte) 0, false);

                    }
                    systemStep = 0;
                } else if (Draw.keyPressed(10, true)) {
                    systemStep = 0;
                }
                break;
            case 3:
                // Step 3: left and right step the volume by 20 with wrap-around between 0 and 100.
                // The clamps matter only off the 20 grid, where 10 minus 20 becomes 0. Music is
                // stopped at 0 and resumed otherwise, and only when the value changed.
                int previous = GameCanvas.instance.musicVolume;
                if (GameCanvas.isLeftHeld()) {
                    if (GameCanvas.instance.musicVolume == 0) {        // at zero, wrap around to 100
                        GameCanvas.instance.musicVolume = 100;
                    } else {
                        GameCanvas.instance.musicVolume -= 20;        // decrement by 20
                        if (GameCanvas.instance.musicVolume < 0) {
                            GameCanvas.instance.musicVolume = 0;  // clamp to 0
                        }
                    }
                } else if (GameCanvas.isRightHeld()) {
                    if (GameCanvas.instance.musicVolume == 100) {
                        GameCanvas.instance.musicVolume = 0;
                    } else {
                        GameCanvas.instance.musicVolume += 20;         // increment by 20
                        if (GameCanvas.instance.musicVolume > 100) {
                            GameCanvas.instance.musicVolume = 100;    // clamp to 100
                        }
                    }

                }
                if (previous != GameCanvas.instance.musicVolume) {
                    if (GameCanvas.instance.musicVolume == 0) {
                        GameCanvas.instance.stopMusic();
                    } else {
                        GameCanvas.instance.resumeMusic();
                    }
                }

                if (Draw.keyPressed(10, true)) {
                    systemStep = 0;
                }
                break;
            case 4:
            case 5:
                if (Draw.keyPressed(10, true)) {
                    systemStep = 0;
                }
                break;
            case 6:
                // Step 6: fire drops the menu images, runs releaseBattleData and loadGameResources
                // in an order set by the script variable st, and clears inScriptScene.
                if (GameCanvas.isFireHeld() || Draw.keyPressed(9, true)) {
                    releaseImages();
                    try {
                        if (ScriptRunner.getInt("st") > 4) {
                            GameCanvas.instance.releaseBattleData();
                            GameCanvas.instance.loadGameResources();
                        } else {
                            GameCanvas.instance.loadGameResources();
                            GameCanvas.instance.releaseBattleData();
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    GameCanvas.instance.inScriptScene = false;
                    systemStep = 0;
                } else if (Draw.keyPressed(10, true)) {
                    systemStep = 0;
                }
                break;
        }

    }

    public void render(Graphics graphics) {
        // Centres the drawing; with canvas and clip equal the offsets are 0.
        int x = (this.canvasWidth - this.clipWidth) >> 1, y = (this.canvasHeight - this.clipHeight) >> 1;
        this.drawContent(graphics, x, y);
    }

    private void drawPanelFrame(Graphics graphics, int frameX, int frameY, int frameWidth, int frameHeight) {
        // drawHeader returns the header height, which becomes offsetY for every later draw this
        // frame.
        this.offsetY = this.drawHeader(graphics, frameX, frameY, frameWidth);
        graphics.setClip(frameX, frameY, this.clipWidth, this.clipHeight);
        graphics.setColor(11694100);
        // Fill height frameHeight - 2*offsetY + 4 spans between the top and bottom headers and
        // overlaps each by 2 pixels. For example, frameHeight 200 and offsetY 20 give 164.
        graphics.fillRect(frameX + 7, (frameY + this.offsetY) - 2, frameWidth - 15, frameHeight - 2 * this.offsetY + 4);
        // The frame image is drawn at the top of the left edge and a flipped copy right below it,
        // under a clip that starts at the frame.
        graphics.drawImage(this.frameImage, frameX + 3, (frameY + this.offsetY) - 2, 0);
        Collision.drawTransformed(graphics, this.frameImage, frameX + 3, (frameY + this.offsetY) - 2 + this.frameImage.getHeight(), 1);
        Draw.resetClip(graphics);
        // The edges are then tiled down both sides over the fill height, the right one flipped.
        this.drawTiled(graphics, this.frameImage, frameX + 3, (frameY + this.offsetY) - 2, frameHeight - 2 * this.offsetY + 4, 0, false);
        this.drawTiled(graphics, this.frameImage, ((frameX + frameWidth) - this.frameImage.getWidth()) - 3, (frameY + this.offsetY) - 2, frameHeight - 2 * this.offsetY + 4, 2, false);
        // The headers are drawn last, at top and bottom, so they cover the tile ends.
        this.drawHeader(graphics, frameX, frameY, frameWidth);
        this.drawHeader(graphics, frameX, (frameY + frameHeight) - this.offsetY, frameWidth);
    }

    private void drawContent(Graphics graphics, int contentX, int contentY) {
        // Clears the whole canvas with colour 0 first.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        switch (this.currentTab) {
            case 0:
                // Pages 0, 1, 2 and 4 draw the frame, then their view below the header, then the
                // tab strip over it.
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawDetailPanel(graphics, contentX, (contentY + this.offsetY) + 8);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 1:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.paintSkillView(graphics, contentX, (contentY + this.offsetY) + 8);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 2:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.paintItemView(graphics, contentX, (contentY + this.offsetY) + 8);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 3:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                // Tab 3 draws a 180 x 160 panel centred on the clip area, at x 30 and y 80 on a
                // 240 x 320 clip, with the map image centred inside and the animation 10 px right
                // of centre.
                int panelWidth = 180;
                int panelHeight = 160;
                graphics.setClip(contentX, contentY, this.clipWidth, this.clipHeight);
                int mapImageWidth = this.mapImage.getWidth();
                int mapImageHeight = this.mapImage.getHeight();
                GameCanvas.drawPanel(graphics, contentX + (this.clipWidth - panelWidth) / 2, contentY + (this.clipHeight - panelHeight) / 2, panelWidth, panelHeight, true);
                graphics.setClip(contentX, contentY, this.clipWidth, this.clipHeight);
                graphics.drawImage(this.mapImage, contentX + (this.clipWidth - panelWidth) / 2 + (panelWidth - mapImageWidth) / 2, contentY + (this.clipHeight - panelHeight) / 2 + (panelHeight - mapImageHeight) / 2, 0);
                animation.draw(graphics, 0, frameIndex, contentX + (this.clipWidth - panelWidth) / 2 + 10 + mapImageWidth / 2, contentY + (this.clipHeight - panelHeight) / 2 + panelHeight / 2 - 5, false);
                graphics.setClip(contentX, contentY, this.clipWidth, this.clipHeight);
                // The entry label is centred on the canvas, 260 px below contentY.
                Draw.font.drawText(graphics, "进入混沌秘境", (this.canvasWidth - Draw.font.stringWidth("进入混沌秘境")) >> 1, contentY + panelHeight + 100, cursorColors, (byte) 0, 0, (byte) 1);
                break;
            case 4:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawQuestScreen(graphics, contentX, (contentY + this.offsetY) + 8);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 5:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                // The system screen gets the unshifted contentY, and each of its steps places
                // itself.
                this.drawSystemScreen(graphics, contentX, contentY);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 6:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                // The options box draws over whichever view returnTab selects. Views not listed draw
                // only the frame before the box.
                if (this.returnTab == 0) {
                    this.drawDetailPanel(graphics, contentX, (contentY + this.offsetY) + 8);
                    this.drawTabs(graphics, contentX, contentY + this.offsetY);
                } else if (this.returnTab == 1) {
                    this.paintSkillView(graphics, contentX, (contentY + this.offsetY) + 8);
                    this.drawTabs(graphics, contentX, contentY + this.offsetY);
                } else if (this.returnTab == 8) {
                    // returnTab 8 redraws its frame at a fixed 176x208 centred on the canvas. This
                    // overwrites offsetY with the same header height.
                    panelWidth = 176;
                    panelHeight = 208;
                    int panelX = this.canvasWidth - panelWidth >> 1;
                    int panelY = this.canvasHeight - panelHeight >> 1;
                    this.drawPanelFrame(graphics, panelX, panelY, panelWidth, panelHeight);
                    this.drawCultivationScreen(graphics, panelX, panelY);
                    Draw.resetClip(graphics);
                    graphics.drawImage(this.footIconImage, panelX + 10, panelY + panelHeight - this.footIconImage.getHeight() - 4, 0);
                    graphics.drawImage(this.confirmImage, panelX + 25, panelY + panelHeight - this.confirmImage.getHeight() - 8, 0);
                    graphics.drawImage(this.footIconImage, (panelX + panelWidth) - this.footIconImage.getWidth() - 10, panelY + panelHeight - this.footIconImage.getHeight() - 4, 0);
                    graphics.drawImage(this.backImage, ((panelX + panelWidth) - 25) - this.backImage.getWidth(), panelY + panelHeight - this.confirmImage.getHeight() - 8, 0);
                } else if (this.returnTab == 2) {
                    this.paintItemView(graphics, contentX, (contentY + this.offsetY) + 8);
                    this.drawTabs(graphics, contentX, contentY + this.offsetY);
                } else if (this.returnTab == 7) {
                    this.drawSlotGrid(graphics, contentX, (contentY + this.offsetY) + 8);
                }

                graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
                // The sliding box is drawn last over the page, with the clip reset to the whole
                // area.
                this.drawOptionsBox(graphics, contentX, (contentY + this.offsetY) + 8);
                break;
            case 7:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawSlotGrid(graphics, contentX, (contentY + this.offsetY) + 8);
                break;
            case 8:
                // Cultivation uses its own 176 x 208 frame centred on the canvas and draws its own
                // buttons.
                panelWidth = 176;
                panelHeight = 208;
                contentX = this.canvasWidth - panelWidth >> 1;
                contentY = this.canvasHeight - panelHeight >> 1;
                this.drawPanelFrame(graphics, contentX, contentY, panelWidth, panelHeight);
                this.drawCultivationScreen(graphics, contentX, contentY);
                Draw.resetClip(graphics);
                graphics.drawImage(this.footIconImage, contentX + 8, (contentY + panelHeight) - this.footIconImage.getHeight(), 0);
                graphics.drawImage(this.confirmImage, contentX + 20, (contentY + panelHeight) - this.confirmImage.getHeight() - 3, 0);
                graphics.drawImage(this.footIconImage, ((contentX + panelWidth) - this.footIconImage.getWidth()) - 12, (contentY + panelHeight) - this.footIconImage.getHeight(), 0);
                graphics.drawImage(this.backImage, ((contentX + panelWidth) - 24) - this.backImage.getWidth(), (contentY + panelHeight) - this.confirmImage.getHeight() - 3, 0);
        }

        // Every screen but cultivation gets the money footer and the shared confirm and back
        // buttons.
        if (this.currentTab != 8) {
            Draw.resetClip(graphics);
            // The money digits sit after the purse icon, a third of the clip width plus 15 px from
            // the left and 12 px above the bottom.
            int charWidth = this.digitFont.getWidth() / 10;
            graphics.drawImage(this.goldIcon, (contentX + (this.clipWidth / 3)) + 15, (contentY + this.clipHeight) - this.goldIcon.getHeight() - 2, 0);
            Collision.drawNumber(graphics, this.digitFont, "" + GameCanvas.inventory.money, ((contentX + (this.clipWidth / 3)) + 15) + this.goldIcon.getWidth() + 5, (contentY + this.clipHeight) - 12, charWidth, 0);
            this.drawButtons(graphics, contentX, contentY);
        }

    }

    private int drawHeader(Graphics graphics, int x, int y, int width) {
        // The header image is drawn at the left edge and again through Collision.drawTransformed at
        // the right edge. The returned height becomes the panel's vertical inset.
        graphics.setClip(x, y, this.clipWidth, this.clipHeight);
        int imageHeight = this.headerImage.getHeight();
        graphics.drawImage(this.headerImage, x, y, 0);
        Collision.drawTransformed(graphics, this.headerImage, (x + width) - this.headerImage.getWidth(), y, 2);
        return imageHeight;
    }

    private void drawTab(Graphics graphics, int x, int y, int index, boolean selected) {
        if (selected) {
            graphics.drawImage(this.activeTabImage, x, y, 0);
        } else {
            graphics.drawImage(this.tabImage, x, y, 0);
        }

        // tabIconImage is a strip of six equal frames, one per tab, and the tab index picks the
        // frame.
        int frameWidth = this.tabIconImage.getWidth() / 6;
        int frameHeight = this.tabIconImage.getHeight();
        // Tab 3's icon bobs by up to 3 px with bobOffsets; the others stay still.
        if (index == 3) {
            Collision.drawFrame(graphics, this.tabIconImage, index, frameWidth, frameHeight, 0, x + 2, y + 1 + bobOffsets[Collision.tick % 15]);
        } else {
            Collision.drawFrame(graphics, this.tabIconImage, index, frameWidth, frameHeight, 0, x + 2, y + 1);
        }

    }

    public void drawTabs(Graphics graphics, int baseX, int baseY) {
        int tabWidth = this.tabIconImage.getWidth() / 6;

        // Six tabs, one icon frame wide plus 7 px apart from x + 20: with 24 px frames they sit at
        // 20, 51, 82, 113, 144 and 175.
        for (int tab = 0; tab < 6; ++tab) {
            graphics.setClip(baseX, baseY, this.clipWidth, this.clipHeight);
            if (this.currentTab == tab) {
                this.drawTab(graphics, baseX + 20 + tab * (tabWidth + 7), baseY, tab, true);
            } else {
                this.drawTab(graphics, baseX + 20 + tab * (tabWidth + 7), baseY, tab, false);
            }
        }

    }

    private void drawBorder(Graphics graphics, int x, int y, int width, int height) {
        // Fills the inside, draws four nested outlines in set colours, then a corner image at each
        // corner.
        graphics.setColor(16767630);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(4862989);
        graphics.drawRect(x + 1, y, width - 3, height - 1);
        graphics.drawRect(x, y + 1, width - 1, height - 3);
        graphics.setColor(14656827);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(3482889);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(2692096);
        graphics.drawRect(x + 3, y + 3, width - 7, height - 7);
        int imageWidth = this.cornerImage.getWidth();
        int imageHeight = this.cornerImage.getHeight();
        graphics.drawImage(this.cornerImage, x, y, 0);
        // Each corner uses the same image, placed through Collision.drawTransformed with mode 2, 1 or
        // 3 for the other three corners.
        Collision.drawTransformed(graphics, this.cornerImage, (x + width) - imageWidth, y, 2);
        Collision.drawTransformed(graphics, this.cornerImage, x, (y + height) - imageHeight, 1);
        Collision.drawTransformed(graphics, this.cornerImage, (x + width) - imageWidth, (y + height) - imageHeight, 3);
    }

    private void drawTiled(Graphics graphics, Image image, int startX, int startY, int length, int flip, boolean horizontal) {
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        int count;
        int i;

        // One tile more than fits is drawn and the clip trims it: length 100 with 30 px tiles
        // draws four tiles, 120 px, cut to 100.
        if (horizontal) {
            graphics.setClip(startX, startY, length, imgHeight);
            count = length / imgWidth + 1;
            for (i = 0; i < count; ++i) {
                // flip 0 draws plainly; other values go through Collision.drawRegion with flip as
                // its transform.
                if (flip == 0) {
                    graphics.drawImage(image, startX + i * imgWidth, startY, 0);
                } else {
                    Collision.drawRegion(graphics, image, 0, 0, imgWidth, imgHeight, flip, startX + i * imgWidth, startY);
                }
            }
        } else {
            graphics.setClip(startX, startY, imgWidth, length);
            count = length / imgHeight + 1;
            for (i = 0; i < count; ++i) {
                if (flip == 0) {
                    graphics.drawImage(image, startX, startY + i * imgHeight, 0);
                } else {
                    Collision.drawRegion(graphics, image, 0, 0, imgWidth, imgHeight, flip, startX, startY + i * imgHeight);
                }
            }
        }
    }

    private final void drawDetailPanel(Graphics g, int x, int y) {
        // The left box holds five slots and the hero sprite, the right box the stat rows, and the
        // lower box the slot's item grid and the stat sheet of shownEquip; mode 2 and 3 boxes are
        // drawn last.
        Player player = heroes[activeHeroIdx];
        int leftW = 92;
        int leftH = 112;
        int slotW = slotImage.getWidth();
        int slotH = slotImage.getHeight();
        // equipIconImage is a horizontal strip of 66 equal frames, indexed by iconIndex.
        int frameW = equipIconImage.getWidth() / 66;
        int frameH = equipIconImage.getHeight();
        // The caller already added offsetY plus 8 to y, so baseY sits a second header height
        // lower.
        int baseY = y + offsetY;
        g.setClip(x, y, clipWidth, clipHeight);
        drawBorder(g, x + 18, baseY + 3, leftW, leftH);
        for (int i = 0; i < 5; ++i) {
            g.setClip(x, y, clipWidth, clipHeight);
            g.drawImage(slotImage, x + 29, baseY + 15 + i * ((slotH + 2)), 0);
            int frameIdx = 0;
            // The slot cursor animates only in mode 0 and holds frame 0 otherwise.
            if (mode == 0) {
                frameIdx = Collision.tick % 8;
            }
            // slotIndex must stay within 0..4, matching the five slots and equipCategories.
            if (focused && player.slotIndex == i) {
                Collision.drawFrame(g, slotCursorImage,
                        columnIndexes[frameIdx], slotCursorImage.getWidth() / 3, slotCursorImage.getHeight(), 0,
                        x + 27, baseY + 13 + (i) * (slotH + 2));
            }
            // Worn items show their icon in the slot; empty slots stay blank.
            if (player.equipment[i] != null) {
                Collision.drawFrame(g, equipIconImage,
                        player.equipment[i].iconIndex, frameW, frameH, 0,
                        x + 31, baseY + 17 + (i) * (slotH + 2));
            }
        }
        player.sprite.draw(g, 2, heroFrame, x + 70, baseY + 75, false);
        g.setClip(x, y, clipWidth, clipHeight);
        // Centred on x + 77 by character count times the font's char width: 3 characters of 12 px
        // put nameX at x + 59.
        int nameWidth = player.info.name.length() * Draw.font.charWidth();
        int nameX = x + 77 - nameWidth / 2;
        int nameY = baseY + 85;
        Draw.font.drawString(g, player.info.name, nameX, nameY, 0xFFFFFFFF, 0, (byte) 1);
        // The hero arrows bounce only while choosing a slot.
        if (focused && mode == 0) {
            g.drawImage(sideArrowImage, nameX - (sideArrowImage.getWidth() + 2)
                    + bounceOffsets[Collision.tick % 5], (nameY + 2), 0);
            Collision.drawTransformed(g, sideArrowImage,
                    nameX + nameWidth + 1
            + bounceOffsets[(bounceOffsets.length - 1) - Collision.tick % 5], nameY + 2, 2);
        } else {
            g.drawImage(sideArrowImage, nameX - (sideArrowImage.getWidth() + 2), nameY + 2, 0);
            Collision.drawTransformed(g, sideArrowImage, nameX + nameWidth + 1, nameY + 2, 2);
        }
        int rightW = 107;
        int rightY = 144;
        int lineH = Draw.font.lineHeight() + 1;
        g.setClip(x, y, clipWidth, clipHeight);
        drawBorder(g, x + leftW + 23, baseY + 3, rightW, rightY);
        g.setClip(x, y, clipWidth, clipHeight);
        for (int k = 0; k < attributeNames.length; ++k) {
            drawHeaderRightCap(g, x + leftW + 30, baseY + 16 + k * lineH, rightW - 15);
            Draw.font.drawString(g, attributeNames[k], x + leftW + 33, baseY + 10 + k * lineH, 0xFFFEFF4C, 0, (byte) 1);
        }
        g.setClip(x, y, clipWidth, clipHeight);
        // The HP and MP bars sit on the first two stat rows.
        drawHpBar(g, x + leftW + 57, baseY + 17);
        drawMpBar(g, x + leftW + 57, baseY + 33);
        drawUnitStats(g, x + leftW + 59, baseY + 12);
        g.setClip(x, y, clipWidth, clipHeight);
        for (int k = 0; k < levelExpLabels.length; ++k) {
            drawHeaderRightCap(g, x + 18, baseY + leftH + 9 + k * 16, leftW - 10);
            Draw.font.drawString(g, levelExpLabels[k], x + 20, baseY + leftH + 3 + k * 16, 0xFFFFF0A0, 0, (byte) 1);
        }
        int digitW = digitFont.getWidth() / 10;
        // The level and exp numbers sit on the two label rows.
        Collision.drawNumber(g, digitFont, "" + player.level, x + 60, baseY + leftH + 9, digitW, 0);
        Collision.drawNumber(g, digitFont, "" + player.exp, x + 45, baseY + leftH + 25, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        // The slash goes right after the exp digits. For example, "150" with digitW 6 puts
        // it 18 px past x + 45.
        int valueLen = (("" + player.exp)).length() * digitW;
        g.drawImage(slashImage, x + 45 + valueLen, baseY + leftH + 25, 0);
        Collision.drawNumber(g, digitFont, "" + player.nextExp,
                x + 44 + valueLen + slashImage.getWidth(), baseY + leftH + 25, digitW, 0);
        int infoW = 208;
        int infoH = 113;
        int barY = 50;
        g.setClip(x, y, clipWidth, clipHeight);
        drawBorder(g, x + 16, baseY + rightY + 6, infoW, infoH);
        g.setClip(x, y, clipWidth, clipHeight);
        // The category of the selected slot heads the lower box.
        g.drawImage(categoryImage, x + 30, baseY + rightY + 14, 0);
        Draw.font.drawString(g, equipCategories[player.slotIndex],
                x + 32, baseY + rightY + 22, 0xFFFFFF00, 0, (byte) 1);
        // Two rows of six empty slots form the item grid.
        for (int i = 0; i < 2; ++i) {
            for (int col = 0; col < 6; ++col) {
                g.drawImage(slotImage, x + 80 + col * (slotW + 4), baseY + rightY + 14 + i * (slotH + 4), 0);
            }
        }
        if (mode == 1) {
            // Once the cursor is past row 1 it is pinned to the second visible row while the items
            // scroll.
            if (equipCursor.row > 1) {
                Collision.drawFrame(g, slotCursorImage,
                        columnIndexes[Collision.tick % 8], slotCursorImage.getWidth() / 3, slotCursorImage.getHeight(), 0,
                        x + 78 + equipCursor.column * (slotW + 4), baseY + rightY + 12 + 1 * (slotH + 4));
            } else {
                Collision.drawFrame(g, slotCursorImage,
                        columnIndexes[Collision.tick % 8], slotCursorImage.getWidth() / 3, slotCursorImage.getHeight(), 0,
                        x + 78 + equipCursor.column * (slotW + 4), baseY + rightY + 12 + equipCursor.row * (slotH + 4));
            }
        }
        Vector equipList = GameCanvas.inventory.listFor(player.slotKeys[player.slotIndex]);
        for (int i = 0; i < equipList.size(); ++i) {
            CardEntry card = (CardEntry) equipList.elementAt(i);
            int col = i % 6;
            int row = i / 6;
            // Past the first page only the two rows around the current page are shown, scrolled up
            if (equipCursor.row > 1) {
                // With the cursor on row 3, rows 2 and 3 are drawn, moved up by 2 * (slotW + 4).
                if (row >= equipCursor.row - 1 && row <= equipCursor.row) {
                    Collision.drawFrame(g, equipIconImage,
                            card.kind.iconIndex, frameW, frameH, 0,
                            x + 82 + col * (slotW + 4), -(equipCursor.row - 1) * (slotW + 4)
                            + baseY + rightY + 16 + row * (slotH + 4));
                    // Counts are right-aligned against x + 95 plus the column step: 12 with 6 px
                    // digits starts 12 px left of that.
                    Collision.drawNumber(g, digitFont, "" + card.count,
                            x + 95 + col * (slotW + 4)
                            - ((("" + card.count)).length()) * digitW,
                            -(equipCursor.row - 1) * (slotW + 4) + baseY + rightY + 23 + row * (slotH + 4), digitW, 0);
                }
            } else if (row < 2) {
                Collision.drawFrame(g, equipIconImage, card.kind.iconIndex, frameW, frameH, 0,
                        x + 82 + col * (slotW + 4), baseY + rightY + 16 + row * (slotH + 4));
                Collision.drawNumber(g, digitFont, "" + card.count,
                        x + 95 + col * (slotW + 4)
                        - ((("" + card.count)).length()) * digitW,
                        baseY + rightY + 23 + row * (slotH + 4), digitW, 0);
            }
        }
        g.setClip(x, y, clipWidth, clipHeight);
        // Last row index for the scroll bar: 13 items give 2, and an empty list gives -1 / 6,
        // which Java truncates to 0.
        int maxRow = (equipList.size() - 1) / 6;
        drawScrollBar(g, x + 82 + 6 * (slotW + 4), baseY + rightY + 14, 36, maxRow, equipCursor.selectedRow());
        g.setClip(x, y, clipWidth, clipHeight);
        g.setColor(0x291400);
        g.drawLine(x + 20, baseY + rightY + barY + 6, x + 20 + infoW - 9, baseY + rightY + barY + 6);
        drawItemStats(g, x + 22, baseY + rightY + barY + 9, shownEquip);
        g.setClip(x, y, clipWidth, clipHeight);
        // The option box draws over the grid in mode 2.
        if (mode == 2) {
            drawOptionList(g, x, y);
        } else if (mode == 3) {
            // equipSucceeded picks which of the two texts is shown.
            drawMessage(g, x, y, "装备成功", "等级不足", equipSucceeded);
        }
    }

	private
    final void drawItemStats(Graphics g, int x, int y, EquipKind item) {
        String name;
        String dodgeStr;
        String attackMaxStr;
        String criticalStr;
        String magicDefenseStr;
        String magicAttackMaxStr;
        String magicAttackMinStr;
        String defenseStr;
        String attackMinStr;
        String maxHpStr;
        String maxMpStr;
        String statusStr;
        byte grade;
        String levelStr;
        // A null item draws zeros and blank texts so the sheet keeps its layout.
        if (item == null) {
            name = "";
            dodgeStr = "0";
            attackMaxStr = "0";
            criticalStr = "0";
            magicDefenseStr = "0";
            magicAttackMaxStr = "0";
            magicAttackMinStr = "0";
            defenseStr = "0";
            attackMinStr = "0";
            maxHpStr = "0";
            maxMpStr = "0";
            statusStr = "";
            grade = 0;
            levelStr = "";
        } else {
            // The strings take bonuses under other names: attackMax from defenseBonus, defense
            // from agilityBonus, the magic pair from luckBonus and hitBonus, magic defense from
            // dodgeBonus and dodge from element. drawUnitStats pairs the same fields the same way.
            name = item.name;
            maxHpStr = "" + item.hpBonus;
            maxMpStr = "" + item.mpBonus;
            attackMinStr = "" + item.attackBonus;
            attackMaxStr = "" + item.defenseBonus;
            defenseStr = "" + item.agilityBonus;
            magicAttackMinStr = "" + item.luckBonus;
            magicAttackMaxStr = "" + item.hitBonus;
            magicDefenseStr = "" + item.dodgeBonus;
            grade = item.quality;
            // thunderResist wins over poisonResist when both are set; with neither, the status is
            // blank.
            if (item.thunderResist != 0) {
                statusStr = "眩晕";
            } else if (item.poisonResist != 0) {
                statusStr = "中毒";
            } else {
                statusStr = "";
            }
            criticalStr = "" + item.critBonus;
            dodgeStr = "" + item.element;
            levelStr = "" + item.level;
        }
        // statIconSheet holds ten equal icons.
        int iconW = statIconSheet.getWidth() / 10;
        int iconH = statIconSheet.getHeight();
        // step is one slot plus 2 px and spaces the icon grid.
        int step = slotImage.getHeight() + 2;
        int digitW = digitFont.getWidth() / 10;
        // Maps each drawn stat position to its icon frame in statIconSheet. Entries 8 and 9 are the
        // grade and status icons.
        int[] iconIdx = {2, 6, 3, 7, 4, 8, 5, 9, 0, 1};
        // Top row: name, then the level after the small arrow, then the grade and the status, each
        // beside its icon frame.
        Draw.font.drawString(g, name, x, y, 0xFFFFFFFF, 0, (byte) 1);
        g.drawImage(downArrowImage, x + 83, y + 5, 0);
        Collision.drawNumber(g, digitFont, levelStr, x + downArrowImage.getWidth() + 85, y + 7, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 110, y, 0);
        Draw.font.drawString(g, stageNames[grade], x + step + 110, y, 0xFFFFFFFF, 0, (byte) 1);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[8], iconW, iconH, 0, x + 112, y + 2);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + step + 135, y, 0);
        Draw.font.drawString(g, statusStr, x + 2 * step + 135, y, 0xFFFFFFFF, 0, (byte) 1);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[9], iconW, iconH, 0, x + step + 137, y + 2);
        g.setClip(x, y, clipWidth, clipHeight);
        // Below it are four columns of two rows: max HP over max MP, the attack range over the
        // defense and magic-attack-min pair, magic attack max over magic defense, and critical
        // over dodge.
        g.drawImage(slotImage, x, y + 19, 0);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[0], iconW, iconH, 0, x + 2, y + 21);
        Collision.drawNumber(g, digitFont, maxHpStr, x + step - 1, y + step / 2 + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x, y + (step + 19), 0);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[1], iconW, iconH, 0, x + 2, y + (step + 21));
        Collision.drawNumber(g, digitFont, maxMpStr, x + step - 1, y + step / 2 + step + 17, digitW, 0);
        int attackMinLen = attackMinStr.length();
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + step + 24, y + 19, 0);
        // The dash follows the first number's digits: 15 with 6 px digits puts it 12 px after the
        // number start, and the second number starts after the dash.
        g.drawImage(barHorizontal, x + 2 * step + 24 - 1
                + attackMinLen * digitW, y + step / 2 + 19, 0);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[2], iconW, iconH, 0, x + step + 26, y + 21);
        Collision.drawNumber(g, digitFont, attackMinStr, x + 2 * step + 24 - 1, y + step / 2 + 17, digitW, 0);
        Collision.drawNumber(g, digitFont, attackMaxStr,
                x + 2 * step + 24 - 1 + attackMinLen * digitW + barHorizontal.getWidth(),
                y + step / 2 + 17, digitW, 0);
        int defenseLen = defenseStr.length();
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + step + 24, y + (step + 19), 0);
        g.drawImage(barHorizontal, x + 2 * step + 24 - 1 + defenseLen * digitW, y + step / 2 + step + 19, 0);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[3], iconW, iconH, 0, x + step + 26, y + (step + 21));
        Collision.drawNumber(g, digitFont, defenseStr, x + 2 * step + 24 - 1, y + step / 2 + step + 17, digitW, 0);
        Collision.drawNumber(g, digitFont, magicAttackMinStr,
                x + 2 * step + 24 - 1 + defenseLen * digitW + barHorizontal.getWidth(),
                y + step / 2 + step + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 2 * step + 66, y + 19, 0);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[4], iconW, iconH, 0, x + 2 * step + 68, y + 21);
        Collision.drawNumber(g, digitFont, magicAttackMaxStr, x + 3 * step + 66 - 1, y + step / 2 + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 2 * step + 66, y + (step + 19), 0);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[5], iconW, iconH, 0, x + 2 * step + 68, y + (step + 21));
        Collision.drawNumber(g, digitFont, magicDefenseStr, x + 3 * step + 66 - 1, y + step / 2 + step + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 3 * step + 90, y + 19, 0);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[6], iconW, iconH, 0, x + 3 * step + 92, y + 21);
        Collision.drawNumber(g, digitFont, criticalStr, x + 4 * step + 90 - 1, y + step / 2 + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 3 * step + 90, y + (step + 19), 0);
        Collision.drawFrame(g, statIconSheet,
                iconIdx[7], iconW, iconH, 0, x + 3 * step + 92, y + (step + 21));
        Collision.drawNumber(g, digitFont, dodgeStr, x + 4 * step + 90 - 1, y + step / 2 + step + 17, digitW, 0);
    }

	private
    final void drawHpBar(Graphics g, int x, int y) {
        Player player = heroes[activeHeroIdx];
        int barW = 43;
        g.drawImage(barBackground, x, y, 0);
        // The fill is hp * 43 / maxHp with integer division, so 60 of 120 gives 21 px; maxHp 0
        // would throw.
        drawTriToneBar(g, x + 2, y + 1, (player.hp * barW) / player.maxHp);
    }

	private
    final void drawMpBar(Graphics g, int x, int y) {
        Player player = heroes[activeHeroIdx];
        int barW = 43;
        g.drawImage(barBackground, x, y, 0);
        // Same scale for mp over maxMp.
        drawSolidBar(g, x + 2, y + 1, (player.mp * barW) / player.maxMp);
    }

	private
    final void drawTriToneBar(Graphics g, int x, int y, int width) {
        // Three 1 px rows, each shifted 1 px right of the one above, give a slanted bar; a width
        // of 0 draws nothing.
        g.setColor(0xF82831);
        g.fillRect(x, y, width, 1);
        g.setColor(0xD3040E);
        g.fillRect(x + 1, y + 1, width, 1);
        g.setColor(0xAA040B);
        g.fillRect(x + 2, y + 2, width, 1);
    }

	private
    final void drawSolidBar(Graphics g, int x, int y, int width) {
        // Same slanted three rows as drawTriToneBar, in its own colours.
        g.setColor(0x00B2FB);
        g.fillRect(x, y, width, 1);
        g.setColor(0x0086C3);
        g.fillRect(x + 1, y + 1, width, 1);
        g.setColor(0x0086C3);
        g.fillRect(x + 2, y + 2, width, 1);
    }

    private void drawUnitStats(Graphics g, int x, int y) {
        Player p = heroes[activeHeroIdx];
        int digitW = digitFont.getWidth() / 10;
        // Rows are one digit height plus 9 px apart, and each current/maximum pair is placed by
        // the digit count of the first number.
        int lineGap = digitFont.getHeight() + 9;
        int barGap = 5;
        int slashW = slashImage.getWidth();
        int barW = barHorizontal.getWidth();
        int hpDigits = new StringBuffer().append("").append(p.hp).toString().length();
        Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.hp).toString(), x, y, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        // For hp 12 with digitW 8, the slash goes at x + 17 and the second number starts after
        // it plus 2 px.
        g.drawImage(slashImage, x + hpDigits * digitW + 1, y + 1, 0);
        int mpDigits = new StringBuffer().append("").append(p.mp).toString().length();
        Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.mp).toString(), x, y + lineGap, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slashImage, x + mpDigits * digitW + 1, y + lineGap + 1, 0);
        int attackDigits = new StringBuffer().append("").append(p.attackMin).toString().length();
        int magicAttackDigits = new StringBuffer().append("").append(p.magicAttackMin).toString().length();
        // Mode 0 shows plain current values; modes 1 to 3 preview the selected item.
        if (mode == 0) {
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.maxHp).toString(), (x + hpDigits * digitW) + slashW + 2, y, digitW, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.maxMp).toString(), (x + mpDigits * digitW) + slashW + 2, y + lineGap, digitW, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.attackMin).toString(), x, y + lineGap * 2, digitW, 0);
            g.setClip(x, y, clipWidth, clipHeight);
            g.drawImage(barHorizontal, x + attackDigits * digitW + 1, (y + lineGap * 2) + 1, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.attackMax).toString(), (x + attackDigits * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.defense).toString(), x, y + lineGap * 3, digitW, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.magicAttackMin).toString(), x, y + lineGap * 4, digitW, 0);
            g.setClip(x, y, clipWidth, clipHeight);
            g.drawImage(barHorizontal, x + magicAttackDigits * digitW + 1, (y + lineGap * 4) + 1, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.magicAttackMax).toString(), (x + magicAttackDigits * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.magicDefense).toString(), x, y + lineGap * 5, digitW, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.critical).toString(), x, y + lineGap * 6, digitW, 0);
            Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.dodge).toString(), x, y + lineGap * 7, digitW, 0);
        } else if (mode == 1 || mode == 2 || mode == 3) {
            short oldMaxHp = 0, oldMaxMp = 0, oldAttackMin = 0, oldAttackMax = 0, oldDefense = 0, oldMagicAttackMin = 0, oldMagicAttackMax = 0, oldMagicDefense = 0;
            byte oldCritical = 0, oldDodge = 0;
            attackDigits = new StringBuffer().append("").append(p.attackMin).toString().length();
            magicAttackDigits = new StringBuffer().append("").append(p.magicAttackMin).toString().length();
            // Without a selected item the preview shows the same plain values.
            if (shownEquip == null) {
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.maxHp).toString(), (x + hpDigits * digitW) + slashW + 2, y, digitW, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.maxMp).toString(), (x + mpDigits * digitW) + slashW + 2, y + lineGap, digitW, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.attackMin).toString(), x, y + lineGap * 2, digitW, 0);
                g.setClip(x, y, clipWidth, clipHeight);
                g.drawImage(barHorizontal, x + attackDigits * digitW + 1, (y + lineGap * 2) + 1, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.attackMax).toString(), (x + attackDigits * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.defense).toString(), x, y + lineGap * 3, digitW, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.magicAttackMin).toString(), x, y + lineGap * 4, digitW, 0);
                g.setClip(x, y, clipWidth, clipHeight);
                g.drawImage(barHorizontal, x + magicAttackDigits * digitW + 1, (y + lineGap * 4) + 1, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.magicAttackMax).toString(), (x + magicAttackDigits * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.magicDefense).toString(), x, y + lineGap * 5, digitW, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.critical).toString(), x, y + lineGap * 6, digitW, 0);
                Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.dodge).toString(), x, y + lineGap * 7, digitW, 0);
            } else {
                // Preview: current stats with the equipped item in the same slot swapped for the selected one
                EquipKind worn = p.equipment[shownEquip.slot];
                if (worn != null) {
                    oldMaxHp = worn.hpBonus;
                    oldMaxMp = worn.mpBonus;
                    oldAttackMin = worn.attackBonus;
                    oldAttackMax = worn.defenseBonus;
                    oldDefense = worn.agilityBonus;
                    oldMagicAttackMin = worn.luckBonus;
                    oldMagicAttackMax = worn.hitBonus;
                    oldMagicDefense = worn.dodgeBonus;
                    oldCritical = worn.critBonus;
                    oldDodge = worn.element;
                }
                // Each preview is current plus the new item's bonus minus the worn one's: maxHp
                // 300, worn +20 and new +50 give 330, drawn in the increase font with an arrow.
                int newMaxHp = p.maxHp + shownEquip.hpBonus - oldMaxHp;
                int newMaxMp = p.maxMp + shownEquip.mpBonus - oldMaxMp;
                int newAttackMin = p.attackMin + shownEquip.attackBonus - oldAttackMin;
                int newAttackMax = p.attackMax + shownEquip.defenseBonus - oldAttackMax;
                int newDefense = p.defense + shownEquip.agilityBonus - oldDefense;
                int newMagicAttackMin = p.magicAttackMin + shownEquip.luckBonus - oldMagicAttackMin;
                int newMagicAttackMax = p.magicAttackMax + shownEquip.hitBonus - oldMagicAttackMax;
                int newMagicDefense = p.magicDefense + shownEquip.dodgeBonus - oldMagicDefense;
                int newCritical = p.critical + shownEquip.critBonus - oldCritical;
                int newDodge = p.dodge + shownEquip.element - oldDodge;
                int newDigits = new StringBuffer().append("").append(newMaxHp).toString().length();
                // For max HP and max MP, a preview above 9999, or no change, falls back to the
                // current value in the plain font.
                if (newMaxHp > p.maxHp && newMaxHp <= 9999) {
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newMaxHp).toString(), (x + hpDigits * digitW) + slashW + 2, y, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    // The marker sits 1 px after the new number. That number starts slashW + 2 px
                    // after the slash's left edge, so its digit count newDigits sets where the marker
                    // goes.
                    g.drawImage(increaseArrow, x + hpDigits * digitW + slashW + newDigits * digitW + 3, y, 0);
                } else if (newMaxHp < p.maxHp && newMaxHp <= 9999) {
                    Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newMaxHp).toString(), (x + hpDigits * digitW) + slashW + 2, y, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + hpDigits * digitW + slashW + newDigits * digitW + 3, y, 0);
                } else {
                    Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.maxHp).toString(), (x + hpDigits * digitW) + slashW + 2, y, digitW, 0);
                }
                newDigits = new StringBuffer().append("").append(newMaxMp).toString().length();
                if (newMaxMp > p.maxMp && newMaxMp <= 9999) {
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newMaxMp).toString(), (x + mpDigits * digitW) + slashW + 2, y + lineGap, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(increaseArrow, x + mpDigits * digitW + slashW + newDigits * digitW + 3, y + lineGap, 0);
                } else if (newMaxMp < p.maxMp && newMaxMp <= 9999) {
                    Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newMaxMp).toString(), (x + mpDigits * digitW) + slashW + 2, y + lineGap, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + mpDigits * digitW + slashW + newDigits * digitW + 3, y + lineGap, 0);
                } else {
                    Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.maxMp).toString(), (x + mpDigits * digitW) + slashW + 2, y + lineGap, digitW, 0);
                }
                int newAttackMinDigits = new StringBuffer().append("").append(newAttackMin).toString().length();
                int newAttackMaxDigits = new StringBuffer().append("").append(newAttackMax).toString().length();
                // Attack min and max are judged as a pair. The row goes green when either one rises and
                // they are not both above 999, even if the other drops. It goes red when either
                // drops and neither rises.
                if (newAttackMin <= p.attackMin && newAttackMax <= p.attackMax || newAttackMin > 999 && newAttackMax > 999) {
                    // Reached when neither value rises. Both unchanged, or both above 999, draw
                    // the current pair plain; any drop shows the new pair in red with a down
                    // arrow, so min 10 to 10 with max 20 to 18 is red.
                    if (newAttackMin >= p.attackMin && (newAttackMax >= p.attackMax || newAttackMin > 999 && newAttackMax > 999)) {
                        Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.attackMin).toString(), x, y + lineGap * 2, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        int attackMinDigits = new StringBuffer().append("").append(p.attackMin).toString().length();
                        g.drawImage(barHorizontal, x + attackMinDigits * digitW + 1, (y + lineGap * 2) + 1, 0);
                        Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.attackMax).toString(), (x + attackMinDigits * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
                    } else {
                        Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newAttackMin).toString(), x, y + lineGap * 2, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(barHorizontalRed, x + newAttackMinDigits * digitW + 1, (y + lineGap * 2) + 1, 0);
                        Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newAttackMax).toString(), (x + newAttackMinDigits * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(decreaseArrow, (x + newAttackMinDigits * digitW) + barW + newAttackMaxDigits * digitW + 4, y + lineGap * 2, 0);
                    }
                } else {
                    // The increase arrow's x skips the new attack min digits, the bar and the new attack max
                    // digits.
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newAttackMin).toString(), x, y + lineGap * 2, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(barHorizontalGreen, x + newAttackMinDigits * digitW + 1, (y + lineGap * 2) + 1, 0);
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newAttackMax).toString(), (x + newAttackMinDigits * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(increaseArrow, x + newAttackMinDigits * digitW + barW + newAttackMaxDigits * digitW + 3, y + lineGap * 2, 0);
                }
                newDigits = new StringBuffer().append("").append(newDefense).toString().length();
                // Attack, defense and both magic stats are capped at 999 here, not at 9999 as
                // max HP and max MP are.
                if (newDefense > p.defense && newDefense <= 999) {
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newDefense).toString(), x, y + lineGap * 3, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(increaseArrow, x + newDigits * digitW + 1, y + lineGap * 3, 0);
                } else if (newDefense < p.defense && newDefense <= 999) {
                    Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newDefense).toString(), x, y + lineGap * 3, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + newDigits * digitW + 1, y + lineGap * 3, 0);
                } else {
                    // For defense, a value over the cap, or no change, shows the current value.
                    Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(p.defense).toString(), x, y + lineGap * 3, digitW, 0);
                }
                int newMagicAttackMinDigits = new StringBuffer().append("").append(newMagicAttackMin).toString().length();
                int newMagicAttackMaxDigits = new StringBuffer().append("").append(newMagicAttackMax).toString().length();
                // Magic attack follows the same pairing rule as attack.
                if (newMagicAttackMin <= p.magicAttackMin && newMagicAttackMax <= p.magicAttackMax || newMagicAttackMin > 999 && newMagicAttackMax > 999) {
                    // Unlike the attack row, this branch draws the preview values, which differ from
                    // the current ones only when both exceed 999.
                    if (newMagicAttackMin >= p.magicAttackMin && newMagicAttackMax >= p.magicAttackMax || newMagicAttackMin > 999 && newMagicAttackMax > 999) {
                        Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(newMagicAttackMin).toString(), x, y + lineGap * 4, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(barHorizontal, x + newMagicAttackMinDigits * digitW + 1, (y + lineGap * 4) + 1, 0);
                        Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(newMagicAttackMax).toString(), (x + newMagicAttackMinDigits * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
                    } else {
                        Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newMagicAttackMin).toString(), x, y + lineGap * 4, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(barHorizontalRed, x + newMagicAttackMinDigits * digitW + 1, (y + lineGap * 4) + 1, 0);
                        Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newMagicAttackMax).toString(), (x + newMagicAttackMinDigits * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(decreaseArrow, (x + newMagicAttackMinDigits * digitW) + barW + newMagicAttackMaxDigits * digitW + 3, y + lineGap * 4, 0);
                    }
                } else {
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newMagicAttackMin).toString(), x, y + lineGap * 4, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(barHorizontalGreen, x + newMagicAttackMinDigits * digitW + 1, (y + lineGap * 4) + 1, 0);
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newMagicAttackMax).toString(), (x + newMagicAttackMinDigits * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(increaseArrow, x + newMagicAttackMinDigits * digitW + barW + newMagicAttackMaxDigits * digitW + 3, y + lineGap * 4, 0);
                }
                newDigits = new StringBuffer().append("").append(newMagicDefense).toString().length();
                if (newMagicDefense > p.magicDefense && newMagicDefense <= 999) {
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newMagicDefense).toString(), x, y + lineGap * 5, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(increaseArrow, x + newDigits * digitW + 1, y + lineGap * 5, 0);
                } else if (newMagicDefense < p.magicDefense && newMagicDefense <= 999) {
                    Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newMagicDefense).toString(), x, y + lineGap * 5, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + newDigits * digitW + 1, y + lineGap * 5, 0);
                } else {
                    // For magic defense, critical and dodge, a value over the cap is drawn as the
                    // preview value in the plain font.
                    Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(newMagicDefense).toString(), x, y + lineGap * 5, digitW, 0);
                }
                // Critical and dodge follow the magic defense pattern, including the plain preview
                // value above 999.
                newDigits = new StringBuffer().append("").append(newCritical).toString().length();
                if (newCritical > p.critical && newCritical <= 999) {
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newCritical).toString(), x, y + lineGap * 6, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(increaseArrow, x + newDigits * digitW + 1, y + lineGap * 6, 0);
                } else if (newCritical < p.critical && newCritical <= 999) {
                    Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newCritical).toString(), x, y + lineGap * 6, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + newDigits * digitW + 1, y + lineGap * 6, 0);
                } else {
                    Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(newCritical).toString(), x, y + lineGap * 6, digitW, 0);
                }
                newDigits = new StringBuffer().append("").append(newDodge).toString().length();
                if (newDodge > p.dodge && newDodge <= 999) {
                    Collision.drawNumber(g, increaseFont, new StringBuffer().append("").append(newDodge).toString(), x, y + lineGap * 7, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(increaseArrow, x + newDigits * digitW + 1, y + lineGap * 7, 0);
                } else if (newDodge < p.dodge && newDodge <= 999) {
                    Collision.drawNumber(g, decreaseFont, new StringBuffer().append("").append(newDodge).toString(), x, y + lineGap * 7, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + newDigits * digitW + 1, y + lineGap * 7, 0);
                } else {
                    Collision.drawNumber(g, digitFont, new StringBuffer().append("").append(newDodge).toString(), x, y + lineGap * 7, digitW, 0);
                }
            }
        }
    }

    private void drawHeaderRightCap(Graphics g, int x, int y, int totalWidth) {
        int capW = barImage2.getWidth(), capH = barImage2.getHeight();
        g.setColor(13794360);
        // The fill covers the width minus the cap, and the cap image ends the bar: width 92 with
        // an 8 px cap fills 84 px.
        g.fillRect(x, y, totalWidth - capW, capH);
        g.drawImage(barImage2, x + totalWidth - capW, y, 0);
    }

    private void drawRightCap(Graphics g, int x, int y, int totalWidth) {
        int capW = barImage3.getWidth(), capH = barImage3.getHeight();
        g.setColor(12412941);
        // Same as drawHeaderRightCap, with barImage3 and another fill colour.
        g.fillRect(x, y, totalWidth - capW, capH);
        g.drawImage(barImage3, x + totalWidth - capW, y, 0);
    }

    /**
     * For totalWidth 100 and a 6 px cap, the fill runs from x + 6 for 88 px and the right cap sits
     * at x + 94. The left end comes from Collision.drawTransformed.
     */
    private void drawBothCaps(Graphics g, int x, int y, int totalWidth) {
        int capW = barImage3.getWidth(), capH = barImage3.getHeight();
        g.setColor(12412941);
        g.fillRect(x + capW, y, totalWidth - capW * 2, capH);
        g.drawImage(barImage3, x + totalWidth - capW, y, 0);
        Collision.drawTransformed(g, barImage3, x, y, 2);
    }

    private void drawHighlightBothCaps(Graphics g, int x, int y, int totalWidth) {
        // Sized from barImage3 but drawn with barImage4, so the two images must share a size; used
        // for the highlighted stage row.
        int capW = barImage3.getWidth(), capH = barImage3.getHeight();
        g.setColor(8403200);
        g.fillRect(x + capW, y, totalWidth - capW * 2, capH);
        g.drawImage(barImage4, x + totalWidth - capW, y, 0);
        Collision.drawTransformed(g, barImage4, x, y, 2);
    }

    private void drawOptionsBox(Graphics g, int x, int y) {
        // Draws only the sliding frame; tab 6 uses it while the box is in motion.
        drawBorder(g, x + panelX, y + panelY, boxWidth, panelHeight);
    }

    private void drawOptionList(Graphics g, int x, int y) {
        drawBorder(g, x + panelX, y + panelY, boxWidth, panelHeight);
        g.setClip(x + panelX + 3, y + panelY + 3, boxWidth - 6, panelHeight - 6);
        // Rows share the space left after the text: innerHeight 64 with 16 px lines gives (64 -
        // 32) / 3 = 10, placing the rows 10 and 36 px down.
        int opGap = (innerHeight - Draw.font.lineHeight() * equipActions.length) / (equipActions.length + 1);
        for (int i = 0; i < equipActions.length; i++) {
            // Text is centred for two characters; the selected row is redrawn in the highlight
            // colour over the plain one.
            Draw.font.drawString(g, equipActions[i], x + innerX + (innerWidth - Draw.font.charWidth() * 2) / 2, y + innerY + i * (Draw.font.lineHeight() + opGap) + opGap, -1, 0, (byte) 1);
            if (selectedIndex == i) {
                Draw.font.drawString(g, equipActions[i], x + innerX + (innerWidth - Draw.font.charWidth() * 2) / 2, y + innerY + i * (Draw.font.lineHeight() + opGap) + opGap, -2982856, 0, (byte) 1);
            }
        }
    }

	private void paintSkillView(final Graphics g, final int offsetX, int offsetY)
	{
	  int digitWidth = this.digitFont.getWidth() / 10;
	  int slashWidth = this.slashImage.getWidth();
	  for (int i = 0; i < this.headImages.length; ++i)
	  {
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    // Head images overlap by 11 px, so each hero starts one image width minus 11 to the right
	    // of the last.
	    int spriteStep = this.headImages[i].getWidth() - 11;
	    int charHeight = this.headImages[i].getHeight();
	    int charX = offsetX + 15 + i * spriteStep;
	    int charY = offsetY + 25;
	    int mpBarOffset = 12;
	    g.drawImage(this.headImages[i], charX, charY, 0);
	    // It stays 0, a still first frame, unless mode2 is 0 or 5.
	    int animFrame = 0;
	    if ((this.mode2 == 0) || (this.mode2 == 5)) {
	      animFrame = Collision.tick % 8;
	    }
	    // The selection light marks the chosen hero except while picking a target.
	    if ((this.focused) && (this.secondaryHeroIdx == i) && (this.mode2 != 5)) {
	      Collision.drawFrame(g, this.lightImage, SceneManager.columnIndexes[animFrame], this.lightImage.getWidth() / 3, this.lightImage.getHeight(), 0, charX, charY);
	    }
	    if ((this.focused) && (this.mode2 == 5)) {
	      // Kind 3 glows only on the hero at skillTargetIdx. Kind 4 writes every hero's job name
	      // instead. secondarySkill() must return an object here, because kind is read without a
	      // check.
	      GameObject skillObj = secondarySkill();
	      switch (skillObj.type)
	      {
	      case 3:
	        if (i == this.skillTargetIdx) {
	          Collision.drawFrame(g, this.glowImage, SceneManager.columnIndexes[animFrame], this.glowImage.getWidth() / 3, this.glowImage.getHeight(), 0, charX, charY);
	        }
	        break;
	      case 4:
	        g.setColor(15927878);
	        g.drawString(this.heroes[i].info.name, charX + 11, charY + 5, 0);
	        break;
	      }
	    }
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    drawHpBar(g, this.heroes[i], charX + 15, charY + 7 + charHeight);
	    drawMpBar(g, this.heroes[i], charX + 15, charY + 7 + mpBarOffset + charHeight);
	    // The digit count positions the slash and the second number. For example, hp 123 with
	    // 6 px digits puts the slash at charX + 15 + 18 + 1.
	    int hpDigits = new StringBuffer().append("").append(this.heroes[i].hp).toString().length();
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].hp).toString(), charX + 15, charY + charHeight + 2, digitWidth, 0);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    g.drawImage(this.slashImage, charX + 15 + hpDigits * digitWidth + 1, charY + charHeight + 2, 0);
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].maxHp).toString(), charX + 15 + hpDigits * digitWidth + slashWidth + 2, charY + charHeight + 2, digitWidth, 0);
	    // hpDigits is reused for the second line, which shows mp over maxMp.
	    hpDigits = new StringBuffer().append("").append(this.heroes[i].mp).toString().length();
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].mp).toString(), charX + 15, charY + charHeight + 14, digitWidth, 0);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    g.drawImage(this.slashImage, charX + 15 + hpDigits * digitWidth + 1, charY + charHeight + 14, 0);
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].maxMp).toString(), charX + 15 + hpDigits * digitWidth + slashWidth + 2, charY + charHeight + 14, digitWidth, 0);
	  }
	  
	  int sectionWidth = 201;
	  int sectionHeight = 117;
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // offsetY here is the parameter, already below the header; the field this.offsetY is added
	  // again, as in drawDetailPanel.
	  drawBorder(g, offsetX + 20, offsetY + this.offsetY + 64, sectionWidth, sectionHeight);
	  int barWidth = 120;
	  int slotWidth = this.slotImage.getWidth();
	  int slotHeight = this.slotImage.getHeight() + 4;
	  int scrollDivisor = 5;
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // Five row bars sit behind the visible skill rows, slot height plus 4 px apart.
	  for (int row = 0; row < scrollDivisor; ++row) {
	    drawRightCap(g, offsetX + slotWidth + 59, offsetY + this.offsetY + 64 + 14 + row * slotHeight, barWidth);
	  }
	  int spriteWidth;
	  int spriteHeight;
	  int menuWidth;
	  int[] cursorPalette;
	  if (this.skillMenu != null)
	  {
	    // The skill icon sheet holds nine frames side by side, picked by spriteIndex.
	    spriteWidth = this.skillIconImage.getWidth() / 9;
	    spriteHeight = this.skillIconImage.getHeight();
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    menuWidth = this.skillMenu.getWidth();
	    for (int i = 0; i < this.skillMenu.visibleCount(); ++i) {
	      int itemIndex = i + this.skillMenu.firstVisible();
	      // firstVisible() plus the row must stay below the second hero's skillList size, or
	      // elementAt throws.
	      GameObject skillObj = (GameObject)secondaryHero().skillList.elementAt(itemIndex);
	      // The icon frame is the skill's frameCount value.
	      Collision.drawFrame(g, this.skillIconImage, skillObj.frameCount, spriteWidth, spriteHeight, 0, offsetX + 41, offsetY + this.offsetY + 64 + 14 + i * slotHeight);
	      g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	      // full charge slots first, then the empty ones drawn over them
	      for (int j = 0; j < skillObj.dropRate; ++j) {
	        // Marks step half the arrow image width plus 1 px, starting just right of the menu
	        // width.
	        g.drawImage(this.arrowImages[1], offsetX + 61 + j * (this.arrowImages[1].getWidth() / 2 + 1) + menuWidth + 3 - 16, offsetY + this.offsetY + 64 + 14 + 2 + i * slotHeight, 0);
	      }
	      // Empty marks cover the first dropRate - hitRate positions, so the filled ones end up on
	      // the right. With dropRate 5 and hitRate 2, positions 0-2 show empty and 3-4 show full.
	      for (int j = 0; j < skillObj.dropRate - skillObj.hitRate; ++j) {
	        g.drawImage(this.arrowImages[0], offsetX + 61 + j * (this.arrowImages[0].getWidth() / 2 + 1) + menuWidth + 3 - 16, offsetY + this.offsetY + 64 + 14 + 2 + i * slotHeight, 0);
	      }
	    }
	    // The second array is the highlight palette; in mode2 1 its first colour changes so the
	    // selected row stands out.
	    cursorPalette = new int[] { 16711500, 0, 1 };
	    final int[] cursorColors = new int[] { 16711500, 0, 1 };
	    if (this.mode2 == 1) {
	      cursorColors[0] = 16711680;
	    }
	    this.skillMenu.paint(g, offsetX + slotWidth + 60, offsetY + this.offsetY + 64 + 12, cursorPalette, cursorColors, (byte)1);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    // The scroll bar takes the last item index.
	    scrollDivisor = this.skillMenu.getItemCount() - 1;
	    drawScrollBar(g, offsetX + 82 + 6 * (slotWidth + 4), offsetY + this.offsetY + 64 + 12, 92, scrollDivisor, this.skillMenu.selectedIndex());
	  }
	  int footerHeight = 76;
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // The description box sits below the list.
	  drawBorder(g, offsetX + 20, offsetY + this.offsetY + sectionHeight + 67, sectionWidth, footerHeight);
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  if (this.skillLabel != null) {
	    this.skillLabel.draw(g, offsetX + 30, offsetY + this.offsetY + 70 + sectionHeight);
	  }
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // mode2 2 draws the action box, 3 the upgrade prompt, 4 the upgrade result and 6 the
	  // detailTitle message.
	  if (this.mode2 == 2) {
	    paintUseView(g, offsetX, offsetY);
	  } else if (this.mode2 == 3) {
	    paintMoneyView(g, offsetX, offsetY);
	  } else if (this.mode2 == 4) {
	    drawMessage(g, offsetX, offsetY, "\u5347\u7ea7\u6210\u529f", "\u91d1\u94b1\u4e0d\u8db3\uff01\u662f\u5426\u8d2d\u4e70\uff1f", this.confirmed);
	  } else if (this.mode2 == 6) {
	    drawMessage(g, offsetX, offsetY, this.detailTitle, this.detailTitle, false);
	  }
	}

	private void drawHpBar(final Graphics g,final Player hero,final int x,final int y)
	{
	  int barWidth = 43;
	  g.drawImage(this.barBackground, x, y, 0);
	  // The fill width is hp * 43 / maxHp. For example, 30 of 120 gives 10 px. A maxHp
	  // value of 0 throws ArithmeticException.
	  drawTriToneBar(g, x + 2, y + 1, hero.hp * barWidth / hero.maxHp);
	}

	private void drawMpBar(final Graphics g,final Player hero,final int x,final int y)
	{
	  int barWidth = 43;
	  g.drawImage(this.barBackground, x, y, 0);
	  // Same scaling as the HP bar, using mp over maxMp; maxMp must not be 0.
	  drawSolidBar(g, x + 2, y + 1, hero.mp * barWidth / hero.maxMp);
	}

	private void paintUseView(final Graphics g,final int offsetX,final int offsetY)
	{
	  drawBorder(g, offsetX + this.panelX, offsetY + this.panelY, this.boxWidth, this.panelHeight);
	  g.setClip(offsetX + this.panelX + 3, offsetY + this.panelY + 3, this.boxWidth - 6, this.panelHeight - 6);
	  GameObject skillObj = secondarySkill();
	  // Mirrors the choice in updateUseSkill: direct skills show both actions, or use alone when
	  // hitRate is 0 or less; other skills with hitRate above 0 show upgrade alone.
	  if ((skillObj.type >= 3) && (isDirectSkill(skillObj)))
	  {
	    if (skillObj.hitRate > 0)
	    {
	      int gap = (this.innerHeight - Draw.font.lineHeight() * SceneManager.actionNames.length) / (SceneManager.actionNames.length + 1);
	      for (int i = 0; i < SceneManager.actionNames.length; ++i)
	      {
	        Draw.font.drawString(g, SceneManager.actionNames[i], offsetX + this.innerX + (this.innerWidth - Draw.font.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.font.lineHeight() + gap) + gap, -1, 0, (byte)1);
	        if (this.actionIndex == i) {
	          Draw.font.drawString(g, SceneManager.actionNames[i], offsetX + this.innerX + (this.innerWidth - Draw.font.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.font.lineHeight() + gap) + gap, -2982856, 0, (byte)1);
	        }
	      }
	    }
	    else
	    {
	      int gap = (this.innerHeight - Draw.font.lineHeight() * SceneManager.useOnly.length) / (SceneManager.useOnly.length + 1);
	      for (int i = 0; i < SceneManager.useOnly.length; ++i)
	      {
	        Draw.font.drawString(g, SceneManager.useOnly[i], offsetX + this.innerX + (this.innerWidth - Draw.font.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.font.lineHeight() + gap) + gap, -1, 0, (byte)1);
	        if (this.actionIndex == i) {
	          Draw.font.drawString(g, SceneManager.useOnly[i], offsetX + this.innerX + (this.innerWidth - Draw.font.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.font.lineHeight() + gap) + gap, -2982856, 0, (byte)1);
	        }
	      }
	    }
	  }
	  else if (skillObj.hitRate > 0)
	  {
	    int gap = (this.innerHeight - Draw.font.lineHeight() * SceneManager.upgradeLabels.length) / (SceneManager.upgradeLabels.length + 1);
	    for (int i = 0; i < SceneManager.upgradeLabels.length; ++i)
	    {
	      Draw.font.drawString(g, SceneManager.upgradeLabels[i], offsetX + this.innerX + (this.innerWidth - Draw.font.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.font.lineHeight() + gap) + gap, -1, 0, (byte)1);
	      if (this.actionIndex == i) {
	        Draw.font.drawString(g, SceneManager.upgradeLabels[i], offsetX + this.innerX + (this.innerWidth - Draw.font.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.font.lineHeight() + gap) + gap, -2982856, 0, (byte)1);
	      }
	    }
	  }
	}

	private void paintMoneyView(final Graphics g,final int offsetX,final int offsetY)
	{
	  int digitwidth = this.digitFont.getWidth() / 10;
	  drawBorder(g, offsetX + this.panelX, offsetY + this.panelY, this.boxWidth, this.panelHeight);
	  g.setClip(offsetX + this.panelX + 3, offsetY + this.panelY + 3, this.boxWidth - 6, this.panelHeight - 6);
	  // The contents wait for the slide to end, since the box is still growing while active is
	  // false.
	  if (this.active)
	  {
	    // Current money is written at the left and the upgrade price at the right, 40 px above
	    // panelY + innerHeight, each number right after its label.
	    Draw.font.drawString(g, "\u73b0\u6709\u91d1\u94b1\uff1a", offsetX + this.innerX + 20, offsetY + this.panelY + this.innerHeight - 40, -256, 0, (byte)1);
	    Draw.font.drawString(g, "\u9700\u8981\u91d1\u94b1\uff1a", offsetX + this.innerX + 130, offsetY + this.panelY + this.innerHeight - 40, -256, 0, (byte)1);
	    GameObject skillObj = secondarySkill();
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(skillObj.money).toString(), offsetX + this.innerX + 130 + Draw.font.stringWidth("\u9700\u8981\u91d1\u94b1\uff1a"), offsetY + this.panelY + this.innerHeight - 40 + 5, digitwidth, 0);
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(GameCanvas.inventory.money).toString(), offsetX + this.innerX + 20 + Draw.font.stringWidth("\u73b0\u6709\u91d1\u94b1\uff1a"), offsetY + this.panelY + this.innerHeight - 40 + 5, digitwidth, 0);
	    // buttonAnimation must be set, which setUpgradeLabel did when the prompt opened.
	    this.buttonAnimation.draw(g, offsetX + this.panelX, offsetY + this.panelY + 4);
	    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
	    drawUpgradeBack(g, offsetX + this.innerX + 3, offsetY + this.panelY + this.innerHeight - 3, this.innerWidth - 6);
	  }
	}

	private void drawMessage(final Graphics g,final int offsetX,final int offsetY,final String messageA,final String messageB,final boolean successFlag)
	{
	  drawBorder(g, offsetX + this.panelX, offsetY + this.panelY, this.boxWidth, this.panelHeight);
	  g.setClip(offsetX + this.panelX + 3, offsetY + this.panelY + 3, this.boxWidth - 6, this.panelHeight - 6);
	  // Centring counts characters: 4 characters of 12 px in a 240 px box start 96 px in.
	  if (successFlag) {
	    Draw.font.drawString(g, messageA, offsetX + this.innerX + (this.innerWidth - Draw.font.charWidth() * messageA.length()) / 2, offsetY + this.innerY + 4, -15139072, 0, (byte)1);
	  } else {
	    Draw.font.drawString(g, messageB, offsetX + this.innerX + (this.innerWidth - Draw.font.charWidth() * messageB.length()) / 2, offsetY + this.innerY + 4, -65536, 0, (byte)1);
	  }
	}

	private void drawOkBack(final Graphics g, final int x, final int y, final int width) {
	  // Both labels sit one text line above y; the right one ends at x + width.
	  Draw.font.drawString(g, SceneManager.confirmLabels[0], x, y - Draw.font.lineHeight(), -256, 0, (byte)1);
	  Draw.font.drawString(g, SceneManager.confirmLabels[1], x + width - Draw.font.stringWidth(SceneManager.confirmLabels[1]), y - Draw.font.lineHeight(), -256, 0, (byte)1);
	}

	private void drawUpgradeBack(final Graphics g, final int x, final int y, final int width) {
	  Draw.font.drawString(g, SceneManager.upgradeBackLabels[0], x, y - Draw.font.lineHeight(), -256, 0, (byte)1);
	  Draw.font.drawString(g, SceneManager.upgradeBackLabels[1], x + width - Draw.font.stringWidth(SceneManager.confirmLabels[1]), y - Draw.font.lineHeight(), -256, 0, (byte)1);
	}

	private void paintItemView(final Graphics g,final int offsetX,final int offsetY)
	{
	  int digitWidth = this.digitFont.getWidth() / 10;
	  int slashWidth = this.slashImage.getWidth();
	  for (int i = 0; i < this.headImages.length; ++i)
	  {
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    int spriteStep = this.headImages[i].getWidth() - 11;
	    int charHeight = this.headImages[i].getHeight();
	    int charX = offsetX + 15 + i * spriteStep;
	    int charY = offsetY + 25;
	    int mpBarOffset = 12;
	    g.drawImage(this.headImages[i], charX, charY, 0);
	    // At dialogStep 2 the hero at itemTargetIdx glows as the target.
	    if ((this.dialogStep == 2) && (this.itemTargetIdx == i)) {
	      Collision.drawFrame(g, this.glowImage, SceneManager.columnIndexes[Collision.tick % 8], this.glowImage.getWidth() / 3, this.glowImage.getHeight(), 0, charX, charY);
	    }
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    drawHpBar(g, this.heroes[i], charX + 15, charY + 7 + charHeight);
	    drawMpBar(g, this.heroes[i], charX + 15, charY + 7 + mpBarOffset + charHeight);
	    int hpDigits = new StringBuffer().append("").append(this.heroes[i].hp).toString().length();
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].hp).toString(), charX + 15, charY + charHeight + 2, digitWidth, 0);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    g.drawImage(this.slashImage, charX + 15 + hpDigits * digitWidth + 1, charY + charHeight + 2, 0);
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].maxHp).toString(), charX + 15 + hpDigits * digitWidth + slashWidth + 2, charY + charHeight + 2, digitWidth, 0);
	    hpDigits = new StringBuffer().append("").append(this.heroes[i].mp).toString().length();
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].mp).toString(), charX + 15, charY + charHeight + 14, digitWidth, 0);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    g.drawImage(this.slashImage, charX + 15 + hpDigits * digitWidth + 1, charY + charHeight + 14, 0);
	    Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].maxMp).toString(), charX + 15 + hpDigits * digitWidth + slashWidth + 2, charY + charHeight + 14, digitWidth, 0);
	  }
	  int slotWidth = this.slotImage.getWidth();
	  int slotHeight = this.slotImage.getHeight();
	  // The bag icon sheet holds twelve icons.
	  int iconWidth = this.iconSheetImage.getWidth() / 12;
	  int iconHeight = this.iconSheetImage.getHeight();
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  drawBorder(g, offsetX + 20, offsetY + this.offsetY + 64, 201, 117);
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // A 4 x 8 grid of slots, slot height plus 6 px between rows.
	  for (int row = 0; row < 4; ++row) {
	    for (int col = 0; col < 8; ++col) {
	      g.drawImage(this.slotImage, offsetX + 34 + col * (slotWidth + 4), offsetY + this.offsetY + 64 + 16 + row * (slotHeight + 6), 0);
	    }
	  }
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  if ((this.focused) && (this.dialogStep == 0)) {
	    // Past row 3 the cursor stays on the fourth visible row.
	    if (this.gridCursor.row > 3) {
	      Collision.drawFrame(g, this.slotCursorImage, SceneManager.columnIndexes[Collision.tick % 8], this.slotCursorImage.getWidth() / 3, this.slotCursorImage.getHeight(), 0, offsetX + 32 + this.gridCursor.column * (slotWidth + 4), offsetY + this.offsetY + 64 + 14 + 3 * (slotHeight + 6));
	    } else {
	      Collision.drawFrame(g, this.slotCursorImage, SceneManager.columnIndexes[Collision.tick % 8], this.slotCursorImage.getWidth() / 3, this.slotCursorImage.getHeight(), 0, offsetX + 32 + this.gridCursor.column * (slotWidth + 4), offsetY + this.offsetY + 64 + 14 + this.gridCursor.row * (slotHeight + 6));
	    }
	  }
	  Vector items = currentList();
	  if (!items.isEmpty()) {
	    for (int i = 0; i < items.size(); ++i)
	    {
	      ItemSlot slot = (ItemSlot)items.elementAt(i);
	      int column = i % 8;
	      int row = i / 8;
	      // past the fourth row the grid scrolls so that the cursor row stays the last visible one
	      if (this.gridCursor.row > 3)
	      {
	        // With the cursor on row 5, rows 2 to 5 are drawn, moved up two row steps.
	        if ((row >= this.gridCursor.row - 3) && (row <= this.gridCursor.row))
	        {
	          Collision.drawFrame(g, this.iconSheetImage, slot.prop.iconIndex, iconWidth, iconHeight, 0, offsetX + 36 + column * (slotWidth + 4), offsetY - (this.gridCursor.row - 3) * (slotHeight + 6) + this.offsetY + 64 + 14 + 4 + row * (slotHeight + 6));
	          // Counts are right-aligned against x + 50 plus the column step.
	          Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(slot.count).toString(), offsetX + 50 + column * (slotWidth + 4) - new StringBuffer().append("").append(slot.count).toString().length() * digitWidth, offsetY - (this.gridCursor.row - 3) * (slotHeight + 6) + this.offsetY + 64 + 14 + 4 + 7 + row * (slotHeight + 6), digitWidth, 0);
	        }
	      }
	      else if (row < 4)
	      {
	        Collision.drawFrame(g, this.iconSheetImage, slot.prop.iconIndex, iconWidth, iconHeight, 0, offsetX + 36 + column * (slotWidth + 4), offsetY + this.offsetY + 64 + 14 + 4 + row * (slotHeight + 6));
	        Collision.drawNumber(g, this.digitFont, new StringBuffer().append("").append(slot.count).toString(), offsetX + 50 + column * (slotWidth + 4) - new StringBuffer().append("").append(slot.count).toString().length() * digitWidth, offsetY + this.offsetY + 64 + 14 + 4 + 7 + row * (slotHeight + 6), digitWidth, 0);
	      }
	    }
	  }
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // Last row index for the scroll bar; an empty bag gives 0.
	  int lastRow = (items.size() - 1) / 8;
	  drawScrollBar(g, offsetX + 40 + 8 * (slotWidth + 4), offsetY + this.offsetY + 64 + 16, 92, lastRow, this.gridCursor.selectedRow());
	  int boxW = 201;
	  int boxH = 76;
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  drawBorder(g, offsetX + 20, offsetY + this.offsetY + 117 + 67, boxW, boxH);
	  // The description shows only while the page has focus.
	  if ((this.focused) && (this.itemLabel != null)) {
	    this.itemLabel.draw(g, offsetX + 30, offsetY + this.offsetY + 117 + 70);
	  }
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  if (this.dialogStep == 1) {
	    drawUseMenu(g, offsetX, offsetY);
	  } else if (this.dialogStep == 3) {
	    // The result box text depends on the flags applyItemEffect left.
	    if (this.inputBlocked) {
	      drawMessage(g, offsetX, offsetY, this.message, this.message, this.actionDone);
	    } else if (this.attributeFull) {
	      drawMessage(g, offsetX, offsetY, this.message, "\u5c5e\u6027\u5df2\u6ee1\uff0c\u65e0\u6cd5\u4f7f\u7528!", false);
	    } else {
	      drawMessage(g, offsetX, offsetY, this.message, "\u65e0\u6cd5\u4f7f\u7528", this.actionDone);
	    }
	  }
	}

    private void drawUseMenu(Graphics graphics, int x, int y) {
        drawBorder(graphics, x + panelX, y + panelY, boxWidth, panelHeight);
        graphics.setClip(x + panelX + 3, y + panelY + 3, boxWidth - 6, panelHeight - 6);
        // Same spacing rule as drawOptionList, over the two use or back entries.
        int gap = ((innerHeight - Draw.font.lineHeight()
                * useBackLabels.length) / (useBackLabels.length + 1));
        for (int i = 0; i < useBackLabels.length; i++) {
            Draw.font.drawString(graphics, useBackLabels[i], x + innerX
                    + ((innerWidth - Draw.font.charWidth() * 2) / 2), y
                    + innerY
                    + i
                    * (Draw.font.lineHeight() + gap) + gap,
                    -1, 0, (byte) 1);
            if (listCount == i) {
                Draw.font.drawString(graphics, useBackLabels[i], x + innerX
                        + (innerWidth - Draw.font.charWidth() * 2) / 2, y
                        + innerY
                        + i * (Draw.font.lineHeight() + gap) + gap,
                        -2982856,
                        0, (byte) 1);
            }
        }
    }

    private void drawCultivationScreen(Graphics graphics, int x, int y) {
        switch (finished) {
            case 0:
                // Step 0: a 144 x 97 box under the three rank lines, which are one text line plus
                // 4 px apart.
                int panelW = 144;
                int panelH = 97;
                graphics.setClip(x, y, clipWidth, clipHeight);
                drawBorder(graphics, x + 16, y + offsetY + 54, panelW, panelH);
                graphics.setClip(x, y, clipWidth, clipHeight);
                // The ring image is centred on the 176 px panel width.
                graphics.drawImage(circleBar, x
                        + ((176 - circleBar.getWidth()) / 2), y + 1, 0);
                for (int i = 0; i < rankLabels.length; i++) {
                    Draw.font.drawString(graphics, rankLabels[i], x + 20, y
                            + offsetY
                            + i * (Draw.font.lineHeight() + 4),
                            -9586, 3937536, (byte) 1);
                    Draw.font.drawString(graphics, detailLines[i], x + 20
                            + Draw.font.stringWidth(rankLabels[i]), y
                            + offsetY
                            + i * (Draw.font.lineHeight() + 4),
                            -16332771, 3937536, (byte) 1);
                }
                int slotW = panelW - 40;
                if (stageMenu != null) {
                    graphics.setColor(12412941);
                    // Stage rows are 30 px apart, starting four text lines down minus 12 px.
                    for (int row = 0; row < stageMenu.visibleCount(); row++) {
                        graphics.setClip(x, y, clipWidth, clipHeight);
                        // The first row is highlighted with a bobbing arrow only while the list is
                        // scrolled to the top, since that row is the next stage, the one
                        // updateCultivation accepts.
                        if (stageMenu.firstVisible() == 0) {
                            if (row == 0) {
                                drawHighlightBothCaps(graphics, x
                                        + 16
                                        + (panelW - slotW) / 2, y
                                        + offsetY
                                        + 4
                                        * (Draw.font.lineHeight() + 4)
                                        - 12
                                        + row
                                        * 30,
                                        slotW);
                                graphics.setClip(x, y, clipWidth, clipHeight);
                                graphics.drawImage(arrowImage, x + 114, y
                                        + offsetY + 4
                                        * (Draw.font.lineHeight() + 4)
                                        - 14
                                        + bobOffsets[Collision.tick
                                        % 15], 0);
                            } else {
                                drawBothCaps(graphics, x
                                        + 16
                                        + (panelW - slotW) / 2, y
                                        + offsetY
                                        + 4
                                        * (Draw.font.lineHeight() + 4)
                                        - 12
                                        + row * 30,
                                        slotW);
                            }
                        } else {
                            drawBothCaps(graphics, x + 16
                                    + (panelW - slotW) / 2, y
                                    + offsetY
                                    + 4
                                    * (Draw.font.lineHeight() + 4) - 12
                                    + row * 30,
                                    slotW);
                        }
                    }
                    // drawMenu paints the stage names over the rows.
                    drawMenu(graphics, stageMenu, x + 70, y
                            + offsetY
                            + 4
                            * (Draw.font.lineHeight() + 4) - 20, (byte) 0);
                }
                break;
            case 1:
                // Step 1 shows messageDialog under the ring.
                graphics.setClip(x, y, clipWidth, clipHeight);
                graphics.drawImage(circleBar, x
                        + ((176 - circleBar.getWidth()) / 2), y + 6, 0);
                if (messageDialog != null) {
                    messageDialog.draw(graphics, x + 22, y
                            + offsetY
                            + 10);
                }
                break;
            case 2:
                // Step 2 shows the shortfall question centred.
                graphics.setClip(x, y, clipWidth, clipHeight);
                Draw.font.drawString(graphics, "摄魂不足!是否购买",
                        x
                                + ((176 - Draw.font.stringWidth("摄魂不足!是否购买")) / 2),
                        y + offsetY + 60, -9586, 3937536, (byte) 1);
                break;
        }
    }

    private void drawQuestScreen(Graphics graphics, int x, int y) {
        int panelW = 201;
        int panelH = 167;
        graphics.setClip(x, y, clipWidth, clipHeight);
        drawBorder(graphics, x + 20, y + offsetY + 10, panelW, panelH);
        // Seven fixed row backgrounds are drawn at 20 px steps whether or not questMenu has that
        // many lines.
        int rowCount = 7;
        int rowWidth = 140;
        int rowH = 20;
        graphics.setClip(x, y, clipWidth, clipHeight);
        for (int row = 0; row < rowCount; row++) {
            drawRightCap(graphics, x + 40, y + offsetY + 30
                    + row
                    * rowH, rowWidth);
        }
        if (questMenu != null) {
            int[] colors = {16711500, 0, 1};
            int[] highlightColors = {16711500, 0, 1};
            // The selected quest is highlighted only while the page has focus.
            if (focused) {
                highlightColors[0] = 16711680;
            }
            questMenu.getItemCount();
            questMenu.paint(graphics, x + 45, y + offsetY + 28, colors,
                    highlightColors, (byte) 1);
            graphics.setClip(x, y, clipWidth, clipHeight);
            int lastIdx = questMenu.getItemCount() - 1;
            // The scroll bar gets the last line index rather than the count, together with
            // questIndex as its position.
            drawScrollBar(graphics, x + 55 + 140, y + offsetY + 28, 135, lastIdx,
                    questIndex);
        }
        int lowerH = 76;
        graphics.setClip(x, y, clipWidth, clipHeight);
        // The description box below shows questLabel only while focused.
        drawBorder(graphics, x + 20, y + offsetY + panelH + 12, panelW, lowerH);
        if (questLabel != null && focused) {
            questLabel
                    .draw(graphics, x + 30, y + offsetY + panelH + 16);
        }
    }

    private void drawHelpScreen(Graphics graphics) {
        int x = canvasWidth - clipWidth >> 1;
        int y = canvasHeight - clipHeight >> 1;
        int panelW = 201;
        int panelH = 246;
        graphics.setClip(x, y, clipWidth, clipHeight);
        // A 201 x 246 box holds the about or help text from infoDialog.
        drawBorder(graphics, x + 20, y + offsetY + 30, panelW, panelH);
        graphics.setClip(x, y, clipWidth, clipHeight);
        if (GameCanvas.instance.infoDialog != null) {
            GameCanvas.instance.infoDialog
                    .draw(graphics, x + 30, y + offsetY + 40);
        }
    }

    private void drawSlotGrid(Graphics graphics, int window_x, int window_y) {
        int col, row;
        int digitW = digitFont.getWidth() / 10;
        int panelW = 201;
        int listH = 126;
        int slotW = slotImage.getWidth();
        int slotH = slotImage.getHeight();
        int footH = 73;

        // The list and footer boxes with an empty 4 x 8 grid appear in every step but the menu;
        // the outer loop counts rows and the inner one columns.
        if (damageMode != 0) {
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            drawBorder(graphics, window_x + 18, window_y + offsetY + 6, panelW,
                    listH);
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            drawBorder(graphics, window_x + 18, window_y + offsetY + listH
                    + 12, panelW,
                    footH);
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            for (col = 0; col < 4; col += 1) {
                for (row = 0; row < 8; row += 1) {
                    graphics.drawImage(slotImage, window_x + 33
                            + row * (slotW + 4), window_y + offsetY + 20
                            + col * (slotH + 4),
                            0);
                }
            }
        }

        // Icons, prices and the cursor are drawn in steps 1 to 5; the sell result and the purchase
        // prompt show only the boxes.
        if (damageMode == 1 || damageMode == 2 || damageMode == 3 || damageMode == 4 || damageMode == 5) {
            int idx;
            for (idx = 0; idx < this.entries.size(); idx += 1) {
                Object obj = this.entries.elementAt(idx);
                int imgW = 0;
                int imgH = 0;
                byte frame = 0;
                int qty = 0;
                int price = 0;
                Image gridImg = null;
                // Equipment entries use the 66-frame equipment sheet, bag items the 12-frame
                // sheet.
                if (obj instanceof CardEntry) {
                    CardEntry card = (CardEntry) obj;
                    frame = card.kind.iconIndex;
                    gridImg = equipIconImage;
                    qty = card.count;
                    imgW = equipIconImage.getWidth() / 66;
                    imgH = equipIconImage.getHeight();
                    price = card.kind.price;
                } else if (obj instanceof ItemSlot) {
                    ItemSlot slot = (ItemSlot) obj;
                    frame = slot.prop.iconIndex;
                    gridImg = iconSheetImage;
                    qty = slot.count;
                    imgW = iconSheetImage.getWidth() / 12;
                    imgH = iconSheetImage.getHeight();
                    price = slot.prop.price;
                }

                col = idx % 8;
                row = idx / 8;
                // Past row 3 the visible rows scroll as in paintItemView.
                if (shopCursor.row > 3) {
                    if (row >= shopCursor.row - 3
                            && row <= shopCursor.row) {
                        Collision.drawFrame(graphics, gridImg, frame,
                                imgW, imgH, 0,
                                window_x + 35 + col
                                        * (slotW + 4),
                                window_y
                                        - (shopCursor.row - 3)
                                        * (slotW + 4)
                                        + offsetY + 22 + row
                                        * (slotH + 4));
                        // Counts show only in the sell steps, where they are the owned amounts.
                        if (damageMode == 2 || damageMode == 4) {
                            Collision.drawNumber(graphics, digitFont,
                                    new StringBuffer().append("").append(qty).toString(),
                                    window_x + 37
                                            + col
                                            * (slotW + 4)
                                            - new StringBuffer()
                                            .append("")
                                            .append(qty)
                                            .toString()
                                            .length()
                                            * digitW + imgW, window_y
                                            - (shopCursor.row - 3)
                                            * (slotW + 4) + offsetY + 28 + row
                                            * (slotH + 4),
                                    digitW, 0);
                        }
                    }
                } else if (row < 4) {
                    Collision.drawFrame(graphics, gridImg, frame, imgW, imgH,
                            0, window_x + 35 + col * (slotW + 4), window_y
                                    + offsetY + 22 + row
                                    * (slotH + 4));
                    if (damageMode == 2 || damageMode == 4) {
                        Collision.drawNumber(graphics, digitFont, new StringBuffer()
                                        .append("").append(qty).toString(),
                                window_x + 37 + col * (slotW + 4) - new StringBuffer()
                                        .append("")
                                        .append(qty).toString().length()
                                        * digitW + imgW, window_y + offsetY + 28 + row
                                        * (slotH + 4),
                                digitW, 0);
                    }
                }

                // The sell list shows a tenth of the price, matching the total in updateState: 95
                // shows as 9.
                if (damageMode == 2) {
                    price /= 10;
                }
                // Only the selected entry's price is drawn, after the price label.
                if (shopCursor.selectedIndex() == idx) {
                    Collision.drawNumber(graphics, digitFont,
                            new StringBuffer().append("").append(price).toString(),
                            window_x + 36 + Draw.font.stringWidth(priceLabels[0]),
                            window_y + offsetY + 28 + 4 * (slotH + 4),
                            digitW, 0);
                }
            }
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            if (shopCursor.row > 3) {
                Collision.drawFrame(graphics, slotCursorImage,
                        columnIndexes[Collision.tick % 8],
                        slotCursorImage.getWidth() / 3,
                        slotCursorImage.getHeight(), 0, window_x + 31
                                + shopCursor.column
                                * (slotW + 4), window_y + 3
                                * (slotW + 4) + offsetY + 18);
            } else {
                Collision.drawFrame(graphics, slotCursorImage,
                        columnIndexes[Collision.tick % 8],
                        slotCursorImage.getWidth() / 3,
                        slotCursorImage.getHeight(), 0, window_x + 31
                                + shopCursor.column
                                * (slotW + 4), window_y + offsetY + 18
                                + shopCursor.row
                                * (slotH + 4));
            }
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            Draw.font.drawString(graphics, priceLabels[0], window_x + 35,
                    window_y + offsetY + 22 + 4 * (slotH + 4), -1,
                    0, (byte) 1);
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            // shopEquip is null for bag items, so their stat sheet shows zeros.
            drawItemStats(graphics, window_x + 27, window_y + offsetY + listH
                    + footH + 12, shopEquip);
            if (detailLabel != null) {
                detailLabel.draw(graphics, window_x + 27,
                        window_y + offsetY + listH + 16);
            }
        }

        graphics.setClip(window_x, window_y, clipWidth, clipHeight);
        // Step 0 draws the menu box, 3 and 4 the quantity box, and 5 to 7 the result texts.
        if (damageMode == 0) {
            drawShopMenu(graphics, window_x, window_y);
        } else if (damageMode == 3 || damageMode == 4) {
            drawTotalPrice(graphics, window_x, window_y);
        } else if (damageMode == 5) {
            drawMessage(graphics, window_x, window_y, "购买成功", "金钱不足",
                    buyResult);
        } else if (damageMode == 6) {
            drawMessage(graphics, window_x, window_y, "出售成功", "出售失败",
                    sellResult);
        } else if (damageMode == 7) {
            drawMessage(graphics, window_x, window_y, "金钱不足！是否购买？",
                    "金钱不足！是否购买？", false);
        }

    }

    private void drawShopMenu(Graphics graphics, int window_x, int window_y) {
        drawBorder(graphics, window_x + panelX, window_y + panelY, boxWidth,
                panelHeight);
        graphics.setClip(window_x + panelX + 3, window_y + panelY + 3,
                boxWidth - 6, panelHeight - 6);
        for (int idx = 0; idx < shopLabels.length; idx++) {
            // Centering uses charWidth times the character count, so labels are assumed to be
            // fixed-width. The entry at shopIndex is drawn a second time in the highlight
            // colour.
            Draw.font.drawString(graphics, shopLabels[idx], window_x + innerX
                    + (innerWidth - Draw.font.charWidth()
                    * shopLabels[idx].length()) / 2, window_y
                    + innerY + 8 + idx
                    * (Draw.font.lineHeight() + 1), -1, 0, (byte) 1);
            if (idx == shopIndex) {
                Draw.font.drawString(graphics, shopLabels[idx], window_x
                        + innerX
                        + (innerWidth - Draw.font.charWidth()
                        * shopLabels[idx].length()) / 2, window_y
                        + innerY + 8 + idx
                        * (Draw.font.lineHeight() + 1), -2982856, 0,
                        (byte) 1);
            }
        }
    }

    private void drawTotalPrice(Graphics graphics, int window_x, int window_y) {
        int digitW;
        drawBorder(graphics, window_x + panelX, window_y + panelY, boxWidth,
                panelHeight);
        graphics.setClip(window_x + panelX + 3, window_y + panelY + 3,
                boxWidth - 6, panelHeight - 6);
        // The contents wait until the slide ends.
        if (active) {
            digitW = digitFont.getWidth() / 10;
            // The quantity is centred: 12 with 6 px digits in a 120 px box starts 54 px in, with
            // bouncing arrows 5 px to either side.
            int digitLen = new StringBuffer().append("").append(amountTemp).toString()
                    .length();
            Collision.drawNumber(graphics, digitFont,
                    new StringBuffer().append("").append(amountTemp).toString(),
                    window_x + innerX
                            + ((innerWidth - digitLen * digitW) / 2),
                    window_y + innerY + 30, digitW, 0);
            graphics.setClip(0, 0, clipWidth, clipHeight);
            graphics.drawImage(
                    arrowDownImage,
                    window_x
                            + innerX
                            + ((innerWidth - digitLen
                            * digitW) / 2)
                            - arrowDownImage.getWidth()
                            - 5,
                    window_y
                            + innerY
                            + 30
                            + bounceOffsets[Collision.tick % 5],
                    0);
            Collision.drawTransformed(graphics, arrowDownImage,
                    window_x
                            + innerX
                            + ((innerWidth - digitLen
                            * digitW) / 2)
                            + digitLen * digitW + 5, window_y
                            + innerY
                            + 30
                            + bounceOffsets[bounceOffsets.length
                            - 1 - Collision.tick % 5], 3);
            Draw.resetClip(graphics);
            // The total label sits 20 px left of centre, with confirmCount 5 px after it.
            Draw.font.drawString(graphics, "总价：", window_x + innerX
                    + ((innerWidth - Draw.font.charWidth()
                    * "总价：".length()) / 2)
                    - 20, window_y + innerY + 8, -256, 0, (byte) 1);
            Collision.drawNumber(
                    graphics,
                    digitFont,
                    new StringBuffer().append("").append(confirmCount).toString(),
                    window_x + innerX
                            + ((innerWidth - Draw.font.charWidth()
                            * "总价：".length()) / 2)
                            - 20 + 5
                            + Draw.font.stringWidth("总价："),
                    window_y + innerY + 8 + 4, digitW, 0);
            Draw.resetClip(graphics);
            // The confirm and back labels go 12 px inside the box edges.
            drawOkBack(graphics, window_x + innerX + 12, window_y + innerY
                    + innerHeight - 3, innerWidth - 24);
        }
    }

    private void drawSystemScreen(Graphics graphics, int window_x, int window_y) {
        // Each case returns on its own. A value of systemStep outside 0 to 6 draws nothing.
        switch (systemStep) {
            case 0:
                // The menu is centred on the canvas; focus changes the highlight colour and adds
                // bouncing arrows.
                int[] colors = {16777215, 0,
                        2};
                int[] highlightColors = {16777215, 0,
                        2};
                if (focused) {
                    highlightColors[0] = 16766322;
                }

                int menuWidth = systemMenu.getWidth();
                int menuHeight = systemMenu.getHeight();
                Draw.resetClip(graphics);
                systemMenu.paint(graphics, canvasWidth - menuWidth >> 1, canvasHeight
                                - menuHeight >> 1, colors, highlightColors,
                        (byte) 0);

                if (focused) {
                    graphics.setClip(0, 0, clipWidth, clipHeight);
                    // The arrows are placed 20 px per row from the menu top, so they line up with
                    // rows 20 px apart.
                    graphics.drawImage(
                            sideArrowImage,
                            window_x
                                    + (clipWidth - menuWidth >> 1)
                                    + bounceOffsets[Collision.tick % 5] - 20,
                            window_y
                                    + (clipHeight - menuHeight >> 1) + 4
                                    + systemMenu.selectedIndex() * 20, 0);
                    Collision.drawTransformed(graphics, sideArrowImage,
                            window_x
                                    + (clipWidth - menuWidth >> 1)
                                    + menuWidth + 10
                                    + bounceOffsets[bounceOffsets.length
                                    - 1 - Collision.tick % 5], window_y
                                    + (clipHeight - menuHeight >> 1) + 4
                                    + systemMenu.selectedIndex() * 20, 2);
                }
                return;
            case 1:
            case 2:
                if (GameCanvas.instance.panel != null) {
                    Draw.resetClip(graphics);
                    int panelW = GameCanvas.instance.panel.getWidth();
                    int panelH = GameCanvas.instance.panel.getHeight();
                    // The slot panel is centred on a fixed 240 x 320 area, with a 20 px side
                    // margin and a 10 px top margin.
                    int left = 240 - panelW >> 1;
                    int top = 320 - panelH >> 1;
                    GameCanvas.drawPanel(graphics, left - 20, top - 10, panelW + 40,
                            panelH + 20, false);
                    Draw.resetClip(graphics);
                    GameCanvas.instance.paintBar(graphics, GameCanvas.instance.panel,
                            left, top, (byte) 0);
                }
                return;
            case 3:
                // The volume panel is centred vertically on 320 px.
                int panelTop = 320 - (Draw.font.lineHeight() + 20) >> 1;
                GameCanvas.instance.paintAmountPanel(graphics, 1, panelTop);
                return;
            case 4:
            case 5:
                drawHelpScreen(graphics);
                return;
            case 6:
                graphics.setClip(window_x, window_y, clipWidth, clipHeight);

                // The return prompt is centred in the clip area.
                Draw.font.drawString(
                        graphics,
                        "是否返回主菜单？",
                        window_x
                                + (clipWidth - Draw.font
                                .stringWidth("是否返回主菜单？")) / 2,
                        window_y + (clipHeight - Draw.font.lineHeight()) / 2,
                        -256, 0, (byte) 1);
                return;
        }
    }

    public void reset() {
        this.closing = false;
        // The party Vector is copied into an array, so later changes to the party do not show here
        // until the next reset. Every member must be non-null, because reset() is called on each
        // one.
        this.heroes = new Player[GameCanvas.partyMembers.size()];
        GameCanvas.partyMembers.copyInto(this.heroes);

        for (int idx = 0; idx < this.heroes.length; idx++) {
            this.heroes[idx].reset();
        }

        this.activeHeroIdx = 0;
        this.itemTargetIdx = 0;
        // The system menu is rebuilt from menuItems, one text line plus 5 px high.
        int height = Draw.font.lineHeight() + 5;
        this.systemMenu = new Menu(menuItems, Draw.font.stringWidth(menuItems[0]),
                height, menuItems.length, Draw.font);
        int window_x = canvasWidth - clipWidth >> 1;
        int window_y = canvasHeight - clipHeight >> 1;
        this.mapX = window_x + slotPositions[0][0] + 8;
        this.mapY = window_y + slotPositions[0][1] + 8;

        // resetHeroAnimation and loadImages both need heroes; the cursors and quest panels come
        // after.
        resetHeroAnimation();
        loadImages();
        initEquipCursor();
        initItemCursor();
        buildQuestMenu(GameCanvas.activeQuests);
        setQuestLabel(selectedQuest());

        // Ends on tab 0 without focus, so the tab strip gets the keys.
        refreshDetailLines();
        this.currentTab = 0;
        this.focused = false;
    }

    public void initScreen(int tab) {
    	closing = false;
    	// The party is copied into an array. roles must have at least as many entries as
    	// partyMembers, or the loop below runs past its end.
    	heroes = new Player[GameCanvas.partyMembers.size()];
    	GameCanvas.partyMembers.copyInto(heroes);
    	for (int i = 0; i < this.heroes.length; i++) {
        	heroes[i].init(GameCanvas.roles[i].level, GameCanvas.roles[i].experience);
        }
    	// Reset before resetHeroAnimation and initEquipCursor, which both read activeHero().
    	activeHeroIdx = 0;
    	itemTargetIdx = 0;
    	//构建菜单
    	int menuY = Draw.font.lineHeight() + 5;
    	systemMenu = new Menu(menuItems, Draw.font.stringWidth(menuItems[0]), menuY, menuItems.length,Draw.font);
    	// 画面居中偏移
    	int offsetX = canvasWidth - clipWidth >>1;
    	int offsetY = canvasHeight - clipHeight >>1;
    	mapX = offsetX+slotPositions[0][0]+8;
    	mapY = offsetY+slotPositions[0][1]+8;
    	resetHeroAnimation();
		loadImages();
		// listIndex starts at the top of the shop list.
		listIndex = 0;
		// At or past the last stage, cultivation opens on the closing message; otherwise the stage
		// list is built.
		if(heroes[0].stage >= heroes[0].stages.length-1) {
			finished = 1;
			showMessage("恭喜您，修为已经修炼到渡劫期，您已经成为一代高手!");
		} else {
			buildSkillMenu();
		}
		initEquipCursor();
		// The item description is built from counter before the grid cursor is rebuilt.
		setItemLabel(currentItemAt());
		initItemCursor();
		// buildQuestMenu must run before setQuestLabel, because it sets the questIndex that
		// selectedQuest reads.
		buildQuestMenu( GameCanvas.activeQuests);
		setQuestLabel(selectedQuest());
		refreshDetailLines();
		// The tab is switched and focused is set only after every panel exists.
		currentTab = tab;
		focused = true;
    }

    private void buildItemMenu(Vector skills) {
    	// An empty list returns early and leaves the previous skillMenu in place.
    	if(skills.isEmpty()) return;
    	// Rows show each skill's toString; at most five rows are visible, so 3 skills give 3 rows
    	// and 8 give 5.
    	String[] names = new String[skills.size()];
    	for (int i = 0; i < names.length; i++) {
    		names[i]=skills.elementAt(i).toString();
		}
    	if(skills.size()<5){
    		skillMenu = new Menu(names, 100, 20, skills.size(),Draw.font);
    	} else {
    		skillMenu = new Menu(names, 100, 20, 5,Draw.font);
    	}
    }

    private void setSkillLabel(GameObject item) {
        if (item == null) {
            skillLabel = null;
            return;
        }
        int width = 181;
        int height = 66;
        int lineHeight = Draw.font.lineHeight() + 2;
        // 181 px wide, laid out 66 px tall with two extra pixels per line.
        skillLabel = new Dialog(item.label(false), width, Draw.font, darkRedStyle, (byte) 1);
        skillLabel.layout(height, lineHeight, 1);
    }

    private void setQuestLabel(Item item) {
        if (item == null) {
            questLabel = null;
            return;
        }
        int width = 181;
        int height = 66;
        int lineHeight = Draw.font.lineHeight() + 2;
        // Shows the quest item's name as the description.
        questLabel = new Dialog(item.name, width, Draw.font, darkRedStyle, (byte) 1);
        questLabel.layout(height, lineHeight, 1);
    }

    private void buildQuestMenu(Vector quests) {
    	// An empty list returns early and leaves the previous questMenu and questIndex unchanged.
    	if(quests.isEmpty()) return;
    	String[] names = new String[quests.size()];
    	for (int i = 0; i < names.length; i++) {
    		names[i]=quests.elementAt(i).toString();
		}
    	// The quest list shows at most 7 visible rows.
    	if(quests.size()<7) {
    		questMenu = new Menu(names, 140, 20, quests.size(),Draw.font);
    	} else {
    		questMenu = new Menu(names, 140, 20, 7,Draw.font);
    	}
    	questIndex = questMenu.selectedIndex();
    }

    private void setUpgradeLabel(GameObject item) {
    	if (item == null) {
    		buttonAnimation = null;
            return;
        }
        int width = 222;
        int height = 61;
        int lineHeight = Draw.font.lineHeight() + 2;
        // The text comes from item.label(true), laid out 222 px wide and 61 px tall.
        buttonAnimation = new Dialog(item.label(true), width, Draw.font, darkRedStyle, (byte) 0);
        buttonAnimation.layout(height, lineHeight, 1);
    }

    private void setItemLabel(ItemSlot slot) {
        if (slot == null) {
            itemLabel = null;
            return;
        }
        int width = 181;
        int height = 66;
        int lineHeight = Draw.font.lineHeight() + 2;
        // Text from the slot's getDescription, in the same box size as the skill description.
        itemLabel = new Dialog(slot.getDescription(), width, Draw.font, darkRedStyle, (byte) 1);
        itemLabel.layout(height, lineHeight, 1);
    }

    // 列出主角尚未达到的修为阶段
    private void buildSkillMenu() {
        // The count is what follows the current stage: 10 stages at stage 3 give 6 names from
        // index 4, and stage -1 gives all 10.
        String[] names = new String[this.heroes[0].stages.length - (this.heroes[0].stage + 1)];
        if (names.length == 0) {
        	stageMenu = null;
            return;
        }
        for (int i = 0; i < names.length; i++) {
        	names[i] = this.heroes[0].stages[i+(this.heroes[0].stage + 1)].name;
        }
        stageMenu = new Menu(names, 120, 30, 3, Draw.font);
    }

    private void showMessage(String text) {
        int width = 134;
        int height = 132;
        int lineHeight = Draw.font.lineHeight() + 2;
        // Uses colorScheme in a 134 x 132 layout.
        messageDialog = new Dialog(text, width, Draw.font, colorScheme, (byte) 1);
        messageDialog.layout(height, lineHeight, 1);
    }

    private void setDetailLabel(Object obj) {
        if (obj == null) {
            detailLabel = null;
            return;
        }
        // Objects of other types get an empty text.
        String label = "";
        if (obj instanceof ItemSlot) {
            label = ((ItemSlot) obj).getDescription();
        } else if (obj instanceof CardEntry) {
            label = ((CardEntry) obj).getDescription();
        }
        int width = 183;
        int height = 66;
        int lineHeight = Draw.font.lineHeight() + 2;
        detailLabel = new Dialog(label, width, Draw.font, darkRedStyle, (byte) 1);
        detailLabel.layout(height, lineHeight, 1);
    }

    // 记住当前界面，切换到过渡状态 6
    private void pushState() {
        returnTab = currentTab;
        currentTab = 6;
    }

    private void initEquipCursor() {
        Player hero = activeHero();
        // Sized to the active hero's current slot list.
        Vector equipList = GameCanvas.inventory.listFor(hero.slotKeys[hero.slotIndex]);
        equipCursor = new Animator(equipList.size(), 2, 6);
    }

    private void initItemCursor() {
        // Sized to the bag.
        gridCursor = new Animator(GameCanvas.inventory.itemLists[0].size(), 4, 8);
    }

    private EquipKind equippedItem() {
    	Player hero = activeHero();
    	// Null when the slot is empty.
    	return hero.equipment[hero.slotIndex];
    }

    private CardEntry currentInventoryEntry() {
    	Player hero = activeHero();
        Vector equipList = GameCanvas.inventory.listFor( hero.slotKeys[hero.slotIndex]);
        // Unlike currentEquipItem, there is no empty check here. The list must be non-empty and
        // equipIndex in range.
        return (CardEntry)equipList.elementAt(equipIndex);
    }

    private EquipKind currentEquipItem() {	
    	Player hero = activeHero();
    	Vector equipList = GameCanvas.inventory.listFor( hero.slotKeys[hero.slotIndex]);
        // Returns null on an empty list; otherwise equipIndex must be in range.
        if(equipList.isEmpty())return null;
        return ((CardEntry)equipList.elementAt(equipIndex)).kind;
    }

    private ItemSlot currentItemAt() {
    	 Vector items = GameCanvas.inventory.itemLists[0];
    	 if(items.isEmpty())return null;
        // counter must be a valid index into itemLists[0].
        return (ItemSlot)items.elementAt(counter);
    }

    private Prop currentItemAsset() {
        Vector items = GameCanvas.inventory.itemLists[0];
        // Same lookup as currentItemAt, returning the prop.
        if (items.isEmpty()) {
            return null;
        }
        return ((ItemSlot) items.elementAt(counter)).prop;
    }

    private Vector currentList() {
        return GameCanvas.inventory.itemLists[0];
    }

    private Object selectedEntry() {
        if(entries.isEmpty()) return null;
        // sellSelected can remove the last entry, so listIndex is pulled back to the new end before
        // reading.
        if(listIndex > entries.size()-1) listIndex = entries.size()-1;
    	return entries.elementAt(listIndex);
    }

    private int selectedCount() {
        // Returns 0 on an empty list or an unknown type, which makes the total 0.
        if(entries.isEmpty()) return 0;
        Object obj = entries.elementAt(listIndex);
        if(obj instanceof CardEntry) {
            // Entries carry a unit price: a card's price or a prop's price.
            return ((CardEntry) obj).kind.price;
        }
        if(obj instanceof ItemSlot) {
            return ((ItemSlot) obj).prop.price;
        }
        return 0;
    }

    private int selectedInvCount() {
        // The owned count bounds the sell quantity.
        if(entries.isEmpty()) return 0;
        Object obj = entries.elementAt(listIndex);
        if(obj instanceof CardEntry) {
            return ((CardEntry) obj).count;
        }
        if(obj instanceof ItemSlot) {
            return ((ItemSlot) obj).count;
        }
        return 0;
    }

    private EquipKind selectedEquipKind() {
        // Bag items give null.
        if(entries.isEmpty()) return null;
        Object obj = entries.elementAt(listIndex);
        if(obj instanceof CardEntry) {
            return ((CardEntry) obj).kind;
        }
        return null;
    }

    private Player activeHero() {
        // activeHeroIdx must be inside heroes.
        return heroes[activeHeroIdx];
    }

    private Player secondaryHero() {
        return heroes[secondaryHeroIdx];
    }

    private GameObject secondarySkill() {
    	Player hero = secondaryHero();
    	if(hero.skillList.isEmpty())return null;
        // listOffset must be within the secondary hero's skillList.
        return (GameObject)hero.skillList.elementAt(listOffset);
    }

    private Item selectedQuest() {
    	if(GameCanvas.activeQuests.isEmpty())return null;
        // Casts each active quest to TeamMember; questIndex must be in range.
        return ((TeamMember)GameCanvas.activeQuests.elementAt(questIndex)).item;
    }

    private GameObject nextSkill(GameObject skill) {
        // The following skill is the object at id + 1, so id + 1 must stay inside
        // GameCanvas.skills.
        return GameCanvas.skills[skill.id + 1];
    }

    private boolean isDirectSkill(GameObject skill) {
        // True only for kind 3 or higher with a positive hp or mp value, every listed flag off,
        // and attack, defense, agility and luck all 0 or less.
        if ((skill.type > 2) && ((skill.maxHp > 0) || (skill.maxMp > 0))
                && (! skill.movable) && (skill.attack <= 0)
                && (skill.defense <= 0) && (skill.agility <= 0)
                && (skill.luck <= 0) && (! skill.attackable)
                && (! skill.visible) && (! skill.blocking)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasEffect(Prop consumable) {
        // True when all four flags are off and at least one of the listed values is positive.
        if(!consumable.usableOnMap && !consumable.consumable && !consumable.usableInBattle && !consumable.stackable && 
        		(consumable.hpBonus > 0 || consumable.mpBonus > 0 || consumable.attackBonus > 0 || consumable.defenseBonus > 0 || consumable.duration > 0 || consumable.agilityBonus > 0 || consumable.luckBonus > 0 || consumable.hitBonus > 0 || consumable.dodgeBonus > 0 ||consumable.critBonus > 0)) {
        	return true;
        } else {
        	return false;
        }
    }

    // 金钱足够时买入所选条目
    private boolean tryConsumeStock() {
        if(entries.isEmpty()) {
        	return false;
        }
        Object obj = entries.elementAt(listIndex);
        // confirmCount is the total price and amountTemp the quantity. Exact funds are enough, and
        // money is only deducted after the amount is added.
        if(GameCanvas.inventory.money >= confirmCount) {
	        // Equipment is added by kind, bag items by prop.
	        if((obj instanceof CardEntry)) {
	        	GameCanvas.inventory.add(((CardEntry) obj).kind, amountTemp);
	        } else if((obj instanceof ItemSlot)) {
	        	GameCanvas.inventory.add(((ItemSlot) obj).prop, amountTemp);
	        }
	        GameCanvas.inventory.money -= confirmCount;
	        return true;
        } else {
        	return false;
        }
    }

    // 卖出所选条目，数量为零时从列表移除
    private boolean sellSelected() {
        // A zero total means nothing is sold and money stays unchanged.
        if(entries.isEmpty() || confirmCount==0) {
            return false;
        }
        Object obj = entries.elementAt(listIndex);
        // A negative amount removes owned units, and the entry leaves the list when its count then
        // reads 0. Money rises by the total, so 3 at 50 each adds 15.
        if((obj instanceof CardEntry)) {
            GameCanvas.inventory.add(((CardEntry) obj).kind, -amountTemp);
            if(((CardEntry) obj).count == 0) entries.removeElementAt(listIndex);
        } else if((obj instanceof ItemSlot)) {
        	GameCanvas.inventory.add(((ItemSlot) obj).prop, -amountTemp);
        	if(((ItemSlot) obj).count == 0) entries.removeElementAt(listIndex);
        }
        GameCanvas.inventory.money += confirmCount;
        return true;
    }

    private boolean isHpFull(Player hero) {
        if ((hero.hp >= hero.maxHp)) {
        	return true;
        } else {
        	return false;
        }
    }

    private boolean allHeroesFull() {
    	// False as soon as any hero is below max HP; an empty party counts as full.
    	for (int i = 0; i < heroes.length; i++) {
    		if ((heroes[i].hp < heroes[i].maxHp)) {
            	return false;
            }
        }
    	return true;   
    }

    private boolean isMpFull(Player hero) {
        if ((hero.mp >= hero.maxMp)) {
        	return true;
        } else {
        	return false;
        }
     }

    // 类型 3 治疗单个目标，类型 4 治疗全队
    private boolean applySkillHeal(GameObject skill) {
    	if(skill.type == 3) {
	    	Player hero = this.heroes[this.skillTargetIdx];
	        if(!isHpFull(hero)) {
	        	// The heal is a flat maxHp value plus maxMp percent of the target's max HP: 50 and
	        	// 10 on a 400 max hero give 90, capped at max.
	        	int heal = skill.maxHp+hero.maxHp*skill.maxMp/100;
	        	hero.hp += heal;
	        	if (hero.hp > hero.maxHp) hero.hp = hero.maxHp;
	        	return true;
	        }
	        // A full target sets detailTitle and falls through to false.
	        this.detailTitle = "血量已满";
    	} else if(skill.type == 4) {
    		// Kind 4 heals everyone when anyone is hurt; full members are simply capped.
    		if(!allHeroesFull()) {
	    		for (int i = 0; i < heroes.length; i++) {
	        		Player hero = this.heroes[i];
	        		int heal = skill.maxHp+hero.maxHp*skill.maxMp/100;
		        	hero.hp += heal;
		        	if (hero.hp > hero.maxHp) hero.hp = hero.maxHp;
		        }
	    		return true;
    		}
    		this.detailTitle = "血量已满";
    	}
    	// Other kinds return false without setting detailTitle.
    	return false;
	}

    // 使用物品：先回复生命/真气，再提升属性上限，最后扣除一个
    private boolean applyItemEffect(ItemSlot slot) {
        if(slot == null) {
        	return false;
        }
        // The target hero is picked by itemTargetIdx, not activeHeroIdx.
        Player hero = this.heroes[this.itemTargetIdx];
        if (slot.count > 0) {
	        // Three early refusals: both bars full with no cap boost, HP full with no MP heal or
	        // boost, and MP full with no HP heal or boost.
	        if (isHpFull(hero) && isMpFull(hero) && slot.prop.hpBonus <= 0 && slot.prop.mpBonus <= 0 && slot.prop.luckBonus <= 0
	        		&& slot.prop.hitBonus <= 0 && slot.prop.dodgeBonus <= 0 && slot.prop.critBonus <= 0) {
	        	return false;
	        }
	        if (isHpFull(hero) && slot.prop.duration <= 0 && slot.prop.agilityBonus <= 0 && slot.prop.hpBonus <= 0 && slot.prop.mpBonus <= 0
	        		&& slot.prop.luckBonus <= 0 && slot.prop.hitBonus <= 0 && slot.prop.dodgeBonus <= 0 && slot.prop.critBonus <= 0) {
	        	return false;
	        }
	        if (isMpFull(hero) && slot.prop.attackBonus <= 0 && slot.prop.defenseBonus <= 0 && slot.prop.hpBonus <= 0 && slot.prop.mpBonus <= 0
	        		&& slot.prop.luckBonus <= 0 && slot.prop.hitBonus <= 0 && slot.prop.dodgeBonus <= 0 && slot.prop.critBonus <= 0) {
	        	return false;
	        }
	        if (!isHpFull(hero)) {
	        	// The HP heal is attackBonus plus defenseBonus percent of max HP: 100 and 20 on a
	        	// 500 max give 200, capped.
	        	int hpHeal = slot.prop.attackBonus+hero.maxHp*slot.prop.defenseBonus/100;
	        	hero.hp += hpHeal;
	        	if (hero.hp > hero.maxHp) hero.hp = hero.maxHp;
	        }
	        if (!isMpFull(hero)) {
	        	// The MP heal is duration plus agilityBonus percent of max MP.
	        	int mpHeal = slot.prop.duration+hero.maxMp*slot.prop.agilityBonus/100;
	        	hero.mp += mpHeal;
	        	if (hero.mp > hero.maxMp) hero.mp = hero.maxMp;
	        }
	        // Without cap boosts the flag is cleared and only the heal applies.
	        if(slot.prop.hpBonus <= 0 && slot.prop.mpBonus <= 0 && slot.prop.luckBonus <= 0 && slot.prop.hitBonus <= 0 && slot.prop.dodgeBonus <= 0 && slot.prop.critBonus <= 0) {
	        	attributeFull = false;
	        } else {
	        	// With no soul left, a hero whose role id is 0 fails silently. Otherwise inputBlocked
	        	// asks whether to buy.
	        	if(GameCanvas.inventory.souls<=0) {
	        		if(hero.info.id == 0) {
	        			actionDone = false;
			        	inputBlocked = false;
			        	attributeFull = false;
	        			return false;
	        		}
		        	message = "摄魂不足!是否购买";
		        	inputBlocked = true;
        			actionDone = false;
		        	return false;
	        	}
	        	// With souls in stock, a role id of 0 is still refused.
	        	if(hero.info.id == 0) {
	        		actionDone = false;
		        	inputBlocked = false;
		        	attributeFull = false;
        			return false;
	        	}
	        	// Only the first positive boost in this order is checked against its limit.
	        	if(slot.prop.hpBonus > 0) {
	        		if(hero.hpFull()) {
	        			actionDone = false;
			        	inputBlocked = false;
		        		attributeFull = true;
	        			return false;
	        		}
	        	} else if(slot.prop.mpBonus > 0) {
	        		if(hero.mpFull()) {
	        			actionDone = false;
			        	inputBlocked = false;
		        		attributeFull = true;
	        			return false;
	        		}
	        	} else if(slot.prop.luckBonus > 0) {
	        		if(hero.atkFull()) {
	        			actionDone = false;
	        			inputBlocked = false;
		        		attributeFull = true;
	        			return false;
	        		}
	        	} else if(slot.prop.hitBonus > 0) {
	        		if(hero.defFull()) {
	        			actionDone = false;
			        	inputBlocked = false;
		        		attributeFull = true;
	        			return false;
	        		}
	        	} else if(slot.prop.dodgeBonus > 0) {
	        		if(hero.matkFull()) {
	        			actionDone = false;
			        	inputBlocked = false;
		        		attributeFull = true;
	        			return false;
	        		}
	        	} else if(slot.prop.critBonus > 0 && hero.mdefFull()) {
        			actionDone = false;
		        	inputBlocked = false;
	        		attributeFull = true;
        			return false;
	        	}
	        	// actionDone marks that a cap boost was applied, and message collects one text per
	        	// raised stat.
	        	actionDone = true;
	        	this.message = hero.info.name;
	        	// All six bonuses are added, zero ones included, and refreshStats recomputes the
	        	// stats from them.
	        	hero.maxHpBonus+= slot.prop.hpBonus;
	        	if(slot.prop.hpBonus > 0) this.message+="生命上限增加了"+slot.prop.hpBonus;
	        	hero.maxMpBonus+= slot.prop.mpBonus;
	        	if(slot.prop.mpBonus > 0) this.message+="真气上限增加了"+slot.prop.mpBonus;
	        	hero.attackBonus+= slot.prop.luckBonus;
	        	if(slot.prop.luckBonus > 0) this.message+="攻击上限增加了"+slot.prop.luckBonus;
	        	hero.defenseBonus+= slot.prop.hitBonus;
	        	if(slot.prop.hitBonus > 0) this.message+="防御上限增加了"+slot.prop.hitBonus;
	        	hero.magicAttackBonus+= slot.prop.dodgeBonus;
	        	if(slot.prop.dodgeBonus > 0) this.message+="魔攻上限增加了"+slot.prop.dodgeBonus;
	        	hero.magicDefenseBonus+= slot.prop.critBonus;
	        	if(slot.prop.critBonus > 0) this.message+="魔防上限增加了"+slot.prop.critBonus;
	        	hero.refreshStats();
	        }
	        // bannerVisible goes up when the stack is used up. A boost that ran (actionDone) clears it
	        // again.
	        if(GameCanvas.inventory.add(slot.prop, -1) <= 0) {
	        	bannerVisible = true;
	        } else {
	        	bannerVisible = false;
	        }
	        if(actionDone) bannerVisible = false;
	        return true;
        } else {
        	// An empty stack flags the banner and fails.
        	bannerVisible = true;
            return false;
        }
    }

    // 开启弹出框：按模式设置起始框与目标框，然后进入过渡状态
    private void setFrameLayout(int x, int y, int width, int height, int layout) {
        layoutMode = layout;
        switch(layout){
            case 0:
            	// Mode 0 starts as a full-width, zero-height strip at y and grows to a box
            	// centered on (x, y) in 8 steps of slideStep.
            	this.panelX = x-(width>>1);
            	this.panelY = y;
            	this.boxWidth = width;
            	this.panelHeight = 0;
            	this.innerX = x-(width>>1);
            	this.innerY = y-(height>>1);
            	this.innerWidth = width;
            	this.innerHeight = height;
            	this.anchorX = this.panelX;
            	this.anchorY = this.panelY;
            	this.slideStep = 8;
            	break;
            case 2:
            	// Mode 2 starts as a 5x5 box just up-left of (x, y). slideStep is a tenth of the
            	// width, so 180 gives 18.
            	this.panelX = x-5;
            	this.panelY = y-5;
            	this.boxWidth = 5;
            	this.panelHeight = 5;
            	this.innerX = x-(width>>1);
            	this.innerY = y-(height>>1);
            	this.innerWidth = width;
            	this.innerHeight = height;
            	this.anchorX = this.panelX;
            	this.anchorY = this.panelY;
            	this.slideStep = width/10;
            	break;
            default:
            	break;
        }
        // Both layouts start opening; tab 6 runs the slide and then returns to the tab that was
        // current here.
        this.fading = false;
        this.active = false;
        pushState();
    } 

    private void beginTransition() {
        // Reverses the box last set by setFrameLayout: updateSlide shrinks it toward the saved
        // anchor.
        this.active = false;
        this.fading = true;
        pushState();
    }

    private void resetHeroAnimation() {
        Player hero = activeHero();
        heroFrame = 0;
        // Restarts the sprite and takes the frame count of sequence 2, the one drawDetailPanel
        // plays.
        heroFrameLimit = hero.sprite.sequences[2].frameCount;
    }

    /**
     * @param type		id of the entries to list when listOnly is true
     * @param listOnly		true lists only the entries matching type, false shows the main layout
     */
    public void open(int type,boolean listOnly)
    {
        // Loads only the images the shop view and the footer use.
        headerImage = gameMain.imageLoader.loadImage("/bj1" + GameCanvas.imageExt);
        frameImage = gameMain.imageLoader.loadImage("/bj3" + GameCanvas.imageExt);
        slotImage = gameMain.imageLoader.loadImage("/d_3" + GameCanvas.imageExt);
        slotCursorImage = gameMain.imageLoader.loadImage("/d_4" + GameCanvas.imageExt);
        cornerImage = gameMain.imageLoader.loadImage("/jiao" + GameCanvas.imageExt);

        equipIconImage = gameMain.imageLoader.loadImage("/wqzbsp" + GameCanvas.imageExt);
        iconSheetImage = gameMain.imageLoader.loadImage("/danyao" + GameCanvas.imageExt);
        statIconSheet = gameMain.imageLoader.loadImage("/xiaotubiao" + GameCanvas.imageExt);
        downArrowImage = gameMain.imageLoader.loadImage("/xiaotulv" + GameCanvas.imageExt);

        digitFont= gameMain.imageLoader.loadImage("/huangzi" + GameCanvas.imageExt);
        barHorizontal= gameMain.imageLoader.loadImage("/henggang" + GameCanvas.imageExt);


        arrowDownImage = gameMain.imageLoader.loadImage("/d_jt" + GameCanvas.imageExt);
        footIconImage=gameMain.imageLoader.loadImage("/z_h" + GameCanvas.imageExt);
        confirmImage=gameMain.imageLoader.loadImage("/queding" + GameCanvas.imageExt);
        backImage=gameMain.imageLoader.loadImage("/fanhui" + GameCanvas.imageExt);
        goldIcon= gameMain.imageLoader.loadImage("/qiandai" + GameCanvas.imageExt);
    
        itemType=type;
        buyListOnly=listOnly;
        // currentTab is set to 7 before setFrameLayout, so pushState stores 7 as returnTab.
        currentTab =7;

        if (buyListOnly) {
            // The id is cast to byte before comparing against wearers or targets. This only matches
            // values that fit in a byte.
            addMatchingEntries((byte) itemType);
            damageMode=1;
        }
        else{
            setFrameLayout(clipWidth >> 1, clipHeight >> 1, 120, 64, 0);
            damageMode=0;
        }
        
   
        // The description and stats start from the entry at listIndex, or nothing on an empty
        // list.
        setDetailLabel(selectedEntry());
        shopEquip = selectedEquipKind();
        focused = true;
        closing = false;
    }

    private boolean addMatchingEntries(byte type)
    {
    	  EquipKind equip;
          for (int i = 0; i < GameCanvas.equipKinds.length; ++i) {
              equip = GameCanvas.equipKinds[i];
              // An equipment kind gets one count-1 entry per matching wearer, so a type listed
              // twice appears twice; props work the same through targets. entries is not cleared
              // here.
              for (int j = 0; j < equip.wearers.length; ++j) {
                  if (equip.wearers[j] == type) {
                      this.entries.addElement(new CardEntry(equip, 1));
                  }
              }
          }
        Prop prop;
        for (int i = 0; i < GameCanvas.props.length; ++i) {
            prop = GameCanvas.props[i];
            for (int j = 0; j <prop.targets.length; ++j) {
                if (prop.targets[j] == type) {
                    this.entries.addElement(new ItemSlot(prop, 1));
                }
            }
        }
        // shopCursor is rebuilt only when the list is non-empty. It is sized to the entry
        // count, with 4 and 8 passed through. On an empty list the previous animator is kept and
        // false is returned.
        if (!this.entries.isEmpty()) {
            this.shopCursor = new Animator(this.entries.size(), 4, 8);
            return true;
        }
        return false;
    }

    private boolean addAllEntries()
    {   
        for (int i = 0; i <GameCanvas.inventory.cardLists.length ; ++i) {
            for (int j = 0; j < GameCanvas.inventory.cardLists[i].size(); ++j) {
                CardEntry card = (CardEntry)GameCanvas.inventory.cardLists[i].elementAt(j);
                // The inventory's own CardEntry and ItemSlot objects go into the list, not new
                // ones.
                this.entries.addElement(card);
            }
        }

        for (int i = 0; i < GameCanvas.inventory.itemLists[0].size(); ++i) {
             ItemSlot slot = (ItemSlot)GameCanvas.inventory.itemLists[0].elementAt(i);
             this.entries.addElement(slot);
        }
        
        if (!this.entries.isEmpty()) {
            this.shopCursor = new Animator(this.entries.size(), 4, 8);
            return true;
        }
        return false;
    }

    public void loadImages() {
        this.headerImage = this.gameMain.imageLoader.loadImage("/bj1" + GameCanvas.imageExt);
        this.frameImage = this.gameMain.imageLoader.loadImage("/bj3" + GameCanvas.imageExt);
        this.tabImage = this.gameMain.imageLoader.loadImage("/huangkuang" + GameCanvas.imageExt);
        this.tabIconImage = this.gameMain.imageLoader.loadImage("/tubiao" + GameCanvas.imageExt);
        this.activeTabImage = this.gameMain.imageLoader.loadImage("/lvkuang" + GameCanvas.imageExt);
        this.cornerImage = this.gameMain.imageLoader.loadImage("/jiao" + GameCanvas.imageExt);

        this.barImage2 = this.gameMain.imageLoader.loadImage("/tiao2" + GameCanvas.imageExt);
        this.barImage3 = this.gameMain.imageLoader.loadImage("/tiao3" + GameCanvas.imageExt);
        this.barImage4 = this.gameMain.imageLoader.loadImage("/tiao4" + GameCanvas.imageExt);
        this.slotImage = this.gameMain.imageLoader.loadImage("/d_3" + GameCanvas.imageExt);
        this.slotCursorImage = this.gameMain.imageLoader.loadImage("/d_4" + GameCanvas.imageExt);
        this.categoryImage = this.gameMain.imageLoader.loadImage("/dun" + GameCanvas.imageExt);
        this.arrowImage3 = this.gameMain.imageLoader.loadImage("/jiantou" + GameCanvas.imageExt);
        this.increaseFont = this.gameMain.imageLoader.loadImage("/lvzi" + GameCanvas.imageExt);

        this.digitFont= this.gameMain.imageLoader.loadImage("/huangzi" + GameCanvas.imageExt);
        this.decreaseFont= this.gameMain.imageLoader.loadImage("/hongzi" + GameCanvas.imageExt);
        this.slashImage= this.gameMain.imageLoader.loadImage("/xiegang" + GameCanvas.imageExt);
        this.barHorizontal= this.gameMain.imageLoader.loadImage("/henggang" + GameCanvas.imageExt);
        this.barHorizontalGreen= this.gameMain.imageLoader.loadImage("/hengganglv" + GameCanvas.imageExt);
        this.barHorizontalRed= this.gameMain.imageLoader.loadImage("/hengganghong" + GameCanvas.imageExt);
        
        
        this.barBackground = this.gameMain.imageLoader.loadImage("/xuetiao" + GameCanvas.imageExt);

        this.equipIconImage = this.gameMain.imageLoader.loadImage("/wqzbsp" + GameCanvas.imageExt);
        this.iconSheetImage = this.gameMain.imageLoader.loadImage("/danyao" + GameCanvas.imageExt);
        this.statIconSheet = this.gameMain.imageLoader.loadImage("/xiaotubiao" + GameCanvas.imageExt);
        this.downArrowImage = this.gameMain.imageLoader.loadImage("/xiaotulv" + GameCanvas.imageExt);
        this.sideArrowImage = this.gameMain.imageLoader.loadImage("/jiantou1" + GameCanvas.imageExt);

        this.increaseArrow = this.gameMain.imageLoader.loadImage("/lvjiantou" + GameCanvas.imageExt);
         this.decreaseArrow = this.gameMain.imageLoader.loadImage("/hongjiantou" + GameCanvas.imageExt);
        // One head image per hero, named by headId, so heroes must be set first.
        this.headImages = new Image[this.heroes.length];
        for (int i = 0; i < this.headImages.length; ++i) {
            this.headImages[i] = this.gameMain.imageLoader.loadImage("/zhead" + this.heroes[i].headId + GameCanvas.imageExt);
        }
        this.lightImage = this.gameMain.imageLoader.loadImage("/xuanzhong" + GameCanvas.imageExt);
        this.glowImage = this.gameMain.imageLoader.loadImage("/xuanzhong2" + GameCanvas.imageExt);

         this.skillIconImage = this.gameMain.imageLoader.loadImage("/jineng" + GameCanvas.imageExt);
         this.circleBar = this.gameMain.imageLoader.loadImage("/yuansxl" + GameCanvas.imageExt);
         this.arrowImage = Collision.loadImage(String.valueOf(GameCanvas.picDir) + "shengji" + GameCanvas.imageExt);
        this.arrowImages = new Image[2];
        for (int i = 0; i < this.arrowImages.length; ++i) {
            this.arrowImages[i] = this.gameMain.imageLoader.loadImage("/x" + i + GameCanvas.imageExt);
        }

        this.scrollImage = this.gameMain.imageLoader.loadImage("/xlt" + GameCanvas.imageExt);
        this.mapImage = this.gameMain.imageLoader.loadImage("/yupei_d" + GameCanvas.imageExt);
        final Image[] array = new Image[1];
        array[0] = this.gameMain.imageLoader.loadImage("/dian_y" + GameCanvas.imageExt);
        // The animation bytes are paired with one sheet image.
        SceneManager.animation = Animation.load(this.gameMain.imageLoader.loadBytes("/dian_y.a2"), array);
        this.animationFrame = SceneManager.animation.sequences[0].frameCount;
        
        footIconImage=this.gameMain.imageLoader.loadImage("/z_h" + GameCanvas.imageExt);
        confirmImage=this.gameMain.imageLoader.loadImage("/queding" + GameCanvas.imageExt);
        backImage=this.gameMain.imageLoader.loadImage("/fanhui" + GameCanvas.imageExt);
        goldIcon= this.gameMain.imageLoader.loadImage("/qiandai" + GameCanvas.imageExt);
    }

    public void releaseImages() {
        this.headerImage = null;
        this.frameImage = null;
        this.tabImage = null;
        this.tabIconImage = null;
        this.activeTabImage = null;
        this.cornerImage = null;
        this.barImage2 = null;
        this.barImage3 = null;
        this.barImage4 = null;
        this.slotImage = null;
        this.slotCursorImage = null;
        this.categoryImage = null;
        this.arrowImage3 = null;
        this.increaseFont = null;

        this.digitFont= null;
        this.decreaseFont= null;
        this.slashImage= null;
        this.barHorizontal= null;
        this.barHorizontalGreen= null;
        this.barHorizontalRed= null;		        
        
        this.barBackground = null;
        this.equipIconImage = null;
        this.iconSheetImage = null;
        this.statIconSheet = null;
        this.downArrowImage = null;
        this.sideArrowImage = null;

        this.increaseArrow = null;

        this.decreaseArrow = null;
        this.skillIconImage = null;
        this.headImages = null;
        this.lightImage = null;
        this.glowImage = null;
        this.arrowImages = null;
        this.scrollImage = null;
        // Each hero's images are dropped too.
        if (this.heroes != null) {
            for (int i = 0; i < this.heroes.length; ++i) {
                this.heroes[i].releaseImages();
            }
        }
        this.mapImage = null;
        SceneManager.animation = null;
        footIconImage=null;
        confirmImage=null;
        backImage=null;
        goldIcon=null;
        // System.gc only suggests a collection.
        System.gc();
    }

    private void drawButtons(final Graphics graphics, final int x, final int y) {
        Draw.resetClip(graphics);
        // x and y offset the whole clip area. footIconImage is drawn in both bottom corners, 1 px
        // from the edges. confirmImage sits 10 px inside the left one and backImage 10 px inside the
        // right one.
        graphics.drawImage(footIconImage, x + 1, y + this.clipHeight - footIconImage.getHeight() -1, 0);
        graphics.drawImage(confirmImage, x + 11, y + this.clipHeight - confirmImage.getHeight() -4, 0);

        graphics.drawImage(footIconImage, x + this.clipWidth - footIconImage.getWidth() -1, y + this.clipHeight -footIconImage.getHeight() -1, 0);
        graphics.drawImage(backImage, x + this.clipWidth - 11 - backImage.getWidth() , y + this.clipHeight - confirmImage.getHeight() -4, 0);

    }

    // Steps index current by step, wrapping below 0 to max and above max to 0.
    private int wrapIndex(final int current, final int max, final int step) {
        // With max 4, 0 stepped by -1 gives 4 and 4 stepped by 1 gives 0.
        int next = current + step;
        if (step < 0) {
            if (next < 0) {
                next = max;
            }
        }
        else if (next > max) {
            next = 0;
        }
        return next;
    }

    public void drawMenu(final Graphics graphics, final Menu menu, final int x, final int y, final byte align) {
        // An empty menu draws nothing.
        if (menu.getItemCount() <= 0) {
            return;
        }
        Draw.resetClip(graphics);
        final int[] colors = { 16777215, 0, 1 };
        final int[] highlightColors = { 444445, 0, 1 };
       
        graphics.setColor(11298816);
        menu.paint(graphics, x, y, colors, highlightColors, align);
    }

    private void drawScrollBar(final Graphics graphics, final int x, final int y, final int height, final int lastIndex, final int index) {
        this.drawScrollTrack(graphics, x, y, height);
        // The step per index is the inner track height divided by lastIndex + 1, using integer division
        // before the multiply. So lastIndex must not be -1. For example, height = 44 and lastIndex = 9 give 40 / 10
        // = 4 px per index, so index = 3 puts the thumb at y + 14.
        int thumbY = y + 2 + index * ((height - 4) / (lastIndex + 1));
        // Keeps the thumb's bottom edge inside the inner track, which runs from y + 2 to y + height
        // - 2.
        if (thumbY > y +2 + (height - 4) - this.scrollImage.getHeight()) {
            thumbY = y +2 + (height - 4) - this.scrollImage.getHeight();
        }
        // At or past the last index the thumb is pinned to the bottom of the track.
        if (index >= lastIndex) {
            graphics.drawImage(this.scrollImage, x -1, y +2 + (height - 4) - this.scrollImage.getHeight(), 0);
        }
        else {
            graphics.drawImage(this.scrollImage, x -1, thumbY, 0);
        }
    }

    private void drawScrollTrack(final Graphics graphics, final int x, final int y, final int height) {
        graphics.setColor(1508359);
        // These two rects draw a 5 px wide outline whose top and bottom rows are only 3 px wide.
        // The later fills are inset 1 px and then 2 px, so height should be at least 4 to keep every
        // height non-negative.
        graphics.fillRect(x + 1, y, 3, height);
        graphics.fillRect(x, y + 1, 5, height - 2);
        graphics.setColor(11102239);
        graphics.fillRect(x + 1, y + 1, 3, height - 2);
        graphics.setColor(15253329);
        graphics.fillRect(x + 2, y + 2, 1, height - 4);
    }
}
