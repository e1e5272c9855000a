/*
 * A horizontal countdown bar whose behaviour depends on the shared GameState's speedLevel. At
 * levels 1 and 2, update measures elapsed time from timeBase, and setProgress turns that into bar
 * length, remaining percent, colour and the low-time warning, calling onTimeOut at zero. At level
 * 0 the bar moves only when advance adds progress. activate resets the bar and restarts it. resume
 * shifts timeBase by the paused interval so paused time is not counted. paint redraws only while
 * the widget is dirty.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// timer bar
public final class TimerBar extends Widget
{
  /**
   * Shared game model: speedLevel is read here and remainingPercent is written here.
   */
  private GameState game;

  // per speed level: duration divisor and percent of time left at start
  private final int[] speedDivisors = new int[] {1, 1, 2};
  /**
   * For example, at level 1 a value of 60 means 60% remains at start, so restart sets offset to
   * 180000 * 40 / 100 = 72000 ms.
   */
  private final long[] speedPercents = new long[] {0, 60, 40};
  // remaining-percent thresholds for the bar colors; the last one triggers the low warning
  private final byte[] thresholds = new byte[] {100, 50, 25, 10}; 
  /**
   * setProgress takes the colour of the last threshold the remaining percent is below. For
   * example, 30% is below 100 and 50, giving yellow; at exactly 100%, nothing matches and the
   * previous colour stays.
   */
  private final int[] barColors = new int[] {0x00FF00, 0xFFFF00, 0xFF0000};
  /**
   * Indexed by frame 0 to 4, which update cycles every 125 ms.
   */
  private final static int[] idleColors = new int[] {
    0x75D5F9, 0x00B2D8, 0x0000FF, 0x0000C0, 0x000080};
  
  private int barColor;
  // timer
  private int totalDuration;
  /**
   * At levels 1 and 2, the elapsed milliseconds, starting from restart's head start; at level 0,
   * the accumulated progress that advance adds.
   */
  private int offset;
  /**
   * timeBase is the clock time elapsed is measured from; the other two time the colour animation
   * and the alert sound.
   */
  private long timeBase, lastFrameTime, lastAlertTime;
  private int frame;
  
  /**
   * While showSkull is false, update pins timeBase so elapsed time stays at offset, and the bar
   * holds still until start is called.
   */
  private boolean lowWarning, showSkull, redraw;
  private Image skullImage;
  private int skullOffset;
  private int barLength, lastBarLength;
  
  public TimerBar(GameState game)
  {
    this.game = game;
  }
  
  public final void start()
  {
    showSkull = true;
    markDirty();
  }
  
  public final void restart(boolean keepBarPos)
  {
    // State 1 is the only state in which update runs.
    setState((byte)1);
    long t = System.currentTimeMillis();
    // speed 1 and speed 2 start with part of the time already elapsed
    if (game.speedLevel != 0)
    {
      long ratio = speedPercents[game.speedLevel];
      offset = (int) (getDuration() * (100 - ratio) / 100);
    }
    else
    {
      offset = 0;
    }
    timeBase = t - offset;
    
    // The redraw flag makes the next setProgress repaint and skip the timeout, colour and warning
    // checks once.
    if (keepBarPos)
    {
      redraw = true;
      resources.playSound(4, false, false);
    }
  } // restart()
  
  public final void advance(int bonusPercent)
  {
    // Converts a percent of the duration to ms, for example 10% of 180000 = 18000, or 72000 in
    // demo mode. At levels 1 and 2, adding this to timeBase gives time back.
    int progress = bonusPercent * getDuration() / 100;
    if (resources.demoMode)
    {
      progress *= 4;
    }
    if (game.speedLevel != 0)
    {
      this.timeBase += progress;
    }
    else
    {
      setProgress(offset + (progress));
    }
  } // advance()
  
  public final void setProgress(int window)
  {
    this.offset = window;
    // bar length is proportional to the offset over the full duration
    int w = width / 2;
    
    // Roughly offset * width / duration using halved terms. For example, width 100, duration
    // 180000 and offset 72000 give 72000 * 50 / 90000 = 40, then 60 at level 0 after the
    // inversion.
    barLength = (offset * w) / (getDuration() / 2);
    barLength = Math.max(Math.min(barLength, width), 0);
    if (game.speedLevel == 0)
    {
      barLength = width - barLength;
    }
    if (barLength != lastBarLength || redraw)
    {
      markDirty();
      lastBarLength = barLength;
    }
    int progressControl = width - barLength;
    // For example, a bar length of 40 out of 100 gives 60%. width must be nonzero before the first
    // update, since it divides here.
    game.remainingPercent = (byte) Math.min(Math.max((progressControl)*100/
        width, 0), 100);
    if (!redraw)
    {
      // A timeout fires only at levels 1 and 2; at level 0 reaching zero just recolours the bar.
      if (game.remainingPercent <= 0 && game.speedLevel != 0)
      {
        game.onTimeOut();
      }
      else
      {
        for (byte i = 0; i < thresholds.length - 1; i++)
        {
          if (game.remainingPercent < thresholds[i])
          {
            barColor = barColors[i];
          }
        }
      }
      lowWarning = game.remainingPercent < thresholds[thresholds.length - 1];
    }
    redraw = false;
  } // setProgress()
  
  public final void load() throws IOException
  {
    // timer for 3 mins
    totalDuration = 3*60*1000;
    this.skullImage = resources.loadImage("skull.png", false);
    // Half the skull width, so the skull is centred on the cut point.
    skullOffset = skullImage.getWidth() / 2;
  }
  
  public final void activate(byte speedLevel)
  {
    // Leaves state 0 only briefly, because restart below sets state 1; barLength is zeroed and the
    // colour reset to green first.
    setState((byte)0);
    barLength = 0;
    barColor = barColors[0];
    restart(true);
    showSkull = false;
  } // activate()
  
  public final void paint(Graphics g)
  {
    if (dirty)
    {
      int color1 = barColor;
      int color2 = lowWarning ?
          GameState.lowWarningColors[frame] :
            idleColors[frame];
      // At level 0 the colours swap, so the left part animates and the right part is green.
      if (game.speedLevel == 0)
      {
        color1 = color2;
        color2 = barColors[0];
      }
      // The left segment spans width - barLength; the right segment spans barLength plus one
      // pixel, limited to the bar's right edge.
      int cutPoint = x + (width - barLength);
      g.setColor(color1);
      g.fillRect(x, y, cutPoint - x - 1, height);
      int maxRemainWidth = x + width - cutPoint;
      int greenWidth = Math.min(barLength + 1, maxRemainWidth);
      g.setColor(color2);
      g.fillRect(cutPoint, y, greenWidth, height);
      // progress bar outlines
      int h = height - 1;
      g.setColor(0x404040);
      g.drawRect(x, y, width, h);
      g.drawRect(cutPoint, y, greenWidth, h);
      // progress bar edges
      int xr = x + width + 1;
      int y1 = y - 1;
      int y2 = y + height;
      g.setColor(0);
      g.drawLine(x, y1, xr, y1);
      g.drawLine(x, y2, xr, y2);
      // skull
      int skx = cutPoint - skullOffset;
      if (showSkull)
      {
        g.drawImage(skullImage, skx, y1, Graphics.LEFT | Graphics.TOP);
      }
      dirty = false;
    }
  } //paint()
  
  public final void update(long referenceTime)
  {
    // Does nothing unless running (state 1) and not paused.
    if (state != 1 || pauseTime != 0)
    {
      return;
    }
    if (game.speedLevel != 0)
    {
      if (!showSkull)
      {
        timeBase = referenceTime - offset;
      }
      setProgress((int) (referenceTime - timeBase));
    }
    else
    {
      setProgress(offset);
    }
    // Advances the colour frame after more than 125 ms, wrapping over 5 frames, and forces a
    // repaint.
    if (referenceTime - lastFrameTime > 125)
    {
      frame = (frame + 1) % 5;
      lastFrameTime = referenceTime;
      markDirty();
    }
    // While time is low, the alert sound plays at most once every 1.5 s.
    if (this.isLowWarning() && referenceTime - lastAlertTime > 1500)
    {
      resources.playSound(3, false, false);
      lastAlertTime = referenceTime;
    }
  } // update()
  
  public final boolean isLowWarning()
  {
    // True only at levels 1 and 2, with between 1% and 9% remaining.
    if (game.speedLevel != 0 && 
        game.remainingPercent < thresholds[thresholds.length - 1] &&
        game.remainingPercent > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  } // isLowWarning()
  
  public final void resume(boolean start, long referenceTime)
  {
    // Must read pauseTime before super.resume clears it. Shifting timeBase and lastFrameTime by
    // the pause length keeps paused time out of the elapsed count.
    if (!start && pauseTime != 0)
    {
      long delta = referenceTime - pauseTime;
      timeBase += delta;
      lastFrameTime += delta;
    }
    super.resume(start, referenceTime);
  }
  
  public final int getDuration()
  {
    // 180000 ms at levels 0 and 1, and 90000 ms at level 2.
    return this.totalDuration / speedDivisors[game.speedLevel];
  }
} // TimerBar
