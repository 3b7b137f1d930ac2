/*
 * Supplies HMAC-MD5 with its 16-byte result cut to the first 12 bytes, plus a factory that returns
 * a new instance on each create call under hmac-md5-96.
 */
package app.crypto.hmac;

import net.schmizz.sshj.common.Factory;

public class HmacMd5Truncated extends HmacAlgorithm {

    public HmacMd5Truncated() {
        super("HmacMD5", 12, 16);
    }

    public static class HmacMd5TruncatedFactory implements Factory.Named<MessageAuthCode> {
        @Override
        public String getName() {
            return "hmac-md5-96";
        }

        @Override
        public MessageAuthCode create() {
            return new HmacMd5Truncated();
        }
    }
}
