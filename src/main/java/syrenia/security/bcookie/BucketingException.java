package syrenia.security.bcookie;

/**
 * Thrown by the native library when a cookie can't be put in a bucket.
 */
public class BucketingException extends Exception {

    public BucketingException(String message) {
        super(message);
    }
}
