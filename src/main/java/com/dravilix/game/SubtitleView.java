/*
 * Shows timed subtitles from a raw resource in SRT-style blocks over a playing VideoView. The
 * constructor parses the resource into a list of timed entries and adds a bottom-aligned TextView
 * to the given layout. It then starts a Timer whose task runs every 100 ms on the timer thread and
 * posts a UI-thread update that shows the entry covering the video's current position. stop must
 * be called to end the timer, and _Running keeps any tick that is already queued from doing
 * anything.
 */
package com.dravilix.game;

import android.app.Activity;
import android.graphics.Color;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class SubtitleView
{

    /**
     * Start and End are milliseconds from the start of the video; an entry shows while Start <=
     * time < End.
     */
    private class Subtitle
    {
        public long Start;
        public long End;
        public String Text;
    }
    
    // Reference to the activity.
    Activity _Context;

    // Reference to the layout the subtitles are drawn on.
    RelativeLayout _RelativeLayout;

    // Reference to the label.
    TextView _TextView;
    
    // Reference to the video view.
    VideoView _VideoView;

    // The layout used for the text labels.
    StaticLayout _StaticLayout;

    // The text to display.
    String _Text;

    // The list of subtitles.
    ArrayList<Subtitle> _Subtitles;

    // The timer used to control the subtitles.
    Timer _Timer;

    // The task used for updating the subtitle label.
    Task _Task;

    // Flag indicating that the view is still active.
    boolean _Running;

    /**
     * Runs on the Timer's own thread; the _Running check turns ticks that fire after stop into
     * no-ops.
     */
    private class Task extends TimerTask
    {
        @Override
        public void run()
        {
            if(_Running)
                updateLabel();
        }
    }

    public SubtitleView(Activity context, VideoView videoView, RelativeLayout relativeLayout, int resourceId)
    {
        _Context = context;
        _VideoView = videoView;
        _RelativeLayout = relativeLayout;
        _Running = true;

        // Create the text view.
        _TextView = new TextView(context);
        _TextView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        _TextView.setBackgroundColor(Color.TRANSPARENT);
        _TextView.setShadowLayer(3F, 0F, 0F, Color.BLACK);
        _TextView.setTextColor(Color.WHITE);
        // The larger bottom padding lifts the text above the lower edge of the video.
        _TextView.setPadding(5, 5, 5, 25);

        // Load the subtitles.
        setSubtitles(resourceId);

        // Add the text view.
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _RelativeLayout.addView(_TextView, textLayoutParams);

        // Create the update timer and task.
        _Timer = new Timer();
        // The task first runs after 100 ms and then every 100 ms, so the label lags the video by
        // up to about a tenth of a second.
        _Task = new Task();

        // Schedule the timer.
        _Timer.schedule(_Task, 100, 100);
    }

    /**
     * Stop any timers and abort the subtitle view.
     */
    public void stop()
    {
        // Set the running flag.
        _Running = false;

        // Stop the timer.
        _Timer.cancel();
    }

    /**
     * Parse the subtitle file and create the list of subtitles.
     * @param resourceId The raw resource ID containing the subtitles.
     */
    private void setSubtitles(int resourceId)
    {
        // Any exception ends parsing, and the entries read so far are kept.
        try
        {
            // Assigned before any reading, so findTextAtTime always has a list, empty if the
            // resource cannot be read.
            _Subtitles = new ArrayList<Subtitle>();
            InputStreamReader inputStreamReader = new InputStreamReader(_Context.getResources().openRawResource(resourceId));
            BufferedReader input = new BufferedReader(inputStreamReader);
            // Matches SRT timestamps such as 00:01:02,500; Locale.US keeps digit parsing the same
            // on every device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss,SSS", Locale.US);
            GregorianCalendar startOfDay = new GregorianCalendar(1970, Calendar.JANUARY, 1);
            // Parsing a time alone gives that time on 1 Jan 1970 in the default zone, and
            // subtracting the start of that day in the same zone leaves milliseconds since
            // midnight: 00:01:02,500 becomes 62500.
            long offset = startOfDay.getTimeInMillis();

            // Read in the file.
            boolean end = false;
            while(!end)
            {
                for(int i = 0; i < 4; i++)
                {
                    // A block is an index line, a times line, a first text line and then lines up
                    // to a blank line.
                    String sid = input.readLine();
                    String stimes = input.readLine();
                    String stext = input.readLine();
                    String sblank = input.readLine();

                    // The text runs on to the blank line.
                    while(sblank != null && !sblank.isEmpty())
                    {
                        stext += "\n" + sblank;
                        sblank = input.readLine();
                    }

                    // Check for lines in error.
                    if(sid == null || stimes == null || stext == null || sblank == null)
                    {
                        end = true;
                        break;
                    }

                    // Split the line into start and end times.
                    String[] times = stimes.split(Pattern.quote("-->"));
                    // A block without an arrow is skipped, but its lines are already consumed, so
                    // parsing continues at the next block.
                    if(times.length < 2)
                        continue;

                    // Parse the times, skipping a subtitle whose times can't be read.
                    Date startDate = dateFormat.parse(times[0], new ParsePosition(0));
                    Date endDate = dateFormat.parse(times[1], new ParsePosition(0));
                    if(startDate == null || endDate == null)
                        continue;

                    // Create a subtitle.
                    Subtitle subtitle = new Subtitle();
                    subtitle.Start = startDate.getTime() - offset;
                    subtitle.End = endDate.getTime() - offset;
                    subtitle.Text = stext;

                    // Add the subtitle to the list.
                    _Subtitles.add(subtitle);
                }
            }
            input.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Update the subtitle label.
     */
    private void updateLabel()
    {
        // The timer thread may not touch the TextView, so the update is posted to the UI thread.
        _Context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // getCurrentPosition is in milliseconds, the same unit as Start and End.
                _TextView.setText(findTextAtTime(_VideoView.getCurrentPosition()));
            }
        });
    }

    /**
     * Get the subtitle to display for the given time.
     * @param currentTime The current video time.
     * @return the subtitle text to use.
     */
    private String findTextAtTime(long currentTime)
    {
        // Find the current subtitle.
        for(Subtitle subtitle : _Subtitles)
            if(subtitle.Start <= currentTime && subtitle.End > currentTime)
                return subtitle.Text;

        // Entries are scanned in file order, so where two overlap the earlier one wins. With
        // entries 1000–2000 and 3000–4000, time 2500 matches neither and the empty string clears
        // the label.
        return "";
    }
}
