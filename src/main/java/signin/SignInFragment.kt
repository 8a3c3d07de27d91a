/*
 * Runs the sign-in screen by inflating a data-bound form, getting a SignInViewModel and reacting
 * to its LiveData. Those updates open the chain picker, start the next navigation screen, show the
 * country-code popup and error dialogs, and build the consent hint. Input flows back through
 * MaskWatcher's fill state, popup picks of a country code, and chains read by Chain.load() after
 * the picker returns or on resume. setupPopup runs in onCreateView before any observer can call
 * showCountryPopup, and each navigation handler calls resetNavigation afterwards.
 */
package signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import api.ItemAdapter
import api.MaskWatcher

import app.dialog.CommonDialog

import navigation.HostActivityBuilder
import navigation.NavigationScreen

import ru.galvofen.corporate.trainer.R
import ru.galvofen.corporate.trainer.core.model.entities.Chain
import ru.galvofen.corporate.trainer.core.model.entities.CountryCode
import ru.galvofen.corporate.trainer.screens.chainPicker.ChainPickerActivity

import ui.binding.ConfirmationFormBinding


class SignInFragment : Fragment() {
    companion object {}

    /**
     * Assigned in onCreateView, and every observer and popup helper reads it, so none of them may
     * run before then.
     */
    lateinit var binding: ConfirmationFormBinding
    private lateinit var viewModel: SignInViewModel

    /**
     * Created by setupPopup. showCountryPopup and the adapter's onViewLoaded both use it, so they
     * depend on setupPopup having run.
     */
    lateinit var popupWindow: PopupWindow
    /**
     * Attached once to codeEditText in onCreateView, and each phoneMask update hands it the new
     * mask.
     */
    private val maskWatcher: MaskWatcher = MaskWatcher()

    /**
     * Starts empty and is refilled by showCountryPopup. onViewBound writes each code's text into
     * its row, while onViewLoaded selects that code, resets the loaded flag and closes the popup.
     */
    private val countryCodeAdapter = ItemAdapter.create(ArrayList<CountryCode>(), R.layout.item_country_code,
        object: ItemAdapter.OnViewLoadedListener {
            override fun onViewBound(itemView: View, item: Any, position: Int, adapter: ItemAdapter) {
                val countryCode = item as CountryCode
                val countryCodeName:TextView = itemView.findViewById(R.id.countryCodeText)!!
                countryCodeName.text = countryCode.code
            }

            override fun onViewLoaded(itemView: View, item: Any, position: Int, adapter: ItemAdapter) {

                val countryCode = item as CountryCode
                viewModel.selectCountryCode(countryCode)
                viewModel.resetCountryCodesLoaded()
                popupWindow.dismiss()
            }

        })

    /**
     * Inflates the popup layout with no parent and wraps it in a focusable, wrap-content
     * PopupWindow. The transparent background drawable together with isOutsideTouchable lets a tap
     * outside the popup dismiss it.
     */
    private fun setupPopup() {
        // inflate the layout of the popup window
        val inflater =
            binding.subtitleText.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_country_code_select, null)

        val rvCountryCode:RecyclerView = popupView.findViewById(R.id.rvCountryCode)!!
        rvCountryCode.layoutManager = LinearLayoutManager(binding.subtitleText.context)


        popupWindow = PopupWindow(popupView, 
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 
            true)
        popupWindow.setBackgroundDrawable( ColorDrawable( ContextCompat.getColor( binding.subtitleText.context,
                R.color.transparent)))

        rvCountryCode.adapter = countryCodeAdapter

        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = true

    }

    private fun showCountryPopup(codes: ArrayList<CountryCode>) {
        countryCodeAdapter.setItems(codes)
        popupWindow.showAsDropDown(binding.subtitleText)
    }

    /**
     * Does nothing while the fragment has no activity. Otherwise it starts the host activity for
     * nextFlow with args, which may be null.
     */
    private fun startFlow(nextFlow: NavigationScreen, args: Bundle?) {
        val activity = activity
        if (activity != null) {
            val builder = HostActivityBuilder(activity, nextFlow)
            builder.withBundle(args).start()
        }
    }
    private fun showMessageDialog(message: String) {
        val dialog = CommonDialog(message)
        dialog.show(childFragmentManager, "CommonDialog")
        viewModel.clearError()
    }


    /**
     * Handles only the chain picker's request 1123 with RESULT_OK. The chosen chain is read back
     * through Chain.load() rather than from the result intent, and an IllegalStateException from
     * that load is only printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {
            try {
                val chain = Chain.load()
                if (chain != null) {
                    viewModel.selectChain(chain)
                }
            }catch (ex:IllegalStateException)
            {
                ex.printStackTrace()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment framework adds the returned view itself.
        // Setting lifecycleOwner lets bound LiveData update the layout.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sign_in, container, false)
        binding.lifecycleOwner = this

        val application = requireNotNull(this.activity).application

        // The view model is scoped to this fragment and created through a factory that receives
        // the application.
        viewModel =
            ViewModelProviders.of(this, SignInViewModelFactory(application)).get(SignInViewModel::class.java)
        binding.viewModel = viewModel

        setupPopup()


        viewModel.closeRequested.observe(this) {
            if (it != null) {
                if (it == true) {
                    val chainPickerIntent: Intent =
                        Intent(requireContext(), ChainPickerActivity::class.java)
                    // When no chain has been chosen yet, the picker is asked to hide its back
                    // button.
                    if (viewModel.selectedChain.value === null) {
                        chainPickerIntent.putExtra("hideBackButton", true)
                    }
                    startActivityForResult(chainPickerIntent, 1123)
                    viewModel.resetNavigation()
                }
            }
        }

        viewModel.step.observe(this) {
            if (it != null) {
                val extras: Bundle?
                if (it === NavigationScreen.PhoneConfirmation) {
                    extras = Bundle()
                    extras.putString("phone_to_confirm", viewModel.lastRequest.value)
                }
                else {
                    extras = null
                }
                startFlow(it, extras)
                viewModel.resetNavigation()
            }
        }

        viewModel.countryCodesLoaded.observe(this) {
            // Any non-null flag shows the popup with the current countryCodes. A null list shows
            // nothing.
            if (it !== null) {
                val codes = viewModel.countryCodes.value
                if (codes != null) {
                    showCountryPopup(codes)
                }
            }
        }

        maskWatcher.setMaskFilledListener(object : MaskWatcher.MaskFilledListener {
            override fun onMaskFilled(filled: Boolean) {
                Log.e("SignInFrag", "Mask filled : $filled")
                viewModel.setInputValid(filled)
            }
        })

        binding.codeEditText.addTextChangedListener(maskWatcher)

        // A new mask first clears the current input, then caps the field at the mask's length. For
        // example, a 14-character mask allows at most 14 characters.
        viewModel.phoneMask.observe(this) { mask ->
            binding.codeEditText.text?.clear()
            maskWatcher.setMask(mask)
            binding.codeEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(mask.length))
        }

        viewModel.errorMessage.observe(this){
            if(it != null) {
                showMessageDialog(it)
            }
        }

        // Observed with viewLifecycleOwner, unlike the other observers in this method, which use
        // the fragment itself.
        viewModel.selectedChain.observe( this.viewLifecycleOwner){

            if(it != null) {
                // Builds the consent hint from an HTML template filled with the sign-in button
                // title and a privacy-policy link. Tapping the text toggles agreeCheckBox, while
                // LinkMovementMethod makes the link clickable.
                binding.hintText.text = HtmlCompat.fromHtml(
                    String.format(getString(R.string.sign_in_confirmation_text),
                        getString(R.string.sign_in_sign_in_button_title),
                        "https://www.company.example/apps-privacy-policy/"
                    )
                    , HtmlCompat.FROM_HTML_MODE_COMPACT
                )
                binding.hintText.setOnClickListener {
                    binding.agreeCheckBox.isChecked = !binding.agreeCheckBox.isChecked
                }
                binding.hintText.movementMethod = LinkMovementMethod.getInstance()
            }
        }
        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each resume re-reads the stored chain, so a chain stored while the fragment was paused is
     * picked up here.
     */
    override fun onResume() {
        super.onResume()
        val chain: Chain? = Chain.load()
        if (chain != null) {
            viewModel.selectChain(chain)
        }
        Log.e("SignInFragment", "OnResume")
    }
}
