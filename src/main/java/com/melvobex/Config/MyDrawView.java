/*
 * Provides a freehand drawing surface. Each touch stroke is built as a Path of smoothed quadratic
 * curves and shown live over an offscreen bitmap. On finger lift the stroke is painted into that
 * bitmap and the path is emptied. The static isCanvasCleared flag is shared with the rest of the
 * app: it is true after construction and after clear(), and false after any touch. Every touch and
 * every clear also hides the static txtlikesignature view of the activity that the string field
 * selects. onSizeChanged must run before touch_up or clear, because they use the bitmap and canvas
 * it creates.
 */
package com.melvobex.Config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.melvobex.JobsAvailable.Job_Completed_Activity;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;

public class MyDrawView extends View {

    /**
     * Static, so one value covers every instance; true means nothing has been drawn since the last
     * construction or clear().
     */
    public static boolean isCanvasCleared = false;
    private Context mContext;
    private Paint mPaint;
    private Paint mBitmapPaint;
    private float mX, mY;
    /**
     * Minimum movement in pixels on either axis before a move extends the stroke; smaller jitter
     * is ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    /**
     * Compared ignoring case with "JobDetail": a match targets Job_Details_Map_Activity, any other
     * non-null value targets Job_Completed_Activity; it must not be null, since every touch calls
     * equalsIgnoreCase on it.
     */
    private String string;

    public MyDrawView(Context context, String string) {
        super(context);
        this.mContext = context;
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);
        isCanvasCleared = true;
        this.string  =string;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new blank bitmap is made on every size change, so strokes already drawn are not
        // carried over to the new size.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on each redraw and stops a scrolling parent from taking over the gesture while the
        // user draws.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Committed strokes are drawn first, then the stroke still in progress on top of them.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        isCanvasCleared  = false;
        if (string.equalsIgnoreCase("JobDetail")) {
            Job_Details_Map_Activity.txtlikesignature.setVisibility(View.GONE);
        }else {
            Job_Completed_Activity.txtlikesignature.setVisibility(View.GONE);
        }
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Uses the previous point as control point and the midpoint as end point for smooth
            // curves. Example: from (10,10) a move to (20,14) gives dx=10 ≥ 4, so it curves to
            // (15,12); a move to (12,11) instead gives dx=2, dy=1 and is skipped without updating
            // mX/mY.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            isCanvasCleared = false;
            if (string.equalsIgnoreCase("JobDetail")) {
                Job_Details_Map_Activity.txtlikesignature.setVisibility(View.GONE);
            }else {
                Job_Completed_Activity.txtlikesignature.setVisibility(View.GONE);
            }
        }
    }

    private void touch_up() {
        // Closes the gap between the last curve midpoint and the last accepted point.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
        isCanvasCleared = false;
        if (string.equalsIgnoreCase("JobDetail")) {
            Job_Details_Map_Activity.txtlikesignature.setVisibility(View.GONE);
        }else {
            Job_Completed_Activity.txtlikesignature.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Only DOWN, MOVE and UP are handled; other actions fall through but are still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                CommonUtilities.hideKeyboard(mContext, getRootView());
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                isCanvasCleared = false;
                if (string.equalsIgnoreCase("JobDetail")) {
                    Job_Details_Map_Activity.txtlikesignature.setVisibility(View.GONE);
                }else {
                    Job_Completed_Activity.txtlikesignature.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true for every event claims the gesture, so the following MOVE and UP events
        // are delivered here.
        return true;
    }

    public void clear() {
        // Only the committed bitmap is erased; the live path is already empty after each UP.
        mBitmap.eraseColor(Color.TRANSPARENT);
        isCanvasCleared = true;
        if (string.equalsIgnoreCase("JobDetail")) {
            Job_Details_Map_Activity.txtlikesignature.setVisibility(View.GONE);
        } else {
            Job_Completed_Activity.txtlikesignature.setVisibility(View.GONE);
        }
        invalidate();
        System.gc();
    }
}
