/*
 * A full-screen menu canvas that paints a background, demo overlays, a numeric value, the
 * highlighted button and soft-key backgrounds. It moves a selection among seven buttons with the
 * direction keys. Selection changes go through moveSelection, which repaints only the old and new
 * highlight rectangles, and setValue repaints only the value box. Soft keys and FIRE are forwarded
 * to the parent controller, which reads selected. loadImages must run before any instance is
 * built, because the constructor and paint use the static canvas and images it sets.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MenuScreen extends BaseCanvas
{
  /**
   * Shared by every instance and set only in loadImages.
   */
  private static GameCanvas resources;
  private CommandListener listener;
  /**
   * Index 0 to 6 into Layout.buttonBounds and into navTable's columns; the parent reads it to
   * decide the action.
   */
  public int selected;
  /**
   * Rows are UP, DOWN, LEFT and RIGHT, in the order keyPressed uses them. Each column is the
   * current button, and each entry is the target button, or -1 for no move. For example, from
   * button 0, DOWN gives 3 and RIGHT gives 1.
   */
  private static final int[][] navTable = new int[][] {
    { -1, -1, -1,  0,  3,  2,  5 },
    {  3,  3,  5,  4, -1,  6, -1 },
    { -1,  0,  1, -1, -1,  3,  4 },
    {  1,  2, -1,  5,  6, -1, -1 }
  };
  /**
   * Screen rectangle of the current highlight; its Y is the button's layout Y plus 180.
   */
  private int highlightX, highlightY, highlightWidth, highlightHeight;
  private static Image menuImage, buttonImage;
  private static Image demoImage, dButtonImage;
  private static Image softKeysImage;
  private int value;
  public DemoScreenController parent;
  
  public static final void loadImages() throws IOException
  {
    resources = GameCanvas.getInstance();
    menuImage = resources.loadImage("menu.png", true);
    buttonImage = resources.loadImage("btn.png", true);
    demoImage = resources.loadImage("demo.png", true);
    dButtonImage = resources.loadImage("dbtn.png", true);
    softKeysImage = resources.loadImage("softkeys.png", true);
  }
  
  public MenuScreen(DemoScreenController parent)
  {
    super();
    this.setFullScreenMode(true);
    this.parent = parent;
    // Selects button 0 at construction. The first repaintHighlight call covers a zero-size
    // rectangle, since no highlight exists yet.
    moveSelection(0);
  }
  
  public final void setValue(int value)
  {
    this.value = value;
    this.repaint(Layout.valueBounds[0], Layout.valueBounds[1],
        Layout.valueBounds[2], Layout.valueBounds[3]);
  }
  
  public final void paint(Graphics g)
  {
    g.setClip(0, 0, getWidth(), getHeight());
    g.fillRect(0, 0, getWidth(), getHeight());
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    g.drawImage(menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    if (resources.demoMode)
    {
      final byte padding = 3;
      // Demo-only overlays are drawn at fixed positions, each only when it meets the clip area.
      if (BoundedView.intersects(cx, cy, cw, ch, 169 + padding, 74,
          demoImage.getWidth(), demoImage.getHeight()))
      {
        g.drawImage(demoImage, 169 + padding, 74, 
            Graphics.LEFT | Graphics.TOP);
      }
      if (BoundedView.intersects(cx, cy, cw, ch, 77, 
          147, dButtonImage.getWidth(), dButtonImage.getHeight()))
      {
        g.drawImage(dButtonImage, 77, 147, 
            Graphics.LEFT | Graphics.TOP);
      }
    }
    if (BoundedView.intersects(cx, cy, cw, ch, Layout.valueBounds[0],
        Layout.valueBounds[1], Layout.valueBounds[2], 
        Layout.valueBounds[3]))
    {
      g.setColor(0xFFFFFF);
      // The value is right-aligned 3 px inside the box and vertically centred: top + (box height -
      // font height) / 2.
      TextDrawer.drawText(GameCanvas.smallFont, g, String.valueOf(this.value),
          Layout.valueBounds[0] + Layout.valueBounds[2] - 3,
          Layout.valueBounds[1] + 
          (Layout.valueBounds[3] - GameCanvas.smallFont.getHeight()) / 2,
          Graphics.RIGHT | Graphics.TOP);
      
    }
    if (BoundedView.intersects(cx, cy, cw, ch, highlightX, highlightY,
        highlightWidth, highlightHeight))
    {
      // clip
      g.clipRect(highlightX, highlightY, highlightWidth, highlightHeight);
      // The button sheet is drawn at y 180 under a clip of the highlight rectangle. Because
      // highlightY is 180 plus the button's Y, the sheet region at the button's own layout
      // position appears over the button.
      g.drawImage(buttonImage, 0, 180, Graphics.LEFT | Graphics.TOP);
    }
    if (softKeysImage != null)
    {
      // left soft key background
      g.setClip(0, resources.height - 15, 70, 15);
      g.drawImage(softKeysImage, 0, resources.height - 15,
          Graphics.LEFT | Graphics.TOP);
      
      // right soft key background
      g.setClip(resources.width - 70, resources.height - 15, 70, 15);
      // The image is drawn 140 px left of the right edge, and the clip keeps its last 70 columns.
      // For example, on a 176 px wide screen the image starts at 36 and the clip from 106 to 176
      // shows image columns 70 to 139.
      g.drawImage(softKeysImage, resources.width - 140, resources.height - 15,
          Graphics.LEFT | Graphics.TOP);
      
      // reset clip region
      g.setClip(0, 0, resources.width, resources.height);
    }
  } //paint()
  
  public final void keyPressed(int keyCode)
  {
    super.keyPressed(keyCode);
    // Soft keys skip game-action mapping and go straight to the controller.
    if (keyCode == -6 || keyCode == -7)
    {
      parent.handleSoftKey(keyCode);
    }
    else
    {
      // A mapped value of 0 means the key is ignored.
      int key = resources.mapKeyCode(keyCode);
      if (key == 0)
      {
        return;
      }
      switch (getGameAction(key))
      {
        case UP: 
          moveSelection(navTable[0][this.selected]); 
          break;
        case LEFT: 
          moveSelection(navTable[2][this.selected]);
          break;
        // FIRE notifies any listener, then acts exactly like soft key -6.
        case FIRE: 
          fireSelect(); 
          parent.handleSoftKey(-6);
          break;
        case RIGHT: 
          moveSelection(navTable[3][this.selected]); 
          break;
        case DOWN: 
          moveSelection(navTable[1][this.selected]); 
          break;
      }
    }
  } //keyPressed()
  
  private void moveSelection(int btn)
  {
    // In demo mode, buttons 1 and 2 cannot be selected, and -1 marks an edge with no neighbour;
    // either way the selection stays put.
    if (resources.demoMode && (btn == 1 || btn == 2))
    {
      return;
    }
    if (btn == -1)
    {
      return;
    }
    // The old rectangle is repainted before the move and the new one after, so the old highlight
    // is erased and the new one drawn.
    repaintHighlight();
    this.selected = btn;
    highlightX = Layout.buttonBounds[this.selected][0];
    highlightY = 180 + Layout.buttonBounds[this.selected][1];
    highlightWidth = Layout.buttonBounds[this.selected][2];
    highlightHeight = Layout.buttonBounds[this.selected][3];
    repaintHighlight();
  }
  
  private void repaintHighlight()
  {
    this.repaint(highlightX, highlightY, highlightWidth, highlightHeight);
  } // repaintHighlight()

  private void fireSelect()
  {
    if (listener != null)
    {
      listener.commandAction(List.SELECT_COMMAND, this);
    }
  }
} //MenuScreen()
