/*
 * Full-screen viewer that downloads one image from the URL in the image extra. The user can drag
 * the image with one finger and pinch-zoom it with two. The touch listener keeps a small state
 * machine in mode (NONE, DRAG or ZOOM). Each gesture starts from a copy of the current matrix in
 * savedMatrix; every move rebuilds matrix from that copy plus the offset or scale measured since
 * the gesture began, then applies it to the view. The back button finishes the activity.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GalleryZoom extends Activity {
	/**
	 * Buffer size, in bytes, for the download stream.
	 */
	private static final int IO_BUFFER_SIZE = 300;
	String image,header;
	ImageButton ib;
	boolean click1=true,click2=true,click3=true,imageTouch=false;
	Context myContext = this;
	public GestureDetector mDetector; 
	public static ImageView contentImage; 
	public ImageView img1,img2,img3;
	/**
	 * matrix is what the view shows; savedMatrix is its value when the current gesture began, so
	 * successive moves don't add up.
	 */
	Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * start is the first finger's down point for a drag, mid the pinch center, and oldDist the
     * finger spacing when the pinch began.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
 
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galleryzoom);
        image=getIntent().getStringExtra("image");
        // Downloads on the main thread; an I/O error yields null, and the view then shows no
        // image.
        Bitmap b = loadBitmap(image);

		ib = (ImageButton)findViewById(R.id.back);
    	ib.setOnClickListener(backclick);		
     contentImage = (ImageView)findViewById(R.id.contentImage); 
     contentImage.setImageBitmap(b); 
     contentImage.setOnTouchListener(new View.OnTouchListener() {
		 public boolean onTouch(View v, MotionEvent event) {
			 ImageView view = (ImageView) v;
             switch (event.getAction() & MotionEvent.ACTION_MASK) {
             case MotionEvent.ACTION_DOWN:
                 // Snapshot taken so each drag move is measured from where the gesture started,
                 // not from the previous move.
                 savedMatrix.set(matrix);
                 start.set(event.getX(), event.getY());
                 mode = DRAG;
                 break;
             case MotionEvent.ACTION_UP:
             case MotionEvent.ACTION_POINTER_UP:
                 mode = NONE;
                 break;
             case MotionEvent.ACTION_POINTER_DOWN:
                 // If the two fingers are 10 pixels apart or less, the pinch is ignored and the
                 // mode stays DRAG.
                 oldDist = spacing(event);
                 if (oldDist > 10f) {
                     savedMatrix.set(matrix);
                     midPoint(mid, event);
                     mode = ZOOM;
                 }
                 break;
             case MotionEvent.ACTION_MOVE:

                 // The translation is the total offset since ACTION_DOWN: a down at (100,100) and
                 // a finger now at (130,90) shift the saved matrix by (30,-10).
                 if (mode == DRAG) { 
                     matrix.set(savedMatrix);
                     matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                 }
                 else if (mode == ZOOM) { 
                     // pinch zooming
                     float newDist = spacing(event);
                     // Scale is the ratio of the current spacing to the starting one: 100 px at
                     // pinch start and 150 px now scales the saved matrix by 1.5 around mid.
                     // Spacings of 10 px or less are skipped.
                     if (newDist > 10f) {
                         matrix.set(savedMatrix);
                         float scale = newDist / oldDist; // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                         matrix.postScale(scale, scale, mid.x, mid.y);
                     }
                 }
                 break;
             }

             view.setImageMatrix(matrix); // display the transformation on screen

             return true; // indicate event was handled
         }

         /*
          * --------------------------------------------------------------------------
          * Method: spacing Parameters: MotionEvent Returns: float Description:
          * checks the spacing between the two fingers on touch
          * ----------------------------------------------------
          */
         private float spacing(MotionEvent event) {
                // Straight-line distance between pointers 0 and 1; fingers at (0,0) and (30,40)
                // give 50.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return FloatMath.sqrt(x * x + y * y);
         }

         /*
          * --------------------------------------------------------------------------
          * Method: midPoint Parameters: PointF object, MotionEvent Returns: void
          * Description: calculates the midpoint between the two fingers
          * ------------------------------------------------------------
          */
         private void midPoint(PointF point, MotionEvent event) {
                // Average of the two pointer positions; (0,0) and (30,40) give (15,20).
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
         }
     });
		
    }
	
	
	/**
	 * Returns null when the URL can't be opened or read, and decodeStream also yields null for
	 * data it can't decode.
	 */
	public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
 
        try {
                                InputStream in = new BufferedInputStream(new java.net.URL(url).openStream(),
                                                IO_BUFFER_SIZE);
                  BitmapFactory.Options options=new BitmapFactory.Options();
                Runtime.getRuntime().gc();
                System.gc();
                    bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
        }
 
        return bitmap;
    }
 
 
    private OnClickListener backclick = new OnClickListener() {
 		
    	public void onClick(View v) {
			
			
				finish();
			
			
		}
	}; 
  

}
