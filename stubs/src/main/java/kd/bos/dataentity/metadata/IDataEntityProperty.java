/* Stand-in for the platform's entity property interface: a named, typed field of an entity. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    /** The field's kind in the stand-in's metadata: text, long, decimal, date, basedata, entry ... */
    String getKind();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);
}
