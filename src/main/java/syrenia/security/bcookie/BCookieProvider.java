package syrenia.security.bcookie;

/**
 * The caller's way in: newInstance() gives a provider, which creates and names bcookies.
 */
public abstract class BCookieProvider {

    public static BCookieProvider newInstance() {
        return new JNIBCookieProvider();
    }

    public abstract BCookie createBCookie() throws InvalidBCookieException;

    public abstract BCookie createBCookie(String cookie) throws InvalidBCookieException;

    public abstract String getCookieName(String host);

    public abstract String getCookieDomain(String host);
}
