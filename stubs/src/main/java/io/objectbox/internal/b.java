// Stand-in for ObjectBox's CursorFactory (obfuscated name b): makes the generated cursor of an entity.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface b<T> {
    Cursor<T> a(Transaction tx, long cursorHandle, BoxStore boxStore);
}
