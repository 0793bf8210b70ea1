// Stand-in for ObjectBox's BoxStoreBuilder: registers entities and builds the in-memory store.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    private final List<EntityInfo<?>> entities = new ArrayList<>();

    /**
     * The model bytes come from {@link ModelBuilder}; the in-memory store takes its tables from the
     * registered EntityInfos, so it keeps no copy of them.
     */
    public BoxStoreBuilder(byte[] model) {
    }

    public BoxStoreBuilder entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
        return this;
    }

    public BoxStore build() {
        return new BoxStore(entities);
    }
}
