/*
 * Exercises MapController and its MapView under Robolectric with native graphics. Each test builds
 * a fresh activity, hosts the map in a ConstraintLayout and waits until the zoom settles at 17.
 * The tests then check geometry by projecting GeoPoints to pixels with toPixelXFromLon and
 * toPixelY. They render the view into a bitmap to compare pixel colours, and they drive touch
 * callbacks directly. The zoom animation runs on view.animationThread, so the settle helper polls
 * rather than idling the looper.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.overlay.CallRecord;
import app.map.overlay.CoordLevel;
import app.map.overlay.GeoPoint;
import app.map.overlay.MapView;
import app.map.overlay.PathData;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The qualifiers fix the screen at 400x700 dp at mdpi, so the view is 400x700 pixels and the
 * double-tap point (200, 350) below is its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class MapControllerTest {

    /**
     * Three nearby points used as a route's start, its middle and its end.
     */
    static final GeoPoint START = new GeoPoint(37.5665, 126.9780);
    static final GeoPoint PASS = new GeoPoint(37.5672, 126.9788);
    static final GeoPoint ARRIVE = new GeoPoint(37.5660, 126.9796);

    ConstraintLayout layout;
    MapController controller;
    MapView view;

    @Before
    public void initMap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ConstraintLayout(activity);
        activity.setContentView(layout);
        controller = new MapController();
        // The third argument is null; the view is created and added to the layout by initMap
        // itself.
        controller.initMap(activity, layout, null);
        view = controller.mapView;
        // Idling the main looper runs the posted layout passes, so the view has a non-zero size
        // before any test projects points.
        shadowOf(Looper.getMainLooper()).idle();
        settle(17);
    }

    /** Waits for the zoom animation to end on level. */
    void settle(int level) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds. It stops once getZoom and
        // the zoom field both equal level and no animation worker is left; the final assert fails
        // if that never happens.
        for (int i = 0; i < 100 && (view.getZoom() != level || view.zoom != level || view.animationThread.worker != null); i++) {
            Thread.sleep(50);
        }
        assertEquals(level, view.zoom, 0f);
    }

    @Test
    public void initMapBuildsTheViewAndSetZoomLevelSettles() throws Exception {
        assertSame(layout, view.getParent());
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        assertNotNull(view.poweredByBitmap);
        // Setting zoom 12 must settle exactly. Setting 25 must settle at getMaximumShownMapZoom
        // instead, so requests above the maximum are clamped rather than refused.
        view.setZoomLevel(12);
        settle(12);
        view.setZoomLevel(25);
        settle(view.getMaximumShownMapZoom());
    }

    @Test
    public void setCenterThenGetCenterPoint() {
        controller.setCenter(129.0756, 35.1796);
        GeoPoint center = controller.getCenterPoint();
        assertEquals(35.1796, center.latitude, 1e-9);
        assertEquals(129.0756, center.longitude, 1e-9);
    }

    @Test
    public void computeFitZoomGivesTheMiddleAndALevelShowingBoth() {
        GeoPoint a = new GeoPoint(37.5665, 126.9780);
        GeoPoint b = new GeoPoint(37.5500, 127.0000);
        // computeFitZoom must return the arithmetic midpoint of the two points and a level
        // strictly between the shown minimum and maximum.
        CoordLevel fit = view.computeFitZoom(new ArrayList<GeoPoint>(Arrays.asList(a, b)));
        assertEquals((a.latitude + b.latitude) / 2, fit.coord.latitude, 1e-9);
        assertEquals((a.longitude + b.longitude) / 2, fit.coord.longitude, 1e-9);
        assertTrue(fit.level > view.getMinimumShownMapZoom() && fit.level < view.getMaximumShownMapZoom());
        // The zoom field and the centre are set directly, without animation, so that the
        // projection at once uses the fitted level. Both points must then land inside the view's
        // pixel bounds.
        view.zoom = fit.level;
        view.setCenterGeo(fit.coord.longitude, fit.coord.latitude);
        for (GeoPoint p : Arrays.asList(a, b)) {
            int x = view.toPixelXFromLon(p.longitude, p.latitude);
            int y = view.toPixelY(p.longitude, p.latitude);
            // The message carries the projected x,y pair so that a failure shows which point fell
            // outside.
            assertTrue(x + "," + y, x >= 0 && x < view.getWidth() && y >= 0 && y < view.getHeight());
        }
    }

    @Test
    public void routeIsDrawnBetweenTheStartAndArrivalIcons() throws Exception {
        PathData route = new PathData();
        route.points.addAll(Arrays.asList(START, PASS, ARRIVE));
        controller.setRoute(route);
        controller.setCenter(PASS.longitude, PASS.latitude);
        // updateMarker places the moving marker away from the route points, so its pixel can be
        // checked without overlapping the icons.
        controller.updateMarker(126.9790, 37.5677);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The rendered frame is written to target/map-route.png for inspection; this throws if the
        // target directory does not exist.
        FileOutputStream stream = new FileOutputStream("target/map-route.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();

        int[] s = pixel(START);
        int[] p = pixel(PASS);
        int[] e = pixel(ARRIVE);
        // the line, halfway between the pass point and the arrival
        assertEquals(route.color, shot.getPixel((p[0] + e[0]) / 2, (p[1] + e[1]) / 2));
        // each icon stands with its foot on its end of the line
        Bitmap startIcon = controller.startIcon;
        Bitmap arriveIcon = controller.arriveIcon;
        // Half an icon's height above its point must match the icon's own centre pixel. That holds
        // only if the icon is drawn with its bottom centre on the point, which is what the
        // existing comment calls its foot.
        assertEquals(startIcon.getPixel(startIcon.getWidth() / 2, startIcon.getHeight() / 2),
                shot.getPixel(s[0], s[1] - startIcon.getHeight() / 2));
        assertEquals(arriveIcon.getPixel(arriveIcon.getWidth() / 2, arriveIcon.getHeight() / 2),
                shot.getPixel(e[0], e[1] - arriveIcon.getHeight() / 2));
        // the taxi marker is centred on its point
        int[] m = pixel(new GeoPoint(37.5677, 126.9790));
        Bitmap move = controller.moveIcon;
        // Unlike the end icons, the moving marker's centre pixel must sit exactly on the projected
        // point.
        assertEquals(move.getPixel(move.getWidth() / 2, move.getHeight() / 2), shot.getPixel(m[0], m[1]));
    }

    @Test
    public void aSelectedMarkerShowsItsLabelInTheBubble() {
        controller.updateMarker(PASS.longitude, PASS.latitude);
        // Selecting the marker found by its label makes the next draw fill the info window's title
        // with that label.
        view.getMarker("택시").selected = true;
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("택시", view.infoWindowOverlay.title.getText().toString());
    }

    @Test
    public void aTapSkipsAPlaceWhoseCoordinatesDoNotParse() {
        CallRecord blank = new CallRecord();
        // Empty coordinate strings cannot be parsed as numbers, so findMarkersNear must skip this
        // record rather than fail. Only the parseable record at the tapped pixel is returned.
        blank.latitude = "";
        blank.longitude = "";
        CallRecord place = new CallRecord();
        place.latitude = "" + PASS.latitude;
        place.longitude = "" + PASS.longitude;
        view.poiOverlay.markers.addAll(Arrays.asList(blank, place));
        controller.setCenter(PASS.longitude, PASS.latitude);
        int[] p = pixel(PASS);
        assertEquals(Collections.singletonList(place), view.poiOverlay.findMarkersNear(new PointF(p[0], p[1])));
    }

    @Test
    public void userScrollAndZoomTurnedOnLetADoubleTapZoomIn() throws Exception {
        // Double taps zoom in only while user scroll and zoom are enabled; one tap at the centre
        // must raise the level from 17 to exactly 18.
        view.setUserScrollZoomEnable(true);
        view.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 350, 0));
        settle(18);
    }

    @Test
    public void aTouchThatStopsAFlingEndsIt() {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 350, 0);
        // A fast leftward fling (x velocity 5000) starts the flinging state; the next ACTION_DOWN
        // must clear it.
        view.onFling(down, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 350, 0), 5000, 0);
        view.onTouchEvent(down);
        assertFalse(view.flinging);
    }

    @Test
    public void detachingTheViewStopsTheCompassSensors() {
        // The shadow sensor manager needs both sensors registered, or compass mode would have
        // nothing to listen to.
        ShadowSensorManager sensors = shadowOf(view.sensorManager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        view.setCompassMode(true);
        // Removing the view from the layout detaches it from the window, and detaching must
        // unregister the view as a sensor listener.
        layout.removeView(view);
        assertFalse(sensors.hasListener(view));
    }

    /**
     * Projects a point to {x, y} view pixels at the current zoom and centre.
     */
    int[] pixel(GeoPoint point) {
        return new int[] { view.toPixelXFromLon(point.longitude, point.latitude), view.toPixelY(point.longitude, point.latitude) };
    }
}
