package com.tridium.web.servlets;

import com.tridium.file.util.LicenseGenerator;
import com.tridium.web.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.util.FileUtil;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.web.BLoginTemplate;
import javax.baja.web.BWebService;
import javax.baja.web.servlets.UnauthenticatedServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves up the support resources required to create a prelogin.htm/login.htm page.
 * Only serves login template resources that resolve to a module: ord.
 * 
 * In addition, also serves up Niagara core library files (ie: /core/file.png)
 */
public final class LoginFileServlet
    extends UnauthenticatedServlet
{
  /**
   * Serves logo and loginCss from web service properties, eula and thirdPartyLicenses as generated
   * files, /core paths from the classpath, and any other path as a login template resource. Every
   * file except /core ones must then pass webRcPattern before any bytes are sent.
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    BasicContext cx = new BasicContext(null, req.getLocale().toLanguageTag());
    String pathInfo = req.getPathInfo();
    if (pathInfo == null) { resp.sendError(HttpServletResponse.SC_NOT_FOUND); return; }
    pathInfo = pathInfo.trim();

    BOrd ord = null;
    BIFile file = null;

    BWebService service = (BWebService)Sys.getService(BWebService.TYPE);

    // Only the exact paths "/logo" and "/loginCss" are looked up. substring(1) drops the leading
    // slash so the rest matches the web service property name.
    if (pathInfo.equals("/" + logo) || pathInfo.equals("/" + loginCss))
    {
      BValue val = service.get(pathInfo.substring(1, pathInfo.length()));
      // If the property is absent, ord stays null and the path falls through to the core and
      // template checks below.
      if (val != null)
      {
        ord = BOrd.make(val.toString());
      }
    }

    try
    {
      if (pathInfo.equals("/" + eula))
      {
        // an empty ord is not a null, but will kick
        // us out of the code for finding a file
        ord = BOrd.NULL;
        file = LicenseGenerator.makeLicenseAgreement();
      }
      else if (pathInfo.equals("/" + thirdPartyLicenses))
      {
        // an empty ord is not a null, but will kick
        // us out of the code for finding a file
        ord = BOrd.NULL;
        file = LicenseGenerator.makeThirdPartyLicenses();
      }
    } catch (Exception e)
    {
      // Any failure while generating a license file is answered with a bare 403, with no error
      // details.
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }

    // if the file is not logo or login.css it might be a core resource
    if (ord == null && pathInfo.startsWith(corePath))
    {
      handleCoreResource(req, resp);
      return;
    }

    // otherwise, if it is not in the core dir then check if matches a template path
    if (ord == null)
    {
      // Convert the resource to an ord and ensure it is a valid module: ord
      // this check is needed or you can access files in m/w/rc and break security.
      ord = BLoginTemplate.getLoginTemplate().resourceToOrd(pathInfo);
      try
      {
        OrdQuery[] queries = ord.parse();
        // Anything other than exactly one query with the module scheme is refused. Template
        // resources therefore can never resolve through another scheme.
        if (queries.length != 1 || !queries[0].getScheme().equals("module")) 
        {
          resp.sendError(HttpServletResponse.SC_FORBIDDEN);
          return;
        }
      }
      catch (SecurityException se)
      {
        log(getServletName() + ": " + se.getMessage(), se);
        LocalizableRuntimeException lre = new LocalizableRuntimeException("web", "login.failed.unknown.details", null, se);
        WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, lre, cx);
        return;
      }
      catch (Exception e)
      {
        log(getServletName() + ": " + e.getMessage(), e);
        WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e, cx);
        return;
      }
    }
    
    // resolve the ord to a file
    if (file == null)
    {
      try
      {
        ord = ord.normalize();
        // Resolution failures are swallowed on purpose. file stays null and the check below
        // answers 403.
        file = (BIFile)ord.get(BLocalHost.INSTANCE, cx);
      }
      catch (Throwable e) { }
    }
    
    // make sure its a web resource
    if (file == null || file.isDirectory() || !webRcPattern.matcher(file.getFileName()).matches())
    {
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    
    // send the file
    resp.setContentType(file.getMimeType());
    resp.setContentLength((int)file.getSize());
    InputStream in = null;
    OutputStream out = null;
    try
    {
      in = file.getInputStream();
      out = resp.getOutputStream();
      BajaFileUtil.pipe(in, out);
    }
    finally
    {
      // The nested finally still closes the response stream if closing the input throws.
      try { if (in != null) in.close(); }
      finally { if (out != null) out.close(); }
    }
  }

  ////////////////////////////////////////////////////////////////
  // Resources
  ////////////////////////////////////////////////////////////////

  private void handleCoreResource(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    // Reads the raw path info again, not the trimmed copy from doGet.
    String pathInfo = req.getPathInfo();
    InputStream in = null;
    OutputStream out = null;
    try
    {
      if (pathInfo.endsWith("/"))
      {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }

      // Keeps only the last segment with its slash, e.g. "/core/a/b.png" gives "/b.png". The
      // lookup stays directly under coreRc whatever directories the request names.
      String resourceName = pathInfo.substring(pathInfo.lastIndexOf("/"));
      in = getClass().getResourceAsStream(coreRc + resourceName);
      if (in == null)
      {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }

      out = resp.getOutputStream();
      // The MIME type comes from the file type registered for the extension. The instance is
      // created only to ask it for getMimeType.
      TypeInfo type = Sys.getRegistry().getFileTypeForExtension(FileUtil.getExtension(resourceName));
      BIFile file = (BIFile) type.getInstance();
      resp.setContentType(file.getMimeType());

      BajaFileUtil.pipe(in, out);
    }
    finally
    {
      try { if (in != null) in.close(); }
      finally { if (out != null) out.close(); }
    }
  }
  
  /**
   * Matches a bare file name only: word characters, dots, commas, whitespace and hyphens, ending
   * in a listed extension, case-insensitive. For example "login.CSS" matches, but "a/b.css" and
   * "x.html" do not.
   */
  private static Pattern webRcPattern =
    Pattern.compile("^[.\\w,\\s-]+\\.(css|js|png|svg|gif|jpg|jpeg|txt)$", Pattern.CASE_INSENSITIVE);

  /**
   * Path names under this servlet. logo and loginCss are also the names of the web service
   * properties read in doGet.
   */
  public static final String logo = "logo";
  public static final String loginCss = "loginCss";
  public static final String eula = "eula";
  public static final String thirdPartyLicenses = "thirdPartyLicenses";

  private static final long serialVersionUID = -3486416385532754416L;

  /**
   * Matched with startsWith, so "/coreX/y.png" is also sent to handleCoreResource.
   */
  private static final String corePath = "/core";
  private static final String coreRc = "/com/tridium/jettyWrapper/rc";
}
