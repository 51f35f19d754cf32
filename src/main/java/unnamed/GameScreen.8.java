/*
 * Holds the state of an in-game menu screen. The screen covers party status, equipment, treasure
 * items, skills, relics, realms, and a list of entries that can be bought or sold for money. show
 * copies the party from GameState into heroes and initialises each hero from its saved record. It
 * then builds the list panels and tip animations, and only after that sets mode and active. The
 * lookup helpers read the cursor fields (currentIndex, equipIndex, treasureIndex, entryIndex,
 * relicIndex, skillIndex, heroIndex) to fetch the selected hero, item or skill, so those cursors
 * must be in range before a lookup. Item and skill effects write straight into the shared
 * CharacterData objects and GameState.inventory. Panel slides go through enterPopupMode, which
 * records returnMode before switching to mode 6.
 */
package unnamed;

import java.util.Vector;

public class GameScreen {
   /**
    * Fixed label tables; menuItems also sizes menuList in show, which takes one row per item and
    * its width from the text width of the first item.
    */
   public static final String[] levelLabels = new String[]{"等级", "经验"};
   public static final String[] attributeNames = new String[]{"生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"};
   public static final String[] menuItems = new String[]{"保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单"};
   public static final String[] equipActionNames = new String[]{"装备", "取消"};
   public static final String[] upgradeLabels = new String[]{"升级"};
   public static final String[] confirmBackOptions = new String[]{"确定", "返回"};
   public static final String[] upgradeBackLabels = new String[]{"升级", "返回"};
   public static final String[] priceLabels = new String[]{"单价：", "持有数："};
   /**
    * Shared text styles; every tip animation built here uses darkStyle, while the banner uses
    * highlightStyle.
    */
   public static final TextStyle whiteStyle = new TextStyle(16777215, 0, (byte)0);
   public static final TextStyle darkStyle = new TextStyle(4856832, 0, (byte)0);
   public static final TextStyle highlightStyle = new TextStyle(16767630, 3937536, (byte)1);
   public static final byte[] bobOffsets = new byte[]{1, 1, 1, -1, -1, -1};
   public static final byte[] cursorFrames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
   public static final byte[] markerOffsets = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1};
   /**
    * Built in show from menuItems, with row height one font line plus 5 pixels.
    */
   SelectionPanel menuList;
   /**
    * Sized by createEquipList from the number of inventory items whose type matches the current
    * hero's selected equip slot.
    */
   ListMenu equipGrid;
   /**
    * Index into that same filtered vector; selectedSlot reads it with no empty check, and
    * selectedEquipment checks only for an empty list, so it must stay below the vector's size.
    */
   int equipIndex;
   boolean equipSucceeded;
   public static final int[] fillColors = new int[]{-19454, -19454, -19454, -12792, -12792, -12792, -329711, -329711, -329711,
         -4589294, -11337959, -11337959, -11337959, -11337959, -11337959};
   public static ScreenAsset effect;
   public int effectFrame;
   /**
    * Sized from inventory category 0, the same vector that currentTreasure, currentTreasureAttr
    * and treasureList read.
    */
   ListMenu treasureGrid;
   int treasureIndex;
   /**
    * Result flags written by applyTreasure: itemUsedUp when the last unit went or none was left,
    * statRaised when permanent bonuses were applied, askPurchase when soulCount ran out,
    * statCapped when the targeted stat is at its cap.
    */
   public boolean itemUsedUp;
   public boolean statRaised;
   public boolean askPurchase;
   public boolean statCapped;
   /**
    * Set by applyTreasure either to the purchase prompt or to the hero's name followed by each
    * raised stat and its amount.
    */
   public String message;
   /**
    * Panel geometry set by startPanelAnimation: panelX to panelHeight hold the starting rectangle,
    * contentX to contentHeight the full-size rectangle centred on the same point, and maxX and
    * maxY start at the panel's corner.
    */
   int panelX;
   int panelY;
   int panelWidth;
   int panelHeight;
   int contentX;
   int contentY;
   int contentWidth;
   int contentHeight;
   int maxX;
   int maxY;
   /**
    * Growth per step: 8 for layout type 0, and width / 10 for type 2.
    */
   int slideStep;
   /**
    * Starts true and is cleared only by startPanelAnimation and closePanel.
    */
   boolean slideDone = true;
   boolean slideClosing;
   int layoutType;
   public int returnMode;
   GameState core;
   /**
    * Array copy of GameState.party made in show; the CharacterData objects are shared with the
    * party, so healing and stat changes made here act on the party itself.
    */
   CharacterData[] heroes;
   ItemData currentItem;
   public boolean closing;
   public boolean active;
   public int mode;
   public int listTop;
   public int listBottom;
   /**
    * Cursor into entries; selectedEntry is the only reader that clamps it to the list size.
    */
   private int entryIndex;
   /**
    * Units and total cost of the pending trade, read by buyEntry and sellEntry; neither method
    * computes them.
    */
   private int quantity;
   private int totalPrice;
   /**
    * Mixed list of InventorySlot and MenuFrame objects; every reader tests the type with
    * instanceof and yields 0 or null for any other type.
    */
   private Vector entries = new Vector();
   Animation entryTip;
   /**
    * Computed in show as the centred view origin plus the first button's corner plus 8 pixels.
    */
   public int anchorX;
   public int anchorY;
   public int popupMode;
   private SelectionPanel realmList;
   private String alertText;
   Animation banner;
   Animation treasureTip;
   private SelectionPanel skillList;
   Animation skillTip;
   Animation upgradeTip;
   private SelectionPanel relicList;
   public int relicIndex;
   Animation relicTip;
   public int skillIndex;
   /**
    * Hero cursors: currentIndex picks the hero for equipment and counters, heroIndex the hero
    * whose skills targetSkill reads, healHeroIndex the target of a type 3 heal, and activeHero the
    * hero that treasures act on.
    */
   public int currentIndex;
   public int heroIndex;
   public int healHeroIndex;
   public int activeHero;
   /**
    * Reset to 0 by resetCounters, which also loads animLimit from the current hero's stats.
    */
   public int animTick;
   public int animLimit;
   /**
    * show centres the view with (screen - view) >> 1; for example, a screen 240 wide with a view
    * 176 wide gives a left edge of 32.
    */
   public int screenWidth;
   public int screenHeight;
   public int viewWidth;
   public int viewHeight;

   // Prepares all panels and lists when the screen is opened in the given mode.
   public void show(int newMode) {
      this.closing = false;
      // The array length follows the party size, and heroes[i] is paired with heroRecords[i], so
      // there must be at least as many records as party members.
      this.heroes = new CharacterData[GameState.party.size()];
      GameState.party.copyInto(this.heroes);

      for(int index = 0; index < this.heroes.length; ++index) {
         this.heroes[index].init(GameState.heroRecords[index].level, GameState.heroRecords[index].experience);
      }

      // Both cursors go back to the first hero before resetCounters and createEquipList read
      // currentHero.
      this.currentIndex = 0;
      this.activeHero = 0;
      int rowHeight = GameFonts.font.lineHeight() + 5;
      this.menuList = new SelectionPanel(menuItems, GameFonts.font.textWidth(menuItems[0]), rowHeight, menuItems.length, GameFonts.font);
      // The shift binds after the subtraction, so this is half of the spare width.
      int left = this.screenWidth - this.viewWidth >> 1;
      int top = this.screenHeight - this.viewHeight >> 1;
      this.anchorX = left + this.buttonBounds[0][0] + 8;
      this.anchorY = top + this.buttonBounds[0][1] + 8;
      this.resetCounters();
      this.refreshStatus();
      // Cleared here because the entries list is not rebuilt in show and may be shorter than
      // before.
      this.entryIndex = 0;
      // At the last realm there is nothing left to list, so a banner is shown instead and
      // popupMode is set to 1.
      if (this.heroes[0].realmLevel >= this.heroes[0].realms.length - 1) {
         this.popupMode = 1;
         this.showBanner("恭喜您，修为已经修炼到渡劫期，您已经成为一代高手!");
      } else {
         this.buildRealmList();
      }

      this.createEquipList();
      this.showTreasureTip(this.currentTreasure());
      this.createItemList();
      // buildRelicList updates relicIndex from the new panel's selection before currentRelic reads
      // it on the next line; with no dialogs, the old relicIndex stays in place.
      this.buildRelicList(GameState.dialogs);
      this.showRelicTip(this.currentRelic());
      this.initPanels();
      // mode and active are set last, once every panel and tip exists.
      this.mode = newMode;
      this.active = true;
   }

   private void buildSkillList(Vector skills) {
      // With no skills the previous skillList is kept unchanged.
      if (skills.isEmpty()) {
         return;
      }

      String[] labels = new String[skills.size()];

      for(int index = 0; index < labels.length; ++index) {
         // Labels are the toString of each Skill, in list order.
         labels[index] = ((Skill)skills.elementAt(index)).toString();
      }

      int width = 100;
      int height = 20;
      int size = skills.size();
      // Visible rows are capped at 2: one skill gives one row, five skills give two.
      int rows = 2;
      if (size < rows) {
         rows = size;
      }

      this.skillList = new SelectionPanel(labels, width, height, rows, GameFonts.font);
   }

   private void showSkillTip(Skill skill) {
      if (skill == null) {
         this.skillTip = null;
      } else {
         int width = 262;
         int height = 40;
         int lineHeight = GameFonts.font.lineHeight() + 2;
         this.skillTip = new Animation(skill.description(false), width, GameFonts.font, darkStyle, (byte)1);
         this.skillTip.layout(height, lineHeight, 1);
      }
   }

   private void showRelicTip(Dialog relic) {
      // A null relic clears the tip; otherwise the dialog text is wrapped into a taller 262 by 95
      // block so longer text fits.
      if (relic == null) {
         this.relicTip = null;
      } else {
         int width = 262;
         int height = 95;
         int lineHeight = GameFonts.font.lineHeight() + 2;
         this.relicTip = new Animation(relic.text, width, GameFonts.font, darkStyle, (byte)1);
         this.relicTip.layout(height, lineHeight, 1);
      }
   }

   private void buildRelicList(Vector relics) {
      // With no relics, relicList and relicIndex keep their previous values.
      if (relics.isEmpty()) {
         return;
      }

      String[] labels = new String[relics.size()];

      for(int index = 0; index < labels.length; ++index) {
         labels[index] = ((DialogEntry)relics.elementAt(index)).toString();
      }

      // Rows are capped at 2, the same way as the skill list; a single relic gives one row.
      int size = relics.size();
      int rows = 2;
      int width = 262;
      int height = 20;
      if (size < rows) {
         rows = size;
      }

      this.relicList = new SelectionPanel(labels, width, height, rows, GameFonts.font);
      // relicIndex takes the new panel's starting selection, so currentRelic and the tip match the
      // rebuilt list.
      this.relicIndex = this.relicList.getSelection();
   }

   private void showUpgradeTip(Skill skill) {
      // Uses the long form description(true) in a wider 302 by 61 block, and passes 0 rather than
      // 1 as the last style argument.
      if (skill == null) {
         this.upgradeTip = null;
      } else {
         int width = 302;
         int height = 61;
         int lineHeight = GameFonts.font.lineHeight() + 2;
         this.upgradeTip = new Animation(skill.description(true), width, GameFonts.font, darkStyle, (byte)0);
         this.upgradeTip.layout(height, lineHeight, 1);
      }
   }

   private void showTreasureTip(MenuFrame frame) {
      // A null frame, which means an empty category 0, clears the tip instead of showing empty
      // text.
      if (frame == null) {
         this.treasureTip = null;
      } else {
         int width = 262;
         int height = 40;
         int lineHeight = GameFonts.font.lineHeight() + 2;
         this.treasureTip = new Animation(frame.description(), width, GameFonts.font, darkStyle, (byte)1);
         this.treasureTip.layout(height, lineHeight, 1);
      }
   }

   // Lists the names of the realms above the first hero's current one.
   private void buildRealmList() {
      // Holds the realms above the current one; for example, 9 realms with realmLevel 3 gives 5
      // names, realms[4] to realms[8].
      String[] names = new String[this.heroes[0].realms.length - (this.heroes[0].realmLevel + 1)];
      // Zero length means the hero is on the last realm, so realmList is set to null rather than
      // keeping an empty panel.
      if (names.length == 0) {
         this.realmList = null;
         return;
      }

      for(int index = 0; index < names.length; ++index) {
         names[index] = this.heroes[0].realms[index + (this.heroes[0].realmLevel + 1)].name;
      }

      this.realmList = new SelectionPanel(names, 120, 30, 3, GameFonts.font);
   }

   private void showBanner(String text) {
      // Unlike the tips, the banner has no null case; its fixed 134 by 132 block is drawn in
      // highlightStyle.
      int width = 134;
      int height = 132;
      int lineHeight = GameFonts.font.lineHeight() + 2;
      this.banner = new Animation(text, width, GameFonts.font, highlightStyle, (byte)1);
      this.banner.layout(height, lineHeight, 1);
   }

   private void showEntryTip(Object entry) {
      if (entry == null) {
         this.entryTip = null;
      } else {
         // An entry that is neither MenuFrame nor InventorySlot still gets a tip, with empty text.
         String text = "";
         if (entry instanceof MenuFrame) {
            text = ((MenuFrame)entry).description();
         } else if (entry instanceof InventorySlot) {
            text = ((InventorySlot)entry).description();
         }

         int width = 262;
         int height = 40;
         int lineHeight = GameFonts.font.lineHeight() + 2;
         this.entryTip = new Animation(text, width, GameFonts.font, darkStyle, (byte)1);
         this.entryTip.layout(height, lineHeight, 1);
      }
   }

   // Remembers the current mode and switches to the popup mode.
   private void enterPopupMode() {
      // The previous mode is kept in returnMode so the popup (mode 6) can return to it.
      this.returnMode = this.mode;
      this.mode = 6;
   }

   private void createEquipList() {
      CharacterData hero = this.currentHero();
      // The item type is equipTypes indexed by the hero's equipSlot, so the grid size reflects the
      // items of that type at the moment of the call.
      Vector items = GameState.inventory.itemsOfType(hero.equipTypes[hero.equipSlot]);
      this.equipGrid = new ListMenu(items.size(), 1, 10);
   }

   private void createItemList() {
      this.treasureGrid = new ListMenu(GameState.inventory.categories[0].size(), 2, 12);
   }

   private ItemData equippedItem() {
      CharacterData hero = this.currentHero();
      // The item the current hero has in the selected slot, as opposed to selectedEquipment, which
      // is the inventory item under the cursor.
      return hero.equipment[hero.equipSlot];
   }

   private InventorySlot selectedSlot() {
      CharacterData hero = this.currentHero();
      // Has no empty check, so it needs at least equipIndex + 1 matching items; elementAt throws
      // otherwise.
      return (InventorySlot)GameState.inventory.itemsOfType(hero.equipTypes[hero.equipSlot]).elementAt(this.equipIndex);
   }

   private ItemData selectedEquipment() {
      CharacterData hero = this.currentHero();
      Vector items = GameState.inventory.itemsOfType(hero.equipTypes[hero.equipSlot]);
      if (items.isEmpty()) {
         return null;
      } else {
         InventorySlot slot = (InventorySlot)items.elementAt(this.equipIndex);
         return slot.item;
      }
   }

   private MenuFrame currentTreasure() {
      Vector items = GameState.inventory.categories[0];
      // An empty category returns null, which showTreasureTip and applyTreasure treat as having
      // nothing to show or use.
      if (items.isEmpty()) {
         return null;
      } else {
         return (MenuFrame)items.elementAt(this.treasureIndex);
      }
   }

   /**
    * Same lookup as currentTreasure, but returns the frame's ShopData, which hasTreasureEffect
    * takes.
    */
   private ShopData currentTreasureAttr() {
      Vector items = GameState.inventory.categories[0];
      if (items.isEmpty()) {
         return null;
      } else {
         MenuFrame frame = (MenuFrame)items.elementAt(this.treasureIndex);
         return frame.item;
      }
   }

   private Vector treasureList() {
      return GameState.inventory.categories[0];
   }

   private Object selectedEntry() {
      if (this.entries.isEmpty()) {
         return null;
      } else {
         // This clamps entryIndex back onto the list after a sale removed the last element it
         // pointed at.
         if (this.entryIndex > this.entries.size() - 1) {
            this.entryIndex = this.entries.size() - 1;
         }

         return this.entries.elementAt(this.entryIndex);
      }
   }

   private int selectedEntryPrice() {
      if (this.entries.isEmpty()) {
         return 0;
      } else {
         // Unit price of the selected entry; unlike selectedEntry, this reads entryIndex without
         // clamping it.
         Object entry = this.entries.elementAt(this.entryIndex);
         if (entry instanceof InventorySlot) {
            return ((InventorySlot)entry).item.price;
         } else {
            return entry instanceof MenuFrame ? ((MenuFrame)entry).item.price : 0;
         }
      }
   }

   private int selectedEntryCount() {
      if (this.entries.isEmpty()) {
         return 0;
      } else {
         Object entry = this.entries.elementAt(this.entryIndex);
         if (entry instanceof InventorySlot) {
            return ((InventorySlot)entry).count;
         } else if (entry instanceof MenuFrame) {
            MenuFrame frame = (MenuFrame)entry;
            return frame.count;
         } else {
            return 0;
         }
      }
   }

   private ItemData selectedEntryItem() {
      if (this.entries.isEmpty()) {
         return null;
      } else {
         Object entry = this.entries.elementAt(this.entryIndex);
         // Only InventorySlot entries yield an item here; a MenuFrame entry returns null.
         return entry instanceof InventorySlot ? ((InventorySlot)entry).item : null;
      }
   }

   private CharacterData currentHero() {
      return this.heroes[this.currentIndex];
   }

   private CharacterData targetHero() {
      return this.heroes[this.heroIndex];
   }

   private Skill targetSkill() {
      CharacterData hero = this.targetHero();
      // skillIndex indexes the target hero's own skills; an empty list returns null instead of
      // reading an index.
      return hero.skills.isEmpty() ? null : (Skill)hero.skills.elementAt(this.skillIndex);
   }

   private Dialog currentRelic() {
      // Unwraps the DialogEntry at relicIndex to its Dialog; with no dialogs it returns null, and
      // showRelicTip then clears the tip.
      return GameState.dialogs.isEmpty() ? null : ((DialogEntry)GameState.dialogs.elementAt(this.relicIndex)).dialog;
   }

   private Skill nextLevelSkill(Skill skill) {
      // The next level is the skillTable entry one past the skill's id.
      return GameState.skillTable[skill.id + 1];
   }

   // A skill counts as healing when it restores health and has no other effect.
   private boolean isHealingSkill(Skill skill) {
      // Type must exceed 2, and healAmount or healPercent must be positive; targeting an enemy,
      // any positive boost, reviving, curing or summoning each rules the skill out.
      return skill.type <= 2 ? false : (skill.healAmount <= 0 && skill.healPercent <= 0 ? false : (skill.targetsEnemy ? false : (skill.attackBoost > 0 ? false : (skill.defenseBoost > 0 ? false : (skill.magicAttackBoost > 0 ? false : (skill.magicDefenseBoost > 0 ? false : (skill.revives ? false : (skill.curesStatus ? false : !skill.summons))))))));
   }

   private boolean hasTreasureEffect(ShopData item) {
      // True for items that are not revive, cure, key or throwable and that have at least one
      // positive restore amount or permanent gain.
      if (!item.revives && !item.curesStatus && !item.isKeyItem && !item.isThrowable && (item.maxHpGain > 0 || item.maxMpGain > 0 || item.hpRestore > 0 || item.hpRestorePercent > 0 || item.mpRestore > 0 || item.mpRestorePercent > 0 || item.attackGain > 0 || item.defenseGain > 0 || item.magicAttackGain > 0 || item.magicDefenseGain > 0)) {
         return true;
      } else {
         return false;
      }
   }

   // Buys the selected entry if there is enough money.
   private boolean buyEntry() {
      if (this.entries.isEmpty()) {
         return false;
      } else {
         Object entry = this.entries.elementAt(this.entryIndex);
         // The purchase needs money of at least totalPrice. It adds quantity units and charges
         // totalPrice, both prepared before this call.
         if (GameState.inventory.money < this.totalPrice) {
            return false;
         } else {
            if (entry instanceof InventorySlot) {
               // Example: quantity 3 with totalPrice 150 and money 200 adds 3 units and leaves
               // money at 50; with money 100, nothing changes and the method returns false.
               GameState.inventory.adjustCount(((InventorySlot)entry).item, this.quantity);
            } else if (entry instanceof MenuFrame) {
               GameState.inventory.adjustCount(((MenuFrame)entry).item, this.quantity);
            }

            GameState.inventory.money -= this.totalPrice;
            return true;
         }
      }
   }

   // Sells the selected entry and drops it from the list once none are left.
   private boolean sellEntry() {
      // A zero totalPrice sells nothing and returns false. When the slot's count reaches 0, the
      // entry is removed, so entryIndex can end up one past the last element.
      if (!this.entries.isEmpty() && this.totalPrice != 0) {
         Object entry = this.entries.elementAt(this.entryIndex);
         if (entry instanceof InventorySlot) {
            // count is read after adjustCount, so the removal check sees the reduced count;
            // selling 2 of 2 removes the entry.
            GameState.inventory.adjustCount(((InventorySlot)entry).item, -this.quantity);
            if (((InventorySlot)entry).count == 0) {
               this.entries.removeElementAt(this.entryIndex);
            }
         } else if (entry instanceof MenuFrame) {
            GameState.inventory.adjustCount(((MenuFrame)entry).item, -this.quantity);
            if (((MenuFrame)entry).count == 0) {
               this.entries.removeElementAt(this.entryIndex);
            }
         }

         // Money goes up by totalPrice for either entry type; an entry of another type still pays
         // out without changing any count.
         GameState.inventory.money += this.totalPrice;
         return true;
      } else {
         return false;
      }
   }

   private boolean isHealthFull(CharacterData hero) {
      // Full means hp at or above maxHp, so an hp pushed above the cap still counts as full.
      return hero.hp < hero.maxHp ? false : true;
   }

   private boolean isPartyHealthFull() {
      for(int index = 0; index < this.heroes.length; ++index) {
         if (this.heroes[index].hp < this.heroes[index].maxHp) {
            return false;
         }
      }

      return true;
   }

   private boolean isEnergyFull(CharacterData hero) {
      return hero.mp < hero.maxMp ? false : true;
   }

   // Type 3 heals one hero, type 4 heals the whole party.
   private boolean applyHealingSkill(Skill skill) {
      if (skill.type == 3) {
         CharacterData hero = this.heroes[this.healHeroIndex];
         if (!this.isHealthFull(hero)) {
            // The percentage part truncates: healAmount 30 and healPercent 10 on maxHp 95 gives 30
            // + 9 = 39, and the result is then capped at maxHp.
            int amount = skill.healAmount + hero.maxHp * skill.healPercent / 100;
            hero.hp += amount;
            if (hero.hp > hero.maxHp) {
               hero.hp = hero.maxHp;
            }

            return true;
         } else {
            this.alertText = "血量已满";
            return false;
         }
      } else {
         if (skill.type == 4) {
            // The heal goes ahead if any hero is missing health, and then every hero is healed;
            // heroes already at full are held at maxHp by the cap.
            if (!this.isPartyHealthFull()) {
               for(int index = 0; index < this.heroes.length; ++index) {
                  CharacterData hero = this.heroes[index];
                  int amount = skill.healAmount + hero.maxHp * skill.healPercent / 100;
                  hero.hp += amount;
                  if (hero.hp > hero.maxHp) {
                     hero.hp = hero.maxHp;
                  }
               }

               return true;
            }

            // Only type 4 sets the full-health hint here. Any type other than 3 or 4 returns false
            // and leaves alertText unchanged.
            this.alertText = "血量已满";
         }

         return false;
      }
   }

   // Uses one of the given item on the active hero; returns whether it was consumed.
   private boolean applyTreasure(MenuFrame frame) {
      // A null frame returns false without touching any flag.
      if (frame == null) {
         return false;
      } else {
         CharacterData hero = this.heroes[this.activeHero];
         if (frame.count > 0) {
            // These three checks reject an item that would do nothing: the hero is full on both
            // counts with no permanent gain, full health with no energy restore or gain, or full
            // energy with no health restore or gain.
            if (this.isHealthFull(hero) && this.isEnergyFull(hero) && frame.item.maxHpGain <= 0 && frame.item.maxMpGain <= 0 && frame.item.attackGain <= 0 && frame.item.defenseGain <= 0 && frame.item.magicAttackGain <= 0 && frame.item.magicDefenseGain <= 0) {
               return false;
            }

            if (this.isHealthFull(hero) && frame.item.mpRestore <= 0 && frame.item.mpRestorePercent <= 0 && frame.item.maxHpGain <= 0 && frame.item.maxMpGain <= 0 && frame.item.attackGain <= 0 && frame.item.defenseGain <= 0 && frame.item.magicAttackGain <= 0 && frame.item.magicDefenseGain <= 0) {
               return false;
            }

            if (this.isEnergyFull(hero) && frame.item.hpRestore <= 0 && frame.item.hpRestorePercent <= 0 && frame.item.maxHpGain <= 0 && frame.item.maxMpGain <= 0 && frame.item.attackGain <= 0 && frame.item.defenseGain <= 0 && frame.item.magicAttackGain <= 0 && frame.item.magicDefenseGain <= 0) {
               return false;
            }

            if (!this.isHealthFull(hero)) {
               // Example: hpRestore 50 and hpRestorePercent 20 on maxHp 300 gives 50 + 60 = 110,
               // capped at maxHp; energy follows the same formula on the next block.
               int amount = frame.item.hpRestore + hero.maxHp * frame.item.hpRestorePercent / 100;
               hero.hp += amount;
               if (hero.hp > hero.maxHp) {
                  hero.hp = hero.maxHp;
               }
            }

            if (!this.isEnergyFull(hero)) {
               int amount = frame.item.mpRestore + hero.maxMp * frame.item.mpRestorePercent / 100;
               hero.mp += amount;
               if (hero.mp > hero.maxMp) {
                  hero.mp = hero.maxMp;
               }
            }

            // With no permanent gain, only statCapped is cleared, and the item is still consumed
            // below.
            if (frame.item.maxHpGain <= 0 && frame.item.maxMpGain <= 0 && frame.item.attackGain <= 0 && frame.item.defenseGain <= 0 && frame.item.magicAttackGain <= 0 && frame.item.magicDefenseGain <= 0) {
               this.statCapped = false;
            } else {
               // Permanent gains need soulCount above 0. A hero whose profile id is 0 refuses
               // gains with all three flags cleared, and any other hero gets the purchase prompt
               // instead.
               if (GameState.inventory.soulCount <= 0) {
                  if (hero.profile.id == 0) {
                     this.statRaised = false;
                     this.askPurchase = false;
                     this.statCapped = false;
                     return false;
                  }

                  this.message = "摄魂不足!是否购买";
                  this.askPurchase = true;
                  this.statRaised = false;
                  return false;
               }

               if (hero.profile.id == 0) {
                  this.statRaised = false;
                  this.askPurchase = false;
                  this.statCapped = false;
                  return false;
               }

               // Only the first positive gain field, in the order max hp, max mp, attack, defense,
               // magic attack, magic defense, is checked against its cap.
               if (frame.item.maxHpGain > 0) {
                  if (hero.isMaxHpCapped()) {
                     this.statRaised = false;
                     this.askPurchase = false;
                     this.statCapped = true;
                     return false;
                  }
               } else if (frame.item.maxMpGain > 0) {
                  if (hero.isMaxMpCapped()) {
                     this.statRaised = false;
                     this.askPurchase = false;
                     this.statCapped = true;
                     return false;
                  }
               } else if (frame.item.attackGain > 0) {
                  if (hero.isAttackCapped()) {
                     this.statRaised = false;
                     this.askPurchase = false;
                     this.statCapped = true;
                     return false;
                  }
               } else if (frame.item.defenseGain > 0) {
                  if (hero.isDefenseCapped()) {
                     this.statRaised = false;
                     this.askPurchase = false;
                     this.statCapped = true;
                     return false;
                  }
               } else if (frame.item.magicAttackGain > 0) {
                  if (hero.isMagicAttackCapped()) {
                     this.statRaised = false;
                     this.askPurchase = false;
                     this.statCapped = true;
                     return false;
                  }
               } else if (frame.item.magicDefenseGain > 0 && hero.isMagicDefenseCapped()) {
                  this.statRaised = false;
                  this.askPurchase = false;
                  this.statCapped = true;
                  return false;
               }

               // Every gain field is added, zero ones included, and message lists each positive
               // gain after the hero's name; recalculate then runs once on the new bonuses.
               this.statRaised = true;
               this.message = hero.profile.name;
               hero.maxHpBonus += frame.item.maxHpGain;
               if (frame.item.maxHpGain > 0) {
                  this.message = this.message + "生命上限增加了" + frame.item.maxHpGain;
               }

               hero.maxMpBonus += frame.item.maxMpGain;
               if (frame.item.maxMpGain > 0) {
                  this.message = this.message + "真气上限增加了" + frame.item.maxMpGain;
               }

               hero.attackBonus += frame.item.attackGain;
               if (frame.item.attackGain > 0) {
                  this.message = this.message + "攻击上限增加了" + frame.item.attackGain;
               }

               hero.defenseBonus += frame.item.defenseGain;
               if (frame.item.defenseGain > 0) {
                  this.message = this.message + "防御上限增加了" + frame.item.defenseGain;
               }

               hero.magicAttackBonus += frame.item.magicAttackGain;
               if (frame.item.magicAttackGain > 0) {
                  this.message = this.message + "魔攻上限增加了" + frame.item.magicAttackGain;
               }

               hero.magicDefenseBonus += frame.item.magicDefenseGain;
               if (frame.item.magicDefenseGain > 0) {
                  this.message = this.message + "魔防上限增加了" + frame.item.magicDefenseGain;
               }

               hero.recalculate();
            }

            // One unit is removed, and an adjustCount result at or below 0 marks the item as used
            // up.
            if (GameState.inventory.adjustCount(frame.item, -1) <= 0) {
               this.itemUsedUp = true;
            } else {
               this.itemUsedUp = false;
            }

            // After a stat raise, itemUsedUp is forced to false even if the last unit was used.
            if (this.statRaised) {
               this.itemUsedUp = false;
            }

            return true;
         } else {
            this.itemUsedUp = true;
            return false;
         }
      }
   }

   // Sets up the opening animation of a panel centred on (centerX, centerY).
   private void startPanelAnimation(int centerX, int centerY, int width, int height, int type) {
      // Kept so that the slide code and closePanel know which shape this panel grows from.
      this.layoutType = type;
      switch(type) {
      // Type 0 starts as a full-width strip of zero height on the centre line; for example, centre
      // (120, 100) with width 200 and height 80 gives panelX 20 and contentY 60.
      case 0:
         this.panelX = centerX - (width >> 1);
         this.panelY = centerY;
         this.panelWidth = width;
         this.panelHeight = 0;
         this.contentX = centerX - (width >> 1);
         this.contentY = centerY - (height >> 1);
         this.contentWidth = width;
         this.contentHeight = height;
         this.maxX = this.panelX;
         this.maxY = this.panelY;
         this.slideStep = 8;
         break;
      // Type 2 starts as a 5 by 5 box whose corner is 5 pixels up and left of the centre, and
      // grows by width / 10, which is 20 for a width of 200.
      case 2:
         this.panelX = centerX - 5;
         this.panelY = centerY - 5;
         this.panelWidth = 5;
         this.panelHeight = 5;
         this.contentX = centerX - (width >> 1);
         this.contentY = centerY - (height >> 1);
         this.contentWidth = width;
         this.contentHeight = height;
         this.maxX = this.panelX;
         this.maxY = this.panelY;
         this.slideStep = width / 10;
         break;
      // Any other type leaves the previous geometry in place but still starts a slide and enters
      // popup mode.
      default:
         break;
      }

      // Both flags false marks a panel that is opening; closePanel sets slideClosing to mark one
      // that is closing.
      this.slideClosing = false;
      this.slideDone = false;
      this.enterPopupMode();
   }

   private void closePanel() {
      // Reuses the geometry from the last startPanelAnimation and enters popup mode again, which
      // saves the current mode in returnMode.
      this.slideDone = false;
      this.slideClosing = true;
      this.enterPopupMode();
   }

   private void resetCounters() {
      // Uses currentHero, so currentIndex must be set first, as show does before calling this.
      CharacterData hero = this.currentHero();
      this.animTick = 0;
      // The animTick limit comes from the hero's third stat level entry.
      this.animLimit = hero.stats.levels[2].value;
   }
}
