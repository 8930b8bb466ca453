/*
 * Static facade over the native bcookie functions. Each method forwards its arguments to the
 * matching BCookieJNI call and returns the result, adding only type conversion. Native integers
 * for versions and hash functions become bcookie_version_t and bcookie_hash_fn_t objects, and
 * native edata pointers travel as SWIGTYPE_p_bcookie_edata_s wrappers holding a raw address.
 * Methods that take a StringBuffer leave the output in it, and BCookieImpl reads that buffer back
 * after each call.
 */
package syrenia.security.bcookie.jni;

import java.math.BigInteger;
import java.util.Date;

import syrenia.security.bcookie.BucketingException;
import syrenia.security.bcookie.InvalidBCookieException;

/**
 * Implementing BCookieConstants brings its constants into scope for this class and its subclasses.
 */
public class BCookie implements BCookieConstants {

    // return a new cookie.
    // return string contains the cookie so it is more convenient
    // This can throw RuntimeException
    public static String bcookie_create(StringBuffer bcookie_buf) throws RuntimeException {
        return BCookieJNI.bcookie_create(bcookie_buf);
    }

    public static int bcookie_verify(String bcookie)
    throws InvalidBCookieException {
        return BCookieJNI.bcookie_verify(bcookie);
    }

    /**
     * The native int is mapped through swigToEnum, which throws IllegalArgumentException if it
     * matches none of the known versions.
     */
    public static bcookie_version_t bcookie_validate(String bcookie) {
        return bcookie_version_t.swigToEnum (BCookieJNI.bcookie_validate(bcookie));
    }

    public static bcookie_version_t bcookie_version(String bcookie) {
        return bcookie_version_t.swigToEnum (BCookieJNI.bcookie_version(bcookie));
    }

    public static Date bcookie_get_timestamp(String bcookie)
    throws InvalidBCookieException {
        return BCookieJNI.bcookie_get_timestamp(bcookie);
    }

    public static Date bcookie_get_timestamp_from_browserID(String browserID) throws RuntimeException {
        return BCookieJNI.bcookie_get_timestamp_from_browserID(browserID);
    }

    public static BigInteger bcookie_get_tenure(String bcookie)
            throws InvalidBCookieException {
        return BCookieJNI.bcookie_get_tenure(bcookie);
    }

    public static String bcookie_get_browserID(String bcookie, StringBuffer browserID_buf) throws RuntimeException {
        return BCookieJNI.bcookie_get_browserID(bcookie, browserID_buf);
    }

    public static String bcookie_refresh(StringBuffer bcookie) throws RuntimeException {
        return BCookieJNI.bcookie_refresh(bcookie);
    }

    public static String bcookie_name(String host, StringBuffer dest_domain) throws RuntimeException{
        return BCookieJNI.bcookie_name(host, dest_domain);
    }

    /**
     * A zero address comes back as null, so callers must be ready for a null handle; the wrapper
     * ignores its second constructor argument.
     */
    public static SWIGTYPE_p_bcookie_edata_s bcookie_get_edata(String bcookie) {
        long cPtr = BCookieJNI.bcookie_get_edata(bcookie);
        return (cPtr == 0) ? null : new SWIGTYPE_p_bcookie_edata_s(cPtr, false);
    }

    /**
     * getCPtr turns a null wrapper into address 0. After this call the wrapper still holds the old
     * address, so the caller must drop it, as BCookieImpl.close does.
     */
    public static void bcookie_destroy_edata(SWIGTYPE_p_bcookie_edata_s edata_ptr) {
        BCookieJNI.bcookie_destroy_edata(SWIGTYPE_p_bcookie_edata_s.getCPtr(edata_ptr));
    }

    /**
     * Combines bcookie with the edata fields and writes the re-encoded cookie into new_bcookie,
     * which BCookieImpl then takes as its new cookie text.
     */
    public static int bcookie_set_edata(String bcookie, StringBuffer new_bcookie, SWIGTYPE_p_bcookie_edata_s edata_ptr)
    throws InvalidBCookieException {
        return BCookieJNI.bcookie_set_edata(bcookie, new_bcookie, SWIGTYPE_p_bcookie_edata_s.getCPtr(edata_ptr));
    }

    /**
     * The field is chosen by one of the BCOOKIE_EDATA_* key characters, and its value is written
     * into val.
     */
    public static int bcookie_edata_get_field(SWIGTYPE_p_bcookie_edata_s edata, char key, StringBuffer val)
    throws InvalidBCookieException {
        return BCookieJNI.bcookie_edata_get_field(SWIGTYPE_p_bcookie_edata_s.getCPtr(edata), key, val);
    }

    public static int bcookie_edata_set_field(SWIGTYPE_p_bcookie_edata_s edata, char key, String val)
    throws InvalidBCookieException {
        return BCookieJNI.bcookie_edata_set_field(SWIGTYPE_p_bcookie_edata_s.getCPtr(edata), key, val);
    }

    public static String bcookie_set_bucket(String bcookie, StringBuffer new_bcookie_buf, int bucket)
    throws InvalidBCookieException {
        return BCookieJNI.bcookie_set_bucket(bcookie, new_bcookie_buf, bucket);
    }

    /**
     * hashfn must not be null, because its swigValue() is read here to pass the native hash
     * selector.
     */
    public static int bcookie_bucket(bcookie_hash_fn_t hashfn, String bcookie)
    throws BucketingException {
        return BCookieJNI.bcookie_bucket(hashfn.swigValue(), bcookie);
    }
}
