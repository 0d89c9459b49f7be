package com.solrotra.nmr.p2.rcpupdate.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.swt.widgets.Display;

/**
 * Lets work running off the UI thread report to a UI monitor: each call is queued
 * on the display. Work reported while an earlier amount is still queued is added
 * to it, so a busy worker does not flood the UI thread.
 */
class AccumulatingProgressMonitor extends ProgressMonitorWrapper {
	private final Display display;
	private double pendingWork;
	private boolean workQueued;

	AccumulatingProgressMonitor(IProgressMonitor monitor, Display display) {
		super(monitor);
		this.display = display;
	}

	private void inUi(Runnable runnable) {
		if (!display.isDisposed()) {
			display.asyncExec(runnable);
		}
	}

	@Override
	public void beginTask(String name, int totalWork) {
		inUi(() -> getWrappedProgressMonitor().beginTask(name, totalWork));
	}

	@Override
	public void setTaskName(String name) {
		inUi(() -> getWrappedProgressMonitor().setTaskName(name));
	}

	@Override
	public void subTask(String name) {
		inUi(() -> getWrappedProgressMonitor().subTask(name));
	}

	@Override
	public void worked(int work) {
		internalWorked(work);
	}

	@Override
	public synchronized void internalWorked(double work) {
		pendingWork += work;
		if (!workQueued) {
			workQueued = true;
			inUi(this::flushWork);
		}
	}

	private void flushWork() {
		double work;
		synchronized (this) {
			work = pendingWork;
			pendingWork = 0;
			workQueued = false;
		}
		getWrappedProgressMonitor().internalWorked(work);
	}

	@Override
	public void done() {
		inUi(() -> getWrappedProgressMonitor().done());
	}

	@Override
	public void setBlocked(IStatus reason) {
		inUi(() -> getWrappedProgressMonitor().setBlocked(reason));
	}

	@Override
	public void clearBlocked() {
		inUi(() -> getWrappedProgressMonitor().clearBlocked());
	}
}
