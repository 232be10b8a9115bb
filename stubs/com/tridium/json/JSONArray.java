// Stand-in for the host framework's JSON array: a thin subclass of org.json's.
package com.tridium.json;

public class JSONArray extends org.json.JSONArray
{
  public JSONArray() {}

  public JSONArray(String source) { super(source); }

  public JSONArray(JSONTokener tokener) { super(tokener); }

  @Override
  public JSONObject getJSONObject(int index) { return new JSONObject(super.getJSONObject(index).toString()); }
}
