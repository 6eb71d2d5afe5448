/* Stand-in for the HR import framework's start-page event: the page the import starts from, and the extension parameters a plugin keeps for later steps. */
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs {

    private final String pageId;
    private String extParams;

    public AfterLoadStartPageEventArgs(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }
}
