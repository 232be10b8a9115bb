// Stand-in for the host framework's JSON object: a thin subclass of org.json's.
package com.tridium.json;

public class JSONObject extends org.json.JSONObject
{
  public JSONObject() {}

  public JSONObject(String source) { super(source); }

  @Override
  public JSONArray getJSONArray(String key) { return new JSONArray(super.getJSONArray(key).toString()); }
}
