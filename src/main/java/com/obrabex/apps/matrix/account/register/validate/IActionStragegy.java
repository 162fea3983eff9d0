/*
 * Contract for one phone-number verification flow: expose the number and tip text, request a code,
 * confirm an entered code, and quit.
 */
package com.obrabex.apps.matrix.account.register.validate;

import android.app.Activity;

import java.io.Serializable;

public interface IActionStragegy extends Serializable{
    public String getPhoneNum();
    public String getTips();
    public void fetchCode(Activity activity);
    public void comfirm(Activity activity, String code);
    public void quit();
}
