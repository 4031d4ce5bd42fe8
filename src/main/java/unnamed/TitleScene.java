/*
 * Runs the title screen. update() loads the menu images, the petal images and the menu table while
 * stepping the shared loading transition. paint(), keyPressed() and show() then dispatch on a
 * three-level state: 0 is the main menu, 1 is a page chosen by menuItem, and 2 is a dialog chosen
 * by subMenuId. Key handlers move between levels by changing menuLevel and the selection indices, and
 * returnToMainMenu() always drops back to level 0 at the remembered menuIndex. The main menu and
 * the continue/new-game page share drawMenuItems(), which cuts rows out of 8-row image strips, and
 * drawParticles(), which spawns and moves Petal objects.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu scene with falling-petal particle effects.
 * 主菜单场景，包含花瓣飘落粒子效果。
 */
public final class TitleScene extends Scene {
	// Menu states
	// 菜单状态
	private byte menuLevel;

	/**
	 * Item code of the current main-menu row, always read from menuTable[0][menuIndex]. At level 0
	 * it is the highlighted row; at level 1 it selects which page paint and keyPressed handle.
	 */
	private int menuItem;
	/**
	 * Action for the continue/new-game page: 22 continues the save and 11 asks to start a new
	 * game. It follows subIndex, where row 0 maps to 22 and row 1 to 11.
	 */
	private int pendingAction;
	/**
	 * Dialog shown at level 2; only 13 (new-game confirmation) and 46 are handled by paint and
	 * keyPressed.
	 */
	private int subMenuId;
	private int[][] menuTable;
	/**
	 * Index into menuTable[0]. It is kept while pages are open, so returnToMainMenu() restores the
	 * same row.
	 */
	private int menuIndex;
	/**
	 * Row on the continue/new-game page, clamped to 0 or 1.
	 */
	private int subIndex;

	private DrawUtil panel;

	public TitleScene(GameCanvas parent) {
		super(parent);
		super.sceneKind = 3L;
		this.menuLevel = 0;
		this.menuItem = 0;
		this.pendingAction = 0;
		this.subMenuId = 0;
		this.menuTable = null;
		this.menuIndex = 0;
		this.subIndex = 0;
		this.panel = null;
	}

	private Image background = null;
	private boolean musicActive = false;
	private boolean musicPending = false;
	private Image selectedItemImage = null;
	private Image unselectedItemImage = null;
	private int itemWidth = 0;                 // Full width of selected item
	private int itemHeight = 0;                // Row height of selected item
	private int unselectedHeight = 0;          // Row height of unselected item
	private int[][] hitBoxes;                 // Touch hitboxes: [x, y, w, h, index]
	private boolean gplusConfirmed = false;           // Whether Gplus link was confirmed
	private Image gplusImage = null;

	// Particle effect system
	// === 花瓣飘落效果 ===
	private Petal currentParticle;
	private Vector particles;
	private Random random;
	private static Random sharedRandom;
	private Image petalImage1;
	private Image petalImage2;
	/**
	 * Static, so it counts across instances. update() and hide() reset it to 0, which restarts the
	 * every-third-frame petal spawn cycle.
	 */
	private static int frameCounter;

	public final void update() {
		// The transition.step() calls are interleaved with the loading work so the indicator
		// advances as resources arrive. finish() is reached only when nothing throws, since any
		// exception jumps straight to the catch block.
		parent.scene.loadHelp();          // Pre-load help data
		parent.scene.transition.step();   // Loading progress step
		parent.scene.transition.step();   // Loading progress step
		try {
			// Load title images
			// === 加载标题图片 ===
			background = ScreenDraw.loadImage("/menu/mainmenu_bg.png");
			parent.scene.transition.step();   // Loading progress step
			selectedItemImage = ScreenDraw.loadImage("/menu/Text_mainmenu_sele.png");
			unselectedItemImage = ScreenDraw.loadImage("/menu/Text_mainmenu_unsele.png");
			parent.scene.transition.step();   // Loading progress step
			parent.scene.transition.step();   // Loading progress step
			panel = new DrawUtil(parent);
			parent.scene.transition.step();   // Loading progress step

			// Define menu items: Game(0), Help(8), About(9), More games(127), Gplus(10)
			// 菜单项：游戏(0) 帮助(8) 关于(9) 更多游戏(127) Gplus(10)
			menuTable = new int[][]{{0, 8, 9, 127, 10}};
			// Each item image is a vertical strip of 8 equal rows, one label per row, so a row's
			// height is the image height divided by 8; for example, a 320-pixel-tall strip gives
			// 40-pixel rows.
			itemWidth = this.selectedItemImage.getWidth();
			itemHeight = this.selectedItemImage.getHeight() / 8;
			unselectedHeight = this.unselectedItemImage.getHeight() / 8;
			parent.scene.transition.step();   // Loading progress step
			// One hitbox row per main-menu item, so this must come after menuTable, whose length
			// sets the count.
			hitBoxes = new int[menuTable[0].length][5];
			parent.scene.transition.step();   // Loading progress step

			// Initialize particle system
			// 初始化粒子系统
			particles = new Vector();
			random = new Random();
			sharedRandom = new Random();
			parent.scene.transition.step();   // Loading progress step
			petalImage1 = ScreenDraw.loadImage("/menu/menu_feihua1.png");
			petalImage2 = ScreenDraw.loadImage("/menu/menu_feihua2.png");
			parent.scene.transition.step();   // Loading progress step
			frameCounter = 0;
			menuLevel = 0;
			// Selects the row at the current menuIndex; hide() does not clear menuIndex, so a
			// reloaded title reopens on the same row.
			menuItem = menuTable[menuLevel][this.menuIndex];
			parent.scene.transition.step();   // Loading progress step
			parent.scene.transition.step();   // Loading progress step
			parent.scene.transition.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		switch (menuLevel) {
			case 0: {  // Main menu
				// === 主菜单 ===
				paintMainMenu(g);
				break;
			}
			case 1: {  // Submenu
				// === 子菜单 ===
				// Generic background drawing for all submenus
				// 通用子菜单背景绘制
				ScreenDraw.drawImageClipped(g, 0, 0,
						background.getWidth(), background.getHeight(),
						background, 0, 0, Graphics.TOP | Graphics.LEFT);

				// Each page below draws over the background painted just above; a code with no
				// case here shows only the background.
				switch (menuItem) {
					case 0: {
						paintGameMenu(g);
						break;
					}
					case 3: {
						parent.scene.renderVolume(g);
						break;
					}
					case 8: {       // Help
						parent.scene.renderHelp(g);
						break;
					}
					case 9: {       // Scrolling text page
						panel.drawFrame(g, 0, 0,
								176, 208);
						g.setColor(16777215);   // White text | 白色文字
						parent.renderer.drawText(g, 2);
						SoftKeyBar.drawSoftKeys(g, 16711680, false,
								(byte) 1, true, (byte) 3);
						break;
					}
					case 10: {      // Gplus
						// Two steps: before the first confirm, a message box with GameCanvas.texts[29]
						// is shown; after it, the full-screen image with text lines and two
						// buttons.
						if (gplusConfirmed) {
							// The image is loaded on the first paint that needs it, so that paint
							// shows only the background and later paints draw the page. The same
							// field is shared with page 127 and cleared by hide().
							if (gplusImage == null) {
								try {
									gplusImage = ScreenDraw.loadImage("/Gplus/last.png");
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								// Positions assume a 176x208 screen. Lines are centred at x 88
								// with HCENTER|TOP and stacked one line advance above,
								// at, and below the vertical middle 104.
								ScreenDraw.resetClip(g);
								g.drawImage(gplusImage, 0, 0, Graphics.TOP | Graphics.LEFT);

								// Multi-line promotion text
								// 多行推广文字
								TextRenderer.drawBoxedString(g, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", -1,
										88,
										104 -
												TextRenderer.getLineAdvance(), Graphics.HCENTER | Graphics.TOP);
								TextRenderer.drawBoxedString(g, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", -1,
										88,
										104, Graphics.HCENTER | Graphics.TOP);
								TextRenderer.drawBoxedString(g, "wap.gamechannel.example", -1,
										88,
										104 +
												TextRenderer.getLineAdvance(), Graphics.HCENTER | Graphics.TOP);
								// Confirm / Exit buttons
								// 确定 / 退出 按钮
								TextRenderer.drawBoxedString(g, "\u786e\u5b9a", -1,
										5,
										208 -
												TextRenderer.getLineAdvance(), Graphics.TOP | Graphics.LEFT);
								// The right button is right-aligned 5 pixels from the edge by
								// subtracting its string width from 176. Both buttons sit one line
								// advance above the bottom edge at 208, using TOP|LEFT.
								TextRenderer.drawBoxedString(g, "\u9000\u51fa", -1,
										176 -
												TextRenderer.getStringWidth("\u9000\u51fa") - 5,
										208 -
												TextRenderer.getLineAdvance(), Graphics.TOP | Graphics.LEFT);
							}
						} else {
							panel.drawMessage(g, true,
									GameCanvas.texts[29], 0, true,
									(byte) 1, true, (byte) 3);
						}
						break;
					}
					case 46: {      // Text page
						panel.drawFrame(g, 0, 0,
								176, 208);
						g.setColor(16777215);
						parent.renderer.drawText(g, 2);
						SoftKeyBar.drawSoftKeyTexts(g, parent.renderer, 0, false,
								GameCanvas.texts[24], true,
								GameCanvas.texts[41]);
						break;
					}
					case 127: {     // More games link confirmation | 更多游戏链接确认
						if (gplusImage == null) {
							try {
								gplusImage = ScreenDraw.loadImage("/Gplus/last.png");
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							ScreenDraw.resetClip(g);
							g.drawImage(gplusImage, 0, 0, Graphics.TOP | Graphics.LEFT);
							TextRenderer.drawBoxedString(g,
									"\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053", -1,
									88,
									104 -
											TextRenderer.getLineAdvance(), Graphics.HCENTER | Graphics.TOP);
							TextRenderer.drawBoxedString(g, "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f", -1,
									88,
									104, Graphics.HCENTER | Graphics.TOP);
							// Confirm / Back buttons
							// 确定 / 返回 按钮
							TextRenderer.drawBoxedString(g, "\u786e\u5b9a", -1,
									5,
									208 -
											TextRenderer.getLineAdvance(), Graphics.TOP | Graphics.LEFT);
							TextRenderer.drawBoxedString(g, "\u8fd4\u56de", -1,
									176 -
											TextRenderer.getStringWidth("\u8fd4\u56de") - 5,
									208 -
											TextRenderer.getLineAdvance(), Graphics.TOP | Graphics.LEFT);
						}
						break;
					}
				}
				break;
			}
			case 2: {  // Sub-sub menu (confirmation dialogs)
				// === 子子菜单（确认对话框） ===
				ScreenDraw.drawImageClipped(g, 0, 0,
						background.getWidth(), background.getHeight(),
						background, 0, 0, Graphics.TOP | Graphics.LEFT);

				switch (subMenuId) {
					case 13: {      // New game confirmation | 新游戏确认
						panel.drawMessage(g, true,
								GameCanvas.texts[13], 0, true,
								(byte) 1, true, (byte) 3);
						break;
					}
					case 46: {      // Text page
						panel.drawFrame(g, 0, 0,
								176, 208);
						g.setColor(16777215);
						parent.renderer.drawText(g, 2);
						SoftKeyBar.drawSoftKeyTexts(g, parent.renderer, 0, false,
								GameCanvas.texts[24], true,
								GameCanvas.texts[41]);
						break;
					}
				}
				break;
			}
		}
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void keyPressed(int key) {
		// While paused, a key press only clears the pause and is otherwise swallowed.
		if (GameView.paused) {
			GameView.paused = false;
			return;
		}

		switch (menuLevel) {
			case 0: {  // Main menu key handling
				// === 主菜单按键处理 ===
				handleMainMenuKey(key);
				break;
			}
			case 1: {  // Submenu key handling
				// === 子菜单按键处理 ===
				switch (menuItem) {
					// Without a save, this page ignores keys, because handleMainMenuKey starts a
					// new game straight away in that case.
					case 0: {       // Game
						if (GameConfig.hasSave) {
							handleSubMenuKey(key);
						}
						break;
					}
					case 3: {
						if (!parent.scene.handleVolumeKey(key)) {
							returnToMainMenu();
						}
						break;
					}
					case 8: {       // Help
						if (!parent.scene.handleHelpKey(key)) {
							returnToMainMenu();
						}
						break;
					}
					case 9: {       // Scrolling text page
						// Only -7 (right soft key), -1/-2 (up/down) and the number keys '2' and '8'
						// act here; all other keys are ignored.
						switch (key) {
							case -7: {    // Right soft key - back
								returnToMainMenu();
								break;
							}
							case -1: case Canvas.KEY_NUM2: {   // Up - scroll up | 上滚
								parent.renderer.scrollUp(true);
								break;
							}
							case -2: case Canvas.KEY_NUM8: {   // Down - scroll down | 下滚
								parent.renderer.scrollDown(true);
								break;
							}
						}
						break;
					}
					case 10: {      // Gplus
						switch (key) {
							case -7: {    // Right soft key - back, or exit once confirmed | 未确认时返回，确认后退出
								if (!gplusConfirmed) {
									returnToMainMenu();
								} else {
									GameCanvas.exit();
								}
								break;
							}
							// Keys -6, -5 and '5' act as confirm here and in the other
							// handlers. The first confirm only sets gplusConfirmed, which switches
							// paint to the image page; a second confirm calls WebRequest and then
							// exits the game.
							case -6: case -5: case Canvas.KEY_NUM5: {  // Confirm - go to link | 确认 - 跳转链接
								if (!gplusConfirmed) {
									gplusConfirmed = true;
								} else {
									// User confirmed - navigate to the external page
									// 用户确认后打开外部链接
									parent.midlet.WebRequest(
											"http://games.example/go/more");
									GameCanvas.exit();
								}
								break;
							}
						}
						break;
					}
					case 127: {     // More games link confirmation
						switch (key) {
							case -7: {    // Back | 返回
								returnToMainMenu();
								break;
							}
							case -6: case -5: case Canvas.KEY_NUM5: {  // Confirm - go to link and exit | 确认 - 跳转链接并退出
								parent.midlet.WebRequest(
										"http://games.example/go/more");
								GameCanvas.exit();
								break;
							}
						}
						break;
					}
				}
				break;
			}
			case 2: {  // Sub-sub menu key handling
				// === 子子菜单按键处理 ===
				switch (subMenuId) {
					case 13: {      // New game confirmation
						switch (key) {
							case -7: {    // Cancel | 取消
								returnToMainMenu();
								break;
							}
							case -6: case -5: case Canvas.KEY_NUM5: {  // Confirm new game | 确认新游戏
								// The same config reset and scene change as the no-save path in
								// handleMainMenuKey, but with parent.renderer.reset() first.
								parent.renderer.reset();
								resetGameState();
								parent.scene.changeScene((byte) 1, (byte) 6, false, true);
								break;
							}
						}
						break;
					}
					case 46: {      // Text page
						switch (key) {
							case -7: {
								parent.renderer.reset();
								parent.scene.changeScene((byte) 1, (byte) 3, false, true);
								break;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}

	public final void keyReleased(int key) {
		// Runs on every key release in every state, pairing with the scrollUp/scrollDown calls
		// made on key press for the text page.
		parent.renderer.cancelScroll();
	}

	public final void show() {
		// Calls growBox() on each call until DrawUtil.settled becomes true, for the new-game
		// dialog (level 2, code 13) and the Gplus page (level 1, code 10).
		switch (menuLevel) {
			case 2: {  // Sub-sub menu
				switch (subMenuId) {
					case 13: {      // New game confirmation - slide in | 新游戏确认 - 滑入
						if (!DrawUtil.settled) {
							panel.growBox();
						}
						break;
					}
				}
				break;
			}
			case 1: {  // Submenu
				switch (menuItem) {
					case 0: case 3: case 8: case 9: {
						break;
					}
					case 1: {
						if (musicActive) {
							if (!DrawUtil.settled) {
								panel.growBox();
							}
						} else if (!musicPending) {
							return;
						}
						break;
					}
					case 2: {
						if (musicActive) {
							if (!DrawUtil.settled) {
								panel.growBox();
							}
						} else if (!musicPending) {
							return;
						}
						break;
					}
					case 10: {      // Gplus
						if (!DrawUtil.settled) {
							panel.growBox();
						}
						break;
					}
				}
				break;
			}
		}
	}

	public final void hide() {
		// Drops every reference update() created, including the static sharedRandom, then requests
		// a collection. Petal recreates sharedRandom if it is needed while it is null.
		frameCounter = 0;
		menuTable = null;
		panel = null;
		background = null;
		selectedItemImage = null;
		unselectedItemImage = null;
		particles = null;
		random = null;
		sharedRandom = null;
		petalImage1 = null;
		petalImage2 = null;
		hitBoxes = null;
		gplusImage = null;
		ObjectPool.clearTileSetCache();
		parent.scene.unloadHelp();
		parent.scene.releaseVolume();
		System.gc();
	}

	public final void dispose() {
	}

	// ──────────── Main Menu Rendering | 主菜单渲染 ────────────

	/**
	 * Draws the main menu.
	 * 绘制主菜单。
	 */
	private void paintMainMenu(Graphics g) {
		// Order matters: drawMenuItems leaves its last row clip set, so resetClip must run before
		// the petals and soft keys are drawn on top, or they would be cut to that row.
		ScreenDraw.drawImageClipped(g, 0, 0,
				background.getWidth(), background.getHeight(),
				background, 0, 0, Graphics.TOP | Graphics.LEFT);
		panel.drawFrame(g, -5, 52, 176, 104);
		drawMenuItems(g, 52, 0);   // mode 0 = main menu items | 模式0 = 主菜单项
		ScreenDraw.resetClip(g);
		drawParticles(g);
		SoftKeyBar.drawSoftKeys(g, 16711680, true,
				(byte) 1, false, (byte) 3);
	}

	/**
	 * Handles keys on the main menu.
	 * 处理主菜单按键。
	 */
	private void handleMainMenuKey(int key) {
		switch (key) {
			case -6: case -5: case Canvas.KEY_NUM5: {  // Confirm | 确认
				// subIndex is reset and menuLevel set to 1 before the item switch. Every confirm
				// therefore opens a level-1 page, and the game page always starts on row 0,
				// matching pendingAction 22 (continue).
				subIndex = 0;
				menuLevel = 1;
				switch (menuItem) {
					case 0: {       // Game menu | 游戏菜单
						if (!GameConfig.hasSave) {
							// No existing save - start a new game directly
							// 无存档 - 直接开始新游戏
							resetGameState();
							parent.scene.changeScene((byte) 1, (byte) 6, false, true);
						} else {
							pendingAction = 22;
						}
						break;
					}
					case 3: {
						parent.scene.startVolume();
						break;
					}
					case 8: {       // Help
						GameView.helpVisible = true;
						break;
					}
					case 9: {       // Scrolling text page
						// The text fills a 176-wide page starting at y 5. The visible line count
						// is whatever fits in 208 minus one line height and one pixel.
						parent.renderer.setText(GameCanvas.texts[21], 0, 5,
								176,
								TextRenderer.linesFitting(208 -
										TextRenderer.getLineHeight() - 1));
						break;
					}
					case 10: {      // Gplus
						panel.show();
						break;
					}
				}
				break;
			}
			case -2: case Canvas.KEY_NUM8: {   // Down | 下
				int idx;
				// Clamped at both ends with no wrap: with 5 items, Down at index 4 stays on 4, and
				// Up at index 0 stays on 0.
				if (this.menuIndex >= this.menuTable[0].length - 1) {
					idx = this.menuTable[0].length - 1;
				} else {
					idx = ++this.menuIndex;
				}
				this.menuIndex = idx;
				this.menuItem = this.menuTable[0][this.menuIndex];
				break;
			}
			case -1: case Canvas.KEY_NUM2: {   // Up | 上
				int idx;
				if (this.menuIndex <= 0) {
					idx = 0;
				} else {
					idx = --this.menuIndex;
				}
				this.menuIndex = idx;
				this.menuItem = this.menuTable[0][this.menuIndex];
				break;
			}
		}
	}

	/**
	 * Returns to the main menu at the current selection.
	 * 返回主菜单并保持当前选中项。
	 */
	private void returnToMainMenu() {
		// Only menuLevel and menuItem change; the other selection fields keep their values.
		menuLevel = 0;
		menuItem = menuTable[menuLevel][menuIndex];
	}

	// ──────────── Sub Menu Rendering | 子菜单渲染 ────────────

	/**
	 * Draws the game submenu (continue / new game).
	 * 绘制游戏子菜单（继续 / 新游戏）。
	 */
	private void paintGameMenu(Graphics g) {
		// Same layout as paintMainMenu, but drawMenuItems runs in mode 6 to show the two
		// continue/new-game rows, and the soft-key bar gets true instead of false as its fifth
		// argument.
		ScreenDraw.drawImageClipped(g, 0, 0,
				background.getWidth(), background.getHeight(),
				background, 0, 0, Graphics.TOP | Graphics.LEFT);
		panel.drawFrame(g, -5, 52, 176, 104);
		drawMenuItems(g, 52, 6);   // mode 6 = game submenu items | 模式6 = 游戏子菜单项
		ScreenDraw.resetClip(g);
		drawParticles(g);
		SoftKeyBar.drawSoftKeys(g, 16711680, true,
				(byte) 1, true, (byte) 3);
	}

	// ──────────── Sub Menu Handling | 子菜单处理 ────────────

	/**
	 * Handles keys on the game submenu.
	 * 处理游戏子菜单按键。
	 */
	private void handleSubMenuKey(int key) {
		switch (key) {
			case -7: {    // Right soft key - return to main menu | 右软键 - 返回主菜单
				returnToMainMenu();
				break;
			}
			case -6: case -5: case Canvas.KEY_NUM5: {  // Confirm | 确认
				// menuLevel becomes 2 before the action runs; for 22, the scene change follows at
				// once.
				menuLevel = 2;
				switch (pendingAction) {
					case 11: {         // New game confirmation | 新游戏确认
						subMenuId = 13;
						panel.show();
						break;
					}
					case 22: {         // Continue game | 继续游戏
						// With a save, a BattleScreen is installed as battleScene and the save is
						// read before the scene change. getActivePlayer() is called only after
						// loadGame(), then given backupBaseStats() and applyStats(true).
						if (GameConfig.hasSave) {
							parent.scene.battleScene = new BattleScreen(this.parent);
							SaveManager.loadGame();
							BattleScreen.getActivePlayer().backupBaseStats();
							BattleScreen.getActivePlayer().applyStats(true);
						}
						parent.scene.changeScene((byte) 1, (byte) 1, false, true);
						break;
					}
				}
				break;
			}
			case -2: case Canvas.KEY_NUM8: {   // Down | 下
				int idx;
				// There are only two rows, so Down always selects new game (11) and Up always
				// selects continue (22), even when the row is already at the end.
				if (this.subIndex >= 1) {
					idx = 1;
				} else {
					idx = ++this.subIndex;
				}
				this.subIndex = idx;
				pendingAction = 11;   // New game | 新游戏
				break;
			}
			case -1: case Canvas.KEY_NUM2: {   // Up | 上
				int idx;
				if (this.subIndex <= 0) {
					idx = 0;
				} else {
					idx = --this.subIndex;
				}
				this.subIndex = idx;
				pendingAction = 22;   // Continue game | 继续游戏
				break;
			}
		}
	}

	// ──────────── Game State | 游戏状态 ────────────

	/**
	 * Resets the configuration to a fresh game.
	 * 将配置重置为新游戏状态。
	 */
	private void resetGameState() {
		// Clears the save flag and start position, with -1 for lastWonLevel and lastUnlockedLevel. The
		// unlock table is rebuilt as 11 rows of 3 flags, with only the first row fully set.
		GameConfig.hasSave = false;
		GameConfig.savedLevel = 0;
		GameConfig.startLevel = 1;
		GameConfig.startStage = 0;
		GameConfig.lastWonLevel = -1;
		GameConfig.lastUnlockedLevel = -1;
		// Initialize unlock table
		// 初始化解锁表
		GameConfig.stageUnlocked = new boolean[][]{
				{true, true, true},
				{true, true, false},
				{false, true, false},
				{false, true, false},
				{false, true, false},
				{false, true, false},
				{false, true, false},
				{false, true, false},
				{false, true, false},
				{false, true, false},
				{false, true, false}
		};
		GameConfig.startMode = 0;
		GameConfig.progress = 0;
		// Clears any battleScene set earlier by the continue path.
		parent.scene.battleScene = null;
	}

	/**
	 * Maps a packed animation path and frame index to an image path. Only index 0 of the skull
	 * animation resolves; every other input returns null.
	 */
	public final String resolvePath(String path, int index) {
		String resolved = null;

		// Only handle the skull icon, others return null
		// 仅处理骷髅图标，其他返回 null
		if (path.equals("/menu/Mainmenu_skull.anu")) {
			switch (index) {
				case 0: {
					resolved = "/menu/mainmenu_char_2.png";
					break;
				}
			}
		}

		return resolved;
	}

	// ──────────── Menu Drawing Helpers | 菜单绘制辅助 ────────────

	/**
	 * Draws the menu rows and records their touch hitboxes.
	 * 绘制菜单行并记录触屏区域。
	 */
	private void drawMenuItems(Graphics g, int startY, int scrollOffset) {
		int barHeight = itemHeight / 3;   // Highlight bar height | 高亮条高度
		int firstRowY = startY + 5;  // Y position of the first row | 第一行的 Y 坐标
		int heightDiff = itemHeight - this.unselectedHeight;
		int itemSpacing = itemHeight + 0;
		int visibleCount = this.menuTable[0].length;
		int scrollPos = this.menuIndex;

		// Game submenu has fixed 2 items | 游戏子菜单固定 2 项
		if (scrollOffset == 6) {
			visibleCount = 2;
			scrollPos = this.subIndex;
		}

		// Calculate max visible rows
		// 计算最大可显示行数
		int maxVisible = visibleCount;
		// maxVisible ends as the index of the first row whose bottom passes startY*3, or all rows
		// if none do. Example with startY 52 and 20-pixel rows: row i ends at 57+20i+20, which
		// passes 156 only for i=4, so 4 of 5 rows are drawn.
		for (int i = 0; i < visibleCount; ++i) {
			if (firstRowY + i * itemSpacing + itemHeight > startY * 3) {
				maxVisible = i;
				break;
			}
		}

		// Draw each visible menu item
		// 绘制每个可见的菜单项
		for (int i = 0; i < maxVisible; ++i) {
			// Rows are paged in groups of maxVisible. localScroll is the selected row's slot on
			// screen and baseScroll the first item of its page, and itemY lifts the strip by
			// baseScroll rows. With maxVisible 4 and menuIndex 4, localScroll is 0 and baseScroll
			// is 4.
			int localScroll = scrollPos % maxVisible;
			int baseScroll = scrollPos - localScroll;
			int itemY = firstRowY - baseScroll * itemHeight;

			if (i == localScroll) {
				// Selected item: draw highlight background + selected image
				// 选中项：绘制高亮背景 + 选中图像
				ScreenDraw.fillColorRect(g, 4790050, 0,
						firstRowY + i * itemSpacing + (itemHeight - barHeight >> 1) -
								(heightDiff >> 1), 176, barHeight);
				// The clip window sits at screen row i, while the strip is drawn scrollOffset rows
				// higher. On the first page the window therefore shows strip row i + scrollOffset:
				// strip rows 0-4 for the main menu, and rows 6-7 for the game page.
				g.setClip(itemWidth >> 2,
						firstRowY + i * itemSpacing - (heightDiff >> 1),
						itemWidth, itemHeight);
				g.drawImage(this.selectedItemImage,
						itemWidth >> 2,
						itemY + i * 0 - (heightDiff >> 1) -
								scrollOffset * itemHeight,
						Graphics.TOP | Graphics.LEFT);
			} else if (baseScroll + i < visibleCount) {
				// Unselected item: draw unselected image
				// 非选中项：绘制未选中图像
				g.setClip(itemWidth >> 2,
						firstRowY + i * itemSpacing,
						itemWidth, this.unselectedHeight);
				// Same row selection for the unselected strip, using its own row height. Slots
				// past visibleCount on the last page are left empty.
				g.drawImage(this.unselectedItemImage,
						itemWidth >> 2,
						itemY + i * (heightDiff + 0) -
								scrollOffset * this.unselectedHeight,
						Graphics.TOP | Graphics.LEFT);
			}

			// Record touch hitbox for this item
			// 记录该项的触屏碰撞区域
			if (this.hitBoxes.length == visibleCount) {
				this.hitBoxes[i][0] = itemWidth >> 2;
				this.hitBoxes[i][1] = firstRowY + i * itemSpacing;
				this.hitBoxes[i][2] = itemWidth;
				this.hitBoxes[i][3] = itemHeight;
				this.hitBoxes[i][4] = baseScroll + i;
			} else {
				this.hitBoxes = new int[visibleCount][5];
			}
		}
	}

	// ──────────── Particle Effects | 粒子效果 ────────────

	private void drawParticles(Graphics g) {
		// Spawn new petal every 3 frames
		// 每 3 帧生成一朵新花瓣
		++frameCounter;
		if (frameCounter % 3 == 0) {
			if (random.nextInt() % 2 == 0) {
				new Petal(this, particles, petalImage1);
			} else {
				new Petal(this, particles, petalImage2);
			}
		}

		// Update and draw all particles, remove off-screen ones
		// 更新并绘制所有粒子，移除离开屏幕的粒子
		int i = 0;
		// Each petal is drawn and then moved by its own paint(). Once x or y goes negative, it is
		// removed after that draw; petals only move up and left, so they leave through the top or
		// left edge.
		while (i < particles.size()) {
			currentParticle = (Petal) particles.elementAt(i);
			currentParticle.paint(g);
			if (currentParticle.x < 0 || currentParticle.y < 0) {
				currentParticle = null;
				particles.removeElementAt(i);
				continue;
			}
			++i;
		}
	}

	/**
	 * Random source shared by the petals.
	 * 花瓣共用的随机数生成器。
	 */
	public static Random getSharedRandom() {
		// Static so that Petal can reach it without a scene reference; it is null after hide()
		// until update() or a new Petal sets it.
		return sharedRandom;
	}

	/**
	 * Sets the random source shared by the petals.
	 * 设置花瓣共用的随机数生成器。
	 */
	public static Random setSharedRandom(Random random) {
		// Returns its argument so a caller can assign and use it in one expression.
		TitleScene.sharedRandom = random;
		return random;
	}
}
