package javax.baja.web;

/**
 * WebDev tells whether development mode is on for an id: then sources are served as they are,
 * unbuilt and uncached. It is on when the system property "webdev.&lt;id&gt;" or "webdev" is
 * "true", read on each call.
 */
public final class WebDev
{
  private WebDev(String id)
  {
    this.id = id;
  }

  public static WebDev get(String id)
  {
    return new WebDev(id);
  }

  public boolean isEnabled()
  {
    return Boolean.getBoolean("webdev." + id) || Boolean.getBoolean("webdev");
  }

  private final String id;
}
