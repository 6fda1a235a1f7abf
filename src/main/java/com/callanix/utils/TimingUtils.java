/*
 * Measures wall-clock time for named sections and logs it: a static map holds one running Timer
 * per label, startTiming creates it, addSplit records intermediate marks, and stopTiming removes
 * it and logs each split plus the total.
 */
package com.callanix.utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A utility class which aims at making tracing of performance more
 * convenient.
 */
public class TimingUtils {
  public static final String TAG = TimingUtils.class.getSimpleName();
  /**
   * Holds running timers by label; an entry lives from startTiming until stopTiming.
   */
  private static Map<String, Timer> TIMINGS = new LinkedHashMap<>();

  public static void startTimingIfNotExists(String label) {
    if (!TIMINGS.containsKey(label))
      startTiming(label);
  }

  /**
   * Replaces any running timer with this label, discarding it without logging.
   */
  public static void startTiming(String label) {
    TIMINGS.put(label, new Timer(TAG, label));
  }

  public static void stopTiming(String label) {
    Timer timer = TIMINGS.remove(label);
    if (timer != null)
      timer.stop();
  }

  public static void addSplit(String label, String splitLabel) {
    Timer timer = TIMINGS.get(label);
    if (timer != null)
      timer.addSplit(splitLabel);
  }

  private static class Timer {
    private final String tag;
    private final String label;
    private long startTime;
    /**
     * Keyed by millisecond timestamp, so a second split in the same millisecond overwrites the
     * earlier label.
     */
    private Map<Long, String> splits = new LinkedHashMap<>();

    public Timer(String tag, String label) {
      this.tag = tag;
      this.label = label;
      startTime = System.currentTimeMillis();
    }

    public void addSplit(String label) {
      splits.put(System.currentTimeMillis(), label);
    }

    public void stop() {
      long endTime = System.currentTimeMillis();

      long lastTimestamp = startTime;

      log("start");

      for (Long splitTimestamp : splits.keySet()) {
        // Deltas run from the previous split; e.g. start 1000, splits at 1005 and 1012 log 5 ms
        // and 7 ms.
        long deltaTimestamp = splitTimestamp - lastTimestamp;
        lastTimestamp = splitTimestamp;
        log("\t\t " + deltaTimestamp + " ms, " + splits.get(splitTimestamp));
      }
      // The total counts from start, not from the last split.
      log("end, " + (endTime - startTime) + " ms");
    }

    private void log(String text) {
      Log.i(tag, label + ": " + text);
    }
  }
}
