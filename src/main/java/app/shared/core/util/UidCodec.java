/*
 * Walks the text from its last character back, keeping only digits.
 */
package app.shared.core.util;

/**
 * The uid that every gateway request sends once a phone is certified: the phone number's digits,
 * last first, each written as a letter ('0' is 'A').
 */
public class UidCodec {

    public static String encode(String phone) {
        StringBuilder uid = new StringBuilder();
        for (int i = phone.length() - 1; i >= 0; i--) {
            char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                // Each digit shifts 'A' by its value, so the text "01-2" gives "CBA".
                uid.append((char) ('A' + (c - '0')));
            }
        }
        return uid.toString();
    }
}
