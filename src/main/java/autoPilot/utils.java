package autoPilot;

public class utils
{
	/** The true wind angle in radians, in (-π, π]: positive with the wind on starboard. */
	public static double bearing2twa( double twd, double cog )
	{
		return bearingDiffRadians( twd, cog );
	}

	/** a - b in radians, in (-π, π]. */
	public static double bearingDiffRadians( double a, double b )
	{
		double d = ( a - b ) % ( 2*Math.PI );
		if( d > Math.PI ) d -= 2*Math.PI;
		else if( d <= -Math.PI ) d += 2*Math.PI;
		return d;
	}

	/** Bilinear in speed[ twa index ][ tws index ], held at the table's edges. */
	public static double Interpolate( double[] twa, double[] tws, double[][] speed, double twaDeg, double tws_ms )
	{
		int i = cell( twa, twaDeg ), j = cell( tws, tws_ms );
		double fa = share( twa, i, twaDeg ), fs = share( tws, j, tws_ms );
		return ( speed[ i ][ j ]*( 1 - fs ) + speed[ i ][ j + 1 ]*fs )*( 1 - fa )
				+ ( speed[ i + 1 ][ j ]*( 1 - fs ) + speed[ i + 1 ][ j + 1 ]*fs )*fa;
	}

	private static int cell( double[] axis, double value )
	{
		int i = 0;
		while( i < axis.length - 2 && value > axis[ i + 1 ] ) i++;
		return i;
	}

	private static double share( double[] axis, int i, double value )
	{
		return Math.max( 0, Math.min( 1, ( value - axis[ i ] )/( axis[ i + 1 ] - axis[ i ] ) ) );
	}
}
