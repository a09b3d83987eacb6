/*
 * Provides RSA encryption with a public key, returned as uppercase hex, and signing with a private
 * key, returned as Base64. Keys arrive as Base64 text of X.509 (public) or PKCS#8 (private)
 * encodings, decoded with NO_WRAP. The cipher transformation and signature algorithm come from the
 * caller.
 */
package cc.quicklogin.sdk.core;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    private static PrivateKey loadPrivateKey(String priKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] keyBytes = Base64.decode(priKey.getBytes(), Base64.NO_WRAP);
        //生成私钥
        return keyFactory.generatePrivate( new PKCS8EncodedKeySpec(keyBytes));
    }

    private static PublicKey loadPublicKey(String pubKey) throws Exception {
        // Removes newline characters so PEM-style line breaks do not reach the Base64 decoder; the
        // private-key loader does no such stripping.
        pubKey = pubKey.replaceAll("\\n", "");
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] keyBytes = Base64.decode(pubKey.getBytes(), Base64.NO_WRAP);
        //生成公钥
        return keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    public static String encryptToHex(String text, String publicKeyText,String transformation) throws Exception {
        // Encodes with the platform default charset, as signToBase64 does too.
        byte[] cleartext = text.getBytes();
        byte[] encrypted = encrypt(cleartext, publicKeyText,transformation);
        return  toHexUpper(encrypted);
    }

    public static byte[] encrypt(byte[] data, String publicKeyText,String transformation) throws Exception {
        PublicKey pubRsa = loadPublicKey(publicKeyText);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, pubRsa);
        int inputLength = data.length;
        //最大加密字节数,超出最大字节数需要分组加密
        int MAX_ENCRYPT_BLOCK = 117;
        int offSet = 0;
        byte[] resultBytes;
        // 缓冲
        byte[] cache;
        int i = 0;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Encrypts each chunk separately and concatenates the ciphertexts; 300 bytes become chunks
        // of 117, 117 and 66, and empty input yields an empty array.
        while(inputLength - offSet > 0){
            if (inputLength - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLength - offSet);
            }
            bout.write(cache,0,cache.length);
            i++;
            // The offset advances from the chunk count, so every chunk but the last is exactly 117
            // bytes.
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        resultBytes = bout.toByteArray();
        bout.close();
        return resultBytes;
    }

    public static String signToBase64(String signStr,String prikey, SignAlgorithm algorithm) throws  Exception {
        byte[] data = signStr.getBytes();
        byte[] signBytes = sign(data, prikey,algorithm);
        return Base64.encodeToString(signBytes, Base64.NO_WRAP);
    }

    public static byte[] sign(byte[] data, String priKey, SignAlgorithm signAlgorithm) throws Exception {
        PrivateKey privateKey = loadPrivateKey(priKey);
        Signature sig = Signature.getInstance(signAlgorithm.getAlgorithmName());
        sig.initSign(privateKey);
        sig.update(data);
        return sig.sign();
    }


    private static String toHexUpper(byte[] bytes) {
        String hexString = "";
        String tmp = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 maps negative bytes to 0–255, so byte -1 becomes "ff"; single
            // digits get a leading zero to keep two characters per byte.
            tmp = Integer.toHexString(bytes[i] & 255);
            if (tmp.length() == 1) {
                hexString = hexString + "0" + tmp;
            } else {
                hexString = hexString + tmp;
            }
        }
        return hexString.toUpperCase();
    }
}
