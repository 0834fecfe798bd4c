package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Gives the context's NotificationManager; MainActivity loads it through a LazyValue.
 */
public final class NotificationManagerLoader extends AbstractDispatchBase {

    public final Context context;

    public NotificationManagerLoader(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke() {
        return context.getSystemService(NotificationManager.class);
    }
}
