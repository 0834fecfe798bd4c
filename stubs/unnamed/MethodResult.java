/*
 * Stand-in for the Flutter engine's method call result (the Flutter engine is not served).
 */
package unnamed;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
