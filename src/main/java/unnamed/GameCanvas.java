package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements GameListener, Runnable, ChangeListener {
    boolean ready = false;

    public static String gainPrefix = "获得：\n";
    public static String lossPrefix = "失去：\n";
    public static String silverLabel = "银两";
    public static String skillLabel = "习得技能：\n";
    public static String removeSkillPrefix = "移除技能：\n";
    public static String levelUpPrefix = "等级提升：";
    public static String expGainPrefix = "获得经验：";
    public static String goldRewardLabel = "获得银两：";
    public static String soulText = "摄魂：";
    public static String joinTeamLabel = "加入队伍";
    public static String leaveTeamLabel = "离开队伍";
    public static String musicLabel = "音乐";
    public static String yesLabel = "是";
    public static String noLabel = "否";
    public static String emptyLabel = "空";
    public static String[] menuItems = {
            "记录", "读取", "设定", "回主菜单", "退出游戏"
    };
    public static String[] equipOptions = {
            "装备", "取消"
    };
    /**
     * Row 0 offers replacing an item, removing it, or cancelling. Row 1 has no replace option.
     */
    public static String[][] menuLabels = {
            {"更换装备", "卸下", "取消"}, {"卸下", "取消"}
    };
    public static String[] questOptions = {
            "接受任务", "拒绝任务"
    };
    public static String[] itemOptions = {
            "使用物品", "取消"
    };
    public static String horizontalBlockedMsg = "本游戏不支持横屏操作";
    public static String[] titleMenuItems = {
            "开始游戏", "继续游戏", "游戏设置", "游戏帮助", "游戏关于", "更多精彩", "退出游戏"
    };

    Dialog currentPanel;

    public static Animation frameAnim;
    public boolean dirty;
    public static boolean musicEnabled = true;
    boolean active = true;
    boolean needsRedraw = false;

    public static byte screenState;
    public static byte menuState;
    public static byte pendingState;
    int pendingAction2;

    public static Animation selectedUnit;

    public int dragX;
    public int dragY;
    public int dragStep;
    Dialog selectedDialog;
    public String label;

    private Image backgroundImage2;
    private Image background;

    public boolean paused;
    public boolean autoMode;
    public static String statusText;
    public static boolean loaded;
    /**
     * Each text is a title line, a studio line and a description, separated by "\n".
     */
    public static final String[] introTexts = {
            "仙缘-梦幻诛仙\n示例团队出品\n是孤独一生，飞升成仙？还是爱恨缠绵，留恋人间？脱却六欲红尘，难离俗世之梦！骑神马，闯地府，尽斩三界厉鬼，领略人仙的穿越之恋！扛鼎必玩大作，带你畅游梦幻仙境。",
            "疯狂钓鱼2011\n示例团队出品\n2010年度风靡互联网的休闲钓鱼游戏登陆手机，原汁原味的疯狂海钓，逼真炫美的垂钓世界！升级钓船，雇佣专业潜水员，华丽变身为威名远扬的海产富豪！",
            "雷霆战机2012\n示例团队出品\n未来空间战争，你将成为银河系联合舰队中的一员！重现经=典雷电战机，驾驭超级机器人，感受真实的爆炸效果，灵巧的操控感觉，超爽的空中格斗。"
    };
    int mapIndex;
    Image backgroundImage;
    int progress;
    private ScriptRunner scriptRunner;
    private String menuTitle;
    private String currentScript;

    private byte resumeWaitState;
    private byte pausedState;
    private byte savedState;
    public static GameCanvas instance;
    Thread gameThread;

    public static CharacterPool characterPool;

    public Vector pendingFlags = new Vector();

    static int cameraX;

    static int cameraY;
    private int savedOffsetX;
    private int savedOffsetY;

    boolean fadeActive;
    int fadeColor;
    int fadeAlpha;
    int[] fadeTargetRows;
    boolean flashActive;
    int flashDuration;
    int flashElapsed;
    int flashColorA;
    int flashColorB;
    int flashAlpha;
    boolean letterboxActive;
    int letterboxDuration;
    int letterboxElapsed;
    int letterboxSize;
    int counter;
    byte letterboxOrientation;
    byte letterboxMode;
    boolean wipeActive;
    int wipeDuration;
    int wipeElapsed;

    public static ItemKind[] itemKinds;

    public static Equip[] equips;
    public static EquipTemplate[] equipTemplates;
    public static GameObject[] objects;
    public static Prop[] props;
    public static EquipKind[] tasks;
    public static Pet[] pets;
    public static Item[] monsterTemplates;
    public static Equipment[] equipments;
    public Player player;
    public static Inventory inventory;
    public static int packCount = 1;
    public static int gameSpeed = 1;
    public boolean autoMove = true;

    public static Vector partyMembers = new Vector();
    public static Vector reserveMembers = new Vector();
    public static Vector npcList = new Vector();
    public static Vector entities = new Vector();

    public String loadingText;
    public String sceneName;
    public String heroName;

    public static boolean paused2;
    public String extraText;
    public int cameraX2;
    public int selectedIndex;
    public byte savedDirection;
    public int depth;
    public int menuIndex;
    public boolean restoreHero;
    public boolean keepState;
    public static byte difficulty;

    int tickCount;
    byte targetMode;
    int targetX;
    int targetY;
    int originX;
    int originY;
    int fromX;
    int fromY;
    int battleTicks;
    int dialogLine;
    int dialogSelection;
    int lastTick;
    MapUnit selectedNpc;
    private Image titleImage;
    int menuTick;
    boolean menuChanged;
    int frame;
    public static Image dotImage;
    Vector particles;

    int sparkleInterval;
    int sparkleTimer;
    int animCounter;
    int extraCounter;
    public static final TextStyle headStyle = new TextStyle(0xffffff, 0x000000, (byte) 2);
    int moveTimer;
    Menu2 shop;
    int idleCounter;
    String speaker;

    int headId;
    boolean headFlipped;
    Image headImage;
    int charWidth;
    int charIndex;
    int[] charWidths = new int[2];
    int charSum;

    boolean textAdvance;
    public ImageLoader imageLoader;
    public static final TextStyle defaultStyle = new TextStyle(0xffffff, 0x000000, (byte) 0);
    byte dialogMode;
    boolean dialogTimed;
    boolean dialogAutoAdvance;
    Dialog dialogBox;
    Vector dialogQueue = new Vector();
    Vector dialogQueueFlags = new Vector();

    byte phase;
    byte returnScreen;
    Menu panel;
    Vector eventQueue = new Vector();
    Vector enemyPool = new Vector();
    Hashtable tileTexts = new Hashtable();

    boolean canFly;
    boolean hasSpell;
    boolean needMapRefresh;
    boolean rebuildNeeded;
    String pendingText;

    private int cursorX;
    private int cursorY;
    public static boolean canUseSkill;
    public static int purchaseCount = 0;
    public static boolean hasSpecialAttack;
    public static boolean bossDefeated;
    public static boolean revived;
    public static boolean autoSave = true;
    Vector messageQueue = new Vector();
    public boolean hintShown;
    int scrollOffset;
    public static Vector activeQuests = new Vector();
    Item pendingItem;
    Dialog helpDialog;
    Menu itemMenu;
    Dialog confirmDialog;
    Menu confirmMenu;
    boolean lastChoiceSaved;
    MusicPlayer music;
    String currentTrack;
    String lastRoute;

    int blinkTimer;
    boolean fastMode = false;

    /**
     * All three slot arrays have length 3, and saveSlot rejects indexes of 3 or more.
     */
    public boolean[] savedSlotUsed = new boolean[3];
    public String[] slotNames = new String[3];
    public String[] slotDescriptions = new String[3];
    public static int maxCharge = 100;
    boolean restoreScene;
    byte currentMapId;
    int animTimer;
    int agility;
    int restoreCameraX;
    int frameCount;
    int cursor;

    /**
     * baseStats1 and baseStats2 both hold 17 entries, so the same index can be used in both.
     */
    public static final int[] baseStats1 = {
            114, 98, 132, 100, 70, 40, 159, 95, 70, 41, 178, 169, 202, 107, 72, 131, 101
    };
    public static final int[] baseStats2 = {
            68, 61, 70, 77, 58, 76, 74, 92, 108, 97, 64, 32, 62, 44, 31, 117, 124
    };
    static int maxPartySize = 5;
    int bottomLimit = 232;
    public static final String[] hintTexts = {
            "与NPC对话会有意外的收获哦", "完成任务后请及时存档", "为保证财产安全请及时存档", "及时更新装备可以降低战斗难度",
            "战斗商店可购买高效药品", "混沌秘境收上古圣魂", "修炼摄魂会给战斗带来很多帮助", "完成支线任务可以得到好东西",
            "剧情和对话也是很有趣的", "不知道该干什么了就查看任务提示吧",
            "越高的技能效果越强悍", "进入混沌秘境修炼摄魂", "清魄咒有几率可获得摄魂点数", "如果砍不动就用法术打吧",
            "有些防御很高的怪用毒去毒它是个好选择", "灵丹妙药可提高队友的各项属性上限",
    };

    String[] frameNames;

    Dialog infoDialog;
    boolean isLocked;
    /**
     * These are weights of four bits, most significant first. Bits 1,0,1,1 sum to 8+2+1 = 11.
     */
    private static final int[] bitWeights = {8, 4, 2, 1};

    /**
     * dirOffsetX and dirOffsetY share the shape [4][8] and are read as pairs. Entry k of row r is
     * the offset (dirOffsetX[r][k], dirOffsetY[r][k]). For example, row 2 entry 2 is (0, -2) and
     * row 0 entry 2 is (-2, 0).
     */
    public static final int[][] dirOffsetX = {
            {-1, -1, -2, -2, 1, 1, 2, 2}, {-1, -1, -2, -2, 1, 1, 2, 2}, {0, -1, 0, -1, 0,
            -1, 0, -1}, {0, 1, 0, 1, 0, 1, 0, 1},
    };

    public static final int[][] dirOffsetY = {
            {0, -1, 0, -1, 0, -1, 0, -1}, {0, 1, 0, 1, 0, 1, 0, 1}, {-1, -1, -2, -2, 1,
            1, 2, 2}, {-1, -1, -2, -2, 1, 1, 2, 2}
    };

    public static String imageExt = ".png";
    public static String picDir = "/pic/";
    public static String actionPath = "/action/";
    public static String pakPath = "/pak/";

    public static Animation faceEffect;
    public static Animation animSet;
    public static Image border;
    public static Image key0Image;

    public static Image arrowImage;
    public static Image arrowImage2;
    BattleController battle;
    public static SceneManager gameData;
    public boolean autoBattle;
    public int experience;
    int animTick;
    public static Animation fightAnim;
    public static Animation battleAnim;
    public int animProgress;
    public int animLength;
    public static Animation effectAnim;
    byte betMode;
    /**
     * Each of betWeightsA and betWeightsB sums to 100 (30+50+20 and 60+30+10).
     */
    public static final byte[] betWeightsA = {30, 50, 20};
    public static final byte[] betWeightsB = {60, 30, 10};
    int spawnTimer;
    public String hintText;
    public static Animation spinAnim;
    public static Image[] ballImages;
    public static int buttonY = 100;
    public static int bonusDelay = 10;

    public static final TextStyle defaultStyle2 = new TextStyle(0xffffff, 0x000000, (byte) 0);
    Dialog hud;
    boolean spinActive;
    int slotX;
    int slotY;
    int bagCount;
    byte slotCount;
    public static int cellSize = 10;
    public static int cellGap = 10;
    Image bagIcon;
    int drawTimer;
    int rewardLevel;
    byte spinState;
    String debugText;
    private boolean rewardPending;
    private int shakeDuration;
    private int shakeElapsed;
    private int shakeStrength;
    private byte shakeDirection;
    private int shakeDx;
    private int shakeDy;

    int rewardType;
    int rewardCount;
    public int[] frameIndexes;
    public int[] sceneY;
    public int choice;
    public byte stage;
    Dialog infoMenu;
    public int introTimer;
    public Image bannerImage;
    public Animation[] animations;
    public int animIndex;
    public int animFrame;
    public Image leftImage;
    public Image rightImage;
    int alpha = 0xff;
    boolean introDone;
    private Image cursorImage;
    private Image fontImage;
    /**
     * Nine ticks cover three frames, each frame held for three ticks: tick 4 shows frame 1, and
     * tick 8 shows frame 2.
     */
    public static final byte[] frameCycle = {
            0, 0, 0, 1, 1, 1, 2, 2, 2
    };
    public Vector pendingList;
    public Vector doneList;
    public int bgOffsetX;
    public int bgOffsetY;
    Image loadingImage;
    int clearColor = 0xffffff;

    Menu skillMenu;

    public static String[] shopOptions = {"超值兑换银两", "获取摄魂点", "进入随身商店", "开启无限使用清魄咒"};
    public static String freeUseInfo = "获取无限使用清魄咒的功能，请到“锦囊”中购买。";
    public static String charmName = "清魄咒";
    public static String featureLockedMsg = "该功能尚未开启。";
    public static String boughtMsg = "该功能已购买，请返回。";
    public static String maxLevelMsg = "等级已满，请返回";
    public static String needMediumMsg = "请先开启*清魄咒升至中级*";
    public static String needHighMsg = "请先开启*清魄咒升至高级*";

    public Image leftSoftKeyImage;
    public Image bagButton;
    public Image backButton;
    public Image scoreBar;
    public Image scorePanel;
    public Image leftKeyIcon;
    public Image numberSeven;

    /**
     * Every value lies between -16777216 and -1, so each is a 32-bit ARGB colour with a full alpha
     * byte. The first three and the last three entries repeat the same colour.
     */
    public static final int[] colorPalette = {
            -1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145,
            -8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725,
    };
    int bgColorA = 0xf1e29d;
    int bgColorB = 0xda4d13;
    int ticksLeft;

    private String channelCode = "535";
    private String channelSub = "019";
    private String[] productSuffixes = {"01", "02", "03", "04", "05", "06"};

    private int productKind;
    private String productName;
    private String supportPhone = "0000-00000000";
    private int priceTier = 2;

    boolean closing;
    byte saveLevel;
    byte purchaseKind;
    String productDesc;
    byte savedStage;
    int extraReward;
    boolean pendingAction = false;


    public GameCanvas(Display display) {
        this.setFullScreenMode(true);

        // The static instance is assigned before the helper initialisers run, so any of them that
        // reads GameCanvas.instance gets this object.
        instance = this;
        Draw.init(display, this);
        // Drawing is bounded to a fixed 240x320 area, whatever the real screen size after
        // full-screen mode.
        Draw.setBounds(0, 0, 240, 320);
        Draw.prepare();
        Collision.init();
        loadSaveSlots();
        battle = new BattleController();
        gameData = new SceneManager();
        loadSave();
        loadingImage = Collision.loadImage("/sp.png");
        // State 0 is set last, after resources and save data have been loaded.
        screenState = 0;
    }

    public void startThread() {
        // Only the first call starts a thread; later calls while gameThread is non-null do
        // nothing.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    // Writes the slot header: used flag, scene name, and the month/day/hour/minute of the save.
    public void saveSlot(int i) {
        // Only slots 0..2 exist, matching the length-3 savedSlotUsed, slotNames and
        // slotDescriptions arrays.
        if (i >= 3) {
            return;
        }
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);
            // The in-memory slot flag and name are set before the record store is written, so they
            // stay set even if the write below throws.
            savedSlotUsed[i] = true;
            dataStream.writeBoolean(savedSlotUsed[i]);
            slotNames[i] = sceneName;
            // writeUTF cannot take null, so an empty string is written instead. The record then
            // always holds a UTF field at this position, and the four ints that follow stay at a
            // readable offset.
            if (sceneName != null)
                dataStream.writeUTF(sceneName);
            else
                dataStream.writeUTF("");
            Calendar calendar = Calendar.getInstance();
            // Calendar field 2 is MONTH, which counts from 0, hence the +1. Fields 5, 11 and 12
            // are DAY_OF_MONTH, HOUR_OF_DAY (0–23) and MINUTE.
            int month = calendar.get(2) + 1;
            int day = calendar.get(5);
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            dataStream.writeInt(month);
            dataStream.writeInt(day);
            dataStream.writeInt(hour);
            dataStream.writeInt(minute);
            // No zero padding is applied, so a save at 09:07 on 5 March reads "5/3 9:7". This is
            // day before month, while the record stores month first.
            slotDescriptions[i] = "" + day + "/" + month + " " + hour + ":" + minute;
            dataStream.flush();
            byteStream.flush();
            byte data[] = byteStream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("HuaBiDB", true);
            // RMS record IDs start at 1, so slot 0 maps to record 1 and slot 2 to record 3.
            // setRecord only replaces an existing record; if that ID has never been added, it
            // throws and the catch below logs it.
            store.setRecord(i + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The streams are closed whether or not the write succeeded.
            try {
                if (dataStream != null)
                    dataStream.close();
                if (byteStream != null)
                    byteStream.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
    }

}
