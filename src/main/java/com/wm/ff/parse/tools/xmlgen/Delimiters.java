package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.EDIExtractor;

/**
 * The delimiters section of a schema. Its IData form is what
 * DelimiterExtractorContainer.setRawIData reads; the shared EDI extractor is written as the
 * DefaultEDIExtractor marker instead, as DocumentDefinition stores it.
 */
public class Delimiters {

  public static final String DEFAULT_EDI_KEY = DocumentDefinition.DEFAULT_EDI_DELIM_KEY;

  protected DelimiterExtractorContainer _container;

  public Delimiters(DelimiterExtractorContainer container) {
    _container = container;
  }

  /**
   * IData without extractors gives a plain empty container, never the EDI extractor. A value the
   * loader cannot read is an error, and the section is then left without a container.
   */
  public Delimiters(IData data, ErrorCollector errors) {
    if (data == null) {
      errors.addError(Resources.getLocalizedMessage("32", "delimiters"));
      return;
    }
    if (ValuesEmulator.get(data, DEFAULT_EDI_KEY) != null) {
      _container = DelimiterExtractorContainer.getEDIExtractor();
      return;
    }
    try {
      DelimiterExtractorContainer container = new DelimiterExtractorContainer();
      container.setRawIData(data);
      _container = container;
    } catch (RuntimeException e) {
      errors.addError(e);
    }
  }

  public DelimiterExtractorContainer getAsBoundClass(ErrorCollector errors) {
    return _container;
  }

  public IData getAsIData(ErrorCollector errors) {
    if (_container == null)
      return IDataFactory.create();
    if (_container instanceof EDIExtractor)
      return IDataFactory.create(new Object[][] {{DEFAULT_EDI_KEY, ""}});
    return Resources.toRawIData(_container);
  }
}
