/*
 * Extends the shared application class with in-memory slots for a version name, a new-version
 * address and a CallBoard, each with a getter and setter. onCreate only calls the parent. The
 * values are not persisted and are lost when the process ends.
 */
package com.welnelio.highrail;

import com.welnelio.highrail.model.CallBoard;

public class CTApplication extends com.welnelio.shareModule.comm.CTApplication {
    private String currentAppVersionName;
    private String currentAppNewVersionAddress;
    private CallBoard mCallBoard = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    
    
	public String getCurrentAppVersionName() {
		return currentAppVersionName;
	}

	public void setCurrentAppVersionName(String currentAppVersionName) {
		this.currentAppVersionName = currentAppVersionName;
	}

	public String getCurrentAppNewVersionAddress() {
		return currentAppNewVersionAddress;
	}

	public void setCurrentAppNewVersionAddress(String currentAppNewVersionAddress) {
		this.currentAppNewVersionAddress = currentAppNewVersionAddress;
	}
	
	public CallBoard getmCallBoard() {
		return mCallBoard;
	}

	public void setmCallBoard(CallBoard mCallBoard) {
		this.mCallBoard = mCallBoard;
	}
}
