package jp.co.zenlanex.android.kappstore.listener;

/**
 * Lets a dialog's holder (like a fragment or activity) deal with the
 * checked state of the user's "never show again" choice.
 */
public interface OnNeverShowListener {

    /**
     * Receives the new checked state each time the user toggles the "never show again" option.
     */
    void onCheck(boolean isChecked);

}
