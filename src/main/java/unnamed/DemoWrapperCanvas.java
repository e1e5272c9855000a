package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas running states 0 to 12. paint draws the current state, keyPressed moves
 * between states, and a timer repaints every 200 ms.
 */
public final class DemoWrapperCanvas extends Canvas {
	private DemoWrapper controller;

	private Command leftCommand, rightCommand;

	private int screenWidth, screenHeight, footerY;
	private Image background, banner, screenshot, buttonWhite, buttonBlue;
	private Font headerFont, bodyFont, smallFont;

	private Timer repaintTimer;
	/**
	 * listScroll is the first visible list row; selectedIndex is the highlighted row.
	 */
	private int listScroll, selectedIndex;
	private int listLength;
	private boolean scrollable = false;
	private int textScroll = 0;
	/**
	 * Both are recomputed by drawScrollableText on every paint and read by keyPressed for
	 * scrolling.
	 */
	private int visibleLines;
	private int txtHeight = 0;
	private String country;

	private int state;
	private Object stateData;
	private int priorState;

	private String stateText;
	public String messageText, nextSmsText;
	public StringBuffer name;

	public boolean gaveBadName = false;
	/**
	 * The spinner state is static, so all instances share it.
	 */
	private static long lastTick = 0;
	private static int tick = -1;

	/**
	 * Ctor.
	 *
	 * @param title
	 */
	public DemoWrapperCanvas(String title) {
		super();
		setFullScreenMode(true);
	}

	/**
	 * Draws the screen for the current state.
	 */
	public final void paint(Graphics g) {
		clearScreen(g); // Also removes the soft key commands.
		
		// Draw the background.
		g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(banner, 0, 0, Graphics.TOP | Graphics.LEFT);

		switch (state) {
			case 0:
				drawCenteredText(g, Strings.values[1] + " " + Strings.values[2], bodyFont);
				drawSoftKeys(g, Strings.values[36], Strings.values[32]);
				break;
			case 1:
                // User has multiple countries to choose from.
				g.setColor(0xFFFFFF); // white
				g.drawString(Strings.values[3], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);

				drawSelectableList(g, 90, controller.getCountries(), selectedIndex);
				drawSoftKeys(g, Strings.values[36], Strings.values[35]);
				break;
			case 2:
				drawSoftKeys(g, Strings.values[36], Strings.values[35]);
				break;
			case 3:
                drawHeader(g, Strings.values[2]);
                drawSoftKeys(g, Strings.values[36], Strings.values[32]);
				break;
			case 4:
                drawProgressScreen(g, Strings.values[7], stateText);
                drawSoftKeys(g, Strings.values[39], "");
                break;
			case 5:
				drawCenteredText(g, Strings.values[14], bodyFont);
				drawSoftKeys(g, Strings.values[36], Strings.values[41]);
				break;
			case 6:
				drawCenteredText(g, messageText, smallFont);
				drawSoftKeys(g, Strings.values[36], "");
				break;
			case 7:
				String mode;
				// Billing modes 1 and 3 share text; every other mode uses the first string.
				if (DemoWrapper.billingMode != 1 && DemoWrapper.billingMode != 3) {
					mode = Strings.values[18];
				} else {
					mode = Strings.values[19];
				}
				String info = null;
				// country stays null until a country is picked from state 0, 1 or 8.
				if (country == null) {
					// No country selected.
				    mode += "||"
				        + Strings.format(20,
				            new String[] { "support@publisher.example" });
				} else if (controller.getDisplayName(country).equals("")) {
					// No Display Name found.
				    mode += "||"
				        + Strings.format(20,
				            new String[] { controller.getProductKey(country) });
				} else {
					// Display name exists.
				    mode += "||"
				        + Strings.format(21,
                            new String[] { controller.getProductKey(country),
                                controller.getDisplayName(country) });
				}
				g.setColor(0xFFFFFF);
				g.drawString(Strings.values[17], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
				info = mode;
				drawScrollableText(g, info, 60 + g.getFont().getHeight(), footerY, smallFont);
				drawSoftKeys(g, Strings.values[37], "");
				break;
			case 8:
				// A billing mode other than 0, 1 or 3 shows no body text, only the soft keys.
				if (DemoWrapper.billingMode == 0) {
					drawCenteredText(g, Strings.values[11], smallFont);
                } else if (DemoWrapper.billingMode == 1
                        || DemoWrapper.billingMode == 3) {
					drawCenteredText(g, Strings.values[12], smallFont);
				}
				drawSoftKeys(g, Strings.values[36], Strings.values[32]);
				break;
			case 9:
				drawCenteredText(g, Strings.values[13], smallFont);
                drawSoftKeys(g, Strings.values[34], Strings.values[33]);
                break;
            case 10:
                // This is the 1-based number of the SMS about to be sent; with a count of 3 and 3
                // remaining it shows 1, and with 1 remaining it shows 3.
                int sms = controller.getSmsCount(controller.country) - controller.smsRemaining + 1;
			    String pre = null;
			    if (nextSmsText == null) {
                    pre = "";
                } else {
                    pre = nextSmsText + "||";
                }
			    String msg = Strings.format(23,
			    		new String[] { String.valueOf(controller.getSmsCount(controller.country)),
			    				String.valueOf(sms),String.valueOf(controller.getSmsCount(controller.country))});
				drawCenteredText(g, pre + msg, smallFont);
				drawSoftKeys(g, Strings.values[34], Strings.values[33]);
				break;
			case 11:
				// Code entry.
				g.setColor(0xFFFFFF);
				g.setFont(smallFont);
				int boxY = 60 + smallFont.getHeight() * 2;
				// The box fits 8 digits plus 40 px; textX starts the text where a full 8 digits
				// would be centered.
				int boxWidth = smallFont.stringWidth("12345678") + 40;
				int boxHeight = smallFont.getHeight() * 2;
				int textX = screenWidth / 2 - smallFont.stringWidth("12345678") / 2;
				int textY = boxY + smallFont.getHeight() / 2;
				g.drawString(Strings.values[28], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
				drawDialogBox(g, boxY, boxWidth, boxHeight);
				g.setColor(0x004F8F);
				g.drawString(name.toString(), textX, textY, Graphics.TOP | Graphics.LEFT);

				// Blinking cursor.
				if (System.currentTimeMillis() % 500 < 250) {
					g.fillRect(textX + smallFont.stringWidth(name.toString()) + 2, textY, 3, smallFont.getHeight());
				}
				if (gaveBadName) {
					g.setColor(0xFF0000);
					g.drawString(Strings.values[29], screenWidth / 2, boxY + boxHeight + 10, Graphics.TOP | Graphics.HCENTER);
					g.drawString(Strings.values[30], screenWidth / 2, boxY + boxHeight + 10 + g.getFont().getHeight()+5, Graphics.TOP | Graphics.HCENTER);
				}
                drawSoftKeys(g, Strings.values[39], Strings.values[42]);
				break;
			case 12:
				drawCenteredText(g, Strings.values[31], bodyFont);
				drawSoftKeys(g, Strings.values[36], "");
				break;
		}
	}

	/**
	 * Custom initializer on construction.
	 *
	 * @param controller
	 */
	public final boolean initialize(DemoWrapper controller) {
		this.controller = controller;

		screenWidth = ScreenConfig.screenWidth;
		screenHeight = ScreenConfig.screenHeight;
		// The footer area takes the bottom 75 px.
		footerY = screenHeight - 75;

		headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		// A size of 0 is Font.SIZE_MEDIUM.
		bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 0);
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loadImages();

		repaintTimer = new Timer();
		// A repaint every 200 ms keeps the blinking cursor and the progress spinner moving without
		// key presses.
		repaintTimer.schedule(new TimerTask() {
			private DemoWrapperCanvas canvas = DemoWrapperCanvas.this;

			public final void run() {
				canvas.repaint();
			}
		}, 0, 200);

		name = new StringBuffer(8);
		return true;
	}

	/**
	 * Helper method to go to the given state without any state extras.
	 * @param nextState
	 */
	public final void goToState(int nextState) {
		setState(nextState, null);
	}

	/**
	 * Move to the given state using the state extras.
	 * @param nextState
	 */
	public final void setState(int nextState, Object extras) {
		// State 7 returns here with the left soft key, so this must be recorded before state
		// changes.
		priorState = state;
		state = nextState;
		stateData = extras;

		switch (state) {
		// Null extras keep the text from the last time this state was entered.
		case 4:
			if (stateData != null) {
				stateText = (String)stateData;
			}
			break;

		case 6:
			if (stateData != null) {
				messageText = (String)stateData;
			}
			break;
		case 10:
			if (stateData != null) {
				nextSmsText = (String)stateData;
			}
			break;
		}
		// drawScrollableText only ever sets scrollable to true, so this is the one place it is
		// cleared. Every new state starts unscrolled, with arrow keys ignored until a tall text is
		// painted.
		scrollable = false;
		textScroll = 0;
		repaint();
		//Makes sure we get repainted right away.
		serviceRepaints();
	}

	/**
	 * Handle keypress from user - navigate the app by changing state.
	 * @param keyCode
	 */
	public final void keyPressed(int keyCode) {
		int keyLeftSoft = ScreenConfig.keyLeftSoft;
		int keyRightSoft = ScreenConfig.keyRightSoft;
		int key1 = ScreenConfig.key1;
		int keyLeft = ScreenConfig.keyLeft;
		int action = 0;
		try {
			// MIDP throws IllegalArgumentException for a key code that is not valid.
			action = getGameAction(keyCode);
		} catch (Exception ex) {
			// Treat keys without a game action as no action.
		}
		// The soft keys are swapped in this mode.
		if (ScreenConfig.demoMode) {
			keyLeftSoft = ScreenConfig.keyRightSoft;
			keyRightSoft = ScreenConfig.keyLeftSoft;
		}

		// Show the info screen, except while it is shown or a code is being entered.
		if (keyCode == key1 && state != 7 && state != 11) {
			goToState(7);
			return;
		}

		// If text is scrollable check for direction key presses and adjust the Y value.
		if (scrollable) {
			if (action == Canvas.UP) {
				// text is scrolling up
				if (textScroll > 0 ) {
					textScroll -=1;
				}
			} else if (action == Canvas.DOWN) {
				// text is scrolling down
				if (textScroll + visibleLines < txtHeight) {
					textScroll +=1;
				}
			}
		}

		switch (state) {
			case 0:
				if (keyCode == keyLeftSoft) {
					controller.exitDemo();
				} else if (keyCode == keyRightSoft) {
					String[] countries;
					// With a single country the list screen is skipped.
					if ((countries = controller.getCountries()).length == 1) {
						// There is only one country to choose from.
						country = countries[0];
						goToState(3);
					} else {
						// Show all countries and choose one.
						goToState(1);
					}
				}
				break;

			case 1:
				// User is selecting their country.
			    if (action == Canvas.UP) {
					if (selectedIndex > 0) {
					    selectedIndex--;
					}
					if (selectedIndex < listScroll) {
					    listScroll--;
					}
				} else if(action == Canvas.DOWN) {
					// listLength is only set by drawSelectableList, so this bound relies on state
					// 1 having been painted at least once.
					if (selectedIndex < listLength-1) {
					    selectedIndex++;
					}
					// Keeps the selection inside the 5-row window drawn by drawSelectableList.
					// From listScroll 0, moving to index 5 makes listScroll 1, so listScroll never
					// exceeds listLength - 5.
					if (selectedIndex > (listScroll+5) - 1) {
					    listScroll++;
					}
				} else if (keyCode==keyLeftSoft) {
					controller.exitDemo();
				} else if (keyCode==keyRightSoft || action == Canvas.FIRE) {
					country = controller.getCountries()[selectedIndex];
					new StringBuffer().append("User has selected country: ").append(country);
					goToState(3);
				}
				break;

			case 3:
				if (keyCode == keyLeftSoft) {
					controller.exitDemo();
				} else if (keyCode == keyRightSoft) {
					controller.selectCountry(country);
				}
				
				break;

			case 4:
			    if (keyCode == keyLeftSoft) {
                    controller.exitDemo();
                }
				break;

			case 5:
				if (keyCode == keyLeftSoft) {
					controller.exitDemo();
				} else if (keyCode == keyRightSoft) {
					controller.destroy();
				}
				break;

			case 6:
				if (keyCode == keyLeftSoft) {
					controller.exitDemo();
				}
				break;

			case 7:
				if (keyCode == keyLeftSoft) {
					goToState(priorState);
				}
				break;

			case 8:
				if (keyCode == keyLeftSoft) {
					controller.exitDemo();
				} else if (keyCode == keyRightSoft) {
					String countries[];
					if ((countries = controller.getCountries()).length == 1) {
						// There is only one country to choose from.
						country = countries[0];
						goToState(3);
					} else {
						// Show all countries and choose one.
						goToState(1);
					}
				}
				break;

			case 9:
				if (keyCode == keyLeftSoft) {
					controller.exitDemo();
				} else if (keyCode == keyRightSoft) {
					goToState(10);
				}
				break;

			case 10:
				if (keyCode == keyLeftSoft) {
					controller.exitDemo();
				}
				if (keyCode == keyRightSoft) {
					// setState repaints at once through serviceRepaints, so the progress text is
					// on screen before sendSms runs.
					setState(4, Strings.values[8]);
					controller.sendSms(controller.country);
				}
				break;

			case 11:
				// User is entering the key.
				gaveBadName = false;
				if (keyCode == keyLeft) { // Backspace.
					if (name.length() > 0) {
						name.deleteCharAt(name.length() - 1);
					}
					// Backspace skips the digit and soft key handling below; the repaint after the
					// switch still runs.
					break;
				}
				// The 8-digit cap matches the buffer capacity and the "12345678" box width used in
				// paint.
				if (name.length() < 8) {
					switch (keyCode) {
                    case KEY_NUM0:
                        name.append('0');
                        break;
                    case KEY_NUM1:
                        name.append('1');
                        break;
                    case KEY_NUM2:
                        name.append('2');
                        break;
                    case KEY_NUM3:
                        name.append('3');
                        break;
                    case KEY_NUM4:
                        name.append('4');
                        break;
                    case KEY_NUM5:
                        name.append('5');
                        break;
                    case KEY_NUM6:
                        name.append('6');
                        break;
                    case KEY_NUM7:
                        name.append('7');
                        break;
                    case KEY_NUM8:
                        name.append('8');
                        break;
                    case KEY_NUM9:
                        name.append('9');
                        break;
                    }
                }
				if (keyCode == keyRightSoft) {
					if (controller.isKeyValid(name.toString())) {
						controller.unlock();
					} else {
						gaveBadName = true;
						// gaveBadName survives goToState because setState never touches it, so the
						// error shows on the fresh, empty entry screen.
						name = new StringBuffer(8);
						goToState(11);
					}
				}
				if (keyCode == keyLeftSoft){
					controller.destroy();
				}
				break;

			case 12:
				if (keyCode == keyLeftSoft) {
					controller.exitDemo();
				}
				break;
		}
		repaint();
	}

	private void clearScreen(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// MIDP ignores a null command here; MicroEmulator throws, so skip them.
		if (leftCommand != null) removeCommand(leftCommand);
		if (rightCommand != null) removeCommand(rightCommand);
	}

	/**
	 * The int after text is the dialog's top edge. The box grows with the line count up to 190 px,
	 * beyond which only visibleLines lines starting at textScroll are drawn.
	 */
	private void drawScrollableText(Graphics g, String text, int x, int y, Font f) {
		int dialogX = 0;
        int dialogY = 0;
        int lineY = 0;
        int dialogWidth = screenWidth - 20;
		String[] lines = wrapText(text, dialogWidth - 20, f);
		txtHeight = lines.length;
		int textHeight = f.getHeight();
		int dialogHeight = 20 + (lines.length * textHeight);
		dialogY = x;
		// Limit the dialog height; longer text becomes scrollable.
		if (dialogHeight > 190) {
			dialogHeight = 190;
			// With a font height of 16, (190 - 20) / 16 gives 10 visible lines.
			visibleLines = (dialogHeight-20)/textHeight;
			scrollable = true;
		} else {
		    visibleLines = txtHeight;
		}
		// Draw border.
		drawDialogBox(g, dialogY, dialogWidth, dialogHeight);
		// Draw lines.
		lineY = dialogY + 10; // 10px padding
		g.setFont(f);
		g.setColor(0x004F8F); // bluish
		for (int i = textScroll; i < lines.length && i < textScroll+visibleLines; i++) {
		    // With dialogWidth = screenWidth - 20 this is the screen center; at a width of 240,
		    // (220 + 10) / 2 + 5 = 120.
		    g.drawString(lines[i], ((dialogWidth + 10)/2)+5, lineY, Graphics.TOP | Graphics.HCENTER);
		    lineY += textHeight;
		}
		dialogX = (screenWidth / 2) - (dialogWidth / 2);
		// Draw arrows based on scroll position.
		if (textScroll > 0) {
			// Draw up arrow.
			g.setColor(0x3D6087);
			// Four rows 1, 3, 5 and 7 px wide form an up-pointing triangle inside the top border.
			g.drawLine(dialogX + (dialogWidth/2),   dialogY + 2, dialogX + (dialogWidth/2),   dialogY + 2);
			g.drawLine(dialogX + (dialogWidth/2)-1, dialogY + 3, dialogX + (dialogWidth/2)+1, dialogY + 3);
			g.drawLine(dialogX + (dialogWidth/2)-2, dialogY + 4, dialogX + (dialogWidth/2)+2, dialogY + 4);
			g.drawLine(dialogX + (dialogWidth/2)-3, dialogY + 5, dialogX + (dialogWidth/2)+3, dialogY + 5);
		}
		if (lines.length > (textScroll + visibleLines)) {
			// Draw down arrow.
			g.setColor(0x3D6087);
			g.drawLine(dialogX + (dialogWidth/2)-3, dialogY + dialogHeight - 5, dialogX + (dialogWidth/2)+3, dialogY + dialogHeight - 5);
			g.drawLine(dialogX + (dialogWidth/2)-2, dialogY + dialogHeight - 4, dialogX + (dialogWidth/2)+2, dialogY + dialogHeight - 4);
			g.drawLine(dialogX + (dialogWidth/2)-1, dialogY + dialogHeight - 3, dialogX + (dialogWidth/2)+1, dialogY + dialogHeight - 3);
			g.drawLine(dialogX + (dialogWidth/2),   dialogY + dialogHeight - 2, dialogX + (dialogWidth/2),   dialogY + dialogHeight - 2);
		}
	}

	/*
	 * centers the text
	 */
	private void drawCenteredText(Graphics g, String text, Font f) {
		int dialogWidth = screenWidth - 20;
		String[] lines = wrapText(text, dialogWidth - 20, f);
		int textHeight = f.getHeight();
		int dialogHeight = 20 + (lines.length * textHeight);

		// The height is computed as in drawScrollableText, so the box is vertically centered; 3
		// lines of 16 px give 68, and on a 320 px screen the top is 160 - 34 = 126.
		int dialogY = (screenHeight / 2) - (dialogHeight / 2);
		drawScrollableText(g, text, dialogY, footerY, f);
	}

	/**
	 * The int after g is the dialog's top edge. The box is as wide as the longest item plus 20 px,
	 * at least 25, and shows at most 5 rows from listScroll.
	 */
	private void drawSelectableList(Graphics g, int x, String[] items, int selected) {
		Font f = g.getFont();
		int maxlen = 5; // pixel width.
		int dialogX = 0;
		int lineY = 0;
		listLength = items.length;
		// Get length of longest item to give us a minimum dialog width.
		for (int i = 0; i < listLength; ++i) {
			if (f.stringWidth(items[i]) > maxlen) {
				maxlen = f.stringWidth(items[i]);
			}
		}
		int fontHeight = f.getHeight();
		// Don't show more than 5 items at a time.
		int listSize = 0;
		if (listLength > 5) {
		    listSize = 5;
		} else {
		    listSize = listLength;
		}
		int padding = 5;
		int itemPadding = 2;
		int dialogWidth = maxlen + 20;
		int dialogHeight = 20 + (listSize * (itemPadding*2 + fontHeight));
		// Draw border.
		int dialogY = x;
		dialogX = (screenWidth / 2) - (dialogWidth / 2);
		drawDialogBox(g, dialogY, dialogWidth, dialogHeight);

		lineY = dialogY + 10 + itemPadding;		// 10px padding

		// Draw lines.
		for (int i = listScroll; i < listScroll + listSize; i++) {
			if (i == selected) {
				g.setColor(0xC6E179);
				// The highlight starts 1 px inside the left border so the border stays visible.
				g.fillRect(dialogX+1, lineY - itemPadding, dialogWidth-1, fontHeight+itemPadding*2);
				g.setColor(0x000000);
			} else {
				g.setColor(0x004F8F);
			}
			g.drawString(items[i], dialogX + (dialogWidth / 2), lineY + padding/2, Graphics.TOP | Graphics.HCENTER);
			lineY += fontHeight + itemPadding*2;
		}

		// Draw arrows based on scroll position.
		if (listScroll > 0) {
			// Draw up arrow.
			g.setColor(0x3D6087);
			g.drawLine(dialogX + (dialogWidth/2),   dialogY + 2, dialogX + (dialogWidth/2),   dialogY + 2);
			g.drawLine(dialogX + (dialogWidth/2)-1, dialogY + 3, dialogX + (dialogWidth/2)+1, dialogY + 3);
			g.drawLine(dialogX + (dialogWidth/2)-2, dialogY + 4, dialogX + (dialogWidth/2)+2, dialogY + 4);
			g.drawLine(dialogX + (dialogWidth/2)-3, dialogY + 5, dialogX + (dialogWidth/2)+3, dialogY + 5);
		}
		if (listLength > listScroll + listSize) {
			// Draw down arrow.
			g.setColor(0x3D6087);
			g.drawLine(dialogX + (dialogWidth/2)-3, dialogY + dialogHeight - 5, dialogX + (dialogWidth/2)+3, dialogY + dialogHeight - 5);
			g.drawLine(dialogX + (dialogWidth/2)-2, dialogY + dialogHeight - 4, dialogX + (dialogWidth/2)+2, dialogY + dialogHeight - 4);
			g.drawLine(dialogX + (dialogWidth/2)-1, dialogY + dialogHeight - 3, dialogX + (dialogWidth/2)+1, dialogY + dialogHeight - 3);
			g.drawLine(dialogX + (dialogWidth/2),   dialogY + dialogHeight - 2, dialogX + (dialogWidth/2),   dialogY + dialogHeight - 2);
		}
	}

	/*
	 * draws a dialog with the progress spinner in it.
	 */
	private void drawProgressScreen(Graphics g, String header, String text) {
		Font f = g.getFont();
        int dialogY = 0;
        int lineY = 0;
        int dialogWidth = screenWidth - 20;
        // The dialog is fixed at 90 px from the top and 160 px tall, and the spinner row is drawn
        // at y = 155 inside it.
        int dialogHeight = 160;
		int textWidth = dialogWidth - 20;    // 10px padding on each side

		int textHeight = f.getHeight();

		dialogY = 90;
		drawDialogBox(g, 90, dialogWidth, dialogHeight);
		lineY = dialogY + 10; // 10px padding
		g.setColor(0x004F8F); // bluish
		g.drawString(header, ((dialogWidth + 10)/2)+5, lineY, Graphics.TOP | Graphics.HCENTER);
		lineY += 60;

		// Advance the spinner once per second.
		if (System.currentTimeMillis() - lastTick > 1000) {
			lastTick = System.currentTimeMillis();
			if (tick < 3) {
			    tick++;
			} else {
			    tick = 0;
			}
		}
		int ticki = 50;
		for (int i = 0; i < 4; i++) {
			if (i == tick) {
				g.drawImage(buttonBlue, ticki-5, 155, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.drawImage(buttonWhite, ticki-5, 155, Graphics.HCENTER | Graphics.VCENTER);
			}
			// Spaces 4 dots across the text width; at a screen width of 240, textWidth is 200, the
			// step is (200 - 40) / 3 = 53, and the dots sit at x = 45, 98, 151 and 204.
			ticki += (textWidth - (4*10)) / (4-1);
		}
		lineY += 30;

		String[] lines = wrapText(text, textWidth, f);

		g.setColor(0x004F8F); // bluish
		for (int i = 0; i < lines.length; i++) {
		    g.drawString(lines[i], ((dialogWidth + 10)/2)+5, lineY, Graphics.TOP | Graphics.HCENTER);
		    lineY += textHeight;
		}
	}

	/**
	 * Draw the soft key footer.
	 */
	private void drawSoftKeys(Graphics g, String left, String right) {
		g.setFont(bodyFont);
		int buttonHeight = g.getFont().getHeight() + 4;

		if (ScreenConfig.demoMode) {
			// The soft keys are swapped in this mode.
			String tempString = new String(left);
			left  = right;
			right = tempString;
        }
		// Draw background.
		g.setColor(0x000000);
		// Fills the soft key bar, one bodyFont line plus 4 px high, at the bottom of the screen.
		g.fillRect(0, screenHeight - buttonHeight, screenWidth, screenHeight);
		// Draw top line.
		g.setColor(0xFFFFFF);
		g.drawLine(0, screenHeight - buttonHeight - 1, screenWidth, screenHeight - buttonHeight - 1);
		g.setColor(0xFFFFFF);
		// Left.
		g.drawString(left, 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		// Right.
		g.drawString(right, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Draw a white dialog box with a shadow and a solid border, horizontally centered, at any y with any size.
	 * @param g
	 * @param y the y offset for the dialog top.
	 * @param dialogWidth dialog box width.
	 * @param dialogHeight dialog box height.
	 */
	private void drawDialogBox(Graphics g, int y, int dialogWidth, int dialogHeight) {
		int dialogX = (screenWidth / 2) - (dialogWidth / 2);
		g.setColor(0x040D1B);
		// The shadow is drawn first so the white box covers all of it except the 5 px offset.
		g.fillRect(dialogX + 5, y + 5, dialogWidth, dialogHeight);  // Shadow
		g.setColor(0xFFFFFF);
		g.fillRect(dialogX, y, dialogWidth, dialogHeight);          // White box
		g.setColor(0x000000);
		// MIDP drawRect covers width + 1 by height + 1 pixels, so the border sits on the fill's
		// right and bottom edges.
		g.drawRect(dialogX, y, dialogWidth, dialogHeight);          // 1 px black border
	}

	/**
	 *  Draw the DemoWrapper header with title, price and screenshot, followed by the text box.
	 */
	private void drawHeader(Graphics g, String buyText) {
		int padding = 0;
		String installCode = "";
		String display = "";

		// Title
		g.setFont(headerFont);
		g.setColor(0xFFFFFF);// white
		installCode = Strings.values[0];
		g.drawString(installCode, padding + 10, padding+60, Graphics.TOP | Graphics.LEFT);
		int lineHeight = padding + 60;
		lineHeight += g.getFont().getHeight();

		// Price label
		g.setFont(bodyFont);
		g.setColor(0xFFFFFF);// white
		// country is set before state 3 is entered, by the single-country path or the list
		// selection.
		display = controller.getPrice(country);
		g.drawString(display, padding + 10, lineHeight, Graphics.TOP | Graphics.LEFT);

		// Screenshot (This is used for preview).
		g.setColor(0x040D1B);
		// Dark shadow offset 5 px right and 4 px down, then a white frame 1 px outside the
		// screenshot.
		g.fillRect(screenWidth - padding-10 - screenshot.getWidth() + 5, padding+60 + 4, screenshot.getWidth(), screenshot.getHeight() + 1);
		g.setColor(0xFFFFFF);
		g.drawRect(screenWidth - padding-10 - screenshot.getWidth() - 1, padding+60 - 1, screenshot.getWidth() + 1, screenshot.getHeight() + 1);
		g.drawImage(screenshot, screenWidth - padding-10, padding+60, Graphics.TOP | Graphics.RIGHT);
		// The text box starts 15 px below the screenshot; a 100 px screenshot puts it at 175.
		int textTop = padding + 60 + screenshot.getHeight() + 15;

		installCode = Strings.values[6] + " " + buyText;
		drawScrollableText(g, installCode, textTop, footerY - textTop, smallFont);
	}

	/**
	 * Split text into words then words into strings that will all break to fit the given width.
	 */
	private String[] wrapText(String text, int dialogWidth, Font f) {
		Vector words = splitWords(text);
		Vector lines = new Vector();
		String line = "";
		try {
			while (words.size() > 0) {
				if (words.size() > 0 && f.stringWidth((String)words.elementAt(0)) < dialogWidth) {
					while (words.size() > 0 &&                                                                        // while there are still words AND
							       ! ((String)words.elementAt(0)).equals("|") &&                                      // the next word isn't a line break AND
							         f.stringWidth(line + ' ' + (String)words.elementAt(0)) <= dialogWidth) {         // the next word fits,
						line = line + ' ' + ((String)words.elementAt(0)); // add the word to the line.
						words.removeElementAt(0);
					}
				} else {
					line = (String)words.elementAt(0);
					words.removeElementAt(0);
				}


				lines.addElement(line);
				// Skip a line break marker and move to the beginning of the next line.
				if (words.size() > 0 && ((String)words.elementAt(0)).equals("|")) {
					words.removeElementAt(0);
				}
				line = "";    // Clear the line and continue.
			}
		} catch (Exception ex) {
			System.out.println("Exception (lines) e: " + ex);
		}
		String[] opLines = new String[lines.size()];
lines.copyInto(opLines);
		return opLines;
	}

	/**
	 * Returns a Vector of words.  The words are space-separated.
	 * Also, a '|' will be returned in the vector to indicate a newline.
	 */
	private Vector splitWords(String s) {
		int currPos = 0;
		Vector ret = new Vector();
		try {
			while (s.length() != 0) {
				while (currPos < s.length() &&                           // while we haven't exceeded the length AND
				              s.charAt(currPos) != ' ' &&                // the current character isn't a space AND
				              s.charAt(currPos) != '|') {                // the current character isn't a newline,
					currPos++;
				}

				ret.addElement(s.substring(0, currPos));
				if (currPos < s.length() && s.charAt(currPos) == '|') {
					ret.addElement("|");
				}
				currPos++;                                               // Burn up the separator and keep going.

				if (currPos < s.length()) {
					s = s.substring(currPos, s.length());                // Get everything after the separator.
				} else {
					s = "";
				}
				currPos = 0;
			}
		} catch (Exception ex) {
			System.out.println("Exception (words) e: " + ex);
		}
		return ret;
	}

	private void loadImages() {
		try {
			background = Image.createImage("/demowrapper/background.png");
			banner = Image.createImage("/demowrapper/banner.png");

			screenshot = Image.createImage("/demowrapper/screenshot.png");

			buttonWhite = Image.createImage("/demowrapper/button_white.png");
			buttonBlue = Image.createImage("/demowrapper/button_blue.png");
		} catch (Exception e) {
			"Exception caught: ".concat(String.valueOf(e));
		}
	}
}
