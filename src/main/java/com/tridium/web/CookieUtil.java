package com.tridium.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Finds and makes the cookies of the login pages.
 */
public final class CookieUtil
{
  private CookieUtil()
  {
  }

  /**
   * The request's cookie of that name, or null.
   */
  public static Cookie getCookieFromName(HttpServletRequest req, String name)
  {
    Cookie[] cookies = req.getCookies();
    if (cookies != null)
    {
      for (Cookie c : cookies)
        if (c.getName().equals(name)) return c;
    }
    return null;
  }

  /**
   * An HttpOnly cookie for the whole site; a max age of 0 deletes it.
   */
  public static Cookie createCookie(String name, String value, int maxAge)
  {
    Cookie cookie = new Cookie(name, value);
    cookie.setMaxAge(maxAge);
    cookie.setHttpOnly(true);
    cookie.setPath("/");
    return cookie;
  }
}
