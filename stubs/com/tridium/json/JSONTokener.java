// Stand-in for the host framework's JSON tokener: a thin subclass of org.json's.
package com.tridium.json;

import java.io.Reader;

public class JSONTokener extends org.json.JSONTokener
{
  public JSONTokener(Reader reader) { super(reader); }
}
