/*
 * Holds the zip and unzip folder paths under StorageDirs.ROOT_DIR and extracts an archive entry by
 * entry into a target folder, creating parent folders as needed. Only entries whose canonical
 * paths lie under the target are created. deleteDirectory hands off to FileUtils.
 */
package com.torvevan.modfuts.crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil
{
   public static final String ZIPS_DIR = StorageDirs.ROOT_DIR + "zips/";
   public static final String PICS_ZIP = ZIPS_DIR + "pics.zip";
   public static final String UNZIP_DIR = StorageDirs.ROOT_DIR + "unzip/";
   
   /**
    * 将 zip 文件 zipPath 解压到目录 targetDir
    */
   public static void unzip(String zipPath, String targetDir)
       throws IOException
   {
     File output = new File(targetDir);
     if (!output.exists()) {
       output.mkdirs();
     }
     // The trailing separator stops a sibling folder whose name merely starts with the target's
     // name from passing the check.
     String outputRoot = output.getCanonicalPath() + File.separator;
     ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipPath));
     ZipEntry entry = null;
     while ((entry = zipIn.getNextEntry()) != null)
     {
       String entryName = entry.getName();
       if (entry.isDirectory())
       {
         // Directory entry names end in a slash, which is removed before the path is built.
         entryName = entryName.substring(0, entryName.length() - 1);
         File folder = new File(targetDir + File.separator + entryName);
         // 跳过指向目标目录之外的条目
         if (!folder.getCanonicalPath().startsWith(outputRoot)) {
           continue;
         }
         folder.mkdirs();  
       }
       else
       {
         File file = new File(targetDir + File.separator + entryName);
         // 跳过指向目标目录之外的条目
         if (!file.getCanonicalPath().startsWith(outputRoot)) {
           continue;
         }
         if (!file.getParentFile().exists()) {
           file.getParentFile().mkdirs();
         }
         // An existing file of the same name is overwritten, since FileOutputStream truncates it.
         file.createNewFile();  
         FileOutputStream fos = new FileOutputStream(file);
         int readIndex = 0;
         byte[] buff = new byte[1024];
         // Copies in 1024-byte chunks until the entry ends; a read of 0 bytes also stops the copy.
         while (((readIndex = zipIn.read(buff)) != -1) && (readIndex != 0))
         {
           fos.write(buff, 0, readIndex);
           fos.flush();
         }
         fos.close();
       }
     }
     zipIn.close();
   }
   
   public static boolean deleteDirectory(String path)
   {
      return FileUtils.deleteDirectory(path);
   }
}
