/*
 * Drives the MIDlet's main menu in MicroEmulator through the Phone helper. Each test starts the
 * game on empty record stores, presses key codes, waits for a screen class by name, and then reads
 * fields or calls methods on the game's objects by reflection. Scene 0 holds the menu screen and
 * scene 1 holds the records with the high score and the option flags, so the assertions check what
 * the keys changed there. Every key that opens a screen is followed by a wait for that screen
 * before the next key, because the game switches screens on its own threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's jobs, through the MIDlet running in MicroEmulator. */
public class MenuTest extends OnPhone {

    /**
     * Looked up again on each call, so a test sees the menu screen object the game holds at that
     * moment rather than a cached one.
     */
    private static Object menuScreen() throws Exception {
        return Phone.get(Phone.scene(0), "menuScreen");
    }

    /**
     * Reads the textBox of whatever screen is shown now; String.valueOf turns a null text into
     * "null" instead of throwing.
     */
    private static String dialogText() throws Exception {
        Object box = Phone.get(Phone.current(), "textBox");
        return String.valueOf(Phone.get(box, "text"));
    }

    @Test
    public void startShowsTheSplashThenTheMenuWithTheSavedHighScore() throws Exception {
        // The clock starts before start(), so the check below measures the splash's whole stay
        // plus the loading up to the menu.
        long started = System.currentTimeMillis();
        Phone.start();
        Phone.waitForScreen("SplashScreen", 5000);
        Phone.waitForScreen("MenuScreen", 15000);
        // The splash and the loading together must take at least 6000 ms; a menu that appears
        // sooner fails the test.
        assertTrue(System.currentTimeMillis() - started >= 6000);
        // The menu's value follows updateHighScore on the records, so a score set there shows up
        // on the menu screen.
        Phone.call(Phone.scene(1), "updateHighScore", 4321);
        assertEquals(4321, Phone.get(menuScreen(), "value"));
    }

    @Test
    public void arrowsMoveOverTheSevenButtonsAsTheNavigationTableSays() throws Exception {
        Phone.startToMenu();
        // Each pair is a key and the button index expected after it. The second and third RIGHT
        // both leave 2, so moving right from 2 stays on 2; the last UP from 3 returns to 0.
        int[][] moves = {{Phone.RIGHT, 1}, {Phone.RIGHT, 2}, {Phone.RIGHT, 2}, {Phone.DOWN, 5}, {Phone.DOWN, 6},
            {Phone.LEFT, 4}, {Phone.UP, 3}, {Phone.RIGHT, 5}, {Phone.UP, 2}, {Phone.LEFT, 1}, {Phone.DOWN, 3}, {Phone.UP, 0}};
        for (int[] move : moves) {
            Phone.key(move[0]);
            assertEquals(move[1], Phone.get(menuScreen(), "selected"));
        }
        // Key code 56 is the character '8', which the menu takes as down: from button 0 it selects
        // 3.
        Phone.key(56); // 8 is down
        assertEquals(3, Phone.get(menuScreen(), "selected"));
    }

    @Test
    public void optionsSaveOnTheLeftKeyAndRevertOnTheRight() throws Exception {
        Phone.startToMenu();
        Object records = Phone.scene(1);
        // The flag indexes are read before any key, so the asserts test those flags whatever their
        // numbers are.
        byte sound = (Byte) Phone.get(records, "soundIndex");
        byte vibrate = (Byte) Phone.get(records, "vibrateIndex");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("Dialog", 3000);
        // First pass: FIRE toggles the first option, then RIGHT_SOFT cancels. Both the sound flag
        // and the options menu's first check must still be set afterwards.
        Phone.key(Phone.FIRE); // sound off
        Phone.key(Phone.RIGHT_SOFT); // cancel
        Phone.waitForScreen("MenuScreen", 3000);
        assertTrue((Boolean) Phone.call(records, "isFlagSet", sound));
        assertTrue((Boolean) Phone.call(Phone.get(records, "optionsMenu"), "isChecked", 0));

        // The selection is still on the options button, so FIRE reopens the dialog without moving.
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // vibrate off
        Phone.key(Phone.LEFT_SOFT); // save
        Phone.waitForScreen("MenuScreen", 3000);
        // The second pass saves: the vibrate toggle reaches the records, while sound stays set
        // because the cancelled toggle from the first pass was not kept.
        assertTrue((Boolean) Phone.call(records, "isFlagSet", sound));
        assertFalse((Boolean) Phone.call(records, "isFlagSet", vibrate));
    }

    @Test
    public void helpListsTheDescriptorsTopicsAndShowsEachTopicsText() throws Exception {
        Phone.startToMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("Dialog", 3000);
        Object list = Phone.current();
        Object[] labels = (Object[]) Phone.get(list, "labels");
        // The list has four labels, matching the four Menu-Help items read in
        // helpItemsComeFromTheCountedListAttribute; each label text ends with a newline.
        assertEquals(4, labels.length);
        assertEquals("Controls\n", Phone.get(labels[1], "text"));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT_SOFT);
        // The topic may open as another screen of the same class, so the wait compares object
        // identity with the list rather than the class name.
        Phone.waitFor(() -> Phone.current() != list, 3000, "the topic's text");
        assertTrue(dialogText(), dialogText().contains("soft key"));
        Phone.key(Phone.LEFT_SOFT); // back to the list
        Phone.waitFor(() -> Phone.current() == list, 3000, "the topic list");
        Phone.key(Phone.RIGHT_SOFT); // back to the menu
        Phone.waitForScreen("MenuScreen", 3000);

        // HelpScreen's instance can be told directly to show a screen. With 3 and the two strings,
        // the shown screen must be its progressScreen object.
        Object screens = Phone.call(Phone.gameClass("unnamed.HelpScreen"), "getInstance");
        Phone.call(screens, "showScreen", Phone.scene(0), (byte) 3, "Please wait", "Loading...");
        // A fixed sleep rather than a poll, because the display switches asynchronously and no
        // screen name is awaited here.
        Thread.sleep(500);
        assertSame(Phone.get(screens, "progressScreen"), Phone.current());
    }

    @Test
    public void creditsFillInTheVersionAndTheBuild() throws Exception {
        Phone.startToMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("Dialog", 3000);
        // The dialog can appear before its text is filled in, hence a second wait until "Version"
        // is present.
        Phone.waitFor(() -> dialogText().contains("Version"), 3000, "the credits text");
        assertTrue(dialogText(), dialogText().contains("Version 1.1.0 (build 1.1.0.0008)"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForScreen("MenuScreen", 3000);
    }

    @Test
    public void resetAsksFirstAndYesClearsTheHighScore() throws Exception {
        Phone.startToMenu();
        Object records = Phone.scene(1);
        // A nonzero score is set first, so that the reset shows as a change to 0.
        Phone.call(records, "updateHighScore", 500);
        // RIGHT_SOFT on the menu asks for a reset. In that dialog RIGHT_SOFT answers no and
        // LEFT_SOFT answers yes.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.RIGHT_SOFT); // no
        Phone.waitForScreen("MenuScreen", 3000);
        assertEquals(500, Phone.get(records, "highScore"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.LEFT_SOFT); // yes
        Phone.waitForScreen("MenuScreen", 3000);
        assertEquals(0, Phone.get(records, "highScore"));
        // A reset clears both the stored score and the value the menu shows.
        assertEquals(0, Phone.get(menuScreen(), "value"));
    }

    @Test
    public void exitAsksFirstAndDuringTheTrialShowsTheBuyScreen() throws Exception {
        Phone.startToMenu();
        // Three DOWN presses and one RIGHT reach the exit button.
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.RIGHT_SOFT); // no
        Phone.waitForScreen("MenuScreen", 3000);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.LEFT_SOFT); // yes
        // During the trial a yes does not quit; it shows the demo wrapper's canvas in state 0.
        Phone.waitForScreen("DemoWrapperCanvas", 3000);
        assertEquals(0, Phone.get(Phone.current(), "state"));
    }

    @Test
    public void exitOnceUnlockedQuits() throws Exception {
        Phone.startToMenu();
        // unlock sets the wrapper's fields directly, so exit takes the quitting path.
        // MicroEmulator's launcher List appearing shows that the MIDlet is gone.
        Phone.unlock();
        Phone.call(Phone.canvas(), "exit");
        Phone.waitForScreen("List", 5000); // MicroEmulator's own launcher: the MIDlet has quit
    }

    @Test
    public void readEntryFindsTheNthEntryAndNoneBeyondTheLast() throws Exception {
        Phone.startToMenu();
        Object canvas = Phone.canvas();
        // Entries 0 and 3 of help.txt have text. Entry 4 is an empty string, entry 9 is null, and
        // a file that does not exist also gives null.
        assertTrue(((String) Phone.call(canvas, "readEntry", "help.txt", 0)).startsWith("Swap two"));
        assertTrue(((String) Phone.call(canvas, "readEntry", "help.txt", 3)).startsWith("A line of 3"));
        assertEquals("", Phone.call(canvas, "readEntry", "help.txt", 4));
        assertEquals(null, Phone.call(canvas, "readEntry", "help.txt", 9));
        assertEquals(null, Phone.call(canvas, "readEntry", "missing.txt", 0));
    }

    @Test
    public void helpItemsComeFromTheCountedListAttribute() throws Exception {
        Phone.startToMenu();
        // getArrayProperty reads the counted Menu-Help attribute into four item names, the last
        // being HELP_SCORING.
        String[] items = (String[]) Phone.call(Phone.canvas(), "getArrayProperty", "Menu-Help");
        assertEquals(4, items.length);
        assertEquals("HELP_SCORING", items[3]);
    }

    @Test
    public void wrapTextBreaksAtSpacesToTheWidthAndKeepsNewLines() throws Exception {
        Phone.startToMenu();
        Object font = Phone.get(Phone.gameClass("unnamed.GameCanvas"), "smallFont");
        // The width is exactly that of "aaaa bbbb", so those two words fit on the first line and
        // "cccc" must wrap. The "\n" before "dd" is kept, and every line ends in "\n".
        int width = (Integer) Phone.call(font, "stringWidth", "aaaa bbbb");
        String wrapped = (String) Phone.call(Phone.gameClass("unnamed.HelpScreen"), "wrapText", "aaaa bbbb cccc\ndd", font, width);
        assertEquals("aaaa bbbb\ncccc\ndd\n", wrapped);

        // A ScrollText with empty text is painted on a new 100 by 40 image; the test passes as
        // long as paint throws nothing.
        Object view = BoardRulesTest.construct("unnamed.ScrollText", Phone.canvas(), font, "", false, 0, 0, 100, 40);
        Object image = Phone.call(Phone.gameClass("javax.microedition.lcdui.Image"), "createImage", 100, 40);
        Phone.call(view, "paint", Phone.call(image, "getGraphics")); // an empty text paints nothing
    }
}
