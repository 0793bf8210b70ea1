// Stand-in for ObjectBox's Transaction: the in-memory store needs no transaction state, so it is a plain token.
package io.objectbox;

public class Transaction {
    Transaction() {
    }
}
