package unnamed;

public final class SharedUtils {

    private SharedUtils() {
    }

    /**
     * Appends a number and a closing text to the builder and gives the whole string.
     */
    public static String finishString(StringBuilder builder, int value, String end) {
        return builder.append(value).append(end).toString();
    }

    /**
     * The switch position of a NodeState method code, or -1 for a code that is not one.
     */
    public static int ordinalOf(int methodToInvoke) {
        return methodToInvoke >= NodeState.GET_MEMOIZED_IS_INITIALIZED && methodToInvoke <= NodeState.GET_PARSER
            ? methodToInvoke : -1;
    }
}
