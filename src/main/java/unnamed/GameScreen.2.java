/*
 * Runs the game's in-game menus as four separate state machines: treasure use, cultivation
 * training, the shop and the system menu. Each handler reads input through GameCore and
 * GameResources, acts on one int state field (useState, popupMode, shopMode or systemState), and
 * ends the screen by setting active to false or closing to true. The handlers share the hero
 * array, grid widgets, result flags and view size; viewWidth and viewHeight centre every popup
 * started with startPanelAnimation. paint centres the view on the screen and hands off to
 * drawMode, and drawFrame builds the window from header strips, a fill and tiled side borders.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
   public static final String[] levelLabels = {"等级", "经验"};
   public static final String[] attributeNames = {"生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"};
   public static final String[] stageNames = {"", "一段", "二段", "三段"};
   public static final String[] upgradeLabels = {"升级"};
   public static final String[] useBackOptions = {"使用", "返回"};
   public static final String[] confirmBackOptions = {"确定", "返回"};
   public static final String[] upgradeBackLabels = {"升级", "返回"};
   public static final String[] upgradeOptions = {"升级", "升满级", "离开"};
   public static final String[] tradeOptions = {"购买", "出售", "离开"};
   public static final TextStyle darkStyle = new TextStyle(4856832, 0, (byte)0);
   public static final TextStyle highlightStyle = new TextStyle(16767630, 3937536, (byte)1);
   /**
    * Stepping through indexes 0 to 8 yields frame values 0,0,0,1,1,1,2,2,2, so each of the three
    * values repeats for three consecutive indexes.
    */
   public static final byte[] cursorFrames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
   /**
    * Row list for the system menu; handleSystemMenu state 0 reads its selectedIndex to choose
    * save, load, volume, about, help or exit.
    */
   SelectionPanel menuList;
   ListMenu equipGrid;
   int equipIndex;
   boolean equipSucceeded;
   /**
    * Treasure list for handleUseMenu; its item count is reset from GameCore.player.itemLists[0]
    * after every use or dismissed message, because a use can change that list.
    */
   ListMenu treasureGrid;
   int treasureIndex;
   /**
    * These four flags and actionMessage are read in handleUseMenu after applyTreasure returns;
    * itemUsedUp, actionSucceeded and actionFailed are cleared there once handled.
    */
   public boolean itemUsedUp;
   public boolean actionSucceeded;
   public boolean actionFailed;
   public boolean actionSkipped;
   public String actionMessage;
   /**
    * Index 0 is the hero that handleTrainState works on; handleUseMenu instead cycles activeHero
    * across the whole array.
    */
   CharacterData[] heroes;
   ItemData currentEntry;
   public boolean closing;
   public boolean active;
   public int systemState;
   ListMenu shopGrid;
   public int shopCategory;
   /**
    * When set, backing out of the buy list closes the screen instead of going back to the
    * buy/sell/leave choice.
    */
   public boolean fromBattle;
   private int tradeSelection;
   private int entryIndex;
   private int quantity;
   private int totalPrice;
   private boolean buySuccess;
   private boolean sellSuccess;
   /**
    * Shop rows built by collectEntries or collectSellEntries; emptied whenever a buy or sell list
    * is left, and shopGrid's item count follows its size after a sale.
    */
   private Vector entries = new Vector();
   /**
    * 0 buy/sell/leave choice, 1 buy list, 2 sell list, 3 buy quantity, 4 sell quantity, 5 buy
    * result, 6 sell result, 7 offer shown after a failed buy.
    */
   public int shopMode;
   Animation entryTip;
   public int popupMode;
   private SelectionPanel realmList;
   public int useState;
   public int useSelection;
   public int activeHero;
   /**
    * The screen size and the smaller view size together give the centring offsets used by paint.
    */
   public int screenWidth;
   public int screenHeight;
   public int viewWidth;
   public int viewHeight;
   private Image sideBorderImage;
   /**
    * Height returned by drawHeader; drawFrame uses it to place the body and the footer strip.
    */
   int offsetY;

   // State machine for choosing a treasure and using it on a hero
   private void handleUseMenu() {
      // States: 0 browse the treasure list, 1 the use/back prompt, 2 choose a hero, 3 show
      // actionMessage until dismissed.
      switch (this.useState) {
      case 0:
         // Key code 10 only clears active and does not return, so the list still updates during
         // this call.
         if (GameResources.keyPressed(10, true)) {
            this.active = false;
         }

         // An empty list returns before the grid or currentTreasure is touched, so only key code
         // 10 has any effect.
         if (this.treasureList().isEmpty()) {
            return;
         }

         this.treasureGrid.update();
         this.treasureIndex = this.treasureGrid.selectedIndex();
         MenuFrame treasure = this.currentTreasure();
         this.showTreasureTip(treasure);
         if (!GameCore.confirmPressed() && !GameResources.keyPressed(9, true)) {
            return;
         }

         // The use/back prompt is an 80 by 40 panel centred in the view.
         this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, 80, 40, 0);
         this.useState = 1;
         break;
      case 1:
         if (GameCore.upPressed()) {
            // The bound passed is the last option index, 1, so useSelection can only be 0 (use) or
            // 1 (back).
            this.useSelection = this.wrapIndex(this.useSelection, useBackOptions.length - 1, -1);
            return;
         }

         if (GameCore.downPressed()) {
            this.useSelection = this.wrapIndex(this.useSelection, useBackOptions.length - 1, 1);
            return;
         }

         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            switch (this.useSelection) {
            case 0:
               // A treasure with an effect moves on to hero selection; otherwise the message state
               // opens with actionMessage left as it is.
               if (this.hasTreasureEffect(this.currentTreasureAttr())) {
                  this.useState = 2;
                  return;
               }

               // Message panels span the full view width and are one font line plus 8 pixels tall.
               this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, this.viewWidth, GameResources.font.getHeight() + 8, 2);
               this.useState = 3;
               return;
            case 1:
               this.useSelection = 0;
               this.useState = 0;
               return;
            default:
               return;
            }
         }

         // Reached only when no confirm was pressed this call, so key code 10 returns to the list
         // without using anything.
         if (GameResources.keyPressed(10, true)) {
            this.useSelection = 0;
            this.useState = 0;
         }
         break;
      case 2:
         if (GameCore.leftPressed()) {
            // Left and right move activeHero within 0 to heroes.length - 1.
            this.activeHero = this.wrapIndex(this.activeHero, this.heroes.length - 1, -1);
            return;
         }

         if (GameCore.rightPressed()) {
            this.activeHero = this.wrapIndex(this.activeHero, this.heroes.length - 1, 1);
            return;
         }

         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            boolean used = this.applyTreasure(this.currentTreasure());
            // If applyTreasure returns true with neither flag set, useState stays at 2 and hero
            // selection stays open while the list below is refreshed.
            if (used) {
               if (this.itemUsedUp) {
                  this.itemUsedUp = false;
                  this.useState = 0;
               } else if (this.actionSucceeded) {
                  // Only the actionSucceeded path costs a soul. The itemUsedUp path returns to the
                  // list without a charge.
                  --GameCore.player.souls;
                  GameCore.instance.showTip(this.actionMessage, (byte)0, (byte)0, false);
                  GameCore.instance.showTip("摄魂-1", (byte)0, (byte)0, false);
                  this.actionSucceeded = false;
                  this.useState = 0;
               }

               // Done after every successful use, because the item may have been removed; the
               // index is read again so the tip matches the entry now selected.
               this.treasureGrid.setItemCount(GameCore.player.itemLists[0].size());
               this.treasureIndex = this.treasureGrid.selectedIndex();
               this.showTreasureTip(this.currentTreasure());
               return;
            }

            // actionSkipped is checked before actionFailed, so the full-attribute message wins
            // when both are set; with neither set, the previous actionMessage is shown.
            if (this.actionSkipped) {
               this.actionMessage = "属性已满，无法使用!";
            } else if (this.actionFailed) {
               if (GameCore.purchaseEnabled) {
                  this.actionMessage = "摄魂不足!是否购买";
               } else {
                  this.actionMessage = "摄魂不足!";
               }
            }

            this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, this.viewWidth, GameResources.font.getHeight() + 8, 2);
            this.useState = 3;
            return;
         }

         if (GameResources.keyPressed(10, true)) {
            this.useSelection = 0;
            this.useState = 0;
         }
         break;
      case 3:
         // After a failure, confirm clears the result and, when purchaseEnabled is set, also opens
         // the store with code 5; key code 10 does the same reset without the store.
         if (this.actionFailed) {
            if (GameCore.confirmPressed() || GameResources.keyPressed(9, true) || GameResources.keyPressed(9, true)) {
               this.actionFailed = false;
               this.useSelection = 0;
               this.actionMessage = "";
               this.actionSucceeded = false;
               this.treasureGrid.setItemCount(GameCore.player.itemLists[0].size());
               this.treasureIndex = this.treasureGrid.selectedIndex();
               this.showTreasureTip(this.currentTreasure());
               if (GameCore.purchaseEnabled) {
                  GameCore.instance.openStore((byte)5);
               }

               this.useState = 0;
               return;
            }

            if (GameResources.keyPressed(10, true)) {
               this.actionFailed = false;
               this.useSelection = 0;
               this.actionMessage = "";
               this.actionSucceeded = false;
               this.treasureGrid.setItemCount(GameCore.player.itemLists[0].size());
               this.treasureIndex = this.treasureGrid.selectedIndex();
               this.showTreasureTip(this.currentTreasure());
               this.useState = 0;
            }
         } else if (GameCore.confirmPressed() || GameResources.keyPressed(9, true) || GameResources.keyPressed(9, true) || GameResources.keyPressed(10, true)) {
            this.actionFailed = false;
            this.useSelection = 0;
            this.actionMessage = "";
            this.actionSucceeded = false;
            this.treasureGrid.setItemCount(GameCore.player.itemLists[0].size());
            this.treasureIndex = this.treasureGrid.selectedIndex();
            this.showTreasureTip(this.currentTreasure());
            this.useState = 0;
         }
      }

   }

   // State machine for raising the first hero's cultivation stage
   private void handleTrainState() {
      // States: 0 browse the realm list, 1 the banner asking to confirm the next stage, 2 the
      // purchase offer after a shortfall of souls.
      switch (this.popupMode) {
      case 0:
         if (this.realmList != null) {
            this.realmList.update();
         }

         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            // Only row 0 of realmList can start training; any other row shows a tip and the state
            // does not change.
            if (this.heroes[0].cultivationLevel < this.heroes[0].stages.length) {
               if (this.realmList.selectedIndex() == 0) {
                  // Example: with cultivationLevel 1 the banner shows cultivationText(2), and
                  // confirming in state 1 needs souls of at least stages[2].soulCost.
                  this.showBanner(GameCore.instance.cultivationText(this.heroes[0].cultivationLevel + 1));
                  this.popupMode = 1;
               } else {
                  GameCore.instance.showTip("请循序渐进修行!", (byte)0, (byte)0, false);
               }
            } else {
               GameCore.instance.showTip("修为已满!", (byte)0, (byte)0, false);
            }
         } else if (GameResources.keyPressed(10, true)) {
            this.closing = true;
         }
         break;
      case 1:
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            if (this.heroes[0].cultivationLevel < this.heroes[0].stages.length - 1) {
               // The cost is checked on the next stage before the increment; after ++ the same
               // stage is indexed, so the amount taken equals the amount checked. Example: level
               // 1, souls 50, stages[2].soulCost 30 gives level 2 and souls 20.
               if (GameCore.player.souls >= this.heroes[0].stages[this.heroes[0].cultivationLevel + 1].soulCost) {
                  ++this.heroes[0].cultivationLevel;
                  GameCore.player.souls -= this.heroes[0].stages[this.heroes[0].cultivationLevel].soulCost;
                  // applyStage runs before recalculate, and buildRealmList then rebuilds the rows
                  // so they show the new level.
                  this.heroes[0].applyStage(this.heroes[0].cultivationLevel);
                  this.heroes[0].recalculate();
                  this.buildRealmList();
                  // Below the last stage the list comes back; at the last stage popupMode stays 1
                  // with the final banner, and the next confirm reaches the else branch below and
                  // closes.
                  if (this.heroes[0].cultivationLevel < this.heroes[0].stages.length - 1) {
                     this.popupMode = 0;
                  } else {
                     this.showBanner("恭喜您，修为已经修炼到渡劫期，您已经成为一代高手!");
                  }

                  GameCore.instance.showTip("修炼成功!", (byte)0, (byte)0, false);
               } else if (GameCore.purchaseEnabled) {
                  this.popupMode = 2;
               } else {
                  GameCore.instance.showTip("摄魂不足!", (byte)0, (byte)0, false);
               }
            } else {
               this.popupMode = 0;
               this.closing = true;
            }
         } else if (GameResources.keyPressed(10, true)) {
            // Key code 10 always returns to the list, and also closes the screen once the last
            // stage is reached.
            if (this.heroes[0].cultivationLevel < this.heroes[0].stages.length - 1) {
               this.popupMode = 0;
            } else {
               this.popupMode = 0;
               this.closing = true;
            }
         }
         break;
      case 2:
         // Confirm opens the store with code 5 and goes back to the list; key code 10 closes the
         // screen instead.
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            GameCore.instance.openStore((byte)5);
            this.popupMode = 0;
         } else if (GameResources.keyPressed(10, true)) {
            this.popupMode = 0;
            this.closing = true;
         }
      }

   }

   // State machine for the shop: choose buy or sell, pick an item, then a quantity
   private void handleShopState() {
      switch (this.shopMode) {
      case 0:
         // Up and down are tested first; confirm and key code 10 are tested only when neither was
         // pressed this call.
         if (GameCore.upPressed()) {
            this.tradeSelection = this.wrapIndex(this.tradeSelection, tradeOptions.length - 1, -1);
         } else if (!GameCore.downPressed()) {
            if (!GameCore.confirmPressed() && !GameResources.keyPressed(9, true)) {
               if (GameResources.keyPressed(10, true)) {
                  this.releaseImages();
                  this.closing = true;
               }
            } else {
               switch (this.tradeSelection) {
               case 0:
                  // The byte cast keeps only the low 8 bits of shopCategory.
                  this.collectEntries((byte)this.shopCategory);
                  this.shopMode = 1;
                  break;
               case 1:
                  // If collectSellEntries returns false, the state stays at 0 and a tip is shown.
                  if (this.collectSellEntries()) {
                     this.shopMode = 2;
                  } else {
                     GameCore.instance.showTip("无可出售物品", (byte)0, (byte)0, false);
                  }
                  break;
               case 2:
                  this.releaseImages();
                  this.closing = true;
               }

               // Runs after every option, including leave and an empty sell list, so the tip and
               // currentEntry always match the entries gathered.
               this.showEntryTip(this.selectedEntry());
               this.currentEntry = this.selectedEntryItem();
            }
         } else {
            this.tradeSelection = this.wrapIndex(this.tradeSelection, tradeOptions.length - 1, 1);
         }
         break;
      case 1:
         this.shopGrid.update();
         this.entryIndex = this.shopGrid.selectedIndex();
         this.currentEntry = this.selectedEntryItem();
         this.showEntryTip(this.selectedEntry());
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            // Buying starts at a quantity of 1.
            this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, 120, 64, 0);
            this.quantity = 1;
            this.shopMode = 3;
         } else if (GameResources.keyPressed(10, true)) {
            this.entries.removeAllElements();
            this.entryIndex = 0;
            this.entryTip = null;
            this.currentEntry = null;
            if (this.fromBattle) {
               this.closing = true;
            } else {
               this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, 120, 64, 0);
               this.shopMode = 0;
            }
         }
         break;
      case 2:
         // entries is cleared before the isEmpty test below, so leaving returns at once and the
         // grid is not updated again.
         if (GameResources.keyPressed(10, true)) {
            this.entries.removeAllElements();
            this.entryIndex = 0;
            this.entryTip = null;
            this.currentEntry = null;
            this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, 120, 64, 0);
            this.shopMode = 0;
         }

         // With nothing to sell, only key code 10 works.
         if (this.entries.isEmpty()) {
            return;
         }

         this.shopGrid.update();
         this.entryIndex = this.shopGrid.selectedIndex();
         this.currentEntry = this.selectedEntryItem();
         this.showEntryTip(this.selectedEntry());
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, 120, 64, 0);
            this.shopMode = 4;
         }
         break;
      case 3:
         // Buy quantity stays within 1 to 99; up lowers it and down raises it.
         if (GameCore.upPressed()) {
            if (this.quantity > 1) {
               --this.quantity;
            }
         } else if (GameCore.downPressed()) {
            if (this.quantity < 99) {
               ++this.quantity;
            }
         } else if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            // A failed buy goes to state 7 when purchaseEnabled is set and leaves buySuccess
            // untouched; otherwise it records the failure for the result panel.
            boolean bought = this.buyEntry();
            if (bought) {
               this.buySuccess = true;
               this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, this.viewWidth, GameResources.font.getHeight() + 8, 2);
               this.shopMode = 5;
            } else if (GameCore.purchaseEnabled) {
               this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, this.viewWidth, GameResources.font.getHeight() + 8, 2);
               this.shopMode = 7;
            } else {
               this.buySuccess = false;
               this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, this.viewWidth, GameResources.font.getHeight() + 8, 2);
               this.shopMode = 5;
            }
         } else if (GameResources.keyPressed(10, true)) {
            // Backing out resets totalPrice and quantity and returns to the buy list.
            this.totalPrice = 0;
            this.quantity = 0;
            this.shopMode = 1;
         }
         break;
      case 4:
         if (GameCore.upPressed()) {
            // Sell quantity may drop to 0 and can rise only to selectedEntryCount, the amount held
            // of the chosen entry.
            if (this.quantity > 0) {
               --this.quantity;
            }
         } else if (GameCore.downPressed()) {
            if (this.quantity < this.selectedEntryCount()) {
               ++this.quantity;
            }
         } else if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            boolean sold = this.sellEntry();
            if (sold) {
               // After a sale the grid count is reset from entries, since sellEntry may change
               // that Vector.
               this.shopGrid.setItemCount(this.entries.size());
               this.sellSuccess = true;
            } else {
               this.sellSuccess = false;
            }

            this.startPanelAnimation(this.viewWidth >> 1, this.viewHeight >> 1, this.viewWidth, GameResources.font.getHeight() + 8, 2);
            this.shopMode = 6;
         } else if (GameResources.keyPressed(10, true)) {
            this.totalPrice = 0;
            this.quantity = 0;
            this.shopMode = 2;
         }
         break;
      case 5:
         // Dismissing a buy result goes back to the buy list with quantity cleared; state 6 below
         // does the same for the sell list.
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true) || GameResources.keyPressed(10, true)) {
            this.quantity = 0;
            this.shopMode = 1;
         }
         break;
      case 6:
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true) || GameResources.keyPressed(10, true)) {
            this.quantity = 0;
            this.shopMode = 2;
         }
         break;
      case 7:
         // Confirm opens the store with code 1; either branch returns to the buy list with
         // quantity 0.
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            this.quantity = 0;
            this.shopMode = 1;
            GameCore.instance.openStore((byte)1);
         } else {
            this.quantity = 0;
            this.shopMode = 1;
         }
      }

   }

   // State machine for the system menu: save, load, volume, about, help and exit
   private void handleSystemMenu() {
      // States: 0 the menu, 1 choose a save slot, 2 choose a load slot, 3 volume, 4 about text, 5
      // help text, 6 exit confirmation.
      switch (this.systemState) {
      case 0:
         this.menuList.update();
         int selectedIndex = this.menuList.selectedIndex();
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            int label = 0;
            String[] options;
            String[] query;
            String[] help;
            switch (selectedIndex) {
            // Save and load share one three-slot list; a used slot shows its name and time, an
            // unused one shows GameCore.emptySlotText.
            case 0:
            case 1:
               options = new String[3];

               for(label = 0; label < 3; ++label) {
                  if (GameCore.instance.saveSlotUsed[label]) {
                     options[label] = GameCore.instance.saveSlotNames[label] + " (" + GameCore.instance.saveSlotTimes[label] + ")";
                  } else {
                     options[label] = GameCore.emptySlotText;
                  }
               }

               // label is reused here as the row height, one font line plus 5 pixels.
               label = GameResources.font.getHeight() + 5;
               GameCore.instance.slotPanel = new SelectionPanel(options, GameResources.screenWidth - 50, label, 3, GameResources.font);
               // In the chaos realm the slot panel is still built, but neither slot state is
               // entered; a tip is shown and the screen is deactivated.
               if (!GameCore.instance.inChaosRealm) {
                  if (selectedIndex == 0) {
                     this.systemState = 1;
                  } else if (selectedIndex == 1) {
                     this.systemState = 2;
                  }
               } else {
                  GameCore.instance.showTip("在混沌秘境中无法使用此功能", (byte)0, (byte)0, false);
                  this.active = false;
               }
               break;
            case 2:
               this.systemState = 3;
               break;
            case 3:
               query = new String[]{"《游戏关于》\n\n游戏名称：画壁-倩影幽魂\n游戏版本：V1.0.0\n\n内容提供商：\nSample Games\n示例开发组\n\n客服电话：000-00000000\n客服邮箱：support@game.example"};
               // The about and help boxes are laid out 260 wide (280 - 20) and 152 tall (172 -
               // 20).
               int boxWidth = 280;
               label = 172;
               GameCore.instance.textBox = new Animation(query[0], boxWidth - 20, GameResources.font, darkStyle, (byte)1);
               GameCore.instance.textBox.layout(label - 20, GameResources.font.getHeight(), 1);
               this.systemState = 4;
               break;
            case 4:
               help = new String[]{"《游戏帮助》\n\n移动：方向键及2,4,6,8键\nNPC对话：确认键及5键\n菜单，确定：左软键\n返回,锦囊：右软键\n飞行：1键\n清魄咒：*键\n查看任务：7键\n混沌秘境：9键"};
               boxWidth = 280;
               label = 172;
               GameCore.instance.textBox = new Animation(help[0], boxWidth - 20, GameResources.font, darkStyle, (byte)1);
               GameCore.instance.textBox.layout(label - 20, GameResources.font.getHeight(), 1);
               this.systemState = 5;
               break;
            case 5:
               this.systemState = 6;
            }
         } else if (GameResources.keyPressed(10, true)) {
            this.active = false;
         }
         break;
      case 1:
         GameCore.instance.slotPanel.update();
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            // Saves into the highlighted slot and goes back to the menu.
            GameCore.instance.saveGame(GameCore.instance.slotPanel.selectedIndex());
            GameCore.instance.showTip("保存成功！", (byte)0, (byte)0, false);
            this.systemState = 0;
         } else if (GameResources.keyPressed(10, true)) {
            this.systemState = 0;
         }
         break;
      case 2:
         GameCore.instance.slotPanel.update();
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            // Loading goes ahead only for a used slot; an empty slot shows a tip, and both paths
            // return to state 0.
            if (GameCore.instance.saveSlotUsed[GameCore.instance.slotPanel.selectedIndex()]) {
               GameCore.instance.loadGame(GameCore.instance.slotPanel.selectedIndex());
            } else {
               GameCore.instance.showTip("无记录！", (byte)0, (byte)0, false);
            }

            this.systemState = 0;
         } else if (GameResources.keyPressed(10, true)) {
            this.systemState = 0;
         }
         break;
      case 3:
         // Volume moves in steps of 20 within 0 to 100 and wraps at the ends. Example: 0 plus left
         // gives 100, 100 plus right gives 0, and 90 plus right gives 110, clamped to 100.
         int before = GameCore.instance.volume;
         if (GameCore.leftPressed()) {
            if (GameCore.instance.volume == 0) {
               GameCore.instance.volume = 100;
            } else {
               GameCore.instance.volume -= 20;
               if (GameCore.instance.volume < 0) {
                  GameCore.instance.volume = 0;
               }
            }
         } else if (GameCore.rightPressed()) {
            if (GameCore.instance.volume == 100) {
               GameCore.instance.volume = 0;
            } else {
               GameCore.instance.volume += 20;
               if (GameCore.instance.volume > 100) {
                  GameCore.instance.volume = 100;
               }
            }
         }

         // Music changes only when the volume changed: it stops at 0 and plays at any other level.
         if (before != GameCore.instance.volume) {
            if (GameCore.instance.volume == 0) {
               GameCore.instance.stopMusic();
            } else {
               GameCore.instance.playMusic();
            }
         }

         if (GameResources.keyPressed(10, true)) {
            this.systemState = 0;
         }
         break;
      case 4:
      case 5:
         if (GameResources.keyPressed(10, true)) {
            this.systemState = 0;
         }
         break;
      case 6:
         if (GameCore.confirmPressed() || GameResources.keyPressed(9, true)) {
            // Images are released before shutdown; an exception from the shutdown calls is
            // printed, and the realm flag and state are reset anyway.
            this.releaseImages();

            try {
               // The "st" setting decides the order of the two shutdown steps
               if (Config.readInt("st") > 4) {
                  GameCore.instance.releaseResources();
                  GameCore.instance.quitApp();
               } else {
                  GameCore.instance.quitApp();
                  GameCore.instance.releaseResources();
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            GameCore.instance.inChaosRealm = false;
            this.systemState = 0;
         } else if (GameResources.keyPressed(10, true)) {
            this.systemState = 0;
         }
      }

   }

   /**
    * (screenWidth - viewWidth) >> 1 is evaluated subtraction first, giving the centring offset.
    * Example: screen 240 and view 220 give x = 10.
    */
   public void paint(Graphics g) {
      this.drawMode(g, this.screenWidth - this.viewWidth >> 1, this.screenHeight - this.viewHeight >> 1);
   }

   // Draws the window frame: header, body fill, side borders and footer
   private void drawFrame(Graphics g, int x, int y, int w, int h) {
      // drawHeader returns the strip height, which is stored in offsetY before the body is sized
      // from it.
      this.offsetY = this.drawHeader(g, x, y, w);
      // Clipping to the view keeps the two side-border pieces drawn next inside the window.
      g.setClip(x, y, this.viewWidth, this.viewHeight);
      g.setColor(11694100);
      // The body is inset 7 pixels and is 15 narrower than w, and it overlaps header and footer by
      // 2 pixels each. Example: h 200 and offsetY 30 give a fill 144 tall starting at y + 28.
      g.fillRect(x + 7, y + this.offsetY - 2, w - 15, h - 2 * this.offsetY + 4);
      g.drawImage(this.sideBorderImage, x + 3, y + this.offsetY - 2, 0);
      // A second copy with transform 1 is placed directly under the first, one image height lower.
      ImageDrawer.drawTransformed(g, this.sideBorderImage, x + 3, y + this.offsetY - 2 + this.sideBorderImage.getHeight(), 1);
      // The clip is reset so the tiled borders that follow are not cut to the view.
      GameResources.resetClip(g);
      this.tileImage(g, this.sideBorderImage, x + 3, y + this.offsetY - 2, h - 2 * this.offsetY + 4, 0, false);
      // The right border sits 3 pixels inside the right edge and uses mode 2, where the left
      // border uses mode 0.
      this.tileImage(g, this.sideBorderImage, x + w - this.sideBorderImage.getWidth() - 3, y + this.offsetY - 2, h - 2 * this.offsetY + 4, 2, false);
      // The header is drawn again after the borders so it lies over their top ends; the footer
      // reuses drawHeader at h - offsetY.
      this.drawHeader(g, x, y, w);
      this.drawHeader(g, x, y + h - this.offsetY, w);
   }
}
