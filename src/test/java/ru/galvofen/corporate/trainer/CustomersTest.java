/*
 * Robolectric tests of the customer screens: the portal's search and in-gym tabs, the customer
 * card and its objectives, debts, plan/fact, scanned registrations, and several list adapters
 * bound directly. Before each test signIn sets the e1 token and stores two gyms with g1 saved as
 * the current one, so screens start on g1 unless a test deletes that file. Screen tests open
 * PortalActivity through portal, find tab pages with page, and wait for list rows with row.
 * Adapter tests use list and showAndChange to bind rows, change the backing data and rebind the
 * same row views. Expected names, counts and amounts come from the server that Driver.server
 * provides.
 */
package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.Period;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AppUtils;
import api.FileUtils;
import app.customers.CustomerSearchFragment;
import app.customers.CustomersInGymFragment;
import app.customers.CustomersTabsFragment;
import app.dialog.CustomerSearchDialog;
import app.trainer.adapters.ClipcardAdapter;
import app.trainer.adapters.CustomerInGymAdapter;
import app.trainer.adapters.CustomerSearchAdapter;
import app.trainer.adapters.DebtReportAdapter;
import app.trainer.adapters.PlanFactDetailsAdapter;
import network.RequestManager;
import ru.galvofen.corporate.trainer.activities.BarcodeCaptureResultActivity;
import ru.galvofen.corporate.trainer.activities.CustomerInfoActivity;
import ru.galvofen.corporate.trainer.activities.ImageDialogActivity;
import ru.galvofen.corporate.trainer.activities.PlanFactDetailsActivity;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerInGym;
import ru.galvofen.corporate.trainer.core.model.entities.DebtReport;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.PlanFactDetails;
import ru.galvofen.corporate.trainer.core.model.entities.Training;
import ru.galvofen.corporate.trainer.screens.customer.objectives.CustomerObjectivesActivity;

/** Customers, in-gym, the customer card, objectives, debts, plan/fact and registrations against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * The application context used for saved gyms, strings and resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        AppUtils.setTokenKey(Driver.server().tokenFor("e1"));
        // Two gyms are saved as the list and g1 as the chosen gym; screens read these from
        // storage.
        Gym.Companion.saveList(app, new ArrayList<>(Arrays.asList(gym("g1", "FitCo Арбат"), gym("g2", "FitCo Сити"))));
        Gym.Companion.saveGym(app, gym("g1", "FitCo Арбат"));
    }

    private static Gym gym(String id, String name) {
        // Only id and name matter here; the other strings stay empty, the lists empty and the flag
        // false.
        return new Gym(id, name, "", "", "", "", new ArrayList<>(), new ArrayList<>(), false);
    }

    /** The portal with a bottom-navigation tab tapped. */
    private static PortalActivity portal(int tab) {
        // The activity is built and set up before the tab is selected, so the tab's fragment is
        // created by the selection.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        ((BottomNavigationView) portal.findViewById(R.id.bottom_nav_view)).setSelectedItemId(tab);
        Driver.idleUntil(() -> true);
        return portal;
    }

    /** A page of the customers tabs. */
    private static View page(PortalActivity portal, Class<? extends Fragment> type) {
        // The tabs fragment is found by its simple class name used as tag, then its pages among
        // its child fragments; if no page is of the asked type, an AssertionError naming the type
        // fails the test.
        Fragment tabs = portal.getSupportFragmentManager().findFragmentByTag(CustomersTabsFragment.class.getSimpleName());
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError(type);
    }

    private static void search(View page, String query) {
        EditText field = page.findViewById(R.id.editText_customer);
        field.setText(query);
        // Sending IME_ACTION_SEARCH to the field runs the search the way the keyboard's search key
        // does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> texts(View view) {
        return Driver.texts(view);
    }

    /** A row of a list, scrolled to once the list has it (position -1: the last row). */
    private static View row(View root, int list, int position) {
        RecyclerView rv = root.findViewById(list);
        // Waits until the adapter has more items than the position; for -1, Math.max makes it wait
        // for at least one item. Example: position 2 waits for 3 items; -1 with 5 items picks
        // position 4.
        Driver.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > Math.max(position, 0));
        int at = position < 0 ? rv.getAdapter().getItemCount() - 1 : position;
        rv.scrollToPosition(at);
        // Scrolling lays the row out, and the holder only exists once it is bound, hence the
        // second wait.
        Driver.idleUntil(() -> rv.findViewHolderForAdapterPosition(at) != null);
        return rv.findViewHolderForAdapterPosition(at).itemView;
    }

    /** Items as the app reads them from the server's JSON. */
    static <T> ArrayList<T> parse(String json, Class<T> type) {
        // The app's own Gson is used, and the parameterized ArrayList type makes the elements real
        // T objects rather than maps.
        return AppUtils.createGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /** A list filling a plain screen. */
    static RecyclerView list(Activity host) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The list becomes the whole content of the host so it gets laid out and can bind rows.
        host.setContentView(list);
        return list;
    }

    /** Shows the adapter's rows, makes the change and lets the list bind its recycled rows again. */
    static void showAndChange(RecyclerView list, RecyclerView.Adapter<?> adapter, Runnable change) {
        list.setAdapter(adapter);
        // The first settle binds rows for the original data; after the change,
        // notifyDataSetChanged makes the list rebind those same row views, which is what shows
        // leftovers from the earlier item.
        ScheduleTest.settle();
        change.run();
        adapter.notifyDataSetChanged();
        ScheduleTest.settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Activity card(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class)
                .putExtra("customerUid", uid).putExtra("gymId", "g1");
        Activity card = Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
        Driver.idleUntil(() -> card.findViewById(R.id.layout_customerInfo).getVisibility() == View.VISIBLE);
        return card;
    }

    @Test
    public void searchFindsByNameMissesOtherwiseAndOpensTheCard() {
        View page = page(portal(R.id.mi_search), CustomerSearchFragment.class);
        search(page, "Нетакого");
        // A name with no match shows the tv_empty view.
        Driver.idleUntil(() -> page.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

        search(page, "Петров");
        row(page, R.id.rv_customers, 0).performClick();
        // The found row shows the full name, ID and phone; clicking it opens the card with the
        // customer's uid and the saved gym g1.
        assertTrue(texts(page).containsAll(Arrays.asList("Петров Сергей Иванович", "ID: 100001", "Тел: +79161234501")));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("c1", opened.getStringExtra("customerUid"));
        assertEquals("g1", opened.getStringExtra("gymId"));
    }

    @Test
    public void emptyQueryIsRefused() {
        View page = page(portal(R.id.mi_search), CustomerSearchFragment.class);
        search(page, "   ");
        // A query of spaces only counts as empty and is answered with a toast.
        assertEquals(app.getString(R.string.empty_search_request), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASavedGymBothTabsTakeTheSpinnersGym() {
        // Without a saved gym, both tabs use the gym chosen in their spinner; the in-gym count of
        // 3 matches what g1, the first gym of the saved list, shows in
        // inGymListFollowsTheGymChangeIntoTheCard.
        FileUtils.deleteFile(storage.StorageKey.Gym.getKey());
        PortalActivity portal = portal(R.id.mi_search);
        View page = page(portal, CustomerSearchFragment.class);
        search(page, "Петров");
        row(page, R.id.rv_customers, 0);
        ((ViewPager) portal.findViewById(R.id.viewPager)).setCurrentItem(1);
        TextView count = page(portal, CustomersInGymFragment.class).findViewById(R.id.tv_customers_count);
        Driver.idleUntil(() -> count.getText().toString().endsWith("(3)"));
    }

    @Test
    public void aClosedPortalLeavesNoQueueThreads() {
        RequestManager.getRequestQueue(app); // the shared queue stays
        // Counts live Volley dispatcher threads before the portal exists, so the shared queue's
        // own threads are not counted against it.
        int before = queueThreads();
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.mi_search);
        Driver.idleUntil(() -> true);
        // Opening the search tab starts more dispatcher threads than before.
        assertTrue(queueThreads() > before);
        controller.pause().stop().destroy();
        // After the portal is destroyed, the count must fall back to no more than the earlier one.
        Driver.idleUntil(() -> queueThreads() <= before);
    }

    private static int queueThreads() {
        int n = 0;
        // Only live threads that are Volley's network or cache dispatchers are counted.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && (t instanceof NetworkDispatcher || t instanceof CacheDispatcher)) n++;
        return n;
    }

    @Test
    public void searchDialogButtonSearchesAndPickIsCached() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomerSearchDialog noGym = new CustomerSearchDialog();
        noGym.show(host.getSupportFragmentManager(), "noGym");
        Driver.idleUntil(() -> noGym.getDialog() != null);
        View progress = noGym.getDialog().findViewById(R.id.progressBar);
        noGym.getDialog().findViewById(R.id.button_searchCustomer).performClick();
        assertEquals(app.getString(R.string.empty_search_string), ShadowToast.getTextOfLatestToast());
        // An empty field gives the empty-search toast without showing the progress bar.
        assertEquals(View.GONE, progress.getVisibility());
        ((EditText) noGym.getDialog().findViewById(R.id.editText_customer)).setText("Петров");
        noGym.getDialog().findViewById(R.id.button_searchCustomer).performClick();
        // With text but without a "gymId" argument, the dialog refuses with gym_not_selected and
        // still shows no progress.
        assertEquals(app.getString(R.string.gym_not_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());
        noGym.dismiss();

        CustomerSearchDialog dialog = new CustomerSearchDialog();
        android.os.Bundle args = new android.os.Bundle();
        // This dialog gets gym g1 as its argument, so its search can run.
        args.putString("gymId", "g1");
        dialog.setArguments(args);
        Customer[] picked = new Customer[1];
        // The one-element array lets the lambda hand the picked customer back to the test.
        dialog.setListener(c -> picked[0] = c);
        dialog.show(host.getSupportFragmentManager(), "dialog");
        Driver.idleUntil(() -> dialog.getDialog() != null);
        ((EditText) dialog.getDialog().findViewById(R.id.editText_customer)).setText("Кузнецова");
        dialog.getDialog().findViewById(R.id.button_searchCustomer).performClick();
        ListView list = dialog.getDialog().findViewById(R.id.customerList);
        // Searching "Кузнецова" gives one row, which is then picked.
        Driver.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("c2", picked[0].uid);
        // The pick is returned as c2 and written to the "cached_customers" file, which holds its
        // id 100002.
        assertTrue(FileUtils.readFile("cached_customers").contains("100002"));
    }

    @Test
    public void inGymListFollowsTheGymChangeIntoTheCard() {
        PortalActivity portal = portal(R.id.mi_search);
        ((ViewPager) portal.findViewById(R.id.viewPager)).setCurrentItem(1);
        View page = page(portal, CustomersInGymFragment.class);
        TextView count = page.findViewById(R.id.tv_customers_count);
        // Gym g1 has three customers in the gym, shown as "(3)" at the end of the count.
        Driver.idleUntil(() -> count.getText().toString().endsWith("(3)"));

        ((Spinner) page.findViewById(R.id.sp_gyms)).setSelection(1);
        Driver.idleUntil(() -> count.getText().toString().endsWith("(2)"));
        row(page, R.id.rv_customers, 0).findViewById(R.id.layout_customer).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("c6", opened.getStringExtra("customerUid"));
        // The card opened from a g2 row carries g2, not the saved gym g1.
        assertEquals("g2", opened.getStringExtra("gymId"));
    }

    /** Recycled rows of the in-gym list, the search and the clip cards show nothing of the customer before. */
    @Test
    public void recycledCustomerRowsShowOnlyTheirOwnItem() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // in the gym today: a null entry (the fragment's sort allows them) comes before another customer
        String today = LocalDate.now() + "T10:";
        ArrayList<CustomerInGym> inGym = parse("[{customer:{uid:'c1',lastName:'Петров'},startDate:'" + today + "00:00'},"
                + "{customer:{uid:'c2',lastName:'Кузнецова'},startDate:'" + today + "30:00'}]", CustomerInGym.class);
        RecyclerView list = list(host);
        showAndChange(list, new CustomerInGymAdapter(host, inGym, "g1"), () -> inGym.set(0, null));
        // After the first item becomes null, the list shows only these texts, and nothing of
        // Петров stays on the rebound row.
        assertEquals(Arrays.asList("10:00 - 11:00", "10:30", "Кузнецова"), texts(list));
        // The null entry's row loses its click listener, so it cannot open the earlier customer.
        assertFalse(list.getChildAt(0).findViewById(R.id.layout_customer).hasOnClickListeners());

        ArrayList<Customer> found = Customer.deserializeFromJson("[{uid:'c1',cid:'100001',lastName:'Петров',phoneNumber:'+79161234501'}]");
        showAndChange(list = list(host), new CustomerSearchAdapter(host, found),
                () -> found.set(0, Customer.deserializeFromJson("[{uid:'c9',lastName:'Новиков'}]").get(0)));
        // The rebound search row shows only the new customer's last name, with no ID or phone left
        // from Петров.
        assertEquals(Arrays.asList("Новиков"), texts(list));

        // A clip card template whose %s is the trainer category name: empty first, then
        // "Мастер-тренер" after the change.
        String card = "{name:'Пакет',count:5,duration:60,endDate:'2030-01-01T00:00:00',trainerCategory:{name:'%s'}}";
        ArrayList<Training> cards = parse("[" + String.format(card, "") + "]", Training.class);
        showAndChange(list = list(host), new ClipcardAdapter(host, cards),
                () -> cards.set(0, parse("[" + String.format(card, "Мастер-тренер") + "]", Training.class).get(0)));
        assertTrue(texts(list).contains("Мастер-тренер"));
    }

    /** Recycled rows of the debts and the plan/fact details show nothing of the report before; a debt without a gym opens its card. */
    @Test
    public void recycledReportRowsShowOnlyTheirOwnReport() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<DebtReport> debts = parse("[{customer:{uid:'c1',lastName:'Петров',phoneNumber:'+79161234501'},gym:{gymId:'g1',name:'FitCo Арбат'}}]", DebtReport.class);
        RecyclerView list = list(host);
        showAndChange(list, new DebtReportAdapter(host, debts),
                () -> debts.set(0, parse("[{customer:{uid:'c2',lastName:'Кузнецова'}}]", DebtReport.class).get(0)));
        View row = list.getChildAt(0);
        // The rebound debt row has neither phone nor gym: the phone text is blank and not
        // clickable.
        assertEquals("", text(row, R.id.tv_phone));
        assertFalse(row.findViewById(R.id.tv_phone).hasOnClickListeners());
        row.findViewById(R.id.tv_name).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("c2", opened.getStringExtra("customerUid"));
        // Clicking the name opens the card for c2 with no gymId extra, because that debt has no
        // gym.
        assertNull(opened.getStringExtra("gymId"));

        ArrayList<PlanFactDetails> details = parse("[{customer:{uid:'c1',lastName:'Петров'},name:'Сплит-тренировка',doc:'Акт B-1001'}]", PlanFactDetails.class);
        showAndChange(list = list(host), new PlanFactDetailsAdapter(host, details),
                () -> details.set(0, parse("[{count:1}]", PlanFactDetails.class).get(0)));
        row = list.getChildAt(0);
        // The replacement detail has only a count, so customer name, name and document are all
        // blank and the customer name is not clickable.
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(row, R.id.tv_customer_name), text(row, R.id.tv_name), text(row, R.id.tv_doc)));
        assertFalse(row.findViewById(R.id.tv_customer_name).hasOnClickListeners());
    }

    @Test
    public void cardShowsTheCustomerWithAgeAndClipCards() throws Exception {
        Activity card = card("c1");
        // calculateAge is private and takes year, month and day as ints, so it is called by
        // reflection.
        Method calculateAge = CustomerInfoActivity.class.getDeclaredMethod("calculateAge", int.class, int.class, int.class);
        calculateAge.setAccessible(true);
        // The expected age counts whole years to today, and the shown text comes from the age
        // plurals resource.
        int age = Period.between(LocalDate.of(1990, 5, 14), LocalDate.now()).getYears();
        assertTrue(texts(card.getWindow().getDecorView()).containsAll(Arrays.asList("100001", "Сергей", "Петров", "Иванович",
                "+79161234501", "petrov@mail.example", app.getResources().getQuantityString(R.plurals.age, age, age),
                app.getString(R.string.autopayment_enabled), "Осталось: 6")));

        // The age counts whole years to the day (month 1 to 12): born 30 years and two weeks ago is 30.
        LocalDate born = LocalDate.now().minusYears(30).minusDays(14);
        assertEquals(30, calculateAge.invoke(card, born.getYear(), born.getMonthValue(), born.getDayOfMonth()));
        // On the birthday itself, born in a leap year (on 17.12.2026, born 17.12.2000 is 26).
        LocalDate birthday = LocalDate.now().withYear(2000);
        assertEquals(LocalDate.now().getYear() - 2000, calculateAge.invoke(card, 2000, birthday.getMonthValue(), birthday.getDayOfMonth()));

        View photo = card.findViewById(R.id.img_customer);
        // The photo becomes clickable only after the card has loaded it, hence the wait.
        Driver.idleUntil(photo::hasOnClickListeners);
        photo.performClick();
        assertTrue(Driver.next() instanceof ImageDialogActivity);
    }

    @Test
    public void objectivesOpenFromTheCard() {
        // The objectives block of c1's card opens CustomerObjectivesActivity, whose list appears
        // once loaded.
        card("c1").findViewById(R.id.cv_customer_objectives).performClick();
        Activity objectives = Driver.next();
        assertTrue(objectives instanceof CustomerObjectivesActivity);
        Driver.idleUntil(() -> texts(objectives.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Снижение веса", "Минус 5 кг за 3 месяца", "Реабилитация")));
    }

    @Test
    public void debtsShowTotalsAndTimesIn24Hours() {
        PortalActivity portal = portal(R.id.mi_debts);
        Driver.idleUntil(() -> portal.findViewById(R.id.cv_total).getVisibility() == View.VISIBLE);
        // Debts of e1: 3500 (9 days ago), 1500 (5 days ago), 1500 today at 16:00; only past ones are debt.
        int debt = LocalTime.now().isBefore(LocalTime.of(16, 0)) ? 5000 : 6500;
        assertEquals(app.getString(R.string.debt) + ": " + debt, ((TextView) portal.findViewById(R.id.tv_debts)).getText().toString());
        assertEquals(app.getString(R.string.total) + ": 6500", ((TextView) portal.findViewById(R.id.tv_total)).getText().toString());
        // The last row's date is shown as dd-MM-yyyy with a 24-hour time.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 16:00";
        View last = row(portal.getWindow().getDecorView(), R.id.rv_debts_report, -1);
        assertEquals(today, ((TextView) last.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void planFactRowOpensItsDetails() {
        PortalActivity portal = portal(R.id.mi_plan_fact);
        View root = portal.getWindow().getDecorView();
        View first = row(root, R.id.rv_plan_fact, 0);
        // a start date picked but not applied with OK: the row still opens the range it shows
        root.findViewById(R.id.ll_start_date).performClick();
        Driver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2020, 0, 1);
        first.performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlanFactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("k1", details.getStringExtra("trainingKindId"));
        // The row opens kind k1 from the first day of the current month, the range still shown.
        assertEquals(LocalDate.now().withDayOfMonth(1).toString(), details.getStringExtra("startDate"));

        Activity activity = Robolectric.buildActivity(PlanFactDetailsActivity.class, details).setup().get();
        // Today's unpaid 16:00 training is the month's last fact of that kind.
        View last = row(activity.getWindow().getDecorView(), R.id.rv_plan_fact_details, -1);
        // The document text is the act number plus today's date as dd.MM.yyyy.
        String doc = "Акт B-1011 от " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        assertEquals(doc, ((TextView) last.findViewById(R.id.tv_doc)).getText().toString());
    }

    @Test
    public void scannedEventRegistrationIsApproved() {
        PortalActivity portal = portal(R.id.mi_search);
        // The scanner menu item opens BarcodeCaptureResultActivity, where the code is typed in
        // instead of scanned.
        shadowOf(portal).clickMenuItem(R.id.action_scanner);
        Activity screen = Driver.next();
        assertTrue(screen instanceof BarcodeCaptureResultActivity);
        ((EditText) screen.findViewById(R.id.et_barcode)).setText("EV-2002");
        screen.findViewById(R.id.btn_search).performClick();
        View first = row(screen.getWindow().getDecorView(), R.id.rv_registrations, 0);
        TextView approve = first.findViewById(R.id.tv_approve);
        // The registration starts unapproved; tapping approve changes the text once the server
        // accepts it.
        assertEquals(app.getString(R.string.approve), approve.getText().toString());
        approve.performClick();
        Driver.idleUntil(() -> app.getString(R.string.approved).equals(approve.getText().toString()));

        // The server keeps it: the same code lists it approved.
        RecyclerView list = screen.findViewById(R.id.rv_registrations);
        Object before = list.getAdapter();
        screen.findViewById(R.id.btn_search).performClick();
        // A new adapter marks that the repeated search has replaced the list, so the row read next
        // comes from the new answer.
        Driver.idleUntil(() -> list.getAdapter() != before);
        TextView again = row(screen.getWindow().getDecorView(), R.id.rv_registrations, 0).findViewById(R.id.tv_approve);
        assertEquals(app.getString(R.string.approved), again.getText().toString());
    }
}
