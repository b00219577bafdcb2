/*
 * Shows a banner ad and optional rewarded ad through Google Mobile Ads, gated by a launch counter
 * and by consent from the User Messaging Platform. The constructor counts starts in default
 * SharedPreferences. Below startThreshold it keeps the banner hidden; at or above it, it shows the
 * banner and starts the consent flow. requestConsentUpdate, showConsentFormIfRequired and
 * showConsentForm fetch consent info, show a form, and call initAndLoadAds when it closes. Consent
 * is judged by reading IABTCF strings from the same preferences. The static startCount and
 * adsRemoved fields decide which menu items appear, and watching the rewarded ad sets adsRemoved.
 */
package com.minevan.gnetwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;

public class AdManager {

    Activity activity=null;
    ConsentForm consentForm=null;
    ConsentInformation consentInfo=null;


    /**
     * Number of counted launches needed before the banner, consent flow and menu items are
     * enabled. With 2, the first two launches show no ads.
     */
    int startThreshold=2;
    int adsShownCount=0;
    int adsLimit=10;
    boolean removeAdsEnabled=false;
    boolean testMode=false;
    String testDeviceId="YOUR_TEST_DEVICE_ID";
    String testAdUnitId="YOUR_TEST_AD_UNIT_ID";
    String adUnitId="";
    /**
     * Static, so every AdManager in the process shares it. The non-counting constructor path reads
     * whatever value an earlier instance left here, or 0.
     */
    static int startCount=0;
    /**
     * Static, so it lasts for the process only. Nothing shown writes it to preferences, so a new
     * process starts with ads again.
     */
    static boolean adsRemoved=false;
    AdRequest adRequest;
    private RewardedInterstitialAd interstitialAd;

    boolean countStarts=true;
    /**
     * Set when consent info or the form cannot be obtained. While it is true, the remove-ads item
     * and the privacy form stay hidden.
     */
    boolean consentFailed=false;

    private String logTag="MainActivity";

    public Context context;

    AdView adView;

    /**
     * Checks whether position n (1-based) of a '0'/'1' string is '1'. For example, with "101", n=2
     * reads '0' and gives false, and n=3 gives true. A string shorter than n gives false, so an
     * empty string is false for every n ≥ 1. A null string or n=0 throws and lands in the catch,
     * which returns true.
     */
    private boolean hasConsentBit(String sb, int n){
        try{
            return (  sb.length()>=  n &&  sb.substring(n-1,n).equals("1"));
        }
        catch(Exception ex){
            //if exception just allow.
            return  true;
        }

    }

    /**
     * Returns the consent flag only if every listed position is '1' in sb, and false at the first
     * gap. An empty list just returns consent.
     */
    private boolean allBitsSet(List<Integer> all,String sb,boolean consent){

        try{
            for(Integer bit :all){
                if (!hasConsentBit(sb, bit))
                    return false;
            }

            return consent;
        }
        catch(Exception ex){
            //if exception just allow.
            return  true;
        }



    }

    /**
     * Passes if the positions are all set in the consent string sbc and consent is true, or if
     * consentli is true and the same positions are all set in the legitimate-interest string sbl.
     * For example, with positions {2,7}, sbc "1100000" gives cons false (position 7 is '0'). If
     * consentli is true and sbl has '1' at 2 and 7, legit is true and the method returns true.
     */
    private boolean checkVendorConsent(List<Integer> all,String sbc,String sbl,boolean consent,boolean consentli){
        try {
            boolean cons = true;
            for (Integer bit : all) {
                if (!hasConsentBit(sbc, bit)) {
                    cons = false;
                    break;
                }
            }
            boolean legit = false;

            if (consentli) {
                legit = true;
                for (Integer bit : all) {
                    if (!hasConsentBit(sbl, bit)) {
                        //exit at first failure.
                        legit = false;
                        break;
                    }
                }
            }

            // Either route is enough: consent on every position, or legitimate interest on every
            // position.
            return ((cons && consent) || legit);

        }
        catch(Exception ex){
            //if exception just allow.
            return  true;
        }


    }

    /**
     * A non-null consentInfo is reused, so a call right after requestConsentUpdate checks the
     * object that call just created. Status REQUIRED or UNKNOWN defers loading. Any other status, or an
     * exception, loads ads immediately.
     */
    void updateConsent() {
        try {
            if (consentInfo == null)
                consentInfo = UserMessagingPlatform.getConsentInformation(this.context);

            // For REQUIRED or UNKNOWN nothing is loaded here. Loading is left to the consent
            // callbacks, which call initAndLoadAds after the form closes or on the listed failure
            // cases.
            if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
                    || consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {

            }
            else {

                initAndLoadAds();

            }
        }catch(Exception ex){

            initAndLoadAds();
        }
    }

    /**
     * True only when status is OBTAINED, neither the personalized nor the non-personalized check
     * passes, and no consent step has failed. A null consentInfo throws inside the try and gives
     * false.
     */
    boolean shouldShowPrivacyForm(){
        try {
            if(hasConsentStatus()
                    && consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
                    && !hasPersonalizedConsent()
                    && !hasNonPersonalizedConsent() &&
                    !consentFailed
            ){
                return true;
            }
        }catch(Exception ex){

        }

        return false;
    }

    /**
     * If the consent checks throw, msg stays empty and the dialog shows only the question. YES
     * opens the consent form again through showConsentForm.
     */
    void showPreferencesDialog(){
        String msg="";

        try{
            msg="Current ads preferences:\nShow Personalized Ads: " + String.valueOf(hasPersonalizedConsent()).toUpperCase()+
                    "\nShow Non Personalized Ads: " + String.valueOf(hasNonPersonalizedConsent()).toUpperCase();
        }
        catch(Exception ex){

        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(msg+"\n\nDo you want to edit your ads preferences?")
                    .setCancelable(false)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            showConsentForm();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }catch(Exception ex ){

        }
    }


    void pauseAdView(){
        try{
            adView.destroy();
        }
        catch(Exception ex){

        }
    }

    void resumeAdView(){
        try{
            adView.pause();
        }
        catch(Exception ex){

        }
    }


    /**
     * Once adsRemoved is set, every call hides and destroys the banner. Otherwise only a visible
     * banner gets the adView.resume() call.
     */
    void refreshAdVisibility(){
        try{
            if(!adsRemoved) {
                if (this.adView.getVisibility() == View.VISIBLE) {


                    adView.resume();
                }
            }
            else{
                adView.setVisibility(View.GONE);
                adView.destroy();
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Runs three steps, each in its own try, so a failure in test setup or initialization still
     * lets the banner request run. Every call builds a fresh AdRequest and stores it in adRequest.
     */
    void initAndLoadAds(){

        try {

            // In test mode, registers testDeviceId as a test device before initialization and the
            // banner load.
            if (testMode) {

                Toast.makeText(this.context, "Test device", Toast.LENGTH_SHORT).show();
                List<String> testDeviceIds = Arrays.asList(testDeviceId);
                MobileAds.setRequestConfiguration(
                        MobileAds.getRequestConfiguration().toBuilder()
                                .setTestDeviceIds(testDeviceIds)
                                .build());
            }

        }catch(Exception ex){

        }
        // The completion listener is empty, so the banner request below does not wait for
        // initialization to finish.
        try {
            MobileAds.initialize(this.context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }catch(Exception ex){

        }
        try {


            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }catch(Exception ex){

        }

    }

    /**
     * Same banner request as the last step of initAndLoadAds, without test setup or
     * MobileAds.initialize.
     */
    void loadBanner(){
        try {
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        catch(Exception ex){

        }
    }

    /**
     * YES loads and shows the rewarded ad. rewardListener sets adsRemoved only when the user earns
     * the reward, not when they press YES.
     */
    void showRemoveAdsDialog(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage("REMOVE ADS?\n\nYou will see an ad and after this all ads will be removed for this app session. Do you want to remove ads?")
                    .setCancelable(true)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            //ADS removal after view of Admob Ad
                            try {
                                showInterstitialAd();
                            }
                            catch (Exception ex){

                            }
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }catch(Exception ex){

        }
    }

    /**
     * Unlike showConsentFormIfRequired, this path shows the form whatever the current status, so
     * the user can revisit a choice already made.
     */
    void showConsentForm(){

        // The banner is destroyed and hidden before the form opens. The dismissal callback makes
        // it visible again and calls initAndLoadAds.
        try {
            this.adView.destroy();
            this.adView.setVisibility(View.GONE);
        }
        catch(Exception ex){

        }


        try {
            ConsentRequestParameters params =
                    new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();

            // Fetches consentInfo again and replaces the field, so the callbacks below read the
            // object from this request.
            consentInfo = UserMessagingPlatform.getConsentInformation(this.context);


            consentInfo.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    // Without an available form, consentFailed is set, so shouldShowRemoveAdsItem
                    // and shouldShowPrivacyForm return false from then on.
                    if (AdManager.this.consentInfo.isConsentFormAvailable()) {
                        UserMessagingPlatform.loadConsentForm(
                                AdManager.this.context,

                                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                                    @Override
                                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                        AdManager.this.consentForm = consentForm;
                                        AdManager.this.consentForm.show(activity,
                                                new ConsentForm.OnConsentFormDismissedListener() {
                                                    @Override
                                                    public void onConsentFormDismissed(FormError formError) {
                                                        // Consent has been gathered.

                                                        try{
                                                            AdManager.this.adView.setVisibility(View.VISIBLE);
                                                        }
                                                        catch(Exception ex){

                                                        }
                                                        String msg="Personalized Ads: " + String.valueOf(AdManager.this.hasPersonalizedConsent()).toUpperCase() +
                                                                "\nNon Personalized Ads: " + String.valueOf(AdManager.this.hasNonPersonalizedConsent()).toUpperCase();

                                                        // When both checks fail, the toast shows an opt-out
                                                        // notice instead of the two flags. Ads are still
                                                        // requested on the next line.
                                                        if(!AdManager.this.hasPersonalizedConsent()&& !AdManager.this.hasNonPersonalizedConsent()) {
                                                            msg="You opted out of all ads. Some app features might not work.";
                                                        }

                                                        Toast.makeText(AdManager.this.context,msg, Toast.LENGTH_LONG).show();
                                                        AdManager.this.initAndLoadAds();
                                                    }
                                                });
                                    }
                                },


                                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                                    @Override
                                    public void onConsentFormLoadFailure(FormError formError) {
                                        // Handle the error.

                                        try {
                                            Toast.makeText(AdManager.this.context, "ConsentFormLoadFailure:" + formError.getMessage(), Toast.LENGTH_LONG).show();

                                        }catch(Exception ex){

                                        }

                                    }
                                });
                    } else {
                        // Consent form not available.
                        AdManager.this.consentFailed = true;

                        try {
                            Toast.makeText(AdManager.this.context, "Form not available.", Toast.LENGTH_LONG).show();

                        }catch(Exception ex){

                        }

                    }
                }
            },

                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {

                            // Consent info update failed.


                            AdManager.this.consentFailed = true;

                            // Update failure also sets consentFailed first, so the menu hides the
                            // remove-ads item even if the toast throws.
                            try {

                                Toast.makeText(AdManager.this.context, "ConsentInfoUpdateFailure:" + formError.getMessage(), Toast.LENGTH_LONG).show();

                            }catch(Exception ex){

                            }
                        }
                    });

        }
        catch(Exception ex){

        }
    }


    /**
     * Each item is handled in its own try, so a missing preferences item does not stop the
     * remove-ads item from being updated.
     */
    void updateMenu(Menu m){
        try {

            // The preferences item shows only after enough starts, with a configured ad unit, and
            // before ads are removed. For example, startCount 1 with threshold 2 hides it.
            if (startCount < startThreshold || !removeAdsEnabled || adsRemoved) {
                m.findItem(R.id.action_preferences).setVisible(false);
            } else m.findItem(R.id.action_preferences).setVisible(true);

        }catch(Exception ex){

        }

        try {
            if (shouldShowRemoveAdsItem()) {
                m.findItem(R.id.action_remove_ads).setVisible(true);
            } else m.findItem(R.id.action_remove_ads).setVisible(false);
        }catch(Exception ex){

        }
    }

    /**
     * Replaces consentInfo with a fresh object and asks for an update. The outcome decides whether
     * a form is shown or ads are loaded.
     */
    void requestConsentUpdate(){
        try {
            ConsentRequestParameters params =
                    new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();

            consentInfo = UserMessagingPlatform.getConsentInformation(this.context);


            consentInfo.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    try {
                        // With a form available, showConsentFormIfRequired loads it and shows it
                        // only for REQUIRED status.
                        if (AdManager.this.consentInfo.isConsentFormAvailable()) {

                            AdManager.this.showConsentFormIfRequired();
                        } else {
                            // Without a form, ads load only for UNKNOWN status. Other statuses are
                            // handled through the separate updateConsent call.
                            AdManager.this.consentFailed = true;
                            if (AdManager.this.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) AdManager.this.initAndLoadAds();
                        }
                    }
                    catch(Exception ex){

                    }
                }
            },

                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {

                            try {

                                AdManager.this.consentFailed = true;

                                // On failure, ads still load when the error code is
                                // INVALID_OPERATION. For any other code nothing loads here.
                                if (formError.getErrorCode() == FormError.ErrorCode.INVALID_OPERATION) {
                                    AdManager.this.initAndLoadAds();
                                }
                            }
                            catch(Exception ex){

                            }
                        }
                    });

        }
        catch(Exception ex){

        }
    }

    /**
     * Reads the four IABTCF strings from default preferences, with an empty default for each. If
     * they are absent, every bit check is false and so is the result. Position 755 in the vendor
     * strings supplies the two vendor flags.
     */
    boolean hasNonPersonalizedConsent(){
        try {

            SharedPreferences prefs_default = PreferenceManager.getDefaultSharedPreferences(this.context);
            String purposeConsents = prefs_default.getString("IABTCF_PurposeConsents", "");
            String vendorConsents = prefs_default.getString("IABTCF_VendorConsents", "");
            String vendorInterests = (prefs_default.getString("IABTCF_VendorLegitimateInterests", ""));
            String purposeInterests = (prefs_default.getString("IABTCF_PurposeLegitimateInterests", ""));

            boolean vendorConsent = hasConsentBit(vendorConsents, 755);
            boolean vendorInterest = hasConsentBit(vendorInterests, 755);
            boolean allpass = true;

            // The first gate needs position 1 in purpose consents plus the vendor consent bit.
            allpass = allBitsSet(Arrays.asList(1), purposeConsents, vendorConsent);

            // The second gate runs only if the first passed. It needs positions 2, 7, 9 and 10
            // through either consent or legitimate interest.
            if (allpass) {
                allpass = checkVendorConsent(Arrays.asList(2, 7, 9, 10), purposeConsents, purposeInterests, vendorConsent, vendorInterest);
            }

            return allpass;

        }
        catch(Exception ex ){
            // A thrown exception counts as consent.
            return true;
        }
    }

    /**
     * Same as hasNonPersonalizedConsent except the first gate needs positions 1, 3 and 4. So when
     * this passes, hasNonPersonalizedConsent passes too for the same strings.
     */
    boolean hasPersonalizedConsent(){
        try {

            SharedPreferences prefs_default = PreferenceManager.getDefaultSharedPreferences(this.context);
            String purposeConsents = prefs_default.getString("IABTCF_PurposeConsents", "");
            String vendorConsents = prefs_default.getString("IABTCF_VendorConsents", "");
            String vendorInterests = (prefs_default.getString("IABTCF_VendorLegitimateInterests", ""));
            String purposeInterests = (prefs_default.getString("IABTCF_PurposeLegitimateInterests", ""));

            boolean vendorConsent = hasConsentBit(vendorConsents, 755);
            boolean vendorInterest = hasConsentBit(vendorInterests, 755);
            boolean allpass = true;

            allpass = allBitsSet(Arrays.asList(1, 3, 4), purposeConsents, vendorConsent);

            if (allpass) {
                allpass = checkVendorConsent(Arrays.asList(2, 7, 9, 10), purposeConsents, purposeInterests, vendorConsent, vendorInterest);
            }


            return allpass;
        }
        catch(Exception ex ){
            return true;
        }

    }

    /**
     * True for REQUIRED or OBTAINED. Null consentInfo throws and gives false, so before any
     * consent request this returns false.
     */
    boolean hasConsentStatus(){
        try {
            return  (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED|| consentInfo.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED);
        }
        catch(Exception ex ){
            return false;
        }
    }

    /**
     * consentInfo must already be set. This method has no try block, and the callback reads
     * consentInfo without a null check. The form is shown only when status is REQUIRED.
     */
    public void showConsentFormIfRequired(){


        UserMessagingPlatform.loadConsentForm(this.context,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        AdManager.this.consentForm = consentForm;
                        // Only REQUIRED shows the form. For every other status the loaded form is
                        // stored but not shown, and no ads are loaded from this callback.
                        if(AdManager.this.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED){
                            Toast.makeText(AdManager.this.context, "Please select ads preferences.", Toast.LENGTH_LONG).show();
                            AdManager.this.consentForm.show(activity,

                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {


                                            try {
                                                if(!AdManager.this.hasPersonalizedConsent() && !AdManager.this.hasNonPersonalizedConsent()){
                                                    Toast.makeText(AdManager.this.context, "You opted out of all ads. Some app features might not work.", Toast.LENGTH_LONG).show();

                                                }
                                            }
                                            catch(Exception ex){

                                            }
                                            // Runs after the opt-out check whatever the user
                                            // chose, so ads are requested even when the user opted
                                            // out of both kinds.
                                            AdManager.this.initAndLoadAds();
                                        }
                                    }

                            );
                        }
                        else if(AdManager.this.consentInfo.getConsentStatus()==ConsentInformation.ConsentStatus.NOT_REQUIRED||
                                AdManager.this.consentInfo.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED){

                        }
                        else  {
                            AdManager.this.consentInfo.getConsentStatus();

                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {

                    }
                });
    }

    /**
     * In test mode, adUnitId is overwritten with testAdUnitId, and it stays that way for later
     * calls. The ad is shown as soon as it loads. A load failure leaves interstitialAd null and
     * shows nothing.
     */
    public void showInterstitialAd() {

        if (testMode)
            adUnitId = testAdUnitId;
        RewardedInterstitialAd.load(this.context,adUnitId, new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        AdManager.this.interstitialAd = null;

                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd loadedAd) {
                        showLoadedAd(loadedAd);
                    }
                    public void showLoadedAd(RewardedInterstitialAd ad) {


                        // interstitialAd holds the ad only while it is on screen. Dismissal or a
                        // show failure resets it to null.
                        AdManager.this.interstitialAd = ad;
                        AdManager.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(AdManager.this.logTag, "Ad dismissed fullscreen content.");
                                AdManager.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.e(AdManager.this.logTag, "Ad failed to show fullscreen content.");
                                AdManager.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(AdManager.this.logTag, "Ad showed fullscreen content.");
                            }
                        });

                       // rewardListener is the shared field below, and it sets adsRemoved when the
                       // reward is earned.
                       AdManager.this.interstitialAd.show(AdManager.this.activity, rewardListener);

                    }
                });

    }

    /**
     * All five conditions must hold. For example, after ads are removed, or after a consent
     * failure, the item disappears even with enough starts.
     */
    boolean shouldShowRemoveAdsItem(){
        return (startCount>=startThreshold && removeAdsEnabled && !adsRemoved && hasConsentStatus() && !consentFailed);
    }

    OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // Handle the reward.
            Toast.makeText(AdManager.this.context, "Ads will be hidden. You can return to app now.", Toast.LENGTH_LONG).show();
            // Setting the static flag makes later refreshAdVisibility calls hide and destroy the
            // banner, and updateMenu hide both items.
            AdManager.this.adsRemoved=true;
        }
    };


    /**
     * ctx must be an Activity: the cast is outside any try, so another Context type throws from
     * the constructor.
     */
    public AdManager(Context ctx,boolean countSt,String unitId) {
        this.context=ctx;
        countStarts=countSt;
        adUnitId=unitId;
        // activity is passed to consent requests, form display and the rewarded ad, so it must
        // stay the same Activity that owns R.id.adView.
        this.activity = (Activity)ctx;

        try {
            this.adView = (AdView)activity.findViewById(R.id.adView);
        }
        catch(Exception ex){

        }




        try {
            // Every listener callback is empty. The listener is attached but reacts to no banner
            // event.
            this.adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                }

                @Override
                public void onAdOpened() {

                }


                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdClosed() {

                }
            });


        }
        catch(Exception ex){

        }

        if (countStarts) {

            try{
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The stored count goes up by one per start and stops at startThreshold. With
                // threshold 2: first start reads 0 and stores 1, second reads 1 and stores 2, and
                // from the third start on it reads 2, so ads are enabled.
                startCount = prefs.getInt("numstartwithoutads", 0);
                if (startCount < startThreshold)
                    prefs.edit().putInt("numstartwithoutads", startCount + 1).commit();
            }
            catch(Exception ex){

            }

            try {
                if (startCount >= startThreshold) {
                    adView.setVisibility(View.VISIBLE);

                    // The remove-ads option needs a non-empty unit id for the rewarded ad.
                    if (!adUnitId.equals(""))
                        removeAdsEnabled = true;

                    // Order matters: requestConsentUpdate sets consentInfo first, so updateConsent
                    // reuses it. If it loads ads immediately, that happens before the async update
                    // callback runs.
                    requestConsentUpdate();
                    updateConsent();
                } else {

                    // Below the threshold the banner stays hidden, and a consent update is
                    // requested with empty callbacks, so nothing is shown or loaded.
                    adView.setVisibility(View.GONE);

                    ConsentRequestParameters params =
                            new ConsentRequestParameters.Builder()
                                    .setTagForUnderAgeOfConsent(false)
                                    .build();

                    consentInfo = UserMessagingPlatform.getConsentInformation(ctx);

                    consentInfo.requestConsentInfoUpdate(activity,
                            params,
                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                @Override
                                public void onConsentInfoUpdateSuccess() {

                                    if (AdManager.this.consentInfo.isConsentFormAvailable()) {
                                    }
                                    else {
                                    }
                                }
                            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                @Override
                                public void onConsentInfoUpdateFailure(FormError formError) {


                                }
                            });
                }
            }
            catch(Exception ex){

            }
        }
        else{
            // Without counting, the file is not read: the static startCount from an earlier
            // instance decides, and its default 0 hides the banner.
            if(startCount<startThreshold) adView.setVisibility(View.GONE);
            else loadBanner();
        }

    }



}
