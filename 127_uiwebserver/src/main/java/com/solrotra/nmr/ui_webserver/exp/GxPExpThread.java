/*
 * Periodically sends the current experiment list to the GxP server and then processes pending
 * experiments for this host, until setStop(true). Each pass reads the live ExpInfo from RTInfo and
 * builds the list with WebServerUtil, passing true as the second argument. The list is uploaded
 * only when non-empty. The thread then waits the GxP interval from WebServerManagement, checking
 * the stop flag every 100 ms so that a stop takes effect quickly. checkPermisService looks up an
 * IUserPermissions service through the common bundle's context and keeps it in static fields; run
 * does not call it.
 */
package com.solrotra.nmr.ui_webserver.exp;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.common.rtinfo.RTInfo;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_webserver.constant.Constant;
import com.solrotra.nmr.ui_webserver.utils.UploadUtil;
import com.solrotra.nmr.ui_webserver.utils.WebServerUtil;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * GxP实验信息上送线程
 */
public class GxPExpThread extends Thread {
	Logger logger = LoggerFactory.getLogger(GxPExpThread.class);
	private static ServiceReference permisRef = null;
	private static IUserPermissions permisService = null;
	
	/**
	 * Volatile so setStop from another thread is seen both at the loop top and inside the wait.
	 */
	public volatile boolean isStop = false;	

	
	public GxPExpThread() {
		
	}
	
	public void run() {

			System.out.println("GxPThread Start");
			logger.debug("GxPThread Start");
			while (true) {
				if (isStop) {
					System.out.println("GxPThread Stop");
					logger.debug("GxPThread Stop");
					return;
				}
				try {
					ExpInfo  info = RTInfo.getInstance().getExpInfo();
					
					String expList = WebServerUtil.getExpListInfo(info, true);
					if (expList != null && !expList.isEmpty()) {
						UploadUtil.uploadExpinfo(WebServerConstants.SERVER_NAME_GXP,
								Constant.UPLOAD_EXPINFO_GXPURL, expList);
					}
					// Runs on every pass, even when no experiment list was uploaded.
					UploadUtil.processPendingExps(WebServerUtil.getHostId());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {						
						String intervalTime = WebServerManagement.getInstance()
								.getWebServerParam(WebServerConstants.SERVER_NAME_GXP,
										WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME);
						if (intervalTime == null || intervalTime.isEmpty()) {
							// With no configured interval the thread waits 10 seconds.
							intervalTime = "10";
						}
						int time = Integer.parseInt(intervalTime);
						// The interval is in seconds and the wait counts 100 ms steps, so 10
						// seconds becomes 100 sleeps.
						time *= 10;
						while (time > 0) {							
							if (isStop)
								break;							
							time--;
							GxPExpThread.sleep(100);
						}
					} catch (Exception e) {
						// A non-numeric interval lands here and skips the wait entirely, so the
						// next pass starts at once.
						logger.error(e.getMessage());
					}
				}
			}		
	}
	
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}	
	
	/**
	 * Description 获取权限服务
	 */
	public void checkPermisService() {
		// Activator here is the common bundle's class, not this bundle's.
		if (Activator.getContext() == null) {
			logger.error("Failed to get common context.");
			return;
		}
		permisRef = Activator.getContext().getServiceReference(IUserPermissions.class.getName());
		if (permisRef == null) {
			logger.error("Failed to get permission reference!");
			return;
		}
		permisService = (IUserPermissions) Activator.getContext().getService(permisRef);
		if (permisService == null) {
			// Releases the reference when no service object came back; the static fields keep
			// their last values.
			Activator.getContext().ungetService(permisRef);
			return;
		}
	}
}
