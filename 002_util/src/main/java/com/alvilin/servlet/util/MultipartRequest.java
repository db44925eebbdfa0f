/*
 * Parses a multipart/form-data body with Commons FileUpload, always reading it as UTF-8, and sorts
 * each part into one of two maps keyed by field name. Form fields keep their text values, and file
 * parts are copied into temporary files held by FileData. Both maps keep names in first-seen order
 * and values in body order, so getFileData returns the first upload of a field. All parsing
 * happens in the constructor. Callers then read the maps and call deleteAllFileData when done,
 * after which getContent on any FileData fails because its file is gone.
 */
package com.alvilin.servlet.util;

import com.alvilin.servlet.exceptions.LswServletException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * A multipart/form-data body parsed into its form fields and its uploaded files, which are stored
 * in temporary files until deleteAllFileData is called.
 */
public class MultipartRequest
{
   /**
    * Maps each field name to its text values; getParameterMap hands out this map itself, so
    * changes made by a caller show in later calls.
    */
   private Map<String,List<String>> parameterMap = new LinkedHashMap<String, List<String>>();

   private Map<String,List<FileData>> fileDataMap = new LinkedHashMap<String, List<FileData>>();

   public MultipartRequest(final InputStream in, final String contentType, final int contentLength)
      throws IOException, LswServletException
   {
      // Adapts the raw stream and the caller's content type and length to what FileUpload expects;
      // the encoding is fixed to UTF-8 whatever the request declares.
      RequestContext context = new RequestContext()
      {
         public String getCharacterEncoding() { return "UTF-8"; }
         public String getContentType() { return contentType; }
         public int getContentLength() { return contentLength; }
         public InputStream getInputStream() { return in; }
      };
      try
      {
         // parseRequest reads the whole body before the loop starts, so on a malformed body it
         // throws here and neither map gets any entry.
         for (FileItem item : new FileUpload(new DiskFileItemFactory()).parseRequest(context))
         {
            if (item.isFormField())
            {
               add(parameterMap, item.getFieldName(), item.getString("UTF-8"));
            }
            else
            {
               // A null suffix gives the default .tmp name; createTempFile already creates the
               // empty file, which is why the copy needs REPLACE_EXISTING or it would throw
               // FileAlreadyExistsException.
               File file = File.createTempFile("upload", null);
               try (InputStream content = item.getInputStream())
               {
                  Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
               }
               // The content now lives in the temporary file, so the factory's own storage for the
               // item is released.
               item.delete();
               add(fileDataMap, item.getFieldName(), new FileData(item.getName(), item.getContentType(), file));
            }
         }
      }
      catch (FileUploadException e)
      {
         // Only parse failures are wrapped; an IOException from creating or copying a temporary
         // file goes out unchanged.
         throw new LswServletException("Cannot parse the multipart request", e);
      }
   }

   /**
    * Appends value to the list for name, creating the list on first use, so two file parts both
    * named file give one list of two in body order, and no list is ever empty.
    */
   private static <T> void add(Map<String,List<T>> map, String name, T value)
   {
      if (!map.containsKey(name))
      {
         map.put(name, new ArrayList<T>());
      }
      map.get(name).add(value);
   }

   public Map<String,List<String>> getParameterMap()
   {
      return parameterMap;
   }

   /**
    * @return the first file of the field, or null if it has none
    */
   public FileData getFileData(String paramKey)
   {
      FileData[] values = getFileDataValues(paramKey);
      // values[0] cannot fail because add never leaves a list empty.
      return values == null ? null : values[0];
   }

   /**
    * @return all files of the field, or null if it has none
    */
   public FileData[] getFileDataValues(String paramKey)
   {
      List<FileData> values = fileDataMap.get(paramKey);
      // Builds a new array on each call, so changing it does not touch the stored list.
      return values == null ? null : values.toArray(new FileData[]{});
   }

   /**
    * Deletes the stored files of all uploads.
    * @return true if every file was deleted
    */
   public boolean deleteAllFileData()
   {
      boolean deleted = true;
      for (List<FileData> values : fileDataMap.values())
      {
         for (FileData fileData : values)
         {
            // The non-short-circuit &= keeps deleting after a failure; File.delete returns false
            // for a file already removed, so a second call returns false, while having no uploads
            // at all gives true.
            deleted &= fileData.file.delete();
         }
      }
      return deleted;
   }

   /**
    * An uploaded file: its name, content type and content.
    */
   public static class FileData
   {
      private String fileName;
      private String contentType;
      private File file;

      FileData(String fileName, String contentType, File file)
      {
         this.fileName = fileName;
         this.contentType = contentType;
         this.file = file;
      }

      public String getFileName()
      {
         return fileName;
      }

      public String getContentType()
      {
         return contentType;
      }

      public byte[] getContent() throws IOException
      {
         // Reads the whole file into memory on every call; once deleteAllFileData has run, the
         // file is gone and this throws an IOException.
         return Files.readAllBytes(file.toPath());
      }
   }
}
