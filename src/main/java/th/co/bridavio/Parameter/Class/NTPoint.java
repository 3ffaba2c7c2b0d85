package th.co.bridavio.Parameter.Class;

import org.json.JSONObject;

/**
 * The point geometry of a feature: x and y.
 */
public class NTPoint {

    private Double x;
    private Double y;

    /**
     * If pointObj is null, x and y stay null.
     */
    NTPoint(JSONObject pointObj) {
        if (pointObj != null) {
            this.x = pointObj.optDouble("x");
            this.y = pointObj.optDouble("y");
        }
    }

    public Double getX() {
        return this.x;
    }

    public Double getY() {
        return this.y;
    }
}
