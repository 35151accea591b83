/*
 * KVPAccessor over a Properties object, whose original instance getProperties returns.
 */
package be.tallenex.common.map;

import java.util.Properties;

public class PropertiesAccessor extends KVPAccessor<Object,Object> {
	public PropertiesAccessor(Properties map)
	{
	  super(map);
	}
	
	public Properties getProperties()
	{
		return (Properties) map;
	}
}
