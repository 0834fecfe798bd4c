package unnamed;

import java.util.AbstractList;

/**
 * A list that can be made immutable: once isMutable is false, changes throw.
 */
public abstract class BaseResizableList<E> extends AbstractList<E> {

    public boolean isMutable = true;

    protected final void ensureMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }
}
