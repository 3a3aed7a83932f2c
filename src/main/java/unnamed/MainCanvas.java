/*
 * Runs the game's one canvas: a background thread keeps asking for repaints, and paint() acts on
 * the static gameState to show the setup, splash and loading, menu, level-loading, gameplay and
 * result screens, each held in a static field. Key callbacks set static held flags, which screens
 * poll and clear through the consume methods. Shared static helpers draw rising text popups,
 * dashed frames, a power meter and digit glyphs, and handle music and two record stores. When the
 * thread stops, saveGameData packs the scores into saveBuffer and writeSaveRecord must then store
 * it, in that order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Almost all state is static and shared through these fields. paint() is called by the platform
 * for each repaint request, while run() only asks for repaints and sleeps, so everything paint()
 * touches changes once per drawn frame.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

   /**
    * Many helpers below use the literal centre 160,120 and height 240 rather than reading these
    * fields.
    */
   public static int screenWidth = 320;
   public static int screenHeight = 240;
   /**
    * Swaps the screen side each soft-key label is drawn on, and decides which held soft flag
    * counts as confirm in consumeLeftSoftKey and consumeSoftKey.
    */
   public static boolean leftHandedControls = true;
   /**
    * run() sleeps this long per frame in states 1 and 50, and half as long again in the other
    * active states, which is 90 ms at the default 60.
    */
   public static int frameDelayMs = 60;
   public static Thread gameThread;
   public static boolean gameRunning;
   /**
    * Starts at 9, the setup screen. paint() handles 0 splash and loading, 1 menu, 2 level loading,
    * 3 to 8 gameplay screens, 9 setup, 25 draws nothing and 50 results.
    */
   public static int gameState = 9;
   /**
    * setGameState sets this flag, and the gameplay branch of paint() clears it after calling
    * activeScreen.init once.
    */
   public static boolean stateChanged = true;
   public static int previousState = 0;
   /**
    * When pendingChoiceA is not -1, the pair is passed to activeScreen.init in place of the camera
    * position; both go back to -1 when a screen finishes.
    */
   public static int pendingChoiceA = -1;
   public static int pendingChoiceB = -1;
   public static ResultScreen resultScreen = new ResultScreen();
   public static LoadingScreen loadingScreen = new LoadingScreen();
   public static LayerSet spriteSheet = new LayerSet();
   public static RhythmGame teamSelectScreen = new RhythmGame();
   public static RhythmGame settingsScreen = new RhythmGame();
   public static RhythmGame resultsScreen = new RhythmGame();
   public static RhythmGame pauseScreen = new RhythmGame();
   public static Camera camera = new Camera();
   public static LevelManager levelManager = new LevelManager();
   public static Dialog hud = new Dialog();
   public static EffectQueue textRenderer = new EffectQueue();
   /**
    * Only setGameState assigns this, for states 4, 5, 6 and 8; states 3 and 7 keep whichever
    * screen was set last.
    */
   public static Scene activeScreen;
   public static int savedMode = 0;
   public static int playerNameId = 131;
   public static Image splashLogo;
   public static Image fifaLogo;
   public static Sprite noteArrowSprite;
   public static Sprite menuArrowSprite;
   public static int tickA;
   public static int tickB;
   public static int tickC;
   public static int tickD;
   public static int tickE;
   public static int tickF;
   public static int tickG;
   public static int buttonLayer;
   public static int tickI;
   public static int tickJ;
   public static int tickK;
   public static Sprite medalSprite;
   public static Sprite cornerSprite;
   public static int tickL;
   public static int tickM;
   public static int shadowLayer;
   public static int tickO;
   public static int tickP;
   public static int tickQ;
   public static int cheerLayer;
   public static int markerLayer;
   public static int sparkLayer;
   public static int sadLayer;
   public static int counterB;
   public static int counterC;
   public static int counterD;
   public static int counterE;
   public static int counterF;
   public static int counterG;
   public static int counterH;
   public static int counterI;
   public static int greyDarkColor;
   public static int greyLightColor;
   public static int brownColor;
   public static int blueColor;
   public static int yellowColor;
   public static int redColor;
   public static int redIndex;
   public static int greenIndex;
   public static int counterR;
   public static int counterS;
   public static int counterT;
   /**
    * Stays true until run() has registered the text styles; until then the menu state draws
    * nothing.
    */
   public boolean firstRun;
   public static long startTime;
   /**
    * Counts frames in which debug mode sees fireHeld outside the menu; bonusScore is added to the
    * next finished screen's score and both then go back to zero.
    */
   public int debugPressCount;
   public int bonusScore;
   public static boolean debugMode = false;
   /**
    * Flipped at the start of every paint, so it alternates from frame to frame.
    */
   public static boolean blinkPhase = false;
   private static int[][] popupTable = new int[10][9];
   /**
    * Shared loop counter for every popup-table loop; those loops must not nest or run on two
    * threads at once.
    */
   private static int popupIndex;
   /**
    * Scratch result of addPopup's search: index of the first free slot, or -1.
    */
   private static int freeSlot;
   /**
    * Rises by 14 for each popup added and falls by 14 for each one that leaves the screen, so new
    * popups stack below live ones.
    */
   private static int popupStackHeight;
   /**
    * Offsets parked by tryLaunchPopup and read by the next addPopup.
    */
   private static int pendingDx;
   private static int pendingDy;
   /**
    * Scale passed to the text renderer, recomputed for each popup every frame.
    */
   private static int popupSize;
   private static long lastIntroTime;
   /**
    * -1 means no intro countdown is running; 3, 2 and 1 are sweeps still to finish.
    */
   private static int introStage = -1;
   private static int introX;
   private static int introSpeed;
   private static int introAccel;
   private static int introMaxSpeed;
   /**
    * Set on each meter call when the value reaches 98 of 100.
    */
   public static boolean meterFull;
   /**
    * Fixed point with 8 fractional bits: 0 to 25600 stands for 0 to 100.
    */
   public static int meterValue;
   public static boolean meterRising;
   /**
    * Per-call change of meterValue; rises while the meter climbs and shrinks while it falls.
    */
   public static int meterStep = 128;
   public static int meterMin;
   public static int meterMax;
   public static int meterX = 160;
   public static int meterY = 8;
   public static int meterWidth = 100;
   public static int meterHeight = 12;
   /**
    * Frame 0 is the start cap, frames 1 and 2 alternate along the line, and frame 3 is the end
    * cap.
    */
   public static Sprite lineSprite;
   private static int lineX;
   private static int lineY;
   private static int lineDx;
   private static int lineDy;
   private static boolean lineHorizontal;
   private static int lineFrame;
   private static int lineSteps;
   /**
    * Columns 0 to 3 hold x, y, width and height of each box read by hitTestBoxes.
    */
   public static int[][] hitBoxes = new int[48][5];
   public static int hitX;
   public static int hitY;
   public static int hitW;
   public static int hitH;
   /**
    * Built once when the class loads, with screenHeight at 240, so entry 0 is {10, 221} and entry
    * 6 is {80, 221}; later changes to screenHeight do not move them.
    */
   private static int[][] buttonPositions = new int[][]{{10, screenHeight - 19}, {10, screenHeight >> 1}, {10, 5}, {160, 5}, {296, 5}, {296, screenHeight >> 1}, {80, screenHeight - 19}};
   private static int buttonIndex = 0;
   /**
    * Blink state for the remaining-count display: current visibility, time of the last toggle and
    * the toggle period in ms.
    */
   private static boolean blinkVisible;
   private static long blinkLastTime;
   private static int blinkInterval;
   /**
    * Scratch for drawGlyphsAt: glyphValue is the value still to be split into digits, glyphDigit
    * the digit just split off.
    */
   public static long glyphValue;
   public static long glyphDigit;
   public static int glyphIndex;
   public static Sprite glyphSprite;
   public static Sprite glyphSpriteAlt;
   public static int glyphPos;
   /**
    * Once set it stays true: it adds a gap in numbers of more than three digits and picks the
    * alternate second logo in the splash.
    */
   public static boolean frenchLogo = false;
   private static int glyphOffset;
   public static boolean paused = false;
   public static Random random;
   /**
    * Held flags set by keyPressed and cleared by keyReleased; screens read them every frame.
    */
   public static boolean leftHeld;
   public static boolean rightHeld;
   public static boolean upHeld;
   public static boolean downHeld;
   public static boolean actionHeld;
   public static boolean fireHeld;
   /**
    * True while the -11 key is down; gameplay will not open the pause menu while it is set.
    */
   public static boolean softKeyPressed;
   public static boolean leftSoftHeld;
   public static boolean rightSoftHeld;
   public static boolean backHeld;
   /**
    * gameAction is the platform game action of the last key that was not handled directly; lastKey
    * is the last key code after letter mapping.
    */
   public static int gameAction;
   public static int lastKey;
   /**
    * Set by drawSoftKeys and cleared at the start of each gameplay frame, so it tells whether
    * labels were drawn during this frame.
    */
   public static boolean drawingSoftKeys;
   /**
    * Distance of the soft-key labels from the screen edges, set back to 2 on every drawSoftKeys
    * call.
    */
   private static int softKeyY;
   public static InputStream midiStream;
   public static Player musicPlayer;
   /**
    * Set when the media API class cannot be found; resumeMusic and pauseMusic then return at once.
    */
   private static boolean mediaUnavailable;
   /**
    * Holds the save image as 4-byte little-endian ints, so at most 64 ints fit.
    */
   private static byte[] saveBuffer;
   private static int saveOffset;
   private static RecordStore recordStore;
   /**
    * Byte 0 is the language, byte 1 is 1 when Dialog.settingFlag is on.
    */
   private static byte[] langBuffer;
   /**
    * Scratch bytes of readIntFromBuffer, each turned into 0 to 255 before assembly.
    */
   private static int readByteA;
   private static int readByteB;
   private static int readByteC;
   private static int readByteD;


   static {
      // Seeds from the clock with fixed bits ORed in, so runs started at different times differ.
      random = new Random(System.currentTimeMillis() | 0xface0ffL);
      softKeyY = 2;
      mediaUnavailable = false;
      saveBuffer = new byte[256];
      // Default language record: language 0 with the setting flag on, kept until loadLanguage
      // reads a stored record.
      langBuffer = new byte[]{0, 1};
   }

   public MainCanvas() {
      // false keeps keyPressed and keyReleased events coming to this canvas.
      super(false);
      this.firstRun = true;
   }

   public final void startThread() {
      // Set before start so the loop in run() does not exit at once; clearing it later ends the
      // loop and starts the save and quit sequence.
      gameRunning = true;
      gameThread = new Thread(this);
      gameThread.start();
   }

   public final void run() {
      // Clears popups, level state and rank tables before the first frame, so loaded data must be
      // applied after this point.
      resetGame();
      if(this.firstRun) {
         // Registers the text styles once; the indexes returned for some of them are kept in the
         // colour and index fields for later drawing.
         spriteSheet.styles.addStyle(7, 2, 6, 2, 255, 246, 128, 79, 39, 2, 10);
         spriteSheet.styles.addStyle(3, 4, 4, 3, 194, 158, 65, 207, 170, 74, 10);
         redIndex = spriteSheet.styles.addStyle(7, 2, 8, 2, 220, 50, 0, 120, 25, 0, 10);
         greenIndex = spriteSheet.styles.addStyle(7, 2, 8, 2, 220, 220, 0, 150, 150, 0, 10);
         spriteSheet.styles.addStyle(7, 0, 4, 3, 142, 115, 93, 106, 87, 70, 10);
         brownColor = spriteSheet.styles.addStyle(7, 0, 8, 3, 142, 115, 93, 106, 87, 70, 10);
         blueColor = spriteSheet.styles.addStyle(7, 4, 3, 2, 100, 100, 255, 50, 50, 175, 10);
         yellowColor = spriteSheet.styles.addStyle(7, 4, 3, 2, 255, 255, 0, 150, 150, 0, 10);
         redColor = spriteSheet.styles.addStyle(7, 4, 3, 2, 255, 60, 60, 100, 30, 30, 10);
         spriteSheet.styles.addStyle(7, 0, 4, 1, 235, 235, 235, 150, 150, 235, 10);
         spriteSheet.styles.addStyle(7, 0, 4, 1, 190, 172, 96, 50, 75, 100, 10);
         spriteSheet.styles.addStyle(7, 0, 4, 2, 200, 200, 50, 128, 85, 0, 10);
         spriteSheet.styles.addStyle(7, 0, 4, 2, 97, 140, 94, 99, 113, 97, 10);
         greyDarkColor = spriteSheet.styles.addStyle(7, 0, 3, 7, 192, 192, 192, 240, 240, 240, 10);
         greyLightColor = spriteSheet.styles.addStyle(7, 0, 3, 7, 240, 240, 240, 128, 128, 128, 10);
         spriteSheet.styles.addStyle(7, 0, 3, 7, 192, 192, 32, 64, 64, 8, 10);
         spriteSheet.styles.addStyle(7, 0, 3, 7, 255, 64, 0, 128, 32, 0, 10);
         spriteSheet.styles.addStyle(7, 1, 4, 4, 255, 255, 0, 64, 32, 0, 10);
         this.firstRun = false;
         // Splash timing in paint() counts from here; state 9 restarts it when setup ends.
         startTime = System.currentTimeMillis();
      }

      while(gameRunning) {
         try {
            this.repaint();
            // The splash and loading screens run at about 50 ms per frame, and paint itself sleeps
            // as well in those states.
            if(gameState == 0 || LoadingScreen.loading) {
               Thread.sleep(50L);
            } else {
               // Only the menu and results states skip the extra half delay.
               if(gameState != 1 && gameState != 50) {
                  Thread.sleep(frameDelayMs >> 1);
               }

               Thread.sleep(frameDelayMs);
            }
         } catch (Exception e) {
            ;
         }
      }

      // Stops music, serializes scores into saveBuffer, stores it, then asks the midlet to quit.
      pauseMusic();
      saveGameData();
      writeSaveRecord();
      NovusMidlet.instance.quit();
   }

   public final void paint(Graphics g) {
      blinkPhase = !blinkPhase;
      // While paused only the pause overlay is drawn; the setup and splash states cancel the pause
      // because they have no overlay.
      if(paused) {
         if(gameState == 9 || gameState == 0) {
            paused = false;
         } else {
            hud.drawBackground(g, true);
            // Draws soft-key label 3 on the confirm side only; pressing that key resumes, and
            // music restarts only in states 1 and 5.
            drawSoftKeys(g, -1, 3);
            if(consumeLeftSoftKey()) {
               if(gameState == 1 || gameState == 5) {
                  resumeMusic();
               }

               paused = false;
               softKeyPressed = false;
               rightSoftHeld = false;
               leftSoftHeld = false;
            }

            try {
               // Slows the paused screen to one frame per 100 ms beyond the run loop's own sleep.
               Thread.sleep(100L);
            } catch (Exception e) {
               ;
            }

            return;
         }
      }

      // fireHeld stays set across frames, so holding fire builds the count; from the sixth frame
      // on each frame clears it and sets the bonus to 500 per frame beyond five, for example 7
      // frames gives 1000.
      if(debugMode && gameState != 1 && fireHeld && ++this.debugPressCount > 5) {
         fireHeld = false;
         this.bonusScore = 500 * (this.debugPressCount - 5);
      }

      switch(gameState) {
      case 0:
         // Fills the screen white behind the two logos.
         g.setColor(16777215);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // First logo for 0 to 4 s after startTime, second logo for 4 to 7 s, then the loading
         // screen. Each image loads on the first frame of its phase and is drawn from the next
         // frame.
         if(System.currentTimeMillis() - startTime < 4000L) {
            if(splashLogo == null) {
               try {
                  splashLogo = Image.createImage("/eabig_screenlogo.png");
               } catch (Exception e) {
                  ;
               }
            } else {
               g.drawImage(splashLogo, 160, (screenHeight >> 1) - (splashLogo.getHeight() >> 1), 17);
            }
         } else if(System.currentTimeMillis() - startTime < 7000L) {
            if(fifaLogo == null) {
               try {
                  if(frenchLogo) {
                     fifaLogo = Image.createImage("/fs3_fifalogo_fr.png");
                  } else {
                     fifaLogo = Image.createImage("/fs3_fifalogo.png");
                  }
               } catch (Exception e) {
                  ;
               }
            } else {
               g.drawImage(fifaLogo, 164, (screenHeight >> 1) - (fifaLogo.getHeight() >> 1), 17);
            }
         } else {
            hud.drawBackground(g, true);
            // On the first loading frame both logo images are released and a collection is asked
            // for before the loading work starts.
            if(LoadingScreen.progress == 0) {
               splashLogo = null;
               fifaLogo = null;
               System.gc();

               try {
                  Thread.sleep(50L);
               } catch (Exception e) {
                  ;
               }
            }

            // progress rises by one every frame; leaving for the menu needs both a finished
            // loadStep and more than 10 s since startTime.
            if(loadingScreen.loadStep(g, spriteSheet, LoadingScreen.progress++) && System.currentTimeMillis() - startTime > 10000L) {
               resumeMusic();
               gameState = 1;
               return;
            }

            // Progress bar is 100 px wide at x 110, drawn as three bands of 2, 4 and 2 px, and no
            // longer drawn once progress reaches 100.
            if(LoadingScreen.progress < 100) {
               g.setColor(0);
               g.fillRect(110, 224, 100, 8);
               g.setColor(16776960);
               g.fillRect(110, 224, LoadingScreen.progress, 2);
               g.setColor(13421568);
               g.fillRect(110, 226, LoadingScreen.progress, 4);
               g.setColor(8947712);
               g.fillRect(110, 230, LoadingScreen.progress, 2);
            }

            try {
               Thread.sleep(50L);
            } catch (Exception e) {
               ;
            }
         }
         break;
      case 1:
         // The menu waits for run() to finish style setup; a start request moves on to level
         // loading in state 2.
         if(!this.firstRun) {
            hud.updateMenu();
            hud.drawMenu(g, spriteSheet);
            if(hud.startRequested) {
               hud.startRequested = false;
               gameState = 2;
            }
         }
         break;
      case 2:
         levelManager.updatePending();
         levelManager.drawLoading(spriteSheet, g);
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         // Clears only the area below y 240, which is empty at the default height.
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(0);
         g.fillRect(0, 240, screenWidth, screenHeight - 240);
         drawingSoftKeys = false;
         // First frame after setGameState: the screen is initialised, then either the intro dialog
         // opens or play starts at once when a level transition or pending load is in progress.
         if(stateChanged) {
            stateChanged = false;
            if(pendingChoiceA != -1) {
               activeScreen.init(pendingChoiceA, pendingChoiceB, previousState);
            } else {
               activeScreen.init(Camera.cameraX, Camera.cameraY, previousState);
            }

            if(!LevelManager.transitionDone && !levelManager.pendingLoad) {
               hud.openIntro();
            } else {
               hud.gameplayActive = true;
               hud.dialogOpen = false;
            }
         } else if(hud.dialogOpen) {
            // Dialogs and screens are updated twice per drawn frame, so they advance two steps per
            // repaint.
            hud.updateDialog();
            hud.updateDialog();
            if(!LevelManager.transitionDone && !levelManager.pendingLoad) {
               hud.drawDialog(g, false);
            } else {
               hud.drawDialog(g, true);
            }
         } else if(hud.gameplayActive) {
            activeScreen.update();
            activeScreen.update();
            activeScreen.draw(g, spriteSheet);
            if(activeScreen.isFinished() || Dialog.quitRequested) {
               // Quit returns to the menu only once the level transition is done; before that it
               // ends the screen like a normal finish and goes to resultScreen.
               if(Dialog.quitRequested && LevelManager.transitionDone) {
                  Dialog.quitRequested = false;
                  gameState = 1;
                  LevelManager.transitionDone = false;
                  levelManager.pendingLoad = false;
                  hud.startRequested = false;
                  hud.openDialog(13, 122, 0, true);
                  resumeMusic();
                  return;
               }

               // A finished screen, or a quit before the transition is done, hands its score plus
               // any debug bonus to the result screen and clears the pending choices and quit
               // flag.
               resultScreen.begin(activeScreen.getScore() + this.bonusScore);
               this.bonusScore = 0;
               this.debugPressCount = 0;
               pendingChoiceA = -1;
               pendingChoiceB = -1;
               Dialog.quitRequested = false;
            }
         } else {
            // Neither dialog nor gameplay is active: the transition advances two steps and is
            // drawn over the screen.
            hud.updateTransition();
            hud.updateTransition();
            activeScreen.draw(g, spriteSheet);
            hud.drawDialog(g, false);
         }

         // The right soft key opens the pause menu only when the -11 key is not down and no
         // soft-key labels were drawn this frame, so a screen showing its own labels keeps that
         // key.
         if(!softKeyPressed && consumeRightSoftKey() && !drawingSoftKeys) {
            hud.openPauseMenu();
         }

         // Popups are updated and drawn only in gameplay states, on top of everything else.
         updatePopups();
         drawPopups(g);
         break;
      case 9:
         // When setup finishes the splash starts with a fresh startTime and the setup image is
         // released.
         if(hud.isSetupDone()) {
            gameState = 0;
            startTime = System.currentTimeMillis();
            hud.setupImage = null;
            System.gc();
         } else {
            hud.drawSetup(g);
         }
         break;
      // State 25 leaves the screen as it is.
      case 25:
         return;
      case 50:
         resultScreen.update();
         resultScreen.paint(g, spriteSheet);
      }

   }

   /**
    * Setting stateChanged makes the next gameplay paint call init on the newly chosen screen.
    */
   public static final void setGameState(int state) {
      stateChanged = true;
      gameState = state;
      switch(gameState) {
      case 4:
         activeScreen = settingsScreen;
         break;
      case 5:
         activeScreen = teamSelectScreen;
         break;
      case 6:
         activeScreen = pauseScreen;
         break;
      case 8:
         activeScreen = resultsScreen;
      }

   }

   /**
    * Called at the start of run() and by loadGameData when no save record exists.
    */
   public static final void resetGame() {
      ResultScreen.isRunning = false;
      clearPopupTable();
      levelManager.clearState();
      ResultScreen.resetRankTable();
   }

   /**
    * Marks all slots free and without text; positions and speeds are left as they are until
    * addPopup overwrites them.
    */
   public static final void clearPopupTable() {
      for(popupIndex = 0; popupIndex < 10; ++popupIndex) {
         popupTable[popupIndex][0] = 0;
         popupTable[popupIndex][6] = -1;
      }

      popupStackHeight = 0;
   }

   /**
    * Offsets are parked in statics for addPopup, which always clears them afterwards.
    */
   public static final boolean tryLaunchPopup(int textId, int motion, int offsetX, int offsetY) {
      pendingDx = offsetX;
      pendingDy = offsetY;
      return addPopup(textId, motion);
   }

   /**
    * popupTable entries: [0] state (0 free, 1 waiting, 2 moving), [1] x, [2] y, [3] x speed, [4] y
    * speed, [5] motion, [6] text id or -1, [7] wait ticks, [8] the y offset it was launched with.
    * A new entry appears at screen centre plus the offsets, 14 px below the previous live one.
    */
   public static final boolean addPopup(int textId, int motion) {
      // Takes the lowest free slot index.
      freeSlot = -1;
      for(popupIndex = 0; popupIndex < 10; ++popupIndex) {
         if(popupTable[popupIndex][0] == 0) {
            freeSlot = popupIndex;
            break;
         }
      }

      // With all 10 slots busy the launch is dropped, and the offsets from tryLaunchPopup are
      // cleared so they cannot carry into a later call.
      if(freeSlot == -1) {
         pendingDx = 0;
         pendingDy = 0;
         return false;
      } else {
         // New entries start waiting with zero speed. For example, with no live popups and zero
         // offsets the first one appears at 160,120 and the next one at 160,134.
         popupTable[freeSlot][0] = 1;
         popupTable[freeSlot][1] = 160 + pendingDx;
         popupTable[freeSlot][2] = 120 + popupStackHeight + pendingDy;
         popupTable[freeSlot][3] = 0;
         popupTable[freeSlot][4] = 0;
         popupTable[freeSlot][5] = motion;
         popupTable[freeSlot][6] = textId;
         popupTable[freeSlot][7] = 0;
         popupTable[freeSlot][8] = pendingDy;
         popupStackHeight += 14;
         pendingDx = 0;
         pendingDy = 0;
         return true;
      }
   }

   /**
    * Run once per gameplay frame before drawPopups.
    */
   public static final void updatePopups() {
      for(popupIndex = 0; popupIndex < 10; ++popupIndex) {
         if(popupTable[popupIndex][0] != 0) {
            if(popupTable[popupIndex][0] == 1) {
               // Waiting lasts six calls: the wait count must pass 5 before the entry starts
               // moving.
               if(++popupTable[popupIndex][7] > 5) {
                  popupTable[popupIndex][0] = 2;
               }
            } else {
               // Cases fall through: a higher motion value accelerates faster.
               switch(popupTable[popupIndex][5]) {
               case 2:
                  --popupTable[popupIndex][4];
               case 1:
                  --popupTable[popupIndex][4];
               case 0:
                  --popupTable[popupIndex][4];
                  break;
               case 5:
                  ++popupTable[popupIndex][4];
               case 4:
                  ++popupTable[popupIndex][4];
               case 3:
                  ++popupTable[popupIndex][4];
               }

               // x speed is set to 0 at launch and never changed here, so popups move only
               // vertically.
               popupTable[popupIndex][1] += popupTable[popupIndex][3];
               popupTable[popupIndex][2] += popupTable[popupIndex][4];
               // For motion 0 launched at y 120 the speed goes -1, -2, -3 and so on, reaching y 0
               // after 15 moving calls and y -16 after 16, when the slot is freed.
               if(popupTable[popupIndex][2] < 0 || popupTable[popupIndex][2] > 240) {
                  popupTable[popupIndex][0] = 0;
                  popupTable[popupIndex][6] = -1;
                  popupStackHeight -= 14;
               }
            }
         }
      }

   }

   public static final void drawPopups(Graphics g) {
      for(popupIndex = 0; popupIndex < 10; ++popupIndex) {
         if(popupTable[popupIndex][0] != 0) {
            // Scale grows as a popup rises above its launch height: (120 + launch offset - y) >>
            // 2, so one launched at 120 with no offset is scale 1 there and 20 at y 40. Downward
            // and waiting popups stay at 1.
            popupSize = 120 + popupTable[popupIndex][8] - popupTable[popupIndex][2] >> 2;
            if(popupSize < 1) {
               popupSize = 1;
            }

            // Entries without text keep their slot but draw nothing.
            if(popupTable[popupIndex][6] > -1) {
               textRenderer.drawScaledString(g, popupTable[popupIndex][6], popupTable[popupIndex][1], popupTable[popupIndex][2], popupSize, 17);
            }
         }
      }

   }

   /**
    * On the first call (lastIntroTime starts at 0) and then no sooner than every 5 s, this starts
    * a countdown of three sweeps, stage 3, 2 then 1. The title moves from x -16 to past 320,
    * gaining 5 px of speed per call up to 40, and moves at a quarter of that speed within 32 px of
    * the centre. It returns true once, on the call that ends the third sweep.
    */
   public static final boolean advanceIntro() {
      if(introStage == -1 && System.currentTimeMillis() - lastIntroTime > 5000L) {
         lastIntroTime = System.currentTimeMillis();
         introStage = 3;
         introX = -16;
         introSpeed = 0;
         introAccel = 5;
         introMaxSpeed = 40;
      } else if(introStage > 0 && introX > 320) {
         --introStage;
         introX = -16;
         introSpeed = 0;
      }

      // Speed grows by 5 per call and reaches its cap of 40 after 8 calls.
      introSpeed += introAccel;
      if(introSpeed > introMaxSpeed) {
         introSpeed = introMaxSpeed;
      }

      // Within 32 px of x 160 the title moves a quarter as fast, 10 px per call at full speed, so
      // it lingers near the centre.
      if(Math.abs(introX - 160) < 32) {
         introX += introSpeed >> 2;
      } else {
         introX += introSpeed;
      }

      // Stage 0 is reached only by the decrement above, so true comes back on the same call in
      // which the last sweep passes x 320.
      if(introStage == 0) {
         introStage = -1;
         return true;
      }

      return false;
   }

   public static final void drawHeader(Graphics g) {
      // Draws the countdown at the fixed height 120.
      drawIntroTitle(g, 120);
   }

   public static final void drawIntroTitle(Graphics g, int y) {
      // Draws introStage as a single glyph from the alternate set; with one 16 px digit its left
      // edge lands exactly at introX, 6 px above y.
      drawGlyphsAt(g, introX, y - 6, 1, 16, introStage, 2);
   }

   /**
    * Uses the shared meter position 160,8.
    */
   public static final int drawPowerMeter(Graphics g, boolean updateValue, boolean resetValue) {
      return drawPowerMeterAt(g, meterX, meterY, updateValue, resetValue);
   }

   /**
    * Returns the strength as 0 to 50 and, when updateValue is set, moves the meter one step in a
    * bounce between empty and full; resetValue restarts it rising from zero with no speed.
    */
   public static final int drawPowerMeterAt(Graphics g, int x, int y, boolean updateValue, boolean resetValue) {
      if(resetValue) {
         meterStep = 0;
         meterValue = 0;
         meterRising = true;
      }

      meterMin = 0;
      meterMax = 12800;
      if(updateValue) {
         // Rising gains 384 speed per call, or 192 in state 2, up to 2816. From reset the value
         // goes 384, 1152, 2304, and so on until it clamps at 25600 and turns to fall.
         if(meterRising) {
            if(gameState == 2) {
               meterStep += 192;
            } else {
               meterStep += 384;
            }

            if(meterStep > 2816) {
               meterStep = 2816;
            }

            meterValue += meterStep;
            if(meterValue > 25600 - meterMin) {
               meterValue = 25600 - meterMin;
               meterRising = false;
            }
         } else {
            if(gameState == 2) {
               meterStep -= 192;
            } else {
               meterStep -= 384;
            }

            if(meterStep < 768) {
               meterStep = 768;
            }

            meterValue -= meterStep;
            if(meterValue < 0) {
               meterValue = 0;
               meterRising = true;
            }
         }
      }

      // With null graphics the meter only updates. The bar starts a quarter of meterWidth left of
      // x and is at most 50 px wide, which is the frame width.
      if(g != null) {
         g.setColor(16733440);
         g.fillRect(x - (meterWidth >> 2), y, meterValue >> 8 >> 1, meterHeight);
         drawFrame(g, x - (meterWidth >> 2), y, meterWidth >> 1, meterHeight);
      }

      if(meterValue >> 8 >= 98) {
         meterFull = true;
      } else {
         meterFull = false;
      }

      // meterMax / 100 is 128, so this is the percent times 128 >> 8, half the percent: full 25600
      // gives 50, and 12800 gives 25.
      return meterMax / 100 * (meterValue >> 8) >> 8;
   }

   public static final void drawFrame(Graphics g, int x, int y, int width, int height) {
      // Each corner pixel is covered by the caps of two lines.
      drawDashedLine(g, x, y, x + width, y);
      drawDashedLine(g, x, y + height, x + width, y + height);
      drawDashedLine(g, x, y, x, y + height);
      drawDashedLine(g, x + width, y, x + width, y + height);
   }

   /**
    * Only exactly horizontal or vertical lines are drawn; any other line is treated as vertical
    * using its y span.
    */
   public static final void drawDashedLine(Graphics g, int startX, int startY, int endX, int endY) {
      lineHorizontal = startY == endY;
      if(lineHorizontal) {
         lineSprite.setTransform(Sprite.TRANS_NONE);
         lineDx = 8;
         lineDy = 0;
         // Number of 8 px middle pieces, rounded down; for a 50 px line the pieces sit at +8 to
         // +48 and the end cap sits at +50.
         lineSteps = Math.abs(startX - endX) / lineDx;
      } else {
         // TRANS_ROT90 stands the horizontal pieces upright.
         lineSprite.setTransform(Sprite.TRANS_ROT90);
         lineDx = 0;
         lineDy = 8;
         lineSteps = Math.abs(startY - endY) / lineDy;
      }

      lineSprite.setFrame(0);
      lineSprite.setRefPixelPosition(startX, startY);
      lineSprite.paint(g);
      lineX = startX;
      lineY = startY;
      lineX += lineDx;
      lineY += lineDy;
      lineFrame = 0;

      // Middle pieces alternate between frames 1 and 2, starting with 1.
      for(int i = 0; i < lineSteps; ++i) {
         lineSprite.setFrame(1 + lineFrame);
         lineSprite.setRefPixelPosition(lineX, lineY);
         lineSprite.paint(g);
         lineFrame = 1 - lineFrame;
         lineX += lineDx;
         lineY += lineDy;
      }

      lineSprite.setFrame(3);
      lineSprite.setRefPixelPosition(endX, endY);
      lineSprite.paint(g);
   }

   public static final boolean hitTest(int x, int y, int width, int height) {
      // In state 3 at stage 2 collisions are switched off, and all 48 boxes are checked otherwise.
      return gameState == 3 && LevelManager.stage == 2 ? false : hitTestBoxes(x, y, width, height, hitBoxes.length);
   }

   /**
    * Returns on the first of the first count boxes that overlaps the rectangle, copying that box
    * into hitX, hitY, hitW and hitH; on no hit those fields keep their old values.
    */
   public static final boolean hitTestBoxes(int x, int y, int width, int height, int count) {
      boolean hit = false;

      for(int i = 0; i < count; ++i) {
         if(spriteSheet.rectsOverlap(x, y, width, height, hitBoxes[i][0], hitBoxes[i][1], hitBoxes[i][2], hitBoxes[i][3])) {
            hitX = hitBoxes[i][0];
            hitY = hitBoxes[i][1];
            hitW = hitBoxes[i][2];
            hitH = hitBoxes[i][3];
            hit = true;
            break;
         }
      }

      return hit;
   }

   /**
    * Places four copies of sheet sprite buttonLayer around x,y, pushed out by margin sideways and
    * by half the margin up and down. The sprite's frame and reference pixel stay changed after the
    * call.
    */
   public static final void drawRoundButton(LayerSet sheet, int x, int y, int margin, int layer) {
      sheet.sprites[buttonLayer].setFrame(0);
      sheet.sprites[buttonLayer].defineReferencePixel(sheet.sprites[buttonLayer].getWidth() >> 1, sheet.sprites[buttonLayer].getHeight() >> 1);
      sheet.drawSprite(buttonLayer, 0, layer, x - (sheet.sprites[buttonLayer].getWidth() >> 1) - margin, y - (sheet.sprites[buttonLayer].getHeight() >> 1) - (margin >> 1), sheet.sprites[buttonLayer].getWidth() >> 1, sheet.sprites[buttonLayer].getHeight() >> 1, 0, Sprite.TRANS_NONE);
      sheet.drawSprite(buttonLayer, 0, layer, x + (sheet.sprites[buttonLayer].getWidth() >> 1) + margin, y - (sheet.sprites[buttonLayer].getHeight() >> 1) - (margin >> 1), sheet.sprites[buttonLayer].getWidth() >> 1, sheet.sprites[buttonLayer].getHeight() >> 1, 0, Sprite.TRANS_MIRROR);
      sheet.drawSprite(buttonLayer, 0, layer, x + (sheet.sprites[buttonLayer].getWidth() >> 1) + margin, y + (sheet.sprites[buttonLayer].getHeight() >> 1) + (margin >> 1), sheet.sprites[buttonLayer].getWidth() >> 1, sheet.sprites[buttonLayer].getHeight() >> 1, 0, Sprite.TRANS_ROT180);
      sheet.drawSprite(buttonLayer, 0, layer, x - (sheet.sprites[buttonLayer].getWidth() >> 1) - margin, y + (sheet.sprites[buttonLayer].getHeight() >> 1) + (margin >> 1), sheet.sprites[buttonLayer].getWidth() >> 1, sheet.sprites[buttonLayer].getHeight() >> 1, 0, Sprite.TRANS_MIRROR_ROT180);
   }

   /**
    * Draws one corner sprite four times, turned 0, 90, 180 and 270 degrees, each pushed out by
    * margin on both axes from x,y. The sprite keeps the last turn and position after the call.
    */
   public static final void drawCornerFrame(Graphics g, int x, int y, int margin) {
      cornerSprite.setFrame(0);
      cornerSprite.defineReferencePixel(cornerSprite.getWidth() >> 1, cornerSprite.getHeight() >> 1);
      cornerSprite.setTransform(Sprite.TRANS_NONE);
      cornerSprite.setRefPixelPosition(x - (cornerSprite.getWidth() >> 1) - margin, y - (cornerSprite.getHeight() >> 1) - margin);
      cornerSprite.paint(g);
      cornerSprite.setTransform(Sprite.TRANS_ROT90);
      cornerSprite.setRefPixelPosition(x + (cornerSprite.getWidth() >> 1) + margin, y - (cornerSprite.getHeight() >> 1) - margin);
      cornerSprite.paint(g);
      cornerSprite.setTransform(Sprite.TRANS_ROT180);
      cornerSprite.setRefPixelPosition(x + (cornerSprite.getWidth() >> 1) + margin, y + (cornerSprite.getHeight() >> 1) + margin);
      cornerSprite.paint(g);
      cornerSprite.setTransform(Sprite.TRANS_ROT270);
      cornerSprite.setRefPixelPosition(x - (cornerSprite.getWidth() >> 1) - margin, y + (cornerSprite.getHeight() >> 1) + margin);
      cornerSprite.paint(g);
   }

   /**
    * While ResultScreen is running only entry 3 of scoreThresholds[stage] is shown; otherwise
    * entries 0-2 are shown beside medal frames 2, 1 and 0, 48 px apart.
    */
   public static final void drawScoreBoard(Graphics g, int headingId) {
      // Clears the clip so earlier clipped drawing does not cut off the board.
      g.setClip(0, 0, screenWidth, screenHeight);
      int topScore = ResultScreen.scoreThresholds[LevelManager.stage][3];
      int firstScore = ResultScreen.scoreThresholds[LevelManager.stage][0];
      int secondScore = ResultScreen.scoreThresholds[LevelManager.stage][1];
      int thirdScore = ResultScreen.scoreThresholds[LevelManager.stage][2];
      // Anchor 33 centres the heading horizontally on x 160 with its bottom at y 20.
      drawText(g, headingId, 160, 20, 33, 0);
      int iconX = 0;
      int iconY = 0;
      if(ResultScreen.isRunning) {
         drawText(g, 50, 160, 32, 33, 0);
         drawGlyphs(g, 104, 50, 4, 8, topScore);
      } else {
         // Medals are centred on x 80 at tops 30, 78 and 126; each score sits 18 px lower, as four
         // 8 px glyphs centred near x 76.
         medalSprite.setPosition(80 - (medalSprite.getWidth() >> 1), 30);
         medalSprite.setFrame(2);
         medalSprite.paint(g);
         drawGlyphs(g, 76, 48, 4, 8, firstScore);
         medalSprite.setPosition(80 - (medalSprite.getWidth() >> 1), 78);
         medalSprite.setFrame(1);
         medalSprite.paint(g);
         drawGlyphs(g, 76, 96, 4, 8, secondScore);
         medalSprite.setPosition(80 - (medalSprite.getWidth() >> 1), 126);
         medalSprite.setFrame(0);
         medalSprite.paint(g);
         drawGlyphs(g, 76, 144, 4, 8, thirdScore);
      }
   }

   /**
    * A remaining count of 10 or more is steady, 5-9 blinks every 500 ms, under 5 blinks every
    * 250 ms, and a negative value hides it. A negative score hides the score.
    */
   public static final void drawCounters(Graphics g, int remaining, int score, int unused) {
      g.setClip(0, 0, screenWidth, screenHeight);
      // Ten or more forces the count visible, so blinking always starts from visible.
      if(remaining >= 10) {
         blinkVisible = true;
      } else {
         if(remaining < 5) {
            blinkInterval = 250;
         } else if(remaining < 10) {
            blinkInterval = 500;
         }

         // A count of 7, for example, toggles visibility every 500 ms; this is timed by the clock,
         // not by frames.
         if(System.currentTimeMillis() - blinkLastTime > blinkInterval) {
            blinkVisible = !blinkVisible;
            blinkLastTime = System.currentTimeMillis();
         }
      }

      if(remaining > -1 && blinkVisible) {
         // State 5 moves the remaining count to the lower middle slot (80) instead of the lower
         // left (10).
         if(gameState == 5) {
            buttonIndex = 6;
         } else {
            buttonIndex = 0;
         }

         drawGlyphsAt(g, buttonPositions[buttonIndex][0], buttonPositions[buttonIndex][1] - 6, 2, 16, remaining, 2);
      }

      if(score > -1) {
         // Score is five alternate-set 16 px glyphs around x 275 on the bottom row, at the same
         // height as the remaining count.
         drawGlyphsAt(g, 275, screenHeight - 19 - 6, 5, 16, score, 2);
      }
   }

   /**
    * Uses the normal glyph set.
    */
   public static final void drawGlyphs(Graphics g, int x, int y, int digits, int glyphWidth, int value) {
      drawGlyphsAt(g, x, y, digits, glyphWidth, value, 0);
   }

   /**
    * Draws exactly digits glyphs, right to left, with leading zeros. Higher digits beyond that
    * count are dropped, for example 12345 with 4 digits shows 2345.
    */
   public static final void drawGlyphsAt(Graphics g, int x, int y, int digits, int glyphWidth, int value, int glyphSet) {
      if(Dialog.language == 1) {
         frenchLogo = true;
      }

      // For 4 digits of 8 px at x 104, startX is 84 and glyphs sit at 116, 108, 100 and 92, lowest
      // digit rightmost.
      int startX = x - ((digits * glyphWidth >> 1) + (glyphWidth >> 1));
      glyphOffset = 0;
      glyphValue = value;

      // Takes off one decimal digit per pass by fixed-point division by ten.
      for(glyphPos = 0; glyphPos < digits; ++glyphPos) {
         // 1677722 is about 2^24 / 10. For 47 the product is 78852934: its top bits give the
         // quotient 4, and its low 24 bits times ten, shifted down, give the digit 7.
         glyphValue *= 1677722L;
         glyphDigit = glyphValue & 16777215L;
         glyphDigit *= 10L;
         glyphDigit >>= 24;
         glyphValue >>= 24;
         glyphIndex = (int)glyphDigit;
         // From the fourth digit on everything shifts left by a quarter glyph, leaving a gap
         // before the thousands.
         if(frenchLogo && digits > 3 && glyphPos == 3) {
            glyphOffset += glyphWidth >> 2;
         }

         if(glyphSet == 2) {
            glyphSpriteAlt.setFrame(glyphIndex);
            glyphSpriteAlt.setPosition(startX + glyphWidth * digits - glyphOffset - glyphPos * glyphWidth, y);
            glyphSpriteAlt.paint(g);
         } else {
            glyphSprite.setFrame(glyphIndex);
            glyphSprite.setPosition(startX + glyphWidth * digits - glyphOffset - glyphPos * glyphWidth, y);
            glyphSprite.paint(g);
         }
      }

   }

   /**
    * Leaving the screen pauses the game and turns music off, so resumeMusic stays silent until
    * Dialog.musicOn is set again.
    */
   public final void hideNotify() {
      paused = true;
      pauseMusic();
      Dialog.musicOn = false;
   }

   /**
    * Clears the direction and action flags, since releases can be missed while hidden; soft-key
    * and back flags are left as they are.
    */
   public final void showNotify() {
      fireHeld = false;
      upHeld = false;
      downHeld = false;
      leftHeld = false;
      rightHeld = false;
      actionHeld = false;
   }

   /**
    * style is not used; the text is drawn with the renderer's own settings.
    */
   public static final void drawText(Graphics g, int textId, int x, int y, int align, int style) {
      textRenderer.drawString(g, textId, x, y, align);
   }

   public static final int randomInt(int bound) {
      // A bound of 0 gives 0 rather than a division by zero.
      if(bound == 0) {
         return 0;
      } else {
         int result;
         // nextInt can be negative, and Java's % keeps the sign, so for example -7 % 5 is -2 and
         // becomes 3, giving 0 to bound - 1 for a positive bound.
         if((result = random.nextInt() % bound) < 0) {
            result += bound;
         }

         return result;
      }
   }

   /**
    * Press handler: keys found directly set one flag and return; other keys fall back to their
    * platform game action.
    */
   public final void keyPressed(int keyCode) {
      // These five codes are ignored outright, and neither lastKey nor any flag changes.
      if(keyCode != 100 && keyCode != 107 && keyCode != 109 && keyCode != 106 && keyCode != 117) {
         // Maps QWERTY letters onto the numeric keypad.
         if(keyCode == 116 || keyCode == 84) {
            keyCode = 50;
         }

         if(keyCode == 121 || keyCode == 89) {
            keyCode = 51;
         }

         if(keyCode == 104 || keyCode == 72) {
            keyCode = 54;
         }

         if(keyCode == 110 || keyCode == 78) {
            keyCode = 57;
         }

         if(keyCode == 98 || keyCode == 66) {
            keyCode = 56;
         }

         if(keyCode == 118 || keyCode == 86) {
            keyCode = 55;
         }

         if(keyCode == 102 || keyCode == 70) {
            keyCode = 52;
         }

         if(keyCode == 114 || keyCode == 82) {
            keyCode = 49;
         }

         if(keyCode == 103 || keyCode == 71) {
            keyCode = 53;
         }

         switch(lastKey = keyCode) {
         // Key -11 acts as the confirm soft key for the current handedness and also marks
         // softKeyPressed.
         case -11:
            if(leftHandedControls) {
               rightSoftHeld = true;
               leftSoftHeld = false;
            } else {
               rightSoftHeld = false;
               leftSoftHeld = true;
            }

            softKeyPressed = true;
            return;
         case -8:
            backHeld = true;
            return;
         case -7:
            rightSoftHeld = true;
            leftSoftHeld = false;
            return;
         case -6:
            rightSoftHeld = false;
            leftSoftHeld = true;
            return;
         default:
            // Game action is looked up before the numeric checks, so it is updated even for keys
            // handled by number.
            gameAction = this.getGameAction(lastKey);
            switch(lastKey) {
            case -7:
               leftSoftHeld = false;
               rightSoftHeld = true;
               return;
            case -6:
               leftSoftHeld = true;
               rightSoftHeld = false;
               return;
            // These keypad and symbol keys are used up with no effect and do not fall back to
            // their game actions.
            case 35:
            case 42:
            case 49:
            case 51:
            case 55:
            case 57:
               return;
            // The 0 key sets fireHeld, while the 5 key and the FIRE game action set actionHeld.
            case 48:
               fireHeld = true;
               return;
            case 50:
               upHeld = true;
               return;
            case 52:
               leftHeld = true;
               return;
            case 53:
               actionHeld = true;
               return;
            case 54:
               rightHeld = true;
               return;
            case 56:
               downHeld = true;
               return;
            default:
               switch(gameAction) {
               case UP:
                  upHeld = true;
                  return;
               case LEFT:
                  leftHeld = true;
                  return;
               case 3:
               case 4:
               case 7:
               default:
                  return;
               case RIGHT:
                  rightHeld = true;
                  return;
               case DOWN:
                  downHeld = true;
                  return;
               case FIRE:
                  actionHeld = true;
                  return;
               }
            }
         }
      }
   }

   /**
    * Release handler, the mirror of keyPressed: the same codes are ignored and the same letter
    * mapping applies, so a key releases the flag its press set.
    */
   public final void keyReleased(int keyCode) {
      if(keyCode != 100 && keyCode != 107 && keyCode != 109 && keyCode != 106 && keyCode != 117) {
         // Maps QWERTY letters onto the numeric keypad.
         if(keyCode == 116 || keyCode == 84) {
            keyCode = 50;
         }

         if(keyCode == 121 || keyCode == 89) {
            keyCode = 51;
         }

         if(keyCode == 104 || keyCode == 72) {
            keyCode = 54;
         }

         if(keyCode == 110 || keyCode == 78) {
            keyCode = 57;
         }

         if(keyCode == 98 || keyCode == 66) {
            keyCode = 56;
         }

         if(keyCode == 118 || keyCode == 86) {
            keyCode = 55;
         }

         if(keyCode == 102 || keyCode == 70) {
            keyCode = 52;
         }

         if(keyCode == 114 || keyCode == 82) {
            keyCode = 49;
         }

         if(keyCode == 103 || keyCode == 71) {
            keyCode = 53;
         }

         switch(lastKey = keyCode) {
         // Releasing -11 clears both soft flags and softKeyPressed, whichever one the press set.
         case -11:
            rightSoftHeld = false;
            leftSoftHeld = false;
            softKeyPressed = false;
            return;
         case -8:
            backHeld = false;
            return;
         case -7:
            rightSoftHeld = false;
            leftSoftHeld = false;
            return;
         case -6:
            rightSoftHeld = false;
            leftSoftHeld = false;
            return;
         default:
            gameAction = this.getGameAction(lastKey);
            switch(lastKey) {
            case -7:
               leftSoftHeld = false;
               rightSoftHeld = false;
               return;
            case -6:
               leftSoftHeld = false;
               rightSoftHeld = false;
               return;
            case 35:
            case 42:
            case 49:
            case 51:
            case 55:
            case 57:
               return;
            case 48:
               fireHeld = false;
               return;
            case 50:
               upHeld = false;
               return;
            case 52:
               leftHeld = false;
               return;
            case 53:
               actionHeld = false;
               return;
            case 54:
               rightHeld = false;
               return;
            case 56:
               downHeld = false;
               return;
            default:
               switch(gameAction) {
               case UP:
                  upHeld = false;
                  return;
               case LEFT:
                  leftHeld = false;
                  return;
               case 3:
               case 4:
               case 7:
               default:
                  return;
               case RIGHT:
                  rightHeld = false;
                  return;
               case DOWN:
                  downHeld = false;
                  return;
               case FIRE:
                  actionHeld = false;
                  return;
               }
            }
         }
      }
   }

   /**
    * A label of -1 is skipped. Anchors 36 and 40 put the labels' bottom-left and bottom-right
    * corners 2 px in from the lower corners, and leftHandedControls swaps which label goes where.
    */
   public static final void drawSoftKeys(Graphics g, int rightLabel, int leftLabel) {
      g.setClip(0, 0, screenWidth, screenHeight);
      softKeyY = 2;
      drawingSoftKeys = true;

      // Drawing errors are ignored so a missing label does not end the frame.
      try {
         if(leftHandedControls) {
            if(leftLabel != -1) {
               drawText(g, leftLabel, softKeyY, screenHeight - softKeyY, 36, 0);
            }

            if(rightLabel != -1) {
               drawText(g, rightLabel, screenWidth - softKeyY, screenHeight - softKeyY, 40, 0);
            }
         } else {
            if(leftLabel != -1) {
               drawText(g, leftLabel, screenWidth - softKeyY, screenHeight - softKeyY, 40, 0);
            }

            if(rightLabel != -1) {
               drawText(g, rightLabel, softKeyY, screenHeight - softKeyY, 36, 0);
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Always reads the right flag, whatever the handedness, and also clears softKeyPressed.
    */
   public static final boolean consumeRightSoftKey() {
      if(rightSoftHeld) {
         rightSoftHeld = false;
         softKeyPressed = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reads the left flag with leftHandedControls and the right one otherwise; softKeyPressed is
    * left set.
    */
   public static final boolean consumeLeftSoftKey() {
      if(leftHandedControls) {
         if(leftSoftHeld) {
            leftSoftHeld = false;
            return true;
         }
      } else if(rightSoftHeld) {
         rightSoftHeld = false;
         return true;
      }

      return false;
   }

   /**
    * The opposite side of consumeLeftSoftKey: right with leftHandedControls, left otherwise, and
    * it clears softKeyPressed.
    */
   public static final boolean consumeSoftKey() {
      if(leftHandedControls) {
         if(rightSoftHeld) {
            rightSoftHeld = false;
            softKeyPressed = false;
            return true;
         }
      } else if(leftSoftHeld) {
         leftSoftHeld = false;
         softKeyPressed = false;
         return true;
      }

      return false;
   }

   /**
    * The Class.forName probe detects a device without the media API, and mediaUnavailable then
    * turns resume and pause into no-ops. The player is built once and loops forever, at volume 70
    * where it has a volume control; media and I/O errors are dropped.
    */
   public static final void startMusic() {
      try {
         Class.forName("javax.microedition.media.Manager");
      } catch (ClassNotFoundException e) {
         mediaUnavailable = true;
         return;
      }

      try {
         if(musicPlayer == null) {
            // The stream stays in midiStream for as long as the player uses it.
            midiStream = NovusMidlet.instance.getClass().getResourceAsStream("/theme.mid");
            musicPlayer = Manager.createPlayer(midiStream, "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
            VolumeControl volume = (VolumeControl)musicPlayer.getControl("javax.microedition.media.control.VolumeControl");
            if(volume != null) {
               volume.setLevel(70);
            }
         }
      } catch (MediaException e) {
         ;
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Does nothing when media is missing, music is off in the dialog settings, or startMusic has
    * not built a player yet.
    */
   public static final void resumeMusic() {
      if(mediaUnavailable) {
         return;
      }

      if(!Dialog.musicOn) {
         return;
      }

      try {
         if(musicPlayer != null) {
            musicPlayer.start();
         }
      } catch (MediaException e) {
         ;
      }

   }

   /**
    * Stops the player whatever the music setting, so it also silences music that was started
    * earlier.
    */
   public static final void pauseMusic() {
      if(mediaUnavailable) {
         return;
      }

      try {
         if(musicPlayer != null) {
            musicPlayer.stop();
         }
      } catch (MediaException e) {
         ;
      }

   }

   public static final void vibrate(int duration) {
      // Duration is in milliseconds, as the platform's vibrate call expects.
      NovusMidlet.display.vibrate(duration);
   }

   /**
    * Layout: marker 23, savedMode, then every rankEntries cell by table, row and cell, then every
    * bestScores entry, each as 4 little-endian bytes. An error, such as running past the 256
    * bytes, stops writing and keeps what was written.
    */
   public static final void saveGameData() {
      try {
         saveOffset = 0;
         int row = 0;
         int cell = 0;
         // loadGameData rejects any record whose first int is not this marker.
         writeIntToBuffer(23, saveOffset);
         saveOffset += 4;
         writeIntToBuffer(savedMode, saveOffset);
         saveOffset += 4;

         int table;
         for(table = 0; table < ResultScreen.rankEntries.length; ++table) {
            for(row = 0; row < ResultScreen.rankEntries[table].length; ++row) {
               for(cell = 0; cell < ResultScreen.rankEntries[table][row].length; ++cell) {
                  writeIntToBuffer(ResultScreen.rankEntries[table][row][cell], saveOffset);
                  saveOffset += 4;
               }
            }
         }

         for(table = 0; table < ResultScreen.bestScores.length; ++table) {
            for(row = 0; row < ResultScreen.bestScores[table].length; ++row) {
               writeIntToBuffer(ResultScreen.bestScores[table][row], saveOffset);
               saveOffset += 4;
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Writes all 256 bytes of saveBuffer as record 1, adding it if the store is empty, so
    * saveGameData must fill the buffer first.
    */
   public static final void writeSaveRecord() {
      try {
         recordStore = RecordStore.openRecordStore("FS3RMS_GameSave", true);
         if(recordStore.getNumRecords() == 0) {
            recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
         } else {
            recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
         }
         recordStore.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reads the fields back in the order saveGameData wrote them, into the same arrays, so both
    * methods must change together. A missing store throws and returns false.
    */
   public static final boolean loadGameData() {
      try {
         recordStore = RecordStore.openRecordStore("FS3RMS_GameSave", false);
         // An empty store resets the game and returns false.
         if(recordStore.getNumRecords() == 0) {
            recordStore.closeRecordStore();
            resetGame();
            return false;
         } else {
            recordStore.getRecord(1, saveBuffer, 0);
            recordStore.closeRecordStore();
            saveOffset = 0;
            // A wrong marker returns false before anything is read, leaving savedMode and the
            // tables as they were.
            if(readIntFromBuffer(saveOffset) != 23) {
               return false;
            } else {
               saveOffset += 4;
               savedMode = readIntFromBuffer(saveOffset);
               saveOffset += 4;

               for(int table = 0; table < ResultScreen.rankEntries.length; ++table) {
                  for(int row = 0; row < ResultScreen.rankEntries[table].length; ++row) {
                     for(int cell = 0; cell < ResultScreen.rankEntries[table][row].length; ++cell) {
                        ResultScreen.rankEntries[table][row][cell] = readIntFromBuffer(saveOffset);
                        saveOffset += 4;
                     }
                  }
               }

               for(int table = 0; table < ResultScreen.bestScores.length; ++table) {
                  for(int row = 0; row < ResultScreen.bestScores[table].length; ++row) {
                     ResultScreen.bestScores[table][row] = readIntFromBuffer(saveOffset);
                     saveOffset += 4;
                  }
               }

               return true;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Stores two bytes as record 1 of its own store, kept apart from the game save.
    */
   public static final void saveLanguage(byte language) {
      try {
         langBuffer[0] = language;
         if(Dialog.settingFlag) {
            langBuffer[1] = 1;
         } else {
            langBuffer[1] = 0;
         }

         recordStore = RecordStore.openRecordStore("FS3RMS_Language", true);
         if(recordStore.getNumRecords() == 0) {
            recordStore.addRecord(langBuffer, 0, langBuffer.length);
         } else {
            recordStore.setRecord(1, langBuffer, 0, langBuffer.length);
         }
         recordStore.closeRecordStore();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Returns the stored language and restores Dialog.settingFlag from byte 1, or -1 when there is
    * no store or record.
    */
   public static final int loadLanguage() {
      try {
         recordStore = RecordStore.openRecordStore("FS3RMS_Language", false);
         if(recordStore.getNumRecords() == 0) {
            recordStore.closeRecordStore();
            return -1;
         } else {
            recordStore.getRecord(1, langBuffer, 0);
            recordStore.closeRecordStore();
            Dialog.settingFlag = langBuffer[1] == 1;
            return langBuffer[0];
         }
      } catch (Exception e) {
         return -1;
      }
   }

   // Stores the value little-endian at the given offset of the save buffer.
   private static void writeIntToBuffer(int value, int offset) {
      // For example, 300 is stored as the bytes 44, 1, 0, 0.
      saveBuffer[offset] = (byte)(value & 0xff);
      saveBuffer[offset + 1] = (byte)(value >> 8 & 0xff);
      saveBuffer[offset + 2] = (byte)(value >> 16 & 0xff);
      saveBuffer[offset + 3] = (byte)(value >> 24 & 0xff);
   }

   /**
    * Inverse of writeIntToBuffer; an offset past the buffer gives 0.
    */
   private static int readIntFromBuffer(int offset) {
      try {
         readByteA = saveBuffer[offset];
         readByteB = saveBuffer[offset + 1];
         readByteC = saveBuffer[offset + 2];
         readByteD = saveBuffer[offset + 3];
         // Java bytes are signed, so each one is moved back into 0 to 255 before shifting.
         if(readByteA < 0) {
            readByteA += 256;
         }

         if(readByteB < 0) {
            readByteB += 256;
         }

         if(readByteC < 0) {
            readByteC += 256;
         }

         if(readByteD < 0) {
            readByteD += 256;
         }

         // Bytes 44, 1, 0, 0 give 256 + 44 = 300; a top byte of 128 or more makes the result
         // negative, as written.
         return (readByteD << 24) + (readByteC << 16) + (readByteB << 8) + readByteA;
      } catch (Exception e) {
         return 0;
      }
   }

}
