/* Stand-in for the platform's multi-language string: one text, in the one language the stand-in has. */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Objects;

public class LocaleString implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One text for every language; the platform's LocaleString keeps a text per language.
     */
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocaleString && Objects.equals(value, ((LocaleString) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
