/*
 * Tests typed reads, prefix selection, grouping and change listeners, using MapAccessor over a
 * HashMap and PropertiesAccessor over a Properties object.
 */
package be.tallenex.common.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class KVPAccessorTest {

	/**
	 * Arguments alternate key and value; an odd count makes keysAndValues[i + 1] index past the
	 * end.
	 */
	private static MapAccessor accessor( String... keysAndValues ) {
		Map<String, String> map = new HashMap<>();
		for ( int i = 0; i < keysAndValues.length; i += 2 ) {
			map.put( keysAndValues[i], keysAndValues[i + 1] );
		}
		return new MapAccessor( map );
	}

	@Test
	public void typedReadsWithDefaults() {
		MapAccessor accessor = accessor( "name", "tallenex", "port", "8080", "ratio", "0.5", "hosts", "a|b|c", "list", "x,y" );
		assertEquals( "tallenex", accessor.getRequiredStringProperty( "name" ) );
		assertEquals( 8080, accessor.getRequiredIntProperty( "port" ) );
		assertEquals( 0.5, accessor.getRequiredDoubleProperty( "ratio" ), 0 );
		assertArrayEquals( new String[] { "a", "b", "c" }, accessor.getRequiredStringArrayProperty( "hosts", "\\|" ) );
		// Without a separator the value is split on commas, so "x,y" gives two items.
		assertArrayEquals( new String[] { "x", "y" }, accessor.getRequiredStringArrayProperty( "list" ) );
		assertNull( accessor.getOptionalStringProperty( "missing" ) );
		assertEquals( "none", accessor.getOptionalStringProperty( "missing", "none" ) );
		// The default string is split the same way as a stored value.
		assertArrayEquals( new String[] { "p", "q" }, accessor.getOptionalStringArrayProperty( "missing", "p,q" ) );
		// A present key wins over the default, so 8080 comes back rather than 7.
		assertEquals( Integer.valueOf( 8080 ), accessor.getOptionalIntegerProperty( "port", 7 ) );
		assertEquals( Integer.valueOf( 7 ), accessor.getOptionalIntegerProperty( "missing", 7 ) );
		assertNull( accessor.getOptionalIntegerProperty( "missing" ) );
	}

	@Test
	public void missingOrEmptyRequiredKeyThrows() {
		// An empty value counts as missing for required reads, and each error message names the
		// key.
		MapAccessor accessor = accessor( "empty", "" );
		assertTrue( assertThrows( IllegalArgumentException.class, () -> accessor.getRequiredStringProperty( "missing" ) )
				.getMessage().contains( "missing" ) );
		assertTrue( assertThrows( IllegalArgumentException.class, () -> accessor.getRequiredIntProperty( "empty" ) )
				.getMessage().contains( "empty" ) );
	}

	@Test
	public void booleansAcceptThreePairsOnly() {
		// "yes", "false" and "1" parse, while "on" throws even though a default is given.
		MapAccessor accessor = accessor( "yes", "yes", "false", "false", "1", "1", "bad", "on" );
		assertTrue( accessor.getOptionalBooleanProperty( "yes", false ) );
		assertFalse( accessor.getOptionalBooleanProperty( "false", true ) );
		assertTrue( accessor.getOptionalBooleanProperty( "1", false ) );
		assertTrue( accessor.getOptionalBooleanProperty( "missing", true ) );
		assertThrows( IllegalArgumentException.class, () -> accessor.getOptionalBooleanProperty( "bad", true ) );
	}

	@Test
	public void prefixSelectionAndConfigGroups() {
		MapAccessor accessor = accessor( "Check.a.x", "1", "check.a.y", "2", "check.b.x", "3", "other", "4" );
		Map<String, String> expected = new HashMap<>();
		expected.put( "a.x", "1" );
		expected.put( "a.y", "2" );
		expected.put( "b.x", "3" );
		// With true the prefix matches regardless of case and is cut off the returned keys;
		// "other" is left out.
		assertEquals( expected, accessor.getStringPropertiesStartingWith( "check.", true ) );
		// Without the flag, "CHECK." still matches all three keys and the keys come back
		// unchanged.
		assertEquals( 3, accessor.getStringPropertiesStartingWith( "CHECK." ).size() );
		assertTrue( accessor.getStringPropertiesStartingWith( "CHECK." ).containsKey( "Check.a.x" ) );

		// Grouping splits on the part after the prefix: "check.a.x"=1 becomes group a with x=1.
		assertEquals( "{a={x=1, y=2}, b={x=3}}",
				accessor( "check.a.x", "1", "check.a.y", "2", "check.b.x", "3" ).getConfigGroups( "check" ).toString() );
	}

	@Test
	public void listenersSeeNewAndChangedValuesOnly() {
		Properties properties = new Properties();
		PropertiesAccessor accessor = new PropertiesAccessor( properties );
		List<String> calls = new ArrayList<>();
		// Listeners receive the key, the value before the write and the new value.
		accessor.addListener( ( key, currentValue, newValue ) -> calls.add( key + ":" + currentValue + "->" + newValue ) );
		accessor.setStringProperty( "port", "1" );
		// Writing the value already stored fires no call, so only two calls are recorded.
		accessor.setStringProperty( "port", "1" );
		accessor.setStringProperty( "port", "2" );
		assertEquals( Arrays.asList( "port:null->1", "port:1->2" ), calls );
		// The accessor writes into the very Properties object it was given.
		assertSame( properties, accessor.getProperties() );
		assertEquals( 2, accessor.getRequiredIntProperty( "port" ) );
	}
}
