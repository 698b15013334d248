// Stand-in for the outside base activity that the scan screen extends.
package compat;

public class BaseActivity extends android.app.Activity {}
