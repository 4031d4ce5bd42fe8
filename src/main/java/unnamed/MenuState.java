/*
 * Holds per-stage menu data. The constructor reads the dialog strings, loadStage records the stage
 * in the static currentStage and loads the character images that stage needs, and unloadImages
 * drops them. stageScripts is a fixed nested table with one group for each stage value 0 to 29, the
 * same range loadStage handles. The stage is static and shared by all instances, while the text
 * and images belong to each instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MenuState {

    /**
     * Static, so the most recent loadStage call on any instance decides its value.
     */
    public static int currentStage = 0;

    /**
     * Indexed as [group][row][column]. Most rows hold four ints, but the rows of groups 9 to 11
     * hold five, so code that reads column 4 must check the row length first. Groups range from
     * one row, as in group 0, to 22 rows in group 28. The third column rises through the table,
     * mostly by one per row.
     */
    public int[][][] stageScripts = {
        { { 0, 1, 30, 146 } },
        { { 0, 1, 31, 146 } },
        { { 0, 1, 32, 146 } },
        { { 0, 0, 0, 138 }, { 1, 1, 1, 140 }, { 0, 0, 2, 138 },
                { 1, 1, 3, 140 }, { 0, 0, 4, 138 }, { 1, 1, 5, 140 } },
        { { 0, 1, 29, 146 } },
        { { 0, 1, 33, 146 } },
        { { 0, 0, 6, 138 }, { 1, 1, 7, 139 }, { 0, 0, 8, 138 },
                { 1, 1, 9, 139 }, { 0, 0, 10, 138 }, { 1, 1, 11, 139 },
                { 0, 0, 12, 138 }, { -1, 1, 13, 144 }, { 0, 0, 14, 138 },
                { -1, 1, 15, 144 }, { 0, 0, 16, 138 }, { 1, 1, 17, 139 },
                { 0, 0, 18, 138 }, { -1, 1, 19, 144 } },
        { { 0, 0, 20, 138 }, { 1, 1, 21, 139 }, { -1, 1, 22, 144 },
                { 1, 1, 23, 139 }, { -1, 1, 24, 144 }, { 1, 1, 25, 139 },
                { 0, 0, 26, 138 }, { 1, 1, 27, 139 }, { 0, 0, 28, 138 } },
        { { 0, 0, 34, 138 } },
        { { 0, 0, 35, 138, 1 }, { 1, 1, 36, 139, 0 }, { 0, 0, 37, 138, 2 },
                { 1, 1, 38, 139, 0 }, { 0, 0, 39, 138, 0 },
                { 1, 1, 40, 139, 0 }, { 0, 0, 41, 138, 0 }, { 0, 0, 42, 138, 0 } },
        { { -1, 1, 44, 150, 0 }, { 1, 1, 45, 139, 2 } },
        { { -1, 1, 46, 151, 0 }, { 1, 1, 47, 139, 1 } },
        { { 1, 1, 49, 140 }, { 0, 0, 50, 138 }, { 1, 1, 51, 140 },
                { 0, 0, 52, 138 } },
        { { 1, 1, 53, 152 }, { 0, 0, 54, 138 }, { 1, 1, 55, 152 },
                { 0, 0, 56, 138 } },
        { { 1, 1, 57, 152 }, { 0, 0, 58, 138 }, { 0, 0, 59, 138 } },
        { { 1, 1, 60, 139 }, { 0, 0, 61, 138 }, { 1, 1, 62, 139 },
                { 0, 0, 63, 138 }, { 1, 1, 64, 139 }, { 0, 0, 65, 138 },
                { 1, 1, 66, 139 }, { 0, 0, 67, 138 } },
        { { 0, 0, 68, 138 }, { 1, 1, 69, 152 }, { 0, 0, 70, 138 },
                { 1, 1, 71, 152 }, { 0, 0, 72, 138 } },
        { { 1, 1, 73, 152 }, { 0, 0, 74, 138 } },
        { { 1, 1, 75, 141 }, { 0, 0, 76, 138 }, { 1, 1, 77, 141 },
                { 0, 0, 78, 138 }, { 1, 1, 79, 141 }, { 0, 0, 80, 138 },
                { 1, 1, 81, 141 }, { 0, 0, 82, 138 } },
        { { 1, 1, 83, 141 }, { 0, 0, 84, 138 } },
        { { 0, 0, 85, 138 }, { 1, 1, 86, 141 }, { 0, 0, 87, 138 } },
        { { 0, 0, 88, 138 }, { 1, 1, 89, 146 }, { 0, 0, 90, 138 },
                { 1, 1, 91, 146 }, { 0, 0, 92, 138 }, { 1, 1, 93, 146 },
                { 0, 0, 94, 138 }, { 2, 1, 95, 141 } },
        { { 0, 0, 96, 138 }, { 1, 1, 97, 142 }, { 0, 0, 98, 138 },
                { 1, 1, 99, 142 } },
        { { 1, 1, 100, 142 }, { 0, 0, 101, 138 }, { 1, 1, 102, 142 },
                { 0, 0, 103, 138 } },
        { { -1, 1, 104, 144 }, { 0, 0, 105, 138 }, { -1, 1, 106, 144 },
                { 0, 0, 107, 138 }, { -1, 1, 108, 144 }, { 1, 1, 109, 143 },
                { 0, 0, 110, 138 } },
        { { 0, 0, 111, 138 }, { 1, 1, 112, 152 }, { 0, 0, 113, 138 },
                { 1, 1, 114, 152 }, { 0, 0, 115, 138 }, { 1, 1, 116, 152 } },
        { { 1, 1, 117, 152 }, { 0, 0, 118, 138 } },
        { { 0, 0, 119, 138 }, { 1, 1, 120, 139 }, { 0, 0, 121, 138 },
                { 2, 1, 122, 143 }, { 0, 0, 123, 138 }, { 2, 1, 124, 143 },
                { 1, 1, 125, 139 }, { 0, 0, 126, 138 } },
        { { 2, 1, 127, 143 }, { 0, 0, 128, 138 }, { 2, 1, 129, 143 },
                { 0, 0, 130, 138 }, { 1, 1, 131, 139 }, { 2, 1, 132, 143 },
                { 1, 1, 133, 139 }, { 2, 1, 134, 143 }, { 1, 1, 135, 139 },
                { 0, 0, 136, 138 }, { 1, 1, 137, 139 }, { 2, 1, 138, 143 },
                { 1, 1, 139, 139 }, { 0, 0, 140, 138 }, { 2, 1, 141, 143 },
                { 1, 1, 142, 139 }, { 2, 1, 143, 143 }, { 0, 0, 144, 138 },
                { 1, 1, 145, 139 }, { 0, 0, 146, 138 }, { 2, 1, 147, 143 },
                { 1, 1, 148, 139 } },
        { { 0, 0, 149, 138 }, { -1, 1, 150, 144 }, { 0, 0, 151, 138 },
                { -1, 1, 152, 144 }, { 0, 0, 153, 138 }, { -1, 1, 154, 144 } } };

    /**
     * Stays null until the constructor fills it from the language file.
     */
    public String[] dialogText = null;

    public Image[] images = null;

    public MenuState(GameCanvas parent) {
        // The field initializer has just set dialogText to null, so this test always passes and
        // every new instance reads the file again.
        if (dialogText == null) {
            dialogText = GameCanvas.textLoader.readStringArray("/txt/gamelang.data");
        }
    }

    public final void loadStage(int stage) {
        currentStage = stage;
        try {
            // Stages 0, 1, 2, 4, 5 and 9 to 11, and any value outside 0 to 29, leave images as it
            // was. That may still be the array from an earlier stage, or null.
            switch (currentStage) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
                break;
            case 3:
            case 8:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
                images = new Image[] { ScreenDraw.loadImage("/game/WuKong.png") };
                break;

            case 6:
            case 7:
            case 15:
            case 27:
            case 28:
                // If loading the second image throws, the new array is never assigned and images
                // keeps its previous value.
                images = new Image[] { ScreenDraw.loadImage("/game/WuKong.png"),
                        ScreenDraw.loadImage("/game/SanZang.png") };
                break;
            }
        } catch (IOException e) {

            // A failed load is only printed. currentStage has already changed by then, so the
            // stage and images can disagree afterwards.
            e.printStackTrace();
        }
    }

    /**
     * This only drops this instance's reference, so loadStage must run again before images is
     * read.
     */
    public final void unloadImages() {
        images = null;
    }
}
