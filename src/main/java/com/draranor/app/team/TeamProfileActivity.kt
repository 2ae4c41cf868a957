/*
 * Shows one team's best-lap page inside a WebView. onCreate builds the page address from the
 * "teamID" extra, and onStart loads it. onStart then attaches a WebViewClient that keeps link
 * clicks inside the same view: devices below API N use the string-URL callback, and newer ones use
 * the request-based callback.
 */
package com.draranor.app.team

import android.annotation.TargetApi
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draranor.app.BaseActivity
import com.draranor.app.R

class TeamProfileActivity : BaseActivity() {

    var teamProfileWebView: WebView? = null
    var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_profile)
        teamProfileWebView = findViewById(R.id.team_profile_web_view) as WebView
        val teamID = intent.getIntExtra("teamID", 0)
        // 0 is the default that getIntExtra returns when no "teamID" was passed, so a missing id
        // closes the screen.
        if (teamID == 0) finish()
        url = "https://team-portal.example/teams/" + teamID + "/bestlap?contentonly=1"
    }

    override fun onStart() {
        super.onStart()
        teamProfileWebView!!.loadUrl(url)
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            teamProfileWebView!!.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    // Loading the link here and returning true keeps navigation in this view
                    // instead of handing the link to another app.
                    return true
                }
            }
        } else {
            teamProfileWebView!!.webViewClient = object : WebViewClient() {
                @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // The request form carries the URL as a Uri, so it is turned into a string
                        // before loading.
                        view?.loadUrl(request!!.url.toString())
                    }
                    return true
                }
            }
        }
    }
}
