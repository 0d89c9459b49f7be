/*
 * Builds the model that a GEF creation tool places on the print page, chosen by the template
 * class: a logo, a parameter block, a title or free text, or the workspace view. Each call reads
 * the active editor, which must be a PrintGraphicalEditor, and checks its print container. It
 * returns null when that kind of element already exists or no active workspace is found, so at
 * most one logo, parameter block, title and workspace view are created through it. The parameter
 * and text models take their font and color from the default layout models named params and title.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel.TextType;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.helper.SetWorkspaceData;
import com.solrotra.nmr.process.prints.paramedit.ParamsReader;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;

import java.io.File;
import java.util.List;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ModelCreationFactory implements CreationFactory {
	private Class<?> template;
	/**
	 * Holds the last workspace container built; it is written only by getNewObject.
	 */
	private PWorkspaceContainer pwsContainer;
	/**
	 * Chooses between title and free text for DescriptionModel; with the one-argument constructor
	 * it stays null, which leads to the free-text branch.
	 */
	private TextType textType;

	public ModelCreationFactory(Class<?> t) {
		this.template = t;
	}

	public ModelCreationFactory(Class<?> t, TextType type) {
		this.template = t;
		this.textType = type;
	}

	/**
	 * Returns null for a null template, a non-print active editor, an existing singleton element,
	 * a missing workspace, or an unknown template class.
	 */
	public Object getNewObject() {
		if (template == null) {
			return null;
		}

		IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		if (editorPart == null || !(editorPart instanceof PrintGraphicalEditor)) {
			return null;
		}

		PrintGraphicalEditor pge = (PrintGraphicalEditor) editorPart;

		PrintContainer printContainer = pge.getPrintContainer();

		// If a name occurs more than once, the last match wins. The params and text branches read
		// fonts from these models, so both names must be present among the default layouts.
		List<PrintLayoutModel> models = LayoutSingleton.getInstance().getDefaultLayoutModels();
		PrintLayoutModel paramsLayoutModel = null;
		PrintLayoutModel titleLayoutModel = null;

		for (PrintLayoutModel layoutModel : models) {
			if ("params".equals(layoutModel.getName())) {
				paramsLayoutModel = layoutModel;
			} else if ("title".equals(layoutModel.getName())) {
				titleLayoutModel = layoutModel;
			}
		}

		try {
			if (template == LogoModel.class) {
				List<LogoModel> logoModels = printContainer.getChildren(LogoModel.class);
				LogoModel logoModel = null;
				// A logo is built only when the page has none yet.
				if (logoModels.isEmpty()) {
					logoModel = new LogoModel();
					IPreferenceStore store = Activator.getDefault().getPreferenceStore();
					String novaPath = store.getString("pathPreference");
					// A non-empty preference path naming an existing file becomes the image. An
					// empty path or a missing file falls back to the bundled icon path.
					if (!novaPath.isEmpty()) {
						File f = new File(novaPath);
						if (f.exists()) {
							logoModel.setImgPath(novaPath);
							return logoModel;
						} else {
							logoModel.setImgPath("\\icons\\logo2200.png");
							return logoModel;
						}

					}
					logoModel.setImgPath("\\icons\\logo2200.png");
					return logoModel;
				}

				return null;
			}

			else if (template == ParamsModel.class) {
				List<ParamsModel> paramModels = printContainer.getChildren(ParamsModel.class);
				ParamsModel params = null;
				// As with the logo, a second parameter block is refused.
				if (paramModels.isEmpty()) {
					params = new ParamsModel();
					WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
					if (workSpace == null) {
						NmrDPLog.doubleProError(Messages.noActiveWks);
						return null;
					}

					// Parameter info is read using the params layout and the workspace's
					// processed-data dimension.
					params.setParamsInfo(new ParamsReader().getParamInfo(paramsLayoutModel,
							workSpace.getDimension(CommonStruct.ParaType.PROC)));
					params.setFontAndLayout(DPPrintUtils.strToFont(paramsLayoutModel.getFont()));
					params.setColor(DPPrintUtils.strToColor(paramsLayoutModel.getColor()));
					return params;
				}

				return null;
			}

			else if (template == DescriptionModel.class) {
				List<DescriptionModel> titleModels = printContainer.getChildren(DescriptionModel.class);
				DescriptionModel titleModel = null;
				// A title is created only when no existing description reports isTitle; its text
				// is the active workspace title.
				if (this.textType == TextType.TITLE) {
					boolean hasTitle = false;
					if (!titleModels.isEmpty()) {
						for (DescriptionModel model : titleModels) {
							if (model.isTitle()) {
								hasTitle = true;
								break;
							}
						}
					}

					if (!hasTitle) {
						WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
						if (ws == null) {
							NmrDPLog.doubleProError(Messages.noActiveWks);
							return null;
						}
						String title = ws.getTitle();

						titleModel = new DescriptionModel("title", title, TextType.TITLE);
						titleModel.setFontAndLayout(DPPrintUtils.strToFont(titleLayoutModel.getFont()));
						titleModel.setColor(DPPrintUtils.strToColor(titleLayoutModel.getColor()));
					} else {
						return null;
					}
				} else {

					// Reuse the style of an existing text element if there is one
					if (!titleModels.isEmpty()) {
						for (DescriptionModel model : titleModels) {
							if (model.isText()) {
								// Cloning an existing text element copies its style. The clone
								// gets a fresh name made of "text" and the current millisecond
								// count, so it differs from the element it was copied from.
								titleModel = (DescriptionModel) model.clone();
								long currTime = System.currentTimeMillis();
								titleModel.setName("text" + currTime);
								return titleModel;
							}
						}
					}

					// With no text element to copy, a new one is made with the content "text" and
					// the title layout's font and color.
					long currTime = System.currentTimeMillis();
					titleModel = new DescriptionModel("text" + currTime, "text", TextType.TEXT);
					titleModel.setFontAndLayout(DPPrintUtils.strToFont(titleLayoutModel.getFont()));
					titleModel.setColor(DPPrintUtils.strToColor(titleLayoutModel.getColor()));
				}

				return titleModel;
			}

			// Any template class other than the four handled kinds yields null.
			if (template != PWorkspaceContainer.class) {
				return null;
			}
			// PWorkspaceContainer
			List<PWorkspaceContainer> pwsContainers = printContainer.getChildren(PWorkspaceContainer.class);
			if (!pwsContainers.isEmpty()) {
				return null;
			}
			// set data
			WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();

			if (workSpace == null) {
				NmrDPLog.doubleProError(Messages.noActiveWks);
				return null;
			}

			NmrDataCenter.getInstance().getActiveNmrDataSetID();
			WorkspaceContainer wsc = pge.getWsContainer();

			// The new container is keyed by the editor's workspace-container data ID, then filled
			// from the active workspace, with the editor's isSpec flag passed along.
			this.pwsContainer = new PWorkspaceContainer(wsc.getNmrDataID());
			SetWorkspaceData.setData(wsc, workSpace, pwsContainer, pge.isSpec());
			return pwsContainer;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return null;
	}

	public Object getObjectType() {
		return template;
	}
}
