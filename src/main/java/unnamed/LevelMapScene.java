/*
 * Shows a level-select list of ten areas drawn from one vertical strip image of names. A cursor
 * animation marks the selected row on both sides, and a lock icon sits beside areas whose
 * GameConfig.stageUnlocked[i][0] is false. Keys move the selection with wrap-around. Select opens a
 * message box for the chosen area, and a second select starts that area if it is unlocked.
 * menuOpen and confirming together choose the message painted over the list and how handleKey
 * reads the next key. The right soft key opens an exit confirmation, which leads back to scene
 * (1,0).
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMapScene extends Scene {

    private DialogBox2 dialog = null;

    private AnimatedSprite cursor = null;

    private int nameX = 30;
    private int firstY = 35;
    private int itemHeight = 215;

    private Image background = null;

    private boolean menuOpen = false;
    private boolean confirming = false;

    /**
     * Row index from 0 to 9. The up and down keys wrap between these ends.
     */
    private int selected = 0;
    private int selectX = 0;
    private int selectY = 0;
    private Image mapNameImage = null;
    private Image lockImage = null;
    private int itemCount = 0;
    /**
     * Row height plus a 5-pixel gap. Every row position and the cursor step use it.
     */
    private int rowStride = 0;

    public LevelMapScene(GameCanvas gc) {
        super(gc);
    }

    @Override
    public void update() {
        try {
            background = ScreenDraw.loadImage("/menu/mainmenu_bg.png");
            mapNameImage = ScreenDraw.loadImage("/levelmap/text_map_name.png");
            lockImage = ScreenDraw.loadImage("/menu/magiclock.png");

            cursor = new AnimatedSprite(AnimLoader.loadAnimation("/levelmap/select.anu", false, this), 120, 160);

            cursor.setAnimation(0);
            // Set again whenever the cursor animation stops; see drawMap.
            cursor.loopFrame = -1;

            parent.scene.transition.step();

            selected = 0;
            // Shift binds looser than minus, so this is (240 - width) >> 1, which centres the
            // strip: a 160-wide image gives x=40.
            nameX = 240 - mapNameImage.getWidth() >> 1;
            firstY = 50;
            // The strip holds ten names stacked vertically, so each row is one tenth of its
            // height.
            itemHeight = mapNameImage.getHeight() / 10;
            itemCount = 10;
            rowStride = itemHeight + 5;
            selectX = nameX - 20;
            // The cursor is drawn at mid-row height and 20 pixels left of the names. A second copy
            // is drawn to the right in drawMap.
            selectY = firstY + (itemHeight >> 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if loading failed, so the transition still finishes.
        parent.scene.transition.step();
        dialog = new DialogBox2(parent);
        parent.scene.transition.step();
        parent.scene.transition.finish();
    }

    @Override
    public void paint(Graphics g) {

        drawMap(g);
    }

    @Override
    public void pointerPressed(int x, int y) {
    }

    @Override
    public void pointerReleased(int x, int y) {
    }

    @Override
    public void keyPressed(int keyCode) {
        if (GameView.paused) {
            GameView.paused = false;
            return;
        }
        handleKey(keyCode);
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void hide() {
        dialog = null;
        cursor = null;
        background = null;
        AnimLoader.clearCache();
        System.gc();
    }

    @Override
    public void show() {
    }

    private void drawMap(Graphics g) {
        ScreenDraw.resetClip(g);

        g.drawImage(background, 0, 0, g.TOP | g.LEFT);
        // A title bar one line tall plus padding across the top, with texts[44] centred in it.
        dialog.paintBox(g, 0, 5, 240, TextRenderer.getLineHeight() + 10);

        g.setColor(0xffffff);
        TextRenderer.drawAnchored(g, GameCanvas.texts[44], 120, 10, g.HCENTER | g.TOP);

        // paintBox leaves the clip on one corner, so it is cleared again before the cursor is
        // drawn.
        ScreenDraw.resetClip(g);

        // Both cursors move down by rowStride per selected row. The right one sits 40 pixels past
        // the strip's width from the left one.
        cursor.draw(g, selectX, selectY + selected * rowStride);
        cursor.draw(g, selectX + mapNameImage.getWidth() + 40, selectY + selected * rowStride);

        cursor.nextFrame();

        // Restarts action 0 whenever the sprite reports it is no longer playing, so the cursor
        // keeps animating.
        if (!cursor.playing) {
            cursor.setAnimation(0);
            cursor.loopFrame = -1;
        }

        if (itemCount <= 10) {
            for (int i = 0; i < itemCount; i++) {

                g.setClip(nameX, firstY + i * rowStride, mapNameImage.getWidth(), itemHeight);
                // The clip shows one row on screen, and the whole strip is shifted so that row
                // lands inside it. Example with itemHeight 20 and i=3: the clip starts at y
                // 50+75=125, and the image top is 50+3·5=65, so strip row 3 (image y 60) lands at
                // 65+60=125.
                g.drawImage(mapNameImage, nameX, firstY + i * (rowStride - itemHeight), g.TOP | g.LEFT);

                if (!GameConfig.stageUnlocked[i][0]) {
                    // The lock sits just left of the name, 4 pixels below the row's top.
                    g.setClip(nameX - lockImage.getWidth(), firstY + i * rowStride + 4, lockImage.getWidth(), lockImage.getHeight());
                    g.drawImage(lockImage, nameX - lockImage.getWidth(), firstY + i * rowStride + 4, g.TOP | g.LEFT);
                }
            }

            SoftKeys.drawSoftKeyBar(g, 0, true, (byte) 1, true, (byte) 3);
        }

        if (menuOpen) {
            // The exit confirmation uses the fixed paintMessage box and returns early, so no area
            // message is drawn over it.
            if (confirming) {

                dialog.paintMessage(g, false, GameCanvas.texts[26] + GameCanvas.texts[23], 0x0, true, (byte) 1, true, (byte) 2);
                return;
            }

            // For a locked area the left soft key is hidden, matching handleKey, which ignores
            // select while the area is locked.
            if (!GameConfig.stageUnlocked[selected][0]) {
                ScreenDraw.drawAlphaBlock(g, 0, 0, 240, 320);
                dialog.paintBox(g, 0, 160 - TextRenderer.getLineHeight(), 240, TextRenderer.getLineHeight() * 2);
                TextRenderer.drawBoxedString(g, GameCanvas.texts[53], -1, 120, 160, g.VCENTER | g.HCENTER);
                SoftKeys.drawSoftKeyBar(g, 0, false, (byte) 1, true, (byte) 3);
                return;
            }

            // Area 0 gets its own message because selecting it opens the story scene instead of an
            // area.
            if (selected == 0) {
                ScreenDraw.drawAlphaBlock(g, 0, 0, 240, 320);
                dialog.paintBox(g, 0, 160 - TextRenderer.getLineHeight(), 240, TextRenderer.getLineHeight() * 2);
                TextRenderer.drawBoxedString(g, GameCanvas.texts[54], -1, 120, 160, g.VCENTER | g.HCENTER);
                SoftKeys.drawSoftKeyBar(g, 0, true, (byte) 1, true, (byte) 3);
                return;
            }

            ScreenDraw.drawAlphaBlock(g, 0, 0, 240, 320);
            dialog.paintBox(g, 0, 160 - TextRenderer.getLineHeight(), 240, TextRenderer.getLineHeight() * 2);
            TextRenderer.drawBoxedString(g, GameCanvas.texts[52], -1, 120, 160, g.VCENTER | g.HCENTER);
            SoftKeys.drawSoftKeyBar(g, 0, true, (byte) 1, true, (byte) 3);
        }

    }

    /**
     * Key codes -7 and -6 are the right and left soft keys per the comments below. -5, -1 and -2
     * sit with 5, 2 and 8 as their select, up and down equivalents.
     */
    private void handleKey(int keyCode) {
        if (menuOpen) {
            // While confirming, only cancel or select act; any other key is ignored.
            if (confirming) {
                switch (keyCode) {
                    case -7:
                        menuOpen = false;
                        confirming = false;
                        break;

                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        parent.scene.changeScene((byte) 1, (byte) 0, false, false);
                        return;
                }
                return;
            }
            switch (keyCode) {
                case -7:
                    menuOpen = false;
                    break;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // Area 0 resets VillageScene2.variant and opens scene (1,2). Other areas store their
                    // index in GameConfig.levelIndex and open scene (1,3). Locked areas leave the
                    // message open.
                    if (GameConfig.stageUnlocked[selected][0]) {
                        if (selected == 0) {
                            VillageScene2.variant = 0;
                            parent.scene.changeScene((byte) 1, (byte) 2, false, true);
                            return;
                        }
                        GameConfig.levelIndex = selected;
                        parent.scene.changeScene((byte) 1, (byte) 3, false, true);
                        return;
                    }
                    break;
            }
            return;
        }
        switch (keyCode) {
            case -7:    // softkey right
                // back
                if (confirming) {
                    menuOpen = false;
                    confirming = false;
                    return;
                }
                menuOpen = true;
                confirming = true;
                // With false nothing is opened. The confirmation is then painted through the
                // non-animated paintMessage path in drawMap.
                dialog.openDialogWhen(false);
                return;
            case -6:  // softkey left
            case -5:
            case Canvas.KEY_NUM5:
                menuOpen = true;
                return;
            case -1:
            case Canvas.KEY_NUM2:
                // Wraps upward: from row 0 the selection goes to row 9.
                if (selected <= 0) {
                    selected = 9;
                } else {
                    selected--;
                }
                return;
            case -2:
            case Canvas.KEY_NUM8:
                // Wraps downward: from row 9 the selection goes to row 0.
                if (selected >= 9) {
                    selected = 0;
                } else {
                    selected++;
                }
                return;

        }
    }

    /**
     * Maps each animation resource to its image file. Unknown names, and unlisted indices for
     * multi-image resources, return null.
     */
    public String resolvePath(String path, int index) {
        String imagePath = null;
        if (path.equals("/levelmap/BackGround.anu")) {
            switch (index) {
                case 0:
                    imagePath = "/levelmap/UI_map3.png";
                    break;
                case 1:
                    imagePath = "/menu/UI_01.png";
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
