package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the party status strip, the skill list and the item grid, each with its own overlay.
 * Overlays come last so they sit on top: mode2 picks the one for the skill view and dialogStep
 * picks the one for the item view.
 */
public class SceneManager {
	public static final String[] levelExpLabels = { "\u7b49\u7ea7", "\u7ecf\u9a8c" };
	public static final String[] attributeNames = { "\u751f\u547d", "\u771f\u6c14", "\u653b\u51fb", "\u9632\u5fa1", "\u9b54\u653b", "\u9b54\u9632", "\u66b4\u51fb", "\u8eb2\u907f" };
	/**
	 * Font.getFont(0, 0, 8) asks for the system face, plain style and small size.
	 */
	public static final Font smallFont = Font.getFont(0, 0, 8);

	public static final String[] equipCategories = { "\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1", "\u5e3d\u5b50", "\u978b\u5b50" };
	public static final String[] menuItems = { "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5173\u4e8e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355" };
	public static final String[] stageNames = { "", "\u4e00\u6bb5", "\u4e8c\u6bb5", "\u4e09\u6bb5" };
	public static final String[] equipActions = { "\u88c5\u5907", "\u53d6\u6d88" };
	public static final String[] actionNames = { "\u5347\u7ea7", "\u4f7f\u7528" };
	public static final String[] upgradeLabels = { "\u5347\u7ea7" };
	public static final String[] useOnly = { "\u4f7f\u7528" };
	public static final String[] useBackLabels = { "\u4f7f\u7528", "\u8fd4\u56de" };
	public static final String[] confirmLabels = { "\u786e\u5b9a", "\u8fd4\u56de" };
	public static final String[] upgradeBackLabels = { "\u5347\u7ea7", "\u8fd4\u56de" };
	public static final TextStyle darkRedStyle = new TextStyle(4856832, 0, (byte) 0);
	/**
	 * Maps Collision.tick % 8 to a frame column of a three-frame sheet. Ticks 0-2 show frame 0,
	 * ticks 3-5 show frame 1, and ticks 6-7 show frame 2. The shown code never reads the ninth
	 * entry.
	 */
	public static final byte[] columnIndexes = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
	int animFrame;
	public static final int[] cursorColors = { -19454, -19454, -19454, -12792, -12792, -12792, -329711, -329711, -329711,
			-4589294, -11337959, -11337959, -11337959, -11337959, -11337959 };

	public int frameIndex;
	Animator gridCursor;
	public boolean actionDone;
	public boolean inputBlocked;
	public boolean attributeFull;
	public String message;
	int panelX;
	int panelY;
	int boxWidth;
	int panelHeight;
	int innerX;
	int innerY;
	int innerWidth;
	int innerHeight;
	boolean active = true;
	public int drawMenuButtons;
	Player[] heroes;
	EquipKind activePanel;
	public boolean focused;
	public int columns;
	public int mode;
	public int mode2;
	public int itemType;
	Dialog listWidget;
	private String detailTitle;
	public int dialogStep;
	Dialog hintWidget;
	private Menu itemPanel;
	Dialog footerWidget;
	Dialog buttonAnimation;
	private Image backgroundImage;
	boolean confirmed;
	public int actionIndex;
	public int secondaryHeroIdx;
	public int cursorIndex;
	public int equipSlot;
	public int canvasWidth;
	public int canvasHeight;
	public int clipWidth;
	public int clipHeight;
	private Image digitFont;
	private Image slashImage;
	private Image slotImage;
	private Image cursorImage2;
	private Image barBackground;
	private Image iconSheetImage;
	private Image[] effectImages;
	private Image lightImage;
	private Image glowImage;
	private Image[] arrowImages;
	int offsetY;

	/**
	 * Paints the party strip, the skill list for the second hero, the footer box and then the
	 * overlay chosen by mode2. The clip is set back to the whole view before each group of draws.
	 */
	private void paintMainView(final Graphics g, final int offsetX, int offsetY)
	{
	  // The digit strip holds ten glyphs side by side, so each glyph is one tenth of its width.
	  int digitWidth = this.digitFont.getWidth() / 10;
	  int slashWidth = this.slashImage.getWidth();
	  for (int i = 0; i < this.effectImages.length; ++i)
	  {
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    // Each step is the portrait width minus 11, so neighbouring portraits overlap by 11 px.
	    int spriteStep = this.effectImages[i].getWidth() - 11;
	    int charHeight = this.effectImages[i].getHeight();
	    int charX = offsetX + 15 + i * spriteStep;
	    int charY = offsetY + 25;
	    int mpBarOffset = 12;
	    g.drawImage(this.effectImages[i], charX, charY, 0);
	    // This local shadows the field. It stays 0, a still first frame, unless mode2 is 0 or 5.
	    int animFrame = 0;
	    if ((this.mode2 == 0) || (this.mode2 == 5)) {
	      animFrame = Collision.tick % 8;
	    }
	    // Mode 5 replaces the selection light with the skill's own target marks.
	    if ((this.focused) && (this.secondaryHeroIdx == i) && (this.mode2 != 5)) {
	      Collision.drawFrame(g, this.lightImage, SceneManager.columnIndexes[animFrame], this.lightImage.getWidth() / 3, this.lightImage.getHeight(), 0, charX, charY);
	    }
	    if ((this.focused) && (this.mode2 == 5)) {
	      // Kind 3 glows only on the hero at cursorIndex. Kind 4 writes every hero's job name
	      // instead. secondarySkill() must return an object here, because kind is read without a
	      // check.
	      GameObject skillObj = secondarySkill();
	      switch (skillObj.kind)
	      {
	      case 3:
	        if (i == this.cursorIndex) {
	          Collision.drawFrame(g, this.glowImage, SceneManager.columnIndexes[animFrame], this.glowImage.getWidth() / 3, this.glowImage.getHeight(), 0, charX, charY);
	        }
	        break;
	      case 4:
	        g.setColor(15927878);
	        g.drawString(this.heroes[i].job.name, charX + 11, charY + 5, 0);
	        break;
	      }
	    }
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    drawHpBar(g, this.heroes[i], charX + 15, charY + 7 + charHeight);
	    drawMpBar(g, this.heroes[i], charX + 15, charY + 7 + mpBarOffset + charHeight);
	    // The digit count positions the slash and the second number. For example, fusion 123 with
	    // 6 px digits puts the slash at charX + 15 + 18 + 1.
	    int hpDigits = new StringBuffer().append("").append(this.heroes[i].fusion).toString().length();
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].fusion).toString(), charX + 15, charY + charHeight + 2, digitWidth, 0);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    g.drawImage(this.slashImage, charX + 15 + hpDigits * digitWidth + 1, charY + charHeight + 2, 0);
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].purposes).toString(), charX + 15 + hpDigits * digitWidth + slashWidth + 2, charY + charHeight + 2, digitWidth, 0);
	    // hpDigits is reused for the second line, which shows modifier over atk.
	    hpDigits = new StringBuffer().append("").append(this.heroes[i].modifier).toString().length();
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].modifier).toString(), charX + 15, charY + charHeight + 14, digitWidth, 0);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    g.drawImage(this.slashImage, charX + 15 + hpDigits * digitWidth + 1, charY + charHeight + 14, 0);
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].atk).toString(), charX + 15 + hpDigits * digitWidth + slashWidth + 2, charY + charHeight + 14, digitWidth, 0);
	  }
	  
	  int sectionWidth = 201;
	  int sectionHeight = 117;
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  drawBorder(g, offsetX + 20, offsetY + this.offsetY + 64, sectionWidth, sectionHeight);
	  int barWidth = 120;
	  int slotWidth = this.slotImage.getWidth();
	  int slotHeight = this.slotImage.getHeight() + 4;
	  int scrollDivisor = 5;
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  for (int row = 0; row < scrollDivisor; ++row) {
	    drawRightCap(g, offsetX + slotWidth + 59, offsetY + this.offsetY + 64 + 14 + row * slotHeight, barWidth);
	  }
	  int spriteWidth;
	  int spriteHeight;
	  int scrollX;
	  int[] cursorPalette;
	  if (this.itemPanel != null)
	  {
	    // The background sheet holds nine frames side by side, picked by spriteIndex.
	    spriteWidth = this.backgroundImage.getWidth() / 9;
	    spriteHeight = this.backgroundImage.getHeight();
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    scrollX = this.itemPanel.scrollOffset();
	    for (int i = 0; i < this.itemPanel.visibleCount(); ++i) {
	      int itemIndex = i + this.itemPanel.firstVisible();
	      // firstVisible() plus the row must stay below the second hero's inventory size, or
	      // elementAt throws.
	      GameObject skillObj = (GameObject)secondaryHero().inventory.elementAt(itemIndex);
	      Collision.drawFrame(g, this.backgroundImage, skillObj.spriteIndex, spriteWidth, spriteHeight, 0, offsetX + 41, offsetY + this.offsetY + 64 + 14 + i * slotHeight);
	      g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	      // full charge slots first, then the empty ones drawn over them
	      for (int j = 0; j < skillObj.maxCharge; ++j) {
	        g.drawImage(this.arrowImages[1], offsetX + 61 + j * (this.arrowImages[1].getWidth() / 2 + 1) + scrollX + 3 - 16, offsetY + this.offsetY + 64 + 14 + 2 + i * slotHeight, 0);
	      }
	      // Empty marks cover the first maxCharge - charge positions, so the filled ones end up on
	      // the right. With maxCharge 5 and charge 2, positions 0-2 show empty and 3-4 show full.
	      for (int j = 0; j < skillObj.maxCharge - skillObj.charge; ++j) {
	        g.drawImage(this.arrowImages[0], offsetX + 61 + j * (this.arrowImages[0].getWidth() / 2 + 1) + scrollX + 3 - 16, offsetY + this.offsetY + 64 + 14 + 2 + i * slotHeight, 0);
	      }
	    }
	    cursorPalette = new int[] { 16711500, 0, 1 };
	    // These are separate arrays so that turning entry 0 red in mode 1 leaves the palette array
	    // unchanged. The local also shadows the static cursorColors.
	    final int[] cursorColors = new int[] { 16711500, 0, 1 };
	    if (this.mode2 == 1) {
	      cursorColors[0] = 16711680;
	    }
	    this.itemPanel.drawBars(g, offsetX + slotWidth + 60, offsetY + this.offsetY + 64 + 12, cursorPalette, cursorColors, (byte)1);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    // The variable is reused to hold the index of the last row for the scroll bar.
	    scrollDivisor = this.itemPanel.rowCount() - 1;
	    drawScrollBar(g, offsetX + 82 + 6 * (slotWidth + 4), offsetY + this.offsetY + 64 + 12, 92, scrollDivisor, this.itemPanel.scrollValue());
	  }
	  int footerHeight = 76;
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  drawBorder(g, offsetX + 20, offsetY + this.offsetY + sectionHeight + 67, sectionWidth, footerHeight);
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  if (this.footerWidget != null) {
	    this.footerWidget.draw(g, offsetX + 30, offsetY + this.offsetY + 70 + sectionHeight);
	  }
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // Mode 2 shows the action list and mode 3 the cost panel. Mode 4 picks its text by
	  // confirmed. Mode 6 passes detailTitle in both slots with false, so it always takes the
	  // failure styling.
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
	  // The fill width is fusion * 43 / purposes. For example, 30 of 120 gives 10 px. A purposes
	  // value of 0 throws ArithmeticException.
	  drawTriToneBar(g, x + 2, y + 1, hero.fusion * barWidth / hero.purposes);
	}

	private void drawMpBar(final Graphics g,final Player hero,final int x,final int y)
	{
	  int barWidth = 43;
	  g.drawImage(this.barBackground, x, y, 0);
	  // Same scaling as the HP bar, using modifier over atk; atk must not be 0.
	  drawSolidBar(g, x + 2, y + 1, hero.modifier * barWidth / hero.atk);
	}

	private void paintUseView(final Graphics g,final int offsetX,final int offsetY)
	{
	  drawBorder(g, offsetX + this.panelX, offsetY + this.panelY, this.boxWidth, this.panelHeight);
	  g.setClip(offsetX + this.panelX + 3, offsetY + this.panelY + 3, this.boxWidth - 6, this.panelHeight - 6);
	  GameObject skillObj = secondarySkill();
	  // A direct skill of kind 3 or higher offers two actions when charged and one otherwise. Any
	  // other skill offers one action when charged and draws nothing at zero charge. actionIndex
	  // indexes whichever list is shown.
	  if ((skillObj.kind >= 3) && (isDirectSkill(skillObj)))
	  {
	    if (skillObj.charge > 0)
	    {
	      // The rows are spread evenly with n + 1 equal gaps. For example, innerHeight 60,
	      // lineHeight 16 and two rows give a gap of 9, with rows at 9 and 34.
	      int gap = (this.innerHeight - Draw.textRenderer.lineHeight() * SceneManager.actionNames.length) / (SceneManager.actionNames.length + 1);
	      for (int i = 0; i < SceneManager.actionNames.length; ++i)
	      {
	        // Centering assumes two character widths, which matches the two-character labels.
	        Draw.textRenderer.drawText(g, SceneManager.actionNames[i], offsetX + this.innerX + (this.innerWidth - Draw.textRenderer.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.textRenderer.lineHeight() + gap) + gap, -1, 0, (byte)1);
	        if (this.actionIndex == i) {
	          // The selected entry is drawn a second time over itself in the highlight colour.
	          Draw.textRenderer.drawText(g, SceneManager.actionNames[i], offsetX + this.innerX + (this.innerWidth - Draw.textRenderer.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.textRenderer.lineHeight() + gap) + gap, -2982856, 0, (byte)1);
	        }
	      }
	    }
	    else
	    {
	      int gap = (this.innerHeight - Draw.textRenderer.lineHeight() * SceneManager.useOnly.length) / (SceneManager.useOnly.length + 1);
	      for (int i = 0; i < SceneManager.useOnly.length; ++i)
	      {
	        Draw.textRenderer.drawText(g, SceneManager.useOnly[i], offsetX + this.innerX + (this.innerWidth - Draw.textRenderer.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.textRenderer.lineHeight() + gap) + gap, -1, 0, (byte)1);
	        if (this.actionIndex == i) {
	          Draw.textRenderer.drawText(g, SceneManager.useOnly[i], offsetX + this.innerX + (this.innerWidth - Draw.textRenderer.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.textRenderer.lineHeight() + gap) + gap, -2982856, 0, (byte)1);
	        }
	      }
	    }
	  }
	  else if (skillObj.charge > 0)
	  {
	    int gap = (this.innerHeight - Draw.textRenderer.lineHeight() * SceneManager.upgradeLabels.length) / (SceneManager.upgradeLabels.length + 1);
	    for (int i = 0; i < SceneManager.upgradeLabels.length; ++i)
	    {
	      Draw.textRenderer.drawText(g, SceneManager.upgradeLabels[i], offsetX + this.innerX + (this.innerWidth - Draw.textRenderer.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.textRenderer.lineHeight() + gap) + gap, -1, 0, (byte)1);
	      if (this.actionIndex == i) {
	        Draw.textRenderer.drawText(g, SceneManager.upgradeLabels[i], offsetX + this.innerX + (this.innerWidth - Draw.textRenderer.charWidth() * 2) / 2, offsetY + this.innerY + i * (Draw.textRenderer.lineHeight() + gap) + gap, -2982856, 0, (byte)1);
	      }
	    }
	  }
	}

	private void paintMoneyView(final Graphics g,final int offsetX,final int offsetY)
	{
	  int digitwidth = this.digitFont.getWidth() / 10;
	  drawBorder(g, offsetX + this.panelX, offsetY + this.panelY, this.boxWidth, this.panelHeight);
	  g.setClip(offsetX + this.panelX + 3, offsetY + this.panelY + 3, this.boxWidth - 6, this.panelHeight - 6);
	  if (this.active)
	  {
	    Draw.textRenderer.drawText(g, "\u73b0\u6709\u91d1\u94b1\uff1a", offsetX + this.innerX + 20, offsetY + this.panelY + this.innerHeight - 40, -256, 0, (byte)1);
	    Draw.textRenderer.drawText(g, "\u9700\u8981\u91d1\u94b1\uff1a", offsetX + this.innerX + 130, offsetY + this.panelY + this.innerHeight - 40, -256, 0, (byte)1);
	    GameObject skillObj = secondarySkill();
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(skillObj.cost).toString(), offsetX + this.innerX + 130 + Draw.textRenderer.textWidth("\u9700\u8981\u91d1\u94b1\uff1a"), offsetY + this.panelY + this.innerHeight - 40 + 5, digitwidth, 0);
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(GameData.inventory.gold).toString(), offsetX + this.innerX + 20 + Draw.textRenderer.textWidth("\u73b0\u6709\u91d1\u94b1\uff1a"), offsetY + this.panelY + this.innerHeight - 40 + 5, digitwidth, 0);
	    this.buttonAnimation.draw(g, offsetX + this.panelX, offsetY + this.panelY + 4);
	    // The clip is widened to the canvas so that the bottom labels are not cut by the inner
	    // panel clip set above.
	    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
	    drawUpgradeBack(g, offsetX + this.innerX + 3, offsetY + this.panelY + this.innerHeight - 3, this.innerWidth - 6);
	  }
	}

	private void drawMessage(final Graphics g,final int offsetX,final int offsetY,final String messageA,final String messageB,final boolean successFlag)
	{
	  drawBorder(g, offsetX + this.panelX, offsetY + this.panelY, this.boxWidth, this.panelHeight);
	  g.setClip(offsetX + this.panelX + 3, offsetY + this.panelY + 3, this.boxWidth - 6, this.panelHeight - 6);
	  if (successFlag) {
	    // Centering uses charWidth times length, so it is only exact for fixed-width text.
	    // successFlag picks both the text and its colour.
	    Draw.textRenderer.drawText(g, messageA, offsetX + this.innerX + (this.innerWidth - Draw.textRenderer.charWidth() * messageA.length()) / 2, offsetY + this.innerY + 4, -15139072, 0, (byte)1);
	  } else {
	    Draw.textRenderer.drawText(g, messageB, offsetX + this.innerX + (this.innerWidth - Draw.textRenderer.charWidth() * messageB.length()) / 2, offsetY + this.innerY + 4, -65536, 0, (byte)1);
	  }
	}

	private void drawOkBack(final Graphics g, final int x, final int y, final int width) {
	  // Both labels sit one line above y. Confirm is left-aligned and back is right-aligned to
	  // width.
	  Draw.textRenderer.drawText(g, SceneManager.confirmLabels[0], x, y - Draw.textRenderer.lineHeight(), -256, 0, (byte)1);
	  Draw.textRenderer.drawText(g, SceneManager.confirmLabels[1], x + width - Draw.textRenderer.textWidth(SceneManager.confirmLabels[1]), y - Draw.textRenderer.lineHeight(), -256, 0, (byte)1);
	}

	private void drawUpgradeBack(final Graphics g, final int x, final int y, final int width) {
	  Draw.textRenderer.drawText(g, SceneManager.upgradeBackLabels[0], x, y - Draw.textRenderer.lineHeight(), -256, 0, (byte)1);
	  Draw.textRenderer.drawText(g, SceneManager.upgradeBackLabels[1], x + width - Draw.textRenderer.textWidth(SceneManager.confirmLabels[1]), y - Draw.textRenderer.lineHeight(), -256, 0, (byte)1);
	}

	/**
	 * Paints the party strip, a 4 by 8 item grid that scrolls by rows, the hint box and then the
	 * overlay chosen by dialogStep.
	 */
	private void paintEquipView(final Graphics g,final int offsetX,final int offsetY)
	{
	  int digitWidth = this.digitFont.getWidth() / 10;
	  int slashWidth = this.slashImage.getWidth();
	  for (int i = 0; i < this.effectImages.length; ++i)
	  {
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    int spriteStep = this.effectImages[i].getWidth() - 11;
	    int charHeight = this.effectImages[i].getHeight();
	    int charX = offsetX + 15 + i * spriteStep;
	    int charY = offsetY + 25;
	    int mpBarOffset = 12;
	    g.drawImage(this.effectImages[i], charX, charY, 0);
	    // At dialogStep 2 the hero at equipSlot glows as the target.
	    if ((this.dialogStep == 2) && (this.equipSlot == i)) {
	      Collision.drawFrame(g, this.glowImage, SceneManager.columnIndexes[Collision.tick % 8], this.glowImage.getWidth() / 3, this.glowImage.getHeight(), 0, charX, charY);
	    }
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    drawHpBar(g, this.heroes[i], charX + 15, charY + 7 + charHeight);
	    drawMpBar(g, this.heroes[i], charX + 15, charY + 7 + mpBarOffset + charHeight);
	    int hpDigits = new StringBuffer().append("").append(this.heroes[i].fusion).toString().length();
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].fusion).toString(), charX + 15, charY + charHeight + 2, digitWidth, 0);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    g.drawImage(this.slashImage, charX + 15 + hpDigits * digitWidth + 1, charY + charHeight + 2, 0);
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].purposes).toString(), charX + 15 + hpDigits * digitWidth + slashWidth + 2, charY + charHeight + 2, digitWidth, 0);
	    hpDigits = new StringBuffer().append("").append(this.heroes[i].modifier).toString().length();
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].modifier).toString(), charX + 15, charY + charHeight + 14, digitWidth, 0);
	    g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	    g.drawImage(this.slashImage, charX + 15 + hpDigits * digitWidth + 1, charY + charHeight + 14, 0);
	    Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(this.heroes[i].atk).toString(), charX + 15 + hpDigits * digitWidth + slashWidth + 2, charY + charHeight + 14, digitWidth, 0);
	  }
	  int slotWidth = this.slotImage.getWidth();
	  int slotHeight = this.slotImage.getHeight();
	  int iconWidth = this.iconSheetImage.getWidth() / 12;
	  int iconHeight = this.iconSheetImage.getHeight();
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  drawBorder(g, offsetX + 20, offsetY + this.offsetY + 64, 201, 117);
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // The empty slot frames are always drawn as 4 rows of 8, spaced slotWidth + 4 apart
	  // horizontally and slotHeight + 6 apart vertically.
	  for (int row = 0; row < 4; ++row) {
	    for (int col = 0; col < 8; ++col) {
	      g.drawImage(this.slotImage, offsetX + 34 + col * (slotWidth + 4), offsetY + this.offsetY + 64 + 16 + row * (slotHeight + 6), 0);
	    }
	  }
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  if ((this.focused) && (this.dialogStep == 0)) {
	    // Past row 3 the cursor stays pinned on the fourth visible row, to match the scrolled
	    // icons.
	    if (this.gridCursor.row > 3) {
	      Collision.drawFrame(g, this.cursorImage2, SceneManager.columnIndexes[Collision.tick % 8], this.cursorImage2.getWidth() / 3, this.cursorImage2.getHeight(), 0, offsetX + 32 + this.gridCursor.column * (slotWidth + 4), offsetY + this.offsetY + 64 + 14 + 3 * (slotHeight + 6));
	    } else {
	      Collision.drawFrame(g, this.cursorImage2, SceneManager.columnIndexes[Collision.tick % 8], this.cursorImage2.getWidth() / 3, this.cursorImage2.getHeight(), 0, offsetX + 32 + this.gridCursor.column * (slotWidth + 4), offsetY + this.offsetY + 64 + 14 + this.gridCursor.row * (slotHeight + 6));
	    }
	  }
	  Vector vector = currentList();
	  if (!vector.isEmpty()) {
	    for (int i = 0; i < vector.size(); ++i)
	    {
	      ItemSlot gro = (ItemSlot)vector.elementAt(i);
	      // Item i goes in column i % 8, row i / 8. For example, item 13 lands at row 1, column 5.
	      int column = i % 8;
	      int row = i / 8;
	      // past the fourth row the grid scrolls so that the cursor row stays the last visible one
	      if (this.gridCursor.row > 3)
	      {
	        // Only the four rows ending at the cursor row are drawn. A cursor on row 5 shows rows
	        // 2 to 5.
	        if ((row >= this.gridCursor.row - 3) && (row <= this.gridCursor.row))
	        {
	          // Subtracting (cursor row - 3) rows moves the first shown row up to the top grid
	          // line.
	          Collision.drawFrame(g, this.iconSheetImage, gro.item.iconIndex, iconWidth, iconHeight, 0, offsetX + 36 + column * (slotWidth + 4), offsetY - (this.gridCursor.row - 3) * (slotHeight + 6) + this.offsetY + 64 + 14 + 4 + row * (slotHeight + 6));
	          // The count is right-aligned against the slot edge. For example, count 12 with 6 px
	          // digits starts 12 px left of offsetX + 50 + column offset.
	          Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(gro.count).toString(), offsetX + 50 + column * (slotWidth + 4) - new StringBuffer().append("").append(gro.count).toString().length() * digitWidth, offsetY - (this.gridCursor.row - 3) * (slotHeight + 6) + this.offsetY + 64 + 14 + 4 + 7 + row * (slotHeight + 6), digitWidth, 0);
	        }
	      }
	      else if (row < 4)
	      {
	        Collision.drawFrame(g, this.iconSheetImage, gro.item.iconIndex, iconWidth, iconHeight, 0, offsetX + 36 + column * (slotWidth + 4), offsetY + this.offsetY + 64 + 14 + 4 + row * (slotHeight + 6));
	        Collision.drawDigits(g, this.digitFont, new StringBuffer().append("").append(gro.count).toString(), offsetX + 50 + column * (slotWidth + 4) - new StringBuffer().append("").append(gro.count).toString().length() * digitWidth, offsetY + this.offsetY + 64 + 14 + 4 + 7 + row * (slotHeight + 6), digitWidth, 0);
	      }
	    }
	  }
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // Integer division truncates toward zero. An empty list gives (-1) / 8 = 0 and nine items
	  // give 1.
	  int lastRow = (vector.size() - 1) / 8;
	  drawScrollBar(g, offsetX + 40 + 8 * (slotWidth + 4), offsetY + this.offsetY + 64 + 16, 92, lastRow, this.gridCursor.pageCount());
	  int boxW = 201;
	  int boxH = 76;
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  drawBorder(g, offsetX + 20, offsetY + this.offsetY + 117 + 67, boxW, boxH);
	  if ((this.focused) && (this.hintWidget != null)) {
	    this.hintWidget.draw(g, offsetX + 30, offsetY + this.offsetY + 117 + 70);
	  }
	  g.setClip(offsetX, offsetY, this.clipWidth, this.clipHeight);
	  // Step 1 shows the shop. Step 3 shows a message: a blocked input shows message in both
	  // slots, a full attribute always uses the failure text, and otherwise actionDone picks
	  // between message and the fixed failure text.
	  if (this.dialogStep == 1) {
	    paintShopView(g, offsetX, offsetY);
	  } else if (this.dialogStep == 3) {
	    if (this.inputBlocked) {
	      drawMessage(g, offsetX, offsetY, this.message, this.message, this.actionDone);
	    } else if (this.attributeFull) {
	      drawMessage(g, offsetX, offsetY, this.message, "\u5c5e\u6027\u5df2\u6ee1\uff0c\u65e0\u6cd5\u4f7f\u7528!", false);
	    } else {
	      drawMessage(g, offsetX, offsetY, this.message, "\u65e0\u6cd5\u4f7f\u7528", this.actionDone);
	    }
	  }
	}

}
