/*
 * Exposes one fixed integer constant, resId, for use elsewhere.
 */
package app.resources;

public abstract class ResourceIds {

    public static final int resId = 2131951663;
}
