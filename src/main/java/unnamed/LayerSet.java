package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The sprite sheet: Sprites in fixed slots, drawn in world coordinates relative to a view whose
 * top-left corner is viewX, viewY. begin and end bracket a batch of draws on one Graphics.
 */
public final class LayerSet {

   public Sprite[] sprites = new Sprite[13];
   public int viewX;
   public int viewY;
   public Styles styles = new Styles();
   private Graphics graphics;

   /**
    * Text styles, numbered in the order they are added. Nothing draws with their 11 values, so
    * only the count is kept.
    */
   public static final class Styles {
      private int count;

      public final int addStyle(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k) {
         return this.count++;
      }
   }

   /**
    * Starts a batch on g over a plain pitch, which stands in for the world behind the sprites.
    */
   public final void begin(Graphics g) {
      this.graphics = g;
      g.setColor(1924640);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
   }

   public final void end() {
      this.graphics = null;
   }

   /**
    * Centres the view on the world point cx, cy of the 320x240 screen.
    */
   public final void setPosition(int cx, int cy) {
      this.viewX = cx - 160;
      this.viewY = cy - 120;
   }

   /**
    * Draws frame of the sprite in slot with its reference pixel refX, refY at the world point x, y
    * and the given Sprite transform. layer and reserved are taken as the callers pass them; the
    * sheet draws in call order.
    */
   public final void drawSprite(int slot, int frame, int layer, int x, int y, int refX, int refY, int reserved, int transform) {
      Sprite sprite = this.sprites[slot];
      sprite.setFrame(frame);
      sprite.defineReferencePixel(refX, refY);
      sprite.setTransform(transform);
      sprite.setRefPixelPosition(x - this.viewX, y - this.viewY);
      sprite.paint(this.graphics);
   }

   public final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
   }
}
