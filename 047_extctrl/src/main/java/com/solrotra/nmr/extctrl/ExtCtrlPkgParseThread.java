/*
 * A polling thread that takes received packages from the IExtCtrlSocket service about every 5 ms
 * and dispatches them by package type. Types 1, 4, 6, 7 and 8 read a sample number and pass it to
 * the matching IAutomationInterface handler. If that service is missing for a request-inject or
 * finish-eject package, the thread sends a reject-inject for the sample through the registered
 * IExtCtrl service. Every service is looked up for a single use and then released.
 */
package com.solrotra.nmr.extctrl;

import com.solrotra.nmr.common.interfaces.IAutomationInterface;
import com.solrotra.nmr.consolecomm.interfaces.IExtCtrl;
import com.solrotra.nmr.consolecomm.interfaces.IExtCtrlSocket;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlCmdPackage;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlPackageBase;
import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * External control package parse class
 * 
 * @see ExtCtrlPackageBase
 * @see IExtCtrlSocket
 * @see IAutomationInterface
 */
public class ExtCtrlPkgParseThread extends Thread {
	final Logger logger = LoggerFactory.getLogger("extctrl");
	
	BundleContext context = null;
	/**
	 * close writes this flag and the run loop checks it before each poll.
	 */
	boolean stop = false;
	public ExtCtrlPkgParseThread(BundleContext context)
	{
		this.context=context;
	}
	
	public void close()
	{
		stop = true;
	}
	
	@Override
	public void run() {
		// The flag is reset when run begins, so only a close() made after the thread has started
		// ends the loop.
		stop = false;
		while(!stop)
		{
			// A null result means no package arrived or the socket service is missing. The loop
			// keeps polling in either case.
			ExtCtrlPackageBase pkg=getServerPkg();
			if(pkg!=null)
			{
				handlePkg(pkg);
			}
			
			try
			{
				// Interrupting the thread during this pause ends it immediately, apart from
				// close().
				sleep(5);
			}catch(InterruptedException e)
			{
				logger.info("exit from PkgParseThread");
				return;
			}
		}
	}
	
	private void handlePkg(ExtCtrlPackageBase pkg)
	{
		try{
			// Types outside 1 to 8 are ignored. A package of another subclass cast to
			// ExtCtrlCmdPackage throws, and the catch below logs it, so one bad package does not
			// end the thread.
			int cmdType=pkg.getPkgType();
			// 1..4: request/accept/reject/finish inject, 5..8: request/accept/reject/finish eject
			switch(cmdType)
			{
			case 1:
				System.out.println("handle REQUEST_INJECT");
				parseRequestInjectPkg((ExtCtrlCmdPackage)pkg);
				break;
			case 2:
				parseAcceptInjectPkg((ExtCtrlCmdPackage)pkg);
				break;
			case 3:
				parseRejectInjectPkg(pkg);
				break;
			case 4:
				System.out.println("handle FINISH_INJECT");
				parseFinishInjectPkg((ExtCtrlCmdPackage)pkg);
				break;
			case 5:
				parseRequestEjectPkg((ExtCtrlCmdPackage)pkg);
				break;
			case 6:
				parseAcceptEjectPkg((ExtCtrlCmdPackage)pkg);
				break;
			case 7:
				parseRejectEjectPkg((ExtCtrlCmdPackage)pkg);
				break;
			case 8:
				parseFinisheEjectPkg((ExtCtrlCmdPackage)pkg);
				break;
			}
		}catch(Exception e)
		{
			// Only the message is logged, and the loop then goes on to the next poll.
			logger.error(e.getMessage());
		}
	}
	
	private void parseFinisheEjectPkg(ExtCtrlCmdPackage pkg)
	{
		System.out.println("parseFinisheEjectPkg...");
		
		if(pkg == null)
		{
			logger.error("pkg == null");
			return;
		}
		
		byte[] dataByt=pkg.getData(pkg);
		// The sample number is the first data byte read as a signed byte, so the value 200 becomes
		// -56 (200 - 256). An empty array throws here, and handlePkg catches and logs it.
		int sampleNo=dataByt[0];
		System.out.println("sampleNo:"+sampleNo);
		
		ServiceReference ref= context.getServiceReference(IAutomationInterface.class.getName());
		if(ref == null)
		{
			logger.error("ref == null");
			// When no automation service is available, the finished eject is answered with a
			// reject-inject for the same sample.
			this.rejectInject(sampleNo);
			return;
		}
		IAutomationInterface automationInterface  = (IAutomationInterface) context.getService(ref);
		if(automationInterface == null)
		{
			context.ungetService(ref);
			logger.error("automationInterface == null");
			this.rejectInject(sampleNo);
			return;
		}
				
		// The service is released only after its handler returns.
		automationInterface.handleEjectDone(sampleNo);
		context.ungetService(ref);
	}
	
	private void parseRejectEjectPkg(ExtCtrlCmdPackage pkg)
	{
		logger.info("parseAcceptEjectPkg...");
		if(pkg == null)
		{
			logger.error("pkg == null");
			return;
		}
		byte[] dataByt=pkg.getData(pkg);
		int sampleNo=dataByt[0];
		System.out.println("sampleNo:"+sampleNo);
		
		ServiceReference ref= context.getServiceReference(IAutomationInterface.class.getName());
		if(ref == null)
		{
			logger.error("ref == null");			
			return;
		}
		IAutomationInterface automationInterface  = (IAutomationInterface) context.getService(ref);
		if(automationInterface == null)
		{
			context.ungetService(ref);
			logger.error("automationInterface == null");
			
			return;
		}
				
		// Unlike the inject paths, a missing automation service here sends no reply.
		automationInterface.handleRejectEject(sampleNo);
		context.ungetService(ref);
	}
	
	private void parseAcceptEjectPkg(ExtCtrlCmdPackage pkg)
	{
		if(pkg == null)
		{
			logger.error("pkg == null");
			return;
		}
		
		byte[] dataByt=pkg.getData(pkg);
		int sampleNo=dataByt[0];
		System.out.println("sampleNo:"+sampleNo);
		
		ServiceReference ref= context.getServiceReference(IAutomationInterface.class.getName());
		if(ref == null)
		{
			logger.error("ref == null");
			
			return;
		}
		IAutomationInterface automationInterface  = (IAutomationInterface) context.getService(ref);
		if(automationInterface == null)
		{
			context.ungetService(ref);
			logger.error("automationInterface == null");
			
			return;
		}
				
		automationInterface.handleAcceptEject(sampleNo);
		context.ungetService(ref);
	}
	
	private void parseRequestEjectPkg(ExtCtrlCmdPackage pkg)
	{
	}
	
	private void parseFinishInjectPkg(ExtCtrlCmdPackage pkg)
	{
		if(pkg == null)
		{
			return;
		}
		
		byte[] dataByt=pkg.getData(pkg);
		int sampleNo=dataByt[0];
		System.out.println("FinishInject sampleNo:"+sampleNo);
		
		ServiceReference ref= context.getServiceReference(IAutomationInterface.class.getName());
		if(ref == null)
		{
			logger.error("ref == null");
			
			return;
		}
		IAutomationInterface automationInterface  = (IAutomationInterface) context.getService(ref);
		if(automationInterface == null)
		{
			context.ungetService(ref);
			logger.error("automationInterface == null");
			
			return;
		}
				
		automationInterface.handleInjectDone(sampleNo);
		context.ungetService(ref);
	}
	
	private void parseRejectInjectPkg(ExtCtrlPackageBase pkg)
	{
		System.out.println("parseRejectInjectPkg :RejectInject");
	}
	
	private void parseAcceptInjectPkg(ExtCtrlCmdPackage pkg)
	{
	}
	
	private void parseRequestInjectPkg(ExtCtrlCmdPackage pkg)
	{
		if(pkg == null)
		{
			logger.info("parseRequestInjectPkg...");
			
			return;
		}
		
		byte[] dataByte=pkg.getData(pkg);
		// This is the only parser that checks for a null data array before reading the first byte.
		if(dataByte == null)
		{
			logger.error("dataByte == null");
			
			return;
		}

		int sampleNo=dataByte[0];
		logger.info("parseRequestInjectPkg sampleNo:"+sampleNo);
		
		ServiceReference ref= context.getServiceReference(IAutomationInterface.class.getName());
		if(ref == null)
		{
			// The sample is rejected back to the external controller before the error is logged.
			this.rejectInject(sampleNo);
			logger.error("ref == null");
			
			return;
		}
		IAutomationInterface automationInterface  = (IAutomationInterface) context.getService(ref);
		if(automationInterface == null)
		{
			context.ungetService(ref);
			logger.error("automationInterface == null");
			
			this.rejectInject(sampleNo);
			
			return;
		}
				
		// While the automation service is present, this path sends no reply from this thread.
		automationInterface.handleRequestInject(sampleNo);
		context.ungetService(ref);
	}
	
	/**
	 * Sends a reject-inject through the IExtCtrl service, which is the ExtCtrl that Activator
	 * registers. If that service is not registered it returns without logging. Any exception is
	 * logged together with the sample number.
	 */
	public void rejectInject(int sampleNo)
	{
		ServiceReference ref=null;
		try
		{
			 ref= context.getServiceReference(IExtCtrl.class.getName());
			if(ref == null)
			{
				return;
			}
			IExtCtrl extCtrlService=(IExtCtrl)context.getService(ref);
			if(extCtrlService == null)
			{
				logger.error("extCtrlService == null");
				context.ungetService(ref);
				return;
			}
			extCtrlService.rejectInject(sampleNo);
			context.ungetService(ref);
		}catch(Exception e)
		{
			logger.error(e.getMessage());
			logger.error("Failed to reject inject("+sampleNo+")");
		}
	}
	
	/**
	 * Sends an accept-inject through the IExtCtrl service and logs whether the socket accepted the
	 * package.
	 */
	public void acceptInject(int sampleNo)
	{
		ServiceReference ref=null;
		try
		{
			 ref= context.getServiceReference(IExtCtrl.class.getName());
			if(ref == null)
			{
				return;
			}
			IExtCtrl extCtrlService=(IExtCtrl)context.getService(ref);
			if(extCtrlService == null)
			{
				logger.error("extCtrlService == null");
				context.ungetService(ref);
				return;
			}
			if(extCtrlService.acceptInject(sampleNo))
			{
				logger.info("Accept inject("+sampleNo+").");
			}else
			{
				logger.error("Failed to accept inject("+sampleNo+").");
			}
			context.ungetService(ref);
		}catch(Exception e)
		{
			logger.error(e.getMessage());
			logger.error("Failed to accept inject("+sampleNo+")");
		}
	}
	/**
	 * Get a package from receive packages of external controller socket server.
	 * @return The received package, or null if there is none.
	 */
	private ExtCtrlPackageBase getServerPkg()
	{
		// When the socket service is missing, an error is logged on every poll, roughly every 5
		// ms.
		ServiceReference ref= context.getServiceReference(IExtCtrlSocket.class.getName());
		if(ref == null)
		{
			logger.error("ref == null");
			
			return null;
		}
		IExtCtrlSocket sockService=(IExtCtrlSocket)context.getService(ref);
		if(sockService == null)
		{
			logger.error("sockService == null");
			context.ungetService(ref);
			return null;
		}
		Object obj=sockService.getReceivePkg();
		context.ungetService(ref);
		
		if(obj != null)
		{
			// Objects of any other type are not dispatched, and null is returned for them.
			if(obj instanceof ExtCtrlPackageBase)
			{
				return (ExtCtrlPackageBase)obj;
			}
		}
		return null;
	}
}
