package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Helper class to draw a string with the given font and anchor.
 */

public final class TextDrawer
{
  public static final void drawText(Font font, Graphics g, String txt, int x, int y, int anchor)
  {
    // Graphics keeps one current font, so it is set before every draw.
    g.setFont(font);
    g.drawString(txt,x,y,anchor);
  }
}
