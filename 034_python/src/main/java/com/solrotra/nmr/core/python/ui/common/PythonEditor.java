/*
 * Hosts a Python script editor in its own window: a line-numbered source viewer on top and a
 * styled result area below, with a file-name line and a Free/Running status line above them. Menu
 * and toolbar actions receive this window and reach its state through the getters (document,
 * viewer, event manager, undo manager, configuration). The result area and the shared errorSegment
 * are handed to Py4jUtil while the window is open and withdrawn in close. Run-state events from
 * NmrListeners flip the status label and the Run action, and the static counter tracks how many
 * editors are open.
 */
package com.solrotra.nmr.core.python.ui.common;

import com.solrotra.nmr.common.model.PythonErrorLineLinekSegment;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.py4j.util.PyUtil;
import com.solrotra.nmr.core.python.ui.action.HelpAction;
import com.solrotra.nmr.core.python.ui.action.NewEmptyAction;
import com.solrotra.nmr.core.python.ui.action.NewFunctionAction;
import com.solrotra.nmr.core.python.ui.action.OpenExampleAction;
import com.solrotra.nmr.core.python.ui.action.OpenFileAction;
import com.solrotra.nmr.core.python.ui.action.PreferenceAction;
import com.solrotra.nmr.core.python.ui.action.RebootPy4jAction;
import com.solrotra.nmr.core.python.ui.action.RedoAction;
import com.solrotra.nmr.core.python.ui.action.RunAction;
import com.solrotra.nmr.core.python.ui.action.SaveAction;
import com.solrotra.nmr.core.python.ui.action.SaveAsAction;
import com.solrotra.nmr.core.python.ui.action.SearchAction;
import com.solrotra.nmr.core.python.ui.action.StopAction;
import com.solrotra.nmr.core.python.ui.action.UndoAction;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

/**
 * Listens on two channels: JFace property events, used here for font changes, and java.beans
 * events from NmrListeners, used for the Python running state.
 */
public class PythonEditor extends ApplicationWindow implements IPropertyChangeListener, PropertyChangeListener {

    private PersistentDocument document = null;
    private SourceViewer viewer = null;
    private EventManager eventManager = null;
    private IUndoManager undoManager = null;
    private PythonEditorConfiguration configuration = null;

    private Text fileText = null;
    private StyledText resultText = null;
    private CLabel statusShowLabel = null;

    /**
     * Number of open editor windows; the constructor increments it, close decrements it, and
     * getEditorCount exposes it.
     */
    private static int count = 0;

    /**
     * Shared with Py4jUtil through setResultText in initEditor; the click handler reads its
     * validity, start index, length and 1-based line number to turn part of the result text into a
     * link.
     */
    private PythonErrorLineLinekSegment errorSegment = new PythonErrorLineLinekSegment();

    // example
    private MenuManager openExampleMenu = null;

    /**
     * <p>
     * Used to control the enabled state of the Run action. The Run action is kept as an object variable
     * so it can be accessed when necessary.
     * </p>
     */
    private IAction runAction = new RunAction(this);
    /**
     * Like runAction, this single instance is added to both the File menu and the toolbar, so a
     * state change on it shows in both places.
     */
    private IAction rebootAction = new RebootPy4jAction(this);

    /**
     * Editor line whose background is currently highlighted; -1 means no line has been highlighted
     * yet.
     */
    private int lastHightLightLine = -1;

    public PythonEditor() {
        // The parent shell is the active workbench window's shell, so a workbench window must be
        // active when the editor is constructed.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

        eventManager = new EventManager(this);

        // ApplicationWindow only creates the menu bar and toolbar if these are requested before
        // the window is created.
        this.addMenuBar();
        this.addToolBar(SWT.FLAT);

        // Registered under the same id that close uses to remove it; running-state events arrive
        // in the beans propertyChange method.
        NmrListeners.getInstance().addPropertyChangeListener(39, this);

        count++;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.JSEditor_EditorTitle);
        // Fixed initial size; the minimum sizes in createContents still apply inside it.
        shell.setSize(920, 800);
    }

    @Override
    protected Control createContents(Composite parent) {

        // Builds a top row with the file name and the status, then a vertical sash with the script
        // editor above the result area; the document and viewer configuration are attached
        // afterwards by initEditor.
        Composite top = new Composite(parent, SWT.BORDER);
        GridLayout topCompLayout = new GridLayout(1, false);
        topCompLayout.marginHeight = 0;
        topCompLayout.verticalSpacing = 0;
        topCompLayout.horizontalSpacing = 0;
        top.setLayout(topCompLayout);

        Composite statusLineAndFileNameComp = new Composite(top, SWT.NONE);
        statusLineAndFileNameComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        GridLayout statusLineAndFileNameCompLayout = new GridLayout(2, true);
        statusLineAndFileNameCompLayout.marginWidth = 0;
        statusLineAndFileNameCompLayout.marginHeight = 0;
        statusLineAndFileNameComp.setLayout(statusLineAndFileNameCompLayout);

        fileText = new Text(statusLineAndFileNameComp, SWT.READ_ONLY);
        fileText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        // The document does not exist yet, so this only shows the bare file-name label.
        updateFileText();

        Composite statusLineComp = new Composite(statusLineAndFileNameComp, SWT.NONE);
        statusLineComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        GridLayout statusLineCompLayout = new GridLayout(2, false);
        statusLineCompLayout.marginWidth = 0;
        statusLineCompLayout.marginHeight = 0;
        statusLineComp.setLayout(statusLineCompLayout);

        CLabel statusLabel = new CLabel(statusLineComp, SWT.LEFT);
        statusLabel.setText(Messages.JSEditor_Status);

        String imagePath = "/resource/icons/", images = "status20.png";
        statusLabel.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.core.python.ui", imagePath + images));

        statusShowLabel = new CLabel(statusLineComp, SWT.LEFT);
        // Starts in the Free state, which also enables the Run action.
        updateStatusShowLabel(0);

        SashForm form = new SashForm(top, SWT.VERTICAL | SWT.SMOOTH);
        GridData formGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        formGridData.minimumWidth = 900;
        formGridData.minimumHeight = 600;
        form.setLayoutData(formGridData);
        form.setLayout(new GridLayout(1, false));

        // code scripts
        Group scriptGroup = new Group(form, SWT.NONE);
        scriptGroup.setText(Messages.JSEditor_Script);
        scriptGroup.setLayout(new FillLayout());
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
        gridData.minimumWidth = 900;
        gridData.minimumHeight = 400;
        scriptGroup.setLayoutData(gridData);

        CompositeRuler ruler = new CompositeRuler();
        LineNumberRulerColumn lineNumberRulerColumn = new LineNumberRulerColumn();
        lineNumberRulerColumn.setForeground(ResourcesBuffer.getColor(140, 140, 140));
        ruler.addDecorator(0, lineNumberRulerColumn);

        viewer = new SourceViewer(scriptGroup, ruler, SWT.V_SCROLL | SWT.H_SCROLL);

        // result
        Group scriptGroup2 = new Group(form, SWT.NONE);
        scriptGroup2.setText(Messages.JSEditor_Result);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginLeft = 8;
        scriptGroup2.setLayout(gridLayout);
        GridData gridData2 = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
        gridData2.minimumWidth = 800;
        gridData2.minimumHeight = 200;
        scriptGroup2.setLayoutData(gridData2);

        resultText = new StyledText(scriptGroup2, SWT.V_SCROLL | SWT.H_SCROLL);
        resultText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));

        // font for the result area
        Font defaultFont = ResourcesBuffer.getFont("Courier New", 12, SWT.NORMAL);
        resultText.setFont(defaultFont);

        resultText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Clicks are passed to the link handler, which only acts when they land inside the
                // error segment.
                handleMouseDownOnLinkedText(e);
            }
        });

        // check the Python environment
        String pyHome = PyUtil.getPythonHome();
        // The script viewer is still built when the Python home check fails; only a hint is
        // written to the result area.
        boolean checkResult = PyUtil.checkPyHome(pyHome);
        if (!checkResult) {
            resultText.setText("Please check the Python environment!");
        }

        // With weights 2 and 1 the script area gets two thirds of the sash height and the results
        // one third.
        form.setWeights(new int[]{2, 1});
        form.setSashWidth(5);

        try {
            // Any exception from setting up the document, painters, undo manager or fonts is
            // printed and the window still opens.
            initEditor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.solrotra.nmr.core.python.python_editor"); //$NON-NLS-1$

        // Bind global shortcut keys
        bindGlobalShortcuts();

        // The parent itself is returned as the contents control.
        return parent;
    }

    private Listener globalShortcutListener = null;

    /**
     * A display filter sees key presses in every shell on the display, so the listener first
     * checks that the active shell is this editor's shell.
     */
    private void bindGlobalShortcuts() {
        globalShortcutListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                Shell myShell = getShell();
                if (myShell == null || myShell.isDisposed()) {
                    return;
                }
                Shell activeShell = myShell.getDisplay().getActiveShell();
                if (activeShell != myShell) {
                    return;
                }
                // Ctrl+S saves the file
                if ((event.stateMask & SWT.CTRL) != 0) {
                    if (event.keyCode == 's') {
                        // Setting doit to false stops the key from reaching the focused widget, so
                        // Ctrl+S is not typed into the editor.
                        event.doit = false;
                        if (eventManager != null) {
                            eventManager.saveFile();
                        }
                    }
                }
            }
        };
        // The listener is kept in a field so that close can remove the filter again.
        getShell().getDisplay().addFilter(SWT.KeyDown, globalShortcutListener);
    }

    /**
     * Accepts only 0 (free) and 1 (running); other values are ignored. Work runs asynchronously on
     * the UI thread, so callers on other threads can use it, and it does nothing before
     * createContents has made the label.
     */
    public void updateStatusShowLabel(int status) {
        Display.getDefault().asyncExec(() -> {
            if (statusShowLabel == null) {
                return;
            }

            if (status != 0 && status != 1) {
                return;
            }

            String imagePath = "/resource/icons/";
            if (status == 0) {
                statusShowLabel.setText(Messages.JSEditor_Status_Free);
                String images = "free20.png";
                statusShowLabel.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.core.python.ui", imagePath + images));

                // Run is enabled only while no script is running, which keeps a second run from
                // starting while one is in progress.
                runAction.setEnabled(true);
            } else {
                statusShowLabel.setText(Messages.JSEditor_Status_Running);
                String images = "running20.png";
                statusShowLabel.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.core.python.ui", imagePath + images));

                runAction.setEnabled(false);
            }

            statusShowLabel.redraw();
            statusShowLabel.update();
            // Re-layout is needed because the text and image change width, for example when
            // switching between the free and running texts.
            statusShowLabel.getParent().layout();
        });
    }

    /**
     * <p>
     * when user clicks the error link, jump to the relevant position within the editor
     * </p>
     *
     * @param e the MouseEvent to be handled
     */
    private void handleMouseDownOnLinkedText(MouseEvent e) {
        if (e == null) {
            return;
        }

        try {
            if (resultText != null && errorSegment.isValid()) {
                // SWT throws IllegalArgumentException when no character lies under the point, such
                // as a click past the end of a line; the catch below ignores such clicks.
                int clickOffset = resultText.getOffsetAtLocation(new Point(e.x, e.y));

                // clicked text is part of the link portion, jump to the relevant location of the error occurred
                if (clickOffset >= errorSegment.getStartIndex()
                        && clickOffset < (errorSegment.getStartIndex() + errorSegment.getLength())) {
                    navigateToLineInEditor(errorSegment.getLineNumber());
                }
            }
        } catch (IllegalArgumentException e1) {
        }
    }

    /**
     * Takes a 1-based line number, selects that whole line without its delimiter and scrolls it to
     * the top; numbers outside 1..line count are ignored. For example, 5 selects line index 4.
     */
    private void navigateToLineInEditor(int lineNumber) {
        StyledText editText = viewer.getTextWidget();
        if (editText == null || editText.isDisposed()) {
            return;
        }

        int lineIndex = lineNumber - 1;
        if (lineIndex < 0 || lineIndex >= editText.getLineCount()) {
            return;
        }

        try {
            int lineStartOffset = editText.getOffsetAtLine(lineIndex);
            int lineEndOffset = lineStartOffset + editText.getLine(lineIndex).length();

            editText.setSelectionRange(lineStartOffset, lineEndOffset - lineStartOffset);
            viewer.setTopIndex(lineIndex);
        } catch (IllegalArgumentException e) {
        }
    }

    private void initEditor() {
        // The document must exist before the viewer is configured and before the undo manager
        // connects, since both work on the viewer's document.
        document = new PersistentDocument(this);

        viewer.setDocument(document, new AnnotationModel());

        // Draws red squiggles under annotations of type SyntaxError in the annotation model
        // attached above.
        AnnotationPainter painter = new AnnotationPainter(viewer, new DefaultMarkerAnnotationAccess());
        painter.addAnnotationType("SyntaxError"); //$NON-NLS-1$
        painter.setAnnotationTypeColor("SyntaxError", ResourcesBuffer.getRedColor()); //$NON-NLS-1$
        painter.addDrawingStrategy("SyntaxError", new AnnotationPainter.SquigglesStrategy()); //$NON-NLS-1$
        viewer.addPainter(painter);

        configuration = new PythonEditorConfiguration(this);
        viewer.configure(configuration);

        // highlight the caret line
        StyledText contentText = viewer.getTextWidget();
        contentText.addCaretListener(new CaretListener() {

            @Override
            public void caretMoved(CaretEvent event) {
                try {
                    int caretOffset = contentText.getCaretOffset();
                    int careLine = contentText.getLineAtOffset(caretOffset);
                    // The old line is cleared only if it still exists, because edits may have
                    // removed lines since it was highlighted.
                    if (lastHightLightLine >= 0 && lastHightLightLine < contentText.getLineCount()) {
                        contentText.setLineBackground(lastHightLightLine, 1, null);
                    }

                    contentText.setLineBackground(careLine, 1, ResourcesBuffer.getColor(232, 242, 254));
                    lastHightLightLine = careLine;
                } catch (Exception e) {

                }
            }
        });

        // Keeps up to 100 undo steps.
        undoManager = new DefaultUndoManager(100);
        undoManager.connect(viewer);

        // From here Py4jUtil has the result area and the error segment; close passes nulls so they
        // are not used after the window is gone.
        Py4jUtil.setResultText(resultText, errorSegment);

        initCodeFont();

        // Ctrl+/ toggles comments on the selected lines.
        viewer.getTextWidget().addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == '/') {
                    toggleComment();
                }
            }
        });
    }

    /**
     * Reads the code font from the preference string "Font"; if it is missing or cannot be parsed,
     * Courier New 13 is used. A new Font is created for the display, and close disposes the
     * widget's current font.
     */
    private void initCodeFont() {
        FontData defaultFont = ResourcesBuffer.getFont("Courier New", 13, SWT.NORMAL).getFontData()[0];
        FontData data = StringConverter.asFontData(ResourceManager.getPreferenceStore()
                .getString("Font"), defaultFont);
        Font font = new Font(getShell().getDisplay(), data);
        viewer.getTextWidget().setFont(font);
        viewer.getTextWidget().setLeftMargin(10);
    }

    @Override
    protected MenuManager createMenuManager() {
        MenuManager top = new MenuManager();

        MenuManager fileMenu = new MenuManager(Messages.JSEditor_Menu_File);
        MenuManager editMenu = new MenuManager(Messages.JSEditor_Menu_Edit);
        openExampleMenu = new MenuManager(Messages.PythonEditor_example);
        MenuManager helpMenu = new MenuManager(Messages.JSEditor_Menu_Help);

        // The example list is rebuilt each time the menu opens, so files added to the examples
        // folder show without a restart.
        openExampleMenu.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                manager.removeAll();
                addExampleMenu((MenuManager) manager);
            }
        });
        openExampleMenu.setRemoveAllWhenShown(true);

        // new function or new empty editor
        MenuManager newMenu = new MenuManager(Messages.PythonEditor_New);
        // The icon comes from this class's resources, not from ResourcesBuffer like the other
        // images.
        URL imageUrl = getClass().getResource("/icons/new18.png");
        newMenu.setImageDescriptor(ImageDescriptor.createFromURL(imageUrl));
        newMenu.add(new NewFunctionAction(this));
        newMenu.add(new NewEmptyAction(this));
        fileMenu.add(newMenu);

        fileMenu.add(new OpenFileAction(this));
        fileMenu.add(new SaveAction(this));
        fileMenu.add(new SaveAsAction(this));
        fileMenu.add(new Separator());
        fileMenu.add(runAction);
        fileMenu.add(new StopAction());
        fileMenu.add(rebootAction);

        editMenu.add(new UndoAction(this));
        editMenu.add(new RedoAction(this));
        editMenu.add(new Separator());
        editMenu.add(new SearchAction(this));
        editMenu.add(new Separator());
        editMenu.add(new PreferenceAction(this));

        helpMenu.add(new HelpAction(this));

        top.add(fileMenu);
        top.add(editMenu);
        top.add(openExampleMenu);
        top.add(helpMenu);

        return top;
    }

    /**
     * Adds one OpenExampleAction per .py file in the example folder, skipping names that start
     * with "_"; "peak_fit.py" becomes "peak_fit". Any exception is printed and the menu keeps the
     * entries added so far.
     */
    private void addExampleMenu(MenuManager openExampleMenu) {
        try {
            File examplePath = SystemPathManager.getPyExamplePath();

            // add example file names
            for (File currFile : examplePath.listFiles()) {
                String name = currFile.getName();

                if (name.startsWith("_")) {
                    continue;
                }

                if (!name.endsWith(".py")) {
                    continue;
                }

                // Cuts at the last dot, so "a.b.py" gives "a.b".
                name = name.substring(0, name.lastIndexOf("."));
                OpenExampleAction example = new OpenExampleAction(this, name);
                openExampleMenu.add(example);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ToolBarManager createToolBarManager(int style) {
        // Mirrors most menu entries; Run and Reboot reuse the shared instances so their enabled
        // state matches the menu.
        ToolBarManager toolBar = new ToolBarManager(style);

        toolBar.add(new NewFunctionAction(this));
        toolBar.add(new OpenFileAction(this));
        toolBar.add(new SaveAction(this));
        toolBar.add(new SaveAsAction(this));
        toolBar.add(new Separator());
        toolBar.add(new UndoAction(this));
        toolBar.add(new RedoAction(this));
        toolBar.add(new Separator());
        toolBar.add(new SearchAction(this));
        toolBar.add(new Separator());
        toolBar.add(new PreferenceAction(this));
        toolBar.add(new HelpAction(this));
        toolBar.add(new Separator());
        toolBar.add(runAction);
        toolBar.add(new StopAction());
        toolBar.add(rebootAction);

        return toolBar;
    }

    public PersistentDocument getDocument() {
        return document;
    }

    public SourceViewer getViewer() {
        return viewer;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public IUndoManager getUndoManager() {
        return undoManager;
    }

    public PythonEditorConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Only the "Font" property is handled; its value must be a FontData array, which goes to the
     * event manager. Events with a null new value are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getNewValue() == null) {
            return;
        }

        if (event.getProperty().equals("Font")) {
            eventManager.setCodeFont((FontData[]) event.getNewValue());
        }
    }

    @Override
    public boolean close() {
        // Detaches the result area and error segment from Py4jUtil before the widgets are
        // disposed.
        Py4jUtil.setResultText(null, null);

        // Disposes the font set on the code widget, which initCodeFont created.
        Font font = viewer.getTextWidget().getFont();
        if (font != null) {
            font.dispose();
        }

        count--;

        NmrListeners.getInstance().removePropertyChangeListener(39, this);

        if (globalShortcutListener != null) {
            // Removes the key filter added in bindGlobalShortcuts and clears the field so the
            // removal is not repeated.
            Display.getDefault().removeFilter(SWT.KeyDown, globalShortcutListener);
            globalShortcutListener = null;
        }

        return super.close();
    }

    public void clearResult() {
        resultText.setText("");
    }

    /**
     * Shows the label alone when there is no document or its file name is empty; otherwise adds
     * the name and "*" while unsaved, as in label + "test.py*".
     */
    public void updateFileText() {
        if (document != null) {
            String fileName = document.getFileName();
            String dirtyFlag = document.isDirty() ? "*" : "";

            if (fileName.isEmpty()) {
                fileText.setText(Messages.JSEditor_FileName);
            } else {
                fileText.setText(Messages.JSEditor_FileName + fileName + dirtyFlag);
            }
        } else {
            fileText.setText(Messages.JSEditor_FileName);
        }
    }

    /**
     * show messages in result area
     *
     * @param log the message to display
     */
    public void print(String log) {
        // Each message starts on a new line, so messages never run together.
        resultText.append("\n");
        resultText.append(log);
    }

    /**
     * Show the name of the executed Python file in the result area in dark blue
     */
    public void showFileNameInResultText() {
        if (resultText == null || resultText.isDisposed()) {
            return;
        }

        String fileName = document.getFileName();
        if (fileName == null || fileName.isEmpty()) {
            return;
        }

        resultText.append(fileName);

        int fileNameLength = fileName.length();
        // After the append the name is the last text: with 20 characters before and "a.py" added
        // there are 24, so the style starts at 20 with length 4.
        int start = resultText.getCharCount() - fileNameLength;

        StyleRange styleRange = new StyleRange();
        styleRange.start = start;
        styleRange.length = fileNameLength;

        styleRange.foreground = ResourcesBuffer.getColor(0, 0, 128);

        resultText.setStyleRange(styleRange);

        resultText.append("\n");
    }

    public static int getEditorCount() {
        return count;
    }

    /**
     * Handles only "pythonRunningType" events with a Boolean value: true shows Running and
     * disables Run, false shows Free and enables it.
     */
    @Override
    public void propertyChange(java.beans.PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("pythonRunningType")) {
            if (evt.getNewValue() instanceof Boolean) {
                boolean runningType = (Boolean) evt.getNewValue();

                if (runningType) {
                    updateStatusShowLabel(1);
                } else {
                    updateStatusShowLabel(0);
                }
            }
        }
    }

    /**
     * Toggle comments for the selected lines in the editor
     */
    private void toggleComment() {
        ITextSelection selection = (ITextSelection) viewer.getSelectionProvider().getSelection();
        int startLine = selection.getStartLine();
        // Lines touched by the selection count in full, even if it starts or ends in the middle of
        // a line.
        int endLine = selection.getEndLine();

        boolean allCommented = true;
        try {
            // check if all selected lines are commented
            for (int i = startLine; i <= endLine; i++) {
                int offset = document.getLineOffset(i);
                int length = document.getLineLength(i);
                // The line length includes the delimiter, and trim removes it along with
                // indentation before the check.
                String line = document.get(offset, length).trim();
                if (!line.startsWith("#")) {
                    allCommented = false;
                    break;
                }
            }

            // if all commented => uncomment, otherwise => comment
            for (int i = startLine; i <= endLine; i++) {
                int offset = document.getLineOffset(i);
                int length = document.getLineLength(i);
                if (allCommented) {
                    String text = document.get(offset, length);
                    int index = text.indexOf("#");
                    // Remove the first # symbol
                    if (index != -1) {
                        // Removing one character does not change where later lines start in a way
                        // that matters, because each line's offset is looked up again from the
                        // document.
                        document.replace(offset + index, 1, "");
                    }
                } else {
                    // Add # symbol
                    document.replace(offset, 0, "#");
                }
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
}
