// Stand-in for the host framework: the root component of a running station.
package javax.baja.sys;

public class BStation extends BComponent
{
  public BStation(String stationName)
  {
    this.stationName = stationName;
  }

  public String getStationName() { return stationName; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);

  private final String stationName;
}
