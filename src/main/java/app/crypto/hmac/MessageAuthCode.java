/*
 * Declares what a MAC offers: keying through init, feeding bytes or a counter, and producing a tag
 * either whole or into a caller's buffer.
 */
package app.crypto.hmac;

public interface MessageAuthCode {
    byte[] finish();

    boolean isResettable();

    void updateCounter(long counter);

    byte[] computeMac(byte[] data);

    void doFinal(byte[] data, int offset);

    int getBlockSize();

    void init(byte[] k);

    void update(byte[] data);

    void update(byte[] data, int offset, int len);
}
