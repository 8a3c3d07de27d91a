/*
 * Builds SignInViewModel instances for a ViewModelProvider and passes the stored Application to
 * each. create accepts only classes that SignInViewModel can be assigned to, such as
 * SignInViewModel itself or ViewModel, and throws IllegalArgumentException for any other class.
 */
package signin;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class SignInViewModelFactory implements ViewModelProvider.Factory {
   private final Application application;

   public SignInViewModelFactory(Application application) {
      Intrinsics.checkNotNullParameter(application, "application");
      this.application = application;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkNotNullParameter(modelClass, "modelClass");
      if (!modelClass.isAssignableFrom(SignInViewModel.class)) {
         throw new IllegalArgumentException("Unknown ViewModel class");
      } else {
         return (T)(new SignInViewModel(this.application));
      }
   }
}
