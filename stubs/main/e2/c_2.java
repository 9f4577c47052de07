// Stand-in for the Flutter engine (minified name kept): c.o is its binary messenger; no Dart runs.
package e2;

import android.content.Context;

import io.flutter.plugin.platform.m_2;
import u0.i_2;

public final class c_2 {
    public static final class a {
        public final i_2 o = new i_2(null, 0);
    }

    public final a c = new a();

    public c_2(Context context, String[] dartVmArgs, m_2 platformViews, boolean registerPlugins, boolean waitForRestorationData) {
    }
}
