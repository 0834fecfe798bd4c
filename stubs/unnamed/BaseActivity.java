/*
 * Stand-in for the Flutter host activity (the Flutter engine is not served): a plain Activity.
 */
package unnamed;

import android.app.Activity;

public class BaseActivity extends Activity {
}
