/*
 * Supplies the cell editors for the value column of a parameter tree and moves values between
 * those editors and the parameter objects. getCellEditor picks an editor from the element's widget
 * type: plain text, text with a button that shows the watt value of a power typed in dB, a
 * read-only combo, or a dialog editor whose dialog depends on the parameter name. getValue loads
 * an editor with a string or, for combos, an item index, and setValue turns the returned value
 * back into a typed parameter value. The combo item list is a field shared by these methods, so
 * setValue maps an Integer index through the list loaded most recently by getCellEditor or
 * getValue.
 */
package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.INusProcess;
import com.solrotra.nmr.common.interfaces.ISampleCommand;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.ParameterDouble;
import com.solrotra.nmr.consolecomm.parameter.ParameterInt;
import com.solrotra.nmr.consolecomm.parameter.ParameterLong;
import com.solrotra.nmr.consolecomm.parameter.ParameterString;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.RFUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.Activator;
import com.solrotra.nmr.process.parameterpage.editor.dialog.LPIndexDialog;
import com.solrotra.nmr.process.parameterpage.editor.dialog.ShowplWattDialog;
import com.solrotra.nmr.process.parameterpage.editor.dialog.WdwDialog;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterElement;
import com.solrotra.nmr.process.parameterpage.editor.psselect.ActionSelectDialog;
import com.solrotra.nmr.process.parameterpage.editor.psselect.PrintLayoutSelectionDialog;
import com.solrotra.nmr.process.parameterpage.editor.psselect.PsSelectionDialog;
import com.solrotra.nmr.process.parameterpage.editor.psselect.ShapeSelectDialog;
import com.solrotra.nmr.process.parameterpage.others.Messages;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.routings.RoutingsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * 参数编辑的扩展
 */
public class ParamsValueEditingSupport extends EditingSupport {

	/**
	 * 激活接口的程序上下文
	 */
	BundleContext context = null;

	/**
	 * 缓存 Tree Viewer
	 */
	private final TreeViewer viewer;

	// 下拉框选择使用
	private List<String> comboItemList = null;

	/**
	 * 构造函数
	 */
	public ParamsValueEditingSupport(TreeViewer viewer) {

		super(viewer);
		this.viewer = viewer;

		// Context is taken once, when the object is built, and is used later to look up the NUS
		// processing service.
		context = Activator.context;
	}

	/**
	 * 获取对应参数类型的的单元编辑器
	 */
	@Override
	public CellEditor getCellEditor(Object element) {

		// Rows that are not parameters get no editor, so they can't be edited.
		if (!(element instanceof UIParameterElement)) {
			return null;
		}
		// 获取参数元素
		UIParameterElement uiPara = (UIParameterElement) element;

		// 根据参数类型选择不同的编辑器
		String widgetType = uiPara.getWidgetType();
		// 文档编辑
		if (widgetType.equalsIgnoreCase("text")) {
			return new MyTextCellEditor((Composite) viewer.getControl());
		}
		// 文档编辑带执行按钮
		else if (widgetType.equalsIgnoreCase("powerdialog")) {
			// The name is kept in a final local so that the button handler of the anonymous editor
			// can use it.
			final String paraName = ((UIParameterElement) element).getName();
			MyTextCellEditorWithBtn textCellEditorWithBtn = new MyTextCellEditorWithBtn(
					(Composite) viewer.getControl()) {
				// The button parses the editor text as a dB power, finds the channel and RF
				// amplifier that the parameter drives, converts the power to watts and shows it in
				// a dialog. Each failed step logs and returns without a dialog, and text that is
				// not a number makes parseDouble throw.
				@Override
				protected void doClickButton(SelectionEvent e) {
					// 得到dB值
					double powerdB = Double.parseDouble(doGetValue().toString());
					// 初始化所需数据

					WorkSpace ws = NmrDataCenter.getInstance()
							.getActiveWorkSpace();
					if (ws == null) {
						NmrLog4j.log().error("Failed to get active workspace!");
						return;
					}
					// Active acquisition parameters are rebuilt as console-layer parameter objects
					// keyed by name, because that map is what the channel and routing lookups
					// below take.
					Map<String, Parameter> acquActParams = ws.getParameterSet(
							CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU).getParaMap();
					Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> paraMap = new LinkedHashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter>();
					for (String key : acquActParams.keySet()) {
						Parameter statusParam = acquActParams.get(key);
						java.util.Map<java.lang.String, java.lang.String> attributes = statusParam
								.getAttributes();

						// Each parameter's attributes are copied into a new map of their own.
						LinkedHashMap<String, String> attributes_new = new LinkedHashMap<>();
						attributes_new.putAll(attributes);
						Object o = null;
						// The type is matched by its string form, and each of the four types is
						// built in list form or single-value form to match what getValue holds.
						String type = statusParam.getType().toString();
						if (type.equals(ParaValueType.STRING.toString())) {
							if (statusParam.getValue() instanceof List)
								o = new ParameterString(key,
										(List<String>) statusParam.getValue(),
										attributes_new, null, null);
							else
								o = new ParameterString(key,
										(String) statusParam.getValue(),
										attributes_new, null, null);
						} else if (type.equals(ParaValueType.INTEGER
								.toString())) {
							if (statusParam.getValue() instanceof List)
								o = new ParameterInt(key,
										(List<Integer>) statusParam.getValue(),
										attributes_new, null, null);
							else
								o = new ParameterInt(key,
										(Integer) statusParam.getValue(),
										attributes_new, null, null);
						} else if (type.equals(ParaValueType.LONG.toString())) {
							if (statusParam.getValue() instanceof List)
								o = new ParameterLong(key,
										(List<Long>) statusParam.getValue(),
										attributes_new, null, null);
							else
								o = new ParameterLong(key,
										(Long) statusParam.getValue(),
										attributes_new, null, null);
						} else if (type.equals(ParaValueType.REAL.toString())) {
							if (statusParam.getValue() instanceof List)
								o = new ParameterDouble(
										key,
										(List<Double>) statusParam.getValue(),
										attributes_new, null, null);
							else
								o = new ParameterDouble(key,
										(Double) statusParam.getValue(),
										attributes_new, null, null);
						}
						// Parameters of any other type leave o null and are left out of the map.
						if (o != null)
							paraMap.put(key, (com.solrotra.nmr.consolecomm.parameter.Parameter) o);
					}

					String psText = ws
							.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
					// Index 0 holds the service reference and index 1 the pulse sequence; the
					// reference is released with ungetService on every path after this point.
					List<Object> refPulSeq = PulSeqFactory.getInstance()
							.getPsInstance();
					if (refPulSeq == null) {
						NmrLog4j.log().error(
								"Get pulse sequence referrence failed!");
						return;
					}
					ServiceReference ref = (ServiceReference) refPulSeq.get(0);
					IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
					if (!pulSeq.loadPulseSeq(psText)) {
						NmrLog4j.log().error("Failed to load pulse sequence!");
						PulSeqFactory.getInstance().ungetService(ref);
						return;
					}
					// 获取参数的通道映射
					int fn = pulSeq.getFnNo4PulsePower(paraName);
					List<Integer> usedFns = pulSeq.getTransmChannel(paraMap);
					PulSeqFactory.getInstance().ungetService(ref);
					// -1 means that no channel was found for this parameter.
					if (fn == -1) {
						NmrLog4j.log().error("Failed to get fn number!");
						NmrDPLog.proLogger().error("Failed to get fn number!");
						return;
					}
					// The parameter's own channel is added so that the routing lookup sees it even
					// when the sequence does not transmit on it.
					if (!usedFns.contains(fn)) {
						usedFns.add(fn);
					}
					// The nucleus parameter name follows the channel: fn 1 gives "nuc", fn 2 gives
					// "nuc1", fn 3 gives "nuc2".
					String nucPara = "nuc";
					if (fn > 1) {
						nucPara += fn - 1;
					}
					if (!acquActParams.containsKey(nucPara)) {
						NmrLog4j.log().error(
								"There is no parameter " + nucPara);
						NmrDPLog.proLogger().error(
								"There is no parameter " + nucPara);
						return;
					}
					String nuc = acquActParams.get(nucPara).getStringValue();

					// 获取射频放大器

					RoutingsManager routing = new RoutingsManager();
					int xmtrNo = routing.getXmtrNoByFn(fn, usedFns, paraMap);
					if (xmtrNo < 0) {
						NmrLog4j.log().error("Failed to get xmtr number!");
						NmrDPLog.proLogger().error("Failed to get xmtr number!");
						return;
					}
					String rfAmpID = routing.getRFAmpIDByXmtrNo(xmtrNo);
					if (rfAmpID.isEmpty()) {
						NmrLog4j.log().error("Failed to get rf amplifier ID.");
						return;
					}

					// 判断lock核
					if (nuc.equals(NMRGlobal.getInstance().getLockNucleus())) {
						rfAmpID = "rfamp_Lock";
					}
					int channelNo = RFUtil.getChannelNoByName(rfAmpID);
					if (channelNo < 0) {
						NmrLog4j.log().error("Failed to get channel number.");
						NmrDPLog.proLogger().error(
								"Failed to get channel number.");
						return;
					}
					
					Double watt = RFUtil.powerDb2Watt(channelNo, powerdB, 1);
					double[] refPower = RFUtil.getRefPowerByChannelNo(channelNo);
					// The dialog needs both the watt value and the reference powers, so a null
					// from either one aborts.
					if (watt == null || refPower == null) {
						NmrLog4j.log().error(
								"Failed to get watt value of power.");
						NmrDPLog.proLogger().error(
								"Failed to get watt value of power.");
						return;
					}

					// A hidden, zero-size modal shell placed at the cursor is the dialog's parent,
					// so the dialog opens near the pointer; the shell is disposed once open
					// returns.
					Shell shell = new Shell(Display.getDefault(),
							SWT.APPLICATION_MODAL); // 创建对话框的父shell
					shell.setLayout(new GridLayout(1, false));
					shell.setLocation(Display.getCurrent().getCursorLocation());
					shell.setSize(0, 0);
					shell.setVisible(false);
					ShowplWattDialog dialog = new ShowplWattDialog(shell, watt,
							refPower);
					dialog.open();
					shell.dispose();
				}
			};
			return textCellEditorWithBtn;
		}
		// 下拉框
		else if (widgetType.equalsIgnoreCase("combobox")) {
			List<String> itemList = uiPara.getEnumValue();
			// The item list is stored here as well so that setValue can turn the combo's index
			// back into text.
			comboItemList = itemList;
			String[] items = new String[itemList.size()];
			items = itemList.toArray(items);
			MyComboBoxCellEditor comboBoxCellEditor = new MyComboBoxCellEditor(
					(Composite) viewer.getControl(), items, SWT.READ_ONLY);

			comboBoxCellEditor.setActivationStyle(1);
			return comboBoxCellEditor;
		} else if (widgetType.equalsIgnoreCase("dialog")) {
			// 对话框
			DialogCellEditor dialogCellEditor = new DialogCellEditor(
					(Composite) viewer.getControl()) {

				// The dialog is chosen by parameter name: an exact match for "pulseseq", then
				// prefixes checked in order, first match winning. The return value goes to
				// setValue, and null leaves the parameter unchanged.
				@Override
				protected Object openDialogBox(Control cellEditorWindow) {
					// 参数
					String paraName = ((UIParameterElement) element).getName();
					if (paraName.equals("pulseseq")) {
						// 脉冲序列对话框
						PsSelectionDialog psSelectionDialog = new PsSelectionDialog(
								cellEditorWindow.getShell());
						if (psSelectionDialog.open() == Dialog.OK) {
							String selectPs = psSelectionDialog
									.getSelectPsName();
							Display display = Display.getDefault();
							// The user must confirm the change; declining returns null and nothing
							// is written.
							boolean result = MessageDialog
									.openQuestion(
											display.getActiveShell(),
											Messages.ParamsValueEditingSupport_messageDialog_title,
											Messages.ParamsValueEditingSupport_messageDialog_message);
							if (!result)
								return null;
							if (!selectPs.trim().isEmpty()) {
								String path = NmrDataCenter.getInstance()
										.getActiveNmrDataSetID().filePath;
								try {
									// The chosen name is written as the "pulseseq" attribute of
									// the active data set's file before it is returned; an
									// HDFException is only printed and the name is still returned.
									new WnmrOut().writeAttr(new File(path), "",
											"pulseseq", selectPs);
								} catch (HDFException e) {
									e.printStackTrace();
								}
								return selectPs;
							}
						}
					} else if (paraName.startsWith("wdw")) {
						// 窗函数类型对话框
						List<String> oldValue = null;
						Parameter para = ((UIParameterElement) element)
								.getParameter();
						com.solrotra.nmr.core.datacenter.parameter.ParameterString wswPara = null;
						if (!(para instanceof com.solrotra.nmr.core.datacenter.parameter.ParameterString)) {
							return null;
						} else {
							wswPara = (com.solrotra.nmr.core.datacenter.parameter.ParameterString) para;
						}
						// A single value is wrapped in a list so that the dialog always receives a
						// list.
						if (!wswPara.IsArray()) {
							oldValue = new CopyOnWriteArrayList<String>();
							oldValue.add(wswPara.getSingleValue());
						} else {
							oldValue = wswPara.getArrayValue();
						}
						WdwDialog wdwDialog = new WdwDialog(
								cellEditorWindow.getShell(), oldValue);
						if (wdwDialog.open() == Dialog.OK) {
							// 各项参数
							List<String> wdwValue = wdwDialog.getWdwValue();
							// The chosen values are returned as the list's toString text; a null
							// or empty list gives the NONE window style name.
							if (wdwValue != null && wdwValue.size() > 0) {
								return wdwValue.toString();
							} else {
								return com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString();
							}
						}
					} else if (paraName.startsWith("pulseshape")) {
						// shape 选择对话框
						ActionSelectDialog dialog = new ActionSelectDialog(
								cellEditorWindow.getShell());
						if (dialog.open() == Dialog.OK) {
							// SELECTSHAPE returns the chosen shape name; OPENSHAPEKIT opens the
							// shape view and then falls through to return null.
							ActionSelectDialog.OperationType optype = dialog.getOperationType();
							// 如果用户选择了"选择shape"的菜单,则打开shape选择对话框
							if (optype == ActionSelectDialog.OperationType.SELECTSHAPE) {
								// shape 选择对话框
								ShapeSelectDialog shapeSelectionDialog = new ShapeSelectDialog(
										Display.getDefault().getActiveShell());
								if (shapeSelectionDialog.open() == Dialog.OK) {
									String selectShape = shapeSelectionDialog
											.getSelectShapeName();
									if (!selectShape.trim().isEmpty()) {
										return selectShape;
									}
								}
							} else if (optype == ActionSelectDialog.OperationType.OPENSHAPEKIT) {
								String shapeName = (String) uiPara
										.getParameter().getValue();
								String nmrdataID = NmrDataCenter.getInstance()
										.getActiveNmrDataSetID().filePath;
								IWorkbenchPage page = PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow()
										.getActivePage();
								// 查找是否有Shape Tool Kit窗口
								ViewPart view = (ViewPart) page
										.findView("com.solrotra.nmr.sequence.shapekit.view");
								// If the shape kit view is already open, the user is warned and
								// nothing else happens.
								if (view != null) {
									MessageDialog
											.openWarning(
													null,
													Messages.EditParaDialog_warning,
													Messages.ParamsValueEditingSupport_shapekit_view);
									return null;
								}

								// 如果没有则开启Shape Tool Kit窗口
								try {
									PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow()
											.getActivePage()
											.showView(
													"com.solrotra.nmr.sequence.shapekit.view");
								} catch (PartInitException e) {
									e.printStackTrace();
								}
								// The current shape name (index 0) and the active data file path
								// (index 1) are sent to listeners once the view is shown.
								String[] info = new String[2];
								info[0] = shapeName;
								info[1] = nmrdataID;
								NmrListeners.getInstance().fireOpenShape(info);

							}
						}
					} else if (paraName.startsWith("nuspt")) {
						// nuspt and samplingrate open the same NUS settings dialog; nuspt takes
						// element 1 of the result and samplingrate element 0, and the service is
						// released on both paths.
						ServiceReference ref = context
								.getServiceReference(INusProcess.class
										.getName());
						if (ref != null) {
							INusProcess nusController = (INusProcess) context
									.getService(ref);
							if (nusController != null) {
								ArrayList<String> list = nusController
										.openNusSettingDialog();
								if (list != null) {
									context.ungetService(ref);
									return list.get(1);
								}
							}
							context.ungetService(ref);
						}
					} else if (paraName.startsWith("samplingrate")) {
						ServiceReference ref = context
								.getServiceReference(INusProcess.class
										.getName());
						if (ref != null) {
							INusProcess nusController = (INusProcess) context
									.getService(ref);
							if (nusController != null) {
								ArrayList<String> list = nusController
										.openNusSettingDialog();
								if (list != null) {
									context.ungetService(ref);
									return list.get(0);
								}
							}
							context.ungetService(ref);
						}
					} else if (paraName.startsWith("effstart")
							|| paraName.startsWith("effend")
							|| paraName.startsWith("lpstart")
							|| paraName.startsWith("lpend")) {
						// 线性预测对话框
						Parameter para = ((UIParameterElement) element)
								.getParameter();
						LPIndexDialog dialog = new LPIndexDialog(
								cellEditorWindow.getShell(), para);
						if (dialog.open() == Dialog.OK) {
							return dialog.getRatioValue();
						}

					}
					// 仪器打印模板选择对话框
					else if (paraName.startsWith("template")) {
						PrintLayoutSelectionDialog dialog = new PrintLayoutSelectionDialog(
								cellEditorWindow.getShell());
						if (dialog.open() == Dialog.OK) {
							String selectLayout = dialog.getSelectLayoutName();
							if (!selectLayout.trim().isEmpty()) {
								// The file extension is cut at the last dot, so "report.xml" gives
								// "report".
								return selectLayout.substring(0, selectLayout
										.lastIndexOf("."));
							}
						}
					}
					// Unmatched names and cancelled dialogs all end here with no change.
					return null;
				}

			};
			return dialogCellEditor;
		}
		return null;
	}

	/**
	 * 是否能编辑当前单元格
	 */
	@Override
	protected boolean canEdit(Object element) {
		// 如果是只读参数模式，则不可编辑
		if (element instanceof UIParameterElement) {

			// Only an attribute value of exactly "true" locks a parameter; a missing value or any
			// other value leaves it editable.
			Parameter para = ((UIParameterElement) element).getParameter();
			String readonly = para
					.getAttribute(ParaAttributes.READONLY.toString());
			if (readonly != null) {
				if (readonly.equals("true")) {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * 获取待编辑单元格内的值
	 */
	@Override
	protected Object getValue(Object element) {
		if (!(element instanceof UIParameterElement)) {
			return null;
		}
		// 获取参数元素
		UIParameterElement uiPara = (UIParameterElement) element;
		// 根据参数类型选择不同的编辑器
		String widgetType = uiPara.getWidgetType();
		// 文档编辑
		if (widgetType.equalsIgnoreCase("text")) {
			// Text editors receive the parameter's value as a string.
			return uiPara.getParameter().getStringValue();
		}
		// 下拉编辑
		else if (widgetType.equalsIgnoreCase("combobox")) {
			// Combo editors receive the index of the item that equals the current value; with no
			// match, index 0 is returned and the first item is shown.
			List<String> itemList = uiPara.getEnumValue();
			comboItemList = itemList;
			String strValue = uiPara.getParameter().getStringValue();
			for (int i = 0; i < itemList.size(); i++) {
				String item = itemList.get(i);
				if (item.equals(strValue)) {
					return i;
				}
			}
			return 0;
		}
		// 其他
		else {
			// Other widget types show the label provider's column 1 text, so the viewer's label
			// provider must be a ParamsTLProvider.
			return ((ParamsTLProvider) viewer.getLabelProvider()).getColumnText(element, 1);
		}
	}

	/**
	 * 提交值到对应单元格
	 */
	@Override
	protected void setValue(Object element, Object value) {
		// A null value means that a dialog was cancelled or returned nothing, so the parameter is
		// left as it is.
		if (value == null)
			return;
		Object setValue = null;
		// Strings are trimmed; an Integer is a combo index, so index 2 with items ["a","b","c"]
		// gives "c", and a bad index is logged and ignored. A Double passes through unchanged, and
		// any other type leaves setValue null.
		if (value instanceof String) {
			setValue = value.toString().trim();
		} else if (value instanceof Integer) {
			try {
				setValue = comboItemList.get((int) value);
			} catch (Exception e) {
				NmrDPLog.proLogger().error(e.getLocalizedMessage()); 
				return;				
			}

		} else if (value instanceof Double) {
			setValue = value;
		}
		// 更新参数值
		Parameter param = null;
		Object val = null;
		if (element instanceof UIParameterElement) {
			param = ((UIParameterElement) element).getParameter();

			try {
				// The value is converted to the parameter's declared type before it is set; a
				// failure in either step is logged.
				val = ParameterFactory.getValueByType(param.getType()
						.toString(), setValue);
				param.setValueWithJS(val);
			} catch (Exception e) {
				UILogs.error("Set para value failed : " + param.getName());
				NmrLog4j.log().error(e.getMessage());
			}

		}
		// The row is refreshed whether or not setting the value succeeded.
		viewer.refresh(element);
		if ("solvent".equals(param.getName())) {
			String solvent=String.valueOf(val);
			// The sample service is asked to update the system solvent only when the new solvent
			// differs from the current global one, and the service reference is released after the
			// call.
			if(!NmrGlobal.getInstance().getSolvent().equals(solvent)) {
				ServiceReference serviceRef = Activator.context.getServiceReference(ISampleCommand.class.getName());
				if(serviceRef == null) {
					NmrLog4j.log().error("ISampleCommand is null");
					return;
				}
				
				ISampleCommand service = (ISampleCommand)Activator.context.getService(serviceRef);
				if(service == null) {
					NmrLog4j.log().error("ISampleCommand service is null");
					Activator.context.ungetService(serviceRef);
					return;
				}
				
				try {
					service.promptUpdateSystemSolvent(solvent,1);
				} catch (Exception e) {
					NmrLog4j.log().error("the solvent{"+solvent+"} is invalid: "+e.getMessage());
				}
				Activator.context.ungetService(serviceRef);
			}
		}
	}
}
