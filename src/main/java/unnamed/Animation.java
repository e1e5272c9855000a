/*
 * A view that shows one frame of a sprite sheet inside its bounds and can advance frames on its
 * own worker thread. setSheet chooses a sheet, its frame count and the pixel step between frames.
 * setAltSheet instead hands drawing to GemSprite with eight frames. startAnimation replaces any
 * running worker with a new one that advances the frame every delay milliseconds until
 * stopAnimation sets delay to zero and waits for the worker to end.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation extends BoundedView implements Runnable {

	public int frame;

	private Image sheet; // Image map containing the frames.
	private int frameCount; // number of frames; the frame index wraps at this value

	/**
	 * Also the worker's loop condition: run keeps going while this is above zero.
	 */
	private int delay; // animation loop delay (ms); if delay == 0, no animation
	private Thread worker;

	private int offsetX, offsetY, frameStepX, frameStepY;
	private boolean highlighted;
	private Image altSheet;
	private int altRow;

	public Animation(Canvas owner, int x, int y, int w, int h) {
		super(owner, x, y, w, h);
	}

	public final void setSheet(Image sheet, int frameCount, int frameOffsetX,
			int frameOffsetY, int frameStepX, int frameStepY) {
		this.sheet = sheet;
		this.frameCount = frameCount;
		this.frame = 0;
		delay = 0;
		offsetX = frameOffsetX;
		offsetY = frameOffsetY;
		this.frameStepX = frameStepX;
		this.frameStepY = frameStepY;
		requestRepaint();
	}

	public final void setAltSheet(Image altSheet, int altRow) {
		this.altSheet = altSheet;
		this.altRow = altRow;
		frameCount = 8;
		frame = 0;
		delay = 0;
	}

	public final void setFrame(int frame) {
		// frameCount must be nonzero here, as it is the divisor; the repaint is requested only
		// when the wrapped index actually changes.
		if (frame % frameCount != this.frame) {
			this.frame = frame % frameCount;
			requestRepaint();
		}
	}

	public final void highlight() {
		this.highlighted = true;
		requestRepaint();
	}

	public final void unhighlight() {
		this.highlighted = false;
		requestRepaint();
	}

	/**
	 * The old worker is stopped and joined first, so at most one worker advances frames at a time.
	 */
	public final void startAnimation(int eventDelay) {
		stopAnimation();
		delay = eventDelay;
		worker = new Thread(this);
		worker.start();
	}

	public final void stopAnimation() {
		delay = 0;
		if (worker != null) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				Thread.yield();
			}
			worker = null;
		}
	}

	public final void paint(Graphics g) {
		if (highlighted) {
			g.setColor(0xf981dd);
			g.fillRect(x, y, width, height);
		}
		if (altSheet != null) {
			GemSprite.drawGem(null, g, altSheet, x, y, altRow, frame);
		} else {
			// The image is shifted left and up so the current frame's cell lands at x, y, and the
			// clip hides the rest. With offsetX 0, frameStepX 16 and frame 2, the sheet is drawn
			// at x - 32.
			g.clipRect(x, y, width, height);
			g.drawImage(sheet, x - (offsetX + frame * frameStepX),
					y - (offsetY + frame * frameStepY), Graphics.TOP
							| Graphics.LEFT);
		}
	}

	/**
	 * Reading delay on each pass lets stopAnimation end this loop within one sleep, after which
	 * stopAnimation's join returns.
	 */
	public final void run() {
		while (delay > 0) {
			setFrame(frame + 1);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.yield();
			}
		}
	}
}
