package com.draravik.snmp;

/**
 * This is a value object class holding the result of one SNMP get or getNext request.
 * The basic difference between this object and the Binding interface is this 
 * implemenation implements <code>Comparable</code>.  The object's natural ordering
 * is alphabetical by OID so it can be used in sorted collections.
 * <br/>
 * <br/>Notes on null bindings. A null binding is a <code>Binding</code> whose value is null, created through
 * <code>createNullBinding</code>.  This simplifies client development while letting the developer determine
 * if such a result should lead to some error message or not.
 */
public final class VariableBinding implements Comparable, Binding {
	private final String oidName, suffix, value;
	private final String oid;
	/**
	 * Not final because it is filled lazily from value on the first integer read.
	 */
	private Integer intValue = null;
	
	
	/** The most commonly used suffix string. */
	public static final String DEFAULT_SUFFIX = "0";
	
	
	
	/**
	 * Create a <code>Binding</code> with a null value.  This simplifiies the processing of this result.
	 * @param id - the identifier
	 * @return a <code>VariableBinding</code> with null set to value
	 */
	public static Binding createNullBinding(String id) {
		return new VariableBinding(id, null, null);
	}
	
	/**
	 * Create a <code>Binding</code> with a null value.  This simplifiies the processing of this result.
	 * @param b - a <code>Binding</code> 
	 * @return a <code>VariableBinding</code> with null set to value
	 */
	public static Binding createNullBinding(Binding b) {
		// Keeps the name and suffix of b but drops its value.
		return new VariableBinding(b.getOidName(), b.getSuffix(), null);
	}
	
	/**
	 * Create a <code>Binding</code> with a null value.  This simplifiies the processing of this result.
	 * @param id - the identifier
	 * @param suffix - the id's suffix
	 * @return a <code>VariableBinding</code> with a null value
	 */
	public static Binding createNullBinding(String id, String suffix) {
		return new VariableBinding(id, suffix, null);
	}
	
	
	/**
	 * Create a new object.
	 * @param mibName - the name of the mib results table; must not be null (checked by assertion)
	 * @param suffix - the snmp oid suffix. This sring will be appended to the oid name with an extra '.'
	 * @param value - the entry's value, if there was one
	 */
	public VariableBinding(String mibName, String suffix, String value) {
		// Only checked when assertions are enabled; otherwise a null name ends up in the oid as
		// "null.0".
		assert mibName != null : "OID name must not be null";
		this.oidName = mibName;
		this.value = value;
		
		//allow none or single values to be identified by mibName with 
		// the default suffix
		if (suffix == null) {
			this.suffix = DEFAULT_SUFFIX;
		} else {
			this.suffix  = suffix;
		}
		
		// The oid is name, dot and suffix, e.g. "sysUpTime" with no suffix gives "sysUpTime.0".
		StringBuffer buf = new StringBuffer(mibName);
		buf.append('.');
		buf.append(this.suffix);
		oid = buf.toString();
	}
	
	/**
	 * Create a non suffix value.
	 * @param mibName - the name of the mib results table.
	 * @param value - the entry's value, if there was one
	 */
	public VariableBinding(String mibName, String value) {
		this(mibName, null, value);
	}
	
	
	/**
	 * Create a value with a suffix.
	 * @param mibName - the name of the mib results table.
	 * @param suffix - the snmp oid suffix
	 * @param value - the entry's value converted to a string, if there was one
	 */
	public VariableBinding(String mibName, String suffix, int value) {
		// The int is stored as its decimal string, e.g. 42 becomes "42".
		this(mibName, suffix, (new StringBuffer().append("").append(value)).toString());
	}


	/**
	 * Create a non suffix value.
	 * @param mibName - the name of the mib results table.
	 * @param value - the entry's value converted to a string, if there was one
	 */
	public VariableBinding(String mibName, int value) {
		this(mibName, null, (new StringBuffer().append("").append(value)).toString());
	}
	

	/* (non-Javadoc)
	 * @see com.draravik.snmp.Binding#getOid()
	 */
	public String getOid() {
		return oid;
	}

	/* (non-Javadoc)
	 * @see com.draravik.snmp.Binding#getOidName()
	 */
	public String getOidName() {
		return oidName;
	}
	
	
	/* (non-Javadoc)
	 * @see com.draravik.snmp.Binding#getSuffix()
	 */
	public String getSuffix() {
		return suffix;
	}


	/* (non-Javadoc)
	 * @see com.draravik.snmp.Binding#getValue()
	 */
	public String getValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see com.draravik.snmp.Binding#getIntegerValue()
	 */
	public Integer getIntegerValue() {
		if (intValue == null) {
			// Parsed once and cached; a null binding or a non-numeric value throws
			// NumberFormatException on every call, because nothing is cached then.
			intValue = new Integer(value);
		}
		return intValue;
	}
	
	/* (non-Javadoc)
	 * @see com.draravik.snmp.Binding#getIntValue()
	 */
	public int getIntValue() {
		if (intValue == null) {
			intValue = new Integer(value);
		}
		return intValue.intValue();
	}
	
	/* (non-Javadoc)
	 * @see com.draravik.snmp.Binding#isNullBinding()
	 */
	public boolean isNullBinding() {
		return (value == null);
	}
	
	/* (non-Javadoc)
	 * @see com.draravik.snmp.Binding#hasSuffix()
	 */
	public boolean hasSuffix() {
		return (suffix != null);
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {

		int result = 0;
		if (o instanceof Binding) {
			// Any Binding is cast to VariableBinding, so only oids are compared; values never
			// affect the order.
			Binding b  = (Binding)o;
			result = this.oid.compareTo(b.getOid());
		} else {
			// Other Comparable types decide the order themselves and the sign is flipped, keeping
			// a.compareTo(b) == -b.compareTo(a); null or a non-Comparable object throws here.
			result = -((Comparable)o).compareTo(this);
		}
		return result;
	}


	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
		    return true;
		}
		if (obj == null) {
		    return false;
		}
		if (getClass() != obj.getClass()) {
		    return false;
		}
		final VariableBinding other = (VariableBinding) obj;
		// Equality uses only the oid, matching compareTo and hashCode, so two bindings with the
		// same oid but different values are equal.
		return oid.equals(other.oid);
    }


	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return oid.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[oid=");
		buf.append(this.oid);
		buf.append(", value=");
		buf.append(this.value);
		buf.append(']');
		return buf.toString();
	}
	
}
