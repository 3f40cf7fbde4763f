/* Cipher helpers of the native stand-ins (stubs/native): DES / 3DES through the JDK's
 * javax.crypto (called back through JNI), the ANSI X9.19 MAC and hex. See standins.h. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "standins.h"

int des_ecb(JNIEnv *env, const unsigned char *key, int keylen, int pad, const unsigned char *in,
            int n, unsigned char *out, int decrypt)
{
	unsigned char k[24];
	int tdes = keylen == 16, len = -1;
	memcpy(k, key, tdes ? 16 : 8);
	if (tdes)
		memcpy(k + 16, key, 8);
	jbyteArray jk = (*env)->NewByteArray(env, tdes ? 24 : 8);
	jbyteArray jin = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, jk, 0, tdes ? 24 : 8, (const jbyte *)k);
	(*env)->SetByteArrayRegion(env, jin, 0, n, (const jbyte *)in);
	jclass ks = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
	jobject spec = (*env)->NewObject(env, ks, (*env)->GetMethodID(env, ks, "<init>", "([BLjava/lang/String;)V"),
					 jk, (*env)->NewStringUTF(env, tdes ? "DESede" : "DES"));
	jclass cc = (*env)->FindClass(env, "javax/crypto/Cipher");
	char alg[32];
	strcpy(alg, tdes ? "DESede/ECB/" : "DES/ECB/");
	strcat(alg, pad ? "PKCS5Padding" : "NoPadding");
	jobject c = (*env)->CallStaticObjectMethod(env, cc, (*env)->GetStaticMethodID(env, cc, "getInstance",
				"(Ljava/lang/String;)Ljavax/crypto/Cipher;"), (*env)->NewStringUTF(env, alg));
	if (!(*env)->ExceptionCheck(env))
		(*env)->CallVoidMethod(env, c, (*env)->GetMethodID(env, cc, "init", "(ILjava/security/Key;)V"),
				       decrypt ? 2 : 1, spec);
	jbyteArray r = NULL;
	if (!(*env)->ExceptionCheck(env))
		r = (*env)->CallObjectMethod(env, c, (*env)->GetMethodID(env, cc, "doFinal", "([B)[B"), jin);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
	} else {
		len = (*env)->GetArrayLength(env, r);
		(*env)->GetByteArrayRegion(env, r, 0, len, (jbyte *)out);
	}
	memset(k, 0, sizeof k);
	return len;
}

int mac_x919(JNIEnv *env, const unsigned char *key16, const unsigned char *data, int n,
	     unsigned char mac[8])
{
	memset(mac, 0, 8);
	for (int i = 0; i < n || i == 0; i += 8) {
		for (int j = 0; j < 8 && i + j < n; j++)
			mac[j] ^= data[i + j];
		if (des_ecb(env, key16, 8, 0, mac, 8, mac, 0) < 0)
			return -1;
	}
	if (des_ecb(env, key16 + 8, 8, 0, mac, 8, mac, 1) < 0 || des_ecb(env, key16, 8, 0, mac, 8, mac, 0) < 0)
		return -1;
	return 0;
}

int hex_to_bytes(const char *hex, unsigned char *out, int max)
{
	int n = strlen(hex);
	if (n % 2 || n / 2 > max || strspn(hex, "0123456789abcdefABCDEF") != (size_t)n)
		return -1;
	for (int i = 0; i < n / 2; i++) {
		char b[3] = { hex[2 * i], hex[2 * i + 1], 0 };
		out[i] = (unsigned char)strtol(b, NULL, 16);
	}
	return n / 2;
}

void bytes_to_hex(const unsigned char *in, int n, char *out)
{
	static const char d[] = "0123456789ABCDEF";
	for (int i = 0; i < n; i++) {
		out[2 * i] = d[in[i] >> 4];
		out[2 * i + 1] = d[in[i] & 15];
	}
	out[2 * n] = 0;
}

void random_bytes(unsigned char *out, int n)
{
	FILE *f = fopen("/dev/urandom", "rb");
	if (!f || fread(out, 1, n, f) != (size_t)n)
		for (int i = 0; i < n; i++)
			out[i] = rand();
	if (f)
		fclose(f);
}
