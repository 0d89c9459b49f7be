/*
 * Writes timestamped, levelled lines to the shared console and saves console text to a rotating
 * file. Each level method calls print, which hands the work to the SWT UI thread, picks a colour
 * per level, and empties the console once it holds more than 1500 lines. Emptying the document
 * fires the listener that Activator attaches, which calls logToFile while the old text is still
 * present.
 */
package com.solrotra.nmr.core.syslog;

import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class NMRLog {
	private NMRLog() {
	}

	/**
	 * Only used inside the runnable in print, so every format call runs on the UI thread.
	 */
	final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss SSS");
	final static int maxLineNum = 1500;

	public static void debug(String message) {
		print(LogLevel.DEBUG, message);
	}

	public static void info(String message) {
		print(LogLevel.INFO, message);
	}

	public static void warn(String message) {
		print(LogLevel.WARNING, message);
	}

	public static void error(String message) {
		print(LogLevel.ERROR, message);
	}

	private static void print(final LogLevel logLevel, final String logMessage) {
		// Messages are dropped silently when no workbench is running.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		// asyncExec lets any thread call the level methods; the runnable runs later on the UI
		// thread, where Display.getCurrent is non-null.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageConsole console = ConsoleFactory.getConsole();
				// A new stream per message means its colour applies only to this line; the stream
				// is closed at the end.
				MessageConsoleStream consoleStream = console.newMessageStream();
				Color streamColor = null;
				switch (logLevel) {
				case DEBUG:
					streamColor = Display.getCurrent().getSystemColor(
							SWT.COLOR_BLACK);
					break;
				case INFO:
					streamColor = Display.getCurrent().getSystemColor(
							SWT.COLOR_BLUE);
					break;
				case WARNING:
					streamColor = Display.getCurrent().getSystemColor(
							SWT.COLOR_DARK_RED);
					break;
				case ERROR:
					streamColor = Display.getCurrent().getSystemColor(
							SWT.COLOR_RED);
					break;
				default:
					return;
				}
				consoleStream.setColor(streamColor);

				String date = dateFormat.format(new Date());
				String result = date + " [" + logLevel + "] " + logMessage;

				IDocument document = console.getDocument();
				int lineNum = document.getNumberOfLines();
				// Checked before writing: at 1501 lines the document is emptied, the listener
				// saves the old text first, then a notice line and this message are printed.
				if (lineNum > maxLineNum) {
					document.set("");
					console.clearConsole();
					consoleStream.println(date + " [" + LogLevel.INFO
							+ "] Automatically clear console. Save logs to file.");
				}
				consoleStream.println(result);
				try {
					consoleStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Add a listener to the Document of the console.
	 * When the content of the console will be changed, the listener will be triggered.
	 */
	public static void addDocumentListener(IDocumentListener listener) {
		// Attached to the same document that print empties, so it sees automatic clears as well as
		// clears made by the user.
		MessageConsole console = ConsoleFactory.getConsole();
		IDocument document = console.getDocument();
		document.addDocumentListener(listener);
	}
	
	/**
	 * Persist the current content of the console to the log file
	 * through the method logPersistence.
	 */
	public static void logToFile() {
		MessageConsole console = ConsoleFactory.getConsole();
		IDocument document = console.getDocument();
		logPersistence(document.get());
	}
	
	/**
	 * synchronized so that two saves cannot interleave their writes or rotation on the same file.
	 */
	private static synchronized void logPersistence(String content){
		if (content.trim().isEmpty()) {
			return;
		}
		
		// the path of log directory
		File logsPath = SystemPathManager.getLogsPath();
		if (logsPath == null) {
			return;
		}
		
		// console.txt is moved to console1.txt once it exceeds 50M
		File file = new File(logsPath.getAbsolutePath() + "/console.txt");
		File backupFile = new File(logsPath.getAbsolutePath() + "/console1.txt");
		
		FileOutputStream fop = null;
		
		try {
			if (!file.exists()) {
				file.createNewFile();
			} else if (file.length() > 5 * 10000 * 1000){
				if(backupFile.exists()){
					backupFile.delete();
				}
				file.renameTo(backupFile);			
				file.createNewFile();
			}
	 
			// true = append file
			fop = new FileOutputStream(file, true);
	 
			// get the content in bytes
			byte[] bytes = content.getBytes();
	 
			fop.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// fop is still null if creating the file or opening the stream failed, and then there
			// is nothing to close.
			if (fop != null) {
				try {
					fop.flush();
					fop.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
