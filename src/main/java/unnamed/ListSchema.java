package unnamed;

import java.util.List;

/**
 * Reads and writes a message's repeated field, found at a field offset of the message object.
 */
public abstract class ListSchema {

    public abstract List mutableListAt(long offset, Object target);

    public abstract void makeImmutable(long offset, Object target);

    public abstract void mergeLists(long offset, Object target, Object source);
}
