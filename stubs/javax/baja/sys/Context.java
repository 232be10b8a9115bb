// Stand-in for the host framework: who is asking and in which language.
package javax.baja.sys;

import javax.baja.user.BUser;

public interface Context
{
  BUser getUser();
  String getLanguage();
  BFacets getFacets();

  default Object getFacet(String name)
  {
    return getFacets() == null ? null : getFacets().get(name);
  }

  static String getLanguageTag(Context cx)
  {
    return cx == null ? "" : getLanguageTag(cx.getLanguage());
  }

  static String getLanguageTag(BUser user)
  {
    return user == null ? "" : getLanguageTag(user.getLanguage());
  }

  /** A language such as "de" or "en_US" as a tag such as "de" or "en-US"; none gives "". */
  static String getLanguageTag(String lang)
  {
    return lang == null ? "" : lang.replace('_', '-');
  }
}
