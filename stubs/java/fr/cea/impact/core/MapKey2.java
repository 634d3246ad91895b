// Stand-in for outside code: the two-part map key of the host application's core library
// (fr.cea.impact.core), written from the HAL's calls.
package fr.cea.impact.core;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class MapKey2<K1, K2> {
    private final K1 key1;
    private final K2 key2;

    public MapKey2(final K1 key1, final K2 key2) {
        this.key1 = key1;
        this.key2 = key2;
    }

    /** The distinct first parts of keys. */
    public static <K1, K2> Set<K1> buildKey1Set(final Set<MapKey2<K1, K2>> keys) {
        final Set<K1> set = new HashSet<>();
        for (final MapKey2<K1, K2> key : keys) {
            set.add(key.key1);
        }
        return set;
    }

    /** The second parts of the keys whose first part equals key1. */
    public static <K1, K2> Set<K2> buildKey12Set(final K1 key1, final Set<MapKey2<K1, K2>> keys) {
        final Set<K2> set = new HashSet<>();
        for (final MapKey2<K1, K2> key : keys) {
            if (Objects.equals(key.key1, key1)) {
                set.add(key.key2);
            }
        }
        return set;
    }

    /** Same lookup as buildKey12Set: the callers use both for first part to second parts. */
    public static <K1, K2> Set<K2> buildKey21Set(final K1 key1, final Set<MapKey2<K1, K2>> keys) {
        return buildKey12Set(key1, keys);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MapKey2)) {
            return false;
        }
        final MapKey2<?, ?> other = (MapKey2<?, ?>) o;
        return Objects.equals(key1, other.key1) && Objects.equals(key2, other.key2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key1, key2);
    }
}
