/*
 * Backs BCookieProvider with the native implementation: each method forwards straight to
 * BCookieImpl, so cookie parsing, verification and naming all run in native code, and the provider
 * keeps no state.
 */
package syrenia.security.bcookie;

import syrenia.security.bcookie.jni.BCookieImpl;

public class JNIBCookieProvider extends BCookieProvider {

    /**
     * Package-private, so only code in this package can create the provider.
     */
    JNIBCookieProvider() {
    }

    public BCookie createBCookie() throws InvalidBCookieException {
        return new BCookieImpl();
    }

    public BCookie createBCookie(String cookie)
            throws InvalidBCookieException {
        return new BCookieImpl(cookie);
    }

    public String getCookieName(String host) {
        return BCookieImpl.getCookieName(host);
    }

    public String getCookieDomain(String host) {
        return BCookieImpl.getCookieDomain(host);
    }
}
