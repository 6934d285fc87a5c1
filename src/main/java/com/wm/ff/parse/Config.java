package com.wm.ff.parse;

import java.util.Properties;

/**
 * The parser settings. Each is read from a JVM system property of the same name first, then from
 * config.properties next to this class in the resources, then from the caller's default.
 */
public final class Config {

  /** The settings file, next to this class in the resources. */
  public static final String CONFIG_FILE = "config.properties";

  public static final String LIKE_46_EXTRACTORS_KEY = "like46Extractors";
  public static final String ALWAYS_SORT_FIELDS_KEY = "alwaysSortFields";
  public static final String DO_FORMAT_KEY = "doFormat";
  public static final String USE_ALTERNATE_NAME_KEY = "useAlternateName";

  private static Properties _props;

  private Config() {
  }

  /**
   * Returns the setting for key: the system property, else the settings file, else def.
   */
  public static String getProperty(String key, String def) {
    String retval = System.getProperty(key);
    if (retval == null) {
      retval = getFileProperties().getProperty(key);
    }
    return (retval == null) ? def : retval.trim();
  }

  private static synchronized Properties getFileProperties() {
    if (_props == null) {
      _props = Util.loadProperties(Config.class, CONFIG_FILE);
    }
    return _props;
  }

  private static boolean getBoolean(String key, boolean def) {
    return "true".equalsIgnoreCase(getProperty(key, String.valueOf(def)));
  }

  /** Whether extractors behave as in release 4.6. Default false. */
  public static boolean like46Extractors() {
    return getBoolean(LIKE_46_EXTRACTORS_KEY, false);
  }

  /** Whether fields are always composed sorted. Default false. */
  public static boolean alwaysSortFields() {
    return getBoolean(ALWAYS_SORT_FIELDS_KEY, false);
  }

  /** Whether format services run. Default true. */
  public static boolean doFormat() {
    return getBoolean(DO_FORMAT_KEY, true);
  }

  /** Whether iterators match records by alternate name. Default false. */
  public static boolean useAlternateName() {
    return getBoolean(USE_ALTERNATE_NAME_KEY, false);
  }
}
