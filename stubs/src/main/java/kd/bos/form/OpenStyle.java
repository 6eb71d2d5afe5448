/* Stand-in for the platform's open style: the show type (on the client too), the container a page is shown in, and whether the focus moves to it. */
package kd.bos.form;

import java.io.Serializable;

public class OpenStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private ShowType showType = ShowType.MainNewTabPage;
    private String targetKey;
    private StyleCss inlineStyleCss;
    private ShowType clientShowType;
    private boolean noSwitchFocus;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public StyleCss getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public void setClientShowType(ShowType clientShowType) {
        this.clientShowType = clientShowType;
    }

    public boolean isNoSwitchFocus() {
        return noSwitchFocus;
    }

    /** Whether the user stays on the opening page when this one opens. */
    public void setNoSwitchFocus(boolean noSwitchFocus) {
        this.noSwitchFocus = noSwitchFocus;
    }
}
