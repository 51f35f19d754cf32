package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneManager {
    public static final String[] levelExpLabels = {"等级", "经验"};

    public static final String[] attributeNames = {"生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"};

    public static final Font smallFont = Font.getFont(Font.FONT_STATIC_TEXT, 0, Font.SIZE_SMALL);

    public static final String[] equipCategories = {"武器", "防具", "饰品", "帽子", "鞋子"};

    public static final String[] menuItems = {"保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单"};

    public static final String[] stageNames = {"", "一段", "二段", "三段"};

    public static final String[] actionNames = {"升级", "使用"};

    public static final String[] upgradeLabels = {"升级"};

    public static final String[] confirmLabels = {"确定", "返回"};

    /**
     * Only indices 0..4 are read for the left arrow and 1..5 for the right one.
     */
    public static final byte[] bounceOffsets = {1, 1, 1, -1, -1, -1};

    /**
     * Cursor column for each tick of frame % 8. Index 8 is never reached, so the last column shows
     * for two ticks instead of three.
     */
    public static final byte[] columnIndexes = {0, 0, 0, 1, 1, 1, 2, 2, 2};

    Animator itemSource;

    boolean canAfford;

    Player[] heroes;

    EquipKind activePanel;

    public boolean focused;

    public int mode;

    public int activeHeroIdx;

    public int blinkTick;

    public int clipWidth;

    public int clipHeight;

    private Image arrowImage2;

    private Image digitFont;

    private Image slashImage;

    private Image barHorizontal;

    private Image slotImage;

    private Image cursorImage2;

    private Image fontImage;

    private Image barBackground;

    private Image itemImage;

    private Image arrowSheet;

    private Image downArrowImage;

    /**
     * Draws the hero detail screen: equipment slots on the left, attributes on the right and the
     * item grid with item stats below. Everything is offset by offsetY inside a clip fixed at (x,
     * y, clipWidth, clipHeight).
     */
    private final void drawDetailPanel(Graphics g, int x, int y) {
        Player player = heroes[activeHeroIdx];
        int leftW = 92;
        int leftH = 112;
        int slotW = slotImage.getWidth();
        int slotH = slotImage.getHeight();
        // itemImage is a horizontal strip of 66 equal frames, indexed by imageIndex.
        int frameW = itemImage.getWidth() / 66;
        int frameH = itemImage.getHeight();
        int baseY = y + offsetY;
        // The panel clip is re-applied before each group of drawing, so whatever clip the previous
        // group left cannot cut the next one.
        g.setClip(x, y, clipWidth, clipHeight);
        drawBorder(g, x + 18, baseY + 3, leftW, leftH);
        for (int i = 0; i < 5; ++i) {
            g.setClip(x, y, clipWidth, clipHeight);
            g.drawImage(slotImage, x + 29, baseY + 15 + i * ((slotH + 2)), 0);
            int frameIdx = 0;
            if (mode == 0) {
                // The cursor animates only in mode 0. Elsewhere it stays on frame 0.
                frameIdx = Collision.frame % 8;
            }
            // equipIndex must stay within 0..4, matching the five slots and equipCategories.
            if (focused && player.equipIndex == i) {
                Collision.drawFrame(g, cursorImage2,
                        columnIndexes[frameIdx], cursorImage2.getWidth() / 3, cursorImage2.getHeight(), 0,
                        x + 27, baseY + 13 + (i) * (slotH + 2));
            }
            if (player.equipSlots[i] != null) {
                Collision.drawFrame(g, itemImage,
                        player.equipSlots[i].imageIndex, frameW, frameH, 0,
                        x + 31, baseY + 17 + (i) * (slotH + 2));
            }
        }
        player.statPanel.draw(g, 2, blinkTick, x + 70, baseY + 75, false);
        g.setClip(x, y, clipWidth, clipHeight);
        // Centres the name on x + 77 from a fixed per-character width. For example, 4 characters
        // at 12 px give 48, so nameX = x + 77 - 24.
        int nameWidth = player.nameTag.text.length() * Draw.textFont.charWidth();
        int nameX = x + 77 - nameWidth / 2;
        int nameY = baseY + 85;
        Draw.textFont.drawString(g, player.nameTag.text, nameX, nameY, 0xFFFFFFFF, 0, (byte) 1);
        if (focused && mode == 0) {
            // frame % 5 reads bounceOffsets[0..4] on the left and the reversed bounceOffsets[5..1]
            // on the right. While the left arrow gets +1 the right gets -1, so the two arrows move
            // in opposite directions.
            g.drawImage(arrowImage2, nameX - (arrowImage2.getWidth() + 2)
                    + bounceOffsets[Collision.frame % 5], (nameY + 2), 0);
            Collision.drawTransformed(g, arrowImage2,
                    nameX + nameWidth + 1
            + bounceOffsets[(bounceOffsets.length - 1) - Collision.frame % 5], nameY + 2, 2);
        } else {
            g.drawImage(arrowImage2, nameX - (arrowImage2.getWidth() + 2), nameY + 2, 0);
            Collision.drawTransformed(g, arrowImage2, nameX + nameWidth + 1, nameY + 2, 2);
        }
        int rightW = 107;
        int rightY = 144;
        int lineH = Draw.textFont.lineHeight() + 1;
        g.setClip(x, y, clipWidth, clipHeight);
        drawBorder(g, x + leftW + 23, baseY + 3, rightW, rightY);
        g.setClip(x, y, clipWidth, clipHeight);
        for (int k = 0; k < attributeNames.length; ++k) {
            drawHeaderRightCap(g, x + leftW + 30, baseY + 16 + k * lineH, rightW - 15);
            Draw.textFont.drawString(g, attributeNames[k], x + leftW + 33, baseY + 10 + k * lineH, 0xFFFEFF4C, 0, (byte) 1);
        }
        g.setClip(x, y, clipWidth, clipHeight);
        drawHpBar(g, x + leftW + 57, baseY + 17);
        drawExpBar(g, x + leftW + 57, baseY + 33);
        drawUnitStats(g, x + leftW + 59, baseY + 12);
        g.setClip(x, y, clipWidth, clipHeight);
        for (int k = 0; k < levelExpLabels.length; ++k) {
            drawHeaderRightCap(g, x + 18, baseY + leftH + 9 + k * 16, leftW - 10);
            Draw.textFont.drawString(g, levelExpLabels[k], x + 20, baseY + leftH + 3 + k * 16, 0xFFFFF0A0, 0, (byte) 1);
        }
        // digitFont is a strip of ten equal glyphs.
        int digitW = digitFont.getWidth() / 10;
        Collision.drawDigits(g, digitFont, "" + player.level, x + 60, baseY + leftH + 9, digitW, 0);
        Collision.drawDigits(g, digitFont, "" + player.expCurrent, x + 45, baseY + leftH + 25, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        // The slash goes right after the expCurrent digits. For example, "150" with digitW 6 puts
        // it 18 px past x + 45.
        int valueLen = (("" + player.expCurrent)).length() * digitW;
        g.drawImage(slashImage, x + 45 + valueLen, baseY + leftH + 25, 0);
        Collision.drawDigits(g, digitFont, "" + player.expNext,
                x + 44 + valueLen + slashImage.getWidth(), baseY + leftH + 25, digitW, 0);
        int infoW = 208;
        int infoH = 113;
        int barY = 50;
        g.setClip(x, y, clipWidth, clipHeight);
        drawBorder(g, x + 16, baseY + rightY + 6, infoW, infoH);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(fontImage, x + 30, baseY + rightY + 14, 0);
        Draw.textFont.drawString(g, equipCategories[player.equipIndex],
                x + 32, baseY + rightY + 22, 0xFFFFFF00, 0, (byte) 1);
        for (int i = 0; i < 2; ++i) {
            for (int col = 0; col < 6; ++col) {
                g.drawImage(slotImage, x + 80 + col * (slotW + 4), baseY + rightY + 14 + i * (slotH + 4), 0);
            }
        }
        if (mode == 1) {
            // Only two rows are visible. From page 2 on the cursor always sits on the lower row,
            // otherwise on row page (0 or 1).
            if (itemSource.page > 1) {
                Collision.drawFrame(g, cursorImage2,
                        columnIndexes[Collision.frame % 8], cursorImage2.getWidth() / 3, cursorImage2.getHeight(), 0,
                        x + 78 + itemSource.column * (slotW + 4), baseY + rightY + 12 + 1 * (slotH + 4));
            } else {
                Collision.drawFrame(g, cursorImage2,
                        columnIndexes[Collision.frame % 8], cursorImage2.getWidth() / 3, cursorImage2.getHeight(), 0,
                        x + 78 + itemSource.column * (slotW + 4), baseY + rightY + 12 + itemSource.page * (slotH + 4));
            }
        }
        Vector equipList = GameCanvas.inventory.itemsOf(player.equipKeys[player.equipIndex]);
        for (int i = 0; i < equipList.size(); ++i) {
            CardEntry card = (CardEntry) equipList.elementAt(i);
            int col = i % 6;
            int row = i / 6;
            // Past the first page only the two rows around the current page are shown, scrolled up
            if (itemSource.page > 1) {
                // For example, page 3 shows rows 2 and 3, shifted up by two steps so that row 2
                // lands in the first visible row.
                if (row >= itemSource.page - 1 && row <= itemSource.page) {
                    Collision.drawFrame(g, itemImage,
                            card.entryItem.imageIndex, frameW, frameH, 0,
                            x + 82 + col * (slotW + 4), -(itemSource.page - 1) * (slotW + 4)
                            + baseY + rightY + 16 + row * (slotH + 4));
                    Collision.drawDigits(g, digitFont, "" + card.count,
                            x + 95 + col * (slotW + 4)
                            - ((("" + card.count)).length()) * digitW,
                            -(itemSource.page - 1) * (slotW + 4) + baseY + rightY + 23 + row * (slotH + 4), digitW, 0);
                }
            } else if (row < 2) {
                Collision.drawFrame(g, itemImage, card.entryItem.imageIndex, frameW, frameH, 0,
                        x + 82 + col * (slotW + 4), baseY + rightY + 16 + row * (slotH + 4));
                Collision.drawDigits(g, digitFont, "" + card.count,
                        x + 95 + col * (slotW + 4)
                        - ((("" + card.count)).length()) * digitW,
                        baseY + rightY + 23 + row * (slotH + 4), digitW, 0);
            }
        }
        g.setClip(x, y, clipWidth, clipHeight);
        // For an empty list, (0 - 1) / 6 truncates toward zero, so maxRow is 0. For example, 13
        // items give 2.
        int maxRow = (equipList.size() - 1) / 6;
        drawScrollBar(g, x + 82 + 6 * (slotW + 4), baseY + rightY + 14, 36, maxRow, itemSource.offset());
        g.setClip(x, y, clipWidth, clipHeight);
        g.setColor(0x291400);
        g.drawLine(x + 20, baseY + rightY + barY + 6, x + 20 + infoW - 9, baseY + rightY + barY + 6);
        drawItemStats(g, x + 22, baseY + rightY + barY + 9, activePanel);
        g.setClip(x, y, clipWidth, clipHeight);
        // Modes 2 and 3 are drawn last so their overlays cover the panel.
        if (mode == 2) {
            drawOptionList(g, x, y);
        } else if (mode == 3) {
            // canAfford picks which of the two texts is shown.
            drawMessage(g, x, y, "装备成功", "等级不足", canAfford);
        }
    }

	/**
	 * Draws the name, star count, grade, status and the ten stat values of item. A null item shows
	 * an empty name and zeros.
	 */
	private
    final void drawItemStats(Graphics g, int x, int y, EquipKind item) {
        int i3 = 0;
        String name;
        String mpStr;
        String magicDefStr;
        String hpStr;
        String speedStr;
        String hitStr;
        String dodgeStr;
        String critStr;
        String magicAtkStr;
        String physAtkStr;
        String physDefStr;
        String statusStr;
        byte grade;
        String star;
        if (item == null) {
            name = "";
            mpStr = "0";
            magicDefStr = "0";
            hpStr = "0";
            speedStr = "0";
            hitStr = "0";
            dodgeStr = "0";
            critStr = "0";
            magicAtkStr = "0";
            physAtkStr = "0";
            physDefStr = "0";
            statusStr = "";
            // Grade 0 indexes stageNames[0], which is empty. Item grades must stay within 0..3.
            grade = 0;
            star = "";
        } else {
            name = item.name;
            physAtkStr = "" + item.physAtk;
            physDefStr = "" + item.physDef;
            magicAtkStr = "" + item.magicAtk;
            magicDefStr = "" + item.magicDef;
            critStr = "" + item.crit;
            dodgeStr = "" + item.dodge;
            hitStr = "" + item.hit;
            speedStr = "" + item.speed;
            grade = item.grade;
            // Only one status is shown. Stun wins over poison.
            if (item.stun != 0) {
                statusStr = "眩晕";
            } else if (item.poison != 0) {
                statusStr = "中毒";
            } else {
                statusStr = "";
            }
            hpStr = "" + item.hp;
            mpStr = "" + item.mp;
            star = "" + item.star;
        }
        // arrowSheet holds ten equal icons.
        int iconW = arrowSheet.getWidth() / 10;
        int iconH = arrowSheet.getHeight();
        int step = slotImage.getHeight() + 2;
        int digitW = digitFont.getWidth() / 10;
        // Maps each drawn stat position to its icon frame in arrowSheet. Entries 8 and 9 are the
        // grade and status icons.
        int[] iconIdx = {2, 6, 3, 7, 4, 8, 5, 9, 0, 1};
        Draw.textFont.drawString(g, name, x, y, 0xFFFFFFFF, 0, (byte) 1);
        g.drawImage(downArrowImage, x + 83, y + 5, 0);
        Collision.drawDigits(g, digitFont, star, x + downArrowImage.getWidth() + 85, y + 7, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 110, y, 0);
        Draw.textFont.drawString(g, stageNames[grade], x + step + 110, y, 0xFFFFFFFF, 0, (byte) 1);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[8], iconW, iconH, 0, x + 112, y + 2);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + step + 135, y, 0);
        Draw.textFont.drawString(g, statusStr, x + 2 * step + 135, y, 0xFFFFFFFF, 0, (byte) 1);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[9], iconW, iconH, 0, x + step + 137, y + 2);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x, y + 19, 0);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[0], iconW, iconH, 0, x + 2, y + 21);
        Collision.drawDigits(g, digitFont, physAtkStr, x + step - 1, y + step / 2 + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x, y + (step + 19), 0);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[1], iconW, iconH, 0, x + 2, y + (step + 21));
        Collision.drawDigits(g, digitFont, physDefStr, x + step - 1, y + step / 2 + step + 17, digitW, 0);
        int magicLen = magicAtkStr.length();
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + step + 24, y + 19, 0);
        // Each separator sits after the left value's digits, and the right value starts after the
        // separator. So every pair stays packed however many digits the left value has.
        g.drawImage(barHorizontal, x + 2 * step + 24 - 1
                + magicLen * digitW, y + step / 2 + 19, 0);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[2], iconW, iconH, 0, x + step + 26, y + 21);
        Collision.drawDigits(g, digitFont, magicAtkStr, x + 2 * step + 24 - 1, y + step / 2 + 17, digitW, 0);
        Collision.drawDigits(g, digitFont, magicDefStr,
                x + 2 * step + 24 - 1 + magicLen * digitW + barHorizontal.getWidth(),
                y + step / 2 + 17, digitW, 0);
        int critLen = critStr.length();
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + step + 24, y + (step + 19), 0);
        g.drawImage(barHorizontal, x + 2 * step + 24 - 1 + critLen * digitW, y + step / 2 + step + 19, 0);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[3], iconW, iconH, 0, x + step + 26, y + (step + 21));
        Collision.drawDigits(g, digitFont, critStr, x + 2 * step + 24 - 1, y + step / 2 + step + 17, digitW, 0);
        Collision.drawDigits(g, digitFont, dodgeStr,
                x + 2 * step + 24 - 1 + critLen * digitW + barHorizontal.getWidth(),
                y + step / 2 + step + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 2 * step + 66, y + 19, 0);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[4], iconW, iconH, 0, x + 2 * step + 68, y + 21);
        Collision.drawDigits(g, digitFont, hitStr, x + 3 * step + 66 - 1, y + step / 2 + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 2 * step + 66, y + (step + 19), 0);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[5], iconW, iconH, 0, x + 2 * step + 68, y + (step + 21));
        Collision.drawDigits(g, digitFont, speedStr, x + 3 * step + 66 - 1, y + step / 2 + step + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 3 * step + 90, y + 19, 0);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[6], iconW, iconH, 0, x + 3 * step + 92, y + 21);
        Collision.drawDigits(g, digitFont, hpStr, x + 4 * step + 90 - 1, y + step / 2 + 17, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slotImage, x + 3 * step + 90, y + (step + 19), 0);
        Collision.drawFrame(g, arrowSheet,
                iconIdx[7], iconW, iconH, 0, x + 3 * step + 92, y + (step + 21));
        Collision.drawDigits(g, digitFont, mpStr, x + 4 * step + 90 - 1, y + step / 2 + step + 17, digitW, 0);
    }

	private
    final void drawHpBar(Graphics g, int x, int y) {
        Player player = heroes[activeHeroIdx];
        int barW = 43;
        g.drawImage(barBackground, x, y, 0);
        // maxHp must be non-zero. Multiplying before dividing keeps small ratios from truncating
        // to 0. For example, hp 50 of maxHp 200 fills 10 of 43 px.
        drawTriToneBar(g, x + 2, y + 1, (player.hp * barW) / player.maxHp);
    }

	private
    final void drawExpBar(Graphics g, int x, int y) {
        Player player = heroes[activeHeroIdx];
        int barW = 43;
        g.drawImage(barBackground, x, y, 0);
        // Fills by mp over maxMp, not by experience. maxMp must be non-zero.
        drawSolidBar(g, x + 2, y + 1, (player.mp * barW) / player.maxMp);
    }

	private
    final void drawTriToneBar(Graphics g, int x, int y, int width) {
        g.setColor(0xF82831);
        g.fillRect(x, y, width, 1);
        g.setColor(0xD3040E);
        g.fillRect(x + 1, y + 1, width, 1);
        g.setColor(0xAA040B);
        g.fillRect(x + 2, y + 2, width, 1);
    }

	private
    final void drawSolidBar(Graphics g, int x, int y, int width) {
        g.setColor(0x00B2FB);
        g.fillRect(x, y, width, 1);
        g.setColor(0x0086C3);
        g.fillRect(x + 1, y + 1, width, 1);
        g.setColor(0x0086C3);
        g.fillRect(x + 2, y + 2, width, 1);
    }

    int offsetY;
}
