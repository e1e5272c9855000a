package unnamed;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that start the MIDlet themselves: each begins with no record stores and quits the MIDlet. */
public abstract class OnPhone {

    @Before
    public void firstStart() {
        // Wiped only before a test, so restarts within one test keep their records.
        Phone.wipe();
    }

    @After
    public void quit() throws Exception {
        Phone.stop();
    }
}
