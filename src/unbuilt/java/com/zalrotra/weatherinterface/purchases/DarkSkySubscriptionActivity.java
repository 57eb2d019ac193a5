/*
 * Screen that lists subscription products and records a completed subscription purchase. onCreate
 * inflates the layout and creates a BillingHelper with this activity as its listener. Once billing
 * connects, onBillingConnected queries the products of type subs and onSkuDetailsLoaded fills the
 * list with a SubscriptionAdapter. A tap on an item launches the purchase, and onPurchasesUpdated
 * sets the DarkSky flag and restarts into the forecast screen. The helper is released in
 * onDestroy.
 */
package com.zalrotra.weatherinterface.purchases;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.weatherinterface.BaseFragmentActivity;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.List;

import o.BillingHelper;
import o.BillingListener;
import o.BindingUtils;
import o.PrefsUtils;
import o.ProductIds;
import o.ProductInfo;
import o.PurchaseInfo;
import o.PurchasesDskyBinding;
import o.SubscriptionAdapter;
import o.SubscriptionStore;

public class DarkSkySubscriptionActivity extends BaseFragmentActivity
        implements BillingHelper.Listener, SubscriptionAdapter.Listener, BillingListener {

    PurchasesDskyBinding binding;
    BillingHelper billing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (PurchasesDskyBinding) BindingUtils.inflate(this, R.layout.activity_purchases_dsky);
        billing = new BillingHelper(this, this);

        binding.content.closeButton.setOnClickListener(this::onCloseClicked);
        binding.content.agreementButton.setOnClickListener(this::onAgreementClicked);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onAgreementClicked(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.user_agreement_link))));
    }

    @Override
    public final void onBillingConnected() {
        // The sku list is read from the shared ProductIds map under the key subs; if that key is
        // absent, null is passed on.
        List<String> subscriptionSkus = ProductIds.idsByType.get("subs");
        billing.queryProducts("subs", subscriptionSkus, this);
    }

    @Override
    public final void onSkuDetailsLoaded(int responseCode, List<ProductInfo> list) {
        // Only code 0 with a non-null list fills the list. Code 6 shows the error group with a
        // retry button, and any other code leaves the screen unchanged.
        if (responseCode == 0 && list != null) {
            binding.content.subscriptionList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            binding.content.subscriptionList.setAdapter(new SubscriptionAdapter(list, this));
        } else if (responseCode == 6) {
            findViewById(R.id.group_error).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_error).setOnClickListener(this::onRetryClicked);
        }
    }

    /**
     * Retry reruns the product query on the existing helper and hides the error group; if code 6
     * comes back again, the group is shown and the button rebound.
     */
    private void onRetryClicked(View view) {
        onBillingConnected();
        findViewById(R.id.group_error).setVisibility(View.GONE);
    }

    @Override
    public final void onProductClicked(ProductInfo item) {
        billing.launchPurchase(item);
    }

    @Override
    public final void onPurchasesUpdated(List<PurchaseInfo> list) {
        // Only the three listed DarkSky skus act. For each match, the flag is set, save_darksky is
        // cleared, this activity and the ones below it with the same affinity finish, and the
        // forecast screen starts. Two matching purchases in the list run that sequence twice.
        for (PurchaseInfo currentPurchase : list) {
            switch (currentPurchase.getSku()) {
                case "sub_01m_darksky":
                case "sub_03m_darksky":
                case "sub_12m_darksky":
                    SubscriptionStore.getInstance().setDarkSkyEnabled(true);
                    PrefsUtils.forPackage("com.zalrotra.senseflipclockweather").putBoolean(getApplicationContext(), "save_darksky", false);
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), WeatherForecastActivity.class));
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike the premium screen there is no null check here, so this relies on onCreate having
        // assigned billing.
        billing.release();
    }
}
