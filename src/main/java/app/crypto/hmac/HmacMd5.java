/*
 * Supplies HMAC-MD5 with its full 16-byte tag, plus a factory that returns a new instance on each
 * create call under the name hmac-md5.
 */
package app.crypto.hmac;

import net.schmizz.sshj.common.Factory;

public class HmacMd5 extends HmacAlgorithm {

    public HmacMd5() {
        super("HmacMD5", 16, 16);
    }

    public static class HmacMd5Factory implements Factory.Named<MessageAuthCode> {
        @Override
        public String getName() {
            return "hmac-md5";
        }

        @Override
        public MessageAuthCode create() {
            return new HmacMd5();
        }
    }
}
