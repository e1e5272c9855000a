/*
 * Shows a full-screen dialog in one of four modes fixed at construction: scrolling text, an
 * activity view with message, progress bar and logo, a single-choice list, or a check list.
 * loadImages must run first, because the constructor, setOptions and paint read the static images
 * it fills. Painting draws the background image, the title, the close button and the mode's
 * widgets, then cuts softkey labels out of one image strip by clipping. Soft keys call command
 * handlers on a HelpScreen or GameRecords. Other keys are mapped through the canvas and then
 * scroll the text or move and select list rows, and list changes are reported to actionListener
 * through notifyAction.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class Dialog extends BaseCanvas
{
  /**
   * Shared canvas set by loadImages; paint reads its width and height to place the softkey
   * corners.
   */
  private static GameCanvas            canvas;

  private static Image                 dialogImage;
  private static Image                 logoImage;

  private static Image                 bulletImage;
  private static Image                 checkImage;

  // 0: scrolling text, 1: activity, 2: single choice list, 3: check list
  private int                          mode;

  private ScrollText                   titleBox;
  private Animation                    closeButton;

  private ScrollText                   textBox;

  private ScrollText                   messageBox;
  private ProgressBar                  progressBar;
  private Animation                    logoButton;

  /**
   * One button per list row, parallel to labels; both stay null until setOptions builds them, and
   * they are null again after an empty list.
   */
  private Animation[]                  buttons;
  private ScrollText[]                 labels;

  /**
   * Index into buttons and labels of the highlighted row; setOptions resets it to 0 and afterwards
   * only selectItem moves it.
   */
  public  int                          focusedItem;

  /**
   * Receives list events from notifyAction; when it is null the events are dropped.
   */
  public AbstractScreen actionListener;

  /**
   * One horizontal strip of softkey labels; paint shows a 70-pixel-wide slice of it by drawing it
   * shifted left under a 70x15 clip.
   */
  public static Image                  softkeyImage = null;

  public HelpScreen               helpScreen;
  public GameRecords               optionsScreen;

  /**
   * Own reference to the listener given to setCommandListener, so fireSelect can deliver
   * List.SELECT_COMMAND itself.
   */
  private CommandListener commandListener;

  /**
   * Must run before any Dialog is built or painted; an IOException from one load propagates and
   * leaves the images after it unset.
   */
  public static final void loadImages() throws IOException
  {
    canvas = GameCanvas.getInstance();
    dialogImage = canvas.loadImage("dlg.png",false);
    logoImage = canvas.loadImage("dlglogo.png",false);
    bulletImage = canvas.loadImage("bullet.png",false);
    checkImage = canvas.loadImage("check.png",false);
    GemSprite.getFrameSize();
    softkeyImage = canvas.loadImage("softkeys.png",true);
  }

  public static final Image getDialogImage()
  {
    return dialogImage;
  }

  /**
   * Content area shared by all dialogs, read throughout as x, y, width and height at indices 0 to
   * 3.
   */
  public static final int[] getLayoutBounds()
  {
    return Layout.bounds;
  }

  /**
   * Attaches the help screen whose commands the soft keys trigger; without it the soft keys do
   * nothing in modes 0 and 2.
   */
  public Dialog(HelpScreen helpScreen, int mode, String title)
  {
    this(mode, title);
    this.helpScreen = helpScreen;    
  }

  /**
   * Attaches the options screen used by the soft keys in mode 3; without it those keys do nothing
   * in that mode.
   */
  public Dialog(GameRecords optionsScreen, int mode, String title)
  {
    this(mode, title);
    this.optionsScreen = optionsScreen;    
  }
  /**
    * Constructs a new dialog with the given mode.
    */
  public Dialog(int mode, String title)
  {
    setFullScreenMode(true);
    this.mode = mode;

    // The close button is square; the title starts 4 pixels to its right and takes the rest of the
    // width.
    int closeButSize = GemSprite.computeFrameSize();
    int titleX = Layout.bounds[0] + closeButSize + 4;
    // Centres the large font in the band above the content area and lifts it by 2 pixels: with
    // bounds[1] of 30 and a font height of 16, titleY is (30-16)/2-2 = 5.
    int titleY = (Layout.bounds[1]-GameCanvas.largeFont.getHeight())/2 - 2;
    titleBox = new ScrollText(this, GameCanvas.largeFont, title!=null?title.toUpperCase():null, false, titleX, titleY, getWidth()-titleX, GameCanvas.largeFont.getHeight());
    closeButton = new Animation(this, Layout.bounds[0]+2, (Layout.bounds[1]-closeButSize)/2, closeButSize, closeButSize);
    closeButton.setAltSheet(getDialogImage(), 2*mode);

    switch (mode)
    {
      case 0:
      {
        // The text fills the content area less 2 pixels of height and is created scrollable.
        textBox = new ScrollText(this, GameCanvas.smallFont, null, true, Layout.bounds[0], Layout.bounds[1], Layout.bounds[2], Layout.bounds[3]-2);
        break;
      }
      case 1:
      {
        // Three lines of message text above the progress bar.
        int msgHeight = GameCanvas.smallFont.getHeight()*3 + 4;
        // The progress bar sits 1 pixel below the message; with a small font height of 12,
        // msgHeight is 40 and the bar top is bounds[1]+41.
        int row4Y = Layout.bounds[1] + msgHeight + 1;

        // The offsets to apply to the logo to center it properly
        int logoWidth = logoImage.getWidth();
        int logoHeight = logoImage.getHeight();
        // The logo is centred horizontally in the content area and starts 3 pixels below the
        // 7-pixel-high bar.
        int logoX = Layout.bounds[0] + (Layout.bounds[2]-logoWidth)/2;
        int logoY = row4Y + 7 + 3;

        messageBox = new ScrollText(this, GameCanvas.smallFont, null, false, Layout.bounds[0], Layout.bounds[1], Layout.bounds[2], msgHeight);
        progressBar = new ProgressBar(this, 10, Layout.bounds[0]+2, row4Y, Layout.bounds[2]-4, 7);
        logoButton = new Animation(this, logoX, logoY, logoWidth, logoHeight);
        logoButton.setSheet(logoImage, 0, 0, 0, 0, 0);
        break;
      }
      case 2:
      case 3:
      {
        // List modes build their rows later in setOptions, so buttons and labels stay null until
        // then.
        break;
      }
    }
  }

  /**
    * Checks whether an item button is checked in check list mode.
    */
  public final boolean isChecked(int item)
  {
    // Frame 1 is the only frame that counts as checked; buttons must be built and item must be in
    // range.
    if (buttons[item].frame == 1) return true;
    return false;
  }
  
  /**
    * Sets whether an item button is checked in check list mode.
    */
  public final void setChecked(int item, boolean on)
  {
    buttons[item].setFrame(on ? 1 : 0);
  }

  /**
    * Sets the title text of the dialog. The title text
    * text is always forced to upper case.
    */
  public final void setTitle(String title)
  {
    // A null title clears the title box.
    titleBox.setText(title!=null ? title.toUpperCase() : null);
  }

  /**
    * Sets the scrolling text of the dialog.
    */
  public final void setText(String text)
  {
    // Only modes 0 and 1 have a text area; in the list modes the call has no effect.
    switch (mode)
    {
      case 0:
      {
        textBox.setText(text);
        break;
      }
      case 1:
      {
        messageBox.setText(text);
        break;
      }
    }
  }

  /**
    * Sets the progress bar value in activity mode.
    */
  public final void setProgress(int progress)
  {
    // Has no effect outside activity mode, where progressBar is null.
    switch (mode)
    {
      case 1:
      {
        progressBar.setProgress(progress);
        break;
      }
    }
  }

  /**
    * Sets the list of radio button or check box options.
    */
  public final void setOptions(String[] names, boolean[] checked)
  {
    switch (mode)
    {
      case 2:
      case 3:
      {
        // A null or empty list clears the rows, and keyPressed then ignores navigation.
        if (names==null || names.length==0)
        {
          buttons = null;
          labels = null;
        }
        else
        {
          // Check lists use the check image, whose width holds two frames so each frame is half of
          // it; radio lists use the whole bullet image.
          boolean multiCol = mode==3;
          Image img = multiCol ? checkImage : bulletImage;
          buttons = new Animation[names.length];
          labels = new ScrollText[names.length];

          int frameW = img.getWidth();
          int frameH = img.getHeight();
          if (multiCol) frameW /= 2;
          int labelH = GameCanvas.smallFont.getHeight()+5;
          // Each row is as tall as the larger of image and label plus 2, and both are centred in
          // it with extra offsets of 8 and 10. With a 10-pixel image and a font height of 12:
          // labelH 17, rowH 19, deltaY (19-10)/2+8 = 12, textY (19-17)/2+10 = 11.
          int rowH = Math.max(frameH, labelH)+2;
          int deltaY = (rowH-frameH)/2 + 8;
          int textY = (rowH-labelH)/2 + 10;

          for (int i=0; i<names.length; i++)
          {
            buttons[i] = new Animation(this, Layout.bounds[0], Layout.bounds[1]+rowH*i+deltaY, frameW, frameH);
            buttons[i].setSheet(img, multiCol ? 2:0, 0, 0, multiCol ? img.getWidth()/2:0, 0);
            // In mode 3, checked must have at least names.length entries; it is never read in mode
            // 2, so null is allowed there.
            if (multiCol && checked[i])
            {
              buttons[i].setFrame(1);
            }
            // The label starts 1 pixel right of the button and takes the remaining width.
            labels[i] = new ScrollText(this, GameCanvas.smallFont, names[i], false, (Layout.bounds[0]+frameW)+1, Layout.bounds[1]+rowH*i+textY, Layout.bounds[2]-frameW-1, labelH);
          }

          // Rebuilding the list moves the focus back to the first row.
          buttons[0].highlight();
          labels[0].highlight();
          focusedItem = 0;
        }
        break;
      }
    }
  }

  /**
   * Paints the dialog.
   */
  public final void paint(Graphics g)
  {
    // Clears the whole 240x320 area in the current colour, and the clip read back below is that
    // same rectangle.
    g.setClip(0,0,240,320);
    g.fillRect(0,0,240,320);


    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();

    g.drawImage(dialogImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    titleBox.paint(g, cx, cy, cw, ch);
    closeButton.paint(g, cx, cy, cw, ch);
    switch (mode)
    {
      case 0:
      {
        textBox.paint(g, cx, cy, cw, ch);
        break;
      }
      case 1:
      {
        messageBox.paint(g, cx, cy, cw, ch);
        logoButton.paint(g, cx, cy, cw, ch);
        progressBar.paint(g, cx, cy, cw, ch);
      }
      case 2:
      case 3:
      {
        if (buttons!=null)
        {
          for (int i=0; i<buttons.length; i++)
          {
            buttons[i].paint(g, cx, cy, cw, ch);
          }
        }
        if (labels!=null)
        {
          for (int i=0; i<labels.length; i++) labels[i].paint(g, cx, cy, cw, ch);
        }
        break;
      }
    }

   // Each softkey corner is a 70x15 clip at the bottom of the screen, and the strip is shifted so
   // one slice shows there. The left corner at x 0 shows strip columns 0 to 69, and the right
   // corner, with the strip drawn at canvas.width-420, shows columns 350 to 419.
   if (mode == 2)
   {
    if (softkeyImage != null)
    {
      g.setClip(0,canvas.height-15,70,15);
      g.drawImage(softkeyImage, 0, canvas.height-15, Graphics.TOP | Graphics.LEFT);
      g.setClip(canvas.width-70,canvas.height-15,70,15);
      g.drawImage(softkeyImage, canvas.width-420, canvas.height-15, Graphics.TOP | Graphics.LEFT);
    }
   }
   else if (mode == 0)
   {
    if (softkeyImage != null && helpScreen != null)
    {
     
      // Labels follow the help screen state: state 2 shows columns 420 to 489 on the left and 490
      // to 559 on the right, while states 1 and 0 show columns 280 to 349 on the left.
      if (helpScreen.screenState == 2)
      {
       
          g.setClip(0,canvas.height-15,70,15);
          g.drawImage(softkeyImage, -420, canvas.height-15, Graphics.TOP | Graphics.LEFT);
          g.setClip(canvas.width-70,canvas.height-15,70,15);
          g.drawImage(softkeyImage, canvas.width-560, canvas.height-15, Graphics.TOP | Graphics.LEFT);
      
      }
      else if (helpScreen.screenState == 1)
      {
        
          g.setClip(0,canvas.height-15,70,15);
          g.drawImage(softkeyImage, -280, canvas.height-15, Graphics.TOP | Graphics.LEFT);
          g.setClip(canvas.width-70,canvas.height-15,70,15);
          g.drawImage(softkeyImage, canvas.width-280, canvas.height-15, Graphics.TOP | Graphics.LEFT);
          
      }
      else if (helpScreen.screenState == 0)
      {      
       
          g.setClip(0,canvas.height-15,70,15);
          g.drawImage(softkeyImage, -280, canvas.height-15, Graphics.TOP | Graphics.LEFT);
          g.setClip(canvas.width-70,canvas.height-15,70,15);
          // State 0 has no right label, so that corner is painted black.
          g.setColor(0x000000);
          g.fillRect(canvas.width-70,canvas.height-15,70,15);
      }
    }     


   }
   else if (mode == 3)
   {
      if (softkeyImage != null)
       {
   
          // The check list shows columns 140 to 209 on the left and 210 to 279 on the right.
          g.setClip(0,canvas.height-15,70,15);
          g.drawImage(softkeyImage, -140, canvas.height-15, Graphics.TOP | Graphics.LEFT);
          g.setClip(canvas.width-70,canvas.height-15,70,15);
          g.drawImage(softkeyImage, canvas.width-280, canvas.height-15, Graphics.TOP | Graphics.LEFT);   

       }
   }   
  }

  /**
    * Handles the soft keys and moves or selects items
    * depending on the key pressed.
    */
  public final void keyPressed(int keyCode)
  {
   super.keyPressed(keyCode);

    switch (keyCode)
    {
      // Key code -6: the action depends on the mode, and in mode 0 also on helpScreen.screenState;
      // in state 2 with HelpScreen.keyLocked set it calls canvas.exit instead of sending
      // yesCommand.
      case -6:
      {
         if (mode == 2)
         {
           if (helpScreen != null)
             helpScreen.commandAction(helpScreen.itemCommand, this);
         }
         else if (mode == 0)
         {
           if (helpScreen != null)
           {
             if (helpScreen.screenState == 0 || helpScreen.screenState == 1)
             {
               helpScreen.commandAction(helpScreen.menuCommand, this);
             }
             else if (helpScreen.screenState == 2)
             {
               if (HelpScreen.keyLocked)
               canvas.exit();
               else
               helpScreen.commandAction(helpScreen.yesCommand, this);
               
             }
            }
         }
         else if (mode == 3)
         {
           if (optionsScreen != null)
          {
            
             optionsScreen.commandAction(optionsScreen.saveCommand, this);
          }
         }

         // Both soft key cases return here, so they never reach the navigation handling below.
         return;
      }
      case -7:
      {
         // Clears the static lock before any mode check, so the next -6 in help state 2 sends
         // yesCommand instead of exiting.
         HelpScreen.keyLocked = false;
         if (mode == 2)
         {
           if (helpScreen != null)
             helpScreen.commandAction(helpScreen.menuCommand, this);
         }
         else if (mode == 0)
         {
           if (helpScreen != null)
           {
             if (helpScreen.screenState == 1)
             {
               helpScreen.commandAction(helpScreen.cancelCommand, this);
             }
             else if (helpScreen.screenState == 2)
             {
               helpScreen.commandAction(helpScreen.noCommand, this);
               
             }
            }
         }
         else if (mode == 3)
         {
           if (optionsScreen != null)
          {
            
             optionsScreen.commandAction(optionsScreen.cancelCommand, this);
            
          }
         }
         return;
      }
    }

    if (keyCode==-6||keyCode==7) return;


    int action;
    // A result of 0 means the key is ignored; any other result is passed to getGameAction.
    if ((action=canvas.mapKeyCode(keyCode)) == 0) return;

    switch (mode)
    {
      case 0:
      {
        // Text mode only scrolls; all other game actions are ignored.
        switch (getGameAction(action))
        {
          case UP:
          {
            textBox.scrollUp();
            break;
          }
          case DOWN:
          {
            textBox.scrollDown();
            break;
          }
        }
        break;
      }
      case 2:
      case 3:
      {
        // No rows have been built or the list was cleared, so there is nothing to move or fire.
        if (labels == null || labels.length <= 0) 
        {

          return;

        }

        switch (getGameAction(action))
        {
          case UP:
          case LEFT:
          {
            selectItem(focusedItem-1);
            // Event 2 is sent on every move, even when a one-row list leaves the focus where it
            // was.
            notifyAction((byte)2,focusedItem);
            break;
          }
          case DOWN:
          case RIGHT:
          {
            selectItem(focusedItem+1);
            notifyAction((byte)2, focusedItem);
            break;
          }
          case FIRE:
          {
            switch (mode)
            {
              case 2:
              {
                // Single choice sends List.SELECT_COMMAND to the command listener first, then
                // event 3 for the same row to actionListener.
                fireSelect();
                notifyAction((byte)3, focusedItem);
                break;
              }
              case 3:
              {
                toggleChecked();
                // The checked state is read back after the toggle: event 1 when the row is now
                // checked, 0 otherwise.
                notifyAction(isChecked(focusedItem)?(byte)1:(byte)0, focusedItem);
                break;
              }
            }
            break;
          }
        }
        break;
      }
     case 1:
     {
       break;
     }
    }
  }

  public final void notifyAction(byte event, int focItem)
  {
    if (actionListener != null)
      actionListener.onEvent(event,focItem);
  }


  public final void showNotify()
  {
    super.showNotify();
    // The close button animates only while the dialog is shown; hideNotify stops it.
    if (closeButton != null) closeButton.startAnimation(60);
  }

  public final void hideNotify()
  {
    super.hideNotify();
    if (closeButton != null) closeButton.stopAnimation();
  }

  public final void setCommandListener(CommandListener l)
  {
     super.setCommandListener(l);
     commandListener = l;
  }

  private void fireSelect()
  {
    if (commandListener != null)
    {
      commandListener.commandAction(List.SELECT_COMMAND, this);
    }
  }

  private void toggleChecked()
  {
     // Advances the focused button by one frame; isChecked counts only frame 1 as checked.
     buttons[focusedItem].setFrame(buttons[focusedItem].frame + 1);
  }

  /**
    * Selects an item from the list given an index within
    * that list.
    */
  public final void selectItem(int item)
  {
    // labels and buttons must be non-null and the same length. With 5 rows, item -1 gives 4 and
    // item 5 gives 0; any negative item gives the last row.
    int nextItem;
    if (item < 0)
    {
      // Scroll up from the first item wraps to the last item
      nextItem = labels.length-1;
    }
    else
    {
      // Scrolling down from the last item wraps to the first item,
      // and all other items are the usual index.
      nextItem = item % labels.length;
    }

    // Highlights and repaint requests change only when the focus actually moves.
    if (focusedItem != nextItem)
    {
      buttons[focusedItem].unhighlight();
      labels[focusedItem].unhighlight();
      focusedItem = nextItem;
      buttons[focusedItem].highlight();
      labels[focusedItem].highlight();
    }
  }

}
