package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game screen that runs script commands. Most scene, party and menu state lives in static fields,
 * so it outlives any single canvas instance.
 */
public class GameCanvas extends Canvas implements Commandable,Runnable,Paintable{
    boolean active=false;
    public static String gainPrefix="\u83b7\u5f97\uFF1A\n";
    public static String lossPrefix="\u5931\u53bb\uFF1A\n";
    public static String silverLabel="\u94f6\u4e24";
    public static String skillLabel="\u4e60\u5f97\u6280\u80fd\uFF1A\n";
    public static String removeSkillPrefix="\u79fb\u9664\u6280\u80fd\uFF1A\n";
    public static String levelUpPrefix="\u7b49\u7ea7\u63d0\u5347\uFF1A";
    public static String expGainPrefix="\u83b7\u5f97\u7ecf\u9a8c\uFF1A";
    public static String goldRewardLabel="\u83b7\u5f97\u94f6\u4e24\uFF1A";
    public static String musicLabel="\u97f3\u4e50";
    public static String yesLabel="\u662f";
    public static String noLabel="\u5426";
    public static String horizontalBlockedMsg="\u672c\u6e38\u620f\u4e0d\u652f\u6301\u6a2a\u5c4f\u64cd\u4f5c";
    public static AnimationSet mainAnimationSet;
    public boolean dirty;
    public static boolean musicEnabled=true;
    /**
     * Screen state codes set in this class are 37 for the skill menu, 8 for the game menu and 26
     * for the help panel.
     */
    public static byte screenState;
    public static byte returnState;
    public static byte pendingState;
    public static AnimationSet selectedUnit;
    public int dragX;
    public int dragY;
    public int dragStep;
    Menu selectedDialog;
    public String label;
    private Image backgroundImage2;
    private Image background;
    public boolean blocked;
    public boolean autoMode;
    public static String statusText;
    public static boolean loaded;
    private byte viewMode;
    static int cameraX;
    static int cameraY;
    int[] fadeTargetRows;
    int counter;
    public static ActorInfo[] actorTable;
    public static Skill[] skillTable;
    public static PropData[] propTable;
    public static TaskData[] taskTable;
    public Hero player;
    public static Inventory inventory;
    /**
     * This list is static, so every canvas instance shares one party list.
     */
    public static Vector partyMembers=new Vector<>();
    public String heroName;
    public static boolean paused2;
    public String savedScriptPath;
    public int x;
    public int y;
    public byte savedDirection;
    public int depth;
    public int menuIndex;
    public boolean restoreHero;
    public boolean keepState;
    public static byte difficulty;
    SceneObject currentObject;
    public static final TextStyle altStyle=new TextStyle(16777215,0,(byte)2);
    int tick;
    public ImageLoader imageLoader;
    public static final TextStyle defaultStyle=new TextStyle(16777215,0,(byte)0);
    byte savedState;
    boolean canFly;
    boolean hasSpell;
    boolean needMapRefresh;
    boolean hasMessage;
    String pendingMessage;
    public static boolean hasSpecialAttack;
    public static int rate=100;
    boolean isLocked;
    public static String imageExt=".png";
    public static String actionPath="/action/";
    public static GameMenu gameData;
    public int cursorIndex;
    int cursorOffset;
    public int itemCount;
    int pageCount;
    public static int ratio=100;
    int pageIndex;
    int timer;
    public void announcePropGain(int propId,int count,boolean show){
        Prop prop=addProp(propId,count);
        if(show&&prop!=null){
            String text;
            // A negative count is shown with the loss prefix and its magnitude: -3 displays "× 3".
            // Zero counts as a gain. No dialog appears when addProp returns null.
            if(count<0){
                text=lossPrefix+prop.name+" \u00d7 "+(-count);
            }else{
                text=gainPrefix+prop.name+" \u00d7 "+count;
            }
            showDialog(text,(byte)0,(byte)0,false);
            // The script is paused after each announcement, so the following commands run only
            // once the dialog is dismissed.
            pauseScript();
        }
    }
    public void showSkillMenu(int skillId,int level,int weaponId){
        backgroundImage2=imageLoader.loadImage("/bj1"+imageExt);
        background=imageLoader.loadImage("/bj3"+imageExt);
        selectWeapon(weaponId);
        // The panel sits at x 128 and starts at y 59. The row pitch is one font line plus 2
        // pixels: a 12-pixel font gives 14.
        int menuX=3+125;
        int menuY=5+54;
        int menuW=Assets.font.lineHeight()+2;
        // The returned skill is used without a null check, so skillId must resolve to an entry.
        Skill skill=addTask(skillId,level);
        label=skill.name;
        selectedDialog=new Menu(skill.description,menuX,Assets.font,GameMenu.textStyle,(byte)1);
        selectedDialog.layout(menuY,menuW,1);
        // The previous screen is saved only when the skill menu is not already showing. Without
        // this guard, a second call would store 37 as the return state, and leaving the menu would
        // just reopen it.
        if(screenState!=37){
            savedState=screenState;
        }
        screenState=37;
        pauseScript();
    }
    public void selectWeapon(int weaponId){
        String[]names={"wuqi"};
        selectedUnit=loadAnimSet(actionPath,"wuqiwithout",names);
        dragX=weaponId;
        dragStep=0;
        // weaponId must be a valid index into the loaded sequences, or this throws. dragY takes
        // that sequence's frame count, while dragStep restarts at 0 for a fresh run through the
        // frames.
        dragY=selectedUnit.sequences[weaponId].frameCount;
    }
    public void announceSkillGain(int skillId,int count,boolean show){
        Skill skill=addTask(skillId,count);
        if(show&&skill!=null){
            String text;
            if(count<0){
                // Same format as announcePropGain, but with a double space before the
                // multiplication sign.
                text=lossPrefix+skill.name+"  \u00d7 "+(-count);
            }else{
                text=gainPrefix+skill.name+"  \u00d7 "+count;
            }
            showDialog(text,(byte)0,(byte)0,false);
            pauseScript();
        }
    }
    public void giveItem(int heroId,int itemId,boolean show){
        Hero hero=findNpcById2(heroId);
        // An unknown hero id ends the call silently. An unknown item id leaves the hero unchanged
        // and shows nothing.
        if(hero==null)
            return;
        Item item=findObjectById(itemId);
        if(item!=null){
            hero.addItem(item);
        }
        if(show&&item!=null){
            showDialog(hero.info.name+skillLabel+item.name,(byte)0,(byte)0,false);
            pauseScript();
        }
    }
    public void removeItem(int heroId,int itemId,boolean show){
        Hero hero=findNpcById2(heroId);
        if(hero==null)
            return;
        Item item=findObjectById(itemId);
        if(item!=null){
            hero.removeItem(item);
        }
        if(show&&item!=null){
            showDialog(hero.info.name+removeSkillPrefix+item.name,(byte)0,(byte)0,false);
            pauseScript();
        }
    }
    public void adjustHeroStat(int heroId,int value,boolean show,boolean flag){
        Hero hero=findNpcById2(heroId);
        if(hero==null)
            return;
        // The stat dialog reports the raw value passed in, not the hero's resulting level.
        hero.levelUp(value,flag);
        if(show){
            showDialog(hero.info.name+levelUpPrefix+value,(byte)0,(byte)0,false);
            pauseScript();
        }
    }
    public void addHeroExp(int heroId,int value,boolean show){
        Hero hero=findNpcById2(heroId);
        if(hero==null)
            return;
        hero.addExp(value);
        if(show){
            showDialog(hero.info.name+expGainPrefix+value,(byte)0,(byte)0,false);
            pauseScript();
        }
    }
    public void refreshHero(int heroId,int value){
        Hero hero=findNpcById2(heroId);
        if(hero==null)
            return;
        // Stats are reset, then the level is set, and recalculation runs last so it sees the new
        // level.
        hero.resetStats();
        hero.setLevel(value);
        hero.recalculateStats();
    }
    public void setFlying(boolean fly){
        try{
            if(fly){
                // The current animation is unloaded before the replacement loads. The "fly" value
                // is written only after the swap; if an earlier step throws, the stored value
                // stays as it was.
                player.unloadAnimation();
                String name="fei";
                String[]names={"fei","p1_f"};
                player.loadAnimation(name,names);
                player.refreshAnimation();
                player.setBlocking(false);
                ((Hero)player).grounded=false;
                player.flying=true;
                Storage.setInt("fly",1);
            }else{
                player.unloadAnimation();
                // Walking restores the animation of actorTable[0], so that entry must describe the
                // player's normal look.
                player.loadAnimation(actorTable[0].animName,actorTable[0].animParts);
                player.refreshAnimation();
                player.setBlocking(true);
                ((Hero)player).grounded=true;
                player.flying=false;
                Storage.setInt("fly",0);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public void refreshPartyMembers(){
        for(int idx=0;idx<partyMembers.size();idx++){
            ((Hero)partyMembers.elementAt(idx)).refresh();
        }
    }
    public void setPendingText(String text){
        // hasMessage always mirrors whether pendingMessage is non-null.
        if(text==null){
            hasMessage=false;
        }else{
            hasMessage=true;
        }
        pendingMessage=text;
    }
    public void beginGameMenu(byte value){
        gameData.open(value,false);
        // The current screen is kept in pendingState before switching to the game menu state 8.
        // There is no guard against storing 8 itself.
        pendingState=screenState;
        screenState=8;
        pauseScript();
    }
    public void beginGameMenuDirect(byte value){
        // This variant also marks the canvas dirty and calls the one-argument open instead of
        // open(value, false).
        dirty=true;
        gameData.open(value);
        pendingState=screenState;
        screenState=8;
        pauseScript();
    }
    public void resetProduct(){
        setProduct((byte)0);
        pauseScript();
    }
    public void setPausedFlag(boolean value){
        paused2=value;
    }
    public void setDifficulty(byte value){
        difficulty=value;
    }
    public void enterScriptScene(String path){
        // The path saved for the return trip is heroName, not the path being entered.
        // exitScriptScene later passes savedScriptPath back to setScriptPath.
        savedScriptPath=heroName;
        // Tile position, facing and camera are stored in x, y, savedDirection, depth and
        // menuIndex. keepState marks the player as inside the script scene, and tryEnterScene
        // checks it to refuse a second entry.
        x=player.tileX;
        y=player.tileY;
        savedDirection=((Hero)player).direction;
        depth=cameraX;
        menuIndex=cameraY;
        keepState=true;
        setScriptPath(path);
    }
    public void exitScriptScene(){
        keepState=false;
        // restoreHero is set before the path switch, so the saved position is flagged for reuse
        // when the previous scene loads.
        restoreHero=true;
        setScriptPath(savedScriptPath);
        try{
            // The stored "fly" value is reapplied on exit: 0 means walking and any other value
            // means flying. Reading or applying it may fail; that is only printed and does not
            // stop the exit.
            if(Storage.getInt("fly")==0){
                setFlying(false);
            }else{
                setFlying(true);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public void tryEnterScene(){
        // Entry needs paused2, which script opcode 123 sets. It is also refused while keepState
        // shows the player is already inside. Flight state is reapplied before the jump to path
        // "142".
        if(paused2){
            if(!keepState){
                try{
                    if(Storage.getInt("fly")==0){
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
            switch(opcode){
                case 32:
                    setScriptPath(Storage.argString(args,0));
                    break;
                case 33:
                    resetScene(Storage.argString(args,0));
                    break;
                case 34:
                    restoreSceneState();
                    break;
                case 35:
                    loadSceneMap(Storage.argString(args,0));
                    break;
                case 36:
                    placeHero(Storage.argInt(args,0),Storage.argInt(args,1),parseDirection(Storage.argString(args,2)));
                    break;
                case 37:
                    player.setDirection(parseDirection(Storage.argString(args,0)));
                    break;
                case 38:
                    spawnNpcOrPause(Storage.argInt(args,0),Storage.argInt(args,1),parseDirection(Storage.argString(args,2)),Storage.argInt(args,3),Storage.argInt(args,4),Storage.argString(args,5));
                    break;
                case 39:
                    startMove(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),Storage.argInt(args,3),Storage.argBool(args,4));
                    break;
                case 40:
                    startMoveRelative(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 41:
                    setCameraTarget(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 42:
                    startBattle(Storage.argInt(args,0));
                    break;
                case 43:
                    startSweep(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),Storage.argBool(args,3));
                    break;
                case 44:
                    startShake(Storage.argInt(args,0),Storage.argInt(args,1),(byte)Storage.argInt(args,2));
                    break;
                case 45:
                    isLocked=Storage.argBool(args,0);
                    break;
                case 46:
                    showHeadDialog(Storage.argString(args,0),Storage.argString(args,1),Storage.argInt(args,2),Storage.argInt(args,3));
                    break;
                case 47:
                    setTileText(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argString(args,2));
                    break;
                case 48:
                    setNpcParams(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),Storage.argInt(args,3));
                    break;
                case 49:
                    setNpcMode(Storage.argInt(args,0),parseDirection(Storage.argString(args,1)));
                    break;
                case 50:
                    moveNpcTo(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),parseDirection(Storage.argString(args,3)));
                    break;
                case 51:
                    setNpcText(Storage.argInt(args,0),Storage.argString(args,1));
                    break;
                case 52:
                    // The script flag is inverted before it is passed on: a true argument disables
                    // the NPC.
                    setNpcEnabled(Storage.argInt(args,0),!Storage.argBool(args,1));
                    break;
                case 53:
                    setNpcAnim(Storage.argInt(args,0),(byte)Storage.argInt(args,1),parseDirection(Storage.argString(args,2)),Storage.argInt(args,3));
                    break;
                case 54:
                    moveNpcToCell(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2));
                    break;
                case 55:
                    linkNpcs(Storage.argInt(args,0),Storage.argInt(args,1));
                    break;
                case 56:
                    selectUnit(Storage.argInt(args,0),Storage.argBool(args,1),Storage.argBool(args,2));
                    break;
                case 57:
                    setNpcSpeed(Storage.argInt(args,0),(byte)Storage.argInt(args,1),Storage.argInt(args,2));
                    break;
                case 58:
                    {
                        String text=Storage.argString(args,0);
                        boolean flag=Storage.argBool(args,1);
                        // Argument 2 gives the option count, and the options follow from index 3.
                        // For example, a count of 2 reads arguments 3 and 4. A negative count
                        // makes the array allocation throw.
                        String[]options=new String[Storage.argInt(args,2)];
                        for(int idx=0;idx<options.length;idx++){
                            options[idx]=Storage.argString(args,3+idx);
                        }
                        showChoiceDialog(text,options,flag);
                    }
                    break;
                case 59:
                    centerOnNpcById(Storage.argInt(args,0),Storage.argBool(args,1));
                    break;
                case 60:
                    // Colour arguments here and in opcodes 62 and 118 are parsed as base 16. The
                    // other numeric arguments use plain argInt.
                    setColorEffect(Storage.argIntRadix(args,0,16),Storage.argInt(args,1));
                    break;
                case 61:
                    setNpcBounds(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),Storage.argInt(args,3));
                    break;
                case 62:
                    startColorTransition(Storage.argIntRadix(args,0,16),Storage.argIntRadix(args,1,16),Storage.argInt(args,2),Storage.argInt(args,3));
                    break;
                case 63:
                    showEffect(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),(byte)Storage.argInt(args,3),(byte)Storage.argInt(args,4));
                    break;
                case 64:
                    startEffect(Storage.argInt(args,0));
                    break;
                case 65:
                    showDialogAndPause(Storage.argString(args,0),(byte)Storage.argInt(args,1),(byte)Storage.argInt(args,2),Storage.argBool(args,3),Storage.argBool(args,4));
                    break;
                case 66:
                    Storage.setInt("lastvalue",getTaskCount(Storage.argInt(args,0)));
                    break;
                case 67:
                    Storage.setInt("lastvalue",getPropCount(Storage.argInt(args,0)));
                    break;
                case 68:
                    addMember(Storage.argInt(args,0));
                    break;
                case 69:
                    moveMemberToReserve(Storage.argInt(args,0));
                    break;
                case 70:
                    reportExpChange(Storage.argInt(args,0),Storage.argBool(args,1));
                    break;
                case 71:
                    announceSkillGain(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 72:
                    announcePropGain(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 73:
                    giveItem(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 74:
                    removeItem(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 75:
                    adjustHeroStat(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2),Storage.argBool(args,3));
                    break;
                case 76:
                    addHeroExp(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 77:
                    setFlying(Storage.argBool(args,0));
                    break;
                case 78:
                    refreshPartyMembers();
                    break;
                case 79:
                    openBattleWithEnemies(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),Storage.argInt(args,3),Storage.argString(args,4),Storage.argBool(args,5),Storage.argInt(args,6));
                    break;
                case 80:
                    setNpcDirection(Storage.argInt(args,0),Storage.argInt(args,1));
                    break;
                case 81:
                    addEnemy(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2));
                    break;
                case 82:
                    setTileTextRange(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),Storage.argInt(args,3),Storage.argString(args,4));
                    break;
                case 83:
                    canFly=Storage.argBool(args,0);
                    break;
                case 84:
                    activateSceneEvent(Storage.argInt(args,0),Storage.argBool(args,1));
                    break;
                case 85:
                    notifyTaskUpdated(Storage.argInt(args,0),Storage.argBool(args,1));
                    break;
                case 86:
                    {
                        markTaskAccepted(Storage.argInt(args,0));
                        break;
                    }
                case 87:
                    notifyTaskFinished(Storage.argInt(args,0),Storage.argBool(args,1));
                    break;
                case 88:
                    {
                        removeTaskById(Storage.argInt(args,0));
                        break;
                    }
                case 89:
                    Storage.setInt("lastvalue",getTaskState(Storage.argInt(args,0)));
                    break;
                case 90:
                    Storage.setInt("lastvalue",inventory.amount);
                    break;
                case 91:
                    Storage.setInt("lastvalue",getItemCount(Storage.argInt(args,0)));
                    break;
                case 92:
                    showPortraitDialog(Storage.argString(args,0),(byte)Storage.argInt(args,1),Storage.argInt(args,2),(byte)Storage.argInt(args,3));
                    break;
                case 93:
                    moveCamera(Storage.argInt(args,0),Storage.argInt(args,1));
                    break;
                case 94:
                    finishScene();
                    break;
                case 95:
                    showMessage(Storage.argString(args,0));
                    break;
                case 96:
                    switchMap(Storage.argString(args,0),Storage.argBool(args,1),Storage.argInt(args,2),parseDirection(Storage.argString(args,3)));
                    break;
                case 97:
                    setMapFlag(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 98:
                    setPendingText(Storage.argString(args,0));
                    break;
                case 99:
                    refreshHero(Storage.argInt(args,0),Storage.argInt(args,1));
                    break;
                case 100:
                // Opcodes 100 and 107 are accepted but do nothing.
                case 107:
                    break;
                case 101:
                    Sound.play((byte)Storage.argInt(args,0));
                    break;
                case 102:
                    clearScene();
                    break;
                case 103:
                    placeNpc(Storage.argInt(args,0),Storage.argInt(args,1),parseDirection(Storage.argString(args,2)));
                    break;
                case 104:
                    showTip(Storage.argString(args,0),(byte)Storage.argInt(args,1));
                    break;
                case 105:
                    player.setBlocking(Storage.argBool(args,0));
                    break;
                case 106:
                    setNpcScript(Storage.argInt(args,0),Storage.argString(args,1));
                    break;
                case 108:
                    clearKeys();
                    refreshScreen();
                    break;
                case 109:
                    beginGameMenu((byte)Storage.argInt(args,0));
                    break;
                case 110:
                    resetProduct();
                    break;
                case 111:
                    // The boolean is turned into 1 or 0 because results pass through the integer
                    // "lastvalue" key.
                    if(hasSpecialAttack){
                        Storage.setInt("lastvalue",1);
                    }else{
                        Storage.setInt("lastvalue",0);
                    }
                    break;
                case 112:
                    hasSpell=Storage.argBool(args,0);
                    break;
                case 113:
                    scrollMap(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2),Storage.argInt(args,3),Storage.argBool(args,4));
                    break;
                case 114:
                    needMapRefresh=Storage.argBool(args,0);
                    break;
                case 115:
                    enterScriptScene(Storage.argString(args,0));
                    break;
                case 116:
                    exitScriptScene();
                    break;
                case 117:
                    {
                        // The old rows are always discarded first. A count of 0 or below leaves
                        // fadeTargetRows null, and otherwise rows come from arguments 1..count.
                        fadeTargetRows=null;
                        int count=Storage.argInt(args,0);
                        if(count>0){
                            fadeTargetRows=new int[count];
                            for(int idx=0;idx<count;idx++){
                                fadeTargetRows[idx]=Storage.argInt(args,idx+1);
                            }
                        }
                        break;
                    }
                case 118:
                    setFadeColor(Storage.argIntRadix(args,0,16),Storage.argInt(args,1));
                    break;
                case 119:
                    playMusic(Storage.argString(args,0));
                    break;
                case 120:
                    beginGameMenuDirect((byte)Storage.argInt(args,0));
                    break;
                case 121:
                    setSlotItem(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2));
                    break;
                case 122:
                    useItem(Storage.argInt(args,0),Storage.argInt(args,1));
                    break;
                case 123:
                    setPausedFlag(Storage.argBool(args,0));
                    break;
                case 124:
                    setDifficulty((byte)Storage.argInt(args,0));
                    break;
                case 125:
                    setItemName(Storage.argInt(args,0),Storage.argString(args,1));
                    break;
                case 126:
                    addGold(Storage.argInt(args,0));
                    break;
                case 127:
                    upgradeFighter(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argBool(args,2));
                    break;
                case 128:
                    showSkillMenu(Storage.argInt(args,0),Storage.argInt(args,1),Storage.argInt(args,2));
                    break;
                case 129:
                    autoMode=Storage.argBool(args,0);
                    break;
                case 130:
                    statusText=Storage.argString(args,0);
                    // Setting statusText also raises loaded; it is never cleared here.
                    loaded=true;
                    break;
                case 131:
                    musicEnabled=Storage.argBool(args,0);
                    break;
                case 132:
                    loadAssets();
                    break;
                case 133:
                    showSpecialHelp();
                    break;
                default:
                    // Unknown opcodes fail with the opcode in hex; for example, 134 gives "No
                    // Method..0x86". Every throwable is passed through rethrow, so a failing
                    // command never returns normally.
                    throw new Exception("No Method..0x"+Integer.toHexString(opcode));
            }
            // Every handled command returns 0. Query commands hand back their result only through
            // the "lastvalue" storage key.
            return 0;
        }catch(Throwable ex){
            throw rethrow(ex);
        }
    }
    public void showSpecialHelp(){
        currentPanel=new Menu(
            "<c=ff0000,000000,1> * \u952e</c>\u4f7f\u7528\u6e05\u9b44\u5492\n\u77ac\u95f4\u79d2\u6740\u5730\u56fe\u654c\u4eba\n\u76f4\u63a5\u83b7\u53d6\u5956\u52b1",
            220,
            Assets.font,
            defaultStyle,
            (byte)0
        );
        // The panel height is its line count times the font line height: 3 lines of a 12-pixel
        // font give 36.
        int height=currentPanel.lineCount()*Assets.font.lineHeight();
        currentPanel.layout(height,Assets.font.lineHeight(),2);
        // State 26 shows the help panel, and the script pauses until it is dismissed.
        screenState=26;
        pauseScript();
    }
    Menu currentPanel;
}
