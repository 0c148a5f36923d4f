package com.fenvaro.equalizer18.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * TEMPORARY placeholder for the real MainActivity (src/main/java, still on the pom's exclude list),
 * so that the notification and the widgets, which open it, compile on the service branch. Delete
 * this file when the real MainActivity is brought into the build.
 */
public class MainActivity extends AppCompatActivity {
}
