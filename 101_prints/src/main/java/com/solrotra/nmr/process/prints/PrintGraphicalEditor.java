/*
 * Builds and runs a graphical editor that lays out a printable page of spectra, text blocks,
 * parameters, a logo and signatures. init picks a 1D or other edit domain from the input's
 * dimension, and initializeGraphicalViewer creates an empty background container holding one
 * PrintContainer. updateModel (or updateDosyModel) then fills that container from a list of named
 * layout entries, and setPrintLayoutWithLayouModel sizes everything through calPrintBounds.
 * Resizing the control lays the page out again, and each selection change swaps the side panel to
 * match the selected element. dispose writes the layout back as a template before clearing
 * printContainer, wsContainer and pwsContainer, which most other methods read.
 */
package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.TextCheckFigure;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.prints.action.helper.PrintDefaultEditDomain1D;
import com.solrotra.nmr.process.prints.action.helper.PrintDefaultEditDomain2D;
import com.solrotra.nmr.process.prints.editparts.BackgroundEditPart;
import com.solrotra.nmr.process.prints.editparts.DescriptionEditPart;
import com.solrotra.nmr.process.prints.editparts.LogoEditPart;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.ParamsEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPartFactory;
import com.solrotra.nmr.process.prints.figures.LogoFigure;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.BackgroundContainer;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.PrintDPMoleculeStructureContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintPeak;
import com.solrotra.nmr.process.prints.models.helper.SetWorkspaceData;
import com.solrotra.nmr.process.prints.paramedit.ParamsReader;
import com.solrotra.nmr.process.prints.paramedit.PrintTemplateUtils;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;
import com.solrotra.nmr.process.prints.utils.PrintStructureUtils;
import com.solrotra.nmr.process.prints.view.PrintAbstractEditUI;
import com.solrotra.nmr.process.prints.view.PrintBaseView;
import com.solrotra.nmr.process.prints.view.PrintLogoView;
import com.solrotra.nmr.process.prints.view.PrintParaView;
import com.solrotra.nmr.process.prints.view.PrintSpecView1D;
import com.solrotra.nmr.process.prints.view.PrintSpecView2D;
import com.solrotra.nmr.process.prints.view.PrintTitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Tool;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * The model fields are null until initializeGraphicalViewer and updateModel run, and again after
 * clearModel, so several methods here return early or hand back null or empty results at those
 * times.
 */
public class PrintGraphicalEditor extends PrintAbstractGraphicalEditor implements
		IPrintArrayManager {

	/** Editor ID */
	public static final String ID = "com.solrotra.nmr.process.prints.PrintGraphicalEditor";

	/** header panel */
	private BackgroundContainer container;

	/** print vision */
	private PrintContainer printContainer;

	/** workspace model */
	protected WorkspaceContainer wsContainer;

	/** page print model */
	protected PWorkspaceContainer pwsContainer;

	/** diagCon edit part */
	private List<? extends GraphicalEditPart> diagContainerEditParts = null;
	
	/**
	 * Only read and written through getDiagEditPart and setDiagEditPart; updateModel takes its own
	 * diagEditPart parameter and does not read this field.
	 */
	private DiagEditPart diagEditPart = null;

	/**
	 * Starts as true and is replaced by updateModel or updateDosyModel only when their layout list
	 * is non-empty.
	 */
	private boolean isSpec = true;

	/**
	 * Print copies of the overlaid spectra built in updateModel, appended by getPDataSetNodes
	 * after the diagram container data; null until first needed.
	 */
	private List<PMultiSpecDiagData> otherModels = null;

	/**
	 * Popup action extensions loaded by createActions; each bean's action is bound to this editor
	 * when it is loaded.
	 */
	private List<PopupActionBean> actionBeans = null;

	/**
	 * When true, updateProcessUI leaves the side panel unchanged whatever is selected.
	 */
	private boolean showDosy = false;

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The edit domain is set only for a PrintEditorInput; any other input leaves the domain as
		// the base class provides it.
		if (input instanceof PrintEditorInput) {
			CommonStruct.Dimension dim = ((PrintEditorInput) input).getDimension();
			// Only DIM_1 gets the 1D domain, and every other dimension falls to the 2D domain;
			// both install a DPSelectionTool as default and active tool.
			if (CommonStruct.Dimension.DIM_1 == dim) {
				DefaultEditDomain dd = new PrintDefaultEditDomain1D(this);
				Tool t = new DPSelectionTool();
				dd.setDefaultTool(t);
				dd.setActiveTool(t);
				setEditDomain(dd);
			} else {
				DefaultEditDomain dd = new PrintDefaultEditDomain2D(this);
				Tool t = new DPSelectionTool();
				dd.setDefaultTool(t);
				dd.setActiveTool(t);
				setEditDomain(dd);
			}
		}
		// Called after the edit domain is set, so the domain is already in place when the base
		// class initializes.
		super.init(site, input);
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		// The factory receives the input's dimension, so the edit parts it builds match the domain
		// chosen in init.
		viewer.setEditPartFactory(new PrintEditPartFactory(
				((PrintEditorInput) getEditorInput()).getDimension()));

		/** listen size change of editor */
		viewer.getControl().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Every resize of the viewer control lays the page out again for the new size.
				PrintGraphicalEditor.this.controlResized();
			}
		});

		/** visual param */
		viewer.setProperty("Use_Visual_Params", false);

		/** context menu */
		DPContexMenuProvider provider = new DPContexMenuProvider(viewer,
				getActionRegistry());
		// Uses the same category string that createActions loads, so the context menu offers the
		// actions registered there.
		provider.setCategory("category.print");
		viewer.setContextMenu(provider);
	}

	/**
	 * editor resize
	 */
	public void controlResized() {
		// Nothing to lay out until updateModel has created the workspace container, or after
		// clearModel has nulled both fields.
		if(null == printContainer || null == pwsContainer) {
			return;
		}
		// calPrintBounds returns null when there is no viewer control, and then the layout is left
		// as it is.
		Rectangle rect = calPrintBounds();
		if (rect != null) {
			/** pos layout not vision-> model */
			List<PrintLayoutModel> layoutModel = null;
			Rectangle r = printContainer.getLayout();
			// A container that already has a positive size keeps where its parts currently sit,
			// read back from its children; on the first layout (width or height 0) the starting
			// positions from LayoutSingleton are used instead.
			if (r.width > 0 && r.height > 0) {
				layoutModel = PrintTemplateUtils
						.getAllLayoutModel(printContainer);
			} else {
				layoutModel = LayoutSingleton.getInstance()
						.getInitLayoutModels();
			}
			/** update print layout */
			printContainer.setLayoutWithLayoutModel(rect, layoutModel);

			/** moldel pos update */
			SetWorkspaceData.setIllustrationLayout(wsContainer,
					pwsContainer);

			/** DPMoleculeStructureContainer model update */
			PrintStructureUtils utils = new PrintStructureUtils();
			// Only the first molecule structure container is placed and fitted to the new bounds;
			// without one the method ends after the illustration layout.
			List<PrintDPMoleculeStructureContainer> psContainers = pwsContainer
					.getChildren(PrintDPMoleculeStructureContainer.class);
			if (psContainers.isEmpty()) {
				return;
			}
			utils.setPMSContainerLayoutByPWSContainer(psContainers.get(0),
					pwsContainer, wsContainer);

			/** refash image */
			utils.fitElementSizeToPMSContainer(psContainers.get(0));
		}
	}

	/**
	 * Sets up only the empty tree, background then print container; getParamsEditPart and
	 * getTextEditPart rely on the print part being the background's first child.
	 */
	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		container = new BackgroundContainer();
		printContainer = new PrintContainer();
		container.addChild(printContainer);
		viewer.setContents(container);
	}

	/**
	 * createActions
	 */
	@SuppressWarnings("unchecked")
	protected void createActions() {
		// Each loaded action is bound to this editor and registered as a selection action, so
		// selectionChange refreshes its enablement.
		actionBeans = PopupActionProvider.getInstance().loadExtensions(
				"category.print");

		if (actionBeans != null && !actionBeans.isEmpty()) {
			for (PopupActionBean bean : actionBeans) {
				DPAbstractAction action = bean.getAction();
				action.setWorkbenchPart(this);
				this.createAction(action);
			}
		} else {
			// With no extensions found, only a warning is logged and the registry stays without
			// print actions.
			NmrDPLog.proLogger().warn("createActions failed.");
		}
	}

	/**
	 * Registers the action and records its id in the selection action list that selectionChange
	 * passes to updateActions.
	 */
	protected void createAction(IAction action) {
		this.getActionRegistry().registerAction(action);
		this.getSelectionActions().add(action.getId());
	}

	/**
	 * getParamsEditPart
	 */
	@SuppressWarnings("unchecked")
	public EditPart getParamsEditPart() {
		// Walks root, then the background contents, then its first child taken as the print part,
		// and returns that part's first ParamsEditPart child, or null when there is none.
		EditPart rootE = null;
		GraphicalViewer viewer = this.getGraphicalViewer();
		ScalableRootEditPart rootPart = (ScalableRootEditPart) viewer
				.getRootEditPart();
		if (rootPart != null) {
			BackgroundEditPart backgroundPart = (BackgroundEditPart) rootPart
					.getContents();
			if (backgroundPart != null) {
				PrintEditPart editPartLevel1 = (PrintEditPart) backgroundPart
						.getChildren().get(0);
				List<? extends EditPart> l = editPartLevel1.getChildren();
				for (EditPart e : l) {
					if (e instanceof ParamsEditPart) {
						rootE = e;
						break;
					}
				}
			}
		}
		return rootE;
	}

	/**
	 * getTextEditPart
	 */
	public List<DescriptionEditPart> getTextEditPart() {
		// Same walk as getParamsEditPart, but collects every DescriptionEditPart child; the result
		// is empty rather than null when none exist, and CopyOnWriteArrayList lets callers iterate
		// over a snapshot while changing it.
		List<DescriptionEditPart> rootE = new CopyOnWriteArrayList<DescriptionEditPart>();
		GraphicalViewer viewer = this.getGraphicalViewer();
		ScalableRootEditPart rootPart = (ScalableRootEditPart) viewer
				.getRootEditPart();
		if (rootPart != null) {
			BackgroundEditPart backgroundPart = (BackgroundEditPart) rootPart
					.getContents();
			if (backgroundPart != null) {
				PrintEditPart editPartLevel1 = (PrintEditPart) backgroundPart
						.getChildren().get(0);
				List<? extends EditPart> l = editPartLevel1.getChildren();
				for (EditPart e : l) {
					if (e instanceof DescriptionEditPart) {
						rootE.add((DescriptionEditPart) e);
					}
				}
			}
		}
		return rootE;
	}

	/**
	 * Handles only the entry named "workspace", filling it through setDosyData1 with the
	 * workspace's spectrum data; a null pageSetup keeps the current page, and an empty list adds
	 * nothing and leaves isSpec unchanged.
	 */
	public void updateDosyModel(Container container, WorkSpace workspace,
			List<PrintLayoutModel> layoutList, PageSetup pageSetup,
			boolean isSpec) {
		if (pageSetup != null) {
			printContainer.setPageSetup(pageSetup);
		}
		if (!layoutList.isEmpty()) {
			this.isSpec = isSpec;
			for (PrintLayoutModel printLayoutModel : layoutList) {
				if ("workspace".equals(printLayoutModel.getName())) {
					wsContainer = (WorkspaceContainer) container;
					pwsContainer = new PWorkspaceContainer(
							wsContainer.getNmrDataID());
					pwsContainer.setDimension(getDimension());
					pwsContainer.setVisible("t".equals(printLayoutModel
							.getIsShow()));
					SetWorkspaceData.setDosyData1(wsContainer, workspace,
							workspace.getSpectrumData(), pwsContainer, isSpec,
							printLayoutModel);
					// Puts the illustration and non-illustration children on the viewer as
					// properties so other code that holds the viewer can reach them.
					getGraphicalViewer()
							.setProperty("Illustrations",
									pwsContainer.getIllustrations());
					getGraphicalViewer().setProperty("PrintDiagContainers",
							pwsContainer.getNotIllustrations());
					printContainer.addChild(pwsContainer);
				}
			}
			// Laid out once after every entry is added, so the bounds take in all children.
			setPrintLayoutWithLayouModel(layoutList);
		}
	}

	/**
	 * 设置打印Container
	 *
	 * @param container
	 * @param workspace
	 * @param layoutList
	 * @param pageSetup
	 */
	public void updateModel(Container container, WorkSpace workspace,
			List<PrintLayoutModel> layoutList, PageSetup pageSetup,
			boolean isSpec, DiagEditPart diagEditPart) {
		// A null pageSetup keeps the page setup already held by the print container.
		if (pageSetup != null) {
			printContainer.setPageSetup(pageSetup);
		}
		// Each overlay spectrum of the diagram part becomes a PMultiSpecDiagData with its data,
		// original x range and spec info, and every overlay gets the split flag of the first
		// diagram figure and the info visibility of the first text check figure.
		if (diagEditPart != null) {
			List<MultiSpecDiagData> others = diagEditPart.getOtherModels();
			List<TextCheckFigure> textCheckFigures = diagEditPart
					.getTextCheckFigures();
			List<DiagFigure> diagFigures = diagEditPart.getDiagFigures();
			// The overlay list is replaced whenever a diagram part is given, even one with no
			// overlays; a null diagram part keeps the earlier list.
			otherModels = new ArrayList<>();
			if (others.size() > 0) {
				boolean splited = diagFigures.get(0).isSplited();
				boolean showSpecInfo = textCheckFigures.get(0).isVisible();
				for (MultiSpecDiagData multiSpecDiagData : others) {
					PMultiSpecDiagData pMultiSpecDiagData = new PMultiSpecDiagData();
					SetWorkspaceData.setDiagData(pMultiSpecDiagData,
							multiSpecDiagData, getDimension());
					pMultiSpecDiagData.setxOriginalRange(
							multiSpecDiagData.getOriginalStartX(),
							multiSpecDiagData.getOriginalEndX());
					pMultiSpecDiagData.setSpecInfo(multiSpecDiagData
							.getSpecInfo());
					pMultiSpecDiagData.setShowSpecInfo(showSpecInfo);
					pMultiSpecDiagData.setSplited(splited);
					otherModels.add(pMultiSpecDiagData);
					// Peaks are copied as PrintPeak children with only index, value and
					// visibility.
					List<Peak> peakList = multiSpecDiagData.getChildren(Peak.class);
					if (peakList != null && peakList.size() > 0) {
						for (Peak peak : peakList) {
							PrintPeak printPeak = new PrintPeak();
							printPeak.setIndex(peak.getIndex());
							printPeak.setValue(peak.getValue());
							printPeak.setPeakVisible(peak.isPeakVisible());
							pMultiSpecDiagData.addChild(printPeak);
						}
					}
				}
			}
		}
		// Entries are matched by name: "title" and "workspace", "params", "esign" and "logo"
		// exactly, and "text" and "pagination" as prefixes; names matching none of these add
		// nothing, and each model is shown only when its isShow value equals "t".
		if (!layoutList.isEmpty()) {
			this.isSpec = isSpec;
			for (PrintLayoutModel printLayoutModel : layoutList) {
				if ("title".equals(printLayoutModel.getName())) {
					String title = workspace.getTitle();
					DescriptionModel titleModel = new DescriptionModel(
							printLayoutModel.getName(), title,
							DescriptionModel.TextType.TITLE);
					titleModel.setFontAndLayout(DPPrintUtils
							.strToFont(printLayoutModel.getFont()));
					titleModel.setColor(DPPrintUtils.strToColor(printLayoutModel
							.getColor()));
					titleModel.setVisible("t".equals(printLayoutModel
							.getIsShow()));
					printContainer.addChild(titleModel);
				} else if (printLayoutModel.getName().startsWith("text")) {
					String value = printLayoutModel.getText();
					DescriptionModel titleModel = new DescriptionModel(
							printLayoutModel.getName(), value,
							DescriptionModel.TextType.TEXT);
					titleModel.setFont(DPPrintUtils.strToFont(printLayoutModel
							.getFont()));
					titleModel.setColor(DPPrintUtils.strToColor(printLayoutModel
							.getColor()));
					titleModel.setVisible("t".equals(printLayoutModel
							.getIsShow()));
					printContainer.addChild(titleModel);
				} else if (printLayoutModel.getName().startsWith("pagination")) {
					// 设置分页模型
					String value = "1-1";
					// A pagination block starts with the fixed text "1-1".
					DescriptionModel titleModel = new DescriptionModel(
							printLayoutModel.getName(), value,
							DescriptionModel.TextType.PAGINATION);
					titleModel.setFont(DPPrintUtils.strToFont(printLayoutModel
							.getFont()));
					titleModel.setColor(DPPrintUtils.strToColor(printLayoutModel
							.getColor()));
					titleModel.setVisible("t".equals(printLayoutModel
							.getIsShow()));
					printContainer.addChild(titleModel);
				} else if ("workspace".equals(printLayoutModel.getName())) {
					// 设置工作区模型
					wsContainer = (WorkspaceContainer) container;
					// The container argument is cast to WorkspaceContainer here and for "esign",
					// and a new page workspace with the same data id replaces any earlier one.
					pwsContainer = new PWorkspaceContainer(
							wsContainer.getNmrDataID());
					pwsContainer.setDimension(getDimension());
					pwsContainer.setVisible("t".equals(printLayoutModel
							.getIsShow()));
					// Uses setDataFirst, whereas updateDosyModel fills the same container through
					// setDosyData1.
					SetWorkspaceData.setDataFirst(wsContainer, workspace,
							pwsContainer, isSpec, printLayoutModel);
					getGraphicalViewer()
							.setProperty("Illustrations",
									pwsContainer.getIllustrations());
					getGraphicalViewer().setProperty("PrintDiagContainers",
							pwsContainer.getNotIllustrations());
					printContainer.addChild(pwsContainer);
				} else if ("params".equals(printLayoutModel.getName())) {
					// 设置参数信息模型
					ParamsModel paramsModel = new ParamsModel();
					// Parameter text is read from this layout entry together with the workspace
					// dimension.
					paramsModel.setParamsInfo(new ParamsReader().getParamInfo(
							printLayoutModel, workspace.getDimension()));
					paramsModel.setColor(DPPrintUtils
							.strToColor(printLayoutModel.getColor()));
					paramsModel.setFont(DPPrintUtils.strToFont(printLayoutModel
							.getFont()));
					paramsModel.setVisible("t".equals(printLayoutModel
							.getIsShow()));
					printContainer.addChild(paramsModel);
				} else if ("esign".equals(printLayoutModel.getName())) {
					// At most the first three signature lines are joined with CRLF and no trailing
					// separator; five lines a to e give "a\r\nb\r\nc".
					String sign = "";
					List<String> esignList = getEsign(((WorkspaceContainer) container)
							.getNmrDataID().filePath);
					if (esignList != null && !esignList.isEmpty()) {
						// getEsign returns null when the file has no signature, and both null and
						// an empty list leave the text empty.
						int num = esignList.size() < 3 ? esignList.size() : 3;
						for (int j = 0; j < num; j++) {
							if (j == num - 1) {
								sign += esignList.get(j);
							} else {
								sign += esignList.get(j) + "\r\n";
							}
						}
					}
					DescriptionModel titleModel = new DescriptionModel(
							printLayoutModel.getName(), sign,
							DescriptionModel.TextType.ESIGN);
					titleModel.setFont(DPPrintUtils.strToFont(printLayoutModel
							.getFont()));
					titleModel.setColor(DPPrintUtils.strToColor(printLayoutModel
							.getColor()));
					// An empty signature hides the block even when the entry asks for it to be
					// shown.
					titleModel.setVisible(sign.isEmpty() ? false : "t"
							.equals(printLayoutModel.getIsShow()));
					printContainer.addChild(titleModel);
				} else if ("logo".equals(printLayoutModel.getName())) {
					// Logo模型
					LogoModel logoModel = new LogoModel();
					// Three-step fallback: the entry's text path if non-empty and existing, else
					// the "pathPreference" preference under the same test, else the fixed relative
					// icon path.
					String path = printLayoutModel.getText();
					if (path.isEmpty() || !new File(path).exists()) {
						IPreferenceStore ips = Activator.getDefault()
								.getPreferenceStore();
						path = ips.getString("pathPreference");
						if (path.isEmpty() || !new File(path).exists()) {
							path = "\\icons\\logo2200.png";
						}
					}
					logoModel.setImgPath(path);
					logoModel.setVisible("t".equals(printLayoutModel
							.getIsShow()));
					printContainer.addChild(logoModel);

				}
			}
			// Applied after all entries are added, as in updateDosyModel.
			setPrintLayoutWithLayouModel(layoutList);
		}
	}

	/**
	 * Never returns null; an empty list is created and kept on first call if updateModel built
	 * none.
	 */
	public List<PMultiSpecDiagData> getOtherModels() {
		if (otherModels == null) {
			otherModels = new ArrayList<>();
		}
		return otherModels;
	}

	/**
	 * Overridden to make renaming the editor tab callable as a public method.
	 */
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	/**
	 * Nothing is written here; the template is written by saveTemplate during dispose.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	/**
	 * For each diagram container the 1D data property is taken first and the 2D one only when 1D
	 * is missing; containers with neither add nothing.
	 */
	public List getPDataSetNodes() {
		List<DPElement> list = new ArrayList<DPElement>();
		for (PrintDiagContainer dc : getPDiagContainers()) {
			DPElement model = dc.getProperty(DPElementType.DiagData1D);
			if (model == null) {
				model = dc.getProperty(DPElementType.DiagData2D);
			}
			if (model != null) {
				list.add(model);
			}
		}
		// The overlay models are added once, after the diagram containers.
		if (otherModels != null && otherModels.size() > 0) {
			for (PMultiSpecDiagData pMultiSpecDiagData : otherModels) {
				list.add(pMultiSpecDiagData);
			}
		}
		return list;
	}

	public PWorkspaceContainer getPWSContainer() {
		return pwsContainer;
	}

	/**
	 * Any argument that is not a PWorkspaceContainer throws ClassCastException at the cast.
	 */
	public void setPWSContainer(Object Container) {
		this.pwsContainer = (PWorkspaceContainer) Container;
	}

	public void deselectAll() {
		this.getGraphicalViewer().deselectAll();
	}

	/**
	 * Skipped while no page workspace exists.
	 */
	public void updateWsLayout() {
		if (this.pwsContainer != null) {
			this.pwsContainer.updateLayout();
		}
	}

	/**
	 * 根据编号选中对谱图
	 *
	 * @param no
	 */
	public void setEditPartSelected(int no) {
		// Returns silently when no diagram parts exist yet and throws for an index outside them;
		// with three parts, 3 or -1 throws.
		List<PrintDiagContainerEditPart> dgConEditParts = this.getDiagContainerEditParts();

		if (null == dgConEditParts || dgConEditParts.isEmpty()) {
			return;
		}

		if (no < 0 || no >= dgConEditParts.size()) {
			throw new IllegalArgumentException("No. is exceed selectable range.");
		}

		/**
		 * check visible of model dpDataSetPair. not set selection of vision is
		 * false.
		 */
		PrintDiagContainer dc = (PrintDiagContainer) dgConEditParts.get(no)
				.getModel();

		// Hidden containers are never selected, so the call then leaves the selection unchanged.
		if (dc.isVisible()) {
			this.getGraphicalViewer().select(dgConEditParts.get(no));
		}
	}

	/**
	 * get PrintDiagContainerEditPart list.
	 *
	 * @return
	 */
	public List<PrintDiagContainerEditPart> getDiagContainerEditParts() {
		// Filled on the first call that finds diagram parts; later calls return the same list
		// without walking the tree again, and it stays null while none are found.
		if (diagContainerEditParts == null) {
			GraphicalViewer viewer = getGraphicalViewer();
			ScalableRootEditPart rootPart = (ScalableRootEditPart) viewer
					.getRootEditPart();
			List result = new ArrayList();

			isDgConEditPart(rootPart, result);
			if (result.size() > 0) {
				diagContainerEditParts = ((DPAbstractEditPart) result.get(0))
						.getChildren();
			}
		}

		return (List<PrintDiagContainerEditPart>) diagContainerEditParts;
	}

	@SuppressWarnings("unchecked")
	private void isDgConEditPart(EditPart ep, List result) {

		for (Object e : ep.getChildren()) {
			if (e instanceof PrintDiagContainerEditPart) {
				result.add(ep);
			} else {
				isDgConEditPart((EditPart) e, result);
			}
		}
		return;
	}

	/**
	 * Get Dimension.
	 *
	 * @return
	 */
	public CommonStruct.Dimension getDimension() {
		// Casts the editor input, so it expects a PrintEditorInput.
		return ((PrintEditorInput) getEditorInput()).getDimension();
	}

	public PrintContainer getPrintContainer() {
		return printContainer;
	}

	/**
	 * setPrintLayout
	 */
	public void setPrintLayout() {
		// Applies the bounds alone, without layout models or the workspace and structure updates
		// done by setPrintLayoutWithLayouModel.
		if (printContainer == null)
			return;
		Rectangle rect = calPrintBounds();
		printContainer.setLayout(rect);
	}

	/**
	 * setPrintLayoutWithLayouModel
	 */
	public void setPrintLayoutWithLayouModel(List<PrintLayoutModel> layoutModel) {
		// Bounds are applied only when positive, but the illustration and structure steps always
		// run and read pwsContainer, so a "workspace" entry must have set it first.
		if (printContainer == null)
			return;
		Rectangle rect = calPrintBounds();
		if (rect != null && rect.width > 0 && rect.height > 0) {
			printContainer.setLayoutWithLayoutModel(rect, layoutModel);
		}

		SetWorkspaceData.setIllustrationLayout(wsContainer, pwsContainer);

		/** DPMoleculeStructureContainer model update */
		PrintStructureUtils utils = new PrintStructureUtils();
		List<PrintDPMoleculeStructureContainer> psContainers = pwsContainer
				.getChildren(PrintDPMoleculeStructureContainer.class);
		if (psContainers.isEmpty()) {
			return;
		}
		utils.setPMSContainerLayoutByPWSContainer(psContainers.get(0),
				pwsContainer, wsContainer);

		/** refash image */
		utils.fitElementSizeToPMSContainer(psContainers.get(0));
	}

	/**
	 * Fits the page's mm aspect ratio inside the viewport, scales it and centres it; with a
	 * 1000x800 viewport, a 200x100 mm page and ratio 1 it gives 996x496 at (2,152).
	 */
	public Rectangle calPrintBounds() {
		if (printContainer == null) {
			return null;
		}

		if (getGraphicalViewer().getControl() == null) {
			return null;
		}
		Rectangle viewRect = ((FigureCanvas) getGraphicalViewer().getControl())
				.getViewport().getBounds().getCopy();
		// Before the canvas has a size, a 1400x800 viewport is assumed so the result is still
		// usable.
		if (viewRect.width <= 0 || viewRect.height <= 0) {
			viewRect.width = 1400;
			viewRect.height = 800;
		}
		PageSetup pageSetup = printContainer.getPageSetup();
		float printW = pageSetup.getPrintWidthInMM();
		float printH = pageSetup.getPrintHeightInMM();
		int widthScreen = viewRect.width;
		int heightScreen = (int) (widthScreen * printH / printW);
		// For a 100x200 mm page in the same viewport the height 2000 exceeds 800, so height
		// becomes 800 and width 400, giving 396x796 at (302,2).
		if (heightScreen > viewRect.height) {
			heightScreen = viewRect.height;
			widthScreen = (int) (heightScreen * printW / printH);
		}
		double rt = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		// The 4-pixel cut leaves a 2-pixel margin on each side at ratio 1.
		int w = (int) (widthScreen * rt) - 4;
		int h = (int) (heightScreen * rt) - 4;
		int x = (viewRect.width - w) / 2;
		int y = (viewRect.height - h) / 2;
		// A zoom ratio that makes the page larger than the viewport would give negative offsets,
		// so the page is pinned to the top left instead.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		return new Rectangle(x, y, w, h);
	}

	/**
	 * selectionChanged
	 */
	@SuppressWarnings("unused")
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		/**
		 * Check for multiple calls of propetySheet. Don't work of other
		 * editors.
		 */
		IEditorPart ep = this.getSite().getPage().getActiveEditor();
		// Selections from anywhere in the workbench arrive here, and only the editor that is
		// active and equal to this one reacts.
		if (ep instanceof PrintGraphicalEditor && this.equals(ep)) {
			selectionChange(selection);
		}
	}

	/**
	 * selectionChange.
	 */
	public void selectionChange(ISelection selection) {
		// Enablement of the actions is updated first, then the side panel, then the drawing order
		// of the selected figure.
		this.updateActions(this.getSelectionActions());
		this.updateProcessUI(selection);
		this.updateFigureIndex(selection);
	}

	/**
	 * Removing and re-adding the selected text, logo or params figure moves it to the end of its
	 * parent's children, so draw2d paints it above its siblings.
	 */
	private void updateFigureIndex(ISelection selection) {
		if (selection instanceof StructuredSelection) {
			StructuredSelection s = (StructuredSelection) selection;
			Object o = s.getFirstElement();
			Figure figure = null;
			if (o instanceof DescriptionEditPart) {
				DescriptionEditPart pp = (DescriptionEditPart) o;
				figure = (Figure) pp.getFigure();
			} else if (o instanceof LogoEditPart) {
				LogoEditPart logoEditPart = (LogoEditPart) o;
				figure = (Figure) logoEditPart.getFigure();
			} else if (o instanceof ParamsEditPart) {
				ParamsEditPart paramsEditPart = (ParamsEditPart) o;
				figure = (Figure) paramsEditPart.getFigure();
			}
			if (figure != null) {
				IFigure parent = figure.getParent();
				parent.remove(figure);
				parent.add(figure);
			}
		}
	}

	/**
	 * Picks the side panel from the first selected element; text, logo and params always get a new
	 * panel, while page and spectrum panels are kept when they already fit.
	 */
	private void updateProcessUI(ISelection selection) {
		if (!(selection instanceof StructuredSelection)) {
			return;
		}
		if (showDosy) {
			return;
		}
		StructuredSelection s = (StructuredSelection) selection;
		Object o = s.getFirstElement();
		PrintAbstractEditUI ui = getProcessUI();
		// The page itself gives the base view, built from DPPrintUtils.getPrintContainer();
		// nothing happens on an empty page or when a PrintBaseView is already shown.
		if (o instanceof PrintEditPart || o instanceof BackgroundEditPart) {
			if (printContainer.getChildren() == null || printContainer.getChildren().isEmpty()) {
				return;
			}
			if (!(ui instanceof PrintBaseView)) {
				if (ui != null) {
					ui.dispose();
				}
				PrintBaseView printBaseView = new PrintBaseView(DPPrintUtils.getPrintContainer());
				setProcessUI(printBaseView);
			}
		} else if (o instanceof DescriptionEditPart) {
			if (ui != null) {
				ui.dispose();
			}
			DescriptionModel m = (DescriptionModel) ((DescriptionEditPart) o).getModel();
			PrintTitleView v = new PrintTitleView(m);
			setProcessUI(v);
		} else if (o instanceof LogoEditPart) {
			if (ui != null) {
				ui.dispose();
			}
			LogoModel m = (LogoModel) ((LogoEditPart) o).getModel();
			PrintLogoView view = new PrintLogoView(m);
			setProcessUI(view);

			LogoEditPart logoEditPart = (LogoEditPart) o;
			LogoFigure figure = (LogoFigure) logoEditPart.getFigure();
		} else if (o instanceof ParamsEditPart) {
			if (ui != null) {
				ui.dispose();
			}
			ParamsModel m = (ParamsModel) ((ParamsEditPart) o).getModel();
			PrintParaView v = new PrintParaView(m);
			setProcessUI(v);
		} else if (o instanceof PWorkspaceEditPart
				|| o instanceof PrintDiagContainerEditPart) {
			// An existing panel is kept only when it already shows this same model object, and
			// otherwise a 1D or 2D spectrum view is built by dimension.
			DPElement dpElement = (DPElement) ((DPAbstractEditPart) o)
					.getModel();
			if (ui != null && ui.getModel() != dpElement) {
				ui.dispose();
				ui = null;
			}
			if (ui == null) {
				CommonStruct.Dimension dim = getDimension();
				if (dim == CommonStruct.Dimension.DIM_1) {
					PrintSpecView1D v = new PrintSpecView1D(dpElement);
					setProcessUI(v);
				} else {
					PrintSpecView2D v = new PrintSpecView2D(dpElement);
					setProcessUI(v);
				}
			}
		} else if (o instanceof DPAbstractEditPart) {
			// Any other edit part selection is handled only when its
			// parent is a diagram container, whose model then drives the spectrum panel.
			EditPart parent = ((DPAbstractEditPart) o).getParent();
			if (parent instanceof PrintDiagContainerEditPart) {
				// The panel is compared by identity with the parent container's model, so
				// selecting several parts of one diagram keeps one panel.
				PrintDiagContainer diagCon = (PrintDiagContainer) ((PrintDiagContainerEditPart) parent)
						.getModel();

				if (ui != null && ui.getModel() != diagCon) {
					ui.dispose();
					ui = null;
				}
				if (ui == null) {
					CommonStruct.Dimension dim = getDimension();
					if (dim == CommonStruct.Dimension.DIM_1) {
						PrintSpecView1D v = new PrintSpecView1D(diagCon);
						setProcessUI(v);
					} else {
						PrintSpecView2D v = new PrintSpecView2D(diagCon);
						setProcessUI(v);
					}
				}
			}
		}
	}

	/**
	 * get PrintGraphicalViewer.
	 */
	public GraphicalViewer getGraphicalViewer() {
		// Widened to public so other print classes can reach the viewer.
		return super.getGraphicalViewer();
	}

	public String getContributorId() {
		return "com.solrotra.nmr.process.prop.printpage";
	}

	public DefaultEditDomain getEditDomain() {
		return super.getEditDomain();
	}

	/**
	 * getPDiagContainers.
	 */
	public List<PrintDiagContainer> getPDiagContainers() {
		// Gives a fresh empty list while no page workspace exists.
		if (pwsContainer == null) {
			return new ArrayList<PrintDiagContainer>();
		}
		return pwsContainer.getNotIllustrations();
	}

	@Override
	public void dispose() {
		// The template is saved before clearModel, because saving reads printContainer. Write
		// errors are printed, not rethrown.
		try {
			saveTemplate();
		} catch (HDFException e) {
			e.printStackTrace();
		}
		// Runs after the template is saved and before the model is cleared and the base class
		// disposes.
		this.deselectAll();
		clearModel();
		super.dispose();
	}

	/**
	 * Disposes the whole model tree through the background container; with the fields null,
	 * controlResized, saveTemplate and calPrintBounds return early afterwards.
	 */
	public void clearModel() {
		if (container != null) {
			container.disposeAll();
			container = null;
		}
		printContainer = null;
		wsContainer = null;
		pwsContainer = null;
	}

	public void saveTemplate() throws HDFException {
		if (printContainer == null)
			return;
		List<PrintLayoutModel> layoutModels = PrintTemplateUtils
				.getAllLayoutModel(printContainer);
		String template = PrintTemplateUtils.getXmlStr(layoutModels,
				printContainer);
		// Without a workspace container there is no data set file, and nothing is written.
		NmrDataID nmrDataID = wsContainer != null ? wsContainer.getNmrDataID() : null;
		boolean titleBoolean = false;
		boolean paramsBoolean = false;
		boolean workspaceBoolean = false;
		boolean logoBoolean = false;
		// A "title" or an "esign" entry sets the same flag, so either one satisfies it.
		for (PrintLayoutModel printLayoutModel : layoutModels) {
			if ("title".equals(printLayoutModel.getName())
					|| "esign".equals(printLayoutModel.getName())) {
				titleBoolean = true;
			} else if ("params".equals(printLayoutModel.getName())) {
				paramsBoolean = true;
			} else if ("workspace".equals(printLayoutModel.getName())) {
				workspaceBoolean = true;
			} else if ("logo".equals(printLayoutModel.getName())) {
				logoBoolean = true;
			}
		}
		// The template is written only when the layout has a title or esign entry, plus
		// params, workspace and logo entries. It goes to this editor's data set file. Write
		// errors go to the caller.
		if (nmrDataID != null && titleBoolean && paramsBoolean && workspaceBoolean && logoBoolean) {
			new WnmrOut().writePrintTemp(new File(nmrDataID.filePath),
					"/template", template, "", false);
		}
	}

	/**
	 * Signature text is split on LF or CRLF, and each non-empty line on "|" with limit -1 so empty
	 * fields are kept; "a|b|c|d" gives "a   USERNAME : b   MEANING : c   COMMENT : d". Each line
	 * is expected to have at least four fields.
	 */
	private List<String> getEsign(String filepath) {
		List<String> signature = new ArrayList<String>();
		try {
			String sign = new WnmrIn().readESignature(filepath, "");
			if (sign != null && !sign.isEmpty()) {
				String[] signs = sign.split("\\r?\\n");
				for (String string : signs) {
					if (!string.isEmpty()) {
						String[] signMess = string.split("\\|", -1);
						signature.add(signMess[0].trim() + "   USERNAME : "
								+ signMess[1].trim() + "   MEANING : "
								+ signMess[2].trim() + "   COMMENT : "
								+ signMess[3].trim());
					}
				}
			} else {
				// Null, not an empty list, when the file holds no signature; a read error instead
				// prints the trace and returns whatever lines were built.
				return null;
			}
		} catch (HDFException e) {
			e.printStackTrace();
		}
		return signature;
	}

	public WorkspaceContainer getWsContainer() {
		return wsContainer;
	}

	public boolean isSpec() {
		return isSpec;
	}

	public boolean isShowDosy() {
		return showDosy;
	}

	public void setShowDosy(boolean showDosy) {
		this.showDosy = showDosy;
	}
	
	/**
	 * Because createButton returns null, the labels given to the constructor become no buttons;
	 * initializeBounds then adds two buttons with ids 0 and 1 through the base createButton before
	 * sizing the dialog.
	 */
	public class ComfirmDialog extends MessageDialog {

		private boolean flag = false;

		public ComfirmDialog(Shell parentShell, String dialogTitle,
				Image dialogTitleImage, String dialogMessage,
				int dialogImageType, String[] dialogButtonLabels,
				int defaultIndex) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
					dialogImageType, dialogButtonLabels, defaultIndex);

		}

		@Override
		protected Button createButton(
				Composite composite, int arg1, String arg2, boolean arg3) {

			return null;
		}

		@Override
		protected void initializeBounds() {
			Composite bar = (Composite) getButtonBar();
			super.createButton(bar, 0, " 确 定 ", false);
			super.createButton(bar, 1, "取消", false);
			super.initializeBounds();
		}
	}
	
	public DiagEditPart getDiagEditPart() {
		return diagEditPart;
	}

	public void setDiagEditPart(DiagEditPart diagEditPart) {
		this.diagEditPart = diagEditPart;
	}
}
