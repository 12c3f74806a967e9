/*
 * Lists the three panel states, each with an integer status from 0 to 2.
 */
package app.util;

public enum PanelState {
	MIN(0),
	MAX(1),
	EXPANDED(2),

	;

	public final Integer status;

	PanelState(Integer status) {this.status = status;}

	public Integer getStatus() {
		return status;
	}
}
