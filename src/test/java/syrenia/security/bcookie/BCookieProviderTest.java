/*
 * Tests each job of the provider returned by newInstance and of the cookies it makes. Most cookies
 * come from text built from the fixed ID plus "&v=", "&b=", "&i=" and "&e=" parts. Many checks
 * round-trip a cookie through toString and createBCookie. The esid tests make their esid with
 * SymmetricContext.encryptSign64 under the key "key" and expect esidToSid to recover the sid only
 * with that same key and an untouched esid.
 */
package syrenia.security.bcookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

import syrenia.security.bcookie.BCookie.EdataField;
import syrenia.security.bcookie.BCookie.EsidFormat;
import syrenia.security.bcookie.BCookie.HashFunction;
import syrenia.security.bcookie.BCookie.Version;
import syrenia.security.bcookie.jni.BCookieConstants;
import syrenia.security.bcookie.jni.BCookieImpl;
import syrenia.security.ysecure.SymmetricContext;
import syrenia.security.ysecure.YCRException;

public class BCookieProviderTest {

    /**
     * Its first eight hex digits are read as seconds since the epoch, as
     * browserIdHoldsTheCreationTime asserts.
     */
    private static final String ID = "6b23b88b99a92dc1";

    /**
     * JUnit 4 makes a new test object for each test method, so each test gets its own provider.
     */
    private final BCookieProvider provider = BCookieProvider.newInstance();

    @Test
    public void factoryStartsTheNativeProvider() {
        assertTrue(provider instanceof JNIBCookieProvider);
    }

    @Test
    public void newCookieIsValidInTheCurrentVersion() throws Exception {
        BCookie cookie = provider.createBCookie();
        cookie.verify();
        assertEquals(Version.Version4, cookie.validate());
        // Parsing a cookie's own text and printing it again must give the same text, and two new
        // cookies must get different IDs.
        assertEquals(cookie.toString(), provider.createBCookie(cookie.toString()).toString());
        assertNotEquals(cookie.getBrowserID(), provider.createBCookie().getBrowserID());
    }

    @Test
    public void malformedCookieTextThrows() {
        // The texts cover a non-ID, a bare ID with no fields, a non-numeric version and a bucket
        // of 100; each must throw.
        for (String text : new String[] {"garbage", ID, ID + "&v=x", ID + "&v=40&b=100"}) {
            try {
                provider.createBCookie(text);
                fail(text);
            } catch (InvalidBCookieException expected) {
            }
        }
    }

    @Test
    public void versionAndValidateGiveEachVersion() throws Exception {
        // The numbers follow the order of the Version constants, so index i pairs "0" with
        // Version0 and "40" with Version4, and "5" pairs with Unknown.
        String[] numbers = {"0", "10", "11", "20", "21", "30", "40", "5"};
        for (int i = 0; i < numbers.length; i++) {
            BCookie cookie = provider.createBCookie(ID + "&v=" + numbers[i]);
            assertEquals(Version.values()[i], cookie.version());
            assertEquals(Version.values()[i], cookie.validate());
        }
    }

    @Test
    public void browserIdHoldsTheCreationTime() throws Exception {
        // Truncated to whole seconds because the ID holds seconds; 12,345,678 ms becomes
        // 12,345,000, so a cookie made in that same second still passes.
        long before = System.currentTimeMillis() / 1000 * 1000;
        BCookie cookie = provider.createBCookie();
        String id = cookie.getBrowserID();
        assertTrue(cookie.toString().startsWith(id + "&"));
        Date timestamp = cookie.getTimestamp();
        assertTrue(timestamp.getTime() >= before && timestamp.getTime() <= System.currentTimeMillis());
        assertEquals(timestamp, BCookieImpl.getTimestampFromBrowserID(id));
        // 0x6b23b88b is the first eight hex digits of ID, taken as seconds and multiplied by 1000
        // for Date.
        assertEquals(new Date(0x6b23b88bL * 1000), BCookieImpl.getTimestampFromBrowserID(ID));
    }

    @Test(expected = RuntimeException.class)
    public void malformedBrowserIdThrows() {
        // Any RuntimeException subclass passes, so the test doesn't pin which one the hex part
        // raises.
        BCookieImpl.getTimestampFromBrowserID("6b23b88b-not-an-id");
    }

    @Test
    public void tenureCountsSecondsSinceCreation() throws Exception {
        // Seconds now minus the seconds in ID; the check below allows one extra second in case the
        // clock ticks before getTenure runs.
        long expected = System.currentTimeMillis() / 1000 - 0x6b23b88bL;
        long tenure = provider.createBCookie(ID + "&v=40").getTenure().longValue();
        assertTrue(tenure + " vs " + expected, tenure >= expected && tenure <= expected + 1);
    }

    @Test
    public void refreshRewritesInTheCurrentVersion() throws Exception {
        BCookie cookie = provider.createBCookie(ID + "&v=20&b=7");
        // A version 2 cookie with bucket 7 must come out as Version4, keeping its ID and bucket.
        cookie.refresh();
        assertEquals(Version.Version4, cookie.version());
        assertEquals(ID, cookie.getBrowserID());
        assertEquals(7, cookie.getBucket(HashFunction.Default));
    }

    @Test
    public void edataFieldsAreKeptInTheCookieText() throws Exception {
        BCookie cookie = provider.createBCookie();
        for (EdataField field : EdataField.values()) {
            // Each value holds '&' and '=', which also split fields in the cookie text, so the
            // round trip below passes only if the text carries them without breaking its fields.
            cookie.setEdataField(field, field + "&=");
        }
        BCookie loaded = provider.createBCookie(cookie.toString());
        for (EdataField field : EdataField.values()) {
            assertEquals(field + "&=", loaded.getEdataField(field));
        }
        loaded.close();
        // After close, reading a field gives null rather than throwing.
        assertNull(loaded.getEdataField(EdataField.Gender));
    }

    @Test
    public void refusedEdataValueThrows() throws Exception {
        BCookie cookie = provider.createBCookie();
        String text = cookie.toString();
        try {
            // One char over the limit is refused, and the catch checks that the refused set left
            // the text unchanged.
            cookie.setEdataField(EdataField.Postal, "x".repeat(BCookieConstants.BCOOKIE_EDATA_MAX_VALUE_LENGTH + 1));
            fail();
        } catch (InvalidBCookieException expected) {
            assertEquals(text, cookie.toString());
        }
        cookie.close();
        try {
            // After close, setting a field throws instead of reopening the edata.
            cookie.setEdataField(EdataField.Postal, "x");
            fail("closed edata");
        } catch (InvalidBCookieException expected) {
        }
    }

    @Test
    public void bucketsUnderEachHashFunctionAndASetBucket() throws Exception {
        BCookie cookie = provider.createBCookie(ID + "&v=40");
        // 32-bit FNV-1a over the chars of ID: start at 0x811c9dc5, then for each char XOR and
        // multiply by 0x01000193, with int overflow wrapping.
        int fnv = 0x811c9dc5;
        for (char c : ID.toCharArray()) {
            fnv = (fnv ^ c) * 0x01000193;
        }
        // Buckets run from 0 to BCOOKIE_MAX_BUCKET, so the count is one more; remainderUnsigned
        // reads fnv as unsigned, since the wrapped product may be negative.
        int bucketCount = BCookieConstants.BCOOKIE_MAX_BUCKET + 1;
        assertEquals(Integer.remainderUnsigned(fnv, bucketCount), cookie.getBucket(HashFunction.FNV));
        // This only asserts that the two hashes differ for this ID, not what either gives.
        assertNotEquals(cookie.getBucket(HashFunction.Default), cookie.getBucket(HashFunction.Legacy));
        cookie.setBucket(7);
        // After a reload, the FNV bucket is the set 7, not the hash, so a set bucket wins over
        // every hash function.
        assertEquals(7, provider.createBCookie(cookie.toString()).getBucket(HashFunction.FNV));
        // -1 and bucketCount sit just outside 0..BCOOKIE_MAX_BUCKET, and both must be refused.
        for (int bucket : new int[] {-1, bucketCount}) {
            try {
                cookie.setBucket(bucket);
                fail("bucket " + bucket);
            } catch (InvalidBCookieException expected) {
            }
        }
    }

    @Test
    public void cookieNameAndDomainForAHost() {
        assertEquals("B", provider.getCookieName("www.example.com"));
        assertEquals(".example.com", provider.getCookieDomain("www.example.com"));
        // An empty host, a single label, a host with a space and an empty label must each give
        // null for both name and domain.
        for (String host : new String[] {"", "localhost", "bad host.com", "a..b"}) {
            assertNull(host, provider.getCookieName(host));
            assertNull(host, provider.getCookieDomain(host));
        }
    }

    @Test
    public void esidOfAVersion4CookieDecryptsToTheSid() throws Exception {
        // Of the 11-char plain text, esidToSid must return the last eight, matching
        // EsidFormat.Raw.size of 8.
        String esid = new SymmetricContext("key").encryptSign64("n0nSID12345", null);
        BCookie cookie = provider.createBCookie(ID + "&v=40&i=" + esid + "&b=3");
        assertEquals(esid, cookie.getEsid());
        assertEquals("SID12345", cookie.esidToSid(esid, EsidFormat.Raw, new SymmetricContext("key")));
    }

    @Test
    public void esidIsNullWithoutOneAndThrowsForAnUnknownVersion() throws Exception {
        String esid = "0123456789abcdefghij";
        // Each of these must give null: version 3 with an i field, version 4 with no i, version 4
        // with the short i "short", and a ten-char i with an e field.
        assertNull(provider.createBCookie(ID + "&v=30&i=" + esid).getEsid());
        assertNull(provider.createBCookie(ID + "&v=40").getEsid());
        assertNull(provider.createBCookie(ID + "&v=40&i=short").getEsid());
        assertNull(provider.createBCookie(ID + "&v=40&i=0123456789&e=c64656667").getEsid());
        try {
            // For an Unknown version (v=5), getEsid throws instead of giving null.
            provider.createBCookie(ID + "&v=5&i=" + esid).getEsid();
            fail();
        } catch (InvalidBCookieException expected) {
        }
    }

    @Test
    public void esidToSidRefusesAWrongKeyOrATamperedEsid() throws Exception {
        String esid = new SymmetricContext("key").encryptSign64("n0nSID12345", null);
        BCookie cookie = provider.createBCookie(ID + "&v=40&i=" + esid);
        // Swaps the char at index 10 for 'A', or for 'B' if it already was 'A', so the encoded
        // text differs in exactly one place.
        String tampered = esid.substring(0, 10) + (esid.charAt(10) == 'A' ? 'B' : 'A') + esid.substring(11);
        // Each row pairs an esid with a key string, and both rows must make esidToSid throw
        // YCRException.
        String[][] cases = {{esid, "other key"}, {tampered, "key"}};
        for (String[] c : cases) {
            try {
                cookie.esidToSid(c[0], EsidFormat.Raw, new SymmetricContext(c[1]));
                fail(c[0] + " with " + c[1]);
            } catch (YCRException expected) {
            }
        }
    }
}
