// Stand-in for AndroidX's outline of the service's foreground call (minified name kept).
package D;

import android.app.Notification;
import android.app.Service;

public final class a_2 {
    public static void s(Service service, Notification notification) {
        service.startForeground(1, notification);
    }
}
