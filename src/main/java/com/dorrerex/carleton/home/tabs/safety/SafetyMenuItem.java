/*
 * Defines the safety tab's menu rows. Each constant bundles an icon drawable, a title string, the
 * web page the row opens and an analytics screen name. Icon and title are exposed through MenuItem
 * so that the shared TabMenuAdapter can draw the row, while the fragment reads url and screenName
 * directly. Declaration order is the order shown on screen, because the fragment hands values() to
 * the adapter.
 */
package com.dorrerex.carleton.home.tabs.safety;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.home.tabs.MenuItem;

public enum SafetyMenuItem implements MenuItem
{
	/**
	 * This constant and SAFE_WALK pass null as the screen name, so tapping either reports a null
	 * screen.
	 */
	REPORT_SUSPICIOUS_ACTIVITY(
			R.drawable.ic_report_activity_selector,
			R.string.campus_report_suspicious_activity,
			"https://carleton.ca/safety/report-suspicious-activity/?window=true",
			null),
	SAFE_WALK(
			R.drawable.ic_safe_walk,
			R.string.safety_safe_walk,
			"https://carleton.ca/safety/safe-walk-program/",
			null),
	VIOLENCE_SUPPORT(
			R.drawable.ic_sexual_violence_support_selector,
			R.string.safety_sexual_violence_support,
			"https://carleton.ca/sexual-violence-support/mobile-app",
			AnalyticsConstant.SCREEN_SEXUAL_VIOLENCE_SUPPORT),
	/**
	 * PROCEDURES, PROGRAMS and CONTACTS share the shield icon and differ only in title, page and
	 * screen name.
	 */
	PROCEDURES(
			R.drawable.ic_safety_shield_selector,
			R.string.safety_procedures_menuitem,
			"http://www.carleton.ca/safety/mobile-emergency-procedures/?app&utm_source=CUmobile&utm_medium=App&utm_campaign=CUmobile",
			AnalyticsConstant.SCREEN_SAFETY_EMERGENCY_PROCEDURES),
	PROGRAMS(
			R.drawable.ic_safety_shield_selector,
			R.string.safety_programs_menuitem,
			"http://www.carleton.ca/safety/mobile-programs/?app&utm_source=CUmobile&utm_medium=App&utm_campaign=Cumobile",
			AnalyticsConstant.SCREEN_SAFETY_PROGRAMS),
	CONTACTS(
			R.drawable.ic_safety_shield_selector,
			R.string.safety_contacts_menuitem,
			"http://www.carleton.ca/safety/mobile-contacts/?app&utm_source=CUmobile&utm_medium=App&utm_campaign=CUmobile",
			AnalyticsConstant.SCREEN_SAFETY_CONTACTS),
	PREVENTION(
			R.drawable.ic_injuries_selector,
			R.string.safety_prevent_menuitem,
			"https://carleton.ca/ehs/resources/good-catch-report-hazard/?window=true",
			AnalyticsConstant.SCREEN_SAFETY_GOOD_CATCH);

	/**
	 * The fields are public and final; the fragment reads url and screenName straight from them
	 * rather than through the interface.
	 */
	public final int iconId;
	public final int titleId;
	/** The website this menu item redirects to */
	public final String url;
	public final String screenName;

	/**
	 * Arguments are taken in the order icon, title, url, screen name, which every constant above
	 * must follow.
	 */
	private SafetyMenuItem(int iconId, int titleId, String url, String screenName)
	{
		this.iconId = iconId;
		this.titleId = titleId;
		this.url = url;
		this.screenName = screenName;
	}

	@Override
	public int getIconId()
	{
		return iconId;
	}

	@Override
	public int getTitleId()
	{
		return titleId;
	}
}
