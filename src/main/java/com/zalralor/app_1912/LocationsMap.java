/*
 * Shows a set of locations as pins on a map: each time the activity resumes it takes a
 * LocationsDataModel, from the parent Locations activity when embedded in one or else from the
 * launch extras, and posts work to the handler. One runnable rebuilds the pin overlay from the
 * rows with usable coordinates and centres the map on the first of them. A second runnable shows a
 * "no data" toast when the model reports no rows.
 */
package com.zalralor.app_1912;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalralor.framework.AbstractMapActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.map.LocationsMapItemizedOverlay;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.views.MoroToast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class LocationsMap extends AbstractMapActivity
{ 	
	public static final String TAG = LocationsMap.class.getName();
	private LocationsDataModel dataModel;
	private MapView mapView;
	private MapController mapController;
	private LocationsMapItemizedOverlay itemizedOverlay;
	private BitmapDrawable drawable;
	private ArrayList<DataRow> locations = new ArrayList<DataRow>();
	/**
	 * Posted after locationsReady when the model's count is zero or less, so the empty map is
	 * drawn first and the toast appears over it.
	 */
	private Runnable empty = new Runnable()
    {
	    public void run()
	    {
	    	MoroToast.makeText(context, getString(R.string.error_msg_no_app_data),
	    			Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
	    }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_map);

        mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();  	
    	// Reloads on every resume rather than once in onCreate, so returning to the map rebuilds
    	// the pins from the current model.
    	getLocations();
    }  
    
    
    
    private void getLocations()
    {
    	// getParent is non-null only when this activity is embedded in another, here expected to
    	// be the Locations activity.
    	Locations parent = (Locations) getParent();

		if (parent != null) {
			dataModel = parent.getLocationsDataModel();

		} else {
			// Standalone launch: the model must have been put in the extras as a Serializable
			// under this key, or dataModel stays null and nothing is drawn.
			dataModel = (LocationsDataModel) extras.getSerializable("com.zalralor.application.object");
		}

		if (dataModel != null) {
			locations = dataModel.getLocations();
			// Deferred through the handler; the runnable reads the locations field when it runs,
			// not the list as it was at posting time.
			handler.post(locationsReady);

			if (dataModel.getCount() <= 0){
				handler.post(empty);
			}
		}
    }
    
    private Runnable locationsReady = new Runnable()
    {
	    public void run()
	    {
	    	GeoPoint gp, firstGp = null;
	    	drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.map_pin);
				
			drawable.setAlpha(255);
			mapView.removeAllViews();
			itemizedOverlay = new LocationsMapItemizedOverlay(drawable, mapView);
			String sLon, sLat;
	    	BigDecimal bdLon, bdLat;
	    	// BigDecimal.equals compares scale as well as value, so both this constant and the
	    	// compared values are brought to scale 2; "0" times 1000000 gives 0, which becomes
	    	// 0.00 and matches.
	    	BigDecimal ZERO = new BigDecimal(0.0).setScale(2);
			BigDecimal microdegreesPerDegree  = new BigDecimal(1000000);
			// Clearing overlays and child views first means repeated resumes never stack duplicate
			// pin layers.
			mapView.getOverlays().clear();
	
	    	for(DataRow item : locations) {
	    		try{
		    		StringBuffer sb = new StringBuffer(LocationsDataModel.getAddress(item));
					String phone = item.getValue("phone");
					if (!Utils.isEmpty(phone)) {
						sb.append("\n").append(phone);
					}
		
					sLon = item.getValue("lon");
					sLat = item.getValue("lat");
					// Converts degrees to the integer microdegrees GeoPoint expects, e.g. "52.37"
					// becomes 52370000; a null or unparseable value throws and the catch below
					// skips just that row.
					bdLon = new BigDecimal(sLon).multiply(microdegreesPerDegree);
					bdLat = new BigDecimal(sLat).multiply(microdegreesPerDegree);
					
					// Rows at exactly 0,0 are treated as having no location and get no pin.
					if (bdLon.setScale(2, RoundingMode.HALF_UP).equals(ZERO) && bdLat.setScale(2, RoundingMode.HALF_UP).equals(ZERO)){
						continue;
					}
					
					// GeoPoint takes latitude first; intValue drops any fraction of a microdegree.
					gp = new GeoPoint(bdLat.intValue(), bdLon.intValue());
					
					if (firstGp == null) {
						firstGp = gp;
					}
					
					OverlayItem overlayitem = new OverlayItem(gp, item.getValue("name"), sb.toString());
					itemizedOverlay.addOverlay(overlayitem, item);
	    		}catch (Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    	
	    	mapController = mapView.getController();
	    	// If no row had usable coordinates, no overlay is added and the zoom and position stay
	    	// unchanged.
	    	if (firstGp != null){
	    		mapView.getOverlays().add(itemizedOverlay);
	    		mapController.setZoom(9);
	    		mapController.animateTo(firstGp);
	    	}
    	}
    };

    /**
     * No route is drawn on this map.
     */
    protected boolean isRouteDisplayed(){
    	return false;
    }  
    
}
