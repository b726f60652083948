/*
 * Formats a double as decimal text cut, not rounded, to the given count of fractional digits;
 * positive exponents are returned as they are.
 */
package music.cpp.client;

public class DoubleUtil {
    public static String toString(double x, int digits) {
        String s = Double.toString(x);
        int ix = s.indexOf('E');
        if (ix > 0) {
            int e = Integer.parseInt(s.substring(ix + 1));
            if (e >= 0)
                return s;

            // Expand a negative exponent into plain decimal notation

            String sign = s.startsWith("-") ? "-" : "";
            String aux = s.substring(sign.length(), ix);
            int dec = aux.indexOf('.');
            aux = aux.substring(0, dec) + aux.substring(dec + 1);
            // The point moves left by the exponent, and zeros are padded in front: 1.5E-4 gives
            // digits 15 at position -3, padded to 000015 at position 1, so 0.00015.
            dec += e;
            while (dec < 1) {
                ++dec;
                aux = '0' + aux;
            }
            s = sign + aux.substring(0, dec) + '.' + aux.substring(dec);
        }
        ix = s.indexOf('.');
        if (ix + digits < s.length())
            s = s.substring(0, ix + digits + 1);
        return s;
    }
}
