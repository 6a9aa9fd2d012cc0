/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using a key taken from
 * the password bytes and a fixed IV. encode and decode wrap the private byte-level methods with
 * Base64 from Base64Coder, so decode(p, encode(p, s)) returns s. Failures inside the cipher calls
 * are caught and come back as null rather than as exceptions.
 */
package com.valretix.adutil.helper;

import com.valretix.adutil.codec.Base64Coder;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密、解密
 */
public class DesCipher {
    private static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";
    //向量
    private static final String IV_VALUE = "alwaysbe";

    /**
     * 加密
     * @param password 加密用的的密码
     * @param content 要加密的字符串
     * @return Base64编码后的密文，加密失败时为null
     */
    public static String encode(String password, String content)  {
        // A null content throws here, because only the cipher step is inside a try. The same
        // default charset is used when decode rebuilds the string.
        byte[] encrypted =  encrypt(password, content.getBytes());
        Base64Coder base64Coder = new Base64Coder();
        return encrypted == null ? null : base64Coder.encodeToString(encrypted);
    }


    /**
     * 解密
     * @param password 解密用的的密码
     * @param content 要解密的Base64字符串
     * @return 解密后的字符串，解密失败时为null
     */
    public static String decode(String password, String content)  {
        Base64Coder base64Coder = new Base64Coder();
        // A null content throws here too, outside the guarded cipher step.
        byte[]  decrypted = decrypt(password, base64Coder.decode(content.getBytes()));
        return decrypted == null ? null : new String(decrypted);
    }

    /**
     * 加密
     *
     * @param dataSource byte[] 被加密的数据
     * @param password String 加密用的的密码
     * @return byte[] 被加密后的数据
     */
    private static byte[] encrypt(String password, byte[] dataSource) {
        byte[] encryptedData = null;
        try {
            // DESKeySpec uses the first 8 bytes of the password and throws for shorter input; the
            // catch turns that into a null result.
            DESKeySpec desKeySpec = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            // The IV must be 8 bytes, the DES block size, and encrypt and decrypt must use the
            // same value.
            AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(
                    IV_VALUE.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,
                    algorithmParameterSpec);
            // Output is the input padded to the next multiple of 8, with a whole extra block when
            // the input is already aligned: 5 bytes become 8, and 8 bytes become 16.
            encryptedData = cipher.doFinal(dataSource);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return encryptedData;

    }

    /**
     * 解密
     *
     * @param dataSource byte[] 已加密的数据
     * @param password   String 密钥
     * @return byte[] 被解密的数据
     */
    private static byte[] decrypt(String password, byte[] dataSource) {
        byte[] decryptedData = null;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(
                    IV_VALUE.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey,

                    algorithmParameterSpec);
                    // A wrong password or corrupted input usually fails the padding check; the
                    // resulting exception is caught and the method returns null.
                    decryptedData = cipher.doFinal(dataSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;

    }
}
