package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Runs the host MIDlet as a limited demo and handles unlocking the full game by SMS purchase. After instantiating it,
 * run the method runDemo().
 */

public final class DemoWrapper {

	/**
	 * Billing Code. UNDEFINED = -1, MO = 0, MT = 1, MO_factored = 2, international MO 3
	 */
	public static int billingMode = 0;

	/**
	 * DemoEnds by TIME (0), EXEC (1). CUSTOM (2)
	 */
	public static int demoMode = 0;

	/**
	 * Persisted in RMS. A new seed is generated after each valid code while more SMS are still
	 * due.
	 */
	public String			seed;

	public DemoMidlet		host;
	public Display			display;

	/**
	 * Class name of the host MIDlet
	 */
	public String			hostClassName;
	public String			country				= "";

	private DemoWrapperCanvas screen;
	private BillingTable	catalog;
	private Strings			locale;
	private SmsSender		sender;
	private UnlockCode		keyChecker;

	// Timers
	private Timer			demoTimer;
	private TimerTask		demoTimerTask;

	private int				demoTime, execCount;
	private boolean			paused, finished, hasPushConnections = false;

	// Strings from JAD
	private String			productId, hardwareId;
	public String			port;
	public int				smsRemaining;
	private int				unlockState;

	// ***********************************************
	// Public methods
	// ***********************************************

	/**
	 * Creates the wrapper for the given host MIDlet and loads its settings and saved state.
	 */

	public DemoWrapper(DemoMidlet host) {
		System.out.println("Loading DemoWrapper...");
		this.host = host;
		hostClassName = this.host.getClass().getName();
		demoMode = 0;
		finished = false;
		display = host.getDisplay();
		loadConfig();
	}

	/**
	 * Runs the demo while the game is locked. Blocks while the trial has ended and the purchase is pending.
	 */
	public final void runDemo() throws MIDletStateChangeException {
		if (isNotUnlocked() == true) {
			initScreens();
			String connections[] = PushRegistry.listConnections(true);
			if (connections.length > 0) {
				hasPushConnections = true;
			}
			sender.refresh();
			// A purchase already in progress (state 1) under billing mode 1 or 3, with no push
			// connection, goes straight to screen 11 and blocks below.
			if (unlockState == 1 && (billingMode == 1 || billingMode == 3) && hasPushConnections == false){
				finished = true;
				screen.goToState(11);
				display.setCurrent(screen);
			}

			// Blocks the caller until destroy() calls notifyAll(). It waits only when the demo has
			// finished.
			synchronized (this) {
				if (finished) {
					try {
						wait();
					} catch (Exception e) {
						// ignored
					}
				}
			}
		} // not unlocked
	}

	/**
	 * Load and initialize the screens.
	 * 
	 */
	public final void initScreens() {

		screen = new DemoWrapperCanvas("EA DemoWrapper");
		locale = new Strings();
		catalog = new BillingTable();
		keyChecker = new UnlockCode(this);
		sender = new SmsSender(this);

		// Use the host's language
		setLanguage(host.getLanguage());

		host.setDeviceProfile();
		screen.initialize(this);

		switch (demoMode) {
		case 1: // EXEC
			// Each launch is counted and saved before the check. With DEMO_EXEC 5, the sixth
			// launch takes the count to -1 and ends the demo.
			execCount--;
			saveState();
			if (execCount < 0) {
				finished = true;
				expireDemo();
			}
			break;
		case 2: // CUSTOM

			break;
		}
	}

	/**
	 * @return true while the game is still locked
	 */
	public final boolean isNotUnlocked() {

		// unlockState is 0 while locked, 1 while a purchase is in progress and 2 once unlocked.
		if (unlockState != 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlocks the features of MIDlet
	 */
	public final void unlock() {
		display.setCurrent(screen);
		screen.goToState(5);
		unlockState = 2;
		// Store the state in RMS
		saveState();
	}

	/**
	 * Checks if the code entered by the user is valid
	 */
	public final boolean isKeyValid(String userUnlockCode) {
		return keyChecker.isUnlockValid(userUnlockCode);
	}

	/**
	 * Ends the demo and shows the expiry screen.
	 */
	public final void expireDemo() {
		// The language is read before releaseGame() and set again after it.
		String language = host.getLanguage();
		host.releaseGame();
		setLanguage(language);

		if (demoTimer != null) {
			demoTimer.cancel();
		}
		// Screen 0 is shown when no purchase is pending, 9 for multi-SMS MO billing and 8
		// otherwise.
		if (isUnlocking() == false) {
			screen.goToState(0);
		} else if (billingMode == 2) {
			screen.goToState(9);
		} else {
			screen.goToState(8);
		}
		display.setCurrent(screen);
	}

	/**
	 * Exit from the demo
	 */
	public final void exitDemo() {
		try {
			shutdown(true);
		} catch (Exception e) {
			// ignored
		}
	}

	public final void shutdown(boolean notifyDestroyed) throws MIDletStateChangeException {
		// Kill running timers
		if (demoTimer != null) {
			demoTimer.cancel();
			demoTimer = null;
		}

		host.terminateApp();
	}

	// ***********************************************
	// Interface accessors
	// ***********************************************

	/**
	 * Retrieves a list of country for billing of MIDlet
	 */
	public final String[] getCountries() {
		return catalog.getBillingCountries();
	}

	/**
	 * Retrieves the operator name billing of MIDlet
	 */
	public final String getOperatorName(String countryCode) {
		return catalog.getPrice(countryCode);
	}

	/**
	 * Retrieves the Price of MIDlet
	 */
	public final String getPrice(String countryCode) {
		return catalog.getPriceWithCurrency(countryCode);
	}

	/**
	 * Retrieves the SMS number for the given country code
	 */
	public final String getSmsNumber(String countryCode) {
		return catalog.getCurrencyName(countryCode);
	}

	/**
	 * Retrieves the Game Key for the given country code
	 */
	public final String getProductKey(String countryCode) {
		return catalog.getCustomerSupportEmail(countryCode);
	}

	/**
	 * Retrieves the display name of the game
	 */
	public final String getDisplayName(String countryCode) {
		return catalog.getCustomerSupportPhone(countryCode);
	}

	/**
	 * Returns the number of SMS needed to complete the purchase. The number is retrieved from the billing table.
	 */
	public final int getSmsCount(String countryCode) {
		return catalog.getNumOfSMS(countryCode);
	}

	/**
	 * Selects the language to be used by the demoscreen
	 */
	public final boolean setLanguage(String language) {
		// Falls back to "en". Returns false only if English also fails to load.
		boolean b = locale.loadLanguage(language);

		// We failed trying to load this language
		if (!b) {
			// forces load english
			b = locale.loadLanguage("en");
		}
		return b;
	}

	// ***********************************************
	// Protected methods
	// ***********************************************
	/**
	 * Starts the demo timer
	 */
	public final void startTimer() {
		paused = false;
		demoTimer = new Timer();

		demoTimerTask = new TimerTask() {
			public final void run() {
				if (paused == false) {
					// Ticks once a second from the start. Paused seconds are not counted, and
					// expiry applies only in TIME mode while still locked.
					demoTime--;
				}
				if (demoTime <= 0 && demoMode == 0) {
					if (isNotUnlocked() == true) {
						expireDemo();
					}
				}
			}
		};
		demoTimer.schedule(demoTimerTask, 0, 1000);
	}

	/**
	 * Stops the demo timer
	 */
	public final void pauseTimer() {
		paused = true;
	}

	/**
	 * Resumes the demo timer
	 */
	public final void resumeTimer() {
		// The first resume creates the timer.
		if (demoTimer == null) {
			startTimer();
		} else {
			paused = false;
		}
	}

	/**
	 * State change
	 */
	public final void onStateChange(byte newState) {

		switch (newState) {
		case 1:
			screen.setState(4, Strings.values[9]);
			break;
		case 2:
			screen.setState(4, Strings.values[10]);
			// Saved so that a restart finds the purchase in progress and runDemo() can resume it.
			unlockState = 1;
			// Store the state in RMS
			saveState();
			if (billingMode == 3) {
				sender.activate();
				screen.goToState(12);
			}
			break;
		case 3:
			screen.setState(6, Strings.values[24]);
			break;
		case 4:
			verifyCode();
			 break;
		case 5:
			if (billingMode == 0) {
				screen.setState(6, Strings.values[25]);
			} else if (billingMode == 1) {
				screen.setState(6, Strings.values[26]);
			} else if (billingMode == 2) {
				screen.setState(6, Strings.values[27]);
			}

			break;
		default:
			// unsupported states are ignored
			break;
		}
	}

	/**
	 * Verify the code while a user is in the process of purchasing
	 */
	private void verifyCode() {
		if (isNotUnlocked() == true) {
			if (isKeyValid(sender.enteredCode)) {

				// Decrement the number of sms remaining to complete the
				// purchase
				smsRemaining--;

				// Unlocks only when the count reaches exactly zero. Otherwise the next SMS needs a
				// fresh seed, which is saved along with the lower count.
				if (smsRemaining == 0) {
					// Purchase complete
					unlock();
				} else {
					seed = UnlockCode.generateSeed();
					screen.setState(10, Strings.values[22]);
					// Store the state in RMS
					saveState();
				}
			}
			else {
				// Invalid
				screen.setState(6, Strings.values[15]);
			}
			// Repaints synchronously so the result screen shows before returning.
			display.setCurrent(screen);
			screen.repaint();
			screen.serviceRepaints();
		}
	}

	/**
	 * Frees resources
	 */
	public final void destroy() {
		finished = false;
		hasPushConnections = true;
		// Stops the timer
		if (demoTimer != null) {
			demoTimer.cancel();
			demoTimer = null;
		}
		// Before the game has loaded, wake runDemo() so that startApp() goes on to load it.
		if (host.gameController == null) {
			synchronized (this) {
				notifyAll();
			}
			return;
		}
		// Free all resources.
		screen = null;
		locale = null;
		catalog = null;
		keyChecker = null;
		sender = null;
		host.restartGame();
	}

	/**
	 * Read game settings from JAD
	 */
	private boolean readSettings() {
		boolean result = false;
		String params = null;
		// Demo Mode
		params = host.getJadAttribute("DEMO_MODE");
		if (params != null) {
			if (params.compareTo("TIME") == 0) {
				demoMode = 0;
			} else if (params.compareTo("EXEC") == 0) {
				demoMode = 1;
			} else if (params.compareTo("CUSTOM") == 0) {
				demoMode = 2;
			} else {
				demoMode = 0;
			}
		} else {
			demoMode = 0;
		}

		// Timesettings
		switch (demoMode) {
		case 0: // TIME
			params = host.getJadAttribute("DEMO_TIME");
			try {
				demoTime = Integer.valueOf(params).intValue();
				// DEMO_TIME is in seconds and capped at 600. A missing or non-numeric value gives
				// 60.
				if (demoTime > 600) {
					demoTime = 600;
				}
			} catch (Exception e1) {
				demoTime = 60;
			}
			break;
		case 1: // EXEC
			params = host.getJadAttribute("DEMO_EXEC");
			try {
				// A missing or non-numeric DEMO_EXEC gives 5 launches.
				execCount = Integer.valueOf(params).intValue();
			} catch (Exception e1) {
				execCount = 5;
			}
			break;
		}

		// Language settings
		params = host.getJadAttribute("LANG_SELECT_MODE");

		if (params != null) {
			if (params.compareTo("DISPLAY") == 0) {

			} else if (params.compareTo("HANDSET") == 0) {

			} else if (params.compareTo("GAME") == 0) {

			}
		}
		// Product ID and hardware ID must be set
		productId = host.getJadAttribute("PRODUCT_ID");
		hardwareId = host.getJadAttribute("HARDWARE_ID");
		if (productId == null) {
			System.out.println("WARNING: PRODUCT_ID IS NOT SET!");
			productId = "n/a";
		}
		if (hardwareId == null) {
			System.out.println("WARNING: HARDWARE_ID IS NOT SET!");
			hardwareId = "n/a";
		}

		// Port code used for SMS
		port = host.getJadAttribute("PORT");
		// A missing or empty PORT falls back to the fixed default.
		if (port == null || port.equals("")) {
			port = "16565";
		}

		result = true;
		return result;
	}

	/**
	 * Builds the body of the purchase SMS
	 */
	private String buildSmsBody(String seed, String countryCode) {
		// The keyword comes from the billing table first, then from the JAD KEYWORD attribute,
		// then from a fixed default.
		String keyword = catalog.getKeyword(countryCode);
		if (keyword == null) {
			keyword = host.getJadAttribute("KEYWORD");
		}
		if (keyword == null) {
			keyword = "EADEMO";
		}

		// Fields are separated by semicolons, after the keyword and a space. For example: "KW
		// ;1;16565;seed;pid;hid;...;1".
		String body = keyword + ' ' + ";" + "1" + ";" + port + ";" + seed
				+ ";" + productId + ";" + hardwareId + ";" + catalog.getCountryId(countryCode)
				+ ";" + locale.language + ";" + catalog.getBillingType(countryCode) + ";"
				+ getOperatorName(countryCode) + ";" + catalog.getPricePerSMS(countryCode) + ";" + getSmsNumber(countryCode)
				+ ";" + "1";
		return body;
	}

	/**
	 * Sends the SMS for the selected country
	 */

	public final void selectCountry(String countryCode) {
		try {
			country = countryCode;
			smsRemaining = catalog.getNumOfSMS(country);

			// Set the billing mode for the demo.
			if (catalog.getBillingType(country).equals("MO")) {
				// Default method for MO
				billingMode = 0;

			} else if (catalog.getBillingType(country).equals("MT")) {
				// MT
				billingMode = 1;

			}
			// Special case for Germany
			if (catalog.getBillingType(country).equals("MO") && countryCode.equals("Germany")) {
				// This is checked before the multi-SMS rule, so this country stays in mode 3 even
				// when more than one SMS is needed.
				billingMode = 3;

			}
			// MO with more than one SMS becomes mode 2.
			if (smsRemaining > 1 && billingMode == 0) {
				billingMode = 2;
			}
			// Store the state in RMS
			saveState();

			// A single SMS is sent at once. Several SMS go to screen 10 first.
			if (smsRemaining == 1) {
				screen.setState(4, Strings.values[8]);
				if (!sendSms(countryCode)) {
					screen.setState(6, Strings.values[24]);
				}
			} else {
				screen.goToState(10);
			}

		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Sends SMS.
	 */
	public final boolean sendSms(String countryCode) {
		String shortCode = catalog.getSMSShortCode(countryCode);
		if (sender.isReady()) {
			String smsBody = buildSmsBody(seed, countryCode);
			sender.send(shortCode, smsBody);
			return true;
		}
		return false;
	}

	/**
	 * Loads the state of the wrapper, if it exists in RMS
	 */
	public final boolean loadState() {
		try {
			// Record 1 holds the state, read in the same field order as saveState() writes it. Any
			// failure, including a missing record on first run, resets the state and writes it
			// back.
			RecordStore rs = RecordStore.openRecordStore("demowrapper", true);
			//
			// Get the state of the wrapper
			//
			byte stateData[] = rs.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(stateData));
			country = dis.readUTF();
			unlockState = dis.readInt();
			billingMode = dis.readInt();
			seed = dis.readUTF();
			smsRemaining = dis.readInt();
			execCount = dis.readInt();
			dis.close();

			rs.closeRecordStore();
		} catch (Exception e) {
			resetState();
			// Save the state stored in memory in RMS
			saveState();
		}

		return true;
	}

	/**
	 * Saves the current state of the wrapper in RMS
	 */
	public final void saveState() {

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Country flag
			dos.writeUTF(country);
			// State of the wrapper
			dos.writeInt(unlockState);
			// Billing mode
			dos.writeInt(billingMode);
			// Seed
			dos.writeUTF(seed);
			// Number of SMS to send remaining
			dos.writeInt(smsRemaining);
			// execCount
			dos.writeInt(execCount);

			byte stateData[] = baos.toByteArray();

			//
			// Save the state
			//
			RecordStore rs = RecordStore.openRecordStore("demowrapper", true);
			// setRecord throws InvalidRecordIDException when record 1 does not exist yet. In an
			// empty store addRecord then creates it as id 1.
			try {
				rs.setRecord(1, stateData, 0, stateData.length);
			} // Record does not exist
			catch (InvalidRecordIDException e) {
				rs.addRecord(stateData, 0, stateData.length);
			}
			dos.close();
			rs.closeRecordStore();

		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Sets the state of the wrapper to initial values
	 */
	public final void resetState() {
		country = "";
		unlockState = 0;
		// -1 marks billing mode and SMS count as undefined until a country is selected.
		billingMode = -1;
		seed = UnlockCode.generateSeed();
		smsRemaining = -1;
	}

	/**
	 * Checks if a unlock is in process.
	 */
	private boolean isUnlocking() {
		if (unlockState == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Retrieves parameters from the JAD
	 */
	private boolean loadConfig() {
		// Check for JAD settings
		readSettings();

		// Restore the state stored in RMS
		loadState();
		return true;
	}

}
