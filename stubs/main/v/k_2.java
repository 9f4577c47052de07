// Stand-in for AndroidX's notification builder (minified name kept): a() builds a platform one.
package v;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

public class k_2 {
    public final ArrayList<f_2> b = new ArrayList<>();
    public CharSequence e;
    public PendingIntent g;
    public final Notification p = new Notification();
    private final Context context;
    private final String channelId;
    private j_2 style;

    public k_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void e(j_2 style) {
        this.style = style;
    }

    public void c(int flag) {
        p.flags |= flag;
    }

    /**
     * Only the icon, title, intent, big text and flags are used, and a missing style throws,
     * unlike AndroidX's builder.
     */
    public Notification a() {
        Notification notification = new Notification.Builder(context, channelId).setSmallIcon(p.icon).setContentTitle(e)
                .setContentIntent(g).setStyle(new Notification.BigTextStyle().bigText(style.b)).build();
        notification.flags |= p.flags;
        return notification;
    }
}
