/*
 * Appends timestamped audit entries, formatted as timestamp - user - text, to the logger named
 * audit. It runs FileSecurityUtil.verify, and recover when that fails, before writing, then
 * saveBackup and sign afterwards.
 */
package com.solrotra.nmr.consolecomm.audit;

import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.logging.utils.FileSecurityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;

public class AuditsysLog {

    private static Logger audit = LoggerFactory.getLogger("audit"); 
    
    private static String normalUserName = null;

    public static void audit(String value, String username) {
        if (value == null || value.isEmpty() || username == null || username.isEmpty()) {
            System.out.println("value or username is empty");
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        value = sdf.format(new Date()) + " - " + username + " - " + value + "\n";

        // If verification fails and recovery also fails, the entry is dropped and only a UI error
        // is shown.
        if (!FileSecurityUtil.verify()) {
            if (!FileSecurityUtil.recover()) {
                UILogs.error("Audit data error, plesae contact administrators!");
                return;
            }
        }

        audit.info(value);

        FileSecurityUtil.saveBackup(value);

        FileSecurityUtil.sign();
    }

    public static void audit(String value) {
        // Falls back to the OS account from user.name until setNormalUserName supplies a name.
        String username;
        if(normalUserName == null){
        	username = System.getProperty("user.name");
        }
        else{
        	username = normalUserName;
        }
        audit(value, username);
    }

	public static void setNormalUserName(String normalUserName) {
		AuditsysLog.normalUserName = normalUserName;
	}

}
