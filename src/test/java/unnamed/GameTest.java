/*
 * Plays the game scene end to end by pressing keys on the running phone and by reading or setting
 * its fields by name through Phone. The helpers build on one another: pickSpeed leaves the menu
 * for the game canvas, newGame waits for board state 5, the cursor, moveCursorTo and swap press
 * keys to make a move, and play waits for the board to leave state 7 and settle back at 5. Some
 * tests call Phone.unlock first; those that don't run as the trial and can end on the wrapper's
 * canvas.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game scene's jobs, through the MIDlet running in MicroEmulator. */
public class GameTest extends OnPhone {

    /**
     * Scene 2 is the game; the tests also read scene 0 for the menu screen and scene 1 for the
     * saved high score.
     */
    static Object game() throws Exception {
        return Phone.scene(2);
    }

    static Object board() throws Exception {
        return Phone.get(game(), "board");
    }

    static Object timerBar() throws Exception {
        return Phone.get(game(), "timerBar");
    }

    /**
     * Board states the tests rely on: below 5 while the gems come in, 5 the cursor, 7 a swap in
     * progress, 10 settling, 11 no moves, 12 the bonus gems, and 2 a new board being dealt.
     */
    static int boardState() throws Exception {
        return (Byte) Phone.get(board(), "state");
    }

    static int gameState() throws Exception {
        return (Byte) Phone.get(game(), "state");
    }

    /** From the menu, picks the speed button. */
    static void pickSpeed(int speed) throws Exception {
        // Assumes two LEFT presses land on the speed 0 button and that each RIGHT moves one speed
        // up.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        for (int i = 0; i < speed; i++) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("GameCanvas", 3000);
    }

    /** From the menu, starts a game and waits for the cursor. */
    static void newGame(int speed) throws Exception {
        pickSpeed(speed);
        Phone.waitFor(() -> boardState() == 5, 10000, "the board to be dealt");
    }

    static byte[][] gems() throws Exception {
        return (byte[][]) Phone.get(board(), "gems");
    }

    /**
     * Presses only DOWN and RIGHT and relies on the cursor wrapping to reach cells above or to the
     * left; each loop ends only when the cursor is on the target.
     */
    static void moveCursorTo(int row, int col) throws Exception {
        while ((Integer) Phone.get(board(), "row") != row) {
            Phone.key(Phone.DOWN);
        }
        while ((Integer) Phone.get(board(), "col") != col) {
            Phone.key(Phone.RIGHT);
        }
    }

    /** Swaps the gem at the cursor with its neighbour below (2) or to the right (1), as the hint says. */
    static void swap(int direction, int row, int col) throws Exception {
        moveCursorTo(row, col);
        Phone.key(Phone.FIRE);
        Phone.key(direction == 2 ? Phone.DOWN : Phone.RIGHT);
    }

    static void play(int direction, int row, int col) throws Exception {
        swap(direction, row, col);
        // The first wait keeps the second from returning at once while the board may still show
        // state 5 from before the swap.
        Phone.waitFor(() -> boardState() != 7, 3000, "the swap");
        Phone.waitFor(() -> boardState() == 5, 15000, "the board to settle");
    }

    @Test
    public void newGameAtEachSpeedDealsABoardWithNoLineAndAMoveThenTheCursor() throws Exception {
        Phone.startToMenu();
        Phone.unlock();
        // Untimed play starts the bar under 5 points; speeds 1 and 2 start within 2 of 60 and 40.
        int[] startShare = {0, 60, 40};
        for (int speed = 0; speed < 3; speed++) {
            pickSpeed(speed);
            assertTrue(boardState() < 5); // "ready" while the gems come in
            Phone.waitFor(() -> boardState() == 5, 10000, "the cursor");
            assertEquals(speed, Phone.get(game(), "speedLevel"));
            assertEquals(0, Phone.call(board(), "findMatches", false));
            assertNotEquals(0, ((int[]) Phone.call(board(), "findHint"))[0]);
            int share = (Byte) Phone.get(game(), "remainingPercent");
            assertTrue("bar at " + share, speed == 0 ? share < 5 : Math.abs(share - startShare[speed]) <= 2);
            // Key 48 is the '0' key, which GameState passes on to PauseScreen; its dialog's left
            // soft key goes back to the menu for the next speed.
            Phone.key(48);
            Phone.waitForScreen("Dialog", 3000);
            Phone.key(Phone.LEFT_SOFT);
            Phone.waitForScreen("MenuScreen", 3000);
        }
    }

    @Test
    public void swapsThatLineUpGemsClearAndScoreAndOthersSlideBack() throws Exception {
        Phone.startToMenu();
        newGame(0);
        // Four LEFT presses end at column 8 and five UP presses at row 9, so with one cell a press
        // the cursor starts at row 4, column 3 and wraps at both edges.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(8, Phone.get(board(), "col")); // the cursor wraps
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals(9, Phone.get(board(), "row"));

        int[] hint = (int[]) Phone.call(board(), "findHint");
        play(hint[0], hint[1], hint[2]);
        assertTrue((Integer) Phone.get(game(), "score") >= 10);
        assertTrue((Integer) Phone.get(game(), "matchCount") >= 1);
        for (byte[] row : gems()) {
            for (byte gem : row) {
                assertNotEquals(127, gem); // refilled
            }
        }

        // a swap that makes no line
        byte[][] gems = gems();
        int row = 0, col = 0;
        search:
        for (row = 0; row < 10; row++) {
            for (col = 0; col < 8; col++) {
                byte a = gems[row][col];
                gems[row][col] = gems[row][col + 1];
                gems[row][col + 1] = a;
                int lines = (Integer) Phone.call(board(), "findMatches", false);
                gems[row][col + 1] = gems[row][col];
                gems[row][col] = a;
                if (lines == 0) {
                    break search;
                }
            }
        }
        // The swap that makes no line slides back: grid and score are unchanged, the failure is
        // counted, and moveCount includes both the hinted move and this one.
        byte[][] before = copy(gems);
        int score = (Integer) Phone.get(game(), "score");
        play(1, row, col);
        assertArrayEquals(before, gems());
        assertEquals(score, Phone.get(game(), "score"));
        assertEquals(1, Phone.get(game(), "failedMoveCount"));
        assertEquals(2, Phone.get(game(), "moveCount"));

        // a hint after 15 s without a move
        hint = (int[]) Phone.call(board(), "findHint");
        Object cell = ((Object[][]) Phone.get(board(), "cells"))[hint[1]][hint[2]];
        // Backdating the last update by 16 s passes the 15 s without a move, so the hinted cell
        // starts to blink and its stateTime leaves 0.
        Phone.set(board(), "lastUpdateTime", System.currentTimeMillis() - 16000);
        Phone.waitFor(() -> (Long) Phone.get(cell, "stateTime") != 0, 2000, "the hint to blink");
    }

    /**
     * Copies each row, since the board changes its rows in place and a shallow copy would follow
     * them.
     */
    static byte[][] copy(byte[][] grid) {
        byte[][] copy = new byte[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            copy[i] = grid[i].clone();
        }
        return copy;
    }

    @Test
    public void aFullBarRaisesTheLevelWithBonusGemsAndRestartsTheBar() throws Exception {
        Phone.startToMenu();
        newGame(0);
        // advance(100) fills the bar, so the next match goes to state 12 with the animation, then
        // to level 2, adding at least 10 * 20 points, and the restarted bar is under half.
        Phone.call(timerBar(), "advance", 100);
        int score = (Integer) Phone.get(game(), "score");
        int[] hint = (int[]) Phone.call(board(), "findHint");
        swap(hint[0], hint[1], hint[2]);
        Phone.waitFor(() -> boardState() == 12, 15000, "the bonus gems");
        assertNotNull(Phone.get(game(), "animation"));
        Phone.waitFor(() -> (Integer) Phone.get(game(), "level") == 2, 15000, "level 2");
        assertTrue((Integer) Phone.get(game(), "score") >= score + 10 * 20);
        assertTrue((Byte) Phone.get(game(), "remainingPercent") < 50);
    }

    @Test
    public void theDemoFlavourLocksTheFastSpeedsAndEndsAfterTheFirstLevel() throws Exception {
        Phone.startToMenu("Demo: true");
        // In the demo flavour RIGHT leaves the selection on button 0, so the faster speeds can't
        // be picked, and filling the bar ends the game at level 1 instead of raising it.
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.get(Phone.get(Phone.scene(0), "menuScreen"), "selected"));
        newGame(0);
        Phone.call(timerBar(), "advance", 100);
        int[] hint = (int[]) Phone.call(board(), "findHint");
        swap(hint[0], hint[1], hint[2]);
        Phone.waitFor(() -> gameState() == 7, 20000, "the end of the demo game");
        assertEquals(1, Phone.get(game(), "level"));
    }

    /** Lays out gems so that no swap makes a line. */
    static void noMoveBoard() throws Exception {
        byte[][] gems = gems();
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 9; c++) {
                gems[r][c] = (byte) ((r + 2 * c) % 7);
            }
        }
    }

    @Test
    public void noMoveLeftEndsAnUntimedGameAndDealsANewBoardInATimedOne() throws Exception {
        Phone.startToMenu();
        Phone.unlock();
        // At speed 1 a board with no move goes to state 11 and then 2, a new deal, while the game
        // stays in state 4; at speed 0 the same board counts a no-move, shows the message and ends
        // the game at state 7.
        newGame(1);
        noMoveBoard();
        Phone.call(board(), "setState", (byte) 10);
        Phone.waitFor(() -> boardState() == 11, 3000, "no moves");
        Phone.waitFor(() -> boardState() == 2, 5000, "a new board");
        assertEquals(4, gameState());
        // endGame leads on to state 8, the summary, which FIRE closes back to the menu.
        Phone.call(game(), "endGame");
        Phone.waitFor(() -> gameState() == 8, 5000, "the summary");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("MenuScreen", 3000);

        newGame(0);
        noMoveBoard();
        Phone.call(board(), "setState", (byte) 10);
        Phone.waitFor(() -> boardState() == 11, 3000, "no moves");
        assertEquals(1, Phone.get(game(), "noMovesCount"));
        assertEquals("No more moves!", Phone.get(game(), "message"));
        Phone.waitFor(() -> gameState() == 7, 5000, "game over");
    }

    @Test
    public void theTimedBarDrainsWarnsWhenLowAndTheGameEndsOnTime() throws Exception {
        Phone.startToMenu();
        newGame(1);
        int start = (Byte) Phone.get(game(), "remainingPercent");
        Thread.sleep(2500);
        assertTrue((Byte) Phone.get(game(), "remainingPercent") < start);
        long duration = (Integer) Phone.call(timerBar(), "getDuration");
        // Backdating timeBase by 95 % of the duration brings on the low warning, and by the whole
        // duration times the game out; onTimeOut sets the bar state to 0, after which isLowWarning
        // is false.
        Phone.set(timerBar(), "timeBase", System.currentTimeMillis() - duration * 95 / 100);
        Phone.waitFor(() -> (Boolean) Phone.call(timerBar(), "isLowWarning"), 2000, "the low warning");
        Phone.set(timerBar(), "timeBase", System.currentTimeMillis() - duration);
        Phone.waitFor(() -> gameState() == 7, 2000, "the time out");
        assertFalse((Boolean) Phone.call(timerBar(), "isLowWarning"));
    }

    @Test
    public void softKeysOpenHelpOrAskToQuitAndDuringTheTrialQuittingEndsIt() throws Exception {
        Phone.startToMenu();
        newGame(0);
        // LEFT_SOFT opens help and pauses the canvas; RIGHT_SOFT closes it and the game resumes.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForScreen("Dialog", 3000);
        assertTrue((Boolean) Phone.get(Phone.canvas(), "paused"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen("GameCanvas", 3000);
        Phone.waitFor(() -> !(Boolean) Phone.get(Phone.canvas(), "paused"), 3000, "the game to resume");

        // Both key 48 and RIGHT_SOFT open the quit question; during the trial, yes goes to the
        // wrapper's canvas and sets DemoMidlet.released.
        Phone.key(48);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.RIGHT_SOFT); // no
        Phone.waitForScreen("GameCanvas", 3000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.LEFT_SOFT); // yes
        Phone.waitForScreen("DemoWrapperCanvas", 3000);
        assertTrue((Boolean) Phone.get(Phone.gameClass("unnamed.DemoMidlet"), "released"));
    }

    @Test
    public void gameOverSavesTheHighScoreThenShowsTheSummaryOnceUnlocked() throws Exception {
        Phone.startToMenu();
        Phone.unlock();
        newGame(0);
        // Once unlocked, endGame saves the 700 points to scene 1 at once and holds state 7 for
        // over 2.5 s before state 8, the summary; back on the menu the high score box shows 700.
        Phone.call(game(), "addScore", 700);
        Phone.call(game(), "endGame");
        assertEquals(7, gameState());
        assertEquals(700, Phone.get(Phone.scene(1), "highScore"));
        Thread.sleep(2500);
        assertEquals(7, gameState());
        Phone.waitFor(() -> gameState() == 8, 2000, "the summary");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("MenuScreen", 3000);
        assertEquals(700, Phone.get(Phone.get(Phone.scene(0), "menuScreen"), "value"));
    }

    @Test
    public void gameOverDuringTheTrialShowsTheExpiryScreen() throws Exception {
        Phone.startToMenu();
        newGame(0);
        // Without unlock, the same game over moves to the wrapper's canvas instead of the summary.
        Phone.call(game(), "endGame");
        Phone.waitForScreen("DemoWrapperCanvas", 5000);
    }

    @Test
    public void soundsAndVibrationGoOnSilentlyWithNoAudioDevice() throws Exception {
        Phone.startToMenu();
        newGame(0);
        // With no audio device these calls return without error and leave soundEnabled on; pausing
        // and then a full move with a null sound slot still play through and score.
        Phone.call(Phone.canvas(), "playSound", 0, false, true);
        Phone.call(Phone.canvas(), "vibrate", 500, true);
        Phone.call(Phone.canvas(), "stopSound");
        assertEquals(true, Phone.get(Phone.canvas(), "soundEnabled"));
        ((Object[]) Phone.get(Phone.canvas(), "sounds"))[3] = null; // a sound that failed to load
        Phone.key(Phone.LEFT_SOFT); // help pauses the game and stops the sounds
        Phone.waitForScreen("Dialog", 3000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen("GameCanvas", 3000);
        int[] hint = (int[]) Phone.call(board(), "findHint");
        play(hint[0], hint[1], hint[2]);
        assertTrue((Integer) Phone.get(game(), "score") > 0);
    }
}
