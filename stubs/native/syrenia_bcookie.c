/*
 * Stand-in for the native bcookie library (syrenia_bcookie), which can't be had here. It gives
 * every native method of syrenia.security.bcookie.jni.BCookieJNI over a plain cookie text:
 *
 *   <browser id>&v=<version>[&b=<bucket>][&i=<esid>][&e=<edata>]
 *
 * The browser ID is 8 hex digits of the creation time in seconds, then 8 hex digits of random
 * bits. The edata field holds each set field as its key and the hex of its value, joined by '.'.
 */
#include <jni.h>
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sys/random.h>

#define SUCCESS 0
#define FAILURE (-1)
#define UNKNOWN (-1)
#define CURRENT 40
#define MAX_VERSION 999999999
#define BROWSERID_LEN 16
#define ESID_LEN 20
#define EDATA_FIELDS 6
#define EDATA_VALUE_LEN 32
#define EDATA_RAW_LEN (EDATA_FIELDS * (1 + EDATA_VALUE_LEN))
#define EDATA_ENC_LEN (EDATA_FIELDS * (2 + 2 * EDATA_VALUE_LEN))
#define BUFSIZE_V3 (BROWSERID_LEN + sizeof "&v=30&b=99&e=" + EDATA_ENC_LEN)
#define BUFSIZE_V4 (BUFSIZE_V3 + sizeof "&i=" - 1 + ESID_LEN)
#define BUFSIZE BUFSIZE_V4
#define MAX_BUCKET 99
#define BUCKET_FAILURE (-1)
#define HASH_DEFAULT 0
#define HASH_LEGACY 1
#define HASH_FNV 2
#define COOKIE_NAME "B"
#define INVALID "syrenia/security/bcookie/InvalidBCookieException"
#define BUCKETING "syrenia/security/bcookie/BucketingException"
#define ILLEGAL "java/lang/IllegalArgumentException"
#define JNI(type, name) JNIEXPORT type JNICALL Java_syrenia_security_bcookie_jni_BCookieJNI_##name
#define CONSTANT(type, name, value) JNI(type, name)(JNIEnv *env, jclass cls) { return value; }

static const char EDATA_KEYS[] = "gpcy12";
static const long VERSIONS[] = {0, 10, 11, 20, 21, 30, 40};

typedef struct {
    char value[EDATA_FIELDS][EDATA_VALUE_LEN + 1];
} edata_t;

/* A cookie split in place: the pointers point into buf, or elsewhere once a field is replaced. */
typedef struct {
    char buf[BUFSIZE];
    const char *id, *esid, *edata; /* esid and edata are NULL when the cookie has none */
    long version;
    long bucket; /* -1 when no bucket was set */
} cookie_t;

CONSTANT(jint, BCOOKIE_1SUCCESS_1get, SUCCESS)
CONSTANT(jint, BCOOKIE_1FAILURE_1get, FAILURE)
CONSTANT(jint, BCOOKIE_1EDATA_1MAX_1NUM_1FIELDS_1get, EDATA_FIELDS)
CONSTANT(jint, BCOOKIE_1EDATA_1MAX_1VALUE_1LENGTH_1get, EDATA_VALUE_LEN)
CONSTANT(jint, BCOOKIE_1MAX_1EDATA_1RAW_1LEN_1get, EDATA_RAW_LEN)
CONSTANT(jint, BCOOKIE_1MAX_1EDATA_1ENC_1LEN_1get, EDATA_ENC_LEN)
CONSTANT(jint, BCOOKIE_1BUFSIZE_1V4_1get, BUFSIZE_V4)
CONSTANT(jint, BCOOKIE_1BUFSIZE_1V3_1get, BUFSIZE_V3)
CONSTANT(jint, BCOOKIE_1BUFSIZE_1get, BUFSIZE)
CONSTANT(jint, BCOOKIE_1BROWSERID_1BUFSIZE_1get, BROWSERID_LEN + 1)
CONSTANT(jint, bcookie_1unknown_1get, UNKNOWN)
CONSTANT(jint, bcookie_1v0_1get, 0)
CONSTANT(jint, bcookie_1basic_1v1_1get, 10)
CONSTANT(jint, bcookie_1v1_1with_1source_1get, 11)
CONSTANT(jint, bcookie_1basic_1v2_1get, 20)
CONSTANT(jint, bcookie_1v2_1with_1source_1get, 21)
CONSTANT(jint, bcookie_1v3_1get, 30)
CONSTANT(jint, bcookie_1v4_1get, 40)
CONSTANT(jchar, BCOOKIE_1EDATA_1GENDER_1get, 'g')
CONSTANT(jchar, BCOOKIE_1EDATA_1POSTAL_1get, 'p')
CONSTANT(jchar, BCOOKIE_1EDATA_1COUNTRY_1get, 'c')
CONSTANT(jchar, BCOOKIE_1EDATA_1YEAR_1get, 'y')
CONSTANT(jchar, BCOOKIE_1EDATA_1CATEGORY_11_1get, '1')
CONSTANT(jchar, BCOOKIE_1EDATA_1CATEGORY_12_1get, '2')
CONSTANT(jint, BCOOKIE_1MAX_1BUCKET_1get, MAX_BUCKET)
CONSTANT(jint, BCOOKIE_1BUCKET_1FAILURE_1get, BUCKET_FAILURE)
CONSTANT(jint, bcookie_1hash_1default_1get, HASH_DEFAULT)
CONSTANT(jint, bcookie_1hash_1legacy_1get, HASH_LEGACY)
CONSTANT(jint, bcookie_1hash_1fnv_1get, HASH_FNV)

static void throw_new(JNIEnv *env, const char *cls, const char *message) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, message);
}

/* Copies a Java string into out; 0 when it is null or doesn't fit. */
static int copy(JNIEnv *env, jstring s, char *out, size_t size) {
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    if (!chars) return 0;
    size_t n = strlen(chars);
    if (n < size) memcpy(out, chars, n + 1);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return n < size;
}

/* Replaces the StringBuffer's content with s and returns s as a Java string. */
static jstring put(JNIEnv *env, jobject buffer, const char *s) {
    jclass c = (*env)->GetObjectClass(env, buffer);
    jstring js = (*env)->NewStringUTF(env, s);
    (*env)->CallVoidMethod(env, buffer, (*env)->GetMethodID(env, c, "setLength", "(I)V"), 0);
    (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, c, "append",
            "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), js);
    return js;
}

static int valid_id(const char *s) {
    size_t i;
    for (i = 0; i < BROWSERID_LEN; i++) {
        if (!isxdigit((unsigned char) s[i])) return 0;
    }
    return s[i] == '\0';
}

static int number(const char *s, long max, long *out) {
    char *end;
    if (!isdigit((unsigned char) *s) || strlen(s) > 9) return 0;
    *out = strtol(s, &end, 10);
    return *end == '\0' && *out <= max;
}

static long known(long version) {
    for (size_t i = 0; i < sizeof VERSIONS / sizeof *VERSIONS; i++) {
        if (VERSIONS[i] == version) return version;
    }
    return UNKNOWN;
}

/* Splits c->buf into its fields; gives what is wrong with it, or NULL for a well-formed cookie. */
static const char *parse(cookie_t *c) {
    char *next;
    int i = 0;
    c->esid = c->edata = NULL;
    c->bucket = -1;
    for (char *p = c->buf; p; p = next, i++) {
        next = strchr(p, '&');
        if (next) *next++ = '\0';
        if (i == 0) {
            if (!valid_id(p)) return "malformed browser ID";
            c->id = p;
        } else if (p[0] == '\0' || p[1] != '=') {
            return "malformed field";
        } else if (i == 1) {
            if (p[0] != 'v' || !number(p + 2, MAX_VERSION, &c->version)) return "no numeric version field";
        } else if (p[0] == 'b') {
            if (c->bucket >= 0 || !number(p + 2, MAX_BUCKET, &c->bucket)) return "malformed bucket field";
        } else if (p[0] == 'e' && !c->edata) {
            c->edata = p + 2;
        } else if (p[0] == 'i' && !c->esid) {
            c->esid = p + 2;
        } else {
            return "unknown or repeated field";
        }
    }
    return i < 2 ? "no version field" : NULL;
}

/* Reads and splits a cookie; on failure throws cls with what is wrong, when cls is given. */
static int load(JNIEnv *env, jstring s, cookie_t *c, const char *cls) {
    const char *error = copy(env, s, c->buf, sizeof c->buf) ? parse(c) : "null or too long cookie";
    if (error && cls) throw_new(env, cls, error);
    return error == NULL;
}

/* Writes the cookie's text into the StringBuffer; throws cls when it is too long. */
static jstring store(JNIEnv *env, const cookie_t *c, jobject buffer, const char *cls) {
    char bucket[16] = "", out[BUFSIZE];
    if (c->bucket >= 0) snprintf(bucket, sizeof bucket, "&b=%ld", c->bucket);
    int n = snprintf(out, sizeof out, "%s&v=%ld%s%s%s%s%s", c->id, c->version, bucket,
                     c->esid ? "&i=" : "", c->esid ? c->esid : "",
                     c->edata ? "&e=" : "", c->edata ? c->edata : "");
    if (n >= 0 && n < (int) sizeof out) return put(env, buffer, out);
    throw_new(env, cls, "cookie too long");
    return NULL;
}

static long long created(const char *id) {
    char seconds[9];
    memcpy(seconds, id, 8);
    seconds[8] = '\0';
    return strtoll(seconds, NULL, 16);
}

static jobject date(JNIEnv *env, const char *id) {
    jclass c = (*env)->FindClass(env, "java/util/Date");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(J)V"),
                             (jlong) created(id) * 1000);
}

JNI(jstring, bcookie_1create)(JNIEnv *env, jclass cls, jobject buffer) {
    uint32_t random;
    char cookie[BUFSIZE];
    if (getrandom(&random, sizeof random, 0) != sizeof random) {
        throw_new(env, "java/lang/RuntimeException", "no random bits for a browser ID");
        return NULL;
    }
    snprintf(cookie, sizeof cookie, "%08llx%08lx&v=%d",
             (unsigned long long) time(NULL) & 0xffffffffULL, (unsigned long) random, CURRENT);
    return put(env, buffer, cookie);
}

JNI(jint, bcookie_1verify)(JNIEnv *env, jclass cls, jstring s) {
    cookie_t c;
    return load(env, s, &c, INVALID) ? SUCCESS : FAILURE;
}

JNI(jint, bcookie_1validate)(JNIEnv *env, jclass cls, jstring s) {
    cookie_t c;
    return load(env, s, &c, NULL) ? known(c.version) : UNKNOWN;
}

JNI(jint, bcookie_1version)(JNIEnv *env, jclass cls, jstring s) {
    char text[BUFSIZE], *v, *end;
    long version;
    if (!copy(env, s, text, sizeof text) || !(v = strstr(text, "&v="))) return UNKNOWN;
    if ((end = strchr(v + 3, '&'))) *end = '\0';
    return number(v + 3, MAX_VERSION, &version) ? known(version) : UNKNOWN;
}

JNI(jobject, bcookie_1get_1timestamp)(JNIEnv *env, jclass cls, jstring s) {
    cookie_t c;
    return load(env, s, &c, INVALID) ? date(env, c.id) : NULL;
}

JNI(jobject, bcookie_1get_1timestamp_1from_1browserID)(JNIEnv *env, jclass cls, jstring s) {
    char id[BROWSERID_LEN + 1];
    if (copy(env, s, id, sizeof id) && valid_id(id)) return date(env, id);
    throw_new(env, ILLEGAL, "malformed browser ID");
    return NULL;
}

JNI(jobject, bcookie_1get_1tenure)(JNIEnv *env, jclass cls, jstring s) {
    cookie_t c;
    if (!load(env, s, &c, INVALID)) return NULL;
    jclass big = (*env)->FindClass(env, "java/math/BigInteger");
    return (*env)->CallStaticObjectMethod(env, big, (*env)->GetStaticMethodID(env, big, "valueOf",
            "(J)Ljava/math/BigInteger;"), (jlong) (time(NULL) - created(c.id)));
}

JNI(jstring, bcookie_1get_1browserID)(JNIEnv *env, jclass cls, jstring s, jobject buffer) {
    cookie_t c;
    return load(env, s, &c, ILLEGAL) ? put(env, buffer, c.id) : NULL;
}

JNI(jstring, bcookie_1refresh)(JNIEnv *env, jclass cls, jobject buffer) {
    cookie_t c;
    jclass sb = (*env)->GetObjectClass(env, buffer);
    jstring s = (*env)->CallObjectMethod(env, buffer,
            (*env)->GetMethodID(env, sb, "toString", "()Ljava/lang/String;"));
    if (!load(env, s, &c, ILLEGAL)) return NULL;
    c.version = CURRENT;
    return store(env, &c, buffer, ILLEGAL);
}

static int valid_host(const char *h) {
    size_t n = strlen(h);
    return n > 0 && strspn(h, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-") == n
           && h[0] != '.' && h[n - 1] != '.' && !strstr(h, "..");
}

JNI(jstring, bcookie_1name)(JNIEnv *env, jclass cls, jstring host, jobject domain) {
    char h[256], out[258], *last, *previous;
    if (!copy(env, host, h, sizeof h) || !valid_host(h) || !(last = strrchr(h, '.'))) return NULL;
    *last = '\0';
    previous = strrchr(h, '.');
    *last = '.';
    snprintf(out, sizeof out, ".%s", previous ? previous + 1 : h);
    put(env, domain, out);
    return (*env)->NewStringUTF(env, COOKIE_NAME);
}

static int hex(char c) {
    return isdigit((unsigned char) c) ? c - '0' : tolower((unsigned char) c) - 'a' + 10;
}

static int decode(const char *s, edata_t *e) {
    while (*s) {
        const char *key = strchr(EDATA_KEYS, *s++);
        if (!key) return 0;
        char *value = e->value[key - EDATA_KEYS];
        size_t n = 0;
        for (; *s && *s != '.'; s += 2) {
            if (n == EDATA_VALUE_LEN || !isxdigit((unsigned char) s[0])
                    || !isxdigit((unsigned char) s[1])) return 0;
            if (!(value[n++] = (char) (hex(s[0]) * 16 + hex(s[1])))) return 0;
        }
        value[n] = '\0';
        if (*s) s++;
    }
    return 1;
}

static void encode(const edata_t *e, char *out) {
    char *p = out;
    for (int i = 0; i < EDATA_FIELDS; i++) {
        const unsigned char *v = (const unsigned char *) e->value[i];
        if (!*v) continue;
        if (p != out) *p++ = '.';
        *p++ = EDATA_KEYS[i];
        for (; *v; v++) p += sprintf(p, "%02x", *v);
    }
    *p = '\0';
}

JNI(jlong, bcookie_1get_1edata)(JNIEnv *env, jclass cls, jstring s) {
    cookie_t c;
    edata_t *e;
    if (!load(env, s, &c, NULL) || !(e = calloc(1, sizeof *e))) return 0;
    if (c.edata && !decode(c.edata, e)) {
        free(e);
        return 0;
    }
    return (jlong) (intptr_t) e;
}

JNI(void, bcookie_1destroy_1edata)(JNIEnv *env, jclass cls, jlong edata) {
    free((edata_t *) (intptr_t) edata);
}

JNI(jint, bcookie_1set_1edata)(JNIEnv *env, jclass cls, jstring s, jobject buffer, jlong edata) {
    cookie_t c;
    char encoded[EDATA_ENC_LEN + 1] = "";
    if (!load(env, s, &c, INVALID)) return FAILURE;
    if (edata) encode((edata_t *) (intptr_t) edata, encoded);
    c.edata = *encoded ? encoded : NULL;
    return store(env, &c, buffer, INVALID) ? SUCCESS : FAILURE;
}

/* The value of one edata field; throws InvalidBCookieException for no edata or an unknown key. */
static char *field(JNIEnv *env, jlong edata, jchar key) {
    const char *k = key > 0 && key < 128 ? strchr(EDATA_KEYS, key) : NULL;
    if (edata && k) return ((edata_t *) (intptr_t) edata)->value[k - EDATA_KEYS];
    throw_new(env, INVALID, edata ? "unknown edata key" : "no edata");
    return NULL;
}

JNI(jint, bcookie_1edata_1get_1field)(JNIEnv *env, jclass cls, jlong edata, jchar key, jobject val) {
    char *value = field(env, edata, key);
    if (!value) return FAILURE;
    put(env, val, value);
    return *value ? SUCCESS : FAILURE;
}

JNI(jint, bcookie_1edata_1set_1field)(JNIEnv *env, jclass cls, jlong edata, jchar key, jstring val) {
    char *value = field(env, edata, key);
    if (!value) return FAILURE;
    if (copy(env, val, value, EDATA_VALUE_LEN + 1)) return SUCCESS;
    throw_new(env, INVALID, "edata value is null or too long");
    return FAILURE;
}

JNI(jstring, bcookie_1set_1bucket)(JNIEnv *env, jclass cls, jstring s, jobject buffer, jint bucket) {
    cookie_t c;
    if (!load(env, s, &c, INVALID)) return NULL;
    if (bucket < 0 || bucket > MAX_BUCKET) {
        throw_new(env, INVALID, "bucket out of range");
        return NULL;
    }
    c.bucket = bucket;
    return store(env, &c, buffer, INVALID);
}

JNI(jint, bcookie_1bucket)(JNIEnv *env, jclass cls, jint function, jstring s) {
    cookie_t c;
    uint32_t h = function == HASH_FNV ? 2166136261u : function == HASH_LEGACY ? 0 : 5381;
    if (!load(env, s, &c, BUCKETING)) return BUCKET_FAILURE;
    if (c.bucket >= 0) return (jint) c.bucket;
    for (const char *p = c.id; *p; p++) {
        unsigned char ch = (unsigned char) *p;
        if (function == HASH_FNV) {
            h = (h ^ ch) * 16777619u; /* FNV-1a */
        } else if (function == HASH_LEGACY) {
            h = h * 31 + ch;
        } else {
            h = h * 33 ^ ch;
        }
    }
    return (jint) (h % (MAX_BUCKET + 1));
}
