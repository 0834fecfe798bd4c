package unnamed;

public final class ObjectChecks {

    private ObjectChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return CommonUtils.equal(first, second);
    }
}
