package polar;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import autoPilot.distance;

/** The boat's polar from the race info: speed in knots for each twa (degrees) and tws. */
public class BoatPolar
{
	public double[] twa;
	public double[] tws_ms;
	// [ twa index ][ tws index ]
	public double[][] sPD;

	public BoatPolar( Document raceInfo )
	{
		Element polar = (Element) raceInfo.getElementsByTagName( "polar" ).item( 0 );
		twa = numbers( polar, "twa" )[ 0 ];
		tws_ms = numbers( polar, "tws" )[ 0 ];
		for( int i = 0 ; i < tws_ms.length ; i++ ) tws_ms[ i ] /= distance.MS_TO_KTS;
		sPD = numbers( polar, "speed" );
	}

	private static double[][] numbers( Element polar, String tag )
	{
		NodeList rows = polar.getElementsByTagName( tag );
		double[][] values = new double[ rows.getLength() ][];
		for( int i = 0 ; i < values.length ; i++ )
			values[ i ] = Arrays.stream( rows.item( i ).getTextContent().trim().split( "\\s+" ) ).mapToDouble( Double::parseDouble ).toArray();
		return values;
	}
}
