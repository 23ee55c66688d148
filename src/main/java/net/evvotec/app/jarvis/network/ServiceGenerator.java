/*
 * Builds a new Retrofit instance on every call, with Gson conversion and a base URL from
 * WebAppServer.serverBaseUrl, then returns the service implementation.
 */
package net.evvotec.app.jarvis.network;

import net.evvotec.app.jarvis.Globals;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the TV guide server at Globals.URL_JARVIS_SERVER, which the
 * callers set before they call, unless the server setting points it elsewhere.
 */
public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass) {
        // Nothing is cached, so each service gets its own Retrofit. The builder throws
        // IllegalArgumentException if the base URL does not end with "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WebAppServer.serverBaseUrl(Globals.URL_JARVIS_SERVER, "epg"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
