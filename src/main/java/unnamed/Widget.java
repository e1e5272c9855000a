/*
 * Base for drawable parts: holds bounds, a dirty flag that paint code checks, a state byte, and
 * timing for pause and resume. pause records the first pause time. resume either restarts timing
 * or pushes lastUpdateTime forward by the paused span; a pauseTime of 0 means not paused. load,
 * update and onKey are empty hooks for subclasses.
 */
package unnamed;

import java.io.IOException;

// base class for drawable components that can be paused and resumed
public abstract class Widget
{
  /**
   * Shared by all widgets and set once, by the first constructor to run.
   */
  public static GameCanvas resources;
  public int bgColor = 0xFFFFFF;
  public int x, y;
  public int width, height;
  public boolean dirty;
  public byte state;
  public long lastUpdateTime;
  public long pauseTime;
  public Widget()
  {
    if (resources == null)
    {
      resources = GameCanvas.getInstance();
    }
  }
  public synchronized void setState(byte aNewState)
  {
    state = aNewState;
    lastUpdateTime = System.currentTimeMillis();
    // While paused, the pause start moves to now, so the later resume measures the pause from the
    // state change.
    if (pauseTime != 0)
    {
      pauseTime = lastUpdateTime;
    }
  }
  public final void setBounds(int anX, int aY, int aWidth, int aHeight)
  {
    this.x = anX;
    this.y = aY;
    this.width = aWidth;
    this.height = aHeight;
  }
  public void markDirty()
  {
    dirty = true;
  }
  public void load() throws IOException
  {
  }
  public void resume(boolean start, long referenceTime)
  {
    markDirty();
    if (start)
    {
      lastUpdateTime = referenceTime;
      pauseTime = 0;
    }
    else if (pauseTime != 0)
    {
      // For example, paused at 1000 and resumed at 1500 moves lastUpdateTime forward 500 ms.
      lastUpdateTime += (referenceTime - pauseTime);
      pauseTime = 0;
    }
  }
  public void pause(long referenceTime)
  {
    // Repeated pauses keep the earliest time, so the whole paused span is counted once.
    if (pauseTime == 0)
    {
      pauseTime = referenceTime;
    }
  }
  public void update(long referenceTime)
  {
  }
  public void onKey(int keyCode)
  {
  }
}
