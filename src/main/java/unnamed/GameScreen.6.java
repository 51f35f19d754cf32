/*
 * Draws two menu screens, one for skills and one for items, on the MIDP Graphics API, using shared
 * images, panel geometry and mode fields that are set outside these methods. Each screen paints
 * the same way. Hero portraits come first, each with HP and MP figures and gauges. Next comes a
 * main panel holding a slot grid with the skill list or the inventory icons, then a description
 * panel with a tip. Last, one overlay panel is chosen by skillState or useState. The clip is reset
 * to the view rectangle (x, y, viewWidth, viewHeight) before most layers, and the overlay helpers
 * narrow it to the inside of the panelX/panelY box. All images, heroes and treasureGrid must be
 * loaded before a draw, because none of them is null-checked except skillList and the tips.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the screen state read by these draw methods: mode numbers, cursor indexes, the overlay
 * rectangle and the loaded images.
 */
public class GameScreen {

    // ── Attribute labels ───────────────────────────────────────
    public static final String[] levelLabels = { "\u7b49\u7ea7", "\u7ecf\u9a8c" };
    public static final String[] attributeNames = { "\u751f\u547d", "\u771f\u6c14", "\u653b\u51fb", "\u9632\u5fa1",
            "\u9b54\u653b", "\u9b54\u9632", "\u66b4\u51fb", "\u8eb2\u907f" };
    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style and small size under the MIDP
     * Font constants.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final String[] equipSlotNames = { "\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1", "\u5e3d\u5b50",
            "\u978b\u5b50" };

    // ── Menu strings ───────────────────────────────────────────
    public static final String[] menuItems = { "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f",
            "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5173\u4e8e", "\u6e38\u620f\u5e2e\u52a9",
            "\u56de\u4e3b\u83dc\u5355" };
    public static final String[] stageNames = { "", "\u4e00\u6bb5", "\u4e8c\u6bb5", "\u4e09\u6bb5" };
    public static final String[] equipActionNames = { "\u88c5\u5907", "\u53d6\u6d88" };
    public static final String[] itemActions = { "\u5347\u7ea7", "\u4f7f\u7528" };
    public static final String[] upgradeLabels = { "\u5347\u7ea7" };
    public static final String[] useAction = { "\u4f7f\u7528" };
    public static final String[] useBackOptions = { "\u4f7f\u7528", "\u8fd4\u56de" };
    public static final String[] confirmBackOptions = { "\u786e\u5b9a", "\u8fd4\u56de" };
    public static final String[] upgradeBackLabels = { "\u5347\u7ea7", "\u8fd4\u56de" };
    public static final TextStyle darkStyle = new TextStyle(4856832, 0, (byte) 0);
    /**
     * Callers index this with tick % 8, which yields 0..7, so the ninth entry is never reached by
     * them. For example tick 13 gives 5, which gives frame 1, so each of the three frames lasts
     * about three ticks.
     */
    public static final byte[] cursorFrames = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
    int equipIndex;
    public int effectFrame;
    ListMenu treasureGrid;
    public boolean actionSucceeded;
    public String actionMessage;
    /**
     * The panelX/panelY/panelWidth/panelHeight box places the overlay panel, and the content
     * fields position text inside it, relative to the screen origin x, y.
     */
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int contentX;
    int contentY;
    int contentWidth;
    int contentHeight;
    /**
     * drawUpgradeConfirm draws its gold figures, tip and hints only while this is true.
     */
    boolean slideDone = true;
    public int returnMode;
    CharacterData[] heroes;
    ItemData selectedItem;
    public boolean active;
    public int systemState;
    public int equipState;
    public int skillState;
    public int shopCategory;
    Animation entryTip;
    private String alertText;
    public int useState;
    Animation treasureTip;
    private SelectionPanel skillList;
    Animation skillTip;
    Animation upgradeTip;
    private Image skillIconImage;
    boolean upgradeSucceeded;
    /**
     * Row of the overlay action menu that gets the highlight colour, compared against the label
     * index in drawSkillActionMenu.
     */
    public int rowIndex;
    /**
     * heroIndex gets the select mark on the skill screen, healHeroIndex gets the target mark for
     * targetType 3 skills, and activeHero is the target on the item screen in useState 2.
     */
    public int heroIndex;
    public int healHeroIndex;
    public int activeHero;
    public int screenWidth;
    public int screenHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * A horizontal strip of ten equal digit glyphs, so one glyph is the image width divided by
     * ten.
     */
    private Image numberFont;
    private Image slashImage;
    private Image slotImage;
    private Image selectFrameImage;
    private Image barBackgroundImage;
    private Image itemIconSprite;
    private Image[] headImages;
    private Image selectMarkImage;
    private Image targetMarkImage;
    private Image[] pipImages;
    /**
     * Vertical shift applied to the panels, slots and list, but not to the hero portraits, which
     * stay at y + 28.
     */
    int offsetY;

    /**
     * Draws the skill screen in this order: hero frames and HP/MP readouts, the skill panel, the
     * description panel, then any overlay for skillState. Each later layer paints over the earlier
     * ones.
     */
    private void drawSkillScreen(Graphics g, int x, int y) {
        // With an 80 px digit strip, each digit is 8 px wide. The same width advances the HP/MP
        // and gold readouts below.
        int digitW = numberFont.getWidth() / 10;
        int slashW = slashImage.getWidth();

        // The loop count comes from headImages, and heroes is read with the same index, so heroes
        // needs at least as many entries as there are portraits.
        for (int i = 0; i < headImages.length; i++) {
            g.setClip(x, y, viewWidth, viewHeight);
            // Each portrait is placed 11 px narrower than its image, so neighbours overlap. With
            // 60 px images, the frames start at x+55, x+104 and x+153.
            int heroW = headImages[i].getWidth() - 11;
            int heroH = headImages[i].getHeight();

            int frameX = x + 55 + i * heroW;
            int frameY = y + 28;
            int labelGap = 12;

            g.drawImage(headImages[i], frameX, frameY, 0);

            int blinkFrame = 0;
            // The marks animate only in modes 0 and 5. In every other mode they stay on frame 0.
            if (skillState == 0 || skillState == 5) {
                blinkFrame = ImageDrawer.tick % 8;
            }

            // In mode 5 the select mark is replaced by target marks, so the two are never drawn
            // together on one hero.
            boolean canDrawArrow = active && heroIndex == i && skillState != 5;
            if (canDrawArrow) {
                ImageDrawer.drawFrame(g, selectMarkImage, cursorFrames[blinkFrame],
                        selectMarkImage.getWidth() / 3, selectMarkImage.getHeight(), 0, frameX, frameY);
            }

            if (active && skillState == 5) {
                Skill skill = targetSkill();
                // targetType 4 marks every portrait and 3 marks only healHeroIndex. Any other type
                // draws no target mark.
                switch (skill.targetType) {
                    case 4:
                        ImageDrawer.drawFrame(g, targetMarkImage, cursorFrames[blinkFrame],
                                targetMarkImage.getWidth() / 3, targetMarkImage.getHeight(), 0, frameX, frameY);
                        break;
                    case 3:
                        if (i == healHeroIndex) {
                            ImageDrawer.drawFrame(g, targetMarkImage, cursorFrames[blinkFrame],
                                    targetMarkImage.getWidth() / 3, targetMarkImage.getHeight(), 0, frameX, frameY);
                        }
                        break;
                }
            }

            g.setClip(x, y, viewWidth, viewHeight);
            // The HP gauge sits 7 px below the portrait and the MP gauge 12 px further down. The
            // numeric readouts use offsets +2 and +14, so the same 12 px spacing holds there.
            drawHpBar(g, heroes[i], frameX + 15, frameY + 7 + heroH);
            drawMpBar(g, heroes[i], frameX + 15, frameY + 7 + labelGap + heroH);

            // The digit count of the current value places the separator slash and the max value
            // after it. With hp 123 and 8 px digits, the slash sits 24 + 1 px right of the readout
            // start.
            int hpDigits = new StringBuffer().append("").append(heroes[i].hp).toString().length();
            ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(heroes[i].hp).toString(),
                    frameX + 15, frameY + heroH + 2, digitW, 0);
            g.setClip(x, y, viewWidth, viewHeight);
            g.drawImage(slashImage, frameX + 15 + hpDigits * digitW + 1, frameY + heroH + 2, 0);
            ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(heroes[i].maxHp).toString(),
                    frameX + 15 + hpDigits * digitW + slashW + 2, frameY + heroH + 2, digitW, 0);
            int mpDigits = new StringBuffer().append("").append(heroes[i].mp).toString().length();
            ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(heroes[i].mp).toString(),
                    frameX + 15, frameY + heroH + 14, digitW, 0);
            g.setClip(x, y, viewWidth, viewHeight);
            g.drawImage(slashImage, frameX + 15 + mpDigits * digitW + 1, frameY + heroH + 14, 0);
            ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(heroes[i].maxMp).toString(),
                    frameX + 15 + mpDigits * digitW + slashW + 2, frameY + heroH + 14, digitW, 0);
        }

        // These sizes match drawItemScreen. The main panel is at offsetY+64, and the description
        // panel sits below it at offsetY+63+67 = offsetY+130.
        int panelW = 280;
        int panelH = 63;
        int subPanelH = 50;

        g.setClip(x, y, viewWidth, viewHeight);
        drawPanel(g, x + 20, y + offsetY + 64, panelW, panelH);

        int slotBarW = 190;
        int cellW = slotImage.getWidth();
        // Row pitch includes a 4 px gap. With a 20 px slot image, the rows start at offsetY+76 and
        // offsetY+100.
        int cellH = slotImage.getHeight() + 4;
        int gridRows = 2;

        g.setClip(x, y, viewWidth, viewHeight);
        // Both slot rows are drawn even when there are fewer skills or no list at all.
        for (int row = 0; row < gridRows; row++) {
            g.drawImage(slotImage, x + 39, y + offsetY + 76 + row * cellH, 0);
            drawSlotBar(g, x + cellW + 59, y + offsetY + 78 + row * cellH, slotBarW);
        }

        // With no skill list, only the empty slots and the panels appear.
        if (skillList != null) {
            int iconW = skillIconImage.getWidth() / 9;
            int iconH = skillIconImage.getHeight();

            g.setClip(x, y, viewWidth, viewHeight);

            int labelW = skillList.textWidth();
            for (int i = 0; i < skillList.visibleCount(); i++) {
                // Visible rows map to skills offset by the scroll position. With firstVisible 3,
                // row 1 shows skill 4 of the target hero's skill vector.
                int skillIdx = i + skillList.firstVisible();
                Skill skill = (Skill) targetHero().skills.elementAt(skillIdx);
                ImageDrawer.drawFrame(g, skillIconImage, skill.iconIndex, iconW, iconH, 0,
                        x + 41, y + offsetY + 78 + i * cellH);

                g.setClip(x, y, viewWidth, viewHeight);
                // maxLevel copies of pipImages[1] are drawn first, then pipImages[0] covers the
                // first maxLevel - upgradesLeft of them. For maxLevel 5 and upgradesLeft 2, three
                // of five pips are covered. The step is half the pip image width plus 1, for
                // example 7 px for a 12 px image.
                for (int j = 0; j < skill.maxLevel; j++) {
                    g.drawImage(pipImages[1],
                            x + 61 + j * (pipImages[1].getWidth() / 2 + 1) + labelW + 45,
                            y + offsetY + 80 + i * cellH, 0);
                }
                for (int j = 0; j < skill.maxLevel - skill.upgradesLeft; j++) {
                    g.drawImage(pipImages[0],
                            x + 61 + j * (pipImages[0].getWidth() / 2 + 1) + labelW + 45,
                            y + offsetY + 80 + i * cellH, 0);
                }
            }

            // The two colour sets are identical except in mode 1, where the first entry of the
            // inactive set becomes 0xff0000.
            int[] activeColors = { 0xfeff4c, 0, 1 };
            int[] inactiveColors = { 0xfeff4c, 0, 1 };
            if (skillState == 1) {
                inactiveColors[0] = 0xff0000;
            }
            skillList.draw(g, x + cellW + 60, y + offsetY + 76, activeColors, inactiveColors, (byte) 1);

            g.setClip(x, y, viewWidth, viewHeight);
            // The scrollbar gets the last list index and the selected index, so a one-skill list
            // passes 0 for both.
            int lastIndex = skillList.itemCount() - 1;
            drawScrollbar(g, x + 82 + 10 * (cellW + 4), y + offsetY + 76, 42, lastIndex, skillList.selectedIndex());
        }

        g.setClip(x, y, viewWidth, viewHeight);
        drawPanel(g, x + 20, y + offsetY + panelH + 67, panelW, subPanelH);

        g.setClip(x, y, viewWidth, viewHeight);
        if (skillTip != null) {
            skillTip.draw(g, x + 30, y + offsetY + 72 + panelH);
        }

        g.setClip(x, y, viewWidth, viewHeight);
        // skillState 2, 3, 4 and 6 each draw one overlay on top of the panels. Other modes draw none.
        if (skillState == 2) {
            drawSkillActionMenu(g, x, y);
        } else if (skillState == 3) {
            drawUpgradeConfirm(g, x, y);
        } else if (skillState == 4) {
            drawResultMessage(g, x, y, "\u5347\u7ea7\u6210\u529f", "\u91d1\u94b1\u4e0d\u8db3", upgradeSucceeded);
        } else if (skillState == 6) {
            drawResultMessage(g, x, y, alertText, alertText, false);
        }
    }

    /**
     * Gauge fill is hp scaled into 43 px, multiplying before dividing to keep precision. Hp 50 of
     * 200 gives 2150 / 200 = 10 px. maxHp must be non-zero, or the integer division throws
     * ArithmeticException.
     */
    private void drawHpBar(Graphics g, CharacterData hero, int x, int y) {
        int barW = 43;
        g.drawImage(barBackgroundImage, x, y, 0);
        fillHpGauge(g, x + 2, y + 1, hero.hp * barW / hero.maxHp);
    }

    /**
     * Same scaling as drawHpBar, with mp and maxMp. A maxMp of zero throws on the division.
     */
    private void drawMpBar(Graphics g, CharacterData hero, int x, int y) {
        int barW = 43;
        g.drawImage(barBackgroundImage, x, y, 0);
        fillMpGauge(g, x + 2, y + 1, hero.mp * barW / hero.maxMp);
    }

    private void drawSkillActionMenu(Graphics g, int x, int y) {
        drawPanel(g, x + panelX, y + panelY, panelWidth, panelHeight);
        g.setClip(x + panelX + 3, y + panelY + 3, panelWidth - 6, panelHeight - 6);

        Skill skill = targetSkill();
        // If the skill has targetType below 3 or is not healing, the menu has only the upgrade
        // row, and nothing when upgradesLeft is 0. Otherwise it has upgrade and use rows, or only
        // use once no upgrades remain.
        if (skill.targetType < 3 || !isHealingSkill(skill)) {
            if (skill.upgradesLeft > 0) {
                // Rows are spaced evenly in the content height. With contentHeight 60, lineHeight
                // 16 and one row, pad is 44 / 2 = 22. With two rows, pad is 28 / 3 = 9 and the
                // rows sit at +9 and +34.
                int pad = (contentHeight - GameResources.font.lineHeight() * upgradeLabels.length) / (upgradeLabels.length + 1);
                for (int i = 0; i < upgradeLabels.length; i++) {
                    // Centring uses charWidth times 2, which fits these labels because each one is
                    // two characters long.
                    GameResources.font.drawString(g, upgradeLabels[i],
                            x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2,
                            y + contentY + i * (GameResources.font.lineHeight() + pad) + pad,
                            -1, 0, (byte) 1);
                    if (rowIndex == i) {
                        // The highlighted row is painted again over the same spot in the second
                        // colour, rather than drawn once in a different colour.
                        GameResources.font.drawString(g, upgradeLabels[i],
                                x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2,
                                y + contentY + i * (GameResources.font.lineHeight() + pad) + pad,
                                -2982856, 0, (byte) 1);
                    }
                }
            }
            return;
        }

        // The healing branch: the upgrade row is offered alongside use only while upgradesLeft is
        // above 0.
        if (skill.upgradesLeft > 0) {
            int pad = (contentHeight - GameResources.font.lineHeight() * itemActions.length) / (itemActions.length + 1);
            for (int i = 0; i < itemActions.length; i++) {
                GameResources.font.drawString(g, itemActions[i],
                        x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2,
                        y + contentY + i * (GameResources.font.lineHeight() + pad) + pad,
                        -1, 0, (byte) 1);
                if (rowIndex == i) {
                    GameResources.font.drawString(g, itemActions[i],
                            x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2,
                            y + contentY + i * (GameResources.font.lineHeight() + pad) + pad,
                            -2982856, 0, (byte) 1);
                }
            }
        } else {
            int pad = (contentHeight - GameResources.font.lineHeight() * useAction.length) / (useAction.length + 1);
            for (int i = 0; i < useAction.length; i++) {
                GameResources.font.drawString(g, useAction[i],
                        x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2,
                        y + contentY + i * (GameResources.font.lineHeight() + pad) + pad,
                        -1, 0, (byte) 1);
                if (rowIndex == i) {
                    GameResources.font.drawString(g, useAction[i],
                            x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2,
                            y + contentY + i * (GameResources.font.lineHeight() + pad) + pad,
                            -2982856, 0, (byte) 1);
                }
            }
        }
    }

    private void drawUpgradeConfirm(Graphics g, int x, int y) {
        // Panel and clip are set up before the slideDone check, so the frame appears even while
        // the figures are withheld.
        int digitW = numberFont.getWidth() / 10;
        drawPanel(g, x + panelX, y + panelY, panelWidth, panelHeight);
        g.setClip(x + panelX + 3, y + panelY + 3, panelWidth - 6, panelHeight - 6);
        // The gold figures are drawn only while slideDone is true. Otherwise just the empty
        // panel shows.
        if (!slideDone) {
            return;
        }
        // Each label's width is measured to place its number right after it. The numbers sit 5 px
        // lower than the labels, at contentHeight - 35 versus - 40.
        GameResources.font.drawString(g, "\u73b0\u6709\u91d1\u94b1\uff1a", x + contentX + 20,
                y + panelY + contentHeight - 40, -256, 0, (byte) 1);
        GameResources.font.drawString(g, "\u9700\u8981\u91d1\u94b1\uff1a", x + contentX + 170,
                y + panelY + contentHeight - 40, -256, 0, (byte) 1);
        ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(targetSkill().upgradeCost).toString(),
                x + contentX + 170 + GameResources.font.stringWidth("\u9700\u8981\u91d1\u94b1\uff1a"),
                y + panelY + contentHeight - 35, digitW, 0);
        ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(GameCore.player.gold).toString(),
                x + contentX + 20 + GameResources.font.stringWidth("\u73b0\u6709\u91d1\u94b1\uff1a"),
                y + panelY + contentHeight - 35, digitW, 0);
        upgradeTip.draw(g, x + panelX, y + panelY + 4);
        // The clip is widened to the whole screen so the hint labels can draw outside the panel's
        // inner clip.
        g.setClip(0, 0, screenWidth, screenHeight);
        drawUpgradeBackHints(g, x + contentX + 3, y + panelY + contentHeight - 3, contentWidth - 6);
    }

    /**
     * succeeded picks successText in one colour, otherwise failureText in red (-65536 is 0xFFFF0000). Centring
     * uses charWidth times length, which assumes a fixed-width font.
     */
    private void drawResultMessage(Graphics g, int x, int y, String successText, String failureText, boolean succeeded) {
        drawPanel(g, x + panelX, y + panelY, panelWidth, panelHeight);
        g.setClip(x + panelX + 3, y + panelY + 3, panelWidth - 6, panelHeight - 6);

        if (succeeded) {
            GameResources.font.drawString(g, successText,
                    x + contentX + (contentWidth - GameResources.font.charWidth() * successText.length()) / 2,
                    y + contentY + 4, -15139072, 0, (byte) 1);
        } else {
            GameResources.font.drawString(g, failureText,
                    x + contentX + (contentWidth - GameResources.font.charWidth() * failureText.length()) / 2,
                    y + contentY + 4, -65536, 0, (byte) 1);
        }
    }

    private void drawConfirmBackHints(Graphics g, int x, int y, int w) {
        // Both labels are raised one line height above y, so y acts as their bottom edge. The
        // second label ends exactly at x + w.
        GameResources.font.drawString(g, confirmBackOptions[0], x, y - GameResources.font.lineHeight(), -256, 0, (byte) 1);
        GameResources.font.drawString(g, confirmBackOptions[1],
                x + w - GameResources.font.stringWidth(confirmBackOptions[1]),
                y - GameResources.font.lineHeight(), -256, 0, (byte) 1);
    }

    /**
     * Same layout as drawConfirmBackHints. The right label is aligned by the width of
     * confirmBackOptions[1], which is the same string as upgradeBackLabels[1].
     */
    private void drawUpgradeBackHints(Graphics g, int x, int y, int w) {
        GameResources.font.drawString(g, upgradeBackLabels[0], x, y - GameResources.font.lineHeight(), -256, 0, (byte) 1);
        GameResources.font.drawString(g, upgradeBackLabels[1],
                x + w - GameResources.font.stringWidth(confirmBackOptions[1]),
                y - GameResources.font.lineHeight(), -256, 0, (byte) 1);
    }

    /**
     * Lays out hero portraits exactly as drawSkillScreen does. The main panel instead holds a 2×12
     * inventory grid that scrolls by treasureGrid.row, and the overlay is chosen by useState.
     */
    private void drawItemScreen(Graphics g, int x, int y) {
        int digitW = numberFont.getWidth() / 10;
        int slashW = slashImage.getWidth();

        for (int i = 0; i < headImages.length; i++) {
            g.setClip(x, y, viewWidth, viewHeight);
            int heroW = headImages[i].getWidth() - 11;
            int heroH = headImages[i].getHeight();

            int frameX = x + 55 + i * heroW;
            int frameY = y + 28;
            int labelGap = 12;

            g.drawImage(headImages[i], frameX, frameY, 0);

            // Here the target mark always animates, and only on activeHero while useState is 2. No
            // select mark is drawn on portraits.
            if (useState == 2 && activeHero == i) {
                ImageDrawer.drawFrame(g, targetMarkImage, cursorFrames[ImageDrawer.tick % 8],
                        targetMarkImage.getWidth() / 3, targetMarkImage.getHeight(), 0, frameX, frameY);
            }

            g.setClip(x, y, viewWidth, viewHeight);
            drawHpBar(g, heroes[i], frameX + 15, frameY + 7 + heroH);
            drawMpBar(g, heroes[i], frameX + 15, frameY + 7 + labelGap + heroH);

            int hpDigits = new StringBuffer().append("").append(heroes[i].hp).toString().length();
            ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(heroes[i].hp).toString(),
                    frameX + 15, frameY + heroH + 2, digitW, 0);
            g.setClip(x, y, viewWidth, viewHeight);
            g.drawImage(slashImage, frameX + 15 + hpDigits * digitW + 1, frameY + heroH + 2, 0);
            ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(heroes[i].maxHp).toString(),
                    frameX + 15 + hpDigits * digitW + slashW + 2, frameY + heroH + 2, digitW, 0);
            int mpDigits = new StringBuffer().append("").append(heroes[i].mp).toString().length();
            ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(heroes[i].mp).toString(),
                    frameX + 15, frameY + heroH + 14, digitW, 0);
            g.setClip(x, y, viewWidth, viewHeight);
            g.drawImage(slashImage, frameX + 15 + mpDigits * digitW + 1, frameY + heroH + 14, 0);
            ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(heroes[i].maxMp).toString(),
                    frameX + 15 + mpDigits * digitW + slashW + 2, frameY + heroH + 14, digitW, 0);
        }

        int panelW = 280;
        int panelH = 63;
        int subPanelH = 50;
        int cellW = slotImage.getWidth();
        // Unlike the skill screen, cellH has no built-in gap. Rows step by cellH + 6 and columns
        // by cellW + 4.
        int cellH = slotImage.getHeight();
        // The item icon strip is cut into twelve equal frames, and iconIndex picks one.
        int itemW = itemIconSprite.getWidth() / 12;
        int itemH = itemIconSprite.getHeight();

        g.setClip(x, y, viewWidth, viewHeight);
        drawPanel(g, x + 20, y + offsetY + 64, panelW, panelH);

        g.setClip(x, y, viewWidth, viewHeight);
        // The grid always shows 24 slots, whatever the item count.
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 12; col++) {
                g.drawImage(slotImage, x + 34 + col * (cellW + 4), y + offsetY + 75 + row * (cellH + 6), 0);
            }
        }

        g.setClip(x, y, viewWidth, viewHeight);
        if (active && useState == 0) {
            // Once the grid has scrolled, the cursor is held on the second visible row and only
            // its column moves. Row 4, column 3 draws at the second row, x + 32 + 3 * (cellW + 4).
            if (treasureGrid.row > 1) {
                ImageDrawer.drawFrame(g, selectFrameImage, cursorFrames[ImageDrawer.tick % 8],
                        selectFrameImage.getWidth() / 3, selectFrameImage.getHeight(), 0,
                        x + 32 + treasureGrid.column * (cellW + 4),
                        y + offsetY + 73 + 1 * (cellH + 6));
            } else {
                ImageDrawer.drawFrame(g, selectFrameImage, cursorFrames[ImageDrawer.tick % 8],
                        selectFrameImage.getWidth() / 3, selectFrameImage.getHeight(), 0,
                        x + 32 + treasureGrid.column * (cellW + 4),
                        y + offsetY + 73 + treasureGrid.row * (cellH + 6));
            }
        }

        // Inventory items section
        Vector items = treasureList();
        // An empty inventory leaves the grid as blank slots.
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                MenuFrame treasure = (MenuFrame) items.elementAt(i);
                // Items fill row by row, twelve per row. Item 27 lands at column 3 of row 2.
                int col = i % 12;
                int row = i / 12;
                // With treasureGrid.row r > 1, only rows r - 1 and r are drawn, shifted up by (r - 1)
                // rows. For r = 3, row 2 appears in the top slot row.
                if (treasureGrid.row > 1) {
                    if (row >= treasureGrid.row - 1 && row <= treasureGrid.row) {
                        ImageDrawer.drawFrame(g, itemIconSprite, treasure.item.iconIndex, itemW, itemH, 0,
                                x + 36 + col * (cellW + 4),
                                y - (treasureGrid.row - 1) * (cellH + 6) + offsetY + 77 + row * (cellH + 6));
                        // Counts are right-aligned to x+50 in their cell. A count of 15 with 8 px
                        // digits starts 16 px left of that edge.
                        int countDigits = new StringBuffer().append("").append(treasure.count).toString().length();
                        ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(treasure.count).toString(),
                                x + 50 + col * (cellW + 4) - countDigits * digitW,
                                y - (treasureGrid.row - 1) * (cellH + 6) + offsetY + 84 + row * (cellH + 6),
                                digitW, 0);
                    }
                } else if (row < 2) {
                    ImageDrawer.drawFrame(g, itemIconSprite, treasure.item.iconIndex, itemW, itemH, 0,
                            x + 36 + col * (cellW + 4),
                            y + offsetY + 77 + row * (cellH + 6));
                    int countDigits = new StringBuffer().append("").append(treasure.count).toString().length();
                    ImageDrawer.drawDigits(g, numberFont, new StringBuffer().append("").append(treasure.count).toString(),
                            x + 50 + col * (cellW + 4) - countDigits * digitW,
                            y + offsetY + 84 + row * (cellH + 6),
                            digitW, 0);
                }
            }
        }

        g.setClip(x, y, viewWidth, viewHeight);
        // The last row index comes from the item count. 25 items give 24 / 12 = 2. An empty vector
        // gives -1 / 12, which Java truncates to 0.
        int maxPageRow = (items.size() - 1) / 12;
        drawScrollbar(g, x + 40 + 12 * (cellW + 4), y + offsetY + 75, 38, maxPageRow, treasureGrid.selectedRow());

        g.setClip(x, y, viewWidth, viewHeight);
        drawPanel(g, x + 20, y + offsetY + panelH + 67, panelW, subPanelH);

        // Unlike the skill screen, the tip appears only while the screen is active.
        if (active && treasureTip != null) {
            treasureTip.draw(g, x + 30, y + offsetY + panelH + 72);
        }

        g.setClip(x, y, viewWidth, viewHeight);
        // useState 1 shows the action menu. useState 3 shows actionMessage on success or the fixed
        // text on failure. Other states add no overlay.
        if (useState == 1) {
            drawItemActionMenu(g, x, y);
        } else if (useState == 3) {
            drawResultMessage(g, x, y, actionMessage, "\u65e0\u6cd5\u4f7f\u7528", actionSucceeded);
        }
    }

}
