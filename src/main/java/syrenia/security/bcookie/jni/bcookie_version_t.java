/*
 * Enum-like class with one constant per native cookie version, each carrying the number that
 * BCookieJNI reports for it. BCookie converts native validate and version results through
 * swigToEnum. BCookieImpl.fromNative then switches on swigValue() to choose a public Version.
 */
package syrenia.security.bcookie.jni;

public final class bcookie_version_t {

  public final static bcookie_version_t bcookie_unknown = new bcookie_version_t("bcookie_unknown", BCookieJNI.bcookie_unknown_get());
  public final static bcookie_version_t bcookie_v0 = new bcookie_version_t("bcookie_v0", BCookieJNI.bcookie_v0_get());
  public final static bcookie_version_t bcookie_basic_v1 = new bcookie_version_t("bcookie_basic_v1", BCookieJNI.bcookie_basic_v1_get());
  public final static bcookie_version_t bcookie_v1_with_source = new bcookie_version_t("bcookie_v1_with_source", BCookieJNI.bcookie_v1_with_source_get());
  public final static bcookie_version_t bcookie_basic_v2 = new bcookie_version_t("bcookie_basic_v2", BCookieJNI.bcookie_basic_v2_get());
  public final static bcookie_version_t bcookie_v2_with_source = new bcookie_version_t("bcookie_v2_with_source", BCookieJNI.bcookie_v2_with_source_get());
  public final static bcookie_version_t bcookie_v3 = new bcookie_version_t("bcookie_v3", BCookieJNI.bcookie_v3_get());
  public final static bcookie_version_t bcookie_v4 = new bcookie_version_t("bcookie_v4", BCookieJNI.bcookie_v4_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * When the value equals its own index in swigValues, that slot is returned directly; otherwise a
   * linear scan runs. A value of 10 would lie past the 8-entry array, so only the scan could find
   * it. An unmatched value throws IllegalArgumentException.
   */
  public static bcookie_version_t swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + bcookie_version_t.class + " with value " + swigValue);
  }

  private bcookie_version_t(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Records the native number and sets swigNext one past it; only the one-argument constructor
   * reads swigNext.
   */
  private bcookie_version_t(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private bcookie_version_t(String swigName, bcookie_version_t swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Built after the eight constants because static fields initialize in textual order, and
   * swigNext is reset to 0 on the next line after their constructors changed it.
   */
  private static bcookie_version_t[] swigValues = { bcookie_unknown, bcookie_v0, bcookie_basic_v1, bcookie_v1_with_source, bcookie_basic_v2, bcookie_v2_with_source, bcookie_v3, bcookie_v4 };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
