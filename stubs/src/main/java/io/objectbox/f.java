// Stand-in for ObjectBox's ModelBuilder (obfuscated name f): records the model description as text bytes.
package io.objectbox;

import java.nio.charset.StandardCharsets;

public class f {
    private final StringBuilder model = new StringBuilder();

    /** Last entity id and uid. */
    public void a(int id, long uid) {
        model.append("lastEntity ").append(id).append(':').append(uid).append('\n');
    }

    /** Last index id and uid. */
    public void b(int id, long uid) {
        model.append("lastIndex ").append(id).append(':').append(uid).append('\n');
    }

    /** Last relation id and uid. */
    public void c(int id, long uid) {
        model.append("lastRelation ").append(id).append(':').append(uid).append('\n');
    }

    public a_2 a(String entityName) {
        model.append("entity ").append(entityName);
        return new a_2();
    }

    public byte[] a() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** EntityBuilder: appends one entity and its properties to the model. */
    public class a_2 {
        public a_2 a(int id, long uid) {
            model.append(" id=").append(id).append(':').append(uid);
            return this;
        }

        /** Last property id and uid. */
        public a_2 b(int id, long uid) {
            model.append(" lastProperty=").append(id).append(':').append(uid);
            return this;
        }

        public a_2 a(int flags) {
            model.append(" flags=").append(flags);
            return this;
        }

        public PropertyBuilder a(String name, int type) {
            model.append("\n  property ").append(name).append(" type=").append(type);
            return new PropertyBuilder();
        }

        public void b() {
            model.append('\n');
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder a(int id, long uid) {
            model.append(" id=").append(id).append(':').append(uid);
            return this;
        }

        public PropertyBuilder a(int flags) {
            model.append(" flags=").append(flags);
            return this;
        }
    }
}
