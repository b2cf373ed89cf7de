package com.renvavan.cloudv.util.crypt;

import com.renvavan.cloudv.util.enums.SecurityStandardAlgorithmEnums;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA非对称加解密工具类
 * <pre>
 * <p>Description:公钥加密,私钥解密
 * </pre>
 *
 */
public class RSAUtil {

	/**
	 * RSA有1024位密钥和2048位密钥
	 */
	private static final int KEY_SIZE_2048 = 2048;

	/**
	 * <pre>
	 * Description: 由提供的算法加密数据
	 * </pre>
	 *
	 * @param algorithmEnum 算法类型
	 * @param publicKey     公钥
	 * @param plainData     明文
	 * @return 密文
	 */
	public static byte[] encrypt(RSAAlgorithmEnum algorithmEnum, RSAPublicKey publicKey, byte[] plainData)
			throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		// A new Cipher on each call, since Cipher instances are not shared across threads here.
		Cipher cipher = Cipher.getInstance(algorithmEnum.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// Single block only: with OAEP-SHA1 a 2048-bit key takes at most 256-42=214 bytes of
		// plaintext; longer input throws IllegalBlockSizeException.
		return cipher.doFinal(plainData);
	}

	/**
	 * <pre>
	 * Description: 使用默认的RSA算法(RSA/ECB/OAEPWithSHA1AndMGF1Padding)加密数据
	 * </pre>
	 *
	 * @param publicKey 公钥
	 * @param plainData 明文
	 * @return 密文
	 */
	public static byte[] encrypt(RSAPublicKey publicKey, byte[] plainData) throws IllegalBlockSizeException,
			InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
		// Overloads without an algorithm always use OAEP with SHA-1.
		return encrypt(RSAAlgorithmEnum.ECB_OAEP_PADDING, publicKey, plainData);
	}

	/**
	 * <pre>
	 * Description: 使用默认的RSA算法(RSA/ECB/OAEPWithSHA1AndMGF1Padding)加密数据
	 * </pre>
	 *
	 * @param base64PublicKey 公钥
	 * @param plainData       明文
	 * @return 密文
	 */
	public static byte[] encrypt(String base64PublicKey, byte[] plainData) throws IllegalBlockSizeException,
			InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeySpecException {
		// Expects Base64 of an X.509 SubjectPublicKeyInfo encoding; bad bytes throw
		// InvalidKeySpecException.
		RSAPublicKey publicKey = getPublicKeyFromBase64(base64PublicKey);
		return encrypt(RSAAlgorithmEnum.ECB_OAEP_PADDING, publicKey, plainData);
	}

	/**
	 * <pre>
	 * Description: 由提供的算法解密数据
	 * </pre>
	 *
	 * @param algorithmEnum 算法类型
	 * @param privateKey    私钥
	 * @param cipherData    密文
	 * @return 明文
	 */
	public static byte[] decrypt(RSAAlgorithmEnum algorithmEnum, RSAPrivateKey privateKey, byte[] cipherData)
			throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(algorithmEnum.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// Input must be one whole ciphertext block, 256 bytes for a 2048-bit key; a wrong key or
		// data gives BadPaddingException.
		return cipher.doFinal(cipherData);
	}

	/**
	 * <pre>
	 * Description: 使用默认的RSA算法(RSA/ECB/OAEPWithSHA1AndMGF1Padding)解密数据
	 * </pre>
	 *
	 * @param privateKey 私钥
	 * @param cipherData 密文
	 * @return 明文
	 */
	public static byte[] decrypt(RSAPrivateKey privateKey, byte[] cipherData) throws IllegalBlockSizeException,
			InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
		return decrypt(RSAAlgorithmEnum.ECB_OAEP_PADDING, privateKey, cipherData);
	}

	/**
	 * <pre>
	 * Description: 使用默认的RSA算法(RSA/ECB/OAEPWithSHA1AndMGF1Padding)解密数据
	 * </pre>
	 *
	 * @param base64PrivateKey 私钥
	 * @param cipherData       密文
	 * @return 明文
	 */
	public static byte[] decrypt(String base64PrivateKey, byte[] cipherData) throws IllegalBlockSizeException,
			InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeySpecException {
		// Expects Base64 of a PKCS#8 private key; raw PKCS#1 keys are rejected.
		RSAPrivateKey privateKey = getPrivateKeyFromBase64(base64PrivateKey);
		return decrypt(RSAAlgorithmEnum.ECB_OAEP_PADDING, privateKey, cipherData);
	}

	/**
	 * <pre>
	 * Description: 生成公私密钥对
	 * </pre>
	 *
	 * @return 返回公私密钥对
	 */
	public static RSAKeyPair generateKeyPair() throws NoSuchAlgorithmException {
		// 创建RSA公私密钥对生成器
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(SecurityStandardAlgorithmEnums.RSA.getName());
		// 初始化密钥对生成器，密钥大小为2048位
		keyPairGen.initialize(KEY_SIZE_2048);

		// 生成密钥对
		KeyPair keyPair = keyPairGen.generateKeyPair();
		// 获取公钥
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		// 获取私钥
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

		// Keys are stored as-is; callers encode them to Base64 themselves if needed.
		RSAKeyPair rsaKeyPair = new RSAKeyPair();
		rsaKeyPair.setPublicKey(publicKey);
		rsaKeyPair.setPrivateKey(privateKey);
		return rsaKeyPair;
	}

	/**
	 * RSA密钥对模型
	 */
	public static class RSAKeyPair {

		/**
		 * RSA公钥
		 */
		private RSAPublicKey publicKey;

		/**
		 * RSA私钥
		 */
		private RSAPrivateKey privateKey;

		/**
		 * @return {@link #publicKey}
		 */
		public RSAPublicKey getPublicKey() {
			return publicKey;
		}

		/**
		 * @param publicKey
		 *            要设置的 {@link #publicKey}
		 */
		public void setPublicKey(RSAPublicKey publicKey) {
			this.publicKey = publicKey;
		}

		/**
		 * @return {@link #privateKey}
		 */
		public RSAPrivateKey getPrivateKey() {
			return privateKey;
		}

		/**
		 * @param privateKey
		 *            要设置的 {@link #privateKey}
		 */
		public void setPrivateKey(RSAPrivateKey privateKey) {
			this.privateKey = privateKey;
		}

	}

	/**
	 * <pre>
	 * Description: 从base64密钥串中获取RSA私钥
	 * </pre>
	 *
	 * @param privateKeyText base64密钥串
	 */
	public static RSAPrivateKey getPrivateKeyFromBase64(String privateKeyText)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// 64位解码加密后的字符串
		byte[] buffer = Base64.decodeBase64(privateKeyText);
		// decodeBase64 skips characters outside the Base64 alphabet instead of failing, so bad
		// text shows up only as an InvalidKeySpecException here.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
		KeyFactory keyFactory = KeyFactory.getInstance(SecurityStandardAlgorithmEnums.RSA.getName());
		// The cast holds because the RSA KeyFactory returns RSA key types.
		return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
	}

	/**
	 * <pre>
	 * Description: 从base64密钥串中获取RSA公钥
	 * </pre>
	 *
	 * @param publicKeyText base64密钥串
	 */
	public static RSAPublicKey getPublicKeyFromBase64(String publicKeyText)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// 64位解码加密后的字符串
		byte[] buffer = Base64.decodeBase64(publicKeyText);
		KeyFactory keyFactory = KeyFactory.getInstance(SecurityStandardAlgorithmEnums.RSA.getName());
		// decodeBase64 skips characters outside the Base64 alphabet, so bad text fails here as
		// InvalidKeySpecException.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
		return (RSAPublicKey) keyFactory.generatePublic(keySpec);
	}

	/**
	 * RSA算法类型
	 */
	public enum RSAAlgorithmEnum {

		/**
		 * RSA/ECB/OAEPWithSHA1AndMGF1Padding算法
		 */
		ECB_OAEP_PADDING("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
		/**
		 * The single constant is the default used by every overload that has no algorithm
		 * argument.
		 */
		private String algorithm;

		RSAAlgorithmEnum(String algorithm) {
			this.algorithm = algorithm;
		}

		public String getAlgorithm() {
			return algorithm;
		}
	}
}
