package com.solrotra.nmr.core.scriptengine.rhino;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.ease.IExecutionListener;
import org.eclipse.ease.IScriptEngine;
import org.eclipse.ease.Script;
import org.eclipse.ease.ScriptResult;
import org.eclipse.ease.service.EngineDescription;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * Runs scripts one at a time on an engine thread of its own: queued ones in order, and those run
 * from the engine thread itself (a module function running a script) at once. Injected code runs on
 * the calling thread. Subclasses execute the code.
 */
public abstract class MyAbstractScriptEngine implements IScriptEngine {

	private static Logger logger = LoggerFactory.getLogger(MyAbstractScriptEngine.class);

	private EngineDescription engineDescription = null;

	private final List<IExecutionListener> listeners = new CopyOnWriteArrayList<IExecutionListener>();

	private final BlockingQueue<Script> queue = new LinkedBlockingQueue<Script>();

	private volatile Thread thread = null;

	private volatile boolean terminated = false;

	// When set, the engine thread ends once the queue is empty.
	private volatile boolean terminateOnIdle = true;

	private boolean closeStreamsOnTerminate = false;

	private OutputStream outputStream = null;

	private OutputStream errorStream = null;

	/** Runs the script's code on the calling thread and gives its value. */
	protected abstract Object execute(Script script) throws Exception;

	public void setEngineDescription(EngineDescription engineDescription) {
		this.engineDescription = engineDescription;
	}

	public EngineDescription getEngineDescription() {
		return engineDescription;
	}

	public void setTerminateOnIdle(boolean terminateOnIdle) {
		this.terminateOnIdle = terminateOnIdle;
	}

	@Override
	public void setCloseStreamsOnTerminate(boolean closeStreams) {
		this.closeStreamsOnTerminate = closeStreams;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void setErrorStream(OutputStream errorStream) {
		this.errorStream = errorStream;
	}

	@Override
	public void addExecutionListener(IExecutionListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeExecutionListener(IExecutionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized void schedule() {
		if (thread != null && thread.isAlive())
			return;
		terminated = false;
		String name = engineDescription != null ? engineDescription.getName() : getClass().getSimpleName();
		thread = new Thread(this::runQueue, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void runQueue() {
		try {
			while (!terminated) {
				Script script = terminateOnIdle ? queue.poll() : queue.take();
				if (script == null)
					break;
				run(script);
			}
		} catch (InterruptedException e) {
			// terminate() interrupts a thread waiting for a script.
		}
	}

	@Override
	public void terminate() {
		terminated = true;
		Thread engineThread = thread;
		if (engineThread != null)
			engineThread.interrupt();
		// Callers waiting for queued scripts get an error instead of waiting for ever.
		Script script;
		while ((script = queue.poll()) != null)
			script.getResult().setException(new IllegalStateException("Script engine terminated"));
		if (closeStreamsOnTerminate) {
			close(outputStream);
			close(errorStream);
		}
	}

	/**
	 * Starts the engine thread again when it has ended without terminate() (idle, or died).
	 */
	public void checkState() {
		Thread engineThread = thread;
		if (!terminated && engineThread != null && !engineThread.isAlive())
			schedule();
	}

	/** Queues the script for the engine thread. */
	protected ScriptResult executeAsync(Script script) {
		queue.add(script);
		return script.getResult();
	}

	/**
	 * Runs the script and returns when it has ended. On the engine thread, or with no engine
	 * thread running, it runs on the calling thread; else it is queued, and a UI thread keeps
	 * dispatching its events meanwhile, so that the script may use Display.syncExec.
	 */
	protected ScriptResult executeSync(Script script) {
		Thread engineThread = thread;
		if (engineThread == null || !engineThread.isAlive() || Thread.currentThread() == engineThread) {
			run(script);
			return script.getResult();
		}
		queue.add(script);
		ScriptResult result = script.getResult();
		Display display = findDisplay();
		try {
			while (!result.isReady()) {
				if (!engineThread.isAlive() && queue.remove(script))
					run(script);
				else if (display == null || display.isDisposed())
					result.waitForResult(10);
				else if (!display.readAndDispatch())
					result.waitForResult(10);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}

	/**
	 * Runs the script on the calling thread and returns when it has ended, so that code the script
	 * runs in turn (a parameter's trigger setting another parameter) stays on that thread too. The
	 * execution listeners are not told: injected code is a part of what runs it, not a script of its own.
	 */
	protected ScriptResult inject(Script script) {
		evaluate(script);
		return script.getResult();
	}

	private static Display findDisplay() {
		try {
			return Display.findDisplay(Thread.currentThread());
		} catch (LinkageError e) {
			// No SWT on this class path: nothing to dispatch.
			return null;
		}
	}

	private void run(Script script) {
		notifyListeners(script, IExecutionListener.SCRIPT_START);
		evaluate(script);
		notifyListeners(script, IExecutionListener.SCRIPT_END);
	}

	private void evaluate(Script script) {
		try {
			script.getResult().setResult(execute(script));
		} catch (Throwable e) {
			logger.error("Script \"" + script.getCode() + "\" failed: " + e.getMessage());
			script.getResult().setException(e);
		}
	}

	private void notifyListeners(Script script, int status) {
		for (IExecutionListener listener : listeners) {
			try {
				listener.notify(this, script, status);
			} catch (RuntimeException e) {
				logger.error("Execution listener failed: " + e.getMessage());
			}
		}
	}

	private static void close(OutputStream stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			logger.error("Close script engine stream error.");
		}
	}
}
