/*
 * Receives EcBluetoothLink connect results, reply frames and timeout errors on the main thread.
 */
package SelneVia;

public interface EcCallBackInterface {
	 public void OnResponse(Object result);
	 public void OnError(Object method, String error);
}
