/*
 * Checks the angle and polar helpers against hand-worked values: bearing differences wrapped into
 * (-π, π], bilinear polar lookup held at the table's edges, and rhumb bearings across the 180°
 * meridian.
 */
package autoPilot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NavigationTest
{
	@Test
	void anglesWrapIntoHalfOpenRange()
	{
		assertEquals( 0.2, utils.bearingDiffRadians( 0.1, 2*Math.PI - 0.1 ), 1e-9 );
		assertEquals( -0.2, utils.bearingDiffRadians( 2*Math.PI - 0.1, 0.1 ), 1e-9 );
		// 0 - π is -π, outside the half-open range, so it is shifted to +π.
		assertEquals( Math.PI, utils.bearingDiffRadians( 0, Math.PI ), 1e-9 );
		assertEquals( -Math.PI/2, utils.bearing2twa( 3*Math.PI/2, 0 ), 1e-9 );
	}

	@Test
	void polarInterpolatesAndHoldsAtItsEdges()
	{
		double[] twa = { 0, 90, 180 }, tws = { 0, 10 };
		double[][] speed = { { 0, 0 }, { 0, 8 }, { 0, 4 } };
		assertEquals( 8, utils.Interpolate( twa, tws, speed, 90, 10 ), 1e-9 );
		// 135° is halfway from 90 to 180 and 5 m/s halfway from 0 to 10: the tws-5 speeds are 4
		// and 2, averaging 3.
		assertEquals( 3, utils.Interpolate( twa, tws, speed, 135, 5 ), 1e-9 );
		// Both inputs lie past the last entries; the last cell is used and both shares clamp to 1,
		// giving speed[2][1] = 4.
		assertEquals( 4, utils.Interpolate( twa, tws, speed, 200, 30 ), 1e-9 );
		// tws -1 clamps its share to 0, using the tws-0 column, which is all zero.
		assertEquals( 0, utils.Interpolate( twa, tws, speed, 45, -1 ), 1e-9 );
	}

	@Test
	void rhumbBearingTakesTheShortWayAcrossTheDateLine()
	{
		assertEquals( 90, distance.rhumBearing( 0, 179, 0, -179 ), 1e-9 );
		assertEquals( 270, distance.rhumBearing( 0, -179, 0, 179 ), 1e-9 );
		assertEquals( 0, distance.rhumBearing( 10, 50, 20, 50 ), 1e-9 );
	}
}
