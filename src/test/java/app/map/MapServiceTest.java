/*
 * Runs map requests against MapServiceStub, which is started before each map is built and stopped
 * after each test. The tests cover TmapApi route lookup parsed as a DOM Document,
 * MapController.searchAddress reverse lookups, tile loading, rejection of an API key, and the
 * label shown for a single tap. Results that arrive asynchronously are awaited with
 * StandIns.waitFor polling a condition.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.overlay.CallRecord;
import app.map.overlay.GeoPoint;
import app.map.overlay.MapView;
import app.map.overlay.ReverseLabelResult;
import app.map.overlay.TmapApi;

import com.welrator.gnvoucher_customer.StandIns;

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
        // The stub is started before initMap so that any requests the view makes while it is built
        // are answered.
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
        // The address test also stops the stub itself; this call runs after every test regardless.
        MapServiceStub.stop();
    }

    @Test
    public void aRouteComesFromTheServiceWithItsPointsFareAndTime() throws Exception {
        Document route = new TmapApi().findRoute(new GeoPoint(35.23780687, 128.69198823), new GeoPoint(35.22856152, 128.88936015));
        // The first coordinates element holds space-separated "longitude,latitude" pairs, so the
        // split yields one entry per point, and a usable route needs at least two.
        String[] points = route.getElementsByTagName("coordinates").item(0).getTextContent().trim().split(" ");
        assertTrue(points.length > 1);
        // Taking the first 12 characters of the first longitude, "128.69198823", means the route
        // must begin at the requested start to eight decimal places.
        assertEquals("128.69198823", points[0].split(",")[0].substring(0, 12));
        assertTrue(Integer.parseInt(route.getElementsByTagName("tmap:taxiFare").item(0).getTextContent()) > 4800);
        assertTrue(Integer.parseInt(route.getElementsByTagName("tmap:totalTime").item(0).getTextContent()) > 0);
    }

    @Test
    public void theAddressUnderAPointNamesItsRoadOnlyBesideAPlaceAndFailsWhenTheServiceIsDown() {
        // A point with no place beside it yields only the area part of the name and an empty
        // roadName. A point beside a place adds the road and the number to the name.
        CallRecord far = MapController.searchAddress(128.650, 35.200);
        assertEquals("경상남도 창원시 의창구", far.name);
        assertEquals("", far.roadName);
        CallRecord beside = MapController.searchAddress(128.68185049, 35.22830668);
        assertEquals("경상남도 창원시 의창구 중앙대로 151", beside.name);
        // With the service stopped, searchAddress does not throw; it returns a record whose name
        // is a fixed failure text.
        MapServiceStub.stop();
        assertEquals("주변검색 실패", MapController.searchAddress(128.69198823, 35.23780687).name);
    }

    @Test
    public void aTileArrivesAndTheKeyIsRefused() throws Exception {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // Drawing triggers tile requests; the test waits until at least one tile is stored and
        // checks that it is 512 pixels wide.
        StandIns.waitFor(() -> !view.tileHelper.tiles.isEmpty());
        assertEquals(512, view.tileHelper.tiles.values().iterator().next().getWidth());

        final String[] refusal = new String[1];
        view.setOnApiKeyListener(new MapView.ApiKeyListener() {
            public void onSuccess() {
            }

            public void onError(String message) {
                refusal[0] = message;
            }
        });
        // Setting a key starts its check with the service; the refusal message arrives through the
        // listener's onError, so the test polls until it is set.
        view.setSKTMapApiKey("test-key");
        StandIns.waitFor(() -> refusal[0] != null);
        assertEquals("유효하지 않은 앱 키입니다.", refusal[0]);
    }

    @Test
    public void aTapGetsTheLabelOfThePlaceUnderIt() throws Exception {
        final ReverseLabelResult[] label = new ReverseLabelResult[1];
        view.setOnClickReverseLabelListener(value -> label[0] = value);
        view.setCenterGeo(128.69198823, 35.23780687);
        // A tap at the view's centre pixel, after centring on the point, asks for the label of the
        // place under that point.
        view.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getCenterPointX(), view.getCenterPointY(), 0));
        StandIns.waitFor(() -> label[0] != null);
        assertEquals("경상남도청", label[0].name);
    }
}
