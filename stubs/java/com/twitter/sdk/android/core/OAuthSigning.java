/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: only the
 * members the app calls. A sign-in completes at once with a local session.
 */
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** OAuth 1.0a echo headers, signed with HMAC-SHA1 over the consumer and the user token. */
public class OAuthSigning {

    private static final String VERIFY_CREDENTIALS_URL =
            "https://api.twitter.com/1.1/account/verify_credentials.json";
    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    /** The provider URL first, then the Authorization header that signs a request to it. */
    public Map<String, String> getOAuthEchoHeaders(String method, String url, Map<String, String> postParams) {
        Map<String, String> headers = new LinkedHashMap<>();
        // This stub ignores the url and postParams arguments: it always names the
        // verify-credentials URL as the provider and signs a request to it with the given method.
        // Twitter Kit instead puts the given url in this header and signs that url together with
        // its post parameters.
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
        headers.put("X-Verify-Credentials-Authorization", getAuthorizationHeader(method, VERIFY_CREDENTIALS_URL));
        return headers;
    }

    private String getAuthorizationHeader(String method, String url) {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        Map<String, String> params = new TreeMap<>();
        params.put("oauth_consumer_key", authConfig.getConsumerKey());
        params.put("oauth_nonce", Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.URL_SAFE));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("oauth_token", authToken.token);
        params.put("oauth_version", "1.0");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(query.toString());
        String key = encode(authConfig.getConsumerSecret()) + "&" + encode(authToken.secret);
        params.put("oauth_signature", sign(key, base));
        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            header.append(header.length() == 6 ? "" : ", ").append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
        }
        return header.toString();
    }

    private static String sign(String key, String base) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
