package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/** Canvas de juego, encargada de la administración de la misma. */
public final class GameCanvas extends BaseCanvas implements Runnable {
	/** Versión de la aplicación. */
	public static String version;
	/* ---[	Fuentes	]--- */
	public static Font smallFont;
	public static Font boldFont;
	public static Font largeFont;
	
	/** Instancia global del canvas. */
	private static GameCanvas instance;

	/** MIDlet al que pertenece la canvas. */
	private MIDlet midlet;
	/** Display de la MIDlet. */
	private Display display;
	/** Generador de números aleatorios. */
	private Random random;
	/** Indica si es modo demo o no. */
    public boolean demoMode;

	/** Demora entre frames en milisegundos. */
	private int frameDelay;
	/** Escenas (scenes) del juego. */
	private AbstractScreen[] scenes;
	/** Escena actual. */
	private byte currentScene;
	
	/** Ancho de la pantalla. */
	public int width;
	/** Alto de la pantalla. */
	public int height;

	/** Indicador de juego pausado. */
	private boolean paused;

	/** Pantalla de doble buffer. */
	private Image buffer;
	/** Graficador para doble buffer. */
	private Graphics bufferGraphics;
	/** Buffer doble. */
	private boolean doubleBuffered;
	/** Buffer para manejo de texto. */
	private char[] textBuffer;
	/** Reproductores de sonido. */
	private Player[] sounds;
	/** Streamplayer */
	private Player streamPlayer;
	/** Indica si los sonidos están encendidos. */
	public boolean soundEnabled;
	/** Indica si la vibración está encendidas. */
	public boolean vibrationEnabled;

	/** Crea una nueva instancia de la canvas. */
	private GameCanvas () {
		// Indicar que es a pantalla completa
		setFullScreenMode(true);
	}

	/** Obtiene la instancia global del canvas. */
	public static final GameCanvas getInstance () {
		if (instance == null)
			instance = new GameCanvas();
		return instance;
	}
	
	public final String getProperty (String key) {
		return midlet.getAppProperty(key);
	}
	
	public final boolean getBooleanProperty (String key) {
		// Matching is case-insensitive. A missing property throws a NullPointerException.
		String value = getProperty(key).toLowerCase();
		return value.equals("true") || value.equals("yes") || value.equals(String.valueOf(true).toLowerCase());
	}
	
	public final int getIntProperty (String key) {
		return Integer.parseInt(getProperty(key));
	}
	
	/** Obtiene una propiedad simulando un array, valores separados x comas. */
	public final String[] getArrayProperty (String key) {
		String value = getProperty(key);
		
		int start = 0;
		int end = value.indexOf(',');
		// The value must start with a count followed by a comma. For example "3,a,b,c" gives
		// {"a","b","c"}. A missing comma makes substring throw, and a missing property throws a
		// NullPointerException.
		int length = Integer.parseInt(value.substring(start, end));
		
		start = ++end;
		String[] strings = new String[length];
		for (int k = 0; k < length; ++k) {
			int comma = -1;
			// The last element has no trailing comma, so it runs to the end of the string.
			end = (comma = value.indexOf(',', end)) > 0 ? comma : value.length();
			strings[k] = value.substring(start, end);
			start = ++end;
		}
		
		return strings;
	}
	
	/** Lee una entrada de un archivo de textos separados por '~'. */
	public final String readEntry (String path, int number) {
		String str = null;
		
		try {
			DataInputStream dataInputStream = new DataInputStream(Strings2.openStream(path, true));
			
			// saltear demás mensajes
			for (int i = 0; i < number + 1; ++i) {
				char c;
				while ((c = readChar(dataInputStream)) != -1 && c != '~') {
				}
			}
			
			// leer mensaje
			for (int i = 0; i < textBuffer.length; ++i)
				textBuffer[i] = '\0';
			
			// The character right after the separator is read and discarded, so it never reaches
			// the text.
			char c = readChar(dataInputStream);
			int textBufferIndex = 0;
			boolean finished = false;
			
			while (!finished) {
				try {
					c = readChar(dataInputStream);
					
					switch (c) {
						case '~':
							finished = true;
							break;
						default:
							// An entry longer than the 2048-char buffer throws here, and the outer
							// catch then makes the method return null.
							textBuffer[textBufferIndex++] = c;
							break;
					}
				} catch (EOFException eof) {
					finished = true;
				}
			}
				
			// trimmear
			str = new String(textBuffer).trim();
			
			dataInputStream.close();
			
			// reemplazar el carácter 167 por la versión del MIDlet
			int symbol;
			while ((symbol = str.indexOf(167)) != -1)
				str = new StringBuffer().append(str.substring(0, symbol)).append(instance.getProperty("MIDlet-Version")).append(str.substring(symbol + 1)).toString();

			// reemplazar el carácter 164 por la versión de build
			while ((symbol = str.indexOf(164)) != -1)
				str = new StringBuffer().append(str.substring(0, symbol)).append(version).append(str.substring(symbol + 1)).toString();
		} catch (Exception e) {
			// do nothing
		}
		
		// This is null when the file cannot be opened or any read step fails.
		return str;
	}
	
	private char readChar (DataInputStream dataInputStream) throws IOException {
		char c = Strings2.readChar(dataInputStream);
		
		// '\r' is skipped so files with CRLF line ends read the same as LF ones.
		while (c == '\r')
			c = Strings2.readChar(dataInputStream);
		
		return c;
	}
	
	/** Obtiene la escena indicada. */
	public final AbstractScreen getScene (byte sceneId) {
		return scenes[sceneId];
	}
	
	/**
	 * Obtiene el menu principal del juego.
	 */
	public final GameRecords getMenu () {
	    // This is valid only after a GameRecords has been registered at id 1. scenes holds ids 0
	    // to 2.
	    return (GameRecords)scenes[1];
	}

	/** Cambia a la escena indicada. */
	public final void changeScene (byte newSceneId) {
		long currentTime = System.currentTimeMillis();
		HelpScreen sceneManager = HelpScreen.getInstance();
		// The old scene is paused before the index changes. The display is switched only when the
		// HelpScreen is not active.
		scenes[currentScene].pause(currentTime);
		sceneManager.resetState();
		currentScene = newSceneId;
		scenes[currentScene].resume(true, currentTime);
		
		if (!sceneManager.active)
			display.setCurrent(scenes[currentScene].createDisplayable());
	}
	
	/** Muestra la escena indicada. */
	public final void showScene (byte sceneId) {
		// This shows a scene without changing currentScene, so updates and key input still go to
		// the current one.
		if (DemoMidlet.released)
			return;
		
		HelpScreen sceneManager = HelpScreen.getInstance();
		sceneManager.resetState();
		display.setCurrent(scenes[sceneId].createDisplayable());
		scenes[sceneId].resume(false, System.currentTimeMillis());
	}
	
	public final void registerScene (byte id, AbstractScreen scene) throws IOException {
		// This needs width and height, which are set in init.
		scene.setBounds(0, 0, width, height);
		scene.bgColor = AbstractScreen.backgroundColor;
		scene.load();
		scenes[id] = scene;
	}
	
	/** Obtiene un número aleatorio. */
	public final int randomInt (int maxValue) {
		// The result is in 0..maxValue-1. For example, nextInt() = -7 with maxValue 5 gives -2,
		// then 2. A maxValue of 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % maxValue);
	}
	
	private void stopStream () throws MediaException {
		if (streamPlayer != null) {
			streamPlayer.stop();
			streamPlayer.deallocate();
			streamPlayer.close();
			streamPlayer = null;
		}
	}

	/** Carga los efectos de sonidos. */
	public final void loadSounds () {
		sounds = new Player[6];

		// This loads /snd0.mid to /snd5.mid. A sound that fails to load stays null,
		// stopSoundsExcept skips it, and playSound's catch absorbs the resulting error.
		for (int i = 0; i < 6; ++i) {
			try {
				sounds[i] = Manager.createPlayer(
								getClass().getResourceAsStream(new StringBuffer().append("/snd").append(i).append(".mid").toString()), "audio/midi"
							);
			} catch(Exception ex) {
			}
		}
	}

	/** Reproduce un sonido. */
	public final void playSound (int soundId, boolean loop, boolean forcePlay) {
		if (!soundEnabled && !forcePlay)
			return;
		
		try {
			// Every other sound is stopped and deallocated. The requested one is only stopped, so
			// it stays allocated for the start below.
			stopSoundsExcept(soundId);
			
			sounds[soundId].start();
			
			stopStream();
			// Any failure creating or starting this second player is ignored, and the resource
			// player above has already been started.
			streamPlayer = Manager.createPlayer(new StringBuffer().append("file://snd").append(soundId).append(".mid").toString());
			streamPlayer.start();
		} catch (Exception e) {
			// ignore
		}
	}

	/** Detiene los sonidos. */
	public final void stopSound () {
		stopSoundsExcept(-1);
	}
	
	public final void stopSoundsExcept (int exceptSoundId) {
		for (int i = 0; i < sounds.length; ++i) {
			if (sounds[i] == null)
				continue;
			try {
				sounds[i].stop();
				if (i != exceptSoundId)
					sounds[i].deallocate();
			} catch (MediaException mex) {
			}
		}
		
		try {
			stopStream();
		} catch (MediaException me) {
		}
	}
	
	public final void vibrate (int duration, boolean forcePlay) {
		if (instance.vibrationEnabled || forcePlay)
			display.vibrate(duration);
	}

	public final Image loadImage (String uri, boolean localized) throws IOException {
		// Liberar thread mientras se cargan los gráficos
		Thread.yield();

		Image image = null;
		
		if (localized) {
			try {
				// The localized path is tried first, and an IOException falls back to the plain
				// path below.
				image = Image.createImage(new StringBuffer().append("/").append(Strings2.getLocalePrefix()).append(uri).toString());
			} catch (IOException ex) {
				image = null;
			}
		}
		
		if (image == null)
			image = Image.createImage(new StringBuffer().append("/").append(uri).toString());
		
		return image;
	}

	public final void drawImageClipped (Graphics graphics, Image image, int x, int y, int width, int height, int relativeX, int relativeY) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		
		graphics.setClip(x, y, width, height);
		// The image is shifted so its point (relativeX, relativeY) lands at (x, y), and only the
		// width×height window shows. The previous clip is restored afterward.
		graphics.drawImage(image, x - relativeX, y - relativeY, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void exit () {
		System.out.println("destroy app");
		if (DemoMidlet.isRegistered)
			DemoMidlet.wrapper.expireDemo();
		else
			midlet.notifyDestroyed();
	}

	public final void init (MIDlet midlet) throws IOException {
		this.midlet = midlet;
		
		// Modo demo
		demoMode = instance.getBooleanProperty("Demo");
		
		// Build version
		{
			String build = "00008";
			int buildLength = build.length();
			int buildMinLength = "0000".length();
			// "00008" has length 5, so substring(1) gives "0008" and version becomes "1.1.0.0008".
			version = new StringBuffer().append("1.1.0.").append(build.substring(buildLength - buildMinLength)).toString();
		}

		// Generador de números aleatorios
		random = new Random();

		// obtener códigos de las teclas
		getKeyCode(Canvas.LEFT);
		getKeyCode(Canvas.RIGHT);
		getKeyCode(Canvas.UP);
		getKeyCode(Canvas.DOWN);
		getKeyCode(Canvas.FIRE);
		getKeyCode(Canvas.GAME_A);
		getKeyCode(Canvas.GAME_B);
		getKeyCode(Canvas.GAME_C);
		getKeyCode(Canvas.GAME_D);

		// Crear fuentes
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		smallFont.getHeight();
		
		// ¿tiene buffer?
		doubleBuffered = isDoubleBuffered();
		if (!doubleBuffered) {
			// The off-screen image is created only when the device does not double-buffer, and
			// paint draws through it.
			buffer = Image.createImage(getWidth(), getHeight());
			bufferGraphics = buffer.getGraphics();
		}

		// frame-rate
		int frameRate = getIntProperty("Frame-Rate"); // 0: no-timer
		// For example, Frame-Rate 20 gives 50 ms. A value of 0 or less makes run yield instead of
		// sleeping. A missing or non-numeric value throws.
		frameDelay = frameRate > 0 ? 1000 / frameRate : 0;

		// Administrar texto
		textBuffer = new char[2048]; // máximo de 2k por texto
		
		// alto y ancho del frame
		width = getWidth();
		height = getHeight();

		// escenas
		scenes = new AbstractScreen[3];
		currentScene = 0;
		
		// cargar assets
		Assets.load();
		
		Startup.start();
	}

	public final void switchDisplay (boolean parentVisibility, boolean forceRefresh) {
		// obtener display y establecerlo en el scene manager
		if (parentVisibility) {
			// display is fetched only here. showNotify passes false, so this must have run with
			// true before the canvas is first shown.
			display = Display.getDisplay(midlet);
			HelpScreen.getInstance().display = display;
		}
		
		// setear visibilidad
		scenes[currentScene].resume(parentVisibility, System.currentTimeMillis());
		// This forces the scene to redraw fully after a visibility change.
		scenes[currentScene].markDirty();

		// refrescar escena actual
		if (forceRefresh) {
			// mostrar la pantalla del scene manager si está activo
			if (HelpScreen.getInstance().active)
				display.setCurrent(HelpScreen.getInstance().getCurrentScreen());
			// mostrar la escena actual
			else
				display.setCurrent(scenes[currentScene].createDisplayable());
		}

		// resetear pause
		paused = false;
	}

	/** Invocado cuando la canvas se oculta. */
	public final void pause () {
		paused = true;
		scenes[currentScene].pause(System.currentTimeMillis());
		stopSound();
	}

	/** Invocado cuando la canvas se muestra. */
	public final void showNotify () {
		switchDisplay(false, false);
		repaint();
		// run re-queues itself every frame. While paused it does not, so the loop stops until the
		// next showNotify.
		display.callSerially(this); // iniciar loop de cbks
	}
	
	/** Invocado cuando la canvas se oculta. */
	public final void hideNotify () {
		pause();
	}

	/** Dibuja todas las escenas en el canvas. */
	public final void paint (Graphics graphics) {
		// renderizar directo si hay doble buffer, si no renderizar en memoria
		if (doubleBuffered)
			scenes[currentScene].render(graphics);
		else {
			scenes[currentScene].render(bufferGraphics);
			graphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	/** Mapea los keycodes de la plataforma. */
	public final int mapKeyCode (int keyCode) {
		switch (keyCode) {
			case -23: return getKeyCode(Canvas.FIRE);
	
			// The number keys 2, 4, 6, 8 and 5 act as the arrows and fire. Codes not listed pass
			// through unchanged.
			case KEY_NUM8: return getKeyCode(Canvas.DOWN);
			case KEY_NUM2: return getKeyCode(Canvas.UP);
			case KEY_NUM4: return getKeyCode(Canvas.LEFT);
			case KEY_NUM6: return getKeyCode(Canvas.RIGHT);

			case KEY_NUM5: return getKeyCode(Canvas.FIRE);
		}

		return keyCode;
	}

	/** Actualiza el sistema según las teclas presionadas. */
	public final void keyPressed (int keyCode) {
		keyCode = mapKeyCode(keyCode);

		// A mapped code of 0 is dropped and not sent to the scene.
		if(keyCode == 0) return;

		scenes[currentScene].onKey(keyCode);
	}

	/** Las teclas liberadas no se procesan. */
	public final void keyReleased (int keyCode) {
	}

	/** Bucle principal. */
	public final void run () {
		if (!paused) {
			if (frameDelay > 0) {
				try {
					Thread.sleep(frameDelay);
				} catch (Exception ex) {
					// ignorar error de sleep
				}
			} else
				Thread.yield(); // iniciar ciclo inactivo (sin sleep) "dejar pensar" al sistema
			
			try {
				// tiempo del frame
				long currentTimeMillis = System.currentTimeMillis();
				
				// actualizar y renderizar todas las escenas
				scenes[currentScene].update(currentTimeMillis);
				repaint();
				
				// iniciar loop de cbks
				display.callSerially(this);
			} catch (Exception ex) {
			}

			// liberar thread
			Thread.yield();
		}
	}
}
