/*
 * Acts as a pass-through launch screen. It attempts the install post, reads the target activity
 * class name from LoadParam, starts that activity and then finishes itself, so it does not stay on
 * the back stack.
 */
package vn.alvirix.util.referrer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import vn.alvirix.util.LoadParam;

public class CampaignLauncher extends Activity {
	/** Reference to launch ActivityClass */
	private String mstrActivityClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check campaign here.
		AlvirixCampaign.checkInstall(this);
		
		// load settings
		LoadParam mLoadParam = new LoadParam(this);
		mstrActivityClass = mLoadParam.getString("vn.alvirix.util.campaign.ClassLauncher");
		
		enterGame();
	}

	/** Try to launch activity defined by activityClass (mstrActivityClass). */
	protected void enterGame() {
        try {
            Intent i = new Intent(this, Class.forName(mstrActivityClass));
            startActivity(i);
        } catch (ClassNotFoundException e) {
        }
        // Runs even when the class is not found, so a bad class name simply closes the launcher.
        finish();
    }
}
