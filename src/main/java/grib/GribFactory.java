/*
 * Reads the u and v wind grids of a GRIB file through the netCDF-Java GridDataset API into memory
 * once, with each forecast time in epoch milliseconds, and then closes the file. getGribValues
 * finds the two forecasts around the date and blends u and v linearly between them at the one grid
 * cell nearest the position. It then turns the result into speed and direction. Dates before the
 * first or after the last forecast throw GribDateException instead of extrapolating.
 */
package grib;

import java.io.IOException;
import java.util.Date;

import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.GridDatatype;
import ucar.nc2.dt.grid.GridDataset;

/** Holds a GRIB file's 10 m wind of every forecast time and gives the wind at a place and date. */
public class GribFactory
{
	public static class GribDateException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public GribDateException( String message )
		{
			super( message );
		}
	}

	GridCoordSystem gcs;
	long[] times;
	// [ time ][ y ][ x ], m/s
	float[][][] u, v;

	public GribFactory( String file ) throws IOException
	{
		try( GridDataset gds = GridDataset.open( file ) )
		{
			GridDatatype ug = gds.findGridDatatype( "u-component_of_wind_height_above_ground" );
			GridDatatype vg = gds.findGridDatatype( "v-component_of_wind_height_above_ground" );
			if( ug == null || vg == null ) throw new IOException( "no 10 m wind in " + file );
			// Times and cell indices come from u's coordinate system and are used for v too, so
			// both grids must share it.
			gcs = ug.getCoordinateSystem();
			Date[] dates = gcs.getTimeAxis1D().getTimeDates();
			times = new long[ dates.length ];
			u = new float[ times.length ][][];
			v = new float[ times.length ][][];
			for( int t = 0 ; t < times.length ; t++ )
			{
				times[ t ] = dates[ t ].getTime();
				// Slice at time t, first vertical level, all y and x; copyToNDJavaArray yields
				// float[y][x].
				u[ t ] = (float[][]) ug.readDataSlice( t, 0, -1, -1 ).copyToNDJavaArray();
				v[ t ] = (float[][]) vg.readDataSlice( t, 0, -1, -1 ).copyToNDJavaArray();
			}
		}
	}

	/** The wind at the grid point nearest ( lon, lat ), linear in time between the forecasts around date. */
	public GribValues getGribValues( Date date, double lon, double lat ) throws GribDateException
	{
		long t = date.getTime();
		if( t < times[ 0 ] || t > times[ times.length - 1 ] ) throw new GribDateException( date + " is outside the GRIB's forecast times" );

		int i = 0;
		while( i < times.length - 2 && t > times[ i + 1 ] ) i++;
		int k = Math.min( i + 1, times.length - 1 );
		double f = k == i ? 0 : (double)( t - times[ i ] )/( times[ k ] - times[ i ] );

		// The bounded lookup clamps a position outside the grid to the nearest edge cell; the
		// result is [x, y].
		int[] xy = gcs.findXYindexFromLatLonBounded( lat, lon, null );
		int x = xy[ 0 ], y = xy[ 1 ];
		double uu = u[ i ][ y ][ x ]*( 1 - f ) + u[ k ][ y ][ x ]*f;
		double vv = v[ i ][ y ][ x ]*( 1 - f ) + v[ k ][ y ][ x ]*f;

		GribValues gv = new GribValues();
		gv.tws = Math.hypot( uu, vv );
		// Example: wind blowing toward the east (u > 0, v = 0) gives atan2(-u, 0) = -π/2, shifted
		// to 3π/2 (270°), a wind from the west.
		gv.twd = ( Math.atan2( -uu, -vv ) + 2*Math.PI ) % ( 2*Math.PI );
		return gv;
	}
}
