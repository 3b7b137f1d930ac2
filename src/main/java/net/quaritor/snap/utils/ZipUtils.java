/*
 * Packs a directory tree into a zip stream and unpacks a zip file into a directory. Packing
 * recurses through subfolders and names each entry by its path relative to the top folder.
 * Unpacking checks that each entry resolves inside the target, creates folders as needed, and
 * deletes the source zip afterwards whether or not extraction succeeded.
 */
package net.quaritor.snap.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import exceptions.AppDataErrorCode;
import exceptions.DatabaseException;

public class ZipUtils
{
    private static final int BUFFER_SIZE = 2048;

    private static void createDirectoryIfMissing(String dir)
    {
        File f = new File(dir);
        boolean result;

        if (!f.isDirectory())
        {
            result = f.mkdirs();
            Logger.logDebug("[ZipUtils][dirChecker] delete result for file : " + result);
        }

    }

    /**
     * srcLength is the top folder's path length plus one for the separator. For example, folder
     * "/data/logs" (length 10) gives 11, so file "/data/logs/a/b.txt" becomes entry "a/b.txt".
     * Only files get entries, so empty folders are not stored.
     */
    private static void addFolderToZip(final File folder, final ZipOutputStream zip, final int srcLength) throws IOException
    {
        for (File file : folder.listFiles())
        {
            if (file.isFile())
            {
                ZipEntry entry = new ZipEntry(file.getPath().substring(srcLength));
                zip.putNextEntry(entry);

                try (FileInputStream in = new FileInputStream(file))
                {
                    IOUtils.copy(in, zip);
                }
                zip.closeEntry();
            }
            else if (file.isDirectory())
            {
                addFolderToZip(file, zip, srcLength);
            }
        }
    }

    /**
     * The entry name is appended to destDir as plain text, so destDir is expected to end with a
     * separator. Canonical paths resolve "..", so entry "../x" under "/d/" resolves to "/x", lies
     * outside the base, and throws.
     */
    private static File resolveEntry(String destDir, String entryName) throws IOException
    {
        File target = new File(destDir + entryName);
        String basePath = new File(destDir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
        {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    private static void writeEntryToFile(ZipInputStream zis, ZipEntry ze, String destDir) throws IOException
    {

        File path = resolveEntry(destDir, ze.getName());
        if (!path.exists())
        {
            // mkdirs and createNewFile are called inside the log message, so building this log
            // line is what creates the parent folders and the empty file.
            Logger.logDebug("[ZipUtils][writeToFile] parent directory created : " + path.getParentFile().mkdirs() + ", new file created " + path.createNewFile());
        }
        try (FileOutputStream fout = new FileOutputStream(path);
             BufferedOutputStream output = new BufferedOutputStream(fout))
        {
            byte data[] = new byte[1024];

            int count;
            // read returns -1 at the end of the current entry, not of the whole archive, so the
            // loop copies exactly one entry.
            while ((count = zis.read(data)) != -1)
            {
                output.write(data, 0, count);
            }
            output.flush();
            zis.closeEntry();
            output.close();
            fout.close();
        }

    }

    /**
     * The file stream is closed when zipFolderToStream closes the zip stream that wraps it.
     */
    public static void zipFolder(final File folder, final File zipfile) throws IOException
    {
        FileOutputStream fout = new FileOutputStream(zipfile);
        zipFolderToStream(folder, fout);
    }

    public static void zipFolderToStream(final File folder, final OutputStream dest) throws IOException
    {
        try (ZipOutputStream zip = new ZipOutputStream(dest))
        {
            addFolderToZip(folder, zip, folder.getPath().length() + 1);
        }
    }

    /**
     * An IOException, including an entry rejected by resolveEntry, is logged and rethrown as
     * DatabaseException with the IO error code. The finally block deletes the zip file in every
     * case.
     */
    public void unzip(String zipFile, String location) throws DatabaseException
    {
        createDirectoryIfMissing(location);
        Logger.logDebug("[ZipUtils][unzip] " + zipFile + " at location : " + location);
        try (FileInputStream fin = new FileInputStream(zipFile);
             ZipInputStream zin = new ZipInputStream(fin))
        {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null)
            {
                Logger.logVerbose("[ZipUtils][unzip] Decompress " + ze.getName());
                // Directory entries only create folders. File entries also create their missing
                // parents in writeEntryToFile, so archives without directory entries still
                // extract.
                if (ze.isDirectory())
                {
                    createDirectoryIfMissing(resolveEntry(location, ze.getName()).getPath());
                }
                else
                {
                    writeEntryToFile(zin, ze, location);
                }
            }
            zin.close();
        }
        catch (IOException e)
        {
            Logger.logException("[ZipUtils][unzip] Decompress unzip", e);
            throw new DatabaseException(e, AppDataErrorCode.IO_EXCEPTION);
        }
        finally
        {
            //Deleting the zip file.
            boolean result = new File(zipFile).delete();
            Logger.logDebug("[ZipUtils][unzip] delete result for file : " + result);
        }

    }


}
