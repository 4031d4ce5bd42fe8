/*
 * Runs one battle level. update() builds the stage, enemy animations, images and UI sprites while
 * stepping the menu's loading transition, and then show() and paint() alternate each frame.
 * show() advances the stage and the four static Actor pools (actors, frontSprites, backSprites,
 * topSprites). paint() scrolls and draws the map and tile layers and the actors, then draws
 * either the HUD or the end-of-level result sequence. Once inResultScreen is set, show() sends
 * input to handleResultInput() and drawResult() walks resultPhase from score tallies through
 * experience, rank and reward. hide() releases all pools, layers and images, so update() must run
 * again before the next frame.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The actor pools are static, so getActivePlayer() and clearEffects() can reach them without an
 * instance. They are still allocated per screen in the constructor, and a new screen replaces the
 * pools of any earlier one.
 */
public final class BattleScreen extends Scene {

    // --- Map and Layers ---
    private Image mapImage = null;
    /**
     * Optional tile strip drawn after every actor and effect, so it covers them. It is null when
     * the level setup gives -1 for it, and every use checks for null.
     */
    private ObjectPool frontLayer = null;
    /**
     * Optional tile strip drawn between the map image and the actors. It is null when the level
     * setup gives -1.
     */
    private ObjectPool backLayer = null;

    /**
     * Horizontal offset into the back strip. It grows by backScrollSpeed each unpaused frame and
     * wraps at mapColumns * tileWidth.
     */
    private int backScrollX = 0;
    private int backScrollY = 0;
    public int backScrollSpeed = 0;

    private int frontScrollX = 0;
    private int frontScrollY = 0;
    public int frontScrollSpeed = 0;

    /**
     * Offset into mapImage. It wraps at the image width, and the image is drawn at its negative so
     * the picture moves left as the value grows.
     */
    private int mapScrollX = 0;
    private int mapScrollY = 0;
    public int mapScrollSpeed = 0;

    /**
     * Cached index of the player in actors. getActivePlayer() checks it first and rewrites it when
     * that slot no longer holds an alive mode-0 actor.
     */
    private static int activePlayerIndex = 0;
    /**
     * Main pool of 50 slots. Mode 0 marks the player, and the draw loops skip mode 0 so the
     * player is drawn once, separately, via getActivePlayer().
     */
    public static Actor[] actors = null;
    /**
     * Pools drawn in a fixed order over the actors: frontSprites, then backSprites, then
     * topSprites. Only entries with alive set are updated or drawn.
     */
    public static Actor[] frontSprites = null;
    public static Actor[] topSprites = null;
    public static Actor[] backSprites = null;
    /**
     * Created in update() from the level's .dat file. It supplies commands and commandIndex for
     * the minimap and is updated before the actors each frame.
     */
    public EventTrack stage = null;

    /**
     * Written only at the end of update(); show() measures frameDelta from it.
     */
    private long lastTime = 0L;
    public long frameDelta = 0L;

    /**
     * When set, paint() offsets the whole frame by a random non-zero amount. drawResult()
     * turns it on for the rank stamp.
     */
    public boolean shakeScreen = false;
    public boolean paused = false;
    /**
     * One-frame flags: paint() redraws the actors under a fade and clears both flags in the
     * same frame.
     */
    private boolean flashWhite = false;
    private boolean flashBlack = false;
    /**
     * Stops all three scroll offsets from advancing and makes getScrollSpeed() report 0, without
     * changing the speeds themselves.
     */
    public boolean scrollFrozen = false;
    public boolean inResultScreen = false;

    // --- Images ---
    private Image bossBloodImage = null;
    /**
     * Static state for the three-stage bar in drawHud(). The bar is drawn only while
     * powerMeterActive is set and powerMeterLocked is not. powerMeterValue is measured against
     * powerMeterMax.
     */
    public static boolean powerMeterActive = false;
    public static boolean powerMeterLocked = false;
    public static boolean powerMeterDone = false;
    public static int powerMeterValue = 0;
    public static int powerMeterMax = 0;

    private AnimatedSprite battleUi = null;
    private Image bloodlineImage = null;
    private Image bloodlineSelectImage = null;
    private Image numberWhiteImage = null;
    private Image numberBlueImage = null;
    private Image numberRedImage = null;
    private Image numberYellowImage = null;
    private Image hpMpExpImage = null;
    private Image softkeyImage = null;
    private Image minimapIcons = null;
    /**
     * Screen position and width of the minimap track. The width is divided evenly among the stage
     * rows in initStage().
     */
    public int minimapX = 46;
    public int minimapY = 43;
    public int minimapWidth = 115;
    public int stageCount = 0;
    /**
     * Pixels per stage row on the minimap, from minimapWidth / stageCount. For example 145 / 10
     * gives 14.
     */
    public int iconSpacing = 0;
    public int reachedStage = 0;
    /**
     * Pixel offset of the moving marker along the track. drawMinimap() moves it one pixel per
     * frame toward reachedStage * iconSpacing.
     */
    public int markerPosition = 0;
    /**
     * Index into nodes of the last node already passed. It starts at -1, equal to lastNode, so
     * nothing blinks until a node is passed.
     */
    private int currentNode = -1;
    private int lastNode = -1;
    private int blinkTimer = 0;
    public int nodeCount = 0;

    /**
     * One row per stage.commands entry whose column 1 is 1. Each row holds [stage row index, icon
     * number from column 2].
     */
    public int[][] nodes = null;
    private DrawUtil hudRenderer = null;
    private DialogBox overlayMenu = null;
    private MenuState scriptData = null;
    /**
     * While set, show() advances only overlayMenu, keys go to the overlay, and paint()
     * paints the overlay over a full-screen fill.
     */
    public boolean inMenu = false;
    private AnimatedSprite levelResultUi = null;
    private AnimatedSprite levelResultFont = null;
    private AnimatedSprite levelUpEffect = null;
    private AnimatedSprite addDoneEffect = null;

    private Image resultNumbers = null;
    private Image resultNameImage = null;

    /**
     * Step of the result sequence. 0 kills, 1 coins, 2 HP, 3 total, 4 experience transfer, 5 rank
     * stamp, 6 reward, 7 wait for the confirm key.
     */
    private int resultPhase = 0;
    /**
     * Per-phase counter. Score phases add 10 per frame until it reaches the target; phase 5 counts
     * frames of the shake.
     */
    private int phaseTimer = 0;
    /**
     * Points already moved into experience during phase 4. It is fixed to the full total from
     * phase 5 on, and the rank is computed from it.
     */
    private int totalScore = 0;
    /**
     * Experience still needed for the next level during the phase-4 animation. It starts from
     * stats[9] in startResultScreen().
     */
    private int remainingExp = 0;
    /**
     * Level at the start of the result sequence. Phase 5 recomputes the final level from it, not
     * from the levels phase 4 added while animating.
     */
    private int startHeroLevel = 0;
    /**
     * Keeps the experience update in phase 5 to a single run, although drawResult() runs every
     * frame.
     */
    private boolean scoreApplied = false;
    /**
     * Flipped each time the add-done effect finishes playing. Every second flip advances
     * resultPhase.
     */
    private boolean blinkToggle = false;

    /**
     * True while the result title climbs from the screen centre to y 30. handleResultInput()
     * ignores keys until it clears.
     */
    private boolean titleSliding = false;
    private int titleX = 0, titleY = 0;
    private int titleTicks = 0;
    /**
     * Keeps the reward item from being added to the player's items more than once.
     */
    private boolean rewardGiven = false;

    public boolean loseScreen = false;
    private AnimatedSprite loseAnim = null;

    /**
     * Two notice slots, one per row below the HUD. slotOffset is the x position, slotTimer the
     * slide state and hold count, and slotItem the GameCanvas.texts index to show.
     */
    public boolean[] slotActive = null;
    public int[] slotOffset = null;
    public int[] slotTimer = null;
    public int[] slotItem = null;
    public int slotWidth = 0;
    public int slotHeight = 0;
    /**
     * Top y of the item and gauge icons drawn in drawHud().
     */
    private int softkeyY = 190;
    public AnimatedSprite cutsceneUi = null;

    /**
     * Allocates the four 50-slot pools and puts the player in slot 0 with mode 0, which
     * getActivePlayer() looks for. Only skillSlotA starts set (to 0), so drawHud() shows just the
     * middle gauge icon at first.
     */
    public BattleScreen(GameCanvas canvas) {
        super(canvas);
        this.sceneKind = 4L;
        actors = new Actor[50];
        frontSprites = new Actor[50];
        topSprites = new Actor[50];
        backSprites = new Actor[50];
        actors[0] = new Hero(this.parent);
        actors[0].mode = 0;
        actors[0].alive = true;
        actors[0].renderer = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/wukong.aej"), 0, true);
        getActivePlayer().backupBaseStats();
        Hero.skillSlotA = 0;
        Hero.skillSlotB = -1;
        Hero.skillSlotC = -1;
    }

    public final void update() {
        try {
            // The player is started before the stage exists. Every step() call below moves the
            // loading transition one step.
            getActivePlayer().start(0L, 0);
            parent.scene.transition.step();

            stage = new EventTrack(parent);
            // The level file name is built from levelIndex; level 3 reads "/data/lv3.dat".
            stage.loadCommands("/data/lv" + GameConfig.levelIndex + ".dat");
            parent.scene.transition.step();

            // initStage() reads stage.commands, so it has to follow stage.loadCommands().
            initStage();

            parent.scene.transition.step();
            BattleSprite.spawnTable = GameCanvas.textLoader.readShortMatrix15("/data/enemy.dat");
            parent.scene.transition.step();
            // One animation per enemy id listed for this level, in the same order as levelEnemyIds. An
            // id createAnimation() does not know leaves a null entry.
            BattleSprite.animFrames = new FrameAnimation[GameConfig.levelEnemyIds[GameConfig.levelIndex].length];

            for (int i = 0; i < BattleSprite.animFrames.length; ++i) {
                BattleSprite.animFrames[i] = createAnimation(GameConfig.levelEnemyIds[GameConfig.levelIndex][i]);
            }

            parent.scene.transition.step();
            // loadImages() loads the map and layers too, and paint() uses mapImage without a
            // null check, so this step must succeed before the first frame.
            loadImages();
            FrameAnimation.resetCache(0);
            parent.scene.transition.step();

            // Each sprite is passed this screen, and resolvePath() below has an entry for every
            // .anu file loaded here.
            battleUi = new AnimatedSprite(AnimLoader.loadAnimation("/menu/battleUI.anu", true, this), 0, 0);
            battleUi.setAnimation(0);
            battleUi.loopFrame = 0;
            parent.scene.transition.step();

            // The result sprites get sequence -1, while battleUi above gets 0.
            levelResultUi = new AnimatedSprite(AnimLoader.loadAnimation("/menu/LevelResult.anu", true, this), 0, 0);
            levelResultUi.setAnimation(0);
            levelResultUi.loopFrame = -1;
            parent.scene.transition.step();

            levelResultFont = new AnimatedSprite(AnimLoader.loadAnimation("/menu/LevelResultFont.anu", false, this), 0, 0);
            levelResultFont.setAnimation(0);
            levelResultFont.loopFrame = -1;
            parent.scene.transition.step();

            levelUpEffect = new AnimatedSprite(AnimLoader.loadAnimation("/menu/effect_levelup.anu", false, this), 0, 0);
            levelUpEffect.stop();
            parent.scene.transition.step();

            addDoneEffect = new AnimatedSprite(AnimLoader.loadAnimation("/menu/effect_AddDone.anu", false, this), 0, 0);
            addDoneEffect.stop();
            parent.scene.transition.step();

            // The lose screen uses a font loaded from one .anu file and one image. It is started
            // here and drawn only while loseScreen is set.
            ImageBundle loseFont;
            (loseFont = new ImageBundle("/game/UI_Lose_Font.anu", new String[]{"/game/UI_lose.png"})).loadImages();
            this.loseAnim = new AnimatedSprite(loseFont);
            this.loseAnim.start(0, 1);
            parent.scene.transition.step();

            this.hudRenderer = new DrawUtil(this.parent);
            parent.scene.transition.step();

            this.overlayMenu = new DialogBox(this, this.hudRenderer);
            parent.scene.transition.step();

            this.scriptData = new MenuState(this.parent);
            parent.scene.transition.step();

            // Two notice slots. The slot width is eight character widths (shift by 3), so a
            // 6-pixel font gives 48; the height is one line plus 10.
            this.slotActive = new boolean[]{false, false};
            this.slotOffset = new int[]{0, 0};
            this.slotTimer = new int[]{0, 0};
            this.slotItem = new int[]{0, 0};
            this.slotWidth = TextRenderer.getCharWidth() << 3;
            this.slotHeight = TextRenderer.getLineHeight() + 10;
            // The static power-meter flags and the per-screen scroll and effect flags are cleared
            // here, so values from an earlier run do not carry into this level.
            this.loseScreen = false;
            powerMeterActive = false;
            powerMeterDone = false;
            powerMeterValue = 0;
            powerMeterMax = 0;
            // BattleSprite.resetPowerMeterTimer() is called after stats and animations are loaded.
            BattleSprite.resetPowerMeterTimer();
            this.inResultScreen = false;
            this.frontScrollX = 0;
            this.frontScrollSpeed = 0;
            this.mapScrollX = 0;
            this.mapScrollSpeed = 0;
            this.scrollFrozen = false;
            this.paused = false;
            this.shakeScreen = false;
            this.flashWhite = false;
            this.flashBlack = false;
            parent.scene.transition.step();

            parent.scene.transition.step();
            // Timing starts only after all loading is done, so load time is not counted into
            // frameDelta.
            this.lastTime = System.currentTimeMillis();
            this.frameDelta = 0L;
            parent.scene.transition.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The level's levelSetup row gives the map number, the back layer id and the front layer id.
     * Any IOException here goes up to update()'s catch.
     */
    public final void loadImages() throws IOException {
        this.loadMapLayers(GameConfig.levelSetup[GameConfig.levelIndex][0], GameConfig.levelSetup[GameConfig.levelIndex][1], GameConfig.levelSetup[GameConfig.levelIndex][2]);
        Assets.loadAll();
        this.bloodlineImage = ScreenDraw.loadImage("/menu/bloodline.png");
        this.bloodlineSelectImage = ScreenDraw.loadImage("/menu/igm_bloodline.png");
        this.numberWhiteImage = ScreenDraw.loadImage("/menu/g_num_7h_white.png");
        this.numberBlueImage = ScreenDraw.loadImage("/menu/g_num_7h_blue.png");
        this.numberRedImage = ScreenDraw.loadImage("/menu/g_num_7h_red.png");
        this.numberYellowImage = ScreenDraw.loadImage("/menu/g_num_yellow.png");
        this.resultNumbers = ScreenDraw.loadImage("/menu/imgNumber3.png");
        this.resultNameImage = ScreenDraw.loadImage("/menu/Result_name.png");
        this.hpMpExpImage = ScreenDraw.loadImage("/menu/hpmpexp.png");
        this.softkeyImage = ScreenDraw.loadImage("/menu/gameSoftkey.png");
        this.minimapIcons = ScreenDraw.loadImage("/menu/MiniMap_Icon.png");
        this.bossBloodImage = ScreenDraw.loadImage("/game/bossbloodline.png");
    }

    /**
     * Draws one frame and also advances the scroll offsets, so scrolling speed depends on how
     * often frames are drawn.
     */
    public final void paint(Graphics g) {
        ScreenDraw.fillScreen(g, 0);
        int shakeX = 0;
        int shakeY = 0;
        if (this.shakeScreen) {
            // A negative pick is decremented and anything else incremented, so the offset is never
            // zero. For example -1 becomes -2 and 0 becomes 1.
            shakeX = RandomUtil.range(-1, 1);
            shakeY = RandomUtil.range(-1, 1);
            if (shakeX < 0) {
                --shakeX;
            } else {
                ++shakeX;
            }

            if (shakeY < 0) {
                --shakeY;
            } else {
                ++shakeY;
            }

            // The translation covers everything drawn below and is undone at the end of this
            // method.
            g.translate(shakeX, shakeY);
        }

        if (!this.scrollFrozen && !this.paused) {
            this.mapScrollX += this.mapScrollSpeed;
            // Java % keeps the sign, so only offsets at or past the width in either direction
            // change under it. With width 480, 485 becomes 5 and -485 becomes -5, while 300 is
            // left alone.
            if (this.mapScrollX % this.mapImage.getWidth() != this.mapScrollX) {
                this.mapScrollX %= this.mapImage.getWidth();
            }

            if (this.backLayer != null) {
                this.backScrollX += this.backScrollSpeed;
                // Same wrap for the back strip, whose length is mapColumns * tileWidth pixels.
                if (this.backScrollX % (this.backLayer.mapColumns * this.backLayer.tileWidth) != this.backScrollX) {
                    this.backScrollX %= this.backLayer.mapColumns * this.backLayer.tileWidth;
                }
            }

            if (this.frontLayer != null) {
                this.frontScrollX += this.frontScrollSpeed;
                if (this.frontScrollX % (this.frontLayer.mapColumns * this.frontLayer.tileWidth) != this.frontScrollX) {
                    this.frontScrollX %= this.frontLayer.mapColumns * this.frontLayer.tileWidth;
                }
            }
        }

        ScreenDraw.resetClip(g);
        g.drawImage(this.mapImage, -this.mapScrollX, this.mapScrollY, Graphics.TOP | Graphics.LEFT);
        // When less than a screen width (176) of the image remains to the right, a second copy is
        // drawn right after it. With width 480 and scroll 350 only 130 pixels remain, so the copy
        // starts at x 130.
        if (this.mapImage.getWidth() - this.mapScrollX < 176) {
            g.drawImage(this.mapImage, -this.mapScrollX + this.mapImage.getWidth(), this.mapScrollY, Graphics.TOP | Graphics.LEFT);
        }

        if (this.backLayer != null) {
            this.backLayer.draw(g, -this.backScrollX, this.backScrollY);
            if (this.backLayer.mapColumns * this.backLayer.tileWidth - this.backScrollX < 176) {
                this.backLayer.draw(g, -this.backScrollX + this.backLayer.mapColumns * this.backLayer.tileWidth, this.backScrollY);
            }
        }
        // Each tile leaves the clip on itself, so the actors get the whole screen back.
        ScreenDraw.resetClip(g);

        // While paused, cutsceneUi is drawn for player states 2 to 6. start(0, 1) is called again
        // on every frame in which it has finished playing.
        if (this.paused) {
            ScreenDraw.fillScreen(g, 0);
            if (getActivePlayer().stateId == 2 || getActivePlayer().stateId == 4 || getActivePlayer().stateId == 3 || getActivePlayer().stateId == 5 || getActivePlayer().stateId == 6) {
                ScreenDraw.resetClip(g);
                this.cutsceneUi.draw(g, 88, 104);
                this.cutsceneUi.nextFrame();
                if (!this.cutsceneUi.playing) {
                    this.cutsceneUi.start(0, 1);
                }
            }

            // Non-player actors are drawn from the highest index down, so lower slots land on top.
            for (int i = actors.length - 1; i >= 0; --i) {
                if (actors[i] != null && actors[i].alive && actors[i].mode != 0) {
                    actors[i].draw(g, this.frameDelta);
                }
            }
        }

        // The actors are drawn under a fade for one frame. Both flags are cleared at the end of
        // this block.
        if (this.flashWhite || this.flashBlack) {
            if (this.flashWhite) {
                ScreenDraw.fillScreen(g, 16777215);
            }

            for (int i = actors.length - 1; i >= 0; --i) {
                if (actors[i] != null && actors[i].alive && actors[i].mode != 0) {
                    actors[i].draw(g, this.frameDelta);
                }
            }

            if (this.flashBlack) {
                ScreenDraw.fillScreen(g, 16777215);
            }

            this.flashWhite = false;
            this.flashBlack = false;
        }

        int i;
        // The flash flags were cleared just above, so this branch runs only while paused, and then
        // only topSprites and the player are drawn.
        if (this.flashWhite || this.flashBlack || this.paused) {
            for (i = 0; i < topSprites.length; ++i) {
                if (topSprites[i] != null && topSprites[i].alive) {
                    topSprites[i].draw(g, this.frameDelta);
                }
            }

            getActivePlayer().draw(g, this.frameDelta);
        } else {
            // Normal order, back to front: actors, player, frontSprites, backSprites, topSprites,
            // then the front layer. Changing the order changes what overlaps what.
            for (i = actors.length - 1; i >= 0; --i) {
                if (actors[i] != null && actors[i].alive && actors[i].mode != 0) {
                    actors[i].draw(g, this.frameDelta);
                }
            }

            getActivePlayer().draw(g, this.frameDelta);

            for (i = 0; i < frontSprites.length; ++i) {
                if (frontSprites[i] != null && frontSprites[i].alive) {
                    frontSprites[i].draw(g, this.frameDelta);
                }
            }

            for (i = 0; i < backSprites.length; ++i) {
                if (backSprites[i] != null && backSprites[i].alive) {
                    backSprites[i].draw(g, this.frameDelta);
                }
            }

            for (i = 0; i < topSprites.length; ++i) {
                if (topSprites[i] != null && topSprites[i].alive) {
                    topSprites[i].draw(g, this.frameDelta);
                }
            }

            if (this.frontLayer != null) {
                this.frontLayer.draw(g, -this.frontScrollX, this.frontScrollY);
                if (this.frontLayer.mapColumns * this.frontLayer.tileWidth - this.frontScrollX < 176) {
                    this.frontLayer.draw(g, -this.frontScrollX + this.frontLayer.mapColumns * this.frontLayer.tileWidth, this.frontScrollY);
                }
            }
        }

        // The result screen replaces the HUD, so drawHud() stops running once inResultScreen is set.
        if (this.inResultScreen) {
            this.drawResult(g);
        } else {
            this.drawHud(g);
        }

        // Only one overlay is drawn per frame, with the menu first, then the lose screen, then the
        // state-13 fade.
        if (this.inMenu) {
            ScreenDraw.drawAlphaBlock(g, 0, 0, 176, 208);
            this.overlayMenu.render(g);
        } else if (this.loseScreen) {
            ScreenDraw.fillScreen(g, 0);
            this.loseAnim.draw(g, 88, 124);
            this.loseAnim.nextFrame();
            if (!this.loseAnim.playing) {
                SoftKeyBar.drawSoftKeys(g, 16711680, false, (byte)1, true, (byte)3);
            }
        } else if (getActivePlayer().stateId == 13) {
            // bonusCount, the fade alpha, rises by 6 a frame and is clamped at 255. From 0 it takes
            // 43 frames: 42 steps reach 252 and the next clamps to 255.
            getActivePlayer().bonusCount = getActivePlayer().bonusCount + 6 >= 255 ? 255 : getActivePlayer().bonusCount + 6;
            ScreenDraw.setBufferAlpha(getActivePlayer().clipBuffer, getActivePlayer().bonusCount, 176, 208);
            ScreenDraw.drawRgbBuffer(g, getActivePlayer().clipBuffer, 0, 0, 176, 208);
        }

        // When not shaking, any leftover translation is cleared. This covers frames where
        // drawResult() switched shaking off after the offset was applied at the top.
        if (this.shakeScreen) {
            g.translate(-shakeX, -shakeY);
        } else {
            if (g.getTranslateX() != 0) {
                g.translate(-g.getTranslateX(), 0);
            }

            if (g.getTranslateY() != 0) {
                g.translate(0, -g.getTranslateY());
            }
        }

    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Touch input does nothing but clear the key state.
     */
    public final void pointerPressed(int x, int y) {
        InputHandler.reset();
    }

    /**
     * A pending GameView pause takes priority: any key clears it and switches scene unless
     * the result screen is up. The key goes no further.
     */
    public final void keyPressed(int key) {
        if (GameView.paused) {
            GameView.paused = false;
            if (!this.inResultScreen) {
                parent.scene.changeScene((byte)1, (byte)5, false, false);
            }

        } else {
            if (this.inMenu) {
                // Keys go only to the overlay while the menu is open, and the menu is closed as
                // soon as the overlay reports finished.
                this.overlayMenu.handleKey(key);
                if (this.overlayMenu.finished) {
                    this.closeMenu();
                }
            } else {
                // While the lose screen is up, only key -7 acts, and only once loseAnim has
                // finished playing. Level 0 then goes to scene 0 and other levels to scene 1; return
                // keeps the key out of InputHandler.
                if (this.loseScreen) {
                    switch(key) {
                        case -7:
                            if (!this.loseAnim.playing) {
                                this.loseScreen = false;
                                getActivePlayer().bonusCount = 0;
                                getActivePlayer().clipBuffer = null;
                                if (GameConfig.levelIndex == 0) {
                                    parent.scene.changeScene((byte)1, (byte)0, false, true);
                                } else {
                                    parent.scene.changeScene((byte)1, (byte)1, false, true);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }

                // Clearing before the press means only the newest key counts as held.
                InputHandler.reset();
                InputHandler.press(key);
            }

        }

    }

    /**
     * Releases are always forwarded, even while a menu or the lose screen handles presses.
     */
    public final void keyReleased(int key) {
        InputHandler.release(key);
    }

    /**
     * InputHandler.advanceFrame() runs first so isJustPressed() below reflects this frame's keys.
     */
    public final void show() {
        InputHandler.advanceFrame();
        if (this.inResultScreen) {
            this.handleResultInput();
        } else {
            // lastTime is set only in update(), so delta is the time since loading finished. The
            // same value goes to the stage and every pool; playTime gets only this frame's step.
            long delta = System.currentTimeMillis() - this.lastTime;
            GameConfig.playTime += delta - this.frameDelta;
            this.frameDelta = delta;
            if (this.inMenu) {
                this.overlayMenu.layout();
            } else {
                // The stage is updated and handed the actor pool before any actor moves this
                // frame.
                this.stage.update(this.frameDelta, actors);

                int i;
                for (i = 0; i < actors.length; ++i) {
                    if (actors[i] != null && actors[i].alive) {
                        actors[i].update(delta, actors);
                    }
                }

                for (i = 0; i < frontSprites.length; ++i) {
                    if (frontSprites[i] != null && frontSprites[i].alive) {
                        frontSprites[i].update(delta, actors);
                    }
                }

                for (i = 0; i < backSprites.length; ++i) {
                    if (backSprites[i] != null && backSprites[i].alive) {
                        backSprites[i].update(delta, actors);
                    }
                }

                for (i = 0; i < topSprites.length; ++i) {
                    if (topSprites[i] != null && topSprites[i].alive) {
                        topSprites[i].update(delta, actors);
                    }
                }

                // The player sits in actors, so it also got update() in the first loop;
                // constrainPosition() runs after all pools have moved.
                getActivePlayer().constrainPosition(delta, actors);
                // The camera follows the hero: the world is 320 high, the screen 208.
                GameConfig.scrollY = Math.max(0, Math.min(320 - 208, getActivePlayer().getY() - 104));
                this.mapScrollY = this.backScrollY = this.frontScrollY = -GameConfig.scrollY;
            }

            // Both keys work only with the menu closed and the player alive, and the first check
            // wins if both are pressed. Only the first path drops map and images before switching
            // scene.
            if (InputHandler.isJustPressed(131072) && !this.inMenu && getActivePlayer().hp > 0) {
                this.releaseBattleAssets();
                this.stage.reset();
                parent.scene.changeScene((byte)1, (byte)4, false, false);
            } else if (InputHandler.isJustPressed(65536) && !this.inMenu && getActivePlayer().hp > 0) {
                this.stage.reset();
                parent.scene.changeScene((byte)1, (byte)5, false, false);
            }

        }
    }

    /**
     * Mode-0 actors (the player) are released but left in the array, while every other entry of
     * every pool is released and nulled. The stage and overlayMenu are dereferenced here, so
     * update() must have completed.
     */
    public final void hide() {
        for(int i = 0; i < actors.length; ++i) {
            if (actors[i] != null && actors[i].mode != 0) {
                actors[i].release();
                actors[i] = null;
            } else if (actors[i] != null && actors[i].mode == 0) {
                actors[i].release();
            }
        }

        for(int i = 0; i < frontSprites.length; ++i) {
            if (frontSprites[i] != null) {
                frontSprites[i].release();
                frontSprites[i] = null;
            }
        }

        for(int i = 0; i < topSprites.length; ++i) {
            if (topSprites[i] != null) {
                topSprites[i].release();
                topSprites[i] = null;
            }
        }

        for(int i = 0; i < backSprites.length; ++i) {
            if (backSprites[i] != null) {
                backSprites[i].release();
                backSprites[i] = null;
            }
        }

        ObjectPool.clearTileSetCache();
        this.mapImage = null;
        this.frontLayer = null;
        this.backLayer = null;
        this.stage.unloadCommands();
        this.stage = null;
        this.bossBloodImage = null;
        this.battleUi = null;
        this.bloodlineImage = null;
        this.bloodlineSelectImage = null;
        this.numberWhiteImage = null;
        this.numberBlueImage = null;
        this.numberYellowImage = null;
        this.numberRedImage = null;
        this.hpMpExpImage = null;
        this.softkeyImage = null;
        this.minimapIcons = null;
        this.nodes = null;
        this.hudRenderer = null;
        this.scriptData = null;
        this.levelResultUi = null;
        this.levelUpEffect = null;
        this.addDoneEffect = null;
        this.resultNumbers = null;
        this.resultNameImage = null;
        this.loseAnim = null;
        this.slotActive = null;
        this.slotOffset = null;
        this.slotTimer = null;
        this.slotItem = null;
        this.cutsceneUi = null;
        // The overlay is released before its reference is dropped.
        this.overlayMenu.release();
        this.overlayMenu = null;
        BattleSprite.spawnTable = null;

        // BattleSprite.animFrames must still be allocated here; the array is emptied and then
        // dropped.
        for(int i = 0; i < BattleSprite.animFrames.length; ++i) {
            BattleSprite.animFrames[i] = null;
        }

        BattleSprite.animFrames = null;
        Assets.unloadAll();
        FrameAnimation.clearCache(0);
        AnimLoader.clearCache();
        // After dropping the images and level data, a collection is requested to reclaim them
        // before the next scene loads.
        System.gc();

    }

    /**
     * Drops the map, layers and HUD images but keeps the stage, actors and sprites. paint()
     * and drawHud() read these images without null checks, so loadImages() must run again before
     * this screen draws.
     */
    private void releaseBattleAssets() {
        ObjectPool.clearTileSetCache();
        this.mapImage = null;
        this.frontLayer = null;
        this.backLayer = null;
        this.bloodlineImage = null;
        this.bloodlineSelectImage = null;
        this.numberWhiteImage = null;
        this.numberBlueImage = null;
        this.numberYellowImage = null;
        this.numberRedImage = null;
        this.resultNumbers = null;
        this.resultNameImage = null;
        this.hpMpExpImage = null;
        this.softkeyImage = null;
        this.minimapIcons = null;
        this.bossBloodImage = null;
        Assets.unloadAll();
        System.gc();
    }

    public final void dispose() {
    }

    /**
     * Paints the slot box and centres the string in it, shifted 10 pixels left. With a slot width of
     * 48 and text width 30, the text starts at x - 1.
     */
    private void drawSlotItem(Graphics g, int textIndex, int x, int y) {
        this.hudRenderer.drawFrame(g, x, y, this.slotWidth, this.slotHeight);
        TextRenderer.drawBoxedString(g, GameCanvas.texts[textIndex], -1, x + (this.slotWidth - TextRenderer.getStringWidth(GameCanvas.texts[textIndex])) / 2 - 10, y + 5, Graphics.TOP | Graphics.LEFT);
    }

    private void drawHud(Graphics g) {
        ScreenDraw.resetClip(g);
        // battleUi is anchored at the screen centre (88, 104) and advances one frame per draw.
        this.battleUi.draw(g, 88, 104);
        this.battleUi.nextFrame();
        TextRenderer.drawNumber(g, this.numberYellowImage, 10, false, Hero.getLevel(), 30, 37);
        // Bar width scales to 82 pixels. For example hp 50 of maxHp 200 gives a 20-pixel
        // clip, and the image drawn under it shows only that part.
        g.setClip(42, 11, getActivePlayer().hp * 82 / getActivePlayer().maxHp, 3);
        g.drawImage(this.bloodlineImage, 42, 6, Graphics.TOP | Graphics.LEFT);
        g.setClip(42, 18, Hero.getMagic() * 82 / Hero.getMaxMagic(), 3);
        g.drawImage(this.bloodlineImage, 42, 10, Graphics.TOP | Graphics.LEFT);
        // stats[9] holds the experience still needed, so gained = span - stats[9]. Thresholds 100
        // and 250 give span 150; stats[9] 60 gives 90 gained and a 54-pixel bar. Level must be at
        // least 1 for index level - 1.
        int levelSpan = Hero.expTable[Hero.getLevel()] - Hero.expTable[Hero.getLevel() - 1];
        int gainedExp = levelSpan - Hero.getStats()[9];
        g.setClip(48, 26, gainedExp * 90 / levelSpan, 5);
        g.drawImage(this.bloodlineImage, 48, 26, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawLeftAlignedNumber(g, this.numberRedImage, 15, getActivePlayer().hp, 40, 8);
        TextRenderer.drawLeftAlignedNumber(g, this.numberBlueImage, 15, Hero.getMagic(), 40, 15);
        TextRenderer.drawLeftAlignedNumber(g, this.numberWhiteImage, 15, Hero.getStats()[9], 40, 24);
        TextRenderer.drawLeftAlignedNumber(g, this.numberYellowImage, 10, Hero.getScore(), 150, 5);
        this.drawMinimap(g);

        // slide a notice in from the left, hold it, then slide it out
        for(int slot = 0; slot < 2; ++slot) {
            // Phase 0 moves the offset 5 pixels right until within 5 of zero, then snaps to 0 and
            // starts the timer. The notice holds until the timer passes 20, then moves left 5 a
            // frame. With a slot width of 48 it is cleared once the offset reaches -38 or less.
            if (this.slotActive[slot]) {
                this.drawSlotItem(g, this.slotItem[slot], this.slotOffset[slot], 55 + slot * this.slotHeight);
                if (this.slotTimer[slot] <= 0) {
                    if (this.slotOffset[slot] + 5 < 0) {
                        this.slotOffset[slot] += 5;
                    } else {
                        ++this.slotTimer[slot];
                        this.slotOffset[slot] = 0;
                    }
                } else if (this.slotTimer[slot] <= 20) {
                    ++this.slotTimer[slot];
                } else if (this.slotOffset[slot] + this.slotWidth - 5 > 5) {
                    this.slotOffset[slot] -= 5;
                } else {
                    this.slotTimer[slot] = 0;
                    this.slotOffset[slot] = 0;
                    this.slotActive[slot] = false;
                }
            }
        }

        int firstItemCount;
        // getCount() gives -1 for an empty slot. Otherwise an icon is clipped to 14x14 and the
        // count is printed near the bottom edge.
        if ((firstItemCount = getActivePlayer().inventory.getCount(0)) != -1) {
            g.setClip(79, this.softkeyY, 14, 14);
            g.drawImage(Inventory.bottleImage, 79, this.softkeyY, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawNumber(g, this.numberWhiteImage, 15, false, firstItemCount, 85, 208 - this.numberWhiteImage.getHeight() - 2);
        }

        int secondItemCount;
        if ((secondItemCount = getActivePlayer().inventory.getCount(1)) != -1) {
            g.setClip(147, this.softkeyY, 14, 14);
            g.drawImage(Inventory.bottleImage, 133, this.softkeyY, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawNumber(g, this.numberWhiteImage, 15, false, secondItemCount, 152, 208 - this.numberWhiteImage.getHeight() - 2);
        }

        // The skill icon image stacks one 14-pixel-high icon per Hero.skillCosts entry. Drawing it
        // higher by slot * skillIconHeight puts that row under the clip. A 70-pixel image with 5
        // slots gives 14, so slot 2 draws 28 pixels up.
        int skillIconHeight = getActivePlayer().menuIcon.getHeight() / Hero.skillCosts.length;
        if (Hero.skillSlotB != -1) {
            g.setClip(95, this.softkeyY, 14, 14);
            g.drawImage(getActivePlayer().menuIcon, 95, this.softkeyY - Hero.skillSlotB * skillIconHeight, Graphics.TOP | Graphics.LEFT);
        }

        if (Hero.skillSlotA != -1) {
            g.setClip(112, this.softkeyY, 14, 14);
            g.drawImage(getActivePlayer().menuIcon, 112, this.softkeyY - Hero.skillSlotA * skillIconHeight, Graphics.TOP | Graphics.LEFT);
        }

        if (Hero.skillSlotC != -1) {
            g.setClip(129, this.softkeyY, 14, 14);
            g.drawImage(getActivePlayer().menuIcon, 129, this.softkeyY - Hero.skillSlotC * skillIconHeight, Graphics.TOP | Graphics.LEFT);
        }

        // Three stages, each filling 148 pixels over one third of powerMeterMax and drawn over the
        // previous one in its own colour. With powerMeterMax 90 and value 45, stage one is full and
        // stage two is (45 - 30) * 148 / 30 = 74 pixels. Below 3 the third is 0 and a full bar is
        // drawn instead.
        if (powerMeterActive && !powerMeterLocked) {
            int third = powerMeterMax / 3;
            int twoThirds = powerMeterMax * 2 / 3;
            if (third != 0) {
                if (powerMeterValue < third) {
                    ScreenDraw.fillColorRect(g, 16711680, 14, 167, powerMeterValue * 148 / third, 12);
                } else if (powerMeterValue > 0) {
                    ScreenDraw.fillColorRect(g, 16711680, 14, 167, 148, 12);
                }

                if (powerMeterValue >= third && powerMeterValue < twoThirds) {
                    ScreenDraw.fillColorRect(g, '\uff00', 14, 167, (powerMeterValue - third) * 148 / third, 12);
                } else if (powerMeterValue >= third) {
                    ScreenDraw.fillColorRect(g, '\uff00', 14, 167, 148, 12);
                }

                if (powerMeterValue >= twoThirds) {
                    ScreenDraw.fillColorRect(g, 255, 14, 167, (powerMeterValue - twoThirds) * 148 / third, 12);
                }
            } else {
                ScreenDraw.fillColorRect(g, 255, 14, 167, 148, 12);
            }

            // The frame is built from seven 20-pixel clips, each showing the same slice of the image
            // (drawn 22 pixels left), followed by 21-pixel end caps at both sides.
            for(int i = 0; i < 7; ++i) {
                g.setClip(19 + i * 20, 167, 20, 12);
                g.drawImage(this.bossBloodImage, 19 + i * 20 - 22, 163, Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(0, 163, 21, 20);
            g.drawImage(this.bossBloodImage, 0, 163, Graphics.TOP | Graphics.LEFT);
            g.setClip(155, 163, 21, 20);
            g.drawImage(this.bossBloodImage, 112, 163, Graphics.TOP | Graphics.LEFT);
        }

        // Each 21-pixel cap is the only visible part of its own image draw. The left clip shows
        // the image's right half at x 0, and the right clip shows its left half at the right edge.
        // With an 80-pixel image, x 0 to 40 and x 136 to 176 are covered.
        int softkeyTop = 208 - this.softkeyImage.getHeight();
        int halfWidth = this.softkeyImage.getWidth() >> 1;
        g.setClip(0, softkeyTop, halfWidth, this.softkeyImage.getHeight());
        g.drawImage(this.softkeyImage, -halfWidth, softkeyTop, Graphics.TOP | Graphics.LEFT);
        g.setClip(176 - halfWidth, softkeyTop, halfWidth, this.softkeyImage.getHeight());
        g.drawImage(this.softkeyImage, 176 - halfWidth, softkeyTop, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Two passes over stage.commands: the first counts rows whose column 1 is 1, the second fills
     * nodes in row order. The marker and blink state are reset so a reloaded level starts its
     * minimap from the left.
     */
    private void initStage() {
        this.stageCount = this.stage.commands.length;
        // Integer division can leave the track a little shorter than minimapWidth. 145 / 10 gives
        // 14, so ten rows span 140 pixels.
        this.iconSpacing = this.minimapWidth / this.stageCount;
        this.nodeCount = 0;

        for(int i = 0; i < this.stageCount; ++i) {
            if (this.stage.commands[i][1] == 1) {
                ++this.nodeCount;
            }
        }

        this.nodes = new int[this.nodeCount][2];
        int node = 0;

        for(int i = 0; i < this.stageCount; ++i) {
            if (this.stage.commands[i][1] == 1) {
                this.nodes[node][0] = i;
                this.nodes[node][1] = this.stage.commands[i][2];
                ++node;
            }
        }

        this.reachedStage = 0;
        this.markerPosition = 0;
        this.currentNode = -1;
        this.lastNode = -1;
    }

    private void drawMinimap(Graphics g) {
        // Nodes at or beyond the current stage are drawn. Passed nodes are not drawn; the loop
        // only records the last passed one in currentNode.
        for(int i = 0; i < this.nodeCount; ++i) {
            if (this.nodes[i][0] >= this.stage.commandIndex) {
                this.drawMinimapIcon(g, this.nodes[i][1], this.minimapX + this.nodes[i][0] * this.iconSpacing, this.minimapY - 8);
            } else {
                this.currentNode = i;
            }
        }

        // a node just passed blinks for a few frames
        if (this.currentNode != this.lastNode) {
            ++this.blinkTimer;
            if (this.blinkTimer % 3 != 0) {
                this.drawMinimapIcon(g, this.nodes[this.currentNode][1], this.minimapX + this.nodes[this.currentNode][0] * this.iconSpacing, this.minimapY - 8);
            }

            if (this.blinkTimer > 15) {
                this.lastNode = this.currentNode;
                this.blinkTimer = 0;
            }
        }

        // The marker moves one pixel per frame toward reachedStage * iconSpacing and snaps when at
        // or past it. With spacing 14 and stage 3 the target is 42, so 40 becomes 41; a lower
        // target, such as after a stage reset, snaps back at once.
        this.reachedStage = this.stage.commandIndex;
        int position;
        if (this.markerPosition >= this.reachedStage * this.iconSpacing) {
            position = this.reachedStage * this.iconSpacing;
        } else {
            position = this.markerPosition + 1;
        }

        this.markerPosition = position;
        this.drawMinimapIcon(g, 4, this.minimapX + this.markerPosition, this.minimapY + 5);
    }

    /**
     * Icons 0 to 3 are 12x12 cells side by side at the top of the sheet. Shifting the image left
     * by 12 pixels per cell puts the wanted one under the clip. Icons 4 and 5 come from the row 12
     * pixels lower, with their own clip sizes; other values draw nothing.
     */
    private void drawMinimapIcon(Graphics g, int icon, int x, int y) {
        switch(icon) {
            case 0:
                g.setClip(x, y, 12, 12);
                g.drawImage(this.minimapIcons, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.setClip(x, y, 12, 12);
                g.drawImage(this.minimapIcons, x - 12, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.setClip(x, y, 12, 12);
                g.drawImage(this.minimapIcons, x - 24, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.setClip(x, y, 12, 12);
                g.drawImage(this.minimapIcons, x - 36, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.setClip(x, y, 13, 14);
                g.drawImage(this.minimapIcons, x, y - 12, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.minimapIcons, x - 13, y - 12, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Clears active effects and takes a snapshot of level and experience needed. drawResult()
     * reads all of these fields, so this must run before each result sequence.
     */
    public final void startResultScreen() {
        clearEffects();
        this.startHeroLevel = Hero.getLevel();
        this.remainingExp = Hero.getStats()[9];
        this.resultPhase = 0;
        this.phaseTimer = 0;
        this.totalScore = 0;
        this.titleTicks = 0;
        // The title starts at the screen centre and titleSliding is set, so input waits until the
        // slide ends.
        this.titleX = 88;
        this.titleY = 104;
        this.titleSliding = true;
        this.scoreApplied = false;
        this.blinkToggle = false;
        this.rewardGiven = false;
        this.levelResultFont.setAnimation(0);
        this.levelResultFont.loopFrame = -1;
    }

    /**
     * Each frame draws the part of the result sequence that belongs to resultPhase and also
     * advances it. Every number and bar is redrawn each frame from the phase and counters.
     */
    private void drawResult(Graphics g) {
        if (this.titleSliding) {
            ScreenDraw.drawAlphaBlock(g, 0, this.titleY - 25, 176, 25);
            ScreenDraw.resetClip(g);
            this.levelResultFont.draw(g, this.titleX, this.titleY);
            this.levelResultFont.nextFrame();
            // Once the font sprite has finished playing, the title waits 5 frames and then climbs
            // 10 pixels a frame. From 104 it reaches 30 after 8 climbs.
            if (!this.levelResultFont.playing) {
                ++this.titleTicks;
                if (this.titleTicks > 5) {
                    this.titleY -= 10;
                    if (this.titleY <= 30) {
                        this.titleY = 30;
                        this.titleSliding = false;
                    }
                }
            }
        } else {
            ScreenDraw.drawAlphaBlock(g, 0, this.titleY - 25, 176, 25);
            ScreenDraw.resetClip(g);
            this.levelResultFont.draw(g, this.titleX, this.titleY);
            this.levelResultFont.nextFrame();
            this.hudRenderer.drawFrame(g, 4, 32, 168, 172);
            // The clip grows with resultPhase, so the panel shows one more row per phase. Phase 0
            // gives a height of 10 + 52.
            g.setClip(0, 0, 176, 10 + this.panelHeight(60));
            this.levelResultUi.draw(g, 88, 110);
            // Each score row counts up by 10 a frame. With 7 kills (140 points), 10 to 130 appear
            // over 13 frames and the 14th shows 140 and moves to the next phase.
            int killScore = Hero.getKills() * 20;
            if (this.resultPhase <= 0) {
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, Hero.getKills(), 87, 52);
                TextRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 20, 120, 55);
                this.phaseTimer += 10;
                if (this.phaseTimer < killScore) {
                    TextRenderer.drawNumber(g, this.resultNumbers, 11, false, this.phaseTimer, 160, 52);
                } else {
                    TextRenderer.drawNumber(g, this.resultNumbers, 11, false, killScore, 160, 52);
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else {
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, Hero.getKills(), 87, 52);
                TextRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 20, 120, 55);
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, killScore, 160, 52);
            }

            // Coin row: 30 points per coin, counted the same way once the kill row is done.
            int coinScore = Hero.getMaxCombo() * 30;
            if (this.resultPhase > 0 && this.resultPhase <= 1) {
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, Hero.getMaxCombo(), 87, 69);
                TextRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 30, 120, 72);
                this.phaseTimer += 10;
                if (this.phaseTimer < coinScore) {
                    TextRenderer.drawNumber(g, this.resultNumbers, 11, false, this.phaseTimer, 160, 69);
                } else {
                    TextRenderer.drawNumber(g, this.resultNumbers, 11, false, coinScore, 160, 69);
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 1) {
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, Hero.getMaxCombo(), 87, 69);
                TextRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 30, 120, 72);
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, coinScore, 160, 69);
            }

            // HP row: the remaining HP is worth one point each.
            int hpScore = getActivePlayer().hp;
            if (this.resultPhase > 1 && this.resultPhase <= 2) {
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, getActivePlayer().hp, 87, 86);
                TextRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 1, 120, 89);
                this.phaseTimer += 10;
                if (this.phaseTimer < hpScore) {
                    TextRenderer.drawNumber(g, this.resultNumbers, 11, false, this.phaseTimer, 160, 86);
                } else {
                    TextRenderer.drawNumber(g, this.resultNumbers, 11, false, hpScore, 160, 86);
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 2) {
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, getActivePlayer().hp, 87, 86);
                TextRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 1, 120, 89);
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, hpScore, 160, 86);
            }

            // From phase 4 on, the total shows total - totalScore, so it counts down as phase 4
            // moves points into experience.
            int total = killScore + coinScore + hpScore;
            if (this.resultPhase > 2 && this.resultPhase <= 3) {
                this.phaseTimer += 10;
                if (this.phaseTimer < total) {
                    TextRenderer.drawNumber(g, this.resultNumbers, 11, false, this.phaseTimer, 160, 103);
                } else {
                    TextRenderer.drawNumber(g, this.resultNumbers, 11, false, total, 160, 103);
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 3) {
                TextRenderer.drawNumber(g, this.resultNumbers, 11, false, total - this.totalScore, 160, 103);
            }

            // 10 points move per frame. When phaseTimer reaches remainingExp the level is
            // raised, and any overflow is taken from the next span. Remaining 25 reached at 30
            // leaves 5, so a next span of 200 gives 195. The bar is (span - remaining +
            // phaseTimer) * 69 / span.
            if (this.resultPhase > 3 && this.resultPhase <= 4) {
                this.phaseTimer += 10;
                this.totalScore += 10;
                if (total - this.totalScore > 0) {
                    if (this.remainingExp <= this.phaseTimer) {
                        int overflow = this.phaseTimer - this.remainingExp;
                        Hero.setLevel(Hero.getLevel() + 1);
                        this.remainingExp = Hero.expTable[Hero.getLevel()] - Hero.expTable[Hero.getLevel() - 1] - overflow;
                        this.phaseTimer = 0;
                        if (!this.levelUpEffect.playing) {
                            this.levelUpEffect.setAnimation(0);
                            this.levelUpEffect.loopFrame = -1;
                        }
                    }

                    int levelSpan = Hero.expTable[Hero.getLevel()] - Hero.expTable[Hero.getLevel() - 1];
                    int gainedExp = levelSpan - this.remainingExp;
                    g.setClip(97, 141, (gainedExp + this.phaseTimer) * 69 / levelSpan, 3);
                    g.drawImage(this.bloodlineSelectImage, 97, 135, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.totalScore = total;
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 4) {
                // Phase 4 raised the level only for display; this block sets the final level from
                // startHeroLevel and the total. That way skipping phase 4 by key gives the same
                // result.
                this.totalScore = total;
                if (!this.scoreApplied) {
                    // apply the gained score as experience, possibly over several levels
                    int leftover;
                    if ((leftover = total - Hero.getStats()[9]) >= 0) {
                        int levelsGained = 1;
                        while (leftover >= Hero.expTable[this.startHeroLevel + levelsGained] - Hero.expTable[this.startHeroLevel + levelsGained - 1]) {
                            leftover -= Hero.expTable[this.startHeroLevel + levelsGained] - Hero.expTable[this.startHeroLevel + levelsGained - 1];
                            ++levelsGained;
                            if (!this.levelUpEffect.playing) {
                                this.levelUpEffect.setAnimation(0);
                                this.levelUpEffect.loopFrame = -1;
                            }

                            if (leftover < Hero.expTable[this.startHeroLevel + levelsGained] - Hero.expTable[this.startHeroLevel + levelsGained - 1]) {
                                break;
                            }
                        }

                        Hero.setLevel(this.startHeroLevel + levelsGained);
                        Hero.getStats()[8] = Hero.getLevel();
                        Hero.setEnergy(Hero.getEnergy() + levelsGained * 2);
                        Hero.getStats()[9] = Hero.expTable[Hero.getLevel()] - Hero.expTable[Hero.getLevel() - 1] - leftover;
                    } else {
                        Hero.getStats()[9] -= total;
                    }

                    this.scoreApplied = true;
                }

                int levelSpan = Hero.expTable[Hero.getLevel()] - Hero.expTable[Hero.getLevel() - 1];
                g.setClip(97, 141, (levelSpan - Hero.getStats()[9]) * 69 / levelSpan, 3);
                g.drawImage(this.bloodlineSelectImage, 97, 135, Graphics.TOP | Graphics.LEFT);
            }

            // From phase 4 on, the level number and its label are shown, and the level-up sprite
            // is drawn while it is playing.
            if (this.resultPhase >= 4) {
                TextRenderer.drawNumber(g, this.numberYellowImage, 10, false, Hero.getLevel(), 145, 127);
                g.setClip(90, 138, 22, 8);
                g.drawImage(this.hpMpExpImage, 59, 138, Graphics.TOP | Graphics.LEFT);
                if (this.levelUpEffect.playing) {
                    ScreenDraw.resetClip(g);
                    this.levelUpEffect.draw(g, 145, 138);
                    this.levelUpEffect.nextFrame();
                }
            }

            // rank (0-6) for the level's total score
            int rank = 0;
            // totalScore still climbs during phase 4, so the rank only settles once phase 5 fixes
            // it to total, which is also when the rank is first drawn.
            int score = this.totalScore;
            // Each case checks lower bounds from rank 6 down. A score below the lowest bound, or a
            // levelIndex outside 0 to 19, keeps rank 0. For example level 0 with 320 gives rank 3.
            switch(GameConfig.levelIndex) {
                case 0:
                    if (score >= 500) {
                        rank = 6;
                        break;
                    }

                    if (score >= 400 && score < 500) {
                        rank = 5;
                        break;
                    }

                    if (score >= 350 && score < 400) {
                        rank = 4;
                        break;
                    }

                    if (score >= 300 && score < 350) {
                        rank = 3;
                        break;
                    }

                    if (score >= 200 && score < 300) {
                        rank = 2;
                        break;
                    }

                    if (score >= 100 && score < 200) {
                        rank = 1;
                    }
                    break;
                case 1:
                    if (score >= 1800) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1300 && score < 1800) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1000 && score < 1300) {
                        rank = 4;
                        break;
                    }

                    if (score >= 700 && score < 1000) {
                        rank = 3;
                        break;
                    }

                    if (score >= 500 && score < 700) {
                        rank = 2;
                        break;
                    }

                    if (score >= 300 && score < 500) {
                        rank = 1;
                    }
                    break;
                case 2:
                    if (score >= 1600) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1200 && score < 1600) {
                        rank = 5;
                        break;
                    }

                    if (score >= 900 && score < 1200) {
                        rank = 4;
                        break;
                    }

                    if (score >= 600 && score < 900) {
                        rank = 3;
                        break;
                    }

                    if (score >= 400 && score < 600) {
                        rank = 2;
                        break;
                    }

                    if (score >= 250 && score < 400) {
                        rank = 1;
                    }
                    break;
                case 3:
                    if (score >= 1500) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1100 && score < 1500) {
                        rank = 5;
                        break;
                    }

                    if (score >= 800 && score < 1100) {
                        rank = 4;
                        break;
                    }

                    if (score >= 650 && score < 800) {
                        rank = 3;
                        break;
                    }

                    if (score >= 400 && score < 650) {
                        rank = 2;
                        break;
                    }

                    if (score >= 250 && score < 500) {
                        rank = 1;
                    }
                    break;
                case 4:
                    if (score >= 2000) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1400 && score < 2000) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1250 && score < 1400) {
                        rank = 4;
                        break;
                    }

                    if (score >= 1000 && score < 1250) {
                        rank = 3;
                        break;
                    }

                    if (score >= 800 && score < 1000) {
                        rank = 2;
                        break;
                    }

                    if (score >= 500 && score < 800) {
                        rank = 1;
                    }
                    break;
                case 5:
                    if (score >= 1400) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1200 && score < 1400) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1000 && score < 1200) {
                        rank = 4;
                        break;
                    }

                    if (score >= 800 && score < 1000) {
                        rank = 3;
                        break;
                    }

                    if (score >= 600 && score < 800) {
                        rank = 2;
                        break;
                    }

                    if (score >= 400 && score < 600) {
                        rank = 1;
                    }
                    break;
                case 6:
                    if (score >= 1400) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1200 && score < 1400) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1000 && score < 1200) {
                        rank = 4;
                        break;
                    }

                    if (score >= 900 && score < 1000) {
                        rank = 3;
                        break;
                    }

                    if (score >= 700 && score < 900) {
                        rank = 2;
                        break;
                    }

                    if (score >= 500 && score < 700) {
                        rank = 1;
                    }
                    break;
                case 7:
                    if (score >= 1800) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1500 && score < 1800) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1300 && score < 1500) {
                        rank = 4;
                        break;
                    }

                    if (score >= 1000 && score < 1300) {
                        rank = 3;
                        break;
                    }

                    if (score >= 800 && score < 1000) {
                        rank = 2;
                        break;
                    }

                    if (score >= 600 && score < 800) {
                        rank = 1;
                    }
                    break;
                case 8:
                    if (score >= 1800) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1600 && score < 1800) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1250 && score < 1600) {
                        rank = 4;
                        break;
                    }

                    if (score >= 1100 && score < 1250) {
                        rank = 3;
                        break;
                    }

                    if (score >= 900 && score < 1100) {
                        rank = 2;
                        break;
                    }

                    if (score >= 700 && score < 900) {
                        rank = 1;
                    }
                    break;
                case 9:
                    if (score >= 600) {
                        rank = 6;
                        break;
                    }

                    if (score >= 500 && score < 600) {
                        rank = 5;
                        break;
                    }

                    if (score >= 400 && score < 500) {
                        rank = 4;
                        break;
                    }

                    if (score >= 300 && score < 400) {
                        rank = 3;
                        break;
                    }

                    if (score >= 200 && score < 300) {
                        rank = 2;
                        break;
                    }

                    if (score >= 100 && score < 200) {
                        rank = 1;
                    }
                    break;
                case 10:
                    if (score >= 2000) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1800 && score < 2000) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1600 && score < 1800) {
                        rank = 4;
                        break;
                    }

                    if (score >= 1400 && score < 1600) {
                        rank = 3;
                        break;
                    }

                    if (score >= 1200 && score < 1400) {
                        rank = 2;
                        break;
                    }

                    if (score >= 1000 && score < 1200) {
                        rank = 1;
                    }
                    break;
                case 11:
                    if (score >= 1200) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1000 && score < 1200) {
                        rank = 5;
                        break;
                    }

                    if (score >= 800 && score < 1000) {
                        rank = 4;
                        break;
                    }

                    if (score >= 600 && score < 800) {
                        rank = 3;
                        break;
                    }

                    if (score >= 500 && score < 600) {
                        rank = 2;
                        break;
                    }

                    if (score >= 350 && score < 500) {
                        rank = 1;
                    }
                    break;
                case 12:
                    if (score >= 1200) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1050 && score < 1200) {
                        rank = 5;
                        break;
                    }

                    if (score >= 900 && score < 1050) {
                        rank = 4;
                        break;
                    }

                    if (score >= 750 && score < 900) {
                        rank = 3;
                        break;
                    }

                    if (score >= 600 && score < 750) {
                        rank = 2;
                        break;
                    }

                    if (score >= 500 && score < 600) {
                        rank = 1;
                    }
                    break;
                case 13:
                    if (score >= 1800) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1600 && score < 1800) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1400 && score < 1600) {
                        rank = 4;
                        break;
                    }

                    if (score >= 1200 && score < 1400) {
                        rank = 3;
                        break;
                    }

                    if (score >= 1000 && score < 1200) {
                        rank = 2;
                        break;
                    }

                    if (score >= 800 && score < 1000) {
                        rank = 1;
                    }
                    break;
                case 14:
                    if (score >= 1800) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1550 && score < 1800) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1200 && score < 1550) {
                        rank = 4;
                        break;
                    }

                    if (score >= 1000 && score < 1200) {
                        rank = 3;
                        break;
                    }

                    if (score >= 800 && score < 1000) {
                        rank = 2;
                        break;
                    }

                    if (score >= 600 && score < 800) {
                        rank = 1;
                    }
                    break;
                case 15:
                    if (score >= 1500) {
                        rank = 6;
                        break;
                    }

                    if (score >= 1200 && score < 1500) {
                        rank = 5;
                        break;
                    }

                    if (score >= 1000 && score < 1200) {
                        rank = 4;
                        break;
                    }

                    if (score >= 800 && score < 1000) {
                        rank = 3;
                        break;
                    }

                    if (score >= 600 && score < 800) {
                        rank = 2;
                        break;
                    }

                    if (score >= 500 && score < 600) {
                        rank = 1;
                    }
                    break;
                case 16:
                    if (score >= 800) {
                        rank = 6;
                        break;
                    }

                    if (score >= 700 && score < 800) {
                        rank = 5;
                        break;
                    }

                    if (score >= 650 && score < 700) {
                        rank = 4;
                        break;
                    }

                    if (score >= 600 && score < 650) {
                        rank = 3;
                        break;
                    }

                    if (score >= 550 && score < 600) {
                        rank = 2;
                        break;
                    }

                    if (score >= 500 && score < 550) {
                        rank = 1;
                    }
                    break;
                // The last three levels use else-if chains with the same bounds-checking structure
                // as the break-based cases above.
                case 17:
                    if (score >= 1400) {
                        rank = 6;
                    } else if (score >= 1200 && score < 1400) {
                        rank = 5;
                    } else if (score >= 1000 && score < 1200) {
                        rank = 4;
                    } else if (score >= 800 && score < 1000) {
                        rank = 3;
                    } else if (score >= 600 && score < 800) {
                        rank = 2;
                    } else if (score >= 500 && score < 600) {
                        rank = 1;
                    }
                    break;
                case 18:
                    if (score >= 1500) {
                        rank = 6;
                    } else if (score >= 1100 && score < 1500) {
                        rank = 5;
                    } else if (score >= 900 && score < 1100) {
                        rank = 4;
                    } else if (score >= 800 && score < 900) {
                        rank = 3;
                    } else if (score >= 750 && score < 800) {
                        rank = 2;
                    } else if (score >= 700 && score < 750) {
                        rank = 1;
                    }
                    break;
                case 19:
                    if (score >= 1000) {
                        rank = 6;
                    } else if (score >= 800 && score < 1000) {
                        rank = 5;
                    } else if (score >= 600 && score < 800) {
                        rank = 4;
                    } else if (score >= 500 && score < 600) {
                        rank = 3;
                    } else if (score >= 400 && score < 500) {
                        rank = 2;
                    } else if (score >= 200 && score < 400) {
                        rank = 1;
                    }
                    break;
                default:
                    break;
            }

            // The rank stamp shakes the screen for 9 frames. The name image holds 7 equal rows,
            // and raising it by rank rows puts that row in the clip at y 150. A 140-pixel image
            // gives 20-pixel rows, so rank 3 draws at y 90.
            if (this.resultPhase > 4 && this.resultPhase <= 5) {
                this.shakeScreen = true;
                g.setClip(0, 150, 176, this.resultNameImage.getHeight() / 7);
                g.drawImage(this.resultNameImage, 130, 150 - rank * (this.resultNameImage.getHeight() / 7) + 0, Graphics.HCENTER | Graphics.TOP);
                ++this.phaseTimer;
                if (this.phaseTimer > 8) {
                    this.shakeScreen = false;
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 5) {
                this.shakeScreen = false;
                g.setClip(0, 150, 176, this.resultNameImage.getHeight() / 7);
                g.drawImage(this.resultNameImage, 130, 150 - rank * (this.resultNameImage.getHeight() / 7) + 0, Graphics.HCENTER | Graphics.TOP);
            }

            // Rank 4 or more earns a level-specific item for levels 0 to 9, and a lower rank jumps
            // straight to phase 7. A new Weapon is built on every frame here.
            if (this.resultPhase >= 6) {
                byte itemType = -1;
                int textIndex = 100;
                Weapon reward = null;
                if (rank >= 4) {
                    switch(GameConfig.levelIndex) {
                        case 0:
                            reward = new Weapon(1);
                            break;
                        case 1:
                            reward = new Weapon(4);
                            break;
                        case 2:
                            reward = new Weapon(5);
                            break;
                        case 3:
                            reward = new Weapon(7);
                            break;
                        case 4:
                            reward = new Weapon(10);
                            break;
                        case 5:
                            reward = new Weapon(9);
                            break;
                        case 6:
                            reward = new Weapon(11);
                            break;
                        case 7:
                            reward = new Weapon(13);
                            break;
                        case 8:
                            reward = new Weapon(12);
                            break;
                        case 9:
                            reward = new Weapon(15);
                            break;
                        default:
                            break;
                    }

                    textIndex = reward.typeId;
                    itemType = reward.typeId;
                    // Each time the add-done sprite has finished playing, blinkToggle flips, every
                    // second flip advances the phase, and the sprite is rewound.
                    if (!this.addDoneEffect.playing) {
                        this.blinkToggle = !this.blinkToggle;
                        if (!this.blinkToggle) {
                            ++this.resultPhase;
                        }

                        this.addDoneEffect.setAnimation(0);
                        this.addDoneEffect.loopFrame = -1;
                    }
                } else {
                    this.resultPhase = 7;
                }

                // rewardGiven keeps the item from being added on every frame, because this block
                // reruns each frame.
                if (reward != null && !this.rewardGiven) {
                    this.rewardGiven = true;
                    getActivePlayer().weaponList.addWeapon(reward);
                }

                // itemType -1 means no reward, and string 100 is shown instead. Otherwise the icon
                // comes from a 3-column sheet of 14-pixel cells; type 4 is column 1, row 1, drawn
                // 14 pixels left and 14 up.
                if (itemType != -1) {
                    DialogBox.drawCenteredText(g, WeaponList.weaponDepicts[textIndex], -1, 8, 174, 140);
                    g.setClip(150, 172, 14, 14);
                    g.drawImage(WeaponList.weaponIcon, 150 - itemType % 3 * 14, 172 - itemType / 3 * 14 + 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    DialogBox.drawCenteredText(g, GameCanvas.texts[textIndex], -1, 8, 174, 140);
                }

                if (this.resultPhase == 6 && this.addDoneEffect.playing) {
                    ScreenDraw.resetClip(g);
                    this.addDoneEffect.draw(g, 156, 180);
                    this.addDoneEffect.nextFrame();
                }
            }

            // Phase 7 shows the soft-key bar, and handleResultInput() then waits for the confirm
            // key.
            if (this.resultPhase >= 7) {
                SoftKeyBar.drawSoftKeys(g, -1, true, (byte)1, false, (byte)3);
            }

        }
    }

    /**
     * The argument is not used. The height comes only from resultPhase, and phases past 6 get 250,
     * the full panel.
     */
    private int panelHeight(int base) {
        int height;
        switch(this.resultPhase) {
            case 0:
                height = 52;
                break;
            case 1:
                height = 70;
                break;
            case 2:
                height = 90;
                break;
            case 3:
                height = 115;
                break;
            case 4:
                height = 140;
                break;
            case 5:
                height = 170;
                break;
            case 6:
                height = 220;
                break;
            default:
                height = 250;
        }

        return height;
    }

    /**
     * Keys are ignored while the title slides. Keys 512 and 262144 skip ahead one phase per press,
     * up to 7, and reset phaseTimer. Key 65536 leaves the results only once phase 7 is reached.
     */
    private void handleResultInput() {
        if (!this.titleSliding) {
            if (!InputHandler.isJustPressed(512) && !InputHandler.isJustPressed(262144)) {
                if (InputHandler.isJustPressed(65536)) {
                    int next = 0;
                    if (this.resultPhase >= 7) {
                        this.resultPhase = 0;
                        powerMeterActive = false;
                        // The played level's flag 2 is always set. The next level is levelIndex +
                        // 1 for 0 to 8, and level 9 has none.
                        GameConfig.stageUnlocked[GameConfig.levelIndex][2] = true;
                        switch(GameConfig.levelIndex) {
                            case 0:
                                next = 1;
                                break;
                            case 1:
                                next = 2;
                                break;
                            case 2:
                                next = 3;
                                break;
                            case 3:
                                next = 4;
                                break;
                            case 4:
                                next = 5;
                                break;
                            case 5:
                                next = 6;
                                break;
                            case 6:
                                next = 7;
                                break;
                            case 7:
                                next = 8;
                                break;
                            case 8:
                                next = 9;
                                break;
                            case 9:
                                next = -1;
                        }

                        // The next level becomes lastUnlockedLevel and gets flag 0 unless both of its
                        // flags are already set. Finishing level 9 clears both level links
                        // instead.
                        if (next != -1 && (!GameConfig.stageUnlocked[next][0] || !GameConfig.stageUnlocked[next][2])) {
                            // A win that opens the next level for the first time raises the story
                            // progress, unless the village plays its story first (2, 4, 6, 9) or it is
                            // the last (10). New Game opens level 1 already, so lastUnlockedLevel tells.
                            if (GameConfig.lastUnlockedLevel != next && GameConfig.progress != 2 && GameConfig.progress != 4 && GameConfig.progress != 6 && GameConfig.progress < 9) {
                                ++GameConfig.progress;
                            }
                            GameConfig.lastUnlockedLevel = next;
                            GameConfig.lastWonLevel = GameConfig.levelIndex;
                            GameConfig.stageUnlocked[next][0] = true;
                        } else if (GameConfig.levelIndex == 9) {
                            GameConfig.lastWonLevel = -1;
                            GameConfig.lastUnlockedLevel = -1;
                        }

                        // Level 9 leaves for scene 8 and every other level for scene 2.
                        switch(GameConfig.levelIndex) {
                            case 9:
                                parent.scene.changeScene((byte)1, (byte)8, false, true);
                                break;
                            default:
                                parent.scene.changeScene((byte)1, (byte)2, false, true);
                        }

                        SaveManager.saveGame();
                    }
                }
            } else if (this.resultPhase < 7) {
                ++this.resultPhase;
                this.phaseTimer = 0;
            }

        }
    }

    /**
     * Builds the map path from its number; map 2 reads "/map/map_2.png". An IOException is printed
     * and mapImage keeps its previous value. Layer id -1 leaves that layer null, and the draw code
     * skips it.
     */
    public final void loadMapLayers(int mapId, int backLayerId, int frontLayerId) {
        try {
            this.mapImage = ScreenDraw.loadImage("/map/map_" + mapId + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (backLayerId != -1) {
            this.backLayer = new ObjectPool(this.parent, backLayerId, false);
        } else {
            this.backLayer = null;
        }

        if (frontLayerId != -1) {
            this.frontLayer = new ObjectPool(this.parent, frontLayerId, false);
        } else {
            this.frontLayer = null;
        }

    }

    /**
     * Checks the cached slot first. Otherwise it scans from the highest index for an alive
     * mode-0 actor and caches that slot. It returns null if none is found or the pools are not
     * allocated, and assumes any mode-0 actor is a Hero.
     */
    public static Hero getActivePlayer() {
        if (actors == null) {
            return null;
        } else if (actors[activePlayerIndex] != null && actors[activePlayerIndex].alive && actors[activePlayerIndex].mode == 0) {
            return (Hero)actors[activePlayerIndex];
        } else {
            for(int i = actors.length - 1; i >= 0; --i) {
                if (actors[i] != null && actors[i].alive && actors[i].mode == 0) {
                    activePlayerIndex = i;
                    return (Hero)actors[i];
                }
            }

            return null;
        }
    }

    /**
     * Stops any shake and opens the menu. From now on show() advances only the overlay, so the
     * battle is frozen. scriptData.loadStage() runs before its option table is read for the overlay.
     */
    public final void openMenu(int option) {
        this.shakeScreen = false;
        this.inMenu = true;
        // enemies are frozen for the dialog and thawed when it closes (a boss's arrival dialog
        // releases it from its entry state)
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i] != null && actors[i].alive && actors[i].mode == 1) {
                actors[i].pause(this.frameDelta, 0);
            }
        }
        this.scriptData.loadStage(option);
        this.overlayMenu.start(this.scriptData.stageScripts[MenuState.currentStage], this.scriptData.dialogText, this.scriptData.images);
    }

    /**
     * The kind-29 "?" box touched by the hero opens its tutorial dialog.
     */
    public final void notifyHit(int option) {
        this.openMenu(option);
    }

    /**
     * Runs when the overlay reports finished. The stage is reset as the battle resumes.
     */
    private void closeMenu() {
        this.inMenu = false;
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i] != null && actors[i].alive && actors[i].mode == 1) {
                actors[i].resume(this.frameDelta);
            }
        }
        this.stage.reset();
        this.scriptData.unloadImages();
        this.overlayMenu.release();
    }

    /**
     * Returns 0 while scrolling is frozen, even though backScrollSpeed itself is unchanged.
     */
    public final int getScrollSpeed() {
        return this.scrollFrozen ? 0 : this.backScrollSpeed;
    }

    /**
     * Several enemy ids share one animation file, but each call loads and builds its own
     * FrameAnimation. Ids not listed, such as 0 or anything above 45, give null.
     */
    private static FrameAnimation createAnimation(int enemyId) {
        switch(enemyId) {
            case 1:
            case 2:
            case 3:
            case 4:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/niutou.aej"), 0, true);
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/baiwuchang.aej"), 0, true);
            case 10:
            case 11:
            case 12:
            case 13:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/hunv.aej"), 0, true);
            case 14:
            case 15:
            case 26:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/wuya.aej"), 0, true);
            case 16:
            case 17:
            case 18:
            case 19:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/xiaogui.aej"), 0, true);
            case 20:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/Tie.aej"), 0, true);
            case 21:
            case 22:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/Lion.aej"), 0, true);
            case 23:
            case 24:
            case 27:
            case 28:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/Wugong.aej"), 0, true);
            case 25:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bajie.aej"), 0, true);
            case 29:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/QuestionsMark.aej"), 0, true);
            case 30:
            case 31:
            case 32:
            case 33:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/snake.aej"), 0, true);
            case 34:
            case 35:
            case 36:
            case 37:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/acaleph.aej"), 0, true);
            case 38:
            case 39:
            case 40:
            case 41:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/xiejiang.aej"), 0, true);
            case 42:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bonelady.aej"), 0, true);
            case 43:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/honghaier.aej"), 0, true);
            case 44:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bullKing.aej"), 0, true);
            case 45:
                return new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/rulaifo.aej"), 0, true);
            default:
                return null;
        }
    }

    /**
     * Only frontSprites are deactivated. The objects stay in their slots, and actors, backSprites
     * and topSprites are left as they are.
     */
    public static void clearEffects() {
        for(int i = 0; i < frontSprites.length; ++i) {
            if (frontSprites[i] != null && frontSprites[i].alive) {
                frontSprites[i].alive = false;
            }
        }

    }

    /**
     * Maps an .anu path and image index to a PNG path and returns null for an unknown path or
     * index. Files with a single image return it for any index.
     */
    public final String resolvePath(String animationPath, int index) {
        String imagePath = null;
        if (animationPath.equals("/menu/battleUI.anu")) {
            switch(index) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/g_num_7h_white.png";
                    break;
                case 2:
                    imagePath = "/menu/UI_InFighting.png";
                    break;
                case 3:
                    imagePath = "/menu/Hero_Face.png";
                    break;
                case 4:
                    imagePath = "/menu/Tower_Lv.png";
            }
        } else if (animationPath.equals("/menu/LevelResult.anu")) {
            switch(index) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/g_num_7h_white.png";
                    break;
                case 2:
                    imagePath = "/menu/text_result.png";
                    break;
                case 3:
                    imagePath = "/menu/text_result2.png";
                    break;
                case 4:
                    imagePath = "/menu/Tower_Lv.png";
            }
        } else if (animationPath.equals("/menu/LevelResultFont.anu")) {
            imagePath = "/menu/Result_title.png";
        } else if (animationPath.equals("/menu/effect_EatItem.anu")) {
            switch(index) {
                case 0:
                    imagePath = "/menu/Icon_Bottle.png";
                    break;
                case 1:
                    imagePath = "/menu/Effect_newskill1.png";
                    break;
                case 2:
                    imagePath = "/menu/Pop_Frame.png";
            }
        } else if (animationPath.equals("/menu/effect_levelup.anu")) {
            imagePath = "/menu/Effect_levelup.png";
        } else if (animationPath.equals("/menu/effect_AddDone.anu")) {
            imagePath = "/menu/Effect_newskill1.png";
        } else if (animationPath.equals("/menu/Levelup.anu")) {
            imagePath = "/menu/levelupbg.png";
        } else if (animationPath.equals("/game/Dizzy.anu")) {
            imagePath = "/game/Status_Dizzy.png";
        } else if (animationPath.equals("/game/Confuse.anu")) {
            imagePath = "/game/Status_Confuse.png";
        } else if (animationPath.equals("/game/UI_Lose_Role.anu")) {
            imagePath = "/game/UI_WK_Gray.png";
        } else if (animationPath.equals("/menu/dialog.anu")) {
            imagePath = "/menu/dialog_material.png";
        } else if (animationPath.equals("/menu/Text_skip.anu")) {
            switch(index) {
                case 0:
                    imagePath = "/menu/text_skip.png";
                    break;
                case 1:
                    imagePath = "/menu/dialog_material.png";
            }
        } else if (animationPath.equals("/menu/DialogPush5.anu")) {
            imagePath = "/menu/UI_PhoneKey.png";
        }

        return imagePath;
    }
}
