/*
 * Shows the safety tab as a list of SafetyMenuItem rows under a banner image, with back-to-home
 * and feedback buttons above it. The inflated layout supplies the list view, and it must be a
 * ParallaxHeaderListView. The banner is added as a header that cannot be selected, so every list
 * position is one greater than its adapter index. Tapping a row opens that item's URL in
 * SimpleWebViewActivity and records the item's analytics screen name.
 */
package com.dorrerex.carleton.home.tabs.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.banners.BannerManager;
import com.dorrerex.carleton.banners.BannerType;
import com.dorrerex.carleton.feedback.FeedbackActivity;
import com.dorrerex.carleton.home.BackToHomeTabDelegate;
import com.dorrerex.carleton.home.TabMenuAdapter;
import com.dorrerex.carleton.views.ParallaxHeaderListView;

public class SafetyFragment extends ListFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Runs on each view creation, so the safety screen is recorded again whenever the view is
		// rebuilt.
		CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_SAFETY);
		return inflater.inflate(R.layout.fragment_safety, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Set up back-to-home and feedback buttons
		ImageButton backHomeButton = view.findViewById(R.id.back_to_home_tab_button);
		// Both listeners are field initializers, so they already exist when this runs.
		backHomeButton.setOnClickListener(backToHomeListener);
		ImageButton feedbackButton = view.findViewById(R.id.campus_feedback_button);
		feedbackButton.setOnClickListener(feedbackListener);

		// Setup image banner
		ViewGroup header = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(
				R.layout.listheader_banner, getListView(), false);
		ImageView imageView = header.findViewById(R.id.image_view_banner);
		imageView.setImageBitmap(BannerManager.getInstance().getBanner(BannerType.SAFETY));
		// The false flag makes the header unselectable; it takes position 0, which shifts the menu
		// rows to start at position 1.
		getListView().addHeaderView(header, null, false);

		// This cast throws ClassCastException if fragment_safety's list is a plain ListView.
		ParallaxHeaderListView pList = (ParallaxHeaderListView) getListView();
		pList.setParallaxHeaderView(imageView);
		pList.initializeValues();

		// Setup menu
		setListAdapter(new TabMenuAdapter(getLayoutInflater(savedInstanceState).getContext(),
				SafetyMenuItem.values()));		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Position is offset by one because of the banner header
		SafetyMenuItem item = (SafetyMenuItem) getListAdapter().getItem(position - 1);
		loadWebpage(item.url);
		// screenName is null for the first two menu items, so null reaches trackScreen when they
		// are tapped.
		CarletonApplication.trackScreen(getActivity(), item.screenName);
	}

	private void loadWebpage(String url)
	{
		Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
		// The page address is passed only through this extra key, so the key must stay the same.
		intent.putExtra("com.dorrerex.carleton.url", url);
		startActivity(intent);
	}

	/**
	 * The host activity must implement BackToHomeTabDelegate, or this cast throws on the first
	 * tap.
	 */
	private View.OnClickListener backToHomeListener = view -> ((BackToHomeTabDelegate) getActivity()).getBackToHomeTab();
	private View.OnClickListener feedbackListener = view -> startActivity(new Intent(getActivity(), FeedbackActivity.class));

}
