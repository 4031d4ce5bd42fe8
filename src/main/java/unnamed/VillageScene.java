/*
 * Shows the ending credits as three texts scrolling up the screen, one after another, taken from
 * scriptData.dialogText entries 155, 157 and 158. Each paint moves the text by scrollSpeed, which goes
 * from 1 to 5 while up or 2 is held and back to 1 on any key or pointer release. stage chooses
 * which text is drawn. Stage 0 only prepares the first text, and when the last text has scrolled
 * away the game switches scene. Key presses go to a DialogBox instead while inDialog is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class VillageScene extends Scene {

    private boolean inDialog = false;
    private DrawUtil textBox = null;
    private DialogBox dialogBox = null;
    private MenuState scriptData = null;
    private String[] lines = null;
    /**
     * The y of the first credit line. It starts at 208, below the visible area, and falls by
     * scrollSpeed on each paint.
     */
    private int scrollY = 0;
    private int scrollSpeed = 1;
    /**
     * The pixel height of the current block, lines times line height. It tells when the whole
     * block has passed the top.
     */
    private int textHeight = 0;
    /**
     * 0 sets up the first text. 1 to 3 each scroll one text, and finishing stage 3 changes scene.
     */
    private int stage = 0;

    public VillageScene(GameCanvas gc) {
        super(gc);
    }

    @Override
    public void update() {
        // The transition advances once per object built, so its progress follows the loading.
        // finish() runs on both paths, so a failed load does not leave the transition hanging.
        try {
            textBox = new DrawUtil(parent);
            parent.scene.transition.step();

            dialogBox = new DialogBox(this, textBox);
            parent.scene.transition.step();

            scriptData = new MenuState(parent);
            parent.scene.transition.step();

            stage = 0; // init credits
            parent.scene.transition.finish();

        } catch (Exception e) {
            e.printStackTrace();
            parent.scene.transition.finish();
        }
    }

    @Override
    public void paint(Graphics g) {
        drawCredits(g);
    }

    @Override
    public void pointerPressed(int x, int y) {
    }

    @Override
    public void pointerReleased(int x, int y) {
        // A pointer release acts like a key release, dropping the scroll speed back to 1.
        if (!inDialog) {
            keyReleased(0);
        }
    }

    @Override
    public void keyPressed(int key) {
        // The first key press after the pause flag is set only clears the flag and is otherwise
        // ignored.
        if (GameView.paused) {
            GameView.paused = false;
            return;
        }

        // The dialog box is released and left as soon as it reports finished after a key.
        if (inDialog) {
            dialogBox.handleKey(key);
            if (dialogBox.finished) {
                inDialog = false;
                dialogBox.release();
            }
        } else {
            switch (key) {
                // Up or 2 speeds the scroll to 5 pixels per paint until a key is released.
                case -1:
                case Canvas.KEY_NUM2:
                    scrollSpeed = 5;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void keyReleased(int key) {
        if (!inDialog) {
            scrollSpeed = 1;
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void hide() {
        ObjectPool.clearTileSetCache();
        textBox = null;
        dialogBox = null;
        scriptData = null;
        AnimLoader.clearCache();
        System.gc();
    }

    @Override
    public void show() {
    }

    private void changeScene() {
        // New Game ends here: the battle starts at level 0, which only New Game reaches.
        GameConfig.levelIndex = 0;
        parent.scene.changeScene((byte) 1, (byte) 3, false, true);
    }

    private void drawCredits(Graphics g) {
        switch (stage) {
            case 0: {
                ScreenDraw.fillScreen(g, 0);
                // Wraps the text to 156 pixels, which leaves a 10-pixel margin on each side of the
                // 176-wide screen. This paint only clears the screen; scrolling starts on the next
                // one.
                lines = parent.renderer.splitText(scriptData.dialogText[155], 156);
                scrollY = 208;
                textHeight = lines.length * TextRenderer.getLineAdvance();
                scrollSpeed = 1;
                stage++;

                return;
            }
            case 1: {
                ScreenDraw.fillScreen(g, 0);
                g.setColor(0xffffff);
                // Clips to the top 188 pixels, so lines passing through the bottom 20 pixels are
                // hidden.
                g.setClip(0, 0, 176, 188);

                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], 10, scrollY + i * TextRenderer.getLineAdvance(), g.TOP | g.LEFT);
                }

                scrollY -= scrollSpeed;

                // Example: 10 lines at height 16 give textHeight 160. At speed 1 the block needs
                // 368 paints to go from 208 to -160, and then the next text loads at 208.
                if (scrollY + textHeight <= 0) {
                    lines = parent.renderer.splitText(scriptData.dialogText[157], 156);
                    scrollY = 208;
                    textHeight = lines.length * TextRenderer.getLineAdvance();
                    scrollSpeed = 1;
                    stage++;
                    return;
                }
                break;
            }
            case 2: {
                ScreenDraw.fillScreen(g, 0);
                g.setColor(0xffffff);
                g.setClip(0, 0, 176, 188);

                for (int i = 0; i < lines.length; i++) {
                    // Stages 2 and 3 centre each line at x=88. Stage 1 aligns its lines left at
                    // x=10.
                    g.drawString(lines[i], 88, scrollY + i * TextRenderer.getLineAdvance(), g.TOP | g.HCENTER);
                }

                scrollY -= scrollSpeed;

                if (scrollY + textHeight <= 0) {
                    lines = parent.renderer.splitText(scriptData.dialogText[158], 156);
                    scrollY = 208;
                    textHeight = lines.length * TextRenderer.getLineAdvance();
                    scrollSpeed = 1;
                    stage++;
                    return;
                }
                break;
            }
            case 3: {
                ScreenDraw.fillScreen(g, 0);
                g.setColor(0xffffff);
                g.setClip(0, 0, 176, 188);

                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], 88, scrollY + i * TextRenderer.getLineAdvance(), g.TOP | g.HCENTER);
                }

                scrollY -= scrollSpeed;

                if (scrollY + textHeight <= 0) {
                    // There is no stage++ here, so once the last block has passed, each further
                    // paint calls changeScene again.
                    changeScene();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps each animation resource to the image file it loads. An unknown name logs an error and
     * returns null. building_0 or Text_skip with an index other than 0 or 1 returns null without a
     * log.
     */
    public String resolvePath(String sResName, int idx) {
        String filename = null;
        if (sResName.equals("/village/player.anu")) {
            filename = "/village/Ani_WK_Run.png";
        } else if (sResName.equals("/village/building_0.anu")) {
            switch (idx) {
                case 0:
                    filename = "/village/building_0.png";
                    break;
                case 1:
                    filename = "/village/building_1.png";
                    break;
            }
        } else if (sResName.equals("/village/Sprite_Village.anu")) {
            filename = "/village/sprite_Village.png";
        } else if (sResName.equals("/menu/dialog.anu")) {
            filename = "/menu/dialog_material.png";
        } else if (sResName.equals("/village/Fire_Village.anu")) {
            filename = "/village/Fire_Village.png";
        } else if (sResName.equals("/menu/DialogPush5.anu")) {
            filename = "/menu/UI_PhoneKey.png";
        } else if (sResName.equals("/village/Earth.anu")) {
            filename = "/village/Earth.png";
        } else if (sResName.equals("/menu/Text_skip.anu")) {
            switch (idx) {
                case 0:
                    filename = "/menu/text_skip.png";
                    break;

                case 1:
                    filename = "/menu/dialog_material.png";
                    break;
            }
        } else {
            GameCanvas.log("error! villageScene sImgName null");
        }

        return filename;
    }
}
