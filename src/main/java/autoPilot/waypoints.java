package autoPilot;

/** A mark of the course, lat and lon in degrees. */
public class waypoints
{
	public String name;
	public double lat, lon;

	public waypoints( String name, double lat, double lon )
	{
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}
}
