/*
 * Sends sign-in and sign-up requests through the inherited helpers, and the replies go to the
 * context's callback method. Sign-in uses the auth path, so get adds no token to it.
 */
package com.draranor.app.apimanager;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AuthenticationManager extends ApiManager {
    public AuthenticationManager(Context context)
    {
        super(context);
    }

    public void authenticateProvider(String provider, String providerToken){

        String uri = "auth";

        // provider and providerToken go into the query as given; only authenticate passes its
        // values through encode.
        String query = "provider="+provider+"&provider_token="+providerToken;

        get(uri, query);
    }

    public void authenticate(String email, String password){

        String uri = "auth";
        // Encoding keeps characters such as & or + in an email or password from splitting or
        // changing the query.
        String query = "provider=wmrc&username="+encode(email)+"&password="+encode(password);
        get(uri, query);
    }

    // Escapes a value for use inside the query string
    private static String encode(String value) {
        try {
            // String.valueOf turns null into the text "null"; UTF-8 is a charset every Java
            // platform must support, so the fallback is not expected to run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public void register(String email, String password, String name, String nationality, String date_of_birth, int visits){

        String uri = "register";
        Map<String,String> map = new HashMap<String,String>();
        map.put("email", email);
        map.put("password",password);
        map.put("name",name);
        map.put("nationality", nationality);
        map.put("date_of_birth", date_of_birth);
        map.put("visits", String.valueOf(visits));

        post(uri,map);
    }
}
