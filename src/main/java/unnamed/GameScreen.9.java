/*
 * Builds the entry list for a shop-style item view, loads and releases its images, and draws its
 * buttons, scrollbar and selection panels. open loads a partial image set and records the category
 * and battle flag. In battle it fills entries from the global item and shop tables and builds
 * shopGrid; otherwise it starts a centred panel animation. loadImages loads the full set,
 * including one head per hero and the static effect animation, and releaseImages nulls all of
 * them. drawButtons works after either loader, but drawScrollbar needs scrollThumbImage, which
 * only loadImages sets.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
	
	public static final String[] levelLabels = {
        "\u7B49\u7EA7", "\u7ECF\u9A8C"
	};
	
	public static final String[] stageNames = {
        "", "\u4E00\u6BB5", "\u4E8C\u6BB5", "\u4E09\u6BB5"
	};
	
	public static final String[] upgradeLabels = {
		"\u5347\u7EA7"
	};
	
	public static final String[] priceLabels = {
		"\u5355\u4EF7："
		, "\u6301\u6709数："
	};
	
	public static final TextStyle highlightStyle = new TextStyle(0xFFDA8E, 0x3C1500, (byte) 1);
	
	boolean equipSucceeded;
	
	/**
	 * Static, so every instance shares it. loadImages sets it and releaseImages clears it for all
	 * of them.
	 */
	public static GameData effect; 
	
	/**
	 * Copied from effect's first action when loaded. It keeps its value after releaseImages nulls
	 * effect.
	 */
	public int frameCount;
	
	int treasureIndex;
	
	GameCore core;
	
	/**
	 * Must be non-null before loadImages, which sizes headImages from its length and reads each
	 * hero's headId.
	 */
	CharacterData[] heroes;
	
	ItemData currentEntry;
	
	public boolean closing;
	boolean active;
	
	public int mode;
	
	public int systemState;
	
	/**
	 * Built only when a collect method finds at least one entry; its first argument is the entry
	 * count at that moment.
	 */
	ListMenu shopGrid;
	
	public int shopCategory;
	
	public boolean fromBattle;
	/**
	 * Both collect methods append to this, and each InventorySlot or MenuFrame is one row in
	 * shopGrid.
	 */
	private Vector entries = new Vector();	

	public int shopMode;
	
	private Image skillIconImage;
	
	/**
	 * Used for centring the opening animation and for placing the corner buttons against the right
	 * and bottom edges.
	 */
	public int viewWidth;
	public int viewHeight;
	private Image headerImage;
	private Image sideBorderImage;
	private Image tabImage;
	private Image activeTabImage;
	private Image tabIconImage;
	private Image cornerImage;
	private Image labelCapImage;
	private Image rowCapImage;
	private Image highlightCapImage;
	private Image increaseFont;
	private Image selectArrowImage;
	private Image upArrowImage;
	private Image downArrowImage;
	private Image decreaseFont;
	private Image numberFont;
	private Image slashImage;
	private Image dividerImage;
	private Image increaseDividerImage;
	private Image decreaseDividerImage;
	private Image scrollThumbImage;
	private Image backgroundImage;
	private Image slotImage;
	private Image selectFrameImage;
	private Image hammerImage;
	private Image arrowImage;
	private Image barBackgroundImage;
	private Image equipIconImage;
	private Image attributeIconImage;
	private Image highlightImage;
	private Image itemIconSprite;
	private Image[] headImages;
	private Image selectMarkImage;
	private Image targetMarkImage;
	private Image[] pipImages;
	private Image titleImage;
	private Image levelUpImage;
	private Image arrowSideImage;
	private Image goldIconImage;
	private Image confirmButton;
	private Image backButton;
	private Image ornamentBottomImage;
	
	/**
	 * Loads only the images this view draws; loadImages loads the full set. In battle, category is
	 * used to filter by, cast to byte; otherwise the view uses a centred 120x64
	 * layout.
	 */
	public void open(int category, boolean isBattle) {
		headerImage = core.resources.loadImage("/bj1" + GameCore.imageSuffix);
		sideBorderImage   = core.resources.loadImage("/bj3" + GameCore.imageSuffix);
		slotImage = core.resources.loadImage("/d_3" + GameCore.imageSuffix);
		selectFrameImage = core.resources.loadImage("/d_4" + GameCore.imageSuffix);
		cornerImage = core.resources.loadImage("/jiao" + GameCore.imageSuffix);
		equipIconImage = core.resources.loadImage("/wqzbsp" + GameCore.imageSuffix);
		itemIconSprite = core.resources.loadImage("/danyao" + GameCore.imageSuffix);
		attributeIconImage = core.resources.loadImage("/xiaotubiao" + GameCore.imageSuffix);
		highlightImage = core.resources.loadImage("/xiaotulv" + GameCore.imageSuffix);
		numberFont = core.resources.loadImage("/huangzi" + GameCore.imageSuffix);
		dividerImage = core.resources.loadImage("/henggang" + GameCore.imageSuffix);
		arrowSideImage = core.resources.loadImage("/d_jt" + GameCore.imageSuffix);
		ornamentBottomImage = core.resources.loadImage("/z_h" + GameCore.imageSuffix);
		confirmButton = core.resources.loadImage("/queding" + GameCore.imageSuffix);
		backButton = core.resources.loadImage("/fanhui" + GameCore.imageSuffix);
		goldIconImage = core.resources.loadImage("/qiandai" + GameCore.imageSuffix);
		shopCategory = category;
		fromBattle = isBattle;	
		// The mode is fixed at 7 whatever the category or battle flag.
		mode = 7;				
		if(fromBattle){
			// The byte cast keeps only the low 8 bits, so category 300 is matched as 44.
			collectEntries((byte)shopCategory);
			shopMode = 1;
        } else {
			startPanelAnimation(viewWidth >> 1, viewHeight >> 1, 120, 64, 0);
			shopMode = 0;
        }

		// Runs after the entries or animation are set up, so the first tip and currentEntry
		// reflect the view just opened.
		showEntryTip(selectedEntry());
		currentEntry = selectedEntryItem();
		
		// Set last, once every image and the selection state are ready.
		active = true;
		closing = false;
	}
	
	// Gathers every item and shop entry that belongs to the given category.
	private boolean collectEntries(byte category){
		for (int i = 0; i < GameCore.allItems.length; i++) {
			ItemData equip = GameCore.allItems[i];			
			// Each matching position in categories adds one entry, so an item listing the same
			// category twice appears twice.
			for (int k= 0; k < equip.categories.length; k++) {
				if (equip.categories[k] == category) {
					entries.addElement(new InventorySlot(equip, 1));
				}
			}
		}
		
		for (int i = 0; i < GameCore.allShopItems.length; i++) {
			ShopData item = GameCore.allShopItems[i];			
			for (int k= 0; k < item.categories.length; k++) {
				if (item.categories[k] == category) {
					entries.addElement(new MenuFrame(item, 1));
				}
			}
		}

		// When nothing matches, shopGrid is not replaced and false is returned.
		if( !entries.isEmpty() ) {
			shopGrid = new ListMenu(entries.size(), 2, 12);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Gathers every owned equipment entry from all equipLists, then the entries of itemLists[0]
	 * only. Each element is cast to InventorySlot or MenuFrame, so a list holding another type
	 * throws ClassCastException.
	 */
	private boolean collectSellEntries(){
		for (int i = 0; i < GameCore.inventory.equipLists.length; i++) {
			for (int j = 0; j < GameCore.inventory.equipLists[i].size(); j++) {
				InventorySlot entry = (InventorySlot)GameCore.inventory.equipLists[i].elementAt(j);				
				entries.addElement(entry);
			}
		}		
		
		for (int i= 0; i < GameCore.inventory.itemLists[0].size(); i++) {
			MenuFrame entry = (MenuFrame)GameCore.inventory.itemLists[0].elementAt(i);			
			entries.addElement(entry);
		}
		
		// On an empty inventory the previous shopGrid, if any, stays in place.
		if(entries.isEmpty()){
			return false;
		}else{
			shopGrid = new ListMenu(entries.size(), 2, 12);
			return true;
		}		
	}

	public void loadImages() {
		headerImage = core.resources.loadImage("/bj1" + GameCore.imageSuffix);
		sideBorderImage   = core.resources.loadImage("/bj3" + GameCore.imageSuffix);
		tabImage = core.resources.loadImage("/huangkuang" + GameCore.imageSuffix);
		tabIconImage = core.resources.loadImage("/tubiao" + GameCore.imageSuffix);
		activeTabImage = core.resources.loadImage("/lvkuang" + GameCore.imageSuffix);
		cornerImage = core.resources.loadImage("/jiao" + GameCore.imageSuffix);
		labelCapImage = core.resources.loadImage("/tiao2" + GameCore.imageSuffix);		
		rowCapImage = core.resources.loadImage("/tiao3" + GameCore.imageSuffix);
		highlightCapImage = core.resources.loadImage("/tiao4" + GameCore.imageSuffix);
		slotImage = core.resources.loadImage("/d_3" + GameCore.imageSuffix);
		selectFrameImage = core.resources.loadImage("/d_4" + GameCore.imageSuffix);
		hammerImage = core.resources.loadImage("/dun" + GameCore.imageSuffix);
		arrowImage = core.resources.loadImage("/jiantou" + GameCore.imageSuffix);
		increaseFont = core.resources.loadImage("/lvzi" + GameCore.imageSuffix);
		numberFont = core.resources.loadImage("/huangzi" + GameCore.imageSuffix);
		decreaseFont = core.resources.loadImage("/hongzi" + GameCore.imageSuffix);
		slashImage = core.resources.loadImage("/xiegang" + GameCore.imageSuffix);
		dividerImage = core.resources.loadImage("/henggang" + GameCore.imageSuffix);
		increaseDividerImage  = core.resources.loadImage("/hengganglv" + GameCore.imageSuffix);
		decreaseDividerImage = core.resources.loadImage("/hengganghong" + GameCore.imageSuffix);
		barBackgroundImage = core.resources.loadImage("/xuetiao" + GameCore.imageSuffix);
		equipIconImage = core.resources.loadImage("/wqzbsp" + GameCore.imageSuffix);
		itemIconSprite = core.resources.loadImage("/danyao" + GameCore.imageSuffix);
		attributeIconImage = core.resources.loadImage("/xiaotubiao" + GameCore.imageSuffix);
		highlightImage = core.resources.loadImage("/xiaotulv" + GameCore.imageSuffix);
		selectArrowImage = core.resources.loadImage("/jiantou1" + GameCore.imageSuffix);		
		upArrowImage = core.resources.loadImage("/lvjiantou" + GameCore.imageSuffix);
		downArrowImage = core.resources.loadImage("/hongjiantou" + GameCore.imageSuffix);
		// One head per hero, loaded from "/zhead" plus that hero's headId, so heroes with the same
		// headId load the same file.
		headImages = new Image[heroes.length];		
		for (int i = 0; i < headImages.length; i++) {
			headImages[i] = core.resources.loadImage("/zhead" + heroes[i].headId + GameCore.imageSuffix);
		}
		selectMarkImage = core.resources.loadImage("/xuanzhong" + GameCore.imageSuffix);
		targetMarkImage = core.resources.loadImage("/xuanzhong2" + GameCore.imageSuffix);			
		skillIconImage = core.resources.loadImage("/jineng" + GameCore.imageSuffix);
		titleImage = core.resources.loadImage("/yuansxl" + GameCore.imageSuffix);
		// Loaded through ImageDrawer from imageDir, unlike the others, which go through
		// core.resources.
		levelUpImage = ImageDrawer.createImage(GameCore.imageDir + "shengji" + GameCore.imageSuffix);
		pipImages = new Image[2];		
		for (int i = 0; i < pipImages.length; i++) {
			pipImages[i] = core.resources.loadImage("/x" + i + GameCore.imageSuffix);
		}
		scrollThumbImage = core.resources.loadImage("/xlt" + GameCore.imageSuffix);
		backgroundImage = core.resources.loadImage("/yupei_d" + GameCore.imageSuffix);
		Image frames[] = new Image[1];

		frames[0] = core.resources.loadImage("/dian_y" + GameCore.imageSuffix);
		// The animation's data and its single frame image are loaded together and passed to
		// GameData.create.
		effect = GameData.create(core.resources.loadData("/dian_y.a2"), frames);
		frameCount = effect.actions[0].frameCount;
		ornamentBottomImage = core.resources.loadImage("/z_h" + GameCore.imageSuffix);
		confirmButton = core.resources.loadImage("/queding" + GameCore.imageSuffix);
		backButton = core.resources.loadImage("/fanhui" + GameCore.imageSuffix);
		goldIconImage = core.resources.loadImage("/qiandai" + GameCore.imageSuffix);
	}
	
	public void releaseImages() {
		headerImage = null;
		sideBorderImage   = null;
		tabImage = null;
		tabIconImage = null;
		activeTabImage = null;
		cornerImage = null;
		labelCapImage = null;		
		rowCapImage = null;
		highlightCapImage = null;
		slotImage = null;
		selectFrameImage = null;
		hammerImage = null;
		arrowImage = null;
		increaseFont = null;
		numberFont = null;
		decreaseFont = null;
		slashImage = null;
		dividerImage = null;
		increaseDividerImage  = null;
		decreaseDividerImage = null;		
		barBackgroundImage = null;
		equipIconImage = null;
		itemIconSprite = null;
		attributeIconImage = null;
		highlightImage = null;
		selectArrowImage = null;
		upArrowImage = null;
		downArrowImage = null;
		skillIconImage = null;
		headImages = null;
		selectMarkImage = null;
		targetMarkImage = null;
		pipImages = null;
		scrollThumbImage = null;
		// The null check lets release run even when heroes was never assigned, unlike loadImages.
		if (heroes != null) {
			for (int i = 0; i < heroes.length; i++) {
				heroes[i].release();
			}	
		}
		backgroundImage = null;	
		effect = null;
		ornamentBottomImage = null;
		confirmButton = null;
		backButton = null;
		goldIconImage = null;
		// Only a hint to the VM; the nulled references above are what make the images collectable.
		System.gc();
	}

	// Draws the confirm and back buttons in the bottom corners.
	private void drawButtons(Graphics g, int x, int y) {
		GameResources.resetGraphics(g);
		// Ornaments sit 1px in from the bottom-left and bottom-right corners, with the buttons
		// drawn over them.
		g.drawImage(ornamentBottomImage, x + 1, y + viewHeight-ornamentBottomImage.getHeight() - 1, 0);
		g.drawImage(confirmButton, x + 11, y + viewHeight - confirmButton.getHeight() - 4, 0);
		g.drawImage(ornamentBottomImage, x + viewWidth - ornamentBottomImage.getWidth() - 1, y + viewHeight - ornamentBottomImage.getHeight() - 1, 0);
		// Its y uses confirmButton's height, so both buttons share one baseline 4px above the
		// bottom edge.
		g.drawImage(backButton, x + viewWidth - 11 - backButton.getWidth(), y + viewHeight - confirmButton.getHeight() - 4, 0);
	}

	// Moves val by delta, wrapping around the range 0..max.
	private int wrapIndex(int val, int max, int delta) {				
		int v = val + delta;
		// Wraps only to the opposite end, not by modulo. With val=4, max=5 and delta=3, v=7>5
		// gives 0, not 1. With val=0 and delta=-1, v=-1 gives max.
		if (delta < 0) {				
			if(v < 0) v = max;
		} else {				
			if(v > max) v = 0;
		}
		return v;
	}
	
	public void drawEffect(Graphics g, SelectionPanel panel, int x, int y, byte id) {
		// An empty panel draws nothing and leaves the Graphics state untouched.
		if (panel.getCount() <= 0) {
			return;
		}
		GameResources.resetGraphics(g);		
		int[] colors = { 0xFFFFFF, 0x000, 0x01};
		int[] selectedColors = { 0x6C81D, 0x000, 0x01};
		
		// This colour is the current Graphics colour while panel.draw runs.
		g.setColor(0xAC6800);	
		panel.draw(g, x, y, colors, selectedColors, id);
	}

	private void drawScrollbar(Graphics g, int x, int y, int h, int n, int pos) {
		drawScrollTrack(g, x, y, h);	
		// The step is integer-divided. For h=104 and n=4 it is 100/5=20, so pos=2 puts the thumb
		// at y+42.
		int thumbY = y + 2 + pos*((h-4)/(n+1));
		// Clamps so the thumb never passes the track's inner bottom. With h=104 and a 10px thumb,
		// the lowest top is y+92.
		if( thumbY > y + 2 + (h-4) - ( scrollThumbImage.getHeight()) ) {
			thumbY = y + 2 + (h-4) - ( scrollThumbImage.getHeight());				
		}
		// At or past the last position the thumb is pinned to the bottom, whatever the stepped
		// value gives.
		if( pos >= n ) {				
			g.drawImage(scrollThumbImage, x - 1, y + 2 + (h-4)
						- ( scrollThumbImage.getHeight()), 0);
		}
		else{					
			// The x-1 offset centres the thumb over the 5px-wide track from drawScrollTrack.
			g.drawImage(scrollThumbImage, x - 1, thumbY, 0);
		}
    }	

	private void drawScrollTrack(Graphics g, int x, int y, int h) {
		g.setColor(0x170407);						
		// Two overlapping dark fills, one 3px wide at full height and one 5px wide at h-2, leave
		// the four corner pixels empty and round the track's ends.
		g.fillRect(x+1, y, 3, h-0); 
		g.fillRect(x, y+1, 5, h-2);
		g.setColor(0xA9681F);						
		// Each later fill is inset by one more pixel, so the track shows a dark rim, a mid band
		// and a 1px centre line at x+2.
		g.fillRect(x+1, y+1, 3, h-2); 
		g.setColor(0xE8BF51);						
		g.fillRect(x+2, y+2, 1, h-4);
	}
	
}
