package com.melvobex;

import com.melvobex.Login.LoginActivity;

import org.junit.Test;

/**
 * The app's start (README): the replacement backend and the launcher screen from the manifest,
 * printing each screen the app reaches. A new user reaches the sign-in screen; signing in as the
 * seeded driver (or -Dmelvobex.email / -Dmelvobex.password) reaches Dashboard and its drawer.
 */
public class AppStart extends AppRun {
    @Test
    public void start() {
        launchApp();
        print(on(LoginActivity.class));
        allowLocation();
        type(R.id.edEmail, System.getProperty("melvobex.email", "alex@melvobex.example"));
        type(R.id.edPwd, System.getProperty("melvobex.password", "Driver#2024"));
        tap(R.id.btnLogin);
        print(on(Dashboard.class));
        ((androidx.drawerlayout.widget.DrawerLayout) view(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        settle();
        print(current());
    }

    private void print(Object screen) {
        settle();
        System.out.println("SCREEN " + screenText());
    }
}
