package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Texts of the demo wrapper screens, read from /demowrapper/LANGUAGE.txt:
 * one "INDEX=text" line a text, '|' marks a line break.
 */
public final class Strings
{
    public static String[] values = new String[43];

    public String language;

    /**
     * Loads the texts of the given language; false when it has none.
     */
    public final boolean loadLanguage(String lang)
    {
        try
        {
            InputStream in = getClass().getResourceAsStream("/demowrapper/" + lang + ".txt");
            if (in == null)
            {
                return false;
            }
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do
            {
                c = reader.read();
                if (c == '\n' || c == -1)
                {
                    String text = line.toString().trim();
                    int split = text.indexOf('=');
                    if (split > 0)
                    {
                        values[Integer.parseInt(text.substring(0, split))] = text.substring(split + 1);
                    }
                    line.setLength(0);
                }
                else
                {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
            language = lang;
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns the text at index with {0}, {1}... replaced by the arguments.
     */
    public static final String format(int index, String[] args)
    {
        String text = values[index];
        for (int i = 0; i < args.length; i++)
        {
            String mark = "{" + i + "}";
            int at;
            while ((at = text.indexOf(mark)) >= 0)
            {
                text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
            }
        }
        return text;
    }
}
