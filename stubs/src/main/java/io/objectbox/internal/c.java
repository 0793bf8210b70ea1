// Stand-in for ObjectBox's IdGetter (obfuscated name c): reads an entity's key.
package io.objectbox.internal;

public interface c<T> {
    long a(T object);
}
