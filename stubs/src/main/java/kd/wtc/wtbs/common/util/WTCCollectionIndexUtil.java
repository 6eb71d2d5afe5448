/* Replacement for the WTC base services' index helpers: an element at an index, empty when there is none. */
package kd.wtc.wtbs.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public final class WTCCollectionIndexUtil {

    private WTCCollectionIndexUtil() {
    }

    public static <T> Optional<T> getEleFromArr(T[] array, int index) {
        return array == null ? Optional.empty() : getEleFromList(Arrays.asList(array), index);
    }

    public static <T> Optional<T> getEleFromList(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? Optional.empty() : Optional.ofNullable(list.get(index));
    }
}
