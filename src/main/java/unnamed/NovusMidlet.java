package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: one full-screen MainCanvas, its music and its game thread.
 */
public final class NovusMidlet extends MIDlet {

   public static NovusMidlet instance;
   public static Display display;
   private MainCanvas canvas;

   public NovusMidlet() {
      instance = this;
   }

   protected final void startApp() {
      // startApp runs again after a pause; the canvas and its thread are made only once.
      if(this.canvas == null) {
         display = Display.getDisplay(this);
         this.canvas = new MainCanvas();
         this.canvas.setFullScreenMode(true);
         display.setCurrent(this.canvas);
         MainCanvas.startMusic();
         this.canvas.startThread();
      }
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }

   public final void quit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
