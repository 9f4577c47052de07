// Stand-in for a class the minifier merged: AndroidX's splash screen (x() installs it, leaving the
// launch theme for the app's theme) and Flutter's binary messenger (h: each channel's handler).
package u0;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import J1.e;

public class i_2 {
    public final Map<String, e.a> h = new HashMap<>();
    private final Activity activity;

    public i_2(Activity activity, int kind) {
        this.activity = activity;
    }

    public void x() {
        activity.setTheme(activity.getApplicationInfo().theme);
    }
}
