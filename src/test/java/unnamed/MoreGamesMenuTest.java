/*
 * Tests the more-games menu against JAD properties that each test sets itself. The class setup
 * takes over the phone, loads the texts and replaces the emulator with a dynamic proxy. The proxy
 * answers getAppProperty from the jad map when the map holds the key, records each platformRequest
 * and returns false, and forwards every other call to the real emulator. Before each test both
 * collections are emptied, the menu is enabled and the game is marked as running. Keys go through
 * the key helper so that the menu's update runs while the key is down.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The product menu as the JAD's properties set it up. The emulator is wrapped so that a test can
 * change a property and see the links the menu asks the phone to open.
 */
public class MoreGamesMenuTest {

   /**
    * Keys missing from this map fall through to the real emulator, so a cleared map means
    * game.jad's own values.
    */
   private static final Map<String, String> jad = new HashMap<String, String>();
   /**
    * The URLs passed to platformRequest, in call order; tests read them by index.
    */
   private static final Vector<Object> requests = new Vector<Object>();

   @BeforeClass
   public static void start() throws InterruptedException {
      Phone.takeOver();
      MainCanvas.textRenderer.loadText();
      // The real emulator is captured before the swap so that the handler can still forward to it.
      final MicroEmulator host = MIDletBridge.getMicroEmulator();
      MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
         if(method.getName().equals("getAppProperty") && jad.containsKey(args[0])) {
            return jad.get(args[0]);
         }
         if(method.getName().equals("platformRequest")) {
            requests.addElement(args[0]);
            // Under MIDP, false tells the MIDlet that it need not exit before the request is
            // served.
            return false;
         }
         return method.invoke(host, args);
      }));
   }

   @Before
   public void theGamesJad() {
      jad.clear();
      requests.clear();
      MoreGamesMenu.disabled = false;
      MainCanvas.gameRunning = true;
   }

   /**
    * The key is held only across one update; the result is update's return value, which the tests
    * read as the menu having finished.
    */
   private static boolean key(MoreGamesMenu menu, int key) {
      Phone.canvas.keyPressed(key);
      boolean done = menu.update();
      Phone.canvas.keyReleased(key);
      return done;
   }

   @Test
   public void mgImplSetsTheModeOrDisablesTheMenu() {
      // The MIDP-1.0 cases come last: that profile, once seen, stays.
      String[][] cases = {{"static", "MIDP-2.0", "1"}, {"WAP", "MIDP-2.0", "2"}, {"wapstatic", "MIDP-2.0", "3"}, {"off", "MIDP-2.0", "0"}, {null, "MIDP-2.0", "0"}, {"shop", "MIDP-2.0", "0"}, {"wapstatic", "MIDP-1.0", "1"}, {"wap", "MIDP-1.0", "0"}};
      // disabled is static, so it is reset for each case, or one disabling case would carry over
      // into the rest. For example, wapstatic gives mode 3 under MIDP-2.0 but 1 under MIDP-1.0,
      // and wap under MIDP-1.0 disables the menu.
      for(int i = 0; i < cases.length; ++i) {
         MoreGamesMenu.disabled = false;
         jad.put("MG_Impl", cases[i][0]);
         jad.put("MicroEdition-Profile", cases[i][1]);
         MoreGamesMenu menu = new MoreGamesMenu(NovusMidlet.instance);
         // The MG_Impl value is used as the assertion message so that a failure names its case.
         // For the null case the key is present and mapped to null, so the proxy returns null
         // instead of the emulator's value.
         assertEquals(cases[i][0], cases[i][2].equals("0"), MoreGamesMenu.disabled);
         assertEquals(cases[i][0], Integer.parseInt(cases[i][2]), menu.purchaseMode);
      }
   }

   @Test
   public void theProductListKeepsKnownCodesWithTheirTextsAndLinks() {
      jad.put("MG_PRODUCTS", "F08,ABC,TET,LOG");
      MoreGamesMenu menu = new MoreGamesMenu(NovusMidlet.instance);
      // The unknown code ABC is dropped; the known codes keep their order, paired with their title
      // and description text ids.
      assertArrayEquals(new String[]{"F08", "TET", "LOG"}, menu.productIds);
      assertArrayEquals(new int[]{91, 97, 144}, menu.titleIds);
      assertArrayEquals(new int[]{92, 98, 145}, menu.descriptionIds);
      // hasBuy and hasCatalog are static and indexed like productIds.
      assertArrayEquals(new boolean[]{true, false, false}, MoreGamesMenu.hasBuy);
      assertArrayEquals(new boolean[]{true, true, true}, MoreGamesMenu.hasCatalog);
      // An empty product list only sets the static disabled flag, so the new menu itself is not
      // kept.
      jad.put("MG_PRODUCTS", "");
      new MoreGamesMenu(NovusMidlet.instance);
      assertTrue(MoreGamesMenu.disabled);
   }

   @Test
   public void buyAndCatalogueAskBeforeLeavingAndTheSoftKeyGoesBack() {
      // MG_PRODUCTS is not set here, so the product list comes from game.jad through the proxy.
      MoreGamesMenu menu = new MoreGamesMenu(NovusMidlet.instance);
      menu.reset();
      // FIRE only opens the confirmation, and RIGHT_SOFT declines it; neither step ends the menu
      // or makes a request.
      assertFalse(key(menu, Phone.FIRE));
      assertTrue(((String)MainCanvas.textRenderer.lines.elementAt(0)).startsWith("Leave the game"));
      assertFalse(key(menu, Phone.RIGHT_SOFT));
      assertTrue(requests.isEmpty());
      key(menu, Phone.FIRE);
      // LEFT_SOFT confirms: the buy link is requested and gameRunning is cleared.
      key(menu, Phone.LEFT_SOFT);
      assertEquals("http://localhost:8080/buy/F08", requests.elementAt(0));
      assertFalse(MainCanvas.gameRunning);

      // Confirming a link cleared gameRunning, so it is set again before the next case.
      MainCanvas.gameRunning = true;
      menu.reset();
      // DOWN moves from the buy link to the catalogue on the same product.
      key(menu, Phone.DOWN);
      key(menu, Phone.FIRE);
      key(menu, Phone.LEFT_SOFT);
      assertEquals("http://localhost:8080/catalogue", requests.elementAt(1));

      // TET has no buy link: its catalogue is taken.
      menu.reset();
      key(menu, Phone.RIGHT);
      key(menu, Phone.RIGHT);
      key(menu, Phone.FIRE);
      key(menu, Phone.LEFT_SOFT);
      // A size of 3 shows that the third confirmation made exactly one request.
      assertEquals(3, requests.size());
      assertEquals("http://localhost:8080/catalogue", requests.elementAt(2));
      menu.reset();
      // With no dialog open, RIGHT_SOFT finishes the menu.
      assertTrue(key(menu, Phone.RIGHT_SOFT));
   }

   @Test
   public void theStaticModeOnlyShowsTheCatalogueMessage() {
      jad.put("MG_Impl", "static");
      MoreGamesMenu menu = new MoreGamesMenu(NovusMidlet.instance);
      menu.reset();
      key(menu, Phone.FIRE);
      assertTrue(((String)MainCanvas.textRenderer.lines.elementAt(0)).startsWith("Find more games"));
      // In static mode the first RIGHT_SOFT closes the message and the second finishes the menu;
      // no link is ever requested.
      assertFalse(key(menu, Phone.RIGHT_SOFT));
      assertTrue(key(menu, Phone.RIGHT_SOFT));
      assertTrue(requests.isEmpty());
   }
}
