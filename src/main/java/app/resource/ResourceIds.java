/*
 * Exposes one fixed integer identifier as a public constant.
 */
package app.resource;

public final class ResourceIds {

  /**
   * A static final int literal, so compiling callers copies its value in.
   */
  public static final int resourceId = 2131362589;
}
