// Stand-in for ObjectBox's @Entity: marks a class kept in the in-memory io.objectbox store.
package io.objectbox.annotation;

public @interface Entity {
}
