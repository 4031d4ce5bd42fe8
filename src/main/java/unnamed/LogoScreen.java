/*
 * Startup scene that shows a series of logo screens, each for a fixed number of ticks, and then
 * switches to the next scene. sequence lists the states to visit; nextStage frees the images of
 * the state being left through hide, then loads the next state's images through update, and paint
 * draws according to the current state. The clip image loaded for state 0 is kept through state 6,
 * which loads nothing of its own and draws it again, so state 6 depends on state 0 having run
 * first.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends Scene
{

    public LogoScreen(GameCanvas canvas)
    {
        super(canvas);
        sequence = null;
        stage = 0;
        stageTicks = 0;
        hornLogo = null;
        gameLogo = null;
        clipImage = null;
        altLogo = null;
        sceneKind = 1L;
        // States shown in turn: 0, 6, 1, then 2; stage indexes this array.
        sequence = (new byte[] {
            0, 6, 1, 2
        });
        state = 0;
        // Loads the first state's images before the first paint.
        update();
    }

    /**
     * Loads the resources of the current state; a failed load is printed and leaves that image
     * null. State 3 loads help through the parent's scene instead of an image.
     */
    public final void update()
    {
        switch (state)
        {
            case 0:
                try
                {
                    gameLogo = Image.createImage("/Gplus/gamelogo.png");
                    clipImage = Image.createImage("/Gplus/clip.png");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                break;

            case 1:
                try
                {
                    altLogo = Image.createImage("/Gplus/logo4.png");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                break;

            case 2:
                try
                {
                    hornLogo = ScreenDraw.loadImage("/logo/horngame.png");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case 3:
                parent.scene.loadHelp();
                break;

            case 4:
                break;
        }
    }

    /**
     * Draws centred on a 176 x 208 screen, where x 88 and y 104 mark the middle; state 0 stacks
     * the clip image directly under the game logo.
     */
    public final void paint(Graphics g)
    {
        switch (state)
        {
            default:
                break;

            case 0:
                ScreenDraw.fillScreen(g, 0);
                g.drawImage(gameLogo, 88, 10, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(clipImage, 88, 10 + gameLogo.getHeight(), Graphics.HCENTER | Graphics.TOP);
                break;

            case 1:
                ScreenDraw.fillScreen(g, -1);
                g.drawImage(altLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 2:
                ScreenDraw.fillScreen(g, -1);
                g.drawImage(hornLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 6:
                ScreenDraw.fillScreen(g, 0);
                g.drawImage(clipImage, 88, 52, Graphics.HCENTER | Graphics.TOP);
                // The text sits 10 pixels below the clip image.
                TextRenderer.drawBoxedString(g, "\u624b\u673a\u6e38\u620f", -1, 88, 52 + clipImage.getHeight() + 10, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    /**
     * While the game is paused, a key press only clears the pause; state 4 is the only state that
     * advances on a key.
     */
    public final void keyPressed(int keyCode)
    {
        if (GameView.paused)
        {
            GameView.paused = false;
        }
        else
        {
            switch (state)
            {
                default:
                    break;

                case 4:
                    stage++;
                    stageTicks = 0;
                    nextStage();
                    break;
            }
        }
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    /**
     * Counts ticks in the current state; states 0, 1, 2 and 6 advance once the count exceeds 30,
     * on the 31st tick, while state 4 waits for a key press.
     */
    public final void show()
    {
        switch (state)
        {
            default:
                break;

            case 0:
                stageTicks++;
                break;

            case 1:
                stageTicks++;
                break;

            case 2:
                stageTicks++;
                break;

            case 4:
                stageTicks++;
                break;

            case 6:
                stageTicks++;
                break;
        }
        if (state == 0 || state == 1 || state == 6)
        {
            if (stageTicks > 30)
            {
                stage++;
                stageTicks = 0;
                nextStage();
                return;
            }
        }
        else if (state == 2 && stageTicks > 30)
        {
            stage++;
            stageTicks = 0;
            nextStage();
        }
    }

    /**
     * Once stage passes the end of sequence, the scene resets its state, drops the sequence and
     * asks the parent to switch scenes.
     */
    private void nextStage()
    {
        hide();
        if (stage < sequence.length)
        {
            state = sequence[stage];
            update();
        }
        else
        {
            state = 0;
            stageTicks = 0;
            sequence = null;
            System.gc();
            parent.scene.changeScene((byte)1, (byte)7, false, true);
        }
    }

    /**
     * Releases only the images of the state being left; state 0 keeps its images because state 6
     * draws the clip image later, and state 6 then releases it.
     */
    public final void hide()
    {
        switch (state)
        {
            case 0:
                return;

            case 1:
                altLogo = null;
                return;

            case 2:
                hornLogo = null;
                return;

            case 3:
                parent.scene.unloadHelp();
                break;

            case 4:
                return;

            case 6:
                clipImage = null;
                return;
        }
    }

    public final void dispose()
    {
    }

    /**
     * Maps the one known animation path to its PNG; any other path gives null.
     */
    public final String resolvePath(String path, int index)
    {
        String resolved = null;
        if (path.equals("/logo/hornlogo.anu"))
        {
            resolved = "/logo/horngame.png";
        }
        return resolved;
    }

    private byte sequence[];
    private short stage;
    private short stageTicks;
    private Image hornLogo;
    private Image gameLogo;
    private Image clipImage;
    private Image altLogo;
}
