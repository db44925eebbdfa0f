package com.alvilin.servlet.util;

import com.alvilin.core.StringEscapeUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.utility.WLELoggerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Hide from existing servlets the simple vs multipart request logic
 * and also do safe parsing of servlet parameters
 */
public class LswRequestWrapper
{

   public final static String fileVersion = "#%#Id#%#";

   /**
    * Read once when the class loads, so a later change to the escape setting has no effect until
    * the class is loaded again.
    */
   private static boolean NEED_TO_ESCAPE_USER_INPUT = TWConfiguration.getInstance().getServer().isEscapeUserInput();

   //Setup the static members
   private final static Logger logger = Logger.getLogger(WLELoggerConstants.SERVLET_LOGGER, "WLEPIIMessages");
   private final static String CLASS_NAME = LswRequestWrapper.class.getName();


   //The actual servlet request
   private HttpServletRequest request = null;

   //The multipart request if there is one
   private MultipartRequest multipart = null;

   //A map to store the request attributes ...
   private Map<String,List<String>> parameterMap = null;

   //Have we already run the processRequest logic?
   private boolean processedRequest = false;


   public LswRequestWrapper(HttpServletRequest request) {
      this.request = request;
   }

   public HttpServletRequest getRequest(){
      return this.request;
   }

   /**
    * Return the map of all the request parameters, processing the request
    * first if that has not been done yet.
    */
   public Map<String,List<String>> getParameterMap()
   {
      // Once processed, the request is never parsed again, even if the map came back null.
      if (parameterMap == null && processedRequest == false)
      {
         processRequest();
      }
      return parameterMap;
   }

   /**
    * make a parameter map from the request information and passes all
    * values through xssEscapeString() before placing into the map when
    * escaping of user input is enabled.
    */
   private Map<String,List<String>> makeRequestParameterMap()
   {
      Map<String,List<String>> map = new HashMap<String, List<String>>();
      Enumeration en = request.getParameterNames();
      while ( en.hasMoreElements() )
      {
         String key = (String)en.nextElement();
         String[] values = request.getParameterValues(key);

         //escape input if values isn't null and NEED_TO_ESCAPE_USER_INPUT is set to true
         if (values != null && NEED_TO_ESCAPE_USER_INPUT) {
            for (int i=0; i<values.length; i++) {
               // Escapes in place, overwriting the entries of the array returned by
               // getParameterValues.
               values[i] = StringEscapeUtilities.xssEscapeString(values[i]);
            }
         }

         // The list is fixed-size and backed by the array, so callers cannot add or remove values.
         map.put( key, Arrays.asList(values) );
      }
      return map;
   }

   /**
    * Copy the given parameter map, passing all values through
    * xssEscapeString().
    */
   private static Map<String,List<String>> escapeParameterMap(Map<String,List<String>> source)
   {
      // LinkedHashMap keeps the source's key order; null lists and null values are kept as null.
      Map<String,List<String>> map = new LinkedHashMap<String, List<String>>();
      for (Map.Entry<String,List<String>> entry : source.entrySet())
      {
         List<String> values = entry.getValue();
         List<String> escapedValues = null;
         if (values != null) {
            escapedValues = new ArrayList<String>(values.size());
            for (String value : values) {
               escapedValues.add(value == null ? null : StringEscapeUtilities.xssEscapeString(value));
            }
         }
         map.put( entry.getKey(), escapedValues );
      }
      return map;
   }

   public Enumeration getParameterNames()
   {
      if (processedRequest == false)
      {
         processRequest();
      }
      // In the form-encoded path the map is a HashMap, so name order is unspecified.
      return Collections.enumeration(parameterMap.keySet());
   }

   public String getParameter(String name)
   {
      if (processedRequest == false)
      {
         processRequest();
      }
      // Only the first value is returned; an unknown name gives null.
      return parameterMap.get(name) == null ? null : parameterMap.get(name).get(0);
   }

   public String[] getParameterValues(String name)
   {
      if (processedRequest == false)
      {
         processRequest();
      }
      List<String> parameterValues = parameterMap.get(name);
      return parameterValues==null ? null : parameterValues.toArray(new String[]{});
   }


   /**
    * Process the request to get the file data
    *@return the FileData
    */
   public MultipartRequest.FileData getFileData(String paramKey)
   {
      if (processedRequest == false)
      {
         processRequest();
      }
      // A request that is not multipart, or whose multipart parse failed, has no file data.
      if (multipart == null )
      {
         return null;
      }
      else
      {
         return multipart.getFileData(paramKey);
      }
   }


   /**
    * Process the request to get the file data
    *@return an Array of file data for that paramKey
    */
   public MultipartRequest.FileData[] getFileDataValues(String paramKey)
   {
      if (processedRequest == false)
      {
         processRequest();
      }
      if (multipart == null )
      {
         return null;
      }
      else
      {
         return multipart.getFileDataValues(paramKey);
      }
   }


   /**
    * Process the request and delete all of its file data
    *@return the result of deleting the multipart file data,
    * false if the request was not multipart
    */
   public boolean deleteAllFileData()
   {
      if (processedRequest == false)
      {
         processRequest();
      }
      if (multipart == null )
      {
         // Also returned when the multipart parse failed.
         return false;
      }
      else
      {
         return multipart.deleteAllFileData();
      }
   }


   /**
    * Process the request to get the parameters and the file data
    */
   private void processRequest()
   {
      //Setup a multipart form handler if the content type is multipart
      //Otherwise we will use the simple servlet's parm parsing
      String contentType = request.getHeader("content-type");
      // startsWith is case-sensitive, so a content type in other letter case takes the
      // form-encoded path.
      boolean isMultipart = (contentType != null && contentType.startsWith("multipart/form-data"));
      if (isMultipart)
      {
         try
         {
            // getIntHeader gives -1 when there is no content-length header.
            multipart = new MultipartRequest(request.getInputStream(),contentType,request.getIntHeader("content-length"));
         }
         catch (IOException ioe)
         {
            // A failed multipart parse is logged and not rethrown; multipart stays null, so the
            // request falls back to standard form parsing below.
            WLELoggerUtils.logError(logger,"IOEXCEPTION",new Object[]{CLASS_NAME,ioe},ioe);
         }
         catch (LswServletException lse)
         {
            WLELoggerUtils.logError(logger,"LSW_SERVLET_EXCEPTION",new Object[]{lse},lse);
         }
      }

      if (multipart == null)
      {
         //Process the parms from the standard servlet mechanisms... (form encoded)
         parameterMap = makeRequestParameterMap();
      }
      else
      {
         //Process the parms from the multipart mechanisms...
         parameterMap = multipart.getParameterMap();
         if (parameterMap != null && NEED_TO_ESCAPE_USER_INPUT) {
            // Replaces the map with an escaped copy; the map returned by multipart is not changed
            // by this code.
            parameterMap = escapeParameterMap(parameterMap);
         }
      }

      // Mark the request processed so that we do not attempt to
      // process it again on subsequent calls.
      processedRequest = true;
   }

}
