/*
 * Runs NUS reconstruction and controls the external Python process that performs it, using
 * DeepLearningManager as shared state. startToReconstruct loads a workspace, either from a given
 * file or from the active data set, and starts a 2D Reconstruct. It then polls the manager's
 * status every 500 ms until the status reports finish or error, or the timeout passes.
 * startDeepLearningEnv launches the Python script and records the process and a start flag in the
 * manager. stopDeepLearningEnv marks that flag as Start_Error, sends "exit" to the process and
 * destroys it.
 */
package com.solrotra.nmr.process.deplearning.service;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IDeepLearningService;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.deplearning.DeepLearningManager;
import com.solrotra.nmr.process.deplearning.util.Reconstruct;
import com.solrotra.nmr.process.deplearning.util.ResConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

public class DeepLearningService implements IDeepLearningService{
	/**
	 * Passed to each Reconstruct created here; the dialog sets it before each 2D run.
	 */
	private boolean reCalPhaseForF2 = true;

	/**
	 * Returns true only when a 2D reconstruction reports RES_FINISH in time. A missing file, a
	 * read error, a null workspace, a non-2D workspace, a failed start, a timeout or RES_ERROR all
	 * return false. A null or empty filePath means the active workspace and data set ID are used.
	 */
	@Override
	public boolean startToReconstruct(String filePath, int timeOutSec) {
		WorkSpace workSpace = null;
		NmrDataID id = null;
		if(filePath != null && !filePath.isEmpty()) {
			WnmrIn in = new WnmrIn();
			File nmrFile = new File(filePath);
			if(!nmrFile.exists()) {
				NmrDPLog.proLogger().error("the nmrfile is not exists");
				return false;
			}

			try {
				workSpace = in.readWorkSpaceInNmrFile(nmrFile,"", "",false,false);
				id = new NmrDataID(filePath, "/");
			} catch (HDFException e) {
				e.printStackTrace();
				NmrDPLog.proLogger().error("read readWorkSpaceInNmrFile error");
				return false;
			} 
		}else {
			workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
			id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		}

		
		if(workSpace == null) {
			NmrDPLog.proLogger().error("the workSpace is null with "+filePath);
			return false;
		}
		
		// Only 2D data is reconstructed here; other dimensions fall through to the final false.
		if(workSpace.getDimension() == CommonStruct.Dimension.DIM_2) {
			Reconstruct res = new Reconstruct(this.reCalPhaseForF2);
			int count = 0;
			// Reset to RES_START first, so an ERROR or FINISH left over from an earlier run is not taken as this
			// run's result.
			DeepLearningManager.getInstance().setResStatus(ResConstants.RES_START);
			// process only starts the job, and its completion arrives later through the manager's
			// status, which this loop polls.
			if(res.process(workSpace, id)) {
				while(true)
				{
					// Each pass sleeps 500 ms. With timeOutSec 300 the limit is 600, so the loop
					// gives up after about 601 sleeps, roughly 300 seconds.
					if(count++ > (timeOutSec * 2)) {
						if (count >= timeOutSec * 2) {
							NmrDPLog.proLogger().error("reconstruct over time with"+filePath);
							return false;
						}
						return false;
					}
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						NmrDPLog.proLogger().error("Thread.sleep(100); failed");
					}
					if(DeepLearningManager.getInstance().getResStatus() == ResConstants.RES_FINISH) {
						NmrDPLog.proLogger().debug("reconstruct over with"+filePath);
						return true;
					}else if(DeepLearningManager.getInstance().getResStatus() == ResConstants.RES_ERROR) {
						NmrDPLog.proLogger().error("reconstruct error with"+filePath);
						return false;
					}
				}

			}else {
				NmrDPLog.proLogger().error("failed to reconstruct");
				return false;
			}
		}
		
		return false;

	}
	/**
	 * If the manager's flag is already non-negative, that flag is returned and nothing is
	 * launched. Otherwise the method reads PythonHome from pyconfig.ini in the global config
	 * directory and runs data/nus/script/main.py under the system path, with the script directory
	 * as the working directory. It returns -1 if launching throws and 0 otherwise.
	 */
	@Override
	public int startDeepLearningEnv() {
		int startFlag = DeepLearningManager.getInstance().getDeepLearningEnvFlag();
		if(startFlag >= 0 )
		{
			return startFlag;
		}
		String tmp = SystemPathManager.getGlobalConfigPath().getAbsolutePath()+"/pyconfig.ini";
		File destFile = new File(tmp);
		Map<String, String> paraNameExtend = FileOperator.readTxtFile(destFile.getAbsolutePath());
		
		String pythonPathTmp = paraNameExtend.get("PythonHome").trim();
		String pythonPath = "";
		// A PythonHome that starts with "." is resolved against the JVM's working directory.
		if(pythonPathTmp.startsWith("."))
		{
			File fileTemp = new File(pythonPathTmp);
			pythonPath = fileTemp.getAbsolutePath();
		}
		else 
			pythonPath = pythonPathTmp;
			
		Process process = DeepLearningManager.getInstance().getDeepLeatningProcess();
		String destPath = SystemPathManager.getSystemPath().getAbsolutePath();
		File dir = new File(destPath+"/data/nus/script");
		String scriptPath = destPath+"/data/nus/script/main.py";
		
		String osName = System.getProperties().getProperty("os.name");  
	    try 
	    {
	    	if (osName.startsWith("Windows")) {
		        {
		        	// Turns off console QuickEdit for the current user and waits for reg to
		        	// finish, so that clicking in the console window does not pause the running
		        	// script.
		        	String tString = "REG add HKEY_CURRENT_USER\\Console /v QuickEdit /t REG_DWORD /d 0 /f";
					Process regProcess = Runtime.getRuntime().exec(tString, null);
					regProcess.getOutputStream().close();
					regProcess.waitFor();
					regProcess.getInputStream().close();
					regProcess.getErrorStream().close();
					String pyExePath = pythonPath+"/python.exe";
					// cmd /k keeps the console open after the script ends. The outer pair of
					// quotes wraps the whole command, so both quoted paths survive cmd's quote
					// stripping even when they contain spaces.
					String[] cmd = {"cmd", "/k", "\"\""+pyExePath+"\" \""+scriptPath+"\"\""};
					process = Runtime.getRuntime().exec(cmd, null, dir);
					
					// Both output streams are drained on background threads, so a full pipe cannot
					// stall the Python process.
					printMessage(process.getInputStream(), 0);
					printMessage(process.getErrorStream(), 1);
		        }
	    	} else if (osName.startsWith("Linux")) {
	    				// On Linux the interpreter is bin/python3 under PythonHome, and it is run
	    				// directly without a shell.
	    				String pyExePath = pythonPath+"/bin/python3";
	    				String[] cmd = {pyExePath, scriptPath};
	    				process = Runtime.getRuntime().exec(cmd, null, dir);
	    				printMessage(process.getInputStream(), 0);
	    				printMessage(process.getErrorStream(), 1);
	    	}
		} catch (Exception e) {
			return -1;
		}
		// The flag and process are stored only after exec returned without throwing; later calls
		// check this flag before launching again.
		DeepLearningManager.getInstance().setDeepLearningEnvFlag(ResConstants.Start_First);
		DeepLearningManager.getInstance().setDeepLearningPrcess(process);
		return 0;
		
	}
	
	/**
	 * Reads the stream line by line on a new thread until end of stream and discards each line;
	 * leave 1 marks the error stream.
	 */
	private static void printMessage(final InputStream input,final int leave) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader bf = new BufferedReader(new InputStreamReader(input));
                String line = null;
                try 
                {
                    while ((line = bf.readLine()) != null) 
                    {
                    	if(leave == 1 )
                    	{
                    		if(line.contains("Using TensorFlow backend"))
                    		{
                    			
                    		}
                    	}
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
	/**
	 * Acts only when the flag is non-negative, and sets it to Start_Error before shutting down. If
	 * a process is stored, "exit" is written to its stdin before destroy. Any exception is
	 * swallowed.
	 */
	@Override
	public void stopDeepLearningEnv() {
		try {
			if(DeepLearningManager.getInstance().getDeepLearningEnvFlag() >= 0 )
			{
				DeepLearningManager.getInstance().setDeepLearningEnvFlag(ResConstants.Start_Error);
				Process process = DeepLearningManager.getInstance().getDeepLeatningProcess();
				if(process != null)
				{
					Thread.sleep(10);
					OutputStream iStream = process.getOutputStream();;
					Writer writer = new OutputStreamWriter(iStream);
					writer.write("exit");
					writer.flush();
					process.destroy();
				}
			}
		} catch (Exception e) {
		}
	}
	public boolean isReCalPhaseForF2() {
		return reCalPhaseForF2;
	}
	public void setReCalPhaseForF2(boolean reCalPhaseForF2) {
		this.reCalPhaseForF2 = reCalPhaseForF2;
	}
}
