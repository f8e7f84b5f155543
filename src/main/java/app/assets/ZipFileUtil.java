/*
 * Copies an archive stream into a zip folder under the storage root, then extracts its PNG and JPG
 * entries into a matching document folder. saveZipFile drives the work: getZipRootDir picks the
 * save or backup zip folder, and copyStreamToFile writes the archive there. getDocumentDir then
 * builds the extraction folder, and unzipImages flattens the entries into it. deleteRecursively
 * removes a file or folder tree depth-first.
 */
package app.assets;

import android.text.TextUtils;

import com.weltaria.common.utils.LogUtil;
import com.weltaria.api.utils.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileUtil {
    private static String logTag = "ComZipUtil";
    /**
     * Folder names under the storage root; an isBackupWebDir flag of true picks the backup variant
     * in both getZipRootDir and getDocumentDir.
     */
    private static String saveDocumentDir = "api_save_document";
    private static String backupDocumentDir = "api_backup_document";
    private static String saveZipDir = "api_save_zip";
    private static String backupZipDir = "api_backup_zip";

    /**
     * An unlistable directory returns early and is left in place.
     */
    public static void deleteRecursively(File file) {
        // Children are deleted before their folder because File.delete fails on a directory that
        // is not empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Closes the given input stream in the finally block as well, even when a read or write
     * throws.
     */
    public static void copyStreamToFile(InputStream inputStream, File file) throws IOException {
        FileOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            outputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            // Reads in chunks of 5 KB and writes only the bytes each read returned, so the last
            // partial chunk is not padded.
            byte[] buffer = new byte[5 * 1024];
            int read = -1;
            while ((read = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, read);
            }
            bufferedOutputStream.flush();
        } finally {
            if (bufferedInputStream != null)
                bufferedInputStream.close();
            if (bufferedOutputStream != null)
                bufferedOutputStream.close();
            if (outputStream != null)
                outputStream.close();
        }
    }

    /**
     * Returns null when the storage root is empty; otherwise the path always ends with a
     * separator, so callers can append a file name directly. For example, both "root" and "root/"
     * give "root/api_save_zip/".
     */
    public static String getZipRootDir(boolean isBackupWebDir) {
        String rootDir = StorageUtil.getRootPath();
        if (TextUtils.isEmpty(rootDir)) {
            return null;
        }
        String rootName = saveZipDir;
        if (isBackupWebDir) {
            rootName = backupZipDir;
        }
        if (rootDir.endsWith(File.separator)) {
            return rootDir + rootName + File.separator;
        }
        return rootDir + File.separator + rootName + File.separator;
    }
    

    public static void unzipImages(String srcPath, String destDir) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(srcPath))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    continue;
                }
                // Only the last path segment is kept, so "a/b/logo.png" is written to
                // destDir/logo.png, and entries with the same name in different folders overwrite
                // each other.
                String[] split = fileName.split("/");
                if (split == null || split.length < 1) {
                    continue;
                }
                String destFileName = split[split.length - 1];
                // The suffix check is case-sensitive; skipped entries are passed over by the next
                // getNextEntry call.
                if(!destFileName.endsWith(".png") && !destFileName.endsWith(".jpg")) {
                	continue;
                }
                File file = new File(destDir + File.separator + destFileName);
                file.createNewFile();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, so each file
                    // receives only its own entry's bytes.
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    /**
     * The result has no trailing separator. For example, the root "root/", the flag false and the
     * name "ban_en" give "root/api_save_document/ban_en".
     */
    public static String getDocumentDir(String rootDirName, boolean isBackupWebDir) {
        String rootDir = StorageUtil.getRootPath();
        String dirName = saveDocumentDir;
        if (isBackupWebDir) {
            dirName = backupDocumentDir;
        }
        if(rootDir.endsWith(File.separator))
        	return rootDir + dirName + File.separator + rootDirName;
        else
        	return rootDir + File.separator + dirName + File.separator + rootDirName;
    }

    /**
     * Returns true only after both the copy and the extraction finish; any IOException is logged
     * and gives false. The archive is written to the zip root plus the name plus ".zip", for
     * example "root/api_save_zip/ban_en.zip".
     */
    public static boolean saveZipFile(String rootDirName, boolean isBackupWebDir, InputStream is) {
        try {
            String zipRootPath = getZipRootDir(isBackupWebDir);
            if (TextUtils.isEmpty(zipRootPath)) {
                return false;
            }
            File file = new File(zipRootPath);
            if (!file.exists()) {
                // The mkdirs result is not checked; a missing folder surfaces as an IOException
                // from createNewFile or from the copy.
                file.mkdirs();
            }
            File zipFile = new File(zipRootPath + rootDirName + AssetsImageLoader.zipSuffix);
            // If the file already exists, createNewFile does nothing, and the FileOutputStream in
            // the copy then truncates it, so an old archive is overwritten.
            zipFile.createNewFile();
            copyStreamToFile(is, zipFile);

            String documentPath = getDocumentDir(rootDirName, isBackupWebDir);
            File documentFile = new File(documentPath);
            if (!documentFile.exists()) {
                documentFile.mkdirs();
            }

            unzipImages(zipRootPath + rootDirName + AssetsImageLoader.zipSuffix, documentPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.log(logTag, "zipPath e: " + e.getMessage());
        }
        return false;
    }
}
