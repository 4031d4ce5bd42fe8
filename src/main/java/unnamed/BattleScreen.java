/*
 * Runs one battle level. load() builds the stage, enemy animations, images and UI sprites while
 * stepping the menu's loading transition, and then update() and drawFrame() alternate each frame.
 * update() advances the stage and the four static Actor pools (actors, effects, particles,
 * hitEffects). drawFrame() scrolls and draws the map and tile layers and the actors, then draws
 * either the HUD or the end-of-level result sequence. Once resultShown is set, update() sends
 * input to handleResultInput() and drawResult() walks resultPhase from score tallies through
 * experience, rank and reward. unload() releases all pools, layers and images, so load() must run
 * again before the next frame.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The actor pools are static, so currentPlayer() and resetActorFlags() can reach them without an
 * instance. They are still allocated per screen in the constructor, and a new screen replaces the
 * pools of any earlier one.
 */
public final class BattleScreen extends BaseScreen {

    // --- Map and Layers ---
    private Image mapImage = null;
    /**
     * Optional tile strip drawn after every actor and effect, so it covers them. It is null when
     * the level setup gives -1 for it, and every use checks for null.
     */
    private TileLayer frontLayer = null;
    /**
     * Optional tile strip drawn between the map image and the actors. It is null when the level
     * setup gives -1.
     */
    private TileLayer backLayer = null;

    /**
     * Horizontal offset into the back strip. It grows by backSpeed each unpaused frame and wraps
     * at tileCount * tileSize.
     */
    private int backScrollX = 0;
    private int backScrollY = 0;
    public int backSpeed = 0;

    private int frontScrollX = 0;
    private int frontScrollY = 0;
    public int frontSpeed = 0;

    /**
     * Offset into mapImage. It wraps at the image width, and the image is drawn at its negative so
     * the picture moves left as the value grows.
     */
    private int mapScrollX = 0;
    private int mapScrollY = 0;
    public int mapSpeed = 0;

    /**
     * Cached index of the player in actors. currentPlayer() checks it first and rewrites it when
     * that slot no longer holds an active status-0 actor.
     */
    private static int activePlayerIndex = 0;
    /**
     * Main pool of 50 slots. Status 0 marks the player, and the draw loops skip status 0 so the
     * player is drawn once, separately, via currentPlayer().
     */
    public static Actor[] actors = null;
    /**
     * Pools drawn in a fixed order over the actors: effects, then particles, then hitEffects. Only
     * entries with active set are updated or drawn.
     */
    public static Actor[] effects = null;
    public static Actor[] hitEffects = null;
    public static Actor[] particles = null;
    /**
     * Created in load() from the level's .dat file. It supplies stageTable and currentStage for
     * the minimap and is updated before the actors each frame.
     */
    public Stage stage = null;

    /**
     * Written only at the end of load(); update() measures elapsedTime from it.
     */
    private long lastTime = 0L;
    public long elapsedTime = 0L;

    /**
     * When set, drawFrame() offsets the whole frame by a random non-zero amount. drawResult()
     * turns it on for the rank stamp.
     */
    public boolean shaking = false;
    public boolean paused = false;
    /**
     * One-frame flags: drawFrame() redraws the actors under a fade and clears both flags in the
     * same frame.
     */
    private boolean flashWhite = false;
    private boolean flashBlack = false;
    /**
     * Stops all three scroll offsets from advancing and makes getBackSpeed() report 0, without
     * changing the speeds themselves.
     */
    public boolean scrollFrozen = false;
    public boolean resultShown = false;

    // --- Images ---
    private Image bossBloodImage = null;
    /**
     * Static state for the three-stage bar in drawHud(). The bar is drawn only while bonusRunning
     * is set and neither bonusDone nor bonusPaused is. bonusTick is measured against bonusMax.
     */
    public static boolean bonusRunning = false;
    public static boolean bonusPaused = false;
    public static boolean bonusDone = false;
    public static int bonusTick = 0;
    public static int bonusMax = 0;

    private Sprite battleUi = null;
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
    public int minimapWidth = 145;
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
     * One row per stageTable entry whose column 1 is 1. Each row holds [stage row index, icon
     * number from column 2].
     */
    public int[][] nodes = (int[][])null;
    private HudRenderer hudRenderer = null;
    private OverlayMenu overlayMenu = null;
    private LevelSelector levelSelector = null;
    /**
     * While set, update() advances only overlayMenu, keys go to the overlay, and drawFrame()
     * paints the overlay over a full-screen fill.
     */
    public boolean menuOpen = false;
    private Sprite levelResultUi = null;
    private Sprite levelResultFont = null;
    private Sprite levelUpEffect = null;
    private Sprite addDoneEffect = null;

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
     * stats[9] in resetResult().
     */
    private int remainingScore = 0;
    /**
     * Level at the start of the result sequence. Phase 5 recomputes the final level from it, not
     * from the levels phase 4 added while animating.
     */
    private int startLevelIndex = 0;
    /**
     * Keeps the experience update in phase 5 to a single run, although drawResult() runs every
     * frame.
     */
    private boolean scoreApplied = false;
    /**
     * Flipped while the add-done effect is unfinished. Every second flip advances resultPhase.
     */
    private boolean blinkToggle = false;

    /**
     * True while the result title climbs from the screen centre to y 50. handleResultInput()
     * ignores keys until it clears.
     */
    private boolean titleSliding = false;
    private int titleX = 0, titleY = 0;
    private int titleTicks = 0;
    /**
     * Keeps the reward item from being added to the player's items more than once.
     */
    private boolean rewardGiven = false;

    public boolean loseShown = false;
    private ResultScreen loseScreen = null;

    /**
     * Two notice slots, one per row below the HUD. slotOffset is the x position, slotTimer the
     * slide state and hold count, and slotItem the GameCanvas.strings index to show.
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
    private int softkeyY = 302;
    public ResultScreen winScreen = null;

    /**
     * Allocates the four 50-slot pools and puts the player in slot 0 with status 0, which
     * currentPlayer() looks for. Only equipSlot1 starts set (to 0), so drawHud() shows just the
     * middle gauge icon at first.
     */
    public BattleScreen(GameCanvas canvas) {
        super(canvas);
        this.frameDelay = 4L;
        actors = new Actor[50];
        effects = new Actor[50];
        hitEffects = new Actor[50];
        particles = new Actor[50];
        actors[0] = new PlayerActor(this.core);
        actors[0].status = 0;
        actors[0].active = true;
        actors[0].animation = new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/wukong.aej"), 0, true);
        currentPlayer().resetState();
        PlayerActor.equipSlot1 = 0;
        PlayerActor.equipSlot0 = -1;
        PlayerActor.equipSlot2 = -1;
    }

    public final void load() {
        try {
            // The player is started before the stage exists. Every advance() call below moves the
            // loading transition one step.
            currentPlayer().start(0L, 0);
            core.gameMenu.transition.advance();

            stage = new Stage(core);
            // The level file name is built from levelIndex; level 3 reads "/data/lv3.dat".
            stage.load("/data/lv" + GameState.levelIndex + ".dat");
            core.gameMenu.transition.advance();

            // initStage() reads stage.stageTable, so it has to follow stage.load().
            initStage();

            core.gameMenu.transition.advance();
            EnemyData.stats = GameCanvas.langLoader.loadData("/data/enemy.dat");
            core.gameMenu.transition.advance();
            // One animation per enemy id listed for this level, in the same order as enemyIds. An
            // id createAnimation() does not know leaves a null entry.
            EnemyData.animations = new Animation[GameState.enemyIds[GameState.levelIndex].length];

            for (int i = 0; i < EnemyData.animations.length; ++i) {
                EnemyData.animations[i] = createAnimation(GameState.enemyIds[GameState.levelIndex][i]);
            }

            core.gameMenu.transition.advance();
            // loadImages() loads the map and layers too, and drawFrame() uses mapImage without a
            // null check, so this step must succeed before the first frame.
            loadImages();
            Animation.loadLevel(0);
            core.gameMenu.transition.advance();

            // Each sprite is passed this screen, and getImagePath() below has an entry for every
            // .anu file loaded here.
            battleUi = new Sprite(ResourceLoader.load("/menu/battleUI.anu", true, this), 0, 0);
            battleUi.setSequence(0);
            battleUi.sequence = 0;
            core.gameMenu.transition.advance();

            // The result sprites get sequence -1, while battleUi above gets 0.
            levelResultUi = new Sprite(ResourceLoader.load("/menu/LevelResult.anu", true, this), 0, 0);
            levelResultUi.setSequence(0);
            levelResultUi.sequence = -1;
            core.gameMenu.transition.advance();

            levelResultFont = new Sprite(ResourceLoader.load("/menu/LevelResultFont.anu", false, this), 0, 0);
            levelResultFont.setSequence(0);
            levelResultFont.sequence = -1;
            core.gameMenu.transition.advance();

            levelUpEffect = new Sprite(ResourceLoader.load("/menu/effect_levelup.anu", false, this), 0, 0);
            levelUpEffect.play();
            core.gameMenu.transition.advance();

            addDoneEffect = new Sprite(ResourceLoader.load("/menu/effect_AddDone.anu", false, this), 0, 0);
            addDoneEffect.play();
            core.gameMenu.transition.advance();

            // The lose screen uses a font loaded from one .anu file and one image. It is started
            // here and drawn only while loseShown is set.
            String[] loseImages = new String[]{"/game/UI_lose.png"};
            FontLoader loseFont;
            (loseFont = new FontLoader("/game/UI_Lose_Font.anu", loseImages)).load();
            this.loseScreen = new ResultScreen(loseFont);
            this.loseScreen.start(0, 1);
            core.gameMenu.transition.advance();

            this.hudRenderer = new HudRenderer(this.core);
            core.gameMenu.transition.advance();

            this.overlayMenu = new OverlayMenu(this, this.hudRenderer);
            core.gameMenu.transition.advance();

            this.levelSelector = new LevelSelector(this.core);
            core.gameMenu.transition.advance();

            // Two notice slots. slotWidth is eight character widths (shift by 3), so a 6-pixel
            // font gives 48; the height is one line plus 10.
            this.slotActive = new boolean[]{false, false};
            this.slotOffset = new int[]{0, 0};
            this.slotTimer = new int[]{0, 0};
            this.slotItem = new int[]{0, 0};
            this.slotWidth = FontRenderer.getCharWidth() << 3;
            this.slotHeight = FontRenderer.getLineHeight() + 10;
            // The static bonus flags and the per-screen scroll and effect flags are cleared here,
            // so values from an earlier run do not carry into this level.
            this.loseShown = false;
            bonusRunning = false;
            bonusDone = false;
            bonusTick = 0;
            bonusMax = 0;
            // EnemyData.reset() is called after stats and animations are loaded.
            EnemyData.reset();
            this.resultShown = false;
            this.frontScrollX = 0;
            this.frontSpeed = 0;
            this.mapScrollX = 0;
            this.mapSpeed = 0;
            this.scrollFrozen = false;
            this.paused = false;
            this.shaking = false;
            this.flashWhite = false;
            this.flashBlack = false;
            core.gameMenu.transition.advance();

            core.gameMenu.transition.advance();
            // Timing starts only after all loading is done, so load time is not counted into
            // elapsedTime.
            this.lastTime = System.currentTimeMillis();
            core.gameMenu.transition.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The level's levelSetup row gives the map number, the back layer id and the front layer id.
     * Any IOException here goes up to load()'s catch.
     */
    public final void loadImages() throws IOException {
        this.loadMap(GameState.levelSetup[GameState.levelIndex][0], GameState.levelSetup[GameState.levelIndex][1], GameState.levelSetup[GameState.levelIndex][2]);
        ImageCache.preload();
        this.bloodlineImage = GraphicsUtil.loadImage("/menu/bloodline.png");
        this.bloodlineSelectImage = GraphicsUtil.loadImage("/menu/igm_bloodline.png");
        this.numberWhiteImage = GraphicsUtil.loadImage("/menu/g_num_7h_white.png");
        this.numberBlueImage = GraphicsUtil.loadImage("/menu/g_num_7h_blue.png");
        this.numberRedImage = GraphicsUtil.loadImage("/menu/g_num_7h_red.png");
        this.numberYellowImage = GraphicsUtil.loadImage("/menu/g_num_yellow.png");
        this.resultNumbers = GraphicsUtil.loadImage("/menu/imgNumber3.png");
        this.resultNameImage = GraphicsUtil.loadImage("/menu/Result_name.png");
        this.hpMpExpImage = GraphicsUtil.loadImage("/menu/hpmpexp.png");
        this.softkeyImage = GraphicsUtil.loadImage("/menu/gameSoftkey.png");
        this.minimapIcons = GraphicsUtil.loadImage("/menu/MiniMap_Icon.png");
        this.bossBloodImage = GraphicsUtil.loadImage("/game/bossbloodline.png");
    }

    /**
     * Draws one frame and also advances the scroll offsets, so scrolling speed depends on how
     * often frames are drawn. Anchor 20 is TOP|LEFT in MIDP Graphics.
     */
    public final void drawFrame(Graphics g) {
        GraphicsUtil.setFade(g, 0);
        int shakeX = 0;
        int shakeY = 0;
        if (this.shaking) {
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
            this.mapScrollX += this.mapSpeed;
            // Java % keeps the sign, so only offsets at or past the width in either direction
            // change under it. With width 480, 485 becomes 5 and -485 becomes -5, while 300 is
            // left alone.
            if (this.mapScrollX % this.mapImage.getWidth() != this.mapScrollX) {
                this.mapScrollX %= this.mapImage.getWidth();
            }

            if (this.backLayer != null) {
                this.backScrollX += this.backSpeed;
                // Same wrap for the back strip, whose length is tileCount * tileSize pixels.
                if (this.backScrollX % (this.backLayer.tileCount * this.backLayer.tileSize) != this.backScrollX) {
                    this.backScrollX %= this.backLayer.tileCount * this.backLayer.tileSize;
                }
            }

            if (this.frontLayer != null) {
                this.frontScrollX += this.frontSpeed;
                if (this.frontScrollX % (this.frontLayer.tileCount * this.frontLayer.tileSize) != this.frontScrollX) {
                    this.frontScrollX %= this.frontLayer.tileCount * this.frontLayer.tileSize;
                }
            }
        }

        GraphicsUtil.resetState(g);
        g.drawImage(this.mapImage, -this.mapScrollX, this.mapScrollY, 20);
        // When less than a screen width (240) of the image remains to the right, a second copy is
        // drawn right after it. With width 480 and scroll 300 only 180 pixels remain, so the copy
        // starts at x 180.
        if (this.mapImage.getWidth() - this.mapScrollX < 240) {
            g.drawImage(this.mapImage, -this.mapScrollX + this.mapImage.getWidth(), this.mapScrollY, 20);
        }

        if (this.backLayer != null) {
            this.backLayer.draw(g, -this.backScrollX, this.backScrollY);
            if (this.backLayer.tileCount * this.backLayer.tileSize - this.backScrollX < 240) {
                this.backLayer.draw(g, -this.backScrollX + this.backLayer.tileCount * this.backLayer.tileSize, this.backScrollY);
            }
        }

        // While paused, winScreen is drawn for player states 2 to 6. start(0, 1) is called again
        // on every frame in which it reports unfinished.
        if (this.paused) {
            GraphicsUtil.setFade(g, 0);
            if (currentPlayer().state == 2 || currentPlayer().state == 4 || currentPlayer().state == 3 || currentPlayer().state == 5 || currentPlayer().state == 6) {
                GraphicsUtil.resetState(g);
                this.winScreen.draw(g, 120, 160);
                this.winScreen.update();
                if (!this.winScreen.finished) {
                    this.winScreen.start(0, 1);
                }
            }

            // Non-player actors are drawn from the highest index down, so lower slots land on top.
            for (int i = actors.length - 1; i >= 0; --i) {
                if (actors[i] != null && actors[i].active && actors[i].status != 0) {
                    actors[i].draw(g, this.elapsedTime);
                }
            }
        }

        // The actors are drawn under a fade for one frame. Both flags are cleared at the end of
        // this block.
        if (this.flashWhite || this.flashBlack) {
            if (this.flashWhite) {
                GraphicsUtil.setFade(g, 16777215);
            }

            for (int i = actors.length - 1; i >= 0; --i) {
                if (actors[i] != null && actors[i].active && actors[i].status != 0) {
                    actors[i].draw(g, this.elapsedTime);
                }
            }

            if (this.flashBlack) {
                GraphicsUtil.setFade(g, 16777215);
            }

            this.flashWhite = false;
            this.flashBlack = false;
        }

        int i;
        // The flash flags were cleared just above, so this branch runs only while paused, and then
        // only hit effects and the player are drawn.
        if (this.flashWhite || this.flashBlack || this.paused) {
            for (i = 0; i < hitEffects.length; ++i) {
                if (hitEffects[i] != null && hitEffects[i].active) {
                    hitEffects[i].draw(g, this.elapsedTime);
                }
            }

            currentPlayer().draw(g, this.elapsedTime);
        } else {
            // Normal order, back to front: actors, player, effects, particles, hit effects, then
            // the front layer. Changing the order changes what overlaps what.
            for (i = actors.length - 1; i >= 0; --i) {
                if (actors[i] != null && actors[i].active && actors[i].status != 0) {
                    actors[i].draw(g, this.elapsedTime);
                }
            }

            currentPlayer().draw(g, this.elapsedTime);

            for (i = 0; i < effects.length; ++i) {
                if (effects[i] != null && effects[i].active) {
                    effects[i].draw(g, this.elapsedTime);
                }
            }

            for (i = 0; i < particles.length; ++i) {
                if (particles[i] != null && particles[i].active) {
                    particles[i].draw(g, this.elapsedTime);
                }
            }

            for (i = 0; i < hitEffects.length; ++i) {
                if (hitEffects[i] != null && hitEffects[i].active) {
                    hitEffects[i].draw(g, this.elapsedTime);
                }
            }

            if (this.frontLayer != null) {
                this.frontLayer.draw(g, -this.frontScrollX, this.frontScrollY);
                if (this.frontLayer.tileCount * this.frontLayer.tileSize - this.frontScrollX < 240) {
                    this.frontLayer.draw(g, -this.frontScrollX + this.frontLayer.tileCount * this.frontLayer.tileSize, this.frontScrollY);
                }
            }
        }

        // The result screen replaces the HUD, so drawHud() stops running once resultShown is set.
        if (this.resultShown) {
            this.drawResult(g);
        } else {
            this.drawHud(g);
        }

        // Only one overlay is drawn per frame, with the menu first, then the lose screen, then the
        // state-13 fade.
        if (this.menuOpen) {
            GraphicsUtil.fillRect(g, 0, 0, 240, 320);
            this.overlayMenu.render(g);
        } else if (this.loseShown) {
            GraphicsUtil.setFade(g, 0);
            this.loseScreen.draw(g, 120, 180);
            this.loseScreen.update();
            if (!this.loseScreen.finished) {
                SoftKeys.drawSoftKeyBar(g, 16711680, false, (byte)1, true, (byte)3);
            }
        } else if (currentPlayer().state == 13) {
            // fadeAlpha rises by 6 a frame and is clamped at 255. From 0 it takes 43 frames: 42
            // steps reach 252 and the next clamps to 255.
            currentPlayer().fadeAlpha = currentPlayer().fadeAlpha + 6 >= 255 ? 255 : currentPlayer().fadeAlpha + 6;
            GraphicsUtil.fadeImage(currentPlayer().fadeImage, currentPlayer().fadeAlpha, 240, 320);
            GraphicsUtil.drawFaded(g, currentPlayer().fadeImage, 0, 0, 240, 320);
        }

        // When not shaking, any leftover translation is cleared. This covers frames where
        // drawResult() switched shaking off after the offset was applied at the top.
        if (this.shaking) {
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

    public final void onPointerDragged(int x, int y) {
    }

    /**
     * Touch input does nothing but clear the key state.
     */
    public final void onPointerPressed(int x, int y) {
        InputHandler.clear();
    }

    /**
     * A pending GameMenuScreen pause takes priority: any key clears it and switches scene unless
     * the result screen is up. The key goes no further.
     */
    public final void handleKeyPress(int key) {
        if (GameMenuScreen.paused) {
            GameMenuScreen.paused = false;
            if (!this.resultShown) {
                core.gameMenu.switchScene((byte)1, (byte)5, false, false);
            }

        } else {
            if (this.menuOpen) {
                // Keys go only to the overlay while the menu is open, and the menu is closed as
                // soon as the overlay reports finished.
                this.overlayMenu.handleKey(key);
                if (this.overlayMenu.finished) {
                    this.closeLevelSelect();
                }
            } else {
                // While the lose screen is up, only key -7 acts, and only while loseScreen reports
                // unfinished. Level 0 then goes to scene 0 and other levels to scene 1; return
                // keeps the key out of InputHandler.
                if (this.loseShown) {
                    switch(key) {
                        case -7:
                            if (!this.loseScreen.finished) {
                                this.loseShown = false;
                                currentPlayer().fadeAlpha = 0;
                                currentPlayer().fadeImage = null;
                                if (GameState.levelIndex == 0) {
                                    core.gameMenu.switchScene((byte)1, (byte)0, false, true);
                                } else {
                                    core.gameMenu.switchScene((byte)1, (byte)1, false, true);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }

                // Clearing before the press means only the newest key counts as held.
                InputHandler.clear();
                InputHandler.press(key);
            }

        }

    }

    /**
     * Releases are always forwarded, even while a menu or the lose screen handles presses.
     */
    public final void handleKeyRelease(int key) {
        InputHandler.release(key);
    }

    /**
     * InputHandler.update() runs first so isJustPressed() below reflects this frame's keys.
     */
    public final void update() {
        InputHandler.update();
        if (this.resultShown) {
            this.handleResultInput();
        } else {
            // lastTime is set only in load(), so delta is the time since loading finished. The
            // same value goes to the stage, every pool and playTime.
            long delta = System.currentTimeMillis() - this.lastTime;
            this.elapsedTime = delta;
            GameState.playTime += this.elapsedTime;
            if (this.menuOpen) {
                this.overlayMenu.update();
            } else {
                // The stage is updated and handed the actor pool before any actor moves this
                // frame.
                this.stage.update(this.elapsedTime, actors);

                int i;
                for (i = 0; i < actors.length; ++i) {
                    if (actors[i] != null && actors[i].active) {
                        actors[i].update(delta, actors);
                    }
                }

                for (i = 0; i < effects.length; ++i) {
                    if (effects[i] != null && effects[i].active) {
                        effects[i].update(delta, actors);
                    }
                }

                for (i = 0; i < particles.length; ++i) {
                    if (particles[i] != null && particles[i].active) {
                        particles[i].update(delta, actors);
                    }
                }

                for (i = 0; i < hitEffects.length; ++i) {
                    if (hitEffects[i] != null && hitEffects[i].active) {
                        hitEffects[i].update(delta, actors);
                    }
                }

                // The player sits in actors, so it also got update() in the first loop;
                // updatePlayer() runs after all pools have moved.
                currentPlayer().updatePlayer(delta, actors);
            }

            // Both keys work only with the menu closed and the player alive, and the first check
            // wins if both are pressed. Only the first path drops map and images before switching
            // scene.
            if (InputHandler.isJustPressed(131072) && !this.menuOpen && currentPlayer().currentHp > 0) {
                this.releaseBattleAssets();
                this.stage.reset();
                core.gameMenu.switchScene((byte)1, (byte)4, false, false);
            } else if (InputHandler.isJustPressed(65536) && !this.menuOpen && currentPlayer().currentHp > 0) {
                this.stage.reset();
                core.gameMenu.switchScene((byte)1, (byte)5, false, false);
            }

        }
    }

    /**
     * Status-0 actors (the player) are released but left in the array, while every other entry of
     * every pool is released and nulled. The stage and overlayMenu are dereferenced here, so
     * load() must have completed.
     */
    public final void unload() {
        for(int i = 0; i < actors.length; ++i) {
            if (actors[i] != null && actors[i].status != 0) {
                actors[i].release();
                actors[i] = null;
            } else if (actors[i] != null && actors[i].status == 0) {
                actors[i].release();
            }
        }

        for(int i = 0; i < effects.length; ++i) {
            if (effects[i] != null) {
                effects[i].release();
                effects[i] = null;
            }
        }

        for(int i = 0; i < hitEffects.length; ++i) {
            if (hitEffects[i] != null) {
                hitEffects[i].release();
                hitEffects[i] = null;
            }
        }

        for(int i = 0; i < particles.length; ++i) {
            if (particles[i] != null) {
                particles[i].release();
                particles[i] = null;
            }
        }

        TileLayer.clear();
        this.mapImage = null;
        this.frontLayer = null;
        this.backLayer = null;
        this.stage.unload();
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
        this.nodes = (int[][])null;
        this.hudRenderer = null;
        this.levelSelector = null;
        this.levelResultUi = null;
        this.levelUpEffect = null;
        this.addDoneEffect = null;
        this.resultNumbers = null;
        this.resultNameImage = null;
        this.loseScreen = null;
        this.slotActive = null;
        this.slotOffset = null;
        this.slotTimer = null;
        this.slotItem = null;
        this.winScreen = null;
        // The overlay is released before its reference is dropped.
        this.overlayMenu.release();
        this.overlayMenu = null;
        EnemyData.stats = (short[][])null;

        // EnemyData.animations must still be allocated here; the array is emptied and then
        // dropped.
        for(int i = 0; i < EnemyData.animations.length; ++i) {
            EnemyData.animations[i] = null;
        }

        EnemyData.animations = null;
        ImageCache.release();
        Animation.unloadLevel(0);
        ResourceLoader.release();
        // After dropping the images and level data, a collection is requested to reclaim them
        // before the next scene loads.
        System.gc();

    }

    /**
     * Drops the map, layers and HUD images but keeps the stage, actors and sprites. drawFrame()
     * and drawHud() read these images without null checks, so loadImages() must run again before
     * this screen draws.
     */
    private void releaseBattleAssets() {
        TileLayer.clear();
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
        ImageCache.release();
        System.gc();
    }

    public final void onShow() {
    }

    /**
     * Paints the slot box and centres the string in it, shifted 10 pixels left. With slotWidth 48
     * and text width 30, the text starts at x - 1.
     */
    private void drawSlotItem(Graphics g, int textIndex, int x, int y) {
        this.hudRenderer.paintBox(g, x, y, this.slotWidth, this.slotHeight);
        FontRenderer.drawText(g, GameCanvas.strings[textIndex], -1, x + (this.slotWidth - FontRenderer.measureText(GameCanvas.strings[textIndex])) / 2 - 10, y + 5, 20);
    }

    private void drawHud(Graphics g) {
        GraphicsUtil.resetState(g);
        // battleUi is anchored at the screen centre (120, 160) and advances one frame per draw.
        this.battleUi.draw(g, 120, 160);
        this.battleUi.updateFrame();
        FontRenderer.drawNumber(g, this.numberYellowImage, 10, false, PlayerActor.getLevel(), 30, 37);
        // Bar width scales to 82 pixels. For example currentHp 50 of maxHp 200 gives a 20-pixel
        // clip, and the image drawn under it shows only that part.
        g.setClip(42, 11, currentPlayer().currentHp * 82 / currentPlayer().maxHp, 3);
        g.drawImage(this.bloodlineImage, 42, 6, 20);
        g.setClip(42, 18, PlayerActor.getHp() * 82 / PlayerActor.getMaxHp(), 3);
        g.drawImage(this.bloodlineImage, 42, 10, 20);
        // stats[9] holds the experience still needed, so gained = span - stats[9]. Thresholds 100
        // and 250 give span 150; stats[9] 60 gives 90 gained and a 54-pixel bar. Level must be at
        // least 1 for index level - 1.
        int levelSpan = PlayerActor.levelThresholds[PlayerActor.getLevel()] - PlayerActor.levelThresholds[PlayerActor.getLevel() - 1];
        int gainedExp = levelSpan - PlayerActor.getStats()[9];
        g.setClip(48, 26, gainedExp * 90 / levelSpan, 5);
        g.drawImage(this.bloodlineImage, 48, 26, 20);
        FontRenderer.drawNumber(g, this.numberRedImage, 15, currentPlayer().currentHp, 40, 8);
        FontRenderer.drawNumber(g, this.numberBlueImage, 15, PlayerActor.getHp(), 40, 15);
        FontRenderer.drawNumber(g, this.numberWhiteImage, 15, PlayerActor.getStats()[9], 40, 24);
        FontRenderer.drawNumber(g, this.numberYellowImage, 10, PlayerActor.getGold(), 150, 5);
        this.drawMinimap(g);

        // slide a notice in from the left, hold it, then slide it out
        for(int slot = 0; slot < 2; ++slot) {
            // Phase 0 moves the offset 5 pixels right until within 5 of zero, then snaps to 0 and
            // starts the timer. The notice holds until the timer passes 20, then moves left 5 a
            // frame. With slotWidth 48 it is cleared once the offset reaches -38 or less.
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

        int firstItem;
        // getItemId() gives -1 for an empty slot. Otherwise an icon is clipped to 14x14 and the id
        // is printed near the bottom edge.
        if ((firstItem = currentPlayer().equipment.getItemId(0)) != -1) {
            g.setClip(79, this.softkeyY, 14, 14);
            g.drawImage(IconAtlas.image, 79, this.softkeyY, 20);
            FontRenderer.drawNumber(g, this.numberWhiteImage, 15, false, firstItem, 85, 320 - this.numberWhiteImage.getHeight() - 2);
        }

        int secondItem;
        if ((secondItem = currentPlayer().equipment.getItemId(1)) != -1) {
            g.setClip(147, this.softkeyY, 14, 14);
            g.drawImage(IconAtlas.image, 133, this.softkeyY, 20);
            FontRenderer.drawNumber(g, this.numberWhiteImage, 15, false, secondItem, 152, 320 - this.numberWhiteImage.getHeight() - 2);
        }

        // The gauge image stacks one 14-pixel-high icon per gaugeSlots entry. Drawing it higher by
        // slot * gaugeHeight puts that row under the clip. A 70-pixel image with 5 slots gives 14,
        // so slot 2 draws 28 pixels up.
        int gaugeHeight = currentPlayer().gaugeImage.getHeight() / PlayerActor.gaugeSlots.length;
        if (PlayerActor.equipSlot0 != -1) {
            g.setClip(95, this.softkeyY, 14, 14);
            byte slotIcon = PlayerActor.equipSlot0;
            g.drawImage(currentPlayer().gaugeImage, 95, this.softkeyY - slotIcon * gaugeHeight, 20);
        }

        if (PlayerActor.equipSlot1 != -1) {
            g.setClip(112, this.softkeyY, 14, 14);
            byte slotIcon = PlayerActor.equipSlot1;
            g.drawImage(currentPlayer().gaugeImage, 112, this.softkeyY - slotIcon * gaugeHeight, 20);
        }

        if (PlayerActor.equipSlot2 != -1) {
            g.setClip(129, this.softkeyY, 14, 14);
            byte slotIcon = PlayerActor.equipSlot2;
            g.drawImage(currentPlayer().gaugeImage, 129, this.softkeyY - slotIcon * gaugeHeight, 20);
        }

        // Three stages, each filling 212 pixels over one third of bonusMax and drawn over the
        // previous one in its own colour. With bonusMax 90 and tick 45, stage one is full and
        // stage two is (45 - 30) * 212 / 30 = 106 pixels. Below 3 the third is 0 and a full bar is
        // drawn instead.
        if (bonusRunning && !bonusDone && !bonusPaused) {
            int third = bonusMax / 3;
            int twoThirds = bonusMax * 2 / 3;
            if (third != 0) {
                if (bonusTick < third) {
                    GraphicsUtil.fillBar(g, 16711680, 14, 279, bonusTick * 212 / third, 12);
                } else if (bonusTick > 0) {
                    GraphicsUtil.fillBar(g, 16711680, 14, 279, 212, 12);
                }

                if (bonusTick >= third && bonusTick < twoThirds) {
                    GraphicsUtil.fillBar(g, '\uff00', 14, 279, (bonusTick - third) * 212 / third, 12);
                } else if (bonusTick >= third) {
                    GraphicsUtil.fillBar(g, '\uff00', 14, 279, 212, 12);
                }

                if (bonusTick >= twoThirds) {
                    GraphicsUtil.fillBar(g, 255, 14, 279, (bonusTick - twoThirds) * 212 / third, 12);
                }
            } else {
                GraphicsUtil.fillBar(g, 255, 14, 279, 212, 12);
            }

            // The frame is built from ten 20-pixel clips, each showing the same slice of the image
            // (drawn 22 pixels left), followed by 21-pixel end caps at both sides.
            for(int i = 0; i < 10; ++i) {
                g.setClip(19 + i * 20, 279, 20, 12);
                g.drawImage(this.bossBloodImage, 19 + i * 20 - 22, 275, 20);
            }

            g.setClip(0, 275, 21, 20);
            g.drawImage(this.bossBloodImage, 0, 275, 20);
            g.setClip(219, 275, 21, 20);
            g.drawImage(this.bossBloodImage, 176, 275, 20);
        }

        // Each 21-pixel cap is the only visible part of its own image draw. The left clip shows
        // the image's right half at x 0, and the right clip shows its left half at the right edge.
        // With an 80-pixel image, x 0 to 40 and x 200 to 240 are covered.
        int softkeyTop = 320 - this.softkeyImage.getHeight();
        int halfWidth = this.softkeyImage.getWidth() >> 1;
        g.setClip(0, softkeyTop, halfWidth, this.softkeyImage.getHeight());
        g.drawImage(this.softkeyImage, -halfWidth, softkeyTop, 20);
        g.setClip(240 - halfWidth, softkeyTop, halfWidth, this.softkeyImage.getHeight());
        g.drawImage(this.softkeyImage, 240 - halfWidth, softkeyTop, 20);
    }

    /**
     * Two passes over stageTable: the first counts rows whose column 1 is 1, the second fills
     * nodes in row order. The marker and blink state are reset so a reloaded level starts its
     * minimap from the left.
     */
    private void initStage() {
        this.stageCount = this.stage.stageTable.length;
        // Integer division can leave the track a little shorter than minimapWidth. 145 / 10 gives
        // 14, so ten rows span 140 pixels.
        this.iconSpacing = this.minimapWidth / this.stageCount;
        this.nodeCount = 0;

        for(int i = 0; i < this.stageCount; ++i) {
            if (this.stage.stageTable[i][1] == 1) {
                ++this.nodeCount;
            }
        }

        this.nodes = new int[this.nodeCount][2];
        int node = 0;

        for(int i = 0; i < this.stageCount; ++i) {
            if (this.stage.stageTable[i][1] == 1) {
                this.nodes[node][0] = i;
                this.nodes[node][1] = this.stage.stageTable[i][2];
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
            if (this.nodes[i][0] >= this.stage.currentStage) {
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

        // The marker moves one pixel per frame toward currentStage * iconSpacing and snaps when at
        // or past it. With spacing 14 and stage 3 the target is 42, so 40 becomes 41; a lower
        // target, such as after a stage reset, snaps back at once.
        this.reachedStage = this.stage.currentStage;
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
                g.drawImage(this.minimapIcons, x, y, 20);
                break;
            case 1:
                g.setClip(x, y, 12, 12);
                g.drawImage(this.minimapIcons, x - 12, y, 20);
                break;
            case 2:
                g.setClip(x, y, 12, 12);
                g.drawImage(this.minimapIcons, x - 24, y, 20);
                break;
            case 3:
                g.setClip(x, y, 12, 12);
                g.drawImage(this.minimapIcons, x - 36, y, 20);
                break;
            case 4:
                g.setClip(x, y, 13, 14);
                g.drawImage(this.minimapIcons, x, y - 12, 20);
                break;
            case 5:
                g.setClip(x, y, 16, 16);
                g.drawImage(this.minimapIcons, x - 13, y - 12, 20);
        }

    }

    /**
     * Clears active effects and takes a snapshot of level and experience needed. drawResult()
     * reads all of these fields, so this must run before each result sequence.
     */
    public final void resetResult() {
        resetActorFlags();
        this.startLevelIndex = PlayerActor.getLevel();
        this.remainingScore = PlayerActor.getStats()[9];
        this.resultPhase = 0;
        this.phaseTimer = 0;
        this.totalScore = 0;
        this.titleTicks = 0;
        // The title starts at the screen centre and titleSliding is set, so input waits until the
        // slide ends.
        this.titleX = 120;
        this.titleY = 160;
        this.titleSliding = true;
        this.scoreApplied = false;
        this.blinkToggle = false;
        this.rewardGiven = false;
        this.levelResultFont.setSequence(0);
        this.levelResultFont.sequence = -1;
    }

    /**
     * Each frame draws the part of the result sequence that belongs to resultPhase and also
     * advances it. Every number and bar is redrawn each frame from the phase and counters.
     */
    private void drawResult(Graphics g) {
        if (this.titleSliding) {
            GraphicsUtil.fillRect(g, 0, this.titleY - 25, 240, 25);
            GraphicsUtil.resetState(g);
            this.levelResultFont.draw(g, this.titleX, this.titleY);
            this.levelResultFont.updateFrame();
            // While the font sprite reports unfinished, the title waits 5 frames and then climbs
            // 10 pixels a frame. From 160 it reaches 50 after 11 climbs.
            if (!this.levelResultFont.finished) {
                ++this.titleTicks;
                if (this.titleTicks > 5) {
                    this.titleY -= 10;
                    if (this.titleY <= 50) {
                        this.titleY = 50;
                        this.titleSliding = false;
                    }
                }
            }
        } else {
            GraphicsUtil.fillRect(g, 0, this.titleY - 25, 240, 25);
            GraphicsUtil.resetState(g);
            this.levelResultFont.draw(g, this.titleX, this.titleY);
            this.levelResultFont.updateFrame();
            this.hudRenderer.paintBox(g, 10, 60, 220, 240);
            // The clip grows with resultPhase, so the panel shows one more row per phase. Phase 0
            // gives a height of 60 + 52.
            g.setClip(0, 0, 240, 60 + this.rowOffset(60));
            this.levelResultUi.draw(g, 120, 160);
            // Each score row counts up by 10 a frame. With 7 kills (140 points), 10 to 130 appear
            // over 13 frames and the 14th shows 140 and moves to the next phase.
            int killScore = PlayerActor.getKillCount() * 20;
            if (this.resultPhase <= 0) {
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, PlayerActor.getKillCount(), 137, 102);
                FontRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 20, 170, 105);
                this.phaseTimer += 10;
                if (this.phaseTimer < killScore) {
                    FontRenderer.drawNumber(g, this.resultNumbers, 11, false, this.phaseTimer, 210, 102);
                } else {
                    FontRenderer.drawNumber(g, this.resultNumbers, 11, false, killScore, 210, 102);
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else {
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, PlayerActor.getKillCount(), 137, 102);
                FontRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 20, 170, 105);
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, killScore, 210, 102);
            }

            // Coin row: 30 points per coin, counted the same way once the kill row is done.
            int coinScore = PlayerActor.getCoinCount() * 30;
            if (this.resultPhase > 0 && this.resultPhase <= 1) {
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, PlayerActor.getCoinCount(), 137, 119);
                FontRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 30, 170, 122);
                this.phaseTimer += 10;
                if (this.phaseTimer < coinScore) {
                    FontRenderer.drawNumber(g, this.resultNumbers, 11, false, this.phaseTimer, 210, 119);
                } else {
                    FontRenderer.drawNumber(g, this.resultNumbers, 11, false, coinScore, 210, 119);
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 1) {
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, PlayerActor.getCoinCount(), 137, 119);
                FontRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 30, 170, 122);
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, coinScore, 210, 119);
            }

            // HP row: the remaining HP is worth one point each.
            int hpScore = currentPlayer().currentHp;
            if (this.resultPhase > 1 && this.resultPhase <= 2) {
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, currentPlayer().currentHp, 137, 136);
                FontRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 1, 170, 139);
                this.phaseTimer += 10;
                if (this.phaseTimer < hpScore) {
                    FontRenderer.drawNumber(g, this.resultNumbers, 11, false, this.phaseTimer, 210, 136);
                } else {
                    FontRenderer.drawNumber(g, this.resultNumbers, 11, false, hpScore, 210, 136);
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 2) {
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, currentPlayer().currentHp, 137, 136);
                FontRenderer.drawNumber(g, this.numberWhiteImage, 15, false, 1, 170, 139);
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, hpScore, 210, 136);
            }

            // From phase 4 on, the total shows total - totalScore, so it counts down as phase 4
            // moves points into experience.
            int total = killScore + coinScore + hpScore;
            if (this.resultPhase > 2 && this.resultPhase <= 3) {
                this.phaseTimer += 10;
                if (this.phaseTimer < total) {
                    FontRenderer.drawNumber(g, this.resultNumbers, 11, false, this.phaseTimer, 210, 153);
                } else {
                    FontRenderer.drawNumber(g, this.resultNumbers, 11, false, total, 210, 153);
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 3) {
                FontRenderer.drawNumber(g, this.resultNumbers, 11, false, total - this.totalScore, 210, 153);
            }

            // 10 points move per frame. When phaseTimer reaches remainingScore the level is
            // raised, and any overflow is taken from the next span. Remaining 25 reached at 30
            // leaves 5, so a next span of 200 gives 195. The bar is (span - remaining +
            // phaseTimer) * 69 / span.
            if (this.resultPhase > 3 && this.resultPhase <= 4) {
                this.phaseTimer += 10;
                this.totalScore += 10;
                if (total - this.totalScore > 0) {
                    if (this.remainingScore <= this.phaseTimer) {
                        int overflow = this.phaseTimer - this.remainingScore;
                        PlayerActor.setLevel(PlayerActor.getLevel() + 1);
                        this.remainingScore = PlayerActor.levelThresholds[PlayerActor.getLevel()] - PlayerActor.levelThresholds[PlayerActor.getLevel() - 1] - overflow;
                        this.phaseTimer = 0;
                        if (!this.levelUpEffect.finished) {
                            this.levelUpEffect.setSequence(0);
                            this.levelUpEffect.sequence = -1;
                        }
                    }

                    int levelSpan = PlayerActor.levelThresholds[PlayerActor.getLevel()] - PlayerActor.levelThresholds[PlayerActor.getLevel() - 1];
                    int gainedExp = levelSpan - this.remainingScore;
                    g.setClip(147, 191, (gainedExp + this.phaseTimer) * 69 / levelSpan, 3);
                    g.drawImage(this.bloodlineSelectImage, 147, 185, 20);
                } else {
                    this.totalScore = total;
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 4) {
                // Phase 4 raised the level only for display; this block sets the final level from
                // startLevelIndex and the total. That way skipping phase 4 by key gives the same
                // result.
                this.totalScore = total;
                if (!this.scoreApplied) {
                    // apply the gained score as experience, possibly over several levels
                    int leftover;
                    if ((leftover = total - PlayerActor.getStats()[9]) >= 0) {
                        int levelsGained = 1;
                        while (leftover >= PlayerActor.levelThresholds[this.startLevelIndex + levelsGained] - PlayerActor.levelThresholds[this.startLevelIndex + levelsGained - 1]) {
                            leftover -= PlayerActor.levelThresholds[this.startLevelIndex + levelsGained] - PlayerActor.levelThresholds[this.startLevelIndex + levelsGained - 1];
                            ++levelsGained;
                            if (!this.levelUpEffect.finished) {
                                this.levelUpEffect.setSequence(0);
                                this.levelUpEffect.sequence = -1;
                            }

                            if (leftover < PlayerActor.levelThresholds[this.startLevelIndex + levelsGained] - PlayerActor.levelThresholds[this.startLevelIndex + levelsGained - 1]) {
                                break;
                            }
                        }

                        PlayerActor.setLevel(this.startLevelIndex + levelsGained);
                        PlayerActor.getStats()[8] = PlayerActor.getLevel();
                        PlayerActor.setBonusPoints(PlayerActor.getBonusPoints() + levelsGained * 2);
                        PlayerActor.getStats()[9] = PlayerActor.levelThresholds[PlayerActor.getLevel()] - PlayerActor.levelThresholds[PlayerActor.getLevel() - 1] - leftover;
                    } else {
                        PlayerActor.getStats()[9] -= total;
                    }

                    this.scoreApplied = true;
                }

                int levelSpan = PlayerActor.levelThresholds[PlayerActor.getLevel()] - PlayerActor.levelThresholds[PlayerActor.getLevel() - 1];
                g.setClip(147, 191, (levelSpan - PlayerActor.getStats()[9]) * 69 / levelSpan, 3);
                g.drawImage(this.bloodlineSelectImage, 147, 185, 20);
            }

            // From phase 4 on, the level number and its label are shown, and the level-up sprite
            // is drawn while it reports finished.
            if (this.resultPhase >= 4) {
                FontRenderer.drawNumber(g, this.numberYellowImage, 10, false, PlayerActor.getLevel(), 195, 177);
                g.setClip(140, 188, 22, 8);
                g.drawImage(this.hpMpExpImage, 109, 188, 20);
                if (this.levelUpEffect.finished) {
                    GraphicsUtil.resetState(g);
                    this.levelUpEffect.draw(g, 195, 188);
                    this.levelUpEffect.updateFrame();
                }
            }

            // rank (0-6) for the level's total score
            int rank = 0;
            // totalScore still climbs during phase 4, so the rank only settles once phase 5 fixes
            // it to total, which is also when the rank is first drawn.
            int score = this.totalScore;
            // Each case checks lower bounds from rank 6 down. A score below the lowest bound, or a
            // levelIndex outside 0 to 19, keeps rank 0. For example level 0 with 320 gives rank 3.
            switch(GameState.levelIndex) {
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

                    if (score >= 1400 && score < 1800) {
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
            // and raising it by rank rows puts that row in the clip at y 210. A 140-pixel image
            // gives 20-pixel rows, so rank 3 draws at y 150. Anchor 17 is TOP|HCENTER.
            if (this.resultPhase > 4 && this.resultPhase <= 5) {
                this.shaking = true;
                g.setClip(0, 210, 240, this.resultNameImage.getHeight() / 7);
                g.drawImage(this.resultNameImage, 180, 210 - rank * (this.resultNameImage.getHeight() / 7) + 0, 17);
                ++this.phaseTimer;
                if (this.phaseTimer > 8) {
                    this.shaking = false;
                    this.phaseTimer = 0;
                    ++this.resultPhase;
                }
            } else if (this.resultPhase > 5) {
                this.shaking = false;
                g.setClip(0, 210, 240, this.resultNameImage.getHeight() / 7);
                g.drawImage(this.resultNameImage, 180, 210 - rank * (this.resultNameImage.getHeight() / 7) + 0, 17);
            }

            // Rank 4 or more earns a level-specific item for levels 0 to 9, and a lower rank jumps
            // straight to phase 7. A new DropItem is built on every frame here.
            if (this.resultPhase >= 6) {
                byte itemType = -1;
                int textIndex = 100;
                DropItem reward = null;
                if (rank >= 4) {
                    switch(GameState.levelIndex) {
                        case 0:
                            reward = new DropItem(1);
                            break;
                        case 1:
                            reward = new DropItem(4);
                            break;
                        case 2:
                            reward = new DropItem(5);
                            break;
                        case 3:
                            reward = new DropItem(7);
                            break;
                        case 4:
                            reward = new DropItem(10);
                            break;
                        case 5:
                            reward = new DropItem(9);
                            break;
                        case 6:
                            reward = new DropItem(11);
                            break;
                        case 7:
                            reward = new DropItem(13);
                            break;
                        case 8:
                            reward = new DropItem(12);
                            break;
                        case 9:
                            reward = new DropItem(15);
                            break;
                        default:
                            break;
                    }

                    textIndex = reward.iconIndex;
                    itemType = reward.type;
                    // While the add-done sprite reports unfinished, blinkToggle flips and every
                    // second flip advances the phase, and the sprite is rewound.
                    if (!this.addDoneEffect.finished) {
                        this.blinkToggle = !this.blinkToggle;
                        if (!this.blinkToggle) {
                            ++this.resultPhase;
                        }

                        this.addDoneEffect.setSequence(0);
                        this.addDoneEffect.sequence = -1;
                    }
                } else {
                    this.resultPhase = 7;
                }

                // rewardGiven keeps the item from being added on every frame, because this block
                // reruns each frame.
                if (reward != null && !this.rewardGiven) {
                    this.rewardGiven = true;
                    currentPlayer().items.add(reward);
                }

                // itemType -1 means no reward, and string 100 is shown instead. Otherwise the icon
                // comes from a 3-column sheet of 14-pixel cells; type 4 is column 1, row 1, drawn
                // 14 pixels left and 14 up.
                if (itemType != -1) {
                    OverlayMenu.drawText(g, ItemIcons.names[textIndex], -1, 20, 275, 200);
                    g.setClip(176, 252, 14, 14);
                    g.drawImage(ItemIcons.iconSheet, 176 - itemType % 3 * 14, 252 - itemType / 3 * 14 + 0, 20);
                } else {
                    OverlayMenu.drawText(g, GameCanvas.strings[textIndex], -1, 20, 275, 200);
                }

                if (this.resultPhase == 6 && this.addDoneEffect.finished) {
                    GraphicsUtil.resetState(g);
                    this.addDoneEffect.draw(g, 182, 260);
                    this.addDoneEffect.updateFrame();
                }
            }

            // Phase 7 shows the soft-key bar, and handleResultInput() then waits for the confirm
            // key.
            if (this.resultPhase >= 7) {
                SoftKeys.drawSoftKeyBar(g, -1, true, (byte)1, false, (byte)3);
            }

        }
    }

    /**
     * The argument is not used. The height comes only from resultPhase, and phases past 6 get 250,
     * the full panel.
     */
    private int rowOffset(int base) {
        int offset;
        switch(this.resultPhase) {
            case 0:
                offset = 52;
                break;
            case 1:
                offset = 70;
                break;
            case 2:
                offset = 90;
                break;
            case 3:
                offset = 115;
                break;
            case 4:
                offset = 140;
                break;
            case 5:
                offset = 170;
                break;
            case 6:
                offset = 220;
                break;
            default:
                offset = 250;
        }

        return offset;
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
                        bonusRunning = false;
                        // The played level's flag 2 is always set. The next level is levelIndex +
                        // 1 for 0 to 8, and level 9 has none.
                        GameState.levelFlags[GameState.levelIndex][2] = true;
                        switch(GameState.levelIndex) {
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

                        // The next level becomes nextLevel and gets flag 0 unless both of its
                        // flags are already set. Finishing level 9 clears both level links
                        // instead.
                        if (next != -1 && (!GameState.levelFlags[next][0] || !GameState.levelFlags[next][2])) {
                            GameState.nextLevel = next;
                            GameState.previousLevel = GameState.levelIndex;
                            GameState.levelFlags[next][0] = true;
                        } else if (GameState.levelIndex == 9) {
                            GameState.previousLevel = -1;
                            GameState.nextLevel = -1;
                        }

                        // Level 9 leaves for scene 8 and every other level for scene 2.
                        switch(GameState.levelIndex) {
                            case 9:
                                core.gameMenu.switchScene((byte)1, (byte)8, false, true);
                                break;
                            default:
                                core.gameMenu.switchScene((byte)1, (byte)2, false, true);
                        }

                        SoundPlayer.playNext();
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
    public final void loadMap(int mapId, int backLayerId, int frontLayerId) {
        try {
            this.mapImage = GraphicsUtil.loadImage("/map/map_" + mapId + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (backLayerId != -1) {
            this.backLayer = new TileLayer(this.core, backLayerId, false);
        } else {
            this.backLayer = null;
        }

        if (frontLayerId != -1) {
            this.frontLayer = new TileLayer(this.core, frontLayerId, false);
        } else {
            this.frontLayer = null;
        }

    }

    /**
     * Checks the cached slot first. Otherwise it scans from the highest index for an active
     * status-0 actor and caches that slot. It returns null if none is found or the pools are not
     * allocated, and assumes any status-0 actor is a PlayerActor.
     */
    public static PlayerActor currentPlayer() {
        if (actors == null) {
            return null;
        } else if (actors[activePlayerIndex] != null && actors[activePlayerIndex].active && actors[activePlayerIndex].status == 0) {
            return (PlayerActor)actors[activePlayerIndex];
        } else {
            for(int i = actors.length - 1; i >= 0; --i) {
                if (actors[i] != null && actors[i].active && actors[i].status == 0) {
                    activePlayerIndex = i;
                    return (PlayerActor)actors[i];
                }
            }

            return null;
        }
    }

    /**
     * Stops any shake and opens the menu. From now on update() advances only the overlay, so the
     * battle is frozen. levelSelector.open() runs before its option table is read for the overlay.
     */
    public final void openLevelSelect(int option) {
        this.shaking = false;
        this.menuOpen = true;
        this.levelSelector.open(option);
        this.overlayMenu.start(this.levelSelector.optionTable[LevelSelector.currentOption], this.levelSelector.optionTexts, this.levelSelector.optionImages);
    }

    /**
     * Runs when the overlay reports finished. The stage is reset as the battle resumes.
     */
    private void closeLevelSelect() {
        this.menuOpen = false;
        this.stage.reset();
        this.levelSelector.close();
        this.overlayMenu.release();
    }

    /**
     * Returns 0 while scrolling is frozen, even though backSpeed itself is unchanged.
     */
    public final int getBackSpeed() {
        return this.scrollFrozen ? 0 : this.backSpeed;
    }

    /**
     * Several enemy ids share one animation file, but each call loads and builds its own
     * Animation. Ids not listed, such as 0 or anything above 45, give null.
     */
    private static Animation createAnimation(int enemyId) {
        switch(enemyId) {
            case 1:
            case 2:
            case 3:
            case 4:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/niutou.aej"), 0, true);
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/baiwuchang.aej"), 0, true);
            case 10:
            case 11:
            case 12:
            case 13:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/hunv.aej"), 0, true);
            case 14:
            case 15:
            case 26:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/wuya.aej"), 0, true);
            case 16:
            case 17:
            case 18:
            case 19:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/xiaogui.aej"), 0, true);
            case 20:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/Tie.aej"), 0, true);
            case 21:
            case 22:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/Lion.aej"), 0, true);
            case 23:
            case 24:
            case 27:
            case 28:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/Wugong.aej"), 0, true);
            case 25:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/bajie.aej"), 0, true);
            case 29:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/QuestionsMark.aej"), 0, true);
            case 30:
            case 31:
            case 32:
            case 33:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/snake.aej"), 0, true);
            case 34:
            case 35:
            case 36:
            case 37:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/acaleph.aej"), 0, true);
            case 38:
            case 39:
            case 40:
            case 41:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/xiejiang.aej"), 0, true);
            case 42:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/bonelady.aej"), 0, true);
            case 43:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/honghaier.aej"), 0, true);
            case 44:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/bullKing.aej"), 0, true);
            case 45:
                return new Animation(GameCanvas.langLoader.loadAnimationData("/Animation/rulaifo.aej"), 0, true);
            default:
                return null;
        }
    }

    /**
     * Only effects are deactivated. The objects stay in their slots, and actors, particles and hit
     * effects are left as they are.
     */
    public static void resetActorFlags() {
        for(int i = 0; i < effects.length; ++i) {
            if (effects[i] != null && effects[i].active) {
                effects[i].active = false;
            }
        }

    }

    /**
     * Maps an .anu path and image index to a PNG path and returns null for an unknown path or
     * index. Files with a single image return it for any index.
     */
    public final String getImagePath(String animationPath, int index) {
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
