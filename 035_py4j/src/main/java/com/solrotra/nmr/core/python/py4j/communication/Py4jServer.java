/*
 * Singleton that launches a Python child process running the bundled py4jServer.py and links the
 * two runtimes with a py4j ClientServer. start picks a free Java port and starts Python with the
 * JVM pid and that port. It then reads Python's merged output on a single daemon thread until a
 * PYTHON_PORT= line reveals Python's port, and builds the ClientServer and an IPythonExecutor
 * proxy from the two ports. Output lines go to the StyledText given to setResultText, or to the
 * log when none is set. close reverses start: it shuts the ClientServer down, asks Python to stop,
 * then escalates to killing the process.
 */
package com.solrotra.nmr.core.python.py4j.communication;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.python.py4j.interfaces.IPythonExecutor;
import com.solrotra.nmr.core.python.py4j.util.Py4jPortUtil;
import com.solrotra.nmr.core.python.py4j.util.PyUtil;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

import py4j.ClientServer;
import py4j.GatewayServer;

public class Py4jServer {

	private ClientServer clientServer = null;
	
	private IPythonExecutor pythonExecutor = null;
	
	/**
	 * When null, each line of Python output goes to NMRLog instead of the widget.
	 */
	private StyledText resultText = null;
	
	/**
	 * Recreated by each start and shut down by close; it runs the loop that reads Python's output.
	 */
	private ExecutorService streamHandler = null;
	
	private StringBuffer outputBuffer = new StringBuffer();
	
	private Process pythonProcess = null;
	
	/**
	 * Only a line exactly equal to this text gets the separate, coloured end marker in the widget.
	 */
	private static final String Process_Finished = "Process finished with exit code 0";
	
	private static Py4jServer instance = new Py4jServer();
	
	private Py4jServer() {
		
	}

	public static Py4jServer getInstance() {
		return instance;
	}

	private void initData() {
		// Daemon thread, so a reader blocked on Python's output does not keep the JVM alive.
		streamHandler = Executors.newSingleThreadExecutor(target -> {
			Thread thread = new Thread(target);
			thread.setDaemon(true);
			return thread;
		});
	}
	
	public void start() {
		try {
            //Step 1: Initializing data
            initData();

            //Step 2: Getting a free Py4j port for the Java process
            int freeJavaPort = Py4jPortUtil.getFreePort(Py4jPortUtil.getJavaPy4jPortFromFile());
            System.out.println("Py4j Port of Java: " + freeJavaPort);

            //Step 3: Creating and starting the Python process
            int pythonPort = createAndStartPythonProcess(freeJavaPort);
            // -1 means the Python process could not be started or never reported its port in time.
            if (pythonPort == -1) {
                 NmrLog4j.log().error("Failed to connect server of Py4j from Java!");
                 NMRLog.error("Failed to connect server of Py4j from Java!");
                return;
            }

            //Step 4: Creating the ClientServer object for communication between Java and Python
            clientServer = new ClientServer(freeJavaPort, GatewayServer.defaultAddress(), 
                    pythonPort, GatewayServer.defaultAddress(), 
                    0, 0, ServerSocketFactory.getDefault(), SocketFactory.getDefault(), null);
            
            if (clientServer == null ) {
                NmrLog4j.log().error("ClientServer of Py4j is null!");
				NMRLog.error("Fail to connect server of Py4j from Java!");
                return;
            }
            
            //Step 5: Creating the entry point of python for communication between Java and Python
            pythonExecutor = (IPythonExecutor) clientServer.getPythonServerEntryPoint(new Class[] {IPythonExecutor.class});

            //Step 6: Executing the custom code for adding python path of example file.
            String pyexamplePath = SystemPathManager.getPyExamplePath().getAbsolutePath().toString();
            // Escapes the path for a single-quoted Python literal, e.g. C:\data\ex becomes
            // C:\\data\\ex, so Python does not read the backslashes as escapes.
            String pathForPython = pyexamplePath.replace("\\", "\\\\").replace("'", "\\'");
            String pythonCode = "import sys\nsys.path.append('" + pathForPython + "')";
            
            pythonExecutor.runCode(pythonCode);
        } catch (Exception e) {
		     NmrLog4j.log().error("ClientServer of Py4j is null!");
             NMRLog.error("Fail to connect server of Py4j from Java!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the port Python reports on its output, or -1 on a missing script URL, an I/O failure
	 * or a 10-second timeout.
	 */
	private int createAndStartPythonProcess(int javaServerPort) throws InterruptedException {
		try {
		    URL initialUrl = this.getClass().getResource("/py4j");
		    // toFileURL gives a file-system location for the bundle's /py4j folder, so the
		    // external interpreter can open py4jServer.py from disk.
		    URL fileUrl = FileLocator.toFileURL(initialUrl);
		    if (fileUrl == null) {
		        NmrLog4j.log().error("Get original path failed!");
		        return -1;
		    }
		    File pythonFileRootPath = new File(fileUrl.getPath());
		    File pythonExecutorFilePath = new File(pythonFileRootPath, "py4jServer.py");
		    
		    String pyHome = PyUtil.getPythonHome();
		    File pythonExeFilePath = null;
		    // On Linux the interpreter is bin/python3.6 under the Python home; every other OS uses
		    // python.exe directly under it.
		    if (System.getProperty("os.name").toLowerCase().contains("linux")) {
		        pythonExeFilePath = new File(pyHome, "bin/python3.6");
		    }
            else
			{
				pythonExeFilePath = new File(pyHome, "python.exe");
			}

            
            String jvmName = ManagementFactory.getRuntimeMXBean().getName();
            
            // Takes the part of the runtime name before '@' as the pid; a non-numeric value throws
            // NumberFormatException, which falls through to start's catch.
            long parentPid = Long.parseLong(jvmName.split("@")[0]);
            System.out.println("Java PID = " + parentPid);
		    // -u keeps Python's output unbuffered so the PYTHON_PORT line arrives at once; the pid
		    // and Java port are passed as plain arguments.
		    ProcessBuilder processBuilder = new ProcessBuilder(pythonExeFilePath.getAbsolutePath(), "-u", 
		            pythonExecutorFilePath.getAbsolutePath(), String.valueOf(parentPid), String.valueOf(javaServerPort));
            //print sub process error information to result window.
            processBuilder.redirectErrorStream(true);
    		Map<String, String> env = processBuilder.environment();
            //set the I/O encoding of the python process.
            env.put("PYTHONIOENCODING", "UTF-8");
            pythonProcess = processBuilder.start();
                
		    // These three are shared between the reader thread and the thread waiting below.
		    AtomicInteger pythonPortRef = new AtomicInteger(-1);
		    AtomicBoolean signalled = new AtomicBoolean(false);
		    CountDownLatch portsReadyLatch = new CountDownLatch(1);
		    CompletableFuture.runAsync(() -> {
		        try(BufferedReader reader = new BufferedReader(new InputStreamReader(pythonProcess.getInputStream(), "utf-8"))) {
		            String line;
		            while ((line = reader.readLine()) != null) {
		                showResultToUI(line);
		                if (line.startsWith("PYTHON_PORT=")) {
		                    try {
		                        // For example PYTHON_PORT=25334 yields 25334; compareAndSet keeps
		                        // only the first port reported, and lines that fail to parse are
		                        // ignored.
		                        int p = Integer.parseInt(line.substring("PYTHON_PORT=".length()).trim());
		                        pythonPortRef.compareAndSet(-1, p);
		                    } catch (NumberFormatException ignored) {}
		                }

		                // Only a positive port releases the waiter; signalled makes the latch
		                // count down once even though the loop keeps forwarding later output.
		                if (pythonPortRef.get() > 0) {
		                    if (signalled.compareAndSet(false, true)) {
		                        portsReadyLatch.countDown();
		                    }
		                }
		            }
		        } catch (IOException e) {
		            System.err.println("Failed to read the output stream: " + e.getMessage());
		            e.printStackTrace();
		        }
		    }, streamHandler);

		    // If Python exits without printing a port, the latch never opens and this wait runs
		    // the full 10 seconds.
		    boolean getPort = portsReadyLatch.await(10, TimeUnit.SECONDS);
		    if (!getPort) {
                System.err.println("Failed to get the py4j server port of python!");
		        pythonProcess.destroyForcibly();
		        return -1;
		    }

		    return pythonPortRef.get();
		} catch (IOException e) {
		    NmrLog4j.log().error("Fail to create and start Python process!");
            NMRLog.error("Fail to create and start Python process!");

		    e.printStackTrace();
		    return -1;
		}
	}
	
	/**
	 * Closing the python process and Py4j.
	 */
	public void close() {
		try {
            if (clientServer != null) {
                clientServer.shutdown();
                clientServer = null;
            }
            
            // Runs after the ClientServer shutdown, but stopPythonProcess still needs
            // pythonExecutor, so that field is cleared only afterwards.
            stopPythonProcess();
            pythonProcess = null;
            pythonExecutor = null;

            streamHandler.shutdown();
            streamHandler = null;

        } catch (Exception e) {
            NMRLog.error("Fail to close server of Py4j!");
            e.printStackTrace();
        }
	}
	
	private void stopPythonProcess() {
		if (pythonProcess != null && pythonProcess.isAlive()) {
			// First asks Python to stop itself; an exception here is taken to mean its server is
			// already closed.
			if (pythonExecutor != null) {
				try {
					pythonExecutor.shutdownServer();
				} catch (Exception e) {
					System.out.println("Server from Python has been closed!");
					NmrLog4j.log().info("Server from Python has been closed!");
				}
			}
			
			try {
				// Escalates in steps: wait 1 second, then destroy, then after another second
				// destroyForcibly.
				boolean exited = pythonProcess.waitFor(1, TimeUnit.SECONDS);
				if(!exited) {
					pythonProcess.destroy();
					if(!pythonProcess.waitFor(1, TimeUnit.SECONDS)) {
						pythonProcess.destroyForcibly();
					}
				}
				
			} catch (InterruptedException e) {
				// Restores the interrupt flag, so callers further up can still see the
				// interruption.
				Thread.currentThread().interrupt();
				System.err.println("Interrupted while waiting for the process to end:" + e.getMessage());
				NmrLog4j.log().error("Interrupted while waiting for the process to end!");
			}
		}
	}
	
    private void showResultToUI(String result) {
		if (result == null) {
			return;
		}
		
        if (resultText != null) {
			// The reader runs on a background thread, so widget updates are posted to the SWT UI
			// thread.
			Display.getDefault().asyncExec(() -> {
				if (Process_Finished.equals(result)) {
					resultText.append("\n");
					resultText.append(Process_Finished);
					int endSignlength = Process_Finished.length();
					// After appending, the marker is the last 33 characters; if the text now holds
					// 100 characters, the style starts at 67.
					int endSignStart = resultText.getCharCount() - (endSignlength);
					StyleRange endSignStyleRange = new StyleRange();
					endSignStyleRange.start = endSignStart;
					endSignStyleRange.length = endSignlength;

					endSignStyleRange.foreground = ResourcesBuffer.getColor(0, 0, 128);
					resultText.setStyleRange(endSignStyleRange);
					
					int lineCount = resultText.getLineCount();
					// Scrolls so the last line, holding the end marker, is visible.
					resultText.setTopIndex(lineCount - 1);
				} else {
					resultText.append(result + "\n");
				}
			});
        } else {
			NMRLog.info(result);
        }
	}

	/**
	 * Null until start completes and again after close.
	 */
	public IPythonExecutor getPythonExecutor() {
		return pythonExecutor;
	}
	
	public StringBuffer getOutputBuffer() {
		return outputBuffer;
	}
	
	public void setResultText(StyledText resultText) {
		this.resultText = resultText;
	}
}
