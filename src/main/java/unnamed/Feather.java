/*
 * Makes a drifting sprite for the menu background. The constructor places it on the right or
 * bottom screen edge, picks a random up-left speed from MainMenu's shared random source, and
 * appends itself to the caller's list. Each draw paints it and then moves it by dx and dy.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 羽毛飞舞 */
public final class Feather {

    private Image image;

    public int x;

    public int y;

    private int dx;

    private int dy;

    public Feather(MainMenu owner, Vector feathers, Image image) {
        if (MainMenu.sharedRandomInstance() == null) {
            MainMenu.setSharedRandom(new Random());
        }
        this.image = image;
        // 从屏幕右边或下边出现
        if (MainMenu.sharedRandomInstance().nextInt() % 2 == 0) {
            this.x = 240;
            this.y = 320 - Math.abs(MainMenu.sharedRandomInstance().nextInt() % 260);
        } else {
            this.x = 240 - Math.abs(MainMenu.sharedRandomInstance().nextInt() % 200);
            this.y = 320;
        }
        // 确定xy轴的速度
        if (MainMenu.sharedRandomInstance().nextInt() % 5 == 0) {
            this.dx = Math.abs(MainMenu.sharedRandomInstance().nextInt() % 4) + 4;
            this.dy = Math.abs(MainMenu.sharedRandomInstance().nextInt() % 6) + 3;

        } else {
            this.dx = Math.abs(MainMenu.sharedRandomInstance().nextInt() % 2) + 2;
            this.dy = Math.abs(MainMenu.sharedRandomInstance().nextInt() % 3) + 2;
        }
        // 加入列表中
        feathers.addElement(this);
    }

    public final void draw(Graphics g) {
        g.drawImage(this.image, this.x, this.y, 0);
        this.x -= this.dx;
        this.y -= this.dy;
    }
}
