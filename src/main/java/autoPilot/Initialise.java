/*
 * Reads the settings from a Java properties file, and a missing key leaves its field null. For
 * example, boats = Aurora , Breeze gives {"Aurora", "Breeze"}, while an empty or missing boats key
 * gives one empty string. dateLine is true only for the text true, in any case.
 */
package autoPilot;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/** The settings (autopilot.properties), the race's name and the current login token. */
public class Initialise
{
	public String server, race, user, password, grib, race_name;
	public String[] boats;
	public boolean dateLine;
	public volatile String token;

	public Initialise( String file ) throws IOException
	{
		Properties p = new Properties();
		try( FileReader in = new FileReader( file ) )
		{
			p.load( in );
		}
		server = p.getProperty( "server" );
		race = p.getProperty( "race" );
		user = p.getProperty( "user" );
		password = p.getProperty( "password" );
		grib = p.getProperty( "grib" );
		boats = p.getProperty( "boats", "" ).trim().split( "\\s*,\\s*" );
		dateLine = Boolean.parseBoolean( p.getProperty( "dateLine" ) );
	}
}
