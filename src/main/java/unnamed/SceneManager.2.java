package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Drives the in-game panels: skills, item use, cultivation and the shop. Each screen is a small
 * state machine on its own int field, advanced once per frame from key input.
 */
public class SceneManager {
    public static final String[] levelExpLabels = { "等级", "经验" };

    public static final String[] attributeNames = { "生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避" };

    public static final Font smallFont = Font.getFont(0, 0, 8);

    public static final String[] equipCategories = { "武器", "防具", "饰品", "帽子", "鞋子" };

    public static final String[] menuItems = { "保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单" };

    public static final String[] stageNames = { "", "一段", "二段", "三段" };

    /**
     * Index 0 takes the upgrade branch and index 1 the use branch in updateUseSkill.
     */
    public static final String[] actionNames = { "升级", "使用" };

    public static final String[] upgradeLabels = { "升级" };

    public static final String[] useOnly = { "使用" };

    /**
     * Index 0 uses the item and index 1 returns to the bag in updateSoulUpgrade.
     */
    public static final String[] useBackLabels = { "使用", "返回" };

    public static final String[] confirmLabels = { "确定", "返回" };

    public static final String[] upgradeBackLabels = { "升级", "返回" };

    /**
     * Order matters: 0 buys, 1 sells and 2 leaves in updateShop.
     */
    public static final String[] shopLabels = { "购买", "出售", "离开" };

    public static final TextStyle darkRedStyle = new TextStyle(4856832, 0, (byte)0);
    public static final TextStyle colorScheme = new TextStyle(16767630, 3937536, (byte)1);

    /**
     * Maps each of nine cells to its column, index / 3. Cell 4, for example, is column 1.
     */
    public static final byte[] columnIndexes = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };

    Menu itemMenu;
    Animator itemSource;
    int frameIndex;
    boolean busy;

    /** Cursor color palette. */
    public static final int[] cursorColors = {
        -19454, -19454, -19454,
        -12792, -12792, -12792,
        -329711, -329711, -329711,
        -4589294, -11337959, -11337959,
        -11337959, -11337959, -11337959
    };

    public int selectedIndex;
    Animator gridCursor;
    int counter;
    public boolean bannerVisible;
    public boolean actionDone;
    public boolean inputBlocked;
    public boolean attributeFull;
    public String message;
    int animFrame;
    Player[] heroes;
    EquipKind activePanel;
    EquipKind infoPanel;
    public boolean closing;
    public boolean focused;
    public int panelX;
    public int panelY;
    public int mode2;
    Animator effectAnimation;
    public int itemType;
    public boolean confirmPending;
    private int shopIndex;
    private int listIndex;
    private int amountTemp;
    private int confirmCount;
    private boolean buyResult;
    private boolean hasItemsLeft;
    private Vector entries = new Vector<>();
    public int damageMode;
    Dialog listWidget;
    public int finished;
    private Menu menuPanel;
    private String detailTitle;
    public int dialogStep;
    private Menu itemPanel;
    Dialog footerWidget;
    Dialog buttonAnimation;
    public int listOffset;
    boolean confirmed;
    public int actionIndex;
    public int listCount;
    public int secondaryHeroIdx;
    public int cursorIndex;
    public int equipSlot;
    public int clipWidth;
    public int clipHeight;

    /**
     * Skill screen: pick a hero, pick one of his skills, then upgrade it
     * or use it on a party member.
     */
    private void updateUseSkill() {
    Player hero;
    GameObject skill;
    switch (this.mode2) {
            case 0: {
                if (Game.isLeftHeld()) {
                    // Left and right cycle through the heroes, with heroes.length - 1 as the
                    // highest index.
                    this.secondaryHeroIdx = this.wrapIndex(this.secondaryHeroIdx, this.heroes.length - 1, -1);
                    break;
                }
                if (Game.isRightHeld()) {
                    this.secondaryHeroIdx = this.wrapIndex(this.secondaryHeroIdx, this.heroes.length - 1, 1);
                    break;
                }
                if (!Game.isFireHeld() && !MainCanvas.isKeyHit(9, true)) {
                    if (!MainCanvas.isKeyHit(10, true)) break;
                    // Back resets the hero choice and gives up focus.
                    this.secondaryHeroIdx = 0;
                    this.focused = false;
                    break;
                }
                // The offset is reset before the skill lookup so the list opens at its first
                // entry.
                this.listOffset = 0;
                // A hero with no skill shows a tip and stays on hero selection.
                if (this.secondarySkill() != null) {
                    this.setSkillLabel(this.secondarySkill());
                    this.mode2 = 1;
                    break;
                }
                Game.instance.showTip("\u65e0\u53ef\u4f7f\u7528\u6280\u80fd", (byte)0, (byte)0, false);
                break;
            }
            case 1: {
                // Back is handled before the panel update, and the rest of this case still runs on
                // the same frame.
                if (MainCanvas.isKeyHit(10, true)) {
                    this.listOffset = 0;
                    this.footerWidget = null;
                    this.mode2 = 0;
                }
                if (this.itemPanel != null) {
                    this.itemPanel.update();
                    // The selection is read every frame so the label follows the cursor.
                    this.listOffset = this.itemPanel.getSelectedIndex();
                    this.setSkillLabel(this.secondarySkill());
                    if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                        skill = this.secondarySkill();
                        // Kinds below 3 only offer an upgrade, so with no upgrades left there is
                        // nothing to do.
                        if (this.secondarySkill().upgradesLeft <= 0 && skill.kind < 3) {
                            Game.instance.showTip("\u65e0\u6cd5\u4f7f\u7528", (byte)0, (byte)0, false);
                            break;
                        }
                        // A skill with no upgrades left and neither an hp nor an mp effect has no
                        // use either.
                        if (this.secondarySkill().upgradesLeft <= 0 && skill.hpEffect == 0 && skill.mpEffect == 0) {
                            Game.instance.showTip("\u65e0\u6cd5\u4f7f\u7528", (byte)0, (byte)0, false);
                            break;
                        }
                        // A small centred popup holds the action choices. The full-width panels
                        // below are sized either 106 high or to the message box plus 8.
                        this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 80, 40, 0);
                        this.actionIndex = 0;
                        this.mode2 = 2;
                        break;
                    }
                    break;
                }
                return;
            }
            case 2: {
                GameObject targetSkill;
                skill = this.secondarySkill();
                if (skill.kind >= 3) {
                    boolean isDirect = this.isDirectSkill(skill);
                    if (isDirect) {
                        if (Game.isUpHeld()) {
                            this.actionIndex = this.wrapIndex(this.actionIndex, actionNames.length - 1, -1);
                        } else if (Game.isDownHeld()) {
                            this.actionIndex = this.wrapIndex(this.actionIndex, actionNames.length - 1, 1);
                        } else if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                            // A skill with no upgrades left is forced onto index 1, the use
                            // branch, whatever the cursor shows.
                            if (this.secondarySkill().upgradesLeft <= 0) {
                                this.actionIndex = 1;
                            }
                            switch (this.actionIndex) {
                                case 0: {
                                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, 106, 2);
                                    targetSkill = this.nextSkill(skill);
                                    this.setUpgradeLabel(targetSkill);
                                    this.mode2 = 3;
                                    break;
                                }
                                case 1: {
                                    // The use action moves on to hero selection only when both
                                    // effects are nonzero.
                                    if (skill.hpEffect != 0 && skill.mpEffect != 0) {
                                        this.mode2 = 5;
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        if (Game.isUpHeld()) {
                            this.actionIndex = this.wrapIndex(this.actionIndex, useOnly.length - 1, -1);
                        } else if (Game.isDownHeld()) {
                            this.actionIndex = this.wrapIndex(this.actionIndex, useOnly.length - 1, 1);
                        } else {
                            // With no up or down this frame, the index is held at 0, so fire
                            // always takes entry 0 of useOnly.
                            this.actionIndex = 0;
                        }
                        if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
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
                } else if (skill.upgradesLeft > 0) {
                    if (Game.isUpHeld()) {
                        this.actionIndex = this.wrapIndex(this.actionIndex, upgradeLabels.length - 1, -1);
                    } else if (Game.isDownHeld()) {
                        this.actionIndex = this.wrapIndex(this.actionIndex, upgradeLabels.length - 1, 1);
                    } else if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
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
                if (MainCanvas.isKeyHit(10, true)) {
                    this.beginTransition();
                    this.actionIndex = 0;
                    this.mode2 = 1;
                }
                break;
            }
            case 3: {
                skill = this.secondarySkill();
                hero = this.secondaryHero();
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    // The upgrade only goes ahead when money covers the cost of the current skill.
                    if (Game.inventory.money >= skill.upgradeCost) {
                        // The index is taken before removal so the upgraded skill goes back into
                        // the same list position. Reversing these two calls would lose the
                        // position.
                        int skillIdx = hero.findSkill(skill);
                        hero.removeSkill(skill);
                        hero.insertSkill(this.nextSkill(skill), skillIdx);
                        // The cost comes from the old skill, still held in the local, not from the
                        // replacement. A balance exactly equal to the cost is accepted and leaves
                        // zero.
                        Game.inventory.money -= skill.upgradeCost;
                        this.confirmed = true;
                    } else {
                        this.confirmed = false;
                    }
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
                    this.mode2 = 4;
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    this.confirmed = false;
                    this.buttonAnimation = null;
                    this.actionIndex = 0;
                    this.mode2 = 1;
                }
                break;
            }
            case 4: {
                if (this.confirmed) {
                    if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true) || MainCanvas.isKeyHit(10, true)) {
                        this.confirmed = false;
                        this.buttonAnimation = null;
                        this.actionIndex = 0;
                        // The hero's skill list is reloaded because the upgraded skill object
                        // replaced the old one. The offset returns to the top.
                        this.setListWidget(this.secondaryHero().skillList);
                        this.listOffset = 0;
                        this.setSkillLabel(this.secondarySkill());
                        this.mode2 = 1;
                    }
                    break;
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    this.confirmed = false;
                    this.buttonAnimation = null;
                    this.actionIndex = 0;
                    this.setListWidget(this.secondaryHero().skillList);
                    this.listOffset = 0;
                    this.setSkillLabel(this.secondarySkill());
                    this.mode2 = 1;
                    // This is reached only after a failed upgrade. Confirm also switches the game
                    // state, while back just returns to the list.
                    Game.instance.changeState((byte)1);
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    this.confirmed = false;
                    this.buttonAnimation = null;
                    this.actionIndex = 0;
                    this.setListWidget(this.secondaryHero().skillList);
                    this.listOffset = 0;
                    this.setSkillLabel(this.secondarySkill());
                    this.mode2 = 1;
                }
                break;
            }
            case 5: {
                if (Game.isLeftHeld()) {
                    this.cursorIndex = this.wrapIndex(this.cursorIndex, this.heroes.length - 1, -1);
                    break;
                }
                if (Game.isRightHeld()) {
                    this.cursorIndex = this.wrapIndex(this.cursorIndex, this.heroes.length - 1, 1);
                    break;
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    skill = this.secondarySkill();
                    // The hero's mp must be strictly greater than the cost, so mp equal to the
                    // cost is refused. Mp is only deducted after applySkillHeal reports success.
                    if (this.secondaryHero().mp > skill.mpCost) {
                        if (this.applySkillHeal(skill)) {
                            this.secondaryHero().mp -= skill.mpCost;
                        } else {
                            this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
                            this.mode2 = 6;
                        }
                    } else {
                        this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
                        this.detailTitle = "\u771f\u6c14\u4e0d\u8db3";
                        this.mode2 = 6;
                    }
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    // Leaving target selection resets the hero cursor for the next use.
                    this.cursorIndex = 0;
                    this.mode2 = 1;
                }
                break;
            }
            case 6: {
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true) || MainCanvas.isKeyHit(10, true)) {
                    // Any key dismisses the message and returns to the skill list.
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
    private void updateSoulUpgrade() {
    switch (this.dialogStep) {
            case 0: {
                if (MainCanvas.isKeyHit(10, true)) {
                    this.focused = false;
                }
                // An empty bag leaves only the back key working.
                if (this.currentList().isEmpty()) break;
                this.gridCursor.update();
                this.counter = this.gridCursor.getIndex();
                this.setItemLabel(this.currentItemAt());
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 80, 40, 0);
                    this.dialogStep = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (Game.isUpHeld()) {
                    this.listCount = this.wrapIndex(this.listCount, useBackLabels.length - 1, -1);
                    break;
                }
                if (Game.isDownHeld()) {
                    this.listCount = this.wrapIndex(this.listCount, useBackLabels.length - 1, 1);
                    break;
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    switch (this.listCount) {
                        // Entry 0 uses the item and entry 1 returns to the bag.
                        case 0: {
                            ItemAsset item = this.currentItemAsset();
                            // An item with an effect goes on to hero selection. Otherwise its
                            // message is shown at once.
                            if (this.hasEffect(item)) {
                                this.dialogStep = 2;
                                break;
                            }
                            this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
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
                if (MainCanvas.isKeyHit(10, true)) {
                    this.listCount = 0;
                    this.dialogStep = 0;
                }
                break;
            }
            case 2: {
                if (Game.isLeftHeld()) {
                    this.equipSlot = this.wrapIndex(this.equipSlot, this.heroes.length - 1, -1);
                    break;
                }
                if (Game.isRightHeld()) {
                    this.equipSlot = this.wrapIndex(this.equipSlot, this.heroes.length - 1, 1);
                    break;
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    ItemSlot slot = this.currentItemAt();
                    boolean applied = this.applyItemEffect(slot);
                    if (applied) {
                        if (this.bannerVisible) {
                            this.bannerVisible = false;
                            this.dialogStep = 0;
                        } else if (this.actionDone) {
                            // A soul is only spent when the effect set actionDone; a visible
                            // banner just closes without cost.
                            --Game.inventory.souls;
                            Game.instance.showTip(this.message, (byte)0, (byte)0, false);
                            Game.instance.showTip("\u6444\u9b42-1", (byte)0, (byte)0, false);
                            this.actionDone = false;
                            this.dialogStep = 0;
                        }
                        // An applied item may be used up, so the cursor count is refreshed from
                        // bag 0 before the label is read again.
                        this.gridCursor.setCount(Game.inventory.bags[0].size());
                        this.counter = this.gridCursor.getIndex();
                        this.setItemLabel(this.currentItemAt());
                        break;
                    }
                    // When neither flag is set, the previous message is kept.
                    if (this.attributeFull) {
                        this.message = "\u5c5e\u6027\u5df2\u6ee1\uff0c\u65e0\u6cd5\u4f7f\u7528!";
                    } else if (this.inputBlocked) {
                        this.message = Game.hasSpecialAttack ? "\u6444\u9b42\u4e0d\u8db3!\u662f\u5426\u8d2d\u4e70" : "\u6444\u9b42\u4e0d\u8db3!";
                    }
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
                    this.dialogStep = 3;
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    this.listCount = 0;
                    this.dialogStep = 0;
                }
                break;
            }
            case 3: {
                if (this.inputBlocked) {
                    if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true) || MainCanvas.isKeyHit(9, true)) {
                        this.inputBlocked = false;
                        this.listCount = 0;
                        this.message = "";
                        this.actionDone = false;
                        this.gridCursor.setCount(Game.inventory.bags[0].size());
                        this.counter = this.gridCursor.getIndex();
                        this.setItemLabel(this.currentItemAt());
                        // Confirming a soul shortage switches state only when hasSpecialAttack is
                        // set; otherwise it just returns to the bag.
                        if (Game.hasSpecialAttack) {
                            Game.instance.changeState((byte)5);
                        }
                        this.dialogStep = 0;
                        break;
                    }
                    if (MainCanvas.isKeyHit(10, true)) {
                        this.inputBlocked = false;
                        this.listCount = 0;
                        this.message = "";
                        this.actionDone = false;
                        this.gridCursor.setCount(Game.inventory.bags[0].size());
                        this.counter = this.gridCursor.getIndex();
                        this.setItemLabel(this.currentItemAt());
                        this.dialogStep = 0;
                    }
                    break;
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true) || MainCanvas.isKeyHit(9, true) || MainCanvas.isKeyHit(10, true)) {
                    this.inputBlocked = false;
                    this.listCount = 0;
                    this.message = "";
                    this.actionDone = false;
                    this.gridCursor.setCount(Game.inventory.bags[0].size());
                    this.counter = this.gridCursor.getIndex();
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
                if (this.menuPanel != null) {
                    this.menuPanel.update();
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    // Entry is allowed while stage is below stages.length. The actual advance in
                    // case 1 also needs a further stage to exist.
                    if (this.heroes[0].stage < this.heroes[0].stages.length) {
                        // Only the first menu entry may advance. Any other selection shows a tip.
                        if (this.menuPanel.getSelectedIndex() == 0) {
                            this.showMessage(Game.instance.stageText(this.heroes[0].stage + 1));
                            this.finished = 1;
                        } else {
                            Game.instance.showTip("\u8bf7\u5faa\u5e8f\u6e10\u8fdb\u4fee\u884c!", (byte)0, (byte)0, false);
                        }
                    } else {
                        Game.instance.showTip("\u4fee\u4e3a\u5df2\u6ee1!", (byte)0, (byte)0, false);
                    }
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    // Back from the first step closes the cultivation screen.
                    this.closing = true;
                }
                break;
            }
            case 1: {
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    if (this.heroes[0].stage < this.heroes[0].stages.length - 1) {
                        if (Game.inventory.souls >= this.heroes[0].stages[this.heroes[0].stage + 1].soulCost) {
                            ++this.heroes[0].stage;
                            Game.inventory.souls -= this.heroes[0].stages[this.heroes[0].stage].soulCost;
                            this.heroes[0].enterStage(this.heroes[0].stage);
                            this.heroes[0].updateStats();
                            this.buildSkillMenu();
                            // Once the last stage is reached, finished stays 1 with the closing
                            // message shown. The next confirm or back then takes the close path.
                            if (this.heroes[0].stage < this.heroes[0].stages.length - 1) {
                                this.finished = 0;
                            } else {
                                this.showMessage("\u606d\u559c\u60a8\uff0c\u4fee\u4e3a\u5df2\u7ecf\u4fee\u70bc\u5230\u6e21\u52ab\u671f\uff0c\u60a8\u5df2\u7ecf\u6210\u4e3a\u4e00\u4ee3\u9ad8\u624b!");
                            }
                            Game.instance.showTip("\u4fee\u70bc\u6210\u529f!", (byte)0, (byte)0, false);
                        } else if (Game.hasSpecialAttack) {
                            this.finished = 2;
                        } else {
                            Game.instance.showTip("\u6444\u9b42\u4e0d\u8db3!", (byte)0, (byte)0, false);
                        }
                        break;
                    }
                    this.finished = 0;
                    this.closing = true;
                    break;
                }
                if (!MainCanvas.isKeyHit(10, true)) break;
                if (this.heroes[0].stage < this.heroes[0].stages.length - 1) {
                    this.finished = 0;
                    break;
                }
                this.finished = 0;
                this.closing = true;
                break;
            }
            case 2: {
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    // Confirm switches the game state and rearms step 0 without closing.
                    Game.instance.changeState((byte)5);
                    this.finished = 0;
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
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
                if (Game.isUpHeld()) {
                    this.shopIndex = this.wrapIndex(this.shopIndex, shopLabels.length - 1, -1);
                    break;
                }
                if (Game.isDownHeld()) {
                    this.shopIndex = this.wrapIndex(this.shopIndex, shopLabels.length - 1, 1);
                    break;
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    switch (this.shopIndex) {
                        case 0: {
                            // The buy list is filtered by itemType. The sell list below takes
                            // every entry and reports false when there is nothing to sell.
                            this.addMatchingEntries((byte)this.itemType);
                            this.damageMode = 1;
                            break;
                        }
                        case 1: {
                            if (this.addAllEntries()) {
                                this.damageMode = 2;
                                break;
                            }
                            Game.instance.showTip("\u65e0\u53ef\u51fa\u552e\u7269\u54c1", (byte)0, (byte)0, false);
                            break;
                        }
                        case 2: {
                            // Leaving clears the shop state before closing.
                            this.reset();
                            this.closing = true;
                        }
                    }
                    // The detail label and info panel are refreshed for whichever list was just
                    // filled.
                    this.setDetailLabel(this.selectedEntry());
                    this.infoPanel = this.selectedWeapon();
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    this.reset();
                    this.closing = true;
                }
                break;
            }
            case 1: {
                this.effectAnimation.update();
                this.listIndex = this.effectAnimation.getIndex();
                this.infoPanel = this.selectedWeapon();
                this.setDetailLabel(this.selectedEntry());
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 120, 64, 0);
                    // A buy quantity starts at 1 and stays within 1..99. A sell quantity ranges
                    // from 0 to the count held.
                    this.amountTemp = 1;
                    this.damageMode = 3;
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    // Clearing the entries and widget makes the next list start empty.
                    this.entries.removeAllElements();
                    this.listIndex = 0;
                    this.listWidget = null;
                    this.infoPanel = null;
                    // When confirmPending is set, backing out of the buy list closes the whole
                    // shop instead of returning to the menu.
                    if (this.confirmPending) {
                        this.closing = true;
                        break;
                    }
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 120, 64, 0);
                    this.damageMode = 0;
                }
                break;
            }
            case 2: {
                if (MainCanvas.isKeyHit(10, true)) {
                    this.entries.removeAllElements();
                    this.listIndex = 0;
                    this.listWidget = null;
                    this.infoPanel = null;
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 120, 64, 0);
                    this.damageMode = 0;
                }
                // An empty sell list leaves only the back key working.
                if (this.entries.isEmpty()) break;
                this.effectAnimation.update();
                this.listIndex = this.effectAnimation.getIndex();
                this.infoPanel = this.selectedWeapon();
                this.setDetailLabel(this.selectedEntry());
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, 120, 64, 0);
                    this.damageMode = 4;
                    break;
                }
                break;
            }
            case 3: {
                if (Game.isUpHeld()) {
                    if (this.amountTemp > 1) {
                        --this.amountTemp;
                    }
                    break;
                }
                if (Game.isDownHeld()) {
                    if (this.amountTemp < 99) {
                        ++this.amountTemp;
                    }
                    break;
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    if (this.tryConsumeStock()) {
                        this.buyResult = true;
                        this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
                        this.damageMode = 5;
                        break;
                    }
                    // A failed purchase goes to step 7 when hasSpecialAttack is set. Otherwise it
                    // goes to the failure message in step 5.
                    if (Game.hasSpecialAttack) {
                        this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
                        this.damageMode = 7;
                        break;
                    }
                    this.buyResult = false;
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
                    this.damageMode = 5;
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    // Backing out clears the pending quantity so the next prompt starts fresh.
                    this.confirmCount = 0;
                    this.amountTemp = 0;
                    this.damageMode = 1;
                }
                break;
            }
            case 4: {
                if (Game.isUpHeld()) {
                    if (this.amountTemp > 0) {
                        --this.amountTemp;
                    }
                    break;
                }
                if (Game.isDownHeld()) {
                    if (this.amountTemp < this.selectedInvCount()) {
                        ++this.amountTemp;
                    }
                    break;
                }
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    if (this.undoConsume()) {
                        // A sale may remove the entry, so the cursor count is reset to the list
                        // size.
                        this.effectAnimation.setCount(this.entries.size());
                        this.hasItemsLeft = true;
                    } else {
                        this.hasItemsLeft = false;
                    }
                    this.setFrameLayout(this.clipWidth >> 1, this.clipHeight >> 1, this.clipWidth, MainCanvas.messageBox.getHeight() + 8, 2);
                    this.damageMode = 6;
                    break;
                }
                if (MainCanvas.isKeyHit(10, true)) {
                    this.confirmCount = 0;
                    this.amountTemp = 0;
                    this.damageMode = 2;
                }
                break;
            }
            case 5: {
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true) || MainCanvas.isKeyHit(10, true)) {
                    this.amountTemp = 0;
                    this.damageMode = 1;
                }
                break;
            }
            case 6: {
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true) || MainCanvas.isKeyHit(10, true)) {
                    this.amountTemp = 0;
                    this.damageMode = 2;
                }
                break;
            }
            case 7: {
                // Confirm here also switches the game state before returning to the buy list.
                if (Game.isFireHeld() || MainCanvas.isKeyHit(9, true)) {
                    this.amountTemp = 0;
                    this.damageMode = 1;
                    Game.instance.changeState((byte)1);
                    break;
                }
                this.amountTemp = 0;
                this.damageMode = 1;
            }
        }
    }
}
