package unnamed;

/**
 * An immutable run of bytes.
 */
public abstract class ByteData {

    public static final ByteData EMPTY = new ByteArrayData(new byte[0]);

    public abstract byte[] toByteArray();
}
