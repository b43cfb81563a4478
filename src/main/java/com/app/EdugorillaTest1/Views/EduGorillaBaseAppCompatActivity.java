package com.app.EdugorillaTest1.Views;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's activities. */
public class EduGorillaBaseAppCompatActivity extends AppCompatActivity {
}
