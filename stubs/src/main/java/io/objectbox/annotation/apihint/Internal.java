// Stand-in for ObjectBox's @Internal API hint (a marker for generated code).
package io.objectbox.annotation.apihint;

public @interface Internal {
}
