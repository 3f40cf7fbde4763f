/*
 * Shared header of the native stand-ins (stubs/native): the key scheme, the cipher helpers
 * (crypt.c) and the simulated card (card.c). Stand-in code written for this project, not the
 * makers' libraries.
 *
 * KEY SCHEME, shared with the bank server's stand-in (stubs/bankserver). Test keys of the
 * stand-ins only. All keys, blocks and MACs travel as uppercase hex.
 *   Cipher: DES and two-key triple DES (EDE, K1 K2 K1), ECB, 8-byte blocks, no padding unless said.
 *   KM  master key  0123456789ABCDEFFEDCBA9876543210
 *       The GETSESSION reply (codec/NoCardSessionRequest) carries PINKEY = 3DES-ECB(KM, PK) and
 *       MACKEY = 3DES-ECB(KM, MK), 32 hex each: PK is the session PIN key, MK the session MAC key
 *       (the server draws them). solvetecJni.setSessionKeys(pinkey, mackey) decrypts them with KM
 *       and keeps them (0 = done, -1 = not 32 hex each); clearSessionKeys forgets them.
 *   R   solvetecJni.initTransactionKeys(n) draws R (8 bytes: n as 4 bytes big-endian, then 4
 *       random bytes) and returns hex(R), 16 hex; NoCardAdapter sends its first 8 hex as the
 *       session key prefix and the last 8 as the suffix. "0" when no session keys are set.
 *       Transaction keys: TPK = 3DES-ECB(PK, R) || 3DES-ECB(PK, R xor FFFFFFFFFFFFFFFF),
 *                         TAK = 3DES-ECB(MK, R) || 3DES-ECB(MK, R xor FFFFFFFFFFFFFFFF).
 *   PIN solvetecJni.pinEncrypt(pin): the PIN block of Util/EncodeUtil.buildPinBytes (two hex
 *       digits of the PIN length, the PIN digits, 'F' up to a multiple of 16 hex digits; e.g.
 *       "123456" -> 06123456FFFFFFFF), 3DES-ECB under TPK, hex. "0" when there is no TPK or the
 *       PIN is not 1 to 30 digits.
 *   MAC solvetecJni.calcMAC(data): data is hex (NoCardAdapter pads it to whole blocks; a short
 *       last block gets zero bytes); ANSI X9.19 retail MAC under TAK: DES-CBC with the left half
 *       of TAK, IV zero, over all blocks, then the last result is DES-decrypted with the right
 *       half and DES-encrypted with the left half; the MAC is its first 4 bytes, 8 hex.
 *       "0" when there is no TAK or data is not hex.
 *   The secure keypad (solvetec-keyboard) keeps the typed password in PswdEntity XOR a random
 *       passkey; its pinEncrypt(entity) gives the typed text back to the app, which checks it
 *       (digits, length, weak patterns) and encrypts it with solvetecJni.pinEncrypt above (no-card
 *       login and password change: NOCARDLOGIN etc. carry that PIN block, the MAC and R).
 *   KL  local data key 89ABCDEF01234567FEDCBA9876543210: solvetecJni.encrypt/decrypt(str) =
 *       3DES-ECB under KL over the UTF-8 bytes with PKCS#5 padding, hex (not sent to the server).
 *   Card keys: the simulated card's AC key (ac_key in the card file, 2-key 3DES) makes the
 *       application cryptogram of GET PROCESSING OPTIONS: X9.19 MAC (all 8 bytes) under ac_key over
 *       the terminal's PDOL data || AIP || ATC.
 *
 * THE SIMULATED CARD (card.c), one card for both GTCUPAPI (microSD SE) and solvetecJni's reader
 * channel (send/recv). Its data file: path in the system property solvetec.card, else in the
 * environment variable SOLVETEC_CARD; none set or unreadable = no card (no device listed).
 * Lines key=value: pan (digits), name, expiry (YYMM), balance (EC balance in cents), ac_key
 * (32 hex), atr (hex, optional); stubs/native/card.txt is one. It answers SELECT (PPSE
 * 2PAY.SYS.DDF01, AID A000000333010101 and its prefixes), GET PROCESSING OPTIONS (approves offline
 * within the balance, else asks for online), READ RECORD (SFI 1, records 1-2), GET DATA (9F79
 * balance, 9F36 ATC) and GET RESPONSE (after 61xx, when the device is set to T=0).
 */
#ifndef STANDINS_H
#define STANDINS_H
#include <jni.h>

#define KM_HEX "0123456789ABCDEFFEDCBA9876543210"
#define KL_HEX "89ABCDEF01234567FEDCBA9876543210"

/* crypt.c, through javax.crypto: key is 8 (DES) or 16 bytes (3DES), ECB; without pad, n is a
 * multiple of 8; with pad (PKCS#5), out holds n + 8. Returns the output length, -1 on failure. */
int des_ecb(JNIEnv *env, const unsigned char *key, int keylen, int pad, const unsigned char *in,
            int n, unsigned char *out, int decrypt);
int mac_x919(JNIEnv *env, const unsigned char *key16, const unsigned char *data, int n,
             unsigned char mac[8]);
int hex_to_bytes(const char *hex, unsigned char *out, int max);
void bytes_to_hex(const unsigned char *in, int n, char *out);
void random_bytes(unsigned char *out, int n);

/* card.c */
int card_load(JNIEnv *env);
const char *card_path(void);
int card_atr(unsigned char *atr);
int card_info(unsigned char *info);
void card_set_t0(int t0);
int card_apdu(JNIEnv *env, const unsigned char *cmd, int n, unsigned char *rsp);
int card_frame(JNIEnv *env, const unsigned char *in, int n, unsigned char *out);
#endif
