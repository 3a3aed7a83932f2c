/*
 * Plays the first start: DOWN then FIRE picks language 1, and DOWN then FIRE on the sound screen
 * turns sound off and reaches state 0 with the French logo. A new Dialog's isSetupDone then reads
 * both choices back over the changed static fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SetupTest {

   @Test
   public void theFirstStartAsksLanguageAndSoundAndTheNextStartSkipsThem() throws InterruptedException {
      Phone.takeOver();
      Phone.frame();
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      assertEquals(9, MainCanvas.gameState);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.frame();
      assertEquals(0, MainCanvas.gameState);
      assertEquals(1, Dialog.language);
      assertFalse(Dialog.settingFlag);
      assertTrue(MainCanvas.frenchLogo);

      Dialog.language = 0;
      Dialog.settingFlag = true;
      assertTrue(new Dialog().isSetupDone());
      assertEquals(1, Dialog.language);
      assertFalse(Dialog.settingFlag);
   }
}
