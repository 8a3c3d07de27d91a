/*
 * Holds the state of a phone sign-in screen and sends the country-code and sign-in requests
 * through the shared request queue. Inputs arrive through bindings: the phone, the terms checkbox,
 * a validity flag and the chain and country choices. Each change that can affect submission calls
 * updateSubmitEnabled, which recomputes a single flag. Network callbacks clear loading first, then
 * publish results, errors or a navigation step as LiveData. A successful sign-in with a retry time
 * starts a countdown that blocks resubmission and shows mm:ss text. Observers reset one-shot
 * events such as navigation and closing through the reset methods.
 */
package signin;

import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.AppUtils;
import api.JsonUtilsKt;

import api2.ApiEndpoint;
import api2.ApiRequest;

import navigation.NavigationScreen;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Auth;
import ru.galvofen.corporate.trainer.core.model.entities.AuthRequest;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.CountryCode;

public final class SignInViewModel extends AndroidViewModel {
   private final MutableLiveData<String> phone;
   private final MutableLiveData<Chain> selectedChain;
   private final MutableLiveData<String> errorMessage;
   private final MutableLiveData<String> timerText;
   private final MutableLiveData<ArrayList<CountryCode>> countryCodes;
   private final MutableLiveData<String> countryCode;
   private final MutableLiveData<String> phoneMask;
   /**
    * Display form of the last submitted number, with the country code and the raw typed phone
    * joined by a space, e.g. code 44 and phone 555-01 give "44 555-01".
    */
   private final MutableLiveData<String> lastRequest;
   /**
    * Set to true after a successful country-code fetch and cleared to null by
    * resetCountryCodesLoaded, so observers can treat it as a one-shot signal.
    */
   private final MutableLiveData<Boolean> countryCodesLoaded;
   /**
    * Navigation target, where null means stay on this screen; resetNavigation clears it.
    */
   private final MutableLiveData<NavigationScreen> step;
   private final ObservableBoolean loading;
   private final ObservableBoolean submitEnabled;
   private final ObservableBoolean resendTimerActive;
   private final ObservableBoolean termsAccepted;
   private final MutableLiveData<Boolean> closeRequested;
   /**
    * Supplied by the view through setInputValid and not derived from phone here.
    */
   private boolean inputValid;
   /**
    * Stays null until a sign-in response carries a retry time; onCleared cancels it.
    */
   private CountDownTimer resendTimer;
   public static final SignInViewModel.Companion Companion = new SignInViewModel.Companion(null);

   public SignInViewModel(Application app) {
      super(app);
      Intrinsics.checkNotNullParameter(app, "app");
      this.phone = new MutableLiveData();
      this.selectedChain = new MutableLiveData();
      this.errorMessage = new MutableLiveData();
      this.timerText = new MutableLiveData();
      this.countryCodes = new MutableLiveData();
      this.countryCode = new MutableLiveData();
      this.phoneMask = new MutableLiveData();
      this.lastRequest = new MutableLiveData();
      this.countryCodesLoaded = new MutableLiveData();
      this.step = new MutableLiveData();
      this.loading = new ObservableBoolean(false);
      // Starts true, but updateSubmitEnabled at the end of the constructor overwrites it with
      // false because termsAccepted starts false.
      this.submitEnabled = new ObservableBoolean(true);
      this.resendTimerActive = new ObservableBoolean(false);
      this.termsAccepted = new ObservableBoolean(false);
      this.closeRequested = new MutableLiveData();
      Chain chain = Chain.Companion.load();
      Log.e("SignInVM", "Initialization Chain from file: " + (chain == null ? null : JsonUtilsKt.toJson(chain)));
      // Starts with an empty list, so observers see a non-null list before any fetch completes.
      this.countryCodes.setValue(new ArrayList());
      Chain savedChain = Chain.Companion.load();
      // A saved chain is only reused together with a stored token
      if (savedChain != null && savedChain.getCode() != 0 && !TextUtils.isEmpty(savedChain.getName()) && !TextUtils.isEmpty(AppUtils.getTokenKey())) {
         this.selectChain(savedChain);
      } else {
         // Without a usable saved chain and token, a close request is published right away instead
         // of preparing sign-in.
         this.onCloseClick(null);
      }

      this.updateSubmitEnabled();
   }

   public final LiveData<String> getErrorMessage() {
      return this.errorMessage;
   }

   public final LiveData<Chain> getSelectedChain() {
      return this.selectedChain;
   }

   public final LiveData<ArrayList<CountryCode>> getCountryCodes() {
      return this.countryCodes;
   }

   public final LiveData<Boolean> getCountryCodesLoaded() {
      return this.countryCodesLoaded;
   }

   public final LiveData<String> getLastRequest() {
      return this.lastRequest;
   }

   public final LiveData<NavigationScreen> getStep() {
      return this.step;
   }

   public final LiveData<String> getPhoneMask() {
      return this.phoneMask;
   }

   public final LiveData<String> getTimerText() {
      return this.timerText;
   }

   public final LiveData<Boolean> getCloseRequested() {
      return this.closeRequested;
   }

   /**
    * This is the only getter that returns a mutable holder, so two-way binding can write the typed
    * phone into it.
    */
   public final MutableLiveData<String> getPhone() {
      return this.phone;
   }

   public final ObservableBoolean getLoading() {
      return this.loading;
   }

   public final ObservableBoolean getSubmitEnabled() {
      return this.submitEnabled;
   }

   public final ObservableBoolean getResendTimerActive() {
      return this.resendTimerActive;
   }

   public final ObservableBoolean getTermsAccepted() {
      return this.termsAccepted;
   }

   public final LiveData<String> getCountryCode() {
      return this.countryCode;
   }

   public final void clearError() {
      this.errorMessage.setValue(null);
   }

   public final void resetCountryCodesLoaded() {
      this.countryCodesLoaded.setValue(null);
   }

   /**
    * Clears both one-shot navigation events, so a re-subscribed observer does not navigate or
    * close a second time.
    */
   public final void resetNavigation() {
      this.step.setValue(null);
      this.closeRequested.setValue(null);
   }

   public final void onCloseClick(View view) {
      this.closeRequested.setValue(true);
   }

   /**
    * Sets loading, which turns submission off, then queues a bodiless request to the CountryCode
    * endpoint. Both result handlers clear loading again.
    */
   public final void requestCountryCodes(View view) {
      this.loading.set(true);
      this.updateSubmitEnabled();
      CountryCodeListToken token = new CountryCodeListToken();
      Type type = token.getType();
      ApiEndpoint endpoint = ApiEndpoint.CountryCode;
      Intrinsics.checkNotNullExpressionValue(type, "type");
      Response.Listener<ArrayList> listener = response -> onCountryCodesLoaded(this, response);
      Response.ErrorListener errorListener = error -> onCountryCodesError(this, error);
      ApiRequest request = new ApiRequest(endpoint, type, null, listener, errorListener);
      App.requestQueue.add(request);
   }

   /**
    * Publishes the list before the loaded flag, so an observer of countryCodesLoaded already reads
    * the new countryCodes.
    */
   private static final void onCountryCodesLoaded(SignInViewModel viewModel, ArrayList response) {
      Intrinsics.checkNotNullParameter(viewModel, "viewModel");
      viewModel.loading.set(false);
      viewModel.updateSubmitEnabled();
      viewModel.countryCodes.setValue(response);
      viewModel.countryCodesLoaded.setValue(true);
   }

   /**
    * Shows the error's message and keeps the previous list.
    */
   private static final void onCountryCodesError(SignInViewModel viewModel, VolleyError error) {
      Intrinsics.checkNotNullParameter(viewModel, "viewModel");
      viewModel.loading.set(false);
      viewModel.updateSubmitEnabled();
      viewModel.errorMessage.setValue(error.getMessage());
   }

   public final void onTermsChanged(CompoundButton buttonView, boolean isChecked) {
      Intrinsics.checkNotNullParameter(buttonView, "buttonView");
      this.termsAccepted.set(isChecked);
      this.updateSubmitEnabled();
   }

   /**
    * Replaces the country code and mask only when the chain carries a country code; otherwise the
    * earlier choice stays.
    */
   public final void selectChain(Chain chain) {
      Intrinsics.checkNotNullParameter(chain, "chain");
      this.selectedChain.setValue(chain);
      CountryCode chainCountryCode = chain.getCountryCode();
      if (chainCountryCode != null) {
         this.selectCountryCode(chainCountryCode);
      }

   }

   /**
    * Sets code and mask together so the phone mask always matches the chosen code.
    */
   public final void selectCountryCode(CountryCode countryCode) {
      Intrinsics.checkNotNullParameter(countryCode, "countryCode");
      this.countryCode.setValue(countryCode.getCode());
      this.phoneMask.setValue(countryCode.getMask());
      this.updateSubmitEnabled();
   }

   public final void setInputValid(boolean valid) {
      this.inputValid = valid;
      this.updateSubmitEnabled();
   }

   /**
    * Does nothing while a request is in flight. Checks run in order (country code, phone digits,
    * chain), and the first failure sets errorMessage and sends nothing.
    */
   public final void onSignInClick(View view) {
      if (!this.loading.get()) {
         String code = this.countryCode.getValue();
         boolean codeMissing = false;
         if (code == null || code.length() == 0) {
            codeMissing = true;
         }

         if (codeMissing) {
            this.errorMessage.setValue("Country code not selected");
         } else {
            String phoneValue = this.phone.getValue();
            CharSequence digits = phoneValue == null ? null : JsonUtilsKt.removeNonDigits(phoneValue);
            if (digits == null || digits.length() == 0) {
               this.errorMessage.setValue("Phone is empty");
            } else {
               Chain chain = this.selectedChain.getValue();
               Integer chainCode = chain == null ? null : chain.getCode();
               if (chainCode == null) {
                  this.errorMessage.setValue("Chain is not selected");
               } else {
                  // Loading is set before queuing, so further taps return at the top of this
                  // method until a handler clears it.
                  this.loading.set(true);
                  this.updateSubmitEnabled();
                  // The sent number is the code followed directly by the cleaned digits, e.g. "44"
                  // and "55501" give "4455501". lastRequest keeps the raw typed text instead.
                  String fullPhone = code + digits;
                  this.lastRequest.setValue(this.countryCode.getValue() + " " + this.phone.getValue());
                  AuthRequest request = new AuthRequest(fullPhone, chainCode);
                  AuthToken token = new AuthToken();
                  Type type = token.getType();
                  ApiEndpoint endpoint = ApiEndpoint.SignIn;
                  Intrinsics.checkNotNullExpressionValue(type, "type");
                  Response.Listener<Auth> listener = response -> onSignInResponse(this, response);
                  // Captures the view so the error handler can fetch a localized string from its
                  // context.
                  Response.ErrorListener errorListener = error -> onSignInError(this, view, error);
                  ApiRequest apiRequest = new ApiRequest(endpoint, type, request, listener, errorListener);
                  App.requestQueue.add(apiRequest);
               }
            }
         }
      }
   }

   /**
    * Moves to phone confirmation only when the result equals "Ok". A retry time starts the
    * countdown whether or not the result was Ok.
    */
   private static final void onSignInResponse(SignInViewModel viewModel, Auth response) {
      Intrinsics.checkNotNullParameter(viewModel, "viewModel");
      viewModel.loading.set(false);
      viewModel.updateSubmitEnabled();
      Intrinsics.checkNotNullExpressionValue(response, "response");
      Log.e("SignInVM", "Sign in response: " + JsonUtilsKt.toJson(response));
      if (Intrinsics.areEqual(response.getResult(), "Ok")) {
         viewModel.step.setValue(NavigationScreen.PhoneConfirmation);
      }

      Number retryTime = response.getRetryTime();
      if (retryTime != null) {
         viewModel.startResendTimer(retryTime.intValue());
      }

   }

   private static final void onSignInError(SignInViewModel viewModel, View view, VolleyError error) {
      Intrinsics.checkNotNullParameter(viewModel, "viewModel");
      viewModel.loading.set(false);
      viewModel.updateSubmitEnabled();
      // This error code gets the E1014 text; any other failure shows its own message. A null view
      // or context sets a null message.
      if (Intrinsics.areEqual(error.getMessage(), "employeeNotFoundPhone")) {
         MutableLiveData<String> errorMessage = viewModel.errorMessage;
         Context context;
         errorMessage.setValue(view == null ? null : (context = view.getContext()) == null ? null : context.getString(R.string.error_e1014));
      } else {
         viewModel.errorMessage.setValue(error.getMessage());
      }

   }

   /**
    * Turns submission off for the given number of seconds, and onFinish turns it back on through
    * updateSubmitEnabled. After finishing, timerText keeps the value of the last tick.
    */
   private final void startResendTimer(int seconds) {
      this.resendTimerActive.set(true);
      this.updateSubmitEnabled();
      SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
      // The remaining time is a duration, so it must not be shifted by the local offset
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      // The total is converted to milliseconds with ticks every 1000 ms, e.g. 60 seconds gives
      // 60000 ms.
      this.resendTimer = new CountDownTimer(seconds * 1000, 1000L) {
         @Override
         public void onFinish() {
            SignInViewModel.this.getResendTimerActive().set(false);
            SignInViewModel.this.updateSubmitEnabled();
         }

         @Override
         public void onTick(long millisUntilFinished) {
            // Remaining milliseconds are formatted as mm:ss in UTC, e.g. 90000 ms shows "01:30".
            // Minutes wrap after 59.
            Date date = new Date(millisUntilFinished);
            SignInViewModel.this.timerText.setValue(formatter.format(date));
         }
      }.start();
   }

   /**
    * Cancels the countdown when the ViewModel is discarded, so its callbacks stop touching this
    * instance.
    */
   @Override
   protected void onCleared() {
      if (this.resendTimer != null) {
         this.resendTimer.cancel();
      }
   }

   /**
    * Submit is enabled only when all six conditions hold: a chain is set, a country code is set,
    * input is valid, no request is loading, no countdown is running and the terms are accepted.
    * For example, it is false during loading even when everything else holds.
    */
   public final void updateSubmitEnabled() {
      this.submitEnabled.set(this.getSelectedChain().getValue() != null && this.getCountryCode().getValue() != null && this.inputValid && !this.loading.get() && !this.resendTimerActive.get() && this.termsAccepted.get());
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
