package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gem sprite rendering and animation.
 *
 * <p>Extends Widget and draws its frames from gem.png. Handles sliding, falling,
 * frame animation, blinking and an outline colour cycle.</p>
 */
public final class GemSprite extends Widget {

	// Static sprite animation config (shared across all instances)
	public static byte spriteRows = 0;
	/**
	 * Set by getFrameSize, which assigns frameCount before loading the sheet because
	 * computeFrameSize divides by it.
	 */
	private static boolean initialized = false;
	private static int frameCount = 0;
	private static int frameDelay = 0;

	// Instance state
	private byte mode;
	/**
	 * First sheet row of this gem's pair, so the second row of the pair is drawOffset + 1.
	 */
	private byte drawOffset;
	private byte anchorRow, anchorCol;
	private int floorY;

	// Color cycling animation
	private byte animating;
	private byte outlineDirty;
	private byte colorIndex;
	private long lastStepTime;

	// Movement animation
	private byte direction;
	private byte vertical;
	private byte bounce;
	private byte bounced;
	private byte moveStep;

	private byte frame;
	private long frameTime;
	private int startX, startY;

	private int endY;
	private int slideDistance;
	private int slideDuration;
	private int timeout;

	private byte altFrame;
	private long stateTime;
	private long lastToggleTime;

	// Static sprite image
	private static Image gemImage;
	private static Image scratchImage;

	/**
	 * Constructs a new gem sprite instance.
	 *
	 * @param parent the parent board view
	 * @param anchorRow the row of the cell
	 * @param anchorCol the column of the cell
	 * @param boardY the top of the board
	 */
	public GemSprite(BoardScreen parent, byte anchorRow, byte anchorCol, int boardY) {
		super();
		this.floorY = parent.y;
		this.anchorRow = anchorRow;
		this.anchorCol = anchorCol;
	}

	/**
	 * Checks if this sprite's animation is finished.
	 *
	 * <p>Returns true if the sprite is in state 7 or if the mode is 127 (disabled).</p>
	 *
	 * @return true if animation complete, false otherwise
	 */
	public final boolean isDone() {
		return ((state == 7) || (mode == 127));
	}

	/**
	 * Enables or disables continuous color cycling animation.
	 *
	 * <p>When enabled, the outline colour of the sprite cycles through five colours.</p>
	 *
	 * @param enable true to enable animation, false to disable
	 */
	public final void setAnimating(boolean enable) {
		this.animating = (byte) (enable ? 1 : 0);

		markDirty();
	}

	/**
	 * Configures the sprite's mode and state.
	 *
	 * <p>Sets the animation mode and immediately updates the sprite state.</p>
	 *
	 * @param newMode the animation mode (127 hides the gem)
	 * @param state the new animation state
	 */
	public final void configure(byte newMode, byte state) {
		this.mode = newMode;

		this.setState(state);
	}

	/**
	 * Initiates movement animation toward target position.
	 *
	 * <p>Starts slide animation to move sprite to new grid position.
	 * Sets direction and axis based on movement trajectory.</p>
	 *
	 * @param enableBounce if false, the sprite slides back once it arrives
	 * @param targetRow target grid row
	 * @param targetCol target grid column
	 */
	public final void moveToward(boolean enableBounce, int targetRow, int targetCol) {
		this.bounce = (byte) (enableBounce ? 1 : 0);

		this.setState((byte) 4);

		// Direction is -1 when the target lies above or to the left. A target that changes the row
		// is treated as vertical even if the column also changes.
		this.direction = (byte) ((targetRow < anchorRow) || (targetCol < anchorCol) ? (-1) : 1);
		this.vertical = (byte) (targetRow != anchorRow ? 1 : 0);
	}

	/**
	 * Configures the drop/fall distance and mode.
	 *
	 * <p>Sets the number of rows to drop and triggers state update.</p>
	 *
	 * @param rows the number of rows to drop
	 * @param newMode the animation mode
	 */
	public final void setMoveStep(int rows, byte newMode) {
		// Stored as a byte. It must be nonzero before state 5, where slideDuration, built from it,
		// is the divisor.
		this.moveStep = (byte) rows;

		this.configure(newMode, (byte) 5);
	}

	/**
	 * Enables timed visual effect with automatic disable.
	 *
	 * <p>Used for short blinking effects. update() turns it off again
	 * after 2000 milliseconds.</p>
	 *
	 * @param active if true, start the effect
	 * @param isHint initial blink phase
	 */
	public final void setTiming(boolean active, boolean isHint) {
		if (active) {
			long currentTime = System.currentTimeMillis();

			this.altFrame = (byte) (isHint ? 1 : 0);
			this.stateTime = currentTime;
			this.lastToggleTime = currentTime;

			markDirty();
		} else {
			// Repaint only if the visible blink phase changes. Ending always leaves altFrame at 1.
			if (this.altFrame == 0) {
				markDirty();
			}

			this.altFrame = 1;
			this.stateTime = 0;
		}
	}

	/**
	 * Changes the sprite's animation state.
	 *
	 * <p>Handles state-specific initialization after calling the parent setState.</p>
	 *
	 * @param newState the new state to set
	 */
	public final void setState(byte newState) {
		super.setState(newState);

		switch (newState) {
			case 1:
			case 8:
				// wait a random time before switching state
				this.timeout = Widget.resources.randomInt(2000);
				break;
			case 2:
			case 3:
			case 6: {
				// restart frame animation at the current position
				this.startX = super.x;
				this.startY = super.y;

				long currentTime = System.currentTimeMillis();
				this.frame = 0;
				this.frameTime = currentTime;
				this.lastStepTime = currentTime;

				break;
			}
			case 4:
				// sliding movement
				this.startX = super.x;
				this.startY = super.y;
				this.slideDistance = width;
				this.bounced = 0;
				break;
			case 5:
				// falling state
				this.slideDuration = moveStep * 100;
				this.slideDistance = moveStep * height;
				// The fall starts a full slide above the resting y and counts down towards it.
				this.startY = this.endY = super.y - this.slideDistance;
				break;
			case 0:
				// stop the outline colour cycle
				this.setAnimating(false);
				break;
		}

		// Reset timing
		this.setTiming(false, false);

		// Determine the correct offset for frame rendering
		if (newState == 6) {
			// State 6 draws from the row pair after the last gem kind rather than from this gem's
			// pair.
			this.drawOffset = (byte) (spriteRows * 2);
		} else {
			this.drawOffset = (byte) (mode * 2);
		}

		// Force screen update
		markDirty();
	}

	/**
	 * Gets the size of each frame in the sprite.
	 *
	 * <p>Loads sprite image on first call (lazy initialization).</p>
	 *
	 * @return frame dimension in pixels
	 * @throws IOException if image loading fails
	 */
	public final static int getFrameSize() throws IOException {
		if (!initialized) {
			// These must be set before loadImage, because computeFrameSize divides by frameCount.
			frameCount = 8;
			frameDelay = 125;

			loadImage();
			initialized = true;
		}

		return computeFrameSize();
	}

	/**
	 * Marks the widget as visually dirty, requiring repaint.
	 *
	 * @see Widget#markDirty()
	 */
	public final void markDirty() {
		super.markDirty();

		// A repaint fills the cell and wipes the outline, so the outline is redrawn after it, but
		// only while animating.
		this.outlineDirty = this.animating;
	}

	/**
	 * Renders the sprite frame using embedded sprite images.
	 *
	 * <p>Clears the cell unless the sprite is sliding (state 4), then draws the current frame.</p>
	 *
	 * @param g the graphics context
	 */
	public final void paint(Graphics g) {
		// Render main sprite frame
		if (super.dirty) {
			if (state != 4) { // state 4 = sliding
				g.setColor(bgColor);
				g.fillRect(super.x, super.y, width, height);
			}

			if (mode != 127) {
				switch (state) {
					case 0:
					case 1:
					case 7: // finished
						break;
					case 6: // stops after the last frame
						if (frame >= frameCount) {
							break;
						}
						drawGem(this, g, null,
						        startX, startY, drawOffset + (altFrame == 0 ? 1 : 0), frame);
						break;
					default:
						drawGem(this, g, null,
						        startX, startY, drawOffset + (altFrame == 0 ? 1 : 0), frame);
						break;
				}
			}

			super.dirty = false;
		}

		// Render animated color cycle overlay
		if (outlineDirty == 1) {
			g.setColor(GameState.colors[colorIndex]);
			g.drawRect(super.x, super.y, width - 1, height - 1);

			outlineDirty = 0;
		}
	}

	/**
	 * Updates sprite animation and state transitions.
	 *
	 * <p>Handles frame advance for animation, color cycling, and state-specific logic.</p>
	 *
	 * @param timeMs current time in milliseconds
	 */
	public final void update(long timeMs) {
		long elapsed = timeMs - lastUpdateTime;

		// Update altFrame alternate timing
		if (timeMs - stateTime < 2000) {
			// The blink window lasts 2000 ms from setTiming(true) and flips the phase every 250
			// ms, about 8 flips.
			if (timeMs - this.lastToggleTime > 250) {
				this.altFrame = (this.altFrame == 0) ? (byte) 1 : (byte) 0;
				this.lastToggleTime = timeMs;

				markDirty();
			}
		} else {
			// Once ended, stateTime is 0, so this branch runs every update. It only repaints if
			// altFrame had become 0.
			this.setTiming(false, false);
		}

		// Update color cycling
		if (animating == 1) {
			if (timeMs - lastStepTime > 125) {
				// Cycles 0..4, so GameState.colors needs at least five entries.
				this.colorIndex = (byte) ((colorIndex + 1) % 5);
				lastStepTime = timeMs;
				outlineDirty = 1;
			}
		}

		// Update state-specific animations
		switch (state) {
			case 1: // random delay
				if (elapsed > timeout) {
					this.setState((byte) 2);
				}
				break;
			case 3:
			case 6: { // frame animation
				if (timeMs - frameTime > frameDelay) {
					advanceFrame(timeMs);
				}
				break;
			}
			case 4: { // sliding
				// One cell (slideDistance = width) takes 400 ms. For example, with width 16, 200
				// ms gives 8 px. The product stays long until after the division.
				int distance = (int) (elapsed * slideDistance / 400L * direction);
				// One full cell in the current direction
				int bounceDistance = width * (int) direction;

				// Check if movement complete
				boolean movementComplete = false;
				// The move is clamped to exactly one cell, so a late update cannot carry the gem
				// past its target.
				if (Math.abs(distance) >= width) {
					distance = bounceDistance;
					movementComplete = true;
				}

				// Apply movement
				if (vertical == 1) {
					// Once bounced, direction is already inverted, so subtracting bounceDistance
					// adds one cell in the first direction. The return leg runs from the target
					// cell back to the original position.
					this.startY = (super.y + distance) - ((bounced == 1) ? bounceDistance : 0);
				} else {
					this.startX = (super.x + distance) - ((bounced == 1) ? bounceDistance : 0);
				}

				// Slide back once when the move is not kept
				if (movementComplete && this.bounce == 0 && bounced == 0) {
					bounced = 1;
					// Invert direction for bounce
					direction = (byte) (-direction);
					// With isResuming true, this class's own timers are not shifted. Only
					// Widget.resume runs.
					this.resume(true, timeMs);
				}

				markDirty();
				break;
			}
			case 5: { // falling
				// This divides by slideDuration, which is 0 when moveStep is 0.
				int fallDistance = (int) ((elapsed * slideDistance) / slideDuration);
				this.startY = endY + fallDistance;

				// Snap to the resting y so the overshoot from integer steps is not drawn.
				if (startY >= super.y) {
					this.startY = super.y;
					this.setState((byte) 2);
				}

				markDirty();
				break;
			}
			case 7:
				markDirty();
				break;
			case 8: { // timed state
				if (elapsed > timeout) {
					this.setState((byte) 0);
				}
				break;
			}
		}
	}

	/**
	 * Advances the animation frame by one.
	 *
	 * <p>When the last frame is passed, state 6 stays at frameCount; other states wrap to 0.</p>
	 *
	 * @param timeMs timestamp of the update
	 */
	private void advanceFrame(long timeMs) {
		frame++;

		if (frame >= frameCount) {
			// Reset frame based on state
			if (state == 6) {
				// State 6 stays past the last frame, so paint stops drawing it and the gem
				// vanishes after one run.
				frame = (byte) frameCount;
			} else {
				frame = 0;
			}
		}

		frameTime = timeMs;
		markDirty();
	}

	/**
	 * Resumes animation with a new timestamp.
	 *
	 * <p>Adjusts animation timers by the pause duration to prevent jump on resume.</p>
	 *
	 * @param isResuming true if resuming from pause
	 * @param timeMs current time in milliseconds
	 */
	public final void resume(boolean isResuming, long timeMs) {
		if (!isResuming && pauseTime != 0) {
			// Timers are shifted by the paused span so the 125 ms, 250 ms and frameDelay intervals
			// do not all fire at once. stateTime is not shifted, so a pause still uses up the
			// blink window.
			long pauseDuration = timeMs - pauseTime;

			lastStepTime += pauseDuration;
			frameTime += pauseDuration;
			lastToggleTime += pauseDuration;
		}

		super.resume(isResuming, timeMs);
	}

	/**
	 * Loads the sprite sheet image.
	 *
	 * <p>Loads gem.png if not already loaded. Calculates spriteRows for frame indexing.</p>
	 *
	 * @throws IOException if image loading fails
	 */
	public static final void loadImage() throws IOException {
		if (gemImage == null) {
			gemImage = GameCanvas.getInstance().loadImage("gem.png", false);

			// One frame's height is kept aside, then pairs of rows are counted. For example,
			// height 176 and frame 16 give (176 - 16) / 32 = 5.
			spriteRows = (byte) ((gemImage.getHeight() - computeFrameSize()) /
				                     (computeFrameSize() << 1));
		}
	}

	/**
	 * Computes the size of a single sprite frame.
	 *
	 * <p>Calculates dimension as image width divided by frameCount.</p>
	 *
	 * @return frame dimension in pixels
	 */
	public final static int computeFrameSize() {
		return gemImage.getWidth() / frameCount;
	}

	/**
	 * Draws a gem sprite to the screen.
	 *
	 * <p>Calls drawToBuffer, which draws moving sprites (states 4 and 5) directly and others buffered.</p>
	 *
	 * @param sprite the sprite to draw
	 * @param graphics the graphics context
	 * @param background background image copied under the gem, or null
	 * @param screenX x position on screen
	 * @param screenY y position on screen
	 * @param sheetRow row of the sheet (the gem kind and blink phase)
	 * @param sheetColumn column of the sheet (the animation frame)
	 */
	public final static void drawGem(GemSprite sprite, Graphics graphics,
	                                 Image background, int screenX, int screenY,
	                                 int sheetRow, int sheetColumn) {
		drawToBuffer(sprite, graphics, background, screenX, screenY, sheetRow, sheetColumn);
	}

	/**
	 * Draws gem clipped at the top edge of the board.
	 *
	 * @param sprite the sprite
	 * @param graphics the graphics context
	 * @param screenX x position
	 * @param screenY y position
	 * @param sheetRow row of the sheet
	 * @param sheetColumn column of the sheet
	 */
	private static void drawClipped(GemSprite sprite, Graphics graphics,
	                                int screenX, int screenY, int sheetRow, int sheetColumn) {
		int frameSize = computeFrameSize();

		// With no sprite, the board top is taken as y 0.
		int floorY = (sprite != null) ? sprite.floorY : 0;
		int drawY = Math.max(floorY, screenY);
		int clipHeight = frameSize;

		// Cut off the part above the board's top edge
		if (screenY < floorY) {
			// For example, frame 16, floorY 20 and screenY 12 give clipHeight 8, drawn at y 20. A
			// gem fully above the top gives a clipHeight of 0 or less and is skipped.
			clipHeight = frameSize + (screenY - floorY);
		}

		if (clipHeight > 0) {
			Widget.resources.drawImageClipped(
				graphics,
				gemImage,
				screenX,
				drawY,
				frameSize,
				clipHeight,
				sheetColumn * frameSize,
				sheetRow * frameSize);
		}
	}

	/**
	 * Draws sprite with optimized buffering strategy.
	 *
	 * <p>States 4 and 5 are rendered directly, others go through an off-screen buffer.</p>
	 *
	 * @param sprite the sprite to draw
	 * @param graphics the main graphics context
	 * @param background background image copied under the gem, or null
	 * @param screenX x position
	 * @param screenY y position
	 * @param sheetRow row of the sheet
	 * @param sheetColumn column of the sheet
	 */
	private static void drawToBuffer(GemSprite sprite, Graphics graphics,
	                                 Image background, int screenX, int screenY,
	                                 int sheetRow, int sheetColumn) {
		// Moving sprites (states 4 and 5) are drawn directly, clipped at the board top
		if (sprite != null && (sprite.state == 4 || sprite.state == 5)) {
			drawClipped(sprite, graphics, screenX, screenY, sheetRow, sheetColumn);
			return;
		}

		int frameSize = computeFrameSize();

		// Initialize scratch image on first use
		if (scratchImage == null) {
			// One buffer sized from the first frame is shared by all sprites, so draws into it
			// must not overlap.
			scratchImage = Image.createImage(frameSize, frameSize);
		}

		Graphics buffer = scratchImage.getGraphics();

		// Clear buffer with provided image or background color
		if (background != null) {
			// The background is offset by the screen position so the matching region lands under
			// the gem. With no background and no sprite, the buffer keeps the previous contents.
			buffer.drawImage(background, -screenX, -screenY, Graphics.TOP | Graphics.LEFT);
		} else if (sprite != null) {
			buffer.setColor(sprite.bgColor);
			buffer.fillRect(0, 0, frameSize, frameSize);
		}

		// Draw sprite from gem.png
		buffer.drawImage(
			gemImage,
			-(sheetColumn * frameSize),
			-(sheetRow * frameSize),
			Graphics.TOP | Graphics.LEFT);

		// Blit buffer to screen
		graphics.drawImage(scratchImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
	}
}
