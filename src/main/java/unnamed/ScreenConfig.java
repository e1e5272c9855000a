package unnamed;

/**
 * Application configuration settings.
 */
public final class ScreenConfig {

	/** Screen width in pixels. */
	public static int screenWidth = 128;

	/** Screen height in pixels. */
	public static int screenHeight = 160;

	/** Keycode for left soft key. */
	public static int keyLeftSoft = -6;

	/** Keycode for right soft key. */
	public static int keyRightSoft = -7;

	/** Keycode for digit 1. */
	public static int key1 = 49;

	/** Keycode for left direction. */
	public static int keyLeft = -3;

	/** Demo mode flag. */
	public static boolean demoMode = false;
}
