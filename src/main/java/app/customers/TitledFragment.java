/*
 * Fragment base exposing a public title string, empty by default.
 */
package app.customers;

import androidx.fragment.app.Fragment;

public class TitledFragment extends Fragment {
    public String title = "";

}
