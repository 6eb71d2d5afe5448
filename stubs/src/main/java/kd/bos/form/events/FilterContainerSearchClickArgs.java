/*
 * Stand-in for the platform's search click of a list's filter container: every filter by kind
 * ("customfilter": the common filters), and the common filter just searched ("FieldName", "Value"),
 * which a plugin may change before the list queries.
 */
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs {

    private final Map<String, List<Map<String, List<Object>>>> filterValues;
    private Map<String, List<Object>> currentCommonFilter;

    public FilterContainerSearchClickArgs(Map<String, List<Map<String, List<Object>>>> filterValues,
            Map<String, List<Object>> currentCommonFilter) {
        this.filterValues = filterValues;
        this.currentCommonFilter = currentCommonFilter;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public void setCurrentCommonFilter(Map<String, List<Object>> currentCommonFilter) {
        this.currentCommonFilter = currentCommonFilter;
    }
}
