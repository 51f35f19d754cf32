package unnamed;

import java.util.Vector;

public class SceneManager {
    // 等级/经验标签
    public static final String[] levelExpLabels = new String[] { "等级", "经验" };
    // 属性行名称（生命/真气/攻击/防御/魔攻/魔防/暴击/躲避）
    public static final String[] attributeNames = new String[] { "生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避" };
    // 系统菜单项（保存/读取/设置/关于/帮助/回主菜单）
    public static final String[] menuItems = new String[] { "保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单"};
    public static final String[] equipActions = new String[] { "装备", "取消"};
    public static final String[] upgradeLabels = new String[] { "升级"};
    public static final String[] confirmLabels = new String[] { "确定", "返回" };
    public static final String[] upgradeBackLabels = new String[] { "升级", "返回" };
    // 单价/持有数标签
    public static final String[] priceLabels = new String[] { "单价：", "持有数：" };
    public static final TextStyle whiteStyle = new TextStyle(16777215, 0, (byte) 0);
    public static final TextStyle darkRedStyle = new TextStyle(4856832, 0, (byte) 0);
    public static final TextStyle colorScheme = new TextStyle(16767630, 3937536, (byte) 1);
    /**
     * Three +1 steps then three -1 steps sum to zero, so each cycle ends where it began.
     */
    public static final byte[] bounceOffsets = new byte[] {
        (byte) 1, (byte) 1, (byte) 1, (byte) -1, (byte) -1, (byte) -1 };
    /**
     * Each column index is held for three entries.
     */
    public static final byte[] columnIndexes = new byte[] { 
        (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 2, (byte) 2, (byte) 2 };
    /**
     * Rises from 0 to 3 and back to 1 over 18 entries, each value held for three entries, so the
     * cycle can repeat without a jump.
     */
    public static final byte[] bobOffsets = new byte[] { 
        (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 1, 
        (byte) 2, (byte) 2, (byte) 2, (byte) 3, (byte) 3, (byte) 3,
        (byte) 2, (byte) 2, (byte) 2, (byte) 1, (byte) 1, (byte) 1 };
    Menu itemMenu;
    Animator itemSource;
    int animFrame;
    boolean optionFlag;
    public static final int[] cursorColors = new int[] { 
    		-19454,-19454,-19454,-12792,-12792,-12792,-329711,-329711,-329711,-4589294,-11337959,-11337959,-11337959,-11337959,-11337959
    		 };
    public static Animation animation;
    public int frameIndex;
    Animator gridCursor;
    int counter;
    public boolean statusFlag4;
    public boolean busy;
    public boolean statusFlag5;
    public boolean limitReached;
    public String message;
    int panelX;
    int panelY;
    int boxWidth;
    int panelHeight;
    // 内容区域
    int innerX;
    int innerY;
    int innerWidth;
    int innerHeight;
    int anchorX;
    int anchorY;
    int depth;
    boolean active = true;
    boolean fading;
    // 布局模式：0=从中心横向展开，2=从中心小框放大
    int layoutMode;
    public int previousTab;
    //游戏本体
    GameCanvas gameMain;
    Player[] heroes;
    EquipKind currentEquip;
    public boolean closing;
    public boolean opened;
    public int currentTab;
    public int columns;
    public int mode;
    private int listIndex;
    private int amountTemp;
    private int confirmCount;
    private Vector entries = new Vector<>();
    Dialog listWidget;
    public int mapX;
    public int mapY;
    //完成度
    public int finished;
    private Menu menuPanel;
    private String detailTitle;
    Dialog dialogAnimation;
    Dialog hintWidget;
    private Menu itemPanel;
    Dialog footerWidget;
    Dialog buttonAnimation;
    private Menu barMenu;
    public int questIndex;
    Dialog descLabel;
    public int cursorIndex;
    public int activeHeroIdx;
    public int secondaryHeroIdx;
    public int targetHeroIdx;
    public int equipSlot;
    public int attributeIndex;
    public int attributeValue;
    public int canvasWidth;
    public int canvasHeight;
    public int clipWidth;
    public int clipHeight;

    public void initScreen(int screenMode) {
    	closing = false;
    	// The party is copied into an array. heroInfo must have at least as many entries as
    	// partyMembers, or the loop below runs past its end.
    	heroes = new Player[GameCanvas.partyMembers.size()];
    	GameCanvas.partyMembers.copyInto(heroes);
    	for (int i = 0; i < this.heroes.length; i++) {
        	heroes[i].init(GameCanvas.heroInfo[i].name, GameCanvas.heroInfo[i].level);
        }
    	// Reset before initBattleStats and initItemBar, which both read activeHero().
    	activeHeroIdx = 0;
    	equipSlot = 0;
    	//构建菜单
    	int menuY = Draw.font.height() + 5;
    	// All menu items are four characters, so the first item's width fits every row.
    	itemMenu = new Menu(menuItems, Draw.font.stringWidth(menuItems[0]), menuY, menuItems.length,Draw.font);
    	// 画面居中偏移
    	int offsetX = canvasWidth - clipWidth >>1;
    	int offsetY = canvasHeight - clipHeight >>1;
    	// The map point sits 8 pixels inside the first slot, shifted by the same centering offset.
    	mapX = offsetX+slotPositions[0][0]+8;
    	mapY = offsetY+slotPositions[0][1]+8;
    	initBattleStats();
		loadImages();
		listIndex = 0;
		// At the last stage there is nothing left to list, so no skill menu is built.
		// buildSkillMenu is only reached when at least one stage remains, which keeps its array
		// size positive.
		if(heroes[0].stage >= heroes[0].items.length-1) {
			finished = 1;
			showMessage("恭喜您，修为已经修炼到渡劫期，您已经成为一代高手!");
		} else {
			buildSkillMenu();
		}
		initItemBar();
		setItemLabel(currentItemAt());
		initPocketBar();
		// buildShopMenu must run before setMessageLabel, because it sets the questIndex that
		// selectedMessage reads.
		buildShopMenu( GameCanvas.activeQuests);
		setMessageLabel(selectedMessage());
		refreshDetailLines();
		// The tab is switched and opened is set only after every panel exists.
		currentTab = screenMode;
		opened = true;
    }
    private void buildItemMenu(Vector vector) {
    	// An empty list returns early and leaves the previous itemPanel in place.
    	if(vector.isEmpty()) return;
    	String[] temp = new String[vector.size()];
    	for (int i = 0; i < temp.length; i++) {
    		temp[i]=((GameObject)vector.elementAt(i)).toString();
		}
    	// Lists shorter than 5 show all rows; longer ones show 5 visible rows.
    	if(vector.size()<5){
    		itemPanel = new Menu(temp, 100, 20, vector.size(),Draw.font);
    	} else {
    		itemPanel = new Menu(temp, 100, 20, 5,Draw.font);
    	}
    }
    private void setSkillLabel(GameObject item) {
        if (item == null) {
            footerWidget = null;
            return;
        }
        int width = 181;
        int height = 66;
        int lineHeight = Draw.font.height() + 2;
        footerWidget = new Dialog(item.label(false), width, Draw.font, darkRedStyle, (byte) 1);
        footerWidget.setLayout(height, lineHeight, 1);
    }
    private void setMessageLabel(Item item) {
        if (item == null) {
            descLabel = null;
            return;
        }
        int width = 181;
        int height = 66;
        int lineHeight = Draw.font.height() + 2;
        descLabel = new Dialog(item.name, width, Draw.font, darkRedStyle, (byte) 1);
        descLabel.setLayout(height, lineHeight, 1);
    }
    private void buildShopMenu(Vector vector) {
    	// An empty list returns early and leaves the previous barMenu and questIndex unchanged.
    	if(vector.isEmpty()) return;
    	String[] temp = new String[vector.size()];
    	for (int i = 0; i < temp.length; i++) {
    		temp[i]=((TeamMember)vector.elementAt(i)).toString();
		}
    	// The shop shows at most 7 visible rows.
    	if(vector.size()<7) {
    		barMenu = new Menu(temp, 140, 20, vector.size(),Draw.font);
    	} else {
    		barMenu = new Menu(temp, 140, 20, 7,Draw.font);
    	}
    	// questIndex is taken from the newly built menu, so it always matches the current entries.
    	questIndex = barMenu.selectedIndex();
    }
    private void setUpgradeLabel(GameObject item) {
    	if (item == null) {
    		buttonAnimation = null;
            return;
        }
        int width = 222;
        int height = 61;
        int lineHeight = Draw.font.height() + 2;
        buttonAnimation = new Dialog(item.label(true), width, Draw.font, darkRedStyle, (byte) 0);
        buttonAnimation.setLayout(height, lineHeight, 1);
    }
    private void setItemLabel(ItemSlot slot) {
        if (slot == null) {
            hintWidget = null;
            return;
        }
        int width = 181;
        int height = 66;
        int lineHeight = Draw.font.height() + 2;
        hintWidget = new Dialog(slot.getDescription(), width, Draw.font, darkRedStyle, (byte) 1);
        hintWidget.setLayout(height, lineHeight, 1);
    }
    // 列出主角尚未达到的修为阶段
    private void buildSkillMenu() {
        // Size is the number of stages after the current one: 9 stages with stage 5 gives 3.
        String[] temp = new String[this.heroes[0].items.length - (this.heroes[0].stage + 1)];
        if (temp.length == 0) {
        	menuPanel = null;
            return;
        }
        for (int i = 0; i < temp.length; i++) {
        	temp[i] = this.heroes[0].items[i+(this.heroes[0].stage + 1)].id;
        }
        menuPanel = new Menu(temp, 120, 30, 3, Draw.font);
    }
    private void showMessage(String text) {
        int width = 134;
        int height = 132;
        int lineHeight = Draw.font.height() + 2;
        dialogAnimation = new Dialog(text, width, Draw.font, colorScheme, (byte) 1);
        dialogAnimation.setLayout(height, lineHeight, 1);
    }
    private void setDetailLabel(Object obj) {
        if (obj == null) {
            listWidget = null;
            return;
        }
        String label = "";
        if (obj instanceof ItemSlot) {
            label = ((ItemSlot) obj).getDescription();
        } else if (obj instanceof CardEntry) {
            label = ((CardEntry) obj).getDescription();
        }
        int width = 183;
        int height = 66;
        int lineHeight = Draw.font.height() + 2;
        listWidget = new Dialog(label, width, Draw.font, darkRedStyle, (byte) 1);
        listWidget.setLayout(height, lineHeight, 1);
    }
    // 记住当前界面，切换到过渡状态 6
    private void pushState() {
        // Calling this twice in a row would store 6 as the tab to return to.
        previousTab = currentTab;
        currentTab = 6;
    }
    private void initItemBar() {
        Player hero = activeHero();
        Vector vec = GameCanvas.inventory.listFor(hero.itemKeys[hero.selectedSlot]);
        itemSource = new Animator(vec.size(), 2, 6);
    }
    private void initPocketBar() {
        gridCursor = new Animator(GameCanvas.inventory.lists[0].size(), 4, 8);
    }
    private EquipKind currentItem() {
    	Player hero = activeHero();
    	return hero.skills[hero.selectedSlot];
    }
    private CardEntry currentInventoryEntry() {
    	Player hero = activeHero();
        Vector vec = GameCanvas.inventory.listFor( hero.itemKeys[hero.selectedSlot]);
        // Unlike currentEquipItem, there is no empty check here. The list must be non-empty and
        // animFrame in range.
        return (CardEntry)vec.elementAt(animFrame);
    }
    private EquipKind currentEquipItem() {	
    	Player hero = activeHero();
    	Vector vec = GameCanvas.inventory.listFor( hero.itemKeys[hero.selectedSlot]);
        if(vec.isEmpty())return null;
        return ((CardEntry)vec.elementAt(animFrame)).kind;
    }
    private ItemSlot currentItemAt() {
    	 Vector vec = GameCanvas.inventory.lists[0];
    	 if(vec.isEmpty())return null;
        // counter must be a valid index into lists[0].
        return (ItemSlot)vec.elementAt(counter);
    }
    private Prop currentItemAsset() {
        Vector vector = GameCanvas.inventory.lists[0];
        if (vector.isEmpty()) {
            return null;
        }
        return ((ItemSlot) vector.elementAt(counter)).prop;
    }
    private Vector currentList() {
        return GameCanvas.inventory.lists[0];
    }
    private Object selectedEntry() {
        if(entries.isEmpty()) return null;
        // undoConsume can remove the last entry, so listIndex is pulled back to the new end before
        // reading.
        if(listIndex > entries.size()-1) listIndex = entries.size()-1;
    	return entries.elementAt(listIndex);
    }
    private int selectedCount() {
        if(entries.isEmpty()) return 0;
        Object obj = entries.elementAt(listIndex);
        if(obj instanceof CardEntry) {
            // Entries carry a unit price: a card's cost or a prop's price.
            return ((CardEntry) obj).kind.cost;
        }
        if(obj instanceof ItemSlot) {
            return ((ItemSlot) obj).prop.price;
        }
        return 0;
    }
    private int selectedInvCount() {
        if(entries.isEmpty()) return 0;
        Object obj = entries.elementAt(listIndex);
        if(obj instanceof CardEntry) {
            return ((CardEntry) obj).count;
        }
        if(obj instanceof ItemSlot) {
            return ((ItemSlot) obj).count;
        }
        return 0;
    }
    private EquipKind selectedWeapon() {
        if(entries.isEmpty()) return null;
        Object obj = entries.elementAt(listIndex);
        if(obj instanceof CardEntry) {
            return ((CardEntry) obj).kind;
        }
        return null;
    }
    private Player activeHero() {
        return heroes[activeHeroIdx];
    }
    private Player secondaryHero() {
        return heroes[secondaryHeroIdx];
    }
    private GameObject secondarySkill() {
    	Player hero = secondaryHero();
    	if(hero.bag.isEmpty())return null;
        // cursorIndex must be within the secondary hero's bag.
        return (GameObject)hero.bag.elementAt(cursorIndex);
    }
    private Item selectedMessage() {
    	if(GameCanvas.activeQuests.isEmpty())return null;
        return ((TeamMember)GameCanvas.activeQuests.elementAt(questIndex)).item;
    }
    private GameObject nextSkill(GameObject ability) {
        // The following skill is the object at id + 1, so id + 1 must stay inside
        // GameCanvas.objects.
        return GameCanvas.objects[ability.id + 1];
    }
    private boolean isDirectSkill(GameObject skill) {
        if ((skill.kind > 2) && ((skill.hpValue > 0) || (skill.mpValue > 0))
                && (! skill.consumable) && (skill.cooldown <= 0)
                && (skill.reviveCooldown <= 0) && (skill.poisonTurns <= 0)
                && (skill.stunTurns <= 0) && (! skill.stackable)
                && (! skill.selectable) && (! skill.locked)) {
            return true;
        } else {
            return false;
        }
    }
    private boolean hasEffect(Prop consumable) {
        if(!consumable.equipOnly && !consumable.unique && !consumable.usableInBattle && !consumable.locked && 
        		(consumable.hpMax > 0 || consumable.mpMax > 0 || consumable.hpHeal > 0 || consumable.hpHealPercent > 0 || consumable.mpHeal > 0 || consumable.mpHealPercent > 0 || consumable.atk > 0 || consumable.def > 0 || consumable.matk > 0 ||consumable.mdef > 0)) {
        	return true;
        } else {
        	return false;
        }
    }
    // 金钱足够时买入所选条目
    private boolean tryConsumeStock() {
        if(entries.isEmpty()) {
        	return false;
        }
        Object obj = entries.elementAt(listIndex);
        // confirmCount is the total price and amountTemp the quantity. Exact funds are enough, and
        // gold is only deducted after the amount is added.
        if(GameCanvas.inventory.gold >= confirmCount) {
	        if((obj instanceof CardEntry)) {
	        	GameCanvas.inventory.addAmount(((CardEntry) obj).kind, amountTemp);
	        } else if((obj instanceof ItemSlot)) {
	        	GameCanvas.inventory.addAmount(((ItemSlot) obj).prop, amountTemp);
	        }
	        GameCanvas.inventory.gold -= confirmCount;
	        return true;
        } else {
        	return false;
        }
    }
    // 卖出所选条目，数量为零时从列表移除
    private boolean undoConsume() {
        // A zero total means nothing is sold and gold stays unchanged.
        if(entries.isEmpty() || confirmCount==0) {
            return false;
        }
        Object obj = entries.elementAt(listIndex);
        if((obj instanceof CardEntry)) {
            GameCanvas.inventory.addAmount(((CardEntry) obj).kind, -amountTemp);
            // The entry is dropped when its count reads zero after the sale, so listIndex may then
            // point past the end.
            if(((CardEntry) obj).count == 0) entries.removeElementAt(listIndex);
        } else if((obj instanceof ItemSlot)) {
        	GameCanvas.inventory.addAmount(((ItemSlot) obj).prop, -amountTemp);
        	if(((ItemSlot) obj).count == 0) entries.removeElementAt(listIndex);
        }
        GameCanvas.inventory.gold += confirmCount;
        return true;
    }
    private boolean isHpFull(Player hero) {
        if ((hero.hp >= hero.maxHp)) {
        	return true;
        } else {
        	return false;
        }
    }
    private boolean allHeroesFull() {
    	for (int i = 0; i < heroes.length; i++) {
    		if ((heroes[i].hp < heroes[i].maxHp)) {
            	return false;
            }
        }
    	return true;   
    }
    private boolean isMpFull(Player hero) {
        if ((hero.mp >= hero.maxMp)) {
        	return true;
        } else {
        	return false;
        }
     }
    // 类型 3 治疗单个目标，类型 4 治疗全队
    private boolean applySkillHeal(GameObject skillData) {
    	if(skillData.kind == 3) {
	    	Player hero = this.heroes[this.targetHeroIdx];
	        if(!isHpFull(hero)) {
	        	// mpValue is used as a percent of max HP, and multiplying first keeps the
	        	// fraction: hpValue 50, maxHp 400, mpValue 10 gives 50 + 40 = 90, clamped to
	        	// maxHp.
	        	int i = skillData.hpValue+hero.maxHp*skillData.mpValue/100;
	        	hero.hp += i;
	        	if (hero.hp > hero.maxHp) hero.hp = hero.maxHp;
	        	return true;
	        }
	        // An already full target sets the title and reports failure.
	        this.detailTitle = "血量已满";
    	} else if(skillData.kind == 4) {
    		// Succeeds if any member is hurt. Members already at full HP are healed too, then
    		// clamped.
    		if(!allHeroesFull()) {
	    		for (int i = 0; i < heroes.length; i++) {
	        		Player hero = this.heroes[i];
	        		int j = skillData.hpValue+hero.maxHp*skillData.mpValue/100;
		        	hero.hp += j;
		        	if (hero.hp > hero.maxHp) hero.hp = hero.maxHp;
		        }
	    		return true;
    		}
    		this.detailTitle = "血量已满";
    	}
    	return false;
	}
    // 使用物品：先回复生命/真气，再提升属性上限，最后扣除一个
    private boolean applyItemEffect(ItemSlot slot) {
        if(slot == null) {
        	return false;
        }
        // The target hero is picked by equipSlot, not activeHeroIdx.
        Player hero = this.heroes[this.equipSlot];
        if (slot.count > 0) {
	        // These three checks reject an item that would do nothing: no cap boost and nothing to
	        // restore. The stack count is left as it was.
	        if (isHpFull(hero) && isMpFull(hero) && slot.prop.hpMax <= 0 && slot.prop.mpMax <= 0 && slot.prop.atk <= 0
	        		&& slot.prop.def <= 0 && slot.prop.matk <= 0 && slot.prop.mdef <= 0) {
	        	return false;
	        }
	        if (isHpFull(hero) && slot.prop.mpHeal <= 0 && slot.prop.mpHealPercent <= 0 && slot.prop.hpMax <= 0 && slot.prop.mpMax <= 0
	        		&& slot.prop.atk <= 0 && slot.prop.def <= 0 && slot.prop.matk <= 0 && slot.prop.mdef <= 0) {
	        	return false;
	        }
	        if (isMpFull(hero) && slot.prop.hpHeal <= 0 && slot.prop.hpHealPercent <= 0 && slot.prop.hpMax <= 0 && slot.prop.mpMax <= 0
	        		&& slot.prop.atk <= 0 && slot.prop.def <= 0 && slot.prop.matk <= 0 && slot.prop.mdef <= 0) {
	        	return false;
	        }
	        if (!isHpFull(hero)) {
	        	// hpHeal 20 plus 25 percent of a 300 max gives 20 + 75 = 95, clamped to maxHp.
	        	int i = slot.prop.hpHeal+hero.maxHp*slot.prop.hpHealPercent/100;
	        	hero.hp += i;
	        	if (hero.hp > hero.maxHp) hero.hp = hero.maxHp;
	        }
	        if (!isMpFull(hero)) {
	        	int j = slot.prop.mpHeal+hero.maxMp*slot.prop.mpHealPercent/100;
	        	hero.mp += j;
	        	if (hero.mp > hero.maxMp) hero.mp = hero.maxMp;
	        }
	        // Pure restoratives skip the soul and cap checks entirely.
	        if(slot.prop.hpMax <= 0 && slot.prop.mpMax <= 0 && slot.prop.atk <= 0 && slot.prop.def <= 0 && slot.prop.matk <= 0 && slot.prop.mdef <= 0) {
	        	limitReached = false;
	        } else {
	        	// With no soul left, a zero-price weapon fails silently. Otherwise statusFlag5
	        	// asks whether to buy.
	        	if(GameCanvas.inventory.soul<=0) {
	        		if(hero.weapon.price == 0) {
	        			busy = false;
			        	statusFlag5 = false;
			        	limitReached = false;
	        			return false;
	        		}
		        	message = "摄魂不足!是否购买";
		        	statusFlag5 = true;
        			busy = false;
		        	return false;
	        	}
	        	if(hero.weapon.price == 0) {
	        		busy = false;
		        	statusFlag5 = false;
		        	limitReached = false;
        			return false;
	        	}
	        	// Only the first positive boost in this chain is checked against its cap, but
	        	// every boost field is added below.
	        	if(slot.prop.hpMax > 0) {
	        		if(hero.hpFull()) {
	        			busy = false;
			        	statusFlag5 = false;
		        		limitReached = true;
	        			return false;
	        		}
	        	} else if(slot.prop.mpMax > 0) {
	        		if(hero.mpFull()) {
	        			busy = false;
			        	statusFlag5 = false;
		        		limitReached = true;
	        			return false;
	        		}
	        	} else if(slot.prop.atk > 0) {
	        		if(hero.atkFull()) {
	        			busy = false;
	        			statusFlag5 = false;
		        		limitReached = true;
	        			return false;
	        		}
	        	} else if(slot.prop.def > 0) {
	        		if(hero.defFull()) {
	        			busy = false;
			        	statusFlag5 = false;
		        		limitReached = true;
	        			return false;
	        		}
	        	} else if(slot.prop.matk > 0) {
	        		if(hero.matkFull()) {
	        			busy = false;
			        	statusFlag5 = false;
		        		limitReached = true;
	        			return false;
	        		}
	        	} else if(slot.prop.mdef > 0 && hero.mdefFull()) {
        			busy = false;
		        	statusFlag5 = false;
	        		limitReached = true;
        			return false;
	        	}
	        	// busy marks that a cap boost was applied, and message collects one text per
	        	// raised stat.
	        	busy = true;
	        	this.message = hero.weapon.name;
	        	hero.hpBonus+= slot.prop.hpMax;
	        	if(slot.prop.hpMax > 0) this.message+="生命上限增加了"+slot.prop.hpMax;
	        	hero.qi+= slot.prop.mpMax;
	        	if(slot.prop.mpMax > 0) this.message+="真气上限增加了"+slot.prop.mpMax;
	        	hero.attack+= slot.prop.atk;
	        	if(slot.prop.atk > 0) this.message+="攻击上限增加了"+slot.prop.atk;
	        	hero.defense+= slot.prop.def;
	        	if(slot.prop.def > 0) this.message+="防御上限增加了"+slot.prop.def;
	        	hero.magicAttack+= slot.prop.matk;
	        	if(slot.prop.matk > 0) this.message+="魔攻上限增加了"+slot.prop.matk;
	        	hero.magicDefense+= slot.prop.mdef;
	        	if(slot.prop.mdef > 0) this.message+="魔防上限增加了"+slot.prop.mdef;
	        	// Stats are recalculated once, after all boosts are added.
	        	hero.recalc();
	        }
	        // statusFlag4 goes up when the stack is used up. A boost that ran (busy) clears it
	        // again.
	        if(GameCanvas.inventory.addAmount(slot.prop, -1) <= 0) {
	        	statusFlag4 = true;
	        } else {
	        	statusFlag4 = false;
	        }
	        if(busy) statusFlag4 = false;
	        return true;
        } else {
        	statusFlag4 = true;
            return false;
        }
    }
    // 开启弹出框：按模式设置起始框与目标框，然后进入过渡状态
    private void setFrameLayout(int x, int y, int width, int height, int mode) {
        layoutMode = mode;
        switch(mode){
            case 0:
            	// Mode 0 starts as a full-width, zero-height strip at y and grows to a box
            	// centered on (x, y) in 8 steps of depth.
            	this.panelX = x-(width>>1);
            	this.panelY = y;
            	this.boxWidth = width;
            	this.panelHeight = 0;
            	this.innerX = x-(width>>1);
            	this.innerY = y-(height>>1);
            	this.innerWidth = width;
            	this.innerHeight = height;
            	this.anchorX = this.panelX;
            	this.anchorY = this.panelY;
            	this.depth = 8;
            	break;
            case 2:
            	// Mode 2 starts as a 5x5 box just up-left of (x, y). depth is a tenth of the
            	// width, so 180 gives 18.
            	this.panelX = x-5;
            	this.panelY = y-5;
            	this.boxWidth = 5;
            	this.panelHeight = 5;
            	this.innerX = x-(width>>1);
            	this.innerY = y-(height>>1);
            	this.innerWidth = width;
            	this.innerHeight = height;
            	this.anchorX = this.panelX;
            	this.anchorY = this.panelY;
            	this.depth = width/10;
            	break;
            // Other modes leave the old frame values but still enter the transition state.
            default:
            	break;
        }
        // Opening clears fading; beginTransition sets it for the closing direction.
        this.fading = false;
        this.active = false;
        pushState();
    } 
    private void beginTransition() {
        this.active = false;
        this.fading = true;
        pushState();
    }
    private void initBattleStats() {
        Player hero = activeHero();
        attributeIndex = 0;
        attributeValue = hero.data.stats[2].value;
    }
}
