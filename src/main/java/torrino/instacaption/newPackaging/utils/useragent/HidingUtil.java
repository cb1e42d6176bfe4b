package torrino.instacaption.newPackaging.utils.useragent;

import android.util.Base64;

public class HidingUtil {

    /**
     * XORs data1 in place, repeating data2 cyclically, and returns data1.length. An empty data2
     * throws ArithmeticException.
     */
    public static int xor(byte[] data1, byte[] data2) {
        int i = 0;
        for (i = 0; i < data1.length; i++) {
            data1[i] = (byte) (data1[i] ^ data2[i % data2.length]);
        }
        return i;
    }

    public static String xorEncodeBase64(byte[] bytesToDecode, byte[] key, boolean xorTwiceToCleanMemory) {
        xor(bytesToDecode, key);

        String encodedString = "";

    /*
    The following section encodes the result and then restores the input bytes
     */
        if (!xorTwiceToCleanMemory) {
            encodedString = Base64.encodeToString(bytesToDecode, Base64.DEFAULT);
        /* Xor the input again to undo what we have done */
            xorEncodeBase64(bytesToDecode, key, true);
        }

        return encodedString;

    }
}
