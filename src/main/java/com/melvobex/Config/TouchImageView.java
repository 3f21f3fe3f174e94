/*
 * Touch listener that darkens a view while it is pressed and removes the tint on release or
 * cancel, by setting and clearing a colour filter on the view's drawables. It returns false, so
 * the view's own touch handling, including click listeners, still runs.
 */
package com.melvobex.Config;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView implements View.OnTouchListener
{
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN : {
                if (v != null)
                {

                    // An ImageView is tinted on its background when it has one and otherwise on
                    // its image; any other view is always tinted on its background, so it needs
                    // one.
                    if(v instanceof ImageView) {
                        ImageView imageView = (ImageView) v;
                        if(imageView.getBackground()!=null){
                            v.getBackground().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                        }else{
                            imageView.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                        }
                    }else{
                        v.getBackground().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                    }

                    v.invalidate();
                }

                break;
            }
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL : {
                if (v != null)
                {

                    if(v instanceof ImageView) {

                        ImageView imageView = (ImageView) v;

                        // Both are cleared because either may have been tinted on press.
                        if(imageView.getDrawable()!=null){
                            // Each drawable is null-checked before clearing because an ImageView
                            // may have only one of the two.
                            imageView.getDrawable().clearColorFilter();
                        }

                        if(imageView.getBackground()!=null){

                            imageView.getBackground().clearColorFilter();
                        }

                    }else{
                        // Mirrors the press branch: non-ImageViews were tinted on their
                        // background, so that is what gets cleared.
                        v.getBackground().clearColorFilter();
                    }
                    v.invalidate();
                }
                break;
            }
        }
        // Because ACTION_DOWN is not consumed, UP and CANCEL reach this listener only if the view
        // itself takes the touch, for example by being clickable; otherwise the tint stays.
        return false;
    }
}
