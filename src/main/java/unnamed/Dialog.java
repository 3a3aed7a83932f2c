package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The front end around the scenes: the first-start setup, the main menu with its message box,
 * the pause menu and intro of a scene, and the short HUD message behind every screen.
 */
public final class Dialog {

   public static boolean quitRequested;
   public static boolean musicOn;
   /** The sound choice, saved with the language. */
   public static boolean settingFlag;
   public static boolean dialogOpen;
   public static int language;
   public static Sprite dialogFrame;
   public static int boxWidth = 288;
   public static int boxHeight = 120;
   public static int boxX = 160;
   public static int boxY = 120;
   /** Challenge targets in rank-table order, as ResultScreen ranks each scene. */
   private static final int[] targets = new int[]{5, 4, 8, 6};
   private static final int[] languages = new int[]{142, 143};
   private static final int[] yesNo = new int[]{4, 5};
   private static final int[] stages = new int[]{136, 137, 138};
   private static final int[] pauseItems = new int[]{3, 140};
   public Image setupImage;
   public boolean startRequested;
   public boolean locked;
   public boolean gameplayActive;
   public boolean visible;
   /** -1 before the first call, then 0 asks the language and 1 the sound. */
   private int setupStep = -1;
   /** 0 main menu, 1 stages, 2 challenges, 3 more games. */
   private int page;
   private int cursor;
   private int stage;
   private boolean messageOpen;
   private int messageLabel;
   private boolean pauseMenu;
   private int transitionTimer;
   private int hudMessage;
   private int hudTimer;
   private MoreGamesMenu moreGames;

   /**
    * With a saved language the setup is done at once; otherwise it asks the language, then the
    * sound, and saves both.
    */
   public final boolean isSetupDone() {
      if(this.setupStep == -1) {
         this.setupStep = 0;
         int saved = MainCanvas.loadLanguage();
         this.useLanguage(saved == -1 ? 0 : saved);
         if(saved != -1) {
            musicOn = settingFlag;
            return true;
         }
         try {
            this.setupImage = Image.createImage("/setup.png");
         } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
         }
      }
      if(!this.chosen(2)) {
         return false;
      }
      if(this.setupStep == 0) {
         this.useLanguage(this.cursor);
         this.setupStep = 1;
         this.cursor = 0;
         return false;
      }
      settingFlag = this.cursor == 0;
      musicOn = settingFlag;
      MainCanvas.saveLanguage((byte)language);
      this.cursor = 0;
      return true;
   }

   /**
    * The text, the splash logo and the digit spacing of language 0 (English) or 1 (French).
    */
   private void useLanguage(int chosen) {
      language = chosen;
      MainCanvas.frenchLogo = chosen == 1;
      MainCanvas.textRenderer.loadText();
   }

   public final void drawSetup(Graphics g) {
      this.drawBackground(g, true);
      g.drawImage(this.setupImage, 160, 8, 17);
      if(this.setupStep == 1) {
         MainCanvas.textRenderer.drawString(g, 141, 160, 78, 17);
      }
      this.drawList(g, this.setupStep == 0 ? languages : yesNo);
      MainCanvas.drawSoftKeys(g, -1, 117);
   }

   public final void updateMenu() {
      if(this.moreGames == null) {
         this.moreGames = new MoreGamesMenu(NovusMidlet.instance);
      }
      // Held while a level load is pending; a return to the menu finds it cleared.
      if(this.locked) {
         this.locked = MainCanvas.levelManager.pendingLoad;
         return;
      }
      if(this.messageOpen) {
         if(MainCanvas.consumeLeftSoftKey()) {
            this.messageOpen = false;
         }
         return;
      }
      if(this.page == 3) {
         if(this.moreGames.update()) {
            this.page = 0;
         }
         return;
      }
      if(this.page != 0 && MainCanvas.consumeSoftKey()) {
         this.page = 0;
         this.cursor = 0;
         return;
      }
      int[] items = this.menuItems();
      if(!this.chosen(items.length)) {
         return;
      }
      switch(this.page) {
      case 1:
         if(this.cursor > 0 && !ResultScreen.isTierUnlocked(this.cursor - 1)) {
            this.showMessage(139);
         } else {
            this.stage = this.cursor;
            this.page = 2;
            this.cursor = 0;
         }
         return;
      case 2:
         int target = targets[this.cursor];
         int level = this.stage == 0 ? (target == 8 ? 5 : 4) : (this.stage == 1 ? 10 : 12);
         this.page = 0;
         this.cursor = 0;
         MainCanvas.levelManager.requestEntry(level, target);
         this.startRequested = true;
         return;
      }
      switch(items[this.cursor]) {
      case 132:
         this.page = 1;
         this.cursor = 0;
         break;
      case 89:
         this.moreGames.reset();
         this.page = 3;
         break;
      case 133:
      case 134:
         settingFlag = !settingFlag;
         musicOn = settingFlag;
         MainCanvas.saveLanguage((byte)language);
         if(musicOn) {
            MainCanvas.resumeMusic();
         } else {
            MainCanvas.pauseMusic();
         }
         break;
      case 135:
         MainCanvas.gameRunning = false;
      }
   }

   public final void drawMenu(Graphics g, LayerSet sheet) {
      if(this.page == 3) {
         this.moreGames.paint(g);
         return;
      }
      this.drawBackground(g, true);
      this.drawList(g, this.menuItems());
      if(this.messageOpen) {
         MainCanvas.textRenderer.paint(g);
         MainCanvas.drawSoftKeys(g, -1, this.messageLabel);
      } else {
         MainCanvas.drawSoftKeys(g, this.page == 0 ? -1 : 7, 117);
      }
   }

   private int[] menuItems() {
      switch(this.page) {
      case 1:
         return stages;
      case 2:
         return ResultScreen.challengeTitleIds;
      default:
         int sound = settingFlag ? 133 : 134;
         return MoreGamesMenu.disabled ? new int[]{132, sound, 135} : new int[]{132, 89, sound, 135};
      }
   }

   /**
    * Up and down move the cursor round the count items; fire or the left soft key chooses.
    */
   private boolean chosen(int count) {
      if(MainCanvas.upHeld) {
         MainCanvas.upHeld = false;
         this.cursor = (this.cursor + count - 1) % count;
      }
      if(MainCanvas.downHeld) {
         MainCanvas.downHeld = false;
         this.cursor = (this.cursor + 1) % count;
      }
      if(MainCanvas.actionHeld || MainCanvas.consumeLeftSoftKey()) {
         MainCanvas.actionHeld = false;
         return true;
      }
      return false;
   }

   /**
    * The items one under another around the screen centre, the chosen one on a bar.
    */
   private void drawList(Graphics g, int[] items) {
      for(int i = 0; i < items.length; ++i) {
         int y = 120 - items.length * 12 + i * 24;
         if(i == this.cursor) {
            g.setColor(2117792);
            g.fillRect(40, y - 3, 240, 20);
         }
         MainCanvas.textRenderer.drawString(g, items[i], 160, y, 17);
      }
   }

   /**
    * The box over the menu; with keyLabel the left soft key shows that it closes it.
    */
   public final void openDialog(int titleId, int textId, int spacing, boolean keyLabel) {
      this.messageOpen = true;
      this.messageLabel = keyLabel ? 3 : -1;
      this.page = 0;
      this.cursor = 0;
      MainCanvas.textRenderer.showText(titleId, textId, spacing, 0, boxWidth, boxHeight, boxX, boxY);
   }

   /**
    * Starts a scene that had no level transition: the how-to-play box, then the transition.
    */
   public final void openIntro() {
      this.pauseMenu = false;
      dialogOpen = true;
      this.gameplayActive = false;
      this.transitionTimer = 0;
      MainCanvas.textRenderer.showText(-1, 112, 4, 0, boxWidth, boxHeight, boxX, boxY);
   }

   public final void openPauseMenu() {
      this.pauseMenu = true;
      dialogOpen = true;
      this.cursor = 0;
   }

   public final void updateDialog() {
      if(this.pauseMenu) {
         if(this.chosen(2)) {
            quitRequested = this.cursor == 1;
            dialogOpen = false;
         }
      } else {
         MainCanvas.textRenderer.update();
         if(MainCanvas.consumeLeftSoftKey()) {
            dialogOpen = false;
         }
      }
   }

   public final void updateTransition() {
      if(++this.transitionTimer >= 10) {
         this.gameplayActive = true;
      }
   }

   /**
    * The open dialog, or the curtain of the transition over the scene; clear draws the
    * background first.
    */
   public final void drawDialog(Graphics g, boolean clear) {
      if(clear) {
         this.drawBackground(g, true);
      }
      if(!dialogOpen) {
         g.setColor(0);
         g.fillRect(0, 0, 320, 240 - this.transitionTimer * 24);
      } else if(this.pauseMenu) {
         this.drawList(g, pauseItems);
         MainCanvas.drawSoftKeys(g, -1, 117);
      } else {
         MainCanvas.textRenderer.paint(g);
         MainCanvas.drawSoftKeys(g, -1, 3);
      }
   }

   /**
    * Clears what the previous level left: its dialog, its HUD message and its play.
    */
   public final void reset() {
      dialogOpen = false;
      this.gameplayActive = false;
      this.visible = false;
   }

   public final void showMessage(int id) {
      this.hudMessage = id;
      this.hudTimer = 40;
      this.visible = true;
   }

   /**
    * Clears the screen, black when dark, and draws the HUD message while it lasts.
    */
   public final void drawBackground(Graphics g, boolean dark) {
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      g.setColor(dark ? 0 : 1056832);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      if(this.visible) {
         MainCanvas.textRenderer.drawString(g, this.hudMessage, 160, 200, 17);
         this.visible = --this.hudTimer > 0;
      }
   }
}
