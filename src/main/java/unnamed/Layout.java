package unnamed;

/**
 * Screen areas of the 240x320 layout, each {x, y, width, height}.
 */
public final class Layout
{
  /** Content area of a dialog, under its title bar and above the soft keys. */
  public static final int[] bounds = new int[] {8, 32, 224, 270};

  /** High score box on the main menu. */
  public static final int[] valueBounds = new int[] {40, 118, 160, 24};

  /** Main menu buttons; y is relative to the button image drawn at y 180. */
  public static final int[][] buttonBounds = new int[][] {
    {  0,  0,  80, 40},
    { 80,  0,  80, 40},
    {160,  0,  80, 40},
    {  0, 40, 120, 40},
    {  0, 80, 120, 40},
    {120, 40, 120, 40},
    {120, 80, 120, 40}
  };
}
