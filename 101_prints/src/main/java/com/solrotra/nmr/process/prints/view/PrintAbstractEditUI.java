/*
 * Builds an editing panel inside the active print editor for one DPElement and keeps it in step
 * with that element. The constructor reads the placement unit from preferences, fills the editor's
 * toolbar, message line and view through overridable hooks, calls init, then registers this object
 * as a property listener on the model. The placement fields convert the model's pixel layout into
 * millimetres or a percentage of the print container's size, and on focus loss convert the typed
 * value back and write a new layout to the model. "Element_Layout" and "Element_Font" events from
 * the model refresh those fields and the font label. Subclasses supply createPrivatePart and init,
 * and they use the createGroup, createCheck, createColor and createFont helpers, whose widgets
 * send selection events to this object. dispose hides the editor composites and clears the editor
 * reference, so it must be the last call.
 */
package com.solrotra.nmr.process.prints.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.FormatUtil;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.Paper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This view will show elements' information while click an element and you can change them.
 */
public abstract class PrintAbstractEditUI implements SelectionListener, PropertyChangeListener {

    // Configure element colors
    protected static Color backgroundColor = ResourcesBuffer.getColor(1, 121, 213);
    /**
     * Both colors are static, so every edit panel shares them; createGroup paints its group titles
     * with groupColor.
     */
    protected static Color groupColor = ResourcesBuffer.getColor(1, 121, 213);
    /**
     * Only "mm" and "%" are converted by pixelToShow and showToPixel; any other value logs an
     * error and gives 0.
     */
    protected String placeUnit = "";
    /**
     * Number of decimals shown in the placement fields, chosen in the constructor from placeUnit.
     */
    protected int digits = 1;
    protected PrintGraphicalEditor editor = null;
    protected DPElement model = null;
    /**
     * Keys for setData on the buttons built by createCheck, createColor and createFont, so a
     * selection handler can find the property name and the label to update.
     */
    protected final static String NAME = "name"; //$NON-NLS-1$
    protected final static String WIDGET = "widght"; //$NON-NLS-1$
    /**
     * These stay null unless a subclass calls createPlacement, which is why propertyChange checks
     * each one before writing to it.
     */
    protected Text x_Text, y_Text, width_Text, height_Text;
    /**
     * Set by createFont. If createFont is called more than once, only the last label is kept and
     * refreshed by propertyChange.
     */
    private Label fontLabel;

    /**
     * Create a PrintAbstractEditUI
     */
    protected PrintAbstractEditUI(DPElement model) {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        placeUnit = store.getString("placement_unit");
        // A missing or empty preference falls back to percent.
        if (placeUnit == null || placeUnit.isEmpty())
            placeUnit = "%";
        // "mm" values are shown with no decimals; percent and any other unit get one decimal.
        switch (placeUnit) {
            case "mm":
                digits = 0;
                break;
            default:
                digits = 1;
        }

        // editor and model must be assigned before createPartControl, because the hooks read the
        // editor's composites and createPlacement reads model.getLayout().
        editor = DPPrintUtils.getActiveNmrEditor();
        this.model = model;

        // This runs inside the superclass constructor, so subclass overrides of createPrivatePart
        // and init run before the subclass's own field initializers.
        createPartControl();
        // The listener is added only after init, so property changes that init makes on the model
        // do not come back to this object.
        this.model.addPropertyChangeListener(this);
    }

    public void createPartControl() {
        NmrDPLog.proLogger().debug("PrintAbstractProcessUI.createPartControl() begin");
        Composite toolbar = editor.getProcessToolbar();
        Composite messageLine = editor.getProcessMessageLine();
        Composite view = editor.getCustomizedView();
        // Each hook fills one of the editor's fixed composites. Each composite is laid out, all
        // three are made visible, and the parent is laid out again so the view takes its space
        // before init fills in values.
        createProcessToolbar(toolbar);
        createProcessMessageLine(messageLine);
        createProcessView(view);
        toolbar.layout();
        messageLine.layout();
        view.layout();
        SWTUtil.setVisible(true, new Control[]{toolbar, messageLine, view});
        view.getParent().layout();
        init();
        NmrDPLog.proLogger().debug("PrintAbstractProcessUI.createPartControl() end");
    }

    /** 创建Process工具栏 */
    protected void createProcessToolbar(Composite parent) {
    }

    /** 创建Process状态行 */
    protected void createProcessMessageLine(Composite parent) {
    }

    /** Build the process view */
    protected void createProcessView(Composite parent) {
        // The panel is wrapped in a scrolled composite so that long subclass forms can scroll.
        ScrolledComposite scroComp = new ScrolledComposite(parent, 68352);
        scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scroComp.setAlwaysShowScrollBars(true);
        // With expansion on in both directions the content fills the viewport, and scrollbars take
        // effect once the viewport is smaller than the minimum size set at the end of this method.
        scroComp.setExpandHorizontal(true);
        scroComp.setExpandVertical(true);

        // Set up the rest of the UI
        Composite comp = new Composite(scroComp, 65536);
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        comp.setLayout(layout);

        // The common part and then the private part are stacked in the one-column grid.
        createCommonPart(comp);
        createPrivatePart(comp);

        // Set the minimum size.
        scroComp.setContent(comp);
        // The minimum size is measured after all children exist. Controls added later do not
        // enlarge it.
        scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /** Create the common part, currently an empty composite */
    private void createCommonPart(Composite parent) {
        // Adds an empty seven-column row that grabs width but not height.
        int colNum = 7;
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(colNum, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    }

    /** Create private process part */
    abstract void createPrivatePart(Composite parent);

    /** Create a small dot */
    protected void createDot(Composite parent) {
        // The dot takes one grid cell, which is why createGroup gives the title hSpan - 1 columns.
        Label label = SWTUtils.addLabel(parent, "", new GridData(SWT.FILL, SWT.FILL, false, false)); //$NON-NLS-1$
        Image image = ResourcesBuffer.getImage("com.solrotra.nmr.process.prints", "icons/dot32.png"); //$NON-NLS-1$ //$NON-NLS-2$
        label.setImage(image);
    }

    protected void createBlack(Composite parent) {
        // A label of five spaces used as a one-cell spacer.
        SWTUtils.addLabel(parent, "     ", new GridData(SWT.FILL, SWT.TOP, false, false)); //$NON-NLS-1$
    }

    /**
     * Create a composite
     *
     * @param parent the parent window
     * @param hSpan  the horizon grab span of this composite
     * @return the composite created
     */
    protected Composite createComposite(Composite parent, int hSpan, int numColomns) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, hSpan, 1));
        GridLayout gridLayout = new GridLayout(numColomns, false);
        composite.setLayout(gridLayout);
        // Margins are set after setLayout, which still works because GridLayout reads its margins
        // when it lays out.
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        return composite;
    }

    /**
     * Create a group which is a String label acctually
     *
     * @param composite the parent window
     * @param name      the String label name
     * @param hSpan     the holizon grabs span
     */
    protected void createGroup(Composite composite, String name, int hSpan) {
        createDot(composite);
        // The dot and the title together fill hSpan columns of the parent grid.
        Label label = SWTUtils.addLabel(composite, name, new GridData(SWT.FILL, SWT.CENTER, false, false, hSpan - 1, 1));
        label.setForeground(groupColor);

        // Only the first FontData is used. Its name and height are kept and the style becomes
        // bold.
        FontData fontData = label.getFont().getFontData()[0];
        label.setFont(ResourcesBuffer.getFont(fontData.getName(), (int) fontData.height,SWT.BOLD));
    }

    /**
     * Create a V/H value with Text
     *
     * @param parent the parent window
     * @param name   unused
     * @param hSpan  the holizon grabs span
     */
    protected void createPlacement(Composite parent, String name, int hSpan) {
        // The name argument is not read; the title always comes from Messages. Below it sits a
        // four-column grid with a header row (spacer, H, V, spacer), a position row (label, x, y,
        // unit) and a size row (label, width, height, unit).
        createGroup(parent, Messages.PrintAbstractEditUI_placement, hSpan);
        createBlack(parent);
        // create a sub composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, hSpan - 1, 1));
        GridLayout gridLayout = new GridLayout(4, false);
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        composite.setLayout(gridLayout);

        createBlack(composite);
        SWTUtils.addLabel(composite, Messages.PrintAbstractEditUI_H, new GridData(SWT.CENTER, SWT.TOP, false, false));
        SWTUtils.addLabel(composite, Messages.PrintAbstractEditUI_V, new GridData(SWT.CENTER, SWT.TOP, false, false));
        createBlack(composite);

        PrintContainer printContainer = DPPrintUtils.getPrintContainer();
        Rectangle totalLayout = printContainer.getLayout();
        Rectangle currLayout = model.getLayout();
        // The paper is taken once here and kept by the focus handlers below, while propertyChange
        // calls getCurrPaper again on every event.
        final Paper paper = getCurrPaper();
        // Example: a container 800 px wide and x = 200 px give 25.0 in "%", or 52.5 in "mm" with a
        // paper width of 210 (shown as a whole number because digits is 0).
        double x = pixelToShow(currLayout.x, totalLayout.width, placeUnit, paper.getWidth());
        double y = pixelToShow(currLayout.y, totalLayout.height, placeUnit, paper.getHeight());
        double width = pixelToShow(currLayout.width, totalLayout.width, placeUnit, paper.getWidth());
        double height = pixelToShow(currLayout.height, totalLayout.height, placeUnit, paper.getHeight());
        SWTUtils.addLabel(composite, Messages.PrintAbstractEditUI_position, new GridData(SWT.LEFT, SWT.FILL, false, false));
        x_Text = SWTUtils.addText(composite, FormatUtil.doubleToString(Double.valueOf(x), digits));
        x_Text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener()); // add a number verify
        x_Text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // The layout is read again at focus loss, not taken from the capture, so edits
                // already made in the other fields are kept. Only x is replaced. Text that is no
                // number, such as an empty field or a lone sign, leaves the layout as it is.
                Rectangle currLayout = model.getLayout();
                Rectangle totalLayout = printContainer.getLayout();
                double xCurr;
                try {
                    xCurr = Double.valueOf(x_Text.getText());
                } catch (NumberFormatException ex) {
                    return;
                }
                // The cast in showToPixel truncates, so 25 % of an 801 px container gives 200 px
                // rather than 200.25, and a round trip can move the element by less than a pixel.
                int xPixel = showToPixel(xCurr, totalLayout.width, placeUnit, paper.getWidth());
                Rectangle newLayout = new Rectangle(xPixel, currLayout.y, currLayout.width, currLayout.height);
                // If the model reports this as "Element_Layout", propertyChange rewrites all four
                // fields, and the typed value is reformatted to the current number of digits.
                model.setLayout(newLayout);
            }
        });
        y_Text = SWTUtils.addText(composite, FormatUtil.doubleToString(Double.valueOf(y), digits));
        y_Text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener()); // add a number verify
        y_Text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Same steps as the x handler, but for y, using the container height and the paper
                // height; only y is replaced.
                Rectangle currLayout = model.getLayout();
                Rectangle totalLayout = printContainer.getLayout();
                double value;
                try {
                    value = Double.valueOf(y_Text.getText());
                } catch (NumberFormatException ex) {
                    return;
                }
                int yPixel = showToPixel(value, totalLayout.height, placeUnit, paper.getHeight());
                Rectangle newLayout = new Rectangle(currLayout.x, yPixel, currLayout.width, currLayout.height);
                model.setLayout(newLayout);
            }
        });
        // Unit label that ends the position row.
        SWTUtils.addLabel(composite, placeUnit, new GridData(SWT.FILL, SWT.FILL, false, false));

        SWTUtils.addLabel(composite, Messages.PrintAbstractEditUI_size, new GridData(SWT.LEFT, SWT.FILL, false, false));
        width_Text = SWTUtils.addText(composite, FormatUtil.doubleToString(Double.valueOf(width), digits));
        width_Text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener()); // add a number verify
        width_Text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                Rectangle currLayout = model.getLayout();
                Rectangle totalLayout = printContainer.getLayout();
                double value;
                try {
                    value = Double.valueOf(width_Text.getText());
                } catch (NumberFormatException ex) {
                    return;
                }
                // Width converts against the container width and paper width, the same as x; x, y
                // and height are kept.
                int xPixel = showToPixel(value, totalLayout.width, placeUnit, paper.getWidth());
                Rectangle newLayout = new Rectangle(currLayout.x, currLayout.y, xPixel, currLayout.height);
                model.setLayout(newLayout);
            }
        });
        height_Text = SWTUtils.addText(composite, FormatUtil.doubleToString(Double.valueOf(height), digits));
        height_Text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener()); // add a number verify
        height_Text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                Rectangle currLayout = model.getLayout();
                Rectangle totalLayout = printContainer.getLayout();
                double value;
                try {
                    value = Double.valueOf(height_Text.getText());
                } catch (NumberFormatException ex) {
                    return;
                }
                // Height converts against the container height and paper height; the rest of the
                // layout is kept.
                int yPixel = showToPixel(value, totalLayout.height, placeUnit, paper.getHeight());
                Rectangle newLayout = new Rectangle(currLayout.x, currLayout.y, currLayout.width, yPixel);
                model.setLayout(newLayout);
            }
        });
        SWTUtils.addLabel(composite, placeUnit, new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    /**
     * Create a check box
     *
     * @param parent      the parent window
     * @param name        the check box label name
     * @param hSpan       the holizon grabs span
     * @param initSelects the initial select situation
     * @return the Button created
     */
    protected Button createCheck(Composite parent, String name, int hSpan, boolean initSelects) {
        // The button is created without text and labelled afterwards. The name is stored both as
        // the default data and under NAME, and selections go to this object.
        Button button = SWTUtils.addButton(parent, "", new GridData(SWT.FILL, SWT.CENTER, false, false, hSpan, 1), SWT.CHECK);
        button.setSelection(initSelects);
        button.addSelectionListener(this);
        button.setData(name);
        button.setData(NAME, name);
        button.setText(name);
        return button;
    }

    /**
     * Create a color control
     *
     * @param composite the parent window
     * @param name      the color name
     * @param color     the initial color
     */
    protected void createColor(Composite composite, String name, Color color) {
        createBlack(composite);
        SWTUtil.createLabel(composite, name, new GridData(SWT.FILL, SWT.CENTER, false, false));
        // A label of ten spaces whose background shows the color. It is stored under WIDGET so the
        // selection handler can repaint it.
        Label colorLabel = SWTUtil.createLabel(composite, "          ", new GridData(GridData.HORIZONTAL_ALIGN_END));
        colorLabel.setBackground(color);
        Button b1 = new Button(composite, SWT.PUSH);
        // The push button shows an ellipsis and sends its selection to this object, carrying the
        // color name and its label.
        b1.setText("\u2026");
        b1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        b1.addSelectionListener(this);
        b1.setData(NAME, name);
        b1.setData(WIDGET, colorLabel);
    }

    /**
     * Create a font control
     *
     * @param composite the parent window
     * @param name      the font name
     * @param font      the initial font
     */
    protected void createFont(Composite composite, String name, Font font) {
        createBlack(composite);
        SWTUtil.createLabel(composite, name, new GridData(SWT.FILL, SWT.CENTER, false, false));

        // Kept in a field so propertyChange can rewrite it when the model's font changes.
        fontLabel = SWTUtil.createLabel(composite, "     ", new GridData(GridData.HORIZONTAL_ALIGN_END));
        fontLabel.setForeground(ColorConstants.blue);
        String strFont = fontString(font);
        fontLabel.setText(strFont);

        Button b1 = new Button(composite, SWT.PUSH);
        b1.setText("\u2026");
        b1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        b1.addSelectionListener(this);
        b1.setData(NAME, name);
        b1.setData(WIDGET, fontLabel);
    }

    /**
     * Only the first FontData is described. Example: a bold font named Arial at 10 points gives
     * "Arial / 10 / BOLD", and an unmatched style gives "Arial / 10".
     */
    protected String fontString(Font font) {
        FontData[] fontDatas = font.getFontData();
        if (fontDatas[0] != null) {
            String name = fontDatas[0].getName();
            int height = fontDatas[0].getHeight();
            int style = fontDatas[0].getStyle();
            String s = fontStyleToString(style);
            if ("".equals(s)) {
                return name + " / " + height;
            } else {
                return name + " / " + height + " / " + s;
            }
        }
        return null;
    }

    /**
     * Only exact style values match, so a combined bold and italic style yields "" and no style is
     * appended. A plain style yields a non-empty tag, so it is appended.
     */
    private String fontStyleToString(int style) {
        String s = "";
        switch (style) {
            case SWT.NORMAL:
                s = "NORAML";
                break;
            case SWT.BOLD:
                s = "BOLD";
                break;
            case SWT.ITALIC:
                s = "ITALIC";
                break;
            default:
                break;
        }
        return s;
    }

    /** According parameter to initial the GUI */
    protected abstract void init();

    /** dispose process UI */
    public void dispose() {
        // Dispose current process UI and other elements (toolbar, message line)
        editor.hideComposites();
        // Clear the processUI information
        editor.setProcessUI(null);
        // Any later call that uses editor, such as reassignSashViewWeights or createPartControl,
        // needs the editor reference, so nothing may follow dispose.
        editor = null;
        // Unregistering stops model changes from reaching the widgets of this panel.
        model.removePropertyChangeListener(this);
    }

    protected void reassignSashViewWeights(int[] weights) {
        // Forwards the weights to the editor unchanged. It needs editor, so it is usable only
        // before dispose.
        editor.resizedSashViewWeights(weights);
    }

    private double getPercent(int numA, int numB) {
        // Example: 200 and 800 give 25.0. With numB = 0, double division gives Infinity or NaN
        // rather than an exception.
        return (double) numA / (double) numB * 100;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the layout and font property names are handled; any other event is ignored.
        if (evt.getPropertyName().equals("Element_Layout")) {
            Rectangle currLayout = model.getLayout();
            PrintContainer printContainer = DPPrintUtils.getPrintContainer();
            Rectangle totalLayout = printContainer.getLayout();
            final Paper paper = getCurrPaper();
            double x = pixelToShow(currLayout.x, totalLayout.width, placeUnit, paper.getWidth());
            double y = pixelToShow(currLayout.y, totalLayout.height, placeUnit, paper.getHeight());
            double width = pixelToShow(currLayout.width, totalLayout.width, placeUnit, paper.getWidth());
            double height = pixelToShow(currLayout.height, totalLayout.height, placeUnit, paper.getHeight());
            if (x_Text != null)
                x_Text.setText(FormatUtil.doubleToString(x, digits));
            if (y_Text != null)
                y_Text.setText(FormatUtil.doubleToString(y, digits));
            if (width_Text != null)
                width_Text.setText(FormatUtil.doubleToString(width, digits));
            if (height_Text != null)
                height_Text.setText(FormatUtil.doubleToString(height, digits));
        } else if (evt.getPropertyName().equals("Element_Font")) {
            // Deal with the change of font
            Font font = null;
            // A font is read only from DescriptionModel or ParamsModel. For other models, or when
            // the font is null, the label is left as it is.
            if (model instanceof DescriptionModel)
                font = ((DescriptionModel) model).getFont();
            else if (model instanceof ParamsModel)
                font = ((ParamsModel) model).getFont();
            if (font != null) {
                if (fontLabel != null) {
                    fontLabel.setText(fontString(font));
                }
            }
        }

    }

    public Paper getCurrPaper() {
        // Reads the paper from the currently active editor's container, not from the editor field,
        // so the result follows whichever print editor is active.
        PrintGraphicalEditor editor = DPPrintUtils.getActiveNmrEditor();
        PrintContainer printContainer = editor.getPrintContainer();
        return printContainer.getPageSetup().getPaper();
    }

    protected double pixelToShow(int currPixel, int totalPixel, String placeUnit, double totalCm) {
        double currValue = 0;
        switch (placeUnit) {
            case "mm":
                // Scales the paper dimension by the pixel fraction, e.g. 210 * 200 / 800 = 52.5.
                currValue = totalCm * currPixel / totalPixel;
                return currValue;
            case "%":
                currValue = getPercent(currPixel, totalPixel);
                return currValue;
            default:
                // An unknown unit is logged and falls through to return 0.
                NmrDPLog.proLogger().error("Input unit is invalid: " + placeUnit);
        }
        return 0;
    }

    private int showToPixel(double currValue, int totalPixel, String placeUnit, double totalCm) {
        switch (placeUnit) {
            case "mm":
                // Inverse of pixelToShow, truncated: 52.5 / 210 * 800 = 200 px, and 25 % of 800 px
                // is also 200 px.
                return (int) (currValue / totalCm * totalPixel);
            case "%":
                return (int) (currValue / 100 * totalPixel);
            default:
                NmrDPLog.proLogger().error("Input unit is invalid: " + placeUnit);
        }
        return 0;
    }

    /**
     * Returns the element this panel edits, as passed to the constructor.
     */
    public DPElement getModel() {
        return model;
    }

}
