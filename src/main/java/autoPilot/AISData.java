/*
 * Polls the race server every 30 seconds on its own thread for the fleet's boat list. Each boat
 * element becomes a currentBoatInfo, enriched with forecast wind, polar speed and progress toward
 * its next course waypoint. run fetches and parses the list, sortBoats orders the fleet by
 * zero-padded ranking, and getAISBoats keeps only the boats named in the window's selection. The
 * first cycle builds and shows a BoatDataTable, and later cycles push updates to it through the
 * Swing event thread.
 */
package autoPilot;

import grib.GribFactory;
import grib.GribValues;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.gavaghan.geodesy.Ellipsoid;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import polar.BoatPolar;

public class AISData implements Runnable {

	Initialise init;
	Gui window;
	
	public GribFactory gf;
	public BoatPolar BP;
	
	Document raceInfo;
	Document boatInfo;
	
	/**
	 * boatList holds every parsed non-practice boat from the latest cycle, sorted by position;
	 * AISBoatList is the selected subset shown in the table. Both are replaced by new lists each
	 * cycle rather than cleared.
	 */
	public ArrayList<currentBoatInfo> boatList;
	public ArrayList<currentBoatInfo> AISBoatList;
	
	ArrayList<waypoints> courseWPlist;
	
	/**
	 * Set true at the end of every cycle, including one that failed part-way, so it marks that an
	 * attempt has finished, not that the lists hold valid data.
	 */
	public boolean AISReady = false;
	
	DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	DateFormat dfz = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");

	private JFrame frame;

	BoatDataTable bdt;
	
	public AISData( Initialise init, Document raceInfo, GribFactory gf, BoatPolar BP, ArrayList<waypoints> courseWPlist, Gui window )
	{
		this.init = init;
		this.window = window;
		this.raceInfo = raceInfo;
	
		this.BP = BP;
		this.gf = gf;
		this.courseWPlist = courseWPlist;

	}

	@Override
	public void run()
	{	
		SOLConnection SOL = new SOLConnection();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		boolean started			= false;
		
		while( true )
		{
			boolean gotBoats    	= false;
			// Retries until a document arrives. An IOException raises window.needNewToken, then
			// waits in 500 ms steps until other code clears that flag; an interrupt during the
			// wait ends the thread.
			while( gotBoats == false )
			{
				try
				{			
					boatInfo = SOL.getBoatList( init , window );
					if( boatInfo != null ) gotBoats = true;			
				}
				catch( IOException e1 )
				{
					e1.printStackTrace();
					if( !window.needNewToken ) window.needNewToken = true;
					while( window.needNewToken ) try { Thread.sleep( 500 ); } catch( InterruptedException e ) { e.printStackTrace(); return; }
				}
			}						
			
			boatList = new ArrayList<currentBoatInfo>(); try
			{
				dbf.newDocumentBuilder();
				NodeList boatNodes = boatInfo.getDocumentElement().getElementsByTagName( "boat" );
				for( int i=0 ; i<boatNodes.getLength() ; i++ )
				{	
					currentBoatInfo boat = new currentBoatInfo( "" );
					Node n = boatNodes.item( i );		       
					if( n.getNodeType() == Node.ELEMENT_NODE )
					{
						// Children are matched by tag name and unknown tags are ignored; a
						// malformed number raises NumberFormatException, which abandons the rest
						// of this cycle.
						NodeList nodes = n.getChildNodes();
						for(int j = 0 ; j < nodes.getLength() ; j++)
						{					
							if("id".equals(nodes.item(j).getNodeName())) boat.id = nodes.item(j).getChildNodes().item(0).getNodeValue();
							if("name".equals(nodes.item(j).getNodeName())) boat.boatName = nodes.item(j).getChildNodes().item(0).getNodeValue();
							if("type".equals(nodes.item(j).getNodeName())) boat.type = nodes.item(j).getChildNodes().item(0).getNodeValue();
							if("lon".equals(nodes.item(j).getNodeName())) boat.lon = Double.parseDouble(nodes.item(j).getChildNodes().item(0).getNodeValue());
							if("lat".equals(nodes.item(j).getNodeName())) boat.lat = Double.parseDouble(nodes.item(j).getChildNodes().item(0).getNodeValue());
							if("cog".equals(nodes.item(j).getNodeName())) boat.cog = Double.parseDouble(nodes.item(j).getChildNodes().item(0).getNodeValue());
							if("ranking".equals(nodes.item(j).getNodeName())) boat.ranking = nodes.item(j).getChildNodes().item(0).getNodeValue();
							if("current_leg".equals(nodes.item(j).getNodeName())) boat.current_leg = nodes.item(j).getChildNodes().item(0).getNodeValue();
							if("log".equals(nodes.item(j).getNodeName())) boat.log = Double.parseDouble(nodes.item(j).getChildNodes().item(0).getNodeValue());
							if("dtg".equals(nodes.item(j).getNodeName())) boat.dtg = Double.parseDouble(nodes.item(j).getChildNodes().item(0).getNodeValue());
							if("dbl".equals(nodes.item(j).getNodeName())) boat.dbl = Double.parseDouble(nodes.item(j).getChildNodes().item(0).getNodeValue());
						}
						
						// The id must be an integer string; a NumberFormatException ends this cycle.
						boat.MMSI = Integer.parseInt( boat.id );
						
						double lon = boat.lon;
						// For a dateline race a western longitude is shifted for the grib lookup
						// only, so -170 becomes 190, while boat.lon keeps the server value.
						if( window.dateLine & boat.lon < 0 ) lon += 360.;
						
						// Boats are derived and added only once weather is loaded, so before that
						// the list stays empty and the table shows no rows.
						if( window.gotWeather)
						{
							Date now = Calendar.getInstance().getTime();
							GribValues gv = gf.getGribValues(now, lon , boat.lat );
							boat.twd = gv.twd;
							boat.tws = gv.tws;
							boat.twa = utils.bearing2twa( boat.twd , boat.cog );
							// The polar is looked up with the absolute wind angle in degrees, so
							// the same angle on either tack gives the same speed.
							boat.sog = utils.Interpolate(BP.twa,BP.tws_ms,BP.sPD,Math.toDegrees(Math.abs( boat.twa )),boat.tws );
							boat.serverTimeStamp = now.getTime();
							// The target is the waypoint after current_leg; a leg index past the
							// end of courseWPlist throws IndexOutOfBoundsException and ends this
							// cycle.
							waypoints cw = courseWPlist.get( Integer.parseInt( boat.current_leg )+1 );
							
							double courseBearing = Math.toRadians( distance.rhumBearing(boat.lat, boat.lon, cw.lat, cw.lon ) );
							// Sphere distance in metres is divided by 1000 for km, then converted
							// to nautical miles.
							boat.dtt = ( ( distance.distFromGeo( boat.lat, boat.lon, cw.lat, cw.lon , Ellipsoid.Sphere ) /1000. )* distance.KM_TO_NM) ;

							// vmc projects speed onto the rhumb bearing to the target, and vmg
							// projects it onto the true wind direction.
							boat.vmc = boat.sog*Math.cos( utils.bearingDiffRadians( boat.cog , courseBearing ) );
							boat.vmg = boat.sog*Math.cos( utils.bearingDiffRadians( boat.twd , boat.cog ) );
							boat.target = cw.name;
							// Zero-padding makes a string sort follow numeric rank: 3 becomes
							// "000003" and sorts before "000012", whereas "3" would sort after
							// "12".
							boat.position = String.format( "%06d", Integer.parseInt( boat.ranking ) );
							if( !boat.boatName.contains( "Practice") )boatList.add( boat );
						}					
					}	
				}	
				sortBoats( boatList );
				AISBoatList = getAISBoats( boatList );

				// The first cycle creates the table and its window; every later cycle reuses that
				// same bdt.
				if(!started)
				{
					bdt = new BoatDataTable( AISBoatList );
					bdt.showGUI( bdt , " Race : " + init.race_name);
					started = true;	
				}
				else
				{	
					// On the event thread, so painting and sorting never see a half-written model.
					SwingUtilities.invokeAndWait( () ->
					{
					// With an equal row count the cells are overwritten in place. A changed count
					// needs a full rebuild, because UpdateBoatDataTable only walks the rows that
					// already exist.
					if( AISBoatList.size()==bdt.model.getRowCount() )

						bdt.UpdateBoatDataTable( AISBoatList );
					else
						bdt.fillDataModel(AISBoatList );

					bdt.updateTitle( " Race : " + init.race_name ); 				
					} );
				}
			}
			catch (ParserConfigurationException | GribFactory.GribDateException | NumberFormatException | IndexOutOfBoundsException | InterruptedException | InvocationTargetException error) { error.printStackTrace(); }
			// An interrupt during the 30-second pause that follows ends the thread.
			AISReady = true;

			{				try { Thread.sleep( 30000 ); } catch (InterruptedException e) { return; } }
		}
	}

	/**
	 * This ordering matches numeric ranking only while rankings fit in six digits, which is the
	 * width of the padding.
	 */
	private void sortBoats( ArrayList<currentBoatInfo> boats )
	{
		Collections.sort(boats, new Comparator<currentBoatInfo>() 
		{
		    @Override
		    public int compare( currentBoatInfo boat1, currentBoatInfo boat2 ) 
		    {
		        return boat1.position.compareTo( boat2.position );
		    }
		});	
	}
	
	/**
	 * Keeps fleet order and compares each name in upper case, so selected names match only if they
	 * are stored in upper case. The scan stops once it has collected as many boats as there are
	 * selected names.
	 */
	private ArrayList<currentBoatInfo> getAISBoats( ArrayList<currentBoatInfo> boatList )
	{
		ArrayList<currentBoatInfo> AISBoatList = new ArrayList<currentBoatInfo>();
		
		for( int i = 0 ; i < boatList.size() ; i++ )
		{
			currentBoatInfo boat = boatList.get( i );
			if( inList( window.selectedAISBoatList, boat.boatName.toUpperCase() )) AISBoatList.add( boat );
			if( AISBoatList.size() == window.selectedAISBoatList.length ) break;
		}

		return AISBoatList;
	}
	
	/**
	 * Exact, case-sensitive equals match against every entry in arr.
	 */
	public boolean inList( String[] arr, String targetValue )
	{
		return  Arrays.asList(arr).contains(targetValue);
	}	
	
	/**
	 * Builds a separate log window and stores it in frame, which updateTitle needs.
	 */
	public void showGUI( BoatDataTable bdt ){

		frame = new JFrame("Boat Data Log" );
		frame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );

		//Create and set up the content pane.
		bdt.setOpaque(true); //content panes must be opaque
		frame.setContentPane( bdt );

		//Display the window.
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * frame is set only by showGUI, so this must not run before it.
	 */
	public void updateTitle( ){

		frame.setTitle("Boat Data Log - last updated " + df.format( Calendar.getInstance().getTime() ) );
	}

}
