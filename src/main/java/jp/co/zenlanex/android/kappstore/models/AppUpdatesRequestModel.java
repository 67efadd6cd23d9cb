package jp.co.zenlanex.android.kappstore.models;

/**
 * Request body of the CheckAppUpdates call; Gson writes it as it stands.
 */
public class AppUpdatesRequestModel {
}
