/*
 * Draws one frame of an animation strip taken from a single image, choosing the frame from the
 * time elapsed since the last restart. restart records the start time. update turns a reference
 * time into currentFrame, either wrapping or stopping at the end. draw clips the image to the
 * widget bounds at that frame's source offset. isFinished becomes true once a non-looping run
 * passes its last frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Widget
{
  private Image image;
  private long startTime;
  private byte frameCount;
  private int originX, originY, frameStepX, frameStepY;
  private byte currentFrame;
  private long frameDuration;
  private boolean loop;
  public AnimatedSprite(Image baseImage, int anX, int anY, int aWidth, 
    int aHeight, byte frameCount, int frameOriginX, int originY, 
    int frameStepX, int frameStepY, long aFrameDuration, boolean aLoop)
  {
    this.image = baseImage;
    this.originX = frameOriginX;
    this.originY = originY;
    this.frameStepX = frameStepX;
    this.frameStepY = frameStepY;
    this.frameCount = frameCount;
    this.frameDuration = aFrameDuration;
    this.loop = aLoop;
    setBounds(anX, anY, aWidth, aHeight);
  }
  public final boolean isFinished()
  {
    if (currentFrame >= frameCount)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  public final void update(long referenceTime)
  {
    if (loop)
    {
      // Wraps with modulo, so frameDuration and frameCount must be nonzero. For example, 1000 ms
      // elapsed with 200 ms frames and 4 frames gives 5 % 4 = frame 1.
      currentFrame = (byte) (((referenceTime - startTime) / frameDuration) % frameCount);
    }
    else
    {
      // Clamps at frameCount rather than frameCount - 1, which is what lets isFinished report
      // true. For example, 1000 / 200 = 5 with 4 frames gives 4.
      currentFrame = (byte) Math.min((int) ((referenceTime - startTime) / frameDuration), frameCount);
    }
  }
  public final void restart()
  {
    currentFrame = 0;
    startTime = System.currentTimeMillis();
  }
  public final void draw(Graphics g)
  {
    // Caps the index at the last real frame, so a finished sprite keeps showing its final frame.
    // The frame's source position is the origin plus offset times the step on each axis.
    int offset = Math.min(currentFrame, frameCount - 1);
    this.resources.drawImageClipped(g, this.image, x, y, width, 
      height, this.originX + offset * frameStepX, 
      this.originY + offset * frameStepY);
  } 
}
