/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A geographic point, kept in three fields: x_longitude, x_latitude and x_address. */
public class GeoPointProp extends DynamicProperty {
    private final DecimalProp longitudeProp;
    private final DecimalProp latitudeProp;
    private final TextProp addressProp;

    public GeoPointProp(String name, String displayName) {
        super(name, displayName);
        longitudeProp = new DecimalProp(name + "_longitude", displayName);
        latitudeProp = new DecimalProp(name + "_latitude", displayName);
        addressProp = new TextProp(name + "_address", displayName);
    }

    public DecimalProp getLongitudeProp() {
        return longitudeProp;
    }

    public DecimalProp getLatitudeProp() {
        return latitudeProp;
    }

    public TextProp getAddressProp() {
        return addressProp;
    }
}
