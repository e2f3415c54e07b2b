/*
 * Swing panel that shows one row per boat in a scrollable, sortable JTable backed by a
 * DefaultTableModel. fillDataModel rebuilds every row from a boat list and measures each cell's
 * text, while UpdateBoatDataTable rewrites the cells of existing rows in place. The caller picks
 * between them depending on whether the row count changed. Angles stored in radians are shown in
 * degrees, and wind speed is shown in knots. showGUI wraps the panel in its own frame, which
 * updateTitle later retitles with the race name and update time.
 */
package autoPilot;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class BoatDataTable extends JPanel {

	private static final long serialVersionUID = 7281359868439008600L;
	
	private boolean DEBUG = true;
	public JTable table;
    
	public JFrame frame;

	public DefaultTableModel model;
	/**
	 * Widest cell text per column, in pixels, rebuilt by each fillDataModel. Only the constructor
	 * applies it to the columns, so the widths come from the first fill.
	 */
	int[] colWidths;
	
	   	
    /**
     * Fifteen headers; every row array below must list its values in this same order and count.
     */
    String[] columnNames = {"  Name  ",
            "Posn","DBL","SOG","COG","TWS","TWA","TWD","VMG","VMC","Target",
            "DTT","DTG","LAT","LON"};

	public BoatDataTable( ArrayList<currentBoatInfo> boatList ) {
		super(new GridLayout(1, 0));

        // This first table exists so fillDataModel can read a column count and font before the
        // displayed table is made. It is then replaced by a new table on the same model.
        table = new JTable(new DefaultTableModel( columnNames, 0 ) );
        
        model = (DefaultTableModel) table.getModel();

        fillDataModel( boatList );

        table = new JTable(model);   
        table.setPreferredScrollableViewportSize( new Dimension( 1200, 500 ) );
        table.setFillsViewportHeight(true);
        
        // Must run after fillDataModel, which allocates colWidths with one entry per column.
        setColumnWidths();
        
        //Create the scroll pane and add the table to it.
        JScrollPane scrollPane = new JScrollPane(table);

        //Add the scroll pane to this panel.
        add(scrollPane);
        // Sorting reorders the view only, so model row i still corresponds to boatList index i
        // when UpdateBoatDataTable runs.
        table.setAutoCreateRowSorter(true);

	}

	private void setColumnWidths()
	{
		int colCount = table.getColumnCount();
		
        for( int i=0 ; i<colCount ; i++ ) table.getColumnModel().getColumn(i).setPreferredWidth( colWidths[ i ] );		
	}
	
	public void fillDataModel( ArrayList<currentBoatInfo> boatList )
	{
		// Clears all rows so that repeated fills never append duplicates.
		model.setRowCount(0);
		
		int rowCount = boatList.size();
		int colCount = table.getColumnCount();
		
		Font font = table.getFont();
		
		colWidths = new int[ colCount ];
		for( int i=0 ; i<colCount ; i++ ) colWidths[ i ] = 0;
		
        for( int i=0 ; i<rowCount ; i++ )
        {	
        	currentBoatInfo boat = boatList.get( i );
            // Values are formatted to strings, for example a cog of 1.5708 rad shows as "90.000".
            // Latitude and longitude get four decimals and the other numbers three.
            model.addRow( new Object[]{  boat.boatName,
            								boat.ranking,
            						   	String.format( "%.3f", boat.dbl ),
						                String.format( "%.3f", boat.sog ),
						                String.format( "%.3f", Math.toDegrees( boat.cog ) ),
						                String.format( "%.3f", boat.tws * distance.MS_TO_KTS ),
						                String.format( "%.3f", Math.toDegrees( boat.twa )),
						                String.format( "%.3f", Math.toDegrees( boat.twd  ) ),
						                String.format( "%.3f", boat.vmg ),
						                String.format( "%.3f", boat.vmc ),
						                boat.target,
						                String.format( "%.3f", boat.dtt ),
						                String.format( "%.3f", boat.dtg ),				                				                
						                String.format( "%.4f", boat.lat ),
						                String.format( "%.4f", boat.lon )
						                });
            
            // Same values as the row just added, kept only for width measurement; both arrays must
            // change together.
            String[] colData = {      						boat.boatName,
			            			   	boat.ranking,
			            			   	String.format( "%.3f", boat.dbl ),
					                String.format( "%.3f", boat.sog ),
					                String.format( "%.3f", Math.toDegrees( boat.cog ) ),
					                String.format( "%.3f", boat.tws * distance.MS_TO_KTS ),
					                String.format( "%.3f", Math.toDegrees( boat.twa )),
					                String.format( "%.3f", Math.toDegrees( boat.twd  ) ),
					                String.format( "%.3f", boat.vmg ),
					                String.format( "%.3f", boat.vmc ),
					                boat.target,
					                String.format( "%.3f", boat.dtt ),
					                String.format( "%.3f", boat.dtg ),				                				                
					                String.format( "%.4f", boat.lat ),
					                String.format( "%.4f", boat.lon )
            };
            
            
            int width = 0;
            
            for( int j=0 ; j<colCount ; j++ )
            {
            	// Measured with this panel's metrics for the table font; header text is not
            	// measured.
            	width = getFontMetrics( font ).stringWidth( colData[ j ] );
            	colWidths[ j ] = Math.max( colWidths[ j ], width ); 
            }    
        }
	}
	
	public void UpdateBoatDataTable( ArrayList<currentBoatInfo> boatList )
	{
		// The column count comes from the model, and the rowData array must hold at least that
		// many entries.
		int columns = model.getColumnCount();
		int rows = model.getRowCount();
		
		// Walks model rows by index, so boatList must hold at least as many boats as the model has
		// rows, in the same order; the caller uses this only when the counts are equal.
		for(int i = 0; i<rows;i++)
        { 	
			currentBoatInfo boat = boatList.get(i);
        	String[] rowData = {       boat.boatName,
	        	             			boat.ranking,
	        	             			String.format( "%.3f", boat.dbl ),
        				                String.format( "%.3f", boat.sog ),
        				                String.format( "%.3f", Math.toDegrees( boat.cog ) ),
        				                String.format( "%.3f", boat.tws * distance.MS_TO_KTS ),
        				                String.format( "%.3f", Math.toDegrees( boat.twa )),
        				                String.format( "%.3f", Math.toDegrees( boat.twd  ) ),
        				                String.format( "%.3f", boat.vmg ),
        				                String.format( "%.3f", boat.vmc ),
        				                boat.target,
        				                String.format( "%.3f", boat.dtt ),
        				                String.format( "%.3f", boat.dtg ),	
        				                String.format( "%.4f", boat.lat ),
        				                String.format( "%.4f", boat.lon )
	         					};	
             
        	for(int j =0; j< columns;j++)
            {
                // Each setValueAt fires a cell change event, so the table repaints just the
                // updated cells.
                model.setValueAt(  rowData[ j ], i, j  );
            }
            
        } 	
	}
	
	/**
	 * Keeps the frame so that updateTitle can retitle it; closing the window only hides it.
	 */
	public void showGUI( BoatDataTable bdt , String raceData ){

		frame = new JFrame("Boat Data Log | " + raceData );
		frame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );

		//Create and set up the content pane.
		bdt.setOpaque( true ); //content panes must be opaque
		frame.setContentPane( bdt );

		frame.pack();
		frame.setVisible( true );
	}
	
	/**
	 * frame is set only in showGUI, so this must run after it; the time shown is the local time of
	 * the call.
	 */
	public void updateTitle( String raceData ){
		
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		frame.setTitle("Boat Data Log | " + raceData + " | last updated " + df.format( Calendar.getInstance().getTime() ) );
	}

}
