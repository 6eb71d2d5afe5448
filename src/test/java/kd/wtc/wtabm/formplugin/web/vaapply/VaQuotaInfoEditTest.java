/*
 * Opens the quota info form with a JSON quota list passed as the QUOTA_INFO parameter and checks
 * that each entry becomes one grid row, in the order given, with its quota type, unit and usable
 * value. With no parameter the grid is empty.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Console;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

class VaQuotaInfoEditTest {

    private final Console console = new Console(new PrintStream(new ByteArrayOutputStream()));

    @Test
    void quotasBecomeRowsInOrderWithLeaveScale() {
        console.run("load data/example.json");
        // The 302 entry comes first in the array and must be row 0; its type name comes from the
        // example data, not from the JSON.
        console.run("param QUOTA_INFO '[{\"qtTypeId\":302,\"ownValue\":8,\"unit\":\"hour\"},"
                + "{\"qtTypeId\":301,\"ownValue\":10,\"usableValue\":6.5,\"desc\":\"2026年度\"}]'");
        String shown = console.run("open " + VaApplyConstants.FORM_VA_QUOTA_INFO);
        DynamicObjectCollection rows = console.page().getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals(302L, rows.get(0).getLong("qttype.id"));
        assertEquals("调休额度", rows.get(0).getString("qttype.name"));
        assertEquals("hour", rows.get(0).getString("unit"));
        assertEquals(0, rows.get(1).getBigDecimal("usablevalue").compareTo(new java.math.BigDecimal("6.5")));
        // The value 6.5 is displayed with two decimals.
        assertTrue(shown.contains("usablevalue=6.50"), shown);
    }

    @Test
    void blankQuotaParameterLeavesGridEmpty() {
        console.run("open " + VaApplyConstants.FORM_VA_QUOTA_INFO);
        assertTrue(console.page().getModel().getEntryEntity("entryentity").isEmpty());
    }
}
