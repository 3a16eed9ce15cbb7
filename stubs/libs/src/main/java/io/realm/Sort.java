// Stand-in for Realm Java (io.realm): sort order.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
