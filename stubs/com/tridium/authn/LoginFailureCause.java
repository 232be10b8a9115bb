// Stand-in for the host framework: why a sign-in failed, each cause with its lexicon key.
package com.tridium.authn;

public enum LoginFailureCause
{
  GENERIC("login.failed.unknown"),
  INVALID_SSO_SCHEME("login.failed.invalidAuthnScheme"),
  INVALID_CREDENTIALS("login.failed.invalidCredentials");

  LoginFailureCause(String lexiconKey)
  {
    this.lexiconKey = lexiconKey;
  }

  /**
   * The key of the message in the web lexicon.
   */
  public String getLexiconKey() { return lexiconKey; }

  private final String lexiconKey;
}
