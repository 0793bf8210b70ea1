// Stand-in for ObjectBox's ModelBuilder: records the model description as text bytes.
package io.objectbox;

import java.nio.charset.StandardCharsets;

/**
 * Appends each model call as UTF-8 text, where ObjectBox's ModelBuilder writes a FlatBuffers
 * binary model; the nested builders write into the same text, and build returns its bytes.
 */
public class ModelBuilder {
    private final StringBuilder model = new StringBuilder();

    public void lastEntityId(int id, long uid) {
        model.append("lastEntity ").append(id).append(':').append(uid).append('\n');
    }

    public void lastIndexId(int id, long uid) {
        model.append("lastIndex ").append(id).append(':').append(uid).append('\n');
    }

    public void lastRelationId(int id, long uid) {
        model.append("lastRelation ").append(id).append(':').append(uid).append('\n');
    }

    public EntityBuilder entity(String entityName) {
        model.append("entity ").append(entityName);
        return new EntityBuilder();
    }

    public byte[] build() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Appends one entity and its properties to the model. */
    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            model.append(" id=").append(id).append(':').append(uid);
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            model.append(" lastProperty=").append(id).append(':').append(uid);
            return this;
        }

        public EntityBuilder flags(int flags) {
            model.append(" flags=").append(flags);
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            model.append("\n  property ").append(name).append(" type=").append(type);
            return new PropertyBuilder();
        }

        public void entityDone() {
            model.append('\n');
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            model.append(" id=").append(id).append(':').append(uid);
            return this;
        }

        public PropertyBuilder flags(int flags) {
            model.append(" flags=").append(flags);
            return this;
        }
    }
}
