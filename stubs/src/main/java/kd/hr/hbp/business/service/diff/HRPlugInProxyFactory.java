/* Stand-in for the HR base platform's extension proxy factory: the stand-in has no extensions installed. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;

public final class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    /** A proxy over the extensions of the point; none are installed here. */
    public static <T> HRPluginProxy<T> create(Object source, Class<T> pluginClass, String extPointName, Object filter) {
        return new HRPluginProxy<>(new ArrayList<>());
    }
}
