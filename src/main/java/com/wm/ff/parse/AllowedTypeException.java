package com.wm.ff.parse;

/**
 * A node of one definition type was given where another type is required.
 */
public class AllowedTypeException extends Exception {

  public AllowedTypeException(short actualType, short allowedType) {
    super("Type " + typeName(actualType) + " is not allowed here; expected " + typeName(allowedType) + ".");
  }

  /** The type's name from the message file, without its key. */
  private static String typeName(short type) {
    if (type >= 0 && type <= NodeDefinition.FIELD_DEF) {
      return Util.getBasicMessage(NodeDefinition.MSG_KEY + String.format("%06d", type));
    }
    return Util.getBasicMessage(NodeDefinition.MSG_UNKNOWN_TYPE, String.valueOf(type));
  }
}
