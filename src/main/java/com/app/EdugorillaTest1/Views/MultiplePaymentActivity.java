package com.app.EdugorillaTest1.Views;

/** The payment chooser; only unused code in the cart starts it. */
public class MultiplePaymentActivity extends EduGorillaBaseAppCompatActivity {
}
