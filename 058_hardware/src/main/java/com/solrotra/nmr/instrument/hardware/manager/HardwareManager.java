/*
 * Process-wide singleton that reads firmware image files and forwards upgrade and version-query
 * requests to the IExpCtrlInterf OSGi service. setContext must be called with a BundleContext
 * before any request. Each request method then looks up the service reference, obtains the
 * service, makes one call and releases it with ungetService, returning false at the first missing
 * piece. The methods with a 4Q2 suffix carry the extra type and function numbers used for the Q2
 * console.
 */
package com.solrotra.nmr.instrument.hardware.manager;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class HardwareManager 
{
	private static Logger log = LoggerFactory.getLogger(HardwareManager.class);

	/**
	 * Created lazily by getInstance; the synchronized static method keeps two threads from
	 * building separate instances.
	 */
	private static HardwareManager manager = null;

	/**
	 * Stays null until setContext is called; every request method checks it first and returns
	 * false while it is null.
	 */
	private BundleContext context = null;

	private HardwareManager() 
	{

	}

	public synchronized static HardwareManager getInstance() 
	{
		if (manager == null) 
		{
			manager = new HardwareManager();
		}
		return manager;
	}

	public void setContext(BundleContext context) 
	{
		this.context = context;
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read call. On a missing file or
	 * an I/O error the stack trace is printed and null is returned, and the stream is closed in
	 * finally either way.
	 */
	public byte[] readBinFile(File binFile) 
	{
		FileInputStream fis = null;
		byte[] binData = null;
		try 
		{
			fis = new FileInputStream(binFile);
			int canReadLen = fis.available();
			binData = new byte[canReadLen];
			fis.read(binData);
			return binData;
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		} finally 
		{
			if (fis != null) 
			{
				try 
				{
					fis.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public boolean updateHWFirmware(int hardwareNo, byte[] binData)
	{

		if (context == null) 
		{
			log.error("context  == null");
			return false;
		}

		// Looked up fresh on every call, so a service registered after setContext is still found.
		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) 
		{
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);

		if (expCtrlService == null) 
		{
			log.error("expCtrlService == null");
			return false;
		}

		// False here means the command could not be sent; the reference is released on both
		// outcomes.
		boolean result = expCtrlService.updateHWFirmware(hardwareNo, binData);
		
		if (!result) 
		{
			log.error("can't send updateHWFirmware command");
			context.ungetService(ref);
			return false;
		} 
		
		context.ungetService(ref);

		return true;
	}
	
	public boolean queryVersionNo(int hardwareNo) 
	{

		if (context == null) 
		{
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) 
		{
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);

		if (expCtrlService == null) 
		{
			log.error("expCtrlService == null");
			return false;
		}
		
		boolean result = expCtrlService.queryVersionNo(hardwareNo);
		if (!result) 
		{
			log.error("can't send queryVersionNo command");
			context.ungetService(ref);
			return false;
		} 
		context.ungetService(ref);
		return true;
	}
	 
	public boolean updateHWFirmware4Q2(int type,int hardwareNo,int functionNo, byte[] binFileData)
	{

		if (context == null) 
		{
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) 
		{
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);

		if (expCtrlService == null) 
		{
			log.error("expCtrlService == null");
			return false;
		}

		boolean result = expCtrlService.upgradeHWFirmware4Q2(type, hardwareNo, functionNo, binFileData);
		
		if (!result)
		{
			log.error("can't send updateHWFirmware command");
			context.ungetService(ref);
			return false;
		} 
		
		context.ungetService(ref);

		return true;
	}
	

	/**
	 * Unlike the other three request methods, the result of the service call is not used, so true
	 * only means the service was found and called.
	 */
	public boolean queryVersionNo4Q2(int type,int hardwareNo, int functionNo) 
	{

		if (context == null) 
		{
			log.error("context  == null");
			return false;
		}

		ServiceReference ref = context
				.getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) 
		{
			log.error("ref == null");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context
				.getService(ref);

		if (expCtrlService == null) 
		{
			log.error("expCtrlService == null");
			return false;
		}
		
		expCtrlService.queryVersionNo4Q2(type,hardwareNo,functionNo);
		context.ungetService(ref);
		return true;
	}
	
	
}
