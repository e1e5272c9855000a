package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen title picture shown while the game loads.
 */
public final class SplashScreen extends Canvas
{
  public Image image;

  public final void init(DemoMidlet midlet)
  {
    setFullScreenMode(true);
  }

  public final void start()
  {
    repaint();
  }

  /**
    * Drops the picture; the splash is not shown again.
    */
  public final void hide()
  {
    image = null;
  }

  public final void paint(Graphics g)
  {
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (image != null)
    {
      g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
}
