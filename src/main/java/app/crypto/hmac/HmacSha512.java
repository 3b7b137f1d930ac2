/*
 * Supplies HMAC-SHA512 with a full 64-byte tag, with keys cut to 64 bytes by init, plus a factory
 * that creates a new instance on each call under hmac-sha2-512.
 */
package app.crypto.hmac;

import net.schmizz.sshj.common.Factory;

public class HmacSha512 extends HmacAlgorithm {

    public HmacSha512() {
        super("HmacSHA512", 64, 64);
    }

    public static class HmacSha512Factory implements Factory.Named<MessageAuthCode> {
        @Override
        public String getName() {
            return "hmac-sha2-512";
        }

        @Override
        public MessageAuthCode create() {
            return new HmacSha512();
        }
    }
}
