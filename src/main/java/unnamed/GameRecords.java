/*
 * Keeps the options menu and high score, and saves them in the record store "bejeweled2_rms".
 * Record 1 holds the score as one int and record 2 holds one byte per option flag. The flag values
 * live in a vector indexed by byte, and the static index fields are -1 for options not offered.
 * load must run before loadRecords, because setFlag needs the vector slots and the menu built
 * there. A failed save falls back to resetRecords, which rebuilds the store and keeps the values
 * in memory.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameRecords extends AbstractScreen {

	public static byte hintIndex = -1, soundIndex = -1, vibrateIndex = -1,
			hintBarIndex = -1;

	private RecordStore recordStore;
	private Vector flags = new Vector(0, 2);
	private Dialog optionsMenu;
	public Command cancelCommand, saveCommand;

	public int highScore;


	/**
	 * A negative index stands for an option that is not offered, so it reads as enabled.
	 */
	public final boolean isFlagSet(byte flag) {
		if (flag < 0) {
			return true;
		}
		return (((Byte) flags.elementAt(flag)).byteValue() == 1);
	}

	/**
	 * Writes both the stored value and the menu checkbox, keeping them in step.
	 */
	public final void setFlag(byte flag, boolean value) {
		if (flag < 0) {
			return;
		}
		flags.setElementAt(new Byte((byte) (value ? 1 : 0)), flag);
		optionsMenu.setChecked(flag, value);
	}

	private byte addFlag(boolean enabledDefault) {
		flags.addElement(new Byte((byte) (enabledDefault ? 1 : 0)));
		return (byte) (flags.size() - 1);
	}

	public final void loadRecords() throws RecordStoreException {
		recordStore = RecordStore.openRecordStore("bejeweled2_rms", true);

		// A new store gets an empty record first so that it takes record ID 1 and the flags take
		// ID 2.
		if (recordStore.getNumRecords() == 0) {
			// empty high score record
			for (int i = 1; i < 2; i++) {
				recordStore.addRecord(null, 0, 0);
			}
			recordStore.addRecord(flagsToBytes(), 0, flags.size());	//flags record
		}
		Thread.yield();

		// An empty score record, as written on first run, gives a high score of 0.
		if (recordStore.getRecordSize(1) > 0) {
			byte[] high_score = recordStore.getRecord(1);
			DataInputStream inputStream_ = new DataInputStream(
					new ByteArrayInputStream(high_score));
			try {
				highScore = inputStream_.readInt();
			} catch (IOException e) {
			}
		} else {
			highScore = 0;
		}
		Thread.yield();

		byte[] flagValue = recordStore.getRecord(2);
		for (byte i = 0; i < flagValue.length; i++) {
			setFlag(i, flagValue[i] == 1);
		}
		Thread.yield();
		recordStore.closeRecordStore();
		recordStore = null;
	}

	private void saveRecords() throws RecordStoreException {
		// The store is not created here, so a missing store throws and persist falls back to
		// resetRecords.
		recordStore = RecordStore.openRecordStore("bejeweled2_rms", false);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] high_score;
		try {
			new DataOutputStream(outputStream).writeInt(highScore);

			high_score = outputStream.toByteArray();
			recordStore.setRecord(1, high_score, 0,
					high_score.length);

		} catch (IOException e) {
		}

		// Checkbox states are copied into the flags first, so the menu's choices are what get
		// written.
		for (byte i = 0; i < flags.size(); i++) {
			setFlag(i, optionsMenu.isChecked(i));
		}
		recordStore.setRecord(2, flagsToBytes(), 0, flags.size());
		recordStore.closeRecordStore();
		recordStore = null;
	}

	/**
	 * Returns true when discard is set or when the store cannot be rebuilt. With discard false the
	 * current score and flags survive: the store is deleted, loadRecords recreates it from the
	 * in-memory flags, and the score is written back.
	 */
	public final boolean resetRecords(boolean discard) {
		boolean error = false;
		try {
			int score = 0;
			boolean soundEnabled = true;
			boolean vibrateEnabled = true;
			boolean hintBarEnabled = true;
			boolean hintEnabled = true;

			if (!discard) {
				score = highScore;
				soundEnabled = isFlagSet(soundIndex);
				vibrateEnabled = isFlagSet(vibrateIndex);
				hintBarEnabled = isFlagSet(hintBarIndex);
				hintEnabled = isFlagSet(hintIndex);
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
			try {
				RecordStore.deleteRecordStore("bejeweled2_rms");
			} catch (RecordStoreNotFoundException e1) {
			}
			setFlag(soundIndex, soundEnabled);
			setFlag(vibrateIndex, vibrateEnabled);
			setFlag(hintBarIndex, hintBarEnabled);
			setFlag(hintIndex, hintEnabled);
			loadRecords();

			if (discard) {
				error = true;
			} else {
				highScore = score;
				saveRecords();
			}
		} catch (RecordStoreException e) {
			// On failure, memory falls back to defaults even though nothing could be stored.
			highScore = 0;
			setFlag(soundIndex, true);
			setFlag(vibrateIndex, true);
			setFlag(hintBarIndex, true);
			setFlag(hintIndex, true);
			error = true;
		}
		return error;
	}

	private byte[] flagsToBytes() {
		byte[] flagvalues = new byte[flags.size()];
		for (int i = 0; i < flagvalues.length; i++) {
			flagvalues[i] = ((Byte)flags.elementAt(i)).byteValue();
		}
		return flagvalues;
	}

	public final Displayable createDisplayable() {
		return optionsMenu;
	}

	/**
	 * Sound is always offered, so the hint option is always added too. hintBarIndex is never set
	 * here and so stays -1.
	 */
	public final void load() throws IOException {
		Vector displayChoice = new Vector(0, 2);
		displayChoice.addElement(Strings2.optionSound);
		soundIndex = addFlag(true);

		if (!Widget.resources.demoMode) {
			displayChoice.addElement(Strings2.optionVibrate);
			vibrateIndex = addFlag(true);
		}
		if (displayChoice.size() > 0) {
			displayChoice.addElement(Strings2.optionHint);
			hintIndex = addFlag(true);
		}
		String[] options = new String[displayChoice.size()];
		boolean[] defaultSettings = new boolean[flags.size()];
		for (byte optionsCursor = 0; optionsCursor < options.length; optionsCursor++) {
			options[optionsCursor] = (String) displayChoice
					.elementAt(optionsCursor);

			defaultSettings[optionsCursor] = isFlagSet(optionsCursor);
		}
		optionsMenu = new Dialog(this, 3,
				Strings2.optionTitle);
		optionsMenu.setOptions(options, defaultSettings);

		cancelCommand = new Command(Strings2.cancelSoftkey, Command.BACK, 0);
		saveCommand = new Command(Strings2.saveSoftkey, Command.SCREEN, 0);
		optionsMenu.actionListener = this;
	}

	public final void commandAction(Command c, Displayable d) {
		Widget.resources.changeScene((byte) 0);
		if (c == saveCommand) {
			persist();
			return;
		}
		// Any other command is treated as cancel and resets the checkboxes to the stored flags.
		for (byte i = 0; i < flags.size(); i++) {
			optionsMenu.setChecked(i, isFlagSet(i));
		}
	}

	/**
	 * For event code 1 the param is matched against option indexes to play a sound or vibrate.
	 */
	public final void onEvent(byte eventCode, int param) {
		if (eventCode == 1) {
			if (param == soundIndex) {
				Widget.resources.playSound(0, false, true);
			} else if (param == vibrateIndex) {
				Widget.resources.vibrate(500, true);
			}
		}
	}

	public final void updateHighScore(int score) {
		// Only a strictly higher score is saved.
		if (score > highScore) {
			saveScore(score);
		}
	}

	public final void clearScore() {
		saveScore(0);
	}

	private void saveScore(int score) {
		highScore = score;
		persist();
		((DemoScreenController) Widget.resources.getScene((byte) 0))
				.setMenuValue(highScore);
	}

	private void persist() {
		try {
			saveRecords();
		} catch (RecordStoreException e) {
			// resetRecords returns true here only when rebuilding also failed, which is when the
			// failure text is shown.
			if (resetRecords(false)) {
				AbstractScreen.sceneManager.showTitled(Widget.resources
						.getScene((byte) 0), Strings2.rmsFailureText);

			}
		}
	}
}
