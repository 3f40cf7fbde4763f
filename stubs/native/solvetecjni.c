/* Stand-in for libsolvetecjni, the native part of com.cn.solvetec.jni.solvetecJni (library name
 * from the string resource froadjni_loadlibary). Written for this project (stubs/native): the
 * cipher, PIN block, MAC and session keys of the key scheme in standins.h, the SD reader channel
 * to the simulated card of card.c, and the app's signature check, asked of the app itself. */
#include <string.h>
#include "standins.h"

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_cn_solvetec_jni_solvetecJni_##name

static unsigned char pk[16], mk[16], tpk[16], tak[16];
static int have_session, have_trans;
static unsigned char reply[512];
static int reply_len;

static jstring hex_string(JNIEnv *env, const unsigned char *b, int n)
{
	char h[2 * 512 + 1];
	bytes_to_hex(b, n, h);
	return (*env)->NewStringUTF(env, h);
}

static void forget(void)
{
	memset(pk, 0, 16);
	memset(mk, 0, 16);
	memset(tpk, 0, 16);
	memset(tak, 0, 16);
	have_session = have_trans = 0;
}

F(void, init)(JNIEnv *env, jclass cls)
{
	forget();
}

F(void, setJniLog)(JNIEnv *env, jclass cls, jint level)
{
}

F(jboolean, checkIsDebug)(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

F(jstring, encrypt)(JNIEnv *env, jclass cls, jstring str)
{
	unsigned char key[16], out[512];
	const char *s = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	int n = s && strlen(s) < 500 ? (int)strlen(s) : -1;
	hex_to_bytes(KL_HEX, key, 16);
	if (n >= 0)
		n = des_ecb(env, key, 16, 1, (const unsigned char *)s, n, out, 0);
	if (s)
		(*env)->ReleaseStringUTFChars(env, str, s);
	return n < 0 ? NULL : hex_string(env, out, n);
}

F(jstring, decrypt)(JNIEnv *env, jclass cls, jstring str)
{
	unsigned char key[16], in[512], out[520];
	const char *s = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	int n = s ? hex_to_bytes(s, in, sizeof in) : -1;
	if (s)
		(*env)->ReleaseStringUTFChars(env, str, s);
	hex_to_bytes(KL_HEX, key, 16);
	if (n > 0 && n % 8 == 0)
		n = des_ecb(env, key, 16, 1, in, n, out, 1);
	else
		n = -1;
	if (n < 0)
		return NULL;
	out[n] = 0;
	return (*env)->NewStringUTF(env, (char *)out);
}

F(jint, setSessionKeys)(JNIEnv *env, jclass cls, jstring pin, jstring mac)
{
	unsigned char km[16], p[16], m[16];
	const char *ps = pin ? (*env)->GetStringUTFChars(env, pin, NULL) : NULL;
	const char *ms = mac ? (*env)->GetStringUTFChars(env, mac, NULL) : NULL;
	int ok = ps && ms && hex_to_bytes(ps, p, 16) == 16 && hex_to_bytes(ms, m, 16) == 16;
	if (ps)
		(*env)->ReleaseStringUTFChars(env, pin, ps);
	if (ms)
		(*env)->ReleaseStringUTFChars(env, mac, ms);
	forget();
	hex_to_bytes(KM_HEX, km, 16);
	if (!ok || des_ecb(env, km, 16, 0, p, 16, pk, 1) < 0 || des_ecb(env, km, 16, 0, m, 16, mk, 1) < 0)
		return -1;
	have_session = 1;
	return 0;
}

F(void, clearSessionKeys)(JNIEnv *env, jclass cls)
{
	forget();
}

/* key = 3DES(base, R) || 3DES(base, R xor FF..FF) */
static int derive(JNIEnv *env, const unsigned char *base, const unsigned char *r, unsigned char *key)
{
	unsigned char in[16];
	for (int i = 0; i < 8; i++) {
		in[i] = r[i];
		in[8 + i] = ~r[i];
	}
	return des_ecb(env, base, 16, 0, in, 16, key, 0);
}

F(jstring, initTransactionKeys)(JNIEnv *env, jclass cls, jint flg)
{
	unsigned char r[8] = { flg >> 24, flg >> 16, flg >> 8, flg };
	random_bytes(r + 4, 4);
	have_trans = have_session && derive(env, pk, r, tpk) >= 0 && derive(env, mk, r, tak) >= 0;
	return have_trans ? hex_string(env, r, 8) : (*env)->NewStringUTF(env, "0");
}

/* PIN block of Util/EncodeUtil.buildPinBytes under TPK */
F(jstring, pinEncrypt)(JNIEnv *env, jclass cls, jstring pan)
{
	char block[33];
	unsigned char b[16], e[16];
	const char *pin = pan ? (*env)->GetStringUTFChars(env, pan, NULL) : NULL;
	int n = pin ? strlen(pin) : 0, len = (n + 2 + 15) / 16 * 16;
	int ok = have_trans && n >= 1 && n <= 30 && strspn(pin, "0123456789") == (size_t)n;
	if (ok) {
		snprintf(block, sizeof block, "%02X%s", n, pin);
		memset(block + n + 2, 'F', len - n - 2);
		block[len] = 0;
		hex_to_bytes(block, b, 16);
		ok = des_ecb(env, tpk, 16, 0, b, len / 2, e, 0) > 0;
	}
	if (pin)
		(*env)->ReleaseStringUTFChars(env, pan, pin);
	return ok ? hex_string(env, e, len / 2) : (*env)->NewStringUTF(env, "0");
}

/* ANSI X9.19 MAC under TAK over hex data; its first 4 bytes */
F(jstring, calcMAC)(JNIEnv *env, jclass cls, jstring str)
{
	unsigned char d[2048], mac[8];
	const char *s = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	int n = s ? hex_to_bytes(s, d, sizeof d) : -1;
	if (s)
		(*env)->ReleaseStringUTFChars(env, str, s);
	if (!have_trans || n < 0 || mac_x919(env, tak, d, n, mac) < 0)
		return (*env)->NewStringUTF(env, "0");
	return hex_string(env, mac, 4);
}

/* The app's signature check. The app is asked for its signing certificate (getString) and, in
 * the formal check, the digest of its package (go); che compares each with the genuine value.
 * This stand-in holds no genuine value, so it hands che none: nothing matches, and the app is
 * told to leave (out), whatever signature it carries. */
static void check_sign(JNIEnv *env, jobject self, int formal)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jmethodID che = (*env)->GetMethodID(env, c, "che", "(Ljava/lang/String;Ljava/lang/String;)I");
	jobject cert = (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, c, "getString", "()Ljava/lang/String;"));
	int ok = (*env)->CallIntMethod(env, self, che, cert, NULL) == 1;
	if (ok && formal) {
		jobject apk = (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, c, "go", "()Ljava/lang/String;"));
		ok = (*env)->CallIntMethod(env, self, che, apk, NULL) == 1;
	}
	if (!ok)
		(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, c, "out", "()V"));
}

F(void, checkSignFormal)(JNIEnv *env, jobject self)
{
	check_sign(env, self, 1);
}

F(void, checkSignDev)(JNIEnv *env, jobject self)
{
	check_sign(env, self, 0);
}

/* The reader channel: a frame written to the reader file is answered by the card; with no card
 * set up the file just holds what was written. */
F(void, send)(JNIEnv *env, jobject self, jstring caId, jint a, jbyteArray frame)
{
	unsigned char in[512];
	int n = frame ? (*env)->GetArrayLength(env, frame) : 0;
	if (n > (int)sizeof in)
		n = sizeof in;
	if (n)
		(*env)->GetByteArrayRegion(env, frame, 0, n, (jbyte *)in);
	if (card_load(env)) {
		reply_len = card_frame(env, in, n, reply);
	} else {
		memcpy(reply, in, n);
		reply_len = n;
	}
}

F(jbyteArray, recv)(JNIEnv *env, jobject self, jstring caId, jint a, jint t)
{
	jbyteArray r = (*env)->NewByteArray(env, sizeof reply);
	(*env)->SetByteArrayRegion(env, r, 0, reply_len, (jbyte *)reply);
	return r;
}
