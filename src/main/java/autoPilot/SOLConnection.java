/*
 * Talks to the race server over plain HTTP GET: login sends user and password as query parameters
 * and returns the reply body as the token. The two XML fetches append that token and parse the
 * reply into a DOM Document. Every URL is init.server followed by the path, so the server setting
 * must carry the scheme and host.
 */
package autoPilot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** The race server: login, race info and boat list over HTTP. */
public class SOLConnection
{
	/** A new token; the server voids the ones before it. */
	public String login( Initialise init ) throws IOException
	{
		try( InputStream in = open( init, "/login?user=" + encode( init.user ) + "&password=" + encode( init.password ) ) )
		{
			// trim drops any whitespace or newline the server sends around the token.
			return new String( in.readAllBytes(), StandardCharsets.UTF_8 ).trim();
		}
	}

	public Document getRaceInfo( Initialise init ) throws IOException
	{
		return getXML( init, "/race_" + init.race + ".xml" );
	}

	public Document getBoatList( Initialise init, Gui window ) throws IOException
	{
		return getXML( init, "/boats_" + init.race + ".xml" );
	}

	private Document getXML( Initialise init, String path ) throws IOException
	{
		// The token is the only query parameter; parser errors are rewrapped below, so callers
		// handle just IOException.
		try( InputStream in = open( init, path + "?token=" + encode( init.token ) ) )
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in );
		}
		catch( ParserConfigurationException | SAXException e )
		{
			throw new IOException( e );
		}
	}

	private InputStream open( Initialise init, String path ) throws IOException
	{
		// For an HTTP reply of 400 or more, such as the 403 for a voided token, openStream throws
		// IOException.
		return new URL( init.server + path ).openStream();
	}

	private static String encode( String s )
	{
		// The Charset overload throws no checked exception; spaces become '+'.
		return URLEncoder.encode( s, StandardCharsets.UTF_8 );
	}
}
