/*
 * The bank server stand-in's side of the key scheme that it shares with the native stand-ins
 * (stubs/native/standins.h): the no-card session keys sent under the master key KM, the transaction
 * keys drawn from R (COUNTER + RAND), PIN blocks under TPK and the X9.19 MAC under TAK over the
 * session's token (padded 80 00.. to a whole block). Also reads the no-card login
 * number that codec/DesCipher sends as CSN.
 */
package bankserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Crypto {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final byte[] KM = HEX.parseHex("0123456789ABCDEFFEDCBA9876543210");
    /** The key that codec/DesCipher.encryptToHex uses (DES takes its first 8 bytes). */
    private static final byte[] DES_CIPHER_KEY = "DES_KEY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);

    /** A new session PIN key and MAC key (two-key 3DES, hex). */
    static String[] newSessionKeys() {
        return new String[] {Bank.hex(16), Bank.hex(16)};
    }

    /** A session key as GETSESSION sends it: 3DES-ECB under KM, hex. */
    static String sendKey(String key) {
        return HEX.formatHex(ecb(KM, HEX.parseHex(key), true));
    }

    /** The login number from CSN = hex of DES (PKCS#5) of its UTF-8 bytes under DesCipher's key; null if it doesn't decrypt. */
    static String loginNumber(String csn) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(DES_CIPHER_KEY, 8), "DES"));
            return new String(c.doFinal(HEX.parseHex(csn)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The password in field, from a no-card request whose SIGN is the MAC of the session's token under
     * its transaction keys; null when the MAC or the PIN block doesn't check. A card's PIN blocks and
     * MACs come from keys that the card holds and the stand-in doesn't, so card requests give null.
     */
    static String pin(Bank.Session s, Map<String, String> req, String field) {
        try {
            if (s.noCardKeys == null || s.token == null) {
                return null;
            }
            byte[] r = HEX.parseHex(req.getOrDefault("COUNTER", "") + req.getOrDefault("RAND", ""));
            if (r.length != 8) {
                return null;
            }
            byte[] tak = transactionKey(s.noCardKeys[1], r);
            // the token is padded with 80 00.. to the next whole block before the MAC
            byte[] token = Arrays.copyOf(HEX.parseHex(s.token), (s.token.length() / 2 / 8 + 1) * 8);
            token[s.token.length() / 2] = (byte) 0x80;
            if (!HEX.formatHex(mac(tak, token)).equalsIgnoreCase(req.getOrDefault("SIGN", ""))) {
                return null;
            }
            String block = HEX.formatHex(ecb(transactionKey(s.noCardKeys[0], r), HEX.parseHex(req.getOrDefault(field, "")), false));
            int length = Integer.parseInt(block.substring(0, 2), 16);
            String pin = block.substring(2, 2 + length);
            return pin.matches("\\d+") && block.substring(2 + length).matches("F*") ? pin : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** TPK or TAK: 3DES-ECB(key, R) || 3DES-ECB(key, R xor FF..FF). */
    private static byte[] transactionKey(String sessionKey, byte[] r) {
        byte[] key = HEX.parseHex(sessionKey);
        byte[] inverted = r.clone();
        for (int i = 0; i < 8; i++) {
            inverted[i] ^= (byte) 0xFF;
        }
        byte[] t = Arrays.copyOf(ecb(key, r, true), 16);
        System.arraycopy(ecb(key, inverted, true), 0, t, 8, 8);
        return t;
    }

    /** ANSI X9.19 retail MAC: DES-CBC under the left half, then decrypt right / encrypt left; first 4 bytes. */
    private static byte[] mac(byte[] key16, byte[] data) {
        byte[] left = Arrays.copyOf(key16, 8), right = Arrays.copyOfRange(key16, 8, 16);
        byte[] chain = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                chain[j] ^= data[i + j];
            }
            chain = ecb(left, chain, true);
        }
        return Arrays.copyOf(ecb(left, ecb(right, chain, false), true), 4);
    }

    /** DES (8-byte key) or two-key 3DES (16-byte key, K1 K2 K1), ECB, no padding. */
    private static byte[] ecb(byte[] key, byte[] data, boolean encrypt) {
        try {
            boolean des = key.length == 8;
            byte[] k = des ? key : Arrays.copyOf(key, 24);
            if (!des) {
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher c = Cipher.getInstance(des ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, des ? "DES" : "DESede"));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
