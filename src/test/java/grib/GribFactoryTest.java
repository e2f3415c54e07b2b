/*
 * Builds a GRIB file with a shell script, then checks the wind at a point between two forecasts
 * and that dates outside the forecast range throw.
 */
package grib;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

import org.junit.jupiter.api.Test;

class GribFactoryTest
{
	@Test
	void windAtNearestPointBetweenForecastsAndDatesOutside() throws Exception
	{
		assertEquals( 0, new ProcessBuilder( "stubs/make-weather.sh", "target/test-weather.grb" ).inheritIO().start().waitFor() );
		GribFactory gf = new GribFactory( "target/test-weather.grb" );
		// The test takes the generated file's first forecast to be today's 00 UTC.
		long midnight = LocalDate.now( ZoneOffset.UTC ).atStartOfDay( ZoneOffset.UTC ).toInstant().toEpochMilli();

		// 03 UTC, halfway from 00 to 06; nearest point 50N 2W: u = 2 + 5/2 + 3/8, v = -4 + 2 - 3/12
		GribValues gv = gf.getGribValues( new Date( midnight + 3*3600000L ), -1.9, 50.4 );
		// With u = 4.875 and v = -2.25, tws is their hypotenuse.
		assertEquals( Math.hypot( 4.875, 2.25 ), gv.tws, 1e-3 );
		// atan2(-u, -v) = atan2(-4.875, 2.25) is negative, so 2π is added to bring it into [0,
		// 2π).
		assertEquals( Math.atan2( -4.875, 2.25 ) + 2*Math.PI, gv.twd, 1e-3 );

		// One second before the first forecast and 49 h after it both lie outside the times the
		// test expects the file to hold.
		assertThrows( GribFactory.GribDateException.class, () -> gf.getGribValues( new Date( midnight - 1000 ), -2, 50 ) );
		assertThrows( GribFactory.GribDateException.class, () -> gf.getGribValues( new Date( midnight + 49*3600000L ), -2, 50 ) );
	}
}
