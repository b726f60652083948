package music.cpp.client;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provide various string search and comparison facilities.
 * 
 */
public class StringUtil {
  /**
   * The grouping separator is read once, when the class is first loaded. Anything l2ac builds uses
   * that value.
   */
  static char sep = MusicClient.dfs.getGroupingSeparator();
  public StringUtil() { }
  /**
   * Concatenate a set of strings.
   * @param a an array of strings
   * @return the result of concatenating all the elements in the input array.
   */
  public static String concat(String[] a) {
    StringBuffer r = new StringBuffer();
    for (int i=0; i<a.length;i++) {
      // A null element is appended as the text "null".
      r.append (a[i]);
    }
    return r.toString();
  }
  public static String[] elements (Enumeration e) {
    Vector v = new Vector();
    while (e.hasMoreElements()) {
      v.addElement (e.nextElement());
    }
    String[] result = new String[v.size()];
    // copyInto requires every element of the enumeration to be a String.
    v.copyInto(result);
    return result;
  }
  /**
   * Tokenize a string and return the tokens into an array of strings.
   * @param s the input string
   * @return an array of string tokens. Tokenization is done using standard white
   * space delimiters.
   */
  public static String[] strtok(String s) {
    return elements (new StringTokenizer (s));
  }
  /**
   * Tokenize a string and return the tokens into an array of strings.
   * @param s the input string.
   * @param delim the delimiter characters to use for tokenization.
   * @return an array of string tokens. Tokenization is done using the given
   * delimiter characters.
   */
  public static String[] strtok(String s, String delim) {
    return elements (new StringTokenizer (s,delim));
  }
  /**
   * Returns whether the given input string starts with the given prefix string.
   * @param s the input string
   * @param prefix the prefix string
   * @return true if s starts with the prefix.
   */
  public static boolean startsWith (String s, String prefix) {
    return startsWith(s,0,prefix);
  }
  /**
   * Returns whether the given input string starts with the given prefix string
   * at the given offset.
   * @param s the input string
   * @param offset the starting offset
   * @param prefix the prefix string
   * @return true if s starts with the prefix as the offset.
   */
  public static boolean startsWith (String s, int offset, String prefix) {
    // A null string or prefix is reported as no match instead of throwing.
    if (s==null || prefix==null) return false;
    return s.startsWith(prefix,offset);
  }
  /**
   * Returns whether the given input string starts with the given prefix string
   * at the given offset. The comparison is case insensitive.
   * @param check the input string
   * @param offset the starting offset
   * @param prefix the prefix string
   * @return true if the input string starts with the prefix as the offset.
   */
  public static boolean startsWithIgnoreCase(StringBuffer check, int offset, String prefix) {
    if (check==null || prefix==null) return false;
    int len = prefix.length();
    // This bounds check keeps charAt inside the buffer, so a prefix longer than the remaining text
    // gives false instead of an exception.
    if (offset+len>check.length()) return false;
    for (int i=0;i<len;i++) {
      if (Character.toLowerCase(check.charAt(i+offset)) != Character.toLowerCase(prefix.charAt(i)))
        return false;
    }
    return true;
  }
  /**
   * Returns whether the given input string starts with the given prefix string.
   * The comparison is case insensitive.
   * @param check the input string
   * @param prefix the prefix string
   * @return true if the input string starts with the prefix.
   */
  public static boolean startsWithIgnoreCase(StringBuffer check, String prefix) {
    return startsWithIgnoreCase (check,0,prefix);
  }
  /**
   * Returns whether the given input string starts with the given prefix string
   * at the given offset. The comparison is case insensitive.
   * @param check the input string
   * @param offset the starting offset
   * @param prefix the prefix string
   * @return true if the input string starts with the prefix as the offset.
   */
  public static boolean startsWithIgnoreCase(String check, int offset, String prefix) {
    if (check==null || prefix==null) return false;
    int len = prefix.length();
    // This bounds check keeps charAt inside the string, so a prefix longer than the remaining text
    // gives false instead of an exception.
    if (offset+len>check.length()) return false;
    for (int i=0;i<len;i++) {
      if (Character.toLowerCase(check.charAt(i+offset)) != Character.toLowerCase(prefix.charAt(i)))
        return false;
    }
    return true;
  }
  /**
   * Returns whether the given input string starts with the given prefix string.
   * The comparison is case insensitive.
   * @param check the input string
   * @param prefix the prefix string
   * @return true if the input string starts with the prefix.
   */
  public static boolean startsWithIgnoreCase(String check, String prefix) {
    return startsWithIgnoreCase (check,0,prefix);
  }
  /**
   * Returns whether the given input string ends with the given suffix string.
   * @param s the input string
   * @param suffix the suffix string
   * @return true if s ends with the suffix.
   */
  public static boolean endsWith (String s, String suffix) {
    if (s==null || suffix==null) return false;
    return s.endsWith(suffix);
  }
  /**
   * Returns whether the given input string ends with the given suffix string.
   * The comparison is case insensitive.
   * @param s the input string
   * @param suffix the suffix string
   * @return true if s ends with the suffix.
   */
  public static boolean endsWithIgnoreCase (String s, String suffix) {
    if (s==null || suffix==null) return false;
    int sl = s.length();
    int fl = suffix.length();
    // Without this guard a suffix longer than s would give substring a negative index.
    if (fl > sl) return false;
    String s2 = s.substring( sl-fl );
    return s2.equalsIgnoreCase(suffix);
  }
  /**
   * Return the index of the string element, if found, in the given target string 
   * at the given starting index. It also takes a boolean parameter indicating whether
   * the search should be case sensitive, or not.
   * @param element the string element
   * @param target the target string where elements are searched
   * @param index the starting index
   * @param caseFlag flag indicating whether the search is case sensitive or not
   * @return index of the string element, or -1 if not found.
   */
  public static int indexOf (String element, String target, int index, boolean caseFlag) {
    boolean found = false;
    int i = -1;
    int idx = index;
    // A null target is reported as not found. Only element must be non-null.
    if (target==null) return i;
    if (caseFlag)
      i = target.indexOf(element,idx);
    else {
      // Each candidate start is found by searching for the first character of element in both
      // cases and taking the nearest hit. element must be non-empty, or substring throws.
      String s = element.substring(0,1).toLowerCase();
      String s2 = s.toUpperCase();
      int l = element.length();
      int pos = 0;
      while (pos >= 0 && !found) {
        int i1 = target.indexOf(s,idx);
        int i2 = target.indexOf(s2,idx);
        pos = Math.min (i1,i2);
        // Math.min gives -1 when only one case occurs, so the other index is used instead. When
        // both are -1, regionMatches fails and the loop ends.
        if (pos < 0) {
          pos = Math.max (i1,i2);
        }
        found = target.regionMatches (true,pos,element,0,l);
        if (found) i = pos;
        idx = pos + 1;
      }
    }
    return i;
  }
  /**
   * Return the last occurrence of the string element, if found, in the given target string  
   * searching backwards from the given index. It also takes a boolean 
   * parameter indicating whether the search should be case sensitive, or not.
   * @param element the string element
   * @param target the target string where elements are searched
   * @param index the starting index
   * @param caseFlag flag indicating whether the search is case sensitive or not
   * @return index of the string element, or -1 if not found.
   */
  public static int lastIndexOf (String element, String target, int index, boolean caseFlag) {
    boolean found = false;
    int i = -1;
    int idx = index;
    if (target==null) return i;
    if (caseFlag)
      i = target.lastIndexOf(element,idx);
    else {
      String s = element.substring(0,1).toLowerCase();
      String s2 = s.toUpperCase();
      int l = element.length();
      int pos = 0;
      while (pos >= 0 && !found) {
        int i1 = target.lastIndexOf(s,idx);
        int i2 = target.lastIndexOf(s2,idx);
        // When neither case occurs, pos is -1; regionMatches returns false for it, so the loop
        // stops with -1.
        pos = Math.max (i1,i2);
        found = target.regionMatches (true,pos,element,0,l);
        if (found) i = pos;
        idx = pos - 1;
      }
    }
    return i;
  }
  /**
   * Conditional comparison of the given strings. 
   * @param s1 the first string
   * @param s2 the second string
   * @param b true if case insensitive comparison should be done
   * @return a negative value if s1 &lt; s2, 0 if s1 == s2 and a positive value if s1 &gt; s2
   */
  public static int compareTo (String s1, String s2, boolean b) {
    if (b) {
      /* case insensitive comparison */
      return s1.compareToIgnoreCase(s2);
    }
    else {
      return s1.compareTo(s2);  
    }
  }
  /**
   * Returns the index within the given string of the first occurrence of the given
   * pattern string, ignoring case, starting the search at the beginning.
   * @param str the string to search
   * @param pat the substring to search for
   * @return the index of the first occurrence of the pattern, or -1 if not found.
   */
  public static int indexOfIgnoreCase (String str, String pat) {
    return indexOfIgnoreCase (str,pat,0);
  }
  /**
   * Returns the index within the given string of the first occurrence of the given
   * pattern string, ignoring case, starting the search at the specified index.
   * @param str the string to search
   * @param pat the substring to search for
   * @param k the index to start the search from
   * @return the index of the first occurrence of the pattern in the given string that is greater than 
   * or equal to k, with case ignored, or -1 if the specified substring is not found.
   */
  public static int indexOfIgnoreCase (String str, String pat, int k) {
    // lastStart is the last index at which the whole pattern still fits. For "Hello" and "LO" it
    // is 3, and the result is 3.
    int n = str.length(),
        m = pat.length(),
        lastStart = n - m;
    if( k >= n ){
      // An empty pattern in an empty string matches at 0. Otherwise a start at or past the end
      // finds nothing.
      if( n==0 && k==0 && pat.length()==0 ) return 0;
      return -1;
    }
    if( k<0 ) k = 0;
    if( pat.length()==0 ){
      return k;
    }
    int c0 = 0;
    char c = Character.toLowerCase(pat.charAt(c0));
    int i=k;
    while (true) {
      // scan fast for a first char match
      while( i<=lastStart && Character.toLowerCase(str.charAt(i)) != c ) i++;
      if( i>lastStart ) break;
      // scan slow for the rest of the pattern
      int i2 = i+1;
      // j2 is i+m, so the inner loop checks pattern characters 1 to m-1 against str[i+1..i+m-1].
      // The first character was already matched by the fast scan.
      int j2 = i2+pat.length()-1;
      int i0 = 0;
      boolean matched = true;
      while( i2 < j2){
        char c1 = Character.toLowerCase(str.charAt(i2++));
        char c2 = Character.toLowerCase(pat.charAt(c0+(++i0)));
        if ( c1 != c2 ) {
          matched = false;
          break;
        }
      }
      if( matched ) break;
      i++;
    }
    if( i>lastStart ) return -1;
    return i;
  }
  /**
   * Returns the index within the given string buffer of the first occurrence 
   * of the given character. Search always starts at the beginning.
   * @param s the string buffer to search
   * @param c the character to search for
   * @return the index of the first occurrence of the character in the string buffer,
   * or -1 if the specified character is not found.
   */
  public static int indexOf (StringBuffer s, char c) {
    int l = s.length();
    for (int i=0;i<l;i++) {
      if (s.charAt(i)==c) return i;
    }
    return -1;
  }
  /**
   * Removes all white-space characters in the given string.
   * @param s the input string to filter
   * @return a string devoid of any white-space character. 
   */
  public static String smush (String s) {
    if (!s.matches("(?s).*\\p{javaWhitespace}.*")) return s;
    StringBuffer sb = new StringBuffer();
    int l = s.length();
    for (int i=0;i<l;i++) {
      char c = s.charAt(i);
      if (!Character.isWhitespace(c))
        sb.append(c);
    }
    return sb.toString();
  }
  /**
   * Returns the equivalent unaccented character for the given Java character which
   * is possibly accented. If the given Java character does not have an unaccented 
   * equivalent, return the same character.
   * @param c the input Java character to process
   * @return the unaccented equivalent of the given Java character, or the same character 
   * if the input is an unaccented character.
   */
  public static char removeAccents (char c) {
    switch (c) {
      // Maps a fixed set of accented Latin letters to their base letter. Any character not listed
      // is returned unchanged.
      case 'á': case 'à' : case 'â' :case 'ã':case 'ä' :case '´':
        return 'a';
      case 'Á': case 'À' : case 'Â' :case 'Ã':case 'Ä' :
        return 'A';
      case 'ò':case 'ó' :case 'ô' :case 'õ':case 'ö' :
        return 'o';
      case 'Ò':case 'Ó' :case 'Ô' :case 'Õ':case 'Ö' :
        return 'O';
      case 'È':case 'É' :case 'Ê' :case 'Ë':
        return 'E';
      case 'è':case 'é' :case 'ê' :case 'ë':
        return 'e';
      case 'Ì':case 'Í' :case 'Î' :case 'Ï':
        return 'I';
      case 'ì':case 'í' :case 'î' :case 'ï':
        return 'i';
      case 'ù':case 'ú' :case 'û' :case 'ü':
        return 'u';
      case 'Ù':case 'Ú' :case 'Û' :case 'Ü':
        return 'U';
      case 'Ý' :
        return 'Y';
      case 'ý':case 'ÿ' : 
        return 'y';
      case 'Ç':
        return 'C';
      case 'ç':
      case 'č':
        return 'c';
      case 'Ñ' : return 'N';
      case 'ñ' : return 'n';
      case 'ř' : return 'r';
    }
    return c;
  }
  /**
   * Checks for equality between the given two strings, ignoring case, accents and
   * any character that is not a letter or a digit.
   * 
   * @param s1 one string to compare
   * @param s2 the other string to compare
   *
   * @return <code>true</code> if the strings are equal or both null, <code>false</code> otherwise.
   */
  public static boolean equalsIgnorePunctuation (String s1, String s2) {
    // Two nulls are equal, and one null never equals a string. Only letters and digits are
    // compared, after lower-casing and removing accents. For example, "Café-Bar" equals "cafe
    // bar".
    if (s1==null) return s2==null;
    if (s2==null) return false;
    int j = 0;
    int l = s1.length();
    for (int i=0;i<l;i++) {
      char c1 = s1.charAt(i);
      if (Character.isLetterOrDigit (c1)) {
        c1 = removeAccents(Character.toLowerCase(c1));
        char c2 = 0;
        // Skips over non-letters in s2 to find the next character to pair with c1. If s2 runs out
        // first, the strings differ.
        while (true) {
          if (j >= s2.length())
            return false;
          c2 = s2.charAt(j++);
          if (Character.isLetterOrDigit (c2))
            break;
        }
        c2 = removeAccents(Character.toLowerCase(c2));
        if (c1 != c2)
          return false;
      }
    }
    // Anything left in s2 may only be punctuation or blanks. A leftover letter or digit means s2
    // is longer.
    int l2 = s2.length();
    for (int i=j;i<l2;i++) {
      char c2 = s2.charAt(i);
      if (Character.isLetterOrDigit(c2))
        return false;
    }
    return true;
  }
  /**
   * Performs a string comparison between the given two strings, ignoring case, accents and
   * any character that is neither a letter, a digit nor white space. Successive blank
   * characters are folded into the first blank character that matched.
   * <p>
   * A null string precedes any non-null string.
   *
   * @param s1 first input string.
   * @param s2 second input string.
   * @return 0 if strings are equivalent, &lt; 0 if the first string precedes the second
   * one, &gt; 0 otherwise.
   */
  public static int compareToIgnorePunctuation (String s1, String s2) {
    // Null sorts before any non-null string, and two nulls compare equal.
    if (s1==null || s2==null) {
      if (s1==null && s2==null) return 0;
      if (s1==null) return -1;
      else return 1;
    }
    int j = 0;
    int l = s1.length();
    for (int i=0;i<l;i++) {
      char c1 = s1.charAt(i);
      // A run of blanks in s1 is reduced to its first blank, which is then compared like any other
      // character. A run that ends s1 is ignored.
      if (Character.isWhitespace(c1)) {
        while (i+1 < l && Character.isWhitespace(s1.charAt(i+1))) {
          i++;
        }
        if (i+1==l)
          continue;
      }
      else if (!Character.isLetterOrDigit (c1)) 
        continue;
      c1 = removeAccents(Character.toLowerCase(c1));
      char c2 = 0;
      while (true) {
        if (j >= s2.length())
          return 1;
        c2 = s2.charAt(j++);
        // A run of blanks in s2 is likewise reduced to its first blank. If the blanks end s2, s1
        // still has a character to match, so s1 sorts after.
        if (Character.isWhitespace(c2)) {
          while (j < s2.length() && Character.isWhitespace(s2.charAt(j))) {
            j++;
          }
          if (j==s2.length())
            return 1;
          break;
        }
        else if (Character.isLetterOrDigit (c2))
          break;
      }
      c2 = removeAccents(Character.toLowerCase(c2));
      // Only the sign of this difference is meaningful to callers.
      if (c1 != c2)
        return c1 - c2;
    }
    // Trailing letters or digits left in s2 make s1 sort first. Trailing blanks or punctuation are
    // ignored.
    int l2 = s2.length();
    for (int i=j;i<l2;i++) {
      char c = s2.charAt(i);
      if (Character.isLetterOrDigit(c))
        return -1;
    }
    return 0;
  }
  /**
   * Checks for equality between the given given strings, ignoring case.
   * @param s1 one string to compare
   * @param s2 the other string to compare
   *
   * @return <code>true</code> if the strings are equal, <code>false</code> otherwise.
   */
  public static boolean equalsIgnoreCase (String s1, String s2) {
    if (s1==null) {
      if (s2==null) return true;
      return false;
    }
    else if (s2==null) {
      return false;
    }
    return s1.equalsIgnoreCase(s2);
  }
  /**
   * Checks for equality between the given given strings.
   * @param s1 one string to compare
   * @param s2 the other string to compare
   *
   * @return <code>true</code> if the strings are equal, <code>false</code> otherwise.
   */
  public static boolean equals (String s1, String s2) {
    if (s1==null) {
      if (s2==null) return true;
      return false;
    }
    else if (s2==null) {
      return false;
    }
    return s1.equals(s2);
  }
  private static void appendDigits (StringBuffer sb, long x, int off) {
    if (x >= 10)
      appendDigits (sb, x / 10,off+1);
    sb.append((char) ('0' + (x % 10)));
    /* insert a grouping separator after every third digit from the right, except after the last digit */
    if (off % 3 == 0 && off != 0) {
      sb.append(sep);
    }
  }
  private static void appendLong (StringBuffer sb, long x) {
    if (x < 0) {
      sb.append('-');
      x = - x;
    }
    appendDigits (sb, x,0);
  }
  /**
   * Return an equivalent of the given long in the form a Java string,
   * with digits grouped using the grouping separator.
   * @param x the input long numeric value
   * @return a string representation of the long
   */
  public static String l2ac (long x) {
    StringBuffer sb = new StringBuffer();
    appendLong (sb,x);
    return sb.toString();
  }
  /**
   * Checks for equality between the given string and string buffer, ignoring case.
   * @param s1 one string to compare
   * @param s2 the other string to compare
   *
   * @return <code>true</code> if the strings are equal, <code>false</code> otherwise.
   */
  public static boolean equalsIgnoreCase (StringBuffer s1, String s2) {
    return s1.toString().equalsIgnoreCase(s2);
  }
  /**
   * Searches and replace the given string pattern in the target, with the given replacement
   * @param target the string to search in
   * @param what the pattern to replace 
   * @param with the pattern to use as a replacement
   */
  public static String replace (String target, String what, String with) {
    StringBuffer result = new StringBuffer();
    int i = 0;
    // Replaces non-overlapping matches from left to right. For example, "aaa" with "aa" replaced
    // by "b" gives "ba".
    int pos = target.indexOf(what);
    while (pos >= 0) {
      result.append(target.substring(i,pos));
      result.append(with);
      i = pos + what.length();
      pos = target.indexOf(what,i);
    }
    result.append(target.substring(i));
    return result.toString();
  }
  /**
   * Numeric comparison between strings containing interleaved numbers with characters.
   * 
   * @param s1
   *          the first string reference.
   * @param s2
   *          the second string reference.
   * @return zero if the two strings are equal without taking into account
   *         the sign of numeric values; a negative value if the first string is less than
   *         the second string; and a positive value if the first number is greater than 
   *         the second string.
   */
  public static int compareToNumeric(String s1, String s2) {
    return compareToNumeric (s1,s2,false,true);
  }
  /**
   * Numeric comparison between strings containing interleaved numbers with characters. The method 
   * allows for case insensitive comparison, and supports increasing as well as decreasing in
   * order of numeric values that are sorted.
   * 
   * @param s1
   *          the first string reference.
   * @param s2
   *          the second string reference.
   * @param caseInsensitive
   *          if true, comparison between characters is case insensitive.
   * @param increasing
   *          if true, sort order for numeric values is increasing.
   * @return zero if the two strings are equal without taking into account
   *         the sign of numeric values; a negative value if the first string is less than
   *         the second string; and a positive value if the first number is greater than 
   *         the second string.
   */
  public static int compareToNumeric(String s1, String s2, boolean caseInsensitive, boolean increasing) {
    // Runs of ASCII digits in both strings are compared by value, and everything else character by
    // character. For example, "track2" sorts before "track10" because 2 < 10. Leading zeros do not
    // change a value, so "a07" and "a7" only differ through the final length check.
    int i = 0, j = 0;
    int l1 = s1.length(), l2 = s2.length();
    while (i < l1 && j < l2) {
      char c1 = s1.charAt(i);
      char c2 = s2.charAt(j);
      if ('0' <= c1 && c1 <= '9' && '0' <= c2 && c2 <= '9') {
        long v1 = (c1 - '0');
        // Leaves i on the last digit of the run so the shared i++ below steps past the whole
        // number.
        while (i + 1 < l1 && '0' <= s1.charAt(i + 1) && s1.charAt(i + 1) <= '9')
          v1 = 10 * v1 + s1.charAt(++i) - '0';
        long v2 = (c2 - '0');
        while (j + 1 < l2 && '0' <= s2.charAt(j + 1) && s2.charAt(j + 1) <= '9')
          v2 = 10 * v2 + s2.charAt(++j) - '0';
        if (v1 != v2) {
          // The direction flag reverses only numeric runs. Ordering between plain characters is
          // unaffected.
          if (increasing) {
            return (v1 < v2 ? -1 : 1);
          }
          else {
            return (v1 < v2 ? 1 : -1);
          }
        }
      }
      else {
        if (c1 != c2) {
          if (!caseInsensitive)
            return c1 - c2;
          // Characters are compared both upper- and lower-cased, because some characters match in
          // only one of the two directions.
          c1 = Character.toUpperCase(c1);
          c2 = Character.toUpperCase(c2);
          if (c1 != c2) {
            c1 = Character.toLowerCase(c1);
            c2 = Character.toLowerCase(c2);
            if (c1 != c2)
              return c1 - c2;
          }
        }
      }
      i++;
      j++;
    }
    // When one string runs out, the shorter remainder sorts first. When both run out together, the
    // difference of total lengths decides.
    return (i < l1 || j < l2) ? (l1 - i) - (l2 - j) : l1 - l2;
  }
  /**
   * Returns the position of the last common character in both strings.
   * @param s1 first string.
   * @param s2 second string.
   * @return the position of the last common character in both strings, or -1
   * if both strings start with a different character.
   */
  public static int commonPrefix (String s1, String s2) {
    int i = 0;
    while (i < s1.length() && i < s2.length() && (s1.charAt(i) == s2.charAt(i)))
      i++;
    // Returns the index of the last equal character, not the prefix length. For "abc" and "abd" it
    // returns 1, and it returns -1 when the first characters differ or either string is empty.
    return i - 1;
  }
  /**
   * Returns a HTML-wise equivalent of the given input string.
   * @param s the input string to convert to HTML
   * @return a representation of the input string converted to HTML.
   */
  public static String toHTML(String s) {
    StringBuffer result = new StringBuffer();
    for ( int i=0; i<s.length(); i++ ) {
      char c = s.charAt(i);
      if (c=='<')
        result.append( "&lt;" );
      else if (c=='>')
        result.append( "&gt;" );
      else if (c=='"')
        result.append( "&quot;" );
      else if (c=='&')
        result.append( "&amp;" );
      else if (c >= 128) 
        result.append( "&#" + (int)c + ";");
      else
        result.append( c );
    }
    return result.toString();
  }
}
