package unnamed;

import java.util.AbstractList;

/**
 * A read-only view of a LazyStrings list.
 */
public final class ReadOnlyStrings extends AbstractList<String> {

    public final LazyStrings list;

    public ReadOnlyStrings(LazyStrings list) {
        this.list = list;
    }

    @Override
    public final String get(int index) {
        return list.get(index);
    }

    @Override
    public final int size() {
        return list.size();
    }
}
