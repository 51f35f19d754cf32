package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布：负责各类面板、对话框、过场图片、滚动消息及画面效果的绘制与状态。
 */
public class GameCanvas extends Canvas implements Commandable, Runnable, ScreenListener
{
    
    boolean ready = false;

    ////////////////////////////////////////////
    //    游戏文本常量
    ////////////////////////////////////////////

    /** 失去物品时的前缀文本。 */
    public static String lossPrefix = "失去：\n";

    /** 钱币名称。 */
    public static String silverLabel = "银两";

    /** 习得技能时的前缀。 */
    public static String skillLabel = "习得技能：\n";

    /** 等级提升时的前缀。 */
    public static String levelUpPrefix = "等级提升：";

    /** 离队选项文字。 */
    public static String leaveTeamLabel = "离开队伍";

    /** 音乐选项文字。 */
    public static String musicLabel = "音乐";

    /** 通用"是"选项文字。 */
    public static String yesLabel = "是";
    /** 通用"否"选项文字。 */
    public static String noLabel = "否";

    /** 横屏时的提示文字。 */
    public static String landscapeWarning = "本游戏不支持横屏操作";

    public static byte screenState;
    public static AnimationSet selectedUnit;
    public int id;
    public int subId;
    Menu selectedDialog;
    public String label;
    private Image backgroundImage2;
    private Image background;
    public boolean paused;
    public boolean autoMode;
    public static String statusText;
    public static boolean loaded;
    /** 切换到状态 5 之前的 screenState。 */
    private byte savedState;
    /** 纯色遮罩 */
    boolean fadeActive;
    int fadeColor;
    int fadeAlpha;
    int[] fadeTargetRows;
    /** 闪屏 */
    boolean flashActive;
    int flashDuration;
    int flashElapsed;
    int flashColorA;
    int flashColorB;
    int flashAlpha;
    /** 黑边效果 */
    boolean letterboxActive;
    int letterboxDuration;
    int letterboxElapsed;
    int letterboxSize;
    int counter;
    byte letterboxOrientation;
    byte letterboxMode;
    /** 渐变效果 */
    boolean wipeActive;
    int wipeDuration;
    int wipeElapsed;
    public int selectedIndex;
    public int depth;
    /** 对话文字的起始行 */
    int moveTimer;
    SpeechPanel shop;
    int idleCounter;
    /** 说话者名 */
    String speaker;
    int headId;
    /** 是否翻转头像 */
    boolean headFlipped;
    /** 头像图片 */
    Image headImage;
    int charWidth;
    int charIndex;
    /** 每行文字的显示时长 */
    int[] charWidths = new int[2];
    int charSum;
    /** 文字是否已全部显示 */
    boolean textAdvance;
    byte dialogMode;
    boolean dialogTimed;
    Menu dialogBox;
    public static int purchaseCount = 0;
    Vector messageQueue = new Vector();
    public boolean messageVisible;
    int messageLength;
    Menu helpDialog;
    BubbleSprite itemMenu;
    Menu confirmDialog;
    BubbleSprite confirmMenu;
    boolean lastChoiceSaved;
    int blinkTimer;
    public static int maxCharge = 100;
    int animTimer;
    /** 图片后缀和路径前缀 */
    public static String imageExt = ".png";
    public static String picDir = "/pic/";
    public static Image priceTag;
    public static int buttonY = 100;
    public static int bonusDelay = 10;
    public static final ColorSpec defaultStyle2 = new ColorSpec(0xffffff, 0, (byte)0);
    Menu hud;
    /** HUD 背后是否绘制半透明底色 */
    boolean overlayActive;
    /** 底色颜色 */
    int slotX;
    /** 底色透明度 */
    int slotY;
    int bagCount;
    byte slotCount;
    public static int cellSize = 10;
    public static int cellGap = 10;
    Image sceneImage;
    /** 全屏图显示计时 */
    int drawTimer;
    /** 全屏图每帧滚动距离 */
    int rewardLevel;
    /** 全屏图滚动方向 */
    byte imageAlign;
    /** 点击返回按钮后要执行的脚本路径 */
    String pendingText;
    int rewardType;
    int rewardCount;
    public Image bannerImage;
    public AnimationSet[] animations;
    public int animIndex;
    public int animFrame;
    /** 滚动消息文字 */
    public Vector pendingList;
    /** 每条滚动消息已显示的帧数 */
    public Vector doneList;
    /** 当前显示的滚动消息条数 */
    public int bgOffsetX;
    /** 滚动消息帧计数 */
    public int bgOffsetY;
    public Image backButton;
    /** 顶部横条的高度 */
    int topBarHeight;


    /** 绘制带标题、菜单和精灵的面板。 */
    private void drawLabelPanel(Graphics g) {
        int boxW = 176;
        int boxH = 208;
        // The panel is centred on a 240 by 320 screen, so it sits at 32, 56.
        int boxX = (240 - boxW) >> 1;
        int boxY = (320 - boxH) >> 1;
        // drawFrame must run first because it sets topBarHeight, which every offset below uses.
        drawFrame(g, boxX, boxY, boxW, boxH);
        int innerW = 133;
        int innerH = 85;
        Engine.resetClip(g);
        g.setColor(0x360C00);
        // Three stacked fills with the width growing 2 pixels per step give the inner box stepped
        // corners.
        g.fillRect(boxX + 26, boxY + topBarHeight + 1, innerW - 4, innerH);
        g.fillRect(boxX + 25, boxY + topBarHeight + 2, innerW - 2, innerH - 2);
        g.fillRect(boxX + 24, boxY + topBarHeight + 3, innerW, innerH - 4);
        g.drawLine(boxX + 20, boxY + topBarHeight + innerH + 4, boxX + boxW - 15, boxY + topBarHeight + innerH + 4);
        Engine.font.drawString(g, label, 240 - Engine.font.stringWidth(label) >> 1, boxY + topBarHeight + 5, 0xff00a81c, 0, (byte)1);
        if (selectedDialog != null) {
            selectedDialog.paint(g, boxX + 22, boxY + topBarHeight + innerH + 7);
        }
        if (selectedUnit != null) {
            selectedUnit.paint(g, id, subId, 110, boxY + 75, false);
        }
    }

    /** 绘制水平横条：中间分层填色，两端绘制角图；返回横条高度。 */
    private int drawTopBar(Graphics g, int x, int y, int w) {
        g.setClip(x, y, 240, 320);
        int imgW = backgroundImage2.getWidth();
        int imgH = backgroundImage2.getHeight();
        g.setColor(0);
        // The bands fill only the span between the two corner images, and they are symmetric about
        // the bar's middle.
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
        g.drawImage(backgroundImage2, x, y, 0);
        ImageUtil.drawTransformed(g, backgroundImage2, (x + w) - backgroundImage2.getWidth(), y, 2);
        return imgH;
    }

    /** 绘制大边框：上下各一条横条，左右两侧平铺竖向贴图，中间纯色铺底。 */
    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        // The first bar call only measures its height; the bars are drawn again at 228 and 229,
        // after the side strips, so they cover the strips' 2-pixel overlap.
        topBarHeight = drawTopBar(g, x, y, w);
        g.setClip(x, y, 240, 320);
        g.setColor(0x803900);
        // The middle height is h - 2 * topBarHeight + 4, so the fill reaches 2 pixels under each
        // bar; for example, h 208 with bars 28 high gives 156.
        g.fillRect(x + 7, y + topBarHeight - 2, w - 15, h - 2 * topBarHeight + 4);
        g.setColor(0x4A1C00);
        g.drawRect(x + 5, y + topBarHeight - 2, w - 11, h - 2 * topBarHeight + 4);
        g.drawRect(x + 7, y + topBarHeight - 2, w - 15, h - 2 * topBarHeight + 4);
        g.setColor(0xEDDA83);
        g.drawRect(x + 6, y + topBarHeight - 2, w - 13, h - 2 * topBarHeight + 4);
        drawTiled(g, background, x + 8, y + topBarHeight - 2, h - 2 * topBarHeight + 4, 0, false);
        drawTiled(g, background, (x + w) - 15, y + topBarHeight - 2, h - 2 * topBarHeight + 4, 2, false);
        drawTopBar(g, x, y, w);
        drawTopBar(g, x, y + h - topBarHeight, w);
    }

    /** 沿水平或竖直方向平铺图片，flipMode 非 0 时按该变换绘制。 */
    private void drawTiled(Graphics g, Image img, int x, int y, int length, int flipMode, boolean isVertical) {
        int w = img.getWidth();
        int h = img.getHeight();
        // When isVertical is true, tiles run along x; otherwise they run along y.
        if (isVertical) {
            g.setClip(x, y, length, h);
            // One extra tile covers the remainder and the clip trims it; a length of 100 with
            // tiles 30 wide draws 4 tiles.
            int n = (length / w) + 1;
            for (int i = 0; i < n; i++) {
                if (flipMode == 0) {
                    g.drawImage(img, x + i * w, y, 0);
                    continue;
                }
                ImageUtil.drawRegion(g, img, 0, 0, w, h, flipMode, x + i * w, y);
            }
        } else {
            g.setClip(x, y, w, length);
            int n = (length / w) + 1;
            for (int i = 0; i < n; i++) {
                if (flipMode == 0) {
                    g.drawImage(img, x, y + i * w, 0);
                    continue;
                }
                ImageUtil.drawRegion(g, img, 0, 0, w, h, flipMode, x, y + i * w);
            }
        }
    }

    /** 加入一条滚动消息。 */
    public void addLine(String text) {
        pendingList.addElement(text);
        doneList.addElement(new Integer(0));
    }

    /** 每 5 帧多显示一条消息；显示满 25 帧的首条消息被移除。 */
    public void scrollLines() {
        if (pendingList == null) {
            return;
        }
        if (pendingList.isEmpty()) {
            bgOffsetX = 0;
            bgOffsetY = 0;
            return;
        }
        // A new line is shown only on every fifth frame, and only while hidden lines remain, so a
        // burst of messages appears one by one.
        if (bgOffsetY % 5 != 0 || bgOffsetX >= pendingList.size()) {
        } else {
            bgOffsetX++;
        }
        if (bgOffsetX > 0) {
            // Only the oldest line is checked, so at most one line leaves per frame. A line goes
            // once its count reaches 25 frames on screen.
            int v = (Integer)doneList.elementAt(0);
            if (v >= 25) {
                pendingList.removeElementAt(0);
                doneList.removeElementAt(0);
                bgOffsetX--;
            }
            // This ages every visible line, including one shown this same frame.
            for (int i = 0; i < bgOffsetX; i++) {
                int lastCount = (Integer)doneList.elementAt(i);
                doneList.setElementAt(new Integer(lastCount + 1), i);
            }
        }
        bgOffsetY++;
    }

    /** 绘制当前显示的滚动消息。 */
    public void drawLines(Graphics g) {
        if (pendingList == null) {
            return;
        }
        if (pendingList.isEmpty()) {
            return;
        }
        Engine.resetClip(g);
        int x = 3;
        // Lines stack upward so that the last visible line ends at 270; with a font 16 high and 3
        // lines they start at 222, 238 and 254.
        int baseY = 270 - Engine.font.getHeight() * bgOffsetX;
        for (int i = 0; i < bgOffsetX; i++) {
            Engine.font.drawString(g, (String)pendingList.elementAt(i), x,
                    baseY + Engine.font.getHeight() * i, 0xffff00, 0, (byte)1);
        }
    }

    /** 创建底部 HUD 文字菜单。 */
    public void setHudText(String text, byte fontIndex, int gravity, byte drag) {
        if (gravity == 0) {
            gravity = 2;
        }
        hud = new Menu(text, 220, Engine.font, defaultStyle2, fontIndex);
        hud.setLayout(buttonY, Engine.font.getHeight(), gravity);
        hud.setStyle(drag);
        hud.setMode(gravity);
        // Gravity and style are kept so that showSceneImage can rebuild the layout after it
        // changes buttonY.
        bagCount = gravity;
        slotCount = drag;
    }

    /** 设置 HUD 背后的半透明底色；颜色为负时关闭，透明度按百分比给出。 */
    public void setOverlay(int color, int left) {
        if (color < 0) {
            overlayActive = false;
            return;
        }
        overlayActive = true;
        int a;
        if (left > 0 && left < 100) {
            // The percentage becomes alpha; for example, 50 gives 127. Any value outside 1 to 99
            // means fully opaque, 255.
            a = (left * 255) / 100;
        } else {
            a = 0xFF;
        }
        slotX = color;
        slotY = a;
    }

    public void clearOverlay() {
        buttonY = 100;
        hud = null;
        overlayActive = false;
    }

    public void startHud() {
        if (hud != null) {
            hud.start();
        }
    }

    public void drawOverlay(Graphics g) {
        if (hud != null) {
            Engine.resetClip(g);
            if (overlayActive) {
                // The box covers buttonY plus two margins from the bottom; the defaults give 120
                // pixels, starting at y 200.
                int boxH = buttonY + bonusDelay * 2;
                // The colour is packed under the alpha byte, so it must fit in 24 bits or it
                // changes the alpha.
                ImageUtil.fillAlphaRect(g, (slotY << 24) | slotX, 0, 320 - boxH, 240, boxH);
            }
            hud.paint(g, 10, 320 - buttonY - bonusDelay);
        }
    }

    public void setPendingText(String text) {
        pendingText = text;
    }

    /** 画面右下角绘制返回按钮图。 */
    public void drawBackButton(Graphics g) {
        if (pendingText != null) {
            ImageUtil.drawTransformed(g, backButton, (240 - backButton.getWidth()) - 5, (320 - backButton.getHeight()) - 5, 0);
        }
    }

    /** 按下确认键时停止当前脚本并执行 pendingText 指定的脚本。 */
    public void checkPending() {
        // The script is stopped before the new path is set. pendingText is cleared last, so a key
        // press fires only once.
        if (pendingText != null && Engine.isKeyDown(10, true)) {
            stopScript();
            setScriptPath(pendingText);
            clearOverlay();
            setPendingText(null);
        }
    }

    /** 设置要显示的全屏图并切换到状态 10。 */
    public void setSceneImage(Image img, int stopFrame, byte mode, boolean animate) {
        sceneImage = img;
        rewardLevel = stopFrame;
        imageAlign = mode;
        if (animate) {
            drawTimer = 0;
        } else {
            drawTimer = 0xff;
        }
        screenState = 10;
    }

    /** 从图片目录加载全屏图并显示，同时调整 HUD 高度。 */
    public void showSceneImage(String name, boolean animate, int stopFrame, byte mode) {
        Image img = ImageUtil.loadImage(GameCanvas.picDir + name + GameCanvas.imageExt);
        setSceneImage(img, stopFrame, mode, animate);
        if (hud != null) {
            // The HUD is moved below the image. For example, an image 200 high with bonusDelay 10
            // gives buttonY 80; the saved gravity and style are then applied again.
            buttonY = (320 - img.getHeight()) - bonusDelay * 4;
            hud.setLayout(buttonY, Engine.font.getHeight(), bagCount);
            hud.setStyle(slotCount);
            hud.setMode(bagCount);
        }
        pauseScript();
    }

    public void advanceDrawTimer() {
        if (sceneImage != null) {
            drawTimer++;
        }
    }

    public void scrollBanner() {
        if (bannerImage == null) {
            return;
        }
        // The banner moves left one pixel per frame until its right edge meets the screen's right
        // edge; a 400-pixel banner stops at -160.
        if (animIndex > -(bannerImage.getWidth() - 240)) {
            animIndex--;
        }
    }

    /** 按下确认键时关闭全屏图并继续脚本。 */
    public void dismissScene() {
        if (Engine.isKeyDown(10, true)) {
            sceneImage = null;
            clearOverlay();
            // The state is saved before switching to 5.
            savedState = screenState;
            screenState = 5;
            resumeScript();
        }
    }

    public void dismissSceneAndUnload() {
        if (Engine.isKeyDown(10, true)) {
            clearOverlay();
            unloadAssets();
            savedState = screenState;
            screenState = 5;
            resumeScript();
        }
    }

    /** 绘制全屏图：淡入，并按 imageAlign 方向滚动（0/1 竖向，2/3 横向）。 */
    public void drawSceneImage(Graphics g) {
        if (sceneImage == null) {
            return;
        }
        Engine.resetClip(g);
        Engine.fillScreen(g, 0);
        int viewH = buttonY + bonusDelay * 2;
        int speedY = 0;
        // Scrolling starts only after cellGap frames and then moves rewardLevel pixels per frame.
        if (drawTimer > GameCanvas.cellGap) {
            speedY = (drawTimer - GameCanvas.cellGap) * rewardLevel;
        }
        int drawX = 0;
        int drawY = 0;
        if (imageAlign == 0 || imageAlign == 1) {
            drawX = (240 - sceneImage.getWidth()) >> 1;
            // An image that fits between the top margin and the HUD area is centred there. A
            // taller one scrolls, and the clamp stops it once its far edge is reached.
            if (sceneImage.getHeight() <= (320 - viewH) - GameCanvas.cellSize) {
                drawY = GameCanvas.cellSize +
                        ((320 - viewH - GameCanvas.cellSize - sceneImage.getHeight()) >> 1);
            } else if (imageAlign == 0) {
                drawY = GameCanvas.cellSize - speedY;
                int maxY = 320 - viewH - sceneImage.getHeight();
                if (drawY < maxY) {
                    drawY = maxY;
                }
            } else if (imageAlign == 1) {
                drawY = (320 - viewH) - sceneImage.getHeight() + speedY;
                if (drawY > GameCanvas.cellSize) {
                    drawY = GameCanvas.cellSize;
                }
            }
        } else if (imageAlign == 2 || imageAlign == 3) {
            drawY = ((320 - viewH) - sceneImage.getHeight()) >> 1;
            if (sceneImage.getWidth() <= 240) {
                drawX = (240 - sceneImage.getWidth()) >> 1;
            } else if (imageAlign == 2) {
                drawX = -speedY;
                if (drawX < 240 - sceneImage.getWidth()) {
                    drawX = 240 - sceneImage.getWidth();
                }
            } else if (imageAlign == 3) {
                drawX = (240 - sceneImage.getWidth()) + speedY;
                if (drawX > 0) {
                    drawX = 0;
                }
            }
        }
        // The clip keeps the image out of the top margin and the HUD area; with viewH 120 and
        // cellSize 10 it shows rows 10 to 199.
        g.setClip(0, GameCanvas.cellSize, 240,
                320 - GameCanvas.cellSize - viewH);
        // Alpha is drawTimer * 2, so an animated image is opaque from frame 128. A drawTimer of
        // 0xff is opaque at once.
        int alpha = drawTimer * 2;
        if (alpha < 0xFF) {
            ImageUtil.drawTransformedAlpha(g, sceneImage, drawX, drawY, 0, alpha);
        } else {
            ImageUtil.drawTransformed(g, sceneImage, drawX, drawY, 0);
        }
        ImageUtil.drawTransformed(g, backButton,
                (240 - backButton.getWidth()) - 5,
                (320 - backButton.getHeight()) - 5, 0);
    }

    public void drawBanner(Graphics g) {
        Engine.resetClip(g);
        Engine.fillScreen(g, 0);
        g.drawImage(bannerImage, animIndex, animFrame, 0);
        int headX = 0xba;
        int headY = 0x4a;
        int touchX = 0x125;
        int touchY = 0x76;
        // The sprite positions are relative to the banner origin, so both move with the banner.
        // animations needs at least two entries.
        animations[0].paint(g, 0, 0, animIndex + headX, animFrame + headY, false);
        animations[1].paint(g, 0, 0, animIndex + touchX, animFrame + touchY, false);
        ImageUtil.drawTransformed(g, backButton,
                (240 - backButton.getWidth()) - 5,
                (320 - backButton.getHeight()) - 5, 0);
    }

    /** 把 ball 图片居中叠加在 ballbg 背景上，作为全屏图显示。 */
    public void showBallScreen(int frameCount, String errorMsg) {
        if (errorMsg != null) {
            setHudText(errorMsg, (byte)1, 0, (byte)0);
        }
        Image bg = ImageUtil.loadImage(GameCanvas.picDir + "ballbg" + GameCanvas.imageExt);
        // The ball is drawn centred onto a mutable copy of the background, so the scene shows a
        // single image. frameCount 3 loads ball3.
        Image buffer = Image.createImage(bg.getWidth(), bg.getHeight());
        Graphics g2 = buffer.getGraphics();
        g2.drawImage(bg, 0, 0, ImageUtil.DEFAULT_ANCHOR);
        Image ball = ImageUtil.loadImage(GameCanvas.picDir + "ball" + frameCount + GameCanvas.imageExt);
        g2.drawImage(ball, (bg.getWidth() - ball.getWidth()) >> 1,
                (bg.getHeight() - ball.getHeight()) >> 1,
                ImageUtil.DEFAULT_ANCHOR);
        // Mode 0 with a step of 0 never scrolls; the image only fades in.
        setSceneImage(buffer, 0, (byte)0, true);
        pauseScript();
    }

    public void drawHelp(Graphics g) {
        renderFrame(g);
        if (helpDialog != null) {
            int mw = helpDialog.getWidth();
            int mh = helpDialog.getHeight();
            int mx = (240 - mw) >> 1;
            int my = ((320 - mh) - itemMenu.getHeight()) / 2;
            drawPanel(g, mx - 10, my - 10, mw + 20, mh + 20, true);
            Engine.resetClip(g);
            helpDialog.paint(g, mx, my);
            if (itemMenu != null) {
                Engine.resetClip(g);
                int sw = itemMenu.getWidth();
                int sh = itemMenu.getHeight();
                int sx = (240 - sw) >> 1;
                int sy = my + mh + 25;
                drawPanel(g, sx - 20, sy - 10, sw + 40, sh + 20, true);
                paintBar(g, itemMenu, sx, sy, (byte)0);
            }
        }
    }

    public void drawConfirm(Graphics g) {
        int y;
        if (confirmDialog != null) {
            Engine.resetClip(g);
            int mw = confirmDialog.getWidth();
            int mh = confirmDialog.getHeight();
            int mx = (240 - mw) >> 1;
            int my = ((320 - mh) - confirmMenu.getHeight()) / 2;
            y = my + mh + 25;
            drawPanel(g, mx - 10, my - 10, mw + 20, mh + 20, true);
            Engine.resetClip(g);
            confirmDialog.paint(g, mx, my);
        } else {
            // Without a confirm dialog, the choice menu sits at a fixed y of 80.
            y = 80;
        }
        if (confirmMenu != null) {
            Engine.resetClip(g);
            int sw = confirmMenu.getWidth();
            int sh = confirmMenu.getHeight();
            int sx = (240 - sw) >> 1;
            drawPanel(g, sx - 20, y - 10, sw + 40, sh + 20, true);
            paintBar(g, confirmMenu, sx, y, (byte)0);
        }
        if (lastChoiceSaved) {
        }
    }

    /** 在屏幕底部半透明条上绘制队首消息。 */
    public void drawMessage(Graphics g) {
        if (messageVisible) {
            Engine.resetClip(g);
            int boxY = 320 - Engine.font.getHeight() - 10;
            ImageUtil.fillAlphaRect(g, 0x88000000, 0, boxY - 2, 240, Engine.font.getHeight() + 4);
            // messageVisible must be true only while the queue holds at least one message, or
            // firstElement throws.
            String text = (String)messageQueue.firstElement();
            // The text slides left 4 pixels for each step of messageLength.
            Engine.font.drawString(g, text, 240 - (4 * messageLength), boxY, 0xffffff, 0, (byte)0);
        }
    }

    /** 按 dialogMode 绘制对话框：1 全屏，0 横贯屏幕，2 居中窄框。 */
    public void drawDialog(Graphics g) {
        if (dialogBox != null) {
            int startX = 0;
            int startY = 0;
            Engine.resetClip(g);
            if (dialogMode == 1) {
                startX = 10;
                startY = 25;
                drawPanel(g, 0, 0, 240, 320, true);
                dialogBox.paint(g, startX, startY);
            } else if (dialogMode == 0) {
                startX = 10;
                startY = ((320 - dialogBox.getHeight()) / 2) - 10;
                int dW = dialogBox.getHeight() + 20;
                if (dialogTimed) {
                    // A timed dialog grows by the tag's height so the tag drawn below the text
                    // fits inside the panel.
                    dW += priceTag.getHeight();
                }
                drawPanel(g, 0, startY - 10, 240, dW, true);
                dialogBox.paint(g, startX, startY);
            } else if (dialogMode == 2) {
                startX = 10;
                startY = ((320 - dialogBox.getHeight()) / 2) - 10;
                // Mode 2 is always ten characters wide, whatever the text width.
                int dW = Engine.font.charWidth() * 10;
                int dH = dialogBox.getHeight() + 20;
                if (dialogTimed) {
                    dH += priceTag.getHeight();
                }
                drawPanel(g, (240 - dW) / 2, startY - 10, dW, dH, true);
                dialogBox.paint(g, startX, startY);
            }
            if (dialogTimed) {
                ImageUtil.drawTransformed(g, priceTag, (240 - priceTag.getWidth()) >> 1, startY + dialogBox.getHeight() + 5, 0);
            }
        }
    }

    /** 绘制底部对话框：头像、说话者名，以及逐步展开的两行对话文字。 */
    public void drawSpeech(Graphics g) {
        renderFrame(g);
        Engine.resetClip(g);
        int lineH = Engine.font.getHeight() + 5;
        // The panel is three lines high; a font 16 high gives lineH 21 and a 73-pixel panel
        // starting at y 247.
        int panelH = lineH * 3 + 10;
        int textX = (240 - idleCounter) >> 1;
        int textY = 320 - panelH;
        drawPanel(g, 0, textY, 240, panelH, true);
        if (headImage != null) {
            // The head stands on top of the panel: on the left with transform 2 when flipped,
            // otherwise on the right.
            if (headFlipped) {
                ImageUtil.drawTransformed(g, headImage, 0, textY - headImage.getHeight(), 2);
            } else {
                ImageUtil.drawTransformed(g, headImage, 240 - headImage.getWidth(), textY - headImage.getHeight(), 0);
            }
        }
        Engine.resetClip(g);
        textY += 5;
        int speakerY = textY + ((lineH - Engine.font.getHeight()) >> 1);
        Engine.font.drawString(g, speaker, textX, speakerY, 0xffffff, 0xff, (byte)1);
        // charIndex grows one per frame until it passes charSum. After that every line is drawn
        // whole.
        if (!textAdvance) {
            charIndex++;
            if (charIndex > charSum) {
                textAdvance = true;
            }
        }
        int dateY = speakerY + lineH;
        if (shop != null) {
            int adv = 0;
            // At most two lines are shown, starting at line moveTimer. Line i appears only after
            // the frames of every earlier line have passed.
            for (int i = 0; i < 2; i++) {
                if (moveTimer + i >= shop.getLineCount()) {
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
                    shop.paintLine(g, moveTimer + i, textX, dateY + lineH * i);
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
        // A negative colour or duration turns the flash off; otherwise the elapsed count restarts
        // at 0.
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
    public void setLetterbox(int size, int counter, int duration, byte orientation, byte op) {
        if (size < 0) {
            letterboxActive = false;
            return;
        }
        letterboxSize = size;
        this.counter = counter;
        letterboxOrientation = orientation;
        letterboxMode = op;
        letterboxDuration = duration;
        letterboxElapsed = 0;
        letterboxActive = true;
    }

    /** 设置渐变效果，同时关闭黑边效果。 */
    public void setWipe(int delay) {
        // The letterbox is turned off even when delay is 0 or less.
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
        // The fade's row data is dropped as well as the flags.
        fadeTargetRows = null;
    }

    public void setReward(int rewardType, int outX) {
        this.rewardType = rewardType;
        int a;
        if (outX > 0 && outX < 100) {
            a = (outX * 255) / 100;
        } else {
            a = 0xFF;
        }
        rewardCount = a;
    }
}
