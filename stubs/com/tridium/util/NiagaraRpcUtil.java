// Stand-in for the host framework: a remote procedure call: resolves the ord and calls the
// named public method of the object with the JSON arguments converted to its parameter types.
package com.tridium.util;

import com.tridium.json.JSONArray;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.util.Optional;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.rpc.TransportType;
import javax.baja.security.BPermissions;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public final class NiagaraRpcUtil
{
  private NiagaraRpcUtil() {}

  public static Optional<Object> rpc(TransportType transport, boolean secure, String remoteAddress,
                                     BOrd ord, String methodName, JSONArray args, Context cx)
    throws Exception
  {
    OrdTarget target = ord.resolve(BLocalHost.INSTANCE, cx);
    // calling a method is invoking: the user needs operator invoke on the target
    if (!target.getPermissions().has(INVOKE))
      throw new AccessControlException("No invoke permission on " + ord);
    Object obj = target.get();
    for (Method m : obj.getClass().getMethods())
    {
      if (!m.getName().equals(methodName) || m.getParameterCount() != args.length()) continue;
      Object[] params = new Object[args.length()];
      Class<?>[] types = m.getParameterTypes();
      for (int i = 0; i < params.length; i++) params[i] = convert(args.get(i), types[i]);
      Object result;
      try
      {
        result = m.invoke(obj, params);
      }
      catch (InvocationTargetException e)
      {
        throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
      }
      if (result instanceof BValue) result = result.toString();
      return Optional.ofNullable(result);
    }
    throw new NoSuchMethodException(methodName + " with " + args.length() + " arguments");
  }

  private static Object convert(Object json, Class<?> type)
  {
    if (json == org.json.JSONObject.NULL) return null;
    if (type == int.class || type == Integer.class) return ((Number)json).intValue();
    if (type == long.class || type == Long.class) return ((Number)json).longValue();
    if (type == double.class || type == Double.class) return ((Number)json).doubleValue();
    if (type == boolean.class || type == Boolean.class) return json;
    if (type == String.class) return json.toString();
    if (type == BOrd.class) return BOrd.make(json.toString());
    return json;
  }

  private static final BPermissions INVOKE = BPermissions.make("i");
}
