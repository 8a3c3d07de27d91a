/*
 * Nothing is fetched until loadObjectives is called. Each call enqueues a request on
 * App.requestQueue with a CustomerObjectiveRequest body. Both callbacks clear loading first, then
 * publish either the objectives or the error's message. Overlapping calls each publish when they
 * finish, so the last response to arrive is the one left shown.
 */
package customerobjectives;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api2.ApiEndpoint;
import api2.ApiRequest;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerObjective;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerObjectiveRequest;

/**
 * Loads a customer's objectives (clientObjectives) for CustomerObjectivesActivity: the list, the
 * loading state and an error message.
 */
public final class CustomerObjectivesViewModel extends ViewModel {
    private final MutableLiveData<String> message = new MutableLiveData<>();
    /**
     * Before the first load this holds null, not false.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<CustomerObjective>> objectives = new MutableLiveData<>();

    public final LiveData<String> getMessage() {
        return message;
    }

    public final LiveData<Boolean> getLoading() {
        return loading;
    }

    public final LiveData<ArrayList<CustomerObjective>> getObjectives() {
        return objectives;
    }

    public final void loadObjectives(String customerId) {
        // Set before the request is queued, so observers see loading while the request is pending.
        loading.setValue(true);
        App.requestQueue.add(new ApiRequest<ArrayList<CustomerObjective>>(ApiEndpoint.ClientObjectives,
                new TypeToken<ArrayList<CustomerObjective>>() {
                }.getType(),
                new CustomerObjectiveRequest(customerId),
                response -> {
                    loading.setValue(false);
                    objectives.setValue(response);
                },
                error -> {
                    loading.setValue(false);
                    // The error's message may itself be null.
                    message.setValue(error.getMessage());
                }));
    }
}
