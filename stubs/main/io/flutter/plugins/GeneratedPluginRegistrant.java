// Stand-in for Flutter's plugin registrant: the Dart side and its plugins are not here, so none.
package io.flutter.plugins;

import e2.c_2;

public final class GeneratedPluginRegistrant {
    public static void registerWith(c_2 engine) {
    }
}
