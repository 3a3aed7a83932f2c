package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in headless MicroEmulator as its Headless runner does: the real MIDlet with
 * game.jad on the project's 320x240 device. Keys are the keypad codes MainCanvas maps.
 */
final class Phone {

   static final int UP = 50;
   static final int DOWN = 56;
   static final int LEFT = 52;
   static final int RIGHT = 54;
   static final int FIRE = 53;
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
   static MainCanvas canvas;
   static Image screen;
   static Graphics g;

   static MainCanvas start() throws InterruptedException {
      Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--device", "device/device.xml", "unnamed.NovusMidlet", "--propertiesjad", "game.jad"});
      while(MainCanvas.gameThread == null) {
         Thread.sleep(20);
      }
      canvas = (MainCanvas)NovusMidlet.display.getCurrent();
      return canvas;
   }

   /**
    * Starts the game, then ends its thread (which saves and quits the MIDlet) so that the test
    * alone paints the frames, on an image of the screen's size.
    */
   static void takeOver() throws InterruptedException {
      start();
      MainCanvas.gameRunning = false;
      MainCanvas.gameThread.join();
      // The MIDlet's end hides the canvas, and hideNotify pauses it.
      for(int i = 0; i < 40 && !MainCanvas.paused; ++i) {
         Thread.sleep(25);
      }
      MainCanvas.paused = false;
      screen = Image.createImage(320, 240);
      g = screen.getGraphics();
   }

   /**
    * Setup in English with the sound off, the splash without its waits, and the loading.
    */
   static void toMenu() throws InterruptedException {
      takeOver();
      press(FIRE);
      press(DOWN);
      press(FIRE);
      frames(0, 1);
      MainCanvas.startTime -= 10000L;
      frames(1, 100);
   }

   static void frame() {
      canvas.paint(g);
   }

   static void press(int key) {
      canvas.keyPressed(key);
      frame();
      canvas.keyReleased(key);
   }

   /**
    * Paints until gameState is state, at most limit frames.
    */
   static void frames(int state, int limit) {
      for(int i = 0; i < limit && MainCanvas.gameState != state; ++i) {
         frame();
      }
      assertEquals(state, MainCanvas.gameState);
   }

   /**
    * From the main menu: Play, the stage, the challenge; then the load, to the scene's state.
    */
   static RhythmGame enter(int stage, int challenge, int state) {
      press(FIRE);
      for(int i = 0; i < stage; ++i) {
         press(DOWN);
      }
      press(FIRE);
      for(int i = 0; i < challenge; ++i) {
         press(DOWN);
      }
      press(FIRE);
      frames(state, 40);
      frame();
      return (RhythmGame)MainCanvas.activeScreen;
   }

   /**
    * Paints until the scene's intro is over and play has begun: an intro starts only 5 s after the
    * one before.
    */
   static void untilPlay(RhythmGame scene) throws InterruptedException {
      if(scene.paused) {
         press(LEFT_SOFT);
      }
      long end = System.currentTimeMillis() + 20000L;
      while(scene.countdown == 35 && System.currentTimeMillis() < end) {
         frame();
         Thread.sleep(5);
      }
   }

   static int pixel(int x, int y) {
      int[] rgb = new int[1];
      screen.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 16777215;
   }
}
