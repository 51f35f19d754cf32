package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneManager {
    GameCanvas gameMain;
    public boolean closing;
    public boolean focused;
    public int currentTab;
    public int mode;
    Animator effectAnimation;
    Player[] heroes;
    private Image[] effectImages;
    private Image lightImage;
    private Image glowImage;
    public int animationFrame;
    int selectedIndex;
    private Vector entries = new Vector();
    public int damageMode;
    private Image backgroundImage;
    public int clipWidth;
    public int clipHeight;
    private Image itemImage;
    public int itemType;
    public boolean confirmPending;
    EquipKind infoPanel;
    private Image backgroundImage1;
    private Image frameImage;
    private Image borderImage;
    private Image cursorImage;
    private Image buttonImage;
    private Image cornerImage;
    private Image barImage2;
    private Image barImage3;
    private Image barImage4;
    private Image greenSeed;
    private Image arrowImage2;
    private Image coinImage;
    private Image decreaseArrow;
    private Image decreaseFont;
    private Image digitFont;
    private Image slashImage;
    private Image barHorizontal;
    private Image barHorizontalGreen;
    private Image barHorizontalRed;
    private Image scrollImage;
    private Image mapImage;
    private Image slotImage;
    private Image cursorImage2;
    private Image fontImage;
    private Image arrowImage3;
    private Image barBackground;
    private Image arrowSheet;
    private Image downArrowImage;
    private Image iconSheetImage;
    private Image circleBar;
    private Image arrowImage;
    private Image arrowDownImage;
    private Image goldIcon;
    private Image bodyImage;
    private Image backImage;
    private Image footIconImage;
    public static Animation animation;
    private Image[] arrowImages;
    boolean canAfford;
    public static final TextStyle colorScheme = new TextStyle(16767630, 3937536, (byte) 1);

    public static final String[] statLabels = new String[]{"等级","经验"};
    public static final String[] stageLabels = new String[]{"","一段","二段","三段"};
    public static final String[] priceLabels = new String[]{"单价：","持有数："};
    public static final String[] upgradeLabels = new String[]{"升级"};

    
    /**
     * @param type		id of the entries to list when showInit is true
     * @param showInit		true lists only the entries matching type, false shows the main layout
     */
    public void open(int type,boolean showInit)
    {
        // open loads only a subset of the images that loadImages loads. Drawing paths that use the
        // others need loadImages to have run.
        backgroundImage1 = gameMain.imageLoader.loadImage("/bj1" + GameCanvas.imageExt);
        frameImage = gameMain.imageLoader.loadImage("/bj3" + GameCanvas.imageExt);
        slotImage = gameMain.imageLoader.loadImage("/d_3" + GameCanvas.imageExt);
        cursorImage2 = gameMain.imageLoader.loadImage("/d_4" + GameCanvas.imageExt);
        cornerImage = gameMain.imageLoader.loadImage("/jiao" + GameCanvas.imageExt);

        itemImage = gameMain.imageLoader.loadImage("/wqzbsp" + GameCanvas.imageExt);
        iconSheetImage = gameMain.imageLoader.loadImage("/danyao" + GameCanvas.imageExt);
        arrowSheet = gameMain.imageLoader.loadImage("/xiaotubiao" + GameCanvas.imageExt);
        downArrowImage = gameMain.imageLoader.loadImage("/xiaotulv" + GameCanvas.imageExt);

        digitFont= gameMain.imageLoader.loadImage("/huangzi" + GameCanvas.imageExt);
        barHorizontal= gameMain.imageLoader.loadImage("/henggang" + GameCanvas.imageExt);


        arrowDownImage = gameMain.imageLoader.loadImage("/d_jt" + GameCanvas.imageExt);
        footIconImage=gameMain.imageLoader.loadImage("/z_h" + GameCanvas.imageExt);
        bodyImage=gameMain.imageLoader.loadImage("/queding" + GameCanvas.imageExt);
        backImage=gameMain.imageLoader.loadImage("/fanhui" + GameCanvas.imageExt);
        goldIcon= gameMain.imageLoader.loadImage("/qiandai" + GameCanvas.imageExt);
    
        itemType=type;
        confirmPending=showInit;
        currentTab =7;

        if (confirmPending) {
            // The id is cast to byte before comparing against the ids arrays. This only matches
            // values that fit in a byte.
            addMatchingEntries((byte) itemType);
            damageMode=1;
        }
        else{
            // The frame is centered on half the clip size. For example, a 240 x 320 clip gives
            // (120, 160).
            setFrameLayout(clipWidth >> 1, clipHeight >> 1, 120, 64, 0);
            damageMode=0;
        }
        
   
        // This runs after the branch above has filled entries or set the layout.
        setDetailLabel(selectedEntry());
        infoPanel = selectedWeapon();
        focused = true;
        closing = false;
    }
    
    private boolean addMatchingEntries(byte number)
    {
    	  EquipKind equip;
          for (int i = 0; i < GameCanvas.tasks.length; ++i) {
              // An entry is added once per matching id. An EquipKind or Prop that lists the same
              // id twice therefore appears twice. Task entries always come before prop entries.
              equip = GameCanvas.tasks[i];
              for (int j = 0; j < equip.ids.length; ++j) {
                  if (equip.ids[j] == number) {
                      this.entries.addElement(new CardEntry(equip, 1));
                  }
              }
          }
        Prop prop;
        for (int i = 0; i < GameCanvas.props.length; ++i) {
            prop = GameCanvas.props[i];
            for (int j = 0; j <prop.ids.length; ++j) {
                if (prop.ids[j] == number) {
                    this.entries.addElement(new ItemSlot(prop, 1));
                }
            }
        }
        // effectAnimation is rebuilt only when the list is non-empty. It is sized to the entry
        // count, with 4 and 8 passed through. On an empty list the previous animator is kept and
        // false is returned.
        if (!this.entries.isEmpty()) {
            this.effectAnimation = new Animator(this.entries.size(), 4, 8);
            return true;
        }
        return false;
    }
    


    private boolean addAllEntries()
    {   
        // Every card list is copied in order, then only itemLists[0]. Cards always precede items
        // in entries.
        for (int i = 0; i <GameCanvas.inventory.cardLists.length ; ++i) {
            for (int j = 0; j < GameCanvas.inventory.cardLists[i].size(); ++j) {
                CardEntry cardSlot = (CardEntry)GameCanvas.inventory.cardLists[i].elementAt(j);
                this.entries.addElement(cardSlot);
            }
        }

        for (int i = 0; i < GameCanvas.inventory.itemLists[0].size(); ++i) {
             ItemSlot cardSlot = (ItemSlot)GameCanvas.inventory.itemLists[0].elementAt(i);
             this.entries.addElement(cardSlot);
        }
        
        if (!this.entries.isEmpty()) {
            this.effectAnimation = new Animator(this.entries.size(), 4, 8);
            return true;
        }
        return false;
    }
    
    public void loadImages() {
        this.backgroundImage1 = this.gameMain.imageLoader.loadImage("/bj1" + GameCanvas.imageExt);
        this.frameImage = this.gameMain.imageLoader.loadImage("/bj3" + GameCanvas.imageExt);
        this.borderImage = this.gameMain.imageLoader.loadImage("/huangkuang" + GameCanvas.imageExt);
        this.cursorImage = this.gameMain.imageLoader.loadImage("/tubiao" + GameCanvas.imageExt);
        this.buttonImage = this.gameMain.imageLoader.loadImage("/lvkuang" + GameCanvas.imageExt);
        this.cornerImage = this.gameMain.imageLoader.loadImage("/jiao" + GameCanvas.imageExt);

        this.barImage2 = this.gameMain.imageLoader.loadImage("/tiao2" + GameCanvas.imageExt);
        this.barImage3 = this.gameMain.imageLoader.loadImage("/tiao3" + GameCanvas.imageExt);
        this.barImage4 = this.gameMain.imageLoader.loadImage("/tiao4" + GameCanvas.imageExt);
        this.slotImage = this.gameMain.imageLoader.loadImage("/d_3" + GameCanvas.imageExt);
        this.cursorImage2 = this.gameMain.imageLoader.loadImage("/d_4" + GameCanvas.imageExt);
        this.fontImage = this.gameMain.imageLoader.loadImage("/dun" + GameCanvas.imageExt);
        this.arrowImage3 = this.gameMain.imageLoader.loadImage("/jiantou" + GameCanvas.imageExt);
        this.greenSeed = this.gameMain.imageLoader.loadImage("/lvzi" + GameCanvas.imageExt);

        this.digitFont= this.gameMain.imageLoader.loadImage("/huangzi" + GameCanvas.imageExt);
        this.decreaseFont= this.gameMain.imageLoader.loadImage("/hongzi" + GameCanvas.imageExt);
        this.slashImage= this.gameMain.imageLoader.loadImage("/xiegang" + GameCanvas.imageExt);
        this.barHorizontal= this.gameMain.imageLoader.loadImage("/henggang" + GameCanvas.imageExt);
        this.barHorizontalGreen= this.gameMain.imageLoader.loadImage("/hengganglv" + GameCanvas.imageExt);
        this.barHorizontalRed= this.gameMain.imageLoader.loadImage("/hengganghong" + GameCanvas.imageExt);
        
        
        this.barBackground = this.gameMain.imageLoader.loadImage("/xuetiao" + GameCanvas.imageExt);

        this.itemImage = this.gameMain.imageLoader.loadImage("/wqzbsp" + GameCanvas.imageExt);
        this.iconSheetImage = this.gameMain.imageLoader.loadImage("/danyao" + GameCanvas.imageExt);
        this.arrowSheet = this.gameMain.imageLoader.loadImage("/xiaotubiao" + GameCanvas.imageExt);
        this.downArrowImage = this.gameMain.imageLoader.loadImage("/xiaotulv" + GameCanvas.imageExt);
        this.arrowImage2 = this.gameMain.imageLoader.loadImage("/jiantou1" + GameCanvas.imageExt);

        this.coinImage = this.gameMain.imageLoader.loadImage("/lvjiantou" + GameCanvas.imageExt);
         this.decreaseArrow = this.gameMain.imageLoader.loadImage("/hongjiantou" + GameCanvas.imageExt);
        // heroes must be set before this runs, because one head image is loaded per hero by
        // headId. releaseImages tolerates a null heroes, but this method does not.
        this.effectImages = new Image[this.heroes.length];
        for (int i = 0; i < this.effectImages.length; ++i) {
            this.effectImages[i] = this.gameMain.imageLoader.loadImage("/zhead" + this.heroes[i].headId + GameCanvas.imageExt);
        }
        this.lightImage = this.gameMain.imageLoader.loadImage("/xuanzhong" + GameCanvas.imageExt);
        this.glowImage = this.gameMain.imageLoader.loadImage("/xuanzhong2" + GameCanvas.imageExt);

         this.backgroundImage = this.gameMain.imageLoader.loadImage("/jineng" + GameCanvas.imageExt);
         this.circleBar = this.gameMain.imageLoader.loadImage("/yuansxl" + GameCanvas.imageExt);
         this.arrowImage = Collision.loadImage(String.valueOf(GameCanvas.picDir) + "shengji" + GameCanvas.imageExt);
        this.arrowImages = new Image[2];
        for (int i = 0; i < this.arrowImages.length; ++i) {
            this.arrowImages[i] = this.gameMain.imageLoader.loadImage("/x" + i + GameCanvas.imageExt);
        }

        this.scrollImage = this.gameMain.imageLoader.loadImage("/xlt" + GameCanvas.imageExt);
        this.mapImage = this.gameMain.imageLoader.loadImage("/yupei_d" + GameCanvas.imageExt);
        // The animation data refers to a single image, so it gets a one-element array.
        // animationFrame starts at the index of the animation's first frame.
        final Image[] array = new Image[1];
        array[0] = this.gameMain.imageLoader.loadImage("/dian_y" + GameCanvas.imageExt);
        SceneManager.animation = Animation.load(this.gameMain.imageLoader.loadBytes("/dian_y.a2"), array);
        this.animationFrame = SceneManager.animation.frames[0].index;
        
        footIconImage=this.gameMain.imageLoader.loadImage("/z_h" + GameCanvas.imageExt);
        bodyImage=this.gameMain.imageLoader.loadImage("/queding" + GameCanvas.imageExt);
        backImage=this.gameMain.imageLoader.loadImage("/fanhui" + GameCanvas.imageExt);
        goldIcon= this.gameMain.imageLoader.loadImage("/qiandai" + GameCanvas.imageExt);
    }
    
    public void releaseImages() {
        this.backgroundImage1 = null;
        this.frameImage = null;
        this.borderImage = null;
        this.cursorImage = null;
        this.buttonImage = null;
        this.cornerImage = null;
        this.barImage2 = null;
        this.barImage3 = null;
        this.barImage4 = null;
        this.slotImage = null;
        this.cursorImage2 = null;
        this.fontImage = null;
        this.arrowImage3 = null;
        this.greenSeed = null;

        this.digitFont= null;
        this.decreaseFont= null;
        this.slashImage= null;
        this.barHorizontal= null;
        this.barHorizontalGreen= null;
        this.barHorizontalRed= null;		        
        
        this.barBackground = null;
        this.itemImage = null;
        this.iconSheetImage = null;
        this.arrowSheet = null;
        this.downArrowImage = null;
        this.arrowImage2 = null;

        this.coinImage = null;

        this.decreaseArrow = null;
        this.backgroundImage = null;
        this.effectImages = null;
        this.lightImage = null;
        this.glowImage = null;
        this.arrowImages = null;
        this.scrollImage = null;
        if (this.heroes != null) {
            for (int i = 0; i < this.heroes.length; ++i) {
                this.heroes[i].releaseImages();
            }
        }
        this.mapImage = null;
        // animation is static, so clearing it here affects every SceneManager. After this call,
        // drawing needs loadImages or open to run again.
        SceneManager.animation = null;
        footIconImage=null;
        bodyImage=null;
        backImage=null;
        goldIcon=null;
        // Only a hint to the VM. It runs after all references, including the heroes' images, are
        // dropped, so they can be reclaimed.
        System.gc();
    }
    
    private void drawButtons(final Graphics graphics, final int n, final int n2) {
        Draw.prepareGraphics(graphics);
        // n and n2 offset the whole clip area. footIconImage is drawn in both bottom corners, 1 px
        // from the edges. bodyImage sits 10 px inside the left one and backImage 10 px inside the
        // right one.
        graphics.drawImage(footIconImage, n + 1, n2 + this.clipHeight - footIconImage.getHeight() -1, 0);
        graphics.drawImage(bodyImage, n + 11, n2 + this.clipHeight - bodyImage.getHeight() -4, 0);

        graphics.drawImage(footIconImage, n + this.clipWidth - footIconImage.getWidth() -1, n2 + this.clipHeight -footIconImage.getHeight() -1, 0);
        graphics.drawImage(backImage, n + this.clipWidth - 11 - backImage.getWidth() , n2 + this.clipHeight - bodyImage.getHeight() -4, 0);

    }
    
    // Steps index n by n3, wrapping below 0 to n2 and above n2 to 0.
    private int wrapIndex(final int n, final int n2, final int n3) {
        int n4 = n + n3;
        if (n3 < 0) {
            if (n4 < 0) {
                n4 = n2;
            }
        }
        else if (n4 > n2) {
            n4 = 0;
        }
        return n4;
    }
    
    public void drawItem(final Graphics graphics, final Menu menu, final int n, final int n2, final byte b) {
        // An empty menu draws nothing, and the graphics state is left untouched.
        if (menu.getCount() <= 0) {
            return;
        }
        Draw.prepareGraphics(graphics);
        final int[] array = { 16777215, 0, 1 };
        final int[] array2 = { 444445, 0, 1 };
        int n3 = n;
        final int n4 = n2;
       
        graphics.setColor(11298816);
        menu.paint(graphics, n3, n4, array, array2, b);
    }
    
    private void drawScrollBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        this.drawScrollTrack(graphics, n, n2, n3);
        // The step per index is the inner track height divided by n4 + 1, using integer division
        // before the multiply. So n4 must not be -1. For example, n3 = 44 and n4 = 9 give 40 / 10
        // = 4 px per index, so n5 = 3 puts the thumb at n2 + 14.
        int n6 = n2 + 2 + n5 * ((n3 - 4) / (n4 + 1));
        // Keeps the thumb's bottom edge inside the inner track, which runs from n2 + 2 to n2 + n3
        // - 2.
        if (n6 > n2 +2 + (n3 - 4) - this.scrollImage.getHeight()) {
            n6 = n2 +2 + (n3 - 4) - this.scrollImage.getHeight();
        }
        // At or past the last index the thumb is pinned to the bottom. This hides the gap left by
        // the rounded-down step.
        if (n5 >= n4) {
            graphics.drawImage(this.scrollImage, n -1, n2 +2 + (n3 - 4) - this.scrollImage.getHeight(), 0);
        }
        else {
            graphics.drawImage(this.scrollImage, n -1, n6, 0);
        }
    }
    
    private void drawScrollTrack(final Graphics graphics, final int n, final int n2, final int n3) {
        graphics.setColor(1508359);
        // These two rects draw a 5 px wide outline whose top and bottom rows are only 3 px wide.
        // The later fills are inset 1 px and then 2 px, so n3 should be at least 4 to keep every
        // height non-negative.
        graphics.fillRect(n + 1, n2, 3, n3);
        graphics.fillRect(n, n2 + 1, 5, n3 - 2);
        graphics.setColor(11102239);
        graphics.fillRect(n + 1, n2 + 1, 3, n3 - 2);
        graphics.setColor(15253329);
        graphics.fillRect(n + 2, n2 + 2, 1, n3 - 4);
    }
    
   }
