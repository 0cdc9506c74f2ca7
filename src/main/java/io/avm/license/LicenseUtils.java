/*
 * Provides the network, parsing and signature checks behind a license check, plus hand-offs to
 * Handlers. verifySignedPayload is the core path. It caps the envelope size and parses it with
 * parseJson, checks a signature over the embedded payload against PublicKeyHolder's key, then
 * parses the payload and runs validateClaims, which calls checkString and parseUri. download
 * fetches a body under size and time limits, and mainHandler is bound to the main looper for
 * posting from worker threads. Every check signals rejection by throwing, which leaves recovery to
 * the caller.
 */
package io.avm.license;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

public final class LicenseUtils {
    public static final String logTag = StringDecoder.decodeString(3);
    public static final String primaryHost = StringDecoder.decodeString(272);
    public static final String fallbackHost = StringDecoder.decodeString(273);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String fetch(String url) throws Exception {
        return download(url);
    }

    /**
     * Logs a warning, then queues a ProcessExitHelper on the main thread, so this can be called
     * from any thread.
     */
    public static void reportFailure() {
        String tag = LicenseUtils.logTag;
        String msg = StringDecoder.decodeString(287);
        Log.w(tag, msg);
        mainHandler.post(new ProcessExitHelper());
    }

    // Downloads at most 64 KiB within an overall deadline of 6 seconds
    private static String download(String rawUrl) throws Exception {
        URL url = new URL(rawUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(3500);
        conn.setReadTimeout(3500);
        // With redirects off, a 3xx reply fails the 200 check below instead of being followed to
        // another host.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty(StringDecoder.decodeString(288), StringDecoder.decodeString(289));
        conn.setRequestProperty(StringDecoder.decodeString(290), StringDecoder.decodeString(291));

        try {
            if (conn.getResponseCode() != 200) {
                throw new Exception(StringDecoder.decodeString(292));
            }

            // getContentLength returns -1 when the length is unknown, and -1 passes this check, so
            // the read loop enforces the same 64 KiB cap.
            int contentLength = conn.getContentLength();
            int max = 65536;
            if (contentLength > max) {
                throw new Exception(StringDecoder.decodeString(293));
            }

            InputStream is = conn.getInputStream();
            try (InputStream is2 = is;
                 ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                long deadline = System.nanoTime() + 6_000_000_000L;
                int n;
                while (true) {
                    long remainingNanos = deadline - System.nanoTime();
                    if (remainingNanos <= 0) {
                        throw new Exception(StringDecoder.decodeString(294));
                    }

                    // Each read's timeout shrinks to the time left, capped at 3500 ms and floored
                    // at 1 ms, because 0 would mean no timeout. With 2.2 s left it becomes 2200;
                    // with 0.4 ms left the division gives 0 and the floor makes it 1.
                    conn.setReadTimeout((int) Math.min(3500, Math.max(1, remainingNanos / 1_000_000L)));
                    n = is2.read(buffer);
                    // A read can still block up to its timeout, so the deadline is checked again
                    // after it returns.
                    if (System.nanoTime() > deadline) {
                        throw new Exception(StringDecoder.decodeString(294));
                    }

                    if (n == -1) {
                        break;
                    }

                    // The size is checked before writing. With 63000 bytes held, a 4096-byte read
                    // would reach 67096 and is rejected, so the buffer never exceeds 65536.
                    if (baos.size() + n > max) {
                        throw new Exception(StringDecoder.decodeString(295));
                    }
                    baos.write(buffer, 0, n);
                }
                String asString = baos.toString(StringDecoder.decodeString(296));
                return asString;
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * json.get throws when the field is absent. The value must be a String that is not blank after
     * trimming and has at most max UTF-16 units.
     */
    public static void checkString(JSONObject json, String fieldName, int max) throws Exception {
        Object value = json.get(fieldName);
        if (!(value instanceof String) || ((String) value).trim().isEmpty() || ((String) value).length() > max) {
            throw new Exception(StringDecoder.decodeString(309));
        }
    }

    // Pre-scans the text (nesting depth, balance, forbidden characters outside strings) before parsing
    public static JSONObject parseJson(String payload) throws Exception {
        // Braces and brackets share one counter, so nesting to depth 17 fails. Mismatched kinds
        // such as "{]" pass the scan and are left for the JSONObject parser to reject.
        int objectDepth = 0;
        boolean inString = false;
        boolean escaped = false;

        for (int i = 0; i < payload.length(); i++) {
            char c = payload.charAt(i);

            if (inString) {
                if (escaped) {
                    escaped = false;
                    continue;
                }

                // A backslash makes the next character be skipped, so an escaped quote does not
                // end the string.
                if (c == '\\') {
                    escaped = true;
                    continue;
                }

                if (c == '"') {
                    inString = false;
                }
                continue;
            }

            if (c == '"') {
                inString = true;
                continue;
            }

            if (c == '{' || c == '[') {
                objectDepth++;
                if (objectDepth > 16) {
                    throw new Exception(StringDecoder.decodeString(310));
                }
                continue;
            }

            if (c == '}' || c == ']') {
                objectDepth--;
                if (objectDepth < 0) {
                    throw new Exception(StringDecoder.decodeString(311));
                }
                continue;
            }

            // Outside strings these characters are refused. Android's lenient org.json tokenizer
            // would otherwise accept them as comments, single-quoted strings or alternative
            // separators.
            if (c == '\'' || c == '/' || c == '#' || c == ';' || c == '=') {
                throw new Exception(StringDecoder.decodeString(312));
            }
        }

        if (inString || objectDepth != 0) {
            throw new Exception(StringDecoder.decodeString(313));
        }

        try {
            return new JSONObject(payload);
        } catch (StackOverflowError e) {
            throw new Exception(StringDecoder.decodeString(314));
        }
    }

    public static Uri parseUri(String raw) throws Exception {
        if (raw.length() > 2048) {
            throw new Exception(StringDecoder.decodeString(315));
        }

        URI uri = new URI(raw);
        String authority = uri.getRawAuthority();
        // The scheme and the raw, still percent-encoded authority must each equal one of the fixed
        // values. new URI has already thrown on malformed syntax.
        if (!StringDecoder.decodeString(316).equals(uri.getScheme()) || (!StringDecoder.decodeString(317).equals(authority) && !StringDecoder.decodeString(318).equals(authority))) {
            throw new Exception(StringDecoder.decodeString(319));
        }

        return Uri.parse(uri.toASCIIString());
    }

    public static void postActivity(Activity activity) {
        // Only a non-null activity causes an ActionRunnable with argument 2 to be queued on
        // PromoManager's handler.
        if (activity == null) {
            PromoManager instance = PromoManager.instance;
        } else {
            PromoManager instance = PromoManager.instance;
            instance.handler.post(new ActionRunnable(activity, 2));
        }
    }

    /**
     * Checks run in order, and the first failure throws. getInt, getString and getLong also throw
     * when a field is missing. The parseUri result is discarded, so only its validation matters
     * here.
     */
    public static void validateClaims(JSONObject json, String expectedPackageName) throws Exception {
        if (json.getInt(StringDecoder.decodeString(302)) != 1) {
            throw new Exception(StringDecoder.decodeString(306));
        }

        if (!StringDecoder.decodeString(303).equals(json.getString(StringDecoder.decodeString(304))) || !expectedPackageName.equals(json.getString(StringDecoder.decodeString(305)))) {
            throw new Exception(StringDecoder.decodeString(306));
        }

        if (json.getLong(StringDecoder.decodeString(307)) <= 0) {
            throw new Exception(StringDecoder.decodeString(308));
        }

        LicenseUtils.checkString(json, StringDecoder.decodeString(2), 190);
        LicenseUtils.checkString(json, StringDecoder.decodeString(1), 128);
        LicenseUtils.checkString(json, StringDecoder.decodeString(31), 1000);
        LicenseUtils.parseUri(json.getString(StringDecoder.decodeString(18)));
    }

    // Verifies the envelope's signature over the embedded payload, then parses and validates the payload
    public static JSONObject verifySignedPayload(String envelopeJson, String expectedPackageName) throws Exception {
        if (envelopeJson.length() > 65536) {
            throw new Exception(StringDecoder.decodeString(293));
        }

        JSONObject envelope = parseJson(envelopeJson);
        // Both fields are Base64-decoded with flag 2. Invalid Base64 throws
        // IllegalArgumentException, which reaches callers as an Exception.
        byte[] payloadBytes = Base64.decode(envelope.getString(StringDecoder.decodeString(297)), 2);
        byte[] signatureBytes = Base64.decode(envelope.getString(StringDecoder.decodeString(298)), 2);

        Signature rsa = Signature.getInstance(StringDecoder.decodeString(299));
        PublicKey key = KeyFactory.getInstance(StringDecoder.decodeString(300)).generatePublic(new X509EncodedKeySpec(Base64.decode(PublicKeyHolder.publicKeyBase64, 2)));
        rsa.initVerify(key);
        // The signature covers the decoded payload bytes, so the payload text is parsed only after
        // it has been authenticated.
        rsa.update(payloadBytes);

        if (!rsa.verify(signatureBytes)) {
            throw new Exception(StringDecoder.decodeString(301));
        }

        String payload = new String(payloadBytes, StandardCharsets.UTF_8);
        JSONObject json = parseJson(payload);
        // validateClaims throws on any bad claim, so a returned object has passed both the
        // signature and every claim check.
        validateClaims(json, expectedPackageName);
        return json;
    }
}
