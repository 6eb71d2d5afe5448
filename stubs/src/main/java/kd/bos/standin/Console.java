/*
 * Stand-in host internals: the console that plays the user's client. It reads one action a line
 * and, after each, prints the messages the pages showed and what the current page shows.
 * Commands: load FILE, user ID, param KEY VALUE, open FORMID [PK] [view], list FORMID,
 * set FIELD VALUE [ROW], rows ENTRY I.., select ID.., click KEY, op KEY, f7 FIELD [ROW],
 * search FIELD TEXT (a basedata field's fuzzy search; on a mobile search bar KEY: types TEXT, or
 * cancels without TEXT), pick ID.., link FIELD ID (a list row's link cell), filter FIELD VALUE..
 * (a list's common filter; no value clears it), import FORMID FILE, export FORMID (from the list of
 * FORMID the user looks at, else a new one), time START END [SMETHOD EMETHOD] (the leave-entry
 * page's time range control wtctimerange: writes startdate, enddate, startmethod, endmethod as a
 * value 1-4 or custom|day|am|pm, by default custom for a date with a clock time and day otherwise,
 * selfadd=false and then datechange=now; on the batch leave-info page, which has no selfadd, it
 * runs ensure with triggerFrom=dateChange instead when the page edits a row), answer yes|no,
 * page N, pages, show, close. A value with spaces is written in double (or single) quotes; ""
 * clears a field. Tests drive the same commands through run().
 */
package kd.bos.standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileSearch;
import kd.bos.mvc.list.ListView;

public final class Console {

    private final PrintStream out;
    private final Map<String, Object> nextParams = new LinkedHashMap<>();

    /** A console on a new session with an empty store. */
    public Console(PrintStream out) {
        this.out = out;
        Session.reset();
        Store.reset();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(System.out);
        for (String file : args) {
            console.run("load " + file);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                console.run(line);
            }
        }
    }

    /** The page the user looks at. */
    public FormView page() {
        return Session.get().focus();
    }

    /** Runs one command; returns (and prints) the messages and the page it shows. */
    public String run(String line) {
        StringBuilder sb = new StringBuilder();
        try {
            execute(split(line));
        } catch (KDException | IllegalArgumentException | IllegalStateException | NullPointerException
                | ClassCastException | IndexOutOfBoundsException e) {
            sb.append("error: ").append(e.getMessage() == null ? e.toString() : e.getMessage()).append('\n');
        }
        for (String m : Session.get().takeMessages()) {
            sb.append(m).append('\n');
        }
        if (page() != null) {
            sb.append(Printer.page(page()));
        }
        out.print(sb);
        return sb.toString();
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        char quote = 0;
        for (char c : line.trim().toCharArray()) {
            if ((c == '"' || c == '\'') && (quote == 0 || quote == c)) {
                quote = quote == 0 ? c : 0;
                word = word == null ? new StringBuilder() : word;
            } else if (Character.isWhitespace(c) && quote == 0) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    private FormView requirePage() {
        if (page() == null) {
            throw new KDException("没有打开的页面");
        }
        return page();
    }

    private void execute(List<String> w) {
        String cmd = w.get(0);
        switch (cmd) {
            case "load":
                Store.get().load(Paths.get(w.get(1)));
                break;
            case "user":
                RequestContext.get().setCurrUserId(Long.parseLong(w.get(1)));
                break;
            case "param":
                nextParams.put(w.get(1), w.size() > 2 ? w.get(2) : null);
                break;
            case "open":
                open(w.get(1), w.size() > 2 ? w.get(2) : null, w.size() > 3 && "view".equals(w.get(3)));
                break;
            case "list":
                list(w.get(1));
                break;
            case "set":
                requirePage().getModel().setValue(w.get(1), w.get(2).isEmpty() ? null : w.get(2),
                        w.size() > 3 ? Integer.parseInt(w.get(3)) : -1);
                break;
            case "rows":
                int[] rows = w.subList(2, w.size()).stream().mapToInt(Integer::parseInt).toArray();
                requirePage().<EntryGrid>getControl(w.get(1)).selectRows(rows);
                break;
            case "select":
                ((ListView) requirePage()).select(w.subList(1, w.size()).toArray());
                break;
            case "pick":
                pick(w.subList(1, w.size()).toArray());
                break;
            case "click":
                click(requirePage(), w.get(1));
                break;
            case "op":
                requirePage().invokeOperation(w.get(1));
                break;
            case "f7":
                Lookups.openLookup(requirePage(), w.get(1), w.size() > 2 ? Integer.parseInt(w.get(2)) : -1);
                break;
            case "search":
                Control bar = requirePage().getControl(w.get(1));
                if (!(bar instanceof MobileSearch)) {
                    out.println("found: " + Values.show(Lookups.fuzzySearch(requirePage(), w.get(1), w.get(2))));
                } else if (w.size() > 2) {
                    ((MobileSearch) bar).textChange(w.get(2));
                } else {
                    ((MobileSearch) bar).cancel();
                }
                break;
            case "link":
                ((ListView) requirePage()).hyperLinkClick(w.get(1), w.get(2));
                break;
            case "filter":
                ((ListView) requirePage()).filter(w.get(1), new ArrayList<>(w.subList(2, w.size())));
                break;
            case "import":
                Transfers.importBills(listOf(w.get(1)), Paths.get(w.get(2))).forEach(out::println);
                break;
            case "export":
                Transfers.export(listOf(w.get(1))).forEach(out::println);
                break;
            case "time":
                time(requirePage(), w.subList(1, w.size()));
                break;
            case "answer":
                answer(w.get(1));
                break;
            case "page":
                FormView target = Session.get().page(w.get(1));
                if (target == null) {
                    throw new KDException("没有页面 " + w.get(1));
                }
                Session.get().focus(target);
                break;
            case "pages":
                Session.get().pages().forEach(p -> out.println("page " + p.getPageId() + " " + p.getFormId()
                        + (p.getParent() == null ? "" : " (parent " + p.getParent().getPageId() + ")")));
                break;
            case "show":
                break;
            case "close":
                requirePage().close();
                break;
            default:
                throw new KDException("不认识的命令：" + cmd);
        }
    }

    /** Opens a form as the user does from a menu: a new bill, or a stored one by its key. */
    public FormView open(String formId, String pk, boolean readOnly) {
        FormMeta meta = FormMeta.get(formId);
        FormShowParameter param;
        switch (meta.kind) {
            case "bill":
                param = new BillShowParameter();
                break;
            case "mobilebill":
                param = new MobileBillShowParameter();
                break;
            case "mobile":
                param = new MobileFormShowParameter();
                break;
            case "list":
                param = new ListShowParameter();
                break;
            default:
                param = new FormShowParameter();
        }
        param.setFormId(formId);
        if (param instanceof BillShowParameter && pk != null) {
            ((BillShowParameter) param).setPkId(Long.parseLong(pk));
            ((BillShowParameter) param).setBillStatus(readOnly ? BillOperationStatus.VIEW : BillOperationStatus.EDIT);
        }
        return show(param);
    }

    private FormView list(String billFormId) {
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId("bos_list");
        lp.setBillFormId(billFormId);
        return show(lp);
    }

    /** The list of the bill form the user looks at, else a new list of it. */
    private ListView listOf(String billFormId) {
        return page() instanceof ListView && billFormId.equals(((ListView) page()).getBillFormId()) ? (ListView) page()
                : (ListView) list(billFormId);
    }

    private FormView show(FormShowParameter param) {
        param.setCustomParams(nextParams);
        nextParams.clear();
        return Session.get().open(param, null);
    }

    /** Picks rows on a list page; a lookup returns them to its field and closes. */
    private void pick(Object[] pks) {
        ListView list = (ListView) requirePage();
        list.select(pks);
        if (list.getListShowParameter().isLookUp()) {
            ListSelectedRowCollection picked = new ListSelectedRowCollection();
            picked.addAll(list.getSelectedRows());
            list.returnDataToParent(picked);
            list.close();
        }
    }

    /** A click on a control: its listeners' beforeClick and click (itemClick for toolbar items), then its operation. */
    public static void click(FormView view, String key) {
        Control control = view.getControl(key);
        if (control == null) {
            throw new KDException("没有控件：" + key);
        }
        BeforeClickEvent before = new BeforeClickEvent(control);
        control.getClickListeners().forEach(l -> ((ClickListener) l).beforeClick(before));
        if (before.isCancel()) {
            return;
        }
        String spec = view.getMeta().controls.getOrDefault(key, "");
        String op = control instanceof Button ? ((Button) control).getOperationKey() : null;
        for (Object l : new ArrayList<>(control.getClickListeners())) {
            if (spec.startsWith("item")) {
                ((ItemClickListener) l).itemClick(new ItemClickEvent(control, key, op));
            } else {
                ((ClickListener) l).click(new EventObject(control));
            }
        }
        if (op != null) {
            view.invokeOperation(op);
        }
    }

    /** What the time range control writes when the user picks a leave's times. */
    private static void time(FormView view, List<String> w) {
        if (!view.getMeta().controls.containsKey("wtctimerange")) {
            throw new KDException("页面没有时间控件");
        }
        List<String> codes = List.of("custom", "day", "am", "pm");
        String[] fields = {"startdate", "enddate", "startmethod", "endmethod"};
        for (int i = 0; i < 4; i++) {
            String value = i < 2 ? w.get(i) : w.size() > i ? w.get(i) : w.get(i - 2).length() > 10 ? "1" : "2";
            view.getModel().setValue(fields[i], codes.contains(value) ? String.valueOf(codes.indexOf(value) + 1) : value);
        }
        if (view.getModel().getProperty("selfadd") == null) {
            // the batch leave-info page: a date change of the row it edits runs ensure, quietly
            if (view.getFormShowParameter().getStatus() != OperationStatus.ADDNEW) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("triggerFrom", "dateChange");
                view.invokeOperation("ensure", option);
            }
            return;
        }
        view.getModel().setValue("selfadd", false);
        view.getModel().setValue("datechange", System.currentTimeMillis());
    }

    /** Answers the confirm box a page shows, as the user presses a button. */
    private void answer(String answer) {
        FormView asking = null;
        for (FormView v : Session.get().pages()) {
            if (v.getConfirm() != null) {
                asking = v;
            }
        }
        if (asking == null) {
            throw new KDException("没有待回答的确认框");
        }
        FormView.Confirm confirm = asking.getConfirm();
        asking.clearConfirm();
        boolean yes = "yes".equalsIgnoreCase(answer) || "ok".equalsIgnoreCase(answer);
        MessageBoxResult result = yes ? MessageBoxResult.Yes
                : confirm.options == MessageBoxOptions.YesNo || confirm.options == MessageBoxOptions.YesNoCancel
                && "no".equalsIgnoreCase(answer) ? MessageBoxResult.No : MessageBoxResult.Cancel;
        String callBackId = confirm.listener == null ? null : confirm.listener.getCallBackId();
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(asking, callBackId, result, confirm.customValue);
        String className = confirm.listener == null ? null : confirm.listener.getClassName();
        asking.fireTo(className, p -> p.confirmCallBack(event));
    }

    public PrintStream out() {
        return out;
    }
}
