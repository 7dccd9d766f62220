/*
 * Adds a parallax effect to a list: while the first row is on screen, the registered header view
 * is shifted upward as the next child moves down. The list registers itself as its own scroll
 * listener on creation, so onScroll drives the effect without outside wiring. Callers first set
 * the header view and then call one of the initializeValues methods, which scroll the list to the
 * first row after the header. Static setters hold two tuning values that all instances share.
 */
package com.dorrerex.carleton.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxHeaderListView extends ListView implements AbsListView.OnScrollListener
{ 
	
	/* ELASTICITY and BREAKSPEED: the setters only accept
	 * BREAKSPEED >= 1.05 and ELASTICITY <= 0.75.
	 * */
	protected static float BREAKSPEED = 4;		
	protected static float ELASTICITY = .67F;	
	
    public ParallaxHeaderListView(Context context) {
		super(context);
		initialize();
	}

	public ParallaxHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public ParallaxHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	/*
	 * Sets the header view that is shifted while scrolling to create the parallax effect.
	 */
	public void setParallaxHeaderView(View parallaxHeaderView)
	{
		this.parallaxHeaderView = parallaxHeaderView;	
	}
    
	private View parallaxHeaderView;
	/**
	 * Header count, footer count and divider height recorded by initializeValues; the header count
	 * is fixed at one.
	 */
	public int nHeaders = 1, nFooters = 1, divHeight = 0;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if(parallaxHeaderView!=null)
		{
			// Child 1 is the second visible child; its top edge measures how far the list has been
			// pulled down.
			View delegateView = getChildAt(1);
		
			if(firstVisibleItem == 0)
			{
				int top = delegateView.getTop();
				if(top>5){
					
					// With densityDpi 320 (factor 2) and top 400 px: 200 dp minus 180 gives 20 dp,
					// 40 px, halved to 20, so the header's top is set to -20.
					float redux = convertPixelsToDp(top, getContext())-(180);
					redux = convertDpToPixel(redux, getContext())/2;
					parallaxHeaderView.setTop((int) -redux);
				}
			}
		}
	}

	private void initialize()
	{
        this.setHeaderDividersEnabled(false);
        this.setFooterDividersEnabled(false);
        this.setLongClickable(false);
        this.setOnScrollListener(this);
	}
	
	public void initializeValues()
	{
		nHeaders = 1;
        nFooters = this.getFooterViewsCount();
        divHeight = this.getDividerHeight();
        // Scrolls so the item after the single header sits one divider height below the list's
        // top.
        this.setSelectionFromTop(nHeaders, divHeight);
	}
	
	public void initializeValues(Context c, int firstVisibleHeight)
	{
		View empty = new View(c);
		// Adds a spacer footer of the given dp height that cannot be selected, which raises the
		// footer count read on the next line.
		empty.setMinimumHeight((int) convertDpToPixel(firstVisibleHeight, c));
		this.addFooterView(empty, null, false);
			
		nHeaders = 1;
        nFooters = this.getFooterViewsCount();
        divHeight = this.getDividerHeight();
        this.setSelectionFromTop(nHeaders, divHeight);
	}

	@Override
	public void onScrollStateChanged(android.widget.AbsListView view,
			int scrollState) {
		//nothing here
	}
	
	public void setBreakspeed(float BS)
	{
		// Negative input is taken as its absolute value, so -2 sets 2; magnitudes below 1.05 are
		// ignored.
		if(Math.abs(BS) < 1.05f)
			return;
		else
			BREAKSPEED = Math.abs(BS);
	}
	
	public void setElasticity(float E)
	{
		// Likewise absolute, so -0.5 sets 0.5; magnitudes above 0.75 are ignored.
		if(Math.abs(E) > 0.75f)
			return;
		else
			ELASTICITY = Math.abs(E);
	}
	
	//Convert to pixels from dp
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // A density of 160 dpi maps 1 dp to 1 px; at 480 dpi, 10 dp becomes 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    //Convert to dp from pixels
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

}
