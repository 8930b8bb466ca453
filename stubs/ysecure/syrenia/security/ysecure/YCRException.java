/*
 * Stand-in for the ysecure library's exception, which can't be had here: thrown when a text
 * can't be decrypted or its signature doesn't match.
 */
package syrenia.security.ysecure;

public class YCRException extends Exception {

    public YCRException(String message) {
        super(message);
    }
}
