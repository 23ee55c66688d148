/*
 * Declares the three guide endpoints relative to the base URL set in ServiceGenerator; Retrofit
 * implements it at run time and Gson converts the replies. get_epgdata is a POST whose JSON body
 * is an EpgDataRequestObj, while the recommendation call sends the member id as the uid query
 * parameter.
 */
package net.evvotec.app.jarvis.network;

import net.evvotec.app.jarvis.models.EpgChannelPojo;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.RecommendPojo;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The TV guide server's calls.
 */
public interface NetworkServiceInterface {

    @GET("get_epgchannel")
    Call<EpgChannelPojo> getEpgChannel();

    @GET("get_epgrecommend")
    Call<RecommendPojo> getEpgRecommend(@Query("uid") String memberUid);

    @POST("get_epgdata")
    Call<EpgDataPojo> getEpgData(@Body EpgDataRequestObj requestObj);
}
