/*
 * Exercises several small helpers through JUnit, with Robolectric so that an Android activity can
 * be built. It checks that a lazy provider computes its value once, that a parameters type
 * compares by value, and that a protobuf-style reader decodes wire bytes into a versioned message
 * or rejects malformed input. It also covers builders and views cloning to their own class, a
 * schema that freezes, thaws and merges a list field addressed by raw offset, and an iterator over
 * fixed elements.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.selnetec.crm.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {

    @Test
    public void lazyValueLoadsOnce() {
        // A one-element array lets the lambda count calls, since lambdas may only capture
        // effectively final locals.
        int[] calls = {0};
        LazyValue value = new LazyValue(() -> ++calls[0]);
        assertEquals(1, value.getValue());
        assertEquals(1, value.getValue());
        assertEquals(1, calls[0]);
        // Robolectric builds the activity and runs onCreate, so the provider field is set before
        // it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Object manager = activity.notificationManagerProvider.getValue();
        assertTrue(manager instanceof NotificationManager);
        // The second read returning the same object shows the provider caches its first result.
        assertSame(manager, activity.notificationManagerProvider.getValue());
    }

    @Test
    public void aesGcmSivParametersAreValues() {
        AesGcmSivParameters key = new AesGcmSivParameters(16, KeyVariant.TINK);
        assertEquals(key, new AesGcmSivParameters(16, KeyVariant.TINK));
        assertEquals(key.hashCode(), new AesGcmSivParameters(16, KeyVariant.TINK).hashCode());
        assertNotEquals(key, new AesGcmSivParameters(32, KeyVariant.TINK));
        assertNotEquals(key, new AesGcmSivParameters(16, KeyVariant.NO_PREFIX));
        assertEquals("AesGcmSiv Parameters (variant: TINK, 16-byte key)", key.toString());
    }

    /**
     * Taking ints lets tests write byte values such as 0x80 without casts; the narrowing cast
     * keeps the low eight bits, so 0x80 becomes -128.
     */
    private static VersionedParams parse(int... bytes) throws InvalidDataException {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return VersionedParams.parseFrom(new ByteArrayData(data), new ParseRegistry());
    }

    @Test
    public void versionedParamsParseFromWireFormat() throws InvalidDataException {
        // version 1, unknown varint 9, key value "key", unknown bytes 10, empty params
        VersionedParams parsed = parse(0x08, 1, 0x48, 5, 0x12, 3, 'k', 'e', 'y', 0x52, 1, 0, 0x1a, 0);
        // Each tag byte is field number shifted left three, ORed with the wire type: 0x48 is
        // 9<<3|0 and 0x52 is 10<<3|2.
        assertEquals(1, parsed.getVersion());
        assertArrayEquals("key".getBytes(), parsed.getKeyValue().toByteArray());
        // An empty but present params field still yields a distinct instance rather than the
        // shared default.
        assertNotSame(KeyParams.defaultInstance(), parsed.getParams());

        VersionedParams versionOnly = parse(0x08, 1);
        // With no params field on the wire, the shared default instance is kept.
        assertSame(KeyParams.defaultInstance(), versionOnly.getParams());
        assertEquals(0, versionOnly.getKeyValue().toByteArray().length);
        // The length prefix promises five bytes but only one follows, so parsing fails.
        assertThrows(InvalidDataException.class, () -> parse(0x12, 5, 'k'));
        // 0x80 has the continuation bit set with nothing after it, leaving the varint unfinished.
        assertThrows(InvalidDataException.class, () -> parse(0x08, 0x80));
        // 0x0b is 1<<3|3, field 1 with wire type 3, which the parser must reject.
        assertThrows(InvalidDataException.class, () -> parse(0x0b));
    }

    @Test
    public void buildersGiveDefaultMessageAndCopyThemselves() {
        ProtoWrapper builder = VersionedParams.newBuilder();
        assertTrue(builder.defaultMessage() instanceof VersionedParams);
        assertSame(builder.defaultMessage(), builder.defaultMessage().dispatch(NodeState.GET_DEFAULT_INSTANCE));
        Object copy = builder.clone();
        assertNotSame(builder, copy);
        assertSame(ProtoWrapper.class, copy.getClass());

        // The cast itself checks that createBuilder on KeyParams yields a ProtoWrapperAlt.
        ProtoWrapperAlt keyBuilder = (ProtoWrapperAlt) KeyParams.defaultInstance().createBuilder();
        assertSame(ProtoWrapperAlt.class, keyBuilder.clone().getClass());
        assertSame(KeyParams.defaultInstance(), keyBuilder.defaultMessage());

        ViewWrapper view = new ViewWrapper(KeyParams.defaultInstance(), 3);
        ViewWrapper viewCopy = (ViewWrapper) view.clone();
        assertNotSame(view, viewCopy);
        assertEquals(3, viewCopy.kind);
        assertSame(KeyParams.defaultInstance(), viewCopy.defaultMessage());
        // A dispatch code outside the known ones throws rather than returning null.
        assertThrows(UnsupportedOperationException.class, () -> KeyParams.defaultInstance().dispatch(7));
    }

    /** A message with one repeated field. */
    static final class Holder {
        /**
         * The schema reads and writes this field by raw offset, not by name.
         */
        List<?> list;

        Holder(List<?> list) {
            this.list = list;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void repeatedFieldsTurnMutableImmutableAndMerge() throws Exception {
        // The offset is taken from the declared field so the schema can reach Holder.list
        // directly.
        long offset = UnsafeAccess.fieldOffset(Holder.class.getDeclaredField("list"));
        RepeatedFieldSchema schema = new RepeatedFieldSchema();
        LazyStringArray strings = new LazyStringArray(2);
        strings.add("a");
        IntList ints = new IntList(2);
        ints.add(7);
        // Each list kind must survive a freeze and thaw as the same class.
        List<?>[] kinds = {new ArrayList<>(List.of("x")), strings, ints};
        for (List<?> kind : kinds) {
            Holder holder = new Holder(kind);
            schema.makeImmutable(offset, holder);
            assertThrows(UnsupportedOperationException.class, () -> ((List<Object>) holder.list).add(kind.get(0)));
            // The thawed list is stored back into the field, already holding the original element;
            // adding one more gives two copies.
            List<Object> mutable = schema.mutableListAt(offset, holder);
            mutable.add(kind.get(0));
            assertEquals(Arrays.asList(kind.get(0), kind.get(0)), mutable);
            assertSame(mutable, holder.list);
            assertSame(kind.getClass(), mutable.getClass());
        }
        Holder empty = new Holder(Collections.emptyList());
        // An empty immutable list is replaced by a new mutable one written into the field.
        schema.mutableListAt(offset, empty).add("y");
        assertEquals(List.of("y"), empty.list);

        Holder target = new Holder(new ArrayList<>(List.of("a")));
        schema.mergeLists(offset, target, new Holder(List.of("b")));
        assertEquals(List.of("a", "b"), target.list);
        Holder source = new Holder(List.of("c"));
        Holder emptyTarget = new Holder(new ArrayList<>());
        // When the target is empty, merging adopts the source's list object itself instead of
        // copying.
        schema.mergeLists(offset, emptyTarget, source);
        assertSame(source.list, emptyTarget.list);
    }

    @Test
    public void indexedListIteratesInOrder() {
        Iterator<?> iterator = new IndexedList("a", "b").iterator();
        assertEquals("a", iterator.next());
        assertEquals("b", iterator.next());
        assertFalse(iterator.hasNext());
        // Past the last element next throws, and remove is never supported.
        assertThrows(NoSuchElementException.class, iterator::next);
        assertThrows(UnsupportedOperationException.class, iterator::remove);
    }
}
