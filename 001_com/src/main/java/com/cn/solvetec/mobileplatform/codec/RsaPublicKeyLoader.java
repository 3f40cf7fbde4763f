/*
 * Loads an RSA public key from an X.509 certificate in the app assets and uses it to encrypt data
 * into Base64 text. One eager singleton holds the key, so loadPublicKey(context) must run before
 * encrypt. A BouncyCastle provider object is passed directly to each factory and cipher lookup
 * rather than registered globally.
 */
package com.cn.solvetec.mobileplatform.codec;

import android.content.Context;
import android.util.Base64;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaPublicKeyLoader {
	private final static String TAG = RsaPublicKeyLoader.class.getSimpleName();
	private static RsaPublicKeyLoader instance = new RsaPublicKeyLoader();
	private static Provider provider = new BouncyCastleProvider();
	
	/**
	 * Stays null until loadPublicKey succeeds, and a failed load keeps whatever key was there
	 * before.
	 */
	private Key publicKey = null;

	private RsaPublicKeyLoader() {

	}

	public static RsaPublicKeyLoader getInstance() {
		return instance;
	}

	public void loadPublicKey(Context context) {
		InputStream inStream = null;
		try {
			inStream = context.getAssets().open(
					ResourceUtil2.getString2(R.string.rsaencrpt_anhuicer));
			CertificateFactory cf = CertificateFactory.getInstance("", provider);
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(inStream);

			// The key's encoded bytes are Base64-encoded and decoded again, which gives back the
			// same X.509 SubjectPublicKeyInfo bytes for X509EncodedKeySpec. KeyFactory then
			// rebuilds an RSA key through the provider.
			String certificate = Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.DEFAULT);
			X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(Base64.decode(certificate, Base64.DEFAULT));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", provider);
			publicKey = keyFactory.generatePublic(bobPubKeySpec);
			// 关闭流

			inStream.close();
		} catch (IOException e) {
			Logger.error(TAG, "IOException:" + e);
		} catch (CertificateException e) {
			Logger.error(TAG, "CertificateException:" + e);
		} catch (NoSuchAlgorithmException e) {
			Logger.error(TAG, "NoSuchAlgorithmException:" + e);
		} catch (InvalidKeySpecException e) {
			Logger.error(TAG, "InvalidKeySpecException:" + e);
		}
	}

	/**
	 * 用加载的公钥加密，返回Base64；没有公钥或加密失败时返回空串
	 */
	public String encrypt(byte[] data) {
		try {
			// PKCS#1 v1.5 padding limits one call to the key size in bytes minus 11. NO_WRAP keeps
			// the Base64 output on a single line.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			Logger.error(TAG, "GeneralSecurityException:" + e);
		}
		return "";
	}

}
