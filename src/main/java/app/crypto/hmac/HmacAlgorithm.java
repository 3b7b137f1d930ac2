/*
 * Computes HMAC tags with a javax.crypto.Mac fetched through SecurityUtils under the algorithm
 * name a subclass passes in. init must run first, because it creates the Mac that every update,
 * finish, computeMac and doFinal call uses; until then the field is null. Data goes in through
 * update or updateCounter. A tag comes out through finish, computeMac or doFinal, cut to macSize
 * bytes whenever macSize differs from blockSize.
 */
package app.crypto.hmac;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import net.schmizz.sshj.common.SSHRuntimeException;
import net.schmizz.sshj.common.SecurityUtils;

public class HmacAlgorithm implements MessageAuthCode {

    /**
     * Scratch space of blockSize bytes shared by two methods: updateCounter uses its first four
     * bytes, and the truncating branch of doFinal receives the full tag here before copying part
     * of it out.
     */
    private final byte[] buffer;
    private final String algorithmName;
    private final boolean resettable;

    private final int blockSize;
    private final int macSize;
    private Mac mac;

    public HmacAlgorithm(String name, int macSize, int blockSize) {
        this(name, macSize, blockSize, false);
    }

    public HmacAlgorithm(String algName, int macSize, int blockSize, boolean isResettable) {
        algorithmName = algName;
        this.macSize = macSize;
        this.blockSize = blockSize;
        resettable = isResettable;
        buffer = new byte[blockSize];
    }

    private byte[] truncate(byte[] x) {
        // Example: HmacSha1Truncated has macSize 12 and blockSize 20, so only the first 12 of the
        // 20 result bytes are returned.
        if (macSize == blockSize) {
            return x;
        }
        byte[] r = new byte[macSize];
        System.arraycopy(x, 0, r, 0, macSize);
        return r;
    }

    @Override
    public byte[] finish() {
        return truncate(mac.doFinal());
    }

    @Override
    public boolean isResettable() {
        return resettable;
    }

    @Override
    public void updateCounter(long counter) {
        // Writes the low 32 bits big-endian, so counter 258 becomes 00 00 01 02; higher bits are
        // dropped.
        buffer[0] = (byte) (counter >>> 24);
        buffer[1] = (byte) (counter >>> 16);
        buffer[2] = (byte) (counter >>> 8);
        buffer[3] = (byte) counter;
        update(buffer, 0, 4);
    }

    @Override
    public byte[] computeMac(byte[] data) {
        return truncate(mac.doFinal(data));
    }

    @Override
    public void doFinal(byte[] buf, int offset) {
        try {
            if (macSize != blockSize) {
                mac.doFinal(buffer, 0);
                System.arraycopy(buffer, 0, buf, offset, macSize);
            } else {
                mac.doFinal(buf, offset);
            }
        } catch (ShortBufferException e) {
            throw new SSHRuntimeException(e);
        }
    }

    @Override
    public void init(byte[] k) {
        // A key longer than blockSize keeps only its first blockSize bytes, and a shorter key
        // passes through unchanged.
        if (k.length > blockSize) {
            byte[] d = new byte[blockSize];
            System.arraycopy(k, 0, d, 0, blockSize);
            k = d;
        }
        SecretKeySpec key = new SecretKeySpec(k, algorithmName);
        try {
            // Each init fetches a new Mac, so calling it again drops any data fed to the previous
            // one.
            mac = SecurityUtils.getMAC(algorithmName);
            mac.init(key);
        } catch (GeneralSecurityException e) {
            throw new SSHRuntimeException(e);
        }
    }

    @Override
    public int getBlockSize() {
        // Reports the tag length, not the blockSize field.
        return macSize;
    }

    @Override
    public void update(byte[] data) {
        mac.update(data, 0, data.length);
    }

    @Override
    public void update(byte[] data, int offset, int len) {
        mac.update(data, offset, len);
    }
}
