/*
 * Supplies HMAC-SHA256 with a full 32-byte tag, with keys cut to 32 bytes by init, plus a factory
 * that creates a new instance on each call under hmac-sha2-256.
 */
package app.crypto.hmac;

import net.schmizz.sshj.common.Factory;

public class HmacSha256 extends HmacAlgorithm {

    public HmacSha256() {
        super("HmacSHA256", 32, 32);
    }

    public static class HmacSha256Factory implements Factory.Named<MessageAuthCode> {
        @Override
        public String getName() {
            return "hmac-sha2-256";
        }

        @Override
        public MessageAuthCode create() {
            return new HmacSha256();
        }
    }
}
