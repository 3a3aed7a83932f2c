package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads the game one piece per step behind the splash bar, and runs the bar of a level load.
 */
public final class LoadingScreen {

   public static int progress;
   public static boolean loading;

   /**
    * Step 0 to 4 load the sprites and sheet slots, step 5 the saved game; every step from 5 on
    * reports that all is in.
    */
   public final boolean loadStep(Graphics g, LayerSet sheet, int step) {
      switch(step) {
      case 0:
         MainCanvas.noteArrowSprite = load("/note_arrow.png", 16, 16);
         MainCanvas.noteArrowSprite.defineReferencePixel(8, 8);
         MainCanvas.menuArrowSprite = load("/menu_arrow.png", 12, 12);
         MainCanvas.menuArrowSprite.defineReferencePixel(6, 6);
         return false;
      case 1:
         MainCanvas.medalSprite = load("/medals.png", 32, 32);
         MainCanvas.cornerSprite = load("/corner.png", 16, 16);
         MainCanvas.lineSprite = load("/line.png", 8, 2);
         return false;
      case 2:
         MainCanvas.glyphSprite = load("/digits.png", 8, 12);
         MainCanvas.glyphSpriteAlt = load("/digits_big.png", 16, 16);
         Dialog.dialogFrame = load("/dialog_frame.png", 16, 20);
         return false;
      case 3:
         // Slots 1 to 4 are the player animations that the song frames name by their type.
         for(int slot = 1; slot <= 4; ++slot) {
            sheet.sprites[slot] = load("/pose" + slot + ".png", 32, 48);
         }
         return false;
      case 4:
         MainCanvas.shadowLayer = 0;
         MainCanvas.cheerLayer = 5;
         MainCanvas.sadLayer = 6;
         MainCanvas.buttonLayer = 7;
         MainCanvas.markerLayer = 8;
         MainCanvas.sparkLayer = 9;
         sheet.sprites[MainCanvas.shadowLayer] = load("/shadow.png", 32, 8);
         sheet.sprites[MainCanvas.cheerLayer] = load("/cheer.png", 32, 48);
         sheet.sprites[MainCanvas.sadLayer] = load("/sad.png", 32, 48);
         sheet.sprites[MainCanvas.buttonLayer] = load("/button.png", 16, 16);
         sheet.sprites[MainCanvas.markerLayer] = load("/marker.png", 8, 8);
         sheet.sprites[MainCanvas.sparkLayer] = load("/spark.png", 16, 16);
         sheet.sprites[Camera.directionTable[4][3]] = load("/stand.png", 32, 48);
         return false;
      case 5:
         MainCanvas.loadGameData();
         return true;
      default:
         return step > 5;
      }
   }

   private static Sprite load(String name, int frameWidth, int frameHeight) {
      try {
         return new Sprite(Image.createImage(name), frameWidth, frameHeight);
      } catch (IOException e) {
         throw new RuntimeException(name + ": " + e.getMessage());
      }
   }

   /**
    * Starts the load of a level: the bar restarts at 0 and advance fills it.
    */
   public final void begin(int stage, int variant) {
      loading = true;
      progress = 0;
   }

   /**
    * One step of the level load; done when the bar is full at progress 20.
    */
   public final boolean advance() {
      return ++progress >= 20;
   }
}
