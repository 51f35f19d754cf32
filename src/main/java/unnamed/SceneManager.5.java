package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the hero stat panel, including the stat preview shown while equipment is being chosen,
 * plus the bar and option-box pieces around it.
 */
public class SceneManager {
    private Image barImage2;
    private Image barImage3;
    private Image barImage4;
    private Image greenSeed;
    private Image coinImage;
    private Image decreaseArrow;
    private Image decreaseFont;
    private Image digitFont;
    private Image slashImage;
    private Image barHorizontal;
    private Image barHorizontalGreen;
    private Image barHorizontalRed;
    /**
     * Panel and inner-area positions are offsets added to the x, y passed into the draw methods,
     * not absolute screen positions.
     */
    int panelX, panelY;
    int boxWidth, panelHeight;
    int innerX, innerY, innerWidth, innerHeight;
    public int mode;
    public int selectedIndex;
    /**
     * When null in modes 1 to 3, the stats are drawn with no comparison. Otherwise its index must
     * be a valid slot in the hero's equipped array.
     */
    EquipKind activePanel;
    public int activeHeroIdx;
    /**
     * Every clip reset in drawUnitStats uses this box anchored at the passed x, y, so anything
     * drawn past it is cut off.
     */
    public int clipWidth, clipHeight;
    Player[] heroes;
    /**
     * Draws eight stat rows for heroes[activeHeroIdx], one lineGap apart, from y to y + 7 *
     * lineGap. For a mode outside 0 to 3, only the first two rows and their slashes are drawn.
     */
    private void drawUnitStats(Graphics g, int x, int y) {
        Player p = heroes[activeHeroIdx];
        // The digit font is a strip of ten equal glyphs, so an 80 px wide strip gives 8 px per
        // digit.
        int digitW = digitFont.getWidth() / 10;
        int lineGap = digitFont.getHeight() + 9;
        int barGap = 5;
        int slashW = slashImage.getWidth();
        int barW = barHorizontal.getWidth();
        // This is a digit count, not pixels. Positions multiply it by digitW.
        int curW = new StringBuffer().append("").append(p.level).toString().length();
        Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.level).toString(), x, y, digitW, 0);
        // The clip is set again before every image so the image is limited to the stats box.
        g.setClip(x, y, clipWidth, clipHeight);
        // For level 12 with digitW 8, the slash goes at x + 17 and the second number starts after
        // it plus 2 px.
        g.drawImage(slashImage, x + curW * digitW + 1, y + 1, 0);
        int nextW = new StringBuffer().append("").append(p.exp).toString().length();
        Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.exp).toString(), x, y + lineGap, digitW, 0);
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(slashImage, x + nextW * digitW + 1, y + lineGap + 1, 0);
        int hpW = new StringBuffer().append("").append(p.hp).toString().length();
        int mpW = new StringBuffer().append("").append(p.mp).toString().length();
        // Mode 0 shows stats only. Modes 1 to 3 add the equipment comparison when an item is
        // selected.
        if (mode == 0) {
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxLevel).toString(), (x + curW * digitW) + slashW + 2, y, digitW, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxExp).toString(), (x + nextW * digitW) + slashW + 2, y + lineGap, digitW, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.hp).toString(), x, y + lineGap * 2, digitW, 0);
            g.setClip(x, y, clipWidth, clipHeight);
            g.drawImage(barHorizontal, x + hpW * digitW + 1, (y + lineGap * 2) + 1, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxHp).toString(), (x + hpW * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.attack).toString(), x, y + lineGap * 3, digitW, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.mp).toString(), x, y + lineGap * 4, digitW, 0);
            g.setClip(x, y, clipWidth, clipHeight);
            g.drawImage(barHorizontal, x + mpW * digitW + 1, (y + lineGap * 4) + 1, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxMp).toString(), (x + mpW * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.defense).toString(), x, y + lineGap * 5, digitW, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.magicAttack).toString(), x, y + lineGap * 6, digitW, 0);
            Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.magicDefense).toString(), x, y + lineGap * 7, digitW, 0);
        } else if (mode == 1 || mode == 2 || mode == 3) {
            // These stay zero when the slot is empty, so the preview then just adds the selected
            // item's bonuses.
            short dLevel = 0, dExp = 0, dHp = 0, dMaxHp = 0, dAtk = 0, dMp = 0, dMaxMp = 0, dDef = 0;
            byte dMAtk = 0, dMDef = 0;
            hpW = new StringBuffer().append("").append(p.hp).toString().length();
            mpW = new StringBuffer().append("").append(p.mp).toString().length();
            if (activePanel == null) {
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxLevel).toString(), (x + curW * digitW) + slashW + 2, y, digitW, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxExp).toString(), (x + nextW * digitW) + slashW + 2, y + lineGap, digitW, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.hp).toString(), x, y + lineGap * 2, digitW, 0);
                g.setClip(x, y, clipWidth, clipHeight);
                g.drawImage(barHorizontal, x + hpW * digitW + 1, (y + lineGap * 2) + 1, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxHp).toString(), (x + hpW * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.attack).toString(), x, y + lineGap * 3, digitW, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.mp).toString(), x, y + lineGap * 4, digitW, 0);
                g.setClip(x, y, clipWidth, clipHeight);
                g.drawImage(barHorizontal, x + mpW * digitW + 1, (y + lineGap * 4) + 1, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxMp).toString(), (x + mpW * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.defense).toString(), x, y + lineGap * 5, digitW, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.magicAttack).toString(), x, y + lineGap * 6, digitW, 0);
                Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.magicDefense).toString(), x, y + lineGap * 7, digitW, 0);
            } else {
                // Preview: current stats with the equipped item in the same slot swapped for the selected one
                EquipKind s = p.equipped[activePanel.index];
                if (s != null) {
                    dLevel = s.maxLevel;
                    dExp = s.maxExp;
                    dHp = s.hp;
                    dMaxHp = s.maxHp;
                    dAtk = s.attack;
                    dMp = s.mp;
                    dMaxMp = s.maxMp;
                    dDef = s.defense;
                    dMAtk = s.magicAttack;
                    dMDef = s.magicDefense;
                }
                // The preview value is current + selected item - item now in that slot. For attack
                // 50, an equipped 8 and a selected 12, it is 54.
                int cLevel = p.maxLevel + activePanel.maxLevel - dLevel;
                int cExp = p.maxExp + activePanel.maxExp - dExp;
                int cHp = p.hp + activePanel.hp - dHp;
                int cMaxHp = p.maxHp + activePanel.maxHp - dMaxHp;
                int cAtk = p.attack + activePanel.attack - dAtk;
                int cMp = p.mp + activePanel.mp - dMp;
                int cMaxMp = p.maxMp + activePanel.maxMp - dMaxMp;
                int cDef = p.defense + activePanel.defense - dDef;
                int cMAtk = p.magicAttack + activePanel.magicAttack - dMAtk;
                int cMDef = p.magicDefense + activePanel.magicDefense - dMDef;
                int newW = new StringBuffer().append("").append(cLevel).toString().length();
                // A rise is drawn in the green font with an up marker and a drop in the decrease
                // font with the decrease arrow. A value above 9999 falls back to the current value
                // with no marker.
                if (cLevel > p.maxLevel && cLevel <= 9999) {
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cLevel).toString(), (x + curW * digitW) + slashW + 2, y, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    // The marker sits 1 px after the new number. That number starts slashW + 2 px
                    // after the slash's left edge, so its digit count newW sets where the marker
                    // goes.
                    g.drawImage(coinImage, x + curW * digitW + slashW + newW * digitW + 3, y, 0);
                } else if (cLevel < p.maxLevel && cLevel <= 9999) {
                    Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cLevel).toString(), (x + curW * digitW) + slashW + 2, y, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + curW * digitW + slashW + newW * digitW + 3, y, 0);
                } else {
                    Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxLevel).toString(), (x + curW * digitW) + slashW + 2, y, digitW, 0);
                }
                newW = new StringBuffer().append("").append(cExp).toString().length();
                if (cExp > p.maxExp && cExp <= 9999) {
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cExp).toString(), (x + nextW * digitW) + slashW + 2, y + lineGap, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(coinImage, x + nextW * digitW + slashW + newW * digitW + 3, y + lineGap, 0);
                } else if (cExp < p.maxExp && cExp <= 9999) {
                    Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cExp).toString(), (x + nextW * digitW) + slashW + 2, y + lineGap, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + nextW * digitW + slashW + newW * digitW + 3, y + lineGap, 0);
                } else {
                    Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxExp).toString(), (x + nextW * digitW) + slashW + 2, y + lineGap, digitW, 0);
                }
                int hpTx = new StringBuffer().append("").append(cHp).toString().length();
                int maxHpTx = new StringBuffer().append("").append(cMaxHp).toString().length();
                // HP and max HP are judged as a pair. The row goes green when either one rises and
                // they are not both above 999, even if the other drops. It goes red when either
                // drops and neither rises.
                if (cHp <= p.hp && cMaxHp <= p.maxHp || cHp > 999 && cMaxHp > 999) {
                    // The plain branch covers no change and the case where both values exceed 999.
                    // Here the current values are shown, not the preview.
                    if (cHp >= p.hp && (cMaxHp >= p.maxHp || cHp > 999 && cMaxHp > 999)) {
                        Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.hp).toString(), x, y + lineGap * 2, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        int curHpTx = new StringBuffer().append("").append(p.hp).toString().length();
                        g.drawImage(barHorizontal, x + curHpTx * digitW + 1, (y + lineGap * 2) + 1, 0);
                        Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.maxHp).toString(), (x + curHpTx * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
                    } else {
                        Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cHp).toString(), x, y + lineGap * 2, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(barHorizontalRed, x + hpTx * digitW + 1, (y + lineGap * 2) + 1, 0);
                        Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cMaxHp).toString(), (x + hpTx * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(decreaseArrow, (x + hpTx * digitW) + barW + maxHpTx * digitW + 4, y + lineGap * 2, 0);
                    }
                } else {
                    // The increase arrow's x skips the new HP digits, the bar and the new max HP
                    // digits.
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cHp).toString(), x, y + lineGap * 2, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(barHorizontalGreen, x + hpTx * digitW + 1, (y + lineGap * 2) + 1, 0);
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cMaxHp).toString(), (x + hpTx * digitW) + barW + 2, y + lineGap * 2, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(coinImage, x + hpTx * digitW + barW + maxHpTx * digitW + 3, y + lineGap * 2, 0);
                }
                newW = new StringBuffer().append("").append(cAtk).toString().length();
                // Attack, defense and both magic stats are capped at 999 here, not at 9999 as
                // level and experience are.
                if (cAtk > p.attack && cAtk <= 999) {
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cAtk).toString(), x, y + lineGap * 3, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(coinImage, x + newW * digitW + 1, y + lineGap * 3, 0);
                } else if (cAtk < p.attack && cAtk <= 999) {
                    Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cAtk).toString(), x, y + lineGap * 3, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + newW * digitW + 1, y + lineGap * 3, 0);
                } else {
                    // For attack, a value over the cap, or no change, shows the current value.
                    Collision.drawText(g, digitFont, new StringBuffer().append("").append(p.attack).toString(), x, y + lineGap * 3, digitW, 0);
                }
                int mpTx = new StringBuffer().append("").append(cMp).toString().length();
                int maxMpTx = new StringBuffer().append("").append(cMaxMp).toString().length();
                // MP follows the same pairing rule as HP.
                if (cMp <= p.mp && cMaxMp <= p.maxMp || cMp > 999 && cMaxMp > 999) {
                    // Unlike the HP row, this branch draws the preview values, which differ from
                    // the current ones only when both exceed 999.
                    if (cMp >= p.mp && cMaxMp >= p.maxMp || cMp > 999 && cMaxMp > 999) {
                        Collision.drawText(g, digitFont, new StringBuffer().append("").append(cMp).toString(), x, y + lineGap * 4, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(barHorizontal, x + mpTx * digitW + 1, (y + lineGap * 4) + 1, 0);
                        Collision.drawText(g, digitFont, new StringBuffer().append("").append(cMaxMp).toString(), (x + mpTx * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
                    } else {
                        Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cMp).toString(), x, y + lineGap * 4, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(barHorizontalRed, x + mpTx * digitW + 1, (y + lineGap * 4) + 1, 0);
                        Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cMaxMp).toString(), (x + mpTx * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
                        g.setClip(x, y, clipWidth, clipHeight);
                        g.drawImage(decreaseArrow, (x + mpTx * digitW) + barW + maxMpTx * digitW + 3, y + lineGap * 4, 0);
                    }
                } else {
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cMp).toString(), x, y + lineGap * 4, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(barHorizontalGreen, x + mpTx * digitW + 1, (y + lineGap * 4) + 1, 0);
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cMaxMp).toString(), (x + mpTx * digitW) + barW + 2, y + lineGap * 4, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(coinImage, x + mpTx * digitW + barW + maxMpTx * digitW + 3, y + lineGap * 4, 0);
                }
                newW = new StringBuffer().append("").append(cDef).toString().length();
                if (cDef > p.defense && cDef <= 999) {
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cDef).toString(), x, y + lineGap * 5, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(coinImage, x + newW * digitW + 1, y + lineGap * 5, 0);
                } else if (cDef < p.defense && cDef <= 999) {
                    Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cDef).toString(), x, y + lineGap * 5, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + newW * digitW + 1, y + lineGap * 5, 0);
                } else {
                    // For defense and both magic stats, a value over the cap is drawn as the
                    // preview value in the plain font.
                    Collision.drawText(g, digitFont, new StringBuffer().append("").append(cDef).toString(), x, y + lineGap * 5, digitW, 0);
                }
                newW = new StringBuffer().append("").append(cMAtk).toString().length();
                if (cMAtk > p.magicAttack && cMAtk <= 999) {
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cMAtk).toString(), x, y + lineGap * 6, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(coinImage, x + newW * digitW + 1, y + lineGap * 6, 0);
                } else if (cMAtk < p.magicAttack && cMAtk <= 999) {
                    Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cMAtk).toString(), x, y + lineGap * 6, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + newW * digitW + 1, y + lineGap * 6, 0);
                } else {
                    Collision.drawText(g, digitFont, new StringBuffer().append("").append(cMAtk).toString(), x, y + lineGap * 6, digitW, 0);
                }
                newW = new StringBuffer().append("").append(cMDef).toString().length();
                if (cMDef > p.magicDefense && cMDef <= 999) {
                    Collision.drawText(g, greenSeed, new StringBuffer().append("").append(cMDef).toString(), x, y + lineGap * 7, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(coinImage, x + newW * digitW + 1, y + lineGap * 7, 0);
                } else if (cMDef < p.magicDefense && cMDef <= 999) {
                    Collision.drawText(g, decreaseFont, new StringBuffer().append("").append(cMDef).toString(), x, y + lineGap * 7, digitW, 0);
                    g.setClip(x, y, clipWidth, clipHeight);
                    g.drawImage(decreaseArrow, x + newW * digitW + 1, y + lineGap * 7, 0);
                } else {
                    Collision.drawText(g, digitFont, new StringBuffer().append("").append(cMDef).toString(), x, y + lineGap * 7, digitW, 0);
                }
            }
        }
    }
    /**
     * Fills the bar in a solid colour and puts the cap image at its right end. totalWidth must be
     * at least the cap width or the fill width goes negative.
     */
    private void drawHeaderRightCap(Graphics g, int x, int y, int totalWidth) {
        int capW = barImage2.getWidth(), capH = barImage2.getHeight();
        g.setColor(13794360);
        g.fillRect(x, y, totalWidth - capW, capH);
        g.drawImage(barImage2, x + totalWidth - capW, y, 0);
    }
    private void drawRightCap(Graphics g, int x, int y, int totalWidth) {
        int capW = barImage3.getWidth(), capH = barImage3.getHeight();
        g.setColor(12412941);
        g.fillRect(x, y, totalWidth - capW, capH);
        g.drawImage(barImage3, x + totalWidth - capW, y, 0);
    }
    /**
     * For totalWidth 100 and a 6 px cap, the fill runs from x + 6 for 88 px and the right cap sits
     * at x + 94. The left end comes from Collision.drawRepeat.
     */
    private void drawBothCaps(Graphics g, int x, int y, int totalWidth) {
        int capW = barImage3.getWidth(), capH = barImage3.getHeight();
        g.setColor(12412941);
        g.fillRect(x + capW, y, totalWidth - capW * 2, capH);
        g.drawImage(barImage3, x + totalWidth - capW, y, 0);
        Collision.drawRepeat(g, barImage3, x, y, 2);
    }
    /**
     * The geometry is measured from barImage3 but barImage4 is drawn, so both images must have the
     * same size.
     */
    private void drawHighlightBothCaps(Graphics g, int x, int y, int totalWidth) {
        int capW = barImage3.getWidth(), capH = barImage3.getHeight();
        g.setColor(8403200);
        g.fillRect(x + capW, y, totalWidth - capW * 2, capH);
        g.drawImage(barImage4, x + totalWidth - capW, y, 0);
        Collision.drawRepeat(g, barImage4, x, y, 2);
    }
    private void drawOptionsBox(Graphics g, int x, int y) {
        // Border only. The options are drawn by drawOptionList.
        drawBorder(g, x + panelX, y + panelY, boxWidth, panelHeight);
    }
    private void drawOptionList(Graphics g, int x, int y) {
        drawBorder(g, x + panelX, y + panelY, boxWidth, panelHeight);
        // The clip is inset 3 px on every side so the text cannot overwrite the border.
        g.setClip(x + panelX + 3, y + panelY + 3, boxWidth - 6, panelHeight - 6);
        // Leaves equal gaps above, between and below the rows. For innerHeight 60, font height 12
        // and two actions, the gap is (60 - 24) / 3 = 12, so the rows start at innerY + 12 and
        // innerY + 36.
        int opGap = (innerHeight - Draw.font.getHeight() * equipActions.length) / (equipActions.length + 1);
        for (int i = 0; i < equipActions.length; i++) {
            // Centring assumes a label two font widths wide, which matches the two-character
            // entries in equipActions.
            Draw.font.drawString(g, equipActions[i], x + innerX + (innerWidth - Draw.font.getWidth() * 2) / 2, y + innerY + i * (Draw.font.getHeight() + opGap) + opGap, -1, 0, (byte) 1);
            // The selected row is drawn again over the normal one with a different colour
            // argument.
            if (selectedIndex == i) {
                Draw.font.drawString(g, equipActions[i], x + innerX + (innerWidth - Draw.font.getWidth() * 2) / 2, y + innerY + i * (Draw.font.getHeight() + opGap) + opGap, -2982856, 0, (byte) 1);
            }
        }
    }
    public static final String[] attributeNames = {"生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"};

    public static final String[] equipCategories = {"武器", "防具", "饰品", "帽子", "鞋子"};

    public static final String[] menuItems = {"保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单"};

    public static final String[] stageNames = {"", "一段", "二段", "三段"};

    /**
     * drawOptionList spaces its rows by this array's length and highlights selectedIndex against
     * its positions.
     */
    public static final String[] equipActions = {"装备", "取消"};

    public static final String[] actionNames = {"升级", "使用"};

    public static final String[] upgradeLabels = {"升级"};

    public static final String[] confirmLabels = {"确定", "返回"};
}
