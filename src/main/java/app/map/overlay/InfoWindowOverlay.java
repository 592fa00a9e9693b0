/*
 * Draws every marker of type 2 onto the map canvas and, for a marker picked by tap or flagged
 * selected, a callout bubble above it, built from a spike bitmap and a LinearLayout that is laid
 * out and drawn by hand. attachTo must run first: it stores the MapView, reads the screen width
 * and density, loads the asset bitmaps and measures the text heights that drawInfoBox uses. draw
 * stores each marker's iconBounds, and onTap and getMarkersAt later test taps against them.
 * drawInfoBox stores touchBounds, which onTap uses to catch taps on an open bubble. The selected,
 * selectedToken, open, ready and alpha fields carry state between frames and taps, and the markers
 * map is locked while it is walked.
 */
package app.map.overlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 气泡显示覆盖物
 */
public class InfoWindowOverlay implements MapOverlay {

    /**
     * 地图上标记集合
     */
    public Map<String, MapMarker> markers = new LinkedHashMap<String, MapMarker>();
    /**
     * 聚合点集合
     */
    public Map<String, MapMarker> clusters = new LinkedHashMap<String, MapMarker>();
    /**
     * 地图控件
     */
    public MapView reference = null;

    /**
     * 手机分辨率信息
     */
    public DisplayMetrics metrics = null;
    /**
     * 手机屏幕宽度
     */
    public int widthPixels = 0;

    /**
     * 标记是否向上
     */
    public boolean zoomUpright = true;
    /**
     * 命中结果集合
     */
    public ArrayList<MapMarker> hitMarkers = new ArrayList<MapMarker>();

    /**
     * 箭头图标
     */
    public Drawable spikeDrawable = null;
    /**
     * 气泡显示布局
     */
    public LinearLayout infoBox = null;
    /**
     * 气泡左侧图标
     */
    public ImageView leftButton = null;
    /**
     * 气泡标题
     */
    public TextView title = null;
    /**
     * 气泡显示内容
     */
    public TextView snippet = null;
    /**
     * 气泡右侧图标
     */
    public ImageView rightButton = null;

    /**
     * 当前是否选中标记
     */
    public boolean selected = false;
    /**
     * 选中标记的唯一标识
     */
    public String selectedToken = "";

    /**
     * 气泡相对x坐标
     */
    public int infoX = 0;
    /**
     * 气泡相对y坐标
     */
    public int infoY = 0;
    /**
     * 气泡宽度
     */
    public int infoW = 0;
    /**
     * 气泡高度
     */
    public int infoH = 0;




    /**
     * 箭头图标宽度
     */
    public int spikeW = 0;
    /**
     * 箭头图标高度
     */
    public int spikeH = 0;


    /**
     * 主标题高度
     */
    public int primaryH = 0;
    /**
     * 副标题高度
     */
    public int secondaryH = 0;

    /**
     * 上下文对象
     */
    public Context context = null;

    /**
     * 透明度
     */
    public int alpha = 0;

    /**
     * 是否准备绘制气泡（点击命中后，绘制时按需移动地图使气泡完整显示）
     */
    public boolean open = false;
    /**
     * 未点击选中时是否显示带选中标志的标记的气泡
     */
    public boolean ready = false;

    /**
     * 地图气泡显示覆盖物
     *
     * @param context 当前上下文
     */
    public InfoWindowOverlay(Context context) {
        // Only the context is stored here; reference, the views and the bitmaps stay null until
        // attachTo, which draw's bubble path and onTap both rely on.
        this.context = context;
    }

    /**
     * Takes one of two paths by the map's clustering flag. Each path draws only markers whose type
     * is 2 and refreshes their iconBounds in screen pixels, so hit tests use the positions from
     * the last drawn frame.
     */
    @Override
    public void draw(Canvas c, RectF mapBounds, boolean zoomChanged) {
        // In clustering mode icons are drawn only when zoomUpright is false, and no bubble is
        // drawn on this path.
        if (reference.getEnableClustering()) {
            try {
                // Holding the markers lock stops code that also locks it from editing the map
                // mid-frame; the keys are copied so the loop walks a fixed list.
                synchronized (markers) {

                    ArrayList<String> keys = new ArrayList<String>(markers.keySet());

                    synchronized (clusters) {
                        // clusters is emptied at the start of every clustered frame, under its own
                        // lock, before the marker loop runs.
                        clusters.clear();
                    }

                    for (int i = 0; i < keys.size(); i++) {

                        if (markers.get(keys.get(i)).type == 2) {

                            // A marker without its own bitmap falls back to the map's default
                            // icon, so width and height below are always taken from some bitmap.
                            Bitmap icon = markers.get(keys.get(i)).icon;
                            if (icon == null) {
                                icon = reference.getDefaultIcon();
                            }

                            float u = markers.get(keys.get(i)).u;
                            float v = markers.get(keys.get(i)).v;
                            if (!zoomUpright) {
                                int drawX = reference.toPixelXFromLon(markers.get(keys.get(i)).longitude,
                                        markers.get(keys.get(i)).latitude);
                                int drawY = reference.toPixelY(markers.get(keys.get(i)).longitude,
                                        markers.get(keys.get(i)).latitude);

                                u = markers.get(keys.get(i)).u;
                                v = markers.get(keys.get(i)).v;
                                int width = icon.getWidth();
                                int height = icon.getHeight();

                                // u and v are anchor fractions of the icon size: a 40x60 icon with
                                // u 0.5 and v 1 gives toU 20 and toV 60, putting the icon's bottom
                                // centre on the marker's pixel.
                                int toU = (int) (width * u);
                                int toV = (int) (height * v);

                                // A product that truncates to 0 is treated as centre on that axis,
                                // so a 40-wide icon with u 0 gets toU 20.
                                if (toU == 0) {
                                    toU = width / 2;
                                }
                                if (toV == 0) {
                                    toV = height / 2;
                                }
                                // Subtracting the anchor offset turns the marker's projected pixel
                                // into the icon's top-left corner.
                                float iconX = drawX - toU;
                                float iconY = drawY - toV;

                                c.drawBitmap(icon, iconX, iconY, null);

                                // These bounds are what onTap and getMarkersAt test tap points
                                // against.
                                Rect iconBounds = new Rect();
                                iconBounds.left = (int) iconX;
                                iconBounds.top = (int) iconY;
                                iconBounds.right = (int) iconX + width;
                                iconBounds.bottom = (int) iconY + height;
                                markers.get(keys.get(i)).iconBounds = iconBounds;
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Runtime exceptions propagate to the caller; only checked exceptions are
                // swallowed, which can leave the frame partly drawn.
                throw e;
            } catch (Exception e) {
                // ignore
            }
        } else {
            try {
                synchronized (markers) {

                    ArrayList<String> keys = new ArrayList<String>(markers.keySet());

                    for (int i = 0; i < keys.size(); i++) {

                        // A key whose value is null is skipped rather than drawn.
                        MapMarker markerVal = markers.get(keys.get(i));
                        if (markerVal == null) {
                            continue;
                        }

                        // The inner try confines a checked exception to this one marker; runtime
                        // exceptions are still rethrown.
                        try {
                            if (markerVal.type == 2) {
                                Bitmap icon = markerVal.icon;
                                if (icon == null) {
                                    icon = reference.getDefaultIcon();
                                }

                                // A rotation angle of 0 picks the unrotated path; any other value
                                // draws the icon inside a rotated canvas.
                                float direction = reference.getRotateData();
                                int drawX;
                                int drawY;
                                // Without rotation the projection methods are called with
                                // longitude first; under rotation the other pair is called with
                                // latitude first.
                                if (direction == 0) {
                                    drawX = reference.toPixelXFromLon(markerVal.longitude, markerVal.latitude);
                                    drawY = reference.toPixelY(markerVal.longitude, markerVal.latitude);
                                } else {
                                    drawX = reference.toPixelX(markerVal.latitude, markerVal.longitude);
                                    drawY = reference.toPixelYFromLat(markerVal.latitude, markerVal.longitude);
                                }
                                int width = icon.getWidth();
                                int height = icon.getHeight();
                                int toU = (int) (width * markerVal.u);
                                int toV = (int) (height * markerVal.v);
                                if (direction == 0) {
                                    if (toU == 0) {
                                        toU = width / 2;
                                    }
                                    if (toV == 0) {
                                        toV = height / 2;
                                    }
                                    float iconX = drawX - toU;
                                    float iconY = drawY - toV;

                                    c.drawBitmap(icon, iconX, iconY, null);

                                    Rect iconBounds = new Rect();
                                    iconBounds.left = (int) iconX;
                                    iconBounds.top = (int) iconY;
                                    iconBounds.right = (int) iconX + width;
                                    iconBounds.bottom = (int) iconY + height;
                                    markerVal.iconBounds = iconBounds;

                                    // alpha stays 0 until attachTo sets it to 100, so before
                                    // attachment icons are drawn but drawInfoBox, which needs the
                                    // views built there, is never reached.
                                    if (alpha == 0) {
                                        continue;
                                    }
                                    // A bubble is drawn in three cases: the marker is flagged
                                    // selected and a tap selected it (visible marker, label equal
                                    // to selectedToken); the marker is flagged selected and ready
                                    // is still true, whatever its visibility or the token; or a
                                    // tap selected this visible marker's label. ready is set by
                                    // attachTo and cleared by every tap.
                                    if (markerVal.selected && selected) {
                                        if (markerVal.label.equals(selectedToken)) {
                                            if (markerVal.visible) {
                                                // drawX is the anchor's x and iconY the icon's top
                                                // edge, so the bubble is centred over the anchor and
                                                // sits above the icon.
                                                drawInfoBox(c, markerVal, drawX, (int) iconY);
                                            }
                                        }
                                    } else if (markerVal.selected && ready) {
                                        drawInfoBox(c, markerVal, drawX, (int) iconY);
                                    } else if (selected) {
                                        if (markerVal.label.equals(selectedToken)) {
                                            if (markerVal.visible) {
                                                drawInfoBox(c, markerVal, drawX, (int) iconY);
                                            }
                                        }
                                    }
                                } else {
                                    if (toU == 0) {
                                        toU = width / 2;
                                    }
                                    if (toV == 0) {
                                        toV = height / 2;
                                    }
                                    int iconX = drawX - toU;
                                    int iconY = drawY - toV;
                                    // The canvas is rotated by the negative map angle about the
                                    // map centre and moved to the icon corner, and the icon is
                                    // drawn at the origin; restore undoes both so the next marker
                                    // starts from a plain canvas.
                                    c.save();
                                    c.rotate(-reference.getRotateData(), reference.getCenterPointX(), reference
                                            .getCenterPointY());
                                    c.translate(iconX, iconY);
                                    // A recycled bitmap is not drawn, but its bounds are still
                                    // recorded.
                                    if (!icon.isRecycled()) {
                                        c.drawBitmap(icon, 0, 0, null);
                                    }

                                    // These bounds are in the coordinates before the canvas
                                    // rotation, not the rotated on-screen position.
                                    Rect iconBounds = new Rect();
                                    iconBounds.left = iconX;
                                    iconBounds.top = iconY;
                                    iconBounds.right = iconX + width;
                                    iconBounds.bottom = iconY + height;
                                    markerVal.iconBounds = iconBounds;
                                    c.restore();

                                    if (alpha == 0) {
                                        continue;
                                    }
                                    if (markerVal.selected && selected) {
                                        if (markerVal.label.equals(selectedToken)) {
                                            if (markerVal.visible) {
                                                // drawInfoBox applies the same rotation itself, so
                                                // it is passed the pre-rotation coordinates.
                                                drawInfoBox(c, markerVal, drawX, iconY);
                                            }
                                        }
                                    } else if (markerVal.selected && ready) {
                                        drawInfoBox(c, markerVal, drawX, iconY);
                                    } else if (selected) {
                                        if (markerVal.label.equals(selectedToken)) {
                                            if (markerVal.visible) {
                                                drawInfoBox(c, markerVal, drawX, iconY);
                                            }
                                        }
                                    }
                                }

                            }
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 绘制信息提示框
     */
    public void drawInfoBox(Canvas canvas, MapMarker markerVal, int iconX, int iconY) {

        // Rotating about the map centre by the same angle as the rotated icons keeps the bubble
        // over its icon; with an angle of 0 the rotation has no effect.
        canvas.save();
        canvas.rotate(-reference.getRotateData(), reference.getCenterPointX(), reference.getCenterPointY());

        // The spike is centred on iconX with its bottom 2 dp above the icon's top edge: with iconX
        // 200 and spikeW 20, boxX is 190.
        int boxX = iconX - spikeW / 2;
        int boxY = iconY - spikeH - dpToPx(2);
        canvas.translate(boxX, boxY);
        // The spike's bounds were set to its own size in attachTo, so it paints at the translated
        // origin.
        spikeDrawable.draw(canvas);


        /**获取文本长度*/
        this.title.setText(markerVal.label);
        // The snippet is always set to an empty string, so snippetW is 0 and the title's measured
        // width decides the box width.
        float titleW = this.title.getPaint().measureText(markerVal.label);
        this.snippet.setText("");
        float snippetW = this.snippet.getPaint().measureText("");
        int iViewWidth = 0;
        if (titleW > snippetW) {
            iViewWidth = (int) titleW;
        } else {
            iViewWidth = (int) snippetW;
        }

        int iTextviewX = 0;
        int iTextviewTopMargin = 0;
        int iTextviewBottomMargin = 0;


        iTextviewX = dpToPx(7);
        iTextviewTopMargin = dpToPx(10);
        iTextviewBottomMargin = 0;
        int iLeftIcon = 0;
        int iRightIcon = 0;

        // Both icon widths are 0, so infoW is the text width plus 7 dp plus 10 dp: at density 2,
        // text of 120 px gives 120 + 14 + 20 = 154. Wider boxes are capped at half the screen
        // width, and the single-line title is ellipsized at the end.
        infoW = iViewWidth + iLeftIcon + iRightIcon + iTextviewX + iTextviewBottomMargin + iTextviewTopMargin;
        if (infoW > widthPixels / 2) {
            infoW = widthPixels / 2;
        }

        // Moving left by half the box and right by half the spike lines up their centres: boxX
        // 190, infoW 154, spike 20 gives 190 - 77 + 10 = 123, so the box spans 123 to 277 around
        // 200. spy lifts the box by its height, less 4 dp of overlap with the spike.
        int spx = -(infoW / 2);
        spx += spikeDrawable.getMinimumWidth() / 2;
        int spy = -infoH;
        spy += dpToPx(4);

        // infoX and infoY hold the box's top-left corner before rotation and drive both the edge
        // check and touchBounds below.
        this.infoX = boxX + spx;
        this.infoY = boxY + spy;

        canvas.translate(spx, spy);

        // infoBox is never attached to a window, so it is laid out by hand on every call before
        // drawing, because infoW changes with the label.
        this.infoBox.layout(0, 0, infoW, infoH);


        //设置文本位置大小
        int iTextviewRightMargin = infoW - iRightIcon - iTextviewBottomMargin - dpToPx(7);


        // With no snippet the title is centred vertically: infoH 100 and primaryH 40 put its top
        // at 30.
        if (snippetW < 1) {
            this.title.layout(iTextviewX + iLeftIcon, infoH / 2 - primaryH / 2, iTextviewRightMargin,
                    infoH);
        } else {
            this.title.layout(iTextviewX + iLeftIcon,
                    infoH / 2 - (primaryH + secondaryH) / 2, iTextviewRightMargin, infoH);
            this.snippet.layout(dpToPx(7) + iTextviewBottomMargin, primaryH + dpToPx(2),
                    iTextviewRightMargin, infoH);
        }


        // Draws the background and children into the translated, rotated canvas; restore then
        // drops both transforms.
        this.infoBox.draw(canvas);

        canvas.restore();

        int shiftX = 0;
        int shiftY = 0;
        // open is set by a tap that hits a marker and cleared here, so the map is moved at most
        // once per tap rather than on every frame.
        if (this.open) {
            this.open = false;
            int left = infoX;
            int top = infoY;
            int right = infoX + infoW;

            int shiftLeft = 0;
            int shiftRight = 0;
            int shiftTop = 0;

            // Spilling past the left edge gives a negative shift of the overshoot plus 10 dp.
            // Spilling past the right gives a positive one: width 1080, infoX 1000, infoW 154 at
            // density 2 gives 20 + (154 - 80) = 94. Vertically only the top edge is checked.
            if (left < 0) {
                shiftLeft = left - dpToPx(10);
            } else if (right > widthPixels) {
                shiftRight = dpToPx(10) + (infoW - (widthPixels - infoX));
            }
            if (top < 0) {
                shiftTop = top - dpToPx(10);
            }

            shiftX = shiftLeft + shiftRight;
            shiftY = shiftTop;

            if (shiftX != 0 || shiftY != 0) {
                // The map is asked to move its centre by these pixel amounts so the bubble fits on
                // screen.
                reference.moveCenter(shiftX, shiftY);
            }
        }


        // touchBounds is offset by the same shift, matching where the box is expected after the
        // move; onTap tests taps against it.
        Rect touchBounds = new Rect();
        touchBounds.left = infoX + shiftX;
        touchBounds.top = infoY + shiftY;
        touchBounds.right = touchBounds.left + infoW;
        touchBounds.bottom = touchBounds.top + infoH;
        markerVal.touchBounds = touchBounds;

    }

    /**
     * Clears and refills the shared hitMarkers list, so an earlier result changes on the next
     * call. Without clustering it holds at most one marker: the last inserted whose iconBounds
     * contains the point, since the loop runs backwards and breaks. With clustering it takes the
     * last cluster containing the point and adds each marker whose label differs from that
     * cluster's and whose projected pixel lies within 15 px of it.
     */
    public ArrayList<MapMarker> getMarkersAt(PointF point) {

        hitMarkers.clear();

        if (markers.size() > 0) {

            int x = (int) point.x;
            int y = (int) point.y;

            synchronized (markers) {

                ArrayList<String> keys = new ArrayList<String>(markers.keySet());

                int i;

                if (!reference.getEnableClustering()) {
                    for (i = keys.size() - 1; i > -1; i--) {

                        if (markers.get(keys.get(i)).iconBounds != null) {

                            if (markers.get(keys.get(i)).iconBounds.contains(x, y)) {

                                hitMarkers.add(markers.get(keys.get(i)));
                                break;
                            }
                        }
                    }
                } else {
                    synchronized (clusters) {
                        ArrayList<String> clusterKeys = new ArrayList<String>(clusters.keySet());

                        int clusterMatch = -1;

                        // There is no break, so when clusters overlap the last one in map order is
                        // chosen.
                        for (int j = 0; j < clusterKeys.size(); j++) {

                            if (clusters.get(clusterKeys.get(j)).iconBounds != null) {

                                if (clusters.get(clusterKeys.get(j)).iconBounds.contains(x, y)) {

                                    clusterMatch = j;
                                }
                            }
                        }

                        if (clusterMatch != -1) {
                            String clusterLabel = clusters.get(clusterKeys.get(clusterMatch)).label;
                            int clusterMatchLeftX = 0;
                            int clusterMatchLeftY = 0;

                            // If several clusters share the matched label, the position of the
                            // last one wins.
                            for (int k = 0; k < clusterKeys.size(); k++) {
                                if (clusters.get(clusterKeys.get(k)).label.equals(clusterLabel)) {
                                    clusterMatchLeftX = reference.toPixelX(clusters.get(clusterKeys.get(k)).latitude, clusters.get(clusterKeys.get(k)).longitude);
                                    clusterMatchLeftY = reference.toPixelYFromLat(clusters.get(clusterKeys.get(k)).latitude, clusters.get(clusterKeys.get(k)).longitude);
                                }
                            }

                            for (i = 0; i < keys.size(); i++) {
                                if (!markers.get(keys.get(i)).label.equals(clusterLabel)) {

                                    int iconLeftX = reference.toPixelX(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                                    int iconLeftY = reference.toPixelYFromLat(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);

                                    // The 15-pixel window is inclusive on both axes: a cluster at
                                    // (300, 400) matches a marker at (315, 385) but not one at
                                    // (316, 400).
                                    if ((clusterMatchLeftX) >= iconLeftX - 15 && (clusterMatchLeftX) <= iconLeftX + 15) {
                                        if ((clusterMatchLeftY) >= iconLeftY - 15 && (clusterMatchLeftY) <= iconLeftY + 15) {
                                            hitMarkers.add(markers.get(keys.get(i)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return hitMarkers;
    }

    /**
     *
     * 点击时调用
     */
    public boolean onTap(PointF point) {

        // Every tap clears ready, which ends the bubbles shown for flagged-selected markers; open
        // is set again only if an icon is hit.
        open = false;
        ready = false;

        if (markers.size() > 0) {

            int x = (int) point.x;
            int y = (int) point.y;

            int i;

            synchronized (markers) {
                ArrayList<String> keys = new ArrayList<String>(markers.keySet());

                // While a bubble is open, a tap inside its touchBounds is used up here and returns
                // true; the callout listener fires only when one is set and the tap also falls
                // inside labelBounds.
                if (selected) {

                    if (selectedToken != null) {

                        MapMarker selectedMarker = reference.getMarker(selectedToken);

                        if (selectedMarker.touchBounds != null) {
                            if (selectedMarker.touchBounds.contains(x, y)) {
                                if (selectedMarker.labelBounds != null) {
                                    if (reference.calloutListener != null) {
                                        if (selectedMarker.labelBounds.contains(x, y)) {
                                            reference.calloutListener.onCalloutRightButtonClick(selectedMarker);
                                        }
                                    }
                                }
                                return true;
                            }
                        }
                    }
                }

                int match = -1;

                // Searching from the newest entry down means that where icons overlap, the one
                // drawn last, and so on top, wins.
                for (i = keys.size() - 1; i > -1; i--) {

                    if (markers.get(keys.get(i)).iconBounds != null) {
                        if (markers.get(keys.get(i)).iconBounds.contains(x, y)) {
                            match = i;
                            break;
                        }
                    }
                }
                if (match != -1) {

                    selected = true;
                    open = true;

                    String thisTag = markers.get(keys.get(match)).label;

                    // updateMarker runs only when the selection moves to a different label;
                    // tapping the same marker again just sets open so the next draw checks the
                    // edges again.
                    if (selectedToken == null || !selectedToken.equals(thisTag)) {

                        selectedToken = thisTag;

                        MapMarker selectedMarker = reference.getMarker(selectedToken);

                        reference.updateMarker(selectedMarker);
                    }

                    return true;
                }

            }
        } else {

            // With no markers at all, any selection is dropped and a redraw is posted so the
            // bubble disappears.
            if (selected) {

                selected = false;
                selectedToken = null;


                reference.postInvalidate();
            }
        }

        // Reached when the tap hit neither the open bubble nor any icon: the selection is cleared
        // and a redraw posted.
        if (selected) {

            selected = false;
            selectedToken = null;

            reference.postInvalidate();
        }

        return false;
    }

    @Override
    public boolean isVisible() {
         return false;
    }
    /**
     * 依附于地图
     */
    @Override
    public void attachTo(MapView view) {
        // Must run before bubbles can appear: it sets reference, the screen width, the spike and
        // the views, the text heights, alpha and ready.
        this.reference = view;
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        Point pt = new Point();
        wm.getDefaultDisplay().getSize(pt);
        widthPixels = pt.x;

        /**加载箭头图标*/
        Bitmap spikeBitmap = loadAssetBitmap("info_box_tail_bottom", true);
        this.spikeDrawable = new BitmapDrawable(context.getResources(), spikeBitmap);
        this.spikeDrawable.setBounds(0, 0, this.spikeDrawable.getMinimumWidth(), this.spikeDrawable.getMinimumHeight());
        this.spikeW = this.spikeDrawable.getMinimumWidth();
        this.spikeH = this.spikeDrawable.getMinimumHeight();

        /**初始化气泡显示布局*/
        this.infoBox = new LinearLayout(context);
        // alpha is only read by draw, as a switch that allows bubbles.
        alpha = 100;
        Bitmap box = loadAssetBitmap("info_box", false);
        RelativeLayout.LayoutParams childparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.infoBox.setLayoutParams(childparams);
        this.infoBox.setOrientation(LinearLayout.HORIZONTAL);
        this.infoBox.setBackground(new BitmapDrawable(context.getResources(), box));

        /**左侧图标*/
        this.leftButton = new ImageView(context);
        childparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.leftButton.setLayoutParams(childparams);
        this.infoBox.addView(this.leftButton);

        /**创建文本控件*/
        this.title = new TextView(view.getContext());
        childparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.title.setLayoutParams(childparams);
        this.title.setTextColor(Color.WHITE);
        this.title.setTextSize(14);
        this.title.setSingleLine(true);
        this.title.setEllipsize(TextUtils.TruncateAt.END);
        // Line height is |bottom| plus |top| of the font metrics, rounded up: top -15.2 and bottom
        // 3.9 give 19.1, stored as 20.
        float primaryTextSize = this.title.getPaint().getFontMetrics().bottom;
        primaryTextSize = Math.abs(primaryTextSize);
        float pTmp = this.title.getPaint().getFontMetrics().top;
        pTmp = Math.abs(pTmp);
        primaryTextSize += pTmp;
        this.primaryH = (int) Math.ceil(primaryTextSize);

        this.snippet = new TextView(view.getContext());
        childparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.snippet.setLayoutParams(childparams);
        this.snippet.setTextColor(Color.WHITE);
        this.snippet.setTextSize(12);
        this.snippet.setSingleLine(true);
        this.snippet.setEllipsize(TextUtils.TruncateAt.END);
        float secondaryTextSize = this.snippet.getPaint().getFontMetrics().bottom;
        secondaryTextSize = Math.abs(secondaryTextSize);
        float sTmp = snippet.getPaint().getFontMetrics().top;
        sTmp = Math.abs(sTmp);
        secondaryTextSize += sTmp;
        this.secondaryH = (int) Math.ceil(secondaryTextSize);


        // The children are added in order left image, title, snippet, right image; neither image
        // view is given a picture here.
        this.infoBox.addView(this.title);
        this.infoBox.addView(this.snippet);


        /**右侧图标*/

        this.rightButton = new ImageView(context);
        childparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.rightButton.setLayoutParams(childparams);
        this.infoBox.addView(rightButton);
        // infoH reserves room for both text lines plus 10 dp and stays fixed for the life of the
        // object, even though the snippet is drawn empty.
        this.infoH = primaryH + secondaryH + dpToPx(10);

        // Setting ready lets markers flagged selected show their bubble until the first tap.
        ready = true;
    }

    /**
     * 像素px转换
     */
    public int dpToPx(float dp) {

        // This fallback reads display metrics through reference, so it needs attachTo to have set
        // the map first.
        if (metrics == null) {
            metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) reference.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            Point pt = new Point();
            wm.getDefaultDisplay().getSize(pt);
            widthPixels = pt.x;
        }

        float densityMultiplier = metrics.density;

        // Densities below 1.5 count as 1, so 1.0 and 1.33 both give 1 px per dp; the result is
        // truncated: 7 dp at 2.625 gives 18.375, returned as 18.
        if (densityMultiplier < 1.5) {
            densityMultiplier = 1f;
        }

        float h = dp * densityMultiplier;
        return (int) h;
    }

    /**
     * 从本地路径获取图片
     */
    public Bitmap loadAssetBitmap(String assetName, boolean density) {

        AssetManager manager = context.getResources().getAssets();

        Bitmap asset = null;
        try {
            // Opens assetName plus ".png" from the app's assets; any exception while opening or
            // decoding leaves asset null.
            InputStream assetStream = manager.open(assetName + ".png", AssetManager.ACCESS_BUFFER);
            asset = BitmapFactory.decodeStream(assetStream);
            assetStream.close();
        } catch (Exception e) {

        }
        if (density) {
            // The source pixel size is treated as dp: a 20x12 image at density 3 becomes 60x36. A
            // failed load reaches here with asset null, so getWidth throws NullPointerException.
            int assetWidth = dpToPx(asset.getWidth());
            int assetHeight = dpToPx(asset.getHeight());

            asset = Bitmap.createScaledBitmap(asset, assetWidth, assetHeight, true);
        }

        return asset;
    }
}
