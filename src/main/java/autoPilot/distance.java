/*
 * Navigation helpers: a rhumb-line bearing from the difference of Mercator latitudes and an
 * ellipsoidal distance from the geodesy library. KM_TO_NM is one over 1.852 km per nautical mile,
 * and MS_TO_KTS is 3600 s per hour over 1852 m per mile, about 1.944.
 */
package autoPilot;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GlobalCoordinates;

public class distance
{
	public static final double KM_TO_NM = 1/1.852;
	public static final double MS_TO_KTS = 3600/1852.;

	/** The rhumb line's bearing in degrees [0, 360), the short way across 180°. */
	public static double rhumBearing( double lat1, double lon1, double lat2, double lon2 )
	{
		double dLon = Math.toRadians( lon2 - lon1 );
		// Example: lon1 179 and lon2 -179 give dLon -358°, and adding 360° leaves +2°, so the
		// bearing comes out east (90°).
		if( Math.abs( dLon ) > Math.PI ) dLon -= Math.signum( dLon )*2*Math.PI;
		double dPsi = Math.log( Math.tan( Math.PI/4 + Math.toRadians( lat2 )/2 )/Math.tan( Math.PI/4 + Math.toRadians( lat1 )/2 ) );
		// atan2 gives (-180, 180]; adding 360 and taking the remainder maps it into [0, 360).
		return ( Math.toDegrees( Math.atan2( dLon, dPsi ) ) + 360 ) % 360;
	}

	/** The distance in metres on the ellipsoid. */
	public static double distFromGeo( double lat1, double lon1, double lat2, double lon2, Ellipsoid ellipsoid )
	{
		return new GeodeticCalculator().calculateGeodeticCurve( ellipsoid, new GlobalCoordinates( lat1, lon1 ), new GlobalCoordinates( lat2, lon2 ) ).getEllipsoidalDistance();
	}
}
