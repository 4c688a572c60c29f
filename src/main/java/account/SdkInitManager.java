/*
 * Process-wide singleton that holds the SDK's registries. It keeps lists of init callbacks and of
 * event, tracking, exit and activity listeners, maps of payment and sign-in channels by name, and
 * one login listener and one login flow. Registering only stores; other code reads the registries
 * back, for example GpayManager walks the tracking listeners to report revenue. initGoogleToken
 * and initNaver act only after the matching channel is registered and its client id is stored in
 * SdkPreferences.
 */
package account;

import com.quatetia.sdk.util.UtilActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registries that the SDK's modules fill from their static blocks.
 */
public class SdkInitManager {
    private static final SdkInitManager INSTANCE = new SdkInitManager();

    private final List<SdkInitCallback> initCallbacks = new ArrayList<>();
    private final List<SdkEventListener> eventListeners = new ArrayList<>();
    private final List<TrackingListener> trackingListeners = new ArrayList<>();
    /**
     * LinkedHashMap keeps payment channels in registration order; registering an id again replaces
     * the channel but keeps its original position.
     */
    private final Map<String, PaymentChannel> paymentChannels = new LinkedHashMap<>();
    private final List<ExitListener> exitListeners = new ArrayList<>();
    private final List<ActivityCallbacks> activityCallbacks = new ArrayList<>();
    private final Map<String, ThirdPartyLogin> channels = new LinkedHashMap<>();
    private LoginListener loginListener;
    private LoginFlow loginFlow;

    public static SdkInitManager getInstance() {
        return INSTANCE;
    }

    public void addInitCallback(SdkInitCallback callback) {
        // Lists keep duplicates, so adding the same callback twice stores it twice.
        initCallbacks.add(callback);
    }

    public List<SdkInitCallback> getInitCallbacks() {
        // Returns the live list, so callers see later additions and can change the registry
        // through it.
        return initCallbacks;
    }

    public void registerListener(SdkEventListener listener) {
        eventListeners.add(listener);
    }

    public void registerTrackingListener(TrackingListener listener) {
        trackingListeners.add(listener);
    }

    public List<TrackingListener> getTrackingListeners() {
        return trackingListeners;
    }

    public void registerPaymentChannel(String id, PaymentChannel channel) {
        // Same ordering and replacement rule as the field: a repeated id overwrites the earlier
        // channel.
        paymentChannels.put(id, channel);
    }

    public List<PaymentChannel> getPaymentChannels() {
        // A copy in registration order; changing it does not touch the registry.
        return new ArrayList<>(paymentChannels.values());
    }

    public void registerLoginListener(LoginListener listener) {
        // Only one login listener is kept; a later registration replaces the earlier one, and the
        // getter returns null until one is set.
        loginListener = listener;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void registerLoginFlow(LoginFlow flow) {
        loginFlow = flow;
    }

    /**
     * The registered LoginFlow, or null.
     */
    public LoginFlow getConfirmDialog() {
        return loginFlow;
    }

    public void registerExitListener(ExitListener listener) {
        exitListeners.add(listener);
    }

    public List<ExitListener> getExitListeners() {
        return exitListeners;
    }

    public void registerActivityCallbacks(ActivityCallbacks callbacks) {
        activityCallbacks.add(callbacks);
    }

    public List<ActivityCallbacks> getActivityCallbacks() {
        return activityCallbacks;
    }

    public void registerChannel(String name, ThirdPartyLogin channel) {
        // Registering the same name again replaces the previous channel.
        channels.put(name, channel);
    }

    public ThirdPartyLogin getChannel(String name) {
        // Null when no channel is registered under the name.
        return channels.get(name);
    }

    public void initGoogleToken() {
        // Uses the name of the GoogleLogin enum constant as the registry key and the stored
        // googleWebClientId as the client id.
        initChannel(UtilActivity.LoginChannel.GoogleLogin.name(), "googleWebClientId");
    }

    public void initNaver() {
        initChannel(UtilActivity.LoginChannel.NaverLogin.name(), "naverId");
    }

    private void initChannel(String name, String idKey) {
        ThirdPartyLogin channel = channels.get(name);
        String id = SdkPreferences.getString(idKey);
        // Does nothing when the channel is unregistered or the id is missing or empty; a null
        // googleWebClientId, for instance, leaves the Google channel uninitialised.
        if (channel != null && id != null && !id.isEmpty()) {
            channel.init(id);
        }
    }
}
