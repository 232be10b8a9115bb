// Stand-in for the host framework's JSON writer: a thin subclass of org.json's.
package com.tridium.json;

public class JSONWriter extends org.json.JSONWriter
{
  public JSONWriter(Appendable w) { super(w); }
}
