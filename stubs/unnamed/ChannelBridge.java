/*
 * Stand-in for a Flutter method channel (the Flutter engine is not served). Calls from the Flutter
 * side reach the handler that the app sets; invoke hands a call to the handler that the Flutter
 * side registered (a run or a test plays that side), else nowhere.
 */
package unnamed;

public final class ChannelBridge {

    public interface Handler {
        void onMethodCall(String method, Object arguments, MethodResult result);
    }

    public final String name;
    private Handler handler;
    private Handler flutterSide;

    public ChannelBridge(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(Handler handler) {
        this.handler = handler;
    }

    /** The Flutter side registers its own handler for calls the app makes. */
    public void setFlutterSideHandler(Handler flutterSide) {
        this.flutterSide = flutterSide;
    }

    /** A call from the Flutter side to the app. */
    public void callFromFlutter(String method, Object arguments, MethodResult result) {
        handler.onMethodCall(method, arguments, result);
    }

    /** A call from the app to the Flutter side. */
    public void invoke(String method, Object arguments, MethodResult result) {
        // With no Flutter-side handler the result is never called, whereas Flutter's MethodChannel
        // answers notImplemented.
        if (flutterSide != null) {
            flutterSide.onMethodCall(method, arguments, result);
        }
    }
}
