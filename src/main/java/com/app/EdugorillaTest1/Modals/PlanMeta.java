package com.app.EdugorillaTest1.Modals;

/** Meta data of a plan; the home screen only declares it. */
public class PlanMeta {
}
