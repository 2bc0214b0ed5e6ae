// Stand-in for Google Play services maps' GoogleMap: a plain renderer. It keeps the markers, circles, lines and
// camera the code sets, draws them on a blank Web Mercator view (no tiles), takes my-location fixes from the
// LocationSource and hands long presses to the long-click listener. Tests read its shapes through the getters
// and press the map at a point with longClick.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MAX_ZOOM = 21;
    /** Width of the whole world in pixels at zoom 0. */
    private static final double WORLD = 256;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapLongClickListener longClickListener;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private LocationSource.OnLocationChangedListener activeListener;
    private Location myLocation;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    /**
     * Nothing in this class reads these settings, so turning gestures or controls off changes
     * nothing here, unlike the real map.
     */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, view);
        polylines.add(line);
        view.invalidate();
        return line;
    }

    /** Removes every marker, circle and line. */
    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.resolve(view.getWidth(), view.getHeight());
        view.invalidate();
    }

    /** Moves at once: this renderer has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    /** The my-location layer takes fixes from the location source while it is enabled. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    /** Deactivates the source before; null stops fixes. */
    public void setLocationSource(LocationSource source) {
        if (activeListener != null) {
            activeListener = null;
            locationSource.deactivate();
        }
        // A null source leaves the layer with no fixes at all here, whereas the real map goes back
        // to its built-in location provider.
        locationSource = source;
        updateLocationSource();
    }

    private void updateLocationSource() {
        if (myLocationEnabled && locationSource != null && activeListener == null) {
            activeListener = new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (this == activeListener) {
                        myLocation = location;
                        view.invalidate();
                    }
                }
            };
            locationSource.activate(activeListener);
        } else if (!myLocationEnabled && activeListener != null) {
            activeListener = null;
            locationSource.deactivate();
        }
    }

    /** The last fix from the location source, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** A long press on the map at point, as the map view's own long press gives. */
    public void longClick(LatLng point) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(point);
        }
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;

        MapView(Context context) {
            super(context);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    longClick(toLatLng(e.getX(), e.getY()));
                }
            });
        }

        private double scale() {
            return Math.pow(2, camera.zoom);
        }

        private float x(LatLng p) {
            return (float) ((worldX(p.longitude) - worldX(camera.target.longitude)) * scale() + getWidth() / 2.0);
        }

        private float y(LatLng p) {
            return (float) ((worldY(p.latitude) - worldY(camera.target.latitude)) * scale() + getHeight() / 2.0);
        }

        private LatLng toLatLng(float sx, float sy) {
            double wx = worldX(camera.target.longitude) + (sx - getWidth() / 2.0) / scale();
            double wy = worldY(camera.target.latitude) + (sy - getHeight() / 2.0) / scale();
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / WORLD))));
            return new LatLng(lat, wx / WORLD * 360 - 180);
        }

        /** Pixels per metre at the given latitude. */
        private double pixelsPerMetre(double latitude) {
            return scale() * WORLD / (40075016.686 * Math.cos(Math.toRadians(latitude)));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xffe8e4d8);
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (Polyline line : polylines) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(x(points.get(i - 1)), y(points.get(i - 1)), x(points.get(i)), y(points.get(i)), paint);
                }
            }
            for (Circle circle : circles) {
                float radius = (float) (circle.getRadius() * pixelsPerMetre(circle.getCenter().latitude));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), radius, paint);
            }
            if (myLocation != null) {
                LatLng here = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff2a7bd6);
                canvas.drawCircle(x(here), y(here), 10, paint);
            }
            paint.setTextSize(24);
            for (Marker marker : markers) {
                float mx = x(marker.getPosition()), my = y(marker.getPosition());
                BitmapDescriptor icon = marker.getIcon();
                paint.setStyle(Paint.Style.FILL);
                if (icon.bitmap != null) {
                    canvas.drawBitmap(icon.bitmap, mx - icon.bitmap.getWidth() / 2f, my - icon.bitmap.getHeight(), paint);
                } else {
                    paint.setColor(Color.HSVToColor(new float[] {icon.hue, 1, 0.9f}));
                    canvas.drawCircle(mx, my - 14, 12, paint);
                    paint.setStrokeWidth(4);
                    canvas.drawLine(mx, my - 14, mx, my, paint);
                }
                if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                    String text = marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + " - " + marker.getSnippet();
                    paint.setColor(Color.BLACK);
                    canvas.drawText(text, mx - paint.measureText(text) / 2, my - 34, paint);
                }
            }
        }
    }
}
