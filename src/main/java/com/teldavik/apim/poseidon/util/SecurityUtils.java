/*
 * Derives client credentials: an RSA-encrypted, Base64-encoded access token built from five joined
 * values, an HMAC-SHA256 token bound to a pin and an expiry time, and a six-digit pin taken from
 * parts of the app key and secret. The Bouncy Castle provider is registered once, when the class
 * loads.
 */
package com.teldavik.apim.poseidon.util;

import com.teldavik.apim.poseidon.config.PConfig;

import java.math.BigInteger;
import java.security.Security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SecurityUtils {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    private SecurityUtils() {
    }

    /**
     * The values are joined as pin$appKey$appSecret$token$refreshToken, encrypted with
     * RsaUtils.loadPublicKey, Base64-encoded and turned into UTF-8 text; any failure is rethrown
     * unchecked.
     */
    public static String accessToken(String pin, String appKey, String appSecret, String token, String refreshToken) {
        String data = pin + "$" + appKey + "$" + appSecret + "$" + token + "$" + refreshToken;
        try {
            byte[] bytes = RsaUtils.encrypt(RsaUtils.loadPublicKey(), data);
            data = StringUtils.newStringUtf8(RsaUtils.base64Encode(bytes));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return data;
    }

    public static String createToken(String pin, long expire) {
        // expire is in seconds, so expire 60 adds 60000 ms to the current time before the pin is
        // signed.
        String timeStamp = System.currentTimeMillis() + expire * 1000 + "";
        String data = pin + timeStamp;
        String algorithm = "HmacSHA256";

        try {
            Mac mac = Mac.getInstance(algorithm);
            String secretKey = "YOUR_HMAC_SECRET_KEY";
            SecretKeySpec spec = new SecretKeySpec(secretKey.getBytes(), algorithm);
            mac.init(spec);
            byte[] bytes = mac.doFinal(data.getBytes());
            data = hexString(bytes);
        } catch (Exception e) {
            // Any failure yields null instead of a token.
            data = null;
        }
        return data;
    }

    private static String hexString(byte[] b) {
        StringBuilder hs = new StringBuilder();
        String stmp;
        for (int n = 0; b != null && n < b.length; n++) {
            // The 0xFF mask makes each byte non-negative and single digits get a leading zero, so
            // -1 gives ff and 10 gives 0a.
            stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1) {
                hs.append('0');
            }
            hs.append(stmp);
        }
        return hs.toString().toLowerCase();
    }

    public static String pin(PConfig pConfig) {
        String pin = "698305";
        // Both key and secret need a '-', and the second dash-separated parts are read as hex:
        // a-1f and b-0a give 1f0a = 7946, padded to 000007946, whose first six digits 000007
        // become the pin.
        String encodeData = pConfig.getAppKey().split("-")[1] + pConfig.getAppSecret().split("-")[1];
        if (!"".equals(encodeData)) {
            BigInteger bigInteger = new BigInteger(encodeData, 16);
            pin = String.format("%09d", bigInteger);
            pin = pin.substring(0, 6);
        }
        return pin;

    }
}
