/*
 * The on-prem counterpart of EnvUtilCloudTest: there, getDelimiters leaves no formatConfig entry
 * in the returned format info.
 */
package com.wm.ff.util;

import static org.junit.Assert.*;

import com.wm.data.ValuesEmulator;
import org.junit.Test;

public class EnvUtilTest {

  @Test
  public void onPremDoesNotCarryFormatConfig() throws Exception {
    assertTrue(EnvUtil.isOnPremEnv());
    assertNull(ValuesEmulator.get(EnvUtilCloudTest.formatInfoAfterGetDelimiters(), "formatConfig"));
  }
}
