package autoPilot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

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

	@BeforeAll
	static void startServer() throws Exception
	{
		assertEquals( 0, new ProcessBuilder( "stubs/make-weather.sh", "target/test-weather.grb" ).inheritIO().start().waitFor() );
		try( ServerSocket s = new ServerSocket( 0 ) ) { port = s.getLocalPort(); }
		server = new ProcessBuilder( "java", "stubs/RaceServer.java", "stubs/data", "" + port ).inheritIO().start();
		for( int i = 0 ; i < 100 ; i++ ) try { new SOLConnection().login( settings() ); return; } catch( java.io.IOException e ) { Thread.sleep( 200 ); }
	}

	@AfterAll
	static void stopServer()
	{
		server.destroy();
	}

	static Initialise settings() throws Exception
	{
		Initialise init = new Initialise( "autopilot.properties" );
		init.server = "http://localhost:" + port;
		init.grib = "target/test-weather.grb";
		init.boats = new String[]{ "Aurora", "Breeze", "Corsair", "Practice Pete" };
		return init;
	}

	static void runUntilReady( AISData ais, Thread... others ) throws Exception
	{
		Thread poller = new Thread( ais );
		poller.start();
		for( Thread t : others ) t.start();
		for( int i = 0 ; i < 200 && !ais.AISReady ; i++ ) Thread.sleep( 100 );
		poller.interrupt();
		for( Thread t : others ) t.interrupt();
		assertTrue( ais.AISReady );
	}

	@Test
	void tableListsSelectedBoatsInRankingOrderWithTheirValues() throws Exception
	{
		AISData ais = new Gui().start( settings() );
		runUntilReady( ais );

		DefaultTableModel m = ais.bdt.model;
		assertEquals( 3, m.getRowCount() );
		assertArrayEquals( new Object[]{ "Aurora", "Breeze", "Corsair" }, new Object[]{ m.getValueAt( 0, 0 ), m.getValueAt( 1, 0 ), m.getValueAt( 2, 0 ) } );

		// Breeze: 50.45N 2.9W on leg 1, so its target is the course's third mark
		GribValues gv = ais.gf.getGribValues( new Date(), -2.9, 50.45 );
		double tws = value( m, 5 ), twa = value( m, 6 );
		assertEquals( gv.tws*distance.MS_TO_KTS, tws, 0.01 );
		assertEquals( Math.toDegrees( gv.twd ), value( m, 7 ), 0.01 );
		assertEquals( utils.Interpolate( ais.BP.twa, ais.BP.tws_ms, ais.BP.sPD, Math.abs( twa ), tws/distance.MS_TO_KTS ), value( m, 3 ), 0.01 );
		assertEquals( "Needles", m.getValueAt( 1, 10 ) );
		assertEquals( 51.027, value( m, 11 ), 0.001 );
		assertEquals( "Boat Data Log |  Race : Channel Dash", ais.bdt.frame.getTitle() );
		assertTrue( ais.bdt.frame.isVisible() );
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
	void staleTokenIsRenewedAndPollingGoesOn() throws Exception
	{
		Initialise init = settings();
		Gui window = new Gui();
		AISData ais = window.start( init );
		new SOLConnection().login( init ); // a later login voids the program's token
		runUntilReady( ais, new Thread( () -> { try { window.watchToken( init ); } catch( InterruptedException e ) {} } ) );
		assertEquals( 3, ais.bdt.model.getRowCount() );
	}

	@Test
	void showGUIShowsATableAndUpdateTitleStampsIt() throws Exception
	{
		AISData ais = new Gui().start( settings() );
		ais.showGUI( new BoatDataTable( new ArrayList<currentBoatInfo>() ) );
		ais.updateTitle();
		assertTrue( Arrays.stream( Frame.getFrames() ).anyMatch( f -> f.isVisible() && f.getTitle().startsWith( "Boat Data Log - last updated " ) ) );
	}
}
