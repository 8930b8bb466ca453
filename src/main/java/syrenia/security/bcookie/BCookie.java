package syrenia.security.bcookie;

import java.math.BigInteger;
import java.util.Date;

import syrenia.security.ysecure.SymmetricContext;
import syrenia.security.ysecure.YCRException;

/**
 * A browser cookie as a caller sees it; BCookieProvider creates it and toString() gives its text.
 */
public interface BCookie {

    enum HashFunction { Default, Legacy, FNV }

    enum Version {
        Version0, Version1, Version1WithSource, Version2, Version2WithSource, Version3, Version4,
        Unknown
    }

    enum EdataField { Gender, Postal, Country, Year, Category_1, Category_2 }

    /**
     * How esidToSid gives the sid; size is the number of chars taken after the nonce.
     */
    enum EsidFormat {
        Raw(8);

        public final int size;

        EsidFormat(int size) {
            this.size = size;
        }
    }

    void verify() throws InvalidBCookieException;

    int getBucket(HashFunction function) throws BucketingException;

    Version validate();

    Version version();

    Date getTimestamp() throws InvalidBCookieException;

    BigInteger getTenure() throws InvalidBCookieException;

    String getBrowserID();

    void refresh();

    String getEdataField(EdataField key);

    void setEdataField(EdataField key, String value) throws InvalidBCookieException;

    void setBucket(int bucket) throws InvalidBCookieException;

    void close();

    String getEsid() throws InvalidBCookieException;

    String esidToSid(String esid, EsidFormat format, SymmetricContext context)
            throws InvalidBCookieException, YCRException;
}
