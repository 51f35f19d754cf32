package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file shows one section of the GameCanvas class. The section handles the screen shake,
// the fade, flash, letterbox and wipe overlays, the soft-key hints, key input, and the loaders
// for the data tables. Members declared in other sections that this code calls:
// public void drawHud(Graphics graphics)
// private void drawScore(Graphics graphics)
// public void stopMusic()
public class GameCanvas extends Canvas implements GameListener, Runnable, ChangeListener
{
    boolean ready = false;
    public static String lossPrefix = "失去：\n";
    public static String silverLabel = "银两";
    public static String skillLabel = "习得技能：\n";
    public static String removeSkillPrefix = "移除技能：\n";
    public static String levelUpPrefix = "等级提升：";
    public static String[] equipOptions = {"装备", "取消"};
    public static String[] questOptions = {"接受任务", "拒绝任务"};
    public static String[] itemOptions = {"使用物品", "取消"};
    public static byte screenState;
    private Image backgroundImage;
    private Image overlayImage;
    public boolean paused;
    public boolean autoMode;
    Image bufferImage;
    private SubScreen subScreen;
    private byte subState;
    public static GameCanvas instance;
    Thread gameThread;
    public static CharacterPool characterPool;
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
    int letterboxTop;
    int letterboxBottom;
    byte letterOrientation;
    byte letterboxMode;

    boolean wipeActive;
    int wipeDuration;
    int wipeElapsed;

    public static CharacterData[] itemKinds;
    public static Equip[] equips;
    public static EquipTemplate[] equipTemplates;
    public Player player;
    public static Inventory inventory;
    public static Vector entities = new Vector();
    public String sceneName;
    public int selectedIndex;
    int animIndex;
    int scrollPos;
    int titleTicks;
    public static SceneData gameData;
    public int menuIndex;
    public static int cellSize = 10;

    private boolean shaking;
    private int shakeDuration;
    private int shakeElapsed;
    private int shakeAmount;
    private byte shakeAxis;
    private int shakeDx;
    private int shakeDy;

    public Image leftSoftKeyImage;
    public Image bagButton;
    public Image leftKeyIcon;
    public Image numberSeven;
    public static final int[] colorPalette =
        {
            -1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145,
            -8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725
        };

    // A negative duration stops the shake; a duration of 0 shakes until stopped.
    public void startShake(int duration, int amount, byte axis)
    {
        if (duration < 0)
        {
            shaking = false;
        }
        else
        {
            shakeDuration = duration;
            shakeAmount = amount;
            shakeAxis = axis;
            shakeElapsed = 0;
            shaking = true;
        }
    }

    /**
     * Moves the camera by this frame's shake offset and passes the new view to the character pool.
     * The offset is added straight onto cameraX and cameraY, so the caller must put the camera
     * back afterwards, as renderFrame does, or the offsets pile up. characterPool must be set
     * before this runs.
     */
    public void updateShake()
    {
        if (shaking)
        {
            // The stop test comes before the increment. A duration of N gives N shaken frames,
            // with shakeElapsed running from 1 to N. The frame that finds shakeElapsed equal to N
            // stops and applies no offset.
            if (shakeDuration > 0 && shakeElapsed >= shakeDuration)
            {
                shaking = false;
            }

            shakeElapsed++;
        }

        if (shaking)
        {
            if (shakeAxis == 0)
            {
                // The sign flips every frame: odd shakeElapsed gives +shakeAmount and even gives
                // -shakeAmount, so an amount of 3 runs +3, -3, +3. Axis 0 moves only x, axis 1
                // only y, and any other value moves both by the same offset.
                shakeDx = (-1 + (shakeElapsed & 1) * 2) * shakeAmount;
                shakeDy = 0;
            }
            else if (shakeAxis == 1)
            {
                shakeDx = 0;
                shakeDy = (-1 + (shakeElapsed & 1) * 2) * shakeAmount;
            }
            else
            {
                shakeDx = (-1 + (shakeElapsed & 1) * 2) * shakeAmount;
                shakeDy = (-1 + (shakeElapsed & 1) * 2) * shakeAmount;
            }
        }
        else
        {
            shakeDx = 0;
            shakeDy = 0;
        }

        cameraX += shakeDx;
        cameraY += shakeDy;
        characterPool.setView(cameraX, cameraY);
    }

    /**
     * Draws one frame in this order: world, player, HUD, title, then the fade, flash, letterbox
     * and wipe overlays. All sizes assume a 240 by 320 screen.
     */
    public void renderFrame(Graphics graphics)
    {
        // At full fade the world would be hidden anyway, so it is neither drawn nor shaken. The
        // null check keeps updateShake from reaching an unset characterPool.
        if ((!fadeActive) || (fadeAlpha < 255))
        {
            if (characterPool == null)
            {
                return;
            }

            // The camera is saved here and restored after drawing because updateShake adds the
            // shake offset directly to cameraX and cameraY.
            savedOffsetX = cameraX;
            savedOffsetY = cameraY;
            updateShake();
            characterPool.drawBack(graphics, 0, 0);
            renderEffects(graphics);
            characterPool.drawFront(graphics, 0, 0);

            // The highlighted player is drawn after the front layer so it stays on top, except in
            // screen state 8.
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

        Draw.drawInterface(graphics);
        // The scene title slides down from above the screen and stops at y = 5.
        int slideSpeed = 2;
        // titleTicks counts up every frame and nothing here resets it. With a 16 pixel font the
        // title starts at y = -14 and is clamped at 5 from the eleventh frame on.
        titleTicks++;
        int titleY = -Draw.titleFont.getHeight() + slideSpeed * titleTicks;
        if (titleY > 5) {
            titleY = 5;
        }
        Draw.titleFont.drawOutlined(graphics, sceneName, 5, titleY, -1, 0, (byte)1);
        // The gradient pass comes second so it is painted over the outline pass.
        Draw.titleFont.drawGradient(graphics, sceneName, 5, titleY, colorPalette, (byte)0);

        if (autoMode)
        {
            drawScore(graphics);
        }

        if (fadeActive) {
            // fadeAlpha (0 to 255) becomes the top byte, so fadeColor must hold only RGB bits. Any
            // higher bits would be OR-ed into the alpha.
            Collision.fillTranslucentRect(graphics, fadeAlpha << 24 | fadeColor, 0, 0, 240, 320);
            if (fadeAlpha >= 255)
            {
                // Once the screen is fully covered, a non-null fadeTargetRows lets the entities be
                // drawn again on top of the fade.
                if (fadeTargetRows != null)
                {
                    renderEffects(graphics);
                }
            }
        }

        if (flashActive)
        {
            // This follows the same stop-before-increment rule as the shake. A duration of N gives
            // N flashing frames, and 0 flashes until flashActive is cleared.
            if (flashDuration > 0 && flashElapsed >= flashDuration)
            {
                flashActive = false;
            }

            flashElapsed++;
        }
        if (flashActive)
        {
            // A negative flashColorB means a single colour, drawn on every even frame. Otherwise
            // the cycle is four frames long: colour A at step 0, colour B at step 2, and nothing
            // on the odd steps.
            if (flashColorB < 0)
            {
                if ((flashElapsed & 1) == 0)
                {
                    Collision.fillTranslucentRect(graphics, flashAlpha << 24 | flashColorA, 0, 0, 240, 320);
                }
            }
            else if ((flashElapsed & 3) == 0)
            {
                Collision.fillTranslucentRect(graphics, flashAlpha << 24 | flashColorA, 0, 0, 240, 320);
            }
            else if ((flashElapsed & 3) == 2)
            {
                Collision.fillTranslucentRect(graphics, flashAlpha << 24 | flashColorB, 0, 0, 240, 320);
            }
        }

        if (letterboxActive)
        {
            int top = letterboxTop;
            int bottom = letterboxBottom;
            // A duration of 0 shows the bars at full size at once. With a duration,
            // letterboxElapsed keeps counting after the animation ends and the bars stay at full
            // size.
            if (letterboxDuration > 0)
            {
                if (letterboxElapsed < letterboxDuration)
                {
                    // In mode 0 the bars grow from nothing; with letterboxTop 40 and duration 10,
                    // the top bar is 20 pixels tall at elapsed 5. Any other mode starts closed.
                    if (letterboxMode == 0)
                    {
                        // Bars grow from the edges.
                        top = letterboxTop * letterboxElapsed / letterboxDuration;
                        bottom = letterboxBottom * letterboxElapsed / letterboxDuration;
                    }
                    else
                    {
                        // Bars start closed in the middle and open to their final size.
                        int gap = 0;
                        // Orientation 0 puts the bars at the top and bottom of the 320 pixel
                        // height, and 1 puts them at the left and right of the 240 pixel width.
                        // Any other orientation leaves the gap at 0 and draws no bars.
                        if (letterOrientation == 0)
                        {
                            // Shift binds looser than minus, so this is half the space between the
                            // final bars. With two 40 pixel bars the gap is 120, so both bars
                            // start 160 tall, covering the screen, and shrink to 40.
                            gap = 320 - letterboxTop - letterboxBottom >> 1;
                        }
                        else if (letterOrientation == 1)
                        {
                            gap = 240 - letterboxTop - letterboxBottom >> 1;
                        }
                        int opened = gap * letterboxElapsed / letterboxDuration;
                        top = letterboxTop + (gap - opened);
                        bottom = letterboxBottom + (gap - opened);
                    }
                }
                letterboxElapsed++;
            }
            graphics.setColor(0);
            if (letterOrientation == 0)
            {
                graphics.fillRect(0, 0, 240, top);
                graphics.fillRect(0, 320 - bottom, 240, bottom);
            }
            else if (letterOrientation == 1)
            {
                graphics.fillRect(0, 0, top, 320);
                graphics.fillRect(240 - bottom, 0, bottom, 320);
            }
        }

        // The wipe reuses the letterbox sizes and orientation and shrinks the bars from full size
        // to nothing. On the frame where wipeElapsed reaches wipeDuration it draws nothing and
        // clears wipeActive. With wipeDuration 0 nothing is drawn and wipeActive stays set.
        if (wipeActive && wipeDuration > 0) {
            if (wipeElapsed < wipeDuration) {
                int top = letterboxTop - letterboxTop * wipeElapsed / wipeDuration;
                int bottom = letterboxBottom - letterboxBottom * wipeElapsed / wipeDuration;
                graphics.setColor(0);
                if (letterOrientation == 0) {
                    graphics.fillRect(0, 0, 240, top);
                    graphics.fillRect(0, 320 - bottom, 240, bottom);
                } else if (letterOrientation == 1) {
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
        renderSprites(graphics, (byte)-1);
    }

    // Sorts the entities by their bottom edge while drawing them; a negative layer draws all layers.
    public void renderSprites(Graphics graphics, byte layer) {
        if (entities.isEmpty()) {
            return;
        } else {
            // count is read once, so the vector must not change size while this runs.
            int count = entities.size();

            boolean visible;
            // This is an in-place selection sort done while drawing. Each step swaps the entity
            // with the smallest posY + sortOffset into the current slot, so the shared vector is
            // left sorted. Ties keep the earlier entity, and null slots are skipped and never
            // moved. The cost is quadratic in the entity count on every call.
            for(int index = 0; index < count; ++index) {
                if (entities.elementAt(index) != null) {
                    Entity entity = (Entity)entities.elementAt(index);
                    int lowestBottom = entity.posY + entity.sortOffset;
                    int lowestIndex = index;
                    if (index < count - 1) {
                        Entity other = null;

                        for(int next = index + 1; next < count; ++next) {
                            if (entities.elementAt(next) != null) {
                                other = (Entity)entities.elementAt(next);
                                int bottom = other.posY + other.sortOffset;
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
                    // With a layer given, only entities on that layer are drawn. With a negative
                    // layer everything is drawn, except that entities with visibility 0 are left
                    // out while the player is highlighted.
                    if (layer >= 0) {
                        visible = entity.layer == layer;
                    } else {
                        visible = !player.highlighted || entity.visibility != 0;
                    }

                    if (visible) {
                        entity.draw(graphics, cameraX, cameraY, 0, 0);
                    }
                }
            }

        }
    }

    /**
     * Positions assume a 240 by 320 screen with 2 pixel margins. The left icon starts 30 pixels
     * plus the soft key image width from the left edge, and the right icon ends 30 pixels plus the
     * bag button width from the right edge.
     */
    public void renderSoftKeys(Graphics graphics)
    {
        Draw.drawInterface(graphics);
        int keyY = 320 - leftSoftKeyImage.getHeight() - 2;
        String string = "9键秘境";
        int leftIconX = 30 + leftSoftKeyImage.getWidth();
        int leftIconY = 318 - leftKeyIcon.getHeight();

        graphics.drawImage(leftKeyIcon, leftIconX, leftIconY, 0);

        String string2 = "*键清魄咒";

        int rightIconX = 240 - bagButton.getWidth() - 30 - numberSeven.getWidth();
        int rightIconY = 318 - leftKeyIcon.getHeight();

        graphics.drawImage(numberSeven, rightIconX, rightIconY, 0);

        Collision.drawImage(graphics, leftSoftKeyImage, 2, keyY, 0);
        Collision.drawImage(graphics, bagButton, 240 - bagButton.getWidth() - 2, keyY, 0);
    }

    protected void keyPressed(int keyCode)
    {
        // These are the MIDP Canvas key codes: 55 is KEY_NUM7, 35 KEY_POUND, 48 KEY_NUM0 and 57
        // KEY_NUM9. Only party member 0 is changed.
        if (keyCode == 55) {
            gameData.party[0].hp = 10000;
            gameData.party[0].maxHp = 10000;
            gameData.party[0].mp = 10000;
            gameData.party[0].maxMp = 10000;
            gameData.party[0].attack = 4999;
            gameData.party[0].defense = 4999;
            gameData.party[0].magicAttack = 9999;
            gameData.party[0].magicDefense = 9999;
        }
        if (keyCode == 35) {
            gameData.party[0].hp = 200;
            gameData.party[0].maxHp = 200;
            gameData.party[0].mp = 200;
            gameData.party[0].maxMp = 200;
            gameData.party[0].attack = 10;
            gameData.party[0].defense = 10;
            gameData.party[0].magicAttack = 10;
            gameData.party[0].magicDefense = 10;
        }

        if (keyCode == 48) {
            gameData.party[0].hp += 300;
            gameData.party[0].maxHp += 300;
            gameData.party[0].mp += 300;
            gameData.party[0].maxMp += 300;
            gameData.party[0].attack += 100;
            gameData.party[0].defense += 100;
            gameData.party[0].magicAttack += 100;
            gameData.party[0].magicDefense += 100;
        }

        if (keyCode == 57) {
            inventory.silver = 1000000;
            inventory.gold = 100000;
        }

        // Every key, including the ones handled above, still reaches the shared key state.
        Draw.pressKey(keyCode);
        Draw.updateKeyState();
    }

    protected void keyReleased(int keyCode)
    {
        Draw.releaseKey(keyCode);
    }

    /**
     * Each of these checks is true when either of its two key indexes is held.
     */
    public static boolean isFireHeld()
    {
        if (!Draw.isKeyDown(4, true))
            return Draw.isKeyDown(16, true);
        return true;
    }

    public static boolean isUpHeld()
    {
        if (!Draw.isKeyDown(0, true))
            return Draw.isKeyDown(13, true);
        return true;
    }

    public static boolean isDownHeld()
    {
        if (!Draw.isKeyDown(1, true))
            return Draw.isKeyDown(19, true);
        return true;
    }

    public static boolean isLeftHeld()
    {
        if (!Draw.isKeyDown(2, true))
            return Draw.isKeyDown(15, true);
        return true;
    }

    public static boolean isRightHeld()
    {
        if (!Draw.isKeyDown(3, true))
            return Draw.isKeyDown(17, true);
        return true;
    }

    /**
     * The platform calls this when the canvas leaves the screen. Music always stops, and screen
     * state 31 is the only state not marked paused.
     */
    public void hideNotify()
    {
        stopMusic();

        if (screenState != 31)
        {
            paused = true;
        }
    }

    // Rows are separated by ';' and values by ','; the result is indexed [column][row].
    public short[][] getmapbox(String text)
    {
        // The column count comes from the first row. A later row with more values throws
        // ArrayIndexOutOfBoundsException, and one with fewer leaves zeros. Example: "1,2,3;4,5,6"
        // gives grid[0] = {1, 4} and grid[2][1] = 6.
        String[] rows = StringUtil.split(text, ';');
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

    /**
     * Every value must fit in a short, or Short.parseShort throws NumberFormatException.
     */
    public short[] parseShortArray(String text)
    {
        String[] values = StringUtil.split(text, ',');
        short[] result = new short[values.length];

        for (int index = 0; index < values.length; ++index)
        {
            result[index] = Short.parseShort(values[index]);
        }

        return result;
    }

    /**
     * Every value must lie in -128 to 127, or Byte.parseByte throws NumberFormatException.
     */
    public byte[] parseByteArray(String text)
    {
        String[] values = StringUtil.split(text, ',');
        byte[] result = new byte[values.length];

        for (int index = 0; index < values.length; ++index)
        {
            result[index] = Byte.parseByte(values[index]);
        }

        return result;
    }

    /**
     * Reads into itemKinds using big-endian DataInputStream reads in a fixed order. The order must
     * match the file byte for byte, because moving or dropping one read shifts every field after
     * it.
     */
    public void loadItemTable(String resourcePath)
    {
        InputStream stream = null;
        DataInputStream dataStream = null;

        try
        {
            stream = this.getClass().getResourceAsStream(resourcePath);
            dataStream = new DataInputStream(stream);
            int count = dataStream.readInt();
            // The table is replaced only after the count is read, so a missing resource or bad
            // header keeps the old table. A later failure leaves the remaining entries null.
            // Errors are logged, not thrown.
            itemKinds = new CharacterData[count];

            for (int index = 0; index < count; ++index)
            {
                itemKinds[index] = new CharacterData();
                itemKinds[index].id = dataStream.readShort();
                itemKinds[index].name = dataStream.readUTF();
                itemKinds[index].title = dataStream.readUTF();
                itemKinds[index].titleLines = StringUtil.split(dataStream.readUTF(), ';');
                itemKinds[index].intro = dataStream.readUTF();
                itemKinds[index].introLines = StringUtil.split(dataStream.readUTF(), ';');
                itemKinds[index].kind = dataStream.readByte();
                itemKinds[index].level = dataStream.readShort();
                itemKinds[index].hp = dataStream.readShort();
                itemKinds[index].mp = dataStream.readShort();
                itemKinds[index].attack = dataStream.readShort();
                itemKinds[index].defense = dataStream.readShort();
                itemKinds[index].speed = dataStream.readShort();
                itemKinds[index].element = dataStream.readByte();
                itemKinds[index].magicAttack = dataStream.readShort();
                itemKinds[index].growth = dataStream.readByte();
                itemKinds[index].magicDefense = dataStream.readShort();
                itemKinds[index].dodge = dataStream.readShort();
                itemKinds[index].critRate = dataStream.readByte();
                itemKinds[index].experience = dataStream.readShort();
                itemKinds[index].resistFire = dataStream.readByte();
                itemKinds[index].resistWater = dataStream.readByte();
                itemKinds[index].resistWind = dataStream.readByte();
                itemKinds[index].resistEarth = dataStream.readByte();
                itemKinds[index].resistThunder = dataStream.readByte();
                itemKinds[index].resistPoison = dataStream.readByte();
                itemKinds[index].resistSleep = dataStream.readByte();
                itemKinds[index].aiType = dataStream.readByte();
                itemKinds[index].moveType = dataStream.readByte();
                // Skill sets are separated by ';', and each set is a comma list of shorts.
                String[] sets = StringUtil.split(dataStream.readUTF(), ';');
                itemKinds[index].skillSets = new short[sets.length][];

                for (int set = 0; set < sets.length; ++set)
                {
                    itemKinds[index].skillSets[set] = this.parseShortArray(sets[set]);
                }
            }
        }
        catch (Exception error)
        {
            Collision.logError(error);
        }
        finally
        {
            // The two streams are closed in separate blocks so that a failure on one still lets
            // the other close.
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
                Collision.logError(error);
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
                Collision.logError(error);
            }
        }
    }

    /**
     * Fills equips, with reads in the same fixed order as the file.
     */
    public void loadSkillTable(String resourcePath)
    {
        InputStream stream = null;
        DataInputStream dataStream = null;

        try
        {
            stream = this.getClass().getResourceAsStream(resourcePath);
            dataStream = new DataInputStream(stream);
            int count = dataStream.readInt();
            equips = new Equip[count];

            for (int index = 0; index < count; ++index)
            {
                equips[index] = new Equip();
                equips[index].id = dataStream.readShort();
                equips[index].name = dataStream.readUTF();
                equips[index].description = dataStream.readUTF();
                equips[index].descriptionLines = StringUtil.split(dataStream.readUTF(), ';');
                equips[index].kind = dataStream.readByte();
                equips[index].slot = dataStream.readByte();
            }
        }
        catch (Exception error)
        {
            Collision.logError(error);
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
                Collision.logError(error);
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
                Collision.logError(error);
            }
        }
    }

    /**
     * Fills equipTemplates, with reads that must follow the file order exactly, as in the other
     * loaders.
     */
    public void loadMonsterTable(String resourcePath)
    {
        InputStream stream = null;
        DataInputStream dataStream = null;

        try
        {
            stream = this.getClass().getResourceAsStream(resourcePath);
            dataStream = new DataInputStream(stream);
            int count = dataStream.readInt();
            equipTemplates = new EquipTemplate[count];

            for (int index = 0; index < count; ++index)
            {
                equipTemplates[index] = new EquipTemplate();
                equipTemplates[index].id = dataStream.readShort();
                equipTemplates[index].name = dataStream.readUTF();
                equipTemplates[index].description = dataStream.readUTF();
                equipTemplates[index].descriptionLines = StringUtil.split(dataStream.readUTF(), ';');
                equipTemplates[index].price = dataStream.readInt();
                equipTemplates[index].level = dataStream.readShort();
                equipTemplates[index].hp = dataStream.readShort();
                equipTemplates[index].mp = dataStream.readShort();
                equipTemplates[index].element = dataStream.readByte();
                equipTemplates[index].attack = dataStream.readShort();
                equipTemplates[index].growth = dataStream.readByte();
                equipTemplates[index].defense = dataStream.readShort();
                equipTemplates[index].speed = dataStream.readShort();
                equipTemplates[index].critRate = dataStream.readByte();
                equipTemplates[index].magicAttack = dataStream.readShort();
                equipTemplates[index].resistFire = dataStream.readByte();
                equipTemplates[index].resistWater = dataStream.readByte();
                equipTemplates[index].resistWind = dataStream.readByte();
                equipTemplates[index].resistEarth = dataStream.readByte();
                equipTemplates[index].resistThunder = dataStream.readByte();
                equipTemplates[index].resistPoison = dataStream.readByte();
                equipTemplates[index].resistSleep = dataStream.readByte();
                equipTemplates[index].aiType = dataStream.readByte();
                // Each entry is "anchorX,anchorY|x0,y0,x1,y1,...".
                String[] entries = StringUtil.split(dataStream.readUTF(), ';');
                equipTemplates[index].anchorX = new byte[entries.length];
                equipTemplates[index].anchorY = new byte[entries.length];
                byte[][] points = new byte[entries.length][];

                for (int entry = 0; entry < entries.length; ++entry)
                {
                    String[] parts = StringUtil.split(entries[entry], '|');
                    // Example: "3,4|0,0,5,-2" gives the anchor (3, 4) and the path points (0, 0)
                    // and (5, -2).
                    equipTemplates[index].anchorX[entry] = this.parseByteArray(parts[0])[0];
                    equipTemplates[index].anchorY[entry] = this.parseByteArray(parts[0])[1];
                    points[entry] = this.parseByteArray(parts[1]);
                }

                // The point count comes from entry 0. Extra coordinates in later entries are
                // ignored, and fewer throw ArrayIndexOutOfBoundsException, which ends the load.
                int pointCount = points[0].length / 2;
                equipTemplates[index].pathX = new byte[entries.length][pointCount];
                equipTemplates[index].pathY = new byte[entries.length][pointCount];

                for (int entry = 0; entry < equipTemplates[index].pathX.length; ++entry)
                {
                    for (int point = 0; point < equipTemplates[index].pathX[entry].length; ++point)
                    {
                        equipTemplates[index].pathX[entry][point] = points[entry][point * 2];
                        equipTemplates[index].pathY[entry][point] = points[entry][point * 2 + 1];
                    }
                }

                equipTemplates[index].layer = dataStream.readByte();
                int flag = dataStream.readByte();

                // Any nonzero byte enables the template.
                if (flag == 0)
                {
                    equipTemplates[index].enabled = false;
                }
                else
                {
                    equipTemplates[index].enabled = true;
                }
            }
        }
        catch (Exception error)
        {
            Collision.logError(error);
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
                Collision.logError(error);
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
                Collision.logError(error);
            }
        }
    }
}
