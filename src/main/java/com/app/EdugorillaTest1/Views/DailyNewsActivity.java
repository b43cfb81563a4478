package com.app.EdugorillaTest1.Views;

/** The daily news screen, opened from the home screen: the current affairs list. */
public class DailyNewsActivity extends CurrentaffairActivity {
}
