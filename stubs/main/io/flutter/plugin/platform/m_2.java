// Stand-in for Flutter's platform-views controller (minified name kept).
package io.flutter.plugin.platform;

public class m_2 {
}
