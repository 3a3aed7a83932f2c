/*
 * Tests medals, rank insertion, best scores and stage unlocking, all held in ResultScreen's static
 * tables. The game is taken over once for the class. Before each test the rank table is reset,
 * best scores become zeros for 3 stages by 4 tables, the stage is set to 0, the dialog is closed
 * and the team select screen is active. This way begin and insertRank always start from the same
 * defaults.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResultScreenTest {

   @BeforeClass
   public static void start() throws InterruptedException {
      Phone.takeOver();
   }

   @Before
   public void freshTables() {
      ResultScreen.resetRankTable();
      ResultScreen.bestScores = new int[3][4];
      LevelManager.stage = 0;
      Dialog.dialogOpen = false;
      MainCanvas.activeScreen = MainCanvas.teamSelectScreen;
   }

   @Test
   public void medalsFollowTheStageThresholds() {
      // These cases show stage 0's thresholds: 1500 for gold, 1000 for silver and 500 for bronze,
      // with each medal also earning the ones below it; 499 earns none.
      int[] scores = {1500, 1000, 500, 499};
      boolean[][] medals = {{true, true, true}, {false, true, true}, {false, false, true}, {false, false, false}};
      for(int i = 0; i < scores.length; ++i) {
         MainCanvas.resultScreen.begin(scores[i]);
         assertEquals(50, MainCanvas.gameState);
         assertArrayEquals(medals[i], new boolean[]{ResultScreen.goldEarned, ResultScreen.silverEarned, ResultScreen.bronzeEarned});
      }
   }

   @Test
   public void aSilverMedalIsShownAsLongAsAGoldOne() throws Exception {
      // state is private, so it is read through reflection.
      Field state = ResultScreen.class.getDeclaredField("state");
      state.setAccessible(true);
      MainCanvas.resultScreen.begin(1000);
      int shown = 0;
      // update is stepped until state 9, with a cap of 200 steps; a score of 1000 earns silver
      // only, yet state 2 must last 31 updates.
      for(int i = 0; i < 200 && state.getInt(MainCanvas.resultScreen) != 9; ++i) {
         MainCanvas.resultScreen.update();
         if(state.getInt(MainCanvas.resultScreen) == 2) {
            ++shown;
         }
      }
      assertEquals(31, shown);
   }

   @Test
   public void aResultWithADialogOpenIsSkipped() {
      // With a dialog open, begin goes to state 2 and records nothing. The default 4000 stays in
      // table 0 at index 1, and the best score stays 0.
      Dialog.dialogOpen = true;
      MainCanvas.resultScreen.begin(4500);
      assertEquals(2, MainCanvas.gameState);
      assertEquals(4000, ResultScreen.rankEntries[0][1][1]);
      assertEquals(0, ResultScreen.bestScores[0][0]);
   }

   @Test
   public void aNewScoreGoesInOrderAndMovesTheLowerOnesDown() {
      // A new 4000 goes above the entry that already holds 4000, and that entry moves down to
      // index 2.
      ResultScreen.insertRank(0, 4000, 131);
      assertTrue(ResultScreen.hasNewRank);
      assertEquals(1, ResultScreen.insertedIndex);
      assertArrayEquals(new int[]{130, 5000}, ResultScreen.rankEntries[0][0]);
      assertArrayEquals(new int[]{131, 4000}, ResultScreen.rankEntries[0][1]);
      assertArrayEquals(new int[]{129, 4000}, ResultScreen.rankEntries[0][2]);
      // A score of 100 is below every kept entry, so no rank is flagged and the table is
      // unchanged.
      ResultScreen.insertRank(0, 100, 131);
      assertFalse(ResultScreen.hasNewRank);
      assertArrayEquals(new int[]{129, 4000}, ResultScreen.rankEntries[0][2]);
   }

   @Test
   public void theBestScoreIsKeptPerStageAndTableEvenOffTheRanking() {
      // In stage 1, table 2, the best score keeps the maximum: 150 does not replace 200. The other
      // stages and tables stay 0, and neither score reaches the rank table's 3000.
      LevelManager.stage = 1;
      ResultScreen.insertRank(2, 200, 131);
      ResultScreen.insertRank(2, 150, 131);
      assertEquals(200, ResultScreen.bestScores[1][2]);
      assertEquals(0, ResultScreen.bestScores[1][1]);
      assertEquals(0, ResultScreen.bestScores[0][2]);
      assertEquals(3000, ResultScreen.rankEntries[2][2][1]);
   }

   @Test
   public void aStageIsUnlockedByGoldInAllFourTablesOfTheStageBefore() {
      // Stage 0's four best scores must each be at least 1500; a single 1499 keeps the next stage
      // locked.
      ResultScreen.bestScores[0] = new int[]{1500, 1500, 2000, 1500};
      assertTrue(ResultScreen.isTierUnlocked(0));
      ResultScreen.bestScores[0][3] = 1499;
      assertFalse(ResultScreen.isTierUnlocked(0));
   }
}
