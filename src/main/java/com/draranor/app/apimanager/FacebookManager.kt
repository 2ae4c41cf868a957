/*
 * Wraps the Facebook SDK's LoginManager for signing in and out. callFacebookLogin registers a
 * callback on the caller's CallbackManager that forwards each outcome to a
 * FacebookManagerListener, then starts the login with the permissions from getPermissions, so the
 * result arrives later through that CallbackManager. callFacebookLogout signs out of the SDK and
 * then clears the stored login flag and token through SettingHelper.
 */
package com.draranor.app.apimanager

import android.app.Activity
import android.content.Context
import android.util.Log

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.Utility
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.draranor.app.helper.SettingHelper

import java.util.ArrayList

object FacebookManager {

    private val facebookLoginTag = "facebook login"
    private val facebookLogoutTag = "facebook logout"

    /**
     * Lets callers react to success, cancel or error without implementing the SDK's
     * FacebookCallback themselves.
     */
    interface FacebookManagerListener {
        fun onSuccess(loginResult: LoginResult)
        fun onCancel()
        fun onError(exception: FacebookException)
    }

    /**
     * Read permissions requested at login: email, hometown and birthday.
     */
    fun getPermissions() : ArrayList<String> {
        return Utility.arrayList("email", "user_hometown", "user_birthday")
    }

    fun callFacebookLogin(activity: Activity, callbackManager: CallbackManager, listener: FacebookManagerListener) {
        val loginManager = LoginManager.getInstance()

        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                listener.onSuccess(result)
            }

            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(error: FacebookException) {
                listener.onError(error)
            }
        })

        loginManager.logInWithReadPermissions(activity, getPermissions())
    }

    fun callFacebookLogout(context: Context) {
        val settingHelper = SettingHelper(context)
        LoginManager.getInstance().logOut()
        // After the SDK logout, the saved flag is set to false and the saved token to an empty
        // string.
        settingHelper.setFacebookLoginStatus(false)
        settingHelper.setFacebookToken("")
        Log.d(facebookLogoutTag, "facebook logout complete")
    }
}
