/*
 * Encrypts and decrypts strings with AES and passes ciphertext around as lowercase hex text.
 * encryptByCBC and decryptByCBC turn an IV string into an IvParameterSpec and call the general
 * encrypt and decrypt in CBC mode. Those general methods use ECB when no algorithm is given. Key
 * and plaintext are encoded as UTF-8 in both directions, so a round trip needs the same key, IV
 * and mode on each side.
 */
package com.renvavan.cloudv.util.crypt;

import com.renvavan.cloudv.util.CharsetUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * AES加解密工具类
 *
 */
public class AESUtil {

    /**
     * AES Algorithm
     */
    private static final String AES_ALGORITHM = "AES";

    /**
     * <pre>
     * Description: AES加密，算法(AES/CBC/PKCS5Padding)
     * </pre>
     *
     * @param content 明文内容
     * @param key     密钥，必须长度为16或24或32
     * @param ivKey   IV向量，必须长度为16
     * @return 返回加密后的密文(16进制字符串表现形式)
     */
    public static String encryptByCBC(String content, String key, String ivKey) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException,
            IllegalBlockSizeException {
        // The IV bytes come from the platform default charset, and AES needs exactly 16 of them. A
        // 16-character ASCII string works; any other length makes init throw
        // InvalidAlgorithmParameterException.
        IvParameterSpec iv = new IvParameterSpec(ivKey.getBytes());
        return encrypt(content, key, AESAlgorithmEnum.CBC_PKCS5PADDING, iv);
    }

    /**
     * <pre>
     * Description: AES加密(有向量)
     * </pre>
     *
     * @param content   明文内容
     * @param key       密钥，必须长度为16或24或32
     * @param algorithm 加密算法
     * @param iv        向量
     * @return 返回加密后的密文(16进制字符串表现形式)
     */
    public static String encrypt(String content, String key, AESAlgorithmEnum algorithm, IvParameterSpec iv)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        // A null algorithm selects ECB, which takes no IV, so the iv argument is then ignored.
        if (algorithm == null) {
            algorithm = AESAlgorithmEnum.ECB_PKCS5PADDING;
        }

        // 创建密钥
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(CharsetUtil.UTF_8), AES_ALGORITHM);
        // 创建密码器
        Cipher cipher = Cipher.getInstance(algorithm.getAlgorithm());
        // 初始化密码器
        if (AESAlgorithmEnum.ECB_PKCS5PADDING.equals(algorithm)) {
            // init checks the key: its UTF-8 bytes must total 16, 24 or 32 (AES-128, 192 or 256).
            // A 16-character ASCII key gives AES-128, but non-ASCII characters take several bytes
            // each and can push the length out of range, which throws InvalidKeyException.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        } else {
            // CBC uses the IV here, and decrypt must be given the same IV to recover the
            // plaintext.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        }

        // 加密操作,返回加密后的数据
        byte[] result = cipher.doFinal(content.getBytes(CharsetUtil.UTF_8));
        // PKCS5 padding always adds 1 to 16 bytes. A 5-byte plaintext becomes one 16-byte block,
        // which is 32 hex characters; a 16-byte plaintext becomes 32 bytes, which is 64 hex
        // characters.
        return Hex.encodeHexString(result);
    }

    /**
     * <pre>
     * Description: AES解密，算法(AES/CBC/PKCS5Padding)
     * </pre>
     *
     * @param content 密文内容(16进制字符串表现形式)
     * @param key     密钥，必须长度为16或24或32
     * @param ivKey   IV向量，必须长度为16
     * @return 返回解密后的明文
     */
    public static String decryptByCBC(String content, String key, String ivKey) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, DecoderException,
            BadPaddingException, IllegalBlockSizeException {
        // The IV string must match the one given to encryptByCBC.
        IvParameterSpec iv = new IvParameterSpec(ivKey.getBytes());
        return decrypt(content, key, AESAlgorithmEnum.CBC_PKCS5PADDING, iv);
    }

    /**
     * <pre>
     * Description: AES解密(有向量)
     * </pre>
     *
     * @param content   密文内容(16进制字符串表现形式)
     * @param key       密钥，必须长度为16或24或32
     * @param algorithm 解密算法
     * @param iv        向量
     * @return 返回解密后的明文
     */
    public static String decrypt(String content, String key, AESAlgorithmEnum algorithm, IvParameterSpec iv)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, DecoderException, BadPaddingException, IllegalBlockSizeException {
        // Null again means ECB, mirroring encrypt, so an encrypt and decrypt pair both called with
        // a null algorithm still round-trip.
        if (algorithm == null) {
            algorithm = AESAlgorithmEnum.ECB_PKCS5PADDING;
        }

        // 创建密钥
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(CharsetUtil.UTF_8), AES_ALGORITHM);
        // 创建密码器
        Cipher cipher = Cipher.getInstance(algorithm.getAlgorithm());
        // ECB takes no IV, so only the CBC branch passes iv to init.
        if (AESAlgorithmEnum.ECB_PKCS5PADDING.equals(algorithm)) {
            // 初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
        } else {
            // 初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        }

        // 解密操作,返回解密的数据
        byte[] result = cipher.doFinal(Hex.decodeHex(content.toCharArray()));
        // Hex.decodeHex throws DecoderException for an odd length or a non-hex character. A wrong
        // key usually makes doFinal throw BadPaddingException. The decrypted bytes are read back
        // as UTF-8, the charset encrypt used.
        return new String(result, CharsetUtil.UTF_8);
    }

    /**
     * AES算法类型
     */
    public enum AESAlgorithmEnum {
        /**
         * AES/ECB/PKCS5Padding算法
         */
        ECB_PKCS5PADDING("AES/ECB/PKCS5Padding"),
        /**
         * AES/CBC/PKCS5Padding算法
         */
        CBC_PKCS5PADDING("AES/CBC/PKCS5Padding");
        /**
         * Holds the JCE transformation string that encrypt and decrypt pass to Cipher.getInstance.
         */
        private String algorithm;

        AESAlgorithmEnum(String algorithm) {
            this.algorithm = algorithm;
        }

        public String getAlgorithm() {
            return algorithm;
        }
    }

}
