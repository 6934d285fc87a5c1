package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups the validator implementations. getIData of each stores its Type string under TYPE, the
 * name NodeDefinition.setRawIData builds it back from.
 */
public interface NodeValidatorImpl {
    final static String TYPE = "Type";
    final static String MSG_INVALID_SYNTAX_NOTE = "000020.000001";
    final static String MSG_BROKEN_SYNTAX_NOTE = "000020.000002";

    /**
     * Allows the values of a comma-separated list. A null or blank list allows every value.
     */
    class ChoiceValidator implements interfaces.NodeValidator {
        public static final String CHOICE_LIST_KEY = "ChoiceList";

        protected String _choiceList;
        protected List _choices = new ArrayList();

        public ChoiceValidator() {
        }

        public ChoiceValidator(String choiceList) {
            setChoiceList(choiceList);
        }

        public String getChoiceList() {
            return _choiceList;
        }

        /**
         * Entries are trimmed; empty entries are dropped.
         */
        public void setChoiceList(String choiceList) {
            _choiceList = choiceList;
            _choices = new ArrayList();
            if (choiceList != null)
                for (String choice : choiceList.split(","))
                    if (choice.trim().length() > 0)
                        _choices.add(choice.trim());
        }

        /**
         * Checks a String, or the "code" String of an IData; anything else passes.
         */
        public ParseError validate(Object content, ParseStatus status) {
            Object value = content;
            if (content instanceof IData)
                value = ValuesEmulator.get((IData) content, "code");
            if (!(value instanceof String) || isAllowed((String) value))
                return null;
            ParseError error = new ParseError((short) 6);
            error.setBadData((String) value);
            return error;
        }

        protected boolean isAllowed(String value) {
            return _choices.isEmpty() || _choices.contains(value);
        }

        public IData getIData() {
            return IDataFactory.create(new Object[][] { {TYPE, "Choice"}, {CHOICE_LIST_KEY, _choiceList} });
        }

        public void setIData(IData data) {
            if (data != null && ValuesEmulator.get(data, CHOICE_LIST_KEY) != null)
                setChoiceList(ValuesEmulator.getString(data, CHOICE_LIST_KEY));
        }
    }

    /**
     * A code list with the UUID it was published under; validates like ChoiceValidator.
     */
    class EDIChoiceValidator extends ChoiceValidator {
        public static final String UUID_KEY = "UUID";

        protected String _uuid;

        public EDIChoiceValidator() {
        }

        public EDIChoiceValidator(String choiceList, String uuid) {
            super(choiceList);
            _uuid = uuid;
        }

        public String getUuid() {
            return _uuid;
        }

        public IData getIData() {
            IData retval = super.getIData();
            ValuesEmulator.put(retval, TYPE, "EDIChoice");
            ValuesEmulator.put(retval, UUID_KEY, _uuid);
            return retval;
        }

        public void setIData(IData data) {
            super.setIData(data);
            if (data != null && ValuesEmulator.get(data, UUID_KEY) != null)
                _uuid = ValuesEmulator.getString(data, UUID_KEY);
        }
    }

    /**
     * Checks the length of a String against min and max; a negative max means no upper limit.
     * Too long gives error 4, too short error 5.
     */
    class LengthValidator implements interfaces.NodeValidator {
        public static final String MIN_KEY = "MinLength";
        public static final String MAX_KEY = "MaxLength";

        protected int _min;
        protected int _max = -1;

        public LengthValidator() {
        }

        public LengthValidator(int min, int max) {
            _min = min;
            _max = max;
        }

        public int getMin() {
            return _min;
        }

        public int getMax() {
            return _max;
        }

        public ParseError validate(Object content, ParseStatus status) {
            if (!(content instanceof String))
                return null;
            int len = length((String) content, status);
            ParseError error = null;
            if (_max >= 0 && len > _max)
                error = new ParseError((short) 4);
            else if (len < _min)
                error = new ParseError((short) 5);
            if (error != null)
                error.setBadData((String) content);
            return error;
        }

        protected int length(String value, ParseStatus status) {
            return value.length();
        }

        public IData getIData() {
            return IDataFactory.create(new Object[][] { {TYPE, "Length"}, {MIN_KEY, String.valueOf(_min)},
                                                        {MAX_KEY, String.valueOf(_max)} });
        }

        public void setIData(IData data) {
            if (data != null) {
                String tmp = ValuesEmulator.getString(data, MIN_KEY);
                if (tmp != null)
                    _min = Integer.parseInt(tmp);
                tmp = ValuesEmulator.getString(data, MAX_KEY);
                if (tmp != null)
                    _max = Integer.parseInt(tmp);
            }
        }
    }

    /**
     * A LengthValidator counting the bytes of the value in the status's encoding, UTF-8 when there
     * is no status or encoding (or the encoding is unknown).
     */
    class ByteLengthValidator extends LengthValidator {
        public ByteLengthValidator() {
        }

        public ByteLengthValidator(int min, int max) {
            super(min, max);
        }

        protected int length(String value, ParseStatus status) {
            String encoding = (status == null) ? null : status.getEncoding();
            if (encoding != null) {
                try {
                    return FFFactory.encode(value, encoding).length;
                } catch (UnsupportedEncodingException e) {}
            }
            return value.getBytes(StandardCharsets.UTF_8).length;
        }

        public IData getIData() {
            IData retval = super.getIData();
            ValuesEmulator.put(retval, TYPE, "Bytelength");
            return retval;
        }
    }

    /**
     * Splits the value space into ranges: a comma-separated list of inclusive ranges "low-high" or
     * single values (the range counterpart of ChoiceValidator). A value in no range gives error 6.
     * Values and bounds compare as numbers when all three are numeric, else as text. A null or
     * blank list allows every value.
     */
    class PartitionValidator implements interfaces.NodeValidator {
        public static final String PARTITIONS_KEY = "Partitions";

        protected String _partitions;
        protected List _ranges = new ArrayList();

        public PartitionValidator() {
        }

        public PartitionValidator(String partitions) {
            setPartitions(partitions);
        }

        /**
         * A range splits at its first '-' after the first char, so "-5" is one value.
         */
        public void setPartitions(String partitions) {
            _partitions = partitions;
            _ranges = new ArrayList();
            if (partitions != null)
                for (String range : partitions.split(",")) {
                    range = range.trim();
                    int dash = range.indexOf('-', 1);
                    if (dash > 0)
                        _ranges.add(new String[] {range.substring(0, dash).trim(), range.substring(dash + 1).trim()});
                    else if (range.length() > 0)
                        _ranges.add(new String[] {range, range});
                }
        }

        public ParseError validate(Object content, ParseStatus status) {
            if (!(content instanceof String) || _ranges.isEmpty())
                return null;
            String value = (String) content;
            for (Object range : _ranges)
                if (compare(((String[]) range)[0], value) <= 0 && compare(value, ((String[]) range)[1]) <= 0)
                    return null;
            ParseError error = new ParseError((short) 6);
            error.setBadData(value);
            return error;
        }

        static int compare(String a, String b) {
            try {
                return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
            } catch (NumberFormatException e) {
                return a.compareTo(b);
            }
        }

        public IData getIData() {
            return IDataFactory.create(new Object[][] { {TYPE, "Partition"}, {PARTITIONS_KEY, _partitions} });
        }

        public void setIData(IData data) {
            if (data != null && ValuesEmulator.get(data, PARTITIONS_KEY) != null)
                setPartitions(ValuesEmulator.getString(data, PARTITIONS_KEY));
        }
    }

    /**
     * Checks which fields of a record or composite are present against syntax notes such as
     * "P0102 L010203": P (paired: if any named field is present all are), R (required: at least
     * one is), E (exclusion: at most one is), C (conditional: if the first is present all the
     * others are), L (list conditional: if the first is present at least one other is), each
     * followed by two or more 2-digit 1-based field numbers. Notes are separated by white space
     * or commas.
     */
    class ConditionalValidator implements interfaces.NodeValidator {
        public static final String CONDITION_STRING_KEY = "ConditionString";

        protected String _conditionString;
        protected String[] _conditionStrings = new String[0];

        public ConditionalValidator() {
        }

        public String getConditionString() {
            return _conditionString;
        }

        public String[] getConditionStrings() {
            return _conditionStrings;
        }

        /**
         * A bad note throws and leaves this validator unchanged.
         */
        public void setConditionString(String conditionString) throws SEFFormatException {
            List notes = new ArrayList();
            if (conditionString != null)
                for (String note : conditionString.trim().split("[\\s,]+")) {
                    if (note.length() == 0)
                        continue;
                    if (!note.matches("[PRECL](\\d\\d){2,}") || fields(note).contains(0))
                        throw new SEFFormatException(Util.getMessage(MSG_INVALID_SYNTAX_NOTE, note));
                    notes.add(note);
                }
            _conditionString = conditionString;
            _conditionStrings = (String[]) notes.toArray(new String[notes.size()]);
        }

        static List<Integer> fields(String note) {
            List<Integer> retval = new ArrayList<Integer>();
            for (int i = 1; i < note.length(); i += 2)
                retval.add(Integer.valueOf(note.substring(i, i + 2)));
            return retval;
        }

        /**
         * Content must be an ExistanceCheck, where field n is child index n-1; anything else
         * passes. The first broken note gives error 2.
         */
        public ParseError validate(Object content, ParseStatus status) {
            if (!(content instanceof ExistanceCheck))
                return null;
            ExistanceCheck check = (ExistanceCheck) content;
            for (String note : _conditionStrings) {
                List<Integer> fields = fields(note);
                boolean first = check.getValue(fields.get(0) - 1);
                int present = 0;
                for (int field : fields)
                    if (check.getValue(field - 1))
                        present++;
                boolean broken;
                switch (note.charAt(0)) {
                    case 'P': broken = present > 0 && present < fields.size(); break;
                    case 'R': broken = present == 0; break;
                    case 'E': broken = present > 1; break;
                    case 'C': broken = first && present < fields.size(); break;
                    default: broken = first && present < 2; break;
                }
                if (broken)
                    return new ParseError((short) 2, Util.getMessage(MSG_BROKEN_SYNTAX_NOTE, note));
            }
            return null;
        }

        public IData getIData() {
            return IDataFactory.create(new Object[][] { {TYPE, "Conditional"}, {CONDITION_STRING_KEY, _conditionString} });
        }

        /**
         * A stored note that is not valid syntax throws IllegalArgumentException.
         */
        public void setIData(IData data) {
            if (data != null && ValuesEmulator.get(data, CONDITION_STRING_KEY) != null) {
                try {
                    setConditionString(ValuesEmulator.getString(data, CONDITION_STRING_KEY));
                } catch (SEFFormatException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
        }
    }
}
