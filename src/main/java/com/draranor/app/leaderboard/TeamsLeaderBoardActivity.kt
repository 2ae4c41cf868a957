/*
 * Shows a teams leaderboard as a web page inside a WebView, with two radio buttons switching
 * between a best-lap and an acceleration view. Each switch calls initDisplayWebView, which shows
 * the progress spinner, loads the matching URL and installs a WebViewClient that hides the spinner
 * again. The best-lap view loads first in onCreate.
 */
package com.draranor.app.leaderboard

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RadioButton

import com.draranor.app.BaseActivity
import com.draranor.app.R

class TeamsLeaderBoardActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * These strings only select the view; initDisplayWebView maps them to URL path segments.
         */
        val STATE_BEST_LAP = "best_lap"
        val STATE_ACCELERATE = "accelerate"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teams_leaderboard)

        findViewById<RadioButton>(R.id.bestLapRadio).setOnClickListener(this)
        findViewById<RadioButton>(R.id.accelerateRadio).setOnClickListener(this)

        setupActionbar()

        // The click listeners are attached before this call, and the spinner starts visible until
        // this first page finishes.
        initDisplayWebView(STATE_BEST_LAP)
    }

    private fun setupActionbar() {
        supportActionBar?.title = getString(R.string.title_teams_leader_board)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bestLapRadio -> {
                initDisplayWebView(STATE_BEST_LAP)
            }
            R.id.accelerateRadio -> {
                initDisplayWebView(STATE_ACCELERATE)
            }
        }
    }

    /**
     * This runs on every radio click, so it reloads the page and replaces the WebViewClient each
     * time.
     */
    private fun initDisplayWebView(state: String) {
        findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.VISIBLE

        val webSettings = findViewById<WebView>(R.id.contentWebView).settings
        // JavaScript is turned on before the load so the leaderboard page can run its scripts.
        webSettings.javaScriptEnabled = true


        // Any state other than STATE_BEST_LAP falls back to the accelerate path.
        val urlPath = if (state == STATE_BEST_LAP) "bestlap" else "accelerate"
        findViewById<WebView>(R.id.contentWebView).loadUrl("https://sportsapp.example/leaderboards/teams/$urlPath?contentonly=1")
        // The client is set after loadUrl on the same thread, so it is already in place when the
        // page-finished or error callbacks arrive.
        findViewById<WebView>(R.id.contentWebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.INVISIBLE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Hiding the spinner on error as well keeps it from spinning forever when a load
                // fails.
                findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.INVISIBLE
            }
        }
    }
}
