/*
 * Shows an editable form of probe pulse parameters taken from a tree: one group per child of the
 * "nucleus" node, and one row per pulse with duration and power fields, plus an excitation width
 * field where one exists. Each field keeps its parameter node through setData. On focus loss it
 * writes the typed text to that node's "value" attribute if the number is within the node's min
 * and max; otherwise it restores the stored value. Calculate first flushes the focused field, then
 * recomputes the shaped, decoupling, spinlock and other pulses of each nucleus from its pw90 and
 * plvl90, and reloads every field from the tree. The tree is edited in place and handed back by
 * getProbeParamTreeNode.
 */
package com.solrotra.nmr.core.probeparams.ui.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probeparams.util.CompositePulseUtil;
import com.solrotra.nmr.core.probeparams.util.PulseUtil;
import com.solrotra.nmr.core.probeparams.util.ShapePulseUtil;
import com.solrotra.nmr.core.probeparams.util.TreeNodeUtil;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProbeParamsDialog2 extends Dialog {
	/**
	 * Holds every Text made by createText, in creation order; refreshAllText walks it, and
	 * Calculate checks membership before flushing the focused field.
	 */
	private List<Text> textList = new CopyOnWriteArrayList<Text>();
	/**
	 * Fields write into this tree as they lose focus, before OK or Cancel is pressed, so the
	 * caller's tree already holds those edits.
	 */
	private TreeNode probeheadTreeNode = null;
	
	/**
	 * The tree must have a "nucleus" child, because createDialogArea and the Calculate handler
	 * both read it without a null check.
	 */
	public ProbeParamsDialog2(Shell parentShell, TreeNode probeheadTreeNode) {
		super(parentShell);
		this.probeheadTreeNode = probeheadTreeNode; 
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("getprobegui");
	}
	
	//为基类对话框添加自定义按钮
	protected void createButtonsForButtonBar(Composite parent) {
		// The id -1 is neither OK_ID nor CANCEL_ID, so JFace's buttonPressed leaves the dialog
		// open. As the default button, Calculate is the one that Enter triggers.
		Button calShapeBtn = createButton(parent, -1, "Calculate", true);
		calShapeBtn.setToolTipText("Calculate other pulses");
		calShapeBtn.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// A field still holding focus has not stored its typed value yet, so store it first.
				Control focusControl = getShell().getDisplay().getFocusControl();
				// Firing FocusOut by hand makes that field's focusLost listener check and store
				// its text before the recalculation reads the tree. Only fields in textList are
				// flushed.
				if (focusControl instanceof Text && textList.contains(focusControl)) {
					focusControl.notifyListeners(SWT.FocusOut, new Event());
				}
				TreeNode nucleusNode = probeheadTreeNode.getChildren("nucleus");
				
				for (TreeNode hcTreeNode : nucleusNode.getChildren()) {
					// The reference pw90 and plvl90 are looked up by nucleus name and then feed
					// every pulse category of that nucleus.
					double pw90 = TreeNodeUtil.getPulseParaValue(probeheadTreeNode, hcTreeNode.getName(), "pw90");
					double plvl90 = TreeNodeUtil.getPulseParaValue(probeheadTreeNode, hcTreeNode.getName(), "plvl90");
					
					// Every category is optional and skipped when absent. Shaped pulses use
					// ShapePulseUtil, and the other three categories use CompositePulseUtil.
					TreeNode shapedpulseNode = hcTreeNode.getChildren("shaped");
					if (shapedpulseNode != null) {
						ShapePulseUtil.refreshShapedPulse(pw90, plvl90, shapedpulseNode);
					}
					
					//去耦
					TreeNode decpulseNode = hcTreeNode.getChildren("decoupling");
					if (decpulseNode != null) {
						CompositePulseUtil.refreshShapedPulse(pw90, plvl90, decpulseNode);
					}
					
					//自旋锁
					TreeNode spinlockNode = hcTreeNode.getChildren("spinlock");
					if (spinlockNode != null) {
						CompositePulseUtil.refreshShapedPulse(pw90, plvl90, spinlockNode);
					}
					
					TreeNode otherNode = hcTreeNode.getChildren("other");
					if (otherNode != null) {
						CompositePulseUtil.refreshShapedPulse(pw90, plvl90, otherNode);
					}
				}
				// The utilities change node values directly, so every field is reloaded from the
				// tree to show the new results.
				refreshAllText();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		// OK and Cancel come after Calculate and are not default buttons.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/**
	 * Builds a header row and then one group per nucleus. Each uses four equal columns, so the
	 * data cells line up under the header labels.
	 */
	protected Control createDialogArea(Composite parent) {
		//滚动面板
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(false);
		
		//获取探针核集合树
		TreeNode nucleusTreeNode = probeheadTreeNode.getChildren("nucleus");
		
		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.verticalSpacing = 15;
		layout.marginLeft = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite composite2 = new Composite(composite, SWT.NONE);
		GridLayout layout2 = new GridLayout(4, true);
		composite2.setLayout(layout2);
		composite2.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The first header cell is left blank to sit above the row-name labels.
		Label label1 = new Label(composite2, SWT.NONE);
		label1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		label1.setText("");
		
		Label label2 = new Label(composite2, SWT.NONE);
		label2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		label2.setText("duration[us]");
		
		Label label3 = new Label(composite2, SWT.NONE);
		label3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		label3.setText("power[dB]");
		
		Label label4 = new Label(composite2, SWT.NONE);
		label4.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		label4.setText("excitwidth[Hz]");
		
		for (TreeNode hcTreeNode : nucleusTreeNode.getChildren()) {
			String strHC = hcTreeNode.getName();
						
			Group group = new Group(composite, SWT.NONE);
			group.setLayoutData(new GridData(GridData.FILL_BOTH));
			group.setLayout(new GridLayout(4, true));
			group.setText(strHC);
			
			for( TreeNode pulseTreeNode: hcTreeNode.getChildren()){
				String pulseName = pulseTreeNode.getName();
				
				TreeNode treeNode_duration = null;
				TreeNode treeNode_power = null;
				TreeNode treeNode_excitwidth = null;
				
				// A "pulse" node gives a single row of pw90 and plvl90 with no excitation width,
				// so createText puts a blank label in the fourth column.
				if (pulseName.equals("pulse")) {
					treeNode_duration = TreeNodeUtil.getPara(pulseTreeNode, "pw90");
					treeNode_power = TreeNodeUtil.getPara(pulseTreeNode, "plvl90");
					createText(group, pulseName, treeNode_duration, treeNode_power, treeNode_excitwidth);
				} else {
					// Empty categories are skipped so that no category label appears without rows
					// beneath it.
					if (pulseTreeNode.getChildren().isEmpty()) {
						continue;
					}
					
					// Only "pulse", "decoupling", "spinlock", "shaped" and "other" map to names; any
					// other name gives null and is skipped.
					String[] paraNames = getPulseParaName(pulseName);
					if (paraNames == null) {
						continue;
					}
					
					// The blue category label spans all four columns and sits above that
					// category's rows.
					createPulseLabel(group, pulseName);
					
					// Each child of the category becomes one row named after the child, with the
					// parameter names taken from paraNames in the order duration, power,
					// excitation width.
					for (TreeNode shapeTreeNode : pulseTreeNode.getChildren()) {
						
						treeNode_duration = TreeNodeUtil.getPara(shapeTreeNode, paraNames[0]);
						treeNode_power = TreeNodeUtil.getPara(shapeTreeNode, paraNames[1]);
						treeNode_excitwidth = TreeNodeUtil.getPara(shapeTreeNode, paraNames[2]);
						
						createText(group, shapeTreeNode.getName(), treeNode_duration, treeNode_power, treeNode_excitwidth);
					}
				}
			}
		}
		
		scrolledComposite.setContent(composite);
		// computeSize(-1, -1) uses SWT.DEFAULT for both sides. Setting this size as the content
		// size and the minimum size makes the scrolled composite scroll once the content is taller
		// than the dialog.
		Point point = composite.computeSize(-1, -1);
		composite.setSize(point);
		scrolledComposite.setMinSize(point);
		return parent;
	}
	
	
	private void createPulseLabel(Group group, String pulseName) {
		Composite composite2 = new Composite(group, SWT.NONE);
		// The label holder spans all four columns; the empty second label takes up the rest of the
		// width.
		composite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		composite2.setLayout(new GridLayout(2, false));
		
		Label label = new Label(composite2, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(pulseName + " : ");
		label.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_BLUE));
		
		Label label2 = new Label(composite2, SWT.NONE);
		label2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}
	
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		// The count starts at 0 because JFace's createButton adds one column to this layout for
		// each button, giving one row of three equal-width buttons.
		layout.numColumns = 0; 
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		composite.setLayout(layout);

		// The bar is aligned to the end of the dialog and is not stretched.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		
		createButtonsForButtonBar(composite);
		
		return composite;
	}
	
	/**
	 * Returns the tree passed to the constructor, with any accepted edits and Calculate results
	 * already applied.
	 */
	public TreeNode getProbeParamTreeNode() {
		return probeheadTreeNode;
	}
	
	/**
	 * Adds four cells to the group's four-column grid: the row label, duration, power, and either
	 * an excitation width field or a blank label. This keeps every row aligned. The duration and
	 * power nodes must carry min, max and value attributes.
	 */
	private void createText(Group group, String pulseName, TreeNode treeNode_duration,
			TreeNode treeNode_power, TreeNode treeNode_excitWidth) {
		Label label = new Label(group, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		label.setText(pulseName);
		
		// Double.parseDouble throws if the min or max attribute is missing or not numeric, and
		// that stops the dialog from being built.
		double minValue = Double.parseDouble(treeNode_duration.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
		final double maxValue = Double.parseDouble(treeNode_duration.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
		String value = treeNode_duration.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
		final Text text1 = new Text(group, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		text1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text1.setText(value);
		text1.setToolTipText("min:" + minValue + " max:" + maxValue);
		// Duration and excitation width share one verify listener, while power uses a different
		// one.
		text1.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		text1.setData(treeNode_duration);
		// Editability comes from the node. The power field is never set read-only.
		text1.setEditable(treeNode_duration.isEditAble());
		final double minValue1 = minValue;
		text1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Example: with min 0 and max 100, typing "150" fails 150 > 100 and brings back
				// the stored value, while "12.5" is stored as typed. Empty or non-numeric text
				// parses to null and is also reverted.
				Double currValue = parseOrNull(text1.getText());
				if (currValue == null || currValue > maxValue || 
						currValue < minValue1) {
					// 不做处理   current value 还保存为上一个
					text1.setText(treeNode_duration.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE));
				} else {
					// The typed text is stored as it stands, without reformatting.
					treeNode_duration.setAttribute("value", text1.getText());
				}
			}
		});

		
		
		
		double minValue_pow = Double.parseDouble(treeNode_power.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
		final double maxValue_pow  = Double.parseDouble(treeNode_power.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
		String value_pow  = treeNode_power.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
		final Text text2 = new Text(group, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		text2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text2.setText(value_pow);
		text2.setToolTipText("min:" + minValue_pow + " max:" + maxValue_pow);
		text2.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		text2.setData(treeNode_power);
		final double minValue_pow1 = minValue_pow ;
		text2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Double currValue = parseOrNull(text2.getText());
				if (currValue == null || currValue > maxValue_pow  || 
						currValue < minValue_pow1) {
					// 不做处理   current value 还保存为上一个
					text2.setText(treeNode_power.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE));
				} else {
					treeNode_power.setAttribute("value", text2.getText());
				}
			}
		});
		
		// Fields are added in row order, so refreshAllText reloads them in the same order.
		textList.add(text1);
		textList.add(text2);
		
		// A blank label fills the fourth column when there is no excitation width node, so the
		// next row still starts in column one.
		if (treeNode_excitWidth == null ) {	
			final Label label2 = new Label(group, SWT.NONE);
			label2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label2.setText("");
		} else {
			double minValue_exc = Double.parseDouble(treeNode_excitWidth.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
			final double maxValue_exc = Double.parseDouble(treeNode_excitWidth.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
			String value_exc = treeNode_excitWidth.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			final Text text3 = new Text(group, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
			text3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			text3.setText(value_exc);
			text3.setToolTipText("min:" + minValue_exc + " max:" + maxValue_exc);
			text3.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
			text3.setData(treeNode_excitWidth);
			text3.setEditable(treeNode_excitWidth.isEditAble());
			final double minValue_exc1 = minValue_exc;
			text3.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					Double currValue = parseOrNull(text3.getText());
					if (currValue == null || currValue > maxValue_exc || 
							currValue < minValue_exc1) {
						// 不做处理   current value 还保存为上一个
						String strValue = treeNode_excitWidth.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
						// Only the excitation width field passes the restored value through
						// PulseUtil.formatExcitWidth before showing it.
						strValue = PulseUtil.formatExcitWidth(strValue);
						
						text3.setText(strValue);
					} else {
						treeNode_excitWidth.setAttribute("value", text3.getText());
					}
				}
			});
			textList.add(text3);
		}
	}
	
	/**
	 * Each field's bound node comes from getData, and its current "value" attribute replaces the
	 * field text, which throws away any unflushed typing.
	 */
	private void refreshAllText() {
		if (textList.isEmpty()) {
			return;
		}
		for (Text text : textList) {
			TreeNode treeNode = (TreeNode) text.getData();
			String value = treeNode.getAttribute("value");
			text.setText(value);
		}
	}
	
	/** The text as a number, or null when it is not one. */
	private static Double parseOrNull(String text) {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Returns the parameter names as {duration, power, excitation width}. The "pulse" entry has an
	 * empty third name, but createDialogArea handles "pulse" before it calls this method.
	 */
	private String[] getPulseParaName(String pulseName) {
		if (pulseName.equals("pulse")) {
			return new String[] {"pw90", "plvl90",""};
		} else if (pulseName.equals("decoupling")) {
			return new String[] {"decpw", "decplvl", "excitwidth"};
		} else if (pulseName.equals("spinlock")) {
			return new String[] {"spinlockpw", "spinlockplvl", "excitwidth"};
		} else if (pulseName.equals("shaped")) {
			return new String[] {"shapedpw", "shapedplvl", "excitwidth"};
		} else if (pulseName.equals("other")) {
			return new String[] {"pw", "plvl", "excitwidth"};
		}
		// Any other category name gives null, and the caller skips that category.
		return null;
	}
}
