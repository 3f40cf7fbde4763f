/* The simulated bank card of the native stand-ins (stubs/native), stand-in code written for this
 * project: one PBOC debit card whose data come from a small file (see standins.h). It answers the
 * APDUs sent to the microSD secure element (GTCUPAPI) and the frames of the SD reader channel
 * (solvetecJni send/recv, apdu/ScifCardReaderV1/V2). */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "standins.h"

static const unsigned char AID[] = { 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01 };
static const char PPSE[] = "2PAY.SYS.DDF01", LABEL[] = "DEBIT", ONE[] = "\1";
/* PDOL: TTQ, amount, other amount, country, TVR, currency, date, type, unpredictable number */
static const unsigned char PDOL[] = { 0x9F, 0x66, 4, 0x9F, 0x02, 6, 0x9F, 0x03, 6, 0x9F, 0x1A, 2,
	0x95, 5, 0x5F, 0x2A, 2, 0x9A, 3, 0x9C, 1, 0x9F, 0x37, 4 };
#define PDOL_DATA 33
static const unsigned char AIP[] = { 0x7C, 0x00 }, AFL[] = { 0x08, 1, 2, 0 };
/* the fixed header of the V2 reader frames (apdu/ScifCardReaderV2) */
static const unsigned char V2HEAD[32] = { 0x06, 0x0F, 0x19, 0x16, 0x1F, 0x16, 0x0C, 0x0B, 0x1F, 0x1F,
	0x18, 0x0E, 0x1A, 0x19, 0x03, 0x02, 0x1F, 0x0C, 0x04, 0x12, 0x16, 0x0F, 0x05, 0x0D, 0x06, 0x1B,
	0x0D, 0x15, 0x1A, 0x03, 0x1B, 0x12 };
static const unsigned char DEFAULT_ATR[] = { 0x3B, 0x68, 0x00, 0x00, 'S', 'T', 'A', 'N', 'D', 'I', 'N', '1' };

static struct {
	char path[512], pan[20], name[27], expiry[5];
	int loaded, atr_len, selected, pending_len;
	long long balance;
	unsigned atc;
	unsigned char ac_key[16], atr[33], pending[260];
} card;
static int t0; /* T=0 set on the device: answers with data wait for GET RESPONSE */

/* Reads the card file named by the setting; keeps the card's state while the file stays the same. */
int card_load(JNIEnv *env)
{
	char path[512] = "", line[512];
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jstring s = (*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "solvetec.card"));
	if (s) {
		const char *p = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(path, sizeof path, "%s", p);
		(*env)->ReleaseStringUTFChars(env, s, p);
	} else if (getenv("SOLVETEC_CARD")) {
		snprintf(path, sizeof path, "%s", getenv("SOLVETEC_CARD"));
	}
	if (card.loaded && !strcmp(path, card.path))
		return 1;
	FILE *f = *path ? fopen(path, "r") : NULL;
	memset(&card, 0, sizeof card);
	if (!f)
		return 0;
	int keylen = 0;
	while (fgets(line, sizeof line, f)) {
		char *v = strchr(line, '=');
		if (line[0] == '#' || !v)
			continue;
		*v++ = 0;
		v[strcspn(v, "\r\n")] = 0;
		if (!strcmp(line, "pan"))
			snprintf(card.pan, sizeof card.pan, "%s", v);
		else if (!strcmp(line, "name"))
			snprintf(card.name, sizeof card.name, "%s", v);
		else if (!strcmp(line, "expiry"))
			snprintf(card.expiry, sizeof card.expiry, "%s", v);
		else if (!strcmp(line, "balance"))
			card.balance = atoll(v);
		else if (!strcmp(line, "ac_key"))
			keylen = hex_to_bytes(v, card.ac_key, 16);
		else if (!strcmp(line, "atr"))
			card.atr_len = hex_to_bytes(v, card.atr, 33);
	}
	fclose(f);
	if (card.atr_len <= 0)
		memcpy(card.atr, DEFAULT_ATR, card.atr_len = sizeof DEFAULT_ATR);
	snprintf(card.path, sizeof card.path, "%s", path);
	card.loaded = strlen(card.pan) >= 12 && strspn(card.pan, "0123456789") == strlen(card.pan)
		&& strlen(card.expiry) == 4 && keylen == 16;
	return card.loaded;
}

/* The device's name: the card file's path. */
const char *card_path(void)
{
	return card.path;
}

void card_set_t0(int on)
{
	t0 = on;
}

/* Answer to reset: the card starts a new session. */
int card_atr(unsigned char *atr)
{
	card.selected = card.pending_len = 0;
	memcpy(atr, card.atr, card.atr_len);
	return card.atr_len;
}

/* Packs digits ('D' = the track 2 separator) two to a byte, padding with F. */
static int bcd(const char *s, unsigned char *out)
{
	int n = strlen(s);
	for (int i = 0; i < n; i++) {
		int v = s[i] == 'D' ? 13 : s[i] - '0';
		out[i / 2] = i % 2 ? (out[i / 2] & 0xF0) | v : v << 4 | 15;
	}
	return (n + 1) / 2;
}

/* The device's info: the card number. */
int card_info(unsigned char *info)
{
	return bcd(card.pan, info);
}

static int tlv(unsigned char *p, int tag, const void *v, int len)
{
	int i = 0;
	if (tag > 0xFF)
		p[i++] = tag >> 8;
	p[i++] = tag;
	p[i++] = len;
	memcpy(p + i, v, len);
	return i + len;
}

/* Puts a tag and length in front of the len bytes at p. */
static int wrap(unsigned char *p, int tag, int len)
{
	int h = (tag > 0xFF) + 1;
	memmove(p + h + 1, p, len);
	if (tag > 0xFF)
		p[0] = tag >> 8;
	p[h - 1] = tag;
	p[h] = len;
	return len + h + 1;
}

int card_apdu(JNIEnv *env, const unsigned char *c, int n, unsigned char *r)
{
	int len = 0, sw = 0x9000, lc = n > 5 ? c[4] : 0;
	const unsigned char *d = c + 5;
	unsigned char b[24];
	char s[48];
	if (n < 4 || (n > 5 && n < 5 + lc)) {
		sw = 0x6700;
	} else if (c[1] == 0xC0) { /* GET RESPONSE */
		if (!card.pending_len) {
			sw = 0x6985;
		} else if (n == 5 && c[4] && c[4] != card.pending_len - 2) {
			sw = 0x6C00 | (card.pending_len - 2);
		} else {
			memcpy(r, card.pending, len = card.pending_len);
			card.pending_len = 0;
			return len;
		}
	} else switch (c[0] << 8 | c[1]) {
	case 0x00A4: /* SELECT by name: the PPSE or the debit application */
		if (c[2] == 4 && lc == 14 && !memcmp(d, PPSE, 14)) {
			card.selected = 1;
			len = tlv(r, 0x84, PPSE, 14);
			int a = tlv(r + len, 0x4F, AID, 8);
			a += tlv(r + len + a, 0x50, LABEL, 5);
			a += tlv(r + len + a, 0x87, ONE, 1);
			a = wrap(r + len, 0xA5, wrap(r + len, 0xBF0C, wrap(r + len, 0x61, a)));
			len = wrap(r, 0x6F, len + a);
		} else if (c[2] == 4 && lc >= 5 && lc <= 8 && !memcmp(d, AID, lc)) {
			card.selected = 2;
			len = tlv(r, 0x84, AID, 8);
			int a = tlv(r + len, 0x50, LABEL, 5);
			a += tlv(r + len + a, 0x87, ONE, 1);
			a += tlv(r + len + a, 0x9F38, PDOL, sizeof PDOL);
			len = wrap(r, 0x6F, len + wrap(r + len, 0xA5, a));
		} else {
			card.selected = 0;
			sw = 0x6A82;
		}
		break;
	case 0x80A8: /* GET PROCESSING OPTIONS: offline approval (TC) within the balance, else ARQC */
		if (card.selected != 2) {
			sw = 0x6985;
		} else if (lc != PDOL_DATA + 2 || d[0] != 0x83 || d[1] != PDOL_DATA) {
			sw = 0x6700;
		} else {
			long long amount = 0;
			unsigned char cid = 0x80, in[40], ac[8];
			for (int i = 0; i < 6; i++)
				amount = amount * 100 + (d[6 + i] >> 4) * 10 + (d[6 + i] & 15);
			card.atc++;
			if (amount <= card.balance) {
				cid = 0x40;
				card.balance -= amount;
			}
			memcpy(in, d + 2, PDOL_DATA);
			memcpy(in + PDOL_DATA, AIP, 2);
			in[PDOL_DATA + 2] = card.atc >> 8;
			in[PDOL_DATA + 3] = card.atc;
			if (mac_x919(env, card.ac_key, in, PDOL_DATA + 4, ac) < 0) {
				sw = 0x6F00;
				break;
			}
			len = tlv(r, 0x82, AIP, 2);
			len += tlv(r + len, 0x94, AFL, 4);
			len += tlv(r + len, 0x9F36, in + PDOL_DATA + 2, 2);
			len += tlv(r + len, 0x9F27, &cid, 1);
			len += tlv(r + len, 0x9F26, ac, 8);
			len = wrap(r, 0x77, len);
		}
		break;
	case 0x00B2: /* READ RECORD, SFI 1: record 1 track 2 and holder name, record 2 PAN and expiry */
		if (card.selected != 2) {
			sw = 0x6985;
		} else if (c[3] != (1 << 3 | 4) || c[2] < 1 || c[2] > 2) {
			sw = 0x6A83;
		} else if (c[2] == 1) {
			snprintf(s, sizeof s, "%sD%s2200000", card.pan, card.expiry);
			len = tlv(r, 0x57, b, bcd(s, b));
			len = wrap(r, 0x70, len + tlv(r + len, 0x5F20, card.name, strlen(card.name)));
		} else {
			int y = atoi(card.expiry) / 100, m = atoi(card.expiry) % 100;
			len = tlv(r, 0x5A, b, bcd(card.pan, b));
			snprintf(s, sizeof s, "%s%02d", card.expiry, m == 2 ? 28 + !(y % 4) : 30 + ((m + m / 8) % 2));
			len = wrap(r, 0x70, len + tlv(r + len, 0x5F24, b, bcd(s, b)));
		}
		break;
	case 0x80CA: /* GET DATA: EC balance, ATC */
		if ((c[2] << 8 | c[3]) == 0x9F79) {
			snprintf(s, sizeof s, "%012lld", card.balance);
			len = tlv(r, 0x9F79, b, bcd(s, b));
		} else if ((c[2] << 8 | c[3]) == 0x9F36) {
			b[0] = card.atc >> 8;
			b[1] = card.atc;
			len = tlv(r, 0x9F36, b, 2);
		} else {
			sw = 0x6A88;
		}
		break;
	default:
		sw = c[0] == 0x00 || c[0] == 0x80 ? 0x6D00 : 0x6E00;
	}
	r[len] = sw >> 8;
	r[len + 1] = sw;
	if (t0 && len > 0) {
		memcpy(card.pending, r, card.pending_len = len + 2);
		r[0] = 0x61;
		r[1] = len;
		return 2;
	}
	return len + 2;
}

/* One reader frame (V1, or V2 behind the fixed header): seq, command, length, data, XOR. The
 * answer echoes seq, then status (0 = done), length, data, XOR. */
int card_frame(JNIEnv *env, const unsigned char *in, int n, unsigned char *out)
{
	int off = n >= 39 && !memcmp(in, V2HEAD, 32) ? 32 : 0, status = 0, dl = 0;
	if (n < off + 7)
		return 0;
	int cmd = in[off + 2] << 8 | in[off + 3], len = in[off + 4] << 8 | in[off + 5];
	unsigned char lrc = 0, *d = out + off + 6;
	for (int i = off; i < off + 6 + len && i < n; i++)
		lrc ^= in[i];
	if (off + 7 + len > n || lrc != in[off + 6 + len])
		status = 2;
	else switch (cmd) {
	case 1: /* info */
		dl = card_info(d);
		break;
	case 2: /* bind */
	case 3: /* unbind */
		break;
	case 257: /* disconnect */
		card.selected = 0;
		break;
	case 258: /* connect: the first two bytes start the sequence */
		random_bytes(d, 2);
		d[0] &= 0x0F;
		d[1] |= 1;
		dl = 2;
		card.selected = 0;
		break;
	case 259: /* ATR */
		dl = card_atr(d);
		break;
	case 260: /* APDU */
		dl = card_apdu(env, in + off + 6, len, d);
		break;
	default:
		status = 1;
	}
	memcpy(out, in, off + 2);
	out[off + 2] = status >> 8;
	out[off + 3] = status;
	out[off + 4] = dl >> 8;
	out[off + 5] = dl;
	lrc = 0;
	for (int i = off; i < off + 6 + dl; i++)
		lrc ^= out[i];
	out[off + 6 + dl] = lrc;
	return off + 7 + dl;
}
