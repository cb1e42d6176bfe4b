package torrino.instacaption.newPackaging.utils.useragent;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each value is 1 + 14 + 1 = 16 characters of ASCII, because Base64 output is ASCII, so
     * getBytes yields the 16 bytes that AES-128 and the CBC IV need.
     */
    private String iv = "f" + new UserAgentProvider().obfuscate("95701336f29b35ada04186a3b7768fd6").substring(0, 14) + "j";
    private String key = "q" + new UserAgentProvider().obfuscate("2c89cd5f9ae23b0560c03fcd1878748f").substring(0, 14) + "p";
    private IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
    private SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
    private Cipher cipher;
    public AesEncryptor() {
        try {
            // If this throws, cipher stays null and encrypt later rethrows as a bare Exception.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static String toHex(byte[] buf) {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            // Masking stops negative bytes from sign-extending: 0xFF gives (0xF0 >>> 4) = 15 and
            // 0x0F = 15, so "ff".
            chars[2 * i] = HEX_DIGITS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    private static String padToBlock(String s) {
        int remainder = s.length() % 16;
        // Lengths already on a block boundary still gain a full block: length 16 becomes 32, and
        // length 20 gets 12 zeros, making 32.
        remainder = 16 - remainder;
        for (int i = 0; i < remainder; i++) {
            s += (char) 0x0;
        }
        return s;
    }

    public byte[] encrypt(String data) throws Exception {
        if (data == null || data.length() == 0)
            throw new Exception("Empty string");

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // NoPadding needs a byte length that is a multiple of 16. If a padded character
            // encodes to more than one byte, doFinal fails and a generic Exception is thrown.
            return cipher.doFinal(padToBlock(data).getBytes());
        } catch (Exception e) {
            throw new Exception();
        }
    }
}
