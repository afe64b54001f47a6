package com.pelmevex.intranet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.pelmevex.intranet.fragment.FragmentBagHours;
import com.pelmevex.intranet.fragment.FragmentBudgets;
import com.pelmevex.intranet.fragment.FragmentInvoices;
import com.pelmevex.intranet.fragment.FragmentProfile;
import com.pelmevex.intranet.fragment.FragmentTickets;

/**
 * The main screen: the toolbar, the section shown in the container, and one button per section.
 * Tickets are shown first; each section sets the toolbar title.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setToolbar();

        if (savedInstanceState == null)
            showSection(new FragmentTickets());
    }

    /**
     * onClick of the section buttons in activity_main.
     */
    public void navigate(View v) {
        int id = v.getId();
        if (id == R.id.nav_budgets)
            showSection(new FragmentBudgets());
        else if (id == R.id.nav_invoices)
            showSection(new FragmentInvoices());
        else if (id == R.id.nav_bag_hours)
            showSection(new FragmentBagHours());
        else if (id == R.id.nav_profile)
            showSection(new FragmentProfile());
        else
            showSection(new FragmentTickets());
    }

    /**
     * The logout ends the session, so the login screen shows now and on the next launch.
     */
    @Override
    public void onLogout() {
        MyApp.getInstance().setUserLogedStatus(false);
        goToLogin();
        super.onLogout();
    }

    private void showSection(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
