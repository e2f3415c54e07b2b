package grib;

/** The wind at one place and time: tws in m/s, twd in radians, the direction it blows from. */
public class GribValues
{
	public double twd;
	public double tws;
}
