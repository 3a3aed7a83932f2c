package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that MainCanvas runs in game states 4 to 8: started with init, then updated and drawn
 * each frame until it is finished, when its score goes to the result screen.
 */
public interface Scene {

   void init(int x, int y, int flags);

   void update();

   void draw(Graphics g, LayerSet layers);

   boolean isFinished();

   int getScore();
}
