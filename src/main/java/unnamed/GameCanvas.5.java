package unnamed;

import com.game5a.client.DoMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws whichever screen screenState selects, or a pause screen while
 * paused. 240*4/3 throughout is the 320-pixel screen height.
 */
public class GameCanvas extends Canvas implements GameListener, Runnable, ChangeListener {

    boolean control = false;
    public static String lossPrefix = "失去：\n";
    public static String silverLabel = "银两";
    public static String skillLabel = "习得技能：\n";
    public static String levelUpPrefix = "等级提升：";
    public static String expGainPrefix = "获得经验：";
    public static String goldRewardLabel = "获得银两：";
    public static String leaveTeamLabel = "离开队伍";
    public static String musicLabel = "音乐";
    public static String yesLabel = "是";
    public static String noLabel = "否";
    public static String[] equipOptions = {"装备", "取消"};
    public static String[] questOptions = {"接受任务", "拒绝任务"};
    public static String[] itemOptions = {"使用物品", "取消"};
    public static String horizontalBlockedMsg = "本游戏不支持横屏操作";
    public static byte screenState;
    public String label;
    private Image backBtn;
    public boolean paused;
    public static String str;
    int mapIndex;
    Image backgroundImage;
    int progress;
    private byte vFlag;
    int value;
    public Player player;
    public static GameData gameData;
    public static int gameSpeed = 1;
    public int x;
    public int y;
    public int z;
    public int anchor;
    int timer;
    private Image titleImage;
    int frame;
    int waitTime;
    byte phase;
    Menu panel;
    public static boolean skippable;
    String[] textLines;
    Dialog infoDialog;
    public static Image border;
    BattleController battle;
    public static Scene scene;
    public int[] animationFrames;
    public int activeIndex;
    public byte animPhase;
    Dialog captionDialog;
    public Image bannerImage;
    public Animation[] animations;
    public int bannerX;
    public int bannerY;
    public Image leftImage;
    public Image rightImage;
    int alpha = 255;
    boolean showTitle;
    private Image cursorImage;
    private Image fontImage;
    public static final byte[] frameCycle = {0, 0, 0, 1, 1, 1, 2, 2, 2};
    Image loadingImage;
    int clearColor = 0xffffff;
    public Image scoreBar;
    public Image scorePanel;

    public void drawSelectScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        Engine.resetClip(g);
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
            // fontImage is a vertical strip with one equal-height row per entry of menuItems, and
            // frame picks the row. An empty menuItems would divide by zero.
            int yOff = fontImage.getHeight() / menuItems.length;
            int xSel = (240 - fontImage.getWidth()) >> 1;
            int ySel = 320 - fontImage.getHeight() / menuItems.length - 10;
            DrawUtil.drawRegion(g, fontImage, frame, width, yOff, 0, xSel, ySel - 5);
            Engine.resetClip(g);
            if (cursorImage != null) {
                // frameCycle lifts both cursors by 0, 1 or 2 pixels, each held for three ticks.
                // The right cursor uses transform 2, the one drawPanel uses for its top-right
                // corner.
                g.drawImage(cursorImage, xSel - cursorImage.getWidth() - 5, ySel - 5 - frameCycle[DrawUtil.tick % 8], 0);
                DrawUtil.drawTransformed(g, cursorImage, xSel + 5 + width, ySel - 5 - frameCycle[DrawUtil.tick % 8], 2);
            }
        }
    }

    public void showMap(int index) {
        mapIndex = index;
        try {
            // If loading fails, backgroundImage keeps the previous map's image, and the layout
            // below is sized from that image.
            backgroundImage = Image.createImage("/mg/mg" + mapIndex + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Dialog top is 320 minus two text lines minus 40, then raised by the image height plus
        // 10. With a 16-pixel font and a 100-pixel image that is 320 - 32 - 40 - 110 = 138.
        int y = 240 * 4 / 3 - Engine.textFont.getHeight() * 2 - 40;
        if (backgroundImage != null) {
            y -= backgroundImage.getHeight() + 10;
        }
        infoDialog = new Dialog(mapTexts[mapIndex], 240 - 20, Engine.textFont, null, (byte) 1);
        infoDialog.setScrollArea(y, Engine.textFont.getHeight(), 2);
        // State 33 makes drawState render this screen through drawMapScreen.
        screenState = 33;
    }

    /**
     * Moves through mapTexts cyclically. Down or right past the last entry returns to 0, and up or
     * left below 0 goes to the last. A change resets progress and reloads the image and dialog.
     */
    public void handleInput() {
        int oldIndx = mapIndex;
        if (isDownPressed() || isRightPressed()) {
            mapIndex++;
            if (mapIndex >= mapTexts.length) {
                mapIndex = 0;
            }
            progress = 0;
        } else
        if (isUpPressed() || isLeftPressed()) {
            mapIndex--;
            if (mapIndex < 0) {
                mapIndex = mapTexts.length - 1;
            }
            progress = 0;
        }
        if (oldIndx != mapIndex) {
            showMap(mapIndex);
        }
        if (Engine.isKeyPressed(9, true)) {
            // Property keys are 1-based, so mapIndex 0 reads "Tj1Url".
            String url = DoMidlet.readProperty("Tj" + (mapIndex + 1) + "Url");
            DoMidlet.openUrl(url);
            closeScreen();
        }
        else if (Engine.isKeyPressed(10, true)) {
            closeScreen();
        }
    }

    public void drawMapScreen(Graphics g) {
        // The first panel is widened by one border width on each side. Its corner pieces then fall
        // outside the 240-pixel width, leaving full-width bands and fill under the on-screen panel
        // drawn next.
        drawPanel(g, 0 - border.getWidth(), 0, 240 + border.getWidth() * 2, 240 * 4 / 3, false);
        drawPanel(g, 0, 0, 240, 240 * 4 / 3, false);

        if (backgroundImage != null) {
            // Shift binds looser than subtraction, so this is (240 - width) >> 1, which centres
            // the image. The same holds for the centred text further down.
            DrawUtil.drawTransformed(g, backgroundImage, 240 - backgroundImage.getWidth() >> 1, 10, 0);
        }
        if (infoDialog != null) {
            infoDialog.draw(g, 10, 240 * 4 / 3 - Engine.menuFont.getHeight() * 2 - infoDialog.getHeight() - 25);
        }
        Engine.resetClip(g);
        Engine.menuFont.drawOutlined(g, "免费下载", 10, 240 * 4 / 3 - Engine.menuFont.getHeight() - 5, 0xffff00, 0, (byte) 1);
        String exit = "退出";
        Engine.menuFont.drawOutlined(g, exit, 240 - Engine.menuFont.stringWidth(exit) - 10, 240 * 4 / 3 - Engine.menuFont.getHeight() - 5, 0xffff00, 0, (byte) 1);
        Engine.resetClip(g);
        g.setColor(0xffffff);
        g.drawRect(59, 269, 121, 3);
        g.setColor(0xff0000);
        // The bar is full at progress 50: 25 gives 25 * 120 / 50 = 60 pixels inside the 121-pixel
        // outline.
        g.fillRect(60, 270, progress * 120 / 50, 2);
        String text = "（" + (mapIndex + 1) + "/" + mapTexts.length + "）";
        int x = (240 - Engine.menuFont.stringWidth(text)) >> 1;
        int y = 240 * 4 / 3 - Engine.menuFont.getHeight() * 2 - 5;
        Engine.menuFont.drawOutlined(g, text, x, y, 0xffffff, 0, (byte) 1);
    }

    public void drawOverlay(Graphics g) {
        if (titleImage != null) {
            g.drawImage(titleImage, 0, 0, 0);
            DrawUtil.fillAlphaRect(g, 0x88000000, 0, 0, 240, 240 * 4 / 3);
        }
        drawPanel(g, 0, 0, 240, 240 * 4 / 3, true);
        Engine.resetClip(g);
    }

    public void drawFrame(Graphics g) {
        drawPanel(g, 0, 0, 240, 240 * 4 / 3, false);
        Engine.resetClip(g);
    }

    /**
     * Draws four 1-pixel colour bands along each edge, then the interior, then the border image at
     * the four corners with transforms 0, 2, 1 and 3. The horizontal bands are inset by the border
     * width and the vertical ones by its height. border must be loaded, and width and height must
     * cover two border images for the band lengths to stay positive.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height, boolean curved) {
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
            // The same colour as the opaque branch, with alpha 0xb2 (178 of 255, about 70%), so
            // the content behind shows through.
            DrawUtil.fillAlphaRect(g, 0xb2220b07, x + 4, y + 4, width - 8, height - 8);
        } else {
            g.setColor(0x220b07);
            g.fillRect(x + 4, y + 4, width - 8, height - 8);
        }
        DrawUtil.drawTransformed(g, border, x, y, 0);
        DrawUtil.drawTransformed(g, border, x + width - border.getWidth(), y, 2);
        DrawUtil.drawTransformed(g, border, x, y + height - border.getHeight(), 1);
        DrawUtil.drawTransformed(g, border, x + width - border.getWidth(), y + height - border.getHeight(), 3);

    }

    /**
     * The pause text names the soft key that leaves the pause, and it moves to the matching corner
     * when soft keys are swapped.
     */
    protected void paint(Graphics g) {

        Engine.resetClip(g);
        if (paused) {

            Engine.resetClip(g);

            g.setColor(0);
            g.fillRect(0, 0, 240, 240 * 4 / 3);

            g.setColor(0xffffff);
            String ketqua = ("游戏暂停");

            Engine.menuFont.drawString(g, ketqua, (240 - Engine.menuFont.stringWidth(ketqua)) / 2, 240 * 4 / 3 / 2 - Engine.menuFont.getHeight(), 0xffffff);
            String ketqua1;
            if (Engine.isSoftKeySwapped()) {
                ketqua1 = ("按右软键返回");
                Engine.menuFont.drawString(g, ketqua1, (240 - Engine.menuFont.stringWidth(ketqua1)) / 2, 240 * 4 / 3 / 2, 0xffffff);
                ketqua1 = "返回";
                Engine.menuFont.drawString(g, ketqua1, 240 - Engine.menuFont.stringWidth(ketqua1) - 5, 240 * 4 / 3 - Engine.menuFont.getHeight() - 5, 0xffffff);
            } else {
                ketqua1 = ("按左软键返回");
                Engine.menuFont.drawString(g, ketqua1, (240 - Engine.menuFont.stringWidth(ketqua1)) / 2, 240 * 4 / 3 / 2, 0xffffff);
                ketqua1 = "返回";
                Engine.menuFont.drawString(g, ketqua1, 5, 240 * 4 / 3 - Engine.menuFont.getHeight() - 5, 0xffffff);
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
        // Unlisted states draw nothing here, but the messages, effects and battle overlay below
        // are still drawn.
        switch (screenState) {

            case 0:
                if (loadingImage != null) {
                    g.setColor(clearColor);
                    g.fillRect(0, 0, 240, 240 * 4 / 3);
                    g.drawImage(loadingImage, (240 - loadingImage.getWidth()) / 2, (240 * 4 / 3 - loadingImage.getHeight()) / 2, 0);
                }
                break;
            case 1:

                drawLogo(g);
                break;
            case 2:
                drawSelectScreen(g);
                break;

            case 4: {
                Engine.clearScreen(g, 0);
                String dd = "modder修改...";
                int dx = 240 - Engine.textFont.stringWidth(dd) - 20;
                int dy = 240 * 4 / 3 - Engine.textFont.getHeight() - 20;
                Engine.textFont.drawStyled(g, dd, dx, dy, 255, 0x00f474, 1, (byte) 1);
                if (player != null) {
                    int px2 = -30;
                    // Wide sprites are shifted 60 pixels left instead of 30 so they clear the
                    // text.
                    if (player.wideSprite) {
                        px2 = -60;
                    }
                    player.sprite.draw(g, 7, DrawUtil.tick, dx + px2, dy + Engine.textFont.getHeight() - player.yOffset, false);
                }
                Engine.resetClip(g);
                int py2 = dy + Engine.textFont.getHeight();
                py2 -= 110;
                g.setColor(0xffffff);
                // The text block is stacked upward, so its last line ends 10 pixels above py2,
                // which is 110 pixels above the bottom of the signature line.
                int ypy2 = py2 - 10 - (Engine.textFont.getHeight() * (textLines.length));
                for (int i = 0; i < textLines.length; i++) {
                    Engine.textFont.drawOutlined(g, textLines[i], 240 - Engine.textFont.stringWidth(textLines[i]) >> 1, ypy2 + Engine.textFont.getHeight() * i, 0xffffff, 0, (byte) 0);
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
                drawLoadingScreen(g);
                break;
            case 8:
                renderFrame(g);
                // When isExtraPass is true, the scene is drawn twice in this frame.
                if (Engine.isExtraPass()) {
                    scene.draw(g);
                }
                scene.draw(g);
                break;
            case 9: {
                // Phase 5 shows the map and phase 20 shows the battle if visible. The dialogue is
                // drawn on top in every phase.
                if (phase == 5) {
                    renderFrame(g);
                } else if (phase == 20) {
                    if (battle.visible) {
                        battle.draw(g);
                    }
                }
                drawDialogue(g);
                break;
            }
            case 10:
                drawMainMenu(g);
                break;
            case 11:
                renderFrame(g);
                break;
            case 12:
                drawSettings(g);
                break;
            case 13:
                renderFrame(g);
                drawGameMenu(g);
                break;
            case 14:
                if (titleImage != null) {
                    g.drawImage(titleImage, 0, 0, 0);
                    DrawUtil.fillAlphaRect(g, 0x88000000, 0, 0, 240, 240 * 4 / 3);
                }
                if (panel != null) {
                    Engine.resetClip(g);
                    int widthPanel = panel.getWidth();
                    int heightPanel = panel.getHeight();
                    int ux = (240 - widthPanel) >> 1;
                    int uy = (240 * 4 / 3 - heightPanel) >> 1;
                    // The frame extends 20 pixels on each side and 10 above and below the centred
                    // panel contents.
                    drawPanel(g, ux - 20, uy - 10, widthPanel + 40, heightPanel + 20, true);
                    Engine.resetClip(g);
                    paintBar(g, panel, ux, uy, (byte) 0);
                }
                break;
            case 15: {
                if (titleImage != null) {
                    g.drawImage(titleImage, 0, 0, 0);
                    DrawUtil.fillAlphaRect(g, 0x88000000, 0, 0, 240, 240 * 4 / 3);
                }
                // Centres one text line plus 20 pixels of padding vertically.
                int py2 = (240 * 4 / 3 - (Engine.textFont.getHeight() + 20)) >> 1;
                paintAmountPanel(g, 1, py2);
                break;
            }
            case 16:
            case 17: {
                if (titleImage != null) {
                    g.drawImage(titleImage, 0, 0, 0);
                    DrawUtil.fillAlphaRect(g, 0x88000000, 0, 0, 240, 240 * 4 / 3);
                }
                drawPanel(g, 0, 0, 240, 240 * 4 / 3, true);
                if (infoDialog != null) {
                    infoDialog.draw(g, 10, 10);
                }
                String str = "返回";
                Engine.textFont.drawOutlined(g, str, 240 - 10 - Engine.textFont.stringWidth(str), 240 * 4 / 3 - 10 - Engine.textFont.getHeight(), 0xffffff, -1, (byte) 0);
                break;
            }
            case 19: {
                Engine.resetClip(g);
                Engine.clearScreen(g, 0);
                String tmp;
                g.setColor(0xffffff);
                tmp = "是否退出？";
                String[] items = {tmp};
                int py2 = (240 * 4 / 3 - (Engine.textFont.getHeight() * items.length)) >> 1;
                for (int i = 0; i < items.length; i++) {
                    Engine.textFont.drawString(g, items[i], 240 - Engine.textFont.stringWidth(items[i]) >> 1, py2 + Engine.textFont.getHeight() * i, 0xffffff);
                }
                // 是 and 否 swap corners with the soft keys, so each label stays over the key that
                // chooses it.
                if (Engine.isSoftKeySwapped()) {
                    Engine.textFont.drawString(g, "否", 5, 240 * 4 / 3 - Engine.textFont.getHeight() - 5, 0xffffff);
                    tmp = "是";
                    Engine.textFont.drawString(g, tmp, 240 - Engine.textFont.stringWidth(tmp) - 5, 240 * 4 / 3 - Engine.textFont.getHeight() - 5, 0xffffff);
                } else {
                    Engine.textFont.drawString(g, "是", 5, 240 * 4 / 3 - Engine.textFont.getHeight() - 5, 0xffffff);
                    tmp = "否";
                    Engine.textFont.drawString(g, tmp, 240 - Engine.textFont.stringWidth(tmp) - 5, 240 * 4 / 3 - Engine.textFont.getHeight() - 5, 0xffffff);
                }
                break;
            }
            case 20:
                battle.draw(g);
                break;
            case 21:
                drawResult(g);
                break;
            case 22:
                drawAbout(g);
                break;
            case 23:
                drawOverlay(g);
                break;
            case 24:
                drawFrame(g);
                break;
            case 25:
                drawStatus(g);
                break;
            case 26:
                renderFrame(g);
                drawItems(g);
                break;
            case 30:
                drawHelp(g);
                break;
            case 32:
            case 49:
                renderFrame(g);
                drawGameMenu(g);
                break;
            case 33:
                drawMapScreen(g);
                break;
            case 37:
                drawSpecialScreen(g);
                break;
            case 45: {
                // Uses the real canvas size instead of the fixed 240x320 layout, so the message
                // centres in whatever dimensions the canvas has.
                int tux = getWidth();
                int tuy = getHeight();
                g.setColor(0);
                g.setClip(0, 0, tux, tuy);
                g.fillRect(0, 0, tux, tuy);
                String mmmmmmmm = horizontalBlockedMsg;
                int sw = Engine.textFont.stringWidth(mmmmmmmm);
                int sd = Engine.textFont.getHeight();
                Engine.textFont.drawOutlined(g, mmmmmmmm, (tux - sw) / 2, (tuy - sd) / 2, 16777215, -1, (byte) 0);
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

        // Runs after every state, so battle must be non-null even on screens without a battle.
        drawMessages(g);
        drawEffects(g);
        if (battle.showOverlay) {
            drawBattleOverlay(g);
        }
    }

    private void drawStory(Graphics g) {
        Engine.resetClip(g);
        Engine.clearScreen(g, 0);
        g.drawImage(bannerImage, bannerX, bannerY, 0);
        int firstX = 186;
        int firstY = 74;
        int secondX = 293;
        int secondY = 118;
        // Phase 0 shows both animations in action 0, and phase 2 shows both in action 2. In phase
        // 1, activeIndex 0 plays action 1 of the first animation. Index 1 holds the first in
        // action 2 with the second still idle, and any other index plays action 1 of the second.
        switch (animPhase) {
            case 0:
                animations[0].draw(g, 0, 0, bannerX + firstX, bannerY + firstY, false);
                animations[1].draw(g, 0, 0, bannerX + secondX, bannerY + secondY, false);
                break;
            case 1:
                if (activeIndex == 0) {
                    animations[0].draw(g, 1, animationFrames[0], bannerX + firstX, bannerY + firstY, false);
                    animations[1].draw(g, 0, 0, bannerX + secondX, bannerY + secondY, false);
                    break;
                }
                if (activeIndex == 1) {
                    animations[0].draw(g, 2, 0, bannerX + firstX, bannerY + firstY, false);
                    animations[1].draw(g, 0, 0, bannerX + secondX, bannerY + secondY, false);
                    break;
                }
                animations[0].draw(g, 2, 0, bannerX + firstX, bannerY + firstY, false);
                animations[1].draw(g, 1, animationFrames[1], bannerX + secondX, bannerY + secondY, false);
                break;
            case 2:
                animations[0].draw(g, 2, 0, bannerX + firstX, bannerY + firstY, false);
                animations[1].draw(g, 2, 0, bannerX + secondX, bannerY + secondY, false);
                break;
            default:
                break;
        }
        // The caption is centred horizontally, 20 pixels below the banner's height.
        int captionX = (240 - captionDialog.getWidth()) / 2;
        int captionY = bannerImage.getHeight() + 20;
        captionDialog.draw(g, captionX, captionY);
        if (skippable) {
            Engine.resetClip(g);
            Engine.textFont.drawOutlined(g, "跳过", 240 - Engine.textFont.stringWidth("跳过"), 320 - Engine.textFont.getHeight(), 0xff01f0ff, 0, (byte) 1);
        }
    }

    private void drawFadeLogo(Graphics g) {
        Engine.resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (showTitle) {
            g.drawImage(titleImage, 0, 0, 0);
        }
        Engine.resetClip(g);
        int py = 189;
        int po = 8;
        if (leftImage != null && rightImage != null) {
            g.drawImage(leftImage, 240 - leftImage.getWidth() - 12, py, 0);
            g.drawImage(rightImage, 120, py + leftImage.getHeight() - po, 0);
        }
        // black veil whose opacity follows alpha
        DrawUtil.fillAlphaRect(g, alpha << 24 | 0, 240 - leftImage.getWidth() - 12, py, leftImage.getWidth(), leftImage.getHeight());
        // alpha 255 gives 0xff000000, which fully hides the images. alpha 128 gives 0x80000000,
        // about half covering them, and 0 leaves them untouched.
        DrawUtil.fillAlphaRect(g, alpha << 24 | 0, 120, py + leftImage.getHeight() - po, rightImage.getWidth(), rightImage.getHeight());
    }

    private void drawSoulGauge(Graphics g) {
        g.drawImage(scorePanel, 240 - scorePanel.getWidth(), 0, 0);
        int top = 0;
        int max = 100;
        // the bar fills from the bottom, full at max souls
        if (gameData.soulCount < max) {
            // The clip starts top pixels down, so only the lower part of scoreBar shows. With a
            // 50-pixel bar and 40 souls, top = 50 - 40 * 50 / 100 = 30 and 20 pixels show. At 100
            // or more souls top stays 0 and the bar is full.
            top = scoreBar.getHeight() - gameData.soulCount * scoreBar.getHeight() / max;
        }
        g.setClip(240 - scorePanel.getWidth() + 22, 12 + top, scoreBar.getWidth(), scoreBar.getHeight());
        g.drawImage(scoreBar, 240 - scorePanel.getWidth() + 22, 12, 0);
        Engine.resetClip(g);

        int souls = gameData.soulCount;
        // The number shown is capped at 999, while the gauge already saturates at 100.
        if (souls > 999) {
            souls = 999;
        }
        int ux = (scorePanel.getWidth() - Engine.textFont.stringWidth("摄魂 " + souls)) / 2;
        Engine.textFont.drawOutlined(g, "摄魂 " + souls, 240 - scorePanel.getWidth() + ux, 29, 0xff01f0ff, 0, (byte) 1);
    }

}
