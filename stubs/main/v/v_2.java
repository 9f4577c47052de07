// Stand-in for AndroidX's notification manager wrapper (minified name kept).
package v;

import android.app.NotificationManager;
import android.content.Context;

public class v_2 {
    public final NotificationManager a;

    public v_2(Context context) {
        a = context.getSystemService(NotificationManager.class);
    }
}
