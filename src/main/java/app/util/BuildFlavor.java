/*
 * Names the three build flavors, each with its lowercase name.
 */
package app.util;

public enum BuildFlavor {
	DEVELOP("develop"),
	STAGING("staging"),
	PRODUCTION("production"),
	;

	public String flavor;

	BuildFlavor(String flavor) {this.flavor = flavor;}

	public String getFlavor() {
		return flavor;
	}
}
