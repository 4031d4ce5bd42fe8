/*
 * Level select screen that lists ten stages sliced from one stacked name image, with an animated
 * selector on both sides of the chosen row and a lock icon on locked stages. update loads the
 * images and computes the layout, and it must run before paint because render uses what it
 * creates. Keys move the selection with wrap-around and open a confirmation prompt. From the
 * prompt an unlocked stage is entered by setting GameConfig.levelIndex or the village variant and
 * changing scene. resolvePath supplies the image files behind the animation files this screen
 * loads.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMapScreen extends Scene {

    /**
     * Frame drawer for the title bar and the confirmation box; created in update and dropped in
     * hide.
     */
    private DrawUtil dialog = null;

    private AnimatedSprite selector = null;

    private int listX = 30;

    private int listY = 35;

    /**
     * Height of one name slice; update replaces this starting value with a tenth of the name
     * strip's height.
     */
    private int rowHeight = 215;

    private Image background = null;

    /**
     * True while the enter prompt is shown; it changes both what render draws and how handleKey
     * reads keys.
     */
    private boolean confirming = false;

    private int selected = 0;

    private int selectorX = 0;

    private int levelCount = 0;

    private Image nameImage = null;

    private Image lockImage = null;

    private int selectorY = 0;

    /**
     * Vertical distance between rows; update ends up setting it equal to rowHeight.
     */
    private int rowSpacing = 0;

    public LevelMapScreen(GameCanvas canvas) {
        super(canvas);
    }

    /**
     * If a load throws, the trace is printed and the remaining transition steps and finish still
     * run, leaving the later fields at their previous values.
     */
    public final void update() {
        try {
            this.background = ScreenDraw.loadImage("/menu/mainmenu_bg.png");
            this.nameImage = ScreenDraw.loadImage("/levelmap/text_map_name.png");
            this.lockImage = ScreenDraw.loadImage("/menu/magiclock.png");
            this.selector = new AnimatedSprite(AnimLoader.loadAnimation("/levelmap/select.anu", false, this), 88, 104);
            this.selector.setAnimation(0);
            this.selector.loopFrame = -1;
            this.parent.scene.transition.step();
            this.selected = 0;
            // Centres the name strip on the 176-pixel width; subtraction binds before the shift,
            // so a 120-wide strip gives (176 - 120) >> 1 = 28.
            this.listX = 176 - this.nameImage.getWidth() >> 1;
            this.listY = 50;
            // The strip holds ten names stacked vertically, one per level, so each row is a tenth
            // of its height.
            this.rowHeight = this.nameImage.getHeight() / 10;
            this.levelCount = 10;
            this.rowSpacing = this.rowHeight + 5;
            // These later values are the ones in effect: rows start at y 40 with no gap between
            // them.
            this.listY = 40;
            this.rowSpacing = this.rowHeight;
            this.selectorX = this.listX - 20;
            // The selector sits 20 px left of the list, at the vertical middle of the first row;
            // render adds selected * rowSpacing for the other rows.
            this.selectorY = this.listY + (this.rowHeight >> 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.parent.scene.transition.step();
        this.dialog = new DrawUtil(this.parent);
        this.parent.scene.transition.step();
        this.parent.scene.transition.finish();
    }

    public final void paint(Graphics graphics) {
        render(graphics);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * While GameView.paused is set, a key press only clears it and is not handled as input.
     */
    public final void keyPressed(int keyCode) {
        if (GameView.paused) {
            GameView.paused = false;
        } else {
            handleKey(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void show() {
    }

    /**
     * Drops the dialog, selector and background and clears the animation cache so memory can be
     * reclaimed before the next scene loads.
     */
    public final void hide() {
        this.dialog = null;
        this.selector = null;
        this.background = null;
        AnimLoader.clearCache();
        System.gc();
    }

    public final void dispose() {
    }

    private void render(Graphics graphics) {
        ScreenDraw.resetClip(graphics);
        graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.dialog.drawFrame(graphics, 0, 5, 176, TextRenderer.getLineHeight() + 10);
        graphics.setColor(-1);
        TextRenderer.drawAnchored(graphics, GameCanvas.texts[44], 88, 10, Graphics.HCENTER | Graphics.TOP);
        ScreenDraw.resetClip(graphics);
        // Two copies of the selector bracket the chosen row, one left of the names and one 40 px
        // past their right edge.
        this.selector.draw(graphics, this.selectorX, this.selectorY + (this.selected * this.rowSpacing));
        this.selector.draw(graphics, this.selectorX + this.nameImage.getWidth() + 40, this.selectorY + (this.selected * this.rowSpacing));
        this.selector.nextFrame();
        // When the non-looping selector animation ends, it is restarted from animation 0.
        if (!this.selector.playing) {
            this.selector.setAnimation(0);
            this.selector.loopFrame = -1;
        }
        if (this.levelCount <= 10) {
            for (int i = 0; i < this.levelCount; i++) {
                graphics.setClip(this.listX, this.listY + (this.rowSpacing * i), this.nameImage.getWidth(), this.rowHeight);
                // With rowSpacing equal to rowHeight, the image is drawn at listY every time and
                // the clip picks the slice: for row 3 with rowHeight 20 the clip starts at y 100
                // and shows strip pixels 60 to 80, the fourth name.
                graphics.drawImage(this.nameImage, this.listX, this.listY + (i * (this.rowSpacing - this.rowHeight)), Graphics.TOP | Graphics.LEFT);
                // Locked stages get the lock icon just left of their name, 4 px below the row top.
                if (!GameConfig.stageUnlocked[i][0]) {
                    graphics.setClip(this.listX - this.lockImage.getWidth(), this.listY + (this.rowSpacing * i) + 4, this.lockImage.getWidth(), this.lockImage.getHeight());
                    graphics.drawImage(this.lockImage, this.listX - this.lockImage.getWidth(), this.listY + (this.rowSpacing * i) + 4, Graphics.TOP | Graphics.LEFT);
                }
            }
            SoftKeyBar.drawSoftKeys(graphics, 0, true, (byte) 1, false, (byte) 3);
        }
        // The prompt text depends on the selection: texts[53] for a locked stage, texts[54] for
        // stage 0, and texts[52] for any other unlocked stage; the locked case also passes a
        // different soft-key flag.
        if (this.confirming) {
            if (!GameConfig.stageUnlocked[this.selected][0]) {
                ScreenDraw.drawAlphaBlock(graphics, 0, 0, 176, 208);
                this.dialog.drawFrame(graphics, 0, 104 - TextRenderer.getLineHeight(), 176, TextRenderer.getLineHeight() * 2);
                TextRenderer.drawBoxedString(graphics, GameCanvas.texts[53], -1, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                SoftKeyBar.drawSoftKeys(graphics, 0, false, (byte) 1, true, (byte) 3);
            } else if (this.selected == 0) {
                ScreenDraw.drawAlphaBlock(graphics, 0, 0, 176, 208);
                this.dialog.drawFrame(graphics, 0, 104 - TextRenderer.getLineHeight(), 176, TextRenderer.getLineHeight() * 2);
                TextRenderer.drawBoxedString(graphics, GameCanvas.texts[54], -1, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                SoftKeyBar.drawSoftKeys(graphics, 0, true, (byte) 1, true, (byte) 3);
            } else {
                ScreenDraw.drawAlphaBlock(graphics, 0, 0, 176, 208);
                this.dialog.drawFrame(graphics, 0, 104 - TextRenderer.getLineHeight(), 176, TextRenderer.getLineHeight() * 2);
                TextRenderer.drawBoxedString(graphics, GameCanvas.texts[52], -1, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                SoftKeyBar.drawSoftKeys(graphics, 0, true, (byte) 1, true, (byte) 3);
            }
        }
    }

    private void handleKey(int keyCode) {
        // While the prompt is open, -7 closes it; the confirm keys enter only an unlocked stage
        // and otherwise leave the prompt open.
        if (this.confirming) {
            switch (keyCode) {
                case -7:
                    this.confirming = false;
                    return;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    if (GameConfig.stageUnlocked[this.selected][0]) {
                        // Stage 0 goes to the scene chosen by (1, 2) with VillageScene2.variant
                        // reset to 0. Other stages store their index in GameConfig.levelIndex,
                        // which BouncingBullet reads when picking weapons, and go to (1, 3).
                        if (this.selected == 0) {
                            VillageScene2.variant = 0;
                            this.parent.scene.changeScene((byte) 1, (byte) 2, false, true);
                            return;
                        }
                        GameConfig.levelIndex = this.selected;
                        this.parent.scene.changeScene((byte) 1, (byte) 3, false, true);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else {
            switch (keyCode) {
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    this.confirming = true;
                    return;
                case -2:
                case Canvas.KEY_NUM8:
                    // Up and down wrap across the ten rows: down from 9 goes to 0 and up from 0
                    // goes to 9.
                    this.selected = this.selected >= 9 ? 0 : this.selected + 1;
                    return;
                case -1:
                case Canvas.KEY_NUM2:
                    this.selected = this.selected <= 0 ? 9 : this.selected - 1;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Maps an animation file and image index to the image file it uses; an unlisted path, or an
     * index without a case, returns null.
     */
    public final String resolvePath(String path, int index) {
        String imagePath = null;
        if (path.equals("/levelmap/BackGround.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/levelmap/UI_map_bg.png";
                    break;
                case 1:
                    imagePath = "/levelmap/UI_map2.png";
                    break;
                case 2:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 3:
                    imagePath = "/levelmap/UI_map3.png";
                    break;
            }
        } else if (path.equals("/levelmap/select.anu")) {
            imagePath = "/levelmap/UI_Map4.png";
        } else if (path.equals("/levelmap/BossBG.anu")) {
            imagePath = "/levelmap/UI_map3_fire.png";
        } else if (path.equals("/levelmap/newPoint.anu")) {
            imagePath = "/levelmap/UI_map1.png";
        } else if (path.equals("/levelmap/bigmap.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/levelmap/UI_map_bg.png";
                    break;
                case 1:
                    imagePath = "/levelmap/UI_map2.png";
                    break;
                case 2:
                    imagePath = "/menu/UI_01.png";
                    break;
            }
        } else if (path.equals("/levelmap/levelname.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/levelmap/text_map_name.png";
                    break;
                case 1:
                    imagePath = "/menu/g_num_5.png";
                    break;
            }
        } else if (path.equals("/menu/dialog.anu")) {
            imagePath = "/menu/dialog_material.png";
        }
        return imagePath;
    }
}
