package autoPilot;

/** One boat of the fleet: what the server sends and what AISData works out from it. */
public class currentBoatInfo
{
	public String id, boatName, type, ranking, current_leg, target, position;
	public double lat, lon, cog, log, dtg, dbl;
	public double twd, tws, twa, sog, dtt, vmc, vmg;
	public int MMSI;
	public long serverTimeStamp;

	public currentBoatInfo( String name )
	{
		boatName = name;
	}
}
