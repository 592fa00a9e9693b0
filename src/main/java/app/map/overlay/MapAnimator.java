/*
 * Animates a map view's zoom, pan and rotation on a background thread. animateTo and animateZoom
 * set stopRequested and join worker until any running loop ends. They then load the shared fields
 * (start and target zoom, pan offsets, mode) and start a new thread on run. run steps the zoom or
 * pan every 30 ms, eases the rotation toward targetRotation and then clears phase. A request that
 * arrives while the other kind holds phase becomes a TaskThread, which waits for a token on the
 * static taskQueue that run hands out when it ends.
 */
package app.map.overlay;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MapAnimator implements Runnable {

    /**
     * False while run is stepping the zoom or pan; both animate methods clear it before they start
     * a thread.
     */
    public boolean finished = true;
    /**
     * The pan offset already applied to the view; run moves it toward endX and endY and passes the
     * old and new values to panBy.
     */
    public float currentY;
    public float currentX;
    public float velocityY;
    public float velocityX;
    // -1: idle, 0: zooming to the start value, 1: moving, 2: zooming to the target value
    public byte mode = -1;
    /**
     * run stores its own thread here and clears it on exit. The animate methods join whatever
     * thread is stored until the field is null.
     */
    public volatile Thread worker = null;
    /**
     * When set, run leaves its stepping loop on the next pass and goes to the rotation stage.
     */
    public volatile boolean stopRequested;
    public RotationSource view = null;
    public long lastTime;

    /**
     * The rotation, in degrees, that run's rotation stage eases toward.
     */
    public float targetRotation = 0;
    public MapView mapView = null;

    /**
     * Holds the arguments of one deferred request and replays that request once the queue yields a
     * token.
     */
    public class TaskThread extends Thread {
        public double startLat;
        public double startLon;
        public double endLat;
        public double endLon;
        public int zoomFrom;
        public int zoomTo;
        public int taskMode;
        public int tileSize;
        public float rotation;
        public boolean keepOrientation;
        public BlockingQueue<Integer> queue;

        @Override
        public void run() {
            // Each deferred request blocks on take until run hands out a token, then replays
            // itself once: one token per request, whatever the animator's running flag says.
            while (true) {
                try    {
                    queue.take();
                    if (taskMode == MODE_ZOOMING) {
                        animateZoom(zoomFrom, zoomTo);
                    } else if (taskMode == MODE_MOVING) {
                        // Moving replays use the map's current zoom for both start and end, not
                        // zoomFrom or zoomTo.
                        animateTo(startLat, startLon, endLat, endLon, mapView.getZoom(), mapView.getZoom(), tileSize, rotation, keepOrientation);
                    }
                    break;
                } catch (InterruptedException ex) {
                    // An interrupted wait prints the trace and waits for a token again.
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Stores a deferred request; mode selects which animate method run replays.
         */
        public TaskThread(BlockingQueue<Integer> queue, double startLat, double startLon, double endLat, double endLon, int zoomFrom, int zoomTo, int tileSize, float rotation, boolean keepOrientation, int mode)
        {
            this.queue = queue;
            this.startLat = startLat;
            this.startLon = startLon;
            this.endLat = endLat;
            this.endLon = endLon;
            this.zoomTo = zoomTo;
            this.zoomFrom = zoomFrom;
            taskMode = mode;
            this.tileSize = tileSize;
            this.rotation = rotation;
            this.keepOrientation = keepOrientation;
        }

        /**
         * zoomTo is passed to animateZoom as the target zoom.
         */
        public TaskThread(BlockingQueue<Integer> queue, int zoomFrom, int zoomTo, int mode)
        {
            // Zoom requests leave the coordinates, tile size and rotation at their defaults,
            // because run reads only zoomFrom and zoomTo for them.
            this.queue = queue;
            this.zoomFrom = zoomFrom;
            this.zoomTo = zoomTo;
            taskMode = mode;
        }
    }

    public boolean keepOrientation;
    public float endX;
    public float endY;
    public int startValue;
    public float currentValue;
    public int targetValue;
    public double targetLat;
    public double targetLng;
    /**
     * Each is +1 or -1. direction picks the step sign toward startValue in mode 0, and
     * targetDirection picks the step sign toward targetValue when zooming.
     */
    public byte direction;
    public byte targetDirection;

    /**
     * The pan length in milliseconds; each tick advances the pan by endX * timeDiff / duration.
     */
    public int duration;

    /**
     * Static, so all animators share one queue with room for three. run puts one token per
     * released request and blocks if three tokens are still unclaimed.
     */
    public static BlockingQueue<Integer> taskQueue = new ArrayBlockingQueue<Integer>(3);

    /**
     * pendingCount counts deferred requests not yet released. phase is 0 when free, 1 while
     * panning and 2 while zooming.
     */
    public int pendingCount = 0;
    public boolean running = false;
    public int phase = 0;
    private final static int MODE_ZOOMING = 2;
    private final static int MODE_MOVING = 1;

    /**
     * Starts a pan between two coordinates. If a zoom holds phase (phase 2), the request is
     * deferred to a TaskThread instead.
     */
    public void animateTo(double startLat, double startLon, double endLat, double endLon, int zoomFrom, int zoomTo, int tileSize, float screenRotation, boolean keepOrientation) {
        if (phase != 0 && phase != 1) {
            pendingCount++;
            running = true;

            new TaskThread(taskQueue, startLat, startLon, endLat, endLon, zoomFrom, zoomTo, tileSize, screenRotation, keepOrientation, MODE_MOVING).start();
            return;
        }

        // Claims phase first; stopRequested then makes any running run leave its stepping loop so
        // the join returns.
        phase = 1;
        stopRequested = true;
        // As in animateZoom: a running loop must end before its fields are taken over.
        for (Thread loop; (loop = worker) != null; ) {
            try {
                loop.join();
            } catch (InterruptedException e) { }
        }

        this.keepOrientation = keepOrientation;
        float startZoom = zoomFrom;
        currentValue = startZoom;
        startValue = zoomFrom;

        // The world-coordinate gap between start and end, scaled by tileSize to pixels. Both terms
        // use zoomFrom, since startZoom and startValue were both just set from it.
        double dx = mapView.mapCore.toWorldX(startZoom, startLon) - mapView.mapCore.toWorldX(startValue, endLon);
        float xx = (float) (dx * tileSize);
        double dy = mapView.mapCore.toWorldY(startValue, startLat) - mapView.mapCore.toWorldY(startValue, endLat);
        float yy = (float) (dy * tileSize);

        if (mapView.map != null) {
            // When the map's rotation state has a negative orientation, the Y offset is flipped.
            if (((MapState.RotationState) mapView.map).orientation < 0) {
                yy *= -1;
            }
        }

        // Rotates the pixel offset by the screen rotation: at 90°, (xx, yy) = (10, 0) gives endX ≈
        // 0 and endY = 10.
        double angle = (float) Math.toRadians(screenRotation);
        endX = (float) (xx * Math.cos(angle) - yy * Math.sin(angle));
        endY = (float) (yy * Math.cos(angle) + xx * Math.sin(angle));

        targetLat = endLat;
        targetLng = endLon;

        // startValue was just set to zoomFrom, so direction is always -1 here.
        if (zoomFrom < startValue)
            direction = 1;
        else
            direction = -1;

        if (startValue < zoomTo)
            targetDirection = 1;
        else
            targetDirection = -1;

        targetValue = zoomTo;

        // The pan lasts 500 ms. mode starts at moving, so the zoom-to-start stage (mode 0) is
        // skipped.
        duration = 500;
        finished = false;
        mode = MODE_MOVING;
        currentX = 0;
        currentY = 0;

        lastTime = System.currentTimeMillis();

        stopRequested = false;

        // view must be the MapView; it receives the target zoom as initZoom and the start zoom as
        // nearZoom.
        MapView target = (MapView) view;
        target.initZoom = zoomTo;
        target.nearZoom = startZoom;

        new Thread(this, "Animatable Moving").start();
        return;
    }

    /**
     * Starts a zoom between two levels, deferring the request when a pan holds phase (phase 1).
     */
    public void animateZoom(float from, int to) {
        if (phase != 0 && phase != 2) {
            pendingCount++;
            running = true;
            // The start zoom is rounded for the deferred request, e.g. 11.6 replays as 12.
            new TaskThread(taskQueue, Math.round(from), to, MODE_ZOOMING).start();
            return;
        }

        phase = 2;
        stopRequested = true;
        running = false;
        for (Thread loop; (loop = worker) != null; ) {
            try {
                loop.join();
            } catch (InterruptedException e) { }
        }
        keepOrientation = false;
        targetDirection = (from < to) ? (byte)1 : (byte)-1;
        currentValue = from;
        targetValue = to;
        mode = MODE_ZOOMING;
        finished = false;
        lastTime = System.currentTimeMillis();
        stopRequested = false;

        MapView target = (MapView) view;
        target.initZoom = to;
        target.nearZoom = Math.round(from);
        new Thread(this, "Animatable Zooming").start();
        return;
    }

    @Override
    public void run() {
        // Publishes this thread, so later animate calls can join it.
        worker = Thread.currentThread();
        try {
            float zoomValue = currentValue;
            // Uses 20 equal steps when the zoom changes by more than 2 levels, otherwise 10. E.g.
            // 10 to 14 moves 0.2 per tick and 10 to 11 moves 0.1.
            int stepCount = (Math.abs(zoomValue - targetValue) > 2.0F) ? 20 : 10;
            float zoomStep = Math.abs(currentValue - targetValue) / stepCount;
            boolean keepGoing = true;
            while(true) {
                if (!stopRequested && keepGoing) {
                    // Each tick sleeps 30 ms and then measures the real time elapsed, which sizes
                    // the pan steps.
                    Thread.sleep(30);
                    long currentTime = System.currentTimeMillis();
                    int timeDiff = (int)(currentTime - lastTime);
                    float nextX = currentX;
                    float nextY = currentY;
                    if (finished) {
                        if (velocityX > 0)
                            nextX = currentX + velocityX * 0 * timeDiff;
                        if (velocityY > 0)
                            nextY = currentY + velocityY * 0 * timeDiff;
                    }

                    if (!finished) {
                        // The zoom stages step toward startValue (mode 0) or targetValue (mode 2)
                        // and clamp at the target, so the value never passes it.
                        if ((mode == 0) || (mode == MODE_ZOOMING)) {
                            byte currentDirection = mode == MODE_ZOOMING ? targetDirection : direction;
                            float targetVal = mode==MODE_ZOOMING ? targetValue : startValue;
                            if (currentDirection < 0) {
                                zoomValue = (zoomValue - zoomStep < targetVal) ? targetVal : zoomValue - zoomStep;
                            } else {
                                zoomValue = (zoomValue + zoomStep > targetVal) ? targetVal : zoomValue + zoomStep;
                            }
                        } else if (duration > 0) {
                            boolean endXPositive = endX > 0;
                            boolean endYPositive = endY > 0;

                            // E.g. endX 100, duration 500 and a 30 ms tick move about 6 pixels.
                            nextX = nextX + endX * timeDiff / this.duration;
                            nextY = nextY + endY * timeDiff / this.duration;

                            // Clamps to endX once the next value passes endX in the direction of
                            // its sign; endY is handled the same way.
                            if (endXPositive == (nextX > endX ? true : false))
                                nextX = endX;

                            if (endYPositive == (nextY > endY ? true : false))
                                nextY = endY;
                        }
                    }
                    if (!stopRequested && view != null) {
                        if (!finished && (mode != MODE_MOVING)) {
                            ((MapView) view).setZoomInternal(zoomValue, keepOrientation);
                        } else {
                            ((MapView) view).panBy(currentX, currentY, nextX, nextY, keepOrientation);
                        }
                    }
                    lastTime = currentTime;
                    if (finished) {
                        velocityX -= 0 * timeDiff;
                        velocityY -= 0 * timeDiff;
                        currentX = nextX;
                        currentY = nextY;
                        keepGoing = (velocityX > 0.5) || (velocityY > 0.5);
                    } else if (mode == 0) {
                        currentValue = zoomValue;
                        if (Math.abs(zoomValue - startValue) < 0.0000001) {
                            currentX = 0;
                            currentY = 0;
                            mode++;
                        }
                    } else if (mode == MODE_ZOOMING) {
                        currentValue = zoomValue;
                        keepGoing = Math.abs(zoomValue - startValue) >= 0.0000001;
                        if (targetValue == currentValue)
                            keepGoing = false;
                    } else {
                        // The pan ends once both offsets reach endX and endY; the map center is
                        // then set to the target coordinates and a redraw is posted.
                        currentX = nextX;
                        currentY = nextY;
                        if (Math.abs(currentX - endX) < 0.0000001 && Math.abs(currentY - endY) < 0.0000001) {
                            mode++;
                            MapView target = (MapView) view;
                            target.centerLat = targetLat;
                            target.centerLon = targetLng;
                            target.postInvalidate();
                        }
                    }
                }
                else {
                    // This is the rotation stage, reached when stopRequested is set or the
                    // stepping loop stops.
                    keepGoing = true;
                    while (true) {
                        if (!keepGoing || view == null) {
                            break;
                        }

                        // When mode is past 0, the final zoom is pushed to the view and its zoom
                        // handler, and the view's animator is told to stop.
                        if (mode > 0) {
                            float zoom = targetValue;
                            MapView target = (MapView) view;
                            target.zoom = zoom;
                            MapView.ZoomHandler handler = target.zoomHandler;
                            if (handler != null) {
                                handler.zoomTo(zoom, target.getCenterPoint());
                                target.requestTrafficUpdate();
                            }
                            MapAnimator animator = target.animationThread;
                            if (animator != null) {
                                animator.stopRequested = true;
                            }
                        }

                        // pick the shorter way round to the target rotation
                        float delta = targetRotation - view.getRotateData();
                        // E.g. target 10 and current 350 give delta -340, diff 20 and otherWay
                        // -340, so the turn is +20.
                        float diff = (delta + 360) % 360;
                        float otherWay = (delta - 360) % 360;
                        if (!(Math.abs(diff) < Math.abs(otherWay))) {
                            diff = otherWay;
                        }
                        float distance = Math.abs(diff);
                        if (distance > 0) {
                            Thread.sleep( 60 );
                            // Turns a tenth of the remaining distance every 60 ms and snaps to the
                            // target once under 1 degree; 20 degrees off gives a 2-degree step.
                            if (!(distance < 1)) {
                                float current = (distance / 10 * Math.signum(diff) + view.getRotateData()) % 360;
                                ((MapView) view).applyRotation(current);
                                keepGoing = true;
                            }
                            else {
                                ((MapView) view).applyRotation(targetRotation);
                                keepGoing = false;
                            }
                        }
                        else {
                            keepGoing = false;
                        }
                    }
                    // Once rotation has landed, releases phase and gives one waiting TaskThread a
                    // token to replay its request.
                    phase = 0;
                    if (pendingCount > 0) {
                        taskQueue.put(pendingCount);
                        running = false;
                        pendingCount--;
                    }
                    break;
                }
            }
        } catch (InterruptedException e) { }
        // Cleared after an interruption as well, so threads joining on worker stop waiting.
        worker = null;
    }

    public interface RotationSource {
        float getRotateData();
    }

    /**
     * view isn't set here, but both animate methods and run cast it to MapView, so it has to be
     * assigned before use.
     */
    public MapAnimator(MapView v) {
        this.mapView = v;
    }
}
