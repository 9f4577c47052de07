// Stand-in for Flutter's method channel (minified name kept): J sets the handler that the Dart
// side's calls on the channel reach, on the messenger under the channel's name.
package J1;

import u0.i_2;

public final class e {
    public interface a {
        void a(b call, c result);
    }

    public static final class b {
        public final String method;

        public b(String method) {
            this.method = method;
        }
    }

    public interface c {
        void success(Object result);

        void notImplemented();
    }

    private final i_2 messenger;
    private final String name;

    public e(i_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void J(a handler) {
        messenger.h.put(name, handler);
    }
}
