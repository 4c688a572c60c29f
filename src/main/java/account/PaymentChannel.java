/*
 * Contract for a payment channel stored in SdkInitManager by id. It is initialised with an
 * activity and then pays. It queries prices through PriceCallback, reports to a PaymentListener,
 * and receives the activity's resume and result events.
 */
package account;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.PaymentListener;

import java.util.Map;

public interface PaymentChannel {
    Map getExtras();

    void onResume();

    boolean isAvailable();

    void init(Activity activity);

    void pay(PaymentParam param);

    void queryPrice(String productId, PriceCallback callback);

    void setListener(PaymentListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getChannelName();
}
