package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RepeatedFieldSchema extends ListSchema {

    public static final Class<?> unmodifiableListClass = Collections.unmodifiableList(Collections.emptyList()).getClass();

    public static List growList(Object target, long offset, int capacity) {
        List listCopy = (List) UnsafeAccess.getObject(offset, target);
        if (listCopy.isEmpty()) {
            listCopy = listCopy instanceof LazyStrings ? new LazyStringArray(capacity) : ((!(listCopy instanceof PrimitiveCollection) || !(listCopy instanceof ResizableList)) ? new ArrayList<>(capacity) : ((ResizableList) listCopy).withCapacity(capacity));
            UnsafeAccess.putObject(offset, target, listCopy);

        } else if (unmodifiableListClass.isAssignableFrom(listCopy.getClass())) {
            ArrayList arrayList = new ArrayList<>(listCopy.size() + capacity);
            arrayList.addAll(listCopy);
            listCopy = arrayList;
            UnsafeAccess.putObject(offset, target, listCopy);

        } else if (listCopy instanceof ReadOnlyStrings) {
            LazyStringArray list = new LazyStringArray(((ReadOnlyStrings) listCopy).list.size() + capacity);
            list.addAll((ReadOnlyStrings) listCopy);
            listCopy = list;
            UnsafeAccess.putObject(offset, target, listCopy);

        } else if ((listCopy instanceof PrimitiveCollection) && (listCopy instanceof ResizableList)) {
            ResizableList immutableList = (ResizableList) listCopy;
            if (!((BaseResizableList) immutableList).isMutable) {
                listCopy = immutableList.withCapacity(listCopy.size() + capacity);
                UnsafeAccess.putObject(offset, target, listCopy);
            }
        }
        return listCopy;
    }

    @Override
    public final void makeImmutable(long offset, Object target) {
        List list = (List) UnsafeAccess.getObject(offset, target);
        if (!(list instanceof LazyStrings)) {
            if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
                return;
            }
            if ((list instanceof PrimitiveCollection) && (list instanceof ResizableList)) {
                BaseResizableList immutableList = (BaseResizableList) (ResizableList) list;
                if (immutableList.isMutable) {
                    immutableList.isMutable = false;
                    return;
                }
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
        List listCopy = (List) UnsafeAccess.getObject(offset, source);
        List grownList = growList(target, offset, listCopy.size());
        int n = grownList.size();
        int m = listCopy.size();
        if (n > 0 && m > 0) {
            grownList.addAll(listCopy);
        }
        if (n > 0) {
            listCopy = grownList;
        }
        UnsafeAccess.putObject(offset, target, listCopy);
    }

    @Override
    public final List mutableListAt(long offset, Object target) {
        return growList(target, offset, 10);
    }
}
