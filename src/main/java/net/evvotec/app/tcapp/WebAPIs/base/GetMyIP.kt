/*
 * Retrofit interface whose one call asks the base URL for a JSON reply.
 */
package net.evvotec.app.tcapp.WebAPIs.base

import net.evvotec.app.tcapp.WebAPIs.response.GetMyIPResponse
import retrofit2.Call
import retrofit2.http.GET

interface GetMyIP {
    @GET("?format=json")
    fun GetMyIP(): Call<GetMyIPResponse>
}
