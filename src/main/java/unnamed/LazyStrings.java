package unnamed;

import java.util.List;

/**
 * A list of strings that gives a read-only view of itself.
 */
public interface LazyStrings extends List<String> {
    List<String> unmodifiableView();
}
