/*
 * Rebuilds the parameter panel for one waveform slot, selected by `num`, whenever the shape-name
 * `Text` changes. If the text is a bare shape name with no ':' or '/', `modifyText` looks up its
 * parameter names and stores them in `DataCenter`. It then rebuilds the panel through
 * `refreshParams` and `creatParametersView` and saves the new widget values into the slot's
 * `ShapeParameterSet`. A group label is instead rewritten into a bare name and written back with
 * `setText`, and the resulting modify event runs the rebuild path. The static `flag` mutes every
 * instance at once.
 */
package com.solrotra.nmr.sequence.shapekit.handlers;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.DataName;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.helper.ShapesGroup;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.util.SWTUtils;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Modify listener for the shape-name text; `setParentCompo` must be called before the first
 * plain-name event, because that path reads `topCompo`.
 */
public class ShapeHandler implements ModifyListener {

    private Composite topCompo;

    /**
     * Widgets of slot `num`, keyed by parameter name; `saveDefaultValues` reads current values
     * from it.
     */
    private HashMap<String, Widget> widgetsMap = null;

    private ShapeParameterSet shapeParameterSet;

    /**
     * Last text seen by `modifyText`, after any label-to-name rewrite; `creatParametersView`
     * matches it against the default_value entries.
     */
    private String selection;

    private int num;

    /**
     * When false, editable text fields are created read-only and combos receive the read-only
     * hint.
     */
    private boolean addListener = true;

    /**
     * Both lookups index `DataCenter`'s per-slot lists by `num`, so each list must already hold at
     * least num+1 entries or `get` throws.
     */
    public ShapeHandler(int num, boolean addListener) {
        this.num = num;
        this.addListener = addListener;
        DataCenter.getInstance().getAp_chart();
        widgetsMap = DataCenter.getInstance().getWidgetsMapList().get(num);
        shapeParameterSet =
                DataCenter.getInstance().getShapeParameterSetList().get(
                        num);
    }

    public void setParentCompo(Composite parentCompo) {
        this.topCompo = parentCompo;
    }

    /**
     * Static, so setting it to false silences the modify handling of every `ShapeHandler`
     * instance.
     */
    public static boolean flag = true;

    public void modifyText(ModifyEvent e) {
        if (!flag) {
            return;
        }
        if (e.getSource() == null || !(e.getSource() instanceof Text)) {
            return;
        }

        Text select = (Text) e.getSource();
        selection = select.getText();
        // Text without ':' or '/' is treated as a final shape name and rebuilds the panel; any
        // other text is a group label to be reduced to a name below.
        if (!(selection.contains(":") || selection.contains("/"))) {
            String[] paramNums = ShapekitUtil.getShapeParamNames(selection);
            DataCenter.getInstance().getParamNums().set(
                    num,
                    paramNums);
            refreshParams(paramNums, selection);
            // The text must already carry `needRedraw` data, since unboxing a missing value
            // throws. When it is false, this change skips the chart redraw but arms it for the
            // next change.
            if ((boolean) select.getData(DataName.needRedraw)) {
                SWTUtils.refreshChart(selection, num);
            } else {
                select.setData(DataName.needRedraw, true);
            }
            // A newly chosen shape clears the analysis, single, multiple and from-file markers on
            // the panel and empties the view's group text.
            topCompo.setData(DataName.openedAnlyze, null);
            topCompo.setData(DataName.openedSingle, false);
            topCompo.setData(DataName.openedMutiple, false);
            topCompo.setData(DataName.fromFile, false);
            DataCenter.getInstance().getShapeKitView().setGroupText("");
            // The scrolled container sits three levels above `topCompo`; resetting its minimum
            // size to the default computed size lets the scrollbars follow the rebuilt panel.
            if (topCompo.getParent().getParent().getParent() instanceof ScrolledComposite) {
                ScrolledComposite comp = (ScrolledComposite) topCompo.getParent().getParent()
                        .getParent();
                comp.setMinSize(topCompo.getParent().getParent().computeSize(-1, -1));
            }
            return;
        } else if (selection.contains("EVega")) {
            // Keeps everything from one character before the last 'V', so "Group: EVega" becomes
            // "EVega".
            selection =
                    selection.substring(selection.lastIndexOf("V") - 1, selection.length()).trim();
        } else if (selection.contains("cascade")) {
            // Only these four cascade labels map to fixed names; any other cascade label is
            // left as it is.
            if (selection.equals(ShapesGroup.Classical_GPC_G3)) {
                selection = "G3GaussCascade";
            }
            if (selection.equals(ShapesGroup.Classical_GPC_G4)) {
                selection = "G4GaussCascade";
            }
            if (selection.equals(ShapesGroup.Classical_GPC_Q5)) {
                selection = "Q5GaussCascade";
            }
            if (selection.equals(ShapesGroup.Classical_GPC_Q3)) {
                selection = "Q3GaussCascade";
            }
        } else if (selection.equals(ShapesGroup.Adiabatic_Sine_Cosine)) {
            selection = "SinCos";
        } else {
            // Keeps the part after the first ':', trimmed, so "Group: Name" becomes "Name".
            selection =
                    selection.substring(selection.indexOf(":") + 1, selection.length()).trim();
        }
        // `setText` fires another modify event on this same listener, which then takes the
        // plain-name branch with the rewritten text.
        if (!selection.equals(select.getText())) {
            select.setText(selection);
        }
        return;
    }

    /**
     * Replaces the whole content of `topCompo`: title, an optional "Single" heading, the parameter
     * grid, an optional "All" section, then layouts from the inner composite outward.
     */
    private void refreshParams(String[] paramNums, String selection) {
        Font titlefont = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);
        Composite parentCompo = topCompo.getParent();
        Composite o = (Composite) topCompo.getData("offset");
        if (o != null) {
            o.layout();
        }
        // Old widgets are disposed first, so parameters of the previous shape never stay beside
        // the new ones.
        Control[] childs = topCompo.getChildren();
        for (Control child : childs) {
            child.dispose();
        }

        Label paramsetLabel = new Label(topCompo, 1);
        paramsetLabel.setText("  " + Messages.Waveform_paraSettings);
        paramsetLabel.setFont(titlefont);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        paramsetLabel.setLayoutData(data);
        paramsetLabel.setBackground(
                Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color()));

        // True when the selection is a suffix of the `Composite_Wurst2` label; the "All" section
        // further down uses the same test.
        if (ShapesGroup.Composite_Wurst2.endsWith(selection)) {
            Label singleTitle = new Label(topCompo, 1);
            singleTitle.setText("Single");
            singleTitle.setFont(titlefont);
            GridData singleData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            singleTitle.setLayoutData(singleData);
            singleTitle.setBackground(
                    Display.getCurrent()
                            .getSystemColor(DataCenter.getInstance().getSmall_title_color()));
        }

        creatParametersView(topCompo, paramNums);

        if (ShapesGroup.Composite_Wurst2.endsWith(selection)) {
            Label allTitle = new Label(topCompo, 1);
            allTitle.setText("All");
            allTitle.setFont(titlefont);
            GridData allData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            allTitle.setLayoutData(allData);
            allTitle.setBackground(
                    Display.getCurrent().getSystemColor(DataCenter.getInstance().getSmall_title_color()));
            String[] params = new String[] {"all_size", "all_pulse_length", "38"};
            creatParametersView(topCompo, params);
            // The "All" parameters are saved here because the final `saveDefaultValues` call
            // covers only `paramNums`.
            saveDefaultValues(params);
        }
        // Layout runs from `topCompo` up to its grandparent so that the size changes propagate
        // upward.
        topCompo.layout();
        parentCompo.layout();
        parentCompo.getParent().layout();

        // Runs after the grid is built, so the values stored are those the new widgets hold.
        saveDefaultValues(paramNums);
    }

    /**
     * Stores each named widget's current value: the text for `Text` and `Combo`, and the checked
     * state as a `Boolean` for `Button`.
     */
    private void saveDefaultValues(String[] params) {
        Object value = 0;
        for (String param : params) {
            if (widgetsMap.get(param) instanceof Text) {
                value = ((Text) widgetsMap.get(param)).getText();
            } else if (widgetsMap.get(param) instanceof Combo) {
                value = ((Combo) widgetsMap.get(param)).getText();
            } else if (widgetsMap.get(param) instanceof Button) {
                value = ((Button) widgetsMap.get(param)).getSelection();
            }
            shapeParameterSet.putParam(param, value);
        }
    }

    /**
     * Reads `shape_parameters.xml` from the global config folder into a map. It then adds one
     * labelled input per requested name to a new four-column white composite.
     */
    private void creatParametersView(Composite parentCompo, String[] paramNums) {
        String currentLan = Locale.getDefault().toString();
        String configPath =
                SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/shape_parameters.xml";

        Map<String, String[]> map = new HashMap<>(); // 配置文件中保存的参数信息
        String[] types = null;
        SAXBuilder sbBuilder = new SAXBuilder();
        // 禁止解析外部实体
        sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        org.jdom.Document doc = null;
        try {
            doc = sbBuilder.build("file:///" + configPath);
            org.jdom.Element root = doc.getRootElement();
            // Only the first "parameters" element and, later, the first "default_value" element
            // are read.
            List<Element> rootList = root.getChildren("parameters");
            List<org.jdom.Element> paramList = rootList.get(0).getChildren();
            for (Element el : paramList) {// 循环加载参数配置文件
                String nameStr = el.getAttributeValue("name");
                String descripStr = "";
                // The description is taken in Chinese only when the default locale is exactly
                // zh_CN.
                if (currentLan.equals("zh_CN")) {
                    descripStr = el.getAttributeValue("description_zh_CN");
                } else {
                    descripStr = el.getAttributeValue("description");
                }
                String widgettypeStr = el.getAttributeValue("widgettype");
                String valueStr = el.getAttributeValue("value");
                String min = el.getAttributeValue("min");
                String max = el.getAttributeValue("max");
                // Entries with both bounds get five slots (description, widget type, value, min,
                // max); the bounds check below relies on this length.
                if (max == null || min == null) {
                    // 读取参数用于加载界面
                    map.put(nameStr, new String[] {descripStr, widgettypeStr, valueStr});
                } else {
                    map.put(nameStr, new String[] {descripStr, widgettypeStr, valueStr, min, max});
                }

            }
            List<Element> rootList2 = root.getChildren("default_value");
            List<org.jdom.Element> shapeList = rootList2.get(0).getChildren();
            for (Element el : shapeList) {// 循环赋默认值
                // Only the default_value block whose name equals the current selection applies. It
                // overwrites slot 2 (value) of each listed parameter in place.
                if (el.getAttributeValue("name").equals(selection)) {
                    List<org.jdom.Element> defaultValueList = el.getChildren();
                    for (Element el2 : defaultValueList) {
                        String[] strs = map.get(el2.getAttributeValue("name").trim());
                        strs[2] = el2.getAttributeValue("value");
                        map.replace(el2.getAttributeValue("name").trim(), strs);
                        if (el2.getAttributeValue("name").trim().equals("excitation_type")) {// 对激励类型的选项赋值
                            Element con = el2.getChild("contents");
                            if (con != null) {
                                // For example, contents "A, B" splits into "A" and " B"; the trim
                                // happens later when the combo is built.
                                String contents = con.getAttributeValue("contents");
                                types = contents.trim().split(",");
                            }

                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Composite paramCompo = new Composite(parentCompo, SWT.NONE);
        paramCompo.setLayoutData(new GridData());
        GridLayout gridLayout = new GridLayout(4, false);
        paramCompo.setLayout(gridLayout);
        paramCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        // Each requested name needs a map entry, since `info` is indexed without a null check.
        for (String paramNum : paramNums) {
            String[] info = map.get(paramNum);
            SWTUtils.createParamLabel(paramCompo, SWT.NONE, 180, info[0]);
            if (info[1].equals("text")) {
                int type = SWT.BORDER;
                if (!addListener) {
                    type = type | SWT.READ_ONLY;
                }
                Text text = SWTUtils.createParamText(paramCompo, type, info[2], paramNum, num, selection);
                // A min/max verify listener is added only when the config supplies both bounds.
                if (info.length > 3) {
                    double min = Double.valueOf(info[3]);
                    double max = Double.valueOf(info[4]);
                    text.addVerifyListener(new VerifyListener() {

                        @Override
                        public void verifyText(VerifyEvent e) {
                            SWTUtils.verifyMaxMin(e, min, max);
                        }
                    });
                }

            } else if (info[1].equals("text_readOnly")) {
                SWTUtils.createParamText(paramCompo, SWT.BORDER | SWT.READ_ONLY, info[2], paramNum, num, selection);
            } else if (info[1].equals("combo")) {
                // Only these two combo names produce a widget; any other combo parameter gets a
                // label alone.
                if (paramNum.equals("excitation_mode")) {
                    SWTUtils.createParamCombo(paramCompo, SWT.READ_ONLY, info[2], paramNum, new String[] {"Excitation", "Inversion",
                            "Refocussing", "Universal", "Universal180", "Decoupling", "Adiabatic", "CompositeAdiabatic", "Bip", "Gradient"},
                            num, selection, !addListener);
                } else if (paramNum.equals("excitation_type")) {
                    if (types != null) {
                        for (int i = 0; i < types.length; i++) {
                            types[i] = types[i].trim();
                        }
                    } else {
                        // With no contents in the file, four built-in excitation types are
                        // offered.
                        types = new String[] {"Excitation", "Inversion", "Refocussing", "NONE"};
                    }
                    SWTUtils.createParamCombo(paramCompo, SWT.READ_ONLY, info[2], paramNum, types, num, selection, !addListener);
                }
            } else if (info[1].equals("bool")) {
                // The checkbox starts checked only for the exact string "true".
                if (info[2].equals("true")) {
                    SWTUtils.createCheckBox(paramCompo, paramNum, true, num, selection);
                } else {
                    SWTUtils.createCheckBox(paramCompo, paramNum, false, num, selection);
                }
            }
        }

    }
}
