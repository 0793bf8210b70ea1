// Stand-in for ObjectBox's Property: one stored field (model id, Java type, field name).
package io.objectbox;

public class Property {
    /** The model property id: the key the cursor writes the value under. */
    public final int id;
    public final Class<?> type;
    /** The Java field name; reads set the field of this name. */
    public final String name;

    public Property(int ordinal, int id, Class<?> type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public Property(int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this(ordinal, id, type, name);
    }
}
