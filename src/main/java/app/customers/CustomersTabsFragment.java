/*
 * Hosts two customer tabs, search and customers in the gym, in a view pager with a matching tab
 * strip. initViews builds both fragments with their titles, hands them to the inner pager adapter,
 * links the tab layout and hides the keyboard on every page change. The adapter only serves this
 * prebuilt list, so the tab order, count and titles all come from it.
 */
package app.customers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.AppUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;

public class CustomersTabsFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout container;

    private void initViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        container = view.findViewById(R.id.container);

        // Tab order follows insertion: search is at position 0 and customers in the gym at
        // position 1.
        ArrayList<TitledFragment> fragments = new ArrayList<>();
        CustomerSearchFragment customerSearchFragment = new CustomerSearchFragment();
        customerSearchFragment.title = getString(R.string.nav_customer_search);
        fragments.add(customerSearchFragment);

        CustomersInGymFragment customersInGymFragment = new CustomersInGymFragment();
        customersInGymFragment.title = getString(R.string.nav_customers_in_gym);
        fragments.add(customersInGymFragment);

        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The super call keeps the tab strip in step with the page. Then the keyboard closes and
        // focus moves to the container, so neither tab's text field keeps focus.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if (getActivity() != null) {
                    AppUtils.hideKeyboard(getActivity());
                    container.requestFocus();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customers, container, false);
        initViews(view);
        return view;
    }

    /**
     * getItem returns the existing instance from the list instead of creating a new fragment.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {
        ArrayList<TitledFragment> fragments;

        TabsPagerAdapter(FragmentManager fm, ArrayList<TitledFragment> fs) {
            super(fm);
            fragments = fs;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).title;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
