/*
 * Read-only forward iterator over an IndexedList that fetches each element by position through
 * elementAt. The size is captured at construction, so hasNext and next keep that bound even if the
 * list changes later.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedListIterator implements Iterator {

    public final IndexedList list;
    public int index;
    public final int size;

    public IndexedListIterator(IndexedList list) {
        this.list = list;
        this.index = 0;
        this.size = list.size();
    }

    @Override
    public boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public Object next() {
        int currentIndex = this.index;
        if (currentIndex >= this.size) {
            throw new NoSuchElementException();
        } else {
            this.index = currentIndex + 1;
            return this.list.elementAt(currentIndex);
        }
    }

    @Override
    public void remove() {
        // Removal is not supported; the iterator only reads.
        throw new UnsupportedOperationException();
    }
}
