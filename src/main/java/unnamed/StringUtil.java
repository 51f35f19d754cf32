package unnamed;

import java.util.Vector;

/**
 * String helpers for the table and script data.
 */
public class StringUtil {
    /**
     * The pieces of text between the separators: n separators give n + 1 pieces, empty ones
     * included ("1,2,3;4,5,6" split on ';' gives "1,2,3" and "4,5,6").
     */
    public static String[] split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            pieces.addElement(text.substring(start, end));
            start = end + 1;
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
