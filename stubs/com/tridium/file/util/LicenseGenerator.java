// Stand-in for the host framework: the licence texts, the files license/eula.txt and
// license/thirdPartyLicenses.txt of the station home; a missing file throws.
package com.tridium.file.util;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;

public final class LicenseGenerator
{
  private LicenseGenerator() {}

  public static BIFile makeLicenseAgreement()
  {
    return (BIFile)BOrd.make("file:^license/eula.txt").get();
  }

  public static BIFile makeThirdPartyLicenses()
  {
    return (BIFile)BOrd.make("file:^license/thirdPartyLicenses.txt").get();
  }
}
