/*
 * Repeatedly uploads spectrum info and the experiment list to the remote monitoring server until
 * setStop(true). The two uploads are independent, and each runs only when its string is non-empty.
 * Between passes the thread waits the configured interval in 1 s steps, so a stop can take up to
 * about a second to take effect.
 */
package com.solrotra.nmr.ui_webserver.exp;

import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.common.rtinfo.RTInfo;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_webserver.constant.Constant;
import com.solrotra.nmr.ui_webserver.utils.UploadUtil;
import com.solrotra.nmr.ui_webserver.utils.WebServerUtil;

import org.slf4j.Logger;

/**
 * 功能描述：RemoteMonitor同步实验线程
 */
public class RemoteMonitorThread extends Thread {
	private static Logger log = LoggerFactory.getLogger(RemoteMonitorThread.class);
	public volatile boolean isStop = false;

	public RemoteMonitorThread() {

	}

	@Override
	public void run() {
		while (true) {
			if (isStop)
				return;

			try {
				log.debug("RemoteMonitorThread");
				String specInfo = WebServerUtil.getSpecInfo();
				ExpInfo  info = RTInfo.getInstance().getExpInfo();
				// false here, where GxPExpThread passes true, selects the list variant for remote
				// monitoring.
				String expList = WebServerUtil.getExpListInfo(info, false);
				if (specInfo != null && !specInfo.isEmpty()) {
					UploadUtil.uploadSpec(WebServerConstants.SERVER_NAME_REMOTEMONITOR,
							Constant.UPLOAD_SPEC_URL, specInfo);
				}
				if (expList != null && !expList.isEmpty()) {
					UploadUtil.uploadExpinfo(WebServerConstants.SERVER_NAME_REMOTEMONITOR,
							Constant.UPLOAD_EXPINFO_URL, expList);
				}

			} catch (Exception e) {
				// A failed upload is only printed; the wait below still runs, and the next pass
				// tries again.
				e.printStackTrace();
			} finally {
				try {
					// 获取同步时间间隔
					String intervalTime = WebServerManagement.getInstance()
							.getWebServerParam(WebServerConstants.SERVER_NAME_REMOTEMONITOR,
									WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME);
					if (intervalTime == null || intervalTime.isEmpty()) {
						intervalTime = "10";
					}
					// Interval in whole seconds, read again on every pass, so a changed setting
					// applies from the next wait.
					int time = Integer.parseInt(intervalTime);
					//程序休眠
					while (time > 0) {
						if (isStop)
							return;
						time--;
						RemoteMonitorThread.sleep(1000);
					}
				} catch (Exception e) {
					// A non-numeric interval lands here with no wait, so passes follow one another
					// without pause.
					log.error(e.getMessage());
				}
			}
		}
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
}
