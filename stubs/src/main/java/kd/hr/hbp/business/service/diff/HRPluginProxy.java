/* Stand-in for the HR base platform's extension proxy: calls each extension registered for a point. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** Each extension's answer, in order; none without extensions. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(p -> results.add(call.apply(p)));
        return results;
    }
}
