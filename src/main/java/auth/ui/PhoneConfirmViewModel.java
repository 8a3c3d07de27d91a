package auth.ui;

import android.app.Application;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.v_2;

import com.android.volley.u_2;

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

import k3.f_2;

import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.AddUserToToken;
import ru.galvofen.corporate.trainer.core.model.entities.AddUserToTokenRequestObject;
import ru.galvofen.corporate.trainer.core.model.entities.Auth;
import ru.galvofen.corporate.trainer.core.model.entities.AuthRequest;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.PhoneConfirmation;
import ru.galvofen.corporate.trainer.core.model.entities.PhoneConfirmationRequestObject;
import ru.galvofen.corporate.trainer.core.model.entities.SimpleData;

import sms.OtpReceiver;

/**
 * State for the phone confirmation screen: requesting an SMS code, confirming it, and picking an
 * account when the confirmation returns several users. As the OtpReceiver listener, it puts a
 * received code into otpCode.
 */
public final class PhoneConfirmViewModel extends AndroidViewModel implements OtpReceiver.Listener {
    private final ObservableBoolean isLoading;
    private final String initialPhone;
    private final v_2<String> otpCode;
    private final OtpReceiver smsReceiver;
    private final v_2<ArrayList<SimpleData>> userList;
    private final v_2<Boolean> personalDataAllowed;
    private final v_2<String> timerText;
    private final v_2<Boolean> canRequestCode;
    private final ObservableBoolean timerFinished;
    private final v_2<String> errorMessage;
    private final v_2<Boolean> finished;
    private final v_2<NavigationScreen> chainState;
    private final v_2<String> phone;

    public PhoneConfirmViewModel(Application application, String str) {
        super(application);
        f_2.d(application, "application");
        this.initialPhone = str;
        this.smsReceiver = new OtpReceiver();
        this.isLoading = new ObservableBoolean(false);
        this.otpCode = new androidx.lifecycle.v_2<String>();
        this.phone = new androidx.lifecycle.v_2<String>();
        this.personalDataAllowed = new androidx.lifecycle.v_2<Boolean>();
        this.canRequestCode = new androidx.lifecycle.v_2<Boolean>();
        this.errorMessage = new androidx.lifecycle.v_2<String>();
        this.userList = new androidx.lifecycle.v_2<ArrayList<SimpleData>>();
        this.timerText = new androidx.lifecycle.v_2<String>();
        this.chainState = new androidx.lifecycle.v_2<NavigationScreen>();
        this.finished = new androidx.lifecycle.v_2<Boolean>();
        // Starts true because no countdown runs until a sign-in response carries a retry time.
        this.timerFinished = new ObservableBoolean(true);
        this.phone.k(str);
        this.canRequestCode.k(true);
        this.smsReceiver.setListener(this);
    }

    /**
     * Ends loading and allows another code request. The countdown starts only when the response
     * has a retry time, so a null value leaves the timer state unchanged.
     */
    private static final void onSignInSuccess(PhoneConfirmViewModel phoneConfirmViewModel, Auth response) {
       phoneConfirmViewModel.isLoading.set(false);
        phoneConfirmViewModel.canRequestCode.k(true);
        Number retryTime = response.getRetryTime();
        if (retryTime != null)
             phoneConfirmViewModel.startCountdown(retryTime.intValue());

    }

    private static final void onSignInError(PhoneConfirmViewModel phoneConfirmViewModel, u_2 it) {
         phoneConfirmViewModel.isLoading.set(false);
         phoneConfirmViewModel.errorMessage.k(it.getMessage());
    }

    /**
     * Disables the request timer until onFinish and shows the remaining time as mm:ss.
     */
    private final void startCountdown(int seconds) {
         this.timerFinished.set(false);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // The remaining time is formatted as a duration, so it must not be shifted by the local offset
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The int multiplication overflows above 2,147,483 seconds. Minutes wrap after an hour, so
        // 3700 seconds first shows "01:40".
        new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onFinish() {
                PhoneConfirmViewModel.this.getTimerFinished().set(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are treated as an epoch offset. With UTC formatting,
                // 65000 ms prints "01:05".
                Date newDate = new Date(millisUntilFinished);
                PhoneConfirmViewModel.this.timerText.k(simpleDateFormat.format(newDate));
            }
        }.start();
    }

    /**
     * Replaces the stored token with the one returned for the chosen account, saves that profile,
     * then opens the personal data step.
     */
    private static final void onAddUserSuccess(PhoneConfirmViewModel phoneConfirmViewModel, AddUserToToken addUserToToken) {
        phoneConfirmViewModel.isLoading.set(false);
        AppUtils.setTokenKey(addUserToToken.getToken());
        addUserToToken.getUserProfile().save();
        phoneConfirmViewModel.personalDataAllowed.k(true);
    }

    /**
     * Only logs the failure. No errorMessage is posted, so the screen just stops loading.
     */
    private static final void onAddUserError(PhoneConfirmViewModel phoneConfirmViewModel, u_2 it) {
        phoneConfirmViewModel.isLoading.set(false);
        Log.e("AccSelectVM", "Response error: " + it.getMessage());
    }

    /**
     * The token is stored before branching. A non-empty user list waits for selectAccount. A null
     * or empty list means a single profile, which is saved at once.
     */
    private static final void onPhoneConfirmed(PhoneConfirmViewModel receiver, PhoneConfirmation response) {
        Log.e("PhoneConfirmVM", "Response object received");
        receiver.isLoading.set(false);
        AppUtils.setTokenKey(response.getToken());
        if (response.getUserList() != null && response.getUserList().size() > 0) {
            receiver.userList.k(response.getUserList());
        } else {
            response.getUserProfile().save();
            Log.e("PhoneConfirmVM", "Can update personal data: " + response.getUserProfile().getCanUpdatePersonalData());
            receiver.personalDataAllowed.k(true);
        }
    }

    /**
     * Clears the entered code, so a wrong code has to be typed again.
     */
    private static final void onPhoneConfirmError(PhoneConfirmViewModel receiver, u_2 it) {
        receiver.isLoading.set(false);
        receiver.otpCode.k("");
        receiver.errorMessage.k(it.getMessage());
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
     * Resets the one-shot outputs. LiveData redelivers its last value to new observers, so stale
     * navigation, lists or errors would otherwise be handled again.
     */
    public final void clearState() {
        chainState.k(null);
        personalDataAllowed.k(false);
        userList.k(null);
        errorMessage.k(null);
    }

    public final void requestCode(View view) {
        isLoading.set(true);

        Chain chain = Chain.Companion.load();
        Integer chainCode = chain == null ? null : chain.getCode();
        String phoneValue = getPhone().e();
        String cleanPhone = phoneValue == null ? null : JsonUtilsKt.removeNonDigits(phoneValue);
        if (cleanPhone != null && !q3.e_2.j(cleanPhone, "+", false, 2, null)) cleanPhone = f_2.j("+", cleanPhone);
        // The request is sent only when the cleaned phone is non-empty and a chain code is stored.
        if ((cleanPhone == null || cleanPhone.length() == 0 ? 1 : 0) == 0 && chainCode != null) {
            f_2.b(cleanPhone);

            AuthRequest request = new AuthRequest(cleanPhone, chainCode, false, null, null, 28, null);

            PhoneConfirmViewModel receiver = this;
            ApiRequest apiRequest = new ApiRequest<>(ApiEndpoint.SignIn, Auth.class, request,
                    response -> PhoneConfirmViewModel.onSignInSuccess(receiver, response),
                    it -> PhoneConfirmViewModel.onSignInError(receiver, it));
            App.Companion.addRequest(apiRequest);
        }
    }

    @Override
    public void onOtpReceived(String code) {
        f_2.d(code, "otp");
        otpCode.k(code);
    }

    @Override
    public void onOtpFailure() {
    }

    public final void selectAccount(SimpleData simpleData) {
        // Taps are ignored while a request is in flight. A null item or a null uid sends nothing.
        if (isLoading.get()) return;
        if (simpleData != null) {
            String str = simpleData.uid;
            if (str != null) {

                getLoading().set(true);
                AddUserToTokenRequestObject addUserToTokenRequestObject = new AddUserToTokenRequestObject(str);
                PhoneConfirmViewModel receiver = this;
                ApiRequest apiRequest = new ApiRequest<>(ApiEndpoint.AddUserToToken, AddUserToToken.class, addUserToTokenRequestObject,
                        addUserResponse -> PhoneConfirmViewModel.onAddUserSuccess(receiver, addUserResponse),
                        error -> PhoneConfirmViewModel.onAddUserError(receiver, error));
                 App.Companion.addRequest(apiRequest);
            }
        }
    }

    /**
     * Ignored while loading. An empty or null code posts an error instead of sending a request.
     */
    public final void confirmPhone(View view) {
        if (isLoading.get()) return;
        CharSequence charSequence = otpCode.e();
        if ((charSequence == null || charSequence.length() == 0 ? 1 : 0) != 0) {
            errorMessage.k("Sms code is empty");
        } else {
            isLoading.set(true);
            Object objE = otpCode.e();
            f_2.b(objE);
            f_2.c(objE, "smsCode.value!!");
            PhoneConfirmationRequestObject requestObject = new PhoneConfirmationRequestObject((String) objE);
            PhoneConfirmViewModel receiver = this;
            ApiRequest apiRequest = new ApiRequest<>(ApiEndpoint.PhoneConfirmation, PhoneConfirmation.class, requestObject,
                    response -> PhoneConfirmViewModel.onPhoneConfirmed(receiver, response),
                    it -> PhoneConfirmViewModel.onPhoneConfirmError(receiver, it));
            App.Companion.addRequest(apiRequest);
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
     * Unlike the other getters, this returns the mutable type, so callers can set the code.
     */
    public final v_2<String> getOtpCode() {
        return otpCode;
    }

}
