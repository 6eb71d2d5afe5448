/* Replacement for the WTC base services' mobile chooser page: one card row per choice ("selcusstyle": maps with at least "name"), and the tapped row's map handed back to the opener. */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.AbstractMobFormPlugin;

public class TypeSelCusStylePlugin extends AbstractMobFormPlugin {

    private static final String ENTRY = "entryentity";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(ENTRY);
    }

    /** The page's caption is the opener's "headtext"; the rows exist before the page's own plugins fill them. */
    @Override
    public void afterCreateNewData(EventObject e) {
        String headText = getView().getFormShowParameter().getCustomParam("headtext");
        if (headText != null) {
            getView().getFormShowParameter().setCaption(headText);
        }
        for (Map<String, String> choice : choices()) {
            getModel().setValue("typename", choice.get("name"), getModel().createNewEntryRow(ENTRY));
        }
    }

    /** A tap on a card: its choice goes back to the opener and the page closes. */
    @Override
    public void click(EventObject e) {
        int row = getModel().getEntryCurrentRowIndex(ENTRY);
        List<Map<String, String>> choices = choices();
        if (row >= 0 && row < choices.size()) {
            getView().returnDataToParent(new HashMap<>(choices.get(row)));
            getView().close();
        }
    }

    /** The choices the page shows, one a row. */
    protected List<Map<String, String>> choices() {
        List<Map<String, String>> choices = getView().getFormShowParameter().getCustomParam("selcusstyle");
        return choices == null ? Collections.emptyList() : choices;
    }
}
