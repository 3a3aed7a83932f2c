/*
 * Checks how key codes map to MainCanvas's held flags, that releasing a key clears its flag, and
 * that a soft key is read only once per press.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyMapTest {

   private static final boolean[] none = new boolean[6];

   @BeforeClass
   public static void start() throws InterruptedException {
      Phone.takeOver();
   }

   private static boolean[] held() {
      // Indexes 0 to 5 are up, left, right, down, action and fire; check names a flag by this
      // index.
      return new boolean[]{MainCanvas.upHeld, MainCanvas.leftHeld, MainCanvas.rightHeld, MainCanvas.downHeld, MainCanvas.actionHeld, MainCanvas.fireHeld};
   }

   /**
    * Presses each key, checks that it holds only the flag at index, and that release clears it.
    */
   private static void check(int index, int[] keys) {
      for(int i = 0; i < keys.length; ++i) {
         boolean[] expected = new boolean[6];
         if(index >= 0) {
            expected[index] = true;
         }
         Phone.canvas.keyPressed(keys[i]);
         assertArrayEquals("key " + keys[i], expected, held());
         Phone.canvas.keyReleased(keys[i]);
         assertArrayEquals("key " + keys[i], none, held());
      }
   }

   @Test
   public void keypadDigitsAndQwertyLettersHoldTheirFlags() {
      // 48 to 57 are the keypad codes Canvas.KEY_NUM0 to KEY_NUM9. Keys 2, 4, 6, 8 and 5 match the
      // letters t, f, h, b and g, which form a cross on a QWERTY board, and 0 alone holds fire.
      check(0, new int[]{50, 't', 'T'});
      check(1, new int[]{52, 'f', 'F'});
      check(2, new int[]{54, 'h', 'H'});
      check(3, new int[]{56, 'b', 'B'});
      check(4, new int[]{53, 'g', 'G'});
      check(5, new int[]{48});
      // Index -1 expects no flag at all, for the other digits, star (42), pound (35) and the
      // letters near the cross.
      check(-1, new int[]{49, 'r', 51, 'y', 55, 'v', 57, 'n', 42, 35, 'd', 'k', 'm', 'j', 'u'});
   }

   @Test
   public void gameActionsHoldTheirFlags() {
      int[] actions = {Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE};
      for(int i = 0; i < actions.length; ++i) {
         // The Fire game action holds actionHeld, at index 4, and not fireHeld.
         check(i, new int[]{Phone.canvas.getKeyCode(actions[i])});
      }
   }

   @Test
   public void softKeysAreHeldUntilReadOnce() {
      Phone.canvas.keyPressed(Phone.LEFT_SOFT);
      assertTrue(MainCanvas.consumeLeftSoftKey());
      // A second read of the same press returns false.
      assertFalse(MainCanvas.consumeLeftSoftKey());
      Phone.canvas.keyReleased(Phone.LEFT_SOFT);
      Phone.canvas.keyPressed(Phone.RIGHT_SOFT);
      // The right soft key does not count as the left one, but consumeSoftKey reads it.
      assertFalse(MainCanvas.consumeLeftSoftKey());
      assertTrue(MainCanvas.consumeSoftKey());
      Phone.canvas.keyReleased(Phone.RIGHT_SOFT);
      // -11 is the right soft key for left-handed controls, and holds softKeyPressed too.
      Phone.canvas.keyPressed(-11);
      assertTrue(MainCanvas.rightSoftHeld && MainCanvas.softKeyPressed);
      Phone.canvas.keyReleased(-11);
      assertFalse(MainCanvas.rightSoftHeld || MainCanvas.leftSoftHeld || MainCanvas.softKeyPressed);
   }
}
