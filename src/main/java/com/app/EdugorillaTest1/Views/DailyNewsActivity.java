package com.app.EdugorillaTest1.Views;

/** The daily news screen, opened from the home screen; it shows its title. */
public class DailyNewsActivity extends EduGorillaBaseAppCompatActivity {
}
