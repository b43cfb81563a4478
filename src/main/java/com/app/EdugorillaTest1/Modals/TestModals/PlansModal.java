package com.app.EdugorillaTest1.Modals.TestModals;

/** A plan; the home screen only declares it. */
public class PlansModal {
}
