// Stand-in for AndroidX data binding's base-adapters mapper, which has no dependencies.
package androidx.databinding.library.baseAdapters;

import java.util.Collections;
import java.util.List;

import O.b_2;

public class DataBinderMapperImpl extends b_2 {
    @Override
    public List<b_2> a() {
        return Collections.emptyList();
    }
}
