/*
 * Checks TimingUtils through the entries it logs under its tag, as captured by Robolectric. count
 * and ms read those entries by position, and ms also checks each entry's format. Sleeps give only
 * lower bounds, since they may overrun.
 */
package com.callanix.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TimingUtilsTest {
  private static int count() {
    return ShadowLog.getLogsForTag(TimingUtils.TAG).size();
  }

  private static long ms(int i, String prefix, String suffix) {
    String msg = ShadowLog.getLogsForTag(TimingUtils.TAG).get(i).msg;
    // The message doubles as the failure text, so a format mismatch shows the actual line.
    assertTrue(msg, msg.startsWith(prefix) && msg.endsWith(suffix));
    // For "op: end, 62 ms" with prefix "op: end, " and suffix " ms", the slice parsed is "62".
    return Long.parseLong(msg.substring(prefix.length(), msg.length() - suffix.length()));
  }

  @Test
  public void timesSplitsAndLogsOnStop() throws Exception {
    TimingUtils.startTiming("op");
    Thread.sleep(20);
    TimingUtils.addSplit("op", "a");
    Thread.sleep(30);
    TimingUtils.addSplit("op", "b");
    Thread.sleep(10);
    TimingUtils.stopTiming("op");
    assertEquals(4, count());
    assertEquals("op: start", ShadowLog.getLogsForTag(TimingUtils.TAG).get(0).msg);
    long a = ms(1, "op: \t\t ", " ms, a"), b = ms(2, "op: \t\t ", " ms, b");
    // The total must cover both splits plus the final 10 ms sleep, which holds only if each split
    // counts time since the previous mark.
    assertTrue(a >= 20 && b >= 30 && ms(3, "op: end, ", " ms") >= a + b + 10);
  }

  @Test
  public void startIfNotExistsKeepsRunningTimingAndRulesHold() throws Exception {
    TimingUtils.startTimingIfNotExists("x");
    Thread.sleep(30);
    TimingUtils.addSplit("x", "kept");
    TimingUtils.startTimingIfNotExists("x");
    TimingUtils.stopTiming("x");
    ms(1, "x: \t\t ", " ms, kept");
    assertTrue(ms(2, "x: end, ", " ms") >= 30);
    TimingUtils.startTiming("x");
    TimingUtils.addSplit("x", "dropped");
    TimingUtils.startTiming("x");
    TimingUtils.stopTiming("x");
    TimingUtils.addSplit("x", "lost");
    TimingUtils.stopTiming("x");
    // The six calls after the first stop add just two entries, the last being an end line.
    assertEquals(5, count());
    ms(4, "x: end, ", " ms");
  }
}
