/*
 * Robolectric tests that drive MainFisioActivity as a user would, then check the toasts and the
 * markers, camera target and zoom that GoogleMap records. The ServizioWeb server starts once for
 * the class and is set as the JVM's HTTP proxy, so every request the app makes reaches it.
 * Geocoder is shadowed by GeocoderItalia. Each test gets a fresh activity from avvia. cerca and
 * cercaPerNome fill a search dialog and press OK, and premiEAttendi idles the main looper until
 * the activity's db task has finished. titoli and marker then read the results back from the map.
 */
package tesi.fisio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import servizio.ServizioWeb;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainFisioActivityTest.GeocoderItalia.class)
public class MainFisioActivityTest {

	//the geocoder of this machine answers for "Italy" alone
	@Implements(Geocoder.class)
	public static class GeocoderItalia {
		@Implementation
		protected List<Address> getFromLocationName(String nome, int max) {
			Address italia = new Address(Locale.ITALY);
			italia.setLatitude(41.87);
			italia.setLongitude(12.57);
			// 41.87, 12.57 is the first camera target that avvioMostraLaMappaSullItalia expects.
			// Any other name, such as a street address, gets an empty list.
			return nome.equals("Italy") ? Collections.singletonList(italia) : new ArrayList<Address>();
		}
	}

	static HttpServer servizio;
	ActivityController<MainFisioActivity> controllo;
	MainFisioActivity a;
	GoogleMap map;

	//the stand-in web service on this machine, as the HTTP proxy of the app's host name
	@BeforeClass
	public static void avviaServizio() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below for the proxy
		// setting.
		servizio = ServizioWeb.avvia(0);
		// With these properties, http URLs opened through java.net.URL connect to this server
		// whatever their host, so the app's host name never has to resolve.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + servizio.getAddress().getPort());
	}

	@AfterClass
	public static void fermaServizio() {
		servizio.stop(0);
	}

	@Before
	public void avvia() {
		// setup() takes the activity through create, start, resume and visible, so its map
		// fragment and listeners exist before the lookup below.
		controllo = Robolectric.buildActivity(MainFisioActivity.class).setup();
		a = controllo.get();
		map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static void idle() {
		// Runs what is queued on the main looper, such as the fragment transactions that show or
		// remove dialogs and the AsyncTask's completion callback.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Dialog dialogo(String tag) {
		idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		// A dismissed dialog's fragment is removed, so null here is how tests see that a dialog
		// closed.
		return d == null ? null : d.getDialog();
	}

	//the click returns at once, and the answer of the web service is shown when it comes
	void premiEAttendi(Dialog d, int ok) {
		int mostrati = ShadowToast.shownToastCount();
		d.findViewById(ok).performClick();
		// An unchanged toast count right after the click shows that the click handler does not
		// show the result synchronously.
		assertEquals(mostrati, ShadowToast.shownToastCount());
		// AsyncTask sets FINISHED only after onPostExecute or onCancelled has run, so alTermine's
		// work is done when this loop ends. a.db must be the task this click started, or the loop
		// stops at once.
		while (a.db.getStatus() != AsyncTask.Status.FINISHED)
			idle();
	}

	//fills SearchDialog as a user would and presses OK
	Dialog cerca(String indirizzo, boolean ambulatoriale, boolean domiciliare, int macro) {
		a.showSearchQueryDialog();
		Dialog d = dialogo("Query Search");
		((TextView) d.findViewById(R.id.address)).setText(indirizzo);
		((CheckBox) d.findViewById(R.id.ambulatoriale)).setChecked(ambulatoriale);
		((CheckBox) d.findViewById(R.id.domiciliare)).setChecked(domiciliare);
		((Spinner) d.findViewById(R.id.spinnermacro)).setSelection(macro);
		// Lets posted work from the changes above, such as the spinner's selection event, run
		// before OK is pressed.
		idle();
		premiEAttendi(d, R.id.okbutton);
		return d;
	}

	void cercaPerNome(String nome) {
		a.showSearchQueryDialogByName();
		Dialog d = dialogo("Query Search by Name");
		((TextView) d.findViewById(R.id.fisioname)).setText(nome);
		premiEAttendi(d, R.id.okbuttonbyname);
	}

	List<String> titoli() {
		List<String> titoli = new ArrayList<String>();
		for (Marker m : map.markers)
			titoli.add(m.options.title);
		return titoli;
	}

	Marker marker(String titolo) {
		// indexOf gives -1 for a title no marker has, so an absent title fails with
		// IndexOutOfBoundsException. With duplicate titles, the first marker wins.
		return map.markers.get(titoli().indexOf(titolo));
	}

	@Test
	public void avvioMostraLaMappaSullItalia() {
		assertNotNull(a.getFragmentManager().findFragmentById(R.id.map).getView());
		assertSame(a, map.markerClickListener);
		assertSame(a, map.infoWindowClickListener);
		// The starting target is GeocoderItalia's answer for "Italy", and the starting zoom is 5.
		assertEquals(41.87, map.target.latitude, 0);
		assertEquals(12.57, map.target.longitude, 0);
		assertEquals(5, map.zoom, 0);
	}

	@Test
	public void ilMenuDiRicercaApreIDueDialoghi() {
		shadowOf(a).clickMenuItem(R.id.action_search);
		idle();
		assertEquals(2, a.popup.getMenu().size());
		a.popup.getMenu().performIdentifierAction(R.id.searchquery, 0);
		assertTrue(dialogo("Query Search").isShowing());
		a.popup.getMenu().performIdentifierAction(R.id.searchname, 0);
		assertTrue(dialogo("Query Search by Name").isShowing());
	}

	@Test
	public void ricercaPerCriteri() {
		Spinner macro = (Spinner) cerca("Corso della Repubblica 1, Forlì", true, false, 2).findViewById(R.id.spinnermacro);
		TextView riga = (TextView) macro.getAdapter().getDropDownView(2, null, macro).findViewById(R.id.macroname);
		assertEquals("ORTOPEDICA", riga.getText().toString());
		// The count covers every physiotherapist returned, whether or not it gets a place on the
		// map.
		assertEquals("Trovati 3 fisioterapisti.", ShadowToast.getTextOfLatestToast());
		//Anna Neri has no address: no marker
		assertEquals(List.of("Mario Rossi", "Elena Russo", "Paziente"), titoli());
		// 210 and 30 are the azure and orange hues: azure marks a physiotherapist, orange the
		// patient.
		assertEquals(210, marker("Mario Rossi").options.icon.hue, 0);
		Marker paziente = marker("Paziente");
		assertEquals(30, paziente.options.icon.hue, 0);
		assertEquals("Corso della Repubblica 1, Forlì", paziente.options.snippet);
		// assertSame checks that the camera moves to the very LatLng object of the patient's
		// marker, and the zoom becomes 12 instead of the starting 5.
		assertSame(paziente.options.position, map.target);
		assertEquals(44.2227, map.target.latitude, 0);
		assertEquals(12, map.zoom, 0);
	}

	@Test
	public void leCaselleDannoLAttivita() {
		// i picks the two checkboxes: 0 neither, 1 ambulatoriale only, 2 domiciliare only, 3 both.
		// Neither and both give the same 8.
		int[] trovati = {8, 6, 5, 8};
		for (int i = 0; i < 4; i++) {
			cerca("Via Irnerio 5, Bologna", i % 2 == 1, i >= 2, 0);
			assertEquals("Trovati " + trovati[i] + " fisioterapisti.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void ricercaPerCriteriSenzaRisultato() {
		cerca("Via Irnerio 5, Bologna", true, false, 1);
		assertEquals("Nessun fisioterapista corrisponde ai criteri di ricerca.", ShadowToast.getTextOfLatestToast());
		cerca("Via Garibaldi 1, Pisa", false, false, 0);
		assertEquals("Via Garibaldi 1, Pisa is an invalid address!", ShadowToast.getTextOfLatestToast());
		// Port 1 makes the connection fail, so DBConnecter cancels itself and the app shows its
		// error toast. finally restores the server's port even if cerca throws, so later tests
		// still reach it.
		System.setProperty("http.proxyPort", "1");
		try {
			cerca("Via Irnerio 5, Bologna", false, false, 0);
		} finally {
			System.setProperty("http.proxyPort", "" + servizio.getAddress().getPort());
		}
		assertTrue(ShadowToast.showedToast("Impossibile caricare i dati dal server"));
		assertTrue(map.markers.isEmpty());
	}

	@Test
	public void annullaChiudeIlDialogo() {
		a.showSearchQueryDialog();
		Dialog d = dialogo("Query Search");
		((TextView) d.findViewById(R.id.address)).setText("Via Irnerio 5, Bologna");
		d.findViewById(R.id.cancelbutton).performClick();
		assertNull(dialogo("Query Search"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void ricercaPerNome() {
		// The service compares the query with lowercased stored names, so finding "Mario Rossi"
		// relies on the query reaching it in lower case.
		cercaPerNome("Mario Rossi");
		assertEquals("Il fisioterapista che cercavi è stato trovato.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Mario Rossi"), titoli());
		cercaPerNome("Pinco Pallino");
		assertEquals("Nessun fisioterapista corrisponde ai criteri di ricerca.", ShadowToast.getTextOfLatestToast());
		assertTrue(map.markers.isEmpty());
	}

	/**
	 * Simulates a tap on a marker's info window. It returns null when that marker opens no
	 * Riepilog dialog, as for the patient.
	 */
	String riepilogo(String titolo) {
		map.infoWindowClickListener.onInfoWindowClick(marker(titolo));
		Dialog d = dialogo("Riepilog");
		return d == null ? null : ((TextView) d.findViewById(R.id.riepilogo)).getText().toString();
	}

	@Test
	public void riepilogoDelFisioterapista() {
		cerca("Via Irnerio 5, Bologna", false, false, 0);
		assertNull(riepilogo("Paziente"));
		assertEquals("Mario Rossi\n\nIscrizione Albo AIFI n. 4521\n\nEsperto in fisioterapia ORTOPEDICA\n\n"
				+ "Indirizzo: Via Indipendenza 12, Bologna\nAttività: Studio Professionale\n"
				+ "e-mail: mario.rossi@example.it\nTel: 051 234567\nWebsite: www.rossifisio.example.it",
				riepilogo("Mario Rossi"));
		String bianchi = riepilogo("Giulia Bianchi");
		assertTrue(bianchi.startsWith("Giulia Bianchi\n\nEsperto in fisioterapia NEUROLOGICA"));
		assertTrue(bianchi.endsWith("Attività: Domiciliare\ne-mail: giulia.bianchi@example.it\nTel: 051 765432"));
		String verdi = riepilogo("Luca Verdi");
		assertTrue(verdi.contains("Iscrizione Albo AIFI n. 3310"));
		assertTrue(verdi.endsWith("Attività: Studio Professionale, Domiciliare\ne-mail: luca.verdi@example.it\nTel: 051 111222"));
		//turning the device re-creates the dialog with the same physiotherapist
		a = controllo.recreate().get();
		// recreate() builds a new activity instance, which is why a was reassigned; dialogo looks
		// the fragment up in the new one.
		assertEquals(verdi, ((TextView) dialogo("Riepilog").findViewById(R.id.riepilogo)).getText().toString());
	}

	@Test
	public void contattaEChiama() {
		cercaPerNome("rossi");
		riepilogo("Mario Rossi");
		dialogo("Riepilog").findViewById(R.id.contatta).performClick();
		Intent scelta = shadowOf(a).getNextStartedActivity();
		// The e-mail intent goes out wrapped in a chooser and is found under EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent email = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"mario.rossi@example.it"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Both buttons dismiss the dialog after starting their intent.
		assertNull(dialogo("Riepilog"));
		riepilogo("Mario Rossi");
		dialogo("Riepilog").findViewById(R.id.call).performClick();
		Intent chiamata = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		// The phone number goes into the tel: URI exactly as stored, space included.
		assertEquals("tel:051 234567", chiamata.getDataString());
		assertNull(dialogo("Riepilog"));
	}
}
