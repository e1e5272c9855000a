/*
 * Singleton that switches the display between three Dialog screens by a state code: a text screen,
 * a progress screen and a help topic list. Soft-key commands become numeric events that are passed
 * to the current listener. A background timer thread, woken when the progress screen is shown,
 * advances an 11-step animation every 200 ms. Choosing a help topic reads its text on a separate
 * thread and shows it as a text screen whose listener is this object, so closing it returns to the
 * list. The public display field is not set by this class and has to be assigned before any screen
 * is shown.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

public final class HelpScreen implements CommandListener, Updatable, Runnable {
    private GameCanvas engine = GameCanvas.getInstance();
    /**
     * Replaced by a fresh Dialog each time a text screen is shown.
     */
    private Dialog mainScreen = new Dialog(this, 0, null);
    private Dialog progressScreen;
    private Dialog helpList;
    private String[] helpItems;
    public Display display;
    /**
     * Listener saved when the help list is shown; onStateChange re-shows the list for it.
     */
    private Updatable returnTarget;
    /**
     * Read and set under the timerThread monitor; while it is false, the timer loop waits.
     */
    private boolean wakeFlag;
    private boolean running;
    private int animFrame;
    private long lastActivity;
    private int idleTimeout;
    private static HelpScreen instance;
    private Updatable listener;
    public boolean active;
    /**
     * 3 selects the progress dialog, 4 the help list, and any other value the text dialog.
     */
    public byte screenState;
    private Thread timerThread;
    private String titleText;
    private String bodyText;
    private int helpIndex;
    private Thread textThread;
    
    /**
     * Reached when a help topic's text screen closes; any event returns to the help list for the
     * saved caller.
     */
    public final void onStateChange(byte state) {
        showDefault(returnTarget);
    }

    /**
     * Arguments go into fields that the anonymous thread reads, so the entry read happens off the
     * event thread before state 0 is shown.
     */
    public final void startHelpLoad
              (final Updatable caller, String title, String str, int val) {
        titleText = title;
        bodyText = str;
        helpIndex = val;
        
        textThread = new Thread() {
            public final void run() {
                String text = engine.readEntry(bodyText, helpIndex);
                                      
                showScreen(caller, (byte) 0, titleText, text);
            }
        };
        textThread.start();
    }
    
    /**
     * Private, so getInstance is the only way in. The timer thread started here blocks until
     * wakeUpThread sets the flag.
     */
    private HelpScreen() {
        mainScreen.setCommandListener(this);
        progressScreen = new Dialog(this, 1, null);
        progressScreen.setCommandListener(this);
        helpItems = engine.getArrayProperty("Menu-Help");

        // Replaces each key in place with its looked-up display string.
        for (int i = 0; i < helpItems.length; ++i) {
            helpItems[i] = Strings2.get(helpItems[i]);
        }

        helpList = new Dialog(this, 2, Strings2.helpTitle);
        helpList.setOptions(helpItems, null);

        itemCommand = new Command(" ", Command.OK, 0);
        menuCommand = new Command(Strings2.backSoftkey, Command.BACK, 0);

        helpList.setCommandListener(this);
        running = true;
        wakeFlag = false;

        timerThread = new Thread(this);
        timerThread.start();
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public final static HelpScreen getInstance() {
        if (instance == null)
            instance = new HelpScreen();
        
        return instance;
    }

    public final Displayable getCurrentScreen() {
        switch (screenState) {
        case 3:
            return progressScreen;
        case 4:
            return helpList;
        case 0:
        case 1:
        case 2:
        default:
            return mainScreen;
        }
    }

    /**
     * Setting the flag inside the monitor before notifyAll means a timer check that runs after
     * this call skips the wait instead of missing the signal.
     */
    private void wakeUpThread() {
        synchronized (timerThread) {
            wakeFlag = true;
            timerThread.notifyAll();
        }
    }
    
    /**
     * Greedy word wrap at spaces and newlines, and every output line, including the last, ends in
     * newline. Trace with one pixel per character and maxWidth 3 on "ab cd": "ab" fits, "ab cd"
     * does not, so it emits "ab\n" and continues with "cd". "cd" fits up to the end and gives
     * "cd\n", so the result is "ab\ncd\n". An empty input returns "".
     */
    public final static String wrapText(String str, Font font, int maxWidth) {
        StringBuffer newStr = new StringBuffer();
        int prevBreak = 0;
        int nextBreak = 0;
        int lineBreak = 0;
        
        while (str.length() > 0) {
            boolean doBreak = false;
            char breakChar = '\n';
            int endPos = str.length();

            if (nextBreak != endPos) {
                lineBreak = str.indexOf(' ', nextBreak);
                int temp = str.indexOf('\n', nextBreak);
                
                nextBreak = Math.min((lineBreak < 0 ? endPos : lineBreak),
                                     (temp < 0 ? endPos : temp));
            }
            
            if (nextBreak != endPos)
                breakChar = str.charAt(nextBreak);
            
            // At the end of the string, breakChar keeps its '\n' default, which forces the final
            // line to be emitted.
            if (breakChar == '\n') {
                doBreak = true;
                
                if (font.substringWidth(str, 0, nextBreak) <= maxWidth)
                    prevBreak = nextBreak;
            }
            
            if ((font.substringWidth(str, 0, nextBreak) <= maxWidth) && !doBreak) {
                prevBreak = nextBreak;
                nextBreak++;
            }
            else {
                // If no earlier break fits, the overlong word is emitted whole rather than split.
                if (prevBreak == 0)
                    prevBreak = nextBreak;
                newStr.append(str.substring(0, prevBreak));
                newStr.append('\n');
                // The +1 drops the space or newline that ended the line.
                str = (prevBreak != endPos ? str.substring(prevBreak + 1) 
                                           : emptyString);
                nextBreak = prevBreak = 0;
            }
        }

        return newStr.toString();
    }
    
    /**
     * Exceptions are swallowed, leaving active false and the previous screen showing.
     */
    public final void showScreen(Updatable caller, byte state, 
                                    String title, String body) {
        try {
            resetState();
            listener = caller;
            screenState = state;
            String str = null;
            if (body != null) {
                // The leading newline starts the text on a new line; then '|' becomes a newline
                // and '_' a space, so "a|b_c" becomes "\na\nb c".
                str = '\n' + body;

                if (str.indexOf('|') >= 0)
                    str = str.replace('|', '\n');

                if (str.indexOf('_') >= 0)
                    str = str.replace('_', ' ');
            }
            if (screenState == 3) {
                progressScreen.setTitle(' ' + title);
                progressScreen.setText(str);
                progressScreen.setProgress(0);
                // The animation restarts from 0, and the timer is woken before the dialog is
                // shown.
                wakeUpThread();
                display.setCurrent(progressScreen);
            }
            else if (screenState == 4) {
                // The help list ignores title and body; only the caller is kept, for returning
                // later.
                returnTarget = listener;
                display.setCurrent(helpList);
            }
            else {
                mainScreen = new Dialog(this, 0, null);
                mainScreen.setCommandListener(this);
                mainScreen.setTitle(' ' + title);
                mainScreen.setText(str);
                display.setCurrent(mainScreen);
            }
            active = true;
        } 
        catch (Exception localException) {
        }
    }

    public final void showTitled(Updatable caller, String str) {
        showScreen(caller, (byte) 0, Strings2.errorTitle, str);
    }

    public final void showDefault(Updatable caller) {
        // State 4 shows the help topic list.
        showScreen(caller, (byte) 4, null, null);
    }

    /**
     * Clearing wakeFlag makes the timer thread wait again after its current pass.
     */
    public final void resetState() {
        active = false;
        wakeFlag = false;
        animFrame = 0;
    }
    
    /**
     * backCommand and yesCommand share the same label and type, but commandAction compares by
     * identity, so they stay distinct.
     */
    public Command backCommand = new Command(" ", Command.OK, 0);
    public Command yesCommand = new Command(" ", Command.OK, 0);
    public Command noCommand = new Command(Strings2.noSoftkey, Command.CANCEL, 0);
    public Command cancelCommand = new Command(Strings2.cancelSoftkey, Command.CANCEL, 0);
    public Command itemCommand;
    public Command menuCommand;
    public static boolean keyLocked = false;
    
    /**
     * Maps back to 1, yes to 2, no and menu to 3, cancel to 4, and anything else to 0. Topic
     * selection loads help text instead of notifying the listener.
     */
    public final void commandAction(Command c, Displayable disp) {
        int event = 0;
        
        if (c == backCommand) {
            event = 1;
        }
        else if (c == yesCommand) {
            keyLocked = false;
            event = 2;
        }
        else if (c == noCommand) {
            keyLocked = false;
            event = 3;
        }
        else if (c == cancelCommand)
            event = 4;
        else if ((c == itemCommand) 
                    || ((c == List.SELECT_COMMAND) && (disp == helpList))) {
            int index = helpList.focusedItem;
            // Passes this object as caller so that closing the topic text comes back to
            // onStateChange.
            startHelpLoad(this, helpItems[index], "help.txt", index);
        }
        else if (c == menuCommand)
            event = 3;
        
        if ((c != itemCommand) && 
                ((c != List.SELECT_COMMAND) || (disp != helpList))) {
            resetState();
            listener.onStateChange((byte) event);
        }
    }

    public final void run() {
        try {
            while (running) {
                synchronized (timerThread) {
                    // The flag is checked inside the monitor so a wake-up between the check and
                    // the wait cannot be lost.
                    if (!wakeFlag) {
                        try {
                            timerThread.wait();
                        } 
                        catch (Exception localException) {
                        }
                    }
                }

                // The timeout fires event 5 only when idleTimeout is positive; the int default of
                // 0 disables it.
                if ((idleTimeout > 0) 
                        && (System.currentTimeMillis() - 
                            lastActivity > idleTimeout)) {
                    resetState();
                    listener.onStateChange((byte) 5);
                }

                try {
                    Thread.sleep(200L);
                } 
                catch (Exception localException) {
                }
                
                // Counts 0 through 10 and wraps: (10+1) % 11 = 0.
                animFrame = (animFrame + 1) % 11;
                progressScreen.setProgress(animFrame);
            }
        } 
        catch (Exception err) {
        }
    }
    
    /**
     * Assigned to str when the last line has been emitted, which makes the wrap loop end.
     */
    private final static String emptyString = new String();
}
