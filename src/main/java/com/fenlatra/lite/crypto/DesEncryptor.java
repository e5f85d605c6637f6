package com.fenlatra.lite.crypto;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesEncryptor {

	/**
	 * Protocol constants shared by the client and the server that decrypts: the 8-byte DES key
	 * (also the CBC IV) and the format of each cipher byte in the text sent (two lower-case hex
	 * digits). A stand-in server reads these same constants.
	 */
	public static final String KEY = "fltlite8";

	public static final String HEX_FORMAT = "%02x";

	/**
	 * 使用DES方式进行加密, 失败时返回null
	 */
	private static byte[] desEncrypt(byte[] value, String key) {
		byte[] result = null;
		try {
			IvParameterSpec iv = new IvParameterSpec(key.getBytes());
			DESKeySpec desKey = new DESKeySpec(key.getBytes());
			SecretKey secureKey = SecretKeyFactory.getInstance("DES")
					.generateSecret(desKey);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secureKey, iv);
			result = cipher.doFinal(value);
		} catch (Throwable t) {
			result = null;
			t.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 加密字符串
	 */
	public static String encryptToString(String value) {
		String result = "";
		if(!TextUtils.isEmpty(value)) {
			byte[] data = desEncrypt(value.getBytes(), KEY);
			StringBuilder builder = new StringBuilder();
			for(int i=0; i<data.length; i++) {
				builder.append(String.format(HEX_FORMAT, data[i]));
			}
			result = builder.toString();
		}
		return result;
	}
}
