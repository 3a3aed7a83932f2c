/*
 * Checks that drawString shows the loaded language's text for an id, and that showText wraps a
 * long text without losing any word.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EffectQueueTest {

   @BeforeClass
   public static void start() throws InterruptedException {
      Phone.takeOver();
   }

   /**
    * The pixels of what draw paints on a black 120x20 image.
    */
   private static int[] pixels(boolean reference, String text, int id) {
      Image image = Image.createImage(120, 20);
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 120, 20);
      // The reference draws the expected string in plain white in the same small bold system font.
      // On the black ground the black outline from drawString is invisible, so both images match
      // pixel for pixel when the texts agree.
      if(reference) {
         g.setFont(Font.getFont(0, 1, 8));
         g.setColor(16777215);
         g.drawString(text, 60, 2, 17);
      } else {
         MainCanvas.textRenderer.drawString(g, id, 60, 2, 17);
      }
      int[] rgb = new int[120 * 20];
      image.getRGB(rgb, 0, 120, 0, 0, 120, 20);
      return rgb;
   }

   @Test
   public void drawStringDrawsTheTextOfTheIdInTheChosenLanguage() {
      Dialog.language = 0;
      MainCanvas.textRenderer.loadText();
      assertArrayEquals(pixels(true, "Continue", 0), pixels(false, null, 3));
      Dialog.language = 1;
      MainCanvas.textRenderer.loadText();
      assertArrayEquals(pixels(true, "Continuer", 0), pixels(false, null, 3));
      // Id 20 holds accented letters, so this checks the UTF-8 decoding in loadText.
      assertArrayEquals(pixels(true, "Médaille d'or !", 0), pixels(false, null, 20));
   }

   @Test
   public void theTextBoxWrapsALongTextIntoLinesOfItsWidth() {
      Dialog.language = 0;
      MainCanvas.textRenderer.loadText();
      MainCanvas.textRenderer.showText(-1, 112, 0, 0, 200, 100, 160, 120);
      Font font = Font.getFont(0, 1, 8);
      StringBuffer joined = new StringBuffer();
      assertTrue(MainCanvas.textRenderer.lines.size() > 3);
      for(int i = 0; i < MainCanvas.textRenderer.lines.size(); ++i) {
         String line = (String)MainCanvas.textRenderer.lines.elementAt(i);
         // 192 is the box width of 200 less the 8 pixels that showText leaves for margins.
         assertTrue(font.stringWidth(line) <= 192);
         // Joining the lines with single spaces must give back the text exactly, so no word was
         // dropped or split.
         joined.append(i == 0 ? "" : " ").append(line);
      }
      assertEquals("Press the arrow that matches each note as it reaches the box: 4 left, 6 right, 8 down, 2 up. Hits fill the energy bar; a full bar raises the level. Play until the time runs out.", joined.toString());
   }
}
