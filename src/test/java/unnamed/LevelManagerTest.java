/*
 * Drives level entry requests through the painted frame loop after Phone.toMenu has brought the
 * game to the menu once for the class. Each test asks levelManager for a level and a target, then
 * forces game state 2 so that the following frames run the load. A level that has the target
 * reaches state 6 and opens the pause screen at the entry's place. A level without it drops back
 * to the menu in state 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level entries, loaded in game state 2 as the menu starts them.
 */
public class LevelManagerTest {

   @BeforeClass
   public static void toMenu() throws InterruptedException {
      Phone.toMenu();
   }

   /**
    * The HUD lock is checked before gameState is forced, so a failure here comes from requestEntry
    * itself.
    */
   private static void request(int level, int target) {
      MainCanvas.levelManager.requestEntry(level, target);
      assertTrue(MainCanvas.hud.locked);
      MainCanvas.gameState = 2;
   }

   @Test
   public void aLevelWithTheTargetStartsItsSceneWithTheEntrysSpawnAndFlag() {
      request(10, 6);
      Phone.frames(6, 40);
      assertEquals(1, LevelManager.stage);
      assertTrue(LevelManager.transitionDone);
      assertEquals(320, MainCanvas.pendingChoiceA);
      assertEquals(733, MainCanvas.pendingChoiceB);
      assertEquals(0, MainCanvas.previousState);
      Phone.frame();
      assertSame(MainCanvas.pauseScreen, MainCanvas.activeScreen);
      // The lane x is the entry's first value less 100, while y is kept: 320 gives 220, and 733
      // stays 733.
      assertEquals(320 - 100, MainCanvas.pauseScreen.laneX);
      assertEquals(733, MainCanvas.pauseScreen.laneY);
      // Quits the scene, since the game's static state carries over to the next test.
      Dialog.quitRequested = true;
      Phone.frame();
      Phone.press(Phone.LEFT_SOFT);
   }

   @Test
   public void aLevelWithoutTheTargetReturnsToTheMenu() {
      request(5, 4);
      // The unlocked HUD and the cleared pendingLoad show that the request was dropped rather than
      // held for later.
      Phone.frames(1, 40);
      assertFalse(MainCanvas.hud.locked);
      assertFalse(MainCanvas.levelManager.pendingLoad);
      assertFalse(LevelManager.transitionDone);
      Phone.frame();
      // Phone.pixel masks the colour to its low 24 bits, so alpha plays no part.
      assertEquals(1058888, Phone.pixel(20, 170));
      Phone.press(Phone.LEFT_SOFT);
   }
}
