/*
 * Shows the customer information screen by placing a CustomerInformationFragment into R.id.content
 * of activity_customer_information.
 */
package net.velnebex.passport.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.customerinformation.CustomerInformationFragment;

import app.client.core.base.BaseActivity;

public class CustomerInformationActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_information);


        FragmentManager manager = getSupportFragmentManager();
        CustomerInformationFragment fragment = new CustomerInformationFragment();
        // replace runs on every creation, so after recreation the restored fragment is swapped for
        // a new instance.
        manager.beginTransaction().replace(R.id.content, fragment).commit();
    }
}
