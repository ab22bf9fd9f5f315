/*
 * Reads scanner-related device settings through three settings objects built from one Context, and
 * answers whether scanning in general, or the glove scanner in particular, is turned on.
 */
package e.client.scanning;

import android.content.Context;

import e.client.config.DeviceSettingsScannerValtaLor;
import e.client.config.DeviceSettingsScannerUse;
import e.client.config.DeviceSettingsScannerWedge;

public class ScannerHelper {

	private DeviceSettingsScannerUse _deviceSettingsScannerUse;
	private DeviceSettingsScannerWedge _deviceSettingsScannerWedge;
	private DeviceSettingsScannerValtaLor _deviceSettingsScannerValtaLor;

	public ScannerHelper(Context context)
	{
		_deviceSettingsScannerUse = new DeviceSettingsScannerUse(context);
		_deviceSettingsScannerWedge = new DeviceSettingsScannerWedge(context);
		_deviceSettingsScannerValtaLor = new DeviceSettingsScannerValtaLor(context);
	}

	public boolean isScanningEnabled()
	{
		// Any one condition is enough: auto-detect on, the disabled-scanner setting off, wedge on,
		// or the glove scanner on; the glove check is the same call that isValtaLorScanningEnabled
		// makes.
		boolean enabled = _deviceSettingsScannerUse.getAutoDetectScanner(true)
					   || !_deviceSettingsScannerUse.getUseDisabledScanner(false)
					   || _deviceSettingsScannerWedge.getUseWedgeScanner(false)
					   || _deviceSettingsScannerValtaLor.getValtaLorScannerEnabled(false);

		return enabled;
	}

	public boolean isValtaLorScanningEnabled()
	{
		return _deviceSettingsScannerValtaLor.getValtaLorScannerEnabled(false);
	}
}
