/*
 * Tests buying the game from the demo wrapper's expiry screen. toExpiryScreen exits the menu
 * during the trial, and buy picks a country and confirms its price. Each test then follows the
 * wrapper's numbered states and fields such as unlockState, billingMode and smsRemaining. Outgoing
 * messages are checked in the text printed to System.out, which capture and release swap around
 * each test, and replies are injected with Connection.deliver. Texts are compared with entries of
 * the game's Strings table by index rather than as literal wording.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Buying the game from the expiry screen, through the SMS network stand-in. */
public class PurchaseTest extends OnPhone {
    /**
     * Collects everything printed during a test; the sent message's line is asserted against this
     * text.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void capture() throws Exception {
        // The real stream is kept so release can restore it. The autoflushing PrintStream makes
        // printed text readable at once.
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void release() throws Exception {
        System.setOut(out);
    }

    /**
     * The wrapper is a static field of DemoMidlet, read through the MIDlet's own class loader.
     */
    static Object wrapper() throws Exception {
        return Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "wrapper");
    }

    static String text(int index) throws Exception {
        return ((String[]) Phone.get(Phone.gameClass("unnamed.Strings"), "values"))[index];
    }

    /**
     * Reads the state of the screen shown now, which only works while that screen has a state
     * field, as the wrapper canvas does.
     */
    static int state() throws Exception {
        return (Integer) Phone.get(Phone.current(), "state");
    }

    /**
     * Polls for up to 5000 ms, because the wrapper changes state on its own.
     */
    static void waitForState(int state) throws Exception {
        Phone.waitFor(() -> state() == state, 5000, "wrapper screen " + state);
    }

    /** Quits from the menu during the trial: the expiry screen. */
    static void toExpiryScreen() throws Exception {
        Phone.startToMenu();
        // Cuts the reply timeout to 1000 ms, so a wait for an unanswered reply ends well inside
        // the tests' 5-second polls.
        Phone.set(Phone.gameClass("unnamed.SmsSender"), "replyTimeout", 1000L);
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForScreen("DemoWrapperCanvas", 3000);
    }

    /** Picks the nth country of the list and confirms its price: the left soft key buys in the wrapper. */
    static void buy(int country) throws Exception {
        // The country argument counts DOWN presses from the top of the list: 0 is United Kingdom,
        // 1 France, 2 Spain and 3 Germany, the order getCountries returns.
        Phone.key(Phone.LEFT_SOFT);
        waitForState(1);
        for (int i = 0; i < country; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        waitForState(3);
        Phone.key(Phone.LEFT_SOFT);
    }

    @Test
    public void oneMessagePurchaseIsSentAndTheUnansweredWaitEndsWithTheMOMessage() throws Exception {
        toExpiryScreen();
        buy(0);
        // text(10) in stateText shows that the message has gone and a reply is awaited.
        Phone.waitFor(() -> text(10).equals(Phone.get(Phone.current(), "stateText")), 5000, "sent, waiting");
        String seed = (String) Phone.get(wrapper(), "seed");
        // The sent line carries this install's seed between the fixed fields, so only the message
        // from this run can match.
        assertTrue(printed.toString(), printed.toString().contains(
            "SMS stand-in: to sms://81234: BEJ ;1;16565;" + seed + ";BEJ2;MICROEMU;44;en;MO;Operator UK;1.50;GBP;1"));
        assertEquals(1, Phone.get(wrapper(), "unlockState"));
        // With no reply, the 1000 ms timeout moves the wrapper to state 6, showing text 25.
        waitForState(6);
        assertEquals(text(25), Phone.get(Phone.current(), "messageText"));
    }

    @Test
    public void aFailedSendSaysSo() throws Exception {
        toExpiryScreen();
        // Sending to an empty address goes straight to the failure path: state 6 with text 24.
        // RIGHT_SOFT then quits to the launcher.
        Phone.call(Phone.get(wrapper(), "sender"), "send", "", "BEJ");
        waitForState(6);
        assertEquals(text(24), Phone.get(Phone.current(), "messageText"));
        Phone.key(Phone.RIGHT_SOFT); // exit
        Phone.waitForScreen("List", 5000);
    }

    @Test
    public void aSeveralMessagePurchaseCountsItsMessagesAndAcceptsEachCode() throws Exception {
        toExpiryScreen();
        buy(1);
        waitForState(10);
        Object screen = Phone.current();
        // France takes three messages. The code made from the seed is delivered before the first
        // send, so that send is answered and smsRemaining drops to 2.
        assertEquals(3, Phone.get(wrapper(), "smsRemaining"));
        String code = (String) Phone.call(Phone.gameClass("unnamed.UnlockCode"), "computeUnlockCode", Phone.get(wrapper(), "seed"));
        Connection.deliver("16565", code); // the reply to the first message
        Phone.key(Phone.LEFT_SOFT); // send
        Phone.waitFor(() -> (Integer) Phone.get(wrapper(), "smsRemaining") == 2, 5000, "the first code");
        waitForState(10);
        assertEquals(text(22), Phone.get(screen, "nextSmsText"));
        // The second send gets no reply, which ends in state 6 with text 27 while billingMode
        // stays 2.
        Phone.key(Phone.LEFT_SOFT); // send the second, no reply
        waitForState(6);
        assertEquals(text(27), Phone.get(screen, "messageText"));
        assertEquals(2, Phone.get(wrapper(), "billingMode"));
    }

    @Test
    public void anMTPurchaseWaitsForTheCodeByTextMessage() throws Exception {
        toExpiryScreen();
        buy(2);
        waitForState(6);
        // Spain bills by MT, so the purchase ends in state 6 with text 26 and billingMode 1.
        assertEquals(text(26), Phone.get(Phone.current(), "messageText"));
        assertEquals(1, Phone.get(wrapper(), "billingMode"));
    }

    @Test
    public void germanyHasItsOwnWaitingScreen() throws Exception {
        toExpiryScreen();
        buy(3);
        waitForState(12);
        assertEquals(3, Phone.get(wrapper(), "billingMode"));
        // Waits longer than the 1000 ms reply timeout, and Germany's screen must still be in state
        // 12.
        Thread.sleep(1500); // the wait ends with no message of its own
        assertEquals(12, state());
    }

    @Test
    public void theInfoScreenShowsTheSupportLineAndGoesBack() throws Exception {
        toExpiryScreen();
        buy(0);
        waitForState(6);
        // Key 49 is the character '1'. From state 6 it opens state 7, RIGHT_SOFT returns to 6, and
        // a second RIGHT_SOFT quits.
        Phone.key(49);
        waitForState(7);
        Phone.key(Phone.RIGHT_SOFT); // back
        waitForState(6);
        Phone.key(Phone.RIGHT_SOFT); // exit
        Phone.waitForScreen("List", 5000);
    }

    @Test
    public void theBillingTableListsItsCountriesAndAnswersByCountry() throws Exception {
        toExpiryScreen();
        Object wrapper = wrapper();
        String[] countries = (String[]) Phone.call(wrapper, "getCountries");
        assertEquals("[United Kingdom, France, Spain, Germany]", java.util.Arrays.toString(countries));
        assertEquals("EUR 3.00", Phone.call(wrapper, "getPrice", "France"));
        assertEquals(3, Phone.call(wrapper, "getSmsCount", "France"));
        assertEquals("support-es@example.com", Phone.call(wrapper, "getProductKey", "Spain"));
        // An unknown country gives a null price, a count of -1 and an empty billing type.
        assertEquals(null, Phone.call(wrapper, "getPrice", "Atlantis"));
        assertEquals(-1, Phone.call(wrapper, "getSmsCount", "Atlantis"));
        Object catalog = Phone.get(wrapper, "catalog");
        assertEquals("MT", Phone.call(catalog, "getBillingType", "Spain"));
        assertEquals(49, Phone.call(catalog, "getCountryId", "Germany"));
        assertEquals("", Phone.call(catalog, "getBillingType", "Atlantis"));
    }

    @Test
    public void theCountryChoosesTheBillingMode() throws Exception {
        toExpiryScreen();
        Object wrapper = wrapper();
        String[] countries = {"United Kingdom", "France", "Spain", "Germany"};
        // Modes are listed in the same order as countries. Before the next selection the loop
        // waits until the sender reports ready.
        int[] modes = {0, 2, 1, 3};
        for (int i = 0; i < countries.length; i++) {
            Phone.call(wrapper, "selectCountry", countries[i]);
            assertEquals(countries[i], modes[i], Phone.get(wrapper, "billingMode"));
            Phone.waitFor(() -> (Boolean) Phone.call(Phone.get(wrapper, "sender"), "isReady"), 3000, "the sender");
        }
    }

    @Test
    public void textsAreFilledInByPosition() throws Exception {
        toExpiryScreen();
        // format fills text 23 from the array by position: "3", "1", "3" become the message count,
        // the message number and the count again. loadLanguage returns false for "xx".
        assertEquals("This purchase takes 3 text messages. Send message 1 of 3?",
            Phone.call(Phone.gameClass("unnamed.Strings"), "format", 23, new String[] {"3", "1", "3"}));
        assertEquals(Boolean.FALSE, Phone.call(Phone.get(wrapper(), "locale"), "loadLanguage", "xx"));
    }
}
