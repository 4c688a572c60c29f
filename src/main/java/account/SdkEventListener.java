/*
 * Marker interface with no methods; SdkInitManager keeps registered instances in a list.
 */
package account;

public interface SdkEventListener {
}
