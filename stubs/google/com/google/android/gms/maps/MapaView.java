// Stand-in for the map view of Google Play services' SupportMapFragment: a plain light FrameLayout
// that shows each marker of its GoogleMap as a small view (icon and title, tagged with its Marker)
// at its place, by a linear projection around the camera target, and the info window (tagged
// VENTANA_INFO) above its marker. A tap on a marker, on the info window or on the free map, and a
// drag of the map, reach the map's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapaView extends FrameLayout {

    public static final String VENTANA_INFO = "ventana_info";

    private final GoogleMap mapa;
    private final int holgura;
    private View ventana;
    private float x0, y0, xToque = -1, yToque = -1;
    private boolean arrastrando;

    MapaView(Context context, GoogleMap mapa) {
        super(context);
        this.mapa = mapa;
        holgura = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xFFEDEAE2);
        mapa.vista = this;
        reconstruir();
    }

    private int dp(float n) {
        return Math.round(n * getResources().getDisplayMetrics().density);
    }

    /** Pixels per degree at the camera's zoom: the world is 256 dp wide at zoom 0. */
    private double escala() {
        return dp(256) * Math.pow(2, mapa.zoom) / 360;
    }

    /**
     * Latitude is scaled linearly like longitude, unlike the Mercator projection of Play services
     * maps, so points far north or south of the target sit away from where the real map would show
     * them.
     */
    private PointF aPantalla(LatLng p) {
        double s = escala();
        return new PointF((float) (getWidth() / 2.0 + (p.longitude - mapa.objetivo.longitude) * s),
                (float) (getHeight() / 2.0 - (p.latitude - mapa.objetivo.latitude) * s));
    }

    private LatLng aMapa(float x, float y) {
        double s = escala();
        return new LatLng(mapa.objetivo.latitude - (y - getHeight() / 2.0) / s,
                mapa.objetivo.longitude + (x - getWidth() / 2.0) / s);
    }

    void reconstruir() {
        removeAllViews();
        ventana = null;
        for (Marker m : mapa.marcadores) poner(m);
        mostrarVentana(mapa.conVentana);
    }

    void poner(Marker m) {
        addView(vistaMarcador(m), ventana == null ? -1 : indexOfChild(ventana),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void quitar(Marker m) {
        View v = findViewWithTag(m);
        if (v != null) removeView(v);
    }

    void actualizar(Marker m) {
        View v = findViewWithTag(m);
        if (v == null) return;
        int i = indexOfChild(v);
        removeViewAt(i);
        addView(vistaMarcador(m), i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private View vistaMarcador(final Marker m) {
        LinearLayout v = new LinearLayout(getContext());
        v.setOrientation(LinearLayout.VERTICAL);
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        // The title is drawn on the map beside the marker, and a marker without an icon shows only
        // its title, unlike Play services, which draws a default pin and shows the title only in
        // the info window.
        TextView titulo = new TextView(getContext());
        titulo.setText(m.getTitle());
        titulo.setTextSize(11);
        titulo.setTextColor(Color.DKGRAY);
        v.addView(titulo);
        if (m.getIcon() != null) {
            ImageView icono = new ImageView(getContext());
            icono.setImageResource(m.getIcon().getResourceId());
            v.addView(icono);
        }
        v.setTag(m);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapa.alClicMarcador == null || !mapa.alClicMarcador.onMarkerClick(m)) {
                    mapa.moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                    m.showInfoWindow();
                }
            }
        });
        return v;
    }

    /** Shows m's info window (the adapter's, or its contents in a plain white frame); null hides it. */
    void mostrarVentana(final Marker m) {
        if (ventana != null) removeView(ventana);
        ventana = null;
        if (m == null) return;
        GoogleMap.InfoWindowAdapter a = mapa.adaptador;
        View propia = a == null ? null : a.getInfoWindow(m);
        FrameLayout marco = new FrameLayout(getContext());
        if (propia == null) {
            propia = a == null ? null : a.getInfoContents(m);
            if (propia == null) {
                TextView t = new TextView(getContext());
                t.setText(m.getTitle());
                propia = t;
            }
            marco.setBackgroundColor(Color.WHITE);
            marco.setPadding(dp(8), dp(8), dp(8), dp(8));
        }
        // The adapter's view is added as a live view, unlike Play services, which draws a still
        // image of it.
        if (propia.getParent() instanceof ViewGroup) ((ViewGroup) propia.getParent()).removeView(propia);
        marco.addView(propia, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        marco.setTag(VENTANA_INFO);
        marco.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapa.alClicVentana != null) mapa.alClicVentana.onInfoWindowClick(m);
            }
        });
        ventana = marco;
        addView(marco, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float arriba = 0, centro = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v == ventana) continue;
            PointF p = aPantalla(((Marker) v.getTag()).getPosition());
            colocar(v, p.x, p.y);
            if (v.getTag() == mapa.conVentana) {
                centro = p.x;
                arriba = p.y - v.getMeasuredHeight();
            }
        }
        if (ventana != null) colocar(ventana, centro, arriba);
    }

    /** Lays v out with its bottom centre at (x, y). */
    private void colocar(View v, float x, float y) {
        int izq = Math.round(x - v.getMeasuredWidth() / 2f);
        int sup = Math.round(y - v.getMeasuredHeight());
        v.layout(izq, sup, izq + v.getMeasuredWidth(), sup + v.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                x0 = ev.getX();
                y0 = ev.getY();
                arrastrando = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!arrastrando && Math.hypot(ev.getX() - x0, ev.getY() - y0) > holgura) {
                    arrastrando = true;
                    if (mapa.alMoverCamara != null) {
                        mapa.alMoverCamara.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                }
                if (arrastrando) {
                    mapa.objetivo = aMapa(getWidth() / 2f - (ev.getX() - x0), getHeight() / 2f - (ev.getY() - y0));
                    x0 = ev.getX();
                    y0 = ev.getY();
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!arrastrando) {
                    xToque = ev.getX();
                    yToque = ev.getY();
                    performClick();
                }
                break;
        }
        return true;
    }

    /** A tap on the free map: at the last touch, or at the centre when clicked without one. */
    @Override
    public boolean performClick() {
        super.performClick();
        LatLng punto = xToque < 0 ? mapa.objetivo : aMapa(xToque, yToque);
        xToque = yToque = -1;
        mapa.mostrarVentana(null);
        if (mapa.alClicMapa != null) mapa.alClicMapa.onMapClick(punto);
        return true;
    }
}
