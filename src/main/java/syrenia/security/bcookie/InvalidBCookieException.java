package syrenia.security.bcookie;

/**
 * Thrown for a malformed cookie or a value the native library refuses.
 */
public class InvalidBCookieException extends Exception {

    public InvalidBCookieException(String message) {
        super(message);
    }
}
