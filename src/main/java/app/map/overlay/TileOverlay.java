/*
 * Draws a map layer of square tiles onto an Android Canvas. It either lays out tiles straight from
 * a tile cache, or crops one of several prerendered block images built from that cache. draw is
 * the entry point. With keepCurrent set it lays out the visible tile grid, borrows a parent tile's
 * quarter for gaps, queues missing keys in pendingKeys and starts a TileFillTask thread; otherwise
 * it picks the best prerendered TileImage and hands it to drawTile. TileFetchTask builds those
 * TileImage blocks through renderTile on a worker thread, while TileFillTask only warms the cache
 * through queueMissingTiles. The static mode field sets how much of this prefetching happens, and
 * projection must be assigned before drawing because draw uses it unconditionally.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TileOverlay {
    /**
     * Global switch read by the tasks, renderTile and queueMissingTiles: values below 3 shrink a
     * block to its single centre tile, 3 fills the current zoom, and 4 also prerenders and fills
     * neighbouring zoom levels.
     */
    public static int mode = 1;
    /**
     * Set true when a rotated draw pass begins; nothing in this class sets it back to false.
     */
    public static boolean isRendering = false;

    public MapView mapView = null;
    public TileSource tileSource = null;
    public TileCache tileCache = null;
    public MapProjection projection = null;
    public MapSource mapSource = null;

    /** Added to by the UI thread and by the fill threads at once. */
    public List<String> pendingKeys = Collections.synchronizedList(new ArrayList<String>());
    /**
     * When true, draw lays out live cache tiles; when false it draws a prerendered TileImage
     * instead, but only once currentTile is set.
     */
    public boolean keepCurrent = true;
    /**
     * Cells per side of a placeholder; drawPlaceholder overwrites it from tileMode on every call.
     */
    public int gridSize = 8;
    /**
     * 1 selects 256-pixel source tiles and 4-cell placeholder grids; any other value selects 512
     * and 8.
     */
    public int tileMode = 2;
    /**
     * draw stores state.zoom here only at the end of each call, so during a draw it holds the
     * previous call's zoom. It seeds the fill task, sets drawTile's projection zoom and is
     * compared with state.level to choose a parent or child fallback.
     */
    public int maxZoom = 15;

    /**
     * Center for the view bounds that draw returns and for the area each fill task covers.
     */
    public double centerLat = 37.566474;
    public double centerLng = 126.985022;

    public TileFetchTask fetchTask;
    public TileFillTask fillTask;
    /**
     * Block at the fetched zoom, replaced by TileFetchTask after each render.
     */
    public TileImage currentTile = null;
    /**
     * Block one zoom level lower than currentTile, also used by draw as the first backdrop
     * candidate.
     */
    public TileImage coarserTile = null;
    /**
     * Block one zoom level higher than currentTile.
     */
    public TileImage finerTile = null;
    /**
     * Blocks rendered four levels coarser, oldest first and capped at six by TileFetchTask; draw
     * searches them when coarserTile doesn't cover the view.
     */
    public ArrayList<TileImage> cachedTiles = new ArrayList<>();

    /**
     * The constructor turns this on, so placeholders are drawn as a patterned grid rather than a
     * plain white fill.
     */
    public boolean drawGrid = false;
    public Paint fillPaint = null;
    public Paint blackPaint = null;
    public Paint strokePaint = null;
    public Paint bitmapPaint = null;

    public int viewWidth = 0;
    public int viewHeight = 0;
    public Bitmap placeholderBitmap = null;

    /**
     * Per-frame view parameters. lng/lat give the live grid origin, pivotX/pivotY the screen point
     * used for both rotation and centering, scale the on-screen pixel size of one tile, and level
     * is compared with maxZoom to pick a fallback direction.
     */
    public static class RenderState {
        public double lng;
        public double lat;
        public float pivotX;
        public float pivotY;
        public float level;
        public float rotation;
        public int zoom;
        public float scale;
        /**
         * 0 trims edge columns and rows from the live grid; -1 repaints a placeholder when only a
         * finer fallback tile was found.
         */
        public int drawMode;
        /**
         * When false, a missing tile triggers cache capacity growth and a synchronous fetch before
         * any fallback is tried.
         */
        public boolean allowFallback;
        public boolean hasBackground;
        public int minZoom;
        public int sourceTileSize;
        public boolean slideMode;
    }

    public static class Projection {
    }

    /**
     * A block of source tiles composited into one bitmap, with its geographic extent so drawTile
     * can crop it to the view.
     */
    public class TileImage {
        public Bitmap bitmap = null;
        /**
         * Lat/lon extent with top north of bottom, so RectF.height() is negative; contains and
         * drawTile depend on this order.
         */
        public RectF bounds = new RectF();
        /**
         * Column range and flipped row range of the tiles in the block, filled by renderTile.
         */
        public RectF tileRect = new RectF();
        public float zoomLevel = 0.0f;
        public int width = 0;
        public int height = 0;
        /**
         * Starts true and is only read in this file, by TileFetchTask, to gate the
         * neighbouring-zoom renders.
         */
        public boolean complete = true;

        public TileImage(TileListener listener) {
        }
    }

    /**
     * Background cache warmer started by every live-grid draw; it fetches tiles without
     * compositing them and stops at the next tile once cancelled.
     */
    public class TileFillTask implements Runnable {
        public double centerLat = 0.0;
        public double centerLng = 0.0;
        public int zoom = 0;
        /**
         * Set by draw on the UI thread when a newer task replaces this one; volatile so the worker
         * sees it between tiles.
         */
        public volatile boolean cancelled;
        public volatile Thread worker = null;

        public TileFillTask(double latitude, double longitude, int zoomLevel) {
            centerLat = latitude;
            centerLng = longitude;
            zoom = zoomLevel;
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            // In mode 4 the current zoom is filled over the extended area first, then the next
            // coarser zoom over the base area; the check between them drops the second pass once
            // draw has started a newer task.
            if (mode == 4) {
                if (!cancelled) {
                    queueMissingTiles(centerLng, centerLat, zoom, this, true);
                }
                if (cancelled) {
                    return;
                }
                queueMissingTiles(centerLng, centerLat, zoom - 1, this, false);
                return;
            }
            // Mode 3 fills only the current zoom over the extended area; any other mode does
            // nothing.
            if (mode == 3 && !cancelled) {
                queueMissingTiles(centerLng, centerLat, zoom, this, true);
            }
        }
    }

    /**
     * Builds the prerendered blocks that the non-live branch of draw displays, then asks the view
     * to redraw.
     */
    public class TileFetchTask implements Runnable {
        public TileOverlay owner = null;
        public TileImage tile = null;
        public double centerLat = 0.0;
        public double centerLng = 0.0;
        public int zoom = 0;
        public volatile boolean cancelled;
        public volatile Thread worker = null;

        public TileFetchTask(TileOverlay overlay, TileImage target, double latitude, double longitude, int zoomLevel) {
            owner = overlay;
            tile = target;
            centerLat = latitude;
            centerLng = longitude;
            zoom = zoomLevel;
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            try {
                // Extended area at the requested zoom, published as currentTile before the
                // neighbours are rendered so the view can redraw early.
                owner.renderTile(centerLng, centerLat, zoom, tile, true);
                currentTile = tile;
                // postInvalidate is the Android call for scheduling a redraw from a non-UI thread.
                mapView.postInvalidate();
                // Neighbouring blocks are rendered only in mode 4, and each one is skipped once
                // cancelled. Each gets a fresh TileImage with fullTiles false, so its bitmap is
                // sized for the base, unextended area.
                if (tile.complete && mode == 4) {
                    if (!cancelled) {
                        TileImage rendered = new TileImage(null);
                        owner.renderTile(centerLng, centerLat, zoom - 1, rendered, false);
                        coarserTile = rendered;
                    }
                    if (!cancelled) {
                        TileImage rendered = new TileImage(null);
                        owner.renderTile(centerLng, centerLat, zoom + 1, rendered, false);
                        finerTile = rendered;
                    }
                    if (!cancelled) {
                        TileImage rendered = new TileImage(null);
                        // Four levels coarser covers a far wider area; draw uses it only when
                        // neither the chosen block nor coarserTile covers the view.
                        owner.renderTile(centerLng, centerLat, zoom - 4, rendered, false);
                        // Removes the oldest before adding: at six entries one is dropped first,
                        // so adds from here never take the list past six.
                        if (cachedTiles.size() > 5) {
                            cachedTiles.remove(0);
                        }
                        cachedTiles.add(rendered);
                    }
                }
            } catch (Exception e) {
            }
            // Reached after any exception inside run, because the catch above discards it.
            worker = null;
        }
    }

    public class Reserved {
    }

    /**
     * projection and mapSource stay null here and must be assigned afterwards; a null mapSource
     * only draws placeholders, but a null projection fails in draw.
     */
    public TileOverlay(Context context, MapView view, TileSource source, TileCache cache) {
        mapView = view;
        tileSource = source;
        tileCache = cache;

        drawGrid = true;
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.rgb(60, 60, 60));
        strokePaint.setStrokeWidth(2.0f);
        strokePaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        // Registers this overlay for events from the tile source through a TileListener bound to
        // it.
        source.listeners.add(new TileListener(this));
        // Stamped at its own size into every placeholder cell.
        placeholderBitmap = view.loadBitmap("empty.png", true);
    }

    /**
     * Draws either the live tile grid or a prerendered block, then returns the lat/lon rectangle
     * visible around centerLat/centerLng at state.zoom.
     */
    public RectF draw(Canvas canvas, RenderState state) {
        try {
            canvas.drawColor(Color.rgb(236, 235, 233));

            // Projected overlay center, separate from the state.lng/state.lat origin that the live
            // grid uses below.
            float centerX = (float) projection.lonToPixelX(state.zoom, centerLng);
            float centerY = (float) projection.latToPixelY(state.zoom, centerLat);
            float pivotCenterX = state.pivotX;
            float pivotCenterY = state.pivotY;

            Rect screen = new Rect();
            screen.set(0, 0, viewWidth, viewHeight);

            RectF bounds = new RectF();
            // Fills bounds with the projected area that the screen covers around the pivot.
            mapView.computeBounds(screen, pivotCenterX, pivotCenterY, centerX, centerY, bounds);

            // Converted to lat/lon with top as the north edge, so contains can compare it with
            // TileImage.bounds.
            RectF geoRect = new RectF();
            geoRect.top = (float) projection.pixelYToLat(state.zoom, bounds.top);
            geoRect.left = (float) projection.pixelXToLon(state.zoom, bounds.left);
            geoRect.bottom = (float) projection.pixelYToLat(state.zoom, bounds.bottom);
            geoRect.right = (float) projection.pixelXToLon(state.zoom, bounds.right);

            // Prerendered path: start from currentTile and switch to a neighbour whose zoom is
            // closer to state.zoom.
            if (!keepCurrent && currentTile != null) {
                TileImage selected = currentTile;
                // Example: currentTile at zoom 12 and state.zoom 13 switches to finerTile when one
                // exists.
                if (selected.zoomLevel < state.zoom && finerTile != null) {
                    selected = finerTile;
                } else if (selected.zoomLevel > state.zoom && coarserTile != null) {
                    selected = coarserTile;
                }

                // If the chosen block doesn't cover the view, a covering block is painted first as
                // a backdrop, and the chosen block is drawn over it only where it has pixels.
                if (!contains(selected.bounds, geoRect)) {
                    TileImage fallback = null;
                    if (coarserTile != null && contains(coarserTile.bounds, geoRect)) {
                        fallback = coarserTile;
                    } else {
                        for (int i = 0; i < cachedTiles.size(); i++) {
                            if (contains(cachedTiles.get(i).bounds, geoRect)) {
                                fallback = cachedTiles.get(i);
                                break;
                            }
                        }
                    }
                    if (fallback != null) {
                        drawTile(canvas, state, fallback);
                        // Only the selected tile's rotation is left for drawOverlays to restore.
                        canvas.restore();
                    }
                }

                drawTile(canvas, state, selected);
            } else {
                // Live path; MapProjection.enabled gates all tile drawing, but the fill task below
                // is started either way.
                boolean canDraw = MapProjection.enabled;
                if (canDraw && tileSource != null) {
                    tileSource.refresh();
                }

                if (canDraw) {
                    float scale = state.scale;
                    int tileSize = tileMode == 1 ? 256 : 512;
                    double originLng = state.lng;
                    double originLat = state.lat;
                    int zoom = state.zoom;
                    double centerX2 = projection.lonToPixelX(zoom, originLng);
                    double centerY2 = projection.latToPixelY(zoom, originLat);
                    float viewCenterX = state.pivotX;
                    float viewCenterY = state.pivotY;
                    // Grid origin in tile units; tile index t maps to screen position (t - origin)
                    // * scale + pivot.
                    float offsetX = (float) centerX2;
                    float offsetY = (float) centerY2;
                    // The save and rotation stay on the canvas after draw returns.
                    canvas.save();
                    isRendering = true;
                    Rect rect = new Rect();
                    rect.set(0, 0, viewWidth, viewHeight);
                    canvas.rotate(state.rotation, viewCenterX, viewCenterY);
                    try {
                        RectF bounds2 = new RectF();
                        mapView.computeBounds(rect, viewCenterX, viewCenterY, offsetX, offsetY, bounds2);

                        // When non-null, mapSource must be a RotationHolder.RotationState, and a
                        // zero tileCount skips the grid entirely.
                        if (mapSource == null || ((RotationHolder.RotationState) mapSource).tileCount > 0) {
                            // Example: bounds left 10.3 and right 14.1 give leftTile 10 and
                            // columns ceil(4.1) = 5, covering tiles 10 to 14.
                            int leftTile = (int) Math.floor(bounds2.left);
                            int topTile = (int) Math.floor(bounds2.top);
                            int columns = (int) Math.ceil(bounds2.right - leftTile);
                            int rows = (int) Math.ceil(bounds2.bottom - topTile);

                            RectF geoBounds = new RectF();
                            geoBounds.top = (float) projection.pixelYToLat(zoom, bounds2.top);
                            geoBounds.left = (float) projection.pixelXToLon(zoom, bounds2.left);
                            geoBounds.bottom = (float) projection.pixelYToLat(zoom, bounds2.bottom);
                            geoBounds.right = (float) projection.pixelXToLon(zoom, bounds2.right);

                            Rect src = new Rect();
                            RectF dst = new RectF();
                            int maxLevel = 0;
                            int viewSpanX = 0;
                            int viewSpanY = 0;
                            if (mapSource != null) {
                                maxLevel = ((RotationHolder.RotationState) mapSource).maxLevel;
                                int tilesInView = viewWidth / tileSize;
                                int tilesInViewY = viewHeight / tileSize;
                                // Margin of columns and rows beyond the screen's own tile count.
                                // Example: 10 columns, viewWidth 1080 and tileSize 512 give 10/2 -
                                // 2/2 = 4, so drawMode 0 draws columns 3 to 7.
                                float viewCenterTileX = (float) (columns / 2 - tilesInView / 2);
                                float viewCenterTileY = (float) (rows / 2 - tilesInViewY / 2);
                                viewSpanX = (int) Math.ceil(viewCenterTileX);
                                viewSpanY = (int) Math.ceil(viewCenterTileY);
                            }

                            int i = 0;
                            if (mapSource == null) {
                                // Without a source only placeholders are drawn
                                while (i < columns) {
                                    int j = 0;
                                    while (j < rows) {
                                        float x = (i + leftTile - offsetX) * scale + viewCenterX;
                                        float y = (j + topTile - offsetY) * scale + viewCenterY;
                                        drawPlaceholder(canvas, x, y, scale);
                                        j++;
                                    }
                                    i++;
                                }
                            } else {
                                while (i < columns) {
                                    if (!(state.drawMode == 0 && (i < viewSpanX - 1 || i > columns - viewSpanX + 1))) {
                                        // Rows are visited bottom to top within each column.
                                        for (int j = rows - 1; j > -1; j--) {
                                            if (state.drawMode != 0 || (j >= viewSpanY - 1 && j <= rows - viewSpanY + 1)) {
                                                int tileX = leftTile + i;
                                                int tileY = topTile + j;
                                                float left = (tileX - offsetX) * scale + viewCenterX;
                                                float top = (tileY - offsetY) * scale + viewCenterY;

                                                // Tile rows are counted from the bottom
                                                double maxTile = Math.pow(2.0, zoom) - 1.0;
                                                // Example: zoom 3 gives maxTile 7, so screen row 2
                                                // is requested as source row 5.
                                                int flippedY = (int) maxTile - tileY;

                                                String key = tileCache.tileKey(mapSource, tileX, flippedY, zoom);
                                                // Fallback tiles from another zoom are looked up
                                                // only while zoom is within the source's maxLevel.
                                                boolean allowDownscale = zoom <= maxLevel;
                                                Bitmap bitmap = tileCache.getBitmap(key);

                                                if (bitmap != null) {
                                                    src.set(0, 0, tileSize, tileSize);
                                                    dst.set(left, top, left + scale, top + scale);
                                                    canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
                                                } else {
                                                    drawPlaceholder(canvas, left, top, scale);
                                                    if (!state.allowFallback) {
                                                        if (state.rotation == 0.0f) {
                                                            // Unrotated, the cache grows to at least the visible
                                                            // grid, for example 5 columns by 4 rows gives 20;
                                                            // rotated, it grows only from a capacity of exactly
                                                            // 2.
                                                            if (tileCache.capacity < (columns * rows)) {
                                                                tileCache.capacity = (columns * rows);
                                                            }
                                                        } else if (tileCache.capacity == 2) {
                                                            tileCache.capacity = columns * rows;
                                                        }

                                                        if (zoom == state.zoom) {
                                                            // Synchronous fetch attempt; if it still yields
                                                            // nothing, the key is added to pendingKeys unless
                                                            // already there.
                                                            bitmap = tileCache.fetchTile(null, mapSource, tileX, flippedY, zoom, true);
                                                            String pendingKey = tileCache.tileKey(mapSource, tileX, flippedY, zoom);
                                                            if (bitmap == null && !pendingKeys.contains(pendingKey)) {
                                                                pendingKeys.add(pendingKey);
                                                            }
                                                        }
                                                    }

                                                    if (bitmap == null) {
                                                        String fallbackKey;
                                                        // Example: tile (5, 9) at zoom 12 falls back to
                                                        // parent (2, 4) at zoom 11 when state.level <=
                                                        // maxZoom, and to child (11, 19) at zoom 13
                                                        // otherwise.
                                                        if (state.level <= maxZoom) {
                                                            fallbackKey = tileCache.tileKey(mapSource, tileX / 2, flippedY / 2, zoom - 1);
                                                        } else {
                                                            fallbackKey = tileCache.tileKey(mapSource, tileX * 2 + 1, flippedY * 2 + 1, zoom + 1);
                                                        }

                                                        if (allowDownscale && fallbackKey != null) {
                                                            bitmap = tileCache.getBitmap(fallbackKey);
                                                        }

                                                        if (bitmap != null) {
                                                            if (state.level <= maxZoom) {
                                                                // A parent covers four children, and the quarter is
                                                                // chosen from the parity of tileX and of the
                                                                // unflipped tileY. Example: tileSize 512 and tileX 5
                                                                // give a source span of 256 to 512 across.
                                                                int offsetX2 = (tileX % 2 * tileSize) / 2;
                                                                int offsetY2 = (tileY % 2 * tileSize) / 2;
                                                                src.set(offsetX2, offsetY2, (tileSize / 2) + offsetX2, (tileSize / 2) + offsetY2);
                                                                dst.set(left, top, left + scale, top + scale);
                                                                // White underlay beneath the scaled parent quarter.
                                                                canvas.drawRect(dst, fillPaint);
                                                                canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
                                                            } else if (state.drawMode == -1) {
                                                                drawPlaceholder(canvas, left, top, scale);
                                                            }
                                                        }
                                                    } else {
                                                        src.set(0, 0, tileSize, tileSize);
                                                        dst.set(left, top, left + scale, top + scale);
                                                        canvas.drawRect(dst, fillPaint);
                                                        canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        // Unchecked exceptions propagate; checked ones from the grid are
                        // discarded, and draw goes on to start the fill task.
                        throw e;
                    } catch (Exception e) {
                    }
                }

                // Every live draw replaces the fill task: the old task is flagged to stop and a
                // new thread starts for the current center.
                if (fillTask != null) {
                    fillTask.cancelled = true;
                }

                // maxZoom is still the previous call's zoom at this point, since it is updated
                // only below.
                fillTask = new TileFillTask(centerLat, centerLng, maxZoom);
                if (fillTask.worker == null) {
                    new Thread(fillTask).start();
                }
            }

            maxZoom = state.zoom;
            return geoRect;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Composites a square-tiled block of 512-pixel cache tiles, 2n+1 across and 2m+1 down, centred
     * on the given point into tile.bitmap. It records the block's tile range and lat/lon bounds,
     * and returns the same TileImage.
     */
    public TileImage renderTile(double originLng, double originLat, int zoom, TileImage tile, boolean fullTiles) {
        if (tileSource != null) {
            tileSource.refresh();
        }

        double centerX = projection.lonToPixelX(zoom, originLng);
        float offsetX = (float) centerX;
        double centerY = projection.latToPixelY(zoom, originLat);
        float offsetY = (float) centerY;

        tile.zoomLevel = (float) zoom;
        // Example: viewWidth 1080 gives round(2.11) = 2 tiles, extended to 2 + 1 = 3 when
        // fullTiles is set.
        int tilesAcross = Math.round(viewWidth / 512.0f);
        int tilesDown = Math.round(viewHeight / 512.0f);

        int extendedAcross = (int) (tilesAcross * 0.5) + tilesAcross;
        int extendedDown = (int) (tilesDown * 0.5) + tilesDown;
        if (fullTiles) {
            tilesAcross = extendedAcross;
            tilesDown = extendedDown;
        }

        // Below mode 3 the block collapses to the single centre tile.
        if (mode < 3) {
            tilesAcross = 0;
            tilesDown = 0;
        }

        // An existing bitmap is reused at whatever size it already has. Example: tilesAcross 3
        // gives a width of 7 * 512 = 3584 pixels.
        if (tile.bitmap == null) {
            tile.width = (tilesAcross * 2 + 1) * 512;
            tile.height = (tilesDown * 2 + 1) * 512;
            // RGB_565 stores 2 bytes per pixel, half the memory of ARGB_8888, with no alpha.
            tile.bitmap = Bitmap.createBitmap(tile.width, tile.height, Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(tile.bitmap);
        canvas.drawColor(Color.WHITE);

        Rect screen = new Rect();
        RectF bounds = new RectF();
        Rect src = new Rect();

        screen.set(0, 0, viewWidth, viewHeight);
        try {
            if (mapSource == null || ((RotationHolder.RotationState) mapSource).tileCount > 0) {
                int maxTile = (int) (Math.pow(2.0, zoom) - 1.0);
                // The projected center is truncated to a tile index, so the block is aligned to
                // whole tiles.
                int startX = (int) offsetX;
                int minX = startX - tilesAcross;
                int startY = (int) offsetY;
                int minY = startY - tilesDown;
                int maxX = startX + tilesAcross;
                int maxY = startY + tilesDown;

                // The row range is stored flipped, so tileRect.top is greater than
                // tileRect.bottom. Example: maxTile 7, startY 2, tilesDown 1 gives top 6 and
                // bottom 4, which is 3 rows.
                tile.tileRect.set(minX, maxTile - minY, maxX, maxTile - maxY);
                tile.bounds.top = (float) projection.pixelYToLat(zoom, minY);
                tile.bounds.left = (float) projection.pixelXToLon(zoom, minX);
                // maxY + 1 and maxX + 1 take the far edges of the last row and column rather than
                // their starts.
                tile.bounds.bottom = (float) projection.pixelYToLat(zoom, maxY + 1);
                tile.bounds.right = (float) projection.pixelXToLon(zoom, maxX + 1);

                int firstX = (int) tile.tileRect.left;
                int firstY = (int) tile.tileRect.top;
                int cols = (int) tile.tileRect.right - (int) tile.tileRect.left + 1;
                int rows = (int) tile.tileRect.top - (int) tile.tileRect.bottom + 1;

                if (mapSource != null) {
                    int i = 0;
                    while (i < cols) {
                        int j = 0;
                        while (j < rows) {
                            int srcLeft = firstX + i;
                            // Rows are read downward from the flipped top, so bitmap row j holds
                            // screen tile row minY + j.
                            int srcTop = firstY - j;
                            float tilePixelX = (float) (i * 512);
                            float tilePixelY = (float) (j * 512);

                            String key = tileCache.tileKey(mapSource, srcLeft, srcTop, zoom);
                            Bitmap bitmap = tileCache.getBitmap(key);
                            if (bitmap == null) {
                                bitmap = tileCache.fetchTileFull(null, mapSource, srcLeft, srcTop, zoom, true, true, true);
                                if (bitmap == null && !pendingKeys.contains(key)) {
                                    pendingKeys.add(key);
                                }
                            }

                            // A tile that is still missing leaves its square white from the
                            // initial fill.
                            if (bitmap != null) {
                                src.set(0, 0, 512, 512);
                                bounds.set(tilePixelX, tilePixelY, tilePixelX + 512.0f, tilePixelY + 512.0f);
                                canvas.drawBitmap(bitmap, src, bounds, bitmapPaint);
                            }
                            j++;
                        }
                        i++;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
        }

        return tile;
    }

    /**
     * Ensures every tile of the block that renderTile would build for these arguments is in the
     * cache or queued in pendingKeys, without drawing anything.
     */
    public void queueMissingTiles(double originLng, double originLat, int zoom, TileFillTask task, boolean fullTiles) {
        if (tileSource != null) {
            tileSource.refresh();
        }

        double centerX = projection.lonToPixelX(zoom, originLng);
        float offsetX = (float) centerX;
        double centerY = projection.latToPixelY(zoom, originLat);
        float offsetY = (float) centerY;

        int tilesAcross = Math.round(viewWidth / 512.0f);
        int tilesDown = Math.round(viewHeight / 512.0f);

        int extendedAcross = (int) (tilesAcross * 0.5) + tilesAcross;
        int extendedDown = (int) (tilesDown * 0.5) + tilesDown;
        if (fullTiles) {
            tilesAcross = extendedAcross;
            tilesDown = extendedDown;
        }

        if (mode < 3) {
            tilesAcross = 0;
            tilesDown = 0;
        }

        RectF bounds = new RectF();
        Rect screen = new Rect();
        screen.set(0, 0, viewWidth, viewHeight);

        try {
            if (mapSource == null || ((RotationHolder.RotationState) mapSource).tileCount > 0) {
                int maxTile = (int) (Math.pow(2.0, zoom) - 1.0);
                int startX = (int) offsetX;
                int startY = (int) offsetY;
                // Stored with the flipped row range, so top is greater than bottom, as in
                // renderTile.
                bounds.set(startX - tilesAcross, maxTile - (startY - tilesDown), startX + tilesAcross, maxTile - (startY + tilesDown));

                int firstX = (int) bounds.left;
                int firstY = (int) bounds.top;
                int cols = (int) bounds.right - firstX + 1;
                int rows = firstY - (int) bounds.bottom + 1;

                if (mapSource != null) {
                    for (int i = 0; i < cols; ++i) {
                        for (int j = 0; j < rows; ++j) {
                            // Checked before every tile, so a superseded task stops within one
                            // fetch.
                            if (task.cancelled) {
                                return;
                            }
                            int srcLeft = firstX + i;
                            int srcTop = firstY - j;
                            String key = tileCache.tileKey(mapSource, srcLeft, srcTop, zoom);
                            Bitmap bitmap = tileCache.getBitmap(key);
                            if (bitmap == null) {
                                bitmap = tileCache.fetchTile(null, mapSource, srcLeft, srcTop, zoom, true);
                                if (bitmap == null && !pendingKeys.contains(key)) {
                                    pendingKeys.add(key);
                                }
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    /**
     * Containment for lat/lon rectangles whose top is north of bottom; equal edges count as
     * inside. Example: outer top 38, bottom 37 holds inner top 37.8, bottom 37.2, since 38 >= 37.8
     * and 37 <= 37.2.
     */
    public boolean contains(RectF outer, RectF inner) {
        return outer.left <= inner.left && outer.right >= inner.right && outer.bottom <= inner.bottom && outer.top >= inner.top;
    }

    /**
     * Paints one tile-sized square. With drawGrid on, the square is split into gridSize by
     * gridSize cells, each filled white and stamped with placeholderBitmap at its top-left corner.
     * Example: size 256 with 8 cells gives 32-pixel cells.
     */
    public void drawPlaceholder(Canvas canvas, float left, float top, float size) {
        gridSize = tileMode == 1 ? 4 : 8;
        if (!drawGrid) {
            canvas.drawRect(left, top, left + size, top + size, fillPaint);
            return;
        }

        float cell = size / (float) gridSize;
        for (int i = 0; i < gridSize; ++i) {
            for (int j = 0; j < gridSize; ++j) {
                float x = left + (float) i * cell;
                float y = top + (float) j * cell;
                canvas.drawRect(x, y, x + cell, y + cell, fillPaint);
                canvas.drawBitmap(placeholderBitmap, x, y, null);
            }
        }
    }

    /**
     * Crops the part of a prerendered block that the rotated view shows and stretches it over the
     * screen; a null tile or a tile without a bitmap draws nothing.
     */
    public void drawTile(Canvas canvas, RenderState state, TileImage tile) {
        if (tile != null && tile.bitmap != null) {
            // Projected at maxZoom, which during a draw call is the previous call's zoom.
            float originLngX = (float) projection.lonToPixelX(maxZoom, state.lng);
            float originLatY = (float) projection.latToPixelY(maxZoom, state.lat);
            float centerX = state.pivotX;
            float centerY = state.pivotY;

            Rect viewRect = new Rect();
            viewRect.set(0, 0, viewWidth, viewHeight);

            // The save and rotation stay open after return, so each call leaves one more level on
            // the canvas stack.
            canvas.save();
            isRendering = true;
            canvas.rotate(state.rotation, centerX, centerY);

            RectF bounds = new RectF();
            mapView.computeBounds(viewRect, centerX, centerY, originLngX, originLatY, bounds);

            RectF geoBounds = new RectF();
            geoBounds.top = (float) projection.pixelYToLat(maxZoom, bounds.top);
            geoBounds.left = (float) projection.pixelXToLon(maxZoom, bounds.left);
            geoBounds.bottom = (float) projection.pixelYToLat(maxZoom, bounds.bottom);
            geoBounds.right = (float) projection.pixelXToLon(maxZoom, bounds.right);

            Rect src = new Rect(0, 0, viewWidth, viewHeight);
            Rect dst = new Rect(0, 0, viewWidth, viewHeight);

            // Linear map from lat/lon to bitmap pixels. For rows the negated height is positive
            // because bounds.top is north: top 38, bottom 37 and a view top of 37.75 give 0.25 of
            // tile.height.
            src.left = (int) ((((float) tile.width * (geoBounds.left - tile.bounds.left)) / tile.bounds.width()));
            src.top = (int) ((((float) tile.height * (tile.bounds.top - geoBounds.top)) / -tile.bounds.height()));
            src.right = (int) ((((float) tile.width * (geoBounds.right - tile.bounds.left)) / tile.bounds.width()));
            src.bottom = (int) ((((float) tile.height * (tile.bounds.top - geoBounds.bottom)) / -tile.bounds.height()));

            // Clip the source to the prerendered bitmap and shrink the target accordingly
            if (src.left < 0) {
                // Example: src from -100 to 900 over a 1080-wide dst gives dst.left = 1080 / 1000
                // * 100 = 108, and then src.left becomes 0.
                float left = Math.abs((float) src.left);
                dst.left = (int) (((float) dst.width() / (float) src.width()) * left);
                src.left = 0;
            }

            if (src.top < 0) {
                float top = Math.abs((float) src.top);
                dst.top = (int) (((float) dst.height() / (float) src.height()) * top);
                src.top = 0;
            }

            // Right and bottom overflow trim the far screen edge the same way, measured back from
            // viewWidth and viewHeight.
            if (src.right > tile.width) {
                float over = Math.abs((float) (src.right - tile.width));
                dst.right = viewWidth - (int) (((float) dst.width() / (float) src.width()) * over);
                src.right = tile.width;
            }

            if (src.bottom > tile.height) {
                float over = Math.abs((float) (src.bottom - tile.height));
                dst.bottom = viewHeight - (int) (((float) dst.height() / (float) src.height()) * over);
                src.bottom = tile.height;
            }

            canvas.drawBitmap(tile.bitmap, src, dst, bitmapPaint);
        }
    }
}
