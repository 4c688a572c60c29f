/*
 * A single no-argument confirmation callback, taken by LoginFlow's listener and agreement methods.
 */
package account;

public interface OnConfirmListener {
    void onConfirm();
}
