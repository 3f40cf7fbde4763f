/* Stand-in for libsolvetec-keyboard, the native part of the secure keypad
 * (com.cn.solvetec.keyboard.SolvetecKeyboard, laid out by PswdKeyboard). Written for this project
 * (stubs/native): it gives the key table, maps each pressed key (its tag) to its character and
 * keeps the typed password here; PswdEntity carries it XOR a random passkey, and pinEncrypt gives
 * the typed text back to the app. */
#include <string.h>
#include "standins.h"

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_cn_solvetec_keyboard_SolvetecKeyboard_##name

/* PswdKeyboard reads 0-9 as the number pad (1-9, then 0), 10-35 as the letter rows, 36-67 as
 * the symbol keys. */
static const char KEYS[] = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM"
			   "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
enum { FAILED = -1, TOO_LONG = -2, SHIFT = -5, NUMBER = -6, ENG = -7, BACK = -8, OK = -9, SYMBOLS = -10 };

static char typed[64];
static int count, max_len = 63;

/* Returns the count of typed characters, or TOO_LONG at the length limit. */
static int type(char c)
{
	if (count >= max_len)
		return TOO_LONG;
	typed[count++] = c;
	return count;
}

static int back(void)
{
	if (count > 0)
		typed[--count] = 0;
	return BACK;
}

F(jstring, initKeyboard)(JNIEnv *env, jobject self, jint minLength, jint maxLength)
{
	memset(typed, 0, sizeof typed);
	count = 0;
	max_len = maxLength > 0 && maxLength < 63 ? maxLength : 63;
	return (*env)->NewStringUTF(env, KEYS);
}

/* number pads: digits 0-8 and 11, letters 9 / 32, back 10, OK 12, symbols 13 / 30, numbers 21 */
F(jint, keyClickIndex)(JNIEnv *env, jobject self, jint tag)
{
	if (tag >= 0 && tag <= 8)
		return type(KEYS[tag]);
	switch (tag) {
	case 11: return type(KEYS[9]);
	case 9: case 32: return ENG;
	case 10: return back();
	case 12: return OK;
	case 13: case 30: return SYMBOLS;
	case 21: return NUMBER;
	}
	return FAILED;
}

/* letter pads: letters 0-19 and 22-27, shift 20, numbers 21, back 28, OK 29, symbols 30, letters 32 */
static int letter(int tag, int upper)
{
	int i = tag >= 0 && tag <= 19 ? tag : tag >= 22 && tag <= 27 ? tag - 2 : -1;
	if (i >= 0)
		return type(upper ? KEYS[10 + i] : KEYS[10 + i] - 'A' + 'a');
	switch (tag) {
	case 20: return SHIFT;
	case 21: return NUMBER;
	case 28: return back();
	case 29: return OK;
	case 30: return SYMBOLS;
	case 32: return ENG;
	}
	return FAILED;
}

F(jint, engKeyClickIndex)(JNIEnv *env, jobject self, jint tag)
{
	return letter(tag, 0);
}

F(jint, BigEngKeyClickIndex)(JNIEnv *env, jobject self, jint tag)
{
	return letter(tag, 1);
}

/* symbol pad: symbols 0-31, back 32, numbers 33, letters 34, OK 35 */
F(jint, specialCharClickIndex)(JNIEnv *env, jobject self, jint tag)
{
	if (tag >= 0 && tag <= 31)
		return type(KEYS[36 + tag]);
	switch (tag) {
	case 32: return back();
	case 33: return NUMBER;
	case 34: return ENG;
	case 35: return OK;
	}
	return FAILED;
}

static jcharArray chars(JNIEnv *env, const unsigned char *s, int n)
{
	jchar c[64];
	for (int i = 0; i < n; i++)
		c[i] = s[i];
	jcharArray a = (*env)->NewCharArray(env, n);
	(*env)->SetCharArrayRegion(env, a, 0, n, c);
	return a;
}

F(jobject, getPassEntity)(JNIEnv *env, jobject self)
{
	unsigned char key[64], pwd[64];
	random_bytes(key, count);
	for (int i = 0; i < count; i++)
		pwd[i] = typed[i] ^ key[i];
	jclass c = (*env)->FindClass(env, "com/cn/solvetec/keyboard/PswdEntity");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "([C[CI)V"),
				 chars(env, pwd, count), chars(env, key, count), count);
}

/* The typed text of an entity (password XOR passkey); -1 when the entity holds none. */
static int text(JNIEnv *env, jobject ent, char *out)
{
	if (!ent)
		return -1;
	jclass c = (*env)->GetObjectClass(env, ent);
	jcharArray p = (*env)->CallObjectMethod(env, ent, (*env)->GetMethodID(env, c, "getPassword", "()[C"));
	jcharArray k = (*env)->CallObjectMethod(env, ent, (*env)->GetMethodID(env, c, "getPasskey", "()[C"));
	int n = p && k ? (*env)->GetArrayLength(env, p) : -1;
	if (n < 0 || n > 63 || (*env)->GetArrayLength(env, k) < n)
		return -1;
	jchar pc[64], kc[64];
	(*env)->GetCharArrayRegion(env, p, 0, n, pc);
	(*env)->GetCharArrayRegion(env, k, 0, n, kc);
	for (int i = 0; i < n; i++)
		out[i] = (pc[i] ^ kc[i]) & 0xFF;
	out[n] = 0;
	return n;
}

F(jstring, pinEncrypt)(JNIEnv *env, jobject self, jobject ent)
{
	char t[64];
	return text(env, ent, t) < 0 ? NULL : (*env)->NewStringUTF(env, t);
}

F(void, pwdCleanDate)(JNIEnv *env, jobject self)
{
	memset(typed, 0, sizeof typed);
	count = 0;
}

F(jboolean, isEqualPass)(JNIEnv *env, jobject self, jobject first, jobject confirm)
{
	char a[64], b[64];
	return text(env, first, a) >= 0 && text(env, confirm, b) >= 0 && !strcmp(a, b);
}
