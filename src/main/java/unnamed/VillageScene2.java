/*
 * Runs a side-scrolling village where the player walks left and right past idle villagers and, on
 * pressing select inside a villager's hotspot, opens a dialogue that can lead into one of four
 * shop panels: weapon merging, stat-point allocation, skill upgrading or bottle buying. update()
 * has to run first: it loads every sprite, image, hotspot table and dialogue script, advancing the
 * scene transition after each step, and hide() drops them again. show() repeats a held movement
 * key, finds the hotspot under the player's feet and grows message boxes that are opening. paint()
 * draws the scene and also advances animations and the frame-by-frame merge, icon-flight and
 * upgrade effects. keyPressed() routes input through a chain of boolean flags so that only the
 * first active overlay gets the key, and each way out of a shop panel starts a closing dialogue
 * line whose end hands keys back to walking.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class VillageScene2 extends Scene {

    /**
     * Selects the layout built by update(). Only the value 0 has a branch there and in the hotspot
     * key and dialogue-end handling, so any other value loads no villagers, hotspots, number
     * images or menu sprites.
     */
    public static int variant = 0;

    /**
     * Shared message-box helper. paint uses it for the exit prompt, the stat and bottle
     * confirmations and the typed descriptions, show() calls growBox() on it while such a box
     * opens, and the panels call reset() on it to restart typed text.
     */
    private DrawUtil textBox;
    /**
     * Background map. Besides drawing it, keyPressed reads mapColumns * tileWidth as the map width
     * in pixels to bound scrollX when walking right.
     */
    private ObjectPool tileMap;
    /**
     * Horizontal map offset added to every map-space x (hotspots, villagers, exit arrow). Walking
     * keeps it between 176 minus the map width and 0, so it is zero or negative.
     */
    private int scrollX;
    private AnimatedSprite player;
    /**
     * Animation index of the player sprite: 0 walking right, 2 walking left, 1 standing after a
     * right move and 3 standing after a left move, as the key handlers set it.
     */
    private int playerState = 1;
    /**
     * Screen y of the ground line. The player is drawn on it, the hotspot rectangles are built
     * from it in update(), and paint shifts the map by groundY - 276.
     */
    private int groundY = 256;
    /**
     * Player screen x, kept within 0..176. The map scrolls instead of the player moving while the
     * player is at 132 or more going right, or at 44 or less going left.
     */
    private int playerX;
    /**
     * Idle figures, one per hotspot row with the same index. paint draws each at its hotspot and
     * starts a new random animation of its own when the current one ends.
     */
    private AnimatedSprite[] villagers;
    /**
     * One row per hotspot: map-space x, top y, width, height. Row i positions villagers[i] and is
     * tested in show() against the player's feet, with x shifted by scrollX - 10.
     */
    private int[][] hotspots;
    /**
     * Maps a hotspot index to the id that keyPressed and the dialogue-end code switch on. In both
     * layouts built by update() the id equals the index.
     */
    private byte[] hotspotIds;
    /**
     * Index of the hotspot the player last stood in. It also picks the pushAnim animation and the
     * hotspotIds entry used when select is pressed.
     */
    private int selectedHotspot;
    /**
     * Which dialogScripts[1] line the merge-hotspot dialogue is running. When the dialogue ends, 0
     * opens the merge panel and 1 or 2 return to walking.
     */
    private byte menuIndex;
    private boolean showingMergePanel;
    /**
     * Which dialogScripts[3] line is running: 0 opens the stat panel at the dialogue's end, 1 or 2
     * return to walking.
     */
    private byte stockIndex;
    private boolean showingStatPanel;
    /**
     * Which dialogScripts[5] line is running: 0 opens the bottle shop at the dialogue's end, 1
     * returns to walking.
     */
    private byte weaponIndex;
    private boolean showingBottleShop;
    /**
     * Which dialogScripts[2] line is running: 0 opens the upgrade panel at the dialogue's end, 1
     * returns to walking.
     */
    private byte upgradeIndex;
    private boolean showingUpgradePanel;
    /**
     * Last movement key. show() feeds it back into keyPressed while holdingKey is true, so holding
     * a direction keeps walking until keyReleased clears the flag.
     */
    private int pendingKey;
    private boolean holdingKey;
    /**
     * False while walking. When true, keyPressed checks the overlay flags in a fixed order (exit
     * prompt, dialogue, merge, stats, upgrade, bottles, help) and the first true one takes the
     * key.
     */
    private boolean inPanel;
    private boolean showingHelp;
    /**
     * Exit prompt opened by walking off the right edge of the map; select saves and changes scene,
     * -7 closes it and returns to walking.
     */
    private boolean showingTextBox;
    /**
     * Whether the player stands in a hotspot. paint shows the pushAnim hint above it, and select
     * opens that hotspot's dialogue only while this is true.
     */
    private boolean hotspotHovered;
    private boolean showingDialog;
    /**
     * Set when update() starts a story dialogue for the current GameConfig.progress. When that
     * dialogue ends, the menuState images are unloaded and the hotspot follow-up routing is
     * skipped.
     */
    private boolean pendingShopReturn;
    private DialogBox dialogBox;
    private MenuState menuState;
    /**
     * Dialogue scripts indexed [hotspot id][line]. The innermost int rows are handed unchanged to
     * dialogBox.start; the line index is chosen in keyPressed or by the panels' back keys.
     */
    private int[][][][] dialogScripts;
    private String[] dialogText;
    /**
     * One portrait per hotspot id. Only the last entry of the seven-villager layout loads an
     * image; the rest are null.
     */
    private Image[] dialogPortraits;
    private AnimatedSprite shopUI;
    /**
     * Anchor for every panel: each computes x = centerX - 88 and y = centerY - 204, which with the
     * values set in update() gives (0, 2).
     */
    private int centerX;
    private int centerY;
    private AnimatedSprite pushAnim;
    private AnimatedSprite arrowAnim;
    private AnimatedSprite mergeAnim;
    private Image selectionFrame;
    /**
     * Merge panel stage: 0 picking the first weapon, 1 picking the second, 2 confirming, merging
     * or showing the result.
     */
    private int panelMode;
    /**
     * True while the cursor moves along the weapon row; false while the panel waits on the stage's
     * own select or back choice.
     */
    private boolean selecting;
    /**
     * True while mergeAnim plays; the merge key handler ignores input then, and paint applies the
     * merge after the third play.
     */
    private boolean merging;
    /**
     * Set when the score cannot cover the merge cost; only -7 clears it and returns to picking the
     * second weapon.
     */
    private boolean insufficientFunds;
    /**
     * Set once paint has applied the merge; the result stays on screen until select is pressed
     * after the icon flight ends.
     */
    private boolean mergeDone;
    /**
     * Cursor position in the weapon row, clamped to 0..17. The page is cursorIndex / 6 and the
     * column cursorIndex % 6, so 14 lands on page 2, column 2.
     */
    private int cursorIndex;
    private int cursorPage;
    /**
     * First weapon picked from the list. secondItem is the other pick, and mergedItem the result
     * of WeaponList.mergeWeapons, computed as soon as the second pick is made so its cost and
     * stats can be previewed.
     */
    private Weapon firstItem;
    private Weapon secondItem;
    private Weapon mergedItem;
    /**
     * List indexes of the two picks, used to frame them in the row and, for firstSlot, to make the
     * cursor skip it while the second weapon is picked.
     */
    private int firstSlot;
    private int secondSlot;
    /**
     * Counts finished mergeAnim plays; paint applies the merge when it reaches 3 and resets it to
     * 0.
     */
    private byte mergeLoops;
    /**
     * True while the new weapon icon flies from the result banner to the equipped slot; select is
     * ignored until it lands.
     */
    private boolean iconFlying;
    private int dragX;
    private int dragY;
    /**
     * Frames counted after weaponDoneEffect stops; the flying icon only starts moving once this
     * passes 15.
     */
    private int dragTimer;
    private Image arrowImage;
    private Image newWeaponIcon;
    private AnimatedSprite weaponDoneEffect;
    /**
     * Highlighted stat row, 0..7, wrapping at both ends.
     */
    private int statIndex;
    /**
     * True while any pending point value is nonzero; set on a raise and cleared when lowering
     * brings them all back to zero.
     */
    private boolean hasPendingPoints;
    private boolean pointsApplied;
    /**
     * Points queued for row 0. Each raise adds 10 for one energy, so refunds divide this by 10:
     * two presses give 20 and refund 2.
     */
    private int pendingPoints0;
    /**
     * Points queued for row 1; each raise adds 5 for one energy, so refunds divide by 5.
     */
    private int pendingPoints1;
    /**
     * Rows 2 to 7 gain one point per energy, so these refund one for one.
     */
    private int pendingPoints2;
    private int pendingPoints3;
    private int pendingPoints4;
    private int pendingPoints5;
    private int pendingPoints6;
    private int pendingPoints7;
    /**
     * Arrow sheet cut into quarters: the left half holds the raise arrow and the right half the
     * lower arrow; the top row is drawn normally and the bottom row on the current row while
     * arrowDirection marks a held key.
     */
    private Image statArrow;
    private boolean confirmingStats;
    /**
     * 1 after a raise and 2 after a lower, reset to 0 by keyReleased; picks which arrow on the
     * current row shows the bottom image row.
     */
    private int arrowDirection;
    /**
     * True while addDoneEffect plays over the raised rows; the row, raise and lower keys are
     * ignored meanwhile.
     */
    private boolean showingLevelUp;
    /**
     * Per stat row, hides that row's number while the effect plays; paint and the back key clear
     * all eight entries.
     */
    private boolean[] statRaised = {false, false, false, false, false, false, false, false};
    private AnimatedSprite addDoneEffect;
    /**
     * Skill row shown in the upgrade panel, 0..4, wrapping.
     */
    private int selectedSlot;
    private Image holdImage;
    private Image magicNameImage;
    private Image progressBar;
    /**
     * Counter 0..9; the hold hint is drawn on ticks 0 to 4, giving a five-on, five-off blink.
     */
    private int animTick;
    /**
     * Points gained within the current star level, the skill stat minus the previous threshold;
     * scales the progress bar.
     */
    private int progressX;
    /**
     * True while select is held in the upgrade panel; keyReleased of -5 or 5 clears it.
     */
    private boolean upgrading;
    private boolean upgradeDone;
    private AnimatedSprite levelUpEffect;
    /**
     * Points moved per paint while upgrading: 1, or 10 once more than 10 frames have been held.
     */
    private int upgradeStep;
    /**
     * Frames the upgrade has been held; reset when upgrading stops.
     */
    private int holdFrames;
    /**
     * Bottle row, 0 or 1; indexes prices, names, descriptions and inventory items.
     */
    private int bottleIndex;
    private boolean bottleConfirming;
    /**
     * Outcome of a purchase check: 0 affordable with room, 1 inventory full, 2 score too low.
     */
    private byte bottleResult;
    private boolean bottleFlying;
    /**
     * Scene-local inventory holding the two bottle kinds; the shop reads prices from it.
     */
    private Inventory bottles;
    /**
     * Screen position of the bottle icon flying into its slot after a purchase.
     */
    private int skillDragX;
    private int skillDragY;
    private Image yellowNumberImage;
    private Image smallNumberImage;
    private Image greenNumberImage;
    private Image redNumberImage;
    private Image whiteNumberImage;
    private Image bigNumberImage;
    private Image arrowVillage;
    /**
     * Frame counter 0..5 added to the exit arrow's x so it nudges right and snaps back.
     */
    private int arrowOffset;
    /**
     * Current x of the label text drawn by drawLabel; setTextX puts it back at the right edge of
     * the label box.
     */
    private int textX;

    /**
     * Only binds the parent canvas; every asset this scene uses is created later by update().
     */
    public VillageScene2(GameCanvas canvas) {
        super(canvas);
    }

    /**
     * Loads the scene and fires any story dialogue due at the current progress. Each
     * transition.step() advances the loading progress once, and transition.finish() runs at the
     * end even when a load throws, because the catch only prints the stack trace.
     */
    @Override
    public final void update() {
        groundY = 276;
        groundY = 160;
        try {
            // With these values every panel's origin (centerX - 88, centerY - 204) is (0, 2).
            centerX = 88;
            centerY = 206;
            // Shared panel frame; each panel picks its animation: 3 merge, 1 stats, 2 upgrade, 4
            // bottles.
            this.shopUI = new AnimatedSprite(
                    AnimLoader.loadAnimation("/menu/shopUI.anu", true, this),
                    centerX,
                    centerY);
            shopUI.setAnimation(0);
            shopUI.loopFrame = -1;
            super.parent.scene.transition.step();

            this.pushAnim = new AnimatedSprite(
                    AnimLoader.loadAnimation("/village/Push5.anu", true, this),
                    centerX,
                    centerY);
            // pushAnim has one animation per hotspot index, so the hint shown matches the hotspot
            // the player stands in.
            pushAnim.setAnimation(selectedHotspot);
            pushAnim.loopFrame = -1;
            super.parent.scene.transition.step();

            this.mergeAnim = new AnimatedSprite(
                    AnimLoader.loadAnimation("/menu/stocktaking.anu", false, this),
                    88, 104);
            mergeAnim.setAnimation(0);
            mergeAnim.loopFrame = -1;
            super.parent.scene.transition.step();

            this.arrowAnim = new AnimatedSprite(
                    AnimLoader.loadAnimation("/menu/slt_new.anu", true, this),
                    88, 104);
            arrowAnim.setAnimation(0);
            arrowAnim.loopFrame = -1;
            super.parent.scene.transition.step();

            this.textBox = new DrawUtil(super.parent);
            super.parent.scene.transition.step();

            this.dialogBox = new DialogBox(this, this.textBox);
            super.parent.scene.transition.step();

            this.menuState = new MenuState(super.parent);
            super.parent.scene.transition.step();

            // The player starts at playerX 0 on the ground line with the standing-right animation,
            // since playerState starts at 1.
            this.player = new AnimatedSprite(
                    AnimLoader.loadAnimation("/village/player.anu", false, this),
                    playerX, groundY);
            player.setAnimation(playerState);
            player.loopFrame = -1;
            super.parent.scene.transition.step();
            super.parent.scene.loadHelp();
            super.parent.scene.transition.step();

            // Only variant 0 builds the village; the layout is picked by progress before the
            // switch below may change it.
            switch (variant) {
                case 0:
                    // At progress 9 or 10 the village has six villagers; at any other progress a
                    // seventh is added with its own hotspot, script and portrait.
                    if ((GameConfig.progress >= 9) && (GameConfig.progress <= 10))
                    {
                        this.villagers = (new AnimatedSprite[]{
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Earth.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Dragon.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Guanyin.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/EarthGod.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Longnv.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Laozi.anu", false, this),
                                        88, 104)});
                        // Each villager starts on a random animation between 0 and its count minus
                        // 1 so they do not move in step.
                        for (int i = 0; i < villagers.length; i++) {
                            villagers[i].setAnimation(RandomUtil.range(0, villagers[i]
                                    .getAnimationCount() - 1));
                            villagers[i].loopFrame = -1;
                        }
                        super.parent.scene.transition.step();

                        this.hotspotIds = (new byte[]{0, 1, 2, 3, 4, 5});
                        super.parent.scene.transition.step();

                        // With groundY 160 this top is 147 and the height groundY + 1 - top is 14;
                        // the second hotspot starts 19 higher, at 128, making it 33 tall.
                        int hotspotTop = groundY - 13;
                        this.hotspots = (new int[][]{
                                {78, hotspotTop, 35, groundY + 1 - hotspotTop},
                                {162, hotspotTop - 19, 39, groundY + 1 - (hotspotTop - 19)},
                                {270, hotspotTop, 35, groundY + 1 - hotspotTop},
                                {368, hotspotTop, 50, groundY + 1 - hotspotTop},
                                {444, hotspotTop, 27, groundY + 1 - hotspotTop},
                                {540, hotspotTop, 35, groundY + 1 - hotspotTop}});
                        super.parent.scene.transition.step();

                        this.dialogText = GameCanvas.textLoader.readStringArray("/txt/village" +
                                ".data");
                        super.parent.scene.transition.step();

                        // Id 0 has three lines picked at random, id 4 one line, and ids 1, 2, 3
                        // and 5 have the lines chosen by the shop flow.
                        this.dialogScripts = (new int[][][][]{
                                {{{0, 0, 10, 144}}, {{0, 0, 11, 144}}, {{0, 0, 12,
                                144}}},
                                {{{1, 0, 0, 145}}, {{1, 0, 1, 145}}, {{1, 0, 2, 145}}},
                                {{{2, 0, 3, 146}}, {{2, 0, 4, 146}}},
                                {{{3, 0, 5, 147}}, {{3, 0, 6, 147}}, {{3, 0, 7, 147}}},
                                {{{4, 0, 13, 149}}},
                                {{{5, 0, 8, 148}}, {{5, 0, 9, 148}}}});
                        super.parent.scene.transition.step();

                        // No portrait images in the six-villager layout.
                        this.dialogPortraits = (new Image[]{null, null, null, null,
                                null,
                                null});
                        super.parent.scene.transition.step();

                    } else {
                        // Same six villagers as above plus a seventh, whose hotspot sits at map x
                        // 611.
                        this.villagers = (new AnimatedSprite[]{
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Earth.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Dragon.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Guanyin.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/EarthGod.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Longnv.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Laozi.anu", false, this),
                                        88, 104),
                                new AnimatedSprite(
                                        AnimLoader.loadAnimation("/village/Sanzang.anu", false, this),
                                        88, 104)});
                        for (int i = 0; i < villagers.length; i++) {
                            villagers[i].setAnimation(RandomUtil.range(0, villagers[i]
                                    .getAnimationCount() - 1));
                            villagers[i].loopFrame = -1;
                        }
                        super.parent.scene.transition.step();

                        this.hotspotIds = (new byte[]{0, 1, 2, 3, 4, 5, 6});
                        super.parent.scene.transition.step();

                        int hotspotTop = groundY - 13;
                        this.hotspots = (new int[][]{
                                {78, hotspotTop, 35, groundY + 1 - hotspotTop},
                                {162, hotspotTop - 19, 39, groundY + 1 - (hotspotTop - 19)},
                                {270, hotspotTop, 35, groundY + 1 - hotspotTop},
                                {368, hotspotTop, 50, groundY + 1 - hotspotTop},
                                {444, hotspotTop, 27, groundY + 1 - hotspotTop},
                                {540, hotspotTop, 35, groundY + 1 - hotspotTop},
                                {611, hotspotTop, 35, groundY + 1 - hotspotTop}});
                        super.parent.scene.transition.step();

                        this.dialogText = GameCanvas.textLoader.readStringArray("/txt/village" +
                                ".data");
                        super.parent.scene.transition.step();

                        // Same scripts as above plus two lines for id 6, which keyPressed picks at
                        // random.
                        this.dialogScripts = (new int[][][][]{
                                {{{0, 0, 10, 144}}, {{0, 0, 11, 144}}, {{0, 0, 12,
                                144}}},
                                {{{1, 0, 0, 145}}, {{1, 0, 1, 145}}, {{1, 0, 2, 145}}},
                                {{{2, 0, 3, 146}}, {{2, 0, 4, 146}}},
                                {{{3, 0, 5, 147}}, {{3, 0, 6, 147}}, {{3, 0, 7, 147}}},
                                {{{4, 0, 13, 149}}},
                                {{{5, 0, 8, 148}}, {{5, 0, 9, 148}}},
                                {{{6, 1, 14, 139}}, {{6, 1, 15, 139}}}});
                        super.parent.scene.transition.step();

                        this.dialogPortraits = (new Image[]{null, null, null, null,
                                null,
                                null, ScreenDraw.loadImage("/game/SanZang.png")});
                        super.parent.scene.transition.step();
                    }
                    super.parent.scene.transition.step();
                    super.parent.scene.transition.step();
                    // The map is built after the villager tables, whichever branch ran.
                    this.tileMap = new ObjectPool(
                            super.parent,
                            "/village/level",
                            "/village", 0, false);
                    super.parent.scene.transition.step();

                    yellowNumberImage = ScreenDraw.loadImage(
                            "/menu/g_num_yellow.png");
                    smallNumberImage = ScreenDraw.loadImage("/menu/g_num_5" +
                            ".png");
                    greenNumberImage = ScreenDraw.loadImage(
                            "/menu/g_num_7h_green.png");
                    redNumberImage = ScreenDraw.loadImage(
                            "/menu/g_num_7h_red.png");
                    whiteNumberImage = ScreenDraw.loadImage(
                            "/menu/g_num_7h_white.png");
                    bigNumberImage = ScreenDraw.loadImage("/menu/Num_Big" +
                            ".png");
                    super.parent.scene.transition.step();

                    this.selectionFrame = ScreenDraw
                            .loadImage("/menu/sltweaponlock.png");
                    super.parent.scene.transition.step();

                    this.arrowImage = ScreenDraw
                            .loadImage("/menu/Arrow_tiny.png");
                    super.parent.scene.transition.step();

                    this.arrowVillage = ScreenDraw
                            .loadImage("/village/Arrow_Village.png");
                    super.parent.scene.transition.step();

                    this.newWeaponIcon = ScreenDraw
                            .loadImage("/menu/new_weapon_done.png");
                    super.parent.scene.transition.step();

                    // Played after a merge while the new icon waits; the flight timer counts only
                    // once it stops.
                    this.weaponDoneEffect = new AnimatedSprite(
                            AnimLoader.loadAnimation("/menu/effect_WeaponDone.anu",
                                    false, this),
                            88, 104);
                    weaponDoneEffect.setAnimation(0);
                    weaponDoneEffect.loopFrame = -1;
                    super.parent.scene.transition.step();

                    this.statArrow = ScreenDraw.loadImage("/menu/arrowbutton" +
                            ".png");
                    super.parent.scene.transition.step();

                    // Played over each stat row raised by a confirmed allocation.
                    this.addDoneEffect = new AnimatedSprite(
                            AnimLoader.loadAnimation("/menu/effect_AddDone.anu",
                                    false, this),
                            88, 104);
                    addDoneEffect.setAnimation(0);
                    addDoneEffect.loopFrame = -1;
                    super.parent.scene.transition.step();

                    ScreenDraw.loadImage("/menu/magiclock.png");
                    this.holdImage = ScreenDraw.loadImage("/menu/Hold5.png");
                    this.magicNameImage = ScreenDraw.loadImage(
                            "/menu/magicName.png");
                    this.progressBar = ScreenDraw.loadImage(
                            "/menu/g_progress_bar.png");
                    super.parent.scene.transition.step();

                    // Played when a skill upgrade reaches its star threshold.
                    this.levelUpEffect = new AnimatedSprite(
                            AnimLoader.loadAnimation("/menu/effect_levelup.anu",
                                    false, this),
                            88, 104);
                    levelUpEffect.setAnimation(0);
                    levelUpEffect.loopFrame = -1;
                    super.parent.scene.transition.step();

                    // Holds items 0 and 1 so the shop can look up both prices through bottleIndex.
                    this.bottles = new Inventory();
                    bottles.addItem(0);
                    bottles.addItem(1);
                    break;
                default:
                    break;
            }

            // Story dialogues for progress 2, 4, 6 and 9. Progress 4, 6 and 9 advance by one and
            // save at once; progress 2 advances to 3 only when its dialogue ends in keyPressed,
            // which then opens help page 7.
            switch (GameConfig.progress) {
                case 2:
                    // Opening the dialogue straight away keeps walking input blocked until it is
                    // read through.
                    pendingShopReturn = true;
                    inPanel = true;
                    showingDialog = true;
                    menuState.loadStage(6);
                    dialogBox.start(menuState.stageScripts[MenuState.currentStage],
                            menuState.dialogText, menuState.images);
                    break;
                case 4:
                    pendingShopReturn = true;
                    inPanel = true;
                    showingDialog = true;
                    menuState.loadStage(7);
                    dialogBox.start(menuState.stageScripts[MenuState.currentStage],
                            menuState.dialogText, menuState.images);
                    GameConfig.progress = 5;
                    SaveManager.saveGame();
                    break;
                case 6:
                    pendingShopReturn = true;
                    inPanel = true;
                    showingDialog = true;
                    menuState.loadStage(15);
                    dialogBox.start(menuState.stageScripts[MenuState.currentStage],
                            menuState.dialogText, menuState.images);
                    GameConfig.progress = 7;
                    SaveManager.saveGame();
                    break;
                case 9:
                    pendingShopReturn = true;
                    inPanel = true;
                    showingDialog = true;
                    menuState.loadStage(24);
                    dialogBox.start(menuState.stageScripts[MenuState.currentStage],
                            menuState.dialogText, menuState.images);
                    GameConfig.progress = 10;
                    SaveManager.saveGame();
                    break;
                default:
                    break;
            }
            super.parent.scene.transition.step();
            super.parent.scene.transition.step();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.parent.scene.transition.finish();
    }

    /**
     * Draws back to front: map, exit arrow, villagers, hotspot hint, player, then at most one
     * overlay. It also advances the sprite animations, so the speed of motion depends on how often
     * paint runs.
     */
    @Override
    public final void paint(Graphics g) {
        ScreenDraw.fillScreen(g, 0);
        // The map is drawn shifted up by 276 - groundY, 116 pixels with groundY 160.
        tileMap.draw(g, scrollX, groundY - 276);
        // Cycles 0,1,2,3,4,5,0, moving the exit arrow up to five pixels right.
        arrowOffset = arrowOffset >= 5 ? 0 : arrowOffset + 1;
        // The arrow sits at map x 660, so it scrolls with the map and is clipped to its own size.
        g.setClip(
                arrowOffset + 660 + scrollX,
                groundY - arrowVillage.getHeight() - 15,
                arrowVillage.getWidth(),
                arrowVillage.getHeight());
        g.drawImage(arrowVillage,
                arrowOffset + 660 + scrollX,
                groundY - arrowVillage.getHeight() - 15,
                Graphics.TOP | Graphics.LEFT);
        // Each iteration resets the clip first, because the arrow draw left a narrow clip in
        // place.
        for (int i = 0; i < villagers.length; i++) {
            ScreenDraw.resetClip(g);
            villagers[i].draw(g, hotspots[i][0] + scrollX, hotspots[i][1]);
            (villagers[i]).nextFrame();
            // A finished animation is replaced by a new random one, keeping each villager moving
            // independently.
            if (!villagers[i].playing)
            {
                villagers[i].setAnimation(RandomUtil.range(0, villagers[i]
                        .getAnimationCount() - 1));
                villagers[i].loopFrame = -1;
            }
        }
        // The hint floats 68 pixels above the hovered hotspot's top and restarts its animation
        // when it ends.
        if (hotspotHovered) {
            pushAnim.draw(g, hotspots[selectedHotspot][0] + scrollX,
                    hotspots[selectedHotspot][1] - 68);
            pushAnim.nextFrame();
            if (!pushAnim.playing) {
                pushAnim.setAnimation(selectedHotspot);
                pushAnim.loopFrame = -1;
            }
        }
        ScreenDraw.resetClip(g);
        player.draw(g, playerX, groundY);
        // Only the first true flag is drawn, in the same order keyPressed checks them, so each
        // overlay hides the ones after it.
        if (inPanel) {
            if (showingTextBox) {
                textBox.drawMessage(g, true, GameCanvas.texts[55], 0, true, (byte) 1,
                        true, (byte) 2);
                return;
            }
            if (showingDialog) {
                // Dims the full 176 x 208 screen behind the dialogue.
                ScreenDraw.drawAlphaBlock(g, 0, 0, 176, 208);
                dialogBox.render(g);
                return;
            }
            if (showingMergePanel) {
                paintMergePanel(g);
                return;
            }
            if (showingStatPanel) {
                paintStatPanel(g);
                return;
            }
            if (showingUpgradePanel) {
                paintUpgradePanel(g);
                return;
            }
            if (showingBottleShop) {
                paintBottleShop(g);
                return;
            }
            if (showingHelp) {
                paintHelp(g);
            }
        }
    }

    /**
     * Empty: a tap takes effect only when the pointer is released.
     */
    @Override
    public final void pointerPressed(int x, int y) {
    }

    /**
     * A release acts as releasing key -5: it stops walking, or stops a held skill upgrade.
     */
    @Override
    public final void pointerReleased(int x, int y) {
        keyReleased(-5);
    }

    /**
     * While walking, the select keys (-6, -5, 5) open the hovered hotspot's dialogue and the
     * direction keys move; otherwise the key goes to the first active overlay. A key that clears
     * the pause flag does nothing else.
     */
    public final void keyPressed(int keyCode) {
        if (GameView.paused) {
            GameView.paused = false;
            return;
        }
        // Walking mode: each movement press moves 8 pixels, and show() repeats it while the key is
        // held.
        if (!inPanel) {
            switch (keyCode) {
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // Select does nothing outside a hotspot.
                    if (hotspotHovered) {
                        holdingKey = false;
                        // Entering a hotspot stops walking and faces the player the same way:
                        // states 0 or 1 become 1, states 2 or 3 become 3.
                        playerState = (playerState == 0 || playerState == 1) ? 1 : 3;
                        player.setAnimation(playerState);
                        player.loopFrame = -1;
                        inPanel = true;
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                switch (variant) {
                                    case 0:
                                        switch (hotspotIds[selectedHotspot]) {
                                            case 0:
                                                // Id 0 says one of its three lines at random; no
                                                // panel follows.
                                                showingDialog = true;
                                                dialogBox.start(dialogScripts[0][RandomUtil
                                                        .range(0, 2)], dialogText, dialogPortraits);
                                                return;
                                            case 1:
                                                showingDialog = true;
                                                // The chosen line index is kept so the dialogue-end
                                                // code knows whether to open the merge panel.
                                                menuIndex = 0;
                                                dialogBox.start(dialogScripts[1][menuIndex], dialogText,
                                                        dialogPortraits);
                                                return;
                                            case 2:
                                                showingDialog = true;
                                                upgradeIndex = 0;
                                                dialogBox.start(dialogScripts[2][upgradeIndex],
                                                        dialogText, dialogPortraits);
                                                return;
                                            case 3:
                                                showingDialog = true;
                                                stockIndex = 0;
                                                dialogBox.start(dialogScripts[3][stockIndex],
                                                        dialogText, dialogPortraits);
                                                return;
                                            case 4:
                                                showingDialog = true;
                                                // Id 4 has a single line and, like ids 0 and 6,
                                                // returns to walking when it ends.
                                                dialogBox.start(dialogScripts[4][0], dialogText,
                                                        dialogPortraits);
                                                return;
                                            case 5:
                                                showingDialog = true;
                                                weaponIndex = 0;
                                                dialogBox.start(dialogScripts[5][weaponIndex],
                                                        dialogText, dialogPortraits);
                                                return;
                                            case 6:
                                                showingDialog = true;
                                                dialogBox.start(dialogScripts[6][RandomUtil
                                                        .range(0, 1)], dialogText, dialogPortraits);
                                                return;
                                            default:
                                                return;
                                        }
                                    default:
                                        return;
                                }
                            default:
                                break;
                        }
                    }
                    break;
                // Walking right: the player moves until x 132, then the map scrolls. Once scrollX
                // hits its lower bound the player walks again, and reaching x 176 opens the exit
                // prompt. If the map were 640 pixels wide, scrolling would stop at 176 - 640 =
                // -464.
                case -4:
                case Canvas.KEY_NUM6:
                    pendingKey = keyCode;
                    holdingKey = true;
                    playerState = 0;
                    if (playerX >= 132) {
                        scrollX -= 8;
                        if (scrollX <= 176
                                - (tileMap.mapColumns * tileMap.tileWidth)) {
                            scrollX = 176 - (tileMap.mapColumns * tileMap.tileWidth);
                            playerX += 8;
                            if (playerX >= 176) {
                                playerX = 176;
                                holdingKey = false;
                                playerState = 1;
                                // Reaching the right edge stops walking and shows the exit prompt
                                // in place of movement.
                                inPanel = true;
                                showingTextBox = true;
                                textBox.show();
                            }
                        }
                    } else {
                        playerX += 8;
                    }
                    // The animation is only restarted on a change of direction, so the run cycle
                    // is not reset on every repeated press.
                    if (player.animIndex != playerState) {
                        player.setAnimation(playerState);
                        player.loopFrame = -1;
                        return;
                    }
                    break;
                // Walking left mirrors the right case: the player moves until x 44, then the map
                // scrolls until scrollX reaches 0, then the player walks on to x 0. The left edge
                // opens no prompt.
                case -3:
                case Canvas.KEY_NUM4:
                    pendingKey = keyCode;
                    holdingKey = true;
                    if (playerX <= 44) {
                        scrollX += 8;
                        if (scrollX >= 0) {
                            scrollX = 0;
                            playerX -= 8;
                            if (playerX <= 0) {
                                playerX = 0;
                            }
                        }
                    } else {
                        playerX -= 8;
                    }
                    // Unlike the right case, the state is set after moving; the outcome is the
                    // same.
                    playerState = 2;
                    if (player.animIndex != playerState) {
                        player.setAnimation(playerState);
                        player.loopFrame = -1;
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Exit prompt: -7 cancels, select saves and leaves the scene; other keys are ignored.
        if (showingTextBox) {
            switch (keyCode) {
                case -7:
                    inPanel = false;
                    showingTextBox = false;
                    break;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    SaveManager.saveGame();
                    super.parent.scene.changeScene((byte) 1,
                            (byte) 1, false, true);
                    return;
                default:
                    break;
            }
            return;
        }
        // The dialogue gets the key first, then, if it finished, the scene decides what follows.
        if (showingDialog) {
            dialogBox.handleKey(keyCode);
            if (dialogBox.finished) {
                showingDialog = false;
                dialogBox.release();
                // A story dialogue from update() ends here without the hotspot routing below.
                if (pendingShopReturn) {
                    pendingShopReturn = false;
                    menuState.unloadImages();
                    // The progress-2 story advances to 3, saves, and opens help page 7; inPanel
                    // stays true so the help overlay gets the next keys.
                    if (GameConfig.progress == 2) {
                        GameConfig.progress = 3;
                        SaveManager.saveGame();
                        super.parent.scene.setHelpIndex(7);
                        showingHelp = true;
                        return;
                    }
                    inPanel = false;
                    return;
                }
                switch (variant) {
                    case 0:
                        switch (hotspotIds[selectedHotspot]) {
                            case 0:
                            case 4:
                            case 6:
                                inPanel = false;
                                return;
                            case 1:
                                switch (menuIndex) {
                                    case 0:
                                        showingMergePanel = true;
                                        shopUI.setAnimation(3);
                                        shopUI.loopFrame = -1;
                                        arrowAnim.setAnimation(0);
                                        arrowAnim.loopFrame = -1;
                                        return;
                                    case 1:
                                    case 2:
                                        inPanel = false;
                                        return;
                                    default:
                                        return;
                                }
                            case 2:
                                switch (upgradeIndex) {
                                    case 0:
                                        showingUpgradePanel = true;
                                        selectedSlot = 0;
                                        // Starts the bar from the first skill's progress: its stat
                                        // minus the threshold for its current star. For example,
                                        // stat 130 with star 1 and levelTable[0][2] = 100 gives
                                        // 30.
                                        progressX = Hero.getStats()[13 + selectedSlot]
                                                - Hero.getLevelTable()[selectedSlot][2
                                                + Hero.getStarLevel(selectedSlot) - 1];
                                        shopUI.setAnimation(2);
                                        shopUI.loopFrame = -1;
                                        arrowAnim.setAnimation(3);
                                        arrowAnim.loopFrame = -1;
                                        return;
                                    case 1:
                                        inPanel = false;
                                        return;
                                    default:
                                        return;
                                }
                            case 3:
                                switch (stockIndex) {
                                    case 0:
                                        showingStatPanel = true;
                                        shopUI.setAnimation(1);
                                        shopUI.loopFrame = -1;
                                        arrowAnim.setAnimation(2);
                                        arrowAnim.loopFrame = -1;
                                        // The stat panel always opens on row 0 with nothing
                                        // queued.
                                        statIndex = 0;
                                        hasPendingPoints = false;
                                        pendingPoints0 = 0;
                                        pendingPoints1 = 0;
                                        pendingPoints2 = 0;
                                        pendingPoints3 = 0;
                                        pendingPoints4 = 0;
                                        pendingPoints5 = 0;
                                        pendingPoints6 = 0;
                                        pendingPoints7 = 0;
                                        return;
                                    case 1:
                                    case 2:
                                        inPanel = false;
                                        return;
                                    default:
                                        return;
                                }
                            case 5:
                                switch (weaponIndex) {
                                    case 0:
                                        showingBottleShop = true;
                                        // The bottle shop opens on bottle 0.
                                        bottleIndex = 0;
                                        shopUI.setAnimation(4);
                                        shopUI.loopFrame = -1;
                                        arrowAnim.setAnimation(3);
                                        arrowAnim.loopFrame = -1;
                                        return;
                                    case 1:
                                        inPanel = false;
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    default:
                        return;
                }
            }
        } else if (showingMergePanel) {
            handleMergeKey(keyCode);
        } else if (showingStatPanel) {
            handleStatKey(keyCode);
        } else if (showingUpgradePanel) {
            handleUpgradeKey(keyCode);
        } else if (showingBottleShop) {
            handleBottleShopKey(keyCode);
        } else if (showingHelp) {
            handleHelpKey(keyCode);
        }
    }

    /**
     * While walking, any release stops walking and switches to the standing animation for the last
     * direction; in the stat panel it clears the arrow highlight; in the upgrade panel only -5 or
     * 5 stops the upgrade. Other overlays ignore releases.
     */
    public final void keyReleased(int keyCode) {
        if (!inPanel) {
            holdingKey = false;
            playerState = (playerState == 0 || playerState == 1) ? 1 : 3;
            player.setAnimation(playerState);
            player.loopFrame = -1;
            return;
        }
        if (showingStatPanel) {
            arrowDirection = 0;
            return;
        }
        if (showingUpgradePanel) {
            switch (keyCode) {
                case -5:
                case Canvas.KEY_NUM5:
                    upgrading = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Per-call update of movement and hover state. It repeats a held movement key, keeps the
     * player animating, recomputes which hotspot the player's feet are in, and advances whichever
     * message box is opening.
     */
    @Override
    public final void show() {
        // Re-sending the last movement key is what makes a held key keep walking.
        if (holdingKey) {
            keyPressed(pendingKey);
        }
        player.nextFrame();
        if (!player.playing) {
            player.setAnimation(playerState);
            player.loopFrame = -1;
        }
        // Tests the player's foot point against each hotspot moved into screen space by scrollX
        // and 10 pixels left. The loop stops at the first match, so overlapping hotspots resolve
        // to the lower index, and no match leaves hotspotHovered false. Hotspot 0 with scrollX 0
        // starts at screen x 68.
        for (int i = 0; i < hotspots.length; i++) {
            if (!Collision.containsPoint(playerX, groundY,
                    hotspots[i][0] + scrollX - 10, hotspots[i][1],
                    hotspots[i][2],
                    hotspots[i][3])) {
                hotspotHovered = false;
            } else {
                hotspotHovered = true;
                selectedHotspot = i;
                // Switches the hint animation only when the hovered hotspot changes, so the hint
                // does not restart each call.
                if (selectedHotspot != pushAnim.animIndex) {
                    pushAnim.setAnimation(selectedHotspot);
                    pushAnim.loopFrame = -1;
                }
                break;
            }
        }
        // An unsettled exit prompt, stat confirmation or bottle confirmation grows the text box by
        // one step. A running dialogue instead gets layout() and returns; other panels do nothing
        // here.
        if (inPanel) {
            if (!showingTextBox || (DrawUtil.settled)) {
                if (showingDialog) {
                    dialogBox.layout();
                    return;
                }
                if ((!showingStatPanel || !confirmingStats || DrawUtil
                                .settled)
                        && (!showingBottleShop || !bottleConfirming || (DrawUtil.settled))) {
                    return;
                }
            }
            textBox.growBox();
        }
    }

    /**
     * Drops every loaded asset and table, clears the tile and animation caches and unloads help.
     * update() has to run again before this scene is painted or shown.
     */
    @Override
    public final void hide() {
        ObjectPool.clearTileSetCache();
        this.tileMap = null;
        this.yellowNumberImage = null;
        this.smallNumberImage = null;
        this.greenNumberImage = null;
        this.redNumberImage = null;
        this.whiteNumberImage = null;
        this.bigNumberImage = null;
        this.player = null;
        this.hotspots = null;
        this.hotspotIds = null;
        this.villagers = null;
        this.dialogBox = null;
        this.dialogScripts = null;
        this.dialogText = null;
        this.textBox = null;
        this.dialogPortraits = null;
        this.shopUI = null;
        this.arrowAnim = null;
        this.pushAnim = null;
        this.mergeAnim = null;
        this.selectionFrame = null;
        this.firstItem = null;
        this.secondItem = null;
        this.mergedItem = null;
        this.arrowImage = null;
        this.arrowVillage = null;
        this.newWeaponIcon = null;
        this.weaponDoneEffect = null;
        this.statArrow = null;
        this.statRaised = null;
        this.addDoneEffect = null;
        this.holdImage = null;
        this.magicNameImage = null;
        this.progressBar = null;
        this.levelUpEffect = null;
        this.bottles = null;
        super.parent.scene.unloadHelp();
        AnimLoader.clearCache();
        System.gc();
    }

    /**
     * Nothing to release here; hide() frees the assets.
     */
    @Override
    public final void dispose() {
    }

    /**
     * Draws the merge panel for the current stage. Stage 0 shows the weapon row and the equipped
     * stats. Stage 1 adds the first pick. Stage 2 shows both picks with the cost and stat
     * differences, then the merge animation, then the result and the icon flight. The finishing
     * steps of the merge run here, not in the key handler.
     */
    private void paintMergePanel(Graphics g) {
        ScreenDraw.drawAlphaBlock(g, 0, 0, 176, 208);
        shopUI.draw(g, centerX, centerY);
        // With centerX 88 and centerY 206 the panel origin is (0, 2) and the label box starts at
        // (2, 70).
        int x = centerX - 88;
        int y = centerY - 204;
        int offsetX = x + 2;
        int offsetY = y + 68;
        switch (panelMode) {
            case 0:
                // Three marks 43 pixels apart across the top of the stage-0 panel.
                for (int i = 0; i < 3; i++) {
                    TextRenderer.drawNumber(g, smallNumberImage, 12, true, 10,
                            centerX - 47 + (i * 43),
                            centerY - 169);
                }
                // In the row, the first slot box is framed and the cursor arrow sits under column
                // cursorIndex % 6, 26 pixels per column.
                if (selecting) {
                    ScreenDraw.drawAlphaBlock(g, x + 34, y + 29,
                            selectionFrame.getWidth(),
                            selectionFrame.getHeight());
                    g.setClip(x + 34, y + 29, selectionFrame.getWidth(),
                            selectionFrame.getHeight());
                    g.drawImage(selectionFrame, x + 34, y + 29, Graphics.TOP | Graphics.LEFT);
                    ScreenDraw.resetClip(g);
                    arrowAnim.draw(g, x + 22 + 26 * (cursorIndex % 6), y + 111);
                    arrowAnim.nextFrame();
                    if (!arrowAnim.playing) {
                        arrowAnim.setAnimation(0);
                        arrowAnim.loopFrame = -1;
                    }
                    // The description and an active select key appear only while the cursor is on
                    // an owned weapon, matching the handler, which ignores select past the list's
                    // end.
                    if (cursorIndex < (BattleScreen.getActivePlayer().weaponList.weapons.size())) {
                        drawLabel(g,
                                WeaponList.weaponDepicts[BattleScreen.getActivePlayer()
                                        .weaponList.getWeapon(cursorIndex).typeId], -1,
                                offsetX,
                                offsetY, 168);
                    }
                    if (cursorIndex < (BattleScreen.getActivePlayer().weaponList.weapons.size())) {
                        SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 1, true, (byte) 3);
                    } else {
                        SoftKeyBar.drawSoftKeys(g, 0, false, (byte) 1, true, (byte) 3);
                    }
                } else {
                    // Outside the row, the arrow points at the empty first slot and the stage
                    // prompt text is shown.
                    ScreenDraw.resetClip(g);
                    computeIconBounds(x + 45, y + 40);
                    arrowAnim.draw(g, x + 45, y + 40);
                    arrowAnim.nextFrame();
                    if (!arrowAnim.playing) {
                        arrowAnim.setAnimation(0);
                        arrowAnim.loopFrame = -1;
                    }
                    drawLabel(g, GameCanvas.texts[59], -1, offsetX, offsetY,
                            168);
                    SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 9, true, (byte) 10);
                }
                // Weapon row for the current page; the page arrows below depend on cursorPage.
                paintItemRow(g, x + 14, y + 105);
                // Page 0 shows only the right arrow, page 1 both, page 2 only the left. The right
                // arrow is the left half of arrowImage drawn mirrored.
                switch (cursorPage) {
                    case 0:
                        ScreenDraw.drawRegionClipped(g, arrowImage, 0, 0,
                                arrowImage.getWidth() >> 1,
                                arrowImage.getHeight(), Sprite.TRANS_MIRROR, x + 166, y + 107, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setClip(x + 1, y + 107, arrowImage.getWidth() >> 1,
                                arrowImage.getHeight());
                        g.drawImage(arrowImage, x + 1, y + 107, Graphics.TOP | Graphics.LEFT);
                        ScreenDraw.drawRegionClipped(g, arrowImage, 0, 0,
                                arrowImage.getWidth() >> 1,
                                arrowImage.getHeight(), Sprite.TRANS_MIRROR, x + 166, y + 107, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.setClip(x + 1, y + 107, arrowImage.getWidth() >> 1,
                                arrowImage.getHeight());
                        g.drawImage(arrowImage, x + 1, y + 107, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }

                // Without both picks there is nothing to compare, so only the equipped weapon's
                // stats are shown.
                paintStatsPanel(g, false);
                return;
            case 1:
                for (int i = 0; i < 2; i++) {
                    TextRenderer.drawNumber(g, smallNumberImage, 12, true, 10,
                            centerX - 4 + (i * 43),
                            centerY - 169);
                }
                if (selecting) {
                    g.setClip(x + 37, y + 32, 14, 14);
                    // The icon sheet has three 14-pixel columns: typeId 4 sits in column 4 % 3 = 1
                    // and row 4 / 3 = 1, so the sheet is drawn 14 pixels left and up under a 14 x
                    // 14 clip.
                    g.drawImage(WeaponList.weaponIcon,
                            x + 37 - firstItem.typeId % 3 * 14,
                            y + 32 - firstItem.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                    ScreenDraw.drawAlphaBlock(g, x + 77, y + 29,
                            selectionFrame.getWidth(),
                            selectionFrame.getHeight());
                    g.setClip(x + 77, y + 29, selectionFrame.getWidth(),
                            selectionFrame.getHeight());
                    g.drawImage(selectionFrame, x + 77, y + 29, Graphics.TOP | Graphics.LEFT);
                    ScreenDraw.resetClip(g);
                    arrowAnim.draw(g, x + 22 + 26 * (cursorIndex % 6), y + 111);
                    arrowAnim.nextFrame();
                    if (!arrowAnim.playing) {
                        arrowAnim.setAnimation(0);
                        arrowAnim.loopFrame = -1;
                    }
                    if (cursorIndex < (BattleScreen.getActivePlayer().weaponList.weapons.size())) {
                        drawLabel(g,
                                WeaponList.weaponDepicts[BattleScreen.getActivePlayer()
                                        .weaponList.getWeapon(cursorIndex).typeId], -1,
                                offsetX,
                                offsetY, 168);
                    }
                    if (cursorIndex < (BattleScreen.getActivePlayer().weaponList.weapons.size())) {
                        SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 1, true, (byte) 3);
                    } else {
                        SoftKeyBar.drawSoftKeys(g, 0, false, (byte) 1, true, (byte) 3);
                    }
                } else {
                    g.setClip(x + 37, y + 32, 14, 14);
                    g.drawImage(WeaponList.weaponIcon,
                            x + 37 - firstItem.typeId % 3 * 14,
                            y + 32 - firstItem.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                    ScreenDraw.resetClip(g);
                    computeIconBounds(x + 88, y + 40);
                    arrowAnim.draw(g, x + 88, y + 40);
                    arrowAnim.nextFrame();
                    if (!arrowAnim.playing) {
                        arrowAnim.setAnimation(0);
                        arrowAnim.loopFrame = -1;
                    }
                    drawLabel(g, GameCanvas.texts[60], -1, offsetX, offsetY,
                            168);
                    SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 9, true, (byte) 3);
                }
                paintItemRow(g, x + 14, y + 105);
                // The first pick is framed in the row only when its page is on screen.
                if (cursorPage == (firstSlot / 6)) {
                    ScreenDraw.drawAlphaBlock(g,
                            x + 11 + (firstSlot % 6) * 26, y + 100,
                            selectionFrame.getWidth(), selectionFrame.getHeight());
                    g.setClip(x + 11 + (firstSlot % 6) * 26, y + 100,
                            selectionFrame.getWidth(), selectionFrame.getHeight());
                    g.drawImage(selectionFrame, x + 11 + (firstSlot % 6) * 26, y + 100, Graphics.TOP | Graphics.LEFT);
                }
                switch (cursorPage) {
                    case 0:
                        ScreenDraw.drawRegionClipped(g, arrowImage, 0, 0,
                                arrowImage.getWidth() >> 1,
                                arrowImage.getHeight(), Sprite.TRANS_MIRROR, x + 166, y + 107, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setClip(x + 1, y + 107, arrowImage.getWidth() >> 1,
                                arrowImage.getHeight());
                        g.drawImage(arrowImage, x + 1, y + 107, Graphics.TOP | Graphics.LEFT);
                        ScreenDraw.drawRegionClipped(g, arrowImage, 0, 0,
                                arrowImage.getWidth() >> 1,
                                arrowImage.getHeight(), Sprite.TRANS_MIRROR, x + 166, y + 107, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.setClip(x + 1, y + 107, arrowImage.getWidth() >> 1,
                                arrowImage.getHeight());
                        g.drawImage(arrowImage, x + 1, y + 107, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }

                paintStatsPanel(g, false);
                return;
            case 2:
                // After the merge: the banner shows, the new equipment icon flies down to the
                // first row slot, and the row then shows up to five list weapons after it.
                if (mergeDone) {
                    g.setClip(x + 10, y + 32, newWeaponIcon.getWidth(),
                            newWeaponIcon.getHeight());
                    g.drawImage(newWeaponIcon, x + 10, y + 32, Graphics.TOP | Graphics.LEFT);
                    if (iconFlying) {
                        g.setClip(dragX, dragY, 14, 14);
                        g.drawImage(WeaponList.weaponIcon,
                                dragX - BattleScreen.getActivePlayer().equipment.typeId % 3 * 14,
                                dragY - BattleScreen.getActivePlayer().equipment.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                        ScreenDraw.resetClip(g);
                        arrowAnim.draw(g, dragX + 14 + 5, dragY);
                        arrowAnim.nextFrame();
                        if (!arrowAnim.playing) {
                            arrowAnim.setAnimation(1);
                            arrowAnim.loopFrame = -1;
                        }
                        // The flight timer counts only after the burst effect ends, so the icon
                        // holds still through the effect plus 15 more paints.
                        if (!weaponDoneEffect.playing) {
                            dragTimer++;
                        } else {
                            ScreenDraw.resetClip(g);
                            weaponDoneEffect.draw(g, x + 90, y + 35);
                            weaponDoneEffect.nextFrame();
                        }
                        if (dragTimer > 15) {
                            // move the new weapon icon towards the equipped slot
                            int targetX = x + 14;
                            int targetY = y + 103;
                            // Each step covers a fifth of the remaining distance plus one pixel,
                            // so the icon slows as it nears the slot but keeps moving. From dragX
                            // 60 to target 14 the gap of 46 gives a step of 10, moved left.
                            int stepX = Math.abs(dragX - targetX) / 5 + 1;
                            int stepY = Math.abs(dragY - targetY) / 5 + 1;
                            if (dragX > targetX) {
                                stepX *= -1;
                            }
                            if (dragY > targetY) {
                                stepY *= -1;
                            }
                            dragX += stepX;
                            dragY += stepY;
                            // The flight ends once the icon is inside the 14 x 14 box whose corner
                            // is 10 pixels above and left of the target; the effect is reset for
                            // the next merge.
                            if (Collision.containsPoint(dragX, dragY, targetX - 10,
                                    targetY - 10, 14, 14)) {
                                iconFlying = false;
                                dragTimer = 0;
                                weaponDoneEffect.setAnimation(0);
                                weaponDoneEffect.loopFrame = -1;
                            }
                        }
                    } else {
                        g.setClip(x + 14, y + 103, 14, 14);
                        g.drawImage(WeaponList.weaponIcon,
                                x + 14 - BattleScreen.getActivePlayer().equipment.typeId % 3 * 14,
                                y + 103 - BattleScreen.getActivePlayer().equipment.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                    }
                    drawLabel(g, WeaponList.weaponDepicts[BattleScreen.getActivePlayer().equipment.typeId],
                            -1, offsetX, offsetY, 168);
                    // After the merge the equipped weapon fills slot 0 and list weapons fill slots
                    // 1 to 5; with more than five list weapons only the first five appear and a
                    // right arrow is drawn.
                    if (BattleScreen.getActivePlayer().weaponList.weapons.size() <= 5) {
                        for (int i = 0; i < (BattleScreen.getActivePlayer().weaponList.weapons.size()); i++) {
                            Weapon weapon = BattleScreen.getActivePlayer().weaponList.getWeapon(i);
                            if (weapon != null) {
                                g.setClip(x + 14 + 26 * (i + 1), y + 103, 14, 14);
                                g.drawImage(WeaponList.weaponIcon,
                                        x + 14 - weapon.typeId % 3 * 14 + 26 * (i + 1),
                                        y + 103 - weapon.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                                TextRenderer
                                        .drawNumber(g, whiteNumberImage, 15, false,
                                                weapon.level,
                                                x + 14 + 26 * (i + 1), y + 103 + 14 - 5);
                            }
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            Weapon weapon = BattleScreen.getActivePlayer().weaponList.getWeapon(i);
                            if (weapon != null) {
                                g.setClip(x + 14 + 26 * (i + 1), y + 103, 14, 14);
                                g.drawImage(WeaponList.weaponIcon,
                                        x + 14 - weapon.typeId % 3 * 14 + 26 * (i + 1),
                                        y + 103 - weapon.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                                TextRenderer
                                        .drawNumber(g, whiteNumberImage, 15, false,
                                                weapon.level,
                                                x + 14 + 26 * (i + 1), y + 103 + 14 - 5);
                            }
                        }
                        ScreenDraw.drawRegionClipped(g, arrowImage, 0, 0,
                                arrowImage.getWidth() >> 1,
                                arrowImage.getHeight(), Sprite.TRANS_MIRROR, x + 166, y + 107, Graphics.TOP | Graphics.LEFT);
                    }

                    paintStatsPanel(g, false);
                    if (!iconFlying) {
                        // The continue key appears only after the icon has landed, matching the
                        // handler.
                        SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 11, false, (byte) 3);
                    }
                    return;
                }
                // Stage 2 before merging: both picks, the result slot arrow, both row frames, then
                // the stat comparison.
                TextRenderer.drawNumber(g, smallNumberImage, 12, true, 10,
                        centerX + 39,
                        centerY - 169);
                g.setClip(x + 37, y + 32, 14, 14);
                g.drawImage(WeaponList.weaponIcon,
                        x + 37 - firstItem.typeId % 3 * 14,
                        y + 32 - firstItem.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + 80, y + 32, 14, 14);
                g.drawImage(WeaponList.weaponIcon, x + 80
                                - secondItem.typeId % 3 * 14,
                        y + 32 - secondItem.typeId / 3 * 14,
                        Graphics.TOP | Graphics.LEFT);
                ScreenDraw.resetClip(g);
                computeIconBounds(x + 131, y + 40);
                arrowAnim.draw(g, x + 131, y + 40);
                arrowAnim.nextFrame();
                if (!arrowAnim.playing) {
                    arrowAnim.setAnimation(0);
                    arrowAnim.loopFrame = -1;
                }
                paintItemRow(g, x + 14, y + 105);
                if (cursorPage == (firstSlot / 6)) {
                    ScreenDraw.drawAlphaBlock(g,
                            x + 11 + (firstSlot % 6) * 26, y + 100,
                            selectionFrame.getWidth(), selectionFrame.getHeight());
                    g.setClip(x + 11 + (firstSlot
                            % 6) * 26, y + 100, selectionFrame.getWidth(), selectionFrame.getHeight());
                    g.drawImage(selectionFrame,
                            x + 11 + (firstSlot
                                    % 6) * 26, y + 100, Graphics.TOP | Graphics.LEFT);
                }
                if (cursorPage == (secondSlot / 6)) {
                    ScreenDraw.drawAlphaBlock(g,
                            x + 11 + (secondSlot % 6) * 26, y + 100,
                            selectionFrame.getWidth(), selectionFrame.getHeight());
                    g.setClip(x + 11 + (secondSlot
                            % 6) * 26, y + 100, selectionFrame.getWidth(), selectionFrame.getHeight());
                    g.drawImage(selectionFrame,
                            x + 11 + (secondSlot
                                    % 6) * 26, y + 100, Graphics.TOP | Graphics.LEFT);
                }

                paintStatsPanel(g, true);
                // Each time mergeAnim finishes it restarts, until the third play ends. Then both
                // picks are removed from the list, the merged weapon becomes the equipment, and
                // its icon starts flying from the banner's right edge.
                if (merging) {
                    ScreenDraw.drawAlphaBlock(g, x, y, 176, 204);
                    mergeAnim.draw(g, 88, 104);
                    mergeAnim.nextFrame();
                    if (!mergeAnim.playing) {
                        mergeLoops++;
                        if (mergeLoops >= 3) {
                            mergeLoops = 0;
                            merging = false;
                            mergeDone = true;
                            shopUI.setFrame(1);
                            BattleScreen.getActivePlayer().weaponList
                                    .removeWeapon(firstItem);
                            BattleScreen.getActivePlayer().weaponList
                                    .removeWeapon(secondItem);
                            firstItem = null;
                            secondItem = null;
                            BattleScreen.getActivePlayer().equipment = mergedItem;
                            iconFlying = true;
                            dragTimer = 0;
                            dragX = x + 10 + (newWeaponIcon.getWidth());
                            dragY = y + 32;
                            arrowAnim.setAnimation(1);
                            arrowAnim.loopFrame = -1;
                            return;
                        }
                        mergeAnim.setAnimation(0);
                        mergeAnim.loopFrame = -1;
                    }
                    return;
                }
                // A failed payment replaces the prompt with a message and disables select.
                if (insufficientFunds) {
                    drawLabel(g, GameCanvas.texts[62], -1, offsetX, offsetY,
                            168);
                    SoftKeyBar.drawSoftKeys(g, 0, false, (byte) 5, true, (byte) 3);
                    return;
                }
                drawLabel(g, GameCanvas.texts[61], -1, offsetX, offsetY,
                        168);
                SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 5, true, (byte) 6);
                break;
            default:
                break;
        }
    }

    // Bounds of the selection frame centred on the given point; the result is not used.
    private void computeIconBounds(int x, int y) {
        x -= selectionFrame.getWidth() >> 1;
        y -= selectionFrame.getHeight() >> 1;
        int[] bounds = new int[]{x, y, selectionFrame.getWidth(), selectionFrame.getHeight()};
    }

    /**
     * Key handling for the merge panel; each stage has a row-picking part while selecting is true
     * and a stage part otherwise.
     */
    private void handleMergeKey(int keyCode) {
        switch (panelMode) {
            case 0:
                if (selecting) {
                    switch (keyCode) {
                        case -7:
                            selecting = false;
                            return;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // A pick past the end of the owned list is ignored.
                            if (cursorIndex < BattleScreen.getActivePlayer().weaponList.weapons.size()) {
                                selecting = false;
                                panelMode = 1;
                                firstSlot = cursorIndex;
                                firstItem = BattleScreen.getActivePlayer().weaponList
                                        .getWeapon(firstSlot);
                                cursorPage = 0;
                                cursorIndex = 0;
                                setTextX(centerX - 86, 168);
                            }
                            return;
                        case -4:
                        case Canvas.KEY_NUM6:
                            // The cursor is clamped to 0..17, three pages of six, whatever the
                            // list size.
                            cursorIndex++;
                            if (cursorIndex >= 17) {
                                cursorIndex = 17;
                            }
                            cursorPage = cursorIndex / 6;
                            setTextX(centerX - 86, 168);
                            return;
                        case -3:
                        case Canvas.KEY_NUM4:
                            cursorIndex--;
                            if (cursorIndex < 0) {
                                cursorIndex = 0;
                            }
                            cursorPage = cursorIndex / 6;
                            setTextX(centerX - 86, 168);
                            return;
                        default:
                            return;
                    }
                }
                switch (keyCode) {
                    case -7:
                        showingMergePanel = false;
                        setTextX(centerX - 86, 168);
                        showingDialog = true;
                        menuIndex = 2;
                        dialogBox.start(dialogScripts[1][menuIndex], dialogText, dialogPortraits);
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        selecting = true;
                        cursorPage = 0;
                        cursorIndex = 0;
                        setTextX(centerX - 86, 168);
                        return;
                    default:
                        return;
                }
            case 1:
                if (selecting) {
                    switch (keyCode) {
                        case -7:
                            selecting = false;
                            setTextX(centerX - 86, 168);
                            return;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            if (cursorIndex < BattleScreen.getActivePlayer().weaponList.weapons.size()) {
                                selecting = false;
                                panelMode = 2;
                                secondSlot = cursorIndex;
                                secondItem = BattleScreen.getActivePlayer().weaponList
                                        .getWeapon(secondSlot);
                                BattleScreen.getActivePlayer();
                                // The merged weapon is computed now so its cost and stats can be
                                // shown before paying.
                                mergedItem = WeaponList.mergeWeapons(firstItem, secondItem);
                                cursorPage = 0;
                                cursorIndex = 0;
                                setTextX(centerX - 86, 168);
                            }
                            return;
                        case -4:
                        case Canvas.KEY_NUM6:
                            cursorIndex++;
                            // The second pick skips the first pick's slot. With firstSlot 5,
                            // moving right from 4 lands on 6; with firstSlot 0, moving left from 1
                            // reaches -1 and is pushed back to 1.
                            if (cursorIndex == firstSlot) {
                                cursorIndex++;
                                if (cursorIndex >= 17) {
                                    cursorIndex -= 2;
                                }
                            } else if (cursorIndex >= 17) {
                                cursorIndex = 17;
                            }
                            cursorPage = cursorIndex / 6;
                            setTextX(centerX - 86, 168);
                            return;
                        case -3:
                        case Canvas.KEY_NUM4:
                            cursorIndex--;
                            if (cursorIndex == firstSlot) {
                                cursorIndex--;
                                if (cursorIndex < 0) {
                                    cursorIndex += 2;
                                }
                            } else if (cursorIndex < 0) {
                                cursorIndex = 0;
                            }
                            cursorPage = cursorIndex / 6;
                            setTextX(centerX - 86, 168);
                            return;
                        default:
                            return;
                    }
                }
                switch (keyCode) {
                    // Going back from stage 1 forgets the first pick.
                    case -7:
                        panelMode = 0;
                        firstSlot = 0;
                        firstItem = null;
                        cursorPage = 0;
                        cursorIndex = 0;
                        setTextX(centerX - 86, 168);
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        selecting = true;
                        cursorIndex = 0;
                        // The cursor starts on the first slot that is not the first pick: slot 1
                        // if firstSlot is 0, else slot 0.
                        while (cursorIndex == firstSlot) {
                            cursorIndex++;
                        }
                        cursorPage = cursorIndex / 6;
                        setTextX(centerX - 86, 168);
                        return;
                    default:
                        return;
                }
            case 2:
                if (mergeDone) {
                    if (!iconFlying) {
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                mergeDone = false;
                                showingMergePanel = false;
                                showingDialog = true;
                                menuIndex = 1;
                                dialogBox.start(dialogScripts[1][menuIndex], dialogText, dialogPortraits);
                                BattleScreen.getActivePlayer().weaponList.addWeapon(mergedItem);
                                mergedItem = null;
                                selecting = false;
                                panelMode = 0;
                                firstSlot = 0;
                                secondSlot = 0;
                                cursorPage = 0;
                                cursorIndex = 0;
                                setTextX(centerX - 86, 168);
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                // While the animation plays no key has any effect.
                if (!merging) {
                    if (insufficientFunds) {
                        switch (keyCode) {
                            case -7:
                                insufficientFunds = false;
                                panelMode = 1;
                                secondSlot = 0;
                                secondItem = null;
                                mergedItem = null;
                                cursorPage = 0;
                                cursorIndex = 0;
                                setTextX(centerX - 86, 168);
                                return;
                            default:
                                return;
                        }
                    }
                    switch (keyCode) {
                        case -7:
                            panelMode = 1;
                            secondSlot = 0;
                            secondItem = null;
                            mergedItem = null;
                            cursorPage = 0;
                            cursorIndex = 0;
                            setTextX(centerX - 86, 168);
                            return;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // The cost is tier squared times 200, so tier 3 costs 1800. The score
                            // is charged only when it covers the whole cost; otherwise the
                            // shortfall message appears and nothing changes.
                            if ((Hero.getScore()
                                    - (mergedItem.tier * mergedItem.tier * 200)) >= 0) {
                                Hero.setScore(
                                        Hero.getScore()
                                                - (mergedItem.tier * mergedItem.tier * 200));
                                merging = true;
                                mergeAnim.setAnimation(0);
                                mergeAnim.loopFrame = -1;
                            } else {
                                insufficientFunds = true;
                            }
                            setTextX(centerX - 86, 168);
                            return;
                        default:
                            return;
                    }
                }
                return;
            default:
                break;
        }
    }

    /**
     * Draws one page of the weapon row, six 14-pixel icons 26 pixels apart, each with its level
     * number near its bottom edge. With six or fewer weapons only page 0 draws anything; with
     * more, the page's six indexes are drawn and empty entries are skipped.
     */
    private void paintItemRow(Graphics g, int x, int y) {
        WeaponList pool = BattleScreen.getActivePlayer().weaponList;
        if ((pool.weapons.size() <= 6) && (cursorPage == 0)) {
            for (int i = 0; i < pool.weapons.size(); i++) {
                Weapon weapon;
                if ((weapon = BattleScreen.getActivePlayer().weaponList.getWeapon(i)) == null) {
                    continue;
                }

                g.setClip(x + 26 * i, y, 14, 14);
                g.drawImage(WeaponList.weaponIcon, x - weapon.typeId % 3 * 14 + 26 * i,
                        y - weapon.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, whiteNumberImage, 15, false,
                        weapon.level, x + 26 * i, y + 14 - 5);
            }

            return;
        }
        if (pool.weapons.size() > 6) {
            for (int i = 0; i < 6; i++) {
                Weapon weapon;
                if ((weapon = BattleScreen.getActivePlayer().weaponList
                        .getWeapon(6 * cursorPage + i)) == null) {
                    continue;
                }

                g.setClip(x + 26 * i, y, 14, 14);
                g.drawImage(WeaponList.weaponIcon, x - weapon.typeId % 3 * 14 + 26 * i,
                        y - weapon.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, whiteNumberImage, 15, false,
                        weapon.level, x + 26 * i, y + 14 - 5);
            }

        }
    }

    /**
     * Shows the score and the equipped weapon's six stats. In compact mode it also shows the merge
     * cost and, for each stat that differs, the difference from merged minus equipped: above zero
     * in green, at or below zero in red. For example, equipped reload 20 against merged 25 shifts
     * the 20 ten pixels left and adds 5 in green.
     */
    private void paintStatsPanel(Graphics g, boolean compact) {
        ScreenDraw.resetClip(g);
        int x = centerX - 88;
        int y = centerY - 204;
        if (compact) {
            TextRenderer.drawNumber(g, yellowNumberImage, 10, false, Hero.getScore(), x + 115,
                    y + 130);
            TextRenderer.drawNumber(g, redNumberImage, 15, true, 14, x + 125, y + 133);
            TextRenderer.drawNumber(g, redNumberImage, 15, false,
                    (mergedItem.tier * mergedItem.tier * 200), x + 160, y + 133);
            int diff;
            // A stat with no difference keeps its number in the plain position at x + 75 and draws
            // no difference.
            if ((diff = mergedItem.reloadTime
                    - BattleScreen.getActivePlayer().equipment.reloadTime) == 0) {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.reloadTime, x + 75,
                        y + 150);
            } else {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.reloadTime, x + 65,
                        y + 150);
                if (diff > 0) {
                    TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                            x + 72, y + 152);
                    TextRenderer.drawNumber(g, greenNumberImage, 15, false, diff,
                            x + 80, y + 152);
                } else {
                    TextRenderer.drawNumber(g, redNumberImage, 15, true, 14, x + 72,
                            y + 152);
                    TextRenderer.drawNumber(g, redNumberImage, 15, false, diff,
                            x + 80, y + 152);
                }
            }
            if ((diff = mergedItem.range
                    - BattleScreen.getActivePlayer().equipment.range) == 0) {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.range, x + 75,
                        y + 167);
            } else {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.range, x + 65,
                        y + 167);
                if (diff > 0) {
                    TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                            x + 72, y + 169);
                    TextRenderer.drawNumber(g, greenNumberImage, 15, false, diff,
                            x + 80, y + 169);
                } else {
                    TextRenderer.drawNumber(g, redNumberImage, 15, true, 14, x + 72,
                            y + 169);
                    TextRenderer.drawNumber(g, redNumberImage, 15, false, diff,
                            x + 80, y + 169);
                }
            }
            if ((diff = mergedItem.burnDamage
                    - BattleScreen.getActivePlayer().equipment.burnDamage) == 0) {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.burnDamage, x + 75,
                        y + 185);
            } else {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.burnDamage, x + 65,
                        y + 185);
                if (diff > 0) {
                    TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                            x + 72, y + 187);
                    TextRenderer.drawNumber(g, greenNumberImage, 15, false, diff,
                            x + 80, y + 187);
                } else {
                    TextRenderer.drawNumber(g, redNumberImage, 15, true, 14, x + 72,
                            y + 187);
                    TextRenderer.drawNumber(g, redNumberImage, 15, false, diff,
                            x + 80, y + 187);
                }
            }
            if ((diff = mergedItem.ammoCapacity
                    - BattleScreen.getActivePlayer().equipment.ammoCapacity) == 0) {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.ammoCapacity, x + 160,
                        y + 150);
            } else {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.ammoCapacity, x + 150,
                        y + 150);
                if (diff > 0) {
                    TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                            x + 158, y + 152);
                    TextRenderer.drawNumber(g, greenNumberImage, 15, false, diff,
                            x + 165, y + 152);
                } else {
                    TextRenderer.drawNumber(g, redNumberImage, 15, true, 14,
                            x + 158, y + 152);
                    TextRenderer.drawNumber(g, redNumberImage, 15, false, diff,
                            x + 165, y + 152);
                }
            }
            if ((diff = mergedItem.attackSpeed
                    - BattleScreen.getActivePlayer().equipment.attackSpeed) == 0) {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.attackSpeed, x + 160,
                        y + 167);
            } else {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.attackSpeed, x + 150,
                        y + 167);
                if (diff > 0) {
                    TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                            x + 158, y + 169);
                    TextRenderer.drawNumber(g, greenNumberImage, 15, false, diff,
                            x + 165, y + 169);
                } else {
                    TextRenderer.drawNumber(g, redNumberImage, 15, true, 14,
                            x + 158, y + 169);
                    TextRenderer.drawNumber(g, redNumberImage, 15, false, diff,
                            x + 165, y + 169);
                }
            }
            if ((diff = mergedItem.stunChance
                    - BattleScreen.getActivePlayer().equipment.stunChance) == 0) {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.stunChance, x + 160,
                        y + 185);
            } else {
                TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                        BattleScreen.getActivePlayer().equipment.stunChance, x + 150,
                        y + 185);
                if (diff > 0) {
                    TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                            x + 158, y + 187);
                    TextRenderer.drawNumber(g, greenNumberImage, 15, false, diff,
                            x + 165, y + 187);
                } else {
                    TextRenderer.drawNumber(g, redNumberImage, 15, true, 14,
                            x + 158, y + 187);
                    TextRenderer.drawNumber(g, redNumberImage, 15, false, diff,
                            x + 165, y + 187);
                }
            }
        } else {
            // Without a merge result there is nothing to compare, so the six values sit in their
            // plain positions.
            TextRenderer.drawNumber(g, yellowNumberImage, 10, false, Hero.getScore(), x + 115,
                    y + 130);
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    BattleScreen.getActivePlayer().equipment.reloadTime, x + 75,
                    y + 150);
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    BattleScreen.getActivePlayer().equipment.range, x + 75,
                    y + 167);
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    BattleScreen.getActivePlayer().equipment.burnDamage,
                    x + 75, y + 185);
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    BattleScreen.getActivePlayer().equipment.ammoCapacity,
                    x + 160, y + 150);
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    BattleScreen.getActivePlayer().equipment.attackSpeed,
                    x + 160, y + 167);
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    BattleScreen.getActivePlayer().equipment.stunChance,
                    x + 160, y + 185);
        }
    }

    /**
     * Draws the stat panel: remaining energy, eight rows 17 pixels apart, the current row's
     * description, and raise and lower arrows with queued amounts. Rows 2 and 3 show stats 3 and
     * 2, and rows 4 and 5 show stats 5 and 4, the same order handleStatKey applies points in, so
     * both have to change together.
     */
    private void paintStatPanel(Graphics g) {
        ScreenDraw.drawAlphaBlock(g, 0, 0, 176, 208);
        shopUI.draw(g, centerX, centerY);
        int x = centerX - 88;
        int y = centerY - 204;
        ScreenDraw.resetClip(g);
        // The cursor sits beside the current row, 17 pixels per row.
        arrowAnim.draw(g, centerX, y + 54 + 17 * statIndex);
        arrowAnim.nextFrame();
        if (!arrowAnim.playing) {
            arrowAnim.setAnimation(2);
            arrowAnim.loopFrame = -1;
        }
        int labelX = x + 78;
        int labelY = y + 48;
        int arrowX = x + 121;
        int arrowY = y + 50;
        int arrowTipX = arrowX + 24;
        int arrowTipY = arrowY;
        TextRenderer.drawNumber(g, yellowNumberImage, 10, false, Hero.getEnergy(), x + 150,
                y + 28);
        // A raised row hides its number while the effect plays over it.
        if (!statRaised[0]) {
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    Hero.getStats()[0], labelX, labelY);
        }
        if (!statRaised[1]) {
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    Hero.getStats()[1], labelX, labelY + 17);
        }
        if (!statRaised[2]) {
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    Hero.getStats()[3], labelX, labelY + 34);
        }
        if (!statRaised[3]) {
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    Hero.getStats()[2], labelX, labelY + 51);
        }
        if (!statRaised[4]) {
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    Hero.getStats()[5], labelX, labelY + 68);
        }
        if (!statRaised[5]) {
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    Hero.getStats()[4], labelX, labelY + 85);
        }
        if (!statRaised[6]) {
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    Hero.getStats()[6], labelX, labelY + 102);
        }
        if (!statRaised[7]) {
            TextRenderer.drawNumber(g, smallNumberImage, 13, false,
                    Hero.getStats()[7], labelX, labelY + 119);
        }
        // Descriptions are texts 63 to 70, one per row.
        drawLabel(g, GameCanvas.texts[63 + statIndex], -1, x + 10, y + 182,
                155);
        // With energy left, every row shows a raise arrow and rows with queued points also show a
        // lower arrow and the queued amount.
        if (Hero.getEnergy() != 0) {
            g.setClip(arrowTipX, arrowTipY, statArrow.getWidth() >> 1,
                    statArrow.getHeight() >> 1);
            g.drawImage(statArrow, arrowTipX, arrowTipY, Graphics.TOP | Graphics.LEFT);
            if (pendingPoints0 != 0) {
                g.setClip(arrowX, arrowY, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints0, x + 108, y + 50);
            }
            g.setClip(arrowTipX, arrowTipY + 17, statArrow.getWidth() >> 1,
                    statArrow.getHeight() >> 1);
            g.drawImage(statArrow, arrowTipX, arrowTipY + 17, Graphics.TOP | Graphics.LEFT);
            if (pendingPoints1 != 0) {
                g.setClip(arrowX, arrowY + 17, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 17, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 17);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints1, x + 108, y + 50 + 17);
            }
            g.setClip(arrowTipX, arrowTipY + 34, statArrow.getWidth() >> 1,
                    statArrow.getHeight() >> 1);
            g.drawImage(statArrow, arrowTipX, arrowTipY + 34, Graphics.TOP | Graphics.LEFT);
            if (pendingPoints2 != 0) {
                g.setClip(arrowX, arrowY + 34, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 34, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 34);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints2, x + 108, y + 50 + 34);
            }
            g.setClip(arrowTipX, arrowTipY + 51, statArrow.getWidth() >> 1,
                    statArrow.getHeight() >> 1);
            g.drawImage(statArrow, arrowTipX, arrowTipY + 51, Graphics.TOP | Graphics.LEFT);
            if (pendingPoints3 != 0) {
                g.setClip(arrowX, arrowY + 51, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 51, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 51);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints3, x + 108, y + 50 + 51);
            }
            g.setClip(arrowTipX, arrowTipY + 68, statArrow.getWidth() >> 1,
                    statArrow.getHeight() >> 1);
            g.drawImage(statArrow, arrowTipX, arrowTipY + 68, Graphics.TOP | Graphics.LEFT);
            if (pendingPoints4 != 0) {
                g.setClip(arrowX, arrowY + 68, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 68, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 68);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints4, x + 108, y + 50 + 68);
            }
            g.setClip(arrowTipX, arrowTipY + 85, statArrow.getWidth() >> 1,
                    statArrow.getHeight() >> 1);
            g.drawImage(statArrow, arrowTipX, arrowTipY + 85, Graphics.TOP | Graphics.LEFT);
            if (pendingPoints5 != 0) {
                g.setClip(arrowX, arrowY + 85, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 85, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 85);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints5, x + 108, y + 50 + 85);
            }
            g.setClip(arrowTipX, arrowTipY + 102, statArrow.getWidth() >> 1,
                    statArrow.getHeight() >> 1);
            g.drawImage(statArrow, arrowTipX, arrowTipY + 102, Graphics.TOP | Graphics.LEFT);
            if (pendingPoints6 != 0) {
                g.setClip(arrowX, arrowY + 102, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 102, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 102);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints6, x + 108, y + 50 + 102);
            }
            g.setClip(arrowTipX, arrowTipY + 119, statArrow.getWidth() >> 1,
                    statArrow.getHeight() >> 1);
            g.drawImage(statArrow, arrowTipX, arrowTipY + 119, Graphics.TOP | Graphics.LEFT);
            if (pendingPoints7 != 0) {
                g.setClip(arrowX, arrowY + 119, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 119, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 119);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints7, x + 108, y + 50 + 119);
            }
            // The arrow for the key just pressed uses the bottom row of the sheet on the current
            // row until the key is released.
            if (arrowDirection == 1) {
                g.setClip(arrowTipX, arrowTipY + (statIndex * 17),
                        statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowTipX,
                        arrowTipY + (statIndex * 17) - (statArrow.getHeight() >> 1),
                        Graphics.TOP | Graphics.LEFT);
            } else if (arrowDirection == 2) {
                g.setClip(arrowX, arrowY + (statIndex * 17),
                        statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + (statIndex * 17) - (statArrow.getHeight() >> 1),
                        Graphics.TOP | Graphics.LEFT);
            }
            // Select is enabled only with points queued, and then opens the confirmation.
            if (hasPendingPoints) {
                if (confirmingStats) {
                    textBox.drawMessage(g, true, GameCanvas.texts[71], 0, true, (byte) 1
                            , true, (byte) 2);
                } else {
                    SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 11, true, (byte) 10);
                }
            } else {
                SoftKeyBar.drawSoftKeys(g, 0, false, (byte) 11, true, (byte) 10);
            }

        } else if (hasPendingPoints) {
            if (pendingPoints0 != 0) {
                g.setClip(arrowX, arrowY, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints0, x + 108, y + 50);
            }
            if (pendingPoints1 != 0) {
                g.setClip(arrowX, arrowY + 17, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 17, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 17);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints1, x + 108, y + 50 + 17);
            }
            if (pendingPoints2 != 0) {
                g.setClip(arrowX, arrowY + 34, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 34, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 34);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints2, x + 108, y + 50 + 34);
            }
            if (pendingPoints3 != 0) {
                g.setClip(arrowX, arrowY + 51, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 51, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 51);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints3, x + 108, y + 50 + 51);
            }
            if (pendingPoints4 != 0) {
                g.setClip(arrowX, arrowY + 68, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 68, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 68);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints4, x + 108, y + 50 + 68);
            }
            if (pendingPoints5 != 0) {
                g.setClip(arrowX, arrowY + 85, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 85, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 85);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints5, x + 108, y + 50 + 85);
            }
            if (pendingPoints6 != 0) {
                g.setClip(arrowX, arrowY + 102, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 102, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 102);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints6, x + 108, y + 50 + 102);
            }
            if (pendingPoints7 != 0) {
                g.setClip(arrowX, arrowY + 119, statArrow.getWidth() >> 1,
                        statArrow.getHeight() >> 1);
                g.drawImage(statArrow, arrowX
                                - (statArrow.getWidth() >> 1),
                        arrowY + 119, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawNumber(g, greenNumberImage, 15, true, 13,
                        x + 88, y + 50 + 119);
                TextRenderer.drawNumber(g, greenNumberImage, 15, false,
                        pendingPoints7, x + 108, y + 50 + 119);
            }
            if (confirmingStats) {
                textBox.drawMessage(g, true, GameCanvas.texts[71], 0, true, (byte) 1
                        , true, (byte) 2);
            } else {
                SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 11, true, (byte) 10);
            }

        } else {
            SoftKeyBar.drawSoftKeys(g, 0, false, (byte) 11, true, (byte) 10);
        }

        // Every raised row shares one effect animation; when it ends all rows show their numbers
        // again.
        if (showingLevelUp) {
            ScreenDraw.resetClip(g);
            for (int i = 0; i < statRaised.length; i++) {
                if (statRaised[i]) {
                    addDoneEffect.draw(g, x + 82, y + 55 + (i * 17));
                }
            }
            addDoneEffect.nextFrame();
            if (!addDoneEffect.playing) {
                showingLevelUp = false;
                addDoneEffect.setAnimation(0);
                addDoneEffect.loopFrame = -1;
                for (int i = 0; i < statRaised.length; i++) {
                    statRaised[i] = false;
                }
            }
        }
    }

    /**
     * Key handling for the stat panel. Raising spends one energy into the row's queue, lowering
     * refunds it, select asks for confirmation and then applies the queue to the hero's stats, and
     * -7 cancels the confirmation or leaves the panel, refunding anything still queued either way.
     */
    private void handleStatKey(int keyCode) {
        switch (keyCode) {
            case -7:
                if (confirmingStats) {
                    confirmingStats = false;
                    // Cancelling the confirmation refunds every queued point at its own rate: row
                    // 0 divides by 10 and row 1 by 5, so 20 and 10 queued there refund 2 and 2.
                    Hero.setEnergy(Hero.getEnergy()
                            + (pendingPoints0 / 10)
                            + (pendingPoints1 / 5)
                            + pendingPoints2
                            + pendingPoints3
                            + pendingPoints4
                            + pendingPoints5
                            + pendingPoints6
                            + pendingPoints7);
                    hasPendingPoints = false;
                    pendingPoints0 = 0;
                    pendingPoints1 = 0;
                    pendingPoints2 = 0;
                    pendingPoints3 = 0;
                    pendingPoints4 = 0;
                    pendingPoints5 = 0;
                    pendingPoints6 = 0;
                    pendingPoints7 = 0;
                    return;
                }
                // Leaving also refunds whatever is still queued before the closing line starts.
                Hero.setEnergy(Hero.getEnergy()
                        + (pendingPoints0 / 10)
                        + (pendingPoints1 / 5)
                        + pendingPoints2
                        + pendingPoints3
                        + pendingPoints4
                        + pendingPoints5
                        + pendingPoints6
                        + pendingPoints7);
                // The closing line depends on whether points were applied during this visit.
                if (pointsApplied) {
                    pointsApplied = false;
                    showingStatPanel = false;
                    showingDialog = true;
                    stockIndex = 1;
                    dialogBox.start(dialogScripts[3][stockIndex], dialogText, dialogPortraits);
                } else {
                    showingStatPanel = false;
                    showingDialog = true;
                    stockIndex = 2;
                    dialogBox.start(dialogScripts[3][stockIndex], dialogText, dialogPortraits);
                }
                showingLevelUp = false;
                addDoneEffect.setAnimation(0);
                addDoneEffect.loopFrame = -1;
                for (int i = 0; i < statRaised.length; i++) {
                    statRaised[i] = false;
                }
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                if (confirmingStats) {
                    confirmingStats = false;
                    // Rows map onto stat slots in the same crossed order paint uses: rows 2 and 3
                    // to slots 3 and 2, rows 4 and 5 to slots 5 and 4.
                    Hero.getStats()[0] += pendingPoints0;
                    Hero.getStats()[1] += pendingPoints1;
                    Hero.getStats()[3] += pendingPoints2;
                    Hero.getStats()[2] += pendingPoints3;
                    Hero.getStats()[5] += pendingPoints4;
                    Hero.getStats()[4] += pendingPoints5;
                    Hero.getStats()[6] += pendingPoints6;
                    Hero.getStats()[7] += pendingPoints7;
                    hasPendingPoints = false;
                    // Only rows that received points are marked for the effect; energy is already
                    // spent, so nothing is refunded here.
                    if (pendingPoints0 > 0) {
                        statRaised[0] = true;
                        pendingPoints0 = 0;
                    }
                    if (pendingPoints1 > 0) {
                        statRaised[1] = true;
                        pendingPoints1 = 0;
                    }
                    if (pendingPoints2 > 0) {
                        statRaised[2] = true;
                        pendingPoints2 = 0;
                    }
                    if (pendingPoints3 > 0) {
                        statRaised[3] = true;
                        pendingPoints3 = 0;
                    }
                    if (pendingPoints4 > 0) {
                        statRaised[4] = true;
                        pendingPoints4 = 0;
                    }
                    if (pendingPoints5 > 0) {
                        statRaised[5] = true;
                        pendingPoints5 = 0;
                    }
                    if (pendingPoints6 > 0) {
                        statRaised[6] = true;
                        pendingPoints6 = 0;
                    }
                    if (pendingPoints7 > 0) {
                        statRaised[7] = true;
                        pendingPoints7 = 0;
                    }
                    pointsApplied = true;
                    showingLevelUp = true;
                    return;
                }
                if (hasPendingPoints) {
                    confirmingStats = true;
                    textBox.show();
                    return;
                }
                return;
            case -4:
            case Canvas.KEY_NUM6:
                // A raise needs energy and is blocked during the confirmation and the effect.
                if ((Hero.getEnergy() != 0)
                        && !(confirmingStats || showingLevelUp)) {
                    switch (statIndex) {
                        case 0:
                            hasPendingPoints = true;
                            arrowDirection = 1;
                            pendingPoints0 += 10;
                            Hero.setEnergy(Hero.getEnergy() - 1);
                            return;
                        case 1:
                            hasPendingPoints = true;
                            arrowDirection = 1;
                            pendingPoints1 += 5;
                            Hero.setEnergy(Hero.getEnergy() - 1);
                            return;
                        case 2:
                            hasPendingPoints = true;
                            arrowDirection = 1;
                            pendingPoints2++;
                            Hero.setEnergy(Hero.getEnergy() - 1);
                            return;
                        case 3:
                            hasPendingPoints = true;
                            arrowDirection = 1;
                            pendingPoints3++;
                            Hero.setEnergy(Hero.getEnergy() - 1);
                            return;
                        case 4:
                            hasPendingPoints = true;
                            arrowDirection = 1;
                            pendingPoints4++;
                            Hero.setEnergy(Hero.getEnergy() - 1);
                            return;
                        case 5:
                            hasPendingPoints = true;
                            arrowDirection = 1;
                            pendingPoints5++;
                            Hero.setEnergy(Hero.getEnergy() - 1);
                            return;
                        case 6:
                            hasPendingPoints = true;
                            arrowDirection = 1;
                            pendingPoints6++;
                            Hero.setEnergy(Hero.getEnergy() - 1);
                            return;
                        case 7:
                            hasPendingPoints = true;
                            arrowDirection = 1;
                            pendingPoints7++;
                            Hero.setEnergy(Hero.getEnergy() - 1);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case -3:
            case Canvas.KEY_NUM4:
                // Lowering only refunds a row that has something queued; if every row reaches
                // zero, select and the lower arrows go away.
                if (hasPendingPoints
                        && !(confirmingStats || showingLevelUp)) {
                    arrowDirection = 2;
                    switch (statIndex) {
                        case 0:
                            if (pendingPoints0 > 0) {
                                pendingPoints0 -= 10;
                                Hero.setEnergy(Hero.getEnergy() + 1);
                            }
                            break;
                        case 1:
                            if (pendingPoints1 > 0) {
                                pendingPoints1 -= 5;
                                Hero.setEnergy(Hero.getEnergy() + 1);
                            }
                            break;
                        case 2:
                            if (pendingPoints2 > 0) {
                                pendingPoints2--;
                                Hero.setEnergy(Hero.getEnergy() + 1);
                            }
                            break;
                        case 3:
                            if (pendingPoints3 > 0) {
                                pendingPoints3--;
                                Hero.setEnergy(Hero.getEnergy() + 1);
                            }
                            break;
                        case 4:
                            if (pendingPoints4 > 0) {
                                pendingPoints4--;
                                Hero.setEnergy(Hero.getEnergy() + 1);
                            }
                            break;
                        case 5:
                            if (pendingPoints5 > 0) {
                                pendingPoints5--;
                                Hero.setEnergy(Hero.getEnergy() + 1);
                            }
                            break;
                        case 6:
                            if (pendingPoints6 > 0) {
                                pendingPoints6--;
                                Hero.setEnergy(Hero.getEnergy() + 1);
                            }
                            break;
                        case 7:
                            if (pendingPoints7 > 0) {
                                pendingPoints7--;
                                Hero.setEnergy(Hero.getEnergy() + 1);
                            }
                            break;
                        default:
                            break;
                    }
                    if ((pendingPoints0 == 0)
                            && (pendingPoints1 == 0)
                            && (pendingPoints2 == 0)
                            && (pendingPoints3 == 0)
                            && (pendingPoints4 == 0)
                            && (pendingPoints5 == 0)
                            && (pendingPoints6 == 0)
                            && (pendingPoints7 == 0)) {
                        hasPendingPoints = false;
                        return;
                    }
                    return;
                }
                return;
            case -2:
            case Canvas.KEY_NUM8:
                if (!(confirmingStats || showingLevelUp)) {
                    // Down moves to the next row and wraps from 7 to 0; up wraps from 0 to 7.
                    statIndex = statIndex >= 7 ? 0 : statIndex + 1;
                    return;
                }
                return;
            case -1:
            case Canvas.KEY_NUM2:
                if (!(confirmingStats || showingLevelUp)) {
                    statIndex = statIndex <= 0 ? 7 : statIndex - 1;
                    return;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Draws the skill upgrade panel for selectedSlot. It also carries out the upgrade: while
     * select is held, each call moves points from the score into the skill's stat until the next
     * star threshold is met or the score runs out.
     */
    private void paintUpgradePanel(Graphics g) {
        ScreenDraw.drawAlphaBlock(g, 0, 0, 176, 208);
        shopUI.draw(g, centerX, centerY);
        int x = centerX - 88;
        int y = centerY - 204;
        TextRenderer.drawNumber(g, yellowNumberImage, 10, false, Hero.getScore(), x + 150,
                y + 30);
        ScreenDraw.resetClip(g);
        int offsetX = x + 40;
        int offsetY = y + 50;
        // magicNameImage stacks five names; the clip shows one fifth of its height and the image
        // is shifted up by selectedSlot fifths.
        g.setClip(offsetX, offsetY, magicNameImage.getWidth(),
                magicNameImage.getHeight() / 5);
        g.drawImage(magicNameImage, offsetX,
                offsetY - (magicNameImage.getHeight() / 5) * selectedSlot, Graphics.TOP | Graphics.LEFT);
        TextRenderer.drawNumber(g, smallNumberImage, 12, false,
                Hero.skillCosts[selectedSlot], x + 155, y + 152);
        textBox.drawTypedText(g, GameCanvas.texts[72 + selectedSlot], 0, x + 40, y + 102,
                122, 46);
        int slot = selectedSlot;
        // An unlocked skill shows its star level, the next level below 5, and for stars under 4
        // the progress bar and the upgrade itself.
        if (!Hero.isSkillLocked(slot)) {
            shopUI.setFrame(0);
            TextRenderer.drawNumber(g, bigNumberImage, 5, false,
                    Hero.getStarLevel(slot), x + 65, y + 146);
            TextRenderer.drawNumber(g, bigNumberImage, 5, false,
                    Hero.getStarLevel(slot), x + 45, y + 65);
            if (Hero.getStarLevel(slot) + 1 < 5) {
                TextRenderer.drawNumber(g, bigNumberImage, 5, false,
                        Hero.getStarLevel(slot) + 1, x + 135, y + 65);
            }
            if (Hero.getStarLevel(slot) < 4) {
                animTick++;
                animTick %= 10;
                // The hold hint blinks only while there is score to spend.
                if ((animTick < 5) && (Hero.getScore() > 0)) {
                    g.setClip(0, y + 82, 176, holdImage.getHeight());
                    g.drawImage(holdImage, centerX + 10, y + 82, Graphics.HCENTER | Graphics.TOP);
                }
                // The current value, and the target taken from the level table at index 2 plus the
                // star level.
                int current = Hero.getStats()[13 + slot];
                short target = Hero.getLevelTable()[slot][2 + Hero
                        .getStarLevel(slot)];
                TextRenderer.drawNumber(g, whiteNumberImage, 15, false, current, x + 122,
                        y + 55);
                TextRenderer.drawNumber(g, whiteNumberImage, 15, true, 10,
                        x + 129, y + 55);
                TextRenderer.drawNumber(g, whiteNumberImage, 15, false, target, x + 157,
                        y + 55);
                // The bar is clipped to progressX over the span between the previous and next
                // thresholds: with 30 of a 100-point span and a 60-pixel bar, 18 pixels show.
                g.setClip(x + 72, y + 73, (progressX * progressBar.getWidth())
                                / (Hero.getLevelTable()[slot][2
                                + Hero.getStarLevel(slot)]
                                - Hero.getLevelTable()[slot][2
                                + Hero.getStarLevel(slot) - 1]),
                        progressBar.getHeight());
                g.drawImage(progressBar, x + 72,
                        y + 73 - (progressBar.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Each call moves upgradeStep points from the score into the stat; holding for
                // more than 10 calls raises the step from 1 to 10.
                if (upgrading
                        && ((Hero.getScore() - upgradeStep) >= 0)) {
                    holdFrames++;
                    if (holdFrames > 10) {
                        upgradeStep = 10;
                        int remainder;
                        if ((remainder = Hero.getScore() % 10) != 0) {
                            Hero.setScore(Hero.getScore() + remainder);
                            progressX -= remainder;
                            current -= remainder;
                            Hero.getStats()[13 + slot] -= remainder;
                        }
                    } else {
                        upgradeStep = 1;
                    }
                    Hero.setScore(Hero.getScore() - upgradeStep);
                    progressX += upgradeStep;
                    int reached = current + upgradeStep;
                    Hero.getStats()[13 + slot] += upgradeStep;
                    // On reaching the target the upgrade stops, the effect starts, and any points
                    // past the target go back to the score. With current 95 and a step of 10, 5
                    // are returned and the stat ends at 100.
                    if (reached >= target) {
                        progressX = 0;
                        holdFrames = 0;
                        upgrading = false;
                        upgradeDone = true;
                        int overflow = reached - target;
                        Hero.setScore(Hero.getScore() + overflow);
                        progressX -= overflow;
                        Hero.getStats()[13 + slot] -= overflow;
                    }
                } else if (upgrading
                        && ((Hero.getScore() - upgradeStep) < 0)) {
                    int rest = Hero.getScore();
                    Hero.setScore(0);
                    progressX += rest;
                    int reached = current + rest;
                    Hero.getStats()[13 + slot] += rest;
                    if (reached >= target) {
                        progressX = 0;
                        upgradeDone = true;
                    }
                    holdFrames = 0;
                    upgrading = false;
                } else {
                    holdFrames = 0;
                    upgradeStep = 1;
                }
            } else {
                // At the top star the numbers are replaced by fixed marks and the bar is drawn
                // full.
                TextRenderer.drawNumber(g, whiteNumberImage, 15, true, 14,
                        x + 122, y + 55);
                TextRenderer.drawNumber(g, whiteNumberImage, 15, true, 10,
                        x + 140, y + 55);
                TextRenderer.drawNumber(g, whiteNumberImage, 15, true, 14,
                        x + 157, y + 55);
                g.setClip(x + 72, y + 73, progressBar.getWidth(),
                        progressBar.getHeight());
                g.drawImage(progressBar, x + 72,
                        y + 73 - (progressBar.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            }
            // The effect plays once, then is reset for the next threshold.
            if (upgradeDone) {
                ScreenDraw.resetClip(g);
                levelUpEffect.draw(g, x + 100, y + 75);
                levelUpEffect.nextFrame();
                if (!levelUpEffect.playing) {
                    upgradeDone = false;
                    levelUpEffect.setAnimation(0);
                    levelUpEffect.loopFrame = -1;
                }
            }
        } else {
            // A locked skill shows only texts[153] in place of the upgrade controls.
            shopUI.setFrame(1);
            g.setClip(0, y + 82, 176, TextRenderer.getLineHeight());
            TextRenderer.drawOutlinedString(g, GameCanvas.texts[153], -1, 0, centerX + 10,
                    y + 82, Graphics.HCENTER | Graphics.TOP);
        }
        SoftKeyBar.drawSoftKeys(g, 0, false, (byte) 11, true, (byte) 10);
    }

    private void handleUpgradeKey(int keyCode) {
        switch (keyCode) {
            case -7:
                upgrading = false;
                holdFrames = 0;
                upgradeStep = 1;
                showingUpgradePanel = false;
                upgradeDone = false;
                levelUpEffect.setAnimation(0);
                levelUpEffect.loopFrame = -1;
                textBox.reset();
                showingDialog = true;
                upgradeIndex = 1;
                dialogBox.start(dialogScripts[2][upgradeIndex], dialogText, dialogPortraits);
                return;
            case -5:
            case Canvas.KEY_NUM5:
                // Only -5 and 5 start the upgrade here, the same keys whose release stops it.
                upgrading = true;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                textBox.reset();
                // Down moves to the next skill and wraps from 4 to 0; up wraps from 0 to 4.
                selectedSlot = selectedSlot >= 4 ? 0 : selectedSlot + 1;
                progressX = Hero.getStats()[13 + selectedSlot]
                        - Hero.getLevelTable()[selectedSlot][2
                        + Hero.getStarLevel(selectedSlot) - 1];
                return;
            case -1:
            case Canvas.KEY_NUM2:
                textBox.reset();
                selectedSlot = selectedSlot <= 0 ? 4 : selectedSlot - 1;
                progressX = Hero.getStats()[13 + selectedSlot]
                        - Hero.getLevelTable()[selectedSlot][2
                        + Hero.getStarLevel(selectedSlot) - 1];
                return;
            default:
                break;
        }
    }

    /**
     * Draws the bottle shop: score, title, cursor row, name, typed description, price, the
     * bottle's slot icon and owned count, a flying bottle after a purchase, and the current
     * purchase message or soft keys.
     */
    private void paintBottleShop(Graphics g) {
        ScreenDraw.drawAlphaBlock(g, 0, 0, 176, 208);
        shopUI.draw(g, centerX, centerY);
        int x = centerX - 88;
        int y = centerY - 204;
        TextRenderer.drawNumber(g, yellowNumberImage, 10, false, Hero.getScore(), x + 150,
                y + 30);
        // MIDP colours are 0xRRGGBB, so this is 0xFFFF00, yellow.
        g.setColor(16776960);
        ScreenDraw.resetClip(g);
        GameCanvas.fontData.drawText(g, GameCanvas.texts[77], x + 8, y + 49, Graphics.TOP | Graphics.LEFT);
        ScreenDraw.resetClip(g);
        // Cursor rows are 21 pixels apart.
        arrowAnim.draw(g, x + 18, y + 106 + 21 * bottleIndex);
        arrowAnim.nextFrame();
        if (!arrowAnim.playing) {
            arrowAnim.setAnimation(3);
            arrowAnim.loopFrame = -1;
        }
        // setColor uses only the low 24 bits, so -1 gives white.
        g.setColor(-1);
        ScreenDraw.resetClip(g);
        GameCanvas.fontData.drawText(g, GameCanvas.texts[79 + bottleIndex], x + 48, y + 74, Graphics.TOP | Graphics.LEFT);

        textBox.drawTypedText(g, GameCanvas.texts[81 + bottleIndex], 255, x + 40, y + 90,
                122,
                55);
        TextRenderer.drawNumber(g, smallNumberImage, 12, false,
                bottles.getPrice(0 + bottleIndex), x + 130, y + 152);
        int slotX = x + 85;
        int slotY = y + 181;
        // Bottle icons are 14 pixels apart in Inventory.bottleImage and the slots 17 pixels apart
        // on screen; the clip shows only the selected bottle's icon.
        g.setClip(slotX + (17) * bottleIndex, slotY, 14, 14);
        g.drawImage(Inventory.bottleImage, slotX + 17 * bottleIndex
                - bottleIndex * 14, slotY, Graphics.TOP | Graphics.LEFT);
        int count;
        // A count of -1 is shown as 0.
        if ((count = BattleScreen.getActivePlayer().inventory.getCount(0 + bottleIndex)) == -1) {
            TextRenderer.drawNumber(g, smallNumberImage, 12, false, 0, x + 155,
                    y + 75);
        } else {
            TextRenderer.drawNumber(g, smallNumberImage, 12, false, count, x + 155,
                    y + 75);
        }
        // The bought bottle moves a fifth of the remaining distance plus one pixel per call toward
        // its slot and stops inside the 14 x 14 box whose corner is 10 pixels above and left of
        // it.
        if (bottleFlying) {
            int targetX = slotX + (bottleIndex * 17);
            int targetY = slotY;
            int stepX = Math.abs(skillDragX - targetX) / 5 + 1;
            int stepY = Math.abs(skillDragY - targetY) / 5 + 1;
            if (skillDragX > targetX) {
                stepX *= -1;
            }
            if (skillDragY > targetY) {
                stepY *= -1;
            }
            skillDragX += stepX;
            skillDragY += stepY;
            if (Collision.containsPoint(skillDragX, skillDragY, targetX - 10,
                    targetY - 10, 14, 14)) {
                bottleFlying = false;
            }
            g.setClip(skillDragX, skillDragY, 14, 14);
            g.drawImage(Inventory.bottleImage, skillDragX
                            - bottleIndex * 14,
                    skillDragY, Graphics.TOP | Graphics.LEFT);
        }
        // Result 0 asks to confirm the purchase; results 1 (inventory full) and 2 (score too low)
        // show a notice with a single key.
        if (bottleConfirming) {
            switch (bottleResult) {
                case 0:
                    textBox.drawMessage(g, true, GameCanvas.texts[83], 0, true, (byte) 5
                            , true, (byte) 6);
                    break;
                case 1:
                    textBox.drawMessage(g, true, GameCanvas.texts[84], 0, true, (byte) 1
                            , false, (byte) 6);
                    break;
                case 2:
                    textBox.drawMessage(g, true, GameCanvas.texts[62], 0, true, (byte) 1
                            , false, (byte) 6);
                    break;
                default:
                    break;
            }
        } else {
            SoftKeyBar.drawSoftKeys(g, 0, true, (byte) 12, true, (byte) 10);
        }

    }

    private void handleBottleShopKey(int keyCode) {
        switch (keyCode) {
            case -7:
                if (bottleConfirming) {
                    // Only the purchase prompt closes with -7; the full and too-poor notices need
                    // select.
                    if (bottleResult == 0) {
                        bottleConfirming = false;
                    }
                    return;
                }
                showingBottleShop = false;
                bottleFlying = false;
                textBox.reset();
                showingDialog = true;
                weaponIndex = 1;
                dialogBox.start(dialogScripts[5][weaponIndex], dialogText,
                        dialogPortraits);
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                if (bottleConfirming) {
                    // While a bottle is flying, select is ignored so one flight finishes before
                    // the next purchase.
                    if (!bottleFlying) {
                        bottleConfirming = false;
                        if (bottleResult == 0) {
                            // The bottle starts flying from the cursor row, at (18, 108 + 21 *
                            // bottleIndex) with the anchor values from update(); the item is added
                            // and its price charged at once.
                            bottleFlying = true;
                            skillDragX = centerX - 70;
                            skillDragY = (centerY - 98) + 21 * bottleIndex;
                            BattleScreen.getActivePlayer().inventory
                                    .addItem(0 + bottleIndex);
                            Hero.setScore(Hero.getScore() - (bottles.getPrice(0 + bottleIndex)));
                        }
                    }
                } else if (!bottleFlying) {
                    bottleConfirming = true;
                    // The score is checked before the inventory, so a player who is both short and
                    // full sees the score message.
                    if (Hero.getScore() < (bottles.getPrice(0 + bottleIndex))) {
                        bottleResult = 2;
                    } else if (BattleScreen.getActivePlayer().inventory.isFull(0 + bottleIndex)) {
                        bottleResult = 1;
                    } else {
                        bottleResult = 0;
                    }
                    textBox.show();
                    return;
                }
                return;
            case -2:
            case Canvas.KEY_NUM8:
                if (!bottleConfirming) {
                    // Two rows, so up and down both toggle between 0 and 1; they are blocked while
                    // a message is open.
                    bottleIndex = bottleIndex == 1 ? 0 : 1;
                    textBox.reset();
                    return;
                }
                return;
            case -1:
            case Canvas.KEY_NUM2:
                if (!bottleConfirming) {
                    bottleIndex = bottleIndex == 0 ? 1 : 0;
                    textBox.reset();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws one line of text clipped to the box at (x, y, width). Text that fits with padding on
     * both sides is centred; wider text scrolls left 3 pixels per call and restarts at the right
     * edge once it has fully passed. With x 2, width 168 and 200-pixel text, textX runs down from
     * 170 until it would pass -198, then returns to 170.
     */
    private void drawLabel(Graphics g, String text, int color, int x, int y, int width) {
        boolean isWide = false;
        int textWidth = TextRenderer.getStringWidth(text);
        if ((textWidth + (TextRenderer.getPadding() << 1)) >= width) {
            isWide = true;
        }
        if (isWide) {
            textX = textX - 3 <= x - textWidth ? x + width : textX - 3;
        } else {
            textX = x + ((width - textWidth) >> 1);
        }
        g.setClip(x, y, width, TextRenderer.getLineHeight() << 1);
        g.setColor(color);
        g.drawString(text, textX, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The merge handlers pass centerX - 86 and 168, giving 170, the right edge of the label box,
     * so a wide label starts scrolling from there.
     */
    private void setTextX(int x, int offset) {
        textX = x + offset;
    }

    private void paintHelp(Graphics g) {
        super.parent.scene.renderHelp(g);
    }

    /**
     * The help handler returns false when help is finished, which closes it and returns to
     * walking.
     */
    private void handleHelpKey(int key) {
        if (!super.parent.scene.handleHelpKey(key)) {
            showingHelp = false;
            inPanel = false;
        }
    }

    /**
     * Maps an animation file name and image index to the image resource path for that animation.
     * The animations loaded in update() are covered along with a few others; an unknown index
     * returns null without logging, and an unknown name logs an error and returns null.
     */
    public final String resolvePath(String name, int index) {
        String path = null;
        if (name.equals("/village/player.anu")) {
            path = "/village/Ani_WK_Run.png";
        } else if (name.equals("/village/building_0.anu")) {
            switch (index) {
                case 0:
                    path = "/village/building_0.png";
                    break;
                case 1:
                    path = "/village/building_1.png";
                    break;
            }

        } else if (name.equals("/menu/shopUI.anu")) {
            switch (index) {
                case 0:
                    path = "/menu/UI_01.png";
                    break;
                case 1:
                    path = "/menu/UI_03_icon.png";
                    break;
                case 2:
                    path = "/menu/text_02.png";
                    break;
                case 3:
                    path = "/menu/text_03.png";
                    break;
                case 4:
                    path = "/menu/text_04.png";
                    break;
                case 5:
                    path = "/menu/UI_02_icon.png";
                    break;
                case 6:
                    path = "/menu/text_05.png";
                    break;
                case 7:
                    path = "/menu/g_progress_bar.png";
                    break;
                case 8:
                    path = "/menu/Tower_Lv.png";
                    break;
                case 9:
                    path = "/menu/Hold5.png";
                    break;
                case 10:
                    path = "/menu/g_num_7h_white.png";
                    break;
                case 11:
                    path = "/menu/Icon_Bottle.png";
                    break;
                case 12:
                    path = "/menu/Icon_Bottle.png";
                    break;
            }

        } else if (name.equals("/menu/stocktaking.anu")) {
            path = "/menu/WeaponMixing.png";
        } else if (name.equals("/menu/slt_new.anu")) {
            switch (index) {
                case 0:
                    path = "/menu/UI_01.png";
                    break;
                case 1:
                    path = "/menu/new_icon.png";
                    break;
            }

        } else if (name.equals("/menu/effect_levelup.anu")) {
            path = "/menu/Effect_levelup.png";
        } else if (name.equals("/menu/effect_AddDone.anu")) {
            path = "/menu/Effect_newskill1.png";
        } else if (name.equals("/menu/effect_WeaponDone.anu")) {
            switch (index) {
                case 0:
                    path = "/menu/star.png";
                    break;
                case 1:
                    path = "/menu/Effect_newskill1.png";
                    break;
            }

        } else if (name.equals("/menu/dialog.anu")) {
            path = "/menu/dialog_material.png";
        } else if (name.equals("/village/Dragon.anu")) {
            path = "/village/Dragon.png";
        } else if (name.equals("/village/Earth.anu")) {
            path = "/village/Earth.png";
        } else if (name.equals("/village/EarthGod.anu")) {
            path = "/village/EarthGod.png";
        } else if (name.equals("/village/Guanyin.anu")) {
            path = "/village/Guanyin.png";
        } else if (name.equals("/village/Laozi.anu")) {
            path = "/village/Laozi.png";
        } else if (name.equals("/village/Longnv.anu")) {
            path = "/village/Longnv.png";
        } else if (name.equals("/village/Sanzang.anu")) {
            path = "/village/Sanzang.png";
        } else if (name.equals("/village/Sprite_Village.anu")) {
            path = "/village/sprite_Village.png";
        } else if (name.equals("/village/Fire_Village.anu")) {
            path = "/village/Fire_Village.png";
        } else if (name.equals("/village/Push5.anu")) {
            switch (index) {
                case 0:
                    path = "/menu/UI_PhoneKey.png";
                    break;
                case 1:
                    path = "/menu/text_04.png";
                    break;
                case 2:
                    path = "/village/Text_ImmortalName.png";
                    break;
            }
        } else if (name.equals("/menu/Text_skip.anu")) {
            switch (index) {
                case 0:
                    path = "/menu/text_skip.png";
                    break;
                case 1:
                    path = "/menu/dialog_material.png";
                    break;
            }
        } else if (name.equals("/menu/DialogPush5.anu")) {
            path = "/menu/UI_PhoneKey.png";
        } else {
            GameCanvas.log("error! villageScene sImgName null");
        }
        return path;
    }
}
