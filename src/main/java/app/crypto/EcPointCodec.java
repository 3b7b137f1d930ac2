package app.crypto;

import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import net.schmizz.sshj.common.SSHRuntimeException;

/**
 * Converts between the JCE representation of an elliptic curve point and its
 * uncompressed byte encoding (0x04 followed by the X and Y coordinates).
 */
public class EcPointCodec {

    /**
     * Encodes a point in the uncompressed format; the curve gives the coordinate length.
     * @param point The point to encode
     * @param curve The curve the point lies on
     * @return Encoded using uncompressed format in a byte array
     */
    public static byte[] encodePoint(ECPoint point, EllipticCurve curve) {
        int fieldSize = fieldByteLength(curve);
        int encodedSize = fieldSize * 2 + 1;
        byte[] result = new byte[encodedSize];
        result[0] = 4;

        byte[] xBytes = stripLeadingZeros(point.getAffineX().toByteArray());
        byte[] yBytes =  stripLeadingZeros(point.getAffineY().toByteArray());

        System.arraycopy(xBytes, 0, result, 1 + fieldSize - xBytes.length, xBytes.length);
        System.arraycopy(yBytes, 0, result, 1 + fieldSize * 2 - yBytes.length, yBytes.length);

        return result;
    }

    /**
     * BigIntegers may have an extra leading zero byte to keep the number positive.
     * It is removed so that a component does not exceed the length of the field.
     * @param bytes A number as a byte array
     * @return The number without leading zero bytes
     */
    private static byte[] stripLeadingZeros(byte[] bytes) {
        int skip = 0;
        while (bytes[skip] == 0) { skip++; }
        return Arrays.copyOfRange(bytes, skip, bytes.length);
    }

    private static int fieldByteLength(EllipticCurve curve) {
        return (curve.getField().getFieldSize() + 7) / 8;
    }

    /**
     * Decodes a point from the uncompressed format; the curve gives the coordinate length.
     * This only supports the uncompressed format.
     *
     * @param bytes The encoded point
     * @param ec The curve the point lies on
     * @return The decoded point
     * @throws SSHRuntimeException When the encoding is invalid for the given curve
     */
    public static ECPoint decodePoint(byte[] bytes, EllipticCurve ec)
            throws SSHRuntimeException {
        int fieldSize = fieldByteLength(ec);

        if (bytes.length != 2 * fieldSize + 1 || bytes[0] != 0x04) {
            throw new SSHRuntimeException(
                    "Invalid 'f' for Elliptic Curve " + ec.toString());
        }

        byte[] x = new byte[fieldSize];
        byte[] y = new byte[fieldSize];

        System.arraycopy(bytes, 1, x, 0, fieldSize);
        System.arraycopy(bytes, 1 + fieldSize, y, 0, fieldSize);

        return new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
    }
}
