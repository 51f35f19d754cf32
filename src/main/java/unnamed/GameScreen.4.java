/*
 * Draws the equipment screen for the hero at currentIndex in heroes, all placed relative to the
 * caller's x and y plus offsetY. The left panel holds five equipment slots, the hero sprite and
 * name; the middle panel holds eight attribute rows with HP and MP bars; below them sit level and
 * experience. The bottom panel is a ten-cell grid of inventory items for the selected slot's type,
 * with a scrollbar and the details of selectedItem. equipState picks the cursor and overlay: 0 for
 * slot choice, 1 for the grid, 2 for the action menu, 3 for the result message. The images must be
 * loaded and heroes filled before drawing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏屏幕 - 装备与角色信息界面。
 */
public class GameScreen {

    /** 等级/经验标签 */
    public static final String[] levelLabels = {"等级", "经验"};

    /** 属性名称列表 */
    public static final String[] attributeNames = {
        "生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"
    };

    /** 小字体 */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** 装备槽位名称 */
    public static final String[] equipSlotNames = {"武器", "防具", "饰品", "帽子", "鞋子"};

    /** 游戏菜单选项 */
    public static final String[] menuItems = {"保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单"};

    /** 物品品阶名称（按物品的品阶索引） */
    public static final String[] stageNames = {"", "一段", "二段", "三段"};

    /** 装备操作菜单 */
    public static final String[] equipActionNames = {"装备", "取消"};

    /** 升级标签 */
    public static final String[] upgradeLabels = {"升级"};

    /** 确认/返回选项 */
    public static final String[] confirmBackOptions = {"确定", "返回"};

    /** 名称两侧箭头的摆动偏移表 */
    public static final byte[] bobOffsets = {1, 1, 1, -1, -1, -1};

    /** 选择框动画帧表（每帧重复三次） */
    public static final byte[] cursorFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2};


    /** 物品列表的选择状态 */
    ListMenu equipGrid;

    /** 装备是否成功 */
    boolean equipSucceeded;

    /** 所有角色的数据数组 */
    CharacterData[] heroes;

    /** 当前选中的物品 */
    ItemData selectedItem;

    /** 是否处于激活状态（可操作） */
    public boolean active;

    /** 当前界面状态（0 装备槽, 1 物品列表, 2 操作菜单, 3 提示） */
    public int equipState;

    /** 当前角色在 heroes 数组中的索引 */
    public int currentIndex;

    /** 动画帧计数器 */
    public int animTick;

    /** 裁剪区域宽度 */
    public int viewWidth;

    /** 裁剪区域高度 */
    public int viewHeight;


    /** 角色名称两侧的箭头 */
    private Image selectArrowImage;

    /** 图片数字（10个字符） */
    private Image numberFont;

    /** 经验当前值与上限之间的分隔图 */
    private Image slashImage;

    /** 数值区间的分隔图 */
    private Image dividerImage;

    /** 格子背景 */
    private Image slotImage;

    /** 选择框动画（3帧） */
    private Image selectFrameImage;


    /** HP/MP条背景图 */
    private Image barBackgroundImage;

    /** 物品图标（66帧） */
    private Image equipIconImage;

    /** 属性图标（10帧） */
    private Image attributeIconImage;

    /** 物品名称后的图标 */
    private Image highlightImage;

    /** 面板内容的Y偏移 */
    int offsetY;

    /**
     * 绘制装备选择面板。
     *
     * 包含：角色立绘、属性数值、装备槽位、物品列表、物品详情。
     */
    private void drawEquipScreen(Graphics graphics, int x, int y) {
        // The hero is read once from heroes[currentIndex], so currentIndex must be a valid index
        // whenever the screen is drawn.
        CharacterData hero = heroes[currentIndex];
        // leftW is the width of the slot panel and also the anchor for the name, the stats panel
        // and the experience numbers, so changing it moves all of them.
        int leftW = 83;
        int rowOffset = 84;
        int slotWidth = slotImage.getWidth();
        int slotHeight = slotImage.getHeight();
        // The item icon image is a horizontal strip of 66 equal frames, so one frame is a
        // sixty-sixth of its width; iconIndex picks the frame.
        int iconW = equipIconImage.getWidth() / 66;
        int iconH = equipIconImage.getHeight();

        // ---- 左侧：装备槽位 ----
        graphics.setClip(x, y, viewWidth, viewHeight);
        drawPanel(graphics, x + 18, y + offsetY + 3, leftW, rowOffset);

        // Holds (dx, dy) pairs, one pair per slot: slot 0 at (0,0), 1 at (18,13), 2 at (0,20), 3
        // at (18,33), 4 at (0,40), which staggers the five slots across two columns.
        int[] offsets = {0, 0, 18, 13, 0, 20, 18, 33, 0, 40};
        for (int idx = 0; idx < 5; idx++) {
            // The clip is reset to the view rectangle before each piece, so every section is
            // bounded by viewWidth by viewHeight whatever clip the previous drawing call left.
            graphics.setClip(x, y, viewWidth, viewHeight);
            graphics.drawImage(slotImage, x + 29 + offsets[idx * 2], y + offsetY + 9 + offsets[idx * 2 + 1], 0);

            int frame = 0;
            // The cursor only animates while slots are being chosen; in other states frame stays 0
            // and the cursor holds its first image. tick % 8 gives 0 to 7, so cursorFrames steps
            // through images 0, 1 and 2, each held about three ticks.
            if (equipState == 0) frame = ImageDrawer.tick % 8;
            // Only the selected slot gets the cursor, and only while the screen is active; it is
            // drawn 2 pixels up and left of the slot so it frames it.
            if (active && hero.selectedSlot == idx) {
                ImageDrawer.drawFrame(graphics, selectFrameImage, cursorFrames[frame],
                    selectFrameImage.getWidth() / 3, selectFrameImage.getHeight(), 0,
                    x + 27 + offsets[idx * 2], y + offsetY + 7 + offsets[idx * 2 + 1]);
            }
            // An empty slot (null) shows only its background cell.
            if (hero.equipment[idx] != null) {
                ImageDrawer.drawFrame(graphics, equipIconImage, hero.equipment[idx].iconIndex,
                    iconW, iconH, 0,
                    x + 31 + offsets[idx * 2], y + offsetY + 11 + offsets[idx * 2 + 1]);
            }
        }

        // 角色立绘
        hero.sprite.draw(graphics, 2, animTick, x + 75, y + offsetY + rowOffset - 29, false);

        // 角色名称
        graphics.setClip(x, y, viewWidth, viewHeight);
        // The name is centred by measuring it in fixed-width characters: textX works out to x + 63
        // - textW / 2, so a 3-character name with 12-pixel characters (textW 36) starts at x + 45.
        int textW = hero.profile.name.length() * GameResources.textFont.getCharWidth();
        int textX = x + leftW - 6 - textW / 2 - 14;
        int textY = y + offsetY + 85 - 18;
        GameResources.textFont.drawString(graphics, hero.profile.name, textX, textY, -1, 0, (byte) 1);

        // 名称两侧的箭头（激活时摆动）
        if (active && equipState == 0) {
            // The left arrow sits its own width plus 2 pixels before the name; tick % 5 reads
            // entries 0 to 4 of bobOffsets, so it moves +1 for three ticks and -1 for two.
            graphics.drawImage(selectArrowImage, textX - (selectArrowImage.getWidth() + 2)
                + bobOffsets[ImageDrawer.tick % 5], textY + 2, 0);
            // The right arrow reads bobOffsets from the other end (indexes 5 down to 1) and passes
            // transform 2, so the two arrows bob in step.
            ImageDrawer.drawTransformed(graphics, selectArrowImage, textX + textW + 1
                + bobOffsets[bobOffsets.length - 1 - ImageDrawer.tick % 5], textY + 2, 2);
        } else {
            graphics.drawImage(selectArrowImage, textX - (selectArrowImage.getWidth() + 2), textY + 2, 0);
            // While the screen is inactive or not in slot state, the arrows are drawn at rest with
            // no bob offset.
            ImageDrawer.drawTransformed(graphics, selectArrowImage, textX + textW + 1, textY + 2, 2);
        }

        // ---- 中间：属性数值 ----
        int statsW = 196;
        int bottomH = 84;
        int lineH = GameResources.textFont.getLineHeight() + 1;
        graphics.setClip(x, y, viewWidth, viewHeight);
        drawPanel(graphics, x + leftW + 23, y + offsetY + 3, statsW, bottomH);

        graphics.setClip(x, y, viewWidth, viewHeight);
        // The eight attribute names fill two columns of four: k / 4 picks the column (94 pixels
        // apart), k % 4 the row, so k = 5 lands in row 1 of column 1.
        for (int k = 0; k < attributeNames.length; k++) {
            int row = k % 4;
            int col = k / 4;
            drawRightCap(graphics, x + leftW + 30 + col * 94, y + offsetY + 16 + row * lineH, statsW / 2 - 15);
            GameResources.textFont.drawString(graphics, attributeNames[k],
                x + leftW + 33 + col * 94, y + offsetY + 10 + row * lineH, -65716, 0, (byte) 1);
        }

        // HP/MP进度条
        graphics.setClip(x, y, viewWidth, viewHeight);
        // The bars are placed 16 pixels apart so that they line up with the first two attribute
        // rows.
        drawHpBar(graphics, x + leftW + 57, y + offsetY + 17);
        drawMpBar(graphics, x + leftW + 57, y + offsetY + 33);
        drawCharacterStats(graphics, x + leftW + 59, y + offsetY + 12);

        // ---- 等级/经验 ----
        graphics.setClip(x, y, viewWidth, viewHeight);
        // The two labels are spaced 80 pixels apart, each on a capped strip of leftW - 10 pixels.
        for (int k = 0; k < levelLabels.length; k++) {
            drawRightCap(graphics, x + 18 + k * 80, y + offsetY + rowOffset + 9, leftW - 10);
            GameResources.textFont.drawString(graphics, levelLabels[k], x + 20 + k * 80, y + offsetY + rowOffset + 3,
                -3936, 0, (byte) 1);
        }

        // The number image holds 10 equal digit glyphs side by side, so a glyph is a tenth of its
        // width; every number on the screen uses this width.
        int charW = numberFont.getWidth() / 10;
        ImageDrawer.drawNumber(graphics, numberFont, "" + hero.level, x + leftW - 33, y + offsetY + rowOffset + 9, charW, 0);
        ImageDrawer.drawNumber(graphics, numberFont, "" + hero.exp, x + leftW + 42, y + offsetY + rowOffset + 9, charW, 0);

        // 经验：当前值/上限
        graphics.setClip(x, y, viewWidth, viewHeight);
        // The slash and the next-level value follow the current experience, shifted by its digit
        // count: exp 125 with 6-pixel glyphs gives numWidth 18.
        int numWidth = ("" + hero.exp).length() * charW;
        graphics.drawImage(slashImage, x + leftW + 42 + numWidth, y + offsetY + rowOffset + 9, 0);
        ImageDrawer.drawNumber(graphics, numberFont, "" + hero.nextExp,
            x + leftW + 42 + numWidth + slashImage.getWidth(), y + offsetY + rowOffset + 9, charW, 0);

        // ---- 底部：物品列表 + 详情 ----
        int listW = 286;
        int listH = 80;
        int lineOffset = 23;
        graphics.setClip(x, y, viewWidth, viewHeight);
        drawPanel(graphics, x + 16, y + offsetY + bottomH + 19, listW, listH);

        graphics.setClip(x, y, viewWidth, viewHeight);
        GameResources.textFont.drawString(graphics, equipSlotNames[hero.selectedSlot],
            x + 32, y + offsetY + (bottomH + 19) + 8, 0xFFFFFF00, 0, (byte) 1);

        // 物品格子
        for (int gridRow = 0; gridRow < 1; gridRow++) {
            for (int gridCol = 0; gridCol < 10; gridCol++) {
                graphics.drawImage(slotImage, x + 80 + gridCol * (slotWidth + 4),
                    y + offsetY + (bottomH + 19) + 7 + gridRow * (slotHeight + 4), 0);
            }
        }

        // 选中格子
        if (equipState == 1) {
            // Once the grid has scrolled past row 0, the cursor is drawn in the single visible
            // row, since the item loop below pulls the cursor's row up into that position.
            if (equipGrid.row > 0) {
                ImageDrawer.drawFrame(graphics, selectFrameImage, cursorFrames[ImageDrawer.tick % 8],
                    selectFrameImage.getWidth() / 3, selectFrameImage.getHeight(), 0,
                    x + 78 + equipGrid.column * (slotWidth + 4),
                    y + offsetY + (bottomH + 19) + 5 + 0 * (slotHeight + 4));
            } else {
                ImageDrawer.drawFrame(graphics, selectFrameImage, cursorFrames[ImageDrawer.tick % 8],
                    selectFrameImage.getWidth() / 3, selectFrameImage.getHeight(), 0,
                    x + 78 + equipGrid.column * (slotWidth + 4),
                    y + offsetY + (bottomH + 19) + 5 + equipGrid.row * (slotHeight + 4));
            }
        }

        // The grid lists only inventory items whose type matches the selected equipment slot; each
        // list index maps to a column (index % 10) and a row (index / 10).
        Vector items = GameCanvas.inventory.getItems(hero.slotTypes[hero.selectedSlot]);
        for (int index = 0; index < items.size(); index++) {
            InventorySlot slot = (InventorySlot) items.elementAt(index);
            int col = index % 10;
            int row = index / 10;
            if (equipGrid.row > 0) {
                // This is a range of width zero, so only the items in the cursor's own row are
                // drawn. Subtracting equipGrid.row steps pulls that row up into the single
                // visible grid row.
                if (row >= equipGrid.row - 0 && row <= equipGrid.row) {
                    ImageDrawer.drawFrame(graphics, equipIconImage, slot.item.iconIndex, iconW, iconH, 0,
                        x + 82 + col * (slotWidth + 4),
                        y + offsetY + (bottomH + 19) + 9 - (equipGrid.row - 0) * (slotWidth + 4) + row * (slotHeight + 4));
                    // Stack counts are right-aligned so that every count ends at x + 95 in its
                    // cell, whatever its digit count.
                    ImageDrawer.drawNumber(graphics, numberFont, "" + slot.count,
                        x + 95 + col * (slotWidth + 4) - ("" + slot.count).length() * charW,
                        y + offsetY + (bottomH + 19) + 16 - (equipGrid.row - 0) * (slotWidth + 4) + row * (slotHeight + 4),
                        charW, 0);
                }
            } else if (row < 1) {
                ImageDrawer.drawFrame(graphics, equipIconImage, slot.item.iconIndex, iconW, iconH, 0,
                    x + 82 + col * (slotWidth + 4),
                    y + offsetY + (bottomH + 19) + 9 + row * (slotHeight + 4));
                ImageDrawer.drawNumber(graphics, numberFont, "" + slot.count,
                    x + 95 + col * (slotWidth + 4) - ("" + slot.count).length() * charW,
                    y + offsetY + (bottomH + 19) + 16 + row * (slotHeight + 4), charW, 0);
            }
        }

        // 滚动条
        graphics.setClip(x, y, viewWidth, viewHeight);
        // Counts extra rows past the first: 23 items give 2, 10 items give 0, and an empty list
        // gives (-1) / 10, which Java truncates to 0.
        int pageCount = (items.size() - 1) / 10;
        // The scrollbar sits just right of the tenth cell and takes the list position from
        // equipGrid.
        drawScrollbar(graphics, x + 82 + 10 * (slotWidth + 4), y + offsetY + (bottomH + 19) + 5,
            20, pageCount, equipGrid.getPosition());

        // ---- 物品详情（分隔线以下） ----
        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.setColor(2692096);
        // A horizontal rule spanning the panel, 9 pixels short of listW, separates the grid from
        // the item details.
        graphics.drawLine(x + 20, y + offsetY + (bottomH + lineOffset) + 22,
            x + 20 + listW - 9, y + offsetY + (bottomH + lineOffset) + 22);

        // selectedItem may be null, which drawItemInfo shows as an empty name with zero values.
        drawItemInfo(graphics, x + 22, y + offsetY + (bottomH + lineOffset) + 28, selectedItem);

        graphics.setClip(x, y, viewWidth, viewHeight);

        // 操作菜单覆盖层
        if (equipState == 2) {
            drawActionMenu(graphics, x, y);
        } else if (equipState == 3) {
            // equipSucceeded picks which of the two messages is shown.
            drawResultMessage(graphics, x, y, "装备成功", "等级不足", equipSucceeded);
        }
    }

    /** 绘制物品详情：名称、品阶、状态及各属性数值 */
    private void drawItemInfo(Graphics graphics, int x, int y, ItemData item) {
        // 提取物品属性值
        String nameText, dodgeText, critText, mdefText, matkText, defMaxText, defMinText, atkMaxText, atkMinText, hpText, mpText, statusText;
        byte rank;
        String levelText;
        // With no item, every number field shows "0", the texts are empty and rank is 0, which
        // picks the first entry of stageNames.
        if (item == null) {
            nameText = "";
            dodgeText = "0";
            critText = "0";
            mdefText = "0";
            matkText = "0";
            defMaxText = "0";
            defMinText = "0";
            atkMaxText = "0";
            atkMinText = "0";
            hpText = "0";
            mpText = "0";
            statusText = "";
            rank = 0;
            levelText = "";
        } else {
            nameText = item.name;
            hpText = "" + item.hp;
            mpText = "" + item.mp;
            atkMinText = "" + item.attackMin;
            atkMaxText = "" + item.attackMax;
            defMinText = "" + item.defenseMin;
            defMaxText = "" + item.defenseMax;
            matkText = "" + item.magicAttack;
            mdefText = "" + item.magicDefense;
            rank = item.grade;
            // Only one status is shown: a nonzero stun hides any poison value.
            if (item.stun != 0) {
                statusText = "眩晕";
            } else if (item.poison != 0) {
                statusText = "中毒";
            } else {
                statusText = "";
            }
            critText = "" + item.critical;
            dodgeText = "" + item.dodge;
            levelText = "" + item.requiredLevel;
        }

        // 布局参数
        int iconW = attributeIconImage.getWidth() / 10;
        int iconH = attributeIconImage.getHeight();
        // rowH is one cell height plus 2 and serves as the spacing unit both across and down the
        // detail layout.
        int rowH = slotImage.getHeight() + 2;
        int charW = numberFont.getWidth() / 10;
        // Maps each detail position to an icon frame: HP uses 2, MP 6, attack 3, defense 7, magic
        // attack 4, magic defense 8, critical 5, dodge 9, grade 0 and status 1.
        int[] iconMap = {2, 6, 3, 7, 4, 8, 5, 9, 0, 1};

        // 物品名称
        GameResources.textFont.drawString(graphics, nameText, x, y, -1, 0, (byte) 1);

        // 名称后的图标及数值
        graphics.drawImage(highlightImage, x + 83, y + 5, 0);
        // The required level is drawn just past highlightImage, so its position follows that
        // image's width.
        ImageDrawer.drawNumber(graphics, numberFont, levelText,
            x + highlightImage.getWidth() + 85, y + 7, charW, 0);

        // 品阶
        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x + 110, y, 0);
        // rank indexes stageNames directly, so an item's grade must be in 0 to 3.
        GameResources.textFont.drawString(graphics, stageNames[rank],
            x + rowH + 110, y, -1, 0, (byte) 1);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[8], iconW, iconH, 0,
            x + 112, y + 2);

        // 异常状态
        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x + rowH + 135, y, 0);
        GameResources.textFont.drawString(graphics, statusText,
            x + 2 * rowH + 135, y, -1, 0, (byte) 1);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[9], iconW, iconH, 0,
            x + rowH + 137, y + 2);

        // 第一行的两项数值
        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x + 2 * rowH + 160, y, 0);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[6], iconW, iconH, 0,
            x + 2 * rowH + 162, y + 2);
        // Critical and dodge share the first row with grade and status; each value starts one rowH
        // right of its cell.
        ImageDrawer.drawNumber(graphics, numberFont, critText,
            x + 3 * rowH + 159, y + 9, charW, 0);

        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x + 3 * rowH + 177, y, 0);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[7], iconW, iconH, 0,
            x + 3 * rowH + 179, y + 2);
        ImageDrawer.drawNumber(graphics, numberFont, dodgeText,
            x + 4 * rowH + 176, y + 9, charW, 0);

        // 第二行属性数值
        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x, y + 19, 0);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[0], iconW, iconH, 0,
            x + 2, y + 21);
        // Values on the second row are lowered by half a row height, so they sit beside their
        // icons.
        ImageDrawer.drawNumber(graphics, numberFont, hpText,
            x + rowH - 1, y + rowH / 2 + 17, charW, 0);

        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x + 138, y + 19, 0);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[1], iconW, iconH, 0,
            x + 140, y + 21);
        ImageDrawer.drawNumber(graphics, numberFont, mpText,
            x + rowH + 137, y + rowH / 2 + 17, charW, 0);

        // 带分隔符的数值区间
        int atkMinDigits = atkMinText.length();
        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x + rowH + 24, y + 19, 0);
        graphics.drawImage(dividerImage, x + 2 * rowH + 24 - 1 + atkMinDigits * charW, y + rowH / 2 + 19, 0);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[2], iconW, iconH, 0,
            x + rowH + 26, y + 21);
        ImageDrawer.drawNumber(graphics, numberFont, atkMinText,
            x + 2 * rowH + 24 - 1, y + rowH / 2 + 17, charW, 0);
        ImageDrawer.drawNumber(graphics, numberFont, atkMaxText,
            x + 2 * rowH + 24 - 1 + atkMinDigits * charW + dividerImage.getWidth(), y + rowH / 2 + 17, charW, 0);

        // Defense repeats the attack range layout, moved 138 pixels right, which puts it in the
        // right-hand column.
        int defMinDigits = defMinText.length();
        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x + rowH + 24 + 138, y + 19, 0);
        graphics.drawImage(dividerImage, x + 2 * rowH + 24 - 1 + defMinDigits * charW + 138, y + rowH / 2 + 19, 0);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[3], iconW, iconH, 0,
            x + rowH + 26 + 138, y + 21);
        ImageDrawer.drawNumber(graphics, numberFont, defMinText,
            x + 2 * rowH + 24 - 1 + 138, y + rowH / 2 + 17, charW, 0);
        ImageDrawer.drawNumber(graphics, numberFont, defMaxText,
            x + 2 * rowH + 24 - 1 + defMinDigits * charW + dividerImage.getWidth() + 138, y + rowH / 2 + 17, charW, 0);

        // 其余属性
        graphics.setClip(x, y, viewWidth, viewHeight);
        // Magic attack and magic defense follow the same pattern, one in each column 138 pixels
        // apart.
        graphics.drawImage(slotImage, x + 2 * rowH + 66, y + 19, 0);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[4], iconW, iconH, 0,
            x + 2 * rowH + 68, y + 21);
        ImageDrawer.drawNumber(graphics, numberFont, matkText,
            x + 3 * rowH + 66 - 1, y + rowH / 2 + 17, charW, 0);

        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slotImage, x + 2 * rowH + 66 + 138, y + 19, 0);
        ImageDrawer.drawFrame(graphics, attributeIconImage, iconMap[5], iconW, iconH, 0,
            x + 2 * rowH + 68 + 138, y + 21);
        ImageDrawer.drawNumber(graphics, numberFont, mdefText,
            x + 3 * rowH + 66 - 1 + 138, y + rowH / 2 + 17, charW, 0);
    }

    /** 绘制HP条背景并填充进度 */
    private void drawHpBar(Graphics graphics, int x, int y) {
        // The HP bar reads the current hero, the same one drawEquipScreen uses.
        CharacterData hero = heroes[currentIndex];
        int barW = 43;
        graphics.drawImage(barBackgroundImage, x, y, 0);
        // The fill width is hp * 43 / maxHp, with the multiply done first so that integer division
        // keeps precision: hp 50 of maxHp 200 gives 10 pixels.
        fillHpGauge(graphics, x + 2, y + 1, hero.hp * barW / hero.maxHp);
    }

    /** 绘制MP条背景并填充进度 */
    private void drawMpBar(Graphics graphics, int x, int y) {
        CharacterData hero = heroes[currentIndex];
        int barW = 43;
        graphics.drawImage(barBackgroundImage, x, y, 0);
        // The MP bar scales the same way: mp 30 of maxMp 60 fills 21 pixels.
        fillMpGauge(graphics, x + 2, y + 1, hero.mp * barW / hero.maxMp);
    }

    /** 绘制HP进度条（三层，逐层右移一像素） */
    private void fillHpGauge(Graphics graphics, int x, int y, int width) {
        // Three one-pixel rows of equal width, each shifted one pixel further right, form a
        // slanted three-pixel-tall fill inside the bar image.
        graphics.setColor(16263217);
        graphics.fillRect(x, y, width, 1);
        graphics.setColor(13829134);
        graphics.fillRect(x + 1, y + 1, width, 1);
        graphics.setColor(11142155);
        graphics.fillRect(x + 2, y + 2, width, 1);
    }

    /** 绘制MP进度条（三层，逐层右移一像素） */
    private void fillMpGauge(Graphics graphics, int x, int y, int width) {
        // The MP fill uses the same slanted shape; its second and third rows share one colour.
        graphics.setColor(45819);
        graphics.fillRect(x, y, width, 1);
        graphics.setColor(34499);
        graphics.fillRect(x + 1, y + 1, width, 1);
        graphics.setColor(34499);
        graphics.fillRect(x + 2, y + 2, width, 1);
    }
}
