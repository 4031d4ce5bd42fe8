/*
 * Runs the startup splash: it steps through a fixed list of phases, each showing a still logo or
 * the frame-by-frame logo animation, and then calls changeScene on the game. show() counts ticks
 * in each phase and calls advanceStep(). advanceStep() unloads the current phase's images via
 * hide(), sets phase from stepSequence and loads the next phase via update(), while
 * paint() draws whatever phase is current. The animation phase plays in one blocking loop inside
 * show() that forces its own repaints, and drawFrame() draws the current row of frameTable. When
 * the list runs out, release() drops every image and table.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene {
    /**
     * Phases to show, in order, with stepIndex pointing at the current one. With {0, 5} the still
     * logo plays first and the animation second, so phases 1, 2, 3, 4 and 6 are never entered from
     * this list.
     */
    private byte[] stepSequence = null;
    private short stepIndex = 0;
    /**
     * Counts show() ticks spent in the current phase; it is reset to 0 on every step change.
     */
    private short frameTimer = 0;
    private Image hornGameImage = null;
    private Image logoImage = null;
    private Image clipImage = null;
    private Image logo4Image;
    private Image backgroundImage;
    /**
     * Vertical offsets added to y 100 when drawFrame draws logoImages 0 to 4; e.g. offset 2 puts
     * the image centre at y 102 in animation coordinates.
     */
    private int[] frameOffsets = {16, 14, 5, 1, -3, -2, 2};
    /**
     * Selector values that choose what drawFrame draws in a column showing image 5: 18 gives
     * logo51Image, 15 gives logoImages[5], -2 gives logo52Image and 0 draws nothing.
     */
    private int[] shapeCodes = {18, 15, -2, 0};
    private int frameIndex = 0;
    /**
     * Time of the previous animation step; 0 means the loop has not taken a step yet.
     */
    private long lastTickTime;
    private Image[] logoImages;
    private int[][] frameTable;
    /**
     * Stays true until the last frame has played; paint() only blanks the screen once it is
     * false.
     */
    private boolean animating = true;
    /**
     * Minimum gap in ms between animation steps, enforced on top of each row's own delay.
     */
    private int frameDelay = 40;
    private Image logo51Image;
    private Image logo52Image;
    /**
     * X centres of the three animation columns, before the translate in paint().
     */
    private int[] xPositions = {35, 88, 140};

    /**
     * Starts in phase 0 and loads both the phase 0 images and the whole animation set, so the
     * animation phase needs no further loading.
     */
    public SplashScreen(final GameCanvas canvas) {
        super(canvas);
        sceneKind = 1;
        stepSequence = new byte[]{0, 5};
        state = 0;
        update();
        initFrames();
    }

    /**
     * Loads only what the current phase draws; a failed load prints the trace and leaves the field
     * null. Phase 3 starts the game's gauge and falls through to return. Phases 4, 5 and any
     * others load nothing here, since the animation images come from initFrames().
     */
    public final void update() {
        switch (state) {
            case 0:
                try {
                    logoImage = Image.createImage("/Gplus/gamelogo.png");
                    clipImage = Image.createImage("/Gplus/clip.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                try {
                    logo4Image = Image.createImage("/Gplus/logo4.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            case 2:
                try {
                    hornGameImage = ScreenDraw.loadImage("/logo/horngame.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 3:
                parent.scene.startVolume();
            case 4:
                return;
            default:
                return;
        }
    }

    /**
     * Draws the current phase on a 240 by 320 screen; with the HCENTER anchors, x 120 centres
     * images horizontally.
     */
    public final void paint(final Graphics g) {
        switch (state) {
            case 0:
                ScreenDraw.fillScreen(g, 0);
                g.drawImage(logoImage, 120, 10, Graphics.HCENTER | Graphics.TOP);
                // The clip image sits directly under the logo, so the logo's height sets its top.
                g.drawImage(clipImage, 120, 10 + logoImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
                return;
            case 1:
                ScreenDraw.fillScreen(g, 0xffffffff);
                g.drawImage(logo4Image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 2:
                ScreenDraw.fillScreen(g, 0xffffffff);
                g.drawImage(hornGameImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 5:
                if (true == animating) {
                    ScreenDraw.fillScreen(g, 0);
                    // drawFrame works in its own coordinates. Shifting the origin by (32, 56)
                    // places them on screen, and the reverse translate keeps later drawing
                    // unaffected.
                    g.translate(32, 56);
                    drawFrame(g);
                    g.translate(-32, -56);
                    return;
                } else {
                    // After the last frame, the animation phase only clears the screen to black.
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    return;
                }
            case 4:
            default:
                return;
            case 6:
                ScreenDraw.fillScreen(g, 0);
                g.drawImage(clipImage, 120, 80, Graphics.HCENTER | Graphics.TOP);
                // The caption goes 10 pixels below the clip image.
                TextRenderer.drawBoxedString(g, "手机游戏", 0xffffffff, 120, 80 + clipImage.getHeight() + 10, Graphics.HCENTER | Graphics.TOP);
                return;
        }
    }

    /**
     * A key press while GameView is paused only clears the pause flag. Otherwise only phase
     * 4 reacts, skipping straight to the next step; the other phases advance on their own timers.
     */
    public final void keyPressed(final int keyCode) {
        if (true == GameView.paused) {
            GameView.paused = false;
            return;
        }

        switch (state) {
            case 4:
                stepIndex++;
                frameTimer = 0;
                advanceStep();
                break;
        }
    }

    public final void keyReleased(final int keyCode) {
    }

    /**
     * Advances the splash once per tick. The timed phases count ticks and the check at the end
     * moves them on; phase 4 also counts ticks, but it only leaves on a key press.
     */
    public final void show() {
        switch (state) {
            case 0:
                frameTimer++;
                break;
            case 1:
                frameTimer++;
                break;
            case 2:
                frameTimer++;
                break;
            case 4:
                frameTimer++;
                break;
            case 5:
                // Plays the whole logo animation in one blocking loop
                while (true == animating) {
                    try {
                        // Holds the frame that was just painted for the delay in its column 6
                        // before moving on, so row 0 stays 500 ms and the last row 1000 ms.
                        Thread.sleep(frameTable[frameIndex][6]);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ++frameIndex;
                    // The first pass only records the time. Later passes sleep out the rest of
                    // frameDelay; with 40 ms and 15 ms already elapsed, it sleeps 25 ms.
                    if (lastTickTime == 0) {
                        lastTickTime = System.currentTimeMillis();
                    } else {
                        final long diff = System.currentTimeMillis() - lastTickTime;
                        if (diff < frameDelay) {
                            try {
                                Thread.sleep(frameDelay - diff);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        lastTickTime = System.currentTimeMillis();
                    }

                    // frameTable has 34 rows, so once row 33 has been held frameIndex reaches 34
                    // and the phase ends. advanceStep then leaves phase 0 with frameTimer 0, so
                    // the checks below do not advance a second time.
                    if (frameIndex >= frameTable.length) {
                        animating = false;
                        stepIndex++;
                        frameTimer = 0;
                        advanceStep();
                    }

                    // Paints each step synchronously, because this loop does not return until the
                    // animation ends.
                    parent.repaintNow();
                }
                break;
            case 6:
                frameTimer++;
                break;
        }

        // Phases 0, 1, 2 and 6 advance once frameTimer passes 30, that is on the 31st tick in the
        // phase. Phase 4 waits for a key, and phase 5 advances from inside its loop.
        if (state != 0 && state != 1 && state != 6) {
            if (state == 2) {
                if (frameTimer > 30) {
                    stepIndex++;
                    frameTimer = 0;
                    advanceStep();
                }
            }
        } else {
            if (frameTimer > 30) {
                stepIndex++;
                frameTimer = 0;
                advanceStep();
            }
        }
    }

    /**
     * Unloads the current phase before phase changes, because hide and update both
     * switch on phase. While steps remain it loads the next phase. After the last step it resets
     * its state, releases every resource and calls changeScene.
     */
    private void advanceStep() {
        hide();
        if (stepIndex < stepSequence.length) {
            state = stepSequence[stepIndex];
            update();
            return;
        }
        state = 0;
        frameTimer = 0;
        // stepSequence is set only in the constructor, so a finished splash cannot run its steps
        // again.
        stepSequence = null;
        release();
        System.gc();
        parent.scene.changeScene((byte) 1, (byte) 7, false, true);
    }

    /**
     * Drops the current phase's images so they can be collected. Phase 0 keeps logoImage and
     * clipImage, which release() clears later. Phase 3 clears the gauge and falls through. Phase 5
     * has no case and keeps its images until release().
     */
    public final void hide() {
        switch (state) {
            case 0:
                break;
            case 1:
                logo4Image = null;
                break;
            case 2:
                hornGameImage = null;
                break;
            case 3:
                parent.scene.releaseVolume();
            case 4:
                break;
            case 6:
                clipImage = null;
                break;
        }
    }

    public final void dispose() {
    }

    public final void pointerPressed(final int x, final int y) {
    }

    public final void pointerReleased(final int x, final int y) {
    }

    /**
     * Returns a replacement path only for the one .anu logo path and null for any other path;
     * index is ignored.
     */
    public final String resolvePath(final String path, final int index) {
        String resolved = null;
        if (path.equals("/logo/hornlogo.anu")) {
            resolved = "/logo/horngame.png";
        }
        return resolved;
    }

    /**
     * Builds frameTable from frameOffsets and shapeCodes, so both arrays must still be set; this
     * runs only from the constructor, before release() nulls them. A column with image -1 stays
     * empty, and image 5 takes a shapeCodes value in place of an offset. For example, row 0 draws
     * logoImages 2, 0 and 1 in columns 0, 1 and 2, each at offset 2, for 500 ms.
     */
    private void initFrames() {
        lastTickTime = 0;
        logo51Image = null;
        logo52Image = null;
        backgroundImage = null;

        // Each row: image and y offset for the three columns, then the frame delay in ms
        frameTable = new int[][]{new int[]{2, frameOffsets[6], 0, frameOffsets[6], 1, frameOffsets[6], 500}, new int[]{2, frameOffsets[2], 0, frameOffsets[2], 1, frameOffsets[2], 40}, new int[]{2, frameOffsets[1], 0, frameOffsets[1], 1, frameOffsets[1], 40}, new int[]{2, frameOffsets[0], 0, frameOffsets[0], 1, frameOffsets[0], 40, 2}, new int[]{-1, shapeCodes[0], -1, shapeCodes[0], -1, shapeCodes[0], 40}, new int[]{-1, shapeCodes[0], 5, shapeCodes[0], -1, shapeCodes[0], 40}, new int[]{-1, shapeCodes[0], 5, shapeCodes[1], -1, shapeCodes[0], 40}, new int[]{-1, shapeCodes[0], 5, shapeCodes[2], -1, shapeCodes[0], 40}, new int[]{-1, shapeCodes[0], 5, shapeCodes[3], -1, shapeCodes[0], 40}, new int[]{-1, shapeCodes[0], 5, shapeCodes[0], -1, shapeCodes[0], 40}, new int[]{-1, shapeCodes[0], 5, shapeCodes[1], 5, shapeCodes[0], 40, 1}, new int[]{-1, shapeCodes[0], 5, shapeCodes[2], 5, shapeCodes[1], 40}, new int[]{5, shapeCodes[0], 5, shapeCodes[3], 5, shapeCodes[2], 40}, new int[]{5, shapeCodes[1], 5, shapeCodes[0], 5, shapeCodes[3], 40}, new int[]{5, shapeCodes[2], 5, shapeCodes[1], 5, shapeCodes[0], 40}, new int[]{5, shapeCodes[3], 5, shapeCodes[2], 5, shapeCodes[1], 40}, new int[]{5, shapeCodes[0], 5, shapeCodes[3], 5, shapeCodes[2], 40}, new int[]{5, shapeCodes[1], 5, shapeCodes[0], 5, shapeCodes[3], 40}, new int[]{5, shapeCodes[2], 2, frameOffsets[0], 5, shapeCodes[0], 40}, new int[]{5, shapeCodes[3], 2, frameOffsets[1], 5, shapeCodes[1], 40}, new int[]{5, shapeCodes[0], 2, frameOffsets[2], 5, shapeCodes[2], 40}, new int[]{5, shapeCodes[1], 2, frameOffsets[3], 5, shapeCodes[3], 40}, new int[]{5, shapeCodes[2], 2, frameOffsets[4], 5, shapeCodes[0], 40}, new int[]{5, shapeCodes[3], 2, frameOffsets[5], 5, shapeCodes[1], 40}, new int[]{3, frameOffsets[0], 2, frameOffsets[6], 5, shapeCodes[2], 40}, new int[]{3, frameOffsets[1], 2, frameOffsets[6], 5, shapeCodes[3], 40}, new int[]{3, frameOffsets[2], 2, frameOffsets[6], 5, shapeCodes[0], 40}, new int[]{3, frameOffsets[3], 2, frameOffsets[6], 5, shapeCodes[1], 40}, new int[]{3, frameOffsets[4], 2, frameOffsets[6], 5, shapeCodes[2], 40}, new int[]{3, frameOffsets[5], 2, frameOffsets[6], 5, shapeCodes[3], 40}, new int[]{4, frameOffsets[0], 2, frameOffsets[6], 3, frameOffsets[6], 40}, new int[]{4, frameOffsets[1], 2, frameOffsets[6], 3, frameOffsets[6], 40}, new int[]{4, frameOffsets[2], 2, frameOffsets[6], 3, frameOffsets[6], 40}, new int[]{4, frameOffsets[6], 2, frameOffsets[6], 3, frameOffsets[6], 1000},};
        loadSplashImages();
    }

    /**
     * Loads the background, then logo0 to logo5 into logoImages by index, then logo51 and logo52.
     * The first IOException stops the rest and leaves the later images null.
     */
    private void loadSplashImages() {
        try {
            Image.createImage("/Gplus/soundAsk.png");
            backgroundImage = Image.createImage("/Gplus/bg.png");
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage(new StringBuffer().append("/Gplus/logo").append(i).append(".png").toString());
            }
            logo51Image = Image.createImage("/Gplus/logo51.png");
            logo52Image = Image.createImage("/Gplus/logo52.png");
        } catch (IOException e) {
            System.out.println("there is a error when init");
            e.printStackTrace();
        }

    }

    /**
     * Draws row frameIndex of frameTable: the background at the origin, then up to three images in
     * the columns at xPositions. Images 3 and 4 ignore their column and always use the left and
     * right centres, 35 and 140.
     */
    private void drawFrame(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            if (frameTable[frameIndex][i * 2] == -1) {
                continue;
            }
            int drawX = xPositions[i];
            if (frameTable[frameIndex][i * 2] == 3) {
                drawX = xPositions[0];
            } else if (frameTable[frameIndex][i * 2] == 4) {
                drawX = xPositions[2];
            }
            switch (frameTable[frameIndex][i * 2]) {
                case 5:
                    // Columns 1 and 2 shift logo51Image and logo52Image one pixel left.
                    int xOffset[] = {0, -1, -1};
                    if (frameTable[frameIndex][i * 2 + 1] == shapeCodes[0]) {
                        g.drawImage(logo51Image, drawX + xOffset[i], 73, Graphics.HCENTER | Graphics.TOP);
                    } else if (frameTable[frameIndex][i * 2 + 1] == shapeCodes[1]) {
                        // Value 15 draws logoImages[5] centred at y 100 with no offset; value 0
                        // matches no branch and draws nothing.
                        g.drawImage(logoImages[frameTable[frameIndex][i * 2]], drawX, 100, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (frameTable[frameIndex][i * 2 + 1] == shapeCodes[2]) {
                        g.drawImage(logo52Image, drawX + xOffset[i], 72, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                default:
                    // For example, image 0 with offset 16 in column 1 draws logoImages[0] centred
                    // at (88, 116), which is (120, 172) on screen after the translate.
                    g.drawImage(logoImages[frameTable[frameIndex][i * 2]], drawX, frameTable[frameIndex][i * 2 + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
                    break;
            }
        }

    }

    /**
     * Resets the animation counters, drops all images and tables, then stops the PlayerData
     * singleton. After this, paint() and drawFrame() cannot draw the splash, since their arrays
     * and images are null.
     */
    private void release() {
        frameIndex = 0;
        lastTickTime = 0;
        backgroundImage = null;
        frameOffsets = null;
        shapeCodes = null;
        logoImages = null;
        frameTable = null;
        logo51Image = null;
        logo52Image = null;
        xPositions = null;
        logoImage = null;
        clipImage = null;

        PlayerData.getInstance().stop();
    }
}
