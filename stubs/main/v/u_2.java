// Stand-in for AndroidX's outline of the channel call (minified name kept).
package v;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class u_2 {
    public static void a(NotificationManager manager, NotificationChannel channel) {
        manager.createNotificationChannel(channel);
    }
}
