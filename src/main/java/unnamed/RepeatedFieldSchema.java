/*
 * Manages repeated-field lists stored at raw field offsets through UnsafeAccess. growList swaps
 * frozen or empty lists for writable ones with spare room, makeImmutable freezes a list in place
 * or by wrapping it, and mergeLists appends one object's list to another's. Each method
 * distinguishes string lists, primitive resizable lists and ordinary lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RepeatedFieldSchema extends ListSchema {

    /**
     * Runtime class of a Collections.unmodifiableList wrapper, used to detect wrapped lists that
     * must be copied before writing.
     */
    public static final Class<?> unmodifiableListClass = Collections.unmodifiableList(Collections.emptyList()).getClass();

    public static List growList(Object target, long offset, int capacity) {
        List list = (List) UnsafeAccess.getObject(offset, target);
        // An empty list is replaced outright, even a frozen wrapper, with a new list sized to the
        // requested capacity.
        if (list.isEmpty()) {
            list = list instanceof LazyStrings ? new LazyStringArray(capacity) : ((!(list instanceof PrimitiveCollection) || !(list instanceof ResizableList)) ? new ArrayList<>(capacity) : ((ResizableList) list).withCapacity(capacity));
            UnsafeAccess.putObject(offset, target, list);

        } else if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
            // Example: a frozen list of 3 with capacity 10 becomes an ArrayList with room for 13
            // holding the same 3 elements.
            ArrayList copy = new ArrayList<>(list.size() + capacity);
            copy.addAll(list);
            list = copy;
            UnsafeAccess.putObject(offset, target, list);

        } else if (list instanceof ReadOnlyStrings) {
            LazyStringArray strings = new LazyStringArray(((ReadOnlyStrings) list).list.size() + capacity);
            strings.addAll((ReadOnlyStrings) list);
            list = strings;
            UnsafeAccess.putObject(offset, target, list);

        } else if ((list instanceof PrimitiveCollection) && (list instanceof ResizableList)) {
            ResizableList resizable = (ResizableList) list;
            // Mutable primitive lists are returned as they are; only frozen ones are copied with
            // extra room.
            if (!((BaseResizableList) resizable).isMutable) {
                list = resizable.withCapacity(list.size() + capacity);
                UnsafeAccess.putObject(offset, target, list);
            }
        }
        return list;
    }

    @Override
    public final void makeImmutable(long offset, Object target) {
        List list = (List) UnsafeAccess.getObject(offset, target);
        // String lists get their own unmodifiable view, primitive resizable lists are frozen by
        // flag in place as the same object, and other lists are wrapped.
        if (!(list instanceof LazyStrings)) {
            if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
                return;
            }
            if ((list instanceof PrimitiveCollection) && (list instanceof ResizableList)) {
                ((BaseResizableList) list).isMutable = false;
                return;
            }
            list = Collections.unmodifiableList(list);
        } else {
            list = ((LazyStrings) list).unmodifiableView();
        }
        UnsafeAccess.putObject(offset, target, list);
    }

    @Override
    public final void mergeLists(long offset, Object target, Object source) {
        List sourceList = (List) UnsafeAccess.getObject(offset, source);
        // The target is made writable first, with room for the source's elements.
        List targetList = growList(target, offset, sourceList.size());
        int targetSize = targetList.size();
        int sourceSize = sourceList.size();
        // Example: target [a] and source [b, c] leave [a, b, c] in the target.
        if (targetSize > 0 && sourceSize > 0) {
            targetList.addAll(sourceList);
        }
        if (targetSize > 0) {
            // When the target was empty, the source's own list object is stored in the target,
            // shared rather than copied, and the list growList made is dropped.
            sourceList = targetList;
        }
        UnsafeAccess.putObject(offset, target, sourceList);
    }

    @Override
    public final List mutableListAt(long offset, Object target) {
        // 10 is only the capacity used when the field's list has to be replaced.
        return growList(target, offset, 10);
    }
}
