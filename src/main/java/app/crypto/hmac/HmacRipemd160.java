/*
 * Supplies HMAC-RIPEMD160 with a full 20-byte tag, looked up by the name HMACRIPEMD160, plus a
 * factory that creates a new instance on each call under hmac-ripemd160.
 */
package app.crypto.hmac;

import net.schmizz.sshj.common.Factory;

public class HmacRipemd160 extends HmacAlgorithm {

    public HmacRipemd160() {
        super("HMACRIPEMD160", 20, 20);
    }

    public static class HmacRipemd160Factory implements Factory.Named<MessageAuthCode> {
        @Override
        public String getName() {
            return "hmac-ripemd160";
        }

        @Override
        public MessageAuthCode create() {
            return new HmacRipemd160();
        }
    }
}
