// Stand-in for the Places SDK's AddressComponent: one named part of an address and its types
// ("route", "postal_code", ...).
package com.google.android.libraries.places.api.model;

import java.util.Collections;
import java.util.List;

public class AddressComponent {

    /**
     * Only one name is kept; the Places SDK's class also has a short name.
     */
    private final String name;
    private final List<String> types;

    public AddressComponent(String name, List<String> types) {
        this.name = name;
        this.types = Collections.unmodifiableList(types);
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }
}
