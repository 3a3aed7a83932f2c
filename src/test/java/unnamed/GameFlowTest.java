/*
 * Drives the running game through Phone key presses and frames, checking the stage lock, the pause
 * menu, scoring and the return paths. Each test leaves the menu cursor on its first item with no
 * box open, because the next test presses keys from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main menu and of play, through MainCanvas and Dialog as the game joins them.
 * Each test starts and ends on the main menu.
 */
public class GameFlowTest {

   /**
    * The fill colour of EffectQueue.paint, used to tell whether the message box covers a pixel.
    */
   private static final int boxColour = 1058888;

   @BeforeClass
   public static void toMenu() throws InterruptedException {
      Phone.toMenu();
   }

   @Test
   public void theMenuReachesEachChallengeOfStageOne() throws InterruptedException {
      Scene[] scenes = {MainCanvas.teamSelectScreen, MainCanvas.settingsScreen, MainCanvas.resultsScreen, MainCanvas.pauseScreen};
      // The expected game state for each challenge, in the same order as Dialog.targets.
      int[] states = {5, 4, 8, 6};
      for(int challenge = 0; challenge < 4; ++challenge) {
         RhythmGame scene = Phone.enter(0, challenge, states[challenge]);
         assertSame(scenes[challenge], scene);
         assertEquals(0, LevelManager.stage);
         if(scene.paused) {
            Phone.press(Phone.LEFT_SOFT);
         }
         quitToMenu();
      }
   }

   @Test
   public void anIntroAskedForSoonAfterTheLastOneWaitsItsTurnAndThenCountsDown() throws InterruptedException {
      for(int intro = 0; intro < 2; ++intro) {
         long end = System.currentTimeMillis() + 8000L;
         // Each of two intros in a row must finish within 8 seconds, polled every 5 ms.
         while(!MainCanvas.advanceIntro()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
         }
      }
   }

   @Test
   public void aLockedStageIsRefusedUntilGoldInTheStageBefore() {
      // Fire opens the stage list and down moves to stage 1. Fire on that stage finds the tier
      // before it locked, so Dialog shows the HUD message and the game stays in state 1. The right
      // soft key then returns to the main page.
      Phone.press(Phone.FIRE);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      assertTrue(MainCanvas.hud.visible);
      assertEquals(1, MainCanvas.gameState);
      Phone.press(Phone.RIGHT_SOFT);
      for(int table = 0; table < 4; ++table) {
         // Raising all four best scores of stage 0 to scoreThresholds[0][0] opens stage 1. The row
         // is zeroed at the end so that the other tests see stage 1 locked.
         ResultScreen.bestScores[0][table] = ResultScreen.scoreThresholds[0][0];
      }
      RhythmGame scene = Phone.enter(1, 0, 5);
      assertEquals(1, LevelManager.stage);
      if(scene.paused) {
         Phone.press(Phone.LEFT_SOFT);
      }
      quitToMenu();
      ResultScreen.bestScores[0] = new int[4];
   }

   @Test
   public void moreGamesOpensAndComesBack() {
      // Down reaches the more games item. Pixel (5, 100) is white while that menu paints, and
      // black on the dark menu background after the right soft key returns. Up restores cursor 0,
      // which the return leaves at 1.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.frame();
      assertEquals(16777215, Phone.pixel(5, 100));
      Phone.press(Phone.RIGHT_SOFT);
      Phone.frame();
      assertEquals(0, Phone.pixel(5, 100));
      assertEquals(1, MainCanvas.gameState);
      Phone.press(Phone.UP);
   }

   @Test
   public void soundSwitchesAndIsSaved() {
      boolean before = Dialog.settingFlag;
      // The sound item is third on the main page. Putting settingFlag back and reloading shows
      // that the toggled value came from the save; the second fire toggles it back.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      assertEquals(!before, Dialog.settingFlag);
      assertEquals(!before, Dialog.musicOn);
      Dialog.settingFlag = before;
      MainCanvas.loadLanguage();
      assertEquals(!before, Dialog.settingFlag);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.UP);
      Phone.press(Phone.UP);
   }

   @Test
   public void theRightSoftKeyPausesPlayUntilContinueOrQuit() throws InterruptedException {
      RhythmGame scene = Phone.enter(0, 0, 5);
      Phone.untilPlay(scene);
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(Dialog.dialogOpen);
      // An unchanged frameIndex after 200 ms shows that the pause menu stops the scene; fire on
      // its first item continues play.
      int frame = scene.frameIndex;
      Thread.sleep(200);
      Phone.frame();
      assertEquals(frame, scene.frameIndex);
      Phone.press(Phone.FIRE);
      assertFalse(Dialog.dialogOpen);
      Thread.sleep(200);
      Phone.frame();
      assertTrue(scene.frameIndex != frame);
      quitToMenu();
   }

   @Test
   public void aFinishedChallengeRanksItsScoreAndReturnsToTheMenu() throws InterruptedException {
      RhythmGame scene = Phone.enter(0, 1, 4);
      Phone.untilPlay(scene);
      scene.score = 4500;
      // The time counter shows levelGoal - missCount: it runs out at the next tick.
      scene.levelGoal = scene.missCount;
      long end = System.currentTimeMillis() + 10000L;
      while(MainCanvas.gameState != 50 && System.currentTimeMillis() < end) {
         Phone.frame();
         Thread.sleep(5);
      }
      assertTrue(scene.isFinished());
      assertEquals(50, MainCanvas.gameState);
      // The challenge ranks in table 1, where entry [1][1] holds the player's name id and then the
      // score of 4500.
      assertEquals(1, ResultScreen.tierIndex);
      assertEquals(4500, ResultScreen.rankEntries[1][1][1]);
      assertEquals(MainCanvas.playerNameId, ResultScreen.rankEntries[1][1][0]);
      // Each left soft key press steps the result screens on; the cap of 400 presses makes a stuck
      // state fail the assert instead of hanging.
      for(int i = 0; i < 400 && MainCanvas.gameState == 50; ++i) {
         Phone.press(Phone.LEFT_SOFT);
      }
      assertEquals(1, MainCanvas.gameState);
      closeTheBox();
   }

   /**
    * The pause menu's quit: back on the menu under the box that the left soft key closes.
    */
   private static void quitToMenu() {
      // The right soft key opens the pause menu, and down moves to its second item, which sets
      // Dialog.quitRequested.
      Phone.press(Phone.RIGHT_SOFT);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.frame();
      assertEquals(1, MainCanvas.gameState);
      closeTheBox();
   }

   private static void closeTheBox() {
      Phone.frame();
      Phone.frame();
      // Dialog's box is 288x120 centred on 160, 120, so it spans x 16 to 303 and y 60 to 179, and
      // (20, 170) lies inside it.
      assertEquals(boxColour, Phone.pixel(20, 170));
      Phone.press(Phone.LEFT_SOFT);
      Phone.frame();
      assertTrue(Phone.pixel(20, 170) != boxColour);
   }
}
