package com.peltevo.dc.base.log;

/**
 * Checks a resident ID card number: 15 digits (old form), or 17 digits plus a check character
 * (digit or X) that must match the ISO 7064 MOD 11-2 checksum of the first 17 digits.
 */
public class CardNumberChecker {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean isValid(String text) {
        if (text == null) {
            return false;
        }
        String number = text.trim().toUpperCase();
        if (number.matches("^\\d{15}$")) {
            return true;
        }
        if (!number.matches("^\\d{17}[0-9X]$")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS.charAt(sum % 11) == number.charAt(17);
    }
}
