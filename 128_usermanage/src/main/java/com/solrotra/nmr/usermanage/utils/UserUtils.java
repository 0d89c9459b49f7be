/*
 * Static helpers for the user-management module that sit between the UI, the H2 databases reached
 * through the INMRDataBase service, and the host operating system. Database work builds SQL text
 * and runs it against the "Global" store for users, roles, groups, permissions and security
 * settings, and against the "Automation" store for automation users. A single shared User instance
 * holds the session user. setUser fills it after a successful login check, and the login paths
 * also copy its fields into the static NmrUser holder. OS helpers read account lists through JNA,
 * /etc/group, awk or WHOAMI, and they start net, cacls, icacls, useradd and passwd to create
 * accounts or lock data directories. The database service is looked up once when the class loads,
 * so the bundle's Activator context must exist before any method is called.
 */
package com.solrotra.nmr.usermanage.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.jna.platform.win32.Netapi32Util;
import com.solrotra.nmr.common.constants.PermissionsConstants;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.interfaces.IAutomationCommand;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.IWebServerInterf;
import com.solrotra.nmr.common.model.ResponseResult;
import com.solrotra.nmr.common.param.RequestInfo;
import com.solrotra.nmr.common.system.GxPUser;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.basic.BasicConfig;
import com.solrotra.nmr.database.H2.bean.automation.UserConfig;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.database.H2.bean.login.DataService;
import com.solrotra.nmr.database.H2.bean.login.NmrPwd;
import com.solrotra.nmr.database.H2.bean.login.PermissionGroup;
import com.solrotra.nmr.database.H2.bean.login.Permissions;
import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.database.H2.bean.login.Signature;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class UserUtils {

    private static Logger log = LoggerFactory.getLogger(UserUtils.class);
    /**
     * Single session user shared by every caller. setUser overwrites its fields in place instead
     * of replacing the object, so references obtained from getUser stay current.
     */
    private static User user = new User();
    /**
     * Hex digits indexed by nibble value, used by byteToArrayString.
     */
    private static final String strDigits[] = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    /**
     * The reference and the service are both resolved once during class initialisation from the
     * Activator context and kept for the class lifetime. A few methods test nmrDataBase for null
     * and release ref in that case.
     */
    private final static ServiceReference ref = Activator.getContext()
            .getServiceReference(INMRDataBase.class.getName());
    private static final INMRDataBase nmrDataBase = (INMRDataBase) Activator
            .getContext().getService(ref);

    /**
     * Filled by checkPermisService each time it runs and read by checkGxpLogin. Both stay null
     * until that lookup succeeds.
     */
    private static ServiceReference permisRef = null;
    private static IUserPermissions permisService = null;

    public static User getUser() {
        return user;
    }

    /**
     * A null argument is ignored. Only the fields listed here are copied, so any other field of
     * the shared instance, such as the OS account, keeps its earlier value.
     */
    public static void setUser(User user) {
        if (user != null) {
            UserUtils.user.setId(user.getId());
            UserUtils.user.setLoginName(user.getLoginName());
            UserUtils.user.setPassword(user.getPassword());
            UserUtils.user.setPowerList(user.getPowerList());
            UserUtils.user.setRealName(user.getRealName());
            UserUtils.user.setRoleid(user.getRoleid());
            UserUtils.user.setWorkSpaseList(user.getWorkSpaseList());
            UserUtils.user.setNmrfilePasswd(user.getNmrfilePasswd());
            UserUtils.user.setDataEncryption(user.getDataEncryption());
            UserUtils.user.setGroupId(user.getGroupId());
            UserUtils.user.setUpdateTime(user.getUpdateTime());
            UserUtils.user.setPwdErrorNum(user.getPwdErrorNum());
            UserUtils.user.setIsLocked(user.getIsLocked());
            UserUtils.user.setLockStartTime(user.getLockStartTime());
            UserUtils.user.setDataDir(user.getDataDir());
            UserUtils.user.setDateDirExclusive(user.isDateDirExclusive());
            UserUtils.user.setFirstLoginUser(user.isFirstLoginUser());
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // Example: it's becomes it''s, and null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /***
     * MD5加码 生成32位md5码
     */
    public static String getMD5Code(String strObj) {
        // Digests the input's bytes in the platform default charset and hex-encodes them through
        // byteToString, so a successful digest of 16 bytes gives 32 lowercase hex characters.
        // Stored User passwords are compared in this form, so createUser, checkUserLogin and
        // loginWithSysAccount all depend on hashing the same way.
        String resultString = null;
        try {
            resultString = new String(strObj);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // md.digest() 该函数返回值为存放哈希值结果的byte数组
            resultString = byteToString(md.digest(strObj.getBytes()));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return resultString;
    }

    /**
     * Looks the account up by login name alone, then compares the MD5 hex of the supplied password
     * with the stored hash. On success the database row becomes the shared session user. On a
     * wrong password the row's id and error count are written onto the argument for the caller. An
     * unknown login returns false and leaves the argument unchanged.
     */
    public static boolean checkUserLogin(User user) {
        String sql = "select * from User where loginName='"
                + escapeSql(user.getLoginName()) + "';";
        User selectUser = nmrDataBase.selectOne(sql, User.class.getName(),
                "Global");

        if (selectUser != null) {
            String md5Password = getMD5Code(user.getPassword());
            if (md5Password.equals(selectUser.getPassword())) {
                setUser(selectUser);
                return true;
            } else {
                user.setId(selectUser.getId());
                user.setPwdErrorNum(selectUser.getPwdErrorNum());
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when no User row has this login name, that is, when the name is still free.
     */
    public static boolean checkLoginName(String loginName) {
        User user = nmrDataBase
                .selectOne("select * from User where loginName='" + escapeSql(loginName)
                        + "';", User.class.getName(),
                        "Global");
        if (user == null) {
            return true;
        }
        return false;
    }

    /**
     * Converts one signed byte into two hex digits, first shifting negative values into 0..255.
     * Example: byte -1 becomes 255, giving digits 15 and 15, so "ff"; byte 10 gives 0 and 10, so
     * "0a".
     */
    private static String byteToArrayString(byte bByte) {
        int iRet = bByte;
        if (iRet < 0) {
            iRet += 256;
        }
        int iD1 = iRet / 16;
        int iD2 = iRet % 16;
        return strDigits[iD1] + strDigits[iD2];
    }

    /***
     * 转换字节数组为16进制字串
     */
    private static String byteToString(byte[] bByte) {
        // Appends two hex digits per byte in array order, so an n-byte array yields 2n characters
        // and an empty array yields an empty string.
        StringBuffer sBuffer = new StringBuffer();
        for (byte element : bByte) {
            sBuffer.append(byteToArrayString(element));
        }
        return sBuffer.toString();
    }

    /**
     * Resolves the role of the shared session user through its role id. Returns an empty string
     * when no matching Role row exists.
     */
    public static String getRoleName() {
        if (user != null) {
            Role role = nmrDataBase.selectOne("select * from Role where id ='"
                    + user.getRoleid() + "';", Role.class.getName(),
                    "Global");
            if (role != null) {
                return role.getRoleName();
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Splits a comma-separated id list, looks up each role and joins the found names with commas
     * in input order, skipping ids that have no row. Example: "r1,r9,r2" with no row for r9 gives
     * the names of r1 and r2 as "A,B". An empty input gives an empty string.
     */
    public static String getRoleNameById(String roleid) {
        String roleName = "";
        if (!roleid.isEmpty()) {
            String[] roleArr = roleid.split(",");
            for (String roleId : roleArr) {
                Role role = nmrDataBase.selectOne(
                        "select * from Role where id ='" + roleId + "';",
                        Role.class.getName(), "Global");
                if (role != null) {
                    if (roleName.isEmpty()) {
                        roleName += role.getRoleName();
                    } else {
                        roleName += "," + role.getRoleName();
                    }
                }
            }
            return roleName;
        }
        return roleName;
    }

    /**
     * Returns the role for a single id, or null for an empty id or when no row matches.
     */
    public static Role getRoleById(String roleId) {
        if (!roleId.isEmpty()) {
            Role role = nmrDataBase.selectOne(
                    "select * from Role where id ='" + roleId + "';",
                    Role.class.getName(), "Global");
            if (role != null) {
                return role;
            }
        }
        return null;
    }

    /**
     * Windows系统中的用户
     */
    public static List<String> getSystemUsersOfWindows() {
        // Lists local accounts through JNA's Netapi32Util and drops the built-in Guest,
        // DefaultAccount and WDAGUtilityAccount. The anchored pattern excludes only exact matches
        // of those names. Every account is logged before filtering.
        Netapi32Util.User[] users = Netapi32Util.getUsers();
        List<String> sysUser = new ArrayList<String>();
        for (Netapi32Util.User user : users) {
            log.info("Os account :" + user.name);
            if (!user.name.matches("^(Guest|DefaultAccount|WDAGUtilityAccount)$")) {
                sysUser.add(user.name);
            }
        }
        return sysUser;
    }

    /**
     * Linux系统中的用户组
     */
    public static Map<String, List<String>> getSystemUsersOfLinux() {
        // Builds a map from the third field of each /etc/group line, the numeric group id, to a
        // list. The first field, the group name, is added only when the line splits into exactly
        // three tokens. That happens when the member list is empty, because String.split drops
        // trailing empty strings. Example: "root:x:0:" gives "0" -> [root], while
        // "wheel:x:10:alice" splits into four tokens and gives "10" -> []. Lines that fail to
        // parse are skipped silently, and an unreadable file yields an empty map.
        Map<String, List<String>> userGroups = new HashMap<String, List<String>>();
        FileReader fileReader = null;
        BufferedReader groupsReader = null;
        try {
            fileReader = new FileReader("/etc/group");
            groupsReader = new BufferedReader(fileReader);
            // ready() ends the loop once no more buffered input is available. Each line is parsed
            // in its own try, so one malformed line does not stop the rest.
            while (groupsReader.ready()) {
                try {
                    String line = groupsReader.readLine();
                    String[] tokens = line.split(":");
                    String groupName = tokens[2];
                    List<String> users = userGroups.get(groupName);
                    if (users == null) {
                        users = new ArrayList<String>();
                        userGroups.put(groupName, users);
                    }
                    if (tokens.length == 3) {
                        users.add(tokens[0]);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (groupsReader != null) {
                    groupsReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return userGroups;
    }

    /**
     * 系统用户名
     */
    public static List<String> getUnixUsers() {
        // Runs awk over /etc/passwd to print the login name of every entry whose third field, the
        // UID, is at least 1000, and collects those lines. On an error it logs the problem and
        // returns whatever was read so far.
        List<String> users = new ArrayList<>();
        BufferedReader reader = null;
        try {
            // 使用awk命令获取用户信息
            Process process = Runtime.getRuntime()
                    .exec(new String[] { "awk", "-F:", "$3 >= 1000 {print $1}", "/etc/passwd" });
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // The nobody account is dropped by name because its UID can also satisfy the awk
                // test.
                if (!line.equals("nobody")) {
                    users.add(line);
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return users;
    }

    /**
     * 系统管理员用户
     */
    public static List<String> getSystemUserOfAdmin() {
        // Returns the local accounts that belong to the Administrators local group. Each account's
        // groups are read through JNA, stopping at the first match per account. Any exception ends
        // the scan silently, so the list holds only the accounts processed before the failure.
        Netapi32Util.User[] users = Netapi32Util.getUsers();
        List<String> adminUser = new ArrayList<String>();
        try {
            for (Netapi32Util.User user : users) {
                if (!user.name.equals("WDAGUtilityAccount")) {
                    Netapi32Util.Group[] groups = Netapi32Util.getUserLocalGroups(user.name);
                    for (Netapi32Util.Group group : groups) {
                        if (group.name.equals("Administrators")) {
                            adminUser.add(user.name);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return adminUser;
    }

    /**
     * 获取系统用户角色
     *
     * @return 2-General 1-Administrator
     */
    public static int getUserRoleofSystem(String userName) {
        // Maps an OS account to a role code. The result is 1 for a Windows Administrators member,
        // or on Linux when isRootUser accepts the name against the /etc/group map. It is 2 in
        // every other case, including other systems and a missing os.name.
        String osName = UserUtils.getCurrSystem();
        int role = 2;
        if (osName != null && osName.indexOf("Windows") != -1) {
            // 获取windows用户角色
            List<String> adminUsers = UserUtils.getSystemUserOfAdmin();
            if (adminUsers.contains(userName)) {
                role = 1;
            }
        } else if (osName != null && osName.indexOf("Linux") != -1) {
            Map<String, List<String>> userGroups = UserUtils
                    .getSystemUsersOfLinux();
            if (UserUtils.isRootUser(userName, userGroups)) {
                role = 1;
            }
        }
        return role;
    }

    /**
     * Matches any os.name that contains "Windows"; a missing property counts as not Windows.
     */
    public static boolean isWindowsOS() {
        String osName = UserUtils.getCurrSystem();
        if (osName != null && osName.indexOf("Windows") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Reads the JVM's os.name property, which the callers here test with indexOf for "Windows" or
     * "Linux".
     */
    public static String getCurrSystem() {
        Properties props = System.getProperties();
        return props.getProperty("os.name");
    }

    /**
     * On Windows, walks every local account from getSystemUsersOfWindows except osName and the
     * names in list. With isExclusive, it runs cacls with /e to edit rather than replace the ACL,
     * /c to continue past errors and /d to deny that account. Otherwise it runs icacls /remove to
     * drop that account's entries from dataDir's ACL. Commands are started without waiting for
     * them, and on other systems nothing happens.
     */
    public static void setDataDirExclusive(String dataDir, String osName,
                                           boolean isExclusive, List<String> list) {
        try {
            String currOSName = UserUtils.getCurrSystem();
            if (currOSName != null && currOSName.indexOf("Windows") != -1) {
                List<String> allUsers = UserUtils.getSystemUsersOfWindows();
                for (String userName : allUsers) {
                    log.info("os account :" + userName + " curr os:" + osName
                            + " isExclusive:" + isExclusive);
                    // The current account and the accounts in list keep their access, so only the
                    // remaining accounts are denied or restored.
                    if (userName.equals(osName) || list.contains(userName)) {
                        continue;
                    }
                    log.info("filter\u200cOSAccount:" + list.toString());
                    if (isExclusive) {
                        Runtime.getRuntime().exec(new String[] {
                                "cacls", dataDir, "/e", "/c", "/d", userName });
                    } else {
                        Runtime.getRuntime().exec(new String[] {
                                "icacls", dataDir, "/remove", userName });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            log.error("Failed to set data dir exclusive");
        }
    }

    /**
     * Windows-only counterpart for a single account. Making the directory accessible removes
     * osName's ACL entries, which also takes away a deny entry added by cacls /d; otherwise a deny
     * entry is added. The processes are not waited for, and failures are only logged.
     */
    public static void setDataDirAccessible4OSAccount(String dataDir,
                                                      String osName, boolean isAccessible) {
        try {
            String currOSName = UserUtils.getCurrSystem();
            if (currOSName != null && currOSName.indexOf("Windows") != -1) {
                if (isAccessible) {
                    Runtime.getRuntime()
                            .exec(new String[] { "icacls", dataDir, "/remove", osName });
                } else {
                    Runtime.getRuntime().exec(new String[] {
                            "cacls", dataDir, "/e", "/c", "/d", osName });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            log.error("Failed to setDataDirAccessible4OSAccount");
        }
    }

    /**
     * On Windows the name is compared with the filtered local account list, so Guest and the other
     * excluded accounts report false. On Linux every list in the /etc/group map is searched; those
     * lists hold only the names of groups with an empty member list. Other systems always return
     * false.
     */
    public static boolean isUserExist(String username) {
        String osName = UserUtils.getCurrSystem();
        if (osName != null && osName.indexOf("Windows") != -1) {
            List<String> users = UserUtils.getSystemUsersOfWindows();
            if (users.contains(username)) {
                return true;
            }
        } else if (osName != null && osName.indexOf("Linux") != -1) {
            Map<String, List<String>> userGroups = UserUtils
                    .getSystemUsersOfLinux();
            for (String group : userGroups.keySet()) {
                List<String> users = userGroups.get(group);
                if (users.contains(username)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the Windows account list or, on Linux, the awk-based list of regular users. Other
     * systems get an empty list.
     */
    public static List<String> getOSUser() {
        String osName = UserUtils.getCurrSystem();
        List<String> osUsers = new ArrayList<String>();
        if (osName != null && osName.indexOf("Windows") != -1) {
            osUsers = UserUtils.getSystemUsersOfWindows();
        } else if (osName != null && osName.indexOf("Linux") != -1) {
            osUsers = UserUtils.getUnixUsers();
        }
        return osUsers;
    }

    /**
     * True only on Windows when WHOAMI /GROUPS lists BUILTIN\Administrators for the running
     * process. Any exception, including one from a missing os.name, yields false.
     */
    public static boolean isSysUserOfAdmin() {
        try {
            String os = System.getProperty("os.name");
            if (!os.startsWith("Windows")) {
                return false;
            }
            if (!isLocalAdmin()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether the name appears in the list stored under key "0", the group id entry built
     * by getSystemUsersOfLinux. A null or empty map returns false.
     */
    public static boolean isRootUser(String username,
                                     Map<String, List<String>> userGroups) {
        if (userGroups == null || userGroups.isEmpty()) {
            return false;
        }
        List<String> rootUser = userGroups.get("0");
        return rootUser.contains(username);
    }

    /**
     * Does nothing when isUserExist already finds the account. On Windows, net user adds the
     * account, passing the password as a separate argument only when one is given. On Linux the
     * account is added only if the current OS account passes isRootUser. useradd runs to
     * completion first, then passwd is started and fed the password and a newline on its standard
     * input. Failures are printed and otherwise ignored.
     */
    public static void createSysUser(String username, String pwd) {
        try {
            if (isUserExist(username)) {
                return;
            }
            String osName = UserUtils.getCurrSystem();
            if (osName != null && osName.indexOf("Windows") != -1) {
                String[] command;
                if (pwd.isEmpty()) {
                    command = new String[] { "net", "user", username, "/add" };
                } else {
                    command = new String[] { "net", "user", username, pwd, "/add" };
                }
                Runtime.getRuntime().exec(command);

            } else if (osName != null && osName.indexOf("Linux") != -1) {
                // 此方法仅适用于Linux操作系统
                Map<String, List<String>> userGroups = UserUtils
                        .getSystemUsersOfLinux();
                if (UserUtils.isRootUser(getCurrOSAccount(), userGroups)) {
                    String command = "useradd " + username;
                    // waitFor makes sure the account exists before its password is set.
                    Runtime.getRuntime().exec(command).waitFor();
                    Process passwd = Runtime.getRuntime().exec(new String[] { "passwd", "-stdin", username });
                    passwd.getOutputStream().write((pwd + "\n").getBytes());
                    // Closing the stream signals end of input to passwd.
                    passwd.getOutputStream().close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the account with net user /delete, only on Windows and only when isUserExist finds
     * it. On other systems nothing happens.
     */
    public static void delSysUser(String username) {
        try {
            if (isUserExist(username)) {
                Properties props = System.getProperties();
                String osName = props.getProperty("os.name");
                if (osName != null && osName.indexOf("Windows") != -1) {
                    Runtime.getRuntime().exec(new String[] { "net", "user", username, "/delete" });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure DATACONVERTCONF holds one row of type global and one of type automation,
     * inserting a default row for whichever is missing. Existing rows are left alone, so repeated
     * calls add nothing. Ids are random UUIDs with the hyphens removed, giving 32 hex characters.
     */
    public static void initDataConvert() {
        DataConvert convert_global = (DataConvert) nmrDataBase.selectOne(
                "select * from DATACONVERTCONF where type='global';",
                DataConvert.class.getName(), "Global");
        if (convert_global == null) {
            String id = java.util.UUID.randomUUID().toString()
                    .replaceAll("-", "");
            // Default export paths for a new global row; all conversion and upload flags start as
            // false.
            String convertVarianPath = "D:/Data/Global/data1";
            String convertBrukerPath = "D:/Data/Global/data2";

            nmrDataBase
                    .executeSql(
                            "insert into DATACONVERTCONF (id,isConvert2Varian,isUploadNMRData,isUploadVarianData,type,convertvarianpath,isConvert2Bruker,isUploadBrukerData,convertbrukerpath,userName) values('"
                                    + id + "','false','false','false','global','"
                                    + convertVarianPath
                                    + "', 'false', 'false', '"
                                    + convertBrukerPath + "','');",
                            "Global");
        }
        DataConvert convert_automation = (DataConvert) nmrDataBase.selectOne(
                "select * from DATACONVERTCONF where type='automation';",
                DataConvert.class.getName(), "Global");
        if (convert_automation == null) {

            // The automation row also switches CSV export off and records a default CSV folder.
            String convertVarianPath = "D:/Data/Automation/data1";
            String convertBrukerPath = "D:/Data/Automation/data2";
            String csvPath = "D:/Data/Automation/csv";
            String id = java.util.UUID.randomUUID().toString()
                    .replaceAll("-", "");

            nmrDataBase
                    .executeSql(
                            "insert into DATACONVERTCONF (id,isConvert2Varian,isUploadNMRData,isUploadVarianData,type,convertvarianpath,isConvert2Bruker,isUploadBrukerData,convertbrukerpath,userName, export2CSV, export2CsvPath) values('"
                                    + id + "','false','false','false','automation', '"
                                    + convertVarianPath
                                    + "', 'false', 'false', '"
                                    + convertBrukerPath + "' ,'',false,'" + csvPath + "');",
                            "Global");
        }
    }

    /**
     * Finds the User row for the login name and returns its group name through getUserGroupByUser.
     * An empty name or an unknown login gives an empty string.
     */
    public static String getUserGroupByUserName(String loginName) {
        if (!loginName.isEmpty()) {
            String userSql = "select * from User where loginname = '"
                    + escapeSql(loginName) + "'";
            User userInfo = nmrDataBase.selectOne(userSql, User.class.getName(),
                    "Global");
            if (userInfo != null) {
                return getUserGroupByUser(userInfo);
            }
            return "";
        }
        return "";
    }

    /**
     * get user group name
     */
    public static String getUserGroupByUser(User userInfo) {
        // Returns the name of the group whose id the user carries. A null user, an empty group id
        // or a missing group row gives an empty string. The group id itself must not be null.
        if (userInfo != null && !userInfo.getGroupId().isEmpty()) {
            String sql = "select * from usergroup where id='"
                    + userInfo.getGroupId() + "'";
            UserGroup userGroup = nmrDataBase.selectOne(sql,
                    UserGroup.class.getName(), "Global");
            if (userGroup != null) {
                return userGroup.getGroupName();
            }
            return "";
        }
        return "";
    }

    /**
     * 由组id查找组信息
     */
    public static UserGroup getUserGroupByGroupId(String groupId) {
        // Returns the group row for the id, or null for an empty id or when no row matches.
        if (!groupId.isEmpty()) {
            String sql = "select * from usergroup where id='" + groupId + "'";
            UserGroup userGroup = nmrDataBase.selectOne(sql,
                    UserGroup.class.getName(), "Global");
            if (userGroup != null) {
                return userGroup;
            }
            return null;
        }
        return null;
    }


    /**
     * True when a usergroup row has exactly this name; an empty name gives false.
     */
    public static boolean checkGroupInfo(String osAcount) {
        if (!osAcount.isEmpty()) {
            String groupSql = "select * from usergroup where groupname = '"
                    + osAcount + "'";
            UserGroup userGroup = nmrDataBase.selectOne(groupSql,
                    UserGroup.class.getName(), "Global");
            if (userGroup != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建用户组
     */
    public static void createGroupInfo(String groupName) {
        // Inserts a group with a fresh UUID id and an empty description; an empty name is ignored.
        // A failed insert is logged and also shown in the UI log.
        if (!groupName.isEmpty()) {
            String id = java.util.UUID.randomUUID().toString()
                    .replaceAll("-", "");
            String groupSql = "insert into usergroup (id, groupName, description) values ('"
                    + id + "' , '" + escapeSql(groupName) + "', '')";
            boolean createGroup = nmrDataBase.executeSql(groupSql,
                    "Global");
            if (!createGroup) {
                log.error("Failed to create group!");
                UILogs.error("Failed to create group of '" + groupName + "'");
            }
        }
    }

    /**
     * 获取所有组
     */
    public static String[] getUsersGroup() {
        // Returns every group name in the order the query yields them, or an empty array when
        // there are none.
        String groupsSql = "select * from usergroup";
        List<UserGroup> groups = nmrDataBase.selectList(groupsSql,
                UserGroup.class.getName(), "Global");
        if (groups == null || groups.isEmpty()) {
            return new String[0];
        }
        String[] userGroups = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            UserGroup userGroup = groups.get(i);
            userGroups[i] = userGroup.getGroupName();
        }
        return userGroups;
    }


    /**
     * Returns the group row with this name, or null when none matches or the name is empty.
     */
    public static UserGroup getUserGroupByGroupName(String groupName) {
        if (!groupName.isEmpty()) {
            String groupSql = "select * from usergroup where groupname = '"
                    + groupName + "'";
            UserGroup userGroup = nmrDataBase.selectOne(groupSql,
                    UserGroup.class.getName(), "Global");
            return userGroup;
        }
        return null;
    }

    /**
     * Unlike checkGroupInfo, this reports an empty name as existing (true). Otherwise it is true
     * only when a row with that name is found.
     */
    public static boolean checkGroupExist(String groupName) {
        if (!groupName.isEmpty()) {
            String sql = "select * from usergroup where groupname='" + groupName
                    + "'";
            UserGroup userGroup = nmrDataBase.selectOne(sql,
                    UserGroup.class.getName(), "Global");
            if (userGroup != null) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports whether rootPath is locked to a different group. The lock is read from
     * directoryexclusive.txt in the directory, whose contents must yield GroupId and IsMonopoly
     * keys. Only IsMonopoly equal to "1" with a GroupId other than groupId returns true. Example:
     * GroupId=g1 and IsMonopoly=1 give true for groupId g2 and false for g1. A missing directory,
     * a missing file or an incomplete file gives false.
     */
    public static boolean checkRootPathMonopoly(String rootPath, String groupId) {
        if (!rootPath.isEmpty()) {
            File rootFile = new File(rootPath);
            if (rootFile.isDirectory() && rootFile.exists()) {
                // listFiles returns null when the directory cannot be listed, and that case is
                // treated as locked.
                if (rootFile.listFiles() == null) {
                    return true;
                }
                File monopolyFile = new File(rootFile,
                        "directoryexclusive.txt");
                if (monopolyFile.exists()) {
                    Map<String, String> monopolyMap = FileOperator
                            .readTxtFile(monopolyFile.getAbsolutePath());
                    if (monopolyMap != null && !monopolyMap.isEmpty()) {
                        if (monopolyMap.containsKey("GroupId")
                                && monopolyMap.containsKey("IsMonopoly")) {
                            String monopolyGroupId = monopolyMap.get("GroupId");
                            String isMonopolyText = monopolyMap
                                    .get("IsMonopoly");
                            if (isMonopolyText.equals("1")) {
                                if (!groupId.equals(monopolyGroupId)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * With isMonopoly "1", overwrites directoryexclusive.txt in rootPath with GroupId and
     * IsMonopoly lines, the format checkRootPathMonopoly reads. Any other value releases the lock
     * by clearing the file, but only when the file's flag is not "1" or the lock belongs to group
     * id. A lock held by another group is kept, and a missing, non-regular or incomplete file
     * leaves everything unchanged.
     */
    public static void updateMonopolyInfo(String rootPath, String isMonopoly,
                                          String id) {
        try {
            if (isMonopoly.equals("1")) {
                FileWriter fw = new FileWriter(
                        rootPath + "/directoryexclusive.txt");
                fw.write(
                        "GroupId=" + id + System.getProperty("line.separator"));
                fw.write("IsMonopoly=" + isMonopoly);
                fw.close();
            } else {
                File file = new File(
                        rootPath + "/directoryexclusive.txt");
                if (!file.exists()) {
                    return;
                }
                if (!file.isFile()) {
                    return;
                }
                Map<String, String> params = FileOperator
                        .readTxtFile(file.getAbsolutePath());
                if (params == null || params.isEmpty()) {
                    return;
                }
                if (!params.containsKey("GroupId")
                        || !params.containsKey("IsMonopoly")) {
                    return;
                }
                String monopolyGroupId = params.get("GroupId");
                String isMonopolyText = params.get("IsMonopoly");
                // Example: the file holds GroupId=g1 and IsMonopoly=1. Calling with id g1 clears
                // it, and calling with id g2 keeps it.
                if (!isMonopolyText.equals("1") || id.equals(monopolyGroupId)) {
                    FileOperator.clearFile(file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据登录用户名查找组信息
     */
    public static UserGroup getUserGroupByLoginName() {
        // Uses the login name held in NmrUser, so the result follows whoever logged in last.
        // Returns null when that user or its group is not found.
        String userSql = "select * from User where loginname = '" + escapeSql(NmrUser.username) + "'";
        User userInfo = nmrDataBase.selectOne(userSql, User.class.getName(),
                "Global");
        if (userInfo != null) {
            return getUserGroupByGroupId(userInfo.getGroupId());
        }
        return null;
    }

    /**
     * 根据OS账户确定
     */
    public static boolean checkUserForUserGroup(String userName,
                                                String groupName) {
        // Checks that a user with this login name exists inside the named group, resolving the
        // name to a group id first. Empty inputs or an unknown group give false.
        if (!userName.isEmpty() && !groupName.isEmpty()) {
            UserGroup userGroup = getUserGroupByGroupName(groupName);
            if (userGroup == null) {
                return false;
            }
            String sql = "select * from user where loginName='" + escapeSql(userName)
                    + "' and groupid='" + escapeSql(userGroup.getId()) + "'";
            User userInfo = nmrDataBase.selectOne(sql, User.class.getName(),
                    "Global");
            if (userInfo != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Inserts a new User row and returns whether the insert succeeded; an empty login name or
     * group id returns false without writing. The login password is hashed with getMD5Code unless
     * it is empty. The data-file password is hashed only when dataencryption is "1". Without a
     * role id, the oldest role from getDefaultRole is used, or an empty id if no roles exist.
     */
    public static boolean createUser(String realName, String loginName,
                                     String pwd, String nmrfilePasswd, String roleid, String dataencryption,
                                     String groupid, String groupName) {
        if (!loginName.isEmpty() && !groupid.isEmpty()) {
            if (!pwd.isEmpty()) {
                pwd = UserUtils.getMD5Code(pwd);
            }
            if (dataencryption.equals("1")
                    && !nmrfilePasswd.isEmpty()) {
                nmrfilePasswd = getMD5Code(nmrfilePasswd);
            }
            if (roleid.isEmpty()) {
                Role role = getDefaultRole();
                if (role != null) {
                    roleid = role.getId();
                }
            }
            String id = java.util.UUID.randomUUID().toString()
                    .replaceAll("-", "");
            // New users start with zero password errors, unlocked, not exclusive and not marked
            // for first login. Their data folder is the default data path plus the group name, so
            // group Lab1 gives <default path>/Lab1. The OS account is the one running the program.
            String sql = "insert into user (id,realName,loginName,password,nmrfilePasswd,roleid, dataencryption, groupid,updatetime,pwderrornum,islocked, lockstarttime, initialUser, dataDir, dateDirExclusive,"
                    + "dirAccessRoles, osAccount,firstLoginUser) values('"
                    + id
                    + "','"
                    + escapeSql(realName)
                    + "','"
                    + escapeSql(loginName)
                    + "','"
                    + pwd
                    + "','"
                    + nmrfilePasswd
                    + "','"
                    + roleid
                    + "','"
                    + dataencryption
                    + "','"
                    + groupid
                    + "','"
                    + UserUtils.changeDate2String(new Date())
                    + "','0','0','',"
                    + "false,'"
                    + Utils.getDefaultDataPath()
                    + "/" + escapeSql(groupName) + "',false,'','"
                    + UserUtils.getCurrOSAccount() + "',false);";
            return nmrDataBase.executeSql(sql, "Global");
        }
        return false;
    }

    /**
     * Adds a signature row with a fresh id for the user found by login name within the group.
     * Nothing is written when either argument is empty or no such user exists.
     */
    public static void createUserEsignInfo(String userName, String groupId,
                                           String signaturemean) {
        if (!userName.isEmpty() && !groupId.isEmpty()) {
            User userInfo = nmrDataBase.selectOne(
                    "select * from user where loginname='" + escapeSql(userName)
                            + "' and groupid='" + escapeSql(groupId) + "'",
                    User.class.getName(), "Global");
            if (userInfo == null) {
                return;
            }
            String id = java.util.UUID.randomUUID().toString()
                    .replaceAll("-", "");
            String sql = "insert into signature (id,userid,signaturemean) values('"
                    + id + "','" + userInfo.getId() + "','" + signaturemean + "');";
            nmrDataBase.executeSql(sql, "Global");

        }
    }

    /**
     * Returns each role name mapped to its permission ids and names, in role creation order
     * because of the LinkedHashMap. Roles whose permission list is empty or matches no permission
     * rows are left out. A null query result gives an empty map.
     */
    public static Map<String, Map<String, String>> getAllRolePermissions() {
        Map<String, Map<String, String>> rolesMap = new LinkedHashMap<String, Map<String, String>>();
        String sql = "select * from role order by createtime asc";
        List<Role> roles = nmrDataBase.selectList(sql, Role.class.getName(),
                "Global");
        if (roles == null) {
            return rolesMap;
        }
        for (Role role : roles) {
            String roleName = role.getRoleName();
            String rolePermissions = role.getPermissions();
            Map<String, String> permisMap = getPermissionsById(rolePermissions);
            if (permisMap == null || permisMap.isEmpty()) {
                continue;
            }
            rolesMap.put(roleName, permisMap);
        }
        return rolesMap;
    }

    /**
     * Roles ordered by creation time, oldest first; null when the query returns null.
     */
    public static List<Role> getRoles() {
        String sql = "select * from role order by createtime asc";
        List<Role> roles = nmrDataBase.selectList(sql, Role.class.getName(),
                "Global");
        if (roles == null) {
            return null;
        }
        return roles;
    }

    /**
     * Maps each role name to its id; if two roles share a name, the later row wins.
     */
    public static Map<String, String> getAllRoleName() {
        Map<String, String> roleMap = new HashMap<String, String>();
        String sql = "select * from role";
        List<Role> roles = nmrDataBase.selectList(sql, Role.class.getName(),
                "Global");
        if (roles == null) {
            return roleMap;
        }

        for (Role role : roles) {
            roleMap.put(role.getRoleName(), role.getId());
        }
        return roleMap;
    }

    /**
     * Permission names in id order from getPermissionsList, or an empty list when the query
     * returns null.
     */
    public static List<String> getAllPermissions() {
        List<String> permissions = new ArrayList<String>();
        List<Permissions> permissionList = UserUtils.getPermissionsList();
        if (permissionList == null) {
            return permissions;
        }
        for (Permissions permis : permissionList) {
            permissions.add(permis.getPermissionName());
        }
        return permissions;
    }

    /**
     * Permission name to id, in id order. Returns null, with an error logged, when the query
     * returns null.
     */
    public static Map<String, String> getAllPermissionsMap() {
        List<Permissions> permissionList = UserUtils.getPermissionsList();
        if (permissionList == null) {
            log.error("permissionList == null");
            return null;
        }
        Map<String, String> permisMap = new LinkedHashMap<String, String>();
        for (Permissions permis : permissionList) {
            permisMap.put(permis.getPermissionName(), permis.getId());
        }
        return permisMap;
    }

    /**
     * Inverse of getAllPermissionsMap: id to name in id order, or null when the query returns
     * null.
     */
    public static Map<String, String> getPermissionsMap() {
        List<Permissions> permissionList = UserUtils.getPermissionsList();
        if (permissionList == null) {
            return null;
        }
        Map<String, String> permisMap = new LinkedHashMap<String, String>();
        for (Permissions permis : permissionList) {
            permisMap.put(permis.getId(), permis.getPermissionName());
        }
        return permisMap;
    }

    /**
     * All permissions ordered by id, passed on exactly as the database service returns them, which
     * may be null.
     */
    public static List<Permissions> getPermissionsList() {
        String sql = "select * from permissions order by id asc";
        List<Permissions> permissionList = nmrDataBase.selectList(sql,
                Permissions.class.getName(), "Global");
        return permissionList;
    }

    /**
     * For each role name, converts its permission names to ids through permisMap, a name-to-id map
     * as built by getAllPermissionsMap. The ids are joined with commas and written to that role's
     * permissions column, skipping names missing from permisMap. Example: [Read, Write] with
     * Read->1 and Write->2 stores "1,2", and a null or empty list stores an empty string.
     */
    public static void updateRolePermissions(
            Map<String, List<String>> rolePermissionMap,
            Map<String, String> permisMap) {
        if (null == rolePermissionMap || rolePermissionMap.isEmpty()) {
            return;
        }
        for (String role : rolePermissionMap.keySet()) {
            StringBuffer buffer = new StringBuffer("");
            List<String> perms = rolePermissionMap.get(role);
            if (perms != null && !perms.isEmpty()) {
                for (int i = 0; i < perms.size(); i++) {
                    if (!permisMap.containsKey(perms.get(i))) {
                        continue;
                    }
                    if (i == (perms.size() - 1)) {
                        buffer.append(permisMap.get(perms.get(i)));
                    } else {
                        buffer.append(permisMap.get(perms.get(i)) + ",");
                    }
                }
            }
            String sql = "update role set permissions ='" + buffer.toString()
                    + "' where roleName='" + escapeSql(role) + "'";
            nmrDataBase.executeSql(sql, "Global");
        }
    }

    /**
     * 获取两个日期之间的秒数
     */
    public static int secondesBetween(Date bdate) {
        // Returns how many whole seconds have passed from bdate to now, so a past date gives a
        // positive value. Both times are first formatted and reparsed with second precision, so
        // milliseconds do not count. Any failure returns -1, such as a null date or a difference
        // beyond int range (about 68 years) that makes parseInt throw.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String smdate = sdf.format(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(sdf.format(bdate)));
            long time2 = cal.getTimeInMillis();
            long between_secondes = (time1 - time2) / 1000;
            return Integer.parseInt(String.valueOf(between_secondes));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Inserts a role with a fresh UUID id and the current time as createtime, which the
     * creation-order queries sort by. The permissions string is stored as given.
     */
    public static boolean addRole(Role role) {
        String id = java.util.UUID.randomUUID().toString().replaceAll("-", "");
        String roleSql = "insert into role (id, roleName, roleDesc, gxpRole, permissions,createtime) values ('"
                + id
                + "' , '"
                + escapeSql(role.getRoleName())
                + "', '"
                + escapeSql(role.getRoleDesc())
                + "', '"
                + role.getGxpRole()
                + "', '"
                + role.getPermissions()
                + "','" + UserUtils.changeDate2String(new Date()) + "');";
        return nmrDataBase.executeSql(roleSql, "Global");
    }

    /**
     * A permission without an id is inserted with the current time as createtime, and this insert
     * does not set the id column. A permission with an id updates the name and description of that
     * row instead.
     */
    public static boolean addPermission(Permissions permissions) {
        String permisSql = "";
        if (permissions.getId() == null) {
            permisSql = "insert into Permissions (permissionname,description, createtime) values ('"
                    + permissions.getPermissionName()
                    + "', '"
                    + permissions.getDescription()
                    + "','"
                    + UserUtils.changeDate2String(new Date())
                    + "');";
        } else {
            permisSql = "update Permissions set permissionname='"
                    + permissions.getPermissionName() + "', description='"
                    + permissions.getDescription() + "' where id='"
                    + permissions.getId() + "';";
        }
        return nmrDataBase.executeSql(permisSql, "Global");

    }

    /**
     * Updates the name, description and permission ids of the role with this id; createtime and
     * gxpRole stay unchanged.
     */
    public static boolean updateRole(Role role) {
        String roleSql = "update role set roleName='" + escapeSql(role.getRoleName())
                + "', " + "roleDesc='" + escapeSql(role.getRoleDesc()) + "',"
                + " permissions='" + role.getPermissions() + "' where id='"
                + role.getId() + "';";
        return nmrDataBase.executeSql(roleSql, "Global");
    }

    /**
     * Deletes only the role row; users that reference the id are not changed here.
     */
    public static boolean deleteRole(String roleId) {
        String roleSql = "delete from role where id='" + roleId + "';";
        return nmrDataBase.executeSql(roleSql, "Global");
    }

    public static Role getRoleByRoleName(String roleName) {
        String sql = "select * from role where roleName ='" + roleName + "'";
        Role role = nmrDataBase.selectOne(sql, Role.class.getName(),
                "Global");
        if (role == null) {
            return null;
        }
        return role;
    }

    /**
     * The oldest role by creation time serves as the default; null when there are no roles.
     */
    private static Role getDefaultRole() {
        List<Role> roles = UserUtils.getRoles();
        if (roles == null || roles.size() == 0) {
            return null;
        }
        return roles.get(0);
    }

    /**
     * True when a role with exactly this name exists.
     */
    public static boolean checkRole(String roleName) {
        String sql = "select * from role where rolename='" + escapeSql(roleName) + "'";
        Role role = nmrDataBase.selectOne(sql, Role.class.getName(),
                "Global");
        if (role != null) {
            return true;
        }
        return false;
    }

    public static boolean checkPermissions(String permissionName) {
        String sql = "select * from Permissions where permissionname='"
                + permissionName + "'";
        Permissions permissions = nmrDataBase.selectOne(sql,
                Permissions.class.getName(), "Global");
        if (permissions != null) {
            return true;
        }
        return false;
    }

    public static User getUserById(String id) {
        User user = nmrDataBase.selectOne(
                "select * from user where id='" + id + "';",
                User.class.getName(), "Global");
        return user;
    }

    /**
     * 根据用户id 查找esign info
     */

    public static Signature getEsignInfoByUserId(String id) {
        Signature signature = nmrDataBase.selectOne(
                "select * from signature where userid='" + id + "';",
                Signature.class.getName(), "Global");
        return signature;
    }


    /**
     * Splits a comma-separated role id list and maps each found role's name to its permission ids,
     * also split on commas. Roles with no permissions map to an empty list, and unknown ids are
     * skipped. Example: "r1,r2" where r1 stores "1,3" and r2 stores nothing gives {nameOfR1=[1,
     * 3], nameOfR2=[]}. The lists from Arrays.asList are fixed-size.
     */
    public static Map<String, List<String>> getRolePermissionsByRoleId(
            String roleid) {
        log.info("roleid :" + roleid);
        Map<String, List<String>> rolePermissions = new HashMap<String, List<String>>();
        if (!roleid.isEmpty()) {
            String[] roleIdArr = roleid.split(",");
            for (String roldId : roleIdArr) {
                Role role = getRoleById(roldId);
                if (role != null) {
                    List<String> permissList = new ArrayList<String>();
                    String permissions = role.getPermissions();
                    if (permissions != null && !permissions.isEmpty()) {
                        String[] permArr = permissions.split(",");
                        permissList = Arrays.asList(permArr);
                    }
                    rolePermissions.put(role.getRoleName(), permissList);
                }
            }
            return rolePermissions;
        }
        return rolePermissions;
    }

    public static boolean removePermissions(String id) {
        String sql = "delete from permissions where id='" + id + "';";
        return nmrDataBase.executeSql(sql, "Global");
    }

    /**
     * Resolves a comma-separated list of permission ids to an id-to-name map, one query per id,
     * leaving out ids with no row. An empty input returns null, not an empty map.
     */
    public static Map<String, String> getPermissionsById(String permissionsId) {
        if (permissionsId.isEmpty()) {
            return null;
        }
        Map<String, String> permissMap = new HashMap<String, String>();
        String[] permissionsArr = permissionsId.split(",");
        String selectSql = "";
        Permissions permissions = null;
        for (String id : permissionsArr) {
            selectSql = "select * from permissions where id='" + id + "'";
            permissions = nmrDataBase.selectOne(selectSql,
                    Permissions.class.getName(), "Global");
            if (permissions != null) {
                permissMap.put(id, permissions.getPermissionName());
            }
        }
        return permissMap;
    }

    /**
     * 通过图片文件名来获取图片对象
     */
    public static Image getIconInfo(String iconName) {
        // Fetches the image from the JFace image registry under the same pluginId:path key that
        // getImageDescriptor registers, so the descriptor call must come first. The registry
        // creates the image from that descriptor on demand. Returns null when the icon cannot be
        // found in the plug-in.
        ImageDescriptor descriptor = getImageDescriptor(
                "com.solrotra.nmr.usermanage", "resource/icons"
                        + File.separator + iconName);
        if (descriptor != null) {
            return JFaceResources.getImageRegistry().get(
                    "com.solrotra.nmr.usermanage" + ":" + "resource/icons"
                            + File.separator + iconName);
        }
        return null;
    }

    /**
     * 获取ImageDescriptor对象
     *
     * @param pluginId       相对应插件的插件ID
     * @param imageFilePath  图片资源文件的相对路径
     */
    public static ImageDescriptor getImageDescriptor(String pluginId,
                                                     String imageFilePath) {
        // Returns the cached descriptor for pluginId:path from the JFace image registry, loading
        // it from the plug-in bundle and caching it on first use. Null arguments or a resource
        // that cannot be found return null, with an error logged.
        if (pluginId == null || imageFilePath == null) {
            NmrLog4j.log().error(
                    "Plugin id or the relative path of the image cannot be null.");
            return null;
        }
        String key = pluginId + ":" + imageFilePath;
        ImageDescriptor descriptor = JFaceResources.getImageRegistry()
                .getDescriptor(key);
        if (descriptor == null) {
            descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId,
                    imageFilePath);
            if (descriptor != null) {
                JFaceResources.getImageRegistry().put(key, descriptor);
            } else {
                NmrLog4j.log().error("Get ImageDescriptor failed: " + key);
            }
        }
        return descriptor;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss text, the format changeDate2String writes, and returns null on
     * failure. A new SimpleDateFormat is created per call because that class is not thread-safe.
     */
    public static Date changeString2Date(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(time);
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error("Failed to change date formart!");
        }
        return null;
    }

    /**
     * Formats with the same 24-hour pattern, so 2:05:09 PM becomes 14:05:09. Returns null when
     * formatting fails, for example for a null date.
     */
    public static String changeDate2String(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.format(time);
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error("Failed to change date formart!");
        }
        return null;
    }

    /**
     * Replaces the whole permissions table with PermissionsConstants.defaultPermissions, numbering
     * ids from 1 in array order. Each row's createtime is 2 seconds later than the one before, so
     * creation-time order follows the array even at the one-second precision of the text format.
     * Example: three names get ids 1, 2, 3 and times now+2s, now+4s and now+6s.
     */
    public static void createDefaultPermissions() {
        String[] defaultPermis = PermissionsConstants.defaultPermissions;
        String[] sqls = new String[defaultPermis.length];
        Date now = new Date();
        for (int i = 0; i < sqls.length; i++) {
            now = new Date(now.getTime() + 2000);
            sqls[i] = "insert into permissions(id,permissionName,description,createtime) values("
                    + (i + 1)
                    + ",'"
                    + defaultPermis[i]
                    + "','','"
                    + UserUtils.changeDate2String(now) + "')";
        }
        // The delete runs before the batch so the fixed ids 1..n do not clash with existing rows.
        nmrDataBase.executeSql("delete from permissions",
                "Global");
        nmrDataBase.executeBatchSql(sqls, "Global");
    }

    /**
     * Turns each map entry into column = 'value' in a single UPDATE with no WHERE clause, so every
     * usersecurity row receives the values. Keys are used as column names. Example: {enable=true,
     * pwdMinLen=8} builds update usersecurity set enable ='true', pwdMinLen ='8', in map iteration
     * order. An empty map returns false without touching the table.
     */
    public static boolean updateUserSecurityInfo(Map<String, String> paramMap) {
        if (paramMap.isEmpty()) {
            log.error("paramMap.isEmpty()");
            return false;
        }
        StringBuffer sBuffer = new StringBuffer("update usersecurity set ");
        int index = 0;
        for (String param : paramMap.keySet()) {
            // The last entry gets no trailing comma, which keeps the SET list valid.
            if (index == paramMap.size() - 1) {
                sBuffer.append(param + " ='" + paramMap.get(param) + "' ");
            } else {
                sBuffer.append(param + " ='" + paramMap.get(param) + "', ");
            }
            index++;
        }

        if (!nmrDataBase.executeSql(sBuffer.toString(),
                "Global")) {
            log.error("Failed to update security information!");
            return false;
        }

        return true;
    }

    /**
     * Reads the security settings row; the callers here treat a null result as no settings.
     */
    public static UserSecurity getUserSecurities() {
        String sql = "select * from usersecurity";
        return nmrDataBase.selectOne(sql, UserSecurity.class.getName(),
                "Global");
    }

    /**
     * False when no settings row exists, otherwise the row's enable flag.
     */
    public static boolean isEnableUserSecurity() {
        String sql = "select * from usersecurity";
        UserSecurity userSecurities = nmrDataBase.selectOne(sql,
                UserSecurity.class.getName(), "Global");
        if (userSecurities == null) {
            log.error("userSecurities == null");
            return false;
        }
        return userSecurities.isEnable();
    }

    /**
     * Asks for a new password in two cases. The first is when the settings require a change on
     * first login and this is a first login. The second is when security is enabled and the
     * session user's password is older than pwdMaxDay days; for example, pwdMaxDay 90 means more
     * than 7,776,000 seconds since updateTime. pwdMaxDay is parsed before the enable check, so a
     * non-numeric value throws even when security is off. An unparsable updateTime becomes -1
     * seconds and so gives false.
     */
    public static boolean isUpdatePwd(boolean isFirstLoginUser) {
        UserSecurity security = UserUtils.getUserSecurities();
        if (security == null) {
            log.error("userSecurities == null");
            return false;
        }
        if (security.isChangePWDOnFirstLogin() && isFirstLoginUser) {
            return true;
        }
        boolean enable = security.isEnable();
        int passmaxday = Integer.parseInt(security.getPwdMaxDay());
        if (enable) {
            User user = UserUtils.getUser();
            Date updateTime = changeString2Date(user.getUpdateTime());
            int betwSecond = secondesBetween(updateTime);
            if (betwSecond > passmaxday * 24 * 60 * 60) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets one column, named by paraName, on the user with this id, with the value quote-escaped.
     * Returns false for an empty id or column name, or when the update fails.
     */
    public static boolean updateUserInfo(String userId, String paraName,
                                         String paraValue) {
        if (userId.isEmpty() || paraName.isEmpty()) {
            log.error("userId.isEmpty() || paraName.isEmpty()");
            return false;
        }
        String updateSql = "update user set " + paraName + "='" + escapeSql(paraValue)
                + "' where id='" + userId + "'";
        if (!nmrDataBase.executeSql(updateSql, "Global")) {
            log.error("Failed to update user information.");
            return false;
        }
        return true;
    }

    /**
     * Like updateUserInfo, but writes every map entry as a column assignment in one UPDATE limited
     * to the user id. Example: {islocked=1, pwderrornum=0} builds update user set islocked ='1',
     * pwderrornum ='0' where id='u1'. An empty id or map returns false.
     */
    public static boolean updateUserInfoes(String userId,
                                           Map<String, String> paramMap) {
        if (userId.isEmpty() || paramMap.isEmpty()) {
            log.error("userId.isEmpty() || paraName.isEmpty()");
            return false;
        }
        StringBuffer buffer = new StringBuffer("update user set ");
        int index = 0;
        for (String paramName : paramMap.keySet()) {
            if (index == paramMap.size() - 1) {
                buffer.append(" " + paramName + " ='" + paramMap.get(paramName)
                        + "'");
            } else {
                buffer.append(" " + paramName + " ='" + paramMap.get(paramName)
                        + "',");
            }
            index++;
        }
        buffer.append(" where id='" + userId + "'");
        if (!nmrDataBase.executeSql(buffer.toString(),
                "Global")) {
            log.error("Failed to update user information.");
            return false;
        }
        return true;
    }

    /**
     * Returns "ok" when the password meets the usersecurity rules, otherwise a sentence describing
     * them. With no settings row, any non-empty password passes. The message is chosen from the
     * four flags for upper-case letters, lower-case letters, digits and other characters. Example:
     * a minimum of 8 with upper case and digits required accepts Abcdefg1 and rejects abcdefg1
     * with "The password must include at least 8 characters with upper-case letters and numbers."
     */
    public static String checkUserPWD(String password) {
        if (password.isEmpty()) {
            return "Password cannot be empty.";
        }
        String securitySql = "select * from usersecurity";
        UserSecurity securitie = nmrDataBase.selectOne(securitySql,
                UserSecurity.class.getName(), "Global");
        if (securitie == null) {
            return "ok";
        }
        // pwdMinLen must hold an integer; otherwise parseInt throws.
        int pwdlen = Integer.parseInt(securitie.getPwdMinLen());
        boolean hasUpLetters = securitie.isUcredit();
        boolean hasLowLetters = securitie.isLcredit();
        boolean hasNumLetters = securitie.isDcredit();
        boolean hasCharactLetters = securitie.isOcredit();
        StringBuffer sBuffer = new StringBuffer("The password must include ");
        if (hasUpLetters && !hasLowLetters && !hasNumLetters
                && !hasCharactLetters) {
            sBuffer.append(
                    "at least " + pwdlen + " characters with upper-case letters.");
        } else if (hasUpLetters && hasLowLetters && !hasNumLetters
                && !hasCharactLetters) {
            sBuffer.append("at least " + pwdlen
                    + " characters " + "with a combination of upper and lower-case letters.");
        } else if (hasUpLetters && hasLowLetters && hasNumLetters
                && !hasCharactLetters) {
            sBuffer.append("at least " + pwdlen
                    + " characters with a combination of upper and lower-case letters and numbers.");
        } else if (hasUpLetters && hasLowLetters && hasNumLetters
                && hasCharactLetters) {
            sBuffer.append("at least " + pwdlen
                    + " characters " + "with a combination of upper and lower-case letters, numbers and special characters.");
        } else if (!hasUpLetters && hasLowLetters && hasNumLetters
                && hasCharactLetters) {
            sBuffer.append("at least " + pwdlen
                    + " characters " + "with a combination of lower-case letters, numbers and special characters.");
        } else if (!hasUpLetters && !hasLowLetters && hasNumLetters
                && hasCharactLetters) {
            sBuffer.append("at least " + pwdlen
                    + " characters " + "with a combination of numbers and special characters.");
        } else if (!hasUpLetters && !hasLowLetters && !hasNumLetters
                && hasCharactLetters) {
            sBuffer.append(
                    "at least " + pwdlen + " characters with special characters.");
        } else if (!hasUpLetters && !hasLowLetters && !hasNumLetters
                && !hasCharactLetters) {
            sBuffer.append("at least " + pwdlen + " characters.");
        } else if (!hasUpLetters && hasLowLetters && !hasNumLetters
                && !hasCharactLetters) {
            sBuffer.append(
                    "at least " + pwdlen + " characters with lower-case letters.");
        } else if (!hasUpLetters && !hasLowLetters && hasNumLetters
                && !hasCharactLetters) {
            sBuffer.append("at least " + pwdlen + " characters with numbers.");
        } else if (hasUpLetters && !hasLowLetters && hasNumLetters
                && !hasCharactLetters) {
            sBuffer.append(
                    "at least " + pwdlen + " characters with upper-case letters and numbers.");
        } else if (hasUpLetters && !hasLowLetters && !hasNumLetters
                && hasCharactLetters) {
            sBuffer.append("at least " + pwdlen + " characters with upper-case letters and special characters.");
        } else if (!hasUpLetters && hasLowLetters && !hasNumLetters
                && hasCharactLetters) {
            sBuffer.append("at least " + pwdlen + " characters with lower-case letters and special characters.");
        } else if (hasUpLetters && hasLowLetters && !hasNumLetters
                && hasCharactLetters) {
            sBuffer.append("at least " + pwdlen + " characters with upper and lower-case letters and special characters.");
        } else if (!hasUpLetters && hasLowLetters && hasNumLetters
                && !hasCharactLetters) {
            sBuffer.append("at least " + pwdlen + " characters with lower-case letters and numbers.");
        } else if (hasUpLetters && !hasLowLetters && hasNumLetters
                && hasCharactLetters) {
            sBuffer.append("at least " + pwdlen + " characters with upper-case letters, numbers and special characters.");
        } else {
            sBuffer.append("at least " + pwdlen + " characters.");
        }
        if (password.length() < pwdlen) {
            return sBuffer.toString();
        }
        // After the length test, each required character class is checked in turn, and the first
        // failure returns the message. A special character is anything that is not an ASCII
        // letter, digit or whitespace, so ! or é counts.
        if (hasUpLetters && !password.matches(".*[A-Z].*")) {
            return sBuffer.toString();
        } else if (hasLowLetters && !password.matches(".*[a-z].*")) {
            return sBuffer.toString();
        } else if (hasNumLetters && !password.matches(".*[0-9].*")) {
            return sBuffer.toString();
        } else if (hasCharactLetters
                && !password.matches(".*[^a-zA-Z0-9\\s].*")) {
            return sBuffer.toString();
        }
        return "ok";
    }

    /**
     * False when no settings row exists, otherwise whether login with the stored system account is
     * enabled.
     */
    public static boolean isLoginWithSysAccount() {
        String sql = "select * from usersecurity";
        UserSecurity userSecurities = nmrDataBase.selectOne(sql,
                UserSecurity.class.getName(), "Global");
        if (userSecurities == null) {
            log.error("userSecurities == null");
            return false;
        }
        return userSecurities.isLoginWithSystemAccount();
    }


    /**
     * Logs in automatically with the login name and password stored in usersecurity. The stored
     * password is hashed with getMD5Code and matched together with the name against the User
     * table. On success the row becomes the shared session user, and its fields, group, role
     * permissions and data folder are copied into NmrUser. The data-conversion defaults are
     * ensured, the password error count is reset in memory and in the database, and the login is
     * audited. Missing credentials or no match return false.
     */
    public static boolean loginWithSysAccount() {
        UserSecurity userSecurity = UserUtils.getUserSecurities();
        if (userSecurity == null) {
            log.error("null == userSecurity");
            return false;
        }
        String loginName = userSecurity.getLoginName();
        String loginPwd = userSecurity.getLoginPwd();
        if (null == loginName || null == loginPwd || loginName.isEmpty() || loginPwd.isEmpty()) {
            log.error("null == loginName || null == loginPwd || loginName.isEmpty() || loginPwd.isEmpty()");
            return false;
        }
        loginPwd = getMD5Code(loginPwd);
        String sql = "select * from User where loginName ='" + escapeSql(loginName)
                + "' and password='" + escapeSql(loginPwd) + "';";
        User selectUser = nmrDataBase.selectOne(sql, User.class.getName(),
                "Global");
        if (selectUser != null) {
            // setUser must run before the NmrUser assignments below, because they read the values
            // back through getUser.
            UserUtils.setUser(selectUser);
            NmrUser.userId = UserUtils.getUser().getId();
            NmrUser.username = UserUtils.getUser().getLoginName();
            NmrUser.password = UserUtils.getUser().getPassword();
            NmrUser.nmrfilePasswd = UserUtils.getUser().getNmrfilePasswd();
            NmrUser.role = UserUtils.getUser().getRoleid();
            NmrUser.dataEncryption = UserUtils.getUser().getDataEncryption();
            NmrUser.userGroupId = selectUser.getGroupId();
            UserGroup userGroup = UserUtils
                    .getUserGroupByGroupId(selectUser.getGroupId());
            if (userGroup != null) {
                NmrUser.userGroupName = userGroup.getGroupName();
            }
            NmrUser.rolePermissions = UserUtils
                    .getRolePermissionsByRoleId(NmrUser.role);
            NmrUser.wksRoot = selectUser.getDataDir();
            // initDataConvert runs first so that both DATACONVERTCONF rows exist when
            // BasicConfig.initDataConvertConfig runs.
            UserUtils.initDataConvert();

            BasicConfig basicConfig = new BasicConfig();
            basicConfig.initDataConvertConfig();

            UserUtils.getUser().setPwdErrorNum("0");
            UserUtils.updateUserInfo(NmrUser.userId, "pwderrornum", "0");
            AuditsysLog.audit("Login in :" + loginName);
            return true;
        } else {
            log.error("\u200cIncorrect username or password\u200c.");
        }
        return false;
    }

    /**
     * Reads all groups from the running Global database or, with isExt, from another H2 database
     * in dbPath that must contain data.h2.db. The JDBC URL names the database without the .h2.db
     * suffix, which H2 adds itself. An empty dbPath or a missing file returns null.
     */
    public static List<UserGroup> getAllGroups(boolean isExt, String dbPath) {
        String groupSql = "select * from usergroup";
        List<UserGroup> groups = null;
        if (!isExt) {
            groups = nmrDataBase.selectList(groupSql, UserGroup.class.getName(),
                    "Global");
        } else {
            if (dbPath.isEmpty()) {
                log.error("dbPath.isEmpty()");
                return null;
            }
            File dbFile = new File(dbPath + "/" + "data.h2.db");
            if (!dbFile.exists()) {
                log.error("Failed to get database file!");
                return null;
            }
            String url = "jdbc:h2:" + dbPath + "/" + "data";
            groups = nmrDataBase.selectListByExtDB(groupSql,
                    UserGroup.class.getName(), "Global", url);
        }
        return groups;
    }

    /**
     * Same pattern as getAllGroups, for the User table of the Global store or of an external
     * data.h2.db.
     */
    public static List<User> getAllGeneralUsers(boolean isExt, String dbPath) {
        String userSql = "select * from user";
        List<User> users = null;
        if (!isExt) {
            users = nmrDataBase.selectList(userSql, User.class.getName(),
                    "Global");
        } else {
            if (dbPath.isEmpty()) {
                log.error("dbPath.isEmpty()");
                return null;
            }
            File dbFile = new File(dbPath + "/" + "data.h2.db");
            if (!dbFile.exists()) {
                log.error("Failed to get database file!");
                return null;
            }
            String url = "jdbc:h2:" + dbPath + "/" + "data";
            users = nmrDataBase.selectListByExtDB(userSql, User.class.getName(),
                    "Global", url);
        }
        return users;
    }

    /**
     * Automation users from t_user of the Automation store or, when isExt is set, from
     * automation.h2.db in dbPath. An empty path or a missing file returns null.
     */
    public static List<com.solrotra.nmr.database.H2.bean.automation.User> getAllAutomationUsers(
            boolean isExt, String dbPath) {
        String userSql = "select * from t_user";
        List<com.solrotra.nmr.database.H2.bean.automation.User> users = null;
        if (!isExt) {
            users = nmrDataBase.selectList(userSql,
                    com.solrotra.nmr.database.H2.bean.automation.User.class
                            .getName(), "Automation");
        } else {
            if (dbPath.isEmpty()) {
                log.error("dbPath.isEmpty()");
                return null;
            }
            File dbFile = new File(dbPath + "/" + "automation.h2.db");
            if (!dbFile.exists()) {
                log.error("Failed to get database file!");
                return null;
            }
            String url = "jdbc:h2:" + dbPath + "/" + "automation";
            users = nmrDataBase
                    .selectListByExtDB(
                            userSql,
                            com.solrotra.nmr.database.H2.bean.automation.User.class
                                    .getName(), "Automation",
                            url);
        }
        return users;
    }

    /**
     * Finds the automation user by name and compares the given password with the stored one
     * directly, without hashing. An unknown name or a mismatch returns false.
     */
    public static boolean checkAutomationUser(String username, String password) {
        String userSql = "select * from t_user where name = '" + escapeSql(username)
                + "'";
        com.solrotra.nmr.database.H2.bean.automation.User user = nmrDataBase
                .selectOne(userSql,
                        com.solrotra.nmr.database.H2.bean.automation.User.class
                                .getName(), "Automation");
        if (user == null) {
            log.error("failed get user by name");
            return false;
        }
        if (user.password != null && user.password.equals(password)) {
            return true;
        }
        log.error("password error");
        return false;
    }

    /**
     * Automation user configurations, read the same way as getAllAutomationUsers.
     */
    public static List<UserConfig> getAutomationUserConfigs(boolean isExt, String dbPath) {
        String userConfigSql = "select * from t_user_config";
        List<UserConfig> userConfigs = null;
        if (!isExt) {
            userConfigs = nmrDataBase.selectList(userConfigSql,
                    UserConfig.class.getName(), "Automation");
        } else {
            if (dbPath.isEmpty()) {
                log.error("dbPath.isEmpty()");
                return null;
            }
            File dbFile = new File(dbPath + "/" + "automation.h2.db");
            if (!dbFile.exists()) {
                log.error("Failed to get database file!");
                return null;
            }
            String url = "jdbc:h2:" + dbPath + "/" + "automation";
            userConfigs = nmrDataBase.selectListByExtDB(userConfigSql,
                    UserConfig.class.getName(),
                    "Automation", url);
        }
        return userConfigs;
    }

    /**
     * Merges groups and users from the H2 database in dbFile into the current Global store, then
     * reloads the logged-in user. Groups are merged first, so current users in a group of the same
     * name already carry the imported group id when users are merged. An empty or unreadable side
     * returns false. A failure after updateUserGroup leaves the group changes in place.
     */
    public static boolean importGeneralUser(String dbFile) {
        List<UserGroup> oldGroups = UserUtils.getAllGroups(true, dbFile);
        if (oldGroups == null || oldGroups.isEmpty()) {
            log.error("null == oldGroups || oldGroups.isEmpty()");
            return false;
        }
        List<UserGroup> currGroups = UserUtils.getAllGroups(false, "");
        if (currGroups == null || currGroups.isEmpty()) {
            log.error("null == currGroups || currGroups.isEmpty()");
            return false;
        }
        updateUserGroup(oldGroups, currGroups);

        List<User> oldUsers = UserUtils.getAllGeneralUsers(true, dbFile);
        if (oldUsers == null || oldUsers.isEmpty()) {
            log.error("null == oldUsers || oldUsers.isEmpty()");
            return false;
        }
        List<User> currUsers = UserUtils.getAllGeneralUsers(false, "");
        if (currUsers == null || currUsers.isEmpty()) {
            log.error("null == currUsers || currUsers.isEmpty()");
            return false;
        }
        updateUserInfo(oldUsers, currUsers);
        // 重新登录对应账户
        User loginUser = getLoginUser();
        if (loginUser == null) {
            log.error("loginUser == null");
            return false;
        }
        // The user is found again by name and group name because the merge can change both its id
        // and its group id. The session user and the NmrUser id, group, password hash, role and
        // permissions are then refreshed from it.
        UserUtils.setUser(loginUser);
        NmrUser.userId = loginUser.getId();
        NmrUser.userGroupId = loginUser.getGroupId();
        // 更新密码为md5
        NmrUser.password = loginUser.getPassword();
        // 更新角色信息
        NmrUser.role = loginUser.getRoleid();
        // 更新权限信息
        NmrUser.rolePermissions = UserUtils
                .getRolePermissionsByRoleId(loginUser.getRoleid());
        return true;
    }

    /**
     * Looks up the logged-in user by NmrUser's login name and group name; null when the group or
     * the user cannot be found.
     */
    private static User getLoginUser() {
        String userName = NmrUser.username;
        String groupName = NmrUser.userGroupName;
        UserGroup currGroup = UserUtils.getUserGroupByGroupName(groupName);
        if (currGroup == null) {
            return null;
        }
        String sql = "select * from user where loginname='" + escapeSql(userName)
                + "' and groupId='" + escapeSql(currGroup.getId()) + "'";
        User loginUser = nmrDataBase.selectOne(sql, User.class.getName(),
                "Global");
        if (loginUser == null) {
            return null;
        }
        return loginUser;
    }

    /**
     * For each imported user, any current user with the same login name is deleted, then the
     * imported user is inserted. The insert keeps the imported id, names, hashed passwords,
     * encryption setting and group id, and resets the counters. The user named admin is matched
     * only within the same group id and gets the role named "admin". Everyone else gets the role
     * named "General", or an empty role id when that role is missing.
     */
    private static void updateUserInfo(List<User> oldUsers,
                                       List<User> currUsers) {
        Map<String, String> roleMap = UserUtils.getAllRoleName();
        String adminRoleId = "";
        String generalRoleId = "";
        if (roleMap.containsKey("admin")) {
            adminRoleId = roleMap.get("admin");
        }
        if (roleMap.containsKey("General")) {
            generalRoleId = roleMap.get("General");
        }

        for (User oldUser : oldUsers) {
            boolean isExist = false;
            String existUserId = "";
            for (User currUser : currUsers) {
                if (oldUser.getLoginName().equals(currUser.getLoginName())) {
                    // A non-admin login name matches across groups; for admin, the group id must
                    // match too.
                    if (!oldUser.getLoginName().equals("admin")) {
                        isExist = true;
                        existUserId = currUser.getId();
                        break;
                    }

                    if (currUser.getGroupId().equals(oldUser.getGroupId())) {
                        isExist = true;
                        existUserId = currUser.getId();
                        break;
                    }
                }
            }
            if (isExist) {
                String delUserSql = "delete from user where id='"
                        + existUserId + "'";
                nmrDataBase.executeSql(delUserSql,
                        "Global");
            }
            // 保持旧用户信息
            String roleId = generalRoleId;
            if (oldUser.getLoginName().equals("admin")) {
                roleId = adminRoleId;
            }
            boolean result = nmrDataBase.executeSql(
                    "insert into user (id,realName,loginName,password,nmrfilePasswd,roleid, dataencryption, groupid,updatetime, pwderrornum, islocked,lockstarttime,initialUser) values('"
                            + oldUser.getId() + "','" + oldUser.getRealName()
                            + "','" + oldUser.getLoginName() + "','"
                            + oldUser.getPassword() + "','"
                            + oldUser.getNmrfilePasswd() + "','" + roleId
                            + "','" + oldUser.getDataEncryption() + "','"
                            + oldUser.getGroupId() + "','"
                            + UserUtils.changeDate2String(new Date())
                            + "','0','0','',false);",
                    "Global");
            if (!result) {
                log.error(
                        "Failed to create user of '" + oldUser.getLoginName() + "'");
            }
        }

    }

    /**
     * For each imported group whose name already exists, every reference to the current group id
     * is rewritten to the imported id. This covers the user, t_user, t_user_dir and
     * accountingconfig tables, and the current usergroup row is then deleted. Imported groups with
     * new names are not handled here. A failed statement is logged and the others still run.
     */
    private static void updateUserGroup(List<UserGroup> oldGroups,
                                        List<UserGroup> currGroups) {
        for (UserGroup oldGroup : oldGroups) {
            boolean isExist = false;
            String currGroupId = "";
            for (UserGroup currGroup : currGroups) {
                if (oldGroup.getGroupName().equals(currGroup.getGroupName())) {
                    isExist = true;
                    currGroupId = currGroup.getId();
                    break;
                }
            }
            if (isExist) {
                String updateUserSql = "update user set groupid='"
                        + oldGroup.getId() + "' where groupid='" + currGroupId
                        + "'";
                if (!nmrDataBase.executeSql(updateUserSql,
                        "Global")) {
                    log.error("Failed to set user group id for user of '"
                            + oldGroup.getGroupName() + "'");
                }
                String updateAutomationSql = "update t_user set groupid='"
                        + oldGroup.getId() + "' where groupid='" + currGroupId
                        + "'";
                if (!nmrDataBase.executeSql(updateAutomationSql,
                        "Automation")) {
                    log.error("Failed to set group id of autoamtion user.");
                }
                String updateAutomationDirSql = "update t_user_dir set groupid='"
                        + oldGroup.getId()
                        + "' where groupid='"
                        + currGroupId
                        + "'";
                if (!nmrDataBase.executeSql(updateAutomationDirSql,
                        "Automation")) {
                    log.error("Failed to update groupid for automation user directory.");
                }
                String accountConfSql = "update accountingconfig set groupid='"
                        + oldGroup.getId() + "' where groupid='" + currGroupId
                        + "'";
                if (!nmrDataBase.executeSql(accountConfSql,
                        "Automation")) {
                    log.error("Failed to update group id of accounting config!");
                }
                String delSql = "delete from usergroup where id='" + currGroupId + "'";
                if (!nmrDataBase.executeSql(delSql, "Global")) {
                    log.error("Failed to delete table of 'usergroup'.");
                }
            }
        }
    }

    /**
     * Fetches the automation command service from the OSGi registry and hands it the database
     * path. The service reference is released on every path after it was obtained.
     */
    public static void importAutomationUser(String automationDBPath){
        ServiceReference automationRef = Activator.getContext()
                .getServiceReference(IAutomationCommand.class.getName());
        if(automationRef == null){
            log.error("automationRef == null");
            return;
        }
        IAutomationCommand automationService = (IAutomationCommand) Activator.getContext().getService(automationRef);
        if(automationService == null){
            log.error("automationService == null");
            Activator.getContext().ungetService(automationRef);
            return;
        }
        automationService.importOtherVersionAutomaitonUser(automationDBPath);
        Activator.getContext().ungetService(automationRef);
    }

    /**
     * Permission groups whose parentid equals the given number, ordered by id.
     */
    public static List<PermissionGroup> getPermissionGroup(int parentId) {
        String sql = "SELECT * FROM PERMISSIONGROUP where parentid="
                + parentId + " order by id asc";
        List<PermissionGroup> permissionGroups = nmrDataBase.selectList(sql,
                PermissionGroup.class.getName(), "Global");
        return permissionGroups;
    }

    public static List<Permissions> getPermissionsByGroupId(int permisGroupId) {
        String sql = "select * from permissions where groupid="
                + permisGroupId;
        List<Permissions> permissions = nmrDataBase.selectList(sql,
                Permissions.class.getName(), "Global");
        return permissions;
    }

    /**
     * Returns the id for a permission name from getAllPermissionsMap, or an empty string when the
     * name or the table is missing.
     */
    public static String getPermissionIdByName(String permisName) {
        Map<String, String> permisMap = getAllPermissionsMap();
        if (permisMap == null) {
            return "";
        }
        if (permisMap.containsKey(permisName)) {
            return permisMap.get(permisName);
        }
        return "";
    }

    /**
     * 查看当前用户组是否有用户
     */
    public static boolean hasUsersForGroup(String groupId) {
        // True when at least one User row has this group id; the case with no users is logged at
        // error level.
        String sql = "select * from user where groupid='" + groupId + "'";
        List<User> users = nmrDataBase.selectList(sql, User.class.getName(),
                "Global");
        if (users == null || users.isEmpty()) {
            log.error("null == users || users.isEmpty()");
            return false;
        }
        return true;
    }

    /**
     * Throws IllegalArgumentException unless the password is at least six ASCII letters or digits,
     * and null or blank input gets its own message. Example: abc123 passes, abc12 is too short,
     * and abc 123 fails because of the space.
     */
    public static void validatePassword(String password) throws IllegalArgumentException {
        // 检查是否为空或全为空格
        if (password == null || password.trim().isEmpty()) {
            throw new IllegalArgumentException("Password cannot be empty!");
        }

        // 密码长度至少6位，且只能包含字母和数字
        final String PWD_REGEX = "^[A-Za-z0-9]{6,}$";
        if (!password.matches(PWD_REGEX)) {
            throw new IllegalArgumentException("Password must be at least 6 characters long and contain only letters and numbers!");
        }
    }

    /**
     * Returns true when dataDir lies inside another exclusive user's data folder. Users without
     * the exclusive flag, and users whose folder string equals dataDir, are ignored.
     * Path.startsWith compares whole path elements, so D:/Data/A/x lies inside D:/Data/A while
     * D:/Data/AB does not.
     */
    public static boolean checkDataDirExclusive(String dataDir) {
        List<User> userList = UserUtils.getAllGeneralUsers(false, "");
        for (User user : userList) {
            if (!user.dateDirExclusive) {
                continue;
            }
            if (user.getDataDir().equals(dataDir)) {
                continue;
            }
            if (new File(dataDir).toPath().startsWith(new File(user.getDataDir()).toPath())) {
                log.warn(
                        "The selected path is exclusively locked by user(" + user.getLoginName() + ").");
                return true;
            }
        }
        return false;
    }

    /**
     * Runs WHOAMI /GROUPS and returns true as soon as an output line mentions
     * BUILTIN\Administrators, that is, when the running process belongs to the local
     * Administrators group.
     */
    public static boolean isLocalAdmin() {
        BufferedReader reader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("WHOAMI /GROUPS");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while((line = reader.readLine()) != null) {
                if(line.contains("BUILTIN\\Administrators")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                reader.close();
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same check as isLocalAdmin, for a line containing Domain Admins. The finally block closes
     * the reader and destroys the process only if they were created.
     */
    public static boolean isDomainAdmin() {
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("WHOAMI /GROUPS");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while((line = reader.readLine()) != null) {
                if(line.contains("Domain Admins")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Checks the credentials against the GxP web server through the IWebServerInterf service and,
     * on success, fills NmrUser from the returned user. An empty name or password, a missing
     * context or service, no response, or a code other than "200" returns false. The service
     * reference is released on every path after it was obtained.
     */
    public static boolean checkGxpLogin(String loginName, String pwd, String groupName, boolean isAutomation) {
        if (loginName.isEmpty() || pwd.isEmpty()) {
            log.error("The login name or password is empty!");
            return false;
        }
        if (Activator.getContext() == null) {
            log.error("Failed to get common context.");
            return false;
        }
        ServiceReference webRef = Activator.getContext().getServiceReference(IWebServerInterf.class.getName());
        if (webRef == null) {
            log.error("Failed to get GxP reference!");
            return false;
        }
        IWebServerInterf webService = (IWebServerInterf) Activator.getContext().getService(webRef);
        if (webService == null) {
            Activator.getContext().ungetService(webRef);
            log.error("Failed to get gxp service!");
            return false;
        }
        Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("username", loginName);
        postParams.put("password", pwd);
        RequestInfo requestInfo = new RequestInfo();
        String requestId = java.util.UUID.randomUUID().toString().replaceAll("-", "");
        requestInfo.setId(requestId);
        requestInfo.setServerType(WebServerConstants.SERVER_NAME_GXP);
        requestInfo.setRequestParams(postParams);
        requestInfo.setWaitResult(true);
        // The reply is fetched by the same random requestId that the request carried.
        webService.sendRequest2WebServer(requestInfo, WebServerConstants.SEND_GXP_URL_CHECK_USERLOGIN);
        ResponseResult responseResult = webService.waitResponseResult(requestId);
        if (responseResult == null) {
            log.error("responseResult == null");
            webService.removeResponseResult(requestId);
            Activator.getContext().ungetService(webRef);
            return false;
        }
        if (!responseResult.getCode().equals("200")) {
            log.error(responseResult.getMsg());
            Activator.getContext().ungetService(webRef);
            return false;
        }
        Activator.getContext().ungetService(webRef);
        String data = (String) responseResult.getData();

        JSONObject jsonObject = JSONArray.parseObject(data);
        GxPUser gxpuser = jsonObject.toJavaObject(GxPUser.class);

        String role = gxpuser.getRoles();

        // The permission list is joined with "&" and then split on ",", and the number of pieces
        // must equal the number of comma-separated roles. Example: roles "A,B" with permissions
        // ["p1,p2", "q1"] join to p1,p2&q1, which splits into two pieces, so the check passes.
        // Roles "A" with ["x", "y"] give x&y, one piece, which also passes.
        String permission = String.join("&", gxpuser.getPermissions());

        String[] roleArr = role.split(",");
        String[] permissionArr = permission.split(",");

        if(roleArr.length != permissionArr.length){
            return false;
        }

        // From here NmrUser describes the GxP user: the password is kept as typed, data encryption
        // is off and the workspace root is the default data path.
        NmrUser.username = gxpuser.getUserName();
        NmrUser.password = pwd;
        NmrUser.dataEncryption = "0";
        NmrUser.userGroupName = gxpuser.getGroupName();
        NmrUser.gxpUser = gxpuser;
        NmrUser.wksRoot = Utils.getDefaultDataPath();

        checkPermisService();
        if (UserUtils.permisService != null) {
            // All permission ids are stored under the whole role string as one key. If the
            // permission service is unavailable, NmrUser.rolePermissions keeps its previous value.
            Map<String, List<String>> rolePermissions = new HashMap<>();
            final String[] permissionStr = permission.split("&");
            List<String> permisIdList = permisService.getPermissionIdByGroupName(Arrays.asList(permissionStr));
            if (permisIdList != null) {
                rolePermissions.put(role, permisIdList);
            }
            NmrUser.rolePermissions = rolePermissions;
        }

        return true;
    }

    /**
     * Looks up the IUserPermissions service and stores its reference and instance in the static
     * fields. When no reference exists, the fields keep their earlier values. When the service
     * cannot be obtained, the reference is released and permisService becomes null.
     */
    public static void checkPermisService() {
        if (Activator.getContext() == null) {
            log.error("Failed to get common context.");
            return;
        }
        permisRef = Activator.getContext().getServiceReference(IUserPermissions.class.getName());
        if (permisRef == null) {
            log.error("Failed to get permission reference!");
            return;
        }
        permisService = (IUserPermissions) Activator.getContext().getService(permisRef);
        if (permisService == null) {
            Activator.getContext().ungetService(permisRef);
        }
    }


    /**
     * 获取当前系统登录用户的账号
     */
    public static String getCurrOSAccount() {
        // Tries USERNAME, set on Windows, then USER, set on Unix-like systems, then the JVM's
        // user.name property.
        String username = System.getenv("USERNAME");
        if (username == null) {
            username = System.getenv("USER");
        }
        if (username == null) {
            username = System.getProperty("user.name");
        }
        return username;
    }

    /**
     * 根据User Role 获取 os account
     *
     * @param dirAccessRolesId role ids separated by ','
     */
    public static List<String> getOSNamesByUserRole(String dirAccessRolesId) {
        // For each comma-separated role id, collects the OS account of every user whose roleid
        // equals that id exactly. The list keeps first-seen order without duplicates, and an empty
        // input gives an empty list.
        List<String> list = new ArrayList<String>();
        if (!dirAccessRolesId.isEmpty()) {
            String[] dirAccessRoleArr = dirAccessRolesId.split(",");
            for (int i = 0; i < dirAccessRoleArr.length; i++) {
                String selectSql = "select * from user where roleId='" + dirAccessRoleArr[i] + "'";
                List<User> users = nmrDataBase.selectList(selectSql, User.class.getName(), "Global");
                if (users != null) {
                    for (User user : users) {
                        if (!list.contains(user.getOsAccount())) {
                            list.add(user.getOsAccount());
                        }
                    }
                }
            }
            return list;
        }
        return list;
    }

    /**
     * Users whose data folder is marked exclusive.
     */
    public static List<User> getExclusiveUsers() {
        String userSql = "select * from user where dateDirExclusive=true";
        return nmrDataBase.selectList(userSql, User.class.getName(), "Global");
    }

    /**
     * Deletes every general and automation user of the group. For each general user, the esign and
     * signature rows are removed in the same batch before the user row. For each automation user,
     * the config and directory rows are removed before the t_user row. Every outcome goes to the
     * log, the UI log and the audit log, and a failed batch does not stop the remaining users.
     */
    public static void deleteUserOfGroup(String groupid) {
        List<User> generalUsers = nmrDataBase.selectList("select * from user where groupid='" + groupid + "'", User.class.getName(), "Global");
        if (generalUsers != null && !generalUsers.isEmpty()) {
            // The array is reused for each user, and all three statements are overwritten before
            // every batch.
            String[] sqls = new String[3];
            for (User generalUser : generalUsers) {
                sqls[0] = "delete from esign where userid ='"
                        + generalUser.getId() + "'";
                sqls[1] = "delete from signature where userid ='"
                        + generalUser.getId() + "'";
                sqls[2] = "delete from user where id ='" + generalUser.getId() + "'";
                if (!nmrDataBase.executeBatchSql(sqls, "Global")) {
                    log.error("Failed to delete user '" + generalUser.getLoginName() + "'");
                    UILogs.error("Failed to delete user '" + generalUser.getLoginName() + "'");
                    AuditsysLog.audit("Failed to delete user '" + generalUser.getLoginName() + "'");
                } else {
                    log.info("User '" + generalUser.getLoginName() + "' has been deleted.");
                    UILogs.info("User '" + generalUser.getLoginName() + "' has been deleted.");
                    AuditsysLog.audit("User '" + generalUser.getLoginName() + "' has been deleted.");
                }
            }
        }
        List<com.solrotra.nmr.database.H2.bean.automation.User> automationUsers = nmrDataBase.selectList("select * from t_user where groupid='" + groupid + "'", com.solrotra.nmr.database.H2.bean.automation.User.class.getName(), "Automation");
        if (automationUsers != null && !automationUsers.isEmpty()) {
            String[] sqls = new String[3];
            for (com.solrotra.nmr.database.H2.bean.automation.User aUser : automationUsers) {
                sqls[0] = "delete from t_user_config where userid='" + aUser.getId() + "'";
                sqls[1] = "delete from t_user_dir where userid='" + aUser.getId() + "'";
                sqls[2] = "delete from t_user where id='" + aUser.getId() + "'";
                if (!nmrDataBase.executeBatchSql(sqls, "Automation")) {
                    log.error("Automated Experiment User '" + aUser.getName() + "' deletion failed.");
                    UILogs.error("Automated Experiment User '" + aUser.getName() + "' deletion failed.");
                    AuditsysLog.audit("Automated Experiment User '" + aUser.getName() + "' deletion failed.");
                } else {
                    log.info("User " + aUser.getName() + " of the automated experiment has been deleted.");
                    UILogs.info("User '" + aUser.getName() + "' of the automated experiment has been deleted.");
                    AuditsysLog.audit("User '" + aUser.getName() + "' of the automated experiment has been deleted.");
                }
            }
        }
    }

    /**
     * 根据roleId 获取用户信息
     */
    public static List<User> getUsersByRoleId(String roleId) {
        // Matches roleid by substring with LIKE because the column can hold several
        // comma-separated ids. An empty id returns null.
        if (roleId.isEmpty()) {
            log.error("roleId.isEmpty()");
            return null;
        }
        String sql = "select * from user where roleid like '%" + roleId + "%'";
        if (nmrDataBase == null) {
            Activator.getContext().ungetService(ref);
            log.error("nmrDataBase == null");
            return null;
        }
        return nmrDataBase.selectList(sql, User.class.getName(), "Global");
    }

    /**
     * True when the user's roleid text contains the id of the role named Administrator; false when
     * that role or the user is missing.
     */
    public static boolean isAdministratorRole(String userId) {
        String adminSql = "select * from role where roleName='Administrator'";
        Role adminRole = nmrDataBase.selectOne(adminSql, Role.class.getName(), "Global");
        if (adminRole == null) {
            log.error("null == adminRole");
            return false;
        }
        String adminRoleId = adminRole.getId();
        User user = getUserById(userId);
        if (user == null) {
            log.error("null == user");
            return false;
        }
        if (user.getRoleid().contains(adminRoleId)) {
            return true;
        }
        return false;
    }

    /**
     * 查看是否复制了示例数据
     */
    public static boolean isCopyExampleData() {
        // Reads the installExampledata entry of dataservice. Boolean.valueOf gives true only for
        // the text true in any letter case, so a missing or different value gives false.
        if (nmrDataBase == null) {
            Activator.getContext().ungetService(ref);
            log.error("nmrDataBase == null");
            return false;
        }
        String sql = "select * from dataservice where name='installExampledata'";
        DataService dataService = nmrDataBase.selectOne(sql, DataService.class.getName(), "Global");
        if (dataService == null) {
            log.error("null == dataService");
            return false;
        }
        return Boolean.valueOf(dataService.getValue());
    }

    /**
     * update user information
     */
    public static boolean updateUserInfo(String userId, String updateSql) {
        // Runs the given statement as is against the Global store and logs whether it succeeded.
        if (nmrDataBase == null) {
            Activator.getContext().ungetService(ref);
            log.error("nmrDataBase == null");
            return false;
        }
        boolean isUpdate = nmrDataBase.executeSql(updateSql, "Global");
        log.info("updateUserInfo :" + isUpdate);
        return isUpdate;
    }

    /**
     * True when a nmrpwd row stores exactly this text; the password is compared without hashing.
     */
    public static boolean checkInstrumentPwd(String password){
        if (nmrDataBase == null) {
            Activator.getContext().ungetService(ref);
            log.error("nmrDataBase == null");
            return false;
        }
        String sql = "select * from nmrpwd where nmrpwd='"+escapeSql(password)+"';";
        Object object = nmrDataBase.selectOne(sql,NmrPwd.class.getName(),"Global");
        if(object == null){
            return false;
        }
        return true;
    }
}
