/*
 * Replacement for the WTC base services' property copier of batch bills: writes a child page's data
 * into a bill's entry through a property map. A source key is a header field ("vacationtype") or
 * a field of the source's entry rows ("entryentity.attfile"); a target is a field of the bill's
 * entry rows ("entryentity.attfile") or of the first row of their sub-entry
 * ("entryentity.subentryentity.entryvacationtype"). Each source row becomes a new bill row, or
 * the first one overwrites the row at the write index.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

public class BillPropertyHelper {

    private final IDataModel model;
    private final DynamicObject sourceDy;
    private Map<String, String> propertyMap;
    private int writeToIndex = -1;

    public BillPropertyHelper(IDataModel model, DynamicObject sourceDy) {
        this.model = model;
        this.sourceDy = sourceDy;
    }

    public void setPropertyMap(Map<String, String> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public void setWriteToIndex(int writeToIndex) {
        this.writeToIndex = writeToIndex;
    }

    public void setModelDataValue() {
        String sourceEntry = propertyMap.keySet().stream().filter(k -> k.contains(".")).findFirst().orElseThrow()
                .split("\\.")[0];
        String targetEntry = propertyMap.values().iterator().next().split("\\.")[0];
        for (DynamicObject sourceRow : sourceDy.getDynamicObjectCollection(sourceEntry)) {
            int row = writeToIndex >= 0 ? writeToIndex : model.createNewEntryRow(targetEntry);
            DynamicObject targetRow = model.getEntryRowEntity(targetEntry, row);
            propertyMap.forEach((source, target) -> {
                String[] from = source.split("\\.");
                String[] to = target.split("\\.");
                Object value = from.length > 1 ? sourceRow.get(from[1]) : sourceDy.get(source);
                if (to.length > 2) {
                    DynamicObjectCollection subRows = targetRow.getDynamicObjectCollection(to[1]);
                    (subRows.isEmpty() ? subRows.addNew() : subRows.get(0)).set(to[2], value);
                } else {
                    targetRow.set(to[1], value);
                }
            });
            if (writeToIndex >= 0) {
                return;
            }
        }
    }
}
