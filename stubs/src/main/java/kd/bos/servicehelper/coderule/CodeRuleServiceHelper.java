/* Stand-in for the platform's code rule service: a new number for a bill of an entity, from the numbers the store hands out. */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Operations;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    /** The next number of the entity's code rule (the entity's short name, the date and a counter). */
    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        return Operations.nextBillNo(entityNumber);
    }
}
