/*
 * Controls the main menu and the demo-over dialog. load builds the menu canvas and a dialog
 * holding the configured demo message and a buy command. createDisplayable picks between them from
 * the current state: state 2 shows the dialog and every other state shows the menu. MenuScreen
 * passes its soft keys and FIRE presses to handleSoftKey, which reads the menu's selected index
 * and turns it into scene changes, speed settings or prompts. load must run before
 * createDisplayable or setMenuValue, because both use the objects it creates.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class DemoScreenController extends AbstractScreen
{
  private MenuScreen menuScreen;
  private Dialog textScreen;
  private String message;
  private Command buyCommand;
  public DemoScreenController()
  {
  }
  public final Displayable createDisplayable()
  {
    // Only state 2 maps to the dialog; 0, 1, 3 and any unlisted value fall through to the menu.
    switch(state)
    {
      case 2:
        return textScreen;
      case 0:
      case 1:   
      case 3:
      default:
        return menuScreen;
    }
  }
  public final void load() throws IOException
  {
    message = Strings2.get(resources.getProperty("Demo-Message"));
    resources.getProperty("Demo-Buy-URI");
    message = " \n" + message;
    menuScreen = new MenuScreen(this);
    new Command(" ", Command.OK, 0);
    new Command(Strings2.resetSoftkey, Command.SCREEN, 0);
    textScreen = new Dialog(0, Strings2.demoOverText);
    textScreen.setText(message);
    // The buy command is kept in a field and attached to the dialog, so the dialog offers it
    // alongside the message.
    this.buyCommand = new Command(Strings2.buySoftkey, Command.SCREEN, 0);
    textScreen.addCommand(this.buyCommand);
    new Command(Strings2.exitSoftkey, Command.CANCEL, 0);
  } // load()
  public final void onStateChange(byte nextState)
  {
    // Entering state 2 clears the score through the menu, and state 4 falls back to state 0. Scene
    // 0 is shown afterwards in every case.
    switch (nextState)
    {
      case 2:
        resources.getMenu().clearScore();
        break;
      case 4:
        setState((byte) 0);
        break;
    }
    resources.showScene((byte)0);
  }
  public final void setMenuValue(int value)
  {
    menuScreen.setValue(value);
  }
  public final void handleSoftKey(int keyCode)
  {
    // Code -6 acts on the current menu selection; MenuScreen also sends -6 when FIRE is pressed.
    if (keyCode == -6)
    {
      int selection = menuScreen.selected;
      switch (selection)
      {
        case 0:
        case 1:
        case 2:
          // only the first speed level is available in demo mode
          if (selection == 0 || !resources.demoMode)
          {
            // The selection index (0, 1 or 2) becomes the speed level on the GameState held as
            // scene 2, and that scene is then made active. In demo mode, selections 1 and 2 do
            // nothing.
            GameState gameState = (GameState) resources.getScene((byte) 2);
            switch (selection)
            {
              case 0: gameState.speedLevel = 0; break;
              case 1: gameState.speedLevel = 1; break;
              case 2: gameState.speedLevel = 2; break;
            }
            System.out.println("demowarpper resume timer2");
            // The wrapper timer is resumed only when the MIDlet reports itself registered.
            if (DemoMidlet.isRegistered)
            {
              DemoMidlet.wrapper.resumeTimer();
            }
            resources.changeScene((byte) 2);
            // In demo mode the state moves to 2, so the next time this screen's displayable is
            // built it is the demo-over dialog.
            if (resources.demoMode)
            {
              this.setState((byte) 2);
            }
          }
        break;
        // 3 switches to scene 1, 4 shows the default screen, and 5 loads the credits text into the
        // help screen.
        case 3:
          resources.changeScene((byte) 1);
          break;
        case 4:
          AbstractScreen.sceneManager.showDefault(this);
          break;
        case 5:
          AbstractScreen.sceneManager.startHelpLoad(this,
            Strings2.creditsTitle, "credits.txt", 0);
        break;
        case 6:
            // In demo mode, exit shows the demo-over dialog on scene 0. Otherwise it locks help
            // keys and asks for exit confirmation, using exitMessage when no confirmation text is
            // defined.
            if (resources.demoMode)
            {
              this.setState((byte) 2);
              resources.showScene((byte) 0);
            }
            else
            {
              HelpScreen.keyLocked = true;
              if (Strings2.exitConfirm != null)
              {
                AbstractScreen.sceneManager.showScreen(this, (byte) 2, 
                  Strings2.exitTitle, Strings2.exitConfirm);
              }
              else
              {
                AbstractScreen.sceneManager.showScreen(this, (byte) 2, 
                  Strings2.exitTitle, Strings2.exitMessage);
              }
            }
          break;
      }
    }
    // Checked separately from -6; it unlocks help keys and shows the reset prompt.
    if (keyCode == -7)
    {
      HelpScreen.keyLocked = false;
      AbstractScreen.sceneManager.showScreen(this, (byte) 2, 
        Strings2.resetSoftkey, Strings2.resetMessage);
    }
  } // handleSoftKey()
}
