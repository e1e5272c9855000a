package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that fills its area with the background colour and, three seconds
 * after entering state 7, moves on to state 8 and scene 2 (or ends the demo).
 */
public class PauseScreen extends AbstractScreen {

  /** One fifth of the width in pixels. */
  public int cellSize;

  /** Timestamp (ms) of last state change. */
  private long stateChangeTime;

  /** Timestamp used to defer a repaint. */
  private long deferredTime;

  /** Command for the OK softkey. */
  public Command okCommand;

  /** Command for the Cancel softkey. */
  public Command cancelCommand;

  /** Screen shown instead of the game canvas when showOverlay is set. */
  private Dialog overlayScreen;

  /** True when the overlay screen is active (instead of this screen). */
  private boolean showOverlay;

  /**
   * @return true if the state is 4
   */
  public final boolean isPausedState() {
    return state == 4;
  }

  /**
   * @return true when the state is between 5 and 7
   */
  public final boolean isActive() {
    return state > 4 && state < 8;
  }

  /**
   * @return true when the state is 8
   */
  public final boolean isClosing() {
    // For a byte state this holds only for 8.
    return state >= 8 && state < 9;
  }

  /**
   * @return milliseconds elapsed since the last state change
   */
  public final int getElapsedMillis() {
    // Wall-clock time since stateChangeTime, narrowed to int.
    return (int) (System.currentTimeMillis() - stateChangeTime);
  }

  /**
   * Forces a switch to a new state without transition animation.
   *
   * @param newState new state constant
   */
  public final void switchState(byte newState) {
    beginShow(newState, false);
  }

  /**
   * Called when the exit button is pressed. Shows the exit confirmation dialog.
   */
  public final void onExitPressed() {
    // Pause the game loop while the dialog is shown
    Widget.resources.pause();
    if (DemoMidlet.isRegistered) {
      System.out.println("pause timer exit");
      DemoMidlet.wrapper.pauseTimer();
    }
    sceneManager.showScreen(this, (byte) 2, Strings2.exitTitle, Strings2.exitMessage);
  }

  /**
   * Called when the help button is pressed. Shows the help dialog.
   */
  public final void onHelpPressed() {
    if (DemoMidlet.isRegistered) {
      System.out.println("pause timer help");
      DemoMidlet.wrapper.pauseTimer();
    }
    // Pause the game loop while the dialog is shown
    Widget.resources.pause();
    sceneManager.showDefault(this);
  }

  /**
   * Called on back navigation — switches to scene 0.
   */
  public final void onBack() {
    Widget.resources.changeScene((byte) 0);
  }

  /**
   * Starts the deferred display timer.
   */
  private void startDeferTimer() {
    deferredTime = System.currentTimeMillis();
  }

  /**
   * Creates the appropriate Displayable based on the overlay visibility flag.
   *
   * @return either the overlayScreen dialog or this Widget.resources
   */
  public final Displayable createDisplayable() {
    return showOverlay ? overlayScreen : Widget.resources;
  }

  /**
   * Loads the screen: calculates cell size and initializes soft key commands.
   *
   * @throws IOException if image loading fails
   */
  public void load() throws IOException {
    // Integer division. For example, a width of 128 gives 25.
    cellSize = width / 5;

    okCommand = new Command(" ", Command.OK, 0);
    cancelCommand = new Command(Strings2.cancelSoftkey, Command.CANCEL, 1);
  }

  /**
   * Called when the screen becomes active/visible.
   *
   * @param isResuming true if resuming from background
   * @param timeMs     current time in milliseconds
   */
  public void resume(boolean isResuming, long timeMs) {
    if (isResuming) {

      Widget.resources.soundEnabled = Widget.resources.getMenu().isFlagSet(
          GameRecords.soundIndex);
      Widget.resources.vibrationEnabled = Widget.resources.getMenu().isFlagSet(
          GameRecords.vibrateIndex);
      Widget.resources.getMenu().isFlagSet(GameRecords.hintBarIndex);

      setState((byte) 1);
      showOverlay = false;
      // onHide calls resume(false, ...), so this branch is not re-entered. super.resume still runs
      // twice, once with false and then with true.
      onHide((byte) 0);
    }
    // Starts the 500 ms wait before update repaints. A deferredTime of 0 means nothing is pending.
    startDeferTimer();

    super.resume(isResuming, timeMs);
  }

  /**
   * Called when the screen becomes inactive.
   *
   * @param timeMs timestamp
   */
  public void pause(long timeMs) {
    super.pause(timeMs);
  }

  /**
   * Switches to state 4, removes the soft key commands and restarts the timers.
   *
   * @param param unused
   */
  public void onHide(byte param) {
    setState((byte) 4);
    Widget.resources.removeCommand(okCommand);
    Widget.resources.removeCommand(cancelCommand);

    // This restarts the clock that getElapsedMillis reads.
    stateChangeTime = System.currentTimeMillis();

    resume(false, stateChangeTime);
  }

  /**
   * Begins showing the screen by switching to state 7.
   *
   * @param newState unused
   * @param isInstant unused
   */
  public void beginShow(byte newState, boolean isInstant) {
    // The 3000 ms wait in update is counted from here using the wall clock, not the update
    // timestamp.
    stateChangeTime = System.currentTimeMillis();
    setState((byte) 7);
  }

  /**
   * Renders the screen background.
   *
   * @param g graphics context
   */
  public void render(Graphics g) {
    // Render background (only repaint when the dirty flag is set)
    if (dirty) {
      int screenHeight = getHeight();
      g.setClip(0, 0, width, screenHeight);
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, screenHeight);
    }
  }

  /**
   * Updates the screen's state machine.
   *
   * @param timeMs timestamp in milliseconds
   */
  public void update(long timeMs) {
    switch (state) {
      case 7:
        // After three seconds in state 7, move on to state 8
        if (getElapsedMillis() > 3000) {
          System.out.println("set state over");
          setState((byte) 8);
          // Moved to the update timestamp once state 8 is reached, so later elapsed readings count
          // from the switch.
          this.stateChangeTime = timeMs;
          // A registered demo is ended here and scene 2 is not shown.
          if (DemoMidlet.isRegistered) {

            DemoMidlet.wrapper.expireDemo();
          } else {
            Widget.resources.showScene((byte) 2);
          }
        }
        break;
    }

    // Deferred marking of dirty flag
    if (deferredTime > 0 && timeMs - deferredTime > 500) {
      markDirty();
      deferredTime = 0;
    }
  }

  /**
   * Handles a result code: 2 ends the demo or switches to scene 0,
   * 3 resumes the demo timer and shows scene 2.
   *
   * @param newState result code
   */
  public final void onStateChange(byte newState) {
    switch (newState) {
      case 2:
        if (DemoMidlet.isRegistered) {
          DemoMidlet.wrapper.expireDemo();
        } else {
          Widget.resources.changeScene((byte) 0);
        }
        break;
      case 3:
        if (DemoMidlet.isRegistered) {
          DemoMidlet.wrapper.resumeTimer();
        }
        Widget.resources.showScene((byte) 2);
        return;
    }
  }

  /**
   * Handles key input.
   *
   * @param key key code
   */
  public void onKey(int key) {
    // These raw codes equal ScreenConfig.keyLeftSoft and keyRightSoft but are written inline.
    if (key == -6) {
      // Left soft key: help
      onHelpPressed();
    } else if (key == Canvas.KEY_NUM0 || key == -7) {
      // Key 0 or right soft key: show exit confirmation
      onExitPressed();
    }
  }
}
