/*
 * Holds the map-receive permission name as a string constant.
 */
package com.renrira.isfmobil;

public final class Manifest {

	public final static class permission {
		public static final String MAPS_RECEIVE = "com.renrira.isfmobil.permission.MAPS_RECEIVE";
	}

}
