// Stand-in for tmpfile-android, whose native library loads on Android alone: init sets java.io.tmpdir.
package com.viliussutkus89.android.tmpfile;

import java.io.File;

public final class Tmpfile {
    public static void init(File dir) {
        System.setProperty("java.io.tmpdir", dir.getAbsolutePath());
    }
}
