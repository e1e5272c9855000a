/*
 * Runs the application lifecycle: the constructor builds the shared DemoWrapper, and the first
 * startApp shows a splash screen and starts a loader thread. That thread initialises GameCanvas,
 * loads saved records, keeps the splash visible for at least six seconds, then switches to the
 * game display. Static flags splashPending and splashShown keep later startApp calls from starting
 * a second loader. While loading is still pending, those calls re-show the splash; once it is
 * done, they resume the game display. Startup failures replace the screen with an error form whose
 * exit command destroys the app.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class DemoMidlet extends MIDlet 
    implements CommandListener, Runnable
{

	private SplashScreen splashScreen;


	private long splashStartTime;
	
	private String appName;
	
	/**
	 * Static and assigned only by the constructor; if construction throws, it is left unassigned.
	 */
	public static DemoWrapper wrapper;	
	/**
	 * Cleared by the loader thread only after the splash has been hidden.
	 */
	private static boolean splashPending = true;
	/**
	 * Stops a second startApp, for example after a pause, from creating another splash and loader.
	 */
	private static boolean splashShown = false;
	private Form errorForm;
	private StringItem errorItem;
	private Command exitCommand;
	private Thread loadThread;
	/**
	 * Assigned on the loader thread, so it is null until run() reaches that step.
	 */
	public GameCanvas gameController;
	
	/**
	 * Refreshed from the wrapper on every startApp and cleared by restartGame.
	 */
	public static boolean isRegistered = false;
	public static boolean released = false;
	
	public DemoMidlet()
	{
	    try
	    {
	    	System.out.println("Building demowrapper");
	    	wrapper = new DemoWrapper(this);
	    	System.out.println("demowrapper built");
	    }
	    catch(Exception o)
	    {
	    	return;
	    }
	}

	
    public final void startApp()
        throws MIDletStateChangeException 
    {
    	// These wrapper calls sit outside the try, so their exceptions leave startApp instead of
    	// reaching showError.
    	wrapper.runDemo();
    	isRegistered = wrapper.isNotUnlocked();
		try 
        {
            if (splashPending) 
            {       
            	if (!splashShown) 
                {
                	splashShown = true;
                    splashScreen = new SplashScreen();
                    splashScreen.init(this);
                    splashScreen.image = Image.createImage("/title.png");
                    Display.getDisplay(this).setCurrent(splashScreen);

                    // Taken after the splash is shown; run() measures the minimum splash time from
                    // this value.
                    splashStartTime = System.currentTimeMillis();
                    splashScreen.start();

                    // Started last so the splash is already current while loading runs.
                    startLoadingThread();
                }
                else if ((splashScreen != null)) 
                {
                    // Re-shows the splash on resume during loading only if its image was created.
                    if (splashScreen.image != null) 
                    {
                        Display.getDisplay(this).setCurrent(splashScreen);
                    }
                }
            }
            else
                gameController.switchDisplay(false, true);
        } 
        catch (Exception err) 
        {
            showError(err.toString());
        }
    }

    public final void startLoadingThread() 
    {
        // Runs on the calling thread before the loader thread starts.
        Strings2.ensureLoaded();
        loadThread = new Thread(this); 
        loadThread.start();
    }

    /**
     * Empty hook called by run() between canvas setup and record loading.
     */
    public void loadResources()
        throws IOException
    {
    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    public final void pauseApp()
    {
        try
        {
            // Before the loader assigns gameController this throws, and the catch swallows the
            // exception.
            gameController.pause();
        } 
        catch(Exception c)
        {
        	return;
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException 
    {
        // A non-forced destroy is refused by throwing, as the MIDP lifecycle allows.
        if (unconditional == false)
            throw new MIDletStateChangeException();
    }

    private void showError(String err) 
    {
        // appName is read in run(), so an error raised before that point shows it as "null".
        String s = Strings2.startFailure + "'" + appName + "'... " + err;
        
        errorForm = new Form(Strings2.errorTitle);
        errorItem = new StringItem(null, s);
        exitCommand = new Command(
            Strings2.exitSoftkey, Command.EXIT, 0);

        errorForm.append(errorItem);
        errorForm.addCommand(exitCommand);
        errorForm.setCommandListener(this);

        Display.getDisplay(this).setCurrent(errorForm);
    }

    
    public final void commandAction(Command c, Displayable d) 
    {
        // Only the error form's exit command is handled; every other command is ignored.
        if (c == exitCommand) 
        {
            try 
            {
                destroyApp(true);
                notifyDestroyed();
            }
            catch (Exception err)
            {
            	return;
            }
        }
    }

    /**
     * Loader thread body: property read, canvas init, resources, records, minimum splash delay,
     * completion hook, then the display switch.
     */
    public final void run() 
    {
        try 
        {
            appName = getAppProperty("App-Name");
            
            gameController = GameCanvas.getInstance();
            gameController.init(this);
            Thread.yield();

            loadResources();

            boolean rmsFailed = false;
            
            try 
            {
            	gameController.getMenu().loadRecords();
            } 
            catch(RecordStoreException r)
            {
                // A record store failure triggers a reset; the value resetRecords returns decides
                // whether the notice below is shown.
                rmsFailed = gameController.getMenu().resetRecords(true);
            }
			long curLoadTime = System.currentTimeMillis();
			// the splash stays visible for at least this long
			long fakeLoadTime = 6000;
			// For example, 2500 ms elapsed leads to a 3500 ms sleep; 7000 ms elapsed skips the
			// sleep.
			long elapsed = curLoadTime - splashStartTime;

			if (elapsed < fakeLoadTime) 
            {
				Thread.sleep(fakeLoadTime - elapsed); 
			}

            onLoadComplete();

            splashScreen.hide();
            // Cleared after hide, so a startApp arriving earlier re-shows the splash instead of
            // the game.
            splashPending = false;

            gameController.switchDisplay(true, true);
            if (rmsFailed)
            {
                HelpScreen.getInstance().showTitled(
                		gameController.getScene(
                                (byte) 0), Strings2.rmsFailureText);
            }
        } 
        catch(Exception e) 
        {    
            e.printStackTrace();

            showError(e.toString());
        }
    }

    public void onLoadComplete() 
    {
    }
    
	public final void releaseGame()
	{
		System.out.println("release game");
		// The flag is static so other classes can read it without an instance.
		released = true;
		
	}

	
	public final String getLanguage() {
		return "en";
	}
	

	
	/**
	 * Clears both static flags, then returns the canvas to scene 0.
	 */
	public final void restartGame()
	{
		System.out.println("Restarting game");
		isRegistered = false;
		released = false;
		gameController.changeScene((byte)0);
    }


	public final String getJadAttribute(String att)
	{
		System.out.println("getJadATT "+att);
		return getAppProperty(att);
    }


	public final Display getDisplay()
	{
		return Display.getDisplay(this);
	}


	/**
	 * Same destroy-then-notify sequence as the exit command.
	 */
	public final void terminateApp()
	{
		System.out.println("terminateApp");
		try
		{
			destroyApp(true);
			notifyDestroyed();
		}
		catch(Exception exception)
		{
		}
	}

	/**
	 * Writes a fixed 240x320 screen size, fixed soft-key codes and demo mode into ScreenConfig
	 * static fields, whatever the device.
	 */
	public final void setDeviceProfile()
	{
		System.out.println("setdeviceprofile");
		ScreenConfig.screenWidth = 240;
		ScreenConfig.screenHeight = 320;
		ScreenConfig.keyLeftSoft = -6;
		ScreenConfig.keyRightSoft = -7;
		ScreenConfig.demoMode = true;
	};
    
}
