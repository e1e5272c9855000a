package unnamed;

/**
 * Last step of the canvas set-up: loads the sound effects.
 */
public final class Startup
{
  public static final void start()
  {
    GameCanvas.getInstance().loadSounds();
  }
}
