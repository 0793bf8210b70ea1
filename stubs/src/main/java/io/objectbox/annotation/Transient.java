// Stand-in for ObjectBox's @Transient: marks a field the store does not keep.
package io.objectbox.annotation;

public @interface Transient {
}
