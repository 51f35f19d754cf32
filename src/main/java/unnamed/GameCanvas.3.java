package unnamed;

import com.game5a.client.DoMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
  implements GameListener, Runnable, ChangeListener
{
  Dialog currentPanel;
  public static Animation frameAnim;
  public static byte screenState;

  public String label;
  private Image background;

  private Image backgroundImage;

  Image screenImage;

  private ScriptRunner scriptRunner;

  private String menuTitle;

  private String currentScript;

  private byte resumeWaitState;

  private byte savedState;

  public boolean paused;
  public boolean autoMode;

  public static GameCanvas instance;
  public static CharacterPool characterPool;
  static int cameraX;
  static int cameraY;
  int counter;
  public static CharacterData[] itemKinds;
  public Player player;
  public static Inventory inventory;
  public static int gameSpeed = 1;
  public static Vector partyMembers = new Vector();
  public static Vector reserveMembers = new Vector();
  public static Vector entities = new Vector();

  public String heroName;
  public static boolean suspended;
  public int selectedIndex;
  public boolean keepState;
  public static byte difficulty;
  int battleTicks;
  int battleStep;
  private Image titleImage;
  Vector particles;
  int sparkleInterval;
  int sparkleTimer;
  public ImageLoader imageLoader;
  Vector enemyPool = new Vector();
  public static Vector activeQuests = new Vector();

  String currentTrack;
  String lastRoute;
  boolean fastMode = false;
  boolean restoreScene;
  int cursor;

  public static String imageExt = ".png";
  public static String picDir = "/pic/";
  public static String actionPath = "/action/";

  BattleController battle;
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
   * Both tables sum to 100 and hold one weight per spin result 0, 1 and 2, as laid out in
   * resolveSpin; betMode 0 picks the first table.
   */
  public static final byte[] betWeightsA = { 30, 50, 20 };
  public static final byte[] betWeightsB = { 60, 30, 10 };

  int spawnTimer;
  public String hintText;

  public static Animation spinAnim;
  public static Image[] ballImages;
  public static int cellGap = 10;

  public static final TextStyle defaultStyle2 = new TextStyle(16777215, 0, (byte)0);
  int bagCount;
  public static int lineGap = 10;
  int drawTimer;
  public int[] introFrames;
  public int[] introFrameLimits;
  public int introTimer;
  public byte stage;
  Dialog introText;
  public int introScroll;
  public Image introBanner;
  public Animation[] introAnims;
  public int animFrame;
  public int frameDelay;
  public Image titleLogo;
  public Image subtitleLogo;
  int fadeAlpha = 255;
  boolean introDone;
  public Vector pendingList;
  public Vector doneList;
  public int pendingCount;
  public int doneCount;
  public Image leftSoftKeyImage;
  public Image hintBagImage;
  public Image backButton;
  public Image scoreBar;
  public Image scorePanel;
  public Image numberOne;
  public Image numberSeven;

  public static byte menuState;

  public static String statusText;
  public static boolean loaded;

  public void resetSparkle()
  {
    // A roll of 2 gives a 100-tick wait, about 6 s at the run loop's 60 ms frame.
    this.sparkleInterval = (DrawUtil.random(1, 4) * 50);
    this.sparkleTimer = 0;
  }

  public void updateSparkle()
  {
    this.sparkleTimer += 1;

    if (this.sparkleTimer > this.sparkleInterval) {
      spawnSparkles(120, 275, 95, 35);
      resetSparkle();
    }
  }

  public void spawnSparkles(int x, int y, int width, int height)
  {
    int count = DrawUtil.random(5, 10);

    for (int i = 0; i < count; i++)
    {
      int type = DrawUtil.random(0, 3);

      int px = DrawUtil.random(x, x + width);
      int py = DrawUtil.random(y, y + height);

      Particle particle = new Particle(type, px, py);
      this.particles.addElement(particle);
    }
  }

  public void updateParticles()
  {
    for (int i = 0; i < this.particles.size(); i++) {
      Particle particle = (Particle)this.particles.elementAt(i);

      if (particle.finished) {
        // Stepping i back keeps the element that shifts into this slot from being skipped.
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
    this.imageLoader = new ImageLoader("/res.pak");

    this.backButton = this.imageLoader.loadImage(new StringBuffer().append("/fanhui").append(imageExt).toString());
    this.leftSoftKeyImage = DrawUtil.loadImage(new StringBuffer().append(picDir).append("caidan").append(imageExt).toString());
    this.hintBagImage = DrawUtil.loadImage(new StringBuffer().append(picDir).append("jinnang").append(imageExt).toString());
    this.scoreBar = DrawUtil.loadImage(new StringBuffer().append(picDir).append("xianping_s").append(imageExt).toString());
    this.scorePanel = DrawUtil.loadImage(new StringBuffer().append(picDir).append("xianping").append(imageExt).toString());
    this.numberOne = DrawUtil.loadImage(new StringBuffer().append(picDir).append("num1").append(imageExt).toString());
    this.numberSeven = DrawUtil.loadImage(new StringBuffer().append(picDir).append("num7").append(imageExt).toString());
    BattleController.backgroundImage = DrawUtil.loadImage(new StringBuffer().append(picDir).append("fight_back").append(imageExt).toString());

    String[] items = { "eff_qun", "bisha", "d_1", "xuanyun2" };
    effectAnim = loadAnimation(actionPath, "eff_qun", items);
    this.pendingList = new Vector();
    this.doneList = new Vector();
    this.pendingCount = 0;
    this.doneCount = 0;
  }

  public void loadIntroScreen()
  {
    this.introBanner = DrawUtil.loadImage(new StringBuffer().append(picDir).append("bhcg").append(imageExt).toString());
    this.introAnims = new Animation[2];
    this.animFrame = 0;
    this.frameDelay = 10;
    String[] items = { "xing", "n1" };
    this.introAnims[0] = loadAnimation(actionPath, "fresco_np1", items);
    String[] items2 = { "xing", "n2" };
    this.introAnims[1] = loadAnimation(actionPath, "fresco_np2", items2);
    // The logos and cover are loaded once and kept; releaseIntroScreen frees only the text, banner
    // and animations.
    if (this.titleLogo == null) {
      this.titleLogo = DrawUtil.loadImage(new StringBuffer().append("/pic/biaoti").append(imageExt).toString());
    }
    if (this.subtitleLogo == null) {
      this.subtitleLogo = DrawUtil.loadImage(new StringBuffer().append("/pic/xiaobiaoti").append(imageExt).toString());
    }
    if (this.titleImage == null) {
      this.titleImage = DrawUtil.loadImage(new StringBuffer().append("/pic/fengmian").append(imageExt).toString());
    }
    this.fadeAlpha = 255;
    this.introDone = false;
    this.introFrames = new int[2];
    this.introFrameLimits = new int[2];
    this.introFrames[0] = 0;
    this.introFrames[1] = 0;
    // Each limit comes from the second action of its animation, so both animations need at least
    // two actions.
    this.introFrameLimits[0] = this.introAnims[0].actions[1].duration;
    this.introFrameLimits[1] = this.introAnims[1].actions[1].duration;
    this.introText = new Dialog("\u98ce\u96e8\u4ea4\u52a0\u3001\u96f7\u7535\u5927\u4f5c\u4e4b\u591c\u2026\u2026\n\n\n\u5170\u82e5\u5bfa\u5185\u4e00\u540d\u5c0f\u6c99\u5f25\u6b63\u60f3\u4e3a\u83e9\u8428\u906e\u6321\u98ce\u96e8\uff0c\n\u5927\u6bbf\u4e0a\u753b\u58c1\uff0c\u7a81\u7136\u5f02\u53d8\uff0c\n\u753b\u58c1\u4e0a\u4ed9\u5973\u7adf\u7136\u4ece\u753b\u4e2d\u98d8\u7136\u800c\u51fa\uff0c\n\u968f\u5373\u5316\u6210\u6076\u9b54\u2026\u2026\n\n\n\u65b9\u4e08\u5f97\u77e5\uff0c\u4fbf\u4e0e\u4f17\u4f4d\u5f97\u5230\u9ad8\u50e7\u5171\u540c\u4f5c\u6cd5\uff0c\n\u4f01\u56fe\u5c06\u753b\u58c1\u4e2d\u7684\u5996\u9b54\u5ea6\u5316\uff0c\u8fd8\u5170\u82e5\u5bfa\u5f80\u65e5\u6e05\u51c0\u2026\u2026\n\n\n",
        200, Effects.smallFont, defaultStyle2, (byte)0);
    // The text view fills the 320-pixel height minus the banner and a 40-pixel margin.
    this.introText.setViewport(320 - this.introBanner.getHeight() - 40, Effects.smallFont.getHeight(), 1);
    this.introText.setAlignment((byte)2);
    this.introText.setScrollStep(1);
    this.introScroll = 0;
    this.introTimer = 0;
    playMusic("fengmian");
    Effects.clearKeys();
    this.stage = 0;
    screenState = 47;
  }

  public void releaseIntroScreen()
  {
    this.introText = null;
    this.introBanner = null;
    this.introAnims = null;
  }

  public void releaseBattleData()
  {
    Sound.setState((byte)0);
    characterPool = null;
    this.player = null;
    partyMembers.removeAllElements();
    clearEventQueues();
    Effects.animationCache.clear();
    
    // Requests a collection right after the battle references are dropped.
    System.gc();
  }

  public void startOrResume(int saveSlot)
  {
    // Old images are dropped before new resources load, so both sets are not held at once.
    releaseImages();
    loadResources();
    loadGameData();
    clearEventQueues();

    ScriptRunner.resetVariables();

    // Cleared before either branch so the flag starts false for new and loaded games.
    loaded = false;

    if (saveSlot < 0)
    {
      this.restoreScene = false;
      initNewGame();
      setScriptPath("start.s");
    } else {
      this.restoreScene = true;
      this.keepState = false;
      loadGame(saveSlot);
      // Uses heroName as the script path, so it reads whatever loadGame left in that field.
      setScriptPath(this.heroName);
    }
  }

  public void initNewGame()
  {
    activeQuests.removeAllElements();
    this.autoBattle = false;
    this.experience = 0;

    reserveMembers.removeAllElements();

    partyMembers.removeAllElements();

    // itemKinds must already be filled, as loadGameData is called first in startOrResume.
    this.player = new Player(itemKinds[0]);
    this.player.initialize();

    // The player is the first party member and is also queued as an event.
    addPartyMemberObject(this.player);

    addEvent(this.player);

    inventory = new Inventory();
    this.autoMode = true;
    suspended = false;
    difficulty = 0;
  }

  public void beginSpin(String hint, byte betMode) {
    this.betMode = betMode;
    ballImages = new Image[3];
    for (int i = 0; i < ballImages.length; i++) {
      ballImages[i] = DrawUtil.loadImage(new StringBuffer().append(picDir).append("ball").append(i).append(imageExt).toString());
    }
    
    Image[] frames = new Image[4];
    frames[0] = DrawUtil.loadImage(new StringBuffer().append(picDir).append("laohuji").append(imageExt).toString());
    frames[1] = ballImages[0];
    frames[2] = ballImages[1];
    frames[3] = ballImages[2];

    spinAnim = Animation.load(new StringBuffer().append(picDir).append("laohuji").append(".a2").toString(), frames);
    this.spawnTimer = 0;

    this.hintText = hint;
    if (this.hintText == null) {
      this.hintText = "确定键开始！";
    }
    screenState = 22;
    menuState = 0;
  }

  public void beginSpinAndRefresh(String hint, byte betMode) {
    beginSpin(hint, betMode);
    // The script stays paused until advancePhase or a fight calls resumeScript.
    pauseScript();
  }

  public void resolveSpin()
  {
    if (spinAnim == null) {
      return;
    }
    this.spawnTimer += 1;

    // The result is rolled only after the spin's first action has played out.
    if ((menuState == 1) && (this.spawnTimer > spinAnim.actions[1].duration)) {
      // 2: three of a kind, 1: a pair, otherwise three different balls
      int result = DrawUtil.weightedRandom(this.betMode == 0 ? betWeightsA : betWeightsB, true);
      // Each entry indexes the three-element ballImages array, so every branch below must keep it
      // in 0..2.
      int[] ballTypes = new int[3];
      if (result == 2) {
        int roll = DrawUtil.random(0, 3);
        ballTypes[2] = (ballTypes[1] = ballTypes[0] = roll);
      } else if (result == 1) {
        ballTypes[0] = DrawUtil.random(0, 3);
        ballTypes[1] = DrawUtil.random(0, 3);
        if (ballTypes[0] != ballTypes[1]) {
          // The first two balls differ, so copying one of them at index 0 or 1 gives exactly one
          // pair.
          ballTypes[2] = ballTypes[DrawUtil.random(0, 2)];
        } else {
          // The first two balls match, so the third is moved on by 1 or 2 modulo 3 to keep it
          // different; e.g. 1 + 2 = 3 becomes 0.
          ballTypes[2] = ((ballTypes[0] + DrawUtil.random(1, 3)) % 3);
        }
      } else {
        // Stepping by a value that is not a multiple of 3 gives three distinct balls; e.g. start
        // 2, step 1 gives 2, 0, 1.
        int step = DrawUtil.random(1, 3);
        ballTypes[0] = DrawUtil.random(0, 3);
        ballTypes[1] = ((ballTypes[0] + step) % 3);
        ballTypes[2] = ((ballTypes[1] + step) % 3);
      }
      ScriptRunner.setVariable("lastBet", result);

      for (int i = 0; i < 3; i++) {
        // Image slots 1..3 hold the balls set up in beginSpin; slot 0 is the machine image and is
        // left alone.
        spinAnim.setImage(i + 1, ballImages[ballTypes[i]]);
      }
      this.spawnTimer = 0;
      menuState = 2;
    }
  }

  public void advancePhase() {
    if (menuState == 0) {
      // Fire starts the spin in state 0; in state 2 it closes the machine and hands control back
      // to the script.
      if (isFireHeld()) {
        this.spawnTimer = 0;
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
    if (Effects.isKeyPressed(22, true))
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
    renderFrame(graphics);
    Effects.prepareGraphics(graphics);

    DrawUtil.fillTranslucentRect(graphics, -2013265920, 0, 0, 240, 320);

    int baseX = -1;
    int baseY = 60;
    if (menuState == 0) {
      spinAnim.drawLoop(graphics, 0, this.spawnTimer - 1, baseX, baseY, false);

      // Shows the hint on two ticks out of every four, so it blinks.
      if ((this.spawnTimer & 3) < 2) {
        Effects.prepareGraphics(graphics);
        // (240 - width) >> 1 centers the text, since subtraction binds tighter than the shift.
        Effects.font.drawString(graphics, this.hintText, 240 - Effects.font.stringWidth(this.hintText) >> 1, baseY + 150, 16776960, 0, (byte)1);
      }
    }
    else if (menuState == 1) {
      spinAnim.draw(graphics, 1, this.spawnTimer - 1, baseX, baseY, false);
    }
    else if (menuState == 2) {
      spinAnim.draw(graphics, 2, this.spawnTimer - 1, baseX, baseY, false);

      if (this.spawnTimer > spinAnim.actions[2].duration) {
        String msg = "确定键继续！";
        Effects.prepareGraphics(graphics);
        Effects.font.drawStringWithStyle(graphics, msg, 240 - 
          Effects.font.stringWidth(msg) >> 1, baseY + 150, 16776960, 0, 1, (byte)1);
      }
    }
  }

  public void beginFightAnim()
  {
    String[] items = { "heiyan", "lei", "duizhan", "bao2" };
    fightAnim = loadAnimation(actionPath, "doufa", items);
    this.animTick = 0;
    this.animProgress = 0;
    // battleAnim must already be loaded; only its first action sets the progress length.
    this.animLength = battleAnim.actions[0].duration;

    for (int i = 0; i < entities.size(); i++) {
      Entity entity = (Entity)entities.elementAt(i);
      
      if ((!entity.removed) && (entity.type == 3)) {
        MapUnit unit = (MapUnit)entity;
        
        if (unit.state == 0) {
          // Centers the unit on the 240-wide screen, then adds 40; e.g. width 40 gives cameraX +
          // 140.
          int hx = cameraX + (240 - unit.width >> 1) + 40;
          int hy = cameraY + 160 - 25;
          
          // The unit arrives over the length of the first fight action.
          unit.moveTo(hx, hy, fightAnim.actions[0].duration);
          
          unit.fighting = true;
        }
      }
    }
    screenState = 21;
  }

  public void startBattleRound()
  {
    this.autoBattle = true;
    this.experience = 5;

    this.animProgress = 0;
    this.animLength = battleAnim.actions[0].duration;
  }

  public void updateFight()
  {
    updateVisible();
    
    this.animTick += 1;

    if (this.animProgress < this.animLength) {
      this.animProgress += 1;
    }
    
    // The fight ends only after action 5's duration; each fighting unit then grants one reward
    // roll and is removed.
    if (this.animTick > fightAnim.actions[5].duration) {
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
      // A saved state of 26 is kept, so returning to it survives the fight.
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
    int w = this.currentPanel.getWidth();
    int h = Effects.smallFont.getHeight();
    int panelX = (240 - w) / 2;
    int panelY = (320 - h) / 2 - 10;

    int panelH = this.currentPanel.getHeight() + 20;

    drawPanel(graphics, 0, panelY - 10, 240, panelH, true);

    frameAnim.drawLoop(graphics, 0, DrawUtil.frameCount, 120, panelY + panelH + 5, false);

    graphics.setColor(16777215);
    Effects.prepareGraphics(graphics);
    this.currentPanel.paint(graphics, panelX, panelY);
  }

  boolean ready = false;

  public static String lossPrefix = "失去：\n";
  public static String silverLabel = "银两";
  public static String skillLabel = "习得技能：\n";
  public static String levelUpPrefix = "等级提升：";
  public static String expGainPrefix = "获得经验：";
  public static String goldRewardLabel = "获得银两：";
  public static String soulText = "摄魂：";

  public static String leaveTeamLabel = "离开队伍";
  public static String musicLabel = "音乐";
  public static String yesLabel = "是";
  public static String noLabel = "否";
  public static String[] equipOptions = { "装备", "取消" };
  public static String[][] menuLabels = { { "更换装备", "卸下", "取消" }, { "卸下", "取消" } };

  public static String horizontalBlockedMsg = "本游戏不支持横屏操作";

  public void addEnemy(int id, int levelMin, int levelMax)
  {
    Cell enemy = new Cell(id, levelMin, levelMax);
    this.enemyPool.addElement(enemy);
  }

  public void applyRewards() {
    int size = 0;
    // A lone hero faces fewer rolled enemies than a larger party.
    if (partyMembers.size() == 1) {
      size = DrawUtil.random(1, 3);
    } else {
      size = DrawUtil.random(2, 4);
    }
    Cell[] enemies = new Cell[size];
    int moneyReward = 0;
    int expReward = 0;
    int soulReward = 0;
    
    for (int i = 0; i < size; i++) {
      Cell enemy = enemies[i] = pickRandomEnemy();
      Pet pet = enemy.pet;
      
      if (pet.moneyRange > 0) {
        moneyReward += DrawUtil.random(pet.moneyBase, pet.moneyBase + pet.moneyRange);
      }
      int exp = DrawUtil.random(pet.expBase, pet.expBase + pet.expRange);
      expReward += exp;
    }

    // Rewards are cut to 30 % with integer division; e.g. 47 becomes 14, and 3 becomes 0, so no
    // notice is shown.
    moneyReward = moneyReward * 30 / 100;
    expReward = expReward * 30 / 100;

    if (DrawUtil.random(0, 100) < 10) {
      soulReward = 1;
    }
    if (moneyReward > 0) {
      addNotice(new StringBuffer().append(goldRewardLabel).append(moneyReward).toString());
    }
    if (expReward > 0) {
      addNotice(new StringBuffer().append(expGainPrefix).append(expReward).toString());
    }
    if (soulReward > 0) {
      addNotice(new StringBuffer().append(soulText).append(soulReward).toString());
    }
    inventory.money += moneyReward;
    inventory.souls += soulReward;

    boolean noticed = false;
    for (int i = 0; i < partyMembers.size(); i++) {
      Player player = (Player)partyMembers.elementAt(i);

      player.experience += expReward;
      
      // Levels change only when experience strictly exceeds the threshold.
      if (player.experience > player.nextLevelExp) {
        noticed = true;
        player.setLevel(player.levelForExperience(), false);
      }
    }
    if (noticed) {
      // Runs once for the lead player even if several members levelled up.
      this.player.onLevelUp();
    }
  }

  public Cell pickRandomEnemy() {
    // Callers get null when no enemies were added with addEnemy.
    if (this.enemyPool.isEmpty()) {
      return null;
    }

    // Walks the cumulative weights; e.g. weights 30 and 50 with a roll of 40 skip the first (40 >=
    // 30) and take the second (10 < 50).
    int totalRate = DrawUtil.randomWeight();
    for (int i = 0; i < this.enemyPool.size(); i++) {
      Cell enemy = (Cell)this.enemyPool.elementAt(i);

      if (totalRate < enemy.weight) {
        return enemy;
      }
      totalRate -= enemy.weight;
    }

    // Reached only if the roll is at least the sum of all weights; falls back to an even pick.
    int index = DrawUtil.random(0, this.enemyPool.size());
    return (Cell)this.enemyPool.elementAt(index);
  }

  public void startRandomBattle()
  {
    if (this.enemyPool.isEmpty()) {
      return;
    }
    int size = 0;
    if (partyMembers.size() == 1) {
      size = DrawUtil.random(1, 3);
    } else {
      size = DrawUtil.random(2, 4);
    }
    Cell[] enemies = new Cell[size];
    
    for (int i = 0; i < size; i++) {
      enemies[i] = pickRandomEnemy();
    }
    openBattle(true, enemies, null, false, 0);
  }

  public void openBattle(boolean showResult, Cell[] enemies, String bossName, boolean canFlee, int bgIndex)
  {
    updateNpcs();
    releaseImages();
    this.player.prepareForBattle();

    Player[] players = new Player[partyMembers.size()];
    // The battle gets a snapshot array, so later changes to partyMembers do not reach it.
    partyMembers.copyInto(players);

    this.battle.start(players, enemies, bossName, canFlee, bgIndex);
    
    // Remembers the track playing before the switch to battle music.
    this.lastRoute = this.currentTrack;
    playMusic("battle");
    screenState = 20;
  }

  public void openBattleWithEnemies(int enemyId1, int enemyId2, int enemyId3, int rank, String bossName, boolean canFlee, int bgIndex)
  {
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
    // With every id negative no battle opens and the script is not paused.
    if (list.size() == 0) {
      return;
    }
    Cell[] enemies = new Cell[list.size()];
    list.copyInto(enemies);

    // A negative rank keeps the level each Cell was built with.
    if (rank >= 0) {
      for (int i = 0; i < enemies.length; i++) {
        enemies[i].setLevel(rank);
      }
    }
    openBattle(true, enemies, bossName, canFlee, bgIndex);
    // Pausing after the battle opens makes the script wait for it to end.
    pauseScript();
  }

  public void run()
  {
    long frameStart = System.currentTimeMillis();
    while (DoMidlet.instance.running) {
      // While the canvas is hidden the loop only sleeps and runs no updates.
      if (!isShown()) {
        try {
          Thread.sleep(60L);
        }
        catch (Exception localException) {
        }
      }
      else if (this.paused) {
        // While paused only key 10 resumes; the screen is still repainted each pass.
        if (Effects.isKeyPressed(10, true)) {
          resumeMusic();
          this.paused = false;
        }
        repaint();
        serviceRepaints();
     }  else {
        // New scripts start only in run modes 0 and 3; in other modes a script already running is
        // resumed while screenState is 5.
        if ((this.resumeWaitState == 0) || (this.resumeWaitState == 3)) {
          if (this.menuTitle != null)
          {
            System.out.println(new StringBuffer().append("Run Script: ").append(this.menuTitle).toString());

            if (this.scriptRunner == null) {
              this.scriptRunner = new ScriptRunner(instance);
            }
            this.currentScript = this.menuTitle;
            this.menuTitle = null;

            this.scriptRunner.runScript(new StringBuffer().append("/script/").append(this.currentScript).toString());
            // Skips this frame's update and sleep and goes straight back to the loop check.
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
          handleExit();
          DrawUtil.advanceFrame();
          tick();

          repaint();
          serviceRepaints();
        } catch (Throwable t) {
          t.printStackTrace();
        }
        finally {
          // aim for about 60 ms per frame, sleeping at least 5 ms
          long delay = 60L - (System.currentTimeMillis() - frameStart);
          // E.g. a 20 ms frame sleeps 40 ms; a 70 ms frame still sleeps 5 ms.
          if (delay < 5L) delay = 5L;
          try
          {
            // Fast mode ignores the frame budget and sleeps only 1 ms.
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
    // Reached only once the midlet stops running.
    DoMidlet.instance.exit();
  }

  public byte getRunMode() {
    return this.resumeWaitState;
  }
  public void setRunMode(byte runMode) {
    this.resumeWaitState = runMode;
  }
}
