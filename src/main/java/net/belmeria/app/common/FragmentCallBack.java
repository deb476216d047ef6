/*
 * Callback contract through which an implementer reacts to an integer flag.
 */
package net.belmeria.app.common;

public interface FragmentCallBack {
	public void callbackChangeItem(int flag);
}
