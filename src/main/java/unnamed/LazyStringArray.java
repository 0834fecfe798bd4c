package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class LazyStringArray extends ArrayList<String> implements LazyStrings {

    public LazyStringArray(int capacity) {
        super(capacity);
    }

    @Override
    public final List<String> unmodifiableView() {
        return new ReadOnlyStrings(this);
    }
}
