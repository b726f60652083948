/*
 * Text and collection helpers. clean reduces text to lowercase letters, digits and single
 * whitespace, and indexOfIgnorePunctuation searches a source string in that same form while
 * stepping over punctuation. The indexOf overloads and contains do linear equality scans over a
 * List or a Swing ListModel. getMessage turns any Throwable into displayable text. All methods are
 * static and share no state.
 */
package music.cpp.client;

import java.util.List;

import javax.swing.ListModel;

public class Util
{
    /**
     * Drops every character that is neither whitespace nor a letter or digit, lowercases the rest
     * and passes it through StringUtil.removeAccents, and keeps only the first whitespace of each
     * run; e.g. "  Rock & Roll!" becomes " rock roll", because the space after the dropped &
     * follows a space already kept.
     */
    public static String clean(String str)
    {
        StringBuffer buf = new StringBuffer();

        for(int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            if (Character.isWhitespace(ch)) {
                if (buf.length() == 0 || !Character.isWhitespace(buf.charAt(buf.length()-1)))
                    buf.append(ch);
            } else if (Character.isLetterOrDigit(ch)) {
                buf.append(StringUtil.removeAccents(Character.toLowerCase(ch)));
            }
        }

        return buf.toString();
    }

    /**
     * Only source characters are lowercased and accent-stripped; substring characters are compared
     * as given. Returns 0 for an empty substring, -1 for an empty string with a non-empty
     * substring, and otherwise the first start index found, e.g. "rock-n-roll" matches "rocknroll"
     * at 0.
     */
    public static int indexOfIgnorePunctuation(String string, String substring)
    {
        int sourceOffset = 0;
        int sourceCount = string.length();
        int fromIndex = 0;

        int targetOffset = 0;
        int targetCount = substring.length();

        int max = sourceOffset + (sourceCount - targetCount);
    
        if (fromIndex >= string.length()) {
            return (string.length() == 0 && fromIndex == 0 && targetCount == 0) ? 0 : -1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }

        if (targetCount == 0) {
            return fromIndex;
        }
    
        char first = substring.charAt(targetOffset);
        int i = sourceOffset + fromIndex;

        outer:
        while(true)
        { 
            while (i <= max && StringUtil.removeAccents(Character.toLowerCase(string.charAt(i))) != first) {
                i++;
            }
    
            if (i <= max) 
            {
                int j = i + 1;
                int end = j + targetCount - 1;
                int k = targetOffset + 1;
    
                while (j < end)
                {   
                    // skip punctuation, extending the match window accordingly
                    while(!Character.isLetterOrDigit(string.charAt(j)))
                    { 
                        if(Character.isWhitespace(string.charAt(j))) break;

                        // Each skipped punctuation character pushes end out by one, so the number
                        // of compared characters stays equal to the substring length; running past
                        // the source end returns -1 at once instead of trying later starts.
                        end++;
                        j++;
                        if(end > sourceOffset+sourceCount)
                            return -1;
                    }

                    if (j < end && StringUtil.removeAccents(Character.toLowerCase(string.charAt(j++))) != substring.charAt(k++))
                    {
                        i++;
                        continue outer;
                    }
                }
    
                // j ends below end only when the last comparison was skipped because punctuation
                // reached the window end; in that case the loop restarts without advancing i.
                if (j == end)
                {
                    return i;
                }
            }
            else 
            {
                return -1;
            }
        }
    }

    public static boolean contains(List l, Object m)
    {
        return indexOf(l, m) >= 0;
    }

    public static int indexOf(List l, Object m)
    {
        if (l == null || m == null)
            return -1;

        for(int i=0; i < l.size(); i++)
        {
            // m.equals is called on each element, so null elements in the list are simply skipped,
            // and the first equal index wins.
            if (m.equals(l.get(i)))
                return i;
        }
        return -1;
    }

    public static int indexOf(ListModel l, Object m)
    {
        if (l == null || m == null)
            return -1;

        for(int i=0; i < l.getSize(); i++)
        {
            if (m.equals(l.getElementAt(i)))
                return i;
        }
        return -1;
    }

    public static String getMessage(Throwable t)
    {
        // Falls back to toString and then to the class name when the message is null or empty.
        String msg = t.getMessage();

        if (msg == null || msg.length() == 0)
        {
            msg = t.toString();
            if (msg == null || msg.length() == 0)
                msg = t.getClass().getName();
        }

        return msg;
    }

}
