// Stand-in for the host framework: a plain context of a user, a language and facets.
package javax.baja.sys;

import javax.baja.user.BUser;

public class BasicContext implements Context
{
  public BasicContext(BUser user, String language)
  {
    this.user = user;
    this.language = language;
    this.facets = BFacets.NULL;
  }

  /** The base context with the given facets laid over its own. */
  public BasicContext(Context base, BFacets facets)
  {
    this.user = base.getUser();
    this.language = base.getLanguage();
    this.facets = BFacets.make(base.getFacets(), facets);
  }

  public BUser getUser() { return user; }
  public String getLanguage() { return language; }
  public BFacets getFacets() { return facets; }

  private final BUser user;
  private final String language;
  private final BFacets facets;
}
