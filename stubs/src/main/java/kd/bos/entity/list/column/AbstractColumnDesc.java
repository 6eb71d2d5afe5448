/* Stand-in for the platform's list column: the field it shows. */
package kd.bos.entity.list.column;

public class AbstractColumnDesc {

    private final String key;
    private final String fieldKey;

    public AbstractColumnDesc(String key, String fieldKey) {
        this.key = key;
        this.fieldKey = fieldKey;
    }

    public String getKey() {
        return key;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
