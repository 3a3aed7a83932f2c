/*
 * Tests saving and loading game data and the language on the emulator's record store, which
 * Phone.start sets up in memory. The game is taken over once for the class. Before each test every
 * record store is deleted and the rank and best score tables are reset, so each test starts with
 * no save at all.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The saved game and language on the emulator's record store.
 */
public class SaveTest {

   @BeforeClass
   public static void start() throws InterruptedException {
      Phone.takeOver();
   }

   @Before
   public void noRecords() throws RecordStoreException {
      // Under MIDP, listRecordStores returns null when there are no stores, hence the null check
      // in the loop.
      String[] stores = RecordStore.listRecordStores();
      for(int i = 0; stores != null && i < stores.length; ++i) {
         // The game leaves its stores open after a write.
         RecordStore.openRecordStore(stores[i], false).closeRecordStore();
         RecordStore.deleteRecordStore(stores[i]);
      }
      ResultScreen.resetRankTable();
      ResultScreen.bestScores = new int[3][4];
   }

   @Test
   public void whatIsSavedComesBack() {
      // The values are written through saveGameData and writeSaveRecord and then cleared in
      // memory, so only loadGameData can bring them back.
      MainCanvas.savedMode = 7;
      ResultScreen.rankEntries[2][0] = new int[]{131, 6100};
      ResultScreen.bestScores[1][3] = 2300;
      MainCanvas.saveGameData();
      MainCanvas.writeSaveRecord();
      MainCanvas.savedMode = 0;
      ResultScreen.resetRankTable();
      ResultScreen.bestScores = new int[3][4];
      assertTrue(MainCanvas.loadGameData());
      assertEquals(7, MainCanvas.savedMode);
      assertArrayEquals(new int[]{131, 6100}, ResultScreen.rankEntries[2][0]);
      assertEquals(2300, ResultScreen.bestScores[1][3]);
   }

   @Test
   public void aMissingEmptyOrForeignSaveIsRefused() throws RecordStoreException {
      assertFalse(MainCanvas.loadGameData());

      // A real save is written first, then its record 1 is replaced with four other bytes.
      MainCanvas.writeSaveRecord();
      String name = RecordStore.listRecordStores()[0];
      RecordStore store = RecordStore.openRecordStore(name, false);
      store.setRecord(1, new byte[]{24, 0, 0, 0}, 0, 4);
      store.closeRecordStore();
      ResultScreen.rankEntries[0][0][1] = 9999;
      // The refused record leaves the tables in memory untouched, so 9999 survives.
      assertFalse(MainCanvas.loadGameData());
      assertEquals(9999, ResultScreen.rankEntries[0][0][1]);

      RecordStore.deleteRecordStore(name);
      // An empty store is also refused, but unlike the replaced record it resets the rank table to
      // its defaults, with 5000 at the top.
      RecordStore.openRecordStore(name, true).closeRecordStore();
      assertFalse(MainCanvas.loadGameData());
      assertEquals(5000, ResultScreen.rankEntries[0][0][1]);
   }

   @Test
   public void theLanguageAndSoundChoiceComeBack() {
      // With no stored language, loadLanguage returns -1.
      assertEquals(-1, MainCanvas.loadLanguage());
      Dialog.settingFlag = true;
      // The sound flag is saved along with the language, since loading sets it back to true.
      MainCanvas.saveLanguage((byte)1);
      Dialog.settingFlag = false;
      assertEquals(1, MainCanvas.loadLanguage());
      assertTrue(Dialog.settingFlag);
   }
}
