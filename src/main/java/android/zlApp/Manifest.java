/*
 * Holds custom permission names as string constants, so callers can refer to them without
 * repeating the literal text.
 */
package android.zlApp;

public final class Manifest {
  /**
   * Serves only as a namespace; callers read values as Manifest.permission.NAME.
   */
  public static final class permission {
          public static final String MESSAGE="android.zlApp.push.permission.MESSAGE";
          public static final String C2D_MESSAGE="android.zlApp.permission.C2D_MESSAGE";
          public static final String MIPUSH_RECEIVE="android.zlApp.permission.MIPUSH_RECEIVE";
          public static final String PROCESS_PUSH_MSG="android.zlApp.permission.PROCESS_PUSH_MSG";
      /** Permission for the Getui push service of this package. */
        public static final String zlApp = "getui.permission.GetuiService.android.zlApp";

}
}
