/*
 * Covers unlocking with the code that UnlockCode.computeUnlockCode makes from the wrapper's seed.
 * The code is either typed on the wrapper's code screen at the next start after a pending MT
 * purchase, or delivered as a reply through Connection.deliver. pendingMTPurchase leaves a
 * purchase under way and stops the MIDlet, and the tests then restart it. They check DemoMidlet's
 * isRegistered and released flags, which read false once the game is unlocked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The unlock code: typed in at the next start, or brought by the reply. */
public class UnlockTest extends OnPhone {

    /**
     * The seed is read from the running wrapper, so this only works after a start.
     */
    static String code() throws Exception {
        Object seed = Phone.get(PurchaseTest.wrapper(), "seed");
        return (String) Phone.call(Phone.gameClass("unnamed.UnlockCode"), "computeUnlockCode", seed);
    }

    /**
     * Each char is passed as its character code, so '1' is key 49, which the code screen takes as
     * a typed digit.
     */
    static void type(String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            Phone.key(digit);
        }
    }

    static String typed() throws Exception {
        return Phone.get(Phone.current(), "name").toString();
    }

    /** Buys by MT in Spain and quits while the code is on its way. */
    static void pendingMTPurchase() throws Exception {
        // Spain's purchase bills by MT and waits in state 6 for the code. Stopping there keeps the
        // purchase pending for the next start.
        PurchaseTest.toExpiryScreen();
        PurchaseTest.buy(2);
        PurchaseTest.waitForState(6);
        Phone.stop();
    }

    @Test
    public void theCodeScreenAtTheNextStartTakesDigitsRejectsAWrongCodeAndUnlocksWithTheRightOne() throws Exception {
        pendingMTPurchase();
        Phone.start();
        Phone.waitForScreen("DemoWrapperCanvas", 5000);
        assertEquals(11, PurchaseTest.state());
        type("123");
        // LEFT deletes the last digit, so "123" becomes "12". Of the seven digits then typed, only
        // six fit within eight, so the final '9' is dropped.
        Phone.key(Phone.LEFT); // backspace
        assertEquals("12", typed());
        type("3456789");
        assertEquals("12345678", typed());
        Phone.key(Phone.LEFT_SOFT); // OK
        // A wrong code sets gaveBadName, empties the buffer and stays in state 11.
        assertTrue((Boolean) Phone.get(Phone.current(), "gaveBadName"));
        assertEquals("", typed());
        assertEquals(11, PurchaseTest.state());

        // The right code leads to state 5, and LEFT_SOFT from there goes to the menu. isRegistered
        // is still false after a further restart.
        type(code());
        Phone.key(Phone.LEFT_SOFT);
        PurchaseTest.waitForState(5);
        Phone.key(Phone.LEFT_SOFT); // play
        Phone.waitForScreen("MenuScreen", 15000);
        assertFalse((Boolean) Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "isRegistered"));
        Phone.stop();

        Phone.startToMenu(); // no trial from now on
        assertFalse((Boolean) Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "isRegistered"));
    }

    @Test
    public void leavingTheCodeScreenGoesOnWithTheTrial() throws Exception {
        pendingMTPurchase();
        Phone.start();
        Phone.waitForScreen("DemoWrapperCanvas", 5000);
        // Closing the code screen continues the trial. Exiting later shows state 8 because the
        // purchase is still pending.
        Phone.key(Phone.RIGHT_SOFT); // close
        Phone.waitForScreen("MenuScreen", 15000);
        assertTrue((Boolean) Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "isRegistered"));
        Phone.call(Phone.canvas(), "exit");
        Phone.waitForScreen("DemoWrapperCanvas", 3000);
        assertEquals(8, PurchaseTest.state()); // purchase pending
    }

    @Test
    public void aReplyWithTheCodeUnlocksTheGameAndReturnsToIt() throws Exception {
        PurchaseTest.toExpiryScreen();
        // The reply is delivered before the UK purchase sends, and the purchase still reaches
        // state 5 and unlocks.
        Connection.deliver("16565", code());
        PurchaseTest.buy(0);
        PurchaseTest.waitForState(5);
        Phone.key(Phone.LEFT_SOFT); // play
        Phone.waitForScreen("MenuScreen", 3000);
        assertFalse((Boolean) Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "released"));
        assertFalse((Boolean) Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "isRegistered"));
    }

    @Test
    public void aReplyThatCameWhileTheGameWasClosedIsPickedUpAtTheStart() throws Exception {
        pendingMTPurchase();
        Phone.start();
        Phone.waitForScreen("DemoWrapperCanvas", 5000);
        String code = code();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen("MenuScreen", 15000);
        Phone.stop();
        // Delivered while the MIDlet is stopped, so only the next start can pick the reply up, and
        // it reaches the menu unlocked.
        Connection.deliver("16565", code);
        Phone.startToMenu();
        assertFalse((Boolean) Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "isRegistered"));
    }

    @Test
    public void onlyTheCodeMadeFromTheStoredSeedIsValid() throws Exception {
        PurchaseTest.toExpiryScreen();
        Object wrapper = PurchaseTest.wrapper();
        // With the seed fixed at "12345678", only its own eight-digit code is valid. Another code
        // and null are rejected, and so is the same code once the seed changes by one digit.
        Phone.set(wrapper, "seed", "12345678");
        String code = (String) Phone.call(Phone.gameClass("unnamed.UnlockCode"), "computeUnlockCode", "12345678");
        assertEquals(8, code.length());
        assertTrue((Boolean) Phone.call(wrapper, "isKeyValid", code));
        assertFalse((Boolean) Phone.call(wrapper, "isKeyValid", "87654321"));
        assertFalse((Boolean) Phone.call(wrapper, "isKeyValid", (Object) null));
        Phone.set(wrapper, "seed", "12345679");
        assertFalse((Boolean) Phone.call(wrapper, "isKeyValid", code));
    }
}
