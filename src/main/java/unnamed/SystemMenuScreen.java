/*
 * In-battle system menu with three entries and a second page that shows help, a quit confirmation
 * or volume. The page and selections fields drive it: keyPressed moves the cursor on page 0 and
 * opens a sub-screen by raising page and recording the choice. It goes back to the list when a
 * sub-screen's key handler declines a key, and paint and show branch the same way. Quitting hides
 * and drops the battle scene, saves and changes scene, while resuming changes back to (1, 3).
 * update must run before paint, and hide releases what update and the sub-screens loaded.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SystemMenuScreen extends Scene {

    /**
     * 0 is the menu list and 1 is the sub-screen chosen from it; paint, keyPressed and show all
     * branch on it.
     */
    private int page = 0;

    /**
     * Choice made on each page, indexed by page; selections[0] follows the cursor and
     * selections[1] records which sub-screen page 1 shows.
     */
    private int[] selections = null;

    private int cursor = 0;

    private int lineHeight = 22;

    /**
     * Cycles 0 to 5, one step per paint on page 0, shifting the arrow right by that many pixels.
     */
    private int arrowPhase = 0;

    private Image arrowImage = null;

    private int menuX = 0;

    private int menuY = 0;

    private int arrowX = 0;

    private int arrowY = 0;

    private AnimatedSprite menuAnim = null;

    private DrawUtil dialog = null;

    public SystemMenuScreen(GameCanvas canvas) {
        super(canvas);
    }

    public final void update() {
        try {
            this.cursor = 0;
            this.page = 0;
            this.selections = new int[3];
            this.arrowImage = ScreenDraw.loadImage("/menu/Arrow_tiny.png");
            this.menuX = 88;
            this.menuY = 206;
            // arrowX and arrowY come out as 0 and 2; paint adds fixed offsets to place the arrow
            // beside the entries.
            this.arrowX = this.menuX - 88;
            this.arrowY = this.menuY - 204;
            this.parent.scene.transition.step();
            this.dialog = new DrawUtil(this.parent);
            this.parent.scene.transition.step();
            // Help content is loaded here so page 1 can render it; hide unloads it.
            this.parent.scene.loadHelp();
            this.parent.scene.transition.step();
            this.parent.scene.transition.step();
            this.menuAnim = new AnimatedSprite(AnimLoader.loadAnimation("/menu/GW_UI_SystemMenu.anu", true, this), 88, 208);
            this.menuAnim.setAnimation(0);
            this.menuAnim.loopFrame = -1;
            this.parent.scene.transition.step();
            this.parent.scene.transition.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics graphics) {
        ScreenDraw.fillScreen(graphics, 0);
        switch (this.page) {
            case 0: {
                // The phase runs 0 to 5 and then back to 0, so the arrow nudges over six frames.
                if (this.arrowPhase >= 5) {
                    this.arrowPhase = 0;
                } else {
                    this.arrowPhase++;
                }
                ScreenDraw.resetClip(graphics);
                this.menuAnim.draw(graphics, this.menuX, this.menuY);
                // Only the left half of the arrow image is used, mirrored; with the cursor on
                // entry 1 it lands at y 2 + 22 + 75 = 99.
                ScreenDraw.drawRegionClipped(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), Sprite.TRANS_MIRROR, this.arrowX + this.arrowPhase + 50, (this.arrowY + (this.cursor * this.lineHeight)) + 75, Graphics.TOP | Graphics.LEFT);
                SoftKeyBar.drawSoftKeys(graphics, 0, true, (byte) 1, true, (byte) 3);
                return;
            }
            case 1:
                // selections[1] picks the sub-screen: 1 is help, 2 is the quit message texts[29]
                // and 3 is volume; any other value leaves the cleared screen blank.
                switch (this.selections[this.page]) {
                    case 1:
                        this.parent.scene.renderHelp(graphics);
                        return;
                    case 2:
                        this.dialog.drawMessage(graphics, true, GameCanvas.texts[29], 0, true, (byte) 1, true, (byte) 2);
                        return;
                    case 3:
                        this.parent.scene.renderVolume(graphics);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void keyPressed(int keyCode) {
        if (GameView.paused) {
            GameView.paused = false;
            return;
        }
        switch (this.page) {
            case 0:
                switch (keyCode) {
                    case -7:
                        resumeGame();
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Entry 0 resumes at once; the others move to page 1, copy the cursor into
                        // selections[1] and prepare their sub-screen.
                        switch (this.selections[this.page]) {
                            case 0:
                                resumeGame();
                                return;
                            case 1:
                                this.page++;
                                this.selections[this.page] = this.cursor;
                                GameView.helpVisible = true;
                                return;
                            case 2:
                                this.page++;
                                this.selections[this.page] = this.cursor;
                                this.dialog.show();
                                return;
                            case 3:
                                this.page++;
                                this.selections[this.page] = this.cursor;
                                this.parent.scene.startVolume();
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case Canvas.KEY_NUM8:
                        // The cursor wraps over three entries, 0 to 2, and selections[0] is kept
                        // equal to it.
                        this.cursor = this.cursor >= 2 ? 0 : this.cursor + 1;
                        this.selections[this.page] = this.cursor;
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        this.cursor = this.cursor <= 0 ? 2 : this.cursor - 1;
                        this.selections[this.page] = this.cursor;
                        return;
                    default:
                        return;
                }
            case 1:
                switch (this.selections[this.page]) {
                    case 1:
                        // When the help handler returns false, help is closed and the list is
                        // shown again.
                        if (!this.parent.scene.handleHelpKey(keyCode)) {
                            this.page--;
                            GameView.helpVisible = false;
                            return;
                        }
                        return;
                    case 2:
                        switch (keyCode) {
                            case -7:
                                // -7 breaks out to the shared page-- below, dismissing the quit
                                // message.
                                break;
                            case -6:
                                // -6 hides the battle scene, clears the reference and saves before
                                // switching to the scene chosen by (1, 0).
                                this.parent.scene.battleScene.hide();
                                this.parent.scene.battleScene = null;
                                SaveManager.saveGame();
                                this.parent.scene.changeScene((byte) 1, (byte) 0, false, false);
                                return;
                            default:
                                return;
                        }
                        break;
                    case 3:
                        // A false result from the volume handler falls through to page--, back to
                        // the list.
                        if (!this.parent.scene.handleVolumeKey(keyCode)) {
                            break;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
                this.page--;
                return;
            default:
                return;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Only the quit message has work here: its box grows through growBox until DrawUtil.settled is
     * set.
     */
    public final void show() {
        switch (this.page) {
            case 1:
                switch (this.selections[this.page]) {
                    case 1:
                    default:
                        return;
                    case 2:
                        if (!DrawUtil.settled) {
                            this.dialog.growBox();
                            return;
                        }
                        return;
                    case 3:
                        return;
                }
            case 0:
            default:
                return;
        }
    }

    /**
     * Resets the cursor and releases the menu assets, the help data and the volume screen.
     */
    public final void hide() {
        this.cursor = 0;
        this.menuAnim = null;
        this.dialog = null;
        this.selections = null;
        this.arrowImage = null;
        this.parent.scene.unloadHelp();
        this.parent.scene.releaseVolume();
        AnimLoader.clearCache();
    }

    public final void dispose() {
    }

    /**
     * Returns to (1, 3), the same target LevelMapScreen uses to enter a stage, with
     * GameView.skipSceneLoad raised before the change is requested.
     */
    private void resumeGame() {
        GameView.skipSceneLoad = true;
        this.parent.scene.changeScene((byte) 1, (byte) 3, false, false);
    }

    /**
     * Maps image indexes of the system menu animation to files; any other path or index returns
     * null.
     */
    public final String resolvePath(String path, int index) {
        String imagePath = null;
        if (path.equals("/menu/GW_UI_SystemMenu.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/text_01.png";
                    break;
                case 2:
                    imagePath = "/menu/text_03.png";
                    break;
            }
        }
        return imagePath;
    }
}
