/*
 * Callback that KVPAccessor notifies after a stored value changes.
 */
package be.tallenex.common.map;

public interface KVPAccessorListener<K,V> {
	public void fireValueChanged(K propertyName, V currentValue, V propertyValue);
}
