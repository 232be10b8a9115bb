/*
 * Wraps a request so that getLocale picks the user's language tag first, then the browser's
 * Accept-Language, then the system language. The choice is cached per wrapper. getLocales puts
 * that choice first, followed by the wrapped request's own locales with duplicates removed.
 */
package com.tridium.web.filters;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Locale;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * LocaleServletRequest overrides the getLocale() and
 * getLocales() methods to work in the context of the systems
 * default Locale, the current user, and the request.
 *
 */
public final class LocaleServletRequest extends HttpServletRequestWrapper
{
  /**
   * Constructor
   */
  public LocaleServletRequest(ServletRequest request)
  {
    super((HttpServletRequest)request);
  }

  @Override
  public Locale getLocale()
  {
    if (loc == null)
    {
      Principal principal = getUserPrincipal();
      if (principal instanceof BUser)
      {
        // An empty tag means the user has no language set, so the next source is tried.
        String userLang = Context.getLanguageTag((BUser)principal);
        if (!userLang.equals(""))
        {
          loc = Locale.forLanguageTag(userLang);
        }
      }

      if (loc == null)
      {
        // The header is checked first because the wrapped getLocale returns the server default
        // when the header is absent, which would hide the system-language fallback.
        if (super.getHeader("Accept-Language") != null)
        {
          loc = getRequest().getLocale();
        }
      }

      if (loc == null)
      {
        loc = Locale.forLanguageTag(Context.getLanguageTag(Sys.getLanguage()));
      }
    }
    return loc;
  }

  @Override
  public Enumeration<Locale> getLocales()
  {
    // A LinkedHashSet keeps the order and drops repeats: for user "fr" and header "en, fr" the
    // result is fr, en.
    LinkedHashSet<Locale> localeQ = new LinkedHashSet<Locale>();
    localeQ.add(getLocale());
    Enumeration<Locale> enums = super.getLocales();
    while (enums.hasMoreElements())
    {
      localeQ.add(enums.nextElement());
    }
    return Collections.enumeration(localeQ);
  }

  private Locale loc;
}
