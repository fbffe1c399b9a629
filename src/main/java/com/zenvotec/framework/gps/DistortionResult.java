/*
 * A package-private holder with a flag and integer latitude and longitude fields.
 */
package com.zenvotec.framework.gps;

class DistortionResult {
	int flag;
	int lat;
	int lon;
}
