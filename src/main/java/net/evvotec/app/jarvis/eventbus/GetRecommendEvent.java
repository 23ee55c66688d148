/*
 * Pairs a success flag with the parsed RecommendPojo recommendations, stored as passed and read
 * back only through the two getters.
 */
package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.RecommendPojo;

public class GetRecommendEvent {

    boolean isSuccess;
    RecommendPojo recommendPojo;

    public GetRecommendEvent(boolean isSuccess, RecommendPojo recommendPojo) {
        this.isSuccess = isSuccess;
        this.recommendPojo = recommendPojo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public RecommendPojo getRecommendPojo() {
        return recommendPojo;
    }
}
