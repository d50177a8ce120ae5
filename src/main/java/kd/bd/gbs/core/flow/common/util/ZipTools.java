/*
 * Builds zip archives from streams or files, or adds one entry to an existing archive. zipStreams
 * writes a whole list of ZipParam to a new archive in one pass. If the archive already exists, it
 * instead calls zip(File, ZipParam) once per item. Each such call copies every existing entry into
 * a ".tmp" file beside the archive, appends the new entry, then deletes the original and renames
 * the temp file into its place. All paths use entryPath for entry names and write for byte
 * copying; write closes the input stream it is given, so a stream passed in cannot be reused
 * afterwards. Entry names are encoded as UTF-8.
 */
package kd.bd.gbs.core.flow.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ZipTools
{

    /**
     * Used only to report a failed rename of the temp archive.
     */
    private static final Log logger = LogFactory.getLog(ZipTools.class);
    
    /**
     * Used through Charset.forName; the stream-append branch of zip(File, ZipParam) passes
     * StandardCharsets.UTF_8 instead, which is the same encoding.
     */
    private static final String CHARSET_UTF8 = "UTF-8";
    
    /**
     * Only static members are meant to be used, so instances are not created.
     */
    private ZipTools()
    {
    }
    
    /**
     * Input for one archive entry. name and stream are needed to write an entry, and direct
     * optionally places it in a folder inside the archive.
     */
    public static class ZipParam
    {
        // 名称
        public String name;
        
        // 是否是文件
        public boolean isfile;
        
        // 流
        public InputStream stream;
        
        // 压缩文件中的路径
        public String direct;
    }
    
    /**
     * A null list returns without touching the file. An empty list with no existing archive
     * creates an archive that has no entries. With an existing archive of m entries and n params,
     * the archive is fully rewritten n times, each time one entry larger.
     */
    public static void zipStreams(List<ZipParam> lstParam, File zipFile)
        throws IOException
    {
        if (lstParam == null)
        {
            return;
        }
        // zip已经存在，要先读出来再重新写入
        if (zipFile.exists())
        {
            // 循环获取并写入流
            for (ZipParam param : lstParam)
            {
                // Each call re-reads the archive as rewritten by the previous call, so the params
                // end up after the original entries, in list order.
                zip(zipFile, param);
            }
        }
        // zip文件不存在，直接创建zip
        else
        {
            try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
                ZipOutputStream zipOutStream = new ZipOutputStream(fileOutputStream, Charset.forName(CHARSET_UTF8));
                BufferedOutputStream bufferOutStream = new BufferedOutputStream(zipOutStream))
            {
                // 循环获取并写入流
                for (ZipParam param : lstParam)
                {
                    // Bytes go through the buffer while entries are opened and closed on
                    // zipOutStream directly. This works because write flushes the buffer before
                    // closeEntry; otherwise buffered bytes could land in the next entry.
                    zipStream(param, zipOutStream, bufferOutStream);
                }
                // Closing here flushes the buffer and makes the ZipOutputStream write the
                // archive's central directory before the file stream is released.
                bufferOutStream.close();
                zipOutStream.close();
            }
        }
    }
    
    private static void zipStream(ZipParam param, ZipOutputStream zipOutStream,
        BufferedOutputStream bufferOutStream)
        throws IOException
    {
        // Two params that resolve to the same path make putNextEntry throw ZipException for a
        // duplicate entry.
        ZipEntry entry = new ZipEntry(entryPath(param));
        zipOutStream.putNextEntry(entry);
        // write closes this stream and, with it, the caller's param.stream.
        BufferedInputStream bufferInputStream = new BufferedInputStream(param.stream);
        write(bufferInputStream, bufferOutStream);
        zipOutStream.closeEntry();
    }
    
    // 参数在zip文件中的路径
    private static String entryPath(ZipParam param)
    {
        String path = null;
        String direct = param.direct;
        // 压缩到zip文件目录下
        if (StringUtils.isNotBlank(direct))
        {
            // e.g. direct "docs" and name "a.txt" give "docs/a.txt", as zip entry names always use
            // "/". A blank direct puts the entry at the archive root.
            path = direct + "/" + param.name;
        }
        // 直接压缩到zip文件下
        else
        {
            path = param.name;
        }
        return path;
    }
    
    /**
     * 把zipfile和sourceParam中的流压缩成一个zipfile
     * 
     * @param zipFile
     * @param sourceParam
     * @throws IOException
     */
    public static void zip(File zipFile, ZipParam sourceParam)
        throws IOException
    {
        // 创建临时zip文件
        if (zipFile.exists())
        {
            // For example, /data/a.zip is rebuilt in /data/a.zip.tmp. FileOutputStream overwrites
            // any file already at that path.
            File tempFile = new File(zipFile.getCanonicalPath() + ".tmp");
            try (OutputStream zipOutFileStream = new FileOutputStream(tempFile);
                ZipFile zipOutFile = new ZipFile(zipFile))
            {
                // These two streams are not resources of the try. They are closed by the explicit
                // calls below, so if an exception is thrown first, only the resources in the try
                // header are closed.
                ZipOutputStream zipOutStream = new ZipOutputStream(zipOutFileStream, StandardCharsets.UTF_8);
                BufferedOutputStream bufferOutStream = new BufferedOutputStream(zipOutStream);
                
                // 解压源文件中的所有文件，读入的时候实际就是解压
                Enumeration<? extends ZipEntry> entries = zipOutFile.entries();
                ZipEntry entry;
                
                // 循环读写源文件压缩zip流
                while (entries.hasMoreElements())
                {
                    entry = entries.nextElement();
                    // 将源zipfile中的文件写入到zip流的entry节点中
                    // The copy is compressed anew, so the old compressed size must not be kept.
                    entry = new ZipEntry(entry);
                    entry.setCompressedSize(-1);
                    // Directory entries are still written, with no data, so empty folders survive
                    // the copy.
                    zipOutStream.putNextEntry(entry);
                    // 忽略内部文件夹
                    if (!entry.isDirectory())
                    {
                        // 将源zipfile读取的字节流，写入 zipEntry节点的 字节流中
                        write(zipOutFile.getInputStream(entry), bufferOutStream);
                    }
                    // closeEntry runs for every entry, including directories, before the next
                    // putNextEntry.
                    zipOutStream.closeEntry();
                }
                // 关闭源zip文件的读写流
                zipOutFile.close();
                
                // 将要追加压缩的文件，压缩至zip流的entry节点中
                entry = new ZipEntry(entryPath(sourceParam));
                // If the new path equals the name of a copied entry, putNextEntry throws
                // ZipException. The original archive is unchanged, because the delete below has
                // not yet run.
                zipOutStream.putNextEntry(entry);
                // 读取添加压缩文件流，并写入至zip流中
                BufferedInputStream bufferInputStream = new BufferedInputStream(sourceParam.stream);
                write(bufferInputStream, bufferOutStream);
                
                // 关闭写入流
                bufferOutStream.close();
                // The central directory is written on this close, so the temp archive is complete
                // before it replaces the original.
                zipOutStream.close();
                
                // 删除源zip文件
                boolean flag = zipFile.delete();
                // The original is replaced only after the new archive is complete, and the source
                // archive is closed above so that delete works where open files can't be deleted.
                // If delete fails, nothing is logged and the original stays unchanged. If the
                // rename fails, the original is already gone and the content remains in the .tmp
                // file.
                if (flag)
                {
                    // 重命名
                    boolean bRet = tempFile.renameTo(zipFile);
                    if (!bRet)
                    {
                        // The failure is only logged; the method returns normally.
                        logger.error("zip重命名失败");
                    }
                }
            }
        }
        // 创建新文件
        else
        {
            // No archive exists yet, so the result is an archive holding only sourceParam's entry.
            try (OutputStream zipOutFileStream = new FileOutputStream(zipFile))
            {
                ZipOutputStream zipOutStream = new ZipOutputStream(zipOutFileStream, Charset.forName(CHARSET_UTF8));
                BufferedOutputStream bufferOutStream = new BufferedOutputStream(zipOutStream);
                // 将要追加压缩的文件，压缩至zip流的entry节点中
                ZipEntry entry = new ZipEntry(entryPath(sourceParam));
                zipOutStream.putNextEntry(entry);
                // 读取添加压缩文件流，并写入至zip流中
                BufferedInputStream bufferInputStream = new BufferedInputStream(sourceParam.stream);
                write(bufferInputStream, bufferOutStream);
                // 关闭写入流
                bufferOutStream.close();
                zipOutStream.close();
            }
        }
    }
    
    /**
     * 把zipfile和sourceFile压缩成一个zipfile
     * 
     * @param zipFile
     * @param sourceFile
     * @throws IOException
     */
    public static void zip(File zipFile, File sourceFile)
        throws IOException
    {
        // 创建临时zip文件
        if (zipFile.exists())
        {
            // Same copy, append and swap steps as the stream variant. The new entry is named after
            // the source file alone, e.g. /tmp/report.pdf becomes "report.pdf" at the archive
            // root.
            File tempFile = new File(zipFile.getCanonicalPath() + ".tmp");
            try (OutputStream outZipFile = new FileOutputStream(tempFile);
                ZipFile                     zipOutFile = new ZipFile(zipFile);
               
                InputStream                     inSourceFile = new FileInputStream(sourceFile))
                
            {
                ZipOutputStream zipOutStream = new ZipOutputStream(outZipFile, Charset.forName(CHARSET_UTF8));
                BufferedOutputStream bufferOutStream = new BufferedOutputStream(zipOutStream);
                
                ZipEntry entry;
                // 解压源文件中的所有文件，读入的时候实际就是解压
                Enumeration<? extends ZipEntry> entries = zipOutFile.entries();
                // 循环读写源文件压缩zip流
                while (entries.hasMoreElements())
                {
                    entry = entries.nextElement();
                    // 将源zipfile中的文件写入到zip流的entry节点中
                    // The copy is compressed anew, so the old compressed size must not be kept.
                    entry = new ZipEntry(entry);
                    entry.setCompressedSize(-1);
                    zipOutStream.putNextEntry(entry);
                    // 忽略内部文件夹
                    if (!entry.isDirectory())
                    {
                        // 将源zipfile读取的字节流，写入 zipEntry节点的 字节流中
                        write(zipOutFile.getInputStream(entry), bufferOutStream);
                    }
                    zipOutStream.closeEntry();
                }
                // 关闭源zip文件的读写流
                zipOutFile.close();
                
                // 将要追加压缩的文件，压缩至zip流的entry节点中
                entry = new ZipEntry(sourceFile.getName());
                zipOutStream.putNextEntry(entry);
                // 读取添加压缩文件流，并写入至zip流中
                BufferedInputStream bufferInputStream = new BufferedInputStream(inSourceFile);
                write(bufferInputStream, bufferOutStream);
                
                // 关闭写入流
                bufferOutStream.close();
                zipOutStream.close();
                
                // 删除源zip文件
                boolean flag = zipFile.delete();
                // As in the stream variant, a failed delete is not logged and leaves the original
                // archive in place.
                if (flag)
                {
                    // 重命名
                    boolean bRet = tempFile.renameTo(zipFile);
                    if (!bRet)
                    {
                        logger.error("zip重命名失败");
                    }
                }
            }
            
        }
        // 创建新文件
        else
        {
            // The output file is opened before the source file, so the archive file is created
            // even if opening the source then fails.
            try (OutputStream outZipFile = new FileOutputStream(zipFile);
                InputStream inSourceFile = new FileInputStream(sourceFile))
            {
                ZipOutputStream zipOutStream = new ZipOutputStream(outZipFile, Charset.forName(CHARSET_UTF8));
                BufferedOutputStream bufferOutStream = new BufferedOutputStream(zipOutStream);
                // 将要追加压缩的文件，压缩至zip流的entry节点中
                ZipEntry entry = new ZipEntry(sourceFile.getName());
                zipOutStream.putNextEntry(entry);
                // 读取添加压缩文件流，并写入至zip流中
                BufferedInputStream bufferInputStream = new BufferedInputStream(inSourceFile);
                write(bufferInputStream, bufferOutStream);
                
                // 关闭写入流
                bufferOutStream.close();
                zipOutStream.close();
            }
        }

    }
    
    // 将输入流写入到输出流中
    private static void write(InputStream inputStream, OutputStream outStream)
        throws IOException
    {
        // Copies in chunks of up to 4096 bytes; a read of n bytes writes exactly data[0..n).
        byte[] data = new byte[4096];
        int length = 0;
        while ((length = inputStream.read(data)) != -1)
        {
            outStream.write(data, 0, length);
        }
        // Pushes any buffered bytes into the current entry before the caller closes that entry.
        outStream.flush();
        // Closing here means every caller hands over ownership of its input stream.
        inputStream.close();
    }
    
}
