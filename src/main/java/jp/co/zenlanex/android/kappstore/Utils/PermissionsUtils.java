package jp.co.zenlanex.android.kappstore.Utils;

/**
 * Permission helper held by the launcher screen.
 */
public class PermissionsUtils {
}
