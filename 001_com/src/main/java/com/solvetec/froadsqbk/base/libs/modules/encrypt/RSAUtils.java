/*
 * Wraps the platform RSA support: keys are rebuilt from Base64 text (X.509 for public keys, PKCS#8
 * for private keys) or freshly generated. Strings are then encrypted to raw bytes with a public
 * key, and raw bytes are decrypted back to strings with a private key. The encode and decode
 * helpers turn ciphertext bytes into Base64 text and back with Android's default flags, so
 * ciphertext can travel as text.
 */
package com.solvetec.froadsqbk.base.libs.modules.encrypt;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
    public static final String KEY_ALGORITHM = "RSA";
    public static final String KEY_ALGORITHM_DECRYPT = "RSA/ECB/PKCS1Padding";

    /**
     * Accepts Base64 with or without line breaks; malformed input makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static byte[] decode(String paramString) {
        return Base64.decode(paramString, Base64.DEFAULT);
    }

    public static String decryptByPrivateKey(byte[] paramArrayOfByte, PrivateKey paramPrivateKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher localCipher = Cipher.getInstance("RSA");
        localCipher.init(Cipher.DECRYPT_MODE, paramPrivateKey);
        // The whole input goes through one doFinal call with no chunking, so it must be exactly
        // one ciphertext block for the private key's modulus.
        byte[] arrayOfByte = localCipher.doFinal(paramArrayOfByte);
        return new String(arrayOfByte, "utf-8");
    }

    /**
     * DEFAULT flags wrap output every 76 characters and end with a newline; a 128-byte block from
     * a 1024-bit key becomes 172 characters on three lines.
     */
    public static String encode(byte[] paramArrayOfByte) {
        return Base64.encodeToString(paramArrayOfByte, Base64.DEFAULT);
    }

    public static byte[] encryptByPublicKey(String paramString, PublicKey paramPublicKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher localCipher = Cipher.getInstance("RSA");
        // Plaintext is turned into bytes with the GBK charset before encryption, while
        // decryptByPrivateKey decodes its result as UTF-8.
        byte[] arrayOfByte1 = paramString.getBytes("gbk");
        localCipher.init(Cipher.ENCRYPT_MODE, paramPublicKey);
        // Plaintext longer than one padded block allows makes doFinal throw
        // IllegalBlockSizeException, because no splitting is done.
        byte[] arrayOfByte2 = localCipher.doFinal(arrayOfByte1);
        return arrayOfByte2;
    }

    @SuppressLint({"TrulyRandom"})
    public static KeyPair generateKeyPair()
            throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit modulus gives 128-byte ciphertext blocks.
        generator.initialize(1024, new SecureRandom());
        return generator.generateKeyPair();
    }

    public static PrivateKey generatePrivateKey(String paramString) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The text must hold DER-encoded PKCS#8 key bytes; anything else surfaces as
        // InvalidKeySpecException from generatePrivate.
        PKCS8EncodedKeySpec encodeKeySpec = new PKCS8EncodedKeySpec(Base64.decode(paramString, Base64.DEFAULT));
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePrivate(encodeKeySpec);
    }

    public static PublicKey generatorPubKey(String paramString) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects DER-encoded X.509 SubjectPublicKeyInfo bytes in Base64; a PKCS#1 or PEM-armoured
        // key fails with InvalidKeySpecException.
        X509EncodedKeySpec encodeKeySpec = new X509EncodedKeySpec(Base64.decode(paramString, Base64.DEFAULT));
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(encodeKeySpec);
    }
}
