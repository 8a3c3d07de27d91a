/*
 * Shows a list of gyms with multiple selection and hands the chosen ones to a listener when Apply
 * is pressed. loadGyms fills the list once from Gym.Companion.loadList, sorts it by name and puts
 * a pseudo gym titled with the "all" string at index 0. applySelection marks the gyms that belong
 * to a training and calls loadGyms itself, so it may run before or after the view exists.
 * onCreateView builds the RecyclerView over the same list, so the marks show through the adapter.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.trainer.adapters.GymSelectAdapter;

import kotlin.collections.CollectionsKt;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Department;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Metro;
import ru.galvofen.corporate.trainer.core.model.entities.Training;

public final class GymSelectionDialog extends DialogFragment {

  public interface GymsSelectedListener {
    void onGymsSelected(ArrayList<Gym> selectedGyms);
  }

  private RecyclerView recyclerView;
  private Button applyButton;

  private final Context context;

  private GymsSelectedListener listener;

  private ArrayList<Gym> gyms;

  @NonNull
  public Map<Integer, View> views = new LinkedHashMap();

  public GymSelectionDialog(Context context) {
    super();

    this.context = context;
  }

  private final void setupRecyclerView(View v) {
    this.recyclerView = v.findViewById(R.id.rv_gyms);

    this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
    GymSelectAdapter adapter = new GymSelectAdapter(this.gyms);

    this.recyclerView.setAdapter(adapter);
    this.applyButton = v.findViewById(R.id.btn_apply);
    // The adapter is captured so that Apply reads its selection rather than the raw gyms list.
    this.applyButton.setOnClickListener(view -> onApplyClicked(this, adapter, view));
  }

  private static final void onApplyClicked(GymSelectionDialog dialog, GymSelectAdapter adapter, View view) {
    GymsSelectedListener selectedListener = dialog.listener;
    // Without a listener Apply does nothing and the dialog stays open.
    if (selectedListener == null) {
      return;
    }

    ArrayList<Gym> selectedGyms = adapter.getSelectedGyms();

    selectedListener.onGymsSelected(selectedGyms);
    dialog.dismiss();
  }

  private final void loadGyms() {
    // Loads only once, so gyms marked by applySelection before onCreate are kept rather than
    // replaced.
    if (this.gyms != null) {
      return;
    }

    this.gyms = Gym.Companion.loadList(this.context);

    // The list is sorted before the pseudo gym is inserted, so that entry stays first.
    CollectionsKt.sortWith(this.gyms, (gym1, gym2) -> compareGymsByName(gym1, gym2));

    String allTitle = App.appContext.getString(R.string.all);
    ArrayList<Department> departments = new ArrayList();
    ArrayList<Metro> metros = new ArrayList();

    // Pseudo gym standing for all gyms
    Gym allGym = new Gym("00000000-0000-0000-0000-000000000000", allTitle, "", "", "", "", departments, metros, false);

    this.gyms.add(0, allGym);
  }

  private static final int compareGymsByName(Gym gym1, Gym gym2) {
    if (gym1 != null && gym2 != null) {
      // Null gyms compare equal to anything; gyms with empty names go after the named ones.
      if (TextUtils.isEmpty(gym1.getName()) || TextUtils.isEmpty(gym2.getName())) {
        return Boolean.compare(TextUtils.isEmpty(gym1.getName()), TextUtils.isEmpty(gym2.getName()));
      }

      return gym1.getName().compareTo(gym2.getName());
    } else {
      return 0;
    }
  }

  public void clearViews() {
    this.views.clear();
  }

  public final void setListener(@NonNull GymsSelectedListener listener) {
    this.listener = listener;
  }

  public final void applySelection(@Nullable Training training) {
    if (training == null) {
      return;
    }

    this.loadGyms();

    ArrayList<Gym> trainingGyms = training.gyms;
    // Marks individual gyms unless the training has exactly one gym whose id is empty or the
    // all-gyms id and training.selected is true; in that case, and when the training has no gym
    // list, the pseudo gym at index 0 is marked instead. For example, one gym with the all-gyms id
    // and selected true marks only the first row.
    if (trainingGyms != null && (trainingGyms.size() != 1 || !TextUtils.isEmpty(training.gyms.get(0).getGymId()) && !Objects.equals(training.gyms.get(0).getGymId(), "00000000-0000-0000-0000-000000000000") || !training.selected)) {
      ArrayList<Gym> gymsToSelect = training.gyms;

      // An empty gym list selects nothing.
      if (gymsToSelect.size() == 0) {
        return;
      }

      for (Gym gym : gymsToSelect) {
        if (gym != null && !TextUtils.isEmpty(gym.getGymId())) {
          for (Gym loadedGym : this.gyms) {
            // Matches by gym id, so every loaded gym with that id is marked; gyms with no id are
            // skipped.
            if (Objects.equals(gym.getGymId(), loadedGym.getGymId())) {
              loadedGym.setSelected(true);
            }
          }
        }
      }

      // Refreshes the rows only if the list view already exists; before onCreateView the marks are
      // picked up when the adapter is built.
      if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
        RecyclerView.Adapter<?> adapter = this.recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
      }
    } else {
      this.gyms.get(0).setSelected(true);
    }
  }

  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.loadGyms();
  }


  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without gyms no view is inflated and null is returned.
    if (this.gyms != null) {
      if (this.gyms.size() != 0) {
        View v = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_select_gyms, container, false);
        this.setupRecyclerView(v);
        return v;
      }
    }

    return null;
  }

  public void onDestroyView() {
    super.onDestroyView();
    this.clearViews();
  }
}
