/*
 * Stand-in host internals: the user's session, holding the open pages. Opening a page creates its
 * view and plugins and runs the open events in the platform's order: preOpenForm, initialize,
 * registerListener, afterCreateNewData (new) or afterLoadData (a stored bill), beforeBindData,
 * afterBindData. Lists run their list events instead (also a list form opened as a page). A page
 * runs only the form plugins among its plugins (a bill form's list plugins include its import and
 * export plugins).
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public final class Session {

    private static Session current = new Session();

    private final Map<String, FormView> pages = new LinkedHashMap<>();
    private int pageSeq;
    private FormView focus;
    private final List<String> shown = new ArrayList<>();

    public static Session get() {
        return current;
    }

    /** A new session with no pages. */
    public static void reset() {
        current = new Session();
    }

    void shown(String message) {
        shown.add(message);
    }

    /** The messages pages showed since the last call. */
    public List<String> takeMessages() {
        List<String> list = new ArrayList<>(shown);
        shown.clear();
        return list;
    }

    public FormView page(String pageId) {
        return pages.get(pageId);
    }

    public List<FormView> pages() {
        return new ArrayList<>(pages.values());
    }

    /** The page the user looks at: the last one opened that is not embedded, until it closes. */
    public FormView focus() {
        return focus;
    }

    public void focus(FormView view) {
        focus = view;
    }

    /** A closed page leaves, and the pages it opened close with it. */
    void closed(FormView view) {
        pages.remove(view.getPageId());
        pages().stream().filter(p -> p.getParent() == view).forEach(FormView::close);
        if (focus == view) {
            focus = view.getParent() != null && !view.getParent().isClosed() ? view.getParent()
                    : pages.isEmpty() ? null : new ArrayList<>(pages.values()).get(pages.size() - 1);
        }
    }

    /** Opens a page; null when a plugin cancels the open (its message goes to the parent or the session). */
    public FormView open(FormShowParameter param, FormView parent) {
        String pageId = String.valueOf(++pageSeq);
        param.setPageId(pageId);
        FormMeta meta = FormMeta.find(param.getFormId());
        if (meta != null && "list".equals(meta.kind) && !(param instanceof ListShowParameter)) {
            param = asList(param);
        }
        List<String> pluginNames = meta == null ? Collections.emptyList() : meta.plugins;
        if (param instanceof ListShowParameter) {
            ListShowParameter lp = (ListShowParameter) param;
            if (meta == null || !"list".equals(meta.kind)) {
                meta = FormMeta.find(lp.getBillFormId());
                pluginNames = meta == null ? Collections.emptyList() : meta.listPlugins;
            }
            if (lp.getBillFormId() == null && meta != null) {
                lp.setBillFormId(meta.entityId);
            }
        }
        FormView.Page page = new FormView.Page(pageId, meta, param, parent);
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (String name : pluginNames) {
            Object plugin = instantiate(name);
            if (plugin instanceof AbstractFormPlugin) {
                plugins.add((AbstractFormPlugin) plugin);
            }
        }
        FormView view = param instanceof ListShowParameter ? new ListView(page, plugins) : new FormView(page, plugins, true);
        page.view = view;
        plugins.forEach(p -> p.setView(view));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(view, param);
        view.fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            if (parent != null) {
                parent.message("tip", pre.getCancelMessage());
            } else {
                throw new KDException(pre.getCancelMessage() == null ? "打开被取消" : pre.getCancelMessage());
            }
            return null;
        }
        String target = param.getOpenStyle().getShowType() == ShowType.InContainer ? param.getOpenStyle().getTargetKey() : null;
        if (parent != null && target != null) {
            // a container shows one page: the new one replaces the page shown there before
            new ArrayList<>(pages.values()).stream().filter(p -> p.getParent() == parent
                    && target.equals(p.getFormShowParameter().getOpenStyle().getTargetKey())).forEach(FormView::close);
        }
        pages.put(pageId, view);
        if (param.getOpenStyle().getShowType() != ShowType.InContainer && !param.getOpenStyle().isNoSwitchFocus()) {
            focus = view;
        }
        view.fire(AbstractFormPlugin::initialize);
        view.fire(p -> p.registerListener(new EventObject(view)));
        if (view instanceof ListView) {
            ((ListView) view).open();
            return view;
        }
        if (view.getModel() != null) {
            DataModel model = (DataModel) view.getModel();
            Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
            DynamicObject stored = pk == null || DynamicObject.toLong(pk) == 0 ? null : Store.get().read(view.getEntityId(), pk);
            if (stored != null) {
                BillShowParameter bp = (BillShowParameter) param;
                if (bp.getBillStatus() == BillOperationStatus.ADDNEW) {
                    bp.setBillStatus(bp.getStatus() == OperationStatus.VIEW ? BillOperationStatus.VIEW : BillOperationStatus.EDIT);
                }
                model.setData(stored);
                view.fire(p -> p.afterLoadData(new EventObject(view)));
            } else {
                model.createNewData();
                view.fire(p -> p.afterCreateNewData(new EventObject(view)));
            }
            model.setDataChanged(false);
        }
        view.fire(p -> p.beforeBindData(new EventObject(view)));
        view.fire(p -> p.afterBindData(new EventObject(view)));
        return view;
    }

    /** A list form opened as a page (a mobile list) is still a list; its custom parameter "islookup" makes it a lookup. */
    private static ListShowParameter asList(FormShowParameter param) {
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId(param.getFormId());
        lp.setPageId(param.getPageId());
        lp.setParentPageId(param.getParentPageId());
        lp.setParentFormId(param.getParentFormId());
        lp.setCaption(param.getCaption());
        lp.setOpenStyle(param.getOpenStyle());
        lp.setCloseCallBack(param.getCloseCallBack());
        lp.setCustomParams(param.getCustomParams());
        lp.setLookUp(Boolean.TRUE.equals(param.getCustomParam("islookup")));
        return lp;
    }

    /** A plugin by its class name: a form plugin, or an import or export plugin that pages skip. */
    static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("插件无法创建：" + className, e);
        }
    }
}
