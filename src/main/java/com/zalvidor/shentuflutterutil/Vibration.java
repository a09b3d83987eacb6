/*
 * Wraps an Android Vibrator and plays one of three kinds of vibration: a single pulse, an on/off
 * timing pattern, or a pattern with an amplitude for each step. Each method does nothing when the
 * device reports no vibrator. On Android 8 and later each builds a VibrationEffect tagged with
 * alarm usage and sonification content type. On older versions each falls back to timing-only
 * calls, dropping any amplitude.
 */
package com.zalvidor.shentuflutterutil;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.List;

public class Vibration {

    /**
     * Fixed at construction. The plugin also reads it through getVibrator for its hasVibrator
     * answer.
     */
    private final Vibrator vibrator;

    Vibration(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    /// <summary>
    /// 设置震动时长与尖锐
    /// </summary>
    void vibrate(long duration, int amplitude) {
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // createOneShot throws IllegalArgumentException for a duration of zero or less, or
                // for an amplitude outside 1–255 other than DEFAULT_AMPLITUDE.
                if(vibrator.hasAmplitudeControl()){
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude),
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build()
                    );
                }else{
                    vibrator.vibrate(VibrationEffect.createOneShot(duration,
                            VibrationEffect.DEFAULT_AMPLITUDE),
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build()
                    );
                }

                return;
            }

            // Before Android 8 only the duration is used and the amplitude is ignored.
            vibrator.vibrate(duration);
        }
    }

    /// <summary>
    /// 设置震动规则
    /// </summary>
    /// <param name="pattern">震动列表</param>
    /// <param name="repeat">重复</param>
    void vibrate(List<Integer> pattern, int repeat) {

        // Copies the Integer list into the long[] the platform expects, and a null element throws
        // on unboxing. Timings alternate off and on: [0,200,100,200] starts at once, buzzes 200
        // ms, pauses 100 ms, then buzzes 200 ms.
        long[] p = new long[pattern.size()];
        for (int i = 0; i < p.length; i++)
            p[i] = pattern.get(i);

        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // repeat is the index where looping restarts, or -1 to play once. With repeat 2
                // the pattern above loops from the 100 ms pause, and createWaveform throws if
                // repeat is not below the pattern length.
                vibrator.vibrate(VibrationEffect.createWaveform(p, repeat),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build()
                );
                return;
            }

            vibrator.vibrate(p, repeat);
        }
    }

    /// <summary>
    /// 设置震动规则(PRO)
    /// </summary>
    /// <param name="pattern">震动列表</param>
    /// <param name="repeat">重复</param>
    /// <param name="intensities">强度</param>
    void vibrate(List<Integer> pattern, int repeat, List<Integer> intensities) {

        long[] p = new long[pattern.size()];
        int[] i = new int[intensities.size()];

        for (int k = 0; k < p.length; k++)
            p[k] = pattern.get(k);

        for (int j = 0; j < i.length; j++)
            i[j] = intensities.get(j);

        if (vibrator.hasVibrator()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The amplitude overload requires both arrays to have the same length, and a step
                // with amplitude 0 stays still. A mismatch throws IllegalArgumentException, which
                // the plugin reports to Dart as a vibrate error.
                if(vibrator.hasAmplitudeControl()){
                    vibrator.vibrate(
                      VibrationEffect.createWaveform(p, i, repeat),
                      new AudioAttributes.Builder()
                             .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                             .setUsage(AudioAttributes.USAGE_ALARM)
                             .build()
                    );
                } else{
                    // Without amplitude control the intensities are dropped and only the timings
                    // play.
                    vibrator.vibrate(
                      VibrationEffect.createWaveform(p, repeat),
                      new AudioAttributes.Builder()
                             .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                             .setUsage(AudioAttributes.USAGE_ALARM)
                             .build()
                    );
                }

                return;
            }
            // Before Android 8 the intensities are ignored.
            vibrator.vibrate(p, repeat);
        }
    }

    Vibrator getVibrator() {
        return vibrator;
    }
}
