package unnamed;

import java.util.List;

public interface ResizableList<E> extends List<E> {
    /**
     * A mutable copy with room for the given number of elements.
     */
    ResizableList<E> withCapacity(int capacity);
}
