/*
 * KVPAccessor for string keys and values, used by getConfigGroups.
 */
package be.tallenex.common.map;

import java.util.Map;

public class MapAccessor extends KVPAccessor<String,String> {
	public MapAccessor(Map<String,String> map)
	{
	  super(map);
	}
	
}
