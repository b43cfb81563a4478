package com.app.EdugorillaTest1.Views;

/** The exam updates screen, opened from the home screen; it shows its title. */
public class AboutExamActivity extends EduGorillaBaseAppCompatActivity {
}
