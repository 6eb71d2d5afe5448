/*
 * Stand-in host internals: one open page. It runs its form's plugins, keeps the page cache and
 * the client state of its controls (visible, enabled, required, texts), records what it shows
 * (tips, errors, confirms, opened pages), opens child pages and hands their returned data to the
 * parent's closedCallBack, and runs operations. A view "without plugins" shares the page and fires
 * nothing.
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.AbstractFormView;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView extends AbstractFormView implements ClientState {

    /** A confirm box waiting for the user's answer. */
    public static final class Confirm {
        public final String message;
        public final MessageBoxOptions options;
        public final ConfirmCallBackListener listener;
        public final String customValue;

        Confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener, String customValue) {
            this.message = message;
            this.options = options;
            this.listener = listener;
            this.customValue = customValue;
        }
    }

    /** What a page holds; the page's view and its view without plugins share it. */
    public static final class Page {
        final String pageId;
        final FormMeta meta;
        final FormShowParameter param;
        final FormView parent;
        final PageCache cache = new PageCache();
        final Map<String, Map<String, Object>> client = new LinkedHashMap<>();
        final Map<String, Control> controls = new HashMap<>();
        final List<String> messages = new ArrayList<>();
        final DataModel.State modelState = new DataModel.State();
        Confirm confirm;
        Object returnData;
        boolean closed;
        FormView view;

        Page(String pageId, FormMeta meta, FormShowParameter param, FormView parent) {
            this.pageId = pageId;
            this.meta = meta;
            this.param = param;
            this.parent = parent;
        }
    }

    final Page page;
    final List<AbstractFormPlugin> plugins;
    private final DataModel model;
    private final boolean withPlugins;

    protected FormView(Page page, List<AbstractFormPlugin> plugins, boolean withPlugins) {
        this.page = page;
        this.plugins = plugins;
        this.withPlugins = withPlugins;
        MainEntityType type = page.meta == null ? null : page.meta.entityType();
        this.model = type == null ? null : new DataModel(this, type, page.modelState, withPlugins);
    }

    public FormMeta getMeta() {
        return page.meta;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public FormView getParent() {
        return page.parent;
    }

    public boolean isClosed() {
        return page.closed;
    }

    /** The messages this page showed (tips, errors, confirms, opened pages), oldest first. */
    public List<String> getMessages() {
        return page.messages;
    }

    public Confirm getConfirm() {
        return page.confirm;
    }

    void clearConfirm() {
        page.confirm = null;
    }

    public Object getReturnData() {
        return page.returnData;
    }

    /** Runs an event on each plugin of the page, in the form's order; a view without plugins runs none. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** Runs an event on the plugin a callback names, or on every plugin when none has that class. */
    void fireTo(String className, Consumer<AbstractFormPlugin> event) {
        List<AbstractFormPlugin> targets = new ArrayList<>();
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin.getClass().getName().equals(className)) {
                targets.add(plugin);
            }
        }
        (targets.isEmpty() ? new ArrayList<>(plugins) : targets).forEach(event);
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    void fireAfterDeleteRow(AfterDeleteRowEventArgs args) {
        fire(p -> p.afterDeleteRow(args));
    }

    void message(String kind, String text) {
        page.messages.add(kind + ": " + text);
        Session.get().shown(kind + ": " + text);
    }

    @Override
    public Map<String, Object> clientState(String key) {
        return page.client.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    public Map<String, Map<String, Object>> getClientStates() {
        return page.client;
    }

    /** Whether a control or field is shown: not hidden by the page. */
    public boolean isVisible(String key) {
        Map<String, Object> state = page.client.get(key);
        return state == null || !Boolean.FALSE.equals(state.get("visible"));
    }

    @Override
    public String getPageId() {
        return page.pageId;
    }

    @Override
    public String getEntityId() {
        return page.meta == null ? page.param.getFormId() : page.meta.entityId;
    }

    @Override
    public String getFormId() {
        return page.param.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return page.param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return page.cache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control control = page.controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control == null) {
                return null;
            }
            control.setKey(key);
            control.setView(page.view);
            page.controls.put(key, control);
        }
        return (T) control;
    }

    private Control createControl(String key) {
        String spec = page.meta == null ? null : page.meta.controls.get(key);
        if (spec != null) {
            String[] parts = spec.split(":", 2);
            switch (parts[0]) {
                case "button":
                case "item":
                    Button button = new Button();
                    button.setOperationKey(parts.length > 1 ? parts[1] : null);
                    return button;
                case "label":
                    return new Label();
                case "container":
                    return new Container();
                case "entrygrid":
                    return new EntryGrid();
                case "cardentry":
                    return new CardEntry();
                case "attachment":
                    return new AttachmentPanel();
                case "richtext":
                    return new RichTextEditor();
                case "image":
                    return new Image();
                case "custom":
                    return new CustomControl();
                case "mobilesearch":
                    return new kd.bos.list.MobileSearch();
                case "opcolumn":
                    return new OperationColumn();
                case "daterange":
                case "timerange":
                    DateRangeEdit range = "daterange".equals(parts[0]) ? new DateRangeEdit() : new TimeRangeEdit();
                    String[] keys = parts[1].split(",");
                    range.setFieldKeys(keys[0], keys[1]);
                    return range;
                default:
                    return new Control();
            }
        }
        IDataEntityProperty p = model == null ? null : model.getProperty(key);
        if (p instanceof EntryProp) {
            return new EntryGrid();
        }
        if (p instanceof DynamicProperty) {
            switch (p.getKind()) {
                case "basedata":
                    return new BasedataEdit();
                case "combo":
                    return new ComboEdit();
                case "text":
                case "mtext":
                    return new TextEdit();
                case "decimal":
                    return new kd.bos.form.field.DecimalEdit();
                default:
                    return new FieldEdit();
            }
        }
        return null;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            clientState(key).put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            clientState(key).put("enable", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            clientState(key).put("enable@" + row, enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        page.param.setStatus(status);
    }

    @Override
    public void showTipNotification(String message) {
        message("tip", message);
    }

    /**
     * The delay is ignored in this stub and only the text is recorded, whereas the platform shows
     * the tip for the given time.
     */
    @Override
    public void showTipNotification(String message, Integer delay) {
        message("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        message("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("success", message);
    }

    /**
     * As in the tip overload, this stub ignores the delay that the platform uses for how long the
     * notice stays up.
     */
    @Override
    public void showSuccessNotification(String message, Integer delay) {
        message("success", message);
    }

    @Override
    public void showMessage(String message) {
        message("message", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener, null);
    }

    /**
     * The confirm type is ignored here, and the button names are only appended to the recorded
     * text rather than shown as button captions as the platform does.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        String text = detail == null ? message : message + " | " + detail;
        if (buttonNames != null && !buttonNames.isEmpty()) {
            text += " " + buttonNames.values();
        }
        showConfirm(text, options, listener, null);
    }

    /**
     * This stub drops the confirm type and the button names and keeps only the message and custom
     * value, whereas the platform uses them to shape the box and caption its buttons.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
            Map<Integer, String> buttonNames, String customValue) {
        showConfirm(message, options, listener, customValue);
    }

    /** A confirm box whose answer carries a custom value to confirmCallBack. */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener, String customValue) {
        page.confirm = new Confirm(message, options, listener, customValue);
        message("confirm", message + " (answer yes|no)");
    }

    @Override
    public void showOperationResult(OperationResult result) {
        showOperationResult(result, null);
    }

    @Override
    public void showOperationResult(OperationResult result, String title) {
        if (result.isSuccess()) {
            message("success", result.getMessage() == null ? (title == null ? "" : title) + "成功" : result.getMessage());
            return;
        }
        if (result.getAllErrorOrValidateInfo().isEmpty() && result.getMessage() != null) {
            message("error", result.getMessage());
        }
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            message("error", info.getMessage());
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        parameter.setParentFormId(getFormId());
        FormView child = Session.get().open(parameter, page.view);
        if (child != null) {
            message("opened", "page " + child.getPageId() + " " + parameter.getFormId() + " ("
                    + parameter.getOpenStyle().getShowType() + ")");
        }
    }

    @Override
    public IFormView getView(String pageId) {
        return Session.get().page(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        FormView view = Session.get().page(pageId);
        return view == null ? null : new FormView(view.page, Collections.emptyList(), false);
    }

    @Override
    public IFormView getParentView() {
        return page.parent;
    }

    /**
     * The body is empty in this stub, so nothing is sent anywhere, unlike the platform's view,
     * where updateView refreshes the whole page on the client with the model's current values.
     */
    @Override
    public void updateView() {
    }

    /**
     * This is also empty in this stub, whereas the platform's view refreshes the named control or
     * field on the client.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * This is also empty in this stub, whereas the platform's view refreshes the named field of
     * the given entry row on the client.
     */
    @Override
    public void updateView(String key, int row) {
    }

    /**
     * The body is empty in this stub, whereas on the platform this sends the actions queued by the
     * given view to its client.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void returnDataToParent(Object data) {
        page.returnData = data;
    }

    /** Closes the page unless a plugin keeps it open; the parent's plugin hears it through closedCallBack. */
    @Override
    public void close() {
        FormView view = page.view;
        if (page.closed) {
            return;
        }
        kd.bos.form.events.BeforeClosedEvent before = new kd.bos.form.events.BeforeClosedEvent(view);
        view.fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        page.closed = true;
        view.fire(p -> p.pageRelease(new EventObject(view)));
        Session.get().closed(view);
        kd.bos.form.CloseCallBack callBack = page.param.getCloseCallBack();
        FormView parent = page.parent;
        if (callBack != null && parent != null && !parent.isClosed() && Lookups.class.getName().equals(callBack.getClassName())) {
            Lookups.returned(parent, callBack.getActionId(), page.returnData);
        } else if (callBack != null && parent != null && !parent.isClosed()) {
            kd.bos.form.events.ClosedCallBackEvent event = new kd.bos.form.events.ClosedCallBackEvent(view,
                    callBack.getActionId(), page.returnData);
            parent.fireTo(callBack.getClassName(), p -> p.closedCallBack(event));
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, null);
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return Operations.invoke(page.view, operateKey, option);
    }

    /**
     * This stub's proxy only stores each call's arguments in the control's client state under the
     * property or method name, whereas the platform's proxy queues them as actions for the client.
     */
    @Override
    public IClientViewProxy getClientProxy() {
        return new IClientViewProxy() {
            @Override
            public void setEntryProperty(String key, String property, Object[] values) {
                clientState(key).put(property, values);
            }

            @Override
            public void invokeControlMethod(String key, String method, Object... args) {
                clientState(key).put(method, args);
            }
        };
    }
}
