package unnamed;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Reads the protobuf wire format into a new message of the default instance's type. Field number n
 * is the n-th name of the message's SchemaInfo, set by its Java type: an int from a varint,
 * ByteData from length-delimited bytes, a nested message from length-delimited bytes through its
 * registered default instance. Other fields, and fields of an unexpected wire type, are skipped.
 */
public final class DefaultParser implements MessageParser {

    @Override
    public final NodeState parse(NodeState defaultInstance, ByteData data, ParseRegistry registry) throws
        InvalidDataException {
        NodeState message = (NodeState) defaultInstance.dispatch(NodeState.NEW_MUTABLE_INSTANCE);
        Object[] names = ((SchemaInfo) defaultInstance.dispatch(NodeState.BUILD_MESSAGE_INFO)).objects;
        Reader reader = new Reader(data.toByteArray());
        try {
            while (reader.position < reader.bytes.length) {
                long tag = reader.varint();
                int number = (int) (tag >>> 3);
                int wireType = (int) (tag & 7);
                if (number < 1) {
                    throw new InvalidDataException("Invalid field number");
                }
                Field field = null;
                if (number <= names.length) {
                    field = message.getClass().getDeclaredField((String) names[number - 1]);
                    field.setAccessible(true);
                }
                Class<?> type = field != null ? field.getType() : Void.class;
                if (type == int.class && wireType == 0) {
                    field.setInt(message, (int) reader.varint());
                } else if (type == ByteData.class && wireType == 2) {
                    field.set(message, new ByteArrayData(reader.take(reader.varint())));
                } else if (NodeState.class.isAssignableFrom(type) && wireType == 2) {
                    ByteData nested = new ByteArrayData(reader.take(reader.varint()));
                    field.set(message, NodeState.parseMessage(NodeState.defaultFor(type), nested, registry));
                } else {
                    reader.skip(wireType);
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return message;
    }

    private static final class Reader {
        final byte[] bytes;
        int position;

        Reader(byte[] bytes) {
            this.bytes = bytes;
        }

        long varint() throws InvalidDataException {
            long result = 0L;
            for (int shift = 0; shift < 64; shift += 7) {
                byte next = take(1)[0];
                result |= (long) (next & 0x7f) << shift;
                if ((next & 0x80) == 0) {
                    return result;
                }
            }
            throw new InvalidDataException("Malformed varint");
        }

        byte[] take(long length) throws InvalidDataException {
            if (length < 0L || length > bytes.length - position) {
                throw new InvalidDataException("Truncated message");
            }
            position += (int) length;
            return Arrays.copyOfRange(bytes, position - (int) length, position);
        }

        void skip(int wireType) throws InvalidDataException {
            switch (wireType) {
                case 0:
                    varint();
                    break;
                case 1:
                    take(8);
                    break;
                case 2:
                    take(varint());
                    break;
                case 5:
                    take(4);
                    break;
                default:
                    throw new InvalidDataException("Invalid wire type " + wireType);
            }
        }
    }
}
