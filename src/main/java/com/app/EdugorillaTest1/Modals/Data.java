package com.app.EdugorillaTest1.Modals;

import java.io.Serializable;

/** The home screen's argument; the app passes none. */
public class Data implements Serializable {
}
