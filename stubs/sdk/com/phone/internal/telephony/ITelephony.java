// Stand-in for the hidden telephony interface (com.android.internal.telephony.ITelephony) under the name the app casts to.
package com.phone.internal.telephony;

public interface ITelephony {

	boolean endCall();
}
