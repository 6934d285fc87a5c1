package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * The record parser of EDI data: a DelimiterParser whose delimiters come from the EDI envelope
 * (DelimiterExtractorContainer.getEDIExtractor()).
 */
public class EDIRecordParser extends DelimiterParser {

    public EDIRecordParser() {}

    public IData getIData() {
        return IDataFactory.create(new Object[][]{ {TYPE_KEY, "EDI"} });
    }
}
