/*
 * Marker type with no members; FileUploadTask passes one to InvokeRequest.setServiceType.
 */
package com.fenrito.mobile.base.net;

public interface IServiceType {
	
}
