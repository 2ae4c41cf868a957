/*
 * Base for the request classes. Each subclass picks a path and a query, and these helpers join
 * them to the stored base URL, add the stored app token and send the call through AQuery. The
 * callback string names a method that AQuery calls on the context with the JSON reply, so the
 * context must define it. getUrlString builds the same URL as get but returns it instead of
 * sending it.
 */
package com.draranor.app.apimanager;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.draranor.app.helper.SettingHelper;

import java.util.Map;

import org.json.JSONObject;

public class ApiManager {
    Context context;
	AQuery aq;
    SettingHelper settingHelper;

    public ApiManager(Context context)
    {
        this.context = context;
        bindSharedPreferences(context);
		aq = new AQuery(context);
    }

	public ApiManager(Context context, AQuery aq) {
    	this.context = context;
        bindSharedPreferences(context);
        this.aq = aq;
    }

    private void bindSharedPreferences(Context context) {
        settingHelper = new SettingHelper(context);
    }

	/**
	 * The token always goes in the URL, even on paths such as register, while the map is sent as
	 * the request's form fields.
	 */
	void post(String uri, Map<String,String> map, String callback) {
		String url = settingHelper.getApiBaseUrl() + uri + "?auth_token=" + settingHelper.getAppToken();

		aq.ajax(url, map, JSONObject.class, context, callback);
	}

	void post(String uri, Map<String,String> map) {
		post(uri, map, "callback");
	}

	void get(String uri, String urlPart) {
        String url = "";

        // Paths containing "auth" get no token. For other paths, with token T, ("tracks", "")
        // becomes base + "tracks?auth_token=T" and ("tracks", "a=1") becomes base +
        // "tracks?a=1&auth_token=T".
        if (!uri.contains("auth")) {
            if (urlPart.length() > 0)
                urlPart = urlPart + "&auth_token=" + settingHelper.getAppToken();
            else
                urlPart = urlPart + "auth_token=" + settingHelper.getAppToken();
        }

        // Only an auth path with an empty query reaches the branch that adds no question mark.
        if (urlPart.length() > 0)
            url = settingHelper.getApiBaseUrl() + uri + "?";
        else
            url = settingHelper.getApiBaseUrl() + uri;
		 // The query holds tokens and credentials, so only the path is logged
		 Log.d("ajax url", url);

		aq.ajax(url + urlPart, JSONObject.class, context, "callback");
	}

    String getUrlString(String uri, String urlPart) {
        String url = "";

        if (!uri.contains("auth")) {
            if (urlPart.length() > 0)
                urlPart = urlPart + "&auth_token=" + settingHelper.getAppToken();
            else
                urlPart = urlPart + "auth_token=" + settingHelper.getAppToken();
        }

		if (urlPart.length() > 0)
            url = settingHelper.getApiBaseUrl() + uri + "?";
        else
            url = settingHelper.getApiBaseUrl() + uri;

        return (url + urlPart);
    }
}
