/*
 * Runs the title menu: update() fetches the background, two label strips, the arrow and two feather
 * images, and builds a one-row menuTable. After that, paint, show and keyPressed all branch on
 * state: 0 is the main list, 1 is an opened entry chosen by menuItem, and 2 is a dialog chosen by
 * subItem. handleMainKey moves the cursor and enters state 1, handleSubKey drives the two-row
 * continue/new-game list and enters state 2, and resetMenu returns to state 0. Drawing either list
 * also spawns and moves Feather objects, which use the static sharedRandom. After hide, update
 * must run again before anything is drawn.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenu extends Scene {

    /**
     * Screen mode read by every paint, key and show switch: 0 main list, 1 an entry is open, 2 a
     * dialog opened from the sub list.
     */
    private byte state = 0;

    /**
     * Id of the highlighted entry, always copied from menuTable[0][selection]. Branches match on
     * ids such as 0, 8, 9, 10 and 127, not on list positions.
     */
    private int menuItem = 0;

    /**
     * 22 while the upper row of the two-row sub list is highlighted and 11 for the lower row;
     * handleMainKey sets 22 when the sub list opens.
     */
    private int pendingAction = 0;

    /**
     * Dialog shown in state 2; paint and keyPressed handle only 13 and 46.
     */
    private int subItem = 0;

    /**
     * Indexed by state, but only row 0 exists, so update and resetMenu read it only while state is
     * 0.
     */
    private int[][] menuTable = null;

    /**
     * Position in menuTable[0], kept within 0..length-1 by handleMainKey; resetMenu leaves it
     * unchanged, so the cursor returns to the entry that was opened.
     */
    private int selection = 0;

    /**
     * Row of the sub list, always 0 or 1.
     */
    private int subSelection = 0;

    private DialogBox2 menuView = null;

    private Image background = null;

    private boolean pending = false;

    private boolean active = false;

    /**
     * One tall strip holding eight label rows of equal height; drawMenuItems clips to a single row
     * and shifts the image so the wanted row falls inside the clip.
     */
    private Image selectedText = null;

    private Image unselectedText = null;

    private int textWidth = 0;

    private int selectedHeight = 0;

    private int unselectedHeight = 0;

    /**
     * One row per drawn menu line: x, y, width, height and menu index, filled by drawMenuItems.
     */
    private int[][] hitBoxes;

    private Image arrow = null;

    // 子状态：推广详情
    private boolean showingPromo = false;

    /**
     * Loaded lazily the first time entry 10 or 127 is drawn; it stays null if loading fails, so
     * the load is tried again on each frame.
     */
    private Image promoImage = null;

    private Feather currentFeather;

    /**
     * Live Feather objects; each Feather constructor appends itself, and drawFeathers removes
     * those that drift past the left or top edge.
     */
    private Vector feathers;

    private Random random;

    /**
     * Static, so Feather can reach it through sharedRandomInstance without holding a reference;
     * Feather creates a new one if this is null.
     */
    private static Random sharedRandom;

    private Image feather1;

    private Image feather2;

    /**
     * Counts drawFeathers calls; every third call spawns one feather. update and hide reset it to
     * zero.
     */
    private static int frameCount;

    public MainMenu(GameCanvas canvas) {
        super(canvas);
        this.sceneKind = 3;
    }

    /**
     * Each transition.step call advances the loading display between steps. Any exception skips the
     * remaining steps, including transition.finish, and is only printed.
     */
    public final void update() {
        parent.scene.loadHelp();
        parent.scene.transition.step();
        parent.scene.transition.step();
        try {
            this.background = ScreenDraw.loadImage("/menu/mainmenu_bg.png");
            parent.scene.transition.step();
            this.selectedText = ScreenDraw.loadImage("/menu/Text_mainmenu_sele.png");
            this.unselectedText = ScreenDraw.loadImage("/menu/Text_mainmenu_unsele.png");
            this.arrow = ScreenDraw.loadImage("/menu/Arrow_tiny.png");
            parent.scene.transition.step();
            parent.scene.transition.step();
            this.menuView = new DialogBox2(this.parent);

            // load menu items
            parent.scene.transition.step();
            // Display order of the main list; each value is the id that menuItem takes when that
            // position is highlighted.
            this.menuTable = new int[][] {
                {0, 8, 9, 127, 10}
            };
            this.textWidth = this.selectedText.getWidth();
            // Each strip holds eight rows of equal height, so a strip 240 pixels tall gives
            // 30-pixel rows.
            this.selectedHeight = this.selectedText.getHeight() / 8;
            this.unselectedHeight = this.unselectedText.getHeight() / 8;

            parent.scene.transition.step();
            // Sized for the main list; drawMenuItems reallocates it when a list of another length
            // is drawn.
            this.hitBoxes = new int[this.menuTable[0].length][5];

            parent.scene.transition.step();
            this.feathers = new Vector();
            this.random = new Random();
            sharedRandom = new Random();

            // 飘羽毛图片加载
            parent.scene.transition.step();
            this.feather1 = ScreenDraw.loadImage("/menu/menu_feihua1.png");
            this.feather2 = ScreenDraw.loadImage("/menu/menu_feihua2.png");

            parent.scene.transition.step();
            frameCount = 0;

            // 重设状态
            this.state = 0;
            // selection is not reset here, so a screen loaded again reopens with the previous
            // cursor position.
            this.menuItem = this.menuTable[this.state][this.selection];

            parent.scene.transition.step();
            parent.scene.transition.step();
            parent.scene.transition.finish();

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    // // draw

    public final void paint(Graphics g) {
        switch (this.state) {
            case 0:
                this.drawMain(g);
                break;
            case 1:
                // Every state-1 view repaints the full background first so the previous frame's
                // list does not show through.
                ScreenDraw.drawImageClipped(g, 0, 0, this.background.getWidth(), this.background.getHeight(), this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                switch (this.menuItem) {
                    case 0:
                        this.drawSub(g);
                        break;
                    case 3:
                        this.parent.scene.renderVolume(g);
                        break;
                    case 8:
                        this.parent.scene.renderHelp(g);
                        break;
                    case 9:
                        // draw text frame
                        menuView.paintBox(g, 0, 0, 240, 320);
                        g.setColor(0xFFFFFFFF);
                        this.parent.renderer.drawText(g, 2);
                        SoftKeys.drawSoftKeyBar(g, 0xff0000, false, (byte) 1, true, (byte) 3);
                        break;
                    case 10:
                        if (!this.showingPromo) {
                            this.menuView.paintMessage(g, true, GameCanvas.texts[29], 0, true, (byte) 1, true, (byte) 3);
                        } else {
                            // On the frame that loads the image nothing else is drawn; the page
                            // appears from the next frame.
                            if (this.promoImage == null) {
                                try {
                                    this.promoImage = ScreenDraw.loadImage("/Gplus/last.png");
                                } catch (IOException error) {
                                    error.printStackTrace();
                                }
                            } else {
                                ScreenDraw.resetClip(g);
                                g.drawImage(this.promoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                                // Three lines are centred on x 120, half the 240-pixel width, and
                                // stacked one line height apart around y 160.
                                TextRenderer.drawBoxedString(g, "更多精彩游戏", 0xFFFFFFFF, 120, 160 - TextRenderer.getLineAdvance(), Graphics.HCENTER | Graphics.TOP);
                                TextRenderer.drawBoxedString(g, "尽在游戏频道", 0xFFFFFFFF, 120, 160, Graphics.HCENTER | Graphics.TOP);
                                TextRenderer.drawBoxedString(g, "wap.portal.example", 0xFFFFFFFF, 120, 160 + TextRenderer.getLineAdvance(), Graphics.HCENTER | Graphics.TOP);
                                TextRenderer.drawBoxedString(g, "确定", 0xFFFFFFFF, 5, 320 - TextRenderer.getLineAdvance(), Graphics.TOP | Graphics.LEFT);
                                // Right-aligned with a 5-pixel margin: x = 240 - text width - 5.
                                TextRenderer.drawBoxedString(g, "退出", 0xFFFFFFFF, 240 - TextRenderer.getStringWidth("退出") - 5, 320 - TextRenderer.getLineAdvance(), Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        break;
                    case 46:
                        // draw text frame
                        menuView.paintBox(g, 0, 0, 240, 320);
                        g.setColor(0xFFFFFFFF);
                        this.parent.renderer.drawText(g, 2);
                        SoftKeys.drawTextKeyBar(g, this.parent.renderer, 0, false, GameCanvas.texts[24], true, GameCanvas.texts[41]);
                        break;
                    // Confirmation page for leaving the game; it uses the same lazy image load as
                    // the promo page of entry 10.
                    case 127: {
                        if (this.promoImage == null) {
                            try {
                                this.promoImage = ScreenDraw.loadImage("/Gplus/last.png");
                            } catch (IOException error) {
                                error.printStackTrace();
                            }
                        } else {
                            ScreenDraw.resetClip(g);
                            g.drawImage(this.promoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            TextRenderer.drawBoxedString(g, "你确定要访问游戏频道", 0xFFFFFFFF, 120, 160 - TextRenderer.getLineAdvance(), Graphics.HCENTER | Graphics.TOP);
                            TextRenderer.drawBoxedString(g, "并退出游戏吗？", 0xFFFFFFFF, 120, 160, Graphics.HCENTER | Graphics.TOP);
                            TextRenderer.drawBoxedString(g, "确定", 0xFFFFFFFF, 5, 320 - TextRenderer.getLineAdvance(), Graphics.TOP | Graphics.LEFT);
                            TextRenderer.drawBoxedString(g, "返回", 0xFFFFFFFF, 240 - TextRenderer.getStringWidth("返回") - 5, 320 - TextRenderer.getLineAdvance(), Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                // draw menu background
                ScreenDraw.drawImageClipped(g, 0, 0, this.background.getWidth(), this.background.getHeight(), this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The background is repainted, then only dialog 13 (a message box) or 46 (a
                // scrolling text frame) is drawn over it.
                switch (this.subItem) {
                    case 13:
                        this.menuView.paintMessage(g, true, GameCanvas.texts[13], 0, true, (byte) 1, true, (byte) 3);
                        break;
                    case 46:
                        // draw text frame
                        this.menuView.paintBox(g, 0, 0, 240, 320);
                        g.setColor(0xFFFFFFFF);
                        this.parent.renderer.drawText(g, 2);
                        SoftKeys.drawTextKeyBar(g, this.parent.renderer, 0, false, GameCanvas.texts[24], true, GameCanvas.texts[41]);
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    public final void pointerPressed(int x, int y) {

    }

    public final void pointerReleased(int x, int y) {

    }

    // /// key handling

    public final void keyPressed(int key) {
        // While GameView.paused is set, a key press only clears it and is otherwise swallowed.
        if (GameView.paused) {
            GameView.paused = false;
        } else {
            switch (this.state) {
                case 0:
                    this.handleMainKey(key);
                    break;
                case 1:
                    switch (this.menuItem) {
                        case 0:
                            // The sub list exists only when a save can be continued; without one,
                            // handleMainKey starts a new game instead of opening it.
                            if (GameConfig.hasSave) {
                                this.handleSubKey(key);
                            }
                            break;
                        case 3:
                            // The game object reports false once it is done with the key, and the
                            // menu then closes back to the main list.
                            if (!this.parent.scene.handleVolumeKey(key)) {
                                this.resetMenu();
                            }
                            break;
                        case 8:
                            if (!this.parent.scene.handleHelpKey(key)) {
                                this.resetMenu();
                            }
                            break;
                        case 9:
                            switch (key) {
                                // -7 closes the text. -1 or the 2 key scrolls up, and -2 or the 8
                                // key scrolls down; scrolling runs until keyReleased stops it.
                                case -7:
                                    this.resetMenu();
                                    break;
                                case -1:
                                case Canvas.KEY_NUM2:
                                    this.parent.renderer.scrollUp(true);
                                    break;
                                case -2:
                                case Canvas.KEY_NUM8:
                                    this.parent.renderer.scrollDown(true);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            switch (key) {
                                case -7:
                                    // At the first prompt -7 returns to the list; once the promo
                                    // page is showing, the same key quits the game.
                                    if (!this.showingPromo) {
                                        this.resetMenu();
                                    } else {
                                        GameCanvas.exit();
                                    }
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    // Confirming is a two-step action: the first press switches to
                                    // the promo page, and the second sends the web request and
                                    // quits.
                                    if (!this.showingPromo) {
                                        this.showingPromo = true;
                                    } else {
                                        this.parent.midlet.WebRequest("http://portal.example/gamecms/go/jpgd");
                                        GameCanvas.exit();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 127: // 跳出的游戏栏
                            switch (key) {
                                case -7:
                                    this.resetMenu();
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    this.parent.midlet.WebRequest("http://portal.example/gamecms/go/jpgd");
                                    GameCanvas.exit();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (this.subItem) {
                        case 13:
                            switch (key) {
                                case -7:
                                    this.resetMenu();
                                    break;
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    // Confirming dialog 13 clears the text state and wipes
                                    // progress with resetSettings before switching scene with the
                                    // same arguments handleMainKey uses for a new game.
                                    this.parent.renderer.reset();
                                    this.resetSettings();
                                    this.parent.scene.changeScene((byte) 1, (byte) 6, false, true);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 46:
                            switch (key) {
                                case -7:
                                    // Leaving dialog 46 switches scene with arguments (1, 3)
                                    // instead of going back to the menu.
                                    this.parent.renderer.reset();
                                    this.parent.scene.changeScene((byte) 1, (byte) 3, false, true);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void keyReleased(int key) {
        // Any key release stops the scrolling started by scrollUp(true) or scrollDown(true).
        this.parent.renderer.cancelScroll();
    }

    /**
     * Only steps dialog opening animations: animateOpen is called once per frame until
     * DialogBox2.ready becomes true. The main and sub lists need no per-frame work here because
     * feathers move in paint.
     */
    public final void show() {
        switch (this.state) {
            case 0:
                
                break;
            case 1:
            {
                switch (this.menuItem) {
                    case 0:
                    case 3:
                    case 8:
                    case 9:
                    	break;
                    case 1:
                    {
                        if (this.pending) {
                            if (!DialogBox2.ready) {
                                this.menuView.animateOpen();
                            }
                        } else if (this.active) {
                            
                        }
                        break;
                    }
                    case 2:
                    {
                        if (this.pending) {
                            if (!DialogBox2.ready) {
                                this.menuView.animateOpen();
                            }
                        } else if (this.active) {
                            
                        }
                        break;
                    }
                    case 10:
                        if (!DialogBox2.ready) {
                            this.menuView.animateOpen();
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 2:
                switch (this.subItem) {
                    case 13:
                        if (!DialogBox2.ready) {
                            this.menuView.animateOpen();
                        }
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * Drops every image, list and random source, including the static ones, then releases shared
     * resources and the game's scene and assets. Any later paint needs a fresh update.
     */
    public final void hide() {
        MainMenu.frameCount = 0;
        this.menuTable = null;
        this.menuView = null;
        this.background = null;
        this.selectedText = null;
        this.unselectedText = null;
        this.feathers = null;
        this.random = null;
        MainMenu.sharedRandom = null;
        this.feather1 = null;
        this.feather2 = null;
        this.hitBoxes = null;
        this.promoImage = null;
        ObjectPool.clearTileSetCache();
        this.parent.scene.unloadHelp();
        this.parent.scene.releaseVolume();
        System.gc();
    }

    public final void dispose() {
        
    }

    // // 主菜单

    private void drawMain(Graphics g) {
        // 画背景图
        ScreenDraw.drawImageClipped(g, 0, 0, this.background.getWidth(), this.background.getHeight(), this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // 绘制主菜单背景框
        this.menuView.paintBox(g, -5, 80, 240, 160);

        // 绘制菜单条
        this.drawMenuItems(g, 80, 0);
        // 绘制下面的背景图
        ScreenDraw.resetClip(g);
        // 绘制羽毛
        this.drawFeathers(g);

        // 绘制按键
        SoftKeys.drawSoftKeyBar(g, 0xff0000, true, (byte) 1, false, (byte) 3);
    }

    /**
     * On confirm, subSelection is set to 0 and state to 1 before the entry is dispatched, so each
     * entry's draw and key code takes over at once. Up and down clamp instead of wrapping: with
     * five entries, pressing down at position 4 keeps it at 4 and menuItem stays menuTable[0][4],
     * which is 10.
     */
    private void handleMainKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                this.subSelection = 0;
                this.state = 1;
                switch (this.menuItem) {
                    case 0:
                        // 载入存档菜单
                        if (!GameConfig.hasSave) {
                            this.resetSettings();
                            this.parent.scene.changeScene((byte) 1, (byte) 6, false, true);
                            return;
                        }
                        // 22 matches subSelection 0, the upper row, which is highlighted when the
                        // sub list opens.
                        this.pendingAction = 22;
                        break;
                    case 3:
                        // startVolume prepares the game object, whose renderVolume and
                        // handleVolumeKey then serve entry 3.
                        this.parent.scene.startVolume();
                        break;
                    case 8:
                        // 帮助菜单
                        GameView.helpVisible = true;
                        break;
                    case 9:
                        // The line count is whatever fits in 320 minus one line height and one
                        // pixel; the text is then scrolled with the keys handled under entry 9.
                        this.parent.renderer.setText(GameCanvas.texts[21], 0, 5, 240, TextRenderer.linesFitting(320 - TextRenderer.getLineHeight() - 1));
                        break;
                    case 10:
                        // 提示消息: 退出
                        this.menuView.openDialog();
                        break;
                    default:
                        break;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2: {
                if (this.selection <= 0) {
                    this.selection = 0;
                } else {
                    this.selection--;
                }
                this.menuItem = this.menuTable[0][this.selection];
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                if (this.selection >= (this.menuTable[0].length - 1)) {
                    this.selection = (this.menuTable[0].length - 1);
                } else {
                    this.selection++;
                }
                this.menuItem = this.menuTable[0][this.selection];
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns to the main list and recomputes menuItem from the kept selection, so the same entry
     * stays highlighted.
     */
    private void resetMenu() {
        this.state = 0;
        this.menuItem = this.menuTable[this.state][this.selection];
    }

    // // 二级菜单

    private void drawSub(Graphics g) {
        ScreenDraw.drawImageClipped(g, 0, 0, this.background.getWidth(), this.background.getHeight(), this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // 绘制二级菜单背景框
        this.menuView.paintBox(g, -5, 80, 240, 160);
        // 绘制子菜单条
        this.drawMenuItems(g, 80, 6);
        // 绘制下面的背景图
        ScreenDraw.resetClip(g);
        this.drawFeathers(g);
        // 绘制按键
        SoftKeys.drawSoftKeyBar(g, 0xff0000, true, (byte) 1, true, (byte) 3);
    }

    /**
     * On confirm, state becomes 2 before dispatch. Row 1 (pendingAction 11) opens confirmation
     * dialog 13, whose keys are handled in keyPressed. Row 0 (pendingAction 22) returns early after
     * switching scene, so the later break is not reached. Up always sets 22 and down always sets
     * 11, keeping pendingAction in step with subSelection.
     */
    private void handleSubKey(int key) {
        switch (key) {
            case -7:
                this.resetMenu();
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                this.state = 2;
                switch (this.pendingAction) {
                    case 11:
                        this.subItem = 13;
                        this.menuView.openDialog();
                        break;
                    case 22:
                        // This method runs only while GameConfig.hasSave is true, so the battle
                        // screen is always built and the save loaded before the scene switch.
                        if (GameConfig.hasSave) {
                            this.parent.scene.battleScene = new BattleScreen(this.parent);
                            SaveManager.loadGame();
                            BattleScreen.getActivePlayer().backupBaseStats();
                            BattleScreen.getActivePlayer().applyStats(true);
                        }
                        this.parent.scene.changeScene((byte) 1, (byte) 1, false, true);
                        return;
                    default:
                        break;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2: {
                if (this.subSelection <= 0) {
                    this.subSelection = 0;
                } else {
                    this.subSelection--;
                }
                this.pendingAction = 22;
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                if (this.subSelection >= 1) {
                    this.subSelection = 1;
                } else {
                    this.subSelection++;
                }
                this.pendingAction = 11;
                break;
            }
            default:
                break;
        }
    }

    // /// helper methods

    private void resetSettings() {
        GameConfig.hasSave = false;
        GameConfig.savedLevel = 0;
        GameConfig.startLevel = 1;
        GameConfig.startStage = 0;
        GameConfig.lastWonLevel = -1;
        GameConfig.lastUnlockedLevel = -1;

        // Eleven rows of three flags; the first row is fully unlocked and later rows only in their
        // middle column.
        GameConfig.stageUnlocked = new boolean[][] {
            {true,true,true}, {true,true,false}, {false,true,false}, {false,true,false},
            {false,true,false}, {false,true,false}, {false,true,false},
            {false,true,false}, {false,true,false}, {false,true,false},
            {false,true,false}
        };
        GameConfig.startMode = 0;
        this.parent.scene.battleScene = null;
    }

    /**
     * Maps an animation file and frame id to an image path; only id 0 of the single known file
     * gives a path, and everything else returns null.
     */
    public final String resolvePath(String path, int index) {
        String resolved = null;
        if (path.equals("/menu/Mainmenu_skull.anu")) {
            switch (index) {
                case 0:
                    resolved = "/menu/mainmenu_char_2.png";
                    break;
                default:
                    resolved = null;
                    break;
            }
        }
        return resolved;
    }

    // 绘制菜单选项
    private void drawMenuItems(Graphics g, int menuBoxY, int menuItemType) {
        int menuY = menuBoxY;
        // The highlight bar is a third of a selected row tall and is centred vertically in that
        // row.
        int barHeight = this.selectedHeight / 3;
        int menuPositionY = menuY + 15;
        // Unselected rows are shorter, so items are shifted up by half the height difference to
        // line up with the highlight.
        int textHeightDiff = this.selectedHeight - this.unselectedHeight;
        int itemSpacing = this.selectedHeight + 2;
        int maxItemCount = this.menuTable[0].length;
        int selectedIndex = this.selection;

        // 类型 6 为二级菜单，只有两项
        if (menuItemType == 6) {
            maxItemCount = 2;
            selectedIndex = this.subSelection;
        }
        int displayItemCount = maxItemCount;
        // 算当前屏幕中应该显示几个菜单项
        for (int i = 0; i < maxItemCount; i++) {
            if ((menuPositionY + i * itemSpacing + this.selectedHeight) > (menuY * 3)) {
                displayItemCount = i;
                break;
            }
        }
        for (int i = 0; i < displayItemCount; i++) {
            int relativeSelection = selectedIndex % displayItemCount;
            int baseIndex = selectedIndex - relativeSelection;
            int baseOffset = menuPositionY - baseIndex * this.selectedHeight;
            if (i == relativeSelection) {
                // Dark bar across the full 240-pixel width behind the highlighted label.
                ScreenDraw.fillColorRect(g, 0x491722, 0, menuPositionY + i * itemSpacing + ((this.selectedHeight - barHeight) >> 1) - (textHeightDiff >> 1), 240, barHeight);
                g.setClip((this.textWidth >> 2), (menuPositionY + i * itemSpacing) - (textHeightDiff >> 1), this.textWidth, this.selectedHeight);
                // The strip is drawn above the clip by menuItemType rows, so the sub list shows
                // rows 6 and 7 while the main list starts at row 0.
                g.drawImage(this.selectedText, this.textWidth >> 2, (baseOffset + i * 2) - (textHeightDiff >> 1) - menuItemType * this.selectedHeight, Graphics.TOP | Graphics.LEFT);
            } else if ((baseIndex + i) < maxItemCount) {
                    g.setClip((this.textWidth >> 2), (menuPositionY + i * itemSpacing), this.textWidth, this.unselectedHeight);
                    g.drawImage(this.unselectedText, this.textWidth >> 2, (baseOffset + i * (textHeightDiff + 2)) - menuItemType * this.unselectedHeight, Graphics.TOP | Graphics.LEFT);
            }
            // The array is reallocated when the item count changes, for example from five entries
            // to the two-row sub list; that frame leaves it empty and the next frame fills it.
            if (this.hitBoxes.length == maxItemCount) {
                this.hitBoxes[i][0] = (this.textWidth >> 2);
                this.hitBoxes[i][1] = (menuPositionY + i * itemSpacing);
                this.hitBoxes[i][2] = this.textWidth;
                this.hitBoxes[i][3] = this.selectedHeight;
                this.hitBoxes[i][4] = (baseIndex + i);
            } else {
                this.hitBoxes = new int[maxItemCount][5];
            }
        }
        // The arrow appears only in the main list and only when some entries do not fit. It is
        // drawn at the top while a later page is shown, otherwise at the bottom. Both use the
        // right half of the arrow image and differ only in the transform, TRANS_NONE or
        // TRANS_ROT180.
        if ((menuItemType != 6) && (this.menuTable[0].length > displayItemCount)) {
            if (this.selection > (displayItemCount - 1)) {
                ScreenDraw.drawRegionClipped(g, this.arrow, this.arrow.getWidth() >> 1, 0, this.arrow.getWidth() >> 1, this.arrow.getHeight(), Sprite.TRANS_NONE, 10, menuY + 7, Graphics.TOP | Graphics.LEFT);
            } else {
                ScreenDraw.drawRegionClipped(g, this.arrow, this.arrow.getWidth() >> 1, 0, this.arrow.getWidth() >> 1, this.arrow.getHeight(), Sprite.TRANS_ROT180, 10, menuY + 7 + (displayItemCount - 1) * itemSpacing + (itemSpacing >> 1), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Every third call adds one feather; which image it uses depends on whether the random int is
     * even. Each feather is drawn and then moved, and any feather whose x or y has gone below zero
     * is dropped from the list.
     */
    private void drawFeathers(Graphics g) {
        frameCount++;
        if (frameCount % 3 == 0) {
            if (this.random.nextInt() % 2 == 0) {
                new Feather(this, this.feathers, this.feather1);
            } else {
                new Feather(this, this.feathers, this.feather2);
            }
        }

        for (int i = 0; i < this.feathers.size(); i++) {
            this.currentFeather = (Feather) this.feathers.elementAt(i);
            this.currentFeather.draw(g);
            // 判断超出屏幕就删除
            if (this.currentFeather.x < 0 || this.currentFeather.y < 0) {
                this.currentFeather = null;
                this.feathers.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * Lets Feather reach the random source held by the loaded menu.
     */
    public static Random sharedRandomInstance() {
        return sharedRandom;
    }

    /**
     * Stores and returns the new instance; Feather uses this when hide has cleared the field.
     */
    public static Random setSharedRandom(Random newRandom) {
        return sharedRandom = newRandom;
    }

}
