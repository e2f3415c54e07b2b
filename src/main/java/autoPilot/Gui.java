/*
 * Starts the autopilot from a properties file: start logs in, reads the race's name and course
 * marks from the race info, tries to load the GRIB weather and hands all of it to a new AISData
 * poller, which main runs on its own thread. The main thread then stays in watchToken, which logs
 * in again whenever needNewToken is set, so init.token is shared between the two threads and
 * replaced in place. A GRIB file that fails to load does not stop the start: gotWeather stays
 * false and the poller gets a null GribFactory.
 */
package autoPilot;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import grib.GribFactory;
import polar.BoatPolar;

/** The start: settings, login, race info and weather, then the AISData thread and the token watch. */
public class Gui
{
	/**
	 * volatile because it is set on the poller's thread and read in watchToken's loop on another
	 * thread.
	 */
	public volatile boolean needNewToken = false;
	public boolean dateLine;
	public boolean gotWeather = false;
	public String[] selectedAISBoatList;

	public static void main( String[] args ) throws Exception
	{
		// With no argument the settings come from autopilot.properties in the working directory.
		Initialise init = new Initialise( args.length > 0 ? args[ 0 ] : "autopilot.properties" );
		Gui window = new Gui();
		new Thread( window.start( init ) ).start();
		window.watchToken( init );
	}

	/** Logs in and reads the race and the weather; returns the poller, not yet started. */
	public AISData start( Initialise init ) throws IOException
	{
		dateLine = init.dateLine;
		selectedAISBoatList = new String[ init.boats.length ];
		// An empty boats setting arrives here as one empty string, so this array is never empty.
		for( int i = 0 ; i < init.boats.length ; i++ ) selectedAISBoatList[ i ] = init.boats[ i ].toUpperCase();

		SOLConnection SOL = new SOLConnection();
		// Login must come before getRaceInfo, which sends init.token with its request.
		init.token = SOL.login( init );
		Document raceInfo = SOL.getRaceInfo( init );
		// Takes the document's first name element, wherever it sits in the tree.
		init.race_name = raceInfo.getElementsByTagName( "name" ).item( 0 ).getTextContent().trim();

		ArrayList<waypoints> courseWPlist = new ArrayList<waypoints>();
		NodeList marks = raceInfo.getElementsByTagName( "waypoint" );
		for( int i = 0 ; i < marks.getLength() ; i++ )
		{
			Element mark = (Element) marks.item( i );
			// A mark without a name, lat or lon child throws NullPointerException from text, and a
			// non-numeric lat or lon throws NumberFormatException; either ends start.
			courseWPlist.add( new waypoints( text( mark, "name" ), Double.parseDouble( text( mark, "lat" ) ), Double.parseDouble( text( mark, "lon" ) ) ) );
		}

		GribFactory gf = null;
		try
		{
			gf = new GribFactory( init.grib );
			gotWeather = true;
		}
		catch( Exception e )
		{
			System.out.println( "No weather from " + init.grib + ": " + e );
		}
		return new AISData( init, raceInfo, gf, new BoatPolar( raceInfo ), courseWPlist, this );
	}

	/** Logs in again each time AISData asks for a new token. */
	public void watchToken( Initialise init ) throws InterruptedException
	{
		SOLConnection SOL = new SOLConnection();
		while( true )
		{
			// needNewToken stays set when login fails, so the next tick tries again.
			if( needNewToken ) try
			{
				init.token = SOL.login( init );
				needNewToken = false;
			}
			catch( IOException e )
			{
				System.out.println( "Login failed: " + e );
			}
			Thread.sleep( 1000 );
		}
	}

	private static String text( Element e, String tag )
	{
		return e.getElementsByTagName( tag ).item( 0 ).getTextContent().trim();
	}
}
