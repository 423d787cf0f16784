/*
 * Stand-in for the old support library (com.android.support:support-compat, not served here), which
 * transitionseverywhere 1.8.1 was built against: hands on to androidx.collection, as Jetifier would.
 */
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    /** The Map views, live over this map's entries in index order. */
    private final Map<K, V> views = new AbstractMap<K, V>() {
        @Override
        public Set<Entry<K, V>> entrySet() {
            return new AbstractSet<Entry<K, V>>() {
                @Override
                public int size() {
                    return ArrayMap.this.size();
                }

                @Override
                public Iterator<Entry<K, V>> iterator() {
                    return new Iterator<Entry<K, V>>() {
                        private int index = -1;

                        @Override
                        public boolean hasNext() {
                            return index + 1 < ArrayMap.this.size();
                        }

                        @Override
                        public Entry<K, V> next() {
                            index++;
                            // Entries are copies, so setValue on them leaves the map unchanged in
                            // this stub, unlike androidx ArrayMap, whose entry-set entries write
                            // through to the map.
                            return new SimpleEntry<>(keyAt(index), valueAt(index));
                        }

                        @Override
                        public void remove() {
                            removeAt(index--);
                        }
                    };
                }
            };
        }
    };

    public ArrayMap() {
    }

    public ArrayMap(SimpleArrayMap<K, V> map) {
        putAll(map);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set<K> keySet() {
        return views.keySet();
    }

    @Override
    public Collection<V> values() {
        return views.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return views.entrySet();
    }
}
