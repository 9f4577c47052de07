// Stand-in for the Flutter activity (minified name kept): onCreate makes its engine; no Dart runs.
package d2;

import android.app.Activity;
import android.os.Bundle;

import e2.c_2;
import io.flutter.plugin.platform.m_2;

public class d_2 extends Activity {
    public static final class a {
        public c_2 b;
    }

    public a l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l = new a();
        l.b = new c_2(this, null, new m_2(), true, false);
    }
}
