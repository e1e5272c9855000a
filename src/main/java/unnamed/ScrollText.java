/*
 * Draws text inside a fixed rectangle, one line for each '\n'-separated segment, optionally
 * highlighted and scrollable one line at a time. setText wraps the input with HelpScreen.wrapText,
 * returns to the top and recounts the lines. paint skips firstLine segments, draws until the
 * rectangle is full, and then adds scroll arrows when the area is scrollable.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
  * A text area that wraps, scrolls and highlights its text.
  */
public final class ScrollText extends BoundedView
{
  private Font             font;
  private String         text;
  private boolean         scrollable;

  private int         textOffset;
  /**
   * Index of the first line drawn; scrollUp and scrollDown move it by one.
   */
  private int             firstLine;
  // Number of lines the text spans
  private int            lineCount;
  private int       visibleLines;
  private boolean       highlighted;

  public ScrollText(Canvas owner, Font font, String text, boolean scrollable, int x, int y, int w, int h)
  {
    super(owner, x, y, w, h);
    this.font = font;
    if (text != null) setText(text);
    this.scrollable = scrollable;
    // Number of whole lines that fit: a height of 38 with a 12-pixel font gives 3. Used to decide
    // whether the lower arrow is shown.
    visibleLines = h/font.getHeight();
  }

  /**
    * Wraps the given text to the width of the area and
    * scrolls back to the first line.
    */
  public final void setText(String text)
  {
    if (text != null)
    {
      // Wraps 14 pixels narrower than the area; the arrows drawn near the right edge fall inside
      // that margin.
      int textWidth = width-14;
      this.text = HelpScreen.wrapText(text,font,textWidth);

    }
    else
    {
      this.text = null;
    }
    this.firstLine = 0;
    countLines();
    requestRepaint();
  }

  /**
    * Highlights this button and invokes a repaint.
    */
  public final void highlight()
  {
    highlighted = true;
    requestRepaint();
  }

  /**
    * Unhighlights this button and invokes a repaint.
    */
  public final void unhighlight()
  {
    highlighted = false;
    requestRepaint();
  }

  public final void scrollUp()
  {
    firstLine = Math.max(0, firstLine-1);
    requestRepaint();
  }

  public final void scrollDown()
  {
    // Stops once the last line reaches the bottom: with 10 lines, height 36 and a 12-pixel font,
    // firstLine goes no higher than 7.
    firstLine = Math.min((lineCount-height/font.getHeight()), firstLine+1);
    requestRepaint();
  }

  public final void paint(Graphics g)
  {
    if (highlighted)
    {

      g.setColor(0xf981dd);
      g.fillRect(x,y,width,height);
      g.setColor(0x000000);
    }
    else
    {
      g.setColor(0xffffff);
    }


    if (lineCount > 0)
    {
      int line = firstLine;
      int textY = y+1;
      int end = 0;
      int start = 0;
      // Stops when the next line would reach the bottom 2 pixels or when the last segment has been
      // drawn.
      while (textY<y+height-2 && end!=-1)
      {
        // Searching from start+1 skips the newline that begins each later segment; that newline is
        // stripped below before drawing.
        end = text.indexOf('\n', start+1);
        if (line > 0)
        {
          line--;
        }
        else
        {
          String txt;
          if (end == -1)
          {
            txt = text.substring(start);
          }
          else
          {
            txt = text.substring(start, end);
          }
          // strip the beginning newline
          if (txt.startsWith("\n"))
            txt = txt.substring(1);


          TextDrawer.drawText(font, g, txt, x+1, textY+textOffset, Graphics.TOP|Graphics.LEFT);      
          textY += font.getHeight();
        }
        start = end;
      }

      if (scrollable)
      {
        drawScrollArrows(g);
      }
    
    }

  }

  private void drawScrollArrows(Graphics g)
  {
    // Horizontal center of the arrow heads
    int arrowX = x+width-2-4;
    int arrowW = 8;
    int arrowH = 8;

    if (firstLine > 0)
    {
      // Draw the shadow first
      g.setColor(0x000000);
      // The shadow is drawn 2 pixels to the left and 1 pixel outward, then covered by the pink
      // arrow.
      drawArrow(g, arrowX-2, y+2-1, arrowW, arrowH);
      // Draw the foreground arrow
      g.setColor(0xf981dd);
      drawArrow(g, arrowX, y+2, arrowW, arrowH);
    }

    // The lower arrow shows only while lines remain below the visible ones.
    if (firstLine+visibleLines < lineCount)
    {
      g.setColor(0x000000);
      drawArrow(g, arrowX-2, y+height-2+1, arrowW, -arrowH);
      g.setColor(0xf981dd);
      drawArrow(g, arrowX, y+height-2, arrowW, -arrowH);
    }
  }

  private void drawArrow(Graphics g, int x, int y, int w, int h)
  {
    int actualHeight = Math.abs(h);
    for (int i=0; i<actualHeight; i++)
    {
      // Rows grow in pairs. For w 8 and h 8, rows 0-1 are 1 pixel wide, 2-3 are 3, 4-5 are 5 and
      // 6-7 are 7, so the tip is at y; a negative h draws the same rows upward.
      int midY = 2*(i/2);
      int rowW = (w*midY)/actualHeight + 1;
      int rowX = x-rowW/2;
      int rowY = h>0 ? y+i : y-i;
      g.drawLine(rowX, rowY, rowX+rowW, rowY);
    }
  }

  private void countLines()
  {
    lineCount = 0;

    if (text!=null)
    {
      int index = 0;
      while (index != -1)
      {
        lineCount++;
        // Counts one line plus each later '\n'; searching from index+1 ignores a newline at
        // position 0, as paint does. "a\nb\nc" gives 3, and an empty string gives 1.
        index = text.indexOf('\n', index+1);
      }
    }
  }
}
