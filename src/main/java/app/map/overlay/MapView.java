/*
 * A map widget built on GLSurfaceView that shows tiles, pans, zooms and rotates them from touch
 * and compass input, and draws marker, route, traffic and logo layers on top. Construction reads
 * an asset properties file, sets up process-wide session and auth state once, and builds a
 * TileCache and a TileOverlay that share one TileExecutor. onTouchEvent handles pinch itself
 * through the fields of scaleDetector and passes other events to a GestureDetector, whose scroll
 * and fling callbacks reach moveCenter. moveCenter changes centerLat and centerLon under drawLock,
 * and onDraw takes the same lock while it snapshots them into a TileOverlay.RenderState, draws
 * tiles, then layers, then the logo. Points convert between screen pixels and geographic
 * coordinates through mapCore tile space at the rounded zoom, rotated by the cached rotationSin
 * and rotationCos.
 */
package app.map.overlay;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends GLSurfaceView implements MapAnimator.RotationSource, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ApiErrorCallback.Listener, SensorEventListener, SurfaceHolder.Callback {

    /**
     * Tile URLs are read from the config asset on every construction; refreshMapSource picks
     * sslTileUrl when httpsMode is on and mapTileUrl otherwise.
     */
    public static String mapTileUrl;
    public static String sslTileUrl;
    /**
     * Both are static, so they are shared by every MapView and setScrollAnimation overwrites them.
     * onFling divides the drag distance by scrollSpeed and uses scrollDuration as its step count.
     */
    public static int scrollSpeed = 5;
    public static int scrollDuration = 60;

    /**
     * Chooses where drawLogo places the logo horizontally; the logo always sits on the bottom
     * edge.
     */
    public enum LogoPosition {
        POSITION_BOTTOMLEFT,
        POSITION_BOTTOMMIDDLE,
        POSITION_BOTTOMRIGHT
    }

    /**
     * Opens properties/config.properties from assets and returns it as Properties, or null when
     * the asset cannot be read; the stream is closed in finally whether or not loading succeeded.
     */
    public static Properties loadConfig(Context context) {

        InputStream is = null;

        try {
            is = context.getAssets().open("properties/config.properties");
            Properties prop = new Properties();

            prop.load(is);
            return prop;

        } catch (IOException e) {
            Log.e("IOException occur", e.toString());
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("IOException occur", e.toString());
                }
            }
        }

    }


    /**
     * Exposed through getSlideTiles and emptied when setSlideMode(false) is called.
     */
    public ArrayList<TileOverlay.Projection> slideTiles = new ArrayList<>();
    /**
     * Copied into each frame's RenderState in onDraw.
     */
    public boolean slideMode = false;


    public interface MarkerClickListener {
    }

    public interface CalloutRightButtonListener {
        public void onCalloutRightButtonClick(MapMarker marker);
    }

    /** What AppKeyAuthTask reports: "OK" or the reason the key was refused. */
    public interface MessageCallback {
        void onMessage(String value);
    }

    public interface ReverseLabelHandler {
        MapView getInstance();
    }

    public interface TrafficCallback {
        void onTraffic(ArrayList<PathData> value);
    }

    public interface LongClickListener {
        public void onLongClick(ArrayList<MapMarker> pmarkers, ArrayList<CallRecord> poiMarkers, GeoPoint point);
    }

    public interface ReverseLabelClickListener {
        public void onResult(ReverseLabelResult value);
    }

    /**
     * onTouchEvent calls onMapPress on ACTION_DOWN and onMapClick on ACTION_UP, passing the
     * info-window markers under the finger, the POI markers near it, its geographic point and its
     * pixel position; the boolean result is not read.
     */
    public interface MapClickListener {
        public boolean onMapClick(ArrayList<MapMarker> pmarkers, ArrayList<CallRecord> poiMarkers, GeoPoint point, PointF mapPos);

        public boolean onMapPress(ArrayList<MapMarker> pmarkers, ArrayList<CallRecord> poiMarkers, GeoPoint point, PointF mapPos);
    }

    /**
     * setSKTMapApiKey calls onSuccess when the auth task reports "OK" and onError with the
     * reported text otherwise.
     */
    public interface ApiKeyListener {
        public void onError(String response);

        public void onSuccess();
    }

    /**
     * Fired when a drag ends: right away on ACTION_UP, or, with animated scrolling, after a 400 ms
     * quiet period or when a fling finishes.
     */
    public interface ScrollDisableListener {
        void onDisableScroll(float zoomLevel, GeoPoint centerPoint);
    }

    /**
     * Fired on every ACTION_MOVE with the current level and centre.
     */
    public interface ScrollEnableListener {
        void onEnableScroll(float zoomLevel, GeoPoint centerPoint);
    }

    /** Told the level and centre when a zoom animation ends; nothing in the app sets one. */
    public interface ZoomHandler {
        void zoomTo(float zoomLevel, GeoPoint centerPoint);
    }

    public ZoomHandler zoomHandler;

    public Context context = null;
    public TileCache tileHelper = null;
    public boolean appInactive = false;
    /**
     * Fractional zoom level. getZoom rounds it, getZoomLevel takes its ceiling, and getTileSize
     * turns the fraction into a tile pixel scale.
     */
    public float zoom = 15f;
    /**
     * Centre and location start at the same fixed coordinate until set.
     */
    public double centerLat = 37.566474, centerLon = 126.985022, locationLat = 37.566474, locationLon = 126.985022;
    /**
     * Degrees. Every coordinate conversion reads rotationSin and rotationCos rather than this
     * value, so applyRotation must be used to change all three together.
     */
    public float rotation = 0f;
    public float rotationSin = 0f;
    public float rotationCos = 1f;
    /**
     * 1 puts the map centre at 3/4 of the view height (see getCenterPointY); any other value uses
     * half the height.
     */
    public int mapPosition = 0;

    public MapConfig map = null;
    public TmapSession mapCore = null;
    /**
     * Kept sorted by ascending order value through addLayer, and drawn in list order by
     * drawOverlays, so higher orders paint on top.
     */
    public List<MapOverlay> layers = new ArrayList<MapOverlay>();
    /**
     * Order value for each layer, read by addLayer to find each new layer's insert position.
     */
    public Map<MapOverlay, Float> layerOrder = new HashMap<MapOverlay, Float>();
    public Handler handler = new Handler();
    public MapAnimator animationThread = null;
    public LocationUpdater trackingThread = null;
    /**
     * Zoom at the start of the current pinch. zoomByScale adds its delta to this value, and
     * setZoomInternal rescales the centre when the new zoom is below it.
     */
    public float baseZoom = 0;
    public float initZoom = 0;
    public float nearZoom = 0;
    public GestureDetector gestureDetector = null;
    /**
     * Holds pinch state (scaling, startDistance, scale, midPoint) and reflective MotionEvent
     * accessors that onTouchEvent reads and writes directly.
     */
    public ApiErrorCallback scaleDetector = null;

    public Overlay iconOverlay = null;
    public ScreenOverlay screenOverlay = null;

    public RouteOverlay routeOverlay = null;
    public TrafficOverlay trafficOverlay = null;
    public InfoWindowOverlay infoWindowOverlay = null;
    public MarkerOverlay poiOverlay = null;
    public PathOverlay pathOverlay = null;

    public DisplayMetrics metrics = null;

    public int screenOrientation = 0;
    public boolean compassMode = false;
    public int mapType = 0;
    /**
     * 2 is the default and the value setHttpsMode resets it to.
     */
    public int tileType = 2;
    public Bitmap emptyBitmap = null;
    public Bitmap poweredByBitmap = null;
    /**
     * Set by zoomByScale during a pinch and cleared when a pointer lifts; onSingleTapUp consumes
     * it to tell a pinch release from a real tap.
     */
    public boolean pinchActive = false;
    /**
     * Set by onSingleTapUp when a tap came while a pinch was active, so onSingleTapConfirmed
     * delivers that tap to infoWindowOverlay later.
     */
    public boolean suppressTap = false;

    public MapRenderer renderer;
    public TileOverlay tileDrawer = null;

    /**
     * 0 normal, 1 after a frame was skipped while the app was in the background, 2 after the first
     * frame back has posted one extra redraw.
     */
    public int redrawState = 0;

    /**
     * Largest AT_MOST height seen by onMeasure; a later, smaller AT_MOST limit does not shrink the
     * view below it.
     */
    public int measuredHeight = 0;
    /**
     * Blocks drag panning, pinch zoom and double-tap zoom, and stops the view from asking its
     * parent not to intercept touches.
     */
    public boolean userZoomDisabled = false;
    public boolean httpsMode = false;

    public LogoPosition logoPosition = LogoPosition.POSITION_BOTTOMRIGHT;

    public TileExecutor executor = null;
    public boolean clusteringEnabled = false;
    public Bitmap clusteringIcon = null;
    public Bitmap defaultIcon = null;

    public SensorManager sensorManager = null;

    /**
     * Insertion-ordered; getAllMarkerItem2 and onSingleTapUp cast every value to TextFlagItem, so
     * only that type should be stored here.
     */
    public Map<String, MarkerItem> overlayMap = new LinkedHashMap<String, MarkerItem>();
    /**
     * Emptied in onDetachedFromWindow; drawOverlays iterates it under its own monitor.
     */
    public final CopyOnWriteArrayList<MarkerItem> overlays = new CopyOnWriteArrayList<MarkerItem>();

    //*************************경로가 그려지는 캔버스 레이어*************************

    public Bitmap sharedBitmap;
    /**
     * The front bitmap and canvas back portrait layouts (width below height) and the back pair
     * back landscape ones; onLayout points activeCanvas and sharedBitmap at the pair for the
     * current shape, and getCaptureImage draws into it.
     */
    public Bitmap backBitmap;
    public Bitmap frontBitmap;
    public Canvas activeCanvas;
    public Canvas frontCanvas;
    public Canvas backCanvas;

    /**
     * Last sizes each buffer was laid out at; a buffer is rescaled only when its size changes.
     */
    public int frontWidth = 0;
    public int frontHeight = 0;
    public int backWidth = 0;
    public int backHeight = 0;

    /**
     * Reset to -1 on each ACTION_DOWN and set to 0 by setZoomLevel; onDraw copies it into
     * RenderState for the tile drawer.
     */
    public int drawMode = -1;
    public int lastDrawMode = -1;

    /**
     * Half the display density, never below 1: a 3.0 display gives 1.5, a 1.5 display gives 0.75
     * and is raised to 1. Scales asset bitmaps and the fit-zoom margin.
     */
    public float density = 0;
    /**
     * Tile size multiplier from horizontal dpi, in steps of 0.5 and at least 1; see the
     * calculation in setInitMap.
     */
    public float tileScale = 1f;

    /**
     * Ensures setRenderer runs only once, since GLSurfaceView rejects a second call.
     */
    public boolean rendererSet = false;
    /**
     * Guards the centre: moveCenter writes it and onDraw reads it under this lock.
     */
    public Object drawLock = new Object();

    /**
     * 트래픽 정보 영역
     */
    public boolean trafficActive = false;
    /**
     * Zoom at the last traffic request; 0 means none, which forces a request on the next
     * requestTrafficUpdate.
     */
    public float lastTrafficZoom = 0;
    public GeoPoint trafficTopLeft = null;
    public GeoPoint trafficBottomRight = null;

    /**
     * 0 idle, 1 one finger down, 3 a second pointer was seen during this gesture. Only state 1
     * lets onScroll pan, and state 3 suppresses reverse-label lookups and the compass reset on
     * release.
     */
    public int touchState = 0;
    /**
     * Time of the last ACTION_UP with animated scrolling; the delayed scroll-end check and the
     * fling worker compare against it.
     */
    public long lastTouchTime = 0;
    /**
     * 0,0 means no earlier move sample in this gesture, so the first ACTION_MOVE records a
     * position without computing a delta.
     */
    public float lastTouchX = 0;
    public float lastTouchY = 0;
    /**
     * Last per-move finger delta, previous minus current, so a leftward drag gives positive
     * flingDx; onFling uses it to set the fling direction and minimum speed.
     */
    public float flingDx = 0;
    public float flingDy = 0;
    /**
     * Current fling worker. flingCancelled ends its loop, and flinging stays true while it runs so
     * the delayed scroll-end check does not fire mid-fling.
     */
    public Thread flingThread = null;
    public boolean flingCancelled = false;
    public boolean multiTouch = false;
    public boolean flinging = false;

    /**
     * Gravity array from the previous sensor event, compared with the current one to see whether
     * the device moved.
     */
    public float[] prevGravity = new float[]{0, 0, 0};
    public float prevAzimuth = 0;
    /**
     * Minimum azimuth change, in degrees, that rotates the map in compass mode; onSensorChanged
     * adapts it between 10 and 20.
     */
    public int azimuthThreshold = 10;
    /**
     * Latest copies of accelerometer and magnetometer readings; both must be present before an
     * azimuth is computed.
     */
    public float[] gravityValues = null;
    public float[] magneticValues = null;

    public int locationMarkerState = 0;
    public int locationMarkerAniCount = 0;

    /**
     * When true, drags end through the 400 ms delayed check and flings start an animated glide;
     * setScrollAnimation sets it.
     */
    public boolean scrollAnimated = false;

    public MapClickListener clickListener;
    public CalloutRightButtonListener calloutListener;
    public ScrollEnableListener enableScrollListener;
    public ScrollDisableListener disableScrollListener;
    public ReverseLabelClickListener reverseLabelListener;
    public ApiKeyListener apiKeyListener;
    public MarkerClickListener markerClickListener;
    public LongClickListener longClickListener;

    public MapView(Context con) {

        super(con);

        setInitMap(con);

    }

    /**
     * Runs once per view. The order matters: tileDrawer must exist before refreshMapSource writes
     * to it, and the map config it creates must exist before updateMinZoom writes minZoom.
     */
    private void setInitMap(Context con) {
        this.context = con;

        new ScreenStateReceiver(this);

        SurfaceHolder mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);

        setFocusable(true);


        // API 28 and later start in HTTPS mode, so refreshMapSource picks sslTileUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.httpsMode = true;
        }
        mapTileUrl = loadConfig(con).getProperty("tileUrl");
        sslTileUrl = loadConfig(con).getProperty("sslTileUrl");

        // DPI 와 텍스트 크기보정
        Display d = null;

        // metrics is null on a fresh instance, so this branch runs and sets d, which is needed
        // later for the display size.
        if (metrics == null) {
            metrics = new DisplayMetrics();
            d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            d.getMetrics(metrics);

        }
        tileScale = 1.0f;
        density = metrics.density / 2f;

        if (density < 1) {
            density = 1;
        }

        // Example: xdpi 420 gives f = 1.64, i = 1 and remainder 0.64, so tileScale is 1.5; xdpi
        // 300 gives 1.17 and tileScale 1; below 256 dpi it stays 1.
        float f = metrics.xdpi / 256f;
        if (f >= 1.0f) {
            int i = (int) f;
            float r = f - i;
            if (r < 0.5) {
                tileScale = i;
            } else {
                tileScale = i + 0.5f;
            }
        } else {
            tileScale = 1.0f;
        }
        if (tileScale < 1.0f) {
            tileScale = 1.0f;
        }


        // 키값 확인
        TmapSession.context = con;
        // Process-wide setup guarded by a static flag, which is set before the work so later views
        // skip this block.
        if (TmapSession.initialized == false) {

            TmapSession.initialized = true;

            // 기본정보 로딩
            Properties prop = null;
            InputStream is = null;


            try {


                AssetManager assetManager = con.getAssets();
                is = assetManager.open("properties/config.properties");
                prop = new Properties();

                prop.load(is);

            } catch (IOException e) {
                Log.e("IOException occur", e.toString());
                prop = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e("IOException occur", e.toString());
                    }
                }
            }

            String tileUrl = prop.getProperty("tileUrl");
            String restUrl = prop.getProperty("restUrl");
            String sdkType = prop.getProperty("sdkType");
            prop.getProperty("version");

            MapConfigStore.setTileUrl(tileUrl);
            TmapApi.restUrl = restUrl;
            TmapApi.baseUrl = TmapApi.restUrl + "/tmap/";
            TmapSession.prefs = con.getSharedPreferences("APP_KEY", Context.MODE_PRIVATE);
            // sdkType picks the auth mode: "OP" needs an app key, a second value turns on
            // useBizAppId, and any other value, including none, marks the session authorized at
            // once.
            if ("OP".equalsIgnoreCase(sdkType)) {
                TmapSession.useAppKey = true;
            } else if ("Pickat".equalsIgnoreCase(sdkType)) {
                TmapSession.useBizAppId = true;
            } else {
                TmapSession.authorized = true;
            }
            // When the mode needs auth, a key already stored and marked valid in AppKeyStore
            // authorizes the session without a network call; any exception leaves it unauthorized.
            try {
                if (!TmapSession.authorized) {
                    if (AppKeyStore.getInstance(con.getApplicationContext()).valid) {
                        TmapSession.authorized = true;
                        TmapSession.appKey = AppKeyStore.getInstance(con.getApplicationContext()).appKey;
                    }
                }
            } catch (Exception e) {
            }
        }


        // One executor is shared by the tile cache and the tile drawer.
        executor = new TileExecutor();


        tileHelper = new TileCache(this.context, this.context.getPackageName(), executor);
        tileDrawer = new TileOverlay(this.context, this, executor, tileHelper);

        setClickable(true);
        setLongClickable(true);
        setFocusable(true);
        // The animator gets this view both as constructor argument and as its view field;
        // setRotate, setZoomLevel and onDoubleTap drive it.
        animationThread = new MapAnimator(this);
        animationThread.view = this;

        // This view acts as gesture, double-tap and pinch listener; onTouchEvent later casts
        // scaleDetector.listener back to MapView.
        gestureDetector = new GestureDetector(this.getContext(), this);
        scaleDetector = new ApiErrorCallback(this.getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);


        // DPI 와 텍스트 크기보정

        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Metrics are queried again here, replacing the instance filled above.
        metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics);


        // Pinch deltas start from the initial zoom of 15.
        this.baseZoom = this.zoom;

        refreshMapSource();

        setWillNotDraw(false);

        // Preset 2 sets scrollSpeed 8 and scrollDuration 40 and turns animated scrolling on; the
        // buffer step is written to the static TileOverlay.mode.
        this.setScrollAnimation(2);
        this.setBufferStep(1);


        Log.d("MapDevice", "Build.MODEL : " + Build.MODEL);
        Log.d("MapDevice", "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);

        // Below API 27, or when the device model string matches, the view uses a software layer
        // and a 200-tile cache; otherwise a hardware layer and 400 tiles.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) || Build.MODEL.indexOf("LM-G7") > -1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            TmapSession.tileCacheSize = 200;
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            TmapSession.tileCacheSize = 400;

        }

        // The display size gives a first minimum zoom before layout; onLayout recomputes it with
        // the laid-out size.
        Point size = new Point();
        d.getSize(size);

        updateMinZoom(size.x, size.y);

        // Orders 5 to 11 fix the draw order, from the icon layer at the bottom to the POI markers
        // on top.
        this.addLayer(iconOverlay = new Overlay(), 5);
        this.addLayer((screenOverlay = new ScreenOverlay()), 6);

        this.addLayer((routeOverlay = new RouteOverlay()), 7);
        this.addLayer((trafficOverlay = new TrafficOverlay()), 8);
        this.addLayer((pathOverlay = new PathOverlay(this.context)), 9);
        this.addLayer((infoWindowOverlay = new InfoWindowOverlay(this.context)), 10);
        this.addLayer((poiOverlay = new MarkerOverlay()), 11);

        sensorManager = (SensorManager) con.getSystemService(Context.SENSOR_SERVICE);

        // If the context implements a listener interface it is wired up automatically; a failed
        // cast is swallowed and leaves that listener null. The setters below can replace any of
        // them.
        try {
            this.longClickListener = (LongClickListener) con;
        } catch (Exception e) {
        }
        try {
            this.clickListener = (MapClickListener) con;
        } catch (Exception e) {
        }
        try {
            this.calloutListener = (CalloutRightButtonListener) con;
        } catch (Exception e) {
        }
        try {
            this.enableScrollListener = (ScrollEnableListener) con;
        } catch (Exception e) {
        }
        try {
            this.disableScrollListener = (ScrollDisableListener) con;
        } catch (Exception e) {
        }
        try {
            this.reverseLabelListener = (ReverseLabelClickListener) con;
        } catch (Exception e) {
        }
        try {
            this.apiKeyListener = (ApiKeyListener) con;
        } catch (Exception e) {
        }


    }

    private void setArTile(TileOverlay.Projection value) {
        if (slideTiles.size() > -1) {
            slideTiles.remove(0);
        }
        slideTiles.add(value);
    }

    public ArrayList<TileOverlay.Projection> getSlideTiles() {
        return slideTiles;
    }


    /**
     * Called at construction and whenever the HTTPS mode or tile type changes: it sets the static
     * tile URL, builds a new config, and gives its core to both this view and tileDrawer as the
     * projection.
     */
    public void refreshMapSource() {
        MapConfigStore.setTileUrl(this.httpsMode ? sslTileUrl : mapTileUrl);
        MapConfigStore.MapConfigImpl config = MapConfigStore.create();
        this.map = config;
        mapCore = config.core;
        tileDrawer.mapSource = config;
        tileDrawer.projection = mapCore;
        MapProjection.enabled = true;
    }

    /**
     * Raises minZoom until the tile grid spans the screen. Width and height are counted in whole
     * tiles of 512 * tileScale pixels, and wsize = 2^(p-2) starts at 2. Example with tileScale 1
     * and 1080x2280: 2 by 4 tiles; 2 < 4, so p becomes 4, wsize 4 and minZoom 4; 4 is not below 2
     * or 4, so the loop stops. If both counts are 2 or less, minZoom is left unchanged.
     */
    public final void updateMinZoom(int width, int height) {
        int tileSize = (int) (512 * tileScale);
        width = width / tileSize;
        height = height / tileSize;
        int wsize = 1;
        double p = 3;
        wsize = (int) Math.pow(2, p - 2);
        for (;;) {
            if (wsize < width)
                ;
            else if (wsize < height)
                ;
            else {
                break;
            }

            p++;
            wsize = (int) Math.pow(2, p - 2);
            ((MapConfigStore.MapConfigImpl) this.map).minZoom = (int) p;
        }
    }

    /**
     * Stamps the label onto the marker and stores it under that label, replacing any marker with
     * the same label; failures are only logged.
     */
    public void putMarker(String label, MapMarker marker) {

        try {


            synchronized (infoWindowOverlay.markers) {
                marker.label = label;
                infoWindowOverlay.markers.put(label, marker);
                this.postInvalidate();
            }
        } catch (Exception e) {
            Log.e("MapLib", e.toString());
        }

    }

    /**
     * Keyed by the marker's own label; null is ignored and failures are swallowed without logging.
     */
    public void updateMarker(MapMarker newMarker) {
        try {

            if (newMarker == null) {
                return;
            }
            synchronized (infoWindowOverlay.markers) {
                infoWindowOverlay.markers.remove(newMarker.label);
                infoWindowOverlay.markers.put(newMarker.label, newMarker);
                this.postInvalidate();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 화면 사각형을 회전을 반영한 타일 좌표 영역으로 변환한다.
     */
    public void computeBounds(Rect screen, float pivotX, float pivotY, float offsetX, float offsetY, RectF out) {

        // All four corners, relative to (pivotX, pivotY), are turned into tile offsets and boxed,
        // since after rotation any corner can be the extreme. The box is then shifted by
        // (offsetX, offsetY).
        float leftTopX = this.screenToTileX(screen.left - pivotX, screen.top - pivotY);
        float leftBottomX = this.screenToTileX(screen.left - pivotX, screen.bottom - pivotY);
        float rightTopX = this.screenToTileX(screen.right - pivotX, screen.top - pivotY);
        float rightBottomX = this.screenToTileX(screen.right - pivotX, screen.bottom - pivotY);
        float leftTopY = this.screenToTileY(screen.left - pivotX, screen.top - pivotY);
        float leftBottomY = this.screenToTileY(screen.left - pivotX, screen.bottom - pivotY);
        float rightTopY = this.screenToTileY(screen.right - pivotX, screen.top - pivotY);
        float rightBottomY = this.screenToTileY(screen.right - pivotX, screen.bottom - pivotY);
        float minX = Math.min(Math.min(leftTopX, leftBottomX), Math.min(rightTopX, rightBottomX));
        float maxX = Math.max(Math.max(leftTopX, leftBottomX), Math.max(rightTopX, rightBottomX));

        float minY;
        float maxY;

        // In the inverted direction tile y grows the other way, so the y extremes are negated and
        // swapped to keep minY no greater than maxY.
        if (this.map != null
                && ((MapConfigStore.MapConfigImpl) this.map).direction <= 0) {
            minY = -Math.max(Math.max(leftTopY, leftBottomY), Math.max(rightTopY, rightBottomY));
            maxY = -Math.min(Math.min(leftTopY, leftBottomY), Math.min(rightTopY, rightBottomY));
        } else {

            minY = Math.min(Math.min(leftTopY, leftBottomY), Math.min(rightTopY, rightBottomY));
            maxY = Math.max(Math.max(leftTopY, leftBottomY), Math.max(rightTopY, rightBottomY));
        }

        out.set(minX + offsetX, minY + offsetY, maxX + offsetX, maxY + offsetY);
    }

    /**
     * dx and dy are previous minus current finger position; onScroll passes GestureDetector's
     * distance values, so a 20 px rightward drag gives dx = -20 and moves the centre west, which
     * makes the map follow the finger.
     */
    public void panBy(float fromX, float fromY, float toX, float toY, boolean keepOrientation) {

        float dx = fromX - toX;
        float dy = fromY - toY;

        this.moveCenter(dx, dy);

        // In this class stopped == false reads as tracking on (see getIsTracking), so a manual pan
        // stops location tracking.
        if (this.trackingThread != null && trackingThread.stopped == false) {
            this.trackingThread.stop();
        }
    }

    /**
     * 1이면 지도 중심을 화면 높이의 3/4 지점에 둔다.
     *
     * @param position
     */
    public void setMapPosition(int position) {
        this.mapPosition = position;
    }

    public boolean getIsTracking() {
        return !this.trackingThread.stopped;
    }

    public int getMaximumShownMapZoom() {
        return ((MapConfigStore.MapConfigImpl) this.map).maxZoom;
    }

    public int getMinimumShownMapZoom() {
        return ((MapConfigStore.MapConfigImpl) this.map).minZoom;
    }

    /**
     * 512 is returned until a map config exists.
     */
    public int getSourceTileSize() {
        if (this.map == null) {
            return 512;
        }
        return ((MapConfigStore.MapConfigImpl) this.map).tileSize;
    }

    /**
     * 오버레이를 그린다.
     *
     * @param cv
     * @param bounds 타일 영역
     */
    public final void drawOverlays(Canvas cv, RectF bounds, boolean isHole) {

        // Overlays rotate around the same pivot that tiles use, including the 3/4-height centre
        // when mapPosition is 1.
        int screenCenterX = getCenterPointX();
        int screenCenterY = getCenterPointY();

        if (TileOverlay.isRendering) {
            cv.restore();
        }

        synchronized (overlays) {
            for (int wc = 0; wc < overlays.size(); wc++) {
                cv.save();
                cv.rotate(rotation, screenCenterX, screenCenterY);
                cv.restore();
            }
        }
        // Each layer draws inside its own save/restore. Layers whose isVisible() is false get a
        // canvas rotated by the map rotation first. An IndexOutOfBoundsException skips the rest of
        // that layer's drawing so the loop can go on.
        for (int wc = 0; wc < this.layers.size(); wc++) {
            try {
                MapOverlay moi = this.layers.get(wc);
                cv.save();

                if (!moi.isVisible()) {
                    cv.rotate(rotation, screenCenterX, screenCenterY);
                }
                moi.draw(cv, bounds, isHole);
                cv.restore();
            } catch (IndexOutOfBoundsException e) {
            }
        }
        synchronized (overlayMap) {
            ArrayList<String> keys = new ArrayList<String>(overlayMap.keySet());
            for (int i1 = 0; i1 < keys.size(); i1++) {
                cv.save();
                cv.rotate(rotation, screenCenterX, screenCenterY);
                cv.restore();
            }
        }

    }


    /**
     * Decodes an asset image. With isScale, both sides are multiplied by density and truncated, so
     * a 40x40 image at density 1.5 becomes 60x60. Read errors are swallowed and leave bmp null.
     */
    public Bitmap loadBitmap(String str, boolean isScale) {
        AssetManager assets = getResources().getAssets();
        Bitmap bmp = null;
        try {
            InputStream in = assets.open(str, AssetManager.ACCESS_STREAMING);
            bmp = BitmapFactory.decodeStream(in);
            in.close();

        } catch (Exception e) {

        }
        if (isScale) {
            return Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * density), (int) (bmp.getHeight() * density), true);
        } else {
            return bmp;
        }
    }

    /**
     * Requests traffic for a box larger than the view, so small pans need no new request. A new
     * request is made when the zoom changed since the last one, or when a corner of the current
     * view leaves the stored box.
     */
    public final void requestTrafficUpdate() {
        if (!trafficActive) {
            return;
        }
        TmapApi api = new TmapApi();

        GeoPoint curTl = getLeftTopPoint();
        GeoPoint curBr = getRightBottomPoint();

        // Each side of the box is pushed out by a fifth of the view span: a view from latitude
        // 37.50 to 37.60 gives a box from 37.48 to 37.62.
        boolean needsRequest = false;
        if (lastTrafficZoom != zoom) {
            double topLat = curTl.latitude + ((curTl.latitude - curBr.latitude) / 5f);
            double leftLon = curTl.longitude - ((curBr.longitude - curTl.longitude) / 5f);
            trafficTopLeft = new GeoPoint(topLat, leftLon);
            double bottomLat = curBr.latitude - ((curTl.latitude - curBr.latitude) / 5f);
            double rightLon = curBr.longitude + ((curBr.longitude - curTl.longitude) / 5f);
            trafficBottomRight = new GeoPoint(bottomLat, rightLon);
            lastTrafficZoom = zoom;
            needsRequest = true;
        } else {
            if ((curTl.latitude > trafficTopLeft.latitude || curTl.longitude < trafficTopLeft.longitude)
                    || (curBr.latitude < trafficBottomRight.latitude || curBr.longitude > trafficBottomRight.longitude)) {
                double topLat = curTl.latitude + ((curTl.latitude - curBr.latitude) / 5f);
                double leftLon = curTl.longitude - ((curBr.longitude - curTl.longitude) / 5f);
                trafficTopLeft = new GeoPoint(topLat, leftLon);
                double bottomLat = curBr.latitude - ((curTl.latitude - curBr.latitude) / 5f);
                double rightLon = curBr.longitude + ((curBr.longitude - curTl.longitude) / 5f);
                trafficBottomRight = new GeoPoint(bottomLat, rightLon);
                needsRequest = true;
            }
        }
        // Before the request, each edge of the box is clamped to a fixed limit; the clamp writes
        // into the stored GeoPoints, so later containment checks use the clamped box.
        if (needsRequest) {

            if (trafficBottomRight.latitude < 33.18367780003911) {
                trafficBottomRight.latitude = 33.18367780003911;
            }
            if (trafficBottomRight.longitude > 129.594863) {
                trafficBottomRight.longitude = 129.594863;
            }
            if (trafficTopLeft.latitude > 38.245591) {
                trafficTopLeft.latitude = 38.245591;
            }
            if (trafficTopLeft.longitude < 125.36728620529175) {
                trafficTopLeft.longitude = 125.36728620529175;
            }
            try {

                double bottomLat = trafficBottomRight.latitude;
                double leftLon = trafficTopLeft.longitude;
                double topLat = trafficTopLeft.latitude;
                double rightLon = trafficBottomRight.longitude;
                float level = getZoom();

                // The callback replaces all traffic paths: it clears the old keys, then stores
                // results under "_traffic_0", "_traffic_1" and so on in list order, the contiguous
                // numbering clearTraffic depends on.
                TmapApi.TrafficListener listener = new TmapApi.TrafficListener() {
                    public void onTraffic(ArrayList<PathData> value) {
                        clearTraffic();
                        if (value != null && value.size() > 0) {
                            for (int i1 = 0; i1 < value.size(); i1++) {
                                String key = "_traffic_" + i1;
                                PathData p = value.get(i1);
                                synchronized (trafficOverlay.paths) {
                                    trafficOverlay.paths.put(key, p);
                                    postInvalidate();
                                }
                            }
                        }

                        value.size();
                    }
                };


                // Without authorization the listener is called directly with null, which clears
                // any traffic already drawn; otherwise a TrafficTask runs the request off this
                // thread.
                if (!TmapSession.authorized) {
                    Log.w("MapLib", "AppKey 가 올바르지 않거나 AppKey 인증결과가 오기 전에 호출되었습니다.");
                    listener.onTraffic(null);
                } else {
                    new TrafficTask(api, bottomLat, leftLon, topLat, rightLon, level, listener).start();
                }

            } catch (Exception ex) {

            }
        }
    }


    /**
     * 트래픽 정보 영역를 설정한다.
     *
     * @param active
     */
    public void setTrafficInfoActive(boolean active) {
        // Turning traffic off resets lastTrafficZoom to 0 and clears the paths, so the next enable
        // always sends a request through the zoom-changed branch.
        this.trafficActive = active;
        if (this.trafficActive) {
            GeoPoint curTl = getLeftTopPoint();
            GeoPoint curBr = getRightBottomPoint();

            double topLat = curTl.latitude + ((curTl.latitude - curBr.latitude) / 5f);
            double leftLon = curTl.longitude - ((curBr.longitude - curTl.longitude) / 5f);
            trafficTopLeft = new GeoPoint(topLat, leftLon);
            double bottomLat = curBr.latitude - ((curTl.latitude - curBr.latitude) / 5f);
            double rightLon = curBr.longitude + ((curBr.longitude - curTl.longitude) / 5f);
            trafficBottomRight = new GeoPoint(bottomLat, rightLon);
            requestTrafficUpdate();
        } else {
            lastTrafficZoom = 0;
            trafficTopLeft = null;
            trafficBottomRight = null;
            clearTraffic();
        }
    }

    public boolean getTrafficInfoActive() {
        return this.trafficActive;
    }


    /**
     * Removes keys "_traffic_0" upward and stops at the first missing index or at 20000, so it
     * only finds paths stored under contiguous numbers from 0.
     */
    public final void clearTraffic() {
        int count = 0;
        while (count < 20000 && trafficOverlay.paths.get("_traffic_" + count) != null) {
            String key = "_traffic_" + count;
            synchronized (trafficOverlay.paths) {
                trafficOverlay.paths.remove(key);
                postInvalidate();
                count++;
            }
        }

    }

    /**
     * 좌표 목록이 모두 보이는 중심 좌표와 확대레벨을 구한다.
     *
     * @param points
     * @return
     */
    public CoordLevel computeFitZoom(ArrayList<GeoPoint> points) {

        // Finds the bounding box of the points; the returned centre is its midpoint.
        double maxLongitude = 0;
        double maxLatitude = 0;
        double minLongitude = 99999999;
        double minLatitude = 99999999;

        for (int i = 0; i < points.size(); i++) {
            double lat = points.get(i).latitude;
            double lon = points.get(i).longitude;
            minLongitude = Math.min(minLongitude, lon);
            maxLongitude = Math.max(maxLongitude, lon);
            minLatitude = Math.min(minLatitude, lat);
            maxLatitude = Math.max(maxLatitude, lat);
        }

        // A margin of density * 5 metres is added to each span.
        float slop = density * 5;

        double medianLat = (minLatitude + maxLatitude) / 2;
        double medianLon = (minLongitude + maxLongitude) / 2;

        double lonMeter = TmapSession.distance(minLatitude, minLongitude, minLatitude, maxLongitude);
        lonMeter = lonMeter + slop;
        double latMeter = TmapSession.distance(minLatitude, minLongitude, maxLatitude, minLongitude);
        latMeter = latMeter + slop;

        // A tile budget of 30 m per on-screen tile at the highest zoom doubles at each lower
        // level. Example: width 1080 at tileScale 1.5 gives round(1080/384) = 3 tiles, so 90 m
        // across.
        float TILE_SIZE = tileScale * 256f;

        double tilesAcross = Math.round(getWidth() / TILE_SIZE);
        double tilesDown = Math.round(getHeight() / TILE_SIZE);


        double tileDistX = tilesAcross * 30.0;
        double tileDistY = tilesDown * 30.0;
        // Counts down from the maximum zoom: step i allows 2^i times the base budget, and the
        // first level where both spans fit is returned. With 90 m by 180 m budgets, spans of 1000
        // m by 500 m fail steps 0 to 3 and fit at step 4, so the result is max zoom minus 4. If
        // the minimum zoom is passed, the last level tried is returned.
        int i = 0;
        int zoom = 12;
        int z = getMaximumShownMapZoom();
        while (true) {
            if (z >= getMinimumShownMapZoom()) {
                double scale = Math.pow(2, i);
                double distX = scale * tileDistX;
                double distY = scale * tileDistY;
                i++;
                if (!(latMeter < distY) || !(lonMeter < distX)) {
                    zoom = z;
                    z--;
                    continue;
                }
            } else {
                z = zoom;
            }
            return new CoordLevel(new GeoPoint(medianLat, medianLon), z);
        }
    }

    /**
     * Teardown in order: sensor listeners, tile pool, overlays, animator, tracking, then the tile,
     * buffer and icon bitmaps, pending handler message 1, and the context.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Compass mode's sensor listeners hold this view.
        sensorManager.unregisterListener(this);
        // An IllegalArgumentException from any step ends teardown there, and the remaining steps
        // are skipped.
        try {
            if (this.executor != null) {
                this.executor.pool.shutdown();
                this.executor = null;
            }

            synchronized (this.overlays) {
                if (this.overlays.size() > 0) {
                    this.overlays.clear();
                }
            }

            if (this.animationThread != null) {
                this.animationThread.stopRequested = true;
                this.animationThread = null;
            }

            if (this.trackingThread != null && this.trackingThread.stopped == false) {
                this.trackingThread.stop();
                this.trackingThread = null;
            }


            // 사용한 비트맵들을 회수한다.
            if (this.tileHelper != null) {
                this.tileHelper.recycleAll();
            }

            if (backBitmap != null) {
                backBitmap.recycle();
                backBitmap = null;
            }

            if (frontBitmap != null) {
                frontBitmap.recycle();
                frontBitmap = null;
            }


            if (sharedBitmap != null) {
                sharedBitmap.recycle();


                this.defaultIcon.recycle();
                this.clusteringIcon.recycle();
                this.poweredByBitmap.recycle();


                this.activeCanvas = null;
                this.defaultIcon = null;
                this.poweredByBitmap = null;
                this.clusteringIcon = null;
                this.sharedBitmap = null;
            }

            if (emptyBitmap != null) {
                emptyBitmap.recycle();
            }

            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }

            // After this onDraw's foreground lookup fails, and its catch treats the app as active.
            this.context = null;

        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Zooms in one whole level around the tapped point through the animator. It starts from the
     * rounded zoom, so at 14.6 the target is 16. It returns true even at max zoom, and false only
     * when user zoom is disabled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (userZoomDisabled) {
            return false;
        }
        if (getZoomLevel() < ((MapConfigStore.MapConfigImpl) this.map).maxZoom) {
            GeoPoint target = this.screenToGeo(event.getX(), event.getY());
            getAnimatedDraggingThread().animateTo(getLatitude(), getLongitude(), target.latitude, target.longitude,
                    getZoom(), getZoom() + 1, (int) getTileSize(), getRotateData(), true);
        }
        return true;
    }

    public void setPathRotate(boolean value) {

        pathOverlay.rotateIcons = value;
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // The first changed layout installs an OpenGL ES 2 renderer that draws only on
            // request, loads the asset bitmaps drawLogo and the marker layers need, and recomputes
            // the minimum zoom from right and bottom.
            if (!this.rendererSet) {
                this.rendererSet = true;
                this.setEGLContextClientVersion(2);
                this.setRenderer(renderer = new MapRenderer());
                this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                this.emptyBitmap = this.loadBitmap("empty.png", true);
                this.poweredByBitmap = this.loadBitmap("poweredby.png", true);
                this.clusteringIcon = this.loadBitmap("clustering.png", true);
                this.defaultIcon = this.loadBitmap("point.png", true);
                updateMinZoom(right, bottom);
                this.postInvalidate();
            }

            // right and bottom are used as the buffer size. An existing buffer is scaled to the
            // new size, keeping its picture; a new one is RGB_565, which has no alpha channel.
            if (right > 0 && bottom > 0) {
                if (right < bottom) //세로모드
                {
                    if (this.frontWidth != right || this.frontHeight != bottom) {
                        if (frontBitmap != null) {
                            frontBitmap = Bitmap.createScaledBitmap(frontBitmap, right, bottom, true);
                            this.frontCanvas = new Canvas(frontBitmap);
                        } else {
                            frontBitmap = Bitmap.createBitmap(right, bottom, Bitmap.Config.RGB_565);
                            this.frontCanvas = new Canvas(frontBitmap);
                        }

                    }
                    if (frontBitmap != null) {
                        this.frontCanvas.save();
                        this.activeCanvas = this.frontCanvas;
                        this.sharedBitmap = this.frontBitmap;
                    }
                    frontWidth = right;
                    frontHeight = bottom;
                } else //가로모드
                {
                    if (this.backWidth != right || this.backHeight != bottom) {
                        if (backBitmap != null) {
                            backBitmap = Bitmap.createScaledBitmap(this.backBitmap, right, bottom, true);
                            this.backCanvas = new Canvas(backBitmap);
                        } else {
                            backBitmap = Bitmap.createBitmap(right, bottom, Bitmap.Config.RGB_565);
                            this.backCanvas = new Canvas(backBitmap);

                        }

                    }
                    if (this.backBitmap != null) {
                        this.backCanvas.save();
                        this.activeCanvas = this.backCanvas;
                        this.sharedBitmap = this.backBitmap;
                    }
                    backWidth = right;
                    backHeight = bottom;
                }

                this.postInvalidate();
            }
        }
    }

    /**
     * 좌표를 화면 좌표로 변환
     *
     * @param lat
     * @param lon
     * @return
     */
    public int toPixelX(double lat, double lon) {

        // Tile coordinates at the rounded zoom are taken relative to the centre tile, flipped in y
        // for the inverted direction, rotated by +rotation, and scaled to pixels. Example: 0.5
        // tile east, no rotation, tile size 512 and centre x 540 give 796.
        int cx = getCenterPointX();

        double tileX = this.mapCore.lonToTileX(getZoom(), lon);
        double tileY = this.mapCore.latToTileY(getZoom(), lat);

        // Rounds to four decimals. Locale.US keeps a period as the decimal mark, so
        // Float.parseFloat can read it under any default locale.
        float roundedTileX = Float.parseFloat(String.format(Locale.US, "%.4f", tileX));
        float roundedTileY = Float.parseFloat(String.format(Locale.US, "%.4f", tileY));

        float ptY = 0;
        float ptX = 0;

        if (this.map != null
                && ((MapConfigStore.MapConfigImpl) this.map).direction <= 0) {
            // 역위성
            ptX = (roundedTileX - this.getXTile());
            ptY = (-(roundedTileY - this.getYTile()));
        } else {
            ptX = (roundedTileX - this.getXTile());
            ptY = (roundedTileY - this.getYTile());
        }


        // This is the inverse of screenToTileX and screenToTileY, so a point converted to pixels
        // and back through screenToGeo lands on its own coordinate.
        float rotatedX = this.rotationCos * ptX - this.rotationSin * ptY;
        int resX = (int) (rotatedX * this.getTileSize() + cx);
        return resX;
    }


    /**
     * Unrotated and unrounded: longitude offset from the centre times the tile size, plus centre
     * x.
     */
    public int toPixelXFromLon(double lon, double lat) {

        int cx = getCenterPointX();

        double tileX = this.mapCore.lonToTileX(getZoom(), lon);
        double centerTileX = this.getXTile();


        int resX = (int) ((tileX - centerTileX) * this.getTileSize() + cx);
        return resX;
    }

    /**
     * 위도를 회전을 반영하지 않은 화면 y좌표로 변환
     *
     * @param lon
     * @param lat
     * @return
     */
    public int toPixelY(double lon, double lat) {


        // Unlike toPixelYFromLat, this ignores rotation and takes its arguments as (lon, lat).
        int cy = getCenterPointY();
        double tileY = this.mapCore.latToTileY(getZoom(), lat);

        double ptY = 0;

        if (this.map != null
                && ((MapConfigStore.MapConfigImpl) this.map).direction <= 0) {
            ptY = -(tileY - this.getYTile());

        } else {
            ptY = tileY - this.getYTile();
        }

        int resY = (int) (ptY * this.getTileSize() + cy);


        return resY;
    }


    /**
     * 좌표를 화면 좌표로 변환
     *
     * @param lat
     * @param lon
     * @return
     */
    public int toPixelYFromLat(double lat, double lon) {

        // Rotated y counterpart of toPixelX; call both with the same coordinate to place a point
        // on a rotated map.
        int cy = getCenterPointY();
        double tileX = this.mapCore.lonToTileX(getZoom(), lon);
        double tileY = this.mapCore.latToTileY(getZoom(), lat);

        float roundedTileX = Float.parseFloat(String.format(Locale.US, "%.4f", tileX));
        float roundedTileY = Float.parseFloat(String.format(Locale.US, "%.4f", tileY));

        float ptY = 0;
        float ptX = 0;


        if (this.map != null
                && ((MapConfigStore.MapConfigImpl) this.map).direction <= 0) {
            // 역위성
            ptX = (roundedTileX - this.getXTile());
            ptY = (-(roundedTileY - this.getYTile()));


        } else {
            ptX = (roundedTileX - this.getXTile());
            ptY = (roundedTileY - this.getYTile());

        }


        float rotatedY = this.rotationSin * ptX + this.rotationCos * ptY;

        int resY = (int) (rotatedY * this.getTileSize() + cy);

        return resY;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean scaleHandled = false;
        // Updates touch state and listeners first; pinch handling and the gesture detector run
        // after the switch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A new touch reports a press, claims the touch stream from the parent unless user
            // zoom is disabled, and cancels a running fling.
            case MotionEvent.ACTION_DOWN:
                this.multiTouch = false;
                this.touchState = 1;
                PointF touchPoint_down = new PointF(event.getX(), event.getY());
                GeoPoint clickPoint_down = this.screenToGeo(touchPoint_down.x, touchPoint_down.y);
                if (this.clickListener != null) {
                    this.clickListener.onMapPress(this.infoWindowOverlay.getMarkersAt(touchPoint_down), this.poiOverlay.findMarkersNear(touchPoint_down), clickPoint_down, touchPoint_down);
                }

                if (!userZoomDisabled) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (this.flingThread != null) {
                    if (flingThread.isAlive()) {
                        this.flingCancelled = true;
                        this.flingThread.interrupt();
                        // A cancelled fling never reaches its own reset of flinging.
                        this.flinging = false;
                    }
                }
                break;

            // Any second pointer marks the whole gesture multi-touch until ACTION_UP sets
            // touchState back to 0.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.multiTouch = true;
                this.touchState = 3;

                break;
            case MotionEvent.ACTION_UP:
                // A single-finger release leaves compass mode and rotates the map back to north; a
                // release after a pinch does not.
                if (this.touchState != 3) {
                    if (compassMode) {
                        compassMode = false;
                        setRotate(0);
                    }
                }


                this.touchState = 0;
                PointF touchPoint_up = new PointF(event.getX(), event.getY());

                GeoPoint clickPoint_up = this.screenToGeo(touchPoint_up.x, touchPoint_up.y);
                if (this.clickListener != null) {
                    this.clickListener.onMapClick(this.infoWindowOverlay.getMarkersAt(touchPoint_up), this.poiOverlay.findMarkersNear(touchPoint_up), clickPoint_up, touchPoint_up);
                }
                // With animated scrolling, the scroll-end callback waits 400 ms and fires only if
                // no fling is running and no later release came in between. Example: releases 200
                // ms apart leave the first check 200 ms short, so only the second one fires.
                if (this.scrollAnimated) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(400);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!flinging && lastTouchTime != 0) {
                                if (System.currentTimeMillis() - lastTouchTime >= 400) {
                                    if (null != disableScrollListener) {
                                        disableScrollListener.onDisableScroll(getZoomLevel(), getCenterPoint());

                                        requestTrafficUpdate();
                                    }
                                }
                            }
                        }
                    }).start();
                    // Set after the thread starts; the thread reads it only after its 400 ms
                    // sleep, so it sees this release time.
                    lastTouchTime = System.currentTimeMillis();
                } else {
                    if (null != disableScrollListener) {

                        disableScrollListener.onDisableScroll(getZoomLevel(), getCenterPoint());

                        requestTrafficUpdate();
                    }
                }


                if (userZoomDisabled != true) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }


                // The tile drawer stores the centre and zoom of its last update. When either
                // differs, the current tile is remade if there is none, if the centre left its
                // bounds, or if the centre is more than a third of the bounds width or height from
                // their middle.
                double lon = this.centerLon;
                double lat = this.centerLat;
                int currentZoom = this.getZoom();

                // 중심이 현재 타일 영역을 벗어나거나 가장자리에 가까우면 현재 타일을 다시 만든다.
                if (tileDrawer.centerLat != lat || tileDrawer.centerLng != lon || tileDrawer.maxZoom != currentZoom) {
                    tileDrawer.centerLat = lat;
                    tileDrawer.centerLng = lon;
                    tileDrawer.maxZoom = currentZoom;

                    if (!tileDrawer.keepCurrent) {
                        boolean needRemakeCurrentTile = false;
                        if (tileDrawer.currentTile == null) {
                            needRemakeCurrentTile = true;
                        } else {
                            if (!tileDrawer.currentTile.bounds.contains((float) lon, (float) lat)) {
                                needRemakeCurrentTile = true;
                            } else {
                                float offsetX = tileDrawer.currentTile.bounds.centerX() - (float) lon;
                                float offsetY = tileDrawer.currentTile.bounds.centerY() - (float) lat;
                                // The ratio is under 3 when the offset exceeds a third of the
                                // side: a width of 0.06 with an offset of 0.025 gives 2.4. A zero
                                // offset divides to infinity and never triggers.
                                if (Math.abs(tileDrawer.currentTile.bounds.width() / offsetX) < 3) {
                                    needRemakeCurrentTile = true;
                                } else if (Math.abs(tileDrawer.currentTile.bounds.height() / offsetY) < 3) {
                                    needRemakeCurrentTile = true;
                                }
                            }
                        }

                        // Any earlier fetch is marked cancelled and dropped before a new
                        // TileFetchTask for the stored centre and zoom is started.
                        if (needRemakeCurrentTile) {
                            if (tileDrawer.fetchTask != null) {
                                tileDrawer.fetchTask.cancelled = true;
                                tileDrawer.fetchTask = null;
                            }
                            TileOverlay.TileImage tile = tileDrawer.new TileImage(null);

                            TileOverlay.TileFetchTask task = tileDrawer.new TileFetchTask(tileDrawer,
                                    tile, tileDrawer.centerLat, tileDrawer.centerLng, (tileDrawer.maxZoom));
                            tileDrawer.fetchTask = task;

                            if (task.worker == null) {
                                new Thread(task).start();
                            }

                        }
                    }
                }
                // Reset so the next gesture's first move does not take a delta from this gesture's
                // last position.
                this.lastTouchX = 0;
                this.lastTouchY = 0;

                break;

            case MotionEvent.ACTION_MOVE:
                if (this.lastTouchX != 0 || this.lastTouchY != 0) {
                    flingDx = this.lastTouchX - event.getX();
                    flingDy = this.lastTouchY - event.getY();
                }
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();

                if (this.enableScrollListener != null) {
                    this.enableScrollListener.onEnableScroll(this.getZoomLevel(), this.getCenterPoint());
                }
                break;
        }

        // A new touch stops any zoom, rotate or move animation and resets drawMode.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (animationThread != null) {
                animationThread.stopRequested = true;
            }

            drawMode = -1;
        }

        // Pinch zoom uses the MotionEvent pointer-count and getX/getY methods that scaleDetector
        // stores for reflective calls. scale is the current finger distance divided by the
        // distance when the second finger went down.
        if (scaleDetector.enabled) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;

            try {

                int pointerCount = ((Integer) scaleDetector.pointerCountMethod.invoke(event)).intValue();
                if (pointerCount < 2) {
                    if (scaleDetector.scaling) {
                        ((MapView) scaleDetector.listener).pinchActive = false;
                    }
                } else {
                    Float x1 = (Float) scaleDetector.xMethod.invoke(event, 0);
                    Float x2 = (Float) scaleDetector.xMethod.invoke(event, 1);
                    Float y1 = (Float) scaleDetector.yMethod.invoke(event, 0);
                    Float y2 = (Float) scaleDetector.yMethod.invoke(event, 1);
                    float dx = x2 - x1;
                    float dy = y2 - y1;
                    float dist = (float) Math.sqrt((dx * dx) + (dy * dy));
                    scaleDetector.scale = (dist / scaleDetector.startDistance);
                    // A second finger down starts a pinch: it records the midpoint, sets baseZoom
                    // to the current zoom and takes this distance as the start distance.
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        scaleDetector.midPoint = new PointF((x1 + x2) / 2,
                                (y1 + y2) / 2);
                        MapView mapView = ((MapView) scaleDetector.listener);
                        mapView.baseZoom = mapView.zoom;
                        scaleDetector.startDistance = dist;
                        scaleDetector.scaling = true;
                        scaleHandled = true;
                    } else if (action == MotionEvent.ACTION_POINTER_UP) {
                        if (scaleDetector.scaling) {
                            ((MapView) scaleDetector.listener).pinchActive = false;
                            scaleDetector.scaling = false;
                        }
                        scaleHandled = true;

                    } else if (scaleDetector.scaling && action == MotionEvent.ACTION_MOVE) {

                        ((MapView) scaleDetector.listener).zoomByScale(dist, scaleDetector.scale);

                        scaleHandled = true;
                    }


                }
            } catch (RuntimeException ex) {
                // Unchecked exceptions propagate; checked reflection exceptions only mean the
                // pinch did not handle this event.
                throw ex;
            } catch (Exception ex) {
                scaleHandled = false;
            }
        }
        // Events the pinch code consumed skip the gesture detector, so a pinch does not also
        // scroll; the method always returns true to keep receiving the stream.
        if (!scaleHandled) {
            gestureDetector.onTouchEvent(event);
        }

        return true;
    }


    /**
     * 화면 좌표를 Geo 좌표로 변환
     */
    public GeoPoint screenToGeo(float x, float y) {
        // The pixel is taken relative to the rotation pivot, not the view origin, so the
        // 3/4-height centre is respected.
        x = x - getCenterPointX();
        y = y - getCenterPointY();
        double latitude = 0;

        float postY = screenToTileY(x, y);
        float postX = screenToTileX(x, y);

        // Tile y grows the other way in the inverted direction, so the offset is subtracted.
        if (this.map != null
                && ((MapConfigStore.MapConfigImpl) this.map).direction <= 0) {
            latitude = this.mapCore.tileYToLat(getZoom(), getYTile() - postY);
        } else {
            latitude = this.mapCore.tileYToLat(getZoom(), getYTile() + postY);
        }
        double longitude = this.mapCore.tileXToLon(getZoom(), getXTile() + postX);

        return new GeoPoint(latitude, longitude);
    }

    /**
     * 화면 이동량을 회전을 반영한 타일 x 이동량으로 변환
     */
    public float screenToTileX(float x, float y) {
        // Rotates a screen offset by -rotation and converts it to tiles. At rotation 90 (cos 0,
        // sin 1), a 100 px downward offset at tile size 512 becomes 0.195 tiles in x and 0 in y.
        return ((this.rotationCos * x) + (this.rotationSin * y)) / getTileSize();
    }

    /**
     * 화면 이동량을 회전을 반영한 타일 y 이동량으로 변환
     */
    public float screenToTileY(float x, float y) {

        return ((-this.rotationSin * x) + (this.rotationCos * y)) / getTileSize();

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A reverse-label lookup runs for single-finger taps when a listener is set; the task
        // reaches this view through getInstance.
        if (this.touchState != 3 && reverseLabelListener != null) {

            GeoPoint clickPoint = this.screenToGeo(event.getX(), event.getY());
            int zoom = getZoomLevel();
            TmapApi.ReverseLabelListener listener = new TmapApi.ReverseLabelListener() {
                public MapView getInstance() { return MapView.this; }
            };
            ReverseLabelTask task = new ReverseLabelTask(zoom, clickPoint, listener);
            task.start();

        }
        // A tap during a pinch is not handled here; it is deferred to onSingleTapConfirmed through
        // suppressTap.
        if (this.pinchActive) {
            this.pinchActive = false;
            suppressTap = true;
            return false;
        } else if (!this.pinchActive) {
            suppressTap = false;
            PointF touchPoint = new PointF(event.getX(), event.getY());
            this.infoWindowOverlay.onTap(touchPoint);
            synchronized (overlayMap) {
                ArrayList<String> keys = new ArrayList<String>(overlayMap.keySet());

                for (int i = keys.size() - 1; i > -1; i--) {
                    boolean isTouch = ((TextFlagItem) overlayMap.get(keys.get(i))).flagged;
                }
                for (int i = keys.size() - 1; i > -1; i--) {
                    TextFlagItem flagItem = (TextFlagItem) overlayMap.get(keys.get(i));
                }
                return true;
            }
        }


        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Acts only on a tap deferred by onSingleTapUp, delivering it to the info-window layer and
        // clearing the flag; it always returns false.
        if (!suppressTap) {
            return false;
        }
        PointF touchPoint = new PointF(event.getX(), event.getY());
        this.infoWindowOverlay.onTap(touchPoint);
        suppressTap = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Pans only while one finger is down, no pinch is active and user zoom is allowed. e2 plus
        // the distance is the previous finger position, so panBy moves by the distance itself.
        if (!scaleDetector.scaling && this.touchState == 1 && !userZoomDisabled) {
            this.panBy(e2.getX() + distanceX, e2.getY() + distanceY, e2.getX(), e2.getY(), true);
        }

        return true;
    }

    public boolean getEnableClustering() {
        return this.clusteringEnabled;
    }

    public Bitmap getClusteringeIcon() {
        return clusteringIcon;
    }

    public Bitmap getDefaultIcon() {
        return defaultIcon;
    }


    public void setClusteringIcon(Bitmap value) {
        clusteringIcon = value;
    }

    public void setEnableClustering(boolean value) {
        clusteringEnabled = value;
    }

    public void setDefaultIcon(Bitmap value) {
        defaultIcon = value;
    }


    @Override
    public void onLongPress(MotionEvent e) {
        PointF touchPoint = new PointF(e.getX(), e.getY());
        GeoPoint clickPoint = this.screenToGeo(touchPoint.x, touchPoint.y);
        // Long presses during a pinch are ignored.
        if (this.longClickListener != null && !scaleDetector.scaling) {
            this.longClickListener.onLongClick(this.infoWindowOverlay.getMarkersAt(touchPoint), this.poiOverlay.findMarkersNear(touchPoint), clickPoint);
        }

    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {

        if (scrollAnimated) {

            // The glide step is the whole drag displacement divided by scrollSpeed: a 400 px drag
            // at speed 8 moves 50 px per step.
            float dx = (e1.getX() - e2.getX()) / scrollSpeed;
            float dy = (e1.getY() - e2.getY()) / scrollSpeed;


            int duration = scrollDuration;

            float maxVelocity
                    = Math.max(Math.abs(velocityX), Math.abs(velocityY));
            // Very fast flings glide longer: a 25000 px/s fling doubles the step count to 2 *
            // scrollDuration.
            if (maxVelocity > 10000) {
                duration = scrollDuration * (int) (maxVelocity / 10000);
            }
            // A glide starts only for single-finger flings of at least 2000 px/s on one axis, and
            // a running glide is stopped first.
            if (!multiTouch && ((Math.abs(velocityX) >= 2000 || Math.abs(velocityY) >= 2000))) {
                if (this.flingThread != null) {
                    if (flingThread.isAlive()) {
                        this.flingCancelled = true;
                        this.flingThread.interrupt();
                    }
                }

                // The step direction follows the last move delta, which reflects the final finger
                // motion better than the start-to-end displacement.
                if ((flingDx > 0 && dx < 0)
                        || (flingDx < 0 && dx > 0)) {
                    dx *= -1;
                }

                if ((flingDy > 0 && dy < 0)
                        || (flingDy < 0 && dy > 0)) {
                    dy *= -1;
                }


                // scrollSpeed / 2 is integer division (8 gives 4, 5 gives 2), and the step grows
                // to flingDx divided by it when that is larger.
                if (Math.abs(flingDx / (scrollSpeed / 2)) > Math.abs(dx)) {
                    dx = flingDx / (scrollSpeed / 2);
                }
                if (Math.abs(flingDy / (scrollSpeed / 2)) > Math.abs(dy)) {
                    dy = flingDy / (scrollSpeed / 2);
                }
                // flinging is set before the worker starts, so a scroll-end check racing with it
                // sees the glide.
                flinging = true;
                flingThread = null;
                flingCancelled = false;

                final int finalDuration = duration;
                final float finalFlingDx = dx;
                final float finalFlingDy = dy;

                flingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int i = 1;
                        int j = finalDuration;
                        float dx = finalFlingDx;
                        float dy = finalFlingDy;
                        // Each step moves the centre and then sleeps; the loop ends after
                        // finalDuration steps or when flingCancelled is set. An interrupted sleep
                        // is swallowed and the loop checks the flag.
                        while (!flingCancelled && i <= j) {
                            long start = System.currentTimeMillis();
                            // k falls from 1 to 1/j. Steps move the full amount while k is at
                            // least 0.7 and k times it after that. Example with j = 40: step 20
                            // has k = 21/40 and moves 52.5% of a step.
                            float k = (float) (j - (i - 1)) / j;
                            if (k < 0.7) {
                                // 속도 감쇄
                                moveCenter(dx * k, dy * k);
                            } else {
                                moveCenter(dx, dy);
                            }


                            // Each sleep aims at 10 ms per step, minus the time the move took,
                            // plus up to 10 ms more that grows with i, so the glide slows toward
                            // its end.
                            float remain = 10L - (System.currentTimeMillis() - start);
                            try {
                                long dt = (long) ((float) i / j * 10.0F + remain);
                                if (dt >= 0) {
                                    Thread.sleep(dt);
                                }
                            } catch (InterruptedException e) {
                            }
                            i++;
                        }
                        // Only a glide that ran every step clears flinging and reports scroll end,
                        // and only if the last release was at least 400 ms ago.
                        if (i > j) {

                            flinging = false;
                            if (lastTouchTime != 0) {
                                if (System.currentTimeMillis() - lastTouchTime >= 400) {
                                    if (null != disableScrollListener) {
                                        disableScrollListener.onDisableScroll(getZoomLevel(), getCenterPoint());

                                        requestTrafficUpdate();
                                    }
                                }
                            }
                        }
                    }
                });
                flingThread.start();
            }
        }

        return true;
    }


    public double getLatitude() {

        return this.centerLat;
    }

    public double getLongitude() {
        return this.centerLon;
    }

    public float getRotate() {
        return this.rotation;
    }

    /**
     * Rotation source for MapAnimator; it returns the current rotation.
     */
    @Override
    public float getRotateData() {
        return this.rotation;
    }

    /**
     * 화면중심의 Geo좌표
     */
    public GeoPoint getCenterPoint() {
        return new GeoPoint(this.centerLat, this.centerLon);
    }

    /**
     * 위치 좌표를 리턴한다.
     */
    public GeoPoint getLocationPoint() {
        return new GeoPoint(this.locationLat, this.locationLon);
    }

    /**
     * 좌상 Geo좌표를 구한다..
     */
    public GeoPoint getLeftTopPoint() {
        // Both corners come from screenToGeo, so under rotation they are the geographic points at
        // those screen corners, not the corners of a north-up box.
        return this.screenToGeo(0, 0);
    }


    /**
     * 우하 Geo좌표를 구한다.
     */
    public GeoPoint getRightBottomPoint() {
        return this.screenToGeo(this.getScreenWidth(), this.getScreenHeight());
    }


    public MapConfig getMap() {
        return this.map;
    }


    /**
     * screen Height.
     *
     * @return int
     */
    public int getScreenHeight() {
        return this.getHeight();
    }


    /**
     * screen width.
     *
     * @return int
     */
    public int getScreenWidth() {
        return this.getWidth();
    }

    /**
     * 화면 중심의 x 픽셀 좌표를 리턴한다.
     *
     * @return
     */
    public int getCenterPointX() {
        return this.getWidth() / 2;
    }

    /**
     * 화면 중심의 y 픽셀 좌표를 리턴한다.
     *
     * @return
     */
    public int getCenterPointY() {
        // With mapPosition 1 a 2000 px tall view gives 1500.
        if (this.mapPosition == 1) {
            return this.getHeight() * 3 / 4;
        }
        return this.getHeight() / 2;
    }

    /**
     * x타일 좌표
     */
    public float getXTile() {
        return (float) this.mapCore.lonToTileX(getZoom(), this.centerLon);
    }

    /**
     * Double versions are used by moveCenter so small moves are not lost to float rounding.
     */
    public double getXTile_double() {
        return this.mapCore.lonToTileX(getZoom(), this.centerLon);
    }

    /**
     * y타일 좌표
     */
    public float getYTile() {
        return (float) this.mapCore.latToTileY(getZoom(), this.centerLat);
    }

    /**
     * y타일 좌표
     */
    public double getYTile_double() {
        return this.mapCore.latToTileY(getZoom(), this.centerLat);
    }

    /**
     * 확대 레벨
     */
    public int getZoom() {
        // Math.round rounds halves up: 14.5 gives 15. Tiles are fetched and projected at this
        // level.
        return Math.round(zoom);
    }

    /**
     * Ceiling: 14.1 gives 15. Listeners, reverse labels and double-tap checks use this value.
     */
    public int getZoomLevel() {
        return (int) Math.ceil(zoom);
    }


    public int getZoom_Up() {
        return (int) Math.ceil(zoom);
    }

    /**
     * 지도 위에 rendering되는 타일 이미지 한개의 가로,세로 크기를 반환한다.
     *
     * @return
     */
    public float getTileSize() {


        // The fraction f of the zoom scales the base tile: f below 0.5 gives (1 + f) times,
        // otherwise 0.5 + f/2 times, matching getZoom's rounding. At tileScale 1, 14.25 gives 640
        // px at level 14 and 14.75 gives 448 px at level 15; near 14.5 the sizes meet, since 384
        // px at level 15 equals 768 at level 14.
        float tw = 512f * tileScale;
        if (zoom - (int) zoom > 0) {
            tw = tw * (((zoom - (int) zoom) < 0.5) ? (1 + (zoom - (int) zoom)) : (0.5f + ((zoom - (int) zoom) / 2)));
        }
        return tw;
    }

    /**
     * 타일이미지 종류를 반환한다.
     */
    public int getTileType() {
        return tileType;
    }


    public void setZoomInternal(float value, boolean keepOrientation) {
        // Values outside the shown zoom range are ignored.
        if (value <= this.getMaximumShownMapZoom() && value >= this.getMinimumShownMapZoom()) {
            this.zoom = value;
            // While zooming out below the pinch start, the centre is rescaled at the new rounded
            // level.
            if (this.baseZoom > value) {
                this.centerLon = TmapSession.rescaleLon(this.getZoom(),
                        this.centerLon);
                this.centerLat = TmapSession.rescaleLat(this.getZoom(),
                        this.centerLat);
            }

            this.postInvalidate();
        }
    }

    /**
     * map 오버레이목록에 순서대로 추가한다.
     */
    public void addLayer(MapOverlay mi, float order) {
        // Inserts before the first layer whose order is strictly greater, so equal orders keep
        // their insertion order: adding 7 to orders 5, 7, 9 puts it after the existing 7.
        int i = 0;
        while (i < this.layers.size()) {
            if (this.layerOrder.get(this.layers.get(i)) > order) {
                break;
            }
            i++;
        }
        mi.attachTo(this);
        this.layers.add(i, mi);
        this.layerOrder.put(mi, order);
    }


    public void setIcon(Bitmap value) {

        this.iconOverlay.icon = value;
    }


    @Override
    public void drawableStateChanged() {

        this.setBackgroundColor(Color.LTGRAY);
        super.drawableStateChanged();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        this.setBackgroundColor(Color.LTGRAY);
        return super.onCreateDrawableState(extraSpace);
    }


    public void applyRotation(float degrees) {
        this.rotation = degrees;

        // The value is narrowed to float before the trig, so sin and cos have float precision.
        double rad = (float) Math.toRadians(degrees);
        this.rotationCos = (float) Math.cos(rad);
        this.rotationSin = (float) Math.sin(rad);
        this.postInvalidate();
    }


    /**
     * Draws only while the app's process is in the foreground. Otherwise it sets redrawState to 1
     * and posts another invalidate, polling until the app returns.
     */
    @Override
    public void onDraw(Canvas canvas) {

        Context context = this.context;
        boolean inactive;
        try {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Above API 20 the app counts as active when a foreground process lists this package;
            // older versions compare the top task's package.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                inactive = true;
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {


                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String packageName : process.pkgList) {
                            if (packageName.equals(context.getPackageName())) {
                                inactive = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                inactive = !taskList.get(0).topActivity.getPackageName().equals(context.getPackageName());
            }
        } catch (Exception e) {
            // Any failure in the lookup, such as a null context after detach, counts as active.
            this.appInactive = false;
            inactive = false;
        }


        // The first frame after returning posts one more redraw and sets the state to 2.
        if (!inactive && !this.appInactive) {
            if (this.redrawState == 1) {
                // 한번 패스한다..
                this.postInvalidate();
                this.redrawState = 2;
            } else {
                this.redrawState = 0;
            }
            // The view size is written to the tile drawer each frame, so tile coverage follows
            // layout changes.
            tileDrawer.viewWidth = getScreenWidth();
            tileDrawer.viewHeight = getScreenHeight();


            // The RenderState snapshot is built and drawn under drawLock, which moveCenter also
            // takes, so a frame sees one consistent center. rs.zoom is the rounded level; the
            // fraction is carried in scale.
            synchronized (drawLock) {


                TileOverlay.RenderState rs = new TileOverlay.RenderState();
                rs.lat = centerLat;
                rs.lng = centerLon;
                rs.zoom = getZoom();
                rs.drawMode = drawMode;
                rs.rotation = rotation;
                rs.allowFallback = false;
                rs.level = baseZoom;
                rs.pivotX = this.getCenterPointX();
                rs.pivotY = this.getCenterPointY();
                rs.scale = this.getTileSize();
                rs.sourceTileSize = this.getSourceTileSize();
                rs.slideMode = this.slideMode;
                // The tile drawer returns the tile bounds it covered, which are passed to the
                // layers; the logo is drawn last, above everything.
                drawOverlays(canvas, tileDrawer.draw(canvas, rs), false);

                drawLogo(canvas);

                return;
            }
        }
        // Reached only when the app is inactive; nothing is drawn this frame.
        this.redrawState = 1;
        this.postInvalidate();


    }

    /**
     * 로고를 그린다.
     */
    public final void drawLogo(Canvas cv) {
        // Example: view width 1080 and logo width 150 give x = 930 at bottom right and 465 at
        // bottom middle.
        int px = 0;

        if (logoPosition == LogoPosition.POSITION_BOTTOMRIGHT) {
            px = this.getWidth() - poweredByBitmap.getWidth();
        } else if (logoPosition == LogoPosition.POSITION_BOTTOMMIDDLE) {
            int midX = this.getWidth() / 2;
            int bmpX = poweredByBitmap.getWidth() / 2;
            px = midX - bmpX;
        } else if (logoPosition == LogoPosition.POSITION_BOTTOMLEFT) {
            px = 0;
        } else {
            px = this.getWidth() - poweredByBitmap.getWidth();
        }

        // The logo is flush with the bottom edge; its bitmap is loaded in onLayout.
        int py = this.getHeight() - poweredByBitmap.getHeight();
        cv.drawBitmap(this.poweredByBitmap, px, py, null);
    }

    /**
     * 로고의 위치를 지정한다.
     */
    public void setTMapLogoPosition(LogoPosition position) {
        // null falls back to bottom right.
        if (position == null) {
            this.logoPosition = LogoPosition.POSITION_BOTTOMRIGHT;
        } else {
            this.logoPosition = position;
        }

        this.postInvalidate();
    }


    /**
     * 확대축소 애니메이션 쓰레드를 반환한다.
     */
    public MapAnimator getAnimatedDraggingThread() {

        return animationThread;
    }


    /**
     * Redraws the whole view into the buffer that matches the current layout shape and returns
     * that buffer itself. Later calls redraw into it, and onDetachedFromWindow recycles it. It
     * returns null before the first layout.
     */
    public Bitmap getCaptureImage() {
        if (activeCanvas != null) {
            this.draw(activeCanvas);
        }
        if (this.sharedBitmap == null) {
            return null;
        }

        return sharedBitmap;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Passes the size change to GLSurfaceView.
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    public MapMarker getMarker(String label) {
        synchronized (infoWindowOverlay.markers) {
            return infoWindowOverlay.markers.get(label);
        }
    }


    /**
     * Sets the zoom directly, stopping any animation; values out of range are ignored and leave
     * the animation running.
     */
    public void setZoom(float value) {
        if (value <= this.getMaximumShownMapZoom() && value >= this.getMinimumShownMapZoom()) {
            // 애니메이션 쓰레드가 있으면 중지
            if (this.animationThread != null) {
                this.animationThread.stopRequested = true;
            }

            this.zoom = value;


        }

    }

    /**
     * 현재 Zoom 상태 값
     * 확대레벨단위로 확대..
     */
    public void setZoomLevel(int z) {
        // Out-of-range levels are clamped. With an animator the change runs from the current
        // fractional zoom to z; without one zoom jumps and redraws.
        if (z > this.getMaximumShownMapZoom()) {
            z = this.getMaximumShownMapZoom();
        } else if (z < this.getMinimumShownMapZoom()) {
            z = this.getMinimumShownMapZoom();

        }
        drawMode = 0;

        if (this.animationThread != null) {
            this.getAnimatedDraggingThread().animateZoom(this.zoom, z);
        } else {
            this.zoom = z;
            this.postInvalidate();

        }


    }

    public boolean getIsCompass() {

        return this.compassMode;
    }


    /**
     * 지도의 회전 상태를 설정한다.
     */
    public void setRotate(float degrees) {
        // Finds the shorter way round. From 350 to 10, diff is -340: abs1 = 20 and abs2 = 340, so
        // 20 is used. Changes of 5 degrees or less are ignored.
        float diff = (degrees - this.rotation);

        float abs1 = Math.abs((diff + 360) % 360);
        float abs2 = Math.abs((diff - 360) % 360);
        float abs = Math.min(abs1, abs2);


        if (abs > 5) {
            MapAnimator animator = this.animationThread;
            if (animator != null) {
                animator.phase = 0;
                animator.targetRotation = degrees;
                // The animator's target is set either way, but a new rotate thread starts only
                // when no worker is active.
                if (animator.worker == null) {
                    animator.stopRequested = true;
                    animator.mode = -1;
                    new Thread(animator, "Animatable rotate").start();
                }
            }
        }
    }

    /**
     * 나침반 모드: 센서 리스너를 등록하거나 해제한다.
     *
     * @param value
     */
    public void setCompassMode(boolean value) {
        // Listens only when both accelerometer and magnetometer exist; the orientation is recorded
        // for the landscape correction.
        this.compassMode = value;
        if (value) {
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


            if (accelerometerSensor != null && magneticFieldSensor != null) {
                sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_UI);
            }
            screenOrientation = getResources().getConfiguration().orientation;
        } else {
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


            // Turning compass mode off unregisters each sensor that exists and animates back to
            // north.
            if (accelerometerSensor != null) {
                sensorManager.unregisterListener(this, accelerometerSensor);
            }
            if (magneticFieldSensor != null) {
                sensorManager.unregisterListener(this, magneticFieldSensor);
            }
            setRotate(0f);
        }


    }


    /**
     * 지도 중심을 경도, 위도로 이동시킨다.
     *
     * @param lon
     * @param lat
     */
    public void setCenterGeo(double lon, double lat) {
        // Arguments are (lon, lat); both are rescaled at the rounded zoom.
        this.centerLon = TmapSession.rescaleLon(this.getZoom(), lon);
        this.centerLat = TmapSession.rescaleLat(this.getZoom(), lat);
        this.postInvalidate();
    }


    /**
     * Computes an azimuth from the latest accelerometer and magnetometer readings and rotates the
     * map against it, with a threshold that adapts to filter jitter.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (compassMode) {


            final int sensorType = event.sensor.getType();
            final float[] values = event.values;
            float[] R = new float[9];

            float[] orientations = new float[3];
            orientations[0] = -1;
            orientations[1] = -1;
            orientations[2] = -1;

            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                gravityValues = values.clone();
            } else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = values.clone();
            }

            // Azimuth runs from 0 to 360 degrees; landscape adds 90, so values up to 450 reach the
            // comparison. Until both sensors have reported, the azimuth stays -1 and nothing
            // happens.
            if (gravityValues != null && magneticValues != null) {
                SensorManager.getRotationMatrix(R, null, gravityValues, magneticValues);
                SensorManager.getOrientation(R, orientations);
                orientations[0] = (float) Math.toDegrees(orientations[0]);
                if (orientations[0] < 0) {
                    orientations[0] += 360;
                }

                screenOrientation = getResources().getConfiguration().orientation;

                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientations[0] += 90;
                }


            }

            float azimuth = orientations[0];

            if (azimuth != -1) {
                float diff = angleDelta(prevAzimuth, azimuth);
                // The map turns to -azimuth so north on the map follows the compass.
                if (diff > azimuthThreshold) {
                    setRotate(-azimuth);

                    boolean changed = false;
                    // prevGravity holds the previous gravityValues array itself. Each
                    // accelerometer event clones a new array, so after a magnetometer-only event
                    // both are the same array and count as unchanged.
                    if (gravityValues != null && prevGravity != null) {
                        if ((Math.abs(gravityValues[0] - prevGravity[0]) > 0
                                || Math.abs(gravityValues[1] - prevGravity[1]) > 0
                                || Math.abs(gravityValues[2] - prevGravity[2]) > 0)) {
                            changed = true;
                        }
                    }
                    // Movement resets the threshold to 10. When steady, a change between the
                    // threshold and 20 raises it to that change plus one: a 14-degree change with
                    // threshold 10 rotates and sets it to 15, so a following 12-degree change is
                    // ignored.
                    if (changed) {
                        azimuthThreshold = 10;
                    } else {
                        diff = angleDelta(prevAzimuth, azimuth);
                        if (diff < 20 && diff > azimuthThreshold) {
                            azimuthThreshold = (int) diff + 1;
                        }
                    }
                    prevAzimuth = azimuth;
                }
                prevGravity = gravityValues;
            }

        }
    }

    /**
     * Wrapped difference between two angles. For differences over 180 the result is one more than
     * the true short way: 350 and 10 give 10 + 1 + 10 = 21.
     */
    public final float angleDelta(float a1, float a2) {
        float diff = Math.abs(a2 - a1);
        if (diff > 180) {
            if (a2 > a1) {
                diff = a1 + 1 + (360 - a2);
            } else {
                diff = a2 + 1 + (360 - a1);
            }
        }
        return diff;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * Empties points and lines under the path data's lock, so a draw in progress never sees
     * half-cleared data.
     */
    public void clearRoutes() {
        synchronized (pathOverlay.pathData) {
            pathOverlay.pathData.points.clear();
            pathOverlay.pathData.lines.clear();
            this.postInvalidate();
        }

    }

    /**
     * Snapshot in insertion order, taken under the map's lock; changes to the map afterwards do
     * not affect the returned list.
     */
    public ArrayList<TextFlagItem> getAllMarkerItem2() {
        ArrayList<TextFlagItem> arr;
        synchronized (overlayMap) {
            Iterator<String> it = overlayMap.keySet().iterator();
            arr = new ArrayList<TextFlagItem>();
            while (it.hasNext()) {
                String key = it.next();
                arr.add((TextFlagItem) overlayMap.get(key));
            }
        }

        return arr;
    }


    public void setUserScrollZoomEnable(boolean value) {
        // true turns user panning and zooming on; userZoomDisabled holds the opposite.
        this.userZoomDisabled = !value;
    }


    public void setLanguage(int value) {
    }

    public int getMapType() {
        return this.mapType;
    }

    public void setMapType(int value) {
        this.mapType = value;
    }


    public void setOnEnableScrollWithZoomLevelListener(ScrollEnableListener value) {
        this.enableScrollListener = value;
    }

    public void setOnDisableScrollWithZoomLevelListener(ScrollDisableListener value) {
        this.disableScrollListener = value;
    }


    public void setSightVisible(boolean value) {
        iconOverlay.sightVisible = value;
        this.postInvalidate();

    }

    public void setIconVisibility(boolean value) {
        iconOverlay.iconVisible = value;
        this.postInvalidate();
    }


    public void setOnApiKeyListener(ApiKeyListener value) {
        this.apiKeyListener = value;
    }

    /**
     * 인증되지 않은 상태면 키를 설정하고 인증을 다시 시도한다.
     *
     * @param value
     */
    public void setSKTMapApiKey(String value) {

        // Does nothing once the session is authorized, not even calling the listener; otherwise it
        // stores the key and authorizes asynchronously.
        if (!TmapSession.authorized) {
            TmapSession.appKey = value;
            // Runs on the auth task's thread, which is why the redraw uses postInvalidate; only
            // the exact string "OK" counts as success.
            TmapApi.AuthListener listener = new TmapApi.AuthListener() {
                public void onMessage(String value) {

                    if (value.equals("OK")) {

                        if (apiKeyListener != null) {
                            apiKeyListener.onSuccess();
                        }

                        MapView.this.postInvalidate();
                    } else {


                        if (apiKeyListener != null) {
                            apiKeyListener.onError(value);
                        }

                    }
                }
            };
            AppKeyAuthTask task = new AppKeyAuthTask(listener);
            task.start();


        }

    }

    /**
     * Turning HTTP on API 28 or later is logged as a warning but still applied. Tile type goes
     * back to 2, pending loads are cancelled and cached tiles are recycled before the source is
     * rebuilt for the new URL.
     */
    public void setHttpsMode(boolean value) {
        this.httpsMode = value;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !value) {
            Log.w("MapLib", "Android API 28 이상 단말기에서 Http 통신을 사용하면 지도가 표출되지 않을 수 있습니다.");
        }
        tileType = 2;
        tileHelper.cancelAll();
        tileHelper.recycleAll();
        refreshMapSource();
        postInvalidate();
    }

    public void setTileType(int value) {
        // Applies only when the value differs from the current tileType.
        if (tileType != value) {
            tileType = value;
            tileHelper.cancelAll();
            tileHelper.recycleAll();
            refreshMapSource();
            postInvalidate();
        }
    }


    public void setOnClickReverseLabelListener(ReverseLabelClickListener value) {
        this.reverseLabelListener = value;
    }


    public void setOnMarkerClickEvent(MarkerClickListener value) {
        this.markerClickListener = value;
    }


    public void setOnCalloutRightButtonClickListener(CalloutRightButtonListener value) {
        this.calloutListener = value;
    }

    public void setMarkerRotate(boolean value) {
        infoWindowOverlay.zoomUpright = value;
    }

    /**
     * 스크롤 애니메이션 설정한다.
     * 선택한 값에 따라서 속도에 차이를 두도록한다.
     */
    public void setScrollAnimation(int preset) {
        // A running glide is stopped first so it does not keep the old speed. Values other than 0
        // to 3 leave every setting unchanged.
        if (flingThread != null) {
            if (flingThread.isAlive()) {
                this.flingCancelled = true;
                this.flingThread.interrupt();
            }
        }
        // Preset 0 turns off animated flings but keeps the old speed and duration; drag ends then
        // report scroll end immediately. The static values set here apply to every MapView.
        switch (preset) {
            case 0:
                scrollAnimated = false;
                break;
            case 1:
                scrollSpeed = 10;
                scrollDuration = 30;
                scrollAnimated = true;
                break;
            case 2:
                scrollSpeed = 8;
                scrollDuration = 40;
                scrollAnimated = true;
                break;
            case 3:
                scrollSpeed = 5;
                scrollDuration = 50;
                scrollAnimated = true;
                break;
        }
    }

    public void setOnClickListenerCallBack(MapClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnLongClickListenerCallback(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = heightMeasureSpec;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                // The AT_MOST height is remembered: a 1800 px limit gives 1800, and a later 1200
                // px limit still gives 1800.
                if (measuredHeight <= MeasureSpec.getSize(heightMeasureSpec)) {
                    height = measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                } else {
                    height = measuredHeight;
                }

                break;
            case MeasureSpec.UNSPECIFIED:

                break;
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            default:
                height = 0;
                break;
        }

        int width = widthMeasureSpec;

        // Width takes the spec size for both EXACTLY and AT_MOST.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                width = 0;
                break;
        }

        setMeasuredDimension(width, height);
    }


    public void setPOIRotate(boolean value) {
        poiOverlay.visible = value;
    }


    public List<MapOverlay> getLayers() {
        return layers;
    }


    /**
     * Static, so it affects every tile drawer.
     */
    public void setBufferStep(int step) {

        TileOverlay.mode = step;

    }

    public void setTrackingMode(boolean isTracking) {
        if (isTracking) {

            if (this.trackingThread == null) {
                this.trackingThread = new LocationUpdater(this);
            }

            LocationUpdater updater = this.trackingThread;
            // Leaves stopped false, which getIsTracking reports as tracking, and clears thread so
            // a new thread always starts.
            updater.stopped = true;
            updater.thread = null;
            updater.stopped = false;
            if (updater.thread == null) {
                new Thread(updater).start();
            }
        } else {

            // The updater is created when absent so stop always has a target.
            if (this.trackingThread == null) {
                this.trackingThread = new LocationUpdater(this);
            }

            this.trackingThread.stop();
        }

    }


    /**
     * Turns off the tile grid and fills the background with the colour.
     */
    public void setTMapBackgroundColor(int color) {

        tileDrawer.drawGrid = false;
        tileDrawer.fillPaint.setColor(color);


    }


    /**
     * 지도 중심을 화면 이동량만큼 옮긴다.
     */
    public void moveCenter(float dx, float dy) {
        // Holds drawLock so onDraw never snapshots a centre half updated. The screen delta becomes
        // a rotated tile delta that is added to the exact centre tile and converted back.
        synchronized (drawLock) {
            double tileDy = screenToTileY(dx, dy);
            double tileDx = screenToTileX(dx, dy);
            double lat;
            double lon;
            if (this.map != null
                    && ((MapConfigStore.MapConfigImpl) this.map).direction <= 0) {
                lat = this.mapCore.tileYToLat(getZoom(), getYTile_double() - tileDy);
                lon = this.mapCore.tileXToLon(getZoom(), getXTile_double() + tileDx);
            } else {
                // In this direction the tile delta is multiplied by 1.25, so a 100 px move at tile
                // size 512 and no rotation shifts 0.244 tiles instead of 0.195.
                lat = this.mapCore.tileYToLat(getZoom(), tileDy * 1.25 + getYTile_double());
                lon = TmapSession.tileXToLongitude(getZoom(), tileDx * 1.25 + getXTile_double());
            }
            // The new centre is rescaled at the rounded zoom, as setCenterGeo does.
            this.centerLon = TmapSession.rescaleLon(getZoom(), lon);
            this.centerLat = TmapSession.rescaleLat(getZoom(), lat);
            this.postInvalidate();
        }
    }


    /**
     * 두 손가락 간격 비율로 확대레벨을 바꾼다.
     */
    public void zoomByScale(float distance, float scale) {
        // pinchActive is set even when zoom is disabled, so the release still suppresses the tap.
        this.pinchActive = true;
        if (!userZoomDisabled) {
            // 0.6 level per doubling of finger distance: from baseZoom 15, doubling gives 15.6 and
            // halving gives 14.4.
            float delta = (float) (Math.log(scale) / Math.log(2.0) * 0.6);
            float target = baseZoom + delta;
            // Changes of 0.02 or less are skipped, and out-of-range targets clamp to the nearer
            // limit.
            if (Math.abs(target - zoom) > 0.02) {
                if (target <= getMaximumShownMapZoom() && target >= getMinimumShownMapZoom()) {
                    setZoomInternal(target, false);
                } else {
                    setZoomInternal(target > getMaximumShownMapZoom() ? getMaximumShownMapZoom() : getMinimumShownMapZoom(), false);
                }
            }
        }
    }


    public void setSlideMode(boolean slideMode) {
        this.slideMode = slideMode;

        if (this.slideMode) {
            this.postInvalidate();
        } else {
            // Turning slide mode off drops every stored slide tile; turning it on only requests a
            // redraw.
            this.slideTiles.clear();
        }

    }

}
