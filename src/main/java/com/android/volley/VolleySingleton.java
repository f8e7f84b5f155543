/*
 * Lazily builds one shared instance and, on the first getRequestQueue call, one Volley queue. Both
 * are made in synchronized methods, so concurrent first calls share the same objects.
 */
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/** One process-wide Volley request queue on the application context, made at first use. */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context context;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // Only the application context is kept, so the queue never holds on to an activity; a null
        // context throws here.
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
