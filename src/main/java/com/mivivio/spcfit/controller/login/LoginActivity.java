package com.mivivio.spcfit.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.common.ImageFragment;

/**
 * First screen without an account: intro pages and the ways to log in or to register.
 */
public class LoginActivity extends FragmentActivity {
    /**
     * The last page carries the support link (R.id.linkTV).
     */
    private static final int[] PAGES = {R.layout.page_login_welcome, R.layout.page_login_band, R.layout.page_login_support};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImageFragment.newInstance(PAGES[position]);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });

        Button enterB = (Button) findViewById(R.id.enterB);
        enterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, EnterActivity.class));
            }
        });

        Button registerB = (Button) findViewById(R.id.registerB);
        registerB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }
}
