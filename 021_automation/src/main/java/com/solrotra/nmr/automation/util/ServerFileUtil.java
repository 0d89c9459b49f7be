/*
 * Helpers for sending an experiment report to the remote monitor web server. uploadFileToServer
 * prints the experiment's NMR file to a timestamped PDF using the stored print settings. It posts
 * the PDF with the experiment code, this host's ID and the user, then records the outcome in the
 * upload history. getHostId supplies the host ID from the license service registered in OSGi.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.util.WebServerUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;
import com.solrotra.nmr.database.H2.bean.automation.AutoPrint;
import com.solrotra.nmr.database.H2.bean.automation.ExpUploadHistory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ServerFileUtil {

    private static Logger log = LoggerFactory.getLogger(ServerFileUtil.class);
    
    /**
     * Returns "" when the OSGi context, the service reference or the service is unavailable, so
     * callers get an empty string rather than null in those cases.
     */
    public static String getHostId() {
        if (Activator.getOsgiContext() == null) {
            log.error("Failed to get OSGI context.");
            return "";
        }
        
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(IRegistLicense.class.getName());
        if (ref == null) {
            log.error("Failed to get ref.");
            return "";
        }
        
        IRegistLicense service = (IRegistLicense) Activator.getOsgiContext().getService(ref);
        if (service == null) {
            // The reference is released on both paths after getService, including the one where
            // the service came back null.
            Activator.getOsgiContext().ungetService(ref);
            log.error("Failed to get automation service.");
            return "";
        }
        
        String hostid = service.getHardInfo();
        Activator.getOsgiContext().ungetService(ref);
        return hostid;
    }
    
    public static void uploadFileToServer(ExpUploadHistory record) {
        // Builds the file path as directory/name/file, the same layout the history table uses to
        // open an experiment.
        String path = record.getDirectory() + "/" + record.getName() + "/" + record.getFile();
        File nmrFile = new File(path);
        if (!nmrFile.exists()) {
            log.error("Failed to send nmr file to web server, the NMR file does not exist!");
            return;
        }
        
        // The report name is "report_" plus the current time stamped as yyyy-MM-dd_HH-mm-ss to the
        // second, plus ".pdf". It is placed under the application data path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String destFileName = "report_" + sdf.format(new Date()) + ".pdf";
        File destFile = new File(ConfigFileManager.getAppDataSSJPath(), destFileName);
        AutoPrint autoPrint = AutomationDBUtil.getAutoPrintInfo();
        // Always prints as PDF whatever export type is configured. The precision, line widths, DPI
        // and color still come from the stored settings.
        boolean isPrintOk = new AutoDataProcess().printToFile(path, 
    			destFile.getAbsolutePath(), CommonStruct.PrintType.PDF, 
    			Double.parseDouble(autoPrint.getPointsAccuracy()),
    			Float.parseFloat(autoPrint.getLineWidth1()),
    			Float.parseFloat(autoPrint.getLineWidth2()),
    			Double.parseDouble(autoPrint.getDpi()),
    			autoPrint.getImageColor().equals("Gray")
    			);
        
        if (isPrintOk) {
            Map<String, Object> postMap = new HashMap<String, Object>();
            postMap.put(WebServerConstants.SEND_PARAM_REPORTFILE, destFile);
            postMap.put(WebServerConstants.SEND_PARAM_NAME_EXPCODE, record.getExpcode());
            postMap.put(WebServerConstants.SEND_PARAM_NAME_HOSTID, getHostId());
            postMap.put(WebServerConstants.SEND_PARAM_NAME_USERNAME, record.getUser());
            boolean isSuccess = WebServerUtil.sendData2WebServerSync(WebServerConstants.SERVER_NAME_REMOTEMONITOR, WebServerConstants.SEND_URL_REPORT_MONITOR, postMap);
            
            // Sets upload status 1 for a successful send and 2 for a failed one. A failed print
            // leaves the status unchanged.
            AutomationDBUtil.updateUploadStatus(record.getExpcode(), isSuccess ? 1 : 2);
        } else {
			log.error("Failed to print experiment(" + path + ")!");
			// The audit entry carries the record's user.
			AuditsysLog.audit("Failed to export experiment for '" + path + "'!", record.getUser());
			return;
		}
    }
}
