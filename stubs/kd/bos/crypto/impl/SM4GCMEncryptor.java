/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.crypto.impl;

import kd.bos.exception.KDException;

/**
 * NOT a working decoder. The module hides its account on purpose, so the stand-in refuses to decrypt.
 */
public class SM4GCMEncryptor {
    public String decrypt(String text, String key, int bits) {
        throw new KDException("SM4GCMEncryptor stand-in: decryption is not available");
    }
}
