/*
 * Connects the billing client, turns store purchase updates into server verification requests, and
 * starts, restores or upgrades subscriptions. setupInAppPurchasesClient must run first: it stores
 * the client on the application object, which every other method reads, and installs the listener
 * that sends each new purchase to handleNewPurchase. Billing callbacks report back by posting
 * OnBillingClientReady or OnVerificationStarted events through BaseApplication.postOnMain. Each
 * flow here queries the user's subscription purchases, then acts on the result. That action is
 * verifying unacknowledged purchases, acknowledging one by order ID, blocking or upgrading a
 * purchase, or collecting acknowledged receipts for a restore. The remaining static helpers show
 * the matching dialogs, the success screen, a help email and the store's subscription page.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.services.auth.VerifyPurchaseService;
import com.zenririx.android.zenririx.ui.login.SubscriptionSuccessActivity;
import com.zenririx.android.zenririx.ui.menu.SettingsFragment;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchase {

    /**
     * Request code for startActivityForResult in showSubscriptionSuccessScreen.
     */
    public static final int ACTIVITY_SUCCESS = 555;
    /**
     * Dialog identifiers passed as the first argument to the choice dialog's showDialog; both
     * error dialogs share DIALOG_ERROR.
     */
    public static final int DIALOG_ERROR = 556;
    public static final int DIALOG_RESTORE = 558;

    public static final int DIALOG_RESTORE_SUCCESS = 557;


    //==============================================================================================
    // Connection
    //==============================================================================================

    public static void setupInAppPurchasesClient(final Context context) {
        // Replaces any earlier client on the application object, so calling this again drops the
        // old client reference. The purchase listener is bound to the given context.
        BaseApplication.getInstance().billingClient = BillingClient.newBuilder(context)
                .setListener(getPurchaseListener(context))
                .enablePendingPurchases()
                .build();

        // Connection is asynchronous; isReady checks in the other methods guard against calls made
        // before this callback reports OK.
        BaseApplication.getInstance().billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On success an OnBillingClientReady with a null error is posted; on failure its
                // error is "code: debug message", e.g. response code 3 with debug message "x"
                // gives "3: x".
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Client ready in background
                    OnBillingClientReady billingClientReady = new OnBillingClientReady();
                    BaseApplication.postOnMain(billingClientReady);

                    // Once connected, picks up subscriptions bought earlier but not yet
                    // acknowledged, so they go through verification again.
                    handleNotAcknowledgedPurchases(context);

                } else {
                    // Client failed to set up
                    OnBillingClientReady error = new OnBillingClientReady();
                    error.error = billingResult.getResponseCode() + ": " + billingResult.getDebugMessage();
                    BaseApplication.postOnMain(error);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    //==============================================================================================
    // Purchases
    //==============================================================================================

    public static PurchasesUpdatedListener getPurchaseListener(final Context context) {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // A non-OK result, such as a cancelled purchase, or a null list is ignored here
                // without posting any event.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {

                    // New purchases updated
                    for (Purchase purchase : purchases) {
                        handleNewPurchase(context, purchase);
                    }
                }
            }
        };
    }


    /**
     * Event classes posted through BaseApplication.postOnMain. OnBillingClientReady carries a null
     * error on success.
     */
    public static class OnVerificationStarted {}
    public static class OnBillingClientReady {
        public String error;
    }


    /**
     * Sends the purchase's original JSON as the receipt to VerifyPurchaseService, then posts
     * OnVerificationStarted so the UI can react. Acknowledgement is done separately through
     * markAsAcknowledged.
     */
    public static void handleNewPurchase(Context context, Purchase purchase) {
        String receipt = purchase.getOriginalJson();
        VerifyPurchaseService.verifyPurchase(context, receipt);
        BaseApplication.postOnMain(new OnVerificationStarted());
    }


    public static void handleNotAcknowledgedPurchases(final Context context) {
        // Does nothing if the client is not connected yet; setupInAppPurchasesClient calls this
        // again once setup succeeds.
        if (BaseApplication.getInstance().billingClient.isReady()) {

            BaseApplication.getInstance().billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<Purchase> purchases) {

                            for (Purchase purchase : purchases) {
                                // Only purchased, unacknowledged subscriptions are sent; pending
                                // purchases and ones already acknowledged are skipped.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && !purchase.isAcknowledged()) {

                                    handleNewPurchase(context, purchase);
                                }
                            }

                        }
                    }
            );
        }
    }


    /**
     * Looks the purchase up again by order ID, because acknowledging needs its purchase token.
     * Every subscription purchase whose order ID matches is acknowledged; no match means nothing
     * happens.
     */
    public static void markAsAcknowledged(@NonNull final String orderId) {
        BaseApplication.getInstance().billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> purchases) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getOrderId().equals(orderId)) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                BaseApplication.getInstance().billingClient
                                        .acknowledgePurchase(acknowledgePurchaseParams,
                                                new AcknowledgePurchaseResponseListener() {
                                                    @Override
                                                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                                                    }
                                                });
                            }
                        }
                    }
                }
        );
    }


    /**
     * Builds purchase flow parameters from the product's first subscription offer. It then checks
     * existing subscriptions to choose between blocking the purchase, upgrading from standard, or
     * buying fresh.
     */
    public static void launchBuyFlow(final BaseActivity context, final ProductDetails sku) {
        String offerToken = sku.getSubscriptionOfferDetails().get(0).getOfferToken();

        ImmutableList productDetailsParamsList = ImmutableList.from(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(sku)
                        .setOfferToken(offerToken)
                        .build()
        );

        final BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
        // The same builder is changed later inside the query callback, when an upgrade is found,
        // before launchBillingFlow builds it.
        flowParams.setProductDetailsParamsList(productDetailsParamsList);


        // Tag new purchase with the logged user's ID
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            // The user ID is turned into a string and attached as the account ID, so the purchase
            // record can be matched to the logged user.
            String userId = "" + BaseApplication.getInstance().getLoggedUser().id;
            flowParams.setObfuscatedAccountId(userId);
        }


        BaseApplication.getInstance().billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> purchases) {
                        // With no existing purchases the loop is skipped and the flow launches as
                        // a new purchase. Any existing purchase blocks buying a product other than
                        // club.
                        for (Purchase purchase : purchases) {
                            // Buying club: an existing club purchase blocks it, and an existing
                            // standard purchase turns this into an upgrade. If several purchases
                            // match, the last standard one sets the replacement parameters.
                            if (sku.getProductId().equals("inapp_club_28days_2022")) {
                                if (purchase.getProducts().contains("sk.npress.zenririx.sk.android.zenririx.inapp.club")) {
                                    // If user already has club, do not allow renew
                                    showUserAlreadyHasSubscriptionDialog(context);
                                    return;

                                } else if (purchase.getProducts().contains("inapp_standard_28days_2022")
                                        || purchase.getProducts().contains("sk.npress.zenririx.sk.android.zenririx.inapp.standard")) {

                                    // User upgrading from standard to club
                                    BillingFlowParams.SubscriptionUpdateParams params =
                                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE)
                                                    .setOldPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    // CHARGE_PRORATED_PRICE replaces the old standard
                                    // subscription, found by its purchase token, and charges the
                                    // price difference for the rest of the current period.
                                    flowParams.setSubscriptionUpdateParams(params);
                                }

                            } else {
                                // If user already has a subscription, do not allow another one
                                showUserAlreadyHasSubscriptionDialog(context);
                                return;
                            }
                        }

                        // No already running subscription found, so create new
                        BaseApplication.getInstance().billingClient
                                .launchBillingFlow(context, flowParams.build());

                    }
                }
        );

    }


    /**
     * The query callback may not be on the UI thread, so the dialog is shown through
     * runOnUiThread. It uses DIALOG_RESTORE, which lets the user restore the subscription they
     * already have.
     */
    private static void showUserAlreadyHasSubscriptionDialog(final BaseActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getChoiceDialog().showDialog(
                        DIALOG_RESTORE,
                        activity.getString(R.string.subscription_renew_dialog_title),
                        activity.getString(R.string.subscription_renew_dialog_message),
                        activity.getString(R.string.settings_other_renew_sub),
                        true
                );
            }
        });
    }


    public static void handleSubscriptionRestore(final BaseActivity context) {
        // If the client is not ready, nothing happens and no progress dialog or message is shown.
        if (BaseApplication.getInstance().billingClient.isReady()) {
            context.showProgressDialog();
            BaseApplication.getInstance().billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<Purchase> purchases) {

                            final List<String> receipts = new ArrayList<>();
                            for (Purchase purchase : purchases) {
                                // Collects the opposite set from handleNotAcknowledgedPurchases:
                                // only purchased subscriptions that were already acknowledged
                                // count as restorable.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && purchase.isAcknowledged()) {

                                    receipts.add(purchase.getOriginalJson());
                                }
                            }

                            // When receipts exist, the progress dialog is left showing while
                            // verifyRestoration runs. It is hidden here only when nothing is
                            // restorable, which shows a toast instead.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!receipts.isEmpty()) {
                                        VerifyPurchaseService.verifyRestoration(context, receipts);

                                    } else {
                                        context.hideProgressDialog();
                                        Toast.makeText(context, R.string.subscription_restore_no_purchases, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });


                        }
                    }
            );
        }
    }


    /**
     * The title names the subscription through getSubName. The message is the error-message prefix
     * followed by the error text, the same prefix that openSubscriptionHelp later removes.
     */
    public static void showSubscriptionErrorDialog(@NonNull BaseActivity activity, @Nullable String error, @NonNull String subType) {
        String title = activity.getString(R.string.subscription_buy_error_title, getSubName(activity, subType));
        String message = activity.getString(R.string.subscription_buy_error_message) + error;
        String neutral = activity.getString(R.string._close);
        String positive = activity.getString(R.string.subscription_buy_error_helpdesk);
        activity.getChoiceDialog().showDialog(DIALOG_ERROR, title, message, positive, neutral, true);
    }

    public static void showSubscriptionRestoreErrorDialog(@NonNull BaseActivity activity, @Nullable String error) {
        String title = activity.getString(R.string.subscription_restore_error_title);
        String message = activity.getString(R.string.subscription_restore_error_message) + error;
        String neutral = activity.getString(R.string._close);
        String positive = activity.getString(R.string.subscription_buy_error_helpdesk);
        activity.getChoiceDialog().showDialog(DIALOG_ERROR, title, message, positive, neutral, true);
    }

    /**
     * Shows a title and one button label with no message body.
     */
    public static void showSubscriptionRestoreSuccess(@NonNull BaseActivity activity) {
        String title = activity.getString(R.string.subscription_restore_success_title);
        String neutral = activity.getString(R.string._close);
        activity.getChoiceDialog().showDialog(DIALOG_RESTORE_SUCCESS, title, null, neutral, false);
    }

    public static void showSubscriptionSuccessScreen(@NonNull BaseActivity activity) {
        activity.startActivityForResult(SubscriptionSuccessActivity.getIntent(activity), ACTIVITY_SUCCESS);
    }


    /**
     * Only the standard product ID maps to the standard name; any other ID, including unknown
     * ones, gets the club name.
     */
    private static String getSubName(Context context, String subscriptionId) {
        if (subscriptionId.equals("inapp_standard_28days_2022")) {
            return context.getString(R.string.subscription_type_standard);
        }
        return context.getString(R.string.subscription_type_club);
    }


    public static void openSubscriptionHelp(@NonNull BaseActivity activity, @NonNull String error) {
        // Removes the buy-error prefix that showSubscriptionErrorDialog adds, so the email body
        // has a fixed prefix followed only by the error text.
        String message = "Chyba pri aktivacii predplatneho: "
                + error.replace(activity.getString(R.string.subscription_buy_error_message), "");

        SettingsFragment.sendHelpEmail(activity, activity.getString(R.string.settings_other_help_email_subject),
                "help@newsdesk.example", null, message);
    }


    public static void showSubscriptionsInGooglePlay(Context context) {
        UrlOpener.openRegularUrlInBrowser(context, "https://play.google.com/store/account/subscriptions?package=sk.zenririx.zenririx");
    }
}
