package torrino.instacaption.newPackaging.utils.useragent;

import android.util.Base64;

import java.util.Calendar;

public class UserAgentProvider {
    private static final String[] ENCODED_PARTS = {"oNQavjbaNNSgEqoCkT9Em4imeQQ=", "3o8eFOX4ri/F8fgHgiy/BS47"};
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

    /* The browser user agent that the requests without a session send */
    public String getUserAgent() {
        return USER_AGENT;
    }

    /* The cookie that the profile request without a session sends: the hour token as csrftoken */
    public String getCookie() {
        return "csrftoken=" + buildDateToken();
    }

    /* The extra header that the requests without a session send: the hour token */
    public String getHeader() {
        return buildDateToken();
    }

    public String buildDateToken() {
        final String TURING_KEY = "gyuufscscd";
        AesEncryptor aesEncryption = new AesEncryptor();
        // Reads local time in the default time zone, so the token changes when the hour does.
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // For March 10 at 14h the product is 14*10*3*963 = 404460, so "404460" plus the key is
        // encrypted. Hour 0 always yields "0".
        String separatedData = String.valueOf(hour * (day * (month * 963))) + TURING_KEY;
        String hash = "";
        try {
            byte[] bytes = aesEncryption.encrypt(separatedData);
            hash = AesEncryptor.toHex(bytes);
        } catch (Exception e) {
            // an empty token is returned on failure
        }
        return hash;
    }

/* XORs the input with a key built from the two encoded parts and returns it Base64 encoded */
    String obfuscate(String input) {
        byte[] first = Base64.decode(ENCODED_PARTS[0], Base64.DEFAULT);
        byte[] second = Base64.decode(ENCODED_PARTS[1], Base64.DEFAULT);
        byte[] mask = new byte[first.length];

    /* xor first and second and store in mask */
        for (int i = 0; i < second.length; i++) {
            mask[i] = (byte) (first[i] ^ second[i]);
        }

        // The result keeps the line breaks that Base64.DEFAULT inserts.
        String result = HidingUtil.xorEncodeBase64(input.getBytes(), mask, false);

        return result;
    }

    public String buildDateMinuteToken() {
        final String TURING_KEY = "gyuufscscd";
        AesEncryptor aesEncryption = new AesEncryptor();
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The largest product, 12*31*23*59*963 = 486126252, stays below Integer.MAX_VALUE. A zero
        // minute or hour yields "0".
        String separatedData = String.valueOf(minute * (hour * (day * (month * 963)))) + TURING_KEY;

        String hash = "";
        try {
            byte[] bytes = aesEncryption.encrypt(separatedData);
            hash = AesEncryptor.toHex(bytes);
        } catch (Exception e) {
            // an empty token is returned on failure
        }
        return hash;
    }
}
