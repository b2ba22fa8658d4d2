/**
 * Reads and writes 4-byte big-endian ints in a byte array, the order PNG chunk lengths and CRCs
 * use.
 */
public final class ByteArrayUtil {

	public static int readInt(byte[] data, int offset)
	{
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
				| ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}

	public static void writeInt(byte[] data, int offset, int value)
	{
		data[offset] = (byte) (value >>> 24);
		data[offset + 1] = (byte) (value >>> 16);
		data[offset + 2] = (byte) (value >>> 8);
		data[offset + 3] = (byte) value;
	}
}
