package unnamed;

import java.util.Iterator;

/**
 * A fixed list of elements read by index.
 */
public final class IndexedList implements Iterable {

    private final Object[] elements;

    public IndexedList(Object... elements) {
        this.elements = elements.clone();
    }

    public final int size() {
        return elements.length;
    }

    public final Object elementAt(int index) {
        return elements[index];
    }

    @Override
    public final Iterator iterator() {
        return new IndexedListIterator(this);
    }
}
