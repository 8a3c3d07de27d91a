/*
 * Runs phone sign-in by SMS code for a screen bound to this view model. requestCode sends the
 * phone number and the stored chain code, and a successful reply starts a retry countdown shown
 * through timerText and timerFinished. The code reaches otpCode either from OtpReceiver or from
 * the view writing into it, and confirmPhone sends it. The confirmation reply stores a token and
 * then either publishes an account list, whose chosen entry goes through selectAccount, or saves
 * the profile and sets personalDataAllowed. Each request sets isLoading, each callback clears it,
 * and failures go to errorMessage.
 */
package auth.ui;

import android.app.Application;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;

import api.AppUtils;
import api.JsonUtilsKt;

import api2.ApiEndpoint;
import api2.ApiRequest;

import navigation.NavigationScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.AddUserToToken;
import ru.galvofen.corporate.trainer.core.model.entities.AddUserToTokenRequestObject;
import ru.galvofen.corporate.trainer.core.model.entities.Auth;
import ru.galvofen.corporate.trainer.core.model.entities.AuthRequest;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.PhoneConfirmation;
import ru.galvofen.corporate.trainer.core.model.entities.PhoneConfirmationRequestObject;
import ru.galvofen.corporate.trainer.core.model.entities.SimpleData;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import sms.OtpReceiver;

public final class PhoneConfirmViewModel extends AndroidViewModel implements OtpReceiver.Listener {
    /**
     * Set to true before each request and back to false in every success and error callback;
     * confirmPhone and selectAccount return early while it is true, but requestCode does not check
     * it.
     */
    private final ObservableBoolean isLoading;
    private final String initialPhone;
    /**
     * Written by onOtpReceived and through getOtpCode, and reset to "" when confirmation fails.
     */
    private final MutableLiveData<String> otpCode;
    private final OtpReceiver smsReceiver;
    /**
     * A non-empty list from the confirmation reply means the user must pick an account before
     * going on.
     */
    private final MutableLiveData<ArrayList<SimpleData>> userList;
    private final MutableLiveData<Boolean> personalDataAllowed;
    private final MutableLiveData<String> timerText;
    private final MutableLiveData<Boolean> canRequestCode;
    /**
     * Starts true, goes false when a countdown starts, and goes true again in that countdown's
     * onFinish.
     */
    private final ObservableBoolean timerFinished;
    private final MutableLiveData<String> errorMessage;
    private final MutableLiveData<Boolean> finished;
    private final MutableLiveData<NavigationScreen> chainState;
    private final MutableLiveData<String> phone;
    /**
     * Null until the first sign-in reply that carries a retry time.
     */
    private CountDownTimer countdown;

    public PhoneConfirmViewModel(Application application, String phone) {
        super(application);
        // Fails fast on a null application; phone is not checked and may be null, in which case
        // requestCode sends nothing.
        Intrinsics.checkNotNullParameter(application, "application");
        this.initialPhone = phone;
        this.smsReceiver = new OtpReceiver();
        this.isLoading = new ObservableBoolean(false);
        this.otpCode = new MutableLiveData<String>();
        this.phone = new MutableLiveData<String>();
        this.personalDataAllowed = new MutableLiveData<Boolean>();
        this.canRequestCode = new MutableLiveData<Boolean>();
        this.errorMessage = new MutableLiveData<String>();
        this.userList = new MutableLiveData<ArrayList<SimpleData>>();
        this.timerText = new MutableLiveData<String>();
        this.chainState = new MutableLiveData<NavigationScreen>();
        this.finished = new MutableLiveData<Boolean>();
        this.timerFinished = new ObservableBoolean(true);
        this.phone.setValue(phone);
        this.canRequestCode.setValue(true);
        this.smsReceiver.setListener(this);
        // The receiver lives as long as this view model: a code retrieved from an SMS fills otpCode.
        application.registerReceiver(this.smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        // Play services hands the next SMS with the code (for five minutes) to that receiver.
        SmsRetriever.getClient(application).startSmsRetriever();
    }

    @Override
    protected void onCleared() {
        // Pairs with the registration in the constructor; cancelling the timer stops its callbacks
        // from writing into this cleared view model.
        getApplication().unregisterReceiver(this.smsReceiver);
        if (this.countdown != null) {
            this.countdown.cancel();
        }
    }

    /**
     * Re-enables code requests; a countdown starts only when the reply carries a retry time, e.g.
     * 60 runs for 60,000 ms and shows about "01:00" down to "00:00".
     */
    private static final void onSignInSuccess(PhoneConfirmViewModel phoneConfirmViewModel, Auth response) {
       phoneConfirmViewModel.isLoading.set(false);
        phoneConfirmViewModel.canRequestCode.setValue(true);
        // intValue drops any fraction, so 90.7 becomes a 90-second countdown.
        Number retryTime = response.getRetryTime();
        if (retryTime != null)
             phoneConfirmViewModel.startCountdown(retryTime.intValue());

    }

    /**
     * canRequestCode is left as it was, and the Volley message may be null, which clears the shown
     * error.
     */
    private static final void onSignInError(PhoneConfirmViewModel phoneConfirmViewModel, VolleyError it) {
         phoneConfirmViewModel.isLoading.set(false);
         phoneConfirmViewModel.errorMessage.setValue(it.getMessage());
    }

    private final void startCountdown(int seconds) {
         this.timerFinished.set(false);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // The remaining time is formatted as a duration, so it must not be shifted by the local offset
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The int multiplication overflows above 2,147,483 seconds. Minutes wrap after an hour, so
        // 3700 seconds first shows "01:40".
        // A new countdown replaces the running one.
        if (this.countdown != null) {
            this.countdown.cancel();
        }
        this.countdown = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onFinish() {
                // timerText keeps the last value written by onTick.
                PhoneConfirmViewModel.this.getTimerFinished().set(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are read as a time after the epoch, so formatting
                // them in UTC gives minutes and seconds left; 59,400 ms shows "00:59" because
                // seconds are truncated.
                Date newDate = new Date(millisUntilFinished);
                PhoneConfirmViewModel.this.timerText.setValue(simpleDateFormat.format(newDate));
            }
        }.start();
    }

    /**
     * Replaces the stored token with the one returned for the chosen account and saves its profile
     * before signalling that the flow can continue.
     */
    private static final void onAddUserSuccess(PhoneConfirmViewModel phoneConfirmViewModel, AddUserToToken addUserToToken) {
        phoneConfirmViewModel.isLoading.set(false);
        AppUtils.setTokenKey(addUserToToken.getToken());
        addUserToToken.getUserProfile().save();
        phoneConfirmViewModel.personalDataAllowed.setValue(true);
    }

    /**
     * Only logged: errorMessage is not set, so the view sees just the loading state end.
     */
    private static final void onAddUserError(PhoneConfirmViewModel phoneConfirmViewModel, VolleyError it) {
        phoneConfirmViewModel.isLoading.set(false);
        Log.e("AccSelectVM", "Response error: " + it.getMessage());
    }

    /**
     * The token is stored in both branches; a null or empty user list means the reply's own
     * profile is saved and used directly.
     */
    private static final void onPhoneConfirmed(PhoneConfirmViewModel receiver, PhoneConfirmation response) {
        Log.e("PhoneConfirmVM", "Response object received");
        receiver.isLoading.set(false);
        AppUtils.setTokenKey(response.getToken());
        if (response.getUserList() != null && response.getUserList().size() > 0) {
            receiver.userList.setValue(response.getUserList());
        } else {
            response.getUserProfile().save();
            Log.e("PhoneConfirmVM", "Can update personal data: " + response.getUserProfile().getCanUpdatePersonalData());
            receiver.personalDataAllowed.setValue(true);
        }
    }

    /**
     * Clearing otpCode means the code must be typed or retrieved again before confirmPhone will
     * send.
     */
    private static final void onPhoneConfirmError(PhoneConfirmViewModel receiver, VolleyError it) {
        receiver.isLoading.set(false);
        receiver.otpCode.setValue("");
        receiver.errorMessage.setValue(it.getMessage());
    }

    public final LiveData<Boolean> getPersonalDataAllowed() {
        return personalDataAllowed;
    }

    public final LiveData<Boolean> getCanRequestCode() {
        return canRequestCode;
    }

    public final LiveData<String> getTimerText() {
        return timerText;
    }

    public final LiveData<ArrayList<SimpleData>> getUserList() {
        return userList;
    }

    public final ObservableBoolean getLoading() {
        return isLoading;
    }

    /**
     * Resets the result values so an observer that subscribes again sees no earlier outcome;
     * phone, otpCode and the timer are untouched.
     */
    public final void clearState() {
        chainState.setValue(null);
        personalDataAllowed.setValue(false);
        userList.setValue(null);
        errorMessage.setValue(null);
    }

    /**
     * Does nothing, with no error shown, when the phone is null or empty after cleaning or when no
     * chain with a code is stored.
     */
    public final void requestCode(View view) {
        Chain chain = Chain.Companion.load();
        Integer chainCode = chain == null ? null : chain.getCode();
        String phoneValue = getPhone().getValue();
        String cleanPhone = phoneValue == null ? null : JsonUtilsKt.removeNonDigits(phoneValue);
        // If removeNonDigits leaves "79001234567", the request is sent with "+79001234567".
        if (cleanPhone != null && !cleanPhone.startsWith("+")) cleanPhone = "+" + cleanPhone;
        if (!(cleanPhone == null || cleanPhone.length() == 0) && chainCode != null) {
            Intrinsics.checkNotNull(cleanPhone);
            isLoading.set(true);

            AuthRequest request = new AuthRequest(cleanPhone, chainCode);

            ApiRequest apiRequest = new ApiRequest<Auth>(ApiEndpoint.SignIn, Auth.class, request,
                    response -> PhoneConfirmViewModel.onSignInSuccess(this, response),
                    it -> PhoneConfirmViewModel.onSignInError(this, it));
            App.requestQueue.add(apiRequest);
            // Starts a fresh listening window for the SMS that this request triggers.
            SmsRetriever.getClient(getApplication()).startSmsRetriever();
        }
    }

    @Override
    public void onOtpReceived(String code) {
        Intrinsics.checkNotNullParameter(code, "otp");
        otpCode.setValue(code);
    }

    @Override
    public void onOtpFailure() {
    }

    /**
     * Ignored while a request is in flight, or when the entry or its uid is null.
     */
    public final void selectAccount(SimpleData simpleData) {
        if (isLoading.get()) return;
        if (simpleData != null) {
            String uid = simpleData.uid;
            if (uid != null) {

                getLoading().set(true);
                AddUserToTokenRequestObject addUserToTokenRequestObject = new AddUserToTokenRequestObject(uid);
                ApiRequest apiRequest = new ApiRequest<AddUserToToken>(ApiEndpoint.AddUserToToken, AddUserToToken.class, addUserToTokenRequestObject,
                        addUserResponse -> PhoneConfirmViewModel.onAddUserSuccess(this, addUserResponse),
                        error -> PhoneConfirmViewModel.onAddUserError(this, error));
                 App.requestQueue.add(apiRequest);
            }
        }
    }

    public final void confirmPhone(View view) {
        if (isLoading.get()) return;
        // An empty code is reported through errorMessage and no request is sent.
        CharSequence charSequence = otpCode.getValue();
        if (charSequence == null || charSequence.length() == 0) {
            errorMessage.setValue("Sms code is empty");
        } else {
            isLoading.set(true);
            String code = otpCode.getValue();
            Intrinsics.checkNotNull(code);
            Intrinsics.checkNotNullExpressionValue(code, "smsCode.value!!");
            PhoneConfirmationRequestObject requestObject = new PhoneConfirmationRequestObject(code);
            ApiRequest apiRequest = new ApiRequest<PhoneConfirmation>(ApiEndpoint.PhoneConfirmation, PhoneConfirmation.class, requestObject,
                    response -> PhoneConfirmViewModel.onPhoneConfirmed(this, response),
                    it -> PhoneConfirmViewModel.onPhoneConfirmError(this, it));
            App.requestQueue.add(apiRequest);
        }
    }

    public final LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public final LiveData<Boolean> getFinished() {
        return finished;
    }

    public final LiveData<NavigationScreen> getChainState() {
        return chainState;
    }

    public final LiveData<String> getPhone() {
        return phone;
    }

    public final ObservableBoolean getTimerFinished() {
        return timerFinished;
    }

    /**
     * Returns the mutable type, unlike the other getters, so the view can write a typed code into
     * it.
     */
    public final MutableLiveData<String> getOtpCode() {
        return otpCode;
    }

}
