/*
 * Finds the featured news header's image, progress bar, title and detail views once in the given
 * layout and keeps them in final fields for later updates.
 */
package com.dorrerex.carleton.news;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrerex.carleton.R;

/**
 * 
 * Represents the view in the header view of the RSS feed
 *
 */
public class NewsHeaderViewHolder {
	
	public final ImageView featuredNewsImageView;
	public final ProgressBar featuredNewsImageViewProgressBar;
	public final TextView featuredNewsTitleTextView;
	public final TextView featuredNewsDetailTextView;
	
	/**
	 * findViewById returns null for an id that viewGroup does not contain, so any of these fields
	 * can be null.
	 */
	public NewsHeaderViewHolder(ViewGroup viewGroup)
	{
		featuredNewsImageView = viewGroup.findViewById(R.id.featured_news_imageview);
		featuredNewsImageViewProgressBar = viewGroup.findViewById(R.id.featured_news_imageview_progressbar);
		featuredNewsTitleTextView = viewGroup.findViewById(R.id.featured_news_title);
		featuredNewsDetailTextView = viewGroup.findViewById(R.id.featured_news_detail);
	}
}
