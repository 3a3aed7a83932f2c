/*
 * Runs the game on its own thread, where the other test classes take it over. The test methods run
 * in name order because the second one continues from the menu that the first reaches. hold keeps
 * a key down long enough for the game loop to see it, and waitFor polls gameState until a
 * deadline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game as it runs on its own thread: from the start to the menu, then Exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndExitTest {

   /**
    * Set by the first test and used by the second.
    */
   private static MainCanvas canvas;

   /**
    * Holds a key for a few frames of the game's own loop.
    */
   private static void hold(int key) throws InterruptedException {
      canvas.keyPressed(key);
      // A 400 ms press spans several frames of the loop; the 200 ms after release lets it act
      // before the next key.
      Thread.sleep(400);
      canvas.keyReleased(key);
      Thread.sleep(200);
   }

   private static void waitFor(int state, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while(MainCanvas.gameState != state && System.currentTimeMillis() < end) {
         Thread.sleep(50);
      }
      assertEquals(state, MainCanvas.gameState);
   }

   @Test
   public void a_theStartAsksSetupThenLeadsThroughSplashAndLoadingToTheMenu() throws InterruptedException {
      canvas = Phone.start();
      assertEquals(320, canvas.getWidth());
      assertEquals(240, canvas.getHeight());
      assertEquals(9, MainCanvas.gameState);
      // The two presses confirm the language and sound screens, which leads to state 0, then
      // loading, then the menu in state 1.
      hold(Phone.FIRE);
      hold(Phone.FIRE);
      waitFor(0, 2000L);
      waitFor(1, 15000L);
      assertTrue(LoadingScreen.progress > 5);
      assertTrue(MainCanvas.gameRunning);
   }

   @Test
   public void b_exitSavesTheRankingsAndEndsTheGame() throws InterruptedException {
      LevelManager.stage = 2;
      // The rank is added before Exit so that the save written on exit can be checked.
      ResultScreen.insertRank(3, 4200, MainCanvas.playerNameId);
      for(int i = 0; i < 3; ++i) {
         // Three DOWN presses move to the Exit entry, which FIRE then chooses.
         hold(Phone.DOWN);
      }
      hold(Phone.FIRE);
      assertFalse(MainCanvas.gameRunning);
      MainCanvas.gameThread.join(5000L);
      assertFalse(MainCanvas.gameThread.isAlive());
      // The tables are cleared so that only the saved data can restore 4200, at index 1 of table 3
      // and as the best score for stage 2, table 3.
      ResultScreen.resetRankTable();
      ResultScreen.bestScores[2][3] = 0;
      assertTrue(MainCanvas.loadGameData());
      assertEquals(4200, ResultScreen.rankEntries[3][1][1]);
      assertEquals(MainCanvas.playerNameId, ResultScreen.rankEntries[3][1][0]);
      assertEquals(4200, ResultScreen.bestScores[2][3]);
   }
}
