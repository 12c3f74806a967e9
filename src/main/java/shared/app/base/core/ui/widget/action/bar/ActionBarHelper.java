package shared.app.base.core.ui.widget.action.bar;

/**
 * What a screen puts behind its action-bar buttons; the screen that sets it knows its kind.
 */
public interface ActionBarHelper {
}
