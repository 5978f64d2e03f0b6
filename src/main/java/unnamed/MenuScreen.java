/*
 * Draws and drives the menus of a 640x360 game screen: the pause menu, item shop, purchase confirm
 * page, save/load record screen, modal two-button dialogs, the level result panel, the rank list
 * and the loading and HUD overlays. Most draw methods run once per frame; each reads
 * GameCanvas2.keyCode, registers touch hotspots with GameCanvas2.addHotspot, and acts on the key
 * in the same call. The animated panels share static state (expanding, collapsing, expanded,
 * currentWidth, currentHeight, the panel limits and padding, and pendingAction). A panel grows by
 * a fixed fraction of its target size each frame and reads input only once fully expanded. When it
 * has collapsed past zero height it performs the action stored in pendingAction, so a reset method
 * such as resetState, resetPanel, resetPanelState or openDialog must run before a panel is shown.
 * Images come from ResourceCache archives, looked up by archive id and frame number, mostly
 * through getFrameImage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold the selection, scrolling and cursor animation of whichever list is on
 * screen. The static fields hold the one panel animation that every panel method reads and writes,
 * so only one animated panel can be in progress at a time.
 */
public final class MenuScreen {
   /**
    * Owning canvas; the shop and dialogs write the chosen item number into its itemId field, and
    * dialogs and the record screen call its waitingNet, showExitPrompt and resetAndStop members.
    */
   private GameCanvas2 game;
   /**
    * Text block that drawConfirmPanel shows with show(20, 30, false, 2); it is public so a caller
    * can fill it before the confirm page is drawn.
    */
   public LevelData2 confirmText;
   /**
    * Phase of the ten-step sway cycle in nextSway, kept in the range 0 to 9.
    */
   private int swayPhase;
   /**
    * Stays null until initProgressBar runs; drawLoading skips the bar while it is null.
    */
   private Animation progressBar;
   /**
    * Blink countdowns in frames. While one is above zero, each draw decrements it and shows the
    * element only when the new value mod 4 is 2 or 3. From 12 that gives two frames shown, two
    * hidden, three times over, and the element stays visible once the timer reaches zero.
    */
   private static int iconBlinkTimer;
   private static int badgeBlinkTimer;
   /**
    * Also decremented by drawRankList, so the ammo count blinks on whichever of the two screens is
    * being drawn.
    */
   private static int ammoBlinkTimer;
   /**
    * Absolute index of the highlighted row; the visible rows are scrollOffset to scrollOffset plus
    * the row count minus one. The record screen, save dialogs and load dialogs also use it as the
    * save slot number.
    */
   private int selectedIndex;
   /**
    * Index of the first visible row; hotspot codes and the action table are both offset by it.
    */
   private int scrollOffset = 0;
   /**
    * Horizontal wobble of the cursor arrow. swayStep flips sign once the absolute offset passes 3,
    * so the offset swings between -4 and 4, one pixel per frame.
    */
   private int swayOffset;
   private int swayStep = 1;
   /**
    * 0 right after the cursor moves, which picks cursor frame 25 for one frame; it then stays at
    * 1, which picks frame 24.
    */
   private int cursorAnimStep = 0;
   private int frameCounter;
   /**
    * Height of the panel's content. A panel's target height is panelHeight plus twice panelPadY,
    * capped at panelMaxHeight and raised to a per-panel minimum.
    */
   public static int panelHeight;
   /**
    * Border thickness of the framed panels. drawFramedBox insets the inner box by these values on
    * each side, and the dialog buttons sit twice these values from the panel edges.
    */
   private static int panelPadX;
   public static int panelPadY;
   /**
    * Passed to Dialog2.drawFrame by drawSavePanel; every reset sets it to 100.
    */
   private static int panelOpacity;
   /**
    * Current animated panel size in pixels. It is shared by every panel and is not cleared by the
    * reset methods, so a new panel starts growing from whatever size the previous one left.
    */
   private static int currentWidth;
   private static int currentHeight;
   /**
    * Target width and height limit of the animated panel; the reset methods set the width to 160,
    * 200 or 640 depending on the panel.
    */
   private static int panelMaxWidth;
   private static int panelMaxHeight;
   private static boolean isLoaded;
   /**
    * Animation phase flags: expanding grows the panel, collapsing shrinks it, and expanded is true
    * only while it is at full size and accepting input. Every draw of a panel also clears expanded
    * while animating.
    */
   private static boolean expanding;
   private static boolean collapsing;
   private static boolean expanded;
   /**
    * Set while drawMainMenu should wait on Dialog2 rather than drawing the pause panel; every
    * reset method clears it.
    */
   private static boolean exitPending = false;
   /**
    * Action to perform when the panel finishes collapsing, or -1 for none. drawMainMenu stores an
    * action id from its row table in it, while drawDialog and drawResult store the key code -6 or
    * -7.
    */
   private static int pendingAction = -1;
   /**
    * Shop row images, plus the two banners; all are loaded once by loadImages and stay null until
    * then.
    */
   private static Image shopItemTwo;
   private static Image shopItemOne;
   private static Image shopItemThree;
   private static Image titleBanner;
   /**
    * Icon of the HUD's right button, drawn by drawHud when the shop is enabled.
    */
   private static Image helpBanner;
   /**
    * Left x of the shop hint when the hint is too wide to fit; it restarts at 606 whenever the
    * selection changes.
    */
   private int textScrollX;
   /**
    * One hint per shop row, indexed by selectedIndex, so it needs an entry for each of the three
    * rows.
    */
   private String[] hintTexts;
   /**
    * Last state passed to setPanelState; drawSavePanel returns it so the caller can see the panel
    * open (1) or finish closing (3).
    */
   private int panelState;
   private int savedSlot;
   /**
    * Incremented on every drawPulseIcon call; its parity picks one of two icon frames.
    */
   private static int blinkFrame;
   /**
    * Type passed to the last openDialog; it picks the dialog's icon or text and what drawDialog
    * does when the dialog closes.
    */
   private static int dialogType;
   /**
    * While true, drawDialog draws and handles the dialog, and drawMainMenu and drawItemShop skip
    * their own panels and input.
    */
   public static boolean dialogOpen;
   /**
    * Icon frame in archive 75 for dialog types 0 to 6. Types from the array length upward show
    * dialogMessages[type - length] instead, so types 7 and 8 are the two text dialogs.
    */
   private static final int[] dialogIconIds = new int[]{22, 49, 50, 51, 57, 63, 62};
   private static final String[] dialogMessages = new String[]{
      "未获得弹弓,是否立即拥有强力弹弓？",
      "水球用完了,是否立即补充水球？"
   };
   /**
    * Wrapped text for the current text dialog, laid out by openDialog and drawn by drawDialog; it
    * is static because openDialog is static.
    */
   private static LevelData2 textLayout = new LevelData2();
   /**
    * Three display lines for the selected save slot, filled by buildRecordText. It stays null
    * until buildRecordText first runs, so resetSelection must be called before drawRecordScreen
    * draws a selected slot.
    */
   private String[] recordLines;
   /**
    * Frames since setRecordData; drawRankList reveals one step every five frames and credits
    * rewards when it reaches totalSteps * 5.
    */
   private int drawProgress;
   /**
    * Frame ids in archive 75 indexed by a grade value from recordData. For grade 2 the rank list
    * first shows a star and then, one step later, itemIconIds[2].
    */
   private final int[] itemIconIds;
   /**
    * Level result read by drawRankList. Entries [0][1], [1][1] and [2][0] are grade values, [1][0]
    * is a time in units of 1/15 s, and row 3 is a flat list of (kind, amount) reward pairs.
    */
   public int[][] recordData;

   static {
      int[] firstSeries = new int[]{
         171, 138, 193, 170, 214, 130, 191, 141
      };
      int[] secondSeries = new int[]{
         78, 92, 102, 122, 131, 159, 185, 235
      };
      int[] thirdSeries = new int[]{
         127, 180, 185, 122, 121, 83
      };
      int[] fourthSeries = new int[]{
         54, 54, 68, 49, 48, 80
      };
      int[] orderSeries = new int[]{
         8, 0, 9, 10, 1, 4, 2, 3
      };
      // Initial panel geometry for the first panel shown; every reset method overwrites the width
      // limit (160, 200 or 640) before a panel is drawn.
      panelHeight = 174;
      panelPadX = 10;
      panelPadY = 10;
      panelOpacity = 100;
      panelMaxWidth = 640;
      panelMaxHeight = 360;
      isLoaded = false;
   }

   public MenuScreen(GameCanvas2 game) {
      String[] menuLabels = new String[]{
         null,
         "继续游戏",
         "系统设置",
         "游戏帮助",
         null,
         "回主菜单",
         null,
         "读取记录"
      };
      // Same starting x for the scrolling shop hint as loadImages and the shop's up and down keys
      // use.
      this.textScrollX = 606;
      String[] itemNames = new String[]{
         "强力弹弓", "补充水球", "增加动力"
      };
      this.hintTexts = new String[]{
         "温馨提示：开启后可提高弹弓攻击力和攻击速度，并永久持有！",
         "温馨提示：一次购买可获得30个水球！",
         "温馨提示：一次购买可增加3次动力!"
      };
      this.savedSlot = 0;
      this.itemIconIds = new int[]{18, 8, 27};
      this.game = game;
      // The confirm text block exists from construction, so drawConfirmPanel can call show on it
      // even when nothing has been set.
      this.confirmText = new LevelData2();
      ImageDraw.reset();
   }

   /**
    * Must run before drawLoading shows a moving bar; without it drawLoading draws only the
    * backdrop and the percentage text.
    */
   public final void initProgressBar() {
      this.progressBar = new Animation(true);
      this.progressBar.setFrames(100, 16);
      this.progressBar.setDelay(0);
      this.progressBar.setRepeat(1);
   }

   /**
    * Draws a full loading screen: a black clear, the backdrop frame 12 of archive 81, the bar
    * animation and the outlined percentage text.
    */
   public final void drawLoading(Graphics graphics, int percent) {
      GameCanvas2.clearScreen(0);
      GameCanvas2.graphics.drawImage(getFrameImage(81, 12), 0, 0, 20);
      if (this.progressBar != null) {
         // Bar x = -32 + percent * 704 / 100, so 0 % puts it at -32, 50 % at 35200 / 100 - 32 =
         // 320 (screen centre) and 100 % at 672. The bar is not clamped, unlike the text below.
         this.progressBar.draw(-32 + percent * 704 / 100, 180, -1, 100, 0);
      }

      // The text caps the shown value at 100, so a percent of 120 prints 100; values below zero
      // are printed as given. Anchor 17 is TOP | HCENTER at x 320.
      GameCanvas2.drawOutlinedText(graphics, new StringBuffer().append("加载中...").append(percent > 100 ? 100 : percent).append("%").toString(), 320, 212, 17, 16773120, 1399910);
   }

   /**
    * Draws at the fixed position 246, 347, whatever originX and originY are. The fill shows value
    * * width / maxValue pixels, so value 3 of 4 on a 100-pixel fill draws 75 pixels; maxValue must
    * not be zero or the division throws.
    */
   public static void drawEnergyBar(Graphics graphics, int originX, int originY, int value, int maxValue) {
      Image frame = getFrameImage(85, 9);
      graphics.drawImage(frame, 246, 347, 20);
      Image fill = getFrameImage(85, 10);
      GameCanvas2.drawRegion(fill, 246, 347, 0, 0, value * fill.getWidth() / maxValue, frame.getHeight());
   }

   /**
    * Draws the play HUD at fixed positions along the top edge; originX and originY are not read.
    * The images are frames of archive 85 except the alert icon. Number strips hold 11 cells: cells
    * 0 to 9 are digits, and cell 10 is drawn on its own as a prefix glyph.
    */
   public final void drawHud(Graphics graphics, int originX, int originY, int health, int maxHealth, int lives, int minutes, int seconds, int experience, int coins) {
      graphics.drawImage(getFrameImage(85, 2), 5, 2, 20);
      Image barBack = getFrameImage(85, 0);
      // The back of the health bar is (maxHealth - 1) tenths of the image wide; with a 100-pixel
      // image and maxHealth 6 that is 50 pixels.
      GameCanvas2.drawRegion(barBack, 50, 18, 0, 0, (maxHealth - 1) * barBack.getWidth() / 10, barBack.getHeight());
      Image barFill = getFrameImage(85, 1);
      // The fill is health tenths minus 2 pixels, so health 4 on a 100-pixel image fills 38
      // pixels; its height comes from the back image.
      GameCanvas2.drawRegion(barFill, 50, 18, 0, 0, health * barFill.getWidth() / 10 - 2, barBack.getHeight());
      // End cap: the last tenth of the back image, copied to just after the drawn back (x 50 + 50
      // = 100 in the example above), so the bar looks closed at any maxHealth.
      GameCanvas2.drawRegion(barBack, 50 + (maxHealth - 1) * barBack.getWidth() / 10, 18, 9 * barBack.getWidth() / 10, 0, barBack.getWidth() / 10, barBack.getHeight());
      Image livesDigits = getFrameImage(85, 3);
      GameCanvas2.drawRegion(livesDigits, 50, 34, livesDigits.getWidth() * 10 / 11, 0, livesDigits.getWidth() / 11, livesDigits.getHeight());
      // The lives count blinks while ammoBlinkTimer runs; the prefix glyph stays drawn.
      if (ammoBlinkTimer <= 0 || --ammoBlinkTimer % 4 > 1) {
         Collision.drawNumber(livesDigits, lives, 11, 0, 60, 34, 20);
      }

      graphics.drawImage(getFrameImage(85, 6), 50, 2, 20);
      Image clockDigits = getFrameImage(85, 7);
      // Clock layout: tens of minutes at x 67 and units one digit width later. The separator (cell
      // 10) follows 6 pixels after that, and the seconds 6 pixels further on, so the gaps do not
      // scale with the digit width.
      int top = 5;
      int left = 67;
      int digitWidth = clockDigits.getWidth() / 11;
      Collision.drawDigit(clockDigits, minutes / 10, 11, 0, left, top, 20);
      int offset = digitWidth;
      Collision.drawDigit(clockDigits, minutes % 10, 11, 0, left + offset, top, 20);
      offset += 6;
      Collision.drawRegion(GameCanvas2.graphics, clockDigits, left + offset, top, digitWidth * 10, 0, digitWidth, clockDigits.getHeight(), 20);
      offset += 6;
      Collision.drawDigit(clockDigits, seconds / 10, 11, 0, left + offset, top, 20);
      Collision.drawDigit(clockDigits, seconds % 10, 11, 0, left + (offset + digitWidth), top, 20);
      graphics.drawImage(getFrameImage(85, 4), 105, 2, 20);
      Image experienceDigits = getFrameImage(85, 5);
      Collision.drawNumber(experienceDigits, experience, 11, 0, 121, 5, 20);
      Image coinIcon = getFrameImage(85, 8);
      // The coin icon blinks while badgeBlinkTimer runs; the prefix and count drawn after it do
      // not.
      if (badgeBlinkTimer <= 0 || --badgeBlinkTimer % 4 > 1) {
         graphics.drawImage(coinIcon, 165, 2, 20);
      }

      Image coinDigits = getFrameImage(85, 5);
      GameCanvas2.drawRegion(coinDigits, 181, 8, coinDigits.getWidth() * 10 / 11, 0, coinDigits.getWidth() / 11, coinDigits.getHeight());
      Collision.drawNumber(coinDigits, coins, 11, 0, 189, 8, 20);
      Hero hero = GameScreen.player;
      // The alert icon is drawn only while the player is active, with anchor 24 (TOP | RIGHT)
      // against x 638, and it blinks while iconBlinkTimer runs.
      if (hero.active) {
         Image alertIcon = getFrameImage(75, 9);
         if (iconBlinkTimer <= 0 || --iconBlinkTimer % 4 > 1) {
            graphics.drawImage(alertIcon, 638, 2, 24);
         }
      }

      // The left soft key shows only in game state 1 with no special mode active.
      if (GameScreen.state == 1 && !GameScreen.isAnyModeActive()) {
         GameCanvas2.drawLeftKey(graphics, 1);
      }

      if (GameCanvas2.shopEnabled) {
         GameCanvas2.drawRightButton(helpBanner, "援助", 16448422, 1336422);
      }
   }

   /**
    * Starts a 12-frame blink of the HUD element; calling it again while a blink is running
    * restarts the count.
    */
   public static void resetIconBlink() {
      iconBlinkTimer = 12;
   }

   public static void resetBadgeBlink() {
      badgeBlinkTimer = 12;
   }

   public static void resetAmmoBlink() {
      ammoBlinkTimer = 12;
   }

   /**
    * Draws a panel as two rounded rectangles: the outer one in borderColor, then the inner one
    * inset by padX and padY on each side. For x 240, width 160 and pad 10 the inner box spans x
    * 250 to 390. The clip is reset to the full screen first, so a clip left by an earlier draw
    * cannot cut the panel.
    */
   public static void drawFramedBox(Graphics graphics, int innerColor, int x, int y, int width, int height, int borderColor, int padX, int padY) {
      graphics.setClip(0, 0, 640, 360);
      GameCanvas2.fillRoundRect(graphics, x, y, width - 1, height - 1, padX, padY, borderColor);
      GameCanvas2.fillRoundRect(graphics, x + padX, y + padY, width - (padX << 1), height - (padY << 1), padX, padY, innerColor);
   }

   /**
    * Puts the pause menu back to its first row and starts a 160-pixel-wide grow animation.
    * currentWidth and currentHeight are left as they are, so growth continues from the current
    * size.
    */
   public final void resetState() {
      this.selectedIndex = 0;
      this.scrollOffset = 0;
      expanding = true;
      collapsing = false;
      expanded = false;
      exitPending = false;
      pendingAction = -1;
      panelMaxWidth = 160;
      panelMaxHeight = 360;
      panelHeight = 174;
      panelPadX = 10;
      panelPadY = 10;
      panelOpacity = 100;
   }

   public final void drawMainMenu(Graphics graphics) {
      // Darkens the whole screen with alpha 60 each frame before anything else, including while a
      // dialog is open.
      drawBackdrop(0, 0, 640, 360, 0, 60);
      if (dialogOpen) {
         return;
      }
      // After the exit dialog path, the menu panel is not drawn; the frame only watches Dialog2. A
      // held key leaves through enterState(5), and a fired one opens dialog type 3.
      if (exitPending) {
         if (!Dialog2.isClosing() && !dialogOpen) {
            if (Dialog2.isKeyHeld()) {
               exitPending = false;
               this.resetState();
               GameCanvas2.gameScreen.enterState((byte) 5);
               Dialog2.reset();
               return;
            }

            if (Dialog2.isFired()) {
               Dialog2.reset();
               exitPending = false;
               this.resetState();
               openDialog(3);
            }
         }
         return;
      }

      // Target height = min(panelMaxHeight, panelHeight + 2 * panelPadY), then at least three text
      // lines plus padding. With 174 and 10 that is 194 (below 360), and with a line height of 26
      // the minimum would be 98.
      int maxWidth = panelMaxWidth;
      int maxHeight;
      if ((maxHeight = panelMaxHeight) > panelHeight + (panelPadY << 1)) {
         maxHeight = panelHeight + (panelPadY << 1);
      }

      if (maxHeight < GameCanvas2.lineHeight * 3 + (panelPadY << 1)) {
         maxHeight = GameCanvas2.lineHeight * 3 + (panelPadY << 1);
      }

      // Grows by a fifth of the target per frame. Width 160 reaches its limit after five steps of
      // 32. Height 194 steps 38, 76, 114, 152, 190 and is clamped on the sixth frame, which also
      // ends the animation, because only the height decides when expansion is complete.
      if (expanding) {
         expanded = false;
         if ((currentWidth += maxWidth / 5) > maxWidth) {
            currentWidth = maxWidth;
         }

         if ((currentHeight += maxHeight / 5) > maxHeight) {
            currentHeight = maxHeight;
            expanded = true;
            expanding = false;
         }
      } else if (collapsing) {
         expanded = false;
         if ((currentWidth -= maxWidth / 5) < 0) {
            currentWidth = 0;
         }

         if ((currentHeight -= maxHeight / 5) < 0) {
            currentHeight = 0;
            collapsing = false;
            // Action ids from the row table: 1 resumes play, and 2, 3 and 4 switch to screens 16,
            // 3 and 15. Id 5 releases sounds, clears input and opens dialog type 1, whose close is
            // handled in drawDialog. Id 7 opens screen 18 unless play mode one is active. Only id
            // 1 leaves the panel state without calling resetState.
            switch (pendingAction) {
               case 1:
                  GameCanvas2.gameScreen.changeState(1);
                  pendingAction = -1;
                  break;
               case 2:
                  GameCanvas2.requestScreen(16);
                  this.resetState();
                  pendingAction = -1;
                  break;
               case 3:
                  GameCanvas2.requestScreen(3);
                  this.resetState();
                  pendingAction = -1;
                  break;
               case 4:
                  GameCanvas2.requestScreen(15);
                  this.resetState();
                  pendingAction = -1;
                  break;
               case 5:
                  exitPending = true;
                  GameCanvas2.releaseSounds();
                  GameCanvas2.resetInput();
                  openDialog(1);
                  pendingAction = -1;
                  break;
               case 7:
                  if (!GameScreen.isPlayModeOne()) {
                     GameCanvas2.requestScreen(18);
                     this.resetState();
                     pendingAction = -1;
                  } else {
                     // No load during the scripted intro (play mode 1): the menu opens again.
                     expanding = true;
                     pendingAction = -1;
                  }
                  break;
               default:
                  break;
            }
         }
      }

      // Centres the panel on the 640x360 screen at its current animated size.
      int left = (640 - currentWidth) / 2;
      int top = (360 - currentHeight) / 2;
      BinArchive frameArchive = ResourceCache.get(75);
      frameArchive.getCachedImage(0);
      frameArchive.getCachedImage(1);
      drawFramedBox(graphics, 16318378, left, top, currentWidth, currentHeight, 14155565, panelPadX, panelPadY);
      // While growing or shrinking, no input is read and no rows are drawn, only the frame.
      if (!expanded) {
         return;
      }

      // Cleared every frame, so an action is taken only in the frame a key arrives.
      pendingAction = -1;
      switch (GameCanvas2.keyCode) {
         // This key collapses the panel with action 1 (resume) and returns without drawing rows
         // for the rest of this frame.
         case -7:
            pendingAction = 1;
            collapsing = true;
            expanded = false;
            GameCanvas2.playSound(1);
            return;
         case -6:
         // Fire and the number key 5 (KEY_NUM5 = 53) take the highlighted row; its index is turned
         // into an action id through the packed table below.
         case -5:
         case 53:
            pendingAction = this.selectedIndex;
            GameCanvas2.playSound(1);
            break;
         case -2:
         // Number key 8 (KEY_NUM8 = 56) moves down like the down key. A wrap to row 0 also resets
         // the scroll, and scrollOffset advances only when the selection passes the last visible
         // row.
         case 56:
            this.selectedIndex = GameCanvas2.nextIndex(this.selectedIndex, 5, true);
            if (this.selectedIndex == 0) {
               this.scrollOffset = 0;
            } else if (this.selectedIndex >= this.scrollOffset + 5) {
               ++this.scrollOffset;
            }

            this.cursorAnimStep = 0;
            GameCanvas2.playSound(0);
            break;
         case -1:
         // Number key 2 (KEY_NUM2 = 50) moves up. A wrap to the last row resets the scroll to 0,
         // and scrolling goes back once the selection is above the first visible row.
         case 50:
            this.selectedIndex = GameCanvas2.prevIndex(this.selectedIndex, 5, true);
            if (this.selectedIndex == 4) {
               this.scrollOffset = 0;
            } else if (this.scrollOffset > 0 && this.scrollOffset > this.selectedIndex) {
               --this.scrollOffset;
            }

            this.cursorAnimStep = 0;
            GameCanvas2.playSound(0);
            break;
         default:
            break;
      }

      // Hotspot codes 4096 + row come from the row hotspots registered below. A tap on a different
      // row only moves the selection there, and a tap on the already-selected row takes that row's
      // action.
      if (GameCanvas2.keyCode >= 4096 && GameCanvas2.keyCode <= 4127) {
         int previousIndex = this.selectedIndex;
         this.selectedIndex = GameCanvas2.keyCode - 4096 + this.scrollOffset;
         if (this.selectedIndex == previousIndex) {
            pendingAction = this.selectedIndex;
            GameCanvas2.playSound(0);
         } else {
            GameCanvas2.playSound(1);
         }
      }

      // each row's action id is a 4-bit field of this packed table
      if (pendingAction >= 0) {
         // The table index is scrollOffset + row, and each entry is four bits wide. Row 2 with no
         // scroll shifts the constant right by (0 + 2) << 2 = 8 bits and keeps the low four bits.
         pendingAction = (int) (340593L >> (this.scrollOffset + pendingAction << 2) & 0xfL);
         collapsing = true;
         expanded = false;
      }

      ++this.frameCounter;
      this.frameCounter &= 3;
      int rowY = 107;
      BinArchive cursorArchive = ResourceCache.get(82);
      // Advances the cursor wobble once per frame; see swayOffset.
      this.swayOffset += this.swayStep;
      if (Math.abs(this.swayOffset) > 3) {
         this.swayStep = -this.swayStep;
      }

      // Draws the five rows 29 pixels apart from y 107, so at 107, 136, 165, 194 and 223. Each
      // row's label is frame action + 4 of archive 82, except actions 5 and 7, which use frames 48
      // and 60 of archive 75.
      for (int row = 0; row < 5; row++) {
         int action = (int) (340593L >> (this.scrollOffset + row << 2) & 0xfL);
         graphics.setColor(0);
         // The highlighted row gets the swaying arrow (frame 30) at x 237 + sway and a second
         // cursor frame at x 267, 4 pixels higher.
         if (this.selectedIndex == row + this.scrollOffset) {
            cursorArchive.getCachedImage(30);
            GameCanvas2.graphics.drawImage(cursorArchive.image, 237 + this.swayOffset, rowY, 20);
            switch (this.cursorAnimStep) {
               case 0:
                  cursorArchive.getCachedImage(25);
                  ++this.cursorAnimStep;
                  break;
               case 1:
                  cursorArchive.getCachedImage(24);
                  break;
               default:
                  break;
            }

            GameCanvas2.graphics.drawImage(cursorArchive.image, 267, rowY - 4, 20);
         }

         Image label = cursorArchive.getCachedImage(action + 4);
         switch (action) {
            case 5:
               GameCanvas2.graphics.drawImage(getFrameImage(75, 48), 277, rowY, 20);
               break;
            case 7:
               GameCanvas2.graphics.drawImage(getFrameImage(75, 60), 277, rowY, 20);
               break;
            default:
               GameCanvas2.graphics.drawImage(label, 277, rowY, 20);
               break;
         }

         // Row hotspots are registered only while no dialog is showing, opening or closing, so
         // taps during a dialog cannot reach the menu underneath.
         if (!Dialog2.isVisible() && !Dialog2.isClosing() && !Dialog2.isOpening() && !dialogOpen) {
            GameCanvas2.addHotspot(row + 4096, 220, rowY - 3, 200, 29);
         }

         rowY += 29;
      }

      GameCanvas2.drawLeftKey(graphics, 7);
      GameCanvas2.drawRightKey(graphics, 8);
   }

   public final void loadImages() {
      // Resets the list position each time the shop opens, as well as loading the images.
      this.scrollOffset = 0;
      this.selectedIndex = 0;
      // The images are loaded once, guarded by shopItemTwo. If loading throws before shopItemTwo
      // is set, the next call tries again. A failure after it leaves the remaining images null for
      // good.
      if (shopItemTwo == null) {
         try {
            helpBanner = Image.createImage("/0004.png");
            titleBanner = Image.createImage("/0000.png");
            shopItemOne = Image.createImage("/0001.png");
            shopItemTwo = Image.createImage("/0002.png");
            shopItemThree = Image.createImage("/0003.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // Same panel reset as resetState, plus a restart of the hint scroll.
      expanding = true;
      collapsing = false;
      expanded = false;
      exitPending = false;
      pendingAction = -1;
      panelMaxWidth = 160;
      panelMaxHeight = 360;
      panelHeight = 174;
      panelPadX = 10;
      panelPadY = 10;
      panelOpacity = 100;
      this.textScrollX = 606;
   }

   /**
    * Draws the three-row item shop over backdrop frame 12 of archive 81 and handles its keys,
    * touch rows and the two bottom buttons.
    */
   public final void drawItemShop(Graphics graphics) {
      // Nothing is drawn or handled while a dialog is open.
      if (dialogOpen) {
         return;
      }
      BinArchive background = ResourceCache.get(81);
      GameCanvas2.graphics.drawImage(background.getCachedImage(12), 0, 0, 20);
      graphics.drawImage(ResourceCache.get(75).getImage(24, (byte) -1, 50), 320, 0, 17);
      graphics.drawImage(titleBanner, 320, 12, 17);
      pendingAction = -1;
      switch (GameCanvas2.keyCode) {
         // Back: returns to the game screen (6) in state 1 and stops drawing this frame.
         case -7:
            GameCanvas2.gameScreen.changeState(1);
            GameCanvas2.requestScreen(6);
            pendingAction = -1;
            GameCanvas2.playSound(1);
            return;
         case -6:
         case -5:
         case 53:
            // Buying writes row + 1 into game.itemId and requests screen 122. The selection sound
            // plays after the switch for every row, including the already-bought notice.
            switch (this.selectedIndex) {
               case 0:
                  // The first item can be bought only until GameCanvas2.revived is set. After
                  // that, selecting it only shows a text notice.
                  if (!GameCanvas2.revived) {
                     this.game.itemId = 1;
                     GameCanvas2.requestScreen(122);
                     break;
                  }
                  Dialog2.showText("您已购买!", 20);
                  break;
               case 1:
                  this.game.itemId = 2;
                  GameCanvas2.requestScreen(122);
                  break;
               case 2:
                  this.game.itemId = 3;
                  GameCanvas2.requestScreen(122);
                  break;
               default:
                  break;
            }

            GameCanvas2.playSound(1);
            break;
         case -2:
         case 56:
            // Moving the selection restarts the hint scroll at x 606 so the new hint starts from
            // the right.
            this.textScrollX = 606;
            this.selectedIndex = GameCanvas2.nextIndex(this.selectedIndex, 3, true);
            if (this.selectedIndex == 0) {
               this.scrollOffset = 0;
            } else if (this.selectedIndex >= this.scrollOffset + 3) {
               ++this.scrollOffset;
            }

            this.cursorAnimStep = 0;
            GameCanvas2.playSound(0);
            break;
         case -1:
         case 50:
            this.textScrollX = 606;
            this.selectedIndex = GameCanvas2.prevIndex(this.selectedIndex, 3, true);
            if (this.selectedIndex == 2) {
               this.scrollOffset = 0;
            } else if (this.scrollOffset > 0 && this.scrollOffset > this.selectedIndex) {
               --this.scrollOffset;
            }

            this.cursorAnimStep = 0;
            GameCanvas2.playSound(0);
            break;
         default:
            break;
      }

      // Tap handling as in the pause menu: the first tap selects a row, and a second tap on it
      // marks it for buying.
      if (GameCanvas2.keyCode >= 4096 && GameCanvas2.keyCode <= 4127) {
         int previousIndex = this.selectedIndex;
         this.selectedIndex = GameCanvas2.keyCode - 4096 + this.scrollOffset;
         if (this.selectedIndex == previousIndex) {
            pendingAction = this.selectedIndex;
            GameCanvas2.playSound(0);
         } else {
            GameCanvas2.playSound(1);
         }
      }

      if (pendingAction >= 0) {
         // A tap on the selected row buys it: the frame is drawn again with the fire key.
         pendingAction = -1;
         // The fake fire key makes the nested call take the buy branch. -5 is outside 4096 to
         // 4127, so that call leaves pendingAction at -1 and the recursion stops after one level.
         GameCanvas2.keyCode = -5;
         this.drawItemShop(graphics);
         return;
      }

      ++this.frameCounter;
      this.frameCounter &= 3;
      int rowY = 107;
      BinArchive cursorArchive = ResourceCache.get(82);
      this.swayOffset += this.swayStep;
      if (Math.abs(this.swayOffset) > 3) {
         this.swayStep = -this.swayStep;
      }

      // Rows use the same layout and cursor as the pause menu, but with the three loaded shop
      // images, chosen by absolute row index.
      for (int row = 0; row < 3; row++) {
         graphics.setColor(0);
         if (this.selectedIndex == row + this.scrollOffset) {
            cursorArchive.getCachedImage(30);
            GameCanvas2.graphics.drawImage(cursorArchive.image, 237 + this.swayOffset, rowY, 20);
            switch (this.cursorAnimStep) {
               case 0:
                  cursorArchive.getCachedImage(25);
                  ++this.cursorAnimStep;
                  break;
               case 1:
                  cursorArchive.getCachedImage(24);
                  break;
               default:
                  break;
            }

            GameCanvas2.graphics.drawImage(cursorArchive.image, 267, rowY - 4, 20);
         }

         switch (row + this.scrollOffset) {
            case 0:
               GameCanvas2.graphics.drawImage(shopItemOne, 277, rowY, 20);
               break;
            case 1:
               GameCanvas2.graphics.drawImage(shopItemTwo, 277, rowY, 20);
               break;
            case 2:
               GameCanvas2.graphics.drawImage(shopItemThree, 277, rowY, 20);
               break;
            default:
               break;
         }

         if (!Dialog2.isVisible() && !Dialog2.isClosing() && !Dialog2.isOpening() && !dialogOpen) {
            GameCanvas2.addHotspot(row + 4096, 220, rowY - 3, 200, 29);
         }

         rowY += 29;
      }

      // After three rows rowY is 107 + 3 * 29 = 194, so the hint box sits at y 226, 610 pixels
      // wide, with the text 2 pixels below its top.
      GameCanvas2.fillRoundRect(GameCanvas2.graphics, 15, rowY + 32, 610, 28, 16, 16, 16318378);
      String hint = this.hintTexts[this.selectedIndex];
      int textY = rowY + 32 + 2;
      // The clip keeps a scrolling hint inside the box; it is restored to the full screen after
      // the text.
      graphics.setClip(20, textY, 600, 24);
      graphics.setColor(0);
      if (GameCanvas2.font.stringWidth(hint) <= 600) {
         graphics.drawString(hint, 320, textY, 17);
      } else {
         // too wide for the box: scroll the hint to the left
         graphics.drawString(hint, this.textScrollX, textY, 20);
         // Moves left 4 pixels per frame and wraps to x 640 once the whole string has left the
         // left edge.
         this.textScrollX -= 4;
         if (this.textScrollX < -GameCanvas2.font.stringWidth(hint)) {
            this.textScrollX = 640;
         }
      }

      graphics.setClip(0, 0, 640, 360);
      GameCanvas2.drawRightButton(getFrameImage(75, 12), "返回", 16448422, 1336422);
      GameCanvas2.drawLeftButton(getFrameImage(75, 19), "确定", 16448422, 1336422);
      // Touch areas over the two bottom buttons produce the -6 (confirm) and -7 (back) key codes.
      GameCanvas2.addHotspot(-6, 0, 319, 62, 48);
      GameCanvas2.addHotspot(-7, 568, 318, 71, 39);
   }

   /**
    * Shows the confirm page. The left soft key (-6) switches to screen 33 and starts a
    * ResourceLoader request for GameCanvas2.paymentIndex with its code; the right soft key (-7)
    * leaves through close.
    */
   public final void drawConfirmPanel(Graphics graphics) {
      BinArchive background = ResourceCache.get(81);
      GameCanvas2.graphics.drawImage(background.getCachedImage(12), 0, 0, 20);
      graphics.setColor(16318378);
      // The full-screen fill covers the backdrop, so the page shows confirmText on a plain
      // background.
      graphics.fillRect(0, 0, 640, 360);
      graphics.setColor(0);
      this.confirmText.show(20, 30, false, 2);
      GameCanvas2.drawLeftText("确认", 0);
      GameCanvas2.drawRightText("返回", 0);
      switch (GameCanvas2.keyCode) {
         case -7:
            this.close();
            break;
         case -6:
            GameCanvas2.requestScreen(33);
            ResourceLoader.startRequest(GameCanvas2.paymentIndex, GameCanvas2.paymentCode(GameCanvas2.paymentIndex));
            return;
         default:
            break;
      }
   }

   /**
    * Leaves the confirm panel without a request: back to play.
    */
   public final void close() {
      GameCanvas2.playSound(1);
      GameCanvas2.requestScreen(6);
      GameCanvas2.gameScreen.changeState(1);
   }

   /**
    * Sets the dialog-sized defaults and then calls setPanelState(0), which replaces the width
    * limit, padding and height. The result is a 640-wide panel with padding 8 and panelHeight 48 +
    * 16 + 4 = 68.
    */
   public final void resetPanel() {
      expanding = true;
      collapsing = false;
      expanded = false;
      exitPending = false;
      pendingAction = -1;
      panelMaxWidth = 200;
      panelHeight = 110;
      panelPadX = 10;
      panelPadY = 10;
      panelOpacity = 100;
      setPanelState(0);
   }

   /**
    * Drives the save panel's phases: 0 starts a full-width grow, 1 marks it open, 2 clears input
    * and starts the collapse, and 3 marks it closed. Any other value is only stored.
    */
   public final void setPanelState(int state) {
      this.panelState = state;
      switch (state) {
         case 0:
            expanding = true;
            collapsing = false;
            expanded = false;
            exitPending = false;
            pendingAction = -1;
            panelMaxWidth = 640;
            panelPadX = 8;
            panelPadY = 8;
            // panelHeight = 48 + 2 * 8 + 4 = 68 with the padding just set.
            panelHeight = 48 + (panelPadY << 1) + 4;
            panelOpacity = 100;
            return;
         case 1:
            expanded = true;
            expanding = false;
            return;
         case 2:
            GameCanvas2.resetInput();
            collapsing = true;
            expanded = false;
            return;
         case 3:
            GameCanvas2.resetInput();
            collapsing = false;
            break;
         default:
            break;
      }
   }

   /**
    * Draws one frame of the save panel and returns its phase. originX and focused are not read,
    * and offsetY moves the panel down by half its value. The caller should call setPanelState(2)
    * to close it and watch for 3.
    */
   public final int drawSavePanel(Graphics graphics, int originX, int offsetY, boolean focused) {
      int maxWidth = panelMaxWidth;
      int maxHeight;
      // Target height as in the other panels, but with a 48-pixel content minimum. After
      // setPanelState(0) that is min(panelMaxHeight, 68 + 16) = 84, with a floor of 64.
      if ((maxHeight = panelMaxHeight) > panelHeight + (panelPadY << 1)) {
         maxHeight = panelHeight + (panelPadY << 1);
      }

      if (maxHeight < 48 + (panelPadY << 1)) {
         maxHeight = 48 + (panelPadY << 1);
      }

      // Grows by quarters: width 640 in steps of 160, height 84 as 21, 42, 63, 84 and then 105,
      // which is clamped on the fifth frame and switches to phase 1.
      if (expanding) {
         expanded = false;
         if ((currentWidth += maxWidth / 4) > maxWidth) {
            currentWidth = maxWidth;
         }

         if ((currentHeight += maxHeight / 4) > maxHeight) {
            currentHeight = maxHeight;
            setPanelState(1);
         }
      } else if (collapsing) {
         expanded = false;
         if ((currentWidth -= maxWidth / 4) < 0) {
            currentWidth = 0;
         }

         if ((currentHeight -= maxHeight / 4) < 0) {
            currentHeight = 0;
            setPanelState(3);
         }
      }

      int left = (640 - currentWidth) / 2;
      // Centred, then shifted down by half of offsetY and up 2 pixels. Height 84 with offsetY 100
      // gives (360 - 84 + 100) / 2 - 2 = 186.
      int top = (360 - currentHeight + offsetY) / 2 - 2;
      Dialog2.drawFrame(graphics, getFrameImage(75, 61), 16765740, panelOpacity, left, top, currentWidth, currentHeight);
      // The inner rounded box is skipped while the panel is 20 pixels tall or less, where its
      // padded size would be near or below zero.
      if (currentHeight > 20) {
         GameCanvas2.drawRoundRect(graphics, left + panelPadX, top + panelPadY, currentWidth - (panelPadX << 1), currentHeight - (panelPadY << 1), 24, 24, 16637516);
         GameCanvas2.fillRoundRect(graphics, left + panelPadX, top + panelPadY, currentWidth - (panelPadX << 1), currentHeight - (panelPadY << 1), 24, 24, 16318378);
      }

      if (!expanded) {
         return this.panelState;
      }

      // Once open, a blinking icon marks the bottom right, and a tap anywhere on the panel
      // produces the fire key (-5).
      drawPulseIcon(graphics, left + currentWidth - 13, top + currentHeight);
      GameCanvas2.addHotspot(-5, left, top, currentWidth, currentHeight);
      return this.panelState;
   }

   /**
    * Alternates frames 0 and 1 of archive 72 on successive calls; anchor 33 is BOTTOM | HCENTER,
    * so y is the icon's bottom edge.
    */
   public static void drawPulseIcon(Graphics graphics, int x, int y) {
      ++blinkFrame;
      graphics.drawImage(getFrameImage(72, blinkFrame % 2 == 0 ? 0 : 1), x, y, 33);
   }

   /**
    * Opens a modal dialog of the given type with a 200-wide panel, 10-pixel padding and 110
    * content height; drawDialog then animates and handles it. It can be called while another
    * dialog is closing, which is how one dialog leads into the next.
    */
   public static void openDialog(int type) {
      dialogOpen = true;
      expanding = true;
      collapsing = false;
      expanded = false;
      exitPending = false;
      pendingAction = -1;
      panelMaxWidth = 200;
      panelHeight = 110;
      panelPadX = 10;
      panelPadY = 10;
      panelOpacity = 100;
      dialogType = type;
      // types past the icon list show a wrapped text message instead
      if (type >= dialogIconIds.length) {
         String message = dialogMessages[type - dialogIconIds.length];
         // Wrap width = 200 - 3 * 10 - 6 = 164 pixels. The height limit uses panelMaxHeight as it
         // stands, since openDialog does not reset it.
         int textWidth = panelMaxWidth - panelPadX * 3 - 6;
         int textHeight = panelMaxHeight - (panelPadY << 1);
         textLayout.setText(message);
         textLayout.layout(textWidth, textHeight, "\n", "$", false, false);
         // The panel grows to fit the text: lines plus two spare lines plus 32 pixels. Three lines
         // at a line height of 26 give 78 + 52 + 32 = 162.
         panelHeight = textLayout.lineCount * GameCanvas2.lineHeight + (GameCanvas2.lineHeight << 1) + 32;
      }
   }

   /**
    * Runs the open dialog once per frame: it animates the panel by quarters and draws the icon or
    * text with two buttons. When the panel finishes collapsing it acts on the stored key according
    * to dialogType.
    */
   public final void drawDialog(Graphics graphics) {
      if (!dialogOpen) {
         return;
      }
      int maxWidth = panelMaxWidth;
      int maxHeight;
      if ((maxHeight = panelMaxHeight) > panelHeight + (panelPadY << 1)) {
         maxHeight = panelHeight + (panelPadY << 1);
      }

      if (maxHeight < GameCanvas2.lineHeight * 3 + (panelPadY << 1)) {
         maxHeight = GameCanvas2.lineHeight * 3 + (panelPadY << 1);
      }

      if (expanding) {
         // Input is cleared on every animation frame, so keys pressed while the dialog grows or
         // shrinks are dropped rather than queued.
         GameCanvas2.resetInput();
         expanded = false;
         if ((currentWidth += maxWidth / 4) > maxWidth) {
            currentWidth = maxWidth;
         }

         if ((currentHeight += maxHeight / 4) > maxHeight) {
            currentHeight = maxHeight;
            expanded = true;
            expanding = false;
         }
      } else if (collapsing) {
         GameCanvas2.resetInput();
         expanded = false;
         if ((currentWidth -= maxWidth / 4) < 0) {
            currentWidth = 0;
         }

         if ((currentHeight -= maxHeight / 4) < 0) {
            currentHeight = 0;
            collapsing = false;
            // dialogOpen is cleared before the action runs, so an openDialog call inside the
            // switch leaves a new dialog open.
            dialogOpen = false;
            GameCanvas2.resetInput();
            switch (dialogType) {
               // Types 0 and 5 both save on confirm: the slot is selectedIndex, and the record
               // text is rebuilt so the list shows the new save.
               case 0:
               case 5:
                  switch (pendingAction) {
                     case -6:
                        GameScreen.writeFlags(this.selectedIndex);
                        GameCanvas2.gameScreen.saveGame(this.selectedIndex);
                        this.buildRecordText();
                        Dialog2.showText("保存记录成功!", -1);
                        GameCanvas2.playSound(3);
                        break;
                     default:
                        break;
                  }
                  break;
               // Type 1: back leads to dialog type 3, and confirm leaves through enterState(5);
               // both first clear exitPending and reset the pause menu.
               case 1:
                  switch (pendingAction) {
                     case -7:
                        exitPending = false;
                        this.resetState();
                        openDialog(3);
                        break;
                     case -6:
                        exitPending = false;
                        this.resetState();
                        GameCanvas2.gameScreen.enterState((byte) 5);
                        break;
                     default:
                        break;
                  }
                  break;
               // Type 2: both buttons clear game.waitingNet; back opens dialog type 0, and confirm
               // calls showExitPrompt(true).
               case 2:
                  switch (pendingAction) {
                     case -7:
                        this.game.waitingNet = false;
                        openDialog(0);
                        break;
                     case -6:
                        this.game.waitingNet = false;
                        this.game.showExitPrompt(true);
                        break;
                     default:
                        break;
                  }
                  break;
               case 3:
                  switch (pendingAction) {
                     case -7:
                        GameCanvas2.gameScreen.enterState((byte) 5);
                        break;
                     case -6:
                        GameCanvas2.requestScreen(18);
                        break;
                     default:
                        break;
                  }
                  break;
               // Type 4 (load): an empty slot (flag 0 or less) starts a new game at scene 0;
               // otherwise the slot is loaded, the game restarted with 4 and the game screen (6)
               // requested.
               case 4:
                  switch (pendingAction) {
                     case -6:
                        if (GameCanvas2.gameScreen.getFlags()[this.selectedIndex] <= 0) {
                           GameCanvas2.gameScreen.resetGame();
                           Scene.enterScene(0, true);
                        } else {
                           GameScreen.writeFlags(this.selectedIndex);
                           GameCanvas2.gameScreen.loadGame(this.selectedIndex);
                           GameCanvas2.gameScreen.restart((byte) 4);
                           GameCanvas2.requestScreen(6);
                        }

                        GameCanvas2.playSound(3);
                        break;
                     default:
                        break;
                  }
                  break;
               case 6:
                  switch (pendingAction) {
                     case -6:
                        GameScreen.setPlayMode(0);
                        GameCanvas2.gameScreen.resetGame();
                        Scene.enterScene(0, true);
                        break;
                     default:
                        break;
                  }
                  break;
               // Types 7 and 8 are the text dialogs: confirm requests screen 122 with item 1 or 2,
               // and back returns to play.
               case 7:
                  switch (pendingAction) {
                     case -7:
                        GameCanvas2.requestScreen(6);
                        GameCanvas2.gameScreen.changeState(1);
                        break;
                     case -6:
                        this.game.itemId = 1;
                        GameCanvas2.requestScreen(122);
                        break;
                     default:
                        break;
                  }
                  break;
               case 8:
                  switch (pendingAction) {
                     case -7:
                        GameCanvas2.requestScreen(6);
                        GameCanvas2.gameScreen.changeState(1);
                        break;
                     case -6:
                        this.game.itemId = 2;
                        GameCanvas2.requestScreen(122);
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }
         }
      }

      int left = (640 - currentWidth) / 2;
      int top = (360 - currentHeight) / 2;
      BinArchive frameArchive = ResourceCache.get(75);
      frameArchive.getCachedImage(0);
      frameArchive.getCachedImage(1);
      drawFramedBox(graphics, 16318378, left, top, currentWidth, currentHeight, 14155565, panelPadX, panelPadY);
      if (!expanded) {
         return;
      }

      // When the text needs less height than the panel, which was raised to the three-line
      // minimum, the text is centred on its own height instead. panelHeight 50, padding 10 and a
      // line height of 26 give 70 < 98, so textTop = (360 - 50) / 2 = 155.
      int textTop = top + panelPadY;
      int textX = left + panelPadX + panelPadX / 2;
      if (panelHeight + (panelPadY << 1) < maxHeight) {
         textTop = (360 - panelHeight) / 2;
      }

      int textY = textTop + panelPadY / 2;
      // Icon dialogs centre their icon two paddings below the top. A one-line text is centred at x
      // 320 with anchor TOP | HCENTER, and longer text starts at the padded left edge.
      if (dialogType < 7) {
         Image icon = getFrameImage(75, dialogIconIds[dialogType]);
         graphics.drawImage(icon, left + (currentWidth - icon.getWidth()) / 2, top + (panelPadY << 1), 20);
      } else {
         textLayout.drawText(textLayout.lineCount <= 1 ? 320 : textX, textY, textLayout.lineCount <= 1 ? 17 : 20, 1, true, true, 0, null);
      }

      Image buttons = getFrameImage(75, 20);
      // The button image holds both buttons side by side: its left half goes to the bottom left
      // corner and its right half to the bottom right, each inset by two paddings.
      ImageDraw.drawTile(buttons, left + (panelPadX << 1), top + currentHeight - buttons.getHeight() - (panelPadY << 1), 0, 0, buttons.getWidth() / 2, buttons.getHeight(), 20);
      ImageDraw.drawTile(buttons, left + currentWidth - buttons.getWidth() / 2 - (panelPadX << 1), top + currentHeight - buttons.getHeight() - (panelPadY << 1), buttons.getWidth() / 2, 0, buttons.getWidth() / 2, buttons.getHeight(), 20);
      pendingAction = -1;
      // -6 or a tap on the left half (9232) confirms, and -7 or a tap on the right half (9233)
      // goes back. Either one starts the collapse, and the action runs when the collapse ends.
      switch (GameCanvas2.keyCode) {
         case -7:
         case 9233:
            pendingAction = -7;
            collapsing = true;
            expanded = false;
            GameCanvas2.resetInput();
            GameCanvas2.playSound(1);
            break;
         case -6:
         case 9232:
            pendingAction = -6;
            collapsing = true;
            expanded = false;
            GameCanvas2.resetInput();
            GameCanvas2.playSound(1);
            break;
         default:
            break;
      }

      GameCanvas2.resetInput();
      // The two hotspots split the middle band (y 90 to 270) into left and right halves, which
      // match the button codes above.
      GameCanvas2.addHotspot(9232, 0, 90, 320, 180);
      GameCanvas2.addHotspot(9233, 320, 90, 320, 180);
   }

   /**
    * Static form of the 200x110 dialog panel reset, without opening a dialog; drawResult relies on
    * a reset like this before it is shown.
    */
   public static void resetPanelState() {
      expanding = true;
      collapsing = false;
      expanded = false;
      exitPending = false;
      pendingAction = -1;
      panelMaxWidth = 200;
      panelHeight = 110;
      panelPadX = 10;
      panelPadY = 10;
      panelOpacity = 100;
   }

   /**
    * Result panel: the same grow-and-collapse framing as the pause menu in fifths, title frame 51
    * and two buttons. Back calls enterState(5) and confirm requests screen 18 once the panel has
    * collapsed. Unlike drawDialog it does not clear input while animating.
    */
   public final void drawResult(Graphics graphics) {
      drawBackdrop(0, 0, 640, 360, 0, 60);
      int maxWidth = panelMaxWidth;
      int maxHeight;
      if ((maxHeight = panelMaxHeight) > panelHeight + (panelPadY << 1)) {
         maxHeight = panelHeight + (panelPadY << 1);
      }

      if (maxHeight < GameCanvas2.lineHeight * 3 + (panelPadY << 1)) {
         maxHeight = GameCanvas2.lineHeight * 3 + (panelPadY << 1);
      }

      if (expanding) {
         expanded = false;
         if ((currentWidth += maxWidth / 5) > maxWidth) {
            currentWidth = maxWidth;
         }

         if ((currentHeight += maxHeight / 5) > maxHeight) {
            currentHeight = maxHeight;
            expanded = true;
            expanding = false;
         }
      } else if (collapsing) {
         expanded = false;
         if ((currentWidth -= maxWidth / 5) < 0) {
            currentWidth = 0;
         }

         if ((currentHeight -= maxHeight / 5) < 0) {
            currentHeight = 0;
            collapsing = false;
            // The result panel has only two outcomes: -7 calls enterState(5) and -6 requests screen
            // 18.
            switch (pendingAction) {
               case -7:
                  GameCanvas2.gameScreen.enterState((byte) 5);
                  break;
               case -6:
                  GameCanvas2.requestScreen(18);
                  break;
               default:
                  break;
            }
         }
      }

      int left = (640 - currentWidth) / 2;
      int top = (360 - currentHeight) / 2;
      BinArchive frameArchive = ResourceCache.get(75);
      frameArchive.getCachedImage(0);
      frameArchive.getCachedImage(1);
      drawFramedBox(graphics, 16318378, left, top, currentWidth, currentHeight, 14155565, panelPadX, panelPadY);
      if (!expanded) {
         return;
      }

      Image title = getFrameImage(75, 51);
      graphics.drawImage(title, left + (currentWidth - title.getWidth()) / 2, top + (panelPadY << 1), 20);
      Image buttons = getFrameImage(75, 20);
      ImageDraw.drawTile(buttons, left + (panelPadX << 1), top + currentHeight - buttons.getHeight() - (panelPadY << 1), 0, 0, buttons.getWidth() / 2, buttons.getHeight(), 20);
      ImageDraw.drawTile(buttons, left + currentWidth - buttons.getWidth() / 2 - (panelPadX << 1), top + currentHeight - buttons.getHeight() - (panelPadY << 1), buttons.getWidth() / 2, 0, buttons.getWidth() / 2, buttons.getHeight(), 20);
      pendingAction = -1;
      switch (GameCanvas2.keyCode) {
         case -7:
         case 9233:
            pendingAction = -7;
            collapsing = true;
            expanded = false;
            GameCanvas2.playSound(1);
            break;
         case -6:
         case 9232:
            pendingAction = -6;
            collapsing = true;
            expanded = false;
            GameCanvas2.playSound(1);
            break;
         default:
            break;
      }

      GameCanvas2.resetInput();
      GameCanvas2.addHotspot(9232, 0, 90, 320, 180);
      GameCanvas2.addHotspot(9233, 320, 90, 320, 180);
   }

   /**
    * Selects slot 0 and builds its text; call it before the record screen is drawn so recordLines
    * exists.
    */
   public final void resetSelection() {
      this.selectedIndex = 0;
      this.scrollOffset = 0;
      this.buildRecordText();
   }

   /**
    * Fills the three record lines for the slot at selectedIndex. A slot with a flag above 0 gets
    * the level name, then clock fields 0 to 2 joined by '-', then fields 3 to 5 joined by ':'. All
    * fields except the first of each line are padded to two digits, so 9, 5 and 30 give "9:05:30".
    */
   private void buildRecordText() {
      if (this.recordLines == null) {
         this.recordLines = new String[3];
      }

      if (GameCanvas2.gameScreen.getFlags()[this.selectedIndex] > 0) {
         this.recordLines[0] = SoundIds.names[GameScreen.readLevel(this.selectedIndex)];
         int[] clock = GameScreen.readClockFields(this.selectedIndex);
         this.recordLines[1] = String.valueOf(clock[0]);
         this.recordLines[1] = this.recordLines[1].concat(new StringBuffer().append("-").append(clock[1] > 9 ? String.valueOf(clock[1]) : new StringBuffer().append("0").append(String.valueOf(clock[1])).toString()).toString());
         this.recordLines[1] = this.recordLines[1].concat(new StringBuffer().append("-").append(clock[2] > 9 ? String.valueOf(clock[2]) : new StringBuffer().append("0").append(String.valueOf(clock[2])).toString()).toString());
         this.recordLines[2] = String.valueOf(clock[3]);
         this.recordLines[2] = this.recordLines[2].concat(new StringBuffer().append(":").append(clock[4] > 9 ? String.valueOf(clock[4]) : new StringBuffer().append("0").append(String.valueOf(clock[4])).toString()).toString());
         this.recordLines[2] = this.recordLines[2].concat(new StringBuffer().append(":").append(clock[5] > 9 ? String.valueOf(clock[5]) : new StringBuffer().append("0").append(String.valueOf(clock[5])).toString()).toString());
         return;
      }

      // An empty slot shows only the middle line.
      this.recordLines[0] = "";
      this.recordLines[1] = "无记录";
      this.recordLines[2] = "";
   }

   /**
    * Save or load list over three slots; loading selects the title frame (56 or 3) and whether
    * confirming loads or saves. Slot 0 is labelled as the auto-save slot. The selected slot opens
    * up to show its three record lines, 26 pixels apart, while other slots take 34 pixels each.
    */
   public final void drawRecordScreen(Graphics graphics, boolean loading) {
      GameCanvas2.clearScreen(0);
      Image background = getFrameImage(81, 12);
      GameCanvas2.graphics.drawImage(background, 0, 0, 20);
      BinArchive uiArchive = ResourceCache.get(75);
      graphics.drawImage(uiArchive.getImage(24, (byte) -1, 50), 320, -2, 17);
      graphics.drawImage(uiArchive.getCachedImage(loading ? 56 : 3), 320, 6, 17);
      ++this.frameCounter;
      this.frameCounter &= 3;
      int rowY = 107;
      BinArchive cursorArchive = ResourceCache.get(82);
      this.swayOffset += this.swayStep;
      if (Math.abs(this.swayOffset) > 3) {
         this.swayStep = -this.swayStep;
      }

      for (int slot = 0; slot < 3; slot++) {
         graphics.setColor(0);
         if (this.selectedIndex == slot + this.scrollOffset) {
            cursorArchive.getCachedImage(30);
            GameCanvas2.graphics.drawImage(cursorArchive.image, 237 + this.swayOffset, rowY, 20);
            switch (this.cursorAnimStep) {
               case 0:
                  cursorArchive.getCachedImage(25);
                  ++this.cursorAnimStep;
                  break;
               case 1:
                  cursorArchive.getCachedImage(24);
                  break;
               default:
                  break;
            }

            GameCanvas2.graphics.drawImage(cursorArchive.image, 267, rowY - 4, 20);
            int labelHeight = cursorArchive.image.getHeight() + 2;
            GameCanvas2.drawOutlinedText(graphics, slot == 0 ? "自动存档" : new StringBuffer().append("存档 ").append(slot).toString(), 320, rowY, 17, 16777215, 0);
            rowY += labelHeight;
            graphics.setColor(340845);
            for (int line = 0; line < 3; line++) {
               LevelData2.drawText(this.recordLines[line], 320, rowY, 17, false);
               rowY += 26;
            }

            rowY += 6;
         } else {
            GameCanvas2.drawOutlinedText(graphics, slot == 0 ? "自动存档" : new StringBuffer().append("存档 ").append(slot).toString(), 320, rowY, 17, 16777215, 0);
            rowY += 34;
         }
      }

      if (!GameScreen.isAnyModeActive()) {
         GameCanvas2.drawLeftKey(graphics, loading ? 3 : 2);
         GameCanvas2.drawRightKey(graphics, 8);
      }

      // A held Dialog2 key performs the load or save right away for the selected slot, the same
      // actions dialog types 4 and 5 take on confirm.
      if (Dialog2.isKeyHeld()) {
         if (!Dialog2.isClosing()) {
            Dialog2.reset();
            if (loading) {
               if (GameCanvas2.gameScreen.getFlags()[this.selectedIndex] <= 0) {
                  GameScreen.setPlayMode(0);
                  GameCanvas2.gameScreen.resetGame();
                  Scene.enterScene(0, true);
               } else {
                  GameScreen.writeFlags(this.selectedIndex);
                  GameCanvas2.gameScreen.loadGame(this.selectedIndex);
                  GameCanvas2.gameScreen.restart((byte) 4);
                  GameCanvas2.requestScreen(6);
               }

               GameCanvas2.playSound(3);
            } else {
               GameScreen.writeFlags(this.selectedIndex);
               GameCanvas2.gameScreen.saveGame(this.selectedIndex);
               this.buildRecordText();
               Dialog2.showText("保存记录成功!", -1);
               GameCanvas2.playSound(3);
            }
         }
      } else if (Dialog2.isFired()) {
         Dialog2.reset();
      }

      if (!Dialog2.isVisible() && !Dialog2.isClosing() && !Dialog2.isOpening() && !dialogOpen) {
         switch (GameCanvas2.keyCode) {
            case -7:
               // In stage 9 the back key also resets the game and calls enterState(5). In other
               // stages it returns to the previous screen, and to play when that is the game.
               if (GameScreen.state == 9) {
                  GameCanvas2.requestScreen(6);
                  this.game.resetAndStop();
                  GameCanvas2.gameScreen.enterState((byte) 5);
               } else {
                  GameCanvas2.requestScreen(GameCanvas2.previousScreen);
                  if (GameCanvas2.previousScreen == 6) {
                     GameCanvas2.gameScreen.changeState(1);
                  }
               }

               GameCanvas2.playSound(1);
               return;
            case -6:
            case -5:
            case 53:
               // Loading an empty slot opens dialog type 6 (new game), and saving over a used slot
               // opens type 0. Loading a used slot opens type 4 and saving to an empty slot opens
               // type 5; only this last path plays the sound here.
               if (loading) {
                  if (GameCanvas2.gameScreen.getFlags()[this.selectedIndex] <= 0) {
                     openDialog(6);
                     return;
                  }
               } else if (GameCanvas2.gameScreen.getFlags()[this.selectedIndex] > 0) {
                  openDialog(0);
                  return;
               }

               openDialog(loading ? 4 : 5);
               GameCanvas2.playSound(1);
               return;
            case -2:
            case 56:
               // Each move rebuilds the record text so the opened row shows the newly selected
               // slot.
               this.selectedIndex = GameCanvas2.nextIndex(this.selectedIndex, 3, true);
               if (this.selectedIndex == 0) {
                  this.scrollOffset = 0;
               } else if (this.selectedIndex >= this.scrollOffset + 3) {
                  ++this.scrollOffset;
               }

               this.cursorAnimStep = 0;
               this.buildRecordText();
               GameCanvas2.playSound(0);
               break;
            case -1:
            case 50:
               this.selectedIndex = GameCanvas2.prevIndex(this.selectedIndex, 3, true);
               if (this.selectedIndex == 2) {
                  this.scrollOffset = 0;
               } else if (this.scrollOffset > 0 && this.scrollOffset > this.selectedIndex) {
                  --this.scrollOffset;
               }

               this.cursorAnimStep = 0;
               this.buildRecordText();
               GameCanvas2.playSound(0);
               return;
            default:
               break;
         }
      }
   }

   /**
    * Draws mm:ss from a 13-cell strip: cells 0 to 9 are digits and cell 12 is the separator. The x
    * argument is not read; the digits start at x 270 and each takes one cell width, so with
    * 10-pixel cells they sit at 270, 280, 290 (separator), 300 and 310.
    */
   private static void drawTimeDigits(Image digits, int minutes, int seconds, int x, int y) {
      int digitWidth = digits.getWidth() / 13;
      Collision.drawDigit(digits, minutes / 10, 13, 0, 270, y, 20);
      int offset = digitWidth;
      Collision.drawDigit(digits, minutes % 10, 13, 0, offset + 270, y, 20);
      int separatorOffset = offset + digitWidth;
      Collision.drawRegion(GameCanvas2.graphics, digits, separatorOffset + 270, y, digitWidth * 12, 0, digitWidth, digits.getHeight(), 20);
      int secondsOffset = separatorOffset + digitWidth;
      Collision.drawDigit(digits, seconds / 10, 13, 0, secondsOffset + 270, y, 20);
      Collision.drawDigit(digits, seconds % 10, 13, 0, secondsOffset + digitWidth + 270, y, 20);
   }

   /**
    * Restarts the reveal; it must be called with data before drawRankList runs, which reads
    * recordData without a null check.
    */
   public final void setRecordData(int[][] data) {
      this.drawProgress = 0;
      this.recordData = data;
   }

   public final void drawRankList(Graphics graphics, int originX, int originY, long elapsed) {
      BinArchive background = ResourceCache.get(81);
      GameCanvas2.graphics.drawImage(background.getCachedImage(12), 0, 0, 20);
      BinArchive uiArchive = ResourceCache.get(75);
      graphics.drawImage(uiArchive.getImage(24, (byte) -1, 50), 320, 0, 17);
      graphics.drawImage(uiArchive.getCachedImage(25), 320, 6, 17);
      // Steps per section: 3 when that section's grade is 2 (star and then icon), otherwise 2. The
      // reward section has 1 + recordData[3].length steps: a label, then rewards appear as the
      // steps advance.
      int[] stepCounts = new int[]{this.recordData[0][1] == 2 ? 3 : 2, this.recordData[1][1] == 2 ? 3 : 2, this.recordData[2][0] == 2 ? 3 : 2, 1 + this.recordData[3].length};
      int totalSteps = 0;

      for (int section = 0; section < stepCounts.length; section++) {
         totalSteps += stepCounts[section];
      }

      int[] stepEnds = new int[totalSteps];

      for (int section = 0; section < stepCounts.length; section++) {
         // Running totals of the step counts; only the first four entries are written. Counts 2,
         // 3, 2, 5 give ends 2, 5, 7, 12.
         stepEnds[section] = (section > 0 ? stepEnds[section - 1] : 0) + stepCounts[section];
      }

      // sections are revealed one step every five frames
      for (int section = 0; section < 4 && section < stepCounts.length; section++) {
         // Steps shown = (drawProgress - firstStep * 5) / 5, where firstStep = end - count. With
         // the ends above and drawProgress 27, section 0 shows up to 5 steps, section 1 shows (27
         // - 10) / 5 = 3 and section 2 shows (27 - 25) / 5 = 0. Java division truncates toward
         // zero, and a negative result skips the loop.
         for (int step = 0; step < (this.drawProgress - (stepEnds[section] - stepCounts[section]) * 5) / 5; step++) {
            switch (section) {
               case 0:
                  switch (step) {
                     case 0: {
                        graphics.drawImage(getFrameImage(85, 2), 226, 72 + (section << 3), 20);
                        Image digits = getFrameImage(75, 45);
                        ImageDraw.drawTile(digits, 276, 88 + (section << 3), 11 * digits.getWidth() / 13, 0, digits.getWidth() / 13, digits.getHeight(), 20);
                        // The ammo count blinks here on the same timer as the HUD, and this loop
                        // also decrements it.
                        if (ammoBlinkTimer > 0) {
                           if (--ammoBlinkTimer % 4 > 1) {
                              Collision.drawNumber(digits, GameScreen.getPlayer().getAmmo(), 13, 0, 276 + digits.getWidth() / 13, 88 + (section << 3), 20);
                           }
                           continue;
                        }
                        Collision.drawNumber(digits, GameScreen.getPlayer().getAmmo(), 13, 0, 276 + digits.getWidth() / 13, 88 + (section << 3), 20);
                        continue;
                     }
                     case 1:
                        if (this.recordData[0][1] == 2) {
                           Image star = getFrameImage(75, 47);
                           graphics.drawImage(star, 384 - (star.getWidth() - 42) / 2, 86 - (star.getHeight() - 22) / 2 + (section << 3), 20);
                           continue;
                        }
                        graphics.drawImage(getFrameImage(75, this.itemIconIds[this.recordData[0][1]]), 384, 86 + (section << 3), 20);
                        continue;
                     case 2:
                        graphics.drawImage(getFrameImage(75, this.itemIconIds[this.recordData[0][1]]), 384, 86 + (section << 3), 20);
                        continue;
                     default:
                        continue;
                  }
               case 1:
                  switch (step) {
                     case 0: {
                        graphics.drawImage(getFrameImage(75, 46), 237, 133 + (section << 3), 20);
                        // The time is in fifteenths of a second: 2700 gives 180 seconds, shown as
                        // 03:00.
                        drawTimeDigits(getFrameImage(75, 45), this.recordData[1][0] / 15 / 60, this.recordData[1][0] / 15 % 60, 270, 136 + (section << 3));
                        continue;
                     }
                     case 1:
                        if (this.recordData[1][1] == 2) {
                           Image star = getFrameImage(75, 47);
                           graphics.drawImage(star, 384 - (star.getWidth() - 42) / 2, 134 + (section << 3) - (star.getHeight() - 22) / 2, 20);
                           drawTimeDigits(getFrameImage(75, 45), this.recordData[1][0] / 15 / 60, this.recordData[1][0] / 15 % 60, 270, 10 + (section << 3) + 126);
                           continue;
                        }
                        graphics.drawImage(getFrameImage(75, this.itemIconIds[this.recordData[1][1]]), 384, 10 + (section << 3) + 124, 20);
                        continue;
                     case 2:
                        graphics.drawImage(getFrameImage(75, this.itemIconIds[this.recordData[1][1]]), 384, 10 + (section << 3) + 124, 20);
                        continue;
                     default:
                        continue;
                  }
               case 2:
                  switch (step) {
                     case 0:
                        graphics.drawImage(getFrameImage(75, 13), 237, 10 + (section << 3) + 173, 20);
                        continue;
                     case 1:
                        if (this.recordData[2][0] == 2) {
                           Image star = getFrameImage(75, 47);
                           graphics.drawImage(star, 384 - (star.getWidth() - 42) / 2, 10 + (section << 3) + 174 - (star.getHeight() - 22) / 2, 20);
                           continue;
                        }
                        graphics.drawImage(getFrameImage(75, this.itemIconIds[this.recordData[2][0]]), 384, 10 + (section << 3) + 174, 20);
                        continue;
                     case 2:
                        graphics.drawImage(getFrameImage(75, this.itemIconIds[this.recordData[2][0]]), 384, 10 + (section << 3) + 174, 20);
                        continue;
                     default:
                        continue;
                  }
               case 3:
                  switch (step) {
                     case 0:
                        graphics.drawImage(getFrameImage(75, 15), 237, 10 + (section << 3) + 173 + 50, 20);
                        break;
                     default:
                        break;
                  }

                  // Reward step k draws rewards 0 to k - 2. Kind 0 uses HUD frame 4 and kind 1
                  // uses frame 8, spaced 80 pixels apart, each followed by its amount.
                  for (int reward = 0; reward < this.recordData[3].length / 2 && reward < step - 1; reward++) {
                     switch (this.recordData[3][reward << 1]) {
                        case 0:
                           graphics.drawImage(getFrameImage(85, 4), 300 + reward * 80, 10 + (section << 3) + 173 + 54, 20);
                           break;
                        case 1:
                           graphics.drawImage(getFrameImage(85, 8), 300 + reward * 80, 10 + (section << 3) + 173 + 54, 20);
                           break;
                        default:
                           break;
                     }

                     Image digits = getFrameImage(75, 45);
                     Collision.drawNumber(digits, this.recordData[3][(reward << 1) + 1], 13, 0, 200 + reward * 80 + 120, 10 + (section << 3) + 173 + 50, 20);
                  }
                  break;
               default:
                  break;
            }
         }
      }

      // Rewards are credited only on the exact frame the reveal completes, and drawProgress then
      // keeps rising. Each setRecordData therefore credits them once: kind 0 as experience and
      // kind 1 as coins.
      if (this.drawProgress == totalSteps * 5) {
         for (int reward = 0; reward < this.recordData[3].length / 2; reward++) {
            switch (this.recordData[3][reward << 1]) {
               case 0:
                  GameScreen.getPlayer().addExperience(this.recordData[3][(reward << 1) + 1]);
                  break;
               case 1:
                  getFrameImage(85, 8);
                  GameScreen.getPlayer().addCoins(this.recordData[3][(reward << 1) + 1]);
                  break;
               default:
                  break;
            }
         }
      } else if (this.drawProgress > totalSteps * 5) {
         // Only after the reveal has finished does the left soft key act. With the online service
         // on, it changes to state 100, the score upload prompt.
         switch (GameCanvas2.keyCode) {
            case -6:
               System.out.println("进入");
               if (SoundSettings.enabled) {
                  GameCanvas2.gameScreen.changeState(100);
                  return;
               }
               // Without the upload prompt the next level's scene starts.
               advanceStage();
               return;
            default:
               break;
         }
      }

      // Counts frames even after the reveal, which keeps the key check above in its "finished"
      // branch.
      ++this.drawProgress;
   }

   /**
    * Leaves the result screen for the next stage: it hides the player, clears game over and the
    * boss fight, then enters the next scene and plays sound 1.
    */
   public final void advanceStage() {
      GameScreen.getPlayer().setVisible(false);
      GameScreen.gameOver = false;
      // Play is paused except in tutorialMode. Level 1 unpauses it again.
      GameScreen.paused = !GameScreen.tutorialMode;
      GameScreen.bossFight = false;
      GameScreen.boss = null;
      if (GameScreen.tutorialMode) {
         Scene.enterScene(38, true);
      } else {
         // level goes up by one per call. Levels 1 to 12 each enter a fixed scene, and any later
         // level loads its map at its first scene through loadScene instead.
         switch (++GameScreen.level) {
            case 1:
               GameScreen.paused = false;
               Scene.enterScene(4, true);
               break;
            case 2:
               Scene.enterScene(5, true);
               break;
            case 3:
               Scene.enterScene(8, true);
               break;
            case 4:
               Scene.enterScene(11, true);
               break;
            case 5:
               Scene.enterScene(12, true);
               break;
            case 6:
               Scene.enterScene(16, true);
               break;
            case 7:
               Scene.enterScene(19, true);
               break;
            case 8:
               Scene.enterScene(20, true);
               break;
            case 9:
               Scene.enterScene(23, true);
               break;
            case 10:
               Scene.enterScene(26, true);
               break;
            case 11:
               Scene.enterScene(31, true);
               break;
            case 12:
               Scene.enterScene(32, true);
               break;
            default:
               GameCanvas2.gameScreen.loadScene(Controller.getMap(GameScreen.level), Controller.getFirstScene(GameScreen.level) + GameScreen.subLevel, 1);
               break;
         }
      }

      GameCanvas2.playSound(1);
   }

   public final void drawSoftkeyArea(Graphics graphics) {
   }

   public static Image getMenuIcon(int index) {
      return getFrameImage(88, index);
   }

   public static Image getHudIcon(int index) {
      return getFrameImage(89, index);
   }

   /**
    * Returns the next horizontal offset in a ten-call cycle: -2, -2, -1, 0, 1, 2, 2, 1, 0, -1 for
    * phases 1 to 9 and then 0. The values sum to zero, so repeated offsets cancel out over each
    * cycle.
    */
   public final int nextSway() {
      ++this.swayPhase;
      this.swayPhase %= 10;
      switch (this.swayPhase) {
         case 0:
         case 3:
            return -1;
         case 1:
         case 2:
            return -2;
         case 5:
         case 8:
            return 1;
         case 6:
         case 7:
            return 2;
         default:
            return 0;
      }
   }

   /**
    * Darkens the area with black at the given alpha; the color argument is not read. An alpha of
    * 0, or any value outside 1 to 255, draws nothing.
    */
   private static void drawBackdrop(int x, int y, int width, int height, int color, int alpha) {
      if (alpha >= 1 && alpha <= 255) {
         ImageDraw.fillArea(x, y, width, height, 0, alpha);
      }
   }

   /**
    * Returns frame number frame of the cached archive, or null if the archive is not in
    * ResourceCache. Most callers use the result without checking, so the archive must be loaded
    * before those screens are drawn.
    */
   public static Image getFrameImage(int archiveId, int frame) {
      if (ResourceCache.get(archiveId) != null) {
         return ResourceCache.get(archiveId).getImage(frame, (byte) -1, 100);
      }
      return null;
   }
}
