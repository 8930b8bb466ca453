/*
 * Carries a native edata address as a long so it can pass between Java calls; getCPtr reads the
 * address back, giving 0 for a null wrapper.
 */
package syrenia.security.bcookie.jni;

public class SWIGTYPE_p_bcookie_edata_s {
  private long swigCPtr;

  protected SWIGTYPE_p_bcookie_edata_s(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_bcookie_edata_s() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_bcookie_edata_s obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
