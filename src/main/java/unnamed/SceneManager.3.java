package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneManager {
    public static final String[] levelExpLabels = {
            "等级", "经验"
    };
    public static final String[] attributeNames = {
            "生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避"
    };
    /**
     * Shared small system font with default face and style.
     */
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final String[] equipCategories = {
            "武器", "防具", "饰品", "帽子", "鞋子"
    };
    public static final String[] stageNames = {
            "", "一段", "二段", "三段"
    };
    public static final String[] equipActions = {
            "装备", "取消"
    };
    public static final String[] upgradeLabels = {
            "升级"
    };
    public static final String[] confirmLabels = {
            "确定", "返回"
    };
    public static final String[] upgradeBackLabels = {
            "升级", "返回"
    };
    public static final String[] drawStatusScreen = {
            "升级", "升满级", "离开"
    };
    public static final String[] priceLabels = {
            "单价：", "持有数："
    };
    /**
     * Second text style passed to the about and help dialogs.
     */
    public static final TextStyle darkRedStyle = new TextStyle(4856832, 0, (byte) 0);
    /**
     * drawTab indexes this with Collision.tick % 15, so only the first 15 entries are reached: a
     * rise of up to 3 pixels and back.
     */
    public static final byte[] bobOffsets = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1};
    Menu itemMenu;
    public static final int[] cursorColors = {-19454, -19454, -19454, -12792, -12792, -12792, -329711, -329711, -329711, -4589294,
            -11337959, -11337959, -11337959, -11337959, -11337959};
    public static Animation animation;

    public int frameIndex;
    public int subMode;


    public boolean focused;
    public int currentTab;
    public int columns;
    public int mode;
    public int canvasWidth, canvasHeight;

    public int clipWidth, clipHeight;
    private Image backgroundImage1;
    private Image frameImage;
    private Image borderImage;
    private Image buttonImage;
    private Image cursorImage;
    private Image cornerImage;
    private Image digitFont;
    private Image mapImage;
    private Image goldIcon;
    private Image bodyImage;
    private Image backImage;
    private Image footIconImage;

    int offsetY;

    private void runState() {
        switch (columns) {
            case 0:
                itemMenu.update();
                int choice = itemMenu.selectedIndex();
                // Fire, or key code 9, confirms the highlighted entry. Key code 10 (below) drops
                // focus from the menu.
                if (Game.isFireHeld() || Draw.keyDown(9, true)) {
                    switch (choice) {
                        case 0:
                        case 1:
                            // Three fixed slots. A used slot shows "name (description)", an empty
                            // one shows Game.emptyLabel. The list is shared by save (column 1) and
                            // load (column 2).
                            String[] slots = new String[3];
                            for (int slot = 0; slot < 3; ++slot) {
                                if (Game.instance.savedSlotUsed[slot]) {
                                    slots[slot] = new StringBuffer().append(Game.instance.slotNames[slot]).append(" (").append(Game.instance.slotDescriptions[slot]).append(")").toString();
                                } else {
                                    slots[slot] = Game.emptyLabel;
                                }
                            }

                            int y = Draw.textStyle.height() + 5;
                            Game.instance.panel = new Menu(slots, Draw.screenWidth - 50, y, 3, Draw.textStyle);
                            // While keepState is set, save and load are refused with a dialog and
                            // the menu loses focus. The slot list is still built beforehand.
                            if (!Game.instance.keepState) {
                                if (choice == 0) {
                                    columns = 1;
                                } else if (choice == 1) {
                                    columns = 2;
                                }
                            } else {
                                Game.instance.showDialog("在混沌秘境中无法使用此功能", (byte) 0, (byte) 0, false);
                                focused = false;
                            }
                            break;
                        case 2:
                            columns = 3;
                            break;
                        case 3:
                            // The dialog width is dialogX - 20 = 181 and the position argument is
                            // dialogY - 20 = 226. Both leave a 20-pixel margin from the fixed
                            // 201x246 box.
                            int dialogX = 201;
                            int dialogY = 246;
                            Game.instance.infoDialog = new Dialog("《游戏关于》\n\n游戏名称：画壁-倩影幽魂\n游戏版本：V1.0.0\n\n内容提供商：\nExample Games\n示例开发组\n\n客服电话：000-00000000\n客服邮箱：support@vendor.example",
                                    dialogX - 20, Draw.textStyle, darkRedStyle, (byte) 1);
                            Game.instance.infoDialog.setPosition(dialogY - 20, Draw.textStyle.height(), 1);
                            columns = 4;
                            break;
                        case 4:
                            dialogX = 201;
                            dialogY = 246;
                            Game.instance.infoDialog = new Dialog("《游戏帮助》\n\n移动：方向键及2,4,6,8键\nNPC对话：确认键及5键\n菜单，确定：左软键\n返回,锦囊：右软键\n飞行：1键\n清魄咒：*键\n查看任务：7键\n混沌秘境：9键",
                                    dialogX - 20, Draw.textStyle, darkRedStyle, (byte) 1);
                            Game.instance.infoDialog.setPosition(dialogY - 20, Draw.textStyle.height(), 1);
                            columns = 5;
                            break;
                        case 5:
                            columns = 6;
                            break;
                    }
                } else if (Draw.keyDown(10, true)) {
                    focused = false;
                }
                break;
            case 1:
                Game.instance.panel.update();
                if (Game.isFireHeld() || Draw.keyDown(9, true)) {
                    Game.instance.saveGame(Game.instance.panel.selectedIndex());
                    Game.instance.showDialog("保存成功！", (byte) 0, (byte) 0, false);
                    columns = 0;
                } else if (Draw.keyDown(10, true)) {
                    columns = 0;
                }
                break;
            case 2:
                Game.instance.panel.update();
                if (Game.isFireHeld() || Draw.keyDown(9, true)) {
                    // Loading an empty slot only shows a message. In both cases control returns to
                    // column 0.
                    if (Game.instance.savedSlotUsed[Game.instance.panel.selectedIndex()]) {
                        Game.instance.startOrResume(Game.instance.panel.selectedIndex());
                    } else {
                        Game.instance.showDialog("无记录！", (byte) 0, (byte) 0, false);

                    }
                    columns = 0;
                } else if (Draw.keyDown(10, true)) {
                    columns = 0;
                }
                break;
            case 3:
                // The old level is kept so music is stopped or resumed only when the level
                // actually changes, not on every frame the key is held.
                int previous = Game.instance.blinkTimer;
                // Level moves in steps of 20 within 0..100. Pressing past either end wraps to the
                // other end, so 0 then left gives 100, and 100 then right gives 0.
                if (Game.isLeftHeld()) {
                    if (Game.instance.blinkTimer == 0) {        // at zero, wrap around to 100
                        Game.instance.blinkTimer = 100;
                    } else {
                        Game.instance.blinkTimer -= 20;        // decrement by 20
                        if (Game.instance.blinkTimer < 0) {
                            Game.instance.blinkTimer = 0;  // clamp to 0
                        }
                    }
                } else if (Game.isRightHeld()) {
                    if (Game.instance.blinkTimer == 100) {
                        Game.instance.blinkTimer = 0;
                    } else {
                        Game.instance.blinkTimer += 20;         // increment by 20
                        if (Game.instance.blinkTimer > 100) {
                            Game.instance.blinkTimer = 100;    // clamp to 100
                        }
                    }

                }
                if (previous != Game.instance.blinkTimer) {
                    // A level of 0 stops music. Any other level resumes it.
                    if (Game.instance.blinkTimer == 0) {
                        Game.instance.stopMusic();
                    } else {
                        Game.instance.resumeMusic();
                    }
                }

                if (Draw.keyDown(10, true)) {
                    columns = 0;
                }
                break;
            case 4:
            case 5:
                if (Draw.keyDown(10, true)) {
                    columns = 0;
                }
                break;
            case 6:
                if (Game.isFireHeld() || Draw.keyDown(9, true)) {
                    releaseImages();
                    try {
                        if (ScriptRunner.getInt("st") > 4) {
                            Game.instance.releaseBattleData();
                            // Load order depends on script value "st": above 4, battle data is
                            // released before game resources load; otherwise resources load first
                            // and battle data is released after. Images are released before either
                            // step.
                            Game.instance.loadGameResources();
                        } else {
                            Game.instance.loadGameResources();
                            Game.instance.releaseBattleData();
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Game.instance.keepState = false;
                    columns = 0;
                } else if (Draw.keyDown(10, true)) {
                    columns = 0;
                }
                break;
        }

    }

    public void render(Graphics graphics) {
        // Centres the clip area on the canvas. For example, a 240-wide canvas and 176-wide clip
        // give x = 32.
        int x = (this.canvasWidth - this.clipWidth) >> 1, y = (this.canvasHeight - this.clipHeight) >> 1;
        this.drawContent(graphics, x, y);
    }

    private void drawPanelFrame(Graphics graphics, int clipX, int clipY, int clipWidth, int clipHeight) {
        // offsetY is set here from the header height, and callers read it after this returns to
        // place content and tabs. The header at the top is drawn again after the side edges so it
        // covers their ends.
        this.offsetY = this.drawHeader(graphics, clipX, clipY, clipWidth);
        graphics.setClip(clipX, clipY, this.clipWidth, this.clipHeight);
        graphics.setColor(11694100);
        // Fill height clipHeight - 2*offsetY + 4 spans between the top and bottom headers and
        // overlaps each by 2 pixels. For example, clipHeight 200 and offsetY 20 give 164.
        graphics.fillRect(clipX + 7, (clipY + this.offsetY) - 2, clipWidth - 15, clipHeight - 2 * this.offsetY + 4);
        graphics.drawImage(this.frameImage, clipX + 3, (clipY + this.offsetY) - 2, 0);
        Collision.drawAligned(graphics, this.frameImage, clipX + 3, (clipY + this.offsetY) - 2 + this.frameImage.getHeight(), 1);
        Draw.resetPaint(graphics);
        this.drawTiled(graphics, this.frameImage, clipX + 3, (clipY + this.offsetY) - 2, clipHeight - 2 * this.offsetY + 4, 0, false);
        this.drawTiled(graphics, this.frameImage, ((clipX + clipWidth) - this.frameImage.getWidth()) - 3, (clipY + this.offsetY) - 2, clipHeight - 2 * this.offsetY + 4, 2, false);
        this.drawHeader(graphics, clipX, clipY, clipWidth);
        this.drawHeader(graphics, clipX, (clipY + clipHeight) - this.offsetY, clipWidth);
    }

    private void drawContent(Graphics graphics, int contentX, int contentY) {
        // The whole canvas is cleared to black every frame, before any panel is drawn.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        switch (this.currentTab) {
            case 0:
                // ">>" binds looser than "-", so this is (canvasWidth - clipWidth) >> 1, the same
                // centring that render uses.
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawDetailPanel(graphics, contentX, (contentY + this.offsetY) + 8);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 1:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.paintMainView(graphics, contentX, (contentY + this.offsetY) + 8);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 2:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.paintEquipView(graphics, contentX, (contentY + this.offsetY) + 8);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 3:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                // The map view centres a 180x160 panel inside the clip area, then centres the map
                // image inside that panel. The sprite sits 10 pixels right of the panel's
                // horizontal midpoint.
                int panelWidth = 180;
                int panelHeight = 160;
                graphics.setClip(contentX, contentY, this.clipWidth, this.clipHeight);
                int mapImageWidth = this.mapImage.getWidth();
                int mapImageHeight = this.mapImage.getHeight();
                Game.drawPanel(graphics, contentX + (this.clipWidth - panelWidth) / 2, contentY + (this.clipHeight - panelHeight) / 2, panelWidth, panelHeight, true);
                graphics.setClip(contentX, contentY, this.clipWidth, this.clipHeight);
                graphics.drawImage(this.mapImage, contentX + (this.clipWidth - panelWidth) / 2 + (panelWidth - mapImageWidth) / 2, contentY + (this.clipHeight - panelHeight) / 2 + (panelHeight - mapImageHeight) / 2, 0);
                animation.drawSprite(graphics, 0, frameIndex, contentX + (this.clipWidth - panelWidth) / 2 + 10 + mapImageWidth / 2, contentY + (this.clipHeight - panelHeight) / 2 + panelHeight / 2 - 5, false);
                graphics.setClip(contentX, contentY, this.clipWidth, this.clipHeight);
                Draw.textStyle.drawText(graphics, "进入混沌秘境", (this.canvasWidth - Draw.textStyle.width("进入混沌秘境")) >> 1, contentY + panelHeight + 100, cursorColors, (byte) 0, 0, (byte) 1);
                break;
            case 4:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawShopScreen(graphics, contentX, (contentY + this.offsetY) + 8);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 5:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawInfoScreen(graphics, contentX, contentY);
                this.drawTabs(graphics, contentX, contentY + this.offsetY);
                break;
            case 6:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                // The options box draws over whichever view subMode selects. Views not listed draw
                // only the frame before the box.
                if (this.subMode == 0) {
                    this.drawDetailPanel(graphics, contentX, (contentY + this.offsetY) + 8);
                    this.drawTabs(graphics, contentX, contentY + this.offsetY);
                } else if (this.subMode == 1) {
                    this.paintMainView(graphics, contentX, (contentY + this.offsetY) + 8);
                    this.drawTabs(graphics, contentX, contentY + this.offsetY);
                } else if (this.subMode == 8) {
                    // subMode 8 redraws its frame at a fixed 176x208 centred on the canvas. This
                    // overwrites offsetY with the same header height.
                    this.drawStatusPanel(graphics, contentX, contentY);
                    panelWidth = 176;
                    panelHeight = 208;
                    int panelX = this.canvasWidth - panelWidth >> 1;
                    int panelY = this.canvasHeight - panelHeight >> 1;
                    this.drawPanelFrame(graphics, panelX, panelY, panelWidth, panelHeight);
                    Draw.resetPaint(graphics);
                    graphics.drawImage(this.footIconImage, panelX + 10, panelY + panelHeight - this.footIconImage.getHeight() - 4, 0);
                    graphics.drawImage(this.bodyImage, panelX + 25, panelY + panelHeight - this.bodyImage.getHeight() - 8, 0);
                    graphics.drawImage(this.footIconImage, (panelX + panelWidth) - this.footIconImage.getWidth() - 10, panelY + panelHeight - this.footIconImage.getHeight() - 4, 0);
                    graphics.drawImage(this.backImage, ((panelX + panelWidth) - 25) - this.backImage.getWidth(), panelY + panelHeight - this.bodyImage.getHeight() - 8, 0);
                } else if (this.subMode == 2) {
                    this.paintEquipView(graphics, contentX, (contentY + this.offsetY) + 8);
                    this.drawTabs(graphics, contentX, contentY + this.offsetY);
                } else if (this.subMode == 7) {
                    this.drawOverlayScreen(graphics, contentX, (contentY + this.offsetY) + 8);
                }

                graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
                this.drawOptionsBox(graphics, contentX, (contentY + this.offsetY) + 8);
                break;
            case 7:
                this.drawPanelFrame(graphics, this.canvasWidth - this.clipWidth >> 1, this.canvasHeight - this.clipHeight >> 1, this.clipWidth, this.clipHeight);
                this.drawOverlayScreen(graphics, contentX, (contentY + this.offsetY) + 8);
                break;
            case 8:
                // The status view ignores the incoming contentX/contentY and re-centres on a
                // 176x208 panel. Because of this, the gold and button strip below is skipped.
                panelWidth = 176;
                panelHeight = 208;
                contentX = this.canvasWidth - panelWidth >> 1;
                contentY = this.canvasHeight - panelHeight >> 1;
                this.drawPanelFrame(graphics, contentX, contentY, panelWidth, panelHeight);
                this.drawStatusPanel(graphics, contentX, contentY);
                Draw.resetPaint(graphics);
                graphics.drawImage(this.footIconImage, contentX + 8, (contentY + panelHeight) - this.footIconImage.getHeight(), 0);
                graphics.drawImage(this.bodyImage, contentX + 20, (contentY + panelHeight) - this.bodyImage.getHeight() - 3, 0);
                graphics.drawImage(this.footIconImage, ((contentX + panelWidth) - this.footIconImage.getWidth()) - 12, (contentY + panelHeight) - this.footIconImage.getHeight(), 0);
                graphics.drawImage(this.backImage, ((contentX + panelWidth) - 24) - this.backImage.getWidth(), (contentY + panelHeight) - this.bodyImage.getHeight() - 3, 0);
        }

        if (this.currentTab != 8) {
            Draw.resetPaint(graphics);
            // digitFont is a strip of ten equal glyphs, so each glyph is one tenth of its width.
            int charWidth = this.digitFont.getWidth() / 10;
            graphics.drawImage(this.goldIcon, (contentX + (this.clipWidth / 3)) + 15, (contentY + this.clipHeight) - this.goldIcon.getHeight() - 2, 0);
            // The gold total is drawn 5 pixels right of the icon, with its baseline area 12 pixels
            // above the clip bottom.
            Collision.drawText(graphics, this.digitFont, "" + Game.inventory.total, ((contentX + (this.clipWidth / 3)) + 15) + this.goldIcon.getWidth() + 5, (contentY + this.clipHeight) - 12, charWidth, 0);
            this.drawButtons(graphics, contentX, contentY);
        }

    }

    private int drawHeader(Graphics graphics, int x, int y, int width) {
        // The header image is drawn at the left edge and again through Collision.drawAligned at
        // the right edge. The returned height becomes the panel's vertical inset.
        graphics.setClip(x, y, this.clipWidth, this.clipHeight);
        int imageHeight = this.backgroundImage1.getHeight();
        graphics.drawImage(this.backgroundImage1, x, y, 0);
        Collision.drawAligned(graphics, this.backgroundImage1, (x + width) - this.backgroundImage1.getWidth(), y, 2);
        return imageHeight;
    }

    private void drawTab(Graphics graphics, int x, int y, int index, boolean active) {
        if (active) {
            graphics.drawImage(this.buttonImage, x, y, 0);
        } else {
            graphics.drawImage(this.borderImage, x, y, 0);
        }

        // cursorImage is a strip of six equal frames, one per tab, and the tab index picks the
        // frame.
        int frameWidth = this.cursorImage.getWidth() / 6;
        int frameHeight = this.cursorImage.getHeight();
        // Only tab 3 bobs vertically. The other tabs stay fixed at y + 1.
        if (index == 3) {
            Collision.drawFrame(graphics, this.cursorImage, index, frameWidth, frameHeight, 0, x + 2, y + 1 + bobOffsets[Collision.tick % 15]);
        } else {
            Collision.drawFrame(graphics, this.cursorImage, index, frameWidth, frameHeight, 0, x + 2, y + 1);
        }

    }

    public void drawTabs(Graphics graphics, int baseX, int baseY) {
        // Tabs step by one frame width plus 7 pixels, starting 20 pixels in from baseX.
        int tabWidth = this.cursorImage.getWidth() / 6;

        for (int tab = 0; tab < 6; ++tab) {
            // The clip is reset before every tab, so each tab is drawn against the full panel
            // clip.
            graphics.setClip(baseX, baseY, this.clipWidth, this.clipHeight);
            if (this.currentTab == tab) {
                this.drawTab(graphics, baseX + 20 + tab * (tabWidth + 7), baseY, tab, true);
            } else {
                this.drawTab(graphics, baseX + 20 + tab * (tabWidth + 7), baseY, tab, false);
            }
        }

    }

    /**
     * Fills the inside, then draws nested outlines inset 0 to 3 pixels. Corner images go last so
     * they sit on top of the outlines.
     */
    private void drawBorder(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(16767630);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(4862989);
        graphics.drawRect(x + 1, y, width - 3, height - 1);
        graphics.drawRect(x, y + 1, width - 1, height - 3);
        graphics.setColor(14656827);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(3482889);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(2692096);
        graphics.drawRect(x + 3, y + 3, width - 7, height - 7);
        int imageWidth = this.cornerImage.getWidth();
        int imageHeight = this.cornerImage.getHeight();
        graphics.drawImage(this.cornerImage, x, y, 0);
        // Each corner uses the same image, placed through Collision.drawAligned with mode 2, 1 or
        // 3 for the other three corners.
        Collision.drawAligned(graphics, this.cornerImage, (x + width) - imageWidth, y, 2);
        Collision.drawAligned(graphics, this.cornerImage, x, (y + height) - imageHeight, 1);
        Collision.drawAligned(graphics, this.cornerImage, (x + width) - imageWidth, (y + height) - imageHeight, 3);
    }

    /**
     * The image is tiled along one axis over length pixels. flip 0 draws tiles directly, and any
     * other value goes through Collision.drawRegion with that value.
     */
    private void drawTiled(Graphics graphics, Image image, int startX, int startY, int length, int flip, boolean horizontal) {
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        int count;
        int i;

        if (horizontal) {
            graphics.setClip(startX, startY, length, imgHeight);
            // One extra tile covers the remainder, and the clip trims the overflow. For example,
            // length 100 with 16-pixel tiles draws 7 tiles (112 pixels) clipped to 100. A length
            // of 0 still draws one tile, but inside a zero-size clip.
            count = length / imgWidth + 1;
            for (i = 0; i < count; ++i) {
                if (flip == 0) {
                    graphics.drawImage(image, startX + i * imgWidth, startY, 0);
                } else {
                    Collision.drawRegion(graphics, image, 0, 0, imgWidth, imgHeight, flip, startX + i * imgWidth, startY);
                }
            }
        } else {
            graphics.setClip(startX, startY, imgWidth, length);
            count = length / imgHeight + 1;
            for (i = 0; i < count; ++i) {
                if (flip == 0) {
                    graphics.drawImage(image, startX, startY + i * imgHeight, 0);
                } else {
                    Collision.drawRegion(graphics, image, 0, 0, imgWidth, imgHeight, flip, startX, startY + i * imgHeight);
                }
            }
        }
    }
}
