/*
 * Replacement for the maker's "more apps" entry (k.gcm.lib), which no registry serves: one app
 * of the list, with the address of its icon.
 */
package k.gcm.lib.model;

public class MoreAppsModel {
    public final String name;
    public final String packageName;
    public final String iconUrl;

    public MoreAppsModel(String name, String packageName, String iconUrl) {
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }
}
