/*
 * Wraps one cookie string and performs each operation on it through the static BCookie calls.
 * Construction verifies the string and then fetches a native edata handle. setEdataField edits
 * that handle and re-encodes it into a new cookie string, while refresh and setBucket replace the
 * string with native output directly. The handle is native memory owned by this object and freed
 * by close, which finalize also calls. Static helpers translate between the public enums and the
 * native types, and extract the esid segment from version 4 cookies.
 */
package syrenia.security.bcookie.jni;

import java.math.BigInteger;
import java.util.Date;

import syrenia.security.bcookie.BucketingException;
import syrenia.security.bcookie.InvalidBCookieException;
import syrenia.security.ysecure.SymmetricContext;
import syrenia.security.ysecure.YCRException;

public class BCookieImpl implements syrenia.security.bcookie.BCookie {

    /**
     * Current cookie text. refresh, setEdataField and setBucket replace it with native output, and
     * toString returns it unchanged.
     */
    private String bcookie;
    /**
     * Native edata handle taken at construction. It is null if native code returned address 0, or
     * after close. refresh and setBucket do not re-read it.
     */
    private SWIGTYPE_p_bcookie_edata_s edata;

    /**
     * Number of characters extractEsid takes after the "&i=" marker.
     */
    private static final int ESID_LENGTH = 20;
    /**
     * Leading characters that esidToSid skips in the decrypted text.
     */
    private static final int NONCE_BEFORE_SID_LEN = 3;

    /**
     * Native code fills the empty buffer with a new cookie; the buffer content is used, not the
     * returned string.
     */
    private static String create() {
        StringBuffer buffer = new StringBuffer();
        BCookie.bcookie_create(buffer);
        return buffer.toString();
    }

    public BCookieImpl() throws InvalidBCookieException {
        this(create());
    }

    /**
     * verify runs before edata is fetched, so a string that fails verification throws here and
     * leaves no native handle to free.
     */
    public BCookieImpl(String bcookie) throws InvalidBCookieException {
        this.bcookie = bcookie;
        verify();
        edata = BCookie.bcookie_get_edata(this.bcookie);
    }

    public void verify() throws InvalidBCookieException {
        BCookie.bcookie_verify(bcookie);
    }

    public int getBucket(HashFunction function)
            throws BucketingException {
        return BCookie.bcookie_bucket(toNative(function), bcookie);
    }

    public String toString() {
        return bcookie;
    }

    public Version validate() {
        return fromNative(BCookie.bcookie_validate(bcookie));
    }

    public Version version() {
        return fromNative(BCookie.bcookie_version(bcookie));
    }

    public Date getTimestamp() throws InvalidBCookieException {
        return BCookie.bcookie_get_timestamp(bcookie);
    }

    public BigInteger getTenure() throws InvalidBCookieException {
        return BCookie.bcookie_get_tenure(bcookie);
    }

    public String getBrowserID() {
        StringBuffer result = new StringBuffer();
        BCookie.bcookie_get_browserID(bcookie, result);
        return result.toString();
    }

    /**
     * The buffer is seeded with the current cookie so native code can rewrite it, and the
     * rewritten text then becomes the cookie.
     */
    public void refresh()  {
        StringBuffer buffer = new StringBuffer(bcookie);
        BCookie.bcookie_refresh(buffer);
        bcookie = buffer.toString();
    }

    /**
     * Reads from the edata handle, so it shows the fields as of construction plus any
     * setEdataField changes. An InvalidBCookieException becomes a null result instead of
     * propagating.
     */
    public String getEdataField(EdataField key) {
        try {
            StringBuffer result = new StringBuffer();
            BCookie.bcookie_edata_get_field(edata, toNative (key), result);
            return result.toString();
        } catch (InvalidBCookieException e) {
            return null;
        }
    }

    /**
     * The field is changed in the handle first, and only then is the edata re-encoded into a fresh
     * cookie. If either call throws, bcookie keeps its old value, but after a failure in the
     * second call the handle already holds the new field.
     */
    public void setEdataField(EdataField key, String value)
    throws InvalidBCookieException {
        BCookie.bcookie_edata_set_field(edata, toNative (key), value);
        StringBuffer buffer = new StringBuffer();
        BCookie.bcookie_set_edata(bcookie, buffer, edata);
        bcookie = buffer.toString();
    }

    public void setBucket(int bucket)
    throws InvalidBCookieException {
        StringBuffer result = new StringBuffer();
        BCookie.bcookie_set_bucket(bcookie, result, bucket);
        bcookie = result.toString();
    }

    /**
     * Frees the native edata if close was never called; a second close does nothing because the
     * handle is nulled.
     */
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Maps each of the six EdataField constants to its native key character. A null key throws
     * NullPointerException from the switch.
     */
    static char toNative(EdataField x) {
        switch (x) {
        case Gender:
            return BCookieConstants.BCOOKIE_EDATA_GENDER;
        case Postal:
            return BCookieConstants.BCOOKIE_EDATA_POSTAL;
        case Country:
            return BCookieConstants.BCOOKIE_EDATA_COUNTRY;
        case Year:
            return BCookieConstants.BCOOKIE_EDATA_YEAR;
        case Category_1:
            return BCookieConstants.BCOOKIE_EDATA_CATEGORY_1;
        case Category_2:
            return BCookieConstants.BCOOKIE_EDATA_CATEGORY_2;
        }
        throw new IllegalArgumentException("illegal EdataField");
    }

    /**
     * Matches on the native number, not on the constant object: 0, 1 and 2 give Default, Legacy
     * and FNV, and any other number throws IllegalArgumentException.
     */
    static HashFunction fromNative(bcookie_hash_fn_t nativeFunction)
    throws IllegalArgumentException {
        switch (nativeFunction.swigValue()) {
        case 0 :
            return HashFunction.Default;
        case 1 :
            return HashFunction.Legacy;
        case 2 :
            return HashFunction.FNV;
        }
        throw new IllegalArgumentException("Illegal bcookie_hash_fn_t native number");
    }

    /**
     * A HashFunction other than the three listed cases yields null.
     */
    static bcookie_hash_fn_t toNative(HashFunction f) {
        switch (f) {
        case Default:
            return bcookie_hash_fn_t.bcookie_hash_default;
        case Legacy:
            return bcookie_hash_fn_t.bcookie_hash_legacy;
        case FNV:
            return bcookie_hash_fn_t.bcookie_hash_fnv;

        }
        return null;
    }

    /**
     * An unmatched native number returns Version.Unknown instead of throwing. For example, 21
     * gives Version2WithSource and 22 gives Unknown.
     */
    static Version fromNative(bcookie_version_t nativeVersion) {
        switch (nativeVersion.swigValue()) {
        case 0:
            return Version.Version0;
        case 10:
            return Version.Version1;
        case 11:
            return Version.Version1WithSource;
        case 20:
            return Version.Version2;
        case 21:
            return Version.Version2WithSource;
        case 30:
            return Version.Version3;
        case 40:
            return Version.Version4;
        default: return Version.Unknown;
        }
    }

    public static Date getTimestampFromBrowserID(String browserID) {
        return BCookie.bcookie_get_timestamp_from_browserID(browserID);
    }

    /**
     * Returns the native result; the domain that native code writes into the buffer is discarded.
     */
    public static String getCookieName(String host) {
        StringBuffer buffer = new StringBuffer();
        return BCookie.bcookie_name(host, buffer);
    }

    /**
     * Same native call as getCookieName, but the result is the domain written into the buffer. A
     * null name is treated as failure and gives null.
     */
    public static String getCookieDomain(String host) {
        StringBuffer result = new StringBuffer();
        String name = BCookie.bcookie_name(host, result);
        return name != null ? result.toString() : null;
    }

    public void close() {
        if (null !=  edata) {
            BCookie.bcookie_destroy_edata(edata);
            edata = null;
        }
    }

    /**
     * Classifies the cookie with validate, not version. Unknown throws, versions other than 4
     * return null, and only version 4 strings are searched.
     */
    public String getEsid() throws InvalidBCookieException {
        final Version version = validate();
        if (version == Version.Unknown) {
            throw new InvalidBCookieException("Unknown version bcookie");
        }
        // Currently, we only have a version that know how to extract the esid
        if (version != Version.Version4) {
            return null;
        }
        return extractEsid(bcookie);
    }

    /**
     * Decrypts esid, skips NONCE_BEFORE_SID_LEN characters and takes format.size characters after
     * them; with a size of 16, that is indices 3 through 18. Only EsidFormat.Raw returns the text.
     * Decrypted text shorter than 3 plus size throws StringIndexOutOfBoundsException.
     */
    public String esidToSid(String esid, EsidFormat format, SymmetricContext context) throws InvalidBCookieException, YCRException {
        String decrypted = context.decryptSign64(esid, null);
        final String raw = decrypted.substring(NONCE_BEFORE_SID_LEN,
                                               NONCE_BEFORE_SID_LEN + format.size);
        if (format == EsidFormat.Raw)  {
            return raw;
        } else {
            throw new UnsupportedOperationException("Unknown format specified.");
        }
    }

    /**
     * Returns the 20 characters after the first "&i=". It returns null if the cookie is 20
     * characters or shorter, has no marker, has fewer than 20 characters after the marker, or has
     * an '&' among those 20. Example: "x&i=ABCDEFGHIJKLMNOPQRST&b=1" is 28 long and has the marker
     * at 1; since 27 is at least 23, indices 4 to 23 give "ABCDEFGHIJKLMNOPQRST".
     */
    static String extractEsid(String bcookie) {
        if (bcookie.length() <= ESID_LENGTH) {
            return null;
        }
        int startIndex = bcookie.indexOf("&i=");
        if (startIndex < 0
                || bcookie.length() - startIndex < ESID_LENGTH + "&i=".length()) {
            return null;
        }
        startIndex += "&i=".length();

        String esid = bcookie.substring(startIndex, startIndex + ESID_LENGTH);
        int ampersandIndex = esid.indexOf('&');
        return ((ampersandIndex >= 0) && (ampersandIndex < ESID_LENGTH)) 
            ? null : esid;
    }

}
