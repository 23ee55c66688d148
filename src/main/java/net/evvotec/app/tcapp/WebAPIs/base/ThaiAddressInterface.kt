/*
 * Retrofit calls for the three address levels, each level narrower than the one before it.
 */
package net.evvotec.app.tcapp.WebAPIs.base

import net.evvotec.app.tcapp.WebAPIs.request.GetCityRequest
import net.evvotec.app.tcapp.WebAPIs.request.GetDistrictRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetCityResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetDistrictResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetProvinceResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ThaiAddressInterface {
    /**
     * Provinces need no input and are fetched by GET.
     */
    @GET("provinces")
    fun getProvince(): Call<GetProvinceResponse>

    /**
     * Cities and districts are POSTed with a Gson request body.
     */
    @POST("cities")
    fun getCity(@Body request: GetCityRequest): Call<GetCityResponse>

    @POST("districts")
    fun getDistrict(@Body request: GetDistrictRequest): Call<GetDistrictResponse>
}
