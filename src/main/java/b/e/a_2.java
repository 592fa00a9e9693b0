package b.e;

import androidx.collection.ArrayMap;

/** The map type b.t.a_2 keeps its method and class caches in. */
public class a_2<K, V> extends ArrayMap<K, V> {
}
