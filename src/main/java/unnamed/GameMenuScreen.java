/*
 * Acts as the top-level screen: it owns a current and a previous scene, passes draw, update and
 * input calls to the current one, and holds those calls back while a scene switch is running.
 * switchScene stores the old scene, resets the shared Transition and builds the new scene. The
 * next updateScene pass then either initializes the new scene or runs the transition's update and
 * release, hides the old scene, and clears the transition flag. The same class also runs an
 * eleven-page help overlay and a gauge overlay whose open flags are static. drawHelp needs
 * loadResources to have run first, and drawGauge needs startGauge, because each draws from images
 * and sprites that those methods load.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen extends Screen {

    /**
     * Field initializers and the instance block run after super(game) returns and before
     * initialize(), so the flags already hold their starting values when the first scene is built.
     */
    public GameMenuScreen(Game game) {
        super(game);
        initialize();
    }
    /**
     * Scene that receives every draw, update and input call once no transition is running.
     */
    public Screen currentScene = null;
    /**
     * Scene being left. With transition type 0 it is drawn under the transition, so it is kept
     * until updateScene hides it and sets it to null.
     */
    public Screen previousScene = null;
    public Transition transition = null;
    /**
     * One GameScene reused by every switch to scene ID 3, so its state survives switching away and
     * back.
     */
    public GameScene gameScene = null;
    /**
     * When set, the next transition pass runs transition update, an optional save and release
     * instead of calling the new scene's initialize(). updateScene clears it after that single
     * pass.
     */
    public static boolean frameSkip = false;
    /**
     * Asks the next frameSkip transition pass to call gameScene.saveGame() once. The flag is
     * cleared before the save runs, so a failed save is not retried.
     */
    public static boolean needsReload = false;
    /**
     * When true, the previous scene is drawn beneath the current one, and updateScene keeps it
     * instead of hiding it.
     */
    private boolean showPrevious;
    /**
     * True while the transition screen waits for input. Drawing shows only the transition, updates
     * are skipped, and the next key or pointer press clears it.
     */
    private boolean transitioning;
    /**
     * Counts frames modulo 10 during the wait. It drives the blinking prompt, which shows on
     * counts 6 to 9, so four frames out of every ten.
     */
    private int frameCounter;
    /**
     * Cleared for scene IDs 4 and 5, so updateScene leaves their previous scene without calling
     * onHide or dropping it.
     */
    private boolean keepPrevious;
    /**
     * Static pause flag. While it is set, drawScene shows only the pause band and updateScene does
     * nothing.
     */
    public static boolean paused = false;
    // Help screen
    public static boolean helpVisible = true;
    /**
     * Current help page, 0 to 10. handleHelpKey clamps it, drawHelp picks the page layout from it,
     * and drawNumbers shows it plus one.
     */
    public static int helpIndex = 0;
    private AnimSprite helpAnimation;
    private FrameAnimation wukongSprite;
    private AnimSprite dragonSprite;
    private AnimSprite guanyinSprite;
    private AnimSprite earthGodSprite;
    private AnimSprite laoziSprite;
    private AnimSprite eatItemEffect;
    private Image helpTextImage;
    private Image phoneKeyImage;
    private Image numberImage;
    private int centerX;
    private int screenCenterY;
    private int panelX;
    private int panelY;
    private int digitWidth;
    private int numberBaseX;
    private int numberY;
    private int spriteY;
    private int labelX;
    private int labelY;
    private int labelWidth;
    /**
     * Frame index for wukongSprite. Each player level owns a block of 13 frames starting at level
     * * 13, and each help page uses fixed offsets inside that block.
     */
    private static int animFrame;
    private long animStartTime;
    private static int wukongX;
    /**
     * Vertical offset added to the y of 160 at which the help sprites and wukongSprite are drawn.
     */
    private static int spriteOffsetY = 15;
    private int helpImageWidth;
    private int helpImageFrameHeight;
    private AnimSprite gaugeSprite;
    private Image gaugeImage;
    private int gaugeValue;
    /**
     * True while the gauge overlay owns key input. handleGaugeKey returns it so the caller can
     * tell whether the key was used.
     */
    public static boolean inGauge;
    /**
     * Derived by confirmGauge: false after a zero value is confirmed, otherwise true only when
     * SaveData reports no stored value.
     */
    private static boolean gaugeLocked;

    {
        showPrevious = false;
        transitioning = false;
        frameCounter = 0;
        keepPrevious = true;
        helpAnimation = null;
        wukongSprite = null;
        dragonSprite = null;
        guanyinSprite = null;
        earthGodSprite = null;
        laoziSprite = null;
        eatItemEffect = null;
        helpTextImage = null;
        phoneKeyImage = null;
        numberImage = null;
        centerX = 0;
        screenCenterY = 0;
        panelX = 0;
        panelY = 0;
        digitWidth = 0;
        numberBaseX = 0;
        numberY = 0;
        spriteY = 0;
        labelX = 48;
        labelY = 200;
        labelWidth = 144;
        animStartTime = 0L;
        helpImageWidth = 0;
        helpImageFrameHeight = 0;
        gaugeSprite = null;
        gaugeImage = null;
        gaugeValue = 0;
    }

    /**
     * Also called from the constructor. It resets the soft keys, builds the single Transition
     * reused by every switch, opens on StartScreen and loads the settings into GameConfig.
     */
    public void initialize() {
        SoftKeys.reset();
        transition = new Transition(game);
        currentScene = new StartScreen(game);
        GameConfig.settings = Settings.load();
    }

    /**
     * Stores the old scene first, so a sceneID that matches no case still moves currentScene into
     * previousScene without changing currentScene. The new scene is only constructed here. Its
     * initialize() runs on the next updateScene while transition.active is set, which is assumed
     * to be set by transition.reset().
     */
    public void switchScene(byte transitionType, byte sceneID, boolean showPrev, boolean animate) {
        previousScene = currentScene;
        transition.sceneType = transitionType;
        transition.reset();
        showPrevious = showPrev;
        transitioning = animate;
        keepPrevious = true;
        frameCounter = 0;
        switch (sceneID) {
            case 0:
                currentScene = new OpeningScreen(game);
                return;
            case 1:
                currentScene = new BattleScreen(game);
                return;
            case 2:
                currentScene = new MapScreen(game);
                return;
            case 3:
                // Built lazily the first time and reused afterwards. Unlike the other cases this
                // ends with break, which has the same effect as return here.
                if (gameScene == null) {
                    gameScene = new GameScene(game);
                }
                currentScene = gameScene;
                break;
            case 4:
                currentScene = new CreditsScreen(game);
                // For this case and ID 5, updateScene will not hide the previous scene, so it
                // stays intact under the new one.
                keepPrevious = false;
                return;
            case 5:
                currentScene = new SettingsScreen(game);
                keepPrevious = false;
                return;
            case 6:
                currentScene = new ShopScreen(game);
                return;
            case 7:
                currentScene = new RankScreen(game);
                return;
            case 8:
                currentScene = new ResultScreen(game);
                return;
            default:
                return;
            }
    }

    /**
     * The pause band is centred on y = 160. With a line height of 16 it starts at 160 - 16 - 5 =
     * 139 and is (16 + 5) * 2 = 42 pixels tall, so it covers rows 139 to 180, with the two text
     * lines placed just above and just below 160.
     */
    public void drawScene(Graphics g) {
        if (paused) {
            Renderer.clearArea(g, 0);
            Drawer.fillRect(g, 0, 160 - TextUtils.getLineHeight() - 5, 240, (TextUtils.getLineHeight() + 5)<<1);
            g.setColor(0xFFFFFF);
            TextUtils.drawString(g, "\u6e38\u620f\u6682\u505c", 120, 160-TextUtils.getAscent(), Graphics.TOP | Graphics.HCENTER);
            TextUtils.drawString(g, "\u4efb\u610f\u952e\u89e3\u9501", 120, 160, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Case 0 falls through into case 1, so type 0 draws the previous scene and then the
        // transition on top, while type 1 draws only the transition. previousScene is not
        // null-checked here, which is why updateScene keeps it until after the type 0 pass.
        if (transition.active) {
            switch (transition.sceneType) {
                case 0:
                    previousScene.drawScene(g);
                case 1:
                    transition.draw(g);
                default:
                    break;
            }
            return;
        }
        // During the wait the real scenes are not drawn. Only the transition (over the previous
        // scene for type 0) and the blinking prompt appear.
        if (transitioning) {
            switch (transition.sceneType) {
                case 0:
                    if (previousScene != null) {
                        previousScene.drawScene(g);
                    }
                    transition.draw(g);
                    break;
                case 1:
                    transition.draw(g);
                    break;
                default:
                    break;
            }
            frameCounter++;
            frameCounter %= 10;
            // The prompt appears only in transition phase 1, on frame counts 6 to 9 of each
            // ten-frame cycle.
            if (frameCounter > 5 && transition.phase == 1) {
                TextUtils.drawString(g, Game.texts[40], -1, 0x585858,
                        120+TextUtils.getCenterOffset(), 245, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            // This needs previousScene to be non-null whenever showPrevious is set. updateScene
            // keeps it in that case because it only hides it when showPrevious is false.
            if (showPrevious) {
                previousScene.drawScene(g);
            }
            currentScene.drawScene(g);
        }
    }

    /**
     * A switch takes one update pass. That pass initializes the new scene or finishes the
     * transition, hides the old scene when allowed, and clears frameSkip and transition.active.
     * Later passes update the current scene unless the wait flag is still set.
     */
    public void updateScene() {
        if (paused) {
            return;
        }
        if (transition.active) {
            // For types other than 0 the old scene is hidden before the new one initializes, since
            // it is no longer drawn.
            if (!showPrevious && keepPrevious && previousScene != null && transition.sceneType != 0) {
                previousScene.onHide();
                previousScene = null;
            }
            if (!frameSkip) {
                currentScene.initialize();
            } else {
                transition.update();
                if (needsReload) {
                    needsReload = false;
                    try {
                        gameScene.saveGame();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                transition.release();
            }
            // For type 0 the old scene is hidden only after the new one is ready, because
            // drawScene still drew it beneath the transition.
            if (!showPrevious && keepPrevious && previousScene != null && transition.sceneType == 0) {
                previousScene.onHide();
                previousScene = null;
            }
            frameSkip = false;
            transition.active = false;
            return;
        }
        // While waiting for input, no scene logic runs.
        if (transitioning) {
            return;
        }
        currentScene.updateScene();
    }

    /**
     * A press during the wait ends it and is consumed, so the first real key only dismisses the
     * transition screen. Presses while the transition is active are dropped.
     */
    public void handleKeyPress(int keyCode) {
        if (transition.active || transitioning) {
            if (transitioning) {
                transitioning = false;
            }
            return;
        }
        currentScene.handleKeyPress(keyCode);
    }

    /**
     * Releases never end the wait. The release that follows a dismissing press is dropped too,
     * because it arrives after transitioning was cleared only if the press came first.
     */
    public void handleKeyRelease(int keyCode) {
        if (transition.active || transitioning) {
            return;
        }
        currentScene.handleKeyRelease(keyCode);
    }

    /**
     * Mirrors handleKeyPress: a pointer press ends the wait and is consumed.
     */
    public void handlePointerPress(int x, int y) {
        if (transition.active || transitioning) {
            if (transitioning) {
                transitioning = false;
            }
            return;
        }
        currentScene.handlePointerPress(x, y);
    }

    public void handlePointerRelease(int x, int y) {
        if (transition.active || transitioning) {
            return;
        }
        currentScene.handlePointerRelease(x, y);
    }

    @Override
    public void onHide() {
        currentScene.onHide();
    }

    /**
     * Pauses the current scene first, then raises the static pause flag and copies the scene's
     * sceneState onto this screen.
     */
    @Override
    public void pauseGame() {
        currentScene.pauseGame();
        GameMenuScreen.paused = true;
        this.sceneState = this.currentScene.sceneState;
    }

    /**
     * Resets the help overlay to page 0 and open, and points animFrame at offset 4 of the player's
     * level block. The cache.tick() calls between loads let the loader's cache advance while this
     * runs. A failure partway leaves the later sprites and images null, and the help drawing uses
     * them without checks.
     */
    @Override
    public void loadResources() {
        GameMenuScreen.helpVisible = true;
        GameMenuScreen.helpIndex = 0;
        GameMenuScreen.animFrame = 4 + PlayerData.level * 13;
        try {
            phoneKeyImage = Renderer.loadImage("/menu/UI_PhoneKey.png");
            numberImage = Renderer.loadImage("/menu/g_num_7h_red.png");
            helpTextImage = Renderer.loadImage("/menu/Text_HelpUI.png");
            game.loader.cache.tick();
            // Fixed layout. The panel origin is (120 - 88, 262 - 204) = (32, 58), which gives
            // numberBaseX 112, numberY 234, spriteY 95, labels at (48, 200) and wukongX 156.
            centerX = 120;
            screenCenterY = 262;
            panelX = centerX - 88;
            panelY = screenCenterY - 204;
            // numberImage is a horizontal strip of 15 equal glyph cells, and drawNumbers picks
            // digit n by offsetting the image n cells.
            digitWidth = numberImage.getWidth() / 15;
            helpAnimation = new AnimSprite(ResourceLoader.loadAnimation("/menu/GW_UI_Help.anu", true, this),
                    120, 160);
            game.loader.cache.tick();
            dragonSprite = new AnimSprite(ResourceLoader.loadAnimation("/village/Dragon.anu", false, this),
                    120, 160);
            guanyinSprite = new AnimSprite(ResourceLoader.loadAnimation("/village/Guanyin.anu", false, this),
                    120, 160);
            earthGodSprite = new AnimSprite(ResourceLoader.loadAnimation("/village/EarthGod.anu", false, this),
                    120, 160);
            laoziSprite = new AnimSprite(ResourceLoader.loadAnimation("/village/Laozi.anu", false, this),
                    120, 160);
            game.loader.cache.tick();
            eatItemEffect = new AnimSprite(ResourceLoader.loadAnimation("/menu/effect_EatItem.anu", false, this), 0, 0);
            // Shares the running GameScene's animation object when one exists, so frames drawn
            // here come from that same object. Otherwise it loads its own copy.
            if(GameScene.getInstance() == null) {
                wukongSprite = new FrameAnimation(Game.assets.loadAnimation("/Animation/wukong.aej"), 0, true);
            } else {
                wukongSprite = GameScene.getInstance().animation;
            }
            game.loader.cache.tick();
            helpImageWidth = helpTextImage.getWidth();
            // Text_HelpUI.png holds 12 stacked frames of equal height, and pages 7 to 10 show
            // frames 8 to 11.
            helpImageFrameHeight = helpTextImage.getHeight() / 12;
            numberBaseX = panelX + 80;
            numberY = panelY + 176;
            spriteY = panelY + 37;
            labelX = panelX + 16;
            labelY = panelY + 142;
            wukongX = panelX + 124;
            labelWidth = 142;
            int[][] hitAreas = {{panelX + 13, numberY, 20, 15},{panelX + 143, numberY, 20, 15}};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Drops the help sprites and images and resets the static page and frame. After this, drawHelp
     * needs loadResources again before it can draw.
     */
    @Override
    public void releaseResources() {
        GameMenuScreen.helpIndex = 0;
        GameMenuScreen.animFrame = 0;
        helpAnimation = null;
        wukongSprite = null;
        eatItemEffect = null;
        dragonSprite = null;
        guanyinSprite = null;
        earthGodSprite = null;
        laoziSprite = null;
        phoneKeyImage = null;
        numberImage = null;
        helpTextImage = null;
        ResourceLoader.releaseAll();
    }

    /**
     * Returns whether the help overlay is still open, so the caller knows the key was taken. The
     * page is clamped to 0 to 10.
     */
    public boolean handleHelpKey(int keyCode) {
        // Left keys (-3, 4) and right keys (-4, 6) move the page and restart its animations
        // through selectHelpItem. Key -7 closes the overlay and resets it to page 0. Other keys
        // are ignored but still reported as taken while the overlay is open.
        if (helpVisible) {
            switch (keyCode) {
                case -7:
                    GameMenuScreen.helpIndex = 0;
                    GameMenuScreen.helpVisible = false;
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    helpIndex--;
                    if (GameMenuScreen.helpIndex < 0) {
                        GameMenuScreen.helpIndex = 0;
                    }
                    selectHelpItem(helpIndex);
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    helpIndex++;
                    if (GameMenuScreen.helpIndex > 10) {
                        GameMenuScreen.helpIndex = 10;
                    }
                    selectHelpItem(helpIndex);
                default:
                    break;
            }
        }
        return helpVisible;
    }

    /**
     * Covers the whole 240x320 screen in black and draws the page sprite and page number. Pages 3
     * to 6 add the wukong animation and a text label, with key hints on 4 to 6. Pages 7 to 10 add
     * a character sprite and one frame of the help text image.
     */
    public void drawHelp(Graphics graphics) {
        if (GameMenuScreen.helpVisible) {
            Renderer.resetClip(graphics);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF);
            drawSelectedSprite(graphics);
            switch (helpIndex) {
                case 0:
                    drawNumbers(graphics);
                    break;
                case 1:
                    drawNumbers(graphics);
                    break;
                case 2:
                    drawNumbers(graphics);
                    break;
                case 3:
                    drawNumbers(graphics);
                    drawAnimationEffect(graphics);
                    Utils.drawText(graphics, Game.texts[121], 0xFFFFFF, labelX, labelY, labelWidth);
                    break;
                case 4:
                    drawNumbers(graphics);
                    drawKeyHints(graphics);
                    drawAnimationEffect(graphics);
                    Utils.drawText(graphics, Game.texts[122], 0xFFFFFF, labelX, labelY, labelWidth);
                    break;
                case 5:
                    drawNumbers(graphics);
                    drawKeyHints(graphics);
                    drawAnimationEffect(graphics);
                    Utils.drawText(graphics, Game.texts[123], 0xFFFFFF, labelX, labelY, labelWidth);
                    break;
                case 6:
                    drawNumbers(graphics);
                    drawKeyHints(graphics);
                    drawAnimationEffect(graphics);
                    Utils.drawText(graphics, Game.texts[124], 0xFFFFFF, labelX, labelY, labelWidth);
                    break;
                case 7:
                    drawNumbers(graphics);
                    // Ticks after drawing. While the sprite has not finished, it is held on action
                    // 0 with no queued next action.
                    dragonSprite.draw(graphics, 120, 160+spriteOffsetY);
                    dragonSprite.tick();
                    if (!dragonSprite.finished) {
                        dragonSprite.setAction(0);
                        dragonSprite.nextAction = -1;
                    }
                    Utils.drawText(graphics, Game.texts[125], 0xFFFFFF, labelX, labelY, labelWidth);
                    // The clip is one frame tall at spriteY, and the image is shifted up by 8
                    // frame heights, so only frame 8 shows. Pages 8, 9 and 10 use frames 9, 10 and
                    // 11 the same way.
                    graphics.setClip(120-(helpImageWidth>>1), spriteY, helpImageWidth, helpImageFrameHeight);
                    graphics.drawImage(helpTextImage, 120-(helpImageWidth>>1),
                            spriteY - (helpImageFrameHeight * 8), Graphics.TOP | Graphics.LEFT);
                    break;
                case 8:
                    drawNumbers(graphics);
                    guanyinSprite.draw(graphics, 120, 160+spriteOffsetY);
                    guanyinSprite.tick();
                    if (!guanyinSprite.finished) {
                        guanyinSprite.setAction(0);
                        guanyinSprite.nextAction = -1;
                    }
                    Utils.drawText(graphics, Game.texts[126], 0xFFFFFF, labelX, labelY, labelWidth);
                    graphics.setClip(120-(helpImageWidth>>1), spriteY, helpImageWidth, helpImageFrameHeight);
                    graphics.drawImage(helpTextImage, 120-(helpImageWidth>>1),
                            spriteY - (helpImageFrameHeight * 9), Graphics.TOP | Graphics.LEFT);
                    break;
                case 9:
                    drawNumbers(graphics);
                    earthGodSprite.draw(graphics, 120, 160+spriteOffsetY);
                    earthGodSprite.tick();
                    if (!earthGodSprite.finished) {
                        earthGodSprite.setAction(0);
                        earthGodSprite.nextAction = -1;
                    }
                    Utils.drawText(graphics, Game.texts[127], 0xFFFFFF, labelX, labelY, labelWidth);
                    graphics.setClip(120-(helpImageWidth>>1), spriteY, helpImageWidth, helpImageFrameHeight);
                    graphics.drawImage(helpTextImage, 120-(helpImageWidth>>1),
                            spriteY - (helpImageFrameHeight * 10), Graphics.TOP | Graphics.LEFT);
                    break;
                case 10:
                    drawNumbers(graphics);
                    laoziSprite.draw(graphics, 120, 160+spriteOffsetY);
                    laoziSprite.tick();
                    if (!laoziSprite.finished) {
                        laoziSprite.setAction(0);
                        laoziSprite.nextAction = -1;
                    }
                    Utils.drawText(graphics, Game.texts[128], 0xFFFFFF, labelX, labelY, labelWidth);
                    graphics.setClip(120-(helpImageWidth>>1), spriteY, helpImageWidth, helpImageFrameHeight);
                    graphics.drawImage(helpTextImage, 120-(helpImageWidth>>1),
                            spriteY - (helpImageFrameHeight * 11), Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
            // Soft keys are drawn last so they sit above the page content. No clip reset follows
            // the page clips, so this relies on SoftKeys.draw setting its own.
            SoftKeys.draw(graphics, 0, false, (byte) 0x0b, true, (byte) 3);
        }
    }

    /**
     * Pages 0 to 2 use helpAnimation actions 0 to 2, pages 3 to 6 share action 3, page 10 uses
     * action 5 and pages 7 to 9 use action 4. Character pages also restart their sprite from
     * action 0. Each path ends by restarting helpAnimation.
     */
    private void selectHelpItem(int index) {
        if ( index < 3 ) {
            helpAnimation.setAction(index);
        } else if ( index > 6 ) {
            if(index == 10) {
                helpAnimation.setAction(5);
            } else {
                helpAnimation.setAction(4);
            }
            switch (index) {
                case 7:
                    dragonSprite.setAction(0);
                    dragonSprite.restart();
                    break;
                case 8:
                    guanyinSprite.setAction(0);
                    guanyinSprite.restart();
                    break;
                case 9:
                    earthGodSprite.setAction(0);
                    earthGodSprite.restart();
                    break;
                case 10:
                    laoziSprite.setAction(0);
                    laoziSprite.restart();
                default:
                    break;
            }
        } else {
            switch (index) {
                case 3:
                    // Pages 3 to 5 restart the wukong clock and pick their starting frame. For
                    // example, page 4 at level 2 starts at 4 + 26 = 30.
                    animStartTime = System.currentTimeMillis();
                    animFrame = 10 + PlayerData.level * 13;
                    break;
                case 4:
                    animStartTime = System.currentTimeMillis();
                    animFrame = 4 + PlayerData.level * 13;
                    break;
                case 5:
                    animStartTime = System.currentTimeMillis();
                    animFrame = 11 + PlayerData.level * 13;
                    break;
                case 6:
                    // Page 6 restarts the item effect and uses frame offset 1. It leaves
                    // animStartTime unchanged, so the frame's elapsed time carries on from the
                    // previous page.
                    eatItemEffect.setAction(0);
                    eatItemEffect.restart();
                    animFrame = 1 + PlayerData.level * 13;
                    break;
                default:
                    break;
            }
            helpAnimation.setAction(3);
        }
        helpAnimation.restart();
    }

    /**
     * Draws helpAnimation at the screen centre and then ticks it. While it has not finished, the
     * action is forced back to the one selectHelpItem chose for the page and the queued next
     * action is cleared.
     */
    private void drawSelectedSprite(Graphics g) {
        helpAnimation.draw(g, 120, 160);
        helpAnimation.tick();
        if ( helpIndex < 3 ) {
            if (!helpAnimation.finished) {
                helpAnimation.setAction(helpIndex);
                helpAnimation.nextAction = -1;
            }
        } else if ( helpIndex > 6 ) {
            if (!helpAnimation.finished) {
                if ( helpIndex == 10 ) {
                    helpAnimation.setAction(5);
                } else {
                    helpAnimation.setAction(4);
                }
                helpAnimation.nextAction = -1;
            }
        } else {
            if (!helpAnimation.finished) {
                helpAnimation.setAction(3);
                helpAnimation.nextAction = -1;
            }
        }
    }

    /**
     * timeDelta is the time since animStartTime. Only page 4 draws its frame without looping. When
     * the frame reports done, each page applies its own rule for the next frame.
     */
    private void drawAnimationEffect(Graphics g) {
        long timeDelta = System.currentTimeMillis() - animStartTime;
        boolean loop = true;
        if(helpIndex == 4) {
            loop = false;
        }
        wukongSprite.draw(g, animFrame, timeDelta, wukongX, 160+spriteOffsetY, loop);
        if (wukongSprite.isFrameDone(animFrame, (int)timeDelta)) {
            switch ( helpIndex ) {
                case 3:
                    animFrame = 10 + PlayerData.level * 13;
                    break;
                case 4:
                    // Page 4 walks offsets 4 to 9 and wraps. At level 2 it goes 30, 31 up to 35
                    // and then back to 30, restarting the clock on each step because that frame
                    // does not loop.
                    animFrame++;
                    animStartTime = System.currentTimeMillis();
                    if(animFrame > 9 + PlayerData.level * 13) {
                        animFrame = 4 + PlayerData.level * 13;
                    }
                    break;
                case 5:
                    // Increments and then clamps back to offset 11 once offset 12 is reached, so
                    // page 5 stays on offset 11. The clock is not reset, so the frame keeps
                    // looping on the growing timeDelta.
                    animFrame++;
                    if(animFrame >= 12 + PlayerData.level * 13) {
                        animFrame = 11 + PlayerData.level * 13;
                    }
                    break;
                case 6:
                    // The item effect is drawn only on passes where the wukong frame reports done,
                    // at a fixed y of 170.
                    eatItemEffect.draw(g, wukongX, 170);
                    eatItemEffect.tick();
                    if (!eatItemEffect.finished) {
                        eatItemEffect.setAction(0);
                        eatItemEffect.nextAction = -1;
                    }
                    animFrame = 1 + PlayerData.level * 13;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Skips drawing whenever the current millisecond count is divisible by 4, which makes the
     * hints flicker. Each hint clips a 13 or 14 pixel window and draws the key image twice with
     * different offsets, so one of two cells of the image lands in that window.
     */
    private void drawKeyHints(Graphics g) {
        if ((System.currentTimeMillis() % 4L) == 0L) {
            return;
        }
        switch (helpIndex) {
            case 4:
                g.setClip(panelX + 44, panelY + 86, 14, 14);
                g.drawImage(phoneKeyImage, panelX - 15, panelY + 75, Graphics.TOP | Graphics.LEFT);
                g.drawImage(phoneKeyImage, panelX - 14, panelY + 46, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.setClip(panelX + 44, panelY + 116, 13, 14);
                g.drawImage(phoneKeyImage, panelX - 15, panelY + 103, Graphics.TOP | Graphics.LEFT);
                g.drawImage(phoneKeyImage, panelX + 2, panelY + 46, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.setClip(panelX + 29, panelY + 101, 14, 14);
                g.drawImage(phoneKeyImage, panelX - 29, panelY + 89, Graphics.TOP | Graphics.LEFT);
                g.drawImage(phoneKeyImage, panelX - 13, panelY + 47, Graphics.TOP | Graphics.LEFT);
                g.setClip(panelX + 57, panelY + 101, 14, 14);
                g.drawImage(phoneKeyImage, panelX - 1, panelY + 89, Graphics.TOP | Graphics.LEFT);
                g.drawImage(phoneKeyImage, panelX - 16, panelY + 47, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
        // Restores the full clip so later drawing on the page is not cut to the last key window.
        Renderer.resetClip(g);
    }

    /**
     * Shows helpIndex + 1 using one clipped digit cell. For page 3 the window is at numberBaseX -
     * w and the strip is drawn at numberBaseX - 4w, so cell 3 falls in the window.
     */
    private void drawNumbers(Graphics g) {
        int pageNumber = GameMenuScreen.helpIndex + 1;
        if (pageNumber < 10) {
            g.setClip(numberBaseX - digitWidth, numberY, digitWidth, 10);
            g.drawImage(numberImage, numberBaseX - (digitWidth * (pageNumber + 1)), numberY,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            // Two-digit pages place the tens in a window one cell further left. For page 11 both
            // digits are 1, and each window shows cell 1 of the strip.
            int units = pageNumber % 10;
            int tens = (pageNumber - units) / 10;
            g.setClip(numberBaseX - (digitWidth << 1), numberY, digitWidth, 10);
            g.drawImage(numberImage, numberBaseX - (digitWidth * (tens + 2)), numberY,
                    Graphics.TOP | Graphics.LEFT);
            g.setClip(numberBaseX - (digitWidth), numberY, digitWidth, 10);
            g.drawImage(numberImage, numberBaseX - (digitWidth * (units + 1)), numberY,
                    Graphics.TOP | Graphics.LEFT);
        }
        Renderer.resetClip(g);
    }

    // Help screen utils
    public void setHelpIndex(int index) {
        GameMenuScreen.helpIndex = index;
        if (GameMenuScreen.helpIndex == 7) {
            this.helpAnimation.setAction(4);
        }
    }
    // Gauge
    public void startGauge() {
        inGauge = true;
        Utils.playEffect(67, 100);
        gaugeValue = SaveData.getInstance().coins;
        try {
            gaugeSprite = new AnimSprite(ResourceLoader.loadAnimation("/menu/GW_UI_Set.anu", false, this), 120, 262);
            gaugeImage = Renderer.loadImage("/menu/volume_bar.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar image is revealed left to right, 8 pixels for every 25, so a value of 75 shows 24
     * pixels and 100 shows 32. At 0 a separate 32x32 window at y 160 shows the image drawn 32 rows
     * higher.
     */
    public void drawGauge(Graphics g) {
        Renderer.clearArea(g, 0);
        gaugeSprite.draw(g, 120, 262);
        if (gaugeValue == 0) {
            g.setClip(108, 160, 32, 32);
            g.drawImage(gaugeImage, 108, 128, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(104, 144, (gaugeValue/25) * 8, 32);
            g.drawImage(gaugeImage, 104, 144, Graphics.TOP | Graphics.LEFT);
        }
        Utils.drawText(g, Game.texts[160], 0xffffffff, 72, 200, 90);
        // The soft key layout follows the current scene's sceneState, and handleGaugeKey uses the
        // same test to pick which keys confirm.
        if (this.currentScene.sceneState == 1L) {
            SoftKeys.draw(g, 0, true, (byte) 0x01, false, (byte) 3);
        } else {
            SoftKeys.draw(g, 0, false, (byte) 0x0b, true, (byte) 3);
        }
    }

    /**
     * Left keys subtract 25 unless the value is already 0 or less. Right keys add 25 unless it is
     * already 100 or more. With sceneState 1, keys -6, -5 and 5 confirm. Otherwise only -7
     * confirms. The key counts as taken whenever the overlay was open.
     */
    public boolean handleGaugeKey(int keyCode) {
        if ( inGauge ) {
            switch (keyCode) {
                case -3:
                case Canvas.KEY_NUM4:
                    gaugeValue = (gaugeValue <= 0) ? 0 : gaugeValue - 25;
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    gaugeValue = (gaugeValue >= 100) ? 100 : gaugeValue + 25;
                    break;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    if (currentScene.sceneState == 1L) {
                        confirmGauge();
                    }
                    break;
                case -7:
                    if (currentScene.sceneState != 1L) {
                        confirmGauge();
                    }
                    break;
                default:
                    break;
            }
        }
        return inGauge;
    }

    /**
     * Closes the overlay and stores the value as coins. A zero value also resets the save data and
     * clears the lock. Any other value recomputes the lock from SaveData.
     */
    private void confirmGauge() {
        inGauge = false;
        SaveData.getInstance().setCoins(gaugeValue);
        if(gaugeValue == 0) {
            SaveData.getInstance().reset();
            GameMenuScreen.gaugeLocked = false;
            return;
        }
        updateGaugeLock();
    }

    /**
     * Closes the overlay without storing the value, and drops its sprite and image so startGauge
     * must load them again.
     */
    public void clearGauge() {
        inGauge = false;
        gaugeImage = null;
        gaugeSprite = null;
    }

    private static void updateGaugeLock() {
        gaugeLocked = false;
        if (!SaveData.getInstance().hasStoredValue()) {
            gaugeLocked = true;
        }
    }

    public static boolean isGaugeLocked() {
        return gaugeLocked;
    }

    /**
     * Maps an animation file and an image slot to the PNG that slot uses, and returns null for
     * unknown files or slots. Laozi.anu returns its image for any slot, while the other character
     * files only fill slot 0.
     */
    @Override
    public String getImagePath(String path, int index) {
        String imagePath = null;
        if (path.equals("/menu/GW_UI_Help.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/text_03.png";
                    break;
                case 2:
                    imagePath = "/menu/Hero_Face.png";
                    break;
                case 3:
                    imagePath = "/menu/MiniMap_Icon.png";
                    break;
                case 4:
                    imagePath = "/menu/UI_InFighting.png";
                    break;
                case 5:
                    imagePath = "/menu/g_num_7h_white.png";
                    break;
                case 6:
                    imagePath = "/menu/g_num_7h_blue.png";
                    break;
                case 7:
                    imagePath = "/menu/g_num_7h_red.png";
                    break;
                case 8:
                    imagePath = "/menu/g_num_yellow.png";
                    break;
                case 9:
                    imagePath = "/menu/UI_PhoneKey.png";
                    break;
                case 10:
                    imagePath = "/menu/bloodline.png";
                    break;
                case 11:
                    imagePath = "/menu/Text_HelpUI.png";
                    break;
                case 12:
                    imagePath = "/menu/gameSoftkey.png";
                    break;
                case 13:
                    imagePath = "/menu/UI_03_icon.png";
                    break;
                case 14:
                    imagePath = "/menu/Icon_Bottle.png";
                    break;
                case 15:
                    imagePath = "/menu/Tower_Lv.png";
                    break;
                default:
                    break;
            }
        } else if (path.equals("/village/Dragon.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/village/Dragon.png";
                    break;
                default:
                    break;
            }
        } else if (path.equals("/village/Guanyin.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/village/Guanyin.png";
                    break;
                default:
                    break;
            }
        } else if (path.equals("/village/EarthGod.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/village/EarthGod.png";
                    break;
                default:
                    break;
            }
        } else if (path.equals("/village/Laozi.anu")) {
            imagePath = "/village/Laozi.png";
        } else if (path.equals("/menu/effect_EatItem.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/menu/Icon_Bottle.png";
                    break;
                case 1:
                    imagePath = "/menu/Effect_newskill1.png";
                    break;
                case 2:
                    imagePath = "/menu/Pop_Frame.png";
                    break;
                default:
                    break;
            }
        } else if (path.equals("/menu/GW_UI_Set.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/text_03.png";
                    break;
                default:
                    break;
            }
        }
        return imagePath;
    }

}
