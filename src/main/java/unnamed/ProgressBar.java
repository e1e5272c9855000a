/*
 * Draws a black bar with a white outline whose pink left part grows with progress toward a fixed
 * maximum, repainting only when progress changes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A bar that fills from the left in proportion to its progress.
 */
public final class ProgressBar extends BoundedView
{
  private int max;
  private int progress;

  public ProgressBar(Canvas owner, int max, int x, int y, int w, int h)
  {
    super(owner, x, y, w, h);
    this.max = max;
  }

  public final void setProgress(int progress)
  {
    if (progress != this.progress)
    {
      this.progress = progress;
      requestRepaint();
    }
  }

  public final void paint(Graphics g)
  {
    g.setColor(0x000000);
    g.fillRect(x, y, width, height);
    g.setColor(0xf981dd);
    // Progress above max is clamped, so with width 100 and max 50, progress 20 fills 100*20/50 =
    // 40 pixels and progress 80 fills all 100.
    g.fillRect(x, y, width * Math.min(progress, max) / max, height);
    g.setColor(0xffffff);
    g.drawRect(x, y, width - 1, height - 1);
  }
}
