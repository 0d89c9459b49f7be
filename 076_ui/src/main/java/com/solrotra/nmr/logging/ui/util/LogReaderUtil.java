package com.solrotra.nmr.logging.ui.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.logging.ui.model.ErrorLogEntry;
import com.solrotra.nmr.logging.ui.model.LogEntry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Utility class for reading and parsing log files, supporting different line formats for audit and error logs.
 */
public class LogReaderUtil {

    /**
     * Ascending by getTimestamp(); callers reverse it to get newest first.
     */
    private static class LogEntryComparator implements Comparator<LogEntry> {
        @Override
        public int compare(LogEntry o1, LogEntry o2) {
            return o1.getTimestamp().compareTo(o2.getTimestamp());
        }
    }

    /**
     * Read audit log entries from a file and sort them in reverse order by timestamp.
     *
     * @param filePath Path to the log file to be read
     * @return List of log entries sorted by timestamp in reverse order
     * @throws IOException if the log file cannot be read
     */
    public static List<LogEntry> readLogEntriesForAudit(String filePath) throws IOException {
        // Lines that parseLine rejects are dropped, so the list can be shorter than the file.
        List<LogEntry> entries = readLogEntriesForOneAuditLog(filePath);
        Collections.sort(entries, new LogEntryComparator().reversed());
        return entries;
    }

    /**
     * Read audit log entries from multiple zip files within a given time range.
     *
     * @param filePath  Directory where log zip files are stored
     * @param startTime Start time in milliseconds
     * @param endTime   End time in milliseconds, or null to use current time
     * @return List of log entries within the given time range
     * @throws IOException if the log files cannot be read
     */
    public static List<LogEntry> readLogEntriesForAudits(String filePath, Long startTime, Long endTime) throws IOException {
        List<LogEntry> entries = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        // startTime must not be null, since it is unboxed here.
        Date start = new Date(startTime);
        Date end = null;
        if (endTime == null)
            end = new Date();
        else
            end = new Date(endTime);
        // The range only selects which files are read; entries are appended in file order, without
        // sorting or per-entry time checks.
        getZipFileNames(filePath, fileNames, start, end);
        for(String filename:fileNames) {
            List<LogEntry> logEntries = readZipLineFile(new File(filename));
            entries.addAll(logEntries);
        }
        return entries;
    }

    /**
     * Read audit log entries from a single audit log file (no sorting).
     *
     * @param filePath Path to the audit log file
     * @return List of log entries read from the file
     * @throws IOException if the file cannot be read
     */
    private static List<LogEntry> readLogEntriesForOneAuditLog(String filePath) throws IOException {
        try (Stream<String> lines = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8)) {
            return lines
                    .map(LogReaderUtil::parseLine)
                    .filter(logEntry -> logEntry != null)
                    .collect(Collectors.toList());
        }
    }
    
    /**
     * Parse a log line format: timestamp level [module] [errorcode] thread class line method - message
     * 
     * @param line The log line to parse
     * @return ErrorLogEntry if successfully parsed, null otherwise
     */
    public static ErrorLogEntry parseErrorLine(String line) {
        // Any runtime failure inside yields null, so a malformed line is skipped rather than
        // aborting the whole read.
        try {
            // Split at the first occurrence of " - " to separate metadata from message
            int separatorIdx = line.indexOf(" - ");
            if (separatorIdx < 0) {
                return null;
            }
            
            String meta = line.substring(0, separatorIdx).trim();
            String message = line.substring(separatorIdx + 3).trim();
            
            // Parse timestamp, level, and the rest of the metadata
            String[] parts = meta.split("\\s+", 4);
            // With exactly three parts the rest is empty and later fails the four-token check.
            if (parts.length < 3) {
                return null;
            }
            
            String timestamp = parts[0] + " " + parts[1];
            String level = parts[2].trim();
            String rest = parts.length > 3 ? parts[3].trim() : "";
            
            // Extract module and error code from brackets
            String module = "Other";
            String errorCode = "";
            int bracketCount = 0;
            
            // Process bracketed sections
            while (rest.startsWith("[") && bracketCount < 2) {
                int end = rest.indexOf(']');
                // Because rest starts with '[', only -1 reaches this, meaning an unclosed bracket;
                // rest is then left as it is.
                if (end <= 0) break;
                
                String bracketContent = rest.substring(1, end).trim();
                if (bracketCount == 0) {
                    // An empty first bracket falls back to Other, the same as having no bracket.
                    module = bracketContent.isEmpty() ? "Other" : bracketContent;
                } else if (bracketCount == 1) {
                    errorCode = bracketContent;
                }
                
                bracketCount++;
                rest = rest.substring(end + 1).trim();
            }
            
            // Skip leading characters that cannot start an identifier
            int i = 0;
            // Strips leading separators before the thread name; digits count too, since they
            // cannot start an identifier.
            while (i < rest.length() && !Character.isJavaIdentifierStart(rest.charAt(i))) {
                i++;
            }
            if (i > 0) {
                rest = rest.substring(i);
            }
            
            // Extract thread, class, line and method
            String[] tokens = rest.split("\\s+");
            // Thread, class, line and method need at least four tokens; fewer means the line is
            // not in this format.
            if (tokens.length < 4) {
                return null;
            }
            
            // Fields come from the end so that a thread name with spaces takes all leading tokens:
            // "pool 1 worker Foo 42 run" gives thread "pool 1 worker", class Foo, line 42, method
            // run.
            String methodName = tokens[tokens.length - 1];
            String lineNumber = tokens[tokens.length - 2];
            String className = tokens[tokens.length - 3];
            
            // Reconstruct thread name in case it contains spaces
            StringBuilder threadBuilder = new StringBuilder();
            for (int t = 0; t < tokens.length - 3; t++) {
                if (t > 0) {
                    threadBuilder.append(' ');
                }
                threadBuilder.append(tokens[t]);
            }
            String thread = threadBuilder.toString();
            
            return new ErrorLogEntry(timestamp, level, module, errorCode, thread, className, 
                                   lineNumber, methodName, message);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Read error log entries from a file.
     *
     * @param filePath Path to the error log file
     * @return List of error log entries read from the file
     * @throws IOException if the file cannot be read
     */
    public static List<ErrorLogEntry> readErrorLogEntries(String filePath) throws IOException {
        List<ErrorLogEntry> entries;
        // Try-with-resources releases the file handle that Files.lines holds open.
        try (Stream<String> lines = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8)) {
            entries = lines.map(LogReaderUtil::parseErrorLine).filter((entry) -> {
                return entry != null;
            }).collect(Collectors.toList());
        }
        // Newest first, the reverse of the audit comparator's natural order.
        Collections.sort(entries, new Comparator<ErrorLogEntry>() {
            @Override
            public int compare(ErrorLogEntry o1, ErrorLogEntry o2) {
                return o2.getTimestamp().compareTo(o1.getTimestamp()); // Sort by timestamp descending
            }
        });
        return entries;
    }

    /**
     * Read error log entries from multiple log files in a directory within a given time range.
     *
     * @param logDir    Directory where log files are stored
     * @param startTime Start time in milliseconds
     * @param endTime   End time in milliseconds, or null to use current time
     * @return List of error log entries within the given time range
     * @throws IOException if the log files cannot be read
     */
    public static List<ErrorLogEntry> readErrorLogEntriesFromDir(String logDir, Long startTime, Long endTime) throws IOException {
        List<ErrorLogEntry> entries = new ArrayList<ErrorLogEntry>();
        List<String> fileNames = new ArrayList<String>();
        // startTime must not be null, since it is unboxed here.
        Date start = new Date(startTime);
        Date end = endTime == null ? new Date() : new Date(endTime);
        // As with audit logs, the range picks files only; entries are neither sorted nor filtered
        // by time here.
        getZipFileNames(logDir, fileNames, start, end);
        for(String filename:fileNames) {
            List<ErrorLogEntry> fileEntries = readErrorZipLineFile(new File(filename));
            entries.addAll(fileEntries);
        }
        return entries;
    }
    
    /**
     * Read error log entries from a single zip log file.
     *
     * @param file The zip file to read
     * @return List of error log entries read from the zip file
     */
    public static List<ErrorLogEntry> readErrorZipLineFile(File file) {
        // A zip or I/O error is printed and the entries parsed so far are returned, so a damaged
        // archive gives a partial or empty list, not an exception.
        List<ErrorLogEntry> paras=new ArrayList<ErrorLogEntry>();
        try (ZipFile zf = new ZipFile(file);
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                ZipInputStream zin = new ZipInputStream(in, StandardCharsets.UTF_8)) {
            ZipEntry ze =null;
            // Entries are listed through ZipInputStream but read through ZipFile; only names
            // ending in .log are parsed.
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.toString().endsWith(".log")) {
                    // Lines decode as UTF-8, the same charset passed to ZipInputStream for
                    // entry names.
                    BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze), StandardCharsets.UTF_8));
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        ErrorLogEntry entry = parseErrorLine(line);
                        if (entry != null) {
                            paras.add(entry);
                        }
                    }
                    br.close();
                }
            }
            zin.closeEntry();
        return paras;

        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return paras;
    }
    
    /**
     * 解析日志行，返回LogEntry对象
     * 
     * @param line 日志行
     * @return 解析后的LogEntry对象，如果解析失败则返回 null
     */
    private static LogEntry parseLine(String line) {
        try {
            // Limit 3 keeps any further " - " inside the message: "a - b - c - d" gives "a", "b"
            // and "c - d".
            String[] parts = line.split(" - ", 3);
            if (parts.length != 3) {
                // 不满足日志格式，跳过
                return null;
            }
            return new LogEntry(parts[0].trim(), parts[1].trim(), parts[2].trim());
        } catch (Exception e) {
            // 解析异常，返回 null
            return null;
        }
    }

    /**
     * Get the list of zip file names that match the time range.
     * @param filePath the path of log files
     * @param fileNames the result of file names
     * @param start the start time
     * @param end the end time
     * @return List of zip file names matching the time range
     */
    public static List<String> getZipFileNames (String filePath, List<String> fileNames, Date start, Date end) {

    	// Looks for a folder named after the start day as yyyy-MM-dd and collects every regular
    	// file beneath it, recursively.
    	String fileName = DateUtils.getString(start, "yyyy-MM-dd");
    	List<String> fileNameList = new ArrayList<>();
        if(new File(filePath + File.separator + fileName).exists()) {
            try (Stream<Path> paths = Files.walk(Paths.get(filePath + File.separator + fileName))) {
                fileNameList = paths
                    .filter(Files::isRegularFile)
                    .map(file -> {return file.getParent().toString() + File.separator + file.getFileName().toString();})
                    .collect(Collectors.toList());
            }catch(IOException e) {
                // A failed walk is logged and treated as an empty folder.
                NmrLog4j.log().error(e.getMessage());
            }
            if (fileNameList.size() > 0) {
                fileNames.addAll(fileNameList);
            }
        }

        // Steps one day forward until end's day, so the result holds the files of every day folder
        // in the range; each day scanned adds one level of recursion.
        if (!DateUtils.isSameDay(start, end) && start.before(end)) {
            fileNames = getZipFileNames (filePath, fileNames, DateUtils.getNextDaysFromNow(start, 1), end);
        }
        return fileNames;
    }

    /**
     * Read log entries from a zip log file.
     * @param file the zip file to read
     * @return List of log entries read from the zip file
     */
    public static List<LogEntry> readZipLineFile(File file) {
        // Reads the same way as readErrorZipLineFile, but parses lines in the audit format with
        // parseLine.
        List<LogEntry> paras=new ArrayList<LogEntry>();
        try (ZipFile zf = new ZipFile(file);
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                ZipInputStream zin = new ZipInputStream(in, StandardCharsets.UTF_8)) {
            ZipEntry ze =null;
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.toString().endsWith(".log")) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze), StandardCharsets.UTF_8));
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        LogEntry entry = parseLine(line);
                        if (entry != null) {
                            paras.add(entry);
                        }
                    }
                    br.close();
                }
            }
            zin.closeEntry();
        return paras;

        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return paras;
    }

}
