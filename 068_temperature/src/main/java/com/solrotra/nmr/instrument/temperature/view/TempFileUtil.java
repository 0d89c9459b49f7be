package com.solrotra.nmr.instrument.temperature.view;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tool function set
 * <p>
 * This class is mainly used to create and locate temperature files.
 */
public class TempFileUtil {

    /**
     * Create a new temperature record file named by the current time
     * @return File object, or null on error
     */
    public static File getNewRecordFile() {
        // The folder depends on the console version.
        File tempContent = new File(SystemPathManager.getTemperature(CompManager
                .getInstance().getConsoleVersion()), "recordData");
        FileWriter fileWriter = null;
        try {
            if (!tempContent.exists()) {
                tempContent.mkdirs();
            }
            // Names have one-second resolution. Two calls in the same second reuse one file, and
            // because of append mode a second header line is added.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String dateString = sdf.format(date);
            String fileName = "recordingData" + dateString + ".csv";
            File tempFile = new File(tempContent, fileName);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            fileWriter = new FileWriter(tempFile, true);
            fileWriter.write("Date,TargetTemp,SampleTemp,SensorTemp\n");
            fileWriter.flush();

            // The writer is still closed by the finally block after this return. Any failure,
            // including a failed mkdirs, yields null.
            return tempFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * List the names of the temperature record files
     * @return Array of filenames, or null if there are none
     */
    public static String[] getAllTempFileName() {
        File tempContent = SystemPathManager.getTemperature(CompManager
                .getInstance().getConsoleVersion());
        // Only the recordData subfolder is listed. getNewRecordFile writes into this folder too.
        File recordingContent = new File(tempContent, "recordData");
        if (!recordingContent.exists()) {
            recordingContent.mkdirs();
        }
        File[] tempFiles = recordingContent.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.getName().startsWith("recordingData")) {
                    return true;
                }
                return false;
            }
        });
        // null both when there are no matches and when the folder cannot be read. The order of
        // names is whatever listFiles returns.
        if (tempFiles != null && tempFiles.length != 0) {
            String[] recordinglist = new String[tempFiles.length];
            int i = 0;
            for (File file : tempFiles) {
                recordinglist[i] = tempFiles[i].getName();
                i++;
            }

            return recordinglist;
        }
        return null;
    }

    /**
     * Get the file for recording temperature data: the latest file if it is from today, otherwise a new file named by date
     * @return File object
     */
    public static File getLatestFileForRecord() {
        File tempContent = SystemPathManager.getTemperature(CompManager
                .getInstance().getConsoleVersion());
        File recordContent = new File(tempContent, "recordData");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String dateString = sdf.format(date);
        if (!recordContent.exists()) {
            recordContent.mkdirs();
        } else {
            // The newest file of any name is taken, not only recording files.
            File lastestFile = getLastModifyFile(recordContent);
            if (lastestFile != null) {
                String fileName = lastestFile.getName();
                boolean isTodayRecoding = getIsTodayRecodingFile(fileName);
                if (isTodayRecoding) {
                    return lastestFile;
                }
            }
        }
        // Only a File object is returned; the file itself is not created here.
        return new File(recordContent, "recordingData_" + dateString + ".txt");
    }

    /**
     * Is the current date within a file name
     * @param fileName name of the record file, date after the last underscore
     * @return boolean
     */
    public static boolean getIsTodayRecodingFile(String fileName) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        // Without an underscore, lastIndexOf gives -1 and the whole name is parsed. parse() reads
        // only a leading date and ignores the trailing text.
        String createDate = fileName.substring(fileName.lastIndexOf("_") + 1);
        try {
            Date createTime = sdf.parse(createDate);
            // Formatting the parsed date again and comparing it with today's text compares only
            // the calendar day. Unparseable text gives false.
            String createString = sdf.format(createTime);
            String tody = sdf.format(now);
            return createString.equals(tody);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Get the file modified last,fl Root Directory
     * @return File object
     */
    public static File getLastModifyFile(File fl) {
        try {
            File[] files = fl.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile();
                }
            });

            if ( files == null ) {
                return null;
            }
            // MIN_VALUE lets the first file always win. On equal times the earlier one in listing
            // order is kept. An empty or unreadable folder gives null.
            long lastMod = Long.MIN_VALUE;
            File choise = null;
            for (File file : files) {
                if (file.lastModified() > lastMod) {
                    choise = file;
                    lastMod = file.lastModified();
                }
            }
            return choise;
        }catch (Exception e){
            return null;
        }
    }


    /**
     * @return The location of the calibration file
     */
    public static File getCalibrationFile() {
        // The path depends on both the console version and the probe model.
        String console = CompManager.getInstance().getConsoleVersion(); // Host version type
        String probe = CompManager.getInstance().getHardwareModel("probe");
        return SystemPathManager.getTempCalibrationPath(console, probe) ;
    }
    /**
     * Resolved from the same console version and probe model as the calibration file.
     */
    public static File getProbeFile() {
        String console = CompManager.getInstance().getConsoleVersion(); // Host version type
        String probe = CompManager.getInstance().getHardwareModel("probe");
        return SystemPathManager.getProbePath(console, probe) ;

    }
}
