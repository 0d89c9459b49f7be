package com.solrotra.nmr.process.common.jscommands;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IAutoFtCommand;
import com.solrotra.nmr.common.interfaces.IDataProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.common.ui.SaveNewFileDialog;
import com.solrotra.nmr.process.common.ui.SelectPlaneDialog;
import com.solrotra.nmr.process.common.ui.SelectProjectionPlaneDialog;
import com.solrotra.nmr.process.common.ui.SelectTraceDialog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.common.utils.ProjectionUtil;
import com.solrotra.nmr.process.common.utils.SpectrumConverter;
import com.solrotra.nmr.process.common.utils.SpectrumConverter3D;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class JsFtCommand extends JsCommonCommand implements IDataProcess,
		IAutoFtCommand {

	/**
	 * Transforms only the f1 axis with the FMP_NAME algorithm set. It accepts 2D or 3D
	 * acquisitions; the axis becomes a DimensionType through DPCommUtils.getDn and the acquisition
	 * dimension, and 2D data are processed on the calling thread while 3D data go through a
	 * background Job.
	 */
	@WrapToScript(alias = "ftf1")
	public void ftf1() {
		// The guards run in a fixed order (file lock, supported dimension, FID present, valid
		// state, permission) and the first one that fails ends the command before the workspace is
		// even fetched.
		if ( !verifyFileLock() ) {
		    return ;
		}
		if (!support(CommonStruct.Dimension.DIM_2,CommonStruct.Dimension.DIM_3)) {
			return;
		}

		if (!hasFidData())
			return;

		if (!isValidState())
             return;

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		// Fetched only after every guard has passed; a null workspace is reported through
		// NmrDPLog.doubleProError and nothing else happens.
		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		// ws, id and dimensionType are final so the Job below can capture them: the background run
		// works on the data set that was active when the command was issued, even if another data
		// set becomes active meanwhile.
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// The acquisition dimension, not the processed one, chooses between the synchronous and
		// the Job path.
		final Dimension dim = getDimension(ParaType.ACQU);
		final DimensionType dimensionType = DPCommUtils.getDn(dim,
				"f1");

		// 两维谱处理不使用线程
		if (dim == Dimension.DIM_2) {
			// performFTProcess looks up the active workspace again and returns false on failure;
			// then the parameter reset, save and log below are all skipped, but the display is
			// still refreshed at the end of this branch.
			if(performFTProcess("ftf1", FTCompositeProcess.FMP_NAME,
					dimensionType)){
				// Each of wdw, wdw1 and wdw2 in the "procparas" set is checked on its own, so a
				// data set lacking one of them simply skips it; those present are set to
				// WDWStyle.NONE.
				ParameterSet statusProcParams = ws
						.getParameterSet("procparas");
				if(statusProcParams.contains("wdw"))
					statusProcParams.getParameter("wdw")
							.setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw1"))
					statusProcParams.getParameter("wdw1")
							.setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw2"))
					statusProcParams.getParameter("wdw2")
							.setValue(WDWStyle.NONE.toString(), true, true);
				// Saves only when the processed dimension's ordinal is below DIM_3's, so a 3D
				// processed spectrum is not written by this call.
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
				// The log entry names the command and carries the FT parameters that
				// DPLog.getFTParas derives for FMP_NAME on this axis.
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftf1",
						DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, dimensionType));
			}
			// Called whether or not the transform succeeded; the interactive commands pass false
			// here, while wfp4wks passes true.
			updataSpecShow(id, false);
		} else {
			// 3D acquisitions are processed in a Job named by getWorkSpaceProcessName for this id
			// and command, so the calling thread returns as soon as the job is scheduled.
			final Job job = new Job(getWorkSpaceProcessName(id,"ftf1")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Uses the captured ws and the captured id's paths rather than
					// performFTProcess, so the job never picks up a different active workspace.
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "ftf1", FTCompositeProcess.FMP_NAME,
							dimensionType)){
						ParameterSet statusProcParams = ws
								.getParameterSet("procparas");
						if(statusProcParams.contains("wdw"))
							statusProcParams.getParameter("wdw")
									.setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw1"))
							statusProcParams.getParameter("wdw1")
									.setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw2"))
							statusProcParams.getParameter("wdw2")
									.setValue(WDWStyle.NONE.toString(), true, true);
						if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
							WorkSpaceUtils.save(ws.getSpectrumData(), id);
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftf1",
								DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, dimensionType));
					}
					// The refresh runs after a failed transform too.
					updataSpecShow(id, false);
					// OK_STATUS is returned on both success and failure of the transform, so the
					// job status does not carry the result.
					return Status.OK_STATUS;
				}
			};

			// scheduled fires when job.schedule() queues the job, so the workspace is flagged as
			// in FT and the file path is marked in RepackagingState before run starts.
			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}

				@Override
				public void done(IJobChangeEvent event) {
					// done fires once the job ends, whatever run returned or threw, so restoring
					// ProcessState.Default and removing the mark here pairs every mark with a
					// removal.
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}

			});

			// Job.DECORATE is the lowest Eclipse job priority, so this job waits behind queued
			// jobs of higher priority.
			job.setPriority(Job.DECORATE);
			job.schedule();
		}
	}

	/**
	 * fourier transform along f2
	 */
	@WrapToScript(alias = "ftf2")
	public void ftf2() {

        // Same flow as ftf1 but along f2; after a successful transform it also marks the spectrum
        // style as PHASED and passes an extra flag to the save.
        if ( !verifyFileLock() ) {
            return ;
        }

        if (!support(CommonStruct.Dimension.DIM_2, Dimension.DIM_3)) {
			return;
		}

		if (!hasFidData())
			return;

        if (!isValidState()) {
            return;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		// getDn maps "f2" against the acquisition dimension; the resulting DimensionType also
		// decides the save flag further down.
		final Dimension dim = getDimension(ParaType.ACQU);
		final DimensionType dimensionType = DPCommUtils.getDn(dim,
				"f2");
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (dim == Dimension.DIM_2) {
			if(performFTProcess("ftf2", FTCompositeProcess.FMP_NAME,
					dimensionType)){
				ParameterSet statusProcParams = ws
						.getParameterSet("procparas");
		        // Two parameter sets are involved, "procpara" and "procparas" (the one with the
		        // trailing s also takes the wdw resets); specstyle is set to PHASED only when both
		        // sets contain it, so the two stay in step.
		        ParameterSet activeProcParams = ws.getParameterSet("procpara");
		        if(activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")){
		            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
		            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
		        }
				if(statusProcParams.contains("wdw"))
					statusProcParams.getParameter("wdw")
							.setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw1"))
					statusProcParams.getParameter("wdw1")
							.setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw2"))
					statusProcParams.getParameter("wdw2")
							.setValue(WDWStyle.NONE.toString(), true, true);
				// The third save argument is false only when getDn mapped f2 to DimensionType.D1,
				// and true for every other type.
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils
					.save(ws.getSpectrumData(),id
							,dimensionType!=DimensionType.D1);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftf2",
						DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, dimensionType));
			}
			updataSpecShow(id, false);
		} else {
			// 3D acquisitions take the same steps inside a Job, with the same state marking as in
			// ftf1.
			final Job job = new Job(getWorkSpaceProcessName(id,"ftf2")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "ftf2", FTCompositeProcess.FMP_NAME,
							dimensionType)){
						ParameterSet statusProcParams = ws
								.getParameterSet("procparas");
				        // The same PHASED update as the synchronous branch, applied to the
				        // captured ws.
				        ParameterSet activeProcParams = ws.getParameterSet("procpara");
				        if(activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")){
				            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
				            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
				        }
						if(statusProcParams.contains("wdw"))
							statusProcParams.getParameter("wdw")
									.setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw1"))
							statusProcParams.getParameter("wdw1")
									.setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw2"))
							statusProcParams.getParameter("wdw2")
									.setValue(WDWStyle.NONE.toString(), true, true);
						if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
							WorkSpaceUtils
							.save(ws.getSpectrumData(),id
									,dimensionType!=DimensionType.D1);
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftf2",
								DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, dimensionType));
					}
					// Refreshes the display even when performFTProcess4Wks returned false.
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};

			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}

				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}

			});

			job.setPriority(Job.DECORATE);
			job.schedule();
		}
	}

	/**
	 * fourier transform along f3
	 */
	@WrapToScript(alias = "ftf3")
	public void ftf3() {

        // f3 exists only for 3D acquisitions, so there is no synchronous branch and the transform
        // always runs in a Job. Its success path sets PHASED and clears the wdw entries like ftf2,
        // but makes no WorkSpaceUtils.save call.
        if ( !verifyFileLock() ) {
            return ;
        }
        if (!support(CommonStruct.Dimension.DIM_3)) {
			return;
		}

		if (!hasFidData())
			return;
		
		if (!isValidState())
            return;

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		final Dimension dim = getDimension(ParaType.ACQU);
		// getDn maps "f3" for the 3D acquisition dimension.
		final DimensionType dimensionType = DPCommUtils.getDn(dim,
				"f3");

		final Job job = new Job(getWorkSpaceProcessName(id,"ftf3")) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(performFTProcess4Wks(id.filePath, id.treePath, ws, "ftf3", FTCompositeProcess.FMP_NAME,
						dimensionType)){
					ParameterSet statusProcParams = ws
							.getParameterSet("procparas");
			        ParameterSet activeProcParams = ws.getParameterSet("procpara");
			        if(activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")){
			            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
			            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
			        }
					if(statusProcParams.contains("wdw"))
						statusProcParams.getParameter("wdw")
								.setValue(WDWStyle.NONE.toString(), true, true);
					if(statusProcParams.contains("wdw1"))
						statusProcParams.getParameter("wdw1")
								.setValue(WDWStyle.NONE.toString(), true, true);
					if(statusProcParams.contains("wdw2"))
						statusProcParams.getParameter("wdw2")
								.setValue(WDWStyle.NONE.toString(), true, true);
					// Logged only on success; the refresh below runs in either case.
					DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftf3",
							DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, dimensionType));
				}
				updataSpecShow(id, false);
				return Status.OK_STATUS;
			}
		};

		// Same pairing as the other jobs: the FT state and the RepackagingState mark last from
		// scheduling until the job is done.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void scheduled(IJobChangeEvent event) {
				ws.setProcessState(ProcessState.FT);
				RepackagingState.setProcessingState(id.filePath);
			}

			@Override
			public void done(IJobChangeEvent event) {
				ws.setProcessState(ProcessState.Default);
				RepackagingState.removeProcessingState(id.filePath);
			}

		});

		job.setPriority(Job.DECORATE);
		job.schedule();

	}

	/**
	 * 所有维度快速傅里叶正变换（FMP算法）
	 */
	@WrapToScript(alias = "ft")
	public void ft() {

        // Transforms every axis with FMP_NAME and DimensionType.ALL. No support check is made, so
        // 1D, 2D and 3D acquisitions are all accepted; 1D and 2D run on the calling thread, any
        // other dimension in a Job.
        if ( !verifyFileLock() ) {
            return ;
        }

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final Dimension dim = getDimension(ParaType.ACQU);
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// 一,两维谱的FT 不适用线程
		if (dim == Dimension.DIM_1 || dim == Dimension.DIM_2) {
			// On success the wdw entries are cleared, a spectrum below 3D is saved and a log entry
			// is written; failure skips all of that.
			if(performFTProcess("ft", FTCompositeProcess.FMP_NAME,
					DimensionType.ALL)){
				ParameterSet statusProcParams = ws
						.getParameterSet("procparas");
				if(statusProcParams.contains("wdw"))
					statusProcParams.getParameter("wdw")
							.setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw1"))
					statusProcParams.getParameter("wdw1")
							.setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw2"))
					statusProcParams.getParameter("wdw2")
							.setValue(WDWStyle.NONE.toString(), true, true);
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), NmrDataCenter.getInstance().getActiveNmrDataSetID());
	            DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ft",
	                    DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, DimensionType.ALL));
			}
			// updadtaReferenceByPP and the refresh run after both success and failure; only the
			// synchronous branch calls updadtaReferenceByPP.
			updadtaReferenceByPP(id);
			updataSpecShow(id, false);
		} else {
			// The Job branch makes no save call after the transform; instead it reloads a 2D plane
			// for display.
			final Job job = new Job(getWorkSpaceProcessName(id,"ft")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "ft", FTCompositeProcess.FMP_NAME,
							DimensionType.ALL)){
						ParameterSet statusProcParams = ws
								.getParameterSet("procparas");
						if(statusProcParams.contains("wdw"))
							statusProcParams.getParameter("wdw")
									.setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw1"))
							statusProcParams.getParameter("wdw1")
									.setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw2"))
							statusProcParams.getParameter("wdw2")
									.setValue(WDWStyle.NONE.toString(), true, true);
			            DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ft",
	                        DPLog.getFTParas(ws, FTCompositeProcess.FMP_NAME, DimensionType.ALL));
					}
					// update3DWsSpec replaces the workspace spectrum with plane "F3-F2-0" read
					// from the file, but only when the processed dimension is 3; it runs even
					// after a failed transform.
					update3DWsSpec(ws, id, "F3-F2-0");
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};

			// Same FT-state and RepackagingState pairing as in ftf1.
			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}

				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}

			});

			job.setPriority(Job.DECORATE);
			job.schedule();
		}
	}

	/**
	 * Writes a projection of 3D processed data to a new file chosen through two dialogs. Unlike
	 * the transform commands it makes no permission check, and its dimension check comes after the
	 * state check.
	 */
	@WrapToScript(alias = "proj3d")
	public void proj3d() {
		if ( !verifyFileLock() ) {
		    return ;
		}
		if (!hasFidData()) return;
        if ( !isValidState() ) {
            return ;
        }
		// The dimension checked here is tied to ParaType.PROC: the data must already be processed
		// as 3D.
		if (!support(ParaType.PROC, Dimension.DIM_3)) return;

		final WorkSpace wsCurr = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (wsCurr == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}
		// The current workspace and id are captured so the runnable below can derive the new file
		// from them and project from the current workspace.
		final NmrDataID idCurr = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// Dialogs need the SWT display thread, so the rest runs later through asyncExec; proj3d
		// itself returns before the user has answered.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				SelectProjectionPlaneDialog selectDialog = new SelectProjectionPlaneDialog(
						Display.getDefault().getActiveShell());
				// Cancelling either dialog ends the command before any
				// new file is announced or written.
				if (selectDialog.open() != Window.OK) {
					return;
				}
				// The chosen plane goes both into the third SaveNewFileDialog argument as plane +
				// "-Projection" and into the prefix passed to ProjectionUtil as plane + "-"; if
				// getPlane returned "F3-F2", these are "F3-F2-Projection" and "F3-F2-".
				final String planeInfo = selectDialog.getPlane();

				SaveNewFileDialog saveDialog = new SaveNewFileDialog(Display
						.getDefault().getActiveShell(), idCurr.filePath,
						planeInfo + "-Projection");
				if (saveDialog.open() != Window.OK) {
					return;
				}
				// The new id pairs the file chosen in the save dialog with the tree path of the
				// current data set.
				final NmrDataID id = new NmrDataID(saveDialog.getDestFile(),
						idCurr.treePath);
				// NEW_EXPERIMENT is fired with a null old value as soon as the file is chosen,
				// before the job computes anything.
				NMRDataChangeListener.getInstance().firePropertyChange(
                        NMRDataChangeListener.NEW_EXPERIMENT, null, id);

				// getIdentification is read once here, on the display thread, and captured as
				// peakType for the job.
				final String peakType = selectDialog.getIdentification();

				// The job is named for the new id, not the source one.
				final Job job = new Job(getWorkSpaceProcessName(id,"proj3d")) {

					@Override
					protected IStatus run(IProgressMonitor monitor) {

						WorkSpace ws = null;
						try {
							ws = wsCurr.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}

		                ParameterSet statusProcParams = ws
	                            .getParameterSet("procparas");
		                ParameterSet activeProcParams = ws.getParameterSet("procpara");
                        // The clone is registered with WorkspaceManager under the new id before
                        // ProjectionUtil fills it for that id with the plane prefix, peakType and
                        // true; procdim is then set to 2 in both the active and status parameter
                        // sets before the spectrum is saved to the new file.
                        WorkspaceManager.getInstance().addSaveListenerForWsPara(id, ws);
                        ProjectionUtil.calculateProjectionData(id, ws, planeInfo + "-", peakType, true);
                        ParamSetUtils.setParameter(activeProcParams, statusProcParams, "procdim", 2);
                        WorkSpaceUtils.save(ws.getSpectrumData(), id);

						// The refresh targets the new file's id.
						updataSpecShow(id, false);
						return Status.OK_STATUS;
					}
				};

				// Only the new file path is marked in RepackagingState; this listener sets no
				// ProcessState on either workspace.
				job.addJobChangeListener(new JobChangeAdapter() {

					@Override
					public void scheduled(IJobChangeEvent event) {
						RepackagingState.setProcessingState(id.filePath);
					}

					@Override
					public void done(IJobChangeEvent event) {
						RepackagingState.removeProcessingState(id.filePath);
					}
				});

				job.setPriority(Job.DECORATE);
				job.schedule();
			}
		});
	}

	/**
	 * 所有维度快速傅里叶变换，然后转换为绝对值谱（ABS Mode）。
	 */
	@WrapToScript(alias = "ftabs")
	public void ftabs() {
        // Transforms all axes with FT_NAME rather than FMP_NAME, converts the result and marks
        // specstyle as ABSOLUTE. 3D acquisitions run in a Job; other dimensions run on the calling
        // thread.
        if ( !verifyFileLock() ) {
            return ;
        }

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}


		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		final Dimension dim = getDimension(ParaType.ACQU);

		// The comparison is against the acquisition dimension; inside the job the processed
		// dimension then chooses how the conversion is done.
		if (Dimension.DIM_3 == dim) {
			final Job job = new Job(getWorkSpaceProcessName(id,"ftabs")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "ftabs", FTCompositeProcess.FT_NAME,
							DimensionType.ALL)){
						// acqmode1 and acqmode2 come from the status acquisition parameters; a
						// missing entry leaves UNDEFINED, and a present one goes through
						// AcquMode.getEnumValue.
						Parameter acquMode1Para = ws.getParameterSet(
								ParaStatus.STATUS, ParaType.ACQU).getParameter(
								"acqmode1");
						AcquMode acquMode1 = CommonStruct.AcquMode.UNDEFINED;
						if (acquMode1Para != null) {
							acquMode1 = CommonStruct.AcquMode
									.getEnumValue(acquMode1Para.getStringValue());
						}
						Parameter acquMode2Para = ws.getParameterSet(
								ParaStatus.STATUS, ParaType.ACQU).getParameter(
								"acqmode2");
						AcquMode acquMode2 = CommonStruct.AcquMode.UNDEFINED;
						if (acquMode2Para != null) {
							acquMode2 = CommonStruct.AcquMode
									.getEnumValue(acquMode2Para.getStringValue());
						}
						// A 3D acquisition may be processed to 2D or 3D. For 2D the spectrum held
						// in ws is converted in memory and saved; for 3D SpectrumConverter3D is
						// given id rather than the in-memory spectrum, and this branch makes no
						// save call.
						Dimension dimStr = ws.getDimension(ParaType.PROC);
						if (dimStr == Dimension.DIM_2) {
							WnmrIn wnmrIn = new WnmrIn();
							// read3DNPParas must return exactly three values; they decide which
							// acquisition mode the 2D conversion uses.
							int[] nplist = wnmrIn.read3DNPParas(new File(
									id.filePath));
							// On a null or wrong-length result the job logs the file and ends with
							// CANCEL_STATUS, skipping the log entry, the specstyle update, the
							// plane reload and the refresh; the done listener still clears the FT
							// state and the mark.
							if (nplist == null || nplist.length != 3) {
								NmrDPLog.doubleProError("Failed to read parameter np : "
										+ id.filePath);
								return Status.CANCEL_STATUS;
							} else {
								SpectrumData absolute = null;
								// Index 1 is tested first: with nplist {n0, 1, n2} acquMode2 is
								// used, with {n0, n1, 1} and n1 not 1 acquMode1 is used, and if
								// neither is 1 no conversion happens but the unconverted spectrum
								// is still saved.
								if (nplist[1] == 1) {
									absolute = new SpectrumConverter(ws
											.getSpectrumData(), Dimension.DIM_2,
											acquMode2).convertToAbsolute();
								} else if (nplist[2] == 1) {
									absolute = new SpectrumConverter(ws
											.getSpectrumData(), Dimension.DIM_2,
											acquMode1).convertToAbsolute();
								}
								if (absolute != null)
									ws.setSpectrumData(absolute);
								WorkSpaceUtils.save(ws.getSpectrumData(), id);
							}
						} else if (dimStr == Dimension.DIM_3) {
							SpectrumConverter3D converter = new SpectrumConverter3D(
									id, acquMode1, acquMode2);
							converter.convertToAbsolute();
						}
						// The log uses FT_NAME to match the algorithm run above.
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftabs",
								DPLog.getFTParas(ws, FTCompositeProcess.FT_NAME, DimensionType.ALL));
						ParameterSet statusProcParams = ws.getParameterSet("procparas");
						ParameterSet activeProcParams = ws.getParameterSet("procpara");
						// Both specstyle entries are set without a contains check, so both
						// parameter sets need them here; wftabs checks each one instead.
						activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
						statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
						if(statusProcParams.contains("wdw"))
						statusProcParams.getParameter("wdw").setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw1"))
						statusProcParams.getParameter("wdw1").setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw2"))
						statusProcParams.getParameter("wdw2").setValue(WDWStyle.NONE.toString(), true, true);
					}
					// The plane reload happens even after a failed transform; update3DWsSpec
					// itself does nothing unless the processed dimension is 3.
					update3DWsSpec(ws, id, "F3-F2-0");
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};

			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}

				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}

			});

			job.setPriority(Job.DECORATE);
			job.schedule();
		} else {
			// On the synchronous path the conversion uses only acqmode1 and the workspace's own
			// processed dimension, and the converted spectrum replaces the workspace one before
			// the save.
			if(performFTProcess("ftabs", FTCompositeProcess.FT_NAME,
					DimensionType.ALL)){
				Parameter acquModePara = ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).getParameter("acqmode1");
				AcquMode acquMode = AcquMode.UNDEFINED;
				if (acquModePara != null){
					acquMode = AcquMode.getEnumValue(acquModePara.getStringValue());
				}
				SpectrumData absolute = new SpectrumConverter(
						ws.getSpectrumData(), ws.getDimension(ParaType.PROC), acquMode)
						.convertToAbsolute();
				ws.setSpectrumData(absolute);
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftabs",
						DPLog.getFTParas(ws, FTCompositeProcess.FT_NAME, DimensionType.ALL));
	            ParameterSet statusProcParams = ws.getParameterSet("procparas");
	            ParameterSet activeProcParams = ws.getParameterSet("procpara");
	            activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
	            statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
				if(statusProcParams.contains("wdw"))
					statusProcParams.getParameter("wdw").setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw1"))
					statusProcParams.getParameter("wdw1").setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw2"))
					statusProcParams.getParameter("wdw2").setValue(WDWStyle.NONE.toString(), true, true);
			}
			// As in ft, updadtaReferenceByPP and the refresh run whatever the transform result.
			updadtaReferenceByPP(id);
			updataSpecShow(id, false);
		}
	}

	/**
	 * 所有维度快速傅里叶变换，然后转换为能量值谱（PWR Mode）。
	 */
	@WrapToScript(alias = "ftpwr")
	public void ftpwr() {
        // Mirror of ftabs with convertToPower and ShowStyleParamsUtil.POWER in place of the
        // absolute conversion; the local named absolute holds the power spectrum. The branch
        // structure, the read3DNPParas rule and the CANCEL_STATUS exit are the same.
        if ( !verifyFileLock() ) {
            return ;
        }

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final Dimension dim = getDimension(ParaType.ACQU);
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();

		if (Dimension.DIM_3 == dim) {
			final Job job = new Job(getWorkSpaceProcessName(id,"ftpwr")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "ftpwr", FTCompositeProcess.FT_NAME,
							DimensionType.ALL)){
						Parameter acquMode1Para = ws.getParameterSet(
								ParaStatus.STATUS, ParaType.ACQU).getParameter(
								"acqmode1");
						AcquMode acquMode1 = CommonStruct.AcquMode.UNDEFINED;
						if (acquMode1Para != null) {
							acquMode1 = CommonStruct.AcquMode
									.getEnumValue(acquMode1Para.getStringValue());
						}
						Parameter acquMode2Para = ws.getParameterSet(
								ParaStatus.STATUS, ParaType.ACQU).getParameter(
								"acqmode2");
						AcquMode acquMode2 = CommonStruct.AcquMode.UNDEFINED;
						if (acquMode2Para != null) {
							acquMode2 = CommonStruct.AcquMode
									.getEnumValue(acquMode2Para.getStringValue());
						}
						Dimension dimStr = ws.getDimension(ParaType.PROC);
						if (dimStr == Dimension.DIM_2) {
							WnmrIn wnmrIn = new WnmrIn();
							int[] nplist = wnmrIn.read3DNPParas(new File(
									id.filePath));
							if (nplist == null || nplist.length != 3) {
								NmrDPLog.doubleProError("Failed to read parameter np : "
										+ id.filePath);
								return Status.CANCEL_STATUS;
							} else {
								SpectrumData absolute = null;
								// Same selection as in ftabs: nplist[1] == 1 picks acquMode2,
								// otherwise nplist[2] == 1 picks acquMode1, otherwise the spectrum
								// is saved unconverted.
								if (nplist[1] == 1) {
									absolute = new SpectrumConverter(ws
											.getSpectrumData(), Dimension.DIM_2,
											acquMode2).convertToPower();
								} else if (nplist[2] == 1) {
									absolute = new SpectrumConverter(ws
											.getSpectrumData(), Dimension.DIM_2,
											acquMode1).convertToPower();
								}
								if (absolute != null)
									ws.setSpectrumData(absolute);
								WorkSpaceUtils.save(ws.getSpectrumData(), id);
							}
						} else if (dimStr == Dimension.DIM_3) {
							SpectrumConverter3D converter = new SpectrumConverter3D(
									id, acquMode1, acquMode2);
							// The 3D converter works from id, so this branch saves nothing itself.
							converter.convertToPower();
						}
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftpwr",
								DPLog.getFTParas(ws, FTCompositeProcess.FT_NAME, DimensionType.ALL));
						ParameterSet statusProcParams = ws.getParameterSet("procparas");
						ParameterSet activeProcParams = ws.getParameterSet("procpara");
						// Set without contains checks, as in ftabs.
						activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
						statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
						if(statusProcParams.contains("wdw"))
							statusProcParams.getParameter("wdw").setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw1"))
							statusProcParams.getParameter("wdw1").setValue(WDWStyle.NONE.toString(), true, true);
						if(statusProcParams.contains("wdw2"))
							statusProcParams.getParameter("wdw2").setValue(WDWStyle.NONE.toString(), true, true);
					}
					update3DWsSpec(ws, id, "F3-F2-0");
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};

			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}

				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}

			});

			job.setPriority(Job.DECORATE);
			job.schedule();
		} else {
			if(performFTProcess("ftpwr", FTCompositeProcess.FT_NAME,
					DimensionType.ALL)){
				Parameter acquModePara = ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).getParameter("acqmode1");
				AcquMode acquMode = AcquMode.UNDEFINED;
				if (acquModePara != null){
					acquMode = AcquMode.getEnumValue(acquModePara.getStringValue());
				}
				// acqmode1 alone drives the power conversion here.
				SpectrumData absolute = new SpectrumConverter(
						ws.getSpectrumData(), ws.getDimension(ParaType.PROC), acquMode)
						.convertToPower();
				ws.setSpectrumData(absolute);
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "ftpwr",
						DPLog.getFTParas(ws, FTCompositeProcess.FT_NAME, DimensionType.ALL));
				ParameterSet statusProcParams = ws.getParameterSet("procparas");
				ParameterSet activeProcParams = ws.getParameterSet("procpara");
				activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
				statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
				if(statusProcParams.contains("wdw"))
					statusProcParams.getParameter("wdw").setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw1"))
					statusProcParams.getParameter("wdw1").setValue(WDWStyle.NONE.toString(), true, true);
				if(statusProcParams.contains("wdw2"))
					statusProcParams.getParameter("wdw2").setValue(WDWStyle.NONE.toString(), true, true);
			}
			// Runs after both success and failure of the transform.
			updadtaReferenceByPP(id);
			updataSpecShow(id, false);
		}
	}

	/**
	 * 所有维度窗函数快速傅里叶正变换（WFMP算法）。
	 */
	@WrapToScript(alias = "wft")
	public void wft() {
        // Runs all axes with WFMP_NAME and leaves the wdw and specstyle entries untouched, unlike
        // the FMP and FT commands above. 3D acquisitions go through a Job that only logs and
        // reloads plane F3-F2-0; other dimensions save below-3D spectra and call
        // updadtaReferenceByPP.
        if ( !verifyFileLock() ) {
            return ;
        }

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();

		final Dimension dim = getDimension(ParaType.ACQU);

		if (Dimension.DIM_3 == dim) {
			final Job job = new Job(getWorkSpaceProcessName(id,"wft")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "wft", FTCompositeProcess.WFMP_NAME,
							DimensionType.ALL)){
						// Only the log is written on success; no save call is made for the 3D
						// acquisition.
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wft",
								DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, DimensionType.ALL));
					}
					update3DWsSpec(ws, id, "F3-F2-0");
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};

			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}

				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}

			});

			job.setPriority(Job.DECORATE);
			job.schedule();
		} else {
			if(performFTProcess("wft", FTCompositeProcess.WFMP_NAME,
					DimensionType.ALL)){
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wft",
						DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, DimensionType.ALL));
			}
			updadtaReferenceByPP(id);
			updataSpecShow(id, false);
		}
	}

	/**
	 * Non-interactive wft for an explicit file and tree path: no lock, state or permission guards,
	 * no Job and no dialogs. The data set is taken from NmrDataCenter when it holds one, otherwise
	 * read from the file, and the display is refreshed with the true flag.
	 */
	@WrapToScript
	public void wfp4wks(String nmrFilePath, String inFilePath) {
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		// getNmrDataSet returns an Object, so the type is checked after any fallback read.
		Object nmrDataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
		if (nmrDataSet == null) {
			WnmrIn wnmrIn = new WnmrIn();
			try {
				// An HDFException while reading is logged with the file path and ends the call.
				nmrDataSet = wnmrIn.readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath, "",
						false, false);
			} catch (HDFException e) {
				NmrDPLog.proLogger().error("Read workspace failed, workspace path is " + nmrFilePath);
				return;
			}
		}
		// Anything that is not a WorkSpace, null included, is logged as a warning and rejected.
		if (nmrDataSet == null || !(nmrDataSet instanceof WorkSpace)) {
			NmrDPLog.proLogger().warn("Get workspace failed, workspace path is " + nmrFilePath);
			return;
		}
		
		WorkSpace ws = (WorkSpace) nmrDataSet;
		
		// setPrintUI is switched off for the whole run and switched back on in finally, so an
		// exception from the processing still restores it.
		PhaseCorrFlag.setPrintUI(false);		
		try {
			if (this.performFTProcess4Wks(nmrFilePath, inFilePath, ws, "wft", FTCompositeProcess.WFMP_NAME, 
					DimensionType.ALL)) {
				// Below 3D the spectrum is saved and updadtaReferenceByPP runs; for 3D processed
				// data the F3-F2-0 plane is loaded instead of saving.
				if (ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal()) {
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
					updadtaReferenceByPP(id);
				} else {
					update3DWsSpec(ws, id, "F3-F2-0");
				}
		        DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wft",
		                DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, DimensionType.ALL));
				// Success refreshes the spectrum view and failure the FID view, both with the true
				// flag.
				updataSpecShow(id, true);
			} else {
				updataFidShow(id, true);
			}
		} finally {
			PhaseCorrFlag.setPrintUI(true);
		}
	}

	/**
	 * 所有维度窗函数快速傅里叶正变换，然后转换为绝对值谱（ABS Mode）。
	 */
	@WrapToScript(alias = "wftabs")
	public void wftabs() {
        // Uses WFT_NAME rather than WFMP_NAME, then converts to absolute values. Unlike ftabs it
        // checks each specstyle entry on its own and leaves the wdw entries unchanged.
        if ( !verifyFileLock() ) {
            return ;
        }

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final Dimension dim = getDimension(ParaType.ACQU);

		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();

		// 3D acquisitions take the Job path; the conversion inside follows the same
		// processed-dimension split as ftabs.
		if (Dimension.DIM_3 == dim) {
			final Job job = new Job(getWorkSpaceProcessName(id,"wftabs")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "wftabs", FTCompositeProcess.WFT_NAME, 
							DimensionType.ALL)){
						Parameter acquMode1Para = ws.getParameterSet(
								ParaStatus.STATUS, ParaType.ACQU).getParameter(
								"acqmode1");
						AcquMode acquMode1 = CommonStruct.AcquMode.UNDEFINED;
						if (acquMode1Para != null) {
							acquMode1 = CommonStruct.AcquMode
								.getEnumValue(acquMode1Para.getStringValue());
						}
						Parameter acquMode2Para = ws.getParameterSet(
								ParaStatus.STATUS, ParaType.ACQU).getParameter(
								"acqmode2");
						AcquMode acquMode2 = CommonStruct.AcquMode.UNDEFINED;
						if (acquMode2Para != null) {
							acquMode2 = CommonStruct.AcquMode
								.getEnumValue(acquMode2Para.getStringValue());
						}
						
						CommonStruct.Dimension dimStr = ws.getDimension(ParaType.PROC);
						if (dimStr == CommonStruct.Dimension.DIM_2) {
							WnmrIn wnmrIn = new WnmrIn();
							// Three values are required; the same index rule as in ftabs picks the
							// acquisition mode.
							int[] nplist = wnmrIn.read3DNPParas(new File(id.filePath));
							if (nplist == null || nplist.length != 3) {
								NmrDPLog.doubleProError("Failed to read parameter np : " + id.filePath);
								return Status.CANCEL_STATUS;
							} else {
								SpectrumData absolute = null;
								// If neither nplist[1] nor nplist[2] is 1, absolute stays null and
								// the transformed spectrum is saved unconverted.
								if (nplist[1] == 1) {
									absolute = new SpectrumConverter(ws.getSpectrumData(), 
										CommonStruct.Dimension.DIM_2, acquMode2).convertToAbsolute();
								} else if (nplist[2] == 1) {
									absolute = new SpectrumConverter(ws.getSpectrumData(), 
										CommonStruct.Dimension.DIM_2, acquMode1).convertToAbsolute();
								}
								if (absolute != null) 
									ws.setSpectrumData(absolute);
								WorkSpaceUtils.save(ws.getSpectrumData(), id);
							}
						} else if (dimStr == CommonStruct.Dimension.DIM_3) {
							SpectrumConverter3D converter = new SpectrumConverter3D(id, acquMode1, acquMode2);
							converter.convertToAbsolute();
						}

					
						// Each specstyle entry is set to ABSOLUTE only if its own set contains it,
						// so one set can be updated while the other is not.
						ParameterSet statusProcParams = ws.getParameterSet("procparas");
						ParameterSet activeProcParams = ws.getParameterSet("procpara");
						if (activeProcParams.contains("specstyle"))
							activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
						if (statusProcParams.contains("specstyle"))
							statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
						// Logged with WFT_NAME after the specstyle update.
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftabs",
								DPLog.getFTParas(ws, FTCompositeProcess.WFT_NAME, DimensionType.ALL));	
					}
					// Runs after failure too; only a 3D processed workspace gets the plane.
					update3DWsSpec(ws, id, "F3-F2-0");
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};

			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}

				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}

			});

			job.setPriority(Job.DECORATE);
			job.schedule();
		} else {
			// Synchronous path: the converted spectrum replaces the workspace one, specstyle is
			// updated, and only then is a below-3D spectrum saved and the log written.
			if(performFTProcess("wftabs", FTCompositeProcess.WFT_NAME, 
					DimensionType.ALL)){
				Parameter acquModePara = ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).getParameter("acqmode1");
				AcquMode acquMode = CommonStruct.AcquMode.UNDEFINED;
				if (acquModePara != null) 
					acquMode = CommonStruct.AcquMode.getEnumValue(acquModePara.getStringValue());
				SpectrumData absolute = new SpectrumConverter(ws
															.getSpectrumData(),
														ws.getDimension(ParaType.PROC),
														acquMode)
					.convertToAbsolute();
				ws.setSpectrumData(absolute);
			
				ParameterSet statusProcParams = ws.getParameterSet("procparas");
				ParameterSet activeProcParams = ws.getParameterSet("procpara");
				if (activeProcParams.contains("specstyle"))
					activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
				if (statusProcParams.contains("specstyle"))
					statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftabs",
						DPLog.getFTParas(ws, FTCompositeProcess.WFT_NAME, DimensionType.ALL));	
			}
			// Runs whatever the transform result, as in the other all-axis commands.
			updadtaReferenceByPP(id);
			updataSpecShow(id, false);
		}
	}

	/**
	 * 所有维度窗函数快速傅里叶正变换，然后转换为能量值谱（PWR Mode）。
	 */
	@WrapToScript(alias = "wftpwr")
	public void wftpwr() {
        // Power-spectrum counterpart of wftabs: WFT_NAME transform, convertToPower, and POWER
        // specstyle set per set when present; the wdw entries are not changed.
        if ( !verifyFileLock() ) {
            return ;
        }

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();

		final Dimension dim = getDimension(ParaType.ACQU);

		if (Dimension.DIM_3 == dim) {
			final Job job = new Job(getWorkSpaceProcessName(id,"wftpwr")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "wftpwr", FTCompositeProcess.WFT_NAME,
							DimensionType.ALL)){
						Parameter acquMode1Para = ws.getParameterSet(
								ParaStatus.STATUS, ParaType.ACQU).getParameter(
								"acqmode1");
						AcquMode acquMode1 = CommonStruct.AcquMode.UNDEFINED;
						if (acquMode1Para != null) {
							acquMode1 = CommonStruct.AcquMode
								.getEnumValue(acquMode1Para.getStringValue());
						}
						Parameter acquMode2Para = ws.getParameterSet(
								ParaStatus.STATUS, ParaType.ACQU).getParameter(
								"acqmode2");
						AcquMode acquMode2 = CommonStruct.AcquMode.UNDEFINED;
						if (acquMode2Para != null) {
							acquMode2 = CommonStruct.AcquMode.getEnumValue(acquMode2Para.getStringValue());
						}
						
						CommonStruct.Dimension dimStr = ws.getDimension(ParaType.PROC);
						if (dimStr == CommonStruct.Dimension.DIM_2) {
							WnmrIn wnmrIn = new WnmrIn();
							int[] nplist = wnmrIn.read3DNPParas(new File(id.filePath));
							// Missing or malformed values end the job with CANCEL_STATUS before
							// the log and the specstyle update.
							if (nplist == null || nplist.length != 3) {
								NmrDPLog.doubleProError("Failed to read parameter np : " + id.filePath);
								return Status.CANCEL_STATUS;
							} else {
								SpectrumData absolute = null;
								if (nplist[1] == 1) {
									absolute = new SpectrumConverter(ws.getSpectrumData(), 
										CommonStruct.Dimension.DIM_2, acquMode2).convertToPower();
								} else if (nplist[2] == 1) {
									absolute = new SpectrumConverter(ws.getSpectrumData(), 
										CommonStruct.Dimension.DIM_2, acquMode1).convertToPower();
								}
								if (absolute != null) 
									ws.setSpectrumData(absolute);
								WorkSpaceUtils.save(ws.getSpectrumData(), id);
							}
						} else if (dimStr == CommonStruct.Dimension.DIM_3) {
							SpectrumConverter3D converter = new SpectrumConverter3D(id, acquMode1, acquMode2);
							converter.convertToPower();
						}

						// Logged with WFT_NAME before the specstyle entries are set.
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftpwr",
								DPLog.getFTParas(ws, FTCompositeProcess.WFT_NAME, DimensionType.ALL));
						ParameterSet statusProcParams = ws.getParameterSet("procparas");
						ParameterSet activeProcParams = ws.getParameterSet("procpara");
						if (activeProcParams.contains("specstyle"))
							activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
						if (statusProcParams.contains("specstyle"))
							statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
					}
					update3DWsSpec(ws, id, "F3-F2-0");
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};

			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}

				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}

			});

			job.setPriority(Job.DECORATE);
			job.schedule();
		} else {
			if(performFTProcess("wftpwr", FTCompositeProcess.WFT_NAME,
					DimensionType.ALL)){
				Parameter acquModePara = ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).getParameter("acqmode1");
				AcquMode acquMode = CommonStruct.AcquMode.UNDEFINED;
				if (acquModePara != null) {
					acquMode = CommonStruct.AcquMode
						.getEnumValue(acquModePara.getStringValue());
				}
				// Conversion on the synchronous path uses acqmode1 and the processed dimension of
				// ws.
				SpectrumData absolute = new SpectrumConverter(ws
															.getSpectrumData(),
												ws.getDimension(ParaType.PROC),
														acquMode)
					.convertToPower();
				ws.setSpectrumData(absolute);
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftpwr",
						DPLog.getFTParas(ws, FTCompositeProcess.WFT_NAME, DimensionType.ALL));
				ParameterSet statusProcParams = ws.getParameterSet("procparas");
				ParameterSet activeProcParams = ws.getParameterSet("procpara");
				if (activeProcParams.contains("specstyle"))
					activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
				if (statusProcParams.contains("specstyle"))
					statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.POWER, true, true);
			}
			// Runs after both success and failure.
			updadtaReferenceByPP(id);
			updataSpecShow(id, false);
		}
	}

	/**
	 * 沿f1方向的窗函数快速傅里叶正变换（WFMP算法）。
	 */
	@WrapToScript(alias = "wftf1")
	public void wftf1() {
        // WFMP_NAME along f1 for 2D or 3D acquisitions, with no wdw or specstyle changes; 2D runs
        // on the calling thread, 3D in a Job.
        if ( !verifyFileLock() ) {
            return ;
        }
		if (!support(CommonStruct.Dimension.DIM_2, CommonStruct.Dimension.DIM_3)) return;

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final Dimension dim = getDimension(ParaType.ACQU);
		final DimensionType dimensionType = DPCommUtils.getDn(dim,
				"f1");
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (Dimension.DIM_2 == dim) {
			if(performFTProcess("wftf1", FTCompositeProcess.WFMP_NAME,
					dimensionType)) {
				// The save applies only below a 3D processed dimension; the same check stands in
				// the Job path.
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftf1",
						DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, dimensionType));
			}
			updataSpecShow(id, false);
		} else {
			// Same Job pattern and state marking as in ftf1.
			final Job job = new Job(getWorkSpaceProcessName(id,"wftf1")) {
	
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "wftf1", FTCompositeProcess.WFMP_NAME,
							dimensionType)){
						if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
							WorkSpaceUtils.save(ws.getSpectrumData(), id);
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftf1",
								DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, dimensionType));
					}
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};
	
			job.addJobChangeListener(new JobChangeAdapter() {
	
				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}
	
				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}
	
			});
			job.setPriority(Job.DECORATE);
			job.schedule();
		}
	}

	/**
	 * WFMP_NAME along f2 for 2D or 3D acquisitions; on success specstyle becomes PHASED when both
	 * sets hold it, and the save carries a flag that is false only for DimensionType.D1.
	 */
	@WrapToScript(alias = "wftf2")
	public void wftf2() {
        if ( !verifyFileLock() ) {
            return ;
        }

        if (!support(Dimension.DIM_2, Dimension.DIM_3)) {
			return;
		}

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		final Dimension dim = getDimension(ParaType.ACQU);
		// The DimensionType from getDn decides the save flag below.
		final DimensionType dimensionType = DPCommUtils.getDn(dim,"f2");
		
		if (Dimension.DIM_2 == dim) {
			if(performFTProcess("wftf2", FTCompositeProcess.WFMP_NAME,
					dimensionType)){
				ParameterSet statusProcParams = ws.getParameterSet("procparas");
				ParameterSet activeProcParams = ws.getParameterSet("procpara");
				if(activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")){
					activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
				    statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
				}
				if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
					WorkSpaceUtils.save(ws.getSpectrumData(), id, dimensionType!=DimensionType.D1);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftf2",
						DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, dimensionType));
			}
			updataSpecShow(id, false);
		} else {
			// The 3D path repeats these steps inside a Job with the usual state marking.
			final Job job = new Job(getWorkSpaceProcessName(id,"wftf2")) {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(performFTProcess4Wks(id.filePath, id.treePath, ws, "wftf2", FTCompositeProcess.WFMP_NAME,
							dimensionType)){
						ParameterSet statusProcParams = ws.getParameterSet("procparas");
						ParameterSet activeProcParams = ws.getParameterSet("procpara");
						if(activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")){
							activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
						    statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
						}
						if(ws.getDimension(ParaType.PROC).ordinal() < Dimension.DIM_3.ordinal())
							WorkSpaceUtils.save(ws.getSpectrumData(), id, dimensionType!=DimensionType.D1);
						DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftf2",
								DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, dimensionType));
					}
					updataSpecShow(id, false);
					return Status.OK_STATUS;
				}
			};
	
			job.addJobChangeListener(new JobChangeAdapter() {
	
				@Override
				public void scheduled(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.FT);
					RepackagingState.setProcessingState(id.filePath);
				}
	
				@Override
				public void done(IJobChangeEvent event) {
					ws.setProcessState(ProcessState.Default);
					RepackagingState.removeProcessingState(id.filePath);
				}
	
			});
	
			job.setPriority(Job.DECORATE);
			job.schedule();
		}
	}

	/**
	 * WFMP_NAME along f3, for 3D acquisitions only and always in a Job; on success specstyle
	 * becomes PHASED when both sets contain it, the result is logged, and no save is called.
	 */
	@WrapToScript(alias = "wftf3")
	public void wftf3() {
        if ( !verifyFileLock() ) {
            return ;
        }
		if (!support(CommonStruct.Dimension.DIM_3))
			return;

		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

        if ( !verifyPermission("Fourier Transform") ) {
            return ;
        }

		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}

		final Dimension dim = getDimension(ParaType.ACQU);
		final DimensionType dimensionType = DPCommUtils.getDn(dim,
				"f3");
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		final Job job = new Job(getWorkSpaceProcessName(id,"wftf3")) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(performFTProcess4Wks(id.filePath, id.treePath, ws, "wftf3", FTCompositeProcess.WFMP_NAME,
						dimensionType)){
					ParameterSet statusProcParams = ws
							.getParameterSet("procparas");
					ParameterSet activeProcParams = ws.getParameterSet("procpara");
					if(activeProcParams.contains("specstyle") && statusProcParams.contains("specstyle")){
						activeProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
					    statusProcParams.getParameter("specstyle").setValue(ShowStyleParamsUtil.PHASED, true, true);
					}
					DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wftf3",
							DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, dimensionType));
				}
				updataSpecShow(id, false);
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void scheduled(IJobChangeEvent event) {
				ws.setProcessState(ProcessState.FT);
				RepackagingState.setProcessingState(id.filePath);
			}

			@Override
			public void done(IJobChangeEvent event) {
				ws.setProcessState(ProcessState.Default);
				RepackagingState.removeProcessingState(id.filePath);
			}

		});

		job.setPriority(Job.DECORATE);
		job.schedule();

	}

	/**
	 * Applies the WFMP transform to one trace of 2D data or one plane of 3D data and writes the
	 * result to a new file chosen by the user. initF3F2Selection may be null, which EASE passes
	 * when the script omits it; null means the plane dialog starts with true.
	 */
	@WrapToScript(alias = "wfte")
	public void wfte(@ScriptParameter(defaultValue="org.eclipse.ease.modules.ScriptParameter.null") final Boolean initF3F2Selection) {
        if ( !verifyFileLock() ) {
            return ;
        }
		if (!hasFidData())
			return;

        if ( !isValidState() ) {
            return ;
        }

		// Support is checked after the state check here, and the accepted dimensions are 3 and 2.
		if (!support(Dimension.DIM_3, Dimension.DIM_2))
			return;

		if (!verifyPermission("Fourier Transform")) {
			return;
		}

		// The captured workspace's dimension, read later on the display thread, picks between the
		// trace and plane paths.
		final WorkSpace wsCurr = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (wsCurr == null) {
			NmrDPLog.doubleProError(Messages.JsFtCommand_getWksFailed);
			return;
		}
		final NmrDataID idCurr = NmrDataCenter.getInstance().getActiveNmrDataSetID();


		// All dialogs, file reads, the transform and the save run inside this runnable on the
		// display thread, without a Job.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// getDimension() without a ParaType decides the branch; a workspace of any other
				// dimension leaves the runnable without doing anything.
				if (wsCurr.getDimension() == CommonStruct.Dimension.DIM_2) {
					SelectTraceDialog selectDialog = new SelectTraceDialog(
						Display.getDefault().getActiveShell());
					if (selectDialog.open() != Window.OK) {
						return;
					}
					
					// The selected index is both the third SaveNewFileDialog argument as a string
					// (index 5 gives "5") and the trace passed to do2DFTProcess_ForOneTrace.
					int selectIndex = selectDialog.getSelectIndex();
					
					SaveNewFileDialog saveDialog = new SaveNewFileDialog(
						Display.getDefault().getActiveShell(),
						idCurr.filePath,
						String.valueOf(selectIndex));
					if (saveDialog.open() != Window.OK) {
						return;
					}
					// The new id pairs the chosen destination file with the current tree path, and
					// NEW_EXPERIMENT is fired before any processing.
					NmrDataID id = new NmrDataID(saveDialog.getDestFile(), idCurr.treePath);
					NMRDataChangeListener.getInstance().firePropertyChange(NMRDataChangeListener.NEW_EXPERIMENT, null, id);
					// In the trace branch the new file is marked before the read, so every later
					// exit, a read failure or a failed transform included, removes the mark again.
					RepackagingState.setProcessingState(id.filePath);
					WorkSpace ws = null;
					try {
						// The workspace processed here is read from the destination file chosen
						// above, not taken from wsCurr.
						ws = new WnmrIn()
					.readWorkSpaceInNmrFile(new File(id.filePath), id.treePath, "", false, false);
					} catch (Exception e) { 
						e.printStackTrace();
						RepackagingState.removeProcessingState(id.filePath);
						return;
					}
					// The freshly read workspace is registered with WorkspaceManager for the new
					// id before the transform.
					WorkspaceManager.getInstance().addSaveListenerForWsPara(id, ws);
					if (!FFTUtils.do2DFTProcess_ForOneTrace(id.filePath, id.treePath, ws, "wft", 
						FTCompositeProcess.WFMP_NAME, selectIndex)) {
						RepackagingState.removeProcessingState(id.filePath);
						return;
					}
					// Show parameters, spectrum and log are written only after a successful
					// one-trace transform; the trace branch makes no updataSpecShow call.
					saveShowParas(id.filePath, id.treePath, ws.getParameterSet("specshowparas"));
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
					DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wft",
							DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, DimensionType.ALL));	
					RepackagingState.removeProcessingState(id.filePath);
				} else if (wsCurr.getDimension() == CommonStruct.Dimension.DIM_3) {
					// f3f2 starts as true and takes initF3F2Selection only when a value was given.
					Boolean f3f2 = true;
					if (initF3F2Selection != null) {
						f3f2 = initF3F2Selection;
					}
					SelectPlaneDialog selectDialog = new SelectPlaneDialog(
							Display.getDefault().getActiveShell(),
							f3f2);
					if (selectDialog.open() != Window.OK) {
						return;
					}
					// getPlaneInfo feeds both the third SaveNewFileDialog argument and
					// do3DFTProcess_ForOnePlane.
					String planeInfo = selectDialog.getPlaneInfo();
					
					SaveNewFileDialog saveDialog = new SaveNewFileDialog(
									Display.getDefault().getActiveShell(),
									idCurr.filePath,
									planeInfo);
					if (saveDialog.open() != Window.OK) {
						return;
					}
					NmrDataID id = new NmrDataID(saveDialog.getDestFile(), idCurr.treePath);
					NMRDataChangeListener.getInstance().firePropertyChange(NMRDataChangeListener.NEW_EXPERIMENT, null, id);
					

					// In the plane branch the read happens before the file is marked, so a read
					// failure returns with nothing to clear; the mark is set only once the
					// workspace exists.
					WorkSpace ws = null;
					try {
						ws = new WnmrIn()
					.readWorkSpaceInNmrFile(new File(id.filePath), id.treePath, "", false, false);
					} catch (Exception e) { 
						e.printStackTrace();
						return;
					}
	
					RepackagingState.setProcessingState(id.filePath);
			        WorkspaceManager.getInstance().addSaveListenerForWsPara(id, ws);
					// A failed one-plane transform removes the mark and returns without saving.
					if (!FFTUtils.do3DFTProcess_ForOnePlane(id.filePath, id.treePath, ws, "wft", 
						FTCompositeProcess.WFMP_NAME, planeInfo)) {
						RepackagingState.removeProcessingState(id.filePath);
						return;
					}
					saveShowParas(id.filePath, id.treePath, ws.getParameterSet("specshowparas"));
					WorkSpaceUtils.save(ws.getSpectrumData(), id);
					DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "wft",
							DPLog.getFTParas(ws, FTCompositeProcess.WFMP_NAME, DimensionType.ALL));
					// Unlike the trace branch, the plane branch refreshes the new file's view
					// before clearing the mark.
					updataSpecShow(id, false);
					RepackagingState.removeProcessingState(id.filePath); 
				}
			}
		});
	}

	/**
	 * Resolves the active data set and workspace at the moment it is called. Job bodies call
	 * performFTProcess4Wks with the ws and id captured when the command was issued instead.
	 */
	public boolean performFTProcess(String processName,
			String[] algorithmNames, DimensionType dimType) {

		// The id is read first, but its paths are used only after the workspace null check; with
		// no active workspace Messages.noActiveWks is logged and false returned without
		// processing.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}
		
		return performFTProcess4Wks(id.filePath, id.treePath, workSpace, processName, algorithmNames, dimType);
	}
	
	/**
	 * Shared by every command: checks the workspace, initializes procdim, runs the FFTUtils
	 * routine that matches the workspace dimension and saves the show parameters. Returns the
	 * FFTUtils result; a dimension other than 1, 2 or 3 leaves it false.
	 */
	private boolean performFTProcess4Wks(String nmrFilePath, String inFilePath, WorkSpace workSpace, 
			String processName, String[] algorithmNames, DimensionType dimType) {
		if (workSpace == null) {
			NmrDPLog.proLogger().error("workspace does not exist, workspace path is " + nmrFilePath);
			return false;
		}
		
		// The acquisition "dimension" value read from "acquparas" becomes the initial procdim; for
		// a 3D acquisition procdim is initialized with 3 before the transform.
		ParameterSet statusAcquParams = workSpace.getParameterSet("acquparas");
		// avoid procdim is not initialized
		workSpace.getParameterSet("procparas");
		int dim = ParamSetUtils.getIntParamter(statusAcquParams, "dimension");
		// initialWsPara is given PROC, the name procdim and the single value wrapped in an Object
		// array.
		ParameterManager.initialWsPara(workSpace, ParaType.PROC, "procdim", new Object[]{dim});  

		// The dispatch uses workSpace.getDimension() with no ParaType; dimType is ignored for 1D
		// data and passed on for 2D and 3D.
		Dimension dimension = workSpace.getDimension();
		boolean result = false;
		if (dimension == Dimension.DIM_1) {
			result = FFTUtils.do1DFTProcess(nmrFilePath, inFilePath, workSpace, processName, algorithmNames);
		} else if (dimension == Dimension.DIM_2) {
			result = FFTUtils.do2DFTProcess(nmrFilePath, inFilePath, workSpace, processName, algorithmNames,
				dimType);
		} else if (dimension == Dimension.DIM_3) {
			result = FFTUtils.do3DFTProcess(nmrFilePath, inFilePath, workSpace, processName, algorithmNames, 
				dimType);
		}
		// Show parameters are saved after every attempt, failed or not; when the workspace has no
		// "specshowparas" set, null is passed.
		saveShowParas(nmrFilePath, inFilePath, workSpace.checkNameExist("specshowparas") ? workSpace.getParameterSet("specshowparas") : null);	
		return result;
	}

	/**
	 * Replaces the workspace spectrum with one 2D plane of a 3D processed spectrum read from the
	 * file, used after the 3D jobs and by wfp4wks to show a plane.
	 */
	private void update3DWsSpec(WorkSpace ws, NmrDataID id, String specPlaneInfo) {
		if (ws == null || id == null) {
			return;
		}
		
		if (ws.getDimension(ParaType.PROC) != CommonStruct.Dimension.DIM_3) {
			return;
		}
		
		// Callers in this class always pass "F3-F2-0"; an empty string falls back to that same
		// plane.
		if (specPlaneInfo.isEmpty()) {
			specPlaneInfo = "F3-F2-0";
		}
		  
		File nmrFile = new File(id.filePath);
		// The plane is taken from the "spec" child of the data set's tree path, so a tree path
		// "/a" reads "/a/spec".
		String specTreePath = id.treePath + "/spec";
		ParameterSet statusProcParams = ws.getParameterSet("procparas");
		
		// getDn_First and getDn_Second turn the plane name into two axis types whose append names
		// select the "si" entries that size the buffer; with si1 = 256 and si2 = 512 a DIM_2
		// SpectrumData is allocated with sizes 256 then 512 before reading.
		CommonStruct.DimensionType specDimType1 = DPCommUtils.getDn_First(specPlaneInfo);
		DimensionType specDimType2 = DPCommUtils.getDn_Second(specPlaneInfo);
		String siAppend1 = ParameterManager.getProcAppendName(specDimType1);
		String siAppend2 = ParameterManager.getProcAppendName(specDimType2);
		int si1 = ParamSetUtils.getIntParamter(statusProcParams, "si" + siAppend1);
		int si2 = ParamSetUtils.getIntParamter(statusProcParams, "si" + siAppend2);
		
		SpectrumData spec = new SpectrumData(
				"spec", 
				CommonStruct.Dimension.DIM_2, 
				si1, si2);
		
		// The plane is read from the "/spec" node under the data set's tree path. On an
		// HDFException the stack trace is printed and the workspace spectrum is left as it is.
		try {
			new WnmrIn().read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, 
				specPlaneInfo, spec, false, "", false);	
		} catch (HDFException e) {
			e.printStackTrace();
			return;
		} 
		// The plane replaces the spectrum in ws, so later display refreshes show this 2D plane.
		ws.setSpectrumData(spec );
	}

	/**
	 * Non-interactive wft run on a workspace passed as Object, used without guards, dialogs or
	 * display refresh. Returns true only when the transform succeeded; userName goes into the
	 * DPLog entry.
	 */
	public boolean execute(String filePath, String treePath, Object wks, String userName) {
		NmrDPLog.proLogger().debug("JsFtCommand.execute() begin");
		// instanceof rejects null as well as any other type.
		if (wks == null || !(wks instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}
		
		WorkSpace workSpace = (WorkSpace)wks;
		if (performFTProcess4Wks(filePath, treePath, workSpace, "wft", 
				FTCompositeProcess.WFMP_NAME, DimensionType.ALL)) {
			// For 3D processed data nothing is saved and no plane is loaded; only the log entry is
			// written.
			if (workSpace.getDimension(ParaType.PROC).ordinal() <
					Dimension.DIM_3.ordinal()) {
				WorkSpaceUtils.save(workSpace.getSpectrumData(), 
						new NmrDataID(filePath, treePath));
				// A fresh NmrDataID built from the same paths serves both the save and
				// updadtaReferenceByPP.
				updadtaReferenceByPP(new NmrDataID(filePath, treePath));
			}
			DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), "wft",
					DPLog.getFTParas(workSpace, FTCompositeProcess.WFMP_NAME, DimensionType.ALL), userName);
			NmrDPLog.proLogger().debug("JsFtCommand.execute() end");
			return true;
		} else {
			// On failure only an error is logged; no DPLog entry for the command is written.
			NmrDPLog.proLogger().error("Wft failed.");
			return false;
		}	
	}
}
