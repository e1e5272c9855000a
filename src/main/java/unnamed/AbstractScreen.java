/*
 * Widget base for screens; constructors share one static sceneManager and background color, and
 * the hooks stay empty for subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class AbstractScreen extends Widget
    implements Updatable
{
    public static int backgroundColor = -1;
    public static HelpScreen sceneManager;

    public abstract Displayable createDisplayable();

    public void onStateChange(byte newState)
    {
    }

    public final int getHeight()
    {
        return height;
    }

    public void onEvent(byte eventType, int eventData)
    {
    }

    public void render(Graphics g)
    {
    }

    public AbstractScreen()
    {
        sceneManager = HelpScreen.getInstance();
        // backgroundColor starts at -1, so only the first constructor call sets white; any
        // non-negative value set earlier is kept.
        if(backgroundColor < 0)
            backgroundColor = 0xffffff;
    }

}
