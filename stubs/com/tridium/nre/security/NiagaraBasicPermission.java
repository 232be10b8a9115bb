// Stand-in for the host framework: a named permission that the security manager checks.
package com.tridium.nre.security;

import java.security.BasicPermission;

public class NiagaraBasicPermission extends BasicPermission
{
  public NiagaraBasicPermission(String name) { super(name); }
}
