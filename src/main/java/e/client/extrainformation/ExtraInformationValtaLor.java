/*
 * Dispatches extra-information elements and server-disconnect notices to a list of registered
 * listeners. It acts both as the event source and as the registrar that ExtraInformationManager
 * hands out. Listeners are called synchronously, in registration order, on the thread that fires
 * the event.
 */
package e.client.extrainformation;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ExtraInformationValtaLor implements IExtraInformation, IExtraInformationRegistrar {
    
    // *********************************************************************************************
    // variables
    // *********************************************************************************************
    
    private ArrayList<IExtraInformationEventListener> _extraInformationEventListeners;
    
    
    // *********************************************************************************************
    // implement IExtraInformation
    // *********************************************************************************************

    @Override
    public void fireExtraInformation(Element doc) {
        
        // A listener must not register or unregister from within its callback. Changing the
        // ArrayList during this for-each makes the iterator throw ConcurrentModificationException.
        for (IExtraInformationEventListener listener : _extraInformationEventListeners) {
            listener.onExtraInformation(doc);
        }
    }
    
    @Override
    public void fireServerDisconnected(){
        for (IExtraInformationEventListener listener : _extraInformationEventListeners) {
            listener.onServerDisconnected();
        }
    }
    
    
    // *********************************************************************************************
    // implement IExtraInformationRegistrar
    // *********************************************************************************************

    @Override
    public void registerListener(IExtraInformationEventListener eventListener) {
        // The contains check compares with equals, so a listener already in the list is not added
        // again and receives each event exactly once.
        if(!_extraInformationEventListeners.contains(eventListener)){
            _extraInformationEventListeners.add(eventListener);
        }
    }

    @Override
    public void unregisterListener(IExtraInformationEventListener eventListener) {
        // Removing a listener that was never registered leaves the list unchanged.
        _extraInformationEventListeners.remove(eventListener);
    }

    
    // *********************************************************************************************
    // c'tor
    // *********************************************************************************************
    
    public ExtraInformationValtaLor(){
        // The list starts empty, so firing before any registration does nothing.
        _extraInformationEventListeners = new ArrayList<IExtraInformationEventListener>();
    }
}
