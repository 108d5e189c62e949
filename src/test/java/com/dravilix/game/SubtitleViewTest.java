/*
 * Plays subtitle resources over a VideoView and moves its position by seeking. It waits for the
 * SubtitleView timer to post an update to the main looper and then reads the label. Positions are
 * in milliseconds.
 */
package com.dravilix.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dravilix.solitaire.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtitleViewTest
{
    private BaseActivity _Activity;
    private VideoView _VideoView;

    @Before
    public void startGame()
    {
        _Activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // No video is loaded; under Robolectric seekTo only sets the position that SubtitleView
        // reads.
        _VideoView = new VideoView(_Activity);
    }

    private SubtitleView play(int resourceId)
    {
        return new SubtitleView(_Activity, _VideoView, new RelativeLayout(_Activity), resourceId);
    }

    // Moves the video, waits for the subtitle timer to post an update and returns what the label shows.
    private String textAt(SubtitleView subtitles, int position) throws InterruptedException
    {
        _VideoView.seekTo(position);
        // The timer works in real time, so real sleeps are needed before its post reaches the
        // paused main looper.
        Thread.sleep(150);
        // Polls in 50 ms steps while nothing is queued, giving up after 40 tries (about 2 s more).
        for(int tries = 0; tries < 40 && shadowOf(Looper.getMainLooper()).isIdle(); tries++)
            Thread.sleep(50);
        // Runs the queued update so the label holds the text for the new position.
        shadowOf(Looper.getMainLooper()).idle();
        return subtitles._TextView.getText().toString();
    }

    @Test
    public void theLabelShowsTheCueThatHoldsThePositionUntilStopped() throws Exception
    {
        SubtitleView subtitles = play(R.raw.subtitles);
        // 500 comes before the first cue, 1000 falls inside it, 3000 lies in a gap, and 6499 is
        // still inside the last cue.
        assertEquals("", textAt(subtitles, 500));
        assertEquals("Deal the cards\nface down.", textAt(subtitles, 1000));
        assertEquals("", textAt(subtitles, 3000));
        assertEquals("Move a king to an empty column.", textAt(subtitles, 6499));

        subtitles.stop();
        Thread.sleep(150); // a tick under way when stopped may still post once
        shadowOf(Looper.getMainLooper()).idle();
        // After stop, seeking back to 1000 no longer changes the label, which keeps the last cue
        // shown.
        assertEquals("Move a king to an empty column.", textAt(subtitles, 1000));
    }

    @Test
    public void aMissingOrMalformedFileGivesNoSubtitles() throws Exception
    {
        // Resource 0 does not exist and a launcher icon is not a subtitle file; both leave the
        // label empty without throwing.
        SubtitleView missing = play(0);
        SubtitleView malformed = play(R.mipmap.ic_launcher);
        assertEquals("", textAt(missing, 1000));
        assertEquals("", textAt(malformed, 1000));
        missing.stop();
        malformed.stop();
    }
}
