/*
 * Keeps a per-user file store under a base directory: each user, or "anonymous" when the id is
 * null or empty, gets basePath/<user> holding resources.pb, a resources folder, a tmp folder and
 * named <key>.pb files, while lastuser.pb and pendinglogout.pb sit directly in basePath. Messages
 * are stored as their toByteArray bytes and read back whole through PARSER.parseFrom. Almost every
 * failure is logged and turned into a null, false, empty or zero result instead of being thrown.
 * Writers that take a null payload delete the target file instead, and directories are created on
 * demand by ensureDirectory before writes.
 */
package com.belrazo.binder.localstore;

import com.belrazo.binder.util.FileNameUtils;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.ResourceSet;
import com.belrazo.media.Messages.SerializableMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocalFileStore {
    private static final TagLogger logger = TagLogger.forClass(LocalFileStore.class);

    /**
     * Root for every path the instance methods build; it is never checked and is joined to the
     * rest of each path by plain string concatenation.
     */
    private String basePath = null;

    public LocalFileStore(String basePath) {
        this.basePath = basePath;
    }


    public String getBasePath() {
        return this.basePath;
    }

    // Writes to a ".tmp" file first and then moves it over the target path
    private void writeProtoFile(String path, SerializableMessage message) {
        // A null or empty path returns at once with no log, so nothing is written or deleted.
        if (path == null || path.length() == 0) {
            return;
        }

        // For example "/d/lastuser.pb" is staged as "/d/lastuser.pb.tmp"; opening with append
        // false truncates any temp file left by an earlier run.
        String tempPath = path + ".tmp";

        BufferedOutputStream outputStream = null;
        try {
            if (message != null) {
                outputStream = new BufferedOutputStream(new FileOutputStream(tempPath, false));

                byte[] dataBuffer = message.toByteArray();
                outputStream.write(dataBuffer);
                outputStream.flush();
                // The stream is closed before the rename. If the rename is refused, the old
                // target is removed and the rename is tried once more; a failure is logged.
                outputStream.close();
                outputStream = null;
                // moveFile relies on File.renameTo, whose behaviour with an existing target
                // depends on the platform, which is why the target is deleted before the second
                // attempt.
                if (!moveFile(tempPath, path)) {
                    new File(path).delete();
                    if (!moveFile(tempPath, path)) {
                        logger.error("Failed to replace file: " + path);
                    }
                }
            } else {
                // A null message clears the stored state: only a regular file at the target is
                // removed, and any staged ".tmp" file is left alone.
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        // The stream is still non-null here only when an exception fired between opening it and
        // the explicit close above, because the success path sets it to null.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
    }

    /**
     * Returns null for a null or empty path, a missing file, a directory, or any read or parse
     * failure; the whole file is buffered in memory in 128 KiB chunks and parsed once.
     */
    private SerializableMessage readProtoFile(String path) {
        SerializableMessage result = null;
        if (path == null || path.length() == 0) {
            return result;
        }

        File file = new File(path);
        if (!file.isFile() || !file.exists()) {
            logger.debug("file not exist or not a valid file at " + path);
            return result;
        }

        BufferedInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(path));
            byte[] dataBuffer = new byte[128 * 1024];
            byteArrayOutputStream = new ByteArrayOutputStream();

            int readSize = 0;
            // read returns -1 at end of file, and only readSize bytes of each chunk are copied, so
            // short reads are handled.
            while ((readSize = inputStream.read(dataBuffer)) != -1) {
                byteArrayOutputStream.write(dataBuffer, 0, readSize);
            }

            result = SerializableMessage.PARSER.parseFrom(byteArrayOutputStream.toByteArray());
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        // Streams are closed after the try block rather than in finally; the byte buffer close has
        // no effect but is kept symmetrical.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        return result;
    }

    /**
     * The file lives in basePath itself, not in a user folder, so there is one last-user record
     * per store; basePath is created first and an IOException from that is logged.
     */
    public void saveLastUser(SerializableMessage message) {
        try {
            String userDirPath = this.basePath;
            this.ensureDirectory(userDirPath);
            String path = userDirPath + File.separator + "lastuser.pb";
            this.writeProtoFile(path, message);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * No directory is created here; a missing file gives null with only a debug log from
     * readProtoFile.
     */
    public SerializableMessage loadLastUser() {
        String path = this.basePath + File.separator + "lastuser.pb";
        return this.readProtoFile(path);
    }

    /**
     * Same pattern as saveLastUser, using pendinglogout.pb in basePath; a null message deletes the
     * file through writeProtoFile.
     */
    public void savePendingLogout(SerializableMessage message) {
        try {
            String userDirPath = this.basePath;
            this.ensureDirectory(userDirPath);
            String path = userDirPath + File.separator + "pendinglogout.pb";
            this.writeProtoFile(path, message);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    public SerializableMessage loadPendingLogout() {
        String path = this.basePath + File.separator + "pendinglogout.pb";
        return this.readProtoFile(path);
    }

    /**
     * Goes through deleteFile, which logs an error when no pending-logout file exists; its boolean
     * result is dropped.
     */
    public void clearPendingLogout() {
        String path = this.basePath + File.separator + "pendinglogout.pb";
        this.deleteFile(path);
    }

    /**
     * Maps each entry name (no path) in basePath/<user>/resources to its File; listFiles returns
     * every entry, so subdirectories appear too.
     */
    public Map<String, File> listResources(String userId) {
        Map<String, File> map;
        try {
            String user = userId;
            if (user == null || user.length() == 0) {
                user = "anonymous";
            }
            String userDirPath = this.basePath + File.separator + user;
            String resourceDir = userDirPath + File.separator + "resources";
            // listFiles returns null when the folder is missing or not a directory, which leaves
            // the map empty.
            File[] arrayOfFiles = (new File(resourceDir)).listFiles();
            map = new HashMap<>();
            if (arrayOfFiles != null)
                for (File itr : arrayOfFiles)
                    map.put(itr.getName(), itr);
        } catch (Exception e) {
            logger.error(e.toString());
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Unlike writeProtoFile, this writes straight over basePath/<user>/resources.pb with no temp
     * file; a null set deletes the file.
     */
    public void saveResources(ResourceSet resourceSet, String userId) {
        BufferedOutputStream outputStream = null;
        try {
            String user = userId;
            if (user == null || user.length() == 0) {
                user = "anonymous";
            }

            String userDirPath = this.basePath + File.separator + user;

            this.ensureDirectory(userDirPath);
            String path = userDirPath + File.separator + "resources.pb";

            if (resourceSet != null) {
                outputStream = new BufferedOutputStream(new FileOutputStream(path, false));

                byte[] dataBuffer = resourceSet.toByteArray();
                outputStream.write(dataBuffer);
                outputStream.flush();
            } else {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
    }

    /**
     * A missing resources.pb raises FileNotFoundException, which is logged as an error and gives
     * null; the file is read in 16 KiB chunks.
     */
    public ResourceSet loadResources(String userId) {
        ResourceSet result = null;
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            String user = userId;
            if (user == null || user.length() == 0) {
                user = "anonymous";
            }

            String userDirPath = this.basePath + File.separator + user;

            String path = userDirPath + File.separator + "resources.pb";

            inputStream = new BufferedInputStream(new FileInputStream(path));
            byte[] dataBuffer = new byte[16 * 1024];
            byteArrayOutputStream = new ByteArrayOutputStream();

            int readSize = 0;
            while ((readSize = inputStream.read(dataBuffer)) != -1) {
                byteArrayOutputStream.write(dataBuffer, 0, readSize);
            }

            result = ResourceSet.PARSER.parseFrom(byteArrayOutputStream.toByteArray());
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        return result;
    }

    /**
     * Writes into the user's tmp folder and returns the full path only when text was written; a
     * null text deletes the file and returns null.
     */
    public String writeTextFile(String text, String userId, String fileName) {
        String fileFullPath = null;
        BufferedOutputStream outputStream = null;
        try {
            // getTempDir returns null when the folder cannot be made; ensureDirectory(null) then
            // throws a NullPointerException from new File, which the catch below turns into a null
            // result.
            String userDirPath = getTempDir(userId);
            ensureDirectory(userDirPath);
            String path = userDirPath + File.separator + fileName;

            if (text != null) {
                outputStream = new BufferedOutputStream(new FileOutputStream(path, false));

                // getBytes uses the platform default charset, matching
                // byteArrayOutputStream.toString in readTextFile on the same platform.
                byte[] dataBuffer = text.getBytes();
                outputStream.write(dataBuffer);
                outputStream.flush();
                fileFullPath = path;
            } else {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        return fileFullPath;
    }

    /**
     * Returns an empty string, not null, when the file cannot be opened or read, so an empty file
     * and a missing one look the same to callers.
     */
    public String readTextFile(String fullName) {
        String result = "";
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(fullName));
            byte[] dataBuffer = new byte[16 * 1024];
            byteArrayOutputStream = new ByteArrayOutputStream();

            int readSize = 0;
            while ((readSize = inputStream.read(dataBuffer)) != -1) {
                byteArrayOutputStream.write(dataBuffer, 0, readSize);
            }

            result = byteArrayOutputStream.toString();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        return result;
    }

    /**
     * Stages a message as basePath/<user>/<key>.pb.tmp, for example key "draft" gives
     * ".../draft.pb.tmp"; loadProto reads "<name>.pb", so the file must be moved onto the name
     * without ".tmp" before it can be loaded.
     */
    public String writeProtoTemp(SerializableMessage pbMessage, String key, String userId) {
        String fileFullPath = null;
        BufferedOutputStream outputStream = null;
        try {
            String user = userId;
            if (user == null || user.length() == 0) {
                user = "anonymous";
            }

            String userDirPath = this.basePath + File.separator + user;
            this.ensureDirectory(userDirPath);

            String path = userDirPath + File.separator + key + ".pb.tmp";
            if (pbMessage != null) {
                outputStream = new BufferedOutputStream(new FileOutputStream(path, false));

                byte[] dataBuffer = pbMessage.toByteArray();
                outputStream.write(dataBuffer);
                outputStream.flush();

                fileFullPath = path;
            } else {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        return fileFullPath;
    }

    /**
     * Reads basePath/<user>/<targetName>.pb and returns null when it is absent or unreadable.
     */
    public SerializableMessage loadProto(String targetName, String userId) {
        SerializableMessage result = null;
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            String user = userId;
            if (user == null || user.length() == 0) {
                user = "anonymous";
            }

            String userDirPath = this.basePath + File.separator + user;

            String path = userDirPath + File.separator + targetName + ".pb";

            inputStream = new BufferedInputStream(new FileInputStream(path));
            byte[] dataBuffer = new byte[16 * 1024];
            byteArrayOutputStream = new ByteArrayOutputStream();

            int readSize = 0;
            while ((readSize = inputStream.read(dataBuffer)) != -1) {
                byteArrayOutputStream.write(dataBuffer, 0, readSize);
            }

            result = SerializableMessage.PARSER.parseFrom(byteArrayOutputStream.toByteArray());
        } catch (FileNotFoundException ex) {
            logger.debug(ex.getMessage());
        } catch (IOException ex) {
            logger.error(ex.getMessage());
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }

        return result;
    }

    // temporary file
    public String getTempDir(String userId) {
        String tempDir = null;
        try {
            String user = userId;
            if (user == null || user.length() == 0) {
                user = "anonymous";
            }
            String userDirPath = this.basePath + File.separator + user;
            tempDir = userDirPath + File.separator + "tmp" + File.separator;

            ensureDirectory(tempDir);
        } catch (IOException ioe) {
            logger.errorWithThrowable(ioe.toString(), ioe);
            tempDir = null;
        }
        return tempDir;
    }

    /**
     * Builds a random UUID file name in the tmp folder without creating the folder;
     * openOutputStream creates the parent when the path is later opened.
     */
    public String newTempPath(String prefix, String userId) {
        String user = userId;
        if (user == null || user.length() == 0) {
            user = "anonymous";
        }

        String userDirPath = this.basePath + File.separator + user;

        String tmpDir = userDirPath + File.separator + "tmp" + File.separator;
        String result = tmpDir + UUID.randomUUID();
        return result;
    }

    /**
     * A non-null extension is normalised by FileNameUtils.formatExtension and appended after a
     * dot; a null extension leaves the bare UUID name.
     */
    public String newTempPathWithExtension(String extension, String userId) {
        String user = userId;
        if (user == null || user.length() == 0) {
            user = "anonymous";
        }

        String userDirPath = this.basePath + File.separator + user;

        String tmpDir = userDirPath + File.separator + "tmp" + File.separator;
        String result = tmpDir + UUID.randomUUID();
        if (extension != null) {
            result += "." + FileNameUtils.formatExtension(extension);
        }
        return result;
    }

    // permanent file
    public String getResourcePath(String name, String userId) {
        String user = userId;
        if (user == null || user.length() == 0) {
            user = "anonymous";
        }

        String userDirPath = this.basePath + File.separator + user;

        String resourceDir = userDirPath + File.separator + "resources" + File.separator;

        String result = resourceDir + name;

        return result;
    }

    /**
     * Returns false when the source is missing or not a regular file, when the destination parent
     * cannot be created, or when renameTo refuses.
     */
    public boolean moveFile(String from, String to) {
        boolean bRet = false;
        try {
            File fromFile = new File(from);
            if (!fromFile.exists()) {
                logger.error("Resource not exist: " + fromFile);
                return bRet;
            }

            if (!fromFile.isFile()) {
                logger.error("Resource is not a file: " + fromFile);
                return bRet;
            }

            File toFile = new File(to);
            ensureDirectory(toFile.getParent());

            bRet = fromFile.renameTo(toFile);
        } catch (IOException ioe) {
            logger.errorWithThrowable(ioe.getMessage(), ioe);
        }
        return bRet;
    }

    /**
     * Returns false with an error log when the path is missing or is a directory, so callers can't
     * tell those cases from a refused delete except by the log.
     */
    public boolean deleteFile(String resourcePath) {
        boolean bRet = false;
        try {
            File fileToDelete = new File(resourcePath);
            if (!fileToDelete.exists()) {
                logger.error("Resource not exist: " + resourcePath);
                return bRet;
            }

            if (!fileToDelete.isFile()) {
                logger.error("Resource is not a file: " + resourcePath);
                return bRet;
            }

            bRet = fileToDelete.delete();
        } catch (Exception ioe) {
            logger.errorWithThrowable(ioe.getMessage(), ioe);
        }
        return bRet;
    }

    /**
     * Starts as true and is set false by any failure in the copy or in either close; the
     * destination's parent is created and the file truncated first.
     */
    public boolean copyFile(String from, String to) {
        boolean result = true;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            ensureDirectory((new File(to)).getParent());

            inputStream = new BufferedInputStream(new FileInputStream(from));

            outputStream = new BufferedOutputStream(new FileOutputStream(to, false));

            byte[] dataBuffer = new byte[1024];

            // The copy loop reads 1 KiB at a time; an empty source writes nothing, leaving an
            // empty destination and a true result.
            int readSize = inputStream.read(dataBuffer);

            while (readSize != -1) {
                outputStream.write(dataBuffer, 0, readSize);
                readSize = inputStream.read(dataBuffer);
            }
            outputStream.flush();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            result = false;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
                result = false;
            }
        }

        // Closing the output stream also flushes the buffered stream, so a failure here still
        // marks the copy as failed.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns 0 for a missing path or a directory, the same value as an empty file.
     */
    public static long getFileSize(String fullName) {
        long result = 0;

        File file = new File(fullName);
        if (!file.exists()) {
            logger.error("Resource not exist: " + fullName);
            return result;
        }

        if (!file.isFile()) {
            logger.error("Resource is not a file: " + fullName);
            return result;
        }

        result = file.length();
        return result;
    }

    /**
     * Creates parent directories and opens the file truncated; the caller owns the returned stream
     * and must close it, and null means it could not be opened.
     */
    public static OutputStream openOutputStream(String fulName) {
        OutputStream result = null;
        try {
            ensureDirectory((new File(fulName)).getParent());
            result = new BufferedOutputStream(new FileOutputStream(fulName, false));
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return result;
    }

    /**
     * Returns null when the file cannot be opened; the caller owns and closes a returned stream.
     */
    public static InputStream openInputStream(String fulName) {
        InputStream result = null;

        try {
            result = new BufferedInputStream(new FileInputStream(fulName));
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }

        return result;
    }

    /**
     * True only for an existing regular file; a null or empty name or a directory gives false.
     */
    public static boolean isExistingFile(String fullName) {
        boolean result = false;

        if (fullName == null || fullName.length() == 0) {
            return result;
        }

        File file = new File(fullName);
        if (file.exists() && file.isFile()) {
            result = true;
        }
        return result;
    }

    /**
     * mkdirs returns false when the folder already exists, so isDirectory separates that case from
     * a real failure; a path that names a regular file throws.
     */
    private static void ensureDirectory(String path) throws IOException {
        File dir = new File(path);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Path not exist: " + path);
        }
    }

    /**
     * Copies a regular file into the user's tmp folder under its own name, replacing any file of
     * that name there, and returns the new path; blank or non-file sources give null.
     */
    public String importResource(String userId, String srcPath) {
        String fullPath = null;
        if (!StringUtils2.isBlank(srcPath)) {
            String tmpPath = getTempDir(userId);
            File srcFile = new File(srcPath);
            if (srcFile.exists() && srcFile.isFile()) {
                String srcName = srcFile.getName();
                fullPath = tmpPath + File.separator + srcName;
                // The returned path does not depend on copyFile's boolean result.
                copyFile(srcPath, fullPath);
            }
        }
        return fullPath;
    }

}
