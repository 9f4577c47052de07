// Stand-in for AndroidX's outlines of the service's channel calls (minified names kept).
package E;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class b_2 {
    public static NotificationChannel d() {
        return new NotificationChannel("https_guard", "Security", NotificationManager.IMPORTANCE_LOW);
    }

    public static void m() {
    }
}
