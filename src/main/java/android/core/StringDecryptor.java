/*
 * Decodes a string by XORing each character with one of two keys; XOR undoes itself, so the same
 * routine also encodes.
 */
package android.core;

public abstract class StringDecryptor {
    // XORs characters from the end, alternating the keys 0x3a and 0x68.
    public static String decryptString(Object obj) {
        String str = (String) obj;
        char[] cArr = new char[str.length()];
        int length = str.length() - 1;
        // Walks down two indices per pass. With an odd length the last pass has i = -1 and returns
        // early, leaving index 0 XORed with 0x3a.
        while (length >= 0) {
            int i = length - 1;
            cArr[length] = (char) (str.charAt(length) ^ ':');
            if (i >= 0) {
                cArr[i] = (char) (str.charAt(i) ^ 'h');
                length -= 2;
            } else {
                return new String(cArr);
            }
        }
        return new String(cArr);
    }
}
