/*
 * Stand-in for libemvandroid.so, the phone-side EMV kernel behind
 * com.melvelia.ky.libpboc.EmvL2. Plain: AIDs, CAPKs, terminal and ICC settings are kept in
 * memory; startPBOC runs the contactless PBOC read of ../common/pboc.h, sending each APDU as hex
 * through FetchDataDeal.getInstance().jniApduIC (which goes to the card in the reader) and returns
 * the card data as BER-TLV; getIccReadTLV answers the asked tags from that read.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include "../common/pboc.h"

#define MAX_ITEMS 16
static int aid_count, capk_count;
static unsigned char terminal[512];
static int terminal_len;
static unsigned char icc_config[512];
static int icc_config_len;
static char app_id[64];
static tlv_store last_read;
static tlv_store ec_log;

JNIEXPORT jint JNICALL Java_com_melvelia_ky_libpboc_EmvL2_DealPlainTrack(JNIEnv *env, jclass c, jbyteArray keyIndex,
        jint direct, jbyte encrypt, jbyteArray track, jbyteArray trackLen, jboolean isTransflow) {
    /* plain track: nothing to encrypt, the length is left as given */
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melvelia_ky_libpboc_EmvL2_setIccConfigTLV(JNIEnv *env, jclass c, jbyteArray cfg,
        jbyteArray asx, jint n) {
    if (!cfg || n < 0 || n > (jint) sizeof(icc_config) || n > (*env)->GetArrayLength(env, cfg)) return -1;
    (*env)->GetByteArrayRegion(env, cfg, 0, n, (jbyte *) icc_config);
    icc_config_len = n;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melvelia_ky_libpboc_EmvL2_setAid(JNIEnv *env, jclass c, jbyteArray aid, jint n) {
    if (!aid || n <= 0 || aid_count >= MAX_ITEMS) return -1;
    aid_count++;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melvelia_ky_libpboc_EmvL2_setCapk(JNIEnv *env, jclass c, jbyteArray capk, jint n) {
    if (!capk || n <= 0 || capk_count >= MAX_ITEMS) return -1;
    capk_count++;
    return 0;
}

JNIEXPORT void JNICALL Java_com_melvelia_ky_libpboc_EmvL2_delAllAid(JNIEnv *env, jclass c) {
    aid_count = 0;
}

JNIEXPORT void JNICALL Java_com_melvelia_ky_libpboc_EmvL2_delAllCapk(JNIEnv *env, jclass c) {
    capk_count = 0;
}

JNIEXPORT jint JNICALL Java_com_melvelia_ky_libpboc_EmvL2_setTerminalAttribute(JNIEnv *env, jclass c,
        jbyteArray data, jint n) {
    if (!data || n < 0 || n > (jint) sizeof(terminal) || n > (*env)->GetArrayLength(env, data)) return -1;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) terminal);
    terminal_len = n;
    return 0;
}

JNIEXPORT void JNICALL Java_com_melvelia_ky_libpboc_EmvL2_setAppId(JNIEnv *env, jclass c, jstring id) {
    const char *s;
    if (!id) { app_id[0] = 0; return; }
    s = (*env)->GetStringUTFChars(env, id, NULL);
    strncpy(app_id, s, sizeof(app_id) - 1);
    (*env)->ReleaseStringUTFChars(env, id, s);
}

static jbyteArray to_array(JNIEnv *env, const unsigned char *p, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
    return a;
}

/* the tags listed in pData (BER tags back to back), as TLV from the last read */
JNIEXPORT jbyteArray JNICALL Java_com_melvelia_ky_libpboc_EmvL2_getIccReadTLV(JNIEnv *env, jclass c, jbyteArray pData,
        jboolean bFormat) {
    unsigned char tags[256];
    tlv_store out;
    int n, i = 0;
    out.len = 0;
    if (!pData) return to_array(env, last_read.buf, last_read.len);
    n = (*env)->GetArrayLength(env, pData);
    if (n > (int) sizeof(tags)) n = sizeof(tags);
    (*env)->GetByteArrayRegion(env, pData, 0, n, (jbyte *) tags);
    while (i < n) {
        unsigned int tag = tags[i++];
        const unsigned char *v;
        int l;
        if ((tag & 0x1f) == 0x1f && i < n) tag = (tag << 8) | tags[i++];
        v = store_get(&last_read, tag, &l);
        if (v) store_put(&out, tag, v, l);
    }
    return to_array(env, out.buf, out.len);
}

JNIEXPORT jint JNICALL Java_com_melvelia_ky_libpboc_EmvL2_transFlow1(JNIEnv *env, jclass c, jbyteArray pData, jint n,
        jboolean forceOnline) {
    /* 0: go online (the plain kernel makes no offline decision) */
    return last_read.len > 0 ? 0 : -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvelia_ky_libpboc_EmvL2_secondAuthorize(JNIEnv *env, jclass c, jbyteArray pData,
        jint n) {
    /* the issuer data is taken as it is: returned unchanged as the script result */
    jbyteArray out;
    jbyte buf[512];
    if (!pData || n <= 0) return (*env)->NewByteArray(env, 0);
    if (n > (jint) sizeof(buf)) n = sizeof(buf);
    (*env)->GetByteArrayRegion(env, pData, 0, n, buf);
    out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, buf);
    return out;
}

/* APDU as hex through FetchDataDeal.jniApduIC; the answer comes back as hex, "-1" on failure */
static int bridge(void *ctx, const unsigned char *cmd, int clen, unsigned char *resp, int rmax) {
    JNIEnv *env = (JNIEnv *) ctx;
    static const char hex[] = "0123456789ABCDEF";
    char h[600];
    int i, n;
    jclass fc;
    jmethodID gi, ap;
    jobject fd;
    jstring arg, ret;
    const char *r;
    for (i = 0; i < clen && i < 290; i++) {
        h[i * 2] = hex[cmd[i] >> 4];
        h[i * 2 + 1] = hex[cmd[i] & 0x0f];
    }
    h[i * 2] = 0;
    fc = (*env)->FindClass(env, "com/melvelia/ky/libpboc/fetchdata/FetchDataDeal");
    if (!fc) { (*env)->ExceptionClear(env); return -1; }
    gi = (*env)->GetStaticMethodID(env, fc, "getInstance", "()Lcom/melvelia/ky/libpboc/fetchdata/FetchDataDeal;");
    ap = (*env)->GetMethodID(env, fc, "jniApduIC", "(Ljava/lang/String;)Ljava/lang/String;");
    fd = (*env)->CallStaticObjectMethod(env, fc, gi);
    arg = (*env)->NewStringUTF(env, h);
    ret = (jstring) (*env)->CallObjectMethod(env, fd, ap, arg);
    if ((*env)->ExceptionCheck(env) || !ret) { (*env)->ExceptionClear(env); return -1; }
    r = (*env)->GetStringUTFChars(env, ret, NULL);
    n = (int) strlen(r) / 2;
    if (strcmp(r, "-1") == 0 || n > rmax) n = -1;
    for (i = 0; i < n; i++) {
        unsigned int b;
        sscanf(r + i * 2, "%2x", &b);
        resp[i] = (unsigned char) b;
    }
    (*env)->ReleaseStringUTFChars(env, ret, r);
    return n;
}

/* pData: the transaction TLV (9F02 amount, 9C type, 9A date ...); returns the card data TLV */
JNIEXPORT jbyteArray JNICALL Java_com_melvelia_ky_libpboc_EmvL2_startPBOC(JNIEnv *env, jclass c, jbyteArray pData,
        jint pLen, jboolean isAsy, jbyteArray cvResult) {
    pboc_in in;
    tlv_store given;
    volatile int cancel = 0;
    const unsigned char *v;
    int l, rc;
    time_t now = time(NULL);
    struct tm *t = localtime(&now);

    memset(&in, 0, sizeof(in));
    memset(&given, 0, sizeof(given));
    if (pData && pLen > 0 && pLen <= (jint) sizeof(given.buf)) {
        (*env)->GetByteArrayRegion(env, pData, 0, pLen, (jbyte *) given.buf);
        given.len = pLen;
    }
#define BCD(x) ((unsigned char) ((((x) / 10) << 4) | ((x) % 10)))
    in.date[0] = BCD(t->tm_year % 100); in.date[1] = BCD(t->tm_mon + 1); in.date[2] = BCD(t->tm_mday);
    in.time[0] = BCD(t->tm_hour); in.time[1] = BCD(t->tm_min); in.time[2] = BCD(t->tm_sec);
    in.un[0] = (unsigned char) (now >> 24); in.un[1] = (unsigned char) (now >> 16);
    in.un[2] = (unsigned char) (now >> 8); in.un[3] = (unsigned char) now;
    if ((v = store_get(&given, 0x9F02, &l)) && l == 6) memcpy(in.amount, v, 6);
    if ((v = store_get(&given, 0x9C, &l)) && l == 1) in.txntype = v[0];
    if ((v = store_get(&given, 0x9A, &l)) && l == 3) memcpy(in.date, v, 3);

    rc = pboc_read(bridge, env, &in, &last_read, &cancel);
    if (cvResult && (*env)->GetArrayLength(env, cvResult) > 0) {
        jbyte r = (jbyte) (rc == PBOC_OK ? 0 : 1);
        (*env)->SetByteArrayRegion(env, cvResult, 0, 1, &r);
    }
    if (rc != PBOC_OK) {
        last_read.len = 0;
        return (*env)->NewByteArray(env, 0);
    }
    return to_array(env, last_read.buf, last_read.len);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvelia_ky_libpboc_EmvL2_readEcLog(JNIEnv *env, jclass c, jboolean bLoadKey) {
    return to_array(env, ec_log.buf, ec_log.len);
}

JNIEXPORT void JNICALL Java_com_melvelia_ky_libpboc_EmvL2_clearLog(JNIEnv *env, jclass c) {
    ec_log.len = 0;
}
