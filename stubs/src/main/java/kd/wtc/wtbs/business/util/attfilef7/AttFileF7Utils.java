/* Replacement for the WTC base services' attendance file lookup helpers: the file (boid) of each version. */
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AttFileF7Utils {

    private AttFileF7Utils() {
    }

    /** The file of each version id, in the ids' order (0 for an unknown version). */
    public static List<Long> batchQueryAttFileBoidByVid(List<Long> attFileVids) {
        Map<Long, DynamicObject> versions = Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(
                new QFilter("id", "in", attFileVids).toArray())).collect(Collectors.toMap(v -> v.getLong("id"), Function.identity()));
        return attFileVids.stream().map(id -> versions.containsKey(id) ? versions.get(id).getLong("boid") : 0L).collect(Collectors.toList());
    }
}
