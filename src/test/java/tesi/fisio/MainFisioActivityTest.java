package tesi.fisio;

import static org.junit.Assert.*;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
			return nome.equals("Italy") ? Collections.singletonList(italia) : new ArrayList<Address>();
		}
	}

	MainFisioActivity a;
	GoogleMap map;

	@Before
	public void avvia() {
		a = Robolectric.buildActivity(MainFisioActivity.class).setup().get();
		map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void avvioMostraLaMappaSullItalia() {
		assertNotNull(a.getFragmentManager().findFragmentById(R.id.map).getView());
		assertSame(a, map.markerClickListener);
		assertSame(a, map.infoWindowClickListener);
		assertEquals(41.87, map.target.latitude, 0);
		assertEquals(12.57, map.target.longitude, 0);
		assertEquals(5, map.zoom, 0);
	}
}
