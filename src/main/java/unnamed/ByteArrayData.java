package unnamed;

/**
 * ByteData over a private copy of a byte array.
 */
public final class ByteArrayData extends ByteData {

    private final byte[] bytes;

    public ByteArrayData(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    @Override
    public final byte[] toByteArray() {
        return bytes.clone();
    }
}
