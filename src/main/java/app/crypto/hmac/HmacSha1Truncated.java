/*
 * Supplies HMAC-SHA1 with its 20-byte result cut to the first 12 bytes, plus a factory that
 * returns a new instance on each create call under hmac-sha1-96.
 */
package app.crypto.hmac;

import net.schmizz.sshj.common.Factory;

public class HmacSha1Truncated extends HmacAlgorithm {

    public HmacSha1Truncated() {
        super("HmacSHA1", 12, 20);
    }

    public static class HmacSha1TruncatedFactory implements Factory.Named<MessageAuthCode> {
        @Override
        public String getName() {
            return "hmac-sha1-96";
        }

        @Override
        public MessageAuthCode create() {
            return new HmacSha1Truncated();
        }
    }
}
