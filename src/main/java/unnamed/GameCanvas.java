/*
 * Runs the whole game on one canvas. startThread starts run(), which each frame either launches a
 * pending script or calls updateState for keys, dropUnreadInput, Collision.advanceFrame and tick
 * for timed work, then repaints through paint and drawState. The byte screenState picks the branch
 * in all three of these switches. Most features switch to their own state, call pauseScript, and
 * later return to state 5 through resumeScript, which resumes only when savedState equals the
 * pausedState recorded at the pause. Scripts act on the game through runScriptCommand, whose
 * opcodes call the scene, dialog, party, quest and effect helpers. Settings sit in one record of a
 * settings store, slot headers in three records of a header store, and each slot's full save in a
 * store of its own.
 */
package unnamed;

import com.game5a.client.DoMidlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main renderer and game state manager
 * <p>
 * Canvas that runs the game screens and music, keeps the settings record, and drives the purchase
 * flow, whose result comes back through onChanged.
 * <p>
 * Full-screen canvas that draws whichever screen screenState selects, or a pause screen while
 * paused. 240*4/3 throughout is the 320-pixel screen height.
 * <p>
 * Game screen that runs script commands. Most scene, party and menu state lives in static fields,
 * so it outlives any single canvas instance.
 * <p>
 * Holds the static game data tables loaded from binary resources, lookup by id over them, and
 * script-facing helpers that change the inventory, party members and the activeQuests list.
 * <p>
 * It also handles per-state input, the main and sub menus, unit movement on the tile map and
 * camera centering, the screen shake, the fade, flash, letterbox and wipe overlays, the soft-key
 * hints, key input, and the loaders for the data tables.
 * <p>
 * 游戏主画布：负责各类面板、对话框、过场图片、滚动消息及画面效果的绘制与状态。
 */
public class GameCanvas extends Canvas implements GameListener, Runnable, ChangeListener {
    boolean ready = false;

    /**
     * Prefix of the gain dialogs built by reportExpChange, announcePropGain and announceEquipGain.
     * Its trailing newline puts the amount or the item name on the dialog's second line, below the
     * label.
     */
    public static String gainPrefix = "获得：\n";
    /** 失去物品时的前缀文本。 */
    public static String lossPrefix = "失去：\n";
    /** 钱币名称。 */
    public static String silverLabel = "银两";
    /** 习得技能时的前缀。 */
    public static String skillLabel = "习得技能：\n";
    /**
     * Placed between the hero name and the skill name by removeSkill. The trailing newline puts
     * the skill name on its own line under the hero name and this label.
     */
    public static String removeSkillPrefix = "移除技能：\n";
    /** 等级提升时的前缀。 */
    public static String levelUpPrefix = "等级提升：";
    /**
     * Used both for the scrolling reward line added by applyRewards and for the dialog that
     * addHeroExp shows.
     */
    public static String expGainPrefix = "获得经验：";
    /**
     * Label of the money line that applyRewards adds to the scrolling reward messages.
     */
    public static String goldRewardLabel = "获得银两：";
    /**
     * Label of the soul line in applyRewards; that line is added only when a soul point was
     * awarded.
     */
    public static String soulText = "摄魂：";
    public static String joinTeamLabel = "加入队伍";
    /** 离队选项文字。 */
    public static String leaveTeamLabel = "离开队伍";
    /** 音乐选项文字。 */
    public static String musicLabel = "音乐";
    /** 通用"是"选项文字。 */
    public static String yesLabel = "是";
    /** 通用"否"选项文字。 */
    public static String noLabel = "否";
    /**
     * Shown in the load menu of the title screen in place of any slot that savedSlotUsed marks as
     * unused.
     */
    public static String emptyLabel = "空";
    public static String[] menuItems = {
            "记录", "读取", "设定", "回主菜单", "退出游戏"
    };
    public static String[] equipOptions = {
            "装备", "取消"
    };
    public static String[][] menuLabels = {
            {"更换装备", "卸下", "取消"}, {"卸下", "取消"}
    };
    /**
     * Options of the quest offer menu. showTaskDialog keeps only the first one when the offer is a
     * repeat, and updateQuestOffer accepts the quest only when index 0 is chosen.
     */
    public static String[] questOptions = {
            "接受任务", "拒绝任务"
    };
    public static String[] itemOptions = {
            "使用物品", "取消"
    };
    /** 横屏时的提示文字。 */
    public static String horizontalBlockedMsg = "本游戏不支持横屏操作";
    /**
     * Seven title menu entries; the title case of updateState handles titleIndex 0 to 6 in exactly
     * this order, so inserting an entry shifts every action after it.
     */
    public static String[] titleMenuItems = {
            "开始游戏", "继续游戏", "游戏设置", "游戏帮助", "游戏关于", "更多精彩", "退出游戏"
    };

    /**
     * Dialog drawn by drawInfoPanel in state 26. showSpecialHelp fills it and expressionAction
     * clears it before starting the spell.
     */
    Dialog currentPanel;

    /**
     * Loaded in loadGameResources; drawInfoPanel loops its sequence 0 just below the state 26
     * panel.
     */
    public static Animation frameAnim;
    /**
     * Set when a game menu is opened through beginGameMenuDirect and cleared in tick once the menu
     * reports that it is closing.
     */
    public boolean dirty;
    /**
     * Written into each slot save and restored by loadGame; opcode 131 changes it.
     */
    public static boolean musicEnabled = true;
    boolean active = true;
    boolean needsRedraw = false;

    /**
     * Selects the branch taken by updateState, tick and drawState. State 5 is the walkable world
     * that most overlays return to; 8 is the game menu, 9 queued dialogs and 20 battle, while 0,
     * 1, 2, 47 and 48 are the loading screen, music prompt, title menu, intro and logo fade.
     */
    public static byte screenState;
    /**
     * Sub-phase of the ball spin in state 22: 0 waits for fire, 1 spins until resolveSpin fixes
     * the three balls, and 2 shows the result until fire returns to state 5.
     */
    public static byte menuState;
    /**
     * State to restore when the game menu in state 8 closes; tick case 8 switches back to it and
     * resumes the script.
     */
    public static byte pendingState;
    /**
     * Counts every tick call. Only state 0 reads it, to time the loading screens.
     */
    int elapsedTicks;

    /**
     * Animation of the equipment panel in state 37, loaded by selectWeapon and cleared when the
     * panel closes.
     */
    public static Animation weaponAnim;

    /**
     * Sequence of weaponAnim played in the panel, taken from the weapon id given to
     * showEquipPanel.
     */
    public int weaponSequence;
    /**
     * Frame count of that sequence; tick case 37 loops weaponFrame from 0 up to this value.
     */
    public int weaponFrames;
    public int weaponFrame;
    /**
     * Description text of the equipment shown in state 37, laid out by showEquipPanel.
     */
    Dialog equipDialog;
    /**
     * Equipment name drawn centred at the top of the state 37 panel.
     */
    public String label;

    /**
     * End image of the panel bars, loaded in showEquipPanel. drawTopBar reads its size, so it has
     * to be loaded before drawLabelPanel runs.
     */
    private Image barImage;
    /**
     * Side image that drawFrame tiles down both edges of the equipment panel, the right copy drawn
     * with transform 2.
     */
    private Image sideImage;

    /**
     * Set by hideNotify. While it is set, run() only repaints the pause screen and waits for key
     * index 10, which resumes music and clears it.
     */
    public boolean paused;
    /**
     * When set, renderFrame draws the soul gauge at the top right. It is saved with each slot,
     * starts true in a new game and opcode 129 changes it.
     */
    public boolean autoMode;
    public static String statusText;
    public static boolean loaded;
    /**
     * Three carousel entries for state 33; showMap shows the entry at mapIndex with its picture,
     * and drawMapScreen prints the page as (index + 1)/length.
     */
    public static final String[] introTexts = {
            "仙缘-梦幻诛仙\n示例团队出品\n是孤独一生，飞升成仙？还是爱恨缠绵，留恋人间？脱却六欲红尘，难离俗世之梦！骑神马，闯地府，尽斩三界厉鬼，领略人仙的穿越之恋！扛鼎必玩大作，带你畅游梦幻仙境。",
            "疯狂钓鱼2011\n示例团队出品\n2010年度风靡互联网的休闲钓鱼游戏登陆手机，原汁原味的疯狂海钓，逼真炫美的垂钓世界！升级钓船，雇佣专业潜水员，华丽变身为威名远扬的海产富豪！",
            "雷霆战机2012\n示例团队出品\n未来空间战争，你将成为银河系联合舰队中的一员！重现经=典雷电战机，驾驭超级机器人，感受真实的爆炸效果，灵巧的操控感觉，超爽的空中格斗。"
    };
    /**
     * Current carousel entry, kept between 0 and introTexts.length - 1 by handleInput and tick
     * case 33, both wrapping at the ends.
     */
    int mapIndex;
    /**
     * Carousel picture for the current entry; showMap lays the text out above it when it is
     * present.
     */
    Image backgroundImage;
    /**
     * Ticks spent on the current carousel entry; tick case 33 moves on after 50, and drawMapScreen
     * draws it as a bar that is full, 120 pixels, at 50.
     */
    int progress;
    /**
     * Created by run() the first time a pending script is started, so pauseScript, resumeScript
     * and stopScript do nothing before then.
     */
    private ScriptRunner scriptRunner;
    /**
     * Path set by setScriptPath and taken by run() at the start of the next frame that runMode
     * allows.
     */
    private String pendingScript;
    /**
     * Script started most recently; resetScene copies it into sceneScript, which is the path a
     * slot save remembers.
     */
    private String currentScript;

    /**
     * run() starts a pending script only while this is 0 or 3, and resumeScript resumes only while
     * it is 2; setRunMode is its setter.
     */
    private byte runMode;
    /**
     * screenState at the last pauseScript call; resumeScript needs savedState to equal it.
     */
    private byte pausedState;
    /** 切换到状态 5 之前的 screenState。 */
    private byte savedState;
    /** The state that the landscape notice interrupted. */
    private byte landscapeState;
    /**
     * Set by the constructor. run() hands it to the ScriptRunner and openPurchase registers it as
     * the purchase form's listener.
     */
    public static GameCanvas instance;
    /**
     * Created once by startThread.
     */
    Thread gameThread;

    /**
     * Current map, created by loadSceneMap with a 240 by 320 view. Its width and height are in
     * pixels, and tileWidth and tileHeight turn pixel positions into the tile grid used for
     * collisions.
     */
    public static CharacterPool characterPool;

    /**
     * Cells changed by setCellFlag with record set, each stored as {x, y, 1 or 0}; resetScene
     * empties the list.
     */
    public Vector pendingFlags = new Vector();

    /**
     * Left edge of the view in map pixels, clamped to 0 .. map width - 240 by centerCamera and
     * setCamera.
     */
    static int cameraX;

    /**
     * Top edge of the view in map pixels, clamped to 0 .. map height - 320 the same way.
     */
    static int cameraY;
    /**
     * Camera before updateShake adds its offset; renderFrame restores cameraX and cameraY from
     * these after drawing, so the shake never moves the view for good.
     */
    private int savedOffsetX;
    private int savedOffsetY;

    /** 纯色遮罩 */
    boolean fadeActive;
    /**
     * Colour of the fade fill in RGB only; renderFrame puts fadeAlpha in the top byte.
     */
    int fadeColor;
    /**
     * From 0 to 255. At 255 renderFrame skips the map, and rebuildVisibleList keeps only units on
     * the rows in fadeTargetRows.
     */
    int fadeAlpha;
    /**
     * Rows set by opcode 117. While the fade is fully opaque, renderFrame draws the units on these
     * rows over it.
     */
    int[] fadeTargetRows;
    /** 闪屏 */
    boolean flashActive;
    /**
     * Ticks the flash lasts; 0 keeps flashing until setFlash is called with a negative colour or
     * duration.
     */
    int flashDuration;
    /**
     * Ticks since setFlash; its low bits pick which frames get colour A or B.
     */
    int flashElapsed;
    /**
     * First flash colour; when flashColorB is negative it is drawn on every second frame.
     */
    int flashColorA;
    /**
     * Second flash colour. When it is not negative, A is drawn when flashElapsed mod 4 is 0 and B
     * when it is 2, with no fill on the other two frames.
     */
    int flashColorB;
    /**
     * Alpha from the percent given to setFlash; 0, or 100 and above, give a fully opaque fill.
     */
    int flashAlpha;
    /** 黑边效果 */
    boolean letterboxActive;
    /**
     * Ticks the bars take to reach their size; 0 or less shows them at full size at once.
     */
    int letterboxDuration;
    int letterboxElapsed;
    /**
     * Final size in pixels of the top bar, or of the left bar for orientation 1; the wipe shrinks
     * it back to nothing.
     */
    int letterboxSize;
    /**
     * Final size of the bottom bar, or of the right bar for orientation 1.
     */
    int letterboxEndSize;
    /**
     * 0 draws horizontal bars at top and bottom, 1 vertical bars at left and right; other values
     * draw no bars.
     */
    byte letterboxOrientation;
    /**
     * 0 grows the bars from the screen edges; any other value starts them closed in the middle and
     * opens them.
     */
    byte letterboxMode;
    /** 渐变效果 */
    boolean wipeActive;
    /**
     * Ticks the wipe takes to shrink the letterbox sizes from their set values to nothing.
     */
    int wipeDuration;
    int wipeElapsed;

    /**
     * Filled by loadRoleTable and searched by findRoleById; each array below pairs the same way
     * with its own loader and finder, all run from loadGameData.
     */
    public static CharacterData[] roles;

    public static Equip[] npcTemplates;
    public static EquipTemplate[] enemyTemplates;
    public static GameObject[] skills;
    public static Prop[] props;
    public static EquipKind[] equipKinds;
    public static Pet[] drops;
    public static Item[] quests;
    public static Equipment[] stages;
    /**
     * Lead unit on the map. initNewGame builds it from roles[0], and loadGame takes the first
     * party member.
     */
    public Player player;
    /**
     * Money, souls, props and equipment; a fresh one is made by initNewGame and by loadGame.
     */
    public static Inventory inventory;
    /**
     * packCount and gameSpeed are kept in the settings record; buying product kind 2 sets
     * gameSpeed to 2.
     */
    public static int packCount = 1;
    public static int gameSpeed = 1;
    /**
     * When false, updateMovement does not step the walking player.
     */
    public boolean autoMove = true;

    /**
     * Active party as Player objects, at most one per id, with the lead first. startOrResume
     * copies it into gameData.heroes.
     */
    public static Vector partyMembers = new Vector();
    /**
     * Members sent away by moveMemberToReserve, without equipment; addPartyMember takes a member
     * back from here with its level and skills.
     */
    public static Vector reserveMembers = new Vector();
    /**
     * Every unit placed in the current scene, the player included; rebuildVisibleList picks the
     * drawn subset from it.
     */
    public static Vector npcList = new Vector();
    /**
     * Units in view this frame, rebuilt by rebuildVisibleList and reordered by renderSprites while
     * drawing.
     */
    public static Vector entities = new Vector();

    public String loadingText;
    /**
     * Scene title; renderFrame slides it in from above the screen.
     */
    public String sceneName;
    /**
     * Script of the current scene. It is written first after the variables in a slot save, and
     * startOrResume runs it again after loading to rebuild the scene.
     */
    public String sceneScript;

    /**
     * Set by opcode 123 and saved per slot; tryEnterScene refuses entry while it is false.
     */
    public static boolean realmOpen;
    /**
     * returnScript to returnCameraY record where enterScriptScene left the player, for
     * exitScriptScene and restoreSceneState to use on the way back.
     */
    public String returnScript;
    public int returnX;
    public int returnY;
    public byte returnDirection;
    public int returnCameraX;
    public int returnCameraY;
    /**
     * Set by exitScriptScene; restoreSceneState places the player at the return point once and
     * clears it.
     */
    public boolean restoreHero;
    /**
     * True between enterScriptScene and exitScriptScene; tryEnterScene checks it.
     */
    public boolean inScriptScene;
    /**
     * Saved per slot and set by opcode 124. The flight key reads it: 0 refuses, 1 takes off where
     * canFly allows, 2 also needs autoSave.
     */
    public static byte difficulty;

    /**
     * Frames since resetScene; renderFrame slides the scene title with it and tick case 4 also
     * counts it.
     */
    int tickCount;
    /**
     * 0 moves the camera centre toward fromX, fromY by targetX, targetY per tick; 1 adds targetX,
     * targetY every tick for sweepLength ticks.
     */
    byte targetMode;
    int targetX;
    int targetY;
    /**
     * Camera centre in map pixels, kept in step by centerCamera and moved by updateCameraMove.
     */
    int originX;
    int originY;
    /**
     * Destination of a mode 0 camera move.
     */
    int fromX;
    int fromY;
    /**
     * Earlier camera centre kept when a move is started with via set; startMoveRelative later
     * moves back toward it.
     */
    int viaX;
    int viaY;
    /**
     * Ticks done and total ticks of a mode 1 sweep.
     */
    int sweepElapsed;
    int sweepLength;
    /**
     * Unit the camera follows in updateVisible; every camera move command clears it.
     */
    MapUnit selectedNpc;
    // Title screen image
    private Image titleImage;
    int menuTick;
    boolean menuChanged;
    /**
     * Index into titleMenuItems, wrapping at both ends.
     */
    int titleIndex;
    public static Image dotImage;
    /**
     * Sparkles on the title screen; updateParticles advances them and removes the finished ones.
     */
    Vector particles;

    /**
     * Ticks between sparkle bursts, a random multiple of 50 set by resetSparkle.
     */
    int sparkleInterval;
    int sparkleTimer;
    /**
     * Ticks waited in state 11 and the count that ends the wait; see updateDelay.
     */
    int delayElapsed;
    int delayLength;
    public static final TextStyle headStyle = new TextStyle(0xffffff, 0x000000, (byte) 2);
    /** 对话文字的起始行 */
    int speechLine;
    /**
     * Text of the portrait dialog in state 7; created once, then reused by showHeadDialog through
     * setText.
     */
    Menu2 speechText;
    /**
     * Width of the portrait text in pixels, rounded down to whole characters.
     */
    int speechWidth;
    /** 说话者名 */
    String speaker;

    int headId;
    /** 是否翻转头像 */
    boolean headFlipped;
    /** 头像图片 */
    Image headImage;
    /**
     * Pixel width of one character, used to turn line widths into reveal ticks.
     */
    int charWidth;
    /**
     * Ticks since the current two lines began revealing; one more character column appears per
     * tick.
     */
    int charIndex;
    /** 每行文字的显示时长 */
    int[] charWidths = new int[2];
    /**
     * Sum of both charWidths entries; once charIndex passes it the two lines count as fully shown.
     */
    int charSum;

    /** 文字是否已全部显示 */
    boolean textAdvance;
    /**
     * Reads images from /res.pak. It is created in loadResources, so showHeadDialog and
     * showEquipPanel work only after a game has started.
     */
    public ImageLoader imageLoader;
    public static final TextStyle defaultStyle = new TextStyle(0xffffff, 0x000000, (byte) 0);
    /**
     * Anchor given to showDialogFull for the current dialog; drawDialog uses it to place the box.
     */
    byte dialogMode;
    /**
     * When set, the dialog shows key0Image under the text and only key index 11 dismisses it.
     */
    boolean dialogTimed;
    /**
     * When set, the dialog gets scroll step 2 as soon as it becomes current.
     */
    boolean dialogAutoAdvance;
    /**
     * Dialog on screen in state 9; further dialogs queue behind it.
     */
    Dialog dialogBox;
    /**
     * Dialogs waiting behind dialogBox, oldest first.
     */
    Vector dialogQueue = new Vector();
    /**
     * Three entries per queued dialog, in the order anchor, timed flag, auto flag;
     * advanceDialogQueue removes them in that order, so the two vectors must stay in step.
     */
    Vector dialogQueueFlags = new Vector();

    /**
     * State that state 9 returns to and draws behind the dialog. showDialogFull stores the state
     * it interrupts, never 9 itself.
     */
    byte phase;
    /**
     * State to return to when the equipment panel of state 37 closes.
     */
    byte returnScreen;
    /**
     * Load menu of the title screen (state 14), one row per slot.
     */
    Menu panel;
    Vector eventQueue = new Vector();
    /**
     * Encounter pool for the scene, filled by opcode 81 and emptied by resetScene; random battles
     * and spell rewards pick from it by weight.
     */
    Vector enemyPool = new Vector();
    /**
     * Script paths keyed by the tile index y * map width + x; walking onto such a tile queues its
     * script.
     */
    Hashtable tileTexts = new Hashtable();

    /**
     * Set per scene by opcode 83 and true after resetScene; the flight key refuses to take off
     * while it is false.
     */
    boolean canFly;
    /**
     * Set per scene by opcode 112 and true after resetScene; false blocks the spell key.
     */
    boolean hasSpell;
    /**
     * When false, rebuildVisibleList leaves out type 3 units, so they are neither drawn nor met.
     */
    boolean needMapRefresh;
    /**
     * triggerArmed and triggerScript: a script run the first time the player overlaps a type 4
     * unit; see updateTriggers.
     */
    boolean triggerArmed;
    String triggerScript;

    /**
     * Tile of the player's centre at the last check. resetScene sets both to -1, so the first tile
     * of a scene is always checked for a script.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Kept in the settings record and set by loadGameResources; until then the intro cannot be
     * skipped.
     */
    public static boolean canSkipIntro;
    /**
     * Number of silver packs bought, kept in the settings record; the offered amount grows with
     * it.
     */
    public static int purchaseCount = 0;
    /**
     * hasSpecialAttack, bossDefeated and autoSave are kept in the settings record; revived is only
     * set in memory by a revive purchase.
     */
    public static boolean hasSpecialAttack;
    public static boolean bossDefeated;
    public static boolean revived;
    public static boolean autoSave = true;
    /**
     * Short notices scrolled along the bottom, oldest first; updateMessages shows them one at a
     * time.
     */
    Vector messageQueue = new Vector();
    public boolean hintShown;
    /**
     * Ticks the current notice has been shown; drawMessage moves it 4 pixels left per tick.
     */
    int scrollOffset;
    /**
     * Quests as TeamMember entries, newest first, since findOrCreateQuest inserts at index 0.
     */
    public static Vector activeQuests = new Vector();
    /**
     * Quest offered in state 12; it is added through findOrCreateQuest only when option 0 is
     * chosen.
     */
    Item pendingQuest;
    Dialog questDialog;
    Menu questMenu;
    /**
     * Optional text above confirmMenu; the pair serves the choice dialog and the purchase prompts
     * in states 13, 32 and 49.
     */
    Dialog confirmDialog;
    Menu confirmMenu;
    /**
     * Lets key index 10 close the choice dialog, leaving lastchoice at -1.
     */
    boolean canSkipChoice;
    /**
     * Current MIDI player; stopMusic closes it and sets it to null.
     */
    MusicPlayer music;
    /**
     * Last requested track, kept even while music is off so resumeMusic can replay it.
     */
    String currentTrack;
    /**
     * Track that was playing when a battle opened; updateBattle plays it again after a win or an
     * escape.
     */
    String lastRoute;

    /**
     * From 0 to 100, with 0 meaning music off; adjustSlider moves it in steps of 20 and the music
     * prompt sets 60 or 0. Saved in the settings record as one byte.
     */
    int musicVolume;
    /**
     * When set, run() sleeps 1 ms per frame instead of keeping the 60 ms pace.
     */
    boolean fastMode = false;

    /**
     * Slot headers read by loadSlotInfo and written by saveSlot; there are three slots, stored as
     * records 1 to 3.
     */
    public boolean[] savedSlotUsed = new boolean[3];
    public String[] slotNames = new String[3];
    public String[] slotDescriptions = new String[3];
    /**
     * First int of a slot save; loadGame reads the rest only when it is 100.
     */
    public static int saveVersion = 100;
    /**
     * Set by startOrResume when loading a slot; restoreSceneState then applies the loaded
     * direction, position and camera once.
     */
    boolean restoreScene;
    /**
     * Player direction, position and camera read by loadGame and applied by restoreSceneState.
     */
    byte loadedDirection;
    int loadedX;
    int loadedY;
    int loadedCameraX;
    int loadedCameraY;
    int cursor;

    public static final int[] baseStats1 = {
            114, 98, 132, 100, 70, 40, 159, 95, 70, 41, 178, 169, 202, 107, 72, 131, 101
    };
    public static final int[] baseStats2 = {
            68, 61, 70, 77, 58, 76, 74, 92, 108, 97, 64, 32, 62, 44, 31, 117, 124
    };
    static int maxPartySize = 5;
    int bottomLimit = 232;
    /**
     * resetScene picks one of these at random and wraps it into hintLines for the scene loading
     * screen (state 4).
     */
    public static final String[] hintTexts = {
            "与NPC对话会有意外的收获哦", "完成任务后请及时存档", "为保证财产安全请及时存档", "及时更新装备可以降低战斗难度",
            "战斗商店可购买高效药品", "混沌秘境收上古圣魂", "修炼摄魂会给战斗带来很多帮助", "完成支线任务可以得到好东西",
            "剧情和对话也是很有趣的", "不知道该干什么了就查看任务提示吧",
            "越高的技能效果越强悍", "进入混沌秘境修炼摄魂", "清魄咒有几率可获得摄魂点数", "如果砍不动就用法术打吧",
            "有些防御很高的怪用毒去毒它是个好选择", "灵丹妙药可提高队友的各项属性上限",
    };

    /**
     * The chosen hint wrapped to 220 pixels, drawn centred in state 4.
     */
    String[] hintLines;

    /**
     * Help, about or carousel text, depending on the state.
     */
    Dialog infoDialog;
    /**
     * Set by opcode 45; while true, updateState drops all keys and dropUnreadInput flushes input.
     */
    boolean isLocked;
    /**
     * Weights of the four tiles on each side in calcDirection; the nearest tile counts 8.
     */
    private static final int[] bitWeights = {8, 4, 2, 1};

    /**
     * For each facing 0 to 3, eight tile offsets around the unit's centre. Facing up or down, the
     * first four lie to the left and the last four to the right; facing left or right, the first
     * four lie above and the last four below.
     */
    public static final int[][] dirOffsetX = {
            {-1, -1, -2, -2, 1, 1, 2, 2}, {-1, -1, -2, -2, 1, 1, 2, 2}, {0, -1, 0, -1, 0,
            -1, 0, -1}, {0, 1, 0, 1, 0, 1, 0, 1},
    };

    /**
     * Row offsets paired with dirOffsetX. Each group covers the unit's own row or column and the
     * next one in the facing direction, one and two tiles out to the side.
     */
    public static final int[][] dirOffsetY = {
            {0, -1, 0, -1, 0, -1, 0, -1}, {0, 1, 0, 1, 0, 1, 0, 1}, {-1, -1, -2, -2, 1,
            1, 2, 2}, {-1, -1, -2, -2, 1, 1, 2, 2}
    };

    /** 图片后缀和路径前缀 */
    public static String imageExt = ".png";
    public static String picDir = "/pic/";
    public static String actionPath = "/action/";
    public static String pakPath = "/pak/";

    public static Animation faceEffect;
    /**
     * Passed to Menu2 when the portrait dialog text is created.
     */
    public static Animation animSet;
    /**
     * Corner image of drawPanel, drawn at all four corners with different transforms; its width
     * and height set how far the edge lines stay from the corners.
     */
    public static Image border;
    /**
     * Drawn under a timed dialog; drawDialog adds its height to the panel.
     */
    public static Image key0Image;

    /**
     * Arrow drawn on both sides of the volume value on the settings panel.
     */
    public static Image arrowImage;
    public static Image arrowImage2;
    /**
     * Battle logic and drawing for state 20.
     */
    BattleController battle;
    /**
     * Game menu of state 8; startOrResume fills its heroes array.
     */
    public static SceneManager gameData;
    /**
     * Set by opcode 94 and saved per slot. The spell key needs it, and the shop offers the spell
     * only when it is set.
     */
    public boolean autoBattle;
    public int experience;
    /**
     * Ticks of the spell animation in state 21; it ends after sequence 5 of fightAnim.
     */
    int animTick;
    public static Animation fightAnim;
    public static Animation battleAnim;
    /**
     * animProgress counts up to animLength, the frame count of battleAnim's first sequence.
     */
    public int animProgress;
    public int animLength;
    public static Animation effectAnim;
    /**
     * Chooses the weight table passed to Collision.weightedRandom in resolveSpin: 0 uses
     * betWeightsA, any other value betWeightsB.
     */
    byte betMode;
    public static final byte[] betWeightsA = {30, 50, 20};
    public static final byte[] betWeightsB = {60, 30, 10};
    /**
     * Ticks within the current spin phase; reset when a phase starts.
     */
    int spinTimer;
    /**
     * Prompt blinking while the spin waits for fire; a null hint is replaced by the default start
     * text.
     */
    public String hintText;
    public static Animation spinAnim;
    /**
     * Three ball images; image entries 1 to 3 of spinAnim are set from these to show the chosen
     * balls.
     */
    public static Image[] ballImages;
    /**
     * Height of the HUD text. clearOverlay resets it to 100, while showSceneImage and loadAssets
     * shrink it to fit an image above.
     */
    public static int hudHeight = 100;
    /**
     * Space kept around the HUD; the overlay box is hudHeight plus two margins tall.
     */
    public static int hudMargin = 10;

    /**
     * Text box drawn near the bottom by drawHud; tick calls its start every frame.
     */
    Dialog hud;
    /** HUD 背后是否绘制半透明底色 */
    boolean overlayActive;
    /** 底色颜色 */
    int overlayColor;
    /** 底色透明度 */
    int overlayAlpha;
    /**
     * scrollMode and alignment given to setHudText, kept for later re-layout.
     */
    int hudScrollMode;
    byte hudAlignment;
    /**
     * Top margin of the full-screen image in state 10.
     */
    public static int imageTop = 10;
    /**
     * Ticks before the state 10 image begins to scroll.
     */
    public static int scrollDelay = 10;
    /**
     * Image shown in state 10; dismissScene clears it.
     */
    Image sceneImage;
    /** 全屏图显示计时 */
    int drawTimer;
    /** 全屏图每帧滚动距离 */
    int scrollSpeed;
    /** 全屏图滚动方向 */
    byte scrollDirection;
    /** 点击返回按钮后要执行的脚本路径 */
    String backScript;
    /**
     * shakeActive to shakeDy hold the screen shake. shakeDx and shakeDy are this frame's offsets,
     * added to the camera only while renderFrame draws.
     */
    private boolean shakeActive;
    private int shakeDuration;
    private int shakeElapsed;
    private int shakeStrength;
    private byte shakeDirection;
    private int shakeDx;
    private int shakeDy;

    int rewardType;
    int rewardCount;
    /**
     * Frame reached by each intro animation in stage 1, and the count it stops at, which is that
     * animation's sequence 1 frame count.
     */
    public int[] frameIndexes;
    public int[] frameLimits;
    /**
     * Step within intro stage 1: 0 plays the first animation, 1 finishes the banner scroll, and
     * any other value plays the second.
     */
    public int choice;
    /**
     * Intro stage: 0 scrolls the banner, 1 plays the animations, 2 finishes the scroll and waits
     * for the caption.
     */
    public byte stage;
    /**
     * Caption scrolled under the intro banner.
     */
    Dialog infoMenu;
    /**
     * Ticks counted while the caption is not scrolling; past 25 the intro ends.
     */
    public int introTimer;
    /**
     * Wide intro picture scrolled left; loadAssets also shows it in state 25.
     */
    public Image bannerImage;
    public Animation[] animations;
    public int bannerX;
    public int bannerY;
    public Image leftImage;
    public Image rightImage;
    /**
     * Opacity of the black veil over the title logo in state 48; fadeOut lowers it by 5 per tick.
     */
    int alpha = 0xff;
    /**
     * Set when the fade ends; from then the cover picture is drawn behind the logo.
     */
    boolean introDone;
    /**
     * Cursor drawn on both sides of the selected title entry, the right one with transform 2.
     */
    private Image cursorImage;
    /**
     * Strip of title entry images, one row per titleMenuItems entry.
     */
    private Image fontImage;
    /**
     * Bob offsets for the title cursor, indexed by Collision.tick % 8, so only the first eight
     * entries are read.
     */
    public static final byte[] frameCycle = {
            0, 0, 0, 1, 1, 1, 2, 2, 2
    };
    /** 滚动消息文字 */
    public Vector lineTexts;
    /** 每条滚动消息已显示的帧数 */
    public Vector lineAges;
    /** 当前显示的滚动消息条数 */
    public int shownLines;
    /** 滚动消息帧计数 */
    public int lineTicks;
    /**
     * Splash image of state 0; tick replaces it once and loadTitleImages drops it.
     */
    Image loadingImage;
    /**
     * Background colour filled behind the splash image.
     */
    int clearColor = 0xffffff;

    /**
     * Shop menu of state 30, rebuilt by buildSkillMenu.
     */
    Menu skillMenu;

    /**
     * The last entry is offered only when hasSpecialAttack is set.
     */
    public static String[] shopOptions = {"超值兑换银两", "获取摄魂点", "进入随身商店", "开启无限使用清魄咒"};
    public static String freeUseInfo = "获取无限使用清魄咒的功能，请到“锦囊”中购买。";
    public static String charmName = "清魄咒";
    public static String featureLockedMsg = "该功能尚未开启。";
    public static String boughtMsg = "该功能已购买，请返回。";
    public static String maxLevelMsg = "等级已满，请返回";
    public static String needMediumMsg = "请先开启*清魄咒升至中级*";
    public static String needHighMsg = "请先开启*清魄咒升至高级*";

    /**
     * Soft key image at the bottom left of the world view; its height places both soft key images.
     */
    public Image leftSoftKeyImage;
    /**
     * Soft key image at the bottom right; its width places the right icon.
     */
    public Image bagButton;
    /**
     * Back button drawn in the image and banner scenes and whenever a back script is set.
     */
    public Image backButton;
    /**
     * scoreBar is clipped from the top to show the soul count; scorePanel is the gauge frame.
     */
    public Image scoreBar;
    public Image scorePanel;
    public Image leftKeyIcon;
    public Image numberSeven;

    public static final int[] colorPalette = {
            -1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145,
            -8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725,
    };
    int bgColorA = 0xf1e29d;
    int bgColorB = 0xda4d13;
    /** 顶部横条的高度 */
    int frameBarHeight;

    private String channelCode = "535";
    private String channelSub = "019";
    private String[] productSuffixes = {"01", "02", "03", "04", "05", "06"};

    /**
     * Index into productSuffixes chosen by setProduct.
     */
    private int productKind;
    private String productName;
    private String supportPhone = "0000-00000000";
    /**
     * Price tier passed to PurchaseForm.
     */
    private int priceTier = 2;

    /**
     * Makes finishPurchase act only once for each onChanged call.
     */
    boolean closing;
    /**
     * Kept in the settings record; setProduct(0) copies it into extraReward.
     */
    byte saveLevel;
    /**
     * Product chosen by setProduct; applyPurchaseReward and finishPurchase act on it.
     */
    byte purchaseKind;
    String productDesc;
    /**
     * screenState when the purchase result arrived; finishPurchase returns to it.
     */
    byte savedStage;
    int extraReward;
    /**
     * Result of the last purchase; true makes finishPurchase apply the reward.
     */
    boolean pendingAction = false;


    /**
     * Order matters: Draw and Collision are set up before any image is loaded, loadSlotInfo makes
     * sure the three slot header records exist, and loadSave reads the settings record,
     * musicVolume included, before state 0 starts the loading screens.
     */
    public GameCanvas(Display display) {
        this.setFullScreenMode(true);

        instance = this;
        Draw.init(display, this);
        Draw.setBounds(0, 0, 240, 320);
        Draw.prepare();
        Collision.init();
        loadSlotInfo();
        battle = new BattleController();
        gameData = new SceneManager();
        loadSave();
        loadingImage = Collision.loadImage("/sp.png");
        screenState = 0;
    }

    /**
     * Safe to call more than once; only the first call creates and starts the thread.
     */
    public void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    // Writes the slot header: used flag, scene name, and the month/day/hour/minute of the save.
    public void saveSlot(int i) {
        // Slots are 0 to 2, kept as records 1 to 3 of the header store; a larger index is ignored.
        if (i >= 3) {
            return;
        }
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);
            // The slot is marked used and named in memory before the write, so the title menu
            // already shows it even if the store write later fails.
            savedSlotUsed[i] = true;
            dataStream.writeBoolean(savedSlotUsed[i]);
            slotNames[i] = sceneName;
            // A null scene name is stored as an empty string, so loadSlotInfo always finds a
            // string to read.
            if (sceneName != null)
                dataStream.writeUTF(sceneName);
            else
                dataStream.writeUTF("");
            Calendar calendar = Calendar.getInstance();
            // Calendar field 2 is MONTH, which counts from 0, hence the + 1; 5 is DAY_OF_MONTH, 11
            // HOUR_OF_DAY and 12 MINUTE.
            int month = calendar.get(2) + 1;
            int day = calendar.get(5);
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            dataStream.writeInt(month);
            dataStream.writeInt(day);
            dataStream.writeInt(hour);
            dataStream.writeInt(minute);
            // Built the same way as in loadSlotInfo, so the load menu shows the new time without
            // re-reading the store.
            slotDescriptions[i] = "" + day + "/" + month + " " + hour + ":" + minute;
            dataStream.flush();
            byteStream.flush();
            byte data[] = byteStream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("HuaBiDB", true);
            // setRecord needs record i + 1 to exist already; loadSlotInfo creates all three on the
            // first run.
            store.setRecord(i + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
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


        /**************************************************加载存档信息***************************************************/
    //加载存档信息
    public void loadSlotInfo()
    {
        // Reads the three slot headers at startup into savedSlotUsed, slotNames and
        // slotDescriptions, creating empty headers on the first run. Errors are only printed,
        // leaving the arrays as they were.
        ByteArrayOutputStream byteOutput = null;
        DataOutputStream dataOutput = null;
        ByteArrayInputStream byteInput = null;
        DataInputStream dataInput = null;
        try 
        {
             // An empty store means a first run: three records holding only false are added, which
             // become records 1, 2 and 3, so saveSlot can later overwrite them.
             RecordStore recordStore = RecordStore.openRecordStore ("HuaBiDB", true);
             if(recordStore.getNumRecords()==0)//没有记录，初始化存档信息
             {
                 for(int a = 0; a < 3; a++)
                     {
                        byteOutput = new ByteArrayOutputStream();
                        dataOutput = new DataOutputStream(byteOutput);
                        //初始默认3个存档记录，(1-3) byte
                        savedSlotUsed[a] = false; 
                        dataOutput.writeBoolean(savedSlotUsed[a]);
                        dataOutput.flush();
                        byteOutput.flush();
                        byte[] array = byteOutput.toByteArray();
                        recordStore.addRecord(array, 0, array.length);                         
                     }

             }
             else //读取存档信息
             {
                 for(int a = 0; a < 3; a++)
                 {
                    // Record ids start at 1, so slot a is record a + 1.
                    byte[] record = recordStore.getRecord(a+1);
                    byteInput = new ByteArrayInputStream(record);
                    dataInput = new DataInputStream(byteInput);
                    savedSlotUsed[a] = dataInput.readBoolean();
                    System.out.println("bDbHasRecords[i] = " + savedSlotUsed[a]);
                    
                    // A used slot also holds a name and four ints. For example, month 3, day
                    // 12, hour 10 and minute 5 display as "12/3 10:5".
                    if(savedSlotUsed[a])//保存游戏，记录游戏进度
                    {
                        slotNames[a] = dataInput.readUTF();
                        int month = dataInput.readInt();
                        int day = dataInput.readInt();
                        int hour = dataInput.readInt();
                        int minute = dataInput.readInt();
                        slotDescriptions[a] = day + "/" + month + " " + hour + ":" + minute;
                        System.out.println("recordTimes[i] = " + slotDescriptions[a]);
                    }
                 }
             }
             //使用后，关闭
             recordStore.closeRecordStore();
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }finally
            {
                try {
                    if (dataOutput != null)
                    {
                        dataOutput.close();
                    }
                    if (byteOutput != null)
                    {
                        byteOutput.close();
                    }
                    if (dataInput != null) 
                    {
                        dataInput.close();                
                    }
                    if (byteInput != null) 
                    {
                        byteInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		
    }

    /**********************************************写入存档信息到记录****************************************************/
    //写入存档信息到记录
    public void writeSlotRecord(int recordIndex, byte data[])
    {
        // Stores a full save as the only record of a store whose name ends with the slot index,
        // adding it the first time and overwriting record 1 afterwards; saveSlot then refreshes
        // the slot header.
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("HuaBiDB" + recordIndex, true);
            if(recordStore.getNumRecords() == 0)//初始只有一条记录
            {
                recordStore.addRecord(data, 0, data.length);
            }else//更新信息时，已有记录
            {
                recordStore.setRecord(1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
            saveSlot(recordIndex);
        } catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**********************************************从记录读取存档信息****************************************************/
    //从记录读取存档信息
    public byte[] readSlotRecord(int recordIndex)
    {
        // Returns the save bytes of a slot, or null when its store is still empty or opening it
        // fails. Opening with create set makes an empty store on the first read.
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("HuaBiDB" + recordIndex, true);
            if(recordstore.getNumRecords() == 0)
            {
                recordstore.closeRecordStore();
                return null;
            }
            byte record[] = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            return record;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**********************************************存档日志********************************************************/
    //存档日志
    public void saveGame(int recordIndex)
    {
        // Serialises the whole game into one byte array and hands it to writeSlotRecord. The order
        // and width of the writes below are the save format: loadGame reads the same fields in the
        // same order, so a field added here must be added there at the same place.
        ByteArrayOutputStream byteOutput = null;
        DataOutputStream dataOutput = null;
        try
        {
            byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);
            dataOutput.writeInt(saveVersion);
            
            // getVariablePairs alternates names and Integer values, so obj.length / 2 pairs are
            // written, each as a UTF name followed by an int.
            Object obj[] = ScriptRunner.getVariablePairs();
            int size = obj.length / 2;
            dataOutput.writeInt(size);
            for(int i = 0; i < size; i++)
            {
                dataOutput.writeUTF((String)obj[i * 2]);
                dataOutput.writeInt(((Integer)obj[i * 2 + 1]).intValue());
            }

            dataOutput.writeUTF(sceneScript);
            
            // Direction, position and camera are stored so restoreSceneState can put the player
            // back where the save was made.
            dataOutput.writeByte(player.direction);
            dataOutput.writeInt(player.x);
            dataOutput.writeInt(player.y);
            dataOutput.writeInt(cameraX);
            dataOutput.writeInt(cameraY);
            
            size = partyMembers.size();
            dataOutput.writeInt(size);

            for(int i = 0; i < size; i++)
            {
                // Per member: role id, one short per equipment slot with -1 for an empty one,
                // level, skill count and ids, then nineteen stat ints from exp to stage.
                Player member = (Player) partyMembers.elementAt(i);
                dataOutput.writeShort(member.id);

                for(int j = 0; j < member.equipment.length; j++)
                {
                    if(member.equipment[j] == null)
                    {
                        dataOutput.writeShort(-1);
                        continue;
                    }
                    dataOutput.writeShort(member.equipment[j].id);
                }

                dataOutput.writeShort(member.level);

                int skillCount = member.skillList.size();
                dataOutput.writeInt(skillCount);

                for(int j = 0; j < skillCount; j++)
                    dataOutput.writeInt(((GameObject) member.skillList.elementAt(j)).id);

                dataOutput.writeInt(member.exp);
                dataOutput.writeInt(member.hp);
                dataOutput.writeInt(member.mp);
                dataOutput.writeInt(member.maxHp);
                dataOutput.writeInt(member.maxMp);
                dataOutput.writeInt(member.attackMin);
                dataOutput.writeInt(member.defense);
                dataOutput.writeInt(member.speed);
                dataOutput.writeInt(member.dodge);
                dataOutput.writeInt(member.maxHpBonus);
                dataOutput.writeInt(member.maxMpBonus);
                dataOutput.writeInt(member.attackBonus);
                dataOutput.writeInt(member.defenseBonus);
                dataOutput.writeInt(member.magicAttackBonus);
                dataOutput.writeInt(member.magicDefenseBonus);
                dataOutput.writeInt(member.critical);
                dataOutput.writeInt(member.bonusCritical);
                dataOutput.writeInt(member.luck);
                dataOutput.writeInt(member.stage);
            }

            size = reserveMembers.size();
            dataOutput.writeInt(size);

            for(int i = 0; i < size; i++)
            {
                // Reserve members use exactly the same layout as party members.
                Player reserve = (Player) reserveMembers.elementAt(i);
                dataOutput.writeShort(reserve.id);

                for(int j = 0; j < reserve.equipment.length; j++)
                {
                    if(reserve.equipment[j] == null)
                    {
                        dataOutput.writeShort(-1);
                        continue;
                    }
                    dataOutput.writeShort(reserve.equipment[j].id);
                }

                dataOutput.writeShort(reserve.level);

                int skillCount = reserve.skillList.size();
                dataOutput.writeInt(skillCount);
                
                for(int j = 0; j < skillCount; j++)
                    dataOutput.writeInt(((GameObject) reserve.skillList.elementAt(j)).id);

                dataOutput.writeInt(reserve.exp);
                dataOutput.writeInt(reserve.hp);
                dataOutput.writeInt(reserve.mp);
                dataOutput.writeInt(reserve.maxHp);
                dataOutput.writeInt(reserve.maxMp);
                dataOutput.writeInt(reserve.attackMin);
                dataOutput.writeInt(reserve.defense);
                dataOutput.writeInt(reserve.speed);
                dataOutput.writeInt(reserve.dodge);
                dataOutput.writeInt(reserve.maxHpBonus);
                dataOutput.writeInt(reserve.maxMpBonus);
                dataOutput.writeInt(reserve.attackBonus);
                dataOutput.writeInt(reserve.defenseBonus);
                dataOutput.writeInt(reserve.magicAttackBonus);
                dataOutput.writeInt(reserve.magicDefenseBonus);
                dataOutput.writeInt(reserve.critical);
                dataOutput.writeInt(reserve.bonusCritical);
                dataOutput.writeInt(reserve.luck);
                dataOutput.writeInt(reserve.stage);
            }
            
            dataOutput.writeBoolean(autoMode);
            dataOutput.writeBoolean(musicEnabled);
            

            dataOutput.writeInt(inventory.money);
            dataOutput.writeInt(inventory.souls);
            // The prop list holds id and amount alternately, so the count written is half its
            // length and loadGame reads that many id, amount pairs.
            int propList[] = inventory.getPropList();
            if(propList == null)
            {
                dataOutput.writeShort(0);
            } else
            {
                dataOutput.writeShort(propList.length / 2);
                for(int i = 0; i < propList.length; i++)
                    dataOutput.writeShort(propList[i]);

            }
            // Same pair layout for equipment; loadGame looks these ids up as equipment kinds.
            int effectList[] = inventory.getEffectList();
            if(effectList == null)
            {
                dataOutput.writeShort(0);
            } else
            {
                dataOutput.writeShort(effectList.length / 2);
                for(int i = 0; i < effectList.length; i++)
                    dataOutput.writeShort(effectList[i]);

            }
            
            //write activeQuests
            size = activeQuests.size();
            dataOutput.writeShort(size);
            if(size > 0)
            {
                // Written from the oldest (last) entry to the newest; loadGame inserts each one at
                // the front again, so the list returns in the same order. For [C, B, A] the save
                // holds A, B, C and loading rebuilds C, B, A.
                for(int i = size - 1; i >= 0; i--)
                {
                    TeamMember quest = (TeamMember)activeQuests.elementAt(i);
                    dataOutput.writeShort(quest.item.id);
                    dataOutput.writeByte(quest.state);
                }

            }
            dataOutput.writeBoolean(autoBattle);
            dataOutput.writeInt(experience);
            dataOutput.writeBoolean(realmOpen);
            dataOutput.writeByte(difficulty);
            
            // No count is written. loadGame reads exactly roles.length names, so the table
            // must have the same length when the save is read back.
            for(int i = 0; i < roles.length; i++)
            {
                dataOutput.writeUTF(roles[i].name);
            }
           
            dataOutput.flush();
            byteOutput.flush();

            byte[] record = byteOutput.toByteArray();
            //存档数据记录
            writeSlotRecord(recordIndex, record);

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(dataOutput != null)
                {
                    dataOutput.close();
                }
                if(byteOutput != null)
                {
                    byteOutput.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    
    }

		/*******************************************加载存档的内容********************************************************/
	//加载存档的内容
    public void loadGame(int recordIndex)
    {
        // Any running script is stopped first, since loading replaces the party, inventory and
        // quests it may be working on.
        stopScript();
        
        byte record[] = readSlotRecord(recordIndex);
        if(record == null)
            return;
        
        ByteArrayInputStream byteInput = null;
        DataInputStream dataInput = null;
        
        try
        {
            byteInput = new ByteArrayInputStream(record);
            dataInput = new DataInputStream(byteInput);
            // The first int is the value of saveVersion at save time. Only a save whose first int is
            // 100 is read; any other value leaves the current game state untouched.
            int version = dataInput.readInt();       
            if(version == 100)
            {                
                // Script variables come back first, so the fly variable tested further down
                // already holds its saved value.
                int nparams = dataInput.readInt();
                
                for(int i = 0; i < nparams; i++)
                    ScriptRunner.setInt(dataInput.readUTF(), dataInput.readInt());

                sceneScript = dataInput.readUTF();
                loadedDirection = dataInput.readByte();
                loadedX = dataInput.readInt();
                loadedY = dataInput.readInt();
                loadedCameraX = dataInput.readInt();
                loadedCameraY = dataInput.readInt();
                // Both member lists are emptied before reading, so loading over a running game
                // does not merge parties.
                partyMembers.removeAllElements();
                int nMembers = dataInput.readInt();
                for(int j = 0; j < nMembers; j++)
                {
                    short base = dataInput.readShort();
                    // Each member is rebuilt from its role record, then gets its saved equipment,
                    // level and skills; the saved stat ints are assigned after setLevel, so they
                    // take the place of anything it set, and refreshStats then works from them.
                    Player member = new Player(findRoleById(base));
                    for(int k = 0; k < member.equipment.length; k++)
                    {
                        short itemId = dataInput.readShort();
                        if(itemId >= 0)
                            member.equipment[k] = findEquipKindById(itemId);
                        else
                            member.equipment[k] = null;
                    }

                    member.setLevel(dataInput.readShort());

                    int nObjects = dataInput.readInt();
                    for(int k = 0; k < nObjects; k++)
                    {
                        int objId = dataInput.readInt();
                        member.addObject(findSkillById(objId));
                    }
                    
                    member.exp = dataInput.readInt();
                    member.hp = (short)dataInput.readInt();
                    member.mp = dataInput.readInt();
                    member.maxHp = dataInput.readInt();
                    member.maxMp = dataInput.readInt();
                    member.attackMin = dataInput.readInt();
                    member.defense = dataInput.readInt();
                    member.speed = dataInput.readInt();
                    member.dodge = dataInput.readInt();
                    member.maxHpBonus = dataInput.readInt();
                    member.maxMpBonus = dataInput.readInt();
                    member.attackBonus = dataInput.readInt();
                    member.defenseBonus = dataInput.readInt();
                    member.magicAttackBonus = dataInput.readInt();
                    member.magicDefenseBonus = dataInput.readInt();
                    member.critical = dataInput.readInt();
                    member.bonusCritical = dataInput.readInt();
                    member.luck = dataInput.readInt();
                    member.stage = dataInput.readInt();
                    member.refreshStats();
                    addPartyMemberObject(member);
                }

                reserveMembers.removeAllElements();
                int nReserve = dataInput.readInt();
                for(int i = 0; i < nReserve; i++)
                {
                    short base = dataInput.readShort();
                    Player reserve = new Player(findRoleById(base));
                    for(int j = 0; j < reserve.equipment.length; j++)
                    {
                        short itemId = dataInput.readShort();
                        if(itemId >= 0)
                            reserve.equipment[j] = findEquipKindById(itemId);
                        else
                            reserve.equipment[j] = null;
                    }

                    reserve.setLevel(dataInput.readShort());
                    int nObjects = dataInput.readInt();
                    for(int k = 0; k < nObjects; k++)
                    {
                        int objId = dataInput.readInt();
                        reserve.addObject(findSkillById(objId));
                    }

                    reserve.exp = dataInput.readInt();
                    reserve.hp = (short)dataInput.readInt();
                    reserve.mp = dataInput.readInt();
                    reserve.maxHp = dataInput.readInt();
                    reserve.maxMp = dataInput.readInt();
                    reserve.attackMin = dataInput.readInt();
                    reserve.defense = dataInput.readInt();
                    reserve.speed = dataInput.readInt();
                    reserve.dodge = dataInput.readInt();
                    reserve.maxHpBonus = dataInput.readInt();
                    reserve.maxMpBonus = dataInput.readInt();
                    reserve.attackBonus = dataInput.readInt();
                    reserve.defenseBonus = dataInput.readInt();
                    reserve.magicAttackBonus = dataInput.readInt();
                    reserve.magicDefenseBonus = dataInput.readInt();
                    reserve.critical = dataInput.readInt();
                    reserve.bonusCritical = dataInput.readInt();
                    reserve.luck = dataInput.readInt();
                    reserve.stage = dataInput.readInt();
                    reserve.refreshStats();
                    reserveMembers.addElement(reserve);
                }

                autoMode = dataInput.readBoolean();
                musicEnabled = dataInput.readBoolean();
                // The lead is the first party member, so a save needs at least one; addEvent puts
                // it into the scene list.
                player = (Player)partyMembers.firstElement();
                if(ScriptRunner.getInt("fly") == 0)
                    setFlying(false);
                else
                    setFlying(true);
                addEvent(player);
                // A fresh Inventory receives the saved money, souls, prop pairs and equipment
                // pairs.
                inventory = new Inventory();
                inventory.money = dataInput.readInt();
                inventory.souls = dataInput.readInt();
                short nItems = dataInput.readShort();
                if(nItems > 0)
                {
                    for(int i = 0; i < nItems; i++)
                    {
                        Prop item = findPropById(dataInput.readShort());
                        short amount = dataInput.readShort();
                        inventory.add(item, amount);
                    }
                }
                short nEquips = dataInput.readShort();
                if(nEquips > 0)
                {
                    for(int i = 0; i < nEquips; i++)
                    {
                        EquipKind equip = findEquipKindById(dataInput.readShort());
                        short amount = dataInput.readShort();
                        inventory.add(equip, amount);
                    }
                }
                
                // getQuest creates each entry at the front of the emptied list, which restores the
                // saved order; see saveGame.
                activeQuests.removeAllElements();
                short questCount = dataInput.readShort();
                if(questCount > 0)
                {
                    for(int i = 0; i < questCount; i++)
                    {
                        TeamMember member = getQuest(dataInput.readShort());
                        member.state = dataInput.readByte();
                    }
                }
                autoBattle = dataInput.readBoolean();
                experience = dataInput.readInt();
                realmOpen = dataInput.readBoolean();
                difficulty = dataInput.readByte();
                
                for(int j = 0; j < roles.length; j++)
                {
                    roles[j].name = dataInput.readUTF();
                }
                
                
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(dataInput != null)
                    dataInput.close();
                if(byteInput != null)
                    byteInput.close();
            }
            catch(IOException exception)
            {
                exception.printStackTrace();
            }
        }
     
    }

    public void loadTitleImages()
    {        
        
        // Drops the splash image and loads the cover and the panel corner; state 1 then asks
        // whether to play music.
        loadingImage = null;
        titleImage = Collision.loadImage("/pic/fengmian" + imageExt);
        border = Collision.loadImage("/pic/d_zs" + imageExt);
        
        screenState = 1;
    }

    public void loadGameResources()
    {
        // Clears the draw cache, reloads only the title images and animations that are null,
        // creates a fresh sparkle list, then shows the title menu in state 2 with its music.
        Draw.cache.clear();
        
        if(titleImage == null)
            titleImage = Collision.loadImage("/pic/fengmian" + imageExt);
        if(leftImage == null)
            leftImage = Collision.loadImage("/pic/biaoti" + imageExt);
        if(rightImage == null)
            rightImage = Collision.loadImage("/pic/xiaobiaoti" + imageExt);
        if(cursorImage == null)
            cursorImage = Collision.loadImage("/pic/biaoti2" + imageExt);
        if(fontImage == null)
            fontImage = Collision.loadImage("/pic/mainfont" + imageExt);
        if(dotImage == null)
            dotImage = Collision.loadImage("/pic/dian_f" + imageExt);
        
        particles = new Vector();
        
        if(arrowImage == null)
            arrowImage = Collision.loadImage("/pic/d_jt" + imageExt);
        if(key0Image == null)
            key0Image = Collision.loadImage("/pic/key0" + imageExt);
        
        if(arrowImage2 == null)
            arrowImage2 = Collision.loadImage("/pic/d_jt" + imageExt);
        if(faceEffect == null)
            faceEffect = loadAnimSet(actionPath, "face", new String[] {
                "biaoqing"
            });
        if(animSet == null)
            animSet = loadAnimSet(actionPath, "biaoqing2", new String[] {
                "biaoqing2"
            });
        if(battleAnim == null)
            battleAnim = loadAnimSet(actionPath, "eff15", new String[] {
                "eff15"
            });
        if(frameAnim == null)
            frameAnim = loadAnimSet(actionPath, "anjian", new String[] {
                "anjian"
            });
        // Reaching the title once allows skipping the intro on later runs, once the settings
        // record is next written.
        canSkipIntro = true;
        prepareTitleMenu();
        
        playMusic("fengmian");
        Draw.resetKeys();
        screenState = 2;
    }

        /*****************************************游戏数据表加载***********************************************/
	//游戏数据表加载
    public void loadGameData()
    {  
        // Loads all nine tables in a fixed order. Each loader reports and swallows its own
        // failure, so a later table still loads when an earlier one fails.
        try
        {
            //加载各数据表
            loadRoleTable("/role.tbd");
            loadNpcTable("/npc.tbd");
            loadEnemyTable("/enemy.tbd");
            loadSkillTable("/skill.tbd");
            loadPropTable("/item.tbd");
            loadEquipTable("/equip.tbd");
            loadDropTable("/drop.tbd");
            loadQuestTable("/task.tbd");
            loadStageTable("/xiuwei.tbd");
        }
        catch(Exception exception)
        {
            Collision.report(exception);
        }
    }

    public void releaseImages()
    {
        // Drops the title screen images so their memory can be reclaimed; loadGameResources and
        // loadIntroScreen reload any that are null.
        cursorImage = null;
        fontImage = null;
        titleImage = null;
        leftImage = null;
        rightImage = null;
    }

  public void resetSparkle()
  {
    // The interval is Collision.random(1, 4) times 50 ticks.
    this.sparkleInterval = (Collision.random(1, 4) * 50);
    this.sparkleTimer = 0;
  }

  public void updateSparkle()
  {
    // Once the timer passes the interval, a burst is spawned in the box from (120, 275), 95 by 35
    // pixels, and a new interval is drawn.
    this.sparkleTimer += 1;

    if (this.sparkleTimer > this.sparkleInterval) {
      spawnSparkles(120, 275, 95, 35);
      resetSparkle();
    }
  }

  public void spawnSparkles(int x, int y, int width, int height)
  {
    // Adds a random number of particles, each of a random type at a random point inside the box.
    int count = Collision.random(5, 10);

    for (int i = 0; i < count; i++)
    {
      int type = Collision.random(0, 3);

      int px = Collision.random(x, x + width);
      int py = Collision.random(y, y + height);

      Particle particle = new Particle(type, px, py);
      this.particles.addElement(particle);
    }
  }

  public void updateParticles()
  {
    // Finished particles are removed in place; the i-- keeps the loop from skipping the element
    // that slides into the freed index.
    for (int i = 0; i < this.particles.size(); i++) {
      Particle particle = (Particle)this.particles.elementAt(i);

      if (particle.finished) {
        this.particles.removeElementAt(i);
        i--;
      } else {
        particle.update();
      }
    }

    updateSparkle();
  }

  public void loadResources()
  {
    // Loads the in-game images, the battle background and the group effect animation, and resets
    // the scrolling reward lines; called for every new or loaded game.
    this.imageLoader = new ImageLoader("/res.pak");

    this.backButton = this.imageLoader.loadImage(new StringBuffer().append("/fanhui").append(imageExt).toString());
    this.leftSoftKeyImage = Collision.loadImage(new StringBuffer().append(picDir).append("caidan").append(imageExt).toString());
    this.bagButton = Collision.loadImage(new StringBuffer().append(picDir).append("jinnang").append(imageExt).toString());
    this.scoreBar = Collision.loadImage(new StringBuffer().append(picDir).append("xianping_s").append(imageExt).toString());
    this.scorePanel = Collision.loadImage(new StringBuffer().append(picDir).append("xianping").append(imageExt).toString());
    this.leftKeyIcon = Collision.loadImage(new StringBuffer().append(picDir).append("num1").append(imageExt).toString());
    this.numberSeven = Collision.loadImage(new StringBuffer().append(picDir).append("num7").append(imageExt).toString());
    BattleController.backgroundImage = Collision.loadImage(new StringBuffer().append(picDir).append("fight_back").append(imageExt).toString());

    String[] items = { "eff_qun", "bisha", "d_1", "xuanyun2" };
    effectAnim = loadAnimSet(actionPath, "eff_qun", items);
    this.lineTexts = new Vector();
    this.lineAges = new Vector();
    this.shownLines = 0;
    this.lineTicks = 0;
  }

  public void loadIntroScreen()
  {
    // Sets up the intro in state 47: the banner starts at x 0, each animation's frame limit is its
    // sequence 1 frame count, and the caption is laid out in the space under the banner.
    this.bannerImage = Collision.loadImage(new StringBuffer().append(picDir).append("bhcg").append(imageExt).toString());
    this.animations = new Animation[2];
    this.bannerX = 0;
    this.bannerY = 10;
    String[] items = { "xing", "n1" };
    this.animations[0] = loadAnimSet(actionPath, "fresco_np1", items);
    String[] items2 = { "xing", "n2" };
    this.animations[1] = loadAnimSet(actionPath, "fresco_np2", items2);
    if (this.leftImage == null) {
      this.leftImage = Collision.loadImage(new StringBuffer().append("/pic/biaoti").append(imageExt).toString());
    }
    if (this.rightImage == null) {
      this.rightImage = Collision.loadImage(new StringBuffer().append("/pic/xiaobiaoti").append(imageExt).toString());
    }
    if (this.titleImage == null) {
      this.titleImage = Collision.loadImage(new StringBuffer().append("/pic/fengmian").append(imageExt).toString());
    }
    this.alpha = 255;
    this.introDone = false;
    this.frameIndexes = new int[2];
    this.frameLimits = new int[2];
    this.frameIndexes[0] = 0;
    this.frameIndexes[1] = 0;
    this.frameLimits[0] = this.animations[0].sequences[1].frameCount;
    this.frameLimits[1] = this.animations[1].sequences[1].frameCount;
    this.infoMenu = new Dialog("\u98ce\u96e8\u4ea4\u52a0\u3001\u96f7\u7535\u5927\u4f5c\u4e4b\u591c\u2026\u2026\n\n\n\u5170\u82e5\u5bfa\u5185\u4e00\u540d\u5c0f\u6c99\u5f25\u6b63\u60f3\u4e3a\u83e9\u8428\u906e\u6321\u98ce\u96e8\uff0c\n\u5927\u6bbf\u4e0a\u753b\u58c1\uff0c\u7a81\u7136\u5f02\u53d8\uff0c\n\u753b\u58c1\u4e0a\u4ed9\u5973\u7adf\u7136\u4ece\u753b\u4e2d\u98d8\u7136\u800c\u51fa\uff0c\n\u968f\u5373\u5316\u6210\u6076\u9b54\u2026\u2026\n\n\n\u65b9\u4e08\u5f97\u77e5\uff0c\u4fbf\u4e0e\u4f17\u4f4d\u5f97\u5230\u9ad8\u50e7\u5171\u540c\u4f5c\u6cd5\uff0c\n\u4f01\u56fe\u5c06\u753b\u58c1\u4e2d\u7684\u5996\u9b54\u5ea6\u5316\uff0c\u8fd8\u5170\u82e5\u5bfa\u5f80\u65e5\u6e05\u51c0\u2026\u2026\n\n\n",
        200, Draw.font, defaultStyle, (byte)0);
    // The caption area is 320 minus the banner height minus 40; a 200 pixel banner leaves 80
    // pixels.
    this.infoMenu.layout(320 - this.bannerImage.getHeight() - 40, Draw.font.lineHeight(), 1);
    this.infoMenu.setAlignment((byte)2);
    this.infoMenu.setScrollStep(1);
    this.introTimer = 0;
    this.choice = 0;
    playMusic("fengmian");
    Draw.resetKeys();
    this.stage = 0;
    screenState = 47;
  }

  public void releaseIntroScreen()
  {
    // Drops the intro caption, banner and animations once the intro ends or is skipped.
    this.infoMenu = null;
    this.bannerImage = null;
    this.animations = null;
  }

  public void releaseBattleData()
  {
    // Leaves a running game: silences sound, drops the map, player, party and scene lists, clears
    // the draw cache and asks for garbage collection before the title is reloaded.
    Sound.play((byte)0);
    characterPool = null;
    this.player = null;
    partyMembers.removeAllElements();
    clearEventQueues();
    Draw.cache.clear();
    
    System.gc();
  }

  public void startOrResume(int saveSlot)
  {
    // Starts a game, new when saveSlot is negative, otherwise from that slot. Resources and tables
    // load before anything else, because initNewGame and loadGame build players from roles and the
    // other tables.
    releaseImages();
    loadResources();
    loadGameData();
    clearEventQueues();

    // Script variables are cleared first; loadGame then fills them from the save.
    ScriptRunner.resetVariables();

    loaded = false;

    if (saveSlot < 0)
    {
      this.restoreScene = false;
      initNewGame();
      setScriptPath("start.s");
    } else {
      this.restoreScene = true;
      this.inScriptScene = false;
      loadGame(saveSlot);
      // Uses sceneScript as the script path, so it reads whatever loadGame left in that field.
      setScriptPath(this.sceneScript);
    }
    // The party stands in the menu's list at once, for the keys that change its first member.
    gameData.heroes = new Player[partyMembers.size()];
    partyMembers.copyInto(gameData.heroes);
  }

  public void initNewGame()
  {
    // Clears quests and both member lists and creates a lone lead from roles[0] with an empty
    // inventory; the realm starts closed and difficulty at 0.
    activeQuests.removeAllElements();
    this.autoBattle = false;
    this.experience = 0;

    reserveMembers.removeAllElements();

    partyMembers.removeAllElements();

    // roles must already be filled, as loadGameData is called first in startOrResume.
    this.player = new Player(roles[0]);
    this.player.initialize();

    addPartyMemberObject(this.player);

    addEvent(this.player);

    inventory = new Inventory();
    this.autoMode = true;
    realmOpen = false;
    difficulty = 0;
  }

  public void beginSpin(String hint, byte betMode) {
    // Builds the spin animation from laohuji.a2 with the frame picture as image 0 and the three
    // balls as images 1 to 3, then enters state 22 waiting for fire.
    this.betMode = betMode;
    ballImages = new Image[3];
    for (int i = 0; i < ballImages.length; i++) {
      ballImages[i] = Collision.loadImage(new StringBuffer().append(picDir).append("ball").append(i).append(imageExt).toString());
    }
    
    Image[] frames = new Image[4];
    frames[0] = Collision.loadImage(new StringBuffer().append(picDir).append("laohuji").append(imageExt).toString());
    frames[1] = ballImages[0];
    frames[2] = ballImages[1];
    frames[3] = ballImages[2];

    spinAnim = Animation.load(new StringBuffer().append(picDir).append("laohuji").append(".a2").toString(), frames);
    this.spinTimer = 0;

    this.hintText = hint;
    if (this.hintText == null) {
      this.hintText = "确定键开始！";
    }
    screenState = 22;
    menuState = 0;
  }

  public void beginSpinAndRefresh(String hint, byte betMode) {
    // beginSpin sets state 22 before pauseScript runs, so pausedState is 22 and advancePhase's
    // resume from state 22 matches it.
    beginSpin(hint, betMode);
    pauseScript();
  }

  public void resolveSpin()
  {
    // Runs each tick in state 22. Once the spin (menuState 1) has run past the frame count of
    // sequence 1, it rolls the outcome, arranges three ball types to match, stores the outcome in
    // the script variable lastBet and moves to menuState 2.
    if (spinAnim == null) {
      return;
    }
    this.spinTimer += 1;

    if ((menuState == 1) && (this.spinTimer > spinAnim.sequences[1].frameCount)) {
      // 2: three of a kind, 1: a pair, otherwise three different balls
      int result = Collision.weightedRandom(this.betMode == 0 ? betWeightsA : betWeightsB, true);
      int[] ballTypes = new int[3];
      if (result == 2) {
        int roll = Collision.random(0, 3);
        // Three of a kind: all three balls get the same random type.
        ballTypes[2] = (ballTypes[1] = ballTypes[0] = roll);
      } else if (result == 1) {
        // A pair: if the first two differ, the third copies one of them; if they match, the third
        // is the first type moved on by a random offset modulo 3.
        ballTypes[0] = Collision.random(0, 3);
        ballTypes[1] = Collision.random(0, 3);
        if (ballTypes[0] != ballTypes[1]) {
          ballTypes[2] = ballTypes[Collision.random(0, 2)];
        } else {
          ballTypes[2] = ((ballTypes[0] + Collision.random(1, 3)) % 3);
        }
      } else {
        // All different: each type is the previous one plus the same step modulo 3, so a first
        // ball 2 with step 1 gives 2, 0, 1.
        int step = Collision.random(1, 3);
        ballTypes[0] = Collision.random(0, 3);
        ballTypes[1] = ((ballTypes[0] + step) % 3);
        ballTypes[2] = ((ballTypes[1] + step) % 3);
      }
      ScriptRunner.setInt("lastBet", result);

      for (int i = 0; i < 3; i++) {
        // Image entries 1 to 3 of the animation are replaced by the chosen balls.
        spinAnim.setImage(i + 1, ballImages[ballTypes[i]]);
      }
      this.spinTimer = 0;
      menuState = 2;
    }
  }

  public void advancePhase() {
    // Fire in phase 0 starts the spin; fire in phase 2 drops the animation and returns to the
    // world, resuming the script that started the spin.
    if (menuState == 0) {
      if (isFireHeld()) {
        this.spinTimer = 0;
        menuState = 1;
      }
    }
    else if ((menuState == 2) && 
      (isFireHeld())) {
      spinAnim = null;
      this.savedState = screenState;
      screenState = 5;
      resumeScript();
    }
  }

  public void expressionAction()
  {
    // In state 26, key index 22 starts the spell. savedState is set to 26 first, so updateFight
    // keeps it and the resume matches the pause taken by showSpecialHelp.
    if (Draw.keyPressed(22, true))
    {
      this.savedState = screenState;
      this.currentPanel = null;
      beginFightAnim();
    }
  }

  public void drawSpin(Graphics graphics) {
    if (spinAnim == null) {
      return;
    }
    // Draws the world, darkens it with the same half-opaque black as the 0x88000000 fills
    // elsewhere, then the spin animation and its prompt.
    renderFrame(graphics);
    Draw.resetClip(graphics);

    Collision.fillAlphaRect(graphics, -2013265920, 0, 0, 240, 320);

    int baseX = -1;
    int baseY = 60;
    if (menuState == 0) {
      spinAnim.drawLoop(graphics, 0, this.spinTimer - 1, baseX, baseY, false);

      // The start prompt blinks: it shows while spinTimer & 3 is below 2, two ticks on and two
      // off.
      if ((this.spinTimer & 3) < 2) {
        Draw.resetClip(graphics);
        Draw.font.drawString(graphics, this.hintText, 240 - Draw.font.stringWidth(this.hintText) >> 1, baseY + 150, 16776960, 0, (byte)1);
      }
    }
    else if (menuState == 1) {
      spinAnim.draw(graphics, 1, this.spinTimer - 1, baseX, baseY, false);
    }
    else if (menuState == 2) {
      spinAnim.draw(graphics, 2, this.spinTimer - 1, baseX, baseY, false);

      // The continue prompt appears only after sequence 2 has played through.
      if (this.spinTimer > spinAnim.sequences[2].frameCount) {
        String msg = "确定键继续！";
        Draw.resetClip(graphics);
        Draw.font.drawStyled(graphics, msg, 240 - 
          Draw.font.stringWidth(msg) >> 1, baseY + 150, 16776960, 0, 1, (byte)1);
      }
    }
  }

  public void beginFightAnim()
  {
    // Loads the spell animation, then sends each visible type 3 unit in state 0 toward a point 40
    // pixels right of the screen centre and 25 above the middle, arriving over the frame count of
    // sequence 0, and marks it fighting; state 21 plays the rest.
    String[] items = { "heiyan", "lei", "duizhan", "bao2" };
    fightAnim = loadAnimSet(actionPath, "doufa", items);
    this.animTick = 0;
    this.animProgress = 0;
    this.animLength = battleAnim.sequences[0].frameCount;

    for (int i = 0; i < entities.size(); i++) {
      Entity entity = (Entity)entities.elementAt(i);
      
      if ((!entity.removed) && (entity.type == 3)) {
        MapUnit unit = (MapUnit)entity;
        
        if (unit.state == 0) {
          int hx = cameraX + (240 - unit.width >> 1) + 40;
          int hy = cameraY + 160 - 25;
          
          unit.moveTo(hx, hy, fightAnim.sequences[0].frameCount);
          
          unit.fighting = true;
        }
      }
    }
    screenState = 21;
  }

  public void startBattleRound()
  {
    // Opcode 94: turns on autoBattle, which the spell key and the shop check, and restarts
    // battleAnim's progress count.
    this.autoBattle = true;
    this.experience = 5;

    this.animProgress = 0;
    this.animLength = battleAnim.sequences[0].frameCount;
  }

  public void updateFight()
  {
    // Counts ticks until sequence 5 of the spell animation has played; then each fighting unit
    // gives one reward roll and is removed, and the game returns to state 5.
    updateVisible();
    
    this.animTick += 1;

    if (this.animProgress < this.animLength) {
      this.animProgress += 1;
    }
    
    if (this.animTick > fightAnim.sequences[5].frameCount) {
      for (int i = 0; i < entities.size(); i++) {
        Entity entity = (Entity)entities.elementAt(i);
        
        if ((!entity.removed) && (entity.type == 3)) {
          MapUnit unit = (MapUnit)entity;
          
          if (unit.fighting) {
            applyRewards();

            unit.removed = true;
            unit.fighting = false;
          }
        }
      }
      // A spell started from state 26 keeps savedState 26, matching the pause taken in
      // showSpecialHelp; otherwise it becomes 21.
      if (this.savedState != 26) {
        this.savedState = screenState;
      }
      screenState = 5;

      resumeScript();
    }
  }

  public void drawFight(Graphics graphics)
  {
    renderFrame(graphics);
    
    if (fightAnim != null)
    {
      int y = 213;
      int x = 120;

      fightAnim.drawLoop(graphics, 5, this.animTick - 1, x, y, false);
    }
  }

  public void drawInfoPanel(Graphics graphics)
  {
    // Centres currentPanel a little above the middle on a full-width panel 20 pixels taller than
    // the text, with the key hint animation just below it.
    int w = this.currentPanel.getWidth();
    int h = Draw.font.lineHeight();
    int panelX = (240 - w) / 2;
    int panelY = (320 - h) / 2 - 10;

    int panelH = this.currentPanel.getHeight() + 20;

    drawPanel(graphics, 0, panelY - 10, 240, panelH, true);

    frameAnim.drawLoop(graphics, 0, Collision.tick, 120, panelY + panelH + 5, false);

    graphics.setColor(16777215);
    Draw.resetClip(graphics);
    this.currentPanel.draw(graphics, panelX, panelY);
  }

  public void addEnemy(int id, int levelMin, int levelMax)
  {
    // Adds an encounter entry with an id and a level range; pickRandomEnemy chooses among the
    // entries by weight.
    Cell enemy = new Cell(id, levelMin, levelMax);
    this.enemyPool.addElement(enemy);
  }

  public void applyRewards() {
    // Rewards are rolled from the enemy pool, so an empty pool gives none.
    if (this.enemyPool.isEmpty()) {
      return;
    }
    // A party meets more enemies: the count comes from a higher range than for a lone hero. Each
    // roll adds money from the drop's price range when its type is above 0, and experience from
    // its level range.
    int size = 0;
    if (partyMembers.size() == 1) {
      size = Collision.random(1, 3);
    } else {
      size = Collision.random(2, 4);
    }
    Cell[] enemies = new Cell[size];
    int moneyReward = 0;
    int expReward = 0;
    int soulReward = 0;
    
    for (int i = 0; i < size; i++) {
      Cell enemy = enemies[i] = pickRandomEnemy();
      Pet pet = enemy.pet;
      
      if (pet.type > 0) {
        moneyReward += Collision.random(pet.price, pet.price + pet.type);
      }
      int exp = Collision.random(pet.level, pet.level + pet.growth);
      expReward += exp;
    }

    // Only 30 percent is paid out, with integer division: a total of 57 money pays 17.
    moneyReward = moneyReward * 30 / 100;
    expReward = expReward * 30 / 100;

    if (Collision.random(0, 100) < 10) {
      soulReward = 1;
    }
    if (moneyReward > 0) {
      addLine(new StringBuffer().append(goldRewardLabel).append(moneyReward).toString());
    }
    if (expReward > 0) {
      addLine(new StringBuffer().append(expGainPrefix).append(expReward).toString());
    }
    if (soulReward > 0) {
      addLine(new StringBuffer().append(soulText).append(soulReward).toString());
    }
    inventory.money += moneyReward;
    inventory.souls += soulReward;

    boolean noticed = false;
    // Every party member gets the full experience; a member past nextExp jumps to the level its
    // experience gives, and the lead's onLevelUp runs once if anyone rose.
    for (int i = 0; i < partyMembers.size(); i++) {
      Player player = (Player)partyMembers.elementAt(i);

      player.exp += expReward;
      
      if (player.exp > player.nextExp) {
        noticed = true;
        player.setLevel(player.levelForExperience(), false);
      }
    }
    if (noticed) {
      this.player.onLevelUp();
    }
  }

  public Cell pickRandomEnemy() {
    if (this.enemyPool.isEmpty()) {
      return null;
    }

    // Roulette pick: the roll is reduced by each weight until it falls below one. With weights 30
    // and 70 a roll of 50 passes the first (50 - 30 = 20) and takes the second. A roll beyond the
    // total falls back to a uniform pick.
    int totalRate = Collision.randomWeight();
    for (int i = 0; i < this.enemyPool.size(); i++) {
      Cell enemy = (Cell)this.enemyPool.elementAt(i);

      if (totalRate < enemy.weight) {
        return enemy;
      }
      totalRate -= enemy.weight;
    }

    int index = Collision.random(0, this.enemyPool.size());
    return (Cell)this.enemyPool.elementAt(index);
  }

  public void startRandomBattle()
  {
    // Opens a battle against a fresh random group from the pool; an empty pool means no battle.
    if (this.enemyPool.isEmpty()) {
      return;
    }
    int size = 0;
    if (partyMembers.size() == 1) {
      size = Collision.random(1, 3);
    } else {
      size = Collision.random(2, 4);
    }
    Cell[] enemies = new Cell[size];
    
    for (int i = 0; i < size; i++) {
      enemies[i] = pickRandomEnemy();
    }
    openBattle(true, enemies, null, false, 0);
  }

  public void openBattle(boolean showResult, Cell[] enemies, String bossName, boolean canFlee, int bgIndex)
  {
    // Updates the scene units and frees the title images before the battle starts.
    updateNpcs();
    releaseImages();
    this.player.prepareForBattle();

    Player[] players = new Player[partyMembers.size()];
    partyMembers.copyInto(players);

    this.battle.start(players, enemies, bossName, canFlee, bgIndex);
    
    // The current track is remembered so updateBattle can play it again after the battle.
    this.lastRoute = this.currentTrack;
    playMusic("battle");
    screenState = 20;
  }

  public void openBattleWithEnemies(int enemyId1, int enemyId2, int enemyId3, int rank, String bossName, boolean canFlee, int bgIndex)
  {
    // Builds a group from up to three enemy ids, skipping negative ones; with no valid id it
    // returns without opening a battle or pausing the script.
    Vector list = new Vector();
    if (enemyId1 >= 0) {
      list.addElement(new Cell(enemyId1, -1, 0));
    }
    if (enemyId2 >= 0) {
      list.addElement(new Cell(enemyId2, -1, 0));
    }
    if (enemyId3 >= 0) {
      list.addElement(new Cell(enemyId3, -1, 0));
    }
    if (list.size() == 0) {
      return;
    }
    Cell[] enemies = new Cell[list.size()];
    list.copyInto(enemies);

    // A rank of 0 or more sets every enemy to that level; a negative rank keeps each entry's own
    // level.
    if (rank >= 0) {
      for (int i = 0; i < enemies.length; i++) {
        enemies[i].setLevel(rank);
      }
    }
    openBattle(true, enemies, bossName, canFlee, bgIndex);
    pauseScript();
  }

  public void run()
  {
    // Main loop until the MIDlet stops running. A hidden canvas sleeps; a paused one waits for key
    // index 10; otherwise a pending script is started and the loop repeats at once without a
    // frame, or one frame is updated and drawn.
    long frameStart = System.currentTimeMillis();
    while (DoMidlet.instance.running) {
      Draw.startFrame();
      if (!isShown()) {
        try {
          Thread.sleep(60L);
        }
        catch (Exception localException) {
        }
      }
      else if (this.paused) {
        if (Draw.keyPressed(10, true)) {
          resumeMusic();
          this.paused = false;
        }
        repaint();
        serviceRepaints();
     }  else {
        // Scripts start only in run modes 0 and 3; in other modes a script in the world state is
        // resumed every frame.
        if ((this.runMode == 0) || (this.runMode == 3)) {
          if (this.pendingScript != null)
          {
            System.out.println(new StringBuffer().append("Run Script: ").append(this.pendingScript).toString());

            if (this.scriptRunner == null) {
              this.scriptRunner = new ScriptRunner(instance);
            }
            this.currentScript = this.pendingScript;
            this.pendingScript = null;

            this.scriptRunner.runScript(new StringBuffer().append("/script/").append(this.currentScript).toString());
            continue;
          }
        }
        else {
          if (screenState == 5)
            this.scriptRunner.resume();
        }
        try {
          frameStart = System.currentTimeMillis();

          updateState();
          // dropUnreadInput runs after updateState, so presses that no handler consumed are
          // dropped before the next frame.
          dropUnreadInput();
          Collision.advanceFrame();
          tick();

          repaint();
          serviceRepaints();
        } catch (Throwable t) {
          t.printStackTrace();
        }
        finally {
          // aim for about 60 ms per frame, sleeping at least 5 ms
          long delay = 60L - (System.currentTimeMillis() - frameStart);
          if (delay < 5L) delay = 5L;
          try
          {
            if (this.fastMode)
              Thread.sleep(1L);
            else
              Thread.sleep(delay);
          }
          catch (InterruptedException localInterruptedException1)
          {
          }
        }
      }
    }
    // The loop ends when running is cleared, for example by closeScreen, and the MIDlet then
    // exits.
    DoMidlet.instance.exit();
  }

  public byte getRunMode() {
    return this.runMode;
  }

  public void setRunMode(byte runMode) {
    this.runMode = runMode;
  }

    public void updateState() {
        // Handles keys for the current state, while tick does the timed work. A locked screen
        // drops all keys, and checkPending runs before the switch so a back script can take over
        // any state's key.
        if (this.isLocked) {
            Draw.resetKeys();
            return;
        }
        if (!Draw.isReady()) {
            return;
        }
        checkPending();
        switch (screenState) {
            case 0:
                return;
            case 1:
                boolean b = false;
                if (Draw.keyPressed(9, true)) {
                    b = true;
                    // Key 9 sets musicVolume to 60 only if it is 0 (music off). Key 10 clears
                    // it. Both save and go to the intro.
                    if (this.musicVolume == 0) {
                        this.musicVolume = 60;
                    }
                } else if (Draw.keyPressed(10, true)) {
                    b = true;
                    this.musicVolume = 0;
                }
                if (b) {
                    saveGame();
                    loadIntroScreen();
                    return;
                }
                return;
            // The states listed here take no keys in this method.
            case 3:
            case 4:
            case 6:
            case 11:
            case 18:
            case 21:
            case 27:
            case 28:
            case 29:
            case 31:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 50:
            default:
                return;
            case 2:
                // Title menu: up or left and down or right move the cursor with wraparound; fire
                // or key index 9 runs the selected entry.
                if (isUpHeld() || isLeftHeld()) {
                    this.titleIndex--;
                    if (this.titleIndex < 0) {
                        this.titleIndex = titleMenuItems.length - 1;
                    }
                    this.menuChanged = true;
                    this.menuTick = 0;
                } else if (isDownHeld() || isRightHeld()) {
                    this.titleIndex++;
                    if (this.titleIndex >= titleMenuItems.length) {
                        this.titleIndex = 0;
                    }
                    this.menuChanged = true;
                    this.menuTick = 0;
                }
                if (isFireHeld() || Draw.keyPressed(9, true)) {
                    switch (this.titleIndex) {
                        case 0:
                            startOrResume(-1);
                            return;
                        case 1:
                            // The load menu shows each used slot as its scene name and save time,
                            // and each unused one as emptyLabel.
                            String[] items = new String[3];
                            for (int i = 0; i < 3; i++) {
                                if (this.savedSlotUsed[i]) {
                                    items[i] = new StringBuffer().append(this.slotNames[i]).append(" (").append(this.slotDescriptions[i]).append(")").toString();
                                } else {
                                    items[i] = emptyLabel;
                                }
                            }
                            this.panel = new Menu(items, 190, Draw.font.lineHeight() + 5, 3, Draw.font);
                            screenState = (byte) 14;
                            return;
                        case 2:
                            screenState = (byte) 15;
                            return;
                        case 3:
                            this.infoDialog = new Dialog("《游戏帮助》\n\n移动：方向键及2,4,6,8键\nNPC对话：确认键及5键\n菜单，确定：左软键\n返回,锦囊：右软键\n飞行：1键\n清魄咒：*键\n查看任务：7键\n混沌秘境：9键", 220, Draw.font, null, (byte) 1);
                            this.infoDialog.layout(300, Draw.font.lineHeight(), 2);
                            screenState = (byte) 16;
                            return;
                        case 4:
                            this.infoDialog = new Dialog("《游戏关于》\n\n游戏名称：画壁-倩影幽魂\n游戏版本：V1.0.0\n\n内容提供商：\nSample Works\n示例游戏组\n\n客服电话：000-00000000\n客服邮箱：support@vendor.example", 220, Draw.font, null, (byte) 1);
                            this.infoDialog.layout(300, Draw.font.lineHeight(), 2);
                            screenState = (byte) 17;
                            return;
                        case 5:
                            // Entry 5 asks the MIDlet to open the game center URL from the
                            // application properties and, when that succeeds, shows the carousel.
                            if (DoMidlet.openUrl(DoMidlet.getProperty("GameCenterUrl"))) {
                                openGameCenterUrl();
                                return;
                            }
                            return;
                        case 6:
                            screenState = (byte) 19;
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 5:
                // In the world, key index 9 opens the game menu, which returns here through
                // pendingState, and key index 10 opens the shop; movement and talking are handled
                // in updateUnitActions.
                if (Draw.keyPressed(9, true)) {
                    Player[] ps = new Player[partyMembers.size()];
                    partyMembers.copyInto(ps);
                    gameData.reset();
                    pendingState = screenState;
                    screenState = (byte) 8;
                } else if (Draw.keyPressed(10, true)) {
                    openSkillMenu();
                }
                updateUnitActions();
                return;
            case 7:
                advanceTextScroll();
                return;
            case 8:
                gameData.updateFrame();
                return;
            case 9:
                advanceDialogQueue();
                return;
            case 10:
                dismissScene();
                return;
            case 12:
                updateQuestOffer();
                return;
            case 13:
                updateChoiceDialog();
                return;
            case 14:
                if (Draw.keyPressed(10, true)) {
                    this.panel = null;
                    screenState = (byte) 2;
                }
                if (this.panel != null) {
                    this.panel.update();
                    // Only used slots can be loaded; choosing an empty one does nothing.
                    if ((isFireHeld() || Draw.keyPressed(9, true)) && this.savedSlotUsed[this.panel.selectedIndex()]) {
                        startOrResume(this.panel.selectedIndex());
                        return;
                    }
                    return;
                }
                return;
            case 15:
                // Settings: leaving saves the settings record with the new volume; otherwise left
                // and right change the volume.
                if (Draw.keyPressed(10, true) || isFireHeld()) {
                    saveGame();
                    screenState = (byte) 2;
                    return;
                } else {
                    adjustSlider();
                    return;
                }
            case 16:
            case 17:
                if (Draw.keyPressed(10, true)) {
                    this.infoDialog = null;
                    screenState = (byte) 2;
                    return;
                }
                return;
            case 19:
                // Exit prompt: key index 10 goes to the carousel, which ends the game when left;
                // key index 9 goes back to the title.
                if (Draw.keyPressed(10, true)) {
                    openGameCenterUrl();
                    return;
                } else {
                    if (Draw.keyPressed(9, true)) {
                        screenState = (byte) 2;
                        return;
                    }
                    return;
                }
            case 20:
                this.battle.update();
                return;
            case 22:
                advancePhase();
                return;
            case 23:
                screenState = (byte) 2;
                return;
            case 24:
                // State 24 goes back to the title: game data is released and the title resources
                // reloaded.
                releaseBattleData();
                loadGameResources();
                return;
            case 25:
                dismissSceneAndUnload();
                return;
            case 26:
                expressionAction();
                return;
            case 30:
                if (Draw.keyPressed(10, true)) {
                    screenState = (byte) 5;
                }
                // Shop: option 0 sells silver, 1 sells souls unless the count is already 999, 2
                // opens game menu screen 15, and 3 sells the spell, which needs autoBattle and is
                // refused once bossDefeated is set.
                if (this.skillMenu != null) {
                    this.skillMenu.update();
                }
                if (isFireHeld() || Draw.keyPressed(9, true)) {
                    switch (this.skillMenu.selectedIndex()) {
                        case 0:
                            setProduct((byte) 1);
                            return;
                        case 1:
                            if (inventory.souls >= 999) {
                                showSpeech("摄魂点数已达上限", (byte) 0);
                                return;
                            } else {
                                setProduct((byte) 5);
                                return;
                            }
                        case 2:
                            gameData.open(15, true);
                            pendingState = screenState;
                            screenState = (byte) 8;
                            return;
                        case 3:
                            if (this.autoBattle) {
                                if (bossDefeated) {
                                    showSpeech(boughtMsg, (byte) 0);
                                    return;
                                } else {
                                    setProduct((byte) 2);
                                    return;
                                }
                            } else {
                                showSpeech(featureLockedMsg, (byte) 0);
                                return;
                            }
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 32:
                if (this.confirmMenu != null) {
                    this.confirmMenu.update();
                }
                // Purchase prompt: option 0 buys product 0; any other choice starts the game
                // without it.
                int choice = -1;
                if (isFireHeld() || Draw.keyPressed(9, true)) {
                    choice = this.confirmMenu.selectedIndex();
                    this.confirmDialog = null;
                    this.confirmMenu = null;
                    if (choice == 0) {
                        setProduct((byte) 0);
                        return;
                    } else {
                        startGame(false);
                        return;
                    }
                }
                return;
            case 33:
                handleInput();
                return;
            case 37:
                // Equipment panel: fire or key index 9 drops the weapon animation and returns to
                // the state saved when the panel opened.
                if (isFireHeld() || Draw.keyPressed(9, true)) {
                    weaponAnim = null;
                    this.weaponSequence = 0;
                    this.weaponFrames = 0;
                    this.weaponFrame = 0;
                    this.equipDialog = null;
                    this.savedState = screenState;
                    screenState = this.returnScreen;
                    resumeScript();
                    return;
                }
                return;
            case 47:
                // The intro can be skipped only once canSkipIntro is set.
                if (canSkipIntro && Draw.keyPressed(10, true)) {
                    releaseIntroScreen();
                    screenState = (byte) 48;
                    return;
                }
                return;
            case 49:
                // Spell offer: closing it always returns to the world, and option 0 opens the
                // purchase of product 2.
                if (this.confirmMenu != null) {
                    this.confirmMenu.update();
                }
                int choice2 = -1;
                if (isFireHeld() || Draw.keyPressed(9, true)) {
                    choice2 = this.confirmMenu.selectedIndex();
                    this.confirmDialog = null;
                    this.confirmMenu = null;
                    screenState = (byte) 5;
                    if (choice2 == 0) {
                        setProduct((byte) 2);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public void updateChoiceDialog() {
        // Fire or key index 9 stores the chosen index in lastchoice, a skip stores -1; either way
        // the dialog closes and the script resumes from state 13.
        int selected = -1;
        if (this.confirmMenu != null) {
            this.confirmMenu.update();
        }
        boolean b = false;
        if (isFireHeld() || Draw.keyPressed(9, true)) {
            selected = this.confirmMenu.selectedIndex();
            ScriptRunner.setInt("lastchoice", selected);
            b = true;
        } else if (this.canSkipChoice && Draw.keyPressed(10, true)) {
            ScriptRunner.setInt("lastchoice", -1);
            b = true;
        }
        if (b) {
            this.confirmDialog = null;
            this.confirmMenu = null;
            this.savedState = screenState;
            screenState = (byte) 5;
            resumeScript();
        }
    }

    public void updateQuestOffer() {
        if (this.questMenu != null) {
            this.questMenu.update();
        }
        if (isFireHeld() || Draw.keyPressed(9, true)) {
            // Only option 0 calls findOrCreateQuest with the pending quest. Any confirm closes the
            // dialog and resumes the script.
            if (this.questMenu.selectedIndex() == 0) {
                findOrCreateQuest(this.pendingQuest);
            }
            this.questDialog = null;
            this.questMenu = null;
            this.pendingQuest = null;
            this.savedState = screenState;
            screenState = (byte) 5;
            resumeScript();
        }
    }

    public MapUnit findReadyUnit() {
        // Returns the first type 1 unit in view that is not removed and that the player can talk
        // to, or null.
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.elementAt(i);
            if (entity.type == 1) {
                MapUnit m = (MapUnit) entity;
                if (!m.removed && this.player.canTalkTo(m)) {
                    return m;
                }
            }
        }
        return null;
    }

    public void updateUnitActions() {
        // Reads world keys for an idle player (state 0): a direction sets facing and action, fire
        // talks to a nearby unit, and the other keys fly, cast the spell, show the quest hint or
        // enter the realm.
        MapUnit m;
        if (this.player.state == 0) {
            boolean b = false;
            if (isUpHeld()) {
                this.player.setMode((byte) 0);
                b = true;
            } else if (isDownHeld()) {
                this.player.setMode((byte) 1);
                b = true;
            } else if (isLeftHeld()) {
                this.player.setMode((byte) 2);
                b = true;
            } else if (isRightHeld()) {
                b = true;
                this.player.setMode((byte) 3);
            }
            if (b) {
                this.player.setAction((byte) 1);
                // Walking is switched on only when the player is neither flying nor busy.
                if (!this.player.flying && !this.player.busy) {
                    this.player.setWalking(true);
                }
            }
            if (isFireHeld()) {
                // Talking needs player.mode 0 and a unit in state 0 or 2; the unit turns to the
                // player and its script, when it has one, is queued.
                if (this.player.mode == 0 && (m = findReadyUnit()) != null && (m.state == 0 || m.state == 2)) {
                    this.player.talkTo(m);
                    if (m.script != null) {
                        m.turnTo(this.player);
                        setScriptPath(m.script);
                    }
                }
            } else if (Draw.keyPressed(12, true)) {
                if (this.player.flying) {
                    // Landing is only allowed when every tile under the unit is passable
                    boolean b2 = true;
                    int unitX = this.player.x;
                    int unitY = this.player.y;
                    // Tile range under the player's box: with x 100, width 24 and 16 pixel tiles
                    // it covers columns 6 and 7.
                    int minX = unitX / characterPool.tileWidth;
                    int minY = unitY / characterPool.tileHeight;
                    int maxX = (unitX + this.player.width) / characterPool.tileWidth;
                    int maxY = (unitY + this.player.height) / characterPool.tileHeight;
                    for (int i = minX; i <= maxX; i++) {
                        for (int j = minY; j <= maxY; j++) {
                            if (!characterPool.isPassable(i, j)) {
                                b2 = false;
                                break;
                            }
                        }
                    }
                    if (b2) {
                        setFlying(false);
                    } else {
                        addMessage("此处不能降落");
                    }
                } else if (difficulty == 0) {
                    addMessage(featureLockedMsg);
                } else if (difficulty == 1) {
                    if (this.canFly) {
                        setFlying(true);
                    } else {
                        addMessage("当前场景不可以飞行");
                    }
                } else if (difficulty == 2) {
                    if (this.canFly) {
                        if (autoSave) {
                            setFlying(true);
                        }
                    } else {
                        addMessage("当前场景不可以飞行");
                    }
                }
            } else if (Draw.keyPressed(22, true)) {
                if (!this.hasSpell) {
                    addMessage("当前场景不可以使用清魄咒");
                } else if (bossDefeated) {
                    beginFightAnim();
                } else if (this.autoBattle) {
                    if (hasSpecialAttack) {
                        if (!bossDefeated) {
                            try {
                                showSkillInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        beginFightAnim();
                    }
                }
            } else if (Draw.keyPressed(18, true)) {
                // Shows the dialogue of the newest quest; elementAt(0) needs at least one quest in
                // the list.
                showSpeech(((TeamMember) activeQuests.elementAt(0)).item.dialogue, (byte) 0);
            } else if (Draw.keyPressed(20, true)) {
                tryEnterScene();
            }
        }
    }

    // Samples the tiles around the unit's centre and picks a direction to slide
    // along a blocking edge; -1 when there is none.
    public static byte calcDirection(MapUnit m) {
        int x = ((m.width / 2) + m.x) / characterPool.tileWidth;
        int y = ((m.height / 2) + m.y) / characterPool.tileHeight;
        int top = 0;
        int bottom = 0;
        // Adds the weight of each passable tile to its side's score; a side's four weights total
        // 15.
        for (int i = 0; i < 8; i++) {
            int mX = x + dirOffsetX[m.direction][i];
            int mY = y + dirOffsetY[m.direction][i];
            if (mX >= 0 && mY >= 0 && mX < characterPool.columns && mY < characterPool.rows && characterPool.isPassable(mX, mY)) {
                if (i < 4) {
                    top += bitWeights[i];
                } else {
                    bottom += bitWeights[i - 4];
                }
            }
        }
        // A side scores 11 or more only when its nearest tile (8) is passable together with the
        // next (4), or with both outer tiles (2 and 1). Facing up or down the slide goes left when
        // the left side scores at least as much as the right; facing left or right it goes up in
        // the same way.
        if (top < 11 && bottom < 11) {
            return -1;
        }
        if (m.direction == 0 || m.direction == 1) {
            if (top >= bottom) {
                return 2;
            }
            return 3;
        } else if (m.direction != 2 && m.direction != 3) {
            return -1;
        } else {
            if (top >= bottom) {
                return 0;
            }
            return 1;
        }
    }

    public static void moveUnitBy(MapUnit m, int step) {
        // Nudges a blocked unit by step pixels in the slide direction from calcDirection, and only
        // when that small move is itself allowed.
        byte direction = calcDirection(m);
        if (direction >= 0) {
            int dX = 0;
            int dY = 0;
            switch (direction) {
                case 0:
                    dY = -step;
                    break;
                case 1:
                    dY = step;
                    break;
                case 2:
                    dX = -step;
                    break;
                case 3:
                    dX = step;
                    break;
            }
            if (canMoveTo(m, dX, dY)) {
                m.moveBy(dX, dY);
            }
        }
    }

    public void updateMovement() {
        // When player.mode is 1 and autoMove is on, the player steps if its move is clear;
        // otherwise it slides along the obstacle by 4 pixels and stops walking.
        if (this.player.state == 0) {
            if (this.player.mode == 1 && this.autoMove) {
                if (canMoveUnit(this.player)) {
                    this.player.step();
                } else {
                    moveUnitBy(this.player, 4);
                    // Either way the walk ends, as a step ends it.
                    this.player.setWalking(false);
                }
            }
            if (screenState != 5) {
                return;
            }
            // In the world state, entering a new tile queues that tile's script, if any, after
            // resetting the player's action.
            int curX = (this.player.x + (this.player.width >> 1)) / characterPool.tileWidth;
            int curY = (this.player.y + (this.player.height >> 1)) / characterPool.tileHeight;
            if (curX != this.cursorX || curY != this.cursorY) {
                this.cursorX = curX;
                this.cursorY = curY;
                String path = getTileText(curX, curY);
                if (path != null) {
                    this.player.resetAction((byte) 0, true);
                    setScriptPath(path);
                }
            }
        }
    }

    public void selectUnit(int id, boolean single, boolean overParty) {
        // Makes the camera follow the unit; with single set it also jumps there through
        // centerOnNpc first.
        MapUnit m = findNpcById(id);
        if (single) {
            centerOnNpc(m, overParty);
        }
        this.selectedNpc = m;
    }

    private void centerCamera(MapUnit m, boolean snap) {
        if (characterPool == null) {
            return;
        }
        // The target view puts the unit's centre in the middle, clamped to the map. On a 480 pixel
        // wide map a centre at x 400 gives 280, clamped to 240; a map no wider than the screen
        // keeps 0.
        int targetX = m.x + (m.width >> 1);
        int targetY = m.y + (m.height >> 1);
        int targetCameraX = 0;
        if (characterPool.width > 240) {
            int i = targetX - 120;
            targetCameraX = i;
            if (i < 0) {
                targetCameraX = 0;
            } else if (targetCameraX > characterPool.width - 240) {
                targetCameraX = characterPool.width - 240;
            }
        }
        int targetCameraY = 0;
        if (characterPool.height > 320) {
            int i2 = targetY - 160;
            targetCameraY = i2;
            if (i2 < 0) {
                targetCameraY = 0;
            } else if (targetCameraY > characterPool.height - 320) {
                targetCameraY = characterPool.height - 320;
            }
        }
        if (snap) {
            cameraX = targetCameraX;
            cameraY = targetCameraY;
        } else {
            // Smooth mode moves at most the unit's speed per axis per call, 2 when it is still,
            // and never overshoots the target.
            int offset = 2;
            if (m.speedX != 0) {
                offset = Math.abs(m.speedX);
            }
            if (cameraX < targetCameraX) {
                cameraX += offset;
                if (cameraX > targetCameraX) {
                    cameraX = targetCameraX;
                }
            } else if (cameraX > targetCameraX) {
                cameraX -= offset;
                if (cameraX < targetCameraX) {
                    cameraX = targetCameraX;
                }
            }
            int offset2 = 2;
            if (m.speedY != 0) {
                offset2 = Math.abs(m.speedY);
            }
            if (cameraY < targetCameraY) {
                cameraY += offset2;
                if (cameraY > targetCameraY) {
                    cameraY = targetCameraY;
                }
            } else if (cameraY > targetCameraY) {
                cameraY -= offset2;
                if (cameraY < targetCameraY) {
                    cameraY = targetCameraY;
                }
            }
        }
        // The centre point is kept in step, because camera moves start from it.
        this.originX = cameraX + 120;
        this.originY = cameraY + 160;
        characterPool.setView(cameraX, cameraY);
    }

    public void setCamera(int x, int y) {
        // Same clamping as centerCamera, applied at once to a given centre point.
        if (characterPool.width <= 240) {
            cameraX = 0;
        } else {
            cameraX = x - 120;
            if (cameraX < 0) {
                cameraX = 0;
            } else if (cameraX > characterPool.width - 240) {
                cameraX = characterPool.width - 240;
            }
        }
        if (characterPool.height <= 320) {
            cameraY = 0;
        } else {
            cameraY = y - 160;
            if (cameraY < 0) {
                cameraY = 0;
            } else if (cameraY > characterPool.height - 320) {
                cameraY = characterPool.height - 320;
            }
        }
    }

    public static boolean canMoveUnit(MapUnit m) {
        return canMoveTo(m, m.moveX, m.moveY);
    }

    public static boolean canMoveTo(MapUnit m, int dX, int dY) {
        // A zero move counts as blocked. The moved box must lie strictly inside the map; a solid
        // unit also needs every tile under it passable, and a type 0 unit must not overlap any
        // blocking unit of another type.
        if (dX == 0 && dY == 0) {
            return false;
        }
        if (characterPool == null) {
            return false;
        }
        int nX = m.x + dX;
        int nY = m.y + dY;
        if (nX <= 0 || nY <= 0 || nX + m.width >= characterPool.width || nY + m.height >= characterPool.height) {
            return false;
        }
        if (!m.solid) {
            return true;
        }
        int left = nX / characterPool.tileWidth;
        int top = nY / characterPool.tileHeight;
        int right = (nX + m.width) / characterPool.tileWidth;
        int bottom = (nY + m.height) / characterPool.tileHeight;
        for (int i = left; i <= right; i++) {
            for (int j = top; j <= bottom; j++) {
                if (!characterPool.isPassable(i, j)) {
                    return false;
                }
            }
        }
        if (m.type == 0) {
            for (int i2 = 0; i2 < entities.size(); i2++) {
                Entity entity = (Entity) entities.elementAt(i2);
                if (!entity.removed && entity.blocking && entity.type != 0 && Collision.intersects(nX, nY, m.width, m.height, entity.x, entity.y, entity.width, entity.height)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void drawSelectScreen(Graphics g) {
        // Title menu: cover, logo pieces, the selected entry cut from fontImage with bobbing
        // cursors on both sides, then the sparkles.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        Draw.resetClip(g);
        if (titleImage != null) {
            g.drawImage(titleImage, 0, 0, 0);
        }
        int py = 189, po = 8;
        if (leftImage != null && rightImage != null) {
            g.drawImage(leftImage, 240 - leftImage.getWidth() - 12, py, 0);
            g.drawImage(rightImage, 120, py + leftImage.getHeight() - po, 0);
        }
        if (fontImage != null) {
            int width = fontImage.getWidth();
            // fontImage is a vertical strip with one equal-height row per entry of titleMenuItems, and
            // titleIndex picks the row. An empty titleMenuItems would divide by zero.
            int yOff = fontImage.getHeight() / titleMenuItems.length;
            int xSel = (240 - fontImage.getWidth()) >> 1;
            int ySel = 320 - fontImage.getHeight() / titleMenuItems.length - 10;
            Collision.drawFrame(g, fontImage, titleIndex, width, yOff, 0, xSel, ySel - 5);
            Draw.resetClip(g);
            if (cursorImage != null) {
                g.drawImage(cursorImage, xSel - cursorImage.getWidth() - 5, ySel - 5 - frameCycle[Collision.tick % 8], 0);
                Collision.drawTransformed(g, cursorImage, xSel + 5 + width, ySel - 5 - frameCycle[Collision.tick % 8], 2);
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            ((Particle) particles.elementAt(i)).draw(g);
        }
    }

    public void showMap(int index) {
        // Loads the carousel picture for index, lays out its text in the height left under the
        // picture and the two bottom lines, and enters state 33.
        mapIndex = index;
        try {
            backgroundImage = Image.createImage("/mg/mg" + mapIndex + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Without a picture the text gets 320 minus two lines minus 40 pixels, 248 with 16 pixel
        // lines; a 100 pixel picture takes another 110.
        int y = 240 * 4 / 3 - Draw.font.lineHeight() * 2 - 40;
        if (backgroundImage != null) {
            y -= backgroundImage.getHeight() + 10;
        }
        infoDialog = new Dialog(introTexts[mapIndex], 240 - 20, Draw.font, null, (byte) 1);
        infoDialog.layout(y, Draw.font.lineHeight(), 2);
        screenState = 33;
    }

    /**
     * Moves through introTexts cyclically. Down or right past the last entry returns to 0, and up or
     * left below 0 goes to the last. A change resets progress and reloads the image and dialog.
     */
    public void handleInput() {
        int oldIndx = mapIndex;
        if (isDownHeld() || isRightHeld()) {
            mapIndex++;
            if (mapIndex >= introTexts.length) {
                mapIndex = 0;
            }
            progress = 0;
        } else
        if (isUpHeld() || isLeftHeld()) {
            mapIndex--;
            if (mapIndex < 0) {
                mapIndex = introTexts.length - 1;
            }
            progress = 0;
        }
        if (oldIndx != mapIndex) {
            showMap(mapIndex);
        }
        // Key index 9 opens the URL stored under Tj<n>Url, n being the entry number counted from
        // 1, and then ends the game; key index 10 only ends it.
        if (Draw.keyPressed(9, true)) {
            String url = DoMidlet.getProperty("Tj" + (mapIndex + 1) + "Url");
            DoMidlet.openUrl(url);
            closeScreen();
        }
        else if (Draw.keyPressed(10, true)) {
            closeScreen();
        }
    }

    public void drawMapScreen(Graphics g) {
        // The panel is drawn twice, first wider than the screen so that only its middle shows,
        // then at screen size; the picture, text, bottom labels, progress bar and page count
        // follow.
        drawPanel(g, 0 - border.getWidth(), 0, 240 + border.getWidth() * 2, 240 * 4 / 3, false);
        drawPanel(g, 0, 0, 240, 240 * 4 / 3, false);

        if (backgroundImage != null) {
            Collision.drawTransformed(g, backgroundImage, 240 - backgroundImage.getWidth() >> 1, 10, 0);
        }
        if (infoDialog != null) {
            infoDialog.draw(g, 10, 240 * 4 / 3 - Draw.menuFont.lineHeight() * 2 - infoDialog.getHeight() - 25);
        }
        Draw.resetClip(g);
        Draw.menuFont.drawString(g, "免费下载", 10, 240 * 4 / 3 - Draw.menuFont.lineHeight() - 5, 0xffff00, 0, (byte) 1);
        String exit = "退出";
        Draw.menuFont.drawString(g, exit, 240 - Draw.menuFont.stringWidth(exit) - 10, 240 * 4 / 3 - Draw.menuFont.lineHeight() - 5, 0xffff00, 0, (byte) 1);
        Draw.resetClip(g);
        g.setColor(0xffffff);
        g.drawRect(59, 269, 121, 3);
        g.setColor(0xff0000);
        // progress 25 fills 60 of the 120 pixels.
        g.fillRect(60, 270, progress * 120 / 50, 2);
        String text = "（" + (mapIndex + 1) + "/" + introTexts.length + "）";
        int x = (240 - Draw.menuFont.stringWidth(text)) >> 1;
        int y = 240 * 4 / 3 - Draw.menuFont.lineHeight() * 2 - 5;
        Draw.menuFont.drawString(g, text, x, y, 0xffffff, 0, (byte) 1);
    }

    public void drawOverlay(Graphics g) {
        // Title cover darkened, under a translucent full-screen panel.
        if (titleImage != null) {
            g.drawImage(titleImage, 0, 0, 0);
            Collision.fillAlphaRect(g, 0x88000000, 0, 0, 240, 240 * 4 / 3);
        }
        drawPanel(g, 0, 0, 240, 240 * 4 / 3, true);
        Draw.resetClip(g);
    }

    public void drawFrame(Graphics g) {
        // Full-screen panel with a solid fill.
        drawPanel(g, 0, 0, 240, 240 * 4 / 3, false);
        Draw.resetClip(g);
    }

    public static void drawPanel(Graphics g, int x, int y, int width, int height, boolean curved) {
        // Draws four 1-pixel lines of different colours on each edge, kept clear of the corners, a
        // fill inside that is translucent when curved is set and solid otherwise, then the corner
        // image at each corner with a different transform. border must be loaded first.
        int up = border.getWidth();
        int down = border.getHeight();
        g.setColor(0x4a340d);
        g.fillRect(x + up, y, width - up * 2, 1);
        g.fillRect(x + up, y + height - 1, width - up * 2, 1);
        g.setColor(0xdfa53b);
        g.fillRect(x + up, y + 1, width - up * 2, 1);
        g.fillRect(x + up, y + height - 2, width - up * 2, 1);
        g.setColor(0x352509);
        g.fillRect(x + up, y + 2, width - up * 2, 1);
        g.fillRect(x + up, y + height - 3, width - up * 2, 1);
        g.setColor(0x0c0802);
        g.fillRect(x + up, y + 3, width - up * 2, 1);
        g.fillRect(x + up, y + height - 4, width - up * 2, 1);
        g.setColor(0x4a340d);
        g.fillRect(x, y + down, 1, height - down * 2);
        g.fillRect(x + width - 1, y + down, 1, height - down * 2);
        g.setColor(0xdfa53b);
        g.fillRect(x + 1, y + down, 1, height - down * 2);
        g.fillRect(x + width - 2, y + down, 1, height - down * 2);
        g.setColor(0x352509);
        g.fillRect(x + 2, y + down, 1, height - down * 2);
        g.fillRect(x + width - 3, y + down, 1, height - down * 2);
        g.setColor(0x0c0802);
        g.fillRect(x + 3, y + down, 1, height - down * 2);
        g.fillRect(x + width - 4, y + down, 1, height - down * 2);

        if (curved) {
            Collision.fillAlphaRect(g, 0xb2220b07, x + 4, y + 4, width - 8, height - 8);
        } else {
            g.setColor(0x220b07);
            g.fillRect(x + 4, y + 4, width - 8, height - 8);
        }
        Collision.drawTransformed(g, border, x, y, 0);
        Collision.drawTransformed(g, border, x + width - border.getWidth(), y, 2);
        Collision.drawTransformed(g, border, x, y + height - border.getHeight(), 1);
        Collision.drawTransformed(g, border, x + width - border.getWidth(), y + height - border.getHeight(), 3);

    }

    protected void paint(Graphics g) {

        // While paused only the pause screen is drawn, with the resume hint on the side that
        // Draw.isSoftKeySwapped reports.
        Draw.resetClip(g);
        if (paused) {

            Draw.resetClip(g);

            g.setColor(0);
            g.fillRect(0, 0, 240, 240 * 4 / 3);

            g.setColor(0xffffff);
            String pausedText = ("游戏暂停");

            Draw.menuFont.drawString(g, pausedText, (240 - Draw.menuFont.stringWidth(pausedText)) / 2, 240 * 4 / 3 / 2 - Draw.menuFont.lineHeight(), 0xffffff);
            String backText;
            if (Draw.isSoftKeySwapped()) {
                backText = ("按右软键返回");
                Draw.menuFont.drawString(g, backText, (240 - Draw.menuFont.stringWidth(backText)) / 2, 240 * 4 / 3 / 2, 0xffffff);
                backText = "返回";
                Draw.menuFont.drawString(g, backText, 240 - Draw.menuFont.stringWidth(backText) - 5, 240 * 4 / 3 - Draw.menuFont.lineHeight() - 5, 0xffffff);
            } else {
                backText = ("按左软键返回");
                Draw.menuFont.drawString(g, backText, (240 - Draw.menuFont.stringWidth(backText)) / 2, 240 * 4 / 3 / 2, 0xffffff);
                backText = "返回";
                Draw.menuFont.drawString(g, backText, 5, 240 * 4 / 3 - Draw.menuFont.lineHeight() - 5, 0xffffff);
            }
        } else {
            drawState(g);
            // used memory, drawn above the visible area
            Runtime rt = Runtime.getRuntime();
            g.drawString(String.valueOf(rt.totalMemory() - rt.freeMemory()), 0, -50, 0);
            rt.freeMemory();
        }
    }

    public void drawState(Graphics g) {
        // Draws the screen for screenState, then the bottom notice, the reward lines and, when the
        // battle asks for it, the back button, so these sit on top of every state.
        switch (screenState) {

            case 0:
                if (loadingImage != null) {
                    g.setColor(clearColor);
                    g.fillRect(0, 0, 240, 240 * 4 / 3);
                    g.drawImage(loadingImage, (240 - loadingImage.getWidth()) / 2, (240 * 4 / 3 - loadingImage.getHeight()) / 2, 0);
                }
                break;
            case 1:

                drawMusicPrompt(g);
                break;
            case 2:
                drawSelectScreen(g);
                break;

            // State 4, the scene loading screen: a label, the player's sprite, and the hint chosen
            // by resetScene above them.
            case 4: {
                Draw.clearScreen(g, 0);
                String dd = "modder修改...";
                int dx = 240 - Draw.font.stringWidth(dd) - 20;
                int dy = 240 * 4 / 3 - Draw.font.lineHeight() - 20;
                Draw.font.drawStyled(g, dd, dx, dy, 255, 0x00f474, 1, (byte) 1);
                if (player != null) {
                    int px2 = -30;
                    if (player.wideSprite) {
                        px2 = -60;
                    }
                    player.sprite.draw(g, 7, Collision.tick, dx + px2, dy + Draw.font.lineHeight() - player.yOffset, false);
                }
                Draw.resetClip(g);
                int py2 = dy + Draw.font.lineHeight();
                py2 -= 110;
                g.setColor(0xffffff);
                int ypy2 = py2 - 10 - (Draw.font.lineHeight() * (hintLines.length));
                for (int i = 0; i < hintLines.length; i++) {
                    Draw.font.drawString(g, hintLines[i], 240 - Draw.font.stringWidth(hintLines[i]) >> 1, ypy2 + Draw.font.lineHeight() * i, 0xffffff, 0, (byte) 0);
                }
                break;
            }
            case 5:
                renderFrame(g);
                break;
            case 6:
                renderFrame(g);
                break;
            case 7:
                drawSpeech(g);
                break;
            case 8:
                // The game menu is drawn over the world, twice when Draw.isExtraPass is true.
                renderFrame(g);
                if (Draw.isExtraPass()) {
                    gameData.render(g);
                }
                gameData.render(g);
                break;
            // Dialogs draw over the state they interrupted: the world for phase 5, the battle for
            // phase 20 while it is visible, and nothing behind them otherwise.
            case 9: {
                if (phase == 5) {
                    renderFrame(g);
                } else if (phase == 20) {
                    if (battle.visible) {
                        battle.draw(g);
                    }
                }
                drawDialog(g);
                break;
            }
            case 10:
                drawSceneImage(g);
                drawHud(g);
                break;
            case 11:
                renderFrame(g);
                break;
            case 12:
                drawQuestOffer(g);
                break;
            case 13:
                renderFrame(g);
                drawConfirm(g);
                break;
            case 14:
                if (titleImage != null) {
                    g.drawImage(titleImage, 0, 0, 0);
                    Collision.fillAlphaRect(g, 0x88000000, 0, 0, 240, 240 * 4 / 3);
                }
                if (panel != null) {
                    Draw.resetClip(g);
                    int widthPanel = panel.getWidth();
                    int heightPanel = panel.getHeight();
                    int ux = (240 - widthPanel) >> 1;
                    int uy = (240 * 4 / 3 - heightPanel) >> 1;
                    drawPanel(g, ux - 20, uy - 10, widthPanel + 40, heightPanel + 20, true);
                    Draw.resetClip(g);
                    paintBar(g, panel, ux, uy, (byte) 0);
                }
                break;
            case 15: {
                if (titleImage != null) {
                    g.drawImage(titleImage, 0, 0, 0);
                    Collision.fillAlphaRect(g, 0x88000000, 0, 0, 240, 240 * 4 / 3);
                }
                // Settings panel, centred vertically.
                int py2 = (240 * 4 / 3 - (Draw.font.lineHeight() + 20)) >> 1;
                paintAmountPanel(g, 1, py2);
                break;
            }
            case 16:
            case 17: {
                if (titleImage != null) {
                    g.drawImage(titleImage, 0, 0, 0);
                    Collision.fillAlphaRect(g, 0x88000000, 0, 0, 240, 240 * 4 / 3);
                }
                drawPanel(g, 0, 0, 240, 240 * 4 / 3, true);
                if (infoDialog != null) {
                    infoDialog.draw(g, 10, 10);
                }
                String str = "返回";
                Draw.font.drawString(g, str, 240 - 10 - Draw.font.stringWidth(str), 240 * 4 / 3 - 10 - Draw.font.lineHeight(), 0xffffff, -1, (byte) 0);
                break;
            }
            case 19: {
                Draw.resetClip(g);
                Draw.clearScreen(g, 0);
                String tmp;
                g.setColor(0xffffff);
                tmp = "是否退出？";
                String[] items = {tmp};
                int py2 = (240 * 4 / 3 - (Draw.font.lineHeight() * items.length)) >> 1;
                for (int i = 0; i < items.length; i++) {
                    Draw.font.drawString(g, items[i], 240 - Draw.font.stringWidth(items[i]) >> 1, py2 + Draw.font.lineHeight() * i, 0xffffff);
                }
                // The yes and no labels swap sides with the soft keys.
                if (Draw.isSoftKeySwapped()) {
                    Draw.font.drawString(g, "否", 5, 240 * 4 / 3 - Draw.font.lineHeight() - 5, 0xffffff);
                    tmp = "是";
                    Draw.font.drawString(g, tmp, 240 - Draw.font.stringWidth(tmp) - 5, 240 * 4 / 3 - Draw.font.lineHeight() - 5, 0xffffff);
                } else {
                    Draw.font.drawString(g, "是", 5, 240 * 4 / 3 - Draw.font.lineHeight() - 5, 0xffffff);
                    tmp = "否";
                    Draw.font.drawString(g, tmp, 240 - Draw.font.stringWidth(tmp) - 5, 240 * 4 / 3 - Draw.font.lineHeight() - 5, 0xffffff);
                }
                break;
            }
            case 20:
                battle.draw(g);
                break;
            case 21:
                drawFight(g);
                break;
            case 22:
                drawSpin(g);
                break;
            case 23:
                drawOverlay(g);
                break;
            case 24:
                drawFrame(g);
                break;
            case 25:
                drawBanner(g);
                break;
            case 26:
                renderFrame(g);
                drawInfoPanel(g);
                break;
            case 30:
                paintPopup(g);
                break;
            case 32:
            case 49:
                renderFrame(g);
                drawConfirm(g);
                break;
            case 33:
                drawMapScreen(g);
                break;
            case 37:
                drawLabelPanel(g);
                break;
            // The landscape notice uses the real canvas size rather than the 240 by 320 frame.
            case 45: {
                int screenW = getWidth();
                int screenH = getHeight();
                g.setColor(0);
                g.setClip(0, 0, screenW, screenH);
                g.fillRect(0, 0, screenW, screenH);
                String message = horizontalBlockedMsg;
                int sw = Draw.font.stringWidth(message);
                int sd = Draw.font.lineHeight();
                Draw.font.drawString(g, message, (screenW - sw) / 2, (screenH - sd) / 2, 16777215, -1, (byte) 0);
                break;
            }
            case 47:
                drawStory(g);
                break;
            case 48:
                drawFadeLogo(g);
                break;
            default:
                break;
        }

        drawMessage(g);
        drawLines(g);
        if (battle.showOverlay) {
            drawBackButton(g);
        }
    }

    private void drawStory(Graphics g) {
        Draw.resetClip(g);
        Draw.clearScreen(g, 0);
        g.drawImage(bannerImage, bannerX, bannerY, 0);
        int firstX = 186;
        int firstY = 74;
        int secondX = 293;
        int secondY = 118;
        // Phase 0 shows both animations in action 0, and phase 2 shows both in action 2. In phase
        // 1, choice 0 plays action 1 of the first animation. Index 1 holds the first in
        // action 2 with the second still idle, and any other index plays action 1 of the second.
        switch (stage) {
            case 0:
                animations[0].draw(g, 0, 0, bannerX + firstX, bannerY + firstY, false);
                animations[1].draw(g, 0, 0, bannerX + secondX, bannerY + secondY, false);
                break;
            case 1:
                if (choice == 0) {
                    animations[0].draw(g, 1, frameIndexes[0], bannerX + firstX, bannerY + firstY, false);
                    animations[1].draw(g, 0, 0, bannerX + secondX, bannerY + secondY, false);
                    break;
                }
                if (choice == 1) {
                    animations[0].draw(g, 2, 0, bannerX + firstX, bannerY + firstY, false);
                    animations[1].draw(g, 0, 0, bannerX + secondX, bannerY + secondY, false);
                    break;
                }
                animations[0].draw(g, 2, 0, bannerX + firstX, bannerY + firstY, false);
                animations[1].draw(g, 1, frameIndexes[1], bannerX + secondX, bannerY + secondY, false);
                break;
            case 2:
                animations[0].draw(g, 2, 0, bannerX + firstX, bannerY + firstY, false);
                animations[1].draw(g, 2, 0, bannerX + secondX, bannerY + secondY, false);
                break;
            default:
                break;
        }
        // The caption is centred under the banner.
        int captionX = (240 - infoMenu.getWidth()) / 2;
        int captionY = bannerImage.getHeight() + 20;
        infoMenu.draw(g, captionX, captionY);
        if (canSkipIntro) {
            Draw.resetClip(g);
            Draw.font.drawString(g, "跳过", 240 - Draw.font.stringWidth("跳过"), 320 - Draw.font.lineHeight(), 0xff01f0ff, 0, (byte) 1);
        }
    }

    private void drawFadeLogo(Graphics g) {
        // The logo pieces sit where drawSelectScreen puts them, so the fade ends on the title
        // layout.
        Draw.resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (introDone) {
            g.drawImage(titleImage, 0, 0, 0);
        }
        Draw.resetClip(g);
        int py = 189;
        int po = 8;
        if (leftImage != null && rightImage != null) {
            g.drawImage(leftImage, 240 - leftImage.getWidth() - 12, py, 0);
            g.drawImage(rightImage, 120, py + leftImage.getHeight() - po, 0);
        }
        // black veil whose opacity follows alpha
        Collision.fillAlphaRect(g, alpha << 24 | 0, 240 - leftImage.getWidth() - 12, py, leftImage.getWidth(), leftImage.getHeight());
        Collision.fillAlphaRect(g, alpha << 24 | 0, 120, py + leftImage.getHeight() - po, rightImage.getWidth(), rightImage.getHeight());
    }

    private void drawSoulGauge(Graphics g) {
        g.drawImage(scorePanel, 240 - scorePanel.getWidth(), 0, 0);
        int top = 0;
        int max = 100;
        // the bar fills from the bottom, full at max souls
        if (inventory.souls < max) {
            // With 25 souls and an 80 pixel bar, top is 60, so the clip shows the bottom 20
            // pixels; 100 souls or more shows the whole bar.
            top = scoreBar.getHeight() - inventory.souls * scoreBar.getHeight() / max;
        }
        g.setClip(240 - scorePanel.getWidth() + 22, 12 + top, scoreBar.getWidth(), scoreBar.getHeight());
        g.drawImage(scoreBar, 240 - scorePanel.getWidth() + 22, 12, 0);
        Draw.resetClip(g);

        int souls = inventory.souls;
        // The label caps the count at 999.
        if (souls > 999) {
            souls = 999;
        }
        int ux = (scorePanel.getWidth() - Draw.font.stringWidth("摄魂 " + souls)) / 2;
        Draw.font.drawString(g, "摄魂 " + souls, 240 - scorePanel.getWidth() + ux, 29, 0xff01f0ff, 0, (byte) 1);
    }

    /** 绘制带标题、菜单和精灵的面板。 */
    private void drawLabelPanel(Graphics g) {
        int boxW = 176;
        int boxH = 208;
        int boxX = (240 - boxW) >> 1;
        int boxY = (320 - boxH) >> 1;
        // drawFrame must run first because it sets frameBarHeight, which every offset below uses.
        drawFrame(g, boxX, boxY, boxW, boxH);
        int innerW = 133;
        int innerH = 85;
        Draw.resetClip(g);
        g.setColor(0x360C00);
        g.fillRect(boxX + 26, boxY + frameBarHeight + 1, innerW - 4, innerH);
        g.fillRect(boxX + 25, boxY + frameBarHeight + 2, innerW - 2, innerH - 2);
        g.fillRect(boxX + 24, boxY + frameBarHeight + 3, innerW, innerH - 4);
        g.drawLine(boxX + 20, boxY + frameBarHeight + innerH + 4, boxX + boxW - 15, boxY + frameBarHeight + innerH + 4);
        Draw.font.drawString(g, label, 240 - Draw.font.stringWidth(label) >> 1, boxY + frameBarHeight + 5, 0xff00a81c, 0, (byte)1);
        if (equipDialog != null) {
            equipDialog.draw(g, boxX + 22, boxY + frameBarHeight + innerH + 7);
        }
        if (weaponAnim != null) {
            weaponAnim.draw(g, weaponSequence, weaponFrame, 110, boxY + 75, false);
        }
    }

    /** 绘制水平横条：中间分层填色，两端绘制角图；返回横条高度。 */
    private int drawTopBar(Graphics g, int x, int y, int w) {
        g.setClip(x, y, 240, 320);
        int imgW = barImage.getWidth();
        int imgH = barImage.getHeight();
        g.setColor(0);
        // The stripes start one pixel inside the left end image and reach the start of the right
        // one, so no gap shows between them.
        g.drawRect(x + imgW - 1, y + 1, w - imgW * 2 + 1, imgH - 3);
        g.setColor(0x641F0B);
        g.drawRect(x + imgW - 1, y + 2, w - imgW * 2 + 1, imgH - 5);
        g.setColor(0xA13600);
        g.fillRect(x + imgW - 1, y + 3, w - imgW * 2 + 1, 2);
        g.fillRect(x + imgW - 1, y + 23, w - imgW * 2 + 1, 2);
        g.setColor(0xD97000);
        g.fillRect(x + imgW - 1, y + 5, w - imgW * 2 + 1, 2);
        g.fillRect(x + imgW - 1, y + 21, w - imgW * 2 + 1, 2);
        g.setColor(0xE68A00);
        g.fillRect(x + imgW - 1, y + 7, w - imgW * 2 + 1, 2);
        g.fillRect(x + imgW - 1, y + 19, w - imgW * 2 + 1, 2);
        g.setColor(0xF6C046);
        g.fillRect(x + imgW - 1, y + 9, w - imgW * 2 + 1, 10);
        g.drawImage(barImage, x, y, 0);
        Collision.drawTransformed(g, barImage, (x + w) - barImage.getWidth(), y, 2);
        return imgH;
    }

    /** 绘制大边框：上下各一条横条，左右两侧平铺竖向贴图，中间纯色铺底。 */
    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        frameBarHeight = drawTopBar(g, x, y, w);
        g.setClip(x, y, 240, 320);
        g.setColor(0x803900);
        // The middle height is h - 2 * frameBarHeight + 4, so the fill reaches 2 pixels under each
        // bar; for example, h 208 with bars 28 high gives 156.
        g.fillRect(x + 7, y + frameBarHeight - 2, w - 15, h - 2 * frameBarHeight + 4);
        g.setColor(0x4A1C00);
        g.drawRect(x + 5, y + frameBarHeight - 2, w - 11, h - 2 * frameBarHeight + 4);
        g.drawRect(x + 7, y + frameBarHeight - 2, w - 15, h - 2 * frameBarHeight + 4);
        g.setColor(0xEDDA83);
        g.drawRect(x + 6, y + frameBarHeight - 2, w - 13, h - 2 * frameBarHeight + 4);
        drawTiled(g, sideImage, x + 8, y + frameBarHeight - 2, h - 2 * frameBarHeight + 4, 0, false);
        drawTiled(g, sideImage, (x + w) - 15, y + frameBarHeight - 2, h - 2 * frameBarHeight + 4, 2, false);
        // The top bar is drawn again after the side tiles so that it covers their upper ends.
        drawTopBar(g, x, y, w);
        drawTopBar(g, x, y + h - frameBarHeight, w);
    }

    /** 沿水平或竖直方向平铺图片，flipMode 非 0 时按该变换绘制。 */
    private void drawTiled(Graphics g, Image img, int x, int y, int length, int flipMode, boolean isVertical) {
        int w = img.getWidth();
        int h = img.getHeight();
        if (isVertical) {
            g.setClip(x, y, length, h);
            // One more tile than fits is drawn, and the clip cuts the last one to the length.
            int n = (length / w) + 1;
            for (int i = 0; i < n; i++) {
                if (flipMode == 0) {
                    g.drawImage(img, x + i * w, y, 0);
                    continue;
                }
                Collision.drawRegion(g, img, 0, 0, w, h, flipMode, x + i * w, y);
            }
        } else {
            g.setClip(x, y, w, length);
            int n = (length / h) + 1;
            for (int i = 0; i < n; i++) {
                if (flipMode == 0) {
                    g.drawImage(img, x, y + i * h, 0);
                    continue;
                }
                Collision.drawRegion(g, img, 0, 0, w, h, flipMode, x, y + i * h);
            }
        }
    }

    /** 加入一条滚动消息。 */
    public void addLine(String text) {
        lineTexts.addElement(text);
        lineAges.addElement(new Integer(0));
    }

    /** 每 5 帧多显示一条消息；显示满 25 帧的首条消息被移除。 */
    public void scrollLines() {
        if (lineTexts == null) {
            return;
        }
        if (lineTexts.isEmpty()) {
            shownLines = 0;
            lineTicks = 0;
            return;
        }
        // Every fifth tick one more queued line is revealed.
        if (lineTicks % 5 != 0 || shownLines >= lineTexts.size()) {
        } else {
            shownLines++;
        }
        if (shownLines > 0) {
            int v = (Integer)lineAges.elementAt(0);
            // Only the front line is checked, so lines leave in order, each after 25 ticks on
            // screen.
            if (v >= 25) {
                lineTexts.removeElementAt(0);
                lineAges.removeElementAt(0);
                shownLines--;
            }
            for (int i = 0; i < shownLines; i++) {
                int lastCount = (Integer)lineAges.elementAt(i);
                lineAges.setElementAt(new Integer(lastCount + 1), i);
            }
        }
        lineTicks++;
    }

    /** 绘制当前显示的滚动消息。 */
    public void drawLines(Graphics g) {
        if (lineTexts == null) {
            return;
        }
        if (lineTexts.isEmpty()) {
            return;
        }
        Draw.resetClip(g);
        int x = 3;
        // Shown lines stack upward from y 270, the oldest on top.
        int baseY = 270 - Draw.font.lineHeight() * shownLines;
        for (int i = 0; i < shownLines; i++) {
            Draw.font.drawString(g, (String)lineTexts.elementAt(i), x,
                    baseY + Draw.font.lineHeight() * i, 0xffff00, 0, (byte)1);
        }
    }

    /** 创建底部 HUD 文字菜单。 */
    public void setHudText(String text, byte mode, int scrollMode, byte alignment) {
        // A scroll mode of 0 is taken as 2, which is also used as the scroll step.
        if (scrollMode == 0) {
            scrollMode = 2;
        }
        hud = new Dialog(text, 220, Draw.font, defaultStyle, mode);
        hud.layout(hudHeight, Draw.font.lineHeight(), scrollMode);
        hud.setAlignment(alignment);
        hud.setScrollStep(scrollMode);
        // scrollMode and alignment are kept so that showSceneImage can rebuild the layout after it
        // changes hudHeight.
        hudScrollMode = scrollMode;
        hudAlignment = alignment;
    }

    /** 设置 HUD 背后的半透明底色；颜色为负时关闭，透明度按百分比给出。 */
    public void setOverlay(int color, int percent) {
        if (color < 0) {
            overlayActive = false;
            return;
        }
        overlayActive = true;
        int a;
        // 50 percent gives alpha 127; 0, or 100 and above, give an opaque box.
        if (percent > 0 && percent < 100) {
            a = (percent * 255) / 100;
        } else {
            a = 0xFF;
        }
        overlayColor = color;
        overlayAlpha = a;
    }

    public void clearOverlay() {
        // Undoes setHudText, setOverlay and any hudHeight change made for an image.
        hudHeight = 100;
        hud = null;
        overlayActive = false;
    }

    public void startHud() {
        // Called on every tick, so hud.start runs again each frame.
        if (hud != null) {
            hud.start();
        }
    }

    public void drawHud(Graphics g) {
        if (hud != null) {
            Draw.resetClip(g);
            if (overlayActive) {
                // The box covers hudHeight plus two margins from the bottom; the defaults give 120
                // pixels, starting at y 200.
                int boxH = hudHeight + hudMargin * 2;
                Collision.fillAlphaRect(g, (overlayAlpha << 24) | overlayColor, 0, 320 - boxH, 240, boxH);
            }
            hud.draw(g, 10, 320 - hudHeight - hudMargin);
        }
    }

    public void setBackScript(String text) {
        backScript = text;
    }

    /** 画面右下角绘制返回按钮图。 */
    public void drawBackButton(Graphics g) {
        if (backScript != null) {
            Collision.drawTransformed(g, backButton, (240 - backButton.getWidth()) - 5, (320 - backButton.getHeight()) - 5, 0);
        }
    }

    /** 按下确认键时停止当前脚本并执行 backScript 指定的脚本。 */
    public void checkPending() {
        // The script is stopped before the new path is set. backScript is cleared last, so a key
        // press fires only once.
        if (backScript != null && Draw.keyPressed(10, true)) {
            stopScript();
            setScriptPath(backScript);
            clearOverlay();
            setBackScript(null);
        }
    }

    /** 设置要显示的全屏图并切换到状态 10。 */
    public void setSceneImage(Image img, int stopFrame, byte mode, boolean animate) {
        sceneImage = img;
        scrollSpeed = stopFrame;
        scrollDirection = mode;
        // Without animation the timer starts at 255, so the image is opaque at once and any scroll
        // has already reached its end.
        if (animate) {
            drawTimer = 0;
        } else {
            drawTimer = 0xff;
        }
        screenState = 10;
    }

    /** 从图片目录加载全屏图并显示，同时调整 HUD 高度。 */
    public void showSceneImage(String name, boolean animate, int stopFrame, byte mode) {
        Image img = Collision.loadImage(GameCanvas.picDir + name + GameCanvas.imageExt);
        setSceneImage(img, stopFrame, mode, animate);
        if (hud != null) {
            // The HUD is moved below the image. For example, an image 200 high with hudMargin 10
            // gives hudHeight 80; the saved scrollMode and alignment are then applied again.
            hudHeight = (320 - img.getHeight()) - hudMargin * 4;
            hud.layout(hudHeight, Draw.font.lineHeight(), hudScrollMode);
            hud.setAlignment(hudAlignment);
            hud.setScrollStep(hudScrollMode);
        }
        pauseScript();
    }

    /**
     * Counts ticks in state 10 while an image is set; drawSceneImage derives the fade and the
     * scroll from it.
     */
    public void advanceDrawTimer() {
        if (sceneImage != null) {
            drawTimer++;
        }
    }

    public void scrollBanner() {
        // Moves the banner one pixel left per tick until its right edge meets the screen edge.
        if (bannerImage == null) {
            return;
        }
        if (bannerX > -(bannerImage.getWidth() - 240)) {
            bannerX--;
        }
    }

    /** 按下确认键时关闭全屏图并继续脚本。 */
    public void dismissScene() {
        if (Draw.keyPressed(10, true)) {
            sceneImage = null;
            clearOverlay();
            savedState = screenState;
            screenState = 5;
            resumeScript();
        }
    }

    public void dismissSceneAndUnload() {
        // Like dismissScene, but for the banner of state 25, whose images unloadAssets drops.
        if (Draw.keyPressed(10, true)) {
            clearOverlay();
            unloadAssets();
            savedState = screenState;
            screenState = 5;
            resumeScript();
        }
    }

    /** 绘制全屏图：淡入，并按 scrollDirection 方向滚动（0/1 竖向，2/3 横向）。 */
    public void drawSceneImage(Graphics g) {
        if (sceneImage == null) {
            return;
        }
        Draw.resetClip(g);
        Draw.clearScreen(g, 0);
        int viewH = hudHeight + hudMargin * 2;
        int speedY = 0;
        // Scrolling starts only after scrollDelay frames and then moves scrollSpeed pixels per frame.
        if (drawTimer > GameCanvas.scrollDelay) {
            speedY = (drawTimer - GameCanvas.scrollDelay) * scrollSpeed;
        }
        int drawX = 0;
        int drawY = 0;
        // For directions 0 and 1 an image that fits is centred in the area above the HUD; a taller
        // one scrolls up (0) or down (1) and stops at its end. Directions 2 and 3 do the same
        // sideways.
        if (scrollDirection == 0 || scrollDirection == 1) {
            drawX = (240 - sceneImage.getWidth()) >> 1;
            if (sceneImage.getHeight() <= (320 - viewH) - GameCanvas.imageTop) {
                drawY = GameCanvas.imageTop +
                        ((320 - viewH - GameCanvas.imageTop - sceneImage.getHeight()) >> 1);
            } else if (scrollDirection == 0) {
                drawY = GameCanvas.imageTop - speedY;
                int maxY = 320 - viewH - sceneImage.getHeight();
                if (drawY < maxY) {
                    drawY = maxY;
                }
            } else if (scrollDirection == 1) {
                drawY = (320 - viewH) - sceneImage.getHeight() + speedY;
                if (drawY > GameCanvas.imageTop) {
                    drawY = GameCanvas.imageTop;
                }
            }
        } else if (scrollDirection == 2 || scrollDirection == 3) {
            drawY = ((320 - viewH) - sceneImage.getHeight()) >> 1;
            if (sceneImage.getWidth() <= 240) {
                drawX = (240 - sceneImage.getWidth()) >> 1;
            } else if (scrollDirection == 2) {
                drawX = -speedY;
                if (drawX < 240 - sceneImage.getWidth()) {
                    drawX = 240 - sceneImage.getWidth();
                }
            } else if (scrollDirection == 3) {
                drawX = (240 - sceneImage.getWidth()) + speedY;
                if (drawX > 0) {
                    drawX = 0;
                }
            }
        }
        // The clip keeps the image out of the top margin and the HUD area; with viewH 120 and
        // imageTop 10 it shows rows 10 to 199.
        g.setClip(0, GameCanvas.imageTop, 240,
                320 - GameCanvas.imageTop - viewH);
        // The fade-in reaches full opacity at drawTimer 128.
        int alpha = drawTimer * 2;
        if (alpha < 0xFF) {
            Collision.drawTransformedAlpha(g, sceneImage, drawX, drawY, 0, alpha);
        } else {
            Collision.drawTransformed(g, sceneImage, drawX, drawY, 0);
        }
        Draw.resetClip(g);
        Collision.drawTransformed(g, backButton,
                (240 - backButton.getWidth()) - 5,
                (320 - backButton.getHeight()) - 5, 0);
    }

    public void drawBanner(Graphics g) {
        // Banner with both animations idle, plus the back button.
        Draw.resetClip(g);
        Draw.clearScreen(g, 0);
        g.drawImage(bannerImage, bannerX, bannerY, 0);
        int headX = 0xba;
        int headY = 0x4a;
        int touchX = 0x125;
        int touchY = 0x76;
        animations[0].draw(g, 0, 0, bannerX + headX, bannerY + headY, false);
        animations[1].draw(g, 0, 0, bannerX + touchX, bannerY + touchY, false);
        Collision.drawTransformed(g, backButton,
                (240 - backButton.getWidth()) - 5,
                (320 - backButton.getHeight()) - 5, 0);
    }

    /** 把 ball 图片居中叠加在 ballbg 背景上，作为全屏图显示。 */
    public void showBallScreen(int ballNumber, String errorMsg) {
        if (errorMsg != null) {
            setHudText(errorMsg, (byte)1, 0, (byte)0);
        }
        Image bg = Collision.loadImage(GameCanvas.picDir + "ballbg" + GameCanvas.imageExt);
        // The ball is drawn centred onto a mutable copy of the background, so the scene shows a
        // single image. ballNumber 3 loads ball3.
        Image buffer = Image.createImage(bg.getWidth(), bg.getHeight());
        Graphics g2 = buffer.getGraphics();
        g2.drawImage(bg, 0, 0, Collision.DEFAULT_ANCHOR);
        Image ball = Collision.loadImage(GameCanvas.picDir + "ball" + ballNumber + GameCanvas.imageExt);
        g2.drawImage(ball, (bg.getWidth() - ball.getWidth()) >> 1,
                (bg.getHeight() - ball.getHeight()) >> 1,
                Collision.DEFAULT_ANCHOR);
        setSceneImage(buffer, 0, (byte)0, true);
        pauseScript();
    }

    public void drawQuestOffer(Graphics g) {
        // The quest text is centred with room left for the menu, which sits 25 pixels below it;
        // each gets its own panel.
        renderFrame(g);
        if (questDialog != null) {
            int mw = questDialog.getWidth();
            int mh = questDialog.getHeight();
            int mx = (240 - mw) >> 1;
            int my = ((320 - mh) - questMenu.getHeight()) / 2;
            drawPanel(g, mx - 10, my - 10, mw + 20, mh + 20, true);
            Draw.resetClip(g);
            questDialog.draw(g, mx, my);
            if (questMenu != null) {
                Draw.resetClip(g);
                int sw = questMenu.getWidth();
                int sh = questMenu.getHeight();
                int sx = (240 - sw) >> 1;
                int sy = my + mh + 25;
                drawPanel(g, sx - 20, sy - 10, sw + 40, sh + 20, true);
                paintBar(g, questMenu, sx, sy, (byte)0);
            }
        }
    }

    public void drawConfirm(Graphics g) {
        // Without text the option menu is placed at y 80; with text it sits 25 pixels below it.
        int y;
        if (confirmDialog != null) {
            Draw.resetClip(g);
            int mw = confirmDialog.getWidth();
            int mh = confirmDialog.getHeight();
            int mx = (240 - mw) >> 1;
            int my = ((320 - mh) - confirmMenu.getHeight()) / 2;
            y = my + mh + 25;
            drawPanel(g, mx - 10, my - 10, mw + 20, mh + 20, true);
            Draw.resetClip(g);
            confirmDialog.draw(g, mx, my);
        } else {
            y = 80;
        }
        if (confirmMenu != null) {
            Draw.resetClip(g);
            int sw = confirmMenu.getWidth();
            int sh = confirmMenu.getHeight();
            int sx = (240 - sw) >> 1;
            drawPanel(g, sx - 20, y - 10, sw + 40, sh + 20, true);
            paintBar(g, confirmMenu, sx, y, (byte)0);
        }
        if (canSkipChoice) {
        }
    }

    /** 在屏幕底部半透明条上绘制队首消息。 */
    public void drawMessage(Graphics g) {
        if (hintShown) {
            Draw.resetClip(g);
            int boxY = 320 - Draw.font.lineHeight() - 10;
            Collision.fillAlphaRect(g, 0x88000000, 0, boxY - 2, 240, Draw.font.lineHeight() + 4);
            // hintShown must be true only while the queue holds at least one message, or
            // firstElement throws.
            String text = (String)messageQueue.firstElement();
            // The text slides left 4 pixels for each step of scrollOffset.
            Draw.font.drawString(g, text, 240 - (4 * scrollOffset), boxY, 0xffffff, 0, (byte)0);
        }
    }

    /** 按 dialogMode 绘制对话框：1 全屏，0 横贯屏幕，2 居中窄框。 */
    public void drawDialog(Graphics g) {
        if (dialogBox != null) {
            int startX = 0;
            int startY = 0;
            Draw.resetClip(g);
            if (dialogMode == 1) {
                startX = 10;
                startY = 25;
                drawPanel(g, 0, 0, 240, 320, true);
                dialogBox.draw(g, startX, startY);
            } else if (dialogMode == 0) {
                startX = 10;
                startY = ((320 - dialogBox.getHeight()) / 2) - 10;
                // dW is the panel height here: the text height plus 20, plus the key image when
                // timed.
                int dW = dialogBox.getHeight() + 20;
                if (dialogTimed) {
                    dW += key0Image.getHeight();
                }
                drawPanel(g, 0, startY - 10, 240, dW, true);
                dialogBox.draw(g, startX, startY);
            } else if (dialogMode == 2) {
                startX = 10;
                startY = ((320 - dialogBox.getHeight()) / 2) - 10;
                // The narrow box is ten characters wide.
                int dW = Draw.font.charWidth() * 10;
                int dH = dialogBox.getHeight() + 20;
                if (dialogTimed) {
                    dH += key0Image.getHeight();
                }
                drawPanel(g, (240 - dW) / 2, startY - 10, dW, dH, true);
                dialogBox.draw(g, startX, startY);
            }
            if (dialogTimed) {
                Collision.drawTransformed(g, key0Image, (240 - key0Image.getWidth()) >> 1, startY + dialogBox.getHeight() + 5, 0);
            }
        }
    }

    /** 绘制底部对话框：头像、说话者名，以及逐步展开的两行对话文字。 */
    public void drawSpeech(Graphics g) {
        renderFrame(g);
        Draw.resetClip(g);
        int lineH = Draw.font.lineHeight() + 5;
        // The panel is three padded lines tall: one for the speaker, two for text.
        int panelH = lineH * 3 + 10;
        int textX = (240 - speechWidth) >> 1;
        int textY = 320 - panelH;
        drawPanel(g, 0, textY, 240, panelH, true);
        if (headImage != null) {
            if (headFlipped) {
                Collision.drawTransformed(g, headImage, 0, textY - headImage.getHeight(), 2);
            } else {
                Collision.drawTransformed(g, headImage, 240 - headImage.getWidth(), textY - headImage.getHeight(), 0);
            }
        }
        Draw.resetClip(g);
        textY += 5;
        int speakerY = textY + ((lineH - Draw.font.lineHeight()) >> 1);
        Draw.font.drawString(g, speaker, textX, speakerY, 0xffffff, 0xff, (byte)1);
        // Each call moves the reveal on by one character column, so drawing also drives the
        // timing.
        if (!textAdvance) {
            charIndex++;
            if (charIndex > charSum) {
                textAdvance = true;
            }
        }
        int dateY = speakerY + lineH;
        if (speechText != null) {
            int adv = 0;
            // At most two lines are shown, starting at line speechLine. Line i appears only after
            // the frames of every earlier line have passed.
            for (int i = 0; i < 2; i++) {
                if (speechLine + i >= speechText.getLineCount()) {
                    break;
                }
                boolean doDraw = false;
                if (textAdvance) {
                    doDraw = true;
                } else if (charIndex > adv) {
                    doDraw = true;
                    // 正在展开的行只显示已走过的部分
                    if (charIndex < adv + charWidths[i]) {
                        g.setClip(textX, dateY + lineH * i,
                                charWidth * (charIndex - adv), lineH);
                    }
                }
                if (doDraw) {
                    speechText.paintLine(g, speechLine + i, textX, dateY + lineH * i);
                }
                adv += charWidths[i];
            }
        }
    }

    /** 设置纯色遮罩；颜色为负时关闭，透明度按百分比给出。 */
    public void setFade(int color, int outX) {
        if (color < 0) {
            fadeActive = false;
            return;
        }
        fadeActive = true;
        int a;
        // 65 percent, as used by resetScene, gives alpha 165.
        if (outX > 0 && outX < 100) {
            a = (outX * 255) / 100;
        } else {
            a = 0xFF;
        }
        fadeColor = color;
        fadeAlpha = a;
    }

    /** 设置闪屏效果。 */
    public void setFlash(int color, int outX, int outY, int textWidth) {
        // A negative colour or duration turns the flash off; outX is the second colour and outY
        // the percent.
        if (color < 0 || textWidth < 0) {
            flashActive = false;
            return;
        }
        flashColorA = color;
        flashColorB = outX;
        int a;
        if (outY > 0 && outY < 100) {
            a = (outY * 255) / 100;
        } else {
            a = 0xFF;
        }
        flashAlpha = a;
        flashDuration = textWidth;
        flashElapsed = 0;
        flashActive = true;
    }

    /** 设置黑边效果。 */
    public void setLetterbox(int size, int endSize, int duration, byte orientation, byte op) {
        // A negative size turns the bars off; otherwise the sizes, orientation and mode are stored
        // and the bars restart.
        if (size < 0) {
            letterboxActive = false;
            return;
        }
        letterboxSize = size;
        this.letterboxEndSize = endSize;
        letterboxOrientation = orientation;
        letterboxMode = op;
        letterboxDuration = duration;
        letterboxElapsed = 0;
        letterboxActive = true;
    }

    /** 设置渐变效果，同时关闭黑边效果。 */
    public void setWipe(int delay) {
        letterboxActive = false;
        if (delay <= 0) {
            wipeActive = false;
            return;
        }
        wipeDuration = delay;
        wipeElapsed = 0;
        wipeActive = true;
    }

    /** 关闭所有画面效果。 */
    public void resetEffects() {
        fadeActive = false;
        flashActive = false;
        letterboxActive = false;
        wipeActive = false;
        fadeTargetRows = null;
    }

    public void setReward(int rewardType, int outX) {
        // Stores a type and an alpha from the percent, computed as in setFade; opcode 118 sets it.
        this.rewardType = rewardType;
        int a;
        if (outX > 0 && outX < 100) {
            a = (outX * 255) / 100;
        } else {
            a = 0xFF;
        }
        rewardCount = a;
    }

    // A negative duration stops the shake; a duration of 0 shakes until stopped.
    public void startShake(int duration, int amount, byte axis)
    {
        if (duration < 0)
        {
            shakeActive = false;
        }
        else
        {
            shakeDuration = duration;
            shakeStrength = amount;
            shakeDirection = axis;
            shakeElapsed = 0;
            shakeActive = true;
        }
    }

    public void updateShake()
    {
        // A timed shake ends once shakeElapsed reaches the duration, then the tick is counted; a
        // duration of 0 never ends by itself.
        if (shakeActive)
        {
            if (shakeDuration > 0 && shakeElapsed >= shakeDuration)
            {
                shakeActive = false;
            }

            shakeElapsed++;
        }

        if (shakeActive)
        {
            if (shakeDirection == 0)
            {
                // The sign flips every frame: odd shakeElapsed gives +shakeStrength and even gives
                // -shakeStrength, so an amount of 3 runs +3, -3, +3. Axis 0 moves only x, axis 1
                // only y, and any other value moves both by the same offset.
                shakeDx = (-1 + (shakeElapsed & 1) * 2) * shakeStrength;
                shakeDy = 0;
            }
            else if (shakeDirection == 1)
            {
                shakeDx = 0;
                shakeDy = (-1 + (shakeElapsed & 1) * 2) * shakeStrength;
            }
            else
            {
                shakeDx = (-1 + (shakeElapsed & 1) * 2) * shakeStrength;
                shakeDy = (-1 + (shakeElapsed & 1) * 2) * shakeStrength;
            }
        }
        else
        {
            shakeDx = 0;
            shakeDy = 0;
        }

        // The offset is added to the camera for this frame only; renderFrame saves and restores
        // the camera around this call.
        cameraX += shakeDx;
        cameraY += shakeDy;
        characterPool.setView(cameraX, cameraY);
    }

    public void renderFrame(Graphics graphics)
    {
        // A fully opaque fade hides the map, so only the overlays are drawn. Otherwise the map is
        // drawn behind and in front of the sorted units, with the shake applied.
        if ((!fadeActive) || (fadeAlpha < 255))
        {
            if (characterPool == null)
            {
                return;
            }

            savedOffsetX = cameraX;
            savedOffsetY = cameraY;
            updateShake();
            characterPool.drawBack(graphics, 0, 0);
            renderEffects(graphics);
            characterPool.drawFront(graphics, 0, 0);

            // A highlighted player is drawn again on top, except under the game menu.
            if (player.highlighted && screenState != 8)
            {
                player.draw(graphics, cameraX, cameraY, 0, 0);
            }

            cameraX = savedOffsetX;
            cameraY = savedOffsetY;
        }
        Sound.draw(graphics);

        drawHud(graphics);

        if (screenState == 5)
        {
            renderSoftKeys(graphics);
        }

        Draw.resetClip(graphics);
        // The scene title slides down from above the screen and stops at y = 5.
        int slideSpeed = 2;
        // tickCount counts up every frame and nothing here resets it. With a 16 pixel font the
        // title starts at y = -14 and is clamped at 5 from the eleventh frame on.
        tickCount++;
        int titleY = -Draw.font.lineHeight() + slideSpeed * tickCount;
        if (titleY > 5) {
            titleY = 5;
        }
        Draw.font.drawString(graphics, sceneName, 5, titleY, -1, 0, (byte)1);
        Draw.font.drawGradientString(graphics, sceneName, 5, titleY, colorPalette, (byte)0);

        if (autoMode)
        {
            drawSoulGauge(graphics);
        }

        // Overlays go in this order, each over the last: fade, flash, letterbox, wipe.
        if (fadeActive) {
            Collision.fillAlphaRect(graphics, fadeAlpha << 24 | fadeColor, 0, 0, 240, 320);
            if (fadeAlpha >= 255)
            {
                if (fadeTargetRows != null)
                {
                    renderEffects(graphics);
                }
            }
        }

        if (flashActive)
        {
            // A timed flash ends once flashElapsed reaches the duration.
            if (flashDuration > 0 && flashElapsed >= flashDuration)
            {
                flashActive = false;
            }

            flashElapsed++;
        }
        if (flashActive)
        {
            if (flashColorB < 0)
            {
                if ((flashElapsed & 1) == 0)
                {
                    Collision.fillAlphaRect(graphics, flashAlpha << 24 | flashColorA, 0, 0, 240, 320);
                }
            }
            else if ((flashElapsed & 3) == 0)
            {
                Collision.fillAlphaRect(graphics, flashAlpha << 24 | flashColorA, 0, 0, 240, 320);
            }
            else if ((flashElapsed & 3) == 2)
            {
                Collision.fillAlphaRect(graphics, flashAlpha << 24 | flashColorB, 0, 0, 240, 320);
            }
        }

        if (letterboxActive)
        {
            int top = letterboxSize;
            int bottom = letterboxEndSize;
            if (letterboxDuration > 0)
            {
                if (letterboxElapsed < letterboxDuration)
                {
                    // In mode 0 the bars grow from nothing; with letterboxSize 40 and duration 10,
                    // the top bar is 20 pixels tall at elapsed 5. Any other mode starts closed.
                    if (letterboxMode == 0)
                    {
                        // Bars grow from the edges.
                        top = letterboxSize * letterboxElapsed / letterboxDuration;
                        bottom = letterboxEndSize * letterboxElapsed / letterboxDuration;
                    }
                    else
                    {
                        // Bars start closed in the middle and open to their final size.
                        int gap = 0;
                        if (letterboxOrientation == 0)
                        {
                            // Closed bars meet in the middle: each starts larger by half the space
                            // the final bars leave. For orientation 0 with sizes 40 and 40 the gap
                            // is 120, so both start 160 tall and shrink to 40.
                            gap = 320 - letterboxSize - letterboxEndSize >> 1;
                        }
                        else if (letterboxOrientation == 1)
                        {
                            gap = 240 - letterboxSize - letterboxEndSize >> 1;
                        }
                        int opened = gap * letterboxElapsed / letterboxDuration;
                        top = letterboxSize + (gap - opened);
                        bottom = letterboxEndSize + (gap - opened);
                    }
                }
                letterboxElapsed++;
            }
            graphics.setColor(0);
            if (letterboxOrientation == 0)
            {
                graphics.fillRect(0, 0, 240, top);
                graphics.fillRect(0, 320 - bottom, 240, bottom);
            }
            else if (letterboxOrientation == 1)
            {
                graphics.fillRect(0, 0, top, 320);
                graphics.fillRect(240 - bottom, 0, bottom, 320);
            }
        }

        if (wipeActive && wipeDuration > 0) {
            if (wipeElapsed < wipeDuration) {
                // The wipe shrinks the letterbox sizes to 0 over wipeDuration; setWipe has turned
                // the letterbox off, so only these shrinking bars show.
                int top = letterboxSize - letterboxSize * wipeElapsed / wipeDuration;
                int bottom = letterboxEndSize - letterboxEndSize * wipeElapsed / wipeDuration;
                graphics.setColor(0);
                if (letterboxOrientation == 0) {
                    graphics.fillRect(0, 0, 240, top);
                    graphics.fillRect(0, 320 - bottom, 240, bottom);
                } else if (letterboxOrientation == 1) {
                    graphics.fillRect(0, 0, top, 320);
                    graphics.fillRect(240 - bottom, 0, bottom, 320);
                }
            } else {
                wipeActive = false;
            }
            ++wipeElapsed;
        }
    }

    public void renderEffects(Graphics graphics)
    {
        // Draws every unit in view; a negative layer means no layer filter.
        renderSprites(graphics, (byte)-1);
    }

    // Sorts the entities by their bottom edge while drawing them; a negative layer draws all layers.
    public void renderSprites(Graphics graphics, byte layer) {
        if (entities.isEmpty()) {
            return;
        } else {
            int count = entities.size();

            boolean visible;
            // A selection sort done in place while drawing: each pass swaps the unit with the
            // smallest y + sortOffset into place, so lower units are drawn later, and the Vector
            // is left sorted.
            for(int index = 0; index < count; ++index) {
                if (entities.elementAt(index) != null) {
                    Entity entity = (Entity)entities.elementAt(index);
                    int lowestBottom = entity.y + entity.sortOffset;
                    int lowestIndex = index;
                    if (index < count - 1) {
                        Entity other = null;

                        for(int next = index + 1; next < count; ++next) {
                            if (entities.elementAt(next) != null) {
                                other = (Entity)entities.elementAt(next);
                                int bottom = other.y + other.sortOffset;
                                if (bottom < lowestBottom) {
                                    lowestBottom = bottom;
                                    lowestIndex = next;
                                }
                            }
                        }

                        if (lowestIndex != index) {
                            Object lowest = entities.elementAt(lowestIndex);
                            entities.setElementAt(lowest, index);
                            entities.setElementAt(entity, lowestIndex);
                        }
                    }

                    entity = (Entity)entities.elementAt(index);
                    if (layer >= 0) {
                        visible = entity.layer == layer;
                    } else {
                        // Without a layer filter, units with visibility 0 are hidden while the
                        // player is highlighted.
                        visible = !player.highlighted || entity.visibility != 0;
                    }

                    if (visible) {
                        entity.draw(graphics, cameraX, cameraY, 0, 0);
                    }
                }
            }

        }
    }

    public void renderSoftKeys(Graphics graphics)
    {
        // Draws the two soft key images and the two number icons beside them.
        Draw.resetClip(graphics);
        int keyY = 320 - leftSoftKeyImage.getHeight() - 2;
        String string = "9键秘境";
        int leftIconX = 30 + leftSoftKeyImage.getWidth();
        int leftIconY = 318 - leftKeyIcon.getHeight();

        graphics.drawImage(leftKeyIcon, leftIconX, leftIconY, 0);

        String string2 = "*键清魄咒";

        int rightIconX = 240 - bagButton.getWidth() - 30 - numberSeven.getWidth();
        int rightIconY = 318 - leftKeyIcon.getHeight();

        graphics.drawImage(numberSeven, rightIconX, rightIconY, 0);

        Collision.drawTransformed(graphics, leftSoftKeyImage, 2, keyY, 0);
        Collision.drawTransformed(graphics, bagButton, 240 - bagButton.getWidth() - 2, keyY, 0);
    }

    protected void keyPressed(int keyCode)
    {
        // These are the MIDP Canvas key codes: 55 is KEY_NUM7, 35 KEY_POUND, 48 KEY_NUM0 and 57
        // KEY_NUM9. Only party member 0 is changed.
        // A phone drops an exception thrown here and goes on: before the first game there is no
        // party for these keys to change.
        try {
            // These edits reach the Player objects that startOrResume copied from partyMembers, so
            // a change shows in the party and is saved with it.
            if (keyCode == 55) {
                gameData.heroes[0].hp = 10000;
                gameData.heroes[0].maxHp = 10000;
                gameData.heroes[0].mp = 10000;
                gameData.heroes[0].maxMp = 10000;
                gameData.heroes[0].attackMin = 4999;
                gameData.heroes[0].defense = 4999;
                gameData.heroes[0].magicAttackMin = 9999;
                gameData.heroes[0].magicDefense = 9999;
            }
            if (keyCode == 35) {
                gameData.heroes[0].hp = 200;
                gameData.heroes[0].maxHp = 200;
                gameData.heroes[0].mp = 200;
                gameData.heroes[0].maxMp = 200;
                gameData.heroes[0].attackMin = 10;
                gameData.heroes[0].defense = 10;
                gameData.heroes[0].magicAttackMin = 10;
                gameData.heroes[0].magicDefense = 10;
            }

            if (keyCode == 48) {
                gameData.heroes[0].hp += 300;
                gameData.heroes[0].maxHp += 300;
                gameData.heroes[0].mp += 300;
                gameData.heroes[0].maxMp += 300;
                gameData.heroes[0].attackMin += 100;
                gameData.heroes[0].defense += 100;
                gameData.heroes[0].magicAttackMin += 100;
                gameData.heroes[0].magicDefense += 100;
            }

            if (keyCode == 57) {
                inventory.money = 1000000;
                inventory.souls = 100000;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Every press is then passed to Draw, whose key state updateState reads.
        Draw.pressKey(keyCode);
        Draw.updateKeyState();
    }

    protected void keyReleased(int keyCode)
    {
        Draw.releaseKey(keyCode);
    }

    public static boolean isFireHeld()
    {
        // Fire is key index 4 or 16; the direction helpers pair 0 with 13, 1 with 19, 2 with 15
        // and 3 with 17 the same way.
        if (!Draw.keyPressed(4, true))
            return Draw.keyPressed(16, true);
        return true;
    }

    public static boolean isUpHeld()
    {
        if (!Draw.keyPressed(0, true))
            return Draw.keyPressed(13, true);
        return true;
    }

    public static boolean isDownHeld()
    {
        if (!Draw.keyPressed(1, true))
            return Draw.keyPressed(19, true);
        return true;
    }

    public static boolean isLeftHeld()
    {
        if (!Draw.keyPressed(2, true))
            return Draw.keyPressed(15, true);
        return true;
    }

    public static boolean isRightHeld()
    {
        if (!Draw.keyPressed(3, true))
            return Draw.keyPressed(17, true);
        return true;
    }

    /**
     * The host turned the screen: while it is wider than high the landscape notice (state 45)
     * stands in for the interrupted state, which comes back when the screen turns back.
     */
    protected void sizeChanged(int w, int h)
    {
        if (w > h && screenState != 45)
        {
            landscapeState = screenState;
            screenState = 45;
        }
        else if (w <= h && screenState == 45)
        {
            screenState = landscapeState;
        }
    }

    public void hideNotify()
    {
        // Losing the screen stops the music and pauses the game, except in state 31 while a
        // purchase result is being applied.
        stopMusic();

        if (screenState != 31)
        {
            paused = true;
        }
    }

    // Rows are separated by ';' and values by ','; the result is indexed [column][row].
    public short[][] parseGrid(String text)
    {
        String[] rows = StringUtil.split(text, ';');
        // The column count comes from the first row: "1,2;3,4" gives grid[0] = {1, 3} and grid[1]
        // = {2, 4}, which is how the loaders take paired id and amount lists.
        short[][] grid = new short[StringUtil.split(rows[0], ',').length][rows.length];

        for (int row = 0; row < rows.length; ++row)
        {
            String[] values = StringUtil.split(rows[row], ',');

            for (int col = 0; col < values.length; ++col)
            {
                grid[col][row] = Short.parseShort(values[col]);
            }
        }

        return grid;
    }

    public short[] parseShortArray(String text)
    {
        // A value outside the short range makes Short.parseShort throw NumberFormatException.
        String[] values = StringUtil.split(text, ',');
        short[] result = new short[values.length];

        for (int index = 0; index < values.length; ++index)
        {
            result[index] = Short.parseShort(values[index]);
        }

        return result;
    }

    public byte[] parseByteArray(String text)
    {
        // A value outside -128 to 127 makes Byte.parseByte throw NumberFormatException.
        String[] values = StringUtil.split(text, ',');
        byte[] result = new byte[values.length];

        for (int index = 0; index < values.length; ++index)
        {
            result[index] = Byte.parseByte(values[index]);
        }

        return result;
    }

    /**
     * Reads into roles using big-endian DataInputStream reads in a fixed order. The order must
     * match the file byte for byte, because moving or dropping one read shifts every field after
     * it.
     */
    public void loadRoleTable(String resourcePath)
    {
        InputStream stream = null;
        DataInputStream dataStream = null;

        try
        {
            stream = this.getClass().getResourceAsStream(resourcePath);
            dataStream = new DataInputStream(stream);
            // The record count comes first; if reading fails part way, roles keeps the records
            // read so far and nulls after them.
            int count = dataStream.readInt();
            roles = new CharacterData[count];

            for (int index = 0; index < count; ++index)
            {
                roles[index] = new CharacterData();
                roles[index].id = dataStream.readShort();
                roles[index].name = dataStream.readUTF();
                roles[index].title = dataStream.readUTF();
                // title and titleLines name the walking animation and its images, as setFlying's
                // call to loadAnimation shows.
                roles[index].titleLines = StringUtil.split(dataStream.readUTF(), ';');
                roles[index].intro = dataStream.readUTF();
                roles[index].introLines = StringUtil.split(dataStream.readUTF(), ';');
                roles[index].kind = dataStream.readByte();
                roles[index].level = dataStream.readShort();
                roles[index].hp = dataStream.readShort();
                roles[index].mp = dataStream.readShort();
                roles[index].attack = dataStream.readShort();
                roles[index].defense = dataStream.readShort();
                roles[index].speed = dataStream.readShort();
                roles[index].element = dataStream.readByte();
                roles[index].magicAttack = dataStream.readShort();
                roles[index].growth = dataStream.readByte();
                roles[index].magicDefense = dataStream.readShort();
                roles[index].dodge = dataStream.readShort();
                roles[index].critRate = dataStream.readByte();
                roles[index].experience = dataStream.readShort();
                roles[index].resistFire = dataStream.readByte();
                roles[index].resistWater = dataStream.readByte();
                roles[index].resistWind = dataStream.readByte();
                roles[index].resistEarth = dataStream.readByte();
                roles[index].resistThunder = dataStream.readByte();
                roles[index].resistPoison = dataStream.readByte();
                roles[index].resistSleep = dataStream.readByte();
                roles[index].aiType = dataStream.readByte();
                roles[index].moveType = dataStream.readByte();
                // Skill sets are ';' separated, each a ',' list of shorts.
                String[] sets = StringUtil.split(dataStream.readUTF(), ';');
                roles[index].skillSets = new short[sets.length][];

                for (int set = 0; set < sets.length; ++set)
                {
                    roles[index].skillSets[set] = this.parseShortArray(sets[set]);
                }
            }
        }
        catch (Exception error)
        {
            Collision.report(error);
        }
        finally
        {
            try
            {
                if (dataStream != null)
                {
                    dataStream.close();
                    dataStream = null;
                }
            }
            catch (Exception error)
            {
                Collision.report(error);
            }

            try
            {
                if (stream != null)
                {
                    stream.close();
                    stream = null;
                }
            }
            catch (Exception error)
            {
                Collision.report(error);
            }
        }
    }

    /**
     * Fills npcTemplates, with reads in the same fixed order as the file.
     */
    public void loadNpcTable(String resourcePath)
    {
        InputStream stream = null;
        DataInputStream dataStream = null;

        try
        {
            stream = this.getClass().getResourceAsStream(resourcePath);
            dataStream = new DataInputStream(stream);
            // Each record holds id, name, description, ';' separated description lines, kind and
            // slot.
            int count = dataStream.readInt();
            npcTemplates = new Equip[count];

            for (int index = 0; index < count; ++index)
            {
                npcTemplates[index] = new Equip();
                npcTemplates[index].id = dataStream.readShort();
                npcTemplates[index].name = dataStream.readUTF();
                npcTemplates[index].description = dataStream.readUTF();
                npcTemplates[index].descriptionLines = StringUtil.split(dataStream.readUTF(), ';');
                npcTemplates[index].kind = dataStream.readByte();
                npcTemplates[index].slot = dataStream.readByte();
            }
        }
        catch (Exception error)
        {
            Collision.report(error);
        }
        finally
        {
            try
            {
                if (dataStream != null)
                {
                    dataStream.close();
                    dataStream = null;
                }
            }
            catch (Exception error)
            {
                Collision.report(error);
            }

            try
            {
                if (stream != null)
                {
                    stream.close();
                    stream = null;
                }
            }
            catch (Exception error)
            {
                Collision.report(error);
            }
        }
    }

    /**
     * Fills enemyTemplates, with reads that must follow the file order exactly, as in the other
     * loaders.
     */
    public void loadEnemyTable(String resourcePath)
    {
        InputStream stream = null;
        DataInputStream dataStream = null;

        try
        {
            stream = this.getClass().getResourceAsStream(resourcePath);
            dataStream = new DataInputStream(stream);
            int count = dataStream.readInt();
            enemyTemplates = new EquipTemplate[count];

            for (int index = 0; index < count; ++index)
            {
                enemyTemplates[index] = new EquipTemplate();
                enemyTemplates[index].id = dataStream.readShort();
                enemyTemplates[index].name = dataStream.readUTF();
                enemyTemplates[index].description = dataStream.readUTF();
                enemyTemplates[index].descriptionLines = StringUtil.split(dataStream.readUTF(), ';');
                enemyTemplates[index].price = dataStream.readInt();
                enemyTemplates[index].level = dataStream.readShort();
                enemyTemplates[index].hp = dataStream.readShort();
                enemyTemplates[index].mp = dataStream.readShort();
                enemyTemplates[index].element = dataStream.readByte();
                enemyTemplates[index].attack = dataStream.readShort();
                enemyTemplates[index].growth = dataStream.readByte();
                enemyTemplates[index].defense = dataStream.readShort();
                enemyTemplates[index].speed = dataStream.readShort();
                enemyTemplates[index].critRate = dataStream.readByte();
                enemyTemplates[index].magicAttack = dataStream.readShort();
                enemyTemplates[index].resistFire = dataStream.readByte();
                enemyTemplates[index].resistWater = dataStream.readByte();
                enemyTemplates[index].resistWind = dataStream.readByte();
                enemyTemplates[index].resistEarth = dataStream.readByte();
                enemyTemplates[index].resistThunder = dataStream.readByte();
                enemyTemplates[index].resistPoison = dataStream.readByte();
                enemyTemplates[index].resistSleep = dataStream.readByte();
                enemyTemplates[index].aiType = dataStream.readByte();
                // Each entry is "anchorX,anchorY|x0,y0,x1,y1,...".
                String[] entries = StringUtil.split(dataStream.readUTF(), ';');
                enemyTemplates[index].anchorX = new byte[entries.length];
                enemyTemplates[index].anchorY = new byte[entries.length];
                byte[][] points = new byte[entries.length][];

                for (int entry = 0; entry < entries.length; ++entry)
                {
                    String[] parts = StringUtil.split(entries[entry], '|');
                    // parseByteArray runs twice on the same text: its first value is the anchor x,
                    // its second the anchor y.
                    enemyTemplates[index].anchorX[entry] = this.parseByteArray(parts[0])[0];
                    enemyTemplates[index].anchorY[entry] = this.parseByteArray(parts[0])[1];
                    points[entry] = this.parseByteArray(parts[1]);
                }

                // Every entry gets as many points as the first entry has pairs, so each needs at
                // least that many values.
                int pointCount = points[0].length / 2;
                enemyTemplates[index].pathX = new byte[entries.length][pointCount];
                enemyTemplates[index].pathY = new byte[entries.length][pointCount];

                for (int entry = 0; entry < enemyTemplates[index].pathX.length; ++entry)
                {
                    for (int point = 0; point < enemyTemplates[index].pathX[entry].length; ++point)
                    {
                        enemyTemplates[index].pathX[entry][point] = points[entry][point * 2];
                        enemyTemplates[index].pathY[entry][point] = points[entry][point * 2 + 1];
                    }
                }

                enemyTemplates[index].layer = dataStream.readByte();
                int flag = dataStream.readByte();

                // Any non-zero byte enables the template.
                if (flag == 0)
                {
                    enemyTemplates[index].enabled = false;
                }
                else
                {
                    enemyTemplates[index].enabled = true;
                }
            }
        }
        catch (Exception error)
        {
            Collision.report(error);
        }
        finally
        {
            try
            {
                if (dataStream != null)
                {
                    dataStream.close();
                    dataStream = null;
                }
            }
            catch (Exception error)
            {
                Collision.report(error);
            }

            try
            {
                if (stream != null)
                {
                    stream.close();
                    stream = null;
                }
            }
            catch (Exception error)
            {
                Collision.report(error);
            }
        }
    }

	public void loadSkillTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		// Same fixed-order reading as the other loaders; each boolean is a byte where only 1 means
		// true.
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			int i = dataInputStream.readInt();
			skills = new GameObject[i];
			for (int j = 0; j < i; j++) {
				skills[j] = new GameObject();
				skills[j].id = dataInputStream.readShort();
				skills[j].name = dataInputStream.readUTF();
				skills[j].description = dataInputStream.readUTF();
				skills[j].resourceNames = StringUtil.split(dataInputStream
						.readUTF(), ';');
				skills[j].type = dataInputStream.readByte();
				skills[j].level = dataInputStream.readByte();
				skills[j].maxHp = dataInputStream.readShort();
				skills[j].maxMp = dataInputStream.readShort();
				skills[j].attack = dataInputStream.readByte();
				skills[j].defense = dataInputStream.readByte();
				skills[j].agility = dataInputStream.readByte();
				skills[j].luck = dataInputStream.readByte();
				byte flag = dataInputStream.readByte();
				if (flag == 1)
					skills[j].movable = true;
				else
					skills[j].movable = false;
				flag = dataInputStream.readByte();
				if (flag == 1)
					skills[j].attackable = true;
				else
					skills[j].attackable = false;
				flag = dataInputStream.readByte();
				if (flag == 1) {
					skills[j].visible = true;
				} else {
					skills[j].visible = false;
				}
				flag = dataInputStream.readByte();
				if (flag == 1) {
					skills[j].blocking = true;
				} else {
					skills[j].blocking = false;
				}
				skills[j].posX = dataInputStream.readShort();
				skills[j].posY = dataInputStream.readShort();
				skills[j].width = dataInputStream.readShort();
				skills[j].height = dataInputStream.readShort();
				skills[j].direction = dataInputStream.readByte();
				skills[j].frameCount = dataInputStream.readByte();
				skills[j].money = dataInputStream.readInt();
				skills[j].dropRate = dataInputStream.readByte();
				skills[j].hitRate = dataInputStream.readByte();
				skills[j].dodgeRate = dataInputStream.readByte();
				skills[j].critRate = dataInputStream.readByte();
				skills[j].experience = dataInputStream.readShort();
				skills[j].element = dataInputStream.readByte();
				skills[j].aiType = dataInputStream.readByte();
				// trailing text field is skipped
				dataInputStream.readUTF();
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
		}
	}

	public void loadPropTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			int i = dataInputStream.readInt();
			props = new Prop[i];
			for (int j = 0; j < i; j++) {
				props[j] = new Prop();
				props[j].id = dataInputStream.readShort();
				props[j].name = dataInputStream.readUTF();
				props[j].type = dataInputStream.readByte();
				// Prop price is a short, while equipment and drop prices are ints. The widths must match
				// the file for each table.
				props[j].price = dataInputStream.readShort();
				String parts[] = StringUtil.split(dataInputStream
						.readUTF(), ';');
				// The target list is ';' separated bytes.
				props[j].targets = new byte[parts.length];
				for (int k = 0; k < parts.length; k++)
					props[j].targets[k] = Byte.parseByte(parts[k]);

				props[j].hpBonus = dataInputStream.readShort();
				props[j].mpBonus = dataInputStream.readShort();
				props[j].attackBonus = dataInputStream.readShort();
				props[j].defenseBonus = dataInputStream.readByte();
				props[j].duration = dataInputStream.readShort();
				props[j].agilityBonus = dataInputStream.readByte();
				props[j].luckBonus = dataInputStream.readByte();
				props[j].hitBonus = dataInputStream.readByte();
				props[j].dodgeBonus = dataInputStream.readByte();
				props[j].critBonus = dataInputStream.readByte();
				// For these flags any non-zero byte means true.
				byte flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].usableInBattle = false;
				else
					props[j].usableInBattle = true;
				flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].usableOnMap = false;
				else
					props[j].usableOnMap = true;
				flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].consumable = false;
				else
					props[j].consumable = true;
				flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].stackable = false;
				else
					props[j].stackable = true;
				// this flag is stored inverted
				flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].sellable = true;
				else
					props[j].sellable = false;
				props[j].iconIndex = dataInputStream.readByte();
				props[j].description = dataInputStream.readUTF();
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
		}
	}

	public void loadEquipTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			// Reads equipment kinds; the ';' list after the price names who may wear each kind.
			int i = dataInputStream.readInt();
			equipKinds = new EquipKind[i];
			for (int j = 0; j < i; j++) {
				equipKinds[j] = new EquipKind();
				equipKinds[j].id = dataInputStream.readShort();
				equipKinds[j].name = dataInputStream.readUTF();
				equipKinds[j].type = dataInputStream.readByte();
				equipKinds[j].slot = dataInputStream.readByte();
				equipKinds[j].price = dataInputStream.readInt();
				String parts[] = StringUtil.split(dataInputStream
						.readUTF(), ';');
				equipKinds[j].wearers = new byte[parts.length];
				for (int k = 0; k < parts.length; k++)
					equipKinds[j].wearers[k] = Byte.parseByte(parts[k]);

				// Non-zero marks the kind as unique.
				byte flag = dataInputStream.readByte();
				if (flag == 0)
					equipKinds[j].unique = false;
				else
					equipKinds[j].unique = true;
				equipKinds[j].level = dataInputStream.readShort();
				equipKinds[j].quality = dataInputStream.readByte();
				equipKinds[j].hpBonus = dataInputStream.readShort();
				equipKinds[j].mpBonus = dataInputStream.readShort();
				equipKinds[j].attackBonus = dataInputStream.readShort();
				equipKinds[j].defenseBonus = dataInputStream.readShort();
				equipKinds[j].agilityBonus = dataInputStream.readShort();
				equipKinds[j].luckBonus = dataInputStream.readShort();
				equipKinds[j].hitBonus = dataInputStream.readShort();
				equipKinds[j].dodgeBonus = dataInputStream.readShort();
				equipKinds[j].critBonus = dataInputStream.readByte();
				equipKinds[j].element = dataInputStream.readByte();
				equipKinds[j].fireResist = dataInputStream.readByte();
				equipKinds[j].iceResist = dataInputStream.readByte();
				equipKinds[j].thunderResist = dataInputStream.readByte();
				equipKinds[j].poisonResist = dataInputStream.readByte();
				equipKinds[j].iconIndex = dataInputStream.readByte();
				equipKinds[j].description = dataInputStream.readUTF();
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
		}
	}

	public void loadDropTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			// Each drop record ends with two grids, skill ids over levels and item ids over
			// counts; applyRewards reads its price, type, level and growth.
			int i = dataInputStream.readInt();
			drops = new Pet[i];
			for (int j = 0; j < i; j++) {
				drops[j] = new Pet();
				drops[j].id = dataInputStream.readShort();
				drops[j].price = dataInputStream.readInt();
				drops[j].type = dataInputStream.readByte();
				drops[j].level = dataInputStream.readShort();
				drops[j].growth = dataInputStream.readByte();
				short grid[][] = parseGrid(dataInputStream
						.readUTF());
				drops[j].skillIds = grid[0];
				drops[j].skillLevels = grid[1];
				short grid1[][] = parseGrid(dataInputStream
						.readUTF());
				drops[j].itemIds = grid1[0];
				drops[j].itemCounts = grid1[1];
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
		}
	}

	public void loadQuestTable(String s) {
		// Each quest carries three grids: skill id and level, equipment id and slot, drop id and
		// rate, read in that order around level and experience.
		try {
			InputStream inputstream = getClass()
					.getResourceAsStream(s);
			DataInputStream datainputstream = new DataInputStream(
					inputstream);
			int i = datainputstream.readInt();
			quests = new Item[i];
			for (int j = 0; j < i; j++) {
				quests[j] = new Item();
				quests[j].id = datainputstream.readShort();
				quests[j].name = datainputstream.readUTF();
				quests[j].description = datainputstream.readUTF();
				byte flag = datainputstream.readByte();
				if (flag == 0)
					quests[j].master = false;
				else
					quests[j].master = true;
				quests[j].type = datainputstream.readByte();
				short grid[][] = parseGrid(datainputstream.readUTF());
				quests[j].skillIds = grid[0];
				quests[j].skillLevels = grid[1];
				quests[j].level = datainputstream.readShort();
				quests[j].experience = datainputstream.readShort();
				short grid1[][] = parseGrid(datainputstream.readUTF());
				quests[j].equipIds = grid1[0];
				quests[j].equipSlots = grid1[1];
				short grid2[][] = parseGrid(datainputstream.readUTF());
				quests[j].dropIds = grid2[0];
				quests[j].dropRates = grid2[1];
				quests[j].dialogue = datainputstream.readUTF();
			}

			datainputstream.close();
			inputstream.close();
		} catch (Exception exception) {
			Collision.report(exception);
		}
	}

	public void loadStageTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			// Stage records hold the bonuses that describeBonuses lists.
			int i = dataInputStream.readInt();
			stages = new Equipment[i];
			for (int j = 0; j < i; j++) {
				stages[j] = new Equipment();
				stages[j].id = dataInputStream.readShort();
				stages[j].name = dataInputStream.readUTF();
				stages[j].hp = dataInputStream.readShort();
				stages[j].mp = dataInputStream.readShort();
				stages[j].attack = dataInputStream.readShort();
				stages[j].defense = dataInputStream.readShort();
				stages[j].agility = dataInputStream.readShort();
				stages[j].luck = dataInputStream.readShort();
				stages[j].type = dataInputStream.readByte();
				stages[j].level = dataInputStream.readByte();
				stages[j].price = dataInputStream.readShort();
				stages[j].description = dataInputStream.readUTF();
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception closeException) {
				Collision.report(closeException);
			}
		}
	}

	/**
	 * 拿物品
	 */
	public static CharacterData findRoleById(int i) {
		// Linear search by id over roles, null when none matches; the finders below work the same
		// way on their own tables.
		for (int j = 0; j < roles.length; j++)
			if (roles[j].id == i)
				return roles[j];

		return null;
	}

	public static Equip findNpcTemplateById(int i) {
		for (int j = 0; j < npcTemplates.length; j++)
			if (npcTemplates[j].id == i)
				return npcTemplates[j];

		return null;
	}

	public static EquipTemplate findEnemyById(int i) {
		for (int j = 0; j < enemyTemplates.length; j++)
			if (enemyTemplates[j].id == i)
				return enemyTemplates[j];

		return null;
	}

	public static GameObject findSkillById(int i) {
		for (int j = 0; j < skills.length; j++)
			if (skills[j].id == i)
				return skills[j];

		return null;
	}

	public static Prop findPropById(int i) {
		for (int j = 0; j < props.length; j++)
			if (props[j].id == i)
				return props[j];

		return null;
	}

	public static EquipKind findEquipKindById(int i) {
		for (int j = 0; j < equipKinds.length; j++)
			if (equipKinds[j].id == i)
				return equipKinds[j];

		return null;
	}

	public static Pet findDropById(int i) {
		for (int j = 0; j < drops.length; j++)
			if (drops[j].id == i)
				return drops[j];

		return null;
	}

	public static Item findQuestById(int i) {
		for (int j = 0; j < quests.length; j++)
			if (quests[j].id == i)
				return quests[j];

		return null;
	}

	/**
	 * 设NPC装备
	 */
	public void setSlotItem(int heroId, int slot, int equipId) {
		// Only slots 0 to 4 are accepted, and a hero not in the party is ignored.
		if (slot < 0 || slot >= 5)
			return;
		Player hero = findPartyMember(heroId);
		if (hero == null)
			return;
		// An unknown equipId still reaches equip, as null.
		hero.equip(slot, findEquipKindById(equipId));
	}

	/**
	 * 用物品
	 */
	public void useItem(int heroId, int equipId) {
		Player hero = findPartyMember(heroId);
		if (hero == null) {
			return;
		}
		// An unknown equipId is passed to use as null.
		hero.use(findEquipKindById(equipId));
	}

	/**
	 * 设物品名
	 */
	public void setRoleName(int id, String name) {
		// Renaming changes the role table itself; saveGame writes every role name, so the rename
		// survives a load.
		CharacterData role = findRoleById(id);
		if (role != null)
			role.name = name;
	}

	/**
	 * 增加任务, 并返回
	 */
	public EquipKind addEquip(int id, int count) {
		// Adds count of the kind to the inventory and returns it, or null with no change for an
		// unknown id.
		EquipKind equipKind = findEquipKindById(id);
		if (equipKind != null)
			inventory.add(equipKind, count);
		return equipKind;
	}

	/**
	 * 拿任务
	 */
	public int getEquipCount(int id) {
		// Counts the kind in the inventory plus each party member's own count of it.
		EquipKind equipKind = findEquipKindById(id);
		if (equipKind == null) {
			return 0;
		} else {
			int count = 0;
			count += inventory.countOf(equipKind);
			for (int k = 0; k < partyMembers.size(); k++) {
				Player hero = (Player) partyMembers.elementAt(k);
				count += hero.countOf(equipKind);
			}

			return count;
		}
	}

	/**
	 * 增加道具
	 */
	public Prop addProp(int i, int j) {
		// Adds count of the prop to the inventory and returns it, or null for an unknown id.
		Prop prop = findPropById(i);
		if (prop != null)
			inventory.add(prop, j);
		return prop;
	}

	/**
	 * 拿道具
	 */
	public int getPropCount(int i) {
		// Only the inventory is counted for props.
		Prop prop = findPropById(i);
		if (prop == null)
			return 0;
		else
			return inventory.countOf(prop);
	}

	/**
	 * 增加钱
	 */
	public void addMoney(int i) {
		inventory.addMoney(i);
	}

	/**
	 * 扣钱
	 */
	public void spendMoney(int i) {
		inventory.spendMoney(i);
	}

	/**
	 * 拿同伴
	 */
	public TeamMember getQuest(int i) {
		// Returns the entry for a quest id, creating it at the front of activeQuests when missing;
		// null for an unknown id.
		Item quest = findQuestById(i);
		if (quest == null)
			return null;
		else
			return findOrCreateQuest(quest);
	}

	/**
	 * Returns the entry with the same quest id, or inserts a new one at index 0, so activeQuests
	 * stays newest first and never holds two entries for one quest.
	 */
	public TeamMember findOrCreateQuest(Item quest) {
		int i = 0;
		TeamMember teamMember = null;
		for (int j = 0; j < activeQuests.size(); j++) {
			teamMember = (TeamMember) activeQuests.elementAt(j);
			if (teamMember.item.id == quest.id)
				return teamMember;
		}

		teamMember = new TeamMember(quest);
		for (int k = 0; k < activeQuests.size(); k++) {
			TeamMember entry = (TeamMember) activeQuests.elementAt(k);
			i++;
		}

		System.err.println((new StringBuffer()).append("bMaster:").append(
				teamMember.item.master).toString());
		System.err.println((new StringBuffer()).append("taskSign:").append(i)
				.toString());
		activeQuests.insertElementAt(teamMember, 0);
		return teamMember;
	}

	public void notifyTaskUpdated(int id, boolean showMessage) {
		// Goes through getQuest, so updating a quest that is not yet listed adds it; the message
		// pauses the script until dismissed.
		TeamMember task = getQuest(id);
		if(showMessage && task != null) {
			showDialog("更新任务：" + task.item.name, (byte)0, (byte)0, false);
			pauseScript();
		}
	}

	public TeamMember removeTaskById(int id) {
		// Removes the entry with that quest id and returns it; null when the id is unknown or not
		// listed.
		Item template = findQuestById(id);
		if(template == null) {
			return null;
		} else {
			return removeTaskByTemplate(template);
		}
	}

	public TeamMember removeTaskByTemplate(Item template) {
		for(int i = 0; i < activeQuests.size(); ++i) {
			TeamMember member = (TeamMember)activeQuests.elementAt(i);
			if(member.item.id == template.id) {
				activeQuests.removeElementAt(i);
				return member;
			}
		}
		return null;
	}

	public TeamMember markTaskAccepted(int id) {
		// Sets state 1 on a listed quest; an unlisted one is not added, unlike notifyTaskUpdated.
		TeamMember member = findActiveQuest(id);
		if(member != null) {
			member.state = 1;
		}
		return member;
	}

	public TeamMember markTaskFinished(int id) {
		// Sets state 2 on a listed quest and returns it, or null.
		TeamMember member = findActiveQuest(id);
		if(member != null) {
			member.state = 2;
		}
		return member;
	}

	public void notifyTaskFinished(int id, boolean showMessage) {
		TeamMember member = markTaskFinished(id);
		if(showMessage && member != null) {
			showDialog("完成任务：" + member.item.name, (byte)0, (byte)0, false);
			pauseScript();
		}
	}

	public TeamMember findActiveQuest(int id) {
		for(int i = 0; i < activeQuests.size(); ++i) {
			TeamMember member = (TeamMember)activeQuests.elementAt(i);
			if(member.item.id == id) {
				return member;
			}
		}

		return null;
	}

	public byte getTaskState(int id) {
		// -1 for a quest not listed, otherwise its state, such as 1 after markTaskAccepted or 2
		// after markTaskFinished.
		TeamMember member = findActiveQuest(id);
		return member == null?-1:member.state;
	}

	public void clearEventQueues() {
		// Empties both the scene list and the visible list; the player has to be added again, as
		// resetScene does.
		entities.removeAllElements();
		npcList.removeAllElements();
	}

	public void addEvent(Entity event) {
		// Adds a unit to the scene list; it is drawn after the next rebuildVisibleList.
		npcList.addElement(event);
	}

	public void addPartyMember(int sortId) {
		// Adds the role to the party unless it is already there, taking the reserve copy when
		// there is one so its level and skills come back. An unknown id throws, passed on through
		// rethrow.
		try {
			boolean alreadyInParty = false;
			for(int i = 0; i < partyMembers.size(); ++i) {
				Player existing = (Player)partyMembers.elementAt(i);
				if(existing.id == sortId) {
					alreadyInParty = true;
					break;
				}
			}
			if(!alreadyInParty) {
				CharacterData data = findRoleById(sortId);
				if(data == null) {
					throw new Exception("No Such SortID: " + sortId);
				}
				Player newMember = null;
				boolean fromReserve = false;
				if(!reserveMembers.isEmpty()) {
					for(int i = 0; i < reserveMembers.size(); ++i) {
						Player reserved = (Player)reserveMembers.elementAt(i);
						if(reserved.id == sortId) {
							newMember = reserved;
							reserveMembers.removeElementAt(i);
							fromReserve = true;
							break;
						}
					}
				}
				if(!fromReserve) {
					newMember = new Player(data);
				}
				partyMembers.addElement(newMember);
			}
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public void addPartyMemberObject(Player member) {
		// Adds the given player unless one with the same id is already in the party.
		boolean alreadyInParty = false;
		for(int i = 0; i < partyMembers.size(); ++i) {
			Player existing = (Player)partyMembers.elementAt(i);
			if(existing.id == member.id) {
				alreadyInParty = true;
				break;
			}
		}
		if(!alreadyInParty) {
			partyMembers.addElement(member);
		}
	}

	public void moveMemberToReserve(int sortId) {
		// Moves the member with this id to the reserve after returning each equipped item to the
		// inventory; an id not in the party does nothing.
		boolean found = false;
		int index = 0;
		for(int i = 0; i < partyMembers.size(); ++i) {
			Player member = (Player)partyMembers.elementAt(i);
			if(member.id == sortId) {
				found = true;
				index = i;
				break;
			}
		}
		if(found) {
			Player member = (Player)partyMembers.elementAt(index);
			// Unequip every slot and return the items to the inventory
			for(int j = 0; j < player.equipment.length; ++j) {
				if(member.equipment[j] != null) {
					inventory.add(member.equipment[j], 1);
					member.equip(j, null);
				}
			}
			reserveMembers.addElement(member);
			partyMembers.removeElementAt(index);
		}
	}

	public MapUnit findNpcById(int npcId) {
		// Negative ids give null and 0 gives the player; other ids are searched from the newest
		// unit back, so a later spawn with a reused id is found first.
		if(npcId < 0) {
			return null;
		} else if(npcId == 0) {
			return player;
		} else {
			for(int i = npcList.size() - 1; i >= 0; --i) {
				Entity entity = (Entity)npcList.elementAt(i);
				if(entity != null && entity instanceof MapUnit) {
					MapUnit unit = (MapUnit)entity;
					if(unit.id == npcId) {
						return unit;
					}
				}
			}

			System.out.println("No Such Npc: " + npcId);
			return null;
		}
	}

	public boolean spawnNpc(int id, int sortId, byte direction, int x, int y, String extra) {
		// An unknown template id throws; otherwise the result of spawnNpcWithTemplate is returned.
		try {
			Equip template = findNpcTemplateById(sortId);
			if(template == null) {
				throw new Exception("No Such SortID: " + sortId);
			} else {
				return spawnNpcWithTemplate(id, template, direction, x, y, extra);
			}
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public boolean spawnNpcWithTemplate(int id, Equip template, byte direction, int x, int y, String extra) {
		// The new unit goes into the scene list with its talk script; the return value is the
		// unit's valid flag.
		MapUnit unit = new MapUnit(id, template, x, y, direction);
		setNpcLabel(unit, extra);
		addEvent(unit);
		return unit.valid;
	}

	public void showSpeech(String text, byte anchor) {
		// Dialog of mode 1 at the given anchor, without the timed key.
		showDialog(text, (byte)1, anchor, false);
	}

	public void showDialog(String text, byte mode, byte anchor, boolean autoAdvance) {
		showDialogFull(text, mode, anchor, autoAdvance, false);
	}

	public void showDialogFull(String text, byte mode, byte anchor, boolean autoAdvance, boolean instant) {
		// Lays the text out by anchor: 0 shows up to five lines and scrolls beyond, 2 grows up to
		// 310 pixels, 1 always uses 270 pixels. The dialog is shown at once when none is showing,
		// else it waits in the queue; the state becomes 9.
		Dialog dialog = new Dialog(text, 220, Draw.font, defaultStyle, mode);
		if(anchor == 0) {
			int maxLines = 5;
			if(dialog.lineCount() <= maxLines) {
				dialog.layout(Draw.font.lineHeight() * dialog.lineCount(), Draw.font.lineHeight(), 0);
			} else {
				dialog.layout(Draw.font.lineHeight() * maxLines, Draw.font.lineHeight(), 2);
			}
		} else if(anchor == 2) {
			if(Draw.font.lineHeight() * dialog.lineCount() > 310) {
				dialog.layout(310, Draw.font.lineHeight(), 2);
			} else {
				dialog.layout(Draw.font.lineHeight() * dialog.lineCount(), Draw.font.lineHeight(), 0);
			}
		} else if(anchor == 1) {
			dialog.layout(270, Draw.font.lineHeight(), 2);
		}
		if(dialogBox == null) {
			dialogBox = dialog;
			dialogMode = anchor;
			dialogTimed = autoAdvance;
			dialogAutoAdvance = instant;
			if(dialogAutoAdvance) {
				dialogBox.setScrollStep(2);
			}
		} else {
			// Each queued dialog stores three flag entries: anchor, autoAdvance, instant
			dialogQueue.addElement(dialog);
			dialogQueueFlags.addElement(new Byte(anchor));
			dialogQueueFlags.addElement(new Boolean(autoAdvance));
			dialogQueueFlags.addElement(new Boolean(instant));
		}
		// phase keeps the state that was interrupted; a dialog opened while dialogs are already
		// showing does not overwrite it with 9.
		if(screenState != 9) {
			phase = screenState;
		}
		screenState = 9;
	}

	public void advanceTextScroll() {
		// Fire or down first completes the reveal of the current two lines; a second press moves
		// two lines on, or ends the dialog after the last pair.
		if(speechText != null && (isFireHeld() || isDownHeld())) {
			if(!textAdvance) {
				textAdvance = true;
			} else {
				speechLine += 2;
				if(speechLine >= speechText.getLineCount()) {
					headImage = null;
					speechText.close();
					Draw.resetKeys();
					savedState = screenState;
					screenState = 5;
					resumeScript();
				} else {
					prepareTextChunks();
				}
			}
		}
	}

	public void prepareTextChunks() {
		charSum = 0;
		// Fills two entries starting at speechLine. An entry past the end of the text counts as 0,
		// so charSum can be smaller than two full chunks on the last page.
		for(int i = 0; i < 2; ++i) {
			if(speechLine + i >= speechText.getLineCount()) {
				charWidths[i] = 0;
			} else {
				// A line's reveal time is its width in characters: a 192 pixel line with 16 pixel
				// characters takes 12 ticks.
				charWidths[i] = speechText.lineWidth(speechLine + i) / charWidth;
			}
			charSum += charWidths[i];
		}
		charIndex = 0;
		textAdvance = false;
	}

	public void updateNpcs() {
		// Updates every unit in the scene, visible or not.
		for(int i = 0; i < npcList.size(); ++i) {
			Entity entity = (Entity)npcList.elementAt(i);
			if(entity instanceof MapUnit) {
				((MapUnit)entity).update();
			}
		}
	}

	public void advanceDialogQueue() {
		// Timed dialogs close only with key index 11, others with key index 10 or fire. The next
		// queued dialog then takes over with its three flags; when none is left, the interrupted
		// state returns and the script resumes.
		if(dialogBox != null) {
			boolean advance = false;
			if(dialogTimed) {
				if(Draw.keyPressed(11, true)) {
					advance = true;
				}
			} else if(Draw.keyPressed(10, true) || isFireHeld()) {
				advance = true;
			}
			if(advance) {
				dialogBox = null;
				if(dialogQueue.isEmpty()) {
					savedState = screenState;
					screenState = phase;
					resumeScript();
				} else {
					dialogBox = (Dialog)dialogQueue.firstElement();
					dialogQueue.removeElementAt(0);
					dialogMode = ((Byte)dialogQueueFlags.firstElement()).byteValue();
					dialogQueueFlags.removeElementAt(0);
					dialogTimed = ((Boolean)dialogQueueFlags.firstElement()).booleanValue();
					dialogQueueFlags.removeElementAt(0);
					dialogAutoAdvance = ((Boolean)dialogQueueFlags.firstElement()).booleanValue();
					dialogQueueFlags.removeElementAt(0);
					if(dialogAutoAdvance) {
						dialogBox.setScrollStep(2);
					}
				}
			}
		}
	}

	public Animation loadAnimSet(String dir, String baseName, String[] extras) {
		// Builds the paths from dir: ("/action/", "eff15", {"eff15"}) loads /action/eff15.a2 with
		// the image /action/eff15.png.
		String model = dir + baseName + ".a2";
		String[] images = new String[extras.length];
		for(int i = 0; i < images.length; ++i) {
			images[i] = dir + extras[i] + imageExt;
		}
		return Animation.load(model, images);
	}

	public void startDelay(int ticks) {
		// Clears keys so the press that led here does not end the wait at once.
		Draw.resetKeys();
		delayElapsed = 0;
		delayLength = ticks;
		screenState = 11;
	}

	public void setTileText(int x, int y, String text) {
		// Row-major tile index on the current map
		Integer key = new Integer(y * characterPool.width + x);
		// Null or empty text removes the tile's script.
		if(text == null) {
			tileTexts.remove(key);
		} else if(text.length() == 0) {
			tileTexts.remove(key);
		} else {
			tileTexts.put(key, text);
		}
	}

	public void setTileTextRange(int x1, int y1, int x2, int y2, String text) {
		// Both corners are included in the range.
		for(int x = x1; x <= x2; ++x) {
			for(int y = y1; y <= y2; ++y) {
				setTileText(x, y, text);
			}
		}
	}

	public String getTileText(int x, int y) {
		Integer key = new Integer(y * characterPool.width + x);
		return (String)tileTexts.get(key);
	}

	public void setNpcText(int npcId, String text) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			setNpcLabel(unit, text);
		}
	}

	public void setNpcLabel(MapUnit unit, String label) {
		// Empty labels become null, so talking to the unit queues no script.
		if(label != null && label.length() == 0) {
			label = null;
		}
		unit.script = label;
	}

	public void setNpcDirection(int npcId, int direction) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.direction = (byte) direction;
		}
	}

	public void setCellFlag(int x, int y, boolean flag, boolean record) {
		// Changes the map cell and, when record is set, logs the change in pendingFlags; with no
		// map loaded nothing happens.
		if(characterPool != null) {
			characterPool.setCell(x, y, flag);
			if(record) {
				int[] entry = new int[]{x, y, flag?1:0};
				pendingFlags.addElement(entry);
			}
		}
	}

	public void setCellFlagSimple(int x, int y, boolean flag) {
		setCellFlag(x, y, flag, true);
	}

	public void setCellFlagRange(int x1, int y1, int x2, int y2, boolean flag) {
		for(int x = x1; x <= x2; ++x) {
			for(int y = y1; y <= y2; ++y) {
				setCellFlagSimple(x, y, flag);
			}
		}
	}

	public void setScriptPath(String path) {
		// Adds the .s suffix when the path contains none, so "142" becomes "142.s"; run() adds the
		// /script/ prefix when starting it. Null clears the pending script.
		pendingScript = path;
		if(pendingScript != null) {
			if(pendingScript.indexOf(".s") < 0) {
				pendingScript = pendingScript + ".s";
			}
		}
	}

	public boolean pauseScript() {
		// Records the current state as pausedState. Helpers switch to their own state before
		// calling this, so the handler that later leaves that state can resume.
		if(scriptRunner != null) {
			pausedState = screenState;
			scriptRunner.pause();
			System.out.println("Script Pause: " + pausedState);
			return true;
		} else {
			return false;
		}
	}

	public boolean resumeScript() {
		System.out.println("Script Continue: " + savedState + " - " + pausedState);
		// Resumes only in run mode 2 and only when savedState, set by the caller just before,
		// equals pausedState; returns whether it resumed.
		if(scriptRunner != null && runMode == 2 && savedState == pausedState) {
			scriptRunner.resume();
			return true;
		} else {
			return false;
		}
	}

	public boolean stopScript() {
		if(scriptRunner != null) {
			scriptRunner.stop();
			return true;
		} else {
			return false;
		}
	}

	public void resetScene(String name) {
		// Starts a new scene: clears effects, notices, HUD, back and trigger scripts, units,
		// encounter pool, tile scripts and cell log, leaves the player as the only unit, starts a
		// 65 percent black fade, and shows the loading screen (state 4) with a random hint.
		Draw.cache.clear();
		resetEffects();
		clearMessages();
		clearOverlay();
		setBackScript(null);
		setTriggerScript(null);
		selectedNpc = null;
		Sound.play((byte)0);
		setFade(0, 65);
		sceneName = name;
		clearEventQueues();
		player.enabled = false;
		addEvent(player);
		enemyPool.removeAllElements();
		tileTexts.clear();
		cursorX = cursorY = -1;
		canFly = true;
		hasSpell = true;
		needMapRefresh = true;
		pendingFlags.removeAllElements();
		tickCount = 0;
		Draw.resetKeys();
		player.reset();
		// The script that called this becomes the scene script saved with slots.
		sceneScript = currentScript;
		int idx = Collision.random(0, hintTexts.length);
		String text = hintTexts[idx];
		hintLines = Draw.font.wrap(text, 220);
		screenState = 4;
	}

	public void restoreSceneState() {
		// Ends scene setup: applies a loaded or returning position once, calls setLocked(true) and
		// setVisible(false) on the player, snaps the camera, rebuilds the visible units and enters
		// the world state.
		Draw.resetKeys();
		if(restoreScene) {
			restoreScene = false;
			player.setMode(loadedDirection);
			player.setPosition(loadedX, loadedY);
			cameraY = loadedCameraY;
			cameraX = loadedCameraX;
		}
		if(restoreHero) {
			restoreHero = false;
			player.setMode(returnDirection);
			player.setPosition(returnX, returnY);
			cameraY = returnCameraX;
			cameraX = returnCameraY;
		}
		player.setLocked(true);
		player.setVisible(false);
		centerCamera(player, true);
		cursor = 0;
		updateVisible();
		screenState = 5;
	}

	public void loadSceneMap(String name) {
		// Creates the map object on first use, loads the named map, then pauses the script.
		if(characterPool == null) {
			characterPool = new CharacterPool(240, 320);
		}
		loadingText = name;
		characterPool.loadMap(name, true);
		pauseScript();
	}

	public void placeHero(int x, int y, byte mode) {
		// Places the player at map pixels x, y and sets its mode.
		player.x = x;
		player.y = y;
		player.reset();
		player.setMode(mode);
	}

	public void spawnNpcOrPause(int id, int sortId, byte direction, int x, int y, String label) {
		// Pauses the script when the new unit does not report itself valid.
		if(!spawnNpc(id, sortId, direction, x, y, label)) {
			pauseScript();
		}
	}

	public void startMove(int x, int y, int dx, int dy, boolean via) {
		// Mode 0 camera move toward (x, y) at dx and dy pixels per tick in state 6; with via set
		// the current centre is kept for startMoveRelative.
		targetMode = 0;
		fromX = x;
		fromY = y;
		targetX = dx;
		targetY = dy;
		if(via) {
			viaX = originX;
			viaY = originY;
		}
		selectedNpc = null;
		screenState = 6;
		pauseScript();
	}

	public void startSweep(int dx, int dy, int ticks, boolean via) {
		// Mode 1 sweep: the centre moves by (dx, dy) every tick for ticks ticks.
		targetMode = 1;
		targetX = dx;
		targetY = dy;
		sweepLength = ticks;
		sweepElapsed = 0;
		if(via) {
			viaX = originX;
			viaY = originY;
		}
		selectedNpc = null;
		screenState = 6;
		pauseScript();
	}

	public void startMoveRelative(int dx, int dy, boolean via) {
		targetMode = 0;
		// The start point is read from the previous target before "via" overwrites viaX and
		// viaY, so the order of these assignments matters.
		fromX = viaX;
		fromY = viaY;
		targetX = dx;
		targetY = dy;
		if(via) {
			viaX = originX;
			viaY = originY;
		}
		selectedNpc = null;
		screenState = 6;
		pauseScript();
	}

	public void showHeadDialog(String speaker, String text, int headId, int headNumber) {
		// Portrait dialog in state 7: a non-zero headNumber loads head_<abs>.png from the pack,
		// drawn on the left when positive and on the right when negative; the text width is
		// rounded down to whole characters, so 220 with 12 pixel characters gives 216.
		this.headId = headId;
		headFlipped = false;
		if(headNumber != 0) {
			if(headNumber > 0) {
				headFlipped = true;
			}
			System.err.println("headid:" + headNumber);
			headImage = imageLoader.loadImage("/head_" + Math.abs(headNumber) + imageExt);
		}
		this.speaker = speaker;
		speechWidth = 220;
		// Round the text width down to a whole number of characters
		if(speechWidth % Draw.font.charWidth() != 0) {
			speechWidth = speechWidth / Draw.font.charWidth() * Draw.font.charWidth();
		}
		if(speechText == null) {
			speechText = new Menu2(text, speechWidth, Draw.font, GameCanvas.headStyle, animSet);
		} else {
			speechText.setText(text);
		}
		speechLine = 0;
		charWidth = Draw.font.charWidth();
		prepareTextChunks();
		screenState = 7;
		pauseScript();
	}

	public void showDialogAndPause(String text, byte mode, byte anchor, boolean autoAdvance, boolean instant) {
		showDialogFull(text, mode, anchor, autoAdvance, instant);
		pauseScript();
	}

	public void setCameraTarget(int x, int y, boolean via) {
		selectedNpc = null;
		// With "via" set, the old target (originX, originY) is kept in viaX/viaY
		// before it is replaced. The later relative moves start from there.
		if(via) {
			viaX = originX;
			viaY = originY;
		}
		originX = x;
		originY = y;
		setCamera(originX, originY);
		characterPool.setView(cameraX, cameraY);
	}

	public void centerOnNpcById(int npcId, boolean via) {
		centerOnNpc(findNpcById(npcId), via);
	}

	public void centerOnNpc(MapUnit unit, boolean via) {
		// Targets the unit's centre; a missing unit leaves the camera alone.
		if(unit != null) {
			setCameraTarget(unit.x + (unit.width >> 1), unit.y + (unit.height >> 1), via);
		}
	}

	public void waitTicks(int ticks) {
		// A wait is not restarted while one is running.
		if(screenState != 11) {
			startDelay(ticks);
			pauseScript();
		}
	}

	public void setNpcMode(int npcId, byte mode) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setMode(mode);
		}
	}

	public void setNpcEnabled(int npcId, boolean enabled) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.enabled = enabled;
		}
	}

	public void moveNpcTo(int npcId, int x, int y, byte mode) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setPosition(x, y);
			unit.setMode(mode);
		}
	}

	public void moveNpcToTile(int npcId, int tileId, byte mode) {
		MapUnit tile = findNpcById(tileId);
		if(tile != null) {
			moveNpcTo(npcId, tile.x, tile.y, mode);
		}
	}

	public void setNpcAnim(int npcId, byte pose, byte mode, int speed) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setMode(mode);
			unit.walk(pose, true, speed);
		}
	}

	public void moveNpcToCell(int npcId, int cell, int speed) {
		// cell packs a pose and a facing: 9 gives pose 2 and facing 1.
		setNpcAnim(npcId, (byte)(cell / 4), (byte)(cell % 4), speed);
	}

	public void linkNpcs(int npcId1, int npcId2) {
		// Links the first unit to the second only when both exist.
		MapUnit unit1 = findNpcById(npcId1);
		MapUnit unit2 = findNpcById(npcId2);
		if(unit1 != null && unit2 != null) {
			unit1.linkTo(unit2);
		}
	}

	public void setNpcSpeed(int npcId, byte type, int value) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setMoveSpeed(type, value);
		}
	}

	public void setNpcParams(int npcId, int value1, int value2, int value3) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.playAnim(value1, value2, value3);
		}
	}

	public void setNpcBounds(int npcId, int value1, int value2, int value3) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setAnim(value1, value2, value3);
		}
	}

	public void activateSceneEvent(int eventId, boolean flag) {
		showTaskDialog(eventId, flag);
		pauseScript();
	}

	public void showChoiceDialog(String text, String[] options, boolean canSkip) {
		showChoiceMenu(text, options, canSkip);
		pauseScript();
	}

	public void reportExpChange(int amount, boolean show) {
		// Changes the money by amount; -50 shows the loss prefix followed by 50 and the silver
		// label.
		if(amount == 0) {
			return;
		}
		addMoney(amount);
		if(show) {
			String message;
			if(amount < 0) {
				message = lossPrefix + Math.abs(amount) + silverLabel;
			} else {
				message = gainPrefix + amount + silverLabel;
			}
			showDialog(message, (byte)0, (byte)0, false);
			pauseScript();
		}
	}

    public void announcePropGain(int propId,int count,boolean show){
        // Adds count of the prop, a negative count removing it, and when show is set and the id
        // exists pauses on a gain or loss dialog.
        Prop prop=addProp(propId,count);
        if(show&&prop!=null){
            String text;
            if(count<0){
                text=lossPrefix+prop.name+" \u00d7 "+(-count);
            }else{
                text=gainPrefix+prop.name+" \u00d7 "+count;
            }
            showDialog(text,(byte)0,(byte)0,false);
            pauseScript();
        }
    }

    public void showEquipPanel(int equipId,int count,int weaponId){
        barImage=imageLoader.loadImage("/bj1"+imageExt);
        sideImage=imageLoader.loadImage("/bj3"+imageExt);
        selectWeapon(weaponId);
        int menuX=3+125;
        int menuY=5+54;
        int menuW=Draw.font.lineHeight()+2;
        // The returned equip is used without a null check, so equipId must resolve to an entry.
        EquipKind equip=addEquip(equipId,count);
        label=equip.name;
        equipDialog=new Dialog(equip.description,menuX,Draw.font,SceneManager.darkRedStyle,(byte)1);
        equipDialog.layout(menuY,menuW,1);
        // The previous screen is saved only when the equipment panel is not already showing. Without
        // this guard, a second call would store 37 as the return state, and leaving the menu would
        // just reopen it.
        if(screenState!=37){
            returnScreen=screenState;
        }
        screenState=37;
        pauseScript();
    }

    public void selectWeapon(int weaponId){
        String[]names={"wuqi"};
        weaponAnim=loadAnimSet(actionPath,"wuqiwithout",names);
        weaponSequence=weaponId;
        weaponFrame=0;
        // weaponId must be a valid index into the loaded sequences, or this throws. weaponFrames takes
        // that sequence's frame count, while weaponFrame restarts at 0 for a fresh run through the
        // frames.
        weaponFrames=weaponAnim.sequences[weaponId].frameCount;
    }

    public void announceEquipGain(int equipId,int count,boolean show){
        // Same as announcePropGain for equipment kinds.
        EquipKind equip=addEquip(equipId,count);
        if(show&&equip!=null){
            String text;
            if(count<0){
                text=lossPrefix+equip.name+"  \u00d7 "+(-count);
            }else{
                text=gainPrefix+equip.name+"  \u00d7 "+count;
            }
            showDialog(text,(byte)0,(byte)0,false);
            pauseScript();
        }
    }

    public void giveSkill(int heroId,int skillId,boolean show){
        Player hero=findPartyMember(heroId);
        // An unknown hero id ends the call silently. An unknown skill id leaves the hero unchanged
        // and shows nothing.
        if(hero==null)
            return;
        GameObject skill=findSkillById(skillId);
        if(skill!=null){
            hero.addObject(skill);
        }
        if(show&&skill!=null){
            showDialog(hero.info.name+skillLabel+skill.name,(byte)0,(byte)0,false);
            pauseScript();
        }
    }

    public void removeSkill(int heroId,int skillId,boolean show){
        // Removes the skill from the hero and, when show is set, pauses on a message with the hero
        // and skill names.
        Player hero=findPartyMember(heroId);
        if(hero==null)
            return;
        GameObject skill=findSkillById(skillId);
        if(skill!=null){
            hero.removeSkill(skill);
        }
        if(show&&skill!=null){
            showDialog(hero.info.name+removeSkillPrefix+skill.name,(byte)0,(byte)0,false);
            pauseScript();
        }
    }

    public void adjustHeroStat(int heroId,int value,boolean show,boolean flag){
        // Calls levelUp with the value and shows the level up prefix followed by it.
        Player hero=findPartyMember(heroId);
        if(hero==null)
            return;
        hero.levelUp(value,flag);
        if(show){
            showDialog(hero.info.name+levelUpPrefix+value,(byte)0,(byte)0,false);
            pauseScript();
        }
    }

    public void addHeroExp(int heroId,int value,boolean show){
        // Adds experience through the hero's addExp and, when show is set, pauses on the
        // experience message.
        Player hero=findPartyMember(heroId);
        if(hero==null)
            return;
        hero.addExp(value);
        if(show){
            showDialog(hero.info.name+expGainPrefix+value,(byte)0,(byte)0,false);
            pauseScript();
        }
    }

    public void refreshHero(int heroId,int value){
        // Resets stats, sets the level, then recomputes the derived stats, in that order.
        Player hero=findPartyMember(heroId);
        if(hero==null)
            return;
        hero.resetStats();
        hero.setLevel(value);
        hero.refreshStats();
    }

    public void setFlying(boolean fly){
        try{
            // Flight swaps the animation, makes the player non-blocking and sets the fly script
            // variable, which loading, closing the game menu and leaving the realm read to restore
            // the same mode.
            if(fly){
                player.unloadAnimation();
                String name="fei";
                String[]names={"fei","p1_f"};
                player.loadAnimation(name,names);
                player.refreshAnimation();
                player.setBlocking(false);
                player.grounded=false;
                player.flying=true;
                ScriptRunner.setInt("fly",1);
            }else{
                player.unloadAnimation();
                // Walking restores the animation of roles[0], so that entry must describe the
                // player's normal look.
                player.loadAnimation(roles[0].title,roles[0].titleLines);
                player.refreshAnimation();
                player.setBlocking(true);
                player.grounded=true;
                player.flying=false;
                ScriptRunner.setInt("fly",0);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void refreshPartyMembers(){
        for(int idx=0;idx<partyMembers.size();idx++){
            ((Player)partyMembers.elementAt(idx)).refresh();
        }
    }

    public void setTriggerScript(String text){
        // triggerArmed always mirrors whether triggerScript is non-null.
        if(text==null){
            triggerArmed=false;
        }else{
            triggerArmed=true;
        }
        triggerScript=text;
    }

    public void beginGameMenu(byte value){
        // Opens game menu screen value in state 8; tick resumes the script when it closes, with
        // savedState 8 matching the pause taken here.
        gameData.open(value,false);
        pendingState=screenState;
        screenState=8;
        pauseScript();
    }

    public void beginGameMenuDirect(byte value){
        // Like beginGameMenu but opens the menu screen directly and marks the canvas dirty.
        dirty=true;
        gameData.initScreen(value);
        pendingState=screenState;
        screenState=8;
        pauseScript();
    }

    public void resetProduct(){
        // Opcode 110: opens the purchase of product 0 and pauses the script.
        setProduct((byte)0);
        pauseScript();
    }

    public void setRealmOpen(boolean value){
        realmOpen=value;
    }

    public void setDifficulty(byte value){
        difficulty=value;
    }

    public void enterScriptScene(String path){
        // The path saved for the return trip is sceneScript, not the path being entered.
        // exitScriptScene later passes returnScript back to setScriptPath.
        returnScript=sceneScript;
        // Tile position, facing and camera are stored in returnX, returnY, returnDirection, returnCameraX and
        // returnCameraY. inScriptScene marks the player as inside the script scene, and tryEnterScene
        // checks it to refuse a second entry.
        returnX=player.x;
        returnY=player.y;
        returnDirection=player.direction;
        returnCameraX=cameraX;
        returnCameraY=cameraY;
        inScriptScene=true;
        setScriptPath(path);
    }

    public void exitScriptScene(){
        // Goes back to the script saved by enterScriptScene; restoreHero makes restoreSceneState
        // put the player back at the saved point.
        inScriptScene=false;
        restoreHero=true;
        setScriptPath(returnScript);
        try{
            if(ScriptRunner.getInt("fly")==0){
                setFlying(false);
            }else{
                setFlying(true);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void tryEnterScene(){
        // Entry needs realmOpen, which script opcode 123 sets. It is also refused while inScriptScene
        // shows the player is already inside. Flight state is reapplied before the jump to path
        // "142".
        if(realmOpen){
            if(!inScriptScene){
                try{
                    if(ScriptRunner.getInt("fly")==0){
                        setFlying(false);
                    }else{
                        setFlying(true);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                enterScriptScene("142");
            }else{
                showDialog("\u60a8\u5df2\u7ecf\u5728\u6df7\u6c8c\u79d8\u5883",(byte)0,(byte)0,false);
            }
        }else{
            showDialog("\u5267\u60c5\u672a\u5f00\u542f",(byte)0,(byte)0,false);
        }
    }

    // Maps a direction code (u, d, l, r, ru, rd, ld, lu) to 0..7; -1 when unknown.
    private byte parseDirection(String text){
        if(text==null)
            return -1;
        String lower=text.toLowerCase();
        if(lower.compareTo("u")==0)
            return 0;
        if(lower.compareTo("d")==0)
            return 1;
        if(lower.compareTo("l")==0)
            return 2;
        if(lower.compareTo("r")==0)
            return 3;
        if(lower.compareTo("ru")==0)
            return 4;
        if(lower.compareTo("rd")==0)
            return 5;
        if(lower.compareTo("ld")==0)
            return 6;
        if(lower.compareTo("lu")==0)
            return 7;
        return -1;
    }

    // Runs one script command; query commands store their answer under "lastvalue".
    public int runScriptCommand(String[]args,int opcode){
        try{
            // Opcodes 32 to 133 map to the helpers above; direction arguments are codes for
            // parseDirection and colour arguments are hexadecimal. Anything thrown, the unknown
            // opcode error included, comes out through rethrow as unchecked.
            switch(opcode){
                case 32:
                    setScriptPath(ScriptRunner.argString(args,0));
                    break;
                case 33:
                    resetScene(ScriptRunner.argString(args,0));
                    break;
                case 34:
                    restoreSceneState();
                    break;
                case 35:
                    loadSceneMap(ScriptRunner.argString(args,0));
                    break;
                case 36:
                    placeHero(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),parseDirection(ScriptRunner.argString(args,2)));
                    break;
                case 37:
                    player.setMode(parseDirection(ScriptRunner.argString(args,0)));
                    break;
                case 38:
                    spawnNpcOrPause(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),parseDirection(ScriptRunner.argString(args,2)),ScriptRunner.argInt(args,3),ScriptRunner.argInt(args,4),ScriptRunner.argString(args,5));
                    break;
                case 39:
                    startMove(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),ScriptRunner.argInt(args,3),ScriptRunner.argBool(args,4));
                    break;
                case 40:
                    startMoveRelative(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 41:
                    setCameraTarget(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 42:
                    waitTicks(ScriptRunner.argInt(args,0));
                    break;
                case 43:
                    startSweep(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),ScriptRunner.argBool(args,3));
                    break;
                case 44:
                    startShake(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),(byte)ScriptRunner.argInt(args,2));
                    break;
                case 45:
                    isLocked=ScriptRunner.argBool(args,0);
                    break;
                case 46:
                    showHeadDialog(ScriptRunner.argString(args,0),ScriptRunner.argString(args,1),ScriptRunner.argInt(args,2),ScriptRunner.argInt(args,3));
                    break;
                case 47:
                    setTileText(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argString(args,2));
                    break;
                case 48:
                    setNpcParams(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),ScriptRunner.argInt(args,3));
                    break;
                case 49:
                    setNpcMode(ScriptRunner.argInt(args,0),parseDirection(ScriptRunner.argString(args,1)));
                    break;
                case 50:
                    moveNpcTo(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),parseDirection(ScriptRunner.argString(args,3)));
                    break;
                case 51:
                    setNpcText(ScriptRunner.argInt(args,0),ScriptRunner.argString(args,1));
                    break;
                case 52:
                    // Opcode 52 passes the negated flag, so true disables the unit.
                    setNpcEnabled(ScriptRunner.argInt(args,0),!ScriptRunner.argBool(args,1));
                    break;
                case 53:
                    setNpcAnim(ScriptRunner.argInt(args,0),(byte)ScriptRunner.argInt(args,1),parseDirection(ScriptRunner.argString(args,2)),ScriptRunner.argInt(args,3));
                    break;
                case 54:
                    moveNpcToCell(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2));
                    break;
                case 55:
                    linkNpcs(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1));
                    break;
                case 56:
                    selectUnit(ScriptRunner.argInt(args,0),ScriptRunner.argBool(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 57:
                    setNpcSpeed(ScriptRunner.argInt(args,0),(byte)ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2));
                    break;
                case 58:
                    {
                        String text=ScriptRunner.argString(args,0);
                        boolean flag=ScriptRunner.argBool(args,1);
                        // Argument 2 is the option count, and the options follow from argument 3.
                        String[]options=new String[ScriptRunner.argInt(args,2)];
                        for(int idx=0;idx<options.length;idx++){
                            options[idx]=ScriptRunner.argString(args,3+idx);
                        }
                        showChoiceDialog(text,options,flag);
                    }
                    break;
                case 59:
                    centerOnNpcById(ScriptRunner.argInt(args,0),ScriptRunner.argBool(args,1));
                    break;
                case 60:
                    setFade(ScriptRunner.argIntRadix(args,0,16),ScriptRunner.argInt(args,1));
                    break;
                case 61:
                    setNpcBounds(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),ScriptRunner.argInt(args,3));
                    break;
                case 62:
                    setFlash(ScriptRunner.argIntRadix(args,0,16),ScriptRunner.argIntRadix(args,1,16),ScriptRunner.argInt(args,2),ScriptRunner.argInt(args,3));
                    break;
                case 63:
                    setLetterbox(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),(byte)ScriptRunner.argInt(args,3),(byte)ScriptRunner.argInt(args,4));
                    break;
                case 64:
                    setWipe(ScriptRunner.argInt(args,0));
                    break;
                case 65:
                    showDialogAndPause(ScriptRunner.argString(args,0),(byte)ScriptRunner.argInt(args,1),(byte)ScriptRunner.argInt(args,2),ScriptRunner.argBool(args,3),ScriptRunner.argBool(args,4));
                    break;
                case 66:
                    ScriptRunner.setInt("lastvalue",getEquipCount(ScriptRunner.argInt(args,0)));
                    break;
                case 67:
                    ScriptRunner.setInt("lastvalue",getPropCount(ScriptRunner.argInt(args,0)));
                    break;
                case 68:
                    addPartyMember(ScriptRunner.argInt(args,0));
                    break;
                case 69:
                    moveMemberToReserve(ScriptRunner.argInt(args,0));
                    break;
                case 70:
                    reportExpChange(ScriptRunner.argInt(args,0),ScriptRunner.argBool(args,1));
                    break;
                case 71:
                    announceEquipGain(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 72:
                    announcePropGain(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 73:
                    giveSkill(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 74:
                    removeSkill(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 75:
                    adjustHeroStat(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2),ScriptRunner.argBool(args,3));
                    break;
                case 76:
                    addHeroExp(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 77:
                    setFlying(ScriptRunner.argBool(args,0));
                    break;
                case 78:
                    refreshPartyMembers();
                    break;
                case 79:
                    openBattleWithEnemies(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),ScriptRunner.argInt(args,3),ScriptRunner.argString(args,4),ScriptRunner.argBool(args,5),ScriptRunner.argInt(args,6));
                    break;
                case 80:
                    setNpcDirection(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1));
                    break;
                case 81:
                    addEnemy(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2));
                    break;
                case 82:
                    setTileTextRange(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),ScriptRunner.argInt(args,3),ScriptRunner.argString(args,4));
                    break;
                case 83:
                    canFly=ScriptRunner.argBool(args,0);
                    break;
                case 84:
                    activateSceneEvent(ScriptRunner.argInt(args,0),ScriptRunner.argBool(args,1));
                    break;
                case 85:
                    notifyTaskUpdated(ScriptRunner.argInt(args,0),ScriptRunner.argBool(args,1));
                    break;
                case 86:
                    {
                        markTaskAccepted(ScriptRunner.argInt(args,0));
                        break;
                    }
                case 87:
                    notifyTaskFinished(ScriptRunner.argInt(args,0),ScriptRunner.argBool(args,1));
                    break;
                case 88:
                    {
                        removeTaskById(ScriptRunner.argInt(args,0));
                        break;
                    }
                case 89:
                    ScriptRunner.setInt("lastvalue",getTaskState(ScriptRunner.argInt(args,0)));
                    break;
                case 90:
                    ScriptRunner.setInt("lastvalue",inventory.money);
                    break;
                case 91:
                    ScriptRunner.setInt("lastvalue",getMemberLevel(ScriptRunner.argInt(args,0)));
                    break;
                case 92:
                    setHudText(ScriptRunner.argString(args,0),(byte)ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),(byte)ScriptRunner.argInt(args,3));
                    break;
                case 93:
                    setOverlay(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1));
                    break;
                case 94:
                    startBattleRound();
                    break;
                case 95:
                    setBackScript(ScriptRunner.argString(args,0));
                    break;
                case 96:
                    showSceneImage(ScriptRunner.argString(args,0),ScriptRunner.argBool(args,1),ScriptRunner.argInt(args,2),parseDirection(ScriptRunner.argString(args,3)));
                    break;
                case 97:
                    setCellFlagSimple(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 98:
                    setTriggerScript(ScriptRunner.argString(args,0));
                    break;
                case 99:
                    refreshHero(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1));
                    break;
                // Opcodes 100 and 107 are accepted and do nothing.
                case 100:
                case 107:
                    break;
                case 101:
                    Sound.play((byte)ScriptRunner.argInt(args,0));
                    break;
                case 102:
                    clearOverlay();
                    break;
                case 103:
                    moveNpcToTile(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),parseDirection(ScriptRunner.argString(args,2)));
                    break;
                case 104:
                    beginSpinAndRefresh(ScriptRunner.argString(args,0),(byte)ScriptRunner.argInt(args,1));
                    break;
                case 105:
                    player.setBlocking(ScriptRunner.argBool(args,0));
                    break;
                case 106:
                    showBallScreen(ScriptRunner.argInt(args,0),ScriptRunner.argString(args,1));
                    break;
                case 108:
                    Draw.resetKeys();
                    repaint();
                    break;
                case 109:
                    beginGameMenu((byte)ScriptRunner.argInt(args,0));
                    break;
                case 110:
                    resetProduct();
                    break;
                case 111:
                    if(hasSpecialAttack){
                        ScriptRunner.setInt("lastvalue",1);
                    }else{
                        ScriptRunner.setInt("lastvalue",0);
                    }
                    break;
                case 112:
                    hasSpell=ScriptRunner.argBool(args,0);
                    break;
                case 113:
                    setCellFlagRange(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2),ScriptRunner.argInt(args,3),ScriptRunner.argBool(args,4));
                    break;
                case 114:
                    needMapRefresh=ScriptRunner.argBool(args,0);
                    break;
                case 115:
                    enterScriptScene(ScriptRunner.argString(args,0));
                    break;
                case 116:
                    exitScriptScene();
                    break;
                case 117:
                    {
                        // Opcode 117 takes a count, then that many row numbers; a count of 0
                        // clears the list.
                        fadeTargetRows=null;
                        int count=ScriptRunner.argInt(args,0);
                        if(count>0){
                            fadeTargetRows=new int[count];
                            for(int idx=0;idx<count;idx++){
                                fadeTargetRows[idx]=ScriptRunner.argInt(args,idx+1);
                            }
                        }
                        break;
                    }
                case 118:
                    setReward(ScriptRunner.argIntRadix(args,0,16),ScriptRunner.argInt(args,1));
                    break;
                case 119:
                    playMusic(ScriptRunner.argString(args,0));
                    break;
                case 120:
                    beginGameMenuDirect((byte)ScriptRunner.argInt(args,0));
                    break;
                case 121:
                    setSlotItem(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2));
                    break;
                case 122:
                    useItem(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1));
                    break;
                case 123:
                    setRealmOpen(ScriptRunner.argBool(args,0));
                    break;
                case 124:
                    setDifficulty((byte)ScriptRunner.argInt(args,0));
                    break;
                case 125:
                    setRoleName(ScriptRunner.argInt(args,0),ScriptRunner.argString(args,1));
                    break;
                case 126:
                    addGold(ScriptRunner.argInt(args,0));
                    break;
                case 127:
                    upgradeFighter(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argBool(args,2));
                    break;
                case 128:
                    showEquipPanel(ScriptRunner.argInt(args,0),ScriptRunner.argInt(args,1),ScriptRunner.argInt(args,2));
                    break;
                case 129:
                    autoMode=ScriptRunner.argBool(args,0);
                    break;
                case 130:
                    statusText=ScriptRunner.argString(args,0);
                    loaded=true;
                    break;
                case 131:
                    musicEnabled=ScriptRunner.argBool(args,0);
                    break;
                case 132:
                    loadAssets();
                    break;
                case 133:
                    showSpecialHelp();
                    break;
                default:
                    throw new Exception("No Method..0x"+Integer.toHexString(opcode));
            }
            return 0;
        }catch(Throwable ex){
            throw rethrow(ex);
        }
    }

    public void showSpecialHelp(){
        // Lays out a fixed help panel at its own line height and shows it in state 26 until key
        // index 22 starts the spell; the script stays paused meanwhile.
        currentPanel=new Dialog(
            "<c=ff0000,000000,1> * \u952e</c>\u4f7f\u7528\u6e05\u9b44\u5492\n\u77ac\u95f4\u79d2\u6740\u5730\u56fe\u654c\u4eba\n\u76f4\u63a5\u83b7\u53d6\u5956\u52b1",
            220,
            Draw.font,
            defaultStyle,
            (byte)0
        );
        int height=currentPanel.lineCount()*Draw.font.lineHeight();
        currentPanel.layout(height,Draw.font.lineHeight(),2);
        screenState=26;
        pauseScript();
    }

    public void showSkillInfo() {
        // Reuses the choice dialog but switches to state 49, where option 0 opens the purchase of
        // product 2; the script is not paused here.
        showChoiceMenu("开启清魄咒，瞬间秒杀地图敌人，直接获取一定经验和金钱奖励！并有几率取得<c=ff0000,000000,1>摄魂点，附赠双倍战斗金钱</c>", new String[]{"开启", "放弃"}, false);
        screenState = 49;
    }

    public void loadAssets() {
        // Loads the same banner and animations as the intro and shows them in state 25.
        bannerImage = Collision.loadImage(new StringBuffer().append(picDir).append("bhcg").append(imageExt).toString());
        animations = new Animation[2];
        bannerX = 0;
        bannerY = 10;
        String[] firstParts = new String[]{"xing", "n1"};
        animations[0] = loadAnimSet(actionPath, "fresco_np1", firstParts);
        String[] secondParts = new String[]{"xing", "n2"};
        animations[1] = loadAnimSet(actionPath, "fresco_np2", secondParts);
        if (hud != null) {
            // Lays the HUD out above the banner inside the 320 pixel height used in
            // drawMusicPrompt; a 60 pixel banner gives hudHeight = 320 - 60 - 30 = 230.
            hudHeight = 320 - bannerImage.getHeight() - 30;
            hud.layout(hudHeight, Draw.font.lineHeight(), hudScrollMode);
            hud.setAlignment(hudAlignment);
            hud.setScrollStep(hudScrollMode);
        }

        screenState = 25;
        pauseScript();
    }

    public void unloadAssets() {
        // Drops the banner and animations and puts the banner back at the origin.
        animations = null;
        bannerImage = null;
        bannerX = 0;
        bannerY = 0;
    }

    public void addGold(int amount) {
        // Adds straight to inventory.money, without going through inventory.addMoney.
        inventory.money += amount;
    }

    /**
     * memberIndex selects from partyMembers, which must hold Player objects; stageIndex selects
     * the entry in stages whose bonuses are applied and listed.
     */
    public void upgradeFighter(int memberIndex, int stageIndex, boolean showMessage) {
        Player player = (Player) partyMembers.elementAt(memberIndex);
        player.enterStage(stageIndex);
        player.refreshStats();
        if (showMessage) {
            showDialog(new StringBuffer().append(player.info.name).append("\n").append(describeBonuses(stageIndex)).toString(), (byte) 0, (byte) 2, false);
            pauseScript();
        }

    }

    public String describeBonuses(int stageIndex) {
        // Builds one coloured line per non-zero stage field, with + or - and the absolute value; a
        // stage with hp 50 and mp -20 gives two lines.
        String text = "";
        if (stages[stageIndex].hp > 0) {
            text = new StringBuffer().append(text).append("生命上限<c=06c81d,3c1500,1> + ").append(stages[stageIndex].hp).append("</c>\n").toString();
        } else if (stages[stageIndex].hp < 0) {
            text = new StringBuffer().append(text).append("生命上限<c=06c81d,3c1500,1> - ").append(-stages[stageIndex].hp).append("</c>\n").toString();
        }

        if (stages[stageIndex].mp > 0) {
            text = new StringBuffer().append(text).append("真气上限<c=06c81d,3c1500,1> + ").append(stages[stageIndex].mp).append("</c>\n").toString();
        } else if (stages[stageIndex].mp < 0) {
            text = new StringBuffer().append(text).append("真气上限<c=06c81d,3c1500,1> - ").append(-stages[stageIndex].mp).append("</c>\n").toString();
        }

        if (stages[stageIndex].attack > 0) {
            text = new StringBuffer().append(text).append("攻击上限<c=06c81d,3c1500,1> + ").append(stages[stageIndex].attack).append("</c>\n").toString();
        } else if (stages[stageIndex].attack < 0) {
            text = new StringBuffer().append(text).append("攻击上限<c=06c81d,3c1500,1> - ").append(-stages[stageIndex].attack).append("</c>\n").toString();
        }

        if (stages[stageIndex].defense > 0) {
            text = new StringBuffer().append(text).append("防御上限<c=06c81d,3c1500,1> + ").append(stages[stageIndex].defense).append("</c>\n").toString();
        } else if (stages[stageIndex].defense < 0) {
            text = new StringBuffer().append(text).append("防御上限<c=06c81d,3c1500,1> - ").append(-stages[stageIndex].defense).append("</c>\n").toString();
        }

        if (stages[stageIndex].agility > 0) {
            text = new StringBuffer().append(text).append("魔攻上限<c=06c81d,3c1500,1> + ").append(stages[stageIndex].agility).append("</c>\n").toString();
        } else if (stages[stageIndex].agility < 0) {
            text = new StringBuffer().append(text).append("魔攻上限<c=06c81d,3c1500,1> - ").append(-stages[stageIndex].agility).append("</c>\n").toString();
        }

        if (stages[stageIndex].luck > 0) {
            text = new StringBuffer().append(text).append("魔防上限<c=06c81d,3c1500,1> + ").append(stages[stageIndex].luck).append("</c>\n").toString();
        } else if (stages[stageIndex].luck < 0) {
            text = new StringBuffer().append(text).append("魔防上限<c=06c81d,3c1500,1> - ").append(-stages[stageIndex].luck).append("</c>\n").toString();
        }

        if (stages[stageIndex].type > 0) {
            text = new StringBuffer().append(text).append("暴击上限<c=06c81d,3c1500,1> + ").append(stages[stageIndex].type).append("</c>\n").toString();
        } else if (stages[stageIndex].type < 0) {
            text = new StringBuffer().append(text).append("暴击上限<c=06c81d,3c1500,1> - ").append(-stages[stageIndex].type).append("</c>\n").toString();
        }

        if (stages[stageIndex].level > 0) {
            text = new StringBuffer().append(text).append("闪避上限<c=06c81d,3c1500,1> + ").append(stages[stageIndex].level).append("</c>\n").toString();
        } else if (stages[stageIndex].level < 0) {
            text = new StringBuffer().append(text).append("闪避上限<c=06c81d,3c1500,1> - ").append(-stages[stageIndex].level).append("</c>\n").toString();
        }

        // Drop the trailing line break; with no bonus there is none
        return text.length() > 0 ? text.substring(0, text.length() - 1) : text;
    }

    public void playMusic(String track) {
        // Looping form of playTrack.
        playTrack(track, true);
    }

    /**
     * The track is remembered even when music is off (musicVolume not above 0), so resumeMusic can
     * start it once music is enabled.
     */
    public void playTrack(String track, boolean loop) {
        currentTrack = track;
        // musicVolume is both the on/off switch and the volume passed to setVolume.
        if (musicVolume > 0) {
            String path = new StringBuffer().append("/mid/").append(track).append(".mid").toString();
            // One player is reused: a different path reloads it, the same path only sets the
            // volume and plays again.
            if (music == null) {
                music = new MusicPlayer(path, "audio/midi", loop);
            } else if (music.path.compareTo(path) != 0) {
                music.load(path, "audio/midi", loop);
            }

            music.setVolume(musicVolume);
            music.play();
        }

    }

    public void resumeMusic() {
        // Plays the last requested track again, if there was one.
        if (currentTrack != null) {
            playMusic(currentTrack);
        }

    }

    public void stopMusic() {
        // Closes and forgets the player; the next playTrack creates a new one.
        if (music != null) {
            music.close();
            music = null;
        }

    }

    public void loadSave() {
        // Reads the settings record in the order saveGame() writes it; with no record yet every
        // field keeps its start value.
        RecordStore store = null;
        ByteArrayInputStream input = null;
        DataInputStream data = null;

        try {
            store = RecordStore.openRecordStore("HuaBiSet", true);
            if (store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                input = new ByteArrayInputStream(record);
                data = new DataInputStream(input);
                musicVolume = data.readByte();
                purchaseCount = data.readInt();
                hasSpecialAttack = data.readBoolean();
                System.err.println(new StringBuffer().append("bBuyMust:").append(hasSpecialAttack).toString());
                bossDefeated = data.readBoolean();
                autoSave = data.readBoolean();
                saveLevel = data.readByte();
                packCount = data.readInt();
                gameSpeed = data.readInt();
                canSkipIntro = data.readBoolean();
                data.close();
            }
        } catch (Exception e) {
            Collision.report(e);
        } finally {
            try {
                if (data != null) {
                    data.close();
                }

                if (input != null) {
                    input.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void saveGame() {
        // Writes the settings record rather than a slot, adding record 1 the first time.
        ByteArrayOutputStream output = null;
        DataOutputStream data = null;

        try {
            RecordStore store = RecordStore.openRecordStore("HuaBiSet", true);
            output = new ByteArrayOutputStream();
            data = new DataOutputStream(output);
            // writeByte keeps only the low 8 bits of musicVolume.
            data.writeByte(musicVolume);
            data.writeInt(purchaseCount);
            data.writeBoolean(hasSpecialAttack);
            data.writeBoolean(bossDefeated);
            data.writeBoolean(autoSave);
            data.writeByte(saveLevel);
            data.writeInt(packCount);
            data.writeInt(gameSpeed);
            data.writeBoolean(canSkipIntro);
            data.flush();
            output.flush();
            byte[] bytes = output.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            Collision.report(e);
        } finally {
            try {
                if (data != null) {
                    data.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void drawMusicPrompt(Graphics graphics) {
        // Music prompt of state 1: darkened cover, panel, question, and the on and off labels at
        // the bottom corners.
        if (titleImage != null) {
            graphics.drawImage(titleImage, 0, 0, 0);
            Collision.fillAlphaRect(graphics, -2013265920, 0, 0, 240, 320);
        }

        drawPanel(graphics, 0, 0, 240, 320, true);
        Draw.resetClip(graphics);
        String question = "是否开启音乐？";
        Draw.font.drawGradientString(graphics, question, 240 - Draw.font.stringWidth(question) >> 1, 128, colorPalette, (byte) 0);
        Draw.font.drawString(graphics, "开启", 10, 320 - Draw.font.lineHeight() - 5, -1, -16776961, (byte) 2);
        String closeLabel = "关闭";
        Draw.font.drawString(graphics, closeLabel, 240 - Draw.font.stringWidth(closeLabel) - 10, 320 - Draw.font.lineHeight() - 5, -1, -16776961, (byte) 2);
    }

    private void openPurchase() {
        // Shows the purchase form for the current product and makes this canvas its listener; the
        // result arrives through onChanged.
        PurchaseForm form = new PurchaseForm(DoMidlet.instance, DoMidlet.returnScreen, channelCode, channelSub, productSuffixes[productKind], "000", priceTier, productName, productDesc, supportPhone);
        form.setListener(instance);
        DoMidlet.display.setCurrent(form);
    }

    public void setProduct(byte kind) {
        // Prepares the text, code suffix and price tier for a product kind and opens the form.
        purchaseKind = kind;
        extraReward = 0;
        switch (purchaseKind) {
            case 0:
                productDesc = "开启后续剧情，激活全部游戏内容，附赠开宝箱和飞行功能。\n购买成功后，重新开始游戏此功能不再要求付费。\n请不要退出游戏回复信息\n";
                productName = "开启后续剧情";
                productKind = 0;
                priceTier = 4;
                extraReward = saveLevel;
                break;
            case 1:
                // The offer uses purchaseCount + 1: with 2 packs bought it is 10000 + 2000 * 3 =
                // 16000 silver.
                int silver = 10000 + 2000 * (purchaseCount + 1);
                productDesc = new StringBuffer().append("获取10000两银两，并附赠“当前购买次数×2000”数额银两。\n本次可获得").append(silver).append("两。赠送10个摄魂点！\n重新开始游戏，将累计购买次数。\n请不要退出游戏回复信息\n").toString();
                productName = new StringBuffer().append("").append(silver).append("两银两").toString();
                priceTier = 2;
                productKind = 1;
                break;
            case 2:
                productDesc = "开启清魄咒功能，瞬间秒杀地图敌人，直接获取一定经验和金钱奖励！并有一定几率直接获得摄魂点！附赠双倍战斗金钱!\n成功开启后，重新开始游戏此功能不再要求付费。\n请不要退出游戏回复信息\n";
                productName = "开启清魄咒";
                productKind = 3;
                priceTier = 2;
                break;
            case 5:
                productDesc = "打开摄魂礼包，立即获得50摄魂！3000两银两。\n请不要退出游戏回复信息\n";
                productName = "摄魂礼包";
                productKind = 2;
                priceTier = 2;
                break;
            case 6:
                productDesc = "全员复活！\n附赠3000两银两，10摄魂！\n再赠送所有角色连升两级！\n英雄死于小人之手，万分惋惜！不过为时未晚，仅需区区两元，即可全员立刻原地复活！\n请不要退出游戏回复信息\n";
                productName = "全员复活";
                productKind = 4;
                priceTier = 2;
                break;
            case 7:
                productDesc = "敌方全灭！！ \n赠送所有角色连升两级！\n再附赠10摄魂点！\n请不要退出游戏回复信息\n";
                productName = "敌方全灭";
                productKind = 5;
                priceTier = 2;
        }

        openPurchase();
    }

    public void finishPurchase() {
        // Returns to the state shown when the result arrived. On success the reward is applied. On
        // failure, a revive offer during battle releases the game and returns to the title, and a
        // refused product 0 starts the game without it.
        if (!closing) {
            closing = true;
            if (pendingAction) {
                screenState = savedStage;
                applyPurchaseReward();
                resumeMusic();
            } else {
                screenState = savedStage;
                if (purchaseKind == 6) {
                    if (savedStage == 20) {
                        releaseBattleData();
                        loadGameResources();
                        battle.reset();
                        stopScript();
                    }
                } else if (purchaseKind == 0) {
                    startGame(false);
                }

                resumeMusic();
            }

        }
    }

    public void applyPurchaseReward() {
        // Applies the reward of a successful purchase, then rebuilds the shop menu because
        // hasSpecialAttack may have changed.
        switch (purchaseKind) {
            case 0:
                startGame(true);
                break;
            case 1:
                // purchaseCount is raised before paying, so the amount matches what setProduct
                // promised: 2 offers 16000, becomes 3, and pays 10000 + 6000.
                ++purchaseCount;
                addMoney(10000 + 2000 * purchaseCount);
                spendMoney(10);
                saveGame();
                break;
            case 2:
                gameSpeed = 2;
                bossDefeated = true;
                saveGame();
                break;
            case 3:
            case 4:
            default:
                break;
            case 5:
                spendMoney(50);
                addMoney(3000);
                break;
            case 6:
                revived = true;
                addMoney(3000);
                spendMoney(10);
                saveGame();
                battle.reviveAll();
                break;
            case 7:
                battle.defeatAllEnemies();
                spendMoney(10);

                for(int i = 0; i < partyMembers.size(); ++i) {
                    Player member = (Player) partyMembers.elementAt(i);
                    member.setLevel(member.level + 2);
                }

                battle.won = true;
        }

        buildSkillMenu();
    }

    public void startGame(boolean unlocked) {
        // Records the purchase-only flag, saves settings and returns to the world; savedState is
        // set to pausedState, so resumeScript finds them equal.
        autoSave = true;
        hasSpecialAttack = unlocked;
        saveGame();
        savedState = pausedState;
        screenState = 5;
        resumeScript();
    }

    public void onChanged(boolean success) {
        // Stores the purchase result and moves to state 31, remembering the current state; tick
        // then calls finishPurchase.
        if (success) {
            pendingAction = success;
        } else {
            pendingAction = success;
        }

        closing = false;
        savedStage = screenState;
        screenState = 31;
    }

	public void tick()
	{
		// Timed work for the current state, then the shared per-tick updates: reward lines,
		// notices, HUD start and sound.
		elapsedTicks++;
		
		switch (screenState)
		{
		case 0:
			// In state 0, elapsedTicks counts ticks: cp.png is loaded on tick 20, and
			// loadTitleImages is called on every tick after 40 for as long as the state stays 0.
			if (elapsedTicks == 20)
			{
				loadingImage = Collision.loadImage("/cp.png");
				clearColor = 0xffffff;
			}
			else if (elapsedTicks > 40)
			{
				loadTitleImages();
			}
			break;
			
		case 2:
			updateParticles();
			break;
			
		// The scene loading screen counts a tick and resumes the script on every tick.
		case 4:
			tickCount++;
			savedState = screenState;
			resumeScript();
			break;
			
		case 5:
			updateWorld();
			break;
			
		case 6:
			updateCameraMove();
			break;
			
		case 7:
			updateVisible();
			break;
			
		case 8:
			gameData.updateState();

			// When the game menu closes, flight is reapplied from the fly variable before
			// returning to the state it was opened from.
			if (gameData.closing)
			{
				if (ScriptRunner.getInt("fly") == 0)
				{
					setFlying(false);				
				}
				else
				{
					setFlying(true);				
				}

				dirty = false;

				savedState = screenState;
								
				screenState = pendingState;
				resumeScript();	
			}			
			break;
			
		// Under a dialog over the world the units keep updating; the dialog advances its own
		// scroll.
		case 9:
			if (dialogBox != null)
			{
				if (phase == 5)
				{
					updateVisible();
				}
				dialogBox.update();
			}
			break;
			
		case 10:
			advanceDrawTimer();
			break;
			
		case 11:
			updateDelay();
			break;
			
		case 12:
			if (questDialog != null)
			{
				questDialog.update();
			}
			
			if (questMenu != null) 
			{
				questMenu.update();
			}
			break;
		
		case 13:
		case 32:
		case 49:
			if (confirmDialog != null) 
			{
				confirmDialog.update();
			}
			if (confirmMenu != null)
			{			
				confirmMenu.update();
			}
			break;
			
		case 14:
			if (panel != null)
			{
				panel.update();
			}
			break;

		case 16:
		case 17:
			if (infoDialog != null) 
			{
				infoDialog.update();
			}
			break;
			
	    case 20:
			updateBattle();
			break;
			
	    case 21:
	    	updateFight();	    	
			break;
			
		case 22:
			resolveSpin();
			break;
	    
	    case 25:
			scrollBanner();
			break;

	    case 30:
	    	if (skillMenu != null)
	    	{
	    		skillMenu.update();
	    	}
	    	break;
	    	
	    case 31:
	    	finishPurchase();
	    	break;
	    	
	    case 33:
	    	// Cycles the map name roughly every 51 ticks. progress is reset to 0 and then
	    	// incremented to 1 in the same tick, so the test passes again when it reaches 51.
	    	// mapIndex wraps to 0 at introTexts.length.
	    	if (progress > 50)
	    	{
	    		progress = 0;
	    		mapIndex++;
	    		if (mapIndex >= introTexts.length)
	    		{
	    			mapIndex = 0;
	    		}
	    		showMap(mapIndex);
	    	}
	    	progress++;
	    	if (infoDialog != null)
	    	{
	    		infoDialog.update();
	    	}
	    	break;
			
		case 37:
			// weaponFrame runs from 0 to weaponFrames and then resets, giving a cycle of weaponFrames + 1 ticks.
			if (weaponFrame < weaponFrames)
			{
				weaponFrame++;
			}
			else
			{
				weaponFrame = 0;
			}
			
			if (equipDialog != null)
			{
				equipDialog.update();
			}
			break;
			
		case 47:
			updateIntroScroll();
			break;

		case 48:
			fadeOut();
			break;
				    
		default:	    	
			break;
		}
		
		scrollLines();
		updateMessages();
		startHud();
		Sound.update();
	}

	public void showChoiceMenu(String text, String[] options, boolean canSkip)
	{
		// Null or empty text shows only the options. lastchoice is reset to -1 before state 13
		// waits for a choice.
		if (text == null)
		{
			confirmDialog = null;
		}
		else if (text.length() == 0)
		{
			confirmDialog = null;
		}
		else
		{
			confirmDialog = new Dialog(text, 190, Draw.font, defaultStyle, (byte) 1);
			confirmDialog.layout(100, Draw.font.lineHeight(), 2);
		}
				
		int w = 120;
		int y = Draw.font.lineHeight() + 5;
		confirmMenu = new Menu(options, w, y, 3, Draw.font, true);

		canSkipChoice = canSkip;
		// reset last choice
		ScriptRunner.setInt("lastchoice", -1);
		screenState = 13;
	}

	public void showTaskDialog(int taskId, boolean notFirst)
	{
		Item quest = findQuestById(taskId);
		if (quest == null)
		{
			System.out.println("No Such Task: " + taskId);
			return;
		}

		questDialog = new Dialog(quest.name + "\n" + quest.description, 190, Draw.font, defaultStyle, (byte) 1);
		questDialog.layout(100, Draw.font.lineHeight(), 2);
				
		int w = 120;
		int y = Draw.font.lineHeight() + 5;
		String[] opts = questOptions;
		if (notFirst)
		{
			opts = new String[1];
			opts[0] = questOptions[0];
		}
		
		questMenu = new Menu(opts, w, y, opts.length, Draw.font);
		
		pendingQuest = quest;
			
		screenState = 12;
	}

	public void addMessage(String message)
	{
		// Queues a notice; updateMessages shows it once those before it have scrolled away.
		messageQueue.addElement(message);
	}

	public void clearMessages()
	{
		// Clears the notice shown and every queued one together, keeping hintShown false while the
		// queue is empty.
		hintShown = false;
		scrollOffset = 0;
		messageQueue.removeAllElements();
	}

	/**
	 * hintShown is true only while the queue is non-empty, which is why firstElement cannot
	 * fail here. clearMessages resets both together.
	 */
	public void updateMessages()
	{
		if (hintShown)
		{
			scrollOffset++;
			
			String message = (String) messageQueue.firstElement(); 
			// Each message stays for a time that grows with its width. A 60 px message is dropped
			// when scrollOffset * 4 > 300, that is at tick 76.
			if (scrollOffset * 4 > 240 + Draw.font.stringWidth(message))
			{
				hintShown = false;
				messageQueue.removeElementAt(0);
			}
		}
		else
		{
			if (!messageQueue.isEmpty())
			{
				hintShown = true;
				scrollOffset = 0;
			}
		}
	}

	public void updateDelay()
	{
		delayElapsed++;
			    	
    	updateVisible();

    	// Returns to the world state (5) once delayElapsed passes delayLength, and clears keys first
    	// so a held key is not acted on there.
    	if (delayElapsed > delayLength)
    	{
    		Draw.resetKeys();

    		savedState = screenState;
 			
 			screenState = 5;
 			resumeScript();
 		}					
	}

	public void checkNpcContact()
	{
		if (player.locked)
			return;
		
		for (int i = 0; i < entities.size(); i++)
		{
			Entity entity = (Entity) entities.elementAt(i);
			
			if (entity.removed || entity.type != 3)
				continue;

			MapUnit person = (MapUnit) entity;
			
			// passable
			if (person.passable || person.state != 0)
			{
				continue;
			}

			if (player.touches(person))
			{
				person.removed = true;

				startRandomBattle();				
			}
			else if (player.isNear(person))
			{
				person.setTarget(player);
			}
			else
			{
				person.setTarget(null);
			}			
		}
	}

	public void updateTriggers()
	{
		// Fires at most once per setup: the first overlapping type 4 unit is disabled, triggerArmed
		// is cleared and triggerScript runs.
		if (!triggerArmed)
			return;
		
		if (player.locked)
			return;

		for (int i = 0; i < entities.size(); i++)
		{
			Entity entity = (Entity) entities.elementAt(i);
			if (entity.removed || entity.type != 4)
			{
				continue;
			}
			
			MapUnit person = (MapUnit) entity;

			if (person.overlaps(player))
			{
				triggerArmed = false;
				person.enabled = false;
				setScriptPath(triggerScript);
				break;
			}
		}
	}

	public void updateBattle()
	{
		battle.update();
		
		if (battle.finished)
		{
			boolean isGift = true;
			if (battle.won ||			
					battle.result == BattleController.RESULT_ESCAPED)
			{
				playMusic(lastRoute);

				// continue path
				savedState = screenState;
				screenState = 5;
				if (resumeScript())
				{
					isGift = false;
				}
				
				if (battle.nextScript != null)
				{
					isGift = false;
					setScriptPath(battle.nextScript);
				}
			}
			else if (battle.result == BattleController.RESULT_LOST) 
			{
				stopScript();
			}
		}
	}

	public void updateIntroScroll()
	{
		infoMenu.update();
		
		switch (stage)
		{
		case 0:
			// The banner scrolls left until its right edge meets the 240 px screen. For a 400 px
			// banner it stops at -160. Stage 0 ends when bannerX reaches -130.
			if (bannerX > -(bannerImage.getWidth() - 240))
			{
				bannerX--;
			}
			if (bannerX <= -130)
			{
				stage = 1;
			}
			break;
			
		case 1:
			// Stage 1 runs three steps in order, tracked in choice: grow frameIndexes[0] to
			// frameLimits[0], finish the banner scroll, then grow frameIndexes[1] to frameLimits[1].
			if (choice == 0)
			{
				if (frameIndexes[0] < frameLimits[0])
				{
					frameIndexes[0]++;
				}
				else
				{
					choice = 1;
				}
			}
			else if (choice == 1)
			{
				if (bannerX > -(bannerImage.getWidth() - 240))
				{
					bannerX--;
				}
				else
				{
					choice = 2;
				}
			}
			else if (frameIndexes[1] < frameLimits[1])
			{
				frameIndexes[1]++;
			}
			else
			{
				stage = 2;
			}
			break;
			
		case 2:
			if (bannerX > -(bannerImage.getWidth() - 240))
			{
				bannerX--;
				break;
			}
			if (!infoMenu.scrolling)
			{
				introTimer++;
			}
			if (introTimer > 25)
			{
				releaseIntroScreen();
				screenState = 48;
			}
			break;
			
		default:
			break;
		}
	}

	public void fadeOut()
	{
		// Lowers alpha by 5 per tick, 51 ticks from 255 to 0, then loads the title resources,
		// which switch to state 2.
		if (alpha > 0)
		{
			alpha = alpha - 5;
		}
		else
		{
			introDone = true;
			loadGameResources();
		}
	}

	public void updateWorld()
	{
		// World tick order: rebuild the visible units, meet enemies, check triggers, move the
		// player, then ease the camera toward the player.
		updateVisible();

		checkNpcContact();

		updateTriggers();
		updateMovement();
		
		centerCamera(player, false);
	}

	public void updateCameraMove()
	{
		// Mode 0 steps the centre toward fromX, fromY by targetX and targetY and stops at the
		// target: with step 4 from 100 to 110 it goes 104, 108, 110.
		boolean done = false;
		
		if (targetMode == 0)
		{
			if (originX < fromX)
			{
				originX = originX + targetX;
				if (originX > fromX)
					originX = fromX;
			}
			else if (originX > fromX)
			{
				originX = originX - targetX;
				if (originX < fromX)
					originX = fromX;
			}
			
			if (originY < fromY)
			{
				originY = originY + targetY;
				if (originY > fromY)
					originY = fromY;
			}
			else if (originY > fromY)
			{
				originY = originY - targetY;
				if (originY < fromY)
					originY = fromY;
			}

			if (originX == fromX && originY == fromY)
			{
				done = true;
			}		
		}
		else if (targetMode == 1)
		{
			// Mode 1 applies a fixed delta per tick for sweepLength ticks, counted in sweepElapsed.
			if (sweepElapsed < sweepLength)
			{
				sweepElapsed++;

				originX = originX + targetX;
				originY = originY + targetY;
			}
			else
			{
				done = true;
			}
		}
		
		// The clamped camera is applied every tick; reaching the target returns to the world and
		// resumes the script.
		setCamera(originX, originY);
		characterPool.setView(cameraX, cameraY);
		updateVisible();

		if (done)
		{
			Draw.resetKeys();

			savedState = screenState;
			
			// return to the world state
			screenState = 5;
			resumeScript();
		}
	}

	public void rebuildVisibleList()
	{
		// Keeps units that are not removed, leaving out type 3 units while needMapRefresh is off.
		// A type 1 unit in state 2 that the player is no longer linked to is unlinked.
		entities.removeAllElements();
		
		for (int i = 0; i < npcList.size(); i++)
		{
			Entity entity = (Entity) npcList.elementAt(i);
			if (entity == null || entity.removed)
				continue;
			
			if (entity.type == 3 && !needMapRefresh)
			{			
				continue;
			}

			entity.refresh();
			
			if (entity.type == 1)
			{
				MapUnit npc = (MapUnit) entity;
				if (npc.state == 2)
				{
					if (!player.isLinked(npc))
					{
						npc.unlink();
					}
				}
			}
			
			// Under an opaque fade only units on fadeTargetRows stay; otherwise only units inside
			// the view rectangle.
			if (fadeActive && fadeAlpha >= 255)
			{
				// check target rows
				if (fadeTargetRows != null)
				{
					for (int j = 0; j < fadeTargetRows.length; j++)
					{
						if (entity.row == fadeTargetRows[j])
						{
							entities.addElement(entity);
							break;
						}
					}
				}
			}
			else if (entity.isInView(cameraX, cameraY, 240, 320))
			{
				// cull out invisible npcs
				entities.addElement(entity);
			}
		}
	}

	public void updateVisible()
	{
		// Rebuilds the visible units, then eases the camera toward the followed unit, if any.
		rebuildVisibleList();
				
		if (selectedNpc != null)
		{
			centerCamera(selectedNpc, false);
		}
	}

	public void resetMusicFlag()
	{
		// Stops the music and clears the MIDlet's music flag.
		stopMusic();
		DoMidlet.instance.musicOn = false;
	}

	public void adjustSlider()
	{
		// Left lowers and right raises the volume by 20, wrapping: 0 left gives 100, 100 right
		// gives 0, and 30 left gives 10. A change to 0 stops the music; any other change plays the
		// current track at the new volume.
		int lastTime = musicVolume;
		
		if (isLeftHeld())
		{
			if (musicVolume == 0)
			{
				musicVolume = 100;
			}
			else
			{
				musicVolume = musicVolume - 20;
				if (musicVolume < 0)
				{
					musicVolume = 0;
				}
			}
		} 
		else if (isRightHeld())
		{
			if (musicVolume == 100)
			{
				musicVolume = 0;
			}
			else
			{
				musicVolume = musicVolume + 20;
				if (musicVolume > 100)
				{
					musicVolume = 100;
				}
			}
		}
		
		if (lastTime != musicVolume)
		{
			if (musicVolume == 0)
			{
				stopMusic();
			}
			else
			{
				resumeMusic();
			}
		}
	}

	public void paintBar(Graphics g, Menu slider, int baseX, int baseY, byte paintFlags)
	{
		// Draws the cursor box behind the selected row, then the menu and a scroll bar to its
		// right; an empty menu draws nothing.
		if (slider.getItemCount() <= 0)
			return;
		
		Draw.resetClip(g);
		int[] normalStyle = new int[] { 0xffffff, 0, 2 };
		int[] selStyle = new int[] { 0xffd572, 0, 2 };

		int menuWidth = slider.getWidth();
		int menuHeight = slider.getHeight();
		
		int posX = baseX;
		int posY = baseY;
		g.setColor(0x713c01);
		
		// The cursor box spans the row at the menu's cursor, a little wider than the menu.
		int cellHeight = slider.getItemHeight();
		int cursorY = posY + slider.getCursorRow() * cellHeight;
 		g.drawRect(posX - 5, cursorY, menuWidth + 9, cellHeight - 1);
		g.fillRect(posX - 3, cursorY + 2, menuWidth + 6, cellHeight - 4);
		
		slider.paint(g, posX, posY, normalStyle, selStyle, paintFlags);		

		paintBarFill(g, slider, posX, posY, menuWidth, menuHeight);
	}

	// draws the scroll bar to the right of the menu
	private void paintBarFill(Graphics g, Menu slider, int baseX, int baseY, int menuWidth, int height)
	{
		// The thumb height is the inner height divided by the item count, at least 3: with 5 items
		// in a 102 pixel bar (100 inside) it is 20 tall and item 2 starts at 40.
		Draw.resetClip(g);
		int barX = baseX + menuWidth + 6 + 1;
		int barY = baseY;
		int barWidth = 6;
		int barHeight = height;
		
		Collision.drawBox(g, barX, barY, barWidth, barHeight, 0x713c01, -1, true);
		
		int thumbWidth = 4;
		int h = barHeight - 1 - 1;
		int thumbHeight = h / slider.getItemCount();
		if (thumbHeight < 3)
			thumbHeight = 3;
		
		int thumbX = 1;
		int topMargin = slider.selectedIndex() * h / slider.getItemCount();
		if (topMargin + thumbHeight > h)
			topMargin = h - thumbHeight;

		Collision.drawBox(g, barX + thumbX, barY + topMargin + 1, thumbWidth, thumbHeight, 0xffd572, -1, true);					
	}

	public void paintAmountPanel(Graphics g, int panelX, int panelY)
	{
		// Volume panel: the label, the value centred in a field as wide as "100", and an arrow on
		// each side.
		Draw.resetClip(g);

		int width = 240 - (panelX << 1);
		int height = Draw.font.lineHeight() + 20;
		drawPanel(g, panelX, panelY, width, height, true);
		
		Draw.resetClip(g);

		int valueWidth = Draw.font.stringWidth("100");
		int posX = panelX + (width - (Draw.font.stringWidth(musicLabel) + valueWidth + 60)) / 2;
		int posY = panelY + (height - Draw.font.lineHeight()) / 2;
		Draw.font.drawString(g, musicLabel, posX, posY, 0xffffff, 0, (byte) 2);
		Draw.font.drawGradientString(g, musicLabel, posX, posY, colorPalette, (byte) 0);

		int valueX = posX + Draw.font.stringWidth(musicLabel) + 50;
		int valueOffset = (valueWidth - Draw.font.stringWidth(String.valueOf(musicVolume))) / 2;
		Draw.font.drawString(g, String.valueOf(musicVolume), valueX + valueOffset, posY, 0xffffff, 0, (byte) 2);
		
		int arrowY = posY + (Draw.font.lineHeight() - 12) / 2 + 2;
		Collision.drawTransformed(g, arrowImage, valueX - 11, arrowY, 5);
		Collision.drawTransformed(g, arrowImage, valueX + valueWidth + 2, arrowY, 6);
	}

	public Player findPartyMember(int id)
	{
		for (int i = 0; i < partyMembers.size(); i++)
		{
			Player member = (Player) partyMembers.elementAt(i);
			if (member.id == id)
			{
				return member;
			}			
		}
		return null;
	}

	public int getMemberLevel(int id)
	{
		for (int i = 0; i < partyMembers.size(); i++)
		{
			Player member = (Player) partyMembers.elementAt(i);
			if (member.id == id)
			{
				return member.level;
			}			
		}
		return -1;
	}

	//checking the input devices
	/** Runs after each frame's input: in the world state, presses left unread are dropped. */
	public void dropUnreadInput()
	{
		if (isLocked)
		{
			Draw.flushInput();
			return;
		}

		switch (screenState)
		{
		case 5:
			if (Draw.isKeyPressed())
			{
				if (player.moveMode == 1)
					player.setMoveMode((byte) 0);
				
				Draw.resetKeys();
			}				
			break;
		}
	}

	public void openSkillMenu()
	{
		buildSkillMenu();
		
		screenState = 30;
	}

	public void buildSkillMenu()
	{
		// rebuild skill menu
		int count = shopOptions.length;
		String[] options = null;
		
		if (hasSpecialAttack)
		{
			options = shopOptions;
		}
		else
		{
			options = new String[shopOptions.length - 1];
			for (int i = 0; i < options.length; i++)
			{
				options[i] = shopOptions[i];
			}
		}
		
		int width = 130;
		int height = Draw.font.lineHeight() + 2;
		skillMenu = new Menu(options, width, height, count, Draw.font);
	}

	public void paintPopup(Graphics g)
	{
		// paint the scene underneath
		renderFrame(g);

		Draw.resetClip(g);
		
		// The shop menu is centred on a panel 40 pixels wider and 20 taller than the menu.
		int popupWidth = skillMenu.getWidth();
		int popupHeight = skillMenu.getHeight();
		
		drawPanel(g, ((240 - popupWidth) >> 1) - 20, 
				((320 - popupHeight) >> 1) - 10, 
				popupWidth + 40, popupHeight + 20, true);
		paintBar(g, skillMenu, (240 - skillMenu.getWidth()) / 2, 
				(320 - skillMenu.getHeight()) / 2, (byte) 0);		
	}

    /**
     * Lets a caller write throw rethrow(t) for any Throwable: an unchecked one is returned (or
     * thrown, for an Error) as it is, a checked one wrapped in a RuntimeException.
     */
    static RuntimeException rethrow(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t.toString());
    }

    /** On leaving the game: the "more games" carousel (state 33), from its first entry. */
    public void openGameCenterUrl() {
        showMap(0);
    }

    /** Leaves the "more games" carousel, and with it the game: run() ends and exits the MIDlet. */
    public void closeScreen() {
        DoMidlet.instance.running = false;
    }

    /** Puts the title menu cursor back on its first item. */
    public void prepareTitleMenu() {
        titleIndex = 0;
        menuTick = 0;
    }
}
