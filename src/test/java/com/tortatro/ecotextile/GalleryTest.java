/*
 * Tests the Gallery list, the Gallerysub picture strip and GalleryZoom's touch handling against
 * the web service. openFirstGallery checks the first gallery row's texts, taps it and returns the
 * intent it started. The next test starts Gallerysub with that same intent, so it gets the real
 * gallery JSON. The zoom test builds multi-pointer touch events to check a drag and a pinch
 * through the activity's matrix.
 */
package com.tortatro.ecotextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J18 Gallery, J19 Gallerysub, J20 GalleryZoom. */
public class GalleryTest extends AppTest {

    static Intent openFirstGallery() {
        Gallery g = start(Gallery.class);
        loaded();
        rows(g.list);
        // Child 0 is the header, so child 1 is the first gallery.
        View row = g.list.getChildAt(1);
        assertEquals("Summit in Lyon", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Pictures from the sustainable fibre summit", ((TextView) row.findViewById(R.id.artist)).getText().toString());
        assertEquals("2026-11-17", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        tapRow(g.list, 1);
        // Tapping a gallery also shows a toast hint about zooming.
        assertEquals("Long press on image to zoom", ShadowToast.getTextOfLatestToast());
        Intent sub = next(g);
        assertEquals(Gallerysub.class.getName(), sub.getComponent().getClassName());
        return sub;
    }

    @Test
    public void galleryListsTheServicesGalleries() throws Exception {
        Intent sub = openFirstGallery();
        // "arti" carries the gallery as JSON, with its three pictures under "img".
        assertEquals(3, new JSONObject(sub.getStringExtra("arti")).getJSONArray("img").length());
    }

    @Test
    public void gallerysubShowsThePicturesAndOpensOneToZoom() {
        Gallerysub s = start(Gallerysub.class, openFirstGallery());
        // The picture strip creates its child views only after layout, so the test waits for them.
        waitUntil(() -> s.gall.getChildCount() > 0);
        assertEquals(3, s.gall.getAdapter().getCount());
        assertEquals("Summit in Lyon", s.tv1.getText().toString());
        View first = s.gall.getChildAt(0);
        assertEquals("Visitors in the opening hall", s.introtxt.getText().toString());
        // Each tap on a picture toggles sv, hiding it on the first tap and showing it on the
        // second.
        s.gall.performItemClick(first, 0, 0);
        assertEquals(View.INVISIBLE, s.sv.getVisibility());
        s.gall.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, s.sv.getVisibility());
        s.large.performClick();
        // The large text button sets the title to 22 px.
        assertEquals(22f, s.tv1.getTextSize(), 0.1f);
        // The listener is called directly. The zoom intent must carry the url from the view's tag,
        // which Gadapter sets to the picture's map.
        s.gall.getOnItemLongClickListener().onItemLongClick(s.gall, first, 0, 0);
        Intent zoom = next(s);
        assertEquals(GalleryZoom.class.getName(), zoom.getComponent().getClassName());
        assertEquals(((HashMap<?, ?>) first.getTag()).get("imgurl"), zoom.getStringExtra("image"));
    }

    /**
     * Makes one pointer per x,y pair: four numbers give pointers 0 and 1. The event uses default
     * meta, button, device, edge, source and flag values, with precision 1.
     */
    static MotionEvent touch(long down, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, down, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void galleryZoomDragsAndPinches() {
        GalleryZoom z = start(GalleryZoom.class, new Intent(app(), GalleryZoom.class)
                .putExtra("image", "http://www.newsportal.example/webservice/images/gallery1.png"));
        assertNotNull(GalleryZoom.contentImage.getDrawable());
        long t = SystemClock.uptimeMillis();
        View image = GalleryZoom.contentImage;
        // Dragging one finger from (100,100) to (150,130) must move the picture by 50 across and
        // 30 down.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 150, 130));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 150, 130));
        float[] m = new float[9];
        z.matrix.getValues(m);
        assertEquals(50f, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, m[Matrix.MTRANS_Y], 0.01f);
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down at (200,100) as pointer index 1, which is encoded in the
        // action's index bits. The two fingers start 100 px apart.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // Moving the second finger to (300,100) widens the gap from 100 to 200 px, so the scale
        // becomes 200 / 100 = 2.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        z.matrix.getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
        z.ib.performClick();
        assertTrue(z.isFinishing());
    }
}
