/*
 * Fragment that draws a fullscreen overlay of control icons (comment, player, channel list, cast,
 * remote, exit), a title, and two slots for child fragments. The host sets the listener, the child
 * fragments and paired selected/enabled flags. Each flag pair keeps selected-implies-enabled in
 * its setters and redraws its icon through updateXImageView, which combines a drawable picker with
 * updateImageView. Views are only looked up in onActivityCreated, so flags set earlier are just
 * stored and pushed to the icons at its end. Icon taps reach the listener only while the matching
 * enabled flag is true.
 */
package net.evvotec.app.tcapp

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.MediaRouteButton
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.FacebookSdk
import com.google.android.gms.cast.framework.CastButtonFactory

/**
 * The icon taps use their own anonymous listeners; this fragment's own onClick only logs the view.
 */
class ProgramFullscreenUIFragment : Fragment(), View.OnClickListener {

    val TAG: String = "TopicPage Fullscreen"

    companion object {
        /**
         * Takes no arguments, so the listener and child fragments must be assigned on the returned
         * instance before its view is created.
         */
        fun newInstance(): ProgramFullscreenUIFragment {
            val fragment = ProgramFullscreenUIFragment()
            return fragment
        }
    }

    var bottomView: View? = null

    var mediaRouteButton: MediaRouteButton? = null
    var castImageView: ImageView? = null
    var remoteImageView: ImageView? = null
    var channelImageView: ImageView? = null
    var playerImageView: ImageView? = null
    var commentImageView: ImageView? = null
    var exitFullscreenView: ImageView? = null

    var titleTextView: TextView? = null

    /**
     * Placed into live_channel_bar during onViewCreated; assigning it after that has no effect
     * until the view is created again.
     */
    var liveChannelFragment: Fragment? = null
    var commentFragment: Fragment? = null

    /**
     * Looks the container up on every access, so before the view exists, or after it is gone, the
     * getter returns false and the setter does nothing.
     */
    var visibleCommentFragment: Boolean
            get() = view?.findViewById<FrameLayout>(R.id.fullscreen_comment)?.visibility == View.VISIBLE
            set(value) {
                if(value) view?.findViewById<FrameLayout>(R.id.fullscreen_comment)?.visibility = View.VISIBLE
                else view?.findViewById<FrameLayout>(R.id.fullscreen_comment)?.visibility = View.GONE
            }

    var visibleLiveChannelFragment: Boolean
            get() = view?.findViewById<FrameLayout>(R.id.live_channel_bar)?.visibility == View.VISIBLE
            set(value) {
                if(value) view?.findViewById<FrameLayout>(R.id.live_channel_bar)?.visibility = View.VISIBLE
                else view?.findViewById<FrameLayout>(R.id.live_channel_bar)?.visibility = View.GONE
            }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the bottom bar keeps its space in the layout.
     */
    var visibleBottomView: Boolean
            get() = view?.findViewById<RelativeLayout>(R.id.bottom_bar)?.visibility == View.VISIBLE
            set(value) {
                if(value) view?.findViewById<RelativeLayout>(R.id.bottom_bar)?.visibility = View.VISIBLE
                else view?.findViewById<RelativeLayout>(R.id.bottom_bar)?.visibility = View.INVISIBLE
            }

    /**
     * Exit is forwarded with no enabled check, while comment, player, channel and remote are
     * gated. The cast icon is a MediaRouteButton wired by CastButtonFactory, so its taps go to the
     * Cast framework and do not reach onCastClick from here.
     */
    interface ProgramFullscreenUIListener {
        fun onCommentClick()
        fun onExitFullscreenClick()
        fun onPlayerClick()
        fun onChannelClick()
        fun onCastClick()
        fun onRemoteClick()
    }

    var programFullscreenUIListener: ProgramFullscreenUIListener? = null

    /**
     * Enabled icons are drawn fully opaque and disabled ones at half opacity. Selection only
     * changes the drawable.
     */
    val alphaEnabled: Float = 1.0f
    val alphaDisabled:Float = 0.5f

    /**
     * Backing field read by the click listener at tap time, so a later change takes effect without
     * registering the listener again.
     */
    private var _commentSelected: Boolean = false
    /**
     * Selecting also forces enabled, writing the backing field directly so the other setter is not
     * re-entered. Example: after commentEnabled = false, setting commentSelected = true leaves
     * both true and shows the green icon at alpha 1.0.
     */
    var commentSelected: Boolean
            get() = _commentSelected
            set(value) {
                _commentSelected = value
                if(_commentSelected) {
                    _commentEnabled = true
                }
                updateCommentImageView(_commentSelected, _commentEnabled)
            }
    private var _commentEnabled: Boolean = true
    /**
     * Disabling clears the selection, so through these setters an icon is never shown both
     * selected and disabled. Example: true/true then commentEnabled = false gives the plain icon
     * at alpha 0.5.
     */
    var commentEnabled: Boolean
            get() = _commentEnabled
            set(value) {
                _commentEnabled = value
                if(!_commentEnabled) {
                    _commentSelected = false
                }
                updateCommentImageView(_commentSelected, _commentEnabled)
            }
    /**
     * Does nothing while commentImageView is still null, which is the case before
     * onActivityCreated. The stored flags are applied there later.
     */
    fun updateCommentImageView(selected: Boolean, enabled: Boolean) {
        val resource = getCommentImageViewResource(selected)
        updateImageView(commentImageView, resource, enabled)
    }

    private var _playerSelected: Boolean = false
    /**
     * Same coupling as commentSelected: selecting the player forces playerEnabled to true.
     */
    var playerSelected: Boolean
            get() = _playerSelected
            set(value) {
                _playerSelected = value
                if(_playerSelected) {
                    _playerEnabled = true
                }
                updatePlayerImageView(_playerSelected, _playerEnabled)
            }
    private var _playerEnabled: Boolean = true
    /**
     * Disabling the player also clears playerSelected before redrawing.
     */
    var playerEnabled: Boolean
            get() = _playerEnabled
            set(value) {
                _playerEnabled = value
                if(!_playerEnabled) {
                    _playerSelected = false
                }
                updatePlayerImageView(_playerSelected, _playerEnabled)
            }
    fun updatePlayerImageView(selected: Boolean, enabled: Boolean) {
        val resource = getPlayerImageViewResource(selected)
        updateImageView(playerImageView, resource, enabled)
    }

    private var _channelSelected: Boolean = false
    /**
     * Selecting the channel list forces channelEnabled to true, as with the other icons.
     */
    var channelSelected: Boolean
            get() = _channelSelected
            set(value) {
                _channelSelected = value
                if (_channelSelected) {
                    _channelEnabled = true
                }
                updateChannelImageView(_channelSelected, _channelEnabled)
            }
    private var _channelEnabled: Boolean = true
    /**
     * Disabling the channel list clears channelSelected, so the icon falls back to the plain
     * drawable at half opacity.
     */
    var channelEnabled: Boolean
            get() = _channelEnabled
            set(value) {
                _channelEnabled = value
                if(!_channelEnabled) {
                    _channelSelected = false
                }
                updateChannelImageView(_channelSelected, _channelEnabled)
            }
    fun updateChannelImageView(selected: Boolean, enabled: Boolean) {
        val resource = getChannelImageViewResource(selected)
        updateImageView(channelImageView, resource, enabled)
    }

    private var _castSelected: Boolean = false
    /**
     * Cast follows the same selected/enabled rules, redrawn through castImageView.
     */
    var castSelected: Boolean
            get() = _castSelected
            set(value) {
                _castSelected = value
                if (_castSelected) {
                    _castEnabled = true
                }
                updateCastImageView(_castSelected, _castEnabled)
            }
    private var _castEnabled: Boolean = true
    var castEnabled: Boolean
            get() = _castEnabled
            set(value) {
                _castEnabled = value
                if(!_castEnabled) {
                    _castSelected = false
                }
                updateCastImageView(_castSelected, _castEnabled)
            }
    fun updateCastImageView(selected: Boolean, enabled: Boolean) {
        val resource = getCastImageViewResource(selected)
        updateImageView(castImageView, resource, enabled)
    }

    private var _remoteSelected: Boolean = false
    /**
     * Remote uses the same rules; its click is gated by _remoteEnabled in onActivityCreated.
     */
    var remoteSelected: Boolean
            get() = _remoteSelected
            set(value) {
                _remoteSelected = value
                if (_remoteSelected) {
                    _remoteEnabled = true
                }
                updateRemoteImageView(_remoteSelected, _remoteEnabled)
            }
    private var _remoteEnabled: Boolean = true
    var remoteEnabled: Boolean
            get() = _remoteEnabled
            set(value) {
                _remoteEnabled = value
                if(!_remoteEnabled) {
                    _remoteSelected = false
                }
                updateRemoteImageView(_remoteSelected, _remoteEnabled)
            }
    fun updateRemoteImageView(selected: Boolean, enabled: Boolean) {
        val resource = getRemoteImageViewResource(selected)
        updateImageView(remoteImageView, resource, enabled)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate "+savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView "+savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_program_fullscreen_ui, container, false)
    }

    /**
     * One transaction fills both slots. replace removes whatever is already in each container, for
     * example restored child fragments. If both fields are null, an empty transaction is
     * committed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated "+savedInstanceState)

        // add Live Channel and Comment
        childFragmentManager.beginTransaction().apply {
            liveChannelFragment?. let {
                replace(R.id.live_channel_bar, it)
            }
            commentFragment?. let {
                replace(R.id.fullscreen_comment, it)
            }
            commit()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "onActivityCreated "+savedInstanceState)

        // The non-null cast throws if the view or this id is missing, so this needs the layout
        // inflated in onCreateView. The same holds for every lookup below.
        titleTextView = view?.findViewById(R.id.text_title) as TextView
        // The bold font is applied only if the application has loaded it. Otherwise the layout's
        // default typeface stays.
        MyApplication.FONT_MAIN_BOLD?. let { typeface ->
            titleTextView?. let {
                it.typeface = typeface
            }
        }

        bottomView = view?.findViewById(R.id.bottom_bar) as View

        commentImageView = view?.findViewById(R.id.icon_comment) as ImageView
        commentImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d(TAG, "commentImageView "+ _commentEnabled)
                if(_commentEnabled) {
                    programFullscreenUIListener?. let {
                        it.onCommentClick()
                    }
                }
            }
        })
        playerImageView = view?.findViewById(R.id.icon_player) as ImageView
        playerImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(_playerEnabled) {
                    programFullscreenUIListener?. let {
                        it.onPlayerClick()
                    }
                }
            }
        })
        channelImageView = view?.findViewById(R.id.icon_channel) as ImageView
        channelImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(_channelEnabled) {
                    programFullscreenUIListener?. let {
                        it.onChannelClick()
                    }
                }
            }
        })

        // The cast lookup sits inside the try, so any failure here is only logged and the
        // remaining icons are still set up. If the lookup itself fails, mediaRouteButton stays
        // null and the hide call does nothing.
        try {
            mediaRouteButton = view?.findViewById(R.id.icon_cast) as MediaRouteButton
            mediaRouteButton?. let {
                // The button is set up with the application context taken from FacebookSdk rather
                // than this fragment's context.
                CastButtonFactory.setUpMediaRouteButton(FacebookSdk.getApplicationContext(), it)
            }
        } catch (e: Exception) {
            mediaRouteButton?.visibility = View.GONE
            Log.e(TAG, e.toString())
        }

        remoteImageView = view?.findViewById(R.id.icon_remote) as ImageView
        remoteImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(_remoteEnabled) {
                    programFullscreenUIListener?. let {
                        it.onRemoteClick()
                    }
                }
            }
        })
        exitFullscreenView = view?.findViewById(R.id.icon_exit_fullscreen) as ImageView
        exitFullscreenView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                programFullscreenUIListener?. let {
                    it.onExitFullscreenClick()
                }
            }
        })

        // Pushes any flag values set before the views existed onto the freshly found icons.
        updateCommentImageView(_commentSelected, _commentEnabled)
        updatePlayerImageView(_playerSelected, _playerEnabled)
        updateChannelImageView(_channelSelected, _channelEnabled)
        updateCastImageView(_castSelected, _castEnabled)
        updateRemoteImageView(_remoteSelected, _remoteEnabled)
    }

    /**
     * Before onActivityCreated, titleTextView is null, so the name is not stored anywhere and only
     * the log line records it.
     */
    fun setVdoName(vdoName: String) {
        titleTextView?. let {
            it.text = vdoName
        }
        Log.d(TAG, "setVdoName "+titleTextView+" = "+vdoName)
    }

    /**
     * A null imageView makes this a no-op. Otherwise it sets the drawable and the alpha chosen by
     * getAlphaEnabledValue.
     */
    fun updateImageView(imageView: ImageView?, resource: Int, enabled: Boolean) {
        imageView?.let {
            it.setImageResource(resource)
            it.alpha = getAlphaEnabledValue(enabled)
        }
    }

    fun getAlphaEnabledValue(enabled: Boolean): Float {
        return if(enabled) {
            alphaEnabled
        } else {
            alphaDisabled
        }
    }

    /**
     * Logs the tapped view and its id without forwarding anything to programFullscreenUIListener.
     */
    override fun onClick(v: View?) {

        Log.d(TAG, "onClick "+v+" = "+v?.id)
    }

    /**
     * Each picker returns the green drawable variant when selected and the plain one otherwise.
     */
    fun getCastImageViewResource(selected: Boolean) : Int =
            if (selected) R.drawable.tclp_cast_green else R.drawable.tclp_cast

    fun getChannelImageViewResource(selected: Boolean) : Int =
            if(selected) R.drawable.tclp_ch_list_green else R.drawable.tclp_ch_list

    fun getCommentImageViewResource(selected: Boolean) : Int =
            if (selected) R.drawable.tclp_comment_green else R.drawable.tclp_comment

    fun getPlayerImageViewResource(selected: Boolean) : Int =
            if(selected) R.drawable.tclp_mp_green else R.drawable.tclp_mp

    fun getRemoteImageViewResource(selected: Boolean) : Int =
            if (selected) R.drawable.icon_remote_green else R.drawable.icon_remote
}
