// Stand-in for AndroidX's Android 12+ splash screen (minified name kept).
package D;

import android.app.Activity;

import u0.i_2;

public class c_2 extends i_2 {
    public c_2(Activity activity) {
        super(activity, 0);
    }
}
