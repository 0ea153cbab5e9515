package com.belravel.common.android.ui.menu.side;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.OmnitureManager;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.util.DLog;

/**
 * A listener for click events from a button that opens/closes the side menu
 */
@TargetApi( 11 )
public class SideMenuButtonClickListener implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Tracks the target state: set on the click that starts an animation, not when the animation
     * ends.
     */
    protected boolean menu_out = false; //the current state of the menu
    
    private SideNavigationMenu menu;
    private View slidingFrame; //the view to slide when the button is clicked
    private View menuButton; //the button that opens/closes the menu
    
    private TranslateAnimation openAnimation;
    private ObjectAnimator openAnimator;
    
    
    private TranslateAnimation closeAnimation;
    private ObjectAnimator closeAnimator;
    
    private int slideDistance; //number of pixels to slide
    
    /**
     * Milliseconds. Both values are static and shared by every listener.
     */
    public static int SLIDE_DURATION = 200;
    public static  int SLIDE_DISTANCE_DIPS = 260;

    //set to true if the user is a subscriber, false otherwise
    public static boolean subscriber = false; 
    
    /**
     * 
     * @param menu: the menu that will be opened and closed
     * @param frame: the frame that will be slid out of the way to show the menu behind it
     * @param menuButton: the button that opens/closes the menu
     */
    public SideMenuButtonClickListener(SideNavigationMenu menu, View frame, View menuButton) {
        this.menu = menu;
        this.slidingFrame = frame;
        this.menuButton = menuButton;
    }

    /**
     * Sets the button that reveals the menu on a click event.
     * @param v the button that reveals the menu
     */
    public void setMenuButton(View v) {
        this.menuButton = v;
    }
    
    public boolean menuIsOpen() {
        return menu_out;
    }

    @Override
    public void onClick(View v) {
    	DLog.v("calling on click in menu listener");
    	
    	//Did we receive the correct references?
        if (menu == null || slidingFrame == null) return;
         
        //Did this click happen due to the user opening the menu?
        if (!menu_out) {
        	// Analytics fire only on an opening click; menu_out is read before it is flipped
        	// below.
        	if (OmnitureManager.OMNITURE_ENABLED) {
        		OmnitureManager.reportMenu(subscriber);
        	}
        	
        	if (AdobeManager.ADOBE_ENABLED) {
        		AdobeManager.trackMenuOpen();
        	}
        }
        
        //convert how much the menu should slide to pixels
        slideDistance = UiUtils.pixelsFromDips(SLIDE_DISTANCE_DIPS, v.getContext());
        
            //setup the open animation
            if (openAnimation == null) {
                
                // Built only once, with the slideDistance of the first click. Later changes to
                // SLIDE_DISTANCE_DIPS or SLIDE_DURATION do not reach it.
                openAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, slideDistance,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
                );
                openAnimation.setDuration(SLIDE_DURATION);
                openAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Keeps the frame drawn at its end offset after the animation, though its layout
                // position does not move.
                openAnimation.setFillAfter(true);
                openAnimation.setAnimationListener(this);
            }  
        
        //setup the close animation
        if (closeAnimation == null) {
            
            closeAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, slideDistance,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
            );
            closeAnimation.setDuration(SLIDE_DURATION);
            closeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            closeAnimation.setFillAfter(true);
            closeAnimation.setAnimationListener(this);
        } 
        
        //use the open or close animation
        if (!menu_out) {
            
            this.slidingFrame.startAnimation(openAnimation); //start the open animation
        } else {
            
            // On close, the frame is raised above the menu and shield before it slides back over
            // them.
            final ViewParent parent = this.slidingFrame.getParent();
            parent.bringChildToFront(this.slidingFrame);
            this.slidingFrame.startAnimation(closeAnimation); //start the close animation
        }
        
        // Flipped at once, so onAnimationEnd sees the state this click moved to, not the one it
        // started from.
        this.menu_out = !menu_out; //invert the state of the menu
    }
      
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After opening, the menu and then the shield are raised above the slid frame. The shield
        // goes last so it sits on top, and a click on it runs onClick, which closes the menu.
        if (menu_out) {
            final ViewParent parent = this.slidingFrame.getParent();
            parent.bringChildToFront(this.menu);

            // The menu's tag must hold a View, the shield; a null tag fails on the next line.
            final View activity_shield = (View) this.menu.getTag();
            activity_shield.setOnClickListener(this);
            parent.bringChildToFront(activity_shield);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
