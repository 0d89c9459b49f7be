/*
 * Sets up the diagram plug-in when its bundle starts and tears it down when it stops. start
 * creates a DiagramUpdate that subscribes to data and page events. It then restores the
 * recent-history paths from a per-user state file, queues the script module load and registers the
 * two Python command services. stop detaches the same DiagramUpdate and runs a full workspace
 * save. The save lets the recent-history save participant added at start write its state.
 */
package com.solrotra.nmr.process.diagram;

import com.solrotra.nmr.common.interfaces.py.IPyDeptCmd;
import com.solrotra.nmr.common.interfaces.py.IPyDiagramCmd;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.py.PyDeptCmd;
import com.solrotra.nmr.process.diagram.commands.py.PyDiagramCmd;
import com.solrotra.nmr.process.diagram.others.RecentSaveParticipant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.diagram"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * Created in start and used again in stop, so listeners are removed from the same instance
	 * that registered them; it stays null if start never ran.
	 */
	private DiagramUpdate diagUpdate = null;
	
	/**
	 * The constructor
	 */
	public Activator() {
		
	}

	/**
	 * plugin must be assigned before initRecentHistory runs, because that method reaches the state
	 * location through getDefault().
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.diagram bundle");
		super.start(context);
		plugin = this;
		
		diagUpdate = new DiagramUpdate();
		diagUpdate.addFidSpecListener();

		//历史文件
		initRecentHistory();

		//加载Process下的部门信息
		ScriptEngineUtil.executeAsync("loadModule('/Process/Dept');");
		
		// Both services are registered with no properties; OSGi unregisters a bundle's services
		// when the bundle stops, so stop does not remove them itself.
		context.registerService(IPyDiagramCmd.class, new PyDiagramCmd(), null);
		context.registerService(IPyDeptCmd.class, new PyDeptCmd(), null);
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.diagram bundle");
		
		diagUpdate.removeFidSpecListener();
		
		try {
            // A full save (true) calls every registered save participant, including the one added
            // in initRecentHistory, so the recent history is written here.
            ResourcesPlugin.getWorkspace().save(true, null);
        } catch (CoreException e) {
        	NmrDPLog.proLogger().error("Canceled save operation.");
        }
		
		// Cleared before super.stop, so getDefault returns null from this point on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * The participant is registered under PLUGIN_ID. The history file is named after
	 * NmrUser.userId inside the plug-in state location, so each user reads and writes a separate
	 * file. If adding the participant fails, the failure is only logged and the file is still
	 * read.
	 */
	private void initRecentHistory() {
		ISaveParticipant participant = new RecentSaveParticipant();

		try {
            ResourcesPlugin.getWorkspace().addSaveParticipant(PLUGIN_ID, participant);
        } catch (CoreException e) {
        	NmrDPLog.proLogger().error("Fails to add the participant.");
        }
        File stateFile = getDefault().getStateLocation().append(NmrUser.userId).toFile();
        readStateFrom(stateFile);
	}
	
	/**
     * Reads the recent history paths from a file.
     * 
     * @param file the file to read from.
     */
	@SuppressWarnings("resource")
    protected void readStateFrom(File file) {
        // Each line of the file becomes one path passed to NmrHistory. A missing file raises
        // FileNotFoundException, an IOException, so it is logged and the history is left
        // unchanged; an empty file adds nothing. The three streams are closed in separate try
        // blocks so a failure closing one still lets the others close.
        FileInputStream stream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader fileReader = null;
        
        try {
            String line = null;
            stream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(stream, "UTF-8");
            fileReader = new BufferedReader(inputStreamReader);
            while ((line = fileReader.readLine()) != null) {
            	NmrHistory.getInstance().addPath(line, false);
            }
        } catch (IOException e) {
        	NmrDPLog.proLogger().error("Not found recent history file.");
        } finally {
        	if(fileReader != null){
        		try {
        			fileReader.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
        	}
        	
        	if(inputStreamReader != null){
        		try {
        			inputStreamReader.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
        	}
        	
        	if(stream != null){
        		try {
        			stream.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
        	}
        }  
    }
}
