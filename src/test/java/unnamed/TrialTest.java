/*
 * Runs the demo wrapper's two kinds of trial, chosen by descriptor attributes passed to start:
 * DEMO_TIME sets a clock, and DEMO_MODE EXEC with DEMO_EXEC sets a number of runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The demo wrapper's trial, by time and by runs. */
public class TrialTest extends OnPhone {

    static Object wrapperScreenState() throws Exception {
        return Phone.get(Phone.current(), "state");
    }

    @Test
    public void aTrialByTimeCountsOnlyWhileAGameRunsThenReleasesTheGame() throws Exception {
        Phone.startToMenu("DEMO_TIME: 3");
        // Sleeps past the 3-second trial while on the menu. The menu stays up, so time spent
        // outside a game does not count.
        Thread.sleep(3500);
        assertEquals("MenuScreen", Phone.screen());
        GameTest.pickSpeed(0);
        Phone.waitForScreen("DemoWrapperCanvas", 6000);
        assertEquals(0, wrapperScreenState());
        assertTrue((Boolean) Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "released"));
    }

    @Test
    public void aTrialByRunsEndsAtTheStartAfterTheLastAndKeepsItsCountAcrossRestarts() throws Exception {
        // With DEMO_EXEC 2, the first start plays a game and the second still reaches the menu,
        // where execCount reads 0. The third start stops at wrapper state 0.
        Phone.startToMenu("DEMO_MODE: EXEC", "DEMO_EXEC: 2");
        GameTest.newGame(0);
        Thread.sleep(2000);
        assertEquals("GameCanvas", Phone.screen()); // no clock in this mode
        Phone.stop();
        Phone.startToMenu("DEMO_MODE: EXEC", "DEMO_EXEC: 2");
        assertEquals(0, Phone.get(Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "wrapper"), "execCount"));
        Phone.stop();
        Phone.start("DEMO_MODE: EXEC", "DEMO_EXEC: 2");
        Phone.waitForScreen("DemoWrapperCanvas", 5000);
        assertEquals(0, wrapperScreenState());
        Thread.sleep(1000);
        assertEquals("DemoWrapperCanvas", Phone.screen()); // the game does not load
    }
}
