/*
 * Static checks that UI actions run on an NMR data file before using it: whether it is a readable
 * .nmr HDF5 file, whether it is password protected, locked, being processed or repacked, whether a
 * workspace holds FID or spectrum data in a supported dimension, and whether the user has a
 * product permission. Most checks return a boolean and can warn the user through NMRLog. The
 * password checks share state through the NmrHistory singleton: verifyPassword(File, String)
 * caches a password that passed, and hasPassWord and verifyPassWord read that cache so a file is
 * not prompted for again. isNmrFile is the first gate for the password and lock checks.
 */
package com.solrotra.nmr.common.ui.util;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.ui.dialogs.VerifyPasswordDialog;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.MD5Check;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class Util {

    private static Logger log = LoggerFactory
            .getLogger(Util.class);
    public static final String separator = "/";
    public static final String separator1 = "|";
    /**
     * Shared reader used by isNmrFile and verifyPassword(File, String); the other methods create
     * their own WnmrIn for each call.
     */
    public static WnmrIn wnmrIn = new WnmrIn();
    public static WnmrOut wnmrOut = new WnmrOut();

    /**
     * nmrFile是否是数据
     *
     * @param nmrFile
     * @param btReturn true 时输出警告日志
     * @return
     */
    public static boolean isNmrFile(File nmrFile, boolean btReturn) {
        boolean ret = false;
        // A null file is rejected without any warning, even when btReturn is true.
        if (nmrFile == null) {
            return ret;
        }
        if (!nmrFile.exists()) {
            if (btReturn) {
                NMRLog.warn("File not found: " + nmrFile.getAbsolutePath());
            }
            return ret;
        }
        // All three tests must pass. The extension test ignores case, so "DATA.NMR" passes.
        // Because && short-circuits, the HDF5 content check only opens files that are regular
        // files with that extension.
        ret = nmrFile.isFile()
                && nmrFile.getName().toLowerCase().endsWith(".nmr")
                && wnmrIn.isHDF5File(nmrFile);
        if (!ret && btReturn) {
            NMRLog.warn(Messages.Util_notNMR + nmrFile.getAbsolutePath());
        }
        return ret;
    }

    /**
     * nmr数据是否有密码
     * @param filePath
     * @return 需要输入密码-true；否-false
     */
    public static boolean hasPassWord(String filePath, boolean btReturn) {
        File nmrFile = new File(filePath);
        // An invalid path is reported as needing a password, so a caller that checks before
        // opening will not open it.
        if (!Util.isNmrFile(nmrFile, false)) {
            log.error("The nmrfile is invalid. filePath: " + filePath);
            return true;
        }

        // The root "password" attribute is compared with the MD5 string of the cached plain
        // password, not with the plain password itself.
        String pwd = new WnmrIn().getAttribute(nmrFile, "", "password");
        if (pwd == null || pwd.isEmpty()) {
            // When the file has no password, any cached entry for the path is dropped so it does
            // not stay in the cache.
            if (NmrHistory.getInstance().isNmrFileVerified(filePath)) {
                NmrHistory.getInstance().removeVerifiedNmrFile(filePath);
            }
            return false;
        }
        String password = NmrHistory.getInstance().getVerfiedNmrFilePassword(
                filePath);
        try {
            password = MD5Check.getMD5String(password);
        } catch (Exception e) {
        }

        // A match means this path was already verified, so no password is needed.
        if (password != null && password.equals(pwd)) {
            return false;
        }
        if (btReturn) {
            NMRLog.warn(Messages.Util_passward + filePath);
        }
        return true;
    }

    /**
     * Works like hasPassWord with the result inverted, except that an invalid file gives false and
     * a missing match opens a password dialog instead of warning.
     */
    public static boolean verifyPassWord(String filePath) {
        File nmrFile = new File(filePath);
        if (!Util.isNmrFile(nmrFile, false)) {
            log.error("The nmrfile is invalid. filePath: " + filePath);
            return false;
        }
        String pwd = new WnmrIn().getAttribute(nmrFile, "", "password");
        if (pwd == null || pwd.isEmpty()) {
            if (NmrHistory.getInstance().isNmrFileVerified(filePath)) {
                NmrHistory.getInstance().removeVerifiedNmrFile(filePath);
            }
            return true;
        }
        String password = NmrHistory.getInstance().getVerfiedNmrFilePassword(
                filePath);
        try {
			password = MD5Check.getMD5String(password);
		} catch (Exception e) {
		}
        if (password != null && password.equals(pwd)) {
            return true;
        }
        // Display.getCurrent() returns null off the SWT UI thread, so this method must be called
        // on the UI thread.
        VerifyPasswordDialog dialog = new VerifyPasswordDialog(Display.getCurrent()
                .getActiveShell(), nmrFile, "", "");
        if (dialog.open() == Window.OK) {
            return true;
        }
        return false;
    }

    public static boolean verifyPassWord(NmrDataID nmrDataID) {
        return verifyPassWord(nmrDataID.filePath);
    }

    /**
     * verifyNmrFilePassWord signals a wrong password by throwing HDFException. On success the
     * plain password is cached under the absolute path, so later lookups by path only find it when
     * they use that same absolute string.
     */
    public static boolean verifyPassword(File file, String password) {
        if (Util.isNmrFile(file, false)) {
            try {
                wnmrIn.verifyNmrFilePassWord(file, password);
                NmrHistory.getInstance().addVerifiedNmrFile(
                        file.getAbsolutePath(), password);
                return true;
            } catch (HDFException hdfex) {
                return false;
            }
        }
        return false;
    }

    /**
     * btPrint is optional; the warning is logged only when its first value is true. A file that is
     * not NMR data is reported as unlocked.
     */
    public static boolean isDataLock(File nmrFile, boolean... btPrint) {
        if (!isNmrFile(nmrFile, false)) {
            return false;
        }
        if (new WnmrIn().isFileLocked(nmrFile.getAbsolutePath())) {
            if (btPrint != null && btPrint.length > 0 && btPrint[0]) {
                NMRLog.warn(Messages.Util_dataLock + nmrFile.getAbsolutePath());
            }
            return true;
        }
        return false;
    }

    public static boolean isDataLock(String filePath, boolean... btPrint) {
        if (!isNmrFile(new File(filePath), false)) {
            return false;
        }
        // Unlike the File overload, the path is passed to the lock check as given, not made
        // absolute.
        if (new WnmrIn().isFileLocked(filePath)) {
            if (btPrint != null && btPrint.length > 0 && btPrint[0]) {
                NMRLog.warn(Messages.Util_dataLock + filePath);
            }
            return true;
        }
        return false;
    }

    public static boolean isProcessing(String filePath, boolean isPrint) {
        if (RepackagingState.isProcessing(filePath)) {
            if (isPrint) {
                NMRLog.warn(Messages.Util_processed + filePath);
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRepacking(String filePath, boolean isPrint) {
        if (RepackagingState.isRepacking(filePath)) {
            if (isPrint) {
                NMRLog.warn(Messages.Util_repackaged + filePath);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts platform separators to '/' and drops leading slashes. For example "/data/a.nmr"
     * becomes " data/a.nmr" and then trims to "data/a.nmr". The file system is never consulted.
     */
    public static String getCanonicalPath(String path) {
        File file = new File(path);
        StringBuilder fullPath = new StringBuilder(file.toString().replace(
                File.separator, "/"));
        int i = 0;
        // Only the leading run of '/' is turned into spaces, so trim() removes it and the slashes
        // inside the path are kept.
        while (i < fullPath.length() && fullPath.charAt(i) == '/') {
            fullPath.setCharAt(i, ' ');
            i++;
        }
        return fullPath.toString().trim();
    }

    public static boolean hasFidData(String nmrFilePath, WorkSpace ws,
            boolean isPrint) {
        if (ws == null) {
            if (isPrint) {
                NMRLog.warn(Messages.Util_noWS);
            }
            return false;
        }
        // A null workspace and a workspace without FID data both give false, each with its own
        // warning.
        if (ws.getFidData() == null) {
            if (isPrint) {
                NMRLog.warn(Messages.Util_noFID + nmrFilePath);
            }
            return false;
        }
        return true;
    }

    public static boolean hasSpectrumData(String nmrFilePath, WorkSpace ws,
            boolean isPrint) {
        if (ws == null) {
            if (isPrint) {
                NMRLog.warn(Messages.Util_noWS);
            }
            return false;
        }
        if (ws.getSpectrumData() == null) {
            if (isPrint) {
                NMRLog.warn(Messages.Util_noSpec + nmrFilePath);
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike the other checks, this one always warns on failure. It returns true at the first
     * listed dimension equal to the workspace dimension for paratype. With no dims, it warns and
     * returns false.
     */
    public static boolean support(String nmrFilePath, WorkSpace ws,
            CommonStruct.ParaType paratype, CommonStruct.Dimension... dims) {
        if (ws == null) {
            NMRLog.warn(Messages.Util_noWS);
            return false;
        }
        String dim = "";
        if (dims != null && dims.length > 0) {
            for (CommonStruct.Dimension item : dims) {
                // The first character of each dimension's name is collected only for the warning
                // text.
                dim += item.toString().substring(0, 1) + " ";
                if (item == ws.getDimension(paratype)) {
                    return true;
                }
            }
        }
        NMRLog.warn(NLS.bind(Messages.Util_supportDim, dim)
                + nmrFilePath);
        return false;
    }

    public static boolean supporDim1NoArray(String filePath, WorkSpace ws) {
        boolean supportDim1 = support(filePath, ws, CommonStruct.ParaType.PROC,
                CommonStruct.Dimension.DIM_1);
        if (!supportDim1) {
            return false;
        }
        if (ws == null) {
            NMRLog.warn(Messages.Util_noWS);
            return false;
        }
        SpectrumData spec = ws.getSpectrumData();
        if (spec == null) {
            NMRLog.warn(Messages.Util_noSpec + filePath);
            return false;
        }
        // A trace count above one means array data, which this check rejects even when the data is
        // one-dimensional.
        if(spec.getTraceNum()>1){
            NMRLog.warn(Messages.Util_noArray + filePath);
            return false;
        }
        return true;
    }
    
    public static boolean verifyPermission(String product, boolean openMessAge){
    	// Any warning text comes from UserPermissionsUtil, and it is logged only when openMessAge
    	// is true.
    	boolean bl = UserPermissionsUtil.hasPermissions(product);
    	if(!bl && openMessAge){
    		NMRLog.warn(UserPermissionsUtil.getPermisLog());
    	}
    	return bl;
    }

}
