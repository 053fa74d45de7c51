/*
 * Normalizes whitespace in a string, where any character at or below the space code counts as
 * blank. The ends are stripped, and each inner run of blanks shrinks to its last character. Null
 * input returns null.
 */
package com.belvevan.data.query.util;

public class CommonUtil
{

    public static String trim(String value) {
        if (null == value) {
            return null;
        }
        char[] val = value.toCharArray();
        int len = value.length();
        int st = 0;
        char whiteSpace = ' ';
        while (st < len && val[st] <= whiteSpace) {
            st++;
        }
        while (st < len && val[len - 1] <= whiteSpace) {
            len--;
        }
        StringBuilder builder = new StringBuilder(len - st);
        while (st < len) {
            // A blank is skipped while another blank follows, so "a \t b" becomes "a b".
            if ((val[st] <= whiteSpace) && (st + 1 < len) && (val[st + 1] <= whiteSpace))
            {
                st++;
            } else {
                builder.append(val[st++]);
            }
        }
        return builder.toString();
    }
}
