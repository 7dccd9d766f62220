package com.dorrerex.carleton.news;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.network.ImageDownloader;
import com.dorrerex.carleton.network.responses.NewsResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 
 * Main adapter for the RSS feed.
 * 
 */
public class RssFeedAdapter extends BaseAdapter 
{
	private final List<NewsResponse.Item> feeds;
	/**
	 * Held weakly so the adapter does not keep the Activity alive; get() returns null once it is
	 * collected.
	 */
	private final WeakReference<Activity> weakContext;
	
	private final AudioController audioController;
	
	
	public RssFeedAdapter(Activity context, List<NewsResponse.Item> feeds) 
	{
		this.feeds = feeds;
		this.weakContext = new WeakReference<Activity>(context);
		// Sized once from the initial feed size, so every position passed to addButton must stay
		// below that count.
		this.audioController = new AudioController(feeds.size());
	}
	
	@Override
	public int getCount() 
	{
		return feeds.size();
	}

	@Override
	public NewsResponse.Item getItem(int position) 
	{
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		// Recycled rows arrive carrying the previous item's state, so setItem must set every view
		// property it relies on.
		if (null == view) 
		{
			view = View.inflate(weakContext.get(), R.layout.listitem_rssfeed, null);
		}

		setItem(view, position);
		return view;
	}
	
	/**
	 * Sets the layout views for the list item views
	 * 
	 * @param view The current view
	 * @param position The 0-indexed position of the view in the RSS feed
	 */
	private void setItem(final View view, final int position) 
	{
		final NewsResponse.Item item = getItem(position); 
		
		TextView feedTitle = view.findViewById(R.id.feedTitle);
		feedTitle.setText(item.title);
		
		
		// If the enclosure has a URL, show it as an image or as a play button for audio and video
		if (!TextUtils.isEmpty(item.enclosure.url)) 
		{
			String type = item.enclosure.type;
			view.findViewById(R.id.imageFrame).setVisibility(View.VISIBLE);
			// A row recycled from an audio item drops its play listener, so a tap on an image or
			// video reaches the row again; the audio branch sets it back.
			view.findViewById(R.id.feedImage).setOnClickListener(null);
			view.findViewById(R.id.feedImage).setClickable(false);
		
			// The MIME type is matched by substring, so "image/jpeg" and "audio/mpeg" both match.
			// Types are checked in the order image, audio, video.
			if (type.contains("image"))
			{	
				ProgressBar imageProgress = view.findViewById(R.id.imageProgress);
				ImageDownloader.download(
						weakContext.get(), 
						item.enclosure.url, 
						view.findViewById(R.id.feedImage),
						imageProgress
				);
			} 
			else if (type.contains("audio")) 
			{
				ImageView playButton = view.findViewById(R.id.feedImage);
				playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				playButton.setImageResource(android.R.drawable.ic_media_play);
				// The tag carries the position so the one shared listener can tell which item was
				// tapped.
				playButton.setTag(position);
				audioController.addButton(playButton, position);
				playButton.setOnClickListener(audioController);
				
			} 
			else if (type.contains("video"))
			{	
				ImageView videoButton =  view.findViewById(R.id.feedImage);
				videoButton.setImageResource(android.R.drawable.ic_media_play);
				videoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		} 
		else // if there is no enclosure URL
		{
			view.findViewById(R.id.imageFrame).setVisibility(View.GONE);
		}		

		//Go to the news article on a view
		view.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
				Intent i = new Intent(weakContext.get(), SimpleWebViewActivity.class);
				i.putExtra("com.dorrerex.carleton.url", item.link);
				CarletonApplication.trackScreen(weakContext.get(), AnalyticsConstant.SCREEN_NEWS_ARTICLE);
				weakContext.get().startActivity(i);

			}
		});
	}
	
	/**
	 * Call this when the feed goes away, so playing audio stops and its button shows play again.
	 */
	public void closeMediaPlayer()
	{
		audioController.close();
	}
	
	/**
	 * 
	 * The audio controller is used to control the audio buttons on the rss feed
	 *
	 */
	private class AudioController implements View.OnClickListener
	{
		private final MediaPlayer mp;
		private int activeItem; //used to determine which audio button is active
		private final ImageView[] buttons;
		
		public AudioController(int size)
		{
			mp = new MediaPlayer();
			// Playback starts only after asynchronous preparation has finished.
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				
				@Override
				public void onPrepared(MediaPlayer mp) 
				{
					mp.start();			
				}
			});
			
			// -1 means nothing is playing; any other value is the position of the playing item.
			activeItem = -1;
			buttons = new ImageView[size];
		}
		
		/**
		 * Stops and resets the media player if it is playing
		 */
		public void close()
		{
			// Acts while an item plays or is still preparing; a preparing player reports false
			// from isPlaying and takes no stop(), and reset() keeps its clip from starting.
			if(activeItem != -1)
			{
				if(mp.isPlaying())
					mp.stop();
				// reset() returns the player to the idle state, so a new data source can be set
				// later.
				mp.reset();
				//change the back on the corresponding button again
				buttons[activeItem].setImageResource(android.R.drawable.ic_media_play);
				activeItem = -1;
				
			}
			// The feed goes away, so the player's native resources are freed.
			mp.release();
		}
		
	
		//Controls the playing and stopping of audio RSS items
		@Override
		public synchronized void onClick(View v) 
		{
			// The tag was set to the position in setItem and is unboxed from Integer here.
			int position = (int) v.getTag();

			NewsResponse.Item item = getItem(position);
			
			//If there is no other audio playing, then play the current audio file.
			if(activeItem == -1)
			{
				if(playAudio(item.enclosure.url))
				{
					buttons[position].setImageResource(android.R.drawable.ic_media_pause);
					activeItem = position;
				}
			}
			//Stops the audio that is playing
			else if(activeItem == position)
			{
				mp.stop();
				mp.reset();
				buttons[position].setImageResource(android.R.drawable.ic_media_play);
				activeItem = -1;
			}
			//If another audio file is playing, then the current audio stops so another can play.
			else
			{
				// The old source must be stopped and reset before playAudio sets a new one.
				mp.stop();
				mp.reset();
				buttons[activeItem].setImageResource(android.R.drawable.ic_media_play);
				activeItem = -1;
				if(playAudio(item.enclosure.url))
				{
					buttons[position].setImageResource(android.R.drawable.ic_media_pause);
					activeItem = position;
				}
			}
		}
		
		//Adds the playPauseButton to an array of buttons
		public void addButton(ImageView playPauseButton, int position)
		{
			buttons[position] = playPauseButton;
		}
		
		//Plays the audio based in the URL given; false, with the player idle again, if it cannot
		private boolean playAudio(String url) 
		{
	        try {
	            // setDataSource is valid only in the idle state, which every caller reaches
	            // through construction or reset().
	            mp.setDataSource(url); // setup song from URl to play data source
	            mp.prepareAsync(); // playback starts once the player is prepared
	            return true;
	        } 
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	            mp.reset();
	            return false;
	        }
	    }
	}
}
