/* Replacement for the WTC base services' bill helpers: the app a form checks rights in, row ids, and copying a page's data into a bill row. */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;

public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    /** The app of the leave bills, when the page names none. */
    private static final String APP_ID = "wtabm";

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The app the page checks rights in: its "checkRightAppId" or its app, else the leave app. */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        String appId = view.getFormShowParameter().getCheckRightAppId();
        return appId == null || appId.isEmpty() ? APP_ID : appId;
    }

    /** Gives the bill, and with includeEntry the rows of entryKey, new ids where they have none. */
    public void setModelId(DynamicObject billDy, boolean includeEntry, String entryKey) {
        if (billDy.getLong("id") == 0L) {
            billDy.set("id", DB.genGlobalLongId());
        }
        if (includeEntry) {
            billDy.getDynamicObjectCollection(entryKey).stream().filter(row -> row.getLong("id") == 0L)
                    .forEach(row -> row.set("id", DB.genGlobalLongId()));
        }
    }

    /** Copies the source's plain fields that the target also has (not the id) into the target. */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target) {
        writeInfo2Model(source, target, null, -1);
    }

    /** As above; with a model, through the model on the entry row, so that its plugins hear the changes. */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target, IDataModel model, int rowIndex) {
        for (IDataEntityProperty p : target.getDynamicObjectType().getProperties()) {
            String name = p.getName();
            if (p instanceof EntryProp || "id".equals(name) || "seq".equals(name) || !source.containsProperty(name)) {
                continue;
            }
            if (model == null) {
                target.set(name, source.get(name));
            } else {
                model.setValue(name, source.get(name), rowIndex);
            }
        }
    }
}
