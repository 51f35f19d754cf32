package unnamed;

import com.game5a.client.DoMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that runs the game screens and music, keeps the settings record, and drives the purchase
 * flow, whose result comes back through onChanged.
 */
public class GameCanvas extends Canvas implements GameListener, Runnable, ChangeListener {

    boolean ready = false;

    public static String silverLabel = "银两";
    public static String skillLabel = "习得技能：\n";
    public static String expGainPrefix = "获得经验：";
    public static String goldRewardLabel = "获得银两：";
    public static String musicLabel = "音乐";
    public static String yesLabel = "是";
    public static String noLabel = "否";
    public static byte screenState;
    private Image background;
    public boolean paused;
    public boolean autoMode;
    public static String statusText;
    public static boolean loaded;
    private byte pausedState;
    private byte savedState;
    public static GameCanvas instance;
    public static Equipment[] equipments;
    public static Inventory inventory;
    public static int packCount = 1;
    public static int gameSpeed = 1;
    public static Vector partyMembers = new Vector();
    public int selectedIndex;
    public int tickCount;
    private Image titleImage;
    int menuTick;
    Menu2 shop;
    int idleCounter;
    public static boolean canUseSkill;
    public static int purchaseCount = 0;
    public static boolean hasSpecialAttack;
    public static boolean bossDefeated;
    public static boolean revived;
    public static boolean autoSave = true;
    MusicPlayer music;
    String currentTrack;
    int blinkTimer;
    public static String imageExt = ".png";
    public static String picDir = "/pic/";
    public static String actionPath = "/action/";
    BattleController battle;
    public static int buttonY = 100;
    public static int bonusDelay = 10;
    Dialog hud;
    int slotX;
    int slotY;
    int bagCount;
    byte slotCount;
    public static int cellSize = 10;
    public static int cellGap = 10;
    int drawTimer;
    int rewardLevel;
    int rewardType;
    int rewardCount;
    public Image bannerImage;
    public Animation[] animations;
    public int animIndex;
    public int animFrame;
    /**
     * Gradient colours handed to drawGradientString for the music question; entries repeat at both
     * ends, so the first and last bands keep one colour.
     */
    public static final int[] colorPalette = {-1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145,
            -8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725};
    private String channelCode = "APP_ID";
    private String channelSub = "CHANNEL_ID";
    /**
     * Indexed by productKind, so productKind must stay within 0 to 5.
     */
    private String[] productSuffixes = {"01", "02", "03", "04", "05", "06"};
    private int productKind;
    private String productName;
    private String supportPhone = "000-00000000";
    private int priceTier = 2;
    boolean closing;
    byte saveLevel;
    byte purchaseKind;
    String productDesc;
    byte savedStage;
    int extraReward;
    boolean pendingAction = false;

    public void showSkillInfo() {
        // Shows the offer as a menu; screenState is set afterwards so the menu is already built
        // when the next state runs.
        showChoiceMenu("开启清魄咒，瞬间秒杀地图敌人，直接获取一定经验和金钱奖励！并有几率取得<c=ff0000,000000,1>摄魂点，附赠双倍战斗金钱</c>", new String[]{"开启", "放弃"}, false);
        screenState = 49;
    }

    public void loadAssets() {
        bannerImage = Collision.loadImage(new StringBuffer().append(picDir).append("bhcg").append(imageExt).toString());
        animations = new Animation[2];
        animIndex = 0;
        animFrame = 10;
        String[] firstParts = new String[]{"xing", "n1"};
        animations[0] = loadAnimSet(actionPath, "fresco_np1", firstParts);
        String[] secondParts = new String[]{"xing", "n2"};
        animations[1] = loadAnimSet(actionPath, "fresco_np2", secondParts);
        if (hud != null) {
            // Lays the HUD out above the banner inside the 320 pixel height used in
            // drawMusicPrompt; a 60 pixel banner gives buttonY = 320 - 60 - 30 = 230.
            buttonY = 320 - bannerImage.getHeight() - 30;
            hud.setLayout(buttonY, Draw.font.getHeight(), bagCount);
            hud.setMode(slotCount);
            hud.setCount(bagCount);
        }

        screenState = 25;
        pauseScript();
    }

    /**
     * Counterpart to loadAssets; drops the banner and both animation sets and resets the frame
     * counters.
     */
    public void unloadAssets() {
        animations = null;
        bannerImage = null;
        animIndex = 0;
        animFrame = 0;
    }

    public void addGold(int amount) {
        inventory.gold += amount;
    }

    /**
     * memberIndex selects from partyMembers, which must hold Player objects; levelIndex selects
     * the entry in equipments whose bonuses are applied and listed.
     */
    public void upgradeFighter(int memberIndex, int levelIndex, boolean showMessage) {
        Player player = (Player) partyMembers.elementAt(memberIndex);
        player.applyLevelBonus(levelIndex);
        player.refreshStats();
        if (showMessage) {
            showDialog(new StringBuffer().append(player.info.name).append("\n").append(describeBonuses(levelIndex)).toString(), (byte) 0, (byte) 2, false);
            pauseScript();
        }

    }

    /**
     * Builds one line per nonzero bonus, in the fixed order hp, mp, attack, defense, magic attack,
     * magic defense, crit, dodge; zero bonuses add no line.
     */
    public String describeBonuses(int levelIndex) {
        String text = "";
        if (equipments[levelIndex].hpBonus > 0) {
            text = new StringBuffer().append(text).append("生命上限<c=06c81d,3c1500,1> + ").append(equipments[levelIndex].hpBonus).append("</c>\n").toString();
        } else if (equipments[levelIndex].hpBonus < 0) {
            text = new StringBuffer().append(text).append("生命上限<c=06c81d,3c1500,1> - ").append(equipments[levelIndex].hpBonus).append("</c>\n").toString();
        }

        if (equipments[levelIndex].mpBonus > 0) {
            text = new StringBuffer().append(text).append("真气上限<c=06c81d,3c1500,1> + ").append(equipments[levelIndex].mpBonus).append("</c>\n").toString();
        } else if (equipments[levelIndex].mpBonus < 0) {
            text = new StringBuffer().append(text).append("真气上限<c=06c81d,3c1500,1> - ").append(equipments[levelIndex].mpBonus).append("</c>\n").toString();
        }

        if (equipments[levelIndex].attackBonus > 0) {
            text = new StringBuffer().append(text).append("攻击上限<c=06c81d,3c1500,1> + ").append(equipments[levelIndex].attackBonus).append("</c>\n").toString();
        } else if (equipments[levelIndex].attackBonus < 0) {
            text = new StringBuffer().append(text).append("攻击上限<c=06c81d,3c1500,1> - ").append(equipments[levelIndex].attackBonus).append("</c>\n").toString();
        }

        if (equipments[levelIndex].defenseBonus > 0) {
            text = new StringBuffer().append(text).append("防御上限<c=06c81d,3c1500,1> + ").append(equipments[levelIndex].defenseBonus).append("</c>\n").toString();
        } else if (equipments[levelIndex].defenseBonus < 0) {
            text = new StringBuffer().append(text).append("防御上限<c=06c81d,3c1500,1> - ").append(equipments[levelIndex].defenseBonus).append("</c>\n").toString();
        }

        if (equipments[levelIndex].magicAttackBonus > 0) {
            text = new StringBuffer().append(text).append("魔攻上限<c=06c81d,3c1500,1> + ").append(equipments[levelIndex].magicAttackBonus).append("</c>\n").toString();
        } else if (equipments[levelIndex].magicAttackBonus < 0) {
            text = new StringBuffer().append(text).append("魔攻上限<c=06c81d,3c1500,1> - ").append(equipments[levelIndex].magicAttackBonus).append("</c>\n").toString();
        }

        if (equipments[levelIndex].magicDefenseBonus > 0) {
            text = new StringBuffer().append(text).append("魔防上限<c=06c81d,3c1500,1> + ").append(equipments[levelIndex].magicDefenseBonus).append("</c>\n").toString();
        } else if (equipments[levelIndex].magicDefenseBonus < 0) {
            text = new StringBuffer().append(text).append("魔防上限<c=06c81d,3c1500,1> - ").append(equipments[levelIndex].magicDefenseBonus).append("</c>\n").toString();
        }

        if (equipments[levelIndex].critBonus > 0) {
            text = new StringBuffer().append(text).append("暴击上限<c=06c81d,3c1500,1> + ").append(equipments[levelIndex].critBonus).append("</c>\n").toString();
        } else if (equipments[levelIndex].critBonus < 0) {
            text = new StringBuffer().append(text).append("暴击上限<c=06c81d,3c1500,1> - ").append(equipments[levelIndex].critBonus).append("</c>\n").toString();
        }

        if (equipments[levelIndex].dodgeBonus > 0) {
            text = new StringBuffer().append(text).append("闪避上限<c=06c81d,3c1500,1> + ").append(equipments[levelIndex].dodgeBonus).append("</c>\n").toString();
        } else if (equipments[levelIndex].dodgeBonus < 0) {
            text = new StringBuffer().append(text).append("闪避上限<c=06c81d,3c1500,1> - ").append(equipments[levelIndex].dodgeBonus).append("</c>\n").toString();
        }

        // Drop the trailing line break
        return text.substring(0, text.length() - 1);
    }

    public void playMusic(String track) {
        playTrack(track, true);
    }

    /**
     * The track is remembered even when music is off (blinkTimer not above 0), so resumeMusic can
     * start it once music is enabled.
     */
    public void playTrack(String track, boolean loop) {
        currentTrack = track;
        // blinkTimer is both the on/off switch and the volume passed to setVolume.
        if (blinkTimer > 0) {
            String path = new StringBuffer().append("/mid/").append(track).append(".mid").toString();
            if (music == null) {
                music = new MusicPlayer(path, "audio/midi", loop);
            } else if (music.path.compareTo(path) != 0) {
                music.load(path, "audio/midi", loop);
            }

            music.setVolume(blinkTimer);
            music.play();
        }

    }

    public void resumeMusic() {
        if (currentTrack != null) {
            playMusic(currentTrack);
        }

    }

    public void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
        }

    }

    /**
     * Reads the single settings record (id 1) of "HuaBiSet". The read order must match saveGame
     * field for field; with no record every field keeps its initial value, such as autoSave true
     * and packCount 1.
     */
    public void loadSave() {
        RecordStore store = null;
        ByteArrayInputStream input = null;
        DataInputStream data = null;

        try {
            store = RecordStore.openRecordStore("HuaBiSet", true);
            if (store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                input = new ByteArrayInputStream(record);
                data = new DataInputStream(input);
                // Stored as one byte, so only values from -128 to 127 round-trip.
                blinkTimer = data.readByte();
                purchaseCount = data.readInt();
                hasSpecialAttack = data.readBoolean();
                System.err.println(new StringBuffer().append("bBuyMust:").append(hasSpecialAttack).toString());
                bossDefeated = data.readBoolean();
                autoSave = data.readBoolean();
                saveLevel = data.readByte();
                packCount = data.readInt();
                gameSpeed = data.readInt();
                canUseSkill = data.readBoolean();
                data.close();
            }
        } catch (Exception e) {
            Collision.logError(e);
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

    /**
     * Writes the fields in the order loadSave reads them; overwrites record 1 when one exists,
     * otherwise adds it, so the store keeps one record.
     */
    public void saveGame() {
        ByteArrayOutputStream output = null;
        DataOutputStream data = null;

        try {
            RecordStore store = RecordStore.openRecordStore("HuaBiSet", true);
            output = new ByteArrayOutputStream();
            data = new DataOutputStream(output);
            // writeByte keeps only the low 8 bits of blinkTimer.
            data.writeByte(blinkTimer);
            data.writeInt(purchaseCount);
            data.writeBoolean(hasSpecialAttack);
            data.writeBoolean(bossDefeated);
            data.writeBoolean(autoSave);
            data.writeByte(saveLevel);
            data.writeInt(packCount);
            data.writeInt(gameSpeed);
            data.writeBoolean(canUseSkill);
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
            Collision.logError(e);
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
        if (titleImage != null) {
            graphics.drawImage(titleImage, 0, 0, 0);
            Collision.fillTranslucentRect(graphics, -2013265920, 0, 0, 240, 320);
        }

        drawPanel(graphics, 0, 0, 240, 320, true);
        Draw.setup(graphics);
        String question = "是否开启音乐？";
        // The shift binds looser than the subtraction, so this is (240 - width) / 2; a 100 pixel
        // string starts at x = 70.
        Draw.font.drawGradientString(graphics, question, 240 - Draw.font.stringWidth(question) >> 1, 128, colorPalette, (byte) 0);
        Draw.font.drawOutlinedString(graphics, "开启", 10, 320 - Draw.font.getHeight() - 5, -1, -16776961, (byte) 2);
        String closeLabel = "关闭";
        Draw.font.drawOutlinedString(graphics, closeLabel, 240 - Draw.font.stringWidth(closeLabel) - 10, 320 - Draw.font.getHeight() - 5, -1, -16776961, (byte) 2);
    }

    private void openPurchase() {
        PurchaseForm form = new PurchaseForm(DoMidlet.instance, DoMidlet.returnScreen, channelCode, channelSub, productSuffixes[productKind], "000", priceTier, productName, productDesc, supportPhone);
        form.setListener(instance);
        DoMidlet.display.setCurrent(form);
    }

    /**
     * purchaseKind (0, 1, 2, 5, 6, 7) chooses the reward later given by applyPurchaseReward, while
     * productKind chooses the product suffix; the two numberings differ.
     */
    public void setProduct(byte kind) {
        purchaseKind = kind;
        extraReward = 0;
        switch (purchaseKind) {
            case 0:
                productDesc = "开启后续剧情，激活全部游戏内容，附赠开宝箱和飞行功能。\n购买成功后，重新开始游戏此功能不再要求付费。\n请不要退出游戏回复信息\n";
                productName = "开启后续剧情";
                productKind = 0;
                priceTier = 4;
                // Only this kind carries saveLevel as extraReward; every other kind leaves it 0.
                extraReward = saveLevel;
                break;
            case 1:
                // Price shown for the next purchase; with purchaseCount 2 the text offers 10000 +
                // 2000 * 3 = 16000.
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

    /**
     * Runs once after each onChanged: closing blocks repeat calls until onChanged clears it.
     * screenState always returns to the state saved in onChanged.
     */
    public void finishPurchase() {
        if (!closing) {
            closing = true;
            if (pendingAction) {
                screenState = savedStage;
                applyPurchaseReward();
                resumeMusic();
            } else {
                screenState = savedStage;
                // On a failed revive bought during state 20, battle data is reloaded and the
                // battle reset.
                if (purchaseKind == 6) {
                    if (savedStage == 20) {
                        releaseBattleData();
                        loadGameResources();
                        battle.reset();
                        stopScript();
                    }
                } else if (purchaseKind == 0) {
                    // A failed purchase of the story unlock still starts the game, saving
                    // hasSpecialAttack as false.
                    startGame(false);
                }

                resumeMusic();
            }

        }
    }

    /**
     * Reward keyed by purchaseKind; kinds 3, 4 and unknown values give nothing, and every kind
     * ends by rebuilding the skill menu.
     */
    public void applyPurchaseReward() {
        switch (purchaseKind) {
            case 0:
                startGame(true);
                break;
            case 1:
                // The count is raised before the amount is worked out, so the silver matches the
                // price shown in setProduct: from 2 earlier purchases, 10000 + 2000 * 3 = 16000.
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
                    // Each party member goes up two levels.
                    member.setLevel(member.level + 2);
                }

                battle.won = true;
        }

        buildSkillMenu();
    }

    /**
     * Saves at once so the unlock flag and autoSave survive a restart.
     */
    public void startGame(boolean unlocked) {
        autoSave = true;
        hasSpecialAttack = unlocked;
        saveGame();
        savedState = pausedState;
        screenState = 5;
        resumeScript();
    }

    /**
     * Called with the purchase result; remembers the current screen in savedStage, reopens
     * finishPurchase and switches to state 31.
     */
    public void onChanged(boolean success) {
        if (success) {
            pendingAction = success;
        } else {
            pendingAction = success;
        }

        closing = false;
        savedStage = screenState;
        screenState = 31;
    }
}
