package com.synetra.community.time;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The time screen of a community, opened from its More tab with the user name, the community id
 * and its settings as extras. Its content is the time part's.
 */
public class ClsTimeActivity extends AppCompatActivity {
}
