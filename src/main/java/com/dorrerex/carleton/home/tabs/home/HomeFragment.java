/*
 * Builds the home screen with two tabs, recent news and upcoming events, plus login/logout and
 * emergency-call buttons, and it asks for call and location permissions each time its view is
 * created. The news feed and events load asynchronously into a CompositeDisposable that is cleared
 * in onDestroyView. Events come from a cache or the network and are filtered by a month/year
 * cursor that the header arrows move. The first news item becomes a featured header and the rest
 * go to the list adapter. The header views must exist before refreshEventsList or any load
 * callback runs.
 */
package com.dorrerex.carleton.home.tabs.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.events.EventItemClickListener;
import com.dorrerex.carleton.events.EventUtils;
import com.dorrerex.carleton.events.EventsAdapter;
import com.dorrerex.carleton.events.EventsHeaderViewHolder;
import com.dorrerex.carleton.models.Event;
import com.dorrerex.carleton.network.ImageDownloader;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.network.responses.NewsResponse;
import com.dorrerex.carleton.news.NewsHeaderViewHolder;
import com.dorrerex.carleton.news.RssFeedAdapter;
import com.pi.general.PermissionRequester;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import timber.log.Timber;

public class HomeFragment extends Fragment
{
    private static final int MONTH_INDEX_JAN = 0;
    private static final int MONTH_INDEX_DEC = 11;

    /**
     * Month/year cursor for the events tab, starting at today, with the month as a 0-based
     * Calendar index (0 to 11).
     */
    private int currentYearInt = Calendar.getInstance().get(Calendar.YEAR);
    private int currentMonthInt = Calendar.getInstance().get(Calendar.MONTH);

    /**
     * Stays null until events load from the cache or the network. Null means not loaded, which is
     * different from a loaded list with nothing in the chosen month.
     */
    private List<Event> events;

    private CompositeDisposable onDestroyViewDisposable;

    private HomeViewHolder homeViewHolder;
    private EventsHeaderViewHolder eventsHeaderViewHolder;
    private NewsHeaderViewHolder newsHeaderViewHolder;

    /**
     * Null until the news feed loads with at least one item, and until then header clicks are
     * ignored.
     */
    private NewsResponse.Item firstRssFeed;

    /**
     * CALL_PHONE lets EmergencyCallClickListener call directly, and fine location feeds the
     * coordinates in its email.
     */
    private static final String[] EMERGENCY_CALL_PERMISSIONS = {Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        homeViewHolder = new HomeViewHolder(view);

        homeViewHolder.radioGroup.setOnCheckedChangeListener(checkChangeListener);
        homeViewHolder.loginImageButton.setOnClickListener(loginClickListener);
        // The listener is given the hosting activity as its context for the dialog, the call
        // intent and the location request.
        homeViewHolder.emergencyCallImageButton.setOnClickListener(new EmergencyCallClickListener(getActivity()));
        homeViewHolder.eventsListView.setOnItemClickListener(new EventItemClickListener(getActivity()));

        PermissionRequester permissionRequester = new PermissionRequester(this, EMERGENCY_CALL_PERMISSIONS);
        // Requested on every view creation; if a rationale is due, a dialog is shown instead of
        // requesting directly.
        if (permissionRequester.shouldShowPermissionRationales())
            permissionRequester.showRationalDialog(null, getString(R.string.rationale_emergencies));
        else
            permissionRequester.requestPermissions();

        // Every request is added here, and clearing it in onDestroyView cancels any request still
        // in flight. Leaving the screen (to log in, say) lets them finish, as nothing reloads them.
        onDestroyViewDisposable = new CompositeDisposable();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_RECENT_NEWS);

        // set up header and then add to listview
        ViewGroup newsHeader = (ViewGroup) getLayoutInflater(savedInstanceState)
                    .inflate(R.layout.listheader_news_list, homeViewHolder.newsListView, false);
        newsHeader.setOnClickListener(newsHeaderClickListener);
        newsHeaderViewHolder = new NewsHeaderViewHolder(newsHeader);
        homeViewHolder.newsListView.addHeaderView(newsHeader, null, false);

        ViewGroup eventsHeader = (ViewGroup) getLayoutInflater(savedInstanceState)
                    .inflate(R.layout.listheader_events_list, homeViewHolder.eventsListView, false);
        eventsHeaderViewHolder = new EventsHeaderViewHolder(eventsHeader);
        eventsHeaderViewHolder.previousMonthButton.setOnClickListener(previousMonthClickListener);
        eventsHeaderViewHolder.nextMonthButton.setOnClickListener(nextMonthClickListener);
        homeViewHolder.eventsListView.addHeaderView(eventsHeader, null, false);
        // Called before any data arrives, so at this point it only sets the month/year header text
        // because events is still null.
        refreshEventsList();

        // shown until events are loaded; refreshEventsList hides it once events exist
        homeViewHolder.emptyEventListView.setVisibility(View.VISIBLE);

        getEvents();
        getNewsFeed();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Rechecked on every start because the login state may have changed while another screen
        // was in front.
        if (CarletonApplication.getProfile().isLogin())
            homeViewHolder.loginImageButton.setImageResource(R.drawable.button_logout_selector);
        else
            homeViewHolder.loginImageButton.setImageResource(R.drawable.button_login_selector);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        onDestroyViewDisposable.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_LOGIN matches the one passed to startActivityForResult in
        // loginClickListener.
        if (requestCode == LoginActivity.REQUEST_CODE_LOGIN)
            if (resultCode == Activity.RESULT_OK) // login activity successfully logged in
            {
                homeViewHolder.loginImageButton.setImageResource(R.drawable.button_logout_selector);
                Toast.makeText(getActivity(),
                               R.string.successful_login,
                               Toast.LENGTH_LONG)
                     .show();
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        // Only delegates to the superclass. The emergency call copes with a denied CALL_PHONE
        // permission by falling back to the dialer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // listeners

    private final RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Tab switching only toggles the visibility of the two list frames, and both lists
            // stay loaded.
            switch (checkedId)
            {
            case R.id.news_tab_button:
                CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_RECENT_NEWS);
                homeViewHolder.newsListFrame.setVisibility(View.VISIBLE);
                homeViewHolder.eventsListFrame.setVisibility(View.INVISIBLE);
                break;
            case R.id.events_tab_button:
                CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_UPCOMING_EVENTS);
                homeViewHolder.newsListFrame.setVisibility(View.INVISIBLE);
                homeViewHolder.eventsListFrame.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    /**
     * Acts as a toggle: when logged in it logs out at once, and otherwise it opens LoginActivity,
     * whose result is handled in onActivityResult.
     */
    private final View.OnClickListener loginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (CarletonApplication.getProfile().isLogin())
            {
                CarletonApplication.getProfile().logout(getActivity());
                Toast.makeText(getActivity(),
                               R.string.successful_logout,
                               Toast.LENGTH_LONG)
                     .show();
                homeViewHolder.loginImageButton.setImageResource(R.drawable.button_login_selector);
                CarletonApplication.trackAction(AnalyticsConstant.ACTION_LOGOUT);
            }
            else
            {
                // redirecting to login activity
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // The result comes back to onActivityResult with REQUEST_CODE_LOGIN.
                startActivityForResult(i, LoginActivity.REQUEST_CODE_LOGIN);
            }
        }
    };

    /**
     * Moving back stops at the current month, so months before today are never shown. Month 0
     * wraps to 11 and the year drops by one.
     */
    private final View.OnClickListener previousMonthClickListener = (View v) -> {
        if (!isCurrentMonth())
        {
            if (currentMonthInt == MONTH_INDEX_JAN)
            {
                currentMonthInt = MONTH_INDEX_DEC;
                currentYearInt--;
            }
            else
            {
                currentMonthInt--;
            }
            refreshEventsList();
        }
    };

    /**
     * Forward moves have no limit. Month 11 wraps to 0 and the year rises by one, so December of
     * year Y is followed by January of Y+1.
     */
    private final View.OnClickListener nextMonthClickListener = (View v) -> {
        if (currentMonthInt == MONTH_INDEX_DEC)
        {
            currentMonthInt = MONTH_INDEX_JAN;
            currentYearInt++;
        }
        else
        {
            currentMonthInt++;
        }
        refreshEventsList();
    };

    private final View.OnClickListener newsHeaderClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // nothing to open until the news feed has loaded
            if (firstRssFeed == null)
                return;
            String articleUrl = firstRssFeed.link;
            Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
            intent.putExtra("com.dorrerex.carleton.url", articleUrl);
            startActivity(intent);
        }
    };

    // getting data

    private void getNewsFeed()
    {
        // The request is added to the disposable so that leaving the view cancels it.
        onDestroyViewDisposable.add(NetworkInstance.STUDENTS_XML_API.getNews()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> {
                    // A CancellationException becomes Single.never(), so neither handler runs for
                    // it, and every other error passes through to onGetNewsFeedFail.
                    if (e instanceof CancellationException)
                        return Single.never();
                    else
                        return Single.error(e);
                })
                .subscribe(this::onGetNewsFeedSuccess, this::onGetNewsFeedFail)
        );
    }

    private void getEvents()
    {
        // Reading the cache can fail through I/O errors or through a stored object of the wrong
        // class or type, and each of these falls back to a network load rather than leaving the
        // list empty.
        if (EventUtils.shouldUseCachedEvents())
        {
            try
            {
                events = EventUtils.getEventsFromCache();
                refreshEventsList();
            }
            catch (IOException | ClassNotFoundException | ClassCastException e)
            {
                Timber.e(e);
                getEventsFromNetwork();
            }
        }
        else
        {
            getEventsFromNetwork();
        }
    }

    private void getEventsFromNetwork()
    {
        onDestroyViewDisposable.add(
            NetworkInstance.STUDENTS_JSON_API.getEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(e -> {
                        if (e instanceof CancellationException)
                            return Single.never();
                        else
                            return Single.error(e);
                    })
                    .subscribe(response -> {
                               // The response holds events as map values, which are copied into a
                               // list, shown, and then written to the cache for later loads.
                               events = new ArrayList<>(response.events.values());
                               refreshEventsList();
                               EventUtils.cacheEvents(events);
                        }, e -> {
                               Timber.e(e);
                               // Errors are always logged, but only non-cancellation errors show a
                               // toast.
                               if (!(e instanceof CancellationException))
                                   Toast.makeText(getActivity(), "There was a problem getting events", Toast.LENGTH_LONG).show();
                        })
        );
    }

    private void refreshEventsList()
    {
        // display abbreviated month string (Feb, Aug, etc) and year followed by adapter
        eventsHeaderViewHolder.monthYearTextView.setText(DateFormatSymbols.getInstance(Locale.US).getMonths()[currentMonthInt].substring(0, 3) + " " + currentYearInt);
        // Skipped while events is null, so the loading view keeps showing until data arrives.
        if (events != null)
        {
            homeViewHolder.emptyEventListView.setVisibility(View.INVISIBLE);

            ArrayList<Event> eventsOfMonthYear = EventUtils.getEventsOfMonthYear(currentMonthInt, currentYearInt, events);

            // A new adapter is built on each refresh from only the events of the selected month
            // and year.
            homeViewHolder.eventsListView.setAdapter(new EventsAdapter(getActivity(), eventsOfMonthYear));

            // emptyEventListView covers not-yet-loaded, while this text view covers a loaded month
            // that has no events.
            if(eventsOfMonthYear.size() == 0)
            {
                homeViewHolder.emptyEventListTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                homeViewHolder.emptyEventListTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onGetNewsFeedSuccess(NewsResponse response)
    {
        // An empty feed leaves the header and list untouched.
        if (!response.channel.items.isEmpty())
        {
            // The first item is taken out of the list, so the adapter below holds only the
            // remaining items and the featured story is not shown twice.
            firstRssFeed = response.channel.items.remove(0);
            ImageDownloader.download(getActivity(),
                                     firstRssFeed.enclosure.url,
                                     newsHeaderViewHolder.featuredNewsImageView,
                                     newsHeaderViewHolder.featuredNewsImageViewProgressBar);
            newsHeaderViewHolder.featuredNewsTitleTextView.setText(firstRssFeed.title.trim());
            // The lazy pattern replaces each HTML tag with a space, for example "<p>Hi</p>"
            // becomes " Hi ".
            newsHeaderViewHolder.featuredNewsDetailTextView.setText(firstRssFeed.description.replaceAll("\\<.*?>", " "));
            homeViewHolder.newsListView.setAdapter(new RssFeedAdapter(getActivity(), response.channel.items));
        }
    }

    public void onGetNewsFeedFail(Throwable e)
    {
        Timber.e(e);
        // A cancelled request is silent, and other errors tell the user.
        if (!(e instanceof CancellationException))
            Toast.makeText(getActivity(), "There was a problem getting the news feed", Toast.LENGTH_LONG).show();
    }

    // helpers

    private boolean isCurrentMonth()
    {
        // Both fields are compared with a fresh Calendar, so the back-arrow limit follows the real
        // date even if it changes while the screen stays open.
        return currentMonthInt == Calendar.getInstance().get(Calendar.MONTH) &&
                  currentYearInt == Calendar.getInstance().get(Calendar.YEAR);
    }

}
