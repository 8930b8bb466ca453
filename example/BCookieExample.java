/*
 * Reads a host, a key, an optional cookie text and FIELD=VALUE edits from the command line, and
 * prints what the provider and the resulting cookie report. main checks the argument count and
 * hands off to run. run names the cookie for the host, then parses the given text or makes a new
 * cookie. It prints the version, ID, time, tenure, buckets and esid, applies the edits, and prints
 * the edata and the rewritten and refreshed text before closing the cookie. The key only feeds the
 * SymmetricContext that turns the esid into a sid.
 */
import syrenia.security.bcookie.BCookie;
import syrenia.security.bcookie.BCookie.EdataField;
import syrenia.security.bcookie.BCookie.HashFunction;
import syrenia.security.bcookie.BCookieProvider;
import syrenia.security.bcookie.jni.BCookieImpl;
import syrenia.security.ysecure.SymmetricContext;

/**
 * Runs every job of the library on the caller's input:
 * HOST KEY [COOKIE] [FIELD=VALUE ...], FIELD an EdataField name or Bucket.
 */
public class BCookieExample {

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: HOST KEY [COOKIE] [FIELD=VALUE ...]");
            // Status 2 marks bad usage, kept apart from status 1 for a failure inside run.
            System.exit(2);
        }
        try {
            run(args);
        } catch (Exception e) {
            System.err.println("error: " + e);
            System.exit(1);
        }
    }

    private static void run(String[] args) throws Exception {
        BCookieProvider provider = BCookieProvider.newInstance();
        System.out.println("name:      " + provider.getCookieName(args[0]));
        System.out.println("domain:    " + provider.getCookieDomain(args[0]));
        // The third argument counts as cookie text only when it isn't NAME=VALUE; with "Gender=m"
        // there, a new cookie is made and the edits start at index 2.
        boolean given = args.length > 2 && !args[2].matches("\\w+=.*");
        BCookie cookie = given ? provider.createBCookie(args[2]) : provider.createBCookie();
        System.out.println("cookie:    " + cookie);
        System.out.println("version:   " + cookie.version());
        System.out.println("validate:  " + cookie.validate());
        String id = cookie.getBrowserID();
        System.out.println("browserID: " + id);
        System.out.println("timestamp: " + cookie.getTimestamp());
        // Computes the time from the ID alone, so it can be set beside the cookie's own timestamp
        // above.
        System.out.println("from ID:   " + BCookieImpl.getTimestampFromBrowserID(id));
        System.out.println("tenure:    " + cookie.getTenure() + " s");
        for (HashFunction function : HashFunction.values()) {
            System.out.println("bucket " + function + ": " + cookie.getBucket(function));
        }
        String esid = cookie.getEsid();
        System.out.println("esid:      " + esid);
        // getEsid gives null when the cookie holds none, and only then is the sid step skipped.
        if (esid != null) {
            System.out.println("sid:       "
                    + cookie.esidToSid(esid, BCookie.EsidFormat.Raw, new SymmetricContext(args[1])));
        }
        for (int i = given ? 3 : 2; i < args.length; i++) {
            // A limit of 2 keeps later '=' in the value, so "Postal=a=b" sets "a=b"; an argument
            // with no '=' has no pair[1] and ends the run with status 1.
            String[] pair = args[i].split("=", 2);
            if (pair[0].equals("Bucket")) {
                cookie.setBucket(Integer.parseInt(pair[1]));
            } else {
                // valueOf throws IllegalArgumentException for a name that isn't an EdataField,
                // which main reports.
                cookie.setEdataField(EdataField.valueOf(pair[0]), pair[1]);
            }
        }
        for (EdataField field : EdataField.values()) {
            System.out.println(field + ": " + cookie.getEdataField(field));
        }
        System.out.println("bucket:    " + cookie.getBucket(HashFunction.Default));
        System.out.println("new:       " + cookie);
        cookie.refresh();
        System.out.println("refreshed: " + cookie);
        cookie.close();
    }
}
