/*
 * Holds an alert's title, message, icon, cancelable flag and up to three buttons, and builds a
 * fresh AlertDialog from them on each show(). A button press reports its type to the
 * DeviceDialogListener through click() and then closes the window through dismiss(), which tells
 * the listener onDismiss; a Back or outside-touch cancel also reports onDismiss. hide() closes the
 * window without telling the listener, so the same object can be shown again later. Setters return
 * this for chaining and take effect only at the next show().
 */
package com.galritra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import java.util.Vector;

public class DeviceDialog {
    private AlertDialog mDialog = null;
    private PlatformActivity mContext = null;
    private DialogInterface.OnClickListener mDialogClickListener = null;
    private DeviceDialogListener mDeviceDialogListener = null;
    
    private boolean mCancelable = true;
    private String mTitle = null;
    private String mMessage = null;
    private Drawable mIcon = null;
    /**
     * Three matches AlertDialog's positive, negative and neutral slots; two entries with the same
     * type leave the later label in that slot.
     */
    private java.util.Vector<ButtonObj> mButtonLabels = new java.util.Vector<ButtonObj>();

    public DeviceDialog(PlatformActivity context) {
        mContext = context;
        // One listener for all buttons, so the listener always hears onClick with the button type
        // before onDismiss.
        mDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                click(which);
                dismiss();
            }
        };
    }
    
    public DeviceDialog setListener(DeviceDialogListener listener) {
        mDeviceDialogListener = listener;
        return this;
    }
    
    public DeviceDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }
    
    public DeviceDialog setTitle(String title) {
        mTitle = title;
        return this;
    }
    
    public DeviceDialog setMessage(String message) {
        mMessage = message;
        return this;
    }
    
    public DeviceDialog setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public int getButtonsCount() {
    	return mButtonLabels.size();
    }
    
    /**
     * Returns the count after adding; once three are stored it adds nothing and returns 3.
     */
    public int addAlertButton(int type, String label) {
    	if(mButtonLabels.size() >= 3) {
    		return mButtonLabels.size();
    	}
    	
    	ButtonObj buttonObj = new ButtonObj(label, type);
    	mButtonLabels.add(buttonObj);
    	return mButtonLabels.size();
    }
    
    public boolean isShowing() {
    	if(mDialog == null) {
    		return false;
    	}
    	return mDialog.isShowing();
    }
    
    /**
     * Unlike dismiss(), the listener is not told; clearing mDialog makes the next show() rebuild
     * the window.
     */
    public void hide() {
    	if(mDialog == null) {
    		return;
    	}

    	if(isShowing()) {
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }
    
    public void click(int type) {
        if (mDeviceDialogListener != null) {
            mDeviceDialogListener.onClick(DeviceDialog.this, type);
        }
    }

    /**
     * Acts only while the window is showing, so a second call, or a call after hide(), tells the
     * listener nothing.
     */
    public void dismiss() {
    	if(mDialog == null)
    		return;
    	
    	if(isShowing()) {
    		mDialog.dismiss();

            if (mDeviceDialogListener != null) {
                mDeviceDialogListener.onDismiss(DeviceDialog.this);
            }
            
    		mDialog = null;
    	}
    }
    
    /**
     * Calling show() while already showing closes the window instead of opening another, and
     * reports nothing to the listener.
     */
    public void show() {
    	if(mDialog != null && isShowing()) {
    		mDialog.dismiss();
    		return;
    	}
    	
    	mDialog = new AlertDialog.Builder(mContext).setCancelable(mCancelable).setTitle(mTitle).setMessage(mMessage).create();
        // Back or a touch outside closes a cancelable dialog; that is reported as a dismiss.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cleared so isShowing(), hide() and dismiss() treat the cancelled window as gone.
                mDialog = null;
                if (mDeviceDialogListener != null) {
                    mDeviceDialogListener.onDismiss(DeviceDialog.this);
                }
            }
        });
        if (mTitle != null && mTitle.length() > 0 && mIcon != null) {
            mDialog.setIcon(mIcon);
        }
        
        for (int i = 0; i < mButtonLabels.size(); i++) {
        	// The which argument seen by the shared click listener is this type.
        	mDialog.setButton(mButtonLabels.elementAt(i).type, mButtonLabels.elementAt(i).label, mDialogClickListener);
        }
        
        mDialog.show();
    }

    public class ButtonObj {
    	public String label;
    	public int type;
    	
    	public ButtonObj(String label, int type) {
    		this.label = label;
    		this.type = type;
    	}
    }
    
    public interface DeviceDialogListener {
        void onClick(DeviceDialog dialog, int type);
        
        void onDismiss(DeviceDialog dialog);
    }
}
