/*
 * Checks what the loading after the splash leaves in place, with the game brought to the menu once
 * for the class. One test reads the static sprites and the sprite sheet slots that the game draws.
 * The other loads each of the six songs into a fresh RhythmGame and compares the size of its
 * frames array with the frame count in the song resource's header. It also checks each frame's
 * sprite index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoadingTest {

   @BeforeClass
   public static void toMenu() throws InterruptedException {
      Phone.toMenu();
   }

   @Test
   public void theSplashLoadingLeavesEverySpriteAndSlotThatTheGameDraws() {
      Sprite[] sprites = {MainCanvas.noteArrowSprite, MainCanvas.menuArrowSprite, MainCanvas.medalSprite, MainCanvas.cornerSprite, MainCanvas.lineSprite, MainCanvas.glyphSprite, MainCanvas.glyphSpriteAlt, Dialog.dialogFrame};
      // Each entry is the minimum frame sequence length for the sprite at the same index; a longer
      // sequence still passes.
      int[] frames = {1, 1, 3, 1, 4, 10, 10, 2};
      for(int i = 0; i < sprites.length; ++i) {
         assertTrue(sprites[i].getFrameSequenceLength() >= frames[i]);
      }
      assertEquals(8, MainCanvas.glyphSprite.getWidth());
      assertEquals(16, MainCanvas.glyphSpriteAlt.getWidth());
      // The last slot comes from row 4, column 3 of Camera's direction table rather than from a
      // named layer field.
      int[] slots = {MainCanvas.shadowLayer, MainCanvas.cheerLayer, MainCanvas.sadLayer, MainCanvas.buttonLayer, MainCanvas.markerLayer, Camera.directionTable[4][3]};
      for(int i = 0; i < slots.length; ++i) {
         assertNotNull(MainCanvas.spriteSheet.sprites[slots[i]]);
      }
      assertEquals(4, MainCanvas.spriteSheet.sprites[MainCanvas.sparkLayer].getFrameSequenceLength());
   }

   @Test
   public void eachSongLoadsAsManyFramesAsItsHeaderCountsAndNamesLoadedSlots() throws IOException {
      RhythmGame scene = new RhythmGame();
      // loadLevel's levels that pick songs 1 to 6.
      int[] levels = {1, 2, 0, 5, 7, 9};
      for(int song = 1; song <= 6; ++song) {
         // Only the header is read here: the first int is skipped and the second is the frame
         // count. The stream is closed before loadLevel opens the song itself.
         DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/freestyle_0" + song + ".fs3"));
         in.readInt();
         int count = in.readInt();
         in.close();
         scene.loadLevel(levels[song - 1]);
         // Each frame takes two ints, so a header count of 50 must give 100 ints.
         assertEquals(2 * count, scene.frames.length);
         for(int i = 0; i < scene.frames.length; i += 2) {
            // The top byte of a frame's even int is its sprite sheet slot, and bits 16 to 23 are
            // its frame index. For example, 0x03020000 is slot 3, frame 2, and 2 must be below
            // slot 3's sequence length. Types 0, 5 and 6 are not checked.
            int type = scene.frames[i] >>> 24;
            if(type != 0 && type != 5 && type != 6) {
               assertTrue((scene.frames[i] >> 16 & 255) < MainCanvas.spriteSheet.sprites[type].getFrameSequenceLength());
            }
         }
      }
   }
}
