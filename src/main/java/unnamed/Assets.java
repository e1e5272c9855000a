package unnamed;

import java.io.IOException;

/**
 * Loads the images of the dialogs and the main menu.
 */
public final class Assets
{
  public static final void load() throws IOException
  {
    Dialog.loadImages();
    MenuScreen.loadImages();
  }
}
