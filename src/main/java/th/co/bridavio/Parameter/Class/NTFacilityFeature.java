/*
 * Turns one feature object from a JSON response into a map of its raw attribute values plus a
 * point built from its geometry object. Values are copied with opt, so they keep their JSON types,
 * and a JSON null stays JSONObject.NULL rather than becoming a Java null.
 */
package th.co.bridavio.Parameter.Class;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NTFacilityFeature {

    /* Dynamic parameters */
    private Map<String, Object> attribute;
    private NTPoint geometry;

    /**
     * With a null argument, both fields stay null. With no attributes object, only the map stays
     * null, and geometry is still built from whatever optJSONObject returns, which may be null.
     */
    NTFacilityFeature(JSONObject featureObj) {
        if(featureObj != null) {
            // Get attribute parameters
            JSONObject attributeObj = featureObj.optJSONObject("attributes");
            if (attributeObj != null) {

                Iterator<String> attrKey = attributeObj.keys();
                this.attribute = new HashMap<>();

                while (attrKey.hasNext()) {
                    String key = attrKey.next();
                    this.attribute.put(key, attributeObj.opt(key));
                }
            }

            // Get geometry
            this.geometry = new NTPoint(featureObj.optJSONObject("geometry"));
        }
    }

    public Map<String, Object> getAttribute() {
        return this.attribute;
    }

    public NTPoint getGeometry() {
        return this.geometry;
    }

}
