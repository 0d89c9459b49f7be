package com.solrotra.nmr.process.workspace.multipageeditor;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.common.rtinfo.RTInfo;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.beans.EditorPageBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.custom.extensions.provider.EditorPageProvider;
import com.solrotra.nmr.process.workspace.helper.EditorChangeHelper;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.others.Messages;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorReference;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;

/**
 * Multi-page editor showing the pages of an NMR workspace.
 */
public class NMREditor extends MultiPageEditorPart {

	private Logger log = LoggerFactory.getLogger("DataIO");
	
	/**
	 * NMREditor's ID.
	 */
	public static final String ID = "com.solrotra.nmr.process.workspace.nmreditor"; //$NON-NLS-1$
	
	public static final String DATAPAGE1D_ID = 
			"com.solrotra.nmr.process.diagram.multieditor.diageditorpage.1d"; //$NON-NLS-1$
	public static final String DATAPAGE2D_ID = 
			"com.solrotra.nmr.process.diagram.multieditor.diageditorpage.2d"; //$NON-NLS-1$
	
	/**
	 * ID of ParameterPage.
	 */
	public static final String PARAPAGE_ID = 
			"com.solrotra.nmr.process.editorpages.parameterpage"; //$NON-NLS-1$
	
	/**
	 * ID of PsDiagramPage.
	 */
	public static final String PSPAGE_ID =
			"com.solrotra.nmr.sequence.diagram.part.SequenceDiagramEditorID"; //$NON-NLS-1$
	
	/**
	 * ID of AcquisitionEditor.
	 */
	public static final String ACQUPAGE_ID =
			"com.solrotra.nmr.process.acqudiagram.editor.AcquEditor"; //$NON-NLS-1$
	
	/**
	 * ID of PeakListEditor.
	 */
	public static final String PEAKLISTPAGE_ID = 
			"com.solrotra.nmr.analysis.peak.editor.PeakListPage"; //$NON-NLS-1$
	
	/**
	 * ID of IntegrationListEditor.
	 */
	public static final String INTEGRATIONPAGE_ID = 
			"com.solrotra.nmr.analysis.integration.editor.IntegrationListPage"; //$NON-NLS-1$
	
	/**
	 * ID of MoleculeStructureEditor.
	 */
	public static final String MOLECULESTRUCTURE_ID =
			"com.solrotra.nmr.analysis.moleculestructure.editor.MoleculeStructureEditor"; //$NON-NLS-1$
	
	/**
	 * Initializes the editor with a site and input, loads the data of the input
	 * and closes the editor if the data can't be initialized.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		NmrDPLog.proLogger().debug("begin");
		
		if (!(input instanceof DiagEditorInput)) {
			NmrDPLog.proLogger().error("NMR editor's input is error");
		}
		// super.init must run first, because getEditorInput() below reads the input it stores.
		super.init(site, input);
		
		/*
		 * initialize data and
		 * determine whether it is correct.
		 */
		if (OpenNmrEditorHelper.initData(((DiagEditorInput) input)
						.getNmrDataId())) {
			setPartName(getEditorInput().getName());
			
			/*
			 * update active workspace.
			 */
			EditorChangeHelper.updateActiveWorkspace(this);
			
			/*
			 * add the 'NoMove' tag to the part model of nmrEditor.
			 */
			IWorkbenchPartReference modelReference =null;
			// A failure to reach the active page is only logged. The editor still opens without
			// the 'NoMove' tag.
			try{
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				modelReference = activePage.getReference(this);
			}catch(Exception e){
				NmrDPLog.proLogger().warn(e.getMessage());
			}
			if(modelReference!=null&&modelReference instanceof EditorReference){
				MPart model=((EditorReference) modelReference).getModel();
				model.getTags().add("NoMove"); //$NON-NLS-1$
			}
			
			NmrDPLog.proLogger().debug("end");
		} else {
			// Data that can't be initialized closes the editor right away without saving.
			getEditorSite().getPage().closeEditor(this, false);
		}
	}
	
	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		NmrDPLog.proLogger().debug("begin");
		
		/**
		 * Add pages with the order defined in extensions. 
		 */
		List<EditorPageBean> editorPageBeans
			= EditorPageProvider.getInstance().loadExtensions();
		if (editorPageBeans != null && !editorPageBeans.isEmpty()) {
			for (EditorPageBean bean : editorPageBeans) {
				addPage(bean, null);
			}
		}
		
		NmrDPLog.proLogger().debug("end");
	}
	
	/**
	 * add a specific page for editorPart.
	 * @param bean {@link EditorPageBean}
	 * @param index position of the new page, or null to append it
	 */
	private void addPage(EditorPageBean bean, Integer index) {
		NmrDPLog.proLogger().debug("begin - " + "beanId: " + bean.getId() 
				+ " beanName: " + bean.getName());
		
		WorkSpace workSpace = getWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.NMREditor_noActiveWks);
			return;
		}
		
		/**
		 * Stop if the dimension of the WorkSpace can't be determined.
		 */
		CommonStruct.Dimension dimension = 
			workSpace.getDimension(CommonStruct.ParaType.PROC);
		if (dimension == null) {
			NmrDPLog.doubleProError("Failed to get dimension!");
			return;
		}
		NmrDPLog.proLogger().debug("WorkSpace dimension: "
				+ dimension.toString());
		
		/**
		 * Skip data pages that don't match the dimension of the WorkSpace.
		 */
		if ((bean.getId().equals(DATAPAGE1D_ID)
				&& CommonStruct.Dimension.DIM_2 == dimension)
				|| (bean.getId().equals(DATAPAGE2D_ID)
						&& CommonStruct.Dimension.DIM_1 == dimension)) {
			return;
		}
		
		// A 3D workspace also gets no 1D data page.
		if (bean.getId().equals(DATAPAGE1D_ID)
				&& CommonStruct.Dimension.DIM_3 == dimension) {
			return;
		}
		
		/*
		 * PeakListPage and IntegrationListPage opens only when data exist in WorkSpace.
		 */
		if ((bean.getId().equals(PEAKLISTPAGE_ID)
				&& workSpace.getPeakList() == null)
				|| (bean.getId().equals(INTEGRATIONPAGE_ID)
						&& workSpace.getIntegralList() == null)) {
			return;
		}
		
		/*
		 * MoleculeStructureEditor opens only when structure data exist
		 * or the page is requested at a given index.
		 */
		if (bean.getId().equals(MOLECULESTRUCTURE_ID)
				&& !hasStructureData() && index == null) {
			return;
		}
		
		try {
			IDPEditorPart editor = (IDPEditorPart) bean.getEditorPart();
			editor.setParent(this);
			

			/*
			 * Insert the page at the given index if it is valid,
			 * otherwise append it.
			 */
			if (index == null || index > getPageCount() - 1) {
				index = addPage(editor, getEditorInput());
			} else {
				addPage(index, editor, getEditorInput());
			}
			setPageText(index, bean.getName());
		} catch (PartInitException e) {
			NmrDPLog.proLogger().error(e.getClass().getName()
					+ ": " + e.getMessage()
					+ "\nAdd page " + bean.getName() + " error.");
		}
		
		NmrDPLog.proLogger().debug("end");
	}
	
	/**
	 * Add the page of the given editor type if it isn't open yet.
	 * @param editorType editor type
	 */
	public void addPage(int editorType) {
		// Negative types are ignored, and a page of a type already open is never added twice. The
		// type itself is passed as the insert position.
		if (editorType >= 0) {
			if (getPage(editorType) == null) {
				String pageId = getPageId(editorType);
				// When getPageId returns null, no bean id matches and nothing is added.
				for (EditorPageBean bean : EditorPageProvider.getInstance().loadExtensions()) {
					if (bean.getId().equals(pageId)) {
						addPage(bean, editorType);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Activate the page according to the object's type.
	 * @param object Page data.
	 */
	public void setActiveEditorPage(Object object) {
		// Files are ignored. Unknown object types fall back to type 0, the data page, and an
		// Integer is taken as the type itself.
		if (object == null || object instanceof IFile) {
			return;
		}
		
		int editorType = 0;
		
		if (object instanceof AbstractFidSpectrumData) {
			editorType = 0;
		} else if (object instanceof ParameterSet) {
			editorType = 1;
		} else if (object instanceof PsData) {
			editorType = 2;
		} else if (object instanceof PeakList) {
			editorType = 4;
		} else if (object instanceof IntegralList) {
			editorType = 5;
		} else if (object instanceof Integer) {
			editorType = (Integer) object;
		}
		setActiveEditorPage(editorType);
	}
	
	/**
	 * Activate the page matching the specified type.
	 * @param editorType
	 */
	@SuppressWarnings("deprecation")
	public void setActiveEditorPage(int editorType) {
		// Returns early if the active page already has the type.
		IEditorPart editorPart = getActiveEditor();
		if (editorPart != null) {
			if (editorPart instanceof IDPEditorPart) {
				if (((IDPEditorPart) editorPart).getEditorType() == editorType) {
					return;
				}
			}
		}
		
		// Every page is cast to IDPEditorPart. The loop doesn't stop, so the last page with the
		// type wins.
		for (int i = 0 ; i < getPageCount(); i++) {
			IDPEditorPart dep = (IDPEditorPart) getEditor(i);
			if (dep.getEditorType() == editorType) {
				setActiveEditor(dep);
			}
		}
	}
	
	
	/**
	 * get the page by editor type.
	 * 
	 * @param editorType editor type
	 * @return IDPEditorPart
	 */
	public IDPEditorPart getPage(int editorType) {
		for (int i = 0; i < getPageCount(); i++) {
			IDPEditorPart dep = (IDPEditorPart) getEditor(i);
			if (dep.getEditorType() == editorType) {
				return dep;
			}
		}
		
		return null;
	}
	
	/**
	 * get the page by class.
	 * 
	 * @param clz class of the page
	 * @return IDPEditorPart 
	 */
	public IDPEditorPart getPage(Class<?> clz) {
		for (int i = 0; i < getPageCount(); i++) {
			IDPEditorPart dep = (IDPEditorPart) getEditor(i);
			// Only an exact class match counts, so subclasses are not found.
			if (dep.getClass() == clz) {
				return dep;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the currently active nested editor, or <code>null</code> if none.
	 *
	 * @return the currently active nested editor, or <code>null</code> if none
	 */
	public IEditorPart getActiveEditor() {
		return super.getActiveEditor();
	}
	
	public void doSave(IProgressMonitor monitor) {
		NmrDPLog.proLogger().debug("begin");
		
		// Saving the editor saves every page in page order.
		for (int i=0; i < getPageCount(); i++) {
			IEditorPart element = getEditor(i);
			element.doSave(monitor);
		}
		
		NmrDPLog.proLogger().debug("end");
	}
	
	/* 
	 * Don't support SaveAs function.
	 */
	public void doSaveAs() {

	}


	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Set Focus to active Editor
	 */
	public void setFocus() {
		getActiveEditor().setFocus();
	}
	
	@Override
	public void dispose() {
		// The editor input is still read after super.dispose(), to locate the file and the data
		// set.
		super.dispose();
		
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();

		NmrDataID id = ((DiagEditorInput) getEditorInput()).getNmrDataId();
		WorkSpace workSpace = getWorkSpace();
		
		// supporting repackage
		boolean supRepack = true;
		
		// Repacking is considered only when the file exists, the workspace is in the Default
		// process state, no repack of this path is running, and closed production is off.
		File file = new File(id.filePath);
		if(!file.exists()){
			supRepack = false;
		}
		
		if(workSpace!=null&&workSpace.getProcessState()!=ProcessState.Default){
			supRepack = false;
		}
		
		if(RepackagingState.isProcessing(id.filePath))
			supRepack=false;
		
		if(RepackagingState.isClosedProduction())
			supRepack=false;
		
		if(NmrGlobal.getInstance().getSysStatus() == 1 ||
				NmrGlobal.getInstance().getSysStatus() == 0){
			if(supRepack){
				/*
				 * 重组文件
				 */
				rePackNmrFile(id.filePath);
			}
		}else if(NmrGlobal.getInstance().getSysStatus() == 12
				|| NmrGlobal.getInstance().getSysStatus() == 16){
			// For these system states the file is repacked only if it is not the file of the
			// current experiment. A null ExpInfo prevents repacking.
			ExpInfo expInfo = RTInfo.getInstance().getExpInfo();
			if(expInfo != null && !id.filePath.equals(expInfo.nmrFilePath)
					&&supRepack){
				rePackNmrFile(id.filePath);
			}
		}
		
		// Listeners receive the file path first, then the tree path.
		List<String> data = new LinkedList<String>();
		data.add(id.filePath);
		data.add(id.treePath);
		
		NmrListeners.getInstance().fireWorkspaceCloseChange(data);
		
		dataCenter.removeNmrDataSet(id);
		
		// The active data set is cleared only when it was this editor's own.
		if (dataCenter.getActiveNmrDataSetID() != null
				&& dataCenter.getActiveNmrDataSetID().equals(id)) {
			dataCenter.setActiveNmrDataSet(null);
		}
	}
	
	@Override
	protected void pageChange(int newPageIndex) {
		// After switching, the newly selected page is refreshed so it shows current data.
		super.pageChange(newPageIndex);
		
		((IDPEditorPart) getSelectedPage()).refresh();
	}
	
	/**
	 * 用于更新Editor和其各个Page
	 * 
	 * @param changeStyle 用于标记更新的类型
	 * @param oldObject 符合changeStyle的旧对象
	 * @param newObject 符合changeStyle的新对象
	 */
	public void refreshByChange(String changeStyle,
			Object oldObject, Object newObject) {
		// An equal old and new object skips the update. A null old object always propagates to the
		// pages.
		if(oldObject != null && oldObject.equals(newObject))
			return;
		for(int i = 0; i < getPageCount(); i ++) {
			IEditorPart ep = getEditor(i);
			if(ep instanceof IRefreshEditor) {
				IRefreshEditor ire =(IRefreshEditor) getEditor(i);
				ire.refreshByChange(changeStyle, oldObject ,newObject);
			}
		}
	}
	
	/**
	 * set editor title.
	 * 
	 * @param title editor title
	 */
	public void setEditorTitle(String title) {
		// An empty title keeps the current name.
		if (title.isEmpty()) {
			return;
		}
		
		setPartName(title);
	}
	
	/**
	 * Get active workspace.
	 * 
	 * @return {@link WorkSpace}
	 */
	private WorkSpace getWorkSpace() {
		IEditorInput input = getEditorInput();
		if (input != null && input instanceof DiagEditorInput) {
			NmrDataID id = ((DiagEditorInput) input).getNmrDataId();
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance()
					.getNmrDataSet(id);
			return workSpace;
		}
		return null;
	}
	
	/**
	 * Judge whether there are structure data in the workspace
	 * 
	 * @return True: has Structure Data, False: does not have structure data
	 */
	private boolean hasStructureData() {
		IEditorInput input = getEditorInput();
		if (input != null && input instanceof DiagEditorInput) {
			NmrDataID id = ((DiagEditorInput) input).getNmrDataId();
			String[][] elementStringMatrix = null;
			String[][] bondStringMatrix = null;
			try {
				WnmrIn wnmrIn = new WnmrIn();
				File file = new File(id.filePath);
				String elementTreePath = id.treePath
						+ "/MoleculeStructure/ChemicalElementList";
				String bondTreePath = id.treePath
						+ "/MoleculeStructure/ChemicalBondList";
				// A read failure counts as missing data. Structure data exists if either the
				// element or the bond matrix is read.
				elementStringMatrix = wnmrIn.readStrMatrix(file, elementTreePath,
						NmrUser.nmrfilePasswd, false);
				bondStringMatrix = wnmrIn.readStrMatrix(file, bondTreePath,
						NmrUser.nmrfilePasswd, false);
			} catch (HDFException e) {
			}

			if (elementStringMatrix == null && bondStringMatrix == null) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * get page id by editor type.
	 * @param editorType
	 * @return page id
	 */
	private String getPageId(int editorType) {
		switch(editorType) {
		case	0:
			try{
				WorkSpace workSpace = getWorkSpace();
				if(workSpace==null){
					return null;
				}
				CommonStruct.Dimension dimension = workSpace.getDimension(CommonStruct.ParaType.PROC);
				// Any dimension other than 1D maps to the 2D data page.
				return CommonStruct.Dimension.DIM_1==dimension?DATAPAGE1D_ID:DATAPAGE2D_ID;
			}catch(Exception e){
				NmrDPLog.proLogger().error(e.getMessage());
				return null;
			}
		case	1:
			return PARAPAGE_ID;
		case	2:
			return PSPAGE_ID;
		case	3:
			return ACQUPAGE_ID;
		case	4:
			return PEAKLISTPAGE_ID;
		case	5:
			return INTEGRATIONPAGE_ID;
		case	6:
			return MOLECULESTRUCTURE_ID;
		}
		return null;
	}
	
	/**
	 * Repackaging nmr file
	 * @param filePath
	 */
	private void rePackNmrFile(final String filePath){
		final File file = new File(filePath);
		if(!file.exists()){
			NmrDPLog.doubleProError("NmrFile is not exists!");
		}
		// The repack runs in a background job after the editor is gone. Failures are reported as
		// warnings, and the job still returns OK.
		Job job = new Job(file.getName()+" is being repackaged"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				WnmrIn in = new WnmrIn();
				try {
					long fileSizeInDisk = 0,fileSizeInCalculate = 0;
					String password = "";
					// Size on disk in KB, compared below with the calculated size in KB.
					fileSizeInDisk=file.length()/1024;
					password = in.getAttribute(file, "", "password"); //$NON-NLS-1$ //$NON-NLS-2$
					CommonStruct.Dimension dim = in.getWksDimension(file);
					
					//Judge whether repackage
					List<String> fidInfo = in.getFidSpecInfo(filePath, "/", true); //$NON-NLS-1$
					
					// With no trace info there is nothing to compare, so the job ends without
					// repacking or refreshing.
					if(fidInfo.size()==0)
						return Status.OK_STATUS;
					
					long fidTraceSize=0;
					long specTraceSize=0;
					
					// Each entry is "key=value". All fidTraceSize and specTraceSize values are
					// summed into the calculated size.
					for(String str:fidInfo){
						String[] arr = str.split("="); //$NON-NLS-1$
						if(arr[0].startsWith("fidTraceSize")){ //$NON-NLS-1$
							fidTraceSize+=Long.parseLong(arr[1]);
						}
						if(arr[0].startsWith("specTraceSize")){ //$NON-NLS-1$
							specTraceSize+=Long.parseLong(arr[1]);
						}
					}
					
					fileSizeInCalculate+=fidTraceSize+specTraceSize;
					/**
					 * Repack when the size on disk clearly exceeds the calculated size.
					 * 单位:kb
					 */
					if(CommonStruct.Dimension.DIM_1==dim){
						// Sizes here are in KB. With a calculated size of 1,000,000,
						// fileSizeInCalculate*8/1024 is 7812, so a 1D file is repacked only when
						// it is over 5000 KB on disk and over 15624 KB (twice 7812). Integer
						// division truncates at each step.
						if(fileSizeInDisk>5000&&
								fileSizeInDisk>(fileSizeInCalculate*8/1024*2)){
							NmrDPLog.proLogger().info("Repack nmr file begin: " + filePath); //$NON-NLS-1$
							// The path is marked as repacking for the whole rewrite, so dispose of
							// another editor on the same file skips repacking. The catch clears
							// the mark too.
							RepackagingState.setRepackingState(filePath);
							WnmrOut out = new WnmrOut();
							out.repackH5File(file,password,false,true);
							RepackagingState.removeRepackingState(filePath);
						}
					}
					else if(CommonStruct.Dimension.DIM_2==dim){
						// A 2D file is repacked over 5000 KB when either bound is exceeded. With
						// the same 1,000,000 the bounds are 15624 and 7812+15000=22812, so the
						// lower one decides.
						if(fileSizeInDisk>5000&&
								(fileSizeInDisk>(fileSizeInCalculate*8/1024*2)||
										fileSizeInDisk>(fileSizeInCalculate*8/1024+15000))){
							NmrDPLog.proLogger().info("Repack nmr file begin: " + filePath); //$NON-NLS-1$
							RepackagingState.setRepackingState(filePath);
							WnmrOut out = new WnmrOut();
							out.repackH5File(file,password,false,true);
							RepackagingState.removeRepackingState(filePath);
						}
					}
					else if(CommonStruct.Dimension.DIM_3==dim){
						// 3D has no 5000 KB floor and only an additive margin: with 1,000,000 the
						// file must exceed 7812+12000=19812 KB.
						if(fileSizeInDisk>(fileSizeInCalculate*8/1024+12000)){
							NmrDPLog.proLogger().info("Repack nmr file begin: " + filePath); //$NON-NLS-1$
							RepackagingState.setRepackingState(filePath);
							NmrDPLog.doubleProWarn(Messages.RePackNmrFileProcessingStart);
							WnmrOut out = new WnmrOut();
							out.repackH5File(file,password,false,true);
							NmrDPLog.doubleProInfo(Messages.RePackNmrFileProcessingOver);
							RepackagingState.removeRepackingState(filePath);
						}
					}
					// Runs whether or not a repack happened, so the workbench resource reflects
					// the file on disk.
					IFile ifile = ResourcesPlugin
							.getWorkspace().getRoot()
							.getFile(new Path(filePath));
					ifile.refreshLocal(IResource.DEPTH_ONE, null);
					
				} catch (Exception e) {
					RepackagingState.removeRepackingState(filePath);
					String fileName = ": "+file.getName(); //$NON-NLS-1$
					NmrDPLog.doubleProWarn(Messages.RePackNmrFileProcessingFailed+fileName);

				}
				
				return Status.OK_STATUS;
			}	
		};
		job.schedule();		
	}
}
