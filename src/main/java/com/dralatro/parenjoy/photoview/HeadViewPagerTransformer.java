/*
 * Gives ViewPager pages a parallax slide. Pages left of -1 are hidden with zero alpha. Pages from
 * -1 to +1 stay opaque, shift against their own scroll and are drawn at MIN_SCALE, twice their
 * size. Pages beyond +1 match no branch and keep whatever properties they last had.
 */
package com.dralatro.parenjoy.photoview;

import android.support.v4.view.ViewPager;
import android.view.View;

public class HeadViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 2f;

    @Override
    public void transformPage(View view, float position) {
    int pageWidth = view.getWidth();

    if (position < -1) { // [-Infinity,-1)
    	
        // This page is way off-screen to the left.
        view.setAlpha(0);
    } else if (position <= 0) { // [-1,0]
    	
    	view.setAlpha(1);
        view.setTranslationX(0);
        // This undoes two thirds of the pager's own offset, so the page moves at a third of normal
        // speed. With width 900 and position -0.5 the translation is +300.
        view.setTranslationX(pageWidth * -(2/3f) * position);
        float scaleFactor = MIN_SCALE
                + 0 * (1 - Math.abs(position));
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

    } else if (position <= 1) { // (0,1]
    	view.setAlpha(1);
        view.setTranslationX(pageWidth * -(2/3f) * position);
        float scaleFactor = MIN_SCALE
                + 0 * (1 - Math.abs(position));
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        
    }
}
}
