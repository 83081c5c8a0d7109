/*
 * Parses a decimal long and returns defVal for anything else. Null input also gives defVal, since
 * Long.valueOf(null) throws NumberFormatException.
 */
package com.nortarel.upgrade.util;

public class LongParser {

    public static Long parse(String strNum, Long defVal) {
        try {
            return Long.valueOf(strNum);
        } catch (NumberFormatException nfe) {
            return defVal;
        }
    }
}
