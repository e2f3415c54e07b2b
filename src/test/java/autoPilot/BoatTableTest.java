/*
 * Runs the start end to end against a race server process. A one-time setup builds a GRIB file
 * with a shell script, copies the race and boat XML into target/test-data and launches
 * stubs/RaceServer.java on a free loopback port. Each test builds its settings, calls Gui.start,
 * runs the returned AISData on a thread and waits up to about 40 s for AISReady. It then checks
 * the table model, the frame title, or only that polling reached readiness. Tests that write their
 * own files use other race names, so race_1 stays as copied.
 */
package autoPilot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import grib.GribValues;

/** The jobs through the start's own parts, against stubs/RaceServer.java on a loopback port. */
class BoatTableTest
{
	static Process server;
	static int port;
	static final Path DATA = Path.of( "target/test-data" );

	@BeforeAll
	static void startServer() throws Exception
	{
		assertEquals( 0, new ProcessBuilder( "stubs/make-weather.sh", "target/test-weather.grb" ).inheritIO().start().waitFor() );
		// Opening a socket on port 0 lets the system pick a free port, which is read and released
		// for the server to bind.
		try( ServerSocket s = new ServerSocket( 0 ) ) { port = s.getLocalPort(); }
		Files.createDirectories( DATA );
		for( String f : new String[]{ "race_1.xml", "boats_1.xml" } ) Files.copy( Path.of( "stubs/data", f ), DATA.resolve( f ), StandardCopyOption.REPLACE_EXISTING );
		server = new ProcessBuilder( "java", "stubs/RaceServer.java", DATA.toString(), "" + port ).inheritIO().start();
		// The server process starts on its own, so login is retried up to 100 times 200 ms apart,
		// about 20 s.
		for( int i = 0 ; i < 100 ; i++ ) try { new SOLConnection().login( settings() ); return; } catch( java.io.IOException e ) { Thread.sleep( 200 ); }
	}

	@AfterAll
	static void stopServer()
	{
		server.destroy();
	}

	static Initialise settings() throws Exception
	{
		// User, password and race still come from autopilot.properties in the working directory;
		// only server, grib and boats are pointed at the test files.
		Initialise init = new Initialise( "autopilot.properties" );
		init.server = "http://localhost:" + port;
		init.grib = "target/test-weather.grb";
		init.boats = new String[]{ "Aurora", "Breeze", "Corsair", "Practice Pete" };
		return init;
	}

	/**
	 * Every thread is interrupted before the assertion, so a failed wait still stops them.
	 */
	static void runUntilReady( AISData ais, Thread... others ) throws Exception
	{
		Thread poller = new Thread( ais );
		poller.start();
		for( Thread t : others ) t.start();
		boolean ready = waitFor( () -> ais.AISReady );
		poller.interrupt();
		for( Thread t : others ) t.interrupt();
		assertTrue( ready );
	}

	static boolean waitFor( BooleanSupplier done ) throws InterruptedException
	{
		// Up to 400 sleeps of 100 ms; the check after the loop counts a flag set during the last
		// sleep.
		for( int i = 0 ; i < 400 && !done.getAsBoolean() ; i++ ) Thread.sleep( 100 );
		return done.getAsBoolean();
	}

	@Test
	void tableListsSelectedBoatsInRankingOrderWithTheirValues() throws Exception
	{
		AISData ais = new Gui().start( settings() );
		Thread poller = new Thread( ais );
		poller.start();
		assertTrue( waitFor( () -> ais.AISReady ) );

		DefaultTableModel m = ais.bdt.model;
		assertEquals( 3, m.getRowCount() );
		assertArrayEquals( new Object[]{ "Aurora", "Breeze", "Corsair" }, new Object[]{ m.getValueAt( 0, 0 ), m.getValueAt( 1, 0 ), m.getValueAt( 2, 0 ) } );

		// Breeze: 50.45N 2.9W on leg 1, so its target is the course's third mark
		GribValues gv = ais.gf.getGribValues( new Date(), -2.9, 50.45 );
		double tws = value( m, 5 ), twa = value( m, 6 );
		assertEquals( gv.tws*distance.MS_TO_KTS, tws, 0.01 );
		assertEquals( Math.toDegrees( gv.twd ), value( m, 7 ), 0.01 );
		// Column 3 must match the polar at |twa| and at tws converted from knots back to m/s, the
		// units BP.tws_ms holds.
		assertEquals( utils.Interpolate( ais.BP.twa, ais.BP.tws_ms, ais.BP.sPD, Math.abs( twa ), tws/distance.MS_TO_KTS ), value( m, 3 ), 0.01 );
		assertEquals( "Needles", m.getValueAt( 1, 10 ) );
		assertEquals( 51.027, value( m, 11 ), 0.001 );
		assertEquals( "Boat Data Log |  Race : Channel Dash", ais.bdt.frame.getTitle() );
		assertTrue( ais.bdt.frame.isVisible() );

		// the next cycle rewrites the rows on the event thread and stamps the title
		boolean[] offEventThread = { false };
		// Records whether any model change is fired off the event dispatch thread.
		m.addTableModelListener( e -> offEventThread[ 0 ] |= !SwingUtilities.isEventDispatchThread() );
		boolean stamped = waitFor( () -> ais.bdt.frame.getTitle().contains( "last updated" ) );
		poller.interrupt();
		assertTrue( stamped );
		assertFalse( offEventThread[ 0 ] );
	}

	static double value( DefaultTableModel m, int column )
	{
		return Double.parseDouble( (String) m.getValueAt( 1, column ) );
	}

	@Test
	void withoutWeatherTheStartGoesOnAndNoBoatIsShown() throws Exception
	{
		Initialise init = settings();
		init.grib = "target/no-such.grb";
		AISData ais = new Gui().start( init );
		runUntilReady( ais );
		assertEquals( 0, ais.bdt.model.getRowCount() );
	}

	@Test
	void aBoatWithABadIdOrPastTheLastMarkEndsNoPolling() throws Exception
	{
		String boats = Files.readString( DATA.resolve( "boats_1.xml" ) );
		// Two broken boat lists: boat 103's id turned into non-numeric text, and a boat on leg 2
		// moved to leg 3; each gets its own race name and files.
		String[] lists = { boats.replace( "<id>103</id>", "<id>x</id>" ), boats.replace( "<current_leg>2</current_leg>", "<current_leg>3</current_leg>" ) };
		for( int i = 0 ; i < lists.length ; i++ )
		{
			Initialise init = settings();
			init.race = "bad" + i;
			Files.copy( DATA.resolve( "race_1.xml" ), DATA.resolve( "race_bad" + i + ".xml" ), StandardCopyOption.REPLACE_EXISTING );
			Files.writeString( DATA.resolve( "boats_bad" + i + ".xml" ), lists[ i ] );
			runUntilReady( new Gui().start( init ) );
		}
	}

	@Test
	void staleTokenIsRenewedAndPollingGoesOn() throws Exception
	{
		Initialise init = settings();
		Gui window = new Gui();
		AISData ais = window.start( init );
		// The new token is thrown away, so init.token keeps the voided one and the poller's first
		// fetch gets a 403.
		new SOLConnection().login( init ); // a later login voids the program's token
		// watchToken runs on the extra thread; the interrupt from runUntilReady ends its sleep,
		// and the caught exception lets the thread finish.
		runUntilReady( ais, new Thread( () -> { try { window.watchToken( init ); } catch( InterruptedException e ) {} } ) );
		assertEquals( 3, ais.bdt.model.getRowCount() );
	}

	@Test
	void showGUIShowsATableAndUpdateTitleStampsIt() throws Exception
	{
		AISData ais = new Gui().start( settings() );
		ais.showGUI( new BoatDataTable( new ArrayList<currentBoatInfo>() ) );
		ais.updateTitle();
		// All AWT frames are searched, since the table shown here is not reachable through
		// ais.bdt.
		assertTrue( Arrays.stream( Frame.getFrames() ).anyMatch( f -> f.isVisible() && f.getTitle().startsWith( "Boat Data Log - last updated " ) ) );
	}
}
