/* Stand-in for the platform's client proxy: property changes sent to the client's controls. */
package kd.bos.form;

public interface IClientViewProxy {

    void setEntryProperty(String key, String property, Object[] values);

    void invokeControlMethod(String key, String method, Object... args);
}
