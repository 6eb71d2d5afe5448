/*
 * Stand-in host internals: one form's metadata, read from "forms/<id>.json" on the class path. A form
 * names its kind, caption, plugins (form, list and operation service plugins), entity (its own
 * fields and entries, or another form's), the stored table its entity shares, its controls and its
 * operations. Field specs read "kind[:ref][=default][|display name]"; operation specs
 * "type[:entry][|name]". A form with a "base" takes that form's fields, plugins, controls,
 * operations, lookups and list columns, with its own over them; its fields come after those of its base's base.
 */
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;

public final class FormMeta {

    private static final Map<String, FormMeta> CACHE = new ConcurrentHashMap<>();

    public final String id;
    /** form, bill, mobile, mobilebill or list. */
    public final String kind;
    public final String caption;
    public final String entityId;
    public final List<String> plugins;
    public final List<String> listPlugins;
    /** The operation service plugins that check a bill before each operation ("opplugins"). */
    public final List<String> opPlugins;
    public final Map<String, String> controls;
    public final Map<String, String> operations;
    /** The lookup form of a basedata field, by field name. */
    public final Map<String, String> lookups;
    private final JSONObject json;
    private final FormMeta base;
    private MainEntityType entityType;

    private FormMeta(String id, JSONObject json) {
        this.id = id;
        this.json = json;
        this.kind = json.getString("kind") == null ? "form" : json.getString("kind");
        this.caption = json.getString("caption");
        this.entityId = json.getString("entity") == null ? id : json.getString("entity");
        this.base = json.getString("base") == null ? null : get(json.getString("base"));
        this.plugins = json.containsKey("plugins") || base == null ? strings(json, "plugins") : base.plugins;
        this.listPlugins = json.containsKey("listPlugins") || base == null ? strings(json, "listPlugins") : base.listPlugins;
        this.opPlugins = json.containsKey("opplugins") || base == null ? strings(json, "opplugins") : base.opPlugins;
        this.controls = map(base == null ? null : base.controls, json, "controls");
        this.operations = map(base == null ? null : base.operations, json, "operations");
        this.lookups = map(base == null ? null : base.lookups, json, "lookups");
    }

    private static List<String> strings(JSONObject json, String key) {
        return json.containsKey(key) ? json.getJSONArray(key).toJavaList(String.class) : Collections.emptyList();
    }

    /** The base form's map with this form's entries over it. */
    private static Map<String, String> map(Map<String, String> base, JSONObject json, String key) {
        Map<String, String> m = base == null ? new LinkedHashMap<>() : new LinkedHashMap<>(base);
        JSONObject o = json.getJSONObject(key);
        if (o != null) {
            o.forEach((k, v) -> m.put(k, String.valueOf(v)));
        }
        return m;
    }

    /** The form's metadata, or null when no file describes it. */
    public static FormMeta find(String formId) {
        if (formId == null) {
            return null;
        }
        FormMeta meta = CACHE.get(formId);
        if (meta == null) {
            try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
                if (in == null) {
                    return null;
                }
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                meta = new FormMeta(formId, JSON.parseObject(text, Feature.OrderedField));
            } catch (IOException e) {
                throw new KDException("cannot read form " + formId, e);
            }
            CACHE.put(formId, meta);
        }
        return meta;
    }

    public static FormMeta get(String formId) {
        FormMeta meta = find(formId);
        if (meta == null) {
            throw new KDException("没有表单元数据：" + formId);
        }
        return meta;
    }

    /** The columns a list of this form shows (its base form's when it names none). */
    public List<String> listColumns() {
        return json.containsKey("columns") || base == null ? strings(json, "columns") : base.listColumns();
    }

    /** The stored table of this form's entity: its own "table", else the entity's name. */
    public String table() {
        return entityType().getAlias();
    }

    public synchronized MainEntityType entityType() {
        if (entityType == null) {
            if (!entityId.equals(id)) {
                entityType = get(entityId).entityType();
            } else {
                String table = json.getString("table") == null ? id : json.getString("table");
                MainEntityType type = new MainEntityType(id, table);
                type.addProperty(new DynamicProperty("id", "long", null, null, null));
                copyBaseFields(base, type);
                copyFields(json, type);
                entityType = type;
            }
        }
        return entityType;
    }

    /** The fields of the base form, after those of its own base. */
    private static void copyBaseFields(FormMeta base, DynamicObjectType type) {
        if (base != null) {
            copyBaseFields(base.base, type);
            copyFields(base.json, type);
        }
    }

    private static void copyFields(JSONObject json, DynamicObjectType type) {
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((name, spec) -> {
                DynamicProperty p = property(name, String.valueOf(spec));
                int at = type.getProperties().indexOf(type.getProperty(name));
                if (at >= 0) {
                    type.getProperties().set(at, p);
                } else {
                    type.addProperty(p);
                }
            });
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((name, spec) -> {
                if (!type.getProperties().containsKey(name)) {
                    JSONObject entry = (JSONObject) spec;
                    DynamicObjectType rowType = new DynamicObjectType(name);
                    rowType.addProperty(new DynamicProperty("id", "long", null, null, null));
                    rowType.addProperty(new DynamicProperty("seq", "int", null, null, null));
                    copyFields(entry, rowType);
                    type.addProperty(new EntryProp(name, rowType, entry.getString("name")));
                }
            });
        }
    }

    /** Parses "kind[:ref][=default][|display name]". */
    static DynamicProperty property(String name, String spec) {
        String display = null;
        int bar = spec.indexOf('|');
        if (bar >= 0) {
            display = spec.substring(bar + 1);
            spec = spec.substring(0, bar);
        }
        String def = null;
        int eq = spec.indexOf('=');
        if (eq >= 0) {
            def = spec.substring(eq + 1);
            spec = spec.substring(0, eq);
        }
        String ref = null;
        int colon = spec.indexOf(':');
        if (colon >= 0) {
            ref = spec.substring(colon + 1);
            spec = spec.substring(0, colon);
        }
        return new DynamicProperty(name, spec, ref, def == null ? null : Values.convert(spec, def), display);
    }

    /** The operation's type and entry: "type[:entry][|name]" split as [type, entry or null, name]. */
    public String[] operation(String key) {
        String spec = operations.get(key);
        if (spec == null) {
            return null;
        }
        String name = key;
        int bar = spec.indexOf('|');
        if (bar >= 0) {
            name = spec.substring(bar + 1);
            spec = spec.substring(0, bar);
        }
        String[] parts = spec.split(":", 2);
        return new String[] {parts[0], parts.length > 1 ? parts[1] : null, name};
    }

    /** Every entry of the entity, with the entries inside entries, in metadata order. */
    public List<EntryProp> entries() {
        List<EntryProp> list = new ArrayList<>();
        collectEntries(entityType(), list);
        return list;
    }

    private static void collectEntries(DynamicObjectType type, List<EntryProp> list) {
        type.getProperties().forEach(p -> {
            if (p instanceof EntryProp) {
                list.add((EntryProp) p);
                collectEntries(((EntryProp) p).getItemType(), list);
            }
        });
    }
}
