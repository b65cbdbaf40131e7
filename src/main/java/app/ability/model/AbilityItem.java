/*
 * Holds one ability row built by reflection: the class name of the config group it came from, the
 * flag's field name, and whether the flag is on.
 */
package app.ability.model;

public class AbilityItem {
    private String group;
    private String name;
    private boolean enable;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
