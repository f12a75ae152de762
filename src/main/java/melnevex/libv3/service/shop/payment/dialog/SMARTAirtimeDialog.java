/*
 * A title-less dialog with two radio buttons, regular and one-time, that reports the user's choice
 * through an IndexCallback when OK is pressed. One shared click listener handles all four views.
 * OK calls summit, which reports the payMethod given to the constructor as selected or deselected.
 * A SpiceRequestManager is started and stopped along with the dialog.
 */
package melnevex.libv3.service.shop.payment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import melnevex.lib.config.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.libv3.callback.IndexCallback;
import melnevex.libv3.ResourceIds;

public class SMARTAirtimeDialog extends Dialog {
	
	private Context context;
	/**
	 * Started in onStart and stopped in onStop, so its lifetime follows the dialog's start and
	 * stop.
	 */
	private SpiceRequestManager mSpiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
	
	private RadioButton radioRegular;
	private RadioButton radioOnetime;
	private Button btnCancel;
	private Button btnOK;
	
	private int mPayMethod; 
	
	private IndexCallback _listener;
	private View.OnClickListener _click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == ResourceIds.IdRes.buttonOk){
				summit();
			}else if(v.getId() == ResourceIds.IdRes.buttonCancel){
				dismiss();
			}else if(v.getId() == ResourceIds.IdRes.radioRegular){	/// regular
				// Unchecking the other option by hand keeps at most one of the two radio buttons
				// checked.
				radioOnetime.setChecked(false);
			}else if(v.getId() == ResourceIds.IdRes.radioOnetime){	/// onetime
				radioRegular.setChecked(false);
			}
		}
	};
	
	public SMARTAirtimeDialog(Context context, IndexCallback cb, int payMethod) {
		super(context);
		mPayMethod = payMethod;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(ResourceIds.LayoutIds.dialogSmartAirtime);
		// Phones let the window wrap its content. Tablets get a fixed width and height from
		// dimension resources, truncated to whole pixels by the int cast.
		if (!AppConfig.isTablet) {
			this.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			this.getWindow().setLayout((int) getContext().getResources().getDimension(ResourceIds.DimenIds.tabletDialogWidth), (int) getContext().getResources().getDimension(ResourceIds.DimenIds.tabletDialogHeight));
		}
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		_listener = cb;
		// Must run after setContentView, because findViewById finds nothing until the layout is
		// set.
		init();
	}

	private void init(){
		radioRegular = (RadioButton)findViewById(ResourceIds.IdRes.radioRegular);
		radioRegular.setOnClickListener(_click);
		radioOnetime = (RadioButton)findViewById(ResourceIds.IdRes.radioOnetime);
		radioOnetime.setOnClickListener(_click);
		btnCancel = (Button)findViewById(ResourceIds.IdRes.buttonCancel);
		btnCancel.setOnClickListener(_click);
		btnOK = (Button)findViewById(ResourceIds.IdRes.buttonOk);
		btnOK.setOnClickListener(_click);
	}
	
	/**
	 * Only a checked regular option counts as a selection. A checked one-time option, or no
	 * checked option at all, reports onDeselectIndex with the same mPayMethod. The dialog closes
	 * in both cases.
	 */
	private void summit(){
		if(radioRegular.isChecked()){
			_listener.onSelectIndex(mPayMethod);
		}else{
			_listener.onDeselectIndex(mPayMethod);
		}
		dismiss();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mSpiceManager.start(this.getContext());
	}

	@Override
	protected void onStop() {
		mSpiceManager.shouldStop();
		super.onStop();
	}
}
