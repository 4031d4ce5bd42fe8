/*
 * Runs the game's root scene: it holds the active scene, forwards paint, frame and input calls to
 * it, and switches scenes through a SceneTransition. changeScene keeps the outgoing scene, starts
 * the transition and builds the new scene from an id. The next show call then runs one loading
 * pass and releases the old scene, before or after that pass depending on the transition mode.
 * While a transition or overlay is up, input is held back from the active scene, and a key or
 * pointer press clears the overlay. It also hosts two panels, an eleven-page help viewer and a
 * volume gauge, each with its own load, key, render and release methods.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends Scene {

	/**
	 * Receives every forwarded paint, show and input call; update sets it to a LogoScreen.
	 */
	public Scene activeScene = null;
	/**
	 * The outgoing scene, kept so mode 0 transitions and keepPrev can paint it under the new one;
	 * set to null once show hides it.
	 */
	public Scene prevScene = null;
	public SceneTransition transition = null;
	/**
	 * Built on the first switch to id 3 and reused after that, so later battle switches return the
	 * same instance.
	 */
	public BattleScreen battleScene = null;	// ■Load时更新的画面
	/**
	 * When set, show skips activeScene.update and instead steps and finishes the transition
	 * itself; it is cleared after that one pass.
	 */
	public static boolean skipSceneLoad = false;
	public static boolean reloadPending = false;
	/**
	 * When true, the previous scene is painted under the active one and show never hides it.
	 */
	private boolean keepPrev = false;
	/**
	 * After a transition, keeps the transition screen and a blinking prompt on screen; show does
	 * nothing and input is not forwarded until a press clears it.
	 */
	private boolean overlay = false;
	/**
	 * Counts 0 to 9 while the overlay is painted; the prompt shows on counts 6 to 9, which is 4
	 * frames out of 10.
	 */
	private int frameCounter = 0;
	/**
	 * Cleared for scene ids 4 and 5, so show never hides the scene under those menus.
	 */
	private boolean releasePrev = true;
	/**
	 * While true, paint draws only the pause box and show returns at once; dispose sets it.
	 */
	public static boolean paused = false;
	// 帮助
	public static boolean helpVisible = true;
	/**
	 * Current help page, kept in the range 0 to 10 by handleHelpKey.
	 */
	public static int helpIndex = 0;
	private AnimatedSprite helpSprite = null;
	private FrameAnimation wukongAnim = null;
	private AnimatedSprite dragonSprite = null;
	private AnimatedSprite guanyinSprite = null;
	private AnimatedSprite earthGodSprite = null;
	private AnimatedSprite laoziSprite = null;
	private AnimatedSprite eatItemEffect = null;
	// UI
	private Image helpTextImage = null;
	private Image keypadImage = null;
	private Image numberImage = null;
	/**
	 * loadHelp sets baseX and baseY to 88 and 206, which gives offsetX 0 and offsetY 2; help
	 * layout coordinates add these offsets.
	 */
	private int baseX = 0;
	private int baseY = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Width of one digit cell; numberImage is split into 15 equal cells across its width.
	 */
	private int digitWidth = 0;
	private int numberX = 0;
	private int numberY = 0;
	private int helpY = 0;
	private int textX = 34;
	private int textY = 130;
	private int textSpan = 105;
	/**
	 * Clip index in wukongAnim; each weapon owns a block of 13 clips starting at weaponId*13, so
	 * weapon 2 on page 4 starts at 4+26=30.
	 */
	private static int animSet = 0;
	/**
	 * Time in milliseconds when the current Wukong clip started; drawWukong plays the clip at the
	 * time elapsed since then.
	 */
	private long animStart = 0;
	private static int wukongX = 0;
	private static int figureOffsetY = 15;
	private int helpWidth = 0;
	private int helpTileHeight = 0;
	// 音量
	private AnimatedSprite volumeSprite = null;
	private Image volumeBarImage = null;
	/**
	 * Gauge value, changed in steps of 25 and clamped at 0 and 100 by handleVolumeKey.
	 */
	private int volume = 0;
	public static boolean volumeActive = false;
	/**
	 * Set by confirmVolume when the volume is nonzero and PlayerData reports no playback; read
	 * through shouldRestartMusic.
	 */
	private static boolean restartMusic = false;

	public GameView(GameCanvas canvas) {
		super(canvas);
		// The constructor relies on update to build the transition and the first scene.
		this.update();
	}

	public final void update() {
		// Loads the soft-key images, creates a fresh transition and makes a LogoScreen active,
		// replacing the activeScene reference directly. It also caches whether a saved game exists
		// in GameConfig.hasSave.
		SoftKeyBar.loadImages();
		this.transition = new SceneTransition(this.parent);
		this.activeScene = new LogoScreen(this.parent);
		GameConfig.hasSave = SaveManager.hasSavedGame();
	}

	public final void changeScene(byte transitionMode, byte sceneId, boolean keepPrev, boolean overlay) {
		// The transition starts before the new scene is built. An unknown sceneId leaves
		// activeScene equal to prevScene.
		this.prevScene = this.activeScene;
		// Mode 0 paints the old scene under the transition and hides it after loading; mode 1
		// paints only the transition and hides the old scene first.
		this.transition.mode = transitionMode;
		this.transition.start();
		this.keepPrev = keepPrev;
		this.overlay = overlay;
		this.releasePrev = true;
		this.frameCounter = 0;
		switch (sceneId) {
			case 0:
				this.activeScene = new TitleScene(this.parent);
				break;
			case 1:
				this.activeScene = new LevelMapScreen(this.parent);
				break;
			case 2:
				this.activeScene = new VillageScene2(this.parent);
				break;
			case 3:
				if (this.battleScene == null) {
					this.battleScene = new BattleScreen(this.parent);
				}
				this.activeScene = this.battleScene;
				break;
			case 4:
				this.activeScene = new WukongPauseMenu(this.parent);
				// With releasePrev false, show will not hide or drop the outgoing scene, so it
				// survives under this menu.
				this.releasePrev = false;
				break;
			case 5:
				this.activeScene = new SystemMenuScreen(this.parent);
				this.releasePrev = false;
				break;
			case 6:
				this.activeScene = new VillageScene(this.parent);
				break;
			case 7:
				this.activeScene = new SplashScene(this.parent);
				break;
			case 8:
				this.activeScene = new RankScene(this.parent);
				break;
		}

	}

	public final void paint(Graphics g) {
		// The branches are checked in priority order: pause screen, running transition, overlay,
		// then normal scene painting.
		if (GameView.paused) {
			ScreenDraw.fillScreen(g, 0);
			// The box is centred on y 104 and holds two text lines, because + binds before <<.
			// With a line height of 12 it starts at 87 and is (12+5)<<1 = 34 tall.
			DrawUtil.drawDialogBorder(g, 0, 104 - TextRenderer.getLineHeight() - 5, 176, TextRenderer.getLineHeight() + 5 << 1);
			g.setColor(-1);
			TextRenderer.drawAnchored(g, "游戏暂停", 88, 104 - TextRenderer.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
			TextRenderer.drawAnchored(g, "任意键解锁", 88, 104, Graphics.HCENTER | Graphics.TOP);
		} else if (this.transition.active) {
			switch (this.transition.mode) {
				// Case 0 falls through to case 1 on purpose: the old scene is painted first and
				// the transition is drawn over it.
				case 0:
					this.prevScene.paint(g);
				case 1:
					this.transition.paint(g);
					break;
			}
		} else if (this.overlay) {
			switch (this.transition.mode) {
				case 0:
					// The null check matters here because show may already have hidden and cleared
					// prevScene while the overlay stays up.
					if (this.prevScene != null) {
						this.prevScene.paint(g);
					}

					this.transition.paint(g);
					break;
				case 1:
					this.transition.paint(g);
					break;
			}

			this.frameCounter++;
			// Wrapping at 10 with the test below makes the prompt blink, and it appears only once
			// the transition reports phase 1.
			this.frameCounter %= 10;
			if (this.frameCounter > 5 && this.transition.phase == 1) {
				TextRenderer.drawOutlinedString(g, GameCanvas.texts[40], -1, 5789784, 88 + TextRenderer.getExtraSpacing(), 133, Graphics.HCENTER | Graphics.TOP);
			}

		} else {
			if (this.keepPrev) {
				this.prevScene.paint(g);
			}

			// The active scene is painted last, so it sits on top of a kept previous scene.
			this.activeScene.paint(g);
		}
	}

	public final void show() {
		if (GameView.paused) {
			return;
		}
		// A running transition gets exactly one loading pass here; active is cleared at the end,
		// so later frames go to activeScene.show.
		if (this.transition.active) {
			// For modes other than 0, the old scene is hidden before the new one loads because
			// nothing paints it any more.
			if (!this.keepPrev && this.releasePrev && this.prevScene != null && this.transition.mode != 0) {
				this.prevScene.hide();
				this.prevScene = null;
			}

			if (!GameView.skipSceneLoad) {
				this.activeScene.update();
			} else {
				this.transition.step();
				// Battle images are reloaded only when reloadPending is set; battleScene must
				// already exist by then.
				if (GameView.reloadPending) {
					GameView.reloadPending = false;
					// ■tick过后, 需要更新画面资源
					try {
						this.battleScene.loadImages();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				this.transition.finish();
			}
			// In mode 0, paint still draws prevScene during the pass, so it is hidden only after
			// loading.
			if (!this.keepPrev && this.releasePrev && this.prevScene != null && this.transition.mode == 0) {
				this.prevScene.hide();
				this.prevScene = null;
			}
			GameView.skipSceneLoad = false;
			this.transition.active = false;
		} else {
			if (this.overlay) {
				// While the overlay waits for a press, the active scene gets no frame logic.
				return;
			}
			this.activeScene.show();
		}
	}

	public final void keyPressed(int key) {
		// A paused view passes keys to the transition only during a transition or overlay.
		// Otherwise keys reach the active scene only when neither is up. A press made while only
		// the overlay is up just clears it.
		if (GameView.paused && (this.transition.active || this.overlay)) {
			this.transition.keyPressed(key);
		} else if (!this.transition.active && !this.overlay) {
			this.activeScene.keyPressed(key);
		} else if (this.overlay) {
			this.overlay = false;
		}
	}

	public final void keyReleased(int key) {
		// Releases are forwarded under the same condition as presses.
		if (!this.transition.active && !this.overlay) {
			this.activeScene.keyReleased(key);
		}
	}

	public final void pointerPressed(int x, int y) {
		if (!this.transition.active && !this.overlay) {
			this.activeScene.pointerPressed(x, y);
		} else if (this.overlay) {
			this.overlay = false;
		}
	}

	public final void pointerReleased(int x, int y) {
		if (!this.transition.active && !this.overlay) {
			this.activeScene.pointerReleased(x, y);
		}
	}

	public final void hide() {
		this.activeScene.hide();
	}

	public final void dispose() {
		this.activeScene.dispose();
		// Disposing also pauses the view, so the next paint shows the pause box; the active
		// scene's sceneKind is copied onto this view.
		GameView.paused = true;
		this.sceneKind = this.activeScene.sceneKind;
	}

	// 帮助
	public final void loadHelp() {
		GameView.helpVisible = true;
		GameView.helpIndex = 0;
		// The help viewer starts on page 0 with clip 4 of the current weapon's block.
		GameView.animSet = 4 + Hero.weaponId * 13;

		try {
			this.keypadImage = ScreenDraw.loadImage("/menu/UI_PhoneKey.png");
			this.numberImage = ScreenDraw.loadImage("/menu/g_num_7h_red.png");
			this.helpTextImage = ScreenDraw.loadImage("/menu/Text_HelpUI.png");
			// The transition in parent.scene is stepped between load groups. If any load throws,
			// the catch below leaves the later fields unset.
			this.parent.scene.transition.step();
			baseX = 88;
			baseY = 206;
			offsetX = baseX - 88;
			offsetY = baseY - 204;
			// If numberImage is 150 pixels wide, each digit cell is 10 pixels.
			this.digitWidth = this.numberImage.getWidth() / 15;
			this.helpSprite = new AnimatedSprite(AnimLoader.loadAnimation("/menu/GW_UI_Help.anu", true, this), 88, 104);

			this.parent.scene.transition.step();
			this.dragonSprite = new AnimatedSprite(AnimLoader.loadAnimation("/village/Dragon.anu", false, this), 88, 104);
			this.guanyinSprite = new AnimatedSprite(AnimLoader.loadAnimation("/village/Guanyin.anu", false, this), 88, 104);
			this.earthGodSprite = new AnimatedSprite(AnimLoader.loadAnimation("/village/EarthGod.anu", false, this), 88, 104);
			this.laoziSprite = new AnimatedSprite(AnimLoader.loadAnimation("/village/Laozi.anu", false, this), 88, 104);
			this.parent.scene.transition.step();

			this.eatItemEffect = new AnimatedSprite(AnimLoader.loadAnimation("/menu/effect_EatItem.anu", false, this), 0, 0);

			// When a battle player exists, its renderer is reused; otherwise the Wukong animation
			// is read from its resource.
			if (BattleScreen.getActivePlayer() == null) {
				this.wukongAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/wukong.aej"), 0, true);
			} else {
				this.wukongAnim = BattleScreen.getActivePlayer().renderer;
			}
			this.parent.scene.transition.step();
			this.helpWidth = this.helpTextImage.getWidth();
			// Text_HelpUI holds 12 strips stacked vertically; pages 7 to 10 show strips 8 to 11.
			this.helpTileHeight = this.helpTextImage.getHeight() / 12;
			// With offsetX 0 and offsetY 2, this gives numberX 80, numberY 178, helpY 39, textX
			// 16, textY 144 and wukongX 124; textSpan widens from 105 to 142.
			this.numberX = this.offsetX + 80;
			this.numberY = this.offsetY + 176;
			this.helpY = this.offsetY + 37;
			this.textX = this.offsetX + 16;
			this.textY = this.offsetY + 142;
			GameView.wukongX = this.offsetX + 124;
			this.textSpan = 142;
			int[][] skillHitBoxes = {{this.offsetX + 13, this.numberY, 20, 15}, {this.offsetX + 143, this.numberY, 20, 15}};
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void unloadHelp() {
		// Drops every help sprite and image and clears the AnimLoader cache, but leaves
		// helpVisible unchanged.
		GameView.helpIndex = 0;
		GameView.animSet = 0;
		this.helpSprite = null;
		this.wukongAnim = null;
		this.eatItemEffect = null;
		this.dragonSprite = null;
		this.guanyinSprite = null;
		this.earthGodSprite = null;
		this.laoziSprite = null;
		this.keypadImage = null;
		this.numberImage = null;
		this.helpTextImage = null;
		AnimLoader.clearCache();
	}

	public final boolean handleHelpKey(int key) {
		// Returns helpVisible after handling the key: false after key -7 closes the viewer, or if
		// the viewer was not open.
		if (GameView.helpVisible) {
			switch (key) {
				case -7:
					GameView.helpIndex = 0;
					GameView.helpVisible = false;
					break;
				case -4:
				case Canvas.KEY_NUM6:
					GameView.helpIndex++;
					// At page 10, pressing right keeps page 10 but still calls setHelpPage, which
					// restarts that page's animation.
					if (GameView.helpIndex > 10) {
						GameView.helpIndex = 10;
					}
					this.setHelpPage(GameView.helpIndex);
					break;
				case -3:
				case Canvas.KEY_NUM4:
					GameView.helpIndex--;
					if (GameView.helpIndex < 0) {
						GameView.helpIndex = 0;
					}
					this.setHelpPage(GameView.helpIndex);
					break;
			}
		}

		return GameView.helpVisible;
	}

	public final void renderHelp(Graphics g) {
		if (GameView.helpVisible) {
			// Clears the whole 176 by 208 screen to black. Pages 0 to 2 show only the page number;
			// pages 3 to 6 add Wukong and text, with keypad hints on pages 4 to 6; pages 7 to 10
			// add a figure sprite, text and a title strip.
			ScreenDraw.resetClip(g);
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(16777215);
			this.updateHelpSprite(g);
			switch (GameView.helpIndex) {
				case 0:
					this.drawNumbers(g);
					break;
				case 1:
					this.drawNumbers(g);
					break;
				case 2:
					this.drawNumbers(g);
					break;
				case 3:
					this.drawNumbers(g);
					this.drawWukong(g);
					DialogBox.drawCenteredText(g, GameCanvas.texts[121], 16777215, this.textX, this.textY,
							this.textSpan);
					break;
				case 4:
					this.drawNumbers(g);
					this.drawKeypadHints(g);
					this.drawWukong(g);
					DialogBox.drawCenteredText(g, GameCanvas.texts[122], 16777215, this.textX, this.textY,
							this.textSpan);
					break;
				case 5:
					this.drawNumbers(g);
					this.drawKeypadHints(g);
					this.drawWukong(g);
					DialogBox.drawCenteredText(g, GameCanvas.texts[123], 16777215, this.textX, this.textY,
							this.textSpan);
					break;
				case 6:
					this.drawNumbers(g);
					this.drawKeypadHints(g);
					this.drawWukong(g);
					DialogBox.drawCenteredText(g, GameCanvas.texts[124], 16777215, this.textX, this.textY,
							this.textSpan);
					break;
				case 7:
					this.drawNumbers(g);
					// Figures are drawn 15 pixels below centre at y 119; when a figure's animation
					// stops, it restarts at clip 0 with loopFrame -1.
					this.dragonSprite.draw(g, 88, 104 + GameView.figureOffsetY);
					this.dragonSprite.nextFrame();
					if (!this.dragonSprite.playing) {
						this.dragonSprite.setAnimation(0);
						this.dragonSprite.loopFrame = -1;
					}

					DialogBox.drawCenteredText(g, GameCanvas.texts[125], 16777215, this.textX, this.textY,
							this.textSpan);
					// The clip is one strip tall and centred. Drawing the image at helpY minus 8
					// strip heights puts strip 8 in the window: with 16-pixel strips the image top
					// is at 39-128 = -89, so rows 128 to 143 land at 39 to 54.
					g.setClip(88 - (this.helpWidth >> 1), this.helpY, this.helpWidth, this.helpTileHeight);
					g.drawImage(this.helpTextImage, 88 - (this.helpWidth >> 1),
							this.helpY - this.helpTileHeight * 8, Graphics.TOP | Graphics.LEFT);
					break;
				case 8:
					this.drawNumbers(g);
					this.guanyinSprite.draw(g, 88, 104 + GameView.figureOffsetY);
					this.guanyinSprite.nextFrame();
					if (!this.guanyinSprite.playing) {
						this.guanyinSprite.setAnimation(0);
						this.guanyinSprite.loopFrame = -1;
					}
					DialogBox.drawCenteredText(g, GameCanvas.texts[126], 16777215, this.textX, this.textY,
							this.textSpan);
					g.setClip(88 - (this.helpWidth >> 1), this.helpY, this.helpWidth, this.helpTileHeight);
					g.drawImage(this.helpTextImage, 88 - (this.helpWidth >> 1),
							this.helpY - this.helpTileHeight * 9, Graphics.TOP | Graphics.LEFT);
					break;
				case 9:
					this.drawNumbers(g);
					this.earthGodSprite.draw(g, 88, 104 + GameView.figureOffsetY);
					this.earthGodSprite.nextFrame();
					if (!this.earthGodSprite.playing) {
						this.earthGodSprite.setAnimation(0);
						this.earthGodSprite.loopFrame = -1;
					}
					DialogBox.drawCenteredText(g, GameCanvas.texts[127], 16777215, this.textX, this.textY,
							this.textSpan);
					g.setClip(88 - (this.helpWidth >> 1), this.helpY, this.helpWidth, this.helpTileHeight);
					g.drawImage(this.helpTextImage, 88 - (this.helpWidth >> 1),
							this.helpY - this.helpTileHeight * 10, Graphics.TOP | Graphics.LEFT);
					break;
				case 10:
					this.drawNumbers(g);
					this.laoziSprite.draw(g, 88, 104 + GameView.figureOffsetY);
					this.laoziSprite.nextFrame();
					if (!this.laoziSprite.playing) {
						this.laoziSprite.setAnimation(0);
						this.laoziSprite.loopFrame = -1;
					}
					DialogBox.drawCenteredText(g, GameCanvas.texts[128], 16777215, this.textX, this.textY,
							this.textSpan);
					g.setClip(88 - (this.helpWidth >> 1), this.helpY, this.helpWidth, this.helpTileHeight);
					g.drawImage(this.helpTextImage, 88 - (this.helpWidth >> 1),
							this.helpY - this.helpTileHeight * 11, Graphics.TOP | Graphics.LEFT);
					break;
			}

			// Soft keys are drawn last, over the page content.
			SoftKeyBar.drawSoftKeys(g, 0, false, (byte) 11, true, (byte) 3);
		}

	}

	/**
	 * 根据帮助页切换对应动画
	 */
	private void setHelpPage(int page) {
		// Pages 0 to 2 use helpSprite clip equal to the page number. Pages 7 to 9 use clip 4, and
		// page 10 uses clip 5, and each resets its figure. Pages 3 to 6 use clip 3 and choose a
		// Wukong clip. helpSprite is stopped at the end in every case.
		if (page < 3) {
			// 前3页
			this.helpSprite.setAnimation(page);
		} else if (page > 6) {
			if (page == 10) {
				this.helpSprite.setAnimation(5);
			} else {
				this.helpSprite.setAnimation(4);
			}

			switch (page) {
				case 7:
					this.dragonSprite.setAnimation(0);
					this.dragonSprite.stop();
					break;
				case 8:
					this.guanyinSprite.setAnimation(0);
					this.guanyinSprite.stop();
					break;
				case 9:
					this.earthGodSprite.setAnimation(0);
					this.earthGodSprite.stop();
					break;
				case 10:
					this.laoziSprite.setAnimation(0);
					this.laoziSprite.stop();
					break;
			}

		} else {
			switch (page) {
				case 3:
					this.animStart = System.currentTimeMillis();
					GameView.animSet = 10 + Hero.weaponId * 13;
					break;
				case 4:
					this.animStart = System.currentTimeMillis();
					GameView.animSet = 4 + Hero.weaponId * 13;
					break;
				case 5:
					this.animStart = System.currentTimeMillis();
					GameView.animSet = 11 + Hero.weaponId * 13;
					break;
				// Unlike pages 3 to 5, page 6 leaves animStart unchanged and instead resets the
				// eating effect.
				case 6: // 食物

					this.eatItemEffect.setAnimation(0);
					this.eatItemEffect.stop();
					GameView.animSet = 1 + Hero.weaponId * 13;
					break;
			}

			this.helpSprite.setAnimation(3);
		}
		this.helpSprite.stop();
	}

	private void updateHelpSprite(Graphics g) {
		// Each frame draws and advances helpSprite. When it stops, it restarts with the same
		// page-to-clip mapping as setHelpPage and loopFrame -1.
		this.helpSprite.draw(g, 88, 104);
		this.helpSprite.nextFrame();
		if (GameView.helpIndex < 3) {
			if (!this.helpSprite.playing) {
				this.helpSprite.setAnimation(GameView.helpIndex);
				this.helpSprite.loopFrame = -1;
			}
		} else if (GameView.helpIndex > 6) {
			if (!this.helpSprite.playing) {
				if (GameView.helpIndex == 10) {
					this.helpSprite.setAnimation(5);
				} else {
					this.helpSprite.setAnimation(4);
				}

				this.helpSprite.loopFrame = -1;
			}
		} else if (!this.helpSprite.playing) {
			this.helpSprite.setAnimation(3);
			this.helpSprite.loopFrame = -1;
		}
	}

	private void drawWukong(Graphics g) {

		long animTime = System.currentTimeMillis() - this.animStart;
		boolean loopFlag = true;
		// Page 4 plays without looping, so each clip can finish and move on to the next.
		if (GameView.helpIndex == 4) {
			loopFlag = false;
		}

		this.wukongAnim.drawAtTime(g, GameView.animSet, animTime, GameView.wukongX, 104 + GameView.figureOffsetY,
				loopFlag);
		// Page 3 returns to clip 10. Page 4 cycles clips 4 to 9 of the weapon block and restarts
		// the timer: for weapon 1 that is 17 to 22, then back to 17. Page 5 steps to 12 and snaps
		// back to 11, so it stays on clip 11.
		if (this.wukongAnim.isFinished(GameView.animSet, (int) animTime)) {
			switch (GameView.helpIndex) {
				case 3:
					GameView.animSet = 10 + Hero.weaponId * 13;
					break;
				case 4:
					GameView.animSet++;
					this.animStart = System.currentTimeMillis();
					if (GameView.animSet > 9 + Hero.weaponId * 13) {
						GameView.animSet = 4 + Hero.weaponId * 13;
					}
					break;
				case 5:
					GameView.animSet++;
					if (GameView.animSet >= 12 + Hero.weaponId * 13) {
						GameView.animSet = 11 + Hero.weaponId * 13;
					}
					break;
				case 6: // 食物
					// Page 6 shows the eating effect at y 114 over Wukong and keeps clip 1 of the
					// block.
					this.eatItemEffect.draw(g, GameView.wukongX, 114);
					this.eatItemEffect.nextFrame();
					if (!this.eatItemEffect.playing) {
						this.eatItemEffect.setAnimation(0);
						this.eatItemEffect.loopFrame = -1;
					}
					GameView.animSet = 1 + Hero.weaponId * 13;
					break;

			}

		}

	}

	private void drawKeypadHints(Graphics g) {

		// Hints are drawn only when the millisecond clock is not a multiple of 4, so they flicker
		// from frame to frame.
		if (System.currentTimeMillis() % 4L != 0L) {
			switch (GameView.helpIndex) {
				case 4:
					// 提示
					g.setClip(this.offsetX + 44, this.offsetY + 86, 14, 14);
					g.drawImage(this.keypadImage, this.offsetX - 15, this.offsetY + 75, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.keypadImage, this.offsetX - 14, this.offsetY + 46, Graphics.TOP | Graphics.LEFT);
					break;
				case 5:
					g.setClip(this.offsetX + 44, this.offsetY + 116, 13, 14);
					g.drawImage(this.keypadImage, this.offsetX - 15, this.offsetY + 103, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.keypadImage, this.offsetX + 2, this.offsetY + 46, Graphics.TOP | Graphics.LEFT);
					break;
				case 6:
					g.setClip(this.offsetX + 29, this.offsetY + 101, 14, 14);
					g.drawImage(this.keypadImage, this.offsetX - 29, this.offsetY + 89, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.keypadImage, this.offsetX - 13, this.offsetY + 47, Graphics.TOP | Graphics.LEFT);
					g.setClip(this.offsetX + 57, this.offsetY + 101, 14, 14);
					g.drawImage(this.keypadImage, this.offsetX - 1, this.offsetY + 89, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.keypadImage, this.offsetX - 16, this.offsetY + 47, Graphics.TOP | Graphics.LEFT);
					break;
			}

			ScreenDraw.resetClip(g);
		}

	}

	/**
	 * Shows helpIndex+1. The image is shifted so that cell n lines up with the window one digit
	 * wide, which ends at numberX. For page 3 the image starts at numberX-4w, so cell 3 shows.
	 */
	private void drawNumbers(Graphics g) {
		int page;
		if ((page = GameView.helpIndex + 1) < 10) {
			g.setClip(this.numberX - this.digitWidth, this.numberY, this.digitWidth, 10);
			g.drawImage(this.numberImage, this.numberX - this.digitWidth * (page + 1), this.numberY, Graphics.TOP | Graphics.LEFT);
		} else {
			// Page 10 splits into tens 1 and ones 0. The tens image sits at numberX-3w to show
			// cell 1 in the window starting at numberX-2w, and the ones image sits at numberX-w to
			// show cell 0.
			int ones = page % 10;
			int tens = (page -= ones) / 10;
			g.setClip(this.numberX - (this.digitWidth << 1), this.numberY, this.digitWidth, 10);
			g.drawImage(this.numberImage, this.numberX - this.digitWidth * (tens + 2), this.numberY, Graphics.TOP | Graphics.LEFT);
			g.setClip(this.numberX - this.digitWidth, this.numberY, this.digitWidth, 10);
			g.drawImage(this.numberImage, this.numberX - this.digitWidth * (ones + 1), this.numberY, Graphics.TOP | Graphics.LEFT);
		}

		ScreenDraw.resetClip(g);
	}

	public final void setHelpIndex(int index) {
		// Sets the page without calling setHelpPage; only page 7 also switches helpSprite to clip
		// 4, which needs loadHelp to have run first.
		GameView.helpIndex = index;
		if (GameView.helpIndex == 7) {
			this.helpSprite.setAnimation(4);
		}
	}

	// 音量

	public final void startVolume() {
		GameView.volumeActive = true;
		// Opens the gauge on the saved volume from PlayerData and sets the text anchor used by
		// DialogBox.
		DialogBox.setTextAnchor(35, 100);
		this.volume = PlayerData.getInstance().volume;
		// The gauge images: a 32 px wide bar image, rows 0-31 the bar and rows 32-63 the muted icon.
		try {
			this.volumeSprite = new AnimatedSprite(AnimLoader.loadAnimation("/menu/GW_UI_Set.anu", false, this), 88, 206);
			this.volumeBarImage = ScreenDraw.loadImage("/menu/volume_bar.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void renderVolume(Graphics g) {
		ScreenDraw.fillScreen(g, 0);
		this.volumeSprite.draw(g, 88, 206);
		// At 0, the clip is at y 104 and the image is drawn at y 72, 32 rows higher, so the muted
		// icon shows. Otherwise the clip width reveals the bar: 25 gives 8 pixels, 50 gives 16 and
		// 100 gives 32.
		if (this.volume == 0) {
			g.setClip(76, 104, 32, 32);
			g.drawImage(this.volumeBarImage, 76, 72, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(72, 88, this.volume / 25 * 8, 32);
			g.drawImage(this.volumeBarImage, 72, 88, Graphics.TOP | Graphics.LEFT);
		}

		DialogBox.drawCenteredText(g, GameCanvas.texts[160], -1, 40, 144, 90);

		// Scenes with sceneKind 1 get a different soft-key layout, and handleVolumeKey uses a
		// matching confirm key.
		if (this.activeScene.sceneKind == 1L) {
			SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 1, false, (byte) 3);
		} else {
			SoftKeyBar.drawSoftKeys(g, 0, false, (byte) 11, true, (byte) 3);
		}
	}

	public final boolean handleVolumeKey(int key) {
		// The confirm key depends on the scene: in sceneKind 1 it is -6, -5 or 5, elsewhere -7.
		// Left and right change the volume by 25. Returns false once confirmed.
		if (GameView.volumeActive) {
			switch (key) {
				case -7:
					if (this.activeScene.sceneKind != 1L) {
						this.confirmVolume();
					}
					break;
				case -6:
				case -5:
				case Canvas.KEY_NUM5:
					if (this.activeScene.sceneKind == 1L) {
						this.confirmVolume();
					}
					break;
				case -4:
				case Canvas.KEY_NUM6:
					this.volume = this.volume >= 100 ? 100 : this.volume + 25;
					break;
				case -3:
				case Canvas.KEY_NUM4:
					this.volume = this.volume <= 0 ? 0 : this.volume - 25;
					break;
			}
		}

		return GameView.volumeActive;
	}

	private void confirmVolume() {
		// Closes the gauge and stores the volume. A volume of 0 stops playback and clears
		// restartMusic; any other volume lets checkRestartMusic decide.
		GameView.volumeActive = false;
		PlayerData.getInstance().setVolume(this.volume);
		if (this.volume == 0) {
			PlayerData.getInstance().stop();
			GameView.restartMusic = false;
		} else {
			GameView.checkRestartMusic();
		}
	}

	public final void releaseVolume() {
		// Drops the gauge images but keeps the volume field.
		GameView.volumeActive = false;
		this.volumeBarImage = null;
		this.volumeSprite = null;
	}

	private static void checkRestartMusic() {
		// restartMusic ends up true only when PlayerData reports that nothing is playing.
		GameView.restartMusic = false;
		if (!PlayerData.getInstance().isPlaying()) {
			GameView.restartMusic = true;
		}
	}

	public static boolean shouldRestartMusic() {
		return GameView.restartMusic;
	}

	public final String resolvePath(String path, int index) {
		// Maps an animation file and an image index to an image path; an unknown file or index
		// yields null. The Laozi file returns its single image for any index.
		String result = null;
		if (path.equals("/menu/GW_UI_Help.anu")) {
			switch (index) {
				case 0:
					result = "/menu/UI_01.png";
					break;
				case 1:
					result = "/menu/text_03.png";
					break;
				case 2:
					result = "/menu/Hero_Face.png";
					break;
				case 3:
					result = "/menu/MiniMap_Icon.png";
					break;
				case 4:
					result = "/menu/UI_InFighting.png";
					break;
				case 5:
					result = "/menu/g_num_7h_white.png";
					break;
				case 6:
					result = "/menu/g_num_7h_blue.png";
					break;
				case 7:
					result = "/menu/g_num_7h_red.png";
					break;
				case 8:
					result = "/menu/g_num_yellow.png";
					break;
				case 9:
					result = "/menu/UI_PhoneKey.png";
					break;
				case 10:
					result = "/menu/bloodline.png";
					break;
				case 11:
					result = "/menu/Text_HelpUI.png";
					break;
				case 12:
					result = "/menu/gameSoftkey.png";
					break;
				case 13:
					result = "/menu/UI_03_icon.png";
					break;
				case 14:
					result = "/menu/Icon_Bottle.png";
					break;
				case 15:
					result = "/menu/Tower_Lv.png";
					break;
			}
		} else if (path.equals("/village/Dragon.anu")) {
			switch (index) {
				case 0:
					result = "/village/Dragon.png";
					break;
			}
		} else if (path.equals("/village/Guanyin.anu")) {
			switch (index) {
				case 0:
					result = "/village/Guanyin.png";
					break;
			}
		} else if (path.equals("/village/EarthGod.anu")) {
			switch (index) {
				case 0:
					result = "/village/EarthGod.png";
					break;
			}
		} else if (path.equals("/village/Laozi.anu")) {
			result = "/village/Laozi.png";
		} else if (path.equals("/menu/effect_EatItem.anu")) {
			switch (index) {
				case 0:
					result = "/menu/Icon_Bottle.png";
					break;
				case 1:
					result = "/menu/Effect_newskill1.png";
					break;
				case 2:
					result = "/menu/Pop_Frame.png";
					break;
			}
		} else if (path.equals("/menu/GW_UI_Set.anu")) {
			switch (index) {
				case 0:
					result = "/menu/UI_01.png";
					break;
				case 1:
					result = "/menu/text_03.png";
					break;
			}
		}

		return result;
	}
}
