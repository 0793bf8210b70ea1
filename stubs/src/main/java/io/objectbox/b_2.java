// Stand-in for ObjectBox's BoxStoreBuilder (obfuscated name b): registers entities and builds the in-memory store.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final List<EntityInfo<?>> entities = new ArrayList<>();

    /**
     * The model bytes come from {@link f}; the in-memory store takes its tables from the
     * registered EntityInfos, so it keeps no copy of them.
     */
    public b_2(byte[] model) {
    }

    public b_2 a(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
        return this;
    }

    public BoxStore build() {
        return new BoxStore(entities);
    }
}
