/*
 * Checks how the player fragments pick and drive playback, and how StreamUtils handles the
 * time-shift URLs. open() starts MediaPlayerCommonActivity the way the app would, with a title, a
 * URL and the episode holder parsed from that URL. It returns the common fragment, whose child
 * fragment under the same view id is the actual player. The tests then switch that child with
 * doPlayVDO, drive the ExoPlayer child through play, pause, seek and quality choice, feed it a
 * decoder error, and round-trip MCB and VLB URLs through StreamUtils. The expected track counts
 * and resolutions depend on what the local server serves.
 */
package net.evvotec.lib.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;

import net.evvotec.app.tcapp.MediaPlayerCommonActivity;
import net.evvotec.app.tcapp.TestApp;
import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegDecoder;
import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegDecoderException;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.lib.media.util.StreamUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The players: the common fragment's choice of path, the ExoPlayer fragment, time-shift URLs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** The standalone player screen with a URL, as Globals starts it; returns its common player. */
    private static MediaPlayerCommonFragment open(String url) throws Exception {
        // For a URL that is not an MCB one, the parsed holder has vdoUseApiProtocol false, so the
        // player gets the plain URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerCommonActivity.class)
                .putExtra(MediaPlayerCommonActivity.EXTRAS_MEDIA_TITLE, "title")
                .putExtra(MediaPlayerCommonActivity.EXTRAS_MEDIA_URL, url)
                .putExtra(MediaPlayerCommonActivity.EXTRAS_MEDIA_EPISODE_HOLDER, StreamUtils.parseUrlMcbProtocol(url));
        MediaPlayerCommonActivity act = Robolectric.buildActivity(MediaPlayerCommonActivity.class, intent).setup().get();
        TestApp.idle(500);
        // The common fragment sits in the activity's video_view, and child() looks up its player
        // under the same id in the child fragment manager.
        return (MediaPlayerCommonFragment) act.getSupportFragmentManager().findFragmentById(R.id.video_view);
    }

    private static Fragment child(MediaPlayerCommonFragment common) {
        return common.getChildFragmentManager().findFragmentById(R.id.video_view);
    }

    @Test
    public void commonPlayerPicksThePathFromUrlAndType() throws Exception {
        // An HLS playlist URL goes to the ExoPlayer fragment.
        MediaPlayerCommonFragment common = open("http://127.0.0.1/stream/1/playlist.m3u8");
        assertTrue(child(common) instanceof MediaPlayerExoFragment);
        // With an unknown type, a YouTube watch URL switches the child to the YouTube fragment.
        common.doPlayVDO("https://www.youtube.com/watch?v=abc123&t=5", MediaPlayerCommonFragment.PLAYER_TYPE_UNKNOWN, "yt");
        TestApp.idle(300);
        assertTrue(child(common) instanceof MediaPlayerYouTubeFragment);
        // A share link with a start time gives the player the bare video id.
        common.doPlayVDO("https://youtu.be/abc123?t=30", MediaPlayerCommonFragment.PLAYER_TYPE_UNKNOWN, "yt");
        TestApp.idle(300);
        assertEquals("abc123", child(common).getArguments().getString("KEY_VIDEO_ID"));
        // The 360 type picks the 360-degree player even though the URL is plain HTTP.
        common.doPlayVDO("http://127.0.0.1/vr/clip", MediaPlayerCommonFragment.PLAYER_TYPE_360DEGREE, "360");
        TestApp.idle(300);
        assertTrue(child(common) instanceof MediaPlayer360DegreeFragment);
    }

    /** Items of the ExoPlayer fragment's quality menu (auto plus one per video track, or the one track). */
    private static ViewGroup items(MediaPlayerExoFragment exo, int menuId) {
        // The menu's first child is the container that holds one view per choice.
        return (ViewGroup) ((ViewGroup) exo.getView().findViewById(menuId)).getChildAt(0);
    }

    @Test
    public void exoPlayerBuildsTheSourcePlaysPausesSeeksAndOffersQualities() throws Exception {
        // Adaptive sources (HLS, DASH) offer "auto" and each quality; a progressive file its one format.
        String[] urls = {"http://127.0.0.1/a/manifest.mpd", "http://127.0.0.1/a/clip.mp4", "http://127.0.0.1/a/playlist.m3u8"};
        // 5 stands for auto plus four video tracks from the local server, and 1 for the single
        // format of the MP4. The loop leaves exo holding the last player, the HLS one.
        int[] choices = {5, 1, 5};
        MediaPlayerExoFragment exo = null;
        for (int i = 0; i < urls.length; i++) {
            exo = (MediaPlayerExoFragment) child(open(urls[i]));
            assertEquals(urls[i], choices[i], items(exo, R.id.submenu_config_video_items).getChildCount());
        }
        // The player is expected to start on its own once the source is built.
        assertTrue(exo.isPlaying());
        exo.pause();
        assertFalse(exo.isPlaying());
        exo.seekTo(60000);
        TestApp.idle(300);
        // The seek is to 60 s, and after idling the position must be exactly 60000 ms.
        assertEquals(60000, exo.getCurrentPosition());
        exo.start();
        assertTrue(exo.isPlaying());
        ViewGroup qualities = items(exo, R.id.submenu_config_video_items);
        // Child 0 is auto, so index 3 is the third listed quality, which should show as 854x480.
        qualities.getChildAt(3).performClick();
        TestApp.idle(500);
        assertEquals("854x480", ((TextView) exo.getView().findViewById(R.id.menu_config_video_value)).getText().toString());
    }

    @Test
    public void ffmpegDecoderFailureFallsBackToHardwareDecoder() throws Exception {
        MediaPlayerCommonFragment common = open("http://127.0.0.1/a/playlist.m3u8");
        MediaPlayerExoFragment exo = (MediaPlayerExoFragment) child(common);
        try {
            // The decoder is built only to get a real FFmpegDecoderException, which is then passed
            // to the player as a renderer error at renderer index 0.
            new FFmpegDecoder(1, 0, 2, 2, 1024);
        } catch (FFmpegDecoderException e) {
            exo.onPlayerError(ExoPlaybackException.createForRenderer(e, 0));
        }
        TestApp.idle(500);
        // The player is rebuilt on the MediaCodec path and plays on, with no error shown.
        assertTrue(exo.isPlaying());
        // The rebuilt player must report the hardware decoder type.
        assertEquals(StreamUtils.DECODER_TYPE_HW, exo.getCurrentVideoDecoderType());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void streamUtilsBuildsAndParsesTimeShiftUrls() {
        // Streaming times are 14-digit strings; as checked further down, a dashed date gives null.
        Date start = StreamUtils.parseStreamingTime("20150305235006"), stop = StreamUtils.parseStreamingTime("20150306060006");
        // An MCB URL is split into its base, the channel reference and the start and stop times,
        // and formatting it gives back the identical URL.
        EpisodeHolder mcb = StreamUtils.parseUrlMcbProtocol("http://mcb.example/digitallife/video?action=catchup&channel=ch3&start=20150305235006&stop=20150306060006&uid=u1");
        assertEquals("http://mcb.example/digitallife/video", mcb.vdoStreamingUrl);
        assertEquals("ch3", mcb.chRefId);
        assertEquals(start, mcb.dtStart);
        assertEquals(stop, mcb.dtStop);
        assertEquals("http://mcb.example/digitallife/video?action=catchup&channel=ch3&start=20150305235006&stop=20150306060006&uid=u1",
                StreamUtils.formatUrlMcbProtocol(mcb));
        // A channel number replaces the channel name and the user id, and a start alone on live is time-shift.
        EpisodeHolder live = StreamUtils.parseUrlMcbProtocol("http://mcb.example/digitallife/video?id_tc_channel=7&start=20150305235011&uid=u1");
        // The user id is dropped and the start comes back five seconds earlier than the one given.
        assertEquals("http://mcb.example/digitallife/video?action=timeshift&id_tc_channel=7&start=20150305235006", StreamUtils.formatUrlMcbProtocol(live));

        // In a VLB URL, the channel is the path segment after /v2/, and catchup with start and end
        // marks the holder as using the API protocol.
        EpisodeHolder vlb = StreamUtils.parseUrlVlbProtocol("http://a.vlbstream.example/v2/ch5/playlist.m3u8?catchup&start=20150305235006&end=20150306060006");
        assertTrue(vlb.vdoUseApiProtocol);
        assertEquals("ch5", vlb.chRefId);
        assertEquals("http://a.vlbstream.example/v2/ch5/playlist.m3u8?catchup&start=20150305235006&end=20150306060006", StreamUtils.formatUrlVlbProtocol(vlb));
        EpisodeHolder dvr = StreamUtils.parseUrlVlbProtocol("http://a.vlbstream.example/v2/ch5/playlist.m3u8?DVR");
        // DVR is written back as timeshift.
        assertEquals("http://a.vlbstream.example/v2/ch5/playlist.m3u8?timeshift", StreamUtils.formatUrlVlbProtocol(dvr));
        // A path prefix before /v2/ stays in the base URL; a query part with no '=' is skipped.
        EpisodeHolder prefixed = StreamUtils.parseUrlVlbProtocol("http://a.vlbstream.example/tv/v2/ch5/playlist.m3u8?DVR");
        assertEquals("ch5", prefixed.chRefId);
        assertEquals("http://a.vlbstream.example/tv/v2/ch5/playlist.m3u8?timeshift", StreamUtils.formatUrlVlbProtocol(prefixed));
        // The bare hd part has no '=', so it is skipped, and the channel is still read.
        assertEquals("ch3", StreamUtils.parseUrlMcbProtocol("http://mcb.example/digitallife/video?action=live&channel=ch3&hd").chRefId);

        // Error paths: other URLs pass through untouched, bad times give null, a null holder an empty URL.
        String plain = "http://127.0.0.1/stream/1/playlist.m3u8";
        // A URL of neither form is not flagged, and both formatters return it unchanged.
        assertFalse(StreamUtils.parseUrlMcbProtocol(plain).vdoUseApiProtocol);
        assertEquals(plain, StreamUtils.formatUrlMcbProtocol(StreamUtils.parseUrlMcbProtocol(plain)));
        assertEquals(plain, StreamUtils.formatUrlVlbProtocol(StreamUtils.parseUrlVlbProtocol(plain)));
        // A VLB URL with no query is not flagged either.
        assertFalse(StreamUtils.parseUrlVlbProtocol("http://a.vlbstream.example/v2/ch5/playlist.m3u8").vdoUseApiProtocol);
        assertNull(StreamUtils.parseStreamingTime("2015-03-05"));
        // A null holder gives an empty string, not an exception.
        assertEquals("", StreamUtils.formatUrlMcbProtocol(null));
    }
}
