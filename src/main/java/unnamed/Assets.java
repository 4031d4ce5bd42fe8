/*
 * Holds shared effect animations and the hit-end image as static fields. loadAll reads each
 * animation from its resource bytes, and unloadAll clears every field so the objects can be
 * collected. Callers read the fields directly, so they are null before loadAll and after
 * unloadAll.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Assets {
    public static FrameAnimation enemyDeadAnim;
    public static FrameAnimation bossDieAnim;
    public static FrameAnimation defaultEffectAnim;
    public static FrameAnimation bulletEffectAnim;

    public static FrameAnimation soulAnim;
    public static FrameAnimation bonusAnim;
    public static FrameAnimation starsAnim;

    public static Image hitEndImage;

    public static Image hitEndSource;

    public static void loadAll() {
        // The .aej files use the three-argument constructor and the .trans files use the
        // one-argument one.
        enemyDeadAnim = new FrameAnimation(
                GameCanvas.textLoader.readResourceBytes(
                        "/Animation/enemy_dead.aej"), 0, true);
        bossDieAnim = new FrameAnimation(GameCanvas.textLoader
                .readResourceBytes("/Animation/boss_die.aej"),
                0, true);
        bonusAnim = new FrameAnimation(GameCanvas.textLoader
                .readResourceBytes("/Animation/bonus.aej"), 0,
                true);

        starsAnim = new FrameAnimation(GameCanvas.textLoader
                .readResourceBytes("/Animation/stars.trans"));
        soulAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes(
                "/Animation/soul.trans"));
        bulletEffectAnim = new FrameAnimation(
                GameCanvas.textLoader.readResourceBytes(
                        "/Animation/bullet_effect.trans"));
        // The same object as bulletEffectAnim, not a copy.
        defaultEffectAnim = bulletEffectAnim;
        try {
            hitEndSource = ScreenDraw
                    .loadImage("/game/hitEnd.png");

            // Both fields refer to one image. If loading it throws, the animations are already set
            // while both image fields keep their old values.
            hitEndImage = hitEndSource;

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    public static void unloadAll() {
        defaultEffectAnim = null;
        bulletEffectAnim = null;
        enemyDeadAnim = null;
        bonusAnim = null;
        soulAnim = null;
        starsAnim = null;
        hitEndImage = null;
        hitEndSource = null;

        bossDieAnim = null;
    }
}
