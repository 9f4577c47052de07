// Stand-in for AndroidX data binding's mapper (minified name kept): a() lists its dependencies.
package O;

import java.util.List;

public abstract class b_2 {
    public abstract List<b_2> a();
}
