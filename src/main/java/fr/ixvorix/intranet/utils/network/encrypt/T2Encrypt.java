package fr.ixvorix.intranet.utils.network.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Permet d'encrypter et de d'encrypter des messages avec un cryptage
 * symétrique.
 * 
 */
public final class T2Encrypt {

	/**
	 * ECB with PKCS5 padding uses no IV, so decrypt needs only the same key. Output is rounded up
	 * to whole 16-byte blocks: a 20-byte message gives 32 bytes before Base64.
	 */
	private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final String AES_ENCRYPTION_ALGORYTHME = "AES";

	private static final String CHARACTER_ENCODING_UTF8 = "UTF-8";

	// This class must not be instantiated, it's a utility class.
	private T2Encrypt() {

	}

	/**
	 * Cette méthode permet d'encrypter un message avec un cryptage symétrique.
	 * 
	 * @param key
	 *            , la clé de cryptage, ne peut être nulle ou vide.
	 * @param message
	 *            , le message à crypter, ne peut être nulle ou vide.
	 * @return un message crypté en Base64.
	 * @throws T2EncryptException
	 *             si un problème survent.
	 */
	public static String encrypt(String key, String message)
			throws T2EncryptException {

		// Every failure, including a null key or message, is logged and rethrown wrapped in
		// T2EncryptException.
		try {
			// The key's UTF-8 bytes are used directly as the AES key. AES accepts only 16, 24 or
			// 32 bytes, so any other length fails in init.
			byte[] keyBytes = key.getBytes(CHARACTER_ENCODING_UTF8);
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes,
					AES_ENCRYPTION_ALGORYTHME);

			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			byte[] plainTextBytes = message
					.getBytes(CHARACTER_ENCODING_UTF8);
			byte[] encrypt = cipher.doFinal(plainTextBytes);

			// DEFAULT wraps the output with line breaks. decrypt decodes with the same flag, so it
			// accepts this form.
			return Base64.encodeToString(encrypt, Base64.DEFAULT);
		} catch (Exception e) {
			System.err
					.println("Une erreur est survenue lors du cryptage du message : "
							+ e.getMessage());
			throw new T2EncryptException(
					"Une erreur est survenue lors du cryptage du message", e);
		}
	}

	/**
	 * Cette méthode permet de décrypter un message avec un cryptage symétrique.
	 * 
	 * @param key
	 *            , la clé de cryptage.
	 * @param encryptedMessage
	 *            , le message à décrypter, encodé en Base64.
	 * @return un message décrypté
	 * @throws T2EncryptException
	 *             si un problème survent .
	 */
	public static String decrypt(String key, String encryptedMessage) throws T2EncryptException {

		try {
			byte[] keyBytes = key.getBytes(CHARACTER_ENCODING_UTF8);
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes,
					AES_ENCRYPTION_ALGORYTHME);
			
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
						
			byte[] plainTextBytes = Base64.decode(encryptedMessage, Base64.DEFAULT);
			
			// A wrong key or input that is not a multiple of 16 bytes usually fails here and is
			// reported as T2EncryptException.
			byte[] decryptedMessage = cipher.doFinal(plainTextBytes);

			return new String(decryptedMessage, CHARACTER_ENCODING_UTF8);
		} catch (Exception e) {
			System.err
					.println("Une erreur est survenue lors du d\u00c8cryptage du message : "
							+ e.getMessage());
			throw new T2EncryptException(
					"Une erreur est survenue lors du d\u00c8cryptage du message", e);
		}

	}

}
