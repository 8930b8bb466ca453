/*
 * Enum-like class whose three constants carry the native hash selector numbers read from
 * BCookieJNI. swigToEnum turns a native number back into its constant, BCookie passes swigValue()
 * to native code, and BCookieImpl maps these constants to and from HashFunction.
 */
package syrenia.security.bcookie.jni;

public final class bcookie_hash_fn_t {

  public final static bcookie_hash_fn_t bcookie_hash_default = new bcookie_hash_fn_t("bcookie_hash_default", BCookieJNI.bcookie_hash_default_get());
  public final static bcookie_hash_fn_t bcookie_hash_legacy = new bcookie_hash_fn_t("bcookie_hash_legacy", BCookieJNI.bcookie_hash_legacy_get());
  public final static bcookie_hash_fn_t bcookie_hash_fnv = new bcookie_hash_fn_t("bcookie_hash_fnv", BCookieJNI.bcookie_hash_fnv_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the array slot whose index equals the value first, then falls back to a linear scan. A
   * number that matches no constant throws IllegalArgumentException.
   */
  public static bcookie_hash_fn_t swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + bcookie_hash_fn_t.class + " with value " + swigValue);
  }

  private bcookie_hash_fn_t(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private bcookie_hash_fn_t(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private bcookie_hash_fn_t(String swigName, bcookie_hash_fn_t swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Static fields initialize in textual order, so this array sees the three constants already
   * built, and the next line resets swigNext to 0 after their constructors changed it.
   */
  private static bcookie_hash_fn_t[] swigValues = { bcookie_hash_default, bcookie_hash_legacy, bcookie_hash_fnv };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
