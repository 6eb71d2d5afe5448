/*
 * Checks the leave reminder pop-ups through the console. open() sets the TIPS and ENTITYID page
 * parameters, opens a form and returns the console's current page. The web reminder
 * wtabm_personreminde puts TIPS into textareafield and hides labelap and labelap1. It shows btnok
 * for ENTITYID wtabm_vaapplyself, and there OK opens hspm_myermanfilereform in a new main tab
 * under hssc. It hides btnok for wtabm_vaapply and wtabm_vaupdate. The mobile reminder hides
 * textareafield1, and its OK opens hspm_ermanfilemob floating.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.infotips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.standin.Console;
import kd.bos.standin.FormView;

class VaPersonInfoTipsTest {

    /**
     * Output goes to an in-memory buffer that nothing reads, so results are taken from the page
     * the console holds.
     */
    private final Console console = new Console(new PrintStream(new ByteArrayOutputStream()));

    private FormView open(String formId, String tips, String entityId) {
        // A null tips sends no TIPS parameter at all, and textareafield then stays null rather
        // than empty.
        if (tips != null) {
            console.run("param TIPS \"" + tips + "\"");
        }
        console.run("param ENTITYID " + entityId);
        console.run("open " + formId);
        return console.page();
    }

    @Test
    void reminderShowsTipsAndOkOpensMyFileInNewTab() {
        FormView tips = open("wtabm_personreminde", "请维护生育信息", "wtabm_vaapplyself");
        assertEquals("请维护生育信息", tips.getModel().getValue("textareafield"));
        assertFalse(tips.isVisible("labelap"));
        assertFalse(tips.isVisible("labelap1"));
        assertTrue(tips.isVisible("btnok"));

        console.run("click btnok");
        // The click makes the opened form the console's current page, so its show parameter tells
        // where OK leads.
        FormShowParameter opened = console.page().getFormShowParameter();
        assertEquals("hspm_myermanfilereform", opened.getFormId());
        assertEquals(ShowType.MainNewTabPage, opened.getOpenStyle().getShowType());
        assertEquals("hssc", opened.getAppId());
        assertEquals("hssc", opened.getCustomParam("checkRightAppId"));
    }

    @Test
    void reminderOfLeaveBillHidesOkAndMissingTipsLeavesTextEmpty() {
        FormView tips = open("wtabm_personreminde", null, "wtabm_vaapply");
        assertNull(tips.getModel().getValue("textareafield"));
        assertFalse(tips.isVisible("btnok"));
        assertFalse(open("wtabm_personreminde", "x", "wtabm_vaupdate").isVisible("btnok"));
    }

    @Test
    void mobileReminderHidesSecondTextAndOkOpensMobileFile() {
        FormView tips = open("wtabm_personremindemob", "请维护生育信息", "wtabm_vaapplymob");
        assertEquals("请维护生育信息", tips.getModel().getValue("textareafield"));
        assertFalse(tips.isVisible("textareafield1"));
        assertTrue(tips.isVisible("btnok"));

        console.run("click btnok");
        FormShowParameter opened = console.page().getFormShowParameter();
        assertEquals("hspm_ermanfilemob", opened.getFormId());
        assertEquals(ShowType.Floating, opened.getOpenStyle().getShowType());
        assertEquals("hssc", opened.getCustomParam("checkRightAppId"));
        assertFalse(open("wtabm_personremindemob", "x", "wtabm_vaupdate").isVisible("btnok"));
    }
}
