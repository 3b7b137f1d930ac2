/*
 * Supplies HMAC-SHA1 with its full 20-byte tag, plus a factory that returns a new instance on each
 * create call under the name hmac-sha1.
 */
package app.crypto.hmac;

import net.schmizz.sshj.common.Factory;

public class HmacSha1 extends HmacAlgorithm {

    public HmacSha1() {
        super("HmacSHA1", 20, 20);
    }

    public static class HmacSha1Factory implements Factory.Named<MessageAuthCode> {
        @Override
        public String getName() {
            return "hmac-sha1";
        }

        @Override
        public MessageAuthCode create() {
            return new HmacSha1();
        }
    }
}
