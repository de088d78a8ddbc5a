package qnext.external.services.common.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.Lifecycle;


/**
 * Wires an inner filter to a freshly created input source filter and to the owner group object,
 * found purely by reflection over registered accessor names and candidate classes. Every public
 * method locks this instance.
 */
public class FilterConnector  {
	// store filter's accessor names: key is filter object, value is its accessor names in hashtable
	protected Hashtable accessorNames = new Hashtable();
	// stored filter's classes: which are added as input source filters in registerFilterClasses
	protected Collection filterClasses = new Vector();
	// stored all the input source filters: key is target input filter object, value is a vector starting with the source filter object
	protected Hashtable connectedFilters = new Hashtable();
	// group object
	protected Object owner;
	// group object's accessor name
	protected String ownerGetterName;
	protected String lastOutputName;

	/**
	 * Input and output methods must have at least one argument and a return value, respectively.
	 * 
	 * @param filter the filter whose accessors are registered.
	 * @param inputMethodName currently, only take methods that have no argument and return a certain type of value.
	 * @param outputMethodName currently, only take methods that have a certain type of input and return nothing.
	 */
	public synchronized void registerAccessors(Object filter, String inputMethodName, String outputMethodName) {
		// Each filter maps to exactly two entries: "Set" holds the name passed as outputMethodName
		// and "Get" the one passed as inputMethodName. Registering the same filter again replaces
		// both.
		final int accessorsSize = 2;
		Hashtable hashtable = new Hashtable(accessorsSize);
		hashtable.put("Set", outputMethodName);
		hashtable.put("Get", inputMethodName);
		accessorNames.put(filter, hashtable);
	}

	/**
	 * Registers the group object and the name of its getter.
	 */
	public synchronized void setOwner(Object owner, String getterName) {
		this.owner = owner;
		this.ownerGetterName = getterName;
	}
	
	/**
	 * Deactivates the filter
	 */
	public synchronized boolean deactivate(Object filter) {
		// Entry 0 of the stored vector is the input source filter created by connectInputFilter.
		Vector filters = (Vector)connectedFilters.get(filter);
		final int indexOfInputFilter = 0;
		
		if (null == filters) {
			new Exception("Cannot find input filter!").printStackTrace();
			return false;
		} 
		else {
			// The source is stopped before the filter it feeds.
			Object inputFilter = filters.get(indexOfInputFilter);
			// stop input source filter first
			if (inputFilter instanceof Lifecycle) {
				((Lifecycle)inputFilter).stop();
			}
			
			if (filter instanceof Lifecycle) {
				((Lifecycle)filter).stop();
			}
			return true;
		}
	}
	
	/**
	 * Removes an inner filter of an outer group.
	 * 
	 * @see #setOwner(Object, String).
	 * 		Search for an inner filter and remove it along with the input filter that was connected to it.
	 */
	public synchronized boolean removeFilter(Object filter) {
		// connected filters: key is input destination filter, value is a vector that includes input source filter,
		// source filter method name, filter's name at runtime
		Vector filters = (Vector)connectedFilters.get(filter);
		final int indexOfInputFilter = 0;
		
		if (null == filters) {
			new Exception("Cannot find input filter!").printStackTrace();
			return false;
		} 
		else {
			// stop input source filter first
			deactivate(filter);
			
			connectedFilters.remove(filter);
			accessorNames.remove(filter);

			Object inputFilter = filters.get(indexOfInputFilter);
			if (filter instanceof Lifecycle) {
				((Lifecycle)filter).disconnect();
			}
			
			if (inputFilter instanceof Lifecycle) {
				((Lifecycle)inputFilter).disconnect();
			}
			return true;
		}
	}

	/**
	 * filterClasses must have implemented basic output methods
	 * the type of their return value must cover the implemented output methods of outer group object or 
	 * between inner filter objects.
	 * 
	 * @param filterClasses some filter Classes that are reused in iterations.
	 */
	public synchronized void registerFilterClasses(Class[] filterClasses) {
		int size = filterClasses.length;
		
		for (int i = 0; i < size; i++) {
			this.filterClasses.add(filterClasses[i]);
		}
	}

	/**
	 * If this Vector is already populated with source filter classes in registerFilterClasses method  
	 * and inner filter's accessors(get and set methods) are registered in registerAccessors method,
	 * this method will return true if one can find out a feasible input filter for this inner filter.
	 * Otherwise, it cannot return a true.
	 * 
	 * @param filter
	 * @return true if there exists a feasible input source filter.
	 */
	public synchronized boolean hasCompatibleOutput(Object filter) {
		Method[] innerMethods = null;
		String outputName = null;
		
		innerMethods = filter.getClass().getMethods();
		// registered accessor names
		outputName = (String)((Hashtable)accessorNames.get(filter)).get("Set");
		// search for every method in inner filter class of specified output accessor name
		for (int i = 0; i < innerMethods.length; i++) {
			Method method = innerMethods[i];
			
			// Names are compared by value, so this matches when outputName equals the reflected
			// method name.
			if (method.getName().equals(outputName)) {
				// output method has only one parameter
				Class innerParamType = method.getParameterTypes()[0];
				
				// search for every method in input filter class
				for (Iterator filterClassIterator = this.filterClasses.iterator(); filterClassIterator.hasNext();) {
					Class filterClass = (Class) filterClassIterator.next();
					Method[] methods = filterClass.getMethods();
					
					// search for every method in the filter class
					for (int j = 0; j < methods.length; j++) {
						Method tmpMethod = methods[j];
						// input method doesn't have parameters and the return type coordinates with inner parameter type.
						if (0 == tmpMethod.getParameterTypes().length
								&& true == tmpMethod.getReturnType().isAssignableFrom(innerParamType)) {
							return true;
						}
					}
				}
			}
		}
		// Also false when no method of that name exists or no registered classes are present. A
		// filter with no registered accessors throws NullPointerException above.
		return false;
	}

	/**
	 * @param filter
	 * @return true if an input source filter was created and connected to the filter and the group object.
	 * @see #setOwner(Object, String).
	 */
	public synchronized boolean connectInputFilter(Object filter) {
		Method[] filterMethods = null;
		String inputName = null;
		
		// registered accessor names
		inputName = (String)((Hashtable)accessorNames.get(filter)).get("Set");
		// search for every method in inner filter class of specified input accessor name
		filterMethods = filter.getClass().getMethods();
		for (int i = 0; i < filterMethods.length; i++) {
			Method method = filterMethods[i];
			String methodName = method.getName();
			// Same comparison of names by value as in hasCompatibleOutput.
			if (methodName.equals(inputName)) {
				try {
					// parameter types of the filter's input setter
					Class[] filterParamType = method.getParameterTypes();
					// search for every method in input filter class
					for (Iterator filterClassIterator = this.filterClasses.iterator(); filterClassIterator.hasNext();) {
						Class filterClass = (Class) filterClassIterator.next();
						Method[] methods = filterClass.getMethods();
						
						// search for every method in the filter class and find out the correct input filter
						for (int j = 0; j < methods.length; j++) {
							Method tmpMethod = methods[j];
							try {
								// input method doesn't have parameters and the return type coordinates with inner parameter type.
								// The declared type may be a supertype (getInSelectRepresentation returns JobListener);
								// the returned value's own class is checked against the setter below.
								if (0 == tmpMethod.getParameterTypes().length
										&& true == tmpMethod.getReturnType().isAssignableFrom(filterParamType[0])) {
									try {
										Object inputFilter;
										Object returnedValue = null;
										boolean connected = false;

										try {
											// creates new instance for an input filter
											inputFilter = filterClass.newInstance();

											// propagate BuildGraph
											if (inputFilter instanceof BaseComponent && filter instanceof BaseComponent) {
												BuildGraph buildGraph = ((BaseComponent)filter).getBuildGraph();
												((BaseComponent)inputFilter).setBuildGraph(buildGraph);
											}
										} catch (InstantiationException e) {
											continue;
										} catch (IllegalAccessException e2) {
											continue;
										}
										try {
											// Reflection failures are ignored; returnedValue then
											// stays null and the candidate is released below.
											returnedValue = tmpMethod.invoke(inputFilter, (Object[])null);
										} catch (IllegalAccessException e4) {
										} catch (IllegalArgumentException e5) {
										} catch (InvocationTargetException e6) {
										}
										
										// filter and input filter are valid
										if (null != returnedValue) {
											// input value is appropriate
											if (true == filterParamType[0].isAssignableFrom(returnedValue.getClass())) {
												Object[] params = new Object[1];
												
												params[0] = returnedValue;
												// The filter receives the source's output before the
												// source is wired to the filter's getter and to the
												// owner.
												method.invoke(filter, params);

												// connect the input filter to the filter's output and to the group object
												connected = connectInnerFilter(filter, inputFilter);
												if (connected) {
													// connected filters: key is the target filter, 
													// value is a 3 element vector, which includes input source filter, 
													// the filter's setter name, and the name of the method fed by the group object.
													Vector connectorVector = new Vector(3);
													
													connectorVector.add(inputFilter);
													connectorVector.add(inputName);
													connectorVector.add(lastOutputName);
													// A later successful connection for the same filter
													// replaces this entry.
													connectedFilters.put(filter, connectorVector);
													
													// triggers the inputFilter
													((Lifecycle)inputFilter).start();
												}
												// Returns at the first value of assignable type,
												// even when connecting it fails, so later candidates
												// are not tried.
												return connected;
											}
										}
										else {
											MemoryUtil.release(inputFilter);
										}
									} catch (Exception e) {
										// report the failed candidate and try the next one
										e.printStackTrace();
									}
								}
							} catch (Exception e7) {
							}
						}// end of filter Class's method iteration
					}// end of filter Iteration
				} catch (Exception e3) {
					continue;
				}
			}
		}
		return false;
	}

	/**
	 * Not only within group objects, but also between group and inner filters, an inner filter is an output source filter while the
	 * group object is an input destination to it.
	 * 
	 * @param filter
	 * @param inputFilter
	 * @return the flag indicating whether the input source filter and destination filter can be connected.
	 */
	private boolean connectInnerFilter(Object filter, Object inputFilter) {
		// Reads the "Get" accessor, so the filter's registered getter is the one called here.
		String outputAccessor = (String)((Hashtable)accessorNames.get(filter)).get("Get");
		Method outputMethod = null;
		Object paramValue = null;
		Object[] params = null;
		Method[] filterMethod = null;
		Class paramClass = null;

		try {
			outputMethod = filter.getClass().getMethod(outputAccessor, (Class[])null);
			paramValue = outputMethod.invoke(filter, (Object[])null);
		} catch (Exception e2) {
			System.out.println("connectInterFiltersWithInFilter");
			e2.printStackTrace();
		}
		
		params = new Object[1];
		params[0] = paramValue;
		// If the getter could not be invoked or returned null, paramValue is null and this throws
		// NullPointerException out of connectInnerFilter.
		paramClass = paramValue.getClass();
		
		filterMethod = inputFilter.getClass().getMethods();
		for (int i = 0; i < filterMethod.length; i++) {
			Method method = filterMethod[i];
			try {
				Class[] methodParams = method.getParameterTypes();
				if (methodParams.length != 1) {
					continue;
				}
				try {
					// The first one-argument method that accepts the value is used; the order of
					// getMethods is unspecified.
					if (true == methodParams[0].isAssignableFrom(paramClass)) {
						method.invoke(inputFilter, params);
						// Once the value is passed in, the result depends only on the owner
						// connection, and other methods are not tried.
						return connectOuterFilter(inputFilter);
					}
				} catch (Exception e) {
					System.out.println("connectInterFiltersWithInFilter");
					e.printStackTrace();
				}
			} catch (Exception e2) {
				continue;
			}
		}
		return false;
	}

	/**
	 * Input source filter is connected to owner group object.
	 * 
	 * @param inputFilter
	 * @return the flag indicating whether the input source filter can send its output to the group object.
	 */
	private boolean connectOuterFilter(Object inputFilter) {
		Class[] methodParams;
		Method[] filterMethod;
		// verify input filter with outFilter
		try {
			// Requires setOwner to have run first; a null owner ends up in the catch below and
			// returns false.
			Method outputMethod = owner.getClass().getMethod(ownerGetterName, (Class[])null);
			Object paramValue = outputMethod.invoke(owner, (Object[])null);
			Object[] params = new Object[1];
			
			params[0] = paramValue;
			Class paramClass = paramValue.getClass();
			filterMethod = inputFilter.getClass().getMethods();
			for (int i = 0; i < filterMethod.length; i++) {
				Method method = filterMethod[i];
				try {
					methodParams = method.getParameterTypes();
					if (methodParams.length == 1 && true == methodParams[0].isAssignableFrom(paramClass)) {
						method.invoke(inputFilter, params);
						// Remembered so connectInputFilter can store, in slot 2 of its vector, the
						// method the owner feeds.
						lastOutputName = method.getName();
						return true;
					}
				} catch (IllegalAccessException e4) {
				} catch (IllegalArgumentException e5) {
				} catch (InvocationTargetException e6) {
				}
			}
		} catch (Exception e3) {
			System.out.println("connectInterFiltersWithOutFilter");
			e3.printStackTrace();
		}
		return false;
	}
}
