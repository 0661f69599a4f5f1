package io.lorrerel.common;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * The billing operations a store implementation provides: billing state, purchase start and
 * voiding, purchase queries, product details, and activity result and destroy hooks.
 */
public interface LorreRelBillingInterface {

    void setBilling(boolean b);

    void setAuthCode(String authCode);

    boolean isBilling();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void setPurchaseVoidedListener(@NonNull LorreRelPurchaseListener listener);

    LorreRelPurchaseDetailList getDetails();

    void getDetailsAsync(@NonNull LorreRelListener listener);

    void queryPurchases();

    void purchaseVoided(@NonNull String purchaseToken, @NonNull String orderId);

    void purchase(@NonNull String skuId, String payload, String playerId, String serverId, String characterId);

    /**
     * The overload with guildId drops guildId by default and calls the five-argument purchase. An
     * implementation must override it to use guildId.
     */
    default void purchase(@NonNull String skuId, String payload, String playerId, String serverId, String characterId, String guildId) {
        purchase(skuId, payload, playerId, serverId, characterId);
    }
}
