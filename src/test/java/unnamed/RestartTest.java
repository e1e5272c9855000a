/*
 * Checks what the record store keeps between two runs within one test, and how the game handles a
 * damaged store and a start that fails. Phone.stop ends a run, and the next start reads the same
 * store files, because Phone keeps them under a home directory of this JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** What the game keeps across a restart, and a start that fails. */
public class RestartTest extends OnPhone {

    @Test
    public void theHighScoreAndTheOptionsSurviveARestart() throws Exception {
        Phone.startToMenu();
        // Sets score 2500 and saves with sound off, then stops. The next start must show 2500 in
        // both the records and the menu, with sound cleared and vibrate still set.
        Phone.call(Phone.scene(1), "updateHighScore", 2500);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.FIRE); // sound off
        Phone.key(Phone.LEFT_SOFT); // save
        Phone.waitForScreen("MenuScreen", 3000);
        Phone.stop();

        Phone.startToMenu();
        Object records = Phone.scene(1);
        assertEquals(2500, Phone.get(records, "highScore"));
        assertEquals(2500, Phone.get(Phone.get(Phone.scene(0), "menuScreen"), "value"));
        assertFalse((Boolean) Phone.call(records, "isFlagSet", Phone.get(records, "soundIndex")));
        assertTrue((Boolean) Phone.call(records, "isFlagSet", Phone.get(records, "vibrateIndex")));
    }

    @Test
    public void aBrokenRecordStoreIsResetAndTheErrorDialogSaysSo() throws Exception {
        Phone.startToMenu();
        Phone.call(Phone.scene(1), "updateHighScore", 2500);
        // Deleting record 2 leaves the store incomplete. At the next start a dialog must say it
        // "has been reset", and the high score must be 0.
        RecordStore store = RecordStore.openRecordStore("bejeweled2_rms", false);
        store.deleteRecord(2);
        store.closeRecordStore();
        Phone.stop();

        Phone.start();
        Phone.waitForScreen("Dialog", 15000);
        Object box = Phone.get(Phone.current(), "textBox");
        assertTrue(String.valueOf(Phone.get(box, "text")).contains("has been reset"));
        assertEquals(0, Phone.get(Phone.scene(1), "highScore"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForScreen("MenuScreen", 3000);
    }

    @Test
    public void aStartThatFailsShowsTheErrorFormAndItsExitQuits() throws Exception {
        // A Frame-Rate value of "fast" replaces the descriptor's own and makes the start fail into
        // a Form. Calling commandAction with the MIDlet's exitCommand then quits to the launcher.
        Phone.start("Frame-Rate: fast");
        Phone.waitForScreen("Form", 15000);
        Object form = Phone.current();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Object exit = Phone.get(midlet, "exitCommand");
        assertEquals("Exit", Phone.call(exit, "getLabel"));
        Phone.call(midlet, "commandAction", exit, form);
        Phone.waitForScreen("List", 5000);
    }
}
