/*
 * Checks that, outside an on-prem environment, getting delimiters through the fixed-record
 * extractor keeps the formatConfig entry of the parser status's format info. The shared helper
 * builds a status over a two-line UTF-8 stream and seeds its format info with CONFIG. It then runs
 * the extractor for '\n' and returns the format info; EnvUtilTest reuses it for the on-prem case.
 */
package com.wm.ff.util;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.ParserBase;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;
import java.io.ByteArrayInputStream;
import org.junit.Test;

/** Run by the pom's cloud-env execution, with COMPONENT=bic. */
public class EnvUtilCloudTest {

  static final IData[] CONFIG = {IDataFactory.create(new Object[][] {{"name", "cfg"}})};

  /** The format info that getDelimiters leaves in a status whose format info held CONFIG. */
  static IData formatInfoAfterGetDelimiters() throws Exception {
    FFDataSource src = FFFactory.createDataSource(new ByteArrayInputStream("a\nb\n".getBytes("UTF-8")), "UTF-8");
    ParserBase status = new ParserBase(src, "UTF-8");
    status.setFormatInfo(IDataFactory.create(new Object[][] {{"formatConfig", CONFIG}}));
    DelimiterExtractorContainer.getFixedRecordDelimiterExtractor('\n').getDelimiters(src, status);
    assertEquals('\n', status.getDelimiters()[0]);
    return status.getFormatInfo();
  }

  @Test
  public void cloudCarriesFormatConfig() throws Exception {
    assertFalse(EnvUtil.isOnPremEnv());
    // assertSame: the very CONFIG array must come back, not an equal copy.
    assertSame(CONFIG, ValuesEmulator.get(formatInfoAfterGetDelimiters(), "formatConfig"));
  }
}
