/*
 * Protects the audit log written by the UI process. It creates the audit directory under the
 * working directory and, on Windows, rewrites its ACL so that the Everyone group is denied DELETE
 * and DELETE_CHILD but allowed reads and writes, with inheritance to children. Each log write can
 * also be appended to a backup file under a platform-dependent base from getenv. The main log is
 * signed with RSAUtil into sys.txt. checkAuditlog runs verify, then recover if verification fails,
 * then sizeRolling, which zips the log and signature once the log passes the size limit, empties
 * and re-signs the log, and moves the backup into a per-minute folder. All state lives in files at
 * fixed paths, so the methods coordinate only through those files.
 */
package com.solrotra.nmr.logging.utils;

import com.solrotra.nmr.logging.AuditFileUploadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileSecurityUtil {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; sizeRolling rolls only when the log is strictly larger
     * than this.
     */
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024; //10MB    
    
    /**
     * Initialize log file path and set rights
     * @param isUI 
     */
    public static void initFilePermission(boolean isUI) {
        // Non-UI callers return at once, so nothing is created or checked.
        if(!isUI){
            return;
        }
        String filepath = System.getProperty("user.dir") + "/system/data/audit";
        File file = new File(filepath);
        try {
            // ACLs are written here only when the directory is newly created; an existing
            // directory goes straight to checkFilePermissions, which repairs its ACL. If mkdirs
            // fails, getAclView finds no path and returns null, so only the message is printed.
            if (!file.exists()) {
                file.mkdirs();
                AclFileAttributeView aclView = getAclView(file);
                if (aclView == null) {
                    System.out.println("ACL view is not supported");
                }
                if(aclView != null){
                    setPermissionsForAudit(aclView);
                }
            }
            
            //check file permissions 
            FileSecurityUtil.checkFilePermissions(filepath);           
        } catch (Exception e) {
            // Everything is caught here, including the RuntimeException that checkFilePermissions
            // throws, so startup continues with only a printed stack trace.
            System.out.println("fail to set file permissions");
            e.printStackTrace();
        }
    }
    
    /**
     * Check auditlog,if error,recover it. size rolling
     */
    public static void checkAuditlog(boolean isUI) {
        if(!isUI){
            return;
        }
        // Recovery runs before rolling so that sizeRolling measures and zips the restored log
        // rather than a rejected one.
        if (!verify()) {
            recover();
        }
        sizeRolling();
    }
  


    /**
     * Check file permissions
     * @param filepath
     */
    private static void checkFilePermissions(String filepath) {
        // On any OS whose name lacks "win", the method returns without checking or changing
        // anything.
        if(!System.getProperty("os.name").toLowerCase().contains("win")){
            System.out.println("os is not windows, skip ACL permission check");
            return;            
        }
        AclFileAttributeView aclView = getAclView(new File(filepath));
        if (aclView == null) {
            // This exception is caught by initFilePermission.
            throw new RuntimeException("ACL view  is not  supported.%n");
        }            

        try{
            List<AclEntry> aclEntries = aclView.getAcl();
                    
            //if acl not emnpty
            if (aclEntries != null && aclEntries.size() != 0) {
                //only set Everyone
                boolean resetFlag = true;
                // The existing ACL is kept only if it has exactly two entries and an Everyone
                // entry passes checkAclEntry. Any other count, for example three entries, leaves
                // resetFlag true and rewrites the whole tree.
                if (aclEntries.size() == 2) {
                    // Process access control list
                    for (AclEntry aclEntry : aclEntries) {
                        //set Everyone right
                        String everyoneSid = "S-1-1-0";
                        // The name is resolved on every loop pass. If it cannot be resolved, the
                        // method returns without resetting any permissions.
                        String everyoneAccountName = getEveryoneAccountName(everyoneSid);
                        if (everyoneAccountName == null) {
                            System.out.println("account == null");
                            return;
                        }
                        //IMPORTANT Remove the first character
                        String groupName = (aclEntry.principal().getName()).substring(1);
                        // String.equals is case-sensitive, so the trimmed principal name must
                        // match the resolved account name exactly.
                        if (groupName.equals(everyoneAccountName)) {
                            if (checkAclEntry(aclEntry)) {
                                resetFlag = false;
                            }
                        }
                    }
                }
                if (resetFlag) {
                    // Resets the audit directory and every file and folder below it, not just the
                    // root.
                    setPermissionsForAuditAndChildren(new File(filepath));
                }
            } else {
                //set permission
                setPermissionsForAuditAndChildren(new File(filepath));
            }        
        } catch (IOException e) {
            throw new RuntimeException("Fail to check audit file permission! " + e.getMessage());
        }
    }
    
    /**
     * 通过Sid获取当前操作系统中标识为Everyone的账户名称
     *
     * @param sid
     * @return
     */
    private static String getEveryoneAccountName(String sid) {
        // JNA is reached through reflection, so it is needed only at run time. If it is absent,
        // ClassNotFoundException lands in the catch and the method returns null.
        try {
            Class<?> advapi32UtilClass = Class.forName("com.sun.jna.platform.win32.Advapi32Util");
            Class<?> accountClass = Class.forName("com.sun.jna.platform.win32.Advapi32Util$Account");
            java.lang.reflect.Method getAccountBySidMethod = advapi32UtilClass.getMethod("getAccountBySid", String.class);
            // getAccountBySid is static, so it is invoked with a null target.
            Object account = getAccountBySidMethod.invoke(null, sid);
            if (account == null) {
                return null;
            }
            // The account's public name field holds the localized group name that the lookup
            // service needs.
            java.lang.reflect.Field nameField = accountClass.getField("name");
            return (String) nameField.get(account);
        } catch (Exception e) {
            System.out.println("Failed to get Everyone account name: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Check file acl
     * @param aclEntry
     * @return 
     */
    private static boolean checkAclEntry(AclEntry aclEntry) {
        // Check ACL flag
        if (aclEntry.flags().size() != 2) {
            // The size check plus containsAll together require the flag set to be exactly
            // FILE_INHERIT and DIRECTORY_INHERIT. A set that also holds NO_PROPAGATE_INHERIT has
            // size 3 and fails here.
            return false;
        } else {
            if (!aclEntry.flags().containsAll(EnumSet.of(AclEntryFlag.FILE_INHERIT,
                    AclEntryFlag.DIRECTORY_INHERIT))) {
                return false;
            }
        }
        // Check ACL permission
        if (aclEntry.permissions().size() != 2) {
            // In the same way, permissions must be exactly DELETE and DELETE_CHILD, which is the
            // deny entry that setPermissionsForAudit writes.
            return false;
        } else {
            //delete,delete_child
            if (!aclEntry.permissions().containsAll(EnumSet.of(AclEntryPermission.DELETE,
                    AclEntryPermission.DELETE_CHILD))) {
                return false;
            }
        }
        // Check ACL type
        if (!aclEntry.type().equals(AclEntryType.DENY)) {
            // An ALLOW entry with the same flags and permissions still fails, so only the deny
            // entry passes.
            return false;
        }
        return true;
    }
    
    /**
     * Returns null for a null or missing file. Files.getFileAttributeView also returns null when
     * the file system has no ACL view, so callers must handle null.
     */
    private static AclFileAttributeView getAclView(File file) {
        // check if file paths exist
        if (file == null || !file.exists()) {
            System.out.println("file is noe exist");
            return null;
        }
        // Get file path
        Path path = Paths.get(file.getPath());
        return Files.getFileAttributeView(path, AclFileAttributeView.class);
    }
    
    /**
     * Set the permission of the file
     * @param aclView
     * @throws IOException 
     */
    private static void setPermissionsForAudit(AclFileAttributeView aclView) throws IOException {
        if (aclView == null) {
            throw new IOException("ACL view is not supported on this file system.");
        }
        // On any OS whose name lacks "win", no ACL is written, although initFilePermission and
        // saveBackup call this on every OS.
        if(!System.getProperty("os.name").toLowerCase().contains("win")){
            System.out.println("os is not windows, skip ACL permission setting");
            return;            
        }
        // Remove ACL permission elements
        List<AclEntry> aclEntries = aclView.getAcl();
        // Clearing the entries first leaves exactly the two entries added below. That two-entry
        // shape is what checkFilePermissions accepts without a reset.
        aclEntries.clear();
        // Set Everyone as GroupPrincipal
        UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
        String everyoneSid = "S-1-1-0";
        String everyoneAccountName = getEveryoneAccountName(everyoneSid);
        if (everyoneAccountName == null) {
            // The IOException reaches the caller's catch block, so no ACL change is made.
            throw new IOException("Failed to resolve Everyone account name by SID: " + everyoneSid);
        }
        GroupPrincipal group = lookupService.lookupPrincipalByGroupName(everyoneAccountName);
        // DENY to perform DELETE、DELETE_CHILD
        AclEntry.Builder builder1 = AclEntry.newBuilder();
        builder1.setPrincipal(group);
        builder1.setType(AclEntryType.DENY);
        builder1.setPermissions(EnumSet.of(AclEntryPermission.DELETE,
                AclEntryPermission.DELETE_CHILD));
        // The inherit flags make files and folders created later inside the directory pick up the
        // same two entries.
        builder1.setFlags(EnumSet.of(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT));
        AclEntry newEntry1 = builder1.build();
        aclEntries.add(newEntry1);
        // ALLOW to other permissions
        AclEntry.Builder builder21 = AclEntry.newBuilder();
        builder21.setPrincipal(group);
        builder21.setType(AclEntryType.ALLOW);
        builder21.setPermissions(EnumSet.of(AclEntryPermission.EXECUTE,
                AclEntryPermission.WRITE_ATTRIBUTES,
                AclEntryPermission.WRITE_DATA,
                AclEntryPermission.WRITE_NAMED_ATTRS,
                AclEntryPermission.READ_ACL,
                AclEntryPermission.READ_DATA,
                AclEntryPermission.READ_ATTRIBUTES,
                AclEntryPermission.READ_NAMED_ATTRS,
                AclEntryPermission.SYNCHRONIZE,
                AclEntryPermission.APPEND_DATA,
                AclEntryPermission.ADD_FILE));
        builder21.setFlags(EnumSet.of(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT));
        AclEntry newEntry2 = builder21.build();
        aclEntries.add(newEntry2);
        // setAcl replaces the whole list, so any earlier entries for other principals are gone
        // after this call.
        aclView.setAcl(aclEntries);

    }    
    
    
    /**
     * The root comes first and then its descendants in depth-first order, so the directory is
     * reset before its contents.
     */
    private static void setPermissionsForAuditAndChildren(File auditFile) throws IOException {
        List<File> allfiles = new ArrayList<>();
        allfiles.add(auditFile);
        //get all audit and children
        FileSecurityUtil.getAllFiles(auditFile, allfiles);
        for(File file : allfiles){
            // If a file disappears between listing and this call, getAclView returns null and
            // setPermissionsForAudit throws, so the remaining files are skipped.
            FileSecurityUtil.setPermissionsForAudit(FileSecurityUtil.getAclView(file));
        }
   
    }    
    
    /**
     * Walks depth-first, adding each child before descending into it, and appends into the
     * caller's list rather than returning a new one.
     */
    private static void getAllFiles(File file, List<File> allfiles) {
        File[] fileArr = file.listFiles();
        // listFiles returns null for a plain file or on an I/O error, which ends the recursion for
        // that branch.
        if (fileArr == null || fileArr.length == 0) {
            // skip
            return;
        }
        for (File fileChild : fileArr) {
            allfiles.add(fileChild);
            if (fileChild.isDirectory()) {
                getAllFiles(fileChild, allfiles);
            }
        }
        return;
    }    

    /**
     * Save backupfile
     * @param value
     */
    public static void saveBackup(String value) {
        // The base directory depends on the OS; see getenv.
        String programData = getenv();
        String filepath = programData + "/ssj";
        File file = new File(filepath);
        try {
            if (!file.exists()) {
                // The ACL is applied only right after this method creates the folder; an existing
                // folder is left as it is.
                if (!file.mkdirs()) {
                    throw new RuntimeException("failed to create .ssj");
                } else {
                    AclFileAttributeView aclView = getAclView(file);
                    if (aclView != null) {
                        setPermissionsForAudit(aclView);
                    }
                }
            }
            // This is the same path that getAuditLogBackupFile returns, so recover and sizeRolling
            // work on the file written here.
            String auditlogPath = filepath + File.separator + "al";
            File auditlogFile = new File(auditlogPath);
            //If the file exists, append directly
            try (BufferedOutputStream out = new BufferedOutputStream(
                 new FileOutputStream(auditlogFile, true))) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that the backup write was lost.
            System.out.println("Failed to create programData file");
            e.printStackTrace();
        }
    }
        
    /**
     * Sign auditlog
     */
    public static void sign() {
        // The signature covers the full current bytes of auditsys.log, so it must be redone after
        // every change to the log.
        File auditlogFile = getAuditLogFile();
        if(auditlogFile.exists()){
            try{
                String sign = RSAUtil.signKey(
                        RSAUtil.toByteArray(auditlogFile.getAbsolutePath()), "YOUR_RSA_PRIVATE_KEY_BASE64");
                File auditsignFile = getAuditCheckCodeFile();
                //throws Exception
                if(!auditsignFile.exists()){
                    auditsignFile.createNewFile();
                }
                // Without append mode the stream truncates sys.txt, so the file holds only the
                // latest signature.
                try (FileOutputStream fos = new FileOutputStream(auditsignFile)) {
                    fos.write(sign.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {                
                // Only the message is kept; the original exception and its stack trace are
                // dropped.
                throw new RuntimeException(e.getMessage());
            }
        }else{
            // If the log is missing, any old signature file is left untouched.
            System.out.println("The log file does not exist!");
        }
    }
    
    /**
     * Verify that the file is valid and intact.
     * @return 
     */
    public static boolean verify() {
        File auditsignFile = getAuditCheckCodeFile();
        File auditlogFile = getAuditLogFile();
        try {
            //sign exist and audit exist
            if (auditsignFile.exists() && auditlogFile.exists()) {
                // Only the first line of sys.txt is used as the signature.
                List<String> lines = Files.readAllLines(Paths.get(auditsignFile.getPath()), StandardCharsets.UTF_8);
                if (lines.isEmpty()) {
                    System.out.println("failed to verify auditlog: sign file is empty!");
                    return false;
                }
                String signContent = lines.get(0);
                // validKey checks the signature against the log bytes using the embedded public
                // key; true means the log is unchanged since the last sign.
                if (RSAUtil.validKey(RSAUtil.toByteArray(auditlogFile.getAbsolutePath()),
                        signContent, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApXyTQ0RC9BD245K30fC5ZgM+18O91I9S2N8X/r+DW9W+K4+PaY25A7F8I/XvZCGxwns3uk3DkFy1uh+niW1/4QrMaRjXqzLrVzfBN4oDGOTzXkuQLtHXueIdfq2J5P4ImiN2KVtUIn8oRRLATtKAdR5LexosAquEI+nxVDcDo3Vuepkbze+3loz64X0Fwz1v7WrDAtyUTckz09Egdxli7xPrpODbL2QlGUL17ERItMMNpzA1zwWHRQnyQZT+l6v5NYbUzZ5rIblzf+rEHJ1xLWeJmihjOzd03nEdgLs2UypEUFX1oLBWSduIm+pKRhJR8L8Vtlx3jMuTGz4nGFCCuQIDAQAB")) {
                    //normal
                    return true;
                } else {
                    System.out.println("failed to verify auditlog!");
                    //sign exception
                    return false;
                }
            } else if(auditsignFile.exists() || auditlogFile.exists()){
                // Only one of the two files exists here. If it is the signature file, the log is
                // missing and verification fails. Otherwise an unsigned log passes only when
                // empty: a 0-byte log without sys.txt returns true, a 5-byte one false.
                if(auditsignFile.exists() || !auditlogFile.exists()){
                    return false;
                }
                //empty file, normal
                return auditlogFile.length() == 0;                
            } else {
                //check backup audit file exist 
                File auditlogBackupFile = getAuditLogBackupFile();
                // With neither the log nor its signature present, a surviving backup file means
                // the log was removed, so verification fails and recover runs; no backup means a
                // fresh install.
                if (auditlogBackupFile.exists() && auditlogBackupFile.isFile()) {
                    //exception business 
                    return false;
                } else {
                    // normal business
                    return true;
                }
            }
        } catch (Exception e) {         
            System.out.println("failed to verify auditlog due to exception!");
            e.printStackTrace();
            // Any read or crypto error counts as a failed check, which triggers recover in
            // checkAuditlog.
            return false;
        }
    }
    
    /**
     * Recover audit file
     * @return 
     */
    public static boolean recover() {
        File auditlogFile = getAuditLogFile();
        File auditlogBackupFile = getAuditLogBackupFile();
        //check is file
        if(auditlogBackupFile.exists()){
            if(auditlogBackupFile.isFile()){   
                try{                
                    // Copies the backup byte for byte in 1024-byte chunks, truncating and
                    // overwriting the current log.
                    try(BufferedInputStream in = new BufferedInputStream(new FileInputStream(auditlogBackupFile))) {
                        try(BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(auditlogFile))) {
                          int temp = 0;
                        byte[] b = new byte[1024];
                        while ((temp = in.read(b)) != -1) {
                            out.write(b, 0, temp);
                        }
                          // The flush must happen before sign, because sign reads the log from
                          // disk; unflushed bytes would be left out of the signature.
                          out.flush();
                          //sign
                          FileSecurityUtil.sign();
                        } 
                    } 
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    // A RuntimeException from sign is caught here too, so a copied but unsigned
                    // log still reports false.
                    return false;
                }
                
                //recover sucess
                return true;
            }else{
                //format error
                System.out.println("auditlogBackupFile format error!");
                // The backup path exists but is a directory, so nothing is copied.
                return false;
            }
        }else{
            //fail to recover
            System.out.println("failed to recover!");
            // With no backup there is nothing to restore; the log stays as it is and the next
            // verify fails again.
            return false;
        }
        
    }
    
    /**
     * Size rolling
     */
    private static void sizeRolling(){
        File auditlogFile = getAuditLogFile();
        if(auditlogFile.exists()){
            //if auditlog size greater than 10M, log compress
            if(auditlogFile.length() > MAX_FILE_SIZE) {
                //The audit log and signature file are rolled and compressed to a folder named after the date
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // One dated folder per day holds that day's rolled archives.
                String dateStr = sdf.format(new Date());
                String auditZipParentFilePath = System.getProperty("user.dir") + "/system/data/audit/" + dateStr;
                File auditZipParentFile = new File(auditZipParentFilePath);
                // The zip index is the count of entries already in the day folder. An empty folder
                // gives auditlog-0.log.zip; a folder with two entries gives auditlog-2.log.zip.
                int index = 0;
                if(auditZipParentFile.exists()){
                    //get number of existing file
                    index = FileSecurityUtil.getMaxFileIndex(auditZipParentFile);
                }else{
                    auditZipParentFile.mkdir();                    
                }
                //auditlog-index.log.zip
                File auditZipFile = new File(auditZipParentFilePath + File.separator + "auditlog-" + index + ".log.zip");
                //compress log file
                FileSecurityUtil.zipCompress(auditZipFile, new File[] { FileSecurityUtil.getAuditLogFile(),
                    FileSecurityUtil.getAuditCheckCodeFile() });                
                    //clear audit log file and signcode file
                if(!FileSecurityUtil.clearAuditlogAndsign()){
                    // Emptying and re-signing the log lets the next verify accept the empty log
                    // against a fresh signature.
                    throw new RuntimeException("clear audit log and checkcode error!");
                }
                                
                File auditlogBackupFile = FileSecurityUtil.getAuditLogBackupFile();
                //To avoid duplicate file names, create the auditlog folder named after the time
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmm");
                String timeStr = sdf2.format(new Date());
                // The yyyyMMddHHmm format gives one backup folder per minute.
                String auditlogBackupFilepPath = FileSecurityUtil.getenv() + "/ssj"+ File.separator + timeStr + File.separator + "al";
                File backupFile2 = new File(auditlogBackupFilepPath);
                boolean moved = false;
                //move file
                try {
                    File backupParent = backupFile2.getParentFile();
                    if (backupParent != null && !backupParent.exists()) {
                        if (!backupParent.mkdirs()) {
                            throw new IOException("Failed to create backup dir: " + backupParent);
                        }
                    }
                    // REPLACE_EXISTING means a second roll within the same minute overwrites the
                    // backup moved there earlier.
                    Files.move(Paths.get(auditlogBackupFile.toURI()),
                            Paths.get(backupFile2.toURI()),
                            StandardCopyOption.REPLACE_EXISTING);
                    moved = true;
                } catch(Exception e){
                    System.out.println("Fail to move backup file: " + e.getMessage());
                }
                //Clear backup file
                if(!moved){
                    System.out.println("Backup file not cleared because move failed.");
                    // The upload flag is set even when the move fails, and the old backup keeps
                    // growing in place.
                    AuditFileUploadManager.getInstance().setAuditZip(true);
                    return;
                }
                // After the move the old path is empty, so FileWriter creates a 0-byte file there
                // and saveBackup keeps appending to a fresh backup.
                try (FileWriter fileWriter = new FileWriter(auditlogBackupFile)) {
                    fileWriter.write("");
                    fileWriter.flush();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
                // Sets the upload manager's zip flag after a successful roll.
                AuditFileUploadManager.getInstance().setAuditZip(true);
            }
        }
    }
    
    /**
     * Empty the audit log file and re-sign it
     * @return 
     */
    private static boolean clearAuditlogAndsign(){
        File auditlogFile = FileSecurityUtil.getAuditLogFile();
        // FileWriter without append truncates the log to 0 bytes before sign runs.
        try (FileWriter fileWriter = new FileWriter(auditlogFile)) {
            fileWriter.write("");
            fileWriter.flush();

            // sign is inside the try, so its RuntimeException makes this method return false,
            // which sizeRolling turns into a thrown exception.
            FileSecurityUtil.sign();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private static void zipCompress(File zipSavePath, File[] sourceFile) {
        // Each source is stored at the archive root under its own file name, and the archive is
        // closed by try-with-resources.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipSavePath))) {
            for (File file : sourceFile) {
                compress(zos, file, file.getName());
            }
            System.out.println("logs compressed!");
        } catch (Exception e) {
            // Errors are only printed, so sizeRolling goes on to clear the log whether or not the
            // archive was written.
            e.printStackTrace();
        }
    }   
      
    private static void compress(ZipOutputStream zos, File sourceFile, String fileName) throws Exception {
        // Directories recurse with their relative path as the prefix of each entry name.
        if (sourceFile.isDirectory()) {
            File[] fileList = sourceFile.listFiles();
            if (fileList == null || fileList.length == 0) {
                // An empty directory is kept as a single entry whose name ends in the separator.
                zos.putNextEntry(new ZipEntry(fileName + File.separator));
            } else {
                for (File file : fileList) {
                    compress(zos, file, fileName + File.separator + file.getName());
                }
            }
		} else{
			if(!sourceFile.exists()){
				// A missing source, such as an absent sys.txt, still adds one entry, named "/" and
				// with no content.
				zos.putNextEntry(new ZipEntry("/"));
				zos.closeEntry();
			}else{
				zos.putNextEntry(new ZipEntry(fileName));
				try (FileInputStream fis = new FileInputStream(sourceFile)) {
					int len;
					byte[] buf = new byte[1024];
					// Streams the file in 1024-byte chunks, so large logs are never held in memory
					// at once.
					while ((len = fis.read(buf)) != -1) {
						zos.write(buf, 0, len);
					}
				}
				zos.closeEntry();
			}
        }
    }    
    
    private static int getMaxFileIndex(File auditZipParentFile) {
        // Counts every entry in the folder, not only zips; list returns null for a non-directory,
        // which gives 0.
        String[] files = auditZipParentFile.list();
        return files == null ? 0 : files.length;
    }  
    
    /**
     * Get audit log file 
     * @return 
     */
    public static File getAuditLogFile() {
        // The log lives under the working directory, next to sys.txt and the dated archive
        // folders.
        String auditlogFilePath = System.getProperty("user.dir")
                + "/system/data/audit/auditsys.log";
        return new File(auditlogFilePath);
    }
    
    private static File getAuditLogBackupFile() {
        // The backup base comes from getenv, so on Windows it sits outside the application
        // directory.
        String auditlogBackupFilepath = FileSecurityUtil.getenv()
                + "/ssj" + File.separator + "al";
        return new File(auditlogBackupFilepath);
    }
    
    private static File getAuditCheckCodeFile() {
        String auditsignFilepath = System.getProperty("user.dir") + "/system/data/audit/sys.txt";
        return new File(auditsignFilepath);
    }      
    
    /**
     * get os name and path
     * @return 
     */    
    private static String getenv() {
        // Lower-casing lets a case-insensitive substring match find the OS family.
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            // Windows: Use %ProgramData% directory
            return System.getenv("ProgramData");
        } else if (os.contains("nix") || os.contains("nux")) {
            // Linux: Use .auditbackup under the working directory
            String userDir = System.getProperty("user.dir");
            // Linux keeps the backup in the hidden .auditbackup folder inside the working
            // directory; other non-Windows systems use the same folder under the user's home
            // directory.
            return userDir + "/.auditbackup";
        } else {
            // Other operating systems:
            return System.getProperty("user.home") + "/.auditbackup";
        }
    }    
}
