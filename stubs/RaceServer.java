// Stand-in for the online race server and its sign-in (not the real service): any login gets a
// new token and voids the ones before it; race_{race}.xml and boats_{race}.xml are read from the
// data folder at each request. Run: java stubs/RaceServer.java stubs/data 8080
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class RaceServer
{
	static volatile String token = UUID.randomUUID().toString();

	public static void main( String[] args ) throws IOException
	{
		Path data = Path.of( args[ 0 ] );
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), Integer.parseInt( args[ 1 ] ) ), 0 );
		server.createContext( "/", exchange ->
		{
			String path = exchange.getRequestURI().getPath();
			int code = 200;
			byte[] body;
			if( path.equals( "/login" ) ) body = ( token = UUID.randomUUID().toString() ).getBytes();
			else if( !( "token=" + token ).equals( exchange.getRequestURI().getQuery() ) )
			{
				code = 403;
				body = "stale token".getBytes();
			}
			else try
			{
				body = Files.readAllBytes( data.resolve( path.substring( 1 ) ) );
			}
			catch( IOException e )
			{
				code = 404;
				body = ( "no " + path ).getBytes();
			}
			exchange.sendResponseHeaders( code, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		System.out.println( "Race server on port " + args[ 1 ] + ", data from " + data );
	}
}
