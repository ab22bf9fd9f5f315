/*
 * Creates the extra-information source only when the ValtaLor scanner settings enable both the
 * scanner and the display of extra information; both are read with false as the default. Without
 * that source, processInformation and serverDisconnected do nothing and
 * getExtraInformationRegistrar returns null.
 */
package e.client.extrainformation;

import android.content.Context;

import e.client.config.DeviceSettingsScannerValtaLor;

import org.w3c.dom.Element;

public class ExtraInformationManager {
    private final Context _context;
    
    private IExtraInformation _extraInformation;
    
    public ExtraInformationManager(Context context){
        _context = context;
        
        DeviceSettingsScannerValtaLor valtaLorDeviceSettings = new DeviceSettingsScannerValtaLor(context);
        if(valtaLorDeviceSettings.getValtaLorScannerEnabled(false)){
            if(valtaLorDeviceSettings.getValtaLorShowExtraInformationEnabled(false)){
                _extraInformation = new ExtraInformationValtaLor();
            }
        }
    }
    
    public void processInformation(Element element){
        if(_extraInformation != null){
            _extraInformation.fireExtraInformation(element);
        }
    }
    
    public void serverDisconnected(){
        if(_extraInformation != null){
            _extraInformation.fireServerDisconnected();
        }
    }
    
    /**
     * Callers must check for null. The cast holds because ExtraInformationValtaLor, the only type
     * assigned to the field here, implements the registrar interface.
     */
    public IExtraInformationRegistrar getExtraInformationRegistrar(){
        if(_extraInformation != null){
            return (IExtraInformationRegistrar)_extraInformation;
        }
        else{
            return null;
        }
    }
}
