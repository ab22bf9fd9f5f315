package e.client.extrainformation;

/**
 * Adds and removes extra-information listeners. ExtraInformationValtaLor ignores a duplicate
 * registration.
 */
public interface IExtraInformationRegistrar {
    void registerListener(IExtraInformationEventListener eventListener);
    void unregisterListener(IExtraInformationEventListener eventListener);
}
