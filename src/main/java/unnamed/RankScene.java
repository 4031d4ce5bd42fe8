/*
 * Runs a scrolling credits sequence. update builds the dialog helpers and a MenuState for the
 * text, advancing the loading bar after each step. Each paint calls drawCredits, which moves
 * through phases: phase 0 prepares the first text, phases 1 to 3 each scroll one text up the
 * screen, and the end of phase 3 changes scene. Holding key -1 or 50 speeds the scrolling up, and
 * releasing any key slows it again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RankScene extends Scene {

    /**
     * While true, keys go to the DialogBox and pointer releases are ignored.
     */
    private boolean inDialog = false;

    private DrawUtil textBox = null;

    private DialogBox dialogBox = null;

    private MenuState stageAssets = null;

    private String[] lines = null;

    private int textY = 0;

    private int scrollSpeed = 1;

    private int textHeight = 0;

    private int phase = 0;

    public RankScene(GameCanvas parent) {
        super(parent);
    }

    public final void update() {
        try {
            textBox = new DrawUtil(parent);
            parent.scene.transition.step();

            dialogBox = new DialogBox(this, textBox);

            parent.scene.transition.step();

            stageAssets = new MenuState(parent);
            parent.scene.transition.step();

            phase = 0;

            parent.scene.transition.finish();

        } catch (Exception e) {

            e.printStackTrace();
            // Also called when an earlier step throws, so the loading screen always ends.
            parent.scene.transition.finish();
        }
    }

    public final void paint(Graphics g) {
        drawCredits(g);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
        // A pointer release acts like a key release and puts scrolling back to normal speed.
        if (!inDialog) {
            keyReleased(0);
        }
    }

    public final void keyPressed(int keyCode) {
        // While paused, a key press only unpauses and is handled no further.
        if (GameView.paused == true) {
            GameView.paused = false;
            return;
        }
        if (inDialog) {
            dialogBox.handleKey(keyCode);
            // Once the DialogBox reports finished, inDialog is cleared and the box is released.
            if (dialogBox.finished) {
                inDialog = false;
                dialogBox.release();

                return;
            }
        } else {
            switch (keyCode) {
            default:
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Scrolls five times faster until a key is released. Each new text starts at speed
                // 1 again.
                scrollSpeed = 5;

                break;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (!inDialog) {
            scrollSpeed = 1;

        }
    }

    public final void show() {
    }

    public final void hide() {
        // Drops the caches and references, so update must run again before the scene paints.
        ObjectPool.clearTileSetCache();

        textBox = null;
        dialogBox = null;
        stageAssets = null;
        AnimLoader.clearCache();
        System.gc();
    }

    private void finishCredits() {
        parent.scene.changeScene((byte) 1, (byte) 7, false, true);
    }

    // Scrolls three text pages upwards one after another, then leaves the scene.
    private void drawCredits(Graphics g) {
        // Each text starts at y 208 and leaves its phase once textY + textHeight reaches 0, that
        // is, when its last line has passed the top. For 10 lines with a line advance of 14,
        // textHeight is 140, so at speed 1 this takes 348 frames.
        switch (phase) {
        case 0:

            // Phase 0 only clears the screen and loads string 155; scrolling starts on the next
            // paint.
            ScreenDraw.fillScreen(g, 0);
            lines = parent.renderer.splitText(stageAssets.dialogText[155],
                    156);

            textY = 208;
            textHeight = TextRenderer.getLineAdvance() * lines.length;
            scrollSpeed = 1;

            phase++;
            break;
        case 1:

            ScreenDraw.fillScreen(g, 0);
            g.setColor(0xffffff);
            // The clip keeps rows 188 and below black.
            g.setClip(0, 0, 176,
                    188);

            for (int i = 0; i < lines.length; i++) {
                // This text is drawn left-aligned at x 10; the later ones are centred on x 88.
                g.drawString(lines[i], 10, textY
                        + i * TextRenderer.getLineAdvance(),
                        Graphics.LEFT | Graphics.TOP);
            }

            textY -= scrollSpeed;

            if (textY + textHeight <= 0) {
                // Strings 157 and then 158 follow; string 156 is not shown.
                lines = parent.renderer.splitText(stageAssets.dialogText[157],
                        156);

                textY = 208;
                textHeight = TextRenderer.getLineAdvance() * lines.length;

                scrollSpeed = 1;
                phase++;

                break;
            }

            break;
        case 2:

            ScreenDraw.fillScreen(g, 0);
            g.setColor(0xffffff);
            g.setClip(0, 0, 176,
                    188);

            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 88, textY
                        + i * TextRenderer.getLineAdvance(), Graphics.HCENTER
                        | Graphics.TOP);
            }

            textY -= scrollSpeed;

            if (textY + textHeight <= 0) {
                lines = parent.renderer.splitText(stageAssets.dialogText[158],
                        156);

                textY = 208;
                textHeight = TextRenderer.getLineAdvance() * lines.length;

                scrollSpeed = 1;
                phase++;

                break;
            }

            break;
        case 3:

            ScreenDraw.fillScreen(g, 0);
            g.setColor(0xffffff);
            g.setClip(0, 0, 176,
                    188);

            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 88, textY
                        + i * TextRenderer.getLineAdvance(), Graphics.HCENTER
                        | Graphics.TOP);
            }

            textY -= scrollSpeed;

            if (textY + textHeight <= 0) {
                finishCredits();

                break;
            }

            break;
        default:
            break;
        }
    }

    public final void dispose() {
    }

    /**
     * Maps an animation file and an image index to the image file to load. An unlisted index gives
     * null, and an unlisted name is logged and also gives null.
     */
    public final String resolvePath(String sImgName, int index) {
        String resolved = null;
        if (sImgName.equals("/village/player.anu")) {
            resolved = "/village/Ani_WK_Run.png";
        } else if (sImgName.equals("/village/building_0.anu")) {
            switch (index) {
            case 0:
                resolved = "/village/building_0.png";
                break;

            case 1:
                resolved = "/village/building_1.png";
                break;
            }
        } else if (sImgName.equals("/village/Sprite_Village.anu")) {
            resolved = "/village/sprite_Village.png";
        } else if (sImgName.equals("/menu/dialog.anu")) {
            resolved = "/menu/dialog_material.png";
        } else if (sImgName.equals("/village/Fire_Village.anu")) {
            resolved = "/village/Fire_Village.png";
        } else if (sImgName.equals("/menu/DialogPush5.anu")) {
            resolved = "/menu/UI_PhoneKey.png";
        } else if (sImgName.equals("/village/Earth.anu")) {
            resolved = "/village/Earth.png";
        } else if (sImgName.equals("/menu/Text_skip.anu")) {
            switch (index) {
            case 0:
                resolved = "/menu/text_skip.png";
                break;

            case 1:
                resolved = "/menu/dialog_material.png";
                break;
            }
        } else {
            GameCanvas.log("error! villageScene sImgName null");
        }
        return resolved;
    }
}
