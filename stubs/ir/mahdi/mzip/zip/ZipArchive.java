/*
 * Replacement for the unzip library, which no registry serves: it extracts the archive through
 * zip4j.
 */
package ir.mahdi.mzip.zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipArchive {

    /**
     * Extracts every entry of the zip at zipPath into folder, creating folders as needed. The
     * password is used only when the archive is encrypted. A failure is rethrown unchecked.
     */
    public static void unzip(String zipPath, String folder, String password) {
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password.toCharArray());
            }
            zipFile.extractAll(folder);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        }
    }
}
