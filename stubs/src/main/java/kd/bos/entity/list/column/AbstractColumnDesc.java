/* Stand-in for the platform's list column: the field it shows, and the scale of a decimal column (null: as stored). */
package kd.bos.entity.list.column;

public class AbstractColumnDesc {

    private final String key;
    private final String fieldKey;
    private Integer scale;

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

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }
}
