// Stand-in for ObjectBox's @Id: marks the long key field of an entity.
package io.objectbox.annotation;

public @interface Id {
}
