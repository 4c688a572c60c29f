/*
 * A single no-argument callback; SdkInitManager keeps registered implementations in its exit
 * listener list.
 */
package account;

public interface ExitListener {
    void onExit();
}
