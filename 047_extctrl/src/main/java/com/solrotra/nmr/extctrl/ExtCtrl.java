/*
 * Implements IExtCtrl by building an ExtCtrlCmdPackage for each inject or eject request, reply or
 * completion, and queuing it on the registered IExtCtrlSocket service. The same service is used to
 * start and close the socket server and client. Every call looks the service up through the bundle
 * context, uses it, and releases it with ungetService, so no service object is held between calls.
 * The class also owns the thread that parses incoming packages.
 */
package com.solrotra.nmr.extctrl;

import com.solrotra.nmr.consolecomm.interfaces.IExtCtrl;
import com.solrotra.nmr.consolecomm.interfaces.IExtCtrlSocket;
import com.solrotra.nmr.extctrl.protocol.ExtCtrlCmdPackage;
import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * @see com.solrotra.nmr.consolecomm.interfaces.IExtCtrl
 */
public class ExtCtrl implements IExtCtrl {
	private Logger logger = LoggerFactory.getLogger("extctrl");
	
	private ExtCtrlPkgParseThread pkgParseThread = null;
	/**
	 * This is the context passed to the constructor. When it is null, every method that needs a
	 * service logs an error and returns false.
	 */
	private BundleContext context = null;
	public ExtCtrl(BundleContext context) {
		this.context = context;
	}
	
	/**
	 * Each of the eight sample methods follows the same steps: it builds a fresh package, fills it
	 * for the sample number, and returns the result of addClientPackage. A false result means
	 * either that the socket service was unreachable or that the socket refused the package.
	 */
	public boolean requestInject(int sampleNo) {
		ExtCtrlCmdPackage cmdPackage = new ExtCtrlCmdPackage();
		cmdPackage.fillRequestInjectPkg(sampleNo);
		return addClientPackage(cmdPackage);
	}

	public boolean requestEject(int sampleNo) {
		ExtCtrlCmdPackage cmdPackage = new ExtCtrlCmdPackage();
		cmdPackage.fillRequestEjectPkg(sampleNo);
		return addClientPackage(cmdPackage);
	}
	
	@Override
	public boolean acceptInject(int sampleNo) {
		ExtCtrlCmdPackage cmdPackage = new ExtCtrlCmdPackage();
		cmdPackage.fillAcceptInjectPkg(sampleNo);
		return addClientPackage(cmdPackage);
	}

	@Override
	public boolean rejectInject(int sampleNo) {
		ExtCtrlCmdPackage cmdPackage = new ExtCtrlCmdPackage();
		cmdPackage.fillRejectInject(sampleNo);
		return addClientPackage(cmdPackage);
	}

	public boolean acceptEject(int sampleNo) {
		ExtCtrlCmdPackage cmdPackage = new ExtCtrlCmdPackage();
		cmdPackage.fillAcceptEjectPkg(sampleNo);
		return addClientPackage(cmdPackage);
	}

	public boolean rejectEject(int sampleNo) {
		ExtCtrlCmdPackage cmdPackage = new ExtCtrlCmdPackage();
		cmdPackage.fillRejectEject(sampleNo);
		return addClientPackage(cmdPackage);
	}

	public boolean InjectDone(int sampleNo) {
		ExtCtrlCmdPackage cmdPackage = new ExtCtrlCmdPackage();
		cmdPackage.fillInjectDone(sampleNo);
		return addClientPackage(cmdPackage);
	}

	public boolean ejectDone(int sampleNo) {
		ExtCtrlCmdPackage cmdPackage = new ExtCtrlCmdPackage();
		cmdPackage.fillEjectDone(sampleNo);
		return addClientPackage(cmdPackage);
	}
	
	/**
	 * @see IExtCtrlSocket#addClientPkg(Object)
	 */
	public boolean addClientPackage(Object pkg)
	{
		if(context == null)
		{
			logger.error("Activator.getContext() == null");		
			return false;
		}		
		
		// The socket service is looked up again on every call. If none is registered, the package
		// is dropped and the method returns false.
		ServiceReference reference=context.getServiceReference(IExtCtrlSocket.class.getName());
		if(reference == null)
		{			
			logger.error("reference == null");
			return false;
		}
		
		IExtCtrlSocket service=(IExtCtrlSocket) context.getService(reference);
		if(service == null)
		{
			logger.error("service == null");
			// Each getService call is matched by an ungetService before any return that follows
			// it.
			context.ungetService(reference);
			return false;
		}
		// The return value is whatever the socket service reports for queuing the package.
		boolean isSucceed=service.addClientPkg(pkg);
		context.ungetService(reference);
		return isSucceed;
	}
	
	/**
	 * Start external control package parse thread
	 */
	public void startExtCtrlPkgParseThread()
	{	
		// Each call creates a new thread over the same context and replaces this field.
		// stopExtCtrlPkgParseThread therefore closes only the thread stored last.
		pkgParseThread=new ExtCtrlPkgParseThread(context);
		pkgParseThread.start();
	}
	
	/**
	 * stop external control package parse thread
	 */
	public void stopExtCtrlPkgParseThread()
	{
		if(pkgParseThread!=null)
		{
			// close only raises the thread's stop flag. This method returns without waiting for
			// the thread to end.
			pkgParseThread.close();
		}
	}
	
	/**
	 * A true result only means the socket service was found. Nothing reported by
	 * service.startServer is checked.
	 */
	public boolean startServer(String serverIp,int serverPort)
	{
		if(context == null)
		{
			logger.error("Activator.getContext() == null");
			return false;
		}
		
		ServiceReference reference=context.getServiceReference(IExtCtrlSocket.class.getName());
		if(reference == null)
		{			
			logger.error("reference == null");
			return false;
		}
		
		IExtCtrlSocket service=(IExtCtrlSocket) context.getService(reference);
		if(service == null)
		{
			logger.error("service == null");
			context.ungetService(reference);
			return false;
		}
		
		service.startServer(serverIp, serverPort);
		context.ungetService(reference);
		
		return true;
	}
	
	public boolean startClient(String clientIp,int clientPort)
	{
		if(context == null)
		{
			logger.error("Activator.getContext() == null");
			return false;
		}
		
		ServiceReference reference=context.getServiceReference(IExtCtrlSocket.class.getName());
		if(reference == null)
		{			
			logger.error("reference == null");
			return false;
		}
		
		IExtCtrlSocket service=(IExtCtrlSocket) context.getService(reference);
		if(service == null)
		{
			logger.error("service == null");
			context.ungetService(reference);
			return false;
		}
		
		service.startClient(clientIp, clientPort);
		context.ungetService(reference);
		
		return true;
	}
	
	public boolean startOrStopExtCtrlSocket(boolean isStartSocket,String clientIp,
			int clientPort,String serverIp,int serverPort)
	{
		// The return values of startServer and startClient are not used here. This branch returns
		// true even if both of them logged an error and returned false.
		if(isStartSocket)
		{
			//Start socket server and client
			startServer(serverIp,serverPort);
			// The server is started before the client.
			startClient(clientIp,clientPort);
		}else
		{
			//Stop socket server and client
			if(context == null)
			{
				logger.error("Activator.getContext() == null");
				return false;
			}
			
			ServiceReference reference=context.getServiceReference(IExtCtrlSocket.class.getName());
			if(reference == null)
			{			
				logger.error("reference == null");
				return false;
			}
			
			IExtCtrlSocket service=(IExtCtrlSocket) context.getService(reference);
			if(service == null)
			{
				logger.error("service == null");
				context.ungetService(reference);
				return false;
			}
			
			// The server is closed before the client, and both use one service lookup.
			service.closeServer();
			service.closeClient();
			
			context.ungetService(reference);
		}
		return true;
	}
}
