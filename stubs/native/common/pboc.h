/*
 * Stand-in (shared by the stand-in libtoken and libemvandroid): a plain contactless PBOC read.
 * SELECT PPSE, SELECT the first AID, GET PROCESSING OPTIONS with the PDOL filled from the
 * terminal data, READ RECORD over the AFL. Every primitive tag of the card's answers, and the
 * terminal tags, go into a flat BER-TLV store.
 */
#ifndef PBOC_STANDIN_H
#define PBOC_STANDIN_H

#include <string.h>

typedef int (*apdu_fn)(void *ctx, const unsigned char *cmd, int clen, unsigned char *resp, int rmax);

typedef struct {
    unsigned char amount[6];   /* 9F02, BCD */
    unsigned char txntype;     /* 9C */
    unsigned char date[3];     /* 9A, YYMMDD */
    unsigned char time[3];     /* 9F21, HHMMSS */
    unsigned char un[4];       /* 9F37 */
} pboc_in;

typedef struct {
    unsigned char buf[2048];
    int len;
} tlv_store;

#define PBOC_OK 0
#define PBOC_ERR_TRANSMIT 0x3001
#define PBOC_ERR_NO_APP 0x3002
#define PBOC_ERR_GPO 0x3003
#define PBOC_ERR_RECORD 0x3004
#define PBOC_CANCELLED 0x3005

/* reads one BER tag and length; returns header size or -1 */
static int ber_head(const unsigned char *p, int len, unsigned int *tag, int *vlen, int *constructed) {
    int i = 0;
    if (len < 2) return -1;
    *constructed = (p[0] & 0x20) != 0;
    *tag = p[i++];
    if ((p[0] & 0x1f) == 0x1f) {
        do {
            if (i >= len) return -1;
            *tag = (*tag << 8) | p[i];
        } while (p[i++] & 0x80);
    }
    if (i >= len) return -1;
    if (p[i] == 0x81) {
        if (i + 1 >= len) return -1;
        *vlen = p[i + 1];
        i += 2;
    } else if (p[i] == 0x82) {
        if (i + 2 >= len) return -1;
        *vlen = (p[i + 1] << 8) | p[i + 2];
        i += 3;
    } else {
        *vlen = p[i++];
    }
    if (i + *vlen > len) return -1;
    return i;
}

static void store_put(tlv_store *s, unsigned int tag, const unsigned char *v, int vlen) {
    unsigned char head[8];
    int h = 0;
    if (tag > 0xffff) head[h++] = (tag >> 16) & 0xff;
    if (tag > 0xff) head[h++] = (tag >> 8) & 0xff;
    head[h++] = tag & 0xff;
    if (vlen > 127) head[h++] = 0x81;
    head[h++] = vlen & 0xff;
    if (s->len + h + vlen > (int) sizeof(s->buf)) return;
    memcpy(s->buf + s->len, head, h);
    memcpy(s->buf + s->len + h, v, vlen);
    s->len += h + vlen;
}

/* every primitive tag of p into the store, constructed ones opened */
static int store_all(tlv_store *s, const unsigned char *p, int len) {
    int i = 0;
    while (i < len) {
        unsigned int tag;
        int vlen, cons;
        int h;
        if (p[i] == 0x00 || p[i] == 0xff) { i++; continue; }
        h = ber_head(p + i, len - i, &tag, &vlen, &cons);
        if (h < 0) return -1;
        if (cons) {
            if (store_all(s, p + i + h, vlen) < 0) return -1;
        } else {
            store_put(s, tag, p + i + h, vlen);
        }
        i += h + vlen;
    }
    return 0;
}

/* the value of tag in a flat store, or NULL */
static const unsigned char *store_get(const tlv_store *s, unsigned int want, int *vlen) {
    int i = 0;
    while (i < s->len) {
        unsigned int tag;
        int l, cons;
        int h = ber_head(s->buf + i, s->len - i, &tag, &l, &cons);
        if (h < 0) return NULL;
        if (tag == want) { *vlen = l; return s->buf + i + h; }
        i += h + l;
    }
    return NULL;
}

static int send_apdu(apdu_fn fn, void *ctx, const unsigned char *cmd, int clen, unsigned char *resp, int *rlen) {
    int n = fn(ctx, cmd, clen, resp, 258);
    if (n < 2) return PBOC_ERR_TRANSMIT;
    if (resp[n - 2] != 0x90 || resp[n - 1] != 0x00) return -1;
    *rlen = n - 2;
    return PBOC_OK;
}

/* value of one terminal tag asked for by the PDOL */
static void pdol_value(const pboc_in *in, unsigned int tag, unsigned char *out, int len) {
    const unsigned char *v = NULL;
    int vl = 0;
    static const unsigned char ttq[4] = {0x26, 0x00, 0x00, 0x80};
    static const unsigned char cny[2] = {0x01, 0x56};
    memset(out, 0, len);
    switch (tag) {
        case 0x9F66: v = ttq; vl = 4; break;
        case 0x9F02: v = in->amount; vl = 6; break;
        case 0x9F1A: case 0x5F2A: v = cny; vl = 2; break;
        case 0x9A: v = in->date; vl = 3; break;
        case 0x9F21: v = in->time; vl = 3; break;
        case 0x9C: v = &in->txntype; vl = 1; break;
        case 0x9F37: v = in->un; vl = 4; break;
        default: break;
    }
    if (v) memcpy(out, v, vl < len ? vl : len);
}

static int pboc_read(apdu_fn fn, void *ctx, const pboc_in *in, tlv_store *out, volatile int *cancel) {
    static const unsigned char ppse[] = {0x00, 0xA4, 0x04, 0x00, 0x0E, '2', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.',
                                         'D', 'D', 'F', '0', '1', 0x00};
    unsigned char resp[260], cmd[261];
    int rlen, rc, vlen, i;
    tlv_store card;
    const unsigned char *v;
    unsigned char aid[16];
    int aidlen;

    memset(&card, 0, sizeof(card));
    out->len = 0;
    if ((rc = send_apdu(fn, ctx, ppse, sizeof(ppse), resp, &rlen)) != PBOC_OK)
        return rc == PBOC_ERR_TRANSMIT ? rc : PBOC_ERR_NO_APP;
    store_all(&card, resp, rlen);
    v = store_get(&card, 0x4F, &aidlen);
    if (!v || aidlen > 16) return PBOC_ERR_NO_APP;
    memcpy(aid, v, aidlen);
    if (*cancel) return PBOC_CANCELLED;

    /* SELECT AID */
    cmd[0] = 0x00; cmd[1] = 0xA4; cmd[2] = 0x04; cmd[3] = 0x00; cmd[4] = aidlen;
    memcpy(cmd + 5, aid, aidlen);
    cmd[5 + aidlen] = 0x00;
    memset(&card, 0, sizeof(card));
    if ((rc = send_apdu(fn, ctx, cmd, 6 + aidlen, resp, &rlen)) != PBOC_OK)
        return rc == PBOC_ERR_TRANSMIT ? rc : PBOC_ERR_NO_APP;
    store_all(&card, resp, rlen);
    if (*cancel) return PBOC_CANCELLED;

    /* GPO: 83 + PDOL data */
    {
        unsigned char data[128];
        int dlen = 0;
        const unsigned char *pdol = store_get(&card, 0x9F38, &vlen);
        i = 0;
        while (pdol && i < vlen) {
            unsigned int tag = pdol[i++];
            int l;
            if ((tag & 0x1f) == 0x1f && i < vlen) tag = (tag << 8) | pdol[i++];
            if (i >= vlen) break;
            l = pdol[i++];
            if (dlen + l > (int) sizeof(data)) break;
            pdol_value(in, tag, data + dlen, l);
            dlen += l;
        }
        cmd[0] = 0x80; cmd[1] = 0xA8; cmd[2] = 0x00; cmd[3] = 0x00; cmd[4] = dlen + 2;
        cmd[5] = 0x83; cmd[6] = dlen;
        memcpy(cmd + 7, data, dlen);
        cmd[7 + dlen] = 0x00;
        if ((rc = send_apdu(fn, ctx, cmd, 8 + dlen, resp, &rlen)) != PBOC_OK)
            return rc == PBOC_ERR_TRANSMIT ? rc : PBOC_ERR_GPO;
        store_all(&card, resp, rlen);
    }
    if (*cancel) return PBOC_CANCELLED;

    /* READ RECORD over the AFL */
    v = store_get(&card, 0x94, &vlen);
    if (v) {
        unsigned char afl[64];
        int afllen = vlen < 64 ? vlen : 64;
        memcpy(afl, v, afllen);
        for (i = 0; i + 4 <= afllen; i += 4) {
            int sfi = afl[i] >> 3, rec;
            for (rec = afl[i + 1]; rec <= afl[i + 2]; rec++) {
                unsigned char rr[5] = {0x00, 0xB2, 0x00, 0x00, 0x00};
                rr[2] = rec;
                rr[3] = (sfi << 3) | 4;
                if ((rc = send_apdu(fn, ctx, rr, 5, resp, &rlen)) != PBOC_OK)
                    return rc == PBOC_ERR_TRANSMIT ? rc : PBOC_ERR_RECORD;
                store_all(&card, resp, rlen);
                if (*cancel) return PBOC_CANCELLED;
            }
        }
    }
    if (!store_get(&card, 0x5A, &vlen) || !store_get(&card, 0x57, &vlen)) return PBOC_ERR_RECORD;

    /* terminal data */
    memcpy(out->buf, card.buf, card.len);
    out->len = card.len;
    store_put(out, 0x9F02, in->amount, 6);
    store_put(out, 0x9A, in->date, 3);
    store_put(out, 0x9F21, in->time, 3);
    store_put(out, 0x9C, &in->txntype, 1);
    store_put(out, 0x9F37, in->un, 4);
    {
        static const unsigned char cny[2] = {0x01, 0x56};
        static const unsigned char tvr[5] = {0, 0, 0, 0, 0};
        static const unsigned char zero6[6] = {0, 0, 0, 0, 0, 0};
        store_put(out, 0x5F2A, cny, 2);
        store_put(out, 0x9F1A, cny, 2);
        store_put(out, 0x95, tvr, 5);
        store_put(out, 0x9F03, zero6, 6);
    }
    return PBOC_OK;
}

/* field 55: the IC data tags in the usual order, from the store */
static int ic_data(const tlv_store *s, tlv_store *out) {
    static const unsigned int tags[] = {0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A, 0x9C, 0x9F02,
                                        0x5F2A, 0x82, 0x9F1A, 0x9F03, 0x84};
    unsigned int i;
    out->len = 0;
    for (i = 0; i < sizeof(tags) / sizeof(tags[0]); i++) {
        int l;
        const unsigned char *v = store_get(s, tags[i], &l);
        if (v) store_put(out, tags[i], v, l);
    }
    return out->len;
}

#endif
