package unnamed;

import java.util.Arrays;

/**
 * A list of ints stored in an int array.
 */
public final class IntList extends BaseResizableList<Integer> implements PrimitiveCollection, ResizableList<Integer> {

    private int[] values;
    private int size;

    public IntList(int capacity) {
        values = new int[capacity];
    }

    @Override
    public final Integer get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        }
        return values[index];
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final void add(int index, Integer value) {
        ensureMutable();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        }
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 3 / 2 + 1);
        }
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value;
        size++;
        modCount++;
    }

    @Override
    public final IntList withCapacity(int capacity) {
        IntList copy = new IntList(Math.max(capacity, size));
        System.arraycopy(values, 0, copy.values, 0, size);
        copy.size = size;
        return copy;
    }
}
