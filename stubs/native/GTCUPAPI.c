/* Stand-in for libGTCUPAPI, the driver of the microSD secure element that
 * com.LorvaLia.GTCUPAPI.GTCUPAPI loads. Written for this project (stubs/native): one device, the
 * simulated card of card.c; no card file set up = no device, as on a phone without the card.
 * Each call leaves its result code in the object's errno field (0 = done). */
#include <string.h>
#include "standins.h"

#define ERR(x) (0x0F000000 + (x))
#define PARAM_ERROR ERR(0x0001)
#define BUFFER_SMALL ERR(0x0004)
#define NOT_READY ERR(0x0006)
#define STATE_ERROR ERR(0x000c)
#define NO_DEVICE ERR(0x0010)
#define OCCUPIED ERR(0x0111)
#define HANDLE 1

static int opened, bound, connected;
static unsigned char sc_key[16];

static void done(JNIEnv *env, jobject self, int code)
{
	jclass c = (*env)->GetObjectClass(env, self);
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, c, "errno", "I"), code);
}

/* 0 when the handle is open (and connected, when asked), else the code to report */
static int check(int h, int need_connected)
{
	if (h != HANDLE || !opened)
		return STATE_ERROR;
	return need_connected && !connected ? NOT_READY : 0;
}

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_LorvaLia_GTCUPAPI_GTCUPAPI_JNISDSC##name

F(jstring, GetSDKVersion)(JNIEnv *env, jobject self)
{
	done(env, self, 0);
	return (*env)->NewStringUTF(env, "standin-1.0");
}

F(jstring, ListDevs)(JNIEnv *env, jobject self, jstring oemKey)
{
	char list[520] = "";
	if (card_load(env))
		strcat(strcpy(list, card_path()), ";");
	done(env, self, 0);
	return (*env)->NewStringUTF(env, list);
}

F(jboolean, CheckDirectIO)(JNIEnv *env, jobject self, jstring devName)
{
	done(env, self, 0);
	return card_load(env) ? JNI_TRUE : JNI_FALSE;
}

F(jint, CreateIoFile)(JNIEnv *env, jobject self, jstring devName)
{
	done(env, self, card_load(env) ? 0 : NO_DEVICE);
	return 0;
}

F(jshort, GetCreateIoFileProgress)(JNIEnv *env, jobject self, jstring devName)
{
	int ok = card_load(env);
	done(env, self, ok ? 0 : NO_DEVICE);
	return ok ? 100 : 0;
}

F(jint, InitParams)(JNIEnv *env, jobject self, jint connectMode, jstring params)
{
	done(env, self, 0);
	return 0;
}

F(jint, DestroyParams)(JNIEnv *env, jobject self)
{
	done(env, self, 0);
	return 0;
}

F(void, SetParamSEProtocol)(JNIEnv *env, jobject self, jint protocol)
{
	card_set_t0(protocol == 0);
	done(env, self, 0);
}

F(void, SetParamSCKey)(JNIEnv *env, jobject self, jbyteArray key)
{
	int ok = key && (*env)->GetArrayLength(env, key) == 16;
	if (ok)
		(*env)->GetByteArrayRegion(env, key, 0, 16, (jbyte *)sc_key);
	done(env, self, ok ? 0 : PARAM_ERROR);
}

F(jint, OpenDevHandle)(JNIEnv *env, jobject self, jstring devName)
{
	int code = !card_load(env) ? NO_DEVICE : opened ? OCCUPIED : 0;
	opened |= !code;
	done(env, self, code);
	return code ? -1 : HANDLE;
}

F(jint, CloseDevHandle)(JNIEnv *env, jobject self, jint h)
{
	int code = check(h, 0);
	if (!code)
		opened = bound = connected = 0;
	done(env, self, code);
	return 0;
}

F(jint, Bind)(JNIEnv *env, jobject self, jint h)
{
	int code = check(h, 0);
	bound |= !code;
	done(env, self, code);
	return 0;
}

F(jint, Unbind)(JNIEnv *env, jobject self, jint h)
{
	int code = check(h, 0);
	if (!code)
		bound = 0;
	done(env, self, code);
	return 0;
}

F(jint, ConnectDev)(JNIEnv *env, jobject self, jint h, jint secureStatus)
{
	int code = check(h, 0) ? check(h, 0) : !bound ? STATE_ERROR : 0;
	connected |= !code;
	done(env, self, code);
	return 0;
}

F(jint, DisconnectDev)(JNIEnv *env, jobject self, jint h)
{
	int code = check(h, 0);
	if (!code)
		connected = 0;
	done(env, self, code);
	return 0;
}

F(jint, ResetCard)(JNIEnv *env, jobject self, jint h, jbyteArray atr, jint atrLen)
{
	unsigned char a[33];
	int code = check(h, 1), n = code ? 0 : card_atr(a);
	if (!code && n > atrLen)
		code = BUFFER_SMALL;
	if (!code)
		(*env)->SetByteArrayRegion(env, atr, 0, n, (jbyte *)a);
	done(env, self, code);
	return code ? 0 : n;
}

F(jint, PPS)(JNIEnv *env, jobject self, jint h, jbyte pps3, jbyteArray sam, jint samLen)
{
	int code = check(h, 1);
	done(env, self, code);
	return code ? 0 : (pps3 & 0xFF); /* the card takes the asked parameter and echoes it */
}

F(jint, PutKey)(JNIEnv *env, jobject self, jint h, jbyteArray key)
{
	int code = check(h, 0) ? check(h, 0) : !key || (*env)->GetArrayLength(env, key) != 16 ? PARAM_ERROR : 0;
	if (!code)
		(*env)->GetByteArrayRegion(env, key, 0, 16, (jbyte *)sc_key);
	done(env, self, code);
	return 0;
}

F(jint, GetFirmwareVer)(JNIEnv *env, jobject self, jint h, jbyteArray ver, jint verLen)
{
	int code = check(h, 0) ? check(h, 0) : verLen < 8 ? BUFFER_SMALL : 0;
	if (!code)
		(*env)->SetByteArrayRegion(env, ver, 0, 8, (const jbyte *)"01.00.00");
	done(env, self, code);
	return code ? 0 : 8;
}

F(jint, GetSDInfo)(JNIEnv *env, jobject self, jint h, jbyteArray info, jint infoLen)
{
	unsigned char d[16];
	int code = check(h, 0) ? check(h, 0) : !card_load(env) ? NO_DEVICE : 0, n = code ? 0 : card_info(d);
	if (!code && n > infoLen)
		code = BUFFER_SMALL;
	if (!code)
		(*env)->SetByteArrayRegion(env, info, 0, n, (jbyte *)d);
	done(env, self, code);
	return code ? 0 : n;
}

F(jint, TransmitEx)(JNIEnv *env, jobject self, jint h, jbyteArray in, jint inLen, jint rspCode,
		    jbyteArray out, jint outLen)
{
	unsigned char c[261], r[260];
	int code = check(h, 1) ? check(h, 1) : inLen > 261 ? PARAM_ERROR : 0, n = 0;
	if (!code) {
		(*env)->GetByteArrayRegion(env, in, 0, inLen, (jbyte *)c);
		n = card_apdu(env, c, inLen, r);
		if (n > outLen)
			code = BUFFER_SMALL;
		else
			(*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *)r);
	}
	done(env, self, code);
	return code ? 0 : n;
}
