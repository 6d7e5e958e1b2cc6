/*
 * Static bridge to a single Mixpanel instance, built by init from the current activity and a
 * project token, which every other method except getSampleGroup uses. Event and super properties
 * arrive as JSON strings and are parsed into JSONObject before they reach Mixpanel. getSampleGroup
 * keeps a per-install number in SharedPreferences.
 */
package com.gallador.cocoskit.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.gallador.ogk.ActivityLocator;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelService
{	
	static MixpanelAPI mixPanel = null;
	
	public static void init(String projectToken)
	{
		mixPanel = MixpanelAPI.getInstance(ActivityLocator.getActivity(), projectToken);	
	}

	public static void track(String name, String paramsJson)
	{
        JSONObject props;
        // Null or malformed JSON falls back to an empty property set, so the event is still
        // tracked by name.
        if (paramsJson != null)
		{
			try
			{
				props = new JSONObject(paramsJson);
			}
			catch (JSONException e) 
			{
				props = new JSONObject();
			}
		}
		else
		{
			props = new JSONObject();
		}
        
		mixPanel.track(name, props);
	}
	
	public static void flush()
	{
		mixPanel.flush();
	}
	
	public static void reset()
	{		
		// Flushes first, so events already queued are sent before the super properties are
		// cleared.
		flush();
		mixPanel.clearSuperProperties();
	}
	
	public static void setDistinctId(String id)
	{
		mixPanel.identify(id);
	}
	
	public static String getDistinctId()
	{
		return mixPanel.getDistinctId();
	}
	
	public static void addSuperProperties(String paramsJson)
	{
        try
		{
			// Malformed JSON is ignored, and nothing is registered.
			mixPanel.registerSuperProperties(new JSONObject(paramsJson));
		}
		catch (JSONException e) 
		{
		}
	}
	
	public static void addSuperPropertiesOnce(String param)
	{
        try
		{
			mixPanel.registerSuperPropertiesOnce(new JSONObject(param));
		}
		catch (JSONException e) 
		{
		}
	}
	
	public static void clearSuperProperties()
	{
		mixPanel.clearSuperProperties();
	}
	
	/**
	 * Draws a group from 0 to 99 on the first call and stores it under "mpgroup". For example, a
	 * first draw of 42 is saved, and every later call returns 42 from the preferences.
	 */
	public static int getSampleGroup() {
		int result;
		SharedPreferences prefs =
				ActivityLocator.getActivity().getSharedPreferences(
						"idolwords", Context.MODE_PRIVATE);
		if (prefs.contains("mpgroup")) {
			result = prefs.getInt("mpgroup", 99);
		} else {
			result = (new Random()).nextInt(100);
			prefs.edit().putInt("mpgroup", result).commit();
		}
		return result;
	}
}
