/*
 * Abstract layer over BaseActivity that adds no members or behavior.
 */
package com.solrerel.voice.base;

public abstract class BaseSwipeBackActivity extends BaseActivity {


}
