/*
 * Wraps a key/value map with getters that read values as strings and convert them to int, double,
 * Integer, boolean or arrays. It also has a setter that notifies registered listeners when a value
 * changes. Every getter goes through getProperty, which returns null when no map was given.
 * Required getters throw IllegalArgumentException for missing or empty values, while optional ones
 * fall back to a default. Grouping helpers collect keys that share a prefix and split them by the
 * segment that follows it.
 */
package be.tallenex.common.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class KVPAccessor<K,V> {
	/**
	 * Created lazily by addListener; while it is null, no one is notified.
	 */
	private List<KVPAccessorListener<K, V>> listeners;

	/**
	 * The reference is stored as given, so writes through this accessor show up in the caller's
	 * map.
	 */
	protected Map<K, V> map;

	public KVPAccessor(Map<K, V> map) {
		this.map = map;
	}

	/**
	 * Stores the value, then notifies listeners only if it differs from the old one. An old null
	 * always counts as a change, even when the new value is null too. Does nothing when the map is
	 * null.
	 */
	public void setStringProperty( K propertyName, V propertyValue ) {
		if ( map != null ) {
			V currentValue = map.get( propertyName );
			map.put( propertyName, propertyValue );
			if ( currentValue == null || !currentValue.equals( propertyValue ) ) {
				fireValueChanged( propertyName, currentValue, propertyValue );
			}
		}
	}

	private void fireValueChanged( K propertyName, V currentValue,
			V propertyValue ) {
		if ( listeners != null ) {
			for ( KVPAccessorListener listener : listeners ) {
				listener.fireValueChanged( propertyName, currentValue,
						propertyValue );
			}
		}
	}

	/**
	 * Casts the stored value to String, so a value of another type raises ClassCastException.
	 */
	private String getProperty( String propertyName ) {
		if ( map != null ) {
			return (String)map.get( propertyName );
		}
		return null;
	}

	public String getOptionalProperty( String propertyName, String defaultValue ) {
		String retval = getProperty( propertyName );
		if ( retval == null ) {
			retval = defaultValue;
		}
		return retval;
	}

	public String getOptionalStringProperty( String propertyName ) {
		return getOptionalStringProperty( propertyName, null );
	}

	public String getOptionalStringProperty( String propertyName,
			String defaultValue ) {
		return getOptionalProperty( propertyName, defaultValue );
	}

	public Object getRequiredProperty( String propertyName ) {
		String retval = getProperty( propertyName );
		// Rejects both a missing key and an empty string.
		if ( StringUtils.isEmpty( retval ) ) {
			throw new IllegalArgumentException( propertyName
					+ " must be specified in the properties." );
		}
		return retval;
	}

	public String getRequiredStringProperty( String propertyName ) {
		return (String)getRequiredProperty( propertyName );
	}

	public String[] getRequiredStringArrayProperty( String propertyName ) {
		return getRequiredStringArrayProperty( propertyName, "," );
	}

	/**
	 * The delimiter is a regular expression; with the default comma, 'a,b,c' becomes three
	 * elements.
	 */
	public String[] getRequiredStringArrayProperty( String propertyName,
			String delimRegexp ) {
		return ( (String)getRequiredProperty( propertyName ) ).split( delimRegexp );
	}

	public int getRequiredIntProperty( String propertyName ) {
		// Throws NumberFormatException for a value that is not a whole decimal number, such as
		// '12.5'.
		return Integer.parseInt( getRequiredProperty( propertyName ).toString() );
	}

	public double getRequiredDoubleProperty( String propertyName ) {
		return Double.parseDouble( getRequiredProperty( propertyName ).toString() );
	}

	public String[] getOptionalStringArrayProperty( String propertyName,
			String defaultValue ) {
		return getOptionalStringProperty( propertyName, defaultValue ).split( "," );
	}

	/**
	 * Accepts yes/no, then true/false, then 1/0, matched exactly as written. For example, 'true'
	 * fails the first pair with IllegalArgumentException and matches the second. A value that
	 * matches no pair, such as 'on', lets the last exception escape.
	 */
	public boolean getOptionalBooleanProperty( String propertyName,
			boolean defaultValue ) {
		String strValue = getOptionalStringProperty( propertyName, null );
		if ( strValue == null ) {
			return defaultValue;
		}
		try {
			return BooleanUtils.toBoolean( strValue, "yes", "no" );
		} catch ( IllegalArgumentException e ) {
			try {
				return BooleanUtils.toBoolean( strValue, "true", "false" );
			} catch ( IllegalArgumentException e1 ) {
				return BooleanUtils.toBoolean( strValue, "1", "0" );
			}
		}
	}

	public Integer getOptionalIntegerProperty( String propertyName ) {
		return getOptionalIntegerProperty( propertyName, null );
	}

	public Integer getOptionalIntegerProperty( String propertyName,
			Integer defaultValue ) {
		// The default is turned into a string, so a missing key falls back to it and is parsed
		// like a stored value; a null default yields null.
		String value = getOptionalProperty( propertyName, ObjectUtils.toString( defaultValue, null ) );
		if ( value == null ) {
			return null;
		} else {
			return Integer.parseInt( value );
		}
	}

	public Map<String, String> getStringPropertiesStartingWith( String prefix ) {
		return getStringPropertiesStartingWith( prefix, false );
	}

	/**
	 * Prefix matching ignores case. With removePrefix, that many leading characters are cut, so
	 * prefix 'db.' turns 'DB.url' into 'url'.
	 */
	public Map<String, String> getStringPropertiesStartingWith( String prefix,
			boolean removePrefix ) {
		Map<String, String> matchingProperties = new HashMap<String, String>();
		for ( Map.Entry<K, V> entry : map.entrySet() ) {
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			if ( StringUtils.startsWithIgnoreCase( key, prefix ) ) {
				if ( removePrefix ) {
					matchingProperties.put(
							key.substring( prefix.length() ), value );
				} else {
					matchingProperties.put( key, value );
				}
			}
		}
		return matchingProperties;
	}

	/**
	   * Retrieves the properties grouped by configuration group id.
	   * 
	   * Format of the properties must be as follows:
	   * <i>prefix</i>.<i>id</i>.<i>property1</i>
	   * <i>prefix</i>.<i>id</i>.<i>property2</i>
	   * ...
	   * <i>prefix</i>.<i>id</i>.<i>propertyN</i>. 
	   * 
	   * @param prefix is the string used to look for <i>id</i> of the configuration group
	   * @return matching configurations, if any
	   */
	  public Map<String,Map<String,String>>getConfigGroups(String prefix)
	  {
	    Map<String,Map<String,String>> configGroups = new HashMap<String,Map<String,String>>();
	    prefix = prefix + ".";
	    
	    Map<String,String> checksConfig = getStringPropertiesStartingWith(prefix);
	    
	    if (checksConfig.size()>0)
	    {
	      for (Map.Entry<String,String> entry : checksConfig.entrySet())
	      {
	        String key = entry.getKey();
	        // Searches for the next dot after the prefix, so with prefix db, 'db.main.url' gives
	        // the identifier 'main'.
	        int dotIndex = key.indexOf(".",prefix.length());
	        
	        String checkIdentifier = StringUtils.substring(key,prefix.length(),dotIndex);
	        // Each identifier's group is built once from all matching entries, with the prefix and
	        // identifier stripped from its keys; later entries of the same group are skipped.
	        Map<String,String> configGroup = configGroups.get(checkIdentifier);
	        if (configGroup == null)
	        {
	          MapAccessor accessor = new MapAccessor( checksConfig );
	          configGroups.put(checkIdentifier, accessor.getStringPropertiesStartingWith(prefix+checkIdentifier+".",true));
	        }
	      }
	    }
	    
	    return configGroups;
	  }

	/**
	 * Listeners are kept in the order they were added and may be added more than once, in which
	 * case each copy is notified.
	 */
	public void addListener( KVPAccessorListener<K, V> listener ) {
		if ( listeners == null ) {
			listeners = new ArrayList<KVPAccessorListener<K, V>>();
		}
		listeners.add( listener );
	}
}
