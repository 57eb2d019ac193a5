/*
 * Screen that shows a feature carousel and the premium subscription choices, and records a
 * completed premium purchase. onCreate builds the BillingHelper and fills the carousel with five
 * slides when AdsStatus.isAdFree() is true, otherwise with three radar slides, passing 3000L as
 * the last argument. When billing connects, the three premium skus are queried and only the
 * 1-month and 12-month products are listed. A tap launches the purchase, and a matching purchase
 * update sets the premium flag and restarts into the forecast screen. onDestroy releases billing
 * and clears the carousel handler's pending work.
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
import com.zalrotra.weatherinterface.carouselview.ViewPagerCarouselView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import o.AdsStatus;
import o.BillingHelper;
import o.BillingListener;
import o.BindingUtils;
import o.PremiumSubscriptionAdapter;
import o.ProductInfo;
import o.PurchaseInfo;
import o.PurchaseListener;
import o.PurchasesPremiumBinding;
import o.SubscriptionStore;

public class PremiumSubscriptionActivity extends BaseFragmentActivity
        implements BillingHelper.Listener, PurchaseListener,
        PremiumSubscriptionAdapter.Listener, BillingListener {

    PurchasesPremiumBinding binding;
    BillingHelper billing;
    /**
     * Kept so onDestroy can reach the carousel's handler.
     */
    ViewPagerCarouselView carousel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (PurchasesPremiumBinding) BindingUtils.inflate(this, R.layout.activity_purchases_premium);
        billing = new BillingHelper(this, this);

        binding.content.closeButton.setOnClickListener(this::onCloseClicked);

        carousel = binding.content.carousel;

        binding.content.reloadButton.setOnClickListener(this::onReloadClicked);
        binding.content.agreementButton.setOnClickListener(this::onAgreementClicked);

        // The branches differ only in slide count: when isAdFree is true, the no-ads and
        // more-features slides bracket the three radar previews; otherwise only the radar previews
        // are shown.
        if (AdsStatus.isAdFree()) {
            // The four arrays are parallel and must keep the same length, since entry i of each
            // describes slide i; for example, index 0 pairs 0 with ps_no_ads and the no_ads title.
            // The last message is empty.
            int[] viewsList = {0, 1, 1, 1, 0};
            int[] imageList = {R.drawable.ps_no_ads, R.drawable.radar_preview_pr, R.drawable.radar_preview_tm,
                    R.drawable.radar_preview_cl, R.drawable.ps_more_features};
            String[] titleList = {getString(R.string.no_ads), getString(R.string.animated_weather_map),
                    getString(R.string.animated_weather_map), getString(R.string.animated_weather_map),
                    getString(R.string.more_features)};
            String[] messageList = {getString(R.string.msg_remove_annoying_ads),
                    getResources().getString(R.string.radar_type_precipitation),
                    getResources().getString(R.string.radar_type_temperature),
                    getResources().getString(R.string.radar_type_satellite), ""};

            binding.content.carousel.setData(getSupportFragmentManager(),
                    imageList,
                    viewsList,
                    titleList,
                    messageList,
                    3000L);

        } else {
            int[] viewsList = {1, 1, 1};
            int[] imageList = {R.drawable.radar_preview_pr, R.drawable.radar_preview_tm,
                    R.drawable.radar_preview_cl};
            String[] titleList = {getString(R.string.animated_weather_map),
                    getString(R.string.animated_weather_map),
                    getString(R.string.animated_weather_map)};
            String[] messageList = {getResources().getString(R.string.radar_type_precipitation),
                    getResources().getString(R.string.radar_type_temperature),
                    getResources().getString(R.string.radar_type_satellite)};

            binding.content.carousel.setData(getSupportFragmentManager(),
                    imageList,
                    viewsList,
                    titleList,
                    messageList,
                    3000L);

        }

    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * The helper made here also has this activity as listener, so its callbacks land in the same
     * methods. The loading group is hidden again only at the end of onPurchasesUpdated.
     */
    private void onReloadClicked(View v) {
        binding.content.loadingGroup.setVisibility(View.VISIBLE);
        BillingHelper helper = new BillingHelper(this, this);
        helper.reconnect();
    }

    private void onAgreementClicked(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.user_agreement_link))));
    }

    @Override
    public final void onBillingConnected() {
        // Skips the query while the billing field is still null.
        if (billing != null) {
            // The skus are listed here rather than taken from ProductIds, so adding a plan means
            // editing this list and the cases in onSkuPurchased and onPurchasesUpdated.
            billing.queryProducts("subs", Arrays.asList("sub_01m_premium",
                    "sub_03m_premium", "sub_12m_premium"), this);
        }
    }

    @Override
    public final void onSkuDetailsLoaded(int responseCode, List<ProductInfo> list) {
        if (responseCode == 0 && list != null) {
            binding.content.subscriptionList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // Keeps products whose sku starts with sub_01m or sub_12m. sub_03m_premium is queried
            // but dropped, so three returned products show as two rows.
            List<ProductInfo> onlyPremium = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSku().startsWith("sub_01m") || list.get(i).getSku().startsWith("sub_12m")) {
                    onlyPremium.add(list.get(i));
                }
            }

            binding.content.subscriptionList.setAdapter(new PremiumSubscriptionAdapter(onlyPremium, this));
        } else if (responseCode == 6) {
            findViewById(R.id.group_error).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_error).setOnClickListener(this::onRetryClicked);
        }
    }

    /**
     * Retry reruns the query on the billing field and hides the error group; a second code 6 shows
     * it again.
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
    public final void onSkuPurchased(String sku) {
        // Closes only this screen when a premium sku is reported; other skus are ignored.
        switch (sku) {
            case "sub_01m_premium":
            case "sub_03m_premium":
            case "sub_12m_premium":
                finish();
                break;
        }

    }

    @Override
    public final void onPurchasesUpdated(List<PurchaseInfo> list) {
        // For each premium purchase, the flag is set, the affinity's activities finish and the
        // forecast screen starts. The loading group is hidden after the loop even when the list
        // holds no premium sku.
        for (PurchaseInfo currentPurchase : list) {
            switch (currentPurchase.getSku()) {
                case "sub_01m_premium":
                case "sub_03m_premium":
                case "sub_12m_premium":
                    SubscriptionStore.getInstance().setPremiumEnabled(true);
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), WeatherForecastActivity.class));
                    break;
            }
        }

        binding.content.loadingGroup.setVisibility(View.GONE);
    }

    /**
     * A cancelled purchase leaves the screen as it was.
     */
    @Override
    public final void onPurchaseCancelled() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            billing.release();
        }

        // Passing null to removeCallbacksAndMessages removes every pending callback and message on
        // the handler. Without this, they could still run after the activity is destroyed.
        if (carousel != null && carousel.handler != null) {
            carousel.handler.removeCallbacksAndMessages(null);
        }
    }
}
