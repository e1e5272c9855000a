/*
 * Loads a table of text entries from the resource strings.txt, trying a copy prefixed with the
 * device language first, and exposes them through get and the constants filled in the static
 * block. Each entry is a line of the form key=value. Bytes are read one at a time as characters 0
 * to 255, keys are trimmed, and values are trimmed with '_' turned into spaces and '|' into
 * newlines. The first get call creates the single instance, so the file is read once during class
 * initialisation and later lookups only query the table.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Strings2 
{
  public static final String readyText;
  public static final String noMovesText; 
 
  public static final String gameOverText;
  public static final String scoreTitle;
  public static final String scoreText;

  public static final String scoreMatches;
  public static final String scoreCascades;
  public static final String scoreLongest;
  
  public static final String errorTitle;
  public static final String rmsFailureText;

  public static final String cancelSoftkey;


  public static final String noSoftkey;

  public static final String backSoftkey;

  public static final String exitSoftkey;

  public static final String buySoftkey;
  public static final String saveSoftkey;
  public static final String resetSoftkey;
  public static final String resetMessage;
  
  public static final String helpTitle;
  
  
  
  public static final String startFailure;
  public static final String exitTitle;
  public static final String exitMessage;
  public static final String exitConfirm;
  public static final String creditsTitle;
  public static final String demoOverText;
  public static final String optionHint;
  public static final String optionSound;
  public static final String optionVibrate;
  public static final String optionTitle;

  /**
   * The constants are final, so each one must be assigned here; a key absent from the file leaves
   * its constant null.
   */
  static
  {
    get("WAIT_TITLE");
    get("SUPPORT_TITLE");
    get("LOADING");
    rmsFailureText = get("RMS_FAILURE");

    get("VERSION_PREFIX");
    get("LIBRARY_PREFIX");

    get("OK_SOFTKEY");
     cancelSoftkey = get("CANCEL_SOFTKEY");

    get("YES_SOFTKEY");
      noSoftkey = get("NO_SOFTKEY");

    get("SELECT_SOFTKEY");
      backSoftkey = get("BACK_SOFTKEY");
    get("HELP_SOFTKEY");
      exitSoftkey = get("EXIT_SOFTKEY");
      buySoftkey = get("BUY_SOFTKEY");
      saveSoftkey = get("SAVE_SOFTKEY");
      resetSoftkey = get("RESET_SOFTKEY");
      resetMessage =  get("RESET_MESSAGE");
      helpTitle = get("HELP_TITLE");

      readyText = get("READY");
      noMovesText = get("NO_MOVES");


      gameOverText = get("GAME_OVER");
      scoreTitle = get("SCORE_TITLE");
      scoreText = get("SCORE_TEXT");

      scoreMatches = get("SCORE_MATCHES");
      scoreCascades = get("SCORE_CASCADES");
      scoreLongest = get("SCORE_LONGEST");
      errorTitle = get("ERROR_TITLE");
    

    startFailure = get("START_FAILURE");
    exitTitle = get("EXIT_TITLE");
    exitMessage = get("EXIT_MESSAGE");
    exitConfirm = get("EXIT_CONFIRM");
    creditsTitle = get("CREDITS_TITLE");
    demoOverText = get("DEMO_OVER");
    optionHint = get("OPTION_HINT");
    optionSound = get("OPTION_SOUND");
    optionVibrate = get("OPTION_VIBRATE");
    get("OPTION_FUNLIGHTS");
    optionTitle = get("OPTION_TITLE");

    get("PAUSE_RESUME");
    get("PAUSE_HELP");
    get("PAUSE_EXIT");
    get("PAUSE_TITLE");
    get("PAUSE_SOFTKEY");
  }

  private Strings2(String resource) 
  {
     try
     {
         DataInputStream stream = new DataInputStream(openStream(resource, true));

         boolean	end_of_file = false;

         // Reads key=value pairs until readByte runs past the end and throws EOFException. An
         // entry whose value has no trailing newline is therefore dropped.
         while (!end_of_file) 
         {
           try {
	           // Pull the key and value out of the file
             String key = readToken(stream, '=', false);
             String value = readToken(stream, '\n', true);

             // A repeated key replaces the earlier value.
             entries.put(key, value);

             // Let other threads run
	           Thread.yield();
           } catch (EOFException exp) {
             end_of_file = true;
           }
           
         }
         stream.close();
     }
     catch (IOException ioexp)
     {
       // Read errors are only printed; the entries read before the error stay available.
       ioexp.printStackTrace();
     }
 }


 public static final void ensureLoaded()
 {
     // The static block makes the first call during class initialisation, so the file is normally
     // loaded before any other code calls get.
     if (instance==null)
     instance = new Strings2("strings.txt");
 }

 public static final String get(String key)
 {
     ensureLoaded();
     // Returns null for a key that is not in the file.
     return (String)instance.entries.get(key);
 }

  private String readToken(DataInput stream, char terminator, boolean skipWhitespace) throws IOException 
  {
    StringBuffer token = new StringBuffer();
    // Collects characters up to the terminator, which is consumed and not kept; if the stream ends
    // before it, EOFException is thrown.
    char readChar = readChar(stream);

    // just keep reading and adding characters until we
    // hit the character we're looking for
    while (readChar != terminator) 
    {
        token.append(readChar);
        readChar = readChar(stream);
    }

    String value = token.toString();

    // we're done, so get rid of any leading/trailing spaces
    value = (value == null ? null : value.trim());

    // Only values get these replacements, so keys keep their underscores. A value
    // Game_Over|Try_again becomes "Game Over" and "Try again" on two lines; the trim above also
    // drops a '\r' before the newline.
    if (skipWhitespace && value != null) 
    {
      // underscores become spaces and bars become newlines
      value = value.replace('_', ' ');
      value = value.replace('|', '\n');
      return value;
    } 
    else 
    {
      return value;
    }
  }

  public static final InputStream openStream(String fileName, boolean useProperties) 
  {
    // Load alternative versions for different languages
    InputStream stream = null;
    if (useProperties) 
    {
      // fileName.getClass() is String.class, and the leading '/' makes the path absolute. For
      // locale fr the lookup tries /fr-strings.txt first, then falls back to /strings.txt.
      stream = fileName.getClass().getResourceAsStream(new StringBuffer().append("/").append(getLocalePrefix()).append(fileName).toString());
    }
    // Load just the default version of the resource

    if (stream == null)
      stream = fileName.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());

    // Null when neither resource exists.
    return stream;
  }

  public static final String getLocalePrefix()
  {
    try
    {
      String locale = System.getProperty("microedition.locale");
      // Keeps the two-letter language, so de-DE gives "de-". English gives no prefix, and a
      // missing or too-short property throws, is caught, and also gives no prefix.
      String lang = locale.substring(0,2);

      if (lang.equals("en"))
      {
        return "";
      }
      else
      {
        return new StringBuffer().append(lang).append("-").toString();
      }
    }
    catch (Exception e)
    {
      return "";
    }
  }

   public static final char readChar(DataInput stream) throws IOException
   {
    byte	b = stream.readByte();
    int	value = 0;

    // Maps the signed byte to 0 to 255: -23 becomes 233.
    if (b < 0) 
    {
	value = b + 256;
    } 
    else 
    {
	value = b;
    }

    return (char)value;
  }

  /**
   * Has no initializer, so the value set when the static block calls ensureLoaded is kept. An
   * explicit "= null" would run after that block, clear the instance and force a second load.
   */
  private static Strings2 instance;
  private final Hashtable entries = new Hashtable();
}
