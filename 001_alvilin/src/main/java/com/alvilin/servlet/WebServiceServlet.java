/*
 * Serves SOAP web services by reading the request path info as /short name/optional snapshot
 * name/service name plus the configured extension. It resolves a snapshot (the named one, or the
 * project's default snapshot, or in a repository environment the tip of the default branch) and
 * looks the web service up in that versioning context. A wrong extension or an unknown service
 * gets a 404, and a GET that doesn't ask for the WSDL is forwarded to an info page. Any exception
 * is written back as a SOAP fault; otherwise the request is handed to Axis through the superclass
 * handler matching the HTTP method.
 */
package com.alvilin.servlet;

import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.utility.WLELoggerUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.transport.http.AxisServlet;

public class WebServiceServlet extends AxisServlet
{
    /**
     * Action codes that doGet and doPost pass into doCommon, which uses them both for the GET info
     * page check and to pick the superclass handler at the end.
     */
    private static final int DO_GET_ACTION=1;
    private static final int DO_POST_ACTION=2;

    public static String fileVersion = "#%#Id#%#";

    private static final Logger logger = Logger.getLogger(
      WLELoggerConstants.SERVLET_LOGGER,"WLEPIIMessages");

    // for fine logging of specific methods
    private static final String CLASS_NAME = WebServiceServlet.class.getName();

    private static final String SEPARATOR = "/";
    /**
     * Read once, when the class loads; the service segment of every request must end with this
     * suffix.
     */
    private static final String WEB_SERVICES_EXTENTION =
        TWConfiguration.getInstance().getCommon().getWebservices().getExtention();

    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, java.io.IOException
    {
        doCommon(request, response, DO_GET_ACTION);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, java.io.IOException
    {
        doCommon(request, response, DO_POST_ACTION);
    }

    private void doCommon(HttpServletRequest request, HttpServletResponse response, int doAction)
        throws ServletException,IOException
    {

        String METHOD_NAME = "doCommon"; // used for logging

        if (logger.isLoggable(Level.FINE))
        {
            logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"BEGIN: doCommon(), request.getServletPath() = "+request.getServletPath());
            logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"request.getQueryString() = "+request.getQueryString());
            logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"request.getContextPath() = "+request.getContextPath());
            logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"request.getPathInfo() = "+request.getPathInfo());
        }

        try
        {
        	String path = request.getPathInfo();
        	
            if ((path == null) || (path.length()==0))
            {
                throw new TeamWorksException("Malformed URL");
            }
        	// Drops the leading slash, so path info "/APP/S1/Orders" followed by the extension
        	// becomes "APP/S1/Orders" followed by the extension.
        	path = path.substring(1);

            // get the ProcessApp's shortName
            int slashIndex = path.indexOf('/');
        	// With the example, slashIndex is 3, giving the short name "APP" and leaving
        	// "S1/Orders" plus the extension; if there is no slash, indexOf returns -1 and
        	// substring throws, and the catch block reports it as a SOAP fault.
        	String processAppName = path.substring(0, slashIndex);
        	path = path.substring(slashIndex+1);

            // get the snapshot
            slashIndex = path.indexOf('/');
            String snapshotName = null;
            // The second segment counts as a snapshot name only when another slash follows it; for
            // "APP/Orders" plus the extension, snapshotName stays null and the whole rest is taken
            // as the service name.
            if (slashIndex != -1)
            {
            	snapshotName = path.substring(0, slashIndex);
            	path = path.substring(slashIndex+1);
                // Decoded as UTF-8 so an escaped name such as "My%20Snap" matches the stored name
                // "My Snap".
                snapshotName = URLDecoder.decode(snapshotName,"UTF-8");
            }

            Snapshot snapshot = null;
            // The context is a tip only in a repository environment with no snapshot named; a
            // named snapshot is never treated as a tip.
            boolean isTip = (EnvironmentServicesDelegateFactory.getInstance().newInstance().
                            isRepository() && (snapshotName==null));
            
            // If we were given a snapshotName then load the snapshot from the given processAppName and name
            if (snapshotName!=null){
                snapshot = SnapshotFactory.getInstance().findByNameInProject(processAppName, snapshotName);
            } else {
            	// If a snapshot name wasn't given then we will load the default snapshot (if we are not in
            	// a repository env) or the tip of the default branch (if we are in a repository env)
                boolean isPCS = EnvironmentServicesDelegateFactory.
                       getInstance().newInstance().isRepository();
                
                if (isPCS)
                {
                    Project pr = ProjectFactory.getInstance().findByShortName(processAppName);
                    if (pr != null)
                    {
                    	// get tip of default branch for the process app
                        List<Branch> branches = PersistenceServicesDelegateFactory.
                          getInstance().newInstance().findAll(VersioningContext.none(), POType.Branch);
                        for (Branch b : branches)
                        {
                            // Matches branches of this project by ID comparison; only the first
                            // default branch found is used, and if none matches, snapshot stays
                            // null and the error below is thrown.
                            if (pr.getId().compareTo(b.getProjectId()) == 0 &&
                            		b.getIsDefault())
                            {
                                snapshot = SnapshotFactory.getInstance().getTipOfBranch(b.getBranchId());
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // Outside a repository environment the project's default snapshot is used
                    // instead of a branch tip.
                    snapshot = SnapshotFactory.getInstance().findDefaultInProject(processAppName);
                }
            }

            // If we didn't find a snapshot then we have an error.
            if (snapshot == null)
            {
                // The message depends on whether a name was given, so a bad snapshot name and a
                // project with no default are reported differently.
                if (snapshotName!=null)
                {
                    throw new TeamWorksException("Couldn't find snapshot '"+snapshotName+
                                                 "' in project with short name '"+processAppName+"'");
                }
                else
                {
                    throw new TeamWorksException("Couldn't find default snapshot in project with short name '"+
                                                 processAppName+"'");
                }
            }

            VersioningContext vContext = VersioningContext.forSnapshot(snapshot.getId() , isTip);

            /////////////////////////////////////////////////////////////////////////
            // Search for the webService
            /////////////////////////////////////////////////////////////////////////
            String webServiceName = path;

            // strip the leading separator and the trailing WEB_SERVICES_EXTENTION
            if (webServiceName.startsWith(SEPARATOR))
            {
                // A leading separator remains only when the path had a doubled slash, as in
                // "S1//Orders"; it is removed before the extension check.
                webServiceName = webServiceName.substring(SEPARATOR.length());
            }
            // A wrong extension answers 404 directly rather than with a SOAP fault.
            if (!webServiceName.endsWith(WEB_SERVICES_EXTENTION))
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            // Removes the extension by length, so "Orders" plus the extension yields the lookup
            // name "Orders".
            webServiceName = webServiceName.substring(0, webServiceName.length()-WEB_SERVICES_EXTENTION.length());
            if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"webServiceName = "+webServiceName);
            WebService webService = WebServiceFactory.getInstance().findByName(vContext,webServiceName);

            if (webService == null)
            {
                // web service not found
            	response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            // Only a query string equal to "WSDL", ignoring case, lets a GET reach Axis; "wsdl"
            // matches, but "wsdl&x=1" or no query at all gets the JSP info page.
            if (doAction==DO_GET_ACTION && !"WSDL".equalsIgnoreCase(request.getQueryString()))
            {
                // For a GET that doesn't ask for the WSDL, show the info page for this webService
                getServletContext().getRequestDispatcher("/html/webservices/index.jsp").forward(request,response);
                return;
            }

            // The webService is only looked up here; otherwise it is just logged.
            if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"findWebService, webService = "+webService.toXMLString());

        }
        catch (Exception e)
        {
            WLELoggerUtils.logError(logger,"EXCEPTION_IN_DOCOMMON",new Object[]{e},e);
            try
            {
                // Reports the deepest cause rather than the wrapper thrown here.
                Throwable lowestThrowable = ExceptionHandler.findLowestThrowable(e);
                Exception exceptionToBeThrown = null;
                if (lowestThrowable instanceof Exception)
                {
                    exceptionToBeThrown = (Exception) lowestThrowable;
                }
                else
                {
                    // A Throwable that isn't an Exception, such as an Error, is wrapped in an
                    // Exception whose message carries its text and lowest stack trace, so it can
                    // still be turned into a fault.
                    exceptionToBeThrown = new Exception(lowestThrowable.toString()+"\n"+ExceptionHandler.getLowestStackTrace(lowestThrowable));
                }

                // The fault goes out as a text/xml SOAP message on the response output stream.
                Message responseMsg = new Message(AxisFault.makeFault(exceptionToBeThrown));
                response.setContentType("text/xml");
                responseMsg.writeTo(response.getOutputStream());
                // The fault is the whole answer; the request is not handed to Axis.
                return;
            }
            catch (SOAPException ex)
            {
                // If the fault message itself can't be written, a RuntimeException carrying the
                // original exception's text is thrown to the container.
                ex.printStackTrace();
                WLELoggerUtils.logError(logger,"CANT_CREATE_SOAP_FAULT",new Object[]{ex.toString()},ex);
                throw new RuntimeException(e.toString());
            }
        }


        // hand the request over to Axis
        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"BEFORE AXIS");
        // Reached only when the service was found and the request was not answered above, so Axis
        // handles every WSDL GET and every POST; doGet and doPost pass only the two known codes,
        // so the default branch is not reached from them.
        switch (doAction)
        {
        case DO_GET_ACTION:
            super.doGet(request, response);
            break;
        case DO_POST_ACTION:
            super.doPost(request, response);
            break;
        default:
            throw new ServletException("Unknown action, doAction = "+doAction);
        }
        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"AFTER AXIS");
        return;
    }

}
