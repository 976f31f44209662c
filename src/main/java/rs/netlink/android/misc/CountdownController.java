/*
 * Shows a once-per-second countdown in a TextView as "N dana HH:mm:ss" until a given end date.
 * startCountdown parses the date, then starts a CountDownTimer and keeps it so callers can reach
 * it through getTimer, for example to cancel it. setPaused freezes the text: while paused, each
 * tick recomputes from the time of the last unpaused tick, even though the timer itself keeps
 * running.
 */
package rs.netlink.android.misc;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CountdownController {
    private CountDownTimer timer;
    /**
     * Holds the time of the latest tick taken while not paused, and starts at 0 before the first
     * tick.
     */
    private long lastTickTime = 0;
    private boolean paused = false;

    public CountDownTimer getTimer() {
        return this.timer;
    }

    public void setPaused(boolean isPaused) {
        this.paused = isPaused;
    }

    public void startCountdown(String baseDate, TextView textView) {
        // With leniency off the text must match "yyyy-MM-dd HH:mm:ss" exactly, so a month of 13 is
        // rejected rather than rolled over. Parsing uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setLenient(false);

        long milisecondsToEndDate = 0;

        try {
            // If parsing fails, the end time stays 0.
            milisecondsToEndDate = formatter.parse(baseDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final long endTime = milisecondsToEndDate;
        // The timer runs for the time left from now until the end and ticks every 1000 ms.
        this.timer = new CountDownTimer(milisecondsToEndDate - System.currentTimeMillis(), 1000) {
            @Override
            public void onFinish() {
                this.cancel();
            }

            @Override
            public void onTick(long ms) {

                Date currentDate = Calendar.getInstance().getTime();
                long currentTime = currentDate.getTime();
                long timeForCalculation = paused ? lastTickTime : currentTime;

                // Whole seconds between the end and the chosen time; while paused the time of the last
                // tick is used, so the display stays put.
                Long duration = (endTime - (timeForCalculation - 1)) / 1000;

                //dana
                String dana = String.format("%d", (duration / (60 * 60 * 24))) + " dana ";

                //sati
                String sati = String.format("%02d", (duration / (60 * 60) % 24)) + ":";

                //minuti
                String minuti = String.format("%02d", ((duration / 60) % (60 * 24)) % 60) + ":";

                //sekunde
                String sekunde = String.format("%02d", ((duration % (60 * 24)) % 60) % 60);

                // With a duration of 90061 seconds the text reads "1 dana 01:01:01".
                textView.setText(dana + sati + minuti + sekunde);

                Date tickDate = Calendar.getInstance().getTime();
                long ticktime = tickDate.getTime();
                // Only unpaused ticks update lastTickTime, so it holds the moment the display last
                // moved.
                if (!paused) {
                    lastTickTime = ticktime;
                }
            }
        }.start();
    }
}
