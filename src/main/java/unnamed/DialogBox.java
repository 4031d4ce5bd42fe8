/*
 * Shows a scripted conversation at the bottom of a 176 by 208 screen, where each script row picks
 * a portrait, a side, a body text and an optional speaker name. start() loads a script and
 * layout() prepares the current row by wrapping its text and placing the name box and portrait.
 * render() slides the portrait in and draws the box, and handleKey() moves to the next row or ends
 * the dialog. render() draws nothing while needsLayout is set, so layout() must run after start()
 * and after each advance. Static helpers draw a single line that is centred, or that scrolls when
 * it is too wide.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {
    private Scene owner = null;
    private AnimatedSprite dialogSprite = null;
    private AnimatedSprite skipSprite = null;
    private int blinkTimer = 0;
    private AnimatedSprite pushSprite = null;
    private int dialogX = 0;
    private int dialogY = 0;
    private int nameBoxX = 0;
    private int nameBoxY = 0;
    private int portraitX = 0;
    private int portraitY = 0;
    private int textX = 0;
    private int textY = 0;
    private int scriptIndex = 0;
    /**
     * Each row is {portrait index into images, side 0 or 1, index into texts, index into
     * GameCanvas.texts or -1}.
     */
    private int[][] script = null;
    public String[] texts = null;
    private Image[] images = null;
    public boolean needsLayout = false;
    private boolean slidingIn = false;

    /**
     * True when no script has started, the last row is done, or key -7 ended the dialog.
     */
    public boolean finished = true;
    /**
     * Shared by every caller of drawCenteredText, so scrolling text keeps its position between
     * calls.
     */
    private static int textAnchorX = 0;

    /**
     * Loads the three sprites. An exception is printed and leaves the remaining sprites null, and
     * the DrawUtil is not kept.
     */
    public DialogBox(final Scene owner, final DrawUtil textBox) {
        try {
            this.owner = owner;

            dialogSprite = new AnimatedSprite(AnimLoader.loadAnimation("/menu/dialog.anu", false, this.owner), 0, 0);
            dialogSprite.setAnimation(0);
            dialogSprite.loopFrame = -1;

            skipSprite = new AnimatedSprite(AnimLoader.loadAnimation("/menu/Text_skip.anu", false, this.owner), 0, 0);
            skipSprite.setAnimation(0);
            skipSprite.loopFrame = -1;

            pushSprite = new AnimatedSprite(AnimLoader.loadAnimation("/menu/DialogPush5.anu", false, this.owner), 0, 0);
            pushSprite.setAnimation(0);
            pushSprite.loopFrame = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets to the first row and fixed positions and marks the text renderer busy; the three
     * arrays are stored as given, not copied.
     */
    public final void start(final int[][] script, final String[] texts, final Image[] images) {
        this.script = script;
        this.texts = texts;
        this.images = images;
        finished = false;
        needsLayout = true;
        owner.parent.renderer.pagePending = true;
        scriptIndex = 0;
        blinkTimer = 0;
        dialogX = 88;
        dialogY = 208;
        nameBoxX = 10;
        nameBoxY = 136;
        textX = 7;
        textY = 159;
    }

    /**
     * Does nothing until layout() has run for the current row.
     */
    public final void render(final Graphics g) {
        if (needsLayout == true) {
            return;
        }
        if (slidingIn == true) {
            // Slide the portrait in from its side
            switch (script[scriptIndex][1]) {
                // Side 0 moves in from the left 10 px per frame until x 0; e.g. a 100 px image
                // starts at -100 and arrives after 10 frames. Side 1 moves in from x 176 until its
                // right edge meets 176.
                case 0:
                    portraitX += 10;
                    if (portraitX >= 0) {
                        portraitX = 0;
                    }
                    break;
                case 1:
                    portraitX -= 10;
                    if (portraitX <= 176 - images[script[scriptIndex][0]].getWidth()) {
                        portraitX = 176 - images[script[scriptIndex][0]].getWidth();
                    }
                    break;
                default:
                    break;
            }
            // The clip keeps the portrait inside its own rectangle and is reset before the box is
            // drawn.
            g.setClip(portraitX, portraitY, images[script[scriptIndex][0]].getWidth(), images[script[scriptIndex][0]].getHeight());
            g.drawImage(images[script[scriptIndex][0]], portraitX, portraitY, Graphics.TOP | Graphics.LEFT);
        }
        ScreenDraw.resetClip(g);
        ScreenDraw.drawAlphaBlock(g, 0, 154, 176, 208);
        dialogSprite.draw(g, dialogX, dialogY);
        dialogSprite.nextFrame();

        int nameIndex;
        // The speaker name goes 25 px right of nameBoxX, which layout() sets per side.
        if ((nameIndex = script[scriptIndex][3]) != -1) {
            g.setColor(0xffffffff);
            GameCanvas.fontData.drawText(g, GameCanvas.texts[nameIndex], nameBoxX + 25, nameBoxY, Graphics.HCENTER | Graphics.TOP);
        }

        TextRenderer.applyFont(g);
        owner.parent.renderer.drawTextColored(g, 0xffffffff, 0xffff00);
        // blinkTimer cycles 0 to 9 and the skip sprite shows on 5 to 9, so it blinks every five
        // frames.
        blinkTimer++;
        blinkTimer %= 10;
        if (blinkTimer >= 5) {
            ScreenDraw.resetClip(g);
            skipSprite.draw(g, 156, 206);
        }
    }

    /**
     * Runs once per row. It wraps the body text into a 116 px area at (7, 159) and sets the box
     * frame, the name position and the portrait start for the row's side. A null images array, an
     * out-of-range index or a null portrait shows the row without a slide.
     */
    public final void layout() {
        if (needsLayout == true) {
            owner.parent.renderer.setText(texts[script[scriptIndex][2]], textX, textY, 116, 2);
            if (images == null || script[scriptIndex][0] < 0 || script[scriptIndex][0] >= images.length || images[script[scriptIndex][0]] == null) {
                slidingIn = false;
                switch (script[scriptIndex][1]) {
                    case 0:
                        dialogSprite.setAnimation(0);
                        dialogSprite.loopFrame = -1;
                        nameBoxX = 114;
                        nameBoxY = 143;
                        break;
                    case 1:
                        dialogSprite.setAnimation(1);
                        dialogSprite.loopFrame = -1;
                        nameBoxX = 14;
                        nameBoxY = 143;
                        break;
                    default:
                        break;
                }
            } else {
                slidingIn = true;
                switch (script[scriptIndex][1]) {
                    case 0:
                        dialogSprite.setAnimation(0);
                        dialogSprite.loopFrame = -1;
                        nameBoxX = 112;
                        nameBoxY = 143;
                        // The portrait starts just off the left edge with its bottom at y 154, the
                        // top of the dialog area.
                        portraitX = -images[script[scriptIndex][0]].getWidth();
                        portraitY = 154 - images[script[scriptIndex][0]].getHeight();
                        break;
                    case 1:
                        dialogSprite.setAnimation(1);
                        dialogSprite.loopFrame = -1;
                        nameBoxX = 14;
                        nameBoxY = 143;
                        // For side 1 the portrait starts just off the right edge.
                        portraitX = 176;
                        portraitY = 154 - images[script[scriptIndex][0]].getHeight();
                        break;
                    default:
                        break;
                }
            }
            needsLayout = false;
            return;
        }
    }

    /**
     * Keys -5, -2 and 53 move to the next row only on the text renderer's last page with no page
     * pending, and nextPage runs on every such press. Passing the last row, or pressing key -7, sets
     * finished.
     */
    public final void handleKey(final int key) {
        switch (key) {
            case -5:
            case -2:
            case Canvas.KEY_NUM5:
                if (owner.parent.renderer.isLastPage() == true && owner.parent.renderer.pagePending == false) {
                    scriptIndex++;
                    if (scriptIndex < script.length) {
                        needsLayout = true;
                    } else {
                        finished = true;
                    }
                }
                owner.parent.renderer.nextPage();
                break;
            case -7:
                finished = true;
                break;
        }
    }

    public final void release() {
        this.script = null;
        this.texts = null;
        this.images = null;
    }

    /**
     * Draws text clipped to a box two lines tall. The text scrolls when its width plus twice the
     * padding reaches the box width: the anchor moves 3 px left per call and, once the text is
     * fully past the left edge, restarts at the right edge. Otherwise it is centred; e.g. x 20,
     * width 200 and text 100 wide give anchor 70.
     */
    public static void drawCenteredText(final Graphics g, final String text, final int color, final int x, final int y, final int width) {
        final int textWidth = TextRenderer.getStringWidth(text);
        int tooWide = 0;
        if (textWidth + TextRenderer.getPadding() * 2 >= width) {
            tooWide = 1;
        }
        // Text too wide for the box scrolls; otherwise it is centered
        if (tooWide != 0) {
            textAnchorX -= 3;
            if (textAnchorX <= x - textWidth) {
                textAnchorX = x + width;
            }
        } else {
            textAnchorX = x + (width - textWidth >> 1);
        }
        g.setClip(x, y, width, TextRenderer.getLineHeight() * 2);
        g.setColor(color);
        g.drawString(text, textAnchorX, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Places the shared anchor at screenCenter plus delta, and the next scrolling call moves on
     * from there.
     */
    public static void setTextAnchor(final int screenCenter, final int delta) {
        textAnchorX = screenCenter + delta;
    }
}
