/*
 * The view model is scoped to this fragment and built by a factory that gets the phone number.
 * Three LiveData values drive the screen, all observed with the view's lifecycle. A full code
 * leads to confirmPhone, an account list leads to a choice dialog and selectAccount, and an
 * allowed profile starts PortalActivity and then clearState.
 */
package auth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.core.model.entities.SimpleData;

import ui.binding.PinConfirmationBinding;

/**
 * The SMS code step of sign-in (NavigationScreen.PhoneConfirmation, argument "phone_to_confirm").
 * A complete PIN is confirmed at once; several accounts for the phone are offered in a list; once
 * the profile is allowed, the main screen opens in a new task.
 */
public final class PhoneConfirmationFragment extends Fragment {
    private PinConfirmationBinding binding;
    private PhoneConfirmViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_phone_confirmation, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // requireArguments throws if the fragment was created without arguments; the phone is null
        // if the key is absent.
        String phone = requireArguments().getString("phone_to_confirm");
        viewModel = ViewModelProviders.of(this, new PhoneConfirmViewModelFactory(requireActivity().getApplication(), phone))
                .get(PhoneConfirmViewModel.class);
        binding.setViewModel(viewModel);

        viewModel.getOtpCode().observe(getViewLifecycleOwner(), code -> {
            // Confirmation waits for a code as long as the pin view's cell count: with four cells
            // "123" waits and "1234" confirms.
            if (code != null && code.length() == binding.pinView.getItemCount()) {
                viewModel.confirmPhone(binding.pinView);
            }
        });
        viewModel.getUserList().observe(getViewLifecycleOwner(), users -> {
            // A null or empty list shows no dialog.
            if (users != null && !users.isEmpty()) {
                showAccounts(users);
            }
        });
        viewModel.getPersonalDataAllowed().observe(getViewLifecycleOwner(), allowed -> {
            if (Boolean.TRUE.equals(allowed)) {
                Intent intent = new Intent(requireContext(), PortalActivity.class);
                // NEW_TASK together with CLEAR_TASK leaves the sign-in screens off the back stack
                // of the new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                viewModel.clearState();
            }
        });
        return binding.getRoot();
    }

    private void showAccounts(ArrayList<SimpleData> users) {
        // The names array runs parallel to users, so the dialog's index which picks
        // users.get(which).
        String[] names = new String[users.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = users.get(i).name;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.phone_confirmation_select_account)
                .setItems(names, (dialog, which) -> viewModel.selectAccount(users.get(which)))
                .show();
    }
}
