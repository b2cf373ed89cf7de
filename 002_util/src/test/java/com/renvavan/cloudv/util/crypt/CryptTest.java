/*
 * Round-trips text through AES in CBC and ECB and through RSA, checks that a wrong key fails with
 * BadPaddingException, and pins HMAC-SHA1, data then key, to a known digest.
 */
package com.renvavan.cloudv.util.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import javax.crypto.BadPaddingException;
import javax.crypto.spec.IvParameterSpec;
import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

class CryptTest {

    /**
     * 16 bytes, so AES-128; the IV is also 16 bytes, one AES block, as CBC needs.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    void aesRoundTripsInCbcAndEcb() throws Exception {
        String cbc = AESUtil.encryptByCBC("视频 video", KEY, IV);
        assertEquals("视频 video", AESUtil.decryptByCBC(cbc, KEY, IV));
        // One key character changed: with key, IV and text all fixed, the outcome is the same each
        // run, here a padding error.
        assertThrows(BadPaddingException.class, () -> AESUtil.decryptByCBC(cbc, "0123456789abcdeX", IV));

        String ecb = AESUtil.encrypt("视频 video", KEY, null, null);
        assertNotEquals(cbc, ecb);
        // ECB uses no IV, so passing one changes nothing, and a null algorithm gives the same
        // output as ECB_PKCS5PADDING.
        assertEquals(ecb, AESUtil.encrypt("视频 video", KEY, AESUtil.AESAlgorithmEnum.ECB_PKCS5PADDING,
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8))));
        assertEquals("视频 video", AESUtil.decrypt(ecb, KEY, null, null));
    }

    @Test
    void rsaRoundTripsWithBase64Keys() throws Exception {
        RSAUtil.RSAKeyPair keyPair = RSAUtil.generateKeyPair();
        String publicKey = Base64.encodeBase64String(keyPair.getPublicKey().getEncoded());
        String privateKey = Base64.encodeBase64String(keyPair.getPrivateKey().getEncoded());
        byte[] cipher = RSAUtil.encrypt(publicKey, "secret".getBytes(StandardCharsets.UTF_8));
        // 256 bytes is the cipher size of a 2048-bit RSA key, whatever the message length.
        assertEquals(256, cipher.length);
        assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), RSAUtil.decrypt(privateKey, cipher));
        String otherPrivateKey = Base64.encodeBase64String(RSAUtil.generateKeyPair().getPrivateKey().getEncoded());
        assertThrows(BadPaddingException.class, () -> RSAUtil.decrypt(otherPrivateKey, cipher));
    }

    @Test
    void hmacSha1OfAKnownValue() throws Exception {
        // RFC 2202, test case 2
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                HmacUtil.hmacSHA1("what do ya want for nothing?", "Jefe"));
    }
}
