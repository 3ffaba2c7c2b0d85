/*
 * Holds one step of a route from a direction response: start and end text, a type, time and
 * length, a single point, and the path. The path is kept both as a list of coordinate arrays and
 * as a JSON string. The package-level constructor parses a JSONObject and calls createPathJson to
 * wrap the raw path array into the string form. Parcelling carries every value except the path
 * list, so an instance rebuilt by CREATOR returns null from getPath and keeps the route only
 * through getPathJson.
 */
package th.co.bridavio.Parameter.Class;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NTMultiModalDirection implements Parcelable {

    private double[] point;
    private String startText;
    private String endText;
    private String type;
    private double time;
    private double length;
    private String pathJson;
    private List<double[]> path;

    public static final Parcelable.Creator<NTMultiModalDirection> CREATOR =
            new Parcelable.Creator<NTMultiModalDirection>() {

                @Override
                public NTMultiModalDirection createFromParcel(Parcel in) {
                    return new NTMultiModalDirection(in);
                }

                @Override
                public NTMultiModalDirection[] newArray(int size) {
                    return new NTMultiModalDirection[size];
                }
            };

    /**
     * A null argument leaves the strings, the point array and the path list null, and time and
     * length at 0.0.
     */
    NTMultiModalDirection(JSONObject directionObj) {
        if(directionObj != null) {
            this.startText = directionObj.optString("startText");
            if (this.startText != null && this.startText.equalsIgnoreCase("null")) {
                this.startText = null;
            }

            this.endText = directionObj.optString("endText");
            if (this.endText != null && this.endText.equalsIgnoreCase("null")) {
                this.endText = null;
            }

            // optDouble returns NaN when the key is missing or the value is not numeric. A missing
            // length or time therefore shows up as NaN, not 0.
            this.length = directionObj.optDouble("length");
            this.time = directionObj.optDouble("time");

            this.type = directionObj.optString("type");
            if (this.type != null && this.type.equalsIgnoreCase("null")) {
                this.type = null;
            }

            // To parse each JSONArray (point) to double array
            JSONArray pointArr = directionObj.optJSONArray("point");
            if(pointArr != null) {
                // The array is sized to the JSON array's length, and any element that is not
                // numeric becomes NaN.
                this.point = new double[pointArr.length()];
                for (int i = 0; i < pointArr.length(); i++) {
                    this.point[i] = pointArr.optDouble(i);
                }
            }
            /* End of point */

            // To parse each JSONArray (point) to double array and add them to path list
            JSONArray pathArr = directionObj.optJSONArray("path");
            if(pathArr != null) {
                // The string form keeps the path exactly as received, including entries that the
                // list below skips.
                this.createPathJson(pathArr);

                this.path = new ArrayList<>();
                for(int i = 0; i < pathArr.length(); i++)
                {
                    JSONArray innerArr = pathArr.optJSONArray(i);
                    // Entries that are not arrays are dropped, so the list can be shorter than the
                    // JSON array. For [[100.5,13.7],"x"], the list holds one array of two doubles.
                    if(innerArr != null)
                    {
                        double[] latLon = new double[innerArr.length()];
                        for(int j = 0; j < innerArr.length(); j++)
                        {
                            latLon[j] = innerArr.optDouble(j);
                        }
                        this.path.add(latLon);
                    }
                }
            }
            /* End of path */
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. The path list is not written, only
        // pathJson. A null point array is accepted here, and createDoubleArray returns null for it
        // on the reading side.
        dest.writeString(this.endText);
        dest.writeDouble(this.length);
        dest.writeDoubleArray(this.point);
        dest.writeString(this.startText);
        dest.writeDouble(this.time);
        dest.writeString(this.type);
        dest.writeString(this.pathJson);
    }

    private NTMultiModalDirection(Parcel in) {
        this.endText = in.readString();
        this.length = in.readDouble();
        this.point = in.createDoubleArray();
        this.startText = in.readString();
        this.time = in.readDouble();
        this.type = in.readString();
        this.pathJson = in.readString();
    }

    /**
     * Wraps the raw path array in one more array under the key paths. For example,
     * [[100.5,13.7],[100.6,13.8]] becomes {"paths":[[[100.5,13.7],[100.6,13.8]]]}. On a
     * JSONException, pathJson is set to an empty string rather than left null.
     */
    private void createPathJson(JSONArray pathArr) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray arr = new JSONArray();
            arr.put(pathArr);
            jsonObject.put("paths", arr);
            this.pathJson = jsonObject.toString();
        } catch (JSONException e) {
            this.pathJson = "";
        }
    }

    public String getEndText() {
        return this.endText;
    }

    public double getLength() {
        return this.length;
    }

    /**
     * Returns the internal list, not a copy. It is null when no path was parsed, and also after
     * the object has been unparceled.
     */
    public List<double[]> getPath() {
        return this.path;
    }

    public double[] getPoint() {
        return this.point;
    }

    public String getStartText() {
        return this.startText;
    }

    public double getTime() {
        return this.time;
    }

    public String getType() {
        return this.type;
    }

    public String getPathJson() {
        return this.pathJson;
    }
}
