// Stand-in for the Bukkit API (Backbone's stand-in server): an attribute value (no modifiers).
package org.bukkit.attribute;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.baseValue = baseValue;
    }

    // Without modifiers the value is the base value.
    public double getValue() { return baseValue; }
}
