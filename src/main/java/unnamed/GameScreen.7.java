/*
 * Draws the in-game overlay screens and resets their state: the system menu, the shop grid with
 * its trade, quantity and result boxes, the realm training screen, the relic list and an info
 * panel. Each draw method takes the view's top-left corner and uses a mode field to choose what to
 * show: systemState, shopMode or popupMode. The small option boxes share the panel and content
 * rectangle fields. The shop, training, relic and info screens also shift down by offsetY.
 * Animated cursors and arrows index the static offset tables with ImageDrawer.frame, so they bob
 * or cycle with the global frame count.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 系统菜单、商店、境界提升等界面的绘制与状态。
 */
public class GameScreen {
    public static final String[] levelLabels = {"等级", "经验"};
    public static final String[] attributeNames = {"生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"};
    public static final String[] menuItems = {"保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单"};
    public static final String[] realmLabels = {"你正处于：", "下一级别：", "升级需摄魂："};
    public static final String[] stageNames = {"", "一段", "二段", "三段"};
    public static final String[] equipActionNames = {"装备", "取消"};
    public static final String[] upgradeLabels = {"升级"};
    public static final String[] useBackOptions = {"使用", "返回"};
    public static final String[] confirmBackOptions = {"确定", "返回"};
    public static final String[] upgradeBackLabels = {"升级", "返回"};
    public static final String[] upgradeOptions = {"升级", "升满级", "离开"};
    public static final String[] tradeOptions = {"购买", "出售", "离开"};
    public static final String[] priceLabels = {"单价：", "持有数："};
    /**
     * Arrows read this with frame % 5, so the left arrow uses index f and its mirrored twin uses
     * index 5 - f; at f = 0 they get 1 and -1 and move in opposite directions.
     */
    public static final byte[] bobOffsets = {1, 1, 1, -1, -1, -1};
    /**
     * Indexed by frame % 8 to pick one of the three frames of selectFrameImage, so frames 0 and 1
     * show for three ticks each and frame 2 for two.
     */
    public static final byte[] cursorFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2};
    /**
     * Indexed by frame % 15 to lift levelUpImage by 0 to 3 pixels and then back down to 2, giving
     * a bounce.
     */
    public static final byte[] markerOffsets = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1};
    SelectionPanel menuList; // 系统菜单
    /**
     * Outer rectangle of the small option boxes, as an offset from the corner passed to each draw
     * method; their clip is inset 3 pixels on every side of it.
     */
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    /**
     * Inner area used to centre option text; drawItemActionMenu spreads its rows over
     * contentHeight.
     */
    int contentX;
    int contentY;
    int contentWidth;
    int contentHeight;
    /**
     * drawTotalPrice draws its contents only while this is true.
     */
    boolean slideDone = true;
    public int returnMode;
    GameCore core;
    CharacterData[] heroes; // 人物数据
    ItemData currentEntry;
    public boolean closing;
    public boolean active;
    public int mode;
    /**
     * Selects the case drawn by drawSystemScreen: 0 menu, 1 and 2 effect panel, 3 tabs, 4 and 5
     * info panel, 6 the return-to-main-menu prompt.
     */
    public int systemState;
    public int equipState;
    ListMenu shopGrid;
    private int tradeSelection;
    private int quantity;
    private int totalPrice;
    private boolean buySuccess;
    private boolean sellSuccess;
    /**
     * Holds InventorySlot or MenuFrame objects; element i appears at grid column i % 12, row i /
     * 12.
     */
    private Vector entries = new Vector();
    /**
     * 0 shows the trade options; every other value draws the two panels and slots; 1 to 5 add the
     * items, 3 and 4 the quantity box, 5 and 6 the buy or sell result, 7 the low-money prompt.
     */
    public int shopMode;
    Animation entryTip;
    public int anchorX;
    public int anchorY;
    /**
     * 0 shows realm info with bars, 1 the banner, 2 the low-soul purchase prompt.
     */
    public int popupMode;
    private SelectionPanel realmList;
    /**
     * Paired by index with realmLabels and drawn just right of each label.
     */
    private String[] infoLines = new String[3];
    Animation banner;
    private SelectionPanel relicList;
    public int relicIndex;
    Animation relicTip;
    public int useSelection;
    public int currentIndex;
    public int activeHero;
    /**
     * The view is centred in the screen, so its corner is (screen - view) >> 1; e.g. (320 - 176)
     * >> 1 = 72.
     */
    public int screenWidth;
    public int screenHeight;
    public int viewWidth;
    public int viewHeight;
    private Image selectArrowImage;
    private Image numberFont;
    private Image slotImage;
    private Image selectFrameImage;
    private Image equipIconImage;
    private Image itemIconSprite;
    private Image titleImage;
    private Image levelUpImage;
    private Image arrowSideImage;
    /**
     * Vertical shift added to the shop, training, relic and info screens.
     */
    int offsetY;

    // 「使用 / 返回」选项框
    private void drawItemActionMenu(Graphics g, int x, int y) {
        drawPanel(g, x + panelX, y + panelY, panelWidth, panelHeight);
        g.setClip(x + panelX + 3, y + panelY + 3, panelWidth - 6, panelHeight - 6);
        // Splits the leftover height into n + 1 equal gaps; with contentHeight 60, lineHeight 12
        // and two options, gap = (60 - 24) / 3 = 12, so the rows start at 12 and 36.
        int gap = (contentHeight - GameResources.font.lineHeight() * useBackOptions.length) / (useBackOptions.length + 1);
        for (int i = 0; i < useBackOptions.length; i++) {
            // Centred for a two-character label, which matches both entries.
            GameResources.font.drawString(g, useBackOptions[i], x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2,
                    y + contentY + i * (GameResources.font.lineHeight() + gap) + gap, -1, 0, (byte) 1);
            // Every option is drawn plainly first; the selected one is then drawn again on top in
            // the highlight colour.
            if (useSelection == i) {
                GameResources.font.drawString(g, useBackOptions[i], x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2,
                        y + contentY + i * (GameResources.font.lineHeight() + gap) + gap, -2982856, 0, (byte) 1);
            }
        }
    }

    private void drawTrainScreen(Graphics g, int x, int y) {
        switch (popupMode) {
            case 0:
                {
                    int frameWidth = 144;
                    int frameHeight = 97;

                    // The clip is reset to the full view before each step, so each step starts
                    // from the same clip whatever the previous call left.
                    g.setClip(x, y, viewWidth, viewHeight);
                    drawPanel(g, x + 16, y + offsetY + 54, frameWidth, frameHeight);
                    g.setClip(x, y, viewWidth, viewHeight);

                    // Centred in a fixed 176-pixel width; a 100-pixel title starts at x + 38.
                    g.drawImage(titleImage, x + (176 - titleImage.getWidth()) / 2, y + 1, 0);

                    for (int i = 0; i < realmLabels.length; i++) {
                        // Row i sits i * (lineHeight + 4) below offsetY, and its value starts
                        // where the label's measured width ends.
                        GameResources.font.drawString(g, realmLabels[i], x + 20, y + offsetY + i * (GameResources.font.lineHeight() + 4), -9586, 3937536, (byte) 1);
                        GameResources.font.drawString(g, infoLines[i], x + 20 + GameResources.font.stringWidth(realmLabels[i]), y + offsetY + i * (GameResources.font.lineHeight() + 4), -16332771, 3937536, (byte) 1);
                    }

                    // 144 - 40 = 104, which centres at x + 16 + (144 - 104) / 2 = x + 36.
                    int barWidth = frameWidth - 40;

                    if (realmList != null) {
                        g.setColor(12412941);

                        for (int i = 0; i < realmList.size(); i++) {
                            g.setClip(x, y, viewWidth, viewHeight);

                            // In list mode 0 the first row gets the green bar and the bouncing
                            // level-up marker; every other row, and every row in other modes, gets
                            // a capped bar. Rows are 30 pixels apart.
                            if (realmList.mode() == 0) {
                                if (i == 0) {
                                    drawGreenBar(g, x + 16 + (frameWidth - barWidth) / 2, y + offsetY + 4 * (GameResources.font.lineHeight() + 4) - 12 + i * 30, barWidth);
                                    g.setClip(x, y, viewWidth, viewHeight);

                                    g.drawImage(levelUpImage, x + 114, y + offsetY + 4 * (GameResources.font.lineHeight() + 4) - 14 + markerOffsets[ImageDrawer.frame % 15], 0);
                                } else {
                                    drawBarWithCaps(g, x + 16 + (frameWidth - barWidth) / 2, y + offsetY + 4 * (GameResources.font.lineHeight() + 4) - 12 + i * 30, barWidth);
                                }
                            } else {
                                drawBarWithCaps(g, x + 16 + (frameWidth - barWidth) / 2, y + offsetY + 4 * (GameResources.font.lineHeight() + 4) - 12 + i * 30, barWidth);
                            }
                        }
                        // The list is drawn over the bars, 8 pixels above the first bar's top.
                        drawEffect(g, realmList, x + 70, y + offsetY + 4 * (GameResources.font.lineHeight() + 4) - 20, (byte) 0);
                    }
                    break;
                }

            case 1:
                g.setClip(x, y, viewWidth, viewHeight);
                g.drawImage(titleImage, x + (176 - titleImage.getWidth()) / 2, y + 6, 0);

                if (banner != null) {
                    banner.draw(g, x + 22, y + offsetY + 10);
                }
                break;

            case 2:
                g.setClip(x, y, viewWidth, viewHeight);

                GameResources.font.drawString(g, "摄魂不足!是否购买",
                        x + (176 - GameResources.font.stringWidth("摄魂不足!是否购买")) / 2, y + offsetY + 60, -9586, 3937536, (byte) 1);
                break;

            default:
                break;
        }
    }

    private void drawRelicScreen(Graphics g, int x, int y) {
        // The upper frame holds the relic rows and the lower frame holds the selected relic's tip.
        int frameWidth = 283;
        int frameHeight = 60;

        g.setClip(x, y, viewWidth, viewHeight);
        drawPanel(g, x + 20, y + offsetY + 10, frameWidth, frameHeight);

        int rowCount = 2;
        int rowWidth = 220;
        int rowHeight = 20;
        g.setClip(x, y, viewWidth, viewHeight);
        // Two 220-pixel bars at 22 and 42 below the frame offset, one for each visible row.
        for (int i = 0; i < rowCount; i++) {
            drawRightBar(g, x + 40, y + offsetY + 22 + i * rowHeight, rowWidth);
        }

        if (relicList != null) {
            int[] colors = {16711500, 0, 1};
            int[] selected = {16711500, 0, 1};
            // Only the selected row colour changes while active; both arrays otherwise stay
            // identical.
            if (active) {
                selected[0] = 16711680;
            }
            relicList.drawPanel(g, x + 45, y + offsetY + 20, colors, selected, (byte) 1);
            g.setClip(x, y, viewWidth, viewHeight);

            // The scrollbar gets the last index, not the count; five relics give 4.
            int lastIndex = relicList.itemCount() - 1;
            drawScrollbar(g, x + 55 + rowWidth, y + offsetY + 20, 40, lastIndex, relicIndex);
        }

        int lowerWidth = frameWidth;
        int lowerHeight = 105;
        g.setClip(x, y, viewWidth, viewHeight);
        // The upper frame ends at offsetY + 70, so the lower one starts 2 pixels below it.
        drawPanel(g, x + 20, y + offsetY + frameHeight + 12, lowerWidth, lowerHeight);
        if (relicTip != null && active) {
            relicTip.draw(g, x + 30, y + offsetY + frameHeight + 16);
        }
    }

    private void drawInfoPanel(Graphics g) {
        // In Java, >> binds more loosely than -, so this is (screenWidth - viewWidth) / 2. The
        // corner is computed here because reset calls this method without coordinates.
        int x = screenWidth - viewWidth >> 1;
        int y = screenHeight - viewHeight >> 1;

        int frameWidth = 280;
        int frameHeight = 172;

        g.setClip(x, y, viewWidth, viewHeight);
        drawPanel(g, x + 20, y + offsetY + 30, frameWidth, frameHeight);

        g.setClip(x, y, viewWidth, viewHeight);

        if (GameCore.screen.tipSprite != null) {
            GameCore.screen.tipSprite.draw(g, x + 30, y + offsetY + 40);
        }
    }

    // 商店界面：两行各 12 格的物品栏、单价、物品说明及当前操作框
    private void drawShopScreen(Graphics g, int x, int y) {
        // numberFont is a strip of ten digit glyphs, so an 80-pixel strip gives 8-pixel digits.
        int digitWidth = numberFont.getWidth() / 10;
        int topWidth = 280;
        int topHeight = 75;
        int bottomWidth = topWidth;
        int bottomHeight = 50;
        int slotWidth = slotImage.getWidth();
        int slotHeight = slotImage.getHeight();

        if (shopMode != 0) {
            g.setClip(x, y, viewWidth, viewHeight);
            drawPanel(g, x + 18, y + offsetY + 6, topWidth, topHeight);
            g.setClip(x, y, viewWidth, viewHeight);
            drawPanel(g, x + 18, y + offsetY + topHeight + 7, bottomWidth, bottomHeight);

            g.setClip(x, y, viewWidth, viewHeight);

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 12; j++) {
                    // Slot pitch is width + 4, so column j starts at x + 33 + j * (slotWidth + 4).
                    g.drawImage(slotImage, x + 33 + j * (slotWidth + 4), y + offsetY + 20 + i * (slotHeight + 4), 0);
                }
            }
        }

        if (shopMode == 1 || shopMode == 2 || shopMode == 3 || shopMode == 4 || shopMode == 5) {
            for (int i = 0; i < entries.size(); i++) {

                Object entry = entries.elementAt(i);
                int frameWidth = 0;
                int frameHeight = 0;
                byte icon = 0;
                int count = 0;
                int price = 0;
                Image sprite = null;

                // The two entry kinds differ in icon sheet and price field: InventorySlot reads
                // price and MenuFrame reads basePrice.
                if (entry instanceof InventorySlot) {
                    InventorySlot slot = (InventorySlot) entry;
                    icon = slot.item.iconFrame;
                    sprite = equipIconImage;
                    count = slot.count;
                    // equipIconImage is cut into 66 frames and itemIconSprite into 12, so iconFrame must
                    // stay below the frame count of its sheet.
                    frameWidth = equipIconImage.getWidth() / 66;
                    frameHeight = equipIconImage.getHeight();
                    price = slot.item.price;
                } else if (entry instanceof MenuFrame) {
                    MenuFrame treasure = (MenuFrame) entry;
                    icon = treasure.item.iconFrame;
                    sprite = itemIconSprite;
                    count = treasure.count;
                    frameWidth = itemIconSprite.getWidth() / 12;
                    frameHeight = itemIconSprite.getHeight();
                    price = treasure.item.basePrice;
                }

                // Twelve columns per row; entry 14 lands at column 2, row 1.
                int column = i % 12;
                int row = i / 12;

                if (shopGrid.scrollRow > 1) {
                    // 滚动后只显示光标所在行及其上一行
                    if (row >= shopGrid.scrollRow - 1 && row <= shopGrid.scrollRow) {
                        // Rows are shifted up by scrollRow - 1 pitches; with scrollRow 3, rows 2
                        // and 3 fill the two visible rows.
                        ImageDrawer.drawSpriteFrame(g, sprite, icon, frameWidth, frameHeight, 0,
                                x + 35 + column * (slotWidth + 4),
                                y - (shopGrid.scrollRow - 1) * (slotWidth + 4) + offsetY + 22 + row * (slotHeight + 4));

                        if (shopMode == 2 || shopMode == 4) {
                            // Right-aligns the count against the icon's right edge by starting
                            // digits * digitWidth before it; counts appear only in modes 2 and 4.
                            ImageDrawer.drawNumber(g, numberFont, "" + count,
                                    x + 37 + column * (slotWidth + 4) - ("" + count).length() * digitWidth + frameWidth,
                                    y - (shopGrid.scrollRow - 1) * (slotWidth + 4) + offsetY + 28 + row * (slotHeight + 4),
                                    digitWidth, 0);
                        }
                    }
                } else if (row < 2) {
                    ImageDrawer.drawSpriteFrame(g, sprite, icon, frameWidth, frameHeight, 0,
                            x + 35 + column * (slotWidth + 4),
                            y + offsetY + 22 + row * (slotHeight + 4));

                    if (shopMode == 2 || shopMode == 4) {
                        ImageDrawer.drawNumber(g, numberFont, "" + count,
                                x + 37 + column * (slotWidth + 4) - ("" + count).length() * digitWidth + frameWidth,
                                y + offsetY + 28 + row * (slotHeight + 4), digitWidth, 0);
                    }
                }

                // Integer division truncates, so an item priced 95 sells for 9 and any price under
                // 10 sells for 0.
                if (shopMode == 2) {
                    price /= 10; // 出售价格为原价的十分之一
                }

                // Only the selected entry's price is drawn, in the third-row line just after the
                // price label.
                if (shopGrid.selectedIndex() == i) {
                    ImageDrawer.drawNumber(g, numberFont, "" + price,
                            x + 36 + GameResources.font.stringWidth(priceLabels[0]),
                            y + offsetY + 28 + 2 * (slotHeight + 4), digitWidth, 0);
                }
            }

            g.setClip(x, y, viewWidth, viewHeight);

            // Once scrolled, the cursor stays on the second visible row; otherwise it sits on row
            // scrollRow.
            if (shopGrid.scrollRow > 1) {
                ImageDrawer.drawSpriteFrame(g, selectFrameImage, cursorFrames[ImageDrawer.frame % 8],
                        selectFrameImage.getWidth() / 3,
                        selectFrameImage.getHeight(), 0,
                        x + 31 + shopGrid.cursorColumn * (slotWidth + 4),
                        y + 1 * (slotWidth + 4) + offsetY + 18);
            } else {
                ImageDrawer.drawSpriteFrame(g, selectFrameImage, cursorFrames[ImageDrawer.frame % 8],
                        selectFrameImage.getWidth() / 3,
                        selectFrameImage.getHeight(), 0,
                        x + 31 + shopGrid.cursorColumn * (slotWidth + 4),
                        y + offsetY + 18 + shopGrid.scrollRow * (slotHeight + 4));
            }

            g.setClip(x, y, viewWidth, viewHeight);

            GameResources.font.drawString(g, priceLabels[0],
                    x + 35, y + offsetY + 22 + 2 * (slotHeight + 4), -1, 0, (byte) 1);

            g.setClip(x, y, viewWidth, viewHeight);
            // The details go below both panels, at topHeight + bottomHeight + 7 under the offset.
            drawItemDetails(g, x + 65, y + offsetY + topHeight + bottomHeight + 7, currentEntry);

            if (entryTip != null) {
                entryTip.draw(g, x + 27, y + offsetY + topHeight + 11);
            }
        }

        g.setClip(x, y, viewWidth, viewHeight);

        // Moves every sub-dialog down 22 pixels from the screen corner.
        y += 22;
        if (shopMode == 0) {
            drawTradeOptions(g, x, y);
        } else if (shopMode == 3 || shopMode == 4) {
            drawTotalPrice(g, x, y);
        } else if (shopMode == 5) {
            drawResultMessage(g, x, y, "购买成功", "金钱不足", buySuccess);
        } else if (shopMode == 6) {
            drawResultMessage(g, x, y, "出售成功", "出售失败", sellSuccess);
        } else if (shopMode == 7) {
            // Both strings are the same; passing false selects the failure text.
            drawResultMessage(g, x, y, "金钱不足！是否购买？", "金钱不足！是否购买？", false);
        }
    }

    private void drawTradeOptions(Graphics g, int x, int y) {
        drawPanel(g, x + panelX, y + panelY, panelWidth, panelHeight);
        g.setClip(x + panelX + 3, y + panelY + 3, panelWidth - 6, panelHeight - 6);

        // Centred by character count, with rows lineHeight + 1 apart starting 8 below the content
        // top.
        for (int i = 0; i < tradeOptions.length; i++) {
            GameResources.font.drawString(g, tradeOptions[i], x + contentX +
                            (contentWidth - GameResources.font.charWidth() * tradeOptions[i].length()) / 2,
                    y + contentY + 8 + i * (GameResources.font.lineHeight() + 1), -1, 0, (byte) 1);
            if (i == tradeSelection) {
                GameResources.font.drawString(g, tradeOptions[i], x + contentX +
                                (contentWidth - GameResources.font.charWidth() * tradeOptions[i].length()) / 2,
                        y + contentY + 8 + i * (GameResources.font.lineHeight() + 1), -2982856, 0, (byte) 1);
            }
        }
    }

    // 数量（两侧带箭头）与总价
    private void drawTotalPrice(Graphics g, int x, int y) {
        drawPanel(g, x + panelX, y + panelY, panelWidth, panelHeight);
        g.setClip(x + panelX + 3, y + panelY + 3, panelWidth - 6, panelHeight - 6);

        // Nothing is drawn inside the box until slideDone is true.
        if (slideDone) {
            int digitWidth = numberFont.getWidth() / 10;
            int length = ("" + quantity).length();
            // Centres the digits; contentWidth 100, quantity 12 and 8-pixel digits give an offset
            // of (100 - 16) / 2 = 42.
            ImageDrawer.drawNumber(g, numberFont, "" + quantity, x + contentX + (contentWidth - length * digitWidth) / 2,
                    y + contentY + 30, digitWidth, 0);
            // The clip widens to the whole view because the arrows sit outside the inset box;
            // restoreClip follows.
            g.setClip(0, 0, viewWidth, viewHeight);

            // The left arrow ends 5 pixels before the number, and the flipped right arrow starts 5
            // pixels after it.
            g.drawImage(arrowSideImage, x + contentX + (contentWidth - length * digitWidth) / 2 - arrowSideImage.getWidth() - 5,
                    y + contentY + 30 + bobOffsets[ImageDrawer.frame % 5], 0);

            ImageDrawer.drawImageFlipped(g, arrowSideImage,
                    x + contentX + (contentWidth - length * digitWidth) / 2 + length * digitWidth + 5,
                    y + contentY + 30 + bobOffsets[bobOffsets.length - 1 - ImageDrawer.frame % 5],
                    3);
            GameResources.restoreClip(g);

            // The label moves 20 pixels left of centre and the number starts 15 left plus the
            // label width, leaving 5 pixels between them.
            GameResources.font.drawString(g, "总价：", x + contentX +
                            (contentWidth - GameResources.font.charWidth() * "总价：".length()) / 2 - 20,
                    y + contentY + 8, -256, 0, (byte) 1);
            ImageDrawer.drawNumber(g, numberFont, "" + totalPrice, x + contentX +
                            (contentWidth - GameResources.font.charWidth() * "总价：".length())
                            / 2 - 15 + GameResources.font.stringWidth("总价："),
                    y + contentY + 12, digitWidth, 0);
            GameResources.restoreClip(g);

            // The hints are inset 12 pixels on each side along the bottom edge.
            drawConfirmBackHints(g, x + contentX + 12, y + contentY + contentHeight - 3, contentWidth - 24);
        }
    }

    private void drawSystemScreen(Graphics g, int x, int y) {
        switch (systemState) {
            case 0:
                {
                    // The arrays go to drawPanel; only the selected colour changes while active.
                    int[] colors = {16777215, 0, 2};
                    int[] selected = {16777215, 0, 2};
                    if (active) {
                        selected[0] = 16766322;
                    }
                    int panelW = menuList.width();
                    int panelH = menuList.height();
                    // The menu is centred on the whole screen, while the arrows below are placed
                    // from the view corner x, y.
                    menuList.drawPanel(g, screenWidth - panelW >> 1, screenHeight - panelH >> 1, colors, selected, (byte) 0);

                    if (active) {
                        g.setClip(0, 0, viewWidth, viewHeight);
                        // Rows are 20 pixels apart; the left arrow sits 20 pixels left of the
                        // panel and the right one 10 pixels past its right edge.
                        g.drawImage(selectArrowImage, x + (viewWidth - panelW >> 1) + bobOffsets[ImageDrawer.frame % 5] - 20,
                                y + (viewHeight - panelH >> 1) + 4 + menuList.selectedIndex() * 20, 0);
                        ImageDrawer.drawImageFlipped(g, selectArrowImage,
                                x + (viewWidth - panelW >> 1) + panelW + 10 + bobOffsets[bobOffsets.length - 1 - ImageDrawer.frame % 5],
                                y + (viewHeight - panelH >> 1) + 4 + menuList.selectedIndex() * 20,
                                2);
                    }
                    break;
                }

            case 1:
            case 2:
                if (GameCore.screen.effectPanel != null) {
                    GameResources.restoreClip(g);
                    int panelW = GameCore.screen.effectPanel.width();
                    int panelH = GameCore.screen.effectPanel.height();
                    // Centres the effect panel in a fixed 320 by 240 area; its frame adds 20
                    // pixels of padding on each side and 10 above and below.
                    int left = 320 - panelW >> 1;
                    int top = 240 - panelH >> 1;

                    GameCore.drawFrame(g, left - 20, top - 10, panelW + 40, panelH + 20, false);
                    GameResources.restoreClip(g);

                    GameCore.screen.drawEffect(g, GameCore.screen.effectPanel, left, top, (byte) 0);
                }
                break;

            case 3:
                {
                    // Centres a strip lineHeight + 20 tall in 240 pixels.
                    int top = 240 - (GameResources.font.lineHeight() + 20) >> 1;
                    GameCore.screen.drawTabs(g, 1, top);
                    break;
                }

            case 4:
            case 5:
                drawInfoPanel(g);
                break;

            case 6:
                g.setClip(x, y, viewWidth, viewHeight);

                // Centred in the view both horizontally and vertically.
                GameResources.font.drawString(g, "是否返回主菜单？",
                        x + (viewWidth - GameResources.font.stringWidth("是否返回主菜单？")) / 2,
                        y + (viewHeight - GameResources.font.lineHeight()) / 2, -256, 0, (byte) 1);
                break;

            default:
                break;
        }
    }

    public void reset() {
        closing = false;
        // The array is sized from the vector before copyInto fills it, so it holds exactly the
        // current heroes.
        heroes = new CharacterData[GameCore.heroList.size()];

        GameCore.heroList.copyInto(heroes);

        for (int i = 0; i < heroes.length; i++) {
            heroes[i].reset();
        }

        currentIndex = 0;
        activeHero = 0;

        int lineH = GameResources.font.lineHeight() + 5; // 行间距

        // Column width is taken from the first entry's text, and rows are lineHeight + 5 apart.
        menuList = new SelectionPanel(menuItems, GameResources.font.stringWidth(menuItems[0]), lineH, menuItems.length, GameResources.font);

        int x = screenWidth - viewWidth >> 1; // 左上角x
        int y = screenHeight - viewHeight >> 1; // 左上角y

        // Anchors 8 pixels inside the first buttonBounds entry, offset by the view corner.
        anchorX = x + buttonBounds[0][0] + 8;
        anchorY = y + buttonBounds[0][1] + 8;

        // The counters, info lines and lists are rebuilt before the info panel and relic tip are
        // drawn from them.
        resetCounters();
        updateInfoLines();
        createEquipList();
        createItemList();

        drawInfoPanel(GameCore.gameGraphics);

        showRelicTip(currentRelic());

        refreshState();

        // Starts inactive, so no selection highlight or menu arrows show until active is set.
        mode = 0;
        active = false;
    }
}
