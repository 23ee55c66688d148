/*
 * Shows one advertise card in a horizontal RecyclerView, with a countdown label before it can be
 * closed and an optional timer that closes it on its own. The host creates it with newInstance,
 * passing a screen name and tag list. After onActivityCreated has run, the host calls setData,
 * which fills the adapter, scales and sizes the frame and starts the timers from the first item.
 * Closing stops any ad video, fades the view out and then removes the fragment in a transaction.
 * Tapping an item that has a target URL opens it in a web view activity.
 */
package net.evvotec.app.tcapp

import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.content.res.Configuration
import android.widget.ImageView
import android.widget.TextView

import com.androidquery.AQuery

import net.evvotec.app.tcapp.WebAPIs.datamodel.Advertise
import net.evvotec.app.tcapp.adapter.AdvertiseAdapter
import net.evvotec.util.Utils

/**
 * A simple [Fragment] subclass.
 * Use the [ProgramAdvertiseFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */

class ProgramAdvertiseFragment : Fragment(), AdvertiseAdapter.OnAdvertiseClickListener {
    private lateinit var aq: AQuery
    private var textTitle: TextView? = null
    private var iconClose: ImageView? = null
    private var recyclerViewAdvertise: RecyclerView? = null
    private var layoutManagerAdvertise: LinearLayoutManager? = null
    private var adapterAdvertise: AdvertiseAdapter? = null

    private var appName: String = ""
    private var appScreenName: String = ""
    private var deviceUuid = ""
    private var tagsList: String = ""

    /**
     * Both values are overwritten from the first item's skipTime and hideTime in
     * setupCountDownTimersFor; the defaults of 3 and 10 seconds stay when those fields are null.
     */
    private var allowSkipSecs: Int = DEFAULT_ALLOW_SKIP_SECS
    private var autoHideSecs: Int = DEFAULT_AUTO_HIDE_SECS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment created without newInstance has no arguments, so the screen name and tag list
        // stay empty.
        arguments?.let {
            appScreenName = it.getString(ARG_PARAM_SCREEN_NAME)
            tagsList = it.getString(ARG_PARAM_TAGS_LIST)
        }
        appName = getString(R.string.app_name)
        deviceUuid = Globals.getUUID() ?: ""
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_advertise, container, false)
    }

    /**
     * Views and the adapter are set up here, not in onCreateView. If setData runs before this
     * point, its adapter calls are skipped, and for a non-empty list the lateinit aq throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        aq = AQuery(view)

        textTitle = view?.findViewById<TextView>(R.id.text_close) as TextView
        iconClose = view?.findViewById<ImageView>(R.id.icon_close) as ImageView

        recyclerViewAdvertise = view?.findViewById<RecyclerView>(R.id.recycler_view_advertise) as RecyclerView

        adapterAdvertise = AdvertiseAdapter(this, AdvertiseAdapter.SOURCE.PROGRAM)
        adapterAdvertise?.setOnItemClickListener(this)

        layoutManagerAdvertise = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewAdvertise?.setHasFixedSize(false)
        recyclerViewAdvertise?.setLayoutManager(layoutManagerAdvertise)
        recyclerViewAdvertise?.setAdapter(adapterAdvertise)

        aq.id(textTitle).typeface(MyApplication.FONT_MAIN_REGULAR)

        aq.id(iconClose).clicked(View.OnClickListener {
            closeAdsFrame()
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Each clicked item carries its Advertise in the view tag under tag_id_advertise_item. A
     * missing tag or an empty targetUrl ends the click with no effect. The ad video is stopped
     * before the web view is launched, so it is not left playing behind it.
     */
    override fun onAdvertiseItemClick(view: View, position: Int) {
        val data = view.getTag(R.string.tag_id_advertise_item) as Advertise? ?: return
        val name = data.name

        val targetUrl: String? = data.targetUrl
        if (TextUtils.isEmpty(targetUrl)) return

        adapterAdvertise?.stopAdsVideo()

        Globals.startWebViewActivity(view.context, name, targetUrl!!, "EXTRA_DISPLAY_TYPE_ADS_BANNER", true)
    }

    /**
     * Returns early if the hosting activity is no longer valid. The view is hidden and the
     * fragment removed only in onAnimationEnd, so removal waits for the 100 ms fade to finish.
     */
    private fun closeAdsFrame() {
        if(!Globals.isActivityValid(activity)) return
        adapterAdvertise?.stopAdsVideo()

        val anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
        anim.duration = 100
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation?) {}

            override fun onAnimationRepeat(arg0: Animation?) {}

            override fun onAnimationEnd(arg0: Animation?) {
                view?.visibility = View.GONE
                activity?.supportFragmentManager?.beginTransaction()?.remove(this@ProgramAdvertiseFragment)?.commit()
            }
        })
        aq.id(view).animate(anim)
    }

    /**
     * Sets a ConstraintLayout ratio of the form H,w:h, which fixes the height from the width. For
     * example, 16 and 9 give "H,16:9", so a list 320 px wide becomes 180 px tall. Nothing happens
     * if the list or its layout params are null.
     */
    private fun setSizeRatio(w: Int, h: Int) {
        var params = recyclerViewAdvertise?.layoutParams as ConstraintLayout.LayoutParams?
        params?.apply {
            dimensionRatio = "H,$w:$h"
            recyclerViewAdvertise?.layoutParams = this
        }

    }

    /**
     * Counts down one second per call: each call shows the remaining seconds as HTML, then posts
     * itself with one second less. At zero or below, the label switches to the close title and
     * becomes clickable to close the frame. For example, 3 shows 3, 2 and 1 over three seconds,
     * then the close label.
     */
    private fun countdownAllowSkip(skipSecs: Int, isYoutube: Boolean) {
        if(skipSecs <= 0) {
            aq.id(textTitle).text(R.string.title_close)
                    .clicked(View.OnClickListener { closeAdsFrame() })
            return
        }
        val skipSecsText = " $skipSecs วิ &nbsp;&nbsp;&nbsp;<font color='#888888'>ปิด</font>"
        aq.id(textTitle).text(Globals.formatHtmlMessage(skipSecsText))
        Handler().postDelayed(Runnable {
            countdownAllowSkip(skipSecs - 1, isYoutube)
        }, 1000)
    }

    /**
     * Only the first advertise drives the timers, and its skipTime and hideTime replace the
     * defaults when present.
     */
    private fun setupCountDownTimersFor(advertise: Advertise) {
        advertise.skipTime?.let { skipTime ->
            allowSkipSecs = skipTime.toInt()
        }

        advertise.hideTime?.let { hideTime ->
            autoHideSecs = hideTime.toInt()
        }

        val isVideo = advertise.cardType.equals("video", ignoreCase = true)
        val isYoutube = advertise.videoType.equals("YTUBE")

        // For YouTube ads this hides both the close icon and the label. The countdown below still
        // runs but never makes the label visible again for them.
        if(isYoutube) {
            aq.id(iconClose).gone()
            aq.id(textTitle).gone()
        }

        // Auto-hide runs only for 1 to 600 seconds, so 0, negative or larger values disable it;
        // for example, 10 posts the close after 10000 ms. The GONE check skips closing if the
        // frame was already closed.
        if(autoHideSecs in 1..600) {
            Handler().postDelayed(Runnable {
                if(view?.visibility != View.GONE) {
                    closeAdsFrame()
                }
            }, autoHideSecs * 1000L)
        }

        // Skip values outside 0 to 600 leave the icon and label as the layout set them. A
        // non-video with 0 seconds gets the close icon at once. Otherwise the icon is hidden, the
        // label's click is cleared and the countdown starts; for example, a video with the default
        // 3 counts from 3.
        if(allowSkipSecs in 0..600) {
            if(!isVideo && allowSkipSecs == 0) {
                aq.id(iconClose).visible()
                aq.id(textTitle).gone()
            } else{
                aq.id(iconClose).gone()
                if (!isYoutube) aq.id(textTitle).visible().clicked(null)
                countdownAllowSkip(allowSkipSecs, isYoutube)
            }
        }
    }

    /**
     * Set ads advertise items to the recycler view data ands set some settings for
     * advertise banner frame within the activity it attached.
     *
     */
    fun setData(adsList: List<Advertise>) {
        // Ignored once the activity is gone. The title flag is reset to false on every call and
        // turned on again only for a qualifying video below.
        if(!Globals.isActivityValid(activity)) return

        adapterAdvertise?.setShowAdsTitle(false)

        adapterAdvertise?.app_name = appName
        adapterAdvertise?.app_screen = appScreenName

        // MAX_SHOW_ADVERTISE_ITEMS is 1, so only the first ad is shown; a list of three is cut to
        // subList(0, 1).
        if(adsList.size <= MAX_SHOW_ADVERTISE_ITEMS) {
            adapterAdvertise?.setData(adsList)
        } else {
            adapterAdvertise?.setData(adsList.subList(0, MAX_SHOW_ADVERTISE_ITEMS))
        }

        // Scales the whole frame to 80% when the smallest width is exactly 320 dp, and at 800 dp
        // or more only when Utils.isTabletLarge returns true. Every other width keeps full size.
        when (resources.configuration.smallestScreenWidthDp) {
            320 -> {
                view?.scaleX = .80f
                view?.scaleY = .80f
            }
            in 800..Int.MAX_VALUE -> {
                if(Utils.isTabletLarge(activity)) {
                    view?.scaleX = .80f
                    view?.scaleY = .80f
                }
            }
        }

        // An empty list sets no ratio and starts no timers. The 16:9 ratio becomes 4:3, with the
        // title shown, only when the first ad is a video with both a non-empty targetUrl and a
        // non-empty name.
        if(adsList.isNotEmpty()) {
            setSizeRatio(16, 9)

            if (adsList.first().cardType?.equals("video", true) == true) {
                if(adsList.first().targetUrl?.isNotEmpty() == true && adsList.first().name?.isNotEmpty() == true) {
                    setSizeRatio(4, 3)
                    adapterAdvertise?.setShowAdsTitle(true)
                }
            }

            setupCountDownTimersFor(adsList.first())
        }
    }

    companion object {
        const val TAG = "ProgramAdvertise"
        private const val ADVERTISE_USE_EXTERNAL_WEB_BROWSER = false

        private const val ARG_PARAM_SCREEN_NAME = "ARG_PARAM_SCREEN_NAME"
        private const val ARG_PARAM_TAGS_LIST = "ARG_PARAM_TAGS_LIST"

        private const val MAX_SHOW_ADVERTISE_ITEMS = 1
        private const val DEFAULT_ALLOW_SKIP_SECS = 3
        private const val DEFAULT_AUTO_HIDE_SECS = 10

        /**
         * The arguments set here are read back in onCreate, so they are kept when the system
         * re-creates the fragment.
         */
        @JvmStatic
        fun newInstance(screenName: String, tagsList: String): ProgramAdvertiseFragment {
            return ProgramAdvertiseFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM_SCREEN_NAME, screenName)
                    putString(ARG_PARAM_TAGS_LIST, tagsList)
                }
            }
        }
    }
}
