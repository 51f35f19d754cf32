package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main renderer and game state manager
 */
public class GameCanvas extends Canvas implements GameListener, Runnable, Paintable {

    boolean ready = false;
    
    // UI text constants (Chinese: loss warning, silver currency, skill acquisition)
    public static String lossPrefix = "失去：\n", silverLabel = "银两", skillLabel = "习得技能：\n";
    public static String levelUpPrefix = "等级提升：", expGainPrefix = "获得经验：", goldRewardLabel = "获得银两：";
    
    public static String leaveTeamLabel = "离开队伍", musicLabel = "音乐";
    
    public static String menuItems[] = {
        "记录", "读取", "设定", "回主菜单", "退出游戏"
    };
    public static Animation frameAnim;
    
    public static boolean musicEnabled = true;
    
    // Loading stage: 1 once the cover images are loaded, 2 once the menu resources are loaded
    public static byte screenState;
    
    public boolean autoMode;
    
    public static String statusText;
    
    public static boolean loaded;
    
    private byte savedState;
    
    public static CharacterPool characterPool;
    
    static int cameraX;
    
    static int cameraY;
    
    int counter;
    
    public static CharacterData[] itemKinds;
    
    public static Equip equips[];
    
    public static EquipTemplate equipTemplates[];
    
    public static Item[] monsterTemplates;
    
    public Player player;
    
    public static Inventory inventory;
    
    public static Vector partyMembers = new Vector();
    
    public static Vector reserveMembers = new Vector();
    
    public String heroName;
    
    public static boolean paused2;
    
    public int offsetY;
    
    public static byte difficulty;
    
    // Title screen image
    private Image titleImage;
    
    public static Image dotImage;
    
    Vector particles;
    
    public static boolean mcanRide;
    
    public static Vector activeQuests = new Vector();
    
    /**
     * The three slot arrays are indexed 0 to 2 and filled by loadSlotInfo from records 1 to 3.
     */
    public boolean savedSlotUsed[] = new boolean[3];
    
    public String savedSlotName[] = new String[3];
    
    public String savedSlotTime[] = new String[3];
    /**
     * Written as the first int of every save, and loadGame reads a save only when that int is 100.
     * Setting this to anything else makes new saves unloadable.
     */
    public static int maxCharge = 100;
    byte currentMapId;
    int animTimer;
    int agility;
    int restoreCameraX;
    
    int frameCount;
    
    public static String imageExt = ".png";
    public static String actionPath = "/action/";
    public static Animation faceEffect;
    public static Animation animSet;
    
    public static Image border;
    public static Image key0Image;
    
    public static Image arrowImage;
    public static Animation battleAnim;
    public static Image arrowImage2;
    
    public boolean autoBattle;
    
    public int experience;
    public static int buttonY = 100;
    
    int bagCount;
    int drawTimer;
    
    public Image leftImage;
    public Image rightImage;
    private Image cursorImage;
    private Image fontImage;
    Image loadingImage;
    
        /**************************************************加载存档信息***************************************************/
    //加载存档信息
    public void loadSlotInfo()
    {
        ByteArrayOutputStream bByteArrayOutputStream = null;
        DataOutputStream bDataOutputStream = null;
        ByteArrayInputStream bByteArrayInputStream = null;
        DataInputStream bDataInputStream = null;
        try 
        {
             // The index store "HuaBiDB" keeps one record per slot. Slot 0 maps to record id 1,
             // slot 1 to id 2 and slot 2 to id 3, since record ids start at 1.
             RecordStore recordStore = RecordStore.openRecordStore ("HuaBiDB", true);
             // On first run, three records are created, each holding a single false, so the
             // getRecord(a+1) reads below always find records 1 to 3.
             if(recordStore.getNumRecords()==0)//没有记录，初始化存档信息
             {
                 for(int a = 0; a < 3; a++)
                     {
                        bByteArrayOutputStream = new ByteArrayOutputStream();
                        bDataOutputStream = new DataOutputStream(bByteArrayOutputStream);
                        //初始默认3个存档记录，(1-3) byte
                        savedSlotUsed[a] = false; 
                        bDataOutputStream.writeBoolean(savedSlotUsed[a]);
                        bDataOutputStream.flush();
                        bByteArrayOutputStream.flush();
                        byte[] array = bByteArrayOutputStream.toByteArray();
                        recordStore.addRecord(array, 0, array.length);                         
                     }

             }
             else //读取存档信息
             {
                 for(int a = 0; a < 3; a++)
                 {
                    byte[] bbyte = recordStore.getRecord(a+1);
                    bByteArrayInputStream = new ByteArrayInputStream(bbyte);
                    bDataInputStream = new DataInputStream(bByteArrayInputStream);
                    savedSlotUsed[a] = bDataInputStream.readBoolean();
                    System.out.println("bDbHasRecords[i] = " + savedSlotUsed[a]);
                    
                    // A used slot also holds a name and four ints. For example, level 3, growth
                    // 12, charge 10 and exp 5 display as "12/3 10:5".
                    if(savedSlotUsed[a])//保存游戏，记录游戏进度
                    {
                        savedSlotName[a] = bDataInputStream.readUTF();
                        int level = bDataInputStream.readInt();
                        int growth = bDataInputStream.readInt();
                        int charge = bDataInputStream.readInt();
                        int exp = bDataInputStream.readInt();
                        savedSlotTime[a] = growth + "/" + level + " " + charge + ":" + exp;
                        System.out.println("recordTimes[i] = " + savedSlotTime[a]);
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
                    if (bDataOutputStream != null)
                    {
                        bDataOutputStream.close();
                    }
                    if (bByteArrayOutputStream != null)
                    {
                        bByteArrayOutputStream.close();
                    }
                    if (bDataInputStream != null) 
                    {
                        bDataInputStream.close();                
                    }
                    if (bByteArrayInputStream != null) 
                    {
                        bByteArrayInputStream.close();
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
        try
        {
            // Each slot has its own store, "HuaBiDB" plus the index, holding a single record with
            // id 1.
            RecordStore recordStore = RecordStore.openRecordStore("HuaBiDB" + recordIndex, true);
            // The first save adds record 1, and later saves overwrite it in place.
            if(recordStore.getNumRecords() == 0)//初始只有一条记录
            {
                recordStore.addRecord(data, 0, data.length);
            }else//更新信息时，已有记录
            {
                recordStore.setRecord(1, data, 0, data.length);
            }
            // Refreshes the slot index only after the save data has been stored.
            updateSlotInfo(recordIndex);
        } catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**********************************************从记录读取存档信息****************************************************/
    //从记录读取存档信息
    public byte[] readSlotRecord(int recordIndex)
    {
        try
        {
            // Opening with create set to true means an unused slot yields an empty store, and null
            // is returned.
            RecordStore recordstore = RecordStore.openRecordStore("HuaBiDB" + recordIndex, true);
            if(recordstore.getNumRecords() == 0)
                return null;
            byte abyte0[] = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            return abyte0;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Also returns null when opening or reading throws, so callers treat a failure like an
        // empty slot.
        return null;
    }
    
    /**********************************************存档日志********************************************************/
    //存档日志
    public void saveGame(int recordIndex)
    {
        ByteArrayOutputStream bByteArrayOutputStream = null;
        DataOutputStream bDataOutputStream = null;
        try
        {
            bByteArrayOutputStream = new ByteArrayOutputStream();
            bDataOutputStream = new DataOutputStream(bByteArrayOutputStream);
            // Leads the record so loadGame can check it before anything else. Every later field
            // must be written in exactly the order loadGame reads it, because the stream carries
            // no field tags.
            bDataOutputStream.writeInt(maxCharge);
            
            Object obj[] = Storage.getVariablePairs();
            // getVariablePairs alternates name and Integer. Six elements give size 3, and an odd
            // trailing element would not be written.
            int size = obj.length / 2;
            bDataOutputStream.writeInt(size);
            for(int i = 0; i < size; i++)
            {
                bDataOutputStream.writeUTF((String)obj[i * 2]);
                bDataOutputStream.writeInt(((Integer)obj[i * 2 + 1]).intValue());
            }

            bDataOutputStream.writeUTF(heroName);
            
            bDataOutputStream.writeByte(((Player) player).mapId);
            bDataOutputStream.writeInt(player.tileX);
            bDataOutputStream.writeInt(player.tileY);
            bDataOutputStream.writeInt(cameraX);
            bDataOutputStream.writeInt(cameraY);
            
            size = partyMembers.size();
            bDataOutputStream.writeInt(size);

            for(int i = 0; i < size; i++)
            {
                Player member = (Player) partyMembers.elementAt(i);
                bDataOutputStream.writeShort(member.roleId);

                // Writes one short per equipment slot, with -1 for an empty slot. loadGame reads
                // equipment.length shorts for a freshly built Player, so both lengths must agree
                // or every later field shifts.
                for(int j = 0; j < member.equipment.length; j++)
                {
                    if(member.equipment[j] == null)
                    {
                        bDataOutputStream.writeShort(-1);
                        continue;
                    }
                    bDataOutputStream.writeShort(member.equipment[j].id);
                }

                bDataOutputStream.writeShort(member.level);

                int weaponCount = member.objects.size();
                bDataOutputStream.writeInt(weaponCount);

                for(int j = 0; j < weaponCount; j++)
                    bDataOutputStream.writeInt(((GameObject) member.objects.elementAt(j)).id);

                bDataOutputStream.writeInt(member.exp);
                bDataOutputStream.writeInt(member.hp);
                bDataOutputStream.writeInt(member.mp);
                bDataOutputStream.writeInt(member.maxHp);
                bDataOutputStream.writeInt(member.maxMp);
                bDataOutputStream.writeInt(member.attack);
                bDataOutputStream.writeInt(member.defense);
                bDataOutputStream.writeInt(member.speed);
                bDataOutputStream.writeInt(member.dodge);
                bDataOutputStream.writeInt(member.bonusMaxHp);
                bDataOutputStream.writeInt(member.bonusMaxMp);
                bDataOutputStream.writeInt(member.bonusAttack);
                bDataOutputStream.writeInt(member.bonusDefense);
                bDataOutputStream.writeInt(member.bonusSpeed);
                bDataOutputStream.writeInt(member.bonusDodge);
                bDataOutputStream.writeInt(member.critical);
                bDataOutputStream.writeInt(member.bonusCritical);
                bDataOutputStream.writeInt(member.luck);
                bDataOutputStream.writeInt(member.potential);
            }

            size = reserveMembers.size();
            bDataOutputStream.writeInt(size);

            for(int i = 0; i < size; i++)
            {
                Player reserve = (Player) reserveMembers.elementAt(i);
                bDataOutputStream.writeShort(reserve.roleId);

                for(int j = 0; j < reserve.equipment.length; j++)
                {
                    if(reserve.equipment[j] == null)
                    {
                        bDataOutputStream.writeShort(-1);
                        continue;
                    }
                    bDataOutputStream.writeShort(reserve.equipment[j].id);
                }

                bDataOutputStream.writeShort(reserve.level);

                int weaponCount = reserve.objects.size();
                bDataOutputStream.writeInt(weaponCount);
                
                for(int j = 0; j < weaponCount; j++)
                    bDataOutputStream.writeInt(((GameObject) reserve.objects.elementAt(j)).id);

                bDataOutputStream.writeInt(reserve.exp);
                bDataOutputStream.writeInt(reserve.hp);
                bDataOutputStream.writeInt(reserve.mp);
                bDataOutputStream.writeInt(reserve.maxHp);
                bDataOutputStream.writeInt(reserve.maxMp);
                bDataOutputStream.writeInt(reserve.attack);
                bDataOutputStream.writeInt(reserve.defense);
                bDataOutputStream.writeInt(reserve.speed);
                bDataOutputStream.writeInt(reserve.dodge);
                bDataOutputStream.writeInt(reserve.bonusMaxHp);
                bDataOutputStream.writeInt(reserve.bonusMaxMp);
                bDataOutputStream.writeInt(reserve.bonusAttack);
                bDataOutputStream.writeInt(reserve.bonusDefense);
                bDataOutputStream.writeInt(reserve.bonusSpeed);
                bDataOutputStream.writeInt(reserve.bonusDodge);
                bDataOutputStream.writeInt(reserve.critical);
                bDataOutputStream.writeInt(reserve.bonusCritical);
                bDataOutputStream.writeInt(reserve.luck);
                bDataOutputStream.writeInt(reserve.potential);
            }
            
            bDataOutputStream.writeBoolean(autoMode);
            bDataOutputStream.writeBoolean(musicEnabled);
            

            bDataOutputStream.writeInt(inventory.money);
            bDataOutputStream.writeInt(inventory.capacity);
            int propList[] = inventory.getPropList();
            if(propList == null)
            {
                bDataOutputStream.writeShort(0);
            } else
            {
                // propList holds id/amount pairs. The count written is the number of pairs while
                // every element is written, so a list of 6 ints gives a count of 3 followed by 6
                // shorts. loadGame reads id then amount per pair.
                bDataOutputStream.writeShort(propList.length / 2);
                for(int i = 0; i < propList.length; i++)
                    bDataOutputStream.writeShort(propList[i]);

            }
            int effectList[] = inventory.getEffectList();
            if(effectList == null)
            {
                bDataOutputStream.writeShort(0);
            } else
            {
                // Same pair layout as the prop list: count of pairs, then id and amount
                // alternating.
                bDataOutputStream.writeShort(effectList.length / 2);
                for(int i = 0; i < effectList.length; i++)
                    bDataOutputStream.writeShort(effectList[i]);

            }
            
            //write activeQuests
            size = activeQuests.size();
            bDataOutputStream.writeShort(size);
            if(size > 0)
            {
                // Quests are written from last to first, so on load they are met in reverse of the
                // current vector order.
                for(int i = size - 1; i >= 0; i--)
                {
                    TeamMember teammb = (TeamMember)activeQuests.elementAt(i);
                    bDataOutputStream.writeShort(teammb.data.id);
                    bDataOutputStream.writeByte(teammb.state);
                }

            }
            bDataOutputStream.writeBoolean(autoBattle);
            bDataOutputStream.writeInt(experience);
            bDataOutputStream.writeBoolean(paused2);
            bDataOutputStream.writeByte(difficulty);
            
            // No count is written. loadGame reads exactly itemKinds.length names, so the table
            // must have the same length when the save is read back.
            for(int i = 0; i < itemKinds.length; i++)
            {
                bDataOutputStream.writeUTF(itemKinds[i].name);
            }
           
            bDataOutputStream.flush();
            bByteArrayOutputStream.flush();

            byte[] bbyte = bByteArrayOutputStream.toByteArray();
            //存档数据记录
            writeSlotRecord(recordIndex, bbyte);

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(bDataOutputStream != null)
                {
                    bDataOutputStream.close();
                }
                if(bByteArrayOutputStream != null)
                {
                    bByteArrayOutputStream.close();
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
        // Stops any running script before the saved state starts overwriting fields it may be
        // using.
        stopScript();
        
        byte abyte0[] = readSlotRecord(recordIndex);
        if(abyte0 == null)
            return;
        
        ByteArrayInputStream bByteArrayInputStream = null;
        DataInputStream bDataInputStream = null;
        
        try
        {
            bByteArrayInputStream = new ByteArrayInputStream(abyte0);
            bDataInputStream = new DataInputStream(bByteArrayInputStream);
            // The first int is the value of maxCharge at save time. Only a save whose first int is
            // 100 is read; any other value leaves the current game state untouched.
            int version = bDataInputStream.readInt();       
            if(version == 100)
            {                
                int nparams = bDataInputStream.readInt();
                
                // Storage variables are restored first, so the "fly" check further down sees the
                // saved value.
                for(int i = 0; i < nparams; i++)
                    Storage.setVariable(bDataInputStream.readUTF(), bDataInputStream.readInt());

                heroName = bDataInputStream.readUTF();
                currentMapId = bDataInputStream.readByte();
                animTimer = bDataInputStream.readInt();
                agility = bDataInputStream.readInt();
                restoreCameraX = bDataInputStream.readInt();
                frameCount = bDataInputStream.readInt();
                // The party is cleared before reading. If the record is short or malformed, the
                // EOFException is caught below with the party and other state only partly
                // restored.
                partyMembers.removeAllElements();
                int nMembers = bDataInputStream.readInt();
                for(int j = 0; j < nMembers; j++)
                {
                    short base = bDataInputStream.readShort();
                    Player member = new Player(findItemById(base));
                    for(int k = 0; k < member.equipment.length; k++)
                    {
                        short itemId = bDataInputStream.readShort();
                        if(itemId >= 0)
                            member.equipment[k] = findTaskById(itemId);
                        else
                            member.equipment[k] = null;
                    }

                    // setLevel runs before the stat fields are read, so the saved stat values
                    // assigned next are what the member keeps. refreshStats runs only after all of
                    // them are in place.
                    member.setLevel(bDataInputStream.readShort());

                    int nObjects = bDataInputStream.readInt();
                    for(int k = 0; k < nObjects; k++)
                    {
                        int objId = bDataInputStream.readInt();
                        member.addObject(findObjectById(objId));
                    }
                    
                    member.exp = bDataInputStream.readInt();
                    member.hp = (short)bDataInputStream.readInt();
                    member.mp = bDataInputStream.readInt();
                    member.maxHp = bDataInputStream.readInt();
                    member.maxMp = bDataInputStream.readInt();
                    member.attack = bDataInputStream.readInt();
                    member.defense = bDataInputStream.readInt();
                    member.speed = bDataInputStream.readInt();
                    member.dodge = bDataInputStream.readInt();
                    member.bonusMaxHp = bDataInputStream.readInt();
                    member.bonusMaxMp = bDataInputStream.readInt();
                    member.bonusAttack = bDataInputStream.readInt();
                    member.bonusDefense = bDataInputStream.readInt();
                    member.bonusSpeed = bDataInputStream.readInt();
                    member.bonusDodge = bDataInputStream.readInt();
                    member.critical = bDataInputStream.readInt();
                    member.bonusCritical = bDataInputStream.readInt();
                    member.luck = bDataInputStream.readInt();
                    member.potential = bDataInputStream.readInt();
                    member.refreshStats();
                    addPartyMemberObject(member);
                }

                reserveMembers.removeAllElements();
                int nReserve = bDataInputStream.readInt();
                for(int i = 0; i < nReserve; i++)
                {
                    short base = bDataInputStream.readShort();
                    Player reserve = new Player(findItemById(base));
                    for(int j = 0; j < reserve.equipment.length; j++)
                    {
                        short itemId = bDataInputStream.readShort();
                        if(itemId >= 0)
                            reserve.equipment[j] = findTaskById(itemId);
                        else
                            reserve.equipment[j] = null;
                    }

                    reserve.setLevel(bDataInputStream.readShort());
                    int nObjects = bDataInputStream.readInt();
                    for(int k = 0; k < nObjects; k++)
                    {
                        int objId = bDataInputStream.readInt();
                        reserve.addObject(findObjectById(objId));
                    }

                    reserve.exp = bDataInputStream.readInt();
                    reserve.hp = (short)bDataInputStream.readInt();
                    reserve.mp = bDataInputStream.readInt();
                    reserve.maxHp = bDataInputStream.readInt();
                    reserve.maxMp = bDataInputStream.readInt();
                    reserve.attack = bDataInputStream.readInt();
                    reserve.defense = bDataInputStream.readInt();
                    reserve.speed = bDataInputStream.readInt();
                    reserve.dodge = bDataInputStream.readInt();
                    reserve.bonusMaxHp = bDataInputStream.readInt();
                    reserve.bonusMaxMp = bDataInputStream.readInt();
                    reserve.bonusAttack = bDataInputStream.readInt();
                    reserve.bonusDefense = bDataInputStream.readInt();
                    reserve.bonusSpeed = bDataInputStream.readInt();
                    reserve.bonusDodge = bDataInputStream.readInt();
                    reserve.critical = bDataInputStream.readInt();
                    reserve.bonusCritical = bDataInputStream.readInt();
                    reserve.luck = bDataInputStream.readInt();
                    reserve.potential = bDataInputStream.readInt();
                    reserve.refreshStats();
                    reserveMembers.addElement(reserve);
                }

                autoMode = bDataInputStream.readBoolean();
                musicEnabled = bDataInputStream.readBoolean();
                // Throws if the saved party was empty, and the exception ends the load through the
                // catch below.
                player = (Player)partyMembers.firstElement();
                if(Storage.getVariable("fly") == 0)
                    setFlyMode(false);
                else
                    setFlyMode(true);
                addEvent(player);
                // A fresh Inventory replaces the old one, so saved items are added to an empty bag
                // rather than merged.
                inventory = new Inventory();
                inventory.money = bDataInputStream.readInt();
                inventory.capacity = bDataInputStream.readInt();
                short nItems = bDataInputStream.readShort();
                if(nItems > 0)
                {
                    for(int i = 0; i < nItems; i++)
                    {
                        Prop item = findPropById(bDataInputStream.readShort());
                        short amount = bDataInputStream.readShort();
                        inventory.add(item, amount);
                    }
                }
                short nEquips = bDataInputStream.readShort();
                if(nEquips > 0)
                {
                    for(int i = 0; i < nEquips; i++)
                    {
                        Effect equip = findTaskById(bDataInputStream.readShort());
                        short amount = bDataInputStream.readShort();
                        inventory.add(equip, amount);
                    }
                }
                
                // The list is cleared here, and each saved entry is then looked up by id with its
                // state restored.
                activeQuests.removeAllElements();
                short questCount = bDataInputStream.readShort();
                if(questCount > 0)
                {
                    for(int i = 0; i < questCount; i++)
                    {
                        TeamMember member = getMember(bDataInputStream.readShort());
                        member.state = bDataInputStream.readByte();
                    }
                }
                autoBattle = bDataInputStream.readBoolean();
                experience = bDataInputStream.readInt();
                paused2 = bDataInputStream.readBoolean();
                difficulty = bDataInputStream.readByte();
                
                // Names are assigned by position, matching the order saveGame wrote them.
                for(int j = 0; j < itemKinds.length; j++)
                {
                    itemKinds[j].name = bDataInputStream.readUTF();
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
                if(bDataInputStream != null)
                    bDataInputStream.close();
                if(bByteArrayInputStream != null)
                    bByteArrayInputStream.close();
            }
            catch(IOException exception)
            {
                exception.printStackTrace();
            }
        }
     
    }
    
    
    public void loadTitleImages()
    {        
        
        loadingImage = null;
        titleImage = DrawUtil.loadImage("/pic/fengmian" + imageExt);
        border = DrawUtil.loadImage("/pic/d_zs" + imageExt);
        
        // Stage 1 means the cover and border images are present, and loadGameResources can reuse
        // the cover.
        screenState = 1;
    }
    
    public void loadGameResources()
    {
        // The effects cache is cleared before Effects.init runs at the end of this method.
        Effects.cache.clear();
        
        // Each resource is loaded only when null, so repeated calls reuse what is already held.
        // The images dropped by releaseImages are loaded again here.
        if(titleImage == null)
            titleImage = DrawUtil.loadImage("/pic/fengmian" + imageExt);
        if(leftImage == null)
            leftImage = DrawUtil.loadImage("/pic/biaoti" + imageExt);
        if(rightImage == null)
            rightImage = DrawUtil.loadImage("/pic/xiaobiaoti" + imageExt);
        if(cursorImage == null)
            cursorImage = DrawUtil.loadImage("/pic/biaoti2" + imageExt);
        if(fontImage == null)
            fontImage = DrawUtil.loadImage("/pic/mainfont" + imageExt);
        if(dotImage == null)
            dotImage = DrawUtil.loadImage("/pic/dian_f" + imageExt);
        
        // A new particle list is created on every call, dropping any previous particles.
        particles = new Vector();
        
        if(arrowImage == null)
            arrowImage = DrawUtil.loadImage("/pic/d_jt" + imageExt);
        if(key0Image == null)
            key0Image = DrawUtil.loadImage("/pic/key0" + imageExt);
        
        if(arrowImage2 == null)
            arrowImage2 = DrawUtil.loadImage("/pic/d_jt" + imageExt);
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
        mcanRide = true;
        prepareTitleMenu();
        
        playMusic("fengmian");
        Effects.init();
        // Set last, so stage 2 is reached only after every resource above and the title menu are
        // ready.
        screenState = 2;
    }
    
        /*****************************************游戏数据表加载***********************************************/
	//游戏数据表加载
    public void loadGameData()
    {  
        // The tables load in this fixed order, and the first exception stops the remaining loads
        // and is handed to DrawUtil.handleException.
        try
        {
            //加载各数据表
            loadItemTable("/role.tbd");
            loadSkillTable("/npc.tbd");
            loadMonsterTable("/enemy.tbd");
            loadObjectTable("/skill.tbd");
            loadPropTable("/item.tbd");
            loadTaskTable("/equip.tbd");
            loadPetTable("/drop.tbd");
            loadMonsterTable2("/task.tbd");
            loadGoodsTable("/xiuwei.tbd");
        }
        catch(Exception exception)
        {
            DrawUtil.handleException(exception);
        }
    }
    
    /**
     * Drops only the instance-held menu images. The static images and animations stay loaded for
     * the next loadGameResources call.
     */
    public void releaseImages()
    {
        cursorImage = null;
        fontImage = null;
        titleImage = null;
        leftImage = null;
        rightImage = null;
    }
    
    
}
