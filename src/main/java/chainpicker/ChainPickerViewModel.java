/*
 * Loading starts in the constructor, so each new instance fetches the list once. The loading flag
 * is set before the request and cleared in both callbacks. On success, each chain is marked by
 * comparing codes with the saved chain, and the list is then published. selectChain saves the pick
 * and signals chainSelected. Errors go to message until clearMessage resets it to null.
 */
package chainpicker;

import android.app.Application;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import api2.ApiEndpoint;
import api2.ApiRequest;

import list.ListViewModel;

import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;

/**
 * Loads the club chains ("chainlist") with the saved chain marked, and saves the one the user
 * picks, which the sign-in screen then reads back with Chain.load.
 */
public final class ChainPickerViewModel extends AndroidViewModel implements ListViewModel {
    private final ObservableBoolean loading = new ObservableBoolean(false);
    private final MutableLiveData<ArrayList<Chain>> chains = new MutableLiveData<>();
    private final MutableLiveData<Boolean> chainSelected = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();

    public ChainPickerViewModel(Application application) {
        super(application);
        loadChains();
    }

    private void loadChains() {
        loading.set(true);
        App.requestQueue.add(new ApiRequest<ArrayList<Chain>>(ApiEndpoint.ChainList, new TypeToken<ArrayList<Chain>>() {
        }.getType(), null, this::onChainsLoaded, error -> {
            loading.set(false);
            message.setValue(error.getMessage());
        }));
    }

    private void onChainsLoaded(ArrayList<Chain> list) {
        loading.set(false);
        // With no saved chain, the selected flags are left as parsed from the response.
        Chain saved = Chain.Companion.load();
        if (saved != null) {
            for (Chain chain : list) {
                // Every chain's flag is set, so only the chain whose code equals the saved one
                // ends up marked: with a saved code of 3, only code 3 is selected.
                chain.setSelected(chain.getCode() == saved.getCode());
            }
        }
        chains.setValue(list);
    }

    public void selectChain(Chain chain) {
        chain.save();
        // chainSelected is only ever set to true; nothing here resets it.
        chainSelected.setValue(true);
    }

    public void clearMessage() {
        message.setValue(null);
    }

    @Override
    public ObservableBoolean isLoading() {
        return loading;
    }

    public LiveData<ArrayList<Chain>> getChains() {
        return chains;
    }

    public LiveData<Boolean> getChainSelected() {
        return chainSelected;
    }

    public LiveData<String> getMessage() {
        return message;
    }
}
