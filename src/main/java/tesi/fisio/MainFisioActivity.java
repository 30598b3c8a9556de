/*
 * Shows a map of Italy and searches physiotherapists through a remote web service, then plots the
 * results as markers. The action-bar search item opens a popup menu that shows either SearchDialog
 * or SearchByNameDialog. Their positive callbacks land here, build a request URL and start a
 * DBConnecter task, whose alTermine runnable reads the resulting JSONArray and calls putMarkers.
 * jArray, markers and mID are shared: each marker id in mID sits at the same index as its record
 * in jArray, so onInfoWindowClick can map a tapped marker back to its record and open a Contatta
 * dialog. markers must be sized before putMarkers runs.
 */
package tesi.fisio;

import android.app.ActionBar;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Main class which displays the map and a few support stuff 
 */
public class MainFisioActivity extends FragmentActivity
implements SearchDialog.DialogListener,  SearchByNameDialog.DialogListener,
GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener
{
	/**
	 * Holds the task of the latest search; each search replaces it.
	 */
	DBConnecter db;
	double ilat = 41.87194, ilon = 12.56738; //centre of Italy, unless the geocoder gives it
	private GoogleMap map;
	PopupMenu popup;
	List<Address> mainaddress = null;
	List<Address> fisioaddress = null;

	/**
	 * Holds the result of the latest search; both searches treat only the elements before the last
	 * as physiotherapists, and for the criteria search the last element is the patient's location.
	 */
	JSONArray jArray = null;

	/**
	 * Marker ids by record index, null where a record got no marker; the array is sized to
	 * jArray's length.
	 */
	String [] mID = null;
	Marker PAZIENTE = null;
	String PAZIENTE_ID = null;
	/**
	 * One marker per record index, sized one less than jArray by the search callbacks before
	 * putMarkers fills it.
	 */
	Marker[] markers = null;
	JSONArray tmp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fisio);

		//set theme
		ActionBar actionBar = getActionBar();
		Context context = actionBar.getThemedContext();
		context.setTheme(R.style.MyActionBarTheme);

		//get the Map, setting OnMarkerClickListener to 'this'
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);


		// Check if we were successful in obtaining the map.
		if (map == null) {
			Toast.makeText(getApplicationContext(), "Impossibile caricare la mappa",
					Toast.LENGTH_SHORT).show();
		}

		//Center map over Italy
		try{
			// An empty result throws on get(0) and lands in the same catch as a geocoder failure.
			mainaddress = new Geocoder(this).getFromLocationName("Italy", 1);
			ilat = mainaddress.get(0).getLatitude();
			ilon = mainaddress.get(0).getLongitude();

		}catch(Exception e){
			//no answer from the geocoder: the centre of Italy set above
		}

		LatLng MAIN = new LatLng(ilat, ilon);
		map.moveCamera(CameraUpdateFactory.newLatLng(MAIN));
		// Zoom 5 is the country-wide view, which the name search also restores; the criteria
		// search zooms to 12 on the patient.
		map.moveCamera(CameraUpdateFactory.zoomTo(5));

	}

	//create ActionBar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.actionbar_menu, menu);
		return true;
	}

	//the search action opens the search popup menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		switch(item.getItemId()){
		case R.id.action_search:
			showPopupMenu();
			break;
		}

		// Every item, handled or not, is also passed to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	//this method show the search popup menu
	void showPopupMenu(){

		View menuItemView = findViewById(R.id.action_search);
		
		//applying theme
		Context context = this.getActionBar().getThemedContext();
		// The popup is anchored to the action-bar search item, and the themed context gives it the
		// action bar's style.
		popup = new PopupMenu(context, menuItemView);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.search_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new MenuListener());
		popup.show();

	}

	//show the first search dialog by query
	void showSearchQueryDialog(){
		FragmentManager fm = getSupportFragmentManager();
		SearchDialog queryDialog = new SearchDialog();
		queryDialog.show(fm, "Query Search");
	}

	//show the second search dialog by name
	void showSearchQueryDialogByName(){
		FragmentManager fm = getSupportFragmentManager();
		SearchByNameDialog queryDialog = new SearchByNameDialog();
		queryDialog.show(fm, "Query Search by Name");
	}

	//SearchDialog interface implementation
	@Override
	public void onSearchDialogPositiveClick(DialogFragment dialog, String indirizzo_paziente, String macro, int attivita) {

		//dismissing dialog to show the map
		dialog.dismiss();
		// The previous result's markers are removed before the new request.
		map.clear();

		String request = "";
		jArray = null;
		try{
			// Address and specialty are URL-encoded, and attivita is 1, 2 or 3 from SearchDialog.
			// If building the URI fails, request stays empty and is still passed to the task.
			URI uri = new URI("http://www.service-host.example/wservice.php?paziente=" + URLEncoder.encode(indirizzo_paziente, "UTF-8") + "&macro=" + URLEncoder.encode(macro, "UTF-8") + "&attivita=" + String.valueOf(attivita));
			request = uri.toString();         
		}catch(URISyntaxException | UnsupportedEncodingException e){
			e.printStackTrace();
		}

		//DBConnecter is an AsyncTask class which fetches a JSONArray
		//from the web service; if all goes well a database call
		//will be followed by a 'put markers' call
		try{
			// The task gets the dialog's activity as its context; a failure to start it is only
			// reported with a toast.
			db = new DBConnecter(dialog.getActivity());
			db.execute(request);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "Errore di caricamento "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		//the task ends on the UI thread after this method, and its results are read then
		final DBConnecter task = db;
		// The runnable uses the final task, not db, so a later search that reassigns db does not
		// change which task this one reads.
		db.alTermine = new Runnable(){
			@Override
			public void run(){
				try{
					// If get fails, jArray stays null and a toast is shown.
					jArray = task.get();
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), "Impossibile caricare i dati dal server", Toast.LENGTH_SHORT).show();
				}

				//if the JSONArray is 'well-formed' and not null, put markers on the map
				try{
					// The last element is the patient, so l counts physiotherapists: 4 elements
					// give 3 markers. An array holding only the patient gives 0 and the no-result
					// toast, while a null array throws here and ends in the invalid-address toast.
					int l = (jArray.length()-1);
					if (l > 0){
						Toast.makeText(getApplicationContext(), "Trovati " + Integer.toString(l)+" fisioterapisti.", Toast.LENGTH_LONG).show();
						// Sized before putMarkers, which writes markers[i] for each index below l.
						markers = new Marker[l];
						putMarkers(jArray);

						// The patient's coordinates and address come from the last element; they
						// centre the map at zoom 12 and place an orange marker.
						JSONObject json_data = jArray.getJSONObject(jArray.length()-1);

						double lat = Double.parseDouble(json_data.getString("lat"));
						double lng = Double.parseDouble(json_data.getString("lon"));
						LatLng MAIN = new LatLng(lat, lng);
				
						String indirizzo = json_data.getString("indirizzo");

						map.moveCamera(CameraUpdateFactory.newLatLng(MAIN));
						map.moveCamera(CameraUpdateFactory.zoomTo(12));
						PAZIENTE = map.addMarker(new MarkerOptions()
						.position(MAIN).title("Paziente")
						.snippet(indirizzo)
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

						//save in PAZIENTE_ID the current 'patient' ID
						PAZIENTE_ID = PAZIENTE.getId();

					}else {
						Toast.makeText(getApplicationContext(), "Nessun fisioterapista corrisponde ai criteri di ricerca.", Toast.LENGTH_LONG).show();
					}
				}catch (Exception e) {
					e.printStackTrace();
					// Any JSON or number error in this block is reported as an invalid patient
					// address.
					Toast.makeText(getApplicationContext(), indirizzo_paziente+ " is an invalid address!", Toast.LENGTH_SHORT).show();
				}
			}
		};

	}

	@Override
	public void onSearchDialogNegativeClick(DialogFragment dialog) {



	}


	//marker clicks keep the default behaviour
	@Override
	public boolean onMarkerClick(Marker marker) {


		// The default handling opens the marker's info window, and a tap on that window is handled
		// in onInfoWindowClick.
		return false;
	}

	//SearchByNameDialog interface implementation
	@Override
	public void onSearchByNameDialogPositiveClick(
			DialogFragment dialog, String nome) {
		
		map.clear();
		String request = "";
		jArray = null;

		// With no patient location to show, the map goes back to the country view computed in
		// onCreate.
		LatLng MAIN = new LatLng(ilat, ilon);

		map.moveCamera(CameraUpdateFactory.newLatLng(MAIN));
		map.moveCamera(CameraUpdateFactory.zoomTo(5));

		try{
			// Only the name is sent, URL-encoded; SearchByNameDialog has already trimmed and
			// lower-cased it.
			URI uri = new URI("http://www.service-host.example/wservice_name.php?nome=" + URLEncoder.encode(nome, "UTF-8"));
			request = uri.toString();         
		}catch(URISyntaxException | UnsupportedEncodingException e){
			e.printStackTrace();
		}

		try{
			db = new DBConnecter(dialog.getActivity());
			db.execute(request);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "Errore di caricamento "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		//the task ends on the UI thread after this method, and its results are read then
		final DBConnecter task = db;
		db.alTermine = new Runnable(){
			@Override
			public void run(){
				try{
					jArray = task.get();
				}catch( Exception e){
					Toast.makeText(getApplicationContext(), "Impossibile caricare i dati dal server", Toast.LENGTH_SHORT).show();
				}

				//no data from the server counts as no result
				int l = (jArray == null) ? 0 : (jArray.length()-1);
				// As in the criteria search, the last element is left out: a response of 2
				// elements yields one marker and the success toast, and 1 element yields none.
				if (l > 0){
					Toast.makeText(getApplicationContext(), "Il fisioterapista che cercavi è stato trovato.", Toast.LENGTH_LONG).show();
					markers = new Marker[l];
					try{
						putMarkers(jArray);
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "Errore in fase caricamento dati", Toast.LENGTH_SHORT).show();
					}    

				}else {
					Toast.makeText(getApplicationContext(), "Nessun fisioterapista corrisponde ai criteri di ricerca.", Toast.LENGTH_LONG).show();
				}
			}
		};


	}

	@Override
	public void onSearchByNameDialogNegativeClick(DialogFragment dialog) {

	}

	//putMarkers is called after JSONObject from db
	//add markers to the map
	public void putMarkers(JSONArray jArray){

		JSONObject json_data = null;
		// mID gets one slot per element, one more than markers, and is recreated on every call, so
		// ids from a previous result are dropped.
		mID = new String[jArray.length()];
		double tlat = 0;
		double tlng = 0;
		try {
			// The loop stops before the last element, which the callers treat as the patient
			// entry; index i is shared by markers, mID and jArray, which keeps onInfoWindowClick's
			// lookup aligned.
			for(int i=0;i<jArray.length()-1;i++){

				json_data = jArray.getJSONObject(i);
				String indirizzo = json_data.getString("indirizzo");
				// Skipped records leave markers[i] and mID[i] null, so later indices still match
				// jArray.
				if (!indirizzo.equals("")){ //checking for not empty address

					String finale = indirizzo + ", " + json_data.getString("citta");
					String name = json_data.getString("nome") + " " + json_data.getString("cognome");
					double lat = Double.parseDouble( json_data.getString("lat") );
					double lng = Double.parseDouble(json_data.getString("lon"));

					//de facto, we do not want to show attivita, just contatta
					String sn = "|CONTATTA|";

					//avoid overlapping: if coordinates are the same as the previous marker, shift them slightly
					if (lat == tlat && lng == tlng){
						// The comparison is only with the previously placed marker, whose possibly
						// shifted position is kept in tlat and tlng. For example, two consecutive
						// records at 45.0, 9.0 put the second marker at 45.0001, 9.0001.
						lat = lat + 0.0001;
						lng = lng + 0.0001;
					}

					markers[i] = map.addMarker(new MarkerOptions()
					.position(new LatLng(lat,lng)).title(name)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
					.snippet(sn));
					mID[i] = markers[i].getId();
					tlat = lat;
					tlng = lng;
					
					}

			}
		} catch (JSONException e) {
			// A JSON error ends the loop, so records after it get no marker.
			e.printStackTrace();
		}
	}

	private class MenuListener implements PopupMenu.OnMenuItemClickListener{

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// Returns true only for the two search items.
			boolean eventHandled = false;
			switch(item.getItemId()){

			case R.id.searchquery:
				showSearchQueryDialog();
				eventHandled = true;
				break;

			case R.id.searchname:
				showSearchQueryDialogByName();
				eventHandled = true;
				break;

			}
			return eventHandled;
		}

	}

	
	
	//functionality to make infowindow clickable
	@Override
	public void onInfoWindowClick(Marker marker) {

		// Scans mID for the tapped marker's id, and the index found is also the record's index in
		// jArray. The patient marker is not in mID, so tapping it opens nothing.
		int pos = -1;
		for (int i=0; i<markers.length; i++){
			if (mID[i] != null && mID[i].equals(marker.getId()))
				pos = i;
		}

		if (pos != -1){
			try{
				// Any error while reading the record is ignored, and no dialog is shown.
				showRiepilogo(jArray.getJSONObject(pos));
			}catch(Exception e){

			}
		}

	}
	
	
	//simple Contatta dialog is started
	void showRiepilogo(JSONObject j){
		FragmentManager fm = getSupportFragmentManager();
		// The record is handed to Contatta, which builds the summary and contact buttons from it.
		Contatta riep = new Contatta(j);
		riep.show(fm, "Riepilog");
	}

}
