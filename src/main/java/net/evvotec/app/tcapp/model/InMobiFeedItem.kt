/*
 * A feed card for an InMobi native ad, keeping the ad object and a load flag that starts false.
 */
package net.evvotec.app.tcapp.model

import com.inmobi.ads.InMobiNative

class InMobiFeedItem(nativeStrand: InMobiNative) : FeedItem() {

    val mNativeStrand: InMobiNative
    var mLoadSucceeded: Boolean = false

    init {
        // Runs after FeedItem() has set the topic type, so it overrides that value.
        card_type = FeedItem.CARD_TYPE_ADS_INMOBI
        mNativeStrand = nativeStrand
        mLoadSucceeded = false
    }

}
