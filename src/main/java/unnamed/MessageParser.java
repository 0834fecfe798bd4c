package unnamed;

public interface MessageParser {
    NodeState parse(NodeState defaultInstance, ByteData data, ParseRegistry registry) throws InvalidDataException;
}
