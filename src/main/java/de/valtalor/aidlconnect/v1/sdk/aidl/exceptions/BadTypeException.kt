package de.valtalor.aidlconnect.v1.sdk.aidl.exceptions

import android.os.RemoteException

/**
 * A Request or Response held a bundle case other than the one expected.
 */
class BadTypeException(bundleCase: Enum<*>) : RemoteException("Unexpected bundle type: $bundleCase")
