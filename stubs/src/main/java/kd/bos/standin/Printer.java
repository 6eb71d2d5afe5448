/* Stand-in host internals: what a page shows, as the console prints it. */
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.mvc.list.ListView;

public final class Printer {

    private Printer() {
    }

    public static String page(FormView view) {
        StringBuilder sb = new StringBuilder();
        FormShowParameter param = view.getFormShowParameter();
        String caption = param.getCaption() != null ? param.getCaption()
                : view.getMeta() != null && view.getMeta().caption != null ? view.getMeta().caption : "";
        sb.append("[page ").append(view.getPageId()).append("] ").append(view.getFormId()).append(' ').append(caption)
                .append(" (").append(param.getStatus()).append(')');
        if (param.getAppId() != null) {
            sb.append(" app=").append(param.getAppId());
        }
        if (!param.getCustomParams().isEmpty()) {
            sb.append(" params=").append(param.getCustomParams());
        }
        sb.append('\n');
        if (view instanceof ListView) {
            list((ListView) view, sb);
        } else if (view.getModel() != null && view.getModel().isDataLoaded()) {
            DynamicObject data = view.getModel().getDataEntity();
            String header = fields(view, data);
            if (!header.isEmpty()) {
                sb.append("  ").append(header).append('\n');
            }
            for (EntryProp entry : view.getMeta().entries()) {
                if (entry.getItemType().getParent() == data.getDynamicObjectType() && view.isVisible(entry.getName())) {
                    entry(view, entry, data.getDynamicObjectCollection(entry.getName()), sb);
                }
            }
        }
        client(view, sb);
        return sb.toString();
    }

    private static String fields(FormView view, DynamicObject obj) {
        StringJoiner joiner = new StringJoiner(" | ");
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp || "seq".equals(p.getName()) || !view.isVisible(p.getName())) {
                continue;
            }
            Object value = obj.get(p.getName());
            Object scale = view.clientState(p.getName()).get("scale");
            if (value instanceof BigDecimal && scale != null) {
                value = ((BigDecimal) value).setScale((Integer) scale, java.math.RoundingMode.HALF_UP).toPlainString();
            }
            if (!blank(value)) {
                joiner.add(p.getName() + "=" + Values.show(value));
            }
        }
        return joiner.toString();
    }

    static boolean blank(Object value) {
        return value == null || "".equals(value.toString()) || Boolean.FALSE.equals(value)
                || value instanceof Number && !(value instanceof BigDecimal) && ((Number) value).longValue() == 0
                || value instanceof BigDecimal && ((BigDecimal) value).signum() == 0
                || value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty();
    }

    private static void entry(FormView view, EntryProp entry, DynamicObjectCollection rows, StringBuilder sb) {
        if (rows.isEmpty()) {
            return;
        }
        EntryGrid grid = view.getControl(entry.getName());
        sb.append("  ").append(entry.getName()).append(": ").append(rows.size()).append(" rows\n");
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            sb.append("    [").append(i).append("] ").append(fields(view, row)).append(operations(view, entry, grid, row, i))
                    .append('\n');
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                if (p instanceof EntryProp && !row.getDynamicObjectCollection(p.getName()).isEmpty()) {
                    for (DynamicObject sub : row.getDynamicObjectCollection(p.getName())) {
                        sb.append("      ").append(p.getName()).append(": ").append(fields(view, sub)).append('\n');
                    }
                }
            }
        }
    }

    /** The row's operation column buttons, after the grid's package-data listeners. */
    private static String operations(FormView view, EntryProp entry, EntryGrid grid, DynamicObject row, int index) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> c : view.getMeta().controls.entrySet()) {
            String[] spec = c.getValue().split(":");
            if (!"opcolumn".equals(spec[0]) || spec.length < 3 || !entry.getName().equals(spec[1])) {
                continue;
            }
            List<OperationColItem> items = new ArrayList<>();
            for (String item : spec[2].split(",")) {
                items.add(new OperationColItem(item));
            }
            PackageDataEvent event = new PackageDataEvent(view.getControl(c.getKey()), row, index, items);
            grid.getPackageDataListeners().forEach(l -> l.accept(event));
            StringJoiner shown = new StringJoiner(",", " ops=[", "]");
            items.stream().filter(OperationColItem::isVisible).forEach(i -> shown.add(i.getOperationKey()));
            sb.append(shown);
        }
        return sb.toString();
    }

    private static void list(ListView list, StringBuilder sb) {
        List<Map<String, String>> rows = list.getShownRows();
        sb.append("  ").append(rows.size()).append(" rows\n");
        for (int i = 0; i < rows.size(); i++) {
            Object pk = list.getRows().get(i).getPkValue();
            boolean selected = list.getSelectedRows().stream()
                    .anyMatch(r -> DynamicObject.toLong(r.getPrimaryKeyValue()) == DynamicObject.toLong(pk));
            StringJoiner joiner = new StringJoiner(" | ");
            rows.get(i).forEach((k, v) -> {
                if (!v.isEmpty()) {
                    joiner.add(k + "=" + v);
                }
            });
            sb.append(selected ? "  * " : "    ").append('#').append(pk).append(' ').append(joiner).append('\n');
        }
        StringJoiner sums = new StringJoiner(" | ", "  sum: ", "\n");
        sums.setEmptyValue("");
        list.getSums().forEach((k, v) -> sums.add(k + "=" + Values.show(v)));
        sb.append(sums);
    }

    private static void client(FormView view, StringBuilder sb) {
        StringJoiner hidden = new StringJoiner(", ", "  hidden: ", "\n");
        hidden.setEmptyValue("");
        StringJoiner required = new StringJoiner(", ", "  required: ", "\n");
        required.setEmptyValue("");
        StringBuilder other = new StringBuilder();
        view.getClientStates().forEach((key, state) -> state.forEach((prop, value) -> {
            if ("visible".equals(prop)) {
                if (Boolean.FALSE.equals(value)) {
                    hidden.add(key);
                }
            } else if ("mustInput".equals(prop)) {
                if (Boolean.TRUE.equals(value) && view.isVisible(key)) {
                    required.add(key);
                }
            } else if (!"selectRows".equals(prop) && !"scale".equals(prop) && !"uploadListener".equals(prop)
                    && !(value instanceof List && ((List<?>) value).isEmpty()) && value != null) {
                other.append("  ").append(key).append('.').append(prop).append(" = ").append(Values.show(value)).append('\n');
            }
        }));
        sb.append(hidden).append(required).append(other);
    }
}
