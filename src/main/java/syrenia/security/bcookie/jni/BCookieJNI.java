/*
 * Declares the native entry points of the syrenia_bcookie library, which its static initializer
 * loads before any of them can run. The *_get methods return constant values that
 * BCookieConstants, bcookie_version_t and bcookie_hash_fn_t each read once while initializing. The
 * other methods are the operations that BCookie forwards to. Cookies pass in as Strings, outputs
 * come back through StringBuffer arguments or return values, and native edata structures cross as
 * long addresses.
 */
package syrenia.security.bcookie.jni;

import java.math.BigInteger;
import java.util.Date;

import syrenia.security.bcookie.BucketingException;
import syrenia.security.bcookie.InvalidBCookieException;

class BCookieJNI {
  static {
    // On failure the error is printed and then rethrown, so the UnsatisfiedLinkError reaches the
    // first caller, and later uses of this class fail with NoClassDefFoundError.
    try {
        // Runs on first use of the class. System.loadLibrary maps the name to the platform file,
        // e.g. libsyrenia_bcookie.so on Linux.
        System.loadLibrary("syrenia_bcookie");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("Cannot load syrenia_bcookie native library");
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Status, size and limit values that BCookieConstants copies into its fields.
   */
  public final static native int BCOOKIE_SUCCESS_get();
  public final static native int BCOOKIE_FAILURE_get();
  public final static native int BCOOKIE_EDATA_MAX_NUM_FIELDS_get();
  public final static native int BCOOKIE_EDATA_MAX_VALUE_LENGTH_get();
  public final static native int BCOOKIE_MAX_EDATA_RAW_LEN_get();
  public final static native int BCOOKIE_MAX_EDATA_ENC_LEN_get();
  public final static native int BCOOKIE_BUFSIZE_V4_get();
  public final static native int BCOOKIE_BUFSIZE_V3_get();
  public final static native int BCOOKIE_BUFSIZE_get();
  public final static native int BCOOKIE_BROWSERID_BUFSIZE_get();
  /**
   * Native number for each cookie version, used to build the bcookie_version_t constants.
   */
  public final static native int bcookie_unknown_get();
  public final static native int bcookie_v0_get();
  public final static native int bcookie_basic_v1_get();
  public final static native int bcookie_v1_with_source_get();
  public final static native int bcookie_basic_v2_get();
  public final static native int bcookie_v2_with_source_get();
  public final static native int bcookie_v3_get();
  public final static native int bcookie_v4_get();
  /**
   * StringBuffer parameters receive text written by native code, and BCookieImpl reads them back
   * after the call.
   */
  public final static native String bcookie_create(StringBuffer jarg1) throws RuntimeException;
  public final static native int bcookie_verify(String jarg1) throws InvalidBCookieException;
  public final static native int bcookie_validate(String jarg1);
  public final static native int bcookie_version(String jarg1);
  public final static native Date bcookie_get_timestamp(String jarg1) throws InvalidBCookieException;
  public final static native Date bcookie_get_timestamp_from_browserID(String jarg1) throws RuntimeException;
  public final static native BigInteger bcookie_get_tenure(String jarg1) throws InvalidBCookieException;
  public final static native String bcookie_get_browserID(String jarg1, StringBuffer jarg2) throws RuntimeException;
  public final static native String bcookie_refresh(StringBuffer jarg1) throws RuntimeException;
  public final static native String bcookie_name(String jarg1, StringBuffer jarg2) throws RuntimeException;
  public final static native char BCOOKIE_EDATA_GENDER_get();
  public final static native char BCOOKIE_EDATA_POSTAL_get();
  public final static native char BCOOKIE_EDATA_COUNTRY_get();
  public final static native char BCOOKIE_EDATA_YEAR_get();
  public final static native char BCOOKIE_EDATA_CATEGORY_1_get();
  public final static native char BCOOKIE_EDATA_CATEGORY_2_get();
  /**
   * Returns a native edata address, or 0 when none is obtained; BCookieImpl releases each address
   * it gets here through bcookie_destroy_edata.
   */
  public final static native long bcookie_get_edata(String jarg1);
  public final static native void bcookie_destroy_edata(long jarg1);
  public final static native int bcookie_set_edata(String jarg1, StringBuffer new_bcookie, long jarg3) throws InvalidBCookieException;
  public final static native int bcookie_edata_get_field(long jarg1, char jarg2, StringBuffer val) throws InvalidBCookieException;
  public final static native int bcookie_edata_set_field(long jarg1, char jarg2, String val) throws InvalidBCookieException;
  public final static native int BCOOKIE_MAX_BUCKET_get();
  public final static native int BCOOKIE_BUCKET_FAILURE_get();
  /**
   * Native selector numbers for the hash functions, used to build the bcookie_hash_fn_t constants.
   */
  public final static native int bcookie_hash_default_get();
  public final static native int bcookie_hash_legacy_get();
  public final static native int bcookie_hash_fnv_get();
  public final static native String bcookie_set_bucket(String jarg1, StringBuffer new_bcookie_buf, int jarg3) throws InvalidBCookieException;
  /**
   * Takes the selector number from bcookie_hash_fn_t.swigValue() and reports failure as
   * BucketingException.
   */
  public final static native int bcookie_bucket(int jarg1, String jarg2) throws BucketingException;

}
