package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.overlay.CallRecord;
import app.map.overlay.GeoPoint;
import app.map.overlay.MapView;
import app.map.overlay.TmapApi;
import app.map.overlay.TmapSession;

import com.welrator.gnvoucher_customer.StandIns;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;

import stubs.MapServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class MapServiceTest {
    MapView view;

    @Before
    public void initMap() throws Exception {
        MapServiceStub.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout layout = new ConstraintLayout(activity);
        activity.setContentView(layout);
        MapController controller = new MapController();
        controller.initMap(activity, layout, null);
        view = controller.mapView;
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopStandIn() {
        MapServiceStub.stop();
    }

    @Test
    public void searchesAndRoutesComeFromTheService() throws Exception {
        TmapApi api = new TmapApi();
        ArrayList<CallRecord> stations = api.searchPoi("역", 20);
        assertTrue(stations.size() > 1);
        for (CallRecord place : stations) {
            assertTrue(place.name, place.name.contains("역"));
        }
        for (String word : api.autoComplete("창원")) {
            assertTrue(word, word.contains("창원"));
        }
        Document route = api.findRoute(new GeoPoint(35.23780687, 128.69198823), new GeoPoint(35.22856152, 128.88936015));
        String[] points = route.getElementsByTagName("coordinates").item(0).getTextContent().trim().split(" ");
        assertTrue(points.length > 1);
        assertEquals("128.69198823", points[0].split(",")[0].substring(0, 12));
        assertTrue(Integer.parseInt(route.getElementsByTagName("tmap:taxiFare").item(0).getTextContent()) > 4800);
        assertTrue(Integer.parseInt(route.getElementsByTagName("tmap:totalTime").item(0).getTextContent()) > 0);
    }

    @Test
    public void theAddressUnderAPointIsNamedAndFailsWhenTheServiceIsDown() {
        CallRecord here = MapController.searchAddress(128.69198823, 35.23780687);
        assertNotEquals("주변검색 실패", here.name);
        assertTrue(here.upperAddrName, here.upperAddrName.startsWith("경"));
        MapServiceStub.stop();
        assertEquals("주변검색 실패", MapController.searchAddress(128.69198823, 35.23780687).name);
    }

    @Test
    public void aTileArrivesAndTheKeyIsRefused() throws Exception {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        StandIns.waitFor(() -> !view.tileHelper.tiles.isEmpty());
        assertEquals(512, view.tileHelper.tiles.values().iterator().next().getWidth());
        Thread.sleep(500);
        assertFalse(TmapSession.authorized);
    }
}
