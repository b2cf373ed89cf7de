/*
 * Computes an HMAC-SHA1 of a string and returns it as lowercase hex. The private constructor keeps
 * the class from being instantiated.
 */
package com.renvavan.cloudv.util.crypt;

import com.renvavan.cloudv.util.CharsetUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * HmacUtil
 *
 */
public class HmacUtil {

    /**
     * 私有构造方法
     */
    private HmacUtil() {
    }

    /**
     * HMACSHA1加密
     *
     * @param content   被加密的内容
     * @param secretKey 加密的密钥
     * @return 16进制字符串形式的签名
     */
    public static String hmacSHA1(String content, String secretKey) throws InvalidKeyException,
            NoSuchAlgorithmException {

        String algorithm = "HmacSHA1";

        // The key bytes use the platform default charset while the content uses UTF-8, so the
        // other side must encode both the same way to get a matching value.
        byte[] secretKeyBytes = secretKey.getBytes();
        // An empty key string makes SecretKeySpec throw IllegalArgumentException.
        SecretKey secretKeyObj = new SecretKeySpec(secretKeyBytes, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(secretKeyObj);

        byte[] text = content.getBytes(CharsetUtil.UTF_8);
        byte[] encryptContentBytes = mac.doFinal(text);
        // SHA-1 gives 20 bytes, so the result is always 40 hex characters, whatever the input
        // length.
        return Hex.encodeHexString(encryptContentBytes);
    }

}
