/*
 * Draws the character stats panel and small widgets of an equipment screen with the MIDP lcdui
 * Graphics API. drawCharacterStats reads the hero at currentIndex and prints each stat with a
 * bitmap digit strip, choosing the layout from equipState. When selectedItem is set, it shows what
 * the stats would be after swapping that item into its slot, drawing gains and losses in separate
 * fonts with arrows. The bar helpers fill a rectangle and place cap images at its ends, and
 * drawActionMenu lists the equipActionNames entries in a panel with equipSelection highlighted.
 * All drawing reads instance fields that must be set before it is called, and every direct image
 * draw first resets the clip to the view rectangle.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    public static final String[] attributeNames = {"\u751f\u547d", "\u771f\u6c14", "\u653b\u51fb", "\u9632\u5fa1", "\u9b54\u653b", "\u9b54\u9632", "\u66b4\u51fb", "\u8eb2\u907f"};
    public static final String[] equipSlotNames = {"\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1", "\u5e3d\u5b50", "\u978b\u5b50"};
    public static final String[] menuItems = {"\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5173\u4e8e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
    public static final String[] stageNames = {"", "\u4e00\u6bb5", "\u4e8c\u6bb5", "\u4e09\u6bb5"};
    /**
     * drawActionMenu centres every entry as exactly two characters wide (charWidth times 2), which
     * matches the two escaped characters in each entry here; longer or shorter entries would sit
     * off-centre.
     */
    public static final String[] equipActionNames = {"\u88c5\u5907", "\u53d6\u6d88"};
    public static final String[] upgradeLabels = {"\u5347\u7ea7"};
    public static final String[] confirmBackOptions = {"\u786e\u5b9a", "\u8fd4\u56de"};

    /**
     * Offset and size of the panel frame that drawActionMenu draws, relative to the x and y passed
     * in.
     */
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    /**
     * Content rectangle, also relative to the passed x and y, that drawActionMenu uses to centre
     * and space its entries.
     */
    int contentX;
    int contentY;
    int contentWidth;
    int contentHeight;
    /**
     * Party array read by drawCharacterStats at currentIndex; that slot must hold a non-null entry
     * or reading its fields throws.
     */
    CharacterData[] heroes;
    /**
     * Item being previewed in equip states 1 to 3; null means no comparison, and the stats are
     * drawn as one plain column.
     */
    ItemData selectedItem;
    /**
     * Layout selector for drawCharacterStats: 0 is the two-column summary, 1 to 3 is the equip
     * view with optional comparison, and any other value draws only the current hp and mp.
     */
    public int equipState;
    /**
     * Index of the highlighted entry in drawActionMenu; a value outside 0 and 1 highlights
     * nothing.
     */
    public int equipSelection;
    public int currentIndex;
    /**
     * Width and height of the clip rectangle set from the drawing origin before each slash,
     * divider and arrow.
     */
    public int viewWidth;
    public int viewHeight;
    private Image labelCapImage;
    private Image rowCapImage;
    private Image highlightCapImage;
    /**
     * Digit strip used for values that go up in the comparison; it is drawn with cell widths
     * measured from numberFont, so its cells must be the same width.
     */
    private Image increaseFont;
    private Image upArrowImage;
    private Image downArrowImage;
    /**
     * Digit strip used for values that go down; like increaseFont it relies on numberFont's cell
     * width.
     */
    private Image decreaseFont;
    /**
     * Digit strip of ten equal cells; its width over 10 gives the cell width that places every
     * number, slash, divider and arrow in drawCharacterStats.
     */
    private Image numberFont;
    private Image slashImage;
    private Image dividerImage;
    private Image increaseDividerImage;
    private Image decreaseDividerImage;

    /**
     * Draws the current hero's numbers starting at (x, y), one stat per row of rowHeight, placing
     * each following piece by counting the characters of the value before it times the cell width.
     */
    private void drawCharacterStats(Graphics graphics, int x, int y) {
        CharacterData chara = heroes[currentIndex];
        // For example, a 120 px wide strip gives 12 px cells, and a three-character value then
        // takes 36 px.
        int cellWidth = numberFont.getWidth() / 10;
        // Rows are the glyph height plus a fixed 9 px gap, so a 10 px font gives 19 px rows and
        // row n starts at y + 19n.
        int rowHeight = numberFont.getHeight() + 9;
        int slashWidth = slashImage.getWidth();
        int dividerWidth = dividerImage.getWidth();
        // Counted from the decimal string, so a negative value also counts its minus sign as one
        // cell.
        int hpDigits = new StringBuffer().append("").append(chara.hp).toString().length();
        ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.hp).toString(), x, y, cellWidth, 0);
        // The clip is reset to the view rectangle before every direct image draw, so each slash,
        // divider or arrow is clipped the same way whatever the clip was before.
        graphics.setClip(x, y, viewWidth, viewHeight);
        // The slash goes right after the current value, 1 px past its last cell. For example, hp 350
        // with 12 px cells puts it at x + 37, and the max value then starts after the slash.
        graphics.drawImage(slashImage, x + hpDigits * cellWidth + 1, y + 1, 0);
        int mpDigits = new StringBuffer().append("").append(chara.mp).toString().length();
        ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.mp).toString(), x, y + rowHeight, cellWidth, 0);
        graphics.setClip(x, y, viewWidth, viewHeight);
        graphics.drawImage(slashImage, x + mpDigits * cellWidth + 1, y + rowHeight + 1, 0);
        int attackDigits = new StringBuffer().append("").append(chara.attackMin).toString().length();
        int magicAttackDigits = new StringBuffer().append("").append(chara.magicAttackMin).toString().length();
        // equipState 0 uses two columns: hp, mp, attack and defense on the left, and the magic
        // stats, critical and dodge at the fixed offset x + 94. Values other than 0 to 3 draw only
        // the current hp and mp.
        if (equipState == 0) {
            // The max value starts 1 px past the slash's right edge, since the slash sits at +1.
            // With hp 350, 12 px cells and a 6 px slash, the slash is at x + 37 and the max starts
            // at x + 44.
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.maxHp).toString(), x + hpDigits * cellWidth + slashWidth + 2, y, cellWidth, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.maxMp).toString(), x + mpDigits * cellWidth + slashWidth + 2, y + rowHeight, cellWidth, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.attackMin).toString(), x, y + rowHeight * 2, cellWidth, 0);
            graphics.setClip(x, y, viewWidth, viewHeight);
            // The attack row shows min, divider, max; the divider sits 1 px after the min value
            // and the max 1 px after the divider, as in the hp row.
            graphics.drawImage(dividerImage, x + attackDigits * cellWidth + 1, y + rowHeight * 2 + 1, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.attackMax).toString(), x + attackDigits * cellWidth + dividerWidth + 2, y + rowHeight * 2, cellWidth, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.defense).toString(), x, y + rowHeight * 3, cellWidth, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.magicAttackMin).toString(), x + 94, y, cellWidth, 0);
            graphics.setClip(x, y, viewWidth, viewHeight);
            // The right column repeats the left column's +1 and +2 offsets on top of its 94 px
            // base, so the divider lands at 95 and the max at 96 past x plus the min's width.
            graphics.drawImage(dividerImage, x + magicAttackDigits * cellWidth + 95, y + 1, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.magicAttackMax).toString(), x + magicAttackDigits * cellWidth + dividerWidth + 96, y, cellWidth, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.magicDefense).toString(), x + 94, y + rowHeight, cellWidth, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.critical).toString(), x + 94, y + rowHeight * 2, cellWidth, 0);
            ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.dodge).toString(), x + 94, y + rowHeight * 3, cellWidth, 0);
        } else if (equipState == 1 || equipState == 2 || equipState == 3) {
            short oldMaxHp = 0;
            short oldMaxMp = 0;
            short oldAttackMin = 0;
            short oldAttackMax = 0;
            short oldDefense = 0;
            short oldMagicAttackMin = 0;
            short oldMagicAttackMax = 0;
            short oldMagicDefense = 0;
            byte oldCritical = 0;
            byte oldDodge = 0;
            attackDigits = new StringBuffer().append("").append(chara.attackMin).toString().length();
            magicAttackDigits = new StringBuffer().append("").append(chara.magicAttackMin).toString().length();
            // With nothing selected, all eight stats go in a single column of rows 0 to 7, with
            // the magic stats below defense. The comparison branch instead uses the same
            // two-column layout as equipState 0.
            if (selectedItem == null) {
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.maxHp).toString(), x + hpDigits * cellWidth + slashWidth + 2, y, cellWidth, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.maxMp).toString(), x + mpDigits * cellWidth + slashWidth + 2, y + rowHeight, cellWidth, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.attackMin).toString(), x, y + rowHeight * 2, cellWidth, 0);
                graphics.setClip(x, y, viewWidth, viewHeight);
                graphics.drawImage(dividerImage, x + attackDigits * cellWidth + 1, y + rowHeight * 2 + 1, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.attackMax).toString(), x + attackDigits * cellWidth + dividerWidth + 2, y + rowHeight * 2, cellWidth, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.defense).toString(), x, y + rowHeight * 3, cellWidth, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.magicAttackMin).toString(), x, y + rowHeight * 4, cellWidth, 0);
                graphics.setClip(x, y, viewWidth, viewHeight);
                graphics.drawImage(dividerImage, x + magicAttackDigits * cellWidth + 1, y + rowHeight * 4 + 1, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.magicAttackMax).toString(), x + magicAttackDigits * cellWidth + dividerWidth + 2, y + rowHeight * 4, cellWidth, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.magicDefense).toString(), x, y + rowHeight * 5, cellWidth, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.critical).toString(), x, y + rowHeight * 6, cellWidth, 0);
                ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.dodge).toString(), x, y + rowHeight * 7, cellWidth, 0);
            } else {
                // Stats as they would be with the selected item replacing the one in its slot
                ItemData equippedItem = chara.equipment[selectedItem.slot];
                // The old values start at zero, so an empty slot makes the preview a pure addition
                // of the selected item's bonuses.
                if (equippedItem != null) {
                    oldMaxHp = equippedItem.maxHp;
                    oldMaxMp = equippedItem.maxMp;
                    oldAttackMin = equippedItem.attackMin;
                    oldAttackMax = equippedItem.attackMax;
                    oldDefense = equippedItem.defense;
                    oldMagicAttackMin = equippedItem.magicAttackMin;
                    oldMagicAttackMax = equippedItem.magicAttackMax;
                    oldMagicDefense = equippedItem.magicDefense;
                    oldCritical = equippedItem.critical;
                    oldDodge = equippedItem.dodge;
                }
                // Sums are done in int, so adding short or byte fields cannot wrap. For example,
                // max hp 300 with a +50 item replacing a +20 one gives 300 + 50 - 20 = 330, which
                // is drawn as an increase.
                int newMaxHp = chara.maxHp + selectedItem.maxHp - oldMaxHp;
                int newMaxMp = chara.maxMp + selectedItem.maxMp - oldMaxMp;
                int newAttackMin = chara.attackMin + selectedItem.attackMin - oldAttackMin;
                int newAttackMax = chara.attackMax + selectedItem.attackMax - oldAttackMax;
                int newDefense = chara.defense + selectedItem.defense - oldDefense;
                int newMagicAttackMin = chara.magicAttackMin + selectedItem.magicAttackMin - oldMagicAttackMin;
                int newMagicAttackMax = chara.magicAttackMax + selectedItem.magicAttackMax - oldMagicAttackMax;
                int newMagicDefense = chara.magicDefense + selectedItem.magicDefense - oldMagicDefense;
                int newCritical = chara.critical + selectedItem.critical - oldCritical;
                int newDodge = chara.dodge + selectedItem.dodge - oldDodge;
                // Higher values use the increase font and arrow, lower ones the decrease font and arrow
                int digits = new StringBuffer().append("").append(newMaxHp).toString().length();
                // Each stat is compared with the hero's current value. Equal values fall through
                // to the plain font with no arrow, and only a changed value takes the font and
                // arrow of its direction.
                if (newMaxHp > chara.maxHp) {
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newMaxHp).toString(), x + hpDigits * cellWidth + slashWidth + 2, y, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    // The arrow goes 1 px past the end of the new max. With hpDigits 3, 12 px
                    // cells and a 6 px slash, a 400 max is drawn from x + 44 to x + 80, and the
                    // arrow is at x + 81.
                    graphics.drawImage(upArrowImage, x + hpDigits * cellWidth + slashWidth + digits * cellWidth + 3, y, 0);
                } else if (newMaxHp < chara.maxHp) {
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newMaxHp).toString(), x + hpDigits * cellWidth + slashWidth + 2, y, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(downArrowImage, x + hpDigits * cellWidth + slashWidth + digits * cellWidth + 3, y, 0);
                } else {
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.maxHp).toString(), x + hpDigits * cellWidth + slashWidth + 2, y, cellWidth, 0);
                }
                digits = new StringBuffer().append("").append(newMaxMp).toString().length();
                if (newMaxMp > chara.maxMp) {
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newMaxMp).toString(), x + mpDigits * cellWidth + slashWidth + 2, y + rowHeight, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(upArrowImage, x + mpDigits * cellWidth + slashWidth + digits * cellWidth + 3, y + rowHeight, 0);
                } else if (newMaxMp < chara.maxMp) {
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newMaxMp).toString(), x + mpDigits * cellWidth + slashWidth + 2, y + rowHeight, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(downArrowImage, x + mpDigits * cellWidth + slashWidth + digits * cellWidth + 3, y + rowHeight, 0);
                } else {
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.maxMp).toString(), x + mpDigits * cellWidth + slashWidth + 2, y + rowHeight, cellWidth, 0);
                }
                digits = new StringBuffer().append("").append(newAttackMin).toString().length();
                // Min and max of the pair are drawn with their own widths: the divider follows the
                // min's digits, and the arrow follows the max's digits.
                int attackMaxDigits = new StringBuffer().append("").append(newAttackMax).toString().length();
                // The increase test runs first and takes either half of the pair, so a change
                // where min rises and max falls is shown as an increase. The decrease branch is
                // reached only when neither half rose.
                if (newAttackMin > chara.attackMin || newAttackMax > chara.attackMax) {
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newAttackMin).toString(), x, y + rowHeight * 2, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    // increaseDividerImage and decreaseDividerImage take the divider's place between min and max, but
                    // the max is still offset by dividerWidth. They must be the same width as
                    // dividerImage or the max number shifts.
                    graphics.drawImage(increaseDividerImage, x + digits * cellWidth + 1, y + rowHeight * 2 + 1, 0);
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newAttackMax).toString(), x + digits * cellWidth + dividerWidth + 2, y + rowHeight * 2, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(upArrowImage, x + digits * cellWidth + dividerWidth + attackMaxDigits * cellWidth + 3, y + rowHeight * 2, 0);
                } else if (newAttackMin < chara.attackMin || newAttackMax < chara.attackMax) {
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newAttackMin).toString(), x, y + rowHeight * 2, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(decreaseDividerImage, x + digits * cellWidth + 1, y + rowHeight * 2 + 1, 0);
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newAttackMax).toString(), x + digits * cellWidth + dividerWidth + 2, y + rowHeight * 2, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(downArrowImage, x + digits * cellWidth + dividerWidth + attackMaxDigits * cellWidth + 4, y + rowHeight * 2, 0);
                } else {
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(newAttackMin).toString(), x, y + rowHeight * 2, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(dividerImage, x + digits * cellWidth + 1, y + rowHeight * 2 + 1, 0);
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(newAttackMax).toString(), x + digits * cellWidth + dividerWidth + 2, y + rowHeight * 2, cellWidth, 0);
                }
                digits = new StringBuffer().append("").append(newDefense).toString().length();
                if (newDefense > chara.defense) {
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newDefense).toString(), x, y + rowHeight * 3, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    // Defense has no divider, so its arrow sits directly 1 px after the value's
                    // last cell.
                    graphics.drawImage(upArrowImage, x + digits * cellWidth + 1, y + rowHeight * 3, 0);
                } else if (newDefense < chara.defense) {
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newDefense).toString(), x, y + rowHeight * 3, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(downArrowImage, x + digits * cellWidth + 1, y + rowHeight * 3, 0);
                } else {
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(chara.defense).toString(), x, y + rowHeight * 3, cellWidth, 0);
                }
                // The magic attack pair in the right column uses the same rule as attack, with
                // every offset shifted by 94: divider at +95, max at +96, arrow at +97.
                digits = new StringBuffer().append("").append(newMagicAttackMin).toString().length();
                int magicAttackMaxDigits = new StringBuffer().append("").append(newMagicAttackMax).toString().length();
                if (newMagicAttackMin > chara.magicAttackMin || newMagicAttackMax > chara.magicAttackMax) {
                    // The magic attack pair goes in row 0 of the right column, beside hp, as in
                    // equipState 0.
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newMagicAttackMin).toString(), x + 94, y, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(increaseDividerImage, x + digits * cellWidth + 95, y + 1, 0);
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newMagicAttackMax).toString(), x + digits * cellWidth + dividerWidth + 96, y, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(upArrowImage, x + digits * cellWidth + dividerWidth + magicAttackMaxDigits * cellWidth + 97, y, 0);
                } else if (newMagicAttackMin < chara.magicAttackMin || newMagicAttackMax < chara.magicAttackMax) {
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newMagicAttackMin).toString(), x + 94, y, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(decreaseDividerImage, x + digits * cellWidth + 95, y + 1, 0);
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newMagicAttackMax).toString(), x + digits * cellWidth + dividerWidth + 96, y, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(downArrowImage, x + digits * cellWidth + dividerWidth + magicAttackMaxDigits * cellWidth + 97, y, 0);
                } else {
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(newMagicAttackMin).toString(), x + 94, y, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(dividerImage, x + digits * cellWidth + 95, y + 1, 0);
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(newMagicAttackMax).toString(), x + digits * cellWidth + dividerWidth + 96, y, cellWidth, 0);
                }
                // Magic defense, critical and dodge take rows 1 to 3 of the right column, each
                // arrow 1 px after its value at the 95 offset.
                digits = new StringBuffer().append("").append(newMagicDefense).toString().length();
                if (newMagicDefense > chara.magicDefense) {
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newMagicDefense).toString(), x + 94, y + rowHeight * 1, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(upArrowImage, x + digits * cellWidth + 95, y + rowHeight * 1, 0);
                } else if (newMagicDefense < chara.magicDefense) {
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newMagicDefense).toString(), x + 94, y + rowHeight * 1, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(downArrowImage, x + digits * cellWidth + 95, y + rowHeight * 1, 0);
                } else {
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(newMagicDefense).toString(), x + 94, y + rowHeight * 1, cellWidth, 0);
                }
                // critical and dodge are byte fields. Their previews are still int sums, so a
                // result above 127 prints in full rather than wrapping.
                digits = new StringBuffer().append("").append(newCritical).toString().length();
                if (newCritical > chara.critical) {
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newCritical).toString(), x + 94, y + rowHeight * 2, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(upArrowImage, x + digits * cellWidth + 95, y + rowHeight * 2, 0);
                } else if (newCritical < chara.critical) {
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newCritical).toString(), x + 94, y + rowHeight * 2, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(downArrowImage, x + digits * cellWidth + 95, y + rowHeight * 2, 0);
                } else {
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(newCritical).toString(), x + 94, y + rowHeight * 2, cellWidth, 0);
                }
                digits = new StringBuffer().append("").append(newDodge).toString().length();
                if (newDodge > chara.dodge) {
                    ImageDrawer.drawNumber(graphics, increaseFont, new StringBuffer().append("").append(newDodge).toString(), x + 94, y + rowHeight * 3, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(upArrowImage, x + digits * cellWidth + 95, y + rowHeight * 3, 0);
                } else if (newDodge < chara.dodge) {
                    ImageDrawer.drawNumber(graphics, decreaseFont, new StringBuffer().append("").append(newDodge).toString(), x + 94, y + rowHeight * 3, cellWidth, 0);
                    graphics.setClip(x, y, viewWidth, viewHeight);
                    graphics.drawImage(downArrowImage, x + digits * cellWidth + 95, y + rowHeight * 3, 0);
                } else {
                    ImageDrawer.drawNumber(graphics, numberFont, new StringBuffer().append("").append(newDodge).toString(), x + 94, y + rowHeight * 3, cellWidth, 0);
                }
            }
        }
    }

    /**
     * Fills the bar except its right end, then draws labelCapImage there as the cap. If w is less than
     * the cap width, the fill width is negative and fillRect draws nothing.
     */
    private void drawRightCap(Graphics g, int x, int y, int w) {
        int capWidth = labelCapImage.getWidth();
        int capHeight = labelCapImage.getHeight();
        // setColor takes a packed 0xRRGGBB int, and this fill colour differs from the one in the
        // bar helpers below.
        g.setColor(13794360);
        // The bar height comes from the cap image, so the fill and the cap line up top and bottom.
        g.fillRect(x, y, w - capWidth, capHeight);
        // The cap's right edge lands exactly at x + w, so w is the full width including the cap.
        g.drawImage(labelCapImage, x + w - capWidth, y, 0);
    }

    /**
     * Same shape as drawRightCap but uses rowCapImage and a different fill colour.
     */
    private void drawRightBar(Graphics g, int x, int y, int w) {
        int capWidth = rowCapImage.getWidth();
        int capHeight = rowCapImage.getHeight();
        g.setColor(12412941);
        // The fill ends where the cap begins, so with w 100 and an 8 px cap the fill is 92 px wide
        // and the cap starts at x + 92.
        g.fillRect(x, y, w - capWidth, capHeight);
        g.drawImage(rowCapImage, x + w - capWidth, y, 0);
    }

    /**
     * Fills between two caps. The right cap is rowCapImage drawn directly and the left reuses the
     * same image through drawImageTransformed with mode 2. w should be at least twice the cap
     * width, or the middle fill has no positive width.
     */
    private void drawBarWithCaps(Graphics g, int x, int y, int w) {
        int capWidth = rowCapImage.getWidth();
        int capHeight = rowCapImage.getHeight();
        g.setColor(12412941);
        // The fill starts after the left cap and stops before the right one. With w 100 and an 8
        // px cap, it runs from x + 8 for 84 px, and the right cap sits at x + 92.
        g.fillRect(x + capWidth, y, w - 2 * capWidth, capHeight);
        g.drawImage(rowCapImage, x + w - capWidth, y, 0);
        // The left cap is drawn last at x, into the gap the fill left open.
        ImageDrawer.drawImageTransformed(g, rowCapImage, x, y, 2);
    }

    /**
     * Cap widths are measured on rowCapImage while highlightCapImage is drawn at the ends. highlightCapImage must
     * be as wide as rowCapImage, or the caps and the fill overlap or leave gaps.
     */
    private void drawGreenBar(Graphics g, int x, int y, int w) {
        int capWidth = rowCapImage.getWidth();
        int capHeight = rowCapImage.getHeight();
        // Same geometry as drawBarWithCaps, but with its own fill colour and highlightCapImage at
        // both ends.
        g.setColor(8403200);
        g.fillRect(x + capWidth, y, w - 2 * capWidth, capHeight);
        g.drawImage(highlightCapImage, x + w - capWidth, y, 0);
        ImageDrawer.drawImageTransformed(g, highlightCapImage, x, y, 2);
    }

    /**
     * Draws the panel, then stacks the equipAction entries vertically with equal gaps above,
     * between and below them.
     */
    private void drawActionMenu(Graphics g, int x, int y) {
        drawPanel(g, x + panelX, y + panelY, panelWidth, panelHeight);
        // Text is clipped to the panel inset by 3 px on every side, and the clip stays set when
        // the method returns.
        g.setClip(x + panelX + 3, y + panelY + 3, panelWidth - 6, panelHeight - 6);
        // The free height left after the lines is split into one more gap than there are entries.
        // With contentHeight 60 and 12 px lines, (60 - 24) / 3 gives 12 px gaps. Integer division
        // drops any remainder, and content shorter than the lines gives a negative gap that pulls
        // the rows together.
        int spacing = (contentHeight - GameResources.font.lineHeight() * equipActionNames.length) / (equipActionNames.length + 1);
        for (int i = 0; i < equipActionNames.length; i++) {
            // Entry i sits at contentY + i * (line + gap) + gap, so with the numbers above the
            // rows start 12 and 36 px down. The x is centred for two characters: 80 px of content
            // with 12 px characters gives (80 - 24) / 2 = 28.
            GameResources.font.drawText(g, equipActionNames[i], x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2, y + contentY + i * (GameResources.font.lineHeight() + spacing) + spacing, -1, 0, (byte) 1);
            // The selected entry is drawn a second time at the same spot with a different colour
            // argument, so it shows over the first draw.
            if (equipSelection == i) {
                GameResources.font.drawText(g, equipActionNames[i], x + contentX + (contentWidth - GameResources.font.charWidth() * 2) / 2, y + contentY + i * (GameResources.font.lineHeight() + spacing) + spacing, -2982856, 0, (byte) 1);
            }
        }
    }
}
