/* Stand-in for the platform's card entry (mobile rows shown as cards): per-row visibility and required marks of the card's parts. */
package kd.bos.form.cardentry;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public DynamicObjectCollection getEntryData() {
        return view.getModel().getEntryEntity(key);
    }

    /** The card's state: the focused and selected rows. */
    public CardEntryState getEntryState() {
        int[] rows = getSelectRows();
        return new CardEntryState(view.getModel().getEntryCurrentRowIndex(key), rows);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        child("childVisible", visible, row, keys);
    }

    /** Marks parts of one card as required (or not). */
    public void setChildMustInput(boolean mustInput, int row, String... keys) {
        child("childMustInput", mustInput, row, keys);
    }

    @SuppressWarnings("unchecked")
    private void child(String state, boolean value, int row, String... keys) {
        Map<String, Boolean> rowState = (Map<String, Boolean>) getClientProperty(state + row);
        if (rowState == null) {
            rowState = new java.util.LinkedHashMap<>();
            setClientProperty(state + row, rowState);
        }
        for (String k : keys) {
            rowState.put(k, value);
        }
    }

    /** The focused and selected rows of a card entry. */
    public static class CardEntryState {

        private final int focusRow;
        private final int[] selectedRows;

        public CardEntryState(int focusRow, int[] selectedRows) {
            this.focusRow = focusRow;
            this.selectedRows = selectedRows;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}
