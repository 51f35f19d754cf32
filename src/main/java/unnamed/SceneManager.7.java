package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the in-game overlay screens: the function menu, rank and upgrade panels, the help page and
 * the shop grid. Which screen is drawn is picked by mode, finished and damageMode, and reset()
 * rebuilds the state they read.
 */
public class SceneManager {

    public static final String[] levelExpLabels = {"等级", "经验"};
    public static final String[] attributeNames = {"生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"};
    // 功能菜单列表
    public static final String[] menuItems = {"保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单"};
    // 段位等级界面标签
    public static final String[] rankLabels = {"你正处于：", "下一级别：", "升级需摄魂："};
    public static final String[] stageNames = {"", "一段", "二段", "三段"};
    public static final String[] equipActions = {"装备", "取消"};
    public static final String[] upgradeLabels = {"升级"};
    public static final String[] useBackLabels = {"使用", "返回"};
    public static final String[] confirmLabels = {"确定", "返回"};
    public static final String[] upgradeBackLabels = {"升级", "返回"};
    public static final String[] upgradeOptions = {"升级", "升满级",
            "离开"};
    public final static String[] shopLabels = {"购买", "出售", "离开"};
    public final static String[] priceLabels = {"单价：", "持有数："};
    /**
     * Bounce offsets for the arrows. Drawers index it with tick % 5, so only entries 0 to 4 are
     * read. The mirrored arrow uses length - 1 - tick % 5, which reads entries 5 down to 1 and
     * moves it in the opposite phase.
     */
    public static final byte[] bounceOffsets = {1, 1, 1, -1, -1, -1};
    /**
     * Frame index for the three-frame slot cursor. It is read with tick % 8, so frames 0 and 1
     * each last three ticks and frame 2 lasts two.
     */
    public static final byte[] columnIndexes = {0, 0, 0, 1, 1, 1, 2, 2, 2};
    /**
     * Vertical bob for the status-screen arrow. It is read with tick % 15, so only the first 15
     * entries are used.
     */
    public static final byte[] bobOffsets = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1};
    boolean active = true;
    public int pendingAction;
    GameCanvas gameMain;
    Player[] heroes;
    EquipKind infoPanel;

    Menu itemMenu;
    int panelX;
    int panelY;
    int boxWidth;
    int panelHeight;
    int innerX;
    int innerY;
    int innerWidth;
    int innerHeight;
    public boolean closing;
    public boolean focused;
    public int currentTab;
    public int columns;
    public int mode;
    Animator effectAnimation;
    private int cursorIndex;
    private int amountTemp;
    private int confirmCount; // 金钱数
    private boolean buyResult; // 是否购买成功
    private boolean hasItemsLeft;
    private java.util.Vector entries = new Vector<>();
    public int damageMode;
    Dialog listWidget;
    public int mapX;
    public int mapY;
    public int finished;
    private Menu menuPanel;
    private String[] detailLines = new String[3];
    Dialog dialogAnimation;
    private Menu barMenu;
    public int selectedTab;
    Dialog descLabel;
    public int listCount;
    public int activeHeroIdx;
    public int equipSlot;
    public int canvasWidth;
    public int canvasHeight;
    public int clipWidth;
    public int clipHeight;
    private Image arrowImage2;
    private Image digitFont;
    private Image slotImage;
    private Image cursorImage2;
    private Image itemImage;
    private Image iconSheetImage;
    private Image circleBar;
    private Image arrowImage;
    private Image arrowDownImage;
    int offsetY;

    /**
     * Each useBackLabels entry is drawn in the default colour. The entry equal to listCount is
     * then drawn again on top in the highlight colour.
     */
    private void drawUseMenu(Graphics graphics, int x, int y) {
        drawBorder(graphics, x + panelX, y + panelY, boxWidth, panelHeight);
        graphics.setClip(x + panelX + 3, y + panelY + 3, boxWidth - 6, panelHeight - 6);
        // The spare height is split into length + 1 equal gaps around the labels. For example,
        // innerHeight 60, line height 12 and two labels give (60 - 24) / 3 = 12, so the labels sit
        // at y 12 and 36.
        int gap = ((innerHeight - Draw.font.lineHeight()
                * useBackLabels.length) / (useBackLabels.length + 1));
        for (int i = 0; i < useBackLabels.length; i++) {
            // Centering assumes each label is exactly two characters wide, which holds for every
            // entry in useBackLabels.
            Draw.font.drawText(graphics, useBackLabels[i], x + innerX
                    + ((innerWidth - Draw.font.charWidth() * 2) / 2), y
                    + innerY
                    + i
                    * (Draw.font.lineHeight() + gap) + gap,
                    -1, 0, (byte) 1);
            if (listCount == i) {
                Draw.font.drawText(graphics, useBackLabels[i], x + innerX
                        + (innerWidth - Draw.font.charWidth() * 2) / 2, y
                        + innerY
                        + i * (Draw.font.lineHeight() + gap) + gap,
                        -2982856,
                        0, (byte) 1);
            }
        }
    }

    private void drawStatusScreen(Graphics graphics, int x, int y) {
        // finished selects the page: 0 is the rank panel, 1 is the animated dialog, and 2 is the
        // "not enough" prompt. Any other value draws nothing.
        switch (finished) {
            case 0:
                int panelW = 144;
                int panelH = 97;
                graphics.setClip(x, y, clipWidth, clipHeight);
                drawBorder(graphics, x + 16, y + offsetY + 54, panelW, panelH);
                graphics.setClip(x, y, clipWidth, clipHeight);
                // 176 is the width this screen is centred in, so the bar is centred on 176 rather
                // than on clipWidth.
                graphics.drawImage(circleBar, x
                        + ((176 - circleBar.getWidth()) / 2), y + 1, 0);
                // detailLines is read with the rankLabels index, so both arrays must keep the same
                // length (3). Each value starts right after its label's measured width.
                for (int i = 0; i < rankLabels.length; i++) {
                    Draw.font.drawText(graphics, rankLabels[i], x + 20, y
                            + offsetY
                            + i * (Draw.font.lineHeight() + 4),
                            -9586, 3937536, (byte) 1);
                    Draw.font.drawText(graphics, detailLines[i], x + 20
                            + Draw.font.stringWidth(rankLabels[i]), y
                            + offsetY
                            + i * (Draw.font.lineHeight() + 4),
                            -16332771, 3937536, (byte) 1);
                }
                int slotW = panelW - 40;
                if (menuPanel != null) {
                    graphics.setColor(12412941);
                    // Slot rows start just above the fourth text line (4 line pitches minus 12)
                    // and are 30 px apart. Only row 0 gets the highlighted caps and the bobbing
                    // arrow, and only while the menu is in mode 0.
                    for (int row = 0; row < menuPanel.getItemCount(); row++) {
                        graphics.setClip(x, y, clipWidth, clipHeight);
                        if (menuPanel.getMode() == 0) {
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
                    // The items are drawn once, after all the slot backgrounds, so the backgrounds
                    // never cover them.
                    drawItem(graphics, menuPanel, x + 70, y
                            + offsetY
                            + 4
                            * (Draw.font.lineHeight() + 4) - 20, (byte) 0);
                }
                break;
            case 1:
                graphics.setClip(x, y, clipWidth, clipHeight);
                graphics.drawImage(circleBar, x
                        + ((176 - circleBar.getWidth()) / 2), y + 6, 0);
                if (dialogAnimation != null) {
                    dialogAnimation.draw(graphics, x + 22, y
                            + offsetY
                            + 10);
                }
                break;
            case 2:
                graphics.setClip(x, y, clipWidth, clipHeight);
                Draw.font.drawText(graphics, "摄魂不足!是否购买",
                        x
                                + ((176 - Draw.font.stringWidth("摄魂不足!是否购买")) / 2),
                        y + offsetY + 60, -9586, 3937536, (byte) 1);
                break;
        }
    }

    private void drawUpgradeScreen(Graphics graphics, int x, int y) {
        int panelW = 201;
        int panelH = 167;
        graphics.setClip(x, y, clipWidth, clipHeight);
        drawBorder(graphics, x + 20, y + offsetY + 10, panelW, panelH);
        // Seven fixed row backgrounds are drawn at 20 px steps whether or not barMenu has that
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
        int selectedIdx = 0;
        if (barMenu != null) {
            int[] colors = {16711500, 0, 1};
            int[] highlightColors = {16711500, 0, 1};
            // Only the highlight colour changes with focus, so an unfocused list still draws its
            // selection in the normal colour.
            if (focused) {
                highlightColors[0] = 16711680;
            }
            barMenu.getLineCount();
            barMenu.drawItems(graphics, x + 45, y + offsetY + 28, colors,
                    highlightColors, (byte) 1);
            graphics.setClip(x, y, clipWidth, clipHeight);
            int lastIdx = barMenu.getLineCount() - 1;
            // The scroll bar gets the last line index rather than the count, together with
            // selectedTab as its position.
            drawScrollBar(graphics, x + 55 + 140, y + offsetY + 28, 135, lastIdx,
                    selectedTab);
        }
        int lowerW = panelW;
        int lowerH = 76;
        graphics.setClip(x, y, clipWidth, clipHeight);
        // The lower box starts panelH + 12 down while the upper one starts at + 10, which leaves a
        // 2 px gap between them.
        drawBorder(graphics, x + 20, y + offsetY + panelH + 12, lowerW, lowerH);
        if (descLabel != null && focused) {
            descLabel
                    .draw(graphics, x + 30, y + offsetY + panelH + 16);
        }
    }

    private void drawHelpScreen(Graphics graphics) {
        // Shift binds looser than minus, so this is (canvasWidth - clipWidth) / 2. For example,
        // 240 - 176 gives 32.
        int x = canvasWidth - clipWidth >> 1;
        int y = canvasHeight - clipHeight >> 1;
        int panelW = 201;
        int panelH = 246;
        graphics.setClip(x, y, clipWidth, clipHeight);
        drawBorder(graphics, x + 20, y + offsetY + 30, panelW, panelH);
        graphics.setClip(x, y, clipWidth, clipHeight);
        if (GameCanvas.instance.infoDialog != null) {
            GameCanvas.instance.infoDialog
                    .draw(graphics, x + 30, y + offsetY + 40);
        }
    }

    private void drawSlotGrid(Graphics graphics, int window_x, int window_y) {
        int col, row;
        // The digit strip holds ten equal-width glyphs, so one digit's width is a tenth of the
        // image.
        int digitW = digitFont.getWidth() / 10;
        int panelW = 201;
        int listH = 126;
        int slotW = slotImage.getWidth();
        int slotH = slotImage.getHeight();
        int innerW = panelW;
        int footH = 73;

        // Any mode other than 0 draws both panels and the 8 by 4 slot backdrop, including modes 6
        // and 7, which draw no items.
        if (damageMode != 0) {
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            drawBorder(graphics, window_x + 18, window_y + offsetY + 6, panelW,
                    listH);
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            drawBorder(graphics, window_x + 18, window_y + offsetY + listH
                    + 12, innerW,
                    footH);
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            for (col = 0; col < 4; col += 1) {
                // The outer loop steps vertically through 4 rows and the inner loop steps across 8
                // columns, even though the names say otherwise.
                for (row = 0; row < 8; row += 1) {
                    graphics.drawImage(slotImage, window_x + 33
                            + row * (slotW + 4), window_y + offsetY + 20
                            + col * (slotH + 4),
                            0);
                }
            }
        }

        // Items, prices and the cursor are drawn only in modes 1 to 5.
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
                // A CardEntry is cut from a 66-frame strip and an ItemSlot from a 12-frame strip.
                // An entry of any other type keeps a null image and zero size and price.
                if (obj instanceof CardEntry) {
                    CardEntry card = (CardEntry) obj;
                    frame = card.card.iconIndex;
                    gridImg = itemImage;
                    qty = card.quantity;
                    imgW = itemImage.getWidth() / 66;
                    imgH = itemImage.getHeight();
                    price = card.card.price;
                } else if (obj instanceof ItemSlot) {
                    ItemSlot slot = (ItemSlot) obj;
                    frame = slot.item.iconIndex;
                    gridImg = iconSheetImage;
                    qty = slot.quantity;
                    imgW = iconSheetImage.getWidth() / 12;
                    imgH = iconSheetImage.getHeight();
                    price = slot.item.price;
                }

                // Entries fill the grid row by row, eight per row. For example, idx 13 lands in
                // column 5, row 1.
                col = idx % 8;
                row = idx / 8;
                // Once the cursor row passes 3, the view scrolls. Only rows cursor.row - 3 to
                // cursor.row are drawn, shifted up by that many row steps.
                if (effectAnimation.row > 3) {
                    if (row >= effectAnimation.row - 3
                            && row <= effectAnimation.row) {
                        Collision.drawAnimFrame(graphics, gridImg, frame,
                                imgW, imgH, 0,
                                window_x + 35 + col
                                        * (slotW + 4),
                                window_y
                                        - (effectAnimation.row - 3)
                                        * (slotW + 4)
                                        + offsetY + 22 + row
                                        * (slotH + 4));
                        if (damageMode == 2 || damageMode == 4) {
                            // The quantity is right-aligned so it ends 2 px past the icon's right
                            // edge. For example, qty 12 with digit width 6 and icon width 20
                            // starts at 37 - 12 + 20 = 45 and ends at 57.
                            Collision.drawDigits(graphics, digitFont,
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
                                            - (effectAnimation.row - 3)
                                            * (slotW + 4) + offsetY + 28 + row
                                            * (slotH + 4),
                                    digitW, 0);
                        }
                    }
                } else if (row < 4) {
                    Collision.drawAnimFrame(graphics, gridImg, frame, imgW, imgH,
                            0, window_x + 35 + col * (slotW + 4), window_y
                                    + offsetY + 22 + row
                                    * (slotH + 4));
                    if (damageMode == 2 || damageMode == 4) {
                        Collision.drawDigits(graphics, digitFont, new StringBuffer()
                                        .append("").append(qty).toString(),
                                window_x + 37 + col * (slotW + 4) - new StringBuffer()
                                        .append("")
                                        .append(qty).toString().length()
                                        * digitW + imgW, window_y + offsetY + 28 + row
                                        * (slotH + 4),
                                digitW, 0);
                    }
                }

                // Mode 2 shows a tenth of the stored price. Integer division truncates, so 95
                // shows as 9.
                if (damageMode == 2) {
                    price /= 10;
                }
                // Only the entry under the cursor shows its price, on the line below the fourth
                // grid row.
                if (effectAnimation.getIndex() == idx) {
                    Collision.drawDigits(graphics, digitFont,
                            new StringBuffer().append("").append(price).toString(),
                            window_x + 36 + Draw.font.stringWidth(priceLabels[0]),
                            window_y + offsetY + 28 + 4 * (slotH + 4),
                            digitW, 0);
                }
            }
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            // While scrolled, the cursor is pinned to the fourth visible row, because the grid
            // moves under it instead.
            if (effectAnimation.row > 3) {
                Collision.drawAnimFrame(graphics, cursorImage2,
                        columnIndexes[Collision.tick % 8],
                        cursorImage2.getWidth() / 3,
                        cursorImage2.getHeight(), 0, window_x + 31
                                + effectAnimation.col
                                * (slotW + 4), window_y + 3
                                * (slotW + 4) + offsetY + 18);
            } else {
                Collision.drawAnimFrame(graphics, cursorImage2,
                        columnIndexes[Collision.tick % 8],
                        cursorImage2.getWidth() / 3,
                        cursorImage2.getHeight(), 0, window_x + 31
                                + effectAnimation.col
                                * (slotW + 4), window_y + offsetY + 18
                                + effectAnimation.row
                                * (slotH + 4));
            }
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            Draw.font.drawText(graphics, priceLabels[0], window_x + 35,
                    window_y + offsetY + 22 + 4 * (slotH + 4), -1,
                    0, (byte) 1);
            graphics.setClip(window_x, window_y, clipWidth, clipHeight);
            drawItemStats(graphics, window_x + 27, window_y + offsetY + listH
                    + footH + 12, infoPanel);
            if (listWidget != null) {
                listWidget.draw(graphics, window_x + 27,
                        window_y + offsetY + listH + 16);
            }
        }

        graphics.setClip(window_x, window_y, clipWidth, clipHeight);
        // This part is drawn after the grid so that dialogs and buttons sit on top of it.
        if (damageMode == 0) {
            drawMenuButtons(graphics, window_x, window_y);
        } else if (damageMode == 3 || damageMode == 4) {
            drawTotalPrice(graphics, window_x, window_y);
        } else if (damageMode == 5) {
            drawMessage(graphics, window_x, window_y, "购买成功", "金钱不足",
                    buyResult);
        } else if (damageMode == 6) {
            drawMessage(graphics, window_x, window_y, "出售成功", "出售失败",
                    hasItemsLeft);
        } else if (damageMode == 7) {
            // Both texts are the same here, so the result flag passed in makes no difference.
            drawMessage(graphics, window_x, window_y, "金钱不足！是否购买？",
                    "金钱不足！是否购买？", false);
        }

    }

    private void drawMenuButtons(Graphics graphics, int window_x, int window_y) {
        drawBorder(graphics, window_x + panelX, window_y + panelY, boxWidth,
                panelHeight);
        graphics.setClip(window_x + panelX + 3, window_y + panelY + 3,
                boxWidth - 6, panelHeight - 6);
        for (int idx = 0; idx < shopLabels.length; idx++) {
            // Centering uses charWidth times the character count, so labels are assumed to be
            // fixed-width. The entry at cursorIndex is drawn a second time in the highlight
            // colour.
            Draw.font.drawText(graphics, shopLabels[idx], window_x + innerX
                    + (innerWidth - Draw.font.charWidth()
                    * shopLabels[idx].length()) / 2, window_y
                    + innerY + 8 + idx
                    * (Draw.font.lineHeight() + 1), -1, 0, (byte) 1);
            if (idx == cursorIndex) {
                Draw.font.drawText(graphics, shopLabels[idx], window_x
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
        int innerW;
        drawBorder(graphics, window_x + panelX, window_y + panelY, boxWidth,
                panelHeight);
        graphics.setClip(window_x + panelX + 3, window_y + panelY + 3,
                boxWidth - 6, panelHeight - 6);
        // Nothing is drawn inside the border while active is false.
        if (active) {
            innerW = digitFont.getWidth() / 10;
            int digitLen = new StringBuffer().append("").append(amountTemp).toString()
                    .length();
            Collision.drawDigits(graphics, digitFont,
                    new StringBuffer().append("").append(amountTemp).toString(),
                    window_x + innerX
                            + ((innerWidth - digitLen * innerW) / 2),
                    window_y + innerY + 30, innerW, 0);
            // The clip is widened to the whole area so the arrows can sit outside the bordered
            // box. It is reset again before the text is drawn.
            graphics.setClip(0, 0, clipWidth, clipHeight);
            graphics.drawImage(
                    arrowDownImage,
                    window_x
                            + innerX
                            + ((innerWidth - digitLen
                            * innerW) / 2)
                            - arrowDownImage.getWidth()
                            - 5,
                    window_y
                            + innerY
                            + 30
                            + bounceOffsets[Collision.tick % 5],
                    0);
            // This arrow is flipped and placed 5 px past the last digit. It bounces in the
            // opposite phase to the left arrow.
            Collision.drawFlipped(graphics, arrowDownImage,
                    window_x
                            + innerX
                            + ((innerWidth - digitLen
                            * innerW) / 2)
                            + digitLen * innerW + 5, window_y
                            + innerY
                            + 30
                            + bounceOffsets[bounceOffsets.length
                            - 1 - Collision.tick % 5], 3);
            Draw.resetClip(graphics);
            Draw.font.drawText(graphics, "总价：", window_x + innerX
                    + ((innerWidth - Draw.font.charWidth()
                    * "总价：".length()) / 2)
                    - 20, window_y + innerY + 8, -256, 0, (byte) 1);
            // The total is drawn 5 px after the label, and 4 px lower so the digit glyphs line up
            // with the label text.
            Collision.drawDigits(
                    graphics,
                    digitFont,
                    new StringBuffer().append("").append(confirmCount).toString(),
                    window_x + innerX
                            + ((innerWidth - Draw.font.charWidth()
                            * "总价：".length()) / 2)
                            - 20 + 5
                            + Draw.font.stringWidth("总价："),
                    window_y + innerY + 8 + 4, innerW, 0);
            Draw.resetClip(graphics);
            drawOkBack(graphics, window_x + innerX + 12, window_y + innerY
                    + innerHeight - 3, innerWidth - 24);
        }
    }

    private void drawModeScreen(Graphics graphics, int window_x, int window_y) {
        // Each case returns on its own. A mode outside 0 to 6 draws nothing.
        switch (mode) {
            case 0:
                int[] colors = {16777215, 0,
                        2};
                int[] highlightColors = {16777215, 0,
                        2};
                if (focused) {
                    highlightColors[0] = 16766322;
                }

                int menuWidth = itemMenu.getWidth();
                int menuHeight = itemMenu.getHeight();
                // The menu itself is centred on the canvas, while its arrows are placed from
                // window_x and clipWidth. The two agree only while the window is centred on the
                // canvas, as reset() arranges.
                itemMenu.drawItems(graphics, canvasWidth - menuWidth >> 1, canvasHeight
                                - menuHeight >> 1, colors, highlightColors,
                        (byte) 0);

                if (focused) {
                    graphics.setClip(0, 0, clipWidth, clipHeight);
                    // The arrows step a fixed 20 px per entry, starting 4 px below the menu top.
                    graphics.drawImage(
                            arrowImage2,
                            window_x
                                    + (clipWidth - menuWidth >> 1)
                                    + bounceOffsets[Collision.tick % 5] - 20,
                            window_y
                                    + (clipHeight - menuHeight >> 1) + 4
                                    + itemMenu.getSelected() * 20, 0);
                    Collision.drawFlipped(graphics, arrowImage2,
                            window_x
                                    + (clipWidth - menuWidth >> 1)
                                    + menuWidth + 10
                                    + bounceOffsets[bounceOffsets.length
                                    - 1 - Collision.tick % 5], window_y
                                    + (clipHeight - menuHeight >> 1) + 4
                                    + itemMenu.getSelected() * 20, 2);
                }
                return;
            case 1:
            case 2:
                if (GameCanvas.instance.panel != null) {
                    Draw.resetClip(graphics);
                    int panelW = GameCanvas.instance.panel.getWidth();
                    int panelH = GameCanvas.instance.panel.getHeight();
                    // These panels are centred on a fixed 240 by 320 area, not on canvasWidth and
                    // canvasHeight. The backing box adds a margin of 20 px at the sides and 10 px
                    // at the top and bottom.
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
                // The amount panel is one text line plus 20 px tall, and it is centred vertically
                // in 320.
                int panelTop = 320 - (Draw.font.lineHeight() + 20) >> 1;
                GameCanvas.instance.paintAmountPanel(graphics, 1, panelTop);
                return;
            case 4:
            case 5:
                drawHelpScreen(graphics);
                return;
            case 6:
                graphics.setClip(window_x, window_y, clipWidth, clipHeight);

                Draw.font.drawText(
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
        // until the next reset. Every member must be non-null, because refresh() is called on each
        // one.
        this.heroes = new Player[GameCanvas.partyMembers.size()];
        GameCanvas.partyMembers.copyInto(this.heroes);

        for (int idx = 0; idx < this.heroes.length; idx++) {
            this.heroes[idx].refresh();
        }

        this.activeHeroIdx = 0;
        this.equipSlot = 0;
        int height = Draw.font.lineHeight() + 5;
        // The menu width is taken from the first label only. This works because every entry in
        // menuItems has four characters.
        this.itemMenu = new Menu(menuItems, Draw.font.stringWidth(menuItems[0]),
                height, menuItems.length, Draw.font);
        int window_x = canvasWidth - clipWidth >> 1;
        int window_y = canvasHeight - clipHeight >> 1;
        // The map cursor starts 8 px inside the first slot position, offset by the window's
        // top-left corner.
        this.mapX = window_x + slotPositions[0][0] + 8;
        this.mapY = window_y + slotPositions[0][1] + 8;

        initBattleStats();
        loadImages();
        initItemBar();
        initPocketBar();
        buildShopMenu(GameCanvas.activeQuests);
        setMessageLabel(selectedMessage());

        // Rank text is rebuilt only after the bars and shop menu are set up. Focus and tab are
        // cleared last, so the screen always opens unfocused on tab 0.
        refreshDetailLines();
        this.currentTab = 0;
        this.focused = false;
    }
}
