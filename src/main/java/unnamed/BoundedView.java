package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A rectangular part of a canvas that draws itself and asks
 * its owner to repaint its area when it changes.
 */
public abstract class BoundedView
{
  private Canvas owner;

  public int x, y;
  public int width, height;

  public BoundedView(Canvas owner, int x, int y, int w, int h)
  {
    this.owner = owner;
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
  }

  public abstract void paint(Graphics g);

  /**
    * Asks the owner canvas to repaint the area of this view.
    */
  public final void requestRepaint()
  {
    owner.repaint(x, y, width, height);
  }

  /**
    * Draws the view, clipped to its area, when it meets the given clip.
    */
  public final void paint(Graphics g, int cx, int cy, int cw, int ch)
  {
    if (intersects(cx, cy, cw, ch, x, y, width, height))
    {
      g.setClip(cx, cy, cw, ch);
      g.clipRect(x, y, width, height);
      paint(g);
      g.setClip(cx, cy, cw, ch);
    }
  }

  public static final boolean intersects(int cx, int cy, int cw, int ch, int x, int y, int w, int h)
  {
    return x < cx + cw && cx < x + w && y < cy + ch && cy < y + h;
  }
}
