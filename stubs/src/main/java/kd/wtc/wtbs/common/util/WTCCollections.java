/* Replacement for the WTC base services' collection helpers: emptiness checks and modifiable collections of given elements. */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

public class WTCCollections extends CollectionUtils {

    @SafeVarargs
    public static <T> List<T> modifiableList(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static <K, V> Map<K, V> modifiableMap(K key, V value) {
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
