package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game scene: the board of gems, the timer bar, the score and the
 * game over summary. PauseScreen handles its soft keys and the game over timer.
 */
public final class GameState extends PauseScreen {

  /** Outline colours of the selected gem, in cycle order. */
  public static final int[] colors = new int[] {
    0xFFFFFF, 0xFFFF80, 0xFFFF00, 0xFFC000, 0xFFFF80};

  /** Timer bar colours while the time is running out. */
  public static final int[] lowWarningColors = new int[] {
    0xFF0000, 0xC00000, 0x800000, 0xC00000, 0xFF8080};

  /** 0: untimed, 1 and 2: timed. */
  public int speedLevel;

  /** Share of the timer bar that is filled, 0 to 100. */
  public byte remainingPercent;

  public byte longestMatch;
  public byte longestCascade;
  public int matchCount;
  public int moveCount;
  public int failedMoveCount;
  public int cascadeTotal;
  public int noMovesCount;

  /** Boards still to deal when no move is left; below 0 deals until the time is out. */
  public int boardsLeft;

  private int score;
  private int level;

  private TimerBar timerBar;
  private BoardScreen board;

  private String message;
  private long messageTime;
  private AnimatedSprite animation;

  /** Height of the score line above the timer bar. */
  private int headerHeight;

  public final void load() throws IOException {
    super.load();
    int cell = GemSprite.getFrameSize();
    timerBar = new TimerBar(this);
    board = new BoardScreen(this, timerBar, cell);

    // Centres a board nine cells wide. With 24-pixel cells on a 240-pixel screen: (240 - 216) / 2
    // = 12.
    int boardX = (width - 9 * cell) / 2;
    headerHeight = GameCanvas.boldFont.getHeight() + 4;
    // The bar sits 2 pixels under the score line and is 8 high, so it ends at headerHeight + 10.
    // The board starts at headerHeight + 16, leaving a 6-pixel gap.
    timerBar.setBounds(boardX, headerHeight + 2, 9 * cell, 8);
    board.setBounds(boardX, headerHeight + 16, 9 * cell, 10 * cell);
    timerBar.load();
    board.load();
  }

  /** Starts a new game at the chosen speed. */
  private void newGame() {
    score = 0;
    level = 1;
    longestMatch = 0;
    longestCascade = 0;
    matchCount = 0;
    moveCount = 0;
    failedMoveCount = 0;
    cascadeTotal = 0;
    noMovesCount = 0;
    // When no move is left, an untimed game has no boards to deal and ends. A timed game keeps
    // dealing until its time runs out.
    boardsLeft = speedLevel == 0 ? 0 : -1;
    message = null;
    animation = null;
    timerBar.activate((byte) speedLevel);
    board.onStateChange(state);
  }

  public final void resume(boolean isResuming, long timeMs) {
    // A true flag starts a new game and resets every counter. False carries on with the game in
    // progress.
    if (isResuming) {
      newGame();
    }
    board.resume(isResuming, timeMs);
    timerBar.resume(isResuming, timeMs);
    // The board and the bar resume before the base scene does.
    super.resume(isResuming, timeMs);
  }

  public final void pause(long timeMs) {
    board.pause(timeMs);
    timerBar.pause(timeMs);
    super.pause(timeMs);
  }

  public final void addScore(int points) {
    score += points;
  }

  /** Shows a text over the board for two seconds. */
  public final void showMessage(String text) {
    message = text;
    messageTime = System.currentTimeMillis();
  }

  /** Plays the animation over the board while the bonus gems are placed. */
  public final void showAnimation(AnimatedSprite sprite) {
    animation = sprite;
    animation.restart();
  }

  public final void nextLevel() {
    level++;
    animation = null;
    board.markDirty();
  }

  public final void onTimeOut() {
    // The bar's state is reset before the game ends, so the low time warning is off during game
    // over.
    timerBar.setState((byte) 0);
    endGame();
  }

  /** Ends the game: saves the high score and shows the game over text. */
  public final void endGame() {
    // The high score is saved before the game over text is shown.
    Widget.resources.getMenu().updateHighScore(score);
    message = null;
    animation = null;
    beginShow((byte) 7, false);
  }

  public final void update(long timeMs) {
    super.update(timeMs);
    if (isPausedState()) {
      board.update(timeMs);
      timerBar.update(timeMs);
      if (animation != null) {
        animation.update(timeMs);
      }
      // The banner lasts 2000 ms. The board is then marked for repaint so the cells the banner
      // covered are drawn again.
      if (message != null && timeMs - messageTime > 2000) {
        message = null;
        board.markDirty();
      }
    }
  }

  public final void onKey(int key) {
    // While the scene is closing, any key acts as back.
    if (isClosing()) {
      onBack();
    } else if (key == -6 || key == -7 || key == Canvas.KEY_NUM0) {
      super.onKey(key);
    } else if (isPausedState()) {
      board.onKey(key);
    }
  }

  public final void render(Graphics g) {
    if (dirty) {
      super.render(g);
      // After a full repaint, the board and the bar must draw themselves again over the fresh
      // background.
      board.markDirty();
      timerBar.markDirty();
      dirty = false;
    }
    g.setClip(0, 0, width, height);
    if (isClosing()) {
      renderSummary(g);
      return;
    }
    board.render(g);
    timerBar.paint(g);

    // The score line is cleared and drawn after the board and the bar. It stops at headerHeight,
    // above the bar.
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, headerHeight);
    g.setColor(0x000000);
    TextDrawer.drawText(GameCanvas.boldFont, g, String.valueOf(score), 4, 2, Graphics.TOP | Graphics.LEFT);
    TextDrawer.drawText(GameCanvas.boldFont, g, String.valueOf(level), width - 4, 2, Graphics.TOP | Graphics.RIGHT);

    String text = message;
    // The game over text takes the place of any message. "Ready" is shown only while the board
    // state is below 5 and no message is up.
    if (state == 7) {
      text = Strings2.gameOverText;
    } else if (board.state < 5 && text == null) {
      text = Strings2.readyText;
    }
    if (text != null) {
      drawBanner(g, text);
    } else if (animation != null && board.state == 12) {
      animation.draw(g);
    }
  }

  private void drawBanner(Graphics g, String text) {
    int h = GameCanvas.largeFont.getHeight() + 8;
    int top = board.y + (board.height - h) / 2;
    g.setColor(0x000000);
    g.fillRect(board.x, top, board.width, h);
    g.setColor(0xFFFFFF);
    TextDrawer.drawText(GameCanvas.largeFont, g, text, width / 2, top + 4, Graphics.TOP | Graphics.HCENTER);
    // The banner is painted over the board, so the board must repaint once the banner is gone.
    board.markDirty();
  }

  private void renderSummary(Graphics g) {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);
    g.setColor(0x000000);
    int lineHeight = GameCanvas.smallFont.getHeight() + 6;
    int top = height / 4;
    TextDrawer.drawText(GameCanvas.largeFont, g, Strings2.scoreTitle, width / 2, top, Graphics.TOP | Graphics.HCENTER);
    String[] labels = new String[] {Strings2.scoreText, Strings2.scoreMatches, Strings2.scoreCascades, Strings2.scoreLongest};
    int[] values = new int[] {score, matchCount, cascadeTotal, longestMatch};
    for (int i = 0; i < labels.length; i++) {
      int lineY = top + GameCanvas.largeFont.getHeight() + 12 + i * lineHeight;
      TextDrawer.drawText(GameCanvas.smallFont, g, labels[i], 20, lineY, Graphics.TOP | Graphics.LEFT);
      TextDrawer.drawText(GameCanvas.smallFont, g, String.valueOf(values[i]), width - 20, lineY, Graphics.TOP | Graphics.RIGHT);
    }
  }
}
