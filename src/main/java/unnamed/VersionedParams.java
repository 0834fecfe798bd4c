/*
 * Protobuf-style message with a version number (field 1), a key byte value (field 2) and nested
 * KeyParams (field 3). A static block registers one default instance, which newBuilder, parseFrom
 * and dispatch all build on. dispatch answers the runtime's requests for builders, parsers, schema
 * info and new instances.
 */
package unnamed;

import java.util.Objects;

public final class VersionedParams extends NodeState {

    private int version_;
    private ByteData keyValue_ = ByteData.EMPTY;
    private KeyParams params_;

    public static final int VERSION_FIELD_NUMBER = 1;
    public static final int KEY_VALUE_FIELD_NUMBER = 2;
    public static final int PARAMS_FIELD_NUMBER = 3;
    private static final VersionedParams DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;

    public static ProtoWrapper newBuilder() {
        // The cast holds because dispatch answers NEW_BUILDER with a ProtoWrapper.
        return (ProtoWrapper) DEFAULT_INSTANCE.createBuilder();
    }

    public static VersionedParams parseFrom(ByteData data, ParseRegistry extensionRegistry) throws InvalidDataException {
        return (VersionedParams) NodeState.parseMessage(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public final void setKeyValue(ByteArrayData value) {
        keyValue_ = value;
    }

    public final void setParams(KeyParams value) {
        // Null params are rejected here, while setKeyValue has no such check.
        Objects.requireNonNull(value);
        params_ = value;
    }

    public final void clearVersion() {
        version_ = 0;
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dispatch(int methodToInvoke) {
        switch (SharedUtils.ordinalOf(methodToInvoke)) {
            case GET_MEMOIZED_IS_INITIALIZED:
                // Reports the message as always initialized, so there is nothing to store on the
                // matching set request.
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                // Field names are listed in field-number order.
                Object[] objects = new Object[]{"version_", "keyValue_", "params_"};
                final String info = "";
                return new SchemaInfo(DEFAULT_INSTANCE, info, objects);
            case NEW_MUTABLE_INSTANCE:
                return new VersionedParams();
            case NEW_BUILDER:
                return new ProtoWrapper(DEFAULT_INSTANCE);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                // Double-checked locking: the volatile PARSER is read outside the lock and again
                // inside, so only one DefaultParser is published.
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (VersionedParams.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultParser();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            default:
                // Any other operation is handed to SimpleAction.unsupported.
                SimpleAction.unsupported();
                return null;
        }
    }

    public final ByteData getKeyValue() {
        return keyValue_;
    }

    public final KeyParams getParams() {
        // An unset params field reads as the KeyParams default instance.
        return params_ == null ? KeyParams.defaultInstance() : params_;
    }

    public final int getVersion() {
        return version_;
    }

    static {
        DEFAULT_INSTANCE = new VersionedParams();
        // Registration runs once at class load, before any builder or parser can be requested.
        NodeState.registerDefault(VersionedParams.class, DEFAULT_INSTANCE);
    }
}
