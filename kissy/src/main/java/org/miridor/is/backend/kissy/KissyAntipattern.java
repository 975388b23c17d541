package org.miridor.is.backend.kissy;

import java.util.Map;

/**
 * Base class of every KISSy antipattern. It gives access to the
 * parameters that can be set.
 *
 */
public abstract class KissyAntipattern {

	/**
	 * Parameters of antipattern.
	 */
	protected int[] param;
	
	/**
	 * @return The entities matching this antipattern.
	 */
	abstract public Map<Integer,Integer> getMatchingEntities();
	
	/**
	 * Returns number of parameters.
	 * 
	 * @return Number of parameters.
	 */
	public int getParameterCount(){
		// Subclasses must assign param first, or this throws.
		return param.length;
	}
	
	/**
	 * Sets a parameter.
	 * 
	 * @param id The id of the parameter.
	 * @param value The new value of the parameter.
	 */
	public void setParameter(int id, int value){
		// An id past the last parameter is silently ignored; a negative id still throws
		// ArrayIndexOutOfBoundsException.
		if( id < param.length ){
			param[id] = value;
		}
	}
	
}
