package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The freestyle challenge of stage 1, played from the menu: its notes are read to aim the keys.
 */
public class RhythmGameTest {

   /** The key of each note direction: left, right, down, up. */
   private static final int[] keys = {Phone.LEFT, Phone.RIGHT, Phone.DOWN, Phone.UP};
   private static RhythmGame scene;
   private static int[][] notes;

   @BeforeClass
   public static void play() throws Exception {
      Phone.toMenu();
      scene = Phone.enter(0, 0, 5);
      Phone.untilPlay(scene);
      Field field = RhythmGame.class.getDeclaredField("notes");
      field.setAccessible(true);
      notes = (int[][])field.get(scene);
   }

   /**
    * Paints until the tap note nearest the hit line will be low to high from it after the next
    * update: the one that a key then judges.
    */
   private static int[] tapNoteAt(int low, int high) {
      for(int frame = 0; frame < 500; ++frame) {
         int[] nearest = null;
         for(int i = 0; i < notes.length; ++i) {
            if(notes[i][0] == 2 && (nearest == null || distance(notes[i]) < distance(nearest))) {
               nearest = notes[i];
            }
         }
         if(nearest != null && distance(nearest) >= low && distance(nearest) < high) {
            return nearest;
         }
         Phone.frame();
      }
      fail("no tap note came to the line");
      return null;
   }

   private static int distance(int[] note) {
      return Math.abs(60 - (note[3] - note[5]));
   }

   @Test
   public void theRightDirectionAtTheLineScoresAndRaisesEnergy() {
      int[] note = tapNoteAt(0, 8);
      int score = scene.score;
      int energy = scene.energy;
      Phone.press(keys[note[1]]);
      assertEquals(3, note[0]);
      assertEquals(score + 30 + 2 * scene.level, scene.score);
      assertEquals(energy + 17, scene.energy);
   }

   @Test
   public void theWrongDirectionOrAFarNoteIsAScratch() {
      int[] note = tapNoteAt(0, 8);
      int score = scene.score;
      int damage = scene.damage;
      Phone.press(keys[(note[1] + 1) % 4]);
      assertEquals(6, note[0]);
      assertEquals(score, scene.score);
      assertEquals(damage + 8, scene.damage);
      note = tapNoteAt(24, 32);
      Phone.press(keys[note[1]]);
      assertEquals(6, note[0]);
      assertEquals(score, scene.score);
   }

   @Test
   public void fullEnergyChargesAndTheLevelRisesAfterTheChargedStretch() {
      int level = scene.level;
      int goal = scene.levelGoal;
      scene.energy = 100;
      Phone.frame();
      assertTrue(scene.charged);
      for(int frame = 0; frame < 200 && scene.level == level; ++frame) {
         Phone.frame();
      }
      assertEquals(level + 1, scene.level);
      assertFalse(scene.charged);
      assertEquals(0, scene.energy);
      // Targets 4 and 5 start with flag 3: each level adds 4 to the goal.
      assertEquals(goal + 4, scene.levelGoal);
   }
}
