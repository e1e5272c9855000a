/*
 * Checks the board and timer bar rules on a BoardScreen and a TimerBar built fresh for each test,
 * beside one game scene taken once from the running phone. Fields and methods are reached by name
 * through Phone, so a test can lay out gems directly, run one step such as findMatches or
 * collapseColumns, and read the score, marks and bar share back. Every test starts from a board
 * with no line and no move.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The board's and the timer bar's rules, on a board of their own beside the idle game scene. */
public class BoardRulesTest {
    /**
     * Shared by all tests; only the fields reset in newBoard are restored between them, so the
     * scene's other counters carry over from test to test.
     */
    private static Object game;
    private Object timerBar;
    private Object board;
    /**
     * The board's own grid, indexed [row][column] over 10 rows and 9 columns; writing into it
     * changes the board under test.
     */
    private byte[][] gems;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.wipe();
        Phone.startToMenu();
        game = Phone.scene(2);
    }

    @AfterClass
    public static void quit() throws Exception {
        Phone.stop();
    }

    @Before
    public void newBoard() throws Exception {
        Phone.set(game, "speedLevel", 0);
        Phone.set(game, "score", 0);
        Phone.set(game, "longestMatch", (byte) 0);
        // These bounds match GameState.load for 24-pixel cells: 9 columns make 216 wide, 10 rows
        // make 240 high, and the bar sits 14 above the board.
        timerBar = construct("unnamed.TimerBar", game);
        Phone.call(timerBar, "setBounds", 12, 30, 216, 8);
        Phone.call(timerBar, "load");
        Phone.call(timerBar, "activate", (byte) 0);
        board = construct("unnamed.BoardScreen", game, timerBar, 24);
        Phone.call(board, "setBounds", 12, 44, 216, 240);
        Phone.call(board, "load");
        gems = (byte[][]) Phone.get(board, "gems");
        // Neighbours differ by 2 modulo 7 along a row and by 1 down a column (row 0 reads
        // 0,2,4,6,1,3,5,0,2), so no two adjacent cells hold the same gem.
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 9; c++) {
                gems[r][c] = (byte) ((r + 2 * c) % 7); // no line and no move
            }
        }
    }

    /**
     * Takes the first declared constructor, so the arguments must fit that constructor's
     * parameters in order.
     */
    static Object construct(String name, Object... args) throws Exception {
        Constructor<?> constructor = Phone.gameClass(name).getDeclaredConstructors()[0];
        return constructor.newInstance(args);
    }

    int score() throws Exception {
        return (Integer) Phone.get(game, "score");
    }

    @Test
    public void linesAcrossAndDownAreMarkedAndScoredByLength() throws Exception {
        gems[0][0] = gems[0][1] = gems[0][2] = 5;
        gems[3][8] = gems[4][8] = gems[5][8] = gems[6][8] = 1;
        // A run of three across and a run of four down: without scoring findMatches adds nothing,
        // with scoring it returns the two lines and adds 10 and 20.
        Phone.call(board, "findMatches", false);
        assertEquals(0, score());
        assertEquals(2, Phone.call(board, "findMatches", true));
        assertEquals(10 + 20, score());
        assertEquals((byte) 4, Phone.get(game, "longestMatch"));
        byte[][] marks = (byte[][]) Phone.get(board, "matchMarks");
        // 127 marks a cell as unmatched, so the 3 + 4 cells of the two runs are the 7 marked ones.
        int marked = 0;
        for (byte[] row : marks) {
            for (byte mark : row) {
                marked += mark != 127 ? 1 : 0;
            }
        }
        assertEquals(7, marked);

        // The first two runs are still on the board, so this pass counts three lines and adds 10 +
        // 20 + 50, taking the score from 30 to 110.
        for (int r = 2; r < 9; r++) {
            gems[r][4] = 6; // a run of seven down a column scores as the longest in the table
        }
        assertEquals(3, Phone.call(board, "findMatches", true));
        assertEquals(30 + 30 + 50, score());
        assertEquals((byte) 7, Phone.get(game, "longestMatch"));
    }

    @Test
    public void theHintFindsTheOnlySwapThatMakesALine() throws Exception {
        // A first element of 0 means no swap makes a line on the base board.
        assertEquals(0, ((int[]) Phone.call(board, "findHint"))[0]);
        gems[6][4] = gems[7][4] = 4; // (5,3) is 4: swapping it right makes a line down
        // The hint is {direction, row, column} with 1 a swap to the right; (5,3) holds (5 + 6) % 7
        // = 4, which lands above the 4s at (6,4) and (7,4).
        int[] hint = (int[]) Phone.call(board, "findHint");
        assertArrayEquals(new int[] {1, 5, 3}, hint);
    }

    @Test
    public void aNewDealHasNoLineAndAMove() throws Exception {
        for (int i = 0; i < 5; i++) {
            // State 0 deals a new board; each of five deals must have no line and at least one
            // move.
            Phone.call(board, "onStateChange", (byte) 0);
            assertEquals(0, Phone.call(board, "findMatches", false));
            assertNotEquals(0, ((int[]) Phone.call(board, "findHint"))[0]);
        }
    }

    @Test
    public void clearedGemsLetTheGemsAboveFallAndNewOnesFillTheTop() throws Exception {
        byte[][] before = GameTest.copy(gems);
        // Clearing first leaves only the three cells marked next, rows 5 to 7 of column 2.
        Phone.call(board, "clearMarks", Phone.get(board, "matchMarks"));
        byte[][] marks = (byte[][]) Phone.get(board, "matchMarks");
        marks[5][2] = marks[6][2] = marks[7][2] = 1;
        // Rows 0 to 4 of column 2 drop three places into rows 3 to 7, row 8 under the hole and
        // column 3 keep their gems, and the top three cells stay 127 until refillColumns puts a
        // gem from 0 to 6 in each.
        Phone.call(board, "collapseColumns");
        for (int r = 0; r < 5; r++) {
            assertEquals(before[r][2], gems[r + 3][2]);
        }
        assertEquals(before[8][2], gems[8][2]);
        assertEquals(127, gems[0][2]);
        assertEquals(127, gems[2][2]);
        assertEquals(before[4][3], gems[4][3]);
        Phone.call(board, "refillColumns");
        for (int r = 0; r < 3; r++) {
            assertTrue(gems[r][2] >= 0 && gems[r][2] < 7);
        }
    }

    @Test
    public void combosScoreByTheComboTableAndFillTheUntimedBar() throws Exception {
        // The added move lets the settled board return to state 5, the cursor; comboCount 3 is
        // expected to score 20 and comboCount 12 to score 200.
        gems[6][4] = gems[7][4] = 4; // a move is left
        Phone.set(board, "comboCount", (byte) 3);
        Phone.set(board, "selected", ((Object[][]) Phone.get(board, "cells"))[0][0]);
        Phone.call(board, "setState", (byte) 10);
        long settling = (Long) Phone.get(board, "lastUpdateTime");
        Phone.call(board, "update", settling + 50); // the cascade settles for 150 ms: the bar fills once
        Phone.call(board, "update", settling + 100);
        Phone.call(board, "update", settling + 1000);
        assertEquals(20, score());
        Phone.call(timerBar, "update", System.currentTimeMillis());
        assertEquals((byte) 2, Phone.get(game, "remainingPercent")); // 3 % of the bar, in whole pixels
        assertEquals((byte) 5, Phone.get(board, "state"));

        Phone.set(board, "comboCount", (byte) 12);
        Phone.call(board, "setState", (byte) 10);
        Phone.call(board, "update", System.currentTimeMillis() + 1000);
        assertEquals(20 + 200, score());
    }

    @Test
    public void theTimedBarStartsAtItsShareAndDrainsWithTime() throws Exception {
        Phone.set(game, "speedLevel", 2);
        Phone.call(timerBar, "activate", (byte) 2);
        Phone.call(timerBar, "start");
        long now = System.currentTimeMillis();
        Phone.call(timerBar, "update", now);
        assertEquals((byte) 40, Phone.get(game, "remainingPercent"));
        Phone.call(timerBar, "update", now + 9000); // a tenth of the 90 s
        assertEquals((byte) 30, Phone.get(game, "remainingPercent"));
        assertFalse((Boolean) Phone.call(timerBar, "isLowWarning"));
        Phone.call(timerBar, "advance", 10); // a match adds time
        Phone.call(timerBar, "update", now + 9000);
        assertEquals((byte) 40, Phone.get(game, "remainingPercent"));
        // The drain above is 10 points in 9 s, 900 ms a point, so a further 32.4 s takes 36 of the
        // 40 points and leaves 4, low enough for the warning.
        Phone.call(timerBar, "update", now + 9000 + 32400);
        assertTrue((Boolean) Phone.call(timerBar, "isLowWarning"));
    }
}
