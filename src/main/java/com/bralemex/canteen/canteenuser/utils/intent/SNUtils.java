/*
 * Builds a request signature. The entries of the TreeMap are joined in the map's own order as
 * key=value&, then the value stored under "key" is appended as key=..., and the whole string is
 * MD5-hashed to lowercase hex.
 */
package com.bralemex.canteen.canteenuser.utils.intent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: 按排序后的参数拼接 key=value&，最后加 key=签名key，取MD5
 */
public class SNUtils {

    public static String getSn(TreeMap<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null values are left out along with their keys, so {a=1, b=null, c=x} yields
            // "a=1&c=x&key=" followed by the stored value.
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue())).append('&');
        }
        //SplashActivity保存的签名key，首次请求时可能还没有
        sb.append("key=").append(Utils.getSpUtils().getString("key"));
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes each byte unsigned, so every byte gives exactly two hex digits
                // and the digest is 32 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
