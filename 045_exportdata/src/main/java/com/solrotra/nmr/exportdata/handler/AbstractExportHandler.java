/*
 * Base for the export command handlers: it maps a chosen vendor to one of three export paths and
 * reports whether the export succeeded. The three paths are a direct copy of an .nmr file, a CSV
 * or TXT dump through ExportUtils, or a vendor writer from ExportParty3Manager. Subclasses run
 * exportData inside a background Job, store its outcome in the shared exportResult field, then
 * schedule ShowResultJob, which reads that field on the UI thread to report success or show the
 * collected IoLog text. It also offers permission and lock checks and static helpers that read the
 * active view title and the project behind the current workbench selection.
 */
package com.solrotra.nmr.exportdata.handler;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.utils.ExportUtils;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.extender.helper.ExportParty3Manager;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.Logger;

public abstract class AbstractExportHandler extends AbstractHandler{
    /**
     * Shared state: the background export job writes it and ShowResultJob reads it; it starts
     * true.
     */
    boolean exportResult=true;
    Logger log = LoggerFactory.getLogger("DataIO");

    /**
     * Dispatches on vendor: null or UNDEFINED fails at once, and the two wnmr vendors copy
     * originalFile, with SPINSTUDIOJ reusing space and the earlier one not. CSV and TXT honour the
     * spectrum and FID flags, and every other vendor goes to exportParty3Data, which accepts only
     * BRUKER, SPINSTUDIO and VARIAN.
     */
    protected boolean exportData(String saveDir,String expName,
            String expNo,DataVendor dataVendor,
            boolean exportSpec, boolean exportFid, WorkSpace activeWorkSpace, String originalFile){
        
        if(dataVendor==null|| DataVendor.UNDEFINED==dataVendor){
            return false;
        }

        if(DataVendor.SPINSTUDIOJ==dataVendor){
            return exportWnmrData(saveDir, expName, originalFile,true);
        }else if(DataVendor.SPINSUTIDOJ_EARLIER==dataVendor){
            return exportWnmrData(saveDir, expName, originalFile,false);
        }else if(DataVendor.CSV==dataVendor||DataVendor.TXT==dataVendor){
            return ExportUtils.exportNmr2CSVTXTFile(saveDir, expName, dataVendor, exportSpec, exportFid, activeWorkSpace);
        }else{
            return exportParty3Data(saveDir, expName, expNo, dataVendor, activeWorkSpace, originalFile);
        }
    }
    /**
     * Same dispatch as the overload above, except that CSV and TXT exports always include both
     * spectrum and FID.
     */
    protected boolean exportData(String saveDir,String expName,
            String expNo,DataVendor dataVendor,
            WorkSpace activeWorkSpace, String originalFile){
        
        if(dataVendor==null|| DataVendor.UNDEFINED==dataVendor){
            return false;
        }

        if(DataVendor.SPINSTUDIOJ==dataVendor){
            return exportWnmrData(saveDir, expName, originalFile ,true);
        }else if(DataVendor.SPINSUTIDOJ_EARLIER==dataVendor){
            return exportWnmrData(saveDir, expName, originalFile,false);
        }else if(DataVendor.CSV==dataVendor||DataVendor.TXT==dataVendor){
            return ExportUtils.exportNmr2CSVTXTFile(saveDir, expName, dataVendor, true, true, activeWorkSpace);
        }else{
            return exportParty3Data(saveDir, expName, expNo, dataVendor, activeWorkSpace, originalFile);
        }
    }
    /**
     * A null file is logged and reported as not locked; otherwise the check is left to
     * Util.isDataLock.
     */
    protected boolean isDataLock(File ifile){
        if(ifile==null){
            log.error("Illegal argument: ifile.");
            return false;
        }

        return Util.isDataLock(ifile, new boolean[]{true});
    }

    /**
     * Callers stop when this returns false; the denial text from UserPermissionsUtil is written to
     * the system log first.
     */
    protected boolean verifyPermission(String processName) {
        final boolean result = UserPermissionsUtil.hasPermissions( processName );
        if (!result)
            NMRLog.warn(UserPermissionsUtil.getPermisLog());

        return result;
    }

    /**
     * Copies originalFile into saveDir under nmrFileName with WnmrOut.copyH5File, so no workspace
     * is needed; reuseSpace is passed straight through to the copy.
     */
    private boolean exportWnmrData(String saveDir,String nmrFileName, String originalFile,boolean reuseSpace){
        if(saveDir==null||nmrFileName==null||originalFile==null){
            log.error("Input param cannot be null!");
            return false;
        }
        // Ensures the extension, e.g. "sample" becomes "sample.nmr" while "sample.nmr" is kept as
        // is.
        if(!nmrFileName.endsWith(".nmr")){
            nmrFileName=nmrFileName+".nmr";
        }
        File oldFile=new File(originalFile);
        if(!oldFile.exists()){
            log.error("Input file does not exist");
            return false;
        }
        // Missing output folders, parents included, are created before the copy so the target path
        // can be written.
        if(!(new File(saveDir).exists())){
            (new File(saveDir)).mkdirs();
        }
        
        // wnmr write to nmr
        File saveFile=new File(saveDir,nmrFileName);
        WnmrOut out=new WnmrOut();
        try {
            out.copyH5File(
                    originalFile,
                    saveFile.getAbsolutePath(),    
                    "",
                    false,
                    reuseSpace);
        } catch (HDFException e) {
  
            // An HDF failure is printed and reported as false instead of being thrown into the
            // calling job.
            e.printStackTrace();
            return false;
        }
        // Success is judged by whether the target file exists after the copy, since no result of
        // copyH5File is read here.
        return saveFile.exists();
    }

    /**
     * Writes the workspace through the vendor-specific IDataOut from ExportParty3Manager; saveDir,
     * expName, expNo, vendor and workspace must all be non-null, while originalFile is not
     * checked.
     */
    private boolean exportParty3Data(String saveDir,String expName,
            String expNo,DataVendor dataVendor,
            WorkSpace activeWorkSpace, String originalFile){
        if(saveDir==null||expName==null||expNo==null||dataVendor==null||activeWorkSpace==null){
            log.error("Input param cannot be null!");
            return false;
        }

        File dir=new File(saveDir);
        String fileName=expName;
        
        // Bruker-style layout: the name is cut at its last dot only when it ends with ".nmr", and
        // expNo becomes a subfolder. For example, saveDir "/out", expName "run.nmr" and expNo "1"
        // give "/out/run/1".
        if(dataVendor== DataVendor.BRUKER||dataVendor== DataVendor.SPINSTUDIO){
            if(fileName.endsWith(".nmr")){
                fileName=fileName.substring(0, fileName.lastIndexOf("."));
            }   

            File exp = new File(dir,fileName);

            File expNoFile = new File(exp,expNo);

            IDataOut dataWriter = ExportParty3Manager.getInstance().getDataWriter(dataVendor);

            dataWriter.exportWorkSpace(expNoFile, activeWorkSpace, originalFile, "");
        }else if(dataVendor==DataVendor.VARIAN){

            IDataOut dataWriter = ExportParty3Manager.getInstance().getDataWriter(dataVendor);

            // Varian layout has no experiment-number folder; a name ending in ".nmr" is renamed to
            // ".fid", e.g. "run.nmr" becomes "run.fid", and any other name is used unchanged.
            if(fileName.endsWith(".nmr")){
                fileName=fileName.substring(0, fileName.lastIndexOf("."))+".fid";
            }  

            File exp = new File(dir,fileName);

            dataWriter.exportWorkSpace(exp, activeWorkSpace, originalFile, "");
        }else{
            log.error("Input datavendor is invalid!");
            return false;
        }

        // Reaching this point returns true once the writer has been called; no outcome of
        // exportWorkSpace is checked.
        return true;
    }
    
    /**
     * Result reporter that the export jobs schedule after they finish; as an inner class it reads
     * the enclosing handler's exportResult, and as a UIJob it runs on the UI thread, where dialogs
     * may open.
     */
    class ShowResultJob extends UIJob {


        public ShowResultJob(String name) {
            super(name);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor jobMonitor) {
            if (!exportResult) {// show error info dialog
                IStatus status = null;
                // The error dialog opens only when IoLog holds text, so a failure with an empty
                // log is written only to the system log.
                if (IoLog.getInstance().getAllLog().length() > 0) {
                    status = new Status(IStatus.ERROR,
                            "com.solrotra.nmr.exportdata",
                            0, IoLog.getInstance().getAllLog(), null);
                    ErrorDialog.openError(null, Messages.ExportHandler_Msg_Error,
                            Messages.ExportHandler_Msg_Export_Current_WorkSpace_Error, status);
                }
                NMRLog.error(Messages.ExportHandler_Msg_Export_Failed);
            } else {
                NMRLog.info(Messages.ExportHandler_Msg_Export_Finished);
            }
            // Always OK, so this job itself never reports a failure to the job framework.
            return Status.OK_STATUS;
        }

    }
    
    /**
     * Walks window, page and active part; returns the part title only for a ViewPart, and null
     * when any link is missing or an exception is thrown.
     */
    public static String getActiveNavigationViewName() {
        try {
            IWorkbenchWindow window = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            if (window == null) {
                return null;
            }

            IWorkbenchPage page = window.getActivePage();
            if (page == null) {
                return null;
            }

            IWorkbenchPart activePart = page.getActivePart();
            if (!(activePart instanceof ViewPart)) {
                return null;
            }

            return ((ViewPart) activePart).getTitle();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Simple selection element carrying a project; adaptToResource turns it into that project when
     * the adapter manager yields nothing.
     */
    public static class CustomNavItem {
        private org.eclipse.core.resources.IProject project;
        public CustomNavItem(org.eclipse.core.resources.IProject project) {
            this.project = project;
        }
        public org.eclipse.core.resources.IProject getProject() {
            return project;
        }
    }
  
        /**
         * Runs the lookup synchronously on the UI thread through syncExec, so it may be called
         * from any thread and waits for the answer. The name leaves the lambda through a
         * one-element array because a lambda cannot assign a local variable. The result is null
         * for a non-structured or empty selection, an element with no resource, a project that
         * does not exist, or any exception.
         */
        public static String getSelectedProjectName() {
        final String[] projectName = new String[1];
        // 1. 使用Display.syncExec确保在UI线程同步执行
        Display.getDefault().syncExec(() -> {
            try {
                // 2. 使用IWorkbenchWindow获取SelectionService
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                ISelectionService selectionService = window.getSelectionService();
                ISelection selection = selectionService.getSelection();
                
                // 3. 选择检查
                if (!(selection instanceof IStructuredSelection)) return;
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                
                // Only the first selected element counts; any further selected elements are
                // ignored.
                Object selectedObj = structuredSelection.getFirstElement();
                if (selectedObj == null) {
                    projectName[0] = null;
                    return;
                }

                // 4. 通过adaptToResource获取资源
                IResource resource = adaptToResource(selectedObj);
                if (resource == null) return;

                // 5. 通过Eclipse核心API获取项目名称
                IProject project = resource.getProject();
                if (project == null || !project.exists()) return;

                projectName[0] = project.getName();

            } catch (Exception e) {
                // 6. 统一异常处理
                e.printStackTrace();
                projectName[0] = null;
            }
        });
        return projectName[0];
    }
       
    
    /**
     * Resolution order: the object itself if it is an IResource, then the platform adapter
     * manager, then a CustomNavItem's project; null when none applies.
     */
    private static IResource adaptToResource(Object obj) {
        // 7. 优先检查IResource本身类型
        if (obj instanceof IResource) {
            return (IResource) obj;
        }
        
        // 8. 使用标准的IAdapterManager机制
        IResource resource = Platform.getAdapterManager()
            .getAdapter(obj, IResource.class);
        
        if (resource != null) {
            return resource;
        }
        
        // 9. 自定义导航项支持
        if (obj instanceof CustomNavItem) {
            return ((CustomNavItem) obj).getProject();
        }
        
        return null;
    }

}
