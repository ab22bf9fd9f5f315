/*
 * Abstract Activity base that is both a click listener and a HandleLoginResult, sharing three
 * distinct result codes.
 */
package e.client.xml;

import android.app.Activity;
import android.view.View;

import e.client.login.HandleLoginResult;

public abstract class LoginBase extends Activity implements View.OnClickListener, HandleLoginResult {

	public static final int RESULT_CODE_STAY_IN_LOGIN = 10;
	public static final int RESULT_CODE_CHOOSE_SYSTEM = 20;
	public static final int RESULT_CODE_GO_BACK = 30;
}
