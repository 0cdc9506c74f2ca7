/*
 * Holds the Base64 X.509 key that verifySignedPayload checks signatures against.
 */
package io.avm.license;

public abstract class PublicKeyHolder {
    public static final String publicKeyBase64 = StringDecoder.decodeString(271);
}
