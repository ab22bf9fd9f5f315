/*
 * Record of the control bound to a function key: its name, text, type and the full ';'-separated
 * key list it was registered with. It has no setters and implements Parcelable, so it can be
 * written into a Parcel and rebuilt from one.
 */
package e.client.screen;

import android.os.Parcel;
import android.os.Parcelable;

public class FunctionKeyControlData implements Parcelable {
	private String _controlName;
	private String _controlText;
	private String _controlType;
	/**
	 * Holds the whole key string passed to saveControlFunctionKey, e.g. "F1;F2", shared by the
	 * entries for F1 and F2.
	 */
	private String _functionNamesOriginString;
	
	public FunctionKeyControlData(String controlName, String controlText, String controlType, String functionNamesOriginString) {
		this._controlName = controlName;
		this._controlText = controlText;
		this._controlType = controlType;
		this._functionNamesOriginString = functionNamesOriginString;
	}
	
	public String getControlName() {
		return this._controlName;
	}
	
	public String getControlText() {
		return this._controlText;
	}
	
	public String getControlType() {
		return this._controlType;
	}
	
	public String getFunctionNamesOriginString() {
		return this._functionNamesOriginString;
	}
	
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Fields are written in a fixed order that the Parcel constructor reads back in the same
    	// order; a new field has to be added to both places.
    	dest.writeString(this._controlName);
    	dest.writeString(this._controlText);
    	dest.writeString(this._controlType);
    	dest.writeString(this._functionNamesOriginString);
    }
    
    protected FunctionKeyControlData(Parcel in) {
    	this._controlName = in.readString();
    	this._controlText = in.readString();
    	this._controlType = in.readString();
    	this._functionNamesOriginString = in.readString();
    }

    /**
     * Creator the platform uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FunctionKeyControlData> CREATOR = new Parcelable.Creator<FunctionKeyControlData>() {
        @Override
        public FunctionKeyControlData createFromParcel(Parcel in) {
            return new FunctionKeyControlData(in);
        }

        @Override
        public FunctionKeyControlData[] newArray(int size) {
            return new FunctionKeyControlData[size];
        }
    };
}
