/*
 * Stand-in for libtoken.so (the NFC card library behind com.hx.nfc.library.adapter.RAToken).
 * Plain: it drives the card through RADevice (connectDevice / transmitAPDU / disconnectDevice /
 * destroyResource), runs the contactless PBOC read of ../common/pboc.h and hands the card data
 * to the RATokenListener as a TLV list (tag size, tag, length, ASCII hex value).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include "../common/pboc.h"

static jobject g_listener;
static jobject g_device;
static jmethodID m_transmit, m_connect, m_disconnect, m_destroy;
static jmethodID m_onReturn, m_onError, m_onCancel;
static volatile int g_cancel;
static volatile int g_reading;

static void release(JNIEnv *env) {
    if (g_listener) (*env)->DeleteGlobalRef(env, g_listener);
    if (g_device) (*env)->DeleteGlobalRef(env, g_device);
    g_listener = NULL;
    g_device = NULL;
}

JNIEXPORT jlong JNICALL Java_com_hx_nfc_library_adapter_RAToken_RAToken_1Init(JNIEnv *env, jobject thiz,
                                                                                jobject context, jobject listener) {
    jclass dc, lc;
    jmethodID ctor;
    jobject dev;
    release(env);
    dc = (*env)->FindClass(env, "com/hx/nfc/library/adapter/RADevice");
    if (!dc) return 1;
    ctor = (*env)->GetMethodID(env, dc, "<init>", "(Landroid/content/Context;)V");
    m_transmit = (*env)->GetMethodID(env, dc, "transmitAPDU", "([BI[BI)I");
    m_connect = (*env)->GetMethodID(env, dc, "connectDevice", "(Landroid/content/Intent;)I");
    m_disconnect = (*env)->GetMethodID(env, dc, "disconnectDevice", "()I");
    m_destroy = (*env)->GetMethodID(env, dc, "destroyResource", "()I");
    if (!ctor || !m_transmit || !m_connect || !m_disconnect || !m_destroy) return 1;
    dev = (*env)->NewObject(env, dc, ctor, context);
    if (!dev) return 1;
    lc = (*env)->GetObjectClass(env, listener);
    m_onReturn = (*env)->GetMethodID(env, lc, "onReturnCardInfo", "([BI)V");
    m_onError = (*env)->GetMethodID(env, lc, "onError", "(I)V");
    m_onCancel = (*env)->GetMethodID(env, lc, "onCancelCard", "()V");
    if (!m_onReturn || !m_onError || !m_onCancel) return 1;
    g_device = (*env)->NewGlobalRef(env, dev);
    g_listener = (*env)->NewGlobalRef(env, listener);
    g_cancel = 0;
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_hx_nfc_library_adapter_RAToken_RAToken_1Connect(JNIEnv *env, jobject thiz,
                                                                                   jobject intent) {
    if (!g_device) return 1;
    return (*env)->CallIntMethod(env, g_device, m_connect, intent);
}

JNIEXPORT jlong JNICALL Java_com_hx_nfc_library_adapter_RAToken_RAToken_1DisConnect(JNIEnv *env, jobject thiz) {
    if (!g_device) return 1;
    return (*env)->CallIntMethod(env, g_device, m_disconnect);
}

JNIEXPORT jlong JNICALL Java_com_hx_nfc_library_adapter_RAToken_RAToken_1CancelReadTag(JNIEnv *env, jobject thiz) {
    if (!g_reading) return 1;
    g_cancel = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_hx_nfc_library_adapter_RAToken_RAToken_1Free(JNIEnv *env, jobject thiz) {
    if (g_device) (*env)->CallIntMethod(env, g_device, m_destroy);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    release(env);
}

/* APDU through RADevice.transmitAPDU, with a full-size send buffer as a reader library passes */
static int transmit(void *ctx, const unsigned char *cmd, int clen, unsigned char *resp, int rmax) {
    JNIEnv *env = (JNIEnv *) ctx;
    jbyteArray send = (*env)->NewByteArray(env, 261);
    jbyteArray recv = (*env)->NewByteArray(env, rmax);
    int n;
    (*env)->SetByteArrayRegion(env, send, 0, clen, (const jbyte *) cmd);
    n = (*env)->CallIntMethod(env, g_device, m_transmit, send, clen, recv, rmax);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        n = -1;
    }
    if (n > 0) (*env)->GetByteArrayRegion(env, recv, 0, n, (jbyte *) resp);
    (*env)->DeleteLocalRef(env, send);
    (*env)->DeleteLocalRef(env, recv);
    return n;
}

/* one item of the list handed to the listener: tag size, tag, length, value as ASCII hex */
static int put_item(unsigned char *out, int off, int max, unsigned int tag, const unsigned char *v, int vlen) {
    static const char hex[] = "0123456789ABCDEF";
    int tlen = tag > 0xff ? 2 : 1, i, hl = vlen * 2;
    if (off + 1 + tlen + 3 + hl > max) return off;
    out[off++] = tlen;
    if (tlen == 2) out[off++] = (tag >> 8) & 0xff;
    out[off++] = tag & 0xff;
    if (hl > 255) { out[off++] = 0x82; out[off++] = (hl >> 8) & 0xff; out[off++] = hl & 0xff; }
    else if (hl > 127) { out[off++] = 0x81; out[off++] = hl; }
    else out[off++] = hl;
    for (i = 0; i < vlen; i++) {
        out[off++] = hex[v[i] >> 4];
        out[off++] = hex[v[i] & 0x0f];
    }
    return off;
}

static void copy_in(JNIEnv *env, jbyteArray a, int alen, unsigned char *dst, int dlen) {
    memset(dst, 0, dlen);
    if (!a) return;
    if (alen > (*env)->GetArrayLength(env, a)) alen = (*env)->GetArrayLength(env, a);
    if (alen > dlen) {
        /* right-aligned: keep the last dlen bytes */
        jbyte tmp[16];
        if (alen > 16) alen = 16;
        (*env)->GetByteArrayRegion(env, a, 0, alen, tmp);
        memcpy(dst, tmp + alen - dlen, dlen);
    } else {
        (*env)->GetByteArrayRegion(env, a, 0, alen, (jbyte *) (dst + dlen - alen));
    }
}

JNIEXPORT jlong JNICALL Java_com_hx_nfc_library_adapter_RAToken_RAToken_1PBOC(
        JNIEnv *env, jobject thiz, jbyteArray amount, jint amountLen, jbyteArray type, jint typeLen,
        jbyteArray data1, jint data1Len, jbyteArray data2, jint data2Len, jbyteArray counter, jint counterLen) {
    pboc_in in;
    tlv_store store, ic;
    unsigned char out[2048];
    int rc, off = 0, l;
    const unsigned char *v;
    static const unsigned int tags[] = {0x5A, 0x57, 0x5F24, 0x5F34};
    unsigned int i;
    jbyteArray buf;

    if (!g_device || !g_listener) return 1;
    copy_in(env, amount, amountLen, in.amount, 6);
    copy_in(env, type, typeLen, &in.txntype, 1);
    copy_in(env, data1, data1Len, in.date, 3);
    copy_in(env, data2, data2Len, in.time, 3);
    /* unpredictable number: the operation counter and the time's seconds */
    copy_in(env, counter, counterLen, in.un, 2);
    in.un[2] = in.time[1];
    in.un[3] = in.time[2];

    g_cancel = 0;
    g_reading = 1;
    rc = pboc_read(transmit, env, &in, &store, &g_cancel);
    g_reading = 0;
    if (rc == PBOC_CANCELLED) {
        (*env)->CallVoidMethod(env, g_listener, m_onCancel);
        return rc;
    }
    if (rc != PBOC_OK) {
        (*env)->CallVoidMethod(env, g_listener, m_onError, rc);
        return rc;
    }
    for (i = 0; i < sizeof(tags) / sizeof(tags[0]); i++) {
        v = store_get(&store, tags[i], &l);
        if (v) off = put_item(out, off, sizeof(out), tags[i], v, l);
    }
    if (ic_data(&store, &ic) > 0) off = put_item(out, off, sizeof(out), 0x55, ic.buf, ic.len);
    buf = (*env)->NewByteArray(env, off);
    (*env)->SetByteArrayRegion(env, buf, 0, off, (const jbyte *) out);
    (*env)->CallVoidMethod(env, g_listener, m_onReturn, buf, off);
    return 0;
}
