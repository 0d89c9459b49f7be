/*
 * Keeps per-machine license state in an encrypted XML register file and decides whether a software
 * module may run. A machine fingerprint is an MD5 of the CPU serial (from PowerShell, wmic or a
 * JNI helper), md5Key and a random number stored in that file. Module records sit under an element
 * named after the lowercase software version, with attributes such as registtime, expiretime and
 * lasttime; getInfoFromFile reads them and setInfoToFile or setInfoListToFile write them. Every
 * read and write goes through getDocument and saveAsFileWriter, which decrypt or encrypt the whole
 * file with DES. Times travel between methods as yyyyMMddHHmm strings, taken from network time
 * first, then EMC time, then local time.
 */
package com.solrotra.nmr.register;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.parameter.ParamRegist;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.register.language.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * All members are static, so the cached fields below are process-wide state shared by every
 * caller.
 */
public class InfoProceUtil {

    private static Logger log = LoggerFactory.getLogger(InfoProceUtil.class);
    public static final int LICENSELENGTH  = 4;
    /**
     * isRegist treats a module record as registered only when its attribute map has exactly this
     * many entries.
     */
    public static final int MODULEKEYLENGTH = 4;
    /**
     * Prefix matched against the normalized getSystemName value to choose the Windows code path
     * for CPU serials and the register file location.
     */
    public static final String WINSYSTEM = "win";
    public static final String LINUXSYSTEM = "linux";
    /**
     * Filled lazily by getSystemName and reused afterwards.
     */
    public static String systemName = null;
    /**
     * Mixed into the fingerprint between the CPU serial and the stored random number; changing it
     * changes hardInfo on every machine, so existing whitelist lines would no longer match.
     */
    public static String md5Key = "SALT_PLACEHOLDER";
    /**
     * Every time string passed between these methods is twelve digits, year through minute, with
     * no zone; parsing any other shape throws DateTimeParseException.
     */
    public static DateTimeFormatter formatter = DateTimeFormatter
            .ofPattern("yyyyMMddHHmm");
    /**
     * Used only by getModuleInfo to render registration and due dates for display.
     */
    public static DateTimeFormatter formatterYMDHM = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm");
    public static int setEmcTimeCount = 0;
    // DES 密钥，长度必须为 8 字节（同时用作 IV）
    public static String nodeKey = "PLACEHLD";
    /**
     * getNetTime reads only the Date header of the response from this address, never its body.
     */
    public static String webUrl = "http://www.baidu.com";
    public static HashMap<String, Integer> moduleState = new HashMap<String, Integer>();
    /**
     * Holds whole seconds since the epoch after a successful getNetTime, and -1 otherwise, because
     * each call resets it before trying.
     */
    public static long netTime = -1; //获取网络时间
    /**
     * Inclusive upper and lower bounds for getRandomNum.
     */
    public static int MAX = 100000;
    public static int MIN = 1;
    /**
     * Cached fingerprint; getHardInfo treats an empty string like null and recomputes it.
     */
    public static String hardInfo = null;
    public static boolean active = false;
    public static String wmicPath = null;
    public static String[] modulesEncry = null;
    public static ArrayList<String> modulesInfo = new ArrayList<String>();
    /**
     * Filled by getModuleInfo with one five-entry display row per module name.
     */
    public static Map<String, ArrayList<String>> modulesInfoMap = new HashMap<String, ArrayList<String>>();


    /**
     * 软件版本
     *
     * @return
     */
    public static String getSoftVsersion() {
        // Lowercased because the result names the register-file element that holds module records,
        // and XML element names are case sensitive.
        return NmrGlobal.getInstance().getVersion().toLowerCase();
    }

    /**
     * 操作系统名字
     *
     * @return
     */
    public static String getSystemName() {
        if (systemName == null) {
            // Drops spaces and punctuation and lowercases, so for example "Windows 10" becomes
            // "windows10" and the startsWith checks against WINSYSTEM and LINUXSYSTEM succeed.
            systemName = System.getProperty("os.name").replaceAll("[^a-z^A-Z^0-9]", "").toLowerCase();
        }
        return systemName;
    }

    /**
     * 硬件信息，防止同一台软件复制，这里要取唯一码。
     */
    public static String getHardInfo() {
        // Returns the cached value so the file access and CPU lookup below run only once per
        // process.
        if (hardInfo != null && !hardInfo.equals("")) {
            return hardInfo;
        }
        String randomNum = null;
        Map<String, String> randomTemp = null;
        // The random number is stored as element randomNum with child random carrying an attribute
        // also named random.
        if (getInfoFromFile("randomNum") != null) {
            randomTemp = getInfoFromFile("randomNum").get("random");
        }
        // Reusing the stored number keeps the fingerprint stable across restarts; a new number is
        // drawn only when none is stored.
        if (randomTemp != null && randomTemp.size() > 0) {
            randomNum = randomTemp.get("random");
        } else {
            //获取随机数
            randomNum = String.valueOf(getRandomNum());
            randomTemp = new HashMap<String, String>();
            randomTemp.put("random", randomNum);
            //第一次获取的随机数保存到配置文件中
            boolean ret = setInfoToFile("randomNum", "random", randomTemp);
            // If the new number cannot be stored, the fingerprint would change on the next run, so
            // the literal string Error is returned and hardInfo stays unset.
            if (ret == false) {
                return "Error";
            }
        }
        String cpuInfo = getCpuSerial();
        // Null reaches the caller and nothing is cached, so the next call tries the lookup again.
        if (cpuInfo == null) {
            return null;
        }
        if (hardInfo == null || hardInfo.equals("")) {
            // The result is always 32 lowercase hex digits; for example a serial s and number 42
            // hash the concatenation of s, md5Key and "42".
            hardInfo = stringMd5(cpuInfo + md5Key + randomNum);
        }
        return hardInfo;
    }

    /**
     * 找CPU的ID
     *
     * @return
     */
    public static String getCpuSerial() {
        String serial = null;
        String osName = getSystemName();
        // On Windows PowerShell is tried first and wmic only when PowerShell yields nothing.
        if (osName != null && osName.startsWith(WINSYSTEM)) {
            serial = getCpuSerialByPowerShell();
            if (serial == null || serial.trim().isEmpty()) {
                serial = getCpuSerialByWmic();
            }
        } else if (osName != null && osName.startsWith(LINUXSYSTEM)) {
            try {
                // On Linux the serial comes from the JNI helper; any Exception it throws is logged
                // and leaves serial null.
                final JniForHardInfo forHardInfo = new JniForHardInfo();
                final String cpuInfo = forHardInfo.getCpuId();
                serial = cpuInfo;
            } catch (Exception e) {
                log.error("getCpuSerial by JNI, " + e.getMessage());
            }
        } else {
            // Systems that are neither Windows nor Linux get no serial and therefore no
            // fingerprint.
            log.error("getCpuSerial systemName:" + osName);
            return null;
        }
        if (serial == null || serial.trim().isEmpty()) {
            log.error("getCpuSerial failed.");
            return null;
        }
        // Trimming and lowercasing keep case and whitespace differences between sources out of the
        // hash.
        return serial.trim().toLowerCase();
    }

    /**
     * 通过 PowerShell 获取 CPU 序列号
     */
    private static String getCpuSerialByPowerShell() {
        Process process = null;
        BufferedReader reader = null;
        try {
            // Passing the arguments as an array starts powershell directly, with no shell parsing
            // the command line.
            String[] commands = {
                    "powershell",
                    "-Command",
                    "(Get-CimInstance -ClassName Win32_Processor).ProcessorId"
            };
            ProcessBuilder processBuilder = new ProcessBuilder(commands);
            process = processBuilder.start();

            // Waits at most five seconds; on timeout null is returned and the finally block
            // destroys the process.
            boolean finished = process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
            if (!finished) {
                log.error("getCpuSerialByPowerShell error, overtime");
                return null;
            }

            int exitCode = process.exitValue();
            if (exitCode != 0) {
                log.error("getCpuSerialByPowerShell error, exitCode:" + exitCode);

                // The error stream is read only after a nonzero exit and logged as one joined
                // line.
                try (BufferedReader errorReader = new BufferedReader(
                        new InputStreamReader(process.getErrorStream()))) {
                    StringBuilder errorInfo = new StringBuilder();
                    String errorLine;
                    while ((errorLine = errorReader.readLine()) != null) {
                        errorInfo.append(errorLine);
                    }
                    if (errorInfo.length() > 0) {
                        log.error("getCpuSerialByPowerShell error, errorInfo:" + errorInfo.toString());
                    }
                }
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is used; it is expected to hold the ProcessorId alone.
            String line = reader.readLine();
            if (line == null || line.trim().isEmpty()) {
                return null;
            }
            return line.trim();
        } catch (Exception e) {
            // Failures here go to standard error instead of the logger and fall through to the
            // null return at the end.
            System.err.println("getCpuSerialByPowerShell error, getMessage:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    log.error("getCpuSerialByPowerShell close reader error, getMessage:" + e.getMessage());
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    log.error("getCpuSerialByPowerShell destroy reader error, getMessage:" + e.getMessage());
                }
            }
        }
        return null;
    }


    /**
     * 通过 WMIC 获取 CPU 序列号（最终回退方案）
     */
    private static String getCpuSerialByWmic() {
        // Commands are tried in order: wmic on the PATH, the standard System32 location, then a
        // path from ConfigFileManager; that third path is resolved when the array is built, before
        // any command runs.
        String[][] wmicAttempts = {
                {"wmic", "cpu", "get", "ProcessorId"},
                {"C:\\Windows\\System32\\wbem\\wmic", "cpu", "get", "ProcessorId"},
                {ConfigFileManager.GetSystemGlobalFilePath("wmic.exe").toString(), "cpu", "get", "ProcessorId"}
        };
        // 依次尝试每种命令，直到成功获取到 CPU 序列号
        for (int i = 0; i < wmicAttempts.length; i++) {
            String[] command = wmicAttempts[i];
            log.info("getCpuSerialByWmic:" + Arrays.toString(command));
            // The first nonblank result wins and later commands are never started.
            String result = executeSingleWmicCommand(command);
            if (result != null && !result.trim().isEmpty()) {
                return result;
            }
        }
        System.err.println("getCpuSerialByWmic failed");
        return null;
    }

    /**
     * 执行单个 WMIC 命令并提取 CPU 序列号
     */
    private static String executeSingleWmicCommand(String[] command) {
        Process process = null;
        BufferedReader reader = null;

        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            process = processBuilder.start();
            // 设置超时时间（10秒）
            boolean finished = process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS);
            // A timed-out process is destroyed forcibly here; the finally block calls destroy
            // again on the dead process.
            if (!finished) {
                System.err.println("executeSingleWmicCommand overtime");
                process.destroyForcibly();
                return null;
            }
            // 检查退出码
            if (process.exitValue() != 0) {
                // A nonzero exit has its error text logged by readErrorStream and yields null, so
                // the caller moves on to the next command.
                readErrorStream(process);
                return null;
            }
            // 读取标准输出
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"));
            // Standard output is decoded as GBK before parsing, the same charset readErrorStream
            // uses.
            return parseWmicOutput(reader);

        } catch (Exception e) {
            System.err.println("执行 WMIC 命令异常: " + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.err.println("关闭读取流时发生异常: " + e.getMessage());
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    System.err.println("销毁进程时发生异常: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 解析 WMIC 输出，提取 CPU 序列号
     */
    private static String parseWmicOutput(BufferedReader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        String line;
        // 读取所有有效行（非空行）
        while ((line = reader.readLine()) != null) {
            // Blank lines are dropped so that indexes count only lines with content.
            if (line != null && !line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        // 期望格式：第一行是表头，第二行是ProcessorId
        // 例如：
        // ProcessorId
        // 12345678-90AB-CDEF-1234-567890ABCDEF
        if (lines.size() >= 2) {
            // 第二行（索引为1）就是ProcessorId，应该验证一下是不是真的有值
            for (int i = 1; i < lines.size(); i++) {
                // Starts at the second line and skips repeated headers, returning the first other
                // line; for example [ProcessorId, ABC] returns ABC, while a lone [ProcessorId]
                // falls through to null.
                String potentialSerial = lines.get(i);
                if (potentialSerial != null && !potentialSerial.trim().isEmpty() && !potentialSerial.equalsIgnoreCase("ProcessorId")) {
                    return potentialSerial;
                }
            }
        }
        if (!lines.isEmpty()) {
            // Output that did not yield a serial is logged, joined by " | ", before null is
            // returned.
            log.error("parseWmicOutput:" + String.join(" | ", lines));
        }
        return null;
    }


    /**
     * 读取错误流信息
     */
    private static void readErrorStream(Process process) {
        // Drains the error stream as GBK, keeping line breaks, and only logs; its own failures are
        // swallowed so the caller still returns null.
        try (BufferedReader errorReader = new BufferedReader(
                new InputStreamReader(process.getErrorStream(), "GBK"))) {
            StringBuilder errorInfo = new StringBuilder();
            String errorLine;
            while ((errorLine = errorReader.readLine()) != null) {
                errorInfo.append(errorLine).append("\n");
            }
            if (errorInfo.length() > 0) {
                log.error("readErrorStream:" + errorInfo.toString().trim());
            }
        } catch (Exception e) {
            log.error("readErrorStream IOException:" + e.getMessage());
        }
    }

    /**
     * md5加密
     *
     * @param input
     * @return
     */
    public static String stringMd5(String input) {
        String resultString = null;
        try {
            // Returns null only when MD5 is unavailable; input.getBytes uses the platform default
            // charset, so hashes of non-ASCII text depend on that default.
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final byte[] inputByteArray = input.getBytes();
            messageDigest.update(inputByteArray);
            byte[] resultByteArray = messageDigest.digest();
            resultString = byteArrayToHex(resultByteArray);
            // byteArrayToHex emits uppercase digits, so lowercasing here gives the 32 lowercase
            // characters stored as fingerprints.
            resultString = resultString.toLowerCase();
        } catch (final NoSuchAlgorithmException e) {
        }
        return resultString;
    }

    /**
     * md5 字符串化为 16 进制字符串
     *
     * @param byteArray
     * @return
     */
    public static String byteArrayToHex(byte[] byteArray) {
        // Each byte becomes two hex digits, high nibble first; for example byte -1 gives "FF" and
        // byte 10 gives "0A".
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (final byte b : byteArray) {
            // b is sign-extended to int before the shift, so the & 0xf mask is what keeps only the
            // high nibble; >>> binds tighter than &.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        return new String(resultCharArray);
    }

    /**
     * 获取网络时间
     *
     * @return
     */
    public static String getNetTime() {
        String time = null;
        // Resetting first means a failed call never leaves an older network time in the field.
        netTime = -1;
        try {
            long ld = 0;
            // At most two attempts; an exception in either ends the method with null, and only a
            // zero date, meaning no Date header, leads to the second attempt.
            for (int i = 0; i < 2; i++) {
                URL url = new URL(webUrl);
                URLConnection uc = url.openConnection();
                // Three-second connect and read limits bound the wait to roughly twelve seconds
                // over both attempts.
                uc.setConnectTimeout(3000);
                uc.setReadTimeout(3000);
                uc.connect();
                ld = uc.getDate();
                // When RegistState.stopFlag is set the method returns at once, and time is still
                // null at this point.
                if (RegistState.stopFlag) {
                    return time;
                }
                if (ld > 0) {
                    time = millisecondToTime(ld);
                    // 转换为 秒 ,精度降低
                    netTime = ld / 1000;
                    break;
                }
            }
        } catch (Exception e) {
            log.debug("can't get net time");
            return null;
        }
        return time;
    }

    /**
     * 获取 EMC 时间
     *
     * @return
     */
    public static String getEmcTime() {
        return RegistManager.getInstance().getEmcTime();
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getTime() {
        //优先获取网络时间，其次是 EMC 时间，最后是本地时间
        String time = null;
        // Local time is taken before the network call, which can take several seconds.
        long mills = System.currentTimeMillis();
        String localTime = millisecondToTime(mills);
        time = getNetTime();
        log.debug("net time " + time);
        // Network time wins whenever present; EMC time is used only within 720 hours (30 days) of
        // local time, so EMC time 800 hours ahead of local is replaced by local time.
        if (time == null || time.equals("")) {
            time = getEmcTime();
            log.debug("emc time " + time);
            if (time != null && !time.equals("")) {
                int diffTime = diffHours(localTime, time);
                if (Math.abs(diffTime) > 30 * 24) {
                    time = localTime;
                }
            } else {
                time = localTime;
            }
        }
        return time;
    }

    /**
     * 设置 EMC 时间
     *
     * @param time
     */
    public static void setEmcTime(long time) {
        RegistManager.getInstance().setEmcTime(time);
    }

    /**
     * 判断是否重复使用同一文件进行注册，未重复时在 md5InfoIndex 中返回新的索引和文件md5
     */
    public static boolean isRepeatRegist(File file, String[] md5InfoIndex) {
        String fileMd5 = null;
        try {
            // Reads the whole file into an array sized by its length and hashes its text decoded
            // as UTF-8; on a read failure fileMd5 stays null and is still returned through
            // md5InfoIndex.
            byte[] filecontent = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(filecontent);
            in.close();
            fileMd5 = stringMd5(new String(filecontent, "UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Map<String, Map<String, String>> filemd5 = null;
        // Earlier registrations live under element filemd5 as children count0, count1 and so on,
        // each with a same-named attribute holding the MD5; the loop requires those names to run
        // without gaps from 0.
        if (getInfoFromFile("filemd5") != null) {
            filemd5 = getInfoFromFile("filemd5");
            for (int i = 0; i < filemd5.size(); i++) {
                if (filemd5.get("count" + String.valueOf(i)).get("count" + String.valueOf(i))
                        .equals(fileMd5)) {
                    return true;
                }
            }
            // The next free index equals the number stored, so three stored hashes give count3;
            // md5InfoIndex must have at least two slots and is filled only when false is returned.
            md5InfoIndex[0] = "count" + String.valueOf(filemd5.size());
            md5InfoIndex[1] = fileMd5;
            return false;
        }
        md5InfoIndex[0] = "count0";
        md5InfoIndex[1] = fileMd5;
        return false;
    }

    /**
     * 将字符串转换为byte数组
     */
    public static byte[] stringToByte(String string) {
        // Reverses the low 8 bits of each char by swapping bit j with bit 7-j for j 0 to 3; for
        // example 'A', 0x41 or 01000001, becomes 10000010, which is 0x82.
        char[] charArray = string.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            char tmp = charArray[i];
            for (int j = 0; j < 4; j++) {
                char hight = (char) (tmp >> (7 - j) & 0x01);
                char low = (char) (tmp >> j & 0x01);
                // Clears both swap positions, and every bit above bit 7, before or-ing in the
                // exchanged bits.
                tmp &= 0xff & ~(1 << j) & ~(1 << (7 - j));
                tmp |= (low << (7 - j));
                tmp |= (hight << j);
            }
            byteArray[i] = (byte) tmp;
        }
        return byteArray;
    }

    /**
     * 将byte数组类型转换成字符串
     */
    public static String byteToString(byte[] byteArray) {
        // Applies the same bit reversal to each byte, so reversing twice restores characters up to
        // 0x7F written by stringToByte; isInWhiteList reads its file through this.
        String string = "";
        for (byte tmp : byteArray) {
            for (int j = 0; j < 4; j++) {
                char hight = (char) (tmp >> (7 - j) & 0x01);
                char low = (char) (tmp >> j & 0x01);
                tmp &= 0xff & ~(1 << j) & ~(1 << (7 - j));
                tmp |= (low << (7 - j));
                tmp |= (hight << j);
            }
            string += (char) (tmp);
        }
        return string;
    }

    /**
     * Status codes: 1 or 2 unregistered with or without whitelist, 3 clock changed, 4 or 5 expired
     * with or without whitelist, 6 valid. isChangeTime must run before isExpire, since isExpire
     * overwrites lasttime with time and a rolled-back clock would then go unnoticed.
     */
    public static int checkModule(String module, String time) {
        if (isRegist(module)) {
            if (isChangeTime(module, time)) {
                log.error(module + " time has changed!");
                return 3;
            } else if (isExpire(module, time)) {
                if (isInWhiteList()) {
                    log.error(module + " has expired, but it is in the whitelist!");
                    return 4;
                } else {
                    log.error(module + " has expired, and it is not in the whitelist!");
                    return 5;
                }
            } else {
                return 6;
            }
        } else {
            if (isInWhiteList()) {
                log.error(module + "is not regist , but it is in the whitelist!");
                return 1;
            } else {
                log.error(module + "is not regist , and it is not in the whitelist!");
                return 2;
            }
        }
    }

    /**
     * 检查module是否注册
     *
     * @param moduleName
     * @return
     */
    public static boolean isRegist(String moduleName) {
        //获取配置文件中的信息
        Map<String, Map<String, String>> modules = getInfoFromFile(getSoftVsersion());
        // Any other attribute count, such as a record with only three attributes, counts as
        // unregistered.
        if (modules != null && modules.containsKey(moduleName)) {
            if (modules.get(moduleName).size() == MODULEKEYLENGTH) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断使用几天是否到期
     *
     * @param moduleName
     * @param time
     * @return
     */
    public static boolean isExpire(String moduleName, String time) {
        //获取配置文件中的信息
        Map<String, String> moduleTemp = getInfoFromFile(getSoftVsersion()).get(moduleName);
        // Callers must have passed isRegist first; without a record for the module this line
        // throws NullPointerException.
        String registtime = moduleTemp.get("registtime"); //注册时间
        String expireTime = moduleTemp.get("expiretime"); //使用天数

        //记录当前时间，作为备份
        moduleTemp.put("lasttime", time);
        setInfoToFile(getSoftVsersion(), moduleName, moduleTemp);
        int diffNowAndRegist = InfoProceUtil.diffHours(time, registtime);
        // Whole days are truncated: 47 hours counts as day 1, so with expiretime 2 the module
        // expires once 48 hours have passed; a non-numeric expiretime throws
        // NumberFormatException.
        if (diffNowAndRegist / 24 >= Integer.valueOf(expireTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前机器是否在白名单中
     *
     * @return
     */
    public static boolean isInWhiteList() {
        // The whitelist file sits in the global config directory and holds one fingerprint per
        // line, stored with the bit reversal that byteToString undoes.
        String whiteListPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/" + "whitelist";
        String whiteList = null;
        File file = new File(whiteListPath);
        if (file.exists() == true) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] filecontent = new byte[(int) file.length()];
                fileInputStream.read(filecontent);
                whiteList = byteToString(filecontent);
                fileInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // A missing, unreadable or empty file means this machine is not whitelisted.
        if (whiteList == null || whiteList.equals("")) {
            return false;
        }
        // Computes the fingerprint on demand when it is not yet cached.
        if (hardInfo == null || hardInfo.equals("")) {
            hardInfo = getHardInfo();
        }
        String[] list = whiteList.split("\n");
        for (int i = 0; i < list.length; i++) {
            // Carriage returns are stripped so files with CRLF line endings still match.
            if (list[i].replaceAll("\r|\n", "").equals(hardInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断时间是否小于上次使用时间
     *
     * @return
     */
    public static boolean isChangeTime(String moduleName, String time) {
        //获取配置文件中的信息
        Map<String, String> moduleTemp = getInfoFromFile(getSoftVsersion()).get(moduleName);
        // The local netTime string shadows the static field, which the getNetTime call still
        // updates as a side effect.
        String lastTime = moduleTemp.get("lasttime"); //上次使用当前模块的时间
        String netTime = getNetTime();
        int diffNowAndLast = InfoProceUtil.diffHours(time, lastTime);
        // A change is reported when time lies more than 72 hours before lasttime, for example 80
        // hours earlier gives -80, or when network time lies more than 72 hours after it.
        if (diffNowAndLast < -72) {
            return true;
        }
        if (netTime != null && !netTime.equals("")) {
            int diffNetAndLast = InfoProceUtil.diffHours(netTime, lastTime);
            if (diffNetAndLast > 72) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算两个时间差，返回的是的时间差，time1-time2
     *
     * @param time1
     * @param time2
     */
    public static int diffHours(String time1, String time2) {
        // Both strings must match formatter exactly, and null throws too; hours truncate toward
        // zero, so 90 minutes gives 1 and minus 90 minutes gives -1.
        final LocalDateTime localDateTime1 = LocalDateTime.parse(time1, formatter);
        final LocalDateTime localDateTime2 = LocalDateTime.parse(time2, formatter);
        // The argument order makes the result time1 minus time2.
        final Duration duration = Duration.between(localDateTime2, localDateTime1);
        final long hours = duration.toHours();
        return (int) hours;
    }

    /**
     * 时间相加
     *
     * @param time1
     * @param time2
     */
    public static String addDay(String time1, String time2) {
        // time2 is a whole number of days given as a string; the result keeps the hour and minute
        // of time1.
        final LocalDateTime localDateTime1 = LocalDateTime.parse(time1, formatter);
        return localDateTime1.plusDays(Integer.valueOf(time2)).format(formatter);
    }

    /**
     * DES加密
     *
     * @param pkg
     * @return
     */
    public static String encryptString(String pkg) {
        try {
            // Text and key use the platform default charset; DESKeySpec takes the first 8 key
            // bytes and throws if there are fewer, and those same 8 bytes become the IV.
            final byte[] content = pkg.getBytes();
            final byte[] keyBytes = nodeKey.getBytes();
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final SecretKey key = keyFactory.generateSecret(keySpec);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(keySpec.getKey()));
            final byte[] result = cipher.doFinal(content);
            // PKCS5 padding makes the output at least 8 bytes, so these indexes exist; this case
            // is only logged and the result is still returned.
            if (result[0] == -1 && result[1] == -1 && result[2] == -1 && result[3] == -1) {
                log.error("encryptString error, pkg:" + pkg);
            }
            // The hex is lowercased here, and getDocument uppercases it again before decrypting
            // because toByte only understands 0-9 and A-F.
            return new String(byteToHexString(result)).toLowerCase();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inverse of encryptString: the hex must be uppercase, and the key bytes serve as both key and
     * IV. Any failure, such as bad padding from damaged text, prints a stack trace and returns
     * null.
     */
    public static String decryptString(String pkg) {
        try {
            final byte[] content = hexStringToByte(pkg);
            final byte[] keyBytes = nodeKey.getBytes();
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final SecretKey key = keyFactory.generateSecret(keySpec);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(keyBytes));
            final byte[] result = cipher.doFinal(content);
            return new String(result);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String byteToHexString(byte[] bytes) {
        // Two uppercase digits per byte, with a leading zero below 16; for example 5 becomes "05"
        // and 171 becomes "AB".
        final StringBuffer sb = new StringBuffer(bytes.length);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        // A trailing odd character is ignored, and characters outside 0-9 and A-F map to -1 in
        // toByte, producing a wrong byte rather than an error.
        final int len = (hex.length() / 2);
        final byte[] result = new byte[len];
        final char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            final int pos = i * 2;
            // For example "A1" gives 10 << 4 | 1 = 161, stored as byte -95.
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static int toByte(char c) {
        final byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }

    public static int getRandomNum() {
        final Random random = new Random();
        final int range = MAX - MIN + 1;
        // nextInt(MAX) yields 0 to 99999; with a range of 100000 the modulo changes nothing, so
        // the result runs from 1 to 100000.
        return random.nextInt(MAX) % range + MIN;
    }

    public static int getModuleState(ParamRegist.moduleType module) {
        final int modulestate = 1;
        return modulestate;
    }

    public static boolean getModuleInfo(String module, int state) {
        // Builds a five-entry display row (name, registration date, day count, due date, status
        // label) and stores it in modulesInfoMap, replacing any earlier row; this local list
        // shadows the static modulesInfo, which stays untouched.
        final ArrayList<String> modulesInfo = new ArrayList<String>();
        String registtime2 = null;
        String expireTime = null;
        String dueDate2 = null;
        Map<String, String> moduleInfo = null;
        // The module must already have a record with registtime and expiretime, otherwise this
        // method throws before anything is stored.
        moduleInfo = getInfoFromFile(InfoProceUtil.getSoftVsersion()).get(module);
        final String registtime = moduleInfo.get("registtime");
        registtime2 = LocalDateTime.parse(registtime, formatter).format(formatterYMDHM);
        expireTime = moduleInfo.get("expiretime");
        // The due date is registtime plus expiretime days; an expiretime of 30 puts it 30 days
        // later at the same minute.
        final String dueDate = addDay(registtime, expireTime);
        dueDate2 = LocalDateTime.parse(dueDate, formatter).format(formatterYMDHM);
        String states = null;
        // Maps checkModule codes to labels; 0 and 7 are not codes checkModule returns, and any
        // unlisted code leaves the label null.
        if (state == 0) {
            states = Messages.Invalid;
        } else if (state == 3) {
            states = Messages.TimeChange;
        } else if (state == 1 || state == 2) {
            states = Messages.Unregistered;
        } else if (state == 4 || state == 5) {
            states = Messages.Expired;
        } else if (state == 6) {
            states = Messages.Normal;
        } else if (state == 7) {
            states = Messages.Error;
        }
        modulesInfo.add(module);
        modulesInfo.add(registtime2);
        modulesInfo.add(expireTime);
        modulesInfo.add(dueDate2);
        modulesInfo.add(states);
        modulesInfoMap.put(module, modulesInfo);
        return true;
    }

    /**
     * 将毫秒转为时间
     *
     * @param ld
     * @return
     */
    public static String millisecondToTime(long ld) {
        // Formats an epoch-millisecond value in the host's zone, for example the Date header that
        // getNetTime reads.
        final Date date = new Date(ld);
        final Instant instant = date.toInstant();

        // 转换为系统默认时区ZoneId对象
        TimeZone.setDefault(null);
        System.setProperty("user.timezone", "");
        final ZoneId zone = ZoneId.of(TimeZone.getDefault().getID());
        // 创建LocalDateTime对象
        final LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zone);
        final String time = localDateTime.format(formatter);
        return time;
    }

    /**
     * 从文件中读取信息
     *
     * @param nodeName
     * @return
     */
    public static Map<String, Map<String, String>> getInfoFromFile(String nodeName) {
        // Returns, for the first top-level element named nodeName, a map from each child's name to
        // its attributes; null when the file or element is missing or unreadable, and children
        // sharing a name overwrite one another.
        String filePath;
        Map<String, Map<String, String>> infos = null;
        // 检查regist文件是否有异常
        checkRegistFile();
        filePath = getRegisterFilePath();
        final File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try {
            final Document document = getDocument(filePath);
            if (document == null) {
                log.error("getInfoFromFile: getDocument error");
                return null;
            }
            final Element root = document.getRootElement();
            // JDOM returns a raw List here, hence the unchecked suppression.
            @SuppressWarnings("unchecked") final
            List<Element> usersElem = root.getChildren();

            for (final Element userElem : usersElem) {
                if (userElem.getName().equals(nodeName)) {
                    infos = new HashMap<String, Map<String, String>>();
                    final List<Element> childNodes = userElem.getChildren();
                    for (int i = 0; i < childNodes.size(); i++) {
                        final List<Attribute> temp = childNodes.get(i).getAttributes();
                        final Map<String, String> nodeTemp = new HashMap<String, String>();
                        for (final Attribute att : temp) {
                            nodeTemp.put(att.getName(), att.getValue());
                        }
                        infos.put(childNodes.get(i).getName(), nodeTemp);
                    }
                    return infos;
                }
            }

        } catch (final Exception e) {
            log.error("read regist file error");
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * 获取解密后的xml格式文档
     *
     * @return
     */
    public static Document getDocument(String filePath) {
        // The file holds hex ciphertext, not XML: it is uppercased, decrypted and then parsed.
        // Content that fails to decrypt makes new StringReader(null) throw NullPointerException,
        // which propagates and lets checkRegistFile's catch mark the file corrupted.
        final String string = readToString(filePath);
        if (string == null || string.equals("")) {
            return null;
        }
        Document document = null;
        final SAXBuilder buider = new SAXBuilder();
        // 禁止 DOCTYPE，防止外部实体注入
        buider.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        try {
            document = buider.build(new StringReader(decryptString(string.toUpperCase())));
        } catch (final JDOMException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return document;
    }

    public static String readToString(String fileName) {
        // Takes registLock, the lock saveAsFileWriter also holds while writing. Read errors are
        // swallowed, so a missing file yields an empty string.
        synchronized (RegistManager.getInstance().registLock) {
            final String encoding = "UTF-8";
            final File file = new File(fileName);
            final Long filelength = file.length();
            final byte[] filecontent = new byte[filelength.intValue()];
            try {
                final FileInputStream in = new FileInputStream(file);
                in.read(filecontent);
                in.close();
            } catch (final FileNotFoundException e) {
            } catch (final IOException e) {
            }
            try {
                return new String(filecontent, encoding);
            } catch (final UnsupportedEncodingException e) {
                return null;
            }
        }
    }

    /**
     * 在文件中设置参数
     *
     * @param firstNodeName
     * @param infos
     * @return
     */
    public static boolean setInfoToFile(String firstNodeName, String secondNodeName, Map<String, String> infos) {
        // Merges infos into root/firstNodeName/secondNodeName, creating either element when absent
        // and keeping attributes not named in infos; returns false only when the file cannot be
        // created or decrypted, and still returns true after a failed write.
        final String filePath = checkRegistFile();
        if (filePath == null || filePath == "") {
            return false;
        }
        try {
            final Document document = getDocument(filePath);//读取文件
            if (document == null) {
                return false;
            }
            final Element root = document.getRootElement();
            if (root.getChild(firstNodeName) != null) {
                final Element firstNode = root.getChild(firstNodeName);
                if (firstNode.getChild(secondNodeName) != null) {
                    final Element secondNode = firstNode.getChild(secondNodeName);
                    // setAttribute replaces an attribute of the same name, so repeated calls
                    // update values in place.
                    for (final String key : infos.keySet()) {
                        secondNode.setAttribute(key, infos.get(key));
                    }
                } else {
                    final Element temp = new Element(secondNodeName);
                    for (final String key : infos.keySet()) {
                        temp.setAttribute(key, infos.get(key));
                    }
                    firstNode.addContent(temp);
                }
            } else {
                final Element firstNode = new Element(firstNodeName);
                final Element secondNode = new Element(secondNodeName);
                for (final String key : infos.keySet()) {
                    secondNode.setAttribute(key, infos.get(key));
                }
                firstNode.addContent(secondNode);
                root.addContent(firstNode);
            }
            saveAsFileWriter(document, filePath);
        } catch (final Exception e) {
            System.out.println("read file error");
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 检查注册文件，不存在则创建，为空或损坏则重新生成
     *
     * @return 注册文件路径，创建失败时返回null
     */
    public static String checkRegistFile() {
        // The length is read before any creation, so a newly created file counts as empty and
        // receives a fresh root element below.
        final String filePath = getRegisterFilePath();
        final File file = new File(filePath);
        long fileLength = file.length();

        // 创建文件
        if (!file.exists() || !file.isFile()) {
            try {
                if (!file.createNewFile()) {
                    return null;
                } else {
                    // Widens permissions on the new file with chmod; the started process is not
                    // waited for.
                    final Process proc = Runtime.getRuntime().exec("chmod 777 " + filePath);
                }
            } catch (final IOException e) {
                return null;
            }
        }

        boolean isFileCorrupted = false;

        try {
            // This parse only detects damage, since content that does not decrypt ends up as an
            // exception thrown from getDocument.
            final Document document = getDocument(filePath);//读取文件
        } catch (final Exception e) {
            log.error("There was a memory error in the original registration file, and all its content has been changed to NULL characters.");
            isFileCorrupted = true;
        }

        // 设置为空rootElement
        if (fileLength == 0 || isFileCorrupted) {
            log.error("The original registration file is corrupted, and a new registration file will be generated.");
            final Element root = new Element("root");
            final Document document = new Document(root);
            saveAsFileWriter(document, filePath);
        }
        // After the file exists the path is always returned, even when the reset write failed.
        return filePath;
    }

    /**
     * 在文件中设置参数列表
     * @param firstNodeName
     * @param modulesMap
     * @return
     */
    public static boolean setInfoListToFile(String firstNodeName, Map<String, Map<String, String>> modulesMap) {
        // Replaces all children of root/firstNodeName with one element per map entry carrying its
        // attributes; unlike setInfoToFile, entries missing from modulesMap are removed.
        final String filePath = checkRegistFile();
        if (filePath == null || filePath == "") {
            return false;
        }
        try {
            final Document document = getDocument(filePath);//读取文件
            if (document == null) {
                return false;
            }
            final Element root = document.getRootElement();
            Element firstNode = null;
            if (root.getChild(firstNodeName) != null) {
                firstNode = root.getChild(firstNodeName);
                List<Element> firstNodeChild = firstNode.getChildren();
                // Each pass removes exactly one child from the live list, so counting down keeps
                // the index inside the shrinking list, and duplicate names are removed too.
                for (int i = firstNodeChild.size() - 1; i >= 0; i--) {
                    firstNode.removeChild(firstNodeChild.get(i).getName());
                }
            } else {
                firstNode = new Element(firstNodeName);
                root.addContent(firstNode);
            }
            // Map keys become element names, so a key that is not a legal XML name makes JDOM
            // throw; the catch below prints it and the method still returns true.
            for (final String moduleName : modulesMap.keySet()) {
                final Element temp = new Element(moduleName);
                final Map<String, String> moduleInfo = modulesMap.get(moduleName);
                for (final String key : moduleInfo.keySet()) {
                    temp.setAttribute(key, moduleInfo.get(key));
                }
                firstNode.addContent(temp);
            }
            saveAsFileWriter(document, filePath);
        } catch (final Exception e) {
            System.out.println("read file error");
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 操作Document写到文件中
     *
     * @param doc:     源文档
     * @param filePath: 写入的文件路径
     */
    public static void saveAsFileWriter(Document doc, String filePath) {
        synchronized (RegistManager.getInstance().registLock) {
            // Serializes to memory first, then writes the encrypted hex in one call and syncs it,
            // all under registLock so readToString never sees a partial write.
            final Format format = Format.getPrettyFormat();
            format.setEncoding("UTF-8");
            final XMLOutputter xmlout = new XMLOutputter(format);
            final ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try {
                File file = new File(filePath);

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    xmlout.output(doc, bo);
                    fos.write(InfoProceUtil.encryptString(bo.toString()).getBytes());
                    // The sync forces the register contents to disk before the lock is released.
                    fos.getFD().sync();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getRegisterFilePath() {
        // Windows uses a fixed Users/Public/Config path on the drive in HOMEDRIVE, Linux a hidden
        // file in the user's home; other systems get null, which makes new File in checkRegistFile
        // throw NullPointerException.
        if (getSystemName().startsWith(WINSYSTEM)) {
            final Map<String, String> map = System.getenv();
            return map.get("HOMEDRIVE") + "/Users/Public/Config";
        } else if (getSystemName().startsWith(LINUXSYSTEM)) {
            return System.getProperty("user.home") + File.separator + ".registerConfig";
        }
        return null;
    }
}
