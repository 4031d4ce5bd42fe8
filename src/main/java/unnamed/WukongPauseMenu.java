/*
 * A five-tab pause screen (status, weapons, magic, stage text and options) that is drawn over a
 * black fill and driven by key presses. update() loads every sprite and image once, advancing the
 * scene's loading transition between batches. paint() draws the shared frame and the swaying tab
 * arrows, then hands off to the painter for the current tab; keyPressed() cycles tabs with # and *
 * and passes the key to that tab's handler. The handlers only set flags and start positions. The
 * matching painters then move the weapon or skill icon a step per frame, commit the equip on
 * arrival and play a one-shot effect, so an equip finishes over several paints. hide() drops the
 * resources and clears shared caches, and update() must run again before the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WukongPauseMenu extends Scene {
   /**
    * Frame sprite for the whole menu; its animation index is always tabIndex + 1, so tab 0 uses
    * animation 1.
    */
   private AnimatedSprite pauseMenu;
   /**
    * Shared helper for the confirmation box and typed text; it is reset on entering tabs 2 or 3
    * and whenever the highlighted magic changes.
    */
   private DrawUtil panel;
   /**
    * Anchor for the frame sprite; contentX and contentY are derived from it in update() and offset
    * every tab's drawing.
    */
   private int originX;
   private int originY;
   private int contentX;
   private int contentY;
   /**
    * Current tab, 0 to 4, wrapping in both directions.
    */
   private int tabIndex;
   /**
    * Hero animation; the status and weapon tabs draw frame 1 + weaponId * 13, so changing weapon
    * changes the pose shown.
    */
   public FrameAnimation wukongAnim;
   private Image numWhiteFont;
   private Image numRedFont;
   private Image numBlueFont;
   private Image numGreenFont;
   private Image numYellowFont;
   private Image numSmallFont;
   private Image numBigFont;
   private Image hpmpIcon;
   private Image bloodlineIcon;
   private Image changeIcon;
   /**
    * Sway of the tab arrows, cycling 1, 2, 3, 4, 5, 0 once per paint; the options cursor also
    * reads it.
    */
   private int changeIconOffset;
   /**
    * Highlighted cell of the 2-column, 3-row stats grid, row-major: column = index % 2 and row =
    * index / 2, so index 3 is column 1, row 1.
    */
   private int gridIndex;
   private AnimatedSprite sltSprite;
   private Image weaponNameImage;
   private AnimatedSprite addDoneEffect;
   /**
    * Weapon cursor, clamped to 0..17; index % 6 is its column on the visible page.
    */
   private int itemCursor;
   /**
    * Weapon page, always itemCursor / 6, so 0..2.
    */
   private int pageIndex;
   /**
    * List index of the equipped weapon; it is written only by paintWeaponGrid when it finds the
    * equipped type, so it reflects the last paint.
    */
   private int equippedSlot;
   /**
    * True while the weapon confirmation message is open; most weapon keys are then read as confirm
    * or cancel.
    */
   private boolean itemSelected;
   /**
    * True while the chosen weapon icon is flying towards the equipped slot.
    */
   private boolean movingToSlot;
   /**
    * True while the add-done effect plays after a weapon or skill lands; the weapon and magic tabs
    * both set it and both block new equips until it clears.
    */
   private boolean slotPlaced;
   /**
    * Current top-left of the flying weapon icon, moved each paint.
    */
   private int dragX;
   private int dragY;
   private Image arrowImage;
   /**
    * Options cursor row; key navigation keeps it within 0..2.
    */
   private int menuRow;
   /**
    * True while an options sub-screen is open; # and * then leave the tab unchanged and keys go to
    * the sub-screen.
    */
   private boolean subMenuOpen;
   /**
    * True while the options save-and-quit confirmation is shown; show() keeps growing the panel
    * box during it.
    */
   private boolean confirming;
   /**
    * Highlighted magic, 0..4; it selects the name strip, cost, description and icon row.
    */
   private int magicIndex;
   /**
    * Target quick slot, 0..2, mapped to skillSlotB, skillSlotA and skillSlotC and drawn 16 px
    * apart.
    */
   private int equipSlot;
   private Image magicNameImage;
   private Image tempTextImage;
   /**
    * True once an unlocked skill has been picked and the player is choosing a quick slot.
    */
   private boolean equipMode;
   /**
    * True while the skill icon is flying to the chosen quick slot.
    */
   private boolean equipFlying;
   private int flyX;
   private int flyY;
   /**
    * Vertical gap in pixels between options rows, used to place the arrow cursor.
    */
   private int rowSpacing;

   /**
    * Sets every field to its empty default; images and sprites are loaded later by update(), so
    * paint() must not run before it.
    */
   public WukongPauseMenu(GameCanvas canvas) {
      super(canvas);
      this.pauseMenu = null;
      this.panel = null;
      this.originX = 0;
      this.originY = 0;
      this.contentX = 0;
      this.contentY = 0;
      this.tabIndex = 0;
      this.wukongAnim = null;
      this.numWhiteFont = null;
      this.numRedFont = null;
      this.numBlueFont = null;
      this.numGreenFont = null;
      this.numYellowFont = null;
      this.numSmallFont = null;
      this.numBigFont = null;
      this.hpmpIcon = null;
      this.bloodlineIcon = null;
      this.changeIcon = null;
      this.changeIconOffset = 0;
      this.gridIndex = 0;
      this.sltSprite = null;
      this.weaponNameImage = null;
      this.addDoneEffect = null;
      this.itemCursor = 0;
      this.pageIndex = 0;
      this.equippedSlot = 0;
      this.itemSelected = false;
      this.movingToSlot = false;
      this.slotPlaced = false;
      this.dragX = 0;
      this.dragY = 0;
      this.arrowImage = null;
      this.menuRow = 0;
      this.subMenuOpen = false;
      this.confirming = false;
      this.magicIndex = 0;
      this.equipSlot = 0;
      this.magicNameImage = null;
      this.tempTextImage = null;
      this.equipMode = false;
      this.equipFlying = false;
      this.flyX = 0;
      this.flyY = 0;
      this.rowSpacing = 22;
   }

   /**
    * One-shot loader for the whole menu despite its name. It builds the three animated sprites,
    * the hero animation, the panel and the images, calling transition.step() after each batch and
    * finish() at the end. Any exception is printed, and the loads after the failing one are
    * skipped, so those fields stay null.
    */
   public final void update() {
      try {
         // The scene itself is passed to the loader; resolvePath() below answers the same three
         // .anu paths with an image file for each index.
         this.pauseMenu = new AnimatedSprite(AnimLoader.loadAnimation("/menu/PauseMenu.anu", true, this), 88, 104);
         this.pauseMenu.setAnimation(1);
         // The frame sprite starts with loopFrame 0, while the two one-shot sprites below get -1;
         // paint code puts -1 back each time those effects are reset.
         this.pauseMenu.loopFrame = 0;
         this.parent.scene.transition.step();
         this.sltSprite = new AnimatedSprite(AnimLoader.loadAnimation("/menu/slt_new.anu", true, this), 88, 104);
         this.sltSprite.setAnimation(0);
         this.sltSprite.loopFrame = -1;
         this.parent.scene.transition.step();
         this.addDoneEffect = new AnimatedSprite(AnimLoader.loadAnimation("/menu/effect_AddDone.anu", false, this), 88, 104);
         this.addDoneEffect.setAnimation(0);
         this.addDoneEffect.loopFrame = -1;
         this.parent.scene.transition.step();
         this.wukongAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/wukong.aej"), 0, true);
         this.parent.scene.transition.step();
         this.panel = new DrawUtil(this.parent);
         this.parent.scene.transition.step();
         this.tabIndex = 0;
         this.hpmpIcon = ScreenDraw.loadImage("/menu/hpmpexp.png");
         this.bloodlineIcon = ScreenDraw.loadImage("/menu/igm_bloodline.png");
         this.changeIcon = ScreenDraw.loadImage("/menu/igm_changeIcon.png");
         this.parent.scene.transition.step();
         this.arrowImage = ScreenDraw.loadImage("/menu/Arrow_tiny.png");
         ScreenDraw.loadImage("/menu/magiclock.png");
         this.magicNameImage = ScreenDraw.loadImage("/menu/magicName.png");
         this.tempTextImage = ScreenDraw.loadImage("/menu/text_temp3.png");
         this.parent.scene.transition.step();
         this.numWhiteFont = ScreenDraw.loadImage("/menu/g_num_7h_white.png");
         this.numRedFont = ScreenDraw.loadImage("/menu/g_num_7h_red.png");
         this.numBlueFont = ScreenDraw.loadImage("/menu/g_num_7h_blue.png");
         this.numGreenFont = ScreenDraw.loadImage("/menu/g_num_7h_green.png");
         this.parent.scene.transition.step();
         this.numYellowFont = ScreenDraw.loadImage("/menu/g_num_yellow.png");
         this.numSmallFont = ScreenDraw.loadImage("/menu/g_num_5.png");
         this.numBigFont = ScreenDraw.loadImage("/menu/Num_Big.png");
         this.weaponNameImage = ScreenDraw.loadImage("/menu/Text_Weapon_Name.png");
         this.parent.scene.transition.step();
         // With originX 88 and originY 206 the derived content origin is (0, 2), and every tab
         // draws relative to it.
         this.originX = 88;
         this.originY = 206;
         this.contentX = this.originX - 88;
         this.contentY = this.originY - 204;
         this.parent.scene.transition.step();
         // Help data is loaded here and released in hide() via unloadHelp(); options row 1 relies
         // on it.
         this.parent.scene.loadHelp();
         this.parent.scene.transition.step();
         this.parent.scene.transition.step();
         this.parent.scene.transition.finish();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Paint order matters: black fill, frame, then the arrows and tab content drawn on top. Most
    * tab painters set their own clip, so each starts by resetting it or clipping afresh.
    */
   public final void paint(Graphics graphics) {
      ScreenDraw.fillScreen(graphics, 0);
      this.pauseMenu.draw(graphics, this.originX, this.originY);
      // the tab-change arrows sway outwards by up to five pixels, then snap back
      int offset;
      // The value is advanced here in paint, so the sway speed follows the repaint rate.
      if (this.changeIconOffset >= 5) {
         offset = 0;
      } else {
         offset = this.changeIconOffset + 1;
      }

      this.changeIconOffset = offset;
      // The left arrow is the left half of changeIcon, clipped to half its width; with offset 3 it
      // sits at x = contentX - 3.
      graphics.setClip(this.contentX - offset, this.contentY + 6, this.changeIcon.getWidth() >> 1, this.changeIcon.getHeight());
      graphics.drawImage(this.changeIcon, this.contentX - offset, this.contentY + 6, Graphics.TOP | Graphics.LEFT);
      // The right arrow clip starts at contentX + offset + 160, and the image is shifted left by
      // half its width so only its right half falls inside the clip.
      graphics.setClip(this.contentX + offset + 160, this.contentY + 6, this.changeIcon.getWidth() >> 1, this.changeIcon.getHeight());
      graphics.drawImage(this.changeIcon, this.contentX - (this.changeIcon.getWidth() >> 1) + offset + 160, this.contentY + 6, Graphics.TOP | Graphics.LEFT);
      // Case 3 falls into default and stops after painting the stage tab; case 4 is listed after
      // default but is still matched by value.
      switch(this.tabIndex) {
      case 0:
         this.paintStatusTab(graphics);
         return;
      case 1:
         this.paintWeaponTab(graphics);
         return;
      case 2:
         this.paintMagicTab(graphics);
         return;
      case 3:
         this.paintStageTab(graphics);
      default:
         break;
      case 4:
         this.paintOptionsTab(graphics);
      }
   }

   public final void pointerPressed(int x, int y) {
   }

   public final void pointerReleased(int x, int y) {
   }

   /**
    * While GameView.paused is set, any key only clears that flag and is otherwise ignored.
    * Otherwise # and * change the tab unless a sub-screen is open, and then the same key is also
    * passed to the handler of the tab now showing.
    */
   public final void keyPressed(int keyCode) {
      if (GameView.paused) {
         GameView.paused = false;
      } else {
         if (!this.subMenuOpen) {
            switch(keyCode) {
            case Canvas.KEY_POUND:
               if (this.tabIndex >= 4) {
                  this.tabIndex = 0;
               } else {
                  this.tabIndex = this.tabIndex + 1;
               }

               // Animation index tabIndex + 1 matches the setAnimation(1) used for tab 0 at load;
               // loopFrame is reset for each change.
               this.pauseMenu.setAnimation(this.tabIndex + 1);
               this.pauseMenu.loopFrame = 0;
               // Tabs 2 and 3 draw through panel.drawTypedText, so the panel is reset on entering
               // either of them.
               if (this.tabIndex == 3) {
                  this.panel.reset();
               } else if (this.tabIndex == 2) {
                  this.panel.reset();
               }
               break;
            case Canvas.KEY_STAR:
               if (this.tabIndex <= 0) {
                  this.tabIndex = 4;
               } else {
                  this.tabIndex = this.tabIndex - 1;
               }

               this.pauseMenu.setAnimation(this.tabIndex + 1);
               this.pauseMenu.loopFrame = 0;
               if (this.tabIndex == 3) {
                  this.panel.reset();
               } else if (this.tabIndex == 2) {
                  this.panel.reset();
               }
            }
         }

         // The stage tab has no handler of its own; it acts only on -7, the same code the other
         // tabs map to leaving the menu or cancelling a sub-state.
         switch(this.tabIndex) {
         case 0:
            this.handleStatusKey(keyCode);
            return;
         case 1:
            this.handleWeaponKey(keyCode);
            return;
         case 2:
            this.handleMagicKey(keyCode);
            return;
         case 3:
            switch(keyCode) {
            case -7:
               this.returnToGame();
            }

            return;
         case 4:
            this.handleOptionsKey(keyCode);
            return;
         }
      }

   }

   public final void keyReleased(int keyCode) {
   }

   /**
    * Grows the panel box for the two open confirmations, the weapon swap on tab 1 and
    * save-and-quit on tab 4, until DrawUtil.settled reports it done.
    */
   public final void show() {
      switch(this.tabIndex) {
      case 1:
         if (this.itemSelected && !DrawUtil.settled) {
            this.panel.growBox();
         }
         break;
      case 2:
      case 3:
      default:
         break;
      case 4:
         if (this.confirming && !DrawUtil.settled) {
            this.panel.growBox();
         }
      }

   }

   /**
    * Drops every loaded image and sprite, releases the help and volume data, and clears the
    * tile-set and animation caches before asking for garbage collection. Cursor fields keep their
    * values, but update() sets tabIndex back to 0.
    */
   public final void hide() {
      this.pauseMenu = null;
      this.panel = null;
      this.wukongAnim = null;
      this.numWhiteFont = null;
      this.numRedFont = null;
      this.numBlueFont = null;
      this.numGreenFont = null;
      this.numYellowFont = null;
      this.numSmallFont = null;
      this.hpmpIcon = null;
      this.bloodlineIcon = null;
      this.changeIcon = null;
      this.sltSprite = null;
      this.addDoneEffect = null;
      this.arrowImage = null;
      this.weaponNameImage = null;
      this.numBigFont = null;
      this.magicNameImage = null;
      this.tempTextImage = null;
      this.parent.scene.unloadHelp();
      this.parent.scene.releaseVolume();
      ObjectPool.clearTileSetCache();
      AnimLoader.clearCache();
      System.gc();
   }

   public final void dispose() {
   }

   /**
    * Leaves the menu: it sets the two GameView flags and changes scene with arguments 1 and 3. It
    * then reloads the active player's animations and reapplies its stats, because hide() clears
    * the shared animation cache.
    */
   private void returnToGame() {
      GameView.skipSceneLoad = true;
      GameView.reloadPending = true;
      this.parent.scene.changeScene((byte)1, (byte)3, false, false);
      BattleScreen.getActivePlayer().loadAnimations();
      BattleScreen.getActivePlayer().applyStats(false);
   }

   /**
    * Draws HP, MP and experience bars, counters and the six-cell stats grid. Each bar is a clip
    * rectangle whose width scales the value to the bar length over the bloodline image.
    */
   private void paintStatusTab(Graphics graphics) {
      ScreenDraw.resetClip(graphics);
      this.wukongAnim.drawAtTime(graphics, 1 + Hero.weaponId * 13, System.currentTimeMillis(), this.contentX + 38, this.contentY + 80, true);
      // HP bar width is hp * 75 / maxHp in integer maths, so maxHp must be non-zero; for example,
      // hp 30 of 120 gives 18 px.
      int barWidth = BattleScreen.getActivePlayer().hp * 75 / BattleScreen.getActivePlayer().maxHp;
      graphics.setClip(this.contentX + 89, this.contentY + 35, barWidth, 3);
      graphics.drawImage(this.bloodlineIcon, this.contentX + 89, this.contentY + 35, Graphics.TOP | Graphics.LEFT);
      // The small icon sheet is shown through a fixed clip; moving the image's draw position
      // selects which icon falls inside it.
      graphics.setClip(this.contentX + 80, this.contentY + 32, 15, 8);
      graphics.drawImage(this.hpmpIcon, this.contentX + 80, this.contentY + 32, Graphics.TOP | Graphics.LEFT);
      TextRenderer.drawNumber(graphics, this.numWhiteFont, 16, false, BattleScreen.getActivePlayer().hp, this.contentX + 125, this.contentY + 25);
      // This call passes the flag true with the value 10 and sits between the current and maximum
      // numbers; the same pair appears on every current/maximum line of the menu.
      TextRenderer.drawNumber(graphics, this.numWhiteFont, 16, true, 10, this.contentX + 135, this.contentY + 25);
      TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, BattleScreen.getActivePlayer().maxHp, this.contentX + 160, this.contentY + 25);
      barWidth = Hero.getMagic() * 74 / Hero.getMaxMagic();
      graphics.setClip(this.contentX + 89, this.contentY + 51, barWidth, 3);
      // The clip starts 3 px below the image top, so a lower strip of bloodlineIcon fills the MP
      // bar; the HP bar uses the top strip.
      graphics.drawImage(this.bloodlineIcon, this.contentX + 89, this.contentY + 48, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(this.contentX + 80, this.contentY + 48, 16, 8);
      // The image is drawn 15 px left of the clip, exposing the part of hpmpIcon that lies 15 px
      // in.
      graphics.drawImage(this.hpmpIcon, this.contentX + 65, this.contentY + 48, Graphics.TOP | Graphics.LEFT);
      TextRenderer.drawNumber(graphics, this.numWhiteFont, 16, false, Hero.getMagic(), this.contentX + 125, this.contentY + 41);
      TextRenderer.drawNumber(graphics, this.numWhiteFont, 16, true, 10, this.contentX + 135, this.contentY + 41);
      TextRenderer.drawNumber(graphics, this.numBlueFont, 15, false, Hero.getMaxMagic(), this.contentX + 160, this.contentY + 41);
      // Experience bar: span = expTable[level] - expTable[level - 1], width = (span - stats[9]) *
      // 69 / span. For span 100 and stats[9] 40 that is 60 * 69 / 100 = 41 px. Level must be at
      // least 1 and the span non-zero.
      barWidth = (Hero.expTable[Hero.getLevel()] - Hero.expTable[Hero.getLevel() - 1] - Hero.getStats()[9]) * 69 / (Hero.expTable[Hero.getLevel()] - Hero.expTable[Hero.getLevel() - 1]);
      graphics.setClip(this.contentX + 95, this.contentY + 67, barWidth, 5);
      graphics.drawImage(this.bloodlineIcon, this.contentX + 95, this.contentY + 61, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(this.contentX + 80, this.contentY + 63, 22, 8);
      graphics.drawImage(this.hpmpIcon, this.contentX + 49, this.contentY + 63, Graphics.TOP | Graphics.LEFT);
      // The expression expTable[L] - (expTable[L] - stats[9]) reduces to stats[9].
      TextRenderer.drawNumber(graphics, this.numWhiteFont, 16, false, Hero.expTable[Hero.getLevel()] - (Hero.expTable[Hero.getLevel()] - Hero.getStats()[9]), this.contentX + 155, this.contentY + 58);
      TextRenderer.drawNumber(graphics, this.numYellowFont, 10, false, Hero.getLevel(), this.contentX + 50, this.contentY + 112);
      TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, Hero.getKills(), this.contentX + 162, this.contentY + 80);
      TextRenderer.drawNumber(graphics, this.numYellowFont, 10, false, Hero.getScore(), this.contentX + 162, this.contentY + 94);
      TextRenderer.drawNumber(graphics, this.numYellowFont, 10, false, Hero.getEnergy(), this.contentX + 162, this.contentY + 112);
      // The six stats sit in two columns 85 px apart and three rows 18 px apart, in the order 2, 4
      // / 3, 5 / 6, 7. This is the same geometry the gridIndex highlight uses.
      int statsX = this.contentX + 75;
      int statsY = this.contentY + 132;
      TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, Hero.getStats()[2], statsX, statsY);
      TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, Hero.getStats()[4], statsX + 85, statsY);
      TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, Hero.getStats()[3], statsX, statsY + 18);
      TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, Hero.getStats()[5], statsX + 85, statsY + 18);
      TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, Hero.getStats()[6], statsX, statsY + 36);
      TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, Hero.getStats()[7], statsX + 85, statsY + 36);
      // Two rectangles mark the cell: an inner 85x18 box and one that is 1 px larger on every
      // side.
      ScreenDraw.drawColorRect(graphics, '\uff00', this.contentX + 3 + this.gridIndex % 2 * 85, this.contentY + 128 + this.gridIndex / 2 * 18, 85, 18);
      ScreenDraw.drawColorRect(graphics, '\uff00', this.contentX + 2 + this.gridIndex % 2 * 85, this.contentY + 127 + this.gridIndex / 2 * 18, 87, 20);
      // Each grid cell has its own help string, texts 85 to 90, chosen by gridIndex.
      DialogBox.drawCenteredText(graphics, GameCanvas.texts[85 + this.gridIndex], -1, this.contentX + 10, this.contentY + 182, 160);
      SoftKeyBar.drawSoftKeys(graphics, 0, false, (byte)11, true, (byte)3);
   }

   /**
    * Moves the 2x3 highlight. Left and right step by one and wrap between 5 and 0. Down adds 2 and
    * up adds 4 (that is, subtracts 2) modulo 6; for example, from 1, up gives 5 and down gives 3.
    */
   private void handleStatusKey(int keyCode) {
      switch(keyCode) {
      case -4:
      case Canvas.KEY_NUM6:
         if (this.gridIndex >= 5) {
            this.gridIndex = 0;
         } else {
            this.gridIndex = this.gridIndex + 1;
         }

         return;
      case -3:
      case Canvas.KEY_NUM4:
         if (this.gridIndex <= 0) {
            this.gridIndex = 5;
         } else {
            this.gridIndex = this.gridIndex - 1;
         }

         return;
      case -2:
      case Canvas.KEY_NUM8:
         this.gridIndex = (this.gridIndex + 2) % 6;
         return;
      case -1:
      case Canvas.KEY_NUM2:
         this.gridIndex = (this.gridIndex + 4) % 6;
         return;
      case -7:
         this.returnToGame();
      default:
      }
   }

   /**
    * Weapon tab. It draws the hero, the owned-weapon grid, the equipped weapon's icon, tier and
    * name, and the selector. It also advances whichever of the confirmation, flight or add-done
    * stages is active, then shows the highlighted weapon's stats, as a comparison when it is not
    * the equipped one.
    */
   private void paintWeaponTab(Graphics graphics) {
      ScreenDraw.resetClip(graphics);
      this.wukongAnim.drawAtTime(graphics, 1 + Hero.weaponId * 13, System.currentTimeMillis(), this.contentX + 38, this.contentY + 80, true);
      this.paintWeaponGrid(graphics, this.contentX + 14, this.contentY + 102);
      graphics.setClip(this.contentX + 94, this.contentY + 58, 14, 14);
      // Weapon icons form a sheet three 14 px cells wide: column typeId % 3 and row typeId / 3.
      // Type 4 therefore shifts the image by 14 px left and 14 px up into the clip.
      graphics.drawImage(WeaponList.weaponIcon, this.contentX + 94 - BattleScreen.getActivePlayer().equipment.typeId % 3 * 14, this.contentY + 58 - BattleScreen.getActivePlayer().equipment.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
      TextRenderer.drawNumber(graphics, this.numYellowFont, 10, false, BattleScreen.getActivePlayer().equipment.tier, this.contentX + 152, this.contentY + 70);
      // weaponNameImage holds 18 names stacked vertically; the clip is one name high and the image
      // is raised by typeId rows.
      int nameHeight = this.weaponNameImage.getHeight() / 18;
      graphics.setClip(0, this.contentY + 30, 176, nameHeight);
      graphics.drawImage(this.weaponNameImage, this.contentX + 116, this.contentY + 30 - nameHeight * BattleScreen.getActivePlayer().equipment.typeId, Graphics.HCENTER | Graphics.TOP);
      ScreenDraw.resetClip(graphics);
      // The selector is placed by the cursor's column on the current page, 26 px per cell.
      this.sltSprite.draw(graphics, this.contentX + 22 + this.itemCursor % 6 * 26, this.contentY + 108);
      this.sltSprite.nextFrame();
      // Once the selector animation ends it restarts at animation 0, so it keeps playing.
      if (!this.sltSprite.playing) {
         this.sltSprite.setAnimation(0);
         this.sltSprite.loopFrame = -1;
      }

      if (this.itemSelected) {
         this.panel.drawMessage(graphics, true, GameCanvas.texts[91], 0, true, (byte)1, true, (byte)2);
      } else if (this.movingToSlot) {
         // the chosen weapon icon flies towards the equipped slot
         int targetX = this.contentX + 94;
         int targetY = this.contentY + 58;
         // Each frame moves a fifth of the remaining gap plus 1 px towards the target; a 60 px gap
         // closes by 13, then by 10 of the remaining 47. The +1 keeps it moving when the gap is
         // under 5 px.
         int stepX = Math.abs(this.dragX - targetX) / 5 + 1;
         int stepY = Math.abs(this.dragY - targetY) / 5 + 1;
         if (this.dragX > targetX) {
            stepX *= -1;
         }

         if (this.dragY > targetY) {
            stepY *= -1;
         }

         this.dragX += stepX;
         this.dragY += stepY;
         graphics.setClip(this.dragX, this.dragY, 14, 14);
         graphics.drawImage(WeaponList.weaponIcon, this.dragX - BattleScreen.getActivePlayer().weaponList.getWeapon(this.itemCursor).typeId % 3 * 14, this.dragY - BattleScreen.getActivePlayer().weaponList.getWeapon(this.itemCursor).typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
         // The flight ends when Collision.containsPoint accepts the icon position against a 14x14
         // box starting 10 px above and left of the target.
         if (Collision.containsPoint(this.dragX, this.dragY, targetX - 10, targetY - 10, 14, 14)) {
            this.movingToSlot = false;
            this.slotPlaced = true;
            // The equip is committed only on arrival; setting the hero's weapon id also changes
            // the hero pose drawn on the status and weapon tabs.
            BattleScreen.getActivePlayer().equipment = BattleScreen.getActivePlayer().weaponList.getWeapon(this.itemCursor);
            Hero.setWeaponId(BattleScreen.getActivePlayer().equipment.typeId);
         }
      } else if (this.slotPlaced) {
         this.addDoneEffect.draw(graphics, this.contentX + 100, this.contentY + 65);
         this.addDoneEffect.nextFrame();
         // When the effect finishes, slotPlaced clears and the effect is rewound, which lets
         // handleWeaponKey accept a new selection.
         if (!this.addDoneEffect.playing) {
            this.slotPlaced = false;
            this.addDoneEffect.setAnimation(0);
            this.addDoneEffect.loopFrame = -1;
         }
      }

      Weapon shown;
      // getWeapon can return null for an empty cursor slot; then only the soft keys are drawn.
      if ((shown = BattleScreen.getActivePlayer().weaponList.getWeapon(this.itemCursor)) != null) {
         DialogBox.drawCenteredText(graphics, WeaponList.weaponDepicts[shown.typeId], -1, this.contentX + 10, this.contentY + 126, 155);
         int statsX = this.contentX + 76;
         int statsY = this.contentY + 150;
         int diff;
         // The equipped weapon itself shows its six stats plainly, in the same 2x3 layout as the
         // status tab.
         if (this.itemCursor == this.equippedSlot) {
            TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, shown.range, statsX, statsY);
            TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, shown.attackSpeed, statsX + 85, statsY);
            TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, shown.reloadTime, statsX, statsY + 18);
            TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, shown.ammoCapacity, statsX + 85, statsY + 18);
            TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, shown.burnDamage, statsX, statsY + 36);
            TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, shown.stunChance, statsX + 85, statsY + 36);
            SoftKeyBar.drawSoftKeys(graphics, 0, false, (byte)13, true, (byte)3);
         } else {
            // show each equipped stat with a green gain or red loss against the highlighted weapon
            Weapon equipped = BattleScreen.getActivePlayer().equipment;
            // For a gain, the equipped value moves 12 px left and is followed by glyph 13 and the
            // difference in green; a loss uses glyph 14 in red. A one-digit difference (diff / 10
            // == 0) starts 14 px in, a longer one 20 px; for equipped range 5 against 17, diff 12
            // uses the 20 px offset.
            if ((diff = shown.range - equipped.range) > 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.range, statsX - 12, statsY);
               TextRenderer.drawNumber(graphics, this.numGreenFont, 15, true, 13, statsX - 12 + 7, statsY + 2);
               if (diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX - 12 + 14, statsY + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX - 12 + 20, statsY + 2);
               }
            } else if (diff < 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.range, statsX - 12, statsY);
               TextRenderer.drawNumber(graphics, this.numRedFont, 15, true, 14, statsX - 12 + 7, statsY + 2);
               if (-diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX - 12 + 14, statsY + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX - 12 + 20, statsY + 2);
               }
            } else {
               // Equal values are drawn unshifted with no difference marker.
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.range, statsX, statsY);
            }

            if ((diff = shown.attackSpeed - equipped.attackSpeed) > 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.attackSpeed, statsX + 85 - 12, statsY);
               TextRenderer.drawNumber(graphics, this.numGreenFont, 15, true, 13, statsX + 85 - 12 + 7, statsY + 2);
               if (diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX + 85 - 12 + 14, statsY + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX + 85 - 12 + 20, statsY + 2);
               }
            } else if (diff < 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.attackSpeed, statsX + 85 - 12, statsY);
               TextRenderer.drawNumber(graphics, this.numRedFont, 15, true, 14, statsX + 85 - 12 + 7, statsY + 2);
               if (-diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX + 85 - 12 + 14, statsY + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX + 85 - 12 + 20, statsY + 2);
               }
            } else {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.attackSpeed, statsX + 85, statsY);
            }

            if ((diff = shown.reloadTime - equipped.reloadTime) > 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.reloadTime, statsX - 12, statsY + 18);
               TextRenderer.drawNumber(graphics, this.numGreenFont, 15, true, 13, statsX - 12 + 7, statsY + 18 + 2);
               if (diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX - 12 + 14, statsY + 18 + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX - 12 + 20, statsY + 18 + 2);
               }
            } else if (diff < 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.reloadTime, statsX - 12, statsY + 18);
               TextRenderer.drawNumber(graphics, this.numRedFont, 15, true, 14, statsX - 12 + 7, statsY + 18 + 2);
               if (-diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX - 12 + 14, statsY + 18 + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX - 12 + 20, statsY + 18 + 2);
               }
            } else {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.reloadTime, statsX, statsY + 18);
            }

            if ((diff = shown.ammoCapacity - equipped.ammoCapacity) > 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.ammoCapacity, statsX + 85 - 12, statsY + 18);
               TextRenderer.drawNumber(graphics, this.numGreenFont, 15, true, 13, statsX + 85 - 12 + 7, statsY + 18 + 2);
               if (diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX + 85 - 12 + 14, statsY + 18 + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX + 85 - 12 + 20, statsY + 18 + 2);
               }
            } else if (diff < 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.ammoCapacity, statsX + 85 - 12, statsY + 18);
               TextRenderer.drawNumber(graphics, this.numRedFont, 15, true, 14, statsX + 85 - 12 + 7, statsY + 18 + 2);
               if (-diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX + 85 - 12 + 14, statsY + 18 + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX + 85 - 12 + 20, statsY + 18 + 2);
               }
            } else {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.ammoCapacity, statsX + 85, statsY + 18);
            }

            if ((diff = shown.burnDamage - equipped.burnDamage) > 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.burnDamage, statsX - 12, statsY + 36);
               TextRenderer.drawNumber(graphics, this.numGreenFont, 15, true, 13, statsX - 12 + 7, statsY + 36 + 2);
               if (diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX - 12 + 14, statsY + 36 + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX - 12 + 20, statsY + 36 + 2);
               }
            } else if (diff < 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.burnDamage, statsX - 12, statsY + 36);
               TextRenderer.drawNumber(graphics, this.numRedFont, 15, true, 14, statsX - 12 + 7, statsY + 36 + 2);
               if (-diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX - 12 + 14, statsY + 36 + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX - 12 + 20, statsY + 36 + 2);
               }
            } else {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.burnDamage, statsX, statsY + 36);
            }

            if ((diff = shown.stunChance - equipped.stunChance) > 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.stunChance, statsX + 85 - 12, statsY + 36);
               TextRenderer.drawNumber(graphics, this.numGreenFont, 15, true, 13, statsX + 85 - 12 + 7, statsY + 36 + 2);
               if (diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX + 85 - 12 + 14, statsY + 36 + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numGreenFont, 15, false, diff, statsX + 85 - 12 + 20, statsY + 36 + 2);
               }
            } else if (diff < 0) {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, equipped.stunChance, statsX + 85 - 12, statsY + 36);
               TextRenderer.drawNumber(graphics, this.numRedFont, 15, true, 14, statsX + 85 - 12 + 7, statsY + 36 + 2);
               if (-diff / 10 == 0) {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX + 85 - 12 + 14, statsY + 36 + 2);
               } else {
                  TextRenderer.drawNumber(graphics, this.numRedFont, 15, false, -diff, statsX + 85 - 12 + 20, statsY + 36 + 2);
               }
            } else {
               TextRenderer.drawNumber(graphics, this.numSmallFont, 13, false, shown.stunChance, statsX + 85, statsY + 36);
            }

            // The soft keys are hidden while the confirmation message is open.
            if (!this.itemSelected) {
               SoftKeyBar.drawSoftKeys(graphics, 0, true, (byte)13, true, (byte)3);
            }
         }
      } else {
         SoftKeyBar.drawSoftKeys(graphics, 0, false, (byte)13, true, (byte)3);
      }

   }

   /**
    * With no selection, confirm keys open the swap message, but only for a filled slot that is not
    * the equipped one and only while no flight or effect runs. Left and right move the cursor,
    * clamped at 0 and 17, and recompute the page; for example, cursor 13 is page 2, column 1.
    */
   private void handleWeaponKey(int keyCode) {
      if (!this.itemSelected) {
         switch(keyCode) {
         case -6:
         case -5:
         case Canvas.KEY_NUM5:
            if (BattleScreen.getActivePlayer().weaponList.getWeapon(this.itemCursor) != null && this.itemCursor != this.equippedSlot && !this.movingToSlot && !this.slotPlaced) {
               this.itemSelected = true;
               this.panel.show();
               return;
            }

            return;
         case -4:
         case Canvas.KEY_NUM6:
            this.itemCursor++;
            if (this.itemCursor >= 17) {
               this.itemCursor = 17;
            }

            this.pageIndex = this.itemCursor / 6;
            // Re-anchors the description text at the same x and width (contentX + 10, 155) that
            // paintWeaponTab uses to draw it.
            DialogBox.setTextAnchor(this.contentX + 10, 155);
            return;
         case -3:
         case Canvas.KEY_NUM4:
            this.itemCursor--;
            if (this.itemCursor < 0) {
               this.itemCursor = 0;
            }

            this.pageIndex = this.itemCursor / 6;
            DialogBox.setTextAnchor(this.contentX + 10, 155);
            return;
         default:
            return;
         case -7:
            this.returnToGame();
         }
      } else {
         // While the message is open, -7 only closes it; confirm closes it and starts the flight
         // from the grid cell.
         switch(keyCode) {
         case -7:
            this.itemSelected = false;
            break;
         case -6:
         case -5:
         case Canvas.KEY_NUM5:
            this.itemSelected = false;
            this.movingToSlot = true;
            // The start point matches the grid origin passed to paintWeaponGrid (contentX + 14,
            // contentY + 102), offset by the cursor's column.
            this.dragX = this.contentX + 14 + this.itemCursor % 6 * 26;
            this.dragY = this.contentY + 100;
         default:
         }
      }
   }

   /**
    * With no equip in progress, up and down cycle the five skills and confirm picks an unlocked
    * one, starting at quick slot 0. In equip mode, input is ignored during the flight and the
    * effect; otherwise left and right cycle slots 0..2, confirm launches the icon and -7 leaves
    * equip mode without leaving the menu.
    */
   private void handleMagicKey(int keyCode) {
      if (!this.equipMode) {
         switch(keyCode) {
         case -6:
         case -5:
         case Canvas.KEY_NUM5:
            if (!Hero.isSkillLocked(this.magicIndex)) {
               this.equipMode = true;
               this.equipSlot = 0;
            }
            return;
         case -2:
         case Canvas.KEY_NUM8:
            this.magicIndex = (this.magicIndex + 1) % 5;
            this.panel.reset();
            return;
         case -1:
         case Canvas.KEY_NUM2:
            this.magicIndex = (this.magicIndex + 4) % 5;
            this.panel.reset();
            return;
         case -7:
            this.returnToGame();
         default:
            return;
         }
      } else if (!this.equipFlying && !this.slotPlaced) {
         switch(keyCode) {
         case -6:
         case -5:
         case Canvas.KEY_NUM5:
            this.equipFlying = true;
            // The flight starts at the skill-name position drawn by paintMagicTab.
            this.flyX = this.contentX + 40;
            this.flyY = this.contentY + 50;
            return;
         case -4:
         case Canvas.KEY_NUM6:
            this.equipSlot = (this.equipSlot + 1) % 3;
            return;
         case -3:
         case Canvas.KEY_NUM4:
            this.equipSlot = (this.equipSlot + 2) % 3;
            return;
         case -7:
            this.equipMode = false;
         default:
         }
      }
   }

   /**
    * Draws one page of six 14 px icons, 26 px apart. A list of up to six is drawn directly, but
    * only on page 0; longer lists draw page * 6 onward, skipping nulls past the end. As a side
    * effect it records equippedSlot wherever a weapon's type matches the equipped type, so with
    * duplicate types the last match wins.
    */
   private void paintWeaponGrid(Graphics graphics, int x, int y) {
      WeaponList list;
      if ((list = BattleScreen.getActivePlayer().weaponList).weapons.size() <= 6 && this.pageIndex == 0) {
         for(int slot = 0; slot < list.weapons.size(); ++slot) {
            Weapon weapon;
            if ((weapon = BattleScreen.getActivePlayer().weaponList.getWeapon(slot)) != null) {
               graphics.setClip(x + slot * 26, y, 14, 14);
               graphics.drawImage(WeaponList.weaponIcon, x - weapon.typeId % 3 * 14 + slot * 26, y - weapon.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
               if (weapon.typeId == BattleScreen.getActivePlayer().equipment.typeId) {
                  this.equippedSlot = slot;
                  // The equipped weapon is marked with one mirrored glyph cell from numWhiteFont
                  // (a sixteenth of its width, at column 3), drawn 10 px right of the icon.
                  ScreenDraw.drawRegionClipped(graphics, this.numWhiteFont, this.numWhiteFont.getWidth() * 3 / 16, 0, this.numWhiteFont.getWidth() / 16, this.numWhiteFont.getHeight(), Sprite.TRANS_MIRROR, x + slot * 26 + 10, y, Graphics.TOP | Graphics.LEFT);
               }
            }
         }
      } else if (list.weapons.size() > 6) {
         for(int slot = 0; slot < 6; ++slot) {
            Weapon weapon;
            if ((weapon = list.getWeapon(this.pageIndex * 6 + slot)) != null) {
               graphics.setClip(x + slot * 26, y, 14, 14);
               graphics.drawImage(WeaponList.weaponIcon, x - weapon.typeId % 3 * 14 + slot * 26, y - weapon.typeId / 3 * 14, Graphics.TOP | Graphics.LEFT);
               if (weapon.typeId == BattleScreen.getActivePlayer().equipment.typeId) {
                  this.equippedSlot = this.pageIndex * 6 + slot;
                  ScreenDraw.drawRegionClipped(graphics, this.numWhiteFont, this.numWhiteFont.getWidth() * 3 / 16, 0, this.numWhiteFont.getWidth() / 16, this.numWhiteFont.getHeight(), Sprite.TRANS_MIRROR, x + slot * 26 + 10, y, Graphics.TOP | Graphics.LEFT);
               }
            }
         }
      }

   }

   /**
    * The arrow cursor is the left half of arrowImage, mirrored; it sways with changeIconOffset and
    * sits at contentY + 75 + menuRow * 22, so row 2 is at contentY + 119.
    */
   private void paintOptionsTab(Graphics graphics) {
      ScreenDraw.drawRegionClipped(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), Sprite.TRANS_MIRROR, this.contentX + this.changeIconOffset + 50, this.contentY + this.menuRow * this.rowSpacing + 75, Graphics.TOP | Graphics.LEFT);
      if (!this.subMenuOpen) {
         SoftKeyBar.drawSoftKeys(graphics, 0, true, (byte)1, true, (byte)3);
      } else {
         // Sub-screens: row 1 shows help, row 2 the save-and-quit confirmation (text 29) and row 3
         // the volume control; row 0 never opens one.
         switch(this.menuRow) {
         case 0:
         default:
            break;
         case 1:
            this.parent.scene.renderHelp(graphics);
            break;
         case 2:
            this.panel.drawMessage(graphics, true, GameCanvas.texts[29], 0, true, (byte)1, true, (byte)2);
            break;
         case 3:
            this.parent.scene.renderVolume(graphics);
         }

      }
   }

   /**
    * From the menu, -7 and confirm on row 0 both resume play; row 1 opens help, row 2 opens the
    * confirmation and row 3 starts the volume screen. Up and down wrap over rows 0..2.
    */
   private void handleOptionsKey(int keyCode) {
      if (!this.subMenuOpen) {
         switch(keyCode) {
         case -7:
            this.returnToGame();
            break;
         case -6:
         case -5:
         case Canvas.KEY_NUM5:
            switch(this.menuRow) {
            case 0:
               this.returnToGame();
               return;
            case 1:
               GameView.helpVisible = true;
               this.subMenuOpen = true;
               return;
            case 2:
               this.subMenuOpen = true;
               this.confirming = true;
               this.panel.show();
               return;
            case 3:
               this.subMenuOpen = true;
               this.parent.scene.startVolume();
               return;
            default:
               return;
            }
         case -2:
         case Canvas.KEY_NUM8:
            if (this.menuRow >= 2) {
               this.menuRow = 0;
            } else {
               this.menuRow++;
            }
            break;
         case -1:
         case Canvas.KEY_NUM2:
            if (this.menuRow <= 0) {
               this.menuRow = 2;
            } else {
               this.menuRow--;
            }
         }

      } else {
         switch(this.menuRow) {
         case 0:
         default:
            break;
         case 1:
            // Help stays open until handleHelpKey returns false, which also clears
            // GameView.helpVisible.
            if (!this.parent.scene.handleHelpKey(keyCode)) {
               GameView.helpVisible = false;
               this.subMenuOpen = false;
            }
            break;
         case 2:
            switch(keyCode) {
            case -7:
               this.subMenuOpen = false;
               this.confirming = false;
               break;
            // Save and quit: the battle scene is hidden and dropped first, then the game is saved,
            // then the scene changes with arguments 1 and 0.
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
               this.subMenuOpen = false;
               this.confirming = false;
               this.parent.scene.battleScene.hide();
               this.parent.scene.battleScene = null;
               SaveManager.saveGame();
               this.parent.scene.changeScene((byte)1, (byte)0, false, false);
            default:
               break;
            }
            break;
         case 3:
            // Volume stays open until handleVolumeKey returns false; after closing, the mission
            // music is started again if GameView.shouldRestartMusic() says so.
            if (!this.parent.scene.handleVolumeKey(keyCode)) {
               this.subMenuOpen = false;
               if (GameView.shouldRestartMusic()) {
                  PlayerData.getInstance().play("/music/mission.mid");
               }
            }
         }

      }
   }

   /**
    * Shows the stage text for the current progress, typed out in a 135x150 box. Progress 3, 5, 7,
    * 8 and 10 select texts 155 to 159 in order; every other value uses 154.
    */
   private void paintStageTab(Graphics graphics) {
      int textX = this.contentX + 16;
      int textY = this.contentY + 35;
      int textIndex;
      switch(GameConfig.progress) {
      case 1:
         textIndex = 154;
         break;
      case 2:
      case 4:
      case 6:
      case 9:
      default:
         textIndex = 154;
         break;
      case 3:
         textIndex = 155;
         break;
      case 5:
         textIndex = 156;
         break;
      case 7:
         textIndex = 157;
         break;
      case 8:
         textIndex = 158;
         break;
      case 10:
         textIndex = 159;
      }

      this.panel.drawTypedText(graphics, GameCanvas.texts[textIndex], 16776960, textX, textY, 135, 150);
      SoftKeyBar.drawSoftKeys(graphics, 0, false, (byte)1, true, (byte)3);
   }

   /**
    * Magic tab: the MP bar and numbers, the highlighted skill's name, cost, star level and
    * description, and the three quick slots. For a locked skill it shows text 153 instead of the
    * level and equip controls. In equip mode it also draws the slot arrow and advances the flight
    * and effect stages.
    */
   private void paintMagicTab(Graphics graphics) {
      // The same MP scaling as the status tab, placed at the top row here: magic * 74 / maxMagic,
      // so maxMagic must be non-zero.
      int barWidth = Hero.getMagic() * 74 / Hero.getMaxMagic();
      graphics.setClip(this.contentX + 89, this.contentY + 35, barWidth, 3);
      graphics.drawImage(this.bloodlineIcon, this.contentX + 89, this.contentY + 32, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(this.contentX + 80, this.contentY + 32, 16, 8);
      graphics.drawImage(this.hpmpIcon, this.contentX + 65, this.contentY + 32, Graphics.TOP | Graphics.LEFT);
      TextRenderer.drawNumber(graphics, this.numWhiteFont, 16, false, Hero.getMagic(), this.contentX + 125, this.contentY + 25);
      TextRenderer.drawNumber(graphics, this.numWhiteFont, 16, true, 10, this.contentX + 135, this.contentY + 25);
      TextRenderer.drawNumber(graphics, this.numBlueFont, 15, false, Hero.getMaxMagic(), this.contentX + 160, this.contentY + 25);
      ScreenDraw.resetClip(graphics);
      int nameX = this.contentX + 40;
      int nameY = this.contentY + 50;
      // magicNameImage holds five names stacked; the clip is one fifth of its height and the image
      // is raised by magicIndex fifths.
      graphics.setClip(nameX, nameY, this.magicNameImage.getWidth(), this.magicNameImage.getHeight() / 5);
      graphics.drawImage(this.magicNameImage, nameX, nameY - this.magicNameImage.getHeight() / 5 * this.magicIndex, Graphics.TOP | Graphics.LEFT);
      TextRenderer.drawNumber(graphics, this.numSmallFont, 12, false, Hero.skillCosts[this.magicIndex], this.contentX + 155, this.contentY + 152);
      int textX = this.contentX + 40;
      int textY = this.contentY + 70;
      this.panel.drawTypedText(graphics, GameCanvas.texts[72 + this.magicIndex], 0, textX, textY, 122, 46);
      // menuIcon holds one icon row per skill cost entry; each row's height is the image height
      // divided by that count.
      int iconHeight = BattleScreen.getActivePlayer().menuIcon.getHeight() / Hero.skillCosts.length;
      // A slot value of -1 means empty. Slots B, A and C are drawn at x offsets 73, 89 and 105,
      // matching equipSlot 0, 1 and 2 at 16 px apart.
      if (Hero.skillSlotB != -1) {
         graphics.setClip(this.contentX + 73, this.contentY + 180, BattleScreen.getActivePlayer().menuIcon.getWidth(), iconHeight);
         graphics.drawImage(BattleScreen.getActivePlayer().menuIcon, this.contentX + 73, this.contentY + 180 - Hero.skillSlotB * iconHeight, Graphics.TOP | Graphics.LEFT);
      }

      if (Hero.skillSlotA != -1) {
         graphics.setClip(this.contentX + 89, this.contentY + 180, BattleScreen.getActivePlayer().menuIcon.getWidth(), iconHeight);
         graphics.drawImage(BattleScreen.getActivePlayer().menuIcon, this.contentX + 89, this.contentY + 180 - Hero.skillSlotA * iconHeight, Graphics.TOP | Graphics.LEFT);
      }

      if (Hero.skillSlotC != -1) {
         graphics.setClip(this.contentX + 105, this.contentY + 180, BattleScreen.getActivePlayer().menuIcon.getWidth(), iconHeight);
         graphics.drawImage(BattleScreen.getActivePlayer().menuIcon, this.contentX + 105, this.contentY + 180 - Hero.skillSlotC * iconHeight, Graphics.TOP | Graphics.LEFT);
      }

      if (!Hero.isSkillLocked(this.magicIndex)) {
         TextRenderer.drawNumber(graphics, this.numBigFont, 5, false, Hero.getStarLevel(this.magicIndex), this.contentX + 65, this.contentY + 146);
         if (this.equipMode) {
            // The slot arrow is the right half of arrowImage: the clip is half its width and the
            // image is drawn half a width to the left.
            graphics.setClip(this.contentX + 78 + this.equipSlot * 16, this.contentY + 194, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight());
            graphics.drawImage(this.arrowImage, this.contentX + 78 - (this.arrowImage.getWidth() >> 1) + this.equipSlot * 16, this.contentY + 194, Graphics.TOP | Graphics.LEFT);
            // Only the lower half of tempTextImage is shown, by raising the image half its height
            // into a half-height clip.
            graphics.setClip(textX, textY + 46 + 5, this.tempTextImage.getWidth(), this.tempTextImage.getHeight() >> 1);
            graphics.drawImage(this.tempTextImage, textX, textY + 46 + 5 - (this.tempTextImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            if (this.equipFlying) {
               // the skill icon flies towards the chosen quick slot
               int targetX = this.contentX + 73 + this.equipSlot * 16;
               int targetY = this.contentY + 180;
               // Same approach as the weapon flight: each frame covers a fifth of the gap plus 1
               // px, in each axis separately.
               int stepX = Math.abs(this.flyX - targetX) / 5 + 1;
               int stepY = Math.abs(this.flyY - targetY) / 5 + 1;
               if (this.flyX > targetX) {
                  stepX *= -1;
               }

               if (this.flyY > targetY) {
                  stepY *= -1;
               }

               this.flyX += stepX;
               this.flyY += stepY;
               graphics.setClip(this.flyX, this.flyY, 16, 16);
               graphics.drawImage(BattleScreen.getActivePlayer().menuIcon, this.flyX, this.flyY - this.magicIndex * iconHeight, Graphics.TOP | Graphics.LEFT);
               // On arrival the skill is written to the Hero slot that matches equipSlot, and
               // slotPlaced starts the effect on the next paint.
               if (Collision.containsPoint(this.flyX, this.flyY, targetX - 10, targetY - 10, 16, 16)) {
                  this.equipFlying = false;
                  this.slotPlaced = true;
                  switch(this.equipSlot) {
                  case 0:
                     Hero.skillSlotB = (byte)this.magicIndex;
                     return;
                  case 1:
                     Hero.skillSlotA = (byte)this.magicIndex;
                     return;
                  case 2:
                     Hero.skillSlotC = (byte)this.magicIndex;
                     break;
                  default:
                     break;
                  }
               }
               return;
            }

            // Until a confirm launches the flight, only the soft keys are added here.
            if (!this.slotPlaced) {
               SoftKeyBar.drawSoftKeys(graphics, 0, true, (byte)1, true, (byte)3);
               return;
            }

            ScreenDraw.resetClip(graphics);
            this.addDoneEffect.draw(graphics, this.contentX + 80 + this.equipSlot * 16, this.contentY + 188);
            this.addDoneEffect.nextFrame();
            // After the effect finishes, equip mode ends as well, so the next confirm picks a
            // skill again.
            if (!this.addDoneEffect.playing) {
               this.slotPlaced = false;
               this.addDoneEffect.setAnimation(0);
               this.addDoneEffect.loopFrame = -1;
               this.equipMode = false;
            }
         }
      } else {
         // For a locked skill, text 153 is centred one line high where the equip prompt would
         // otherwise go.
         graphics.setClip(0, textY + 46 + 5, 176, TextRenderer.getLineHeight());
         TextRenderer.drawOutlinedString(graphics, GameCanvas.texts[153], -1, 0, this.contentX + 100, textY + 46 + 5, Graphics.HCENTER | Graphics.TOP);
         SoftKeyBar.drawSoftKeys(graphics, 0, false, (byte)1, true, (byte)3);
      }

   }

   /**
    * Maps an animation file and its image index to a PNG path; an unknown path or index gives
    * null. PauseMenu indices 9 and 10 share one file, and any index of effect_AddDone gives the
    * same image.
    */
   public final String resolvePath(String path, int index) {
      String imagePath = null;
      if (path.equals("/menu/PauseMenu.anu")) {
         switch(index) {
         case 0:
            imagePath = "/menu/UI_01.png";
            break;
         case 1:
            imagePath = "/menu/UI_03_icon.png";
            break;
         case 2:
            imagePath = "/menu/text_01.png";
            break;
         case 3:
            imagePath = "/menu/text_03.png";
            break;
         case 4:
            imagePath = "/menu/text_05.png";
            break;
         case 5:
            imagePath = "/menu/g_num_7h_white.png";
            break;
         case 6:
            imagePath = "/menu/text_02.png";
            break;
         case 7:
            imagePath = "/menu/Tower_Lv.png";
            break;
         case 8:
            imagePath = "/menu/UI_02_icon.png";
            break;
         case 9:
            imagePath = "/menu/Text_WK_Name.png";
            break;
         case 10:
            imagePath = "/menu/Text_WK_Name.png";
         }
      } else if (path.equals("/menu/slt_new.anu")) {
         switch(index) {
         case 0:
            imagePath = "/menu/UI_01.png";
            break;
         case 1:
            imagePath = "/menu/new_icon.png";
         }
      } else if (path.equals("/menu/effect_AddDone.anu")) {
         imagePath = "/menu/Effect_newskill1.png";
      }

      return imagePath;
   }
}
