package app.map.overlay;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Steps zoom and pan animations on a background thread every 30 ms, then eases rotation toward
 * targetRotation. phase is 0 when nothing runs, 1 while moving and 2 while zooming.
 */
public class MapAnimator implements Runnable {

    public boolean finished = true;
    public float currentY;
    public float currentX;
    public float velocityY;
    public float velocityX;
    // -1: idle, 0: zooming to the start value, 1: moving, 2: zooming to the target value
    public byte mode = -1;
    public volatile Thread worker = null;
    public volatile boolean stopRequested;
    public RotationSource view = null;
    public long lastTime;

    public float targetRotation = 0;
    public MapView mapView = null;

    public class TaskThread extends Thread {
        public double startX;
        public double startY;
        public double endX;
        public double endY;
        public int zoomFrom;
        public int rotationFrom;
        public int taskMode;
        public int steps;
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
                        animateZoom(zoomFrom, rotationFrom);
                    } else if (taskMode == MODE_MOVING) {
                        // Moving replays use the map's current zoom for both start and end, not
                        // zoomFrom or rotationFrom.
                        animateTo(startX, startY, endX, endY, mapView.getZoom(), mapView.getZoom(), steps, rotation, keepOrientation);
                    }
                    break;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        public TaskThread(BlockingQueue<Integer> queue, double sX, double sY, double eX, double eY, int zoomFrom, int rotationFrom, int s, float r, boolean orientation, int mode)
        {
            this.queue = queue;
            startX = sX;
            startY = sY;
            endX = eX;
            endY = eY;
            this.rotationFrom = rotationFrom;
            this.zoomFrom = zoomFrom;
            taskMode = mode;
            steps = s;
            rotation = r;
            keepOrientation = orientation;
        }

        /**
         * eZ is stored in rotationFrom, and run passes it to animateZoom as the target zoom.
         */
        public TaskThread(BlockingQueue<Integer> queue, int sZ, int eZ, int mode)
        {
            this.queue = queue;
            this.zoomFrom = sZ;
            this.rotationFrom = eZ;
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
    public byte direction;
    public byte targetDirection;

    public int duration;

    /**
     * Capacity is 3. put blocks while three tokens wait, and take blocks while none do.
     */
    public static BlockingQueue<Integer> taskQueue = new ArrayBlockingQueue<Integer>(3);

    public int pendingCount = 0;
    public boolean running = false;
    public int phase = 0;
    private final static int MODE_ZOOMING = 2;
    private final static int MODE_MOVING = 1;

    public void animateTo(double startNXN, double startNYN, double endX2, double endY2, int startV, int endV, int steps, float screen_rotation, boolean keepOr) {
        // A request arriving while the other kind of animation holds phase is handed to a
        // TaskThread and counted in pendingCount.
        if (phase != 0 && phase != 1) {
            pendingCount++;
            running = true;

            new TaskThread(taskQueue, startNXN, startNYN, endX2, endY2, startV, endV, steps, screen_rotation, keepOr, MODE_MOVING).start();
            return;
        }

        phase = 1;
        stopRequested = true;
        // As in animateZoom: a running loop must end before its fields are taken over.
        for (Thread loop; (loop = worker) != null; ) {
            try {
                loop.join();
            } catch (InterruptedException e) { }
        }

        keepOrientation = keepOr;
        float startZoom = startV;
        currentValue = startZoom;
        startValue = startV;

        double dx = mapView.mapCore.toWorldX(startZoom, startNYN) - mapView.mapCore.toWorldX(startValue, endY2);
        float xx = (float) (dx * steps);
        double dy = mapView.mapCore.toWorldY(startValue, startNXN) - mapView.mapCore.toWorldY(startValue, endX2);
        float yy = (float) (dy * steps);

        if (mapView.map != null) {
            if (((MapState.RotationState) mapView.map).orientation < 0) {
                yy *= -1;
            }
        }

        // Rotates the offset by the screen rotation. At 90 degrees, (10, 0) becomes (0, 10).
        double angle = (float) Math.toRadians(screen_rotation);
        endX = (float) (xx * Math.cos(angle) - yy * Math.sin(angle));
        endY = (float) (yy * Math.cos(angle) + xx * Math.sin(angle));

        targetLat = endX2;
        targetLng = endY2;

        if (startV < startValue)
            direction = 1;
        else
            direction = -1;

        if (startValue < endV)
            targetDirection = 1;
        else
            targetDirection = -1;

        targetValue = endV;

        // The pan covers endX, endY in proportion to elapsed time over 500 ms.
        duration = 500;
        finished = false;
        mode = MODE_MOVING;
        currentX = 0;
        currentY = 0;

        lastTime = System.currentTimeMillis();

        // Cleared before the thread starts, so run steps the animation instead of going straight
        // to the rotation phase.
        stopRequested = false;

        MapView target = (MapView) view;
        target.initZoom = endV;
        target.nearZoom = startZoom;

        new Thread(this, "Animatable Moving").start();
        return;
    }

    public void animateZoom(float from, int to) {
        if (phase != 0 && phase != 2) {
            pendingCount++;
            running = true;
            new TaskThread(taskQueue, Math.round(from), to, MODE_ZOOMING).start();
            return;
        }

        phase = 2;
        stopRequested = true;
        running = false;
        // stopRequested sends a running loop into its rotation phase and out. Waiting for it to
        // clear worker keeps two loops from writing the same fields.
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
        worker = Thread.currentThread();
        try {
            float cValue = currentValue;
            // Uses 20 steps when more than 2 levels away, otherwise 10. Zooming from 3 to 7 moves
            // 0.2 per tick.
            int s = (Math.abs(cValue - targetValue) > 2.0F) ? 20 : 10;
            float cStep = Math.abs(currentValue - targetValue) / s;
            boolean k = true;
            while(true) {
                if (!stopRequested && k) {
                    Thread.sleep(30);
                    long currentTime = System.currentTimeMillis();
                    // Movement uses the real elapsed time, not the nominal 30 ms sleep.
                    int timeDiff = (int)(currentTime - lastTime);
                    float nNX = currentX;
                    float nNY = currentY;
                    if (finished) {
                        if (velocityX > 0)
                            nNX = currentX + velocityX * 0 * timeDiff;
                        if (velocityY > 0)
                            nNY = currentY + velocityY * 0 * timeDiff;
                    }

                    if (!finished) {
                        if ((mode == 0) || (mode == MODE_ZOOMING)) {
                            byte currentDirection = mode == MODE_ZOOMING ? targetDirection : direction;
                            float targetVal = mode==MODE_ZOOMING ? targetValue : startValue;
                            if (currentDirection < 0) {
                                // Clamped so the value never passes targetVal in the direction of
                                // travel.
                                cValue = (cValue - cStep < targetVal) ? targetVal : cValue - cStep;
                            } else {
                                cValue = (cValue + cStep > targetVal) ? targetVal : cValue + cStep;
                            }
                        } else if (duration > 0) {
                            boolean xC = endX > 0;
                            boolean yC = endY > 0;

                            nNX = nNX + endX * timeDiff / this.duration;
                            nNY = nNY + endY * timeDiff / this.duration;

                            // Once the offset reaches or passes endX in its direction of travel,
                            // it snaps to endX.
                            if (xC == (nNX > endX ? true : false))
                                nNX = endX;

                            if (yC == (nNY > endY ? true : false))
                                nNY = endY;
                        }
                    }
                    if (!stopRequested && view != null) {
                        if (!finished && (mode != MODE_MOVING)) {
                            ((MapView) view).setZoomInternal(cValue, keepOrientation);
                        } else {
                            ((MapView) view).panBy(currentX, currentY, nNX, nNY, keepOrientation);
                        }
                    }
                    lastTime = currentTime;
                    if (finished) {
                        velocityX -= 0 * timeDiff;
                        velocityY -= 0 * timeDiff;
                        currentX = nNX;
                        currentY = nNY;
                        k = (velocityX > 0.5) || (velocityY > 0.5);
                    } else if (mode == 0) {
                        currentValue = cValue;
                        // The pre-zoom ends at startValue, and the pan then starts from a zero
                        // offset.
                        if (Math.abs(cValue - startValue) < 0.0000001) {
                            currentX = 0;
                            currentY = 0;
                            mode++;
                        }
                    } else if (mode == MODE_ZOOMING) {
                        currentValue = cValue;
                        // Stepping ends when the value reaches targetValue or sits at startValue.
                        k = Math.abs(cValue - startValue) >= 0.0000001;
                        if (targetValue == currentValue)
                            k = false;
                    } else {
                        currentX = nNX;
                        currentY = nNY;
                        // Pan done: mode becomes MODE_ZOOMING, so the next ticks zoom toward
                        // targetValue, and the map centre is set to the target coordinates.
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
                    // Rotation phase. It first applies the final zoom when mode is above 0, then
                    // eases rotation until it lands.
                    k = true;
                    while (true) {
                        if (!k || view == null) {
                            break;
                        }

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
                        // Picks the shorter turn. With target 10 and current 350, delta is -340,
                        // diff is 20 and otherWay is -340, so it turns +20.
                        float diff = (delta + 360) % 360;
                        float otherWay = (delta - 360) % 360;
                        if (!(Math.abs(diff) < Math.abs(otherWay))) {
                            diff = otherWay;
                        }
                        float distance = Math.abs(diff);
                        if (distance > 0) {
                            Thread.sleep( 60 );
                            if (!(distance < 1)) {
                                // Each 60 ms tick covers a tenth of the remaining angle, so 20
                                // degrees goes 2, then 1.8 and so on. Under 1 degree it snaps to
                                // the target.
                                float current = (distance / 10 * Math.signum(diff) + view.getRotateData()) % 360;
                                ((MapView) view).applyRotation(current);
                                k = true;
                            }
                            else {
                                ((MapView) view).applyRotation(targetRotation);
                                k = false;
                            }
                        }
                        else {
                            k = false;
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
        // Cleared on exit so the wait in animateZoom can finish.
        worker = null;
    }

    public interface RotationSource {
        float getRotateData();
    }

    public MapAnimator(MapView v) {
        new ArrayList<TaskThread>();
        this.mapView = v;
    }
}
