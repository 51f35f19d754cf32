/*
 * Draws a full-screen menu. drawMode clears the screen to black, then reads mode to choose a
 * centred frame and one content panel, and in most modes also the row of six tabs. In mode 6,
 * returnMode chooses which of those panels to show. Every mode except 8 then ends with a
 * gold-count footer and drawButtons. The image fields, and the static effect in mode 3, must be
 * set before drawing, because their widths and heights are read directly to compute positions.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
   public static final String[] levelLabels = {"等级", "经验"};
   public static final String[] attributeNames = {"生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"};
   public static final String[] equipSlotNames = {"武器", "防具", "饰品", "帽子", "鞋子"};
   public static final String[] stageNames = {"", "一段", "二段", "三段"};
   public static final String[] itemActions = {"升级", "使用"};
   public static final String[] upgradeLabels = {"升级"};
   public static final String[] useBackOptions = {"使用", "返回"};
   public static final String[] upgradeBackLabels = {"升级", "返回"};
   public static final String[] upgradeOptions = {"升级", "升满级", "离开"};
   /**
    * Vertical pixel offsets for the bobbing tab icon, indexed by tick % 15, so one cycle reads
    * 0,0,0,1,1,1,2,2,2,3,3,3,2,2,2 and the icon rises and falls by up to 3 pixels.
    */
   public static final byte[] markerOffsets = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1};
   /**
    * Colour list passed to drawTextWithColors for the mode 3 caption.
    */
   public static final int[] fillColors = {-19454, -19454, -19454, -12792, -12792, -12792, -329711, -329711, -329711, -4589294, -11337959, -11337959, -11337959, -11337959, -11337959};
   /**
    * Static, so every instance shares it; mode 3 calls drawLabel on it with effectFrame as the
    * frame argument.
    */
   public static GameData effect;
   public int effectFrame;
   /**
    * Read only while mode is 6, where it picks which sub-panel to draw.
    */
   public int returnMode;
   /**
    * Selects the branch drawMode takes; values 0 to 8 are handled, and any other value draws only
    * the black fill and the footer.
    */
   public int mode;
   public int systemState;
   /**
    * screenWidth and screenHeight size the black fill, while viewWidth and viewHeight size the
    * centred frame and the clip rectangles.
    */
   public int screenWidth;
   public int screenHeight;
   public int viewWidth;
   public int viewHeight;
   private Image headerImage;
   private Image tabImage;
   private Image activeTabImage;
   private Image tabIconImage;
   private Image cornerImage;
   private Image numberFont;
   private Image dividerImage;
   private Image backgroundImage;
   private Image slotImage;
   private Image attributeIconImage;
   private Image highlightImage;
   private Image goldIconImage;
   private Image confirmButton;
   private Image backButton;
   private Image ornamentBottomImage;
   /**
    * Added to y when drawing the tab row, so the tabs can sit at a different height from the panel
    * content, which starts at y + 20.
    */
   int offsetY;

   /**
    * x and y are the top-left of the content area. Each branch draws the frame first and the tabs
    * last, so tabs overlap the panel body.
    */
   private void drawMode(Graphics g, int x, int y) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      switch(this.mode) {
      case 0:
         // Subtraction binds tighter than the shift, so this is (screenWidth - viewWidth) / 2; for
         // example, a 240-wide screen and a 176-wide view give a left edge of 32.
         this.drawFrame(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1, this.viewWidth, this.viewHeight);
         this.drawEquipScreen(g, x, y + 20);
         this.drawTabs(g, x, y + this.offsetY);
         break;
      case 1:
         this.drawFrame(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1, this.viewWidth, this.viewHeight);
         this.drawSkillScreen(g, x, y + 20);
         this.drawTabs(g, x, y + this.offsetY);
         break;
      case 2:
         this.drawFrame(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1, this.viewWidth, this.viewHeight);
         this.drawItemScreen(g, x, y + 20);
         this.drawTabs(g, x, y + this.offsetY);
         break;
      case 3:
         this.drawFrame(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1, this.viewWidth, this.viewHeight);
         this.drawTabs(g, x, y + this.offsetY);
         // A fixed 180x160 box is centred in the view, so its left edge is x + (viewWidth - 180) /
         // 2.
         int boxW = 180;
         int boxH = 160;
         g.setClip(x, y, this.viewWidth, this.viewHeight);
         int bgW = this.backgroundImage.getWidth();
         int bgH = this.backgroundImage.getHeight();
         // The panel is drawn before the background image so the image sits on top of the panel.
         GameCore.drawPanel(g, x + (this.viewWidth - boxW) / 2, y + (this.viewHeight - boxH) / 2, boxW, boxH, true);
         g.setClip(x, y, this.viewWidth, this.viewHeight);
         // The background image is centred inside the box; for example, with viewWidth 176 and a
         // 100-wide image, the box starts at x - 2 and the image at x - 2 + 40.
         g.drawImage(this.backgroundImage, x + (this.viewWidth - boxW) / 2 + (boxW - bgW) / 2, y + (this.viewHeight - boxH) / 2 + (boxH - bgH) / 2, 0);
         // The label is drawn 10 pixels right of the box's left edge plus half the image width,
         // and 5 pixels above the box's vertical centre.
         effect.drawLabel(g, 0, this.effectFrame, x + (this.viewWidth - boxW) / 2 + 10 + bgW / 2, y + (this.viewHeight - boxH) / 2 + boxH / 2 - 5, false);
         g.setClip(x, y, this.viewWidth, this.viewHeight);
         // The caption is centred horizontally from viewWidth alone, without x, and placed 20
         // pixels below y + boxH.
         GameResources.textStyle.drawTextWithColors(g, "进入混沌秘境", this.viewWidth - GameResources.textStyle.measure("进入混沌秘境") >> 1, y + boxH + 20, fillColors, (byte)0, 0, (byte)1);
         break;
      case 4:
         this.drawFrame(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1, this.viewWidth, this.viewHeight);
         this.drawRelicScreen(g, x, y + 20);
         this.drawTabs(g, x, y + this.offsetY);
         break;
      case 5:
         this.drawFrame(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1, this.viewWidth, this.viewHeight);
         this.drawSystemScreen(g, x, y);
         this.drawTabs(g, x, y + this.offsetY);
         break;
      case 6:
         // In mode 6 the value in returnMode selects the sub-panel: 0, 1 and 2 reuse the mode 0-2
         // panels, 8 shows the 176x208 popup and 7 the inventory. Any other value draws only the
         // frame.
         this.drawFrame(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1, this.viewWidth, this.viewHeight);
         if(this.returnMode == 0) {
            this.drawEquipScreen(g, x, y + 20);
            this.drawTabs(g, x, y + this.offsetY);
         } else if(this.returnMode == 1) {
            this.drawSkillScreen(g, x, y + 20);
            this.drawTabs(g, x, y + this.offsetY);
         } else if(this.returnMode == 8) {
            // The popup is a fixed 176x208 box centred on the whole screen rather than the view,
            // with boxW and boxH reused from the mode 3 declarations.
            boxW = 176;
            boxH = 208;
            int bx = this.screenWidth - boxW >> 1;
            int by = this.screenHeight - boxH >> 1;
            this.drawFrame(g, bx, by, boxW, boxH);
            this.drawTrainScreen(g, bx, by);
            GameResources.resetState(g);
            // In this branch, the ornaments sit 4 pixels above the popup bottom and the buttons 8
            // pixels above it, both inset 10 and 25 pixels from the sides.
            g.drawImage(this.ornamentBottomImage, bx + 10, by + boxH - this.ornamentBottomImage.getHeight() - 4, 0);
            g.drawImage(this.confirmButton, bx + 25, by + boxH - this.confirmButton.getHeight() - 8, 0);
            g.drawImage(this.ornamentBottomImage, bx + boxW - this.ornamentBottomImage.getWidth() - 10, by + boxH - this.ornamentBottomImage.getHeight() - 4, 0);
            g.drawImage(this.backButton, bx + boxW - 25 - this.backButton.getWidth(), by + boxH - this.confirmButton.getHeight() - 8, 0);
         } else if(this.returnMode == 2) {
            this.drawItemScreen(g, x, y + 20);
            this.drawTabs(g, x, y + this.offsetY);
         } else if(this.returnMode == 7) {
            // The inventory panel draws no tabs here, which matches mode 7.
            this.drawShopScreen(g, x, y);
         }

         // The clip is reset to the view size at the screen origin, so drawing in the footer is
         // not limited to the last panel's clip.
         g.setClip(0, 0, this.viewWidth, this.viewHeight);
         break;
      case 7:
         this.drawFrame(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1, this.viewWidth, this.viewHeight);
         this.drawShopScreen(g, x, y);
         break;
      case 8:
         // The same popup as returnMode 8 under mode 6, but the ornaments sit flush with the
         // bottom and the buttons 3 pixels up, with insets of 8/12 and 20/24.
         boxW = 176;
         boxH = 208;
         int bx = this.screenWidth - boxW >> 1;
         int by = this.screenHeight - boxH >> 1;
         this.drawFrame(g, bx, by, boxW, boxH);
         this.drawTrainScreen(g, bx, by);
         GameResources.resetState(g);
         g.drawImage(this.ornamentBottomImage, bx + 8, by + boxH - this.ornamentBottomImage.getHeight(), 0);
         g.drawImage(this.confirmButton, bx + 20, by + boxH - this.confirmButton.getHeight() - 3, 0);
         g.drawImage(this.ornamentBottomImage, bx + boxW - this.ornamentBottomImage.getWidth() - 12, by + boxH - this.ornamentBottomImage.getHeight(), 0);
         g.drawImage(this.backButton, bx + boxW - 24 - this.backButton.getWidth(), by + boxH - this.confirmButton.getHeight() - 3, 0);
         break;
      default:
         break;
      }

      // Mode 8 draws its own confirm and back buttons inside the popup, so the gold footer and
      // drawButtons are skipped for it.
      if(this.mode != 8) {
         GameResources.resetState(g);
         // numberFont is treated as ten equal digit cells laid side by side, so one digit's width
         // is the strip width / 10.
         int digitW = this.numberFont.getWidth() / 10;
         // The gold icon starts a third of the way across the view plus 15 pixels, 2 pixels above
         // the bottom edge.
         g.drawImage(this.goldIconImage, x + this.viewWidth / 3 + 15, y + this.viewHeight - this.goldIconImage.getHeight() - 2, 0);
         // The gold amount is drawn 5 pixels right of the icon and 12 pixels above the view
         // bottom.
         ImageDrawer.drawText(g, this.numberFont, "" + GameCore.gameData.gold, x + this.viewWidth / 3 + 15 + this.goldIconImage.getWidth() + 5, y + this.viewHeight - 12, digitW, 0);
         this.drawButtons(g, x, y);
      }

   }

   /**
    * Draws headerImage at the left, then draws it again with anchor mode 2 so its right edge meets
    * x + rightEdge. It returns the header height so a caller can place content below it.
    */
   private int drawHeader(Graphics g, int x, int y, int rightEdge) {
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      int h = this.headerImage.getHeight();
      g.drawImage(this.headerImage, x, y, 0);
      // Both copies fall inside the clip set just above.
      ImageDrawer.drawAnchored(g, this.headerImage, x + rightEdge - this.headerImage.getWidth(), y, 2);
      return h;
   }

   /**
    * The active tab gets activeTabImage and inactive tabs get tabImage. tabIconImage is a strip of
    * six equal cells, and tab selects the cell.
    */
   private void drawTab(Graphics g, int x, int y, int tab, boolean active) {
      if(active) {
         g.drawImage(this.activeTabImage, x, y, 0);
      } else {
         g.drawImage(this.tabImage, x, y, 0);
      }

      int cellW = this.tabIconImage.getWidth() / 6;
      int cellH = this.tabIconImage.getHeight();
      int bob;
      // Only tab 3 animates; the other tabs draw their icon at a fixed 2,1 offset from the tab
      // corner.
      if(tab == 3) {
         // this tab's icon bobs up and down with the animation tick
         bob = markerOffsets[ImageDrawer.tick % 15];
         ImageDrawer.drawFramePart(g, this.tabIconImage, tab, cellW, cellH, 0, x + 2, y + 1 + bob);
      } else {
         ImageDrawer.drawFramePart(g, this.tabIconImage, tab, cellW, cellH, 0, x + 2, y + 1);
      }

   }

   /**
    * Draws six tabs in a row, starting 60 pixels right of x and spaced one icon cell plus 7 pixels
    * apart; the tab whose index equals mode is drawn as active.
    */
   public void drawTabs(Graphics g, int x, int y) {
      x += 40;
      int cellW = this.tabIconImage.getWidth() / 6;

      for(int i = 0; i < 6; ++i) {
         // The clip is reset before each tab because drawFramePart may change it. The rectangle
         // starts at that tab's row origin and is a full view wide and high.
         g.setClip(x, y, this.viewWidth, this.viewHeight);
         if(this.mode == i) {
            // For example, with a 20-pixel icon cell, tab 0 is placed at x + 60 and tab 2 at x +
            // 60 + 2 * 27 = x + 114.
            this.drawTab(g, x + 20 + i * (cellW + 7), y, i, true);
         } else {
            this.drawTab(g, x + 20 + i * (cellW + 7), y, i, false);
         }
      }

   }

   /**
    * Draws a filled box with a layered border and a corner image in each corner.
    */
   private void drawPanel(Graphics g, int x, int y, int w, int h) {
      g.setColor(16767630);
      // The fill is inset by one pixel so that the outer border is not painted over.
      g.fillRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(4862989);
      // These two rectangles are offset by one pixel in opposite directions. Together they trace
      // the outer border with its four corner pixels left out, which gives rounded-looking
      // corners.
      g.drawRect(x + 1, y, w - 3, h - 1);
      g.drawRect(x, y + 1, w - 1, h - 3);
      g.setColor(14656827);
      // Three more outlines step inward one pixel at a time, each in its own colour.
      g.drawRect(x + 1, y + 1, w - 3, h - 3);
      g.setColor(3482889);
      g.drawRect(x + 2, y + 2, w - 5, h - 5);
      g.setColor(2692096);
      g.drawRect(x + 3, y + 3, w - 7, h - 7);
      int iw = this.cornerImage.getWidth();
      int ih = this.cornerImage.getHeight();
      // cornerImage is drawn once at each of the four corners, using drawAnchored modes 2, 1 and 3
      // for the other three.
      g.drawImage(this.cornerImage, x, y, 0);
      ImageDrawer.drawAnchored(g, this.cornerImage, x + w - iw, y, 2);
      ImageDrawer.drawAnchored(g, this.cornerImage, x, y + h - ih, 1);
      ImageDrawer.drawAnchored(g, this.cornerImage, x + w - iw, y + h - ih, 3);
   }

   /**
    * Repeats img along a strip of the given length, across when horizontal is true and downward
    * otherwise. The clip is left set to the strip, and mode 0 uses a plain drawImage while other
    * modes go through drawImageMode.
    */
   private void tileImage(Graphics g, Image img, int x, int y, int length, int mode, boolean horizontal) {
      int iw = img.getWidth();
      int ih = img.getHeight();
      if(horizontal) {
         g.setClip(x, y, length, ih);
         // One extra tile covers the leftover part, and the clip trims the overflow; for example,
         // a length of 50 with 16-pixel tiles draws 4 tiles covering 64 pixels, and 14 of those
         // are clipped.
         int count = length / iw + 1;

         for(int i = 0; i < count; ++i) {
            if(mode == 0) {
               g.drawImage(img, x + i * iw, y, 0);
            } else {
               ImageDrawer.drawImageMode(g, img, 0, 0, iw, ih, mode, x + i * iw, y);
            }
         }
      } else {
         g.setClip(x, y, iw, length);
         int count = length / ih + 1;

         for(int i = 0; i < count; ++i) {
            if(mode == 0) {
               g.drawImage(img, x, y + i * ih, 0);
            } else {
               ImageDrawer.drawImageMode(g, img, 0, 0, iw, ih, mode, x, y + i * ih);
            }
         }
      }

   }

   /**
    * Draws an item's name, price, stage and special tag on the first line, then a grid below it.
    * The grid has two rows of icon slots: HP/MP, attack/defence, magic attack/defence, crit/hit
    * and poison-resist/agility. The grid's y positions are offset by 19 and 19 + rowH.
    */
   private void drawItemDetails(Graphics g, int x, int y, ItemData item) {
      String hitBonus;
      String critChance;
      String itemName;
      String hpBonus;
      String mpBonus;
      String atkBonus;
      String defBonus;
      String matkBonus;
      String mdefBonus;
      byte stage;
      String specialTag;
      String poisonResist;
      String agilBonus;
      String price;
      // A null item shows zeros, an empty name, an empty tag and an empty price, and uses stage 0,
      // whose stageNames entry is empty.
      if(item == null) {
         itemName = "";
         agilBonus = "0";
         poisonResist = "0";
         hitBonus = "0";
         critChance = "0";
         mdefBonus = "0";
         matkBonus = "0";
         defBonus = "0";
         atkBonus = "0";
         hpBonus = "0";
         mpBonus = "0";
         specialTag = "";
         stage = 0;
         price = "";
      } else {
         itemName = item.name;
         hpBonus = "" + item.hp;
         mpBonus = "" + item.mp;
         atkBonus = "" + item.attack;
         defBonus = "" + item.defense;
         matkBonus = "" + item.magicAttack;
         mdefBonus = "" + item.magicDefense;
         critChance = "" + item.crit;
         hitBonus = "" + item.hit;
         // stage is used directly as an index into stageNames, so it must be between 0 and 3.
         stage = item.stage;
         // A non-zero stun value takes precedence, so an item with both stun and poison shows only
         // the stun tag.
         if(item.stun != 0) {
            specialTag = "眩晕";
         } else if(item.poison != 0) {
            specialTag = "中毒";
         } else {
            specialTag = "";
         }

         poisonResist = "" + item.poisonResist;
         agilBonus = "" + item.agility;
         price = "" + item.price;
      }

      // attributeIconImage holds ten equal icon cells, picked through iconMap.
      int cellW = this.attributeIconImage.getWidth() / 10;
      int cellH = this.attributeIconImage.getHeight();
      // Rows are spaced by the slot height plus 2 pixels. rowH also serves as the horizontal step
      // from a slot to its number.
      int rowH = this.slotImage.getHeight() + 2;
      int digitW = this.numberFont.getWidth() / 10;
      // icon cell index in attributeIconImage for each displayed slot
      int[] iconMap = new int[]{2, 6, 3, 7, 4, 8, 5, 9, 0, 1};
      // The first line holds the name at x, the price after highlightImage at x + 83, the stage
      // slot at x + 110, and the tag slot at x + rowH + 135.
      GameResources.textStyle.drawText(g, itemName, x, y, -1, 0, (byte)1);
      g.drawImage(this.highlightImage, x + 83, y + 5, 0);
      ImageDrawer.drawText(g, this.numberFont, price, x + this.highlightImage.getWidth() + 85, y + 7, digitW, 0);
      int iconX = x + 110;
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, iconX, y, 0);
      GameResources.textStyle.drawText(g, stageNames[stage], iconX + rowH, y, -1, 0, (byte)1);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[8], cellW, cellH, 0, iconX + 2, y + 2);
      int specialX = x + rowH + 135;
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, specialX, y, 0);
      GameResources.textStyle.drawText(g, specialTag, specialX + rowH, y, -1, 0, (byte)1);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[9], cellW, cellH, 0, specialX + 2, y + 2);
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      // The left column is the HP slot at y + 19 and the MP slot one rowH lower; each number
      // starts rowH - 1 pixels right of its slot.
      g.drawImage(this.slotImage, x, y + 19, 0);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[0], cellW, cellH, 0, x + 2, y + 19 + 2);
      ImageDrawer.drawText(g, this.numberFont, hpBonus, x + rowH - 1, y + rowH / 2 + 19 - 2, digitW, 0);
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, x, y + rowH + 19, 0);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[1], cellW, cellH, 0, x + 2, y + rowH + 19 + 2);
      ImageDrawer.drawText(g, this.numberFont, mpBonus, x + rowH - 1, y + rowH / 2 + rowH + 19 - 2, digitW, 0);

      // In this column, each slot shows two numbers split by dividerImage, with attack/defence on
      // the top row and magic attack/magic defence on the bottom row.
      int atkX = x + rowH + 24;
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, atkX, y + 19, 0);
      int atkDigits = atkBonus.length();
      // The divider is placed after the first number's width, taken as its character count times
      // digitW; for example, an attack of 125 with 6-pixel digits puts the divider 18 pixels right
      // of where the number starts.
      g.drawImage(this.dividerImage, x + 2 * rowH + 24 - 1 + atkDigits * digitW, y + rowH / 2 + 19, 0);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[2], cellW, cellH, 0, atkX + 2, y + 19 + 2);
      ImageDrawer.drawText(g, this.numberFont, atkBonus, x + 2 * rowH + 24 - 1, y + rowH / 2 + 19 - 2, digitW, 0);
      // The second number starts just past the divider, so its position shifts with the length of
      // the first number.
      ImageDrawer.drawText(g, this.numberFont, defBonus, x + 2 * rowH + 24 - 1 + atkDigits * digitW + this.dividerImage.getWidth(), y + rowH / 2 + 19 - 2, digitW, 0);
      int matkX = x + rowH + 24;
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, matkX, y + rowH + 19, 0);
      int matkDigits = matkBonus.length();
      g.drawImage(this.dividerImage, x + 2 * rowH + 24 - 1 + matkDigits * digitW, y + rowH / 2 + rowH + 19, 0);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[3], cellW, cellH, 0, matkX + 2, y + rowH + 19 + 2);
      ImageDrawer.drawText(g, this.numberFont, matkBonus, x + 2 * rowH + 24 - 1, y + rowH / 2 + rowH + 19 - 2, digitW, 0);
      ImageDrawer.drawText(g, this.numberFont, mdefBonus, x + 2 * rowH + 24 - 1 + matkDigits * digitW + this.dividerImage.getWidth(), y + rowH / 2 + rowH + 19 - 2, digitW, 0);
      // The crit/hit column starts 66 pixels past x + 2 * rowH, with crit on the top row and hit
      // on the bottom row.
      int critX = x + 2 * rowH + 66;
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, critX, y + 19, 0);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[4], cellW, cellH, 0, critX + 2, y + 19 + 2);
      ImageDrawer.drawText(g, this.numberFont, critChance, x + 3 * rowH + 66 - 1, y + rowH / 2 + 19 - 2, digitW, 0);
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, critX, y + rowH + 19, 0);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[5], cellW, cellH, 0, critX + 2, y + rowH + 19 + 2);
      ImageDrawer.drawText(g, this.numberFont, hitBonus, x + 3 * rowH + 66 - 1, y + rowH / 2 + rowH + 19 - 2, digitW, 0);
      // The last column holds poison resistance on the top row and agility on the bottom row,
      // starting 90 pixels past x + 3 * rowH.
      int speedX = x + 3 * rowH + 90;
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, speedX, y + 19, 0);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[6], cellW, cellH, 0, speedX + 2, y + 19 + 2);
      ImageDrawer.drawText(g, this.numberFont, poisonResist, x + 4 * rowH + 90 - 1, y + rowH / 2 + 19 - 2, digitW, 0);
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.drawImage(this.slotImage, speedX, y + rowH + 19, 0);
      ImageDrawer.drawFramePart(g, this.attributeIconImage, iconMap[7], cellW, cellH, 0, speedX + 2, y + rowH + 19 + 2);
      ImageDrawer.drawText(g, this.numberFont, agilBonus, x + 4 * rowH + 90 - 1, y + rowH / 2 + rowH + 19 - 2, digitW, 0);
   }

}
