package com.app.EdugorillaTest1.Views;

/** Cash on delivery; hidden in this app (the cart keeps ll_cod gone). */
public class COD extends EduGorillaBaseAppCompatActivity {
}
